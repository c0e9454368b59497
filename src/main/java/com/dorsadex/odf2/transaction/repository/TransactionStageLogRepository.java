/*
 * Writes stage log rows for transactions through a prepared raw INSERT with six positional
 * parameters. Each log item gets a freshly generated UUID as its key.
 */
package com.dorsadex.odf2.transaction.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.transaction.model.Stage;
import com.dorsadex.odf2.transaction.model.TransactionStageLog;

import java.sql.SQLException;
import java.time.Instant;
import java.util.UUID;

public class TransactionStageLogRepository extends OrmLiteRepository<TransactionStageLog> {

    /**
     * Field initialisers run after the super constructor, so the DAO and its table name are
     * available here. The column order must match the argument order that insertLogItem passes to
     * executeRaw.
     */
    private final String insertStatement = String.format(
            "INSERT INTO %s (" +
                    "%s, " +
                    "%s, " +
                    "%s, " +
                    "%s, " +
                    "%s, " +
                    "%s" +
                    ") " +
                    " VALUES " +
                    "(?, ?, ?, ?, ?, ?)",
            dao.getTableName(),

            "stage_id",
            "transaction_uuid",
            "bp_uuid",
            "timestamp",
            "type",
            "uuid"
    );

    public TransactionStageLogRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TransactionStageLog.class);
    }

    public void insertLogItem(
            Stage stage,
            UUID transactionId,
            UUID bpUuid,
            TransactionStageLog.Event event,
            Instant timestamp
    ) {
        try {
            // The row's UUID is generated here because the insert bypasses the ORM's create path.
            String stageLogUuid = UUID.randomUUID().toString();
            dao.executeRaw(
                    insertStatement,
                    stage.getUuid().toString(),
                    transactionId.toString(),
                    bpUuid.toString(),
                    timestamp.toString(),
                    event.name(),
                    stageLogUuid
            );
        } catch (SQLException e) {
            throw new OdfFrameworkException("Unable to store transaction stage log item", e);
        }
    }

}
