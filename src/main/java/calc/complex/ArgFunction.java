package calc.complex;

import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import measure.AngleMeasure;
import measure.Measure;
import measure.Quantity;

/**
 * Argument (angle) of a rectangular complex number, from atan2, in (-π, π].
 */
public final class ArgFunction {

	private ArgFunction() {
	}

	/**
	 * With a null measure the angle is a plain number of radians; otherwise it is a quantity in
	 * that angle measure.
	 */
	public static RealNumber argComplex(ComplexValue value, Measure measure) {
		double re = NumberOps.toDouble(value.getReal());
		double im = NumberOps.toDouble(value.getImaginary());
		RealNumber radians = new DoubleNum(Math.atan2(im, re));
		if (measure == null) {
			return radians;
		}
		return measure.convert(new Quantity(radians, AngleMeasure.RADIAN));
	}
}
