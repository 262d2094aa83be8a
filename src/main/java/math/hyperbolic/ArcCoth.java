/*
 * Inverse hyperbolic cotangent node. applyNumeric computes half the logarithm of (x+1)/(x-1), and
 * rebuild builds the derivative term from 1 and 1 - x² over the stored operand. transformTex maps
 * special limit values before falling back to the numeric formula.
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
import expr.SubExpr;
import expr.UnaryOp;

public class ArcCoth extends UnaryOp {

	public ArcCoth(Expression n) {
		super("arcoth", n);
	}

	public ArcCoth(Expression n, ParseOperation po) {
		super("arcoth", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new ArcCoth(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new ArcCoth(operand);
	}

	@Override
	protected Expression rebuild(Expression operand) {
		// A zero factor gives zero outright and a factor of one returns the term unwrapped, so no
		// trivial product nodes appear.
		if (NumberOps.isZero(operand)) return IntNum.ZERO;
		ProductExpression term = new ProductExpression(
				IntNum.ONE,
				new SubExpr(IntNum.ONE, new PowExpr(this.operand, IntNum.TWO))
		);
		if (NumberOps.isOne(operand)) return term;
		return new Product(term, operand);
	}

	// arcoth(x) = ln((x+1)/(x-1)) / 2
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {

		IntNum one = IntNum.ONE;
		AbstractNumber term1 = arg0.add2(one);
		AbstractNumber term2 = arg0.subtract2(one);

		// For x = 3: 4 / 2 = 2, and ln 2 / 2 ≈ 0.347.
		AbstractNumber arg = term1.divide2(term2);

		return LnFunction.lnOperator.simplifyItem(arg).divide2(IntNum.TWO);
	}

	@Override
	protected LimitValue transformTex(LimitValue lim, LimitPoint point)
			throws ExpressionException {
		lim.getValue();
		// A zero limit gives an infinity signed by the side of approach; an infinite limit gives a
		// zero carrying the sign of the input.
		if (lim.isZero()) {
			if (point.isRight()) return LimitValue.POSITIVE_INFINITY;
			return LimitValue.NEGATIVE_INFINITY;
		}
		if (lim.isInfinite()) {
			if (lim.getSignum() < 0) return LimitValue.NEGATIVE_ZERO;
			return LimitValue.POSITIVE_ZERO;
		}
		return new LimitValue(applyNumeric(lim.getValue()));
	}

}
