/*
 * Starts the application from the manifest under Robolectric and checks the analytics set-up and
 * the screen-view event of the rating screen. It also checks that saved theme and locale
 * preferences take effect when onCreate runs again. The @After method puts back the static locale,
 * the default JVM locale and the night mode, because the test changes each of them for the whole
 * process.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.license.AppState;
import app.license.PrefsHelper;
import us.evveno.android.app.FirebaseEvents;
import us.evveno.android.arithm.R;

@RunWith(RobolectricTestRunner.class)
public class CommonApplicationTest {
    /**
     * Captured when the test instance is built, before the test switches the app's locale to "de".
     */
    private final Locale systemLocale = Locale.getDefault();

    @After
    public void restoreSystemSettings() {
        AppState.locale = null;
        Locale.setDefault(systemLocale);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void startFromManifestLogsScreenViewsAndAppliesPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof CommonApplication);
        assertTrue(CommonApplication.getAppEvents() instanceof FirebaseEvents);
        // the signature check ends on its error path: the plain store type, no app_modified
        java.util.Map<String, String> properties = FirebaseAnalytics.getInstance(context).getUserProperties();
        assertEquals(context.getString(R.string.storeType), properties.get("app_variant"));
        assertTrue(!properties.containsKey("app_modified"));

        // setup runs the rating screen through create, start and resume, and the rateapp_view
        // event is expected among the logged events afterwards.
        Robolectric.buildActivity(RateAppActivity.class).setup();
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(context).getLoggedEvents()) {
            names.add(e.name);
        }
        assertTrue(names.toString(), names.contains("rateapp_view"));

        // Settings write the file the app reads at start.
        PrefsHelper.getPreferences(context).edit().putString("theme", "dark").putString("locale", "de").commit();
        AppState.locale = null; // a new process: no locale chosen in this run yet
        ((CommonApplication) context).onCreate();
        // The second onCreate turned the stored "dark" into MODE_NIGHT_YES and "de" into the first
        // configured locale.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("de", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
