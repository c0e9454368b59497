/*
 * Maps this run's monitor and the newest active monitor of its type to an action.
 * AbstractMonitorTaskRunner asks only when more than one monitor is active. Monitors are matched
 * by id.
 */
package com.dorsadex.odf2.transaction.task.monitor;

public enum MonitorConcurrencyStrategy {
    IGNORE_CONCURRENCY {
        @Override
        public MonitorConcurrencyAction getAction(Monitor monitor, Monitor mostRecent) {
            return MonitorConcurrencyAction.NONE;
        }
    },
    @Deprecated
    SHOULD_STOP_WHEN_NEWER_IS_ACTIVE {
        @Override
        public MonitorConcurrencyAction getAction(Monitor monitor, Monitor mostRecent) {
            if (isMostRecent(monitor, mostRecent)) {
                return MonitorConcurrencyAction.NONE;
            } else {
                return MonitorConcurrencyAction.STOP;
            }
        }
    },
    /**
     * The newest stops all others and goes on; an older monitor does nothing on its own pass and
     * waits to be stopped by the newest.
     */
    SHOULD_STOP_OLDER {
        @Override
        public MonitorConcurrencyAction getAction(Monitor monitor, Monitor mostRecent) {
            if (isMostRecent(monitor, mostRecent)) {
                return MonitorConcurrencyAction.STOP_OTHER;
            } else {
                return MonitorConcurrencyAction.NONE;
            }
        }
    },
    /**
     * The newest fails, since FAIL stops it and throws, while the older monitors keep running.
     */
    SHOULD_FAIL_WHEN_OLDER_IS_RUNNING {
        @Override
        public MonitorConcurrencyAction getAction(Monitor monitor, Monitor mostRecent) {
            if (isMostRecent(monitor, mostRecent)) {
                return MonitorConcurrencyAction.FAIL;
            } else {
                return MonitorConcurrencyAction.NONE;
            }
        }
    },
    USER_DEFINED_ACTION {
        @Override
        public MonitorConcurrencyAction getAction(Monitor monitor, Monitor mostRecent) {
            // Hands the decision to the task's handleConcurrency.
            return MonitorConcurrencyAction.USER_HANDLER;
        }
    };

    public abstract MonitorConcurrencyAction getAction(Monitor monitor, Monitor mostRecent);

    private static boolean isMostRecent(Monitor monitor, Monitor mostRecent) {
        // Compares ids, not creation times, so the result depends on which monitor the runner's
        // max chose.
        return monitor.getMonitorId().equals(mostRecent.getMonitorId());
    }
}
