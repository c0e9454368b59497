/*
 * Joins sibling transactions split from a common parent back into that parent. Each run marks the
 * current child transaction as joined, then counts the siblings still blocking the join. Only the
 * run that finds none left gathers the input entities of every child, has the task merge them into
 * one output entity, stores it under the reloaded parent and returns that parent in the result.
 * Work goes through a pool runner keyed by the parent id, and every change to a result is made
 * under one static lock.
 */
package com.dorsadex.odf2.transaction.task.join;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.RetryRequiredException;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.service.pool.PoolObjectRunner;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.SplitStatus;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;
import com.dorsadex.odf2.transaction.task.AbstractTransactionConsumingTaskRunner;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class JoinByParentTransactionRunner extends AbstractTransactionConsumingTaskRunner<JoinByParentTransactionTask<?, ?>> {

    /**
     * Static, so every instance of this runner shares one monitor for result changes.
     */
    private static final Object RESULT_LOCK_OBJECT = new Object();

    private final TransactionRepository transactionRepository;
    private final PoolObjectRunner poolRunner;
    private final OdfTime odfTime;

    @Inject
    public JoinByParentTransactionRunner(TaskInput taskInput,
                                         CurrentTransaction currentTransaction,
                                         TransactionRepository transactionRepository,
                                         PoolObjectFactory poolObjectFactory,
                                         OdfTime odfTime,
                                         SkipBotTaskExecutionService skipBotTaskExecutionService) {
        super(taskInput, currentTransaction, skipBotTaskExecutionService);
        this.transactionRepository = transactionRepository;
        this.poolRunner = poolObjectFactory.runner("join_by_parent_transaction");
        this.odfTime = odfTime;
    }

    @Override
    public boolean shouldRun(JoinByParentTransactionTask<?, ?> task) {
        // Only child transactions qualify; getRequiredParentId in runParametrized depends on this
        // check.
        return currentTransaction.hasParentId() && super.shouldRun(task);
    }

    @Override
    protected TaskRunnerOutput runWithTransaction(JoinByParentTransactionTask<?, ?> task) {
        TransactionResult result = new TransactionResult(taskInput);
        runParametrized(task, result);
        return result;
    }

    private <T extends OdfTransactionalEntity, O extends OdfTransactionalEntity> void runParametrized(JoinByParentTransactionTask<T, O> task, TransactionResult result) {
        // The parent id is the pool key, so all siblings of one parent run under the same key.
        poolRunner.execute(currentTransaction.getRequiredParentId().toString(), item -> {
            Transaction transaction = currentTransaction.get();
            try {
                TransactionalEntityRepository<T> inputEntityRepository = task.getInputEntityRepository();
                TransactionalEntityRepository<O> outputEntityRepository = task.getOutputEntityRepository();

                // A parent id without a loaded parent transaction fails the run.
                Transaction parentTransaction = transaction.getParentTransaction()
                        .orElseThrow(() -> new IllegalStateException(String.format(
                                "Transaction entity '%s' does not contain expected parent transaction '%s'",
                                currentTransaction.getRequiredId(), currentTransaction.getRequiredParentId())));
                // Mark transaction as joined to exclude it from further processing
                transaction.setSplitStatus(SplitStatus.JOINED.toString());
                transaction.setEndTime(odfTime.dateNow());
                // This update must come before the count, so that this transaction's split status
                // is no longer null and it is not counted as an unjoined sibling.
                transactionRepository.update(transaction);
                // Join only once no sibling transaction is left unjoined
                if (notJoinedTransactionCount(parentTransaction, task) == 0) {
                    // Children without input entities add nothing, so the list may be empty.
                    List<T> entities = transactionRepository.findByParentTransaction(parentTransaction)
                            .stream()
                            .flatMap(childTransaction ->
                                    inputEntityRepository.findByTransactionId(childTransaction.getUuid())
                                            .stream()
                            ).collect(Collectors.toList());
                    synchronized (RESULT_LOCK_OBJECT) {
                        result.applyTransaction(createOutputTransaction(
                                task.transformEntities(entities),
                                parentTransaction,
                                outputEntityRepository
                        ));
                    }
                } else {
                    synchronized (RESULT_LOCK_OBJECT) {
                        // A run that is not the last to join returns no transaction.
                        result.clear();
                    }
                }


            } catch (RetryRequiredException e) {
                // A RetryRequiredException from any call in the block becomes an AssertionError,
                // so it is never handled as a retry.
                throw new AssertionError("Retry functionality should never be used in JoinByParentTransactionTask", e);
            }
        });
    }

    private <O extends OdfTransactionalEntity> Transaction createOutputTransaction(O entity,
                                                                                   Transaction parent,
                                                                                   TransactionalEntityRepository<O> entityRepository) {
        // Reloads the parent by id rather than using the given instance, sets its status from the
        // TRANSACTION_STATUS task variable and resets its split status to null.
        Transaction parentTransaction = transactionRepository.getRequiredTransactionById(parent.getUuid());
        parentTransaction.setStatus(taskInput.getRequiredVariable(TaskVariable.TRANSACTION_STATUS));
        parentTransaction.setSplitStatus(null);
        transactionRepository.update(parentTransaction);
        entity.setTransaction(parentTransaction);
        entityRepository.createOrUpdate(entity);
        return parentTransaction;
    }

    /**
     * First counts children with a null split status. If that is zero and
     * shouldProcessErrors(task) is false, it counts children with an error status instead, so a
     * failed sibling blocks the join. Example: three children all JOINED, one with an error
     * status: first count 0, second 1, so no join happens.
     */
    private long notJoinedTransactionCount(Transaction parentTransaction, JoinByParentTransactionTask<?, ?> task) {
        try {
            long result = transactionRepository.getDao().queryBuilder()
                    .where()
                    .eq("parent_uuid", parentTransaction.getUuid())
                    .and()
                    .isNull("split_status")
                    .countOf();
            if (result != 0 || shouldProcessErrors(task)) {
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
            // SQL failures are wrapped in the framework's unchecked exception.
            throw new OdfFrameworkException(e);
        }
    }

}
