// Example host: plays the part of the Web-Harvest script that calls ODF. Not part of ODF.
package com.dorsadex.example;

import com.dorsadex.odf2.core.Odf;
import com.dorsadex.odf2.core.context.TaskRetryService;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.webharvest.WebHarvestIntegrationModule;
import com.dorsadex.odf2.service.ControlTowerServicesModule;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.webharvest.runtime.Scraper;

/**
 * Usage: ExampleHost TASK_CLASS [key=value ...]. Runs the task on an in-memory H2 database and
 * prints its output rows.
 */
public class ExampleHost {

    public static final String H2_URL = "jdbc:h2:mem:odf;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:odf-schema.sql'";

    public static void main(String[] args) throws Exception {
        Map<String, String> input = new LinkedHashMap<>();
        Arrays.stream(args).skip(1).map(arg -> arg.split("=", 2))
                .forEach(pair -> input.put(pair[0], pair.length > 1 ? pair[1] : ""));
        OdfOutput output = run(Class.forName(args[0]).asSubclass(OdfTask.class), input, newScraper());
        output.getRows().forEach(System.out::println);
    }

    public static Scraper newScraper() {
        Scraper scraper = new Scraper();
        scraper.getContext().set("databaseUrl", H2_URL);
        scraper.getContext().set("variationId", 1L);
        scraper.getContext().set("bpRunId", UUID.randomUUID().toString());
        scraper.getContext().set("configurationJson", "{\"greeting\": \"Hello\"}");
        scraper.getContext().set("taskRetryService", (TaskRetryService) at -> System.out.println("Retry requested at " + at));
        return scraper;
    }

    public static OdfOutput run(Class<? extends OdfTask> taskClass, Map<String, String> input, Scraper scraper) {
        return Odf.builder()
                .withInput(input)
                .withModules(new WebHarvestIntegrationModule(scraper), new ControlTowerServicesModule())
                .build()
                .runTask(taskClass);
    }
}
