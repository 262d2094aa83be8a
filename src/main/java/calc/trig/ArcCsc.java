/*
 * Computes the inverse cosecant. Reals with |x| ≥ 1 go through asin(1/x) and come back as a radian
 * Quantity. Reals strictly inside (-1, 1) and complex values use -i·ln(i/z + sqrt(1 - 1/z²)).
 * Infinite limit arguments give a zero signed like the argument.
 */
package calc.trig;

import expr.SquareRootFunction;
import expr.ProductExpression;
import expr.Expression;
import expr.UnaryOp;
import expr.Product;
import expr.Negation;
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
import static java.lang.Math.asin;

/**
 * Inverse cosecant function.
 */
public class ArcCsc extends UnaryOp {

	public ArcCsc(Expression arg) {
		super("arccsc", arg);
	}
	
	public ArcCsc(Expression arg, ParseOperation pEvent) {
		super("arccsc", arg, pEvent);
	}

	@Override
	protected Expression simplifyOperand(Expression arg) {
		return new ArcCsc(arg);
	}

	@Override
	protected Expression rebuild(Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		Expression unit = new PowExpr(operand, IntNum.TWO);
		// The squared-operand node is reused both as a factor and inside the square root of 1 -
		// operand²; arg only scales the result, with zero giving zero and one being dropped.
		unit = new ProductExpression(IntNum.ONE, new Product(unit, (new SquareRootFunction(new SubExpr(IntNum.ONE, new ProductExpression(IntNum.ONE, unit))))));
		Expression negate = new Negation(unit);
		if (NumberOps.isOne(arg))
			return negate;

		return new Product(negate, arg);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint point) throws ExpressionException {
		if (arg.isInfinite()) {
			// Approaching from negative infinity yields negative zero, matching the sign that 1/x
			// has there.
			if (arg.getSignum() < 0) {
				return LimitValue.NEGATIVE_ZERO;
			}
			return LimitValue.POSITIVE_ZERO;
		}
		return new LimitValue(applyNumeric(arg.getValue()));
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber num) throws ExpressionException {
		if (num instanceof ComplexValue) {
			AbstractNumber z1 = ComplexValue.ONE.divide2(num);
			// z2 is 1 - 1/num², built by negating (1/num)² - 1; its square root is evaluated
			// through PowExpr with exponent 0.5.
			AbstractNumber z2 = z1.multiply2(z1).subtract2(IntNum.ONE).negate2();
			AbstractNumber sqrtz2 = new PowExpr(z2, new DoubleNum(0.5)).evaluate(null);
			AbstractNumber logarg = ComplexValue.I.multiply2(z1).add2(sqrtz2);
			AbstractNumber result = LnFunction.lnOperator.simplifyItem(logarg);
			return ComplexValue.I.multiply2(result).negate2();
		}

		double x = NumberOps.toDouble(num);
		// Only the open interval (-1, 1) is promoted to complex with a zero imaginary part; ±1
		// stay real, giving asin(±1) = ±π/2.
		if (x < 1 && x > -1) {
			return applyNumeric(new ComplexValue((RealNumber) num, IntNum.ZERO));
		}
		// For x = 2, 1/x = 0.5 and asin gives π/6 ≈ 0.5236 radians.
		double result = 1 / x;
		result = asin(result);
		if (abs(result) < 1e-14) {
			result = 0;
		}
		return new Quantity(new DoubleNum(result), AngleMeasure.RADIAN);
	}

	@Override
	protected Expression wrapOperand(Expression expr) {
		return new ArcCsc(expr);
	}
}
