/*
 * Looks up configuration rows by their name column, on top of the generic UUID-keyed repository. A
 * SQLException from the query is rethrown as an unchecked OdfException whose message carries the
 * requested name.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;

import java.sql.SQLException;
import java.util.Optional;

public class ConfigRepository extends OrmLiteRepository<ConfigEntity> {

    public ConfigRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ConfigEntity.class);
    }

    /**
     * A missing row gives an empty Optional. If several rows share the name, only the first one
     * returned by the query is used.
     */
    public Optional<ConfigEntity> findByName(String name) {
        try {
            return Optional.ofNullable(dao
                    .queryBuilder()
                    .where()
                    .eq("name", name)
                    .queryForFirst()
            );
        } catch (SQLException e) {
            throw new OdfException(
                    String.format("Unable to build or execute a query for configuration item named '%s'", name),
                    e
            );
        }
    }
}
