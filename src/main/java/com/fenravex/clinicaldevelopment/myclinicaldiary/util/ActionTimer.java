package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Supplier;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableExceptionEvent;

public final class ActionTimer {

    private ActionTimer() {
    }

    /**
     * Computes the value on a background thread and hands it to the consumer on the main thread,
     * not before ms milliseconds have passed since this call. A failing supplier is posted on the
     * bus like a failed call.
     */
    public static <T> void delayAsync(long ms, Supplier<T> supplier, Consumer<T> consumer) {
        final long due = SystemClock.uptimeMillis() + ms;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T value = supplier.get();
                main.postDelayed(() -> consumer.accept(value), Math.max(0, due - SystemClock.uptimeMillis()));
            } catch (Exception e) {
                main.post(() -> BusUtils.postSticky(new UnrecoverableExceptionEvent(e)));
            }
        }).start();
    }
}
