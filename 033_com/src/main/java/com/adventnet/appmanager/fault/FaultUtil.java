/*
 * Collects static fault-handling helpers built around the alert and event stores and the
 * AMCacheHandler cache. An incoming event goes through addEvent, which drops suppressed events and
 * repeated clears, caches the event under its "resourceId_attributeId" entity, and hands it to the
 * event API or straight to action triggering. addEvent then escalates the event through RCA to
 * parent resources and monitor groups. The deletion helpers remove alerts, events, polling state,
 * actions and thresholds from the database and the cache, and re-run escalation so that parents
 * recompute. Mutable static fields hold state shared by every caller: flags that the refresh
 * methods load from AM_GLOBALCONFIG, the health and availability id lists, the polls-count table
 * and the cached gateway status.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.File;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.io.IOException;
import java.sql.Connection;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.ChildMOHandler;
import com.adventnet.appmanager.util.PingTestConstants;
import com.calvodex.appmanager.util.WEBAgentUtil;
import com.me.apm.fault.threshold.util.ThresholdUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.adventnet.appmanager.util.ActionProfile;
import java.util.Map;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import java.sql.Statement;
import java.util.Collections;
import java.util.Set;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.util.Comparator;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.me.apm.server.audit.AuditUtil;
import java.util.Enumeration;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONException;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.StartUtil;

/*
 * Fault and alert handling: deleting alerts and events, building status
 * properties, adding events with escalation and group rule handling, and
 * loading MIB operations.
 *
 * Static helpers for event escalation, threshold display text, gateway reachability and MBean
 * operation actions. The gateway fields are shared by all callers.
 *
 * Static helpers for fault handling: MBean operation actions, thread dump links, the alert
 * template link and template tag replacement.
 *
 * Static helpers over the alert and event cache in AMCacheHandler. Entities are keyed as
 * "resourceId_attributeId".
 */
public final class FaultUtil  
{
	
	/**
	 * Alert API looked up once when the class loads. deleteAlertsForEntity does nothing at all
	 * when this lookup gave null.
	 */
	static AlertAPI api = (AlertAPI) NmsUtil.getAPI("AlertAPI");
    /**
     * Set by the retry loop in the static block, which keeps polling until the lookup returns an
     * instance. addEvent therefore calls it without a null check.
     */
    static EventAPI eventApi = null;
	/**
	 * Separators for status Property keys: entity "12_34" becomes key "12#34", with
	 * "12#34#MESSAGE" and "12#34#TIME" holding its message and time.
	 */
	public static final String STATUS_SEPARATOR = "#";
	public static final String MESSAGE_SEPARATOR = "MESSAGE";
	public static final String TIME_SEPARATOR = "TIME";
	public static final String RCA_SEPARATOR = " --> ";
	/**
	 * getEventGroup returns only the first two of these group names; clearAlert compares a stored
	 * group with the trap group name when it picks the event source.
	 */
	public static final String APPMANAGER_EVENT_GROUP = "AppManager";
	public static final String APPMANAGER_COMPONENT_EVENT_GROUP = "AppManager_Component";
	public static final String APPMANAGER_TRAP_EVENT_GROUP ="AppManager_Trap";
	public static final String APPMANAGER_OPMTRAP_EVENT_GROUP ="AppManager_OPM_Trap";
	/**
	 * Severity codes. Code in this class mostly compares the raw numbers 1, 4 and 5; the gateway
	 * status reuses 5 for up and 1 for down.
	 */
	public static final int CRITICAL = 1;
	public static final int WARNING = 4;
	public static final int CLEAR = 5;
	/**
	 * Attribute type codes passed as attributeType. UNKNOWN (-1) matches the -1 the short addEvent
	 * overloads pass when no type is known. AVAILABILITY shares the value 1 with CRITICAL, so the
	 * meaning of a 1 depends on which parameter carries it.
	 */
	public static final int AVAILABILITY= 1;
	public static final int UNKNOWN = -1;
	public static final int HEALTH = 2;
	public static final int OTHER_ATTRIBUTES = 0;
	public static final int STRING_ATTRIBUTES = 3;
	public static final int CONF_STRING_ATTRIBUTES = 5;
	public static final int CONF_NUMERIC_ATTRIBUTES = 6;
	public static final int FLOAT_ATTRIBUTES = 7;
	public static final int DERIVED_ATTRIBUTES = 8;
	public static final int EVENT_ATTRIBUTES = 19;
	public static final int ANOMALY_ATTRIBUTES = 9;
	/**
	 * GROUP_AVAILABILITY and GROUP_HEALTH equal the categories "17" and "18". addEvent checks for
	 * those categories before it runs the monitor group rules, and the RCA helpers apply them with
	 * types 1 and 2.
	 */
	public static final int GROUP_AVAILABILITY = 17;
	public static final int GROUP_HEALTH = 18;
	/**
	 * Shared connection pool used by the instance-style calls below; most methods also call the
	 * static AMConnectionPool methods directly.
	 */
	static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Allowed consecutive polls per severity, keyed "1", "4", "5" and "min_1", "min_4", "min_5",
     * with String values. Each key starts at "1" and refreshAllowedConsecutivePollsCount
     * overwrites it from the global config.
     */
    public static Hashtable severityVsPollsCount = new Hashtable();

    /**
     * Loaded from the "actions.enabled" global config key by refreshActionsEnabledStatus, and
     * written there as the default when the key is missing.
     */
    public static boolean ACTIONS_ENABLED = true;

	/**
	 * Read or seeded under the "PluginActionsEnabled" key, but only when PluginUtil.isPlugin() is
	 * true.
	 */
	public static boolean pluginActionsEnabled=true;
	
	/**
	 * Overwritten by refreshRCAEnabledStatus only when a RCAENABLED row exists; otherwise it keeps
	 * its current value.
	 */
	public static boolean rcaEnabled = true;
	
	
	/**
	 * Set from the "append.complete.info.to.sms" global config row when one exists.
	 */
	public static boolean APPEND_FULL_INFO_TO_SMS = false;

	/**
	 * Gateway check settings set by refreshGatewayCheckParameters. GATEWAY_NAME starts as the
	 * local host name from the static block.
	 */
	public static boolean GATEWAY_CHECK_ENABLED = false;
	public static String GATEWAY_NAME = null;
	/**
	 * Last ping result (5 for up, 1 for down), or -1 before the first ping.
	 * GATEWAY_STATUS_UPDATED_TIME holds the epoch millis of that ping.
	 */
	private static int GATEWAY_STATUS = -1;
	private static long GATEWAY_STATUS_UPDATED_TIME= -1L;
	/**
	 * Five minutes. updateAndProvideGatewayStatus writes the same span as the literal 300000 ms.
	 */
	private final static int GATEWAY_RECHECK_INTERVAL_IN_MINUTES = 5;

	/**
	 * Attribute ids that count as monitor health and availability, as Strings.
	 * handleEventEscalation, isHealthId, isAvailabilityId and addEvent test membership here. The
	 * static block fills both lists in pairs, appendHealthandAvailIds adds ids from the database,
	 * and duplicates are allowed.
	 */
	protected static Vector allMonitorHealthIDs = new Vector();
	protected static Vector allMonitorAvaIDs = new Vector();
    /**
     * Filled once in the static block; the getter methods return these cached strings and never
     * reload the files.
     */
    private static String defaultMailTpl = "";
    private static String htmlMailTpl = "";

	/**
	 * Maps threshold condition codes to display text, for example "GE" to ">=".
	 * getThresholdDetailsForHistoryData uses it to build readable threshold text.
	 */
	public static Hashtable<String, String> conditionNumericRepHash = new Hashtable<String, String>();
	
	// Contains the settings for the REPEAT ACTIONS Option
	public static boolean REPEAT_ACTIONS_FOR_AVAILABILITY	= false;
	/**
	 * Repeat-action flags loaded by refreshRepeatActionsStatus. A health repeat count of -1 also
	 * sets repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH.
	 */
	public static boolean REPEAT_ACTIONS_FOR_HEALTH	= false;
	public static boolean repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED = false;
	public static int repeat_ACTIONS_FOR_HEALTH_COUNT = 1;
	public static boolean repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH = false;
	public static boolean REPEAT_ACTIONS_FOR_ATTRIBUTES = false;
	public static final int MAILFORMAT_MIME = 0;
	public static final int MAILFORMAT_PLAIN = 1;
	public static final int MAILFORMAT_HTML = 2;
	/**
	 * Resolved once through getString while the class initializes.
	 */
	public static String ALERTCONFIG_TEXT = getString("am.webclient.common.util.ALERTCONFIG_TEXT");	

	public static boolean ADVANCED_USER = false;
	/**
	 * Splitter strings resolved once from their i18n keys when the class loads.
	 */
	public static String eventTextSplitterString = getString("am.fault.eventtextsplitterbeginning");
	public static String eventTextSplitterEnd = getString("am.fault.eventtextsplitterend");
	public static String customTextSplitterString = getString("am.fault.eventtextcustomstring");
    private static int dumpCount = 0;
	private static int lastEventId=0;
	/**
	 * Built lazily by getMibOps and then reused for every later call.
	 */
	public static MibOperations mibOps = null;
	public static String trapHostResolve = "am.trap.hostresolve";
	/**
	 * Created on first use and refilled on every call by getRealCondition.
	 */
	public static HashMap  conditionVsNumericRep = null;
    /**
     * Maps each severity to its threshold columns in the order condition, value, polls-to-try;
     * CLEAR uses the INFO columns. Insertion order is kept: critical, warning, clear.
     */
    public static final LinkedHashMap<Integer, String[]> SEVERITY_VS_COLUMN_MAP = new LinkedHashMap<Integer, String[]>();
    /**
     * Cache built by getAttrbIdsToCallAddEventWhenSameState. It stays null until that method first
     * runs.
     */
    private static ArrayList<Integer> attrbIdsToaddEventWhenSameState = null;

    public static final ArrayList<String> WINDOWS_PRINTQUEUE_ATTRS = new ArrayList<String>(Arrays.asList("Total Pages", "Document Size", "Waiting Time", "Status"));

