/*
 * Gson model of the login answer; LoginController passes the token to
 * ServiceGenerator.setAuthToken and stores the user id and usingPWA flag on the shared User.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api.login;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The answer to a successful login.
 */
public class AuthLoginResponse implements Serializable {

    @Expose
    private String userId;
    @Expose
    private String token;
    @Expose
    private boolean usingPWA;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isUsingPWA() {
        return usingPWA;
    }
}
