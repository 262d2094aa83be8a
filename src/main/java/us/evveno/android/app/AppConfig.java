/*
 * Picks, at startup via androidx.startup, which AppConfig subclass serves remote settings, and
 * supplies an inert default. The initializer reads a class name from a string resource, maps
 * "firebase" to FirebaseConfig, and builds that class through its no-argument constructor; a
 * missing class or a failed construction falls back to a plain AppConfig.
 */
package us.evveno.android.app;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import us.evveno.android.arithm.R;

import java.util.Collections;
import java.util.List;

public class AppConfig {
    /**
     * Static and never set, so observers of the base config receive no value; getString likewise
     * answers empty for every key.
     */
    private static final MutableLiveData<AppConfig> emptyData = new MutableLiveData<>();

    public static class Initializer implements androidx.startup.Initializer<AppConfig> {
        @Override
        public AppConfig create(Context context) {
            String config = context.getResources().getString(R.string.app_config_class);
            if ("firebase".equals(config))
                config = "us.evveno.android.app.FirebaseConfig";
            Class<AppConfig> configClass;
            try {
                configClass = (Class<AppConfig>) context.getClassLoader().loadClass(config);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return new AppConfig();
            }
            try {
                return configClass.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return new AppConfig();
            }
        }

        @Override
        public List<Class<? extends androidx.startup.Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    public LiveData<AppConfig> getLiveConfig() {
        return emptyData;
    }

    public String getString(String key) {
        return "";
    }
}
