package com.dorsadex.odf2.core.task.iteration.join;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.Collection;

/**
 * Common join mechanism that collects entities of transactions by key into a persistent pool and
 * joins the chosen ones into one output entity.
 */
public interface JoinTransactionTask<T extends OdfTransactionalEntity, O extends OdfTransactionalEntity>
        extends OdfSingleResultTask {

    /**
     * Run by JoinTransactionRunner, which passes chooseEntitiesForJoin every entity pooled under
     * getKey. Returning an empty collection defers the join; returned entities are removed from
     * the pool and passed to transformEntities.
     */
    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        return JoinTransactionRunner.class;
    }

    /**
     * unique key for joining
     */
    String getKey();

    /**
     * The associated inputEntityRepository used to take entities for transformation
     */
    TransactionalEntityRepository<T> getInputEntityRepository();

    /**
     * The associated outputEntityRepository used to save aggregated output entity
     */
    TransactionalEntityRepository<O> getOutputEntityRepository();

    /**
     * Fills batch and returns back entities that could be merged in one entity
     */
    Collection<T> chooseEntitiesForJoin(Collection<T> entities);

    /**
     * Transforms to output entity
     */
    O transformEntities(Collection<T> entities);

}
