package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Renders a number across several stack columns, one character per column,
 * with optional strike lines over single characters.
 */
public class NumberBox extends StrikeElement {
	protected NumberNode text;
	protected int length;

	protected int dotIndex;
	protected float digitWidth; // Width of one digit
	protected float dotWidth; // Width of decimal point

	protected float charSpacing = 0.0f; // Character spacing
	protected List<Float> widths; // Character column width list
	protected List<EnumSet<ScriptAttributes.StrikeStyle>> strikes;

	public NumberBox(NumberNode text) {
		super(text.style);
		this.text = text;
		// The child keeps no span, so index lookups and box collection go through this box, which
		// also draws the characters itself.
		text.span = null; // Will be rendered by this parent
		length = text.getText().length();
		// Filled by applyAttributes with one entry per cell, in call order; a null entry means no
		// strike for that cell.
		strikes = new ArrayList<EnumSet<ScriptAttributes.StrikeStyle>>(length);
		// -1 when the text has no '.'; only the first dot counts.
		dotIndex = text.getText().indexOf('.'); // Check for position of dot
	}

	@Override
	public void applyAttributes(CarryCell carry, int index) {
		// A null entry is still added so each strike entry stays at the index of its character;
		// the index argument is not used.
		if (carry != null)
			strikes.add(carry.attributes.strikes);
		else
			strikes.add(null);
	}

	/**
	 * Returns the width of each character: the width of a digit, or of the
	 * decimal point at its position.
	 */
	@Override
	public List<Float> getWidths() {
		// Every column is one digit wide; nCopies gives an unmodifiable list, which RowBox copies
		// into its own list.
		if (dotIndex == -1)
			return Collections.nCopies(length, digitWidth);
		List<Float> w = new ArrayList<Float>(length);
		for (int i = 0; i < length; i++)
			if (i == dotIndex)
				w.add(dotWidth);
		else
			w.add(digitWidth);
		return w;
	}

	/**
	 * Widens the bounds from the text width to the sum of the column widths
	 * and the spacing between them.
	 */
	@Override
	public void alignWidths(List<Float> widthList, float spacing,
			TextStyle.HorizontalAlign align) {
		widths = widthList;
		charSpacing = spacing;
		strikeAlignment = align;
		// Spacing falls only between characters: widths 10, 4 and 10 with spacing 2 give 2 * 2 +
		// 24 = 28.
		float textWidth = spacing * (length - 1);
		for (int i = 0; i < length; ++i)
			textWidth += widths.get(i);
		// bounds.right minus the text's right edge is the right padding added by expandBounds, so
		// that padding is kept on top of the new width.
		bounds.right = bounds.right - text.getBounds().right + textWidth;
	}

