/*
 * Record carrying only the base URL of the S3 facade service.
 */
package com.dorsadex.odf2.core.context;

public record S3FacadeServiceConnectionProperties(
    String baseUrl
) {}
