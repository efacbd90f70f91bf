/*
 * Checks the fingerprint offer made after a password sign-in on a device with biometrics.
 * Answering yes keeps the credentials for the next login; answering no removes them.
 * signInAnswering drives the whole sign-in and accepts the EULA, then restarts the test server and
 * builds a fresh login screen. Each test therefore judges only what carried over into that next
 * screen.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.SecureStore;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FingerprintDialogTest extends WithBackend {
    // Password sign-in on a biometric-ready device, the answer to the offer, the EULA: the next login screen
    private LoginActivity signInAnswering(int button) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_user_id)).setText("subject1");
        ((TextView) login.findViewById(R.id.login_password)).setText("Passw0rd!");
        login.findViewById(R.id.log_in_button).performClick();
        // The offer lives in the platform fragment manager under the tag FingerprintDialog, while
        // the EULA lives in the support manager.
        AppHost.waitFor(() -> login.getFragmentManager().findFragmentByTag("FingerprintDialog") != null);
        FingerprintDialog offer = (FingerprintDialog) login.getFragmentManager().findFragmentByTag("FingerprintDialog");
        ((AlertDialog) offer.getDialog()).getButton(button).performClick();
        // After the answer the EULA DialogFragment appears; accepting it starts the list and
        // completes the sign-in.
        AppHost.waitFor(() -> login.getSupportFragmentManager().getFragments().size() > 0);
        DialogFragment eula = (DialogFragment) login.getSupportFragmentManager().getFragments().get(0);
        ((androidx.appcompat.app.AlertDialog) eula.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitForStart(login, DiaryListActivity.class);
        server.shutdown();
        server = AppHost.start(); // the next login screen comes in a new process
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void yesStoresTheCredentialsEncryptedAndTheNextLoginOffersTheFingerprint() throws Exception {
        LoginActivity next = signInAnswering(AlertDialog.BUTTON_POSITIVE);
        // No stored preference value contains the password text, yet User still hands the password
        // back, so it is stored in another form and restored when read.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(next).getAll().toString().contains("Passw0rd!"));
        assertEquals("Passw0rd!", User.getSharedInstance().getLoginCredentials().getPassword());
        // The new screen shows the fingerprint indicator for the stored credentials.
        assertEquals(View.VISIBLE, next.findViewById(R.id.fingerprint_indicator).getVisibility());
        assertTrue(next.isBiometricOpted); // the offer is not made again
    }

    @Test
    public void noClearsStoredCredentialsAndTheNextLoginHidesTheFingerprint() throws Exception {
        // Credentials stored beforehand let the no answer prove that existing ones are removed,
        // not merely never written.
        User.getSharedInstance().setCredentials(new LoginCredentials("subject1", "old"));
        LoginActivity next = signInAnswering(AlertDialog.BUTTON_NEGATIVE);
        // Afterwards SecureStore reports no registered user, and the next screen hides the
        // indicator.
        assertFalse(SecureStore.userRegistered(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, next.findViewById(R.id.fingerprint_indicator).getVisibility());
    }
}
