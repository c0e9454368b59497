/*
 * Helpers for S3 modules that build an AmazonS3 client. amazonS3ClientBuilder prepares a builder
 * with HTTPS, path-style access, a signer taken from the bindings, static credentials and an
 * optional endpoint. amazonS3 builds the client only when static credentials were set. Callers
 * pass the first method's builder to the second, and a subclass may change the builder in between.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.context.S3ConnectionProperties;
import com.dorsadex.odf2.core.webharvest.BindingReader;

import java.util.Optional;

/**
 * Builds the AmazonS3 clients of the S3 services from the connection properties and the bindings.
 */
public abstract class AbstractS3Module implements OdfModule {

    protected AmazonS3 amazonS3(AmazonS3ClientBuilder builder) {
        // Rejects any other credentials provider, including the SDK default chain that the builder
        // keeps when no keys are configured. A client is therefore never built from credentials
        // found in the environment.
        if (!(builder.getCredentials() instanceof AWSStaticCredentialsProvider)) {
            throw new OdfFrameworkException("Unable to configure AmazonS3 client: access key and secret key are not configured");
        }
        return builder.build();
    }

    protected AmazonS3ClientBuilder amazonS3ClientBuilder(S3ConnectionProperties connectionProperties, BindingReader bindingReader) {
        // The signer defaults to "S3SignerType" unless the "s3SignerType" binding variable is set.
        Optional<String> signerType = bindingReader.getVariable("s3SignerType", String.class);

        // Path-style access keeps the bucket name in the URL path instead of the host name.
        AmazonS3ClientBuilder builder = AmazonS3ClientBuilder
                .standard()
                .withClientConfiguration(new ClientConfiguration()
                        .withSignerOverride(signerType.orElse("S3SignerType"))
                        .withProtocol(Protocol.HTTPS))
                .withPathStyleAccessEnabled(true);

        // Without both keys the builder keeps the SDK's default credentials chain, and amazonS3
        // rejects it.
        connectionProperties.getAccessKey()
                .flatMap(accessKey -> connectionProperties.getSecretKey().map(secretKey -> new BasicAWSCredentials(accessKey, secretKey)))
                .map(AWSStaticCredentialsProvider::new)
                .ifPresent(builder::withCredentials);

        // The endpoint is overridden only when a URL is configured, and then without a signing
        // region.
        connectionProperties.getEndpointUrl()
                .map(url -> new AwsClientBuilder.EndpointConfiguration(url, null))
                .ifPresent(builder::withEndpointConfiguration);

        return builder;
    }
}
