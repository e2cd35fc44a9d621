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

/*
 * Fault and alert handling: deleting alerts and events, building status
 * properties, adding events with escalation and group rule handling, and
 * loading MIB operations.
 */
public final class FaultUtil  
{
	
	static AlertAPI api = (AlertAPI) NmsUtil.getAPI("AlertAPI");
    static EventAPI eventApi = null;
	public static final String STATUS_SEPARATOR = "#";
	public static final String MESSAGE_SEPARATOR = "MESSAGE";
	public static final String TIME_SEPARATOR = "TIME";
	public static final String RCA_SEPARATOR = " --> ";
	public static final String APPMANAGER_EVENT_GROUP = "AppManager";
	public static final String APPMANAGER_COMPONENT_EVENT_GROUP = "AppManager_Component";
	public static final String APPMANAGER_TRAP_EVENT_GROUP ="AppManager_Trap";
	public static final String APPMANAGER_OPMTRAP_EVENT_GROUP ="AppManager_OPM_Trap";
	public static final int CRITICAL = 1;
	public static final int WARNING = 4;
	public static final int CLEAR = 5;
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
	public static final int GROUP_AVAILABILITY = 17;
	public static final int GROUP_HEALTH = 18;
	static AMConnectionPool cp = AMConnectionPool.getInstance();
    public static Hashtable severityVsPollsCount = new Hashtable();

    public static boolean ACTIONS_ENABLED = true;

	public static boolean pluginActionsEnabled=true;
	
	public static boolean rcaEnabled = true;
	
	
	public static boolean APPEND_FULL_INFO_TO_SMS = false;

	public static boolean GATEWAY_CHECK_ENABLED = false;
	public static String GATEWAY_NAME = null;
	private static int GATEWAY_STATUS = -1;
	private static long GATEWAY_STATUS_UPDATED_TIME= -1L;
	private final static int GATEWAY_RECHECK_INTERVAL_IN_MINUTES = 5;

	protected static Vector allMonitorHealthIDs = new Vector();
	protected static Vector allMonitorAvaIDs = new Vector();
    private static String defaultMailTpl = "";
    private static String htmlMailTpl = "";

	public static Hashtable<String, String> conditionNumericRepHash = new Hashtable<String, String>();
	
	public static boolean REPEAT_ACTIONS_FOR_AVAILABILITY	= false;
	public static boolean REPEAT_ACTIONS_FOR_HEALTH	= false;
	public static boolean repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED = false;
	public static int repeat_ACTIONS_FOR_HEALTH_COUNT = 1;
	public static boolean repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH = false;
	public static boolean REPEAT_ACTIONS_FOR_ATTRIBUTES = false;
	public static final int MAILFORMAT_MIME = 0;
	public static final int MAILFORMAT_PLAIN = 1;
	public static final int MAILFORMAT_HTML = 2;
	public static String ALERTCONFIG_TEXT = getString("am.webclient.common.util.ALERTCONFIG_TEXT");	

	public static boolean ADVANCED_USER = false;
	public static String eventTextSplitterString = getString("am.fault.eventtextsplitterbeginning");
	public static String eventTextSplitterEnd = getString("am.fault.eventtextsplitterend");
	public static String customTextSplitterString = getString("am.fault.eventtextcustomstring");
    private static int dumpCount = 0;
	private static int lastEventId=0;
	public static MibOperations mibOps = null;
	public static String trapHostResolve = "am.trap.hostresolve";
	public static HashMap  conditionVsNumericRep = null;
    public static final LinkedHashMap<Integer, String[]> SEVERITY_VS_COLUMN_MAP = new LinkedHashMap<Integer, String[]>();
    private static ArrayList<Integer> attrbIdsToaddEventWhenSameState = null;

    public static final ArrayList<String> WINDOWS_PRINTQUEUE_ATTRS = new ArrayList<String>(Arrays.asList("Total Pages", "Document Size", "Waiting Time", "Status"));

