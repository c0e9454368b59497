/*
 * Maps a row of the transaction table: an optional parent, start and end times, a status and error
 * status, a starting business process UUID, an stp flag, a split status and a skip-until marker.
 * The nullable parent and skip-until are exposed as Optional. Ordering and equality both go
 * through one shared TransactionComparator, while hashCode hashes every stored field. clone builds
 * a separate copy whose dates and UUIDs are new objects.
 */
package com.dorsadex.odf2.transaction.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.OdfVariationEntity;
import com.dorsadex.odf2.transaction.TransactionComparator;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "transaction")
public class Transaction extends OdfVariationEntity implements Comparable<Transaction> {

    public static final String PARENT_UUID_COLUMN = "parent_uuid";
    public static final String START_TIME_COLUMN = "start_time";
    public static final String END_TIME_COLUMN = "end_time";
    public static final String STATUS_COLUMN = "status";
    public static final String ERROR_STATUS_COLUMN = "error_status";
    public static final String START_BP_UUID_COLUMN = "start_bp_uuid";
    public static final String IS_STP_COLUMN = "is_stp";
    public static final String SPLIT_STATUS_COLUMN = "split_status";
    public static final String SKIP_UNTIL_COLUMN = "skip_until";

    /**
     * Shared by compareTo and equals so that ordering and equality agree.
     */
    private static final TransactionComparator comparator = new TransactionComparator();

    /**
     * foreignAutoRefresh makes ORMLite load the parent row when this one is read, so the parent
     * comes back with its fields filled rather than only its id.
     */
    @DatabaseField(columnName = PARENT_UUID_COLUMN, foreign = true, foreignAutoRefresh = true)
    private Transaction parentTransaction;

    @DatabaseField(columnName = START_TIME_COLUMN, dataType = DataType.DATE)
    private Date startTime;

    @DatabaseField(columnName = END_TIME_COLUMN, dataType = DataType.DATE)
    private Date endTime;

    @DatabaseField(columnName = STATUS_COLUMN, dataType = DataType.STRING)
    private String status;

    @DatabaseField(columnName = ERROR_STATUS_COLUMN, dataType = DataType.STRING)
    private String errorStatus;

    @DatabaseField(columnName = START_BP_UUID_COLUMN, dataType = DataType.UUID)
    private UUID startBusinessProcessUuid;

    /**
     * BOOLEAN_INTEGER stores the flag as 0 or 1.
     */
    @DatabaseField(columnName = IS_STP_COLUMN, dataType = DataType.BOOLEAN_INTEGER)
    private boolean stp;

    /**
     * Held as free text, so this field itself does not limit the stored value to any fixed set.
     */
    @DatabaseField(columnName = SPLIT_STATUS_COLUMN, dataType = DataType.STRING)
    private String splitStatus;

    @DatabaseField(columnName = SKIP_UNTIL_COLUMN, dataType = DataType.STRING)
    private String skipUntil;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(String errorStatus) {
        this.errorStatus = errorStatus;
    }

    public UUID getStartBusinessProcessUuid() {
        return startBusinessProcessUuid;
    }

    public void setStartBusinessProcessUuid(UUID startBusinessProcessUuid) {
        this.startBusinessProcessUuid = startBusinessProcessUuid;
    }

    public boolean isStp() {
        return stp;
    }

    public void setStp(boolean stp) {
        this.stp = stp;
    }

    /**
     * Empty for a root transaction; AbstractPersistingErrorHandling uses this to decide between
     * marking one transaction and marking the whole tree.
     */
    public Optional<Transaction> getParentTransaction() {
        return Optional.ofNullable(parentTransaction);
    }

    public void setParentTransaction(Transaction parentTransaction) {
        this.parentTransaction = parentTransaction;
    }

    public String getSplitStatus() {
        return splitStatus;
    }

    public void setSplitStatus(String splitStatus) {
        this.splitStatus = splitStatus;
    }

    public Optional<String> getSkipUntil() {
        return Optional.ofNullable(skipUntil);
    }

    public void setSkipUntil(String skipUntil) {
        this.skipUntil = skipUntil;
    }

    /**
     * Copies every stored field into a new Transaction. The UUIDs and dates are rebuilt as new
     * objects, so changing the clone's dates leaves the source alone. The parent is shared by
     * reference, so changes to that parent object are seen from both.
     */
    public static Transaction clone(Transaction source) {
        Transaction target = new Transaction();
        // A null UUID stays null rather than being parsed.
        target.setUuid(source.getUuid() != null ? UUID.fromString(source.getUuid().toString()) : null);
        target.setVariationId(source.getVariationId());
        target.parentTransaction = source.parentTransaction;
        target.startTime = source.startTime != null ? new Date(source.startTime.getTime()) : null;
        target.endTime = source.endTime != null ? new Date(source.endTime.getTime()) : null;
        target.status = source.status;
        target.errorStatus = source.errorStatus;
        target.startBusinessProcessUuid = source.startBusinessProcessUuid != null
                ? UUID.fromString(source.startBusinessProcessUuid.toString())
                : null;
        target.stp = source.stp;
        target.splitStatus = source.splitStatus;
        target.skipUntil = source.skipUntil;
        return target;
    }

    @Override
    public int compareTo(@NotNull Transaction other) {
        return comparator.compare(this, other);
    }

    /**
     * Null and any non-Transaction are unequal; otherwise the comparator alone decides, returning
     * true exactly when it gives 0.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Transaction)) return false;
        Transaction that = (Transaction) object;
        return comparator.compare(this, that) == 0;
    }

    /**
     * Hashes the same fields that clone copies; the parent hashes its own fields in turn, so the
     * hash follows the whole parent chain.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                getUuid(), getVariationId(), parentTransaction, startTime, endTime, status, errorStatus, startBusinessProcessUuid,
                stp, splitStatus, skipUntil
        );
    }
}
