/*
 * Drives one fingerprint scan through FingerprintManagerCompat and turns each sensor callback into
 * one listener call. startAuth checks for a sensor and an enrolled fingerprint, creates the
 * cancellationSignal and starts listening, and cancel stops that scan through the same field and
 * clears it. A sensor error reaches authenticationFailed with its code and canRetry false. A
 * rejected finger is reported with code -1, the authentication_failed string and canRetry true,
 * and help text is handed on as a string.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

/**
 * Runs one fingerprint scan at a time and reports its outcome to the listener.
 */
public class FingerprintHelper {

    public interface FingerprintHelperListener {
        void authenticationSucceeded();

        // canRetry: the scan was rejected but the sensor keeps listening
        void authenticationFailed(int errorCode, String errorMessage, boolean canRetry);

        void authenticationHelp(String helpString);
    }

    private final Context context;
    private final FingerprintHelperListener listener;
    /**
     * Null until a scan starts and again after cancel; each startAuth call that gets past the
     * checks replaces it.
     */
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(Context context, FingerprintHelperListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts listening to the sensor; false when there is no sensor or no enrolled fingerprint.
     */
    public boolean startAuth() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        // Returning here leaves cancellationSignal as it was, so no scan is started.
        if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            return false;
        }
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                listener.authenticationSucceeded();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                listener.authenticationFailed(errMsgId, String.valueOf(errString), false);
            }

            @Override
            public void onAuthenticationFailed() {
                // onAuthenticationFailed brings no code or text, so -1 and a resource string are
                // sent instead.
                listener.authenticationFailed(-1, context.getString(R.string.authentication_failed), true);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                listener.authenticationHelp(String.valueOf(helpString));
            }
        }, null);
        return true;
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so a repeated cancel does nothing.
            cancellationSignal = null;
        }
    }
}
