/*
 * Stores OCR cache entries keyed by a string instead of a UUID. For that reason it uses its own
 * OrmLite DAO rather than the generic repository, but it follows the same pattern of rethrowing
 * every SQLException as OdfException.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.internal.OcrCacheEntity;

import java.sql.SQLException;
import java.util.Optional;

public class OcrCacheRepository  {

    private final Dao<OcrCacheEntity, String> dao;

    public OcrCacheRepository(ConnectionSource connectionSource) throws SQLException {
        dao = DaoManager.createDao(connectionSource, OcrCacheEntity.class);
    }

    /**
     * Upsert in two steps: an id-existence check picks update or create. The key must already be
     * set on the entity, because it decides which branch runs.
     */
    public void createOrUpdate(OcrCacheEntity entity) {
        try {
            if (exists(entity.getKey())) {
                dao.update(entity);
            } else {
                dao.create(entity);
            }
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public Optional<OcrCacheEntity> get(String key) {
        try {
            // A missing key gives an empty Optional.
            return Optional.ofNullable(dao.queryForId(key));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public void delete(String key) {
        try {
            dao.deleteById(key);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public void deleteAll() {
        try {
            // Clears the whole table with one raw DELETE on the table name the DAO resolved,
            // instead of loading rows and deleting them one by one.
            dao.executeRaw(String.format("DELETE FROM %s", dao.getTableName()));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public boolean exists(String key) {
        try {
            return dao.idExists(key);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public long count() {
        try {
            return dao.countOf();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

}
