/*
 * Looks up Stage rows by name and treats a missing stage as a state error rather than an empty
 * result.
 */
package com.dorsadex.odf2.transaction.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.transaction.model.Stage;

import java.sql.SQLException;

public class TransactionStageRepository
        extends OrmLiteRepository<Stage> {

    public TransactionStageRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Stage.class);
    }

    public Stage findByName(String stageName) {
        try {
            // If several stages share a name, the first row returned is used. When none is found,
            // the IllegalStateException passes straight through, since only SQLException is
            // wrapped.
            Stage foundEntity = dao.queryBuilder().where().eq("name", stageName).queryForFirst();
            if (foundEntity == null) {
                throw new IllegalStateException(String.format("Unable to find Stage by name: '%s'", stageName));
            }
            return foundEntity;
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

}
