/*
 * Gathers entities from many transactions into a persistent join pool under the task's key. When
 * the task chooses a set, they are joined into one output entity on a new transaction. Each run
 * marks the current transaction JOINED with an end time and adds its input entities to the pool.
 * It then loads every pooled entity for the key and passes them to the task's chooser. Chosen
 * entities are transformed and stored on a new transaction whose parent is the current
 * transaction's grandparent. Work runs inside a pool runner under one fixed key, and the result is
 * passed out through an AtomicReference.
 */
package com.dorsadex.odf2.core.task.iteration.join;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.model.SplitStatus;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.orm.util.DateUtils;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.task.result.TaskResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.core.webharvest.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.core.webharvest.service.pool.PoolObjectRunner;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Collects entities of transactions into a persistent join pool by key and joins the entities chosen
 * by the task into a new transaction
 */
public class JoinTransactionRunner implements OdfSingleResultTaskRunner<JoinTransactionTask<?, ?>> {

    private final TransactionRepository transactionRepository;
    private final JoinRepository joinRepository;
    private final TransactionOperation transactionOperation;
    private final TransactionBuilder transactionBuilder;
    private final CurrentTransaction currentTransaction;
    private final TaskInput taskInput;
    private final PoolObjectRunner poolRunner;

    @Inject
    public JoinTransactionRunner(TransactionRepository transactionRepository,
            JoinRepository joinRepository,
            TransactionOperation transactionOperation,
            TransactionBuilder transactionBuilder,
            CurrentTransaction currentTransaction,
            TaskInput taskInput,
            PoolObjectFactory poolObjectFactory) {
        this.transactionRepository = transactionRepository;
        this.joinRepository = joinRepository;
        this.transactionOperation = transactionOperation;
        this.transactionBuilder = transactionBuilder;
        this.currentTransaction = currentTransaction;
        this.taskInput = taskInput;
        // Uses the same pool name and the same pool key string as JoinByParentTransactionRunner.
        this.poolRunner = poolObjectFactory.runner("join_by_parent_transaction");
    }

    @Override
    public SingleResult run(JoinTransactionTask<?, ?> task) {
        return runParametrized(task);
    }

    private <T extends OdfTransactionalEntity, O extends OdfTransactionalEntity> SingleResult runParametrized(JoinTransactionTask<T, O> task) {
        // Unlike the by-parent join, a transaction without a parent is accepted here. Only a
        // missing current transaction or HAS_ERROR status skips the run.
        if (!currentTransaction.isPresent() || TransactionStatus.HAS_ERROR.appliesTo(currentTransaction))
            return transactionOperation.unchangedTransactionOutput();

        AtomicReference<SingleResult> result = new AtomicReference<>();
        poolRunner.execute(Collections.singletonList("JOIN_BY_PARENT_TRANSACTION_POOL_KEY"), item -> {
            Transaction transaction = currentTransaction.get();
            try {
                TransactionalEntityRepository<T> inputEntityRepository = task.getInputEntityRepository();
                TransactionalEntityRepository<O> outputEntityRepository = task.getOutputEntityRepository();

                // The current transaction is closed as JOINED and saved before pooling, whether or
                // not this run produces output.
                transaction.setSplitStatus(SplitStatus.JOINED);
                transaction.setEndTime(DateUtils.dateNow());
                transactionRepository.update(transaction);

                // Each input entity of the current transaction is registered in the pool under the
                // task key.
                inputEntityRepository.findByTransactionId(transaction.getUuid())
                        .forEach(entity -> joinRepository.createJoinEntity(entity, task.getKey()));

                // The whole pool for the key is reloaded, including entities from earlier runs.
                // Each join entity is resolved back to its input entity through
                // getRequiredEntityById before the task chooses.
                Collection<T> entities = task.chooseEntitiesForJoin(
                        joinRepository.findAllByKey(task.getKey()).stream()
                                .map(joinEntity -> inputEntityRepository.getRequiredEntityById(joinEntity.getEntityId()))
                                .collect(Collectors.toList()));

                // Chosen entities are removed from the pool once their output is stored, so they
                // cannot be joined twice and a failed join leaves them pooled. An empty choice
                // leaves the pool untouched and returns an empty result.
                if (!entities.isEmpty()) {
                    // Example: with a chooser that returns only full batches of three, the first
                    // two runs return empty results. The third run joins all three pooled entities
                    // into one output.
                    result.set(createOutputTransaction(task.transformEntities(entities), transaction, outputEntityRepository));
                    joinRepository.deleteAllByEntities(entities);
                } else {
                    result.set(TaskResult.empty());
                }
            } catch (RetryRequiredException e) {
                // As in the by-parent join, a retry request is not honoured; it becomes an
                // exception output wrapped in an AssertionError.
                result.set(transactionOperation.exceptionOutput(transaction,
                        new AssertionError("Retry functionality should never be used in JoinByParentTransactionTask", e)));
            } catch (Exception e) {
                // Any other failure becomes an exception output on the current transaction.
                result.set(transactionOperation.exceptionOutput(transaction, e));
            }
        });
        return result.get();
    }

    /**
     * Builds a new transaction with the status from the TRANSACTION_STATUS task variable. If the
     * current transaction's parent can still be found by id, the new transaction takes that
     * parent's own parent. The found parent also gets an end time if it has none. Without a found
     * parent, no parent is assigned here. The entity is then saved under the new transaction,
     * which becomes the output.
     */
    private <O extends OdfTransactionalEntity> SingleResult createOutputTransaction(O entity, Transaction currentTransaction,
            TransactionalEntityRepository<O> entityRepository) {
        // create new transaction
        Transaction newTransaction = transactionBuilder.byStatus(
                taskInput.getRequiredVariable(TaskVariable.TRANSACTION_STATUS));

        // take parent from this transaction
        Optional<Transaction> parentTransaction = currentTransaction.getParentTransaction()
                .flatMap(t -> transactionRepository.findById(t.getUuid()));
        // assign grandparent as our parent
        parentTransaction.ifPresent(t -> {
            // Example: for a chain A, then B, then the current transaction, the new transaction
            // gets A as its parent; if B has no parent, it gets null.
            newTransaction.setParentTransaction(t.getParentTransaction().orElse(null));
            // Only a parent that is still open is ended and updated, so an existing end time is
            // kept.
            if (t.getEndTime() == null) {
                t.setEndTime(DateUtils.dateNow());
                transactionRepository.update(t);
            }
        });

        transactionRepository.create(newTransaction);

        entity.setTransaction(newTransaction);
        entityRepository.createOrUpdate(entity);

        return transactionOperation.transactionOutput(newTransaction);
    }
}
