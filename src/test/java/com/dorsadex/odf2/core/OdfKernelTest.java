/*
 * Runs small tasks end to end through a TestHost to check the kernel. The tests cover input
 * reading, task kinds, skipping, retries, fail-fast errors, layered configuration, versioned
 * names, variation-scoped repositories and the cleanup at the end of a run. Every host.run builds
 * a fresh injector. State therefore carries from one run to the next only through the host's
 * bindings, its database, system properties or static fields.
 */
package com.dorsadex.odf2.core;

import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.commons.OdfCommonsModule;
import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.context.TaskRetryService;
import com.dorsadex.odf2.core.orm.util.DynamicDaoSupport;
import com.dorsadex.odf2.core.settings.ConfigEntity;
import com.dorsadex.odf2.core.settings.ConfigRepository;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.versioninfo.VersionProvider;
import com.dorsadex.odf2.core.webharvest.WebHarvestIntegrationModule;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.Connection;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OdfKernelTest {

    /**
     * JUnit creates a new instance of the test class for each test method, so each test gets its
     * own host and in-memory database.
     */
    private final TestHost host = new TestHost();

    /**
     * A public record, so the task input can build it from JSON text such as {"x": 2, "y": 3}.
     */
    public record Point(int x, int y) {
    }

    public static class ReadInputTask implements AdHocTask {
        @Override
        public TaskRunnerOutput run(TaskInput input) {
            Point point = input.getRequiredVariable("point", Point.class);
            // Worked numbers: point {"x": 2, "y": 3} gives sum 5. missing is never passed, so it
            // yields none.
            return OdfOutput.result("name", input.getRequiredVariable("name"), "sum", String.valueOf(point.x() + point.y()),
                    "missing", input.getVariable("missing").orElse("none"));
        }
    }

    public static class NoInputTask implements GenericTask {
        @Override
        public TaskRunnerOutput run() {
            // Two rows, showing that one task may return several result rows.
            return OdfOutput.results(OdfOutput.result("row", "1"), OdfOutput.result("row", "2"));
        }
    }

    /** Requires the module that the host adds built with its scraper, which must be kept. */
    @Requires(WebHarvestIntegrationModule.class)
    public static class UpperCaseTask implements OdfTask {
        /**
         * Read by shouldRun; only SkippedTask's constructor sets it.
         */
        boolean skip;

        @Override
        public Class<? extends OdfTaskRunner<?>> getRunnerClass() {
            return UpperCaseRunner.class;
        }

        @Override
        public boolean shouldRun() {
            // A false result skips the runner, and the test expects the input back as the output
            // row.
            return !skip;
        }
    }

    /**
     * getRunnerClass names this runner, and the kernel builds it with the task input injected.
     */
    public static class UpperCaseRunner implements OdfTaskRunner<UpperCaseTask> {
        private final TaskInput input;

        @Inject
        public UpperCaseRunner(TaskInput input) {
            this.input = input;
        }

        @Override
        public TaskRunnerOutput run(UpperCaseTask task) {
            // text is required, so a run without it fails before any row is produced.
            return OdfOutput.result("text", input.getRequiredVariable("text").toUpperCase());
        }
    }

    public static class SkippedTask extends UpperCaseTask {
        public SkippedTask() {
            skip = true;
        }
    }

    @Test
    void tasksOfEveryKindRunAndReturnTheirRows() {
        // point is passed as JSON text and read back as a Point record.
        OdfOutput adHoc = host.run(ReadInputTask.class, "name", "Ann", "point", "{\"x\": 2, \"y\": 3}");
        assertEquals(List.of(Map.of("name", "Ann", "sum", "5", "missing", "none")), adHoc.getRows());

        assertEquals(List.of(Map.of("row", "1"), Map.of("row", "2")), host.run(NoInputTask.class).getRows());
        assertEquals(List.of(Map.of("text", "ABC")), host.run(UpperCaseTask.class, "text", "abc").getRows());
    }

    @Test
    void aMissingRequiredVariableFailsTheTask() {
        // point is read first and the test expects {} to be accepted, so the failure comes from
        // the missing name.
        OdfFrameworkException e = assertThrows(OdfFrameworkException.class, () -> host.run(ReadInputTask.class, "point", "{}"));
        assertTrue(e.getMessage().contains("Task input does not contain 'name' variable"), e.getMessage());
    }

    @Test
    void schemaBasedDataIsUnwrapped() {
        // With the flag _sys_schema_based_data set, text arrives JSON-encoded as "abc". The kernel
        // unwraps it to abc before the runner upper-cases it.
        OdfOutput output = host.run(UpperCaseTask.class, "_sys_schema_based_data", "true", "text", "\"abc\"");
        assertEquals("ABC", output.getRows().get(0).get("text"));
    }

    @Test
    void aSkippedTaskReturnsItsInput() {
        // SkippedTask.shouldRun is false, so the only row is the unchanged input.
        assertEquals(List.of(Map.of("text", "abc")), host.run(SkippedTask.class, "text", "abc").getRows());
    }

    public static class RetryTask implements GenericTask {
        @Override
        public TaskRunnerOutput run() {
            // Asks for a retry five minutes after the clock's now. The test expects the empty
            // result returned next to give an output with nothing present.
            cancelAndRetryAfter(Duration.ofMinutes(5));
            return OdfOutput.result();
        }
    }

    @Test
    void aRetryIsScheduledAtTheClocksNowPlusTheDelay() {
        List<Instant> retries = new ArrayList<>();
        // Replaces the host's retry service with one that records each requested instant;
        // TaskRetryService serves here as a functional interface that takes an Instant.
        host.set("taskRetryService", (TaskRetryService) retries::add);
        // Taken before the run, so the scheduled instant minus this one is at least the 5-minute
        // delay, and under 6 minutes if the run takes less than a minute.
        Instant before = Instant.now();

        OdfOutput output = host.run(RetryTask.class);

        assertFalse(output.isPresent());
        assertEquals(1, retries.size());
        Duration delay = Duration.between(before, retries.get(0));
        assertTrue(delay.compareTo(Duration.ofMinutes(5)) >= 0 && delay.compareTo(Duration.ofMinutes(6)) < 0, delay.toString());
    }

    public static class FailingTask implements GenericTask {
        @Override
        public TaskRunnerOutput run() {
            throw new IllegalArgumentException("bad input");
        }
    }

    @Test
    void failuresOutsideATransactionFailFast() {
        OdfFrameworkException e = assertThrows(OdfFrameworkException.class, () -> host.run(FailingTask.class));
        // The message ends with the task class name and the cause's message, and the original
        // exception is kept as the cause.
        assertTrue(e.getMessage().endsWith(FailingTask.class.getName() + "': bad input"), e.getMessage());
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }

    public static class ConfigurationTask implements AdHocTask {
        private final Configuration configuration;
        private final ConfigRepository configRepository;

        @Inject
        public ConfigurationTask(Configuration configuration, ConfigRepository configRepository) {
            this.configuration = configuration;
            this.configRepository = configRepository;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            // When store is set, first saves a config row with that name and the value "from
            // table" in the current variation.
            input.getVariable("store").ifPresent(name -> {
                ConfigEntity entity = new ConfigEntity();
                entity.setName(name);
                entity.setValue("from table");
                configRepository.create(entity);
            });
            String name = input.getRequiredVariable("name");
            // required switches from getProperty, which falls back to none, to
            // getRequiredProperty, which throws when no source holds the name.
            return OdfOutput.result("value", input.getVariable("required").isPresent()
                    ? configuration.getRequiredProperty(name) : configuration.getProperty(name).orElse("none"));
        }
    }

    @Test
    void configurationPrefersSystemPropertiesThenJsonThenTheVariationsTable() {
        // The nested key a.b is read with a dotted name, while the flat key c.d is read as it
        // stands.
        host.set("configurationJson", "{\"a\": {\"b\": \"from json\"}, \"c.d\": \"flat\"}");
        // Both runs store table rows. a.b is also in the JSON, and the JSON value wins over the
        // table.
        host.run(ConfigurationTask.class, "store", "a.b", "name", "x");
        host.run(ConfigurationTask.class, "store", "only.table", "name", "x");

        assertEquals("from json", value(host.run(ConfigurationTask.class, "name", "a.b")));
        assertEquals("flat", value(host.run(ConfigurationTask.class, "name", "c.d")));
        assertEquals("from table", value(host.run(ConfigurationTask.class, "name", "only.table")));
        // A system property wins over the JSON. It is cleared in finally because system properties
        // are shared by the whole JVM.
        System.setProperty("a.b", "from system");
        try {
            assertEquals("from system", value(host.run(ConfigurationTask.class, "name", "a.b")));
        } finally {
            System.clearProperty("a.b");
        }

        // Under variation 2, the rows stored while no variation was bound are invisible:
        // getProperty gives none and getRequiredProperty throws.
        host.set("variationId", 2L);
        assertEquals("none", value(host.run(ConfigurationTask.class, "name", "only.table")));
        OdfFrameworkException e = assertThrows(OdfFrameworkException.class,
                () -> host.run(ConfigurationTask.class, "name", "only.table", "required", "yes"));
        assertTrue(e.getMessage().contains("Configuration does not contain property 'only.table'"), e.getMessage());
    }

    private static String value(OdfOutput output) {
        return output.getRows().get(0).get("value");
    }

    public static class VersionTask implements AdHocTask {
        private final VersionProvider versionProvider;

        @Inject
        public VersionTask(VersionProvider versionProvider) {
            this.versionProvider = versionProvider;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            return OdfOutput.result("resource", versionProvider.getResourceName("model"),
                    "datastore", versionProvider.getDatastoreName("My-Store"),
                    "file", versionProvider.getResourceFileName("dir/c.json"));
        }
    }

    @Test
    void versionedNamesComeFromUseCaseProperties() {
        // With version 2.5 from the use-case properties, a resource name gets _v_2.5 added. A
        // datastore name is lower-cased, with dashes and dots turned into underscores. A file name
        // drops its directory and keeps its extension after the versioned base name.
        assertEquals(Map.of("resource", "model_v_2.5", "datastore", "my_store_v_2_5", "file", "c_v_2.5.json"),
                host.run(VersionTask.class).getRows().get(0));
    }

    public static class RepositoryTask implements AdHocTask {
        private final ConfigRepository repository;
        private final DynamicDaoSupport dynamicDaoSupport;

        @Inject
        public RepositoryTask(ConfigRepository repository, DynamicDaoSupport dynamicDaoSupport) {
            this.repository = repository;
            this.dynamicDaoSupport = dynamicDaoSupport;
        }

        @Override
        public TaskRunnerOutput run(TaskInput input) {
            if (input.getVariable("create").isPresent()) {
                ConfigEntity entity = new ConfigEntity();
                entity.setName("n");
                entity.setValue("v1");
                // Creating fills the generated uuid, and update on the same object overwrites the
                // value, so the stored row holds v2.
                repository.create(entity);
                entity.setValue("v2");
                repository.update(entity);
                return OdfOutput.result("id", entity.getUuid().toString());
            }
            UUID id = UUID.fromString(input.getRequiredVariable("id"));
            try {
                // A DAO on the table name directly; the tests expect it to read the row whatever
                // variation ConfigRepository is filtering on.
                Dao<ConfigEntity, UUID> dao = dynamicDaoSupport.createDao("ds_uc_usecase_code_config_v1", ConfigEntity.class);
                String found = repository.findById(id).map(ConfigEntity::getValue).orElse("none");
                String count = String.valueOf(repository.count());
                String raw = dao.queryForId(id).getValue();
                if (input.getVariable("delete").isPresent()) {
                    // Deletes through the repository; raw was read before this, so raw still shows
                    // v2 even when the delete succeeds.
                    repository.deleteById(id);
                }
                return OdfOutput.result("found", found, "count", count, "raw", raw, "exists", String.valueOf(repository.existsById(id)));
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void repositoriesSeeOnlyTheCurrentVariation() throws Exception {
        String id = host.run(RepositoryTask.class, "create", "yes").getRows().get(0).get("id");
        // A DAO under another table name also comes from a database type that renames no table.
        try (JdbcConnectionSource plain = new JdbcConnectionSource(host.databaseUrl)) {
            Dao<ConfigEntity, UUID> dao = new DynamicDaoSupport(plain).createDao("ds_uc_usecase_code_config_v1", ConfigEntity.class);
            assertEquals("v2", dao.queryForId(UUID.fromString(id)).getValue());
        }

        assertEquals(Map.of("found", "v2", "count", "1", "raw", "v2", "exists", "true"),
                host.run(RepositoryTask.class, "id", id).getRows().get(0));
        // Under variation 2 the repository sees no row, so its delete has nothing to remove, while
        // the raw DAO still reads v2.
        host.set("variationId", 2L);
        assertEquals(Map.of("found", "none", "count", "0", "raw", "v2", "exists", "false"),
                host.run(RepositoryTask.class, "id", id, "delete", "yes").getRows().get(0));
        // Under variation 1 the repository finds the row again and deletes it, so existsById turns
        // false after found and count were read.
        host.set("variationId", 1L);
        assertEquals(Map.of("found", "v2", "count", "1", "raw", "v2", "exists", "false"),
                host.run(RepositoryTask.class, "id", id, "delete", "yes").getRows().get(0));
    }

    public static class HttpClientTask implements GenericTask {
        /**
         * Static, so the test can reach the client after the run's injector is gone.
         */
        static CloseableHttpClient client;

        @Inject
        public HttpClientTask(@OdfDefault CloseableHttpClient client) {
            HttpClientTask.client = client;
        }

        @Override
        public TaskRunnerOutput run() {
            return OdfOutput.result();
        }
    }

    public static class LeakingTask implements GenericTask {
        private final DataSource dataSource;

        @Inject
        public LeakingTask(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public TaskRunnerOutput run() {
            try {
                // Never closed, so the run ends with one open connection, which the test expects
                // to be reported.
                Connection connection = dataSource.getConnection();
                return OdfOutput.result("open", String.valueOf(!connection.isClosed()));
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void theEndOfARunClosesTheHttpClientAndReportsLeakedConnections() {
        host.run(HttpClientTask.class, Map.of(), new OdfCommonsModule());
        // A closed Apache client rejects execute with IllegalStateException, which shows that the
        // end of the run closed it.
        assertThrows(IllegalStateException.class, () -> HttpClientTask.client.execute(new HttpGet("http://127.0.0.1:1/")));

        OdfUnclosedConnectionError error = assertThrows(OdfUnclosedConnectionError.class, () -> host.run(LeakingTask.class));
        // The message is checked only for the leaked count, 1.
        assertTrue(error.getMessage().contains("1"), error.getMessage());
    }
}
