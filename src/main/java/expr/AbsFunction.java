/*
 * Computes absolute values of numbers, symbolic operands and limit values. The shared flattener
 * absolute does the numeric work: reals are negated when negative, and complex values go through
 * absComplex, which SignFunction also calls. Numeric evaluation, finite limit values and numeric
 * operands all route through applyNumeric, so they give the same result. Non-numeric operands stay
 * wrapped in a new AbsFunction. rebuild pairs the current operand with a SignFunction that treats
 * zero as NaN.
 */
package expr;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

public class AbsFunction extends UnaryOp {

	// ---- Flattening

	public static final ResultFlattener absolute = new ResultFlattener() {

		// Every input that is not a ComplexValue is cast to RealNumber. A negative value is
		// negated, while zero and positive values come back as they are.
		@Override
		public AbstractNumber simplifyItem(AbstractNumber item) {
			if( item instanceof ComplexValue )
				return absComplex((ComplexValue) item);
			else {
				RealNumber v = (RealNumber) item;
				return v.signum2() < 0 ? v.negate2() : v;
			}
		}
	};

	public static RealNumber absComplex(ComplexValue value) {
		if( value instanceof ComplexNumber ) {
			ComplexNumber vn = (ComplexNumber) value;
			RealNumber rv = vn.normalizeRange().getReal2();
			return rv.signum2() < 0 ? rv.negate2() : rv;
		}
		else {
			// Other complex values take their modulus in double precision, and Math.hypot avoids
			// overflow in the squares. So 3+4i gives DoubleNum 5.0 even when both parts are exact.
			double re = NumberOps.toDouble(value.getReal());
			double im = NumberOps.toDouble(value.getImaginary());
			double mod = Math.hypot(re, im);
			return new DoubleNum(mod);
		}
	}



	public AbsFunction(Expression arg) {
		super("abs", arg);
	}


	// ---- Numeric evaluation

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg) throws ExpressionException {
		return absolute.simplifyItem(arg);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint x) throws ExpressionException {
		// An infinite operand gives a positive infinite result. A known growth is kept, but it is
		// negated first when its order is below zero. Without a growth, plain positive infinity is
		// returned.
		if( arg.isInfinite() ) {
			// ---- Special handling for infinite limits
			app.limit.Expression growth = arg.getGrowth();
			if( growth != null ) {
				if( growth.order() < 0 ) 
					return LimitValue.ofSignedInfinity(1, growth.negate());
				else
					return LimitValue.ofSignedInfinity(1, growth);
			}
			else
				return LimitValue.POSITIVE_INFINITY;
		}
		else
			return new LimitValue(applyNumeric(arg.getValue()));
	}


	// ---- Symbolic simplifications

	@Override
	protected Expression simplifyOperand(Expression arg) throws ExpressionException {
		// A numeric operand is folded to its absolute value at once; anything else keeps the abs
		// wrapper around the simplified operand.
		if( arg instanceof AbstractNumber )
			return applyNumeric((AbstractNumber) arg);
		else
			return new AbsFunction(arg);
	}


	@Override
	protected Expression rebuild(Expression narg) {
		// The zero and one checks keep the result small: 0 instead of sgn(u)*0, and sgn(u) instead
		// of sgn(u)*1. The SignFunction wraps the current operand, not narg, and is built with
		// zeroIsNaN set, so the factor is NaN where the operand is zero.
		if( NumberOps.isZero(narg) )
			return IntNum.ZERO;
		SignFunction signFunction = new SignFunction(operand, true);
		if( NumberOps.isOne(narg) )
			return signFunction;
		else
			return new Product(signFunction, narg);
	}

	@Override
	protected Expression wrapOperand(Expression arg) {
		return new AbsFunction(arg);
	}

	public AbsFunction(Expression arg, ParseOperation po) {
		super("abs", arg, po);
	}

}
