/*
 * Splits the input entities of the current transaction into output entities and gives each output
 * entity its own newly created child transaction. runParametrized first checks the transaction
 * status. It then loads the input entities by the transaction uuid, expands each one through
 * task.splitEntity, and passes every result to createChildTransaction, which stores a child
 * transaction and attaches the entity to it. If at least one child was made, the parent is marked
 * SPLIT and its child results are returned. A RetryRequiredException propagates to the caller, and
 * any other exception becomes an exception result for the parent.
 */
package com.dorsadex.odf2.core.task.iteration.split;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.model.SplitStatus;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.OrmLiteRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.task.result.TaskResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class SplitTransactionRunner implements OdfTaskRunner<SplitTransactionTask<?, ?>> {

    /**
     * Splitting runs only when this predicate passes for the current transaction; in any other
     * case the runner returns unchanged output without touching repositories.
     */
    public static final Predicate<CurrentTransaction> SUPPORTED_STATUS = TransactionStatus.anyAppliesTo(TransactionStatus.INTAKE_IN_PROGRESS,
            TransactionStatus.PROCESSING_IN_PROGRESS, TransactionStatus.SUBMISSION_IN_PROGRESS);

    private final CurrentTransaction currentTransaction;
    private final TransactionRepository transactionRepository;
    private final TransactionOperation transactionOperation;
    private final TransactionBuilder transactionBuilder;

    @Inject
    public SplitTransactionRunner(CurrentTransaction currentTransaction, TransactionRepository transactionRepository,
                                  TransactionOperation transactionOperation, TransactionBuilder transactionBuilder) {
        this.currentTransaction = currentTransaction;
        this.transactionRepository = transactionRepository;
        this.transactionOperation = transactionOperation;
        this.transactionBuilder = transactionBuilder;
    }

    @Override
    public MultipleResults run(SplitTransactionTask<?, ?> task) {
        return runParametrized(task);
    }

    private <T extends OdfTransactionalEntity, O extends OdfTransactionalEntity>
    MultipleResults runParametrized(SplitTransactionTask<T, O> task) {
        if (SUPPORTED_STATUS.test(currentTransaction)) {
            Transaction transaction = currentTransaction.get();
            try {
                TransactionalEntityRepository<T> inputEntityRepository = task.getInputEntityRepository();
                TransactionalEntityRepository<O> outputEntityRepository = task.getOutputEntityRepository();

                // All splitting finishes before any child transaction is created, so splitEntity
                // runs on every input entity first. Each input may yield zero or many outputs; for
                // example, two inputs yielding 3 and 0 entities give 3 children.
                List<O> splitEntities = inputEntityRepository.findByTransactionId(transaction.getUuid())
                        .stream()
                        .flatMap(task::splitEntity)
                        .collect(Collectors.toList());

                // Each output entity gets its own child transaction, created in the order the
                // split stream produced them.
                List<SingleResult> childTransactions = splitEntities.stream()
                        .map(entity -> createChildTransaction(entity, transaction, outputEntityRepository))
                        .collect(Collectors.toList());

                // The list is empty when no input entities exist or every split yielded nothing;
                // the parent's split status is then left as it was.
                if (!childTransactions.isEmpty()) {
                    transaction.setSplitStatus(SplitStatus.SPLIT);
                    transactionRepository.update(transaction);
                    return TaskResult.of(childTransactions);
                }
                return transactionOperation.unchangedTransactionOutput();
            } catch (RetryRequiredException e) {
                throw e;
            } catch (Exception e) {
                // This also covers failures thrown partway through, after some child transactions
                // were already created; the failure is reported against the parent transaction.
                return transactionOperation.exceptionOutput(transaction, e);
            }
        }
        return transactionOperation.unchangedTransactionOutput();
    }

    /**
     * The child transaction is stored before the entity so that the entity can reference it.
     */
    private <T extends OdfTransactionalEntity> SingleResult createChildTransaction(
            T entity, Transaction parent, OrmLiteRepository<T> entityRepository) {

        Transaction child = transactionBuilder.byParent(parent);
        transactionRepository.create(child);

        // The entity's transaction is set here for every output, which is why splitEntity
        // implementations need not set it.
        entity.setTransaction(child);
        // The existence check by uuid picks update or create, so an output entity already in the
        // repository is re-pointed to the child instead of being inserted again.
        if (entityRepository.existsById(entity.getUuid())) {
            entityRepository.update(entity);
        } else {
            entityRepository.create(entity);
        }

        return transactionOperation.transactionOutput(child);
    }

}
