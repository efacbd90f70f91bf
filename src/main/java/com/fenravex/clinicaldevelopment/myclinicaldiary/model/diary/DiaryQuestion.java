package com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a diary page. Without choices the answer is free text.
 */
public class DiaryQuestion implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String text;
    @Expose
    private ArrayList<String> choices;

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    // Null or empty for a free-text question
    public ArrayList<String> getChoices() {
        return choices;
    }

    /**
     * The user's answer to one question, sent back with diaryAnswerQuestion.
     */
    public static class Answer implements Serializable {

        @Expose
        private Long questionId;
        @Expose
        private String value;

        public Answer(Long questionId, String value) {
            this.questionId = questionId;
            this.value = value;
        }

        public Long getQuestionId() {
            return questionId;
        }

        public String getValue() {
            return value;
        }
    }
}
