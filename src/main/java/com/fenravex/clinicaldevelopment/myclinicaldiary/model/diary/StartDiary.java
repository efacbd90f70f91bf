package com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The answer to starting a diary: where its questions are read and answered.
 */
public class StartDiary implements Serializable {

    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
