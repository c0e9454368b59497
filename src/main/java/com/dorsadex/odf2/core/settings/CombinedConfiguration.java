/*
 * Layers two configurations: the JSON-backed one is asked first, and the datastore-backed one is
 * asked only when the JSON lookup comes back empty. The item overloads turn the item into its
 * property name and reuse the same order.
 */
package com.dorsadex.odf2.core.settings;

import java.util.Optional;

public class CombinedConfiguration implements Configuration {

    private final JsonBasedConfiguration jsonBasedConfiguration;
    private final DatastoreBasedConfiguration datastoreBasedConfiguration;

    public CombinedConfiguration(final JsonBasedConfiguration jsonBasedConfiguration,
                                 final DatastoreBasedConfiguration datastoreBasedConfiguration) {
        this.datastoreBasedConfiguration = datastoreBasedConfiguration;
        this.jsonBasedConfiguration = jsonBasedConfiguration;
    }

    @Override
    public Optional<String> getProperty(final String name) {
        final Optional<String> firstValue = jsonBasedConfiguration.getProperty(name);

        // The datastore is queried only on a JSON miss, so a key present in both sources always
        // yields the JSON value.
        return firstValue.isPresent() ? firstValue : datastoreBasedConfiguration.getProperty(name);
    }

    @Override
    public String getRequiredProperty(final String name) {
        // orElseGet defers the datastore call, so its exception for a missing key is thrown only
        // when JSON also lacks the name.
        return jsonBasedConfiguration
                .getProperty(name)
                .orElseGet(() -> datastoreBasedConfiguration.getRequiredProperty(name));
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
