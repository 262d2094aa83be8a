/*
 * RealNumber that carries a Measure. value is counted in the measure's lowest-order unit, for
 * example seconds for degree/minute/second, and getBaseValue converts it to the base unit (radians
 * for angles). Addition and subtraction convert both operands to the measure chosen by pickLarger.
 * Multiplication and division fall back to base values when measures differ, and the unit drops
 * out when both sides are angles. A plain RealNumber operand in plus or minus is read as a radian
 * value through createQuantity. components holds per-unit parts for display, and metadata, set
 * only by the parser-facing constructor, makes evaluate and simplify rebuild a plain quantity.
 */
package measure;

import app.expression.CalcContext;
import app.expression.Expression;
import app.parser.ParseList;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

import java.util.Arrays;
import java.util.List;

public class Quantity extends RealNumber {

    /**
     * Carried into results by withValue and negate2.
     */
    protected boolean simplifyEnabled = true;
    protected RealNumber value;      // Value in the measure's lowest-order unit.
    protected Measure measure;
    /**
     * One entry per unit, largest unit first, and entries may be null. Results of arithmetic leave
     * it null, so they print through Measure.format.
     */
    protected List<RealNumber> components;
    /**
     * Set only by the list constructor. Its presence makes evaluate and simplify2 return a rebuilt
     * quantity.
     */
    protected ParseList metadata;

    /**
     * With more than one unit, components stays null, so format2 splits the value through
     * measure.format: 3723 seconds prints as "1°2′3″".
     */
    public Quantity(RealNumber value, Measure measure) {

        this.value = value;
        this.measure = measure;

        if (measure.getUnits().size() == 1) {

            components = Arrays.asList(value);
        }

    }

    /**
     * Leaves components null even for single-unit measures, so format2 always goes through
     * measure.format.
     */
    public Quantity(RealNumber value, Measure measure, boolean simplify) {

        this.value = value;
        this.measure = measure;
        this.simplifyEnabled = simplify;
    }

    /**
     * cmps lists parts from the largest unit down while units is sorted ascending, hence index
     * size - i - 1. Example for degree/minute/second [1, 2, 3]: mult starts at 1; minutes give 1 *
     * 60 + 2 = 62; seconds give 62 * (3600 / 60) + 3 = 3723.
     */
    public Quantity(
            List<RealNumber> cmps,
            Measure measure,
            ParseList metadata) {

        this.value = cmps.get(0);
        this.measure = measure;
        this.components = cmps;
        this.metadata = metadata;

        List<Unit> units = measure.getUnits();
        int size = units.size();
        int mult = units.get(size - 1).getMultiplier();
        // The sign comes from the first part only; later parts move away from zero. Example for
        // degree/minute [-1, 30]: -1 * 60 - 30 = -90 minutes.
        boolean negative = value.signum2() < 0;

        // Calculate value from components.

        for (int i = 1; i < cmps.size(); ++i) {

            RealNumber x = cmps.get(i);
            Unit u = units.get(size - i - 1);
            RealNumber v = value.timesReal(
                    new IntNum(u.getMultiplier() / mult));

            // A null part adds nothing but is still scaled through, so [1, null, 3] gives 60, then
            // 3600 + 3 = 3603.
            if (x != null)
                if (negative)
                    v = v.minusReal(x);
                else
                    v = v.plusReal(x);

            mult = u.getMultiplier();
            value = v;

        }
    }

    /**
     * Both base and exponent are reduced to base values, so the result carries no measure.
     */
    @Override
    public AbstractNumber power(AbstractNumber w) {

        if (w instanceof Quantity) {
            w = ((Quantity) w).getBaseValue();
        }

        return getBaseValue().power(w);

    }

    @Override
    public int hashCode() {

        long x = value.hashCode();
        return (int) (x ^ (x >>> 32)) ^ measure.hashCode();

    }

