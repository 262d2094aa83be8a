/*
 * Exercises the start sequence, the main screen's Rate, Feedback and Reward menu items, and the ad
 * banner, with a local FeedbackServer handling registration and feedback. Each test starts the
 * server and points ApiClient.baseUrl at it; the @After method stops it and resets the licence and
 * exit flags. mainScreen grants the licence before building ArithmActivity. startNewProcess clears
 * singletons so that later starts see only what the earlier run stored.
 */
package us.evveno.android.arithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.GregorianCalendar;

import app.license.AdStateManager;
import app.license.ApiClient;
import app.license.AppState;
import app.license.PrefsHelper;
import feedbackserver.FeedbackServer;
import us.evveno.android.FeedbackActivity;
import us.evveno.android.RateAppActivity;

/**
 * The start (licence gate, rate prompt, first-run registration) and the main screen's Rate,
 * Feedback and Reward menu with the banner, against the stand-ins of the feedback server and ads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromptsAndAdsTest {
    /**
     * The fields are set for each test instance, over that test's application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsHelper.getPreferences(context);
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedbackServer(null);
        server.start(0);
        ApiClient.baseUrl = server.getBaseUrl();
    }

    @After
    public void reset() {
        server.stop();
        AppState.licensed = false;
        AppState.exitRequested = false;
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Shares ArithmActivityTest.await, which idles the main looper for up to about 20 s.
        assertTrue(what, ArithmActivityTest.await(condition));
    }

    private ArithmActivity mainScreen() {
        AppState.licensed = true;
        return Robolectric.buildActivity(ArithmActivity.class).setup().get();
    }

    /** As a new process of the app starts: the statics that held the last run are cleared, the app's storage stays. */
    private void startNewProcess() throws Exception {
        // Reflection nulls three static singletons, so the next onCreate does not find the last
        // run's instances still set.
        for (java.lang.reflect.Field f : new java.lang.reflect.Field[]{
                androidx.startup.AppInitializer.class.getDeclaredField("sInstance"),
                com.google.firebase.installations.FirebaseInstallations.class.getDeclaredField("instance"),
                AdStateManager.class.getDeclaredField("instanceId")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        ((us.evveno.android.CommonApplication) context).onCreate();
    }

    private static boolean rewardItemVisible(ArithmActivity activity) {
        // A new MenuBuilder run through onCreateOptionsMenu and onPrepareOptionsMenu shows the
        // visibility the activity would set now, without opening its own menu.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menuReward).isVisible();
    }

    @Test
    public void unlicensedStartShowsTheLicenceDialogAndClosesTheMainScreen() {
        // No licence is granted here, unlike every other test in this class.
        ArithmActivity activity = Robolectric.buildActivity(ArithmActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.license_not_licensed), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void firstStartRegistersAndTwelfthStartAsksForARating() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // granted at install
        AppState.licensed = true;
        for (int start = 1; start <= 12; start++) {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            java.util.List<String> started = new java.util.ArrayList<>();
            // Drains every intent this start screen started, so each start's list is checked on
            // its own.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                started.add(i.getComponent().getClassName());
            }
            assertTrue("start " + start, started.contains(ArithmActivity.class.getName()));
            // The rating screen joins the main screen on the twelfth start only.
            assertEquals("start " + start, start == 12, started.contains(RateAppActivity.class.getName()));
            if (start == 1) {
                waitFor("registered", () -> prefs.getString("deviceId", null) != null);
                // The deviceId saved on the first start is the one the server registered.
                assertEquals(server.getRegistrations().get(0).deviceId, prefs.getString("deviceId", null));
            }
        }
        // Exactly one registration after twelve starts: the later starts do not register again.
        assertEquals(1, server.getRegistrations().size());
    }

    @Test
    public void menuRateOpensTheStorePage() {
        ArithmActivity activity = mainScreen();
        shadowOf(activity).clickMenuItem(R.id.menuRate);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), market.getDataString());
        // rateState begins with "click" once the menu has sent the user to the store.
        assertTrue(prefs.getString("rateState", "").startsWith("click"));
    }

    @Test
    public void menuFeedbackSendsCommentAndScreenshot() throws Exception {
        ArithmActivity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.menuFeedback);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen fills the static screenshot before it starts the feedback screen.
        assertNotNull(FeedbackActivity.screenshot);

        AppState.initialized = true; // as after StartActivity
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((android.widget.TextView) feedback.findViewById(R.id.feedbackComments)).setText("the carry is wrong");
        shadowOf(feedback).clickMenuItem(R.id.menuSend);
        waitFor("sent", () -> feedback.findViewById(R.id.feedbackSuccess).getVisibility() == View.VISIBLE);
        FeedbackServer.Received issue = server.getIssues().get(0);
        assertEquals("the carry is wrong", issue.fields.get("c"));
        // Only the first two bytes of the received screenshot are checked.
        assertEquals((byte) 0xFF, issue.screenshot[0]);
        assertEquals((byte) 0xD8, issue.screenshot[1]);
    }

    @Test
    public void rewardDaysSurviveTheNextStartOfTheApp() throws Exception {
        startNewProcess();
        // Clears the rewarded-ad state that an earlier test may have left behind.
        com.google.android.gms.ads.rewarded.RewardedAd.reset();
        ArithmActivity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.menuReward);
        ActivityController<us.evveno.android.reward.RewardActivity> reward = Robolectric.buildActivity(
                us.evveno.android.reward.RewardActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Next asks for an ad, and completeLoad then finishes that load.
        reward.get().onNextClick(null);
        com.google.android.gms.ads.rewarded.RewardedAd.completeLoad();
        reward.pause(); // the full-screen ad covers the activity
        // The ad shown after loading is watched to its end while the activity is paused.
        com.google.android.gms.ads.rewarded.RewardedAd.getShowing().watchToEnd(1, "reward");
        reward.resume();

        // The reward must come back from storage alone, after the singletons are cleared again.
        startNewProcess();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The intent that the start screen launched builds the main screen, as in a real start.
        ArithmActivity activity = Robolectric.buildActivity(ArithmActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertFalse(rewardItemVisible(activity));
        // Either no banner view or a banner that is gone counts as no ads.
        assertTrue(banner(activity) == null || banner(activity).getVisibility() == View.GONE);

        // a state signed with another id reads as "visible"
        prefs.edit().putString("noAdsStateSec", app.license.PackageVerifier.hashArgs("another id",
                prefs.getString("noAdsState", null))).commit();
        assertEquals("visible", PrefsHelper.getNoAdsState(prefs));
    }

    private static View banner(ArithmActivity activity) {
        ViewGroup banners = activity.findViewById(R.id.mathLayout);
        // Looks only at the direct children of mathLayout; the answer is null when none of them is
        // an AdView.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i) instanceof AdView) return banners.getChildAt(i);
        }
        return null;
    }

    @Test
    public void rewardMenuAndBannerShowOnlyWhileAdsShow() {
        ActivityController<ArithmActivity> controller;
        AppState.licensed = true;
        controller = Robolectric.buildActivity(ArithmActivity.class).setup();
        View banner = banner(controller.get());
        assertNotNull(banner);
        assertTrue(rewardItemVisible(controller.get()));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A reward ending three days from now, saved through saveNoAdsState.
        GregorianCalendar end = new GregorianCalendar();
        end.add(GregorianCalendar.DATE, 3);
        PrefsHelper.saveNoAdsState(prefs, "reward" + AdStateManager.formatDateTime(end));
        // The full lifecycle cycle lets the activity read the state again; afterwards the same
        // banner view is GONE and the menu item is hidden.
        controller.pause().stop().restart().resume();
        assertFalse(rewardItemVisible(controller.get()));
        assertEquals(View.GONE, banner.getVisibility());
    }
}
