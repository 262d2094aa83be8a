package license;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app may talk to its server at start: the given permission (INTERNET when null) is granted.
 */
public class StartupCheck {
	public static boolean check(Context context, String permission) {
		if (permission == null) {
			permission = Manifest.permission.INTERNET;
		}
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
