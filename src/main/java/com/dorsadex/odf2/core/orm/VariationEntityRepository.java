/*
 * Scopes an ORMLite repository to one variation. Creates stamp the variation id onto entities.
 * Reads and id-based deletes add a variation_id condition to the SQL, or filter the loaded row, so
 * rows of other variations look absent. Update and delete of given entities reject any entity
 * whose variation id differs, with IllegalArgumentException. A null variation id counts as a
 * variation of its own and is matched with IS NULL.
 */
package com.dorsadex.odf2.core.orm;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.webharvest.Variation;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

public class VariationEntityRepository<T extends OdfVariationEntity> extends OrmLiteRepository<T> {

    protected final Variation variation;
    protected final Predicate<T> belongsToCurrentVariation;

    public VariationEntityRepository(final ConnectionSource connectionSource, final Class<T> entityType, final Variation variation) throws SQLException {
        super(connectionSource, entityType);
        this.variation = variation;
        // Objects.equals lets two null ids match, in line with the IS NULL condition used when the
        // variation has no id.
        this.belongsToCurrentVariation = entity -> Objects.equals(entity.getVariationId(), this.variation.getId());
    }

    public Variation getVariation() {
        return variation;
    }

    @Override
    public T create(final T entity) {
        // Overwrites any variation id the caller set, so an entity cannot be created into another
        // variation; createAll below does the same to every element of the caller's collection.
        entity.setVariationId(variation.getId());

        return super.create(entity);
    }

    @Override
    public Collection<T> createAll(final Collection<T> entities) {
        entities.forEach(e -> e.setVariationId(variation.getId()));

        return super.createAll(entities);
    }

    @Override
    public Optional<T> findById(final UUID id) {
        try {
            // The row is loaded by id alone and dropped if it belongs to another variation, so a
            // missing id and a foreign id both give empty.
            return Optional.ofNullable(dao.queryForId(id))
                    .filter(belongsToCurrentVariation);
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public boolean existsById(final UUID id) {
        try {
            // Counts rows matching both the variation and the id: an id stored only under another
            // variation counts 0, so the result is false.
            return withVariationId(dao.queryBuilder()).and().idEq(id).countOf() > 0;
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public List<T> findAll() {
        try {
            return withVariationId(dao.queryBuilder()).query();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public long count() {
        try {
            return withVariationId(dao.queryBuilder()).countOf();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public T update(final T entity) {
        // The check uses the variation id held by the entity object, not the stored row.
        if (!belongsToCurrentVariation.test(entity)) {throw anotherVariationException(entity);}

        return super.update(entity);
    }

    @Override
    public void deleteById(final UUID id) {
        try {
            final DeleteBuilder<T, UUID> deleteBuilder = dao.deleteBuilder();
            // The where clause attaches to deleteBuilder itself, so delete() removes only this
            // variation's row with that id; a foreign id deletes nothing and raises no error.
            withVariationId(deleteBuilder).and().idEq(id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            throw new OdfFrameworkException(e);
        }
    }

    @Override
    public void delete(final T entity) {
        if (!belongsToCurrentVariation.test(entity)) { throw anotherVariationException(entity); }

        super.delete(entity);
    }

    @Override
    public void deleteAll(final Collection<T> entities) {
        for (T entity : entities) {
            // Every entity is checked before anything is deleted, so one foreign entity aborts the
            // whole batch.
            if (!belongsToCurrentVariation.test(entity)) { throw anotherVariationException(entity); }
        }

        super.deleteAll(entities);
    }

    protected Where<T, UUID> withVariationId(final StatementBuilder<T, UUID> statementBuilder) throws SQLException {
        return withVariationId(statementBuilder.where());
    }

    protected Where<T, UUID> withVariationId(final Where<T, UUID> where) throws SQLException {
        // SQL equality never matches NULL, so a null variation id needs isNull instead of eq.
        if (variation.getId() == null) {
            return where.isNull(OdfVariationEntity.VARIATION_ID_COLUMN);
        } else {
            return where.eq(OdfVariationEntity.VARIATION_ID_COLUMN, variation.getId());
        }
    }

    protected IllegalArgumentException anotherVariationException(final T entity) {
        return new IllegalArgumentException(String.format("Entity belongs to different variation. Current variation id='%s'. %s variation id='%s'",
                variation.getId(), entity.getClass(), entity.getVariationId()));
    }
}
