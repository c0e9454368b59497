/*
 * Defines a join-by-parent task, run by JoinByParentTransactionRunner: it names the repository
 * read for each child's entities and the one written for the result, and merges the children's
 * entities into one output entity.
 */
package com.dorsadex.odf2.transaction.task.join;

import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.task.AbstractTransactionConsumingTaskRunner;
import com.dorsadex.odf2.transaction.task.TransactionConsumingTask;

import java.util.Collection;

public interface JoinByParentTransactionTask<T extends OdfTransactionalEntity,
        O extends OdfTransactionalEntity> extends TransactionConsumingTask {

    @Override
    default Class<? extends AbstractTransactionConsumingTaskRunner<?>> getRunnerClass() {
        return JoinByParentTransactionRunner.class;
    }

    TransactionalEntityRepository<T> getInputEntityRepository();

    TransactionalEntityRepository<O> getOutputEntityRepository();

    /**
     * Receives the entities of all children at once; the collection is empty when no child has
     * any.
     */
    O transformEntities(Collection<T> entities);

}
