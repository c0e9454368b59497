/*
 * Looks up transaction stages by name on top of the generic UUID repository.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.Stage;

import java.sql.SQLException;

public class TransactionStageRepository extends OrmLiteRepository<Stage> {

    public TransactionStageRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Stage.class);
    }

    public Stage findByName(String name) {
        try {
            Stage entity = dao
                    .queryBuilder()
                    .where()
                    .eq("name", name)
                    .queryForFirst();
            // Unlike the Optional-returning lookups, a missing stage is an error. This
            // OdfException is not caught by the SQLException handler, so it reaches the caller
            // unchanged. If names are duplicated, the first row returned is used.
            if (entity == null) {
                throw new OdfException(String.format("Unable to find Stage by name: '%s'", name));
            }
            return entity;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
