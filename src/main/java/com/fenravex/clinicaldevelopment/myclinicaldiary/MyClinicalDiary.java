/*
 * Holds process-wide app state and ends the session when the app stays in the background. onCreate
 * publishes the instance as INSTANCE, registers it for activity lifecycle callbacks and on the
 * event bus, and builds a main-thread Handler. Each activity pause schedules runLogout 100 ms
 * later, and each resume cancels it. Moving between the app's own screens therefore keeps the
 * session, while a pause with no resume within 100 ms clears ServiceGenerator's authenticated flag
 * and the password-reset flag that isAuthenticated combines. The static show* helpers only post
 * events, so whichever bus subscriber handles them does the display.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.InternetConnectionEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.ShowErrorAlertEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.ShowSnackbarEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.ContactInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.EulaRecord;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Project;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Subject;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SubjectAgentList;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.UserPreferences;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BusUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.OnboardingActivity;

import org.joda.time.DateTime;

public class MyClinicalDiary extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate and cleared in onTerminate, so static access before onCreate sees null.
     */
    public static MyClinicalDiary INSTANCE;

    /**
     * Bound to the main looper, so runLogout is posted, cancelled and run on the UI thread that
     * also delivers the lifecycle callbacks.
     */
    private Handler handler;

    public boolean isFirstLogin =  true;

    public Uri privacyURI = Uri.parse("https://www.vendor.example/app-privacy");
    public Uri supportURI = Uri.parse("https://www.vendor.example/support/app");
    public static boolean changePassword = false;
    public boolean isLogout = false;
    public  boolean reAuth = false;
    public boolean timedOut = false;
    public static DateTime lastActivity = DateTime.now();

    /**
     * Counts live DiaryListActivity and OnboardingActivity instances: up on create, down on
     * destroy, and set to zero by clearActivities.
     */
    private int activityCount;
    private static boolean resettingPassword = false;
    public String stringLooksLikeSomethingWentWrong;


    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        registerActivityLifecycleCallbacks(this);
        handler = new Handler(getMainLooper());
        BusUtils.register(this);
        // Resolved once here so code without a Context can still read the localized message.
        stringLooksLikeSomethingWentWrong = getString(R.string.looks_like_something_went_wrong);
    }

    @Override
    public void onTerminate() {
        INSTANCE = null;
        BusUtils.unregister(this);
        super.onTerminate();
    }

    public void setLogout(boolean val){
        // Writes through the static INSTANCE rather than this; it is the same object once onCreate
        // has run.
        INSTANCE.isLogout = val;
    }

    /**
     * Drops each cached model singleton so the next login does not see the previous user's data;
     * for SubjectAgentList only the holder's list is set to null.
     */
    public static void clearSingletonDataOnLogout() {
        ContactInfo.INSTANCE = null;
        Project.INSTANCE = null;
        Subject.INSTANCE = null;
        EulaRecord.INSTANCE = null;
        UserPreferences.INSTANCE = null;
        SubjectAgentList.Companion.getInstance().setSubjectAgents(null);
    }

    public static boolean isAuthenticated() {
        // Also true during a password reset, even when ServiceGenerator reports no session.
        return ServiceGenerator.isAuthenticated() || isResettingPassword();
    }

    public static boolean isResettingPassword() {
        return resettingPassword;
    }

    public static void setResettingPassword(boolean resettingPassword) {
        MyClinicalDiary.resettingPassword = resettingPassword;
    }

    public static void showNoInternetAlert() {
        BusUtils.post(new InternetConnectionEvent(false));
    }

    public static void showSnackbar(String text) {
        BusUtils.post(new ShowSnackbarEvent(text));
    }

    public static void showSomethingWentWrongAlert() {
        BusUtils.post(new ShowErrorAlertEvent());
    }

    public static void showOnboardingErrorAlert(String extraInfo) {
        BusUtils.post(new ShowErrorAlertEvent(extraInfo));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Only these two activity types are counted, so hasActivities ignores all other screens.
        if (activity instanceof DiaryListActivity || activity instanceof OnboardingActivity)
            activityCount += 1;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cancels every pending runLogout; when screen A pauses and screen B resumes 30 ms later,
        // the logout posted by A never runs.
        handler.removeCallbacks(runLogout);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Example: a pause at time t with no resume before t + 100 ms lets runLogout run.
        handler.postDelayed(runLogout, 100);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof DiaryListActivity || activity instanceof OnboardingActivity)
            activityCount -= 1;
    }

    // Runs shortly after an activity pauses unless another activity resumes first
    private final Runnable runLogout = () -> {
        ServiceGenerator.setIsAuthenticated(false);
        // Also ends reset mode, so isAuthenticated then depends only on ServiceGenerator.
        resettingPassword = false;
    };

    public void clearActivities() {
        // Only the counter changes; hasActivities stays false until the next counted activity is
        // created.
        activityCount = 0;
    }

    public boolean hasActivities() {
        return activityCount > 0;
    }
}
