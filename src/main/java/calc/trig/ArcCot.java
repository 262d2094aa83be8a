/*
 * Computes the inverse cotangent, with values in [0, π) for reals, as a radian Quantity built from
 * atan(1/x). Complex arguments use (i/2)·(ln(1 - i/z) - ln(1 + i/z)). Limits at infinity are
 * answered before any evaluation: π on the negative side, positive zero on the positive side.
 */
package calc.trig;

import expr.ProductExpression;
import expr.Expression;
import expr.UnaryOp;
import expr.Product;
import expr.Negation;
import expr.PowExpr;
import expr.LnFunction;
import expr.PiConstant;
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

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan;

/**
 * Inverse cotangent function.
 */
public class ArcCot extends UnaryOp {

	public ArcCot(Expression arg) {
		super("arccot", arg);
	}
	
	public ArcCot(Expression arg, ParseOperation pEvent) {
		super("arccot", arg, pEvent);
	}

	@Override
	protected Expression simplifyOperand(Expression arg) {
		return new ArcCot(arg);
	}

	@Override
	protected Expression rebuild(Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		Expression arg1 = new ProductExpression(IntNum.ONE, new Sum(IntNum.ONE, new PowExpr(operand, IntNum.TWO)));
		Expression negate = new Negation(arg1);
		if (NumberOps.isOne(arg))
			return negate;

		return new Product(negate, arg);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint point) throws ExpressionException {
		if (arg.isInfinite()) {
			// A negative infinite argument yields π as a symbolic constant rather than as a
			// rounded double.
			if (arg.getSignum() < 0)
				return new LimitValue(algebra.Expression.Builder.ofVariable(PiConstant.INSTANCE));
			return LimitValue.POSITIVE_ZERO;
		}
		return new LimitValue(applyNumeric(arg.getValue()));
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber num) throws ExpressionException {
		if (num instanceof ComplexValue) {
			AbstractNumber z1 = ComplexValue.ONE.divide2(num);
			AbstractNumber z2 = z1.multiply2(ComplexValue.I);
			// z3 is 1 - i/num. On the next line z2, still i/num, becomes ln(1 + i/num), so z3 must
			// be formed before z2 is overwritten.
			AbstractNumber z3 = z2.subtract2(IntNum.ONE).negate2();
			z3 = LnFunction.lnOperator.simplifyItem(z3);
			z2 = LnFunction.lnOperator.simplifyItem(z2.add2(IntNum.ONE));
			AbstractNumber result = z3.subtract2(z2).multiply2(ComplexValue.I).divide2(IntNum.TWO);
			return result;
		}

		// Java division gives ±Infinity for a zero argument, so 0 yields atan(+Infinity) = π/2
		// instead of an error.
		double result = 1 / NumberOps.toDouble(num);
		result = atan(result);
		// Negative angles are shifted by π to stay in [0, π): for x = -1, atan(-1) = -π/4 becomes
		// 3π/4. Double.compare also treats -0.0 as negative, so x = -Infinity gives π.
		if (Double.compare(result, 0) < 0) {
			result += PI;
		} else if (abs(result) < 1e-14) {
			result = 0;
		}
		return new Quantity(new DoubleNum(result), AngleMeasure.RADIAN);
	}

	@Override
	protected Expression wrapOperand(Expression expr) {
		return new ArcCot(expr);
	}
}
