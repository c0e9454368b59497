package com.dorsadex.odf2.core.task.iteration.split;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;
import java.util.stream.Stream;

/**
 * Split Transaction tasks are used to split processing of a single transaction to MULTIPLE transactions.
 * <p>
 * <p>This is helpful in the case when some entity is complex or has several elements that have to be processed
 * differently. Due to its complexity, it is easier to decompose a Transaction to some simpler entities
 * and process them independently.</p>
 * <p>
 * <p><b>Note:</b> This approach makes sense only in case of processing logic for child entities
 * differs from the parent's one. Otherwise, a task can implement single entity processing logic
 * and be iterated using {@link IterateOverTransactionTask} or {@link IterateOverReferencingEntityTask}.</p>
 *
 * <p>This is a terminated task. You just define the logic of an entity splitting using
 * {@link #splitEntity(OdfTransactionalEntity)}. All other job will be done by the runner {@link SplitTransactionRunner}</p>
 */
public interface SplitTransactionTask<T extends OdfTransactionalEntity, O extends OdfTransactionalEntity> extends OdfTask {

    /**
     * Binds every implementation to SplitTransactionRunner, which does the repository reads, child
     * creation and parent status update.
     */
    @Override
    default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
        return SplitTransactionRunner.class;
    }

    /**
     * Cancel current transaction and retry it from the same task after specified delay.
     *
     * @param delayBeforeRetry delay before transaction retry
     */
    default void cancelAndRetryAfter(Duration delayBeforeRetry) {
        // SplitTransactionRunner rethrows this exception instead of reporting it as a task
        // failure. Calling it from splitEntity therefore aborts the whole split, and no children
        // are created.
        throw new RetryRequiredException(delayBeforeRetry);
    }

    /**
     * @return the repository, providing entity for splitting
     */
    TransactionalEntityRepository<T> getInputEntityRepository();

    /**
     * @return the repository, to which all new entities for child transactions will be stored
     */
    TransactionalEntityRepository<O> getOutputEntityRepository();

    /**
     * Performs splitting logic.<p>
     * Properties of child entities should be copied from parent if necessary. The {@code transaction} property
     * does not need to be set in child entities.</p>
     *
     * @param entity An entity to be split.
     * @return A stream of entities to be stored in child transaction.
     */
    Stream<O> splitEntity(T entity);
}
