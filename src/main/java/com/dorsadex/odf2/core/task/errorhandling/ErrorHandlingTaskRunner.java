/*
 * Runs an error-handling task against the current transaction. It loads the transaction's recorded
 * errors and writes them into output columns, then either hands the transaction to the task's
 * automatic handling or marks it for abort. The outcome is written as a new transaction status
 * column plus a resolution flag. The result row is then built from the transaction, the task input
 * and those output columns.
 */
package com.dorsadex.odf2.core.task.errorhandling;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.ErrorEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.webharvest.TaskInput;
import com.dorsadex.odf2.core.webharvest.TaskOutput;
import com.dorsadex.odf2.core.webharvest.TaskVariable;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ErrorHandlingTaskRunner implements OdfSingleResultTaskRunner<ErrorHandlingTask> {
    private final TaskInput taskInput;
    private final CurrentTransaction currentTransaction;
    private final ErrorRepository errorRepository;
    private final TaskOutput taskOutput;

    @Inject
    public ErrorHandlingTaskRunner(TaskInput taskInput,
                                   CurrentTransaction currentTransaction,
                                   ErrorRepository errorRepository,
                                   TaskOutput taskOutput) {

        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.errorRepository = errorRepository;
        this.taskOutput = taskOutput;
    }

    @Override
    public SingleResult run(ErrorHandlingTask task) {
        // Without a transaction, no errors are read and no columns are set, so the input variables
        // pass through unchanged.
        if (currentTransaction.isPresent()) {
            Transaction transaction = currentTransaction.get();
            List<ErrorEntity> errorEntities = errorRepository.findAll(transaction.getUuid());
            addErrorEntityInfo(errorEntities);

            // An empty error list matches nothing, so a transaction with no recorded errors takes
            // the automatic path.
            if (!isNeedManualErrorHandling(errorEntities, task)) {
                try {
                    task.automationHandling(transaction);
                    // Success records resolution false and the status chosen by the task.
                    outputColumnsUpdate(false, task.updateTransactionStatus());
                } catch (OdfException ex) {
                    // A failure in automatic handling falls back to the same outcome as manual
                    // handling: resolution true and ABORTED.
                    outputColumnsUpdate(true, TransactionStatus.ABORTED);
                }
                return OdfSingleResultTaskRunner.singleTransaction(transaction, taskInput, taskOutput);
            }
            // At least one error needs manual handling, so automatic handling is skipped entirely.
            outputColumnsUpdate(true, TransactionStatus.ABORTED);
            return OdfSingleResultTaskRunner.singleTransaction(transaction, taskInput, taskOutput);
        }

        return OdfSingleResultTaskRunner.singleUnchangedTransaction(taskInput, taskOutput);
    }

    private void outputColumnsUpdate(boolean resolution, TransactionStatus transactionStatus) {
        // Both columns must be set before the result row is built, because that row copies the
        // output columns at the moment it is built.
        taskOutput.setColumn(TaskVariable.NEW_TRANSACTION_STATUS.toString(), transactionStatus.toString());
        taskOutput.setColumn("resolution", String.valueOf(resolution));
    }

    private void addErrorEntityInfo(List<ErrorEntity> errorEntities) {
        taskOutput.setColumn("error_bp_uuid", getErrorEntityInfo(errorEntities, ErrorEntity::getBusinessProcessUuid));
        taskOutput.setColumn("error_code", getErrorEntityInfo(errorEntities, ErrorEntity::getErrorCode));
        taskOutput.setColumn("error_type", getErrorEntityInfo(errorEntities, ErrorEntity::getType));
        taskOutput.setColumn("error_short_description", getErrorEntityInfo(errorEntities, ErrorEntity::getShortDescription));
        taskOutput.setColumn("error_full_description", getErrorEntityInfo(errorEntities, ErrorEntity::getFullDescription));
        // Times are formatted with a fresh SimpleDateFormat in the JVM's default time zone, and
        // absent times show as null.
        taskOutput.setColumn("error_time_occurred", getErrorEntityInfo(errorEntities,
                (e) -> e.getTimeOccurred() != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(e.getTimeOccurred()) : null));
        taskOutput.setColumn("error_root_transaction_uuid", getErrorEntityInfo(errorEntities,
                (e) -> e.getRootTransaction() != null ? e.getRootTransaction().getUuid() : null));
    }

    private boolean isNeedManualErrorHandling(List<ErrorEntity> errorEntities, ErrorHandlingTask task) {
        return errorEntities.stream().anyMatch(task::isNeedManualErrorHandling);
    }

    /**
     * Joins one field from every error into list form: codes E1 and E2 give "[E1, E2]", no errors
     * give "[]", and a null field shows as "null".
     */
    private String getErrorEntityInfo(List<ErrorEntity> errorEntities, Function<ErrorEntity, Object> function) {
        return errorEntities.stream().map(function).map(String::valueOf).collect(Collectors.toList()).toString();
    }
}
