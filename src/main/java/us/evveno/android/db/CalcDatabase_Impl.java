/*
 * Backs CalcDatabase for Room at schema version 1. It supplies the open helper, which creates,
 * validates and drops the expression and workspace tables. It also supplies an invalidation
 * tracker over those two tables, a transactional clear of both, and lazily built DAOs that all
 * share this database. When the file is opened, RoomOpenHelper calls back into the delegate below.
 * Which callback runs depends on whether the file is new, current or needs migrating, and
 * onValidateSchema checks that the file on disk matches the expected layout.
 */
package us.evveno.android.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.workspace.ExpressionDao;
import app.workspace.ExpressionDaoImpl;
import app.workspace.WorkspaceDao;
import app.workspace.WorkspaceDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CalcDatabase_Impl extends CalcDatabase {
  // Volatile so the unlocked fast-path read in the getter sees a fully constructed DAO published
  // by another thread.
  private volatile WorkspaceDao _workspaceDao;

  private volatile ExpressionDao _expressionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. RoomOpenHelper checks the two hash strings passed after this
    // delegate against the identity hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the TableInfo built in
        // onValidateSchema exactly. Otherwise a freshly created file fails validation on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `expression` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workspace_id` INTEGER NOT NULL, `text` TEXT, `offsetX` REAL NOT NULL, `position` INTEGER NOT NULL, `selection` INTEGER NOT NULL)");
        // Index on workspace_id, which validation also expects, ascending and non-unique.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_expression_workspace_id` ON `expression` (`workspace_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workspace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `settings` TEXT, `offsetY` REAL NOT NULL, `position` INTEGER NOT NULL, `selection` INTEGER NOT NULL, `modified` INTEGER NOT NULL)");
        // Room's bookkeeping table. INSERT OR REPLACE on a fixed id keeps a single row holding the
        // current identity hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd4d5026b521c8ec71d7780c9bdec97d9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped. Listeners are then told through
        // onDestructiveMigration, which is where fallbackToDestructiveMigration loses the user's
        // data.
        _db.execSQL("DROP TABLE IF EXISTS `expression`");
        _db.execSQL("DROP TABLE IF EXISTS `workspace`");
        // mCallbacks is null when no database callbacks were registered, so each notification loop
        // is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Order matters: the open connection is recorded first, then change tracking is set up on
        // it, and only then are user onOpen callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected shape of each table and compares it with what is actually in the file.
      // Each column entry gives its name, SQL type, NOT NULL flag, primary-key position (1 for id,
      // 0 otherwise) and no default.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsExpression = new HashMap<String, TableInfo.Column>(6);
        _columnsExpression.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpression.put("workspace_id", new TableInfo.Column("workspace_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpression.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpression.put("offsetX", new TableInfo.Column("offsetX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpression.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpression.put("selection", new TableInfo.Column("selection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExpression = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExpression = new HashSet<TableInfo.Index>(1);
        _indicesExpression.add(new TableInfo.Index("index_expression_workspace_id", false, Arrays.asList("workspace_id"), Arrays.asList("ASC")));
        final TableInfo _infoExpression = new TableInfo("expression", _columnsExpression, _foreignKeysExpression, _indicesExpression);
        // TableInfo.read inspects the real table. equals compares columns, foreign keys and
        // indices, and on the first mismatch the method returns a failure with expected and found
        // dumps without checking workspace.
        final TableInfo _existingExpression = TableInfo.read(_db, "expression");
        if (!_infoExpression.equals(_existingExpression)) {
          return new RoomOpenHelper.ValidationResult(false, "expression(us.evveno.android.db.ExpressionData).\n"
                  + " Expected:\n" + _infoExpression + "\n"
                  + " Found:\n" + _existingExpression);
        }
        final HashMap<String, TableInfo.Column> _columnsWorkspace = new HashMap<String, TableInfo.Column>(7);
        _columnsWorkspace.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspace.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspace.put("settings", new TableInfo.Column("settings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspace.put("offsetY", new TableInfo.Column("offsetY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspace.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspace.put("selection", new TableInfo.Column("selection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspace.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkspace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkspace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkspace = new TableInfo("workspace", _columnsWorkspace, _foreignKeysWorkspace, _indicesWorkspace);
        final TableInfo _existingWorkspace = TableInfo.read(_db, "workspace");
        if (!_infoWorkspace.equals(_existingWorkspace)) {
          return new RoomOpenHelper.ValidationResult(false, "workspace(us.evveno.android.db.WorkspaceData).\n"
                  + " Expected:\n" + _infoWorkspace + "\n"
                  + " Found:\n" + _existingWorkspace);
        }
        // Reached only when both tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d4d5026b521c8ec71d7780c9bdec97d9", "c8ac0eb9eb160fc7021cf441ca6ce43d");
    // The helper uses the configured context and database name and this callback. The configured
    // factory decides which SQLite implementation backs it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both maps are empty because there are no FTS shadow tables or views. Observers are notified
    // only for expression and workspace.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "expression","workspace");
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread: the deletes, checkpoint and VACUUM below are blocking disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `expression`");
      _db.execSQL("DELETE FROM `workspace`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back unless setTransactionSuccessful was reached. The full WAL
      // checkpoint then flushes the log, and VACUUM reclaims space, but only when no outer
      // transaction is still open, since SQLite rejects VACUUM inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the type converter classes its implementation needs, for Room to
    // check against the converters supplied at build time.
    _typeConvertersMap.put(WorkspaceDao.class, WorkspaceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ExpressionDao.class, ExpressionDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are used, so both this set and the list below are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  // Double-checked locking: after the first call the volatile read returns without locking. Racing
  // first calls synchronize on this, so only one ExpressionDaoImpl is created.
  @Override
  public ExpressionDao expressionDao() {
    if (_expressionDao != null) {
      return _expressionDao;
    } else {
      synchronized(this) {
        if(_expressionDao == null) {
          _expressionDao = new ExpressionDaoImpl(this);
        }
        return _expressionDao;
      }
    }
  }

  // Same lazy, single-instance pattern as expressionDao, for the workspace DAO.
  @Override
  public WorkspaceDao workspaceDao() {
    if (_workspaceDao != null) {
      return _workspaceDao;
    } else {
      synchronized(this) {
        if(_workspaceDao == null) {
          _workspaceDao = new WorkspaceDaoImpl(this);
        }
        return _workspaceDao;
      }
    }
  }
}
