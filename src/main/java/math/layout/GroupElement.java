/*
 * Stacks rows vertically and lines up their columns so that each row's alignment column lands in
 * one shared group column. setChildren supplies the rows, and setAlignment or adjustDecimal then
 * sets alignOffset and columnCount, which columnOffset reads. layout lays out each row, merges
 * their default widths into per-column maxima and sets the row gap, after which layoutWidths
 * places each row at its column position and running height. Drawing, render preparation and box
 * collection pass through to the rows in list order.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.mathml2.Length;

/**
 * Represents a group of {@link LayoutElement2}.
 */
public class GroupElement extends LayoutElement2 {
    protected MathSpacing attributes;
    protected int columnCount;
    protected List<LayoutElement2> children;
    protected TextStyle.StackAlign columnAlign;
    protected float columnGap;
    protected float rowGap;
    protected int alignOffset;
    protected List<Float> widths;
    protected TextStyle.HorizontalAlign horizontalAlign;

    public GroupElement(MathSpacing style) {
        super(style);
        this.attributes = style;
    }

    @Override
    public boolean isBlank() {
        for (LayoutElement2 child : children) {
            if (!child.isBlank())
                return false;
        }
        return true;
    }

    @Override
    public void setAlignment(TextStyle.StackAlign align) {
        this.columnAlign = align;
        alignOffset = 0;
        int highWidth = 0;
        // Takes the widest extent on each side of the alignment column. For children with
        // (alignOffset 2, columnCount 3) and (1, 4) this gives alignOffset 2, right extent max(1,
        // 3) = 3 and columnCount 5.
        for (LayoutElement2 child : children) {
            child.setAlignment(align);
            alignOffset = Math.max(alignOffset, child.getAlignOffset());
            highWidth = Math.max(highWidth, child.getColumnCount() - child.getAlignOffset());
        }
        columnCount = alignOffset + highWidth;
    }

    @Override
    public void alignWith(CarriesLayout carries) {
        // A child is aligned with the child before it only when that child is a carries row; the
        // first child gets the carries passed in, and a non-carries child resets it to null.
        for (LayoutElement2 child : children) {
            child.alignWith(carries);
            if (child instanceof CarriesLayout) {
                carries = (CarriesLayout) child;
            } else {
                carries = null;
            }
        }

    }

    @Override
    public void layoutWidths(List<Float> widths, float columnGap, TextStyle.HorizontalAlign align) {
        this.widths = widths;
        this.columnGap = columnGap;
        this.horizontalAlign = align;
        bounds = new RectF();
        float offsetY = 0;
        for (int iRow = 0; iRow < children.size(); iRow++) {
            LayoutElement2 row = children.get(iRow);
            int columnOffset = columnOffset(row);
            // A view of this row's own columns starting at its offset, so the row sees only the
            // widths it spans.
            List<Float> rowWidths = widths.subList(columnOffset, columnOffset + row.getColumnCount());
            row.layoutWidths(rowWidths, columnGap, align);
            RectF rowBounds = row.getBounds();

            // The row starts after the widths of all preceding columns plus one gap for each; with
            // offset 2, widths 10 and 20 and gap 4 it starts at 8 + 30 = 38.
            row.offsetX = columnOffset * columnGap;
            for (int i = 0; i < columnOffset; i++) {
                row.offsetX += widths.get(i);
            }
            if (row instanceof LineBox && ((LineBox) row).options.count == 0)
                row.offsetX = 0; // such lines start at the left edge of the group
            row.offsetY = offsetY - rowBounds.top; // moves up to have top at {offsetY}
            row.parent = this;
            // advance offsetY to the next row and apply the gap to the union bounds
            offsetY += rowBounds.height() + rowGap;

            RectF positionedBounds = new RectF(rowBounds);
            positionedBounds.offset(row.offsetX, row.offsetY);
            bounds.union(positionedBounds);
        }
        // Runs after all rows are placed, so lines of this kind are widened to the group's final
        // horizontal extent; this changes the line's own bounds.
        for (LayoutElement2 row : children) {
            if (row instanceof LineBox && ((LineBox) row).options.count == 0) {
                RectF rowBounds = ((LineBox) row).bounds;
                rowBounds.right = Math.max(rowBounds.right, bounds.right);
                rowBounds.left = Math.min(rowBounds.left, bounds.left);
            }
        }
        bounds.top = 0;
    }

