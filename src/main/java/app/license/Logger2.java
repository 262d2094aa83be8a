/*
 * Thin static wrappers over android.util.Log. d and debug both log at debug level, and error also
 * passes the throwable.
 */
package app.license;

import android.util.Log;

/**
 * Static logging to logcat by tag.
 */
public class Logger2 {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
