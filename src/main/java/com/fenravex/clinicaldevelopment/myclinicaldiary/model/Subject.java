package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The study subject whose diaries are shown; INSTANCE is set by the login sequence.
 */
public class Subject implements Serializable {

    public static Subject INSTANCE;

    @Expose
    private Long id;
    @Expose
    private String identifier;

    public Long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }
}
