/*
 * Device family and model, exposed to Gson and nested in DeviceData; only the constructor sets
 * them.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    @Expose
    private String family;
    @Expose
    private String model;

    public DeviceInfo(String family, String model) {
        this.family = family;
        this.model = model;
    }
}
