/*
 * Names the system variables that tasks exchange; toString gives the name under which each
 * variable appears in task input.
 */
package com.dorsadex.odf2.core.webharvest;

import java.util.Locale;

/**
 * System variables passed between tasks. The name is the constant in lower case, a leading SYS_
 * written _sys_.
 */
public enum TaskVariable {
    TRANSACTION_ID,
    TRANSACTION_STATUS,
    PARENT_TRANSACTION_ID,
    ERROR_STATUS,
    SKIP_UNTIL,
    SYS_SCHEMA_BASED_DATA;

    @Override
    public String toString() {
        // Locale.ROOT keeps the result free of the default locale, for example a dotless i under a
        // Turkish locale.
        final String name = name().toLowerCase(Locale.ROOT);
        // For example, SYS_SCHEMA_BASED_DATA becomes sys_schema_based_data and then
        // _sys_schema_based_data, while TRANSACTION_ID becomes transaction_id.
        return name.startsWith("sys_") ? "_" + name : name;
    }
}
