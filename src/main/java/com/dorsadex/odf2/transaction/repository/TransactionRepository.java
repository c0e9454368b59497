/*
 * Persists Transaction rows for the current variation and answers queries about their status and
 * their parent-child tree. Most finders add the base class's variation condition, so rows of other
 * variations are left out. Tree walks run raw recursive SQL from TransactionQueryBuilder, and the
 * resulting UUIDs are then loaded as entities through the regular finders. New transactions are
 * made by the injected TransactionBuilder and pass a parent-existence check before insert. SQL
 * failures are rethrown as OdfFrameworkException.
 */
package com.dorsadex.odf2.transaction.repository;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OdfEntity;
import com.dorsadex.odf2.core.orm.VariationEntityRepository;
import com.dorsadex.odf2.core.webharvest.Variation;
import com.dorsadex.odf2.transaction.TransactionBuilder;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

public class TransactionRepository
        extends VariationEntityRepository<Transaction> {
    private static final String TRANSACTION_DOES_NOT_EXIST = "Transaction '%s' does not exist";

    private final TransactionBuilder transactionBuilder;
    private final TransactionQueryBuilder transactionQueryBuilder;

    public TransactionRepository(ConnectionSource connectionSource, TransactionBuilder transactionBuilder, Variation variation) throws SQLException {
        super(connectionSource, Transaction.class, variation);
        this.transactionBuilder = transactionBuilder;
        // The query builder needs the DAO's table name, and the DAO is only available once the
        // super constructor has run.
        this.transactionQueryBuilder = new TransactionQueryBuilder(dao.getTableName(), connectionSource);
    }

    @Override
    public Transaction create(Transaction entity) {
        // A transaction with no parent maps to FALSE and passes. Only a parent whose UUID is not
        // found in the table blocks the insert, with IllegalArgumentException.
        if (entity.getParentTransaction().map(t -> !existsById(t.getUuid())).orElse(Boolean.FALSE)) {
            throw new IllegalArgumentException(String.format(
                    "Parent transaction '%s' do not exist.",
                    entity.getParentTransaction().map(Transaction::getUuid).orElse(null)));
        }
        return super.create(entity);
    }

    public Transaction startNewTransaction(String status) {
        // Going through this class's create means the parent-existence check also applies to
        // transactions made by the builder.
        return create(transactionBuilder.byStatus(status));
    }

    public List<Transaction> findByStatus(String status) {
        try {
            // Returns only transactions of the current variation that have the given status and no
            // error status, where no error status means either null or an empty string.
            Where<Transaction, UUID> where = withVariationId(dao.queryBuilder().where()).and();
            return dao.query(where.and(
                    where.eq("status", status),
                    where.or(
                            where.isNull("error_status"),
                            where.eq("error_status", "")))
                    .prepare());
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public List<Transaction> findByErrorStatus(String status) {
        try {
            return dao.query(withVariationId(dao.queryBuilder()).and()
                    .eq("error_status", status)
                    .prepare());
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    /**
     * Ids that belong to another variation are dropped without notice, so the result can be
     * shorter than the input collection.
     */
    public List<Transaction> findByIds(Collection<UUID> transactionIds) {
        try {
            return dao.query(withVariationId(dao.queryBuilder()).and()
                    .in("uuid", transactionIds)
                    .prepare());
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public List<Transaction> findByParentTransaction(Transaction parent) {
        // A parent from another variation is rejected with the base class's exception, rather than
        // producing an empty list.
        if (!belongsToCurrentVariation.test(parent)) {
            throw anotherVariationException(parent);
        }
        try {
            return dao.query(withVariationId(dao.queryBuilder()).and()
                    .eq("parent_uuid", parent)
                    .prepare());
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public Transaction getRequiredTransactionById(UUID transactionId) {
        return findById(transactionId)
                .orElseThrow(() -> new IllegalStateException(String.format(
                        TRANSACTION_DOES_NOT_EXIST,
                        transactionId)));
    }

    public Transaction getRootTransaction(Transaction transaction) {
        // Checking existence first gives a clear failure for an unknown transaction, instead of an
        // empty recursive result.
        if (!existsById(transaction.getUuid())) {
            throw new IllegalStateException(String.format(TRANSACTION_DOES_NOT_EXIST, transaction.getUuid()));
        }
        String sqlQuery = transactionQueryBuilder.selectRootTransactionQuery(transaction.getUuid());
        try {
            // Only the first row's first column is read, and the recursive query lists uuid before
            // parent_uuid.
            String[] firstResult = dao.queryRaw(sqlQuery).getFirstResult();
            if (ArrayUtils.isEmpty(firstResult)) {
                throw new IllegalStateException(String.format("Unable to find root for the transaction: %s", transaction.getUuid()));
            }
            String rootUuid = firstResult[0];
            // For a chain C to B to A, where A has no parent, starting from C yields A's uuid,
            // which is then loaded as a full entity.
            return getRequiredTransactionById(UUID.fromString(rootUuid));
        } catch (SQLException e) {
            throw new OdfFrameworkException("Failed to select root transaction", e);
        }
    }

    public List<Transaction> findTransactionsTree(Transaction root) {
        if (!existsById(root.getUuid())) {
            throw new IllegalStateException(String.format(TRANSACTION_DOES_NOT_EXIST, root.getUuid()));
        }
        String sqlQuery = transactionQueryBuilder.selectTransactionsTreeQuery(root.getUuid());
        try {
            // Each raw row holds the uuid as its only selected column.
            List<UUID> foundIds = dao.queryRaw(sqlQuery).getResults().stream()
                    .map(result -> UUID.fromString(result[0]))
                    .collect(Collectors.toList());

            // Loading through findByIds applies the variation filter, so tree members from other
            // variations are left out of the returned list.
            return findByIds(foundIds);
        } catch (SQLException e) {
            throw new OdfFrameworkException(String.format("Failed to select transactions for root '%s'", root.getUuid()), e);
        }
    }

    public void updateErrorStatus(Transaction transaction, String newErrorStatus) {
        updateErrorStatus(Collections.singletonList(transaction), newErrorStatus);
    }

    public void updateErrorStatus(List<Transaction> transactions, String newErrorStatus) {
        List<UUID> idsToUpdate = transactions.stream().map(OdfEntity::getUuid).collect(Collectors.toList());
        // Empty input returns early, so no UPDATE with an empty IN list is issued.
        if (idsToUpdate.isEmpty()) {
            return;
        }

        try {
            UpdateBuilder<Transaction, UUID> builder = dao.updateBuilder();
            Where<Transaction, UUID> where = withVariationId(builder).and();
            where.and(where.in("uuid", idsToUpdate), where.or(where.isNull("error_status"), where.ne("error_status", newErrorStatus)));

            builder.updateColumnValue("error_status", newErrorStatus)
                    .updateColumnValue("end_time", new Timestamp(System.currentTimeMillis()))
                    .update();
        } catch (SQLException e) {
            throw new OdfFrameworkException("Failed to update transactions", e);
        }
    }
}
