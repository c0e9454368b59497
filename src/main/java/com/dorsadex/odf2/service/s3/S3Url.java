/*
 * An immutable triple of endpoint, bucket and key. toString joins the three with slashes and does
 * no checking or encoding, so endpoint E, bucket b and key a/c.txt give E/b/a/c.txt.
 */
package com.dorsadex.odf2.service.s3;

/**
 * A path-style object URL taken apart: endpoint, bucket and key.
 */
public final class S3Url {
    private final String endpoint;
    private final String bucket;
    private final String key;

    public S3Url(String endpoint, String bucket, String key) {
        this.endpoint = endpoint;
        this.bucket = bucket;
        this.key = key;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return endpoint + "/" + bucket + "/" + key;
    }
}
