/*
 * Joins child transactions that were split from a common parent. Each child, inside a pool runner
 * keyed by the parent id, marks itself JOINED and then counts siblings not yet joined. The child
 * that finds none left runs the subclass's join over all siblings and updates the parent. The
 * parent gets the status from the TRANSACTION_STATUS task variable, and its split status is
 * cleared. Only that run returns a result row; the other runs return an empty list.
 */
package com.dorsadex.odf2.transaction.task.join;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.RetryRequiredException;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.service.pool.PoolObjectRunner;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.SplitStatus;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.task.transactional.MultiTransactionalTask;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

public abstract class AbstractJoinByParentTransactionTask implements MultiTransactionalTask {

    protected final TaskInput taskInput;
    protected final CurrentTransaction currentTransaction;
    protected final TransactionRepository transactionRepository;
    private final PoolObjectRunner poolRunner;
    private final OdfTime odfTime;

    /**
     * Static, so every instance and subclass shares it; it guards clearing and filling the result.
     */
    private static final Object RESULT_LOCK_OBJECT = new Object();

    protected AbstractJoinByParentTransactionTask(TaskInput taskInput, CurrentTransaction currentTransaction, TransactionRepository transactionRepository, PoolObjectFactory poolObjectFactory, OdfTime odfTime) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.transactionRepository = transactionRepository;
        // The same pool name is used by AbstractJoinTransactionTask.
        this.poolRunner = poolObjectFactory.runner("join_by_parent_transaction");
        this.odfTime = odfTime;
    }

    protected abstract SingleResult run(Collection<Transaction> joinTransactions, Transaction parentTransaction);

    @Override
    public Collection<TransactionResult> run(CurrentTransaction currentTransaction) {
        TransactionResult result = new TransactionResult(taskInput);
        runParametrized(result);
        // A sibling that does not join gives no row.
        return result.getRows().isEmpty() ? Collections.emptyList() : Collections.singletonList(result);
    }

    @Override
    public boolean shouldRun() {
        // Only transactions with a parent, that is children of a split, take part in this join.
        return currentTransaction.hasParentId();
    }

    private void runParametrized(TransactionResult result) {
        // The parent id is the pool key, so siblings of one parent share a key and different
        // parents use different keys.
        poolRunner.execute(currentTransaction.getRequiredParentId().toString(), (it) -> {
            Transaction transaction = currentTransaction.get();
            try {
                Transaction parentTransaction = transaction.getParentTransaction()
                        .orElseThrow(() -> new IllegalStateException(String.format("Transaction entity '%s' does not contain expected parent transaction '%s'", currentTransaction.getRequiredId(), currentTransaction.getRequiredParentId())));
                // The child is saved as JOINED before the count, so it does not count itself. For
                // example, with three siblings, the third to get here sees zero left.
                transaction.setSplitStatus(SplitStatus.JOINED.toString());
                transaction.setEndTime(odfTime.dateNow());
                transactionRepository.update(transaction);
                final long notJoinedTransactionCount = notJoinedTransactionCount(parentTransaction);
                if (notJoinedTransactionCount == 0) {
                    synchronized (RESULT_LOCK_OBJECT) {
                        // Clearing first drops anything already in the result before the join's
                        // row and the parent are applied.
                        result.clear();
                        final Collection<Transaction> joinTransactions = transactionRepository.findByParentTransaction(parentTransaction);
                        // The subclass's single row is copied column by column into the result,
                        // and then the updated parent transaction is applied to it.
                        applySingleResultToTransactionResult(result, run(joinTransactions, parentTransaction))
                                .applyTransaction(updateOutputTransaction(parentTransaction));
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

    private Transaction updateOutputTransaction(Transaction parent) {
        // The parent is reloaded by id rather than taken from the child's reference.
        final Transaction parentTransaction = transactionRepository.getRequiredTransactionById(parent.getUuid());
        parentTransaction.setStatus(taskInput.getRequiredVariable(TaskVariable.TRANSACTION_STATUS));
        // A null split status marks the parent as no longer split.
        parentTransaction.setSplitStatus(null);
        transactionRepository.update(parentTransaction);
        return parentTransaction;
    }

    private long notJoinedTransactionCount(Transaction parentTransaction) {
        try {
            final long result = transactionRepository.getDao().queryBuilder()
                    .where()
                    .eq("parent_uuid", parentTransaction.getUuid())
                    .and()
                    .isNull("split_status")
                    .countOf();
            // The error query runs only when every sibling already has a split status and the task
            // does not process errors. In that case any sibling with an error status blocks the
            // join. For example, 0 unjoined and 1 errored returns 1, so the join does not run.
            if (result != 0 || shouldProcessErrors()) {
                return result;
            } else {
                return transactionRepository.getDao().queryBuilder()
                        .where()
                        .eq("parent_uuid", parentTransaction.getUuid())
                        .and()
                        .isNotNull("error_status")
                        .countOf();
            }
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    private TransactionResult applySingleResultToTransactionResult(TransactionResult transactionResult,
                                                                   SingleResult singleResult) {
        // Only the single row of the subclass's result is used.
        singleResult.getSingleRow().forEach(transactionResult::setColumn);
        return transactionResult;
    }
}
