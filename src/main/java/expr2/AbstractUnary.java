/*
 * Base for one-operand expression nodes whose operator is written either before or after the
 * operand. Equality mirrors the binary base: equals and equalsExpr match the operator, its
 * position and a structurally equal operand, while isEquivalent also requires the same runtime
 * class. format2 places the operator by isPrefix and brackets the operand from precedence.
 */
package expr2;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.parser.FractionNode;

public abstract class AbstractUnary<E extends Expression, V extends Callable2>
		implements Unary<E, V>
{
	/**
	 * Lazily cached hash, with zero as the "not computed" marker.
	 */
	protected int hash = 0;
	protected E operand;
	protected FractionNode info;

	public AbstractUnary(E operand)
	{
		this.operand = operand;
	}

	public AbstractUnary(E operand, FractionNode info)
	{
		this.operand = operand;
		this.info = info;
	}

	@Override
	public boolean equalsExpr(Expression other)
	{
		if (other instanceof Unary)
			return isEqualTo((Unary<?, ?>) other);
		return false;
	}

	protected boolean isEqualTo(Unary<?, ?> that)
	{
		return getOperator().equals(that.getOperator()) &&
				isPrefix()==that.isPrefix() &&
				getOperand().equalsExpr(that.getOperand());
	}

	protected boolean isSimilarTo(Unary<?, ?> that)
	{
		return getClass().equals(that.getClass()) &&
				isPrefix()==that.isPrefix() &&
				getOperand().isEquivalent(that.getOperand());
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof Unary)
			return isEqualTo((Unary<?, ?>) other);
		return false;
	}

	@Override
	public int hashCode()
	{
		if (hash == 0)
		{
			hash = getOperator().hashCode() ^
					operand.hashCode();
			// Inverting the bits gives a prefix node and a postfix node with the same operator and
			// operand different hashes, in line with isEqualTo, which compares isPrefix.
			if (isPrefix())
				hash = ~hash;
		}

		return hash;
	}

	@Override
	public boolean isEquivalent(Expression other)
	{
		if (other instanceof Unary)
			return isSimilarTo((Unary<?, ?>) other);
		return false;
	}

	@Override
	public String format2(boolean multiline)
	{
		StringBuilder sb = new StringBuilder();
		boolean prefix = isPrefix();

		if (prefix)
			sb.append(getOperator());

		// The operand is bracketed only when it binds more loosely than this node; a prefix "-"
		// over a sum of lower precedence prints as -(a+b).
		if (operand.precedence()>=precedence())
			sb.append(operand.format2(multiline));
		else
			sb.append("(").append(operand.format2(multiline)).append(")");

		if (!prefix)
			sb.append(getOperator());

		return sb.toString();
	}

	@Override
	public FractionNode getParseInfo()
	{
		return info;
	}

	@Override
	public E getOperand()
	{
		return operand;
	}

	@Override
	public String toString()
	{
		return format2(false);
	}

	@Override
	public int precedence()
	{
		// Every unary node sits at this level unless a subclass overrides it.
		return 150;
	}

	public interface UnaryOp<R extends Expression>
	{
		R apply(R operand) throws ExpressionException;
	}

	public interface UnaryFactory<E extends Expression, V extends Callable2>
	{
		V create(E operand, CalcContext context) throws ExpressionException;
	}
}
