/*
 * Feather dependency-injection module that wires the web-harvest services: the task-start client,
 * a scraper-bound cache, S3 access and two OCR service stacks, one per OCR SDK. Providers marked
 * @Singleton run once per injector; amazonS3 and amazonS3ClientBuilder do not, so each injection
 * point gets a fresh builder and client. The OCR URL, JWT service and S3 signer type are read from
 * the BindingReader, while the S3 bucket and the OCR cache switch come from Configuration. Each
 * OCR chain runs from client to S3 bucket, downloader and validator, then BaseOcrService,
 * optionally wrapped by CacheableOcrService.
 */
package com.dorsadex.odf2.core.webharvest.service;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.freedomoss.crowdcontrol.webharvest.plugin.cache.CacheHolder;
import com.freedomoss.crowdcontrol.webharvest.plugin.cache.CacheHolderFactory;
import com.freedomoss.crowdcontrol.webharvest.web.WebServiceConnectionProperties;
import com.dorsadex.bot.execution.api.v1.utils.WebHarvestUtil;
import com.dorsadex.odf.ocr.client.OcrClient;
import com.dorsadex.odf.ocr.client.OcrClientBuilder;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.repository.OcrCacheRepository;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.OdfConfigurationItem;
import com.dorsadex.odf2.core.webharvest.BindingReader;
import com.dorsadex.odf2.core.webharvest.WebHarvestIntegrationModule;
import com.dorsadex.odf2.core.webharvest.service.ocr.BaseOcrService;
import com.dorsadex.odf2.core.webharvest.service.ocr.CacheableOcrService;
import com.dorsadex.odf2.core.webharvest.service.ocr.DatastoreOcrCache;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrCache;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrResponseValidator;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrResultDownloader;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrSdk11;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrSdk12;
import com.dorsadex.odf2.core.webharvest.service.ocr.OcrService;
import com.dorsadex.odf2.core.webharvest.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.core.webharvest.service.s3.S3Bucket;
import com.dorsadex.odf2.core.webharvest.service.s3.S3ConnectionProperties;
import com.dorsadex.odf2.core.webharvest.service.s3.S3Service;
import com.dorsadex.util.jwt.JwtService;
import com.dorsadex.utils.security.Credentials;

import java.net.URISyntaxException;
import java.time.Duration;
import java.util.Optional;

import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.codejargon.feather.Provides;
import org.slf4j.Logger;
import org.webharvest.runtime.Scraper;

@Requires(WebHarvestIntegrationModule.class)
public class WebHarvestServicesModule implements OdfModule {

    @Provides
    @Singleton
    public PoolObjectFactory poolObjectBuilder(Scraper scraper) {
        return new PoolObjectFactory(scraper);
    }

    @Provides
    @Singleton
    public CacheService cacheService(Scraper scraper) {
        // The CacheHolder is tied to the scraper's context; because the provider is a singleton,
        // one CacheService and one holder are shared by all injection points.
        CacheHolder cacheHolder = new CacheHolderFactory(scraper.getContext()).get();
        return new CacheService(cacheHolder);
    }

    @Provides
    @Singleton
    public ControlTowerTaskService controlTowerTaskService(
            CloseableHttpClient httpClient,
            Scraper scraper,
            WebServiceConnectionProperties connectionProperties
    ) throws URISyntaxException {
        // These credentials supply the default author for tasks that set none.
        Credentials userCredentials = WebHarvestUtil.getUserCredentials(scraper.getContext());
        // Host and URL are joined with no separator; BaseControlTowerTaskService then replaces the
        // path, so only the host part reaches the request.
        String applicationPath = connectionProperties.getWebServiceHost() + connectionProperties.getWebServiceUrl();
        return new BaseControlTowerTaskService(httpClient, userCredentials, applicationPath);
    }

    @Provides
    public AmazonS3 amazonS3(AmazonS3ClientBuilder builder) {
        // Checks run in order, each failing fast with OdfException before build(): missing
        // provider or credentials, then blank access key, then blank secret key. A missing
        // provider results whenever S3ConnectionProperties supplies no credentials.
        if (builder.getCredentials() == null || builder.getCredentials().getCredentials() == null) {
            throw new OdfException("Unable to configure AmazonS3 client: credentials are not configured");
        } else if (StringUtils.isBlank(builder.getCredentials().getCredentials().getAWSAccessKeyId())) {
            throw new OdfException("Unable to configure AmazonS3 client: access key is not configured");
        } else if (StringUtils.isBlank(builder.getCredentials().getCredentials().getAWSSecretKey())) {
            throw new OdfException("Unable to configure AmazonS3 client: secret key is not configured");
        }
        return builder.build();
    }

