/*
 * Hyperbolic secant node. Complex arguments divide 2 by e^x + e^{-x}, and others use 1/Math.cosh
 * on a double. rebuild returns the negated product of sech and tanh of the stored operand times
 * the passed factor, and limit evaluation reuses the numeric result.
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

/**
 * sech(x) hyperbolic secant function
 */
public class Sech extends UnaryOp {

	public Sech(Expression n) {
		super("sech", n);
	}

	public Sech(Expression n, ParseOperation po) {
		super("sech", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Sech(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new Sech(operand);
	}

	@Override
	protected Expression rebuild(Expression operand) {
		if (NumberOps.isZero(operand)) {
			return IntNum.ZERO;
		} else {
			// The term is built from this.operand; the parameter only supplies the chain factor
			// multiplied in below.
			Negation substitute = new Negation(
					new Product(
							new Sech(this.operand),
							new Tanh(this.operand)
					)
			);
			if (NumberOps.isOne(operand)) return substitute;
			return new Product(substitute, operand);
		}
	}

	// sech(x) = 2/(e^x + e^{-x})
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {
		if (arg0 instanceof ComplexValue) {
			ResultFlattener exp = Exp.expFunction;
			AbstractNumber n0 = exp.simplifyItem(arg0);
			AbstractNumber n1 = exp.simplifyItem(arg0.negate2());
			// The 2 is given as the complex value 2 + 0i to match the complex divisor.
			return new ComplexValue(IntNum.TWO, IntNum.ZERO).divide2(n0.add2(n1));
		} else {
			// cosh of a real double is at least one, so no special zero case is needed; sech(0) =
			// 1.0.
			return new DoubleNum(1.0 / Math.cosh(NumberOps.toDouble(arg0)));
		}
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		return new LimitValue(applyNumeric(x0.getValue()));
	}

}
