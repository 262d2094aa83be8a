package math.layout;

import java.util.List;

/**
 * Extends {@code MathBox} with methods used to align columns of elements with one another.
 */
public abstract class LayoutElement2 extends MathBox {

    public LayoutElement2(Attributes style) {
        super(style);
    }

    public abstract void setAlignment(TextStyle.StackAlign align);

    /**
     * Aligns the element with the carries row that precedes it, if any.
     */
    public abstract void alignWith(CarriesLayout carries);

    public abstract int getColumnCount();

    /**
     * GroupElement lines rows up so that the first getColumnCount() - getAlignOffset() columns of
     * every row end at the same column.
     */
    public abstract int getAlignOffset();

    public abstract List<Float> defaultWidths();

    /**
     * widths holds exactly getColumnCount() entries. GroupElement passes a sublist of its own
     * widths.
     */
    public abstract void layoutWidths(List<Float> widths, float columnGap, TextStyle.HorizontalAlign align);

    public abstract void setBaseOffset(int baseOffset);

    public abstract void adjustDecimal(TextStyle.StackAlign align, int groupingOffset, int groupingSize);
}
