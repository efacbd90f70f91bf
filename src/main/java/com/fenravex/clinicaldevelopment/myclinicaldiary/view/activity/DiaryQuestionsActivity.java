package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Supplier;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiCallTask;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiService;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.Diary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.DiaryQuestion;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.ApiCallUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Answers a diary page by page: starting the diary answers its questions URL; each page of
 * questions is shown (a text field, or a choice list when the question has choices) and Next
 * sends the answers, which answers the next page or, once the diary is done, an empty list that
 * closes the screen (the diary list reloads on resume).
 */
public class DiaryQuestionsActivity extends BaseDiaryQuestionsActivity {

    @BindView(R.id.diary_questions_container) LinearLayout viewContainer;
    @BindView(R.id.diary_questions_next) Button viewNext;

    private String questionsUrl;
    // Question id -> reads the answer currently entered, in the order shown.
    private final Map<Long, Supplier<String>> answerReaders = new LinkedHashMap<>();

    public static void start(Context context, Diary diary) {
        start(context, diary, DiaryQuestionsActivity.class);
    }

    @Override
    int getContentLayout() {
        return R.layout.activity_diary_questions;
    }

    @Override
    void setUpForDiary(Diary diary) {
        super.setUpForDiary(diary);
        viewNext.setEnabled(false);
        ApiCallTask.execute(service -> service.startDiary(diary.getUrl()),
                response -> getDiaryQuestion(response.body().getUrl()));
    }

    void getDiaryQuestion(String url) {
        questionsUrl = url;
        loadQuestions(service -> service.getDiaryQuestion(url));
    }

    @OnClick(R.id.diary_questions_next)
    void onNextClicked() {
        ViewUtils.hideKeyboard(getCurrentFocus());
        List<DiaryQuestion.Answer> answers = Stream.of(answerReaders)
                .map(entry -> new DiaryQuestion.Answer(entry.getKey(), entry.getValue().get()))
                .toList();
        String url = questionsUrl;
        loadQuestions(service -> service.diaryAnswerQuestion(url, answers));
    }

    /**
     * Next stays disabled while a page loads; a failed call enables it again so the user can retry.
     */
    private void loadQuestions(Function<ApiService, Call<ArrayList<DiaryQuestion>>> api) {
        viewNext.setEnabled(false);
        ApiCallTask.execute(api,
                response -> showQuestions(response.body()),
                response -> {
                    viewNext.setEnabled(true);
                    ApiCallUtils.handleApiError(Optional.of(response));
                },
                exception -> {
                    viewNext.setEnabled(true);
                    ApiCallTask.DEFAULT_EXCEPTION_HANDLER.accept(exception);
                });
    }

    private void showQuestions(List<DiaryQuestion> questions) {
        if (questions == null || questions.isEmpty()) {
            finish();
            return;
        }
        viewContainer.removeAllViews();
        answerReaders.clear();
        Stream.of(questions).forEach(this::addQuestion);
        viewNext.setEnabled(true);
    }

    private void addQuestion(DiaryQuestion question) {
        TextView text = new TextView(this);
        text.setText(question.getText());
        text.setPadding(0, ViewUtils.dpToPx(16), 0, ViewUtils.dpToPx(4));
        viewContainer.addView(text);

        List<String> choices = question.getChoices();
        if (choices != null && !choices.isEmpty()) {
            RadioGroup group = new RadioGroup(this);
            // The group gives each button an id as it is added.
            Stream.of(choices).forEach(choice -> {
                RadioButton button = new RadioButton(this);
                button.setText(choice);
                group.addView(button);
            });
            viewContainer.addView(group);
            answerReaders.put(question.getId(), () -> Optional
                    .ofNullable((RadioButton) group.findViewById(group.getCheckedRadioButtonId()))
                    .map(button -> button.getText().toString())
                    .orElse(""));
        } else {
            EditText input = new EditText(this);
            viewContainer.addView(input);
            answerReaders.put(question.getId(), () -> input.getText().toString());
        }
    }
}
