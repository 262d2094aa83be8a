package math.layout;

import java.util.ArrayList;
import java.util.List;

import app.mathml2.Length;

/**
 * Represent attribute values that apply to the whole table (including all rows and all cells).
 */
public class TableAttributes extends Attributes {
    /**
     * These defaults are shared static instances. Mutating them instead of assigning new values
     * would affect every table.
     */
    public static final AlignSpec DEFAULT_TABLE_ALIGN = new AlignSpec(RowAlign.axis);
    public static final List<RowAlign> DEFAULT_ROW_ALIGNS = new DefaultingList<RowAlign>(RowAlign.baseline);
    public static final List<ColumnAlign> DEFAULT_COLUMN_ALIGNS = new DefaultingList<ColumnAlign>(ColumnAlign.center);
    public static final List<Length> DEFAULT_ROW_SPACINGS = new DefaultingList<Length>(new Length("0.5ex"));
    public static final List<Length> DEFAULT_COLUMN_SPACINGS = new DefaultingList<Length>(new Length("0.4em"));
    private static final Length DEFAULT_FRAME_SPACING_X = new Length("0.2em");
    private static final Length DEFAULT_FRAME_SPACING_Y = new Length("0.25ex");

    /**
     * A list that returns its last element for indexes beyond its end.
     */
    public static class DefaultingList<T> extends ArrayList<T> {
        public DefaultingList() {
        }
        public DefaultingList(T dflt) {
            add(dflt);
        }
        /**
         * Only get is overridden, so size() and iteration still see just the stored entries. For
         * example, [a, b].get(5) returns b. An empty list has no last entry, so get fails there.
         */
        @Override
        public T get(int i) {
            int s = size();
            if (i < s) {
                return super.get(i);
            } else {
                return super.get(s - 1);
            }
        }
    }

    public static enum RowAlign {
        top,
        bottom,
        center,
        baseline,
        axis
    }

    public static enum ColumnAlign {
        left,
        center,
        right
    }

    public static class AlignSpec {
        public RowAlign rowAlign;
        public int rowNumber;

        public AlignSpec(RowAlign rowAlign) {
            this.rowAlign = rowAlign;
        }
        /**
         * rowAlign stays null here, and TableElement then applies no vertical shift.
         */
        public AlignSpec(int rowNumber) {
            this.rowNumber = rowNumber;
        }
    }

    /**
     * The vertical position of the entire table: either one of the predefined alignments of the
     * table's bounding box, or a row number.
     */
    public AlignSpec tableAlign = DEFAULT_TABLE_ALIGN;

    /**
     * An alignment specification for each row. A row with its own {@code rowalign} attribute
     * overrides the one specified here.
     */
    public List<RowAlign> rowAligns = DEFAULT_ROW_ALIGNS;

    /**
     * An alignment specification for each column. A row with its own column alignments
     * overrides the one specified here.
     */
    public List<ColumnAlign> columnAligns = DEFAULT_COLUMN_ALIGNS;

    /**
     * A vertical padding between the rows. The last value is replicated for rows that don't have
     * their entry defined.
     */
    public List<Length> rowSpacings = DEFAULT_ROW_SPACINGS;

    /**
     * A horizontal padding between the columns. The last value is replicated for columns that
     * don't have their entry defined.
     */
    public List<Length> columnSpacings = DEFAULT_COLUMN_SPACINGS;

    /**
     * The horizontal padding between the table content and the table's frame.
     */
    public Length frameSpacingX = DEFAULT_FRAME_SPACING_X;

    /**
     * The vertical padding between the table content and the table's frame.
     */
    public Length frameSpacingY = DEFAULT_FRAME_SPACING_Y;
}
