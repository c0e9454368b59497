/*
 * Names the three naming modes; each constant forwards the table name to its matching
 * DatastoreNameResolver method. VERSIONED and NON_VERSIONED validate and fill a settings pattern,
 * while GLOBAL only adds the ds_ prefix.
 */
package com.dorsadex.odf2.core.orm;

public enum DatastoreType {
    VERSIONED {
        @Override
        public String resolveName(final DatastoreNameResolver resolver, final String tableName) {
            return resolver.resolveVersionedName(tableName);
        }
    },
    NON_VERSIONED {
        @Override
        public String resolveName(final DatastoreNameResolver resolver, final String tableName) {
            return resolver.resolveNonVersionedName(tableName);
        }
    },
    GLOBAL {
        @Override
        public String resolveName(final DatastoreNameResolver resolver, final String tableName) {
            return resolver.resolveGlobalName(tableName);
        }
    },
    ;

    public abstract String resolveName(final DatastoreNameResolver resolver, final String tableName);
}
