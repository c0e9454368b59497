/*
 * Runs a TransactionProcessorTask against the transaction named in the task input. If a
 * transaction is present and the task accepts it, the task's doWithTransaction is applied and the
 * loaded transaction is saved and reported. Otherwise the output reports the transaction as
 * unchanged.
 */
package com.dorsadex.odf2.core.task.transactional;

import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import javax.inject.Inject;

/**
 * Apply {@link TransactionProcessorTask} operation.
 */
public class TransactionProcessorTaskRunner implements OdfSingleResultTaskRunner<TransactionProcessorTask> {

    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;

    @Inject
    public TransactionProcessorTaskRunner(CurrentTransaction currentTransaction, TransactionOperation transactionOperation) {
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public SingleResult run(TransactionProcessorTask task) {
        // isPresent is checked first, so shouldProcessTransaction is never called when the input
        // lacks a non-blank transaction id or status.
        if (currentTransaction.isPresent() && task.shouldProcessTransaction(currentTransaction)) {
            return transactionOperation.doAndUpdateCurrentTransaction(task::doWithTransaction);
        } else {
            return transactionOperation.unchangedTransactionOutput();
        }
    }
}