	@Override
	public void layout(PaintMetrics pm, MathBox parent) {
		super.layout(pm, parent);
		paint.setStrokeWidth(1);
		float[] charWidths = new float[1];

		lineHeight = pm.getMinusCenterOffset(paint);
		// Offsets are reset after the child's layout because this box draws every character from
		// its own origin.
		text.layout(pm, this);
		text.setOffsetX(0);
		text.setOffsetY(0);
		// All digits are measured as the width of "0" in this box's paint.
		paint.getTextWidths("0", charWidths);
		digitWidth = charWidths[0];
		if (dotIndex != -1) {
			paint.getTextWidths(".", charWidths);
			dotWidth = charWidths[0];
		}

		// Copied so that expanding by the padding leaves the child's bounds unchanged.
		bounds = new RectF(text.getBounds());
		// state is set by prepareRender, which has to run before layout.
		expandBounds(pm, bounds, state.compact);
	}

	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);
		text.prepareRender(state);
	}

	@Override
	public void collectBoxes(List<MathBox> boxes) {
		// The child's span was cleared, so the whole number is collected as one box.
		if (span != null)
			boxes.add(this);
	}

	/**
	 * Draws each character aligned within its column, followed by the strike
	 * lines set for that column.
	 */
	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		if (debugDraw) {
			if (debugPaint == null) {
				debugPaint = new Paint();
				debugPaint.setStyle(Paint.Style.STROKE);
				debugPaint.setStrokeWidth(1);
				debugPaint.setColor(0xFF8080FF);
			}
		}

		paint.setColor(attributes.textColor.getArgb());
		canvas.save();
		final String number = text.getText();
		final RectF textBox = text.getBounds();
		for (int i = 0; i < length; i++) {
			String digit = number.substring(i, i + 1);
			// widths is set by the list-based layout, which must run before drawing and give at
			// least length entries.
			float col_width = widths.get(i);
			float tx = 0.0f;
			switch (strikeAlignment) {
			case center:
				// With a 14-wide column and a 10-wide digit, centering shifts the glyph by 2.
				float eff_width = (i == dotIndex) ? col_width - dotWidth
						: col_width - digitWidth;
				tx += eff_width / 2;
				break;
			case right:
				tx += (i == dotIndex) ? col_width - dotWidth : col_width
						- digitWidth;
				break;

			case left:
				break;

			default:
				break;
			}
			canvas.translate(tx, 0);
			canvas.drawText(digit, 0, 0, paint);
			// strikes can hold fewer entries than characters if applyAttributes ran for fewer
			// cells.
			if (i < strikes.size()) {
				EnumSet<ScriptAttributes.StrikeStyle> array = strikes.get(i);
				if (array != null) {
					for (ScriptAttributes.StrikeStyle s : array) {
						switch (s) {
						case VerticalStrike:
							// Strike coordinates are local to the glyph and always span
							// digitWidth, including in the dot column.
							canvas.drawLine(digitWidth / 2, textBox.top,
									digitWidth / 2, textBox.bottom, paint);
							break;

						case HorizontalStrike:
							canvas.drawLine(0, bounds.centerY(), digitWidth,
									bounds.centerY(), paint);
							break;

						case DownDiagonalStrike:
							canvas.drawLine(0, textBox.top, digitWidth,
									textBox.bottom, paint);
							break;

						case UpDiagonalStrike:
							canvas.drawLine(0, textBox.bottom, digitWidth,
									textBox.top, paint);
							break;
						default:
							break;
						}
					}
				}
			}
			// Together with tx this advances exactly col_width + charSpacing per column; restore
			// undoes all translations.
			canvas.translate(charSpacing + col_width - tx, 0);
		}
		canvas.restore();
	}

	/*
	 * Sums the columns before the index relative to the span start and adds
	 * the aligned offset within the last of them.
	 */
	@Override
	public float getXForIndex(int index) {
		if (span != null) {
			int n = text.getText().length();
			// The mask drops the affinity flags above bit 11, so only indexes below 4096 survive
			// it; i is the position after the span start, capped at the text length.
			int i = Math.min((index & 0xfff) - span.start, n);
			int j = i - 1;
			int count = widths.size();
			int max = Math.min(j, count);
			float offsetX = 0.0f;
			// Adds whole columns before column j, each with its following spacing.
			for (int k = 0; k < max; ++k) {
				final float previous = widths.get(k);
				offsetX += charSpacing + previous;
			}

			// Adds the right edge of the glyph in column j. Centered, w 14 and digit 10 give (14 +
			// 10) / 2 = 12, the glyph's shift of 2 plus its width.
			if (i > 0 && i <= count) {
				float w = widths.get(j);
				float tx = 0.0f;
				switch (strikeAlignment) {
				case center:
					tx = (w + ((j == dotIndex) ? dotWidth : digitWidth)) / 2f;
					break;

				case right:
					tx = w;
					break;

				case left:
					tx = (j == dotIndex) ? dotWidth : digitWidth;
					break;

				default:
					break;
				}
				offsetX += tx;
			}

			return offsetX;
		}
		// Float.MIN_VALUE is the smallest positive float, so it marks "no span" only by exact
		// comparison.
		return Float.MIN_VALUE;
	}

	/*
	 * Returns the index relative to the start of the span; the first position
	 * is flagged with 0x1000000, the last with 0x2000000.
	 */
	@Override
	public int getIndexForX(float x) {
		if (span != null) {
			int n = text.getText().length();
			int i;
			// Stops at the first column whose left half holds x. With widths of 10 and spacing 2,
			// x = 7 passes column 0 (7 >= 5), leaves -3, and stops at column 1.
			for (i = 0; i < n; ++i) {
				final float w = widths.get(i) + (i > 0 ? charSpacing : 0);
				if (x < w / 2F)
					break;
				x -= w;
			}
			// A hit before the first character yields the flag alone, whose index part is 0; past
			// the last character the flag is ORed onto n.
			if (i == 0)
				i = 0x1000000;
			else if (i == n)
				i |= 0x2000000;
			return span.start + i;
		}
		return -1;
	}

	@Override
	public boolean isBlank() {
		// A number always has characters to draw.
		return false;
	}

	@Override
	public String toString() {
		return "MSNumber [text=" + text.getText() + "]";
	}

	@Override
	public int getColumnSpan() {
		// A number takes one stack cell per character.
		return length;
	}
}
