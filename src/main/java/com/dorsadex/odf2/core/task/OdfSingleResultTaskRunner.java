/*
 * Static helpers that build a task's single result row as an ordered map of column names to string
 * values. They differ in what seeds the row and in which values win. Later puts overwrite earlier
 * ones, while the LinkedHashMap keeps each key at the position of its first insertion.
 */
package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.task.result.TaskResult;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskOutput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Task runner of {@link OdfSingleResultTask}.
 * See {@link SingleResult}
 *
 * @param <T> class of task (extension of {@link OdfSingleResultTask})
 */
public interface OdfSingleResultTaskRunner<T extends OdfSingleResultTask> extends OdfTaskRunner<T> {
    @Override
    SingleResult run(T task);

    /**
     * Seeds the row with the output columns only, then overwrites the transaction id, status and
     * parent id from the given transaction. Input variables are not carried over, and a missing
     * parent becomes an empty string.
     */
    static SingleResult newTransaction(Transaction transaction, TaskOutput taskOutput) {
        Map<String, String> nextTransactions = new LinkedHashMap<>(taskOutput.getColumns());
        Optional<Transaction> parentTransactionOptional = transaction.getParentTransaction();
        nextTransactions.put(TaskVariable.TRANSACTION_ID.toString(), transaction.getUuid().toString());
        nextTransactions.put(TaskVariable.TRANSACTION_STATUS.toString(), transaction.getStatus());
        nextTransactions.put(TaskVariable.PARENT_TRANSACTION_ID.toString(), parentTransactionOptional
                .map(value -> value.getUuid().toString())
                .orElse(""));

        return TaskResult.of(nextTransactions);
    }

    /**
     * Copies each task variable present in the input, lets output columns override them, then
     * drops the names listed for removal. No transaction fields are added.
     */
    static SingleResult singleUnchangedTransaction(TaskInput taskInput, TaskOutput taskOutput) {
        Map<String, String> nextTransactions = new LinkedHashMap<>();
        for (TaskVariable variable : TaskVariable.values()) {
            taskInput.getVariable(variable).ifPresent(value ->
                    nextTransactions.put(variable.toString(), value)
            );
        }
        nextTransactions.putAll(taskOutput.getColumns());
        taskOutput.getVariablesToRemove().forEach(nextTransactions::remove);

        return TaskResult.of(nextTransactions);
    }

    /**
     * Layers input variables, then output columns, then the transaction's own id, status and
     * parent id, so the transaction always wins: input id a, output id b and transaction uuid c
     * give c. Names marked for removal are not dropped here.
     */
    static SingleResult singleTransaction(Transaction transaction, TaskInput taskInput, TaskOutput taskOutput) {
        Map<String, String> nextTransactions = new LinkedHashMap<>();
        Optional<Transaction> parentTransactionOptional = transaction.getParentTransaction();
        for (TaskVariable variable : TaskVariable.values()) {
            taskInput.getVariable(variable).ifPresent(value ->
                    nextTransactions.put(variable.toString(), value)
            );
        }
        nextTransactions.putAll(taskOutput.getColumns());
        nextTransactions.put(TaskVariable.TRANSACTION_ID.toString(), transaction.getUuid().toString());
        nextTransactions.put(TaskVariable.TRANSACTION_STATUS.toString(), transaction.getStatus());
        nextTransactions.put(TaskVariable.PARENT_TRANSACTION_ID.toString(), parentTransactionOptional
                .map(value -> value.getUuid().toString())
                .orElse(""));

        return TaskResult.of(nextTransactions);
    }
}
