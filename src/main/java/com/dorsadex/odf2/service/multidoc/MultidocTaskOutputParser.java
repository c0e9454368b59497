package com.dorsadex.odf2.service.multidoc;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.service.multidoc.dto.MultidocTaskData;

import static com.dorsadex.odf2.service.multidoc.MultidocTaskConstant.SYS_TRANSACTION_JSON_PARAM_NAME;

/**
 * Provides api for parsing output of manual task
 */
public class MultidocTaskOutputParser {
    private final MultidocTaskJsonObjectMapper objectMapper;
    private final TaskInput taskInput;

    public MultidocTaskOutputParser(MultidocTaskJsonObjectMapper objectMapper, TaskInput taskInput) {
        this.objectMapper = objectMapper;
        this.taskInput = taskInput;
    }

    /**
     * Parse tasks output to a java pojo.
     *
     * @return the result of manual task parsed to java objects.
     */
    public MultidocTaskData extractTaskData() {
        // Reads the variable the input provider writes, so the returned JSON must keep the shape
        // MultidocTaskData is read from.
        String taskDataValue = taskInput.getRequiredVariable(SYS_TRANSACTION_JSON_PARAM_NAME);
        return objectMapper.parseObject(taskDataValue, MultidocTaskData.class);
    }
}
