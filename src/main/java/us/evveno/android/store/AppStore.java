/*
 * Defines the app-store abstraction, whose base implementation opens nothing and returns false,
 * plus a Jetpack App Startup initializer that picks the concrete store. The resource string
 * storeType selects it: amazon and google_play map to built-in subclasses, and any other value is
 * loaded as a class name.
 */
package us.evveno.android.store;

import android.content.Context;

import us.evveno.android.arithm.R;

import java.util.Collections;
import java.util.List;


public class AppStore {
    /**
     * Shorthand for the app's own package with no referrer.
     */
    public boolean openAppDetailsPage(Context context) {
        return openAppDetailsPage(context, null, null);
    } 

    public boolean openAppDetailsPage(Context context, String packageName, String referrer) {
        return false;
    } 

    public static class Initializer implements androidx.startup.Initializer<AppStore> {
        @Override
        public AppStore create(Context context) {
            AppStore result = null;
            String className = context.getResources().getString(R.string.storeType);

            switch (className) {
                case "amazon":
                    result = new AmazonAppStore();
                    break;
                case "google_play":
                    result = new GooglePlayStore();
                    break;
                default:
                    // Any other value must name an AppStore subclass with an accessible
                    // no-argument constructor. A missing or non-instantiable class falls back to
                    // Google Play.
                    try {
                        Class<?> clazz = context.getClassLoader().loadClass(className);
                        result = (AppStore) clazz.newInstance();
                    } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                        e.printStackTrace();
                        result = new GooglePlayStore();
                    }
            }

            return result;
        }

        @Override
        public List<Class<? extends androidx.startup.Initializer<?>>> dependencies() {
            // No other initializer has to run first.
            return Collections.emptyList();
        }
    };
}
