/*
 * Runs as a task that rechecks the license state on each run and then reschedules itself one hour
 * later from the finally block, so a failure does not stop later checks. On each run it may send
 * one license-expiry email for any scheduled notification tasks that are due and marks them
 * completed. It also sends monitor-limit notifications, and once the license has expired it
 * switches the installation to the free license.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.util.HashMap;

class LicenseExpiryTracker implements Runnable {

	public void run(){
		try
		{
			// The shared field is cleared before isLicenseExpired() reads it, so it is not read
			// back as left by an earlier run.
			FreeEditionDetails.getFreeEditionDetails().isLicenseExpired = null;
			Boolean isLicenseExpired = FreeEditionDetails.getFreeEditionDetails().isLicenseExpired();
			String dateOfLicenseExpiry = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();
			if(DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notification.mail.enabled") && !OEMUtil.isCustomRebranded()){
				long licenseExpiryDays = -1;
				// A "never" expiry date means the license itself does not expire, so the day count
				// comes from getAMSExpiryDate() instead.
				if(!"never".equals(dateOfLicenseExpiry)){
					licenseExpiryDays = FreeEditionDetails.getFreeEditionDetails().getExpiryDate();
				}else{
					licenseExpiryDays = FreeEditionDetails.getFreeEditionDetails().getAMSExpiryDate();
				}
				// Only one email goes out per run, however many scheduler entries match, but each
				// matching entry is still marked completed.
				Boolean isMailSend = false;
				HashMap<String, String> taskSchedulerDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification,TaskSchedulerUtil.TASK_SCHEDULER_STATUS.SCHEDULED);
				for(String taskId : taskSchedulerDetails.keySet()){
					//pick all scheduler
					Long schedulerDays = Long.valueOf(taskSchedulerDetails.get(taskId));
					// An expired license fires entries with negative day values; otherwise an
					// entry fires once the remaining days reach its value, e.g. 20 remaining days
					// fires entries of 30 and 20 but not 10.
					if((isLicenseExpired && (schedulerDays < 0)) || (!isLicenseExpired && (licenseExpiryDays <= schedulerDays))){
						if(!isMailSend){
							AppManagerUtil.sendLicenseExpiryNotificationEmail();
							isMailSend = true;
						}
						TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerDays, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
					}
				}
			}
			// Passes the results of hasReachedLimit for the fractions 0.9 and 1.0.
			AppManagerUtil.sendMonitorLimitRelatedNotifications(DataCollectionControllerUtil.hasReachedLimit(0.9),DataCollectionControllerUtil.hasReachedLimit(1.0));

	        if(isLicenseExpired){
		        	AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: License Expired Hence Moving to Free Edition License");
		        	moveToFreeLicense();
	        }
		}
		catch(Exception e)
		{
			AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: Exception occured while moving to free license. Error Message: "+e.getMessage());
			e.printStackTrace();
		}

		finally
		{
			if(AMServerFramework.schedular != null){
				AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis()+60*60*1000);//for one hour interval
			}
		}
	}

	/**
	 * Validates FreeLicense.xml against the current home directory and only copies and applies it
	 * on success; if the file is missing the JVM exits with status 0.
	 */
	public static void moveToFreeLicense() {
		try {

		File freeLicenseXMLFile = new File("."+File.separator+"classes"+File.separator+"FreeLicense.xml");
		if(freeLicenseXMLFile.exists()){
			String homedir = new File(".").getCanonicalPath();
			Validation valid = Validation.getInstance();
		    Wield wield = Wield.getInstance();
		    boolean success  = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false , false);
		    if(success) {
		    	valid.copyLicenseFile(homedir,"./classes/FreeLicense.xml");
		    	wield.validateInvoke("AdventNet CalvoDex Applications Manager",".",true,"classes",false);
		    	// Refreshes the cached edition details after the new license is applied.
		    	FreeEditionDetails.getFreeEditionDetails().update();
		    	FreeEditionDetails.setExtraMonitorsPage(true);
		    }
		} else {
			AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: moveToFreeLicense() :: The FreeLicense.xml file does not exists and hence Exiting");
			System.exit(0);
		}

		}catch(Exception e) {
			e.printStackTrace();
			AMLog.logLicenseRegisterErr(new StringBuffer("LicenseExpiryTracker :: moveToFreeLicense() :: Exception occured while moving to free license")
					.append(e).toString());
		}
}
}
