/*
 * Maps a row of the join_entity table that ties a string key and an entity UUID to a parent
 * transaction. Key and entity UUID are required columns. The parent is stored as a foreign
 * reference without auto-refresh, so after a query ORMLite fills in only its id unless it is
 * refreshed.
 */
package com.dorsadex.odf2.transaction.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.OdfEntity;

import java.util.UUID;

@DatabaseTable(tableName = "join_entity")
public class JoinEntity extends OdfEntity {

    public static final String KEY_COLUMN = "key";
    public static final String ENTITY_UUID_COLUMN = "entity_uuid";
    public static final String PARENT_TRANSACTION_COLUMN = "parent_transaction";

    @DatabaseField(columnName = KEY_COLUMN, canBeNull = false)
    private String key;

    @DatabaseField(columnName = ENTITY_UUID_COLUMN, dataType = DataType.UUID, canBeNull = false)
    private UUID entityId;

    /**
     * Nullable, unlike the key and entity UUID, so a row may exist without a parent transaction.
     */
    @DatabaseField(columnName = PARENT_TRANSACTION_COLUMN, foreign = true)
    private Transaction parentTransaction;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public UUID getEntityId() {
        return entityId;
    }

    public void setEntityId(UUID entityId) {
        this.entityId = entityId;
    }

    public Transaction getParentTransaction() {
        return parentTransaction;
    }

    public void setParentTransaction(Transaction parentTransaction) {
        this.parentTransaction = parentTransaction;
    }
}
