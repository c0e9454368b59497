/*
 * Reports that a monitor was refused because other monitors of its type are active, and names them
 * in the message; for example, monitor m1 with [m2, m3] lists "m2, m3".
 */
package com.dorsadex.odf2.core;

import java.util.Collection;
import java.util.Collections;

public class ConcurrentMonitorIsRunningException extends OdfFrameworkException {

  private final String monitorId;
  private final Collection<String> otherActiveMonitors;

  public ConcurrentMonitorIsRunningException(String monitorId, Collection<String> otherActiveMonitors) {
    super("Monitor " + monitorId + " cannot run with concurrently running monitor(s) of the same type: "
        + String.join(", ", otherActiveMonitors));
    this.monitorId = monitorId;
    // The getter returns a read-only view over the caller's collection.
    this.otherActiveMonitors = Collections.unmodifiableCollection(otherActiveMonitors);
  }

  public String getMonitorId() {
    return monitorId;
  }

  public Collection<String> getOtherActiveMonitors() {
    return otherActiveMonitors;
  }
}
