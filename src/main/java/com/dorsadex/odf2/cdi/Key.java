/*
 * Pairs a type with an optional qualifier annotation and converts the pair to Feather's key, so
 * callers of Feather.singletonInstance need not use Feather's Key class.
 */
package com.dorsadex.odf2.cdi;

import java.lang.annotation.Annotation;

/**
 * A type with an optional qualifier, as Feather keys its bindings.
 */
public final class Key<T> {
    final Class<T> type;
    private final Class<? extends Annotation> qualifier;

    private Key(final Class<T> type, final Class<? extends Annotation> qualifier) {
        this.type = type;
        this.qualifier = qualifier;
    }

    public static <T> Key<T> of(final Class<T> type) {
        return new Key<>(type, null);
    }

    public static <T> Key<T> of(final Class<T> type, final Class<? extends Annotation> qualifier) {
        return new Key<>(type, qualifier);
    }

    org.codejargon.feather.Key<T> toFeatherKey() {
        // A null qualifier selects the unqualified Feather key, so Key.of(type, null) gives the
        // same key as Key.of(type).
        return qualifier == null ? org.codejargon.feather.Key.of(type) : org.codejargon.feather.Key.of(type, qualifier);
    }
}
