package locale;

import android.app.Activity;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.Locale;

import app.license.AppState;
import app.license.PrefsHelper;

/**
 * The locale list of the settings screen: names of the locales in their own language, and the
 * change that applies the chosen one.
 */
public class LocaleUtils {
	public static void setupLocalePreference(ListPreference preference) {
		CharSequence[] values = preference.getEntryValues();
		if (values == null) {
			return;
		}
		CharSequence[] entries = preference.getEntries();
		CharSequence[] names = new CharSequence[values.length];
		for (int i = 0; i < values.length; i++) {
			String code = values[i].toString();
			if (TextUtils.isEmpty(code)) {
				names[i] = entries != null && i < entries.length ? entries[i] : code;
			} else {
				Locale loc = AppState.toLocale(code);
				String name = loc.getDisplayName(loc);
				names[i] = name.isEmpty() ? code : Character.toUpperCase(name.charAt(0)) + name.substring(1);
			}
		}
		preference.setEntries(names);
	}

	public static class LocaleChangeListener implements Preference.OnPreferenceChangeListener {
		private final Activity activity;

		public LocaleChangeListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String code = newValue == null ? "" : newValue.toString();
			// The same normalisation as at start (2-letter codes to the app's locale codes).
			android.content.SharedPreferences prefs = PrefsHelper.getPreferences(activity);
			prefs.edit().putString("locale", code).commit();
			String locale = PrefsHelper.getLocale(prefs);
			if (TextUtils.isEmpty(locale)) {
				// The system locale comes back with the next start of the app.
				AppState.locale = null;
			} else {
				AppState.setLocale(activity.getApplicationContext(), locale);
			}
			activity.recreate();
			return true;
		}
	}
}
