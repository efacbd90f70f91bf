package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The web server URLs the backend names for itself (no trailing slash).
 */
public class BaseWebDomain implements Serializable {

    @Expose
    private String baseWebDomain;
    @Expose
    private String edc2WebDomain;

    public String getBaseWebDomain() {
        return baseWebDomain;
    }

    public String getEdc2WebDomain() {
        return edc2WebDomain;
    }
}
