/*
 * Runs the launch checks: it refreshes the ad-free state and starts the arithmetic screen, with
 * the rate prompt on top when due. Returning true asks the base class to finish this activity.
 */
package us.evveno.android.arithm;

import android.content.Intent;
import android.content.SharedPreferences;

import app.license.AdStateManager;
import app.license.AppFlags;
import app.license.AppState;
import app.license.PrefsHelper;
import license.StartupCheck;
import app.ui2.BaseStartActivity;

import us.evveno.android.RateAppActivity;

public class StartActivity extends BaseStartActivity {

    @Override
    public boolean shouldFinish() {
        SharedPreferences sp = PrefsHelper.getPreferences(this);

        AdStateManager.applyNoAdsState(sp);
        if (AdStateManager.isLifetime()) {
            PrefsHelper.saveNoAdsState(sp, "visible");
        }
        // The device id is set up only when the startup check passes.
        if (StartupCheck.check(this, null)) {
            AdStateManager.initDeviceId(sp, this);
        }

        Intent intent = new Intent(this, ArithmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        if (RateAppActivity.shouldPromptRate(sp) || AppFlags.forceRateApp) {
            Intent intent2 = new Intent(this, RateAppActivity.class);
            startActivity(intent2);
        }

        // While the mode is active without the bonus feature, the app state is flagged as pending
        // and not completed.
        if (AppState.mode.isActive() && !AdStateManager.hasBonusFeature()) {
            AppState.pending = true;
            AppState.completed = false;
        }
        return true;
    }

    @Override
    public void initialize() {
    }

}
