/*
 * Signs in, opens the profile from the toolbar and checks the user details shown. It then logs out
 * and checks that both the app's state and the server's session have ended. sessionActive turns
 * the callback-based LoginActivity.isSessionActive into a Boolean by waiting for either callback.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import static org.junit.Assert.*;

import android.view.View;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Project;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileActivityTest extends WithBackend {
    // What LoginActivity.isSessionActive answers: whether the server sees a live session
    private static Boolean sessionActive(LoginActivity login) throws InterruptedException {
        // A one-slot array, because the anonymous handler can only write through a final
        // reference. It stays null until a callback runs, which is what waitFor polls for.
        Boolean[] live = new Boolean[1];
        login.isSessionActive(new LoginActivity.ResultHandler() {
            public void onSuccess() { live[0] = true; }
            public void onFailure() { live[0] = false; }
        });
        AppHost.waitFor(() -> live[0] != null);
        return live[0];
    }

    @Test
    public void profileShowsTheUserAndLogOutEndsTheSession() throws Exception {
        DiaryListActivity list = AppHost.signIn("subject1");
        ArrayList<View> found = new ArrayList<>();
        // The profile button is found by its content description inside the custom toolbar;
        // found.get(0) throws if nothing matches.
        list.findViewById(R.id.custom_toolbar).findViewsWithText(found, list.getString(R.string.profile), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, AppHost.waitForStart(list, ProfileActivity.class)).setup().get();
        assertTrue(AppHost.screenText(profile.getWindow().getDecorView())
                .contains("User ID: 5001\nProject: Example Sleep and Symptom Study\nSubject: S-101\n"));
        // A throwaway login screen, built only to ask the server about the session.
        assertTrue(sessionActive(Robolectric.buildActivity(LoginActivity.class).setup().get()));

        profile.findViewById(R.id.profile_logout).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppHost.waitForStart(profile, LoginActivity.class)).setup().get();
        assertTrue(profile.isFinishing() && MyClinicalDiary.INSTANCE.isLogout && Project.INSTANCE == null);
        // After logout the client holds no authentication, and the same session query now ends in
        // onFailure.
        assertFalse(ServiceGenerator.isAuthenticated() || sessionActive(login));
    }
}
