/*
 * Runs a rewarded-video flow as a four-step screen: an intro, a video step that loads and shows a
 * Google Mobile Ads rewarded ad, and a success or failure message. Ad callbacks arrive
 * independently of the activity lifecycle. The loaded ad, the current load callback, the resumed
 * instance and any undelivered result therefore live in static fields shared by all instances.
 * Callbacks update the resumed activity when there is one; otherwise they park a reward or a
 * failure flag that onResume delivers. A granted reward extends the no-ads state in preferences by
 * a number of days, counted from the licence expiry or from now.
 */
package us.evveno.android.reward;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.fragments.RewardIntroFragment;
import app.fragments.RewardMessageFragment;
import app.fragments.RewardVideoFragment;
import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StyleIds;
import app.license.AdStateManager;
import app.license.Logger2;
import app.license.PrefsHelper;

import us.evveno.android.CommonApplication;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.arithm.R;

public class RewardActivity extends AppCompatActivity {
    /**
     * Set in onCreate and onResume and cleared in onPause. Null means no instance can take UI
     * updates, so results are parked instead.
     */
    private static RewardActivity activity;
    private static RewardedAd rewardedAd;
    /**
     * The callback of the most recent load request. A callback that is not this object belongs to
     * a replaced or cancelled load and is ignored.
     */
    private static RewardLoadCallback loadCallback;
    /**
     * Reward earned while no activity was resumed; onResume shows the success step and clears it.
     */
    private static RewardItem pendingItem;
    /**
     * Failure that arrived while no activity was resumed; onResume shows the failed step and
     * clears it.
     */
    private static boolean pendingShow;
    // 0: intro, 1: video, 2: reward granted, 3: failed
    private int step;

    private final static class RewardLoadCallback extends RewardedAdLoadCallback {
        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            Logger2.d("Ads", "onRewardedAdLoaded");
            // Ignores loads superseded by a newer loadRewardedAd call or cancelled by
            // cancelRewardVideo, which sets loadCallback to null.
            if (loadCallback != this) {
                return;
            }

            // Stored even when no activity is resumed, so onCreate after recreation or onResume on
            // step 1 can show it.
            setRewardedAd(ad);
            RewardActivity current = getActivity();
            if (current != null) {
                showRewardedAd(ad);
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            Logger2.d("Ads", "onRewardedAdFailedToLoad: " + adError);
            if (loadCallback != this) {
                return;
            }

            CommonApplication.getAppEvents().trackEvent("reward", "reward_video_failed", "failed");

            // Shows the failed step now or, with no resumed activity, sets pendingShow for the
            // next resume.
            RewardActivity.notifyAdFailed();
        }
    }

    private final static class RewardAdCallback extends FullScreenContentCallback implements OnUserEarnedRewardListener {
        /**
         * Activity captured at show time, later used as the preferences context when the reward is
         * granted.
         */
        private final Context context;

        RewardAdCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            Logger2.d("Ads", "onRewardedAdFailedToShow: " + adError);

            CommonApplication.getAppEvents().trackEvent("reward", "reward_video_failed", "failed");

            notifyAdFailed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Logger2.d("Ads", "onRewardedAdOpened");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Logger2.d("Ads", "onRewardedAdClosed");

            setRewardedAd(null);

            // Closing the ad without a parked reward counts as a failure, so the user is moved to
            // the failed step.
            if (getPendingItem() == null) {
                notifyAdFailed();
            }
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            Logger2.d("Ads", "onRewarded: " + rewardItem.getAmount() + " " + rewardItem.getType());

