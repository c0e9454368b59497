// Stand-in for Web-Harvest's plugin base: a plugin configured by a definition runs its body.
package org.webharvest.runtime.processors;

import org.webharvest.definition.WebHarvestPluginDef;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.Variable;

public abstract class WebHarvestPlugin {
    private WebHarvestPluginDef def;

    public void setDef(WebHarvestPluginDef def) {
        this.def = def;
    }

    public WebHarvestPluginDef getDef() {
        return def;
    }

    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        return executeBody(scraper, context);
    }

    protected abstract Variable executeBody(Scraper scraper, ScraperContext context);
}
