package com.dorsadex.odf2.core.settings;

import java.util.Optional;

/**
 * Optional lookups return empty for an absent name, and required lookups throw
 * IllegalStateException in the implementations here. The item overloads resolve through the enum's
 * property name.
 */
public interface Configuration {

    /**
     * Returns an optional configuration property
     *
     * @param name name of the property
     * @return an optional value for the name
     */
    Optional<String> getProperty(String name);

    /**
     * Returns a required configuration property. If no property is found, Configuration Service should throw
     * an unchecked exception
     *
     * @param name name of the property
     * @return required value for the name
     */
    String getRequiredProperty(String name);

    /**
     * A wrapper for {@link #getProperty(String)}
     *
     * @param item enum instance that carries property name
     * @return an optional value for a configuration item
     */
    Optional<String> getProperty(OdfConfigurationItem item);

    /**
     * A wrapper for {@link #getRequiredProperty(String)}
     *
     * @param item enum instance that carries property name
     * @return required value for the configuration item
     */
    String getRequiredProperty(OdfConfigurationItem item);

}
