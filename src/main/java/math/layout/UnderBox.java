/*
 * Lays out a base with an underscript directly beneath it. layout lays out both children, moves
 * the underscript down so its top meets the base's bottom, aligns it and uses the union of both as
 * the bounds. prepareRender gives the base the same state and the underscript a derived compact
 * state; drawBackground then draws each child at its offsets.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class UnderBox extends MathBox {

	private MathBox base;
	private MathBox underscript;
	private AlignedStyle options;

	public UnderBox(AlignedStyle options) {
		super(options);
		this.options = options;
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);

		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.fontSize);
		lineHeight = metrics.getMinusCenterOffset(paint);

		base.layout(metrics, this);
		RectF baseBounds = base.getBounds();
		underscript.layout(metrics, this);
		// This is a copy, so offsetting it later leaves the underscript's own bounds as they are.
		RectF under = new RectF(underscript.getBounds());

		// A base bottom of 8 and an underscript top of -12 give dy = 20.
		float dy = baseBounds.bottom - under.top;

		float dx = 0f;
		switch (options.alignment) {
			case Center:
				dx = baseBounds.centerX() - under.centerX();
				break;
			case Left:
				dx = baseBounds.left - under.left;
				break;
			case Right:
				dx = baseBounds.right - under.right;
				break;
		}

		underscript.offsetX = dx;
		underscript.offsetY = dy;

		under.offset(dx, dy);
		bounds = new RectF(baseBounds);
		bounds.union(under);

		expandBounds(metrics, bounds, state.compact);
	}

	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);

		base.prepareRender(state);
		// A stretchy underscript derives with 0 and any other with 1, and both are compact.
		MathStyleState other = state.derive(false, options.stretchy ? 0 : 1);
		other.compact = true;
		underscript.prepareRender(other);
	}

	@Override
	public void collectBoxes(List<MathBox> ruler) {
		// Boxes are collected only inside a span, with a null after each child's entries.
		if (span != null) {
			base.collectBoxes(ruler);
			ruler.add(null);
			underscript.collectBoxes(ruler);
			ruler.add(null);
		}
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);

		// Each translation is undone so both children are drawn relative to this box's origin.
		canvas.translate(base.offsetX, base.offsetY);
		base.drawBackground(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);

		canvas.translate(underscript.offsetX, underscript.offsetY);
		underscript.drawBackground(canvas);
		canvas.translate(-underscript.offsetX, -underscript.offsetY);
	}

	@Override
	public AlignedStyle getStyle() {
		return options;
	}



	public MathBox getBase() {
		return base;
	}

	public MathBox getUnderscript() {
		return underscript;
	}

	public void setBase(MathBox base) {
		this.base = base;
	}

	public void setUnderscript(MathBox underscript) {
		this.underscript = underscript;
	}

	@Override
	public String toString() {
		return "MUnder [base=" + base + ", underscript=" + underscript + "]";
	}
}
