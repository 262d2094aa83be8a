/*
 * Unit-less measure with a single shared instance, NONE, built from NoneUnit. Converting any
 * quantity into it yields that quantity's base value (radians for angles), with no type check.
 * pickLarger always defers to the other measure, so a unit-less operand never decides the result's
 * measure.
 */
package measure;

import calc.numeric.RealNumber;

public class NoneMeasure extends Measure {

    public static final Measure NONE = new NoneMeasure();

    protected NoneMeasure() {

        setUnits(NoneUnit.INSTANCE);

    }

    @Override
    public Quantity convert(Quantity x) {

        Measure that = x.getMeasure();

        return convertQuantity(x.getValue(), that);

    }

    @Override
    protected Quantity convertQuantity(
            RealNumber value,
            Measure that) {

        // The result drops the source's units: 90 degrees becomes its radian base value as a plain
        // number.
        return new Quantity(that.toBaseValue(value), this);

    }

    @Override
    protected Quantity createQuantity(RealNumber value) {

        return new Quantity(value, this);

    }

    @Override
    public String format(RealNumber x, boolean sup) {

        return x.format2(sup);

    }

    @Override
    public MeasureType getMeasureType() {

        return MeasureType.None;

    }

    @Override
    public RealNumber toBaseValue(RealNumber value) {

        return value;

    }

    @Override
    public Measure pickLarger(Measure that) {

        return that;

    }

}
