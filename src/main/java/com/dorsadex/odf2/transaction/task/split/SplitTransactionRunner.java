/*
 * Runs a SplitTransactionTask by loading the input entities of the current transaction and letting
 * the task expand each one into output entities. Every output entity gets its own child
 * transaction and is saved under that child. Each child then becomes one row of a MultipleResults.
 * When at least one row exists, the parent is marked split and updated through the repository.
 * Otherwise the plain task input is returned and the parent keeps its status.
 */
package com.dorsadex.odf2.transaction.task.split;

import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.MultipleResults;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionBuilder;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.SplitStatus;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;
import com.dorsadex.odf2.transaction.task.AbstractTransactionConsumingTaskRunner;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class SplitTransactionRunner extends AbstractTransactionConsumingTaskRunner<SplitTransactionTask<?, ?>> {

    private final TransactionRepository transactionRepository;
    private final TransactionBuilder transactionBuilder;

    @Inject
    public SplitTransactionRunner(TaskInput taskInput,
                                  CurrentTransaction currentTransaction,
                                  TransactionRepository transactionRepository,
                                  TransactionBuilder transactionBuilder,
                                  SkipBotTaskExecutionService skipBotTaskExecutionService) {
        super(taskInput, currentTransaction, skipBotTaskExecutionService);
        this.transactionRepository = transactionRepository;
        this.transactionBuilder = transactionBuilder;
    }

    @Override
    public TaskRunnerOutput runWithTransaction(SplitTransactionTask<?, ?> task) {
        // Delegates to a generic method so the wildcard types are captured and the input and
        // output repositories stay matched to splitEntity.
        return runParametrized(task);
    }

    private <T extends OdfTransactionalEntity, O extends OdfTransactionalEntity> TaskRunnerOutput runParametrized(SplitTransactionTask<T, O> task) {
        Transaction transaction = currentTransaction.get();

        TransactionalEntityRepository<T> inputEntityRepository = task.getInputEntityRepository();
        TransactionalEntityRepository<O> outputEntityRepository = task.getOutputEntityRepository();

        // All split outputs are gathered into a list first, so splitting finishes before any child
        // transaction is created. For example, two input entities that split into three and two
        // outputs give five entities and five children.
        List<O> splitEntities = inputEntityRepository
                .findByTransactionId(transaction.getUuid())
                .stream()
                .flatMap(task::splitEntity)
                .collect(Collectors.toList());

        MultipleResults childTransactions = splitEntities
                .stream()
                .map(entity -> createChildTransaction(entity, transaction, outputEntityRepository))
                .collect(MultipleResults.toMultipleResults());

        // This is false when the task produced no output entities, for example when the
        // transaction has no input entities.
        if (childTransactions.hasRows()) {
            transaction.setSplitStatus(SplitStatus.SPLIT.toString());
            transactionRepository.update(transaction);
            return childTransactions;
        }
        return taskInput.asResult();
    }

    private <T extends OdfTransactionalEntity> TransactionResult createChildTransaction(T entity,
                                                                                        Transaction parent,
                                                                                        OrmLiteRepository<T> entityRepository) {
        // Each child is stored before the entity is linked to it.
        Transaction child = transactionBuilder.byParent(parent);
        transactionRepository.create(child);

        // The entity is moved to the child before saving, so an entity that already exists is
        // updated with its new transaction link instead of being created a second time.
        entity.setTransaction(child);
        if (entityRepository.existsById(entity.getUuid())) {
            entityRepository.update(entity);
        } else {
            entityRepository.create(entity);
        }
        return new TransactionResult(taskInput, child);
    }
}
