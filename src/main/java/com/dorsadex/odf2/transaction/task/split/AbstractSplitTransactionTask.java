/*
 * Base for tasks that split the current transaction into child transactions and report them as
 * results. It holds the current transaction, repository, builder and task input that subclasses
 * share. Subclasses create each child through createChildTransaction, which also marks the parent
 * as split. They then turn the collected children into TransactionResult values with result or
 * resultCollector. As a MultiTransactionalTask it is run by MultiTransactionalTaskRunner unless a
 * subclass overrides getRunnerClass.
 */
package com.dorsadex.odf2.transaction.task.split;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionBuilder;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.SplitStatus;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.task.transactional.MultiTransactionalTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class AbstractSplitTransactionTask implements MultiTransactionalTask {

    protected final CurrentTransaction currentTransaction;
    protected final TransactionRepository transactionRepository;
    protected final TransactionBuilder transactionBuilder;
    protected final TaskInput taskInput;

    @Inject
    protected AbstractSplitTransactionTask(
            CurrentTransaction currentTransaction,
            TransactionRepository transactionRepository,
            TransactionBuilder transactionBuilder,
            TaskInput taskInput
    ) {
        this.currentTransaction = currentTransaction;
        this.transactionRepository = transactionRepository;
        this.transactionBuilder = transactionBuilder;
        this.taskInput = taskInput;
    }

    protected Transaction createChildTransaction() {
        // The child is built from the parent and stored before the parent's status changes. Only
        // the parent object returned by currentTransaction.get() is changed here.
        // MultiTransactionalTaskRunner calls updateIfLoaded after the task runs.
        final Transaction child = transactionBuilder.byParent(currentTransaction.get());
        transactionRepository.create(child);
        currentTransaction.get().setSplitStatus(SplitStatus.SPLIT.toString());
        return child;
    }

    protected Collection<TransactionResult> result(Collection<Transaction> transactions) {
        // Maps each transaction, in order, to one result bound to the same task input; an empty
        // collection gives an empty list.
        return transactions.stream().map(t -> new TransactionResult(taskInput, t)).collect(Collectors.toList());
    }

    /**
     * Does the same mapping as result, but as a Collector that yields an ArrayList. The combiner
     * is used only when a parallel stream merges partial lists, and it appends the right list to
     * the left.
     */
    protected Collector<Transaction, ArrayList<TransactionResult>, ArrayList<TransactionResult>> resultCollector() {
        return Collector.of(
                ArrayList::new,
                (builder, entry) -> builder.add(new TransactionResult(taskInput, entry)),
                (left, right) -> {
                    left.addAll(right);
                    return left;
                }
        );
    }

}
