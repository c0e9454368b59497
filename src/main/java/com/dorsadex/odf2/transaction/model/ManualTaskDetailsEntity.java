/*
 * Maps a row of the manual_task_details table describing a manual task: a type, a worker id and
 * full name, an assignment id, accept and submit times, and a business process UUID. It extends
 * OdfTransactionalEntity and is marked deprecated. Each field is a nullable column with a plain
 * getter and setter.
 */
package com.dorsadex.odf2.transaction.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@Deprecated
@DatabaseTable(tableName = "manual_task_details")
public class ManualTaskDetailsEntity extends OdfTransactionalEntity {

    /**
     * The annotations use these column-name constants, which queries can also use instead of
     * repeating the strings.
     */
    public static final String TYPE_COLUMN = "type";
    public static final String WF_WORKER_ID_COLUMN = "wf_worker_id";
    public static final String WF_WORKER_FULL_NAME_COLUMN = "wf_worker_full_name";
    public static final String WF_ASSIGNMENT_ID_COLUMN = "wf_assignment_id";
    public static final String ACCEPT_TIME_COLUMN = "accept_time";
    public static final String SUBMIT_TIME_COLUMN = "submit_time";
    public static final String BP_UUID_COLUMN = "bp_uuid";

    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.STRING)
    private String type;

    @DatabaseField(columnName = WF_WORKER_ID_COLUMN, dataType = DataType.STRING)
    private String workerId;

    @DatabaseField(columnName = WF_WORKER_FULL_NAME_COLUMN, dataType = DataType.STRING)
    private String workerFullName;

    @DatabaseField(columnName = WF_ASSIGNMENT_ID_COLUMN, dataType = DataType.STRING)
    private String assigmentId;

    /**
     * The getters and setters hand over the Date object itself, so a caller that mutates a
     * returned Date changes this entity too.
     */
    @DatabaseField(columnName = ACCEPT_TIME_COLUMN, dataType = DataType.DATE)
    private Date acceptTime;

    @DatabaseField(columnName = SUBMIT_TIME_COLUMN, dataType = DataType.DATE)
    private Date submitTime;

    /**
     * May be null, unlike JoinEntity's required entity UUID.
     */
    @DatabaseField(columnName = BP_UUID_COLUMN, dataType = DataType.UUID)
    private UUID businessProcessUuid;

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
