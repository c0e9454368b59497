/*
 * Starts a task from a campaign UUID and main data, optionally with extra parameters, or from a
 * complete DTO.
 */
package com.dorsadex.odf2.service;

import com.freedomoss.crowdcontrol.webharvest.plugin.task.CreateTaskDTO;

public interface ControlTowerTaskService {
    String startTask(String campaignUuid, String mainData);

    String startTask(String campaignUuid, String mainData, CreateTaskDTO otherParameters);

    String startTask(CreateTaskDTO taskParameters);
}
