/*
 * A tanh node. Complex arguments are computed from e^{2z}, while real ones go through a double and
 * Math.tanh. Derivatives are built as sech² of the operand times the operand's derivative.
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
import expr.PowerNode;
import expr.Product;
import expr.UnaryOp;

/**
 * tanh(x) hyperbolic tangent function
 */
public class Tanh extends UnaryOp {

	public Tanh(Expression n) {
		super("tanh", n);
	}

	public Tanh(Expression n, ParseOperation po) {
		super("tanh", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Tanh(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		// The operand is always rewrapped here, even when it is numeric, so simplifying never
		// evaluates tanh.
		return new Tanh(operand);
	}

	// tanh'(x) = sech²(x)
	@Override
	protected Expression rebuild(Expression operand) {
		// In rebuild, the parameter is the operand's derivative, while this.operand is the operand
		// itself.
		if (NumberOps.isZero(operand)) return IntNum.ZERO;
		PowerNode substitute = new PowerNode(new Sech(this.operand), IntNum.TWO);
		// A unit derivative returns sech²(x) without a product.
		if (NumberOps.isOne(operand)) return substitute;
		return new Product(substitute, operand);
	}

	// tanh(x) = (e^{2x}-1)/(e^{2x}+1)
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {
		if (arg0 instanceof ComplexValue) {
			// n0 is e^{2z}, and (n0 − 1)/(n0 + 1) is tanh(z). For z = 0 that is (1 − 1)/(1 + 1) =
			// 0.
			AbstractNumber n0 = Exp.expFunction.simplifyItem(arg0.multiply2(IntNum.TWO));
			IntNum one = IntNum.ONE;
			return n0.subtract2(one).divide2(n0.add2(one));
		} else {
			return new DoubleNum(Math.tanh(NumberOps.toDouble(arg0)));
		}
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		// The limit is tanh evaluated at the operand's limit value.
		return new LimitValue(applyNumeric(x0.getValue()));
	}
}
