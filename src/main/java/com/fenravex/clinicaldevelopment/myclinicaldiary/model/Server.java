package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import android.preference.PreferenceManager;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.TextUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;

import java.util.Objects;

/**
 * Where the backend is. Built from a server name or URL (may be empty); two servers are equal when
 * built from the same string.
 */
public class Server {

    private final String name;
    private String webServerUrl;
    private String edc2WebServerUrl;

    public Server(String nameOrUrl) {
        name = nameOrUrl == null ? "" : nameOrUrl;
    }

    /**
     * The web server URL once known, else the given string when not empty, else the "base_url"
     * preference, else the server_url resource.
     */
    public String getServerUrl() {
        if (TextUtils.isNotEmpty(webServerUrl)) {
            return webServerUrl;
        }
        if (TextUtils.isNotEmpty(name)) {
            return name;
        }
        return Optional.ofNullable(preference(LoginActivity.Base_Url))
                .orElseGet(() -> MyClinicalDiary.INSTANCE.getString(R.string.server_url));
    }

    /**
     * The EDC2 web server URL once known, else the "edc2_url" preference, else getServerUrl().
     */
    public String getEdc2ServerUrl() {
        if (TextUtils.isNotEmpty(edc2WebServerUrl)) {
            return edc2WebServerUrl;
        }
        return Optional.ofNullable(preference(LoginActivity.EDC2_URL)).orElseGet(this::getServerUrl);
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public void setEdc2WebServerUrl(String edc2WebServerUrl) {
        this.edc2WebServerUrl = edc2WebServerUrl;
    }

    // A non-empty default preference, or null
    private static String preference(String key) {
        return Optional.ofNullable(MyClinicalDiary.INSTANCE)
                .map(PreferenceManager::getDefaultSharedPreferences)
                .map(prefs -> prefs.getString(key, null))
                .filter(TextUtils::isNotEmpty)
                .orElse(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Server && name.equals(((Server) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
