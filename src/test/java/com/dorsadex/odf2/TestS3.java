/*
 * Starts an S3Proxy server over jclouds' transient in-memory blob store, requiring this class's
 * keys, and creates the named buckets. The constructor returns only after the proxy reports
 * STARTED. endpoint then gives the loopback URL with the port chosen at start, and bind sets the
 * three S3 bindings on a TestHost. close stops the server.
 */
package com.dorsadex.odf2;

import java.net.URI;

import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * An S3 server on loopback (S3Proxy over an in-memory blob store), and the bindings that point a
 * TestHost at it.
 */
public class TestS3 implements AutoCloseable {
    public static final String ACCESS_KEY = "access";
    public static final String SECRET_KEY = "secret";

    private final S3Proxy proxy;
    public final BlobStore blobStore;

    public TestS3(String... buckets) throws Exception {
        blobStore = ContextBuilder.newBuilder("transient").credentials("id", "credential")
                .build(BlobStoreContext.class).getBlobStore();
        proxy = S3Proxy.builder().blobStore(blobStore)
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY)
                .endpoint(URI.create("http://127.0.0.1:0")).build();
        proxy.start();
        // Polls every 10 ms with no time limit, so a proxy that never starts blocks the
        // constructor.
        while (!AbstractLifeCycle.STARTED.equals(proxy.getState())) {
            Thread.sleep(10);
        }
        for (String bucket : buckets) {
            // Buckets are created directly in the blob store, so they exist before any S3 client
            // connects.
            blobStore.createContainerInLocation(null, bucket);
        }
    }

    public String endpoint() {
        return "http://127.0.0.1:" + proxy.getPort();
    }

    public TestHost bind(TestHost host) {
        return host.set("s3AccessKey", ACCESS_KEY).set("s3SecretKey", SECRET_KEY).set("s3EndpointUrl", endpoint());
    }

    @Override
    public void close() throws Exception {
        proxy.stop();
    }
}
