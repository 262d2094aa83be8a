/*
 * Android logger with one tag and a minimum level that starts at INFO. Each level method forwards
 * to android.util.Log only when that level passes isLoggable, and getInstance returns one shared
 * instance.
 */
package crashlytics.nativebridge;

import android.util.Log;

public class Logger2 {
  static final Logger2 DEFAULT = new Logger2("FirebaseCrashlytics");

  private final String tag;
  private int level;

  public Logger2(String tag) {
    this.tag = tag;
    this.level = Log.INFO;
  }

  private boolean isLoggable(int level) {
    // A message passes if its level is at or above the stored one, or if the platform enables that
    // level for the tag. For example, DEBUG is dropped by default unless Log.isLoggable allows it.
    return this.level <= level || Log.isLoggable(tag, level);
  }

  public void debug(String log) {
    debug(log, null);
  }

  public void debug(String log, Throwable ex) {
    if (isLoggable(Log.DEBUG)) {
      Log.d(tag, log, ex);
    }
  }

  public void error(String log) {
    error(log, null);
  }

  public void error(String log, Throwable ex) {
    if (isLoggable(Log.ERROR)) {
      Log.e(tag, log, ex);
    }
  }

  public void info(String log) {
    info(log, null);
  }

  public void info(String log, Throwable ex) {
    if (isLoggable(Log.INFO)) {
      Log.i(tag, log, ex);
    }
  }

  public void verbose(String log) {
    verbose(log, null);
  }

  public void verbose(String log, Throwable ex) {
    if (isLoggable(Log.VERBOSE)) {
      Log.v(tag, log, ex);
    }
  }

  public void warn(String log) {
    warn(log, null);
  }

  public void warn(String log, Throwable ex) {
    if (isLoggable(Log.WARN)) {
      Log.w(tag, log, ex);
    }
  }

  public static Logger2 getInstance() {
    return DEFAULT;
  }
}
