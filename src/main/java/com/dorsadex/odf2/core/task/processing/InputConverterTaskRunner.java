/*
 * Runs an input conversion task for the current transaction, but only while its status is
 * processing in progress; otherwise the task is not called and the unchanged-transaction output is
 * returned. Inside the transaction operation wrapper it loads the task's input entities by
 * transaction id and has the task convert them into business entities. It then attaches each
 * result to the current transaction and hands the results back to the task for saving.
 */
package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.util.Collection;

import javax.inject.Inject;

public class InputConverterTaskRunner implements OdfSingleResultTaskRunner<InputConverterTask<?, ?>> {
    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;

    @Inject
    public InputConverterTaskRunner(CurrentTransaction currentTransaction,
                                    TransactionOperation transactionOperation) {
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public SingleResult run(InputConverterTask<?, ?> task) {
        return runParametrized(task);
    }

    private <I extends InputEntity, O extends BusinessEntity> SingleResult runParametrized(InputConverterTask<I, O> task) {
        if (TransactionStatus.PROCESSING_IN_PROGRESS.appliesTo(currentTransaction)) {
            return transactionOperation.doWithCurrentTransaction(() -> {
                Collection<I> inputs = task.findInputEntities(currentTransaction.getRequiredId());
                Collection<O> businessEntities = task.processInputEntities(inputs);

                Transaction transaction = currentTransaction.get();
                // Runs before saving, so every converted entity already refers to the current
                // transaction when saveBusinessEntities is called.
                businessEntities.forEach(entity -> entity.setTransaction(transaction));
                task.saveBusinessEntities(businessEntities);
            });
        }
        return transactionOperation.unchangedTransactionOutput();
    }
}
