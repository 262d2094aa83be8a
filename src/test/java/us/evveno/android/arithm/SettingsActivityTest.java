/*
 * Chooses theme and locale entries the way their list dialog would, then checks that the app
 * applies them. The theme takes effect through the application's onCreate, which sets the default
 * night mode. The locale takes effect at once, in AppState.locale and the resources configuration.
 */
package us.evveno.android.arithm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.license.AppState;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static ListPreference choose(SettingsActivity activity, String key, String value) {
        // Finds the preference in the activity's settings fragment; a wrong key would make
        // preference null and fail at the next line.
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        ListPreference preference = fragment.findPreference(key);
        // what the list dialog does with a choice
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
        // Running posted main-thread work, such as recreating the screen, lets the assertions see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    @Test
    public void localeAndThemeChoicesReachTheApp() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the theme is applied when the app starts
        choose(activity, "theme", "dark");
        Application app = RuntimeEnvironment.getApplication();
        // Calling onCreate on the running application again makes it reapply the saved theme, as a
        // fresh start would.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // the locale at once (the screen is recreated in it)
        choose(activity, "locale", "kk");
        // The bare language code "kk" is expected to be stored with its country as "kk_KZ".
        assertEquals("kk_KZ", AppState.locale);
        assertEquals(new Locale("kk", "KZ"), app.getResources().getConfiguration().getLocales().get(0));
    }
}
