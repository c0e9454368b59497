/*
 * Builds Monitor objects that pair saved state with a configuration. The configuration comes first
 * from the JSON settings, matched on monitorClass, and otherwise from the repository, which
 * returns defaults when no row exists. getMonitor finds or creates the state whose id the
 * MonitorIdentity derives from the task's monitor id and this run's id.
 * getAllActiveMonitorsOfTheType wraps every state with that configuration id that is not stopped.
 * Every Monitor built here shares the factory's OdfTime.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.settings.JsonBasedConfiguration;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.BpRunId;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class MonitorFactory {


    /**
     * For the class "X" this gives monitors[?(@.monitorClass=='X')], selecting matching entries of
     * the monitors array.
     */
    public static final String MONITOR_BY_CLASS_JSON_PATH = "monitors[?(@.monitorClass=='%s')]";
    private final MonitorStateRepository monitorStateRepository;
    private final MonitorConfigurationRepository monitorConfigurationRepository;
    private final OdfTime odfTime;
    /**
     * Passed to the identity only when forming state ids.
     */
    private final UUID bpUuid;
    private final JsonBasedConfiguration jsonBasedConfiguration;

    @Inject
    public MonitorFactory(JsonBasedConfiguration jsonBasedConfiguration,
                          MonitorStateRepository monitorStateRepository,
                          MonitorConfigurationRepository monitorConfigurationRepository,
                          OdfTime odfTime,
                          @BpRunId UUID bpUuid) {
        this.monitorStateRepository = monitorStateRepository;
        this.monitorConfigurationRepository = monitorConfigurationRepository;
        this.odfTime = odfTime;
        this.bpUuid = bpUuid;
        this.jsonBasedConfiguration = jsonBasedConfiguration;
    }

    public Monitor getMonitor(MonitorTask task, MonitorIdentity monitorIdentity) {
        String monitorConfigurationId = monitorIdentity.getMonitorConfigurationId(task.getMonitorId());
        String monitorStateId = monitorIdentity.getMonitorStateId(task.getMonitorId(), bpUuid.toString());
        return new Monitor(monitorStateRepository,
                odfTime,
                monitorStateRepository.findOrCreateByMonitorId(monitorStateId),
                loadMonitorConfigurationByMonitorClass(monitorConfigurationId));
    }

    public Collection<Monitor> getAllActiveMonitorsOfTheType(MonitorTask task, MonitorIdentity monitorIdentity) {
        String monitorConfigurationId = monitorIdentity.getMonitorConfigurationId(task.getMonitorId());
        // Loaded once and shared by every Monitor in the list, so all of them check their limits
        // against the same configuration.
        MonitorConfigurationEntity monitorConfig = loadMonitorConfigurationByMonitorClass(monitorConfigurationId);
        // Matched by configuration id, not state id; false selects only states that are not
        // stopped.
        Collection<MonitorStateEntity> monitorStates = monitorStateRepository.findByConfigurationIdAndStopped(monitorConfigurationId, false);
        return monitorStates.stream()
                .map(ms -> new Monitor(monitorStateRepository, odfTime, ms, monitorConfig))
                .collect(Collectors.toList());
    }

    public MonitorConfigurationEntity loadMonitorConfigurationByMonitorClass(String monitorClass) {
        String jsonPathExpression = String.format(MONITOR_BY_CLASS_JSON_PATH, monitorClass);
        // When several JSON entries match, only the first is used.
        List<MonitorConfigurationEntity> entities = jsonBasedConfiguration.getArrayProperty(jsonPathExpression, MonitorConfigurationEntity.class);
        // orElseGet is lazy, so the repository is queried only when the JSON settings yield no
        // entry.
        return entities.stream()
                .findFirst()
                .orElseGet(()-> monitorConfigurationRepository.findByMonitorClass(monitorClass));
        }

    }
