// Stand-in for the host's datastore service factory: hands the connection settings on to H2.
package com.freedomoss.crowdcontrol.webharvest.plugin.datastore.service;

import com.dorsadex.utils.security.DatabaseProperties;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

public class DatabaseDataStoreServiceFactory {
    private static final DatabaseDataStoreServiceFactory INSTANCE = new DatabaseDataStoreServiceFactory();

    public static DatabaseDataStoreServiceFactory getInstance() {
        return INSTANCE;
    }

    public DataSource getDataSource(DatabaseProperties properties) {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(properties.getUrl());
        dataSource.setUser(properties.getUsername());
        dataSource.setPassword(properties.getPassword());
        return dataSource;
    }
}
