/*
 * Writes stage log entries for transactions with a raw parameterised INSERT that is built once in
 * the constructor, instead of using the DAO's create. Each call is one statement with five bound
 * values.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.Stage;
import com.dorsadex.odf2.core.orm.model.internal.TransactionStageLog;

import java.sql.SQLException;
import java.time.Instant;
import java.util.UUID;

public class TransactionStageLogRepository extends OrmLiteRepository<TransactionStageLog> {

    private final String insertStatement;

    public TransactionStageLogRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TransactionStageLog.class);

        // This column order fixes the argument order in insertLogItem: stage_id, transaction_uuid,
        // bp_uuid, timestamp, type.
        insertStatement = String.format(
                "INSERT INTO %s (%s, %s, %s, %s, %s)  VALUES (?, ?, ?, ?, ?)",
                dao.getTableName(),
                "stage_id",
                "transaction_uuid",
                "bp_uuid",
                "timestamp",
                "type"
        );
    }

    public void insertLogItem(Stage stage,
                              UUID transactionId,
                              UUID bpUuid,
                              TransactionStageLog.Event event,
                              Instant time) {
        try {
            // All values are bound as strings: UUIDs in their standard text form, the instant
            // through Instant.toString in ISO-8601, and the event by its enum name. A null
            // argument fails with NullPointerException before the statement runs.
            dao.executeRaw(
                    insertStatement,
                    stage.getUuid().toString(),
                    transactionId.toString(),
                    bpUuid.toString(),
                    time.toString(),
                    event.name()
            );
        } catch (SQLException e) {
            throw new OdfException("Unable to store transaction stage log item", e);
        }
    }
}
