package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * What the user signs in with. SecureStore keeps it as JSON for biometric logins.
 */
public class LoginCredentials implements Serializable {

    @Expose
    private String login;
    @Expose
    private String password;
    // Empty means the configured server (see Server)
    @Expose
    private String serverName = "";

    public LoginCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    // JSON stored without the field reads back as null: that also means the configured server
    public String getServerName() {
        return serverName == null ? "" : serverName;
    }

    /**
     * The body of the login call.
     */
    public static class ApiCredentials implements Serializable {

        @Expose
        private String login;
        @Expose
        private String password;

        public ApiCredentials(String login, String password) {
            this.login = login;
            this.password = password;
        }
    }
}
