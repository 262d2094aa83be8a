/*
 * Lays out a DataRow's children as a vertical stack of CachedRow lines no wider than maxWidth,
 * then draws those lines with backgrounds, span highlights, selection handles and a caret.
 * layoutLines fills lines and the label-to-box map nodes, layout then positions the lines,
 * prepareRender builds the tint color, and drawBackground paints everything. updateSelection and
 * setSelection change the selection fields that drawBackground reads, and drawBackground records
 * the caret and handle positions that the getters return, so those values only hold after a draw.
 * The drawable setters create the padding rects that layout and drawing read, so they run before
 * either.
 */
package app.flow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.license.ErrorInfo;
import app.mathml2.MathColor;
import math.layout.Attributes;
import math.layout.DataRow;
import math.layout.FractionBox;
import math.layout.LayoutAttributes;
import math.layout.MathBox;
import math.layout.MathStyleState;
import math.layout.NumberNode;
import math.layout.OperatorBox;
import math.layout.OverBox;
import math.layout.PaintMetrics;
import math.layout.SeparatedRow;
import math.layout.SpaceBox;
import math.layout.SubSupBox;
import math.layout.SubscriptBox;
import math.layout.UnderBox;
import math.layout.UnderOverBox;
import math.layout.UnderOverNode;
import math.metrics.BoxMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LineContainer extends MathBox
{
	/**
	 * Drawable state sets passed to setState while drawing: the container background switches
	 * between focused and window-focused, and highlights and handles switch between focused and
	 * active.
	 */
	public static final int[] STATE_WINDOW_FOCUSED =
	{
			android.R.attr.state_enabled, android.R.attr.state_window_focused
	};
	public static final int[] STATE_FOCUSED =
	{
			android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_window_focused
	};
	public static final int[] STATE_SELECTED =
	{
			android.R.attr.state_enabled, android.R.attr.state_selected, android.R.attr.state_window_focused
	};
	public static final int[] STATE_ACTIVE =
	{
			android.R.attr.state_enabled, android.R.attr.state_active, android.R.attr.state_window_focused
	};
	public static final int[] STATE_CHECKED =
	{
			android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_window_focused
	};

	public LineContainer()
	{
		// The container takes a fresh, empty Attributes rather than one from the data it lays out.
		super(new Attributes());
	}

	public float getLayoutWidth()
	{
		return this.bounds.width();
	}

	public float getLayoutHeight()
	{
		return this.bounds.height();
	}

	/**
	 * Rows in top-to-bottom order, rebuilt by every layoutLines call; nodes maps labels to boxes,
	 * and in inline mode it also holds each row under the key "line" plus its index.
	 */
	public List<CachedRow> lines = new ArrayList<>();
	protected Map<String, MathBox> nodes = new HashMap<>();

	private boolean inlineMode = false;
	public boolean visible;
	/**
	 * In inline mode, the index of the row whose highlight is drawn in the focused state.
	 */
	protected int focusedIndex;
	protected MathBox focusedItem;
	public Equation selectionHandler;

	protected boolean active;
	/**
	 * Both start at -1; the code compares positions on their low 12 bits and carries bit
	 * 0x20000000 of the end as a flag that keeps the hover target.
	 */
	private int selectionStart = -1;
	private int selectionEnd = -1;
	protected MathBox selected;
	protected MathBox highlighted2;
	protected MathBox hovered;

	@Override
	public void setOffsetX(float val)
	{
		// Shifts the selection handler by the same delta as the offset so it stays aligned: moving
		// from 10 to 25 adds 15 to its shift.
		float diff = val - offsetX;
		super.setOffsetX(val);
		if (selectionHandler != null)
			selectionHandler.setShiftX(selectionHandler.getShiftX() + diff);
	}

	/**
	 * Hit-tests every labeled node except ignore and span ends, moving the point into each node's
	 * local space by subtracting its absolute offset. A hit replaces the current pick when it
	 * starts later or ends earlier, which favours the nested node; the result is null when nothing
	 * contains the point.
	 */
	public MathBox findItemAt(float x, float y, MathBox ignore)
	{
		MathBox item = null;
		if (nodes != null && nodes.size() > 0)
		{
			for (MathBox node : nodes.values())
			{
				float dx = node.getAbsoluteOffsetX();
				float dy = node.getAbsoluteOffsetY();
				final RectF bbox = node.getExtent();
				if (node == ignore)
					continue;
				if (node.isSpanEnd())
					continue;
				if (bbox.contains(x - dx, y - dy))
				{
					// prefer the innermost node
					if (item == null || item.getStartIndex() < node.getStartIndex() || item.getEndIndex() > node.getEndIndex())
						item = node;
				}
			}
		}
		return item;
	}

	public boolean isActive()
	{
		return this.active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean hasCaretShown()
	{
		return this.hasCaret;
	}

	public boolean isStartHandleShown()
	{
		return this.startHandleShown;
	}

	public boolean isEndHandleShown()
	{
		return this.endHandleShown;
	}

	public ErrorInfo getTextStyle()
	{
		return this.textStyle;
	}

	/**
	 * Picks, among span-end nodes whose span contains pos, the one with the greatest start, which
	 * is the innermost span. A span from 3 to 7 with neither end inclusive contains 5 but not 3 or
	 * 7.
	 */
	public void updateHighlight(int pos)
	{
		highlighted2 = null;
		for (MathBox node : nodes.values())
		{
			if (node.isSpanEnd())
			{
				BoxMetrics span = node.getSpan();
				// Skips the span when pos lies before its start (equal counts only if
				// startInclusive) or at or past its end (equal counts only if endInclusive).
				if (!((span.start < pos) || (span.start == pos && span.startInclusive))
						|| (!(pos < span.end) && !(pos == span.end && span.endInclusive)))
					continue;
				if (highlighted2 == null)
					highlighted2 = node;
				else if (span.start > highlighted2.getStartIndex())
					highlighted2 = node;
			}
		}
	}

	/**
	 * Finds the first row whose top lies at or above the box's vertical position, then returns the
	 * box after it in that row's chain. It returns null when the box is last in the chain or
	 * absent from it.
	 */
	public MathBox getNextItem(MathBox box)
	{
		MathBox next = null;
		float y = box.getAbsoluteOffsetY();
		for (CachedRow line : lines)
		{
			RectF bounds = line.getBounds();
			if (y - line.getAbsoluteOffsetY() >= bounds.top)
			{
				int k = line.chain.lastIndexOf(box);
				if (k == -1)
					break;
				if (k < line.chain.size() - 1)
					next = line.chain.get(k + 1);
				break;
			}
		}
		return next;
	}

	/**
	 * Mirrors getNextItem: the box before it in the first matching row's chain, or null when the
	 * box comes first or is not found.
	 */
	public MathBox getPreviousItem(MathBox box)
	{
		MathBox next = null;
		float y = box.getAbsoluteOffsetY();
		for (CachedRow line : lines)
		{
			RectF bounds = line.getBounds();
			if (y - line.getAbsoluteOffsetY() >= bounds.top)
			{
				int k = line.chain.indexOf(box);
				if (k > 0)
					next = line.chain.get(k - 1);
				break;
			}
		}
		return next;
	}

	/**
	 * Walks up from the selected box to the first ancestor-or-self that sits in a script, limit or
	 * fraction slot and returns that box. Any child of a FractionBox qualifies, but other parents
	 * match only in the named slot. The result is null when nothing is selected or no such slot is
	 * reached.
	 */
	public MathBox findFocusableTarget()
	{
		MathBox box;
		MathBox found = null;
		if ((box = selected) != null)
			while (box != null)
			{
				MathBox parent = box.getParent();
				if (parent instanceof UnderOverNode && ((UnderOverNode)parent).getOverscript() == box)
				{
					found = box;
					break;
				}
				else if (parent instanceof SubscriptBox && ((SubscriptBox)parent).getSubscript() == box)
				{
					found = box;
					break;
				}
				else if (parent instanceof SubSupBox && ((SubSupBox)parent).getSubscript() == box)
				{
					found = box;
					break;
				}
				else if (parent instanceof SubSupBox && ((SubSupBox)parent).getSuperscript() == box)
				{
					found = box;
					break;
				}
				else if (parent instanceof FractionBox)
				{
					found = box;
					break;
				}
				else if (parent instanceof OverBox && ((OverBox)parent).getOverscript() == box)
				{
					found = box;
					break;
				}
				else if (parent instanceof UnderBox && ((UnderBox)parent).getUnderscript() == box)
				{
					found = box;
					break;
				}
				else if (parent instanceof UnderOverBox && ((UnderOverBox)parent).getUnder() == box)
				{
					found = box;
					break;
				}
				else if (parent instanceof UnderOverBox && ((UnderOverBox)parent).getOver() == box)
				{
					found = box;
					break;
				}
				box = parent;
			}
		return found;
	}

	public float getSelectedX()
	{
		// Returns the selected box's font size from its style state, or 0 when nothing is
		// selected.
		return selected != null ? selected.getState().fontSize : 0;
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent)
	{
		// Stacks the rows vertically. Each row is shifted so its left edge sits at the left
		// padding and its top at the running y. Its rect, moved to x 0 and the current bottom, is
		// unioned into bounds, and the padding is added at the end. Rows of 100x20 and 80x30 with
		// padding 4 on every side give bounds of 108x58, and the second row's top sits at y 24.
		RectF br, tmp;

		bounds = new RectF();
		float offx = backgroundPadding != null ? backgroundPadding.left : 0;
		float offy = backgroundPadding != null ? backgroundPadding.top : 0;

		for (int i = 0; i < lines.size(); ++i)
		{
			CachedRow line = lines.get(i);
			br = line.getBounds();
			if (inlineMode && highlightPadding != null)
			{
				// Inline rows get twice the horizontal highlight padding on each side but only
				// single vertical padding.
				br.left -= 2 * highlightPadding.left;
				br.right += 2 * highlightPadding.right;
				br.top -= highlightPadding.top;
				br.bottom += highlightPadding.bottom;
			}
			line.setOffsetX(offx - br.left);
			line.setOffsetY(offy - br.top);
			line.setParent(this);
			offy += br.height();
			tmp = new RectF(br);
			tmp.offset(-tmp.left, bounds.bottom - tmp.top);
			bounds.union(tmp);
		}

		if (backgroundPadding != null)
		{
			bounds.right += backgroundPadding.left + backgroundPadding.right;
			bounds.bottom += backgroundPadding.top + backgroundPadding.bottom;
		}
	}

	private MathColor colorFilter;

	@Override
	public void prepareRender(MathStyleState style)
	{
		super.prepareRender(style);
		// Tint applied to tinted spans and the hovered box; the sum puts 0x20 in the top byte over
		// the low 24 bits of maxDepth.
		colorFilter = new MathColor(0x20000000 + (style.maxDepth & 0xFFFFFF));
	}

	public boolean highlighted;

	private boolean startHandleShown;
	private boolean endHandleShown;
	private boolean hasCaret;

	private float caretX;
	private float caretY;

	private float startHandleX;
	private float startHandleY;
	private float endHandleX;
	private float endHandleY;

	/**
	 * When set, outlines each row in yellow and the whole container in magenta.
	 */
	protected static boolean DEBUG_DRAW = false;

	@Override
	public void drawBackground(Canvas canvas)
	{
		// Paired with restore at the end so the per-node and per-row translations cannot leak into
		// the caller's canvas.
		canvas.save();

		if (background != null)
		{
			if (active)
				background.setState(STATE_FOCUSED);
			else
				background.setState(STATE_WINDOW_FOCUSED);
			background.setBounds((int)this.bounds.left, (int)this.bounds.top,
					(int)this.bounds.right, (int)this.bounds.bottom);
			background.draw(canvas);
		}

		// Cleared on every draw so the caret and handles are reported only if this pass finds them
		// again.
		hasCaret = false;
		startHandleShown = false;
		endHandleShown = false;

		// Span highlights, handles, caret and tints are drawn only for an active, block-mode
		// container with a highlight drawable.
		boolean drawHighlights = active && !inlineMode && highlightDrawable != null && nodes != null;
		// Nodes tinted in this pass, kept so their color can be reset after the rows are drawn.
		List<MathBox> modified = new java.util.ArrayList<>();

		if (drawHighlights)
		{
			for (MathBox node : nodes.values())
			{
				// Node offsets are taken relative to this container because the canvas is in
				// container space; the translation is undone at the end of each pass.
				float dx = node.getAbsoluteOffsetX() - getAbsoluteOffsetX();
				float dy = node.getAbsoluteOffsetY() - getAbsoluteOffsetY();
				RectF bounds = node.getBounds();
				canvas.translate(dx, dy);

				BoxMetrics span = node.getSpan();
				if (node.isAnnotated())
				{
					// An annotated node is drawn with the start-handle drawable, in the focused
					// state when its annotation equals the focused item's.
					if (focusedItem != null && node.getAnnotation() == focusedItem.getAnnotation())
						startHandleDrawable.setState(STATE_FOCUSED);
					else
						startHandleDrawable.setState(STATE_ACTIVE);
					// Adding 0.5 before the int cast rounds to the nearest pixel; half the padding
					// widens each side, and compact nodes also grow vertically.
					int l = (int)(bounds.left - handlePadding.left / 2 + 0.5f);
					int r = (int)(bounds.right + handlePadding.right / 2 + 0.5f);
					int t = (int)(bounds.top + 0.5f);
					int b = (int)(bounds.bottom + 0.5f);

					if (node.getState().compact)
					{
						t -= handlePadding.top / 2;
						b += handlePadding.bottom / 2;
					}

					// A drawable with a minimum height is drawn as a strip starting padding.bottom
					// above the node's bottom. A height shorter than that padding is lengthened by
					// it: a height of 6 with a bottom padding of 10 draws from b-10 to b+6.
					int h = startHandleDrawable.getMinimumHeight();
					if (h > 0 && h < handlePadding.bottom)
						h += handlePadding.bottom;

					if (h > 0)
					{
						canvas.translate(0, b - handlePadding.bottom);
						startHandleDrawable.setBounds(l, 0, r, h);
						startHandleDrawable.draw(canvas);
						canvas.translate(0, -(b - handlePadding.bottom));
					}
					else
					{
						startHandleDrawable.setBounds(l, t, r, b);
						startHandleDrawable.draw(canvas);
					}
				}
				else if (node.isSpanStart())
				{
					// A span start is drawn as focused when it is the selected box or shares the
					// selected box's span object.
					if (node == selected)
						highlightDrawable.setState(STATE_FOCUSED);
					else
					{
						if (selected != null && selected.getSpan() != null && span == selected.getSpan())
							highlightDrawable.setState(STATE_FOCUSED);
						else
							highlightDrawable.setState(STATE_ACTIVE);
					}
					int l = (int)(bounds.left - highlightPadding.left / 2 + 0.5f);
					int r = (int)(bounds.right + highlightPadding.right / 2 + 0.5f);
					int t = (int)(bounds.top + 0.5f);
					int b = (int)(bounds.bottom + 0.5f);
					if (node.getState().compact)
					{
						t -= highlightPadding.top / 2;
						b += highlightPadding.bottom / 2;
					}
					highlightDrawable.setBounds(l, t, r, b);
					highlightDrawable.draw(canvas);
				}
				else if (node.isSpanEnd())
				{
					// The highlighted SeparatedRow's children move from Normal to Active only for
					// this draw and are set back after the rows are drawn. The handle anchors are
					// the left child's origin and the right child's right edge.
					if (node == highlighted2 && node instanceof SeparatedRow && (span != null))
					{
						SeparatedRow sep = (SeparatedRow)node;
						MathBox left = sep.getLeft();
						if (left.getSelection() == MathBox.SelectionState.Normal)
						{
							left.setSelection(MathBox.SelectionState.Active);
						}
						MathBox right = sep.getRight();
						if (right.getSelection() == MathBox.SelectionState.Normal)
						{
							right.setSelection(MathBox.SelectionState.Active);
						}

						if (span.showStartHandle)
						{
							startHandleShown = true;
							startHandleX = left.getAbsoluteOffsetX() - getAbsoluteOffsetX();
							startHandleY = left.getAbsoluteOffsetY() - getAbsoluteOffsetY() + highlightPadding.bottom / 2;
						}

						if (span.showEndHandle)
						{
							endHandleShown = true;
							endHandleX = right.getAbsoluteOffsetX() - getAbsoluteOffsetX() + right.getBounds().right;
							endHandleY = right.getAbsoluteOffsetY() - getAbsoluteOffsetY() + highlightPadding.bottom / 2;
						}
					}
				}
				else if (node.isSpanEnclosed())
				{
					// A span-enclosed node that is selected with a non-empty range gets the
					// end-handle drawable over its bounding box.
					if (node == this.selected)
						if (selectionStart != selectionEnd)
						{
							RectF bbox = node.getBoundingBox();
							int l = (int)(bbox.left - handlePadding.left / 2 + 0.5f);
							int r = (int)(bbox.right + handlePadding.right / 2 + 0.5f);
							int t = (int)(bbox.top + 0.5f);
							int b = (int)(bbox.bottom + 0.5f);
							if (node.getState().compact)
							{
								t -= handlePadding.top / 2;
								b += handlePadding.bottom / 2;
							}
							endHandleDrawable.setBounds(l, t, r, b);
							endHandleDrawable.draw(canvas);
						}
				}
				// With a collapsed selection inside a node's span, the caret goes at that node's x
				// for the index. Float.MIN_VALUE marks an index with no position, and when several
				// nodes match, the last one in the map's iteration order wins.
				if (node.hasSpan() && !node.isSpanEnd() && ((node == selected) || (selected == null)))
				{
					if (selectionStart == selectionEnd &&
							span.start <= (selectionStart & 0xFFF) && span.end >= (selectionEnd & 0xFFF))
					{
						float x = node.getXForIndex(selectionStart);
						if (x != Float.MIN_VALUE)
						{
							hasCaret = true;
							caretX = dx + x;
							caretY = dy + highlightPadding.bottom / 2;
						}
					}
				}
				// Tinting is recorded so it can be undone, because the color stays on the node
				// after this draw.
				if (span != null && span.tint)
				{
					node.setColor(colorFilter);
					modified.add(node);
				}
				canvas.translate(-dx, -dy);
			}
			if (hovered != null)
			{
				BoxMetrics span = hovered.getSpan();
				// The hovered box is tinted unless its span opts out with noHoverTint.
				if (span == null || !span.noHoverTint)
					hovered.setColor(colorFilter);
			}
		}

		for (int i = 0; i < lines.size(); ++i)
		{
			CachedRow line = lines.get(i);
			canvas.translate(line.getOffsetX(), line.getOffsetY());

			RectF bounds;

			// In inline mode each whole row is highlighted, and only the row at focusedIndex is
			// drawn as focused.
			if (active && inlineMode && highlightDrawable != null)
			{
				if (focusedIndex == i && highlightDrawable != null)
					highlightDrawable.setState(STATE_FOCUSED);
				else
					highlightDrawable.setState(STATE_ACTIVE);
				bounds = line.getBounds();

				highlightDrawable.setBounds(
						(int)(bounds.left - highlightPadding.left + 0.5f),
						(int)(bounds.top + 0.5f),
						(int)(bounds.right + highlightPadding.right + 0.5f),
						(int)(bounds.bottom + 0.5f));
				highlightDrawable.draw(canvas);
			}

			// Marked dirty on both sides of its draw when highlights are on, because the tints and
			// selection states set above are temporary and are reverted below.
			if (drawHighlights)
				line.markDirty();

			line.drawBackground(canvas);

			if (drawHighlights)
				line.markDirty();

			if (DEBUG_DRAW)
			{
				Paint p = new Paint();
				p.setColor(0xFFFFFF00);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(0);
				canvas.drawRect(line.getBounds(), p);
			}

			canvas.translate(-line.getOffsetX(), -line.getOffsetY());
		}

		if (drawHighlights)
		{
			for (MathBox node : nodes.values())
			{
				// Restores only the children set from Normal to Active above, leaving other
				// selection states alone.
				if (node.isSpanEnd() && node == highlighted2 && node instanceof SeparatedRow)
				{
					SeparatedRow sep = (SeparatedRow)node;
					MathBox child = sep.getLeft();
					if (child.getSelection() == MathBox.SelectionState.Active)
						child.setSelection(MathBox.SelectionState.Normal);
					child = sep.getRight();
					if (child.getSelection() == MathBox.SelectionState.Active)
						child.setSelection(MathBox.SelectionState.Normal);
				}
			}
			MathBox a;
			// TRANSPARENT clears the tint from the hovered box and from every node recorded as
			// modified.
			if ((a = hovered) != null)
				a.setColor(MathColor.TRANSPARENT);
			if (modified.size() > 0)
			{
				for (MathBox b : modified)
					b.setColor(MathColor.TRANSPARENT);
			}
		}

		if (DEBUG_DRAW)
		{
			Paint p = new Paint();
			p.setColor(0xFFFF00FF);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(0);
			canvas.drawRect(this.getBounds(), p);
		}

		canvas.restore();
	}

	/**
	 * Line-break state for layoutLines: noBreakPending keeps the next box on the current row,
	 * newLinePending forces the next box onto a new row, and breakIndex is the child index where
	 * the row may later be split, with 0 meaning none. remainingWidth is the rounded width left on
	 * the current row and may go negative.
	 */
	private boolean noBreakPending;
	private boolean newLinePending;
	private int breakIndex;
	private int remainingWidth;

	public int maxWidth;
	private Drawable background;
	private Rect backgroundPadding;
	private Drawable startHandleDrawable;
	private Drawable endHandleDrawable;
	private Rect handlePadding;
	private Drawable highlightDrawable;
	private Rect highlightPadding;

	/**
	 * Creates the first row on demand, so callers always get a row to append to.
	 */
	public CachedRow getLastLine()
	{
		CachedRow line;
		if (lines.size() == 0)
		{
			line = newLine();
		}
		else
			line = lines.get(lines.size() - 1);
		return line;
	}

	/**
	 * Resets the break state and rows, then copies the data's labels into nodes.
	 */
	public void layoutLines(DataRow data, PaintMetrics metrics)
	{
		remainingWidth = maxWidth;
		lines.clear();
		nodes.clear();
		noBreakPending = false;
		newLinePending = false;
		breakIndex = 0;

		if (data.getNodes() != null)
			nodes.putAll(data.getNodes());
		CachedRow line = getLineForBlock(data);
		// Nested DataRows that are neither annotated nor span starts are flattened with a stack of
		// iterators. The rest of the current iterator is pushed under the child's, so the children
		// are laid out before the remaining siblings and the order is kept.
		LinkedList<ListIterator<MathBox>> queue = new LinkedList<>();
		queue.addFirst(data.getChildren().listIterator());
		while (!queue.isEmpty())
		{
			ListIterator<MathBox> i = queue.removeFirst();
			while (i.hasNext())
			{
				MathBox box = i.next();
				RectF br = box.getBounds();
				float width = br.right;
				boolean isBreak = false;
				boolean skipBreak = false;
				if (box instanceof DataRow && !box.isAnnotated() && !box.isSpanStart())
				{
					DataRow dataRow = (DataRow)box;

					line = getLineForBlock(dataRow);
					if (i.hasNext())
						queue.addFirst(i);
					queue.addFirst(dataRow.getChildren().listIterator());

					break;
				}
				else
				{
					// In this loop isBreak means the box must stay on the current row, because
					// wrapping below requires it to be false; skipBreak forces a new row before
					// the box.
					if (noBreakPending)
					{
						noBreakPending = false;
						isBreak = true;
					}

					if (this.newLinePending)
					{
						this.newLinePending = false;
						skipBreak = true;
					}

					if (box instanceof OperatorBox)
					{
						OperatorBox opBox = (OperatorBox)box;
						LayoutAttributes style = opBox.getStyle();
						// An operator that breaks after itself stays with the content before it,
						// unless a pending new line already forces a wrap.
						if (style.lineBreakStyle == LayoutAttributes.LineBreakStyle.After && !skipBreak)
							isBreak = true;
						if (style.lineBreak == LayoutAttributes.LineBreak.NoBreak)
						{
							noBreakPending = true;
							isBreak = true;
						}
						else if (style.lineBreak == LayoutAttributes.LineBreak.NewLine)
						{
							if (style.lineBreakStyle == LayoutAttributes.LineBreakStyle.After)
								newLinePending = true;
							else
								skipBreak = true;
						}
						else if (style.lineBreak == LayoutAttributes.LineBreak.GoodBreak)
						{
							int k = line.children.size();
							// only remember a break position once the line has content
							if (k > 0)
							{
								// Splitting at k keeps k children on the left row. The operator is
								// appended at index k, so After keeps it on the left with k+1, and
								// otherwise it moves to the right: with 3 children, After gives 4
								// and Before gives 3.
								if (style.lineBreakStyle == LayoutAttributes.LineBreakStyle.After)
								{
									this.breakIndex = k + 1;
								}
								else
								{
									this.breakIndex = k;
								}
							}
						}
						else if (style.symmetric)
						{
							// A symmetric operator glues the next box to itself when it is first
							// in its row, and stays on the current row when it is the last one.
							if (i.previousIndex() == 0)
							{
								noBreakPending = true;
								i.hasNext();
							}
							else if (!i.hasNext())
								isBreak = true;
						}
					}
					else if (box instanceof SpaceBox)
					{
						SpaceBox spaceBox = (SpaceBox)box;
						// A zero-size space only carries break instructions and is never appended.
						if (br.isEmpty())
						{
							LayoutAttributes.LineBreak lineBreak = spaceBox.getStyle().spaceLineBreak;
							if (lineBreak == LayoutAttributes.LineBreak.NoBreak)
							{
								noBreakPending = true;
								isBreak = true;
							}
							else if (lineBreak == LayoutAttributes.LineBreak.NewLine)
								skipBreak = true;
							box = null;
						}
					}
					// A row is only wrapped if it already holds content and the box is not glued
					// to it; an overwide box on an empty row is appended and overflows.
					if (width > remainingWidth || skipBreak)
					{
						if (remainingWidth < this.maxWidth && !isBreak)
						{
							// When a break point was recorded, the current row is rebuilt as two
							// rows at breakIndex and the width of the right part is recounted,
							// instead of starting empty.
							if (!skipBreak && !inlineMode && this.breakIndex > 0 && this.breakIndex < line.children.size())
							{
								int k = this.breakIndex;
								CachedRow left = new CachedRow(null);
								for (int j = 0; j < k; ++j)
								{
									MathBox c = line.children.get(j);
									left.append(c, metrics);
								}
								lines.set(lines.size() - 1, left);
								CachedRow right = newLine();
								remainingWidth = maxWidth;

								while (k < line.children.size())
								{
									MathBox c = line.children.get(k++);
									right.append(c, metrics);
									remainingWidth -= Math.round(c.getBounds().right);
								}

								if (width > remainingWidth)
								{
									// the remainder does not fit either: restore the original line
									left = new CachedRow(null);
									for (k = 0; k < line.children.size(); ++k)
									{
										MathBox c = line.children.get(k);
										left.append(c, metrics);
									}
									lines.set(lines.size() - 2, left);
									// The restored layout keeps every child on the previous row
									// and puts the box on a fresh empty row built here.
									right = line = new CachedRow(null);
									lines.set(lines.size() - 1, right);
									remainingWidth = maxWidth;
								}
								else
									line = right;
							}
							else
							{
								line = newLine();
								remainingWidth = maxWidth;
							}
						}
						// The slice length comes from the average character width. A 300-wide text
						// of 10 characters with maxWidth 100 gives 3 characters per slice, so the
						// slices cover 0-3, 3-6, 6-9 and 9-10, each on its own row. Only the last
						// slice's width is charged to the new row.
						if (box instanceof NumberNode && width > maxWidth)
						{
							// Split the node across multiple lines
							NumberNode node = (NumberNode)box;
							String value = node.getText();
							float avgWidth = width / value.length();
							int maxChars = Math.max((int)(maxWidth / avgWidth), 1);
							String label;

							// The original label is dropped and each slice re-registers its own
							// label, so a later slice with the same label replaces an earlier one.
							if (node.getLabel() != null)
								nodes.remove(node.getLabel());

							for (int j = 0; j < value.length(); j += maxChars)
							{
								NumberNode dup = node.slice(j, Math.min(j + maxChars, value.length()));
								dup.layout(metrics, this);
								br = dup.getBounds();
								line.append(dup, metrics);

								if (j + maxChars < value.length())
									line = newLine();
								else
									remainingWidth -= Math.round(br.right);
								label = dup.getLabel();
								if (label != null)
									nodes.put(label, dup);
							}
							box = null;
						}
					}
					if (box != null)
					{
						line.append(box, metrics);
						remainingWidth -= Math.round(width);
					}
				}
			}
		}
	}

	/**
	 * Inline rows are registered in nodes so they can be found like other labeled boxes. A break
	 * point or pending new line belongs to the previous row, so both are cleared.
	 */
	public CachedRow newLine()
	{
		CachedRow line;
		if (this.inlineMode)
		{
			String key = "line" + this.lines.size();
			line = new CachedRow(key);
			this.nodes.put(key, line);
		}
		else
			line = new CachedRow(null);
		this.lines.add(line);
		this.newLinePending = false;
		this.breakIndex = 0;
		return line;
	}

	public List<MathBox>getItems()
	{
		return this.items;
	}

	public void setItems(List<MathBox> items)
	{
		this.items = items;
	}

	public MathBox getSelected()
	{
		return this.selected;
	}

	public MathBox getHighlighted()
	{
		return this.highlighted2;
	}

	public float getCaretX()
	{
		return caretX;
	}

	public float getCaretY()
	{
		return caretY;
	}

	public Rect getHighlightPadding()
	{
		return highlightPadding;
	}

	public float getStartHandleX()
	{
		return startHandleX;
	}

	public float getStartHandleY()
	{
		return startHandleY;
	}

	public float getEndHandleX()
	{
		return endHandleX;
	}

	public float getEndHandleY()
	{
		return endHandleY;
	}

	public MathBox getFocusedItem()
	{
		return this.focusedItem;
	}

	public void setFocusedItem(MathBox item)
	{
		this.focusedItem = item;
	}

	public void setHovered(MathBox box)
	{
		this.hovered = box;
	}

	public void setBackground(Drawable drawable)
	{
		// A null drawable leaves an all-zero padding, so layout adds nothing.
		Rect padding = new Rect();
		if (drawable != null)
			drawable.getPadding(padding);
		this.background = drawable;
		this.backgroundPadding = padding;
	}

	public void setStartHandleDrawable(Drawable drawable)
	{
		this.startHandleDrawable = drawable;
		this.handlePadding = new Rect();
		if (drawable != null)
			drawable.getPadding(this.handlePadding);
	}

	public void setEndHandleDrawable(Drawable drawable)
	{
		this.endHandleDrawable = drawable;
	}

	/**
	 * Also sets inline mode, which changes row padding in layout, disables split-at-break in
	 * layoutLines, keys rows in nodes, and switches drawing to whole-row highlights.
	 */
	public void setFocusDrawable(Drawable drawable, boolean inline)
	{
		this.highlightDrawable = drawable;
		this.highlightPadding = new Rect();
		this.inlineMode = inline;
		if (drawable != null)
			drawable.getPadding(highlightPadding);
	}

	/**
	 * Stores the raw values without recomputing the highlight, hover or caret; updateSelection
	 * does that work.
	 */
	public void setSelection(MathBox box, int start, int end)
	{
		this.selected = box;
		this.selectionStart = start;
		this.selectionEnd = end;
	}

	private List<MathBox>items;

	public void updateSelection(int startPos, int endPos)
	{
		// Positions are compared on their low 12 bits, so a change in the flag bits alone is
		// ignored.
		int start = startPos & 0xFFF;
		int end = endPos & 0xFFF;

		if (start == (selectionStart & 0xFFF) &&
				end == (selectionEnd & 0xFFF))
			return;

		// An end of -1 or an empty node map clears the selected and highlighted boxes but keeps
		// the stored positions.
		if (endPos == -1 || nodes == null || nodes.size() == 0)
		{
			this.selected = null;
			this.highlighted2 = null;
		}
		else
		{
			selectionStart = startPos;
			selectionEnd = endPos;
			if (items != null)
			{
				if (start == end)
				{
					// A collapsed selection keeps the current span start if it still contains the
					// position. Otherwise it takes the first non-span-end item whose range
					// contains the position, with both ends inclusive.
					if (selected == null || !selected.isSpanStart() || end < selected.getStartIndex() || end > selected.getEndIndex())
					{
						selected = null;
						for (MathBox box : items)
						{
							if (box.isSpanEnd())
								continue;
							int a = box.getStartIndex(), b;

							b = box.getEndIndex();
							if (a <= end && end <= b)
							{
								selected = box;
								break;
							}
						}
					}
					updateHighlight(end);
				}
				else
					selected = null;
			}
		}

		// For a collapsed selection, the position is snapped to an index the selected box can
		// place. A position with no x drops both the selection and the hover.
		if (selectionHandler != null && selected != null && start == end)
		{
			float x = selected.getXForIndex(selectionEnd);
			if (x == Float.MIN_VALUE)
			{
				selected = null;
				hovered = null;
			}
			else
			{
				MathBox target;
				// The flag survives only if a focusable target exists and no different box is
				// already hovered; that target then becomes the hovered box.
				if ((endPos & 0x20000000) != 0)
				{
					if ((target = findFocusableTarget()) != null)
					{
						if (hovered != null && hovered != target)
						{
							endPos &= ~0x20000000;
							target = null;
						}
					}
					else
						endPos &= ~0x20000000;
				}
				else
					target = null;
				hovered = target;

				// If the index at the caret's x, with the flag kept, differs from the requested
				// end, both ends collapse to it and the handler is updated. An end of 5 snapping
				// to index 6 gives a selection of 6 to 6.
				int k = selected.getIndexForX(x) | (endPos & 0x20000000);
				if (k != endPos)
				{
					selectionStart = selectionEnd = k;
					selectionHandler.setSelectionStart(selectionStart);
					selectionHandler.setSelectionEnd(selectionEnd);
				}
			}
		}
	}

	@Override
	public int getStartIndex()
	{
		return this.selectionStart;
	}

	@Override
	public int getEndIndex()
	{
		return this.selectionEnd;
	}

	public void setSelectionStart(int pos)
	{
		this.selectionStart = pos;
	}

	public void setSelectionEnd(int pos)
	{
		this.selectionEnd = pos;
	}

	protected CachedRow getLineForBlock(DataRow block)
	{
		// A SeparatedRow that does not fit the remaining width starts a new row once less than 80%
		// of maxWidth is left. With maxWidth 200, a remaining width of 150 wraps and 170 does not;
		// other blocks always continue the last row.
		CachedRow line = getLastLine();
		if (!(block.getBounds().right <= this.remainingWidth) && block instanceof SeparatedRow)
		{
			if (block.getBounds().right <= maxWidth &&
					this.remainingWidth < maxWidth * 0.8)
			{
				line = newLine();
				remainingWidth = this.maxWidth;
			}
			else if (this.remainingWidth < maxWidth * 0.8)
			{
				line = newLine();
				remainingWidth = this.maxWidth;
			}
		}
		return line;
	}

	@Override
	public void collectBoxes(List<MathBox> boxes)
	{
		// nothing to collect
	}

	@Override
	public Attributes getStyle()
	{
		return null;
	}

	protected ErrorInfo textStyle;
}
