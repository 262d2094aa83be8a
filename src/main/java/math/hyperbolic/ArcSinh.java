/*
 * Inverse hyperbolic sine node. applyNumeric computes ln(sqrt(x² + 1) + x), and rebuild makes the
 * derivative term from the root of x² + 1 over the stored operand times the passed factor. Limit
 * evaluation reuses the numeric formula.
 */
package math.hyperbolic;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr.Expression;
import expr.LnFunction;
import expr.PowExpr;
import expr.Product;
import expr.ProductExpression;
import expr.SquareRootFunction;
import expr.Sum;
import expr.UnaryOp;

/**
 * arsinh(x), inverse hyperbolic sine function
 */
public class ArcSinh extends UnaryOp {

	public ArcSinh(Expression n) {
		super("arsinh", n);
	}

	public ArcSinh(Expression n, ParseOperation po) {
		super("arsinh", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new ArcSinh(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new ArcSinh(operand);
	}

	// arsinh(x) = ln(\sqrt{x^2+1}+x)
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {

		// For real x, x² + 1 is at least one, so the root and the logarithm get positive input. x
		// = 1 gives ln(sqrt(2) + 1) ≈ 0.881, and x = 0 gives ln 1 = 0.
		AbstractNumber term = arg0.multiply2(arg0).add2(IntNum.ONE);

		return LnFunction.lnOperator.simplifyItem(
			new SquareRootFunction(term).evaluate(null).add2(arg0));
	}

	// arsinh'(x) = 1/\sqrt{x^2+1}
	@Override
	protected Expression rebuild(Expression operand) {
		// The derivative term depends on this.operand; the parameter is only the chain factor.
		if (NumberOps.isZero(operand)) return IntNum.ZERO;
		ProductExpression term = new ProductExpression(
				IntNum.ONE,
				new SquareRootFunction(new Sum(new PowExpr(this.operand, IntNum.TWO), IntNum.ONE))
		);
		if (NumberOps.isOne(operand)) return term;
		return new Product(term, operand);
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		return new LimitValue(applyNumeric(x0.getValue()));
	}
}
