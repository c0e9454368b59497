/*
 * Collects the data, key and optional metadata for one S3 upload and turns them into a
 * PutObjectRequest for a bucket that is given later. The fluent setters can be called in any
 * order. createRequest checks the data and key only at that point, derives the content type and
 * length, and wraps the bytes in a buffered stream. The package-private getters let bucket code
 * read the key and rewrite it before upload; the version-aware bucket uses this to add its prefix.
 * The builder is mutable, so a builder reused after such a rewrite keeps the rewritten key.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.RequestClientOptions;
import com.amazonaws.services.s3.internal.Mimetypes;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Provides ability to build valid and consistent {@link PutObjectRequest}.
 */
public class S3PutRequestBuilder {

    private byte[] data;
    private String s3key;
    private CannedAccessControlList cannedAcl;
    private String contentType;
    private String contentDisposition;
    private Duration expirationTime;
    /**
     * Starts at the SDK default stream buffer size. createRequest passes it on as the request's
     * read limit, which bounds how far the SDK can mark and reset the stream when it retries.
     */
    private int readLimit = RequestClientOptions.DEFAULT_STREAM_BUFFER_SIZE;

    public S3PutRequestBuilder() {
    }

    public S3PutRequestBuilder(byte[] data, String s3key) {
        this.data = data;
        this.s3key = s3key;
    }

    public static S3PutRequestBuilder create() {
        return new S3PutRequestBuilder();
    }

    public static S3PutRequestBuilder create(byte[] data, String s3key) {
        return new S3PutRequestBuilder(data, s3key);
    }

    /**
     * <p>
     * A file in bytes.
     */
    public S3PutRequestBuilder data(byte[] data) {
        this.data = data;
        return this;
    }

    /**
     * <p>
     * The S3 key for the new object.
     */
    public S3PutRequestBuilder s3key(String s3key) {
        this.s3key = s3key;
        return this;
    }

    /**
     * <p>
     * Use one of the pre-configured access control lists to set the access permissions on a new object.
     */
    public S3PutRequestBuilder cannedAcl(CannedAccessControlList cannedAcl) {
        this.cannedAcl = cannedAcl;
        return this;
    }

    /**
     * <p>
     * Set the <a
     * href="http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html#sec14.17">HTTP Content-Type
     * header</a> for this object's metadata.
     */
    public S3PutRequestBuilder contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * <p>
     * Set the <a
     * href="https://tools.ietf.org/html/rfc6266">RFC 6266, section 4.1 Content-Disposition</a>
     * HTTP header for this object's metadata.
     */
    public S3PutRequestBuilder contentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
        return this;
    }

    /**
     * <p>
     * Lifetime of the resource data.
     */
    public S3PutRequestBuilder expirationTime(Duration expirationTime) {
        this.expirationTime = expirationTime;
        return this;
    }

    public S3PutRequestBuilder readLimit(int readLimit) {
        this.readLimit = readLimit;
        return this;
    }

    String getS3key() {
        return s3key;
    }

    Optional<Duration> getExpirationTime() {
        return Optional.ofNullable(expirationTime);
    }

    PutObjectRequest createRequest(String bucketName) {
        // Throws IllegalArgumentException before any metadata is built if data is null or the key
        // is null or empty. An empty array is accepted and uploads a zero-length object.
        validate();

        ObjectMetadata metadata = new ObjectMetadata();
        // A null or empty disposition leaves the header unset instead of storing an empty value.
        if (StringUtils.isNotEmpty(contentDisposition)) {
            metadata.setContentDisposition(contentDisposition);
        }
        metadata.setContentType(getContentType());
        // The length is taken from the array, so the SDK knows the size up front and does not need
        // to measure the stream first.
        metadata.setContentLength(data.length);
        // The buffer size stays at the SDK default whatever readLimit is set to.
        BufferedInputStream dataStream = new BufferedInputStream(new ByteArrayInputStream(data), RequestClientOptions.DEFAULT_STREAM_BUFFER_SIZE);
        PutObjectRequest request = new PutObjectRequest(bucketName, s3key, dataStream, metadata);

        // Without an ACL the request carries none, and the bucket's own defaults apply.
        if (cannedAcl != null) {
            request.setCannedAcl(cannedAcl);
        }
        request.getRequestClientOptions().setReadLimit(readLimit);

        return request;
    }

    private void validate() {
        if (data == null) {
            throw new IllegalArgumentException("Data provided is null");
        }
        if (StringUtils.isEmpty(s3key)) {
            throw new IllegalArgumentException("S3 key provided is null or empty");
        }
    }

    private String getContentType() {
        // A non-empty explicit type takes precedence. Otherwise the type is looked up in the SDK
        // Mimetypes table from the name that S3Bucket.getFileName returns for the key.
        return StringUtils.isNotEmpty(contentType) ? contentType :
                Mimetypes.getInstance().getMimetype(S3Bucket.getFileName(s3key));
    }
}
