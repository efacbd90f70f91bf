/*
 * Shows the signed-in subject's diaries in three lists (date-range, morning, afternoon), which the
 * user refreshes by swiping down. loadDiaries fetches diaries for the current project and subject,
 * drops those with invalid window info, sorts them and groups them by window type into a map.
 * start receives such a map from the caller and parks it in a static field, and onResume renders
 * it once without a second fetch. Later refreshes run through onRefresh, loadDiaries and
 * processDiaries, which hands the map to updateRVWithNewData on the UI thread. A map holding a
 * "DIARY_ERROR" key, on either path, sends the user back through LoginController instead of
 * showing lists.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiCallTask;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.login.LoginController;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Project;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Subject;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SubjectAgent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SubjectAgentList;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.UserPreferences;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.Diary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.ActionTimer;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.AlertDialogUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.CollectionUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.FunctionalUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.OptionalProducers;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.ViewUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom.CustomToolbar;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom.DiaryListRecyclerView;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom.GDPRDialog;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.fragment.CustomBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.LocalTime;

import retrofit2.Response;

public class DiaryListActivity extends BaseAuthenticatedActivity implements SwipeRefreshLayout.OnRefreshListener, CustomBottomSheetDialogFragment.OnItemSelectedListener {

    /**
     * Intent extra keys naming a diary to open on arrival; both are read as strings, and onCreate
     * parses VISIT_SEQ with Long.parseLong, so it must hold a decimal number.
     */
    private static final String RULE_ID = "ruleId";
    private static final String VISIT_SEQ = "visitSeq";
    /**
     * Keys of the map built by classifyDiaries and read by updateRVWithNewData, one for each of
     * the three lists on screen.
     */
    public static final String DIARY_CLASS_AM = "diary_class_am";
    public static final String DIARY_CLASS_PM = "diary_class_pm";
    public static final String DIARY_CLASS_DATE_RANGE = "diary_class_date_range";
    /**
     * Last map accepted by processDiaries, kept static so it outlives this instance; it can be an
     * empty map but never the "DIARY_ERROR" map, which processDiaries turns away before storing.
     */
    public static HashMap<String, ArrayList<Diary>> CURRENT_DIARIES_MAP;

    /**
     * Written by start just before this screen launches, read by onCreate for an intent-requested
     * diary and by onResume, which then nulls it so later resumes fetch afresh.
     */
    private static HashMap<String, ArrayList<Diary>> INITIAL_DIARIES_MAP; // initial set of diaries for display only ONCE, before refreshing

    /**
     * A diary requested through the intent extras before any map existed; processDiaries clears
     * the flag and retries launchDiary with these values when the first map arrives.
     */
    private boolean pendingLaunch;
    private String pendingRuleId;
    private Long pendingVisitSeq;
    private GDPRDialog gdprDialog;

    @BindView(R.id.diary_list_content_root) ConstraintLayout viewContentRoot;
    @BindView(R.id.diary_list_message) TextView viewMessage;
    @BindView(R.id.diary_list_RV_am) DiaryListRecyclerView viewRVAm;
    @BindView(R.id.diary_list_RV_date_range) DiaryListRecyclerView viewRVDateRange;
    @BindView(R.id.diary_list_RV_pm) DiaryListRecyclerView viewRVPm;
    @BindView(R.id.diary_list_swipe_refresh) SwipeRefreshLayout viewSwipeRefresh;
    @BindView(R.id.subject) Button submitButton;


    @BindDrawable(R.drawable.ic_profile) Drawable icProfileIcon;
    @BindString(R.string.no_current_diaries_text) String noDiariesMessage;
    @BindString(R.string.swipe_down_to_refresh_and_see_todays_diaries) String swipeToRefreshMessage;
    @BindString(R.string.privacy) String privacyString;

    CustomToolbar customToolbar;

    private LinearLayout subjectButton;
    /**
     * Sets up the toolbar and swipe refresh, opens a diary requested by intent, raises the consent
     * and notification dialogs when needed, and shows the subject switch only to agents with more
     * than one subject; diaries themselves are loaded from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_list);

        subjectButton = findViewById(R.id.subject_button);
        // Only an agent login has a selected subject to name on the button.
        if (UserPreferences.INSTANCE != null && UserPreferences.INSTANCE.isAgentLogin()) {
            updateSubjectButtonName();
        }

        setTitle(null);
        customToolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(customToolbar);

        Optional.ofNullable(getSupportActionBar()).executeIfPresent(actionBar -> actionBar.setDisplayShowHomeEnabled(false));
        viewSwipeRefresh.setColorSchemeResources(R.color.secondaryColor);
        viewSwipeRefresh.setOnRefreshListener(this);

        // Acts only when both extras are non-empty. onResume has not run yet, so
        // INITIAL_DIARIES_MAP still holds the map from start if there was one; without it,
        // launchDiary records the request as pending.
        Optional.ofNullable(getIntent()).map(intent -> intent.getExtras()).ifPresent(extras -> {
            final String ruleId = extras.getString(RULE_ID, "");
            final String visitSeq = extras.getString(VISIT_SEQ, "");
            if (!visitSeq.isEmpty() && !ruleId.isEmpty()) {
                launchDiary(DiaryListActivity.INITIAL_DIARIES_MAP, ruleId, Long.parseLong(visitSeq));
            }
        });

        // Accepting signs consent; declining opens LoginActivity and finishes this screen, while
        // the second callback opens the privacy link in WebviewActivity.
        if (User.getSharedInstance().getRequireConsent()) {
            if (gdprDialog == null) {
                gdprDialog = GDPRDialog.newInstance(setConsentValue -> {
                    if (setConsentValue) {
                        // signs consent for user after pressing accept
                        User.getSharedInstance().signConsent();
                    } else {
                        // fires when user doesn't accept terms and is logged out
                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }

                }, view -> {
                    // Show the privacy policy in a web view
                    Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                    intent.putExtra("url", MyClinicalDiary.INSTANCE.privacyURI.toString());
                    intent.putExtra("title", privacyString);
                    this.startActivity(intent);
                });
            }

            gdprDialog.show(getSupportFragmentManager(), null);
        }

        // isNotificationEnabled comes from the base class; when it reports false, the dialog's
        // confirm action opens this app's page in the system settings.
        if (!isNotificationEnabled()) {
            AlertDialogUtils.okCancel(this, getString(R.string.you_have_selected_to_not_receive_push_notifications), getString(R.string.push_notifications_provide_realtime_reminders_which_are_helpful_in_keeping_up_with_your_diaries_go_to_settings_to_update_your_preferences), () -> {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            });
        }

        // Counts only getSubjectAgentsWithoutLar: an agent with two such subjects sees the switch,
        // while an agent with one, or any non-agent login, does not.
        if (UserPreferences.INSTANCE != null && UserPreferences.INSTANCE.isAgentLogin()) {

            if (SubjectAgentList.Companion.getInstance().getSubjectAgentsWithoutLar().size()> 1) {
                subjectButton.setVisibility(View.VISIBLE);
            } else {
                subjectButton.setVisibility(View.GONE);
            }
        } else {
            subjectButton.setVisibility(View.GONE);
        }

        // The profile image opens ProfileActivity, the same screen as the profile_launch menu
        // item.
        customToolbar.setProfileImageClickListener(view->{
            profileView();
        });



    }

    /**
     * Opens the subject picker; the choice comes back through onItemSelected because this activity
     * registers itself as the listener.
     */
    @OnClick(R.id.subject)

    public void invokeSubjectList() {

        CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        bottomSheetDialogFragment.setOnItemSelectedListener(this);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    /**
     * Makes the picked agent the selected subject, relabels the button, then reloads, since
     * loadDiaries reads the selected subject id on agent logins.
     */
    @Override
    public void onItemSelected(SubjectAgent subjectAgent) {
        SubjectAgentList.Companion.getInstance().setSelectedSubject(subjectAgent);
        // Relies on getNames listing names in the same order as getSubjectAgentsWithoutLar, so the
        // index found in one picks the label from the other.
        int indexOfAgent = SubjectAgentList.Companion.getInstance().getSubjectAgentsWithoutLar().indexOf(subjectAgent);
        List<String> subjectNames = SubjectAgentList.Companion.getInstance().getNames();
        submitButton.setText(subjectNames.get(indexOfAgent));
        onRefresh();
    }

    /**
     * Labels the button from the stored selection with the same index pairing as onItemSelected;
     * it expects the selected subject to be present in getSubjectAgentsWithoutLar.
     */
    public void updateSubjectButtonName(){
        SubjectAgent selectedSubject = SubjectAgentList.Companion.getInstance().getSelectedSubject();

        int indexOfAgent = SubjectAgentList.Companion.getInstance().getSubjectAgentsWithoutLar().indexOf(selectedSubject);
        List<String> subjectNames = SubjectAgentList.Companion.getInstance().getNames();
        submitButton.setText(subjectNames.get(indexOfAgent));
    }

    /**
     * Hides the lists when leaving the screen; any exception from hiding is printed and otherwise
     * ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            contentHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateWelcomeLabel();

        // Keeps the action bar free of home and up buttons each time the screen comes back.
        Optional.ofNullable(getSupportActionBar())
                .executeIfPresent(actionBar -> actionBar.setHomeButtonEnabled(false))
                .executeIfPresent(actionBar -> actionBar.setDisplayHomeAsUpEnabled(false))
                .executeIfPresent(actionBar -> actionBar.setDisplayShowHomeEnabled(false));

        // A map passed through start is shown once without a network call; otherwise the lists are
        // refreshed from the server. Because the field is cleared afterwards, coming back from
        // another screen triggers a fresh load.
        Optional.ofNullable(DiaryListActivity.INITIAL_DIARIES_MAP).ifPresentOrElse(this::processDiaries, this::onRefresh);
        DiaryListActivity.INITIAL_DIARIES_MAP = null;
    }

    /**
     * Builds the map behind the three lists. The first key function yields DIARY_CLASS_DATE_RANGE
     * for any-time, daily and begin/expiration windows and null for others; the second yields
     * DIARY_CLASS_AM when the window starts before noon of its own day, else DIARY_CLASS_PM. For
     * example a start at 11:59 is AM, a start at 12:00 is not before 12:00 and so is PM, and a
     * missing start counts as PM.
     */
    private static HashMap<String, ArrayList<Diary>> classifyDiaries(ArrayList<Diary> diaries) {

        // Invalid-window diaries are removed and the rest are sorted by the natural order of Diary
        // before any grouping happens.
        return Stream.of(diaries)
                .filterNot(diary -> Objects.equals(diary.getWindowType(), Diary.DiaryWindow.DIARY_WINDOW_INVALID_WINDOW_INFO))
                .<Diary>sorted()
                .collect(CollectionUtils.groupingBy( // Group remaining diaries by category, etc.
                        entry -> Optional.ofNullable(entry).map(Diary::getWindowType) // Extract task type
                                .filter(value -> value.equals(Diary.DiaryWindow.DIARY_WINDOW_ANY_TIME_WINDOW)
                                        || value.equals(Diary.DiaryWindow.DIARY_WINDOW_DAILY_EPRO_WINDOW_INFO)
                                        || value.equals(Diary.DiaryWindow.DIARY_WINDOW_BEGIN_EXPIRATION_EPRO_WINDOW_INFO)) // Filter anytime, daily or begin/expiration windows
                                .map(any -> DIARY_CLASS_DATE_RANGE) // If any of these -- group as date range
                                .orElse(null), // That's all we want from here
                        entry -> Optional.ofNullable(entry).map(Diary::getLocalStart) // Otherwise -- group by time of window start
                                .map(date -> date.isBefore(date.withTime(12, 0, 0, 0)))
                                .orElse(false) ? DIARY_CLASS_AM : DIARY_CLASS_PM
                                // Either morning or afternoon
                ));
    }

    /**
     * Same as the two-argument form, with a failure callback that does nothing.
     */
    public static void loadDiaries(Consumer<HashMap<String, ArrayList<Diary>>> onSuccess) {
        DiaryListActivity.loadDiaries(onSuccess, () -> {
        });
    }

    /**
     * Load diaries from the server asynchronously. The callback will only run after the artificial delay time has elapsed.
     *
     * @param onSuccess A callback which runs upon receiving the diaries from the server API, or with a "DIARY_ERROR" entry on an error response
     * @param onFailure A callback which runs when the request fails with an exception, such as no internet access on the device
     */
    public static void loadDiaries(Consumer<HashMap<String, ArrayList<Diary>>> onSuccess, Runnable onFailure) {

        Boolean isAgentLogin = UserPreferences.INSTANCE.isAgentLogin();

        // Without a project or subject, onSuccess receives an empty map at once on the calling
        // thread, with no request and no delay.
        if (Project.INSTANCE == null || Subject.INSTANCE == null) {

            onSuccess.accept(new HashMap<>());
        } else {
            // Agent logins request diaries for the subject picked in SubjectAgentList, other
            // logins for Subject.INSTANCE. On success a null response or body becomes an empty
            // list, so classification still yields a map, empty in that case.
            ApiCallTask.execute(apiService -> apiService.getDiaries(Project.INSTANCE.getId(), isAgentLogin ? SubjectAgentList.Companion.getInstance().getSelectedSubjectId() : Subject.INSTANCE.getId()),
                    response -> ActionTimer.delayAsync(1000L, () -> classifyDiaries(
                            Optional.ofNullable(response)
                                    .map(Response::body)
                                    .orElseGet(ArrayList::new)), onSuccess),
                    response -> {
                        // An error response becomes a map whose single entry is "DIARY_ERROR"
                        // mapped to null; start and processDiaries test only for the key.
                        HashMap<String, ArrayList<Diary>> response_empty = new HashMap<>();
                        response_empty.put("DIARY_ERROR", null);
                        onSuccess.accept(response_empty);
                    },
                    exception -> {
                        // onFailure runs first, then the default exception handler receives the
                        // exception.
                        onFailure.run();
                        ApiCallTask.DEFAULT_EXCEPTION_HANDLER.accept(exception);
                    });
        }
    }

    /**
     * Opens the diary list from another screen and closes that screen. It expects a map from
     * loadDiaries; an error map instead starts LoginController's go-back sequence and opens
     * nothing.
     */
    public static void start(Activity activePreviousScreen, HashMap<String, ArrayList<Diary>> diaries) {
        if (diaries.containsKey("DIARY_ERROR")) {
            LoginController.beginGoBackSequenceTasks(activePreviousScreen);
            return;
        }

        Intent intent = new Intent(activePreviousScreen, DiaryListActivity.class);

        // Copies the previous screen's extras, so a ruleId and visitSeq given to that screen reach
        // onCreate here.
        Optional.ofNullable(activePreviousScreen.getIntent())
                .map(received_intent -> received_intent.getExtras())
                .ifPresent(intent::putExtras);

        // The map travels in a static field rather than in the intent, and it must be set before
        // startActivity because the new screen's onCreate and onResume read it.
        DiaryListActivity.INITIAL_DIARIES_MAP = diaries;
        activePreviousScreen.startActivity(intent);
        activePreviousScreen.finish();
    }

    private void profileView() {
        Intent intent = new Intent(DiaryListActivity.this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * The profile item opens ProfileActivity, and the item is still passed on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_launch) {
            Intent intent = new Intent(DiaryListActivity.this, ProfileActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports no toolbar to the base class; this screen installs its CustomToolbar as the action
     * bar in onCreate.
     */
    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    /**
     * Pull-to-refresh handler, also called from onResume and after a subject change. It shows the
     * spinner, hides the lists and updates the greeting before loading. Success goes to
     * processDiaries, while a request failure stops the spinner and shows the swipe-to-refresh
     * hint.
     */
    @Override
    public void onRefresh() {
        // The check avoids restarting the spinner when the swipe gesture has already started it.
        if (!viewSwipeRefresh.isRefreshing()) {
            viewSwipeRefresh.setRefreshing(true);
        }

        try {
            contentHide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateWelcomeLabel();
        if (Project.INSTANCE != null && Subject.INSTANCE != null) {
            loadDiaries(this::processDiaries, () -> {
                if (viewSwipeRefresh.isRefreshing()) {
                    viewSwipeRefresh.setRefreshing(false);
                }

                messageShow(swipeToRefreshMessage);
            });
        } else {
            // Without a project or subject there are no diaries, as loadDiaries answers.
            viewSwipeRefresh.setRefreshing(false);
            messageShow(noDiariesMessage);
        }
    }

    /**
     * Hides every child of the content root in a task posted to that view. The null check covers
     * calls after unbind has cleared the field.
     */
    private void contentHide() {
        Optional.ofNullable(viewContentRoot)
                .ifPresent(Consumer.Util.safe(constraintLayout -> {
                    constraintLayout.post(FunctionalUtils.safe(() -> {
                        ViewUtils.getAllChildren(viewContentRoot)
                                .forEach(Consumer.Util.safe(view -> view.setVisibility(View.GONE)));
                    }));
                }));
    }

    /**
     * Clears the message text, then posts a task that makes every child of the content root
     * visible.
     */
    private void contentShow() {
        messageClear();

        viewContentRoot.post(() -> {
            ViewUtils.getAllChildren(viewContentRoot)
                    .forEach(view -> view.setVisibility(View.VISIBLE));
        });
    }

    /**
     * Starts DiaryQuestionsWelcomeActivity for each available diary in any category whose visit
     * sequence and rule id both match, so several matches start several screens and no match
     * starts none. With no map yet, the request is kept in the pending fields for processDiaries.
     */
    private void launchDiary(HashMap<String, ArrayList<Diary>> diariesMap, String ruleId, Long visitSeq) {
        Optional.ofNullable(diariesMap)
                .ifPresentOrElse(availableDiaries -> {
                    Stream.of(availableDiaries).forEach(category -> {
                        Stream.of(category.getValue()).forEach(diary -> {
                            if (diary.getStatus().equals(Diary.DiaryStatus.DIARY_STATUS_AVAILABLE) && diary.getVisitSeq().equals(visitSeq) && diary.getRuleId().equals(ruleId)) {
                                DiaryQuestionsWelcomeActivity.start(this, diary);
                            }
                        });
                    });
                }, () -> {
                    pendingLaunch = true;
                    this.pendingRuleId = ruleId;
                    this.pendingVisitSeq = visitSeq;
                });
    }

    private void messageClear() {
        viewMessage.setText("");
        viewMessage.setVisibility(View.GONE);
    }

    /**
     * Both steps are posted to viewContentRoot, so the message is made visible only after the
     * hiding task has run.
     */
    private void messageShow(String messageContent) {
        contentHide();
        viewContentRoot.post(() -> {
            viewMessage.setVisibility(View.VISIBLE);
            viewMessage.setText(messageContent);
        });
    }

    private void processDiaries(HashMap<String, ArrayList<Diary>> diaries) {
        // An error answer ends the session, as in start()
        if (diaries.containsKey("DIARY_ERROR")) {
            LoginController.beginGoBackSequenceTasks(this);
            return;
        }

        DiaryListActivity.CURRENT_DIARIES_MAP = diaries;
        // The pending launch is tried once, with the first map that arrives, even if that map has
        // no matching diary.
        if (pendingLaunch) {
            pendingLaunch = false;
            launchDiary(diaries, this.pendingRuleId, this.pendingVisitSeq);
        }

        // Hands the map to a new thread, which queues the view update back onto the UI thread.
        new Thread(() -> {
            Optional.of(diaries)
                    .or(OptionalProducers::hashMap)
                    .ifPresent(Consumer.Util.safe(dataMap -> {
                        updateRVWithNewData(dataMap);
                    }));
        }).start();
    }

    /**
     * Fills the three lists, or shows the no-diaries message when the map is empty. A category
     * absent from the map passes null to setDiaries, and any exception during the update is
     * ignored.
     */
    private void updateRVWithNewData(Map<String, ArrayList<Diary>> diaries) {

        runOnUiThread(() -> {
            try {

                if (diaries.keySet().isEmpty()) {
                    viewSwipeRefresh.post(() -> viewSwipeRefresh.setRefreshing(false));
                    messageShow(noDiariesMessage);
                } else {
                    viewRVDateRange.setDiaries(diaries.get(DIARY_CLASS_DATE_RANGE));
                    viewRVAm.setDiaries(diaries.get(DIARY_CLASS_AM));
                    viewRVPm.setDiaries(diaries.get(DIARY_CLASS_PM));

                    // Stopping the spinner and revealing the lists run in the same posted task.
                    viewSwipeRefresh.post(() -> {
                        viewSwipeRefresh.setRefreshing(false);
                        contentShow();
                    });
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Picks the greeting from the device's local hour: 0 to 11 is morning, 12 to 16 is afternoon
     * and 17 to 23 is evening.
     */
    private void updateWelcomeLabel() {
        final String headerMessage;
        int nowHour = LocalTime.now().getHourOfDay();

        // For example 16:59 has hour 16 and gives good afternoon, while 17:00 gives good evening.
        if (nowHour >= 17) {
            headerMessage = getString(R.string.good_evening);
        } else if (nowHour >= 12) {
            headerMessage = getString(R.string.good_afternoon);
        } else {
            headerMessage = getString(R.string.good_morning);
        }
        customToolbar.setToolbarTitle(headerMessage);
    }
}
