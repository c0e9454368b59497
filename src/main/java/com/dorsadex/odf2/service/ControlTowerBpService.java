/*
 * Fetches a business-process run's details with one HTTP GET. The URL is the configured
 * web-service host followed by BP_DETAILS_URL filled with the run's UUID. The status code and body
 * text go into BpDetails as they are, error statuses included. Only an IOException is logged and
 * turned into empty. The HTTP client comes from the caller and is never closed here; each response
 * is closed by try-with-resources.
 */
package com.dorsadex.odf2.service;

import com.dorsadex.odf2.core.context.ControlTowerConnectionProperties;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the Control Tower for the details of a business process run.
 */
public class ControlTowerBpService {

    public static final String BP_DETAILS_URL = "/internal-api/v2/dorsadex/internal/bp/%s";

    private static final Logger logger = LoggerFactory.getLogger(ControlTowerBpService.class);

    private final CloseableHttpClient httpClient;
    private final ControlTowerConnectionProperties connectionProperties;

    public ControlTowerBpService(CloseableHttpClient httpClient, ControlTowerConnectionProperties connectionProperties) {
        this.httpClient = httpClient;
        this.connectionProperties = connectionProperties;
    }

    /**
     * Any HTTP answer, an error status included, gives the details; a failed request gives empty.
     */
    public Optional<BpDetails> getBpDetails(UUID bpUuid) {
        // The host and the path are joined with no separator, because BP_DETAILS_URL starts with a
        // slash.
        HttpGet request = new HttpGet(connectionProperties.getWebServiceHost() + String.format(BP_DETAILS_URL, bpUuid));
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            // A response with no entity, such as a 204, gives an empty body instead of null.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
            return Optional.of(new BpDetails(bpUuid, response.getStatusLine().getStatusCode(), body));
        } catch (IOException e) {
            logger.warn("Unable to get details of business process '{}'", bpUuid, e);
            return Optional.empty();
        }
    }
}
