package com.dorsadex.odf2.core;

import java.time.Duration;

/**
 * A task throws this to request a later retry. Odf schedules the retry instead of running error
 * handling.
 */
public class RetryRequiredException extends RuntimeException {

    private final Duration delayBeforeRetry;

    public RetryRequiredException(Duration delayBeforeRetry) {
        this.delayBeforeRetry = delayBeforeRetry;
    }

    /**
     * Retrieves the delay that task retry should wait for before being called
     * @return delay before retrying task
     */
    public Duration getDelayBeforeRetry() {
        return delayBeforeRetry;
    }
}
