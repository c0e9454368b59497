/*
 * Reads the error records of one transaction and reuses the generic UUID repository for everything
 * else. SQL failures surface as OdfException.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.ErrorEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class ErrorRepository extends OrmLiteRepository<ErrorEntity> {

    public ErrorRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ErrorEntity.class);
    }

    /**
     * Matches on the transaction_uuid column and gives an empty list when the transaction has no
     * errors.
     */
    public List<ErrorEntity> findAll(UUID transactionId) {
        try {
            return dao.queryForEq("transaction_uuid", transactionId);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
