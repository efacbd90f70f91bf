/*
 * Checks connectivity before each request and throws NoInternetException instead of proceeding
 * when the active network is missing or not connected. The check asks the application's
 * ConnectivityManager; if the application instance or the manager is unavailable, the request is
 * allowed through.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.exception.NoInternetException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails a call at once with NoInternetException when the device has no connected network.
 */
public class CheckConnectionInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        if (!isConnected()) {
            // Thrown before proceeding, so the request is never sent.
            throw new NoInternetException();
        }
        return chain.proceed(chain.request());
    }

    // Without the application (nothing to ask) the call is let through
    private static boolean isConnected() {
        if (MyClinicalDiary.INSTANCE == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) MyClinicalDiary.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        return network != null && network.isConnected();
    }
}
