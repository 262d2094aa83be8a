package math.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

/**
 * A radical with an index (mroot): the base is the radicand, the subscript the index, drawn one
 * script level smaller over the radical's hook. Both parts start new expressions.
 */
public class SubSupNode extends SqrtNode {
	protected MathBox subscript;
	/** Room made left of the radical for a wide index. */
	protected float lead;

	public SubSupNode(Attributes data) {
		super(data);
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);
		subscript.layout(metrics, this);
		RectF indexBounds = subscript.getBounds();
		RectF baseRect = base.getBounds();

		// The hook of the radical reaches from shift to shift + 0.46 * height; the index ends over
		// its middle, and the radical moves right when the index is wider than that.
		float hookMid = shift + 0.3f * height;
		lead = Math.max(0, indexBounds.width() - hookMid);
		base.offsetX += lead;
		radicalRect.offset(lead, 0);
		barRect.offset(lead, 0);
		bounds.offset(lead, 0);
		bounds.left = 0;

		subscript.offsetX = lead + hookMid - indexBounds.right;
		subscript.offsetY = baseRect.bottom - height * 0.56f - ruleThickness - indexBounds.bottom;
		RectF placed = new RectF(indexBounds);
		placed.offset(subscript.offsetX, subscript.offsetY);
		bounds.union(placed);
	}

	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);
		MathStyleState script = state.derive(false, 1);
		script.compact = true;
		subscript.prepareRender(script);
	}

	@Override
	public void collectBoxes(List<MathBox> boxes) {
		super.collectBoxes(boxes);
		if (span != null) {
			subscript.collectBoxes(boxes);
			boxes.add(null);
		}
	}

	@Override
	public void drawBackground(Canvas canvas) {
		// The radical and radicand are drawn shifted by lead; base.offsetX already holds lead.
		canvas.translate(lead, 0);
		base.offsetX -= lead;
		super.drawBackground(canvas);
		base.offsetX += lead;
		canvas.translate(-lead, 0);

		canvas.translate(subscript.offsetX, subscript.offsetY);
		subscript.drawBackground(canvas);
		canvas.translate(-subscript.offsetX, -subscript.offsetY);
	}

	public MathBox getSubscript() {
		return subscript;
	}

	public void setSubscript(MathBox subscript) {
		this.subscript = subscript;
	}

	@Override
	public String toString() {
		return "MRoot [base=" + base + ", index=" + subscript + "]";
	}
}