    @Override
    public RealNumber plusReal(RealNumber w) {

        Quantity q, x;

        // Zero without units.

        if (measure == NoneMeasure.NONE && NumberOps.isZero(value)) {

            return w;

        }

        if (w instanceof Quantity) {

            q = (Quantity) w;
            Measure wm = q.getMeasure();

            // Convert both operands to the larger measure.

            Measure m = wm.pickLarger(measure);

            x = m.convert(q);

            w = x.getValue();

            // When the chosen measure is this one, only w needed converting, and the result keeps
            // this measure.
            if (m == measure) {

                return withValue(value.plusReal(w));

            }

            x = m.convert(this);

            return x.withValue(x.value.plusReal(w));

        }

        // A plain number is read as radians: for a degree measure, createQuantity first converts
        // it into degrees or minutes or seconds.
        x = measure.createQuantity(w);

        w = x.getValue();

        return withValue(value.plusReal(w));

    }

    @Override
    public RealNumber timesReal(RealNumber w) {

        Quantity q;

        if (w instanceof Quantity) {

            q = (Quantity) w;
            Measure wm = q.getMeasure();

            // Units-less number.

            if (measure == NoneMeasure.NONE) {

                // Let the operand with units handle the operation.

                if (q.measure != NoneMeasure.NONE) {

                    // Swaps operands so the quantity with units keeps its measure.
                    return q.timesReal(this);

                }

                RealNumber y = q.getBaseValue();

                return getBaseValue().timesReal(y);

            } else if (q.measure == NoneMeasure.NONE) {

                // A unit-less factor scales value and keeps this measure.
                w = q.getBaseValue();

                return withValue(value.timesReal(w));

            }

            // Both units.

            w = q.getBaseValue();

            if (measure.getMeasureType() != wm.getMeasureType()) {

                return withValue(value.timesReal(w));

            }

            // Same type on both sides (angle times angle): the product of base values carries no
            // unit.
            return getBaseValue().timesReal(q.getBaseValue());

        }

        return withValue(value.timesReal(w));

    }

    @Override
    public RealNumber divideReal(RealNumber w) {

        Quantity q;

        if (w instanceof Quantity) {

            q = (Quantity) w;
            Measure wm = q.getMeasure();

            // Both units.

            if (measure.getMeasureType() != wm.getMeasureType()) {

                // Different measure types, including a unit-less divisor: scales by the divisor's
                // base value and keeps this measure.
                w = q.getBaseValue();

                return withValue(value.divideReal(w));

            }

            if (measure.getUnitGroup() != wm.getUnitGroup()) {

                // Different groups (degrees over radians) give a plain ratio of base values.
                return getBaseValue().divideReal(q.getBaseValue());

            }

            if (measure == wm) {

                w = q.getValue();

                // Same measure instance: a plain ratio of raw values.
                return value.divideReal(w);

            }

            // Same group, different multipliers. Example: 90 in DEGREE over 30 in DEGREE_MINUTE
            // gives 90 * 60 / 30 / 1 = 180, a plain number.
            RealNumber x = value.timesReal(
                    new IntNum(wm.getUnitMultiplier()));

            w = q.getValue();

            w = x.divideReal(w);
            w = w.divideReal(new IntNum(measure.getUnitMultiplier()));

            return w;

        }

        // A plain divisor scales value and keeps the measure.
        return withValue(value.divideReal(w));

    }

    @Override
    public RealNumber minusReal(RealNumber w) {

        Quantity q, x;

        // Zero without units.

        if (measure == NoneMeasure.NONE && NumberOps.isZero(value)) {

            // A unit-less zero minus w is -w, which keeps w's measure.
            return w.negate2();

        }

        if (w instanceof Quantity) {

            q = (Quantity) w;
            Measure wm = q.getMeasure();

            // Convert both operands to the larger measure.

            Measure m = wm.pickLarger(measure);

            x = m.convert(q);

            w = x.getValue();

            if (m == measure) {

                return withValue(value.minusReal(w));

            }

            x = m.convert(this);

            return x.withValue(x.value.minusReal(w));

        }

        x = measure.createQuantity(w);

        w = x.getValue();

        return withValue(value.minusReal(w));

    }

