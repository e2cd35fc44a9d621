/*
 * Runs the configured actions for one alert on its own thread, taking its values from an Alert or
 * from plain arguments. run skips attribute IDs 3200 and 3300, calls
 * AMActionExecuter.executeAction, and calls executePNSAction when the severity changed. Each call
 * has its own catch, so a failure in the first still lets the second run.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.alertdb.Alert;

class ActionExecuterThread extends Thread{

	private int resID;
	private int attributeID;
	private int severity;
	/**
	 * The second constructor leaves this at -1, so executePNSAction runs unless severity is also
	 * -1.
	 */
	private int previousSeverity=-1;
	private String message;
	private long alertModifiedTime;
	public ActionExecuterThread(Alert alert){
		this.severity=alert.getSeverity();
        this.previousSeverity=alert.getPreviousSeverity();

		// Source and category must be numeric; otherwise the constructor throws
		// NumberFormatException before the thread exists.
		this.resID= Integer.parseInt(alert.getSource());
		this.attributeID=Integer.parseInt(alert.getCategory());
		this.alertModifiedTime=alert.getModTime();
		this.message=alert.getMessage();
	}

	public ActionExecuterThread(int resID,int attributeID,int severity, String message,long alertModifiedTime){
		this.resID=resID;
		this.attributeID=attributeID;
		this.severity=severity;
		this.message=message;
		this.alertModifiedTime=alertModifiedTime;
	}

	public void run(){
		try{
			AMLog.debug("############## inside action executor ###############");    // No I18N
			// Alerts with either of these two attribute IDs trigger no actions at all.
			if(attributeID != 3200 && attributeID != 3300) 
			{
			  
              try{
                 AMActionExecuter.executeAction(resID,attributeID,severity,message,this.alertModifiedTime);
              }catch (Exception e) {
                e.printStackTrace();    
              }

              try{                
					if (previousSeverity != severity) {                    
						AMActionExecuter.executePNSAction(resID, attributeID, previousSeverity, severity, message, alertModifiedTime);
					}
              }catch (Exception e) {
                e.printStackTrace();
              }

			}

		}catch(Exception exc){
			AMLog.debug("Action execution failed for resource "+resID+" attribute "+attributeID,exc); //No I18N
		}
	}

}
