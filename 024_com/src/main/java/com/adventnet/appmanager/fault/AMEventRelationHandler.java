/*
 * Records monitoring events in the Event table, keeps one Alert row per entity up to date, and
 * then passes the resulting alerts to registered AlertListener objects. triggerEventActions takes
 * either one Event, whose statements run at once, or a Vector of Events. A Vector is queued into
 * JDBC batches and run together, and if the batch fails each event is retried on its own. For each
 * event, addEventToDB chooses between an INSERT and an UPDATE of the alert row. That choice rests
 * on a static cache shared by every instance, which maps each entity to its SEVERITY and
 * PREVIOUSSEVERITY and is reloaded by refreshAlertCache. The four prepared statements are created
 * once in the constructor and reused, so each event's parameters are bound and then executed or
 * batched before the next event is bound.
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

/**
 * This helper class adds events and alerts to the database and triggers
 * actions for the registered alert listeners.
 * 
 */

public class AMEventRelationHandler
{

	/**
	 * These SQL texts are built in the no-arg constructor and only used there to prepare the
	 * statements below.
	 */
	private String addEventQuery;
	private String addAlertQuery;
	private String updateAlertQuery;
	private String updateAlertWhoQuery;

	/**
	 * Bound once per event in addEventToDB; in batch mode the rows are queued with addBatch and
	 * only run in addEventVectorToDB.
	 */
	private PreparedStatement addEventPs = null;

	private PreparedStatement addAlertPs = null;

	private PreparedStatement updateAlertPs = null;
	
	private PreparedStatement updateAlertWhoPS = null;  

	/**
	 * Static, so every handler sees the same entries; the key is the alert entity and the value
	 * holds "SEVERITY" and "PREVIOUSSEVERITY". An entity found here makes its next event update
	 * the alert row instead of inserting one.
	 */
	private static ConcurrentHashMap<String, HashMap<String, Integer> > alertCache = new ConcurrentHashMap<String, HashMap<String,Integer>>();

	/**
	 * Entries are cast to AlertListener when notified, so every object added here has to implement
	 * it.
	 */
	private Vector<Object> alertListenerNotifier = new Vector<Object>();

	/**
	 * Records whether the current batch queued alert inserts ("ADD_ALERT") or alert updates
	 * ("UPDATE_ALERT"), so addEventVectorToDB runs only the alert batches that hold rows; it is
	 * cleared after every batch run.
	 */
	private HashMap<String,Boolean> batchWatcher = null;
	
	/**
	 * When true, listeners are notified only on an admin server with the config flag set,
	 * "Duplicate entry" errors are swallowed, and statements are closed after every
	 * triggerEventActions call.
	 */
	private boolean eventAddedUsingPushModel = false;


