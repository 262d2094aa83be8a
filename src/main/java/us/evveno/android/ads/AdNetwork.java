package us.evveno.android.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Banner views of the ad network (Google Mobile Ads).
 */
public class AdNetwork {
	private final String bannerUnitId;

	public AdNetwork(String bannerUnitId) {
		this.bannerUnitId = bannerUnitId;
	}

	/** The banner already placed in the container, or null. */
	public View findAdBanner(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof AdView) {
				return child;
			}
		}
		return null;
	}

	/** A new banner for the container, with its ad requested; the caller adds it. */
	public View createAdBanner(ViewGroup container) {
		AdView banner = new AdView(container.getContext());
		banner.setAdSize(AdSize.BANNER);
		banner.setAdUnitId(bannerUnitId);
		banner.loadAd(new AdRequest.Builder().build());
		return banner;
	}
}
