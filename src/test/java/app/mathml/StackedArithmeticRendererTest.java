/*
 * Renders rows such as "47+85" or "1234/7" as stacked school arithmetic, checks the text of the
 * resulting box tree for each carry, partial result and remainder, then draws it to a bitmap.
 * render must run before assertHas, because it stores the tree text that assertHas searches. The
 * division and multiplication names select how the stack is arranged.
 */
package app.mathml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.BitSet;

import app.flow.MathViewModel;
import app.mathml2.MathColor;
import app.parser.Parser;
import calc.format.FormatOptions;
import math.layout.AttributeDictionary;
import math.layout.DataRow;
import math.layout.ExpressionHandler;
import math.layout.MathStyleState;
import math.layout.PaintMetrics;
import math.layout.StackLayoutBox;
import state.Term;
import us.evveno.android.arithm.R;

/** Each operation of a row, from its text through the renderer and the box tree to a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StackedArithmeticRendererTest {
	/**
	 * Text of the last rendered tree, set by render and read by assertHas and the multiplication
	 * check.
	 */
	private String tree;

	private DataRow render(String text, String division, String multiplication) throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		ExpressionHandler handler = new ExpressionHandler(
				new AttributeDictionary(res, res.getXml(R.xml.operator_dictionary)), new BitSet());
		// The renderer writes boxes into the handler through the wrapper made by createHandler,
		// and the root is read back from the handler afterwards.
		new StackedArithmeticRenderer(division, multiplication).render(
				new Parser(new Term(), new FormatOptions()).parse(text), MathViewModel.createHandler(handler));
		DataRow root = handler.getRoot();
		tree = root.toString();
		return root;
	}

	/** Lays the row out, draws it black on white and counts the dark pixels. */
	private static int draw(DataRow root) {
		MathStyleState state = new MathStyleState();
		state.fontSize = 40;
		state.textColor = MathColor.BLACK;
		// Styles are applied before layout, and layout before the bounds are read, since the
		// bitmap size comes from those bounds.
		root.prepareRender(state);
		root.layout(new PaintMetrics(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics()), null);
		RectF b = root.getBounds();
		// Two extra pixels leave a one-pixel margin on each side and also cover the width lost
		// when the float bounds are cut to int.
		Bitmap bitmap = Bitmap.createBitmap((int) b.width() + 2, (int) b.height() + 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFFFFFFF);
		// Moves the box's top-left corner to (1, 1), inside the margin.
		canvas.translate(1 - b.left, 1 - b.top);
		root.drawBackground(canvas);
		int dark = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if ((bitmap.getPixel(x, y) & 0xFF) < 128)
					dark++;
		return dark;
	}

	private void assertHas(String... parts) {
		for (String part : parts)
			assertTrue(part + " in " + tree, tree.contains(part));
	}

	@Test
	public void addition() throws Exception {
		// 7+5=12 carries into the tens, 4+8+1=13 carries into the hundreds, giving 132.
		DataRow root = render("47+85", "lefttop", "stacked");
		// carries over the hundreds and tens, none over the units
		assertHas("MSCarries [columns=[MSCarry [data=MSData [element=MNumber [text=1]]], "
				+ "MSCarry [data=MSData [element=MNumber [text=1]]], MSCarry [data=MSData [element=MNone []]]]]",
				"MSNumber [text=47]", "MSNumber [text=85]", "MSLine [], MSRow [columns=[MSNumber [text=132]]]");
		assertTrue(draw(root) > 0);
	}

	@Test
	public void subtraction() throws Exception {
		DataRow root = render("100-37", "lefttop", "stacked");
		// borrows: 1 becomes 0, the middle 0 becomes 9, the units 0 becomes 10
		assertHas("MSCarries [columns=[MSCarry [data=MSData [element=MNumber [text=0]]], "
				+ "MSCarry [data=MSData [element=MNumber [text=9]]], MSCarry [data=MSData [element=MNumber [text=10]]]]]",
				"MSNumber [text=100]", "MSNumber [text=37]", "MSLine [], MSRow [columns=[MSNumber [text=63]]]");
		assertTrue(draw(root) > 0);
	}

	@Test
	public void multiplication() throws Exception {
		for (String look : new String[]{"stacked", "leftright"}) {
			// 12x4=48 and 12x3=36 shifted one place sum to 48+360=408, where 4+6=10 in the tens
			// carries 1.
			DataRow root = render("12*34", "lefttop", look);
			// partial products 12x4 and 12x3, the carry of their sum, and the product
			assertHas("MSRow [columns=[MSNumber [text=48]]]", "MSRow [columns=[MSNumber [text=36]]]",
					"MSCarries [columns=[MSCarry [data=MSData [element=MNumber [text=1]]]",
					"MSLine [], MSRow [columns=[MSNumber [text=408]]]");
			// Only the left-to-right look puts an operator right after the first factor.
			assertEquals(look.equals("leftright"), tree.contains("MSNumber [text=12], MSData [element=MOperator"));
			assertTrue(draw(root) > 0);
		}
	}

	@Test
	public void division() throws Exception {
		for (String look : new String[]{"lefttop", "mediumstackedrightright", "righttop", "left)(right", ":right=right", "stackedleftleft"}) {
			// 12-7=5, bring down 3: 53-49=4, bring down 4: 44-42=2, so the quotient is 176 with
			// remainder 2.
			DataRow root = render("1234/7", look, "stacked");
			// divisor, quotient, dividend, then the steps down to the remainder 2
			assertHas("MSRow [columns=[MSNumber [text=7]]], MSRow [columns=[MSNumber [text=176]]], MSRow [columns=[MSNumber [text=1234]]], "
					+ "MSRow [columns=[MSNumber [text=7]]], MSLine [], MSRow [columns=[MSNumber [text=53]]], "
					+ "MSRow [columns=[MSNumber [text=49]]], MSLine [], MSRow [columns=[MSNumber [text=44]]], "
					+ "MSRow [columns=[MSNumber [text=42]]], MSLine [], MSRow [columns=[MSNumber [text=2]]]");
			// The first child's style must be a StackLayoutBox whose layout type is the one named
			// by the look string.
			assertEquals(StackLayoutBox.LayoutType.fromName(look),
					((StackLayoutBox) root.getChildren().get(0).getStyle()).layoutType);
			assertTrue(draw(root) > 0);
		}
	}
}
