package com.dorsadex.odf2.core.task.rpa;

import java.util.HashMap;
import java.util.Map;

import org.webharvest.runtime.Scraper;

/**
 * Builds instance of {@link RpaRunner} and optionally customizes its behavior.
 * <p>
 * In order to get instance of {@link RpaRunner} the following steps should be executed:
 * <ol>
 *     <li>get builder by using method {@link RpaFactory#builder()}</li>
 *     <li>set desired values by using builder methods</li>
 *     <li>call method {@link #build()} to get runner</li>
 * </ol>
 */
public class RpaRunnerBuilder {

    private final Scraper scraper;
    /**
     * Package-visible and read by build(). Putting a key that is already present replaces its
     * value.
     */
    final Map<String, String> roboticsFlowAttrs = new HashMap<>();
    final Map<String, String> robotAttrs = new HashMap<>();
    final Map<String, Object> customCapabilities = new HashMap<>();

    /**
     * @param driver driver of rpa session
     */
    RpaRunnerBuilder(Scraper scraper, RpaDriver driver) {
        this.scraper = scraper;
        // The driver is stored as an ordinary robot attribute, so robotAttribute("driver", ...)
        // replaces it.
        robotAttrs.put("driver", driver.getName());
    }

    /**
     * @param name name of rpa script
     */
    public RpaRunnerBuilder name(String name) {
        return robotAttribute("name", name);
    }

    /**
     * @param value close remote browser on completion.
     */
    public RpaRunnerBuilder closeOnCompletion(boolean value) {
        // Boolean options are written as "true" or "false" attribute text.
        return robotAttribute("close-on-completion", String.valueOf(value));
    }

    /**
     * @param value start remote browser in private mode.
     */
    public RpaRunnerBuilder startInPrivate(boolean value) {
        return robotAttribute("start-in-private", String.valueOf(value));
    }

    /**
     * Prevent loading images in remote browser.
     */
    public RpaRunnerBuilder blockImages(boolean value) {
        return robotAttribute("block-images", String.valueOf(value));
    }

    /**
     * Maximize remote browser on startup.
     */
    public RpaRunnerBuilder maximizeOnStartup(boolean value) {
        return robotAttribute("maximize-on-startup", String.valueOf(value));
    }

    /**
     * Set additional attribute for <i>&lt;robotics-flow&gt;</i> tag.
     *
     * @param key   attribute name
     * @param value attribute value
     */
    public RpaRunnerBuilder roboticsFlowAttribute(String key, String value) {
        this.roboticsFlowAttrs.put(key, value);
        return this;
    }

    /**
     * Set additional attribute for <i>&lt;robot&gt;</i> tag.
     *
     * @param key   attribute name
     * @param value attribute value
     */
    public RpaRunnerBuilder robotAttribute(String key, String value) {
        // All named robot setters write through here. A later call with the same key overrides an
        // earlier one, including the driver set in the constructor.
        this.robotAttrs.put(key, value);
        return this;
    }

    /**
     * Add custom capability that will be passed to the robot plugin.
     *
     * @param capabilityKey   remote web driver capability key
     * @param capabilityValue remote web driver capability value
     */
    public RpaRunnerBuilder capability(String capabilityKey, Object capabilityValue) {
        // Values are kept as objects and passed to the robot plugin unchanged at build time.
        this.customCapabilities.put(capabilityKey, capabilityValue);
        return this;
    }

    /**
     * Build actual instance of rpa runner.
     *
     * @return rpa runner
     */
    public RpaRunner build() {
        // The order follows the dependencies: the robot node needs its robotics-flow parent, the
        // robot plugin needs the robot node, and the flow plugin wraps the robot plugin.
        // Attributes and capabilities are copied in during construction, so builder changes made
        // after build() don't reach an existing runner.
        RoboticsFlowNode roboticsNode = new RoboticsFlowNode(roboticsFlowAttrs);
        RobotNode robotNode = new RobotNode(roboticsNode, robotAttrs);
        RuntimeRobotPlugin robotPlugin = new RuntimeRobotPlugin(robotNode, customCapabilities);
        RuntimeRoboticsFlowPlugin roboticsPlugin = new RuntimeRoboticsFlowPlugin(roboticsNode, robotPlugin);
        return new RuntimeRpaRunner(scraper, roboticsPlugin);
    }
}
