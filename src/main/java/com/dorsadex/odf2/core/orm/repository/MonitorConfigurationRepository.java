/*
 * Loads and saves monitor configuration for each monitor class. A lookup never returns null, and
 * saving chooses between insert and update by whether the entity already has a UUID.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.MonitorConfigurationEntity;

import java.sql.SQLException;

public class MonitorConfigurationRepository extends OrmLiteRepository<MonitorConfigurationEntity> {

    public MonitorConfigurationRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MonitorConfigurationEntity.class);
    }

    public MonitorConfigurationEntity findByMonitorClass(String monitorClass) {
        try {
            MonitorConfigurationEntity entity = dao
                    .queryBuilder()
                    .where().eq("monitor_class", monitorClass)
                    .queryForFirst();
            if (entity != null) {
                return entity;
            }
            // With no stored row, an unsaved entity with only the monitor class set is returned.
            // Nothing is written here; the entity is stored only once it is passed to
            // createOrUpdate.
            entity = new MonitorConfigurationEntity();
            entity.setMonitorClass(monitorClass);
            return entity;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public MonitorConfigurationEntity createOrUpdate(MonitorConfigurationEntity entity) {
        // A null UUID marks an entity that was never persisted, such as the one built by
        // findByMonitorClass, so it is inserted. Any other entity goes through update.
        if (entity.getUuid() == null) {
            return create(entity);
        }
        return update(entity);
    }

}
