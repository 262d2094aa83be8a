/*
 * Places a base box and a script box around a stacked group, according to the layout type of the
 * wrapped StackLayoutBox. prepareRender must run first, removing the group's first two children to
 * serve as base and script. layout lays out the group through the superclass, then base and
 * script. A switch on the type sets their offsets, may build a bracket, colon or equals box, and
 * widens bounds. drawBackground reads the same fields, so it expects layout to have run.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

/**
 * ScriptLayout MathBox - includes a base box and a script box.
 * Different operations for box alignment are applied depending on layout type
 *
 */
public class ScriptLayoutBox extends StackNode {
	protected StackLayoutBox layout;

	public ScriptLayoutBox(StackLayoutBox node) {
		super(node);
		this.layout = node;
	}

	/**
	 * Taken from the group by the first prepareRender; null if the group had too few children.
	 */
	protected LayoutElement2 baseBox;
	protected LayoutElement2 scriptBox;
	private RectF baseBounds;
	private RectF layoutBounds;

	/**
	 * Built in layout for leftTop, rightTop, leftRight2, mediumStackedRightRight and
	 * stackedLeftLeft; its paint draws every bracket line and arc.
	 */
	private LineBox bracket;
	private OperatorBox equalsBox;
	private OperatorBox colonBox;

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {

		StackLayoutBox.LayoutType sLayout = layout.layoutType;

		// The script and a new bracket go to the front of the group as script, bracket, then the
		// remaining rows, so child 2 is the first original row. Clearing scriptBox keeps it from
		// being laid out alone and makes this run once.
		if (sLayout == StackLayoutBox.LayoutType.leftTop || sLayout == StackLayoutBox.LayoutType.rightTop) {
			if (scriptBox != null) {
				LineOptions options = new LineOptions();
				bracket = new LineBox(options);
				bracket.prepareRender(state);

				group.children.add(0, bracket);
				group.children.add(0, scriptBox);

				scriptBox = null;
			}
		}

		// The group is laid out first because base and script are placed from its bounds and row
		// offsets.
		super.layout(metrics, parent);

		layoutBounds = group.getBounds();

		float shift = 0;

		if (baseBox != null) {
			baseBox.layout(metrics, this);
			baseBox.layoutWidths(baseBox.defaultWidths(), spacing, style.horizontalAlign);
		}
		if (scriptBox != null) {
			scriptBox.layout(metrics, this);
			scriptBox.layoutWidths(scriptBox.defaultWidths(), spacing, style.horizontalAlign);
		}

		if (baseBox != null) {
			baseBounds = baseBox.getBounds();

			switch (layout.layoutType) {
				case leftTop: {
					RectF bb = bracket.getBounds();
					bb.left -= spacing * 5f / 4f;
					bb.right = layoutBounds.right;

					// The group moves past the base plus a 1.5-spacing gap: base width 40, spacing
					// 8 and group left -2 give 40 + 12 + 2 = 54. The base's left edge goes to 0.
					shift = baseBounds.width() + spacing * 3/2 - layoutBounds.left;

					bounds.right += baseBounds.width() + spacing * 3/2;

					float y = group.children.get(2).offsetY + group.offsetY;

					baseBox.offsetX = -baseBounds.left;
					baseBox.offsetY = y;

					break;
				}
				case rightTop: {
					RectF bb = bracket.getBounds();
					bb.left = layoutBounds.left;
					bb.right = layoutBounds.right + baseBounds.width() + spacing;

					// The group's left edge goes to 0; the base follows one spacing to its right.
					shift = -layoutBounds.left;
					bounds.right += baseBounds.width() + spacing;

					float y = group.children.get(2).offsetY + group.offsetY;

					baseBox.offsetX = layoutBounds.right + spacing - baseBounds.left + shift;
					baseBox.offsetY = y;

					break;
				}
				case stackedRightRight: {
					break;
				}
				case mediumStackedRightRight: {
					// The base sits one spacing right of the group on its first row; the script
					// goes under it, on the group's second row if there is one, else one rowGap
					// below the base.
					shift = -layoutBounds.left;
					float x = layoutBounds.width() + spacing + shift + 0;
					float y = group.children.get(0).offsetY + group.offsetY;

					baseBox.offsetX = x;
					baseBox.offsetY = y;

					LineOptions options = new LineOptions();
					bracket = new LineBox(options);
					bracket.prepareRender(state);
					bracket.adjustDecimal(layout.columnAlign, baseBox.getColumnCount(), 0);
					bracket.layout(metrics, this);

					scriptBox.layoutWidths(scriptBox.defaultWidths(), spacing, style.horizontalAlign);
					RectF sb = scriptBox.getBounds();
					scriptBox.offsetX = x;
					if (group.children.size() > 1) {
						scriptBox.offsetY = group.children.get(1).offsetY + group.offsetY;
					} else {
						scriptBox.offsetY = baseBounds.bottom + y + group.rowGap - sb.top;
					}

					RectF bb = bracket.getBounds();
					bb.left = baseBounds.left;
					bb.right = Math.max(baseBounds.right, sb.right) + spacing;
					bracket.offsetX = x - spacing / 2f;
					bracket.offsetY = y + baseBounds.bottom + group.rowGap;

					// The box grows by the wider of base and script plus 1.5 spacings, and down to
					// the script's bottom.
					bounds.right += Math.max(baseBounds.width(), sb.width() - baseBounds.left) + spacing * 3f / 2f;
					bounds.bottom = Math.max(bounds.bottom, sb.bottom + scriptBox.offsetY);

					break;
				}
				case shortStackedRightRight: {
					break;
				}

				case leftRight: {
					break;
				}
				case leftRight2: {
					bracket = new LineBox(new LineOptions());
					bracket.prepareRender(state);
					bracket.layout(metrics, this);

					// As in leftTop the base goes at 0 with the group right of it; the script
					// follows the first group row, and the right edge ends at the script.
					shift = baseBounds.width() + spacing * 3/2 - layoutBounds.left;

					bounds.right += baseBounds.width() + spacing * 3/2;

					float y = group.children.get(0).offsetY + group.offsetY;

					baseBox.offsetX = -baseBounds.left;
					baseBox.offsetY = y;

					scriptBox.layoutWidths(scriptBox.defaultWidths(), spacing, style.horizontalAlign);
					RectF sb = scriptBox.getBounds();
					scriptBox.offsetX = group.children.get(0).getBounds().width() + shift + spacing * 3/2 + layoutBounds.left;
					scriptBox.offsetY = y;

					bounds.right = scriptBox.offsetX + sb.width();

					break;
				}
				case rightRight: {
					// Colon, base, equals and script follow the group a quarter spacing apart;
					// shift is added before the base and removed before equals. Group width 50,
					// spacing 8, colon 4, shift 3, base 20, equals 6 put the base at 61, equals at
					// 80, the script at 88.
					shift = -layoutBounds.left;
					float x = layoutBounds.width() + spacing/4 + 0;
					float y = group.children.get(0).offsetY + group.offsetY;

					colonBox = new OperatorBox(new LayoutAttributes(), ":", OperatorBox.OperatorForm.Infix);
					colonBox.prepareRender(state);
					colonBox.layout(metrics, this);

					RectF cb = colonBox.getBounds();
					colonBox.offsetX = x;
					colonBox.offsetY = y;

					x += cb.width() + shift + spacing/4;
					baseBox.offsetX = x;
					baseBox.offsetY = y;

					equalsBox = new OperatorBox(new LayoutAttributes(), "=", OperatorBox.OperatorForm.Infix);
					equalsBox.prepareRender(state);
					equalsBox.layout(metrics, this);

					RectF eb = equalsBox.getBounds();
					x += baseBounds.width() - shift + spacing/4;
					equalsBox.offsetX = x;
					equalsBox.offsetY = y;

					x += eb.width() + spacing/4;

					scriptBox.layoutWidths(scriptBox.defaultWidths(), spacing, style.horizontalAlign);
					RectF sb = scriptBox.getBounds();
					scriptBox.offsetX = x;
					scriptBox.offsetY = y;

					bounds.right = x + sb.width();
					break;
				}

				case stackedLeftLeft: {
					// The base starts half a spacing in; the script goes below as in
					// mediumStackedRightRight.
					shift = spacing/2 - baseBounds.left;
					float y = group.children.get(0).offsetY + group.offsetY;

					baseBox.offsetX = shift;
					baseBox.offsetY = y;

					LineOptions options = new LineOptions();
					bracket = new LineBox(options);
					bracket.prepareRender(state);
					bracket.adjustDecimal(layout.columnAlign, baseBox.getColumnCount(), 0);
					bracket.layout(metrics, this);

					scriptBox.layoutWidths(scriptBox.defaultWidths(), spacing, style.horizontalAlign);
					RectF sb = scriptBox.getBounds();
					scriptBox.offsetX = shift;
					if (group.children.size() > 1) {
						scriptBox.offsetY = group.children.get(1).offsetY + group.offsetY;
					} else {
						scriptBox.offsetY = baseBounds.bottom + y + group.rowGap - sb.top;
					}

					RectF bb = bracket.getBounds();
					bb.left = baseBounds.left;
					bb.right = baseBounds.right + spacing;
					bracket.offsetX = shift - spacing / 2f;
					bracket.offsetY = y + baseBounds.bottom + group.rowGap;

					float bWidth = baseBounds.width();
					// Unequal column counts are evened by whole columns of the base's first width
					// plus spacing: base 3, script 1, width 10, spacing 4 move the script by 2 ×
					// 14 = 28. A wider script moves the base and widens bracket instead.
					int scriptGap = this.baseBox.getColumnCount() - this.scriptBox.getColumnCount();
					if (scriptGap > 0) {
						scriptBox.offsetX += scriptGap * (this.baseBox.defaultWidths().get(0) + spacing);
					} else if (scriptGap < 0) {
						scriptGap = -scriptGap;
						float gw = scriptGap * (this.baseBox.defaultWidths().get(0) + spacing);
						this.baseBox.offsetX += gw;
						bWidth += gw;
						bb.right += gw;
					}
					shift = bWidth + spacing*3/2 - layoutBounds.left;

					bounds.right += bWidth + spacing*3/2;
					bounds.bottom = Math.max(bounds.bottom, sb.bottom + scriptBox.offsetY);
					break;
				}
				case stackedLeftLineTop: {
					break;
				}
			}
		}

		// shift is zero for the empty cases; moving bounds to a left of 0 leaves child offsets as
		// they are.
		group.offsetX = shift;
		bounds.offset(-bounds.left, 0);
	}

