package com.dorsadex.odf2.core.task.ml;

import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.UUID;

/**
 * <p>
 * A task for preparation of business entities that represent incoming messages for machine learning.
 * These entities are called ML messages in the text below.
 * </p>
 */
public interface MlBridgeInputTask<T extends BusinessEntity> extends OdfSingleResultTask {

    @Override
    default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
        // Binds implementations to MlBridgeInputRunner, which writes the columns this task feeds.
        return MlBridgeInputRunner.class;
    }

    /**
     * @param id - uuid of a specific ML message (entity);
     *
     * @return - a specific ML messages.
     */
    T getEntity(UUID id);

    /**
     * @param message - ML message (entity) to be processed;
     *
     * @return - Id of a machine learning model to process the ML message with. External Id will be used by default.
     */
    default String getModelId(final T message) {
        // Becomes the "model_id" output column.
        return message.getExternalId();
    }

    /**
     * @return boolean value, which indicates go forward control flow behaviour;
     */
    default boolean goForwardOnFailure() {
        // Becomes the "go_forward_on_failure" column, written as the text "false".
        return false;
    }

}
