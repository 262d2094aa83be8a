package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

import us.evveno.android.RateAppActivity;
import us.evveno.android.arithm.R;

/**
 * Process-wide state of the app: licence flag, start flags, locale, version, prompts, banner and
 * feature flags. Nothing here grants the licence: {@link #licensed} is false until a caller sets it.
 */
public class AppState {
	/** Gates the main screen. No start, setting or check in the app sets it. */
	public static boolean licensed = false;

	public static boolean initialized;
	public static boolean started;
	public static boolean stopped;
	public static boolean expired;
	public static boolean pending;
	public static boolean completed;
	public static boolean exitRequested;
	public static int sessionState;

	/** Turns all drawn math by 180 degrees; ExpressionView reads it. */
	public static boolean flipped;

	/** Sign base of AdStateManager's scale mode; the banner compares against modeValue. */
	public static int scaleBase = 1;
	public static int modeValue = 1;
	public static int bannerState;
	public static boolean primaryOverride;
	public static boolean secondaryOverride;
	public static boolean overrideShown;

	public static boolean extraFeature;
	public static boolean bonusFeature;
	public static boolean specialFeature;

	/** Version code of the installed package, written as pref "version". */
	public static int version;
	/** Store variant of this build (string storeType), reported as analytics property app_variant. */
	public static String variant;
	/** Locale code chosen for the app ("de", "pt_BR"); null or empty: the system locale. */
	public static String locale;

	public static final Prompt rate = new Prompt(RateAppActivity.class);
	public static final Prompt feedback = new Prompt(null);
	public static final Prompt review = new Prompt(null);
	public static final Prompt mode = new Prompt(null);

	/**
	 * A prompt that may be due; show opens its screen (if it has one). Nothing in the app marks a
	 * prompt due or active.
	 */
	public static class Prompt {
		private final Class<? extends Activity> screen;
		boolean due;
		boolean active;

		Prompt(Class<? extends Activity> screen) {
			this.screen = screen;
		}

		public boolean isDue() {
			return due;
		}

		public boolean isActive() {
			return active;
		}

		public void show(Activity activity) {
			due = false;
			if (screen != null) {
				activity.startActivity(new Intent(activity, screen));
			}
		}
	}

	public static void init(Context context) {
		// The settings screen writes the preference file "arithm"; the app reads the same file.
		PrefsHelper.setPrefsName("arithm");
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			version = 0;
		}
		variant = context.getString(R.string.storeType);
		ApiClient.init(context);
	}

	public static Locale toLocale(String code) {
		String[] parts = code.split("_");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public static void setLocale(Context context, String code) {
		locale = code;
		if (!TextUtils.isEmpty(code)) {
			Locale.setDefault(toLocale(code));
		}
		applyLocale(context);
	}

	/** Puts the chosen locale into the resources of the given context. */
	@SuppressWarnings("deprecation")
	public static void applyLocale(Context context) {
		if (TextUtils.isEmpty(locale)) {
			return;
		}
		android.content.res.Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(toLocale(locale));
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** A context whose configuration carries the chosen locale, or the context itself. */
	public static Context wrapContext(Context context) {
		if (TextUtils.isEmpty(locale)) {
			return context;
		}
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(toLocale(locale));
		return context.createConfigurationContext(config);
	}

	public static void showLicenseDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.license_not_licensed)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void openLicense(Activity activity) {
		showLicenseDialog(activity);
	}
}
