/*
 * Holds a use case's identity (code, name, version, model version), its error-handling choices and
 * two datastore name templates, all fixed at construction. Values come either from the deprecated
 * constructor, which always sets the default templates, or from the Builder, which starts from the
 * DEFAULT_ constants and replaces a field only when given a non-blank value. The ForDb getters
 * return copies in which each character outside letters, digits and underscore becomes an
 * underscore.
 */
package com.dorsadex.odf2.core.settings;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable use case settings
 */
public class UseCaseSettings {

    public static final String DEFAULT_USECASE_CODE = "usecase-code";

    /**
     * Because Builder setters ignore blank input, a Builder-made instance keeps this empty module
     * unless a non-blank one is given.
     */
    public static final String DEFAULT_USECASE_ERROR_HANDLER = "";

    public static final boolean DEFAULT_USECASE_ERROR_HANDLING = true;

    public static final String DEFAULT_USECASE_NAME = "usecase";
    public static final String DEFAULT_USECASE_VERSION = "1";
    /**
     * The {$...} placeholders are only stored and returned here; nothing in this class substitutes
     * them.
     */
    public static final String DEFAULT_NON_VERSIONED_DATASTORE_PATTERN = "uc_{$use_case_code}_{$entity_name}";
    public static final String DEFAULT_VERSIONED_DATASTORE_PATTERN = "uc_{$use_case_code}_{$entity_name}_v{$version}";

    private final String code;
    private final String name;
    private final String version;
    /**
     * Kept separate from version because the Builder can override it after versionAndModelVersion
     * has copied the version into both fields.
     */
    private final String modelVersion;
    private final boolean errorHandlingEnabled;
    private final String errorHandlingModule;
    private final String versionedDatastorePattern;
    private final String nonVersionedDatastorePattern;

    /**
     * Stores its arguments as given, without blank checks, and leaves both datastore patterns at
     * their defaults.
     */
    @Deprecated
    public UseCaseSettings(String code,
                           String name,
                           String version,
                           String modelVersion,
                           boolean errorHandlingEnabled,
                           String errorHandlingModule) {
        this.code = code;
        this.name = name;
        this.version = version;
        this.modelVersion = modelVersion;
        this.errorHandlingEnabled = errorHandlingEnabled;
        this.errorHandlingModule = errorHandlingModule;
        this.versionedDatastorePattern = DEFAULT_VERSIONED_DATASTORE_PATTERN;
        this.nonVersionedDatastorePattern = DEFAULT_NON_VERSIONED_DATASTORE_PATTERN;
    }

    private UseCaseSettings(Builder builder) {
        this.code = builder.code;
        this.name = builder.name;
        this.version = builder.version;
        this.modelVersion = builder.modelVersion;
        this.errorHandlingEnabled = builder.errorHandlingEnabled;
        this.errorHandlingModule = builder.errorHandlingModule;
        this.versionedDatastorePattern = builder.versionedDatastorePattern;
        this.nonVersionedDatastorePattern = builder.nonVersionedDatastorePattern;
    }

    public String getCode() {
        return code;
    }

    /**
     * For example, code "my-case.v2" becomes "my_case_v2".
     */
    public String getCodeForDb() {
        return sanitize(code);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionForDb() {
        return sanitize(version);
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getModelVersionForDb() {
        return sanitize(modelVersion);
    }

    public boolean isErrorHandlingEnabled() {
        return errorHandlingEnabled;
    }

    public String getErrorHandlingModule() {
        return errorHandlingModule;
    }

    public String getVersionedDatastorePattern() {
        return versionedDatastorePattern;
    }

    public String getNonVersionedDatastorePattern() {
        return nonVersionedDatastorePattern;
    }

    /**
     * Java's \\w is ASCII-only by default and already covers digits, so an accented letter is
     * replaced too, and each character is replaced on its own: "a--b" gives "a__b".
     */
    private String sanitize(String s) {
        return s.replaceAll("[^\\w\\d]", "_");
    }

    /**
     * Every setter ignores null or blank input and returns this, so values read as missing can be
     * passed straight in and the defaults survive.
     */
    public static class Builder {
        private String code = DEFAULT_USECASE_CODE;
        private String name = DEFAULT_USECASE_NAME;
        private String version = DEFAULT_USECASE_VERSION;
        private String modelVersion = DEFAULT_USECASE_VERSION;
        private boolean errorHandlingEnabled = DEFAULT_USECASE_ERROR_HANDLING;
        private String errorHandlingModule = DEFAULT_USECASE_ERROR_HANDLER;
        private String versionedDatastorePattern = DEFAULT_VERSIONED_DATASTORE_PATTERN;
        private String nonVersionedDatastorePattern = DEFAULT_NON_VERSIONED_DATASTORE_PATTERN;

        public Builder() {
        }

        public Builder code(final String code) {
            if (StringUtils.isNotBlank(code)) {
                this.code = code;
            }
            return this;
        }

        public Builder name(final String name) {
            if (StringUtils.isNotBlank(name)) {
                this.name = name;
            }
            return this;
        }

        /**
         * Call order matters: versionAndModelVersion("2") followed by modelVersion("5") gives
         * version 2 and model 5, while the reverse order gives 2 for both.
         */
        public Builder versionAndModelVersion(final String version) {
            if (StringUtils.isNotBlank(version)) {
                this.version = version;
                this.modelVersion = version;
            }
            return this;
        }

        public Builder modelVersion(final String modelVersion) {
            if (StringUtils.isNotBlank(modelVersion)) {
                this.modelVersion = modelVersion;
            }
            return this;
        }

        /**
         * parseBoolean is true only for "true" in any case, so other non-blank text such as "yes"
         * or "1" disables error handling, while blank input keeps the default of true.
         */
        public Builder errorHandlingEnabled(final String errorHandlingEnabled) {
            if (StringUtils.isNotBlank(errorHandlingEnabled)) {
                this.errorHandlingEnabled = Boolean.parseBoolean(errorHandlingEnabled);
            }
            return this;
        }

        public Builder errorHandlingModule(final String errorHandlingModule) {
            if (StringUtils.isNotBlank(errorHandlingModule)) {
                this.errorHandlingModule = errorHandlingModule;
            }
            return this;
        }

        public Builder versionedDatastorePattern(final String versionedDatastorePattern) {
            if (StringUtils.isNotBlank(versionedDatastorePattern)) {
                this.versionedDatastorePattern = versionedDatastorePattern;
            }
            return this;
        }

        public Builder nonVersionedDatastorePattern(final String nonVersionedDatastorePattern) {
            if (StringUtils.isNotBlank(nonVersionedDatastorePattern)) {
                this.nonVersionedDatastorePattern = nonVersionedDatastorePattern;
            }
            return this;
        }

        /**
         * Fields are copied at this point, so later setter calls don't change an instance that has
         * already been built.
         */
        public UseCaseSettings build() {
            return new UseCaseSettings(this);
        }
    }
}
