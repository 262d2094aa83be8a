/*
 * Inverse hyperbolic cosine node for the expression tree. applyNumeric evaluates it through a
 * logarithm, rebuild forms its derivative term from the stored operand and multiplies it by the
 * passed factor, and limit evaluation applies the numeric formula to the limit value.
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
import expr.Product;
import expr.ProductExpression;
import expr.SquareRootFunction;
import expr.Sum;
import expr.SubExpr;
import expr.UnaryOp;

public class ArcCosh extends UnaryOp {

	public ArcCosh(Expression n) {
		super("arcosh", n);
	}

	public ArcCosh(Expression n, ParseOperation po) {
		super("arcosh", n, po);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new ArcCosh(operand);
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		return new ArcCosh(operand);
	}

	// arcosh(x) = \ln(\sqrt{x+1} \cdot \sqrt{x-1} + x)
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg0) throws ExpressionException {
		// For x = 2: sqrt(3)·sqrt(1) + 2 ≈ 3.732, and ln ≈ 1.317. At x = 1 the second root is 0,
		// which gives ln 1 = 0.
		return LnFunction.lnOperator.simplifyItem(
				new SquareRootFunction(arg0.add2(IntNum.ONE)).evaluate(null).multiply2(
				new SquareRootFunction(arg0.subtract2(IntNum.ONE)).evaluate(null)).add2(arg0));
	}

	@Override
	protected Expression rebuild(Expression operand) {
		// The term uses this.operand, the argument; the parameter is only the factor it is
		// multiplied by, and zero and one are short-cut.
		if (NumberOps.isZero(operand)) return IntNum.ZERO;
		ProductExpression term = new ProductExpression(
				IntNum.ONE,
				new Product(
						new SquareRootFunction(new SubExpr(this.operand, IntNum.ONE)), 
						new SquareRootFunction(new Sum(this.operand, IntNum.ONE))
				));
		if (NumberOps.isOne(operand)) return term;
		return new Product(term, operand);
	}
	
	@Override
	protected LimitValue transformTex(LimitValue x0, LimitPoint point)
			throws ExpressionException {
		return new LimitValue(applyNumeric(x0.getValue()));
	}

}
