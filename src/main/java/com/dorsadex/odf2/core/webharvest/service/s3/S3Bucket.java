package com.dorsadex.odf2.core.webharvest.service.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.internal.Mimetypes;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.IOUtils;
import com.dorsadex.odf2.core.OdfException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;

public class S3Bucket {
    private final S3Service s3Service;
    private final AmazonS3 amazonS3;
    private final String bucketName;

    public S3Bucket(S3Service s3Service, AmazonS3 amazonS3, String bucketName) {
        this.s3Service = s3Service;
        this.amazonS3 = amazonS3;
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    /**
     * Bucket and key come from the URL, not from this bucket's name. The URL's endpoint must match
     * the configured one, or parseUrl throws.
     */
    public byte[] get(String url) {
        S3Url s3Url = s3Service.parseUrl(url);
        GetObjectRequest rangeObjectRequest = new GetObjectRequest(s3Url.getBucket(), s3Url.getKey());
        S3Object objectPortion = amazonS3.getObject(rangeObjectRequest);
        try {
            return IOUtils.toByteArray(objectPortion.getObjectContent());
        } catch (IOException e) {
            // Read failures surface as OdfException carrying the requested URL.
            throw new OdfException("Unable to retrieve s3 object by url: " + url, e);
        }
    }

    public S3UploadResult put(byte[] data, String s3key) {
        return put(data, s3key, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    public S3UploadResult put(byte[] data, String s3key,
            Optional<CannedAccessControlList> acl, Optional<String> contentType,
            Optional<String> contentDisposition, Optional<Duration> expirationTime
    ) {
        ObjectMetadata metadata = new ObjectMetadata();

        contentDisposition.ifPresent(metadata::setContentDisposition);
        // Without an explicit content type, one is guessed from the name after the last separator,
        // e.g. "a/b/report.pdf" is looked up as "report.pdf".
        metadata.setContentType(contentType.orElseGet(() ->
                Mimetypes.getInstance().getMimetype(getFileName(s3key))));
        // Length comes from the array, so the request declares the exact byte count.
        metadata.setContentLength(data.length);

        final BufferedInputStream dataStream =
                new BufferedInputStream(new ByteArrayInputStream(data), 1024 * 128 + 1);

        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, s3key, dataStream, metadata);
        acl.ifPresent(putObjectRequest::setCannedAcl);
        amazonS3.putObject(putObjectRequest);

        return createResultItem(s3key, expirationTime);
    }

    public void delete(String s3Key) {
        amazonS3.deleteObject(bucketName, s3Key);
    }

    private S3UploadResult createResultItem(String path, Optional<Duration> expirationTime) {
        // Requires the client to be an AmazonS3Client; any other AmazonS3 implementation fails
        // this cast with ClassCastException.
        String directUrl = ((AmazonS3Client) amazonS3).getResourceUrl(bucketName, path);
        return new S3UploadResult(directUrl, path, expirationTime
                .map(duration -> new Date(Instant.now().plus(duration).toEpochMilli()))
                .map(date -> amazonS3.generatePresignedUrl(bucketName, path, date).toString()));
    }

    static String getFileName(String src) {
        if (src == null) {
            return null;
        }

        // last '/' or '\' separator
        int indexpos = Math.max(src.lastIndexOf(47), src.lastIndexOf(92));
        // With no separator, lastIndexOf gives -1 and the whole string is returned; "dir\a.txt"
        // gives "a.txt", and "dir/" gives an empty string.
        return src.substring(indexpos + 1);
    }
}
