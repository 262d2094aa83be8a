package app.workspace;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import m0.f_2;
import m0.g_2;
import m0.l_2;

import o0.b_2;
import o0.c_2;

import q0.m_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExpressionDaoImpl implements ExpressionDao {
  private final RoomDatabase __db;

  private final g_2<Expression> __insertionAdapterOfExpression;

  private final f_2<Expression> __deletionAdapterOfExpression;

  private final f_2<Expression> __updateAdapterOfExpression;

  public ExpressionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExpression = new g_2<Expression>(__db) {
      @Override
      public String d() {
        // nullif binds an id of 0 as NULL, so a new Expression with the default id supplies no
        // explicit key. OR ABORT fails the statement on a constraint conflict.
        return "INSERT OR ABORT INTO `expression` (`id`,`workspace_id`,`text`,`offsetX`,`position`,`selection`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void g(m_2 stmt, Expression value) {
        // Bind indexes follow the INSERT column list: 1 id, 2 workspace_id, 3 text, 4 offsetX, 5
        // position, 6 selection.
        stmt.A(1, value.id);
        stmt.A(2, value.workspaceId);
        // A null text is bound as SQL NULL, not as a string.
        if (value.text == null) {
          stmt.R(3);
        } else {
          stmt.m(3, value.text);
        }
        stmt.s(4, value.offsetX);
        stmt.A(5, value.position);
        stmt.A(6, value.selection);
      }
    };
    this.__deletionAdapterOfExpression = new f_2<Expression>(__db) {
      @Override
      public String d() {
        // Only the id is bound, so the other fields of the passed Expression have no effect on
        // which row is deleted.
        return "DELETE FROM `expression` WHERE `id` = ?";
      }

      @Override
      public void g(m_2 stmt, Expression value) {
        stmt.A(1, value.id);
      }
    };
    this.__updateAdapterOfExpression = new f_2<Expression>(__db) {
      @Override
      public String d() {
        // Index 7 is the WHERE key and gets the same id as index 1, so SET id rewrites the same
        // value. OR REPLACE replaces a conflicting row instead of failing the update.
        return "UPDATE OR REPLACE `expression` SET `id` = ?,`workspace_id` = ?,`text` = ?,`offsetX` = ?,`position` = ?,`selection` = ? WHERE `id` = ?";
      }

      @Override
      public void g(m_2 stmt, Expression value) {
        stmt.A(1, value.id);
        stmt.A(2, value.workspaceId);
        if (value.text == null) {
          stmt.R(3);
        } else {
          stmt.m(3, value.text);
        }
        stmt.s(4, value.offsetX);
        stmt.A(5, value.position);
        stmt.A(6, value.selection);
        stmt.A(7, value.id);
      }
    };
  }

  @Override
  public void insert(final Expression expression) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfExpression.h(expression);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public void delete(final Expression expression) {
    __db.d();
    __db.e();
    try {
      __deletionAdapterOfExpression.h(expression);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public void deleteAll(final List<Expression> expressions) {
    __db.d();
    __db.e();
    try {
      __deletionAdapterOfExpression.i(expressions);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public void update(final Expression expression) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfExpression.h(expression);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public void updateAll(final List<Expression> expressions) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfExpression.i(expressions);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public LiveData<List<Expression>> getByWorkspace(final long id) {
    // ExpressionListViewModel treats list indexes as display order, which depends on this ORDER BY
    // position.
    final String _sql = "SELECT * FROM expression WHERE workspace_id = ? ORDER BY position";
    final l_2 _statement = l_2.h(_sql, 1);
    int _argIndex = 1;
    _statement.A(_argIndex, id);
    return __db.l().e(new String[] {"expression"}, false, new Callable<List<Expression>>() {
      @Override
      public List<Expression> call() throws Exception {
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.e(_cursor, "id");
          final int _cursorIndexOfWorkspaceId = b_2.e(_cursor, "workspace_id");
          final int _cursorIndexOfText = b_2.e(_cursor, "text");
          final int _cursorIndexOfOffsetX = b_2.e(_cursor, "offsetX");
          final int _cursorIndexOfPosition = b_2.e(_cursor, "position");
          final int _cursorIndexOfSelection = b_2.e(_cursor, "selection");
          // getCount only presizes the list; items are added in cursor order.
          final List<Expression> _result = new ArrayList<Expression>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Expression _item;
            _item = new Expression();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.workspaceId = _cursor.getLong(_cursorIndexOfWorkspaceId);
            // text is the only column checked for NULL.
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
          // Closed in finally, so the cursor is released even if building an item throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.y();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
