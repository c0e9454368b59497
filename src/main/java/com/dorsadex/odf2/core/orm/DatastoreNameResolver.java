/*
 * Builds physical table names from use case settings. Versioned and non-versioned names fill a
 * settings pattern's placeholders for use case code, entity name and model version, then add the
 * ds_ prefix. Global names are just ds_ plus the table name. Patterns are checked on each call, so
 * bad settings fail when a name is resolved.
 */
package com.dorsadex.odf2.core.orm;

import com.dorsadex.odf2.core.settings.UseCaseSettings;

public class DatastoreNameResolver {

    public static final String DATASTORE_TABLE_NAME_FORMAT = "ds_%s";
    public static final String USE_CASE_CODE_VARIABLE = "{$use_case_code}";
    public static final String TABLE_NAME_VARIABLE = "{$entity_name}";
    public static final String MODEL_VERSION_VARIABLE = "{$version}";

    private final UseCaseSettings settings;

    public DatastoreNameResolver(final UseCaseSettings settings) {
        this.settings = settings;
    }

    public String resolveVersionedName(final String tableName) {
        final String pattern = settings.getVersionedDatastorePattern();
        // Without both placeholders, different model versions or different entities would resolve
        // to the same table name, so either gap throws IllegalStateException.
        if (!pattern.contains(MODEL_VERSION_VARIABLE)) {
            throw new IllegalStateException(String.format("Versioned datastore pattern must contain \"%s\", but instead is \"%s\"", MODEL_VERSION_VARIABLE, pattern));
        }
        if (!pattern.contains(TABLE_NAME_VARIABLE)) {
            throw new IllegalStateException(String.format("Versioned datastore pattern must contain \"%s\", but instead is \"%s\"", TABLE_NAME_VARIABLE, pattern));
        }
        return resolvePattern(pattern, tableName);
    }

    public String resolveNonVersionedName(final String tableName) {
        final String pattern = settings.getNonVersionedDatastorePattern();
        // The version placeholder is forbidden so the name stays the same across model versions.
        if (pattern.contains(MODEL_VERSION_VARIABLE)) {
            throw new IllegalStateException(String.format("Non-versioned datastore pattern must not contain \"%s\", but instead is \"%s\"", MODEL_VERSION_VARIABLE, pattern));
        }
        if (!pattern.contains(TABLE_NAME_VARIABLE)) {
            throw new IllegalStateException(String.format("Non-version datastore pattern must contain \"%s\", but instead is \"%s\"", TABLE_NAME_VARIABLE, pattern));
        }
        return resolvePattern(pattern, tableName);
    }

    public String resolveGlobalName(final String tableName) {
        return String.format(DATASTORE_TABLE_NAME_FORMAT, tableName);
    }

    private String resolvePattern(String pattern, String tableName) {
        // Example: pattern {$use_case_code}_{$entity_name}_v{$version} with code abc, table orders
        // and version 2 becomes abc_orders_v2, then ds_abc_orders_v2; replace substitutes every
        // occurrence of each placeholder.
        pattern = pattern.replace(USE_CASE_CODE_VARIABLE, settings.getCodeForDb())
            .replace(TABLE_NAME_VARIABLE, tableName)
            .replace(MODEL_VERSION_VARIABLE, settings.getModelVersionForDb());

        return String.format(DATASTORE_TABLE_NAME_FORMAT, pattern);
    }

}
