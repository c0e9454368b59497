/*
 * Holds one monitor's persisted state and configuration, all judged against a single instant read
 * from the injected clock at construction. It answers whether the monitor must stop and whether it
 * may poll. stop and nextLoop change the state entity and write it back through the repository.
 * retry never returns; it throws so that the caller reruns the task after the configured sleep
 * time. Because the time is captured once, every check in one run uses the same time.
 */
package com.dorsadex.odf2.core.task.monitor;

import com.dorsadex.odf2.core.orm.model.MonitorConfigurationEntity;
import com.dorsadex.odf2.core.orm.model.MonitorStateEntity;
import com.dorsadex.odf2.core.orm.repository.MonitorStateRepository;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

public class Monitor {
    private final MonitorStateRepository monitorStateRepository;
    private final MonitorConfigurationEntity monitorConfiguration;
    private final MonitorStateEntity monitorState;

    /**
     * Fixed in the constructor, so a Monitor kept across runs would keep comparing limits against
     * the time it was created.
     */
    private final Instant now;

    public Monitor(MonitorStateRepository monitorStateRepository, OdfTime odfTime, MonitorStateEntity monitorStateEntity,
                   MonitorConfigurationEntity monitorConfiguration) {
        this.monitorStateRepository = monitorStateRepository;
        this.monitorConfiguration = monitorConfiguration;
        this.monitorState = monitorStateEntity;
        this.now = Instant.now(odfTime.getClock());
    }

    public boolean shouldStop() {
        // Either limit alone is enough; for example, maxLoops 5 with 5 completed loops returns
        // true whatever the running time.
        return maxLoopsReached() || maxRunningTimeElapsed();
    }

    // a non-positive limit means unlimited loops
    private boolean maxLoopsReached() {
        return monitorConfiguration.getMaxLoops() > 0 &&
                monitorState.getCompletedLoops() >= monitorConfiguration.getMaxLoops();
    }

    // INFINITE_RUNNING_TIME disables the running time limit
    private boolean maxRunningTimeElapsed() {
        return !Objects.equals(monitorConfiguration.getMaxRunningTime(), MonitorConfigurationEntity.INFINITE_RUNNING_TIME) &&
                Duration.between(monitorState.getCreationTime(), now).compareTo(monitorConfiguration.getMaxRunningTime()) > 0;
    }

    public boolean isStopped() {
        return monitorState.isStopped();
    }

    public void stop() {
        monitorState.setStopped(true);
        monitorStateRepository.update(monitorState);
    }

    /**
     * Also strict: a last poll at 10:00 with a five-minute interval allows polling at 10:05:01 but
     * not at exactly 10:05.
     */
    public boolean shouldPoll() {
        return monitorState.getLastPollingTime()
                .plus(monitorConfiguration.getPollingInterval())
                .isBefore(now);
    }

    public void nextLoop() {
        monitorState.nextLoop(now);
        monitorStateRepository.update(monitorState);
    }

    /**
     * Always throws, passing the configured sleep time to whatever catches RetryRequiredException.
     */
    public void retry() {
        throw new RetryRequiredException(monitorConfiguration.getSleepTime());
    }

}
