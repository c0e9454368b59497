package com.dorsadex.odf2.transaction.task.ml;

import com.dorsadex.odf2.commons.OdfCommonsModule;
import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.cdi.Requires;

import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

/**
 * Abstract implementation of MlBridgeInputTask.
 * This class contains method getDocumentContentByLink that retrieves document content from an http URL
 */
@Requires( OdfCommonsModule.class )
public abstract class AbstractMlBridgeInputTask implements MlBridgeInputTask {
    private final CloseableHttpClient httpClient;
    private final Logger logger;

    @Inject
    public AbstractMlBridgeInputTask(@OdfDefault CloseableHttpClient httpClient, Logger logger) {
        this.httpClient = httpClient;
        this.logger = logger;
    }

    @Override
    public String getDocumentContentByLink(String textLink) {
        // Null and "" are both rejected before the scheme check, so startsWith never sees null; a
        // blank value such as " " passes and comes back unchanged.
        if (StringUtils.isEmpty(textLink)) {
            throw new IllegalArgumentException("Document link is empty.");
        }
        if (textLink.startsWith("http://") || textLink.startsWith("https://")) {
            return getContent(textLink);
        } else {
            return textLink;
        }
    }

    private String getContent(String textLink) {
        // The response is closed by try-with-resources only after the whole entity has been read
        // into a string.
        try (CloseableHttpResponse response = httpClient.execute(new HttpGet(textLink))) {
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the status check so that a failed request can include it in
            // the logged and thrown message.
            String responseBody = EntityUtils.toString(response.getEntity());
            // Only 200 counts as success; a 204 or 404, for example, is logged and raised with its
            // code and body.
            if (statusCode == HttpStatus.SC_OK) {
                return responseBody;
            } else {
                String errorMessage = String.format("Unable to retrieve document content by link: %s. Response code: %d. Response body: %s",
                        textLink, statusCode, responseBody);
                logger.error(errorMessage);
                throw new IllegalStateException(errorMessage);
            }
        } catch (IOException e) {
            // Covers I/O failures from both execute and reading the entity and keeps the cause;
            // the IllegalStateException thrown above is not an IOException and passes through this
            // catch untouched.
            throw new IllegalStateException(String.format("Unable to get response by link: %s", textLink), e);
        }
    }
}
