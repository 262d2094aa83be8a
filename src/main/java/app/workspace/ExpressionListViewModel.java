/*
 * Holds the expressions of one workspace and turns user actions into repository writes. The
 * expression list and the workspace row arrive from the repository as LiveData. selectedIndex
 * mirrors the workspace's selection column, so a new selection is written to the workspace row and
 * shows up only when that row comes back. Edits change the Expression objects in the current
 * LiveData value and then pass them to the repository; updateSelectedExpression records the
 * earlier text and selection so undo can restore them.
 */
package app.workspace;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import us.evveno.android.db.CalcDatabase;

public class ExpressionListViewModel extends ViewModel {

    private final long workspaceId;
    private final CalcRepository repository;
    private final LiveData<Workspace> workspace;
    private final LiveData<List<Expression>> expressions;
    private final MediatorLiveData<Integer> selectedIndex;
    /** Rows (id, text, selection) as they were before each edit, newest first. */
    private final Deque<Expression> history = new ArrayDeque<>();

    ExpressionListViewModel(Context context, long workspaceId) {
        this.workspaceId = workspaceId;
        repository = new CalcRepository(CalcDatabase.getInstance(context));

        workspace = repository.getWorkspace(workspaceId);
        expressions = repository.getExpressions(workspaceId);

        selectedIndex = new MediatorLiveData<>();
        // MediatorLiveData observes its sources only while it has active observers, so
        // selectedIndex stays unset until something observes it.
        selectedIndex.addSource(workspace, updated -> onWorkspaceChanged(updated));
    }

    private void onWorkspaceChanged(Workspace updated) {
        Integer value = selectedIndex.getValue();
        // Null (no such workspace) and unchanged values are skipped, so observers are not told the
        // same index twice; value != updated.selection unboxes value, which is non-null by then.
        if (updated != null && (null == value || value != updated.selection)) {
            selectedIndex.setValue(updated.selection);
        }
    }

    /**
     * Does nothing until the list has loaded. Example with positions 1, 2, 3 and position 0: the
     * new row takes position 2, the rows at indexes 1 and 2 move to 3 and 4, and the selection
     * becomes 1. With position -1 the row gets position 4 and the selection becomes 3.
     */
    public void addExpression(String text, int selection, int position) {
        List<Expression> expressions = this.expressions.getValue();
        if (null == expressions) {
            return;
        }

        int expressionCount = expressions.size();
        // An empty workspace starts positions at 1; otherwise a row added at the end goes one past
        // the last position, which is the highest because the list is sorted by position.
        int expressionPosition = expressionCount > 0 ?
                expressions.get(expressionCount - 1).position + 1 : 1;
        // A given position means "insert after"; once the oldest row is dropped it may be -1, the
        // front.
        boolean insertAfter = position >= 0;
        // the list is full: drop the oldest expression
        if (expressionCount >= 20) {
            repository.deleteExpression(expressions.get(0));
            // Indexes below refer to the list without the dropped expression.
            expressions = expressions.subList(1, expressionCount);
            expressionCount--;
            position--;
        }

        // insert after the given position and shift the following expressions
        if (insertAfter && position < expressionCount - 1) {
            // The new row takes over the position of the row after the anchor, and that row and
            // every later one move up by one.
            expressionPosition = expressions.get(position + 1).position;
            for (int i = position + 1; i < expressionCount; i++) {
                expressions.get(i).position = expressions.get(i).position + 1;
            }
            // Only the shifted rows are written; subList is a view, so it holds the same objects
            // the loop just changed.
            repository.updateExpressions(expressions.subList(position + 1, expressionCount));
            position++;
        } else {
            position = expressionCount;
        }
        Expression e = new Expression();
        e.workspaceId = workspaceId;
        e.text = text;
        e.selection = selection;
        e.position = expressionPosition;

        repository.insertExpression(e);
        // The selection is a list index, and it matches the new row's index once the re-sorted
        // list arrives.
        setSelection(position);
    }

