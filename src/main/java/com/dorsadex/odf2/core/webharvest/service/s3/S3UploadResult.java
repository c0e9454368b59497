/*
 * Immutable result of an upload that carries the direct URL, the file name and an optional signed
 * URL, none of which may be null.
 */
package com.dorsadex.odf2.core.webharvest.service.s3;

import java.util.Objects;
import java.util.Optional;

public class S3UploadResult {
    private final String directUrl;
    private final String filename;
    private final Optional<String> signedUrl;

    public S3UploadResult(
            String directUrl, String filename, Optional<String> signedUrl) {
        this.directUrl = Objects.requireNonNull(directUrl);
        this.filename = Objects.requireNonNull(filename);
        this.signedUrl = Objects.requireNonNull(signedUrl);
    }

    public String getDirectUrl() {
        return this.directUrl;
    }

    public String getSanitizedDirectUrl() {
        return sanitizeUrl(getDirectUrl());
    }

    public String getFilename() {
        return this.filename;
    }

    public Optional<String> getSignedUrl() {
        return this.signedUrl;
    }

    private String sanitizeUrl(String url) {
        String formatted = url.replace("//", "/");
        if (formatted.startsWith("https:")) {
            return formatted.replace("https:/", "https://");
        } else if (formatted.startsWith("http:")) {
            return formatted.replace("http:/", "http://");
        }
        return formatted;
    }


}
