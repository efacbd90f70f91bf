/*
 * Tests the app-wide alerts of MyClinicalDiary and ApiCallTask's default handlers. Alerts appear
 * on the activity in front. Unrecoverable events posted as sticky bus events while no screen is
 * shown are shown and cleared by the next screen that starts.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiCallTask;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableErrorEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableExceptionEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BusUtils;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BaseActivityTest extends WithBackend {
    private static final String WRONG = "Looks like something went wrong\n";

    @Before
    public void setUp() throws Exception {
        ServiceGenerator.setIsAuthenticated(true);
    }

    private static String alert() {
        // Alerts are posted to the main looper, so it is run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return AppHost.screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    @Test
    public void theScreenInFrontShowsTheAppWideAlerts() {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        MyClinicalDiary.showNoInternetAlert();
        assertTrue(alert().startsWith("No internet connection\nPlease try again.\n"));
        MyClinicalDiary.showOnboardingErrorAlert("Code 42");
        assertTrue(alert().startsWith(WRONG + "Code 42\n"));
        MyClinicalDiary.showSomethingWentWrongAlert();
        assertTrue(alert().startsWith(WRONG + "Please try again.\n"));
        MyClinicalDiary.showSnackbar("Saved");
        // Only the looper run matters here: the snackbar is shown inside the screen, not in a
        // dialog.
        alert();
        assertTrue(AppHost.screenText(screen.getWindow().getDecorView()).contains("Saved\n"));
    }

    @Test
    public void unrecoverableEventsWaitForTheNextScreen() {
        // Both handlers run with no screen shown; a ProfileActivity that starts, even if paused
        // and stopped straight away, shows the went-wrong alert and removes both sticky events.
        ApiCallTask.DEFAULT_EXCEPTION_HANDLER.accept(new IOException());
        ApiCallTask.DEFAULT_ERROR_HANDLER.accept(null);
        Robolectric.buildActivity(ProfileActivity.class).setup().pause().stop();
        assertTrue(alert().startsWith(WRONG));
        assertNull(BusUtils.get().getStickyEvent(UnrecoverableExceptionEvent.class));
        assertNull(BusUtils.get().getStickyEvent(UnrecoverableErrorEvent.class));
        // LoginActivity shows the same alert only after DIALOG_DELAY: the latest dialog before
        // idling that long is the earlier one, and a new one takes its place after.
        ApiCallTask.DEFAULT_EXCEPTION_HANDLER.accept(new IOException());
        Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoginActivity.DIALOG_DELAY));
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(alert().startsWith(WRONG));
    }
}
