/*
 * Drives the reward activity through RewardedAd's static controls reset, completeLoad and
 * getShowing, and checks the ad-free state kept in preferences. A full watch stores a reward state
 * that stops ads for the rewarded number of days. An early close stores nothing. A load that
 * finishes while the screen is paused is shown on resume, and one that finishes after Back is
 * never shown. An expired reward makes the banner visible again.
 */
package us.evveno.android.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.GregorianCalendar;

import app.ads.AdLifecycle;
import app.license.AdStateManager;
import app.license.PrefsHelper;
import us.evveno.android.ads.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Application-wide preferences, so state can carry across tests unless noAdFree resets it.
     */
    private final SharedPreferences prefs = PrefsHelper.getPreferences(context);

    @Before
    public void noAdFree() {
        // Clears RewardedAd's static state from the previous test, then applies the stored no-ads
        // state so licensing matches preferences.
        RewardedAd.reset();
        AdStateManager.applyNoAdsState(prefs);
    }

    /** Intro -> Next -> the ad loads and shows; the full-screen ad covers (pauses) the activity. */
    private ActivityController<RewardActivity> showAd() {
        // Pausing after the load mirrors the full-screen ad covering the activity; callers resume
        // once the ad has ended.
        ActivityController<RewardActivity> controller = Robolectric.buildActivity(RewardActivity.class).setup();
        controller.get().onNextClick(null);
        RewardedAd.completeLoad();
        controller.pause();
        return controller;
    }

    private View banner() {
        // A fresh container for each call; the view that create puts at child 0 is returned after
        // loading and a visibility update.
        FrameLayout container = new FrameLayout(context);
        AdLifecycle banner = AdUtils.create(container);
        banner.loadAd();
        banner.updateVisibility();
        return container.getChildAt(0);
    }

    @Test
    public void watchedAdGivesAdFreeDays() {
        assertTrue(AdUtils.shouldShowAds());
        ActivityController<RewardActivity> controller = showAd();
        RewardedAd.getShowing().watchToEnd(1, "reward");
        controller.resume();

        // The stored state starts with "reward", the same prefix expiredRewardBringsAdsBack writes
        // before a date-time.
        assertTrue(prefs.getString("noAdsState", "").startsWith("reward"));
        GregorianCalendar end = new GregorianCalendar();
        // The expected expiry is today plus getRewardedValue days, compared through formatDate so
        // the time of day does not matter.
        end.add(GregorianCalendar.DATE, AdUtils.getRewardedValue());
        assertTrue(AdStateManager.isLicensed());
        assertEquals(AdStateManager.formatDate(end), AdStateManager.formatDate(toCalendar(AdStateManager.getExpiryDate())));
        assertFalse(AdUtils.shouldShowAds());
    }

    @Test
    public void adClosedEarlyGivesNothing() {
        ActivityController<RewardActivity> controller = showAd();
        RewardedAd.getShowing().closeEarly();
        controller.resume();

        // The null default tells "never stored" apart from an empty value.
        assertNull(prefs.getString("noAdsState", null));
        assertFalse(AdStateManager.isLicensed());
        assertTrue(AdUtils.shouldShowAds());
    }

    @Test
    public void adLoadedWhileAwayShowsOnReturn() {
        ActivityController<RewardActivity> controller = Robolectric.buildActivity(RewardActivity.class).setup();
        controller.get().onNextClick(null);
        controller.pause();
        // The load completes while paused, so nothing shows until the activity resumes.
        RewardedAd.completeLoad();
        assertNull(RewardedAd.getShowing());
        controller.resume();
        assertNotNull(RewardedAd.getShowing());
    }

    @Test
    public void adLoadedAfterBackIsNotShown() {
        ActivityController<RewardActivity> controller = Robolectric.buildActivity(RewardActivity.class).setup();
        controller.get().onNextClick(null);
        // Back comes before the load completes, so the later load shows nothing.
        controller.get().onBackClick(null);
        RewardedAd.completeLoad();
        assertNull(RewardedAd.getShowing());
    }

    @Test
    public void expiredRewardBringsAdsBack() {
        GregorianCalendar yesterday = new GregorianCalendar();
        // A reward that ended yesterday has already expired when applyNoAdsState reads it.
        yesterday.add(GregorianCalendar.DATE, -1);
        PrefsHelper.saveNoAdsState(prefs, "reward" + AdStateManager.formatDateTime(yesterday));
        AdStateManager.applyNoAdsState(prefs);

        assertTrue(AdUtils.shouldShowAds());
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    private static GregorianCalendar toCalendar(java.util.Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c;
    }
}
