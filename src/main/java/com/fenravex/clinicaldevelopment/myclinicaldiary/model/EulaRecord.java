package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Whether the user accepted the EULA on this device. INSTANCE holds the server's latest record.
 */
public class EulaRecord implements Serializable {

    public static EulaRecord INSTANCE;

    @Expose
    private String deviceID;
    @Expose
    private String userID;
    @Expose
    private EulaData eula;
    @Expose
    private Boolean accepted;

    public EulaRecord(String deviceID, String userID, EulaData eula, boolean accepted) {
        this.deviceID = deviceID;
        this.userID = userID;
        this.eula = eula;
        this.accepted = accepted;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getUserID() {
        return userID;
    }

    public EulaData getEula() {
        return eula;
    }

    // A record without the flag counts as not accepted
    public boolean getAccepted() {
        return Boolean.TRUE.equals(accepted);
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
