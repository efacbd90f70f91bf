package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The signed-in user's project; INSTANCE is set by the login sequence.
 */
public class Project implements Serializable {

    public static Project INSTANCE;

    @Expose
    private Long id;
    @Expose
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
