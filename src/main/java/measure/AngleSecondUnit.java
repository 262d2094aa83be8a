/*
 * Second unit of angle group 1. Multiplier 3600 (seconds per degree) and order 0 make it the
 * lowest-order unit; the symbol is "″" with sup and a double quote without.
 */
package measure;

public class AngleSecondUnit extends Unit {

    public AngleSecondUnit() {
    }

    @Override
    public MeasureType getMeasureType() {
        return MeasureType.Angle;
    }

    @Override
    public String getSymbol(boolean sup) {
        return sup ? "\u2033" : "\"";
    }

    @Override
    public int getGroup() {
        return 1;
    }

    @Override
    public int getMultiplier() {
        return 3600;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String toString() {
        return "AngleSecondUnit []";
    }

}
