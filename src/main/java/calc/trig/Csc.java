/*
 * Evaluates cosecant as the reciprocal of sine. Plain numbers are converted through the Measure
 * given at construction, while Quantity arguments keep their own unit. Special angles simplify to
 * the exact reciprocal of the SpecialAngles sine, and reals with |sin x| below 1e-14 give NaN.
 * Complex values use 1/(sin a·cosh b + i·cos a·sinh b).
 */
package calc.trig;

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
import static java.lang.Math.cos;
import static java.lang.Math.cosh;
import static java.lang.Math.sin;
import static java.lang.Math.sinh;

public class Csc extends UnaryOp {

	public Csc(Expression arg, Measure angleMeasure) {
		super("csc", arg);
		// A Quantity carries its own unit, so the converter stays null for it.
		if (!(arg instanceof Quantity))
			converter = angleMeasure;
	}
	
	public Csc(Expression arg, Measure angleMeasure, ParseOperation pEvent) {
		super("csc", arg, pEvent);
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
				algebra.Expression result = SpecialAngles.sinAt(index);
				// A zero exact sine has no reciprocal, so the special-angle path returns NaN
				// instead of calling reciprocal().
				if (NumberOps.isZero(result))
					return DoubleNum.NAN;

				return result.reciprocal().simplify2();
			}
		}
		return new Csc(arg, converter);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint point) {
		if (arg.isFinite()) {
			// Indices 0 and 2 give infinities signed by the side of approach, index 1 gives 1, and
			// index 3 gives -1. Every other index is evaluated numerically.
			switch (SpecialAngles.quarterTurnIndex(arg.getValue())) {
				case 0:
					if (point.isRight())
						return LimitValue.POSITIVE_INFINITY;
					return LimitValue.NEGATIVE_INFINITY;
					
				case 1:
					return new LimitValue(IntNum.ONE);

				case 2:
					if (point.isRight())
						return LimitValue.NEGATIVE_INFINITY;
					return LimitValue.POSITIVE_INFINITY;

				case 3:
					return new LimitValue(IntNum.ONE.negate2());

				default:
					return new LimitValue(applyNumeric(arg.getValue()));
			}
		}

		// A non-finite argument yields NaN.
		return LimitValue.NOT_A_NUMBER;
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg) {
		// Evaluate complex numbers:
		if (arg instanceof ComplexValue) {
			ComplexValue cplx = (ComplexValue) arg;
			double real = NumberOps.toDouble(cplx.getReal());
			double imag = NumberOps.toDouble(cplx.getImaginary());
			// Complex arguments skip the converter; 1 is divided by sin(z), expanded as sin a·cosh
			// b + i·cos a·sinh b.
			return (ComplexValue.ONE).divide2(
					new ComplexValue(new DoubleNum(sin(real) * cosh(imag)), new DoubleNum(cos(real) * sinh(imag))));
		}

		// Convert the argument to the base unit:
		if (converter != null && !(arg instanceof Quantity))
			arg = converter.toBaseValue((RealNumber) arg);
		
		// Evaluate the function
		double result = sin(NumberOps.toDouble(arg));
		// For x = π, Math.sin gives about 1.2e-16, which is under the threshold, so the pole
		// returns NaN.
		if (abs(result) < 1e-14)
			return DoubleNum.NAN;
		result = 1.0 / result;
		// Truncate very small numbers to zero:
		if (abs(result) < 1e-14)
			result = 0.0;
		return new DoubleNum(result);
	}

	@Override
	protected Expression rebuild(final Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		// The factor is the negated product csc(operand)·cot(operand), both built with this
		// converter, and arg scales it unless arg is zero or one.
		Negation negate = new Negation(new Product(new Csc(operand, converter), new Cot(operand, converter)));
		if (NumberOps.isOne(arg))
			return negate;
		else
			return new Product(negate, arg);
	}
	@Override
	protected Expression wrapOperand(final Expression arg) {
		return new Csc(arg, converter);
	}
}
