/*
 * Thrown as an Error, which passes catch blocks for Exception, when a task leaves connections
 * open; the message gives the count and names any exception class.
 */
package com.dorsadex.odf2.core;

public class OdfUnclosedConnectionError extends Error {

  public OdfUnclosedConnectionError(String taskName, int connections) {
    super(String.format("ODF task named '%s' left %s open connection(s) after execution.", taskName, connections));
  }

  public OdfUnclosedConnectionError(String taskName, int connections, Exception e) {
    super(String.format("ODF task named '%s' left %s open connection(s) after raising %s.", taskName, connections, e.getClass()), e);
  }
}
