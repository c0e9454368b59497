/*
 * Registers shared plugin services with the Feather injector, each as a singleton built from the
 * scraper, the bindings, the configuration, and the default HTTP client and S3 service that the
 * required modules supply. The two OCR stacks differ only in client SDK. Each client is built from
 * binding variables and wrapped by a validator, a result downloader and a base service, plus an
 * optional datastore-backed cache. The task service targets the host from the connection
 * properties, using credentials read from the scraper context. The secrets vault takes its
 * security provider from the bindings and falls back to the secure store.
 */
package com.dorsadex.odf2.service;

import com.freedomoss.crowdcontrol.webharvest.plugin.cache.CacheHolderFactory;
import com.freedomoss.crowdcontrol.webharvest.plugin.security.provider.ISecureEntryProvider;
import com.freedomoss.crowdcontrol.webharvest.plugin.security.provider.SecureStoreProvider;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.bot.execution.api.v1.utils.WebHarvestUtil;
import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.odf.ocr.client.OcrClient;
import com.dorsadex.odf.ocr.client.OcrClientBuilder;
import com.dorsadex.odf2.commons.OdfCommonsModule;
import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.context.ControlTowerConnectionProperties;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.OdfConfigurationItem;
import com.dorsadex.odf2.core.webharvest.BindingReader;
import com.dorsadex.odf2.core.webharvest.WebHarvestIntegrationModule;
import com.dorsadex.odf2.service.ocr.BaseOcrService;
import com.dorsadex.odf2.service.ocr.CacheableOcrService;
import com.dorsadex.odf2.service.ocr.DatastoreOcrCache;
import com.dorsadex.odf2.service.ocr.OcrCache;
import com.dorsadex.odf2.service.ocr.OcrCacheRepository;
import com.dorsadex.odf2.service.ocr.OcrResponseValidator;
import com.dorsadex.odf2.service.ocr.OcrResultDownloader;
import com.dorsadex.odf2.service.ocr.OcrSdk11;
import com.dorsadex.odf2.service.ocr.OcrSdk12;
import com.dorsadex.odf2.service.ocr.OcrService;
import com.dorsadex.odf2.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.service.s3.S3Module;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.service.vault.OdfSecretsVaultService;
import com.dorsadex.odf2.service.vault.SecretsVaultService;
import com.dorsadex.util.jwt.JwtService;
import com.dorsadex.utils.security.Credentials;

import java.net.URISyntaxException;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import javax.inject.Singleton;

import org.apache.http.impl.client.CloseableHttpClient;
import org.codejargon.feather.Provides;
import org.webharvest.runtime.Scraper;

/**
 * Common services used by plugins
 */
@Requires({
        WebHarvestIntegrationModule.class,
        OdfCommonsModule.class,
        S3Module.class
})
public class ControlTowerServicesModule implements OdfModule {

    @Provides
    @Singleton
    public PoolObjectFactory poolObjectBuilder(Scraper scraper) {
        return new PoolObjectFactory(scraper);
    }

    @Provides
    @Singleton
    public CacheService cacheService(Scraper scraper) {
        // The holder is derived from the scraper's context, and because the provider is a
        // singleton, one CacheService is shared by every injection point of this injector.
        var cacheHolder = new CacheHolderFactory(scraper.getContext()).get();

        return new CacheService(cacheHolder);
    }

    @Provides
    @Singleton
    public ControlTowerTaskService controlTowerTaskService(@OdfDefault CloseableHttpClient httpClient, Scraper scraper,
                                                           ControlTowerConnectionProperties connectionProperties) throws URISyntaxException {
        // These credentials supply the default author for tasks that set none.
        Credentials userCredentials = WebHarvestUtil.getUserCredentials(scraper.getContext());
        String applicationPath = connectionProperties.getWebServiceHost() + connectionProperties.getWebServiceUrl();
        return new BaseControlTowerTaskService(httpClient, userCredentials, applicationPath);
    }

    @Provides
    @Singleton
    public OcrCacheRepository ocrCacheRepository(ConnectionSource connectionSource) throws SQLException {
        return new OcrCacheRepository(connectionSource);
    }

    @Provides
    @Singleton
    public OcrCache datastoreOcrCache(OcrCacheRepository ocrCacheRepository) {
        // Both OCR services inject this same instance, so SDK 1.1 and 1.2 share one
        // datastore-backed cache.
        return new DatastoreOcrCache(ocrCacheRepository);
    }

