/*
 * Joins transactions that wait under a common key rather than a common parent. Each run first
 * marks the current transaction as waiting, setting its split status to JOINED followed by _ and
 * the key, and setting its end time. It then asks the subclass whether the join should happen now.
 * If so, it loads every waiting, error-free transaction in the same variation, lets the subclass
 * build an output transaction from them, marks the waiting ones JOINED, and saves the output
 * linked to the current transaction's grandparent. Runs that do not join return no result. Work
 * goes through the pool runner under getPoolKey, or under a fixed default key when that key is
 * empty.
 */
package com.dorsadex.odf2.transaction.task.join;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorsadex.odf2.core.RetryRequiredException;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.service.pool.PoolObjectRunner;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionBuilder;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.SplitStatus;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.task.transactional.MultiTransactionalTask;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractJoinTransactionTask implements MultiTransactionalTask {

    /**
     * Static and shared by all subclasses, so joins on different keys also wait for each other
     * inside this process.
     */
    private static final Object RESULT_LOCK_OBJECT = new Object();
    protected final TaskInput taskInput;
    protected final CurrentTransaction currentTransaction;
    protected final TransactionRepository transactionRepository;
    protected final TransactionBuilder transactionBuilder;
    private final PoolObjectRunner poolRunner;
    private final OdfTime odfTime;

    protected AbstractJoinTransactionTask(TaskInput taskInput,
                                          CurrentTransaction currentTransaction,
                                          TransactionRepository transactionRepository,
                                          TransactionBuilder transactionBuilder,
                                          PoolObjectFactory poolObjectFactory,
                                          OdfTime odfTime) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.transactionRepository = transactionRepository;
        this.transactionBuilder = transactionBuilder;
        this.poolRunner = poolObjectFactory.runner("join_by_parent_transaction");
        this.odfTime = odfTime;
    }

    /**
     * Forms the waiting split status, so each key keeps its own waiting group.
     */
    protected abstract String getKey();

    /**
     * Called after the current transaction has been marked waiting, so a subclass counting waiting
     * transactions includes it.
     */
    protected abstract boolean shouldJoinSelectedTransaction();

    protected Collection<Transaction> chooseTransactionsForJoin() {
        try {
            Where<Transaction, UUID> query = transactionRepository.getDao().queryBuilder()
                    .where()
                    .eq("split_status", getWaitingTransactionSplitStatus())
                    .and()
                    .isNull("error_status");

            // SQL equality never matches NULL, so a repository without a variation id looks for
            // rows whose variation_id is NULL.
            if (transactionRepository.getVariation().getId() == null) {
                return query.and().isNull("variation_id").query();
            } else {
                return query.and().eq("variation_id", transactionRepository.getVariation().getId()).query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(String.format("The transaction repository query could not be completed due to: %s", e.getMessage()), e);
        }
    }

    protected abstract Transaction prepareOutputTransaction(Collection<Transaction> joinTransactions);

    protected abstract String getPoolKey();

    protected String getWaitingTransactionSplitStatus() {
        // For example, the key ORDER gives the JOINED status string followed by _ORDER.
        return String.format("%s_%s", SplitStatus.JOINED, getKey());
    }

    @Override
    public Collection<TransactionResult> run(CurrentTransaction currentTransaction) {
        TransactionResult result = new TransactionResult(taskInput);
        runParametrized(result);
        // A sibling that does not join gives no row.
        return result.getRows().isEmpty() ? Collections.emptyList() : Collections.singletonList(result);
    }

    private void runParametrized(TransactionResult result) {
        // A null or empty pool key falls back to the fixed default name.
        String poolKey = StringUtils.isNotEmpty(getPoolKey()) ? getPoolKey() : "JOIN_TRANSACTION_POOL_KEY";
        poolRunner.execute(poolKey, (it) -> {
            try {
                // Written straight to the database by uuid before the join decision, so the
                // current transaction is already among the waiting rows.
                updateCurrentTransaction();

                if (shouldJoinSelectedTransaction()) {
                    synchronized (RESULT_LOCK_OBJECT) {
                        // Selection, building the output and marking all happen under the lock.
                        // Within this process, another run therefore cannot pick the same waiting
                        // rows between the query and their update.
                        Collection<Transaction> transactions = chooseTransactionsForJoin();

                        Transaction transaction = prepareOutputTransaction(transactions);

                        transactions
                                .stream()
                                .filter(t -> getWaitingTransactionSplitStatus().equals(t.getSplitStatus()))
                                .forEach(t -> {
                                    t.setSplitStatus(SplitStatus.JOINED.toString());
                                    transactionRepository.update(t);
                                });

                        result.applyTransaction(updateOutputTransaction(transaction));
                    }
                } else {
                    synchronized (RESULT_LOCK_OBJECT) {
                        result.clear();
                    }
                }
            } catch (RetryRequiredException e) {
                throw new AssertionError("Retry functionality should never be used in JoinByParentTransactionTask", e);
            }
        });
    }

    private Transaction updateOutputTransaction(Transaction outputTransaction) {
        // The current transaction's parent is reloaded from the repository. The output transaction
        // is attached to that parent's own parent, or to none when there is no such parent.
        Optional<Transaction> parentTransaction = currentTransaction.get().getParentTransaction().flatMap((it) -> transactionRepository.findById(it.getUuid()));
        parentTransaction.ifPresent((parent) -> {
            outputTransaction.setParentTransaction(parent.getParentTransaction().orElse(null));
            // The parent's end time is set only when it has none yet, so repeated joins keep the
            // first one.
            if (parent.getEndTime() == null) {
                parent.setEndTime(odfTime.dateNow());
                transactionRepository.update(parent);
            }
        });
        transactionRepository.update(outputTransaction);
        return outputTransaction;
    }

    private void updateCurrentTransaction() {
        try {
            final UpdateBuilder<Transaction, UUID> transactionUUIDUpdateBuilder = transactionRepository.getDao()
                    .updateBuilder()
                    .updateColumnValue("split_status", getWaitingTransactionSplitStatus())
                    .updateColumnValue("end_time", odfTime.dateNow());
            // Limits the update to the current transaction's row.
            transactionUUIDUpdateBuilder.where().eq("uuid", currentTransaction.getRequiredId());
            transactionUUIDUpdateBuilder.update();
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to update transaction split status and end time.", e);
        }
    }
}
