/*
 * Holds optional S3 connection settings, treating null and blank strings alike as absent, and
 * builds basic credentials only when both keys are present.
 */
package com.dorsadex.odf2.core.webharvest.service.s3;

import com.amazonaws.auth.BasicAWSCredentials;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class S3ConnectionProperties {
    private final Optional<String> accessKey;
    private final Optional<String> secretKey;
    private final Optional<String> endpointUrl;

    public S3ConnectionProperties(String accessKey, String secretKey, String endpointUrl) {
        this.accessKey = Optional.ofNullable(accessKey).filter(StringUtils::isNotBlank);
        this.secretKey = Optional.ofNullable(secretKey).filter(StringUtils::isNotBlank);
        this.endpointUrl = Optional.ofNullable(endpointUrl).filter(StringUtils::isNotBlank);
    }

    public Optional<String> getAccessKey() {
        return this.accessKey;
    }

    public Optional<String> getSecretKey() {
        return this.secretKey;
    }

    public Optional<String> getEndpointUrl() {
        return this.endpointUrl;
    }

    /**
     * If only one of the two keys is set, the result is empty; for example, an access key with a
     * blank secret gives an empty Optional.
     */
    public Optional<BasicAWSCredentials> getCredentials() {
        return (accessKey.isPresent() && secretKey.isPresent())
                ? Optional.of(new BasicAWSCredentials(accessKey.get(), secretKey.get()))
                : Optional.empty();
    }
}
