/*
 * Gson model for registering this device: installation id, user id, push token and nested
 * DeviceInfo, OSInfo and AppInfo objects, all set once by the constructor.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * This device's registration with the server. INSTANCE holds what the server answered.
 */
public class DeviceData implements Serializable {

    /**
     * Static, so Gson leaves it out of the serialized object.
     */
    public static DeviceData INSTANCE;

    @Expose
    private String installationID;
    @Expose
    private String userID;
    @Expose
    private DeviceInfo deviceInfo;
    @Expose
    private OSInfo osInfo;
    @Expose
    private AppInfo appInfo;
    @Expose
    private String pushToken;

    public DeviceData(String installationID, String userID, DeviceInfo deviceInfo, OSInfo osInfo, AppInfo appInfo, String pushToken) {
        this.installationID = installationID;
        this.userID = userID;
        this.deviceInfo = deviceInfo;
        this.osInfo = osInfo;
        this.appInfo = appInfo;
        this.pushToken = pushToken;
    }
}
