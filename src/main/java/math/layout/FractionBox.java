/*
 * Lays out and draws a fraction: a numerator stacked over a denominator, with a rule between them.
 * layout first works out the rule thickness in pixels, then lays out both children, builds bounds
 * around the rule height and stores each child's offsets for its alignment. drawBackground uses
 * those offsets and the paint that layout creates, so layout must run before drawing. Both child
 * setters must be called before layout or prepareRender, since both use the children without a
 * null check.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import app.mathml2.Length;
import app.mathml2.Thickness;

public class FractionBox extends MathBox {

	private FractionOptions options;

	private MathBox numerator;
	private MathBox denominator;
	/**
	 * Rule thickness in pixels; a value of zero or less makes drawBackground skip the rule.
	 */
	private float lineWidth;
	/**
	 * Set only when the span is padded; it shifts both children right and trims the drawn rule at
	 * each end.
	 */
	private float padding;


	public FractionBox(FractionOptions options) {
		super(options);
		this.options = options;
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.fontSize);

		Thickness.Preset preset;
		if ((preset = options.style.preset) != null) {
			switch (preset) {
				case Thick:
					// Thick is 1.5 times the medium 1.75 dp and Thin is 1.75 / 1.5, about 1.17 dp;
					// all presets become pixels only after the switch.
					lineWidth = 1.75f * 1.5f;
					break;
				case Medium:
					lineWidth = 1.75f;
					break;
				case Thin:
					lineWidth = 1.75f / 1.5f;
					break;
				default:
					lineWidth = 1.75f;
					break;
			}
			lineWidth = metrics.dpToPx(lineWidth);
		} else {
			Length length = options.style.length;
			// A percent scales the medium 1.75 dp, so 200% gives 3.5 dp.
			if (length.getUnit() == Length.Unit.percent) {
				lineWidth = metrics.dpToPx(1.75f * length.getValue() / 100f);
			} else {
				lineWidth = metrics.toPixels(length, paint);
			}
		}

		paint.setStrokeWidth(lineWidth);
		// The y position of the rule relative to the baseline; bounds, both child offsets and the
		// drawn line all use it.
		lineHeight = metrics.getMinusCenterOffset(paint) - 0.75f;

		numerator.layout(metrics, this);
		RectF numBounds = numerator.getBounds();
		denominator.layout(metrics, this);
		RectF denBounds = denominator.getBounds();

		// The box spans the numerator's height above and the denominator's height below, is
		// shifted to the rule and then grows by half the rule on each side; for heights 20 and 16,
		// lineHeight -5 and lineWidth 2, top goes -20 to -25 to -26 and bottom goes 16 to 11 to
		// 12.
		bounds = new RectF();
		bounds.top = -numBounds.height();
		bounds.bottom = denBounds.height();
		bounds.right = Math.max(numBounds.width(), denBounds.width());
		bounds.offset(0, lineHeight);
		bounds.inset(0, -lineWidth / 2);

		float dx0 = 0f;
		// Aligns the numerator within the full width; with Center, a bounds width of 40 and a
		// numerator width of 30 at left 0 give dx0 = 20 - 15 = 5.
		switch (options.numeratorAlign) {
			case Center:
				dx0 = bounds.centerX() - numBounds.centerX();
				break;
			case Left:
				dx0 = bounds.left - numBounds.left;
				break;
			case Right:
				dx0 = bounds.right - numBounds.right;
				break;
		}
		numerator.offsetX = dx0;
		// Puts the numerator's bottom edge on the top edge of the rule.
		numerator.offsetY = -numBounds.bottom + lineHeight - lineWidth / 2;

		float dx1 = 0f;
		switch (options.denominatorAlign) {
			case Center:
				dx1 = bounds.centerX() - denBounds.centerX();
				break;
			case Left:
				dx1 = bounds.left - denBounds.left;
				break;
			case Right:
				dx1 = bounds.right - denBounds.right;
				break;
		}

		denominator.offsetX = dx1;
		// Puts the denominator's top edge on the bottom edge of the rule.
		denominator.offsetY = -denBounds.top + lineHeight + lineWidth / 2;

		// Padding adds 3 dp on each side, so the right edge grows by twice that.
		if (span != null && span.padded) {
			padding = metrics.dpToPx(3);
			numerator.offsetX += padding;
			denominator.offsetX += padding;
			bounds.right += 2 * padding;
		}
	}

	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);

		// In display mode the children keep the fraction's script level; otherwise they get that
		// level plus one.
		MathStyleState build;
		if (state.displayMode)
			build = state.derive(false, options.scriptLevel);
		else
			build = state.derive(false, options.scriptLevel + 1);

		numerator.prepareRender(build);
		denominator.prepareRender(build);
	}

	@Override
	public void collectBoxes(List<MathBox> ruler) {
		// The fraction brackets its children at both ends, with a null between the numerator's
		// entries and the denominator's entries.
		ruler.add(this);

		numerator.collectBoxes(ruler);
		ruler.add(null);
		denominator.collectBoxes(ruler);
		ruler.add(this);
	}

	protected static boolean debugDraw = false;
	protected static Paint debugPaint;

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);

		if (debugDraw) {
			if (debugPaint == null) {
				debugPaint = new Paint();
				debugPaint.setStyle(Paint.Style.STROKE);
				debugPaint.setStrokeWidth(0f);
				debugPaint.setColor(0xFF808000);
			}
			canvas.drawRect(bounds, debugPaint);
		}

		if (lineWidth > 0) {
			paint.setColor(options.textColor.getArgb());
			// The rule sits at lineHeight and spans the bounds minus the padding on each side.
			canvas.drawLine(bounds.left + padding, lineHeight, bounds.right - padding, lineHeight, paint);
		}

		// Each translation is undone at once, so that each child is drawn relative to this box's
		// origin.
		canvas.translate(numerator.offsetX, numerator.offsetY);
		numerator.drawBackground(canvas);
		canvas.translate(-numerator.offsetX, -numerator.offsetY);

		canvas.translate(denominator.offsetX, denominator.offsetY);
		denominator.drawBackground(canvas);
		canvas.translate(-denominator.offsetX, -denominator.offsetY);
	}

	@Override
	public float getXForIndex(int index) {
		if (span != null) {
			// Only the low 12 bits are compared; any index inside the span yields Float.MIN_VALUE,
			// which means no position.
			index &= 0xFFF;
			if (index <= span.start)
				return bounds.left;
			if (index >= span.end)
				return bounds.right;
		}
		return Float.MIN_VALUE;
	}

	@Override
	public int getIndexForX(float x) {

		if (span != null) {
			// one span bound in the low 12 bits, the other shifted above it, plus side flags
			if (x < padding)
				return span.start | 0x1000000 | 0x4000000 | (span.end << 12);
			// The right padding zone mirrors the left case, with the end and start fields swapped
			// and the other pair of flags.
			if (x > bounds.right - padding)
				return span.end | 0x2000000 | 0x8000000 | (span.start << 12);
		}

		// A position between the padded edges, or a box with no span, gives -1.
		return -1;
	}

	@Override
	public int getStartIndexAt(float x) {
		// The start and end lookups give the same encoded value as getIndexForX.
		return getIndexForX(x);
	}

	@Override
	public int getEndIndexAt(float x) {
		return getIndexForX(x);
	}


	@Override
	public FractionOptions getStyle() {
		return options;
	}


	public MathBox getDenominator() {
		return denominator;
	}

	public MathBox getNumerator() {
		return numerator;
	}

	public void setDenominator(MathBox denominator) {
		this.denominator = denominator;
	}

	public void setNumerator(MathBox numerator) {
		this.numerator = numerator;
	}

	@Override
	public String toString() {
		return "MFrac [numerator=" + numerator + ", denominator=" + denominator + "]";
	}
}