	@Override
	public void prepareRender(MathStyleState state) {
		// Takes the first two children out of the group as base and script, before super prepares
		// the rest; only on the first call, so preparing again keeps the dividend and the steps.
		List<LayoutElement2> items = group.getChildren();
		if (baseBox == null) {
			if (items.size() > 0) {
				baseBox = items.remove(0);
			}
			if (items.size() > 0) {
				scriptBox = items.remove(0);
			}
		}
		// Base and script are prepared here since they are no longer group children.
		super.prepareRender(state);
		if (baseBox != null) {
			baseBox.prepareRender(state);
		}
		if (scriptBox != null) {
			scriptBox.prepareRender(state);
		}
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		// restore undoes every translation below; drawing starts at the base's offset.
		canvas.save();

		canvas.translate(baseBox.offsetX, baseBox.offsetY);
		baseBox.drawBackground(canvas);

		switch (layout.layoutType) {
			case leftRight2: {
				canvas.translate(-baseBox.offsetX, -baseBox.offsetY);
				canvas.translate(0, baseBox.offsetY);

				float x = group.offsetX + layoutBounds.left;

				RectF arcSize = new RectF(x - spacing*8/4, baseBounds.top, x - spacing*2/4, baseBounds.bottom);
				// Start 270, sweep 180 draw the oval's right half left of the group; the arc at
				// the script's origin draws the left half.
				canvas.drawArc(arcSize, 270, 180, false, bracket.paint);

				canvas.translate(scriptBox.offsetX, scriptBox.offsetY - baseBox.offsetY);
				scriptBox.drawBackground(canvas);

				arcSize = new RectF(0 - spacing*4/4, baseBounds.top, 0 + spacing*2/4, baseBounds.bottom);
				canvas.drawArc(arcSize, 90, 180, false, bracket.paint);
				break;
			}
			case leftTop: {
				canvas.translate(-baseBox.offsetX, -baseBox.offsetY);
				canvas.translate(0, baseBox.offsetY);

				float x = group.offsetX + layoutBounds.left;

				// The arc spans the base plus one rowGap above and below.
				RectF arcSize = new RectF(x - spacing*8/4, baseBounds.top - group.rowGap, x - spacing*2/4, baseBounds.bottom + group.rowGap);
				canvas.drawArc(arcSize, 270, 180, false, bracket.paint);
				break;
			}
			case rightTop: {
				// Draws an L in base coordinates: a line half a spacing left of the base and one
				// under it, each one rowGap past the base.
				float x = baseBounds.left - spacing / 2;
				canvas.drawLine(x,
						baseBounds.top - group.rowGap,
						x,
						baseBounds.bottom + group.rowGap,
						bracket.paint);
				canvas.drawLine(x,
						baseBounds.bottom + group.rowGap,
						baseBounds.right,
						baseBounds.bottom + group.rowGap,
						bracket.paint);
				break;
			}
			case stackedLeftLeft: {
				float x = baseBounds.right + spacing / 2;
				// bounds.bottom is in box coordinates, so the base offset is subtracted.
				canvas.drawLine(x, baseBounds.top, x, bounds.bottom - baseBox.offsetY, bracket.paint);

				// Back to the box origin; bracket and script are each drawn at their own offsets
				// and translated back.
				canvas.translate(-baseBox.offsetX, -baseBox.offsetY);
				canvas.translate(bracket.offsetX, bracket.offsetY);
				bracket.drawBackground(canvas);
				canvas.translate(-bracket.offsetX, -bracket.offsetY);

				canvas.translate(scriptBox.offsetX, scriptBox.offsetY);
				scriptBox.drawBackground(canvas);
				canvas.translate(-scriptBox.offsetX, -scriptBox.offsetY);

				break;
			}
			case stackedLeftLineTop: {
				break;
			}
			case stackedRightRight: {
				break;
			}
			case mediumStackedRightRight: {
				float x = baseBounds.left - spacing / 2;
				float y = baseBounds.top;
				canvas.drawLine(x,
						y,
						x,
						scriptBox.offsetY - baseBox.offsetY + scriptBox.getBounds().bottom,
						bracket.paint);

				canvas.translate(-baseBox.offsetX, -baseBox.offsetY);
				canvas.translate(bracket.offsetX, bracket.offsetY);
				bracket.drawBackground(canvas);
				canvas.translate(-bracket.offsetX, -bracket.offsetY);

				canvas.translate(scriptBox.offsetX, scriptBox.offsetY);
				scriptBox.drawBackground(canvas);
				canvas.translate(-scriptBox.offsetX, -scriptBox.offsetY);

				break;
			}
			case shortStackedRightRight: {
				break;
			}
			case rightRight: {
				canvas.translate(-baseBox.offsetX, -baseBox.offsetY);

				canvas.translate(colonBox.offsetX, colonBox.offsetY);
				colonBox.drawBackground(canvas);
				canvas.translate(-colonBox.offsetX, -colonBox.offsetY);

				canvas.translate(equalsBox.offsetX, equalsBox.offsetY);
				equalsBox.drawBackground(canvas);
				canvas.translate(-equalsBox.offsetX, -equalsBox.offsetY);

				canvas.translate(scriptBox.offsetX, scriptBox.offsetY);
				scriptBox.drawBackground(canvas);
				canvas.translate(-scriptBox.offsetX, -scriptBox.offsetY);
				break;
			}
		}
		canvas.restore();
	}
}
