package com.dorsadex.odf2.core.task.intake;

import com.dorsadex.odf2.core.orm.model.InputEntity;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.OdfTaskRunner;

import java.util.Collection;

/**
 * It is a job of provider tasks to acquire external input and convert it to {@link InputEntity}s
 */
public interface InputProviderTask<T extends InputEntity> extends OdfTask {

    /**
     * Provider tasks run through InputProviderTaskRunner, which opens one new transaction per
     * entity and reports each one as a separate result.
     */
    @Override
    default Class<? extends OdfTaskRunner<?>> getRunnerClass() {
        return InputProviderTaskRunner.class;
    }

    /**
     * Checks producing system for new input
     */
    Collection<T> queryInputEntities();

    /**
     * Saves entity as a first object in a new transaction, that will be created by a runner
     */
    void saveInputEntity(T inputEntity);
}
