/*
 * After each response, merges its Set-Cookie headers into the cookie set kept in the default
 * shared preferences. Kept cookies whose name matches no new one are carried over, then each new
 * header is added whole, attributes included, and the set is saved with apply. Nothing is stored
 * when the response sets no cookie or the application instance is unset; the response is returned
 * as is.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the cookies a response sets (the login's session cookie) in the default preferences, for
 * AddCookiesInterceptor to send back. A new cookie replaces a kept one of the same name.
 */
public class SetCookieInterceptor implements Interceptor {

    /**
     * Package-private so AddCookiesInterceptor reads the same key.
     */
    static final String PREFERENCES_KEY_COOKIES = "cookies";

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty() && MyClinicalDiary.INSTANCE != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyClinicalDiary.INSTANCE);
            // A new set is filled because the set that getStringSet returns must not be modified.
            Set<String> cookies = new HashSet<>();
            for (String kept : prefs.getStringSet(PREFERENCES_KEY_COOKIES, new HashSet<>())) {
                // Kept "SESSION=old" is dropped when "SESSION=new; Path=/" arrives, since both
                // names read "SESSION".
                if (!hasCookieNamed(setCookies, name(kept))) {
                    cookies.add(kept);
                }
            }
            cookies.addAll(setCookies);
            prefs.edit().putStringSet(PREFERENCES_KEY_COOKIES, cookies).apply();
        }
        return response;
    }

    private static boolean hasCookieNamed(List<String> cookies, String name) {
        for (String cookie : cookies) {
            if (name(cookie).equals(name)) {
                return true;
            }
        }
        return false;
    }

    // "SESSION=abc; Path=/" -> "SESSION"
    private static String name(String cookie) {
        int end = cookie.indexOf('=');
        return (end < 0 ? cookie : cookie.substring(0, end)).trim();
    }
}
