package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.biometrics(false);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private void type(String userId, String password) {
        ((TextView) login.findViewById(R.id.login_user_id)).setText(userId);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
    }

    @Test
    public void signInAcceptsTheEulaAndOpensTodaysDiaries() throws Exception {
        type("subject1", "Passw0rd!");
        login.findViewById(R.id.log_in_button).performClick();
        AppHost.waitFor(() -> login.getSupportFragmentManager().getFragments().size() > 0);
        DialogFragment eula = (DialogFragment) login.getSupportFragmentManager().getFragments().get(0);
        ((androidx.appcompat.app.AlertDialog) eula.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitForStart(login, DiaryListActivity.class);
        assertTrue(login.isFinishing());
    }
}
