/*
 * App name and version, exposed to Gson and nested in DeviceData; there are no getters, and only
 * the constructor sets them.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AppInfo implements Serializable {

    @Expose
    private String name;
    @Expose
    private String version;

    public AppInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
