/*
 * Contract for tasks that split one transaction into several. It names the repository that
 * entities of the current transaction are read from and the repository that split results are
 * saved to. It also gives the rule that turns one input entity into zero or more outputs, and
 * SplitTransactionRunner runs such tasks.
 */
package com.dorsadex.odf2.transaction.task.split;

import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.task.AbstractTransactionConsumingTaskRunner;
import com.dorsadex.odf2.transaction.task.TransactionConsumingTask;

import java.util.stream.Stream;

public interface SplitTransactionTask<T extends OdfTransactionalEntity, O extends OdfTransactionalEntity>
        extends TransactionConsumingTask {

    @Override
    default Class<? extends AbstractTransactionConsumingTaskRunner<?>> getRunnerClass() {
        return SplitTransactionRunner.class;
    }

    TransactionalEntityRepository<T> getInputEntityRepository();

    TransactionalEntityRepository<O> getOutputEntityRepository();

    Stream<O> splitEntity(T entityToSplit);
}
