/*
 * Walks a subject through one diary from end to end. The list screen starts the welcome screen,
 * whose Begin button starts the question screen. Robolectric only records an activity start, so
 * each screen here is built from the intent its predecessor started. The answers are checked
 * twice: as the backend server recorded them, and as the list's status once the list resumes. A
 * second test opens the welcome screen with no intent and expects the retry alert.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DiaryQuestionsActivityTest extends WithBackend {
    /**
     * Clicks option choice of the RadioGroup at child index group of the question container. With
     * the first question shown here, pick(questions, 1, 1) clicks Fairly well, the second option
     * under the question text. A child that is not a RadioGroup fails the cast.
     */
    private static void pick(DiaryQuestionsActivity questions, int group, int choice) {
        ((RadioGroup) questions.viewContainer.getChildAt(group)).getChildAt(choice).performClick();
    }

    @Test
    public void answeringADiaryPageByPageCompletesIt() throws Exception {
        ActivityController<DiaryListActivity> lists = Robolectric.buildActivity(DiaryListActivity.class, AppHost.signIn("subject1", null)).setup();
        DiaryListActivity list = lists.get();
        AppHost.waitFor(() -> AppHost.screenText(list.viewRVAm).contains("Available"));
        list.viewRVAm.getChildAt(0).performClick();
        Intent welcomeIntent = AppHost.waitForStart(list, DiaryQuestionsWelcomeActivity.class);
        // Pausing the list now lets the resume() further down run its resume path again, where the
        // Complete status is then awaited.
        lists.pause();
        DiaryQuestionsWelcomeActivity welcome = Robolectric.buildActivity(DiaryQuestionsWelcomeActivity.class, welcomeIntent).setup().get();
        // Lets main-looper work delayed up to 200 ms run before the welcome text, and after a
        // second wait the Begin button, are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Sleep Diary\nWelcome\nAnswer about last night's sleep.\n", AppHost.screenText(welcome.findViewById(android.R.id.content)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(welcome.viewBegin.isShown());
        welcome.viewBegin.performClick();
        Intent questionsIntent = AppHost.waitForStart(welcome, DiaryQuestionsActivity.class);
        AppHost.waitFor(welcome::isFinishing);

        DiaryQuestionsActivity questions = Robolectric.buildActivity(DiaryQuestionsActivity.class, questionsIntent).setup().get();
        AppHost.waitFor(questions.viewNext::isEnabled);
        assertEquals("How well did you sleep last night?\nVery well\nFairly well\nPoorly\n", AppHost.screenText(questions.viewContainer));
        pick(questions, 1, 1);
        questions.viewNext.performClick();
        AppHost.waitFor(() -> AppHost.screenText(questions.viewContainer).startsWith("How many hours"));
        ((EditText) questions.viewContainer.getChildAt(1)).setText("7");
        // On the second page, child 1 is the hours field and child 3 a RadioGroup whose second
        // option is recorded as No.
        pick(questions, 3, 1);
        questions.viewNext.performClick();
        AppHost.waitFor(questions::isFinishing);
        // The three keys pair, in order, with the three answers given above; this is read straight
        // from the server, not through the app.
        assertEquals(Map.of(11L, "Fairly well", 12L, "7", 13L, "No"), server.answers(101, "R3", 1));

        lists.resume();
        AppHost.waitFor(() -> AppHost.screenText(list.viewRVAm).equals("Sleep Diary\n08:00 - 11:00\nComplete\n"));
    }

    @Test
    public void welcomeWithoutADiaryShowsTheAlert() {
        Robolectric.buildActivity(DiaryQuestionsWelcomeActivity.class).setup();
        assertEquals("Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
