/*
 * Runs the automated actions for one alert on its own thread. Each constructor copies what it
 * needs from the Alert into fields, so later changes to that Alert object do not affect what `run`
 * uses. `run` takes one of two paths. If the global-trap flag is set and any trap version is
 * enabled, it calls the global trap executer by reflection. Otherwise it hands the data to
 * `AMActionExecuter.executeAction`. Failures on either path are logged, and
 * `AMActionExecuter.executePNSAction` is called after that try/catch on both paths.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.alertdb.Alert;

import java.util.Date;
import java.util.Properties;

import org.joor.Reflect;

class ActionExecuterThread extends Thread
  {

    /**
     * The alert's source and category parsed as integers; together they form the
     * "resID_attributeID" entity shown in the logs.
     */
    private int resID;
    private int attributeID;
    private int severity;
    private int previousSeverity=-1;
    private String message;
    private long alertModifiedTime;
    private int alertID = -1;  
    private String valueForValidation;
    private String dcTime;
	private boolean isGlobalTrapAction = false;
  
    public ActionExecuterThread(Alert alert)
    {
      severity = alert.getSeverity();
      previousSeverity = alert.getPreviousSeverity();
      // `parseInt` throws `NumberFormatException` if the source or category is not numeric, so the
      // thread object is never built for such an alert.
      resID = Integer.parseInt(alert.getSource());
      attributeID = Integer.parseInt(alert.getCategory());
      alertModifiedTime = alert.getModTime();
      message = alert.getMessage();
      alertID = alert.getId();
      dcTime = alert.getUserProperty("DC_TIME");
      valueForValidation = alert.getUserProperty("CURRENT_ATTRIBUTE_VALUE");
    }

	/**
	 * Same snapshot as the one-argument constructor, plus the flag that makes `run` take the
	 * global-trap path instead of the normal action path.
	 */
	public ActionExecuterThread(Alert alert,boolean isGlobalTrapAction)
	{
		severity = alert.getSeverity();
		previousSeverity = alert.getPreviousSeverity();
		resID = Integer.parseInt(alert.getSource());
		attributeID = Integer.parseInt(alert.getCategory());
		alertModifiedTime = alert.getModTime();
		message = alert.getMessage();
		alertID = alert.getId();
		dcTime = alert.getUserProperty("DC_TIME");
		valueForValidation = alert.getUserProperty("CURRENT_ATTRIBUTE_VALUE");
		this.isGlobalTrapAction = isGlobalTrapAction;
	}

    public void run()
    {
      try
      {
		  String globalTrapActionExecuterClass = "com.me.apm.core.actions.traps.GlobalTrapActionExecuter";
          if(this.isGlobalTrapAction){
          	  // Any one of the three trap versions set to "enable" is enough to trigger the global
          	  // trap.
          	  boolean isGlobalTrapEnabled = Constants.getGlobalV1Trap().equals("enable") || Constants.getGlobalV2Trap().equals("enable") || Constants.getGlobalV3Trap().equals("enable");
	          if(isGlobalTrapEnabled) {
	              AMLog.logActionInfo("AMAlertListener : Triggering Global Trap Action for severity: " + this.severity + ", entity: " + this.resID + "_" + this.attributeID + ",  alert time: " + new Date(this.alertModifiedTime).toString() + ", message: " + this.message);
                  // The executer class is looked up by name only at run time, so a lookup or call
                  // failure surfaces here and is caught below.
                  Reflect.on(globalTrapActionExecuterClass).call("executeGlobalTrap", severity, (long) attributeID, (long) resID, message, alertModifiedTime);
              }
          }
          else{
              AMLog.logActionInfo("AMAlertListener : Triggering Action for severity: " + this.severity + ", entity: " + this.resID + "_" + this.attributeID + ",  alert time: " + new Date(this.alertModifiedTime).toString() + ", message: " + this.message);
              Properties configData = new Properties();
              // The collection time is added only when the alert carried a DC_TIME user property;
              // otherwise `configData` is passed on empty.
              if(dcTime != null){
                AMLog.logActionInfo("AMAlertListener : Triggering Action for entity: " + this.resID + "_" + this.attributeID + ", datacollection time : "+dcTime);
                configData.setProperty("collectionTime",dcTime);
              }
              AMActionExecuter.executeAction(resID, attributeID, severity, message, alertModifiedTime, null, alertID, valueForValidation, configData);
          }
      }
      catch(Exception e)
      {
          e.printStackTrace();
        // The exception is logged and not rethrown, so execution falls through to the notification
        // call below.
        AMLog.logActionInfo("AMAlertListener : Action execution failed for resource " + this.resID + " attribute " + this.attributeID, e);
      }
	    // This call sits outside the try, so it still runs when the action or trap call failed or
	    // was skipped.
	    AMActionExecuter.executePNSAction(resID, attributeID, previousSeverity, severity, message, alertModifiedTime);
    }
    
  }
