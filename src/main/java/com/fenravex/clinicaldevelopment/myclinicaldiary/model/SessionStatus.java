/*
 * Gson model of a session check; authenticated stays false when the answer lacks the field.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SessionStatus implements Serializable {

    @Expose
    private boolean authenticated;

    public boolean isAuthenticated() {
        return authenticated;
    }
}
