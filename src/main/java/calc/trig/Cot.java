/*
 * Evaluates cotangent. Plain numeric arguments are converted to the base angle unit through a
 * Measure kept from construction, while Quantity arguments keep their own unit. Special angles
 * simplify to exact values through SpecialAngles. Reals return 1/tan(x), or NaN where the sine
 * vanishes, and complex values are computed as 1/tan(z). Limits at quarter-turn indices return
 * infinities or signed zeros chosen by the side of approach.
 */
package calc.trig;

import expr.PowerNode;
import expr.ProductExpression;
import expr.Expression;
import expr.UnaryOp;
import expr.Product;
import expr.Negation;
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
import measure.Measure;
import measure.Quantity;

import static java.lang.Math.abs;
import static java.lang.Math.sin;
import static java.lang.Math.tan;

public class Cot extends UnaryOp {

	public Cot(Expression arg, Measure angleMeasure) {
		super("cot", arg);
		if (!(arg instanceof Quantity))
			converter = angleMeasure;
	}
	
	public Cot(Expression arg, Measure angleMeasure, ParseOperation pEvent) {
		super("cot", arg, pEvent);
		if (!(arg instanceof Quantity))
			converter = angleMeasure;
	}

	// Concrete measure used to perform the degree-radian conversion in the numerical calculation.
	private Measure converter;

	@Override
	protected Expression simplifyOperand(final Expression arg) throws ExpressionException {
		if (arg instanceof AbstractNumber || arg instanceof algebra.Expression || arg instanceof expr.AbstractNumber) {
			int index = SpecialAngles.findAngleIndex(arg);
			if (index >= 0) {
				return SpecialAngles.cotAt(index).simplify2();
			}
		}
		return new Cot(arg, converter);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint point) {
		if (arg.isFinite()) {
			// Indices from SpecialAngles.quarterTurnIndex select fixed limit results; any index
			// not listed falls through to numeric evaluation.
			switch (SpecialAngles.quarterTurnIndex(arg.getValue())) {
				case 0:
				case 2:
					if (point.isRight())
						return LimitValue.POSITIVE_INFINITY;
					return LimitValue.NEGATIVE_INFINITY;
					
				case 1:
				case 3:
					if (point.isRight())
						return LimitValue.NEGATIVE_ZERO;
					return LimitValue.POSITIVE_ZERO;

				default:
					return new LimitValue(applyNumeric(arg.getValue()));
			}
		}

		// A non-finite argument has no value here and yields NaN.
		return LimitValue.NOT_A_NUMBER;
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg) {
		// Evaluate complex numbers:
		if (arg instanceof ComplexValue) {
			ComplexValue cplx = (ComplexValue) arg;
			double real = NumberOps.toDouble(cplx.getReal());
			double imag = NumberOps.toDouble(cplx.getImaginary());

			// multR + i·multI is sin(z) and divResR - i·divResI is cos(z). Multiplying sin(z) by
			// the conjugate of cos(z) and dividing by divSq = |cos z|² gives tan(z), and its
			// reciprocal is returned.
			double multR = Math.sin(real) * Math.cosh(imag);
			double multI = Math.cos(real) * Math.sinh(imag);

			double divResR = Math.cos(real) * Math.cosh(imag);
			double divResI = Math.sin(real) * Math.sinh(imag);
			double divSq = divResR * divResR + divResI * divResI;

			return ComplexValue.ONE.divide2(new ComplexValue(new DoubleNum((multR * divResR - multI * divResI) / divSq), new DoubleNum((multI * divResR + multR * divResI) / divSq)));
		}

		// Convert the argument to the base unit:
		if (converter != null && !(arg instanceof Quantity))
			arg = converter.toBaseValue((RealNumber) arg);

		double x = NumberOps.toDouble(arg);

		// If sin(x)==0, the result is undefined:
		if (abs(sin(x)) < 1e-14)
			return DoubleNum.NAN;

		double result = 1 / tan(x);
		// Truncate very small numbers to zero:
		if (abs(result) < 1e-14)
			result = 0.0;
		return new DoubleNum(result);
	}

	@Override
	protected Expression rebuild(final Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		// The factor is the negation of 1 combined with the square of the sine of the stored
		// operand, built with the same converter, and arg scales it unless arg is zero or one.
		Expression negate = new Negation(new ProductExpression(IntNum.ONE, new PowerNode(new SineFunction(operand, converter), IntNum.TWO)));
		if (NumberOps.isOne(arg))
			return negate;
		else
			return new Product(negate, arg);
	}

	@Override
	protected Expression wrapOperand(final Expression arg) {
		return new Cot(arg, converter);
	}
}
