/*
 * Wraps an AmazonS3 client bound to one bucket name, so every read, write, delete, copy, list and
 * URL call goes to that same bucket. Uploads take their request and key from S3PutRequestBuilder.
 * The returned result then carries a direct resource URL, plus a presigned URL when the builder
 * has an expiration time. Listing follows truncated pages until the last one.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.util.IOUtils;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.settings.Configuration;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * One bucket of the configured S3 endpoint. Keys are used as given.
 */
public class S3Bucket {
    private final AmazonS3 amazonS3;
    private final String bucketName;
    protected final Configuration configuration;

    public S3Bucket(AmazonS3 amazonS3, String bucketName, Configuration configuration) {
        this.amazonS3 = amazonS3;
        this.bucketName = bucketName;
        this.configuration = configuration;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public byte[] get(String key) {
        GetObjectRequest rangeObjectRequest = new GetObjectRequest(bucketName, key);
        // Try-with-resources closes the S3Object after its content is fully copied into memory, so
        // the whole object is buffered as one byte array.
        try (S3Object objectPortion = amazonS3.getObject(rangeObjectRequest)) {
            return IOUtils.toByteArray(objectPortion.getObjectContent());
        } catch (IOException e) {
            // Read failures surface as OdfFrameworkException carrying the requested key.
            throw new OdfFrameworkException("Unable to retrieve s3 object by key: " + key, e);
        }
    }

    public S3UploadResult put(byte[] data, String s3key) {
        // Convenience path: builds a default request from just the data and key, then follows the
        // same upload flow as the builder overload.
        return put(S3PutRequestBuilder.create(data, s3key));
    }

    public S3UploadResult put(S3PutRequestBuilder builder) {
        // If putObject throws, no result is built; the key and expiration in the result are read
        // from the builder only after the upload returns.
        amazonS3.putObject(builder.createRequest(bucketName));
        return createResultItem(builder.getS3key(), builder.getExpirationTime());
    }

    public void delete(String s3Key) {
        amazonS3.deleteObject(bucketName, s3Key);
    }

    public void copy(String sourceKey, String destinationKey, CannedAccessControlList cannedACL) {
        // Source and destination are both in this bucket; the canned ACL is applied to the new
        // copy.
        amazonS3.copyObject(new CopyObjectRequest(bucketName, sourceKey, bucketName, destinationKey).withCannedAccessControlList(cannedACL));
    }

    /**
     * Every page of the listing is read, so the result holds all matching objects.
     */
    public List<S3ObjectSummary> listObjects(S3ListObjectsRequest request) {
        // An empty prefix becomes null, which lists the whole bucket.
        ListObjectsRequest listRequest = new ListObjectsRequest().withBucketName(bucketName).withPrefix(request.getPrefix().orElse(null));
        List<S3ObjectSummary> summaries = new ArrayList<>();
        ObjectListing listing = amazonS3.listObjects(listRequest);
        summaries.addAll(listing.getObjectSummaries());
        // For example, 2,500 matching keys with a page size of 1,000 take one initial call and two
        // follow-up batches before isTruncated turns false.
        while (listing.isTruncated()) {
            listing = amazonS3.listNextBatchOfObjects(listing);
            summaries.addAll(listing.getObjectSummaries());
        }
        return summaries;
    }

    public URL getUrl(String s3Key) {
        return amazonS3.getUrl(bucketName, s3Key);
    }

    public URL generatePresignedUrl(String s3Key, Date expiration) {
        // The expiration here is an absolute Date, whereas upload results derive theirs from a
        // duration added to the current time.
        return amazonS3.generatePresignedUrl(bucketName, s3Key, expiration);
    }

    private S3UploadResult createResultItem(String path, Optional<Duration> expirationTime) {
        // Requires the client to be an AmazonS3Client; any other AmazonS3 implementation fails
        // this cast with ClassCastException.
        String directUrl = ((AmazonS3Client) amazonS3).getResourceUrl(bucketName, path);
        // With an expiration of one hour, the presigned URL expires one hour after this call; an
        // empty Optional leaves the presigned URL empty.
        return new S3UploadResult(directUrl, path, expirationTime
                .map(duration -> new Date(Instant.now().plus(duration).toEpochMilli()))
                .map(date -> amazonS3.generatePresignedUrl(bucketName, path, date).toString()));
    }

    static String getFileName(String src) {
        if (src == null) {
            return null;
        }

        // last '/' or '\' separator
        int indexpos = Math.max(src.lastIndexOf('/'), src.lastIndexOf('\\'));
        // With no separator, lastIndexOf gives -1 and the whole string is returned; "dir\a.txt"
        // gives "a.txt", and "dir/" gives an empty string.
        return src.substring(indexpos + 1);
    }
}
