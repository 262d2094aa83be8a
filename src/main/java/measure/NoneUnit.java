/*
 * Single shared unit for unit-less values. It has type None, group 0, multiplier 1 and order 0,
 * and an empty symbol, so values print as bare numbers.
 */
package measure;

public class NoneUnit extends Unit {

    public static final Unit INSTANCE = new NoneUnit();

    protected NoneUnit() {

    }

    @Override
    public MeasureType getMeasureType() {

        return MeasureType.None;

    }

    @Override
    public String getSymbol(boolean sup) {
        return "";
    }

    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public int getMultiplier() {
        return 1;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String toString() {
        return "NoneUnit []";
    }

}
