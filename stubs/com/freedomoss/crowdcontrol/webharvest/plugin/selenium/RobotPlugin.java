// Stand-in for the host's <robot> plugin. A browser or desktop robot is a device, so the session
// is a plain stand-in: it is opened from the robot's attributes and capabilities, is the driver
// that RPA.driver() returns while the body runs, and is closed when close-on-completion says so.
package com.freedomoss.crowdcontrol.webharvest.plugin.selenium;

import com.dorsadex.rpa.driver.Driver;
import com.dorsadex.rpa.helpers.RPA;

import java.util.LinkedHashMap;
import java.util.Map;

import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.Variable;

public abstract class RobotPlugin extends WebHarvestPlugin {
    private final Map<String, Object> capabilities = new LinkedHashMap<>();

    public void addCapability(String key, Object value) {
        capabilities.put(key, value);
    }

    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        Map<String, String> settings = getDef().getXmlNode().getAttributes();
        Driver driver = new Driver(settings, capabilities);
        try {
            return RPA.runWith(driver, () -> executeBody(scraper, context));
        } finally {
            if (!"false".equals(settings.get("close-on-completion"))) {
                driver.close();
            }
        }
    }
}
