/*
 * Implements the Repository contract on an ORMLite Dao keyed by UUID. Every method makes one Dao
 * call and wraps any SQLException in the unchecked OdfFrameworkException, so callers never handle
 * checked SQL errors. The Dao is protected and exposed through getDao for subclasses and for
 * queries beyond this contract.
 */
package com.dorsadex.odf2.core.orm;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class OrmLiteRepository<T> implements Repository<T, UUID> {

    protected final Dao<T, UUID> dao;

    public OrmLiteRepository(final ConnectionSource connectionSource, final Class<T> entityType) throws SQLException {
        // DaoManager's SQLException is thrown as-is here, unlike in the other methods.
        this(DaoManager.createDao(connectionSource, entityType));
    }

    public OrmLiteRepository(final Dao<T, UUID> dao) {
        this.dao = dao;
    }

    @Override
    public T create(final T entity) {
        try {
            dao.create(entity);
            // Returns the instance that was passed in, not a reloaded copy; the row count from the
            // Dao is ignored.
            return entity;
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public Collection<T> createAll(final Collection<T> entities) {
        try {
            // Inserts the whole collection in one Dao call and returns that same collection.
            dao.create(entities);
            return entities;
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public Optional<T> findById(final UUID id) {
        try {
            // queryForId yields null when no row matches, which becomes an empty Optional here.
            return Optional.ofNullable(dao.queryForId(id));
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public boolean existsById(UUID id) {
        try {
            return dao.idExists(id);
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public List<T> findAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public long count() {
        try {
            return dao.countOf();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public T update(final T entity) {
        try {
            // The updated-row count is dropped, so updating an entity that has no matching row
            // does not fail.
            dao.update(entity);
            return entity;
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public void deleteById(final UUID id) {
        try {
            // Deleting an id that does not exist is not an error; the affected-row count is
            // ignored.
            dao.deleteById(id);
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public void delete(final T entity) {
        try {
            dao.delete(entity);
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public void deleteAll(final Collection<T> entities) {
        try {
            dao.delete(entities);
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    public Dao<T, UUID> getDao() {
        return dao;
    }
}
