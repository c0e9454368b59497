/*
 * Runs a TransactionStatusMonitorTask: every transaction found in the monitored status is given
 * the new status, passed to the task's callback and updated one by one, then the list is returned.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class TransactionStatusMonitorTaskRunner extends AbstractMonitorTaskRunner<TransactionStatusMonitorTask> {

	private final TransactionRepository transactionRepository;

	@Inject
	public TransactionStatusMonitorTaskRunner(MonitorFactory monitorFactory, TaskInput taskInput,
                                              TransactionRepository transactionRepository, StaleMonitorsDetector staleMonitorsDetector) {
		super(monitorFactory, taskInput, staleMonitorsDetector);
		this.transactionRepository = transactionRepository;
	}

	@Override
	protected Collection<Transaction> queryTransactions(TransactionStatusMonitorTask task) {
		List<Transaction> transactions = transactionRepository.findByStatus(task.getStatusToMonitor());

		// Status is set before doWithTransaction, so the callback sees the new status and can
		// alter the transaction further before update persists it.
		transactions.forEach(transaction -> {
			transaction.setStatus(task.getStatusToSet());

			task.doWithTransaction(transaction);
			transactionRepository.update(transaction);
		});

		return transactions;
	}
}
