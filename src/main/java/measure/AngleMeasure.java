/*
 * Angle measure over two unit groups. Group 0 is radians; group 1 is degree, minute and second,
 * where values are counted in the smallest unit present (unitMultiplier: degrees 1, minutes 60,
 * seconds 3600). createQuantity reads a plain number as radians and converts it into this measure.
 * convertQuantity rescales between groups or multipliers, toBaseValue returns radians, and
 * pickLarger chooses the measure with the finer multiplier. The four constants are shared
 * instances, and Quantity compares measures by identity, so they should be reused.
 */
package measure;

import app.expression.ExpressionError;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr.DegreeOp;

public class AngleMeasure extends Measure {

    public static final AngleMeasure RADIAN =
            new AngleMeasure(new RadianUnit());
    public static final AngleMeasure DEGREE =
            new AngleMeasure(new AngleDegreeUnit());
    public static final AngleMeasure DEGREE_MINUTE = new AngleMeasure(
            new AngleDegreeUnit(),
            new AngleMinuteUnit());
    public static final AngleMeasure DEGREE_MINUTE_SECOND =
            new AngleMeasure(
                    new AngleDegreeUnit(),
                    new AngleMinuteUnit(),
                    new AngleSecondUnit());

    public AngleMeasure(Unit... measureUnits) {

        setUnits(measureUnits);

    }

    @Override
    protected Quantity createQuantity(RealNumber value) {
        // unitGroup is -1 when setUnits kept no unit, which reaches the default branch.
        switch (unitGroup) {

        default:
            throw new ExpressionError(
                "Missing Measure.unitGroup case: " + unitGroup);

        case 0:

            // Measure is in radians.

            return new Quantity(value, this);

        // Example: if the division yields 89.99999999999999, y is 90 and the relative error is
        // about 1.6e-16. That is within 1e-13, so x becomes 90; for DEGREE_MINUTE_SECOND the
        // stored value is then 90 * 3600 = 324000 seconds.
        case 1:

            // Measure is in degree/minute/second; convert from radians.

            double x = NumberOps.toDouble(value) /
                    DegreeOp.DEG_TO_RAD.doubleValue();

            // Snap to the nearest whole number when within rounding error.

            double y = Math.round(x);
            // Dividing by y gives a relative error. When y is 0, dividing by 1 avoids division by
            // zero and makes it an absolute error near zero.
            double err = Math.abs((x - y) / (y == 0 ? 1 : y));

            if (err <= 1e-13) {
                x = y;
            }

            return new Quantity(
                    new DoubleNum(x * unitMultiplier),
                   this);

        }

    }

    /**
     * value is expressed in that measure's smallest unit, and the result is expressed in this
     * measure's.
     */
    @Override
    protected Quantity convertQuantity(RealNumber value, Measure that) {

        int thatGroup = that.getUnitGroup();

        switch (unitGroup) {

        default:
            throw new ExpressionError(
                    "Missing Measure.unitGroup case: " + unitGroup);

        case 0:

            // Measure is in radians.

            if (thatGroup == 0) {

                return new Quantity(value, this);

            }

            // Convert from degrees, minutes, seconds to radians.

            int thatMultiplier = that.getUnitMultiplier();
            // that's value counts units of 1/thatMultiplier degree, so the radians per unit are
            // DEG_TO_RAD / thatMultiplier (DEG_TO_RAD / 60 per minute).
            RealNumber rad = DegreeOp.DEG_TO_RAD;

            // Scale only when the multiplier isn't 1.

            if (thatMultiplier != 1) {

                rad = rad.divideReal(new IntNum(thatMultiplier));

            }

            return new Quantity(
                    rad.timesReal(value),
                    this);

        case 1:

            // Measure is in groups of degree/minute/second.

            if (thatGroup == 0) {

                // Convert from radians.

                double x = NumberOps.toDouble(value) /
                        DegreeOp.DEG_TO_RAD.doubleValue();

                double y = Math.round(x);
                double err = Math.abs((x - y) / (y == 0 ? 1 : y));

                if (err <= 1e-13) {
                    x = y;
                }

                return new Quantity(
                        new DoubleNum(x * unitMultiplier),
                       this);

            }

            // Convert between groups.

            thatMultiplier = that.getUnitMultiplier();

            // Scale only when the multipliers differ.

            if (unitMultiplier != thatMultiplier) {

                // Example: 120 seconds (thatMultiplier 3600) into a minute-based measure
                // (unitMultiplier 60) gives 120 * 60 / 3600 = 2 minutes.
                value = value.timesReal(
                        new RationalNum(unitMultiplier, thatMultiplier));

            }

            return new Quantity(value, this);

        }

    }

    @Override
    public RealNumber toBaseValue(RealNumber value) {

        switch (unitGroup) {

        default:

            // An unknown group yields NaN here, whereas createQuantity and convertQuantity throw.
            return DoubleNum.NAN;

        case 0:

            // Value is in radians.

            return value;

        case 1:

            // Value is in groups of degree/minute/second.

            RealNumber rad = DegreeOp.DEG_TO_RAD;

            // Scale only when the multiplier isn't 1.

            if (unitMultiplier != 1) {

                rad = rad.divideReal(new IntNum(unitMultiplier));

            }

            // Same scaling as the radian branch of convertQuantity, applied to this measure's own
            // multiplier.
            return rad.timesReal(value);

        }

    }

    @Override
    public Measure pickLarger(Measure that) {

        // Between two degree groups, keep the one with the larger multiplier.

        switch (unitGroup) {

        default:
            break;

        case 1:

            switch (that.unitGroup) {

            default:
                break;

            case 1:

                // Example: DEGREE_MINUTE_SECOND (3600) against DEGREE (1) keeps
                // DEGREE_MINUTE_SECOND. Equal multipliers, radians and unit-less measures all
                // return that.
                if (unitMultiplier > that.unitMultiplier)
                    return this;

            }

        }
        return that;

    }

    @Override
    public MeasureType getMeasureType() {
        return MeasureType.Angle;
    }

}
