/*
 * Starts the backend through AppHost, builds LoginActivity, waits for the screen to fill, prints
 * the backend URL with the screen text, then shuts the backend down.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary;

import android.app.Activity;

import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Starts the app: the launcher activity against the stand-in backend; prints the login screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        BackendServer server = AppHost.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.waitFor(() -> AppHost.screenText(login.getWindow().getDecorView()).contains("|"));
        System.out.println("Backend: " + server.url() + "\n--- Login screen ---\n"
                + AppHost.screenText(login.getWindow().getDecorView()));
        server.shutdown();
    }
}
