package com.dorsadex.odf2.core.orm.model;

/**
 * Stored by name as ENUM_STRING in ErrorEntity, so renaming a constant breaks reading existing
 * rows.
 */
public enum ErrorType {
    /**
     * Error is caused by business logic, see {@link BusinessException}.
     */
    BUSINESS,

    /**
     * Error is caused by any other exception thrown during task execution.
     */
    TECHNICAL,
}
