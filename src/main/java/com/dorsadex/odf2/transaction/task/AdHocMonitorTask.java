/*
 * Lets a task act as a monitor by supplying its own transaction query, with a nested runner built
 * on AbstractMonitorTaskRunner. The runner forwards the monitor identity and the query to the
 * task. After the base class builds each per-transaction result or loop record, the runner passes
 * it to the task's hooks, so the task can add to it before it is returned. By default each task
 * gets its own monitor identity, and both hooks do nothing.
 */
package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.task.monitor.AbstractMonitorTaskRunner;
import com.dorsadex.odf2.transaction.task.monitor.MonitorFactory;
import com.dorsadex.odf2.transaction.task.monitor.MonitorIdentity;
import com.dorsadex.odf2.transaction.task.monitor.MonitorPerTask;
import com.dorsadex.odf2.transaction.task.monitor.MonitorTask;
import com.dorsadex.odf2.transaction.task.monitor.StaleMonitorsDetector;

import java.util.Collection;

import javax.inject.Inject;

public interface AdHocMonitorTask extends MonitorTask {
  class Runner extends AbstractMonitorTaskRunner<AdHocMonitorTask> {
    @Inject
    public Runner(MonitorFactory monitorFactory, TaskInput taskInput,
                  StaleMonitorsDetector staleMonitorsDetector) {
      super(monitorFactory, taskInput, staleMonitorsDetector);
    }

    @Override
    public MonitorIdentity getMonitorIdentity(AdHocMonitorTask task) {
      return task.getMonitorIdentity();
    }

    @Override
    protected Collection<Transaction> queryTransactions(AdHocMonitorTask task) {
      return task.queryTransactions();
    }

    @Override
    protected SingleResult createTransactionResult(Transaction transaction, AdHocMonitorTask task) {
      // The hook runs after the base result is built, so changes the task makes to it are kept in
      // the returned value.
      final SingleResult singleResult = super.createTransactionResult(transaction, task);
      task.afterCreatingTransactionResult(transaction, singleResult);
      return singleResult;
    }

    @Override
    protected SingleResult loopRecord(AdHocMonitorTask task) {
      final SingleResult singleResult = super.loopRecord(task);
      task.afterCreatingLoopRecord(singleResult);
      return singleResult;
    }
  }

  @Override
  default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
    // Binding the interface to its nested runner means an implementing task only has to supply
    // queryTransactions.
    return Runner.class;
  }

  default MonitorIdentity getMonitorIdentity(){
    // A new identity instance is created on each call.
    return new MonitorPerTask();
  }

  Collection<Transaction> queryTransactions();

  default void afterCreatingTransactionResult(Transaction transaction, SingleResult result) {
  }

  default void afterCreatingLoopRecord(SingleResult singleResult) {
  }
}
