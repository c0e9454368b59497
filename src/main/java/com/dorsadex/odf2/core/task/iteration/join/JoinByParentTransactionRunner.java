/*
 * Joins the child transactions of a split back into their parent. Each child run marks its own
 * transaction JOINED, gives it an end time and saves it. It then counts the siblings that are
 * still unfinished. The run that finds none left collects the input entities of all children and
 * has the task transform them into one output entity. That entity is stored on the parent
 * transaction, which is reused with a new status. Work runs inside a pool runner under one fixed
 * key, and the result is passed out through an AtomicReference.
 */
package com.dorsadex.odf2.core.task.iteration.join;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.model.SplitStatus;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.orm.util.DateUtils;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.task.result.TaskResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.core.webharvest.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.core.webharvest.service.pool.PoolObjectRunner;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * When some part of task is being split by a certain criteria, all the created entities are attached
 * to a transaction. This runner joins the splitted entities with same parent transaction (typically,
 * one iteration was split by certain criteria). Used for taking the parent transaction uuid and
 * querying all children for completeness.
 */
public class JoinByParentTransactionRunner implements OdfSingleResultTaskRunner<JoinByParentTransactionTask<?, ?>> {

    private final TransactionRepository transactionRepository;
    private final TransactionOperation transactionOperation;
    private final CurrentTransaction currentTransaction;
    private final TaskInput taskInput;
    private final PoolObjectRunner poolRunner;

    @Inject
    public JoinByParentTransactionRunner(TransactionRepository transactionRepository,
            TransactionOperation transactionOperation,
            CurrentTransaction currentTransaction,
            TaskInput taskInput,
            PoolObjectFactory poolObjectFactory) {
        this.transactionRepository = transactionRepository;
        this.transactionOperation = transactionOperation;
        this.currentTransaction = currentTransaction;
        this.taskInput = taskInput;
        // Uses the same pool name string as JoinTransactionRunner.
        this.poolRunner = poolObjectFactory.runner("join_by_parent_transaction");
    }

    @Override
    public SingleResult run(JoinByParentTransactionTask<?, ?> task) {
        return runParametrized(task);
    }

    private <T extends OdfTransactionalEntity, O extends OdfTransactionalEntity> SingleResult runParametrized(JoinByParentTransactionTask<T, O> task) {
        // Returns without changes when there is no current transaction, when it has no parent id,
        // or when it already has HAS_ERROR status.
        if (!currentTransaction.isPresent()
                || !currentTransaction.hasParentId()
                || TransactionStatus.HAS_ERROR.appliesTo(currentTransaction)) {
            return transactionOperation.unchangedTransactionOutput();
        }

        // The callback stores its result in this reference, and the reference is read once execute
        // returns.
        AtomicReference<SingleResult> result = new AtomicReference<>();
        poolRunner.execute(Collections.singletonList("JOIN_BY_PARENT_TRANSACTION_POOL_KEY"), item -> {
            Transaction transaction = currentTransaction.get();
            try {
                TransactionalEntityRepository<T> inputEntityRepository = task.getInputEntityRepository();
                TransactionalEntityRepository<O> outputEntityRepository = task.getOutputEntityRepository();

                // A child whose parent transaction is missing fails with OdfException, which the
                // generic catch below turns into an exception output.
                Transaction parentTransaction = transaction.getParentTransaction()
                        .orElseThrow(
                                () -> new OdfException(
                                        String.format(
                                                "Transaction entity '%s' does not contain expected parent transaction '%s'",
                                                currentTransaction.getRequiredId(),
                                                currentTransaction.getRequiredParentId())));

                // The child is marked JOINED, ended and saved before counting, because the count
                // query only matches rows with null split_status and null end_time; this child
                // therefore never counts itself as unfinished.
                transaction.setSplitStatus(SplitStatus.JOINED);
                transaction.setEndTime(DateUtils.dateNow());
                transactionRepository.update(transaction);

                // Example: with three children, the first two runs each see a count above zero and
                // return empty results. The third run sees zero and builds the output from the
                // entities of all three children.
                if (notJoinedTransactionCount(parentTransaction) == 0) {
                    // Entities are gathered child by child, in the order findByParentTransaction
                    // returns the children.
                    List<T> entities = transactionRepository.findByParentTransaction(parentTransaction).stream()
                            .flatMap(childTransaction -> inputEntityRepository.findByTransactionId(childTransaction.getUuid()).stream())
                            .collect(Collectors.toList());
                    result.set(createOutputTransaction(task.transformEntities(entities), parentTransaction, outputEntityRepository));
                } else {
                    result.set(TaskResult.empty());
                }
            } catch (RetryRequiredException e) {
                // A retry request from the task is not honoured here; it is wrapped in an
                // AssertionError and becomes an exception output.
                result.set(transactionOperation
                        .exceptionOutput(transaction, new AssertionError(
                                "Retry functionality should never be used in JoinByParentTransactionTask", e)));
            } catch (Exception e) {
                // Any other failure, including the missing-parent OdfException, becomes an
                // exception output on the current child transaction.
                result.set(transactionOperation.exceptionOutput(transaction, e));
            }
        });
        return result.get();
    }

    /**
     * Reloads the parent by id and sets the status named by the TRANSACTION_STATUS task variable.
     * It clears the split status and saves the parent. It then stores the output entity under the
     * parent and returns the parent as the transaction output.
     */
    private <O extends OdfTransactionalEntity> SingleResult createOutputTransaction(O entity, Transaction parent,
            TransactionalEntityRepository<O> entityRepository) {
        // reuse old transaction
        Transaction parentTransaction = transactionRepository.getRequiredTransactionById(parent.getUuid());
        parentTransaction.setStatus(taskInput.getRequiredVariable(TaskVariable.TRANSACTION_STATUS));
        parentTransaction.setSplitStatus(null);
        transactionRepository.update(parentTransaction);

        entity.setTransaction(parentTransaction);
        entityRepository.createOrUpdate(entity);

        return transactionOperation.transactionOutput(parentTransaction);
    }

    /**
     * Counts the parent's children whose split_status and end_time are both null; a child with
     * either field set is treated as finished. An SQLException from the query builder is rethrown
     * as OdfException.
     */
    private long notJoinedTransactionCount(Transaction parentTransaction) {
        try {
            return transactionRepository.getDao().queryBuilder()
                    .where().eq("parent_uuid", parentTransaction.getUuid())
                    .and().isNull("split_status")
                    .and().isNull("end_time")
                    .countOf();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
