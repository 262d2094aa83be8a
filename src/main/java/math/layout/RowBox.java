/*
 * Lays out one stack row as a horizontal run of column elements, each covering one or more cells.
 * setColumns must run first, since it fixes cellCount and decimalIndex; setBaseOffset then sets
 * baseIndex, and setAlignment combines all three into alignOffset. alignWith uses alignOffset to
 * pair this row's cells with a carries row. layout measures columns end to end and gathers their
 * default widths; layoutWidths later repositions them from shared widths.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Row of a stack, laying out its columns side by side.
 */
public class RowBox extends LayoutElement2 {
	/**
	 * Decimal separator for numbers
	 */
	protected static final char decimalSeparator = new DecimalFormatSymbols()
			.getDecimalSeparator();

	protected List<StrikeElement> columns;
	protected float spacing;
	protected TextStyle.HorizontalAlign alignment;
	protected List<Float> widths;
	protected GapBox context;

	protected int alignOffset;

	/**
	 * Number of cells in this row
	 */
	protected int cellCount = 0;
	protected int baseIndex;

	/**
	 * Cell index of the first decimal point, or the end of the first number
	 * without one, or the cell count if there is no number.
	 */
	protected int decimalIndex = -1;

	protected static boolean debugEnabled = false;
	protected static Paint debugPaint;

	public RowBox(GapBox style) {
		super(style);
		this.context = style;
	}

	/**
	 * Hands each cell the carry of the given row at the same aligned position.
	 */
	@Override
	public void alignWith(CarriesLayout row) {
		if (row == null)
			return;

		final List<CarryCell> carries = row.getCarries();
		// Index of the carry for this row's first cell, from the gap between both rows' cells
		// right of their alignment points; e.g. 5 cells offset 1 against 6 cells offset 0 gives 2.
		int sdx = -(cellCount - alignOffset
				- (row.getColumnCount() - row.getAlignOffset()));
		for (int c = 0; c < columns.size(); ++c) {
			final StrikeElement column = columns.get(c);
			final int span = column.getColumnSpan();
			for (int i = 0; i < span; i++, ++sdx) {
				// Out-of-range cells still get a null call, so each column receives exactly one
				// applyAttributes per cell.
				CarryCell cell = sdx >= 0 && sdx < carries.size() ? carries
						.get(sdx) : null;
				column.applyAttributes(cell, i);
			}
		}
	}

	@Override
	public void layoutWidths(List<Float> widthList, float spacing,
			TextStyle.HorizontalAlign align) {
		this.spacing = spacing; // Spacing between values
		alignment = align;
		bounds = new RectF();

		int i = 0;
		float pos = 0;

		// Now set up a new layout for each element
		for (int c = 0; c < columns.size(); ++c) {
			final StrikeElement column = columns.get(c);
			int j = i + column.getColumnSpan();
			// Each column takes the next getColumnSpan() widths, so widthList needs at least cellCount
			// entries.
			final List<Float> widths = widthList.subList(i, j);
			column.alignWidths(widths, spacing, align);
			RectF extent = column.getBounds();
			column.setOffsetX(pos);
			column.setOffsetY(0f);
			// Spacing is added once per cell, so for span 2, widths 10 and 12 and spacing 3, pos
			// moves 28 while the column is 25 wide, leaving one spacing between columns.
			pos += column.getColumnSpan() * spacing;
			for (int k = i; k < j; k++)
				pos += widthList.get(k);
			// Copied because getBounds returns the column's own rectangle, which must stay
			// unshifted.
			extent = new RectF(extent);
			extent.offset(column.getOffsetX(), 0);
			bounds.union(extent);
			i = j;
		}
	}

	@Override
	public boolean isBlank() {
		// An empty column list counts as blank.
		for (StrikeElement e : columns)
			if (!e.isBlank())
				return false;
		return true;
	}

	@Override
	public void setAlignment(TextStyle.StackAlign align) {
		switch (align) {
		case center:
			// Rounds up, so 5 cells give 3.
			alignOffset = -baseIndex + (cellCount + 1) / 2;
			break;

		case left:
			alignOffset = -baseIndex + cellCount;
			break;

		case right:
			alignOffset = -baseIndex;
			break;

		case decimalpoint:
			// Aligns on the cells after the decimal point; 6 cells with decimalIndex 2 leave 4.
			alignOffset = -baseIndex + cellCount - decimalIndex;
			break;
		}
	}

	/**
	 * Sets the columns and counts cells and the decimal point position
	 */
	public void setColumns(List<StrikeElement> items) {
		this.columns = items;
		for (StrikeElement e : columns) {
			if (e instanceof NumberBox) {
				String s = ((NumberBox) e).text.getText();
				int n = s.length();
				for (int i = 0; i < n; i++) {
					char c = s.charAt(i);
					// Only the first separator counts, matching the locale's separator or '.'.
					if (decimalIndex == -1)
						if (RowBox.decimalSeparator == c || '.' == c)
							decimalIndex = cellCount + i;
				}
				// A number without a separator still fixes the index at its end.
				if (decimalIndex == -1)
					decimalIndex = cellCount + n;
			}
			cellCount += e.getColumnSpan();
		}
		if (decimalIndex == -1)
			decimalIndex = cellCount;
	}

	@Override
	public void setBaseOffset(int newBaseIndex) {
		this.baseIndex = context.gap + newBaseIndex;
	}

	@Override
	public void adjustDecimal(TextStyle.StackAlign align, int min,
			int max) {
	}

	@Override
	public void layout(PaintMetrics pm, MathBox parent) {
		super.layout(pm, parent);
		paint = new Paint(pm.getPaint());
		for (StrikeElement e : columns)
			e.layout(pm, this);

		// Columns are joined without spacing here; layoutWidths later applies spacing.
		bounds = new RectF();
		widths = new ArrayList<Float>();
		for (StrikeElement e : columns) {
			RectF next = new RectF(e.getBounds());
			next.offset(bounds.right, 0);
			bounds.union(next);
			widths.addAll(e.getWidths());
		}

		// state comes from prepareRender, which must run before layout.
		expandBounds(pm, bounds, state.compact);
	}

	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);
		for (LayoutElement e : columns)
			e.prepareRender(state);
	}

	@Override
	public void collectBoxes(List<MathBox> boxes) {
		for (StrikeElement e : columns)
			e.collectBoxes(boxes);
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);

		if (debugEnabled)
			if (debugPaint == null) {
				debugPaint = new Paint();
				debugPaint.setStyle(Paint.Style.STROKE);
				debugPaint.setStrokeWidth(1);
				debugPaint.setColor(0xFF80FF80);
			}

		// Each translation is undone so the next column starts from the row origin.
		for (int i = 0; i < columns.size(); ++i) {
			final StrikeElement e = columns.get(i);
			canvas.translate(e.getOffsetX(), e.getOffsetY());
			e.drawBackground(canvas);
			canvas.translate(-e.getOffsetX(), -e.getOffsetY());
		}
	}

	public List<StrikeElement> getColumns() {
		return columns;
	}

	@Override
	public int getColumnCount() {
		return cellCount;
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
	public GapBox getStyle() {
		return context;
	}

	@Override
	public String toString() {
		return "MSRow [columns=" + columns + "]";
	}

}
