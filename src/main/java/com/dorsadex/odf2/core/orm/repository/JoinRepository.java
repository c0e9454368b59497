/*
 * Keeps join rows that link a transactional entity's UUID and its parent transaction to a string
 * key. Rows are created from an entity, found by key or by entity UUID, and removed in bulk either
 * by the entities they point to or by their parent transactions. Each bulk delete is one DELETE
 * with an IN clause, and SQL failures become OdfException.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.JoinEntity;
import com.dorsadex.odf2.core.orm.model.OdfEntity;
import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class JoinRepository extends OrmLiteRepository<JoinEntity> {

    public JoinRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, JoinEntity.class);
    }

    /**
     * Several rows may share a key, so all of them are returned. No match gives an empty list.
     */
    public List<JoinEntity> findAllByKey(String key) {
        try {
            return dao.queryForEq("key", key);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * If more than one row points at the same entity, only the first one returned by the query is
     * used.
     */
    public Optional<JoinEntity> findByEntityUuid(UUID entityUuid) {
        try {
            return Optional.ofNullable(dao
                    .queryBuilder()
                    .where()
                    .eq("entity_uuid", entityUuid)
                    .queryForFirst()
            );
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * Copies the entity's UUID and its transaction onto a new row and inserts it. The returned row
     * is the same instance that was passed to create.
     */
    public <T extends OdfTransactionalEntity> JoinEntity createJoinEntity(T odfModel, String key) {
        JoinEntity joinEntity = new JoinEntity();
        joinEntity.setKey(key);
        joinEntity.setEntityId(odfModel.getUuid());
        joinEntity.setParentTransaction(odfModel.getTransaction());
        return create(joinEntity);
    }

    public <T extends OdfTransactionalEntity> void deleteAllByEntities(Collection<T> entities) {
        List<UUID> entitiesIds = entities.stream()
                .map(OdfEntity::getUuid)
                .collect(Collectors.toList());

        // Returning early avoids building an IN clause with no values and skips the database call
        // for empty input.
        if (entitiesIds.isEmpty()) {
            return;
        }

        try {
            DeleteBuilder<JoinEntity, UUID> deleteBuilder = dao.deleteBuilder();
            Where<JoinEntity, UUID> where = deleteBuilder.where();
            where.in("entity_uuid", entitiesIds);
            deleteBuilder.delete();

        } catch (SQLException e) {
            throw new OdfException("The process of deleting the Join entities could not be completed", e);
        }
    }

    /**
     * Goes through the list version, so a single transaction is removed by the same IN-based
     * delete.
     */
    public void deleteAllByTransaction(Transaction transaction) {
        deleteAllByTransactions(Collections.singletonList(transaction));
    }

    public void deleteAllByTransactions(List<Transaction> transactions) {
        List<UUID> transactionIds = transactions.stream()
                .map(Transaction::getUuid)
                .collect(Collectors.toList());

        // Same early return as in deleteAllByEntities.
        if (transactionIds.isEmpty()) {
            return;
        }

        try {
            DeleteBuilder<JoinEntity, UUID> deleteBuilder = dao.deleteBuilder();
            Where<JoinEntity, UUID> where = deleteBuilder.where();
            where.in("parent_transaction", transactionIds);
            deleteBuilder.delete();

        } catch (SQLException e) {
            throw new OdfException("The process of deleting the Join entities could not be completed", e);
        }
    }

}
