/*
 * Implements WorkspaceDao on a RoomDatabase. The constructor builds reusable insert, delete and
 * update statements that bind a Workspace's seven fields by number, and each write runs in its own
 * transaction, so a failure leaves nothing half applied. Both reads return LiveData from the
 * invalidation tracker, which re-runs their SELECT when the workspace table changes while
 * observed. getById maps only the first row, or gives null when none matches, and getAll maps
 * every row into a new list.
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
public final class WorkspaceDaoImpl implements WorkspaceDao {
  // Used by the adapters, the transaction calls and the invalidation tracker behind both LiveData
  // reads.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Workspace> __insertionAdapterOfWorkspace;

  private final EntityDeletionOrUpdateAdapter<Workspace> __deletionAdapterOfWorkspace;

  private final EntityDeletionOrUpdateAdapter<Workspace> __updateAdapterOfWorkspace;

  public WorkspaceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkspace = new EntityInsertionAdapter<Workspace>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL in place of a 0 id, so a Workspace made without an id is not
        // saved under key 0; OR ABORT makes a constraint clash throw.
        return "INSERT OR ABORT INTO `workspace` (`id`,`name`,`settings`,`offsetY`,`position`,`selection`,`modified`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Workspace value) {
        // Numbers follow the column list: 1 id, 2 name, 3 settings, 4 offsetY, 5 position, 6
        // selection, 7 modified.
        stmt.bindLong(1, value.id);
        // name and settings may be null; a null is bound as SQL NULL rather than passed to
        // bindString.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.settings == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.settings);
        }
        // offsetY widens from float to double for binding and is read back with getFloat.
        stmt.bindDouble(4, value.offsetY);
        stmt.bindLong(5, value.position);
        stmt.bindLong(6, value.selection);
        stmt.bindLong(7, value.modified);
      }
    };
    this.__deletionAdapterOfWorkspace = new EntityDeletionOrUpdateAdapter<Workspace>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `workspace` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Workspace value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfWorkspace = new EntityDeletionOrUpdateAdapter<Workspace>(__db) {
      @Override
      public String createQuery() {
        // All columns are overwritten from the object; OR REPLACE removes another row that would
        // break a unique constraint rather than failing the update.
        return "UPDATE OR REPLACE `workspace` SET `id` = ?,`name` = ?,`settings` = ?,`offsetY` = ?,`position` = ?,`selection` = ?,`modified` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Workspace value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.settings == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.settings);
        }
        stmt.bindDouble(4, value.offsetY);
        stmt.bindLong(5, value.position);
        stmt.bindLong(6, value.selection);
        stmt.bindLong(7, value.modified);
        // Parameter 8 fills WHERE id with the same id as parameter 1, so the row keeps its key.
        // Example: a Workspace with id 3 and selection 2 rewrites row 3 with selection 2.
        stmt.bindLong(8, value.id);
      }
    };
  }

  @Override
  public void insert(final Workspace workspace) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkspace.insert(workspace);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Workspace workspace) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE once; a Workspace whose id matches no row changes nothing and
      // raises no error.
      __updateAdapterOfWorkspace.handle(workspace);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Workspace> getById(final long id) {
    // The single parameter is the id, bound once here and reused on every re-run of the Callable.
    final String _sql = "SELECT * FROM workspace WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The Callable runs again whenever the tracker reports a change to the workspace table,
    // including changes made through update above, while the LiveData has active observers.
    return __db.getInvalidationTracker().createLiveData(new String[] {"workspace"}, false, new Callable<Workspace>() {
      @Override
      public Workspace call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if the result lacks a column this mapping reads.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "settings");
          final int _cursorIndexOfOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetY");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfSelection = CursorUtil.getColumnIndexOrThrow(_cursor, "selection");
          final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
          final Workspace _result;
          // Only the first row is read; a missing workspace leaves the cursor empty, and the
          // LiveData then holds null.
          if (_cursor.moveToFirst()) {
            _result = new Workspace();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            // The isNull checks keep a NULL name or settings as null instead of reading it as a
            // string.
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
          _cursor.close();
        }
      }

      // The pooled query returns to its pool only when the Callable is garbage-collected, because
      // every re-run still needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Workspace>> getAll() {
    // With no ORDER BY, this query does not fix the order of the list.
    final String _sql = "SELECT * FROM workspace";
    // No parameters, so the acquired query has zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"workspace"}, false, new Callable<List<Workspace>>() {
      @Override
      public List<Workspace> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "settings");
          final int _cursorIndexOfOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetY");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfSelection = CursorUtil.getColumnIndexOrThrow(_cursor, "selection");
          final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
          // An empty table yields an empty list rather than null.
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
        _statement.release();
      }
    });
  }

  // Every Workspace field maps to a plain SQL type, so no converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
