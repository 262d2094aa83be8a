/*
 * Minute unit of angle group 1. Multiplier 60 (minutes per degree) and order 1 place it between
 * seconds and degrees; the symbol is "′" with sup and "'" without.
 */
package measure;

public class AngleMinuteUnit extends Unit {

    public AngleMinuteUnit() {
    }

    @Override
    public MeasureType getMeasureType() {
        return MeasureType.Angle;
    }

    @Override
    public String getSymbol(boolean sup) {
        return sup ? "\u2032" : "'";
    }

    @Override
    public int getGroup() {
        return 1;
    }

    @Override
    public int getMultiplier() {
        return 60;
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String toString() {
        return "AngleMinuteUnit []";
    }

}
