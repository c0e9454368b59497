/*
 * Supplies the use-case settings and the configuration object as singletons. Use-case settings
 * come from usecase.properties on the classpath, and each key falls back to a built-in default. If
 * the file is absent or cannot be read, every field takes its default instead.
 */
package com.dorsadex.odf2.core.settings;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsModule implements OdfModule {
    private static final Logger logger = LoggerFactory.getLogger(SettingsModule.class);

    /**
     * These defaults serve both for keys missing from the file and for the all-default settings
     * built when the file is unavailable.
     */
    private static final String DEFAULT_USECASE_CODE = "usecase-code";
    private static final String DEFAULT_USECASE_NAME = "usecase";
    private static final String DEFAULT_USECASE_VERSION = "1";
    private static final String DEFAULT_USECASE_ERROR_HANDLING = "true";

    @Provides
    @Singleton
    public UseCaseSettings useCaseSettings() {
        URL resource = getClass().getResource("/usecase.properties");
        if (resource == null) {
            logger.warn("usecase.properties file was not found on classpath, using default configuration");
            return defaultUseCaseSettings();
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.openStream()))) {
            Properties properties = new Properties();
            properties.load(reader);
            // Version is read first because model_version falls back to it: a file holding only
            // version=3 yields version 3 and model version 3.
            String usecaseVersion = properties.getProperty("version", DEFAULT_USECASE_VERSION);
            // errorHandlingEnabled is parsed with Boolean.parseBoolean, so only a case-insensitive
            // "true" enables it; any other present value, such as yes, gives false.
            return new UseCaseSettings(
                    properties.getProperty("code", DEFAULT_USECASE_CODE),
                    properties.getProperty("name", DEFAULT_USECASE_NAME),
                    usecaseVersion,
                    properties.getProperty("model_version", usecaseVersion),
                    Boolean.parseBoolean(properties.getProperty("errorHandlingEnabled", DEFAULT_USECASE_ERROR_HANDLING)),
                    properties.getProperty("errorHandlingModule", UseCaseSettings.DEFAULT_USECASE_ERROR_HANDLER)
            );
        } catch (IOException e) {
            // An IOException while opening or loading discards any partly read properties and
            // returns the full defaults.
            logger.warn("Unable to read usecase.properties file, using default configuration", e);
            return defaultUseCaseSettings();
        }
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @Provides
    @Singleton
    public Configuration configuration(ConfigRepository configRepository) {
        return new Configuration(configRepository);
    }

    private static UseCaseSettings defaultUseCaseSettings() {
        return new UseCaseSettings(
                DEFAULT_USECASE_CODE,
                DEFAULT_USECASE_NAME,
                DEFAULT_USECASE_VERSION,
                DEFAULT_USECASE_VERSION,
                Boolean.parseBoolean(DEFAULT_USECASE_ERROR_HANDLING),
                UseCaseSettings.DEFAULT_USECASE_ERROR_HANDLER
        );
    }
}
