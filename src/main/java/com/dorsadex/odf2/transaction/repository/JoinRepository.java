/*
 * Stores and removes join rows that tie a transactional entity's UUID to a string key and to the
 * entity's parent transaction, on top of the shared ORMLite repository base. Lookups go by key or
 * by entity UUID. Deletions go in bulk, either by entity UUIDs or by parent transaction UUIDs.
 * Each checked SQLException is rethrown wrapped in OdfFrameworkException, so callers only see
 * unchecked failures.
 */
package com.dorsadex.odf2.transaction.repository;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OdfEntity;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.transaction.model.JoinEntity;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class JoinRepository extends OrmLiteRepository<JoinEntity> {

    public JoinRepository(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, JoinEntity.class);
    }

    public List<JoinEntity> findAllByKey(String key) {
        try {
            // Several join rows may share one key, so all matches are returned, and an unknown key
            // gives an empty list.
            return dao.queryForEq("key", key);
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public Optional<JoinEntity> findByEntityUuid(UUID entityUuid) {
        try {
            // queryForFirst yields null when nothing matches, and ofNullable turns that into an
            // empty Optional. If several rows carry the same entity UUID, only the first row
            // returned is kept.
            return Optional.ofNullable(dao.queryBuilder()
                    .where().eq("entity_uuid", entityUuid)
                    .queryForFirst());
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public <T extends OdfTransactionalEntity> JoinEntity createJoinEntity(T entity, String key) {
        JoinEntity joinEntity = new JoinEntity();
        joinEntity.setKey(key);
        // The row copies the entity's UUID and transaction as they stand at call time, so later
        // changes to the entity are not reflected in the stored join row.
        joinEntity.setEntityId(entity.getUuid());
        joinEntity.setParentTransaction(entity.getTransaction());
        return create(joinEntity);
    }

    public <T extends OdfTransactionalEntity> void deleteAllByEntities(Collection<T> entities) {
        List<UUID> idsToDelete = entities.stream().map(OdfEntity::getUuid).collect(Collectors.toList());
        // Returning early on empty input means no DELETE with an empty IN list is built or sent to
        // the database.
        if (idsToDelete.isEmpty()) {
            return;
        }
        try {
            DeleteBuilder<JoinEntity, UUID> builder = dao.deleteBuilder();
            builder.where().in("entity_uuid", idsToDelete);
            builder.delete();
        } catch (SQLException e) {
            throw new OdfFrameworkException("The process of deleting the Join entities could not be completed", e);
        }
    }

    public void deleteAllByTransaction(Transaction transaction) {
        deleteAllByTransactions(Collections.singletonList(transaction));
    }

    public void deleteAllByTransactions(List<Transaction> transactions) {
        List<UUID> idsToDelete = transactions.stream().map(OdfEntity::getUuid).collect(Collectors.toList());
        if (idsToDelete.isEmpty()) {
            return;
        }
        try {
            DeleteBuilder<JoinEntity, UUID> builder = dao.deleteBuilder();
            // This matches on parent_transaction, so it removes every join row created under any
            // of the given transactions, whichever entity each row points to.
            builder.where().in("parent_transaction", idsToDelete);
            builder.delete();
        } catch (SQLException e) {
            throw new OdfFrameworkException("The process of deleting the Join entities could not be completed", e);
        }
    }
}
