/*
 * Holds the result of one upload: a direct URL, a file name and an optional signed URL. The
 * constructor throws NullPointerException if any of the three is null, including the Optional
 * itself.
 */
package com.dorsadex.odf2.service.s3;

import java.util.Objects;
import java.util.Optional;

public class S3UploadResult {

    private final String directUrl;
    private final String filename;
    private final Optional<String> signedUrl;

    public S3UploadResult(String directUrl, String filename, Optional<String> signedUrl) {
        this.directUrl = Objects.requireNonNull(directUrl);
        this.filename = Objects.requireNonNull(filename);
        this.signedUrl = Objects.requireNonNull(signedUrl);
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public String getSanitizedDirectUrl() {
        return sanitizeUrl(getDirectUrl());
    }

    public String getFilename() {
        return filename;
    }

    public Optional<String> getSignedUrl() {
        return signedUrl;
    }

    /**
     * Collapses double slashes in the URL, restoring the scheme separator afterwards.
     */
    private String sanitizeUrl(String url) {
        final String formatted = url.replace("//", "/");
        if (formatted.startsWith("https:")) {
            return formatted.replace("https:/", "https://");
        }
        if (formatted.startsWith("http:")) {
            return formatted.replace("http:/", "http://");
        }
        return formatted;
    }
}
