/*
 * Runs the sign-in screen: it takes a user ID and password or a biometric check, looks up the web
 * server URLs, logs in through LoginController, then offers biometric enrolment and checks EULA
 * acceptance before the login sequence goes on. A typed login runs attemptLogin, webUrlCall,
 * getWebUrl, startLoginTask and onSuccessfulLogin in that order. A biometric login loads stored
 * credentials and joins the same path at webUrlCall. After login, getEulaStatusFromServer either
 * hands off to LoginController.beginLoginSequenceTasks or fetches the EULA text and shows
 * EULADialog, whose answer is stored and then either closes the task or continues. Choices are
 * kept in default SharedPreferences under the key constants, and the loginCredentials field is
 * shared between the login path and getWebUrl.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.android.material.textfield.TextInputLayout;
import com.fenravex.clinicaldevelopment.myclinicaldiary.BuildConfig;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiCallTask;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiService;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.DeviceApi;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.login.LoginController;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableExceptionEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.BaseWebDomain;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.EulaRecord;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.PreLoginInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SessionStatus;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.AlertDialogUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BiometricAuthListener;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BiometricUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BusUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.SecureStore;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.TextUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.ViewUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom.EULADialog;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom.FingerprintDialog;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class LoginActivity extends BaseActivity implements FingerprintDialog.Callback, BiometricAuthListener {

    /**
     * Delay in milliseconds before onEvent posts its crash dialog.
     */
    public static final int DIALOG_DELAY = 500;

    //Error Params
    public static final String PARM_ACCOUNT_LOCKED = "AccountLocked";
    /**
     * Launch extras read in onCreate; the message is read only when the locked flag is true, and
     * onResume shows it a single time.
     */
    public static final String PARM_ACCOUNT_LOCKED_MESSAGE = "AccountLockedMessage";
    // User acceptance of biometric
    public static final String USER_ACCEPTED_BIOMETRIC = "user_has_accepted_BIOMETRIC";
    /**
     * Preference key set to true once the user answers the notification dialog either way, after
     * which showNotificationPermissionRationale no longer shows it.
     */
    public static final String USER_DECLINED_PUSH = "user_has_not_accepted_push";
    // User acceptance of EULA agreement
    public static final String USER_HAS_ACCEPTED_EULA_KEY = "user_has_accepted_eula_key";
    // Server url
    public static final String Base_Url = "base_url";
    public static final String EDC2_URL = "edc2_url";
    private static final int FINGERPRINT_REQUEST_CODE = 1;
    /**
     * Read only in onCreate, so acceptedBiometricLogin and declinedBiometricLogin change it only
     * when the activity is next created.
     */
    public Boolean isBiometricOpted = false;

    @BindView(R.id.copyright)
    TextView copyright;

    @BindView(R.id.login_user_id)
    EditText userIdView;

    @BindView(R.id.login_password)
    EditText passwordView;

    @BindView(R.id.log_in_button)
    Button login_button;

    @BindView(R.id.login_progress)
    ProgressBar progressBar;

    @BindView(R.id.login_parent)
    ConstraintLayout loginParent;

    @BindView(R.id.authImage)
    ImageView authImage;

    @BindView(R.id.authMessage)
    TextView authMessage;


    @BindView(R.id.forgot_id_or_password_text)
    TextView forgetPassword;

    @BindString(R.string.privacy)
    String privacyString;

    @BindView(R.id.fingerprint_indicator)
    ImageView fingerprintIndicator;

    @BindView(R.id.login_user_id_input_layout)
    TextInputLayout userIdInputView;

    @BindView(R.id.login_password_input_layout)
    TextInputLayout passwordInputView;

    @BindString(R.string.missing_id_or_password_string)
    String stringMissingUserIdOrPassword;

    @BindString(R.string.version_string)
    String stringVersion;

    @BindString(R.string.point_string)
    String stringPoint;

    @BindString(R.string.merge_an_ibm_company_e_clinical_os_n)
    String stringCopyrightText;

    private SharedPreferences prefs;
    /**
     * Set by attemptLogin and on biometric success; getWebUrl takes the server name from it and
     * sends an empty string while it is null.
     */
    private LoginCredentials loginCredentials;
    /**
     * Created in onCreate and registered for enrolment only after a successful typed login;
     * callFinishedWithError and the fingerprint callbacks dismiss it.
     */
    private FingerprintDialog fingerprintDialog;
    /**
     * Built on the first showEulaDialog call and reused after that, so its result callback is
     * created only once.
     */
    private EULADialog eulaDialog;
    /**
     * Taken from the launch extras in onCreate and cleared in onResume, so the locked message
     * appears only once.
     */
    private boolean accountLocked;
    private String accountLockedMessage;
    /**
     * Registered in onCreate before askNotificationPermission can launch it, since a result
     * launcher has to be registered while the activity is being created.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The auth image and message are shown only on the re-authentication path below.
        authImage.setVisibility(View.GONE);
        authMessage.setVisibility(View.GONE);
        prefs = PreferenceManager.getDefaultSharedPreferences(MyClinicalDiary.INSTANCE);
        isBiometricOpted = prefs.getBoolean(USER_ACCEPTED_BIOMETRIC, false);
        // The callback shows a toast when permission is granted and falls back to the rationale
        // dialog when it is denied.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        Toast.makeText(this, getString(R.string.notification_granted), Toast.LENGTH_SHORT).show();
                    } else {
                        showNotificationPermissionRationale();
                    }
                });
        askNotificationPermission();
        DeviceApi.setDeviceToken();
        // The keyboard's login or Go action submits the form just as the button does; other
        // actions return false so their default handling goes on.
        passwordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == R.id.login || id == EditorInfo.IME_ACTION_GO) {
                attemptLogin(userIdView.getText().toString(), passwordView.getText().toString());
                return true;
            }
            return false;
        });
        fingerprintDialog = new FingerprintDialog();
        // getExtras returns null when the activity is started without extras, hence the Optional.
        Optional.ofNullable(getIntent().getExtras())
                .ifPresent(params -> {
                    accountLocked = params.getBoolean(PARM_ACCOUNT_LOCKED, false);
                    if (accountLocked) {
                        accountLockedMessage = params.getString(PARM_ACCOUNT_LOCKED_MESSAGE);
                    }
                });

        if (MyClinicalDiary.INSTANCE.timedOut && MyClinicalDiary.INSTANCE.reAuth) {
            MyClinicalDiary.INSTANCE.timedOut = false;
            authImage.setVisibility(View.VISIBLE);
            authMessage.setVisibility(View.VISIBLE);
            hideLoginView();
            showFingerprintLoginDialog();
        } else {
            getPreLoginInfo();
        }
    }

    /**
     * INVISIBLE keeps the layout space, so the form reappears in place when showLoginView runs
     * after a biometric error.
     */
    private void hideLoginView() {
        userIdInputView.setVisibility(View.INVISIBLE);
        passwordInputView.setVisibility(View.INVISIBLE);
        forgetPassword.setVisibility(View.INVISIBLE);
        login_button.setVisibility(View.INVISIBLE);

    }

    private void showLoginView() {
        userIdInputView.setVisibility(View.VISIBLE);
        passwordInputView.setVisibility(View.VISIBLE);
        forgetPassword.setVisibility(View.VISIBLE);
        login_button.setVisibility(View.VISIBLE);
    }

    /**
     * On Android 13 and later, POST_NOTIFICATIONS is requested, or the rationale is shown when the
     * system says one is due; nothing happens if it is already granted. Older versions have no
     * runtime permission, so the rationale dialog pointing to app settings is the only prompt.
     */
    private void askNotificationPermission() {
        if (isTiramisuVersion()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    showNotificationPermissionRationale();
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        } else {
            showNotificationPermissionRationale();
        }
    }

    private static boolean isTiramisuVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * The dialog appears only if the user has not answered it before and isNotificationEnabled
     * reports notifications off; its title differs between Android 13+ and older versions.
     */
    private void showNotificationPermissionRationale() {
        final boolean notification_dialog_seen_by_user = prefs.getBoolean(USER_DECLINED_PUSH, false);
        if (!notification_dialog_seen_by_user && !isNotificationEnabled()) {
            AlertDialogUtils.okCancel(this,
                    isTiramisuVersion() ?
                            getString(R.string.you_have_selected_to_not_receive_push_notifications) :
                            getString(R.string.notification_permission),
                    getString(R.string.push_notifications_provide_realtime_reminders_which_are_helpful_in_keeping_up_with_your_diaries_go_to_settings_to_update_your_preferences),
                    () -> {
                        // Positive choice: records the answer and opens this app's system details
                        // settings, where notifications can be switched on.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        notificationPopupViewed();
                        intent.setData(uri);
                        startActivity(intent);
                    },
                    () -> {
                        // The negative choice also records the answer, so the dialog is not
                        // offered again.
                        notificationPopupViewed();
                        Toast.makeText(this, getString(R.string.please_grant_notification_permission),
                                Toast.LENGTH_LONG).show();
                    });
        }
    }


    private void notificationPopupViewed() {
        prefs.edit().putBoolean(USER_DECLINED_PUSH, true).apply();
    }

    private void acceptedBiometricLogin() {
        prefs.edit().putBoolean(USER_ACCEPTED_BIOMETRIC, true).apply();
    }

    /**
     * apply writes asynchronously; the value is still visible at once to later reads of the same
     * preferences.
     */
    private void setEdc2Url(String url) {
        prefs.edit().putString(EDC2_URL, url).apply();
    }

    private void setBaseUrl(String url) {
        prefs.edit().putString(Base_Url, url).apply();
    }

    public void declinedBiometricLogin() {
        prefs.edit().putBoolean(USER_ACCEPTED_BIOMETRIC, false).apply();
    }

    public void stopProgress() {
        showProgress(false);
    }

    public void enableLoginButton() {
        login_button.setClickable(true);
    }

    public void disableLoginButton() {
        login_button.setClickable(false);
    }


    /**
     * Returns true and saves it when the launch Intent carries a true acceptance extra; otherwise
     * returns the stored preference. A missing or false extra never overwrites a stored true.
     */
    public Boolean checkEULAConsent() {
        boolean userHasAcceptedEula = getIntent().getBooleanExtra(USER_HAS_ACCEPTED_EULA_KEY, false);
        if (userHasAcceptedEula) {
            prefs.edit().putBoolean(USER_HAS_ACCEPTED_EULA_KEY, userHasAcceptedEula).apply();
        } else {
            userHasAcceptedEula = prefs.getBoolean(USER_HAS_ACCEPTED_EULA_KEY, false);
        }
        return userHasAcceptedEula;
    }


    /**
     * Sends the request only when default preferences hold a "DeviceID" entry; otherwise this
     * method does nothing and the login sequence does not move on from here. An unaccepted EULA
     * flags the user and fetches the EULA text for the dialog, an accepted one starts the login
     * sequence, and a failed request shows the dialog anyway.
     */
    public void getEulaStatusFromServer() {
        if (prefs.contains("DeviceID")) {
            String deviceID = DeviceApi.getInstallationID();
            ApiCallTask.execute(service -> service.getEulaStatusFromServer(deviceID),
                    (Response<EulaRecord> response) -> {
                        // The first element of the response body becomes the shared EulaRecord, or
                        // null when there is none.
                        EulaRecord.INSTANCE = Stream.of(response.body()).findFirst().orElse(null);
                        if (!EulaRecord.INSTANCE.getAccepted()) {
                            User.getSharedInstance().setRequireEula(true);
                            User.getSharedInstance().setEulaData(EulaRecord.INSTANCE.getEula());
                            getEULAText(EulaRecord.INSTANCE.getEula().getResourceLocation());
                        } else {
                            User.getSharedInstance().setRequireEula(false);
                            LoginController.beginLoginSequenceTasks(this);
                        }
                    },
                    (Response<EulaRecord> response) -> {
                        eulaCallFinishedWithError();
                        showEulaDialog();
                    });
        }
    }

    /**
     * The EULA dialog is shown whether the text request succeeds or fails; on failure the stored
     * EULA text on the user is left as it was.
     */
    public void getEULAText(String fileName) {
        ApiCallTask.execute(service -> service.getEULAText(fileName),
                (Response<String> response) -> {
                    String eulaText = response.body();
                    User.getSharedInstance().setEulaText(eulaText);
                    showEulaDialog();
                },
                (Response<String> response) -> {
                    Log.v("EULA_ACTIVITY", response.toString());
                    showEulaDialog();
                });
    }

    private void getPreLoginInfo() {
        ApiCallTask.execute(service -> service.getPreLoginInfo(),
                (Response<PreLoginInfo> response) -> {
                    // These URIs are set only by a successful pre-login response that holds them.
                    // privacyLink reads privacyURI from here.
                    MyClinicalDiary.INSTANCE.privacyURI = Optional.ofNullable(response.body().getPrivacyURI()).orElse(MyClinicalDiary.INSTANCE.privacyURI);
                    // A null field in the response keeps the URI already held, through
                    // Optional.orElse.
                    MyClinicalDiary.INSTANCE.supportURI = Optional.ofNullable(response.body().getSupportURI()).orElse(MyClinicalDiary.INSTANCE.supportURI);
                    updateCopyRightText(response.body().getCopyright());
                },
                (Response<PreLoginInfo> response) -> {
                });
    }

    /**
     * Server text T becomes "T | " followed by BuildConfig.VERSION_NAME.
     */
    private void updateCopyRightText(String copyRightText) {
        String copyRight = String.format(copyRightText + " | %s", BuildConfig.VERSION_NAME);
        copyright.setText(copyRight);
    }

    /**
     * Accepting stores true, marks the shared EulaRecord if present, sends the device ID and
     * continues the login sequence; declining stores false and closes every activity in the task
     * through finishAffinity.
     */
    private void showEulaDialog() {
        if (eulaDialog == null) {
            eulaDialog = EULADialog.newInstance(this, result -> {
                prefs.edit().putBoolean(USER_HAS_ACCEPTED_EULA_KEY, result).apply();
                Optional.ofNullable(EulaRecord.INSTANCE)
                        .executeIfPresent(eularecord -> EulaRecord.INSTANCE.setAccepted(result));
                if (!result) {
                    finishAffinity();
                } else {
                    DeviceApi.sendDeviceID();
                    continueLoginTask();
                }
            });
        }
        eulaDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key and touch event restarts the session timer before normal dispatch.
        resetTimer();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        resetTimer();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a locked-account launch, the fingerprint icon is hidden and LoginController shows the
        // message, or an empty string if none was passed; otherwise the icon follows
        // BiometricUtils.showBiometricLogin.
        if (accountLocked) {
            accountLocked = false;
            hideFingerprintIcon();
            LoginController.accountLocked(this, Optional.ofNullable(accountLockedMessage).orElse(""));
        } else {
            updateFingerprintIconVisibility();
        }
    }

    /**
     * Stores the time of the latest interaction under "session_start_time" in "SessionPrefs";
     * commit writes synchronously, so the value is on disk before the event is handled.
     */
    private void resetTimer() {
        long currentTime = System.currentTimeMillis();
        SharedPreferences sharedPref = getSharedPreferences("SessionPrefs", Context.MODE_PRIVATE);
        sharedPref.edit().putLong("session_start_time", currentTime).commit();
    }

    /*
     * This method is used to show crash dialog when error occurs.
     * */
    @Override
    @Subscribe(sticky = true)
    public void onEvent(UnrecoverableExceptionEvent event) {
        // The filter rejects every payload, so error is always null and the dialog shows only its
        // title string.
        String error = Optional.ofNullable(event.getPayload())
                .filter(e -> false)
                .map(Exception::getMessage)
                .orElse(null);

        new Handler().postDelayed(() ->
                        AlertDialogUtils.ok(this, getString(R.string.looks_like_something_went_wrong), error),
                DIALOG_DELAY);

        // Removing the sticky event stops it from being delivered again when a subscriber
        // registers later.
        BusUtils.get().removeStickyEvent(UnrecoverableExceptionEvent.class);
    }

    @OnClick(R.id.forgot_id_or_password_text)
    public void forgotIdOrPassword() {
        // The web server is resolved first, so the page is built from the freshly set server URL
        // followed by "/ng/login/forgot" and opened in WebviewActivity with an empty title.
        showProgress(true);
        getWebUrl(new ResultHandler() {
            @Override
            public void onSuccess() {
                String url = String.format("%s%s", ServiceGenerator.server.getServerUrl(),
                        "/ng/login/forgot");
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "");
                startActivity(intent);
                showProgress(false);
            }

            @Override
            public void onFailure() {
                showProgress(false);
                showAlertDialog();
            }
        });
    }

    /**
     * Generic "try again" dialog, shown when the web URL lookup fails.
     */
    public void showAlertDialog() {
        alertDialog = AlertDialogUtils.builder(this, stringLooksLikeSomethingWentWrong, stringPleaseTryAgain).create();
        alertDialog.show();
    }

    @OnClick(R.id.privacy_link)
    public void privacyLink() {
        Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
        // Uses whatever privacyURI the pre-login response last set.
        intent.putExtra("url", MyClinicalDiary.INSTANCE.privacyURI.toString());
        intent.putExtra("title", privacyString);
        startActivity(intent);
    }

    @Override
    protected Toolbar getToolbar() {
        // This screen supplies no toolbar.
        return null;
    }

    //**************************************************************************
    // Button Handlers
    //**************************************************************************
    @OnClick(R.id.log_in_button)
    void loginClicked() {
        attemptLogin(userIdView.getText().toString(), passwordView.getText().toString());
    }


    /**
     * An empty user ID takes focus before an empty password, and either case shows the
     * missing-fields alert and stops. Otherwise the credentials go into the field before
     * webUrlCall, because getWebUrl reads the server name from it.
     */
    void attemptLogin(String userName, String userPassword) {
        View focusView = null;
        if (TextUtils.isEmpty(userName)) {
            focusView = userIdView;
        } else if (TextUtils.isEmpty(userPassword)) {
            focusView = passwordView;
        }
        if (focusView != null) {
            focusView.requestFocus();
            AlertDialogUtils.ok(this, stringMissingUserIdOrPassword);
        } else {
            loginCredentials = new LoginCredentials(userName, userPassword);
            webUrlCall(loginCredentials);
        }

    }

    /**
     * Outcome callback used by getWebUrl and isSessionActive.
     */
    public interface ResultHandler {
        void onSuccess();

        void onFailure();
    }

    //**************************************************************************
    // Task Handlers
    //**************************************************************************

    void webUrlCall(LoginCredentials loginCredentials) {
        // Progress stays on for the whole chain. On URL success the login runs with enrolment
        // enabled; on failure progress stops, an alert appears, and the button becomes clickable
        // again.
        showProgress(true);
        getWebUrl(new ResultHandler() {
            @Override
            public void onSuccess() {
                startLoginTask(loginCredentials);
            }

            @Override
            public void onFailure() {
                stopProgress();
                showAlertDialog();
                callFinishedWithError();
            }
        });
    }

    @OnClick(R.id.fingerprint_indicator)
    void showFingerprintLoginDialog() {
        // The prompt uses a fixed title with an empty subtitle and description; results arrive
        // through this activity's BiometricAuthListener methods.
        if (BiometricUtils.INSTANCE.isBiometricReady(this)) {
            String title = "Biometric Authentication";
            String subTitle = "";
            String description = "";

            BiometricUtils.INSTANCE.showBiometricPrompt(title, subTitle, description, this, this, null);
        } else {
            Toast.makeText(this, getString(R.string.no_biometric), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shared failure path for the URL lookup and both login error callbacks: it stops progress,
     * makes the button clickable and closes the enrolment dialog.
     */
    private void callFinishedWithError() {
        showProgress(false);
        login_button.setClickable(true);
        fingerprintDialog.dismiss();
    }

    private void eulaCallFinishedWithError() {
        showProgress(false);

    }

    public void hideFingerprintIcon() {
        try {
            fingerprintIndicator.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fingerprintFailure() {
        showProgress(false);
        userIdView.requestFocus();
    }

    @Override
    public void fingerprintSuccess(LoginCredentials loginCredentials) {
        // Credentials from the fingerprint dialog log in with enrolment off, so the dialog is not
        // offered again.
        startLoginTask(loginCredentials, false);
    }

    // Fingerprint dialog related method to respond to button presses
    @Override
    public void userAcceptedFingerprint() {
        // Stores the opt-in, closes the dialog and hides the icon, then continues to the EULA
        // check as a plain login would.
        acceptedBiometricLogin();
        dismissFingerprintDialog();
        hideFingerprintIcon();
        getEulaStatusFromServer();
    }

    public void dismissFingerprintDialog() {
        // Dismisses only when the dialog is actually showing.
        if (fingerprintDialog.isVisible()) {
            fingerprintDialog.dismiss();
        }
    }

    @Override
    public void userDeniedFingerprint() {
        declinedBiometricLogin();
        // Declining also clears the saved credentials, so biometric login has nothing stored to
        // use.
        SecureStore.clearSavedCredentials();
        dismissFingerprintDialog();
        getEulaStatusFromServer();
    }

    private void onSuccessfulLogin(LoginCredentials loginCredentials, boolean showFingerprintDialog) {
        // Enrolment is offered only for logins started with the flag set, when biometrics are
        // ready and the user has not already opted in; every other case goes straight to the EULA
        // check.
        if (showFingerprintDialog && BiometricUtils.INSTANCE.isBiometricReady(this) && !isBiometricOpted) {
            fingerprintDialog.register(getFragmentManager(), this, loginCredentials);
        } else {
            getEulaStatusFromServer();
        }
    }

    private void showFingerprintIcon() {
        try {
            fingerprintIndicator.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showProgress(final boolean show) {
        if (show) {
            loadingDialog.showDialog(this);
        } else {
            loadingDialog.closeProgressBar();
        }
        // Besides the loading dialog, every view tagged "log_in_view_item" under loginParent is
        // hidden while progress shows and made visible again afterwards.
        ViewUtils.getViewsByTag(loginParent, "log_in_view_item").forEach(view -> {
            view.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        });
    }


    @Override
    public void onBiometricAuthenticateError(int error, @NonNull String errMsg) {
        // Any biometric error falls back to the password form, clearing the timeout flag and
        // hiding the re-auth image and message.
        MyClinicalDiary.INSTANCE.timedOut = false;
        authImage.setVisibility(View.GONE);
        authMessage.setVisibility(View.GONE);
        showLoginView();
    }

    @Override
    public void onBiometricAuthenticateFailed(int messageId) {
        MyClinicalDiary.INSTANCE.timedOut = false;
        // A failed match only shows a toast with the given message resource; the form stays
        // hidden.
        Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBiometricAuthenticateSuccess(@NonNull BiometricPrompt.AuthenticationResult result) {
        MyClinicalDiary.INSTANCE.timedOut = false;
        // Kept in the field, as for a typed password, so getWebUrl reads their server name.
        loginCredentials = SecureStore.getSharedInstance().getSecureCredentials();
        // Joins the typed-login path at webUrlCall, so stored credentials go through URL lookup
        // and login with enrolment enabled; onSuccessfulLogin skips enrolment when
        // isBiometricOpted is true.
        webUrlCall(loginCredentials);
    }

    private void startLoginTask(LoginCredentials loginCredentials, boolean showFingerprintDialog) {
        // Hides the keyboard for the focused view. performLogin then calls onSuccessfulLogin on
        // success and callFinishedWithError from either failure callback.
        ViewUtils.hideKeyboard(getCurrentFocus());
        LoginController.performLogin(this,
                loginCredentials,
                () -> onSuccessfulLogin(loginCredentials, showFingerprintDialog),
                this::callFinishedWithError,
                this::callFinishedWithError);
    }

    private void startLoginTask(LoginCredentials loginCredentials) {
        startLoginTask(loginCredentials, true);
    }

    public void continueLoginTask() {
        // Entry point after EULA acceptance, the same step the accepted branch of
        // getEulaStatusFromServer takes.
        LoginController.beginLoginSequenceTasks(this);
    }

    private void updateFingerprintIconVisibility() {
        if (BiometricUtils.INSTANCE.showBiometricLogin(this)) {
            showFingerprintIcon();
        } else {
            hideFingerprintIcon();
        }
    }

    void getWebUrl(ResultHandler resultHandler) {
        // Sends the server name, or "" when there are no credentials yet. On success both URLs are
        // saved to preferences and set on ServiceGenerator.server before onSuccess runs, so URLs
        // built later use them.
        ApiCallTask.execute(loginCredentials != null ? loginCredentials.getServerName() : "",
                ApiService::webServerBaseURL,
                response -> {
                    String webServerBaseURL = response.body().getBaseWebDomain();
                    String edc2Url = response.body().getEdc2WebDomain();
                    setBaseUrl(webServerBaseURL);
                    setEdc2Url(edc2Url);
                    ServiceGenerator.server.setWebServerUrl(webServerBaseURL);
                    ServiceGenerator.server.setEdc2WebServerUrl(edc2Url);
                    resultHandler.onSuccess();
                },
                response -> resultHandler.onFailure());
    }

    // Closes the screen if the session is still active, otherwise offers biometric login
    private void isActiveSession() {
        isSessionActive(new ResultHandler() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure() {
                // After an explicit logout the biometric prompt is not offered.
                if (!MyClinicalDiary.INSTANCE.isLogout) {
                    showFingerprintLoginDialog();
                }
            }
        });
    }

    public void isSessionActive(ResultHandler resultHandler) {
        // Sends the current auth token. ServiceGenerator's authenticated flag is set from the body
        // on success and set to false on failure, before the handler runs.
        ApiCallTask.execute(service -> service.getSessionStatus(ServiceGenerator.getAuthToken()),
                response -> {
                    boolean authenticated = response.body().isAuthenticated();
                    ServiceGenerator.setIsAuthenticated(authenticated);
                    if (authenticated) {
                        resultHandler.onSuccess();
                    } else {
                        resultHandler.onFailure();
                    }
                }, response -> {
                    ServiceGenerator.setIsAuthenticated(false);
                    resultHandler.onFailure();
                });
    }

}
