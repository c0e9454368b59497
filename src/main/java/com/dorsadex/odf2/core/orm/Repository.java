/*
 * Generic CRUD contract over entities of type T with identifier type ID; OrmLiteRepository
 * implements it for UUID ids.
 */
package com.dorsadex.odf2.core.orm;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public interface Repository<T, ID> {
	T create(T entity);
	Collection<T> createAll(Collection<T> entities);

	Optional<T> findById(ID id);
	boolean existsById(ID id);
	List<T> findAll();

	long count();

	T update(T entity);

	void deleteById(ID id);
	void delete(T entity);
	void deleteAll(Collection<T> entities);
}
