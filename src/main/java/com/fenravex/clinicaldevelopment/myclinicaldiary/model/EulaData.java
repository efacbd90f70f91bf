package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The current EULA: where its text can be read (an absolute URL).
 */
public class EulaData implements Serializable {

    @Expose
    private String resourceLocation;

    public String getResourceLocation() {
        return resourceLocation;
    }
}
