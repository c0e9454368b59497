/*
 * Builds a Monitor for a task by turning the task's monitor id into a configuration id and a state
 * id through the given MonitorIdentity. The configuration id does not include the injected run id,
 * while the default state id does. As a result, each business process run keeps its own loop count
 * and polling time, while runs share one configuration.
 */
package com.dorsadex.odf2.core.task.monitor;

import com.dorsadex.odf2.core.orm.repository.MonitorConfigurationRepository;
import com.dorsadex.odf2.core.orm.repository.MonitorStateRepository;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.BpRunId;

import java.util.UUID;

import javax.inject.Inject;

public class MonitorFactory {
    private final MonitorStateRepository monitorStateRepository;
    private final MonitorConfigurationRepository monitorConfigurationRepository;
    private final OdfTime odfTime;
    private final UUID bpUuid;

    @Inject
    public MonitorFactory(MonitorStateRepository monitorStateRepository, MonitorConfigurationRepository monitorConfigurationRepository,
                          OdfTime odfTime, @BpRunId UUID bpUuid) {
        this.monitorStateRepository = monitorStateRepository;
        this.monitorConfigurationRepository = monitorConfigurationRepository;
        this.odfTime = odfTime;
        this.bpUuid = bpUuid;
    }

    public Monitor getMonitor(MonitorTask task, MonitorIdentity monitorIdentity) {
        String monitorConfigurationId = monitorIdentity.getMonitorConfigurationId(task.getMonitorId());
        String monitorStateId = monitorIdentity.getMonitorStateId(task.getMonitorId(), bpUuid.toString());

        // The state is found or created by its id, so the first run for a state id gets a fresh
        // state entity; the configuration is looked up by id only.
        return new Monitor(monitorStateRepository, odfTime, monitorStateRepository.findOrCreateByMonitorId(monitorStateId),
                monitorConfigurationRepository.findByMonitorClass(monitorConfigurationId));
    }

}
