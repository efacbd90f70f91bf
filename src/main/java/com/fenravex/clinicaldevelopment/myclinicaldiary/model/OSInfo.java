/*
 * Operating-system name and version, exposed to Gson and nested in DeviceData; only the
 * constructor sets them.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OSInfo implements Serializable {

    @Expose
    private String name;
    @Expose
    private String version;

    public OSInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
