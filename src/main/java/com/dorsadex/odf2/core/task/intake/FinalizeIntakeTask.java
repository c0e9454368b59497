/*
 * Moves a transaction out of intake: shouldProcessTransaction accepts only transactions whose
 * status is INTAKE_IN_PROGRESS, and doWithTransaction then sets the given transaction's status to
 * INTAKE_COMPLETED.
 */
package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.transactional.TransactionProcessorTask;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;

@BotTask
public class FinalizeIntakeTask implements TransactionProcessorTask {

    @Override
    public boolean shouldProcessTransaction(CurrentTransaction currentTransaction) {
        return TransactionStatus.INTAKE_IN_PROGRESS.appliesTo(currentTransaction);
    }

    @Override
    public void doWithTransaction(Transaction transaction) {
        TransactionStatus.INTAKE_COMPLETED.setTo(transaction);
    }
}
