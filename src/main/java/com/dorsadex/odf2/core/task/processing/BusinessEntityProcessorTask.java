package com.dorsadex.odf2.core.task.processing;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;
import java.util.Collection;
import java.util.UUID;

/**
 * Processor for entities derived from {@link com.dorsadex.odf2.core.orm.model.BusinessEntity} class
 */
public interface BusinessEntityProcessorTask<T extends BusinessEntity> extends OdfSingleResultTask {

    /**
     * Runs through BusinessEntityProcessorTaskRunner, which calls find, process and save in that
     * order on one shared collection.
     */
    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        return BusinessEntityProcessorTaskRunner.class;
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
     * Gets the current transaction's id; the returned collection goes unchanged to
     * processBusinessEntities and then to saveBusinessEntities.
     */
    Collection<T> findBusinessEntities(UUID transactionId);

    /**
     * Returns nothing, so any changes must be made to the given entities in place.
     */
    void processBusinessEntities(Collection<T> businessEntities);

    /**
     * Saves the business entities after they have been processed.
     *
     * @param businessEntities to save
     */
    void saveBusinessEntities(Collection<T> businessEntities);
}
