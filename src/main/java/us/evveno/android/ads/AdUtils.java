package us.evveno.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

import java.util.Collections;
import java.util.List;

import app.ads.AdLifecycle;
import app.ads.BannerAdController;
import app.license.AdStateManager;

import us.evveno.android.arithm.R;

/**
 * Ads of the app: the startup component, whether ads show, the banner controller and the
 * rewarded-video settings.
 */
public class AdUtils {
	private static AdNetwork network;
	private static String rewardedUnitId;
	private static int rewardedValue;

	public static class Initializer implements androidx.startup.Initializer<AdNetwork> {
		@Override
		public AdNetwork create(Context context) {
			MobileAds.initialize(context);
			rewardedUnitId = context.getString(R.string.rewarded_unit_id);
			rewardedValue = context.getResources().getInteger(R.integer.reward_days);
			network = new AdNetwork(context.getString(R.string.banner_unit_id));
			return network;
		}

		@Override
		public List<Class<? extends androidx.startup.Initializer<?>>> dependencies() {
			return Collections.emptyList();
		}
	}

	/** Ads show unless an ad-free state is in force. */
	public static boolean shouldShowAds() {
		return !AdStateManager.isLicensed();
	}

	/** The banner controller for the given container. */
	public static AdLifecycle create(View view) {
		return new BannerAdController(network, (ViewGroup) view);
	}

	/** Ad unit of the rewarded video, null when there is none. */
	public static String getRewardedUnitId() {
		return rewardedUnitId;
	}

	/** Ad-free days one watched video gives. */
	public static int getRewardedValue() {
		return rewardedValue;
	}

	/** Banner height in dp. */
	public static int getBannerHeight(Context context) {
		return AdSize.BANNER.getHeight();
	}
}
