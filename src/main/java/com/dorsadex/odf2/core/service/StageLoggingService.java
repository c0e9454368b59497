/*
 * Records start and end events of named stages in the transaction stage log. Each event is written
 * against the current transaction's id, the business-process run UUID given at construction, and
 * the instant read from OdfTime's clock. Outside a transaction nothing is stored, and a warning is
 * logged instead.
 */
package com.dorsadex.odf2.core.service;

import com.dorsadex.odf2.core.orm.model.Stage;
import com.dorsadex.odf2.core.orm.model.internal.TransactionStageLog;
import com.dorsadex.odf2.core.orm.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageRepository;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;

import java.util.UUID;

import org.slf4j.Logger;

public class StageLoggingService {
    private final TransactionStageRepository transactionStageRepository;
    private final TransactionStageLogRepository transactionStageLogRepository;
    private final CurrentTransaction currentTransaction;
    /**
     * Run identifier stamped on every log item this instance writes; it is fixed for the service's
     * lifetime.
     */
    private final UUID bpUuid;
    private final OdfTime odfTime;
    private final Logger logger;

    public StageLoggingService(
            CurrentTransaction currentTransaction,
            UUID bpUuid,
            TransactionStageRepository transactionStageRepository,
            TransactionStageLogRepository transactionStageLogRepository,
            OdfTime odfTime,
            Logger logger) {
        this.transactionStageRepository = transactionStageRepository;
        this.transactionStageLogRepository = transactionStageLogRepository;
        this.currentTransaction = currentTransaction;
        this.bpUuid = bpUuid;
        this.odfTime = odfTime;
        this.logger = logger;
    }

    public void stageStarted(String stageName) {
        storeEvent(stageName, TransactionStageLog.Event.START);
    }

    public void stageEnded(String stageName) {
        storeEvent(stageName, TransactionStageLog.Event.END);
    }

    /**
     * getIdOrElse chooses the branch. With a transaction, the stage is looked up by name and one
     * log row is inserted. Without one, only the warning runs, naming the event and the stage, for
     * example START for stage 'load'.
     */
    private void storeEvent(String stageName, TransactionStageLog.Event event) {
        currentTransaction.getIdOrElse(
                transactionId -> {
                    Stage stage = transactionStageRepository.findByName(stageName);
                    transactionStageLogRepository.insertLogItem(stage, transactionId, bpUuid, event,
                                                                odfTime.getClock().instant());
                },
                () -> logger.warn(
                        "Stage logging is impossible in non-transactional context. " +
                        "{} for stage '{}' will not be logged.",
                        event, stageName));
    }
}
