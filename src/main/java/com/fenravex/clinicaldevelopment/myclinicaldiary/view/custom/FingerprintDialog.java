package com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;

/**
 * After a password login, asks whether to log in with biometrics next time. Yes stores the
 * credentials securely (User.setCredentials); the answer goes to the Callback. A framework
 * DialogFragment: LoginActivity shows it with getFragmentManager().
 */
@SuppressWarnings("deprecation")
public class FingerprintDialog extends DialogFragment {

    private static final String TAG = "FingerprintDialog";

    public interface Callback {
        void fingerprintFailure();

        void fingerprintSuccess(LoginCredentials loginCredentials);

        void userAcceptedFingerprint();

        void userDeniedFingerprint();
    }

    private Callback callback;
    private LoginCredentials loginCredentials;

    public FingerprintDialog() {
        setCancelable(false);
    }

    public void register(FragmentManager fragmentManager, Callback callback, LoginCredentials loginCredentials) {
        this.callback = callback;
        this.loginCredentials = loginCredentials;
        if (!isAdded()) {
            show(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.biometric_login_title)
                .setMessage(R.string.biometric_login_question)
                .setPositiveButton(R.string.app_yes, (dialog, which) -> {
                    User.getSharedInstance().setCredentials(loginCredentials);
                    Optional.ofNullable(callback).ifPresent(Callback::userAcceptedFingerprint);
                })
                .setNegativeButton(R.string.app_no, (dialog, which) ->
                        Optional.ofNullable(callback).ifPresent(Callback::userDeniedFingerprint))
                .create();
    }

    /**
     * LoginActivity dismisses after every failed login, also when the dialog was never shown:
     * then there is nothing to do.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            super.dismiss();
        }
    }
}
