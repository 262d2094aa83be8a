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
public final class WorkspaceDaoImpl implements WorkspaceDao {
  private final RoomDatabase __db;

  private final g_2<Workspace> __insertionAdapterOfWorkspace;

  private final f_2<Workspace> __deletionAdapterOfWorkspace;

  private final f_2<Workspace> __updateAdapterOfWorkspace;

  public WorkspaceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkspace = new g_2<Workspace>(__db) {
      @Override
      public String d() {
        // As with expressions, an id of 0 is bound as NULL, so the insert supplies no key. OR
        // ABORT fails the statement on a constraint conflict.
        return "INSERT OR ABORT INTO `workspace` (`id`,`name`,`settings`,`offsetY`,`position`,`selection`,`modified`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void g(m_2 stmt, Workspace value) {
        // Bind order follows the column list: 1 id, 2 name, 3 settings, 4 offsetY, 5 position, 6
        // selection, 7 modified.
        stmt.A(1, value.id);
        // name and settings are nullable and are bound as SQL NULL when null.
        if (value.name == null) {
          stmt.R(2);
        } else {
          stmt.m(2, value.name);
        }
        if (value.settings == null) {
          stmt.R(3);
        } else {
          stmt.m(3, value.settings);
        }
        stmt.s(4, value.offsetY);
        stmt.A(5, value.position);
        stmt.A(6, value.selection);
        stmt.A(7, value.modified);
      }
    };
    this.__deletionAdapterOfWorkspace = new f_2<Workspace>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `workspace` WHERE `id` = ?";
      }

      @Override
      public void g(m_2 stmt, Workspace value) {
        stmt.A(1, value.id);
      }
    };
    this.__updateAdapterOfWorkspace = new f_2<Workspace>(__db) {
      @Override
      public String d() {
        // Index 8 repeats id for the WHERE clause, so SET id rewrites the same value. OR REPLACE
        // replaces a conflicting row instead of failing.
        return "UPDATE OR REPLACE `workspace` SET `id` = ?,`name` = ?,`settings` = ?,`offsetY` = ?,`position` = ?,`selection` = ?,`modified` = ? WHERE `id` = ?";
      }

      @Override
      public void g(m_2 stmt, Workspace value) {
        stmt.A(1, value.id);
        if (value.name == null) {
          stmt.R(2);
        } else {
          stmt.m(2, value.name);
        }
        if (value.settings == null) {
          stmt.R(3);
        } else {
          stmt.m(3, value.settings);
        }
        stmt.s(4, value.offsetY);
        stmt.A(5, value.position);
        stmt.A(6, value.selection);
        stmt.A(7, value.modified);
        stmt.A(8, value.id);
      }
    };
  }

  @Override
  public void insert(final Workspace workspace) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfWorkspace.h(workspace);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public void update(final Workspace workspace) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfWorkspace.h(workspace);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public LiveData<Workspace> getById(final long id) {
    final String _sql = "SELECT * FROM workspace WHERE id = ?";
    final l_2 _statement = l_2.h(_sql, 1);
    int _argIndex = 1;
    _statement.A(_argIndex, id);
    return __db.l().e(new String[] {"workspace"}, false, new Callable<Workspace>() {
      @Override
      public Workspace call() throws Exception {
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.e(_cursor, "id");
          final int _cursorIndexOfName = b_2.e(_cursor, "name");
          final int _cursorIndexOfSettings = b_2.e(_cursor, "settings");
          final int _cursorIndexOfOffsetY = b_2.e(_cursor, "offsetY");
          final int _cursorIndexOfPosition = b_2.e(_cursor, "position");
          final int _cursorIndexOfSelection = b_2.e(_cursor, "selection");
          final int _cursorIndexOfModified = b_2.e(_cursor, "modified");
          final Workspace _result;
          // Only the first row is read. When no workspace has this id, the result is null, so
          // observers must handle a null value.
          if (_cursor.moveToFirst()) {
            _result = new Workspace();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _result.name = null;
            } else {
              _result.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfSettings)) {
              _result.settings = null;
            } else {
              _result.settings = _cursor.getString(_cursorIndexOfSettings);
            }
            _result.offsetY = _cursor.getFloat(_cursorIndexOfOffsetY);
            _result.position = _cursor.getInt(_cursorIndexOfPosition);
            _result.selection = _cursor.getInt(_cursorIndexOfSelection);
            _result.modified = _cursor.getLong(_cursorIndexOfModified);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed in finally, so a failed read still releases the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.y();
      }
    });
  }

  @Override
  public LiveData<List<Workspace>> getAll() {
    // There is no ORDER BY, so the list order is not defined by the query.
    final String _sql = "SELECT * FROM workspace";
    final l_2 _statement = l_2.h(_sql, 0);
    return __db.l().e(new String[] {"workspace"}, false, new Callable<List<Workspace>>() {
      @Override
      public List<Workspace> call() throws Exception {
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.e(_cursor, "id");
          final int _cursorIndexOfName = b_2.e(_cursor, "name");
          final int _cursorIndexOfSettings = b_2.e(_cursor, "settings");
          final int _cursorIndexOfOffsetY = b_2.e(_cursor, "offsetY");
          final int _cursorIndexOfPosition = b_2.e(_cursor, "position");
          final int _cursorIndexOfSelection = b_2.e(_cursor, "selection");
          final int _cursorIndexOfModified = b_2.e(_cursor, "modified");
          // Presized from the row count; items are appended in cursor order.
          final List<Workspace> _result = new ArrayList<Workspace>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Workspace _item;
            _item = new Workspace();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfSettings)) {
              _item.settings = null;
            } else {
              _item.settings = _cursor.getString(_cursorIndexOfSettings);
            }
            _item.offsetY = _cursor.getFloat(_cursorIndexOfOffsetY);
            _item.position = _cursor.getInt(_cursorIndexOfPosition);
            _item.selection = _cursor.getInt(_cursorIndexOfSelection);
            _item.modified = _cursor.getLong(_cursorIndexOfModified);
            _result.add(_item);
          }
          return _result;
        } finally {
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
