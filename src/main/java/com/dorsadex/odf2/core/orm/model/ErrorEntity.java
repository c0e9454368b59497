/*
 * Persists task errors in the exception table. Each row is tied to a required transaction and
 * optionally to a root transaction and a business process. The two factories cover the two kinds
 * of failure. forException records a technical error with the exception message and full stack
 * trace. forBusinessException marks the error as business and hands the entity to the exception's
 * consumer to fill in its own details. Both factories go through the transaction constructor,
 * which stamps the occurrence time and copies the start business process uuid. Both also leave the
 * root transaction null when it is the task transaction itself.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.util.DateUtils;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.exception.ExceptionUtils;

@DatabaseTable(tableName = "exception")
public class ErrorEntity extends OdfEntity {

    public static final String TRANSACTION_UUID_COLUMN = "transaction_uuid";
    public static final String ROOT_TRANSACTION_UUID_COLUMN = "root_transaction_uuid";
    public static final String SHORT_DESCRIPTION_COLUMN = "short_description";
    public static final String FULL_DESCRIPTION_COLUMN = "full_description";
    public static final String TYPE_COLUMN = "type";
    public static final String ERROR_CODE_COLUMN = "error_code";
    public static final String TIME_OCCURRED_COLUMN = "time_occurred";
    public static final String TIME_CLOSED_COLUMN = "time_closed";
    public static final String BP_UUID_COLUMN = "bp_uuid";
    public static final String BP_STEP_UUID_COLUMN = "bp_step_uuid";
    public static final String SEVERITY_COLUMN = "severity";
    public static final String SCREENSHOT_LINK_COLUMN = "screenshot_link";
    public static final String BUSINESS_ENTITY_UUID_COLUMN = "business_entity_uuid";
    public static final String STATUS_COLUMN = "status";

    /**
     * As a foreign field, only the transaction's id is stored in transaction_uuid. On load,
     * ORMLite gives a Transaction with just that id filled, because auto-refresh is not enabled.
     * canBeNull = false declares the column non-null.
     */
    @DatabaseField(columnName = TRANSACTION_UUID_COLUMN, foreign = true, canBeNull = false)
    private Transaction transaction;

    /**
     * Nullable: the factories set it only when the root differs from the task transaction. So null
     * means the task transaction is itself the root, or no root was given.
     */
    @DatabaseField(columnName = ROOT_TRANSACTION_UUID_COLUMN, foreign = true)
    private Transaction rootTransaction;

    @DatabaseField(columnName = SHORT_DESCRIPTION_COLUMN, dataType = DataType.STRING)
    private String shortDescription;

    @DatabaseField(columnName = FULL_DESCRIPTION_COLUMN, dataType = DataType.STRING)
    private String fullDescription;

    /**
     * Stored by enum constant name, so existing rows depend on the ErrorType constant names
     * staying as they are.
     */
    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.ENUM_STRING)
    private ErrorType type;

    /**
     * A primitive int, so an error with no code set is saved as 0, not null.
     */
    @DatabaseField(columnName = ERROR_CODE_COLUMN, dataType = DataType.INTEGER)
    private int errorCode;

    @DatabaseField(columnName = TIME_OCCURRED_COLUMN, dataType = DataType.DATE)
    private Date timeOccurred;

    /**
     * Neither the constructors nor the factories set this; it stays null until setTimeClosed is
     * called.
     */
    @DatabaseField(columnName = TIME_CLOSED_COLUMN, dataType = DataType.DATE)
    private Date timeClosed;

    @DatabaseField(columnName = BP_UUID_COLUMN, dataType = DataType.UUID)
    private UUID businessProcessUuid;

    @DatabaseField(columnName = BP_STEP_UUID_COLUMN, dataType = DataType.UUID)
    private UUID businessProcessStepUuid;

    @DatabaseField(columnName = SEVERITY_COLUMN, dataType = DataType.STRING)
    private String severity;

    @DatabaseField(columnName = SCREENSHOT_LINK_COLUMN, dataType = DataType.STRING)
    private String screenshotLink;

    @DatabaseField(columnName = BUSINESS_ENTITY_UUID_COLUMN, dataType = DataType.UUID)
    private UUID businessEntityUuid;

    /**
     * Stored by constant name. forException sets NEW, while forBusinessException leaves the value
     * to the exception's consumer, so it may stay null there.
     */
    @DatabaseField(columnName = STATUS_COLUMN, dataType = DataType.ENUM_STRING)
    private ErrorEntityStatus status;

    /**
     * No-arg constructor lets ORMLite instantiate rows when reading. It leaves every field unset,
     * including the non-null transaction.
     */
    public ErrorEntity() {
    }

    public ErrorEntity(Transaction transaction) {
        // A null transaction fails here with NullPointerException, before it is dereferenced for
        // the business process uuid.
        this.transaction = Objects.requireNonNull(transaction);
        // The uuid is copied once at construction; later reassignment of the transaction's start
        // business process does not update this field.
        this.businessProcessUuid = transaction.getStartBusinessProcessUuid();
        // The occurrence time is the moment of construction, as given by DateUtils.dateNow.
        this.timeOccurred = DateUtils.dateNow();

    }

    /**
     * Create {@link ErrorEntity} from exception thrown during task execution.
     * Sets technical error details with short and full descriptions from exception.
     * All other properties have default values and can be changed manually.
     *
     * @param transaction     Transaction for task
     * @param rootTransaction Root transaction, set only when it differs from the task transaction
     * @param e               Exception thrown during task execution
     * @return {@link ErrorEntity} created from exception
     */
    public static ErrorEntity forException(Transaction transaction, Transaction rootTransaction, Throwable e) {
        ErrorEntity errorEntity = new ErrorEntity(transaction);

        // getMessage may be null for exceptions created without a message. The short description
        // is then null, while the stack trace below still names the exception type.
        errorEntity.shortDescription = e.getMessage();
        // The full stack trace text includes any chained causes, so a wrapped exception's origin
        // is kept here.
        errorEntity.fullDescription = ExceptionUtils.getStackTrace(e);
        errorEntity.type = ErrorType.TECHNICAL;
        errorEntity.status = ErrorEntityStatus.NEW;

        // The root is kept only when it is given and its uuid differs from the task's. Example:
        // root uuid A with task uuid A leaves rootTransaction null; root B with task A stores B.
        // The root's uuid must be non-null, since equals is called on it.
        if (rootTransaction != null && !rootTransaction.getUuid().equals(transaction.getUuid())) {
            errorEntity.rootTransaction = rootTransaction;
        }

        return errorEntity;
    }

    /**
     * Create {@link ErrorEntity} from exception thrown during task execution.
     * Sets business error type and lets the exception fill the remaining error details.
     *
     * @param transaction     Transaction for task
     * @param rootTransaction Root transaction, set only when it differs from the task transaction
     * @param e               {@link BusinessException} thrown by task
     * @return {@link ErrorEntity} created from exception
     */
    public static ErrorEntity forBusinessException(Transaction transaction, Transaction rootTransaction, BusinessException e) {
        ErrorEntity errorEntity = new ErrorEntity(transaction);

        // Only the type is set before the consumer runs; status, descriptions and error code stay
        // at their defaults unless the consumer sets them.
        errorEntity.type = ErrorType.BUSINESS;

        if (rootTransaction != null && !rootTransaction.getUuid().equals(transaction.getUuid())) {
            errorEntity.rootTransaction = rootTransaction;
        }

        // The consumer runs last, so it sees transaction, time, business process uuid, type and
        // root already filled in and may overwrite any of them.
        e.fillErrorDetails(errorEntity);

        return errorEntity;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public Transaction getRootTransaction() {
        return rootTransaction;
    }

    public void setRootTransaction(Transaction rootTransaction) {
        this.rootTransaction = rootTransaction;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public ErrorType getType() {
        return type;
    }

    public void setType(ErrorType type) {
        this.type = type;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Date getTimeOccurred() {
        return timeOccurred;
    }

    public void setTimeOccurred(Date timeOccurred) {
        this.timeOccurred = timeOccurred;
    }

    public Date getTimeClosed() {
        return timeClosed;
    }

    public void setTimeClosed(Date timeClosed) {
        this.timeClosed = timeClosed;
    }

    public UUID getBusinessProcessUuid() {
        return businessProcessUuid;
    }

    public void setBusinessProcessUuid(UUID businessProcessUuid) {
        this.businessProcessUuid = businessProcessUuid;
    }

    public UUID getBusinessProcessStepUuid() {
        return businessProcessStepUuid;
    }

    public void setBusinessProcessStepUuid(UUID businessProcessStepUuid) {
        this.businessProcessStepUuid = businessProcessStepUuid;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getScreenshotLink() {
        return screenshotLink;
    }

    public void setScreenshotLink(String screenshotLink) {
        this.screenshotLink = screenshotLink;
    }

    public UUID getBusinessEntityUuid() {
        return businessEntityUuid;
    }

    public void setBusinessEntityUuid(UUID businessEntityUuid) {
        this.businessEntityUuid = businessEntityUuid;
    }

    public ErrorEntityStatus getStatus() {
        return status;
    }

    public void setStatus(ErrorEntityStatus status) {
        this.status = status;
    }
}
