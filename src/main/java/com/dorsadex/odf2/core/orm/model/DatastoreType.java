package com.dorsadex.odf2.core.orm.model;

import com.dorsadex.odf2.core.settings.UseCaseSettings;

public enum DatastoreType {

    /**
     * Versioned datastore with model version in name
     * ds_uc_${useCaseCode}_${tableName}_v${modelVersion}
     */
    VERSIONED {
        @Override
        public String resolveName(UseCaseSettings settings, String tableName) {
            // For example, code "inv", table "exception", model version "2" gives
            // "ds_uc_inv_exception_v2".
            return String.format(
                    "ds_uc_%s_%s_v%s",
                    settings.getCodeForDb(),
                    tableName,
                    settings.getModelVersionForDb()
            );
        }
    },

    /**
     * Non-versioned datastore without model version in name
     * ds_uc_${useCaseCode}_${tableName}
     */
    NON_VERSIONED {
        @Override
        public String resolveName(UseCaseSettings settings, String tableName) {
            // The name is the same for every model version of the use case.
            return String.format(
                    "ds_uc_%s_%s",
                    settings.getCodeForDb(),
                    tableName
            );
        }
    },

    /**
     * Global datastore, name is not bound to use case at all.
     * ds_${tableName}
     */
    GLOBAL {
        @Override
        public String resolveName(UseCaseSettings settings, String tableName) {
            // Settings are ignored; every use case resolves the same name for a given table.
            return String.format("ds_%s", tableName);
        }
    },

    /**
     * The semicolon ends the constant list so the abstract method can follow.
     */
    ;

    /**
     * Resolve datastore using table name
     *
     * @param settings  use case settings
     * @param tableName table name
     * @return datastore name
     */
    public abstract String resolveName(UseCaseSettings settings, String tableName);
}
