/*
 * Shows the preference screen in a fragment that reads and writes the "arithm" preferences file,
 * and connects the locale list to a handler bound to this activity.
 */
package us.evveno.android.arithm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import locale.LocaleUtils;

public class SettingsActivity extends AppCompatActivity {

	@Override
	public boolean onSupportNavigateUp() {
		// Up first pops a fragment from the back stack, and uses the default up behavior only when
		// nothing was popped.
		if (getSupportFragmentManager().popBackStackImmediate()) {
			return true;
		} else {
			return super.onSupportNavigateUp();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
		setTitle(R.string.settings_name);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			// Creating the fragment
			getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static class SettingsFragment extends PreferenceFragmentCompat {

		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) {
			PreferenceManager preferenceManager = this.getPreferenceManager();
			// The file name is set before inflating, so the inflated preferences use the "arithm"
			// file instead of the default one.
			preferenceManager.setSharedPreferencesName("arithm");

			setPreferencesFromResource(R.xml.settings, rootKey);

			FragmentActivity activity = this.requireActivity();
			SharedPreferences prefs = preferenceManager.getSharedPreferences();
			ListPreference preference = findPreference("locale");
			// The locale list is wired only when both the preference and its storage exist.
			if (preference != null && prefs != null) {
				LocaleUtils.setupLocalePreference(preference);
				preference.setOnPreferenceChangeListener(new LocaleUtils.LocaleChangeListener(activity));
			}
		}
	}

}
