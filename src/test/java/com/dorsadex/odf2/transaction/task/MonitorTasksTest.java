package com.dorsadex.odf2.transaction.task;

import com.dorsadex.controltower.ControlTowerServer;
import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.core.ConcurrentMonitorIsRunningException;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.context.TaskRetryService;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.service.ControlTowerServicesModule;
import com.dorsadex.odf2.transaction.TransactionFixtures;
import com.dorsadex.odf2.transaction.TransactionFixtures.Document;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.transaction.task.monitor.MonitorConfigurationEntity;
import com.dorsadex.odf2.transaction.task.monitor.MonitorConfigurationRepository;
import com.dorsadex.odf2.transaction.task.monitor.MonitorModule;
import com.dorsadex.odf2.transaction.task.monitor.TransactionErrorStatusMonitorTask;
import com.dorsadex.odf2.transaction.task.monitor.TransactionGenerateAndCollectMonitorTask;
import com.dorsadex.odf2.transaction.task.monitor.TransactionStatusMonitorTask;
import com.j256.ormlite.support.ConnectionSource;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.dorsadex.odf2.transaction.TransactionFixtures.inspect;
import static com.dorsadex.odf2.transaction.TransactionFixtures.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MonitorTasksTest {

    private static final Map<String, String> TERMINAL = Map.of("_sys_repeat", "false", "_sys_empty", "true");

    private final ControlTowerServer controlTower = new ControlTowerServer();
    private final List<Instant> retries = new ArrayList<>();
    private final TestHost host = host(UUID.randomUUID(), null);

    MonitorTasksTest() throws Exception {
    }

    @AfterEach
    void stop() {
        controlTower.close();
    }

    /** A host of a business process run; a second host of another run shares the first one's database. */
    private TestHost host(UUID bpRunId, TestHost sameDatabase) {
        TestHost newHost = new TestHost().set("bpRunId", bpRunId.toString())
                .set("botPluginApiUrl", controlTower.getUrl())
                .set("taskRetryService", (TaskRetryService) retries::add);
        return sameDatabase == null ? newHost : newHost.set("databaseUrl", sameDatabase.databaseUrl);
    }

    private static List<Map<String, String>> run(TestHost on, Class<? extends OdfTask> monitor) {
        return on.run(monitor, Map.of("note", "n"), new ControlTowerServicesModule()).getRows();
    }

    private static List<String> statuses(List<Map<String, String>> rows) {
        return rows.stream().skip(1).map(row -> row.get("transaction_status")).collect(Collectors.toList());
    }

    public static class ReviewMonitor implements TransactionStatusMonitorTask {
        @Override
        public String getStatusToMonitor() {
            return "NEW";
        }

        @Override
        public String getStatusToSet() {
            return "IN_REVIEW";
        }
    }

    public static class LimitedReviewMonitor extends ReviewMonitor {
    }

    @Requires({MonitorModule.class})
    public static class ConfigureTask implements AdHocTask {
        private final MonitorConfigurationRepository configurations;

        @Inject
        public ConfigureTask(MonitorConfigurationRepository configurations) {
            this.configurations = configurations;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            MonitorConfigurationEntity configuration = new MonitorConfigurationEntity();
            configuration.setMonitorClass(input.getRequiredVariable("monitorClass"));
            configuration.setPollingInterval(input.getRequiredVariable("pollingInterval"));
            configurations.createOrUpdate(configuration);
            return OdfOutput.result();
        }
    }

    @Test
    void aStatusMonitorMovesTransactionsThenWaitsForItsPollingInterval() {
        Map<String, String> first = start(host);
        Map<String, String> second = start(host);
        start(host, "status", "DONE");

        List<Map<String, String>> rows = run(host, ReviewMonitor.class);

        assertEquals(Map.of("note", "n", "_sys_repeat", "true"), rows.get(0));
        assertEquals(List.of("IN_REVIEW", "IN_REVIEW"), statuses(rows));
        assertEquals("false", rows.get(1).get("_sys_repeat"));
        assertEquals("IN_REVIEW", inspect(host, first.get("transaction_id")).get("status"));
        assertEquals("IN_REVIEW", inspect(host, second.get("transaction_id")).get("status"));

        Instant before = Instant.now();
        assertFalse(host.run(ReviewMonitor.class, Map.of(), new ControlTowerServicesModule()).isPresent());
        Duration delay = Duration.between(before, retries.get(0));
        assertTrue(delay.compareTo(Duration.ofSeconds(15)) >= 0 && delay.compareTo(Duration.ofSeconds(16)) < 0, delay.toString());
    }

    @Test
    void theConfigurationJsonWinsOverTheTableAndLimitsTheLoops() {
        host.run(ConfigureTask.class, "monitorClass", "LimitedReviewMonitor", "pollingInterval", "PT1H");
        host.set("configurationJson", "{\"monitors\": [{\"monitorClass\": \"LimitedReviewMonitor\", \"pollingInterval\": \"PT0S\", \"maxLoops\": 1}]}");
        start(host);

        assertEquals(List.of("IN_REVIEW"), statuses(run(host, LimitedReviewMonitor.class)));
        assertEquals(List.of(TERMINAL), run(host, LimitedReviewMonitor.class));
        assertEquals(List.of(TERMINAL), run(host, LimitedReviewMonitor.class));
    }

    public static class IntakeMonitor implements TransactionGenerateAndCollectMonitorTask<Document> {
        private final TransactionalEntityRepository<Document> documents;

        @Inject
        public IntakeMonitor(ConnectionSource connectionSource) {
            documents = TransactionFixtures.documents(connectionSource);
        }

        @Override
        public Collection<Document> queryEntities() {
            Document document = new Document();
            document.text = "scanned";
            return List.of(document);
        }

        @Override
        public void saveEntity(Document entity) {
            documents.createOrUpdate(entity);
        }

        @Override
        public String getErrorStatusToMonitor() {
            return "HAS_ERROR";
        }

        @Override
        public String getStatusToSet() {
            return "RECEIVED";
        }
    }

    @Requires({MonitorModule.class})
    public static class MarkErrorTask implements AdHocTask {
        private final TransactionRepository transactions;

        @Inject
        public MarkErrorTask(TransactionRepository transactions) {
            this.transactions = transactions;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            Transaction transaction = transactions.getRequiredTransactionById(UUID.fromString(input.getRequiredVariable("id")));
            transactions.updateErrorStatus(transaction, "HAS_ERROR");
            return OdfOutput.result();
        }
    }

    @Test
    void aGenerateAndCollectMonitorStartsTransactionsAndCollectsErroredOnes() {
        String errored = start(host).get("transaction_id");
        host.run(MarkErrorTask.class, "id", errored);

        List<Map<String, String>> rows = run(host, IntakeMonitor.class);

        assertEquals(List.of("RECEIVED", "RECEIVED"), statuses(rows));
        assertTrue(rows.stream().anyMatch(row -> errored.equals(row.get("transaction_id"))));
        assertEquals(Map.of("status", "RECEIVED", "error_status", "", "split_status", "", "skip_until", ""), inspect(host, errored));
        String generated = rows.stream().skip(1).map(row -> row.get("transaction_id")).filter(id -> !id.equals(errored)).findFirst().orElseThrow();
        assertEquals("scanned", host.run(JoinTasksTest.TextsTask.class, "id", generated).getRows().get(0).get("texts"));
    }

    public static class RetryErrorsMonitor implements TransactionErrorStatusMonitorTask {
        @Override
        public String getErrorStatusToMonitor() {
            return "HAS_ERROR";
        }

        @Override
        public Set<String> getStatusesToMonitor() {
            return Set.of("NEW");
        }

        @Override
        public String getErrorStatusToSet() {
            return "RETRYING";
        }
    }

    @Test
    void anErrorStatusMonitorFailsWhileAnOlderRunIsActiveAndStopsStaleOnes() {
        String errored = start(host).get("transaction_id");
        host.run(MarkErrorTask.class, "id", errored);
        UUID olderRun = UUID.fromString(host.scraper.getContext().get("bpRunId").toString());

        List<Map<String, String>> rows = run(host, RetryErrorsMonitor.class);
        assertEquals(1, rows.size() - 1);
        assertEquals("RETRYING", inspect(host, errored).get("error_status"));

        controlTower.setProcessStatus(olderRun, "RUNNING");
        OdfFrameworkException failure = assertThrows(OdfFrameworkException.class,
                () -> run(host(UUID.randomUUID(), host), RetryErrorsMonitor.class));
        assertInstanceOf(ConcurrentMonitorIsRunningException.class, failure.getCause());

        controlTower.setProcessStatus(olderRun, "COMPLETED");
        List<Map<String, String>> newer = run(host(UUID.randomUUID(), host), RetryErrorsMonitor.class);
        assertEquals("true", newer.get(0).get("_sys_repeat"));
        assertEquals(List.of(TERMINAL), run(host, RetryErrorsMonitor.class));
    }

    public static class PendingMonitor implements AdHocMonitorTask {
        private final TransactionRepository transactions;

        @Inject
        public PendingMonitor(TransactionRepository transactions) {
            this.transactions = transactions;
        }

        @Override
        public Collection<Transaction> queryTransactions() {
            return transactions.findByStatus("PENDING");
        }

        @Override
        public void afterCreatingTransactionResult(Transaction transaction, SingleResult result) {
            result.withColumn("checked", "yes");
        }
    }

    @Test
    void anAdHocMonitorRunsTheUseCasesQuery() {
        String pending = start(host, "status", "PENDING").get("transaction_id");
        start(host);

        List<Map<String, String>> rows = run(host, PendingMonitor.class);

        assertEquals(2, rows.size());
        assertEquals(pending, rows.get(1).get("transaction_id"));
        assertEquals("yes", rows.get(1).get("checked"));
        assertTrue(rows.get(1).get("_sys_record_order").contains("\"hitOrder\":1"), rows.get(1).get("_sys_record_order"));
    }
}
