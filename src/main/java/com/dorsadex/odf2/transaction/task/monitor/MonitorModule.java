/*
 * Registers Feather providers for the monitor infrastructure, each marked singleton so one
 * instance is shared per injector. Both repositories are built from the shared ORMLite connection
 * source and the current variation. The state repository also takes the time source. The
 * stale-monitor detector is assembled from the current business process run id, the control tower
 * service and the injected state repository, so requesting it pulls in that repository's provider
 * too.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.BpRunId;
import com.dorsadex.odf2.core.webharvest.Variation;
import com.dorsadex.odf2.service.ControlTowerBpService;

import java.sql.SQLException;
import java.util.UUID;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Module that provides CDI wiring for monitors' infrastructure
 */
public class MonitorModule implements OdfModule {

    @Provides
    @Singleton
    public MonitorStateRepository monitorStateRepository(ConnectionSource connectionSource, OdfTime odfTime, Variation variation) throws SQLException {
        // Table setup in the constructor can throw SQLException, which this provider passes on to
        // the injector instead of wrapping it.
        return new MonitorStateRepository(connectionSource, odfTime, variation);
    }

    @Provides
    @Singleton
    public MonitorConfigurationRepository monitorConfigurationRepository(ConnectionSource connectionSource, Variation variation) throws SQLException {
        return new MonitorConfigurationRepository(connectionSource, variation);
    }

    /**
     * Depends on the state repository above, so both share the same singleton repository instance.
     */
    @Provides
    @Singleton
    public StaleMonitorsDetector staleMonitorsDetector(@BpRunId UUID bpRunUuid, ControlTowerBpService controlTowerBpService, MonitorStateRepository monitorStateRepository) {
        return new StaleMonitorsDetector(bpRunUuid, controlTowerBpService, monitorStateRepository);
    }
}
