/*
 * Implements the Repository contract for any entity with a UUID id, sending each call to one
 * OrmLite DAO created in the constructor. Every SQLException is rethrown as unchecked
 * OdfException. Subclasses reuse these methods and build their own queries on the protected dao.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class OrmLiteRepository<T> implements Repository<T, UUID> {

    /**
     * Shared with subclasses; its table name is the one the DAO was configured with.
     */
    protected final Dao<T, UUID> dao;

    public OrmLiteRepository(ConnectionSource connectionSource, Class<T> entityClass) throws SQLException {
        dao = DaoManager.createDao(connectionSource, entityClass);
    }

    @Override
    public T create(T entity) {
        try {
            // OrmLite writes any id it generates back into the passed object, which is why that
            // same object is returned.
            dao.create(entity);
            return entity;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public Collection<T> createAll(Collection<T> entities) {
        try {
            // Inserts the whole collection through the DAO and returns the same collection.
            dao.create(entities);
            return entities;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public Optional<T> findById(UUID uuid) {
        try {
            // An id with no row gives an empty Optional.
            return Optional.ofNullable(dao.queryForId(uuid));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public boolean existsById(UUID uuid) {
        try {
            return dao.idExists(uuid);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public List<T> findAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public long count() {
        try {
            return dao.countOf();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public T update(T entity) {
        try {
            // The changed-row count is ignored, so updating a row that does not exist raises no
            // error here.
            dao.update(entity);
            return entity;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public void deleteById(UUID uuid) {
        try {
            // The deleted-row count is ignored, so an unknown id is silently accepted.
            dao.deleteById(uuid);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public void delete(T entity) {
        try {
            dao.delete(entity);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public void deleteAll(Collection<T> entities) {
        try {
            dao.delete(entities);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public Dao<T, UUID> getDao() {
        return dao;
    }
}
