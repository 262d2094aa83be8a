/*
 * Contract for one unit: its measure type, display symbol, group, multiplier within the group, and
 * sort order.
 */
package measure;

public abstract class Unit {

    public Unit() {
    }

    public abstract MeasureType getMeasureType();

    public abstract String getSymbol(boolean sup);

    public abstract int getGroup();

    public abstract int getMultiplier();

    public abstract int getOrder();

}