    @Override
    public int compareTo(RealNumber w) {

        if (w instanceof Quantity) {

            Quantity q = (Quantity) w;

            // Measures are compared by identity. Different instances compare in base units; the
            // same instance compares raw values.
            if (measure != q.measure) {

                // Compare in base units.

                w = q.getBaseValue();

                return getBaseValue().compareTo(w);

            }

            return value.compareTo(q.value);

        }

        // A plain number is compared against the base value, so it is read as radians for angles.
        return getBaseValue().compareTo(w);

    }

    @Override
    public RealNumber negate2() {

        RealNumber w = value.negate2();

        // The result has no components or metadata.
        return new Quantity(w, measure, simplifyEnabled);

    }

    @Override
    public RealNumber coerceReal(RealNumber w) {

        // Wrap plain numbers as unit-less quantities.

        if (w instanceof Quantity) {

            return w;

        }

        return new Quantity(w, NoneMeasure.NONE);

    }

    /**
     * Equal when both have the same measure and structurally equal values.
     */
    @Override
    public boolean structurallyEquals(AbstractNumber y) {

        if (y instanceof Quantity) {

            Quantity q = (Quantity ) y;
            return (measure == q.measure) && value.structurallyEquals(q.value);

        }
        return false;
    }

    @Override
    public String format2(boolean needsParens) {

        // Prints each non-null part with its unit symbol, largest unit first; [1, 2, 3] in
        // degree/minute/second with the flag set prints "1°2′3″". needsParens is also passed as
        // the flag that chooses the symbol form.
        if (components != null) {

            StringBuilder sb = new StringBuilder();
            List<Unit> units = measure.getUnits();
            int size = units.size();

            for (int i = 0; i < components.size(); ++i) {

                Expression x = components.get(i);

                if (x != null) {

                    Unit u = units.get(size - i - 1);

                    sb.append(x.format2(needsParens));
                    sb.append(u.getSymbol(needsParens));

                }

            }

            return sb.toString();

        }

        return measure.format(getValue(), needsParens);

    }

    @Override
    public int precedence() {

        // Radians use the default precedence, degree-only uses 150, and other angle groupings use
        // 140.
        if (measure.getMeasureType() == MeasureType.Angle) {

            if (measure == AngleMeasure.RADIAN)
                return super.precedence();

            if (measure == AngleMeasure.DEGREE)
                return 150;

            return 140;

        }

        return super.precedence();
    }

    @Override
    public Quantity evaluate(CalcContext ctx) {
        // A parsed quantity is rebuilt from its simplified value through the three-argument
        // constructor. That drops metadata and components, so later calls return the rebuilt
        // quantity itself.
        if (metadata != null) {
            return new Quantity(value.simplify2(), measure, simplifyEnabled);
        }
        return this;
    }

    @Override
    public Expression simplify() {
        return simplify2();
    }

    @Override
    public Quantity simplify2() {
        if (metadata != null) {
            return new Quantity(value.simplify2(), measure, simplifyEnabled);
        }
        return this;
    }

    @Override
    public int signum2() {
        return value.signum2();
    }

    public Quantity convertTo(Measure that) {

        return that.convert(this);

    }

    public Quantity withValue(RealNumber x) {

        // Keeps the measure and the simplify flag; components and metadata are not carried over.
        return new Quantity(x, measure, simplifyEnabled);

    }

    public Measure getMeasure() { return measure; }
    public RealNumber getValue() { return value; }

    public boolean isSimplifyEnabled() {
        return simplifyEnabled;
    }
    public void setSimplifyEnabled(boolean simplifyOpt) {
        this.simplifyEnabled = simplifyOpt;
    }

    public RealNumber getBaseValue() {
        // Converts from the measure's lowest-order unit to base units, for example seconds to
        // radians.
        return measure.toBaseValue(value);
    }

    /**
     * May be null, for results of arithmetic or of the three-argument constructor.
     */
    public List<RealNumber> getComponents() {
        return components;
    }

    @Override
    public ParseList getParseInfo() {
        return metadata;
    }

    @Override
    public boolean isInexact() {
        return value.isInexact();
    }

}
