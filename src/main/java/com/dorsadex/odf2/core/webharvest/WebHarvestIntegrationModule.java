/*
 * A Feather module whose providers read the scraper's context through one BindingReader and turn
 * the bindings into injectable values for tasks. Most providers are singletons, so a binding is
 * read once per injector, when its value is first injected. The three host services are not
 * singletons, and their bindings are read again at every injection. An absent required binding
 * makes injection fail with IllegalStateException; an absent optional binding falls back to null
 * or the empty string.
 */
package com.dorsadex.odf2.core.webharvest;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.context.ControlTowerConnectionProperties;
import com.dorsadex.odf2.core.context.S3ConnectionProperties;
import com.dorsadex.odf2.core.context.TaskRetryService;
import com.dorsadex.odf2.core.orm.DatastoreDatabaseType;
import com.dorsadex.odf2.core.orm.wrapper.DataSourceProxy;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.settings.UseCaseSettingsLoader;
import com.dorsadex.odf2.service.billing.BillingService;
import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.utils.security.DatabaseProperties;
import com.freedomoss.crowdcontrol.webharvest.plugin.datastore.service.DatabaseDataStoreServiceFactory;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.jdbc.db.DatabaseTypeUtils;

import java.util.Optional;
import java.util.UUID;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webharvest.runtime.Scraper;

/**
 * The bridge to the host: provides, from the scraper's context, what the tasks inject and no ODF
 * module provides. The host builds it with its scraper and adds it with withModules.
 */
public class WebHarvestIntegrationModule implements OdfModule {

    private final Scraper scraper;

    public WebHarvestIntegrationModule(final Scraper scraper) {
        this.scraper = scraper;
    }

    @Provides
    public Scraper scraper() {
        return scraper;
    }

    @Provides
    @Singleton
    public BindingReader bindingReader() {
        return new BindingReader() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<T> getVariable(final String name, final Class<? super T> type) {
                // A null context value gives empty. A value of another type makes type.cast throw
                // ClassCastException.
                return Optional.ofNullable(scraper.getContext().get(name)).map(value -> (T) type.cast(value));
            }
        };
    }

    @Provides
    @Singleton
    public Variation variation(final BindingReader bindingReader) {
        // Reads the binding as Object and parses its string form, so a Long 2 and a String "2"
        // both give id 2. An absent binding gives a null id, and a non-numeric value throws
        // NumberFormatException.
        return new Variation(bindingReader.getVariable("variationId", Object.class)
                .map(id -> Long.valueOf(id.toString())).orElse(null));
    }

    @Provides
    @Singleton
    @BpRunId
    public UUID bpRunId(final BindingReader bindingReader) {
        // The binding is required and may be a UUID or its string form. A malformed string throws
        // IllegalArgumentException from UUID.fromString.
        return UUID.fromString(bindingReader.getRequiredVariable("bpRunId", Object.class).toString());
    }

    @Provides
    @Singleton
    public ConfigurationJson configurationJson(final BindingReader bindingReader) {
        // An absent binding gives the empty string, the same result the ConfigurationJson
        // constructor gives for null.
        return new ConfigurationJson(bindingReader.<String>getVariable("configurationJson", String.class).orElse(""));
    }

    @Provides
    @Singleton
    public UseCaseSettings useCaseSettings() {
        return new UseCaseSettingsLoader().loadSettings();
    }

    @Provides
    @Singleton
    public DatabaseType databaseType(final UseCaseSettings useCaseSettings, final BindingReader bindingReader) {
        final String url = bindingReader.getRequiredVariable("databaseUrl", String.class);
        // ORMLite picks the dialect from the URL, for example an H2 database type for an H2 URL.
        // DatastoreDatabaseType then wraps it together with the use-case settings.
        return new DatastoreDatabaseType(useCaseSettings, DatabaseTypeUtils.createDatabaseType(url));
    }

    @Provides
    @Singleton
    public DataSourceProxy dataSourceProxy(final BindingReader bindingReader) {
        // The lambda puts off reading the database bindings and calling the host's factory until
        // the proxy first needs its target. Injecting the proxy alone therefore needs no
        // databaseUrl binding.
        return new DataSourceProxy(() -> DatabaseDataStoreServiceFactory.getInstance().getDataSource(new DatabaseProperties(
                bindingReader.getRequiredVariable("databaseUrl", String.class),
                bindingReader.<String>getVariable("databaseUser", String.class).orElse(""),
                bindingReader.<String>getVariable("databasePassword", String.class).orElse(""))));
    }

    @Provides
    @Singleton
    public S3ConnectionProperties s3ConnectionProperties(final BindingReader bindingReader) {
        // Each S3 binding may be absent and is then passed as null; AbstractS3Module reads these
        // properties back as Optionals.
        return new S3ConnectionProperties(
                bindingReader.<String>getVariable("s3AccessKey", String.class).orElse(null),
                bindingReader.<String>getVariable("s3SecretKey", String.class).orElse(null),
                bindingReader.<String>getVariable("s3EndpointUrl", String.class).orElse(null),
                bindingReader.<String>getVariable("s3ManagementBackendUrl", String.class).orElse(null));
    }

    @Provides
    @Singleton
    public ControlTowerConnectionProperties controlTowerConnectionProperties(final BindingReader bindingReader) {
        // Required: a run that injects these properties without botPluginApiUrl fails.
        return new ControlTowerConnectionProperties(bindingReader.getRequiredVariable("botPluginApiUrl", String.class));
    }

    @Provides
    public ISecureStoreService secureStoreService(final BindingReader bindingReader) {
        return bindingReader.getRequiredVariable("secureStoreService", ISecureStoreService.class);
    }

    @Provides
    public BillingService billingService(final BindingReader bindingReader) {
        return bindingReader.getRequiredVariable("billingService", BillingService.class);
    }

    @Provides
    public TaskRetryService taskRetryService(final BindingReader bindingReader) {
        return bindingReader.getRequiredVariable("taskRetryService", TaskRetryService.class);
    }

    @Provides
    @Singleton
    public Logger logger() {
        // One logger named odf, shared by everything injected from this injector.
        return LoggerFactory.getLogger("odf");
    }
}