	/**
	 * Runs the no-arg constructor first so the statements exist, then in push mode loads
	 * AMAlertListener by name and registers it; if loading or instantiation fails, the stack trace
	 * is printed and no default listener is added.
	 */
	public AMEventRelationHandler(boolean pushModel)
	{
		this();
		eventAddedUsingPushModel = pushModel;
		
		// Registering AMAlertListener by default if push model
		if(pushModel)
		{
			Object object = null;
			String className = "com.adventnet.appmanager.fault.AMAlertListener";	
			Class  classDefinition;
			try
			{
				classDefinition = Class.forName(className);
				object = classDefinition.newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (object != null)
			{
				alertListenerNotifier.add(object);
			}
		}
	}

	/**
	 * Statement preparation failures are only printed, leaving the failing statement and every
	 * later one null.
	 */
	public AMEventRelationHandler()
	{
		batchWatcher = new HashMap<String,Boolean>();
		addEventQuery = "INSERT INTO Event (ID,TEXT,CATEGORY,NODE,ENTITY,"
				+ "SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) VALUES (?,?,?,?,?,?,?,?,?,?)";

		addAlertQuery = "INSERT INTO Alert("
				+ "ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,"
				+ "ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,OWNERNAME,WHO,STAGE,PRIORITY,MAPNAME,WEBNMS) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		updateAlertQuery = "UPDATE Alert SET ID=?, PREVIOUSSEVERITY=?,"
				+ " SEVERITY=?, MMESSAGE=?, MODTIME=?," + " WHO=? WHERE ENTITY=?";

		updateAlertWhoQuery = "UPDATE Alert SET WHO=? WHERE ENTITY=?";

		try
		{
			addEventPs = AMConnectionPool.getPreparedStatement(addEventQuery);
			addAlertPs = AMConnectionPool.getPreparedStatement(addAlertQuery);
			updateAlertPs = AMConnectionPool.getPreparedStatement(updateAlertQuery);
			updateAlertWhoPS = AMConnectionPool.getPreparedStatement(updateAlertWhoQuery);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the entry on first use and overwrites both severities in place; copies returned
	 * earlier by getAlertCacheInfo keep the old values.
	 */
	public static void setAlertCache(String entity,int previousSeverity, int severity)
	{
	    NmsLogMgr.EVENTUSER.log(
				"Updating Alert Cache with entity:" + entity + " and severity:"+severity+" and previousSeverity:"+previousSeverity, 1);
		HashMap<String,Integer> map = alertCache.get(entity);
		if (map == null)
		{
			map = new HashMap<String,Integer>();
    		alertCache.put(entity, map);
		}
		
		map.put("PREVIOUSSEVERITY", previousSeverity);
		map.put("SEVERITY", severity);
	}

	/**
	 * After removal the entity's next event goes down the insert path again.
	 */
	public static void removeAlertCache(String entity)
	{
		alertCache.remove(entity);
	}

	public static boolean isAlertExistsInCache(String entity)
	{
		return alertCache.containsKey(entity);
	}

	/**
	 * Returns a shallow copy so callers can read the values without changing the cached map, and
	 * null when the entity is not cached.
	 */
	public static HashMap<String, Integer> getAlertCacheInfo(String entity)
	{
		HashMap<String, Integer> map = alertCache.get(entity);
		if(map != null){
		    return (HashMap<String, Integer>)map.clone();
		}
		
		return null;
	}
	
	/**
	 * registers AlertListener. Alert actions will be triggered on any event for
	 * these listener.
	 */
	public boolean regiesterAlertListener(AlertListener listener)
	{
		// Vector.add always returns true and allows duplicates, so a listener registered twice is
		// notified twice.
		return alertListenerNotifier.add(listener);
	}

	/**
	 * deregisters AlertListener.
	 */
	public boolean deregiesterAlertListener(AlertListener listener)
	{
		// Removes only the first matching entry and returns false if the listener was never
		// registered.
		return alertListenerNotifier.remove(listener);
	}

	/**
	 * Adds the event(s) and their alerts to the database and notifies the
	 * registered AlertListeners based on the size of the alert list.
	 * 
	 * @param p
	 *            can be an Event or a Vector of Events
	 * @throws SQLException
	 */
	public void triggerEventActions(Object p) throws SQLException
	{
		try
		{
			// Collects one Alert per processed event, in processing order, for the listener
			// notification below.
			Vector alertVector = new Vector();

			Event event;
			if (p instanceof Event)
			{
				event = (Event) p;
				// A single event runs immediately (isBatch false), while a Vector goes through the
				// batch path.
				addEventToDB(event, false, alertVector);
			}
			else if (p instanceof Vector)
			{
				Vector eventsVector = (Vector) p;
				addEventVectorToDB(eventsVector, true, alertVector);
			}
			else
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil
						.GetString("Invalid event log object."), 3);
				return;
			}
			// Non-push handlers always notify; push handlers notify only on the admin server when
			// "am.server.actionTriggerInAdmin.enabled" is true.
			if(eventAddedUsingPushModel==false || (EnterpriseUtil.isAdminServer() && eventAddedUsingPushModel && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")))
			{
				NmsLogMgr.EVENTUSER.log("Triggering notifier for Alert listeners.",1);
				for (Object listenerObj : alertListenerNotifier)
				{
					AlertListener listener = (AlertListener) listenerObj;
					
					// One alert is sent on its own, two or more go out as one list informer marked
					// as a batch update, and an empty vector notifies nobody. A RemoteException
					// from one listener is printed and the loop moves on to the next.
					int alertVecSize = alertVector.size();
					try{
					if (alertVecSize == 1)
					{
						AlertActionInformer actionInformer = createAlertActionInformer((Alert) alertVector.get(0));
						listener.listenAlert(actionInformer);
					}
					else if (alertVecSize > 1)
					{
						AlertActionInformer actionInformer = createAlertActionInformer(alertVector);
						listener.listenAlert(actionInformer);
					}
					}catch(RemoteException rme){
						rme.printStackTrace();
					}
				}
				NmsLogMgr.EVENTUSER.log("End of triggering notifier for Alert listeners.",1);
			}

		}
		catch (SQLException sqe)
		{
			throw sqe;
		}
		finally
		{
			//Closing the statements if added using push model
			if(eventAddedUsingPushModel){
				AMConnectionPool.closePreparedStatement(addEventPs);
				AMConnectionPool.closePreparedStatement(addAlertPs);
				AMConnectionPool.closePreparedStatement(updateAlertPs);
			}
		}
	}
	
	private AlertActionInformer createAlertActionInformer(final Alert alert)
	{
		AlertActionInformer informer = new AlertActionInformer();
		informer.setOperation(43);
		informer.setAlert(alert);
		return informer;
	}

	private AlertActionInformer createAlertActionInformer(final Vector alertList)
	{
		AlertActionInformer informer = new AlertActionInformer();
		informer.setOperation(43);
		informer.setAlertList(alertList);
		informer.setBatchUpdate(true);
		return informer;
	}

	/**
	 * Binds the event insert, uses the cache to choose between an alert update and an alert
	 * insert, and updates the cache before any SQL runs. It then builds the Alert from the cached
	 * values and either executes the statements now or queues them.
	 */
	private void addEventToDB(Event event, boolean isBatch,Vector alertVector) throws SQLException
	{
		NmsLogMgr.EVENTUSER.log("AMEventRelationHandler:: Event props:"+event.getProperties(),1);
		boolean updateAlertFlag = false;

		String logStr = null;
		String entity = event.getEntity();
		Properties eventProps = event.getProperties();
		Alert a = null;

		try
		{
			// for add Event
			addEventPs.setLong(1, Long.valueOf(eventProps.getProperty("id"))
					.longValue());
			addEventPs.setString(2, eventProps.getProperty("text"));
			addEventPs.setString(3, eventProps.getProperty("category"));
			addEventPs.setString(4, eventProps.getProperty("node"));
			addEventPs.setString(5, eventProps.getProperty("entity"));
			addEventPs.setLong(6, Integer.valueOf(eventProps.getProperty("severity")).intValue());
			addEventPs.setLong(7, Long.valueOf(eventProps.getProperty("time")).longValue());
			addEventPs.setLong(8, Long.valueOf(eventProps.getProperty("source")).longValue());

			addEventPs.setString(9, eventProps.getProperty("groupName"));
			
			// A missing owner is stored as the literal string "NULL", not as SQL NULL.
			if(eventProps.getProperty("ownerName") == null)
			{
				addEventPs.setString(10,"NULL");
			}
			else
			{
				addEventPs.setString(10, eventProps.getProperty("ownerName"));
			}

			// for update alert
			boolean isAlertNewlyCreated = false;
			HashMap<String,Integer> alertInfo = alertCache.get(entity);
			NmsLogMgr.EVENTUSER.log("alertInfo:" + alertInfo,1);
			if (alertInfo != null)
			{
			  updateAlertFlag = true;
			  
			
			    // Example: with SEVERITY 3 cached and an event of severity 1, the cache becomes
			    // PREVIOUSSEVERITY 3 and SEVERITY 1, and the UPDATE writes the same pair; the
			    // cache changes before the statement runs.
			    int previousSeverity = alertInfo.get("SEVERITY");
			    alertInfo.put("PREVIOUSSEVERITY", previousSeverity);
			    alertInfo.put("SEVERITY", event.getSeverity());
			    
	        	updateAlertPs.setLong(1, event.getId());
	        	// Widens the int to a long through its decimal string; the value is unchanged.
	        	updateAlertPs.setLong(2, Long.parseLong(previousSeverity+""));
	        	updateAlertPs.setLong(3, event.getSeverity());
	        	updateAlertPs.setString(4, event.getText());
	        	updateAlertPs.setLong(5, event.getTime());
	        	updateAlertPs.setString(6,"NULL"); //No I18N
	        	// The WHERE clause matches on ENTITY, so every Alert row with this entity is
	        	// updated.
	        	updateAlertPs.setString(7, event.getEntity());

			}
			else
			{
				// for add alert
				int previousSeverity = SeverityInfo.getInstance().getSpecialPurposeSeverity();  
				// New alerts take the special-purpose severity as their previous severity, and use
				// the event time as both create and modification time.
				addAlertPs.setLong(1, event.getId());
				addAlertPs.setString(2, event.getGroupName());
				addAlertPs.setString(3, event.getCategory());
				addAlertPs.setLong(4, event.getSeverity());
				addAlertPs.setLong(5, previousSeverity);
				addAlertPs.setString(6, event.getEntity());
				addAlertPs.setLong(7, event.getTime());
				addAlertPs.setLong(8, event.getTime());
				addAlertPs.setString(9, event.getText());
				// The event source must parse as a long, otherwise a NumberFormatException
				// propagates.
				addAlertPs.setLong(10, Long.parseLong(event.getSource()));
				addAlertPs.setString(11, "NULL"); // OWNERNAME
				addAlertPs.setString(12, "NULL"); // WHO
				addAlertPs.setInt(13, 0); // STAGE
				addAlertPs.setInt(14, 0); // PRIORITY
				addAlertPs.setString(15, "NULL"); // MAPNAME
				addAlertPs.setString(16,"NULL"); // WebNMS //No I18N
				
				// The new entity is cached before the insert runs, so that createAlert can read
				// its severities.
				alertInfo = new HashMap<String,Integer>();
	    		alertInfo.put("PREVIOUSSEVERITY", previousSeverity);
	    		alertInfo.put("SEVERITY", event.getSeverity());
			    
				NmsLogMgr.EVENTUSER.log("SETTING ALERT CACHE FOR ENTITY:" + event.getEntity() + " with alertInfo:" + alertInfo, 1);
	    		alertCache.put(entity, alertInfo);
	    		// When an entity's first event is already at clear severity, the event is tagged
	    		// isAlertNewlyCreated, and createAlert moves that tag onto the alert.
	    		if (event.getSeverity()==SeverityInfo.getInstance().getClear()) {
	    			isAlertNewlyCreated = true;
	    			event.setUserProperty("isAlertNewlyCreated", isAlertNewlyCreated+"");
	    		}
			}
			a = createAlert(event);
			alertVector.add(a);
			Date dd = new Date(a.getModTime());
			// In batch mode nothing reaches the database here; rows wait until addEventVectorToDB
			// runs the batches.
			if (isBatch)
			{
				addEventPs.addBatch();
				logStr = new String(
						"New Event with entity "
								+ event.getEntity()
								+ " and id "
								+ event.getId()
								+ " added to batch :"
								+ new java.util.Date(event
										.getTime()));
				NmsLogMgr.EVENTUSER.log(logStr + " " + severityStr(event.getSeverity())+". Event: "+event, 1);
				if (updateAlertFlag)
				{
					updateAlertPs.addBatch();
					if (SeverityInfo.getInstance().isClear(a.getSeverity()))
					{

						logStr = new String(
								"System Clear added to batch: " + dd);

					}
					else
					{
						logStr = new String(
								"Update added to batch:  At "
										+ dd
										+ ". "
										+ severityStr(a.getSeverity())
										+ " from "
										+ severityStr(a
												.getPreviousSeverity()));
					}
					NmsLogMgr.ALERT_AUDITUSER.log(logStr+". Alert: "+a, 1);
					batchWatcher.put("UPDATE_ALERT",true);
				}
				else
				{
					addAlertPs.addBatch();
					logStr = new String(
							"New Alert with entity " + a.getEntity() + " added to batch : "
									+ new java.util.Date(a.getModTime()));

					NmsLogMgr.ALERT_AUDITUSER.log(logStr + " "
							+ severityStr(a.getSeverity())
							+ ". Alert: " + a, 1);
					batchWatcher.put("ADD_ALERT",true);
				}
			}
			else
			{
				// Immediate path: the event row is written first, then the event goes to the sync
				// buffer and, if enabled, to AlarmsOneBuffer as a freshly built alert. That alert
				// never carries isAlertNewlyCreated, because the createAlert call above already
				// removed it from the event.
				addEventPs.execute();
				addEventToPushBuffer(event);
				if(AlarmsOneUtil.isAlarmsOneEnabled()){
					AlarmsOneBuffer.addAlertToBuffer(createAlert(event));
				}
				logStr = new String("New Event with entity "
						+ event.getEntity() + " and id " + event.getId()
						+ " generated :"
						+ new java.util.Date(event.getTime()));
				NmsLogMgr.EVENTUSER.log(logStr + " "+ severityStr(event.getSeverity())+". Event: "+event, 1);
				if (updateAlertFlag)
				{
					updateAlertPs.execute();

					if (SeverityInfo.getInstance().isClear(a.getSeverity())) {
						logStr = new String("System Clear for entity "
								+ a.getEntity() + ": " + dd);
					} else {
						logStr = new String("Update for entity "
								+ a.getEntity() + ":  At " + dd + ". "
								+ severityStr(a.getSeverity()) + " from "
								+ severityStr(a.getPreviousSeverity()));
					}
					NmsLogMgr.ALERT_AUDITUSER.log(logStr+". Alert: "+a, 1);
				}
				else
				{
					try
					{
						addAlertPs.execute();
						logStr = new String("New Alert with entity "
								+ a.getEntity()
								+ " generated : "
								+ new java.util.Date(a
										.getModTime()));
						NmsLogMgr.ALERT_AUDITUSER.log(logStr
								+ " "
								+ severityStr(a.getSeverity())+". Alert: "+a, 1);
					}
					catch (SQLException sqe)
					{
						// A failed insert is logged and its cache entry dropped, so the entity's
						// next event tries an insert again; the exception is not rethrown.
						NmsLogMgr.ALERTERR.fail("Failed to add alert for alert props "
										+ a.getProperties().toString(), sqe);
						alertCache.remove(a.getEntity());


					}
				}
			}
			
			// Only on the admin server with "am.admin.exportalert" set, and only for alerts in
			// group "AppManager".
			if(EnterpriseUtil.isAdminServer() && DBUtil.getServerConfigValueasBoolean("am.admin.exportalert") && "AppManager".equals(a.getGroupName())) {
				AlertMarkerHandler.trigger(a);
			}
			
			try{
			// Stores the event time as "am.alert.modify.time"; any exception here is printed and
			// does not stop the method.
			if(AlarmsOneUtil.isAlarmsOneIntegrated())
			{
				DBUtil.insertOrUpdateGlobalConfigValue("am.alert.modify.time",new String(String.valueOf(event.getTime())));
			}
			}catch(Exception e){e.printStackTrace();}
		}
		catch (SQLException se)
		{
			// Push mode with a message containing "Duplicate entry" or with a null message:
			// swallowed. Push mode with any other message: rethrown. Non-push mode: always
			// rethrown.
			NmsLogMgr.EVENTERR.log("addEventToDB : Adding Events to DB failed :"+eventProps+" with exception message:"+se.getMessage(),1);
			se.printStackTrace();
			String msg = se.getMessage();
			if(msg!=null)
			{
				if(msg.indexOf("Duplicate entry")==-1)
				{
					if(eventAddedUsingPushModel)
					{
						throw se;
					}
				}
			}
			if(eventAddedUsingPushModel==false)
			{
				throw se;
			}
		}
	}
	
	/**
	 * Queues every event, then runs the event batch, followed by the alert insert and alert update
	 * batches only if they were flagged. On an SQLException the cache is reloaded for these
	 * entities and each event is added again individually; those individual calls can throw from
	 * inside the finally block.
	 */
	private void addEventVectorToDB(Vector eventVec, boolean isBatch,Vector alertVector) throws SQLException
	{
		Enumeration en = eventVec.elements();

		Event event = null;

		while (en.hasMoreElements())
		{
			event = (Event) en.nextElement();
			addEventToDB(event, isBatch,alertVector);
		}

		final String THIS = "addEventVectorToDB : ";
		boolean isEventAddedSuccessfully = false;
		if (isBatch)
		{
			NmsLogMgr.EVENTUSER.log("batchWatcher:"+batchWatcher,4);	
			int totalSize = 0;
			int eventAddedSize = 0;
			int alertAddedSize = 0;
			int alertUpdatedSize = 0;
			// A flag present with any value counts as set; an absent flag means that batch is
			// empty and is skipped.
			boolean executeAddBatchAlert = (batchWatcher.get("ADD_ALERT")==null)?false:true;
			boolean executeUpdateBatchAlert = (batchWatcher.get("UPDATE_ALERT")==null)?false:true;
			try
			{
				// totalSize adds the lengths of the batch result arrays. Example: 5 events with 2
				// new alerts and 3 updates gives 5 + 2 + 3 = 10.
				eventAddedSize = addEventPs.executeBatch().length;
				totalSize = totalSize +eventAddedSize;
				
				NmsLogMgr.EVENTUSER.log(THIS+ "Events added successfully :"
						+ eventVec.size()+" and totalSize of queries executed:"+eventAddedSize,1);	
				if(executeAddBatchAlert){//Executed only if new alerts were added to the batch
				alertAddedSize = addAlertPs.executeBatch().length;
				totalSize = totalSize + alertAddedSize;
				
				NmsLogMgr.EVENTUSER.log(THIS + "Alert added successfully :"
						+ eventVec.size()+" and totalSize of queries executed:"+alertAddedSize,1);
				}
				if(executeUpdateBatchAlert){//Executed only if alert updates were added to the batch
				alertUpdatedSize = updateAlertPs.executeBatch().length;
				totalSize = totalSize + alertUpdatedSize;
				NmsLogMgr.EVENTUSER.log(
						THIS
								+ "Alert updated successfully :" + eventVec.size()+" and totalSize of queries executed:"+alertUpdatedSize,1);				
				}
				
				NmsLogMgr.ALERT_AUDITUSER.log(
						THIS
								+ "Total Number of Events :" + eventVec.size()+" and totalSize of queries executed:"+totalSize,1);				
				isEventAddedSuccessfully = true;
			}
			catch (SQLException sqe)
			{
				NmsLogMgr.EVENTERR.log(
						THIS
								+ "Error while adding events in db. Total Number of Events :" + eventVec.size()+" and totalSize of queries executed:"+totalSize,1);
				sqe.printStackTrace();
			}
			finally
			{
				// Cleared whether or not the batch succeeded, so flags never carry over to the
				// next vector.
				batchWatcher.clear();
				if (isEventAddedSuccessfully)
				{
					// Sync and AlarmsOne buffering happen here only after a fully successful
					// batch; on failure each event is buffered inside addEventToDB instead.
					addEventToPushBuffer(eventVec);
					if(AlarmsOneUtil.isAlarmsOneEnabled()){
						Enumeration en1 = eventVec.elements();

						Event event1 = null;

						while (en1.hasMoreElements())
						{
							event1 = (Event) en1.nextElement();
							AlarmsOneBuffer.addAlertToBuffer(createAlert(event1));
						}					
					}
				}
				else
				{
					NmsLogMgr.ALERT_AUDITUSER.log("Adding events/alert in batch failed for the events list and try adding individually.",1);
					// The batch pass has already moved the cached severities forward, so they are
					// reloaded from the database before the retry recomputes them.
					refreshAlertCache(eventVec);
					en = eventVec.elements();

					while (en.hasMoreElements())
					{
						event = (Event) en.nextElement();
						addEventToDB(event, false,alertVector);
					}
				}
			}
		}	
	}
	/**
	 * Builds an Alert from the event and the entity's cached severities, and expects the entity to
	 * be cached already, which addEventToDB ensures first.
	 */
	public Alert createAlert(Event fail) {
		final Alert a = new Alert();// First create the alert object.
		a.setId(fail.getId());
		a.setMessage(fail.getText());
		a.setSource(fail.getSource());
		a.setSeverity(fail.getSeverity());
		
		HashMap<String,Integer> map = getAlertCacheInfo(fail.getEntity());
		// The cached SEVERITY replaces the event severity set just above.
		a.setSeverity(map.get("SEVERITY"));
		a.setPreviousSeverity(map.get("PREVIOUSSEVERITY"));
			
		a.setCategory(fail.getCategory());
		a.setEntity(fail.getEntity());
		a.setOwnerName(fail.getOwnerName());

		a.setCreateTime(fail.getTime());
		a.setModTime(fail.getTime());
		a.setWebNMS(fail.getWebNMS());
		// Notes fall back to a placeholder when the text is null, blank or "null" in any case.
		if(fail.getText() != null && !fail.getText().trim().equals("")
			&& !fail.getText().trim().equalsIgnoreCase("null"))
		{
			a.setNotes(fail.getText());
		}
		else
		{
			a.setNotes("<New Alert Generated with null text>");
		}
		// The group name is copied only when it is non-empty and not exactly "null"; this check is
		// case-sensitive, unlike the text check.
		if(fail.getGroupName() != null && !fail.getGroupName().equals("")
			&& !fail.getGroupName().equals("null"))
		{
			a.setGroupName(fail.getGroupName());
		}
		// Removing the property means only the first alert built from an event carries the flag.
		String isAlertNewlyCreated = fail.removeUserProperty("isAlertNewlyCreated");
		if(isAlertNewlyCreated != null)
		{
			a.setUserProperty("isAlertNewlyCreated", isAlertNewlyCreated+"");
		}
		return a;
	}
	
	/**
	 * Severities with no known name are shown as "All".
	 */
	private String severityStr(int sev) {
		String name = SeverityInfo.getInstance().getName(sev);
		if (name == null) name = "All";
		return name;
	}

	/**
	 * Sets WHO on every Alert row for the alert's entity, then buffers the passed alert when
	 * AlarmsOne is enabled; SQL failures are wrapped in NmsStorageException.
	 */
	public void pickUpAlert(Alert alert, String who) throws NmsStorageException {

		String entity = alert.getEntity();
		try {
			updateAlertWhoPS.setString(1, who);
			updateAlertWhoPS.setString(2, entity);
			updateAlertWhoPS.execute();
			if(AlarmsOneUtil.isAlarmsOneEnabled()){
				AlarmsOneBuffer.addAlertToBuffer(alert);
			}
		}
		catch (SQLException sqe) {
			throw new NmsStorageException(sqe.getMessage(), sqe);
		}
	}

	public void unPickAlert(Alert alert, String who) throws NmsStorageException {

		String entity = alert.getEntity();
		try {
			// Binding null clears WHO for every row with this entity.
			updateAlertWhoPS.setString(1, null);
			updateAlertWhoPS.setString(2, entity);
			updateAlertWhoPS.execute();
		}
		catch (SQLException sqe) {
			throw new NmsStorageException(sqe.getMessage(), sqe);
		}
	}
	
    public void refreshAlertCache(){
        // A null vector reloads every qualifying alert.
        refreshAlertCache(null);
    }
    
    public void refreshAlertCache(Vector eventVec)
    {
        // Reads alerts whose SOURCE matches a managed object's RESOURCEID and whose ENTITY is not
        // '-1'. Entries are set or overwritten, never removed, so cached entities with no matching
        // row keep their entries.
        String alertQuery = "SELECT SEVERITY, PREVIOUSSEVERITY, ENTITY FROM " +
        		"Alert, AM_ManagedObject WHERE ENTITY!='-1' AND Alert.SOURCE=AM_ManagedObject.RESOURCEID";
        ResultSet result = null;
        if(eventVec != null)
        {
            StringBuffer buff = new StringBuffer();
            String delimiter = "";
            Enumeration en = eventVec.elements();
            while (en.hasMoreElements())
            {
                Event event = (Event)en.nextElement();
                // quotes are doubled so the entity stays inside the SQL literal
                buff.append(delimiter + "'" + String.valueOf(event.getEntity()).replace("'", "''") + "'");
                // Example: entities a and b'c give 'a','b''c'; the delimiter is empty only before
                // the first value, and a null entity becomes 'null' through String.valueOf.
                if ("".equals(delimiter))
                {
                    delimiter = ",";
                }
            }
            String criteriaStr = buff.toString();
            // An empty vector leaves the query unrestricted, so every qualifying alert is
            // reloaded.
            if(!criteriaStr.equals(""))
            {
                alertQuery = alertQuery + " AND ENTITY IN ("+ criteriaStr + ")";
                NmsLogMgr.EVENTUSER.log("Alert query in refreshAlertCache is " + alertQuery,3);
            }
        }
        try
        {
            result = AMConnectionPool.executeQueryStmt(alertQuery);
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
            // On failure it logs and returns, keeping the rows already read into the cache; the
            // finally block still closes the result set.
            NmsLogMgr.EVENTERR
                    .fail(
                            "Exception occured in AMEventRelationalHandler on refreshing the cache",
                            se);
            return;
        }
        finally
        {
            AMConnectionPool.closeResultSet(result);
        }       
    }
	
	
	private void addEventToPushBuffer(Object obj){
		
		// Events are buffered only on a registered managed server where admin sync and push-model
		// sync are enabled and the admin server reports events as synched.
		boolean isManagedServer = EnterpriseUtil.isManagedServer() && EnterpriseUtil.isMASRegistered();	
		boolean isSyncEnabled = EnterpriseUtil.isAdminSyncEnabled() && AMEventBuffer.getInstance().isPushModelSynchingEnabled();
				
		if(isManagedServer && isSyncEnabled && AMEventBuffer.getInstance().isEventSynchedInAdminServer()){
			// Accepts an Event or a Vector of Events; any other type is ignored.
			if(obj instanceof Event){
				Event event = (Event)obj;
				AMEventBuffer.getInstance().addObject(event);
			}else if(obj instanceof Vector){
				Vector eventVec = (Vector)obj;
				Enumeration en = eventVec.elements();
				while (en.hasMoreElements())
				{
					Event event = (Event)en.nextElement();
					AMEventBuffer.getInstance().addObject(event);
				}
			}
		}
	}
}
