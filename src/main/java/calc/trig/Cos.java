/*
 * Evaluates cosine, taking the angle unit from the argument when it is a Quantity and otherwise
 * from a Measure given at construction. Special angles simplify to exact values through
 * SpecialAngles. Reals are converted to the base unit before Math.cos, and complex inputs use cos
 * a·cosh b - i·sin a·sinh b. Every new node made while simplifying or rebuilding carries the same
 * converter forward.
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

public class Cos extends UnaryOp {

	public Cos(Expression arg, Measure angleMeasure) {
		super("cos", arg);
		// A Quantity already carries its unit, so the converter is left null and no conversion
		// happens later.
		if (!(arg instanceof Quantity))
			converter = angleMeasure;
	}
	
	public Cos(Expression arg, Measure angleMeasure, ParseOperation pEvent) {
		super("cos", arg, pEvent);
		if (!(arg instanceof Quantity))
			converter = angleMeasure;
	}

	// Concrete measure used to perform the degree-radian conversion when the argument is not already a Quantity.
	private Measure converter;

	@Override
	protected Expression simplifyOperand(final Expression arg) throws ExpressionException {
		// Only numeric or algebraic operands are looked up; a negative index means no special
		// angle matched, so a new Cos with the same converter is returned.
		if (arg instanceof AbstractNumber || arg instanceof algebra.Expression || arg instanceof expr.AbstractNumber) {
			int index = SpecialAngles.findAngleIndex(arg);
			if (index >= 0) {
				return SpecialAngles.cosAt(index).simplify2();
			}
		}
		return new Cos(arg, converter);
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg) {
		// Evaluate complex numbers:
		if (arg instanceof ComplexValue) {
			// Complex arguments bypass the converter and are treated as radians.
			ComplexValue cplx = (ComplexValue) arg;
			double real = NumberOps.toDouble(cplx.getReal());
			double imag = NumberOps.toDouble(cplx.getImaginary());

			DoubleNum reValue = new DoubleNum(Math.cos(real) * Math.cosh(imag));
			DoubleNum imValue = new DoubleNum(-Math.sin(real) * Math.sinh(imag));
			return new ComplexValue(reValue, imValue);
		}
		// Convert the argument to the base unit:
		if (converter != null && !(arg instanceof Quantity))
			arg = converter.toBaseValue((RealNumber) arg);
		// Evaluate the function
		return cosValue((RealNumber) arg);
	}

	/**
	 * Magnitudes below 1e-14 are snapped to zero, so cos(π/2), which Math.cos gives as about
	 * 6.1e-17, returns exactly 0.
	 */
	public static RealNumber cosValue(RealNumber arg) {
		// Evaluate the function
		double result = Math.cos(NumberOps.toDouble(arg));
		// Truncate very small numbers to zero:
		if (abs(result) < 1e-14)
			result = 0.0;
		return new DoubleNum(result);
	}

	@Override
	protected Expression rebuild(final Expression arg) {
		if (NumberOps.isZero(arg))
			return IntNum.ZERO;

		// The factor is the negated sine of the stored operand, using the same converter, and arg
		// scales it unless arg is zero or one.
		Expression negate = new Negation(new SineFunction(operand, converter));
		if (NumberOps.isOne(arg))
			return negate;
		else
			return new Product(negate, arg);
	}
	@Override
	protected Expression wrapOperand(final Expression arg) {
		return new Cos(arg, converter);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint point) {
		if (arg.isFinite()) {
			return new LimitValue(applyNumeric(arg.getValue()));
		}

		// A non-finite argument yields a LimitValue built from -1 and 1 instead of a single
		// number.
		return new LimitValue(IntNum.ONE.negate2(), IntNum.ONE);
	}
}
