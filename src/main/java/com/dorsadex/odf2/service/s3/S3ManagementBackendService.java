/*
 * Asks a separate management backend over HTTP to copy an object from one bucket to another. The
 * backend base URL is optional at construction and is checked only when copy runs, so a missing
 * URL fails with IllegalStateException on the first copy rather than at startup. Each copy fills
 * COPY_REQUEST_BODY with escaped values, posts it with a fresh HttpClient, and turns status 200
 * into true and any other status into a logged false. Transport failures and interruptions become
 * IllegalStateException.
 */
package com.dorsadex.odf2.service.s3;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3ManagementBackendService {

    private static final Logger logger = LoggerFactory.getLogger(S3ManagementBackendService.class);

    /**
     * Placeholders are filled in this order: source key, target bucket, target key. The source
     * bucket is not in the body; it goes into the URL path instead.
     */
    public static final String COPY_REQUEST_BODY = """
            {
               "object_key": "%s",
               "target_bucket_name": "%s",
               "target_object_key": "%s"
            }
            """.stripIndent();

    private final Optional<String> baseUrl;

    public S3ManagementBackendService(Optional<String> baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean copy(String sourceBucket, String sourceKey, String targetBucket, String targetKey) {
        final URI uri = URI.create("%s/internal/api/v1/buckets/%s/objects/copy".formatted(
                baseUrl.orElseThrow(() -> new IllegalStateException("s3-facade-service URL is not configured")),
                sourceBucket
        ));
        // The client is created and closed on every call, so no connection state is kept between
        // copies.
        try (HttpClient httpClient = HttpClient.newHttpClient()) {
            final String requestBody = COPY_REQUEST_BODY.formatted(escapeJson(sourceKey), escapeJson(targetBucket),
                    escapeJson(targetKey));
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(uri)
                    .header("Content-Type", "application/json")
                    .header("Accept", "*/*")
                    .POST(HttpRequest.BodyPublishers.ofString(requestBody))
                    .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Only exactly 200 counts as success; any other code returns false, including other
            // 2xx codes.
            if (response.statusCode() == 200) {
                return true;
            }
            if (logger.isErrorEnabled()) {
                logger.error("Failed to copy file from bucket {} to bucket {}:\n" +
                                "  uri: {}\n  request: {}\n  response: {}",
                        sourceBucket, targetBucket, uri, requestBody, response.body());
            }
            return false;
        } catch (IOException e) {
            throw new IllegalStateException("Unable to send request to s3-facade-service", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Unable to send request to s3-facade-service", e);
        }
    }

    // Escapes a value for use inside a JSON string literal.
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; doing it later would double the backslashes just added
        // for quotes, newlines, carriage returns and tabs.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
}
