/*
 * Posts a request DTO, serialised to JSON, to a task-start endpoint under an application base path
 * and returns the response body as a string. Subclasses build the DTO, optionally Base64-encoding
 * values with encodeBase64, and call executeStartTask. The shared ObjectMapper both serialises the
 * request and parses error bodies. Any status other than 200 becomes an OdfFrameworkException; for
 * a 4xx, the server's error message is used when the body parses as BaseRestErrorResponse. IO and
 * serialisation failures are rethrown as UncheckedIOException.
 */
package com.dorsadex.odf2.service.task;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.freedomoss.crowdcontrol.webharvest.connection.BaseRestErrorResponse;
import com.dorsadex.odf2.service.ControlTowerTaskService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * General functionality for ControlTowerTaskService.
 */
public abstract class AbstractControlTowerTaskService<T> implements ControlTowerTaskService {

    public static final String TASK_START_URL = "/internal-api/v2/dorsadex/internal/task/file";

    protected final CloseableHttpClient httpClient;
    protected final URI taskStartUrl;
    protected final ObjectMapper jsonMapper;

    /**
     * An applicationPath that does not form a valid URI fails here with URISyntaxException, at
     * construction rather than on the first request.
     */
    protected AbstractControlTowerTaskService(CloseableHttpClient httpClient, String applicationPath) throws URISyntaxException {
        this.httpClient = httpClient;
        this.taskStartUrl = new URIBuilder(applicationPath + TASK_START_URL).build();
        this.jsonMapper = new ObjectMapper();
    }

    /**
     * campaignUuid appears only in error messages. Only status 200 counts as success, so any other
     * 2xx such as 201 or 204 is reported as a failure.
     */
    protected String executeStartTask(String campaignUuid, T requestDto) {
        HttpPost request = new HttpPost(taskStartUrl);
        request.setEntity(this.createRequestEntity(requestDto));
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the status check so that a failing response's body is still
            // available for error-message parsing.
            String responseBody = EntityUtils.toString(response.getEntity());

            if (statusCode != HttpStatus.SC_OK) {
                OdfFrameworkException baseError = new OdfFrameworkException(
                        String.format("Failed to start task: campaignUuid = '%s', response code = %s",
                                campaignUuid, statusCode)
                );

                // The class is chosen from the first digit of the status: 404 becomes "404",
                // starts with "4", and gets the detailed message; 500 falls through to the generic
                // error.
                if (String.valueOf(statusCode).startsWith("4")) {
                    throw getDetailedErrorMessage(responseBody)
                            .map(message -> String.format("Failed to start task: \"%s\"", message))
                            .map(OdfFrameworkException::new)
                            .orElse(baseError);
                } else {
                    throw baseError;
                }
            }

            return responseBody;
        } catch (IOException e) {
            // Wraps IOException from execute or from reading the body. The OdfFrameworkException
            // thrown above is unchecked, so it passes through this catch.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Null passes through as null. Otherwise the text is UTF-8 encoded with the standard padded
     * alphabet, e.g. "ab" becomes "YWI=".
     */
    protected static String encodeBase64(String inputString) {
        if (inputString == null) {
            return null;
        }
        byte[] bytesToEncode = inputString.getBytes(StandardCharsets.UTF_8);
        byte[] encodedBytes = Base64.getEncoder().encode(bytesToEncode);
        return new String(encodedBytes, StandardCharsets.UTF_8);
    }

    private HttpEntity createRequestEntity(T requestDto) {
        try {
            String json = this.jsonMapper.writeValueAsString(requestDto);
            return new StringEntity(json, ContentType.APPLICATION_JSON);
        } catch (JsonProcessingException e) {
            // JsonProcessingException extends IOException, which is what lets UncheckedIOException
            // wrap it.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns empty when the body is not parseable JSON for BaseRestErrorResponse, when it maps to
     * null, or when it carries no error message; the caller then falls back to the generic error.
     */
    private Optional<String> getDetailedErrorMessage(String responseBody) {
        try {
            BaseRestErrorResponse response = jsonMapper.readValue(responseBody, BaseRestErrorResponse.class);
            return Optional.ofNullable(response).map(BaseRestErrorResponse::getErrorMessage);
        } catch (JsonProcessingException ignored) {
            return Optional.empty();
        }
    }
}
