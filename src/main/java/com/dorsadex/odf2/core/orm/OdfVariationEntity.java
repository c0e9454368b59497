/*
 * Base entity with a nullable variation_id column; VariationEntityRepository sets it on create and
 * filters by it, treating null as a variation of its own.
 */
package com.dorsadex.odf2.core.orm;

import com.j256.ormlite.field.DatabaseField;

public abstract class OdfVariationEntity extends OdfEntity {
    public static final String VARIATION_ID_COLUMN = "variation_id";

    @DatabaseField(columnName = VARIATION_ID_COLUMN)
    private Long variationId;

    public Long getVariationId() {
        return variationId;
    }

    public void setVariationId(Long variationId) {
        this.variationId = variationId;
    }
}
