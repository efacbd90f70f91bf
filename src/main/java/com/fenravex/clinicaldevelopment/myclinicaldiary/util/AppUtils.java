package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import android.os.Handler;
import android.os.Looper;

import com.annimon.stream.function.Supplier;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Throws what the supplier makes, checked or not, without declaring it.
     */
    public static void throwE(Supplier<? extends Throwable> supplier) {
        AppUtils.<RuntimeException>sneakyThrow(supplier.get());
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

    /**
     * Runs the runnable later on the main thread.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
