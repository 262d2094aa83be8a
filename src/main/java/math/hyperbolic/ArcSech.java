/*
 * Inverse hyperbolic secant node. applyNumeric uses t = 1/x and evaluates ln(sqrt(t+1)·sqrt(t-1) +
 * t). rebuild builds a negated derivative term from x, x + 1 and a square root over the stored
 * operand, then multiplies it by the passed factor. transformTex catches a zero value before the
 * reciprocal is formed.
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
import expr.Product;
import expr.ProductExpression;
import expr.SquareRootFunction;
import expr.SubExpr;
import expr.Sum;
import expr.UnaryOp;

/**
 * arsech function
 */
public class ArcSech extends UnaryOp {

	public ArcSech(Expression n) {
		super("arsech", n);
	}

	public ArcSech(Expression n, ParseOperation po) {
		super("arsech", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new ArcSech(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new ArcSech(operand);
	}

	@Override
	protected Expression rebuild(Expression operand) {
		if (NumberOps.isZero(operand)) {
			return IntNum.ZERO;
		} else {
			// x + 1 is shared between the outer product and the expression under the root.
			Sum term = new Sum(this.operand, IntNum.ONE);
			ProductExpression substitute = new ProductExpression(IntNum.ONE.negate2(),
				new Product(
					new Product(this.operand, term),
					new SquareRootFunction(
						new ProductExpression(new SubExpr(IntNum.ONE, this.operand), term
						)
					)
				)
			);

			if (NumberOps.isOne(operand)) return substitute;
			return new Product(substitute, operand);
		}
	}

	// arsech(x) = ln(\sqrt{1/x+1} \cdot \sqrt{1/x-1} + 1/x)
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {

		RealNumber one = IntNum.ONE;
		// For x = 0.5: t = 2, sqrt(3)·sqrt(1) + 2 ≈ 3.732, and ln ≈ 1.317. For x = 1: t = 1,
		// giving ln 1 = 0.
		AbstractNumber term = one.divide2(arg0);

		return LnFunction.lnOperator.simplifyItem(
				new SquareRootFunction(term.add2(one)).evaluate(null).multiply2(
					new SquareRootFunction(term.subtract2(one)).evaluate(null)
				).add2(term));
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {

		AbstractNumber x = x0.getValue();
		
		// Approaching zero from the right gives positive infinity; from the left the result is not
		// a number.
		if (NumberOps.isZero(x)) {
			if (point.isRight()) return LimitValue.POSITIVE_INFINITY;
			return LimitValue.NOT_A_NUMBER;
		}
		
		return new LimitValue(applyNumeric(x));
	}

}
