package com.fenravex.clinicaldevelopment.myclinicaldiary.api.login;

import android.app.Activity;
import android.content.Intent;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiCallTask;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiService;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableErrorEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Project;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Subject;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SubjectAgentList;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.UserPreferences;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.AlertDialogUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.ApiCallUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BusUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;

import java.util.List;

import retrofit2.Call;

/**
 * The login itself, the calls that load the signed-in user's data afterwards, and the way back to
 * the login screen.
 */
public final class LoginController {

    private LoginController() {
    }

    /**
     * Signs in. On success the session is kept (auth header, user id, PWA flag) and onSuccess runs;
     * an error answer shows the server's message and runs onError; a failed call goes to the default
     * handler and runs onException.
     */
    public static void performLogin(Activity activity, LoginCredentials credentials,
                                    Runnable onSuccess, Runnable onError, Runnable onException) {
        LoginCredentials.ApiCredentials body = new LoginCredentials.ApiCredentials(credentials.getLogin(), credentials.getPassword());
        ApiCallTask.execute(service -> service.login(body),
                response -> {
                    AuthLoginResponse answer = response.body();
                    if (answer == null) {
                        onError.run();
                        return;
                    }
                    ServiceGenerator.setAuthToken(answer.getToken());
                    User.getSharedInstance().setUserId(answer.getUserId());
                    User.getSharedInstance().setUsingPWA(answer.isUsingPWA());
                    MyClinicalDiary.INSTANCE.setLogout(false);
                    onSuccess.run();
                },
                response -> {
                    ApiCallUtils.handleApiError(Optional.ofNullable(response));
                    onError.run();
                },
                exception -> {
                    ApiCallTask.DEFAULT_EXCEPTION_HANDLER.accept(exception);
                    onException.run();
                });
    }

    /**
     * After the login: user preferences, project, subject agents (agent logins), subject and
     * consent, then the diary list replaces the activity. Any failure goes back to a fresh login.
     */
    public static void beginLoginSequenceTasks(Activity activity) {
        String userId = User.getSharedInstance().getUserId();
        call(activity, service -> service.getUserPreferences(userId), preferences -> {
            UserPreferences.INSTANCE = preferences;
            call(activity, ApiService::getProjects, projects -> {
                Project.INSTANCE = first(projects);
                if (preferences.isAgentLogin()) {
                    call(activity, service -> service.getSubjectAgents(userId), agents -> {
                        SubjectAgentList agentList = SubjectAgentList.Companion.getInstance();
                        agentList.setSubjectAgents(agents);
                        agentList.setSelectedSubject(first(agentList.getSubjectAgentsWithoutLar()));
                        loadSubject(activity);
                    });
                } else {
                    loadSubject(activity);
                }
            });
        });
    }

    // The project's subject (without a project there is none), then consent and the diaries
    private static void loadSubject(Activity activity) {
        if (Project.INSTANCE == null) {
            Subject.INSTANCE = null;
            loadConsentAndDiaries(activity);
            return;
        }
        call(activity, service -> service.getSubjects(Project.INSTANCE.getId()), subjects -> {
            Subject.INSTANCE = first(subjects);
            loadConsentAndDiaries(activity);
        });
    }

    private static void loadConsentAndDiaries(Activity activity) {
        call(activity, ApiService::getConsentRequired, required -> {
            User.getSharedInstance().setRequireConsent(required);
            DiaryListActivity.loadDiaries(diaries -> DiaryListActivity.start(activity, diaries));
        });
    }

    // One step of the sequence: the answer's body to onBody, anything else back to the login
    private static <R> void call(Activity activity, Function<ApiService, Call<R>> api, Consumer<R> onBody) {
        ApiCallTask.execute(api,
                response -> {
                    if (response.body() == null) {
                        beginGoBackSequenceTasks(activity);
                    } else {
                        onBody.accept(response.body());
                    }
                },
                response -> beginGoBackSequenceTasks(activity),
                exception -> beginGoBackSequenceTasks(activity));
    }

    private static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Ends the session, opens a fresh login screen in place of the activity and shows the
     * something-went-wrong alert.
     */
    public static void beginGoBackSequenceTasks(Activity activity) {
        ServiceGenerator.clearAuthToken();
        MyClinicalDiary.clearSingletonDataOnLogout();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
        // Sticky, so the new login screen shows it once started
        BusUtils.postSticky(new UnrecoverableErrorEvent(null));
    }

    public static void accountLocked(Activity activity, String message) {
        AlertDialogUtils.ok(activity, null, message);
    }
}
