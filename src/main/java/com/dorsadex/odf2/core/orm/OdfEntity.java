/*
 * Gives every ORMLite entity a UUID primary key in column uuid, which ORMLite generates and sets
 * when the row is created.
 */
package com.dorsadex.odf2.core.orm;

import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

/**
 * Base for every entity. The uuid is null on a new object and generated when the row is created.
 */
public abstract class OdfEntity {
    public static final String UUID_COLUMN = "uuid";

    @DatabaseField(columnName = UUID_COLUMN, generatedId = true)
    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
