/*
 * Inverse hyperbolic tangent node. applyNumeric computes half the logarithm of (1 + x)/(1 - x),
 * and rebuild multiplies a derivative term built from 1 - x² over the stored operand by the passed
 * factor. Limit evaluation reuses the numeric formula.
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

/**
 * artanh(x) hyperbolic arc tangens function
 */
public class ArcTanh extends UnaryOp {

	public ArcTanh(Expression n) {
		super("artanh", n);
	}

	public ArcTanh(Expression n, ParseOperation po) {
		super("artanh", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new ArcTanh(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new ArcTanh(operand);
	}

	@Override
	protected Expression rebuild(Expression operand) {
		// A zero factor yields zero and a factor of one returns the bare term.
		if (NumberOps.isZero(operand)) {
			return IntNum.ZERO;
		} else {
			ProductExpression term = new ProductExpression(
				IntNum.ONE,
				new SubExpr(IntNum.ONE, new PowExpr(this.operand, IntNum.TWO))
			);
			if (NumberOps.isOne(operand)) return term;
			return new Product(term, operand);
		}
	}

	// artanh(x) = ln((x+1)/(1-x)) / 2
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {
		
		IntNum one = IntNum.ONE;
		AbstractNumber term1 = arg0.add2(one);
		// 1 - x is formed as -x + 1. For x = 0.5: 1.5 / 0.5 = 3, and ln 3 / 2 ≈ 0.549.
		AbstractNumber term2 = arg0.negate2().add2(one);
		
		AbstractNumber arg = term1.divide2(term2);
		
		return  LnFunction.lnOperator.simplifyItem(arg).divide2(IntNum.TWO);
	}

	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		// There are no special limit cases, so the value goes straight through applyNumeric.
		return new LimitValue(applyNumeric(x0.getValue()));
	}

}
