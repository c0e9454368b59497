/*
 * Runs a task of type T. Each default hook forwards to the hook of the same name on the task, so a
 * runner overrides a method only when it must change what the task does.
 */
package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.errorhandling.ErrorHandlingLogic;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

public interface OdfTaskRunner<T extends OdfTask> {

  default void afterConstruction() {
  }

  default boolean shouldRun(T task) {
    return task.shouldRun();
  }

  TaskRunnerOutput run(T task);

  default void afterRunning(T task, TaskRunnerOutput result) {
    task.afterRunning(result);
  }

  /**
   * Takes a SingleResult, which is narrower than the TaskRunnerOutput the task hook accepts, so
   * callers of this hook must pass a single-row result.
   */
  default void insteadOfRunning(T task, SingleResult result) {
    task.insteadOfRunning(result);
  }

  default OdfOutput handleException(T task, ErrorHandlingLogic errorHandlingLogic, Exception exception) {
    return task.handleException(errorHandlingLogic, exception);
  }

}
