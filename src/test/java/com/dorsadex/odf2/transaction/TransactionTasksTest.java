/*
 * Runs the kinds of transaction-aware task end to end on a TestHost. Each test starts transactions
 * through the fixtures and passes the returned row as the next task's input, so transaction_id and
 * the other columns travel from run to run. inspect then shows what was stored. The tests cover
 * which tasks are skipped (no transaction, an error status, a skip-until marker), how a split
 * creates child transactions, how the ML bridge moves documents and answers, and how a failure
 * marks a whole tree of related transactions.
 */
package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.transaction.TransactionFixtures.Document;
import com.dorsadex.odf2.transaction.model.Stage;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.model.TransactionStageLog;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.transaction.repository.TransactionStageRepository;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.service.SkipBotTaskExecutionService;
import com.dorsadex.odf2.transaction.task.AbstractTransactionProcessingTaskRunner;
import com.dorsadex.odf2.transaction.task.TransactionProcessingTask;
import com.dorsadex.odf2.transaction.task.ml.AbstractMlBridgeInputTask;
import com.dorsadex.odf2.transaction.task.ml.MlBridgeOutputTask;
import com.dorsadex.odf2.transaction.task.split.AbstractSplitTransactionTask;
import com.dorsadex.odf2.transaction.task.split.SplitTransactionTask;
import com.dorsadex.odf2.transaction.task.transactional.MultiTransactionalTask;
import com.dorsadex.odf2.transaction.task.transactional.TransactionalTask;
import com.dorsadex.odf2.commons.OdfDefault;
import com.j256.ormlite.support.ConnectionSource;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

