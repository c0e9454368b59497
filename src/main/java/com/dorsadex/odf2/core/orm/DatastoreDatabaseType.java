/*
 * SQL Server database type for ORMLite that rewrites each entity's table name through
 * DatastoreNameResolver. When a table config is extracted, the entity's default config is built
 * first. Its table name is then passed to the DatastoreType named by the entity's @Datastore
 * annotation, or to VERSIONED when the annotation is absent. The resolved name replaces the
 * original.
 */
package com.dorsadex.odf2.core.orm;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.jdbc.db.SqlServerDatabaseType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dorsadex.odf2.core.settings.UseCaseSettings;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatastoreDatabaseType extends SqlServerDatabaseType {

    private static final Logger logger = LoggerFactory.getLogger(DatastoreDatabaseType.class);

    private final DatastoreNameResolver datastoreNameResolver;
    /**
     * extractDatabaseTableConfig does not use this; it is only handed out through
     * getOriginalDatabaseType.
     */
    private final DatabaseType originalDatabaseType;

    public DatastoreDatabaseType(final UseCaseSettings useCaseSettings, DatabaseType originalDatabaseType) {
        datastoreNameResolver = new DatastoreNameResolver(Objects.requireNonNull(useCaseSettings));
        this.originalDatabaseType = originalDatabaseType;
    }

    public DatastoreDatabaseType(final UseCaseSettings useCaseSettings) {
        this(useCaseSettings, new SqlServerDatabaseType());
    }

    public DatabaseType getOriginalDatabaseType() {
        return originalDatabaseType;
    }

    @Override
    public <T> DatabaseTableConfig<T> extractDatabaseTableConfig(final ConnectionSource connectionSource, final Class<T> entityType) throws SQLException {
        // The config is built with the connection's own database type, not this instance; only the
        // table name is changed afterwards.
        final DatabaseTableConfig<T> tableConfig = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), entityType);

        final String datastoreName = resolveName(entityType, tableConfig.getTableName());

        tableConfig.setTableName(datastoreName);

        logger.debug("Defined datastore name '{}' for entity '{}'", datastoreName, entityType);

        return tableConfig;
    }

    private String resolveName(final Class<?> entityType, final String tableName) {
        // An IllegalStateException from an invalid settings pattern propagates out of table config
        // extraction.
        return Optional.ofNullable(entityType.getAnnotation(Datastore.class))
            .map(Datastore::type)
            .orElse(DatastoreType.VERSIONED)
            .resolveName(datastoreNameResolver, tableName);
    }
}
