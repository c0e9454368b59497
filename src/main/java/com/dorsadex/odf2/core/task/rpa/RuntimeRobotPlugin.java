/*
 * Robot plugin whose body runs a task supplied at run time. Its definition comes from the given
 * robot node, and custom capabilities are added at construction. Executing it hands the driver
 * from RPA.driver() to the stored consumer.
 */
package com.dorsadex.odf2.core.task.rpa;

import com.freedomoss.crowdcontrol.webharvest.plugin.selenium.RobotPlugin;
import com.dorsadex.rpa.driver.Driver;
import com.dorsadex.rpa.helpers.RPA;

import java.util.Map;
import java.util.function.Consumer;

import org.webharvest.definition.WebHarvestPluginDef;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.Variable;

class RuntimeRobotPlugin extends RobotPlugin {

    private Consumer<Driver> rpaTask;

    RuntimeRobotPlugin(RobotNode pluginNode, Map<String, Object> customCapabilities) {
        super();

        setDef(new WebHarvestPluginDef(pluginNode));

        customCapabilities.forEach(this::addCapability);
    }

    /**
     * Must be called before executeBody runs, because that method invokes the stored consumer
     * directly.
     */
    void setTask(Consumer<Driver> rpaTask) {
        this.rpaTask = rpaTask;
    }

    @Override
    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        rpaTask.accept(RPA.driver());
        return EmptyVariable.INSTANCE;
    }
}
