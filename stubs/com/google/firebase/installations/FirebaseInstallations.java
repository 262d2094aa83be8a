/* Stand-in for Firebase Installations (not served in this build): only the members the app calls.
 * The installation id is made on this machine (random, one per process). */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public Task<String> getId() {
        return new Task<>(id, null);
    }
}