            RewardActivity.notifyRewardEarned(context, rewardItem);
        }
    }

    /**
     * Starts an asynchronous load. A null ad unit id skips the load entirely, and onNextClick
     * still advances to the video step with nothing to show.
     */
    protected void loadRewardedAd() {
        Context context = this;
        String rewardedId = AdUtils.getRewardedUnitId();
        if (rewardedId != null) {
            Log.i("Ads", "rewardedId: " + rewardedId);

            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            // A fresh callback per load makes callbacks from earlier in-flight loads fail the
            // identity check.
            loadCallback = new RewardLoadCallback();
            RewardedAd.load(context, rewardedId, adRequest, loadCallback);
        }
    }

    /**
     * The resumed activity is both the callback context and the host for show. Every caller
     * reaches this only while getActivity() is non-null.
     */
    protected static void showRewardedAd(RewardedAd ad) {
        CommonApplication.getAppEvents().trackEvent("reward", "reward_video_play", "play");

        RewardActivity context = getActivity();
        // Clears the stored ad before showing, so onCreate or onResume on step 1 cannot show the
        // same ad a second time.
        setRewardedAd(null);
        RewardAdCallback callback = new RewardAdCallback(context);
        // One object serves as both the full-screen callback and the reward listener.
        ad.setFullScreenContentCallback(callback);
        ad.show(context, callback);
    }

    public void onBackClick(View view) {
        // Only the video step steps back, to the intro after cancelling; every other step closes
        // the screen.
        boolean finish = step == 0 || step == 2 || step == 3;
        if (step == 1) {
            cancelRewardVideo();
        }

        if (finish) {
            finish();
        } else {
            --step;
            showStep(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(StyleIds.idFirst);
        setContentView(LayoutIds.idFirst);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(DrawableIds.idFirst);
        }

        if (savedInstanceState != null) {
            // Restores the step after recreation; an intent extra checked below overrides it.
            step = savedInstanceState.getInt("us.evveno.android.reward.extra.STEP", step);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("us.evveno.android.reward.extra.STEP")) {
            step = intent.getIntExtra("us.evveno.android.reward.extra.STEP", 0);
        }

        showStep(null);

        // Set after showStep so that showRewardedAd, which reads getActivity, finds this instance
        // as the host.
        activity = this;

        if (step == 1 && rewardedAd != null) {
            showRewardedAd(rewardedAd);
        }

        // Opening on the intro records today's value from AdStateManager under key rwlo.
        if (step == 0) {
            Context context = this;
            SharedPreferences prefs = PrefsHelper.getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("rwlo", AdStateManager.getToday());
            editor.apply();
        }

        // A fresh launch drops a failure flag left by an earlier instance, so onResume does not
        // open the new flow on the failed step.
        if (pendingShow && savedInstanceState == null) {
            pendingShow = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("us.evveno.android.reward.extra.STEP", step);
    }

    public void onNextClick(View view) {
        // Steps 2 and 3 finish. Step 0 starts a load and advances to the video step. Step 1 gives
        // up and shows the failed step without finishing.
        boolean finish = step == 2 || step == 3;
        if (step == 0) {
            CommonApplication.getAppEvents().trackEvent("reward", "reward_video_load", "load");
            loadRewardedAd();
        } else if (step == 1) {
            cancelRewardVideo();
            showFailedStep();
            return;
        }

        if (finish) {
            // Drops any stored ad so a later instance does not show it.
            rewardedAd = null;
            finish();
        } else {
            ++step;
            showStep(null);
        }
    }

    private void cancelRewardVideo() {
        CommonApplication.getAppEvents().trackEvent("reward", "reward_video_cancel", "cancel");

        // Drops the reference and detaches any load still in flight, so its callback is ignored.
        rewardedAd = null;
        loadCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBackClick(null);
    }

    /**
     * Replaces the fragment for the current step. A null message on step 3 falls back to the
     * StyleIds.idSecond string, while on step 2 it is left out. Unknown steps keep the current
     * fragment.
     */
    private void showStep(String message) {
        Fragment fragment = null;
        Bundle bundle;

        switch (step) {
            case 0:
                fragment = new RewardIntroFragment();
                break;
            case 1:
                fragment = new RewardVideoFragment();
                break;
            case 2:
                fragment = new RewardMessageFragment();
                bundle = new Bundle();
                if (message != null) {
                    bundle.putString("us.evveno.android.reward.extra.MESSAGE", message);
                }
                bundle.putInt("us.evveno.android.reward.extra.IMAGE", DrawableIds.idThird);
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new RewardMessageFragment();
                bundle = new Bundle();
                if (message != null) {
                    bundle.putString("us.evveno.android.reward.extra.MESSAGE", message);
                } else {
                    bundle.putString("us.evveno.android.reward.extra.MESSAGE", getString(StyleIds.idSecond));
                }
                bundle.putInt("us.evveno.android.reward.extra.IMAGE", DrawableIds.idSecond);
                fragment.setArguments(bundle);
                break;
            default:
                return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentContainer, fragment, "rewardFragment");
        ft.setTransition(0);
        // Allows the replace after onSaveInstanceState, where a plain commit would throw, because
        // ad callbacks can arrive at any point in the lifecycle.
        ft.commitAllowingStateLoss();
    }

    private static void requestFailedStep() {
        RewardActivity current = getActivity();
        if (current != null) {
            current.showFailedStep();
        } else {
            pendingShow = true;
        }
    }

    private void showFailedStep() {
        step = 3;
        showStep(getString(StyleIds.idSecond));
    }

    private void showSuccessStep(RewardItem rewardItem) {
        step = 2;
        showStep(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Claims the shared slot before delivering parked results, so later callbacks update this
        // instance.
        RewardActivity.activity = this;

        RewardItem pendingItem = getPendingItem();
        // A parked reward wins over a parked failure. Only one is delivered per resume, and the
        // failure flag stays set for a later one.
        if (pendingItem != null) {
            showSuccessStep(pendingItem);

            RewardActivity.pendingItem = null;
        } else if (pendingShow) {
            showFailedStep();

            pendingShow = false;
        }

        // Shows an ad that finished loading while the activity was paused.
        if (step == 1 && rewardedAd != null) {
            showRewardedAd(rewardedAd);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so callbacks arriving during the pause park their result.
        RewardActivity.activity = null;
        super.onPause();
    }

    private static void grantReward(Context context, RewardItem rewardItem) {
        CommonApplication.getAppEvents().trackEvent("reward", "reward_video_success", "success");

        // Apply the reward
        Date date;
        // Extends from the licence expiry when one is set, else from now. For example, an expiry
        // on the 10th with a rewarded value of 3 gives the 13th.
        if (AdStateManager.isLicensed() && AdStateManager.getExpiryDate() != null) {
            date = AdStateManager.getExpiryDate();
        } else {
            date = new Date();
        }

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        c.add(Calendar.DATE, AdUtils.getRewardedValue());

        // Stored as the literal prefix reward followed by the formatted end date, then applied at
        // once by applyNoAdsState.
        String state = "reward" + AdStateManager.formatDateTime(c);
        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        PrefsHelper.putNoAdsState(editor, state);
        // Records today's value under key rwlv alongside the new state.
        editor.putString("rwlv", AdStateManager.getToday());
        editor.apply();

        AdStateManager.applyNoAdsState(prefs);

        // Without a resumed activity, the reward is parked in pendingItem for onResume.
        RewardActivity activity = getActivity();
        if (activity != null) {
            activity.showSuccessStep(rewardItem);
        } else {
            pendingItem = rewardItem;
        }
    }

    static RewardActivity getActivity() {
        return activity;
    }

    static RewardItem getPendingItem() {
        return pendingItem;
    }

    static void setRewardedAd(RewardedAd ad) {
        rewardedAd = ad;
    }

    static void notifyAdFailed() {
        requestFailedStep();
    }

    static void notifyRewardEarned(Context context, RewardItem rewardItem) {
        grantReward(context, rewardItem);
    }
}
