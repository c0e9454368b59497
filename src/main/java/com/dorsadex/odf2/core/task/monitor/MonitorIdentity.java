/*
 * Maps a monitor id to the keys of its configuration and of its per-run state.
 */
package com.dorsadex.odf2.core.task.monitor;

public interface MonitorIdentity {
    String getMonitorConfigurationId(String monitorId);

    default String getMonitorStateId(String monitorId, String businessProcessRunId) {
        // For example, monitor id Scan and run id r give the state id Scan#r.
        return getMonitorConfigurationId(monitorId) + "#" + businessProcessRunId;
    }
}
