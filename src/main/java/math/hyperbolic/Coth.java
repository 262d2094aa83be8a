/*
 * Hyperbolic cotangent node. Complex arguments go through e^{2x} and others through 1/Math.tanh on
 * a double. rebuild returns -csch² of the stored operand times the passed factor. transformTex
 * maps a zero value to a signed infinity before the numeric path runs.
 */
package math.hyperbolic;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr.Exp;
import expr.Expression;
import expr.Negation;
import expr.PowerNode;
import expr.Product;
import expr.UnaryOp;

public class Coth extends UnaryOp {

	public Coth(Expression n) {
		super("coth", n);
	}

	public Coth(Expression n, ParseOperation po) {
		super("coth", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Coth(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new Coth(operand);
	}

	@Override
	protected Expression rebuild(Expression operand) {
		if (NumberOps.isZero(operand)) return IntNum.ZERO;
		Negation substitute = new Negation(
				new PowerNode(
						new Csch(this.operand),
						IntNum.TWO));
		if (NumberOps.isOne(operand)) return substitute;
		return new Product(substitute, operand);
	}

	// coth(x) = (e^{2x}+1)/(e^{2x}-1)
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {
		if (arg0 instanceof ComplexValue) {
			// One exponential of 2x serves both the numerator and the denominator.
			AbstractNumber n0 = Exp.expFunction.simplifyItem(arg0.multiply2(IntNum.TWO));
			IntNum one = IntNum.ONE;
			return n0.add2(one).divide2(n0.subtract2(one));
		} else {
			// At 0 the double division yields infinity; transformTex avoids this by handling zero
			// itself.
			return new DoubleNum(1.0 / Math.tanh(NumberOps.toDouble(arg0)));
		}
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		AbstractNumber x = x0.getValue();

		// From the right coth tends to positive infinity and from the left to negative infinity;
		// for example x0 = 0 approached from the right gives POSITIVE_INFINITY.
		if (NumberOps.isZero(x)) {
			if (point.isRight()) return LimitValue.POSITIVE_INFINITY;
			return LimitValue.NEGATIVE_INFINITY;
		}

		return new LimitValue(applyNumeric(x));
	}

}
