/*
 * A mutable fluent request. withPrefix replaces any earlier prefix, and passing null brings back
 * listing every object, because getPrefix then returns empty.
 */
package com.dorsadex.odf2.service.s3;

import java.util.Optional;

/**
 * Which objects of a bucket to list: all of them, or those whose key starts with a prefix.
 */
public class S3ListObjectsRequest {
    private String prefix;

    public S3ListObjectsRequest withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public Optional<String> getPrefix() {
        return Optional.ofNullable(prefix);
    }
}
