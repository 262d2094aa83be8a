/*
 * Base type for numeric values in the expression system. Each number is a constant leaf, so
 * simplifying, substituting or evaluating returns the same object, and differentiating gives zero.
 * Arithmetic, comparison and formatting stay abstract. The Expression entry points (equality,
 * equivalence, simplify, toString) forward to those number-specific methods.
 */
package calc.numeric;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.matrix.AbstractMatrix;
import app.matrix.ScalarMatrix;
import app.parser.HasParseInfo;
import expr.Expression;

public abstract class AbstractNumber implements Expression,Callable2,HasParseInfo
{

	/**
	 * Structural equality governs both this and equals. A number matches only when the subclass's
	 * structurallyEquals accepts it, and a non-number gives false.
	 */
	@Override
	public boolean equalsExpr(app.expression.Expression arg) {
		if (arg instanceof AbstractNumber)
			return structurallyEquals((AbstractNumber) arg);
		return false;
	}

	@Override
	public boolean equals(Object arg) {
		if (arg instanceof AbstractNumber)
			return structurallyEquals((AbstractNumber) arg);
		return false;
	}

	/**
	 * Equivalence is looser than equality because it goes through numericallyEquals. For example,
	 * real values compare by compareTo, so equal values of different types can match.
	 */
	@Override
	public boolean isEquivalent(app.expression.Expression arg) {
		if (arg instanceof AbstractNumber)
			return numericallyEquals((AbstractNumber) arg);
		return false;
	}

	@Override
	public app.expression.Expression simplify() {
		return simplify2();
	}

	@Override
	public AbstractMatrix asMatrix()
	{
		return new ScalarMatrix(this);
	}

	@Override
	public AbstractNumber asNumber()
	{
		return this;
	}
	
	public abstract AbstractNumber multiply2(AbstractNumber arg);

	public abstract AbstractNumber negate2();

	public abstract AbstractNumber power(AbstractNumber exponent);

	@Override
	public AbstractNumber simplify2() {
		return this;
	}

	@Override
	public AbstractNumber substitute(Variable var, app.expression.Expression replacement) {
		return this;
	}

	public abstract int signum2();

	public abstract AbstractNumber subtract2(AbstractNumber divisor);

	public abstract AbstractNumber coerce(AbstractNumber second);
	
	public abstract AbstractNumber add2(AbstractNumber addend);

	/**
	 * A number depends on no variable, so its derivative is the integer zero whatever var is.
	 */
	@Override
	public AbstractNumber differentiate(Variable var) {
		return IntNum.ZERO;
	}


	public abstract AbstractNumber divide2(AbstractNumber multiplier);

	@Override
	public AbstractNumber evaluate(CalcContext context) {
		return this;
	}


	public abstract boolean structurallyEquals(AbstractNumber arg);
	
	public abstract boolean numericallyEquals(AbstractNumber op);

	@Override
	public LimitValue render(LimitPoint pt) {

		return new LimitValue(this);
	}

	@Override
	public String toString() {
		return format2(false);
	}

	@Override
	public app.expression.Expression.ValueType type()
	{
		return app.expression.Expression.ValueType.Number;
	}
	
	public abstract boolean isInexact();

	@Override
	public int precedence() {
		return 200;
	}

}
