package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The push token, sent as the body of sendDeviceToken.
 */
public class DeviceToken implements Serializable {

    @Expose
    private String token;

    public DeviceToken(String token) {
        this.token = token;
    }

    public String getDeviceToken() {
        return token;
    }
}
