package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;
import java.util.Collection;
import java.util.UUID;

/**
 * Task responsible for converting inputs to business entities. During this task following conditions must be met:
 * <ul>
 *   <li>Transaction status matches {@link com.dorsadex.odf2.core.orm.model.TransactionStatus#PROCESSING_IN_PROGRESS}</li>
 * </ul>
 */
public interface InputConverterTask<I extends InputEntity, O extends BusinessEntity> extends OdfSingleResultTask {

    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        // Runs through InputConverterTaskRunner, which reads, converts and saves only while the
        // transaction is PROCESSING_IN_PROGRESS.
        return InputConverterTaskRunner.class;
    }

    /**
     * Throws an exception to cancel the task execution.
     * The task is meant to be retried after <code>delayBeforeRetry</code> time.
     *
     * @param delayBeforeRetry time to wait before the task will be retried
     * @throws com.dorsadex.odf2.core.transaction.RetryRequiredException to cancel the task.
     */
    default void cancelAndRetryAfter(Duration delayBeforeRetry) {
        throw new RetryRequiredException(delayBeforeRetry);
    }

    /**
     * Gets the current transaction's id; the result goes directly to processInputEntities.
     */
    Collection<I> findInputEntities(UUID transactionId);

    /**
     * Convert input entities to business entities
     * Implementation should not include saving a business entity, for this purpose use the following method
     *
     * @param inputEntities for conversion
     * @return business entities that are prepared for saving, they will be saved by {@link InputConverterTaskRunner}
     */
    Collection<O> processInputEntities(Collection<I> inputEntities);

    /**
     * Gets the converted entities after the runner has attached the current transaction to each
     * one. Implementations need not set it themselves.
     */
    void saveBusinessEntities(Collection<O> businessEntities);
}
