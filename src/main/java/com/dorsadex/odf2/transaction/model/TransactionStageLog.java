/*
 * Maps a row of transaction_stage_log that records a START or END event of a stage for a business
 * process UUID at a point in time. The stage is a foreign reference. The timestamp is kept as
 * text, and its accessors convert it to and from Instant.
 */
package com.dorsadex.odf2.transaction.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.Instant;
import java.util.UUID;

@DatabaseTable(tableName = "transaction_stage_log")
public class TransactionStageLog extends OdfTransactionalEntity {

    public static final String STAGE_ID_COLUMN = "stage_id";
    public static final String BP_UUID_COLUMN = "bp_uuid";
    public static final String TIMESTAMP_COLUMN = "timestamp";
    public static final String TYPE_COLUMN = "type";

    public enum Event {
        START,
        END
    }

    @DatabaseField(columnName = STAGE_ID_COLUMN, foreign = true)
    private Stage stage;

    @DatabaseField(columnName = BP_UUID_COLUMN, dataType = DataType.UUID)
    private UUID businessProcessUuid;

    // Stored as the ISO-8601 text of an Instant
    @DatabaseField(columnName = TIMESTAMP_COLUMN)
    private String timestamp;

    /**
     * ENUM_STRING stores the constant's name, so renaming START or END would leave existing rows
     * unreadable.
     */
    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.ENUM_STRING)
    private Event type;

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public UUID getBusinessProcessUuid() {
        return businessProcessUuid;
    }

    public void setBusinessProcessUuid(UUID businessProcessUuid) {
        this.businessProcessUuid = businessProcessUuid;
    }

    /**
     * A missing timestamp reads as Instant.MIN, so such a row sorts before every real event;
     * stored text that Instant.parse cannot read makes it throw.
     */
    public Instant getTimestamp() {
        return this.timestamp == null ? Instant.MIN : Instant.parse(this.timestamp);
    }

    /**
     * Instant.toString writes ISO-8601 text that Instant.parse reads back as the same instant; a
     * null argument throws here.
     */
    public void setTimestamp(Instant timestamp) {
        this.timestamp = timestamp.toString();
    }

    public Event getType() {
        return type;
    }

    public void setType(Event type) {
        this.type = type;
    }
}
