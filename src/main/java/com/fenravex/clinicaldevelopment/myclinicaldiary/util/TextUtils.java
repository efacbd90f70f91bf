package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

/**
 * Null-safe text checks that need no Android runtime.
 */
public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
