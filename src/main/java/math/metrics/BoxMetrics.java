package math.metrics;

/**
 * The string span a box stands for (start and end index in the row's text) and the flags that
 * steer caret placement, handles, highlighting and delimiter colouring. Boxes built from one style
 * share one instance.
 */
public class BoxMetrics {
	public int start, end;
	/** Index between the two parts of a two-part span (radical). */
	public int midIndex;
	/** End of the text the box stands for when it reaches past {@link #end}. */
	public int limit;

	public boolean spanStart, spanEnd, spanEnclosed;
	/** Flags ORed onto the index of an empty span: left half, right half. */
	public int leftAffinity, rightAffinity;
	public boolean preferLeft;

	public boolean fenced, hasFence;
	public boolean enabled, leftSide, rightSide, resetLeftColor, resetRightColor;
	public boolean leftSpacing, rightSpacing;
	public boolean hidden;
	public int styleFlags, classFlags;
	public boolean fixed, bypass, padded, italic, bold;
	public char ignoredChar;
	public boolean startInclusive, endInclusive;
	public boolean showStartHandle, showEndHandle;
	public boolean tint, noHoverTint;

	public BoxMetrics(int start, int end) {
		this.start = start;
		this.end = end;
		this.limit = end;
	}
}
