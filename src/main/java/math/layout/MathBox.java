package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import app.mathml2.MathColor;
import math.metrics.AnnotationMetrics;
import math.metrics.BoxMetrics;

/**
 * Base class managing the layout data of a box: bounds, offset relative to
 * its parent, paint, style state and the string span it stands for.
 */
public abstract class MathBox implements LayoutElement {
	/**
	 * Supports selection rendering
	 */
	public enum SelectionState {
		Normal, Active, Inactive, Invisible
	}

	protected MathBox parent;
	protected RectF bounds;
	protected Paint paint;
	protected float lineHeight;
	protected MathStyleState state;

	/**
	 * Position relative to parent box
	 */
	protected float offsetX, offsetY;

	protected SelectionState selection = SelectionState.Normal;

	protected String label;

	/**
	 * Start and end index of corresponding string representation (if any)
	 */
	protected BoxMetrics span;

	protected AnnotationMetrics annotation;

	/**
	 * The fields are references, so boxes built from the same style share one span and one
	 * annotation object.
	 */
	public MathBox(Attributes s) {
		// Relay some attributes to the box
		label = s.fontFamily;
		span = s.border;
		annotation = s.borderStyle;
	}

	public RectF getBoundingBox() {
		return bounds;
	}

	public String getLabel() {
		return label;
	}

	public MathBox getParent() {
		return parent;
	}

	public AnnotationMetrics getAnnotation() {
		return annotation;
	}

	public BoxMetrics getSpan() {
		return span;
	}

