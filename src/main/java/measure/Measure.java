/*
 * Base class for measures: a list of units of one measure type and one group, sorted by order. It
 * also records the group and the multiplier of its lowest-order unit, and subclasses count
 * Quantity values in that lowest-order unit. Subclass constructors must call setUnits before
 * anything else, because units is null until then. convert checks that measure types are
 * compatible and then delegates to the subclass's convertQuantity. format prints a value either
 * with a single unit symbol or split into mixed units from the largest unit down.
 */
package measure;

import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Measure {

    /**
     * Sorts ascending by getOrder, so index 0 holds the lowest-order unit (seconds in
     * degree/minute/second).
     */
    protected static final Comparator<Unit> unitOrder =
            new Comparator<Unit>() {

        @Override
        public int compare(Unit unit1, Unit unit2) {

            int order1 = unit1.getOrder();
            int order2 = unit2.getOrder();

            return order1 < order2 ? -1 :
                    order1 == order2 ? 0 : 1;

        }

    };

    /**
     * Group of the first accepted unit, or -1 if none was accepted.
     */
    protected int unitGroup;
    /**
     * Multiplier of units.get(0). Values in a Quantity of this measure are counted in that unit.
     */
    protected int unitMultiplier;
    protected List<Unit> units;

    protected void setUnits(Unit... measureUnits) {
        MeasureType measureType = this.getMeasureType();
        // -1 means no group chosen yet; the first unit of a matching type sets it.
        this.unitGroup = -1;
        this.units = new ArrayList<Unit>();
        for (Unit u: measureUnits) {
            // Units of another measure type are skipped silently, and so are later units from a
            // different group.
            if (u.getMeasureType() == measureType) {
                // Keep only units of the first group found.
                if (unitGroup == -1) {
                    unitGroup = u.getGroup();
                } else if (unitGroup != u.getGroup()) {
                    continue;
                }
                units.add(u);
            }
        }
        // At least one unit must survive filtering, or units.get(0) below throws
        // IndexOutOfBoundsException.
        Collections.sort(units, unitOrder);
        // Multiplier of the lowest-order unit.
        // Used to convert between multiplier groups.
        unitMultiplier = units.get(0).getMultiplier();
    }

    public Quantity convert(Quantity x) {

        Measure that = x.getMeasure();

        // Identity check: the same Measure instance needs no conversion.
        if (this == that)
            return x;

        // A unit-less source (MeasureType.None) may convert into any measure; any other type
        // mismatch throws.
        if ((getMeasureType() != that.getMeasureType()) &&
                (that.getMeasureType() != MeasureType.None))

            throw new ArithmeticException(
                    "Incompatible measures: " + this + "/" + that);

        return convertQuantity(x.getValue(), that);

    }

    protected abstract Quantity convertQuantity(
            RealNumber value,
            Measure that);

    protected abstract Quantity createQuantity(RealNumber value);

    /**
     * Example for degree/minute/second with value 3723: mainUnit is seconds (3600). The degree
     * step divides by 3600 and emits "1°", leaving 123. The minute step divides by 60 and emits
     * "2′", leaving 3. The remainder then prints as "3″", giving "1°2′3″".
     */
    public String format(RealNumber x, boolean sup) {

        StringBuilder sb = new StringBuilder();

        Unit mainUnit = units.get(0);

        if (units.size() == 1) {

            sb.append(x.format2(sup));
            sb.append(mainUnit.getSymbol(sup));

        }
        else {

            double value = NumberOps.toDouble(x);

            if (Double.isInfinite(value) || Double.isNaN(value)) {

                // Infinite or NaN values cannot be split, so they get the largest unit's symbol,
                // always in its sup form.
                String symbol = units.get(units.size() - 1).getSymbol(true);

                sb.append(x.format2(sup));

                if (symbol.length() > 0)
                    sb.append(symbol);

            } else {

                // The sign is emitted once, and every part is then computed from the absolute
                // value.
                if (value < 0) {
                    value = -value;
                    sb.append("-");
                }

                int multiplier = mainUnit.getMultiplier();

                BigDecimal v = BigDecimal.valueOf(value);

                // Process units from largest to smallest,
                // omitting main unit.

                for (int i = units.size() - 1; i > 0; --i) {

                    Unit u = units.get(i);

                    // Integer division of multipliers gives smallest units per unit u, for example
                    // 3600 / 60 = 60 seconds per minute.
                    BigDecimal div =
                            BigDecimal.valueOf(multiplier / u.getMultiplier());

                    // Below one whole unit, "0" and the unit symbol are still emitted, so 45
                    // seconds prints as "0°0′45″".
                    if (v.compareTo(div) >= 0) {

                        BigDecimal quot = v.divideToIntegralValue(div);

                        // Remove insignificant zeroes.

                        quot = quot.stripTrailingZeros();
                        sb.append(quot.toPlainString());
                        sb.append(u.getSymbol(sup));
                        v = v.subtract(quot.multiply(div));

                    } else {

                        // Nothing of this unit.

                        sb.append("0"); // Sub-part is allowed to be 0.
                        sb.append(u.getSymbol(sup));
                    }

                }

                // The remainder may be fractional (3.5 seconds prints "3.5″"); trailing zeros are
                // stripped.
                if (v.signum() == 0)
                    sb.append("0");
                else
                    sb.append(v.stripTrailingZeros().toPlainString());

                sb.append(mainUnit.getSymbol(sup));
            }

        }

        return sb.toString();

    }

    public abstract MeasureType getMeasureType();

    /**
     * Returns the internal list itself, so callers that modify it change this measure.
     */
    public List<Unit> getUnits() {
        return units;
    }

    public int getUnitGroup() {
        return unitGroup;
    }

    public int getUnitMultiplier() {
        return unitMultiplier;
    }

    public abstract RealNumber toBaseValue(RealNumber value);

    public abstract Measure pickLarger(Measure that);

    @Override
    public String toString() {
        return "Measure [measureType=" + getMeasureType() +
                ", unitGroup=" + unitGroup +
                ", unitMultiplier=" + unitMultiplier +
                ", measureUnits=" + units +
                "]";
    }

}
