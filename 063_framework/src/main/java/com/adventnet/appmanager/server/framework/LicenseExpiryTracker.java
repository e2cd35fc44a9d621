/*
 * Runnable license check that reschedules itself. Each run reads the license expiry state from
 * FreeEditionDetails. If expiry mail is enabled, it compares the days remaining against each
 * scheduled notification task, sending at most one email and marking the matched tasks completed.
 * It then sends the monitor-limit notifications, and switches to the bundled free license when the
 * license has expired. The finally block queues the same instance on AMServerFramework.schedular
 * one hour after each run finishes, even after an exception.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.tools.prevalent.Validation;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.File;
import java.util.HashMap;

class LicenseExpiryTracker implements Runnable
{

    @Override
    public void run()
    {
        try {
            FreeEditionDetails.getFreeEditionDetails().isLicenseExpired = null;
            Boolean isLicenseExpired = FreeEditionDetails.getFreeEditionDetails().isLicenseExpired();
            String dateOfLicenseExpiry = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();
            if (DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notification.mail.enabled")) {
            	long licenseExpiryDays = -1L;
            	// The days value comes from getExpiryDate unless the expiry date is "never", in
            	// which case getAMSExpiryDate is used.
            	if(!"never".equals(dateOfLicenseExpiry)) {
            		licenseExpiryDays = FreeEditionDetails.getFreeEditionDetails().getExpiryDate();
            	}else{
            		licenseExpiryDays = FreeEditionDetails.getFreeEditionDetails().getAMSExpiryDate();
            	}
            	Boolean isMailSend = false;
            	// Each scheduled task maps an id to a day threshold. A task fires when the license
            	// has expired and its threshold is negative, or when it has not expired and days
            	// left are at or below the threshold. For example, with 10 days left, a 30-day
            	// task fires and a 7-day task does not.
            	HashMap<String,String> taskSchedulerDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification,TaskSchedulerUtil.TASK_SCHEDULER_STATUS.SCHEDULED);
            	for(String taskId : taskSchedulerDetails.keySet()) {
            		Long schedulerDays = Long.valueOf(taskSchedulerDetails.get(taskId));
            		if((isLicenseExpired && schedulerDays < 0) || (!isLicenseExpired && licenseExpiryDays <= schedulerDays)){
            			if(!isMailSend){
            				AppManagerUtil.sendLicenseExpiryNotificationEmail();
            				isMailSend = true;
            			}
            			// Every matching task is marked completed, identified by its day value,
            			// even though only the first match sends the email.
            			TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerDays, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification,TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
            		}
            	}
            }
            InAppNotificationUtil.sendMonitorLimitReachedNotification();
            InAppNotificationUtil.sendMonitorExceedNotification();
            if(isLicenseExpired){
            	AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: License Expired Hence Moving to Free Edition License");
            	moveToFreeLicense();
            }
        }
        catch (Exception e) {
            AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: Exception occured while moving to free license. Error Message: "+e.getMessage());
            e.printStackTrace();
            // The return still passes through finally, so a failed check is retried an hour later.
            return;
        }
        finally{
        	  if(AMServerFramework.schedular != null){
                  // The delay is 60*60*1000 ms, one hour from the end of this run.
                  AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis()+(60*60*1000));
              }
        }
    }
    
    /**
     * Validates FreeLicense.xml under the working directory's classes folder; on success it
     * installs the file and refreshes FreeEditionDetails. If the file is missing, the JVM exits
     * with status 0, and other failures are only logged.
     */
    public static void moveToFreeLicense(){
    	try{
    		File freeLicenseXMLFile = new File("."+File.separator+"classes"+File.separator+"FreeLicense.xml");
    		if(freeLicenseXMLFile.exists()){
    			String homedir = new File(".").getCanonicalPath();
    			Validation valid = Validation.getInstance();
    			boolean success = valid.doValidation(homedir, "Evaluation User","./classes/FreeLicense.xml",false, false);
    			if(success)
    			{
    				valid.copyLicenseFile(homedir,"./classes/FreeLicense.xml");
    				FreeEditionDetails.getFreeEditionDetails().update();
    				FreeEditionDetails.setExtraMonitorsPage(true);
    			}
    		}else{
    			AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: moveToFreeLicense() :: The FreeLicense.xml file does not exists and hence Exiting");
    			System.exit(0);
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		AMLog.logLicenseRegisterErr(new StringBuffer("LicenseExpiryTracker :: moveToFreeLicense() :: Exception occured while moving to free license")
    				.append(e).toString());
    	}
    }
}
