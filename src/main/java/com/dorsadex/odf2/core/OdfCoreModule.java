/*
 * Declares the core singletons Feather injects into tasks: the task input built from the raw input
 * map, the production clock, and a chain of providers that runs from the data source to the
 * configuration. The injector resolves each provider by its parameter types. DatabaseType,
 * Variation, ConfigurationJson, UseCaseSettings and DataSourceProxy are not provided here and come
 * from the rest of the graph.
 */
package com.dorsadex.odf2.core;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.jdbc.DataSourceConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.orm.util.DynamicDaoSupport;
import com.dorsadex.odf2.core.orm.wrapper.DataSourceProxy;
import com.dorsadex.odf2.core.settings.CombinedConfiguration;
import com.dorsadex.odf2.core.settings.ConfigRepository;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.DatastoreBasedConfiguration;
import com.dorsadex.odf2.core.settings.JsonBasedConfiguration;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.time.ProductionTime;
import com.dorsadex.odf2.core.versioninfo.VersionProvider;
import com.dorsadex.odf2.core.webharvest.ConfigurationJson;
import com.dorsadex.odf2.core.webharvest.Variation;

import java.sql.SQLException;
import java.util.Map;

import javax.inject.Singleton;
import javax.sql.DataSource;

import org.codejargon.feather.Provides;

public class OdfCoreModule implements OdfModule {

    /**
     * Built once in the constructor, so every request for TaskInput returns this same object.
     */
    private final TaskInput taskInput;

    public OdfCoreModule(Map<String, String> input) {
        this.taskInput = new TaskInput(input);
    }

    @Provides
    @Singleton
    public TaskInput taskInput() {
        return taskInput;
    }

    @Provides
    @Singleton
    public OdfTime odfTime() {
        // Odf.runTask reads its clock to time retries.
        return new ProductionTime();
    }

    @Provides
    @Singleton
    public DataSource dataSource(DataSourceProxy dataSourceProxy) {
        return dataSourceProxy;
    }

    @Provides
    @Singleton
    public ConnectionSource connectionSource(DataSource dataSource, DatabaseType databaseType) throws SQLException {
        return new DataSourceConnectionSource(dataSource, databaseType);
    }

    @Provides
    @Singleton
    public DynamicDaoSupport dynamicDaoSupport(ConnectionSource connectionSource) {
        return new DynamicDaoSupport(connectionSource);
    }

    @Provides
    @Singleton
    public ConfigRepository configRepository(ConnectionSource connectionSource, Variation variation) throws SQLException {
        return new ConfigRepository(connectionSource, variation);
    }

    @Provides
    @Singleton
    public DatastoreBasedConfiguration datastoreBasedConfiguration(ConfigRepository configRepository) {
        return new DatastoreBasedConfiguration(configRepository);
    }

    @Provides
    @Singleton
    public JsonBasedConfiguration jsonBasedConfiguration(ConfigurationJson configurationJson) {
        return new JsonBasedConfiguration(configurationJson);
    }

    @Provides
    @Singleton
    public Configuration configuration(JsonBasedConfiguration jsonBasedConfiguration, DatastoreBasedConfiguration datastoreBasedConfiguration) {
        return new CombinedConfiguration(jsonBasedConfiguration, datastoreBasedConfiguration);
    }

    @Provides
    @Singleton
    public VersionProvider versionProvider(UseCaseSettings useCaseSettings) {
        return new VersionProvider(useCaseSettings);
    }
}
