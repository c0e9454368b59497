/*
 * Uses the monitor id itself as the configuration id.
 */
package com.dorsadex.odf2.core.task.monitor;

public class MonitorPerTask implements MonitorIdentity {

    @Override
    public String getMonitorConfigurationId(String monitorId) {
        return monitorId;
    }

}
