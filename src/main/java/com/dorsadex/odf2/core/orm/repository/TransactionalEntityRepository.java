/*
 * Generic repository for entities tied to a transaction through a transaction_uuid column. It adds
 * lookups by transaction, a lookup by id that must succeed, and an upsert that picks insert or
 * update from the entity's UUID.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class TransactionalEntityRepository<T extends OdfTransactionalEntity> extends OrmLiteRepository<T> {

    public TransactionalEntityRepository(ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Returns every matching entity, or an empty list when the transaction has none.
     */
    public List<T> findByTransactionId(UUID transactionId) {
        try {
            return dao
                    .queryBuilder()
                    .where()
                    .eq("transaction_uuid", transactionId)
                    .query();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public T findFirstByTransactionId(UUID transactionId) {
        try {
            T document = dao
                    .queryBuilder()
                    .where()
                    .eq("transaction_uuid", transactionId)
                    .queryForFirst();
            // With no match this throws instead of returning null. With several matches, only the
            // first one the query returns is given back.
            if (document == null) {
                throw new OdfException(String.format("No entity found matching transaction '%s'", transactionId));
            }
            return document;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public T getRequiredEntityById(UUID entityId) {
        // A missing id throws OdfException naming the id, rather than returning an empty result.
        return findById(entityId)
                .orElseThrow(() -> new OdfException(String.format("No entity found with ID '%s'", entityId)));
    }

    public T createOrUpdate(T entity) {
        // an entity without UUID is treated as not yet persisted
        if (entity.getUuid() == null) {
            return create(entity);
        }
        return update(entity);
    }
}
