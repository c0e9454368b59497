package com.dorsadex.odf2.core.task.iteration.join;

import com.dorsadex.odf2.core.orm.model.OdfTransactionalEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.Collection;

/**
 * When some part of task is being split by a certain criteria, all the created entities are attached
 * to a transaction. This task could be used further in the chain to join the splitted entities with
 * same parent transaction. Task takes the parent transaction uuid and queries all children
 */
public interface JoinByParentTransactionTask<T extends OdfTransactionalEntity, O extends OdfTransactionalEntity>
        extends OdfSingleResultTask {

    /**
     * Run by JoinByParentTransactionRunner, which calls transformEntities once, when the last
     * child of a parent joins, and attaches the result to that parent.
     */
    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        return JoinByParentTransactionRunner.class;
    }

    /**
     * The associated inputEntityRepository used to take entities for transformation
     */
    TransactionalEntityRepository<T> getInputEntityRepository();

    /**
     * The associated outputEntityRepository used to save aggregated output entity
     */
    TransactionalEntityRepository<O> getOutputEntityRepository();

    /**
     * Transforms to output entity
     */
    O transformEntities(Collection<T> entities);

}
