/*
 * Runs a script by storing it on the flow's robot plugin, then executing the flow plugin with the
 * scraper's context.
 */
package com.dorsadex.odf2.core.task.rpa;

import com.dorsadex.rpa.driver.Driver;

import java.util.function.Consumer;

import org.webharvest.runtime.Scraper;

class RuntimeRpaRunner implements RpaRunner {

    private final Scraper scraper;
    private final RuntimeRoboticsFlowPlugin roboticsPlugin;

    RuntimeRpaRunner(Scraper scraper, RuntimeRoboticsFlowPlugin roboticsPlugin) {
        this.scraper = scraper;
        this.roboticsPlugin = roboticsPlugin;
    }

    @Override
    public void execute(Consumer<Driver> rpaTask) {
        // The task must be stored before executePlugin, because the robot plugin's body calls it.
        roboticsPlugin.getRobotPlugin().setTask(rpaTask);
        roboticsPlugin.executePlugin(scraper, scraper.getContext());
    }

}
