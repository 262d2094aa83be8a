/*
 * Converts an angle to degree-minute-second form. A Quantity is converted from its own unit, a
 * plain real is taken as radians, and any other number throws. Numeric arguments reaching rebuild
 * are converted at once instead of being wrapped.
 */
package calc.trig;

import expr.Expression;
import expr.UnaryOp;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import app.parser.ParseOperation;
import measure.AngleMeasure;
import measure.Quantity;

/**
 * Quantity to angle in a degree-minutes-seconds format.
 */
public class ToDms extends UnaryOp {

	public ToDms(Expression arg) {
		super("dms", arg);
	}
	
	public ToDms(Expression arg, ParseOperation pEvent) {
		super("dms", arg, pEvent);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint point) throws ExpressionException {
		return new LimitValue(applyNumeric(arg.getValue()));
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber num) throws ExpressionException {

		Quantity value = null;
		if (num instanceof Quantity) {
			value = (Quantity) num;
		} else if (num instanceof RealNumber) {
			// A unitless real is read as radians before the degree-minute-second conversion.
			value = new Quantity((RealNumber) num, AngleMeasure.RADIAN);
		} else {
			// Numbers that are neither a Quantity nor a RealNumber cannot be converted and raise
			// an ExpressionException.
			throw new ExpressionException("Unsupported");
		}

		value = value.convertTo(AngleMeasure.DEGREE_MINUTE_SECOND);
		//Do not simplify result.
		value.setSimplifyEnabled(false);
		return value;
	}

	@Override
	protected Expression simplifyOperand(Expression arg) {
		return new ToDms(arg);
	}

	@Override
	protected Expression rebuild(Expression arg) throws ExpressionException {
		// rebuild ignores the stored operand and acts on arg itself: zero stays zero, a number is
		// converted immediately, and anything else is wrapped in a new ToDms.
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		if (arg instanceof AbstractNumber)
			return applyNumeric((AbstractNumber) arg);

		return new ToDms(arg);
	}

	@Override
	protected Expression wrapOperand(Expression expr) {
		return new ToDms(expr);
	}
}
