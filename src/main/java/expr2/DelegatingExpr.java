/*
 * Wrapper expression that forwards type, evaluation, simplification, substitution, formatting,
 * precedence and hashing to the expression it holds. Only equality and equivalence look at the
 * wrapper itself: equalsExpr matches only another wrapper, while isEquivalent also accepts a bare
 * expression.
 */
package expr2;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.HasParseInfo;
import app.parser.ParseInfo;

public abstract class DelegatingExpr<T extends Expression>
		implements Delegating<T>, Expression, HasParseInfo
{
	protected T inner;

	public DelegatingExpr(T inner)
	{
		this.inner = inner;
	}

	@Override
	public boolean equalsExpr(Expression other)
	{
		if (other instanceof DelegatingExpr)
			return isEqualTo((DelegatingExpr<?>) other);
		return false;
	}

	protected boolean isEqualTo(DelegatingExpr<?> that)
	{
		// Two wrappers are equal when their inner expressions are, whatever the wrapper subclasses
		// are.
		return inner.equalsExpr(that.inner);
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof DelegatingExpr)
			return isEqualTo((DelegatingExpr<?>) other);
		return false;
	}

	@Override
	public T getInner()
	{
		return inner;
	}

	@Override
	public Expression.ValueType type()
	{
		return inner.type();
	}

	@Override
	public Expression simplify() throws ExpressionException
	{
		// The result comes straight from the inner expression, so the wrapper is not carried into
		// it; substitute behaves the same way.
		return inner.simplify();
	}

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException
	{
		return inner.evaluate(context);
	}

	@Override
	public boolean isEquivalent(Expression other)
	{
		// Only one level of the other side is unwrapped, and this side is compared through inner,
		// so a wrapper counts as equivalent to the bare expression it wraps.
		if (other instanceof DelegatingExpr)
			other = ((DelegatingExpr<?>) other).inner;

		return inner.isEquivalent(other);
	}

	@Override
	public ParseInfo getParseInfo()
	{
		// Wrappers report no parse position of their own.
		return null;
	}

	@Override
	public int hashCode()
	{
		return inner.hashCode();
	}

	@Override
	public String toString()
	{
		return format2(false);
	}

	@Override
	public String format2(boolean multiline)
	{
		return inner.format2(multiline);
	}

	@Override
	public int precedence()
	{
		return inner.precedence();
	}

	@Override
	public Expression substitute(Variable var, Expression expr) throws ExpressionException
	{
		return inner.substitute(var, expr);
	}
}
