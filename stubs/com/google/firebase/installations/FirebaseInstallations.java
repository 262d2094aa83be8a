/* Stand-in for Firebase Installations (not served in this build): only the members the app calls.
 * The installation id is made once on this machine and kept in the app's own storage (a preferences file of its
 * own, reached through the Context that the app hands the FirebaseAnalytics stand-in), so it survives process starts. */
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;
    private static SharedPreferences storage;

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    /** Called by the FirebaseAnalytics stand-in with the Context that the app hands it. */
    public static synchronized void useStorageOf(Context context) {
        storage = context.getApplicationContext().getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
    }

    public synchronized Task<String> getId() {
        String id = storage.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            storage.edit().putString("id", id).commit();
        }
        return new Task<>(id, null);
    }
}
