package app.layout;

import math.layout.DataRow;
import math.layout.MathStyleState;
import math.layout.PaintMetrics;

/**
 * Prepares and lays out a row tree on a thread with a large stack: box trees are walked
 * recursively, and a large expression would overflow a small stack.
 */
public final class LayoutUtil {
	private static final long STACK_SIZE = 8L << 20;

	private LayoutUtil() {
	}

	public static void prepareRender(DataRow row, MathStyleState state) {
		run(() -> row.prepareRender(state));
	}

	public static void layout(DataRow row, PaintMetrics metrics) {
		run(() -> row.layout(metrics, null));
	}

	/**
	 * Lays the row out again with new metrics.
	 */
	public static void applyMetrics(DataRow row, PaintMetrics metrics) {
		layout(row, metrics);
	}

	private static void run(Runnable task) {
		RuntimeException[] failure = new RuntimeException[1];
		Thread thread = new Thread(null, () -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				failure[0] = e;
			}
		}, "layout", STACK_SIZE);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null)
			throw failure[0];
	}
}
