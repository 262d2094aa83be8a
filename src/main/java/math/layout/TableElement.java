/*
 * Lays out a table of rows. setRows stores the rows and fills each row's missing alignments from
 * the table attributes before the row propagates them further. layout lays out every row and takes
 * each column's width as the largest right edge of its cells. It then lays each row out to these
 * widths, stacks the rows with the row spacings, pads the result by the frame spacing and shifts
 * everything vertically by the table alignment. Drawing and render preparation visit the rows in
 * order, each at its own offset.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.mathml2.Length;

/**
 * Represents {@code <mtable>} element.
 */
public class TableElement extends MathBox {
    protected TableAttributes attributes;

    /**
     * Contents of the table.
     */
    protected List<RowLayout> rows;
    private float horizontalPadding;
    private float verticalPadding;

    public TableElement(TableAttributes style) {
        super(style);
        this.attributes = style;
    }

    @Override
    public boolean isBlank() {
        for (RowLayout row : rows) {
            if (!row.isBlank())
                return false;
        }
        return true;
    }

    /**
     * Propagates the alignment attributes from the table-level to the individual rows and cells.
     */
    protected void propagateAlignments() {
        for (int iRow = 0; iRow < rows.size(); iRow++) {
            RowLayout row = rows.get(iRow);
            CellAttributes ca = row.attributes;

            // Values set on the row win; the table's list is assigned only when the row has none,
            // and the row then shares that list object.
            if (ca.columnAligns == null)
                ca.columnAligns = this.attributes.columnAligns;
            // With a DefaultingList, rows past its end reuse the last entry: aligns (top, bottom)
            // over 4 rows give top, bottom, bottom, bottom.
            if (ca.rowAlign == null)
                ca.rowAlign = this.attributes.rowAligns.get(iRow);

            // Runs after the fill, so the row passes on the filled-in values.
            row.propagateAttributes();
        }
    }

    public void setRows(List<RowLayout> rows) {
        this.rows = rows;
        propagateAlignments();
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent) {
        super.layout(metrics, parent);
        paint = new Paint(metrics.getPaint());
        paint.setTextSize(state.fontSize);
        lineHeight = metrics.getMinusCenterOffset(paint);

        for (RowLayout row : rows) {
            row.layout(metrics, this);
        }

        // Step 1: determine commonColumnWidths
        List<Float> commonColumnWidths = new ArrayList<Float>();
        List<Length> columnGaps = attributes.columnSpacings;
        // Only the first column spacing is used, for every gap.
        float columnGap = metrics.toPixels(columnGaps.get(0), paint);
        for (RowLayout row : rows) {
            List<DataCell> cells = row.getCells();
            for (int i = 0; i < cells.size(); i++) {
                DataCell cell = cells.get(i);
                RectF cellBounds = cell.getBounds();
                // Width is the cell's right edge, so a column is as wide as its widest cell
                // measured from x = 0; shorter rows add nothing to later columns.
                if (commonColumnWidths.size() <= i) {
                    commonColumnWidths.add(cellBounds.right);
                } else {
                    commonColumnWidths.set(i, Math.max(commonColumnWidths.get(i), cellBounds.right));
                }
            }
        }

        // One gap between each pair of columns: widths 10, 20 and 30 with gap 4 give 8 + 60 = 68.
        float contentWidth = (commonColumnWidths.size() - 1) * columnGap;
        for (float w : commonColumnWidths)
            contentWidth += w;

        this.horizontalPadding = metrics.toPixels(attributes.frameSpacingX, paint);
        this.verticalPadding = metrics.toPixels(attributes.frameSpacingY, paint);

        // Step 2: layout horizontally and determine row positions
        bounds = new RectF();
        float offsetY = 0;
        for (int iRow = 0; iRow < rows.size(); iRow++) {
            float rowGap;
            rowGap = metrics.toPixels(attributes.rowSpacings.get(iRow), paint);

            RowLayout row = rows.get(iRow);
            row.layoutColumns(commonColumnWidths, columnGap);
            RectF rowBounds = row.getBounds();
            // Stretches the row rectangle to the full content width, so short rows still cover
            // every column.
            rowBounds.right = contentWidth;
            row.offsetX = 0;
            row.offsetY = offsetY - rowBounds.top; // moves up to have top at {offsetY}
            RectF positionedBounds = new RectF(rowBounds);
            positionedBounds.offset(0, bounds.bottom - positionedBounds.top);

            // advance offsetY to the next row and apply the gap to the union bounds
            bounds.union(positionedBounds);
            // The spacing is added only between rows, not after the last one.
            if (iRow < rows.size() - 1) {
                bounds.bottom += rowGap;
            }
            offsetY = bounds.bottom;
        }
        bounds.left -= horizontalPadding;
        bounds.right += horizontalPadding;
        bounds.top -= verticalPadding;
        bounds.bottom += verticalPadding;

        // A row-number alignment leaves rowAlign null, so no shift is applied. Otherwise baseline
        // and center put the vertical middle at 0, axis puts it at lineHeight, and top and bottom
        // put that edge at 0. For example, bounds from -2 to 30 centred give dy = -14 and bounds
        // from -16 to 16.
        if (attributes.tableAlign.rowAlign != null) {
            float dy = 0;
            switch (attributes.tableAlign.rowAlign) {
                case axis:
                    dy = lineHeight - bounds.centerY();
                    break;
                case baseline:
                case center:
                    dy = -bounds.centerY();
                    break;
                case top:
                    dy = -bounds.top;
                    break;
                case bottom:
                    dy = -bounds.bottom;
                    break;
            }
            // Rows and bounds move by the same dy, so they stay consistent.
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).offsetY += dy;
            }
            bounds.offset(0, dy);
        }
    }

    @Override
    public void prepareRender(MathStyleState parent) {
        super.prepareRender(parent);
        for (RowLayout row : rows)
            row.prepareRender(parent);
    }

    @Override
    public void collectBoxes(List<MathBox> out) {
        for (RowLayout row : rows)
            row.collectBoxes(out);
    }

    /**
     * Enables debugging rectangles for the MathML table element.
     */
    protected static boolean debugDraw;
    protected static Paint debugPaint;
    @Override
    public void drawBackground(Canvas c) {
        super.drawBackground(c);
        RectF bounds = getBounds();

        if (debugDraw) {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(0);
                debugPaint.setColor(0xffff8080);
            }

            // outline the bounds
            c.drawRect(bounds, debugPaint);
        }

        // draw the rows & cells
        for (RowLayout row : rows) {
            // The translation is undone after each row so the next starts from the table origin.
            c.translate(row.offsetX, row.offsetY);
            row.drawBackground(c);
            c.translate(-row.offsetX, -row.offsetY);
        }

        if (debugDraw) {
            // mark the left edge
            c.drawLine(0, bounds.bottom, 0, bounds.top, debugPaint);
        }
    }

    @Override
    public TableAttributes getStyle() {
        return attributes;
    }

    public List<RowLayout> getRows() {
        return rows;
    }

    @Override
    public String toString() {
        return "MTable [rows=" + rows + "]";
    }

}
