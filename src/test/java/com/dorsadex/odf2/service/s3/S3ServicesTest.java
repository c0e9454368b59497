/*
 * Checks the S3 services that a task receives by injection against a local test store that holds
 * the buckets "docs" and "archive". Each test first runs S3Task on the host, which copies the
 * injected services into static fields, and then calls those services directly. The host is bound
 * to the store, so an injected service talks to its endpoint. The store is closed after every
 * test.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.TestS3;
import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.s3facade.S3ManagementBackendServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class S3ServicesTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own store with
     * these two buckets.
     */
    private final TestS3 s3 = new TestS3("docs", "archive");
    /**
     * bind hands back the host wired to this store. The last test builds a host by hand instead,
     * so that it can leave out the secret key.
     */
    private final TestHost host = s3.bind(new TestHost());

    /**
     * The field initializers may throw checked exceptions, and Java allows that only when every
     * constructor declares them. This constructor exists for that reason.
     */
    S3ServicesTest() throws Exception {
    }

    @AfterEach
    void stop() throws Exception {
        // Releases the store after each test, so no test sees another test's objects.
        s3.close();
    }

    /** Hands out the S3 services that a task gets injected. */
    @Requires(S3Module.class)
    public static class S3Task implements GenericTask {
        /**
         * The host, not the test, creates the task, so static fields are the only way back to the
         * injected services. Every run overwrites them, so read them only after host.run in the
         * same test.
         */
        static S3Service s3Service;
        static S3ServiceVersionAware versioned;
        static S3ManagementBackendService backend;

        @Inject
        public S3Task(@OdfDefault S3Service s3Service, S3ServiceVersionAware versioned, S3ManagementBackendService backend) {
            S3Task.s3Service = s3Service;
            S3Task.versioned = versioned;
            S3Task.backend = backend;
        }

        @Override
        public TaskRunnerOutput run() {
            return OdfOutput.result();
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Sorting makes the assertions independent of the order in which a listing returns its keys.
     */
    private static List<String> keys(List<S3ObjectSummary> summaries) {
        return summaries.stream().map(S3ObjectSummary::getKey).sorted().collect(Collectors.toList());
    }

    @Test
    void objectsArePutReadCopiedListedAndDeleted() throws Exception {
        host.run(S3Task.class);
        S3Bucket docs = S3Task.s3Service.getBucket("docs");

        // An expiration time is given here, and further down the test expects this upload's signed
        // URL to be present.
        S3UploadResult upload = docs.put(S3PutRequestBuilder.create(bytes("hello"), "in/a.txt").expirationTime(Duration.ofMinutes(5)));
        // The direct URL is path-style: endpoint, then bucket, then key.
        assertEquals(s3.endpoint() + "/docs/in/a.txt", upload.getDirectUrl());
        assertArrayEquals(bytes("hello"), docs.get("in/a.txt"));
        assertArrayEquals(bytes("hello"), S3Task.s3Service.getObjectByUrl(upload.getDirectUrl()));
        // A '#' in a key has to be percent-encoded in the URL, as "in/a%231.txt". getObjectByUrl
        // is expected to decode it back to the key "in/a#1.txt".
        S3Task.s3Service.getBucket("archive").put(bytes("hash"), "in/a#1.txt");
        assertArrayEquals(bytes("hash"), S3Task.s3Service.getObjectByUrl(s3.endpoint() + "/archive/in/a%231.txt"));

        docs.copy("in/a.txt", "in/b.txt", CannedAccessControlList.PublicRead);
        docs.put(bytes("other"), "out/c.txt");
        // The "in/" prefix keeps "out/c.txt" out of the listing. The copy "in/b.txt" shows up
        // beside its source.
        assertEquals(List.of("in/a.txt", "in/b.txt"), keys(docs.listObjects(new S3ListObjectsRequest().withPrefix("in/"))));

        // The signed URL is opened with a plain URL connection that sends no credentials, and it
        // still returns the content.
        try (InputStream in = new URL(upload.getSignedUrl().orElseThrow()).openStream()) {
            assertArrayEquals(bytes("hello"), in.readAllBytes());
        }

        docs.delete("in/a.txt");
        // Deleting the source leaves the copy in place.
        assertEquals(List.of("in/b.txt", "out/c.txt"), keys(docs.listObjects(new S3ListObjectsRequest())));
    }

    @Test
    void theVersionAwareServiceKeepsKeysUnderTheUseCaseVersion() {
        host.run(S3Task.class);
        S3Bucket docs = S3Task.versioned.getBucket("docs");

        // Through the versioned service, "k.txt" is stored as "usecase-code/2.5/k.txt". The plain
        // service reads it by that full key. The versioned service's get, getObjectByUrl and
        // listing all work with the short key.
        S3UploadResult upload = docs.put(bytes("v"), "k.txt");

        assertEquals(s3.endpoint() + "/docs/usecase-code/2.5/k.txt", upload.getDirectUrl());
        assertArrayEquals(bytes("v"), S3Task.s3Service.getBucket("docs").get("usecase-code/2.5/k.txt"));
        assertArrayEquals(bytes("v"), docs.get("k.txt"));
        assertArrayEquals(bytes("v"), S3Task.versioned.getObjectByUrl(upload.getDirectUrl()));
        assertEquals(List.of("k.txt"), keys(docs.listObjects(new S3ListObjectsRequest())));
    }

    @Test
    void theManagementBackendCopiesAcrossBuckets() throws Exception {
        try (S3ManagementBackendServer backend = new S3ManagementBackendServer(s3.endpoint(), TestS3.ACCESS_KEY, TestS3.SECRET_KEY)) {
            // The backend URL must be set before the run, because it is configured when the task's
            // services are injected.
            host.set("s3ManagementBackendUrl", backend.getUrl()).run(S3Task.class);
            S3Task.s3Service.getBucket("docs").put(bytes("x"), "a.txt");

            assertTrue(S3Task.backend.copy("docs", "a.txt", "archive", "copies/a.txt"));
            assertArrayEquals(bytes("x"), S3Task.s3Service.getBucket("archive").get("copies/a.txt"));
            // A missing source makes copy return false instead of throwing.
            assertFalse(S3Task.backend.copy("docs", "missing.txt", "archive", "copies/missing.txt"));
        }
    }

    @Test
    void urlsOfAnotherEndpointAndRunsWithoutKeysAreRefused() {
        host.run(S3Task.class);
        // The host and port of this URL differ from the configured endpoint, so the call is
        // refused before any request is made.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> S3Task.s3Service.getObjectByUrl("http://localhost:9/docs/a.txt"));
        assertTrue(e.getMessage().contains("does not match configured endpoint"), e.getMessage());

        TestHost withoutSecretKey = new TestHost().set("s3AccessKey", TestS3.ACCESS_KEY).set("s3EndpointUrl", s3.endpoint());
        // The failure surfaces wrapped in other exceptions when the task is built, so the check
        // looks at the root cause's message.
        String message = ExceptionUtils.getRootCauseMessage(assertThrows(RuntimeException.class, () -> withoutSecretKey.run(S3Task.class)));
        assertTrue(message.contains("access key and secret key are not configured"), message);
    }
}
