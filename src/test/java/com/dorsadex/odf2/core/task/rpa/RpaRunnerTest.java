/*
 * Builds an Edge robot runner with a name, private start, a keep-open flag, two kinds of
 * attributes and one capability, runs two blocks of code on it and one on the default runner, and
 * checks what each driver received. The task records every driver it is handed in a static list
 * that the test reads after TestHost has run the task, so the order of the three execute calls
 * decides which index each driver lands on.
 */
package com.dorsadex.odf2.core.task.rpa;

import com.dorsadex.odf2.TestHost;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.rpa.driver.Driver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.webharvest.runtime.Scraper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RpaRunnerTest {

    public static class BrowseTask implements GenericTask {
        /**
         * Shared with the test: entries 0 and 1 come from the configured runner, entry 2 from the
         * default runner.
         */
        static final List<Driver> drivers = new ArrayList<>();
        private final Scraper scraper;

        @Inject
        public BrowseTask(Scraper scraper) {
            this.scraper = scraper;
        }

        @Override
        public TaskRunnerOutput run() {
            RpaRunner runner = new RpaFactory(scraper).builder(RpaDriver.EDGE)
                    .name("invoices").startInPrivate(true).closeOnCompletion(false)
                    .robotAttribute("proxy", "none").roboticsFlowAttribute("timeout", "30")
                    .capability("acceptInsecureCerts", true)
                    .build();
            runner.execute(driver -> {
                driver.get("https://portal.invalid/login");
                drivers.add(driver);
            });
            // A second execute on the same runner is handed a different driver, so its current URL
            // is still null and String.valueOf turns that into the text "null" that the test
            // expects.
            runner.execute(driver -> drivers.add(driver));
            new RpaFactory(scraper).runner().execute(drivers::add);
            return OdfOutput.result("first", drivers.get(0).getCurrentUrl(), "second", String.valueOf(drivers.get(1).getCurrentUrl()));
        }
    }

    @Test
    void aTaskRunsItsCodeOnARobotSessionOpenedWithItsSettings() {
        OdfOutput output = new TestHost().run(BrowseTask.class);

        assertEquals(Map.of("first", "https://portal.invalid/login", "second", "null"), output.getRows().get(0));
        Driver first = BrowseTask.drivers.get(0);
        // Only the robot attributes appear among the settings; the robotics flow timeout is not
        // there and the capability is reported on its own.
        assertEquals(Map.of("driver", "MicrosoftEdge", "name", "invoices", "start-in-private", "true",
                "close-on-completion", "false", "proxy", "none"), first.getSettings());
        assertEquals(Map.of("acceptInsecureCerts", true), first.getCapabilities());
        assertFalse(first.isClosed());
        assertNotSame(first, BrowseTask.drivers.get(1));

        // The default runner carries only the universal driver setting and, unlike the runner
        // built with closeOnCompletion(false), its driver is closed once the code has run.
        Driver universal = BrowseTask.drivers.get(2);
        assertEquals(Map.of("driver", "universal"), universal.getSettings());
        assertTrue(universal.isClosed());
    }
}
