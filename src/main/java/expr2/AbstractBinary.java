/*
 * Base for two-operand expression nodes that hold a left and a right operand plus an optional
 * parse range. Equality comes in two strengths: equals and equalsExpr match the operator text and
 * structurally equal operands, while isEquivalent also demands the same runtime class and compares
 * the operands with isEquivalent. format2 rebuilds the text by recursing into both operands and
 * adding brackets from precedence, and toString delegates to it.
 */
package expr2;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.parser.ParseRange;

public abstract class AbstractBinary<E extends Expression, V extends Callable2>
		implements Binary<E, V>
{
	/**
	 * Cached hash where zero marks "not yet computed", so a node whose hash really is zero
	 * recomputes it on every call.
	 */
	protected int hash = 0;
	protected E left, right;
	protected ParseRange info;

	public AbstractBinary(E left, E right)
	{
		this.left = left;
		this.right = right;
	}

	public AbstractBinary(E left, E right, ParseRange info)
	{
		this.left = left;
		this.right = right;
		this.info = info;
	}

	@Override
	public boolean equalsExpr(Expression other)
	{
		if (other instanceof Binary)
			return isEqualTo((Binary<?, ?>) other);
		return false;
	}

	protected boolean isEqualTo(Binary<?, ?> that)
	{
		// Runtime classes are not compared here, only the operator text and the two operands.
		return getOperator().equals(that.getOperator()) &&
				left.equalsExpr(that.getLeft()) &&
				right.equalsExpr(that.getRight());
	}

	protected boolean isSimilarTo(Binary<?, ?> that)
	{
		return getClass().equals(that.getClass()) &&
				left.isEquivalent(that.getLeft()) &&
				right.isEquivalent(that.getRight());
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof Binary)
			return isEqualTo((Binary<?, ?>) other);
		return false;
	}

	@Override
	public int hashCode()
	{
		// XOR is symmetric, so swapping left and right gives the same hash; equals still tells
		// such nodes apart, which a hash is allowed to miss.
		if (hash == 0)
			hash = getOperator().hashCode() ^
					left.hashCode() ^
					right.hashCode();

		return hash;
	}

	@Override
	public boolean isEquivalent(Expression other)
	{
		if (other instanceof Binary)
			return isSimilarTo((Binary<?, ?>) other);
		return false;
	}

	@Override
	public String format2(boolean multiline)
	{
		StringBuilder sb = new StringBuilder();

		// The left operand stays bare when its precedence is at least this node's, but the right
		// one needs strictly higher; with both at one level, (a-b)-c prints as a-b-c while a-(b-c)
		// keeps its brackets.
		if (left.precedence()>=precedence())
			sb.append(left.format2(multiline));
		else
			sb.append("(").append(left.format2(multiline)).append(")");

		sb.append(getOperator());

		if (right.precedence()>precedence())
			sb.append(right.format2(multiline));
		else sb.append("(").append(right.format2(multiline)).append(")");

		return sb.toString();
	}

	@Override
	public ParseRange getParseInfo()
	{
		return info;
	}

	@Override
	public E getRight()
	{
		return right;
	}

	@Override
	public E getLeft()
	{
		return left;
	}

	@Override
	public String toString()
	{
		return format2(false);
	}

	public interface BinaryFactory<E extends Expression, V extends Callable2>
	{
		/**
		 * Builds a value of type V from two operands under a calculation context.
		 */
		V create(E left, E right, CalcContext context) throws ExpressionException;
	}

	public interface BinaryOp<R extends Expression>
	{
		/**
		 * Combines two expressions of one type into a third of that type.
		 */
		R apply(R left, R right) throws ExpressionException;
	}
}
