package com.dorsadex.odf2.core.task.rpa;

import com.dorsadex.rpa.driver.Driver;

import java.util.function.Consumer;

/**
 * Utils to write RPA-task. Configuration of RPA is done via builder api e.g. {@link RpaRunnerBuilder}.
 * <p>
 * Simplest example of task that opens work system and types in a username and password:
 * <pre class="prettyprint">{@code
 * runner.execute(d -> {
 *     d.get("https://login.example");
 *     Element usernameInput = d.findElement(By.id("username"));
 *     usernameInput.type("foo");
 *     Element passInput = d.findElement(By.id("password"));
 *     passInput.type("bar");
 * });
 * }</pre>
 */
@FunctionalInterface
public interface RpaRunner {
    /**
     * Main method of rpa runner. Executes the given script with the driver of the configured robot.
     *
     * @param rpaTask rpa task to execute.
     */
    void execute(Consumer<Driver> rpaTask);

}
