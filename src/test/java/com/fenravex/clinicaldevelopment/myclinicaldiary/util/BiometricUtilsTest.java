/*
 * Tests biometric sign-in on LoginActivity. With stored credentials and the user's earlier
 * acceptance, a successful prompt signs in, shows the EULA and opens the diary list. With
 * biometrics off, the fingerprint button only shows a toast.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom.EULADialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

public class BiometricUtilsTest extends WithBackend {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test starts with stored credentials, which the biometric path signs in with.
        User.getSharedInstance().setCredentials(new LoginCredentials("subject1", "Passw0rd!"));
    }

    @Test
    public void theFingerprintSignsInWithTheStoredCredentials() throws Exception {
        // Marks biometrics as accepted by the user, so that the fingerprint button opens the
        // system prompt.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(LoginActivity.USER_ACCEPTED_BIOMETRIC, true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fingerprint_indicator).performClick();
        // The prompt is shown asynchronously, so the test waits for the shadow to report it.
        AppHost.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Signing in leads to the EULA dialog; its positive button accepts it, after which the app
        // must start DiaryListActivity.
        AppHost.waitFor(() -> login.getSupportFragmentManager().getFragments().stream().anyMatch(EULADialog.class::isInstance));
        EULADialog eula = (EULADialog) login.getSupportFragmentManager().getFragments().stream().filter(EULADialog.class::isInstance).findFirst().get();
        ((androidx.appcompat.app.AlertDialog) eula.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitForStart(login, DiaryListActivity.class);
    }

    @Test
    public void withoutBiometricsTheFingerprintIsNotOfferedAndSaysSo() {
        // Biometric login is offered by default in this setup, and AppHost.biometrics(false) turns
        // the offer off.
        assertTrue(BiometricUtils.INSTANCE.showBiometricLogin(app));
        AppHost.biometrics(false);
        assertFalse(BiometricUtils.INSTANCE.showBiometricLogin(app));
        // Clicking the fingerprint button then shows the no_biometric toast instead of a prompt.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fingerprint_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again once the looper ran
        assertEquals(app.getString(R.string.no_biometric), ShadowToast.getTextOfLatestToast());
    }
}
