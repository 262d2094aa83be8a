package app.license;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Cancels tracked background tasks that are still running after a time limit.
 */
public class FutureTracker {

	public interface Cancellable {
		void cancel();
	}

	private final long timeoutMillis;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "future-tracker");
		thread.setDaemon(true);
		return thread;
	});

	public FutureTracker(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * After the time limit, a task whose future is not done is cancelled and its thread
	 * interrupted.
	 */
	public void track(Future<?> future, Cancellable task) {
		timer.schedule(() -> {
			if (!future.isDone()) {
				task.cancel();
				future.cancel(true);
			}
		}, timeoutMillis, TimeUnit.MILLISECONDS);
	}
}
