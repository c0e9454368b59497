/*
 * Runs an InputEntityProcessorTask against the current transaction, but only while that
 * transaction has INTAKE_IN_PROGRESS status. Inside one transaction operation it loads the task's
 * input entities by the current transaction id, has the task process them, and then has the task
 * save them, in that order. In any other status the task is not called and the unchanged
 * transaction output is returned.
 */
package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.Collection;

import javax.inject.Inject;

public class InputEntityProcessorTaskRunner implements OdfSingleResultTaskRunner<InputEntityProcessorTask<?>> {

    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;

    @Inject
    public InputEntityProcessorTaskRunner(CurrentTransaction currentTransaction, TransactionOperation transactionOperation) {
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public SingleResult run(InputEntityProcessorTask<?> task) {
        return runParametrized(task);
    }

    /**
     * Generic helper that binds the wildcard to one entity type T, so the find, process and save
     * calls share a single collection type.
     */
    private <T extends InputEntity> SingleResult runParametrized(InputEntityProcessorTask<T> task) {
        if (TransactionStatus.INTAKE_IN_PROGRESS.appliesTo(currentTransaction)) {
            return transactionOperation.doWithCurrentTransaction(() -> {
                // The same collection goes to processing and then to saving, so whatever
                // processing changes on these entities is what gets saved.
                Collection<T> businessEntities = task.findInputEntities(currentTransaction.getRequiredId());
                task.processInputEntities(businessEntities);
                task.saveInputEntities(businessEntities);
            });
        } else {
            return transactionOperation.unchangedTransactionOutput();
        }
    }

}
