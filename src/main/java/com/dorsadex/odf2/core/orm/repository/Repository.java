/*
 * Declares the basic create, read, count, update and delete operations for an entity type T
 * identified by ID. Lookups by id return Optional rather than null.
 */
package com.dorsadex.odf2.core.orm.repository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public interface Repository<T, ID> {

    T create(T entity);

    Collection<T> createAll(Collection<T> entities);

    Optional<T> findById(ID uuid);

    boolean existsById(ID uuid);

    List<T> findAll();

    long count();

    T update(T entity);

    void deleteById(ID uuid);

    void delete(T entity);

    void deleteAll(Collection<T> entities);

}
