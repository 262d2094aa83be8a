/*
 * Radian unit of angle group 0. It has multiplier 1, order 0 and an empty symbol, so radian values
 * print as bare numbers.
 */
package measure;

public class RadianUnit extends Unit {

    public RadianUnit() {
    }

    @Override
    public MeasureType getMeasureType() {
        return MeasureType.Angle;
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
        return "RadianUnit []";
    }

}
