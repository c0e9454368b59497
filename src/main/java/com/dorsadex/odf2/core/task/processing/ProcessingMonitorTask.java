/*
 * Monitor task that watches for transactions in intake completed and names processing in progress
 * as the status to set, handing them from intake to processing.
 */
package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.monitor.TransactionMonitorTask;

/**
 * Moves the transaction from {@link TransactionStatus#INTAKE_COMPLETED} to {@link TransactionStatus#PROCESSING_IN_PROGRESS}
 */
@BotTask
public class ProcessingMonitorTask implements TransactionMonitorTask {
    @Override
    public TransactionStatus getStatusToMonitor() {
        return TransactionStatus.INTAKE_COMPLETED;
    }

    @Override
    public TransactionStatus getStatusToSet() {
        return TransactionStatus.PROCESSING_IN_PROGRESS;
    }
}
