/*
 * Measures and draws a run of text and maps between span indexes and x positions. layout caches
 * each character's width. getXForIndex sums those widths up to an index, and getIndexForX walks
 * them to the nearest boundary. So setText and layout must come before any lookup.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class TextBox extends MathBox {

	protected String text;

	protected float[] charWidths;
	protected TextOptions options;

	public TextBox(TextOptions options) {
		super(options);
		this.options = options;
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);

		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.fontSize);
		metrics.applyFont(options.variant, paint);

		int n = text.length();
		// Widths are measured on every layout and reused by later lookups.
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
			int n = text.length();
			// The index is clamped to the text length before the widths are summed.
			index = Math.min((index & 0xFFF) - span.start, n);

			float offset = 0f;
			for (int i = 0; i < index; i++)
				offset += charWidths[i];

			return offset;
		}

		// Float.MIN_VALUE means the box has no span.
		return Float.MIN_VALUE;
	}

	@Override
	public int getIndexForX(float x) {

		if (span != null) {

			int n = text.length();
			int index;
			// The walk stops in the first half of a character; for widths 10 and 10, x = 12
			// becomes 2 after one step, which is less than 5, so the index is 1.
			for (index = 0; index < n; index++) {
				float d = charWidths[index];
				if (x < d / 2)
					break;
				x -= d;
			}

			// flag whether the position lies before the first or after the last character
			if (index == 0)
				index |= 0x1000000;
			else if (index == n)
				index |= 0x2000000;

			// The flag bits sit above the character index, and adding span.start keeps them in
			// place.
			return (span.start + index);
		}

		return -1;
	}
	
	@Override
	public int getStartIndexAt(float x) {
		return getIndexForX(x);
	}
	
	@Override
	public int getEndIndexAt(float x) {
		return getIndexForX(x);
	}


	@Override
	public TextOptions getStyle() {
		return options;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "MText [text=" + text + "]";
	}
}
