/*
 * Hands out bucket handles that share one S3 client, and splits S3 URLs into endpoint, bucket and
 * key. parseUrl accepts only a URL whose endpoint equals the configured one, comparing both in the
 * normalized form built by extractEndpoint.
 */
package com.dorsadex.odf2.core.webharvest.service.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.dorsadex.odf2.core.OdfException;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public class S3Service {
    private final S3ConnectionProperties connectionProperties;
    private final AmazonS3 amazonS3;

    public S3Service(S3ConnectionProperties connectionProperties, AmazonS3 amazonS3) {
        this.connectionProperties = connectionProperties;
        this.amazonS3 = amazonS3;
    }

    public S3Bucket getBucket(String bucketName) {
        return new S3Bucket(this, amazonS3, bucketName);
    }

    public S3Url parseUrl(String urlString) {
        URL url = toUrl(urlString);
        String endpoint = extractEndpoint(url);
        String configuredEndpoint = this.connectionProperties.getEndpointUrl()
                .map(S3Service::toUrl)
                .map(S3Service::extractEndpoint)
                .orElse("");
        // With no endpoint configured, the expected value is the empty string, which never
        // matches, so every URL is rejected.
        if (!StringUtils.equalsIgnoreCase(endpoint, configuredEndpoint)) {
            throw new OdfException(String.format(
                    "Endpoint in provided URL '%s' does not match configured endpoint '%s'",
                    endpoint, configuredEndpoint));
        }
        try {
            // The path is decoded only after the URL is parsed, so "a%20b" becomes "a b" and an
            // escaped '#' or '?' stays in the key; a plus sign becomes a space.
            String path = URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8);
            String bucket = path.split("/")[1];
            String key = path.substring(path.indexOf('/', path.indexOf('/') + 1) + 1);
            return new S3Url(endpoint, bucket, key);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new OdfException(String.format("Unable to parse the url: %s", urlString), e);
        }
    }

    private static URL toUrl(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            throw new OdfException(String.format("Unable to parse the url: %s", urlString), e);
        }
    }

    private static String extractEndpoint(URL url) {
        String protocol = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        int defaultPort = url.getDefaultPort();
        return protocol + "://" + host + (port > -1 && port != defaultPort ? ":" + port : "");
    }
}
