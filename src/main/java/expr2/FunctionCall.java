/*
 * Base for named calls that take exactly one operand, printed as name(operand). equals and
 * equalsExpr compare the name and structurally equal operands, while isEquivalent compares the
 * name and equivalent operands. Neither comparison looks at the runtime class, so two subclasses
 * with the same name and operand compare equal.
 */
package expr2;

import app.expression.Callable2;
import app.expression.Expression;
import app.parser.HasParseInfo;
import app.parser.ParseOperation;

public abstract class FunctionCall<E extends Expression, V extends Callable2>
		implements Expression, HasParseInfo
{
	/**
	 * Cached hash with zero meaning not yet computed; nothing resets it, so changing name or
	 * operand after the first hashCode call leaves it stale.
	 */
	protected int hash = 0;
	protected E operand;
	protected String name;
	protected ParseOperation info;

	public FunctionCall(String name, E operand)
	{
		this.name = name;
		this.operand = operand;
	}

	public FunctionCall(String name, E operand, ParseOperation info)
	{
		this.name = name;
		this.operand = operand;
		this.info = info;
	}

	@Override
	public boolean equalsExpr(Expression other)
	{
		if (other instanceof FunctionCall)
			return isEqualTo((FunctionCall<?,?>) other);
		return false;
	}

	protected boolean isEqualTo(FunctionCall<?,?> that)
	{
		return name.equals(that.name) &&
				operand.equalsExpr(that.operand);
	}

	protected boolean isSimilarTo(FunctionCall<?,?> that)
	{
		return name.equals(that.name) &&
				operand.isEquivalent(that.operand);
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof FunctionCall)
			return isEqualTo((FunctionCall<?,?>) other);
		return false;
	}

	@Override
	public int hashCode()
	{
		if (hash == 0)
			hash = name.hashCode() ^
					operand.hashCode();

		return hash;
	}

	@Override
	public boolean isEquivalent(Expression other)
	{
		if (other instanceof FunctionCall)
			return isSimilarTo((FunctionCall<?,?>) other);
		return false;
	}

	@Override
	public String format2(boolean multiline)
	{
		// The operand is always bracketed, whatever its precedence.
		return name + "(" + operand.format2(multiline) + ")";
	}

	public String getName()
	{
		return name;
	}

	public E getOperand()
	{
		return operand;
	}

	@Override
	public ParseOperation getParseInfo()
	{
		return info;
	}

	@Override
	public String toString()
	{
		return format2(false);
	}

	@Override
	public int precedence()
	{
		// This is above the unary level of 150, so a unary operator over a call prints without
		// extra brackets, as in -f(x).
		return 170;
	}
}
