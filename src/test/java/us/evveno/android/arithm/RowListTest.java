/*
 * Tests the worksheet's row list with three seeded rows. Each test starts the activity on a
 * history file written before it. The tests cover selection by tap, a drag through the touch
 * helper callback, a two-finger pinch whose zoom ends up in preferences, the menu's Delete, and
 * the error badge with its dialog. The helpers read rows two ways: rows() gives the adapter's
 * current list (model order) and shown() gives the attached child views (screen order), so
 * assertions can compare them. Every wait polls through ArithmActivityTest.await and fails with
 * both orders in its message.
 */
package us.evveno.android.arithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.flow.Equation;
import app.license.AppState;

/**
 * The row list of WorkspaceFragment behind the licence check (the test grants it): select by tap,
 * drag to reorder, pinch zoom saved as calcZoom, delete from the menu, and the error badge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RowListTest {

    /**
     * Set by start(); stays null in a test that never calls it, and reset hands it to closeAll
     * either way.
     */
    private ActivityController<ArithmActivity> controller;

    @Before
    public void grantLicence() throws Exception {
        ArithmActivityTest.freshStateWithLicence();
        Context context = RuntimeEnvironment.getApplication();
        // Written after freshStateWithLicence so the seeded history is on disk when start() builds
        // the activity: three rows, the first one selected.
        try (FileOutputStream out = context.openFileOutput("arithm_history", Context.MODE_PRIVATE)) {
            out.write("{\"items\":[{\"expr\":\"12+5\"},{\"expr\":\"7*3\"},{\"expr\":\"9-4\"}],\"selected\":0}\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void reset() throws Exception {
        ArithmActivityTest.closeAll(controller);
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // On timeout the message carries the model rows and, once the list exists, the shown rows,
        // e.g. "moved: 9-4,12+5,7*3 / 12+5,7*3".
        boolean met = ArithmActivityTest.await(condition);
        assertTrue(what + ": " + texts() + " / " + (list() == null ? "" : shown()), met);
    }

    private RecyclerView list() {
        return controller.get().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private List<Equation> rows() {
        // Returns an empty list until the list view exists, so waits can poll before the fragment
        // is inflated.
        return list() == null ? List.of() : ((ListAdapter<Equation, ?>) list().getAdapter()).getCurrentList();
    }

    private String texts() {
        StringBuilder sb = new StringBuilder();
        for (Equation e : rows()) {
            sb.append(sb.length() == 0 ? "" : ",").append(e.getExpression());
        }
        return sb.toString();
    }

    private WorkspaceFragment.ExpressionViewHolder holder(int position) {
        // Null when no holder is bound at that position (not laid out or scrolled off), which
        // start() waits on for position 2.
        return (WorkspaceFragment.ExpressionViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    /** The rows the list shows, top to bottom. */
    private String shown() {
        StringBuilder sb = new StringBuilder();
        // Maps each attached child back to the model row with the same template id, so the order
        // is the children's layout order; a child whose id matches no row adds nothing.
        for (int i = 0; i < list().getChildCount(); i++) {
            long id = ((WorkspaceFragment.ExpressionViewHolder) list().getChildViewHolder(list().getChildAt(i))).itemId;
            for (Equation e : rows()) {
                if (e.getTemplate().id == id) {
                    sb.append(sb.length() == 0 ? "" : ",").append(e.getExpression());
                }
            }
        }
        return sb.toString();
    }

    private static MotionEvent pinch(long t, int action, float span) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            // Fingers sit symmetrically around (160, 200), apart by span on each axis; e.g. span
            // 100 puts them at (110, 150) and (210, 250).
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200 + (i == 0 ? -span : span) / 2;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // ACTION_DOWN carries only the first finger, as before the second one lands; every other
        // action reports both pointers.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        // The trailing arguments are meta state, button state, x and y precision 1, device id,
        // edge flags, source and flags, all 0 except the precisions.
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private ArithmActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(ArithmActivity.class).setup();
        // The third row needs a bound holder before the test can tap it.
        waitFor("rows shown", () -> "12+5,7*3,9-4".equals(texts()) && holder(2) != null);
        return controller.get();
    }

    @Test
    public void selectDragZoomAndDelete() throws Exception {
        ArithmActivity activity = start();
        // tap the last row: it becomes the selected one
        View row = holder(2).expressionView;
        long t = SystemClock.uptimeMillis();
        // Down and up at (5, 5) inside the row, 50 ms apart, well under a long press, so the view
        // sees a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor("selected", () -> holder(2).expressionView.isSelected() && !holder(0).expressionView.isSelected());

        // drag it to the top through the fragment's ItemTouchHelper callback
        java.lang.reflect.Field f = WorkspaceFragment.class.getDeclaredField("itemTouchHelper");
        // Reads the fragment's helper and the helper's mCallback by reflection, so onMove can be
        // called directly instead of faking a long-press drag.
        f.setAccessible(true);
        java.lang.reflect.Field c = ItemTouchHelper.class.getDeclaredField("mCallback");
        c.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) c.get(f.get(ArithmActivity.getWorkspace(activity)));
        RecyclerView.ViewHolder dragged = holder(2);
        // onMove returns true when the move is accepted, and the dragged holder reports position 0
        // at once, before the list's update settles.
        assertTrue(callback.onMove(list(), dragged, holder(0)));
        assertEquals(0, dragged.getAdapterPosition());
        // a late second load of the rows from the database can leave the top row scrolled away
        waitFor("moved", () -> "9-4,12+5,7*3".equals(texts()) && shown().contains(",")
                && texts().contains(shown()));

        // pinch apart four times wider: the zoom stops at 2
        t = SystemClock.uptimeMillis();
        // Both fingers go down 100 apart, then the spans grow to 1000; the stored zoom is expected
        // to be 2 whatever the raw ratio.
        list().dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 100));
        // The second finger's index 1 is packed into the action bits through
        // ACTION_POINTER_INDEX_SHIFT.
        list().dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        for (float span : new float[]{200, 250, 1000}) {
            // Each move is 20 ms later than the one before, so the gesture detector sees a timed
            // sequence.
            list().dispatchTouchEvent(pinch(t += 20, MotionEvent.ACTION_MOVE, span));
        }
        list().dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1000));
        // The preference is read after pausing because the test expects calcZoom to be saved by
        // then; resuming brings the screen back for the delete step.
        controller.pause();
        assertEquals(2f, app.license.PrefsHelper.getPreferences(activity).getFloat("calcZoom", 1f), 0f);
        controller.resume();

        // the menu's Delete removes the selected (moved) row
        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        // The selected row, 9-4 after the move, is the one removed, leaving the other two in
        // order.
        waitFor("deleted", () -> "12+5,7*3".equals(texts()));
    }

    @Test
    public void errorBadgeOpensTheDialogAndRetryClearsTheRows() throws Exception {
        ArithmActivity activity = start();
        View badge = activity.findViewById(R.id.errorView);
        assertEquals(View.GONE, badge.getVisibility());
        // Baseline count, so the later check asserts only that new exceptions were recorded.
        int logged = FirebaseCrashlytics.getInstance().getRecordedExceptions().size();
        // more than the 20 decimals the column renderer aligns: the rendering throws
        ArithmActivity.getWorkspace(activity).insertText("1+0.000000000000000000001", 1);
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        // the failure is reported to the crash log as well (once per render of the rows, and the
        // database may hand the new rows on twice)
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().size() > logged);

        badge.performClick();
        // Running the main looper lets the click's dialog be created and shown before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button is expected to clear every row and hide the badge again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("cleared", () -> texts().isEmpty() && badge.getVisibility() == View.GONE);
    }
}
