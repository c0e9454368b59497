/*
 * Marks a task that takes no input: getRunnerClass selects GenericTaskRunner, which calls the
 * task's no-argument run method.
 */
package com.dorsadex.odf2.core.task.generic;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

public interface GenericTask extends OdfTask {

  @Override
  default Class<? extends OdfTaskRunner<GenericTask>> getRunnerClass() {
    return GenericTaskRunner.class;
  }

  TaskRunnerOutput run();
}