    static{
		try {
			// Falls back to "localhost" when the local host name cannot be resolved.
			GATEWAY_NAME = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e) {
			GATEWAY_NAME = "localhost";
		}
		// Keys are severity codes as strings ("1" critical, "4" warning, "5" clear) plus "min_"
		// variants, each defaulting to one poll.
		severityVsPollsCount.put("1", "1");
		severityVsPollsCount.put("4", "1");
		severityVsPollsCount.put("5", "1");
		severityVsPollsCount.put("min_1", "1");
		severityVsPollsCount.put("min_4", "1");
		severityVsPollsCount.put("min_5", "1");

		String[] ava = {"2500","308","1860","700","1900","3100","115","2400","1700","152","162","1850","1500","1750","1100","15","400","404","1400","217","526","1200","800","1000","1300","1650","1950","1930","2600","8500","2000","2100","1350","2200","2300","1450","1470","1370","3201","4300","8000","7070","3401","3501","1390","7101","6101","3600","6008","6000","9000","3702","4000","1970","9200","2701","3301","8110","40602","40572","40702","40802","40902","41002","42002"};
		String[] health = {"2501","309","1861","701","1901","3101","116","2401","1701","153","163","1851","1501","1751","1101","16","401","405","1401","218","527","1201","801","1001","1301","1651","1951","1931","2601","8501","2001","2101","1351","2201","2301","1451","1471","1371","3202","4301","8001","7071","3402","3502","1391","7100","6102","3601","6009","6001","9001","3703","4001","1971","9201","2702","3302","8111","40601","40571","40701","40801","40901","41001","42001"};

		// The ava and health arrays are paired by position: ava[i] and health[i] belong to the
		// same monitor type. The loop runs over ava.length, so health must be at least as long,
		// and both arrays must be edited together to keep the pairing.
		for (int i=0; i<ava.length; i++) {
			allMonitorAvaIDs.add(ava[i]);
			allMonitorHealthIDs.add(health[i]);
		}
		appendHealthandAvailIds();

		defaultMailTpl = getDefaultMailTpl();
		htmlMailTpl = getHTMLMailTpl();

		String[] conditionValues = new String[]{"LT","GT","EQ","NE","LE","GE","CT","DC","QL","NQ","SW","EW"};
		String[] conditionNumericRep = new String[]{"<",">","=","!=","<=",">=",getString("am.fault.conditions.string.contains"), getString("am.fault.conditions.string.doesnotcontain"),getString("am.fault.conditions.string.equalto"), getString("am.fault.conditions.string.notequalto"),getString("am.fault.conditions.string.startswith"), getString("am.fault.conditions.string.endswith")};

		// Pairs each condition code with its display form by position, for example "LT" with "<"
		// and "GE" with ">=". The two arrays must stay the same length and order.
		for(int i=0;i<conditionValues.length;i++){
			conditionNumericRepHash.put(conditionValues[i], conditionNumericRep[i]);
		}

		// Class loading blocks here until the EventAPI is registered, retrying every 100 ms with
		// no limit. A failure while fetching is printed and retried rather than ending the loop,
		// so this static block never finishes without an EventAPI.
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
	
	// Maps each severity code (1, 4, 5) to its threshold condition, threshold value and
	// polls-to-try columns. The LinkedHashMap keeps the order critical, warning, clear.
	SEVERITY_VS_COLUMN_MAP.put(CRITICAL,new String[]{"CRITICALTHRESHOLDCONDITION","CRITICALTHRESHOLDVALUE","CRITICAL_POLLSTOTRY"});
    SEVERITY_VS_COLUMN_MAP.put(WARNING,new String[]{"WARNINGTHRESHOLDCONDITION","WARNINGTHRESHOLDVALUE","WARNING_POLLSTOTRY"});
    SEVERITY_VS_COLUMN_MAP.put(CLEAR,new String[]{"INFOTHRESHOLDCONDITION","INFOTHRESHOLDVALUE","CLEAR_POLLSTOTRY"});
    
    }// end of static block
	public static void deleteAlertsForEntity(String entity)
    {
    	System.out.println("Fault: Inside deleteAlertsForEntity for Entity "+entity);
		PreparedStatement ps=null;
		if(api != null)
		{
			try {
				// If the alert can be checked out, it is deleted through the AlertAPI. Otherwise
				// its row is removed with SQL. Either way the literal statement text is passed to
				// addUpdateQueryToFile. Nothing at all happens when api is null.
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
					// This statement is closed here because ps is reassigned just below. The
					// finally block only closes whichever statement ps points to last.
					AMConnectionPool.closePreparedStatement(ps);
					
				}
				ps=AMConnectionPool.getConnection().prepareStatement("delete from Event where ENTITY=?");
				ps.setString(1,entity);
				String deletequery = "delete from Event where ENTITY='"+entity+"'";
				ps.executeUpdate();
				EnterpriseUtil.addUpdateQueryToFile(deletequery);
				
				// The entity must have the form "resourceID_attributeID", for example
				// "10001_2501". Without an underscore, nextToken throws after the database rows
				// are already deleted, so the cache, polls and escalation cleanup below are
				// skipped.
				StringTokenizer tokens = new StringTokenizer(entity,"_");
				String resourceID = tokens.nextToken();
				String attributeID = tokens.nextToken();
				
				deleteEventFromCache(entity);
				removeConsecutivePollsData(resourceID,attributeID);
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
	 * A resource id that does not parse is printed and ignored. Entities are collected from Event
	 * first and then from Alert, so alerts with no remaining event rows are still deleted.
	 */
	public static void deleteAlertsForResource(String resId)
    {
		Long resid = null;
		try {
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
        return getStatus(listOfResourceIDs,listOfAttributeIDs,false);
    }
    
    public static Properties getStatus(List allEntity,boolean extDevice){
	try{
            if(allEntity.size()<=0){
                return new Properties();
            }
            HashMap<String, HashMap<String,String>> eventsInfo= getLatestEvent(allEntity,extDevice);
            Iterator<String> key = eventsInfo.keySet().iterator();
            Properties toReturn = new Properties();
            while(key.hasNext()){
                    String entity = key.next();
                    HashMap<String,String> eventInfo = (HashMap<String,String>)eventsInfo.get(entity);
                    try{
                            if(toReturn.getProperty(entity) == null){
                                    // Status keys use "#" in place of "_". Entity "10001_2501"
                                    // gives "10001#2501" for the severity and "10001#2501#MESSAGE"
                                    // for the message. An empty list returns empty Properties.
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
    	
	public static Properties getStatus(List listOfResourceIDs,List listOfAttributeIDs,boolean extDevice)
	{

		try{
			if(listOfResourceIDs.size()<=0 || listOfAttributeIDs.size()<=0){
				return new Properties();
			}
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
						// Properties refuses null values, so a missing TIME throws here. The
						// NullPointerException is swallowed, leaving that entity with severity and
						// message but no time.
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
		
		public static void addEvent(Event event,int attributeType,String resourceType) throws FaultException,NmsStorageException,RemoteException{
			addEvent(event,attributeType,resourceType,false);
		}
		public static void addEvent(Event event,int attributeType,String resourceType,boolean pushEventImmediately) throws FaultException,NmsStorageException,RemoteException{
			addEvent(event,attributeType,resourceType,pushEventImmediately,false);
		}
		public static void addEvent(Event event,int attributeType,String resourceType,boolean pushEventImmediately,boolean generateEvent) throws FaultException,NmsStorageException,RemoteException{                    
        	int attributeId = Integer.parseInt(event.getCategory());
                // The category must be numeric, or parseInt throws. During maintenance the event
                // is dropped unless its attribute is a VMware datastore ESX attribute or
                // generateEvent forces it.
                if (!Constants.vmwareDatastoreESXAttrib.contains(attributeId) && AMCacheHandler.isSuppressAlertsDuringMaintenance(event.getSource()) && !generateEvent){
                    return;
                }
                String tempCurrnet = event.getSeverity() + "";//NOI18N
                String tempEntity = event.getSource() + "_" + event.getCategory();//NOI18N
                HashMap<String,String> tempLatestEvent = getLatestEvent(tempEntity);
                String tempPrev = null;
                if (tempLatestEvent != null) {
                    tempPrev = tempLatestEvent.get("SEVERITY");//No I18N
                }
                int masIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(event.getSource()));
                boolean isValid = true; 
                if(EnterpriseUtil.isAdminServer() && masIndex > 1 || "3200".equals(event.getCategory()))//NOI18N
                {
                    isValid = false;
                }
                AMLog.debug("FaultUtil : addEvent for ID: "+event.getId()+", Entity: "+tempEntity+", Current Severity: "+ tempCurrnet+", Previous Severity: "+tempPrev + ", masIndex: "+ masIndex + ", isManagedServer: "+ EnterpriseUtil.isManagedServer() +", isAdminServer: "+EnterpriseUtil.isAdminServer() + ", isValid: "+isValid);//No I18N
                // A clear that follows a clear for the same entity is dropped. The exception is
                // when isValid is false (an admin server with masIndex above 1, or category
                // "3200"), where repeated clears are still added.
                if (tempCurrnet != null && tempCurrnet.equals("5") && tempPrev != null && tempPrev.equals("5") && isValid) {
                    AMLog.debug("FaultUtil : addEvent for ID: "+event.getId()+" and Entity: "+ tempEntity+" not updated because the current severity and the previuos severity is clear");
                    return ;
                }
		
		if(event != null){
			cacheEvent(event);
			if(isAvailabilityId(event.getCategory())){
				Constants.availabiltyresourceids.add(event.getSource());
			}
            // On an admin server the event keeps the time it arrived with. Everywhere else it is
            // restamped with the current time, and that time is the one passed to escalation and
            // group rules below.
            if (!EnterpriseUtil.isAdminServer()) {
                event.setTime(System.currentTimeMillis());
            }
			try {
				// pushEventImmediately runs the event's actions at once through
				// AMEventRelationHandler instead of queuing it through the EventAPI.
				if(pushEventImmediately){
					AMEventRelationHandler eventHandler = new AMEventRelationHandler(true);
					eventHandler.triggerEventActions(event);
				}else{
					eventApi.addEvent(event);
				}
				
				handleEventEscalation(event.getSource(),event.getCategory(),resourceType,attributeType,event.getTime(),false);
				// Categories 17 and 18 match GROUP_AVAILABILITY and GROUP_HEALTH, and only these
				// run the monitor group rules.
				if(event.getCategory().equals("18") || event.getCategory().equals("17")){
					boolean isAvailability = (allMonitorAvaIDs.indexOf(event.getCategory())!=-1)?true:false;
					callMGroupProcessAllRules(event.getSource(),event.getTime(),isAvailability);
				}
				// When a ticketing integration is configured, a clear records its time against the
				// entity.
				if((SDPIntegConfig.getInstance().isSDPConfigured() || ServiceNowIntegConfig.getInstance().isServiceNowConfigured() || SDPODIntegConfig.getInstance().isSdpOdConfigured()) && tempCurrnet!=null && tempCurrnet.equals("5"))
				{
					ExecuteSDPTicketAction.setLastClearedTime(tempEntity, event.getTime());
				}
			} catch (NmsStorageException nmse) {
				// Storage and fault exceptions reach the caller. Any other exception is only
				// printed, so the escalation, group-rule and clear-time steps after the failing
				// call are skipped.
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
			// -1 matches UNKNOWN as the attribute type, with no resource type passed on to
			// escalation.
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
		// The result starts with a space and holds paths relative to the working directory,
		// including any subdirectories. A folder holding A and B gives " ./mibs/A ./mibs/B". If
		// ./mibs does not exist, listFiles returns null and the loop throws NullPointerException.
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
    	// Loaded lazily with no synchronization. The object is stored before its modules load, so
    	// a failed load still leaves a cached instance that is never reloaded. The exception from
    	// a missing mibs folder is caught here and only logged.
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

}
