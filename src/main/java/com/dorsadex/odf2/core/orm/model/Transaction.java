/*
 * Maps a row of the transaction table holding timing, status, starting business process and split
 * state, with an optional link to a parent transaction in the same table. Status is plain text so
 * that TransactionStatus can write its constant names into it through setTo, while split status is
 * stored by enum name. The class only holds values; none of its setters check or derive anything.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

@DatabaseTable(tableName = "transaction")
public class Transaction extends OdfEntity {

    public static final String PARENT_UUID_COLUMN = "parent_uuid";
    public static final String START_TIME_COLUMN = "start_time";
    public static final String END_TIME_COLUMN = "end_time";
    public static final String STATUS_COLUMN = "status";
    public static final String START_BP_UUID_COLUMN = "start_bp_uuid";
    public static final String IS_STP_COLUMN = "is_stp";
    public static final String SPLIT_STATUS_COLUMN = "split_status";

    /**
     * Stored as the parent's id in parent_uuid; ORMLite fills in only that id on a loaded parent
     * unless the parent is refreshed.
     */
    @DatabaseField(columnName = PARENT_UUID_COLUMN, foreign = true)
    private Transaction parentTransaction;

    @DatabaseField(columnName = START_TIME_COLUMN, dataType = DataType.DATE)
    private Date startTime;

    @DatabaseField(columnName = END_TIME_COLUMN, dataType = DataType.DATE)
    private Date endTime;

    @DatabaseField(columnName = STATUS_COLUMN, dataType = DataType.STRING)
    private String status;

    @DatabaseField(columnName = START_BP_UUID_COLUMN, dataType = DataType.UUID)
    private UUID startBusinessProcessUuid;

    /**
     * BOOLEAN_INTEGER writes the flag as 1 or 0 rather than as a native boolean.
     */
    @DatabaseField(columnName = IS_STP_COLUMN, dataType = DataType.BOOLEAN_INTEGER)
    private boolean stp;

    /**
     * ENUM_STRING stores the constant's name, so renaming a SplitStatus constant breaks reading
     * rows written before the rename.
     */
    @DatabaseField(columnName = SPLIT_STATUS_COLUMN, dataType = DataType.ENUM_STRING)
    private SplitStatus splitStatus;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(final Date endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public UUID getStartBusinessProcessUuid() {
        return startBusinessProcessUuid;
    }

    public void setStartBusinessProcessUuid(final UUID startBusinessProcessUuid) {
        this.startBusinessProcessUuid = startBusinessProcessUuid;
    }

    public boolean isStp() {
        return stp;
    }

    public void setStp(final boolean stp) {
        this.stp = stp;
    }

    /**
     * A null parent column comes back as an empty Optional.
     */
    public Optional<Transaction> getParentTransaction() {
        return Optional.ofNullable(parentTransaction);
    }

    public void setParentTransaction(final Transaction parentTransaction) {
        this.parentTransaction = parentTransaction;
    }

    public SplitStatus getSplitStatus() {
        return splitStatus;
    }

    public void setSplitStatus(final SplitStatus splitStatus) {
        this.splitStatus = splitStatus;
    }
}
