/*
 * Ties the fingerprint reader to the stored login credentials and to a user preference that
 * permits fingerprint logon. The static checks decide whether fingerprint login is possible: a
 * secure lock screen, the permission, hardware and enrolled prints for registering, plus the
 * preference flag and a registered user for logging in. An instance wraps a FingerprintHelper, and
 * login starts the scan only when complete credentials are stored. The helper's result comes back
 * through the listener built in the constructor, which returns the user's credentials or reports
 * failures to the caller's listener.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api.fingerprint;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.SecureStore;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.TextUtils;

/**
 * Wrapper class for the fingerprint reader.
 * @noinspection unused
 */
public class FingerprintAuthenticator {
    private static final String PREFERENCES_FINGERPRINT_AUTHORIZED = "fingerprint_authorized";

    public interface FingerprintAuthenticatorListener {
        void authenticationFailed(int errorCode, String errString, boolean canRetry);

        void decryptionSucceeded(LoginCredentials loginCredentials);

        void authenticationHelp(String message);
    }

    private final FingerprintHelper fingerprintHelper;

    private LoginCredentials credentialsToEncrypt;

    /**
     * Turning logon off removes the key instead of writing false, so isFingerprintLogonAllowed
     * falls back to its default of false.
     */
    public static void allowFingerprintLogon(boolean state){
        Context context = Optional.ofNullable(MyClinicalDiary.INSTANCE)
                .orElse(null);
        if (state)
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREFERENCES_FINGERPRINT_AUTHORIZED, true)
                .apply();
        else
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove(PREFERENCES_FINGERPRINT_AUTHORIZED)
                    .apply();
    }

    private static boolean isFingerprintLogonAllowed(){
        Context context = Optional.ofNullable(MyClinicalDiary.INSTANCE)
                .orElse(null);
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREFERENCES_FINGERPRINT_AUTHORIZED, false);
    }

    /**
     * The cheaper device checks run first, and the preference and the secure store are consulted
     * only if the device can register.
     */
    public static boolean testFingerprintCanLogin(Context context) {
        return testFingerprintCanRegister(context)
                && isFingerprintLogonAllowed()
                && SecureStore.userRegistered(context);
    }

    /**
     * Each requirement returns false on its own, so a device without a secure lock screen is
     * rejected before its fingerprint hardware is queried.
     */
    public static boolean testFingerprintCanRegister(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * The listener passed in receives every outcome, including the errors caught while reading or
     * storing credentials.
     */
    public FingerprintAuthenticator(Context context, FingerprintAuthenticatorListener fingerprintAuthenticatorListener) {
        fingerprintHelper = new FingerprintHelper(
                context,
                new FingerprintHelper.FingerprintHelperListener() {
                    @Override
                    public void authenticationSucceeded() {
                        try {
                            // A null credentialsToEncrypt means this scan unlocks stored
                            // credentials; otherwise the pending credentials are saved to the
                            // user.
                            if (credentialsToEncrypt == null) {
                                // Decrypt
                                fingerprintAuthenticatorListener.decryptionSucceeded(
                                        User.getSharedInstance().getLoginCredentials());
                            } else {
                                User.getSharedInstance().setCredentials(credentialsToEncrypt);
                            }
                        } catch (Exception e) {
                            // If a credential operation fails, fingerprint logon is revoked, so
                            // the user must enable it again. The failure is reported with code -2
                            // and marked retryable.
                            allowFingerprintLogon(false);

                            fingerprintAuthenticatorListener.authenticationFailed(
                                    -2,
                                    context.getString(R.string.unable_to_authenticate),
                                    true);
                        } finally {
                            // Cleared in every case, so the next successful scan is treated as a
                            // decryption.
                            credentialsToEncrypt = null;
                        }

                    }

                    @Override
                    public void authenticationFailed(int errorCode, String errorMessage, boolean authFailure) {
                        // The helper's authFailure value is passed on as canRetry.
                        fingerprintAuthenticatorListener.authenticationFailed(errorCode, errorMessage, authFailure);
                        credentialsToEncrypt = null;
                    }

                    @Override
                    public void authenticationHelp(String helpString) {
                        fingerprintAuthenticatorListener.authenticationHelp(helpString);
                    }
                });
    }

    public void cancel() {
        fingerprintHelper.cancel();
    }

    /**
     * Returns false without scanning when no stored credentials exist or the login or password is
     * empty; otherwise it returns the helper's result from starting the scan.
     */
    public boolean login() {
        LoginCredentials credentials = SecureStore.getSharedInstance().getSecureCredentials();
        if (credentials != null
                && TextUtils.isNotEmpty(credentials.getLogin())
                && TextUtils.isNotEmpty(credentials.getPassword())) {
            return startAuth();
        }

        return false;
    }

    private boolean startAuth() {
        return fingerprintHelper.startAuth();
    }
}
