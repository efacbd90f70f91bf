package com.fenravex.clinicaldevelopment.myclinicaldiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravex.clinicaldevelopment.myclinicaldiary.api.DeviceApi;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.login.LoginController;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SubjectAgentList;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.SecureStore;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import keystore.AndroidKeyStoreProvider;
import server.BackendServer;

/** The host's part, as a phone and its backend would give it: key store, server, the base_url setting. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in backend and points the app at it, as in a new process on a phone. */
    public static BackendServer start() throws Exception {
        AndroidKeyStoreProvider.install();
        BackendServer server = BackendServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LoginActivity.Base_Url, server.url()).commit();
        freshProcess();
        return server;
    }

    /** Robolectric keeps one class loader for all tests: clear the statics a new process would not have. */
    private static void freshProcess() throws ReflectiveOperationException {
        set(EventBus.class, "defaultInstance", null);
        set(DebouncingOnClickListener.class, "enabled", true);
        set(DeviceApi.class, "prefs", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        for (String field : new String[]{"fcmToken", "deviceToken", "installationID"}) set(DeviceApi.class, field, null);
        set(SecureStore.class, "sharedInstance", null);
        set(User.class, "sharedInstance", null);
        set(SubjectAgentList.class, "instance", null);
        set(DiaryListActivity.class, "INITIAL_DIARIES_MAP", null);
        set(ServiceGenerator.class, "authToken", null);
        ServiceGenerator.clearAuthToken();
        MyClinicalDiary.clearSingletonDataOnLogout();
        MyClinicalDiary.setResettingPassword(false);
    }

    private static void set(Class<?> owner, String field, Object value) throws ReflectiveOperationException {
        Field declared = owner.getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(null, value);
    }

    /** Whether the device's biometric sensor is set up (Robolectric's default: it is). */
    public static void biometrics(boolean ready) {
        ShadowBiometricManager manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(ready);
    }

    /** Runs the main looper (and its clock) until the condition holds: API calls finish on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Waits until the activity starts one of that class, and answers its intent (others started before are passed over). */
    public static Intent waitForStart(Activity from, Class<?> started) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(started.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts a person sees on the screen, one line each. */
    public static String screenText(View view) {
        if (!view.isShown()) return "";
        if (view instanceof ViewGroup) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
            return text.toString();
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 || !(view instanceof EditText) ? textView.getText() : textView.getHint();
            return text == null || text.length() == 0 ? "" : text + "\n";
        }
        return "";
    }

    /** Signs in with LoginController from a login screen with that intent; answers the diary list's intent. */
    public static Intent signIn(String login, Intent loginIntent) throws InterruptedException {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        LoginController.performLogin(screen, new LoginCredentials(login, "Passw0rd!"),
                () -> LoginController.beginLoginSequenceTasks(screen), null, null);
        return waitForStart(screen, DiaryListActivity.class);
    }

    /** Signs in on a new login screen (accepting the EULA when asked) and opens the diary list it starts. */
    public static DiaryListActivity signIn(String login) throws InterruptedException {
        biometrics(false);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.login_user_id)).setText(login);
        ((TextView) screen.findViewById(R.id.login_password)).setText("Passw0rd!");
        screen.findViewById(R.id.log_in_button).performClick();
        waitFor(() -> screen.isFinishing() || !screen.getSupportFragmentManager().getFragments().isEmpty());
        if (!screen.isFinishing()) {
            DialogFragment eula = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
            ((androidx.appcompat.app.AlertDialog) eula.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return Robolectric.buildActivity(DiaryListActivity.class, waitForStart(screen, DiaryListActivity.class)).setup().get();
    }
}
