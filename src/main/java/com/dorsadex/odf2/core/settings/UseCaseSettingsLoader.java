/*
 * Builds UseCaseSettings from a properties file found on the classpath or at a URL, mapping each
 * known key onto the Builder so that absent or blank keys keep their defaults. A missing classpath
 * resource and an IOException while reading both fall back to the default settings with a warning
 * rather than failing.
 */
package com.dorsadex.odf2.core.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UseCaseSettingsLoader {

    private static final Logger logger = LoggerFactory.getLogger(UseCaseSettingsLoader.class);

    public UseCaseSettings loadSettings() {
        // The leading slash makes Class.getResource search from the classpath root rather than
        // from this class's package.
        return loadSettings("/usecase.properties");
    }

    public UseCaseSettings loadSettings(String resourceName) {
        URL resource = this.getClass().getResource(resourceName);

        if (resource == null) {
            logger.warn("usecase.properties file was not found on classpath, using default configuration");
            return defaultUseCaseSettings();
        }

        return loadSettings(resource);
    }

    public UseCaseSettings loadSettings(URL resource) {
        Objects.requireNonNull(resource, "resource URL should not be null");

        // InputStreamReader with no charset uses the platform default encoding, and
        // try-with-resources closes the stream on both the return path and the fallback path.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.openStream()))) {
            Properties properties = new Properties();
            properties.load(reader);

            // modelVersion comes after versionAndModelVersion, so a model_version key, when
            // present, overrides the copy of version.
            return new UseCaseSettings.Builder()
                    .code(properties.getProperty("code"))
                    .name(properties.getProperty("name"))
                    .versionAndModelVersion(properties.getProperty("version"))
                    .modelVersion(properties.getProperty("model_version"))
                    .errorHandlingEnabled(properties.getProperty("errorHandlingEnabled"))
                    .errorHandlingModule(properties.getProperty("errorHandlingModule"))
                    .versionedDatastorePattern(unresolvedVariableToNull(properties.getProperty("datastore_versioned_template")))
                    .nonVersionedDatastorePattern(unresolvedVariableToNull(properties.getProperty("datastore_non_versioned_template")))
                    .build();
        } catch (IOException e) {
            logger.warn("Unable to read usecase.properties file, using default configuration", e);
            return defaultUseCaseSettings();
        }
    }

    private String unresolvedVariableToNull(String property) {
        // A value still starting with "${", such as an unsubstituted "${x}", is treated as absent
        // so the Builder keeps its default pattern.
        return property == null || property.startsWith("${") ? null : property;
    }

    /**
     * Gives code "usecase-code", name "usecase", both versions "1", error handling on with an
     * empty module, and the default patterns.
     */
    static UseCaseSettings defaultUseCaseSettings() {
        return new UseCaseSettings.Builder().build();
    }

}
