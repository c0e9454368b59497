/*
 * Runs a TransactionErrorStatusMonitorTask. It loads transactions by error status and keeps those
 * whose status the task lists. It then gives each one the new error status, lets the task adjust
 * it and saves it. The processed transactions are returned to the base runner.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TransactionErrorStatusMonitorTaskRunner extends AbstractMonitorTaskRunner<TransactionErrorStatusMonitorTask> {

    private final TransactionRepository transactionRepository;

    @Inject
    public TransactionErrorStatusMonitorTaskRunner(MonitorFactory monitorFactory, TaskInput taskInput,
            TransactionRepository transactionRepository, StaleMonitorsDetector staleMonitorsDetector) {
        super(monitorFactory, taskInput, staleMonitorsDetector);
        this.transactionRepository = transactionRepository;
    }

    @Override
    protected Collection<Transaction> queryTransactions(TransactionErrorStatusMonitorTask task) {
        Set<String> statuses = task.getStatusesToMonitor();
        // Unlike the generate-and-collect runner, an empty status set here filters out every
        // transaction.
        List<Transaction> transactions = transactionRepository.findByErrorStatus(task.getErrorStatusToMonitor())
                .stream()
                .filter(t -> statuses.contains(t.getStatus()))
                .collect(Collectors.toList());

        // Per transaction the new error status is set before doWithTransaction, so the callback
        // sees it and may change the transaction again before update persists the result.
        transactions.forEach(transaction -> {

            transaction.setErrorStatus(task.getErrorStatusToSet());
            task.doWithTransaction(transaction);
            transactionRepository.update(transaction);
        });

        return transactions;
    }
}
