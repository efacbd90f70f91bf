/*
 * Tests FingerprintAuthenticator on Robolectric's fingerprint shadow, with the test class itself
 * as the listener that records each callback into heard. The first test checks which device
 * feature, stored credentials and allow flag the register and login checks need. The second drives
 * a scan through a failure, a success and a cancel.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

public class FingerprintAuthenticatorTest extends WithBackend implements FingerprintAuthenticator.FingerprintAuthenticatorListener {
    /**
     * Callback log in arrival order: failures as "code canRetry", successes as the decrypted
     * password.
     */
    private final List<String> heard = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's FingerprintManager, used to set up the sensor and to fire scan results.
     */
    private ShadowFingerprintManager sensor;

    // A secured phone with a fingerprint reader (once it has the feature) and a finger enrolled; it granted the permission
    @Before
    public void setUp() throws Exception {
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    public void authenticationFailed(int errorCode, String errString, boolean canRetry) {
        heard.add(errorCode + " " + canRetry);
    }

    public void decryptionSucceeded(LoginCredentials credentials) {
        heard.add(credentials.getPassword());
    }

    /**
     * Help messages are not part of what these tests check.
     */
    public void authenticationHelp(String message) {
    }

    @Test
    public void registerAndLoginChecksAnswerFromTheDeviceAndTheStoredState() {
        // Until the fingerprint feature is declared the device cannot register, even with hardware
        // present and a finger enrolled.
        assertFalse(FingerprintAuthenticator.testFingerprintCanRegister(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        assertTrue(FingerprintAuthenticator.testFingerprintCanRegister(app));
        FingerprintAuthenticator.allowFingerprintLogon(true);
        // Login needs more than registration: the allow flag and stored credentials both, and
        // clearing the flag turns it off again.
        assertFalse(FingerprintAuthenticator.testFingerprintCanLogin(app));
        User.getSharedInstance().setCredentials(new LoginCredentials("subject1", "Passw0rd!"));
        assertTrue(FingerprintAuthenticator.testFingerprintCanLogin(app));
        FingerprintAuthenticator.allowFingerprintLogon(false);
        assertFalse(FingerprintAuthenticator.testFingerprintCanLogin(app));
    }

    @Test
    public void aScanHandsOverTheStoredCredentialsOrTheFailureAndCancelStopsIt() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintAuthenticator reader = new FingerprintAuthenticator(app, this);
        // login() answers false while no credentials are stored.
        assertFalse(reader.login());
        User.getSharedInstance().setCredentials(new LoginCredentials("subject1", "Passw0rd!"));
        assertTrue(reader.login());
        // A failed scan reports code -1 with retry allowed, and the next successful scan delivers
        // the stored credentials, as the heard list shows.
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        assertEquals(List.of("-1 true", "Passw0rd!"), heard);
        reader.login();
        reader.cancel();
        // After cancel() no scan is pending, so the shadow throws IllegalStateException when told
        // to succeed.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }
}
