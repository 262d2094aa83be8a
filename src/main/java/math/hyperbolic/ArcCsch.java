/*
 * Inverse hyperbolic cosecant node. applyNumeric works on the reciprocal t = 1/x and takes
 * ln(sqrt(t² + 1) + t). rebuild multiplies a derivative term built from x² and a square root by
 * the passed factor. transformTex handles a zero value by side before any division happens.
 */
package math.hyperbolic;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr.Expression;
import expr.LnFunction;
import expr.PowExpr;
import expr.Product;
import expr.ProductExpression;
import expr.SquareRootFunction;
import expr.Sum;
import expr.UnaryOp;

public class ArcCsch extends UnaryOp {

	public ArcCsch(Expression n) {
		super("arcsch", n);
	}

	public ArcCsch(Expression n, ParseOperation po) {
		super("arcsch", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new ArcCsch(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new ArcCsch(operand);
	}

	@Override
	protected Expression rebuild(Expression operand) {
		if (NumberOps.isZero(operand)) 
			return IntNum.ZERO;
		else {
			// x² is built once and used both as a factor and under the root.
			PowExpr x2 = new PowExpr(this.operand, IntNum.TWO);
			ProductExpression term = new ProductExpression(
				IntNum.ONE.negate2(),
				new Product(
					x2,
					new SquareRootFunction(new Sum(IntNum.ONE, new ProductExpression(IntNum.ONE, x2)))
				)
			);
			if (NumberOps.isOne(operand)) return term;
			return new Product(term, operand);
		}
	}

	// arcsch(x) = ln(\sqrt{1/x^2+1} + 1/x)
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {

		RealNumber one = IntNum.ONE;
		// For x = 1: t = 1, sqrt(2) + 1 ≈ 2.414, and ln ≈ 0.881.
		AbstractNumber term = one.divide2(arg0);

		return LnFunction.lnOperator.simplifyItem(
				new SquareRootFunction(term.multiply2(term).add2(one)).evaluate(null).add2(
				term));
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {

		AbstractNumber x = x0.getValue();
		
		// Zero is caught here because applyNumeric would divide by it; the sign of the infinity
		// follows the side of approach.
		if (NumberOps.isZero(x)) {
			if (point.isRight()) return LimitValue.POSITIVE_INFINITY;
			return LimitValue.NEGATIVE_INFINITY;
		}
		
		return new LimitValue(applyNumeric(x));
	}

}
