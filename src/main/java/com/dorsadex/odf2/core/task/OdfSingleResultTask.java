package com.dorsadex.odf2.core.task;

/**
 * Task that always returns single result.
 * See {@link SingleResult}
 */
public interface OdfSingleResultTask extends OdfTask {
    /**
     * Narrows the runner type so this task is always run by a runner producing a SingleResult.
     */
    @Override
    Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass();
}
