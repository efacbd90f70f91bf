package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The app's event bus (EventBus' default instance).
 */
public final class BusUtils {

    private static final String TAG = "BusUtils";

    private BusUtils() {
    }

    public static EventBus get() {
        return EventBus.getDefault();
    }

    /**
     * Registers once. A subscriber without any @Subscribe method (the application) is only logged:
     * EventBus refuses it, and that must not stop the caller.
     */
    public static void register(Object subscriber) {
        if (get().isRegistered(subscriber)) {
            return;
        }
        try {
            get().register(subscriber);
        } catch (EventBusException e) {
            Log.w(TAG, "Not registered: " + e.getMessage());
        }
    }

    public static void unregister(Object subscriber) {
        if (get().isRegistered(subscriber)) {
            get().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        get().post(event);
    }

    // Kept for subscribers that register later (the last event of each class)
    public static void postSticky(Object event) {
        get().postSticky(event);
    }
}
