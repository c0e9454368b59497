/*
 * Wires the database layer for dependency injection. A DataSource is built from DatabaseProperties
 * and wrapped in an ORMLite ConnectionSource whose database type comes from the use case settings.
 * That single ConnectionSource is then passed into every repository provider. Every provider is a
 * singleton, so all repositories share one connection source and one data source. The order of
 * construction follows from the parameter types: no repository can be built until connectionSource
 * is resolved, and connectionSource in turn needs dataSource.
 */
package com.dorsadex.odf2.core.orm;

import com.freedomoss.crowdcontrol.webharvest.plugin.datastore.service.DatabaseDataStoreServiceFactory;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.jdbc.DataSourceConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;
import com.dorsadex.odf2.core.orm.repository.DatastoreDatabaseType;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.MonitorConfigurationRepository;
import com.dorsadex.odf2.core.orm.repository.MonitorStateRepository;
import com.dorsadex.odf2.core.orm.repository.OcrCacheRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageRepository;
import com.dorsadex.odf2.core.settings.SettingsModule;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.time.TimeModule;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.odf2.core.transaction.TransactionModule;
import com.dorsadex.odf2.core.webharvest.WebHarvestIntegrationModule;
import com.dorsadex.utils.security.DatabaseProperties;

import java.sql.SQLException;

import javax.inject.Singleton;
import javax.sql.DataSource;

import org.codejargon.feather.Provides;

/**
 * DatabaseProperties, UseCaseSettings, OdfTime and TransactionBuilder are parameters of the
 * providers below but are not produced in this module, so the injector must bind them elsewhere.
 */
@Requires({WebHarvestIntegrationModule.class, SettingsModule.class, TimeModule.class, TransactionModule.class})
public class DatabaseModule implements OdfModule {

    @Provides
    @Singleton
    public DataSource dataSource(DatabaseProperties databaseProperties) {
        // The DataSource is not created here; it is obtained from the factory's shared instance
        // for the injected database properties.
        return DatabaseDataStoreServiceFactory.getInstance().getDataSource(databaseProperties);
    }

    @Provides
    @Singleton
    public ConnectionSource connectionSource(DataSource dataSource, UseCaseSettings useCaseSettings) throws SQLException {
        // The database type is built from the use case settings, so every repository created from
        // this connection source shares that one type.
        DatabaseType databaseType = new DatastoreDatabaseType(useCaseSettings);
        // DataSourceConnectionSource adapts the JDBC DataSource for ORMLite; a SQLException from
        // its constructor propagates out through the provider's throws clause.
        return new DataSourceConnectionSource(dataSource, databaseType);
    }

    @Provides
    @Singleton
    public TransactionRepository transactionRepository(ConnectionSource connectionSource,
                                                       TransactionBuilder transactionBuilder) throws SQLException {
        // Besides the shared connection source, this repository also receives the
        // TransactionBuilder.
        return new TransactionRepository(connectionSource, transactionBuilder);
    }

    @Provides
    @Singleton
    public ErrorRepository errorRepository(ConnectionSource connectionSource) throws SQLException {
        return new ErrorRepository(connectionSource);
    }

    @Provides
    @Singleton
    public MonitorStateRepository monitorStateRepository(ConnectionSource connectionSource, OdfTime odfTime) throws SQLException {
        // Besides the connection source, this repository receives the injected OdfTime as its time
        // source.
        return new MonitorStateRepository(connectionSource, odfTime);
    }

    @Provides
    @Singleton
    public JoinRepository joinRepository(ConnectionSource connectionSource) throws SQLException {
        return new JoinRepository(connectionSource);
    }

    @Provides
    @Singleton
    public TransactionStageRepository transactionStageRepository(ConnectionSource connectionSource) throws SQLException {
        return new TransactionStageRepository(connectionSource);
    }

    // Feather matches providers by return type, so the method name stageLogRepository does not
    // have to match the type name.
    @Provides
    @Singleton
    public TransactionStageLogRepository stageLogRepository(ConnectionSource connectionSource) throws SQLException {
        return new TransactionStageLogRepository(connectionSource);
    }

    @Provides
    @Singleton
    public MonitorConfigurationRepository monitorConfigurationRepository(ConnectionSource connectionSource) throws SQLException {
        return new MonitorConfigurationRepository(connectionSource);
    }

    @Provides
    @Singleton
    public ConfigRepository configRepository(ConnectionSource connectionSource) throws SQLException {
        return new ConfigRepository(connectionSource);
    }

    @Provides
    @Singleton
    public OcrCacheRepository ocrCacheRepository(ConnectionSource connectionSource) throws SQLException {
        return new OcrCacheRepository(connectionSource);
    }
}
