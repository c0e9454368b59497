/*
 * Finds transactions in the task's monitored status, sets each one to the target status and
 * applies the task's hook. It then returns the transactions, so that the base runner emits one
 * result per transaction for this polling loop.
 */
package com.dorsadex.odf2.core.task.monitor;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskOutput;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class TransactionMonitorTaskRunner extends AbstractMonitorTaskRunner<TransactionMonitorTask> {
    private final TransactionRepository transactionRepository;
    private final TransactionOperation transactionOperation;

    @Inject
    public TransactionMonitorTaskRunner(MonitorFactory monitorFactory, TaskOutput taskOutput,
                                        TransactionRepository transactionRepository, TransactionOperation transactionOperation) {
        super(monitorFactory, taskOutput);
        this.transactionRepository = transactionRepository;
        this.transactionOperation = transactionOperation;
    }

    @Override
    protected Collection<Transaction> queryTransactions(TransactionMonitorTask task) {
        // The query happens before any change, and each transaction is then updated through its
        // own doAndUpdateTransaction call rather than in one batch.
        List<Transaction> transactions = transactionRepository.findByStatus(task.getStatusToMonitor());
        transactions.forEach(transaction -> {
            transactionOperation.doAndUpdateTransaction(transaction, t -> {
                // The status is set before the hook runs, so the hook sees the transaction in its
                // new status.
                task.getStatusToSet().setTo(t);
                task.doWithTransaction(t);
            });
        });
        return transactions;
    }

}
