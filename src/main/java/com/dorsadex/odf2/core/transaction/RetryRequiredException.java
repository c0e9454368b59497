/*
 * Unchecked signal that asks for a retry after the carried delay; TransactionOperation rethrows it
 * instead of recording an error.
 */
package com.dorsadex.odf2.core.transaction;

import java.time.Duration;

public class RetryRequiredException extends RuntimeException {

    private final Duration delayBeforeRetry;

    public RetryRequiredException(Duration delayBeforeRetry) {
        this.delayBeforeRetry = delayBeforeRetry;
    }

    public Duration getDelayBeforeRetry() {
        return delayBeforeRetry;
    }
}
