/*
 * Connects LoginActivity to its layout and resources. The constructor uses the parent binding only
 * for the base strings, then finds each required view, casting the clickable ones and attaching
 * debouncing listeners that call the login, forgotten-credentials, fingerprint-dialog and privacy
 * handlers, and finally copies the login strings from resources. unbind must run once: it nulls
 * the view fields, detaches all four listeners and then lets the parent finish; a second call
 * throws.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

/**
 * Binds LoginActivity's views, strings and click handlers on top of the base activity's strings;
 * unbind() reverses them.
 */
public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {

    private LoginActivity target;

    /**
     * The clicked views are kept here, apart from the target's fields, so unbind can remove their
     * listeners; the privacy link has no field on the activity at all.
     */
    private View logInButtonView;
    private View forgotPasswordView;
    private View fingerprintIndicatorView;
    private View privacyLinkView;

    /**
     * Binds against the decor view, so ids anywhere in the window are found.
     */
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        // The parent's Context constructor binds only the base activity's strings.
        super(target, source.getContext());

        this.target = target;

        View view;
        target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
        target.userIdView = Utils.findRequiredViewAsType(source, R.id.login_user_id, "field 'userIdView'", EditText.class);
        target.passwordView = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'passwordView'", EditText.class);
        // The description string names the field and method, so the failure for a missing view
        // says what needed it.
        view = Utils.findRequiredView(source, R.id.log_in_button, "field 'login_button' and method 'loginClicked'");
        target.login_button = Utils.castView(view, R.id.log_in_button, "field 'login_button'", Button.class);
        logInButtonView = view;
        // Debouncing drops a fast second tap, so one press starts one login attempt.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.loginClicked();
            }
        });
        // progressBar, loginParent and the auth views are plain lookups with no listener, so
        // unbind only nulls them.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressBar'", ProgressBar.class);
        target.loginParent = Utils.findRequiredViewAsType(source, R.id.login_parent, "field 'loginParent'", ConstraintLayout.class);
        target.authImage = Utils.findRequiredViewAsType(source, R.id.authImage, "field 'authImage'", ImageView.class);
        target.authMessage = Utils.findRequiredViewAsType(source, R.id.authMessage, "field 'authMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.forgot_id_or_password_text, "field 'forgetPassword' and method 'forgotIdOrPassword'");
        target.forgetPassword = Utils.castView(view, R.id.forgot_id_or_password_text, "field 'forgetPassword'", TextView.class);
        forgotPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.forgotIdOrPassword();
            }
        });
        // The indicator is both a bound image and a click target, hence findRequiredView followed
        // by castView.
        view = Utils.findRequiredView(source, R.id.fingerprint_indicator, "field 'fingerprintIndicator' and method 'showFingerprintLoginDialog'");
        target.fingerprintIndicator = Utils.castView(view, R.id.fingerprint_indicator, "field 'fingerprintIndicator'", ImageView.class);
        fingerprintIndicatorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showFingerprintLoginDialog();
            }
        });
        target.userIdInputView = Utils.findRequiredViewAsType(source, R.id.login_user_id_input_layout, "field 'userIdInputView'", TextInputLayout.class);
        target.passwordInputView = Utils.findRequiredViewAsType(source, R.id.login_password_input_layout, "field 'passwordInputView'", TextInputLayout.class);
        // Only a click target: no field on the activity receives this view.
        view = Utils.findRequiredView(source, R.id.privacy_link, "method 'privacyLink'");
        privacyLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.privacyLink();
            }
        });

        // Strings are read after the views; they stay set after unbind, since only views are
        // cleared.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.privacyString = res.getString(R.string.privacy);
        target.stringMissingUserIdOrPassword = res.getString(R.string.missing_id_or_password_string);
        target.stringVersion = res.getString(R.string.version_string);
        target.stringPoint = res.getString(R.string.point_string);
        target.stringCopyrightText = res.getString(R.string.merge_an_ibm_company_e_clinical_os_n);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // Throwing on a second call keeps a double unbind from detaching listeners on views
        // already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity's views be released.
        target.copyright = null;
        target.userIdView = null;
        target.passwordView = null;
        target.login_button = null;
        target.progressBar = null;
        target.loginParent = null;
        target.authImage = null;
        target.authMessage = null;
        target.forgetPassword = null;
        target.fingerprintIndicator = null;
        target.userIdInputView = null;
        target.passwordInputView = null;

        // Detached so the views no longer refer back to the activity.
        logInButtonView.setOnClickListener(null);
        logInButtonView = null;
        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
        fingerprintIndicatorView.setOnClickListener(null);
        fingerprintIndicatorView = null;
        privacyLinkView.setOnClickListener(null);
        privacyLinkView = null;

        // The parent unbinds last, after this class has cleared everything it set.
        super.unbind();
    }
}
