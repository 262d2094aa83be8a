/*
 * Gives the view models one place to read and change stored workspaces and expressions. The
 * constructor takes the workspace and expression DAOs from the given CalcDatabase once. The two
 * get methods return the DAOs' LiveData queries directly. Each public write wraps a private do*
 * helper in a lambda and hands it to database.execute instead of calling the DAO itself.
 */
package app.workspace;

import androidx.lifecycle.LiveData;

import java.util.List;

import us.evveno.android.db.CalcDatabase;

public class CalcRepository {

    private final CalcDatabase database;
    private final WorkspaceDao workspaceDao;
    private final ExpressionDao expressionDao;

    public CalcRepository(CalcDatabase database) {
        this.database = database;
        workspaceDao = database.workspaceDao();
        expressionDao = database.expressionDao();
    }

    /**
     * Each do* helper is the body that database.execute runs for the matching public method;
     * within this class they are only reached through those lambdas.
     */
    private void doDeleteExpression(Expression expression) {
        expressionDao.delete(expression);
    }

    private void doDeleteExpressions(List<Expression> expressions) {
        expressionDao.deleteAll(expressions);
    }

    private void doInsertExpression(Expression expression) {
        expressionDao.insert(expression);
    }

    private void doUpdateWorkspace(Workspace workspace) {
        workspaceDao.update(workspace);
    }

    private void doUpdateExpression(Expression expression) {
        expressionDao.update(expression);
    }

    private void doUpdateExpressions(List<Expression> expressions) {
        expressionDao.updateAll(expressions);
    }

    /**
     * The DAO deletes by id alone, so only expression.id has to be right here.
     */
    public void deleteExpression(Expression expression) {
        database.execute(
                () -> doDeleteExpression(expression)
        );
    }

    public void deleteExpressions(List<Expression> expressions) {
        database.execute(
                () -> doDeleteExpressions(expressions)
        );
    }

    /**
     * The returned LiveData re-runs its query when the expression table changes, with rows sorted
     * by position.
     */
    public LiveData<List<Expression>> getExpressions(long workspaceId) {
        return expressionDao.getByWorkspace(workspaceId);
    }

    public LiveData<Workspace> getWorkspace(long workspaceId) {
        return workspaceDao.getById(workspaceId);
    }

    /**
     * Leave expression.id at 0 for a new row: the insert binds 0 as NULL instead of using it as
     * the key.
     */
    public void insertExpression(Expression expression) {
        database.execute(
                () -> doInsertExpression(expression)
        );
    }

    public void updateExpression(Expression expression) {
        database.execute(
                () -> doUpdateExpression(expression)
        );
    }

    public void updateWorkspace(Workspace workspace) {
        database.execute(
                () -> doUpdateWorkspace(workspace)
        );
    }

    public void updateExpressions(List<Expression> expressions) {
        database.execute(
                () -> doUpdateExpressions(expressions)
        );
    }

}
