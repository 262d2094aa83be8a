/*
 * Computes the inverse sine. Reals in [-1, 1] go through Math.asin and return a radian Quantity,
 * and everything else is evaluated on complex values as -i·ln(iz + sqrt(1 - z²)). Limit evaluation
 * only calls the numeric path, and rebuild scales an operand-based factor by arg.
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
import static java.lang.Math.asin;

/**
 * Inverse sine function.
 */
public class ArcSin extends UnaryOp {

	public ArcSin(Expression arg) {
		super("arcsin", arg);
	}
	
	public ArcSin(Expression arg, ParseOperation pEvent) {
		super("arcsin", arg, pEvent);
	}

	@Override
	protected Expression simplifyOperand(Expression arg) {
		return new ArcSin(arg);
	}

	@Override
	protected Expression rebuild(Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		Expression unit = new ProductExpression(IntNum.ONE, new SquareRootFunction(new SubExpr(IntNum.ONE, new PowExpr(operand, IntNum.TWO))));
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
			// z is 1 - num², formed by negating num² - 1 before its square root is taken with
			// PowExpr and exponent 0.5.
			AbstractNumber z = num.multiply2(num).subtract2(IntNum.ONE).negate2();
			AbstractNumber sqrtz = new PowExpr(z, new DoubleNum(0.5)).evaluate(null);
			AbstractNumber logarg = ComplexValue.I.multiply2(num).add2(sqrtz);
			AbstractNumber result = LnFunction.lnOperator.simplifyItem(logarg);
			return ComplexValue.I.multiply2(result).negate2();
		}

		double x = NumberOps.toDouble(num);
		// Reals beyond ±1, such as 1.5, are recast as 1.5+0i and handled by the complex branch;
		// non-complex input must be a RealNumber for this cast.
		if (x > 1 || x < -1) {
			return applyNumeric(new ComplexValue((RealNumber) num, IntNum.ZERO));
		}

		double result = asin(x);
		// Rounding noise below 1e-14 in magnitude becomes an exact zero; asin(±1) = ±π/2 is
		// untouched.
		if (abs(result) < 1e-14) {
			result = 0.0;
		}
		return new Quantity(new DoubleNum(result), AngleMeasure.RADIAN);
	}

	@Override
	protected Expression wrapOperand(Expression expr) {
		return new ArcSin(expr);
	}
}
