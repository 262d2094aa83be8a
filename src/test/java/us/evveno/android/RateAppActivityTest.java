/*
 * Drives the rating screen's OK, Later and Never buttons, then asks
 * RateAppActivity.shouldPromptRate, on the app preferences, whether the prompt would show again.
 * One test checks which store page is opened for a different store type. The state lives in the
 * preference rateState, which the Later test rewrites to move its date back.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import app.license.AdStateManager;
import app.license.PrefsHelper;
import us.evveno.android.arithm.R;
import us.evveno.android.store.AppStore;

@RunWith(RobolectricTestRunner.class)
public class RateAppActivityTest {
    /**
     * JUnit builds a new instance for each test, so both fields refer to the current test's
     * application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsHelper.getPreferences(context);

    @Test
    public void okOpensTheStorePageAndStopsThePrompt() {
        RateAppActivity activity = Robolectric.buildActivity(RateAppActivity.class).setup().get();
        activity.onOkClick(null);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store page for this package, opened in the store app that the intent's package
        // names.
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(activity.isFinishing());
        assertFalse(RateAppActivity.shouldPromptRate(prefs));
    }

    @Test
    public void storeTypeAmazonOpensTheAmazonPage() {
        RateAppActivity activity = Robolectric.buildActivity(RateAppActivity.class).setup().get();
        Resources base = activity.getResources();
        // Wraps the activity so that only R.string.storeType reads differently; the assertion
        // expects that store's app URI for this package.
        Context amazonBuild = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.storeType ? "amazon" : super.getString(id);
                    }
                };
            }
        };
        new AppStore.Initializer().create(amazonBuild).openAppDetailsPage(activity);
        assertEquals("amzn://apps/android?p=" + context.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterAsksAgainAfterAWeek() {
        RateAppActivity activity = Robolectric.buildActivity(RateAppActivity.class).setup().get();
        // Later stores "later" followed by today's date, so the prompt stays off on the same day.
        activity.onLaterClick(activity.getWindow().getDecorView());
        assertFalse(RateAppActivity.shouldPromptRate(prefs));
        GregorianCalendar weekAgo = new GregorianCalendar();
        // Eight days back; putRateState swaps the stored date for this one, and the prompt is then
        // due again.
        weekAgo.add(GregorianCalendar.DATE, -8);
        assertEquals("later" + AdStateManager.getToday(), prefs.getString("rateState", null));
        RateAppActivity.putRateState(prefs, "later" + AdStateManager.formatDate(weekAgo));
        assertTrue(RateAppActivity.shouldPromptRate(prefs));
    }

    @Test
    public void neverStopsThePromptForGood() {
        RateAppActivity activity = Robolectric.buildActivity(RateAppActivity.class).setup().get();
        activity.onNeverClick(activity.getWindow().getDecorView());
        // Twenty checks in a row, standing for repeated starts, all answer false.
        for (int start = 0; start < 20; start++) {
            assertFalse(RateAppActivity.shouldPromptRate(prefs));
        }
    }
}
