/*
 * Resolves properties from JVM system properties first and, failing that, from the value of the
 * config row that ConfigRepository finds by name.
 */
package com.dorsadex.odf2.core.settings;

import java.util.Optional;

public class DatastoreBasedConfiguration implements Configuration {

    private final ConfigRepository configRepository;

    public DatastoreBasedConfiguration(final ConfigRepository configRepository) {
        this.configRepository = configRepository;
    }

    @Override
    public Optional<String> getProperty(final String name) {
        // Any system property, even an empty one, overrides the datastore, because only null
        // counts as absent here.
        final Optional<String> systemProperty = Optional.ofNullable(System.getProperty(name));

        if (systemProperty.isPresent()) {
            return systemProperty;
        }

        return configRepository
                .findByName(name)
                .map(ConfigEntity::getValue);
    }

    @Override
    public String getRequiredProperty(final String name) {
        // Follows the same lookup order and turns an absent result into an IllegalStateException
        // that names the key.
        return getProperty(name).orElseThrow(() -> new IllegalStateException(String.format("Configuration does not contain property '%s'", name)));
    }

    @Override
    public Optional<String> getProperty(final OdfConfigurationItem item) {
        return getProperty(item.getPropertyName());
    }

    @Override
    public String getRequiredProperty(final OdfConfigurationItem item) {
        return getRequiredProperty(item.getPropertyName());
    }
}
