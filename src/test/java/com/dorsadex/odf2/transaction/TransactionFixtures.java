/*
 * Shared helpers for the transaction tests. StartTask starts a transaction, with the status taken
 * from the input, and may store a Document that points to it. InspectTask reads a stored
 * transaction back. start and inspect run these tasks on a TestHost and return the first output
 * row, so a test can pass one row straight on as the next task's input.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Test helpers: a use-case entity, and tasks that start or read transactions.
 */
public final class TransactionFixtures {

    private TransactionFixtures() {
    }

    /**
     * Its table is created by documents(), with uuid and transaction_uuid columns next to text.
     */
    @DatabaseTable(tableName = "document")
    public static class Document extends OdfTransactionalEntity {
        @DatabaseField(columnName = "text")
        public String text;
    }

    /**
     * Builds a new repository on every call and makes sure the table exists. Because of IF NOT
     * EXISTS, calling it again from any task is harmless. Any SQLException is rethrown unchecked,
     * so constructors and lambdas can call this without declaring it.
     */
    public static TransactionalEntityRepository<Document> documents(ConnectionSource connectionSource) {
        try {
            TransactionalEntityRepository<Document> documents = new TransactionalEntityRepository<>(connectionSource, Document.class);
            // The uuid column is the primary key, transaction_uuid links a document to its
            // transaction, and text holds up to 255 characters.
            documents.getDao().executeRaw("CREATE TABLE IF NOT EXISTS " + documents.getDao().getTableName()
                    + " (uuid VARCHAR(48) PRIMARY KEY, transaction_uuid VARCHAR(48), text VARCHAR(255))");
            return documents;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a transaction of the input's status, holding a document with the input's text. */
    @Requires(TransactionModule.class)
    public static class StartTask implements AdHocTask {
        private final TransactionRepository transactions;
        private final ConnectionSource connectionSource;

        @Inject
        public StartTask(TransactionRepository transactions, ConnectionSource connectionSource) {
            this.transactions = transactions;
            this.connectionSource = connectionSource;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            // When the input has no "status", the transaction starts as "NEW".
            Transaction transaction = transactions.startNewTransaction(input.getVariable("status").orElse("NEW"));
            // A document is stored only when the input has a "text" variable. It is linked to the
            // new transaction before create, so that it can later be found by the transaction's
            // id.
            input.getVariable("text").ifPresent(text -> {
                Document document = new Document();
                document.text = text;
                document.setTransaction(transaction);
                documents(connectionSource).create(document);
            });
            // The result wraps an empty input, so the row holds only the transaction columns. The
            // tests expect exactly transaction_id, transaction_status, error_status,
            // parent_transaction_id and skip_until.
            return new TransactionResult(new TaskInput(Map.of()), transaction);
        }
    }

    /** Reads a stored transaction by id. */
    @Requires(TransactionModule.class)
    public static class InspectTask implements AdHocTask {
        private final TransactionRepository transactions;

        @Inject
        public InspectTask(TransactionRepository transactions) {
            this.transactions = transactions;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            // The "id" variable is required and must parse as a UUID; otherwise UUID.fromString
            // throws IllegalArgumentException.
            Transaction transaction = transactions.getRequiredTransactionById(UUID.fromString(input.getRequiredVariable("id")));
            // A null error or split status and an empty skip-until all come back as "", so the
            // tests can compare unset values with the empty string.
            return OdfOutput.result("status", transaction.getStatus(),
                    "error_status", Objects.toString(transaction.getErrorStatus(), ""),
                    "split_status", Objects.toString(transaction.getSplitStatus(), ""),
                    "skip_until", transaction.getSkipUntil().orElse(""));
        }
    }

    /**
     * keysAndValues become the task's input variables. For example, start(host, "text", "a,b")
     * starts a NEW transaction that holds one document with the text "a,b".
     */
    public static Map<String, String> start(TestHost host, String... keysAndValues) {
        return host.run(StartTask.class, keysAndValues).getRows().get(0);
    }

    public static Map<String, String> inspect(TestHost host, String id) {
        return host.run(InspectTask.class, "id", id).getRows().get(0);
    }
}
