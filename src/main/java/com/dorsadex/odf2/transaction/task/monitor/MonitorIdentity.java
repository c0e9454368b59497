package com.dorsadex.odf2.transaction.task.monitor;

public interface MonitorIdentity {
    /**
     * Provide the most common monitorId for the given monitorId
     *
     * @param monitorId monitor id
     * @return monitor configuration id
     */
    String getMonitorConfigurationId(String monitorId);

    /**
     * Creates the monitorStateId (MonitorStateEntity in DB) from monitorId and businessProcessUuid
     * <p>
     * By default it's monitorConfiguration_id#businessProcess_id
     * <p>
     * This format supposed to be recognized by the existing queries
     *
     * @param monitorId           monitor id
     * @param businessProcessUuid business process uuid
     * @return monitor state id
     */
    default String getMonitorStateId(String monitorId, String businessProcessUuid) {
        // For example, MonitorPerTask with monitorId "Inbox" and a process UUID u gives "Inbox#u".
        // The repository matches on the prefix before "#", and the detector parses the part after
        // it as a UUID.
        return getMonitorConfigurationId(monitorId) + "#" + businessProcessUuid;
    }
}
