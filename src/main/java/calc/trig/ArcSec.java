/*
 * Computes the inverse secant. Reals with |x| ≥ 1 use acos(1/x) and return a radian Quantity.
 * Reals inside (-1, 1) and complex values use -i·ln(1/z + sqrt(1/z² - 1)). Limit evaluation
 * delegates straight to that numeric path, with no special case for infinity.
 */
package calc.trig;

import expr.SquareRootFunction;
import expr.ProductExpression;
import expr.Expression;
import expr.UnaryOp;
import expr.Product;
import expr.PowExpr;
import expr.SubExpr;
import expr.LnFunction;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import app.parser.ParseOperation;
import measure.AngleMeasure;
import measure.Quantity;

import static java.lang.Math.abs;
import static java.lang.Math.acos;

/**
 * Inverse secant function.
 */
public class ArcSec extends UnaryOp {

	public ArcSec(Expression arg) {
		super("arcsec", arg);
	}
	
	public ArcSec(Expression arg, ParseOperation pEvent) {
		super("arcsec", arg, pEvent);
	}

	@Override
	protected Expression simplifyOperand(Expression arg) {
		return new ArcSec(arg);
	}

	@Override
	protected Expression rebuild(Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		Expression unit = new PowExpr(operand, IntNum.TWO);
		// The squared operand is multiplied by sqrt(1 - operand²), with no negation, and arg
		// scales the result; a zero arg returns zero and a one is dropped.
		unit = new ProductExpression(IntNum.ONE, new Product(unit, (new SquareRootFunction(new SubExpr(IntNum.ONE, new ProductExpression(IntNum.ONE, unit))))));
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
			AbstractNumber z1 = ComplexValue.ONE.divide2(num);
			// z2 here is 1/num² - 1 and is not negated, so its root is added to 1/num with no
			// factor of i.
			AbstractNumber z2 = z1.multiply2(z1).subtract2(IntNum.ONE);
			AbstractNumber sqrtz2 = new PowExpr(z2, new DoubleNum(0.5)).evaluate(null);
			AbstractNumber logarg = z1.add2(sqrtz2);
			AbstractNumber result = LnFunction.lnOperator.simplifyItem(logarg);
			return ComplexValue.I.multiply2(result).negate2();
		}

		double x = NumberOps.toDouble(num);
		// Reals strictly between -1 and 1 become complex with a zero imaginary part; a non-complex
		// argument must be a RealNumber for the cast.
		if (x < 1 && x > -1) {
			return applyNumeric(new ComplexValue((RealNumber) num, IntNum.ZERO));
		}
		// For x = 2, acos(0.5) = π/3 ≈ 1.0472; x = 1 gives 0 and x = -1 gives π.
		double result = 1 / x;
		result = acos(result);
		if (abs(result) < 1e-14) {
			result = 0;
		}
		return new Quantity(new DoubleNum(result), AngleMeasure.RADIAN);
	}

	@Override
	protected Expression wrapOperand(Expression expr) {
		return new ArcSec(expr);
	}
}
