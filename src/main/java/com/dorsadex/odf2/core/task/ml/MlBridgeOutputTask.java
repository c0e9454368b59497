package com.dorsadex.odf2.core.task.ml;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

/**
 * <p>
 * A task for processing results of machine learning and applying business logic depending on them.
 * Processing logic can be overridden in the {@link #processModelResult(String, String, String, T)} and
 * {@link #processModelError(String, String, String, T)} methods.
 * </p>
 */
public interface MlBridgeOutputTask<T extends BusinessEntity> extends OdfSingleResultTask {

    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        return MlBridgeOutputRunner.class;
    }

    /**
     * Repository to get a specific ML message (entity) from.
     */
    TransactionalEntityRepository<T> getBusinessEntityRepository();

    /**
     * Called only when model_error is empty or absent. modelResult may itself be empty, and
     * processTime and correlationId are empty strings when absent.
     */
    void processModelResult(final String modelResult, final String processTime, final String correlationId,
                            T entity);

    /**
     * Called only with a non-empty modelError. Any model_result sent alongside it is not passed
     * on.
     */
    void processModelError(final String modelError, final String processTime, final String correlationId,
                           T entity);

}
