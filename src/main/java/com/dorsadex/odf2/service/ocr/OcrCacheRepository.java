/*
 * Stores OcrCacheEntity rows keyed by a string through an ORMLite DAO that is created once in the
 * constructor from the given connection source. Every operation turns a checked SQLException into
 * the unchecked OdfFrameworkException, so callers see database failures as runtime exceptions.
 * Lookups return an empty Optional when no row has the key.
 */
package com.dorsadex.odf2.service.ocr;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.model.internal.OcrCacheEntity;

import java.sql.SQLException;
import java.util.Optional;

/**
 * This repository is used for caching of OCR information.
 */
@Deprecated
public class OcrCacheRepository {

    private final Dao<OcrCacheEntity, String> dao;

    public OcrCacheRepository(ConnectionSource connectionSource) throws SQLException {
        this.dao = DaoManager.createDao(connectionSource, OcrCacheEntity.class);
    }

    /**
     * Chooses update when a row with the entity's key already exists and create otherwise, using a
     * separate existence query before the write.
     */
    public void createOrUpdate(OcrCacheEntity entity) {
        try {
            if (exists(entity.getKey())) {
                dao.update(entity);
            } else {
                dao.create(entity);
            }
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public Optional<OcrCacheEntity> get(String key) {
        try {
            return Optional.ofNullable(dao.queryForId(key));
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public void delete(String key) {
        try {
            // A key with no row is not an error; deleteById then simply affects zero rows.
            dao.deleteById(key);
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public void deleteAll() {
        try {
            // Removes every row with one raw DELETE on the DAO's table name instead of deleting
            // entities one by one through the DAO.
            dao.executeRaw(String.format("DELETE FROM %s", dao.getTableName()));
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public boolean exists(String key) {
        try {
            return dao.idExists(key);
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public long count() {
        try {
            return dao.countOf();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

}
