/*
 * Defines the abstract Room database for the library of constants, functions and expressions,
 * holding a 9-to-10 schema migration and a single-thread executor. The migration rebuilds each of
 * the three tables with the exact column set that the version-10 schema in LibraryDatabase_Impl
 * creates and validates, so the SQL here must stay in step with that class.
 */
package us.evveno.android.lib;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.license.NamedThreadFactory;

public abstract class LibraryDatabase extends RoomDatabase {

    // Rebuilds each table by copying its rows into a freshly created table of the same name
    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        // Handles constants, then functions, then expressions, each with the same four steps:
        // create the new table, copy the rows, drop the old table, rename the new one.
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Table and column definitions must match createAllTables and onValidateSchema in
            // LibraryDatabase_Impl exactly, or the schema check after migrating fails.
            db.execSQL("CREATE TABLE IF NOT EXISTS `new_constants` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `subscript` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
            // The explicit column lists carry each `_id` over unchanged, so existing row ids
            // survive. Any old column not listed is discarded, and a null in `modified` or
            // `status` makes the insert fail on the NOT NULL constraint.
            db.execSQL("INSERT INTO new_constants (_id, name, subscript, expression, description, modified, status) SELECT _id, name, subscript, expression, description, modified, status FROM constants");
            // The drop has to follow the copy or the rows are lost, and it has to come before the
            // rename because the name is still taken until then.
            db.execSQL("DROP TABLE constants");
            db.execSQL("ALTER TABLE new_constants RENAME TO constants");

            db.execSQL("CREATE TABLE IF NOT EXISTS `new_functions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `params` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
            db.execSQL("INSERT INTO new_functions (_id, name, params, expression, description, modified, status) SELECT _id, name, params, expression, description, modified, status FROM functions");
            db.execSQL("DROP TABLE functions");
            db.execSQL("ALTER TABLE new_functions RENAME TO functions");

            // Unlike the other two tables, expressions has no `status` column and adds a nullable
            // `type` text column.
            db.execSQL("CREATE TABLE IF NOT EXISTS `new_expressions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `type` TEXT)");
            db.execSQL("INSERT INTO new_expressions (_id, name, expression, description, modified, type) SELECT _id, name, expression, description, modified, type FROM expressions");
            db.execSQL("DROP TABLE expressions");
            db.execSQL("ALTER TABLE new_expressions RENAME TO expressions");
        }
    };

    /**
     * A single thread means tasks submitted here run one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("db-library.db"));
}
