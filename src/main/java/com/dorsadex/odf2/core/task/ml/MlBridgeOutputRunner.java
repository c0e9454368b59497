/*
 * Applies a machine learning model's output to the business entity it was produced for. Inside
 * doWithCurrentTransaction, it reads the "_sys_entity_id" variable written by MlBridgeInputRunner
 * and loads that entity from the task's repository, failing if the entity is absent. It then reads
 * the optional model error, model result, process time and correlation id. A non-empty error is
 * routed to processModelError; otherwise processModelResult is called. Transactions in unsupported
 * statuses get unchanged output.
 */
package com.dorsadex.odf2.core.task.ml;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.webharvest.TaskInput;

import java.util.UUID;
import java.util.function.Predicate;

import javax.inject.Inject;

/**
 * A runner for {@link MlBridgeOutputTask}.
 */
public class MlBridgeOutputRunner implements OdfSingleResultTaskRunner<MlBridgeOutputTask<?>> {

    public static final Predicate<CurrentTransaction> SUPPORTED_STATUS = TransactionStatus.anyAppliesTo(TransactionStatus.INTAKE_IN_PROGRESS,
            TransactionStatus.PROCESSING_IN_PROGRESS, TransactionStatus.SUBMISSION_IN_PROGRESS);

    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;
    private final TaskInput taskInput;

    @Inject
    public MlBridgeOutputRunner(CurrentTransaction currentTransaction, TransactionOperation transactionOperation, TaskInput taskInput) {
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
        this.taskInput = taskInput;
    }

    @Override
    public SingleResult run(MlBridgeOutputTask<?> task) {
        return runParametrized(task);
    }

    private <T extends BusinessEntity> SingleResult runParametrized(MlBridgeOutputTask<T> task) {
        if (SUPPORTED_STATUS.test(currentTransaction)) {
            return transactionOperation.doWithCurrentTransaction(() -> {
                TransactionalEntityRepository<T> businessEntityRepository = task.getBusinessEntityRepository();

                // The entity id is required; UUID.fromString throws IllegalArgumentException if
                // the value is not a well-formed UUID.
                String entityId = taskInput.getRequiredVariable("_sys_entity_id");
                T entity = businessEntityRepository.findById(UUID.fromString(entityId))
                        .orElseThrow(() -> new OdfException(String.format("The object with uuid \"%s\" could not be " +
                                "found in the repository. Please check the repository you selected in the " +
                                "getBusinessEntityRepository method.", entityId)));

                // Missing variables become empty strings, so the task methods never receive null
                // for these four arguments from this runner.
                String modelError = taskInput.getVariable("model_error").orElse("");
                String modelResult = taskInput.getVariable("model_result").orElse("");
                String processTime = taskInput.getVariable("_sys_automl_process_time").orElse("");
                String correlationId = taskInput.getVariable("_sys_automl_correlation_id").orElse("");

                // An error takes precedence: if both model_error and model_result are set, only
                // processModelError runs. If both are absent, processModelResult receives an empty
                // string.
                if (!modelError.isEmpty()) {
                    task.processModelError(modelError, processTime, correlationId, entity);
                } else {
                    task.processModelResult(modelResult, processTime, correlationId, entity);
                }
            });
        }

        // This line is reached only when the status check fails, because the supported path
        // returns from inside the if block.
        return transactionOperation.unchangedTransactionOutput();
    }

}
