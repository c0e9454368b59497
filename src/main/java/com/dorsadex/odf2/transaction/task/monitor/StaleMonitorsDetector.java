/*
 * Finds running monitors whose business process has finished elsewhere and marks them stopped.
 * Each monitor id is split to get the business process UUID. That process's details are fetched
 * from the control tower service and classified by isCompleted. The current run's own process is
 * never queried. Matching monitors are stopped in one repository call and returned, and the
 * JsonPath configuration is built once here and reused for every parse.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;
import com.dorsadex.odf2.core.webharvest.BpRunId;
import com.dorsadex.odf2.service.BpDetails;
import com.dorsadex.odf2.service.ControlTowerBpService;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaleMonitorsDetector {

    private static final Logger logger = LoggerFactory.getLogger(StaleMonitorsDetector.class);

    private final UUID bpRunUuid;
    private final ControlTowerBpService controlTowerBpService;
    private final MonitorStateRepository monitorStateRepository;

    /**
     * Configured so a missing businessProcessStatus leaf reads as null and path read errors yield
     * null instead of throwing.
     */
    private final Configuration parserConfiguration;

    public StaleMonitorsDetector(@BpRunId UUID bpRunUuid, ControlTowerBpService controlTowerBpService, MonitorStateRepository monitorStateRepository) {
        this.bpRunUuid = bpRunUuid;
        this.controlTowerBpService = controlTowerBpService;
        this.monitorStateRepository = monitorStateRepository;
        this.parserConfiguration = Configuration.builder()
                .options(Option.DEFAULT_PATH_LEAF_TO_NULL, Option.SUPPRESS_EXCEPTIONS)
                .jsonProvider(new JacksonJsonProvider())
                .mappingProvider(new JacksonMappingProvider())
                .build();
    }

    /**
     * Marks as stopped and returns monitors that belong to non-running BPs
     */
    public Collection<Monitor> stopStaleMonitors(Collection<Monitor> runningMonitors) {
        logger.info("Running monitors to be evaluated: {}", runningMonitors);
        List<Monitor> staleMonitors = runningMonitors.stream()
                .filter(monitor -> {
                    // Ids must follow configurationId#bpUuid; without a '#' the index access
                    // throws, and a non-UUID second part makes fromString throw, which aborts the
                    // whole call.
                    String[] values = monitor.getMonitorId().split("#");
                    UUID bpUuid = UUID.fromString(values[1]);
                    // The current run's own process is skipped without a service call; when the
                    // service returns no details the monitor counts as not stale.
                    return !Objects.equals(bpUuid, bpRunUuid)
                            && controlTowerBpService.getBpDetails(bpUuid).map(this::isCompleted).orElse(false);
                })
                .peek(monitor -> logger.info("Monitor '{}' belongs to not running BP and will be stopped", monitor.getMonitorId()))
                .collect(Collectors.toList());

        // The update is skipped when nothing is stale, so stopMonitors never receives an empty
        // list from here.
        if (!staleMonitors.isEmpty()) {
            monitorStateRepository.stopMonitors(staleMonitors.stream()
                    .map(Monitor::getMonitorId)
                    .collect(Collectors.toList()));
        } else {
            logger.info("Found no stale monitors");
        }
        return staleMonitors;
    }

    /**
     * Counts a process as finished in only two cases: a 200 whose JSON has businessProcessStatus
     * COMPLETED, or a 404 whose body contains the not-found message, compared ignoring case. Any
     * other outcome returns false, including a blank body, so an unclear answer keeps the monitor
     * running.
     */
    private boolean isCompleted(BpDetails bp) {
        if (StringUtils.isBlank(bp.getResponseBody())) {
            logger.info("Unable to determine the exact status of '{}' BP because BP details contain no response body", bp.getUuid());
            return false;
        }
        // Statuses other than 200 and 404, e.g. 500, are inconclusive and logged as warnings.
        if (bp.getStatusCode() != 200 && bp.getStatusCode() != 404) {
            logger.warn("Unable to determine the exact status of '{}' BP because CT returned: {} '{}'", bp.getUuid(), bp.getStatusCode(), bp.getResponseBody());
            return false;
        }
        // For example {"businessProcessStatus":"RUNNING"} reads RUNNING and falls through to
        // false; malformed JSON is logged in the catch and also falls through.
        if (bp.getStatusCode() == 200) {
            try {
                DocumentContext documentContext = JsonPath.using(parserConfiguration).parse(bp.getResponseBody());
                if (Objects.equals(documentContext.read("businessProcessStatus"), "COMPLETED")) {
                    logger.info("BP '{}' recognized as COMPLETED", bp.getUuid());
                    return true;
                }
            } catch (Exception e) {
                logger.warn("Unable to determine the exact status of '{}' BP because BP details contain malformed JSON: '{}'", bp.getUuid(), bp.getResponseBody(), e);
            }
        }
        // A 200 also reaches this check, but only a 404 can pass it; a body containing "bp with
        // uuid provided was not found" qualifies because matching ignores case.
        if (bp.getStatusCode() == 404 && Strings.CI.contains(bp.getResponseBody(), "BP with UUID provided was not found")) {
            logger.info("BP '{}' recognized as DELETED", bp.getUuid());
            return true;
        }
        logger.info("BP '{}' recognized as NOT COMPLETED", bp.getUuid());
        return false;
    }
}
