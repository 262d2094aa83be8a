/*
 * Contract for storing expression rows; ExpressionDaoImpl runs each call as SQL, and
 * getByWorkspace yields rows ordered by position.
 */
package app.workspace;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface ExpressionDao {

    void insert(Expression expression);

    void delete(Expression expression);

    void deleteAll(List<Expression> expressions);

    void update(Expression expression);

    void updateAll(List<Expression> expressions);

    LiveData<List<Expression>> getByWorkspace(long id);

}
