package com.dorsadex.odf2.core.orm.model;

import com.dorsadex.odf2.core.OdfException;

import java.util.function.Consumer;

/**
 * Base class for business exceptions. The given consumer fills the details of the resulting {@link ErrorEntity}.
 */
public class BusinessException extends OdfException {

    /**
     * Applied after the error type is set to BUSINESS, so it may overwrite any field, the type
     * included.
     */
    private final Consumer<ErrorEntity> errorDetails;

    /**
     * A null consumer is accepted here and fails only when fillErrorDetails runs.
     */
    public BusinessException(Consumer<ErrorEntity> errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void fillErrorDetails(ErrorEntity error) {
        errorDetails.accept(error);
    }
}