    @Provides
    public AmazonS3ClientBuilder amazonS3ClientBuilder(S3ConnectionProperties connectionProperties, BindingReader bindingReader) {
        // Optional binding; without it the client uses the signer named "S3SignerType".
        Optional<String> signerType = bindingReader.getVariable("s3SignerType", String.class);

        // Path-style access keeps the bucket in the URL path rather than in the host name, and all
        // traffic uses HTTPS.
        AmazonS3ClientBuilder builder = AmazonS3ClientBuilder
                .standard()
                .withClientConfiguration(
                         new ClientConfiguration()
                                 .withSignerOverride(signerType.orElse("S3SignerType"))
                                 .withProtocol(Protocol.HTTPS))
                .withPathStyleAccessEnabled(true);


        connectionProperties.getCredentials()
                .map(AWSStaticCredentialsProvider::new)
                .ifPresent(builder::withCredentials);

        // A custom endpoint is set only when one is configured; the null second argument leaves
        // the signing region unset.
        connectionProperties.getEndpointUrl()
                .map(url -> new AwsClientBuilder.EndpointConfiguration(url, null))
                .ifPresent(builder::withEndpointConfiguration);

        return builder;
    }

    @Provides
    @Singleton
    public S3Service s3Service(S3ConnectionProperties connectionProperties, AmazonS3 amazonS3) {
        return new S3Service(connectionProperties, amazonS3);
    }

    @Provides
    @Singleton
    public OcrCache datastoreOcrCache(OcrCacheRepository ocrCacheRepository) {
        return new DatastoreOcrCache(ocrCacheRepository);
    }

    /**
     * The qualifiers keep the two clients apart; both share the URL and JWT settings and differ
     * only in the SDK selected on the builder.
     */
    @Provides
    @Singleton
    @OcrSdk11
    public OcrClient ocrClientSdk11(BindingReader binding) {
        return createOcrClientBuilderFromBinding(binding)
                .useSdk11()
                .build();
    }

    @Provides
    @Singleton
    @OcrSdk12
    public OcrClient ocrClientSdk12(BindingReader binding) {
        return createOcrClientBuilderFromBinding(binding)
                .useSdk12()
                .build();
    }

    @Provides
    @Singleton
    @OcrSdk11
    public OcrService ocrServiceSdk11(@OcrSdk11 OcrClient ocrClient, S3Service s3Service, Configuration configuration, OcrCache ocrCache, Logger logger) {
        // The bucket name is a required configuration property; a single validator instance is
        // shared by the downloader and the base service.
        S3Bucket bucket = s3Service.getBucket(configuration.getRequiredProperty(OdfConfigurationItem.OCR_S3_BUCKET));
        OcrResponseValidator validator = new OcrResponseValidator();
        OcrResultDownloader downloader = new OcrResultDownloader(ocrClient, bucket, validator);
        BaseOcrService baseOcrService = new BaseOcrService(ocrClient, bucket, downloader, validator, logger);

        // Caching is on when the property is absent; Boolean.valueOf enables it only for "true" in
        // any letter case, so "yes" or "1" disables it.
        boolean cacheEnabled = configuration.getProperty(OdfConfigurationItem.OCR_CACHE_ENABLED)
                .map(Boolean::valueOf)
                .orElse(true);

        return cacheEnabled ? new CacheableOcrService(baseOcrService, ocrCache, logger) : baseOcrService;
    }

    /**
     * Same construction as ocrServiceSdk11 but over the SDK 1.2 client; the two methods differ
     * only in their qualifiers.
     */
    @Provides
    @Singleton
    @OcrSdk12
    public OcrService ocrServiceSdk12(@OcrSdk12 OcrClient ocrClient, S3Service s3Service, Configuration configuration, OcrCache ocrCache, Logger logger) {
        S3Bucket bucket = s3Service.getBucket(configuration.getRequiredProperty(OdfConfigurationItem.OCR_S3_BUCKET));
        OcrResponseValidator validator = new OcrResponseValidator();
        OcrResultDownloader downloader = new OcrResultDownloader(ocrClient, bucket, validator);
        BaseOcrService baseOcrService = new BaseOcrService(ocrClient, bucket, downloader, validator, logger);

        boolean cacheEnabled = configuration.getProperty(OdfConfigurationItem.OCR_CACHE_ENABLED)
                .map(Boolean::valueOf)
                .orElse(true);

        return cacheEnabled ? new CacheableOcrService(baseOcrService, ocrCache, logger) : baseOcrService;
    }

    /**
     * Reads three required bindings; jwtTokenReusePeriod is taken as minutes, so a value of 30
     * becomes Duration.ofMinutes(30) passed to withJwtAuth.
     */
    private OcrClientBuilder createOcrClientBuilderFromBinding(BindingReader binding) {
        String apiUrl = binding.getRequiredVariable("ocrApiUrl", String.class);
        JwtService jwtService = binding.getRequiredVariable("jwtService", JwtService.class);
        int tokenReusePeriodMin = binding.getRequiredVariable("jwtTokenReusePeriod", Integer.class);
        return new OcrClientBuilder(apiUrl)
                .withJwtAuth(jwtService, Duration.ofMinutes(tokenReusePeriodMin));
    }

}
