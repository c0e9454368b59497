package com.dorsadex.odf2.transaction.task.monitor;

public enum MonitorConcurrencyAction {
    NONE, // ignore concurrent monitors
    STOP,  // stop current monitor
    STOP_OTHER,  // stop all other monitors
    FAIL, //  stop current monitor and fail the task
    /**
     * Passes all active monitors to MonitorTask.handleConcurrency.
     */
    USER_HANDLER
}
