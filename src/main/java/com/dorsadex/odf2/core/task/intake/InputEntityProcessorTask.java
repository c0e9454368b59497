package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;
import java.util.Collection;
import java.util.UUID;

/**
 * Intended to be used with tasks that take entities from a transaction and analyze/save them, but
 * do not produce new transaction
 */
public interface InputEntityProcessorTask<T extends InputEntity> extends OdfSingleResultTask {

    /**
     * Binds this task type to the runner that finds, processes and saves the entities of the
     * current transaction.
     */
    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        return InputEntityProcessorTaskRunner.class;
    }

    /**
     * Retrieves input from transaction
     */
    Collection<T> findInputEntities(UUID transactionId);

    /**
     * Processes input entities
     */
    void processInputEntities(Collection<T> inputEntities);

    /**
     * Persists input entities
     */
    void saveInputEntities(Collection<T> inputEntities);

    /**
     * Always throws, so any step after this call in the same run is skipped; the delay is carried
     * by RetryRequiredException.
     */
    default void cancelAndRetryAfter(Duration delayBeforeRetry) {
        throw new RetryRequiredException(delayBeforeRetry);
    }
}