    public void clearExpressions() {
        List<Expression> expressions = this.expressions.getValue();
        if (expressions != null) {
            repository.deleteExpressions(expressions);
            setSelection(0);
        }
    }

    public void removeSelectedExpression() {
        Integer position = selectedIndex.getValue();
        List<Expression> expressions = this.expressions.getValue();
        if (expressions != null && position != null &&
                position >= 0 && position < expressions.size()) {
            Expression toDelete = expressions.get(position);
            // Removing the last row moves the selection up by one; otherwise the index stays and
            // lands on the row that followed. Example: with 4 rows, index 3 selected gives 2,
            // while index 1 selected stays 1.
            int updatedPosition = (position == expressions.size() - 1 && position > 0)
                    ? position - 1 : position;
            repository.deleteExpression(toDelete);
            setSelection(updatedPosition);
        }
    }

    /**
     * Both indexes must be in range, as get throws otherwise. Example with positions 1, 2, 3, 4,
     * moving index 3 to 1: the moved row takes position 2, indexes 1 and 2 become 3 and 4, and
     * indexes 1 to 3 are written. The selection is left alone.
     */
    public void moveExpression(int fromPosition, int toPosition) {
        List<Expression> expressions = this.expressions.getValue();
        if (expressions != null) {
            Expression source = expressions.get(fromPosition);
            Expression target = expressions.get(toPosition);

            if (fromPosition > toPosition) {
                source.position = target.position;
                for (int i = toPosition; i < fromPosition; i++)
                    expressions.get(i).position++;
                repository.updateExpressions(expressions.subList(toPosition, fromPosition + 1));
            } else {
                source.position = target.position;
                for (int i = toPosition; i > fromPosition; i--)
                    expressions.get(i).position--;
                repository.updateExpressions(expressions.subList(fromPosition, toPosition + 1));
            }
        }
    }

    public void setSelection(int selection) {
        Workspace w = workspace.getValue();
        // Only a real change is written; the cached Workspace is changed in place before the
        // write.
        if (w != null && w.selection != selection) {
            w.selection = selection;
            repository.updateWorkspace(w);
        }
    }

    public void setExpressionOffsetX(float offsetX) {
        Integer position = selectedIndex.getValue();
        List<Expression> expressions = this.expressions.getValue();
        if (expressions != null && position != null &&
                position >= 0 &&
                position < expressions.size()) {
            Expression current = expressions.get(position);
            current.offsetX = offsetX;
            repository.updateExpression(current);
        }
    }

    public void updateSelectedExpression(String text, int selection) {
        Integer position = selectedIndex.getValue();
        List<Expression> expressions = this.expressions.getValue();
        if (expressions != null && position != null &&
                position >= 0 &&
                position < expressions.size()) {
            Expression current = expressions.get(position);
            // Only id, text and selection are copied, since those are all that undo puts back.
            Expression before = new Expression();
            before.id = current.id;
            before.text = current.text;
            before.selection = current.selection;
            history.push(before);
            current.text = text;
            current.selection = selection;
            repository.updateExpression(current);
        }
    }

    /**
     * Takes back the last steps edits of updateSelectedExpression, newest first, on rows that
     * still exist.
     */
    public void undo(int steps) {
        List<Expression> expressions = this.expressions.getValue();
        // An entry popped for a row no longer in the list still uses up a step; nothing is popped
        // while the list has not loaded.
        for (int i = 0; i < steps && !history.isEmpty() && expressions != null; i++) {
            Expression before = history.pop();
            for (Expression current : expressions) {
                if (current.id == before.id) {
                    current.text = before.text;
                    current.selection = before.selection;
                    repository.updateExpression(current);
                }
            }
        }
    }

    public LiveData<List<Expression>> getExpressions() {
        return expressions;
    }

    public LiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

}
