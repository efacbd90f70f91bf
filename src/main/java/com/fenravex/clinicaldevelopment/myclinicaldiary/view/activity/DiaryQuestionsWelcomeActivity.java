/*
 * Welcome screen shown before a diary's questions: it puts a fixed welcome title and the diary's
 * instructions on screen, then lets the user begin. When the base class sets up for a diary, the
 * title, subtitle and begin button are each given to ViewUtils.showView with a delay. Tapping
 * begin starts the questions screen for the same diary and closes this one, or shows an error
 * alert when no diary is present.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.Diary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.AppUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.ViewUtils;

public class DiaryQuestionsWelcomeActivity extends BaseDiaryQuestionsActivity {

    static final int VIEW_SHOW_DELAY_MILLIS = 200;

    @BindView(R.id.diary_questions_welcome_begin) Button viewBegin;
    @BindView(R.id.diary_questions_welcome_subtitle) TextView viewSubtitle;
    @BindView(R.id.diary_questions_welcome_title) TextView viewTitle;

    @Override
    int getContentLayout() {
        return R.layout.activity_diary_questions_welcome;
    }

    public static void start(Context context, Diary diary) {
        start(context, diary, DiaryQuestionsWelcomeActivity.class);
    }

    @Override
    void setUpForDiary(Diary diary) {
        super.setUpForDiary(diary);

        ViewUtils.showView(viewTitle, VIEW_SHOW_DELAY_MILLIS);
        ViewUtils.showView(viewSubtitle, VIEW_SHOW_DELAY_MILLIS);
        // The button gets 200 + 200 = 400 ms, twice the title and subtitle delay.
        ViewUtils.showView(viewBegin, VIEW_SHOW_DELAY_MILLIS + 200);

        viewTitle.setText(R.string.welcome);
        // Lets long instructions scroll inside the subtitle instead of being cut off.
        viewSubtitle.setMovementMethod(new ScrollingMovementMethod());
        viewSubtitle.setText(diary.getInstructions());
    }

    @OnClick(R.id.diary_questions_welcome_begin)
    public void onBeginButtonClicked() {
        // getDiary returns an optional diary; if it is empty, no screen is started and this
        // activity stays open.
        getDiary().ifPresentOrElse(d -> {
            DiaryQuestionsActivity.start(this, d);
            // finish is handed to AppUtils.post rather than called inline here.
            AppUtils.post(this::finish);
        }, this::showSomethingWentWrongAlert);
    }
}
