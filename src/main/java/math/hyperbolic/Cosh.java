/*
 * Hyperbolic cosine node. Complex arguments are evaluated from exponentials and any other number
 * through Math.cosh on a double. rebuild returns sinh of the stored operand times the passed
 * factor, and limit evaluation reuses the numeric result.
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
 * Hyperbolic cosine function
 */
public class Cosh extends UnaryOp {

	public Cosh(Expression n) {
		super("cosh", n);
	}

	public Cosh(Expression n, ParseOperation po) {
		super("cosh", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Cosh(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new Cosh(operand);
	}

	// cosh(x) = \frac { e^x+ e^{-x} } 2
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {
		// Only ComplexValue takes the exponential path; other numbers are converted to double, so
		// the result is a DoubleNum, for example cosh(0) = 1.0.
		if (arg0 instanceof ComplexValue) {
			ResultFlattener exp = Exp.expFunction;
			return exp.simplifyItem(arg0).add2(exp.simplifyItem(arg0.negate2())).divide2(IntNum.TWO);
		} else {
			return new DoubleNum(Math.cosh(NumberOps.toDouble(arg0)));
		}
	}

	// cosh'(x) = sinh(x)
	@Override
	protected Expression rebuild(Expression operand) {
		if (NumberOps.isZero(operand)) return IntNum.ZERO;
		Sinh sinh = new Sinh(this.operand);
		// A factor of one returns sinh alone and a factor of zero returns zero, which avoids
		// trivial products.
		if (NumberOps.isOne(operand)) return sinh;
		return new Product(sinh, operand);
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		return new LimitValue(applyNumeric(x0.getValue()));
	}
}
