/*
 * Reads named host bindings as typed Optionals. getRequiredVariable turns an absent binding into
 * an IllegalStateException that names the binding.
 */
package com.dorsadex.odf2.core.webharvest;

import java.util.Optional;

/**
 * Typed reads of the host's bindings by name.
 */
public interface BindingReader {
    <T> Optional<T> getVariable(String name, Class<? super T> type);

    default <T> T getRequiredVariable(final String name, final Class<? super T> type) {
        return this.<T>getVariable(name, type)
                .orElseThrow(() -> new IllegalStateException(String.format("Binding '%s' is not set", name)));
    }
}
