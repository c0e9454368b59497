/*
 * Abstract ORMLite base for business entities. On top of the transactional base, it persists four
 * string columns: external id, type, status and external link. It has no table annotation of its
 * own, so these columns land in whatever table a concrete subclass maps.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public abstract class BusinessEntity extends OdfTransactionalEntity {

    /**
     * The field annotations below reference these constants. Renaming a column therefore means
     * changing only the constant, and any query that uses the constant follows along.
     */
    public static final String EXTERNAL_ID_COLUMN = "external_id";
    public static final String TYPE_COLUMN = "type";
    public static final String STATUS_COLUMN = "status";
    public static final String EXTERNAL_LINK_COLUMN = "external_link";

    @DatabaseField(columnName = EXTERNAL_ID_COLUMN, dataType = DataType.STRING)
    private String externalId;

    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.STRING)
    private String type;

    @DatabaseField(columnName = STATUS_COLUMN, dataType = DataType.STRING)
    private String status;

    @DatabaseField(columnName = EXTERNAL_LINK_COLUMN, dataType = DataType.STRING)
    private String externalLink;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is free text here; nothing in this class restricts it to a fixed set of values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

}
