/*
 * Degree unit of angle group 1, with multiplier 1 and order 2, so it sorts after minutes and
 * seconds. Its symbol is "°" when sup is set and " deg" otherwise.
 */
package measure;

public class AngleDegreeUnit extends Unit {

    public AngleDegreeUnit() {
    }

    @Override
    public MeasureType getMeasureType() {
        return MeasureType.Angle;
    }

    @Override
    public String getSymbol(boolean sup) {
        return sup ? "\u00b0" : " deg";
    }

    @Override
    public int getGroup() {
        return 1;
    }

    @Override
    public int getMultiplier() {
        return 1;
    }

    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    public String toString() {
        return "AngleDegreeUnit []";
    }

}
