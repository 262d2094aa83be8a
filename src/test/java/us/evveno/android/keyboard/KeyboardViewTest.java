/*
 * Builds a math keyboard from the number panel XML and lays it out at full display width. It
 * checks the first key's size, then taps keys by label with synthetic touch events. A recording
 * listener logs which handler each key reaches, in order.
 */
package us.evveno.android.keyboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.arithm.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardViewTest {

    /**
     * JUnit makes a new instance for each test, so the log starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Every handler logs its call and returns true except handleEnter, which returns false;
     * handleText's x and hit arguments are not logged.
     */
    private final KeyActionListener recorder = new KeyActionListener() {
        @Override
        public boolean handleText(String key, int x, boolean hit) {
            calls.add("text " + key);
            return true;
        }

        @Override
        public boolean handleDelete() {
            calls.add("delete");
            return true;
        }

        @Override
        public boolean handleEnter() {
            calls.add("enter");
            return false;
        }

        @Override
        public boolean moveCursor(int direction) {
            calls.add("move " + direction);
            return true;
        }
    };

    public static void tap(KeyboardView view, String label) {
        // Takes the first key whose label, turned into a string, matches, and taps its centre: x
        // from the scaled geometry, y from the raw row position. AssertionError names the label
        // when no key matches.
        for (Key key : view.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                float x = key.getScaledX() + key.getScaledWidth() / 2f;
                float y = key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void mathNumberKeysReachTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        KeyboardView view = new MathKeyboardView(context, null);
        // Panel 0 is the only layout given, the math_number XML.
        KeyboardController controller = new KeyboardController(view, new int[] {R.xml.math_number});
        controller.setPanel(0);
        controller.setListener(recorder);
        // Measured exactly at the display width, so the 25%p key width resolves against the full
        // screen.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // <Keyboard keyWidth="25%p" keyHeight="52dp">: four columns, rows 52dp high
        Key seven = view.getKeyboard().getKeys().get(0);
        // Integer division; e.g. a width of 320 gives keys 80 pixels wide.
        assertEquals(width / 4, seven.getScaledWidth());
        // 52dp in pixels, rounded; at density 1 that is 52.
        assertEquals(Math.round(52 * context.getResources().getDisplayMetrics().density), seven.height);

        tap(view, "7");
        tap(view, "5");
        tap(view, "DEL");
        tap(view, ".");
        // DEL reaches handleDelete rather than handleText, and the keys arrive in tap order.
        assertEquals(List.of("text 7", "text 5", "delete", "text ."), calls);
    }
}
