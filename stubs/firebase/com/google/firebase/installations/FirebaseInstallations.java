// Stands in for Firebase Installations (the real SDK needs Google's servers and Play services).
// Hands out an installation id generated at random once per process.
package com.google.firebase.installations;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private static String id;

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /** This process's installation id: 22 URL-safe Base64 characters, like Firebase's (a completed task). */
    public Task<String> getId() {
        synchronized (FirebaseInstallations.class) {
            if (id == null) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
            return Tasks.forResult(id);
        }
    }
}
