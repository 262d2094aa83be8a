/*
 * Draws a horizontal rule inside a stacked column layout and reports its column count and
 * alignment offset. setAlignment and adjustDecimal derive count and alignOffset from the options,
 * the alignment and the startIndex set by setBaseOffset, so setBaseOffset should come first.
 * layout sets the thickness, the paint and initial bounds; layoutWidths only adds to the bounds
 * that layout creates.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

import app.mathml2.Length;
import app.mathml2.Thickness;

public class LineBox extends LayoutElement2 {

	protected int count;
	protected int alignOffset;
	protected int startIndex;
	protected float thickness;
	protected LineOptions options;

	/**
	 * Medium rule thickness; Thick and Thin scale it by 1.5 and percent lengths scale it by their
	 * percentage.
	 */
	public static final Length DEFAULT_THICKNESS = new Length(1.5f, Length.Unit.dp);


	public LineBox(LineOptions options) {
		super(options);
		this.options = options;
	}

	@Override
	public void setAlignment(TextStyle.StackAlign alignment) {
		count = options.count;
		
		// A count of 0 leaves the column count to adjustDecimal.
		if (count == 0) {
			alignOffset = 0;
			return;
		}

		// With startIndex 2 and count 5, left gives -2 + 5 = 3 and center gives -2 + 3 = 1.
		switch (alignment) {
			case decimalpoint:
				alignOffset = -startIndex;
				break;
			case left:
				alignOffset = -startIndex + count;
				break;
			case center:
				alignOffset = -startIndex + (count+1) / 2;
				break;
			case right:
				alignOffset = -startIndex;
				break;
		}
	}

	@Override
	public void layoutWidths(List<Float> widths, float repeat, TextStyle.HorizontalAlign align) {
		float sum = 0;
		for (Float w : widths) {
			sum += w;
		}
		// Column widths plus repeat spacing between adjacent columns; widths 10, 10, 10 with
		// repeat 2 give 34. The minus 1 offsets the 1 px that layout put into bounds.right.
		sum += repeat * (count - 1);

		bounds.right += sum - 1f;
	}

	@Override
	public void adjustDecimal(TextStyle.StackAlign alignment, int anchorIndex, int count) {
		// When the options give no count, the caller's count serves as both the column count and
		// the offset; otherwise only decimal-point alignment moves the offset.
		if (options.count == 0) {
			this.count = count;
			alignOffset = count;
		} else if (alignment == TextStyle.StackAlign.decimalpoint) {
			alignOffset = -startIndex + count;
		}
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);

		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.fontSize);
		lineHeight = metrics.getMinusCenterOffset(paint);

		Thickness.Preset preset = options.style.preset;
		
		if (preset != null) {
			thickness = metrics.toPixels(DEFAULT_THICKNESS, paint);
			switch (preset) {
				case Thick:
					thickness *= 1.5f;
					break;
				case Thin:
					thickness /= 1.5f;
					break;
			}
		} else {
			Length length = options.style.length;
			if (length.getUnit() == Length.Unit.percent) {
				thickness = metrics.toPixels(DEFAULT_THICKNESS, paint) * length.getValue()/100f;
			} else {
				thickness = metrics.toPixels(length, paint);
			}
		}

		paint.setStrokeWidth(thickness);
		paint.setStyle(Paint.Style.STROKE);

		// The bounds start as tall as the stroke, reaching left by the left padding and right by 1
		// px plus the right padding.
		bounds = new RectF();
		bounds.bottom += thickness;
		bounds.left = -metrics.toPixels(options.leftPadding, paint);
		bounds.right = 1f + metrics.toPixels(options.rightPadding, paint);

		expandBounds(metrics, bounds, state.compact);
	}

	@Override
	public void alignWith(CarriesLayout spacing) {
	}

	@Override
	public void collectBoxes(List<MathBox> ruler) {
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		if (thickness > 0) {
			// The stroke runs at the vertical centre of the bounds once expandBounds has run.
			float y = bounds.centerY();
			paint.setColor(options.textColor.getArgb());
			canvas.drawLine(bounds.left, y, bounds.right, y, paint);
		}
	}

	@Override
	public int getColumnCount() {
		return count;
	}

	@Override
	public int getAlignOffset() {
		return alignOffset;
	}
	
	@Override
	public List<Float> defaultWidths() {
		// One zero width for each column.
		return Collections.nCopies(count, 0f);
	}

	@Override
	public void setBaseOffset(int startIndex) {
		// Adds the options' own start index to the caller's base.
		this.startIndex = startIndex + options.startIndex;
	}

	@Override
	public LineOptions getStyle() {
		return options;
	}

	@Override
	public String toString() {
		return "MSLine []";
	}
}
