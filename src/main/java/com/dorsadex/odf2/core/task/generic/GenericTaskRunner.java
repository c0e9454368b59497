/*
 * Executes a GenericTask by calling its no-argument run; the other hooks keep the OdfTaskRunner
 * defaults, which forward to the task.
 */
package com.dorsadex.odf2.core.task.generic;

import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

public class GenericTaskRunner implements OdfTaskRunner<GenericTask> {

  @Override
  public TaskRunnerOutput run(GenericTask task) {
    return task.run();
  }
}
