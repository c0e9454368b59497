package com.dorsadex.odf2.core.task.submission;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.monitor.TransactionMonitorTask;

/**
 * Poll for transactions that need processing. Should perform simple operations for transactions
 * that match requested status (PROCESSING_COMPLETED).
 */
@BotTask
public class SubmissionMonitorTask implements TransactionMonitorTask {

    /**
     * Transactions that finished processing are picked up here.
     */
    @Override
    public TransactionStatus getStatusToMonitor() {
        return TransactionStatus.PROCESSING_COMPLETED;
    }

    @Override
    public TransactionStatus getStatusToSet() {
        // Moving them to SUBMISSION_IN_PROGRESS is what makes FinalizeSubmissionTask accept them.
        return TransactionStatus.SUBMISSION_IN_PROGRESS;
    }
}
