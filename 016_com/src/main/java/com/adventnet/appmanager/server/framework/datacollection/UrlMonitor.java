/*
 * Polls one HTTP URL on a fixed interval. Each instance is a Runnable handed to the static
 * Scheduler, which must be set through setSchedular before any instance is built, because the
 * constructor schedules the first run at once. Each run fetches a sample through UrlDataCollector
 * and reschedules itself one poll interval later. It then applies thresholds and RCA, stores the
 * sample through UrlDataDao and posts a status through Constants.updateErrors. Instances are kept
 * in a static table by url id; stopMonitoring disables one, so its next run neither collects nor
 * reschedules, which ends its cycle.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.dao.UrlDataDao;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Hashtable;

public class UrlMonitor extends UrlConfiguration implements Runnable {

    /**
     * Time of the first scheduled run, set by the constructor to construction time plus 200 ms.
     */
    protected long datacollectiontime = 0;

    /**
     * Poll interval in milliseconds; 300000 is five minutes, and the main constructors replace it
     * with their argument.
     */
    protected long pollinterval = 300000;

    /**
     * Cleared only by destroy; run reads it before each collection.
     */
    private boolean isEnabled = true;

    /**
     * Shared by every monitor and sequence; null until setSchedular is called, and the
     * constructors dereference it.
     */
    protected static Scheduler schedular = null;

    /**
     * Keyed by Integer url id.
     */
    private static Hashtable urlmonitors = new Hashtable();

    protected static AMThresholdApplier threshold = new AMThresholdApplier();


    public static void setSchedular(Scheduler tmpscheduler) {
        schedular = tmpscheduler;
    }

    public UrlMonitor(int urlid, String msUrl, String msUserId, String msPassword, String msQueryString, String msMethod,String msAvailabilityString, long mnPollInterval) {
        this(urlid, msUrl, msUserId, msPassword, msQueryString, msMethod,msAvailabilityString, mnPollInterval, true);
    }
    public UrlMonitor(int urlid, String msUrl, String msUserId, String msPassword, String msQueryString, String msMethod,String msAvailabilityString, long mnPollInterval,boolean sleep) {
        // The superclass gets the interval cast to int, while the full long value is kept in
        // pollinterval for scheduling.
        super(urlid, msUrl, msUserId, msPassword, msQueryString, msMethod,msAvailabilityString, (int) mnPollInterval);
        this.pollinterval = mnPollInterval;
        this.datacollectiontime = System.currentTimeMillis() + 200;
        // The task is scheduled before the instance is put into urlmonitors.
        schedular.scheduleTask(this, this.datacollectiontime);
        // The one-second pause holds the calling thread after scheduling; an interrupt is ignored.
        if(sleep)
        {
           try{
        	   Thread.sleep(1000);
        	   }
        catch(Exception e){
        }
      
        }
        urlmonitors.put(new Integer(urlid), this);
    }
	
	/**
	 * Only passes configuration to the superclass: pollinterval keeps its default, nothing is
	 * scheduled and nothing is registered, so the caller must do both.
	 */
	public UrlMonitor(int urlseqid,int urlid, String msUrl, String msUserId, String msPassword, String msQueryString, String msMethod,String msAvailabilityString, long mnPollInterval) {
        super(urlid, msUrl, msUserId, msPassword, msQueryString, msMethod,msAvailabilityString, (int) mnPollInterval);
		
	}	

    public void run() {
        if (isEnabled) {
            collectStatistics();
        }
    }

    public void collectStatistics() {
        long starttime = System.currentTimeMillis();
        // Computed from the start time and reported as the next poll time in every status posted
        // by this run.
        long nextpoll = starttime + this.pollinterval;
		// Both skip branches still reschedule, so an unmanaged or maintenance period only pauses
		// collection and does not end the cycle.
		if (DataCollectionControllerUtil.isUnManaged(String.valueOf(this.getURLID()))) {
            Constants.updateErrors(this.getURLID(), "information", "am.datacollection.unmanaged", starttime, nextpoll, -1, starttime);
            schedular.scheduleTask(this, System.currentTimeMillis() + pollinterval);
            return;
        }
		else if(DataCollectionControllerUtil.underMaintenance(this.getURLID(),400,System.currentTimeMillis())){
		    Constants.updateErrors(this.getURLID(), "information", "am.datacollection.maintenance", starttime, nextpoll, -1, starttime);
		    schedular.scheduleTask(this, System.currentTimeMillis() + pollinterval);
		    return;
		}
        // Tells the catch block whether the cycle was already rescheduled, so the task is never
        // scheduled twice.
        boolean rescheduled = false;
        try {
			UrlData urldata = UrlDataCollector.getUrlData(this);
			UrlDataDao dao = UrlDataDao.getUrlDataDao();
			String reason=null;
			reason = urldata.getReason();
            // With no reason and response code 404, reason becomes the localised "ResponseCode"
            // text followed by " - 404".
            if(reason != null)
				reason=reason+":"+FormatUtil.getString("ResponseCode")+" -"+urldata.getResponseCode();
			else
				reason=FormatUtil.getString("ResponseCode")+" - "+urldata.getResponseCode();
			// Rescheduling comes before thresholds and storage, so a failure in those later steps
			// still leaves the next poll in place.
			schedular.scheduleTask(this, System.currentTimeMillis() + pollinterval);
			rescheduled = true;
			Hashtable disableTable = EnterpriseUtil.getDisableTable();
			// Only the exact string "true" enables the link; a missing key counts as disabled.
			boolean isURLResponseEnabled = "true".equals((String) disableTable.get("HTTP(S) URLs#URLRESPONSES"));
			
			if(isURLResponseEnabled == true) {

				reason = reason + urldata.getUrlRespLink();
				System.out.println("### the link for url resp===>"+urldata.getUrlRespLink());
			}
			int health=applyThreshold(urldata.getURLID(), urldata.getAVAILABILITY(), urldata.getRESPONSETIME(), urldata.getCOLLECTIONTIME(),reason);			
			// -1 from the RCA means no health value, so the sample keeps the health it already
			// has.
			if(health != -1)
			{
				urldata.setHealth(health);
			}
			dao.create(urldata);
			// Success is posted when the reason is blank or the code is 200; otherwise the reason
			// text itself becomes the error message.
			if( (reason != null && reason.trim().equals(""))||urldata.getResponseCode() == 200){
				Constants.updateErrors(this.getURLID(), "information", "am.datacollection.success", starttime, nextpoll, -1, starttime);
			}
			else{
				Constants.updateErrors(this.getURLID(), "error", reason, starttime, nextpoll, -1, starttime);
			}

        } catch (Exception ee) {
			if (!rescheduled) {
				schedular.scheduleTask(this, System.currentTimeMillis() + pollinterval);
			}
			Constants.updateErrors(this.getURLID(), "error", "am.datacollection.failure", starttime, nextpoll, -1, starttime);
            ee.printStackTrace();
        }
    }
    /**
     * collectiontime must parse as a long; a NumberFormatException reaches the caller's catch
     * block. The second threshold is applied only when availability is 1, and the RCA result is
     * returned as the health.
     */
    public int applyThreshold(int urlid, int availability, long responsetime, String collectiontime,String reason) {
		threshold.applyThreshold(urlid, 400, availability, Long.parseLong(collectiontime),reason);
		if(availability == 1) {
			threshold.applyThreshold(urlid, 402, responsetime, Long.parseLong(collectiontime));
		}
		return new AMRCAnalyser().applyRCA(urlid,401, Long.parseLong(collectiontime));
	}

    /**
     * Does not cancel the already scheduled task; that run sees the flag, skips collection and
     * does not reschedule.
     */
    public void destroy() {
        isEnabled = false;
    }

    public static void stopMonitoring(int urlid) {
        UrlMonitor monitor=(UrlMonitor) urlmonitors.remove(new Integer(urlid));
        if(monitor!=null)
          monitor.destroy();
    }
    
     /**
      * Returns the shared table itself, so callers see and can change the live registrations.
      */
     public static Hashtable getUrlmonitors() {
		
		return urlmonitors;	
	}

}
