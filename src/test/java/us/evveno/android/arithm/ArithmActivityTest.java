/*
 * Drives the main calculator screen under Robolectric with native graphics. Each test starts from
 * a closed database and a cleared view-model factory with the licence granted, starts
 * ArithmActivity, and idles the main looper until the row list and its rendering settle. Rows are
 * read from the RecyclerView's ListAdapter and compared as comma-joined expression texts. Other
 * test classes share the static helpers freshStateWithLicence, closeAll and await, so the same
 * order holds there: fresh state before the first start, closeAll after the last.
 */
package us.evveno.android.arithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.flow.Equation;
import app.license.AppState;
import us.evveno.android.db.CalcDatabase;
import us.evveno.android.keyboard.KeyboardViewTest;

/**
 * The main screen behind the licence check (the test grants it): rows in the Room database "calc",
 * the FAB menu, the style panels, the keyboard in the bottom sheet, and share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArithmActivityTest {

    /**
     * Set by start and used by the helpers; it stays null when a test never starts the screen, and
     * both closeAll and waitFor allow that.
     */
    private ActivityController<ArithmActivity> controller;

    @Before
    public void grantLicence() throws Exception {
        freshStateWithLicence();
    }

    @After
    public void reset() throws Exception {
        closeAll(controller);
    }

    /** A closed database and a fresh view-model factory, with the licence granted (also used by RowListTest). */
    static void freshStateWithLicence() throws Exception {
        closeDatabase();
        // AndroidX keeps the first test's Application in this factory; the view models of the
        // next test would open that test's database file
        java.lang.reflect.Field f = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class
                .getDeclaredField("sInstance");
        // Reflection reaches the private static field; setting it to null makes AndroidX build a
        // new factory for the current Application.
        f.setAccessible(true);
        f.set(null, null);
        // Without this flag the activity shows the licence dialog and finishes, as
        // PromptsAndAdsTest checks.
        AppState.licensed = true;
    }

    /** Ends the activity, takes the licence back and deletes the database "calc". */
    static void closeAll(ActivityController<ArithmActivity> controller) throws Exception {
        // A controller that is already destroyed, as after a restart inside a test, is not driven
        // through its lifecycle again.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Runs what the teardown posted before the flags are cleared and the database goes away.
        shadowOf(Looper.getMainLooper()).idle();
        AppState.licensed = false;
        AppState.exitRequested = false;
        closeDatabase();
        // Deleting the file gives the next test a fresh database, the kind of first start that
        // fabRowsSurviveARestart relies on.
        org.robolectric.RuntimeEnvironment.getApplication().deleteDatabase("calc");
    }

    /** As if the process ended: the next getInstance opens the file "calc" again. */
    private static void closeDatabase() throws Exception {
        java.lang.reflect.Field f = CalcDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        CalcDatabase db = (CalcDatabase) f.get(null);
        if (db != null) {
            java.util.concurrent.CountDownLatch written = new java.util.concurrent.CountDownLatch(1);
            // A no-op task counts the latch down once it runs through db.execute. The wait gives
            // up after 20 s without failing, and the database is closed either way.
            db.execute(written::countDown);
            written.await(20, java.util.concurrent.TimeUnit.SECONDS);
            db.close();
        }
        // Cleared also when no instance was open, so the next getInstance builds a new one.
        f.set(null, null);
    }

    /** Idles the main looper until the condition holds or about 20 s have passed; answers the condition. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 tries with 10 ms sleeps, about 20 s plus idle time; the loop ends early as
        // soon as the condition holds.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle and check, so a condition met only by the last idle still answers true.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        boolean met = await(condition);
        // The message carries the current row texts, which show what the screen held when the wait
        // failed.
        assertTrue(what + ": " + (controller == null ? "" : texts()), met);
    }

    private ArithmActivity start() throws InterruptedException {
        // setup runs create, start, postCreate, resume and visible; the rows arrive later, hence
        // the wait.
        controller = Robolectric.buildActivity(ArithmActivity.class).setup();
        waitFor("rows shown", () -> rows().size() > 0);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private List<Equation> rows() {
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // No list view reads as no rows rather than a NullPointerException.
        if (list == null) {
            return List.of();
        }
        // getCurrentList is the list last submitted to the adapter, which is what the screen
        // shows.
        return ((ListAdapter<Equation, ?>) list.getAdapter()).getCurrentList();
    }

    private String texts() {
        StringBuilder sb = new StringBuilder();
        for (Equation e : rows()) {
            // Rows "1289+347" and "0+0" give "1289+347,0+0", with no separator before the first.
            sb.append(sb.length() == 0 ? "" : ",").append(e.getExpression());
        }
        return sb.toString();
    }

    /**
     * True only when at least one row is shown and every row has a render style; an empty list
     * reads as not rendered.
     */
    private boolean rendered() {
        for (Equation e : rows()) {
            if (e.getRenderStyle() == null) {
                return false;
            }
        }
        return !rows().isEmpty();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    private void insertAddition() throws InterruptedException {
        // Counts the rows first, so the wait can tell when the new row has arrived.
        int n = rows().size();
        click(R.id.fabMain);
        click(R.id.fabAddition);
        // Waits for rendering too, so later taps and render-style checks find a laid-out row.
        waitFor("row added", () -> rows().size() == n + 1 && rendered());
    }

    private void tap(String label) {
        KeyboardViewTest.tap(controller.get().findViewById(R.id.kbd_math), label);
    }

    @Test
    public void firstRunImportsTheHistoryFile() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Writes the history file before the first start: its JSON has two items, the second with
        // shiftx 4, and selected 1.
        try (FileOutputStream out = context.openFileOutput("arithm_history", Context.MODE_PRIVATE)) {
            out.write("{\"items\":[{\"expr\":\"12+5\"},{\"expr\":\"7*3\",\"shiftx\":4}],\"selected\":1}\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        start();
        waitFor("imported", () -> "12+5,7*3".equals(texts()) && rendered());
        // The second row keeps shiftx from the file as its horizontal shift.
        assertEquals(4f, rows().get(1).getShiftX(), 0f);
    }

    @Test
    public void fabRowsSurviveARestart() throws Exception {
        start();
        // A fresh database shows the sample row 1289+347.
        waitFor("sample row", () -> "1289+347".equals(texts()) && rendered());
        insertAddition();
        assertEquals("1289+347,0+0", texts());

        // Destroying the activity and closing the database act like the end of the process; only
        // the file "calc" stays.
        controller.pause().stop().destroy();
        closeDatabase();
        start();
        // The second start reads both rows back from that file.
        waitFor("rows back", () -> "1289+347,0+0".equals(texts()));
    }

    @Test
    public void styleClickRerendersTheDivision() throws Exception {
        ArithmActivity activity = start();
        // n is the index the new division row gets, at the end of the list.
        int n = rows().size();
        click(R.id.fabMain);
        click(R.id.fabDivision);
        waitFor("division row", () -> rows().size() == n + 1 && rendered());
        View panel = activity.findViewById(R.id.scrollDivisionStyle);
        waitFor("division panel", () -> panel.getVisibility() == View.VISIBLE);
        // Kept for an identity comparison, because a new render-style object marks a new
        // rendering.
        Object before = rows().get(n).getRenderStyle();

        click(R.id.buttonDivisionRightTop);
        waitFor("rendered again", () -> rendered() && rows().get(n).getRenderStyle() != before);
        // The preference is read after the activity has paused.
        controller.pause();
        assertEquals("righttop", app.license.PrefsHelper.getPreferences(activity)
                .getString("longDivStyle", null));
    }

    @Test
    public void keyboardAndHardwareKeysEditTheSelectedRow() throws Exception {
        ArithmActivity activity = start();
        insertAddition();
        View sheet = activity.findViewById(R.id.bottomSheet);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        // The new selected row brings up the keyboard in the bottom sheet.
        waitFor("sheet shown", () -> behavior.getState() == BottomSheetBehavior.STATE_EXPANDED);

        tap("7");
        tap("5");
        // Typing into the new 0+0 row replaces its first 0: 7 then 5 give 75+0, and DEL leaves
        // 7+0.
        waitFor("typed", () -> texts().endsWith(",75+0"));
        tap("DEL");
        waitFor("deleted", () -> texts().endsWith(",7+0"));
        // Sent as a down and up pair, like a real key press; the digit lands in the same operand
        // and gives 73+0.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
        waitFor("hardware key", () -> texts().endsWith(",73+0"));

        // Back first hides the keyboard sheet and keeps the activity running.
        activity.onBackPressed();
        waitFor("sheet hidden", () -> behavior.getState() == BottomSheetBehavior.STATE_HIDDEN);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void shareSendsTheWorksheetAsPng() throws Exception {
        ArithmActivity activity = start();
        insertAddition();
        shadowOf(activity).clickMenuItem(R.id.menuShare);
        // The share menu starts a chooser that wraps an ACTION_SEND intent; its stream is a
        // content URI of type image/png.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("image/png", activity.getContentResolver().getType(uri));
        // Robolectric's pipe is a file: read on until the provider's writer has written a whole PNG
        InputStream in = activity.getContentResolver().openInputStream(uri);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        Bitmap png = null;
        // Up to 1000 rounds with 20 ms sleeps. Each round drains what can be read so far and then
        // decodes all bytes; decodeByteArray gives null for a partial image, so the loop goes on.
        for (int i = 0; i < 1000 && png == null; i++) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            png = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
            Thread.sleep(20);
        }
        assertNotNull(png);
        assertTrue(png.getWidth() > 0 && png.getHeight() > 0);
    }

    @Test
    public void settingsReachTheMainScreen() throws Exception {
        ArithmActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menuSettings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is built into a real SettingsActivity, since the shadow only records
        // started activities.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        ((androidx.preference.SwitchPreferenceCompat) fragment.findPreference("keepScreenOn")).performClick();
        ((androidx.preference.SwitchPreferenceCompat) fragment.findPreference("vibrationFeedback")).performClick();

        // Stopping and restarting let the main screen apply the changed settings on its way back.
        controller.pause().stop();
        controller.restart().resume();
        waitFor("applied", () -> activity.findViewById(R.id.recyclerView).getKeepScreenOn());
        // The clicks flipped both switches: keepScreenOn is now on and vibration off, while sound
        // keeps its default of on.
        assertTrue(!activity.findViewById(R.id.kbd_math).isHapticFeedbackEnabled());
        assertTrue(activity.findViewById(R.id.kbd_math).isSoundEffectsEnabled());
    }

    @Test
    public void keyboardFeedbackSettingsApplyAtStart() throws Exception {
        // Stored before the first start so that the start reads it; haptic feedback keeps its
        // default of on.
        app.license.PrefsHelper.getPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("soundFeedback", false).commit();
        ArithmActivity activity = start();
        View keyboard = activity.findViewById(R.id.kbd_math);
        assertTrue(keyboard.isHapticFeedbackEnabled());
        assertTrue(!keyboard.isSoundEffectsEnabled());
    }

    @Test
    public void copyPopupPutsTheResultOnTheClipboard() throws Exception {
        ArithmActivity activity = start();
        waitFor("sample row", () -> "1289+347".equals(texts()) && rendered());
        // The last annotated box with a notation among the first row's children is taken as the
        // result box.
        math.layout.MathBox result = null;
        for (math.layout.MathBox box : rows().get(0).getChildren()) {
            if (box.isAnnotated() && box.getNotation() != null) {
                result = box;
            }
        }
        assertNotNull(result);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0).findViewById(R.id.expressionView);
        // The centre of the box in view coordinates: its absolute offset plus its extent's centre,
        // shifted by the row view's padding.
        float x = result.getAbsoluteOffsetX() + result.getExtent().centerX() + row.getPaddingLeft();
        float y = result.getAbsoluteOffsetY() + result.getExtent().centerY() + row.getPaddingTop();
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.PopupWindow popup =
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        androidx.appcompat.widget.Toolbar toolbar = popup.getContentView().findViewById(R.id.copy_toolbar);
        // Runs the copy item of the popup's toolbar as if it were tapped.
        toolbar.getMenu().performIdentifierAction(android.R.id.copy, 0);
        android.content.ClipboardManager clipboard =
                activity.getSystemService(android.content.ClipboardManager.class);
        // 1289 + 347 = 1636, the result of the sample row.
        assertEquals("1636", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
