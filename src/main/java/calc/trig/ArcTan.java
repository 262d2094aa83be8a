/*
 * Computes the inverse tangent. Any real goes through Math.atan and is returned as a radian
 * Quantity, while complex values use (i/2)·(ln(1 - iz) - ln(1 + iz)). Reals need no domain check,
 * and limits delegate directly to the numeric path.
 */
package calc.trig;

import expr.ProductExpression;
import expr.Expression;
import expr.UnaryOp;
import expr.Product;
import expr.PowExpr;
import expr.LnFunction;
import expr.Sum;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import app.parser.ParseOperation;
import measure.AngleMeasure;
import measure.Quantity;

import static java.lang.Math.abs;
import static java.lang.Math.atan;

/**
 * Inverse tangent function.
 */
public class ArcTan extends UnaryOp {

	public ArcTan(Expression arg) {
		super("arctan", arg);
	}
	
	public ArcTan(Expression arg, ParseOperation pEvent) {
		super("arctan", arg, pEvent);
	}

	@Override
	protected Expression simplifyOperand(Expression arg) {
		return new ArcTan(arg);
	}

	@Override
	protected Expression rebuild(Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		// The factor comes from the stored operand as 1 + operand²; arg only scales it, with zero
		// short-circuiting to zero and one being dropped.
		Expression unit = new ProductExpression(IntNum.ONE, new Sum(IntNum.ONE, new PowExpr(operand, IntNum.TWO)));
		if (NumberOps.isOne(arg))
			return unit;

		return new Product(unit, arg);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint point) throws ExpressionException {
		return new LimitValue(applyNumeric(arg.getValue()));
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber num) throws ExpressionException {
		if (num instanceof ComplexValue) {
			AbstractNumber z1 = num.multiply2(ComplexValue.I);
			// z2 becomes ln(1 - i·num) and z1 becomes ln(1 + i·num); their difference times i over
			// 2 is the result.
			AbstractNumber z2 = z1.subtract2(IntNum.ONE).negate2();
			z2 = LnFunction.lnOperator.simplifyItem(z2);
			z1 = LnFunction.lnOperator.simplifyItem(z1.add2(IntNum.ONE));
			AbstractNumber result = z2.subtract2(z1).multiply2(ComplexValue.I).divide2(IntNum.TWO);
			return result;
		}

		double x = NumberOps.toDouble(num);
		// For x = 1 this gives π/4 ≈ 0.7854; results under 1e-14 in magnitude are snapped to an
		// exact zero.
		double result = atan(x);
		if (abs(result) < 1e-14) {
			result = 0;
		}
		return new Quantity(new DoubleNum(result), AngleMeasure.RADIAN);
	}

	@Override
	protected Expression wrapOperand(Expression expr) {
		return new ArcTan(expr);
	}
}
