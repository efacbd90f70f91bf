/*
 * Exercises the sign-in screen against the test backend: accepting or declining the EULA, empty
 * and wrong credentials, the privacy and forgot-password links, a locked account, and the
 * notification-permission rationale. Each test opens the screen through open(), which stores the
 * activity in login. type, signIn, eula and the other helpers act on that field, so open must come
 * first. Started activities are read back as intents and built by hand. The main looper is idled
 * after clicks so dialogs and posted work take effect before the assertions.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.DeviceApi;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends WithBackend {
    /**
     * Set by open(), so a second open() in one test moves every later helper call over to the new
     * screen.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // Each test begins without biometrics; the locked-account test turns them on for itself.
        AppHost.biometrics(false);
    }

    private ActivityController<LoginActivity> open(Intent intent) {
        // setup() takes the activity through create, start and resume so its views and dialogs
        // exist. The controller is returned for tests that drive pause and resume themselves.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login = screen.get();
        return screen;
    }

    private void type(String userId, String password) {
        ((TextView) login.findViewById(R.id.login_user_id)).setText(userId);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
    }

    private void signIn(String userId, String password) {
        type(userId, password);
        click(login.findViewById(R.id.log_in_button));
    }

    // Clicks land after the looper runs (dialog buttons, and ButterKnife's re-enabling of clicks)
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The EULA is a support-library DialogFragment. This waits until the support fragment manager
     * holds any fragment and takes the first one as that dialog, so a different fragment added
     * first would fail the cast.
     */
    private androidx.appcompat.app.AlertDialog eula() throws InterruptedException {
        AppHost.waitFor(() -> !login.getSupportFragmentManager().getFragments().isEmpty());
        return (androidx.appcompat.app.AlertDialog) ((DialogFragment) login.getSupportFragmentManager().getFragments().get(0)).getDialog();
    }

    private static CharSequence alert() {
        // Text of the newest platform AlertDialog's whole window: message lines, then button
        // labels. A message followed by an OK button gives message + "\nOK\n". Null while no such
        // dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : AppHost.screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    @Test
    public void signInAcceptsTheEulaOnceAndOpensTheSubjectsDiariesForToday() throws Exception {
        open(null);
        signIn("subject1", "Passw0rd!");
        androidx.appcompat.app.AlertDialog eula = eula();
        assertTrue(((TextView) eula.findViewById(android.R.id.message)).getText().toString().startsWith("End User License Agreement\n"));
        click(eula.getButton(AlertDialog.BUTTON_POSITIVE));
        // Accepting starts the diary list and finishes the login screen. The acceptance reaches
        // the server asynchronously, hence the wait; it is keyed by installation id and user.
        Intent list = AppHost.waitForStart(login, DiaryListActivity.class);
        assertTrue(login.isFinishing());
        AppHost.waitFor(() -> server.eulaAccepted(DeviceApi.getInstallationID(), "subject1"));

        DiaryListActivity diaries = Robolectric.buildActivity(DiaryListActivity.class, list).setup().get();
        View rows = diaries.findViewById(R.id.diary_list_content_root);
        AppHost.waitFor(() -> AppHost.screenText(rows).contains("Evening Mood"));
        // Diaries available all day show today's date at both ends of the range, in the MMM d
        // pattern.
        String today = LocalDate.now().toString("MMM d - MMM d\n");
        assertEquals("Daily Symptom Check\n" + today + "Available\nMedication Log\n" + today + "Available\n"
                + "Sleep Diary\n08:00 - 11:00\nAvailable\nEvening Mood\n14:00 - 20:00\nUpcoming\n", AppHost.screenText(rows));

        // A second login in the same test. The IME Go action submits the form as well, and with
        // the EULA already accepted no fragment appears.
        open(null);
        type("subject1", "Passw0rd!");
        ((TextView) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_GO);
        AppHost.waitForStart(login, DiaryListActivity.class);
        assertTrue(login.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void declinedEulaClosesTheApp() throws Exception {
        open(null);
        signIn("subject1", "Passw0rd!");
        // Declining finishes the screen, and the server must not have recorded an acceptance.
        click(eula().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(login.isFinishing());
        assertFalse(server.eulaAccepted(DeviceApi.getInstallationID(), "subject1"));
    }

    @Test
    public void emptyUserIdOrPasswordIsAskedForAndFocused() {
        open(null);
        signIn("", "Passw0rd!");
        // No wait is used: the alert is already up once the click's looper work has run. Focus
        // goes to the empty user ID field.
        assertEquals(login.getString(R.string.missing_id_or_password_string) + "\nOK\n", alert());
        assertTrue(login.findViewById(R.id.login_user_id).isFocused());
        // The second attempt leaves only the password empty, and focus moves to the password field
        // instead.
        signIn("subject1", "");
        assertTrue(login.findViewById(R.id.login_password).isFocused());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheFormAgain() throws Exception {
        open(null);
        signIn("subject1", "wrong");
        AppHost.waitFor(() -> alert() != null);
        // The server's error text sits between the generic heading and the OK button.
        assertEquals(login.getString(R.string.looks_like_something_went_wrong) + "\nInvalid user ID or password.\nOK\n", alert());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(login.findViewById(R.id.log_in_button).isShown());
        // After the alert is dismissed the form still works: a correct retry gets as far as the
        // EULA.
        signIn("subject1", "Passw0rd!");
        eula();
    }

    @Test
    public void linksOpenForgotPasswordAndPrivacyPages() throws Exception {
        open(null);
        AppHost.waitFor(() -> ((TextView) login.findViewById(R.id.copyright)).getText().toString().startsWith(server.copyright()));
        click(login.findViewById(R.id.privacy_link));
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, AppHost.waitForStart(login, WebviewActivity.class)).setup().get();
        assertEquals("Privacy", page.getTitle());
        // The web page screen shows the Privacy title and has loaded the privacy address into its
        // WebView.
        assertEquals("https://example.org/privacy", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        click(login.findViewById(R.id.forgot_id_or_password_text));
        // The forgot link hands the web page screen a url extra built from the server's address.
        assertEquals(server.url() + "/ng/login/forgot", AppHost.waitForStart(login, WebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void failedForgotPasswordLookupShowsTheAlertAndTheFormAgain() throws Exception {
        // Under this path the server URL lookup (ws/baseUrl, relative to base_url) is answered 401
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LoginActivity.Base_Url, server.url() + "/none/").commit();
        ServiceGenerator.clearAuthToken(); // the client is built anew from base_url, as at a start
        // The client is rebuilt from the preference just written, so the forgot link's lookup
        // fails. An alert appears and the login button stays shown.
        open(null);
        click(login.findViewById(R.id.forgot_id_or_password_text));
        AppHost.waitFor(() -> alert() != null);
        assertTrue(login.findViewById(R.id.log_in_button).isShown());
    }

    @Test
    public void lockedAccountShowsItsMessageOnceWithoutTheFingerprintIcon() {
        AppHost.biometrics(true);
        // Biometrics are on and credentials are stored, yet while the lock alert is up the
        // fingerprint indicator stays hidden.
        User.getSharedInstance().setCredentials(new LoginCredentials("subject1", "Passw0rd!"));
        ActivityController<LoginActivity> screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.PARM_ACCOUNT_LOCKED, true).putExtra(LoginActivity.PARM_ACCOUNT_LOCKED_MESSAGE, "Locked: call your site"));
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Locked: call your site\nOK\n", alert());
        assertEquals(View.GONE, login.findViewById(R.id.fingerprint_indicator).getVisibility());
        // Pause and resume create no new alert, so the same dialog is still the latest, and the
        // fingerprint indicator becomes visible.
        screen.pause().resume();
        assertSame(locked, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, login.findViewById(R.id.fingerprint_indicator).getVisibility());
    }

    // Notifications off, the system's permission request denied: the rationale dialog
    private AlertDialog rationale() {
        // With notifications disabled, the screen requests the permission during setup. The
        // request is read back from the shadow and answered as denied by hand, because Robolectric
        // leaves permission requests unanswered.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // open(null) also rebinds login to this new screen.
        ShadowActivity.PermissionsRequest request = shadowOf(open(null).get()).getLastRequestedPermission();
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void notificationRationaleOpensThisAppsSettingsOnce() {
        AlertDialog dialog = rationale();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + login.getPackageName(), settings.getDataString());
        // A second screen that is denied the same way leaves the same dialog as the latest, so
        // after settings were opened no new rationale is shown.
        assertSame(dialog, rationale());
    }

    @Test
    public void notificationRationaleCancelShowsTheToast() {
        click(rationale().getButton(AlertDialog.BUTTON_NEGATIVE));
        // Cancel shows a toast asking for the permission.
        assertEquals(login.getString(R.string.please_grant_notification_permission), ShadowToast.getTextOfLatestToast());
    }
}
