/*
 * Forwards to Guava's Iterables with arguments and results unchanged: tryFind gives an absent
 * Optional when nothing matches, any gives false, and both stop at the first match.
 */
package com.mivitra.mdispatch.library.util;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/**
 * Guava's Iterables searches under the names the app uses.
 */
public class IterableUtils {
    public static <T> Optional<T> tryFind(Iterable<T> iterable, Predicate<? super T> predicate) {
        return Iterables.tryFind(iterable, predicate);
    }

    public static <T> boolean any(Iterable<T> iterable, Predicate<? super T> predicate) {
        return Iterables.any(iterable, predicate);
    }
}
