/*
 * Supplies annimon stream collectors and ArrayList helpers, the main one grouping elements into a
 * HashMap of ArrayLists keyed by the first classifier, in the given order, that yields a non-null
 * key.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Collector;
import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public final class CollectionUtils {

    private static final String GROUP_CLASSIFICATION_UNKNOWN = "unknown_classification";

    private CollectionUtils() {
    }

    // Takes classifiers from the front of the list, removing each, until one gives a non-null key;
    // a null entry or an exhausted list yields the unknown key. E.g. with classifiers returning
    // null then "A", the key is "A"; if both return null the recursion ends on the empty list and
    // gives "unknown_classification".
    private static <T> String getGroupClassifierFunction(@Nullable T entry, @NonNull ArrayList<Function<T, String>> classifiers) {
        return Optional.ofNullable(entry)
                .filter(ok -> Objects.nonNull(classifiers) && !classifiers.isEmpty())
                .map(classifier -> !classifiers.isEmpty()
                        ? Optional.ofNullable(classifiers.remove(0).apply(entry))
                        .orElseGet(() -> getGroupClassifierFunction(entry, classifiers))
                        : GROUP_CLASSIFICATION_UNKNOWN)
                .orElse(GROUP_CLASSIFICATION_UNKNOWN);
    }

    @NonNull
    @SafeVarargs
    public static <T> Collector<T, ?, HashMap<String, ArrayList<T>>> groupingBy(Function<T, String>... classifiers) {
        // Without classifiers no grouping is possible, so AppUtils.throwE is handed a
        // NullPointerException supplier.
        if (Objects.isNull(classifiers) || Arrays.asList(classifiers).isEmpty()) {
            AppUtils.throwE(() -> new NullPointerException());
        }
        return Collectors.groupingBy(t -> {
            // A fresh copy per element is needed because the helper removes classifiers as it
            // goes; a shared list would be used up by the first element.
            ArrayList<Function<T, String>> classifierDeque = new ArrayList<>();
            Collections.addAll(classifierDeque, classifiers);
            return getGroupClassifierFunction(t, classifierDeque);
        },
                HashMap::new,
                toArrayList());
    }

    @NonNull
    public static <I, S, R> Collector<I, S, R> newCollector(@NonNull Supplier<S> supplier,
                                                            @NonNull BiConsumer<S, I> accumulator,
                                                            @NonNull Function<S, R> finisher) {
        return new Collector<I, S, R>() {
            @NonNull
            @Override
            public Supplier<S> supplier() {
                return supplier;
            }

            @NonNull
            @Override
            public BiConsumer<S, I> accumulator() {
                return accumulator;
            }

            @NonNull
            @Override
            public Function<S, R> finisher() {
                return finisher;
            }
        };
    }

    @NonNull
    @SafeVarargs
    public static <T> ArrayList<T> of(T... items) {
        // Returns a growable list, unlike Arrays.asList, so callers may add or remove items.
        ArrayList<T> arrayList = new ArrayList<>();
        Collections.addAll(arrayList, items);
        return arrayList;
    }

    @NonNull
    public static <T> Collector<T, ?, ArrayList<T>> toArrayList() {
        return Collectors.toCollection(ArrayList::new);
    }
}
