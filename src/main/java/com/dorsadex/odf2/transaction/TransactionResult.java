/*
 * Builds a one-row task result that carries a transaction's id, status, parent id, error status
 * and skip-until marker as output columns. Each constructor first seeds the row from the task
 * input's variables through the superclass, then may copy in a transaction. The static
 * applyTransaction writes the same five columns onto any TaskRunnerOutput, so other outputs can
 * reuse it; the instance form targets this result.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

public class TransactionResult extends SingleResult {

    public TransactionResult(TaskInput taskInput) {
        super(taskInput.getVariables());
    }

    public TransactionResult(TaskInput taskInput, Transaction transaction) {
        this(taskInput);
        applyTransaction(transaction);
    }

    /**
     * An empty Optional leaves only the task variables, with none of the transaction columns set.
     */
    public TransactionResult(TaskInput taskInput, Optional<Transaction> transaction) {
        this(taskInput);
        transaction.ifPresent(this::applyTransaction);
    }

    public static void applyTransaction(
            Transaction transaction, TaskRunnerOutput output
    ) {
        // The transaction must already have a UUID; a null one makes this line throw.
        output.setColumn(TaskVariable.TRANSACTION_ID.toString(), transaction.getUuid().toString());
        output.setColumn(TaskVariable.TRANSACTION_STATUS.toString(), transaction.getStatus());
        // An absent error status, parent or skip-until is written as an empty string, so these columns are
        // always set even for a root transaction.
        output.setColumn(
                TaskVariable.PARENT_TRANSACTION_ID.toString(),
                transaction.getParentTransaction()
                        .map(parent -> parent.getUuid().toString())
                        .orElse("")
        );
        output.setColumn(TaskVariable.ERROR_STATUS.toString(), Objects.toString(transaction.getErrorStatus(), ""));
        output.setColumn(TaskVariable.SKIP_UNTIL.toString(), transaction.getSkipUntil().orElse(""));
    }

    public void applyTransaction(Transaction transaction) {
        applyTransaction(transaction, this);
    }


    @Override
    public String toString() {
        // Prints only the row inherited from SingleResult, in the form TransactionResult[row=...].
        return new StringJoiner(", ", getClass().getSimpleName() + "[", "]")
                .add("row=" + row)
                .toString();
    }
}
