/*
 * Records one event of a transaction passing through a stage: the stage and transaction as foreign
 * references, the business process id, a timestamp, and whether the event is a START or an END. It
 * declares no id column of its own and does not extend OdfEntity. The timestamp is stored as
 * ISO-8601 text and read back as Instant.MIN when absent.
 */
package com.dorsadex.odf2.core.orm.model.internal;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.model.Stage;
import com.dorsadex.odf2.core.orm.model.Transaction;

import java.time.Instant;
import java.util.UUID;

@DatabaseTable(tableName = "transaction_stage_log")
public class TransactionStageLog {

    public static final String STAGE_ID_COLUMN = "stage_id";
    public static final String TRANSACTION_UUID_COLUMN = "transaction_uuid";
    public static final String BP_UUID_COLUMN = "bp_uuid";
    public static final String TIMESTAMP_COLUMN = "timestamp";
    public static final String TYPE_COLUMN = "type";

    /**
     * Stored as the referenced row's id, in stage_id here and in transaction_uuid for the
     * transaction below.
     */
    @DatabaseField(columnName = STAGE_ID_COLUMN, foreign = true)
    private Stage stage;

    @DatabaseField(columnName = TRANSACTION_UUID_COLUMN, foreign = true)
    private Transaction transaction;

    @DatabaseField(columnName = BP_UUID_COLUMN, dataType = DataType.UUID)
    private UUID businessProcessUuid;

    @DatabaseField(columnName = TIMESTAMP_COLUMN)
    private String timestamp;

    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.ENUM_STRING)
    private Event type;

    public Stage getStage() {
        return stage;
    }

    public void setStage(final Stage stage) {
        this.stage = stage;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(final Transaction transaction) {
        this.transaction = transaction;
    }

    public UUID getBusinessProcessUuid() {
        return businessProcessUuid;
    }

    public void setBusinessProcessUuid(final UUID businessProcessUuid) {
        this.businessProcessUuid = businessProcessUuid;
    }

    public Instant getTimestamp() {
        return timestamp == null ? Instant.MIN : Instant.parse(timestamp);
    }

    /**
     * A null timestamp throws here, so the Instant.MIN case in the getter only arises when this
     * setter was never called.
     */
    public void setTimestamp(final Instant timestamp) {
        this.timestamp = timestamp.toString();
    }

    public Event getType() {
        return type;
    }

    public void setType(final Event type) {
        this.type = type;
    }

    /**
     * Stored by constant name in the type column.
     */
    public enum Event {
        START,
        END
    }
}
