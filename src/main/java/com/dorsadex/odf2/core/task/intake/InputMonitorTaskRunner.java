/*
 * Turns each input entity a monitor task reports into its own new transaction, for use by the
 * monitor base runner. queryTransactions asks the task for entities and creates one transaction
 * per entity. Inside that transaction's operation it attaches the entity to the transaction and
 * has the task save it. The transactions are collected in the order processed.
 */
package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.monitor.AbstractMonitorTaskRunner;
import com.dorsadex.odf2.core.task.monitor.MonitorFactory;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * It is a mechanism that creates transactions for input entities
 */
public class InputMonitorTaskRunner extends AbstractMonitorTaskRunner<InputMonitorTask<?>> {
    private final TransactionOperation transactionOperation;

    @Inject
    public InputMonitorTaskRunner(MonitorFactory monitorFactory, TaskOutput taskOutput, TransactionOperation transactionOperation) {
        super(monitorFactory, taskOutput);
        this.transactionOperation = transactionOperation;
    }

    @Override
    protected Collection<Transaction> queryTransactions(InputMonitorTask<?> task) {
        return parametrizedQueryTransactions(task);
    }

    private <T extends InputEntity> Collection<Transaction> parametrizedQueryTransactions(InputMonitorTask<T> task) {
        List<Transaction> result = new ArrayList<>();
        Collection<T> producedInputs = task.queryInputEntities();
        for (T input : producedInputs) {
            Transaction newTransaction = transactionOperation.newTransaction();
            // The supplier hands the freshly created transaction to doWithTransaction, so the
            // entity is linked and saved under it; because result.add sits inside the callback,
            // only transactions whose callback ran are returned.
            transactionOperation.doWithTransaction(() -> newTransaction, () -> {
                result.add(newTransaction);
                input.setTransaction(newTransaction);
                task.saveInputEntity(input);
            });
        }
        // An empty query result gives an empty list, and no transactions are created.
        return result;
    }
}
