package calc.numeric;

import app.expression.Expression;
import app.expression.ExpressionException;

/**
 * Real values. Binary operations use the *Real methods when both sides are real; otherwise the
 * other operand's type handles them.
 */
public abstract class RealNumber extends AbstractNumber implements Comparable<RealNumber> {

	@Override
	public AbstractNumber multiply2(AbstractNumber arg)
	{
		if (arg instanceof RealNumber)
			return timesReal((RealNumber) arg);
		return arg.multiply2(this);
	}

	public abstract RealNumber plusReal(RealNumber param2);

	@Override
	public abstract int compareTo(RealNumber param2);

	/**
	 * Here this only delegates to compareTo; the signature lets callers handle
	 * ExpressionException.
	 */
	public int compareChecked(RealNumber number) throws ExpressionException {
		return compareTo(number);
	}

	public abstract RealNumber divideReal(RealNumber multiplicand);
	
	public abstract RealNumber timesReal(RealNumber param2);

	@Override
	public abstract RealNumber negate2();

	@Override
	public RealNumber simplify2() {
		return this;
	}

	public abstract RealNumber minusReal(RealNumber divisor);
	
	public abstract RealNumber coerceReal(RealNumber second);

	@Override
	public AbstractNumber subtract2(AbstractNumber divisor)
	{
		if (divisor instanceof RealNumber)
			return minusReal((RealNumber) divisor);

		// Let the other operand's type convert this value first.
		return divisor.coerce(this).subtract2(divisor);
	}

	@Override
	public AbstractNumber coerce(AbstractNumber second) {
		// coerce is the conversion hook used by subtract2 and divide2. A type
		// returns its argument converted to itself, as ComplexNumber does for reals.
		if (second instanceof RealNumber) {
			return coerceReal((RealNumber) second);
		}
		return second;
	}

	@Override
	public AbstractNumber add2(AbstractNumber arg)
	{
		// Addition commutes, so a non-real argument can add this value itself.
		if (arg instanceof RealNumber)
			return plusReal((RealNumber) arg);

		return arg.add2(this);
	}

	@Override
	public AbstractNumber divide2(AbstractNumber multiplier)
	{
		if (multiplier instanceof RealNumber)
			return divideReal((RealNumber) multiplier);

		// Let the other operand's type convert this value first.
		return multiplier.coerce(this).divide2(multiplier);
	}

	@Override
	public boolean numericallyEquals(AbstractNumber op) {
		// Two reals are numerically equal when compareTo returns 0. Otherwise the other operand
		// decides.
		if (op instanceof RealNumber)
			return compareTo((RealNumber) op) == 0;

		return op.numericallyEquals(this);
	}

	@Override
	public Expression simplify() {
		return simplify2();
	}

}
