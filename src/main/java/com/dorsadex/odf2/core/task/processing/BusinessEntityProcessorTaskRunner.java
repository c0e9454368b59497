/*
 * Runs a business-entity processing task against the current transaction. When the status is
 * intake, processing or submission in progress, it does three things inside the transaction
 * operation wrapper: it fetches the task's entities by the transaction id, lets the task process
 * them, and has the task save that same collection. For any other status the task is not called
 * and the unchanged-transaction output is returned.
 */
package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.Collection;
import java.util.function.Predicate;

import javax.inject.Inject;

public class BusinessEntityProcessorTaskRunner implements OdfSingleResultTaskRunner<BusinessEntityProcessorTask<?>> {

    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;

    /**
     * Guard used by runParametrized; a transaction in any status outside these three skips the
     * task entirely.
     */
    public static final Predicate<CurrentTransaction> SUPPORTED_STATUS = TransactionStatus.anyAppliesTo(
            TransactionStatus.INTAKE_IN_PROGRESS,
            TransactionStatus.PROCESSING_IN_PROGRESS,
            TransactionStatus.SUBMISSION_IN_PROGRESS
    );

    @Inject
    public BusinessEntityProcessorTaskRunner(CurrentTransaction currentTransaction,
                                             TransactionOperation transactionOperation) {
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public SingleResult run(BusinessEntityProcessorTask<?> task) {
        return runParametrized(task);
    }

    /**
     * Captures the wildcard as T so the collection from findBusinessEntities can be passed back to
     * processBusinessEntities and saveBusinessEntities with a matching type.
     */
    private <T extends BusinessEntity> SingleResult runParametrized(BusinessEntityProcessorTask<T> task) {
        if (SUPPORTED_STATUS.test(currentTransaction)) {
            return transactionOperation.doWithCurrentTransaction(() -> {
                Collection<T> businessEntities = task.findBusinessEntities(currentTransaction.getRequiredId());
                task.processBusinessEntities(businessEntities);
                task.saveBusinessEntities(businessEntities);
            });
        }
        return transactionOperation.unchangedTransactionOutput();
    }
}
