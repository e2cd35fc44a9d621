/*
 * Starts fault handling for the server. callMain first schedules one escalation task per alert
 * rule, then waits for the alert API, registers an AMAlertListener and refreshes FaultUtil's
 * cached settings. The initialized flag records whether registration worked, and the static
 * instances map holds each scheduled AMAlertMailer by rule id. If registration fails, the server
 * is shut down.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * AMFaultProcess class is the controller of AlertEscalation and
 * the Alert Listener class is initialized here.
 */
public class AMFaultProcess
    implements RunProcessInterface {
  private boolean initialized = false;
  private AlertAPI alertAPI = null;
  public static HashMap instances = new HashMap();

  public AMFaultProcess() {
  }

  public void callMain(String[] args) {
    alertEscalation();
    // Polls every 500 ms until NmsUtil returns the API. An exception is printed and the loop
    // retries at once, without sleeping.
    while (alertAPI == null) {
      try {
        this.alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        if (alertAPI == null) {
          Thread.sleep(500);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    AMAlertListener alertListener = new AMAlertListener();
    try {
      // initialized becomes true only when addAlertListener returns true. A false return or an
      // exception leaves it false, which triggers the shutdown below.
      if (alertAPI.addAlertListener(alertListener)) {
        AMLog.debug("Fault : Alert Listener successfully registered");
        initialized = true;
      }
      // Keeps an AlertAPI that FaultUtil already holds and fills it only when it is empty.
      if (FaultUtil.api == null) {
        AMLog.debug(
            "Fault : AlertAPI is not loaded to FaultUtil setting it now.");
        FaultUtil.api = this.alertAPI;
      }
    }
    catch (Exception e) {
      AMLog.fatal("Fatal : Exception while adding Alert listener ", e);
      e.printStackTrace();
    }
    // These refreshes all run before GATEWAY_CHECK_ENABLED is read, so the gateway check sees the
    // freshly loaded settings.
    FaultUtil.refreshAllowedConsecutivePollsCount();
    FaultUtil.refreshActionsEnabledStatus();
    FaultUtil.refreshRCAEnabledStatus();
    FaultUtil.refreshAppendFullInfoToSMSStatus();
    FaultUtil.refreshGatewayCheckParameters(null, null);
    FaultUtil.refreshRepeatActionsStatus();
    FaultUtil.refreshAdvancedUserStatus();
    if (FaultUtil.GATEWAY_CHECK_ENABLED) {
      FaultUtil.updateAndProvideGatewayStatus(true);
    }
    if (!initialized) {
      try {
        ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
      }
      catch (Exception e) {
        AMLog.fatal(
            "Fault : Error occured when trying to shut down Applications Manager. " +
            e.getMessage());
        e.printStackTrace();
      }
    }
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void shutDown() {
  }

  public void alertEscalation() {
    Scheduler alertSchedular = null;
    String alertquery = "Select RULEID,TIMEINTERVAL from AM_ALERTRULE";
    AMConnectionPool pool = AMConnectionPool.getInstance();
    try {
      ResultSet rs = AMConnectionPool.executeQueryStmt(alertquery);
      int i = 0;
      while (rs.next()) {
        String ruleid = rs.getString("RULEID");
        long timeint = rs.getLong("TIMEINTERVAL");
        // TIMEINTERVAL is in minutes and becomes an absolute time in milliseconds. For example, 5
        // gives now + 5 × 60 × 1000 = now + 300000 ms.
        timeint = System.currentTimeMillis() + timeint * 60 * 1000;
        AMAlertMailer aam = new AMAlertMailer(ruleid, "false");
        alertSchedular = Scheduler.getScheduler("main");
        alertSchedular.scheduleTask(aam, timeint);
        // A repeated rule id replaces the earlier map entry, but both tasks stay scheduled.
        instances.put(ruleid, aam);
      }
      rs.close();
    }
    catch (Exception ex) {
      // An exception here stops scheduling for every rule not yet read.
      AMLog.fatal("Fault : Exception while scheduling alert escalation tasks ", ex);
      ex.printStackTrace();
    }
  }
}
