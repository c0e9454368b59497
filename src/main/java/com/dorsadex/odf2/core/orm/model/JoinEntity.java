/*
 * Maps a row of the join_entity table, which links a string key to an entity uuid. The row may
 * also hold an optional parent transaction, stored by its id. Key and entity uuid are declared
 * non-null, while the parent transaction may be absent.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "join_entity")
public class JoinEntity extends OdfEntity {

    public static final String KEY_COLUMN = "key";
    public static final String ENTITY_UUID_COLUMN = "entity_uuid";
    public static final String PARENT_TRANSACTION_COLUMN = "parent_transaction";

    @DatabaseField(columnName = KEY_COLUMN, canBeNull = false)
    private String key;

    /**
     * A plain uuid rather than a foreign field, so it can refer to an entity of any type; nothing
     * here checks that the entity exists.
     */
    @DatabaseField(columnName = ENTITY_UUID_COLUMN, dataType = DataType.UUID, canBeNull = false)
    private UUID entityId;

    /**
     * Nullable foreign reference. Only the transaction's id is stored, and a loaded row carries a
     * Transaction with just that id filled in.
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
