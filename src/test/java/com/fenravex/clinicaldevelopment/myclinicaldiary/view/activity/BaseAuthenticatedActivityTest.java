/*
 * Tests what happens to the session when the diary list is left. Leaving the app ends it, and
 * coming back leads to LoginActivity, which shows a biometric prompt if credentials are stored and
 * the plain form otherwise. Moving to another screen keeps the session.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

public class BaseAuthenticatedActivityTest extends WithBackend {
    private ActivityController<DiaryListActivity> list;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in as subject1, with the diary list built through its full
        // lifecycle.
        list = Robolectric.buildActivity(DiaryListActivity.class, AppHost.signIn("subject1", null)).setup();
    }

    // Leaves the app from the diary list and comes back: the login screen it opens
    private LoginActivity leaveAndComeBack() throws Exception {
        // Stopping the list ends the session asynchronously; on restart it starts LoginActivity,
        // which is built here from that started intent.
        list.pause().stop();
        AppHost.waitFor(() -> !MyClinicalDiary.isAuthenticated());
        list.restart().resume();
        return Robolectric.buildActivity(LoginActivity.class, AppHost.waitForStart(list.get(), LoginActivity.class)).setup().get();
    }

    @Test
    public void comingBackWithBiometricSignInShowsThePromptAndAnErrorShowsTheForm() throws Exception {
        User.getSharedInstance().setCredentials(new LoginCredentials("subject1", "Passw0rd!"));
        LoginActivity login = leaveAndComeBack();
        AppHost.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // While the prompt is up the login button is hidden, and a prompt error (code 7) brings
        // the form back.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.log_in_button).getVisibility());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        AppHost.waitFor(() -> login.findViewById(R.id.log_in_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void comingBackWithoutBiometricSignInShowsThePlainForm() throws Exception {
        assertEquals(View.VISIBLE, leaveAndComeBack().findViewById(R.id.log_in_button).getVisibility());
    }

    @Test
    public void movingToAnotherScreenKeepsTheSession() {
        // Pausing the list while another activity starts, then running the looper for 500 ms, must
        // not end the session.
        list.pause();
        Robolectric.buildActivity(ProfileActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(MyClinicalDiary.isAuthenticated());
    }
}
