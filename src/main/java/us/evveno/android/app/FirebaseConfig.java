/*
 * Serves remote settings from Firebase Remote Config and tells observers through LiveData when the
 * values are usable. The constructor publishes itself at once if a fetch has succeeded before,
 * then starts a fetch, cached up to two hours, followed by activate, and publishes itself again
 * only when activation changed the values. getString reads the currently active value from the
 * shared Remote Config instance.
 */
package us.evveno.android.app;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.license.Logger2;

public class FirebaseConfig extends AppConfig {
    private final static String TAG = "FAC";

    // Cache Firebase config for 2 hours
    public static final long CONFIG_CACHE_EXPIRATION = 2 * 60 * 60; // seconds

    private final MutableLiveData<AppConfig> liveData = new MutableLiveData<>();
    private final FirebaseRemoteConfig config;

    public FirebaseConfig() {
        config = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigInfo settings = config.getInfo();

        // After an earlier successful fetch, this instance goes to liveData at once instead of waiting
        // for the new fetch.
        if (settings.getFetchTimeMillis() > 0) {
            // LiveData.setValue must run on the main thread, so this constructor has to be called
            // there.
            liveData.setValue(FirebaseConfig.this);
        }
        Logger2.debug(TAG, "Fetch start: " + "lastFetchStatus=" + settings.getLastFetchStatus());
        config.fetch(CONFIG_CACHE_EXPIRATION)
                .onSuccessTask(task->config.activate())
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Boolean updated = task.getResult();
                        Logger2.debug(TAG,"Fetch successful: updated=" + updated);
                        // activate yields false when nothing new was activated, so observers
                        // already holding this instance are not notified twice.
                        if (updated) {
                            liveData.setValue(FirebaseConfig.this);
                        }
                    } else {
                        Logger2.warn(TAG, "Fetch failed");
                    }
                });
    }

    @Override
    public LiveData<AppConfig> getLiveConfig() {
        return liveData;
    }

    @Override
    public String getString(String key) {
        return config.getString(key);
    }
}
