/*
 * Supplies one shared default Apache HTTP client under the OdfDefault qualifier, which is the key
 * BeforeExitAction uses to close it after a task.
 */
package com.dorsadex.odf2.commons;

import com.dorsadex.odf2.core.cdi.OdfModule;

import javax.inject.Singleton;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.codejargon.feather.Provides;

public class OdfCommonsModule implements OdfModule {

    @Provides
    @Singleton
    @OdfDefault
    public CloseableHttpClient defaultHttpClient() {
        return HttpClients.createDefault();
    }
}
