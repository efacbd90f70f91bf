package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Preferences of the signed-in user; INSTANCE is set by the login sequence.
 */
public class UserPreferences implements Serializable {

    public static UserPreferences INSTANCE;

    // True when the user signs in as an agent (for example a caregiver) of one or more subjects
    @Expose
    private boolean agentLogin;

    public boolean isAgentLogin() {
        return agentLogin;
    }
}
