package com.fenravex.clinicaldevelopment.myclinicaldiary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import keystore.AndroidKeyStoreProvider;
import server.BackendServer;

/** The host's part, as a phone and its backend would give it: key store, server, the base_url setting. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in backend and points the app at it. */
    public static BackendServer start() throws Exception {
        AndroidKeyStoreProvider.install();
        BackendServer server = BackendServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LoginActivity.Base_Url, server.url()).commit();
        return server;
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
}
