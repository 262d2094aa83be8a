/*
 * Implements LibraryDatabase for Room at schema version 10. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, opens and validates the constants, functions and
 * expressions tables, and then passes it to the configured SQLite helper factory. The delegate's
 * onValidateSchema compares each live table with a hand-built TableInfo, and the invalidation
 * tracker watches the same three tables. Every table definition appears three times, in
 * createAllTables, in onValidateSchema and in LibraryDatabase's migration, so changing one means
 * changing all three.
 */
package us.evveno.android.lib;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import providers.ConstantDao;
import providers.ExpressionDao;
import providers.FunctionDao;
import providers.NoNestMembers;
import providers.NoPermittedTypes;
import providers.NoRecordComponents;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LibraryDatabase_Impl extends LibraryDatabase {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate's version 10 is the schema version. The two strings passed after the delegate
    // are the identity hash and the legacy hash that RoomOpenHelper checks against the one stored
    // in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table untouched, so running this again does not fail or
        // clear rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `constants` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `subscript` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `functions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `params` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `expressions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `type` TEXT)");
        // Room keeps its bookkeeping in room_master_table, one row under the fixed id 42. INSERT
        // OR REPLACE overwrites that row, so it never holds more than one hash.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the identity hash given to RoomOpenHelper, or opening the
        // database reports a schema mismatch.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c5825a2182d9e98d7dbd8d4aaf17aad')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the three entity tables are dropped here; room_master_table is kept. This runs on
        // destructive migration, before the tables are recreated.
        db.execSQL("DROP TABLE IF EXISTS `constants`");
        db.execSQL("DROP TABLE IF EXISTS `functions`");
        db.execSQL("DROP TABLE IF EXISTS `expressions`");
        // mCallbacks may be null when no callbacks were registered; the loop reads size once and
        // calls each callback in registration order.
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned before the invalidation tracker is initialised and before any
        // callback runs, so both already see the open connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // After migrations, Room's FTS sync triggers are removed. None of the tables here is FTS,
        // so nothing else needs updating.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Returns a failure for the first table whose live layout differs from the expected one, so
      // any later tables go unchecked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The map capacity matches the column count, 7 here. Column arguments are name, SQL type,
        // not-null flag, primary-key position (1 for `_id`, 0 otherwise), default value and
        // origin.
        final HashMap<String, TableInfo.Column> _columnsConstants = new HashMap<String, TableInfo.Column>(7);
        _columnsConstants.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsConstants.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsConstants.put("subscript", new TableInfo.Column("subscript", "TEXT", false, 0, null, 1));
        _columnsConstants.put("expression", new TableInfo.Column("expression", "TEXT", false, 0, null, 1));
        _columnsConstants.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsConstants.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        _columnsConstants.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConstants = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConstants = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConstants = new TableInfo("constants", _columnsConstants, _foreignKeysConstants, _indicesConstants);
        // TableInfo.read loads the actual column, foreign-key and index layout of the table from
        // the open database. equals fails on any difference in type, nullability or key position.
        final TableInfo _existingConstants = TableInfo.read(db, "constants");
        if (!_infoConstants.equals(_existingConstants)) {
          // The message names the table and entity class and prints the expected and found
          // layouts, which Room shows when it reports the mismatch.
          return new RoomOpenHelper.ValidationResult(false, "constants(us.evveno.android.lib.ConstantRow).\n"
                  + " Expected:\n" + _infoConstants + "\n"
                  + " Found:\n" + _existingConstants);
        }
        final HashMap<String, TableInfo.Column> _columnsFunctions = new HashMap<String, TableInfo.Column>(7);
        _columnsFunctions.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsFunctions.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsFunctions.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, 1));
        _columnsFunctions.put("expression", new TableInfo.Column("expression", "TEXT", false, 0, null, 1));
        _columnsFunctions.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsFunctions.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        _columnsFunctions.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFunctions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFunctions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFunctions = new TableInfo("functions", _columnsFunctions, _foreignKeysFunctions, _indicesFunctions);
        final TableInfo _existingFunctions = TableInfo.read(db, "functions");
        if (!_infoFunctions.equals(_existingFunctions)) {
          return new RoomOpenHelper.ValidationResult(false, "functions(us.evveno.android.lib.FunctionRow).\n"
                  + " Expected:\n" + _infoFunctions + "\n"
                  + " Found:\n" + _existingFunctions);
        }
        // Six columns here: expressions has `type` in place of the `status` column of the other
        // tables, and no `params` or `subscript`.
        final HashMap<String, TableInfo.Column> _columnsExpressions = new HashMap<String, TableInfo.Column>(6);
        _columnsExpressions.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsExpressions.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsExpressions.put("expression", new TableInfo.Column("expression", "TEXT", false, 0, null, 1));
        _columnsExpressions.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsExpressions.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        _columnsExpressions.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExpressions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExpressions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExpressions = new TableInfo("expressions", _columnsExpressions, _foreignKeysExpressions, _indicesExpressions);
        final TableInfo _existingExpressions = TableInfo.read(db, "expressions");
        if (!_infoExpressions.equals(_existingExpressions)) {
          return new RoomOpenHelper.ValidationResult(false, "expressions(us.evveno.android.lib.ExpressionRow).\n"
                  + " Expected:\n" + _infoExpressions + "\n"
                  + " Found:\n" + _existingExpressions);
        }
        // All three tables matched, so there is no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6c5825a2182d9e98d7dbd8d4aaf17aad", "c710a6d90a6328b298f2a7d76fc9ed6d");
    // The SQLite helper gets the database name from the Room configuration and uses the
    // RoomOpenHelper as its callback, so create, upgrade and open events all go through the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views exist, so both maps are empty and only writes to these three
    // tables trigger invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "constants","functions","expressions");
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are defined; schema upgrades rely on manually registered migrations.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because there are no auto-migrations and so no specs to require.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO class is mapped to the list that the matching providers call returns; Room treats
    // that list as the type converters the DAO needs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ConstantDao.class, NoNestMembers.getNestMembers());
    _typeConvertersMap.put(FunctionDao.class, NoPermittedTypes.getPermittedTypes());
    _typeConvertersMap.put(ExpressionDao.class, NoRecordComponents.getRecordComponents());
    return _typeConvertersMap;
  }
}
