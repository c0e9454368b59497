/*
 * Generic repository for entities linked to a transaction through the transaction_uuid column. It
 * adds lookups by transaction and fetches by id that must succeed, on top of the ORMLite base.
 */
package com.dorsadex.odf2.transaction.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class TransactionalEntityRepository<T extends OdfTransactionalEntity>
        extends OrmLiteRepository<T> {
    public TransactionalEntityRepository(ConnectionSource connectionSource,
                                         Class<T> entityType)
            throws SQLException {
        super(connectionSource, entityType);
    }

    public List<T> findByTransactionId(UUID transactionId) {
        try {
            // An unknown transaction gives an empty list here, whereas findFirstByTransactionId
            // throws in the same case.
            return dao.queryBuilder().where().eq("transaction_uuid", transactionId).query();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public T findFirstByTransactionId(UUID transactionId) {
        try {
            // When several entities share the transaction, only the first row returned is used.
            T first = dao.queryBuilder().where().eq("transaction_uuid", transactionId).queryForFirst();
            if (first == null) {
                throw new IllegalStateException(String.format("No entity found matching transaction '%s'", transactionId));
            }
            return first;
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public T getRequiredEntityById(UUID entityId) {
        return findById(entityId)
                .orElseThrow(() -> new IllegalStateException(
                        String.format("No entity found with ID '%s'", entityId)));
    }

    public T createOrUpdate(T entity) {
        // A null UUID is read as "never stored", so the entity is inserted; otherwise it is
        // updated. An entity given a UUID before its first save is therefore sent to update.
        return entity.getUuid() == null ? create(entity) : update(entity);
    }
}
