/*
 * Tests AppFirebaseMessagingService: a push posts a notification whose tap intent opens
 * DiaryListActivity, and that list must then open the pushed R3 diary. This must hold whether the
 * user is signed in, the session has ended, or the app was freshly started and must go through
 * login first. push() sends the R3 message and checks the posted notification; opensDiaryR3
 * launches a list intent and checks the welcome screen it starts.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.DeviceApi;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.Diary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryQuestionsWelcomeActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppFirebaseMessagingServiceTest extends WithBackend {
    private AppFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        // Biometric sign-in is turned off so no biometric prompt is involved when these flows
        // reach the login screen.
        AppHost.biometrics(false);
        service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
    }

    private Intent push() {
        service.onMessageReceived(new RemoteMessage(Map.of("ruleId", "R3", "visitSeq", "1"), "Sleep Diary", "Time for your sleep diary."));
        // The test reads the first posted notification and expects it to be the Sleep Diary one,
        // also after an earlier R1 push.
        Notification posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Sleep Diary", shadowOf(posted).getContentTitle().toString());
        assertEquals("Time for your sleep diary.", shadowOf(posted).getContentText().toString());
        // The intent saved in the notification's PendingIntent is what a tap would launch; it is
        // returned so tests can start the list from it.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DiaryListActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    private static void opensDiaryR3(Intent listIntent) throws InterruptedException {
        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class, listIntent).setup().get();
        // The list opens the diary asynchronously after its diaries have loaded, so the test waits
        // for the welcome screen to start.
        Intent welcome = AppHost.waitForStart(list, DiaryQuestionsWelcomeActivity.class);
        assertEquals("R3", ((Diary) welcome.getSerializableExtra("diary")).getRuleId());
    }

    @Test
    public void tappedPushOpensItsDiaryOnceTheListHasLoaded() throws Exception {
        Robolectric.buildActivity(DiaryListActivity.class, AppHost.signIn("subject1", null)).setup();
        opensDiaryR3(push());
    }

    @Test
    public void ofTwoPushesTheTapOpensTheDiaryOfTheOneShown() throws Exception {
        // An R1 push arrives before sign-in; the later R3 push must be the one the tap follows.
        service.onMessageReceived(new RemoteMessage(Map.of("ruleId", "R1", "visitSeq", "1"), "Daily Symptom Check", "Time for your symptoms."));
        Robolectric.buildActivity(DiaryListActivity.class, AppHost.signIn("subject1", null)).setup();
        opensDiaryR3(push());
    }

    @Test
    public void pushAfterTheSessionEndedTravelsThroughLogin() throws Exception {
        // Pausing the list ends the session asynchronously, so the test waits until the app is no
        // longer authenticated.
        Robolectric.buildActivity(DiaryListActivity.class, AppHost.signIn("subject1", null)).setup().pause();
        AppHost.waitFor(() -> !MyClinicalDiary.isAuthenticated());
        // The tapped list sends the user to LoginActivity and finishes; signing in with that login
        // intent must carry on to the R3 diary.
        DiaryListActivity tapped = Robolectric.buildActivity(DiaryListActivity.class, push()).setup().get();
        Intent login = AppHost.waitForStart(tapped, LoginActivity.class);
        assertTrue(tapped.isFinishing());
        opensDiaryR3(AppHost.signIn("subject1", login));
    }

    @Test
    public void pushInAFreshStartTravelsThroughLogin() throws Exception {
        // With no sign-in at all, the tapped list goes to login first.
        DiaryListActivity tapped = Robolectric.buildActivity(DiaryListActivity.class, push()).setup().get();
        opensDiaryR3(AppHost.signIn("subject1", AppHost.waitForStart(tapped, LoginActivity.class)));
    }

    @Test
    public void dataOnlyPushStillShowsItsNotification() {
        // Title and body are null here; the notification is still posted and its ruleId extra
        // survives into the tap intent.
        service.onMessageReceived(new RemoteMessage(Map.of("ruleId", "R3", "visitSeq", "1"), null, null));
        Notification posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("R3", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("ruleId"));
    }

    @Test
    public void newTokenGoesToDeviceApi() {
        service.onNewToken("token-1");
        assertEquals("token-1", DeviceApi.getDeviceToken());
    }
}
