/*
 * Bot task that finalizes the processing stage. shouldProcessTransaction accepts a transaction
 * only while its status is processing in progress, and doWithTransaction then replaces that status
 * with processing completed, so together the two methods move a transaction one step forward.
 */
package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.transactional.TransactionProcessorTask;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;

/**
 * Moves the transaction from {@link TransactionStatus#PROCESSING_IN_PROGRESS} to {@link TransactionStatus#PROCESSING_COMPLETED}
 */
@BotTask
public class FinalizeProcessingTask implements TransactionProcessorTask {

    @Override
    public boolean shouldProcessTransaction(CurrentTransaction currentTransaction) {
        return TransactionStatus.PROCESSING_IN_PROGRESS.appliesTo(currentTransaction);
    }

    @Override
    public void doWithTransaction(Transaction transaction) {
        TransactionStatus.PROCESSING_COMPLETED.setTo(transaction);
    }
}
