/*
 * Tests DiaryListActivity against the backend's diaries for several subjects. It covers the split
 * into date-range, morning and afternoon lists, the time-based greeting, the empty and offline
 * messages, the return to login on an error answer, and the notifications-off alert. shown() signs
 * in, builds the list and waits until the given text appears, since loading is asynchronous.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;

import java.net.HttpURLConnection;
import java.net.URL;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DiaryListActivityTest extends WithBackend {
    /**
     * Date-range entries show today's date as both start and end in "MMM d - MMM d" form; the
     * value is computed once when the class loads.
     */
    private static final String TODAY = LocalDate.now().toString("MMM d") + " - " + LocalDate.now().toString("MMM d") + "\n";

    @After
    public void tearDown() {
        // greetingFollowsTheHour fixes the Joda clock; this puts it back on system time so later
        // tests see the real time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private DiaryListActivity shown(String login, String text) throws Exception {
        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class, AppHost.signIn(login, null)).setup().get();
        AppHost.waitFor(() -> AppHost.screenText(list.viewContentRoot).contains(text));
        return list;
    }

    @Test
    public void listGroupsTodaysDiariesAndLeavesInvalidOut() throws Exception {
        DiaryListActivity list = shown("subject1", "Evening Mood");
        // The three lists are compared whole, so any further diary of subject1 showing up in them
        // fails the test.
        assertEquals("Daily Symptom Check\n" + TODAY + "Available\nMedication Log\n" + TODAY + "Available\n",
                AppHost.screenText(list.viewRVDateRange));
        assertEquals("Sleep Diary\n08:00 - 11:00\nAvailable\n", AppHost.screenText(list.viewRVAm));
        assertEquals("Evening Mood\n14:00 - 20:00\nUpcoming\n", AppHost.screenText(list.viewRVPm));
    }

    @Test
    public void beginExpirationIsDateRangeAndNoonStartsTheAfternoon() throws Exception {
        // For subject4, a diary starting at 11:59 falls in the morning list and one starting at
        // 12:00 in the afternoon list.
        DiaryListActivity list = shown("subject4", "Evening Mood");
        assertEquals("Daily Symptom Check\n" + TODAY + "Available\n", AppHost.screenText(list.viewRVDateRange));
        assertEquals("Sleep Diary\n11:59 - 12:30\nAvailable\n", AppHost.screenText(list.viewRVAm));
        assertEquals("Evening Mood\n12:00 - 13:00\nAvailable\n", AppHost.screenText(list.viewRVPm));
    }

    @Test
    public void greetingFollowsTheHour() throws Exception {
        DiaryListActivity list = shown("subject1", "Evening Mood");
        // Each case fixes the Joda clock at the given time and refreshes; the boundaries are 12:00
        // for afternoon and 17:00 for evening.
        for (String time : new String[]{"11:59 morning", "12:00 afternoon", "16:59 afternoon", "17:00 evening"}) {
            DateTimeUtils.setCurrentMillisFixed(LocalTime.parse(time.split(" ")[0]).toDateTimeToday().getMillis());
            list.onRefresh();
            assertEquals("Good " + time.split(" ")[1] + "\n", AppHost.screenText(list.customToolbar));
        }
    }

    @Test
    public void noDiariesShowsTheMessage() throws Exception {
        // subject3 has no current diaries, so the content area holds only the message.
        DiaryListActivity list = shown("subject3", "There are no current diaries.");
        assertEquals("There are no current diaries.\n", AppHost.screenText(list.viewContentRoot));
    }

    @Test
    public void failedRefreshShowsTheHintAndTheNextSwipeReloads() throws Exception {
        DiaryListActivity list = shown("subject1", "Evening Mood");
        ConnectivityManager manager = list.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Without an active network the refresh fails and the content area shows only the swipe
        // hint; restoring the saved network lets the next refresh load the diaries again.
        shadowOf(manager).setActiveNetworkInfo(null);
        list.onRefresh();
        AppHost.waitFor(() -> AppHost.screenText(list.viewContentRoot).equals("Swipe down to refresh and see today's diaries.\n"));
        shadowOf(manager).setActiveNetworkInfo(network);
        list.onRefresh();
        AppHost.waitFor(() -> AppHost.screenText(list.viewContentRoot).contains("Evening Mood"));
    }

    @Test
    public void errorAnswerGoesBackToLogin() throws Exception {
        DiaryListActivity list = shown("subject1", "Evening Mood");
        // Ends the session on the server with the app's own token, so the next refresh gets an
        // error answer; getResponseCode is what sends the request.
        HttpURLConnection end = (HttpURLConnection) new URL(server.url() + "/ws/session/logout").openConnection();
        end.setRequestMethod("POST");
        end.setRequestProperty("Authorization", ServiceGenerator.getAuthToken());
        end.getResponseCode();
        list.onRefresh();
        // The list starts LoginActivity and finishes itself, and the login screen built from that
        // intent shows the went-wrong alert.
        Intent login = AppHost.waitForStart(list, LoginActivity.class);
        assertTrue(list.isFinishing());
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertTrue(AppHost.screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).startsWith("Looks like something went wrong\n"));
    }

    @Test
    public void notificationsOffAlertOpensTheAppSettings() throws Exception {
        // With notifications disabled the list shows an alert on start; its positive button must
        // open this app's details page in the system settings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class, AppHost.signIn("subject1", null)).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Push notifications"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + list.getPackageName(), settings.getDataString());
    }
}