    @Provides
    @Singleton
    @OcrSdk11
    public OcrClient ocrClientSdk11(BindingReader binding) {
        // Both OCR clients start from the same binding-derived builder and differ only in the SDK
        // chosen before build().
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
    public OcrService ocrServiceSdk11(@OcrSdk11 OcrClient ocrClient,
                                      @OdfDefault S3Service s3Service,
                                      Configuration configuration,
                                      OcrCache ocrCache) {
        // The bucket name is a required configuration property; one validator instance is shared
        // by the downloader and the base service.
        var bucket = s3Service.getBucket(configuration.getRequiredProperty(OdfConfigurationItem.OCR_S3_BUCKET));
        var validator = new OcrResponseValidator();
        var downloader = new OcrResultDownloader(ocrClient, bucket, validator);
        var baseOcrService = new BaseOcrService(ocrClient, s3Service, downloader, validator);

        // A missing OCR_CACHE_ENABLED setting means caching is on. A present value goes through
        // Boolean.valueOf, so only "true" in any case enables it, and "yes" or "1" disables it.
        var cacheEnabled = configuration.getProperty(OdfConfigurationItem.OCR_CACHE_ENABLED)
                .map(Boolean::valueOf)
                .orElse(true);

        // With caching on, the base service is wrapped in CacheableOcrService over the shared
        // OcrCache; otherwise callers get the base service directly.
        return cacheEnabled ?
                new CacheableOcrService(baseOcrService, ocrCache) :
                baseOcrService;
    }

    @Provides
    @Singleton
    @OcrSdk12
    public OcrService ocrServiceSdk12(@OcrSdk12 OcrClient ocrClient,
                                      @OdfDefault S3Service s3Service,
                                      Configuration configuration,
                                      OcrCache ocrCache) {
        // Wired like the SDK 1.1 provider but over the SDK 1.2 client, with its own downloader and
        // base service and the same S3 service, configuration and OcrCache.
        var bucket = s3Service.getBucket(configuration.getRequiredProperty(OdfConfigurationItem.OCR_S3_BUCKET));
        var validator = new OcrResponseValidator();
        var downloader = new OcrResultDownloader(ocrClient, bucket, validator);
        var baseOcrService = new BaseOcrService(ocrClient, s3Service, downloader, validator);

        var cacheEnabled = configuration.getProperty(OdfConfigurationItem.OCR_CACHE_ENABLED)
                .map(Boolean::valueOf)
                .orElse(true);

        return cacheEnabled ?
                new CacheableOcrService(baseOcrService, ocrCache) :
                baseOcrService;
    }

    @Provides
    @Singleton
    public SecretsVaultService secureStoreService(BindingReader bindingReader, ISecureStoreService secureStoreService) {
        // A missing "securityProviderMap" binding becomes an empty map, so the fallback below
        // applies.
        var providerMap = bindingReader.<Map<String, ISecureEntryProvider>>getVariable(
                "securityProviderMap", Map.class
        ).orElse(Collections.emptyMap());

        // The entry stored under the null key is used when present; otherwise a
        // SecureStoreProvider backed by the injected secure store service is created.
        var provider = providerMap.get(null);
        if (provider == null) {
            provider = new SecureStoreProvider(secureStoreService);
        }

        return new OdfSecretsVaultService(secureStoreService, provider);
    }

    private OcrClientBuilder createOcrClientBuilderFromBinding(BindingReader binding) {
        var apiUrl = binding.<String>getRequiredVariable("ocrApiUrl", String.class);
        var jwtService = binding.<JwtService>getRequiredVariable("jwtService", JwtService.class);
        // The binding is whole minutes, so a value of 15 lets a JWT be reused for a 15-minute
        // Duration.
        var tokenReusePeriodMin = binding.<Integer>getRequiredVariable("jwtTokenReusePeriod", Integer.class);

        // Returned unbuilt so that each caller picks its SDK version first.
        return new OcrClientBuilder(apiUrl)
                .withJwtAuth(jwtService, Duration.ofMinutes(tokenReusePeriodMin));
    }

    @Provides
    @Singleton
    public ControlTowerBpService controlTowerBpService(@OdfDefault CloseableHttpClient httpClient,
                                                       ControlTowerConnectionProperties connectionProperties) {
        // Unlike the task service, this passes the connection properties through unchanged rather
        // than a prebuilt URL.
        return new ControlTowerBpService(httpClient, connectionProperties);
    }
}
