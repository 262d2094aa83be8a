/*
 * Provides one process-wide Room database file named "calc", exposing the workspace and expression
 * DAOs and a single-thread executor. getInstance builds the database lazily from the application
 * context, and execute runs queued work one task at a time, in submission order.
 */
package us.evveno.android.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.workspace.ExpressionDao;
import app.workspace.WorkspaceDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.license.NamedThreadFactory;

public abstract class CalcDatabase extends RoomDatabase {
    public abstract WorkspaceDao workspaceDao();
    public abstract ExpressionDao expressionDao();

    private static CalcDatabase instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("db-calc"));

    public static synchronized CalcDatabase getInstance(Context context) {
        if (instance == null) {
            // When the schema version changes and no migration exists, the tables are dropped and
            // recreated, so stored data is lost.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                CalcDatabase.class, "calc")
                .fallbackToDestructiveMigration()
                .build();
        }
        return instance;
    }

    public void execute(Runnable run) {
        executor.execute(run);
    }
}
