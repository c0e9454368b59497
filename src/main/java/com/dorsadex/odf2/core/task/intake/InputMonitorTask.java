package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.monitor.MonitorTask;

import java.util.Collection;

/**
 * It is a job of monitoring tasks to acquire monitored data and convert it to {@link InputEntity}
 */
public interface InputMonitorTask<T extends InputEntity> extends MonitorTask {

    /**
     * Monitor tasks run through InputMonitorTaskRunner, which opens one new transaction for each
     * entity that queryInputEntities returns.
     */
    @Override
    default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
        return InputMonitorTaskRunner.class;
    }

    /**
     * Checks producing system for new data
     */
    Collection<T> queryInputEntities();

    /**
     * Saves entity as a first object in a new transaction, that will be created by a runner
     */
    void saveInputEntity(T inputEntity);
}
