package calc.numeric;

import measure.Quantity;

/**
 * A quantity shown with its value as a mixed number ("2 1/3°"): a fractional value becomes a
 * MixedNumber, any other value stays as it is. Measure and simplify flag are kept.
 */
public class MixedFraction extends Quantity {

	public MixedFraction(Quantity quantity) {
		super(mixed(quantity.getValue()), quantity.getMeasure(), quantity.isSimplifyEnabled());
	}

	private static RealNumber mixed(RealNumber value) {
		if (value instanceof RationalNum && !(value instanceof MixedNumber)) {
			return new MixedNumber((RationalNum) value);
		}
		return value;
	}
}
