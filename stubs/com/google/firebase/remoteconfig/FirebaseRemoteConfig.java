/* Stand-in for Firebase Remote Config (not served in this build): only the members the app calls.
 * There is no remote source: every fetch fails and each key answers its default (""). */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(-1, lastFetchStatus);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
        return new Task<>(null, new IOException("no remote config server"));
    }

    public Task<Boolean> activate() {
        return new Task<>(false, null);
    }

    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }
}
