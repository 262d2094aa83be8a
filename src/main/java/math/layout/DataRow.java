package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of boxes (mrow) placed left to right on a common baseline. Stretchy operators in the row
 * are grown to the height of the other children. The root row of an expression also holds the map
 * of labelled boxes used for hit testing.
 */
public class DataRow extends MathBox {
	protected Layouter style;
	protected List<MathBox> children = new ArrayList<MathBox>();
	/** Label to box, for the root row only (null otherwise). */
	Map<String, MathBox> nodes;

	public DataRow(Layouter layouter) {
		super(layouter);
		style = layouter;
	}

	/**
	 * The live list: the layout builder replaces cells in place.
	 */
	public List<MathBox> getCells() {
		return children;
	}

	public List<MathBox> getChildren() {
		return children;
	}

	public void setChildren(List<MathBox> children) {
		this.children = children;
	}

	/**
	 * Makes the box the only child of this row.
	 */
	public void setChild(MathBox child) {
		children = new ArrayList<MathBox>();
		children.add(child);
	}

	/**
	 * Called once all children are added: links them to this row, so their absolute offsets can
	 * be read before the first layout.
	 */
	public void finishLayout() {
		for (MathBox child : children)
			child.setParent(this);
	}

	/**
	 * Labelled boxes of the expression by label; null for rows other than the root.
	 */
	public Map<String, MathBox> getNodes() {
		return nodes;
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);
		paint = new Paint(metrics.getPaint());

		float top = 0, bottom = 0;
		boolean stretchy = false;
		for (MathBox child : children) {
			child.layout(metrics, this);
			if (child instanceof OperatorBox && ((OperatorBox) child).isStretchy()) {
				stretchy = true;
			} else {
				top = Math.min(top, child.getBounds().top);
				bottom = Math.max(bottom, child.getBounds().bottom);
			}
		}
		if (stretchy) {
			for (MathBox child : children)
				if (child instanceof OperatorBox)
					((OperatorBox) child).fitToHeight(top, bottom, 0);
		}

		bounds = new RectF();
		float x = 0;
		for (MathBox child : children) {
			RectF b = child.getBounds();
			child.offsetX = x - b.left;
			child.offsetY = 0;
			x += b.width();
			RectF placed = new RectF(b);
			placed.offset(child.offsetX, 0);
			bounds.union(placed);
		}
		expandBounds(metrics, bounds, state.compact);
	}

	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);
		for (MathBox child : children)
			child.prepareRender(state);
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		for (MathBox child : children) {
			canvas.translate(child.offsetX, child.offsetY);
			child.drawBackground(canvas);
			canvas.translate(-child.offsetX, -child.offsetY);
		}
	}

	@Override
	public void collectBoxes(List<MathBox> boxes) {
		for (MathBox child : children)
			child.collectBoxes(boxes);
	}

	@Override
	public boolean isBlank() {
		for (MathBox child : children)
			if (!child.isBlank())
				return false;
		return true;
	}

	@Override
	public Attributes getStyle() {
		return style;
	}

	@Override
	public String toString() {
		return "MRow [children=" + children + "]";
	}
}
