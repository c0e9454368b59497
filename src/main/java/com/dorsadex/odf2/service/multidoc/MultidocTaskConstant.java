/*
 * Holds the column and variable names under which multidoc task data, custom task configuration
 * and title are written or read.
 */
package com.dorsadex.odf2.service.multidoc;

public class MultidocTaskConstant {
    static final String TASK_CONFIG_PARAM_NAME = "task_config";
    static final String SYS_TRANSACTION_JSON_PARAM_NAME = "_sys_transaction_json";
    static final String MANUAL_TASK_TITLE_PARAM_NAME = "_sys_mt_hit_title";


    private MultidocTaskConstant() {
    }
}
