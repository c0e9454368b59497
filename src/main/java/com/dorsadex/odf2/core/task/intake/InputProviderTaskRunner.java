/*
 * Creates one new transaction per input entity a provider task returns and reports them all as one
 * multiple result. run takes the transactions from the query step and wraps each one through
 * OdfSingleResultTaskRunner.newTransaction with the injected task output. The query step creates
 * each transaction, then attaches the entity and has the task save it inside that transaction's
 * operation.
 */
package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.core.task.result.TaskResult;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * It is a mechanism that creates transactions for input entities
 */
public class InputProviderTaskRunner implements OdfTaskRunner<InputProviderTask<?>> {

    private final TransactionOperation transactionOperation;
    private final TaskOutput taskOutput;

    @Inject
    public InputProviderTaskRunner(TransactionOperation transactionOperation, TaskOutput taskOutput) {
        this.transactionOperation = transactionOperation;
        this.taskOutput = taskOutput;
    }

    @Override
    public MultipleResults run(InputProviderTask<?> task) {
        // Result order follows the task's entity order: three entities give three new-transaction
        // results, while no entities give an empty result list.
        return TaskResult.of(queryTransactions(task).stream()
                .map(transaction -> OdfSingleResultTaskRunner.newTransaction(transaction, taskOutput))
                .collect(Collectors.toList()));
    }

    private Collection<Transaction> queryTransactions(InputProviderTask<?> task) {
        return parametrizedQueryTransactions(task);
    }

    /**
     * Generic helper that binds the wildcard to one entity type T, so queryInputEntities and
     * saveInputEntity share it.
     */
    private <T extends InputEntity> Collection<Transaction> parametrizedQueryTransactions(InputProviderTask<T> task) {
        List<Transaction> result = new ArrayList<>();
        Collection<T> producedInputs = task.queryInputEntities();
        for (T input : producedInputs) {
            Transaction newTransaction = transactionOperation.newTransaction();
            // The entity is linked to the new transaction before the task saves it. The
            // transaction is added to the result inside the callback, so it is reported only if
            // that callback ran.
            transactionOperation.doWithTransaction(() -> newTransaction, () -> {
                result.add(newTransaction);
                input.setTransaction(newTransaction);
                task.saveInputEntity(input);
            });
        }
        return result;
    }


}
