/*
 * Abstract ORMLite base for document records. It extends OdfEntity rather than the transactional
 * base, and persists a document type and a link to the original document as string columns.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public abstract class DocumentEntity extends OdfEntity {

    public static final String TYPE_COLUMN = "type";
    public static final String ORIGINAL_DOCUMENT_LINK_COLUMN = "original_document_link";

    /**
     * Top level document type (e.g. invoice, timesheet)
     */
    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.STRING)
    private String type;

    /**
     * Link to the original document
     */
    @DatabaseField(columnName = ORIGINAL_DOCUMENT_LINK_COLUMN, dataType = DataType.STRING)
    private String originalDocumentLink;

    public String getType() {
        return type;
    }

    /**
     * Type is free text; nothing here restricts it to known document types.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getOriginalDocumentLink() {
        return originalDocumentLink;
    }

    public void setOriginalDocumentLink(String originalDocumentLink) {
        this.originalDocumentLink = originalDocumentLink;
    }
}
