/*
 * Holds details of a manual task within a transaction, in the manual_task_details table. It
 * records the worker id and full name, the assignment id, accept and submit times, a type, and the
 * business process uuid. Every field is a plain column with a getter and setter. Unlike
 * ErrorEntity, there is no constructor that fills defaults, so the caller must set the transaction
 * before saving, since that column is declared non-null.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "manual_task_details")
public class ManualTaskDetailsEntity extends OdfEntity {

    public static final String TRANSACTION_UUID_COLUMN = "transaction_uuid";
    public static final String TYPE_COLUMN = "type";
    public static final String WF_WORKER_ID_COLUMN = "wf_worker_id";
    public static final String WF_WORKER_FULL_NAME_COLUMN = "wf_worker_full_name";
    public static final String WF_ASSIGNMENT_ID_COLUMN = "wf_assignment_id";
    public static final String ACCEPT_TIME_COLUMN = "accept_time";
    public static final String SUBMIT_TIME_COLUMN = "submit_time";
    public static final String BP_UUID_COLUMN = "bp_uuid";

    /**
     * As a foreign field, only the transaction's id is stored in transaction_uuid, and a loaded
     * row holds a Transaction with only that id filled in. The column is declared non-null.
     */
    @DatabaseField(columnName = TRANSACTION_UUID_COLUMN, foreign = true, canBeNull = false)
    private Transaction transaction;

    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.STRING)
    private String type;

    @DatabaseField(columnName = WF_WORKER_ID_COLUMN, dataType = DataType.STRING)
    private String workerId;

    @DatabaseField(columnName = WF_WORKER_FULL_NAME_COLUMN, dataType = DataType.STRING)
    private String workerFullName;

    /**
     * The field and its accessors are spelled assigmentId, while the column is wf_assignment_id.
     * Queries by column should use WF_ASSIGNMENT_ID_COLUMN, not the field name.
     */
    @DatabaseField(columnName = WF_ASSIGNMENT_ID_COLUMN, dataType = DataType.STRING)
    private String assigmentId;

    /**
     * Accept and submit times are independent nullable dates; nothing here checks that submitTime
     * comes after acceptTime.
     */
    @DatabaseField(columnName = ACCEPT_TIME_COLUMN, dataType = DataType.DATE)
    private Date acceptTime;

    @DatabaseField(columnName = SUBMIT_TIME_COLUMN, dataType = DataType.DATE)
    private Date submitTime;

    /**
     * Unlike ErrorEntity, this value is not copied from the transaction automatically; it stays
     * null unless setBusinessProcessUuid is called.
     */
    @DatabaseField(columnName = BP_UUID_COLUMN, dataType = DataType.UUID)
    private UUID businessProcessUuid;

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getWorkerFullName() {
        return workerFullName;
    }

    public void setWorkerFullName(String workerFullName) {
        this.workerFullName = workerFullName;
    }

    public String getAssigmentId() {
        return assigmentId;
    }

    public void setAssigmentId(String assigmentId) {
        this.assigmentId = assigmentId;
    }

    public Date getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Date acceptTime) {
        this.acceptTime = acceptTime;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    public UUID getBusinessProcessUuid() {
        return businessProcessUuid;
    }

    public void setBusinessProcessUuid(UUID businessProcessUuid) {
        this.businessProcessUuid = businessProcessUuid;
    }
}
