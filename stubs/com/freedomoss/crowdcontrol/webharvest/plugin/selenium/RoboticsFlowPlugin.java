// Stand-in for the host's <robotics-flow> plugin: runs its body, which holds the robots.
package com.freedomoss.crowdcontrol.webharvest.plugin.selenium;

import org.webharvest.runtime.processors.WebHarvestPlugin;

public abstract class RoboticsFlowPlugin extends WebHarvestPlugin {
}
