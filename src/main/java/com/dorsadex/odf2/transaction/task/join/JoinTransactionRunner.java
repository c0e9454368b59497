/*
 * Joins entities across transactions that share a task key rather than a parent. Each run marks
 * the current transaction as joined and adds its input entities to a waiting set under the task
 * key, then the task chooses which waiting entities to join now. A non-empty choice is merged into
 * one output entity stored under a newly built transaction, which becomes the result, and the
 * chosen entities leave the waiting set. An empty choice clears the result. Runs are keyed by the
 * task's pool key, and every change to a result is made under one static lock.
 */
package com.dorsadex.odf2.transaction.task.join;

import com.dorsadex.odf2.core.RetryRequiredException;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.service.pool.PoolObjectRunner;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionBuilder;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.SplitStatus;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.JoinRepository;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;
import com.dorsadex.odf2.transaction.task.AbstractTransactionConsumingTaskRunner;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class JoinTransactionRunner extends AbstractTransactionConsumingTaskRunner<JoinTransactionTask<?, ?>> {

    /**
     * Static, so every instance of this runner shares one monitor for result changes.
     */
    private static final Object RESULT_LOCK_OBJECT = new Object();

    private final TransactionRepository transactionRepository;
    private final JoinRepository joinRepository;
    private final TransactionBuilder transactionBuilder;
    private final PoolObjectRunner poolRunner;
    private final OdfTime odfTime;

    @Inject
    public JoinTransactionRunner(TaskInput taskInput,
                                 CurrentTransaction currentTransaction,
                                 TransactionRepository transactionRepository,
                                 JoinRepository joinRepository,
                                 TransactionBuilder transactionBuilder,
                                 PoolObjectFactory poolObjectFactory,
                                 OdfTime odfTime,
                                 SkipBotTaskExecutionService skipBotTaskExecutionService) {
        super(taskInput, currentTransaction, skipBotTaskExecutionService);
        this.transactionRepository = transactionRepository;
        this.joinRepository = joinRepository;
        this.transactionBuilder = transactionBuilder;
        this.poolRunner = poolObjectFactory.runner("join_by_parent_transaction");
        this.odfTime = odfTime;
    }

    @Override
    public boolean shouldRun(JoinTransactionTask<?, ?> task) {
        // Unlike the by-parent join, this needs a current transaction but no parent.
        return currentTransaction.isPresent() && super.shouldRun(task);
    }

    @Override
    protected TaskRunnerOutput runWithTransaction(JoinTransactionTask<?, ?> task) {
        TransactionResult result = new TransactionResult(taskInput);
        runParametrized(task, result);
        return result;
    }

    private <T extends OdfTransactionalEntity, O extends OdfTransactionalEntity> void runParametrized(JoinTransactionTask<T, O> task, TransactionResult result) {
        // A null or empty pool key falls back to the default, so tasks without their own key share
        // one pool key.
        String poolKey = StringUtils.isNotEmpty(task.getPoolKey()) ? task.getPoolKey() : "JOIN_TRANSACTION_POOL_KEY";
        poolRunner.execute(poolKey, item -> {
            Transaction transaction = currentTransaction.get();
            try {
                TransactionalEntityRepository<T> inputEntityRepository = task.getInputEntityRepository();
                TransactionalEntityRepository<O> outputEntityRepository = task.getOutputEntityRepository();

                // Mark transaction as joined to exclude it from further processing
                transaction.setSplitStatus(SplitStatus.JOINED.toString());
                transaction.setEndTime(odfTime.dateNow());
                transactionRepository.update(transaction);
                // The current entities are added before the waiting set is read, so they are
                // always among the candidates.
                inputEntityRepository.findByTransactionId(transaction.getUuid())
                        .forEach(entity -> joinRepository.createJoinEntity(entity, task.getKey()));
                // Let the task pick which of the entities waiting under its key are joined now
                Collection<T> entities = task.chooseEntitiesForJoin(joinRepository.findAllByKey(task.getKey())
                        .stream()
                        .map(joinEntity -> inputEntityRepository.getRequiredEntityById(joinEntity.getEntityId()))
                        .collect(Collectors.toList()));
                // An empty choice leaves every waiting entity for a later run.
                if (!entities.isEmpty()) {
                    synchronized (RESULT_LOCK_OBJECT) {
                        result.applyTransaction(createOutputTransaction(
                                task.transformEntities(entities),
                                transaction,
                                outputEntityRepository
                        ));
                    }
                    // Removes the chosen entities from the waiting set once their output is stored,
                    // so they are never joined twice and a failed join leaves them waiting.
                    joinRepository.deleteAllByEntities(entities);
                } else {
                    synchronized (RESULT_LOCK_OBJECT) {
                        result.clear();
                    }
                }


            } catch (RetryRequiredException e) {
                throw new AssertionError("Retry functionality should never be used in JoinTransactionTask", e);
            }
        });
    }

    private <O extends OdfTransactionalEntity> Transaction createOutputTransaction(O entity,
                                                                                   Transaction currentTransaction,
                                                                                   TransactionalEntityRepository<O> entityRepository) {
        // A new transaction is built with the TRANSACTION_STATUS status instead of reusing the
        // current one.
        Transaction newTransaction = transactionBuilder.byStatus(taskInput.getRequiredVariable(TaskVariable.TRANSACTION_STATUS));
        Optional<Transaction> parentTransaction = currentTransaction.getParentTransaction()
                .flatMap(transaction -> transactionRepository.findById(transaction.getUuid()));
        parentTransaction
                .ifPresent(parent -> {
                    // Places the new transaction one level above the current one. Example: for
                    // chain G, P, C with C current, the new parent is G, and if P has no parent it
                    // is null.
                    newTransaction.setParentTransaction(parent
                            .getParentTransaction()
                            .orElse(null));
                    // Sets an end time only if the parent has none, keeping any existing one.
                    if (parent.getEndTime() == null) {
                        parent.setEndTime(odfTime.dateNow());
                        transactionRepository.update(parent);
                    }
                });
        // The transaction is created before the entity that refers to it is stored.
        transactionRepository.create(newTransaction);
        entity.setTransaction(newTransaction);
        entityRepository.createOrUpdate(entity);
        return newTransaction;
    }

}
