package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiCallTask;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiService;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.SecureStore;

/**
 * The signed-in user, one per process: what the login answered and what the user still has to
 * agree to (EULA, consent).
 */
public final class User {

    private static User sharedInstance;

    private String userId;
    private boolean usingPWA;
    private boolean requireConsent;
    private boolean requireEula;
    private EulaData eulaData;
    private String eulaText;

    private User() {
    }

    public static synchronized User getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new User();
        }
        return sharedInstance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isUsingPWA() {
        return usingPWA;
    }

    public void setUsingPWA(boolean usingPWA) {
        this.usingPWA = usingPWA;
    }

    public boolean getRequireConsent() {
        return requireConsent;
    }

    public void setRequireConsent(boolean requireConsent) {
        this.requireConsent = requireConsent;
    }

    /**
     * Tells the server the user consented; once it accepted, consent is no longer required.
     */
    public void signConsent() {
        ApiCallTask.execute(ApiService::setSignedConsent, response -> setRequireConsent(false));
    }

    public boolean getRequireEula() {
        return requireEula;
    }

    public void setRequireEula(boolean requireEula) {
        this.requireEula = requireEula;
    }

    public EulaData getEulaData() {
        return eulaData;
    }

    public void setEulaData(EulaData eulaData) {
        this.eulaData = eulaData;
    }

    public String getEulaText() {
        return eulaText;
    }

    public void setEulaText(String eulaText) {
        this.eulaText = eulaText;
    }

    // The credentials stored for biometric logins, or null
    public LoginCredentials getLoginCredentials() {
        return SecureStore.getSharedInstance().getSecureCredentials();
    }

    // Stores the credentials for biometric logins; false when they could not be stored
    public boolean setCredentials(LoginCredentials loginCredentials) {
        return SecureStore.getSharedInstance().register(loginCredentials);
    }
}
