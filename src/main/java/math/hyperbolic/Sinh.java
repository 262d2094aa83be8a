/*
 * Hyperbolic sine node. Complex arguments are evaluated as (e^x - e^{-x})/2, and others through
 * Math.sinh on a double, with tiny results snapped to zero. rebuild returns cosh of the stored
 * operand times the passed factor, and limit evaluation reuses the numeric result.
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
import expr.Product;
import expr.UnaryOp;
import expr.ResultFlattener;

/**
 * sinh(x) hyperbolic sine
 */
public class Sinh extends UnaryOp {

	public Sinh(Expression n) {
		super("sinh", n);
	}

	public Sinh(Expression n, ParseOperation po) {
		super("sinh", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Sinh(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new Sinh(operand);
	}
	
	// sinh(x) = \frac { e^x - e^{-x} } 2
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {
		if (arg0 instanceof ComplexValue) {
			ResultFlattener exp = Exp.expFunction;
			return exp.simplifyItem(arg0).subtract2(exp.simplifyItem(arg0.negate2())).divide2(IntNum.TWO);
		} else {
			final double d = Math.sinh(NumberOps.toDouble(arg0));
			// Results under 1E-14 in magnitude become exactly 0, so an argument of 1E-15 yields 0
			// rather than 1E-15.
			return new DoubleNum(Math.abs(d) <1E-14 ? 0 : d);
		}
	}

	@Override
	protected Expression rebuild(Expression operand) {
		// Zero and one factors are short-cut so that no trivial product is built.
		if (NumberOps.isZero(operand)) return IntNum.ZERO;
		Cosh cosh = new Cosh(this.operand);
		if (NumberOps.isOne(operand)) return cosh;
		return new Product(cosh, operand);
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		return new LimitValue(applyNumeric(x0.getValue()));
	}
}
