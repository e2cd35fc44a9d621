/*
 * Runs once a minute on its own scheduler to watch RUM agents and RUM monitors, queuing the same
 * instance again at the end of each run. Each run refreshes the cached page view count and marks
 * agents whose last update is over five minutes old as down, sending the admin a mail if
 * configured to. One run in six, when a RUM monitor exists, re-reads the total page view count.
 * While collection is blocked it downs every RUM monitor once; otherwise it downs only monitors
 * idle past the configured limit. The run counter and alert flag are static, so their state
 * carries from one run to the next.
 */
package com.adventnet.appmanager.server.framework.rum;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.RUMUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class RUMAgentThread implements Runnable {
	
	/**
	 * Scheduler named "RUM_AgentThread"; run() hands this same instance back to it one minute
	 * ahead.
	 */
	private Scheduler scheduler 			 		= null;
	/**
	 * Resolved once when the class loads; used as the attribute ids when availability thresholds
	 * and health RCA are applied to RUM resources.
	 */
	private static int availabilityid 				= (int) AttributesGlobalCache.getAvailabilityId("RUM");
	private static int healthid 					= (int) AttributesGlobalCache.getHealthId("RUM");
	/**
	 * Cycles through 0..5; the monitor pass runs only when it is 0, which is the first run and
	 * every sixth run after it.
	 */
	private static int scheduleCount 				= 0;
	
	private static boolean pageViewsExceedAlertSent = false;
	
	public RUMAgentThread(){
		this.scheduler = Scheduler.getScheduler("RUM_AgentThread");
	}
	
	@Override
	public void run() {
		
		RUMUtil.updatePageViewsCountInCache();
		
		//Check Agent's Availability for every 1 minute
		checkAgentAvailability();
		
		if(scheduleCount == 0) {
			
			if(RUMUtil.isRUMMonitorPresent()) {
				//Update Total Page Views Count At starting
				RUMUtil.getTotalPageViewsCountFromAdminServer();
			
				// The flag is static so it lasts across runs. It is cleared once collection is
				// allowed again, so the all-monitors-down pass runs once per period of blocked
				// collection.
				if(!DataCollectionControllerUtil.isRUMDCAllowed()) {
					if(!pageViewsExceedAlertSent) {
						pageViewsExceedAlertSent = true;
						affectAllRUMMonitorsAvailability();
					}
				}
				else {
					pageViewsExceedAlertSent = false;
					checkMonitorAvailability();
				}
			
			}
			
		}
		else if(scheduleCount == 5) {
			//reset this scheduleCount to 0 for every 6 runs
			scheduleCount = -1;
		}

		// Runs after either branch, so the reset to -1 at 5 turns into 0, and the next run does
		// the monitor pass again.
		scheduleCount++;
		
		//Schedule this Thread for every 1 Minute
		this.scheduler.scheduleTask(this, System.currentTimeMillis()+60000L);
	}
	
	private void checkAgentAvailability(){
        ResultSet set = null;
		try{
			// Only agents still at STATUS 0 are read, so once an agent is set to 1 or 2 it is not
			// alerted again until its STATUS goes back to 0.
			String query = "SELECT AGENTID,AGENTNAME,AGENTIP,DISPLAYNAME,LASTUPDATEDTIME,STATUS FROM AM_RUMAGENTDATA WHERE STATUS=0";
			set	= AMConnectionPool.executeQueryStmt(query);
			while(set.next()){
				long agentId 				= set.getLong("AGENTID");
				long lastUpdateTime 		= set.getLong("LASTUPDATEDTIME");
				int status 					= set.getInt("STATUS");
				
				//lastupdatedtime should not greater than 5 minutes
				if((System.currentTimeMillis() - lastUpdateTime) > 300000L){
					// 300000 ms is five minutes; an agent last updated 6 minutes ago gives 360000
					// > 300000 and is marked down.
					AMLog.debug("RUMAgentThread :: checkAgentAvailability() :: RUM Agent is down :: Agent id :: "+agentId);
	    			String agentName = set.getString("AGENTNAME")+" ("+set.getString("AGENTIP")+")";
	    			// Status 2 needs the RUMAgentDownAlert setting and a sent mail; the && skips
	    			// the mail when the setting is off. Any other case stores 1.
	    			if(DBUtil.getGlobalConfigValueasBoolean("RUMAgentDownAlert") && sendMailNotification(""+agentId,set.getString("DISPLAYNAME"),agentName)){
	    				status = 2;
	    			}else{
	    				status = 1;
	    			}
	    			updateAgentStatus(status,agentId);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	private void updateAgentStatus(int status,long agentId){
		PreparedStatement ps = null;
		try{
    		String query = "UPDATE AM_RUMAGENTDATA SET STATUS=? WHERE AGENTID=?";
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setInt(1, status);
    		ps.setLong(2, agentId);
    		AMConnectionPool.executeUpdateStmt(ps);
			// On a managed server the same update is also passed to addUpdateQueryToFile, with
			// values and type names in placeholder order.
			if(EnterpriseUtil.isManagedServer()) {
				String [] params = {String.valueOf(status),String.valueOf(agentId)};
				String [] dataType = {"int", "long"};
				EnterpriseUtil.addUpdateQueryToFile(query,params,dataType);
			}
			
		}catch(Exception ex){
			AMLog.debug("RUMAgentThread :: updateAgentStatus() :: Exception while getting agent status :: Agent id ::"+agentId+" :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	private boolean sendMailNotification(String agentId,String agentDisplayName,String agentHost) {
		// The admin address is loaded lazily the first time it is found blank.
		if(Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.trim().length() <1){
			Constants.initAdminEmailID();
		}
		String fromId 				= Constants.EMAIL_ADDRESS;
		// With no admin address longer than one character, the mail goes to the sender address.
		String toId 				= (Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1) ?  Constants.ADMIN_EMAIL_ADDRESS : fromId;
		AMLog.debug("RUMAgentThread :: sendMailNotification() :: Sending Mail Notification for RUM Agent down alert :: From :: "+fromId+" :: To :: "+toId);
		// Without a sender address no mail is sent; this, like a send failure falling through to
		// the final return, gives false, so the agent gets status 1.
		if(fromId != null && fromId.length() > 1){
			try{
				String message			= FormatUtil.getString("rum.agent.shutdown.reason",new String []{agentDisplayName});
				 AgentUtil.sendShutDownNotificationMail(fromId,toId,FormatUtil.getString("eum.notification.header"),message,"",FormatUtil.getString("am.webclient.rum.shutdown.notification.subject"),agentDisplayName,agentHost);
				return true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			AMLog.debug("RUMAgentThread :: sendMailNotification() :: Admin Mail ID not found. So Skip sending mail to Admin");
			return false;
		}
		return false;
	}
	
	//This Method is used to check RUM Monitors Availability and if any of the monitor stays idle longer than the configured max idle time, then down the resource
	private void checkMonitorAvailability() {
        ResultSet rs = null;
		try{
			// Minutes to milliseconds, e.g. 10 gives 600000. A missing or non-numeric value throws
			// and skips the whole pass.
			long idleTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.monitors.max.idle.time")) * 60 * 1000;
			AMThresholdApplier thresholdobj 	= new AMThresholdApplier();
			long curTime = System.currentTimeMillis();
			
			// One table per RUM type id; the column name is wrapped in RUMUtil.sc on both sides.
			String query = "SELECT RESOURCEID,"+RUMUtil.sc+"affectMonitorAvailability"+RUMUtil.sc+" FROM AM_ARGS_"+RUMUtil.getRUMTypeId();
			rs  = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				try{
					if(Boolean.parseBoolean(rs.getString("affectMonitorAvailability"))) {
						int resourceId = Integer.parseInt(rs.getString("RESOURCEID"));
						
						String entity = resourceId+"_"+availabilityid;
						
		            	// Entity key is the resource id, an underscore and the availability
		            	// attribute id.
		            	HashMap<String, String> event = FaultUtil.getLatestEvent(entity);
		            	
		            	// If already the resource is down, we need not down it again and again
		            	if(event != null && Integer.parseInt(event.get("SEVERITY")) == 1){
		            		continue;
		            	}
						
		            	long lastPollTime = DBUtil.getMonitorLastDataCollectionTime(resourceId);
						long timeDifference	= System.currentTimeMillis() - lastPollTime;
						// A monitor stays up only if it has polled and did so within the idle
						// time; a monitor that never polled (0) is downed.
						if(lastPollTime > 0 && timeDifference <= idleTime) {
							continue;
						}
						// Availability value 0 with the idle message marks it down, then RCA on
						// the health attribute lets health follow.
						thresholdobj.applyThreshold(resourceId, availabilityid, 0L, curTime, FormatUtil.getString("am.webclient.rum.idle.state"));
						new AMRCAnalyser().applyRCA(resourceId, healthid, curTime);
						
						AMLog.debug("RUMAgentThread :: checkAvailability() :: Making the monitor down :: "+resourceId);
					}
				}catch(Exception e) {
					// Caught per row, so one bad row does not stop the rest.
					e.printStackTrace();
				}
			}
		}catch(Exception ex){
			AMLog.debug("RUMAgentThread :: checkMonitorAvailability() :: Exception while checking availability :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	//This Method is used to make all RUM Monitors down when Page Views Exceeded
	private void affectAllRUMMonitorsAvailability() {
		ArrayList<String> resType = new ArrayList<String>();
		resType.add("RUM");
        // Ids come back as strings and are parsed one by one.
        Vector rumMonitors = DBUtil.getResIdsOfGivenResTypes(resType);
        
		AMThresholdApplier thresholdobj 	= new AMThresholdApplier();
		
		long curTime = System.currentTimeMillis();
		
		for(int i=0; i<rumMonitors.size(); i++) {
			try{
				int resourceId = Integer.parseInt((String)rumMonitors.get(i));
				// No check of the latest event here; the static flag in run() keeps this from
				// repeating while collection stays blocked.
				thresholdobj.applyThreshold(resourceId, availabilityid, 0L, curTime, FormatUtil.getString("am.webclient.rum.page.views.exceeded"));
				new AMRCAnalyser().applyRCA(resourceId, healthid, curTime);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
}
