/*
 * render() sets up a MathViewModel with display metrics, style and typesetter, submits the rows,
 * and polls until the background render publishes them; it is public so other tests can reuse it.
 * The test draws the first rendered row into a bitmap and checks that something dark was painted.
 * It then taps inside the dividend's box and checks that the listener reports the operand's label
 * and caret index.
 */
package us.evveno.android.arithm.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.arithm.ui.MathLoader;
import app.flow.Equation;
import app.flow.MathViewModel;
import app.license.StyleReader;
import math.layout.MathBox;
import us.evveno.android.arithm.R;

/** A row as the worksheet shows it: parsed and rendered in the background, drawn and tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressionViewTest {

	/** Renders the rows through the view model and waits for the background task. */
	public static List<Equation> render(String... rows) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		MathViewModel model = new MathViewModel(app);
		model.setMetrics(app.getResources().getDisplayMetrics());
		model.setSettings(StyleReader.readStyle(app, null));
		// All three setters run before submitRender so the background render has metrics, style
		// and typesetter to work with.
		model.setTypesetter(new MathLoader("lefttop", "stacked"));
		List<Equation> items = new ArrayList<>();
		for (String row : rows)
			items.add(new Equation(row));
		model.submitRender(items);
		// Up to 400 polls of 50 ms, about 20 seconds; running the main looper each time delivers
		// the result posted from the background task.
		for (int i = 0; i < 400 && model.getItems().getValue() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(model.getItems().getValue());
		return model.getItems().getValue();
	}

	@Test
	public void showsTheRowAndPutsTheCaretIntoTheTappedOperand() throws Exception {
		Equation row = render("1234/7").get(0);
		assertNotNull(row.getRenderStyle());

		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		ExpressionView view = new ExpressionView(context, null);
		List<String> inserted = new ArrayList<>();
		view.setExpressionViewListener(new ExpressionView.ExpressionViewListener() {
			@Override public void onFocusChange(boolean focused) { }
			// Records the label and the low 12 bits of end, values 0 to 4095; e.g. end 2 yields
			// "arg1 2".
			@Override public void onInsert(String label, int start, int end) { inserted.add(label + " " + (end & 0xfff)); }
			@Override public void onScrollStart() { }
			@Override public void onScroll(float newX) { }
		});
		view.setExpression(row, 1, true);
		// Exactly 1000 pixels wide with an unspecified height, so the view chooses its own height,
		// which must come out positive.
		view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		assertTrue(view.getMeasuredHeight() > 0);

		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A white background means only pixels the view draws can count; a pixel is dark when its
		// blue channel, the low byte, is below 128.
		canvas.drawColor(0xFFFFFFFF);
		view.draw(canvas);
		int dark = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if ((bitmap.getPixel(x, y) & 0xFF) < 128)
					dark++;
		assertTrue(dark > 0);

		// tap just right of the middle of the dividend 1234 (text indexes 0..4): caret after "12"
		MathBox dividend = null;
		for (MathBox box : row.getChildren())
			if ("arg1".equals(box.getLabel()))
				dividend = box;
		assertNotNull(dividend);
		// The box's absolute offset plus its bounds' centre gives the dividend's centre within the
		// row, +1 moves it just right, and the padding converts it to view coordinates; the
		// expected caret index is 2, after "12".
		float x = (dividend.getAbsoluteOffsetX() + dividend.getBounds().centerX() + 1) + view.getPaddingLeft();
		float y = (dividend.getAbsoluteOffsetY() + dividend.getBounds().centerY()) + view.getPaddingTop();
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Running the main looper lets any posted listener callback run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("arg1 2"), inserted);
	}
}
