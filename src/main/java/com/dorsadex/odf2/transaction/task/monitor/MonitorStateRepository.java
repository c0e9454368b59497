/*
 * Reads and writes monitor state rows through the inherited DAO, with lookups narrowed to the
 * current variation by withVariationId. Callers resolve a state id to a row, creating one on first
 * sight. They can also list the rows of one configuration by stopped flag, or mark a batch
 * stopped. SQL failures are rethrown wrapped in OdfFrameworkException, so callers only see
 * unchecked errors.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.VariationEntityRepository;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.webharvest.Variation;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Repository to manipulate Monitor entities of DB
 */
public class MonitorStateRepository extends VariationEntityRepository<MonitorStateEntity> {

    /**
     * Clock source for the creation time of newly made states.
     */
    private final OdfTime odfTime;

    public MonitorStateRepository(ConnectionSource cs, OdfTime odfTime, Variation variation) throws SQLException {
        super(cs, MonitorStateEntity.class, variation);
        this.odfTime = odfTime;
    }

    /**
     * Empty Optional when no row of the current variation has this id.
     */
    public Optional<MonitorStateEntity> findByMonitorId(String monitorId) {
        try {
            return Optional.ofNullable(withVariationId(dao.queryBuilder())
                    .and().eq(MonitorStateEntity.MONITOR_ID_COLUMN, monitorId)
                    .queryForFirst());
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    /**
     * On a miss, builds a fresh state stamped with the injected clock's current instant and hands
     * it to create.
     */
    public MonitorStateEntity findOrCreateByMonitorId(String monitorId) {
        return findByMonitorId(monitorId)
                .orElseGet(() -> create(new MonitorStateEntity(monitorId, Instant.now(odfTime.getClock()))));
    }

    /**
     * Matches ids by prefix, because state ids take the form configurationId#businessProcessUuid;
     * configuration id abc matches abc#<uuid> but not abcd#<uuid>, since the '#' must follow
     * directly.
     */
    public Collection<MonitorStateEntity> findByConfigurationIdAndStopped(String monitorConfigurationId, boolean stopped) {
        try {
            return withVariationId(dao.queryBuilder())
                    .and().eq(MonitorStateEntity.STOPPED_COLUMN, stopped)
                    .and().rawComparison(MonitorStateEntity.MONITOR_ID_COLUMN, "LIKE", monitorConfigurationId + "#%")
                    .query();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public void stopMonitors(List<String> monitorIds) {
        try {
            // Sets stopped to true in one UPDATE for every row whose monitor id is in the list;
            // the affected row count returned by update is discarded.
            UpdateBuilder<MonitorStateEntity, UUID> updateBuilder = getDao().updateBuilder();
            updateBuilder.updateColumnValue(MonitorStateEntity.STOPPED_COLUMN, true);

            Where<MonitorStateEntity, UUID> where = updateBuilder.where();
            where.in(MonitorStateEntity.MONITOR_ID_COLUMN, monitorIds);

            updateBuilder.update();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }
}
