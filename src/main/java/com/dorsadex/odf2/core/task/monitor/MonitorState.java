/*
 * Decides, for one pass of a monitor task, whether the monitor should stop, is already stopped, or
 * is due to poll, by checking the stored MonitorEntity against its MonitorConfigurationEntity. The
 * current instant is read once in the constructor, so every check in a pass and the polling stamp
 * written by nextLoop share one time, and a reused instance keeps that old time. stop and nextLoop
 * change the entity and save it through the repository right away. retry ends the pass by throwing
 * RetryRequiredException with the configured sleep time.
 */
package com.dorsadex.odf2.core.task.monitor;

import com.dorsadex.odf2.core.orm.model.MonitorConfigurationEntity;
import com.dorsadex.odf2.core.orm.model.MonitorEntity;
import com.dorsadex.odf2.core.orm.repository.MonitorRepository;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

class MonitorState {

    private final MonitorRepository monitorRepository;

    private final MonitorConfigurationEntity monitorConfiguration;

    private final MonitorEntity monitorEntity;

    private final Instant now;

    public MonitorState(MonitorRepository monitorRepository,
                        MonitorEntity monitorEntity,
                        MonitorConfigurationEntity monitorConfiguration,
                        OdfTime odfTime) {
        this.monitorRepository = monitorRepository;
        this.monitorConfiguration = monitorConfiguration;
        this.monitorEntity = monitorEntity;
        this.now = Instant.now(odfTime.getClock());
    }

    public boolean shouldStop() {
        return maxLoopsReached() || maxRunningTimeElapsed();
    }

    private boolean maxLoopsReached() {
        // A max of zero or less means no loop limit; with max 3, the stop comes once completed
        // loops reach 3.
        return monitorConfiguration.getMaxLoops() > 0
                && monitorEntity.getCompletedLoops() >= monitorConfiguration.getMaxLoops();
    }

    private boolean maxRunningTimeElapsed() {
        // The limit must be strictly exceeded, and INFINITE_RUNNING_TIME turns this check off.
        return !Objects.equals(monitorConfiguration.getMaxRunningTime(), MonitorConfigurationEntity.INFINITE_RUNNING_TIME)
                && Duration.between(monitorEntity.getCreationTime(), now).compareTo(monitorConfiguration.getMaxRunningTime()) > 0;
    }

    public boolean isStopped() {
        return monitorEntity.isStopped();
    }

    public void stop() {
        monitorEntity.setStopped(true);
        monitorRepository.update(monitorEntity);
    }

    public boolean shouldPoll() {
        // Also strict: with a last poll at 10:00 and a 5-minute interval, a pass at exactly 10:05
        // does not poll.
        return monitorEntity.getLastPollingTime()
                .plus(monitorConfiguration.getPollingInterval())
                .isBefore(now);
    }

    public void nextLoop() {
        monitorEntity.nextLoop(now);
        monitorRepository.update(monitorEntity);
    }

    public void retry() {
        // Always throws, so nothing after a call to retry runs.
        throw new RetryRequiredException(monitorConfiguration.getSleepTime());
    }
}
