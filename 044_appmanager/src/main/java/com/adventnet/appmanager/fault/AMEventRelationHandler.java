/*
 * Writes incoming events to the Event table and inserts or updates one Alert row per entity. A
 * static cache of each entity's current and previous severity decides between insert and update.
 * triggerEventActions takes either one Event, written and executed at once, or a Vector of Events,
 * written as JDBC batches; if a batch fails, the cache is reloaded for those entities and each
 * event is retried singly. After a successful write, each alert goes to the sync buffer, the cache
 * and optional export buffers, and then registered AlertListeners are told through an
 * AlertActionInformer. The four prepared statements are created once per instance and every call
 * sets their parameters before executing, so one instance serves one caller at a time.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.joor.Reflect;

public class AMEventRelationHandler
{
	/**
	 * SQL text for the four shared statements, set by the no-arg constructor.
	 */
	private String addEventQuery          = null;
	private String addAlertQuery          = null;
	private String updateAlertQuery       = null;
	private String updateAlertWhoQuery    = null;
	
	/**
	 * Prepared once from the pool; setEventDetailsInStmt and setAlertDetailsInStmt fill their
	 * parameters, and the add methods execute or batch them.
	 */
	private PreparedStatement addEventPs = null;
	private PreparedStatement addAlertPs = null;
	private PreparedStatement updateAlertPs = null;
	private PreparedStatement updateAlertWhoPS = null;
	
	/**
	 * Static, so every instance shares it; keyed by alert entity, each value holds "SEVERITY" and
	 * "PREVIOUSSEVERITY". Whether a key is present decides if an event updates the existing Alert
	 * row or inserts a new one.
	 */
	private static ConcurrentHashMap<String, HashMap<String,Integer>> alertCache = new ConcurrentHashMap<String, HashMap<String,Integer>>();
 	/**
 	 * Each element is cast to AlertListener when notifying, so anything added here must implement
 	 * it.
 	 */
 	private Vector<Object> alertListenerNotifier = new Vector<Object>();
	
	/**
	 * Per-call flags "ADD_ALERT" and "UPDATE_ALERT", set while batching so that only batches that
	 * received rows are executed; cleared at the end of each batch call.
	 */
	private HashMap<String, Boolean> batchWatcher = null;
	private boolean eventAddedUsingPushModel      = false;
	
	/**
	 * Runs this() first so the statements exist; with pushModel true it loads AMAlertListener by
	 * reflection and registers it, and a load failure is only printed, leaving no listener.
	 */
	public AMEventRelationHandler(boolean pushModel)
	{
		
		this();
		// Setting this flag is differentiate admin server to do actions while sync and MS to do actions and sync to AS
		eventAddedUsingPushModel = pushModel;
		
		if(pushModel)
		{
			Object object = null;
			String className = "com.adventnet.appmanager.fault.AMAlertListener";
			
			try
			{
				Class classDefinition = Class.forName(className);
				object = classDefinition.newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if(object!=null)
			{
				alertListenerNotifier.add(object);
			}
		}
		
	}
	
	/**
	 * If the pool throws, the exception is printed and the statement that failed and every one
	 * after it stay null.
	 */
	public AMEventRelationHandler()
	{	
		batchWatcher  = new HashMap<String, Boolean>();
		
		addEventQuery = "INSERT INTO Event (ID,TEXT,CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) VALUES (?,?,?,?,?,?,?,?,?,?)" ;
		addAlertQuery = "INSERT INTO Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,OWNERNAME,WHO,STAGE,PRIORITY,MAPNAME,WEBNMS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ;
		updateAlertQuery = "UPDATE Alert SET ID=?, PREVIOUSSEVERITY=?, SEVERITY=?, MMESSAGE=?, MODTIME=?, WHO=? WHERE ENTITY=?";
		updateAlertWhoQuery = "UPDATE Alert SET WHO=? WHERE ENTITY=?";
		
		try
		{
			addEventPs = AMConnectionPool.getPreparedStatement(addEventQuery);
			addAlertPs = AMConnectionPool.getPreparedStatement(addAlertQuery);
			updateAlertPs = AMConnectionPool.getPreparedStatement(updateAlertQuery);
			updateAlertWhoPS = AMConnectionPool.getPreparedStatement(updateAlertWhoQuery);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the entity's entry on first use and always overwrites both severities.
	 */
	public static void setAlertCache(String entity,int previousSeverity,int severity)
	{
		NmsLogMgr.EVENTUSER.log("Updating Alert Cache with entity:"+entity+ " " +"and severity:"+severity+ " "+"and previousSeverity:"+previousSeverity,1);
		HashMap<String,Integer> cacheMap = alertCache.get(entity);
		if(cacheMap==null)
		{
			cacheMap = new HashMap<String,Integer>();
			alertCache.put(entity, cacheMap);
		}
		cacheMap.put("PREVIOUSSEVERITY",previousSeverity);
		cacheMap.put("SEVERITY",severity);
	}
	
	public static void removeAlertCache(String entity)
	{
		alertCache.remove(entity);
	}

	/**
	 * A monitor that got a new resource id keeps its alert states: the entries of the old id
	 * (entity "oldMo_attribute") move to the new id.
	 */
	public static void updateMoIDsInAlertCache(long oldMo, long newMo)
	{
		// The trailing underscore keeps oldMo 12 from matching "123_x"; with oldMo 12 and newMo
		// 34, "12_Health" becomes "34_Health" and keeps its severity map.
		String oldPrefix = oldMo + "_";
		// Iterates a copy of the keys because entries are removed and added during the loop.
		for (String entity : new java.util.ArrayList<String>(alertCache.keySet()))
		{
			if (entity.startsWith(oldPrefix))
			{
				HashMap<String,Integer> cacheMap = alertCache.remove(entity);
				if (cacheMap != null)
				{
					alertCache.put(newMo + "_" + entity.substring(oldPrefix.length()), cacheMap);
				}
			}
		}
	}
	
	public static boolean isAlertExistsInCache(String entity)
	{
		return alertCache.containsKey(entity); 
	}
	
	/**
	 * Returns a copy of the entity's map, so callers cannot change the cached values; null when
	 * the entity is not cached.
	 */
	public static HashMap<String,Integer> getAlertCacheInfo(String entity)
	{
		HashMap<String,Integer> cacheMap = alertCache.get(entity);
		if(cacheMap!=null)
		{
			return (HashMap)cacheMap.clone();
		}
		return null;
	}
	
	/**
	 * Vector.add always returns true, and the same listener can be added twice and is then
	 * notified twice.
	 */
	public boolean regiesterAlertListener(AlertListener listener)
	{
		return alertListenerNotifier.add(listener);
		
	}
	
	/**
	 * Removes only the first occurrence; returns false if the listener is not registered.
	 */
	public boolean deregiesterAlertListener(AlertListener listener)
	{
				
		return alertListenerNotifier.remove(listener);
	}
	
	 //This method will take up additional actions to perform for both single adding and batch adding of events so those explicitly invoking this method should ensure they take care of this.
	public void triggerEventActions(Object p) throws NmsStorageException
	{
		
		try 
		{
			// Collects the Alerts built by successful DB writes; these are what listeners receive.
			Vector alertVector = new Vector();;
			
			if(p instanceof Event)
			{
				Event event = (Event)p;
				addEventToDB(event,alertVector);
			}
			else if(p instanceof Vector)
			{
				Vector eventsVector = (Vector)p;
				addEventVectorToDB(eventsVector,alertVector);
			}
			else
			{
				// Any other argument type is logged and ignored, with no listener call; the
				// finally block still runs.
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid event log object."),3);
				return;
			}
			
			// Listeners fire when the instance is not push model, or on the admin server when the
			// global flag "am.server.actionTriggerInAdmin.enabled" is true. A push-model instance
			// on any other server writes but does not notify.
			if(!eventAddedUsingPushModel || ((EnterpriseUtil.isAdminServer() && eventAddedUsingPushModel) && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")))
			{
				//Before notifying the Alert listeners adding the Alert details
				NmsLogMgr.EVENTUSER.log("Triggering notifier for Alert listeners.",1);
				for (Object listenerObj : alertListenerNotifier)
				{
					AlertListener listener = (AlertListener)listenerObj;
					
					// No alerts means the listener is skipped, one alert gets a single-alert
					// informer, and several get one batch informer.
					int alertVecSize = alertVector.size();
					try
					{
						if(alertVecSize==1)
						{
							AlertActionInformer actionInformer = createAlertActionInformer((Alert)alertVector.get(0));
							listener.listenAlert(actionInformer);
						}
						else if(alertVecSize>1)
						{
							AlertActionInformer actionInformer = createAlertActionInformer(alertVector);
							listener.listenAlert(actionInformer);
						}
					} 
					catch (RemoteException rme) 
					{
						rme.printStackTrace();
					}
				}
				NmsLogMgr.EVENTUSER.log("End of triggering notifier for Alert listeners.",1);
			}
		}
		catch(NmsStorageException sqe)
		{
			throw sqe;
		}
		finally
		{
			// Push-model instances close the add and update statements after every call;
			// updateAlertWhoPS stays open.
			if(eventAddedUsingPushModel)
			{
				AMConnectionPool.closePreparedStatement(addEventPs);
				AMConnectionPool.closePreparedStatement(addAlertPs);
				AMConnectionPool.closePreparedStatement(updateAlertPs);
			}
		}
	}
	/**
	 * Uses the same operation code as the batch variant below, which also marks the informer as a
	 * batch update.
	 */
	private AlertActionInformer createAlertActionInformer(Alert alert)
	{
		AlertActionInformer informer = new AlertActionInformer();
		informer.setOperation(43);
		informer.setAlert(alert);
		
		return informer;
	}
	
	private AlertActionInformer createAlertActionInformer(Vector alertList)
	{
		AlertActionInformer informer = new AlertActionInformer();
		informer.setOperation(43);
		informer.setAlertList(alertList);
		informer.setBatchUpdate(true);
		
		return informer;
	}
	
	/**
	 * Numeric properties are parsed, so a missing or non-numeric id, severity, time or source
	 * throws NumberFormatException here rather than SQLException.
	 */
	private void setEventDetailsInStmt(Event event) throws SQLException{
		Properties eventProps = event.getProperties();
		addEventPs.setLong(1 ,Long.valueOf(eventProps.getProperty("id")));   
		addEventPs.setString(2 ,eventProps.getProperty("text"));
		addEventPs.setString(3 ,eventProps.getProperty("category"));
		addEventPs.setString(4 ,eventProps.getProperty("node"));
		addEventPs.setString(5 ,eventProps.getProperty("entity"));
		addEventPs.setLong(6, Integer.valueOf(eventProps.getProperty("severity")));
		addEventPs.setLong(7 ,Long.valueOf(eventProps.getProperty("time")));
		addEventPs.setLong(8 , Long.valueOf(eventProps.getProperty("source")));
		addEventPs.setString(9 ,eventProps.getProperty("groupName"));
		
		// A missing owner is stored as the text "NULL", not as SQL NULL.
		if(eventProps.getProperty("ownerName")==null)
		{
			addEventPs.setString(10 ,"NULL");
		}
		else
		{
			addEventPs.setString(10 ,eventProps.getProperty("ownerName"));
		}
	}
	
	/**
	 * When the entity is cached, it fills the UPDATE and returns true; otherwise it fills the
	 * INSERT and returns false. For example, cached SEVERITY 1 and event severity 5 update the row
	 * to SEVERITY 5 with PREVIOUSSEVERITY 1.
	 */
	private boolean setAlertDetailsInStmt(Event event) throws SQLException
	{
		boolean updateAlertFlag = false;
		
		String entity = event.getEntity();
		//Checking if alert for the particular entity exists in the alert cache
		HashMap<String,Integer> alertInfo = alertCache.get(entity);
		if(alertInfo!=null)
		{
			updateAlertFlag  = true;
			// Both keys are always present because setAlertCache writes them together.
			int previousSeverity = alertInfo.get("SEVERITY");
			updateAlertPs.setLong(1,event.getId());
			updateAlertPs.setLong(2,Long.parseLong(previousSeverity+""));
			updateAlertPs.setLong(3,event.getSeverity());
			updateAlertPs.setString(4,event.getText());
			updateAlertPs.setLong(5,event.getTime());
			updateAlertPs.setString(6,"NULL");
			updateAlertPs.setString(7,event.getEntity());
		}
		else
		{
			addAlertPs.setLong(1,event.getId());
			addAlertPs.setString(2,event.getGroupName());
			addAlertPs.setString(3,event.getCategory());
			addAlertPs.setLong(4,event.getSeverity());
			// A new alert has no earlier state, so its previous severity is the special-purpose
			// severity, as in createAlert.
			addAlertPs.setLong(5,SeverityInfo.getInstance().getSpecialPurposeSeverity());
			addAlertPs.setString(6,event.getEntity());
			addAlertPs.setLong(7,event.getTime());
			addAlertPs.setLong(8,event.getTime());
			addAlertPs.setString(9,event.getText());
			// The alert source must be numeric, otherwise NumberFormatException.
			addAlertPs.setLong(10,Long.parseLong(event.getSource()));
			addAlertPs.setString(11,"NULL");
			addAlertPs.setString(12,"NULL");
			addAlertPs.setInt(13,0);
			addAlertPs.setInt(14,0);
			addAlertPs.setString(15,"NULL");
			addAlertPs.setString(16,"NULL");
			
			// Marks a new alert whose first event is already clear; createAlert then moves this
			// flag from the event to the Alert, so this method must run before createAlert.
			if(event.getSeverity()==SeverityInfo.getInstance().getClear())
			{
				event.setUserProperty("isAlertNewlyCreated", Boolean.TRUE.toString());
			}
		}
		return updateAlertFlag;
	}
	
	/**
	 * Parameters are set and the Alert built before anything executes, while the cache still holds
	 * the entity's old state. The event row is written first, then the alert insert or update. An
	 * SQLException is logged and rethrown as NmsStorageException, and the finally block runs
	 * either way.
	 */
	private void addEventToDB(Event event,Vector alertListForTriggerAction) throws NmsStorageException {
		
		NmsLogMgr.EVENTUSER.log("AMEventRelationHandler:: Event props:"+event.getProperties(),1);
		String logStr = null;
		Alert alert = null;
		Date dd = new Date(event.getTime());
		boolean isEventAddedSuccessFully = false;
		try{
			setEventDetailsInStmt(event);
			boolean updateAlertFlag = setAlertDetailsInStmt(event);
			alert = createAlert(event);
			
			addEventPs.execute();
			
			logStr = new String("New Event with entity " + event.getEntity()+ " and id " + event.getId() + " generated :" + new Date(event.getTime()));
			NmsLogMgr.EVENTUSER.log ( logStr + " " + severityStr(event.getSeverity()) + ". Event: " + event, 1);
			
			if(updateAlertFlag){
				updateAlertPs.execute();
				
				if(SeverityInfo.getInstance().isClear(alert.getSeverity())) {
					logStr = new String("System Clear for entity " + alert.getEntity()+ ": " + dd );
					
				}else {
					logStr = new String("Update for entity "+ alert.getEntity()+": " + " At " + dd + ". " + severityStr(alert.getSeverity()) + " from " + severityStr(alert.getPreviousSeverity()));
				}
				NmsLogMgr.ALERT_AUDITUSER.log( logStr + ". Alert: " + alert, 1);
			}else{
				addAlertPs.execute();
				logStr = new String("New Alert with entity " + alert.getEntity() + " generated : " + new Date (alert.getModTime()));
				NmsLogMgr.ALERT_AUDITUSER.log (logStr + " " + severityStr(alert.getSeverity()) + ". Alert: " + alert, 1);
			}
			isEventAddedSuccessFully = true;
			
			
		}catch(SQLException se){
			NmsLogMgr.EVENTERR.fail( "addEventToDB : Adding Event/Alert to DB failed :"+event.getProperties() + " with exception message:"+se.getMessage(),se);
			throw new NmsStorageException("Adding Events/Alert to DB Failed",se);
		}
		finally
		{
			// Only after both writes succeed: sync buffer, cache update, listener list and
			// exports. Updating the cache makes the entity's next event an update rather than an
			// insert.
			if (isEventAddedSuccessFully)
			{
				addEventToPushBuffer(event);
				
				setAlertCache(alert.getEntity(), alert.getPreviousSeverity(), alert.getSeverity());
				alertListForTriggerAction.add(alert);
				// With AlarmsOne integrated, the alert's mod time is saved as a global config
				// value; the alert is buffered only when AlarmsOne is also enabled.
				if(AlarmsOneUtil.isAlarmsOneIntegrated())
				{
					try {
						DBUtil.insertOrUpdateGlobalConfigValue("am.alert.modify.time",String.valueOf(alert.getModTime()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(AlarmsOneUtil.isAlarmsOneEnabled())
					{
						AlarmsOneBuffer.addAlertToBuffer(alert);
					}
				}
				// Marker export runs only on the admin server with "am.admin.exportalert" set, and
				// only for the "AppManager" group.
				if (EnterpriseUtil.isAdminServer()
						&& DBUtil.getServerConfigValueasBoolean("am.admin.exportalert")
						&& "AppManager".equals(alert.getGroupName()))
				{
					AlertMarkerHandler.trigger(alert);
				}
			}
			else
			{
				// On any failure, including non-SQL exceptions, FaultUtil is called by reflection
				// to drop and reload the entity's cached event, and the downtime rows written for
				// this event time are removed.
				NmsLogMgr.EVENTUSER.log("Failed to add event to the DB. Refreshing the cache." , 1);
				Reflect.on("com.adventnet.appmanager.fault.FaultUtil").call("deleteEventFromCache",event.getEntity());
				Reflect.on("com.adventnet.appmanager.fault.FaultUtil").call("getEventFromCache",event.getEntity() , false);
				deleteDowntimeAndHealthAlertData(event);
			}
		}
	}

	/**
	 * Deletes rows for the event's resource whose DOWNTIME or UPTIME equals the event time. For
	 * example, source "10001" and time 5000 give RESID='10001' AND (DOWNTIME=5000 OR UPTIME=5000).
	 * After the rows are deleted, both queries are also passed to
	 * EnterpriseUtil.addUpdateQueryToFile.
	 */
	private void deleteDowntimeAndHealthAlertData(Event event)
	{
		Long eventTime = event.getTime();
		// The resource id is numeric; it is parsed so that only its number goes into the query
		long resId;
		try
		{
			resId = Long.parseLong(event.getSource());
		}
		catch(NumberFormatException nfe)
		{
			// A non-numeric source is logged and nothing is deleted.
			NmsLogMgr.EVENTUSER.fail("Failed to delete AM_MO_DowntimeData/AM_HEALTH_ALERTDATA from the DB.",nfe);
			return;
		}
		String downtimeQuery = "DELETE FROM AM_MO_DowntimeData WHERE RESID='"+resId+"' AND (DOWNTIME="+eventTime+" OR UPTIME="+eventTime+")";
		String healthAlertQuery = "DELETE FROM AM_HEALTH_ALERTDATA WHERE RESID='"+resId+"' AND (DOWNTIME="+eventTime+" OR UPTIME="+eventTime+")";
		try
		{
			AMConnectionPool.executeUpdateStmt(downtimeQuery);
			AMConnectionPool.executeUpdateStmt(healthAlertQuery);
			EnterpriseUtil.addUpdateQueryToFile(downtimeQuery);
			EnterpriseUtil.addUpdateQueryToFile(healthAlertQuery);
		}
		catch(Exception e)
 		{
 			NmsLogMgr.EVENTUSER.fail("Failed to delete AM_MO_DowntimeData/AM_HEALTH_ALERTDATA from the DB.",e);
 		}
	}
	/**
	 * Batch form of addEventToDB. Each event adds one entry to the event batch and one to either
	 * the insert or the update alert batch. On success the alerts are post-processed as in the
	 * single path. An SQLException is only logged, and the finally block then retries every event
	 * on its own.
	 */
	private void addEventVectorToDB(Vector eventVec,Vector alertListForTriggerAction) throws NmsStorageException {
		
		
		
		int totalSize = 0;
		boolean isEventAddedSuccessfully = false;
		Vector<Alert> alertVector = new Vector<Alert>();
		
		try{
			int eventAddedSize = 0;
			int alertAddedSize = 0;
			int alertUpdatedSize = 0;
			
			Enumeration  en = eventVec.elements();
			while(en.hasMoreElements()){
				
				Event event = ((Event)en.nextElement());
				
				setEventDetailsInStmt(event);
				boolean updateAlertFlag = setAlertDetailsInStmt(event);
				Alert alert = createAlert(event);
				// Alerts are kept here and are handed to the cache and listeners only after every
				// batch succeeds.
				alertVector.add(alert);
				Date dd = new Date(alert.getModTime());
				
				addEventPs.addBatch();
				String logStr;
				logStr = new String("New Event with entity " + event.getEntity()+ " and id " + event.getId() + " added to batch :" + new Date(event.getTime()));
				NmsLogMgr.EVENTUSER.log ( logStr + " " + severityStr(event.getSeverity()) + ". Event: " + event, 1);
				
				if(updateAlertFlag){
					updateAlertPs.addBatch();
					if(SeverityInfo.getInstance().isClear(alert.getSeverity())){
						logStr = new String("System Clear added to batch: " + dd);
					}
					else{
						logStr = new String("Update added to batch: " + " At " + dd + ". " + severityStr(alert.getSeverity()) + " from " + severityStr(alert.getPreviousSeverity()));
					}
					NmsLogMgr.ALERT_AUDITUSER.log(logStr+". Alert: "+alert,1);
					batchWatcher.put("UPDATE_ALERT",true);
				}else{
					addAlertPs.addBatch();
					logStr = new String("New Alert with entity " + alert.getEntity() + " added to batch : " + new Date (alert.getModTime()));
					
					NmsLogMgr.ALERT_AUDITUSER.log (logStr + " " + severityStr(alert.getSeverity()) + ". Alert: " + alert, 1);
					batchWatcher.put("ADD_ALERT",true);
				}
				
			}
			
			// Only batches that received entries are executed.
			boolean executeAddBatchAlert    = batchWatcher.get("ADD_ALERT")!=null;
			boolean executeUpdateBatchAlert = batchWatcher.get("UPDATE_ALERT")!=null;
			
			// Runs the event batch first, then inserts, then updates; totalSize is only for
			// logging. For example, 3 events with 2 new alerts and 1 update give 3 + 2 + 1 = 6.
			eventAddedSize = (addEventPs.executeBatch()).length;
			
			totalSize+=eventAddedSize;
			NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Events added successfully :"+eventVec.size()+" and totalSize of queries executed:"+eventAddedSize , 1);
			
			if(executeAddBatchAlert){
				alertAddedSize = (addAlertPs.executeBatch()).length;
				totalSize+=alertAddedSize;
				NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Alert added successfully :"+eventVec.size()+" and totalSize of queries executed:"+alertAddedSize , 1);
			}
			
			if(executeUpdateBatchAlert){
				alertUpdatedSize = (updateAlertPs.executeBatch()).length;
				totalSize+=alertUpdatedSize;
				NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Alert updated successfully :"+eventVec.size()+" and totalSize of queries executed:"+alertUpdatedSize , 1);
			}
			
			NmsLogMgr.ALERT_AUDITUSER.log("addEventVectorToDB : Total Number of Events :"+eventVec.size()+" and totalSize of queries executed:"+totalSize , 1);
			isEventAddedSuccessfully = true;
			
			
		}catch(SQLException e){
			NmsLogMgr.EVENTERR.fail("addEventVectorToDB : Error while adding events in db using batch. Total Number of Events :"+eventVec.size()+" and totalSize of queries executed:"+totalSize,e);
		}
		finally
		{
			// Cleared so the flags do not carry into the next call.
			batchWatcher.clear();
			if(isEventAddedSuccessfully)
			{
				addEventToPushBuffer(eventVec);
				for (Alert alert :alertVector)
				{
					setAlertCache(alert.getEntity(), alert.getPreviousSeverity(), alert.getSeverity());
					alertListForTriggerAction.add(alert);
					// Unlike the single path, buffering here needs AlarmsOne to be both integrated
					// and enabled.
					if(AlarmsOneUtil.isAlarmsOneIntegrated() && AlarmsOneUtil.isAlarmsOneEnabled())
					{
						AlarmsOneBuffer.addAlertToBuffer(alert);
					}
					if (EnterpriseUtil.isAdminServer()
							&& DBUtil.getServerConfigValueasBoolean("am.admin.exportalert")
							&& "AppManager".equals(alert.getGroupName()))
					{
						AlertMarkerHandler.trigger(alert);
					}
				}
				if(AlarmsOneUtil.isAlarmsOneIntegrated())
				{
					try {
						  // Saves the last alert's mod time; an empty event vector makes
						  // lastElement throw, which the catch prints.
						  Alert latestAlert =  alertVector.lastElement();
						  long modifiedTime = latestAlert.getModTime();
						  DBUtil.insertOrUpdateGlobalConfigValue("am.alert.modify.time",String.valueOf(alertVector.lastElement().getModTime()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
					
			}
			else
			{
				NmsLogMgr.ALERT_AUDITUSER.log("Adding events/alert in batch failed for the events list and try adding individually." , 1);
				
				// Reloads the cache from the Alert table for these entities so the retries choose
				// insert or update to match the rows that actually exist.
				refreshAlertCache(eventVec);
				
				Enumeration  en = eventVec.elements();
				while(en.hasMoreElements()){
					
					Event event = ((Event)en.nextElement());
					
					try
					{
						// Each retry goes through the single path, which runs its own
						// post-processing; a failure is logged and the next event is still tried.
						addEventToDB(event,alertListForTriggerAction);
					}
					catch (NmsStorageException e) 
					{
						NmsLogMgr.EVENTERR.fail( "addEventToDB : Adding Event/Alert to DB failed :"+event.getProperties() + " with exception message:"+e.getMessage(),e);
					}
				}
				
			}
		}
		
	}
	
	
	/**
	 * Previous severity is the cache's current SEVERITY, or the special-purpose severity for an
	 * uncached entity. A text that is null, blank or "null" becomes placeholder notes. The group
	 * name is copied only when it is non-empty and not "null". The isAlertNewlyCreated flag is
	 * removed from the event and moved onto the Alert.
	 */
	public Alert createAlert(Event fail){
		Alert a = new Alert();
		
		a.setId(fail.getId());
		
		a.setMessage(fail.getText());
		
		a.setSource(fail.getSource());
		
		a.setSeverity(fail.getSeverity());
		
		
		HashMap<String,Integer> alertInfo = alertCache.get(fail.getEntity());
		
		int previousSeverity = SeverityInfo.getInstance().getSpecialPurposeSeverity();
		if(alertInfo!=null)
		{
			previousSeverity = alertInfo.get("SEVERITY");
		}
		
		a.setSeverity(fail.getSeverity());
		a.setPreviousSeverity(previousSeverity);
		
		
		
		a.setCategory(fail.getCategory());
		
		a.setEntity(fail.getEntity());
		
		
		a.setOwnerName(fail.getOwnerName());
		
		a.setCreateTime (fail.getTime());
		
		a.setModTime (fail.getTime());
		
		a.setWebNMS(fail.getWebNMS());
		
		if(fail.getText() == null || fail.getText().trim().equals("") || fail.getText().trim().equalsIgnoreCase("null"))
		{
			a.setNotes("<New Alert Generated with null text>");
		}
		else
		{
			a.setNotes(fail.getText());
		}
		
		if(fail.getGroupName()!=null && !fail.getGroupName().equals("") && !fail.getGroupName().equals("null"))
		{
			a.setGroupName(fail.getGroupName());
		}
		
		String isAlertNewlyCreated = fail.removeUserProperty("isAlertNewlyCreated");
		if(isAlertNewlyCreated!=null)
		{
			a.setUserProperty("isAlertNewlyCreated", isAlertNewlyCreated+"");
		}
		
		return a;
	}
	
	/**
	 * A severity with no known name is shown as "All".
	 */
	private String severityStr(int sev)
	{
		String name = SeverityInfo.getInstance().getName(sev);
		if (name == null) name = "All";
		return name;
	}
	
	
	
	/**
	 * Sets WHO on the entity's Alert row through the shared statement; an SQLException is wrapped
	 * in NmsStorageException.
	 */
	public void pickUpAlert(Alert alert, String who) throws NmsStorageException
	{
		String entity = alert.getEntity();
		try
		{
			updateAlertWhoPS.setString(1, who);
			updateAlertWhoPS.setString(2, entity);
			updateAlertWhoPS.execute();
			
			if(AlarmsOneUtil.isAlarmsOneEnabled())
			{
				AlarmsOneBuffer.addAlertToBuffer(alert);
			}
		}
		catch(SQLException sqe)
		{
			throw new NmsStorageException(sqe.getMessage(), sqe);
		}
	}
	
		
	public void unPickAlert(Alert alert, String who) throws NmsStorageException
	{
		String entity = alert.getEntity();
		try
		{
			// Setting WHO to SQL NULL clears the pick-up.
			updateAlertWhoPS.setString(1, null);
			updateAlertWhoPS.setString(2, entity);
			updateAlertWhoPS.execute();
		}
		catch(SQLException sqe)
		{
			throw new NmsStorageException(sqe.getMessage(), sqe);
		}
	}
	
	/**
	 * With no event list, every matching alert is loaded into the cache.
	 */
	public void refreshAlertCache()
	{
		refreshAlertCache(null);
	}
	
	/**
	 * Reads severities from Alert rows that join to a managed object and have an entity other than
	 * '-1', and writes them into the cache. Entries are only added or overwritten, never removed.
	 */
	public void refreshAlertCache(Vector eventVec)
	{
		ResultSet result = null;
		PreparedStatement ps = null;
		Vector<String> entities = new Vector<String>();
		String alertQuery = "SELECT SEVERITY, PREVIOUSSEVERITY, ENTITY FROM Alert, AM_ManagedObject WHERE ENTITY!='-1' AND Alert.SOURCE=AM_ManagedObject.RESOURCEID";
		if(eventVec!=null)
		{
			// Adds one placeholder per event, so 3 events give "AND ENTITY IN (?,?,?)"; an empty
			// vector adds no filter and loads everything.
			StringBuffer buff = new StringBuffer();
			String delimiter = "";
					
				Enumeration  en = eventVec.elements();
				while(en.hasMoreElements()){
					
					Event event = ((Event)en.nextElement());
					
					buff.append(delimiter+"?");
					entities.add(String.valueOf(event.getEntity()));
					
					if("".equals(delimiter))
					{
						delimiter = ",";
					}
				}
					
			String criteriaStr = buff.toString();
			if (!criteriaStr.equals(""))
			{
				alertQuery=alertQuery+" AND ENTITY IN ("+criteriaStr+")";
				NmsLogMgr.EVENTUSER.log("Alert query in refreshAlertCache is "+alertQuery,3);
			}
		}
		try
		{
			ps = AMConnectionPool.getPreparedStatement(alertQuery);
			// Binds entity values in the same order as the placeholders were added.
			for (int i = 0; i < entities.size(); i++)
			{
				ps.setString(i + 1, entities.get(i));
			}
			result = ps.executeQuery();
			while(result.next())
			{
				int severity = result.getInt("SEVERITY");
				int previousSeverity = result.getInt("PREVIOUSSEVERITY");
				String entity = result.getString("ENTITY");
				
				setAlertCache(entity, previousSeverity, severity);
			}
		}
		catch (SQLException se)
		{
			NmsLogMgr.EVENTERR.fail("Exception occured in AMEventRelationalHandler on refreshing the cache",se);
		}
		catch (Exception e)
		{
			NmsLogMgr.EVENTERR.fail("Exception occured in AMEventRelationalHandler on refreshing the cache",e);
		}
		finally
		{
			AMConnectionPool.closeResultSet(result);
			// Closes the result and the statement even when the query fails; errors are logged,
			// not thrown.
			AMConnectionPool.closePreparedStatement(ps);
		}	
	}
	private void addEventToPushBuffer(Object obj)
	{
		// Events are buffered only on a managed server registered with the admin server, with
		// admin sync and push-model syncing enabled, and with isEventSynchedInAdminServer true.
		boolean isManagedServer = EnterpriseUtil.isManagedServer() && EnterpriseUtil.isMASRegistered();
    	boolean isSyncEnabled   = (EnterpriseUtil.isAdminSyncEnabled() && AMEventBuffer.getInstance().isPushModelSynchingEnabled());
			
    	if(isManagedServer && isSyncEnabled && AMEventBuffer.getInstance().isEventSynchedInAdminServer())
		{
			if(obj instanceof Event)
			{
				Event event = (Event)obj;
				AMEventBuffer.getInstance().addObject(event);
			}
			else if(obj instanceof Vector) 
			{
				// A vector is buffered one event at a time, in order.
				Vector eventVec = (Vector)obj;
				
				Enumeration  en = eventVec.elements();
				while(en.hasMoreElements()){
					
					Event event = ((Event)en.nextElement());
					AMEventBuffer.getInstance().addObject(event);
				}
			}
		}
	}
}
