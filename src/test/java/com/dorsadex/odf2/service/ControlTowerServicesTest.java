/*
 * Exercises the services that ControlTowerServicesModule gives to tasks: OCR through two
 * SDK-qualified services over an S3 test store with a result cache, a secrets vault, task posting
 * and business process lookup against a local ControlTowerServer, a cache service, pool runners
 * and billing. Each test stores its assertions in a static field of a task class and then lets the
 * shared host create and run that task through injection, so the checks run inside the task.
 * Checks made after host.run read static lists, the recording billing service or the control
 * tower's record of posted tasks. The server and the S3 store are closed after every test.
 */
package com.dorsadex.odf2.service;

import com.dorsadex.billing.RecordingBillingService;
import com.dorsadex.bot.service.InMemorySecureStoreService;
import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.controltower.ControlTowerServer;
import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.TestS3;
import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.context.ControlTowerConnectionProperties;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.service.billing.BillingService;
import com.dorsadex.odf2.service.ocr.OcrCache;
import com.dorsadex.odf2.service.ocr.OcrConfiguration;
import com.dorsadex.odf2.service.ocr.OcrExportFormat;
import com.dorsadex.odf2.service.ocr.OcrResult;
import com.dorsadex.odf2.service.ocr.OcrSdk11;
import com.dorsadex.odf2.service.ocr.OcrSdk12;
import com.dorsadex.odf2.service.ocr.OcrService;
import com.dorsadex.odf2.service.ocr.OcrTaskData;
import com.dorsadex.odf2.service.ocr.OcrType;
import com.dorsadex.odf2.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.service.task.AbstractControlTowerTaskService;
import com.dorsadex.odf2.service.vault.SecretsVaultService;
import com.dorsadex.util.jwt.JwtService;
import com.freedomoss.crowdcontrol.webharvest.plugin.security.provider.LocalSecureProvider;
import com.freedomoss.crowdcontrol.webharvest.plugin.task.CreateTaskDTO;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.Scraper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ControlTowerServicesTest {

    /**
     * Two buckets: "docs" holds input documents, and "ocr-results" is the bucket named in
     * configurationJson, which is why OCR links are expected under it.
     */
    private final TestS3 s3 = new TestS3("docs", "ocr-results");
    private final ControlTowerServer controlTower = new ControlTowerServer();
    private final RecordingBillingService billing = new RecordingBillingService();
    /**
     * The control tower URL gets a "/ct" suffix for the bot plugin API, and botUser becomes the
     * author of posted tasks. The JWT service always returns the same token, and the secure store,
     * billing recorder and OCR settings are fixed once for every task this host runs.
     */
    private final TestHost host = s3.bind(new TestHost())
            .set("botPluginApiUrl", controlTower.getUrl() + "/ct")
            .set("botUser", "robot")
            .set("ocrApiUrl", "ocr-stand-in")
            .set("jwtService", (JwtService) () -> "token")
            .set("jwtTokenReusePeriod", 30)
            .set("secureStoreService", new InMemorySecureStoreService())
            .set("billingService", billing)
            .set("configurationJson", "{\"odf\": {\"ocr\": {\"s3\": {\"bucket\": \"ocr-results\"}}}}");

    /**
     * Declares Exception because Java lets field initialisers throw checked exceptions only if
     * every constructor declares them.
     */
    ControlTowerServicesTest() throws Exception {
    }

    @AfterEach
    void stop() throws Exception {
        controlTower.close();
        s3.close();
    }

    @Requires(ControlTowerServicesModule.class)
    public static class OcrTask implements GenericTask {
        /**
         * Set by the test before host.run, because the host builds the task itself and the test
         * cannot pass the checks in any other way.
         */
        static Consumer<OcrTask> body;
        final OcrService sdk11;
        final OcrService sdk12;
        final S3Service s3Service;
        final OcrCache cache;

        @Inject
        public OcrTask(@OcrSdk11 OcrService sdk11, @OcrSdk12 OcrService sdk12, @OdfDefault S3Service s3Service, OcrCache cache) {
            this.sdk11 = sdk11;
            this.sdk12 = sdk12;
            this.s3Service = s3Service;
            this.cache = cache;
        }

        @Override
        public TaskRunnerOutput run() {
            body.accept(this);
            return OdfOutput.result();
        }
    }

    /**
     * Sends the document, spins with Thread.onSpinWait until isOcrTaskCompleted returns true, then
     * fetches the result in the default export format. An exception thrown while polling leaves
     * the loop and reaches the caller.
     */
    private static OcrResult recognise(OcrService service, String documentUrl, OcrType type) {
        OcrTaskData task = service.sendDocumentToOcr(new OcrConfiguration(type), documentUrl);
        while (!service.isOcrTaskCompleted(task)) {
            Thread.onSpinWait();
        }
        return service.getOcrResult(task, type, OcrConfiguration.DEFAULT_EXPORT_FORMAT);
    }

    @Test
    void documentsAreRecognisedStoredAndCached() {
        OcrTask.body = task -> {
            // The form feed splits the text into two pages, so the result reports 2. The first
            // page "Hello OCR" has 8 characters once the space is left out, which matches
            // charsCount on the first page entry.
            String url = task.s3Service.getBucket("docs").put("Hello OCR\fpage two".getBytes(StandardCharsets.UTF_8), "in/doc.txt").getDirectUrl();

            OcrResult result = recognise(task.sdk12, url, OcrType.TOD);

            assertEquals(2, result.getPages());
            String xml = new String(task.s3Service.getObjectByUrl(result.getDocumentXmlLink()), StandardCharsets.UTF_8);
            // The document XML is expected to hold one charParams element per character, with a
            // wordStart attribute marking the first letter of a word.
            assertTrue(xml.contains(">H</charParams>") && xml.contains("wordStart=\"1\""), xml);
            JSONArray pages = new JSONArray(new String(task.s3Service.getObjectByUrl(result.getOcrMetaInfo().getPages()), StandardCharsets.UTF_8));
            assertEquals(8, pages.getJSONObject(0).getInt("charsCount"));
            assertTrue(pages.getJSONObject(1).getString("imgUrl").endsWith(".png"));
            assertEquals(result.getDocumentXmlLink(), result.getOcrMetaInfo().getOcrXmlUrl());

            // Sending the same URL with the same type again is served from the cache: its key is
            // already in OcrCache, the task is complete at once, and it returns the same XML link
            // as the first run.
            OcrTaskData again = task.sdk12.sendDocumentToOcr(new OcrConfiguration(OcrType.TOD), url);
            assertTrue(task.cache.contains(again.getCacheKey()));
            assertTrue(task.sdk12.isOcrTaskCompleted(again));
            assertEquals(result.getDocumentXmlLink(), task.sdk12.getOcrResult(again, OcrType.TOD, OcrConfiguration.DEFAULT_EXPORT_FORMAT).getDocumentXmlLink());

            // The same document through sdk11 with STANDARD reports 0 pages, and its link still
            // lies under the configured results bucket.
            OcrResult standard = recognise(task.sdk11, url, OcrType.STANDARD);
            assertEquals(0, standard.getPages());
            assertTrue(standard.getDocumentXmlLink().startsWith(s3.endpoint() + "/ocr-results/"));

            // sendDocumentToOcr accepts these two raw bytes; the failure only shows when the task
            // is polled, as an OdfException with a fixed message.
            String broken = task.s3Service.getBucket("docs").put(new byte[]{(byte) 0xff, (byte) 0xfe}, "in/broken.bin").getDirectUrl();
            OcrTaskData failed = task.sdk11.sendDocumentToOcr(new OcrConfiguration(OcrType.STANDARD), broken);
            OdfException error = assertThrows(OdfException.class, () -> task.sdk11.isOcrTaskCompleted(failed));
            assertEquals("OCR processing failed", error.getMessage());
        };
        host.run(OcrTask.class);

        // Second run with caching turned off by system property; the test expects an empty cache
        // key on the task data.
        OcrTask.body = task -> {
            String url = task.s3Service.getBucket("docs").put("Hello OCR".getBytes(StandardCharsets.UTF_8), "in/plain.txt").getDirectUrl();
            OcrTaskData data = task.sdk11.sendDocumentToOcr(new OcrConfiguration(OcrType.STANDARD), url);
            assertEquals("", data.getCacheKey());
        };
        // Cleared in finally so that the property cannot reach later tests even when the run
        // fails.
        System.setProperty("odf.ocr.cache.enabled", "false");
        try {
            host.run(OcrTask.class);
        } finally {
            System.clearProperty("odf.ocr.cache.enabled");
        }
    }

    @Requires(ControlTowerServicesModule.class)
    public static class VaultTask implements GenericTask {
        static Consumer<SecretsVaultService> body;
        private final SecretsVaultService vault;

        @Inject
        public VaultTask(SecretsVaultService vault) {
            this.vault = vault;
        }

        @Override
        public TaskRunnerOutput run() {
            body.accept(vault);
            return OdfOutput.result();
        }
    }

    @Test
    void secretsAreReadAndWrittenThroughTheSecureStore() {
        // Full lifecycle of one entry in the secure store. A missing name gives false from exists,
        // an empty Optional and a PluginException from getEntry. After saving and updating, the
        // new password is read back; resetEntry leaves a null password, and deleteEntry removes
        // the entry.
        VaultTask.body = vault -> {
            assertFalse(vault.exists("erp"));
            assertEquals(Optional.empty(), vault.getOptionalEntry("erp"));
            assertThrows(PluginException.class, () -> vault.getEntry("erp"));

            assertTrue(vault.saveEntry("erp", "clerk", "s3cret"));
            assertEquals("s3cret", vault.getEntry("erp").getPassword());
            assertTrue(vault.updateEntry("erp", "clerk", "n3w"));
            assertEquals("n3w", vault.getOptionalEntry("erp").orElseThrow().getPassword());
            assertTrue(vault.resetEntry("erp"));
            assertNull(vault.getEntry("erp").getPassword());
            assertTrue(vault.deleteEntry("erp"));
            assertFalse(vault.exists("erp"));
        };
        host.run(VaultTask.class);

        // A HashMap is used because the provider is registered under a null key, which HashMap
        // allows and Map.of does not.
        Map<String, Object> providers = new HashMap<>();
        providers.put(null, new LocalSecureProvider(Map.of("local", new SecureEntryDTO("local", "me", "pw"))));
        host.set("securityProviderMap", providers);
        // With this provider the vault behaves differently. updateEntry returns true but the
        // password stays "pw", saving a name that exists throws, and saving a new name returns
        // true while exists stays false. Deleting that name throws.
        VaultTask.body = vault -> {
            assertTrue(vault.exists("local"));
            assertTrue(vault.updateEntry("local", "x", "y"));
            assertEquals("pw", vault.getEntry("local").getPassword());
            assertThrows(PluginException.class, () -> vault.saveEntry("local", "x", "y"));
            assertTrue(vault.saveEntry("other", "x", "y"));
            assertFalse(vault.exists("other"));
            assertThrows(PluginException.class, () -> vault.deleteEntry("other"));
        };
        host.run(VaultTask.class);
    }

    /**
     * Uses the default HTTP client and the bot plugin URL from the connection properties. All
     * three startTask overloads end in the two-argument one, so campaign UUID and main data are
     * the only inputs that reach the posted body.
     */
    public static class ReviewTaskService extends AbstractControlTowerTaskService<Map<String, String>> {
        @Inject
        public ReviewTaskService(@OdfDefault CloseableHttpClient httpClient, ControlTowerConnectionProperties properties)
                throws URISyntaxException {
            super(httpClient, properties.getBotPluginApiUrl());
        }

        @Override
        public String startTask(String campaignUuid, String mainData) {
            // mainData is encoded with encodeBase64 before posting, and the extra "kind" key lets
            // the test tell this post apart from the default service's.
            return executeStartTask(campaignUuid, Map.of("campaignUuid", campaignUuid, "mainData", encodeBase64(mainData), "kind", "review"));
        }

        @Override
        public String startTask(String campaignUuid, String mainData, CreateTaskDTO otherParameters) {
            // otherParameters is dropped; only campaign and main data are posted.
            return startTask(campaignUuid, mainData);
        }

        @Override
        public String startTask(CreateTaskDTO taskParameters) {
            return startTask(taskParameters.getCampaignUuid(), taskParameters.getMainData());
        }
    }

    @Requires(ControlTowerServicesModule.class)
    public static class ControlTowerTask implements GenericTask {
        /**
         * Filled in a fixed order; the test checks each answer by its index.
         */
        static final List<String> answers = new ArrayList<>();
        private final ControlTowerTaskService tasks;
        private final ReviewTaskService reviews;
        private final ControlTowerBpService processes;

        @Inject
        public ControlTowerTask(ControlTowerTaskService tasks, ReviewTaskService reviews, ControlTowerBpService processes) {
            this.tasks = tasks;
            this.reviews = reviews;
            this.processes = processes;
        }

        @Override
        public TaskRunnerOutput run() {
            answers.add(tasks.startTask("camp-1", "abc"));
            // The server rejects the unknown campaign, and the service turns that into an
            // OdfFrameworkException whose message quotes the server's reason.
            OdfFrameworkException refused = assertThrows(OdfFrameworkException.class, () -> tasks.startTask("camp-x", "abc"));
            answers.add(refused.getMessage());
            answers.add(reviews.startTask("camp-1", "xyz"));
            // A random UUID that the server does not know; the lookup still returns a present
            // Optional, whose text carries the 404 status.
            UUID running = UUID.randomUUID();
            // This UUID is registered with status COMPLETED by the test before the task runs.
            answers.add(processes.getBpDetails(UUID.fromString("00000000-0000-0000-0000-000000000001")).orElseThrow().toString());
            answers.add(processes.getBpDetails(running).orElseThrow().toString());
            return OdfOutput.result("running", running.toString());
        }
    }

    @Test
    void tasksArePostedToTheControlTowerAndProcessesLookedUp() {
        controlTower.addCampaign("camp-1");
        controlTower.setProcessStatus(UUID.fromString("00000000-0000-0000-0000-000000000001"), "COMPLETED");
        // Cleared because the static list would otherwise keep answers from an earlier run in the
        // same JVM.
        ControlTowerTask.answers.clear();

        host.run(ControlTowerTask.class);

        List<String> answers = ControlTowerTask.answers;
        assertTrue(answers.get(0).contains("taskUuid"), answers.get(0));
        assertEquals("Failed to start task: \"Campaign 'camp-x' does not exist\"", answers.get(1));
        assertTrue(answers.get(2).contains("taskUuid"));
        assertTrue(answers.get(3).contains("statusCode=200") && answers.get(3).contains("\"businessProcessStatus\":\"COMPLETED\""), answers.get(3));
        assertTrue(answers.get(4).contains("statusCode=404") && answers.get(4).contains("BP with UUID provided was not found"), answers.get(4));
        // The server keeps posted bodies in order. The first comes from ControlTowerTaskService,
        // with "abc" encoded as "YWJj" and the author taken from botUser; the second comes from
        // the review service.
        List<JsonNode> posted = controlTower.getTasks();
        assertEquals("YWJj", posted.get(0).get("mainData").asText());
        assertEquals("robot", posted.get(0).get("author").asText());
        assertEquals("review", posted.get(1).get("kind").asText());
    }

    @Requires(ControlTowerServicesModule.class)
    public static class CachePoolBillingTask implements GenericTask {
        static Consumer<CachePoolBillingTask> body;
        final CacheService cache;
        final PoolObjectFactory pools;
        final BillingService billing;
        final Scraper scraper;

        @Inject
        public CachePoolBillingTask(CacheService cache, PoolObjectFactory pools, BillingService billing, Scraper scraper) {
            this.cache = cache;
            this.pools = pools;
            this.billing = billing;
            this.scraper = scraper;
        }

        @Override
        public TaskRunnerOutput run() {
            body.accept(this);
            return OdfOutput.result();
        }
    }

    @Test
    void cacheComputesOncePerKey() {
        AtomicInteger computed = new AtomicInteger();
        CachePoolBillingTask.body = task -> {
            // Key "k" is computed once, so the counter goes to 1 and the second call returns "v1"
            // without calling the supplier. "other" is a new key and computes "v2", so the counter
            // ends at 2.
            assertEquals("v1", task.cache.get("k", () -> "v" + computed.incrementAndGet()));
            assertEquals("v1", task.cache.get("k", () -> "v" + computed.incrementAndGet()));
            assertEquals("v2", task.cache.get("other", () -> "v" + computed.incrementAndGet()));
        };
        host.run(CachePoolBillingTask.class);
        assertEquals(2, computed.get());
    }

    @Test
    void poolRunsOnOneItemDoNotOverlap() {
        AtomicInteger inside = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        List<Object> seen = new ArrayList<>();
        CachePoolBillingTask.body = task -> {
            // The same pool, item name and item run from two threads at once. The item is expected
            // in the scraper context under "invoice", and the largest number of threads inside at
            // the same moment must stay 1.
            Runnable run = () -> task.pools.builder("invoices").item("invoice").build().execute("INV-1", item -> {
                most.accumulateAndGet(inside.incrementAndGet(), Math::max);
                // Both threads append to the same ArrayList, which is not thread-safe.
                synchronized (seen) {
                    seen.add(task.scraper.getContext().get("invoice"));
                }
                try {
                    // Holds each run open for 100 ms so that two runs would overlap if they were
                    // not kept apart.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                inside.decrementAndGet();
            });
            // The second thread is started before this thread runs the same code, so both try to
            // enter together. join waits for it, and an interrupt is rethrown unchecked because
            // Consumer cannot throw checked exceptions.
            Thread other = new Thread(run);
            other.start();
            run.run();
            try {
                other.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Runs after both pool runs have finished, so "a" is always the last entry after the
            // two "INV-1" values.
            task.pools.runner("other").execute(List.of("a"), seen::add);
        };
        host.run(CachePoolBillingTask.class);
        assertEquals(1, most.get());
        assertEquals(List.of("INV-1", "INV-1", "a"), seen);
    }

    @Test
    void billingInfoReachesTheHost() {
        // sendInfo is expected to return true, and the text must reach the RecordingBillingService
        // set on the host.
        CachePoolBillingTask.body = task -> assertTrue(task.billing.sendInfo("pages=2"));
        host.run(CachePoolBillingTask.class);
        assertEquals(List.of("pages=2"), billing.getSent());
    }
}
