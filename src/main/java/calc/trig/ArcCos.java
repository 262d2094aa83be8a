/*
 * Computes the inverse cosine. Real arguments in [-1, 1] go through Math.acos and come back as a
 * radian Quantity. Other reals are promoted to complex numbers, which use -i·ln(z + i·sqrt(1 -
 * z²)), and limit evaluation simply calls that numeric path.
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
import static java.lang.Math.acos;

/**
 * Inverse cosine function.
 */
public class ArcCos extends UnaryOp {

	public ArcCos(Expression arg) {
		super("arccos", arg);
	}
	
	public ArcCos(Expression arg, ParseOperation pEvent) {
		super("arccos", arg, pEvent);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint point) throws ExpressionException {
		return new LimitValue(applyNumeric(arg.getValue()));
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber num) throws ExpressionException {
		if (num instanceof ComplexValue) {
			// z is 1 - num², built by negating num² - 1; its square root comes from evaluating
			// PowExpr with exponent 0.5.
			AbstractNumber z = num.multiply2(num).subtract2(IntNum.ONE).negate2();
			AbstractNumber sqrtz = new PowExpr(z, new DoubleNum(0.5)).evaluate(null);
			AbstractNumber logarg = num.add2(ComplexValue.I.multiply2(sqrtz));
			AbstractNumber result = LnFunction.lnOperator.simplifyItem(logarg);
			return ComplexValue.I.multiply2(result).negate2();
		}

		double x = NumberOps.toDouble(num);
		// Reals outside [-1, 1] are recast as complex with a zero imaginary part, so 2 becomes
		// 2+0i and takes the logarithm branch; a non-complex argument must be a RealNumber for
		// this cast to succeed.
		if (x > 1 || x < -1) {
			return applyNumeric(new ComplexValue((RealNumber) num, IntNum.ZERO));
		}

		double result = acos(x);
		// Only results smaller than 1e-14 in magnitude are forced to exactly 0.
		if (abs(result) < 1e-14) {
			result = 0;
		}
		return new Quantity(new DoubleNum(result), AngleMeasure.RADIAN);
	}

	@Override
	protected Expression simplifyOperand(Expression arg) {
		return new ArcCos(arg);
	}

	@Override
	protected Expression rebuild(Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		// The factor is built from the stored operand, not from arg; arg only scales it, with zero
		// giving zero and one being dropped.
		Expression unit = new ProductExpression(IntNum.ONE, new SquareRootFunction(new SubExpr(IntNum.ONE, new PowExpr(operand, IntNum.TWO))));
		Expression negate = new Negation(unit);
		if (NumberOps.isOne(arg))
			return negate;

		return new Product(negate, arg);
	}

	@Override
	protected Expression wrapOperand(Expression expr) {
		return new ArcCos(expr);
	}
}
