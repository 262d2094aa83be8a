/*
 * Requests to the server are built from these parts: client() gives one shared OkHttpClient,
 * requestBuilder tags each request with the app version, buildUrl joins a path to baseUrl, and the
 * add methods fill a FormBuilder with app, package, device and setting fields. init must run
 * before buildUrl, because baseUrl stays null until then. Every field goes through put, which
 * drops null values.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import us.evveno.android.arithm.R;

/**
 * The app's feedback/registration server: HTTP client, URLs and the fields every request carries.
 * The server's address is the string resource feedback_server_url.
 */
public class ApiClient {
	/** Base URL of the server, ending with "/"; read from feedback_server_url by init. */
	public static String baseUrl;
	/**
	 * Built on first use by client() and then reused, so all requests share its timeouts.
	 */
	private static OkHttpClient client;

	public static void init(Context context) {
		baseUrl = context.getString(R.string.feedback_server_url);
	}

	/**
	 * Synchronized so that two threads making the first call at the same time do not each build a
	 * client.
	 */
	public static synchronized OkHttpClient client() {
		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(15, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.build();
		}
		return client;
	}

	public static Request.Builder requestBuilder() {
		return new Request.Builder().header("User-Agent", "arithm/" + AppState.version);
	}

	/**
	 * Adds a slash only when baseUrl lacks one: base "api" with path "send" gives "api/send", and
	 * base "api/" gives the same.
	 */
	public static String buildUrl(String path) {
		return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
	}

	/**
	 * A null value means the field is left out of the form. Any other value is sent through
	 * toString, so a long time becomes its decimal digits.
	 */
	private static void put(FormBuilder form, String name, Object value) {
		if (value != null) {
			form.add(name, value.toString());
		}
	}

	public static void addAppInfo(FormBuilder form, Context context) {
		put(form, "app", context.getPackageName());
		put(form, "version", AppState.version);
		put(form, "variant", AppState.variant);
	}

	public static void addPackageInfo(FormBuilder form, Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			put(form, "versionName", info.versionName);
			put(form, "installed", info.firstInstallTime);
			put(form, "updated", info.lastUpdateTime);
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, versionName is sent as "-" and the install and update
			// times are left out.
			put(form, "versionName", "-");
		}
		put(form, "installer", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
	}

	public static void addTimestamp(FormBuilder form) {
		put(form, "time", System.currentTimeMillis());
	}

	/** Each stored setting as field "pref.<key>"; the tamper hash and the comment draft are left out. */
	public static void addPreferenceInfo(FormBuilder form, SharedPreferences prefs) {
		// Values are sent as their toString, whatever type the preference holds.
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			String key = e.getKey();
			if (key.equals("noAdsStateSec") || key.equals("feedbackComments")
					|| key.equals("deviceId") || key.equals("deviceHash")) {
				continue;
			}
			put(form, "pref." + key, e.getValue());
		}
	}

	public static void addDeviceIds(FormBuilder form, SharedPreferences prefs) {
		// An id that was never stored is read as null, so it is left out of the form.
		put(form, "deviceId", prefs.getString("deviceId", null));
		put(form, "deviceHash", prefs.getString("deviceHash", null));
		put(form, "instanceId", AdStateManager.getInstanceId());
	}

	public static void addSystemInfo(FormBuilder form, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		put(form, "device", Build.MANUFACTURER + " " + Build.MODEL);
		put(form, "sdk", Build.VERSION.SDK_INT);
		put(form, "screen", dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi);
		put(form, "systemLocale", Locale.getDefault().toString());
	}
}
