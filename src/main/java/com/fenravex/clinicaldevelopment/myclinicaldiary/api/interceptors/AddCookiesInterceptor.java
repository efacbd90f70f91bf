/*
 * Reads the cookie set kept under SetCookieInterceptor's key in the default shared preferences and
 * joins it into one Cookie header on each request. If the application instance is not set or the
 * set is empty, the request goes on unchanged.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors;

import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the cookies SetCookieInterceptor kept, as one Cookie header ("name=value; name2=value2").
 */
public class AddCookiesInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        if (MyClinicalDiary.INSTANCE == null) {
            return chain.proceed(request);
        }
        Set<String> cookies = PreferenceManager.getDefaultSharedPreferences(MyClinicalDiary.INSTANCE)
                .getStringSet(SetCookieInterceptor.PREFERENCES_KEY_COOKIES, new HashSet<>());
        if (cookies.isEmpty()) {
            return chain.proceed(request);
        }
        StringBuilder header = new StringBuilder();
        for (String cookie : cookies) {
            // Only the "name=value" part; the attributes (Path, Expires...) are not sent back
            header.append(header.length() == 0 ? "" : "; ").append(cookie.split(";", 2)[0].trim());
        }
        // addHeader adds this header next to any Cookie header the request already has, rather
        // than replacing it.
        return chain.proceed(request.newBuilder()
                .addHeader("Cookie", header.toString())
                .build());
    }
}
