/*
 * Lets a task do its work directly from a TaskInput: getRunnerClass points the framework at the
 * nested Runner, which receives the TaskInput by injection and passes it to the task's own run
 * method.
 */
package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

import javax.inject.Inject;

public interface AdHocTask extends OdfTask {

  @Override
  default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
    return Runner.class;
  }

  TaskRunnerOutput run(TaskInput taskInput);

  public static class Runner implements OdfTaskRunner<AdHocTask> {

    private final TaskInput taskInput;

    @Inject
    public Runner(TaskInput taskInput) {
      this.taskInput = taskInput;
    }

    @Override
    public TaskRunnerOutput run(AdHocTask task) {
      return task.run(taskInput);
    }
  }
}
