/*
 * Chooses at startup the AppEvents implementation used for logging, screen tracking and analytics
 * events, and defines the base behavior it falls back to. The initializer loads a class named by a
 * string resource, with "firebase" as shorthand for FirebaseEvents, and needs a constructor taking
 * a Context; if the class, that constructor or the call fails, a plain AppEvents is used instead.
 * The base class only writes errors and info to the Android log, reports no instance id, and
 * ignores activity and tracking calls.
 */
package us.evveno.android.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import us.evveno.android.arithm.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

public class AppEvents {
    public static class Initializer implements androidx.startup.Initializer<AppEvents> {
        @Override
        public AppEvents create(Context context) {
            String config = context.getResources().getString(R.string.app_events_class);
            if ("firebase".equals(config))
                config = "us.evveno.android.app.FirebaseEvents";
            Class<AppEvents> configClass;
            try {
                configClass = (Class<AppEvents>) context.getClassLoader().loadClass(config);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return new AppEvents();
            }
            Constructor<AppEvents> constr;
            try {
                // getConstructor finds only public constructors, so the chosen class must declare
                // a public (Context) constructor or the fallback is used.
                constr = configClass.getConstructor(Context.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return new AppEvents();
            }
            try {
                return constr.newInstance(context);
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
                e.printStackTrace();
                return new AppEvents();
            }
        }

        @Override
        public List<Class<? extends androidx.startup.Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    /**
     * The three-argument Log.e is used only when there is a throwable to attach.
     */
    public void logError(String tag, String message, @Nullable Throwable exception) {
        if (exception == null)
            Log.e(tag, message);
        else
            Log.e(tag, message, exception);
    }

    public void activityStart(Activity a) {}

    /**
     * Tell app we went into activity activity
     * @param activity name
     */
    public void activityStart(String activity) {}

    public void activityStop(Activity a) {}

    public LiveData<String> getInstanceId() {
        // Holds null from the start, telling observers that no instance id exists.
        return new MutableLiveData<>(null);
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public void trackEvent(String category, String type, String label) {}

    public void trackEvent(String category, String type, String label, String currency, Double priceMicros) {}
}
