/*
 * Builds the dependency injector for one task class and runs the task through its runner, turning
 * every ending into a returned output or a thrown failure. The constructor adds the injector, core
 * and error-handling modules to the graph. runTask then adds the modules the task type requires,
 * builds the injector, runs the construction hooks and either runs or skips the task. Each path
 * calls BeforeExitAction before leaving, and a RetryRequiredException schedules a retry instead of
 * going to error handling.
 */
package com.dorsadex.odf2.core;

import com.dorsadex.odf2.core.cdi.Injector;
import com.dorsadex.odf2.core.cdi.InjectorModule;
import com.dorsadex.odf2.core.cdi.ModuleGraph;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.context.TaskRetryService;
import com.dorsadex.odf2.core.errorhandling.DefaultErrorHandlingModule;
import com.dorsadex.odf2.core.errorhandling.ErrorHandlingLogic;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.settings.UseCaseSettingsLoader;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.AbsentOutput;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.Variation;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Odf {

  private static final Logger logger = LoggerFactory.getLogger(Odf.class);

  private final ModuleGraph moduleGraph;
  /**
   * Null until runTask builds it; the injector module reads it through getInjector, and each
   * runTask call replaces it.
   */
  private Injector injector;

  public static OdfBuilder builder() {
    return new OdfBuilder();
  }

  public Odf(Map<String, String> input, ModuleGraph moduleGraph) {
    // This takes a method reference rather than the injector, because the injector is built only
    // in runTask from these modules.
    moduleGraph.addModule(new InjectorModule(this::getInjector));
    moduleGraph.addModule(new OdfCoreModule(input));
    // The error handling module is chosen once, here.
    UseCaseSettings legacyUseCaseSettings = new UseCaseSettingsLoader().loadSettings();
    moduleGraph.addModule(getErrorHandlingModule(legacyUseCaseSettings));
    this.moduleGraph = moduleGraph;
  }

  private Injector getInjector() {
    return injector;
  }

  public <T extends OdfTask> OdfOutput runTask(Class<T> taskClass) {
    // The modules that the task type requires and the host did not add join before the injector
    // is built.
    Stream.of(List.of(taskClass), ClassUtils.getAllSuperclasses(taskClass), ClassUtils.getAllInterfaces(taskClass))
        .flatMap(List::stream).map(type -> type.getAnnotation(Requires.class)).filter(Objects::nonNull)
        .flatMap(requires -> Stream.of(requires.value())).forEach(moduleGraph::addModuleIfAbsent);
    injector = new Injector(moduleGraph.getAllModules());
    // Task and runner are both resolved from the injector, so their own dependencies are injected
    // too.
    T odfTask = injector.instance(taskClass);

    @SuppressWarnings("unchecked")
    OdfTaskRunner<T> runner = (OdfTaskRunner<T>) injector.instance(odfTask.getRunnerClass());

    String taskName = odfTask.getClass().getName();
    Variation taskVariation = injector.instance(Variation.class);
    logger.info("Instantiated '{}' bot task with variation ID = '{}'", taskName, taskVariation.getId());

    BeforeExitAction beforeExit = new BeforeExitAction(taskName, injector);

    try {
      // Runner hooks run before task hooks; each hook failure is wrapped in its own exception type
      // and then handled like any task exception below.
      callAfterConstruction(runner);
      callAfterConstruction(odfTask);

      boolean shouldRun = runner.shouldRun(odfTask);
      if (shouldRun) {
        TaskRunnerOutput result = runner.run(odfTask);
        runner.afterRunning(odfTask, result);
        beforeExit.apply();
        return result;
      } else {
        // When the runner declines to run the task, the task input converted to a result is what
        // gets returned.
        SingleResult result = injector.instance(TaskInput.class).asResult();
        runner.insteadOfRunning(odfTask, result);
        beforeExit.apply();
        return result;
      }
    } catch (RetryRequiredException e) {
      beforeExit.apply(e);

      OdfTime odfTime = injector.instance(OdfTime.class);
      TaskRetryService taskRetryService = injector.instance(TaskRetryService.class);
      Duration delayBeforeRetry = e.getDelayBeforeRetry();
      // Uses the injected clock; for example, a time of 10:00 plus a PT5M delay schedules the
      // retry for 10:05.
      Instant retryAt = Instant.now(odfTime.getClock()).plus(delayBeforeRetry);
      taskRetryService.scheduleRetry(retryAt);

      logger.info("{} will be retried in {} (at {})", taskClass.getSimpleName(), delayBeforeRetry, retryAt);
      return new AbsentOutput();
    } catch (Exception taskException) {
      ErrorHandlingLogic errorHandlingLogic = injector.instance(ErrorHandlingLogic.class);
      OdfOutput output;
      // The runner's handler may return an output in place of the failure, or throw.
      try {
        output = runner.handleException(odfTask, errorHandlingLogic, taskException);
      } catch (Exception errorHandlingException) {
        // If the handler's exception chain already contains the task exception, rethrowing the
        // handler's exception keeps both; otherwise the handler's exception is suppressed onto the
        // original, which is thrown.
        if (ExceptionUtils.getThrowableList(errorHandlingException).contains(taskException)) {
          beforeExit.apply(errorHandlingException);
          throw errorHandlingException;
        } else {
          taskException.addSuppressed(errorHandlingException);
          beforeExit.apply(taskException);
          throw taskException;
        }
      }
      // Cleanup still gets the task exception, so an open-connection failure carries it as its
      // cause.
      beforeExit.apply(taskException);
      return output;
    }
  }

  private void callAfterConstruction(OdfTask task) {
    try {
      task.afterConstruction();
    } catch (Exception e) {
      throw new OdfTaskAfterConstructionException(e);
    }
  }

  private void callAfterConstruction(OdfTaskRunner<?> runner) {
    try {
      runner.afterConstruction();
    } catch (Exception e) {
      throw new OdfRunnerAfterConstructionException(e);
    }
  }

  /**
   * Falls back to DefaultErrorHandlingModule when handling is disabled, the class name is blank,
   * the class can't be loaded, or it isn't an OdfModule; for example, a name with no class on the
   * classpath logs a warning and returns the default.
   */
  private Class<? extends OdfModule> getErrorHandlingModule(UseCaseSettings useCaseSettings) {
    if (useCaseSettings.isErrorHandlingEnabled()) {
      String errorHandlingModuleClass = useCaseSettings.getErrorHandlingModule();
      if (StringUtils.isNotBlank(errorHandlingModuleClass)) {
        try {
          Class<?> aClass = Class.forName(errorHandlingModuleClass);
          return aClass.asSubclass(OdfModule.class);
        } catch (ClassNotFoundException e) {
          logger.warn(String.format("Unable to find error handling module class '%s'. Using default error handling logic.",
              errorHandlingModuleClass), e);
          return DefaultErrorHandlingModule.class;
        } catch (ClassCastException e) {
          logger.warn(String.format("Error handling module class '%s' must implement OdfModule. Using default error handling logic.",
              errorHandlingModuleClass), e);
          return DefaultErrorHandlingModule.class;
        }
      }
    }
    return DefaultErrorHandlingModule.class;
  }


}
