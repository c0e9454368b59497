/*
 * Reads and writes monitor configurations for the current variation through the inherited DAO
 * helpers. Lookup by monitor class never returns null: when no row matches, it returns an unsaved
 * entity with only the class set, so callers get the entity's defaults.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.VariationEntityRepository;
import com.dorsadex.odf2.core.webharvest.Variation;

import java.sql.SQLException;

public class MonitorConfigurationRepository extends VariationEntityRepository<MonitorConfigurationEntity> {

    public MonitorConfigurationRepository(ConnectionSource connectionSource, Variation variation) throws SQLException {
        super(connectionSource, MonitorConfigurationEntity.class, variation);
    }

    public MonitorConfigurationEntity findByMonitorClass(String monitorClass) {
        try {
            // Limits the query to the current variation, then to the class; if several rows match,
            // queryForFirst returns the first.
            MonitorConfigurationEntity foundEntity =
                    withVariationId(dao.queryBuilder())
                            .and().eq(MonitorConfigurationEntity.MONITOR_CLASS_COLUMN, monitorClass)
                            .queryForFirst();

            if (foundEntity != null) {
                return foundEntity;
            } else {
                // Not saved here; it exists only for the caller.
                MonitorConfigurationEntity newConfiguration = new MonitorConfigurationEntity();
                newConfiguration.setMonitorClass(monitorClass);
                return newConfiguration;
            }
        } catch (SQLException e) {
            // Database failures are rethrown unchecked.
            throw new OdfFrameworkException(e);
        }
    }

    public MonitorConfigurationEntity createOrUpdate(MonitorConfigurationEntity entity) {
        // A null uuid marks an entity that is not yet stored, so it is inserted; any other entity
        // is updated.
        return entity.getUuid() == null ? create(entity) : update(entity);
    }

}
