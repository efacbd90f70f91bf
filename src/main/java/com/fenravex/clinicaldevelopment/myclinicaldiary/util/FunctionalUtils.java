package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import android.util.Log;

public final class FunctionalUtils {

    private static final String TAG = "FunctionalUtils";

    private FunctionalUtils() {
    }

    /**
     * Wraps the runnable so that whatever it throws is logged and swallowed.
     */
    public static Runnable safe(Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Log.w(TAG, "Ignored", e);
            }
        };
    }
}
