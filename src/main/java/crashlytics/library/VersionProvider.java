/*
 * Reports the runtime version string, or null when that class cannot load.
 */
package crashlytics.library;

import runtime.RuntimeVersion;

public final class VersionProvider {

  public static String getVersion() {
  try {
    return RuntimeVersion.CURRENT.toString();
  } catch (NoClassDefFoundError ex) {
    return null;
  }
}
}
