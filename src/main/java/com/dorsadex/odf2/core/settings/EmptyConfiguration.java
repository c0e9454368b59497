/*
 * Null-object configuration: every optional lookup is empty and every required lookup throws
 * IllegalStateException naming the key, so callers can run without any configuration source.
 */
package com.dorsadex.odf2.core.settings;

import java.util.Optional;

public class EmptyConfiguration implements Configuration {

    @Override
    public Optional<String> getProperty(String name) {
        return Optional.empty();
    }

    @Override
    public String getRequiredProperty(String name) {
        throw new IllegalStateException(String.format("Configuration does not contain property '%s'", name));
    }

    @Override
    public Optional<String> getProperty(final OdfConfigurationItem item) {
        return Optional.empty();
    }

    @Override
    public String getRequiredProperty(final OdfConfigurationItem item) {
        // The item is used only to put its property name into the message.
        throw new IllegalStateException(String.format("Configuration does not contain property '%s'", item.getPropertyName()));
    }
}