import static com.dorsadex.odf2.TestHost.with;
import static com.dorsadex.odf2.transaction.TransactionFixtures.inspect;
import static com.dorsadex.odf2.transaction.TransactionFixtures.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransactionTasksTest {

    /**
     * All runs within one test share this host, so transactions started by one run are visible to
     * the later runs.
     */
    private final TestHost host = new TestHost();

    /**
     * Changes the current transaction and adds a column. The test expects the new status both in
     * the returned row and in the stored transaction.
     */
    public static class ApproveTask implements TransactionalTask {
        @Override
        public void run(CurrentTransaction currentTransaction, TransactionResult result) {
            currentTransaction.get().setStatus("APPROVED");
            result.setColumn("approved_by", "bot");
        }
    }

    /** Clears its transaction's stored start time, then stores it again, as another writer would. */
    public static class RestartTask implements TransactionalTask {
        private final TransactionRepository transactions;

        @Inject
        public RestartTask(TransactionRepository transactions) {
            this.transactions = transactions;
        }

        @Override
        public void run(CurrentTransaction currentTransaction, TransactionResult result) {
            Date started = currentTransaction.get().getStartTime();
            // The order matters. The first pass stores a null start time, and the second stores
            // the original again, so the stored value ends unchanged. Each pass first reads the
            // stored copy fresh, so it writes over the previous update.
            for (Date startTime : Arrays.asList(null, started)) {
                Transaction stored = transactions.getRequiredTransactionById(currentTransaction.getRequiredId());
                stored.setStartTime(startTime);
                transactions.update(stored);
            }
            // Reports whether the current transaction still has the start time it had before the
            // two writes. The test expects "true".
            result.setColumn("start_time_kept", String.valueOf(started.equals(currentTransaction.get().getStartTime())));
        }
    }

    /**
     * Returns one result for each new transaction, and every result reuses this task's input. The
     * test expects the rows in stream order: A, then B.
     */
    public static class FanOutTask implements MultiTransactionalTask {
        private final TransactionRepository transactions;
        private final TaskInput input;

        @Inject
        public FanOutTask(TransactionRepository transactions, TaskInput input) {
            this.transactions = transactions;
            this.input = input;
        }

        @Override
        public Collection<TransactionResult> run(CurrentTransaction currentTransaction) {
            return Stream.of("A", "B").map(status -> new TransactionResult(input, transactions.startNewTransaction(status)))
                    .collect(Collectors.toList());
        }
    }

    @Test
    void aTransactionalTaskSavesItsChangeAndReturnsTheTransactionColumns() {
        // Started with no variables, the row has status NEW and "" for every unset transaction
        // column.
        Map<String, String> started = start(host);
        String id = started.get("transaction_id");
        assertEquals(Map.of("transaction_id", id, "transaction_status", "NEW", "error_status", "",
                "parent_transaction_id", "", "skip_until", ""), started);

        // with adds "note" to the started row. The input columns are expected to pass through to
        // the output unchanged.
        Map<String, String> row = host.run(ApproveTask.class, with(started, "note", "x")).getRows().get(0);

        assertEquals(with(started, "note", "x", "approved_by", "bot", "transaction_status", "APPROVED"), row);
        assertEquals("APPROVED", inspect(host, id).get("status"));
        // RestartTask takes the same started row, so it works on the transaction that ApproveTask
        // has just changed.
        assertEquals("true", host.run(RestartTask.class, started).getRows().get(0).get("start_time_kept"));

        List<Map<String, String>> rows = host.run(FanOutTask.class, started).getRows();
        assertEquals(List.of("A", "B"), rows.stream().map(r -> r.get("transaction_status")).collect(Collectors.toList()));
    }

    @Test
    void aTaskWithoutATransactionOrWithAnErrorStatusPassesItsInputThrough() {
        // The input has no transaction_id, so the task does not run: the row comes back as given,
        // without "approved_by".
        assertEquals(List.of(Map.of("note", "x")), host.run(ApproveTask.class, "note", "x").getRows());

        // Only the input column says HAS_ERROR; the stored transaction has no error. That column
        // alone makes the task skip, and the stored status stays NEW.
        Map<String, String> errored = with(start(host), "error_status", "HAS_ERROR");
        assertEquals(List.of(errored), host.run(ApproveTask.class, errored).getRows());
        assertEquals("NEW", inspect(host, errored.get("transaction_id")).get("status"));
    }

    /**
     * Names the runner class that the host runs for this task.
     */
    public static class CountTask implements TransactionProcessingTask {
        @Override
        public Class<? extends AbstractTransactionProcessingTaskRunner<?>> getRunnerClass() {
            return CountRunner.class;
        }
    }

    public static class CountRunner extends AbstractTransactionProcessingTaskRunner<CountTask> {
        @Inject
        public CountRunner(TaskInput taskInput, CurrentTransaction currentTransaction, SkipBotTaskExecutionService skip) {
            // The runner gets the skip service from the framework. This is why CountTask is
            // skipped in the skip-until test.
            super(taskInput, currentTransaction, skip);
        }

        @Override
        protected void run(CountTask task, TransactionResult result) {
            // The runner changes the current transaction exactly as a transactional task would,
            // and the change is expected to be saved and shown in transaction_status.
            currentTransaction.get().setStatus("COUNTED");
            result.setColumn("count", "1");
        }
    }

    @Test
    void aRunnerStyleTaskRunsThroughItsOwnRunner() {
        Map<String, String> started = start(host);
        Map<String, String> row = host.run(CountTask.class, started).getRows().get(0);
        assertEquals(with(started, "count", "1", "transaction_status", "COUNTED"), row);
        assertEquals("COUNTED", inspect(host, started.get("transaction_id")).get("status"));
    }

    /**
     * Reads and writes documents through the same repository. Each part becomes a child
     * transaction that holds one document.
     */
    public static class SplitDocumentsTask implements SplitTransactionTask<Document, Document> {
        private final TransactionalEntityRepository<Document> documents;

        @Inject
        public SplitDocumentsTask(ConnectionSource connectionSource) {
            documents = TransactionFixtures.documents(connectionSource);
        }

        @Override
        public TransactionalEntityRepository<Document> getInputEntityRepository() {
            return documents;
        }

        @Override
        public TransactionalEntityRepository<Document> getOutputEntityRepository() {
            return documents;
        }

        @Override
        public Stream<Document> splitEntity(Document document) {
            // Empty parts are dropped. For example, "a,,b" splits into "a", "", "b" and yields two
            // documents, "a" and "b".
            return Arrays.stream(document.text.split(",")).filter(s -> !s.isEmpty()).map(text -> {
                Document part = new Document();
                part.text = text;
                return part;
            });
        }
    }

    /**
     * Makes two child transactions no matter what the entities are, and result turns them into
     * output rows.
     */
    public static class SplitInTwoTask extends AbstractSplitTransactionTask {
        @Inject
        public SplitInTwoTask(CurrentTransaction currentTransaction, TransactionRepository transactionRepository,
                              TransactionBuilder transactionBuilder, TaskInput taskInput) {
            super(currentTransaction, transactionRepository, transactionBuilder, taskInput);
        }

        @Override
        public Collection<TransactionResult> run(CurrentTransaction currentTransaction) {
            return result(List.of(createChildTransaction(), createChildTransaction()));
        }
    }

    @Requires(TransactionModule.class)
    public static class ReadDocumentTask implements AdHocTask {
        private final ConnectionSource connectionSource;

        @Inject
        public ReadDocumentTask(ConnectionSource connectionSource) {
            this.connectionSource = connectionSource;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            // Returns the first document stored for the transaction_id in the input.
            Document document = TransactionFixtures.documents(connectionSource)
                    .findFirstByTransactionId(java.util.UUID.fromString(input.getRequiredVariable("transaction_id")));
            return OdfOutput.result("text", document.text);
        }
    }

    @Test
    void splittingCreatesAChildTransactionPerEntity() {
        Map<String, String> parent = start(host, "text", "a,b,c");
        String parentId = parent.get("transaction_id");

        // A three-part text gives three child rows, each pointing to the parent. The parent's
        // split_status becomes "SPLIT".
        List<Map<String, String>> children = host.run(SplitDocumentsTask.class, parent).getRows();

        assertEquals(3, children.size());
        assertEquals("SPLIT", inspect(host, parentId).get("split_status"));
        List<String> texts = children.stream().peek(child -> {
            assertEquals(parentId, child.get("parent_transaction_id"));
            assertEquals("NEW", child.get("transaction_status"));
        }).map(child -> host.run(ReadDocumentTask.class, child).getRows().get(0).get("text")).collect(Collectors.toList());
        assertEquals(List.of("a", "b", "c"), texts);

        // "," produces no parts. The input row comes back unchanged, and the parent is not marked
        // as split.
        Map<String, String> nothing = start(host, "text", ",");
        assertEquals(List.of(nothing), host.run(SplitDocumentsTask.class, nothing).getRows());
        assertEquals("", inspect(host, nothing.get("transaction_id")).get("split_status"));

        Map<String, String> other = start(host);
        // The task-style split is expected to mark its parent "SPLIT" just as the entity split
        // does.
        List<Map<String, String>> twins = host.run(SplitInTwoTask.class, other).getRows();
        assertEquals(2, twins.size());
        assertTrue(twins.stream().allMatch(child -> child.get("parent_transaction_id").equals(other.get("transaction_id"))));
        assertEquals("SPLIT", inspect(host, other.get("transaction_id")).get("split_status"));
    }

    public static class ClassifyInputTask extends AbstractMlBridgeInputTask {
        private final TaskInput input;

        @Inject
        public ClassifyInputTask(@OdfDefault CloseableHttpClient httpClient, Logger logger, TaskInput input) {
            super(httpClient, logger);
            this.input = input;
        }

        @Override
        public String getDocumentLink() {
            return input.getRequiredVariable("link");
        }

        @Override
        public String getModelId() {
            return "model-7";
        }
    }

    public static class ClassifyOutputTask implements MlBridgeOutputTask {
        @Override
        public void processModelResult(TransactionResult result, String modelResult, String processTime, String correlationId) {
            result.setColumn("outcome", "result " + modelResult + " " + correlationId);
        }

        @Override
        public void processModelError(TransactionResult result, String modelError, String processTime, String correlationId) {
            result.setColumn("outcome", "error " + modelError);
        }
    }

    @Test
    void theMlBridgeHandsADocumentToTheModelAndTakesItsAnswer() throws Exception {
        // Port 0 lets the system choose a free port. The handler answers 200 only for "/doc/1" and
        // 404 for any other path under "/doc", with the same body both times.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc", exchange -> {
            byte[] body = "remote text".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/doc/1") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Map<String, String> started = start(host);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc/";

            // For a URL link, the document column holds the fetched body. The model id and
            // go_forward_on_failure set to "false" come along in the row.
            Map<String, String> remote = host.run(ClassifyInputTask.class, with(started, "link", url + "1")).getRows().get(0);
            assertEquals("remote text", remote.get("document"));
            assertEquals("model-7", remote.get("model_id"));
            assertEquals("false", remote.get("go_forward_on_failure"));
            // A link that is not a URL is expected to be passed on as the document text itself.
            assertEquals("inline text", host.run(ClassifyInputTask.class, with(started, "link", "inline text")).getRows().get(0).get("document"));
            // The 404 marks the new transaction HAS_ERROR, and no document column is added.
            Map<String, String> missing = host.run(ClassifyInputTask.class, with(start(host), "link", url + "2")).getRows().get(0);
            assertEquals("HAS_ERROR", missing.get("error_status"));
            assertFalse(missing.containsKey("document"));

            // The answer is read from the model_result column and the correlation id from
            // "_sys_automl_correlation_id". The input columns that the bridge added are expected
            // to be gone from the output.
            Map<String, String> answer = host.run(ClassifyOutputTask.class,
                    with(remote, "model_result", "invoice", "_sys_automl_correlation_id", "c-1")).getRows().get(0);
            assertEquals("result invoice c-1", answer.get("outcome"));
            assertFalse(answer.containsKey("document") || answer.containsKey("model_id") || answer.containsKey("go_forward_on_failure"));
            // When model_error is present instead, processModelError runs.
            assertEquals("error timeout", host.run(ClassifyOutputTask.class, with(remote, "model_error", "timeout")).getRows().get(0).get("outcome"));
        } finally {
            // The server is stopped in the finally block, so it is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    public static class MarkSkipTask implements TransactionalTask {
        @Override
        public void run(CurrentTransaction currentTransaction, TransactionResult result) {
            // The value is the simple name of the task that must run next. Every task with another
            // name is skipped until then.
            currentTransaction.get().setSkipUntil("ApproveTask");
        }
    }

    @Test
    void skipUntilSkipsEveryOtherTaskUntilTheNamedOne() {
        Map<String, String> marked = host.run(MarkSkipTask.class, start(host)).getRows().get(0);
        assertEquals("ApproveTask", marked.get("skip_until"));

        // CountTask is not the named task, so the row passes through unchanged. ApproveTask then
        // runs and clears the marker, both in the row and in storage.
        assertEquals(List.of(marked), host.run(CountTask.class, marked).getRows());
        Map<String, String> approved = host.run(ApproveTask.class, marked).getRows().get(0);
        assertEquals("APPROVED", approved.get("transaction_status"));
        assertEquals("", approved.get("skip_until"));
        assertEquals("", inspect(host, marked.get("transaction_id")).get("skip_until"));
    }

    @Requires(TransactionModule.class)
    public static class StageTask implements AdHocTask {
        private final StageLoggingService stageLogging;
        private final TransactionStageRepository stages;
        private final TransactionStageLogRepository logs;

        @Inject
        public StageTask(StageLoggingService stageLogging, TransactionStageRepository stages, TransactionStageLogRepository logs) {
            this.stageLogging = stageLogging;
            this.stages = stages;
            this.logs = logs;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            // The "Review" stage is created only when none exists yet, so repeated runs do not add
            // it twice.
            if (stages.count() == 0) {
                Stage stage = new Stage();
                stage.setName("Review");
                stages.create(stage);
            }
            stageLogging.stageStarted("Review");
            stageLogging.stageEnded("Review");
            // Returns the types of every stored log entry. A run without a transaction logs
            // nothing, so the second run's result shows only its own two entries.
            return OdfOutput.result("log", logs.findAll().stream()
                    .map(TransactionStageLog::getType).map(Enum::name).collect(Collectors.joining(",")));
        }
    }

    @Test
    void stagesAreLoggedForTheCurrentTransactionOnly() {
        // With no transaction in the input, starting and ending a stage logs nothing.
        assertEquals("", host.run(StageTask.class).getRows().get(0).get("log"));
        assertEquals("START,END", host.run(StageTask.class, start(host)).getRows().get(0).get("log"));
    }

    public static class FailingTask implements TransactionalTask {
        @Override
        public void run(CurrentTransaction currentTransaction, TransactionResult result) {
            throw new IllegalStateException("broken document");
        }
    }

    @Test
    void theUseCasesErrorHandlingMarksTheFailingTransactionTree() {
        Map<String, String> single = start(host);
        // The exception does not leave host.run. The row is expected to come back marked
        // HAS_ERROR, and the stored transaction is marked too.
        Map<String, String> row = host.run(FailingTask.class, single).getRows().get(0);
        assertEquals("HAS_ERROR", row.get("error_status"));
        assertEquals("HAS_ERROR", inspect(host, single.get("transaction_id")).get("error_status"));

        Map<String, String> parent = start(host);
        Map<String, String> unrelated = start(host);
        List<Map<String, String>> children = host.run(SplitInTwoTask.class, parent).getRows();
        // A failure in one child marks its parent and its sibling, but not a transaction from an
        // unrelated tree.
        host.run(FailingTask.class, children.get(0));
        assertEquals("HAS_ERROR", inspect(host, parent.get("transaction_id")).get("error_status"));
        assertEquals("HAS_ERROR", inspect(host, children.get(1).get("transaction_id")).get("error_status"));
        assertEquals("", inspect(host, unrelated.get("transaction_id")).get("error_status"));
    }
}
