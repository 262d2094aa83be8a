/*
 * Starts an AsyncTask on the shared thread pool, so it runs in parallel rather than on the default
 * serial executor.
 */
package app.report;

import android.os.AsyncTask;

public class TaskRunner {
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
