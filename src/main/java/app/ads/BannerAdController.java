/*
 * Puts an ad provider's banner view into a container and later shows or hides it from shared
 * AppState flags. loadAd reuses a banner the provider finds in the container, or creates one as
 * wide as its parent and as tall as the banner height converted from dp to pixels.
 * updateVisibility reads the banner that loadAd stored, so it must run after loadAd to act on a
 * view. Each step of updateVisibility writes a progress code to AppState.bannerState. The
 * lifecycle callbacks do nothing.
 */
package app.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.license.AdStateManager;
import app.license.AppState;
import app.license.Logger2;

import us.evveno.android.ads.AdNetwork;
import us.evveno.android.ads.AdUtils;

public class BannerAdController implements AdLifecycle {

    private final AdNetwork adProvider;
    private final ViewGroup container;
    /**
     * Set only by loadAd; null until then, or when the provider neither finds nor creates a
     * banner.
     */
    private View adBanner;

    public BannerAdController(AdNetwork adProvider, ViewGroup container) {
        this.adProvider = adProvider;
        this.container = container;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Загружает рекламу.
     */
    @Override
    public void loadAd() {
        Context context = container.getContext();
        // heightDp is in dp and is scaled by the screen density below; at density 2.0 a 50 dp
        // banner becomes 100 pixels.
        int heightDp = AdUtils.getBannerHeight(context);

        // 1. Инициализируем DisplayMetrics
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // 2. Конвертируем dp в пиксели
        int heightInPixels = Math.round(heightDp * metrics.density);
        Logger2.d("LocalAds", "heightInPixels=" + heightInPixels + " x" + metrics.density);

        // A banner found in the container is reused as is, without new layout params, so repeated
        // loads do not add a second view.
        adBanner = adProvider.findAdBanner(container);
        if (adBanner == null) {
            adBanner = adProvider.createAdBanner(container);
            if (adBanner != null) {
                final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        heightInPixels
                );

                adBanner.setLayoutParams(lp);
                container.addView(adBanner);
            }
        }
    }

    @Override
    public void updateVisibility() {
        AppState.bannerState = 2;
        if (adBanner != null) {
            AppState.bannerState = 3;
            final int base = AppState.modeValue;
            final int mode = AdStateManager.scaleByMode(base);
            // The banner is hidden only when scaleByMode returns exactly twice modeValue and
            // neither override is set, for example base 3 with mode 6; either override forces it
            // visible and records that in overrideShown.
            if (mode == base * 2 && !AppState.primaryOverride && !AppState.secondaryOverride) {
                AppState.bannerState = 4;
                adBanner.setVisibility(View.GONE);
            } else {
                AppState.bannerState = 5;
                adBanner.setVisibility(View.VISIBLE);
                if (AppState.primaryOverride || AppState.secondaryOverride) {
                    AppState.overrideShown = true;
                }
            }
        } else {
            // With no banner to show, an active override is still recorded as shown.
            AppState.bannerState = (adBanner == null) ? 6 : 7;
            if (AppState.primaryOverride || AppState.secondaryOverride) {
                AppState.overrideShown = true;
            }
        }
    }
}
