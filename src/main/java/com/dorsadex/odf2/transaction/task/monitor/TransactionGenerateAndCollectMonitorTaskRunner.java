/*
 * Runs a TransactionGenerateAndCollectMonitorTask in two phases. First it starts one transaction
 * per generated entity and saves the entity linked to it. Then it loads transactions with the
 * monitored error status, filtered by status only when the task lists any. Both groups get the
 * task's status, go through doWithTransaction and are updated, and the combined list is returned.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TransactionGenerateAndCollectMonitorTaskRunner
        extends AbstractMonitorTaskRunner<TransactionGenerateAndCollectMonitorTask<?>> {

    private final TransactionRepository transactionRepository;

    @Inject
    public TransactionGenerateAndCollectMonitorTaskRunner(
            MonitorFactory monitorFactory,
            TaskInput taskInput,
            StaleMonitorsDetector staleMonitorsDetector,
            TransactionRepository transactionRepository
    ) {
        super(monitorFactory, taskInput, staleMonitorsDetector);
        this.transactionRepository = transactionRepository;
    }

    @Override
    protected Collection<Transaction> queryTransactions(TransactionGenerateAndCollectMonitorTask<?> task) {
        Set<String> statuses = task.getStatusesToMonitor();
        List<Transaction> transactions = new ArrayList<>();
        // Generation runs first, so new transactions are started and their entities saved before
        // the error-status query is made.
        Collection<Transaction> newTransactions = parametrizedQueryTransactions(task);

        List<Transaction> transactionsWithErrorStatus = transactionRepository.findByErrorStatus(task.getErrorStatusToMonitor())
                .stream()
                .filter(t -> statuses.isEmpty() || statuses.contains(t.getStatus()))
                .collect(Collectors.toList());
        // Only collected transactions get the new error status; new ones keep whatever
        // startNewTransaction gave them.
        transactionsWithErrorStatus.forEach(transaction -> transaction.setErrorStatus(task.getErrorStatusToSet()));

        // The result lists new transactions first, then collected ones.
        transactions.addAll(newTransactions);
        transactions.addAll(transactionsWithErrorStatus);

        transactions.forEach(transaction -> {
            // New transactions were already started with this status, so for them this set changes
            // nothing.
            transaction.setStatus(task.getStatusToSet());
            task.doWithTransaction(transaction);
            transactionRepository.update(transaction);
        });

        return transactions;
    }

    /**
     * A typed helper binds the wildcard to one T, so each entity from queryEntities can be handed
     * back to saveEntity.
     */
    private <T extends OdfTransactionalEntity> Collection<Transaction> parametrizedQueryTransactions(
            TransactionGenerateAndCollectMonitorTask<T> task
    ) {
        List<Transaction> result = new ArrayList<>();
        task.queryEntities().forEach(input -> {
            // Each entity gets its own transaction, linked before saveEntity so the saved entity
            // refers to it; no entities means no new transactions.
            Transaction newTransaction = transactionRepository.startNewTransaction(task.getStatusToSet());
            result.add(newTransaction);
            input.setTransaction(newTransaction);
            task.saveEntity(input);
        });
        return result;
    }
}
