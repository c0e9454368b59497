/*
 * Monitor task contract that creates transactions for freshly generated entities and also
 * re-collects transactions by error status, run by TransactionGenerateAndCollectMonitorTaskRunner.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public interface TransactionGenerateAndCollectMonitorTask<T extends OdfTransactionalEntity> extends MonitorTask {

    @Override
    default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
        return TransactionGenerateAndCollectMonitorTaskRunner.class;
    }

    /**
     * Generate transaction parametrized entities (links, request,...)
     * @return - Transaction parametrized entities
     */
    Collection<T> queryEntities();

    /**
     * Passing the transaction to entity and save it
     */

    void saveEntity(T entity);

    String getErrorStatusToMonitor();

    /**
     * The empty default makes the runner keep every transaction with the monitored error status,
     * whatever its status.
     */
    default Set<String> getStatusesToMonitor() {
        return Collections.emptySet();
    }

    /**
     * Given to new transactions when they start and to collected ones before they are updated.
     */
    String getStatusToSet();

    /**
     * The null default means collected transactions get their error status set to null.
     */
    default String getErrorStatusToSet() {
        return null;
    }

    default void doWithTransaction(Transaction transaction) {
    }
}
