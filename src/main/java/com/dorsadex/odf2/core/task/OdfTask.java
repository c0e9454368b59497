/*
 * Defines the task contract: each task names the runner class that executes it and may override
 * hooks for setup, a run guard, handling after running or instead of running, and error handling.
 * By default the hooks do nothing, return true, or hand the exception to the supplied
 * ErrorHandlingLogic.
 */
package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.RetryRequiredException;
import com.dorsadex.odf2.core.errorhandling.ErrorHandlingLogic;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

import java.time.Duration;

public interface OdfTask {

  Class<? extends OdfTaskRunner<?>> getRunnerClass();

  default void afterConstruction() {
  }

  default boolean shouldRun() {
    return true;
  }

  default void afterRunning(TaskRunnerOutput result) {
  }

  default void insteadOfRunning(TaskRunnerOutput result) {
  }

  default OdfOutput handleException(ErrorHandlingLogic errorHandlingLogic, Exception exception) {
    return errorHandlingLogic.handleException(exception, this);
  }

  /**
   * Never returns normally; the thrown RetryRequiredException carries the delay to whatever code
   * catches it.
   */
  default void cancelAndRetryAfter(Duration delayBeforeRetry) {
    throw new RetryRequiredException(delayBeforeRetry);
  }
}
