/*
 * Reads and writes app preferences: the ad state string, device ids and per-workspace preference
 * sets. Dated state strings are saved with a companion SHA-512 value over the instance id and the
 * string. getNoAdsState checks that value for 'w' states and returns "visible" on mismatch.
 * getWorkspacePreferences and getPreferences use the name from setPrefsName, which must be set
 * first.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static String prefsName;

	/**
	 * Expands some bare language codes to language_country form and maps "no" to "nb"; other
	 * values, including the empty default, pass through.
	 */
	public static String getLocale(SharedPreferences prefs) {
		String loc = prefs.getString("locale", "");
		if ("az".equals(loc)) {
			loc = "az_AZ";
		}
		else if ("be".equals(loc)) {
			loc = "be_BY";
		}
		else if ("bn".equals(loc)) {
			loc = "bn_BD";
		}
		else if ("et".equals(loc)) {
			loc = "et_EE";
		}
		else if ("hy".equals(loc)) {
			loc = "hy_AM";
		}
		else if ("ka".equals(loc)) {
			loc = "ka_GE";
		}
		else if ("kk".equals(loc)) {
			loc = "kk_KZ";
		} else if ("km".equals(loc)) {
			loc = "km_KH";
		}
		else if ("kn".equals(loc)) {
			loc = "kn_IN";
		}
		else if ("lo".equals(loc)) {
			loc = "lo_LA";
		}
		else if ("mk".equals(loc)) {
			loc = "mk_MK";
		}
		else if ("ml".equals(loc)) {
			loc = "ml_IN";
		}
		else if ("mn".equals(loc)) {
			loc = "mn_MN";
		}
		else if ("ms".equals(loc)) {
			loc = "ms_MY";
		}
		else if ("no".equals(loc)) {
			loc = "nb";
		}
		else if ("si".equals(loc)) {
			loc = "si_LK";
		}
		else if ("ta".equals(loc)) {
			loc = "ta_IN";
		}
		else if ("te".equals(loc)) {
			loc = "te_IN";
		}
		else if ("tg".equals(loc)) {
			loc = "tg_TJ";
		}
		else if ("ur".equals(loc)) {
			loc = "ur_PK";
		}
		else if ("uz".equals(loc)) {
			loc = "uz_UZ";
		}
		return loc;
	}

	public static String getNoAdsState(SharedPreferences prefs) {
		String noAds = prefs.getString("noAdsState", "visible");
		// Only a third character 'w' triggers the check; a stored string shorter than three
		// characters makes charAt throw.
		boolean advanced = noAds != null && noAds.charAt(2) == 'w';
		String instanceId = AdStateManager.getInstanceId();
		// While the instance id is "pending" the stored state is returned unchecked; a null id
		// still runs the check, hashing "[null, state]".
		if (advanced && !"pending".equals(instanceId)) {
			String sign = PackageVerifier.hashArgs(instanceId, noAds);
			String s2 = prefs.getString("noAdsStateSec", "");
			if (!sign.equals(s2)) {
				noAds = "visible";
			}
		}
		return noAds;
	}

	public static WorkspacePreferences getWorkspacePreferences(Context context, int index) {
		SharedPreferences defaultPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Index 0 or 1, no license, expiry, or workspaceSettings off all give one view over the
		// default file. Otherwise reads go to prefsName plus the index, so name "p" with index 3
		// uses "p3", while getPrimaryBoolean still reads the default file.
		if (!AdStateManager.isLicensed() || index <= 1 || AppState.expired || !defaultPrefs.getBoolean("workspaceSettings", false)) {
			return new WorkspacePreferences(defaultPrefs);
		}
		SharedPreferences prefs = context.getSharedPreferences(prefsName + index, Context.MODE_PRIVATE);
		return new WorkspacePreferences(defaultPrefs, prefs);
	}

	/**
	 * Writes only to the editor; the caller applies it, as saveNoAdsState does.
	 */
	public static void putNoAdsState(SharedPreferences.Editor editor, String noAdsState) {
		char mark = noAdsState.charAt(2);
		// 't' and 'w' states get a hash of instance id and state under noAdsStateSec, and every
		// other state removes that key so no stale value remains.
		boolean advanced = mark == 't' || mark == 'w';
		if (advanced) {
			String instanceId = AdStateManager.getInstanceId();
			editor.putString("noAdsStateSec", PackageVerifier.hashArgs(instanceId, noAdsState));
		} else {
			editor.remove("noAdsStateSec");
		}
		editor.putString("noAdsState", noAdsState);
	}

	public static void saveDeviceIds(SharedPreferences prefs, String deviceId, String deviceHash) {
		SharedPreferences.Editor editor = prefs.edit();
		// A null value removes the key, so later reads fall back to their default.
		if (deviceId != null) {
			editor.putString("deviceId", deviceId);
		} else {
			editor.remove("deviceId");
		}
		if (deviceHash != null) {
			editor.putString("deviceHash", deviceHash);
		} else {
			editor.remove("deviceHash");
		}
		editor.apply();
	}

	public static void saveNoAdsState(SharedPreferences prefs, String noAdsState) {
		SharedPreferences.Editor editor = prefs.edit();
		putNoAdsState(editor, noAdsState);
		editor.apply();
	}

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static void setPrefsName(String name) {
		prefsName = name;
	}
}