    @Override
    public void setBaseOffset(int baseOffset) {
        // The first child gets baseOffset plus gap and each later child a further spacing: base 0,
        // gap 1, spacing 2 gives 1, 3, 5.
        int offset = baseOffset + attributes.gap;
        for (LayoutElement2 child : children) {
            child.setBaseOffset(offset);
            offset += attributes.spacing;
        }
    }

    @Override
    public void adjustDecimal(TextStyle.StackAlign columnAlign, int groupingOffset, int groupingSize) {
        alignOffset = 0;
        int highWidth = 0;
        for (LayoutElement2 child : children) {
            child.adjustDecimal(columnAlign, groupingOffset, groupingSize);
            alignOffset = Math.max(alignOffset, child.getAlignOffset());
            highWidth = Math.max(highWidth, child.getColumnCount() - child.getAlignOffset());
        }
        columnCount = alignOffset + highWidth;
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent) {
        super.layout(metrics, parent);
        paint = new Paint(metrics.getPaint());

        for (LayoutElement2 row : children) {
            row.layout(metrics, this);
        }

        // Step 1: determine the column widths
        bounds = new RectF();
        widths = new ArrayList<Float>();
        // This gap is also what layoutWidths adds between rows, so layout has to run before
        // layoutWidths.
        rowGap = metrics.toPixels(new Length(2, Length.Unit.dp), paint);

        for (LayoutElement2 row : children) {
            RectF rowBounds = new RectF(row.getBounds());
            // Stacks row bounds without gaps only to size this box here; layoutWidths assigns
            // fresh bounds later.
            rowBounds.offset(0, bounds.bottom - rowBounds.top);
            bounds.union(rowBounds);

            int cOffset = columnOffset(row);
            List<Float> rowWidths = row.defaultWidths();
            for (int cell = 0; cell < rowWidths.size(); cell++) {
                // Merges the row's widths into the shared list at its column offset, keeping the
                // larger width per column. If the target index lies past the end, zeros fill the
                // gap first: with 1 entry and index 3, two zeros are added and the width is
                // appended at index 3.
                int cell2 = cell + cOffset;
                while (cell2 > widths.size())
                    widths.add(0.0f);
                if (cell2 < widths.size())
                    widths.set(cell2, Math.max(widths.get(cell2), rowWidths.get(cell)));
                else
                    widths.add(rowWidths.get(cell));
            }
        }

        expandBounds(metrics, bounds, state.compact);
    }

    @Override
    public void prepareRender(MathStyleState parent) {
        super.prepareRender(parent);
        for (LayoutElement2 child : children) {
            child.prepareRender(parent);
        }
    }

    @Override
    public void collectBoxes(List<MathBox> out) {
        for (LayoutElement2 child : children)
            child.collectBoxes(out);
    }

    /**
     * Switch and paint for debug drawing.
     */
    protected static boolean debugDraw;
    protected static Paint debugPaint;

    @Override
    public void drawBackground(Canvas c) {
        super.drawBackground(c);

        if (debugDraw) {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(1);
                debugPaint.setColor(0xff80ff80);
            }
        }

        // draw the rows & cells
        for (int iRow = 0; iRow < children.size(); iRow++) {
            LayoutElement2 row = children.get(iRow);
            // Each row draws relative to its own offset; the translation is undone so the next row
            // starts from the group's origin.
            c.translate(row.offsetX, row.offsetY);
            row.drawBackground(c);
            c.translate(-row.offsetX, -row.offsetY);
        }

    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getAlignOffset() {
        return alignOffset;
    }

    @Override
    public List<Float> defaultWidths() {
        return widths;
    }

    @Override
    public MathSpacing getStyle() {
        return attributes;
    }

    protected int columnOffset(LayoutElement2 row) {
        // Lines up each row's right extent with the group's: group columnCount 5 and alignOffset 2
        // leave 3 columns right of the alignment, and a row with 3 and 1 leaves 2, so it starts at
        // group column 1 and its alignment column lands at 2.
        return (columnCount - alignOffset) - (row.getColumnCount() - row.getAlignOffset());
    }

    public void setChildren(List<LayoutElement2> children) {
        this.children = children;
    }

    public List<LayoutElement2> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return "MSGroup [children=" + children + "]";
    }

}
