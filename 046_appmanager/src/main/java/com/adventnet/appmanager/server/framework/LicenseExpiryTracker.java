/*
 * Checks each hour whether the license has expired, sends an expiry notification email when a
 * scheduled day threshold is reached, and switches to the free license once the license has
 * expired. run() reads the expiry state and remaining days from FreeEditionDetails and the pending
 * thresholds from TaskSchedulerUtil, then marks each threshold it acts on as completed so it does
 * not fire again. moveToFreeLicense validates and installs FreeLicense.xml, then refreshes the
 * edition details. If that file is missing, the process exits.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.tools.prevalent.Validation;

import java.io.File;
import java.util.HashMap;

class LicenseExpiryTracker implements Runnable
{  
   public void run()
   {
	   try
	      {
		   // The cached field is set to null before isLicenseExpired() is called, so the flag is
		   // not read straight from the value left by an earlier run.
		   FreeEditionDetails.getFreeEditionDetails().isLicenseExpired = null;
		   Boolean isLicenseExpired=FreeEditionDetails.getFreeEditionDetails().isLicenseExpired();
		   String dateOfLicenseExpiry = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();
		   // Notifications are skipped when the global mail flag is off or when the expiry date is
		   // "never".
		   if(DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notification.mail.enabled") && !("never".equals(dateOfLicenseExpiry))){
	    	    Long licenseExpiryDays=FreeEditionDetails.getFreeEditionDetails().getExpiryDate(); 
	    	    // This guard limits each run to one email even when several thresholds match,
	    	    // while every matching task is still marked completed.
	    	    Boolean isMailSend=false;
	    	    HashMap<String,String> taskSchedulerDetails=TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification,TaskSchedulerUtil.TASK_SCHEDULER_STATUS.SCHEDULED);
	    	    for(String taskId:taskSchedulerDetails.keySet()){
	    		    Long schedulerDays=Long.valueOf(taskSchedulerDetails.get(taskId));
				    // Each map value is a day threshold. Negative thresholds fire only after
				    // expiry, and the others fire once the remaining days are at or below them.
				    // Example: 5 days left with thresholds 7, 15 and -1 means 7 and 15 match, one
				    // email is sent, and -1 waits for expiry.
				    if((isLicenseExpired && schedulerDays<0) || (!isLicenseExpired && licenseExpiryDays<=schedulerDays)){
						if(!isMailSend){
							AppManagerUtil.sendLicenseExpiryNotificationEmail();
							isMailSend=true;
						}
						// The task is marked completed by its day value, not by its taskId.
						TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerDays, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
				    }
	    	    }
		   }
		   if(isLicenseExpired)
			   {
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
	    	// Because this sits in finally, the next hourly run is scheduled even after an
	    	// exception, as long as the scheduler has been created.
	    	if(AMServerFramework.schedular!=null)
	    		AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis() + (60*60*1000));
	      }
   }
   
   
   public static void  moveToFreeLicense() 
   {
     try
       {
    	   File freeLicenseXMLFile = new File("."+File.separator+"classes"+File.separator+"FreeLicense.xml");    	 
    	   if(freeLicenseXMLFile.exists())
    	   {
    	    String homedir	= new File(".").getCanonicalPath();
		    Validation valid = Validation.getInstance();
		    boolean success = valid.doValidation(homedir,"Evaluation User","./classes/FreeLicense.xml", false, false);
		    if(success)
		    {
		     valid.copyLicenseFile(homedir,"./classes/FreeLicense.xml");
		     FreeEditionDetails.getFreeEditionDetails().update();
		     FreeEditionDetails.setExtraMonitorsPage(true);
		    }
    	   }
    	   else
    	   {
    		   AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: moveToFreeLicense() :: The FreeLicense.xml file does not exists and hence Exiting");
    		   // Without the free license file there is nothing to fall back to, so the process
    		   // exits with status 0.
    		   System.exit(0);
    	   }
    	  }
      	catch(Exception e)
      	{
      		e.printStackTrace();
	  		AMLog.logLicenseRegisterErr(new StringBuffer("LicenseExpiryTracker :: moveToFreeLicense() :: Exception occured while moving to free license").append(e).toString());
    	}
   }
                  
    
}
