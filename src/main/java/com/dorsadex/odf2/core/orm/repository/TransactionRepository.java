/*
 * Manages transactions, which form a tree through a parent_uuid column. Besides creating
 * transactions and finding them by status, id or parent, it finds a transaction's root and a whole
 * subtree. It does this by running recursive SQL from TransactionQueryBuilder as raw queries and
 * then reloading full rows through the DAO. Marking transactions as HAS_ERROR is done in bulk with
 * one UPDATE.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

public class TransactionRepository extends OrmLiteRepository<Transaction> {

    private final TransactionBuilder transactionBuilder;
    private final TransactionQueryBuilder transactionQueryBuilder;

    public TransactionRepository(
            ConnectionSource connectionSource,
            TransactionBuilder transactionBuilder
    ) throws SQLException {
        super(connectionSource, Transaction.class);
        this.transactionBuilder = transactionBuilder;
        // The query builder gets the table name the DAO resolved, so the raw SQL targets the same
        // table as the DAO's own queries.
        transactionQueryBuilder = new TransactionQueryBuilder(dao.getTableName());
    }

    public Transaction startNewTransaction() {
        // The new transaction is built with status INTAKE_IN_PROGRESS and inserted right away.
        return create(transactionBuilder.byStatus(TransactionStatus.INTAKE_IN_PROGRESS.toString()));
    }

    public List<Transaction> findByStatus(TransactionStatus status) {
        try {
            PreparedQuery<Transaction> preparedQuery = dao
                    .queryBuilder()
                    .where()
                    .eq("status", status)
                    .prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public List<Transaction> findByIds(Collection<UUID> transactionIds) {
        try {
            PreparedQuery<Transaction> preparedQuery = dao
                    .queryBuilder()
                    .where()
                    .in("uuid", transactionIds)
                    .prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * Returns direct children only. Deeper descendants need findTransactionsTree.
     */
    public List<Transaction> findByParentTransaction(Transaction parentTransaction) {
        try {
            PreparedQuery<Transaction> preparedQuery = dao
                    .queryBuilder()
                    .where()
                    .eq("parent_uuid", parentTransaction)
                    .prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * Unlike findById, a missing id is an error: it throws OdfException naming the id.
     */
    public Transaction getRequiredTransactionById(UUID transactionId) {
        return findById(transactionId)
                .orElseThrow(() -> new OdfException(String.format("Transaction '%s' does not exist", transactionId)));
    }

    /**
     * Returns a root ancestor of the transaction specified or the transaction itself from the DB.
     *
     * @param transaction transaction
     * @return root transaction
     */
    public Transaction getRootTransaction(Transaction transaction) {
        // Checking existence first turns an unknown id into a clear "does not exist" error before
        // the recursive query runs.
        if (!this.existsById(transaction.getUuid())) {
            throw new OdfException(String.format("Transaction '%s' does not exist", transaction.getUuid()));
        }
        String query = transactionQueryBuilder.selectRootTransactionQuery(transaction.getUuid());
        try {
            // The query walks upward: it starts at the given row and joins each row's parent_uuid
            // to the next row's uuid, keeping only the row whose parent_uuid is null. For a chain
            // C→B→A where A has no parent, starting at C yields A's uuid.
            GenericRawResults<String[]> rawResults = dao.queryRaw(query);
            String[] result = rawResults.getFirstResult();
            if (ArrayUtils.isEmpty(result)) {
                throw new OdfException(String.format("Unable to find root for the transaction: %s", transaction.getUuid()));
            }
            // Column 0 is uuid, following the rec column list. Raw results are strings, so the
            // value is parsed and the full row is reloaded by id.
            String rootTransactionUuid = result[0];
            return getRequiredTransactionById(UUID.fromString(rootTransactionUuid));
        } catch (SQLException e) {
            throw new OdfException("Failed to select root transaction", e);
        }
    }

    /**
     * Returns tree of transactions from the DB.
     *
     * @param root transaction tree root
     * @return a list of transactions
     */
    public List<Transaction> findTransactionsTree(Transaction root) {
        // Same existence check as in getRootTransaction.
        if (!this.existsById(root.getUuid())) {
            throw new OdfException(String.format("Transaction '%s' does not exist", root.getUuid()));
        }
        String query = transactionQueryBuilder.selectTransactionsTreeQuery(root.getUuid());
        try {
            // The query walks downward, joining each uuid to its children's parent_uuid, and
            // returns the root together with all its descendants. For root A with child B and
            // grandchild C it yields A, B and C. Only uuids come back, so the full rows are loaded
            // with findByIds.
            List<UUID> transactionsUuidList = dao.queryRaw(query).getResults().stream()
                    .map(e -> UUID.fromString(e[0]))
                    .collect(Collectors.toList());
            return findByIds(transactionsUuidList);
        } catch (SQLException e) {
            throw new OdfException(String.format("Failed to select transactions for root '%s'", root.getUuid()), e);
        }
    }

    public void updateStatusToHasError(Transaction transaction) {
        updateStatusToHasError(Collections.singletonList(transaction));
    }

    public void updateStatusToHasError(List<Transaction> transactions) {
        List<UUID> transactionIds = transactions.stream()
                .map(Transaction::getUuid)
                .collect(Collectors.toList());

        if (transactionIds.isEmpty()) {
            return;
        }

        try {
            UpdateBuilder<Transaction, UUID> updateBuilder = dao.updateBuilder();
            // Rows already in HAS_ERROR are excluded, so calling this again does not overwrite
            // their end_time.
            updateBuilder.where()
                    .in("uuid", transactionIds)
                    .and().notIn("status", TransactionStatus.HAS_ERROR);
            updateBuilder.updateColumnValue("status", TransactionStatus.HAS_ERROR)
                    .updateColumnValue("end_time", new Timestamp(System.currentTimeMillis()))
                    .update();
        } catch (SQLException e) {
            throw new OdfException("Failed to update transactions", e);
        }
    }

}
