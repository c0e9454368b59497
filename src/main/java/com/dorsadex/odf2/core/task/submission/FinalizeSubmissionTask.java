/*
 * Moves a transaction that is in SUBMISSION_IN_PROGRESS to COMPLETED and stamps its end time. The
 * runner applies the change only when shouldProcessTransaction accepts the current transaction.
 */
package com.dorsadex.odf2.core.task.submission;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.util.DateUtils;
import com.dorsadex.odf2.core.task.transactional.TransactionProcessorTask;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;

@BotTask
public class FinalizeSubmissionTask implements TransactionProcessorTask {

    @Override
    public boolean shouldProcessTransaction(CurrentTransaction currentTransaction) {
        return TransactionStatus.SUBMISSION_IN_PROGRESS.appliesTo(currentTransaction);
    }

    @Override
    public void doWithTransaction(Transaction transaction) {
        // Both the status and the end time are changed on the loaded entity;
        // doAndUpdateCurrentTransaction saves them together once this method returns.
        TransactionStatus.COMPLETED.setTo(transaction);
        transaction.setEndTime(DateUtils.dateNow());
    }
}
