/*
 * Sends task-creation requests to one fixed endpoint over HTTP and returns the server's response
 * body. The three startTask overloads all end in the DTO form: the first two copy the campaign and
 * main data into a DTO. prepareDto then Base64-encodes the main and gold data and fills a missing
 * author from the stored credentials, and createRequestEntity serializes the DTO as JSON for a
 * POST. Failures become OdfFrameworkException, using the server's detailed message for 4xx replies
 * whose body parses as an error response.
 */
package com.dorsadex.odf2.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.freedomoss.crowdcontrol.webharvest.connection.BaseRestErrorResponse;
import com.freedomoss.crowdcontrol.webharvest.plugin.task.CreateTaskDTO;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.utils.security.Credentials;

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

class BaseControlTowerTaskService implements ControlTowerTaskService {
    public static final String TASK_START_URL = "/internal-api/v2/dorsadex/internal/task/file";

    private final CloseableHttpClient httpClient;
    private final Credentials credentials;
    private final URI taskStartUrl;
    private final ObjectMapper jsonMapper;

    BaseControlTowerTaskService(CloseableHttpClient httpClient, Credentials credentials,
                                String applicationPath) throws URISyntaxException {
        this.httpClient = httpClient;
        this.credentials = credentials;
        taskStartUrl = new URIBuilder(applicationPath)
                .setPath(TASK_START_URL)
                .build();

        jsonMapper = new ObjectMapper();
    }

    @Override
    public String startTask(String campaignUuid, String mainData) {
        return startTask(campaignUuid, mainData, new CreateTaskDTO());
    }

    @Override
    public String startTask(String campaignUuid, String mainData, CreateTaskDTO otherParameters) {
        // The caller's DTO is changed in place here, and again by prepareDto, which replaces its
        // main and gold data with Base64 text.
        otherParameters.setCampaignUuid(campaignUuid);
        otherParameters.setMainData(mainData);

        return startTask(otherParameters);
    }

    @Override
    public String startTask(CreateTaskDTO taskParameters) {
        HttpPost request = new HttpPost(taskStartUrl);
        request.setEntity(createRequestEntity(taskParameters));

        try (CloseableHttpResponse response = httpClient.execute(request)) {
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the status check so it can serve both as the success result
            // and as the source of a detailed error message; try-with-resources closes the
            // response afterwards.
            String responseBody = EntityUtils.toString(response.getEntity());

            // Any status other than 200 counts as failure, including other 2xx codes such as 201.
            if (statusCode != HttpStatus.SC_OK) {
                OdfFrameworkException baseError = new OdfFrameworkException(String.format(
                        "Failed to start task: campaignUuid = '%s', response code = %s",
                        taskParameters.getCampaignUuid(), statusCode));


                // A 400 whose body parses with detailedMessage "bad uuid" throws "Failed to start
                // task: \"bad uuid\"". A 500, or a 4xx with no usable message, throws the base
                // error naming the campaign and code.
                if (String.valueOf(statusCode).startsWith("4")) {
                    throw getDetailedErrorMessage(responseBody)
                            .map(message -> String.format("Failed to start task: \"%s\"", message))
                            .map(OdfFrameworkException::new)
                            .orElse(baseError);
                }

                throw baseError;
            }

            return responseBody;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private HttpEntity createRequestEntity(CreateTaskDTO taskParameters) {
        try {
            String json = jsonMapper.writeValueAsString(prepareDto(taskParameters));
            return new StringEntity(json, ContentType.APPLICATION_JSON);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Null main or gold data stays null, and an author that is already set is kept.
     */
    private CreateTaskDTO prepareDto(CreateTaskDTO dto) {
        dto.setMainData(encodeBase64(dto.getMainData()));
        dto.setGoldData(encodeBase64(dto.getGoldData()));

        if (dto.getAuthor() == null) {
            dto.setAuthor(credentials.getUsername());
        }

        return dto;
    }

    private Optional<String> getDetailedErrorMessage(String responseBody) {
        try {
            // A body of JSON null yields an empty result. An unparsable body, such as an HTML
            // page, is also treated as empty, so the caller falls back to the base error.
            BaseRestErrorResponse response = jsonMapper.readValue(responseBody, BaseRestErrorResponse.class);
            return Optional.ofNullable(response)
                    .map(BaseRestErrorResponse::getDetailedMessage);
        } catch (JsonProcessingException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Uses UTF-8 bytes with the standard Base64 alphabet and padding, so "ab" becomes "YWI=", ""
     * stays "" and null returns null.
     */
    static String encodeBase64(String inputString) {
        if (inputString == null) {
            return null;
        }

        byte[] bytesToEncode = inputString.getBytes(StandardCharsets.UTF_8);
        byte[] encodedBytes = Base64.getEncoder().encode(bytesToEncode);
        return new String(encodedBytes, StandardCharsets.UTF_8);
    }
}
