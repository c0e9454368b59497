/*
 * Wraps a Feather injector, passing instance creation and field injection straight through, and
 * adds a lookup that reads Feather's private singleton map by reflection. singletonInstance
 * converts the given Key to Feather's own key, so the qualifier must match the binding's. It casts
 * any hit to the key's type and gives empty for a singleton that no one has injected yet.
 */
package com.dorsadex.odf2.cdi;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;

/**
 * Feather 1.0 with one addition: {@link #singletonInstance(Key)} returns a singleton only when it
 * was already built, and never builds one.
 */
public class Feather {
    private final org.codejargon.feather.Feather feather;

    private Feather(final org.codejargon.feather.Feather feather) {
        this.feather = feather;
    }

    public static Feather with(final Iterable<?> modules) {
        return new Feather(org.codejargon.feather.Feather.with(modules));
    }

    public <T> T instance(final Class<T> type) {
        return feather.instance(type);
    }

    public void injectFields(final Object target) {
        feather.injectFields(target);
    }

    public <T> Optional<T> singletonInstance(final Key<T> key) {
        try {
            // Feather keeps the singletons it has built in this private map.
            final Field field = org.codejargon.feather.Feather.class.getDeclaredField("singletons");
            field.setAccessible(true);
            final Map<?, ?> singletons = (Map<?, ?>) field.get(feather);
            // The map is keyed by Feather's Key, so a Key without the binding's qualifier misses.
            // Optional.ofNullable turns an absent entry into empty instead of building the
            // singleton.
            return Optional.ofNullable(singletons.get(key.toFeatherKey())).map(key.type::cast);
        } catch (ReflectiveOperationException e) {
            // A Feather class with no field named singletons, or one whose field can't be read,
            // ends here as an unchecked exception.
            throw new IllegalStateException("Unable to read Feather singletons", e);
        }
    }
}
