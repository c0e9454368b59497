// Example task for the example host. Not part of ODF.
package com.dorsadex.example;

import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

import javax.inject.Inject;

/**
 * Greets the input's "name" with the configured "greeting".
 */
public class GreetingTask implements AdHocTask {

    private final Configuration configuration;

    @Inject
    public GreetingTask(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        String greeting = configuration.getRequiredProperty("greeting");
        return new SingleResult(taskInput).withColumn("greeting", greeting + ", " + taskInput.getRequiredVariable("name") + "!");
    }
}
