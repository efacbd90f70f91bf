/*
 * Each method builds a fresh Optional holding a default, so a fallback passed to or(...) yields a
 * new value on every call.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import com.annimon.stream.Optional;

import org.joda.time.LocalDateTime;

import java.util.HashMap;

/**
 * Fallback values for Optional.or(...).
 */
public final class OptionalProducers {

    private OptionalProducers() {
    }

    // Read on each call
    public static Optional<LocalDateTime> localDateTime() {
        return Optional.of(LocalDateTime.now());
    }

    public static <K, V> Optional<HashMap<K, V>> hashMap() {
        // A new map is made per call, so callers never share one fallback instance.
        return Optional.of(new HashMap<>());
    }
}
