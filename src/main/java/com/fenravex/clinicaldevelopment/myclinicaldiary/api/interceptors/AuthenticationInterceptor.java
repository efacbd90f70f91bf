/*
 * Adds the Authorization value given at construction to each request that lacks one; a request
 * that already carries Authorization is passed on untouched.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the session's Authorization header with every call that does not carry its own.
 */
public class AuthenticationInterceptor implements Interceptor {

    /**
     * Used as the header's full value, exactly as given.
     */
    private final String authToken;

    public AuthenticationInterceptor(String authToken) {
        this.authToken = authToken;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("Authorization") != null) {
            return chain.proceed(request);
        }
        // header() would replace an existing value, but the check above means there is none here.
        return chain.proceed(request.newBuilder()
                .header("Authorization", authToken)
                .build());
    }
}
