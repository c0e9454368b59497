/*
 * Name and value pair added as a column to each monitored transaction row.
 */
package com.dorsadex.odf2.transaction.task.monitor;

public interface MonitorColumn {
    String name();

    String value();
}
