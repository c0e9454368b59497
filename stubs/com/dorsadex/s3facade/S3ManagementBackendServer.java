// Stand-in for the S3 management backend ("s3-facade-service"): an HTTP server on loopback that
// answers the one call ODF makes, copying an object between buckets of an S3 server.
package com.dorsadex.s3facade;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class S3ManagementBackendServer implements AutoCloseable {
    private static final Pattern COPY_PATH = Pattern.compile("/internal/api/v1/buckets/([^/]+)/objects/copy");

    private final AmazonS3 s3;
    private final HttpServer server;

    public S3ManagementBackendServer(String s3Endpoint, String accessKey, String secretKey) throws IOException {
        s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(s3Endpoint, "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)))
                .withPathStyleAccessEnabled(true)
                .build();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/internal/api/v1/buckets/", this::copy);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void copy(HttpExchange exchange) throws IOException {
        Matcher matcher = COPY_PATH.matcher(exchange.getRequestURI().getPath());
        int status;
        if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            status = 404;
        } else {
            JsonNode body = new ObjectMapper().readTree(exchange.getRequestBody());
            String sourceBucket = matcher.group(1);
            String sourceKey = body.path("object_key").asText();
            if (s3.doesObjectExist(sourceBucket, sourceKey)) {
                s3.copyObject(sourceBucket, sourceKey, body.path("target_bucket_name").asText(), body.path("target_object_key").asText());
                status = 200;
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
