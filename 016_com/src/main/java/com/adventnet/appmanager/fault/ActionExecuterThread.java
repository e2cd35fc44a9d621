/*
 * Runs the configured actions for one alert on its own thread. It copies the resource, attribute,
 * severity, message and modification time, either from an Alert or from plain values, and passes
 * them to AMActionExecuter.executeAction when run.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.alertdb.Alert;

/**
 * A thread class that executes the configured actions for an alert.
 */

class ActionExecuterThread
    extends Thread {

  private int resID, attributeID, severity;
  private String message;
  private long alertModifiedTime;

  public ActionExecuterThread(Alert alert) {
    severity = alert.getSeverity();
    // The alert's source and category must be numeric strings. Otherwise parseInt throws
    // NumberFormatException in the caller's thread, before any thread starts.
    resID = Integer.parseInt(alert.getSource());
    attributeID = Integer.parseInt(alert.getCategory());
    alertModifiedTime = alert.getModTime();
    message = alert.getMessage();
  }

  public ActionExecuterThread(int resID, int attributeID, int severity,
                              String message, long alertModifiedTime) {
    this.resID = resID;
    this.attributeID = attributeID;
    this.severity = severity;
    this.message = message;
    this.alertModifiedTime = alertModifiedTime;
  }

  public void run() {
    try {
      if (attributeID != (3200) && attributeID != (3300)) { // no actions for attributes 3200 and 3300
        AMActionExecuter.executeAction(resID, attributeID, severity, message,
                                       alertModifiedTime);
      }
    }
    catch (Exception exc) {
      AMLog.fatal("Action execution failed for resource " + resID +
                  " attribute " + attributeID, exc);
    }
  }
}
