/*
 * Measures and draws one run of identifier text. layout caches each character's width for the font
 * variant, sums them for the width and takes ascent and descent for the height. The index and x
 * lookups reuse those widths, so setText and layout must come before any lookup or drawing.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class IdentifierBox extends MathBox {

	private TextOptions options;
	private String text;
	private float[] charWidths;


	public IdentifierBox(TextOptions options) {
		super(options);
		this.options = options;

		// A bold or italic span with no colour gets the default colour in the shared options
		// object, because drawBackground reads textColor.
		if (span != null && (span.italic || span.bold) && options.textColor == null)
			options.textColor = MathStyleState.defaultColor;
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);

		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.fontSize);
		metrics.applyFont(options.variant, paint);

		int n = text.length();
		
		charWidths = new float[n];
		paint.getTextWidths(text, charWidths);
		
		float width = 0f;
		for (int i = 0; i < n; i++)
			width += charWidths[i];

		bounds = new RectF();
		bounds.top = paint.ascent();
		bounds.bottom = paint.descent();
		bounds.right = width;

		expandBounds(metrics, bounds, state.compact);
	}

	@Override
	public void collectBoxes(List<MathBox> ruler) {
		if (span != null)
			ruler.add(this);
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);

		paint.setColor(options.textColor.getArgb());
		canvas.drawText(text, 0, 0, paint);
	}

	@Override
	public float getXForIndex(int index) {
		if (span != null) {
			// An empty span maps every index to the right edge.
			if (span.start == span.end)
				return bounds.right;

			int n = text.length();
			// The position is clamped to the text length; with span.start 4, index 6 and the text
			// "abc", the widths of two characters are summed.
			index = Math.min((index & 0xFFF) - span.start, n);

			float offset = 0f;
			for (int i = 0; i < index; i++)
				offset += charWidths[i];

			return offset;
		}

		return Float.MIN_VALUE;
	}

	@Override
	public int getIndexForX(float x) {
		// span end in the low 12 bits, the extra length up to the limit shifted above it, plus flags
		if (span.limit > span.end)
			return 0x10000000 | span.end | ((span.limit - span.end) << 12) | 0x1000000 | 0x2000000;
		// With no extra length past the span end, the base MathBox lookup is used.
		return super.getIndexForX(x);
	}

	@Override
	public TextOptions getStyle() {
		return options;
	}

	@Override
	public boolean isSpanEnclosed() {
		// A one-character identifier never counts as enclosed in a span.
		return super.isSpanEnclosed() && text.length() > 1;
	}

	@Override
	public int getStartIndexAt(float x) {
		// For longer text the first half of the first character picks the span start; anything to
		// its right picks the span end.
		if (text.length() > 1) {
			if (x < charWidths[0]/2f)
				return span.start;
			return span.end;
		} else {
			return getIndexForX(x);
		}
	}

	@Override
	public int getEndIndexAt(float x) {
		if (text.length() > 1) {
			int n = text.length();
			// Mirrors the start lookup: only the right half of the last character picks the span
			// end.
			float d = charWidths[n-1];
			if (x > bounds.right - d/2)
				return span.end;
			return span.start;
		} else {
			return getIndexForX(x);
		}
	}


	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "MIdentifier [text=" + text + "]";
	}
}
