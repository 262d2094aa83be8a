/*
 * Seeds the database with one workspace holding the row "1234/7", caret at 4, then loads it
 * through the list view model, types "5" through the editor and waits for the stored row to
 * change. The await helper keeps each LiveData observed and pumps the main looper until a
 * condition on its value holds, so each step sees what the previous one wrote. The edited text is
 * rendered last and its tree is checked for the new dividend and quotient.
 */
package app.arithm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.function.Predicate;

import app.flow.Equation;
import app.workspace.Expression;
import app.workspace.ExpressionListViewModel;
import app.workspace.ExpressionListViewModelFactory;
import app.workspace.Workspace;
import us.evveno.android.arithm.math.ExpressionViewTest;
import us.evveno.android.db.CalcDatabase;

/** Typing a digit into the selected row changes its text in the workspace and its rendering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressionEditorTest {

	/**
	 * Polls at most 1000 times with 20 ms sleeps, about 20 seconds, then fails through the
	 * assertion if the value is still null or not ready.
	 */
	private static <T> T await(LiveData<T> data, Predicate<T> ready) throws InterruptedException {
		// An observer keeps the LiveData active so it publishes values at all; the empty body
		// ignores them.
		data.observeForever(value -> { });
		for (int i = 0; i < 1000 && (data.getValue() == null || !ready.test(data.getValue())); i++) {
			Thread.sleep(20);
			// Idling the main looper runs the posted tasks that deliver new values.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(data.getValue() != null && ready.test(data.getValue()));
		return data.getValue();
	}

	@Test
	public void typedDigitChangesTheRowAndItsRendering() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CalcDatabase db = CalcDatabase.getInstance(app);
		// The inserts run on their own thread, and join returns only after both rows are written,
		// before the view model first reads them.
		Thread insert = new Thread(() -> {
			Workspace workspace = new Workspace();
			workspace.id = 1;
			db.workspaceDao().insert(workspace);
			Expression row = new Expression();
			row.workspaceId = 1;
			row.position = 1;
			row.text = "1234/7";
			row.selection = 4;
			db.expressionDao().insert(row);
		});
		insert.start();
		insert.join();

		ExpressionListViewModel rows = new ExpressionListViewModelFactory(app, 1).create(ExpressionListViewModel.class);
		await(rows.getSelectedIndex(), index -> index == 0);
		List<Expression> loaded = await(rows.getExpressions(), list -> list.size() == 1);

		ExpressionEditor editor = new ExpressionEditor(rows);
		// the caret after "1234" is in the dividend
		editor.setItem(new Equation(loaded.get(0)));
		editor.handleText("5", 1, false);

		List<Expression> edited = await(rows.getExpressions(), list -> list.get(0).text.equals("12345/7"));
		// The caret moves one place, from 4 to 5, past the inserted digit.
		assertEquals(5, edited.get(0).selection);
		Equation row = ExpressionViewTest.render(edited.get(0).text).get(0);
		// 12345 / 7 = 1763 remainder 4
		String tree = row.getRenderStyle().toString();
		// The tree is the failure message, so a miss shows what was rendered.
		assertTrue(tree, tree.contains("MSNumber [text=1763]") && tree.contains("MSNumber [text=12345]"));
	}
}