	public SelectionState getSelection() {
		return selection;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public MathStyleState getState() {
		return state;
	}

	/**
	 * Horizontal offset summed over this box and all its parents
	 */
	public float getAbsoluteOffsetX() {
		float x = offsetX;
		// parent is set in layout; before that, only the box's own offset is returned.
		for (MathBox p = parent; p != null; p = p.parent)
			x += p.offsetX;
		return x;
	}

	/**
	 * Vertical offset summed over this box and all its parents
	 */
	public float getAbsoluteOffsetY() {
		float y = offsetY;
		for (MathBox p = parent; p != null; p = p.parent)
			y += p.offsetY;
		return y;
	}

	public String getNotation() {
		if (annotation != null)
			return annotation.notation;
		return null;
	}

	public boolean isAnnotated() {
		if (annotation != null)
			return annotation.enabled;
		return false;
	}

	public boolean isSpanStart() {
		if (span != null)
			return span.spanStart;
		return false;
	}

	public boolean isSpanEnd() {
		if (span != null)
			return span.spanEnd;
		return false;
	}

	public boolean isSpanEnclosed() {
		if (span != null)
			return span.spanEnclosed;
		return false;
	}

	public RectF getExtent() {
		return bounds;
	}

	public abstract Attributes getStyle();

	/**
	 * Return the stored bounding box extent. Note that it is not affected by
	 * offset transformations applied.
	 * 
	 * @return
	 */
	public RectF getBounds() {
		return bounds;
	}

	@Override
	public void layout(PaintMetrics pm, MathBox parent) {
		this.parent = parent;
	}

	/**
	 * Stores the state and fills in the style colors that are not set from
	 * the state.
	 */
	@Override
	public void prepareRender(MathStyleState state) {
		// Only null colors are filled, and they are written into the style, so later states never
		// replace a color once it is set.
		this.state = state;
		Attributes style = getStyle();
		if (style != null) {
			if (style.textColor == null)
				style.textColor = state.textColor;
		}
	}

	/**
	 * {@link RowBox} elements are transparent to box placement and are
	 * traversed recursively.
	 * 
	 * @param boxes
	 */
	public abstract void collectBoxes(List<MathBox> boxes);

	/**
	 * Sets the color that {@link #drawBackground(Canvas)} fills the bounds
	 * with.
	 * 
	 * @param color
	 */
	public void setColor(MathColor color) {
		// getStyle must not return null here.
		getStyle().backgroundColor = color;
	}

	public void setParent(MathBox parent) {
		this.parent = parent;
	}

	/**
	 * @param isActive
	 */
	public void setSelection(SelectionState isActive) {
		this.selection = isActive;
	}

	/**
	 * Grows the bounds by the padding for a span start or an annotation; the
	 * vertical padding is halved when fixedFraction is set.
	 * 
	 * XXX: May need to use constants for padding
	 * 
	 * @param pm
	 */
	protected void expandBounds(PaintMetrics pm, RectF bounds,
			boolean fixedFraction) {
		// A span start takes precedence: its padding comes from pm.getBounds, and the annotation
		// padding is then not applied.
		if (span != null && span.spanStart) {
			Rect padding = pm.getBounds();

			if (padding != null) {
				bounds.left -= padding.left;
				bounds.right += padding.right;

				if (fixedFraction) {
					// Rect fields are ints, so halving truncates: a padding of 5 gives 2.
					bounds.top -= padding.top / 2;
					bounds.bottom += padding.bottom / 2;
				} else {
					bounds.top -= padding.top;
					bounds.bottom += padding.bottom;
				}
			}
		} else if (annotation != null && annotation.enabled) {
			Rect padding = pm.getPadding();

			if (padding != null) {
				bounds.left -= padding.left;
				bounds.right += padding.right;
				if (fixedFraction) {
					bounds.top -= padding.top / 2;
					bounds.bottom += padding.bottom / 2;
				} else {
					bounds.top -= padding.top;
					bounds.bottom += padding.bottom;
				}
			}
		}
	}

	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * Fills the bounds with the style's background color unless it is null or 0.
	 * 
	 * @param canvas
	 */
	public void drawBackground(Canvas canvas) {
		MathColor color = getStyle().backgroundColor;

		// No fill colour, or an ARGB of 0 (fully transparent): nothing is drawn.
		if (color != null && color.getArgb() != 0) {
			paint.setColor(color.getArgb());
			canvas.drawRect(bounds, paint);
		}
	}

	public boolean isBlank() {
		return false;
	}

	/**
	 * Return the matching string index when clicking on the box at position
	 * 'x'. The left half is flagged with 0x1000000, the right half with
	 * 0x2000000; an empty span uses its own flags if set.
	 * 
	 * @param x
	 *            real horizontal offset
	 * @return string index with affinity bits
	 */
	public int getIndexForX(float x) {
		if (span != null) {
			// An empty span returns its end index. The left affinity applies only in the left
			// half, the right affinity otherwise, and both flags together when neither is set.
			if (span.start == span.end) {
				if (span.leftAffinity != 0 && x < bounds.centerX())
					return span.end | span.leftAffinity;
				if (span.rightAffinity != 0)
					return span.end | span.rightAffinity;
				return span.end | 0x1000000 | 0x2000000;
			}

			// Return closest box horizontally, left for leftmost half etc.
			if (x < bounds.centerX())
				return span.start | 0x1000000;
			else
				return span.end | 0x2000000;
		}
		return -1;
	}

	/**
	 * Return the end index of the span, whatever the position.
	 * 
	 * @param x
	 *            real horizontal offset
	 * @return end index or -1
	 */
	public int getEndIndexAt(float x) {
		if (span != null)
			return span.end;
		return -1;
	}

	/**
	 * Return the start index of the span, whatever the position.
	 * 
	 * @param x
	 *            real horizontal offset
	 * @return start index or -1
	 */
	public int getStartIndexAt(float x) {
		if (span != null)
			return span.start;
		return -1;
	}

	/**
	 * Return start index of associated MathML string (or -1 if not defined).
	 */
	public int getStartIndex() {
		if (span != null)
			return span.start;
		return -1;
	}

	/**
	 * Return end index of associated MathML string (or -1 if not defined).
	 */
	public int getEndIndex() {
		if (span != null)
			return span.end;
		return -1;
	}

	/**
	 * Compute the horizontal position of a string index relative to the start
	 * of this element: the left edge up to the start index, else the right
	 * edge.
	 * 
	 * @param args
	 *            index to find location for
	 * @return horizontal position, or Float.MIN_VALUE without a span
	 */
	public float getXForIndex(int args) {
		if (span != null) {
			float x;

			// Empty span, return left or right edge
			if (span.start == span.end) {
				if (span.preferLeft)
					x = bounds.left;
				else
					x = bounds.right;
				return x;
			}

			// The mask removes the affinity flags; an index at or before the start maps to the
			// left edge.
			if ((args & 0xfff) <= span.start)
				x = bounds.left;
			else
				x = bounds.right;
			return x;
		}

		// The smallest positive float, compared by equality to mean "no span".
		return Float.MIN_VALUE;
	}

	public boolean hasSpan() {
		return span != null;
	}

}
