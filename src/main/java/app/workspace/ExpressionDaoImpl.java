/*
 * Implements ExpressionDao on a RoomDatabase with three statements for insert, delete and update,
 * built once in the constructor and reused. Each write binds the Expression's fields to numbered
 * parameters and runs in its own transaction, so a list passed to deleteAll or updateAll is
 * applied in full or rolled back. getByWorkspace builds a LiveData through the invalidation
 * tracker, which re-runs the SELECT and builds a fresh list of Expression objects when the
 * expression table changes.
 */
package app.workspace;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExpressionDaoImpl implements ExpressionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Expression> __insertionAdapterOfExpression;

  private final EntityDeletionOrUpdateAdapter<Expression> __deletionAdapterOfExpression;

  private final EntityDeletionOrUpdateAdapter<Expression> __updateAdapterOfExpression;

  public ExpressionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExpression = new EntityInsertionAdapter<Expression>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new Expression whose id was never set is
        // not stored under key 0; OR ABORT makes a constraint clash throw.
        return "INSERT OR ABORT INTO `expression` (`id`,`workspace_id`,`text`,`offsetX`,`position`,`selection`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Expression value) {
        // Parameter numbers follow the column list in the query, starting at 1: id, workspace_id,
        // text, offsetX, position, selection.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.workspaceId);
        // A null text is bound as SQL NULL; bindString only ever gets a non-null value.
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        stmt.bindDouble(4, value.offsetX);
        stmt.bindLong(5, value.position);
        stmt.bindLong(6, value.selection);
      }
    };
    this.__deletionAdapterOfExpression = new EntityDeletionOrUpdateAdapter<Expression>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so the other fields of the Expression passed in play no part in
        // choosing the row.
        return "DELETE FROM `expression` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Expression value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfExpression = new EntityDeletionOrUpdateAdapter<Expression>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the object, and OR REPLACE deletes any other row that the
        // new values would clash with on a unique constraint instead of failing.
        return "UPDATE OR REPLACE `expression` SET `id` = ?,`workspace_id` = ?,`text` = ?,`offsetX` = ?,`position` = ?,`selection` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Expression value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.workspaceId);
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        stmt.bindDouble(4, value.offsetX);
        stmt.bindLong(5, value.position);
        stmt.bindLong(6, value.selection);
        // Parameter 7 fills the WHERE id with the same id as parameter 1, so an update never
        // changes the key itself.
        stmt.bindLong(7, value.id);
      }
    };
  }

  @Override
  public void insert(final Expression expression) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the work back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfExpression.insert(expression);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Expression expression) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfExpression.handle(expression);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<Expression> expressions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element inside this single transaction; an empty
      // list changes nothing.
      __deletionAdapterOfExpression.handleMultiple(expressions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Expression expression) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfExpression.handle(expression);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Expression> expressions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfExpression.handleMultiple(expressions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Expression>> getByWorkspace(final long id) {
    // ORDER BY position makes a row's list index equal its rank by position, which the view model
    // uses as the selection index.
    final String _sql = "SELECT * FROM expression WHERE workspace_id = ? ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The false argument means the query runs outside a transaction; the Callable runs again
    // whenever the tracker reports a change to the expression table while the LiveData is active.
    return __db.getInvalidationTracker().createLiveData(new String[] {"expression"}, false, new Callable<List<Expression>>() {
      @Override
      public List<Expression> call() throws Exception {
        // The statement acquired above is reused on every re-run, so it is not released after each
        // query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetX");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfSelection = CursorUtil.getColumnIndexOrThrow(_cursor, "selection");
          // With no matching rows, the result is an empty list, not null.
          final List<Expression> _result = new ArrayList<Expression>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Expression _item;
            _item = new Expression();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.workspaceId = _cursor.getLong(_cursorIndexOfWorkspaceId);
            if (_cursor.isNull(_cursorIndexOfText)) {
              _item.text = null;
            } else {
              _item.text = _cursor.getString(_cursorIndexOfText);
            }
            _item.offsetX = _cursor.getFloat(_cursorIndexOfOffsetX);
            _item.position = _cursor.getInt(_cursorIndexOfPosition);
            _item.selection = _cursor.getInt(_cursorIndexOfSelection);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back to its pool only once the Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are listed, since every Expression field maps to a plain SQL type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
