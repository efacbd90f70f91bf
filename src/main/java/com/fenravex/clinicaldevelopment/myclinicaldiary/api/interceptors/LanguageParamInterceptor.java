package com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors;

import androidx.annotation.NonNull;

import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.LangUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's language (e.g. "en-US") to every call as the query parameter "language".
 */
public class LanguageParamInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // LangUtils needs the application's locale unless a language is forced
        if (MyClinicalDiary.INSTANCE == null && LangUtils.language.isEmpty()) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .url(request.url().newBuilder()
                        .addQueryParameter("language", LangUtils.getLanguageAndCountry())
                        .build())
                .build());
    }
}
