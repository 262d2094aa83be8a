/*
 * Lays out and draws small box trees under Robolectric, using plain fixed-size boxes as content.
 * One test checks that a fraction bar's thickness given in em scales with the style state's font
 * size. The other checks that a right-aligned strike cell draws its line across the shifted
 * content. The calls run in order: prepareRender before layout, and applyAttributes and
 * alignWidths before drawBackground.
 */
package math.layout;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import app.mathml2.Length;
import app.mathml2.MathColor;
import app.mathml2.Thickness;

/** Boxes whose layout or drawing depends on their own paint and offsets. */
@RunWith(RobolectricTestRunner.class)
public class BoxLayoutTest {

	/** A box of fixed bounds, 20 wide and 10 high, standing on the baseline. */
	private static MathBox block() {
		// An anonymous box with an empty style and no children to collect, so only the bounds set
		// below matter.
		MathBox box = new MathBox(new Attributes()) {
			@Override
			public Attributes getStyle() {
				return new Attributes();
			}

			@Override
			public void collectBoxes(List<MathBox> boxes) {
			}
		};
		// Top at −10 and bottom at 0 put the box above the baseline.
		box.bounds = new RectF(0, -10, 20, 0);
		return box;
	}

	@Test
	public void fractionBarInEmFollowsTheFontSize() {
		FractionOptions options = new FractionOptions();
		options.style = new Thickness(new Length("0.1em"));
		FractionBox fraction = new FractionBox(options);
		fraction.setNumerator(block());
		fraction.setDenominator(block());
		MathStyleState state = new MathStyleState();
		state.fontSize = 40;
		state.displayMode = true;
		// Layout runs after prepareRender, which receives the state with font size 40 and display
		// mode.
		fraction.prepareRender(state);
		fraction.layout(new PaintMetrics(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics()), null);
		// both parts and a bar of 0.1 * 40
		assertEquals(24f, fraction.getBounds().height(), 1e-3f);
	}

	@Test
	public void strikeOfRightAlignedCellCoversTheCell() {
		ScriptAttributes carry = new ScriptAttributes();
		carry.strikes = EnumSet.of(ScriptAttributes.StrikeStyle.HorizontalStrike);
		carry.textColor = MathColor.BLACK;
		StrikeElement cell = new StrikeElement(carry);
		cell.setElement(block());
		cell.applyAttributes(new CarryCell(carry), 1);
		cell.paint = new Paint();
		// One column 30 wide with right alignment leaves 30 − 20 = 10 of space to the left of the
		// 20-wide block.
		cell.alignWidths(Collections.singletonList(30f), 0, TextStyle.HorizontalAlign.right);
		final float[] line = new float[2];
		// The canvas sums translate calls into dx and records the end x-coordinates of the last
		// line drawn, in the cell's own frame.
		cell.drawBackground(new Canvas() {
			float dx;

			@Override
			public void translate(float x, float y) {
				dx += x;
			}

			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
				line[0] = x0 + dx;
				line[1] = x1 + dx;
			}
		});
		// the block moved right by 10, into the cell's last 20
		assertEquals(10f, line[0], 0f);
		assertEquals(30f, line[1], 0f);
	}
}
