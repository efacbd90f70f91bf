/*
 * Base for screens about one diary: start puts the Diary into the intent, onCreate inflates the
 * subclass layout through getContentLayout, and getDiary reads the diary back to call
 * setUpForDiary, which subclasses extend. A missing diary shows the generic alert instead.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.Diary;

/**
 * A screen about one diary, passed in the intent. Its layout holds the toolbar
 * R.id.diary_questions_toolbar, which shows the diary's title.
 */
public abstract class BaseDiaryQuestionsActivity extends BaseAuthenticatedActivity {

    private static final String EXTRA_DIARY = "diary";

    /**
     * Bound by ButterKnife during setContentView; getToolbar hands it to the base class.
     */
    @BindView(R.id.diary_questions_toolbar) Toolbar viewToolbar;

    abstract int getContentLayout();

    public static void start(Context context, Diary diary, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_DIARY, diary);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, as there
        // is no task for it to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        getDiary().ifPresentOrElse(this::setUpForDiary, this::showSomethingWentWrongAlert);
    }

    void setUpForDiary(Diary diary) {
        // The toolbar is the support action bar, which shows the activity title.
        setTitle(diary.getTitle());
    }

    Optional<Diary> getDiary() {
        // Empty when the intent holds no diary, since map turns a null extra into an empty
        // Optional.
        return Optional.ofNullable(getIntent())
                .map(intent -> (Diary) intent.getSerializableExtra(EXTRA_DIARY));
    }

    @Override
    protected Toolbar getToolbar() {
        return viewToolbar;
    }
}
