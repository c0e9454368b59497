/*
 * Wires the S3 services for the Feather injector, each provided as a singleton. The two S3Service
 * providers each build their client through the inherited amazonS3 and amazonS3ClientBuilder
 * methods, using the same connection properties and binding reader. The management backend service
 * receives only the optional backend URL.
 */
package com.dorsadex.odf2.service.s3;

import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.context.S3ConnectionProperties;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.webharvest.BindingReader;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

public class S3Module extends AbstractS3Module {

    @Provides
    @Singleton
    @OdfDefault
    public S3Service s3Service(S3ConnectionProperties connectionProperties, BindingReader bindingReader, Configuration configuration) {
        return new S3Service(
                connectionProperties,
                amazonS3(amazonS3ClientBuilder(connectionProperties, bindingReader)),
                configuration
        );
    }

    /**
     * Bound without a qualifier; the buckets it returns prepend the use-case code and version to
     * every key.
     */
    @Provides
    @Singleton
    public S3ServiceVersionAware s3ServiceVersionAware(S3ConnectionProperties connectionProperties,
                                                       BindingReader bindingReader,
                                                       UseCaseSettings useCaseSettings,
                                                       Configuration configuration) {
        return new S3ServiceVersionAware(
                amazonS3(amazonS3ClientBuilder(connectionProperties, bindingReader)),
                connectionProperties,
                useCaseSettings,
                configuration
        );
    }

    @Provides
    @Singleton
    public S3ManagementBackendService s3FacadeService(S3ConnectionProperties connectionProperties) {
        // The URL stays optional here, so a missing value surfaces only when copy is first called.
        return new S3ManagementBackendService(connectionProperties.s3ManagementBackendUrl());
    }
}
