/*
 * Sends the app's logging and tracking calls to Firebase: analytics events and user properties,
 * Crashlytics breadcrumbs and exceptions, and the Firebase installation id. The constructor tags
 * the analytics user with the build variant and a modified-package flag, then requests the
 * installation id asynchronously, exposing "pending" until it resolves to the id or to "failed".
 * Each log call still reaches the Android log through the base class before it is copied to
 * Crashlytics. Activity starts become view events named after the activity's class name.
 */
package us.evveno.android.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import java.util.Locale;

import app.license.AppState;
import app.license.Logger2;
import app.license.PackageVerifier;

public class FirebaseEvents extends AppEvents {
    private final static String TAG = "FAT";
    private static final String APP_MODIFIED_PROP = "app_modified";
    private static final String APP_VARIANT_PROP = "app_variant";
    private final FirebaseAnalytics analytics;
    private final FirebaseCrashlytics crashlytics;
    private final MutableLiveData<String> instanceId = new MutableLiveData<>("pending");

    public FirebaseEvents(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        String variant = AppState.variant;
        try {
            // mod is true when isBlockedSignature returns false for the installed package's
            // signatures; an exception while reading or checking them leaves app_modified unset
            // and the variant without the "/MOD" suffix.
            boolean mod = !PackageVerifier.isBlockedSignature(
                    PackageVerifier.getPackageSignatures(context, context.getPackageName()));
            if (mod) {
                variant += "/MOD";
            }
            analytics.setUserProperty(APP_MODIFIED_PROP, Boolean.toString(mod));
        } catch (Exception e) {
            // ignore
        }
        analytics.setUserProperty(APP_VARIANT_PROP, variant);
        crashlytics = FirebaseCrashlytics.getInstance();

        try {
            // The outer catch covers getInstance or getId throwing at once, while the listener
            // covers a task that fails later; both paths end with "failed".
            FirebaseInstallations.getInstance().getId()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String id = task.getResult();
                            instanceId.setValue(id);
                            Logger2.info(TAG, "iid=" + id);
                        } else {
                            instanceId.setValue("failed");
                            Logger2.error(TAG, "failed", task.getException());
                        }
                    });
        } catch (Exception e) {
            instanceId.setValue("failed");
            Logger2.error(TAG, "failed", e);
        }
    }

    @Override
    public LiveData<String> getInstanceId() {
        return instanceId;
    }

    @Override
    public void activityStart(Activity a) {
        activityStart(a.getClass().getSimpleName());
    }

    @Override
    public void logError(String tag, String message, @Nullable Throwable exception) {
        super.logError(tag, message, exception);
        if (message != null) {
            // A null message is skipped so that Crashlytics gets no breadcrumb ending in the text
            // "null".
            crashlytics.log(tag + "::" + message);
        }
        if (exception != null) {
            crashlytics.recordException(exception);
        }
    }

    @Override
    public void logInfo(String tag, String message) {
        super.logInfo(tag, message);
        crashlytics.log(tag + "::" + message);
    }

    @Override
    public void trackEvent(String category, String type, String label) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        analytics.logEvent(type, b);
    }

    @Override
    public void activityStart(String activity) {
        Logger2.debug(TAG, "onStart " + activity);
        String eventCategory = activity.toLowerCase(Locale.US);
        if (eventCategory.endsWith("activity"))
            eventCategory = eventCategory.substring(0, eventCategory.length() - 8);
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        analytics.logEvent(eventCategory + "_view", b);
    }

    @Override
    public void trackEvent(String category, String type, String label, String currency, Double priceMicros) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        // Currency and value are added only as a pair; if either is null the event is logged
        // without both. priceMicros goes into VALUE unchanged, with no conversion.
        if (priceMicros != null && currency != null) {
            b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            b.putDouble(FirebaseAnalytics.Param.VALUE, priceMicros);
        }
        analytics.logEvent(type, b);
    }

    @Override
    public void activityStop(Activity a) {
        Logger2.debug(TAG, "onStop " + a.getClass().getSimpleName());
    }
}
