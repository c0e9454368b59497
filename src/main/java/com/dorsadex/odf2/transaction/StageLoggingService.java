/*
 * Records start and end events for named stages against the current transaction. Each event is
 * stamped with the OdfTime clock and the business process UUID given at construction. Every event
 * looks up the stage by name and inserts one log row. When the task input carries no transaction
 * id, nothing is stored and a warning is logged instead. Events are independent inserts, so
 * nothing here pairs a start with its end or checks their order.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.transaction.model.Stage;
import com.dorsadex.odf2.transaction.model.TransactionStageLog;
import com.dorsadex.odf2.transaction.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.transaction.repository.TransactionStageRepository;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides methods for storing stage events of the current transaction.
 */
public class StageLoggingService {

    private final TransactionStageRepository transactionStageRepository;

    private final TransactionStageLogRepository transactionStageLogRepository;

    private final CurrentTransaction currentTransaction;

    private final UUID bpUuid;

    private final OdfTime odfTime;

    private final Logger logger;

    public StageLoggingService(
            CurrentTransaction currentTransaction,
            UUID bpUuid,
            TransactionStageRepository transactionStageRepository,
            TransactionStageLogRepository transactionStageLogRepository,
            OdfTime odfTime) {
        // Uses a logger named after this class; the other constructor lets the caller supply the
        // logger.
        this(currentTransaction, bpUuid, transactionStageRepository, transactionStageLogRepository, odfTime, LoggerFactory.getLogger(StageLoggingService.class));
    }

    public StageLoggingService(
            CurrentTransaction currentTransaction,
            UUID bpUuid,
            TransactionStageRepository transactionStageRepository,
            TransactionStageLogRepository transactionStageLogRepository,
            OdfTime odfTime, Logger logger) {
        this.transactionStageRepository = transactionStageRepository;
        this.transactionStageLogRepository = transactionStageLogRepository;
        this.currentTransaction = currentTransaction;
        this.bpUuid = bpUuid;
        this.odfTime = odfTime;
        this.logger = logger;
    }

    /**
     * Stores 'start stage' event for current instant.
     * This method should be invoked when stage starts.
     */
    public void stageStarted(String stageName) {
        storeEvent(stageName, TransactionStageLog.Event.START);
    }

    /**
     * Stores 'stop stage' event for current instant.
     * This method should be invoked when stage has ended.
     */
    public void stageEnded(String stageName) {
        storeEvent(stageName, TransactionStageLog.Event.END);
    }

    private void storeEvent(String stageName, TransactionStageLog.Event event) {
        // The presence check parses the id, so a malformed or blank transaction id throws
        // OdfFrameworkException instead of reaching the warning branch. Only a missing id is
        // treated as non-transactional.
        this.currentTransaction.getIdOrElse(
                (transactionId) -> {
                    // The stage is looked up by name on every event, with no caching.
                    Stage stage = transactionStageRepository.findByName(stageName);
                    // The timestamp is taken at insert time from the OdfTime clock, so replacing
                    // that clock controls the recorded instants.
                    transactionStageLogRepository.insertLogItem(stage, transactionId, bpUuid, event, odfTime.getClock().instant());
                },
                () -> logger.warn("Stage logging is impossible in non-transactional context." +
                        " {} for stage '{}' will not be logged.", event, stageName)
        );
    }
}