    static{
		try {
			// The local host name is the default gateway; it falls back to "localhost" when the
			// lookup fails.
			GATEWAY_NAME = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e) {
			GATEWAY_NAME = "localhost";
		}
		// Each severity and min_ key starts with one allowed poll, so
		// getConsecutivePollsAllowedForSeverity works before the database values load.
		severityVsPollsCount.put("1", "1");
		severityVsPollsCount.put("4", "1");
		severityVsPollsCount.put("5", "1");
		severityVsPollsCount.put("min_1", "1");
		severityVsPollsCount.put("min_4", "1");
		severityVsPollsCount.put("min_5", "1");

		// The two arrays are paired by index: entry i of ava is added together with entry i of
		// health. The loop below runs over ava's length, so the arrays must stay the same length.
		String[] ava = {"2500","308","1860","700","1900","3100","115","2400","1700","152","162","1850","1500","1750","1100","15","400","404","1400","217","526","1200","800","1000","1300","1650","1950","1930","2600","8500","2000","2100","1350","2200","2300","1450","1470","1370","3201","4300","8000","7070","3401","3501","1390","7101","6101","3600","6008","6000","9000","3702","4000","1970","9200","2701","3301","8110","40602","40572","40702","40802","40902","41002","42002"};
		String[] health = {"2501","309","1861","701","1901","3101","116","2401","1701","153","163","1851","1501","1751","1101","16","401","405","1401","218","527","1201","801","1001","1301","1651","1951","1931","2601","8501","2001","2101","1351","2201","2301","1451","1471","1371","3202","4301","8001","7071","3402","3502","1391","7100","6102","3601","6009","6001","9001","3703","4001","1971","9201","2702","3302","8111","40601","40571","40701","40801","40901","41001","42001"};

		for (int i=0; i<ava.length; i++) {
			allMonitorAvaIDs.add(ava[i]);
			allMonitorHealthIDs.add(health[i]);
		}
		// Adds the availability and health attribute ids defined in AM_ATTRIBUTES after the fixed
		// ones. Lookups only use contains or indexOf, so an id listed twice does no harm.
		appendHealthandAvailIds();

		// The default template is built first because getHTMLMailTpl returns
		// getDefaultMailTemplate() when the HTML file cannot be read. In the other order the
		// fallback would still be empty.
		defaultMailTpl = getDefaultMailTpl();
		htmlMailTpl = getHTMLMailTpl();

		// Codes and texts are matched by index, so "LT" maps to "<" and "CT" maps to the localized
		// "contains" text. Both arrays must stay the same length and order.
		String[] conditionValues = new String[]{"LT","GT","EQ","NE","LE","GE","CT","DC","QL","NQ","SW","EW"};
		String[] conditionNumericRep = new String[]{"<",">","=","!=","<=",">=",getString("am.fault.conditions.string.contains"), getString("am.fault.conditions.string.doesnotcontain"),getString("am.fault.conditions.string.equalto"), getString("am.fault.conditions.string.notequalto"),getString("am.fault.conditions.string.startswith"), getString("am.fault.conditions.string.endswith")};

		for(int i=0;i<conditionValues.length;i++){
			conditionNumericRepHash.put(conditionValues[i], conditionNumericRep[i]);
		}

		// Class initialization blocks here until the EventAPI is available. A null lookup sleeps
		// 100 ms before the next try. A thrown exception is printed and retried at once, without
		// the sleep.
		while(eventApi == null){
			try{
				eventApi = (EventAPI)NmsUtil.getAPI("EventAPI");
				if(eventApi == null){
					Thread.sleep(100);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
	// CRITICAL reads the CRITICALTHRESHOLD columns and CRITICAL_POLLSTOTRY; WARNING and CLEAR
	// follow the same pattern.
	SEVERITY_VS_COLUMN_MAP.put(CRITICAL,new String[]{"CRITICALTHRESHOLDCONDITION","CRITICALTHRESHOLDVALUE","CRITICAL_POLLSTOTRY"});
    SEVERITY_VS_COLUMN_MAP.put(WARNING,new String[]{"WARNINGTHRESHOLDCONDITION","WARNINGTHRESHOLDVALUE","WARNING_POLLSTOTRY"});
    SEVERITY_VS_COLUMN_MAP.put(CLEAR,new String[]{"INFOTHRESHOLDCONDITION","INFOTHRESHOLDVALUE","CLEAR_POLLSTOTRY"});
    
    }// end of static block
	/**
	 * Removes every trace of one "resourceId_attributeId" entity: the alert, its events, the
	 * cached event, and the consecutive polls data. It then re-runs escalation so parent resources
	 * recompute without this alert.
	 */
	public static void deleteAlertsForEntity(String entity)
    {
    	System.out.println("Fault: Inside deleteAlertsForEntity for Entity "+entity);
		PreparedStatement ps=null;
		// Without an AlertAPI nothing is deleted, not even the Event rows.
		if(api != null)
		{
			try {
				// If the alert can be checked out, it is deleted through the API; otherwise the
				// Alert row is removed with plain SQL. The literal statement text is passed to
				// EnterpriseUtil.addUpdateQueryToFile either way.
				Alert todelete= api.checkOutIfAvailable(entity);
				if(todelete != null)
				{
					api.deleteAlert(todelete,true);
					String deletequery = "delete from Alert where ENTITY='"+entity+"'";
					EnterpriseUtil.addUpdateQueryToFile(deletequery);
				}else
				{
					ps=AMConnectionPool.getConnection().prepareStatement("delete from Alert where ENTITY=?");
					ps.setString(1,entity);
					String deletequery = "delete from Alert where ENTITY='"+entity+"'";
					ps.executeUpdate();
					EnterpriseUtil.addUpdateQueryToFile(deletequery);
					AMConnectionPool.closePreparedStatement(ps);
					
				}
				// Event rows are deleted whether or not an alert existed.
				ps=AMConnectionPool.getConnection().prepareStatement("delete from Event where ENTITY=?");
				ps.setString(1,entity);
				String deletequery = "delete from Event where ENTITY='"+entity+"'";
				ps.executeUpdate();
				EnterpriseUtil.addUpdateQueryToFile(deletequery);
				
				// The entity must contain "_". Without it the second nextToken throws, the generic
				// catch logs the failure, and the cache, polls and escalation steps are skipped.
				StringTokenizer tokens = new StringTokenizer(entity,"_");
				String resourceID = tokens.nextToken();
				String attributeID = tokens.nextToken();
				
				// Cache and polling state are cleared before escalation, so the RCA run does not
				// read the removed state.
				deleteEventFromCache(entity);
				removeConsecutivePollsData(resourceID,attributeID);
				// -100 is only a placeholder type. With the deletion flag true,
				// handleEventEscalation replaces it with 2 or 1 from the health and availability
				// lists.
				handleEventEscalation(resourceID,attributeID,null,-100,System.currentTimeMillis(),true);
			} catch (Exception e) {
				AMLog.fatal("Fault : Exception in deleting Alerts for Attribute:"+entity);
				e.printStackTrace();
			}finally {
					AMConnectionPool.closePreparedStatement (ps) ;
			}
		}
    }
	
	/**
	 * Deletes alerts for every entity whose source is this resource: first the entities found in
	 * Event, then those found in Alert.
	 */
	public static void deleteAlertsForResource(String resId)
    {
		Long resid = null;
		try {
			// A resource id that cannot be parsed stops the method before any query runs.
			resid = AMSecurityUtil.parseLong(resId);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		String query = "SELECT DISTINCT(ENTITY) FROM Event WHERE SOURCE="+resid;
		AMLog.debug("FaultUtil deleteAlertsForResource query: " + query);
		ResultSet rs = null;
		try {
			if (resid != null) {
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					AMLog.debug("FaultUtil  entity: "+rs.getString("ENTITY")+"   for resid:  "+resid);
					// deleteAlertsForEntity also clears the Alert row for each entity, so the
					// second pass below only finds entities that had an alert but no events.
					deleteAlertsForEntity(rs.getString("ENTITY"));
				}
			}
		}catch (SQLException se) {
			AMLog.debug("Exception in Event FaultUtil.deleteAlertsForResource("+resid+")");
			se.printStackTrace();
		} finally {
			try {
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				AMLog.debug("Exception while closing the result set in deleteAlertsForResource() with resid:" + resid);
				e.printStackTrace();
			}
			AMConnectionPool.closeStatement(rs);
		}

		// Second pass over Alert for entities that have no Event rows.
		String alertQuery = "SELECT DISTINCT(ENTITY) FROM Alert WHERE SOURCE="+resid;
		AMLog.debug("FaultUtil deleteAlertsForResource query: " + alertQuery);
		ResultSet rs1 = null;
		try {
			if (resid != null) {
				AMConnectionPool.getInstance();
				rs1 = AMConnectionPool.executeQueryStmt(alertQuery);
				while(rs1.next()){
					AMLog.debug("FaultUtil  entity: "+rs1.getString("ENTITY")+"   for resid:  "+resid);
					deleteAlertsForEntity(rs1.getString("ENTITY"));
				}
			}
		}catch (SQLException se) {
			AMLog.debug("Exception in Alert FaultUtil.deleteAlertsForResource("+resid+")");
			se.printStackTrace();
		} finally {
			try {
				if(rs1 != null){
					AMConnectionPool.closeStatement(rs1);
				}
			} catch (Exception e) {
				AMLog.debug("Exception while closing the result set in deleteAlertsForResource() with resid:" + resid);
			}
			AMConnectionPool.closeStatement(rs1);
		}
    }

    /**
     *Method to get the status of the Health and Availability ids of the
     * resources
     * @param listOfResourceIDs
     * @param listOfAttributeIDs
     * @return
     */
    public static Properties getStatus(List listOfResourceIDs,List listOfAttributeIDs){
        // Delegates to the three-argument version with extDevice false.
        return getStatus(listOfResourceIDs,listOfAttributeIDs,false);
    }
    
    /**
     * Builds status Properties from a list of full entities. Unlike the list-of-ids version, it
     * adds no TIME key.
     */
    public static Properties getStatus(List allEntity,boolean extDevice){
	try{
            // An empty list gives empty Properties without a query.
            if(allEntity.size()<=0){
                return new Properties();
            }
            // Depending on AMCacheHandler.isCache, the latest events come from the cache or from
            // the Alert and Event tables.
            HashMap<String, HashMap<String,String>> eventsInfo= getLatestEvent(allEntity,extDevice);
            Iterator<String> key = eventsInfo.keySet().iterator();
            Properties toReturn = new Properties();
            while(key.hasNext()){
                    String entity = key.next();
                    HashMap<String,String> eventInfo = (HashMap<String,String>)eventsInfo.get(entity);
                    try{
                            if(toReturn.getProperty(entity) == null){
                                    // Example: entity "1001_2" with severity 1 gives "1001#2"="1"
                                    // and "1001#2#MESSAGE" holding the decoded message text.
                                    entity = entity.replace("_", "#");
                                    toReturn.setProperty(entity, ""+eventInfo.get("SEVERITY"));
                                    toReturn.setProperty(entity+FaultUtil.STATUS_SEPARATOR+FaultUtil.MESSAGE_SEPARATOR,EnterpriseUtil.decodeString( eventInfo.get("MESSAGE")));//No I18N
                            }
                    }catch (NullPointerException e) {
                            
                    }catch (Exception e) {
                            e.printStackTrace();
                    }
            }

		return toReturn;
	}catch(Exception e){
		e.printStackTrace();
		return new Properties();
	}
}
    	
	/**
	 * Builds status Properties for every entity that combines one of the resource ids with one of
	 * the attribute ids and has a latest event.
	 */
	public static Properties getStatus(List listOfResourceIDs,List listOfAttributeIDs,boolean extDevice)
	{

		try{
			// If either list is empty, no query runs and empty Properties are returned.
			if(listOfResourceIDs.size()<=0 || listOfAttributeIDs.size()<=0){
				return new Properties();
			}
			// Only entities with a stored event appear in the map, so a combination with no alert
			// or event is simply missing from the result.
			HashMap<String, HashMap<String,String>> eventsInfo= getLatestEvent(listOfResourceIDs,listOfAttributeIDs,extDevice);
			Iterator<String> key = eventsInfo.keySet().iterator();
			Properties toReturn = new Properties();
			while(key.hasNext()){
				String entity = key.next();
				HashMap<String,String> eventInfo = (HashMap<String,String>)eventsInfo.get(entity);
				try{
					if(toReturn.getProperty(entity) == null){
						entity = entity.replace("_", "#");
						toReturn.setProperty(entity, ""+eventInfo.get("SEVERITY"));
						toReturn.setProperty(entity+FaultUtil.STATUS_SEPARATOR+FaultUtil.MESSAGE_SEPARATOR,EnterpriseUtil.decodeString( eventInfo.get("MESSAGE")));//No I18N
						// Adds the event time under "#TIME", for example "1001#2#TIME".
						toReturn.setProperty(entity+FaultUtil.STATUS_SEPARATOR+FaultUtil.TIME_SEPARATOR,eventInfo.get("TIME"));

					}
				}catch (NullPointerException e) {
				}catch (Exception e) {
					e.printStackTrace();

				}
			}
			return toReturn;
		}catch(Exception e){
			e.printStackTrace();
			return new Properties();
		}
	}
		
		/**
		 * Two-argument form: the event goes through the event API, not straight to action
		 * triggering.
		 */
		public static void addEvent(Event event,int attributeType,String resourceType) throws FaultException,NmsStorageException,RemoteException{
			addEvent(event,attributeType,resourceType,false);
		}
		/**
		 * Keeps maintenance suppression in force (generateEvent false).
		 */
		public static void addEvent(Event event,int attributeType,String resourceType,boolean pushEventImmediately) throws FaultException,NmsStorageException,RemoteException{
			addEvent(event,attributeType,resourceType,pushEventImmediately,false);
		}
		/**
		 * Main entry point for new events: filter, cache, dispatch, then escalate. The event
		 * category must be a numeric attribute id and the source a numeric resource id; otherwise
		 * parseInt throws NumberFormatException to the caller.
		 */
		public static void addEvent(Event event,int attributeType,String resourceType,boolean pushEventImmediately,boolean generateEvent) throws FaultException,NmsStorageException,RemoteException{                    
        	int attributeId = Integer.parseInt(event.getCategory());
                // Events for resources in maintenance are dropped, except datastore attributes
                // listed in Constants and events forced with generateEvent, such as the clear
                // event from clearAlert.
                if (!Constants.vmwareDatastoreESXAttrib.contains(attributeId) && AMCacheHandler.isSuppressAlertsDuringMaintenance(event.getSource()) && !generateEvent){
                    return;
                }
                String tempCurrnet = event.getSeverity() + "";//NOI18N
                String tempEntity = event.getSource() + "_" + event.getCategory();//NOI18N
                // The previous severity comes from the latest cached or stored event for the same
                // entity, before this event is cached.
                HashMap<String,String> tempLatestEvent = getLatestEvent(tempEntity);
                String tempPrev = null;
                if (tempLatestEvent != null) {
                    tempPrev = tempLatestEvent.get("SEVERITY");//No I18N
                }
                int masIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(event.getSource()));
                boolean isValid = true; 
                // The test groups as (admin server && masIndex > 1) || category "3200". A false
                // isValid lets repeated clears through.
                if(EnterpriseUtil.isAdminServer() && masIndex > 1 || "3200".equals(event.getCategory()))//NOI18N
                {
                    isValid = false;
                }
                AMLog.debug("FaultUtil : addEvent for ID: "+event.getId()+", Entity: "+tempEntity+", Current Severity: "+ tempCurrnet+", Previous Severity: "+tempPrev + ", masIndex: "+ masIndex + ", isManagedServer: "+ EnterpriseUtil.isManagedServer() +", isAdminServer: "+EnterpriseUtil.isAdminServer() + ", isValid: "+isValid);//No I18N
                // Example: previous severity "5" and new severity "5" for a valid entity returns
                // here, so a clear is not recorded twice in a row.
                if (tempCurrnet != null && tempCurrnet.equals("5") && tempPrev != null && tempPrev.equals("5") && isValid) {
                    AMLog.debug("FaultUtil : addEvent for ID: "+event.getId()+" and Entity: "+ tempEntity+" not updated because the current severity and the previuos severity is clear");
                    return ;
                }
		
		if(event != null){
			// The event is cached before dispatch, so lookups made during action handling and
			// escalation already see the new severity.
			cacheEvent(event);
			if(isAvailabilityId(event.getCategory())){
				Constants.availabiltyresourceids.add(event.getSource());
			}
            // On the admin server the event keeps the time it came with; everywhere else it is
            // stamped with the current time.
            if (!EnterpriseUtil.isAdminServer()) {
                event.setTime(System.currentTimeMillis());
            }
			try {
				// With pushEventImmediately, actions are triggered at once through a new
				// AMEventRelationHandler instead of queuing the event in the event API.
				if(pushEventImmediately){
					AMEventRelationHandler eventHandler = new AMEventRelationHandler(true);
					eventHandler.triggerEventActions(event);
				}else{
					eventApi.addEvent(event);
				}
				
				// Escalation uses the event's own time, which is the time just stamped unless this
				// is the admin server.
				handleEventEscalation(event.getSource(),event.getCategory(),resourceType,attributeType,event.getTime(),false);
				// Categories 17 and 18 are the group availability and health ids. For them the
				// parent groups' and dependent groups' rules are processed as well.
				if(event.getCategory().equals("18") || event.getCategory().equals("17")){
					boolean isAvailability = (allMonitorAvaIDs.indexOf(event.getCategory())!=-1)?true:false;
					callMGroupProcessAllRules(event.getSource(),event.getTime(),isAvailability);
				}
				// When a ticketing integration is configured, the time of each clear is recorded
				// per entity for ExecuteSDPTicketAction.
				if((SDPIntegConfig.getInstance().isSDPConfigured() || ServiceNowIntegConfig.getInstance().isServiceNowConfigured() || SDPODIntegConfig.getInstance().isSdpOdConfigured()) && tempCurrnet!=null && tempCurrnet.equals("5"))
				{
					ExecuteSDPTicketAction.setLastClearedTime(tempEntity, event.getTime());
				}
			} catch (NmsStorageException nmse) {
				throw nmse;
			} catch (FaultException fe) {
				throw fe;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		/**
		 * Adds the event without an attribute type or resource type.
		 * @param event
		 * @throws FaultException
		 * @throws NmsStorageException
		 * @throws RemoteException
		 */
		public static void addEvent(Event event,boolean pushEventImmediately) throws FaultException,NmsStorageException,RemoteException{
			// Passes -1 for the attribute type and null for the resource type, so
			// handleEventEscalation takes the branch used when the type is unknown.
			addEvent(event,-1,null,pushEventImmediately);
		}
			
		public static void addEvent(Event event) throws FaultException,NmsStorageException,RemoteException{
			addEvent(event,-1,null,false);
		}
		
    /**Returns the list of mibs to be loaded as an String.
     * The mibs should be separated by a ' '(blank).
     *This method will get the list of mibs to be loaded
     *directly from the mibs folder.
     * @return String
     */
    public static String getMibsToLoad(){
		// Example: a mibs folder holding A and B gives " ./mibs/A ./mibs/B", with a leading space
		// and one space between paths. If ./mibs does not exist, listFiles returns null and the
		// loop throws.
		String mibsToLoad="";
		File dir = new File("./mibs");
		File[] files = dir.listFiles();
		
		for(int i = 0;i<files.length;i++){
			mibsToLoad= mibsToLoad+" "+ files[i];
		}
		return mibsToLoad;
    }
    /**Return the MibOperations object.
     *If the MibOperations is not loaded it will load the mibs
     *and return the object else it will return the mibs loaded
     * @return MibOperations
     */
    public static MibOperations getMibOps(){
    	// On first use it loads every file in ./mibs. A failure is logged and the partly loaded
    	// object is still kept, so later calls do not retry.
    	if(mibOps == null){
    		mibOps = new MibOperations();
    		try{
    			String mibs = getMibsToLoad();
    			if(mibs !=null){
    				mibOps.loadMibModules(mibs);
    			}
    		}catch(Exception e){
    			AMLog.warning("Exception in getting the mibs");//No I18N
    		}
    	}
    	return mibOps;
    }

    /***Will return the state of Trap Host Resolve like enabled/disabled of
     * Global config param.*/
    public static String resolveHostForTrap(){
        // If the lookup throws, the method returns "true". If the lookup returns null, null is
        // returned.
        String value = "true";
        try{
            value = DBUtil.getGlobalConfigValue(trapHostResolve);
        }catch(Exception ex){
            AMLog.warning("Exception in getting the value for key "+trapHostResolve);
        }
        return value;
    }


    /**
     * Faults generated corresponding to a particular resource will be cleared
     */
    public static boolean clearAlert(String entity)
    {
    	// Clears as if done from the alert view by an unnamed user, so the text names the
    	// administrator.
    	return clearAlert(entity,true,"","");
    }
    public static boolean clearAlert(String entity, boolean fromAlert)
    {
    	return clearAlert(entity,fromAlert,"","");
    }
    public static boolean clearAlert(String entity, String username)
    {
    	return clearAlert(entity,true,username,"");
    }
    /**
     * Raises a clear event (severity 5) for the entity unless its alert is already clear, and
     * resets its consecutive-poll state. Returns false only when an exception occurs.
     */
    public static boolean clearAlert(String entity, boolean fromAlert, String username,String message)
    {
    	java.sql.PreparedStatement ps = null;
    	ResultSet result = null;
    	try
    	{
	    	// Defaults used when no Alert row exists: severity 5 makes the method return true at
	    	// once without raising an event.
	    	int previousSeverity = 5;
	    	String groupname = "AppManager";
	    	String query = "select SEVERITY,GROUPNAME from Alert where entity=?";
	     	Connection con = AMConnectionPool.getConnection();
	    	ps = con.prepareStatement(query);
	    	ps.setString(1,entity);
	        result = ps.executeQuery();
	    	if(result.next())
	    	{
	    		previousSeverity = result.getInt(1);
	    		groupname = result.getString(2);
	    	}
	    	// The alert is already clear, so no event is added and nothing is reset.
	    	if(previousSeverity == 5)
	    	{
	    		return true;
	    	}
    	    // update monitor action count
    	    long dataCollectionTime = System.currentTimeMillis();
    	    StringTokenizer tokens = new StringTokenizer(entity,"_");
    	    String resourceID = tokens.nextToken();
    	    String attributeID = tokens.nextToken();
    	    // Updates the monitor's action count for the severity being cleared before the clear
    	    // event is raised.
    	    DBUtil.updateActionCount(Integer.parseInt(resourceID),Integer.parseInt(attributeID),previousSeverity,0,true);
			Properties eventProp = new Properties();
	    	Event event = new Event();
	    	eventProp.put("node","");
	    	// A trap alert with attribute 3200 in the trap group gets source "-1" instead of the
	    	// resource id.
	    	if(attributeID.equals("3200") && (groupname.equals("AppManager_Trap")))
			{
	    		eventProp.put("source","-1");
	    	}
	    	else
	    	{
	    		eventProp.put("source",""+resourceID);
	    	}
	    	eventProp.put("category",""+attributeID);
	    	eventProp.put("groupName", groupname);
			eventProp.put("entity",entity);
			eventProp.put("time", String.valueOf(dataCollectionTime));
			eventProp.put("severity", String.valueOf(5));
			// The event text depends on the call: an explicit message key is looked up, then a
			// named user, then the administrator text. A clear not made from the alert view uses
			// the maintenance text.
			if(fromAlert)
	   		{
				if(message!=null && !"".equals(message)){
					eventProp.put("text", FormatUtil.getString(message));
				}else if(username!=null && !"".equals(username) && !"null".equals(username)){
						eventProp.put("text",getString("am.fault.alertcleared.message",new String[]{username}));
				}else
	   			{
					eventProp.put("text",getString("am.fault.alertcleared.message",new String[]{FormatUtil.getString("am.webclient.user.Administrator.text")}));
				}
			}
			else
			{	
				eventProp.put("text",getString("am.fault.maintenance.alertcleared.text"));	
			}
			event.setProperties(eventProp);
			// generateEvent is true so that maintenance suppression in addEvent does not drop the
			// clear.
			addEvent(event,-1,null,false,true);
    	    
    	    // After the clear, the polls data shows severity 5 with one completed poll, so the
    	    // next breach starts counting again from one.
    	    String updatequery  = "update AM_CONSECUTIVE_POLLSDATA set SEVERITY="+5+", POLLSCOMPLETED="+1+" where RESOURCEID='"+AMSecurityUtil.parseLong(resourceID)+"' and ATTRIBUTEID='"+AMSecurityUtil.parseLong(attributeID)+"'";
    	    cp.executeUpdateStmt(updatequery);
    	    
    		return true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
    	finally
    	{
    		com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(result);
    		com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
    	}
    }

    /**
     * Loads the six poll-count settings into severityVsPollsCount. If none of the keys exist yet,
     * it seeds the global config with the values currently in the map.
     */
    public static void refreshAllowedConsecutivePollsCount()
    {
        try
        {
            String criticalKey = "meam.critical.polls.count";
            String warningKey = "meam.warning.polls.count";
            String clearKey = "meam.clear.polls.count";
            String min_criticalKey = "meam.min_critical.polls.count";
            String min_warningKey = "meam.min_warning.polls.count";
            String min_clearKey = "meam.min_clear.polls.count";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+criticalKey+"' OR NAME='"+warningKey+"' OR NAME='"+clearKey+"' OR NAME='"+min_criticalKey+"' OR NAME='"+min_warningKey+"' OR NAME='"+min_clearKey+"'";
            ResultSet countsSet = cp.executeQueryStmt(query);
            boolean entriesPresent=false;
            while(countsSet.next())
            {
                entriesPresent=true;
                String key = countsSet.getString("NAME");
                // Each NAME row overwrites its entry: the critical key updates "1", warning
                // updates "4", clear updates "5", and the min_ keys update their min_ entries.
                if(key.equals(criticalKey))
                {
                    severityVsPollsCount.put(""+1,countsSet.getString("VALUE"));
                }
                else if(key.equals(warningKey))
                {
                    severityVsPollsCount.put(""+4,countsSet.getString("VALUE"));
                }
                else if(key.equals(clearKey))
                {
                    severityVsPollsCount.put(""+5,countsSet.getString("VALUE"));
                }
                
                else if(key.equals(min_criticalKey))
                {
                    severityVsPollsCount.put("min_1",countsSet.getString("VALUE"));
                }
                else if(key.equals(min_warningKey))
                {
                    severityVsPollsCount.put("min_4",countsSet.getString("VALUE"));
                }
                else if(key.equals(min_clearKey))
                {
                    severityVsPollsCount.put("min_5",countsSet.getString("VALUE"));
                }
            }
             AMConnectionPool.closeStatement(countsSet);
            // Defaults are inserted only when no key is found. If only some keys exist, the
            // missing ones are neither inserted nor changed in the map.
            if(!entriesPresent)
            {		cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+criticalKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity(1)+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+warningKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity(4)+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+clearKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity(5)+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+min_criticalKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity("min_1")+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+min_warningKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity("min_4")+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+min_clearKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity("min_5")+"')");		
            }
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    public static int getConsecutivePollsAllowedForSeverity(int severity)
    {
        // Example: severity 4 looks up key "4".
        return getConsecutivePollsAllowedForSeverity(""+severity);
    }

    public static int getConsecutivePollsAllowedForSeverity(String severity)
    {
    	// Values are stored as Strings. A key missing from the map gives parseInt(null), which
    	// throws NumberFormatException.
    	return  Integer.parseInt((String)severityVsPollsCount.get(severity));
       
    }

  

    public static boolean isRCAEnabled()
    {
        return rcaEnabled;
    }


    /**
     * Deletes the consecutive-poll row of one resource and attribute, so the next poll starts
     * counting from the beginning.
     */
    private static void removeConsecutivePollsData(String resourceID,String attributeID)throws Exception{
    	
    	String deletequery = "delete from AM_CONSECUTIVE_POLLSDATA where "
							+ "RESOURCEID"
							+ "=" + AMSecurityUtil.parseLong(resourceID) +
							" AND "+ "ATTRIBUTEID" +"="+AMSecurityUtil.parseLong(attributeID);
	cp.executeUpdateStmt(deletequery);
    }
    
        /**
         * Appends ids from AM_ATTRIBUTES that belong to known monitor types: TYPE 1 goes to the
         * availability list and TYPE 2 to the health list. A query failure is printed and the
         * lists keep what they had.
         */
        public static void appendHealthandAvailIds()
        {
          try 
          {
           cp.getInstance();
           String qry =  "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES,AM_MONITOR_TYPES where AM_MONITOR_TYPES.TYPENAME =RESOURCETYPE and (TYPE=2 OR TYPE=1)";
           ResultSet rs = cp.executeQueryStmt(qry);
           while(rs.next())
           {
        	   if(rs.getString("TYPE").equals("1"))
        	   {
        		   allMonitorAvaIDs.add(rs.getString("ATTRIBUTEID"));
        	   }
        	   else
        	   {
        		   allMonitorHealthIDs.add(rs.getString("ATTRIBUTEID"));	
        	   }
           }
           AMConnectionPool.closeStatement(rs);
          }
          catch(Exception exc)  { 
          exc.printStackTrace();
          }
       }

    /**
     * Adds one availability id and one health id to the shared lists, with no duplicate check.
     */
    public static void singleHealthandAvailId(String availid,String healthid)
    {
        try{
        	allMonitorAvaIDs.add(availid);
        	allMonitorHealthIDs.add(healthid);
        }catch(Exception e){
        	 e.printStackTrace();
        }
    }
    
    public static boolean isMonitorLevelResource(String resourceType)
	{
    	return DBUtil.isMonitorLevelResource(resourceType);
	}
    /**
     * Chooses the event group for a resource type and attribute type. A pending "DEVICE_ADDED"
     * marker on the thread forces the component group.
     */
    public static String getEventGroup(String resourceType, int attributeType)
    {
        // The thread-local marker is read and then reset to "" on every call. It affects only the
        // first getEventGroup call after it is set on this thread.
        String eventType=MyThreadLocal.get();
        MyThreadLocal.set("");
        if(eventType!=null){
            if(eventType.equals("DEVICE_ADDED")){
                return "AppManager_Component";
            }
        }
        // Health events (type 2) of HAI and monitor-level resources, and every Trap event, go to
        // the main group; everything else goes to the component group.
        if(resourceType.equals("HAI") && attributeType == 2)
        {
            return "AppManager";
        }
        else if( isMonitorLevelResource(resourceType) && attributeType == 2)
        {
			return "AppManager";
        }
		else
		{
			if(resourceType.equals("Trap"))
			{
				return "AppManager";
			}
			return "AppManager_Component";
		}
    }
   
    
    /**
     * Looks up the resource TYPE first. If the resource has no row, getString on the empty result
     * throws and the exception reaches the caller after the statement is closed.
     */
    public static String getEventGroup(int resourceID, int attributeType) throws Exception
    {
        ResultSet source = cp.executeQueryStmt("select TYPE from AM_ManagedObject where RESOURCEID="+resourceID);
        String resourceType;
        try {
            source.next();
            resourceType = source.getString(1);
        } finally {
            AMConnectionPool.closeStatement(source);
        }
        return getEventGroup(resourceType,attributeType);
    }
    
    /**
     * Loads ACTIONS_ENABLED and, for plugin installs only, pluginActionsEnabled. A key that is
     * missing is written with the current in-memory value.
     */
    public static void refreshActionsEnabledStatus()
    {
        try
        {
            String key = "actions.enabled";
            String pluginKey="PluginActionsEnabled";
            if(DBUtil.hasGlobalConfigValue(key)){
                ACTIONS_ENABLED =  DBUtil.getGlobalConfigValueasBoolean(key);
            }else{
                DBUtil.insertIntoGlobalConfig(key, Boolean.toString(ACTIONS_ENABLED));
            }
            if(PluginUtil.isPlugin())
            {
                if(DBUtil.hasGlobalConfigValue(pluginKey)){
                   pluginActionsEnabled =  DBUtil.getGlobalConfigValueasBoolean(pluginKey);
                }else{
                    DBUtil.insertIntoGlobalConfig(pluginKey, Boolean.toString(pluginActionsEnabled));
                }
            }
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }

    }

    /**
     * Reads fault.advanceduser. If the row is missing, it inserts the current flag, which is false
     * unless set earlier.
     */
    public static void refreshAdvancedUserStatus()
    {
        try
        {
            String key = "fault.advanceduser";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet =  cp.executeQueryStmt(query);
            if(countsSet.next())
            {
                ADVANCED_USER= new Boolean(countsSet.getString("VALUE"));
            }
            else
            {
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+key+"','"+FaultUtil.ADVANCED_USER+"')");
            }
             AMConnectionPool.closeStatement(countsSet);
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }

    }

    /**
     * Reads RCAENABLED when present. Unlike the other refresh methods, it inserts nothing when the
     * row is missing.
     */
    public static void refreshRCAEnabledStatus()
    {
        try
        {
            String key = "RCAENABLED";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet =  cp.executeQueryStmt(query);
            if(countsSet.next())
            {
                rcaEnabled= new Boolean(countsSet.getString("VALUE"));
            }
            AMConnectionPool.closeStatement(countsSet);
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    /**
     * Like refreshRCAEnabledStatus, it only reads the key and does not create it.
     */
    public static void refreshAppendFullInfoToSMSStatus()
    {
        try
        {
            String key = "append.complete.info.to.sms";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet =  cp.executeQueryStmt(query);
            if(countsSet.next())
            {
                APPEND_FULL_INFO_TO_SMS= new Boolean(countsSet.getString("VALUE"));
            }
            AMConnectionPool.closeStatement(countsSet);
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    /**
     * Loads the five repeat-action settings. When none exist, it inserts the current values, so
     * the health flag is written as true.
     */
    public static void refreshRepeatActionsStatus()
    {
        // Health repeats default to on for this load, unless a stored row says otherwise.
        REPEAT_ACTIONS_FOR_HEALTH =true;
        try
        {
            String avaKey = "meam.repeat.availability.actions";
            String heaKey = "meam.repeat.health.actions";
            String heaKeyPicked = "meam.repeat.health.picked.actions";
            String attKey= "meam.repeat.attribute.actions";
            String healthActionCountKey ="meam.repeat.health.action.count";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+avaKey+"' OR NAME='"+heaKey+"' OR NAME='"+attKey+"' OR NAME='"+heaKeyPicked+"' OR NAME='"+healthActionCountKey+"'";
            ResultSet countsSet = cp.executeQueryStmt(query);
            boolean entriesPresent=false;
            while(countsSet.next())
            {
                entriesPresent=true;
                String key = countsSet.getString("NAME");
                if(key.equals(avaKey))
                {
                    REPEAT_ACTIONS_FOR_AVAILABILITY= new Boolean(countsSet.getString("VALUE"));
                }
                else if(key.equals(heaKey))
                {
                    REPEAT_ACTIONS_FOR_HEALTH= new Boolean(countsSet.getString("VALUE"));
                }
                 else if(key.equals(attKey))
                {
                    REPEAT_ACTIONS_FOR_ATTRIBUTES= new Boolean(countsSet.getString("VALUE"));
                }
                else if(key.equals(heaKeyPicked)) {
                    repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED=countsSet.getBoolean("VALUE");
                }
                else if(key.equals(healthActionCountKey)){

                    // A count of -1 turns on unrestricted health repeats. This method never sets
                    // that flag back to false, even if the count later changes.
                    repeat_ACTIONS_FOR_HEALTH_COUNT=countsSet.getInt("VALUE");
                    if ( repeat_ACTIONS_FOR_HEALTH_COUNT == -1)
                    {
                        repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH = true;
                    }
                }
            }
            AMConnectionPool.closeStatement(countsSet);
            // Defaults are inserted only when no key matched. Keys that are only partly present
            // are left as they are.
            if(!entriesPresent)
            {
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+avaKey+"','"+FaultUtil.REPEAT_ACTIONS_FOR_AVAILABILITY+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+heaKey+"','"+FaultUtil.REPEAT_ACTIONS_FOR_HEALTH+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+attKey+"','"+FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+heaKeyPicked+"','"+FaultUtil.repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+healthActionCountKey+"','"+FaultUtil.repeat_ACTIONS_FOR_HEALTH_COUNT+"')");
            }
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    public static String getHTMLMailTemplate()
    {
        return htmlMailTpl;
    }

    /**
     * Reads conf/custom_mail.html when it exists and conf/mail.html otherwise. If reading fails,
     * the plain-text default is returned.
     */
    private static String getHTMLMailTpl()
    {
        try
        {
            String filePath = "."+File.separator+"conf"+File.separator+"custom_mail.html";
            File file = new File(filePath);
            if(!file.exists())
            {
                filePath = "."+File.separator+"conf"+File.separator+"mail.html";
            }
            return FormatUtil.getContentsAsString(filePath);
        }
        catch(IOException io)
        {
            AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");
            return getDefaultMailTemplate() ;
        }
    }


    public static String getDefaultMailTemplate()
    {
        return defaultMailTpl ;
    }

    /**
     * Builds the plain-text mail body from i18n lines. The heading includes the OEM product name,
     * and lines are joined with "\n".
     */
    private static String getDefaultMailTpl()
    {
      
        StringBuffer defaultInfo = new StringBuffer();
        defaultInfo.append( "\n *************************************************\n ");
        defaultInfo.append(getString("am.fault.email.plaintext.heading",new String[]{OEMUtil.getOEMString("product.name")})) ;
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.firstline"));
        defaultInfo.append("\n\n");
        defaultInfo.append(getString("am.fault.email.plaintext.secondline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.thirdline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.fourthline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.fifthline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.sixthline"));
        defaultInfo.append("\n");
        return defaultInfo.toString();
    }
    /**
     * Same lines two to five as the default mail, without the heading and first line, joined with
     * the platform line separator.
     */
    public static String getDefaultMessageTemplate()
    {
      
        StringBuffer defaultInfo = new StringBuffer();
        defaultInfo.append(getString("am.fault.email.plaintext.secondline"));
        defaultInfo.append(System.getProperty("line.separator"));
        defaultInfo.append(getString("am.fault.email.plaintext.thirdline"));
        defaultInfo.append(System.getProperty("line.separator"));
        defaultInfo.append(getString("am.fault.email.plaintext.fourthline"));
        defaultInfo.append(System.getProperty("line.separator"));
        defaultInfo.append(getString("am.fault.email.plaintext.fifthline"));
        defaultInfo.append(System.getProperty("line.separator"));
        return defaultInfo.toString();
    }


	/**
	 * Find the parent resources for the given child resource id and apply RCA on them.
	 *
	 * @throws Exception
	 * @parameter resourceId, attributeId, time when event occured, type of Event(1-Availability,2-Health)
	 * event
	 */

	private static void handleEventEscalation(String resourceID, String attributeID, String resourceType, int attributeType,
			long time, boolean isMethodCalledDueToAlertDelete) throws Exception {
	    // With Constants.sqlManager set, these three attribute ids are never escalated.
	    if(Constants.sqlManager){
		if(attributeID.equals("1301") || attributeID.equals("2201") || attributeID.equals("7100")){
			return;
		}
	    }
		// Only health or availability ids are escalated through AM_RCAMAPPER. Other attributes can
		// still reach the monitor group step below, through the child attribute test.
		boolean isHealthID = allMonitorHealthIDs.indexOf(attributeID) != -1;
		boolean isAvailabilityID = allMonitorAvaIDs.indexOf(attributeID) != -1;
		if (isHealthID || isAvailabilityID) {
			// Finds every parent resource and parent attribute mapped for RCA from this child,
			// leaving out parents whose attribute belongs to the HAI resource type.
			String query = "select PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,AM_ATTRIBUTES.TYPE from AM_RCAMAPPER,AM_ATTRIBUTES where " +
					"CHILDRESOURCEID=" + AMSecurityUtil.parseLong(resourceID) + " and CHILD_RESOURCEATTRIBUTEMAPPERID=" +
					AMSecurityUtil.parseLong(attributeID) + " and PARENT_RESOURCEATTRIBUTEMAPPERID=" +
					"AM_ATTRIBUTES.ATTRIBUTEID AND AM_ATTRIBUTES.RESOURCETYPE!='HAI'";
			AMLog.debug("FAULT : Event listener called for " + resourceID + " and " + attributeID);
			ArrayList resultList = DBUtil.getRows(query);
			for (int i = 0; i < resultList.size(); i++) {
				AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
				ArrayList queryrow = (ArrayList) resultList.get(i);
				int parentResourceID = Integer.parseInt((String) queryrow.get(0));
				int parentAttributeID = Integer.parseInt((String) queryrow.get(1));
				int parentAttrType = Integer.parseInt((String) queryrow.get(2));
				// On the admin server, category-based parent attributes are skipped entirely.
				if(EnterpriseUtil.isAdminServer()&&Constants.categoryBasedAttributeIDs.contains(parentAttributeID+""))
				{
					continue;
				}
				// Category-based parents are also skipped when category-based RCA is switched off
				// in AMEventBuffer.
				if(Constants.categoryBasedAttributeIDs.contains(parentAttributeID+"")&&(!(AMEventBuffer.getInstance().isCategoryBasedRCAEnabled())))
				{
					AMLog.debug("RCA DISABLED FOR ATTRIBUTE :" +parentAttributeID);
					continue;
				}
				// For a deleted alert, the real type is taken from the id lists, and only parents
				// of the same type are recomputed. Example: a health child (type 2) updates only
				// health parents.
				if(isMethodCalledDueToAlertDelete){ 
					if (isHealthID) {
						attributeType = 2;
					} else if (isAvailabilityID) {
						attributeType = 1;
					}
					if(attributeType == parentAttrType) {
						rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType);
					}
				}else { // Normal flow
					// Normal flow with a known attribute and resource type.
					if(attributeType != -1 && resourceType != null) {
						// An availability event of a monitor-level resource only reaches parents
						// of the same type, and never parent attribute 7501.
						if(isMonitorLevelResource(resourceType) && attributeType == 1){
							if(attributeType == parentAttrType && parentAttributeID != 7501) {
							rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType); 
							}
						} else {
						// Any other known-type event reaches every mapped parent except attribute
						// 7501.
						if(parentAttributeID != 7501) {
							rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType);
						}  
						}
					} else {
						// When the type is unknown, every parent is recomputed, except the case
						// handled by the existing comment below.
						if(!DBUtil.isEUMParent(resourceID)) {
							rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType);
						} else {
							if(!WEBAgentUtil.getEUMMonitorsAvailabilityIDs().contains(Long.parseLong(attributeID))){ //eumchild availability will not be escalated to the EUM group
								rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType);
							}
						}
					}	
				}	
			}
		}
		// Monitor groups are recomputed for health and availability ids. They are also recomputed
		// for supported child attributes, but only while some child types are selected in
		// ChildMOHandler.
		if(isAvailabilityID || isHealthID || (ChildMOHandler.supportedChildHealthAvailAttrs.contains(attributeID) && !ChildMOHandler.selectedChildTypes.isEmpty())) {
			AMLog.info("Escalating Event to Monitor Groups:" + "isHealthID:"+isHealthID + " isAvailabilityID:" + isAvailabilityID);
			escalateEventToParentMonitorGroup(resourceID, time, isAvailabilityID);
		}
	}

	/**
	 * Runs processAllRules for every HAI or RBM group that directly contains the resource, passing
	 * the event time and whether the event was an availability event.
	 */
	public static void escalateEventToParentMonitorGroup(String resourceID, long time, boolean isAvailabilityID)
	{
		java.sql.ResultSet result = null;
		ArrayList<Integer> mgGroups=new ArrayList<Integer>();
		java.sql.Statement stmt = null;
		try
		{
			stmt = AMConnectionPool.getConnection().createStatement();
			String query = "SELECT RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resourceID)+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE in('HAI','RBM')";
			try {

				result =stmt.executeQuery(query);
				while(result.next()) {
					mgGroups.add(result.getInt("RESOURCEID"));
				}
			} catch (Exception e) {
				e.printStackTrace();

			}finally{
				
				if(stmt!=null)
				{
					stmt.close();
				}
				AMConnectionPool.closeStatement(result);
			}
			for(Integer i : mgGroups) {
				int resID = i;
				String resIdString = Integer.toString(resID);
				// On the admin server, groups that map to a managed server index other than 0 are
				// skipped.
				if(EnterpriseUtil.isAdminServer() &&!(EnterpriseUtil.getManagedServerIndex(resID)==0)){
					continue;
				}
				// Customer and site groups never have their rules processed here.
				if(DBUtil.isCustId(resIdString) || DBUtil.isSiteId(resIdString)) {
					AMLog.debug("["+"FAULTUTIL][handleEventEscalation]"+resID+" is a Customer / Site - RCA not applied");
				}
				else {
					AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
					rcaAnalyser.processAllRules(resID,time,null,isAvailabilityID);
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the readable threshold text for one resource and attribute as [critical, warning,
	 * clear, unit]. The list is empty when no threshold is configured or when an exception stops
	 * the method partway.
	 */
	public static ArrayList getThresholdDetailsForHistoryData(int resourceID,int attributeID,boolean includeunit)throws Exception
	{
		ArrayList threshold=new ArrayList();
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		String unit = " ";

		String criticalCondition = null;
		String criticalThreshold = null;
		String warningCondition = null;
		String warningThreshold = null;
		String clearCondition = null;
		String clearThreshold = null;
		String finalCritical = "";
		String finalWarning = "";
		String finalClear = "";
		try
		{
			// Getting threshold configuration from the cache


			HashMap<String,String> thresholdInfo =AMCacheHandler.getThresholdConfiguration(resourceID+"_"+attributeID);
			if(thresholdInfo != null)
			{
				HashMap arrAdaptiveDetails = new HashMap();
				HashMap<String,ArrayList<String>> splittedExpresion = new HashMap<String,ArrayList<String>>();
				ArrayList<String> expOperator = new ArrayList<String>();
				ArrayList<String> expValues = new ArrayList<String>();

				// The cached threshold configuration must hold a numeric ID; otherwise the
				// exception is caught and the list stays empty.
				Integer thresholdID = Integer.parseInt(thresholdInfo.get("ID"));
				criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
				criticalThreshold = thresholdInfo.get("CRITICALTHRESHOLDVALUE");
				warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
				warningThreshold = thresholdInfo.get("WARNINGTHRESHOLDVALUE");
				clearCondition = thresholdInfo.get("INFOTHRESHOLDCONDITION");
				clearThreshold = thresholdInfo.get("INFOTHRESHOLDVALUE");
				// Adaptive details are loaded only for adaptive profiles. For any other profile
				// the map stays empty.
				if(AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdID)){
					arrAdaptiveDetails=AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);
				}

				// A custom adaptive profile stores ready-made text under "critical", "warning" and
				// "info". Every other profile builds its text from the condition and value.
				boolean iscustom=AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(thresholdID);
				if(iscustom){
					finalCritical=(String)arrAdaptiveDetails.get("critical");
				}else {
					ArrayList arr = new ArrayList();
					// arr[0] gets the condition code and arr[1] the plain value. Example:
					// condition "GT" with value "90" gives "> 90".
					ThresholdUtil.checkAndpopulateThresholdValues(criticalCondition, String.valueOf(criticalThreshold), arr);
					if(arr.get(1).toString().length()>0){
						//arr[0] -- condition id 
						finalCritical = FaultUtil.conditionNumericRepHash.get(arr.get(0).toString())+" "+arr.get(1).toString();
					}else {
						// An empty value means arr[0] holds an expression. Its first two operators
						// and values, joined by the first joiner, give "<op1> <v1> <joiner> <op2>
						// <v2>".
						splittedExpresion=AMAdaptiveThresholdApplier.getExpressions(arr.get(0).toString());
						expOperator=splittedExpresion.get("operators");
						expValues=splittedExpresion.get("expressions");
						finalCritical=AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0).toString())+" "
								+expValues.get(0).toString()+" "+splittedExpresion.get("joiner").get(0)+" "+
								AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1).toString())+" "+
								expValues.get(1).toString();
					}

				}
				if(iscustom){
					finalWarning=(String)arrAdaptiveDetails.get("warning");
				}else {
					ArrayList arr = new ArrayList();
					ThresholdUtil.checkAndpopulateThresholdValues(warningCondition, String.valueOf(warningThreshold), arr);
					if(arr.get(1).toString().length()>0){
						//arr[0] -- condition id 
						finalWarning = FaultUtil.conditionNumericRepHash.get(arr.get(0).toString())+" "+arr.get(1).toString();
					}else {
						splittedExpresion=AMAdaptiveThresholdApplier.getExpressions(arr.get(0).toString());
						expOperator=splittedExpresion.get("operators");
						expValues=splittedExpresion.get("expressions");
						finalWarning=AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0).toString())+" "
								+expValues.get(0).toString()+" "+splittedExpresion.get("joiner").get(0)+" "+
								AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1).toString())+" "+
								expValues.get(1).toString();
					}

				}

				if(iscustom){
					finalClear=(String)arrAdaptiveDetails.get("info");
				}else {

					ArrayList arr = new ArrayList();
					ThresholdUtil.checkAndpopulateThresholdValues(clearCondition, String.valueOf(clearThreshold), arr);
					if(arr.get(1).toString().length()>0){
						//arr[0] -- condition id 
						finalClear = FaultUtil.conditionNumericRepHash.get(arr.get(0).toString())+" "+arr.get(1).toString();
					}else {
						splittedExpresion=AMAdaptiveThresholdApplier.getExpressions(arr.get(0).toString());
						expOperator=splittedExpresion.get("operators");
						expValues=splittedExpresion.get("expressions");
						finalClear=AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0).toString())+" "
								+expValues.get(0).toString()+" "+splittedExpresion.get("joiner").get(0)+" "+
								AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1).toString())+" "+
								expValues.get(1).toString();
					}

				}

				//For Units
				ps = AMConnectionPool.getPreparedStatement( "SELECT UNITS FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=?" );
				ps.setInt(1, attributeID);
				rs = ps.executeQuery();
				if(rs.next())
				{
					unit = rs.getString("UNITS");
				}
				// Callers rely on this order: critical, warning, clear, then unit.
				threshold.add(finalCritical);
				threshold.add(finalWarning);
				threshold.add(finalClear);
				threshold.add(unit);
			}	
		}
		catch(Exception e) {
			e.printStackTrace(); 
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return threshold;
	}
	
	/**
	 * With a null enabled flag and a null name, the settings are loaded from the global config.
	 * With an enabled flag, both values are set from the arguments. A null flag with a non-null
	 * name changes nothing.
	 */
	public static void refreshGatewayCheckParameters(String gateWayCheckEnabled, String gatewayName){
		try{
			if( (gateWayCheckEnabled == null) ) {
				String key="GATEWAY_CHECK_ENABLED";
				String key2="GATEWAY";
				if( gatewayName == null){
					String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
					java.sql.ResultSet rs = AMConnectionPool.executeQueryStmt(query);
					// GATEWAY is read only when the enabled row exists. If it does not, both keys
					// are seeded with the current values.
					if( rs.next() ){
						GATEWAY_CHECK_ENABLED = new Boolean( rs.getString("VALUE")).booleanValue();
						query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key2+"'";
						java.sql.ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
						if( rs1.next() ){
							GATEWAY_NAME = rs1.getString("VALUE");
						}
						AMConnectionPool.closeStatement(rs1);
					}
					else{
						// Boolean.getBoolean reads a JVM system property, so seeding is skipped
						// while that property is "true".
						if(!Boolean.getBoolean("isDataPrePopulationStart"))
						{
						AMConnectionPool.executeUpdateStmt( "insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+key+"','"+GATEWAY_CHECK_ENABLED+"')");
						DBUtil.insertIntoGlobalConfig(key2,GATEWAY_NAME);
						}
					}
					AMConnectionPool.closeStatement(rs);
				}
			}
			else {
				GATEWAY_CHECK_ENABLED = new Boolean(gateWayCheckEnabled).booleanValue();
				GATEWAY_NAME = gatewayName;
			}
		}
		catch( Exception sql ){
			sql.printStackTrace();
		}
	}
	/**
	 * This method will ping the gateway host at a five-minute interval
	 * @param ping boolean value is set for forcefully ping the gateway
	 * return int value of gateway status
	 */
	public static int updateAndProvideGatewayStatus( boolean ping ){
		// Returns -1 whenever the check is disabled, without touching the cached status.
		if( GATEWAY_CHECK_ENABLED ){
			long currentTime = System.currentTimeMillis();
			boolean bool1 = ( GATEWAY_STATUS_UPDATED_TIME == -1 );
			// 300000 ms is five minutes. A ping runs when forced, when none has run yet, or when
			// the last result is older than that.
			boolean bool2 = ( (currentTime-GATEWAY_STATUS_UPDATED_TIME) > 300000L ); 
			if( ping || bool1 || bool2){
				AMLog.debug("FaultUtil: Pinging gateway host "+GATEWAY_NAME);
				AppManagerPing pinger=new AppManagerPing();
				Properties result=pinger.ping(GATEWAY_NAME,PingTestConstants.PING_RETRIES);
				String res=result.getProperty("result");
				boolean up=(new Boolean(res)).booleanValue();
				if(up){
					// The gateway status reuses the severity codes: 5 when the ping succeeds and 1
					// when it fails.
					GATEWAY_STATUS=5;  // up
				}
				else{
					GATEWAY_STATUS=1; // down
				}
				GATEWAY_STATUS_UPDATED_TIME=currentTime;
			}
			return GATEWAY_STATUS;
		}
		return -1;

	}
	/**
	 * This method will return the current gateway status
	 * return gateway status int value
	 */

	public static int getCurrentGatewayStatus(){
		// Gives the last stored status without pinging: -1 before any ping, and the last result
		// even after the check is disabled.
		return GATEWAY_STATUS;
	}
  
	/**
	 * Deletes an MBean operation action: its profile, its operation row, its attribute mappings,
	 * and then the argument values and details of each argument. Always returns true; failures are
	 * thrown.
	 */
	public static boolean deleteMBeanOperationAction(String actionID) throws Exception {
		String deletequery;
		deletequery="delete from AM_ACTIONPROFILE where ID = "+AMSecurityUtil.parseLong(actionID);
		AMConnectionPool.executeUpdateStmt(deletequery);

		deletequery="delete from AM_MBEANOPERATIONACTION where ID = "+AMSecurityUtil.parseLong(actionID);
		AMConnectionPool.executeUpdateStmt(deletequery);

		// Delete the attribute mappings of the action.
		deletequery="delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = "+AMSecurityUtil.parseLong(actionID);
		AMConnectionPool.executeUpdateStmt(deletequery);
		java.sql.ResultSet result = AMConnectionPool.executeQueryStmt("select ARG_ID from AM_MBEANOPERATIONACTION_ARGDETAILS where AM_MBEANOPERATIONACTIONID="+AMSecurityUtil.parseLong(actionID));
		while(result.next()){
			int arg_index = result.getInt(1);
			// An argument's values are deleted before its detail row.
			deletequery="delete from AM_MBEANOPERATIONACTION_ARGVALUES where ARG_ID = "+arg_index;
			AMConnectionPool.executeUpdateStmt(deletequery);
			deletequery="delete from AM_MBEANOPERATIONACTION_ARGDETAILS where ARG_ID = "+arg_index;
			AMConnectionPool.executeUpdateStmt(deletequery);
		}
		AMConnectionPool.closeStatement(result);
		return true;
	}

	/**
	 * Deletes each MBean operation action whose data collection group belongs to the resource, one
	 * at a time through deleteMBeanOperationAction.
	 */
	public static boolean deleteMBeanOperationActionForResourceID(String resourceID) throws Exception {
		java.sql.ResultSet set=null;
		String query="select ID from AM_MBEANOPERATIONACTION,AM_CAM_DC_GROUPS where AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID="+AMSecurityUtil.parseLong(resourceID);
		try{
			set=AMConnectionPool.executeQueryStmt(query);
			int actionID=-1;
			while(set.next()){
				actionID=set.getInt(1);
				deleteMBeanOperationAction(""+actionID);
			}
		}finally{
			AMConnectionPool.closeStatement(set);
		}
		return true;
	}

	  public static ArrayList getMBeanOperationActionsForResourceID(String resourceID,String user,boolean isoperator)
	  {
		  boolean isPreviligedUser=false;
		  if (isoperator) {
			  // Operators are always treated as privileged. Other users are privileged only as
			  // delegated admins.
			  isPreviligedUser=isoperator;
		  } else {
			  isPreviligedUser=DBUtil.isDelegatedAdmin(user);
		  }
		  return(getMopActionsForResourceID(resourceID,user,isPreviligedUser));
	  }
	  public static ArrayList getMBeanOperationActionsForResourceID(String resourceID,javax.servlet.http.HttpServletRequest request)
	  {
		  // The user name and privilege come from the servlet request.
		  return(getMopActionsForResourceID(resourceID,request.getRemoteUser(),com.adventnet.appmanager.util.Constants.isPrivilegedUser(request)));
	  }

    /**
     * <p>Returns the MBean operation actions, one row of column values per action,
     * optionally restricted to the given resource and to what the user may see.</p>
     * @param resourceID String
     * @param user String
     * @param isPreviligedUser boolean
     * @return ArrayList
     */
    public static ArrayList getMopActionsForResourceID(String resourceID, String user, boolean isPreviligedUser) {
        // Collects the operation actions as rows of their seven selected columns, first from
        // resources matched through InetService and then from resources with script arguments. For
        // privileged users the rows are limited to their monitors and, for delegated admins, to
        // their permitted action ids.
        boolean isDelegatedAdmin = false;
        Vector<String> resids = new Vector<String>();
        String userId = null;
        String configIdCond = "";
        if (isPreviligedUser) {
            userId = DBUtil.getUserID(user);
            isDelegatedAdmin = DBUtil.isDelegatedAdmin(user);
            Vector<String> configIds = new Vector<String>();
            // Delegated admins see actions they can view when allowDAdminViewAllActions is set;
            // otherwise only the actions they own.
            if (isDelegatedAdmin) {
                if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")) {
                    configIds = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(Integer.parseInt(userId), 2);
                } else {
                    configIds = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(Integer.parseInt(userId), 2);
                }

            }
            configIdCond = isDelegatedAdmin ? DBUtil.getCondition(" or AM_ACTIONPROFILE.ID ", configIds) : "";
            // A user with no monitors gives "in (-1)" through getCondition, so only the OR'ed
            // action ids can match.
            resids = DelegatedUserRoleUtil.getMonitorsForUser(userId);
        }
        long etime = System.currentTimeMillis();
        String query = "";

        String queryConf = ""; //to get the operation for scripts added;
        query = "select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,InetService,AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE ACTION on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.TYPE!='JBOSS-server'";
        queryConf = "select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,AM_ManagedObject.RESOURCENAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_ScriptArgs,AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE ACTION on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID=AM_ScriptArgs.RESOURCEID ";
        if (isPreviligedUser) {
            query = "select DISTINCT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,InetService,AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE ACTION on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=InetService.NAME and (" + getCondition("AM_ManagedObject.RESOURCEID", resids) + configIdCond + ") and AM_ManagedObject.TYPE!='JBOSS-server'";
            queryConf = "select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,AM_ManagedObject.RESOURCENAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_ScriptArgs,AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE ACTION on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID=AM_ScriptArgs.RESOURCEID and (" + getCondition("AM_ManagedObject.RESOURCEID", resids) + configIdCond + ")";
        }
        // An id that cannot be parsed gives an empty list instead of an unfiltered one.
        if (resourceID != null) {
            try {
                query += " and AM_CAM_DC_GROUPS.RESOURCEID=" + AMSecurityUtil.parseLong(resourceID);
                queryConf += " and AM_CAM_DC_GROUPS.RESOURCEID=" + AMSecurityUtil.parseLong(resourceID);
            } catch (Exception e) { //Possible to have wrong resid passed in url
                e.printStackTrace();
                return new ArrayList();
            }
        }
        AMLog.debug("query in getMBeanOperation==" + query);
        ArrayList mopActions = new ArrayList();
        try {
            ResultSet set = cp.executeQueryStmt(query);
            int columncount = set.getMetaData().getColumnCount();
            while (set.next()) {
                int actionId = set.getInt("ID");
                // Only the first query's rows pass through ActionsUtil.isUserPermittedAction; the
                // script-argument rows are added without that check.
                if (ActionsUtil.isUserPermittedAction(user, actionId)) {
                    ArrayList row = new ArrayList(columncount);
                    for (int i = 1; i <= columncount; i++) {
                        String name = set.getString(i);
                        row.add(name);
                    }
                    mopActions.add(row);
                }
            }
            cp.closeStatement(set);
            AMLog.debug("query in getMBeanOperation for conf==" + queryConf);
            set = cp.executeQueryStmt(queryConf);
            columncount = set.getMetaData().getColumnCount();
            while (set.next()) {
                ArrayList row = new ArrayList(columncount);
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    row.add(name);
                }
                mopActions.add(row);
            }
            cp.closeStatement(set);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return mopActions;
    }

    /**
     * Returns "threadurls" (up to the five newest thread dumps, each with ABSURL, URL and DSPNAME)
     * and "ROW_COUNT" (how many dumps the resource has in total).
     */
    public static HashMap getThreadDumpOperationForResourceID(String resourceID) {
        HashMap threadProps = new HashMap();
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy-HH-mm-ss",Locale.getDefault());
        List Threaddump = new ArrayList();
        ResultSet rs = null;
        try {
            Long resourceid = AMSecurityUtil.parseLong(resourceID);
            String query = "select URL,COLLECTIONTIME from AM_MONITOR_DEBUG_INFO  where RESOURCEID=" + resourceid + " and TYPE='Thread Dump' order by Collectiontime desc";
            // DBQueryUtil.getTopNValues limits the newest-first query to five rows in the
            // database's own syntax.
            String modifiedquery = DBQueryUtil.getTopNValues(query, "5");
            rs = cp.executeQueryStmt(modifiedquery);
            String url = null;
            while (rs.next()) {
                Properties threaddumpurl = new Properties();
                threaddumpurl.setProperty("ABSURL", rs.getString("URL"));
                // The link gets the resource id as a query parameter, while ABSURL keeps the
                // stored URL as it is.
                url = rs.getString("URL") + "?resourceid=" + resourceid;
                threaddumpurl.setProperty("URL", url);
                Date logDate = new Date(rs.getLong("COLLECTIONTIME"));
                // The display name is the collection time formatted as
                // day-month-year-hour-minute-second with dashes, in the default locale.
                threaddumpurl.setProperty("DSPNAME", sdf.format(logDate));
                Threaddump.add(threaddumpurl);
            }
            cp.closeStatement(rs);
            threadProps.put("threadurls", Threaddump);

            // The total count is queried separately, so a UI can tell when more than five dumps
            // exist.
            query = "select count(*) as ROW_COUNT from AM_MONITOR_DEBUG_INFO  where RESOURCEID=" + resourceid + " and TYPE='Thread Dump'";
            rs = cp.executeQueryStmt(query);
            int rowCount = 0;
            while (rs.next()) {
                rowCount = rs.getInt("ROW_COUNT");
            }
            threadProps.put("ROW_COUNT", rowCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cp.closeStatement(rs);
        }
        return threadProps;
    }

    /**
     * Builds an HTML link that opens FaultTemplateOptions.jsp in a popup. The four values are
     * URL-encoded query parameters.
     */
    public static String getAlertTemplateURL(String resourceID, String resourceDisplayName, String resourceType, String resourceTypeDisplayName) {
        String url = "<a href=\"javascript:void(0)\" onClick=\"javascript:MM_openBrWindow('/jsp/FaultTemplateOptions.jsp?resourceid=" + encodeParam(resourceID) + "&resourcename=" + encodeParam(resourceDisplayName) + "&resourcetype=" + encodeParam(resourceType) + "&resourcetypedisplayname=" + encodeParam(resourceTypeDisplayName) + "','','width=450,height=325, scrollbars=yes,resizable=yes')\" class=\"new-left-links\"\">" + FormatUtil.getString("am.webclient.common.alerttemplate.text") + "</a>";
        return url;
    }

    private static String encodeParam(String value) {
        try {
            // Example: "a b&c" becomes "a+b%26c". A null value is first turned into the text
            // "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Fills the $-tags of an alert template from the values map, one tag at a time. A tag with no
     * value is left in place, except $ATTRIBUTEVALUE and $MONITORGROUP, which become "-", and the
     * customer and site tags, which become empty. The map may gain HOSTNAME, HOSTIP and
     * $MONITORGROUP entries.
     */
    public static String replaceAllDollarTags(String stringToSearch, HashMap values) {
        //for extracting the cutom tag string 
        int toRemove = 0;

        try {
            // Ping monitors, and types whose name contains the second marker, resolve MONITORNAME
            // through DNS. An unknown host keeps the monitor name as HOSTNAME and an empty HOSTIP.
            if ((values.get("MONITORTYPE") != null) && ((((String) values.get("MONITORTYPE")).equals("Ping Monitor")) || (((String) values.get("MONITORTYPE")).indexOf("OpManager")) != -1)) {
                String hostName = "";
                String hostIp = "";
                try {
                    hostName = InetAddress.getByName((String) values.get("MONITORNAME")).getHostName();
                    hostIp = InetAddress.getByName((String) values.get("MONITORNAME")).getHostAddress();
                } catch (UnknownHostException e) {
                    hostName = (String) values.get("MONITORNAME");
                }
                values.put("HOSTNAME", hostName);
                values.put("HOSTIP", hostIp);
            }
            // Reads n from the first "MONITORNAME_n". Example: "x $MONITORNAME_3 down" leaves mo
            // "MONITORNAME_3 down" (18 chars), takes 14 chars "MONITORNAME_3 ", trims the part
            // after "_" to "3", and sets toRemove=3.
            if (stringToSearch.indexOf("MONITORNAME_") != -1) {
                String mo = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"));
                String monameTag = "";
                // Shorter tails of 13 to 15 chars are taken whole, so "MONITORNAME_12" at the very
                // end gives "12".
                if (mo.length() < 16) {
                    if (mo.length() == 13) {
                        monameTag = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"), stringToSearch.indexOf("MONITORNAME_") + 13);
                    } else if (mo.length() == 14) {
                        monameTag = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"), stringToSearch.indexOf("MONITORNAME_") + 14);
                    } else if (mo.length() == 15) {
                        monameTag = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"), stringToSearch.indexOf("MONITORNAME_") + 15);
                    }
                } else {
                    monameTag = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"), stringToSearch.indexOf("MONITORNAME_") + 14);
                }
                try {
                    toRemove = Integer.parseInt(monameTag.substring(monameTag.indexOf("_") + 1, monameTag.indexOf("_") + monameTag.length() - monameTag.indexOf("_")).trim());
                } catch (Exception ex) {
                    // If the first parse fails, one character less is tried. Example:
                    // "MONITORNAME_3x" first gives "3x", which fails, then "3".
                    toRemove = Integer.parseInt(monameTag.substring(monameTag.indexOf("_") + 1, monameTag.indexOf("_") + monameTag.length() - monameTag.indexOf("_") - 1).trim());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String port = System.getProperty("webserver.port");
        String host = null;

        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String resourceId = (String) values.get("resId");
        String monitor = (String) values.get("MONITORNAME");
        String type = "";
        if (values.get("MONITORTYPE") != null) {
            type = (String) values.get("MONITORTYPE");
        }
        /**
         * The custom tag $MONITORNAME_n replaces the monitor name
         * without its first n characters.
         */
        if (monitor != null && monitor.length() > toRemove) {
            monitor = monitor.substring(toRemove);
        }
        // $MONITORNAME_n is replaced before $MONITORNAME. Otherwise the shorter tag would match
        // inside it and leave "name_3" behind.
        String customMonitor = FormatUtil.findReplace(
                stringToSearch,
                "$MONITORNAME_" + String.valueOf(toRemove),
                values.get("MONITORNAME") != null ? monitor : "$MONITORNAME_" + String.valueOf(toRemove));
        String monitorFilled = FormatUtil.findReplace(
                customMonitor,
                "$MONITORNAME",
                values.get("MONITORNAME") != null ? (String) values.get("MONITORNAME") : "$MONITORNAME");
        String dateFilled = FormatUtil.findReplace(
                monitorFilled,
                "$DATE",
                values.get("DATE") != null ? (String) values.get("DATE") : "$DATE");

        // $ATTRIBUTEVALUE goes before $ATTRIBUTE, and $SEVERITYASNUMBER before $SEVERITY, for the
        // same prefix reason. These values are read from keys that include the "$".
        String attrValueStr = FormatUtil.findReplace(
                dateFilled,
                "$ATTRIBUTEVALUE",
                values.get("$ATTRIBUTEVALUE") != null ? (String) values.get("$ATTRIBUTEVALUE") : "-");
        String attrFilled = FormatUtil.findReplace(
                attrValueStr,
                "$ATTRIBUTE",
                values.get("ATTRIBUTE") != null ? (String) values.get("ATTRIBUTE") : "$ATTRIBUTE");
        String severityNoFilled = FormatUtil.findReplace(
                attrFilled,
                "$SEVERITYASNUMBER",
                values.get("SEVERITYASNUMBER") != null ? (String) values.get("SEVERITYASNUMBER") : "$SEVERITYASNUMBER");
        String severityFilled = FormatUtil.findReplace(
                severityNoFilled,
                "$SEVERITY",
                values.get("SEVERITY") != null ? (String) values.get("SEVERITY") : "$SEVERITY");
        String hostFilled = FormatUtil.findReplace(
                severityFilled,
                "$HOSTIP",
                values.get("HOSTIP") != null ? (String) values.get("HOSTIP") : "$HOSTIP");
        String monitorTypeFilled = FormatUtil.findReplace(
                hostFilled,
                "$MONITORTYPE",
                values.get("MONITORTYPE") != null ? (String) values.get("MONITORTYPE") : "$MONITORTYPE");
        String onameFilled = FormatUtil.findReplace(
                monitorTypeFilled,
                "$OBJECTNAME",
                values.get("OBJECTNAME") != null ? (String) values.get("OBJECTNAME") : "$OBJECTNAME");
        String oidFilled = FormatUtil.findReplace(
                onameFilled,
                "$OID",
                values.get("OID") != null ? (String) values.get("OID") : "$OID");       
        String urlFilled = FormatUtil.findReplace(
                oidFilled,
                "$URL",
                values.get("URL") != null ? (String) values.get("URL") : "$URL");
        String hostNameFilled = FormatUtil.findReplace(
                urlFilled,
                "$HOSTNAME",
                values.get("HOSTNAME") != null ? (String) values.get("HOSTNAME") : "$HOSTNAME");
        String portFilled = FormatUtil.findReplace(
                hostNameFilled,
                "$PORT",
                values.get("PORT") != null ? (String) values.get("PORT") : "$PORT");     
        String rcaFilled = FormatUtil.findReplace(
                portFilled,
                "$RCAMESSAGE",
                values.get("RCAMESSAGE") != null ? (String) values.get("RCAMESSAGE") : "$RCAMESSAGE");	
        String rcaPlainTextFilled = FormatUtil.findReplace(
                rcaFilled,
                "$RCAMSG_PLAINTEXT",
                values.get("RCAMSG_PLAINTEXT") != null ? (String) values.get("RCAMSG_PLAINTEXT") : "$RCAMSG_PLAINTEXT");	
        String technicianFilled = FormatUtil.findReplace(
                rcaPlainTextFilled,
                "$TECHNICIAN",
                values.get("TECHNICIAN") != null ? (String) values.get("TECHNICIAN") : "$TECHNICIAN");	
        String annotationFilled = FormatUtil.findReplace(
                technicianFilled,
                "$ANNOTATION",
                values.get("ANNOTATION") != null ? (String) values.get("ANNOTATION") : "$ANNOTATION");
        String statusfromFilled = FormatUtil.findReplace(
                annotationFilled,
                "$STATUSFROM",
                values.get("STATUSFROM") != null ? (String) values.get("STATUSFROM") : "$STATUSFROM");

        String thresholdMsgFilled = FormatUtil.findReplace(
                statusfromFilled,
                "$THRESHOLDMESSAGE",
                values.get("$THRESHOLDMESSAGE") != null ? (String) values.get("$THRESHOLDMESSAGE") : "$THRESHOLDMESSAGE");
        // The server name and port come from the local host and the webserver.port system
        // property, not from the values map.
        String appManagerHost = FormatUtil.findReplace(thresholdMsgFilled, "$AMSERVERNAME", host != null ? host : "$AMSERVERNAME");
        String appManagerPort = FormatUtil.findReplace(appManagerHost, "$AMSERVERPORT", port != null ? port : "$AMSERVERPORT");
        String alertID = FormatUtil.findReplace(appManagerPort, "$ALERTID", values.get("ALERTID") != null ? (String) values.get("ALERTID") : "$ALERTID");

        String shortMessage = FormatUtil.findReplace(alertID, "$SHORT_MESSAGE", values.get("SHORT_MESSAGE") != null ? (String) values.get("SHORT_MESSAGE") : "$SHORT_MESSAGE");
        String resID = FormatUtil.findReplace(shortMessage, "$RESOURCEID", resourceId != null ? resourceId : "$RESOURCEID");
        String replacedString = resID;
        // Customer and site tags are replaced only in that edition, and become empty when no value
        // is given.
        if(Constants.isIt360 && EnterpriseUtil.isIt360MSPEdition){
           replacedString = FormatUtil.findReplace(replacedString, "$CUSTOMERNAME", values.get("CUSTOMERNAME") != null ? (String) values.get("CUSTOMERNAME") : "");
           replacedString = FormatUtil.findReplace(replacedString, "$SITENAME", values.get("SITENAME") != null ? (String) values.get("SITENAME") : "");
        }
        
        /**
         * Each value stored under a key "myfield_<name>" replaces
         * the tag $<name>.
         */
        try {
            Iterator keys = values.keySet().iterator();
            while (keys.hasNext()) {
                String eachTag = (String) keys.next();
                // Example: key "myfield_ticket" with value "42" replaces "$ticket" with "42". A
                // null value keeps the tag.
                if (eachTag.indexOf("myfield_") == 0) {
                    String dollartag = eachTag.substring(8);
                    String value = (String) values.get(eachTag);
                    replacedString = FormatUtil.findReplace(replacedString, "$" + dollartag, value != null ? (String) value : "$" + dollartag);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /**
         * Replacing the Group hierarchy if any, in the formed
         * message
         */
        StringBuilder groupHierarchy = new StringBuilder();

        //Getting the group hierarchy only when it is in the email template
        if ((stringToSearch.indexOf("$GROUPHIERARCHY") != -1) && (resourceId != null)) {

            // Only a HAI monitor puts its own name at the end of the hierarchy; other monitors
            // start with their parent groups.
            String monitorName = type.equals("HAI") ? monitor : "";
            groupHierarchy = getGroupHeirarchy(resourceId, monitorName, new StringBuilder(), 0);
        }
        // An empty hierarchy leaves the tag in place.
        replacedString = FormatUtil.findReplace(replacedString, "$GROUPHIERARCHY", groupHierarchy.toString().equals("") ? "$GROUPHIERARCHY" : groupHierarchy.toString());
        // The groups of both the monitor and its PARENTRESOURCEID are looked up.
        ArrayList<String> resList = new ArrayList<>();
        resList.add(resourceId);

        String parentResId = (String) values.get("PARENTRESOURCEID");
        if (parentResId != null) {
            resList.add(parentResId);
        }
        //Getting the monitor groups of monitor, only when $MONITORGROUP tag is added to the email template  
        String allGrps = (String) values.get("$MONITORGROUP");
        // Groups are fetched only when the template uses the tag and the map has no value yet. The
        // result is stored back in the map, so a later call with the same map reuses it.
        if ((stringToSearch.indexOf("$MONITORGROUP") != -1) && (!resList.isEmpty()) && (allGrps == null)) {
            StringBuffer allGroups = getAssociatedMG(resList);
            allGrps = allGroups.toString();
            if (!"".equals(allGrps) && allGrps.lastIndexOf(",") != -1) {
               // getAssociatedMG ends each name with a comma. Example: "G1,G2," becomes "G1,G2".
               allGrps = allGrps.substring(0, allGrps.length() - 1).trim();
               values.put("$MONITORGROUP", allGrps);
            }
        }
        String monitorGroup = FormatUtil.findReplace(replacedString, "$MONITORGROUP", allGrps != null && !allGrps.isEmpty() ? allGrps : "-");
        AMLog.debug("FaultUtil replaceAllDollarTags - allGrps:" + allGrps);
        String entityValue = FormatUtil.findReplace(monitorGroup, "$ENTITY", values.get("ENTITY") != null ? (String) values.get("ENTITY") : "$ENTITY");
        String replacedValues = entityValue;
        // $CUSTOM_ tags are filled from the latest column values of the resource, treated as a
        // child monitor.
        if(resourceId!=null && replacedValues.contains("$CUSTOM_")){
            replacedValues = replaceCustomTagValues(replacedValues, resourceId); //Replacing Custom Tag String  With Custom Field Values
        }

        // The link is built from the ENTITY value; it stays as a tag when AlarmsOneUtil returns
        // null.
        String monitorURL = AlarmsOneUtil.getMonitorPageURL((String) values.get("ENTITY"));//Replacing Alarm Template URL->$MONITOR_DETAILS_PAGE_URL
        replacedValues = FormatUtil.findReplace(replacedValues, "$MONITOR_DETAILS_PAGE_URL", monitorURL != null ? monitorURL : "$MONITOR_DETAILS_PAGE_URL");

        return replacedValues;

    }
    
     private static String replaceCustomTagValues(String replacedValues, String resourceId)
    {
        // Example: a column named "Status" with value "OK" replaces "$CUSTOM_Status" with "OK".
        // Column names that do not appear in the text are skipped.
        HashMap<String, String> customTagValues = getChildMOColumnValues(resourceId);
        String dollarValue = "";
        for (Map.Entry<String, String> entry : customTagValues.entrySet())
        {
            dollarValue = "$CUSTOM_" + entry.getKey();

            if (replacedValues.contains(dollarValue))
            {
                replacedValues = FormatUtil.findReplace(replacedValues, dollarValue, entry.getValue());
            }
        }
        return replacedValues;
    }

    /**
     * Maps column display names to their values at the parent's latest collection time. It
     * supports query, script and custom monitor children; any other type gives an empty map.
     */
    private static HashMap<String, String> getChildMOColumnValues(String childResId)
    {
        PreparedStatement ps1 = null;
        ResultSet rs1 = null;
        PreparedStatement ps2 = null;
        ResultSet rs2 = null;
        HashMap<String, String> result = new HashMap<String, String>();
        String tableNameForNumericAttributes = "";
        String tableNameForStringAttributes = "";
        try
        {
            long parentResId = DBUtil.getParentIdForChildMo(Integer.parseInt(childResId));
            String monitorType = DBUtil.getMonitorTypeforResourceID((int)parentResId);
            // Query monitors keep per-parent tables, script monitors share one table, and custom
            // monitors use tables keyed by their custom type id.
            if ("QueryMonitor".equals(monitorType))
            {
                tableNameForNumericAttributes = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + parentResId;
                tableNameForStringAttributes = "AM_CAM_COLUMNAR_DATA_" + parentResId;
            }
            else if ("Script Monitor".equals(monitorType))
            {
                tableNameForNumericAttributes = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
                tableNameForStringAttributes = "AM_CAM_COLUMNAR_DATA";
            }
            else if (DBUtil.isCustomMonitor(monitorType))
            {
                long typeID = getCustomMonitorsTypeID(parentResId);
                tableNameForNumericAttributes = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + typeID;
                tableNameForStringAttributes = "AM_CAM_COLUMNAR_DATA_" + typeID;
            }
            else
            {
                return result;
            }
            // Numeric values are matched on RESID and string values on ROWID, both equal to the
            // child id. When a display name is in both tables, the string value, read second,
            // wins.
            String query1 = "select DISPLAYNAME,VALUE from " + tableNameForNumericAttributes
                    + " inner join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=" + tableNameForNumericAttributes + ".ATTRIBUTEID"
                    + " where RESID = ? "
                    + "AND COLLECTIONTIME in (select max(COLLECTIONTIME) from AM_ManagedObjectData where RESID = ? )";

            ps1 = AMConnectionPool.getPreparedStatement(query1);
            ps1.setLong(1, Long.parseLong(childResId));
            ps1.setLong(2, parentResId);
            rs1 = ps1.executeQuery();
            while (rs1.next())
            {
                String displayname = rs1.getString("DISPLAYNAME");
                String value = rs1.getString("VALUE");
                result.put(displayname, value);
            }
            String query2 = "select DISPLAYNAME,VALUE from " + tableNameForStringAttributes
                    + " inner join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=" + tableNameForStringAttributes + ".ATTRIBUTEID"
                    + " where ROWID = ? "
                    + "AND COLLECTIONTIME in (select max(COLLECTIONTIME) from AM_ManagedObjectData where RESID = ? )";
            ps2 = AMConnectionPool.getPreparedStatement(query2);
            ps2.setLong(1, Long.parseLong(childResId));
            ps2.setLong(2, parentResId);

            rs2 = ps2.executeQuery();
            while (rs2.next())
            {
                String displayname = rs2.getString("DISPLAYNAME");
                String value = rs2.getString("VALUE");
                result.put(displayname, value);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            AMLog.debug("FaultUtil :: getChildMOColumnValues() :: Error occurred in this method. Error message is : " + ex.getMessage());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
            AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
        }
        return result;
    }

    /**
     * Returns the TYPEID of the parent's user-created script-based type, taking the last row if
     * several match, or 0 if none match.
     */
    private static long getCustomMonitorsTypeID(long parentResId)
    {
        long typeId = 0l;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
        	ps = AMConnectionPool.getPreparedStatement("select TYPEID from AM_MONITOR_TYPES mt, AM_ManagedObject mo "
                    + "where mo.TYPE=mt.TYPENAME and mt.BASETYPE='Script Monitor' and mt.AMCREATED='NO' and mo.RESOURCEID = ?");
        	ps.setLong(1, parentResId);
			rs=ps.executeQuery();
            while (rs.next())
            {
                typeId = rs.getLong("TYPEID");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logActionInfo("FaultUtil :: getCustomMonitorsTypeID() - Error occurred in this method. Error message is : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return typeId;
    }

    /**
     * Builds the group paths above a resource, most distant first. Example: monitor X in group
     * "G1", which sits in "Top", gives "Top -> G1". Each parent path is joined with " , ". Parents
     * that are not HAI add no name.
     */
    private static StringBuilder getGroupHeirarchy(String resourceId, String monitorName, StringBuilder hierarchy, int level)
    {
        StringBuilder toReturn = new StringBuilder();
        ResultSet rs = null;
        String queryToGetParents = "select PARENTID,DISPLAYNAME,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject "
                + "WHERE PARENTID=RESOURCEID and PARENTID <> CHILDID and CHILDID=" + resourceId;
        try
        {
            StringBuilder currentHierarchy = new StringBuilder(monitorName).append(hierarchy);
            // Recursion stops after ten levels, which also ends any loop in the parent-child
            // mapping.
            if (level > 10)
            {
                return currentHierarchy;
            }
            rs = AMConnectionPool.executeQueryStmt(queryToGetParents, true);//No I18n
            // An empty result ends that branch with the path built so far, so a monitor with no
            // parents yields "".
            if (!rs.isBeforeFirst())
            {
                return currentHierarchy;
            }
            if (!monitorName.equals(""))
            {
                // The arrow is added only after a real name, so unnamed non-HAI parents add no
                // separator.
                currentHierarchy.insert(0, " -> ");
            }
            while (rs.next())
            {
                try
                {
                    String parentId = String.valueOf(rs.getLong("PARENTID"));
                    String name = rs.getString("DISPLAYNAME");
                    String type = rs.getString("TYPE");
                    if (!type.equals("HAI"))
                    {
                        name = "";
                    }
                    StringBuilder parentInfo = getGroupHeirarchy(parentId, name, currentHierarchy, level + 1);
                    if (!toReturn.toString().equals(""))
                    {
                        toReturn.append(" , ");
                    }
                    toReturn.append(parentInfo);

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }

        return toReturn;
    }

    /*
     * deleteAction(String actionID)
     * deletes the specified action from DB
     * argument(s) : ID of the action to be deleted
     * return : void
     */
    public static void deleteAction(String actionID) throws Exception {
        // Deletes the action with the given id, whatever its type; an id that is not a number is
        // logged and ignored.
        String actionid;
        try {
            actionid = String.valueOf(Long.parseLong(actionID));
        } catch (Exception e) {
            AMLog.debug("FaultUtil: deleteAction invoked with wrong actionID: " + actionID + ". Error Message reveived: " + e.getMessage());
            e.printStackTrace();
            return;
        }
        String query = "select TYPE from AM_ACTIONPROFILE where ID = " + actionid;
        int type;
        ResultSet seltypequery = cp.executeQueryStmt(query);
        ResultSet typeresult = seltypequery;
        // An id with no AM_ACTIONPROFILE row deletes nothing.
        if (typeresult.next()) {
            type = typeresult.getInt(1);
            deleteActionForType(actionid, type);
        }
        AMConnectionPool.closeStatement(seltypequery);
    }

    /**
     * Deletes the action rows kept for every type, then the rows kept for its type. Types not
     * listed in the switch only get the common steps.
     */
    public static void deleteActionForType(String actionID, int actionType) throws Exception {
        try {
            // A failure while removing predefined-action rows is printed and deletion goes on.
            String deletePreDefinedThresholdsQuery = new StringBuilder("delete from AM_PredefinedAction where ACTIONID='").append(actionID).append("'").toString();
            cp.executeUpdateStmt(deletePreDefinedThresholdsQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("delete actionID==" + actionID + "actionType" + actionType);
        // ActionProfile's DELETE builder runs for the id before the mapping and type-specific rows
        // are removed.
        ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(Long.parseLong(actionID), ActionProfile.ProfileBuilder.OPERATION.DELETE);
        profileBuilder.build();
        // Every type loses its attribute mappings, so deleted actions no longer fire.
        String deletequery = "delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = " + actionID;
        cp.executeUpdateStmt(deletequery);
        switch (actionType) {
            case 1: deletequery = "delete from AM_EMAILACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                // Detach the deleted e-mail action from MBean operation actions that referenced it
                String query = "select EMAIL_ACTION_ID from AM_MBEANOPERATIONACTION where EMAIL_ACTION_ID=" + actionID;
                ResultSet typeresult = null;
                try {
                    ResultSet seltypequery = cp.executeQueryStmt(query);
                    typeresult = seltypequery;
                    if (typeresult.next()) {
                        cp.executeUpdateStmt("update AM_MBEANOPERATIONACTION set EMAIL_ACTION_ID=0 where EMAIL_ACTION_ID=" + actionID);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (typeresult != null) {
                            AMConnectionPool.closeStatement(typeresult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2: deletequery = "delete from AM_SMSACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 3: deletequery = "delete from AM_SERVERCMDACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 4:
                deleteMBeanOperationAction(actionID);
                break;
            case 5: deletequery = "delete from AM_SMSMODEMACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 6:
            case 25:
                // Types 6 and 25 only need the email and requester mapping cleanup.
                ticketActionCleanUp(actionID);
                break;
            // Cleans up, closes the ticket once and deletes the AM_JREACTIONS row.
            case 17: {
                // The ticket is closed through the REST call with "resolved" or "closed" remarks,
                // depending on am.servicenow.resolve.state.
                ticketActionCleanUp(actionID);
                final ArrayList<String> actionsList = new ArrayList<String>();
                actionsList.add(actionID);
                String resolvedOrClosed = 
                        DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state")?"resolved":"closed";
                final String remarks = FormatUtil.getString("am.webclient.action.ticket."+resolvedOrClosed+".msg",new String[]{getString("am.webclient.fault.ticketaction.delete.txt")});
                ExecuteSDPTicketAction.closeTicketUsingRestApi(actionsList, remarks, false, true);
                deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            }
            // Type 19 has no break: after closing the ticket it falls into case 28, which runs the
            // cleanup again, and then into the AM_JREACTIONS delete of types 7 to 9.
            case 19: {
                ticketActionCleanUp(actionID);
                final ArrayList<String> actionsList = new ArrayList<String>();
                actionsList.add(actionID);
                String resolvedOrClosed = 
                        DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state")?"resolved":"closed";
                final String remarks = FormatUtil.getString("am.webclient.action.ticket."+resolvedOrClosed+".msg",new String[]{getString("am.webclient.fault.ticketaction.delete.txt")});
                ExecuteSDPTicketAction.closeTicketUsingRestApi(actionsList, remarks, false, true);
            }
            // Type 28 runs the cleanup and falls into the AM_JREACTIONS delete shared by 7, 8 and
            // 9.
            case 28:
                ticketActionCleanUp(actionID);
            case 7:
            case 8:
            case 9:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            // Each type from 10 to 13 and 20 to 21 has its own table; the grouped types below all
            // keep their rows in AM_JREACTIONS.
            case  10: deletequery = "delete from AM_QUERYACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 11: deletequery = "delete from AM_V1_TRAPACTION where ID=" + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 12: deletequery = "delete from AM_V2_TRAPACTION where ID=" + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 13: deletequery = "delete from AM_V3_TRAPACTION where ID=" + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 14:
            case 15:
            case 16:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 20: deletequery = "delete from AM_SMSGATEWAYACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            //Added for Slack Integration
            case 21:
                deletequery = "DELETE FROM AM_SLACK_ACTION WHERE ID = " + actionID; //NO I18N
                cp.executeUpdateStmt(deletequery);
                break;
            case 22:
            case 23:
            case 24:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 26:
            case 27:
            case 101:
            case 102:
            case 103:
            case 201:
            case 202:
            case 203:
            case 601:
            case 602:
            case 603:
            case 701:
            case 702:
            case 703:
            case 801:
            case 802:
            case 803:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 501:
                deletequery = "DELETE FROM AM_RESTAPI_ACTION WHERE ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 850:
            case 851:
            case 852:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            default:
                break;
        }
    }

    /**
     * Removes a threshold profile. In order, it removes its predefined entry, its configs, the
     * alerts, models and poll data of every mapped resource, its mappings, adaptive data, template
     * links and trap references, and finally its cache entry.
     */
    public static void deleteThresholds(String thresholdID) throws Exception {
        Long thresholdId = -1L;
        try {
            thresholdId = AMSecurityUtil.parseLong(thresholdID);
            String deletePreDefinedThresholdsQuery = new StringBuilder("delete from AM_PredefinedThreshold where THRESHOLDCONFIGURATIONID='").append(thresholdId).append("'").toString();
            cp.executeUpdateStmt(deletePreDefinedThresholdsQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String query = "delete from AM_THRESHOLDCONFIG where ID = " + thresholdId;
        cp.executeUpdateStmt(query);
        query = "delete from AM_PATTERNMATCHERCONFIG where ID = " + thresholdId;
        cp.executeUpdateStmt(query);
        query = "delete from AM_FLOAT_THRESHOLDCONFIG where ID = " + thresholdId;
        cp.executeUpdateStmt(query);
        // Every mapped resource and attribute loses its alert and consecutive-poll data, so no
        // alert stays raised against the deleted threshold.
        String selectquery = "select ID , ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID=" + thresholdId;
        try {
            ResultSet configuredresources = AMConnectionPool.getInstance().executeQueryStmt(selectquery);
            while (configuredresources.next()) {
                int resourceID = configuredresources.getInt(1);
                int attributeID = configuredresources.getInt(2);
                String entity = String.valueOf(resourceID) + "_" + String.valueOf(attributeID);//No I18N                    
                deleteAlertsForEntity(entity);
                ThresholdAssociationUtil.deleteMLModelForAdaptiveIfExists(resourceID, attributeID);
                String deleteconsecdataquery = "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID = " + configuredresources.getInt(1) + " and ATTRIBUTEID=" + configuredresources.getInt(2);
                cp.executeUpdateStmt(deleteconsecdataquery);
            }
        	 AMConnectionPool.closeStatement(configuredresources);
            // The mappings are deleted inside the try and again after it, so they go even when the
            // loop above throws.
            String deletethresholdquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID = " + thresholdId;
            cp.executeUpdateStmt(deletethresholdquery);
        } catch (Exception e) {
            e.printStackTrace();
        }
       // Parsed again with Integer.parseInt, so a non-numeric id throws to the caller here.
       boolean isAdaptive= AMAdaptiveThresholdApplier.isAdaptiveProfile(Integer.parseInt(thresholdID));
        if(isAdaptive){
        	AMAdaptiveThresholdApplier.deleteAdaptive(Integer.parseInt(thresholdID));
        }
        String deletethresholdquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID = " + thresholdId;
        cp.executeUpdateStmt(deletethresholdquery);
        String deleteTemplateThreshold = "delete from AM_TEMPLATE_THRESHOLD_ASSOCIATION where THRESHOLDID=" + thresholdId;
        cp.executeUpdateStmt(deleteTemplateThreshold);
        // Trap listeners whose TRAPSEVERITY holds this threshold id are set back to 1.
        String updateQuery = "update AM_TRAPLISTENERCONFIG set TRAPSEVERITY = 1 where TRAPSEVERITY = " + thresholdId;
        cp.executeUpdateStmt(updateQuery);
        AMCacheHandler.deleteThresholdProfile(thresholdID);
    }

    /**
     * Recomputes RCA for the fixed snapshot attributes, the MOM monitor, and the virtual and cloud
     * app resources named in the global config, all with the current time.
     */
    public static void applyRCAForMonitorsSnapshot() {
        String attributeIDs[]={"7000","7001","7010","7011","7020","7021","7030","7031","7040","7041","7050","7051","7070","7071","3700","3701"};
        String resourceIDs[]={"1","1","2","2","3","3","4","4","5","5","6","6","7","7","9","9"};
        int momresourceid = Constants.getMOMMonitorId();
        for(int i=0;i<resourceIDs.length;i++){
           int attrType;
           // Pairs alternate types: index 0 applies resource 1, attribute 7000 as availability
           // (1); index 1 applies resource 1, attribute 7001 as health (2).
           if(i%2==1){
               attrType = 2;
           }else{
               attrType=1;
           }
           new AMRCAnalyser().applyRCA(Integer.parseInt(resourceIDs[i]),Integer.parseInt(attributeIDs[i]),System.currentTimeMillis(),true,true,attrType);
        }
        // -1 means no MOM monitor id is known, so its two attributes are skipped.
        if(momresourceid !=-1){
            new AMRCAnalyser().applyRCA(momresourceid,7052,System.currentTimeMillis(),true,true,1);
            new AMRCAnalyser().applyRCA(momresourceid,7053,System.currentTimeMillis(),true,true,2);
        }
        try{
            // Skipped when the configured id is empty. A value that is not a number throws, is
            // printed, and does not stop the cloud step below.
            if(!"".trim().equalsIgnoreCase(DBUtil.getGlobalConfigValue("virtualmonitorsresourceid"))){
                int virtualresourceid = Integer.parseInt(DBUtil.getGlobalConfigValue("virtualmonitorsresourceid"));
                new AMRCAnalyser().applyRCA(virtualresourceid,9500,System.currentTimeMillis(),true,true,1);
                new AMRCAnalyser().applyRCA(virtualresourceid,9501,System.currentTimeMillis(),true,true,2);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            if(!"".trim().equalsIgnoreCase(DBUtil.getGlobalConfigValue("cloudappsresourceid"))){
                int cloudresourceid = Integer.parseInt(DBUtil.getGlobalConfigValue("cloudappsresourceid"));
                new AMRCAnalyser().applyRCA(cloudresourceid,9630,System.currentTimeMillis(),true,true,1);
                new AMRCAnalyser().applyRCA(cloudresourceid,9631,System.currentTimeMillis(),true,true,2);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Recomputes group availability (17) and health (18) for every HAI group below
     * EnterpriseUtil.RANGE, skipping customers and sites.
     */
    public static void applyRCAForAdminMonitorGroup() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = AMConnectionPool.getConnection().createStatement();
            String selectMGQuery = "select RESOURCEID as RESID from AM_ManagedObject where TYPE='HAI' and AM_ManagedObject.RESOURCEID <" + EnterpriseUtil.RANGE;
            rs = stmt.executeQuery(selectMGQuery);
            while (rs.next()) {
                String resId = rs.getString("RESID");
                if (!DBUtil.isCustId(resId) && !DBUtil.isSiteId(resId)) {
                    new AMRCAnalyser().applyRCA(Integer.parseInt(resId), 17, System.currentTimeMillis(), true, true, 1);
                    new AMRCAnalyser().applyRCA(Integer.parseInt(resId), 18, System.currentTimeMillis(), true, true, 2);
                } else {
                    AMLog.debug("[FaultUtil][applyRCAForAdminMonitorGroup] This is a Customer / Site. Hence RCA will not be applied");
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Recomputes group availability (17) and group health (18) for each given group id, all at the
     * current time.
     */
    public static void applyRCAForExtProdDeviceAssociatedMonitorGroups(ArrayList<Integer> list) {
        try {
            for (int haid : list) {
                new AMRCAnalyser().applyRCA(haid, 17, System.currentTimeMillis(), true, true, 1);
                new AMRCAnalyser().applyRCA(haid, 18, System.currentTimeMillis(), true, true, 2);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    public static void applyRCAForExtProdDeviceAssociatedMonitorGroups() {
        try {
            new AMConnectionPool();
            // Finds the distinct HAI groups that directly contain an associated external device.
            // On the admin server, only groups below EnterpriseUtil.RANGE are kept.
            String selectMGQuery = "select DISTINCT(PARENTID) as HAID from AM_PARENTCHILDMAPPER, AM_AssociatedExtDevices, AM_ManagedObject where AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI'";
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectMGQuery);
            ArrayList<Integer> haiList = new ArrayList<Integer>();
            while (rs.next()) {
                int haid = Integer.parseInt(rs.getString("HAID"));
                if ((EnterpriseUtil.isAdminServer() && haid < EnterpriseUtil.RANGE) || (!EnterpriseUtil.isAdminServer())) {
                    haiList.add(haid);
                }
            }
            applyRCAForExtProdDeviceAssociatedMonitorGroups(haiList);
            AMConnectionPool.closeStatement(rs);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    /**
     * i18n lookups go through FormatUtil.
     */
    public static String getString(String i18nKey) {
        return FormatUtil.getString(i18nKey);
    }
    public static String getString(String i18nKey, Object[] replaceableParams) {
        return FormatUtil.getString(i18nKey, replaceableParams);
    }
    public static Properties getMonitorName(ArrayList resList) {
        // Host details are not added, and the "_actionstatus" entries stay in the result.
        return getMonitorName(resList, false);
    }
    /**
     * Gets the monitor names of the given resources.
     * The "_actionstatus" entries are kept only when getActionStatus is true.
     */
    public static Properties getMonitorName(ArrayList resList,boolean getHostNameAndIp,boolean getActionStatus) {
        Properties resName=new Properties();
        try{
         resName = getMonitorName(resList,getHostNameAndIp);
        // With getActionStatus true, the result is returned with its "_actionstatus" entries.
        // Otherwise those keys are collected first and removed afterwards, so the key set is not
        // changed while being iterated.
        if(getActionStatus) return resName;
          ArrayList  toremove=new ArrayList();
        Set monitorSet = resName.keySet();
        Iterator MonitorItr = monitorSet.iterator();
        while (MonitorItr.hasNext()) {
           String monitorId = (String) MonitorItr.next();
           if (monitorId.indexOf("actionstatus") != -1) {
               toremove.add(monitorId);
           }
        }

        for (int i=0;toremove!=null && i<toremove.size();i++) {
            String key=(String)toremove.get(i);
            resName.remove(key);
        }

         }catch(Exception ex){
             ex.printStackTrace();
         }
        return resName;
    }
    /**
     * Maps each resource id to a display name, prefixed with its parent and grandparent names
     * where they exist, and adds "<id>_actionstatus" keys. With getHostNameAndIp set, a name value
     * may become a Properties holding HOSTNAME, HOSTIP and the id mapped to that name.
     */
    public static Properties getMonitorName(ArrayList resList,boolean getHostNameAndIp) {

        Properties resName=new Properties();
        Map hostNameAdnIp = new HashMap();
        try{

            new AMConnectionPool();
            String monitorName="";
            String resIdList="-1";
            // Sorts the caller's list in place, by string order. Which branch runs below depends
            // only on the first element after sorting.
            Collections.sort(resList);
            // Example: ["10","12"] gives "10,12". An empty list leaves "-1".
            for(int i=0;i<resList.size();i++){
                if(resIdList.equals("-1"))
                resIdList=(String)resList.get(i);
                else
                    resIdList+=","+(String)resList.get(i);
            }
            String firstQuery = "select  AM_ManagedObject.RESOURCEID resId,  AM_ManagedObject.TYPE as type, AM_ManagedObject.DISPLAYNAME disName," +
                    "AM_ManagedObject.RESOURCENAME resName,AM_ManagedObject.ACTIONSTATUS as actionstatus " +
                    "  from AM_ManagedObject where RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resIdList) + ") order by RESOURCEID";
            ResultSet firstLevel = AMConnectionPool.executeQueryStmt(firstQuery);
            Properties childMonitorInfoProp = new Properties();
            String sqldbmChildResType = null;
            while (firstLevel.next()) {
                String resId = firstLevel.getString("resId");
                String displayName = firstLevel.getString("disName");
                ArrayList childMonitorInfoList = new ArrayList();
                childMonitorInfoList.add(firstLevel.getString("type"));
                sqldbmChildResType = firstLevel.getString("type");
                childMonitorInfoList.add(displayName);
                childMonitorInfoList.add(firstLevel.getString("resName"));
                childMonitorInfoList.add(firstLevel.getString("actionstatus"));
                // Each info list holds, in order: type, display name, resource name, action
                // status.
                childMonitorInfoProp.put(resId, childMonitorInfoList);
                resName.put(resId, displayName);
                resName.put(resId+"_actionstatus",firstLevel.getString("actionstatus"));

            }
            AMConnectionPool.closeStatement(firstLevel);

            if (childMonitorInfoProp.size() > 0) {
                ArrayList childMonInfoList = (ArrayList) childMonitorInfoProp.get(resList.get(0));
                String resourceType = (String) childMonInfoList.get(0);
                // Groups (HAI) keep their plain display names.
                if (resourceType.equalsIgnoreCase("HAI")) {
                    return resName;
                } else if (isMonitorLevelResource(resourceType)) {
                    if (getHostNameAndIp) {
                        for (int i = 0; i < resList.size(); i++) {
                            childMonInfoList = (ArrayList) childMonitorInfoProp.get(resList.get(i));
                            String displayName = (String) childMonInfoList.get(1);
                            String resourceName = (String) childMonInfoList.get(2);
                            String actionstatus = (String) childMonInfoList.get(3);
                            String resourceId = (String)resList.get(i);
                            hostNameAdnIp = getHostNameAndIp(resourceType, resourceName, resourceId);
                            hostNameAdnIp.put(resList.get(i),displayName);
                            resName.put(resList.get(i), hostNameAdnIp);
                            resName.put(resList.get(i) + "_actionstatus", actionstatus);
                        }
                    }
                    return resName;
                }
            }
            Properties childIdParent1Prop = new Properties();
            if (childMonitorInfoProp.size() > 0) {

                for (int i = 0; i < resList.size(); i++) {
                    long childResId;
                    try {
                        // Ids that are not numbers get no parent lookup.
                        childResId = Long.parseLong(String.valueOf(resList.get(i)).trim());
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    String secondQuery = "select AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.ACTIONSTATUS as actionstatus  from AM_ManagedObject,AM_PARENTCHILDMAPPER " +
                            "where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID="+childResId;
                    ArrayList childTypeInfo = (ArrayList) childMonitorInfoProp.get(resList.get(i));
                    sqldbmChildResType = (childTypeInfo != null) ? (String) childTypeInfo.get(0) : "";
                    // host child monitors of an SQL Manager setup are named after the mapped SQL server
                    if((Constants.sqlManager) && (sqldbmChildResType.equals("Disk")|| sqldbmChildResType.equals("Services")||sqldbmChildResType.equals("Process")||sqldbmChildResType.toLowerCase().startsWith("netinterface")||sqldbmChildResType.toLowerCase().startsWith("windows"))){
                     secondQuery="select AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.ACTIONSTATUS as actionstatus,AM2.DISPLAYNAME as SQLDISPLAYNAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID join SQLDBM_SQL_HOST_MAPPING on SQLDBM_SQL_HOST_MAPPING.HOSTID=AM_ManagedObject.RESOURCEID join AM_ManagedObject AM2 on AM2.RESOURCEID= SQLDBM_SQL_HOST_MAPPING.SQLID where AM_PARENTCHILDMAPPER.CHILDID="+childResId;
                    }
                     ResultSet secondLevel=AMConnectionPool.executeQueryStmt(secondQuery);

                    // With several parents, each row overwrites the name, so the last parent
                    // returned wins.
                    while(secondLevel.next()){
                        ArrayList parentLevel1List = new ArrayList();
                        String resourceId = (String)resList.get(i);
                        String firstDisName=(String)resName.get(resourceId);
                        parentLevel1List.add(secondLevel.getString("RESOURCEID"));
                        parentLevel1List.add(secondLevel.getString("TYPE"));
                        parentLevel1List.add(secondLevel.getString("RESOURCENAME"));
                        parentLevel1List.add(secondLevel.getString("DISPLAYNAME"));
                        parentLevel1List.add(secondLevel.getString("actionstatus"));
                        childIdParent1Prop.put((String)resourceId,parentLevel1List);
                        ArrayList childMonitorInfo = (ArrayList)childMonitorInfoProp.get(resourceId);
                        String childDisplayName = (String)childMonitorInfo.get(1);
                        String childDisplayType = (String)childMonitorInfo.get(0);
                        // Example: parent "Srv1" and child "C:" of type "Disk" give "Srv1 --> C: (
                        // Disk ) ". Script, query and _ROW children leave out the type.
                        if(secondLevel.getString("TYPE").trim().equals("Script Monitor") || secondLevel.getString("TYPE").trim().equals("QueryMonitor") || childDisplayType.trim().endsWith("_ROW")){
                            monitorName=secondLevel.getString("DISPLAYNAME") + " --> " + childDisplayName;
                        }else{
                            monitorName=secondLevel.getString("DISPLAYNAME") + " --> " + childDisplayName + " ( " + childDisplayType + " ) ";
                        }
                        if((Constants.sqlManager) && (childDisplayType.equals("Disk")|| childDisplayType.equals("Services")||childDisplayType.equals("Process")||childDisplayType.toLowerCase().startsWith("netinterface")||childDisplayType.toLowerCase().startsWith("windows"))){
                            monitorName=secondLevel.getString("SQLDISPLAYNAME") + " --> " + childDisplayName + " ( " + childDisplayType + " ) ";

                           }



                        resName.put(resourceId, monitorName);
                    }
                    AMConnectionPool.closeStatement(secondLevel);
                }

                // If the first resource's parent is a monitor, the two-level names are final. Host
                // details then come from each parent.
                if (childIdParent1Prop.size() > 0) {
                    ArrayList parentLevel1List = (ArrayList) childIdParent1Prop.get(resList.get(0));
                    String monitorType = (String) parentLevel1List.get(1);
                    if (isMonitorLevelResource(monitorType)) {
                        if (getHostNameAndIp) {
                            for (int i = 0; i < resList.size(); i++) {
                                String childId = (String) resList.get(i);
                                ArrayList monitorlevel1Info = (ArrayList) childIdParent1Prop.get(childId);
                                String firstParentRscName = (String) monitorlevel1Info.get(2);
                                String firstParentRscId = (String) monitorlevel1Info.get(0);
                                String resourcetype = (String) monitorlevel1Info.get(1);
                                String actionstatus = (String) monitorlevel1Info.get(4);
                                hostNameAdnIp =  getHostNameAndIp(resourcetype, firstParentRscName, firstParentRscId);
                                hostNameAdnIp.put(childId, resName.get(childId));
                                resName.put(childId, hostNameAdnIp);
                                resName.put(childId + "_actionstatus", actionstatus);

                            }
                        }
                        return resName;
                    }
                }
            }
            // Otherwise the grandparent is added in front, for example "Grp --> Srv1 --> C: ( Disk
            // ) ".
            if (childIdParent1Prop.size() > 0) {

                for (int i = 0; i < resList.size(); i++) {
                    String childId = (String) resList.get(i);
                    ArrayList parentlevel1List = (ArrayList) childIdParent1Prop.get(resList.get(i));
                    Long firstParentId = Long.valueOf(String.valueOf(parentlevel1List.get(0)));
                    String thirdQuery = "select AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.ACTIONSTATUS as actionstatus from AM_ManagedObject,AM_PARENTCHILDMAPPER where " +
                            "AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=" + firstParentId;
                    ResultSet thirdLevel = AMConnectionPool.executeQueryStmt(thirdQuery);
                    while (thirdLevel.next()) {
                        String secondLevelMonName = (String) resName.get(childId);
                        monitorName = thirdLevel.getString("DISPLAYNAME") + " --> " + secondLevelMonName;
                        String actionstatus = thirdLevel.getString("actionstatus");
                        if (getHostNameAndIp) {
                            String resourcetype = thirdLevel.getString("TYPE");
                            String resourceName = thirdLevel.getString("RESOURCENAME");
                            String resourceId = thirdLevel.getString("RESOURCEID");
                            hostNameAdnIp = getHostNameAndIp(resourcetype, resourceName, resourceId);
                            resName.put(childId + "_actionstatus", actionstatus);
                            hostNameAdnIp.put(childId, monitorName);
                            resName.put(childId, hostNameAdnIp);
                        } else {
                            resName.put(childId, monitorName);
                            resName.put(childId + "_actionstatus", actionstatus);
                        }
                    }
                    AMConnectionPool.closeStatement(thirdLevel);
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return resName;
    }

     /**
      * Finds a host name and IP for a resource. Depending on its type, they come from the conf
      * monitor host, the script host, one type's HOST config, the CollectData row, or the
      * InetService row. The result is empty when nothing is found.
      */
     private static Properties getHostNameAndIp(String resourcetype,String resourceName,String resourceId) {
         new AMConnectionPool();
            Properties hostNameAndIp = new Properties() ;
         String hostIpQuery = "";
         // server monitors keep their host details in CollectData, the others in InetService
         if (resourcetype.toLowerCase().indexOf("windows") != -1 || resourcetype.equals("Node")  || resourcetype.equals("Linux") || resourcetype.equals("SUN") || resourcetype.equals("SUN PC") || resourcetype.equals("AIX") || resourcetype.equals("AS400/iSeries") || resourcetype.equals("HP-UX") || resourcetype.equals("HP-TRU64") || resourcetype.equals("FreeBSD") || resourcetype.equals("Mac OS") || resourcetype.toLowerCase().indexOf("novell") != -1) {
                hostIpQuery = "select CollectData.RESOURCENAME as targetName,CollectData.TARGETADDRESS as targetAddress from CollectData where CollectData.RESOURCENAME=?";
          } else {
               hostIpQuery = "select InetService.TARGETNAME as targetName, InetService.TARGETADDRESS as targetAddress from AM_ManagedObject ,InetService where  InetService.NAME=AM_ManagedObject.RESOURCENAME and  AM_ManagedObject.RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resourceId) + ")";
          }
         // Conf monitors and ESX hosts resolve their configured host through DNS; any failure is
         // printed and leaves the result empty.
         if (resourcetype != null && (resourcetype.indexOf("VMWare ESX/ESXi") != -1 || ConfMonitorConfiguration.getInstance().isConfMonitor(resourcetype))) {
              try {
                     String confHostName = ConfMonitorUtil.getHostName(resourcetype, resourceId);
                     confHostName = InetAddress.getByName(confHostName).getHostName();
                     String confHostIp = InetAddress.getByName(confHostName).getHostAddress();
                     hostNameAndIp.put("HOSTNAME",confHostName);
                     hostNameAndIp.put("HOSTIP",confHostIp);
               } catch (Exception ex) {
                   ex.printStackTrace();
               }
          } else if ((resourcetype != null && (resourcetype.indexOf("Script Monitor") != -1||resourcetype.toLowerCase().indexOf("file") != -1||resourcetype.toLowerCase().indexOf("directory") != -1)) || (DBUtil.isCustomMonitor(resourcetype))) {
              String hostName = getHostNameForScriptMonitors(resourceId);
                  if(hostName != null && !hostName.equals(""))
                  hostNameAndIp = getResolvedHostDetails(hostName);
                  else
                  AMLog.debug("FaultUtil:getHostNameAndIp:ForScriptMonitors: HOSTNAME not found");
          } else if("SAP-CCMS".equals(resourcetype)){
            ResultSet hostNameIp=null;
            PreparedStatement ps=null;
              try{
                  ps = AMConnectionPool.getPreparedStatement("SELECT HOST FROM AM_SAP_Config WHERE RESOURCEID = ?");
                  ps.setLong(1,Long.parseLong(resourceId));
                  hostNameIp = AMConnectionPool.executeQuery(ps);
                  if(hostNameIp.next()){
                      hostNameAndIp = getResolvedHostDetails(hostNameIp.getString("HOST"));
                  }
              }catch(Exception exc){
                  exc.printStackTrace();
              }finally{
                  AMConnectionPool.closeResultSetandPrepStmt(hostNameIp,ps);
              }
          } else {
              ResultSet hostNameIp=null;
              PreparedStatement ps=null;
              try{
                  ps = AMConnectionPool.getPreparedStatement(hostIpQuery);
                  // Only the CollectData query has a placeholder; the InetService query already
                  // holds the resource id.
                  if(hostIpQuery.endsWith("?")){
                      ps.setString(1,resourceName);
                  }
                  hostNameIp = AMConnectionPool.executeQuery(ps);
                  if(hostNameIp.next()){
                      hostNameAndIp.put("HOSTNAME",hostNameIp.getString("targetName"));
                      hostNameAndIp.put("HOSTIP",hostNameIp.getString("targetAddress"));
                  }
              }catch(Exception exc){
                  exc.printStackTrace();
              }finally{
                  AMConnectionPool.closeResultSetandPrepStmt(hostNameIp,ps);
              }
         }
         AMLog.debug("#FaultUtil:getHostNameAndIp: "+hostNameAndIp);
        return hostNameAndIp;
    }

	/**
	 * Returns the remote host of a script monitor, or "" when none is found or an error occurs. On
	 * the admin server, the managed server that owns the resource is asked; elsewhere the local
	 * tables are read.
	 */
	public static String getHostNameForScriptMonitors(String resourceId){

    String hostName = "";
        try{
        int resid=Integer.parseInt(resourceId);
        if(EnterpriseUtil.isAdminServer){
            try{
            Properties masdetails=EnterpriseUtil.getMASDetailsOfResourceId(resid);
            if(masdetails!=null)
              {
                   Properties reqProps=new Properties();
                     reqProps.setProperty("apikey",masdetails.getProperty("apikey"));
                     reqProps.setProperty("probeID",masdetails.getProperty("probeID"));
                     reqProps.setProperty("resourceid",resourceId);
                     reqProps.setProperty("Content-Type","text/plain");
                     // The request goes to GetRemoteHost on the owning managed server, using the
                     // host and port from its MAS details. The API key and probe id are sent as
                     // request properties.
                     String url="https://"+masdetails.getProperty("host")+":"+masdetails.getProperty("port")+"/AppManager/json/GetRemoteHost";
                     HTTPResponse response=EnterpriseUtil.sendAsynchRequestToProbe(url, "Post",reqProps,new Properties(),0);
                     String result= response.getText().trim();
                     JSONObject json = new JSONObject(result);
                     AMLog.debug("FaultUtil:getHostNameForScriptMonitors: response from MAS: "+json);
                    // Only a 200 status together with response-code 4000 counts; the first
                    // result's "hostname" is used.
                    if(response.getStatusCode()==200 && json.getInt("response-code")==4000){
                        JSONArray resultarr= json.getJSONObject("response").getJSONArray("result");
                        hostName=resultarr.getJSONObject(0).getString("hostname");

                     }
                    else
                    {
                  AMLog.debug("FaultUtil:getHostNameForScriptMonitors: Error while sending request to Probe ");
                    }

              }
     }catch(Exception ex){
         ex.printStackTrace();
     }}
        else{
       hostName = getRemoteHostName(resourceId);
        }
        }catch(Exception ex){
            ex.printStackTrace();
        }
       return hostName;
    }

    /**
     * Returns HOSTNAME and HOSTIP. Example: an unresolvable "db01" gives HOSTNAME "db01" and
     * HOSTIP "".
     */
    public static Properties getResolvedHostDetails(String hostName) {
        
        String host = "";
        String hostIp = "";
        Properties hostNameAndIp = new Properties();
        try {
            host = InetAddress.getByName(hostName).getHostName();
            hostIp = InetAddress.getByName(hostName).getHostAddress();
        } catch (UnknownHostException ex) {
            AMLog.debug("FaultUtil:getHostNameForScriptMonitors:UnknownHostException:"+hostName);
            host = hostName;
        }
        hostNameAndIp.put("HOSTNAME", host);
        hostNameAndIp.put("HOSTIP", hostIp);
        return hostNameAndIp;
    }
    /**
     *
     * <p>Sort the properties order based on the value of key in that. </p>
     * 
     * @param resIdNameProp The <code>Properties</code> object that needs to be sorted.
     *                      The key in property object as String type.
     * 
	 * @return LinkedHashMap Object not an object of Properties Class
     */
	public static LinkedHashMap sortPropertiesByValue(Properties resIdNameProp) {

        // Example: {"10":"b","11":"A","12":"b"} gives 11=A first, then 10 and 12 for "b", in the
        // order the ids appear in the key set.
        LinkedHashMap sortedMap = new LinkedHashMap();
        resIdNameProp = (Properties) resIdNameProp.clone();
        List resIdList = new ArrayList(resIdNameProp.keySet());
        List resNameList = new ArrayList(resIdNameProp.values());

        Comparator<String> c = new Comparator<String>(){
            public int compare(String s1, String s2){
                return s1.compareToIgnoreCase(s2);
            }
        };

        // The sort ignores case, but the id match below uses exact equals.
        Collections.sort(resNameList,c);

        Iterator resNameListItr = resNameList.iterator();
        String resName = null;
        while(resNameListItr.hasNext()){
            resName = (String)resNameListItr.next();

            String resId = null;
            Iterator resIdItr = resIdList.iterator();
            while(resIdItr.hasNext()){
                resId = (String)resIdItr.next();
                String resNameInProp = (String)resIdNameProp.get(resId);
                if(resName.equals(resNameInProp)){
                    sortedMap.put(resId,resName);
                    // Removing the matched id means each id is taken once, so equal names map to
                    // different ids. The removal is made on a copy, so the caller's Properties
                    // stay as they are.
                    resIdNameProp.remove(resId);
                    resIdList.remove(resId);
                    break;
                }
            }
        }

        return sortedMap;
    }
    
    /**
     * Returns the ids of groups owned by the user, followed by the children of those groups except
     * for the listed sub-resource types. A child in two owned groups is added twice.
     */
    public static 	Vector getResourceIdentity(String owner){
		Vector v= new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query= "SELECT AM_HOLISTICAPPLICATION.HAID hd "
		+ "FROM AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where "
		+ "AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and "
		+ "AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID "
		+ "and AM_UserPasswordTable.USERNAME=?";
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, owner);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String haname= rs.getString("hd");
				v.add(haname); 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		//child monitors of the owner's groups, skipping some sub-resource types
		query= "select CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION,"
			+"AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable WHERE"
			+" AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and"
			+" AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and"
			+" AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and"
			+" AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE"
			+" NOT IN ( 'VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume' )"
			+" and AM_UserPasswordTable.USERNAME=?";
			try{
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, owner);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					String id= rs.getString("CHILDID");
					v.add(id); 
				}
		
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
		return v;
	}
	
	/**
	 * Example: ("ID", ["3","7"]) gives "ID in (3,7)". A null or empty vector gives "ID in (-1) ",
	 * which matches no real id.
	 */
	public static String getCondition(String column, Vector v){
		String condition=column+" in (";
		if(v==null) return column+" in (-1) ";
		if(v!= null && v.size()==0) return column+" in (-1) ";
			for(int i=0;i<v.size();){
				if(i+1==v.size()) 
					condition=condition+v.get(i)+")";
			else condition=condition+v.get(i)+",";
			i++;
			}
			return condition;
	}
	
	/**
	 * Uses the shared health id list filled at class load and extended from AM_ATTRIBUTES.
	 */
	public static boolean isHealthId(String attributeId) {
		if(allMonitorHealthIDs.contains(attributeId)) return true;
		return false;
	}

	public static boolean isAvailabilityId(String attributeid) {
		return allMonitorAvaIDs.contains(attributeid);
	}

	/**
	 * Latest Alert row for one entity, limited to one row. The caller binds the entity to the
	 * placeholder.
	 */
	public static String getQueryToFindOutLatestEvent(){

		String query = "SELECT SOURCE AS RESOURCE, MMESSAGE AS MESSAGE, SEVERITY,PREVIOUSSEVERITY,CATEGORY, ENTITY, MODTIME AS TIME "
					 + "FROM Alert WHERE ENTITY=?";
        query = DBQueryUtil.getTopNValues(query,"1");
		return query;
	}

    public static String getQueryToFindOutLatestEvent(int resourceID,int attributeID)
    {
        // Latest Event for a resource and attribute: the highest ID first, with TTIME deciding
        // ties, limited to one row.
        String query = "select SEVERITY severity,TEXT as text,TTIME as time from Event where SOURCE='"+resourceID+"' AND CATEGORY='"+attributeID+"' ORDER BY ID DESC,TTIME DESC";
        query = DBQueryUtil.getTopNValues(query,"1");
        return query;
    }

	/**
	 * Events without an entity are not cached.
	 */
	public static void cacheEvent(Event event){

		String entity = event.getEntity();
        if(entity != null) {
            HashMap<String, String> eventInfo = new HashMap<String, String>();
            eventInfo.put("RESOURCE", event.getSource());
            eventInfo.put("MESSAGE", event.getText());
            eventInfo.put("SEVERITY", event.getSeverity()+"");
            eventInfo.put("CATEGORY", event.getCategory());
            eventInfo.put("TIME",event.getTime()+"");
            setEventtoCache(event.getEntity(),eventInfo);
        }

	}

	/**
	 * Stores the event info under its entity and records the entity in the per-resource set
	 * entitysAdded, which the cache lookups use to list a resource's entities.
	 */
	private static void setEventtoCache(String entity, HashMap<String, String> eventInfo){

		AMCacheHandler.events.put(entity,eventInfo);
        AMLog.info("Modified Event Hash Size-------->"+AMCacheHandler.events.size());
		String resourceID = eventInfo.get("RESOURCE");
		HashSet<String> hset = null;
		try{
			hset = AMCacheHandler.entitysAdded.get(resourceID);
			// A resource with no set yet causes the NullPointerException, and the catch starts a
			// new set.
			hset.add(entity);
		}catch(NullPointerException exp){
			hset = new HashSet<String>();
			hset.add(entity);
		}catch(Exception e){
			e.printStackTrace();
		}
		AMCacheHandler.entitysAdded.put(resourceID,hset);
	}

	public static HashMap<String,String> getLatestEvent(String entity){
		return getLatestEvent(entity, false);
	}

	/**
	 * Without the cache, it reads the current Alert row and returns null when none exists. With
	 * the cache, it defers to getEventFromCache, which may also fall back to the database.
	 */
	public static HashMap<String,String> getLatestEvent(String entity, boolean takeOnlyFromCache){

		HashMap<String,String> toReturn=null;
		if(!getStatusFromCache()){
			PreparedStatement ps = null;
			ResultSet alertResult=null;
			try{
                ps = AMConnectionPool.getConnection().prepareStatement(getQueryToFindOutLatestEvent());
                ps.setString(1, entity);
                alertResult = ps.executeQuery();

				if(alertResult.next()){
					toReturn = new HashMap<String,String>();
					toReturn.put("SEVERITY",String.valueOf(alertResult.getLong("SEVERITY")));
					toReturn.put("MESSAGE",alertResult.getString("MESSAGE"));
					toReturn.put("CATEGORY",alertResult.getString("CATEGORY"));
					toReturn.put("RESOURCE",alertResult.getString("RESOURCE"));
					toReturn.put("TIME",alertResult.getString("TIME"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
                AMConnectionPool.closeStatement(alertResult);
                AMConnectionPool.closePreparedStatement(ps);
			}
			return toReturn;
		}

		return getEventFromCache(entity, takeOnlyFromCache);
	}


	/**
	 * Returns latest events for every resource and attribute pair, keyed by entity. The SQL path
	 * reads only Alert; the cache path uses the entities recorded per resource.
	 */
	public static HashMap<String,HashMap<String,String>> getLatestEvent(List<String> listOfResourceIDs, List<String> listOfAttributeIDs,boolean extDevice){

		HashMap<String,HashMap<String,String>> toReturn = new HashMap<String,HashMap<String,String>>();
		try{
			if(!getStatusFromCache()){
				StringBuffer alertQuery = new StringBuffer("select MODTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY " +
						",MMESSAGE MESSAGE, ENTITY from Alert where SOURCE");
				// A single resource uses "=" or, for external devices, a one-element IN; both
				// match the same rows.
				if(listOfResourceIDs.size() == 1){
                    if(extDevice)
                        alertQuery.append(" IN (\'").append(AMSecurityUtil.parseLong(listOfResourceIDs.get(0))).append("')");
                    else
                        alertQuery.append("=\'").append(AMSecurityUtil.parseLong(listOfResourceIDs.get(0))).append("\'");
                }else{
					alertQuery = alertQuery.append(" IN (");
					for(int i=0;i<listOfResourceIDs.size();i++){
						alertQuery.append("\'").append(AMSecurityUtil.parseLong(listOfResourceIDs.get(i))).append("\'");
						if(i+1 != listOfResourceIDs.size()){
							alertQuery.append(",");
						}
					}alertQuery.append(")");
				}
				alertQuery.append(" AND CATEGORY");

				if(listOfAttributeIDs.size() == 1){
					alertQuery.append("=\'").append(AMSecurityUtil.parseLong(listOfAttributeIDs.get(0))).append("\'");
				}else{
					alertQuery.append(" IN (");
					for(int i=0;i<listOfAttributeIDs.size();i++){
                        // For external devices, each attribute id also adds the id one below it.
                        // Example: "401" adds '401','400'. This only applies when more than one
                        // attribute is given.
                        if(extDevice)
                            alertQuery.append("\'").append(AMSecurityUtil.parseLong(listOfAttributeIDs.get(i))).append("\'").append(",").append("\'").append(Integer.parseInt(listOfAttributeIDs.get(i))-1).append("\'");
						else
                            alertQuery.append("\'").append(AMSecurityUtil.parseLong(listOfAttributeIDs.get(i))).append("\'");
						if(i+1 != listOfAttributeIDs.size()){
							alertQuery.append(",");
						}
					}
					alertQuery.append(")");
				}
		        ResultSet alertRes =null;
		        try{
			       alertRes = AMConnectionPool.executeQueryStmt(alertQuery.toString());
			       while(alertRes.next()){
				      toReturn.put(alertRes.getString("ENTITY"), DBUtil.getHashMapfromResultSetRow(alertRes));
			       }
		        }catch(Exception e){
                    e.printStackTrace();
		        }finally{
	                AMConnectionPool.closeStatement(alertRes);
		        }

			}else{
					// The cache path only reaches entities already recorded for each resource in
					// entitysAdded.
					for(String resId : listOfResourceIDs){
						HashSet<String> allEntitys = getAllEntitys(resId);
						if(allEntitys == null) continue;
						String[] entityArr = allEntitys.toArray(new String[allEntitys.size()]);
						for(String entity : entityArr){
								try{
									String[] splitEntity = entity.split("_");
									// Keeps entities whose second "_"-separated part is one of the
									// requested attribute ids.
									if(listOfAttributeIDs.contains(splitEntity[1])){
										HashMap<String, String> latestEvent = getLatestEvent(entity);
										toReturn.put(entity, latestEvent);
									}
								}catch(NullPointerException np){
									System.out.println("No Event for----->"+entity);
								}catch(Exception e){
                                    e.printStackTrace();
								}
						}
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return toReturn;
	}

	public static HashSet<String> getAllEntitys(int resId){
		return getAllEntitys(String.valueOf(resId));
	}

	/**
	 * Returns the live cached set, not a copy, or null when the resource has none recorded.
	 */
	public static HashSet<String> getAllEntitys(String resId){
		new HashSet<String>();
		return AMCacheHandler.entitysAdded.get(resId);
	}

	/**
	 * Drops one entity from its resource's cached set; a resource with no set is ignored.
	 */
	public static void removeEntityFromList(String entity){
		String resourceId = entity.split("_")[0];
		if(AMCacheHandler.entitysAdded.isEmpty() || AMCacheHandler.entitysAdded.get(resourceId) == null) return;
		AMCacheHandler.entitysAdded.get(resourceId).remove(entity);
	}

	public static HashMap getEventFromCache(String entity){
		return getEventFromCache(entity, false);
	}

	/**
	 * On a cache miss, unless takeOnlyFromCache is set, it loads the Alert row into both the event
	 * cache and AMEventRelationHandler's alert cache. Returns null when nothing is found.
	 */
	public static HashMap getEventFromCache(String entity, boolean takeOnlyFromCache){
		if(entity == null) {
			return null;
		}else if(AMCacheHandler.events.get(entity) == null && takeOnlyFromCache == false){
            PreparedStatement ps = null;
            ResultSet result = null;
            try{
                ps = AMConnectionPool.getConnection().prepareStatement(getQueryToFindOutLatestEvent());
                ps.setString(1, entity);
                result = ps.executeQuery();
                if(result.next()){
                    int previousSeverity = result.getInt("PREVIOUSSEVERITY");
                    int severity = result.getInt("SEVERITY");
                    HashMap<String,String> eventInfo = new HashMap<String,String>();
                    eventInfo.put("RESOURCE",result.getString("RESOURCE"));
                    eventInfo.put("MESSAGE",result.getString("MESSAGE"));
                    eventInfo.put("SEVERITY",severity+"");
                    eventInfo.put("CATEGORY",result.getString("CATEGORY"));
                    eventInfo.put("TIME",result.getString("TIME"));
                    AMEventRelationHandler.setAlertCache(entity,previousSeverity,severity);
                    setEventtoCache(entity,eventInfo);
                }else{
                    // With no Alert row, the entity is also dropped from the per-resource set, so
                    // list lookups stop visiting it.
                    removeEntityFromList(entity);
                }

            }catch(Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(result);
                AMConnectionPool.closePreparedStatement(ps);
            }
		}
		return AMCacheHandler.events.get(entity);
	}

	/**
	 * A key containing "_" removes one entity. Any other key is taken as a resource id, and every
	 * entity Alert holds for it is removed. A non-numeric resource id throws NumberFormatException
	 * to the caller.
	 */
	public static void deleteEventFromCache(String entity){
		boolean isEntity = entity.indexOf("_") != -1;
		if(isEntity){
			AMCacheHandler.events.remove(entity);
			AMEventRelationHandler.removeAlertCache(entity);
		}else{
			String query = "SELECT ENTITY FROM Alert WHERE SOURCE='"+Integer.parseInt(entity)+"'";
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					String entityKey = rs.getString(1);
					AMEventRelationHandler.removeAlertCache(entityKey);
					AMCacheHandler.events.remove(entityKey);
				}
			}catch(SQLException sqe){
				sqe.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}

		}
	}

    public static HashMap getLatestEvent(List<String> allEntity){
        // The plain form does not treat entities as external devices.
        return getLatestEvent(allEntity,false);
    }

    /**
     * The caller's list is not changed: the SQL path works on a copy, to which "-1" is added when
     * it is empty and from which every entity found in Alert is removed.
     */
    public static HashMap<String,HashMap<String,String>> getLatestEvent(List<String> allEntity,boolean extDevice){

        HashMap<String,HashMap<String,String>> toReturn = new HashMap<String,HashMap<String,String>>();
        if(!getStatusFromCache()) {
            allEntity = new ArrayList<String>(allEntity);
            PreparedStatement ps = null;
            StringBuffer alertQuery = new StringBuffer("select MODTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY SEVERITY," +
                "MMESSAGE MESSAGE,ENTITY  from Alert where Entity ");
            StringBuffer eventQuery = new StringBuffer("select TTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY SEVERITY," +
                "TEXT MESSAGE,ENTITY  from Event where entity ");
            try {
                if(allEntity.size() == 1) {
                    if(extDevice)
                        alertQuery.append("IN (?)");
                    else
                        alertQuery.append("=?");
                    ps = AMConnectionPool.getPreparedStatement(alertQuery.toString());
                    ps.setString(1, allEntity.get(0));
                    } else {
                        // An empty list becomes ("-1") so that the IN clause always has an item.
                        if(allEntity.size() == 0)
                            allEntity.add("-1");
                        alertQuery.append(DBQueryUtil.getInPreparedStmt(allEntity.size()));
                        ps = AMConnectionPool.getPreparedStatement(alertQuery.toString());
                        for(int i=0;i<allEntity.size();i++){
                            ps.setString((i+1), allEntity.get(i));
                        }
                }
                ResultSet alertRes =null;
                try{
                    alertRes = ps.executeQuery();
                        while(alertRes.next()) {
                            toReturn.put(alertRes.getString("ENTITY"), DBUtil.getHashMapfromResultSetRow(alertRes));
                            // Entities found in Alert are removed from the copy, so the Event
                            // query looks up only the rest.
                            allEntity.remove(alertRes.getString("ENTITY"));
                        }
                   }catch(SQLException e1){
                        e1.printStackTrace();
                    }finally{
                        AMConnectionPool.closeResultSetandPrepStmt(alertRes,ps);
                    }
                    if(allEntity.size() > 0){
                        if(allEntity.size() == 1) {
                            if(extDevice)
                                eventQuery.append("IN (?)");
                            else
                                eventQuery.append("=?");
                            ps = AMConnectionPool.getPreparedStatement(eventQuery.toString());
                            ps.setString(1, allEntity.get(0));
                        }else{
                            eventQuery.append(DBQueryUtil.getInPreparedStmt(allEntity.size()));
                            // Newest rows come first, so the first row for each resource_category
                            // key is kept and later rows are skipped.
                            eventQuery.append(" ORDER BY ID DESC,TTIME DESC");
                            ps = AMConnectionPool.getPreparedStatement(eventQuery.toString());
                            for(int i=0;i<allEntity.size();i++){
                                ps.setString((i+1), allEntity.get(i));
                            }
                        }
                    ResultSet eventRes =null;
                    try{
                        eventRes = ps.executeQuery();
                            while(eventRes.next()) {
                                String key = eventRes.getString("RESOURCE") + "_" + eventRes.getString("CATEGORY");
                                if(toReturn.get(key) == null)
                                    toReturn.put(eventRes.getString("ENTITY"), DBUtil.getHashMapfromResultSetRow(eventRes));
                            }
                    }catch(SQLException e){
                        e.printStackTrace();
                    }finally{
                        AMConnectionPool.closeResultSetandPrepStmt(eventRes,ps);
                    }
                }
             }catch(Exception e){
                    e.printStackTrace();
                }
        }else{
            // The cache path returns an entry for every requested entity, with a null value when
            // no event exists.
            for(String entity : allEntity){
                try{
                    HashMap<String,String> latestEvent = getLatestEvent(entity);
                    toReturn.put(entity, latestEvent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
            return toReturn;
    }


	/**
	 * AMCacheHandler.isCache decides for every lookup whether events come from the cache or from
	 * SQL.
	 */
	private static boolean getStatusFromCache(){
		return AMCacheHandler.isCache;
	}

	/**
	 * Same key layout as getStatus. Example: "12_34" gives "12#34"=severity and
	 * "12#34#MESSAGE"=decoded text.
	 */
	public static Properties formatHashMapData(HashMap<String,HashMap<String,String>> allEntitysEventInfo){
		Properties toReturn = new Properties();
		Set<String> entitys = allEntitysEventInfo.keySet();

		for(Iterator<String> iterator = entitys.iterator();iterator.hasNext();){
			String key = iterator.next();
			HashMap<String, String> entityEventInfo = allEntitysEventInfo.get(key);
			key =key.replace("_","#");
			toReturn.setProperty(key,entityEventInfo.get("SEVERITY"));
			toReturn.setProperty(key+"#"+"MESSAGE",EnterpriseUtil.decodeString(entityEventInfo.get("MESSAGE")));
		}
		return toReturn;
	}

    
    

    /**
     * Adds every RCA descendant of the given parents to hset and returns it. Example: with 1→2 and
     * 2→3 it queries children of [1], adds 2, then queries [2] and adds 3.
     */
    public static HashSet getAllChildResids(Vector v, HashSet hset)
    {
        String query = "select distinct CHILDRESOURCEID from AM_RCAMAPPER where " + getCondition("PARENTRESOURCEID", v) + " order by CHILDRESOURCEID"; 
        int initCount = hset.size();
        ResultSet rs = null;
        boolean isChild = false;
        Vector childVector = new Vector();
        try
        {
            rs= AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                hset.add(rs.getString("CHILDRESOURCEID"));
                isChild =  true;
                // Only children that enlarge the set go into the next round, so known ids are not
                // queried again and cycles end.
                if(hset.size() > initCount)
                {
                    childVector.add(rs.getString("CHILDRESOURCEID"));
                }
            }
            if(isChild && hset.size() > initCount)
            {
                getAllChildResids(childVector,hset);
            }            
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            return hset;
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return hset;
    }
    
      /** Clears all the alerts whose source is the given set of ResourceIDs */
    public static void deleteAlertsForResource (HashSet<String> hset){
        // Ids are sorted as strings and deleted from last to first. Example: {"10","9","100"} is
        // handled in the order 9, 100, 10.
        try
        {
            String[] residArray= (String[]) hset.toArray(new String[hset.size()]);
            Arrays.sort(residArray);
            for(int n=residArray.length-1;n>=0;n--)
            {
                String resid= residArray[n];
                deleteAlertsForResource(resid);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    
    /**Checks whether an Alarm is picked with Alarm id as input.
     * @param entity       -> Alarm ID for which to check the alarm picking
     * return true, if the alarms are picked  else returns false
     */
    public static boolean isAlarmPicked(String entity)
    {
        // An alert counts as picked when its WHO value is neither null nor the text "NULL"; an
        // entity with no alert gives false.
        String query = "SELECT WHO FROM Alert where ENTITY=?";
        ResultSet rs=null;
        PreparedStatement ps = null;
        boolean toRet = false;
        try
        {
           ps = AMConnectionPool.getPreparedStatement(query);
           ps.setString(1, entity);
           rs =  AMConnectionPool.executeQuery(ps);
           if(rs.next())
           {
               String val = rs.getString(1);
               if(val != null &&!val.equalsIgnoreCase("NULL"))
               {
                   toRet=true;
               }
           }
        }
        catch(Exception e)
        {
            AMLog.debug("[ClassName:FaultUtil, methodName:isAlarmPicked()] Error while checking whether the alarm is picked for the entity="+entity+"\n Error Message:"+e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }
    
    /**Gets the Source (Resource ID and Attribute) from Alert table with the severity anyone of  CRITICAL =1 &  WARNING=4.
     * @return Hashtable       -> Hashtable with attributeID and&resourceID values
     **/
    public static Hashtable getResourceIDAndAttributeFromAlert()
    {
        // Returns comma lists of sources and categories for critical and warning alerts, aligned
        // by position. Example: rows (10,401) and (11,402) give "10,11" and "401,402". Returns
        // null when there are none.
        Hashtable toRet = null;
        ResultSet rs = null;
        String query = "SELECT SOURCE, CATEGORY FROM Alert where SEVERITY='1' OR SEVERITY='4'";
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            String resourceID;
            String attributeID;
            String resIdStr = "";
            String attrStr = "";
            while(rs.next())
            {
                resourceID = rs.getString(1);
                attributeID = rs.getString(2);
                if(resIdStr.equals(""))
                    resIdStr = resourceID;
                else
                {
                    resIdStr = resIdStr+","+resourceID;
                }
                if(attrStr.equals(""))
                    attrStr = attributeID;
                else
                {
                    attrStr = attrStr+","+attributeID;
                }
            }
            if(!attrStr.equals(""))
            {
                toRet = new Hashtable();
                toRet.put("resourceID",resIdStr);
                toRet.put("attributeID",attrStr);
            }
        }
        catch(Exception e)
        {
            AMLog.debug("[ClassName:FaultUtil, methodName:getResourceIDAndAttributeFromAlert()] Error while getting the source and category from Alert. \n Error Message:"+e.getMessage());
        }
        finally
        {
            if(rs != null)
                AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }
        
        /**
         * Same rules as getEventGroup, including the thread-local marker being consumed.
         */
        public  static String getGroupName(String resourceType, int constant)
    {
        String groupName = getEventGroup(resourceType, constant);
        return groupName;
    }
    /**
     * Joins the group display names, each followed by a comma, for example "G1,G2,".
     * replaceAllDollarTags removes the final comma.
     */
    public static StringBuffer getAssociatedMG(ArrayList<String> resourceIdList){
        StringBuffer allGroups=new StringBuffer();
        try{
            
            Hashtable mgs = getAdminAssociatedMG(resourceIdList, null);
            Enumeration e = mgs.elements();
            while(e.hasMoreElements()){
                allGroups.append(e.nextElement()).append(",");
            }
            
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return allGroups;
    }
    
    /**
     * Returns the first parent id found for the resource, or null when there is none or on error.
     */
    public static String getParentIdForChildMo(String resourceid){
        
        ResultSet rs=null;
        PreparedStatement ps = null;
        String parentResId=null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=?");
            ps.setLong(1, Long.parseLong(resourceid));
            rs = AMConnectionPool.executeQuery(ps);
            
            if(rs.next()){
                parentResId=rs.getString("PARENTID");
            }
            
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return parentResId;
    }

	public static Hashtable getAdminAssociatedMG(String resourceid) {
		ArrayList<String> list = new ArrayList<>();
		list.add(resourceid);
		return getAdminAssociatedMG(list, null);
	}
       public static Hashtable getAdminAssociatedMG(String resourceId, HttpServletRequest request) {
		ArrayList<String> list = new ArrayList<>();
		list.add(resourceId);
		return getAdminAssociatedMG(list, request);
	}
    /**
     * Maps group id to display name for the resources. On a managed server whose admin server is
     * up, the admin server's groups are fetched first, and local groups are then added on top.
     */
    public static Hashtable getAdminAssociatedMG(ArrayList<String> resourceidList, HttpServletRequest request) {
            String res = null;
            JSONArray toReturn = null;
            HTTPClient.HTTPResponse rsp = null;
            StringBuffer allGroups=new StringBuffer();
            Hashtable mgIdVsDispName= new Hashtable();
            if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning()) {
                try {
                    String requestUri = "/AppManager/json/ApmAdminServices/adminMonitorGroup";
                    Map<String, String> paramMap = new HashMap<>();
                    String resStr = String.join(",", resourceidList);
                    paramMap.put("resId", resStr);
                        rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);

                    if (rsp.getStatusCode() == 200) {
                        byte[] data = rsp.getData();
                        res = new String(data);
                        toReturn = new JSONArray(res);
                        ArrayList associatedAdminMgs = DependentDeviceUtil.getInstance().convertJSONArraytoArrayList(toReturn);
                        HashMap mgs;
                        for (int i=0; i < associatedAdminMgs.size(); i++){
                            mgs = (HashMap) associatedAdminMgs.get(i);
                            mgIdVsDispName.put(mgs.get("resourceid"),mgs.get("displayname"));
                        }
                       
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // An IOException marks the admin server as down, so later calls skip the
                    // remote request.
                    if (e instanceof IOException) {
                        EnterpriseUtil.setAdminServerStatus(false);
                    } else if (e instanceof JSONException) {
                        AMLog.debug("FaultUtil.getAdminAssociatedMG() JSONException occured for res : " + res );
                    }
                } finally {
                    try {
                        if (rsp != null) {
                            rsp.getInputStream().close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        // Local groups are merged last, so a local name replaces the remote one for the same id.
        mgIdVsDispName.putAll(FaultUtil.getMonitorGroups(resourceidList));
        return mgIdVsDispName;
    }

    /**
     * Finds the HAI groups that directly contain any of the resources. Ids are bound as int, so
     * each entry must parse as an Integer.
     */
    public static Hashtable<String, String> getMonitorGroups(ArrayList<String> resourceList) {
         PreparedStatement ps = null;
         ResultSet mgRs = null;
         Hashtable mgIdVsDispName= new Hashtable();
         String haidquery= "select PARENTID,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE PARENTID=RESOURCEID and TYPE='HAI' and CHILDID"+DBQueryUtil.getInPreparedStmt(resourceList.size());
            try{
                 ps = AMConnectionPool.getPreparedStatement(haidquery);
                for(int i=0;i<resourceList.size();i++)
				{
					ps.setInt(i+1,Integer.parseInt(resourceList.get(i)));
				}
                mgRs = AMConnectionPool.executeQuery(ps);
                while(mgRs.next()){
                    mgIdVsDispName.put (mgRs.getString("PARENTID"),mgRs.getString("DISPLAYNAME"));
                }
            }    
             catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeResultSetandPrepStmt(mgRs, ps);
            }
          return mgIdVsDispName;  
    }

    public static void delWindowsServiceAction(long actionID) throws Exception{
        // Deletes a windows service action from its five tables without any ownership check.
        AMConnectionPool.executeUpdateStmt("delete from AM_ACTIONPROFILE where ID = "+actionID);
        AMConnectionPool.executeUpdateStmt("delete from AM_JREACTIONS where ID = "+actionID);
        AMConnectionPool.executeUpdateStmt("delete from AM_ACTION_ASSOCIATED_RESOURCES where ID = "+actionID);
        AMConnectionPool.executeUpdateStmt("delete from AM_WINSERVICEACTION_SERVICE_SELECTED where ID = "+actionID);
        AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = "+actionID);
    }

    /**
     * Deletes the listed windows service actions the user owns as a delegated user, in batches. It
     * returns the names of actions the user may not delete, or null when any step throws.
     */
    public static List<String> delWindowsServiceAction(String[] actionId, int remoteUserId) {
        PreparedStatement ps1 = null, 
            ps2 = null,
            ps3 = null,
            ps4 = null,
            ps5= null;
        int id;
        boolean isUserAllowToDeleteAction;
        List<String> actionNameList = new ArrayList<>();
        HashMap<Long, String> actionIdDetails = new HashMap<>();
        String name= "";
        try {
            ps1 = AMConnectionPool.getPreparedStatement("delete from AM_ACTIONPROFILE where ID=?");
            ps2 = AMConnectionPool.getPreparedStatement("delete from AM_JREACTIONS where ID=?");
            ps3 = AMConnectionPool.getPreparedStatement("delete from AM_ACTION_ASSOCIATED_RESOURCES where ID=?");
            ps4 = AMConnectionPool.getPreparedStatement("delete from AM_WINSERVICEACTION_SERVICE_SELECTED where ID=?");
            ps5 = AMConnectionPool.getPreparedStatement("delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = ?");
            // Names are read before anything is deleted, so they are still available for the audit
            // and the denied list.
            actionIdDetails = getActionIdDetails(actionId);
            for (int i = 0; i < actionId.length; i++) {
                id = Integer.parseInt(actionId[i]);
                isUserAllowToDeleteAction = actionId[i] != null && DelegatedUserRoleUtil.isOwnedByDelegatedUser(id, remoteUserId, 2);
                name = actionIdDetails.get(Long.parseLong(actionId[i]));
                if (isUserAllowToDeleteAction) {
                    ps1.setInt(1, id);
                    ps2.setInt(1, id);
                    ps1.addBatch();
                    ps2.addBatch();
                    ps3.setInt(1, id);
                    ps4.setInt(1, id);
                    ps5.setInt(1, id);
                    ps3.addBatch();
                    ps4.addBatch();
                    ps5.addBatch();
                    // Owner links, time mappings and audit entries are written per id right away.
                    // The table deletes only run with the batches after the loop.
                    DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(Integer.parseInt(actionId[i]), 2);
                    DBUtil.deleteActionFromActionTimeMapper(actionId[i]);
                    AuditUtil auditUtil= new AuditUtil();
                    auditUtil.addChangestoAudit(234, id,"am.windowsserviceaction.delete.audit",new String[]{name,actionId[i]},System.currentTimeMillis());
                } else {
                    actionNameList.add(name);
                }
            }
            ps1.executeBatch();
            ps2.executeBatch();
            ps3.executeBatch();
            ps4.executeBatch();
            ps5.executeBatch();
        } catch (Exception ex) {
            ex.printStackTrace();
            actionNameList = null;
        } finally {
            try {
                if (ps1 != null) {
                    ps1.close();
                    ps1 = null;
                }
                if (ps2 != null) {
                    ps2.close();
                    ps2 = null;
                }
                if (ps3 != null) {
                    ps3.close();
                    ps3 = null;
                }
                if (ps4 != null) {
                    ps4.close();
                    ps4 = null;
                }
                if (ps5 != null) {
                    ps5.close();
                    ps5 = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return actionNameList;
    }
	/**
	 * Builds one placeholder per id. Example: three ids give "?,?,?". An empty array makes
	 * deleteCharAt(-1) throw.
	 */
	private static HashMap<Long, String> getActionIdDetails(String[] actionId) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		HashMap<Long, String> actionDetails = new HashMap<>();
		for (int i = 0; i < actionId.length; i++) {
			stringBuilder.append("?,");
		}
		final String query = "SELECT ID, NAME FROM AM_ACTIONPROFILE WHERE ID IN ( " + stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString() + " )";
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < actionId.length; i++) {
			    preparedStatement.setLong(i + 1, Long.parseLong(actionId[i]));
			}
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
			    actionDetails.put(resultSet.getLong("ID"), resultSet.getString("NAME"));
			}
		} finally {
			AMConnectionPool.closeResultSet(resultSet);
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
		return actionDetails;
	}
    public static boolean delSqlJobAction(long actionID)
    {
        // Wraps the id as a one-element array for the batch version.
        return delSqlJobAction(new String[] {String.valueOf(actionID)});
    }
    /**
     * Deletes SQL job actions from their five tables in batches, with no ownership check. Returns
     * false if any parse or batch throws.
     */
    public static boolean delSqlJobAction(String[] actionId)
    {
        PreparedStatement ps1 = null, ps2 = null,ps3 = null,ps4 = null,ps5 = null;
        int id;
        try{
            ps1 = AMConnectionPool.getPreparedStatement("delete from AM_ACTIONPROFILE where ID=?");
            ps2 = AMConnectionPool.getPreparedStatement("delete from AM_JREACTIONS where ID=?");
            ps3 = AMConnectionPool.getPreparedStatement("delete from AM_ACTION_ASSOCIATED_RESOURCES where ID=?");
            ps4 = AMConnectionPool.getPreparedStatement("delete from AM_SQLJOBACTION where ID=?");
            ps5 = AMConnectionPool.getPreparedStatement("delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = ?");
            for(int i=0;i<actionId.length;i++) {
                id=Integer.parseInt(actionId[i]);
                ps1.setInt(1, id);
                ps2.setInt(1, id);
                ps3.setInt(1, id);
                ps4.setInt(1, id);
                ps5.setInt(1, id);
                ps1.addBatch();
                ps2.addBatch();
                ps3.addBatch();
                ps4.addBatch();
                ps5.addBatch();
            }
            ps1.executeBatch();
            ps2.executeBatch();
            ps3.executeBatch();
            ps4.executeBatch();
            ps5.executeBatch();
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        finally{
            try{
                if (ps1 != null) {
                    ps1.close();
                    ps1 = null;
                }
                if (ps2 != null) {
                    ps2.close();
                    ps2 = null;
                }
                if (ps3 != null) {
                    ps3.close();
                    ps3 = null;
                } 
                if (ps4 != null) {
                    ps4.close();
                    ps4 = null;
                }
                if (ps5 != null) {
                    ps5.close();
                    ps5 = null;
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return true;
    }

	/**
	 * Returns {"$THRESHOLDMESSAGE": text} for the severity's message column, so
	 * replaceAllDollarTags can fill that tag. Health and availability ids always give "-". Other
	 * severities, or a missing mapping, give null.
	 */
	protected static Map getThresholdMessage(int resID, int attrID, int severity) throws Exception {
        Map<String, String> thresholdMsg = null;
        String thresholdMsgVal = null;
        String msgCol = null;
        if (severity == 1) {
            msgCol = "CRITICALTHRESHOLDMESSAGE";
        } else if (severity == 5) {
            msgCol = "INFOTHRESHOLDMESSAGE";
        } else if (severity == 4) {
            msgCol = "WARNINGTHRESHOLDMESSAGE";
        }
        ResultSet rs = null;
        if (isHealthId(Integer.toString(attrID)) || isAvailabilityId(Integer.toString(attrID))) {
            thresholdMsg = new HashMap<>(1);
            thresholdMsg.put("$THRESHOLDMESSAGE", "-");
        } else {
            try {
                String query = null;
                if (msgCol != null) {
                    query = new StringBuilder("select ").append(msgCol).append(" from AM_THRESHOLDCONFIG tconf join AM_ATTRIBUTETHRESHOLDMAPPER tmap on tconf.ID=tmap.THRESHOLDCONFIGURATIONID where tmap.ID=").append(resID).append(" and tmap.ATTRIBUTE=").append(attrID).toString();
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        thresholdMsgVal = rs.getString(msgCol);
                        thresholdMsg = new HashMap<>(1);
                        thresholdMsg.put("$THRESHOLDMESSAGE", thresholdMsgVal);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
    			AMConnectionPool.closeStatement(rs);
    		}
        }
        return thresholdMsg;
    }

    protected static Map<String, String> getAttributesValuesFromCache(int attrID, String valueForValidation) {
        Map<String, String> attributeValuesMap = null;
        String units = "";
        if (isHealthId(Integer.toString(attrID)) || isAvailabilityId(Integer.toString(attrID))) {
            attributeValuesMap = new HashMap<>(1);
            attributeValuesMap.put("$ATTRIBUTEVALUE", "-");
            return attributeValuesMap;
        }
        units = (String) AttributesGlobalCache.getAttributeDetails(attrID).get("UNITS");
        units = (units != null && !"null".equalsIgnoreCase(units.trim())) ? units : "";
        // These three attributes always show " KB" as their unit.
        if (attrID == 3128 || attrID == 3129 || attrID == 3130) {
            units = " KB";
        }
        // The map is built here for all other attributes.
        attributeValuesMap = new HashMap<>(1);
        // Example: value "42" with unit " ms" gives "42" followed by the localized form of " ms".
        attributeValuesMap.put("$ATTRIBUTEVALUE", (new StringBuilder(valueForValidation).append(FormatUtil.getString(units))).toString());
        return attributeValuesMap;
    }
	
	/**
	 * Reads the latest stored value of an attribute from the data table named in AM_ATTRIBUTES_EXT
	 * and adds its unit. Health and availability ids give "-". The map is null when no value or
	 * table mapping is found.
	 */
	protected static Map<String, String> getAttributesValues(int resID, int attrID) {
		Map<String, String> attributeValuesMap = null;

		String datatable = null;
		String attributeidCol = "";
		String resIdCol = "";
		String valueCol = "";
		String collectionTimeCol = "";
		String units = "";
		ResultSet rs = null;

		if( isHealthId(Integer.toString(attrID)) || isAvailabilityId(Integer.toString(attrID)) ) {
			attributeValuesMap = new HashMap(1);
			attributeValuesMap.put("$ATTRIBUTEVALUE", "-");
			return attributeValuesMap;
		}
				
		try {
			boolean isConfAttribute = false;
			String query = "select dbattr.*,attr.UNITS, AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX from AM_ManagedObject mo "
					 	+ "join AM_ATTRIBUTES attr on mo.TYPE=attr.RESOURCETYPE " 
						+ "join AM_ATTRIBUTES_EXT dbattr on dbattr.ATTRIBUTEID=attr.ATTRIBUTEID "
			            + "left outer join AM_ATTRIBUTES_ARCHIVAL on AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID=attr.ATTRIBUTEID "
						+ "where mo.RESOURCEID=" + resID + " and attr.ATTRIBUTEID="+ attrID;
           
			StartUtil.printStr("FaultUtil.getAttributesValues():Query::::"+query);
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
            	datatable        = rs.getString("DATATABLE");
            	resIdCol         = rs.getString("RESID_COL");
            	valueCol         = rs.getString("VALUE_COL");
            	attributeidCol   = rs.getString("ATTID_COL");
            	collectionTimeCol = rs.getString("COLTIME_VAL");
            	units            = rs.getString("UNITS");
            	units            = (units == null || "null".equalsIgnoreCase(units.trim())) ? "" : units;
            	if(attrID == 3128 || attrID == 3129 || attrID == 3130) {
            		units = " KB";
            	}
        		// A row in the archival table marks the value column as one that
        		// DBQueryUtil.escapeDBColumn must escape in the query.
        		if(rs.getString("ARCHIVETABLE_PREFIX") != null) { isConfAttribute = true; }
            }
            
            AMConnectionPool.closeStatement(rs);
	            
            // Attributes stored in AM_CAM_DC_ATTRIBUTES, or with incomplete column metadata, are
            // not read here.
            if (datatable != null && !datatable.equals("AM_CAM_DC_ATTRIBUTES") && resIdCol != null && valueCol != null && collectionTimeCol != null) {
				
				// Only tables with an ATTRIBUTEID column are also filtered by attribute; other
				// tables keep one attribute per table.
				if (attributeidCol.equals("ATTRIBUTEID")) {
					query = "select "+((isConfAttribute)?DBQueryUtil.escapeDBColumn(valueCol):valueCol)+" from "+datatable+" where "+resIdCol+"="+resID+" and "+attributeidCol+"="+attrID+" order by "+collectionTimeCol+" desc";
				} else {
					query = "select "+((isConfAttribute)?DBQueryUtil.escapeDBColumn(valueCol):valueCol)+" from "+datatable+" where "+resIdCol+"="+resID+" order by "+collectionTimeCol+" desc";
				}
				
				query = DBQueryUtil.getTopNValues(query, 1);
				StartUtil.printStr("FaultUtil.getAttributesValues():Query::::"+query);
				rs = AMConnectionPool.executeQueryStmt(query);
				
				if (rs.next()) {
					String attributeVal = rs.getString(valueCol);
					attributeValuesMap = new HashMap(1);
					attributeValuesMap.put("$ATTRIBUTEVALUE", new StringBuilder(attributeVal).append(units).toString());
				}
            }
        }
		catch (Exception ex) {
            ex.printStackTrace();
        }
		finally{   
            AMConnectionPool.closeStatement(rs);
        }
		return attributeValuesMap;
	}
		
	public static ArrayList<Integer> getAttrbIdsToCallAddEventWhenSameState () {
        // An empty list counts as not built, so it is rebuilt on every call until it has entries.
        if (attrbIdsToaddEventWhenSameState != null && attrbIdsToaddEventWhenSameState.size() > 0) {
            return attrbIdsToaddEventWhenSameState;
        }
        attrbIdsToaddEventWhenSameState = new ArrayList<Integer>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE='EventLogRuleMatched'");
            while (rs.next()) {
                int attrbId = rs.getInt(1);
                attrbIdsToaddEventWhenSameState.add(Integer.valueOf(attrbId));
            }
            // These fixed ids are always appended after the event-log attributes found in
            // AM_ATTRIBUTES.
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(721));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(3790));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(2869));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(2842));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(73103));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(6016));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(3163));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        return attrbIdsToaddEventWhenSameState;
    }
	
	/**
	 * Rebuilds the code map on each call, so the localized texts are read again every time.
	 * Example: "GE" gives ">=", and an unknown code gives "".
	 */
	public static String getRealCondition(String condition) {
		if (conditionVsNumericRep == null) {
			conditionVsNumericRep = new HashMap();
		}

		conditionVsNumericRep.put("LT", "<");
		conditionVsNumericRep.put("CT", getString("am.fault.conditions.string.contains"));

		conditionVsNumericRep.put("GT", ">");
		conditionVsNumericRep.put("DC", getString("am.fault.conditions.string.doesnotcontain"));

		conditionVsNumericRep.put("EQ", "=");
		conditionVsNumericRep.put("QL", getString("am.fault.conditions.string.equalto"));

		conditionVsNumericRep.put("NE", "!=");
		conditionVsNumericRep.put("NQ", getString("am.fault.conditions.string.notequalto"));

		conditionVsNumericRep.put("LE", "<=");
		conditionVsNumericRep.put("SW", getString("am.fault.conditions.string.startswith"));

		conditionVsNumericRep.put("GE", ">=");
		conditionVsNumericRep.put("EW", getString("am.fault.conditions.string.endswith"));

		return conditionVsNumericRep.containsKey(condition)?(String)conditionVsNumericRep.get(condition):"";
	}
	
	/**
	 * Uses false for isAvailability.
	 */
	public static void callMGroupProcessAllRules(String eventSource, long eventTime) {
        callMGroupProcessAllRules(eventSource, eventTime, false);
    }
	
    /**
     * Runs processAllRules for the direct parent groups of the source, then for groups that depend
     * on it through dependent group rules. Customers and sites are skipped in both passes.
     */
    private static void callMGroupProcessAllRules(String eventSource, long eventTime, boolean isAvailability) {
        ResultSet secondLevel = null;
        ArrayList<Integer> aListParentResourceId = new ArrayList<Integer>();
        try {
			String secondQuery = "SELECT RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE " +
            		"AM_PARENTCHILDMAPPER.CHILDID=" + AMSecurityUtil.parseLong(eventSource) + " AND " +
            		"AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID";
            // On the admin server, only parents below EnterpriseUtil.RANGE are processed.
            if (EnterpriseUtil.isAdminServer()) {
                secondQuery = secondQuery + " AND " + "AM_ManagedObject.RESOURCEID < " + EnterpriseUtil.RANGE;
            }
            secondLevel = AMConnectionPool.executeQueryStmt(secondQuery);
            while (secondLevel.next()) {
            	aListParentResourceId.add(Integer.valueOf(secondLevel.getInt("RESOURCEID")));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(secondLevel);
        }
        AMLog.debug("FaultUtil.addEvent(): Source:" + eventSource + "\t\tSubGroup:" + aListParentResourceId);
        for (int i = 0; i < aListParentResourceId.size(); ++i) {
			String resId = String.valueOf(aListParentResourceId.get(i));
			if (!DBUtil.isCustId(resId) && !DBUtil.isSiteId(resId)) {
				new AMRCAnalyser()
						.processAllRules(aListParentResourceId.get(i).intValue(), eventTime, null, isAvailability);
			} else {
				AMLog.debug("preventing apply RCA for Customer/Site");
			}

        }
        ArrayList<Integer> aListMappedGroups = getDependentMonitorGroups(eventSource);
        AMLog.debug("FaultUtil.addEvent(): Source:" + eventSource + "\t\tDependentGroup:" + aListMappedGroups);
        if (aListMappedGroups != null && aListMappedGroups.size() > 0) {
            // A per-thread list records groups already affected during this thread's work. A
            // dependent group already in the list is not processed again, which stops dependency
            // loops from repeating.
            ArrayList<String> severityAffectedGrps = MyThreadLocal.getSeverityAffectedMGroupsList();
            if (severityAffectedGrps == null) {
                severityAffectedGrps = new ArrayList<String>();
				MyThreadLocal.setSeverityAffectedMGroupsList(severityAffectedGrps);
            }
            if (!severityAffectedGrps.contains(eventSource)) {
				severityAffectedGrps.add(eventSource);
			}
			for (int i = 0; i < aListMappedGroups.size(); ++i) {
				String resId = String.valueOf(aListMappedGroups.get(i));
				if (!DBUtil.isCustId(resId) && !DBUtil.isSiteId(resId)) {
					AMLog.debug("FaultUtil.addEvent():ThreadName::::" + Thread.currentThread().getName() + "    severityAffectedGrps::::" + severityAffectedGrps);
					if (!severityAffectedGrps.contains(resId)) {
						new AMRCAnalyser()
								.processAllRules(aListMappedGroups.get(i).intValue(), eventTime, null, isAvailability);
					}
				} else{
					AMLog.debug("preventing apply RCA for Customer/Site");
				}
			}
        }
    }

	/**
	 * Returns the cached dependent group ids for the group, or null when none are recorded.
	 */
	private static ArrayList<Integer> getDependentMonitorGroups(String groupId) {
		ArrayList<Integer> aListMappedGrps = AMCacheHandler.dependentMonitorGroupRulesCache.get(groupId);
        return aListMappedGrps;
    }
	
	/**
	 * Returns the host a script runs on: AM_SCRIPTHOSTDETAILS first, then the host resource's
	 * name, and the application host name when neither is found.
	 */
	public static String getRemoteHostName(String resourceId) {
		   String hostName  = Constants.getAppHostName();
		   ResultSet hostNameset = null;
		   ResultSet rsFromMO = null;
		   Long resourceID = null;
			try {
				resourceID = AMSecurityUtil.parseLong(resourceId);
				String hostIpQuery = "select HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_SCRIPTHOST_MAPPER where HOSTID=ID and SCRIPTID="+resourceID;
				hostNameset  = AMConnectionPool.executeQueryStmt(hostIpQuery);
				if(hostNameset.next()){
					hostName = hostNameset.getString("HOSTNAME");
				}else{
					hostIpQuery = "select RESOURCENAME from AM_ManagedObject, AM_SCRIPTHOST_MAPPER where HOSTID = RESOURCEID and SCRIPTID="+resourceID;
					rsFromMO = AMConnectionPool.executeQueryStmt(hostIpQuery);
					if(rsFromMO.next()){
						hostName = rsFromMO.getString("RESOURCENAME");
					}else{
						AMLog.debug("FaultUtil:getRemoteHostName: HOSTNAME not found");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(hostNameset);
				AMConnectionPool.closeResultSet(rsFromMO);
			}
			return hostName;
	 }
	
	/**
	 * Each of the two deletes is tried on its own, so a failure in the first does not stop the
	 * requester mapping cleanup.
	 */
	public static void ticketActionCleanUp(String actionID) {
		String query = "";
		try {
			query = "DELETE FROM AM_EMAILACTION WHERE ID = " + AMSecurityUtil.parseLong(actionID);
	        AMConnectionPool cp = FaultUtil.cp;
	        AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception e) {
			AMLog.debug("Ticket Action : Error occurred when deleting from AM_EMAILACTION table. Query: "+query
						+". Error message: "+ e.getMessage());
		}
		try {
			query = "DELETE FROM TicketProfileRequesterMapping WHERE PROFILEID = " + AMSecurityUtil.parseLong(actionID);
		    AMConnectionPool cp = FaultUtil.cp;
		    AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception sqlEx) {
			AMLog.debug("Ticket Action : Error occurred when deleting from TicketProfileRequesterMapping table. Query: "+query
						+". Error message: "+ sqlEx.getMessage());
		}
	}
	
	public static void repeatActions(int resourceId, int attributeId, int severity, int attributeType, String alarmMessage) throws Exception {
        repeatActions(resourceId, attributeId, severity, attributeType, alarmMessage,null);
    }
	
	public static void repeatActions(int resourceId, int attributeId, int severity, int attributeType, String alarmMessage,String valueforvalidation) throws Exception {
        repeatActions(resourceId, attributeId, severity, attributeType, alarmMessage,valueforvalidation,null);
    }
	/**
	 * Re-runs actions for an alert that is still active, when the matching repeat setting is on.
	 * Health alerts and clears never repeat here.
	 */
	public static void repeatActions(int resourceId, int attributeId, int severity, int attributeType, String alarmMessage,String valueforvalidation,Properties configData) throws Exception {
		
		// Example: attribute type 3 with severity 4 repeats only when
		// REPEAT_ACTIONS_FOR_ATTRIBUTES is on. An availability alert (type 1) repeats only when it
		// is critical.
		boolean repeatActionForOtherAttributes = (attributeType == 0 || attributeType == 3 || attributeType == 7) 
			&& (severity == 1 || severity == 4) && REPEAT_ACTIONS_FOR_ATTRIBUTES;
		boolean repeatActionForAvailability = attributeType == 1 && 
				severity == 1 && REPEAT_ACTIONS_FOR_AVAILABILITY;
		
		if (repeatActionForOtherAttributes || repeatActionForAvailability) {
			AMActionExecuter.executeAction(resourceId, attributeId, severity, alarmMessage, -1L, null,-1, false,valueforvalidation,configData);
		}
    }
	
	 /**
	  * Deletes each permitted action and writes an audit entry for it. The returned map holds
	  * "actionNameList" (names the user may not delete), "actionids" (the ids collected for audit
	  * 226) and "appNames" (names for audit 229).
	  */
	 public static HashMap<String,Object> deleteActions(List<String> actionNameList, String[] actionIds, int auditId, String auditMessage,int remoteUserId,boolean fromAdminServer) {
		    StringBuilder actionids = new StringBuilder();
		    String[] appNames = new String[actionIds.length];
		    HashMap<Long,String> actionIdDetails = new HashMap<>();
		    HashMap<String,Object> actionDetails = new HashMap<>();
		    try {
		        String name = "";
		        long actionId = 0;
				actionIdDetails = getActionIdDetails(actionIds);
		        for (int i = 0; i < actionIds.length; i++) {
		            try {
		                actionId = Long.parseLong(actionIds[i]);
		                // ids in this range belong to actions created from the admin server
						boolean isActionCreatedFromAdminServer = actionId >= 10000 && actionId < 10000000;
		                // Calls from the admin server are always allowed. Otherwise the user must
		                // own the action, and a managed server cannot delete an action created
		                // from the admin server.
		                boolean isUserAllowToDeleteAction = fromAdminServer || actionIds[i] != null && DelegatedUserRoleUtil.isOwnedByDelegatedUser((int)actionId, remoteUserId, 2) && !(EnterpriseUtil.isManagedServer && isActionCreatedFromAdminServer);
		                name =  (actionIdDetails.get(actionId));
		                if (isUserAllowToDeleteAction) {
		                    DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(Integer.parseInt(actionIds[i]),2);
		                    DBUtil.deleteActionFromActionTimeMapper(actionIds[i]);
		                    // Audit 228 skips the generic delete, and the switch below removes the
		                    // MBean operation action instead.
		                    if (auditId != 228) {
		                        deleteAction(actionIds[i]);
		                    }
		                    switch(auditId) {
		                        case 148: {
									AMConnectionPool.executeUpdateStmt("DELETE FROM " + "AM_ACTIONHOST_MAPPER" + " WHERE " + "ACTIONID" + " = " + actionId);
		 
		                            AMMailAction.deleteNotificationActions(actionId);
		                            break;
		                        }
		                        case 226: {
		                            // Example: ids 5 and 6 give "5,6,", with a trailing comma that
		                            // the caller must handle.
		                            actionids.append(actionIds[i]).append(",");
		                            break;
		                        }
		                        case 228: {
		                            deleteMBeanOperationAction(actionIds[i]);
		                            break;
		                        }
		                        case 229: {
		                        	appNames[i] = name;
		                            AMConnectionPool.executeUpdateStmt("DELETE FROM " + "AM_SDESK_TICKET_DETAILS" + " WHERE " + "ID" + " = " + actionId);
		                            break;
		                        }
		                    }
		                    AuditUtil auditUtil = new AuditUtil();
		                    if (fromAdminServer) {
		                        auditUtil.addChangestoAudit(auditId, Long.parseLong(actionIds[i]), auditMessage, new String[] { name, actionIds[i], FormatUtil.getString("am.callfrom.admin.server") }, System.currentTimeMillis());
		                    }
		                    else {
		                        auditUtil.addChangestoAudit(auditId, Long.parseLong(actionIds[i]), auditMessage, new String[] { name, actionIds[i], "" }, System.currentTimeMillis());
		                    }
		                }
		                else {
		                    // A denied name is added to the caller's list, which is also returned
		                    // in the map.
		                    actionNameList.add(name);
		                }
		            }
		            catch (Exception e) {
		                AMLog.debug("ActionsUtil :: deleteActions() | Error occurred while deleting the action " + name + " with action id : " + actionId + " Error message is : " + e.getMessage());
		                e.printStackTrace();
		            }
		        }
		        actionDetails.put("actionNameList",actionNameList);
		        actionDetails.put("actionids",actionids);
		        actionDetails.put("appNames",appNames);
		    }
		    catch (Exception e) {
		        AMLog.debug("ActionUtil :: deleteAction() | Error occurred in this method. Error message is : " + e.getMessage());
		        e.printStackTrace();
		    }
		    return actionDetails;
		}
	 
	 public static Properties getHostAndIp(String resourcetype, String resourceName,String resourceId)  {
			// Same lookup as getHostNameAndIp, made public. The result is null only if the lookup
			// throws.
			Properties hostAndIp = null;
			try {
				hostAndIp = getHostNameAndIp(resourcetype, resourceName, resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hostAndIp;
		}

}
