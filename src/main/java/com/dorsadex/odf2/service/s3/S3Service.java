package com.dorsadex.odf2.service.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.dorsadex.odf2.core.context.S3ConnectionProperties;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.EmptyConfiguration;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

import static java.lang.String.format;

/**
 * <p>
 * Provides access to AWS S3 buckets
 */
public class S3Service {

    private final S3ConnectionProperties connectionProperties;
    private final AmazonS3 amazonS3;
    protected final Configuration configuration;

    /**
     * Uses an EmptyConfiguration in place of a supplied one.
     */
    @Deprecated
    public S3Service(S3ConnectionProperties connectionProperties, AmazonS3 amazonS3) {
        this(connectionProperties, amazonS3, new EmptyConfiguration());
    }

    public S3Service(S3ConnectionProperties connectionProperties, AmazonS3 amazonS3, Configuration configuration) {
        this.connectionProperties = connectionProperties;
        this.amazonS3 = amazonS3;
        this.configuration = configuration;
    }

    /**
     * <p>
     * Access the S3 bucket.
     */
    public S3Bucket getBucket(String bucketName) {
        return new S3Bucket(amazonS3, bucketName, configuration);
    }

    /**
     * <p>
     * Gets object from S3 bucket by provided object URL.
     */
    public byte[] getObjectByUrl(String url) {
        // The endpoint must match the configured one before any object is read.
        // The URL names the stored key as it is, so it is read through a plain bucket.
        S3Url s3Url = parseObjectUrl(url);
        validateUrl(s3Url);
        return new S3Bucket(amazonS3, s3Url.getBucket(), configuration).get(s3Url.getKey());
    }

    /**
     * Expects a path of the form /bucket/key. For example, path "/docs/a/b.pdf" gives bucket
     * "docs" and key "a/b.pdf".
     */
    public S3Url parseUrl(String urlString) {
        return parseObjectUrl(urlString);
    }

    private S3Url parseObjectUrl(String urlString) {
        URL url = toUrl(urlString);
        String endpoint = extractEndpoint(url);

        try {
            // The path is decoded only after the URL is parsed, so an escaped '#' or '?' stays in
            // the key, and "+" becomes a space.
            String path = URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8);
            // An empty path or "/" gives fewer than two parts, which is reported as an
            // IllegalArgumentException.
            String bucket = path.split("/")[1];
            String key = path.substring(path.indexOf('/', path.indexOf('/') + 1) + 1);

            return new S3Url(endpoint, bucket, key);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException(format("Unable to parse the url: %s", urlString), e);
        }
    }

    public AmazonS3 getAmazonS3() {
        return amazonS3;
    }

    private void validateUrl(S3Url s3Url) {
        String configuredEndpoint = connectionProperties.getEndpointUrl()
                .map(s -> extractEndpoint(toUrl(s)))
                .orElse("");
        // The comparison ignores case. With no configured endpoint it compares against "", which
        // never matches, because an extracted endpoint always contains "://".
        if (!StringUtils.equalsIgnoreCase(s3Url.getEndpoint(), configuredEndpoint)) {
            throw new IllegalArgumentException(format("Endpoint in provided URL '%s' does not match configured endpoint '%s'",
                    s3Url, configuredEndpoint));
        }
    }

    private static URL toUrl(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(format("Unable to parse the url: %s", urlString), e);
        }
    }

    private static String extractEndpoint(URL url) {
        String protocol = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        int defaultPort = url.getDefaultPort();
        // The port is kept only when it is explicit and differs from the scheme default. So https
        // on port 443 and https with no port give the same endpoint.
        return protocol + "://" + host + (port > -1 && port != defaultPort ? ":" + port : "");
    }
}
