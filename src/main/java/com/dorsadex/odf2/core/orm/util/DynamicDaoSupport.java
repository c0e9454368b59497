package com.dorsadex.odf2.core.orm.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dorsadex.odf2.core.OdfFrameworkException;

import java.sql.SQLException;

public class DynamicDaoSupport {

    private final ConnectionSource connectionSource;

    public DynamicDaoSupport(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * <p>Generates a DAO based on the passed parameters.</p>
     *
     * @param tableName  table name of the entity in the database
     * @param entityType the entity class
     * @return DAO instance that is not cached by the DaoManager
     */
    public <T, ID> Dao<T, ID> createDao(final String tableName, final Class<T> entityType) {
        try {
            // DaoManager keeps DAOs registered per connection source and entity class; dropping
            // the earlier one keeps it from being handed back with another table name.
            final Dao<T, ?> previousDao = DaoManager.lookupDao(connectionSource, entityType);
            if (previousDao != null) {
                DaoManager.unregisterDao(connectionSource, previousDao);
            }

            // The table config comes from the entity class, so only the table name differs from
            // the annotated mapping. A database type with no config of its own gives null.
            DatabaseTableConfig<T> databaseTableConfig = connectionSource
                    .getDatabaseType()
                    .extractDatabaseTableConfig(connectionSource, entityType);
            if (databaseTableConfig == null) {
                databaseTableConfig = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), entityType);
            }

            // dynamically changing  table name
            databaseTableConfig.setTableName(tableName);

            final Dao<T, ID> dao = DaoManager.createDao(connectionSource, databaseTableConfig);
            DaoManager.unregisterDao(connectionSource, dao); // making sure the dao won't be cached
            return dao;
        } catch (SQLException e) {
            // SQL failures surface as the unchecked OdfFrameworkException.
            throw new OdfFrameworkException(e);
        }
    }
}
