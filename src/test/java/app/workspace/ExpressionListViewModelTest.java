/*
 * Fills one workspace with 20 rows through the view model and checks where later rows go once the
 * list is full. Writes go through the database executor; drain waits for them before waitFor polls
 * the LiveData and pumps the main looper. After each test the database is closed and its cached
 * instance cleared.
 */
package app.workspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import us.evveno.android.db.CalcDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionListViewModelTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks up to 1000 times, 20 ms apart, running main-looper tasks between checks, then fails
     * if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("condition met", true, condition.getAsBoolean());
    }

    /** Runs after the writes queued so far on the database thread. */
    private void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        CalcDatabase.getInstance(app).execute(done::countDown);
        // Waits at most 20 seconds; a timeout is not reported here, so the next waitFor catches a
        // missing write.
        done.await(20, TimeUnit.SECONDS);
    }

    @After
    public void closeDatabase() throws Exception {
        CalcDatabase.getInstance(app).close();
        // Clearing the private static instance by reflection makes the next test build a new
        // database instead of reusing the closed one.
        java.lang.reflect.Field f = CalcDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void addingToAFullListKeepsTheNewRowAfterItsTarget() throws Exception {
        CalcDatabase db = CalcDatabase.getInstance(app);
        Workspace w = new Workspace();
        w.id = 1;
        db.execute(() -> db.workspaceDao().insert(w));
        // The workspace must exist before the view model for it is created.
        drain();
        ExpressionListViewModel model = new ExpressionListViewModelFactory(app, 1)
                .create(ExpressionListViewModel.class);
        LiveData<List<Expression>> rows = model.getExpressions();
        // Observers keep both LiveData values active so they keep updating.
        rows.observeForever(list -> { });
        model.getSelectedIndex().observeForever(i -> { });
        for (int i = 0; i < 20; i++) {
            final int n = i;
            // Each add waits until the previous one has shown up, so the rows keep the order "0+0"
            // to "19+0".
            waitFor(() -> rows.getValue() != null && rows.getValue().size() == n);
            model.addExpression(i + "+0", 0, -1);
            drain();
        }
        waitFor(() -> rows.getValue().size() == 20);

        // full: the oldest row "0+0" goes, the new one lands right after "5+0"
        model.addExpression("x", 0, 5);
        drain();
        waitFor(() -> "x".equals(rows.getValue().get(5).text));
        List<String> texts = new ArrayList<>();
        for (Expression e : rows.getValue()) {
            texts.add(e.text);
        }
        assertEquals("[1+0, 2+0, 3+0, 4+0, 5+0, x, 6+0, 7+0, 8+0, 9+0, 10+0, 11+0, 12+0, 13+0, "
                + "14+0, 15+0, 16+0, 17+0, 18+0, 19+0]", texts.toString());
        // The new row becomes the selected one.
        waitFor(() -> model.getSelectedIndex().getValue() == 5);

        // after the first row: the oldest row goes and the new one becomes the first
        model.addExpression("y", 0, 0);
        drain();
        // After "x" was added the oldest row is "1+0", so dropping it leaves "2+0" right after
        // "y".
        waitFor(() -> "y".equals(rows.getValue().get(0).text) && "2+0".equals(rows.getValue().get(1).text));
        waitFor(() -> model.getSelectedIndex().getValue() == 0);
    }
}
