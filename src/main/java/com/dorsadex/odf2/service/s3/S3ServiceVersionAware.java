/*
 * Scopes every bucket operation to a per-use-case folder by adding the prefix code/version/ to
 * keys, read from UseCaseSettings each time it is built. getBucket returns an inner bucket that
 * adds the prefix on get, put, delete, copy, URL, presigned-URL and list calls, and strips it
 * again from listed keys, so callers keep working with unprefixed keys. parseUrl likewise adds the
 * prefix to a key parsed from a URL. The inherited getObjectByUrl reads through a plain bucket, so
 * there the key in the URL is used exactly as written.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dorsadex.odf2.core.context.S3ConnectionProperties;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.EmptyConfiguration;
import com.dorsadex.odf2.core.settings.UseCaseSettings;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static java.lang.String.format;

public class S3ServiceVersionAware extends S3Service {
    /**
     * Kept alongside the parent's private copy so the inner bucket class can reach the client;
     * both hold the same instance passed to the constructor.
     */
    private final AmazonS3 amazonS3;
    private final UseCaseSettings useCaseSettings;

    public S3ServiceVersionAware(AmazonS3 amazonS3, S3ConnectionProperties connectionProperties, UseCaseSettings useCaseSettings, Configuration configuration) {
        super(connectionProperties, amazonS3, configuration);
        this.useCaseSettings = useCaseSettings;
        this.amazonS3 = amazonS3;
    }

    @Deprecated
    public S3ServiceVersionAware(AmazonS3 amazonS3, S3ConnectionProperties connectionProperties, UseCaseSettings useCaseSettings) {
        super(connectionProperties, amazonS3, new EmptyConfiguration());
        this.useCaseSettings = useCaseSettings;
        this.amazonS3 = amazonS3;
    }

    @Override
    public S3Bucket getBucket(String bucketName) {
        return new S3BucketWithVersionPrefix(amazonS3, bucketName);
    }

    @Override
    public S3Url parseUrl(String withoutPrefix) {
        S3Url url = super.parseUrl(withoutPrefix);
        // Example: a parsed key docs/a.pdf with prefix abc/2/ becomes abc/2/docs/a.pdf, while the
        // endpoint and bucket are kept unchanged.
        return new S3Url(url.getEndpoint(), url.getBucket(), withVersionPrefix(url.getKey()));
    }

    public String getVariationPrefix() {
        // Example: code abc and version 2 give abc/2/. The value is built on every call rather
        // than cached.
        return format("%s/%s/", useCaseSettings.getCode(), useCaseSettings.getVersion());
    }

    public String withVersionPrefix(String withoutPrefix) {
        return getVariationPrefix() + withoutPrefix;
    }

    class S3BucketWithVersionPrefix extends S3Bucket {
        public S3BucketWithVersionPrefix(AmazonS3 amazonS3, String bucketName) {
            super(amazonS3, bucketName, S3ServiceVersionAware.this.configuration);
        }

        @Override
        public byte[] get(String key) {
            return super.get(withVersionPrefix(key));
        }

        @Override
        public S3UploadResult put(S3PutRequestBuilder builder) {
            // Rewrites the caller's builder in place, so the prefixed key stays in it after the
            // upload.
            builder.s3key(withVersionPrefix(builder.getS3key()));
            return super.put(builder);
        }

        @Override
        public void delete(String s3Key) {
            super.delete(withVersionPrefix(s3Key));
        }

        @Override
        public List<S3ObjectSummary> listObjects(S3ListObjectsRequest request) {
            // An absent prefix becomes the bare version prefix, which lists everything under it.
            // The caller's request object is changed in place.
            request.withPrefix(withVersionPrefix(request.getPrefix().orElse("")));
            return super.listObjects(request).stream().map(this::removePrefix).collect(Collectors.toList());
        }

        @Override
        public void copy(String sourceKey, String destinationKey, CannedAccessControlList cannedACL) {
            super.copy(withVersionPrefix(sourceKey), withVersionPrefix(destinationKey), cannedACL);
        }

        @Override
        public URL getUrl(String s3Key) {
            return super.getUrl(withVersionPrefix(s3Key));
        }

        @Override
        public URL generatePresignedUrl(String s3Key, Date expiration) {
            return super.generatePresignedUrl(withVersionPrefix(s3Key), expiration);
        }

        private S3ObjectSummary removePrefix(S3ObjectSummary summary){
            // Cuts off as many characters as the current prefix is long, relying on the prefixed
            // listing to return only keys under it. Example: abc/2/docs/a.pdf becomes docs/a.pdf.
            summary.setKey(summary.getKey().substring(getVariationPrefix().length()));
            return summary;
        }
    }

}
