/*
 * Extends the SQL Server dialect so that an entity's table name is rewritten before the table
 * config is returned. The config is read from the entity class, the class's Datastore annotation
 * picks a DatastoreType, and that type turns the declared name and the use-case settings into the
 * final name.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.jdbc.db.SqlServerDatabaseType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dorsadex.odf2.core.orm.model.Datastore;
import com.dorsadex.odf2.core.orm.model.DatastoreType;
import com.dorsadex.odf2.core.settings.UseCaseSettings;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

public class DatastoreDatabaseType extends SqlServerDatabaseType {

    private final UseCaseSettings useCaseSettings;

    public DatastoreDatabaseType(UseCaseSettings useCaseSettings) {
        // Settings are required up front, so a null argument fails here rather than at the first
        // table lookup.
        this.useCaseSettings = Objects.requireNonNull(useCaseSettings);
    }

    @Override
    public <T> DatabaseTableConfig<T> extractDatabaseTableConfig(
            ConnectionSource connectionSource, Class<T> clazz
    ) throws SQLException {
        // The config is built with the connection source's own database type, not with this
        // instance.
        DatabaseTableConfig<T> config = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), clazz);
        // resolve datastore name
        String resolvedTableName = resolveName(clazz, config.getTableName());
        // The declared name is replaced, so the returned config carries only the resolved name.
        config.setTableName(resolvedTableName);

        logger.debug("Defined datastore name '{}' for entity '{}'", resolvedTableName, clazz);

        return config;
    }

    private String resolveName(Class<?> clazz, String currentName) {
        return getDatastoreTypeByClass(clazz).resolveName(useCaseSettings, currentName);
    }

    /**
     * Gets the Datastore type by class.
     *
     * @param clazz Datastore class
     * @return datastore type or {@link DatastoreType#VERSIONED} if annotation was not found
     */
    private DatastoreType getDatastoreTypeByClass(Class<?> clazz) {
        return Optional.ofNullable(clazz.getAnnotation(Datastore.class))
                .map(Datastore::type)
                .orElse(DatastoreType.VERSIONED);
    }
}
