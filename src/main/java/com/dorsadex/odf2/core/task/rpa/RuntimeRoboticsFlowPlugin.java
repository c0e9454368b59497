/*
 * Robotics-flow plugin defined by the given flow node. Its body only runs the wrapped robot plugin
 * and returns that plugin's result.
 */
package com.dorsadex.odf2.core.task.rpa;

import com.freedomoss.crowdcontrol.webharvest.plugin.selenium.RoboticsFlowPlugin;

import org.webharvest.definition.WebHarvestPluginDef;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.Variable;

class RuntimeRoboticsFlowPlugin extends RoboticsFlowPlugin {

    private final RuntimeRobotPlugin robotPlugin;

    RuntimeRoboticsFlowPlugin(RoboticsFlowNode pluginNode, RuntimeRobotPlugin robotPlugin) {
        super();
        this.robotPlugin = robotPlugin;
        setDef(new WebHarvestPluginDef(pluginNode));
    }

    @Override
    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        return robotPlugin.executePlugin(scraper, context);
    }

    /**
     * Exposes the wrapped robot plugin so a runner can set its task before executing the flow.
     */
    RuntimeRobotPlugin getRobotPlugin() {
        return robotPlugin;
    }
}
