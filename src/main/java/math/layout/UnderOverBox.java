package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Box with a base and scripts placed under and over it
 */
public class UnderOverBox extends MathBox {
	/**
	 * Base, underscript and overscript
	 */
	private MathBox base, under, over;

	private AlignedBox style;

	public UnderOverBox(AlignedBox s) {
		super(s);
		style = s;
	}

	/**
	 * Places the underscript below and the overscript above the base, aligned
	 * horizontally by the style's alignment.
	 */
	@Override
	public void layout(PaintMetrics pm, MathBox parent) {
		super.layout(pm, parent);
		paint = new Paint(pm.getPaint());
		// state comes from prepareRender, which must run before layout.
		paint.setTextSize(state.fontSize);
		lineHeight = pm.getMinusCenterOffset(paint);
		base.layout(pm, this);

		RectF baseBox = base.getBounds();
		under.layout(pm, this);
		over.layout(pm, this);

		RectF under_box = new RectF(under.getBounds());
		// Moves the underscript's top onto the base's bottom: base bottom 10 and under top -8 give
		// an offset of 18.
		float offsetY = baseBox.bottom - under_box.top;
		float offsetX = 0;

		switch (style.alignment) {
		case Center:
			offsetX = baseBox.centerX() - under_box.centerX();
			break;

		case Left:
			offsetX = baseBox.left - under_box.left;
			break;

		case Right:
			offsetX = baseBox.right - under_box.right;
			break;
		}

		under.setOffsetX(offsetX);
		under.setOffsetY(offsetY);
		under_box.offset(offsetX, offsetY);

		RectF over_box = new RectF(over.getBounds());

		// Place the overscript's bottom on the base's top
		offsetY = baseBox.top - over_box.bottom;

		switch (style.alignment) {
		case Center:
			offsetX = baseBox.centerX() - over_box.centerX();
			break;

		case Left:
			offsetX = baseBox.left - over_box.left;
			break;

		case Right:
			offsetX = baseBox.right - over_box.right;
			break;
		}

		// Adjust script by alignment offset at its baseline
		over.setOffsetX(offsetX);
		over.setOffsetY(offsetY);
		over_box.offset(offsetX, offsetY);

		// Account for both vertical offsets in final resulting box
		bounds = new RectF(baseBox);
		bounds.union(under_box);
		bounds.union(over_box);
		expandBounds(pm, bounds, state.compact);
	}

	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);
		base.prepareRender(state);
		MathStyleState m0 = state.derive(false, !style.stretchHeight ? 1 : 0);
		// Scripts are compact, so expandBounds adds only half the vertical padding around them.
		m0.compact = true;
		under.prepareRender(m0);

		MathStyleState m1 = state.derive(false, !style.stretchWidth ? 1 : 0);
		m1.compact = true;
		over.prepareRender(m1);
	}

	/**
	 * Collects the boxes of base, underscript and overscript, each followed
	 * by a null marker.
	 */
	@Override
	public void collectBoxes(List<MathBox> boxes) {
		// Without a span nothing is collected, not even the children.
		if (span == null)
			return;
		base.collectBoxes(boxes);
		// A null marks the end of each part's boxes: base, then under, then over.
		boxes.add(null);
		under.collectBoxes(boxes);
		boxes.add(null);
		over.collectBoxes(boxes);
		boxes.add(null);
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);

		canvas.translate(base.getOffsetX(), base.getOffsetY());
		base.drawBackground(canvas);
		canvas.translate(-base.getOffsetX(), -base.getOffsetY());

		canvas.translate(under.getOffsetX(), under.getOffsetY());
		under.drawBackground(canvas);
		canvas.translate(-under.getOffsetX(), -under.getOffsetY());

		canvas.translate(over.getOffsetX(), over.getOffsetY());
		over.drawBackground(canvas);
		canvas.translate(-over.getOffsetX(), -over.getOffsetY());
	}

	public MathBox getBase() {
		return base;
	}

	public MathBox getOver() {
		return over;
	}

	public MathBox getUnder() {
		return under;
	}

	@Override
	public AlignedBox getStyle() {
		return style;
	}

	public void setBase(MathBox base) {
		this.base = base;
	}

	public void setOver(MathBox over) {
		this.over = over;
	}

	public void setUnder(MathBox under) {
		this.under = under;
	}

	@Override
	public String toString() {
		return "MUnderOver [base=" + base + ", underscript=" + under
				+ ", overscript=" + over + "]";
	}

}
