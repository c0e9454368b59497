/*
 * Task with a monitor id that defaults to its class's simple name.
 */
package com.dorsadex.odf2.core.task.monitor;

import com.dorsadex.odf2.core.task.OdfTask;

public interface MonitorTask extends OdfTask {
    default String getMonitorId() {
        return this.getClass().getSimpleName();
    }
}
