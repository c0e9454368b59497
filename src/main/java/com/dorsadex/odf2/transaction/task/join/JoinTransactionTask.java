/*
 * Defines a key-based join, run by JoinTransactionRunner: transactions with the same key pool
 * their input entities until the task picks a set to merge into one output entity.
 */
package com.dorsadex.odf2.transaction.task.join;

import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.task.AbstractTransactionConsumingTaskRunner;
import com.dorsadex.odf2.transaction.task.TransactionConsumingTask;

import java.util.Collection;

public interface JoinTransactionTask<T extends OdfTransactionalEntity,
        O extends OdfTransactionalEntity> extends TransactionConsumingTask {

    @Override
    default Class<? extends AbstractTransactionConsumingTaskRunner<?>> getRunnerClass() {
        return JoinTransactionRunner.class;
    }

    String getKey();

    TransactionalEntityRepository<T> getInputEntityRepository();

    TransactionalEntityRepository<O> getOutputEntityRepository();

    /**
     * Gets every entity waiting under the key, this run's included. Returning an empty collection
     * joins nothing and leaves all of them waiting.
     */
    Collection<T> chooseEntitiesForJoin(Collection<T> entities);

    O transformEntities(Collection<T> entities);

    /**
     * The runner also uses this default when the key is null or empty.
     */
    default String getPoolKey() {
        return "JOIN_TRANSACTION_POOL_KEY";
    }

}
