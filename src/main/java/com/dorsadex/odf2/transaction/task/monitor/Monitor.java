/*
 * Wraps one saved monitor state with its configuration and answers stop and poll questions against
 * a single clock reading taken at construction. stop and nextLoop change the state and save it
 * through the repository at once. retry never returns: it throws RetryRequiredException carrying
 * the configured sleep time.
 */
package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.RetryRequiredException;
import com.dorsadex.odf2.core.time.OdfTime;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

public class Monitor {
    private final MonitorStateRepository monitorStateRepository;
    private final MonitorConfigurationEntity monitorConfiguration;
    private final MonitorStateEntity monitorState;
    /**
     * Fixed when the Monitor is built, so every check in one pass sees the same instant.
     */
    private final Instant now;

    public MonitorConfigurationEntity getMonitorConfiguration() {
        return monitorConfiguration;
    }

    public Monitor(MonitorStateRepository monitorStateRepository,
                   OdfTime odfTime, MonitorStateEntity monitorStateEntity,
                   MonitorConfigurationEntity monitorConfiguration) {
        this.monitorStateRepository = monitorStateRepository;
        this.monitorConfiguration = monitorConfiguration;
        this.monitorState = monitorStateEntity;
        this.now = Instant.now(odfTime.getClock());
    }

    public boolean shouldStop() {
        return maxLoopsReached() || maxRunningTimeElapsed();
    }

    private boolean maxLoopsReached() {
        // Zero or a negative maxLoops means no limit; with maxLoops 3 the monitor stops once 3
        // loops are completed.
        return monitorConfiguration.getMaxLoops() > 0 && monitorState.getCompletedLoops() >= monitorConfiguration.getMaxLoops();
    }

    private boolean maxRunningTimeElapsed() {
        // A zero limit disables the check; with PT1H and creation at 10:00, a reading of 11:00:01
        // stops the monitor, while exactly 11:00 does not, because the test is strictly greater.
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

    public boolean shouldPoll() {
        // Last poll at 10:00:00 with a 60 second interval polls only after 10:01:00; exactly
        // 10:01:00 does not.
        return monitorState.getLastPollingTime().plus(monitorConfiguration.getPollingInterval()).isBefore(now);
    }

    public void nextLoop() {
        monitorState.nextLoop(now);
        monitorStateRepository.update(monitorState);
    }

    public void retry() {
        // Always throws; callers never continue past this call.
        throw new RetryRequiredException(monitorConfiguration.getSleepTime());
    }

    public String getMonitorId() {
        return monitorState.getMonitorId();
    }

    public Instant getCreationTime() {
        return monitorState.getCreationTime();
    }
}
