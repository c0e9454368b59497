/*
 * Fetches the stored state of a monitor by its id and inserts a new state row the first time a
 * monitor id is seen. Lookup and insert are two separate calls.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.MonitorStateEntity;
import com.dorsadex.odf2.core.time.OdfTime;

import java.sql.SQLException;
import java.time.Instant;

public class MonitorStateRepository extends OrmLiteRepository<MonitorStateEntity> {

    private final OdfTime odfTime;

    public MonitorStateRepository(ConnectionSource connectionSource, OdfTime odfTime) throws SQLException {
        super(connectionSource, MonitorStateEntity.class);
        this.odfTime = odfTime;
    }

    public MonitorStateEntity findOrCreateByMonitorId(String monitorId) {
        try {
            MonitorStateEntity entity = dao
                    .queryBuilder()
                    .where().eq("monitor_id", monitorId)
                    .queryForFirst();
            if (entity != null) {
                return entity;
            }
            // The initial timestamp is read from the injected OdfTime clock, not from the system
            // clock. The created entity is returned as the caller's state.
            return create(new MonitorStateEntity(monitorId, Instant.now(odfTime.getClock())));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

}
