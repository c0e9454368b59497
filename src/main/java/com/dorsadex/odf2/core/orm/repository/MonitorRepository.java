/*
 * Returns the monitor row for an id, inserting a new one stamped with the current time from
 * OdfTime's clock when no row exists yet.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.MonitorEntity;
import com.dorsadex.odf2.core.time.OdfTime;

import java.sql.SQLException;
import java.time.Instant;

/**
 * Repository for {@link MonitorEntity}
 */
public class MonitorRepository extends OrmLiteRepository<MonitorEntity> {

    private final OdfTime odfTime;

    public MonitorRepository(ConnectionSource connectionSource, OdfTime odfTime) throws SQLException {
        super(connectionSource, MonitorEntity.class);
        this.odfTime = odfTime;
    }

    public MonitorEntity findOrCreateByMonitorId(String monitorId) {
        try {
            // queryForFirst returns null when nothing matches, and the unique index on the id
            // column allows at most one row.
            MonitorEntity foundEntity = dao.queryBuilder().where()
                    .eq(MonitorEntity.MONITOR_ID_COLUMN, monitorId)
                    .queryForFirst();

            if (foundEntity != null) {
                return foundEntity;
            }

            return create(new MonitorEntity(monitorId, Instant.now(odfTime.getClock())));
        } catch (SQLException e) {
            // SQLException from either the query or the insert reaches callers as OdfException.
            throw new OdfException(e);
        }
    }
}
