/*
 * Looks up configuration rows for the current variation by name through the inherited ORMLite DAO.
 * A failed query counts as "no value" when the table does not exist, so a datastore without the
 * config table yields empty results instead of errors.
 */
package com.dorsadex.odf2.core.settings;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.VariationEntityRepository;
import com.dorsadex.odf2.core.webharvest.Variation;

import java.sql.SQLException;
import java.util.Optional;

public class ConfigRepository extends VariationEntityRepository<ConfigEntity> {

    public ConfigRepository(final ConnectionSource connectionSource,
                            final Variation variation) throws SQLException {
        super(connectionSource, ConfigEntity.class, variation);
    }

    public Optional<ConfigEntity> findByName(final String name) {
        try {
            return Optional.ofNullable(
                    withVariationId(dao.queryBuilder())
                            .and()
                            .eq("name", name)
                            .queryForFirst()
            );
        } catch (SQLException e) {
            // The existence check tells the two failures apart: a missing table gives
            // Optional.empty, while an existing table means the query itself failed and is
            // rethrown.
            if (tableExists(e)) {
                throw new OdfFrameworkException(String.format("Unable to build or execute a query for configuration item named '%s'", name), e);
            }
            return Optional.empty();
        }
    }

    private boolean tableExists(final SQLException rootException) {
        try {
            return dao.isTableExists();
        } catch (SQLException e) {
            // Attaching the original query failure as suppressed keeps both causes in the one
            // exception that is thrown.
            e.addSuppressed(rootException);
            throw new OdfFrameworkException(String.format("Unable to check if table %s exists", dao.getTableInfo().getTableName()), e);
        }
    }
}
