package math.layout;

import java.util.List;

/**
 * Alignment attributes of a table row, filled in from the table level where not given.
 */
public class CellAttributes extends Attributes {
    /**
     * Null until TableElement.propagateAlignments fills it from the table's rowAligns at this
     * row's index.
     */
    public TableAttributes.RowAlign rowAlign;
    public List<TableAttributes.ColumnAlign> columnAligns;
}
