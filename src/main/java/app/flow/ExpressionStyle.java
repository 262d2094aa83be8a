package app.flow;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Look of the rows, read from the theme's mathStyle by app.license.StyleReader: ink, highlight
 * and caret colours, font size, the room around span starts (bounds) and annotated boxes
 * (padding), and the drawables of the row view.
 */
public class ExpressionStyle {
	/** Ink of the math. */
	public int textColor;
	/** Tint of active and hovered boxes. */
	public int highlightColor;
	public int startHandleColor;
	public int endHandleColor;
	/** Caret and caret handle. */
	public int cursorColor;
	public float strokeWidth;
	public int handleSize;
	/** Drawn behind annotated boxes. */
	public Drawable startHandle;
	/** Drawn behind an enclosed span holding a selection range. */
	public Drawable endHandle;
	/** Drawn behind span starts (the focus highlight). */
	public Drawable middleHandle;
	/** Background of the row view. */
	public Drawable body;
	public Rect endHandlePadding;
	public Rect middleHandlePadding;
	/** Font size of the math in pixels. */
	public float fontSize;
	/** Room around the box of a span start. */
	public Rect bounds;
	/** Room around an annotated box. */
	public Rect padding;
}
