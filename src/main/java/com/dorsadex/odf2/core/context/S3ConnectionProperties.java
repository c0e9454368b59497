/*
 * Record of four optional S3 connection settings.
 */
package com.dorsadex.odf2.core.context;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public record S3ConnectionProperties(
    Optional<String> accessKey,
    Optional<String> secretKey,
    Optional<String> endpointUrl,
    Optional<String> s3ManagementBackendUrl

) {
  /**
   * Null or blank strings become Optional.empty, so callers check presence instead of testing for
   * null or whitespace.
   */
  public S3ConnectionProperties(
          String accessKey,
          String secretKey,
          String endpointUrl,
          String s3ManagementBackendUrl
  ) {
    this(
            Optional.ofNullable(accessKey).filter(StringUtils::isNotBlank),
            Optional.ofNullable(secretKey).filter(StringUtils::isNotBlank),
            Optional.ofNullable(endpointUrl).filter(StringUtils::isNotBlank),
            Optional.ofNullable(s3ManagementBackendUrl).filter(StringUtils::isNotBlank)
    );
  }

  /**
   * The get-prefixed accessors return the same values as the record accessors;
   * s3ManagementBackendUrl has only its record accessor.
   */
  public Optional<String> getAccessKey() {
    return accessKey;
  }

  public Optional<String> getSecretKey() {
    return secretKey;
  }

  public Optional<String> getEndpointUrl() {
    return endpointUrl;
  }
}
