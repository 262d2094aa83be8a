/*
 * Hyperbolic cosecant node. Complex arguments divide 2 by e^x - e^{-x}, and others use 1/Math.sinh
 * on a double. rebuild returns the negated product of csch and coth of the stored operand times
 * the passed factor. transformTex maps a zero value to a signed infinity first.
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
import expr.Product;
import expr.UnaryOp;
import expr.ResultFlattener;

/** csch(x) hyperbolic cosecant function */
public class Csch extends UnaryOp {

	public Csch(Expression n) {
		super("csch", n);
	}

	public Csch(Expression n, ParseOperation po) {
		super("csch", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Csch(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new Csch(operand);
	}

	/** Csch(n)' = -Csch(n)*Coth(n) */
	@Override
	protected Expression rebuild(Expression operand) {
		if (NumberOps.isZero(operand)) {
			return IntNum.ZERO;
		} else {
			Negation substitute = new Negation(new Product(new Csch(this.operand), new Coth(this.operand)));
			if (NumberOps.isOne(operand)) return substitute;
			return new Product(substitute, operand);
		}
	}

	/**
	 * csch(x) = 2/(e^x - e^{-x})
	 */
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {
		if (arg0 instanceof ComplexValue) {
			ResultFlattener exp = Exp.expFunction;
			// Both exponentials go through the same exp flattener; their difference becomes the
			// divisor.
			AbstractNumber n0 = exp.simplifyItem(arg0);
			AbstractNumber n1 = exp.simplifyItem(arg0.negate2());
			// The 2 is given as the complex value 2 + 0i, matching the complex divisor.
			return new ComplexValue(IntNum.TWO, IntNum.ZERO).divide2(n0.subtract2(n1));
		} else {
			// sinh(0) is 0, so at zero this yields infinity; transformTex handles that case before
			// calling here.
			return new DoubleNum(1.0 / Math.sinh(NumberOps.toDouble(arg0)));
		}
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		AbstractNumber x = x0.getValue();

		// The side of approach picks the sign of the infinity.
		if (NumberOps.isZero(x)) {
			if (point.isRight()) return LimitValue.POSITIVE_INFINITY;
			return LimitValue.NEGATIVE_INFINITY;
		}

		return new LimitValue(applyNumeric(x));
	}

}
