/* Stand-in for Google Mobile Ads (not served in this build): only the members the app calls. Loads nothing real.
 * load() only records the request. A test decides what happens: completeLoad() answers the pending request;
 * once shown, watchToEnd() earns the reward and closes the ad, closeEarly() closes it without one. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static RewardedAdLoadCallback pendingLoad;
    private static RewardedAd showing;

    private FullScreenContentCallback fullScreenContentCallback;
    private OnUserEarnedRewardListener rewardListener;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        pendingLoad = callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        rewardListener = listener;
        showing = this;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
    }

    // ---- test side ----

    /** Whether a load request waits for an answer. */
    public static boolean hasPendingLoad() {
        return pendingLoad != null;
    }

    /** Answers the pending load with an ad. */
    public static void completeLoad() {
        RewardedAdLoadCallback callback = pendingLoad;
        pendingLoad = null;
        callback.onAdLoaded(new RewardedAd());
    }

    /** The ad on screen, or null. */
    public static RewardedAd getShowing() {
        return showing;
    }

    /** The user watched the ad to the end: the reward is earned, then the ad closes. */
    public void watchToEnd(final int amount, final String type) {
        showing = null;
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return amount;
                }

                @Override
                public String getType() {
                    return type;
                }
            });
        }
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** The user closed the ad before its end: no reward. */
    public void closeEarly() {
        showing = null;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** Forgets pending and shown ads (between tests). */
    public static void reset() {
        pendingLoad = null;
        showing = null;
    }
}
