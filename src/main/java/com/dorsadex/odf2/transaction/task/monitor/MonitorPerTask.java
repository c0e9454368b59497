/*
 * Identity where each monitor id is also its configuration id.
 */
package com.dorsadex.odf2.transaction.task.monitor;

public class MonitorPerTask implements MonitorIdentity {
    @Override
    public String getMonitorConfigurationId(String monitorId) {
        return monitorId;
    }
}
