/*
 * Static helpers behind the home page and the custom dashboard pages. They seed default pages and
 * widgets into the AM_MYPAGES family of tables, manage temp tables for long resource-id lists,
 * sort and configure widget data, and issue and check publish keys. New page and widget ids come
 * from the current maximum plus one. createandMapWidgets writes each widget's widget, layout and
 * mapping rows and returns the new ids in list order, which callers index into to customize each
 * widget. Shared static state includes the label maps filled at class load, one lazily reopened
 * temp-table connection, the publish-key cache and the popup tracking map. Most database methods
 * print failures and return a default rather than throw.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.PrepopulationUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import java.util.Base64;

/**
 * AppManager - for home page and mypages. 
 *
 */

public class DashboardUtil {
	
	private static Logger logger = Logger.getLogger("DashboardUtil");

	public static final String PREPAREDSTATEMENT_QUERY_STRING = "PSQUERY";
	public static final String OPMAN_RECENT_ALARMS_WIDGET = "503";//Recent ALarms of Opmanager
	public static final String OPMAN_INFRASTRUCTURE_WIDGET = "504";// Infrastructure of Opmanager 
	public static final String OPMAN_DEVICES_AVAIL_WIDGET = "505"; //OPman Device Availability
	public static final String RECENT_10_ALARMS_WIDGET = "51";
	public static final String CURRENT_AVAILABILITY_WIDGET = "102";
	public static final String TOP_N_MONITORS_WIDGET = "1";
	public static final String SHOW_WIDGETS_FOR_ADMIN_SERVER ="201,104,51,108,110";
	public static final String INCLUDE_WARNING_AS_ERROR = "includeWarningAsError";
	public static final String EXCLUDE_UNMANAGED = "excludeUnmanaged";
	public static final String TRANSPOSE_TABLE = "transposeTable";
	public static final String INCLUDE_SUMMARY_CHART = "includeSummaryChart";
	public static final String EXCLUDE_HEALTH = "excludeHealth";
	public static final String EXCLUDE_AVAIL = "excludeAvail";
	public static final String PERSIST_ALERT_DURATION = "persistAlertDuration";
	public static final String ATTRIB_FOR_HEATMAP = "attribForHeatMap";
	public static final String SELECTED_SEVERITY_HEATMAP = "selectedSeverity";
	public static final String WIDGET_TEMPTABLE_PREFIX = "AM_TEMP_WIDGET_";
	/**
	 * Resource-id threshold for checkAndCreateResIdTempTable. Lists longer than 2000 are loaded
	 * into a temp table. Lists of 2000 or fewer leave the method returning an empty name and
	 * creating nothing.
	 */
	public static final int MONITORS_WIDGET_MAX_LIMIT_2000=2000;
	public static final String TEMP_TABLE_HEATMAP = "heatMapTempTable";
	/**
	 * Severity code 0. It is the last entry of the default severity list that
	 * createDefaultdashboards stores for the heat-map and status-overview widgets.
	 */
	public static final int HEATMAP_UNMANAGED = 0;
	public static final String ATTRIB_FOR_SEVERITY_STATUS = "attribForSeverityStatus";
	public static final String TIME_INEQUALITY = "timeInEquality";
	public static final String INPUT_DOWN_TIME = "inputDownTime";
	public static final String DC_DURATION = "dataCollectionDuration";
	public static final String MESSAGE_TYPE = "messageType";
	public static final String SELECTED_TIME_UNIT = "selectedTimeUnit";
	public static final String SELECTED_SEVERITY_ATTRIB = "selectedSeverity";
	public static final String SELECTED_HEALTH_SEVERITY_ATTRIB = "selectedHealthSeverity";
	public static final String SELECTED_AVAIL_SEVERITY_ATTRIB = "selectedAvailSeverity";
	public static final String THRESHOLD_FILTERING = "thresholdFiltering";
	public static final String THRESHOLD_CONDN1 = "thresholdCondn1";
	public static final String THRESHOLD_CONDN2 = "thresholdCondn2";
	public static final String THRESHOLD_VALUE1 = "thresholdValue1";
	public static final String THRESHOLD_VALUE2 = "thresholdValue2";
	public static final String SECOND_THRESHOLD_CONDN_EXIST = "secondThresholdCondnExist";
	public static final String THRESHOLD_JOIN_CONDN = "thresholdJoinCondn";
	public static final String DOWNTIME_SCHEDULE_CHECK_ATTR = "downtimeScheduleCheckAttr";
	public static final String UNMANAGED_CHECK_ATTR = "unManagedCheckAttr";
	public static final String SUBGROUPS_ENABLED = "1";
	public static final String ALL = "ALL";
	public static final String ZMAPS_API_KEY = "YOUR_ZMAPS_API_KEY"; 
	public static final String SELECTED_MONITOR_GROUP = "selectedMonitorGroup";
	public static final String SELECTED_MONITOR_TYPE_CUSTOMFIELDS = "selectedMonitorTypeAndCustomFields";
	public static final String SELECTED_TIME = "selectedTime";
	public static final String COMPLEXTYPE_ALL = "$ComplexType_All";
	public static final String COMPLEXTYPE_SERVERS = "$ComplexType_Servers";
	public static final String COMPLEXTYPE_NETWORK_DEVICES = "$ComplexType_NetworkDevices";
	public static final String COMPLEXTYPE_STORAGE_DEVICES = "$ComplexType_StorageDevices";
	public static final String COMPLEXTYPE_ALL_APPS = "$ComplexType_AllApps";
	public static final String COMPLEXTYPE_ALL_SERVERS = "$ComplexType_AllSers";
	public static final String COMPLEXTYPE_VC_CLUSTERS = "$ComplexType_VC_HAI";
	public static final String COMPLEXTYPE_WINDOWS = "$ComplexType_Windows";
	public static final String SELECTTIONTYPE_ALL = "ALL";
	public static final String SELECTTIONTYPE_GROUP = "GROUP";
	public static final String SELECTTIONTYPE_CUSTOM = "CUSTOM";
	public static final String PAGETYPE_GLOBALPAGE = "globalpage";
	public static final String PAGETYPE_BUSINESSPAGE = "businesspage";
	public static final String PAGETYPE_MGTEMPLATE = "mgtemplate";
	public static final String TIME_HRS = "hr";
	public static final String TIME_MINUTES = "min";
	public static final String TIME_SECS = "s";
	public static final String PUBLISHKEY_DASHBOARD = "Dashboard";
	public static final String PUBLISHKEY_BUSINESSVIEW = "BusinessView";
	public static final String PUBLISHKEY_JSONFEED = "JSONFeed";
	public static final String PUBLISHKEY_WIDGET = "Widget";
	/**
	 * Widget type codes, kept as strings, whose UTILCOLUMN4 JSON getWidgetConfigValues will parse.
	 * A type missing from this list always gets an empty configuration map there, even when a
	 * configuration is stored for it.
	 */
	public static ArrayList<String> utilColumn4EnabledWidgets = new ArrayList<String>();
	/**
	 * Health severity codes mapped to display words. The static block maps both 0 and 6 to
	 * Unmanaged and both -1 and 7 to Unknown, so several codes share one label and the map cannot
	 * be inverted without losing codes.
	 */
	public static HashMap<Integer, String> healthSeverityMap = new HashMap<Integer, String>();
	/**
	 * Availability codes mapped to words. AVAILABILITY (1) means Down and 5 means Up; the
	 * Unmanaged and Unknown codes are the same as in the health map.
	 */
	public static HashMap<Integer, String> availSeverityMap = new HashMap<Integer, String>();
	public static HashMap<Integer, String> healthAndAvailSeverityMap = new HashMap<Integer, String>();
	/**
	 * Two-letter threshold condition codes mapped to SQL comparison operators, filled in the
	 * static block; for example GE gives >= and NE gives !=.
	 */
	public static HashMap<String, String> thresholdConditions = new HashMap<String, String>();
	public static HashMap<String, String> severityColorCode = new HashMap<String, String>();
	public static final Integer ALERT_MESSAGE_LIMIT_VALUE = 55;
	public static final String FILTER_CONDITION_CONTAINS = "CT";
	public static final String FILTER_CONDITION_MATCH_CASE = "MatchCase";
	public static final String FILTER_CONDITION_IGNORE_CASE = "IgnoreCase";
	public static final String ALERT_MESSAGE_LIMIT_KEY = "alertMessageLimit";
	public static final String FILTER_ALERT_MESSAGE_CONDITION = "filterAlertMessageCondition";
	public static final String FILTER_ALERT_MESSAGE_VALUE = "filterAlertMessagevalue";
	public static final String FILTER_ALERT_MESSAGE_CASE = "filterAlertMessageCase";
	public static final String SERVERUPTIME_DURATION = "serverUptimeDuration";
	public static final String SERVERUPTIME_EQUALITY = "serverUptimeEquality";
	/**
	 * Labels for the $ComplexType_ pseudo resource types. Each is resolved once through FormatUtil
	 * when the class loads, and later changes are not picked up.
	 */
	public static HashMap<String, String> complexTypes = new HashMap<String, String>();
	/**
	 * Cache of publish keys. The map key is the publish key itself and the value is type + "_" +
	 * typeId, for example "Dashboard_12". Only updateDashboardPublishKeyCache adds entries, and
	 * isValidPublishKey consults the cache before the database.
	 */
	private static HashMap<String, String> dashboardPublishKeys = new HashMap<String, String>();
	public static final String[] FILTER_ALERT_CONDITION_VALUES ={"","CT","DC","QL","NQ","SW","EW"};
	/**
	 * Severity codes used by the maps, the default heat-map severity list and getImageSrc.
	 * AVAILABILITY below has the same value 1, so a code of 1 reads as Critical in the health map
	 * and as Down in the availability map.
	 */
	public static final int CRITICAL = 1;
	public static final int WARNING = 4;
	public static final int CLEAR = 5;
	public static final int AVAILABILITY = 1;
	public static final int UNKNOWN = -1;
	public static final int HEALTH = 2;
	public static final int NO_OF_TABS = 8;
	/**
	 * Values written to AM_MYPAGES.USER_SELECTION_TYPE. The default pages are inserted with 1, and
	 * setUserSelectionForExistingDashboardIDs writes 1 or 2 depending on the page owner.
	 */
	public static final int DASH_USER_SELECTION_TYPE_CUSTOM = 0;
    public static final int DASH_USER_SELECTION_TYPE_ALL = 1;
    public static final int DASH_USER_SELECTION_TYPE_ALL_IN_ROLE_AND_CUSTOM = 2;
	public static final int WEBCLIENT_DEFAULT_TRIM_LENGTH=35;
	public static final String USER_DELETE = "userDelete";
	public static final String DASHBOARD_DELETE = "dashboardDelete";
	public static final String WIDGET_DELETE = "widgetDelete";
	/**
	 * Role key mapped to the message key of its label. The LinkedHashMap keeps insertion order, so
	 * the administrator entry comes first, then delegated admin, operator and users.
	 */
	public static Map<String,String> dashboardUserGroups = new LinkedHashMap<String, String>();
	/** Set once the start has checked for, and if needed created, the default dashboards. */
	public static volatile boolean defaultDashboardsCreated = false;
	/**
	 * Widget type codes for the external connector widgets. The static block always puts three
	 * codes here: the three 50x codes when the connector property is on, or the regular
	 * recent-alarms, availability and top-N codes otherwise.
	 */
	public static ArrayList<String> opmanWidgets = new ArrayList<String>();
	/**
	 * Filled once at class load as copies of opmanWidgets and opmurlWidgets. createandMapWidgets,
	 * getWidgetTypeName and getWidgetReportPeriodValues test membership in these lists.
	 */
	public static ArrayList<String> externalProdWidgets = new ArrayList<String>();
	public static ArrayList<String> opmurlWidgets = new ArrayList<String>();
	public static ArrayList<String> externalProdurlWidgets = new ArrayList<String>();
	public static List<Integer> widgetCategories = new ArrayList<Integer>();
	
	static {
		// Fills the lookup maps once, when the class initializes and before any static method can
		// run. The FormatUtil, EnterpriseUtil and ExtConnectorUtil calls below run during class
		// initialization, so an exception from them makes initialization of this class fail.
		healthSeverityMap.put(UNKNOWN,"Unknown");
		healthSeverityMap.put(0,"Unmanaged");
		healthSeverityMap.put(CRITICAL,"Critical");
		healthSeverityMap.put(WARNING,"Warning");
		healthSeverityMap.put(CLEAR,"Clear");
		healthSeverityMap.put(6,"Unmanaged");
		healthSeverityMap.put(7,"Unknown");
		availSeverityMap.put(UNKNOWN,"Unknown");
		availSeverityMap.put(0,"Unmanaged");
		availSeverityMap.put(AVAILABILITY,"Down");
		availSeverityMap.put(5,"Up");
		availSeverityMap.put(6,"Unmanaged");
		availSeverityMap.put(7,"Unknown");
		healthAndAvailSeverityMap.put(UNKNOWN,"Unknown");
		healthAndAvailSeverityMap.put(CRITICAL,"Critical/Down");
		healthAndAvailSeverityMap.put(WARNING,"Warning");
		healthAndAvailSeverityMap.put(CLEAR,"Clear/Up");
		healthAndAvailSeverityMap.put(7,"Unknown");
		// Threshold codes stored with widget settings are turned into SQL operators through this
		// map when a filter condition is built.
		thresholdConditions.put("GT", ">");
		thresholdConditions.put("LT", "<");
		thresholdConditions.put("GE", ">=");
		thresholdConditions.put("LE", "<=");
		thresholdConditions.put("EQ", "=");
		thresholdConditions.put("NE", "!=");
		// Colors are keyed by severity word, matching the words in the severity maps rather than
		// the numeric codes.
		severityColorCode.put("Critical", "#fa5b5a");
		severityColorCode.put("Clear", "#46bb7d");
		severityColorCode.put("Warning", "#faad5a");
		severityColorCode.put("Unknown", "#7f7f7f");
		// Some entries pass message keys and others pass literal text to FormatUtil.getString;
		// both are stored as they come back.
		complexTypes.put(COMPLEXTYPE_ALL, FormatUtil.getString("am.mypage.complextype.all.text"));
		complexTypes.put(COMPLEXTYPE_SERVERS, FormatUtil.getString("am.mypage.complextype.servers.text"));
		complexTypes.put(COMPLEXTYPE_NETWORK_DEVICES, FormatUtil.getString("Network Devices"));
		complexTypes.put(COMPLEXTYPE_STORAGE_DEVICES, FormatUtil.getString("Storage Devices"));
		complexTypes.put(COMPLEXTYPE_ALL_APPS, FormatUtil.getString("am.mypage.availAndHealthstatus.all.text"));
		complexTypes.put(COMPLEXTYPE_ALL_SERVERS, FormatUtil.getString("am.mypage.availAndHealthstatus.all.servers"));
		complexTypes.put(COMPLEXTYPE_VC_CLUSTERS, FormatUtil.getString("VMWare Clusters"));
		// We need to edit this, if we are adding a new widget which highlights 
		// utilColumn4 availablity.
		utilColumn4EnabledWidgets.add("1"); // Summary of top 'n' monitors
		utilColumn4EnabledWidgets.add("2"); // Snapshot of single monitor
		utilColumn4EnabledWidgets.add("104"); // Infrastructure of Applications and Servers
		utilColumn4EnabledWidgets.add("53"); // Alert Summary
		utilColumn4EnabledWidgets.add("111"); // downtime scheduled managed and unmanaged monitor
		utilColumn4EnabledWidgets.add("201"); // Summary of Monitor Groups.
		utilColumn4EnabledWidgets.add("205"); // MG TreeView.
		utilColumn4EnabledWidgets.add("206"); // Application Map View widget
		/**
		 * Key is user group in database; values is name key in lang files.
		 * We are using al these groups in dashboard as it can be accessed by all groups 
		 * (Global or business view)
		 */
		if(EnterpriseUtil.isAdminServer){
			// The administrator key depends on the server kind read at class load: ENTERPRISEADMIN
			// on an admin server, ADMIN otherwise. Both use the same label key.
			dashboardUserGroups.put("ENTERPRISEADMIN", "am.webclient.user.Administrator.text");
		}else{
			dashboardUserGroups.put("ADMIN", "am.webclient.user.Administrator.text");
		}
		dashboardUserGroups.put("DELEGATEDADMIN", "am.webclient.delegatedadmin.text");
		dashboardUserGroups.put("OPERATOR", "am.webclient.role.operator.text");
		dashboardUserGroups.put("USERS", "am.webclient.role.user.text");
		widgetCategories.add(1001);
		widgetCategories.add(1006);
		widgetCategories.add(1002);
		widgetCategories.add(1004);
		widgetCategories.add(1005);
		widgetCategories.add(2001);
		
		// ADDING OPMANAGER AND IT360(ACTUALLY NON APM Taken in the EXTConnectorUtil)WIDGETS IF THE WIDGETS ARE ALLOWED TO BE USED.
		if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets"))
		{
			// The connector property is read once here, so changing it later does not change this
			// list until the class is loaded again.
			opmanWidgets.add(OPMAN_RECENT_ALARMS_WIDGET);
			opmanWidgets.add(OPMAN_INFRASTRUCTURE_WIDGET);
			opmanWidgets.add(OPMAN_DEVICES_AVAIL_WIDGET);
		}
		else
		{
			opmanWidgets.add(RECENT_10_ALARMS_WIDGET);
			opmanWidgets.add(CURRENT_AVAILABILITY_WIDGET);
			opmanWidgets.add(TOP_N_MONITORS_WIDGET);
		
		}
		// addAll copies the current elements, so later changes to opmanWidgets or opmurlWidgets
		// are not reflected in these two lists.
		externalProdWidgets.addAll(opmanWidgets);
		externalProdurlWidgets.addAll(opmurlWidgets);
	}
	
	/**
	 * Temp table name for the Widgets
	 * For MSSQL the '##' prefix makes it a global temp table.
	 * @return
	 */
	public static String getTempTableName(){
		try {
			// Callers append their own suffix to the returned prefix. For example, when
			// DBQueryUtil.isMssql() is true the result is "##AM_TEMP_WIDGET_", and on a failure
			// the plain prefix comes back, the same as for other databases.
			if(!DBQueryUtil.isMssql()){
				return WIDGET_TEMPTABLE_PREFIX;
			}else{
				return "##"+WIDGET_TEMPTABLE_PREFIX;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return WIDGET_TEMPTABLE_PREFIX;
		}
	}
	
	/**
	 * Shared by every caller of the temp-table overloads that take no connection. It is opened
	 * lazily by getTempTableConnection and then kept open.
	 */
	private static Connection tempTableConnection =null;
	
	/**
	 * Returns the shared connection used for temp tables, opening a new one if it is missing or closed.
	 * @return
	 */
	public static Connection getTempTableConnection(){		
		try {
			// The one static connection is reused because a table made with CREATE TEMPORARY TABLE
			// is visible only to the session that created it. Create, fill, query and drop must
			// all go through the same connection. If isClosed or getConnection throws, the
			// previous value is returned unchanged, which may be null or closed.
			if(tempTableConnection == null || tempTableConnection.isClosed()){
				tempTableConnection = AMConnectionPool.getConnection();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempTableConnection;
	}
	
	/**
	 * method to return the User id of the 'admin' user.
	 * @return
	 */
	public static String getAdminUserId(){
		// "-1" is returned when no user named admin exists or the query fails. The default
		// dashboard methods parse this value as the owner id of every page they create.
		String userid ="-1";
		String query = "select USERID from AM_UserPasswordTable where USERNAME= ?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, "admin");
			rs = ps.executeQuery();
			if (rs.next()){
				userid = String.valueOf(rs.getLong("USERID"));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return userid;
	}

	/**
	 * Sets the Parameters to a given PreparedStatement using the List of SimpleEntry type Objects provided.
	 * @param List<AbstractMap.SimpleEntry<String, Object>> psQueryMap
	 * @param ps
	 * @return Updated Index of last Parameter
	 */
	public static int setParametersForPS(PreparedStatement ps,int counter, List<AbstractMap.SimpleEntry<String, Object>> psQueryMap) {
		// Only the argument order differs from the three-argument form. counter is the first
		// parameter index to fill, and the return value is the next free index.
		return setParametersForPS(ps, psQueryMap, counter);
	}

	/**
	 * Sets the Parameters to a given PreparedStatement using the List of SimpleEntry type Objects provided.
	 * @param List<AbstractMap.SimpleEntry<String, Object>> psQueryMap
	 * @param ps
	 * @return Updated Index of last Parameter
	 */
	public static int setParametersForPS(PreparedStatement ps, List<AbstractMap.SimpleEntry<String, Object>> psQueryMap) {
		return setParametersForPS(ps, psQueryMap, 1);
	}

	/**
	 * Sets the Parameters to a given PreparedStatement using the List of SimpleEntry type Objects provided.
	 * @param List<AbstractMap.SimpleEntry<String, Object>> psQueryMap
	 * @param ps
	 * @param psStartIndex
	 * @return Updated Index of last Parameter
	 */
	public static int setParametersForPS(PreparedStatement ps, List<AbstractMap.SimpleEntry<String, Object>> psQueryMap, int psStartIndex) {
		String psQueryStr = null;
		// psIndex starts at 1, so a null or empty list returns 1 whatever psStartIndex was.
		int psIndex = 1;
		try {
			// Entry 0 carries the SQL text and is used only in the failure log. Entries from 1 on
			// are typed values keyed I (int), L (long), S (string) or B (boolean). Any other key
			// is skipped without using up an index.
			if(psQueryMap != null && psQueryMap.size() > 0) {
				psIndex = psStartIndex;
				psQueryStr = String.valueOf(psQueryMap.get(0).getValue()); // First Key index always contains Query String

				int psQueryMapSize = psQueryMap.size();
				// Example: start 3 with entries [(sql), (I, 7), (S, "x"), (L, 9)] sets parameters
				// 3, 4 and 5 and returns 6, so a caller can keep binding from there.
				for(int i=1;i < psQueryMapSize ;i++) {
					switch(psQueryMap.get(i).getKey()) {
						case "I": ps.setInt(psIndex,Integer.valueOf(String.valueOf(psQueryMap.get(i).getValue()))); psIndex++; break;
										
						case "L": ps.setLong(psIndex,Long.parseLong(String.valueOf(psQueryMap.get(i).getValue()))); psIndex++; break;
										
						case "S": ps.setString(psIndex,String.valueOf(psQueryMap.get(i).getValue())); psIndex++; break;
										
						case "B": ps.setBoolean(psIndex,Boolean.parseBoolean(String.valueOf(psQueryMap.get(i).getValue()))); psIndex++; break;
					}
				}
			}
		} catch (Exception ex) {
			// A value that fails to convert ends the loop. The returned index is the one that
			// failed value would have used, and every later parameter is left unset.
			ex.printStackTrace();
			AMLog.debug("DashboardUtil :: setParametersForPS :: Unable to set Parameters for given PreparedStatement Query: "+psQueryStr+" due to Error:"+ex.getMessage());
		}
		return psIndex;
	}

    /**
     * Each of the three dashboards counts as present when AM_GLOBALCONFIG holds a page id under
     * its name. When getDashboardId gives "-1", only that dashboard is created. The network and
     * site creators check their own product flags and may do nothing.
     */
    public static void addIT360DashboardsIfNotPresent() {
        ResultSet rs=null;
        try {

            String dashboardId = getDashboardId(FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard"));
            if(dashboardId != null && !dashboardId.trim().equals("-1")) {
                AMLog.debug("Servers dashboard already present.  Hence, not creating");
            } else {
                AMLog.debug("Servers dashboard NOT present.  Hence, creating");
                createIT360Defaultdashboards();
            }

            dashboardId = getDashboardId(FormatUtil.getString("it360.dashboard.networkdevicesdashboard"));
            if(dashboardId != null && !dashboardId.trim().equals("-1")) {
                AMLog.debug("Network dashboard already present.  Hence, not creating");
            } else {
                AMLog.debug("Network dashboard NOT present.  Hence, creating");
                createIT360ExtProdDashboards();
            }

            dashboardId = getDashboardId(FormatUtil.getString("it360.dashboard.site.text"));
            if(dashboardId != null && !dashboardId.trim().equals("-1")) {
                AMLog.debug("Site dashboard already present.  Hence, not creating");
            } else {
                AMLog.debug("Site dashboard NOT present.  Hence, creating, if it is MSP edition.");
                createIT360SiteDashboard();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
            if(rs != null) {
                try{
                    rs.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Creates five global pages with consecutive ids from getMaxPageId() + 1: overview, servers,
     * server availability, server health and applications. The id is not read again between pages,
     * so each page takes the next number locally. Every page gets an AM_DEFAULT_DASHBOARDS row and
     * a tab through setForpageAndTaborder. An exception anywhere skips every later step.
     */
    public static void createIT360Defaultdashboards() {
        String globalConfigQuery=null;
        try {
            AMLog.debug("About to create Overview dashboard");
            String userid = getAdminUserId();
            int pageid = getMaxPageId();
            pageid++;
            // A two-column page with 50/50 widths. The third and fourth widths are 1, as on the
            // other two-column pages this method writes.
            String spEditionQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
            "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Overview") + "','','globalpage',2,50,50,1,1)";
            AMConnectionPool.executeUpdateStmt(spEditionQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
            // In the default list the returned ids are indexed as follows: 0 is the 201 widget, 1
            // and 3 are the two 104 widgets, and 2 and 4 are the two 107 widgets. The two 50x
            // widgets come last.
            String spWidgets = new StringBuffer("201,104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
            int i=0;
            if(EnterpriseUtil.isIt360MSPEdition())
			{
				// The MSP list puts 401 first, which moves every position up by one. i holds that
				// shift, so spWidgetIds[i+1] is the first 104 widget in both editions.
				i=1;
                spWidgets = new StringBuffer("401,201,104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
			}
			String spWidgetIds[] = createandMapWidgets(spWidgets, String.valueOf(pageid), userid).split(",");
			
			// The first 104 widget is limited to the SYS resource group and titled for servers.
			// The second 104 widget gets every group except the excluded ones through
			// associateAppsType and is titled for applications.
			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[i+1]+",'SYS')");
            associateAppsType(new String[]{spWidgetIds[i+3]});
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Servers")+"' where WIDGETID="+spWidgetIds[i+1]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Applications")+"' where WIDGETID="+spWidgetIds[i+3]);
            // The first 107 widget shows servers and the second shows all applications. Both use
            // report period 20, the top 10 in descending order and height 500.
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Servers")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[i+2]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Applications")+"', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[i+4]);
			
			if(EnterpriseUtil.isIt360MSPEdition())
			{
				// MSP only: records the overview page id under the service-provider dashboard
				// name.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("it360.sp.spdashboard")+"','"+pageid+"')");
			}
			
            // Adds the page to AM_DASHBOARDS under FORPAGE 1, after the highest tab order already
            // in that group.
            setForpageAndTaborder(pageid, userid, "1");
			
			pageid++;

			System.out.println("createIT360Defaultdashboards : Servers Dashboard");

                String myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Servers") + "','','globalpage',2,50,50,1,1)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                // Widgets 107, 104 and 51, then three type 1 widgets. Index 0 shows server
                // availability, indexes 1 and 2 are restricted to SYS, and indexes 3 to 5 each get
                // one attribute below.
                String selectedWidgets = "107,104,51,1,1,1";
                String[] widgetids1 = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");

                AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+widgetids1[1]+",'SYS')");
                AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+widgetids1[2]+",'SYS')");

                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[0]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[1]);
                // The 51 widget covers all resource types with REPORTPERIOD and LIMITTYPE set to
                // -1, unlike the other widgets on this page.
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set RESOURCETYPE='$ComplexType_All',SELECTMONITORTYPE='ALL',REPORTPERIOD='-1',LIMITTYPE='-1',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[2]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("CPU Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[3]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Physical Memory Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[4]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Disk Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[5]);

                // Each top-N widget is paired with one attribute drawn as an inline bar. The
                // pairing follows the same order as the CPU, memory and disk display names set
                // just above.
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids1[3]+",9204,'inlinebar',0)");
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids1[4]+",9202,'inlinebar',0)");
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids1[5]+",711,'inlinebar',0)");

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard")+"','" + pageid + "')";
                // addIT360DashboardsIfNotPresent reads this page id back through getDashboardId to
                // decide whether the servers dashboard exists. Without it, every run would create
                // the whole set again.
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                setForpageAndTaborder(pageid, userid, "1");

                System.out.println("createIT360Defaultdashboards : Servers Availability Dashboard");

                // Servers Availability dashboard
                pageid++;
                // A single full-width column (100, 0, 0, 0) holding one 105 widget with report
                // period 24. This page and the health page go under FORPAGE 3 rather than 1.
                String availDashQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid+ "," + userid + ",'"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversavail")+"','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(availDashQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
                String availabilityWidget="105";
                String serAvailWidgetId=createandMapWidgets(availabilityWidget, String.valueOf(pageid), userid);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"',RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID="+serAvailWidgetId);
                setForpageAndTaborder(pageid, userid, "3");

                System.out.println("createIT360Defaultdashboards : Servers Health Dashboard");

                // Servers Health Dashboard
                pageid++;
                String healthDashQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid+ "," + userid + ",'"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.servershealth")+"','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(healthDashQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
                String healthWidget="106";
                String serHealthWidgetId=createandMapWidgets(healthWidget, String.valueOf(pageid), userid);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.hometab.healthdashboard.title")+"',RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID="+serHealthWidgetId);
                setForpageAndTaborder(pageid, userid, "3");
                
                pageid++;

                System.out.println("createIT360Defaultdashboards : Applications Dashboard");

                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Applications") + "','','globalpage',2,50,50,1,1)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                // The 104 and 51 widgets both receive the non-server resource groups. The type 1
                // widget is tied to one attribute and shown as a line graph without a table.
                selectedWidgets = "104,51,1";
                String[] widgetids2 = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");

                associateAppsType(new String[]{widgetids2[0],widgetids2[1]});

                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.hometab.highresptimemonitors.columnheader.resptime")+"', RESOURCETYPE='$ComplexType_All',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids2[2]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids2[2]+",1208,'linenotable',0)");

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("am.webclient.monitorgroupsecond.category.appsdashboard")+"','" + pageid + "')";
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                setForpageAndTaborder(pageid, userid, "1");

                AMLog.debug("Successfully created Overview dashboard");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Method to create Network Devices Dashboard
     */
    public static void createIT360ExtProdDashboards() {
        // Does nothing unless Constants.isIt360 is set. It makes one two-column page holding the
        // infrastructure, recent alarms and device availability widgets, in that order. The
        // widgets keep the defaults that createandMapWidgets gives them.
        if(Constants.isIt360) {
            try {
                String userid = getAdminUserId();
                int pageid = getMaxPageId();
                pageid++;
                String myPageQuery = "";
                String selectedWidgets = "";
                String globalConfigQuery = "";

                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("it360.dashboard.networkdevicesdashboard") + "','','globalpage',2,50,50,1,1)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);

                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                /*
                 * Add Infrastructure snapshot, Recent alarms and Devices availability widgets.
                 */
                selectedWidgets = new StringBuffer(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_RECENT_ALARMS_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
                createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("it360.dashboard.networkdevicesdashboard")+"','" + pageid + "')";
                // The id stored under the network dashboard name is what
                // addIT360DashboardsIfNotPresent and checkAndCreateExtProdDashboards look up to
                // skip creating the page again.
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                setForpageAndTaborder(pageid, userid, "1");

                AMLog.debug("Successfully created network devices dashboard");
            } catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Error while creating network devices dashboard");
            }
        }
    }
    /**
     * Method to create Site Dashboard
     */
    public static void createIT360SiteDashboard() {
        // MSP edition only. It uses the same pairing of server and application widgets as the
        // overview page but without the monitor-group or site widget. The ids are therefore read
        // at fixed positions: 0 and 2 are the 104 widgets, 1 and 3 the 107 widgets.
        if(EnterpriseUtil.isIt360MSPEdition()) {
            AMLog.debug("About to create Site Dashboard");
            try {
                String userid = getAdminUserId();
                int pageid = getMaxPageId();
                pageid++;
                String myPageQuery = "";
                String globalConfigQuery = "";

                // The third and fourth column widths are 30 on this page, not 1 as on the other
                // two-column pages.
                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("it360.dashboard.site.text") + "','','globalpage',2,50,50,30,30)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                String spWidgets=new StringBuffer("104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
                String[] spWidgetIds = createandMapWidgets(spWidgets, String.valueOf(pageid), userid).split(",");
                AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[0]+",'SYS')");
                associateAppsType(new String[]{spWidgetIds[2]});
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Servers")+"' where WIDGETID="+spWidgetIds[0]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Applications")+"' where WIDGETID="+spWidgetIds[2]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Servers")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[1]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Applications")+"', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[3]);

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("it360.dashboard.site.text")+"','" + pageid + "')";
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                setForpageAndTaborder(pageid, userid, "1");

                AMLog.debug("Successfully created site dashboard");
            } catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Error while creating site dashboard");
            }
        }
    }

    /**
     * Integer.parseInt runs outside any try, so a non-numeric page id throws NumberFormatException
     * to the caller.
     */
    public static String createandMapWidgets(String widgetlist, String pageid, String userid) {
        return createandMapWidgets(widgetlist, Integer.parseInt(pageid), userid);
    }

	/**
	 * Adds the default global dashboards if no dashboardes are present.
	 */
	public static void addDefaultDashboardsIfNotPresent() {
		// Default pages are created only when AM_MYPAGES has no rows at all. A single existing
		// page of any user prevents them.
		String query = "select count(*) from AM_MYPAGES";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = ps.executeQuery();
			if (rs.next()) {
				int count = rs.getInt(1);
				if (count < 1) {
					createDefaultdashboards();
					// Boolean.getBoolean reads the JVM system property isDataPrePopulationStart.
					// When it is true, the widget module is also registered for prepopulation.
					if(Boolean.getBoolean("isDataPrePopulationStart")) {
						PrepopulationUtil.addEntryForPrepopulationModule("widget");
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// This runs after the finally block, so the flag becomes true even when the count query or
		// the creation failed. It records only that the start-up check has run.
		defaultDashboardsCreated = true;
	}

	/**
	 * Method returns true if the dashboard is only for viewing.
	 * @param userName
	 * @param pageId
	 * @return
	 */
	public static boolean isReadOnlyVewForUser(String userName,
			String pageId) {
		// Administrators can edit every page. A role other than the three checked here always gets
		// read-only.
		String userRole = DBUtil.getUserRole(userName);
		if(userRole.equals("ADMIN") 	|| userRole.equals("ENTERPRISEADMIN")){
			return false;
		}else if(userRole.equals("DELEGATEDADMIN")){
			try{
				// The delegated admin test is page_id % EnterpriseUtil.RANGE < 5. A page id whose
				// remainder is 3 is read-only, and one with a remainder of 5 or more is editable.
				// A page id that does not parse reaches the final return true.
				int page_id = Integer.parseInt(pageId);
				/**
				 * Pages whose id within the RANGE is below 5 are read only for the delegated admins.
				 */
				return page_id%EnterpriseUtil.RANGE < 5;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else
			return true;
		return true;
	}
	
	/**
	 * Method returns a tempTable Name with all the resource ids if more than permitted param is 'more' than limit
	 * @param resIds - Resource ids
	 * @param widgetid - Used to create the Name of the Temp Table
	 * @return String - Name of the Temp Table to be used in Query
	 */
	public static String checkAndCreateResIdTempTable(Vector resIds,String widgetid) {
		// Uses the shared temp-table connection. The query that reads the table and the later drop
		// must use that same connection for a session temporary table to be visible.
		return checkAndCreateResIdTempTable(resIds, widgetid,getTempTableConnection());		
	}

	/**
	 * Method returns a tempTable Name with all the resource ids if more than permitted param is 'available'
	 * @param resIds - Resource ids
	 * @param widgetid - Used to create the Name of the Temp Table
	 * @return String - Name of the Temp Table to be used in Query
	 */
	public static String checkAndCreateResIdTempTable(Vector resIds,String widgetid,Connection tempTableConnection) {
		String tempTableName = "";
		PreparedStatement ps = null;		
		PreparedStatement ps1 = null;
		try{
			// Only lists of more than 2000 ids go into a table. For 2000 or fewer nothing is
			// created and "" is returned; dropTempTable accepts that empty name and only logs.
			if(resIds.size()>MONITORS_WIDGET_MAX_LIMIT_2000){
				// The name joins the widget id and the current time in milliseconds, for example
				// AM_DASHBOARD_TEMPTABLE_42_1700000000000. Two tables made for the same widget at
				// different milliseconds therefore get different names.
				tempTableName = "AM_DASHBOARD_TEMPTABLE_"+widgetid+"_"+System.currentTimeMillis();
				String columnString = " (RESOURCEID BIGINT  NOT NULL)";
				String createQuery = "CREATE TEMPORARY TABLE "+tempTableName;
				if(DBQueryUtil.isMssql()){
					// When DBQueryUtil.isMssql() is true, the returned name carries the ## prefix
					// and plain CREATE TABLE is used. Callers must query and drop the table with
					// the returned name, not the name they built themselves.
					tempTableName = "##"+tempTableName;
					createQuery = "CREATE TABLE "+tempTableName;
				}
				createQuery = createQuery + columnString;

				ps = tempTableConnection.prepareStatement(createQuery);
				AMConnectionPool.executeUpdateStmt(ps);

				AMLog.debug("Temp Table Creation Sucessful "+tempTableName+" :: query-> "+createQuery);

				String insertQuery = "INSERT INTO "+tempTableName+" VALUES (?)";

				ps1 = tempTableConnection.prepareStatement(insertQuery);
				// Each element must be a String holding a long, and all ids go in as one batch. A
				// failure is caught after the name has been set, so the name is still returned
				// when the table is missing or only partly filled.
				for(int i=0; i< resIds.size(); i++){
					String resid = (String)resIds.get(i);
					ps1.setLong(1, Long.parseLong(resid));
					ps1.addBatch();
				}
				ps1.executeBatch();	
				AMLog.debug("Temp Table insertion Sucessfull "+tempTableName+" :: query-> "+insertQuery);
			} 
		}catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("Error while executing DashboardUtil -> createResIdTempTable(): "+tempTableName+" =>"+ex.getMessage());
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
		return tempTableName;
	}
	
	/**
	 * Creates the Temp Table with given name and columns provided
	 * @param String - Name of the Temp Table
	 * @param String - Columns Name of Temp Table 
	 * @return boolean if temp table created successfully then true else false
	 */
	public static boolean createTempTable(String tempTableName, String columnString) {
		return createTempTable(tempTableName, columnString, getTempTableConnection());
	}
	
	/**
	 * Creates the Temp Table with given name and columns provided
	 * @param String - Name of the Temp Table
	 * @param String - Columns Name of Temp Table 
	 * @return boolean if temp table created successfully then true else false
	 */
	public static boolean createTempTable(String tempTableName, String columnString,Connection tempTableConnection) {
		PreparedStatement ps = null;
		try{
			// Unlike checkAndCreateResIdTempTable, no ## is added here. When DBQueryUtil.isMssql()
			// is true, the caller must pass a name that already starts with ##, for example one
			// built from getTempTableName(). columnString is appended as given, so it must start
			// with its own space and parenthesis, such as " (RESOURCEID BIGINT NOT NULL)".
			String createQuery = "CREATE TEMPORARY TABLE "+tempTableName;
			if(DBQueryUtil.isMssql()){			
				createQuery = "CREATE TABLE "+tempTableName;
			}
			createQuery = createQuery + columnString;

			ps = tempTableConnection.prepareStatement(createQuery);
			AMConnectionPool.executeUpdateStmt(ps);

			AMLog.debug("Temp Table Creation Sucessful "+tempTableName+" :: query-> "+createQuery);
			return true;
		}catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("Error while executing DashboardUtil -> createTempTable(): "+tempTableName+" =>"+ex.getMessage());
			return false;
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static void dropTempTables(List<String> tempTableNames)
	{
		// A null list is ignored. Each name is dropped on its own, and dropTempTable catches its
		// own errors, so one failed drop does not stop the rest.
		if(tempTableNames!=null)
		{
			for (String tempTableName : tempTableNames) {
				dropTempTable(tempTableName);
			}
		}
	}
	
	/**
	 * This method drops the Temporary Table, which is created for IN CONDITION
	 * @param resIdTempTableName
	 */
	public static void dropTempTable(String resIdTempTableName) {
		dropTempTable(resIdTempTableName, getTempTableConnection());
	}

	/**
	 * This method drops the Temporary Table, which is created for IN CONDITION
	 * @param resIdTempTableName
	 * @param tempTableConnection jdbc connection
	 */
	public static void dropTempTable(String resIdTempTableName, Connection tempTableConnection) {
		PreparedStatement ps = null;
		// Null or empty names only log a message, so the "" returned for short id lists can be
		// passed in without a check.
		if(!(resIdTempTableName == null || resIdTempTableName.isEmpty())){
			try {
				// The name is used as given. For a session temporary table the connection must be
				// the one that created it, otherwise the drop cannot see the table.
				String query = "DROP TABLE "+resIdTempTableName+"";
				ps = tempTableConnection.prepareStatement(query);
				AMConnectionPool.executeUpdateStmt(ps);
				AMLog.debug("DashboardUtil :: dropTempTable() -> Temp table dropped successfully. Table name: "+resIdTempTableName);
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.debug("Error while executing DashboardUtil -> dropTempTable(): "+ex.getMessage());
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		else{
			AMLog.debug("DashboardUtil -> dropTempTable(): Table Name is Null or Empty");
		}
	}
	
	/**
	 * Returns the full MG tree as hashTable (Key= Parent MG ID, Value= list of children ids)
	 * @return Hashtable<String, List<String>> fullMgTree
	 */
	public static Hashtable<String,List<String>> getFullMgTree(){
		ResultSet rs = null;
		PreparedStatement ps = null;
		Hashtable<String,List<String>> fullMgTree = new Hashtable<String, List<String>>();
		try { 
			// The PARENTID condition sits in the join rather than the WHERE clause, so every group
			// row is kept. Groups without a parent come back with a null PARENTID and are skipped.
			// The result maps a parent id to its direct children in row order, and a group with no
			// children has no key.
			String allhaids = " SELECT HAID,PARENTID,AM_HOLISTICAPPLICATION.TYPE FROM AM_HOLISTICAPPLICATION LEFT OUTER JOIN AM_PARENTCHILDMAPPER ON HAID=CHILDID AND PARENTID IS NOT NULL";
			ps = AMConnectionPool.getPreparedStatement(allhaids);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String haid = rs.getString("HAID");
				String parentid = rs.getString("PARENTID");
				if(parentid != null){
					if(fullMgTree.containsKey(parentid)){
						List<String> subgroups = fullMgTree.get(parentid);
						subgroups.add(haid);
					}else{
						List<String> subgroups = new ArrayList<String>();
						subgroups.add(haid);
						fullMgTree.put(parentid,subgroups);
					}
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return fullMgTree;
	}
	
	/**
	 * This list returns all sub groups for list of MG ids specified along with them.
	 * @param fullMgTree
	 * @param parentids
	 * @param subGroups
	 */

	public static void getAllSubGroups(Hashtable<String, List<String>> fullMgTree, List<String> parentids, List<String> subGroups){
		// Each given parent is walked in list order, and it and all its descendants are appended
		// to the same output list.
		for(int i =0; i<parentids.size(); i++){
			getAllSubGroups(fullMgTree,parentids.get(i), subGroups);
		}
	}
	
	/**
	 * This list returns all sub groups for given MG along with it.
	 * @param fullMgTree
	 * @param parentid
	 * @param subGroups
	 */
	public static void getAllSubGroups(Hashtable<String, List<String>> fullMgTree, String parentid, List<String> subGroups){
		// Depth first, with each parent before its children. Example: with {A: [B, C], B: [D]} and
		// start A, the list grows to A, B, D, C. No visited set is kept, so the mapping must have
		// no cycles, and a group reachable by two paths is added once per path.
		subGroups.add(parentid);
			if(fullMgTree.containsKey(parentid)){
				List<String> subgrouplist = fullMgTree.get(parentid);
				for(int i = 0; i<subgrouplist.size(); i++){
					String subgroupid= subgrouplist.get(i);
					getAllSubGroups(fullMgTree,subgroupid, subGroups);
				}
			}
	}
	
	/**
	 * Creates the default dashboards with the selected widgets.
	 */
	public static void createDefaultdashboards() {
		// Does nothing for the Constants.sqlManager build. Otherwise it creates three pages with
		// consecutive ids: the home page with the selected widgets, a page with widget 21, and an
		// availability page with widget 202.
		if (Constants.sqlManager) {
			return;
		}
		String userid = getAdminUserId();
		PreparedStatement ps = null;
		try {
			// Page ids start at 1 on the admin server and at the distributed start resource id
			// plus one elsewhere, falling back to 1 if that id does not parse. For example, a
			// start id of 10000000 gives pages 10000001 to 10000003.
			int pageid = 1;
			if(!EnterpriseUtil.isAdminServer()){
				try{
					pageid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;				
				}catch(Exception ex){
					pageid = 1;
					ex.printStackTrace();
				}	
			}
			// Both branches keep the same five widget codes. Only the product flag below changes
			// the list, to a single 201 widget in one column.
			String selectedWidgets = SHOW_WIDGETS_FOR_ADMIN_SERVER;
			if(EnterpriseUtil.isAdminServer()){
				selectedWidgets = SHOW_WIDGETS_FOR_ADMIN_SERVER;
			}
			int noOfColumns = 2;
			String defaultDispName = "am.mypage.defaulthome.text";
			// Changing IT360 defaul dashboard only
			if(Constants.isIt360){
				noOfColumns = 1;
				selectedWidgets = "201";
			}
			String myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR,USER_SELECTION_TYPE) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(myPageQuery);
			ps.setInt(1, pageid);
			ps.setInt(2, Integer.parseInt(userid));
			DBQueryUtil.setNString(ps, 3, FormatUtil.getString(defaultDispName));
			ps.setString(4, "");
			ps.setString(5, "globalpage");
			ps.setInt(6, noOfColumns);
			// The home page columns are 60 and 40 wide; the last two widths are 1.
			ps.setInt(7, 60);
			ps.setInt(8, 40);
			ps.setInt(9, 1);
			ps.setInt(10, 1);
			/**
			 * All widgets in this page. Hence inserting a '1' explicitly.
			 */
			ps.setInt(11, 1);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);		
			String query = "insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values( ? )";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, pageid);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);					
			// The returned ids follow the order of selectedWidgets, so a code's position in that
			// list is its index here. This holds only when every insert succeeded, because
			// createandMapWidgets leaves failed widgets out of its result.
			String[] defaultWidgetIds = createandMapWidgets(selectedWidgets, pageid, userid).split(",");
			// For the default list 201,104,51,108,110 the heat map sits at index 3 and the status
			// overview at index 4. For the single 201 list both are -1 and both update blocks are
			// skipped.
			int heatMapIndex = Arrays.asList(selectedWidgets.split(",")).indexOf("108");
			int monitorStatusIndex = Arrays.asList(selectedWidgets.split(",")).indexOf("110");
			/***
			 * Adding attributes for heat map
			 */
			if(heatMapIndex > -1){
				HashMap<String, Object> widgetConfigMap = new HashMap<String, Object>();
				String widgetConfig = "";
				String resourcetype = COMPLEXTYPE_ALL;
				widgetConfigMap.put(INCLUDE_SUMMARY_CHART, true);
				widgetConfigMap.put(ATTRIB_FOR_HEATMAP, 2);
				// The severity list is built from the constants as "1,4,5,-1,0". UTILCOLUMN4 then
				// holds JSON with includeSummaryChart true, attribForHeatMap 2 and that
				// selectedSeverity string.
				widgetConfigMap.put(SELECTED_SEVERITY_HEATMAP, CRITICAL+","+WARNING+","+CLEAR+","+UNKNOWN+","+HEATMAP_UNMANAGED);
				widgetConfig = DashboardUtil.setWidgetConfigValues(widgetConfigMap);
				String heatMapUpdateQuery = "update AM_MYPAGE_WIDGETS set RESOURCETYPE= ?, UTILCOLUMN4= ? where WIDGETID= ? ";
				ps = AMConnectionPool.getConnection().prepareStatement(heatMapUpdateQuery);
				ps.setString(1, resourcetype);
				ps.setString(2, widgetConfig);
				ps.setInt(3, Integer.parseInt(defaultWidgetIds[heatMapIndex]));
				AMConnectionPool.executeUpdateStmt(ps);
				AMConnectionPool.closePreparedStatement(ps);
			}
			if(monitorStatusIndex > -1){
				HashMap<String, Object> widgetConfigMap = new HashMap<String, Object>();
				String widgetConfig = "";
				String resourcetype = COMPLEXTYPE_ALL;
				// Uses the same severity list, but with attribForSeverityStatus 2 in place of the
				// heat-map keys and no summary chart.
				widgetConfigMap.put(ATTRIB_FOR_SEVERITY_STATUS, 2);
				widgetConfigMap.put(SELECTED_SEVERITY_HEATMAP, CRITICAL+","+WARNING+","+CLEAR+","+UNKNOWN+","+HEATMAP_UNMANAGED);
				widgetConfig = DashboardUtil.setWidgetConfigValues(widgetConfigMap);
				String monitorStatusUpdateQuery = "update AM_MYPAGE_WIDGETS set RESOURCETYPE= ?, UTILCOLUMN4= ? where WIDGETID= ? ";
				ps = AMConnectionPool.getConnection().prepareStatement(monitorStatusUpdateQuery);
				ps.setString(1, resourcetype);
				ps.setString(2, widgetConfig);
				ps.setInt(3, Integer.parseInt(defaultWidgetIds[monitorStatusIndex]));
				AMConnectionPool.executeUpdateStmt(ps);
				AMConnectionPool.closePreparedStatement(ps);
			}
			//Flash view dashboard
			pageid = pageid+1;
			// The flash view page takes the next id and has one full-width column holding only
			// widget 21.
			String flashviewname = FormatUtil.getString("am.webclient.flashview.displayname");
			flashviewname = findAndReplaceAll(flashviewname, "'", "\\'");
			String myPageQuery4 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR,USER_SELECTION_TYPE) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(myPageQuery4);
			ps.setInt(1, pageid);
			ps.setInt(2, Integer.parseInt(userid));
			DBQueryUtil.setNString(ps, 3, flashviewname);
			ps.setString(4, "");
			ps.setString(5, "globalpage");
			ps.setInt(6, 1);
			ps.setInt(7, 100);
			ps.setInt(8, 0);
			ps.setInt(9, 0);
			ps.setInt(10, 0);
			/**
			 * All widgets in this page. Hence inserting a '1' explicitly.
			 */
			ps.setInt(11, 1);
			System.out.println("myPageQuery4"+myPageQuery4);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);	
			
			query = "insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, pageid);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);	
			// Flash view widget is 21
			String selectedWidgets4 = "21";
			createandMapWidgets(selectedWidgets4, pageid, userid);
			// Third page: its title key depends on the product flag. It holds one full-width 202
			// widget, which createandMapWidgets gives report period 24 and monitor selection ALL.
			pageid = pageid+1;
			// In AM businessAvailTitle is availtitle,
			// IN It360, businessAvailTitle is short business title
			String availTitle = FormatUtil.getString("am.webclient.dashboard.availabilitytab.title");
			if(Constants.isIt360){
				availTitle = FormatUtil.getString("am.webclient.monitorgroupsecond.category.businessserviceavail");
			}
			String myPageQuery2 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR,USER_SELECTION_TYPE) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(myPageQuery2);
			ps.setInt(1, pageid);
			ps.setInt(2, Integer.parseInt(userid));
			DBQueryUtil.setNString(ps, 3, availTitle);
			ps.setString(4, "");
			ps.setString(5, "globalpage");
			ps.setInt(6, 1);
			ps.setInt(7, 100);
			ps.setInt(8, 0);
			ps.setInt(9, 0);
			ps.setInt(10, 0);
			/**
			 * All widgets in this page. Hence inserting a '1' explicitly.
			 */
			ps.setInt(11, 1);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);	
			query = "insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values( ? )";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, pageid);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);		
			String selectedWidgets2 = "202";
			createandMapWidgets(selectedWidgets2, pageid, userid);
			AMLog.debug("Successfully created default dashboard");
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("Error while creating default dashboard");
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	//Associates the widget to apps type and availability and health of those app types.
	private static void associateAppsType(String[] widgetids){
		ResultSet rs = null;
		PreparedStatement ps = null;
		String query = null;
		PreparedStatement associatedTypesPs = null;
		String[] associatedTypes = new String[0];
		try{			
			// Resource groups come from the keys of Constants.resourceGroupsandDesc when that map
			// has entries, otherwise from the distinct RESOURCEGROUP values in
			// AM_ManagedResourceType.
			if(Constants.resourceGroupsandDesc != null && Constants.resourceGroupsandDesc.size() != 0) {
				associatedTypes = Constants.resourceGroupsandDesc.keySet().toArray(associatedTypes);
			} else {
				ArrayList<String> al = new ArrayList<String>();
				query = "select DISTINCT AM_ManagedResourceType.RESOURCEGROUP from AM_ManagedResourceType";
				ps = AMConnectionPool.getPreparedStatement(query);
				rs = ps.executeQuery();
				while(rs.next()){
					al.add(rs.getString(1));
				}
				associatedTypes = al.toArray(associatedTypes);
			}
			associatedTypesPs = AMConnectionPool.getPreparedStatement("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values(?,?)");
			for(int i=0;i<widgetids.length;i++){
				// A non-numeric widget id throws here. Since the batch only runs after both loops,
				// no rows at all are inserted in that case.
				associatedTypesPs.setInt(1, Integer.parseInt(widgetids[i]));
				for(int j=0;j<associatedTypes.length;j++) {
					String resType = associatedTypes[j];
					// Seven groups (SYS, SAN, NWD, EMO, NET, HAI, VIR) are left out, compared
					// without regard to case. Every other group is added for every widget.
					// Example: two widget ids and five kept groups give ten rows, all sent by one
					// executeBatch.
					if(!((resType.equalsIgnoreCase("SYS") || resType.equalsIgnoreCase("SAN")
							|| resType.equalsIgnoreCase("NWD") || resType.equalsIgnoreCase("EMO") 
							|| resType.equalsIgnoreCase("NET") || resType.equalsIgnoreCase("HAI") || resType.equalsIgnoreCase("VIR")))) {
						associatedTypesPs.setString(2, resType);
						associatedTypesPs.addBatch();
					}
				}
				
			}	
			associatedTypesPs.executeBatch();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(associatedTypesPs);
		}
	}
	
	/**
	 * Creates the given widgets for the page specified.
	 * @param widgetlist
	 * @param pageid
	 * @param userid
	 */
	public static String createandMapWidgets(String widgetlist, int pageid, String userid){
		// An empty string splits into one empty code. That code fails to parse inside the
		// per-widget try, so nothing is inserted and "" comes back.
		return createandMapWidgets(widgetlist.split(","), pageid, userid);
	}

	/**
	 * Creates the given widgets for the page specified.
	 * @param widgets
	 * @param pageid
	 * @param userid
	 */
	public static String createandMapWidgets(String[] widgets, int pageid, String userid){
		StringBuilder widgetids = new StringBuilder();
		String graphscale= null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String query = null;
		try{
			int showAlertStatusForMetrics = 0;
			// The next widget id is the current maximum plus one. On an empty table it is 1 on the
			// admin server, or the distributed start resource id plus one elsewhere, the same rule
			// createDefaultdashboards uses for page ids. After this one read, ids are counted up
			// locally for each widget.
			int widgetid = -1;
			try{
				query = "select max(WIDGETID) as maxid from AM_MYPAGE_WIDGETS";
				ps = AMConnectionPool.getPreparedStatement(query);
				rs = ps.executeQuery();
				if (rs.next()){
					if(rs.getString("maxid")== null){
						widgetid = 1;
						if(!EnterpriseUtil.isAdminServer()){
							try{
								widgetid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;				
							}catch(Exception ex){
								widgetid = 1;
								ex.printStackTrace();
							}	
						}	
					}else {
						widgetid =  rs.getInt("maxid") + 1;
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
			int maxWidgetOrder = 0;
			try{
				if(widgets != null) {
					// ORDERID continues after the highest order this user already has on the page.
					// With no layout rows, MAX gives SQL NULL, which getInt returns as 0, so the
					// first widget gets order 1.
					String getMaxOrderColumnQuery = "select max(ORDERID) as ORDERID from AM_MYPAGE_LAYOUT where PAGEID= ? and USERID= ? ";					
					ResultSet maxorder = null;
					try{
						ps = AMConnectionPool.getPreparedStatement(getMaxOrderColumnQuery);
						ps.setInt(1, pageid);
						ps.setInt(2, Integer.parseInt(userid));
						maxorder = ps.executeQuery();
						if (maxorder.next()){
							maxWidgetOrder = maxorder.getInt("ORDERID");
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally{
						AMConnectionPool.closeStatement(maxorder);
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			for (int i=0; i<widgets.length; i++){
				try{
					String displayname = DashboardUtil.getWidgetTypeName(widgets[i]);
					// Defaults for each new widget are limit 5000, LIMITTYPE -1, no URL or
					// description, and the report period from getWidgetReportPeriodValues. The
					// checks below override them by type.
					String limitn="5000"; 
					String description = ""; 
					String widgetUrl = ""; 
					String reportPeriod = getWidgetReportPeriodValues(widgets[i]); 
					String limitType = "-1"; 
					// Types 1, 51, 54, 304 and 55 are capped at 10 rows instead of 5000.
					String[] widgetsToLimitTopNMonitors = {"1","51","54","304","55"};
					if(Arrays.asList(widgetsToLimitTopNMonitors).contains(widgets[i])) {
						limitn = "10";
					}
					String resourcetype = "", selectmonitortype="-1";
					// Type 51 covers all resource types with selection ALL. Its display name comes
					// from the top-10 alarms key rather than from getWidgetTypeName.
					if (widgets[i].equals("51")){ 
						resourcetype = COMPLEXTYPE_ALL;
						selectmonitortype = SELECTTIONTYPE_ALL;
						displayname = FormatUtil.getString("am.homepage.top10.alarms.text");
					}
					// External widgets apply only when the connector property is on. 503 and 505
					// are capped at 10, 505 sorts descending, and the description is read from
					// AM_MYPAGE_WIDGET_TYPES, which insertWidgetTypeQueriesForExtProdDashboard
					// fills.
					if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets") && (externalProdWidgets.contains(widgets[i]) || externalProdurlWidgets.contains(widgets[i]))) {
						if(widgets[i].equals(OPMAN_RECENT_ALARMS_WIDGET) || widgets[i].equals(OPMAN_DEVICES_AVAIL_WIDGET) ){ 
							limitn = "10";	  
						} 		
						if(widgets[i].equals(OPMAN_DEVICES_AVAIL_WIDGET) ){
							limitType  = "desc";
						}
						description = getDescriptionFromWidgetTypesTable(widgets[i]);
					}
					// In the Constants.sqlManager build every widget gets this fixed resource
					// type, and type 1 is cut to 5 rows.
					if(Constants.sqlManager){
						resourcetype = "MSSQL-DB-server";
						if(widgets[i].equals("1")){
							limitn = "5";
						}
					}
					if(widgets[i].equals("106") || widgets[i].equals("105") || widgets[i].equals("107") || widgets[i].equals("202") ||  widgets[i].equals("203") || widgets[i].equals("108") || widgets[i].equals("110")){ 
						selectmonitortype = SELECTTIONTYPE_ALL; 
					}
					if(widgets[i].equals("300")){
						description = FormatUtil.getString("am.mypage.widgets.helpmessage.text");
					}
					// showAlertStatusForMetrics and graphscale are declared outside the loop. Once
					// a type 3 widget, or a type 1 or 2 widget, sets them, every later widget in
					// the same call is written with the same value.
					if(widgets[i].equals("3")){ 
						showAlertStatusForMetrics = 1; 
					}
					if(widgets[i].equals("2") || widgets[i].equals("1")){
						graphscale = "noscale"; 
					}
					String addN = "";
					if(DBQueryUtil.isMssql()){
						addN = "N";
					}
					// Each widget gets three rows: the widget itself, its layout entry with the
					// next order, and the page mapping. The id is appended to the result only
					// after all three have been written.
					String newWidgetQuery = "insert into AM_MYPAGE_WIDGETS(WIDGETID,DISPLAYNAME,WIDGETTYPE,RESOURCETYPE,SELECTMONITORTYPE,REPORTPERIOD,LIMITTYPE,LIMIT_N,WIDGETURL,DESCRIPTION,UTILCOLUMN1,UTILCOLUMN3) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
					ps = AMConnectionPool.getPreparedStatement(newWidgetQuery);
					ps.setInt(1, widgetid);
					DBQueryUtil.setNString(ps, 2, displayname);
					ps.setInt(3, Integer.parseInt(widgets[i]));
					ps.setString(4, resourcetype);
					ps.setString(5, selectmonitortype);
					ps.setString(6, reportPeriod);
					ps.setString(7, limitType);
					ps.setInt(8, Integer.parseInt(limitn));
					ps.setString(9, widgetUrl);
					ps.setString(10, description);
					ps.setInt(11, showAlertStatusForMetrics);
					ps.setString(12, graphscale);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					maxWidgetOrder++;
					String page_widget_layoutQuery = "insert into AM_MYPAGE_LAYOUT(PAGEID,WIDGETID,ORDERID,USERID) values( ?, ?, ?, ?)";
					ps = AMConnectionPool.getPreparedStatement(page_widget_layoutQuery);
					ps.setInt(1, pageid);
					ps.setInt(2, widgetid);
					ps.setInt(3, maxWidgetOrder);
					ps.setInt(4, Integer.parseInt(userid));
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					String page_widget_mappingQuery = "insert into AM_MYPAGE_WIDGET_MAPPING(PAGEID,WIDGETID) values(?, ?)";
					ps = AMConnectionPool.getPreparedStatement(page_widget_mappingQuery);
					ps.setInt(1, pageid);
					ps.setInt(2, widgetid);
					ps.executeUpdate();	
					AMConnectionPool.closePreparedStatement(ps);
					widgetids.append(widgetid).append(",");
				}catch(Exception ex){
					// A failure drops that widget from the result, but widgetid still advances, so
					// the returned ids can have gaps. Example: with maximum id 40 and list "1,51",
					// if the second insert fails then ids 41 and 42 are used and the result is
					// "41".
					ex.printStackTrace();
				}
				widgetid=widgetid+1;
			}
			if(widgetids.length() != 0) {
				// Removes the trailing comma, giving a result such as "41,42"; with no widget
				// created the result stays "".
				widgetids.deleteCharAt(widgetids.length() - 1);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return widgetids.toString();
	}
	/**
	 * Returns the description from WidgetTypesTable
	 * @param OPMAN/IT360 widgettype
	 */
	
	private static String getDescriptionFromWidgetTypesTable(String widgetType) {
		// Returns the DESCRIPTION key resolved through FormatUtil, or "" when the type has no row
		// or the lookup fails.
		String toReturn = "";
		String query = "SELECT DESCRIPTION from AM_MYPAGE_WIDGET_TYPES where TYPEID= ? ";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, Integer.parseInt(widgetType));
			rs = ps.executeQuery();
			if(rs.next()) {
				toReturn = FormatUtil.getString(rs.getString("DESCRIPTION"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
	
	
	/**
	 * Returns the widget ids for given widget type
	 * @param widgetType - the widget type
	 * @return
	 */
	public static String getWidgetIds(int widgetType){
		String toReturn = "";
		StringBuilder buffer = new StringBuilder(toReturn);
		String query = "SELECT WIDGETID from AM_MYPAGE_WIDGETS where WIDGETTYPE= ? ";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1,widgetType);
			rs = ps.executeQuery();
			while(rs.next()) {
				// Builds one selector-like entry per widget of the type. For example, ids 12 and
				// 15 give "div#12_,div#15_" once the last comma is cut, and no widgets give "".
				buffer.append("div#").append(rs.getString("WIDGETID")).append("_,");
			}
			toReturn= buffer.toString();
			if(!toReturn.equals("")){
				toReturn = toReturn.substring(0,toReturn.length()-1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
	/**
	 * Method to return the widget type name from the type.
	 * @param widgetType
	 * @return
	 */
	public static String getWidgetTypeName(String widgetType) {
		// A non-numeric code throws NumberFormatException to the caller. Known codes map to fixed
		// message keys. Any other code goes to the external lookup below or falls back to the
		// new-widget label.
		int widgettype = Integer.parseInt(widgetType);
		if(widgettype ==1 ){
			return FormatUtil.getString("am.mypage.topn.displayname.text");
		} else if(widgettype ==2 ){
			return FormatUtil.getString("am.mypage.topn.snapshot.singlemonitor.text");
		} else if(widgettype ==3 ){
			return FormatUtil.getString("am.mypage.widgettypes.snapshot.multiple.monitor.text");
		} else if(widgettype ==4 ){
			return FormatUtil.getString("am.mypage.topn.snapshot.theshold.breakers.text");
		} else if(widgettype ==21 ){
			return FormatUtil.getString("am.mypage.businessview.widget.text");
		} else if(widgettype ==51 ){
			return FormatUtil.getString("am.mypage.recent.alerts.text");
		} else if(widgettype ==52 ){
			return FormatUtil.getString("am.mypage.widgettypes.alertdowntime.text");
		} else if(widgettype ==53 ){
			return FormatUtil.getString("am.mypage.widgettypes.alarmsummary.text");
		} else if(widgettype ==54 ){
			return FormatUtil.getString("am.mypage.widgettypes.monitorerrorstatus.text");
		} else if(widgettype ==55 ){
			return FormatUtil.getString("am.mypage.widgettypes.attributesalarm.text");
		} else if(widgettype ==101 ){
			return FormatUtil.getString("am.mypage.avai.health.snapshot.singlemonitor.text");
		} else if(widgettype ==102 ){
			return FormatUtil.getString("am.mypage.topn.avail.health.snapshot.text");
		} else if(widgettype ==104 ){
			return FormatUtil.getString("am.mypage.infra.snapshot.text");
		} else if(widgettype ==105 ){
			return FormatUtil.getString("am.mypage.avail.history.text");
		} else if(widgettype ==106 ){
			return FormatUtil.getString("am.mypage.health.history.text");
		} else if(widgettype ==107){
			return FormatUtil.getString("am.mypage.widgettypes.monitorsnapshot.text");
		} else if(widgettype ==109){
			return FormatUtil.getString("am.mypage.widgettypes.ADDMDependencyMap.text");
		} else if(widgettype ==108){
			return FormatUtil.getString("am.mypage.widgettypes.heatmap.text");
		} else if(widgettype ==110){
			return FormatUtil.getString("am.mypage.widgettypes.monitorstatusoverview.text");
		}  else if(widgettype ==111){
			return FormatUtil.getString("am.mypage.widgettypes.monitors.downtime.schedule.unmanaged.title.text");
		} else if(widgettype == 300){
			return FormatUtil.getString("am.mypage.healp.card.text");
		}else if(widgettype == 201){
			return FormatUtil.getString("am.mypage.monitorgroups.text");
		}else if(widgettype == 301){
			return FormatUtil.getString("am.mypage.widgettypes.url.include.text");
		}else if(widgettype == 202){
			return FormatUtil.getString("am.mypage.widgettypes.mg.availhistory.displayname.text");
		}else if(widgettype == 203){
			return FormatUtil.getString("am.mypage.widgettypes.mg.healthhistory.displayname.text");
		}else if(widgettype == 205){
			return FormatUtil.getString("am.mypage.widgettypes.mgtreeview.text");
		}else if(widgettype == 206){
			return FormatUtil.getString("am.mypage.widgettypes.worldmapview.text");
		}else if(widgettype == 302){
			return FormatUtil.getString("am.mypage.widgettypes.bookmark.text");
		}else if(widgettype == 303){
			return FormatUtil.getString("am.mypage.widgettypes.customhtml.text");
		}else if(widgettype == 401){
			return FormatUtil.getString("am.mypage.widgettypes.sitesnapshot.text");
		}else if(widgettype == 204){
			return FormatUtil.getString("am.mypage.widgettypes.topologymapwidget.text");	
		}else if(widgettype == 304){
			return FormatUtil.getString("am.mypage.widgettypes.serveruptime.text");	
		}
		 // ADDING OPMANAGER AND IT360(ACTUALLY NON APM Taken in the EXTConnectorUtil)WIDGETS IF THE WIDGETS ARE ALLOWED TO BE USED.
		else if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets") && (externalProdWidgets.contains(widgetType) || externalProdurlWidgets.contains(widgetType)))
		{
			// The name is read from AM_MYPAGE_WIDGET_TYPES only when the connector property is on
			// and the code is an external widget code. That lookup also falls back to the
			// new-widget label.
			return getFromWidgetTypesTable(widgetType);
		}
		return FormatUtil.getString("am.mypage.newwidget.text");
	}
	
	/**
	 * Returns the  WidgetTypesTable Entries for given type
	 * @param widgetType with connectortype EXTERNAL like OPMAN/IT360
	 */
	private static String getFromWidgetTypesTable(String widgetType) {
		// NAME holds a message key that is resolved through FormatUtil. The default label stays
		// when no row matches or the query fails.
		String toReturn =  FormatUtil.getString("am.mypage.newwidget.text");
		String query = "SELECT NAME from AM_MYPAGE_WIDGET_TYPES where TYPEID= ? ";
		ResultSet rs = null;
		PreparedStatement ps = null; 
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, Integer.parseInt(widgetType));
			rs = ps.executeQuery();
			if(rs.next()) {
				toReturn = FormatUtil.getString(rs.getString("NAME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
	
	/**
	 * This method find and replace all values present in the given String
	 * @param str
	 * @param find
	 * @param replace
	 * @return
	 */
	public static String findAndReplaceAll(String str, String find, String replace){
		StringBuffer des = new StringBuffer("");
		// Copies the text before each match, then the replacement, and carries on after the match.
		// Example: ("it's", "'", "\\'") gives it\'s. find must not be empty: an empty find matches
		// at index 0 without the text getting shorter, so the loop would never end.
		while(str.indexOf(find) != -1){
			des.append(str.substring(0,str.indexOf(find)));
			des.append(replace);
			str = str.substring(str.indexOf(find)+find.length());
		}
		des.append(str);
		return des.toString();
	}
	
	/**
	 * This method returns Max. PageID from AM_MYPAGES Table
	 */
	public static int getMaxPageId(){
		
		// MAX on an empty table returns one row holding null; that case takes the start-ID branch.
		// Callers add 1 to get the next page id.
		int maxPageId = 1;
		String query = "SELECT max(PAGEID) as maxPageId FROM AM_MYPAGES";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = ps.executeQuery();
			if(rs.next() && rs.getString("maxPageId") != null){
				maxPageId = Integer.parseInt(rs.getString("maxPageId"));
			}else{
				// Example: on an empty table on a managed server with start id 10000000, this
				// returns 10000001, and the caller's +1 makes the first page 10000002. Any
				// failure, including a start id that does not parse, gives 1.
				if (!EnterpriseUtil.isAdminServer()) {
					maxPageId = Integer.parseInt(EnterpriseUtil
							.getDistributedStartResourceId()) + 1;
				}
			}
		}catch (Exception ex) { 
			maxPageId = 1;
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return maxPageId;
	}
	
	/**
	 * This method add an entry into AM_DASHBOARDS table 
	 * @param pageId
	 * @param userid
	 * @param forPage
	 */
	public static void setForpageAndTaborder(int pageId, String userid, String forPage){
		ResultSet tabOrderRs = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		int tabOrder = 0;
		String query = null;
		try{		
			// GROUP BY FORPAGE yields no row when the group has no dashboards yet, which leaves
			// tabOrder at 0. Otherwise the new tab goes after the highest; for example, a maximum
			// of 4 gives 5.
			query = "SELECT MAX(TABORDERID) as TABORDERID FROM AM_DASHBOARDS where FORPAGE= ? GROUP BY FORPAGE";
			ps1 = AMConnectionPool.getPreparedStatement(query);
			ps1.setInt(1, Integer.parseInt(forPage));
			tabOrderRs = ps1.executeQuery();
			if(tabOrderRs.next()){
				tabOrder = tabOrderRs.getInt(1)+1;
			}
			query = "insert into AM_DASHBOARDS(FORPAGE,RESOURCEID,DASHBOARDTYPE,PAGEID,TABORDERID,OWNERID,UTILCOLUMN1) values ( ?, ?, ?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, Integer.parseInt(forPage));
			ps.setInt(2, 0);//there is no required resource id in this page
			ps.setInt(3, 1);//dashboardtype is widget
			ps.setInt(4, pageId);
			ps.setInt(5, tabOrder);
			ps.setInt(6, Integer.parseInt(userid));
			ps.setInt(7, -1);
			ps.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(tabOrderRs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}
	
	/**
	 * This method add the default dashboard for hyperv-infrastructure 
	 */
	public static void createHyperVInfraDashboard(){
		String userid = getAdminUserId();
		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		String myPageQuery="";
		String selectedWidgets="";
		String globalConfigQuery="";
		String query = "";
		// The page is created only when DBUtil.getGlobalConfigValue gives an empty string for the
		// page name. The new page id is stored under that name at the end, so a second call finds
		// it and does nothing.
		String value = DBUtil.getGlobalConfigValue(FormatUtil.getString("am.webclient.dashboard.tophyperv.name"));
		
		try{
			if("".equals(value))
			{	
				int pageid=getMaxPageId();
				pageid=pageid+1;
				try{
					myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
					ps=AMConnectionPool.getPreparedStatement(myPageQuery);
					ps.setInt(1, pageid);
					ps.setInt(2, Integer.parseInt(userid));
					DBQueryUtil.setNString(ps, 3, FormatUtil.getString("am.webclient.dashboard.tophyperv.name"));
					ps.setString(4, "");
					ps.setString(5, "globalpage");
					ps.setInt(6, 2);
					ps.setInt(7, 50);
					ps.setInt(8, 50);
					ps.setInt(9, 0);
					ps.setInt(10, 0);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					selectedWidgets = "1,1,1,1";
					// Four type 1 widgets. Each gets one attribute row drawn as a line, plus an
					// update setting name, description, resource type, top 10 descending, report
					// period 20 and height 500. Attributes are applied to widgets 0, 1, 3 and 2 in
					// that order, so index 3 receives the third attribute id and display name.
					String[] widgetids = createandMapWidgets(selectedWidgets, pageid, userid).split(",");
					query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
					ps=AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, Integer.parseInt(widgetids[0]));
					ps.setInt(2, 4112);
					ps.setString(3, "line");
					ps.setInt(4, 0);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
					ps=AMConnectionPool.getPreparedStatement(query);
					DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.tophypervtotal.cpu"));
					ps.setString(2, FormatUtil.getString("am.webclient.dashboard.tophypervtotal.cpu"));
					ps.setString(3, "Hyper-V-Server");
					ps.setString(4, "ALL");
					ps.setString(5, "20");
					ps.setString(6, "desc");
					ps.setInt(7, 10);
					ps.setInt(8, 500);
					ps.setInt(9, Integer.parseInt(widgetids[0]));
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
					ps=AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, Integer.parseInt(widgetids[1]));
					ps.setInt(2, 4113);
					ps.setString(3, "line");
					ps.setInt(4, 0);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
					ps=AMConnectionPool.getPreparedStatement(query);
					DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.tophypervguest.cpu"));
					ps.setString(2, FormatUtil.getString("am.webclient.dashboard.tophypervguest.cpu"));
					ps.setString(3, "Hyper-V-Server");
					ps.setString(4, "ALL");
					ps.setString(5, "20");
					ps.setString(6, "desc");
					ps.setInt(7, 10);
					ps.setInt(8, 500);
					ps.setInt(9, Integer.parseInt(widgetids[1]));
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
					ps=AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, Integer.parseInt(widgetids[3]));
					ps.setInt(2, 4114);
					ps.setString(3, "line");
					ps.setInt(4, 0);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
					ps=AMConnectionPool.getPreparedStatement(query);
					DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.tophyperv.hypervisor.cpu"));
					ps.setString(2, FormatUtil.getString("am.webclient.dashboard.tophyperv.hypervisor.cpu"));
					ps.setString(3, "Hyper-V-Server");
					ps.setString(4, "ALL");
					ps.setString(5, "20");
					ps.setString(6, "desc");
					ps.setInt(7, 10);
					ps.setInt(8, 500);
					ps.setInt(9, Integer.parseInt(widgetids[3]));
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
					ps=AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, Integer.parseInt(widgetids[2]));
					ps.setInt(2, 4118);
					ps.setString(3, "line");
					ps.setInt(4, 0);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
					ps=AMConnectionPool.getPreparedStatement(query);
					DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.tophyperv.mem"));
					ps.setString(2, FormatUtil.getString("am.webclient.dashboard.tophyperv.mem"));
					ps.setString(3, "Hyper-V-Server");
					ps.setString(4, "ALL");
					ps.setString(5, "20");
					ps.setString(6, "desc");
					ps.setInt(7, 10);
					ps.setInt(8, 500);
					ps.setInt(9, Integer.parseInt(widgetids[2]));
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					DBUtil.insertOrUpdateGlobalConfigValue(FormatUtil.getString("am.webclient.dashboard.tophyperv.name"),Integer.toString(pageid));
				} catch (Exception exp){
					exp.printStackTrace();
				}	
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}


	/**
	 * This method add the default dashboard for xenserver-infrastructure 
	 */
	public static void createXenServerInfraDashboard(){
		String userid = getAdminUserId();
		ResultSet rs = null;
		String myPageQuery="";
		String selectedWidgets ="";	
		String query = "";
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		// Looks for a global config entry under either the older or the newer page name key. If
		// one exists, any page still named with the older name is renamed to the newer one.
		// Otherwise a new page is created under the older name and recorded in global config, so
		// the next call renames it.
		String globalQuery = "select NAME from AM_GLOBALCONFIG where NAME= ? OR NAME= ? ";
		try{
			ps1=AMConnectionPool.getPreparedStatement(globalQuery);
			ps1.setString(1,FormatUtil.getString("am.webclient.dashboard.topxenserver.name"));
			ps1.setString(2,FormatUtil.getString("am.webclient.dashboard.topcitrix.name"));
			rs = ps1.executeQuery();
			if (rs.next())   
			{
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYPAGES SET PAGENAME=? WHERE PAGENAME=?");
				DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.topcitrix.name"));
				DBQueryUtil.setNString(ps, 2, FormatUtil.getString("am.webclient.dashboard.topxenserver.name"));
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
			}else{
				int pageid=getMaxPageId();
				pageid=pageid+1;
				myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
				ps=AMConnectionPool.getPreparedStatement(myPageQuery);
				ps.setInt(1, pageid);
				ps.setInt(2, Integer.parseInt(userid));
				DBQueryUtil.setNString(ps, 3, FormatUtil.getString("am.webclient.dashboard.topxenserver.name"));
				ps.setString(4, "");
				ps.setString(5, "globalpage");
				ps.setInt(6, 2);
				ps.setInt(7, 50);
				ps.setInt(8, 50);
				ps.setInt(9, 0);
				ps.setInt(10, 0);
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps); 
				selectedWidgets = "1,1";
				// Two type 1 widgets: index 0 gets the CPU total name and index 1 the memory name,
				// each with its own attribute id and the same top 10 descending settings.
				String[] widgetids = createandMapWidgets(selectedWidgets, pageid, userid).split(",");
				query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ?)";
				ps=AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1, Integer.parseInt(widgetids[0]));
				ps.setInt(2, 15005);
				ps.setString(3, "line");
				ps.setInt(4, 0);
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
				ps=AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.topxenservertotal.cpu"));
				ps.setString(2, FormatUtil.getString("am.webclient.dashboard.topxenservertotal.cpu"));
				ps.setString(3, "XenServerHost");
				ps.setString(4, "ALL");
				ps.setString(5, "20");
				ps.setString(6, "desc");
				ps.setInt(7, 10);
				ps.setInt(8, 500);
				ps.setInt(9, Integer.parseInt(widgetids[0]));
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ?)";
				ps=AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1, Integer.parseInt(widgetids[1]));
				ps.setInt(2, 15010);
				ps.setString(3, "line");
				ps.setInt(4, 0);
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
				ps=AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.topxenserver.mem"));
				ps.setString(2, FormatUtil.getString("am.webclient.dashboard.topxenserver.mem"));
				ps.setString(3, "XenServerHost");
				ps.setString(4, "ALL");
				ps.setString(5, "20");
				ps.setString(6, "desc");
				ps.setInt(7, 10);
				ps.setInt(8, 500);
				ps.setInt(9, Integer.parseInt(widgetids[1]));
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				DBUtil.insertOrUpdateGlobalConfigValue(FormatUtil.getString("am.webclient.dashboard.topxenserver.name"),Integer.toString(pageid));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}

	/**
	 * This method add the default dashboard for Virtual-Infrastructure 
	 */
	public static void createVirtualInfraDashboard(){
		String userid = getAdminUserId();
		ResultSet rs = null;
		String myPageQuery="";
		String selectedWidgets ="";	
		String query = "";
		String globalConfigQuery = "";
		String value = DBUtil.getGlobalConfigValue(FormatUtil.getString("am.webclient.dashboard.topvm.name"));
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		// Runs only on servers that are not the admin server. Two pages are handled independently,
		// and each is created only when its own global config value is empty. The virtual machine
		// page's four widgets show the top 5, and the host page's four widgets show the top 10.
		if(!EnterpriseUtil.isAdminServer()){
			try{
				if("".equals(value))
				{
					int pageid=getMaxPageId();
					pageid=pageid+1;
					try{
						myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
						ps=AMConnectionPool.getPreparedStatement(myPageQuery);
						ps.setInt(1, pageid);
						ps.setInt(2, Integer.parseInt(userid));
						DBQueryUtil.setNString(ps, 3, FormatUtil.getString("am.webclient.dashboard.topvm.name"));
						ps.setString(4, "");
						ps.setString(5, "globalpage");
						ps.setInt(6, 2);
						ps.setInt(7, 50);
						ps.setInt(8, 50);
						ps.setInt(9, 0);
						ps.setInt(10, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						selectedWidgets = "1,1,1,1";
						// Widgets 0 to 3 get the CPU, memory, disk and network display names in
						// that order, each with its own attribute id.
						String[] widgetids = createandMapWidgets(selectedWidgets, pageid, userid).split(",");
						query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ?)";
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, Integer.parseInt(widgetids[0]));
						ps.setInt(2, 7624);
						ps.setString(3, "line");
						ps.setInt(4, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
						ps=AMConnectionPool.getPreparedStatement(query);
						DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu"));
						ps.setString(2, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu"));
						ps.setString(3, "VirtualMachine");
						ps.setString(4, "ALL");
						ps.setString(5, "20");
						ps.setString(6, "desc");
						ps.setInt(7, 5);
						ps.setInt(8, 500);
						ps.setInt(9, Integer.parseInt(widgetids[0]));
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ?)";
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, Integer.parseInt(widgetids[1]));
						ps.setInt(2, 7626);
						ps.setString(3, "line");
						ps.setInt(4, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
						ps=AMConnectionPool.getPreparedStatement(query);
						DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem"));
						ps.setString(2, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem"));
						ps.setString(3, "VirtualMachine");
						ps.setString(4, "ALL");
						ps.setString(5, "20");
						ps.setString(6, "desc");
						ps.setInt(7, 5);
						ps.setInt(8, 500);
						ps.setInt(9, Integer.parseInt(widgetids[1]));
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ?)";
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, Integer.parseInt(widgetids[2]));
						ps.setInt(2, 7627);
						ps.setString(3, "line");
						ps.setInt(4, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
						ps=AMConnectionPool.getPreparedStatement(query);
						DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk"));
						ps.setString(2, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk"));
						ps.setString(3, "VirtualMachine");
						ps.setString(4, "ALL");
						ps.setString(5, "20");
						ps.setString(6, "desc");
						ps.setInt(7, 5);
						ps.setInt(8, 500);
						ps.setInt(9, Integer.parseInt(widgetids[2]));
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ?)";
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, Integer.parseInt(widgetids[3]));
						ps.setInt(2, 7628);
						ps.setString(3, "line");
						ps.setInt(4, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
						ps=AMConnectionPool.getPreparedStatement(query);
						DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net"));
						ps.setString(2, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net"));
						ps.setString(3, "VirtualMachine");
						ps.setString(4, "ALL");
						ps.setString(5, "20");
						ps.setString(6, "desc");
						ps.setInt(7, 5);
						ps.setInt(8, 500);
						ps.setInt(9, Integer.parseInt(widgetids[3]));
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						DBUtil.insertOrUpdateGlobalConfigValue(FormatUtil.getString("am.webclient.dashboard.topvm.name"),Integer.toString(pageid));
					} catch (Exception exp){
						exp.printStackTrace();
					}
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps1);
			}
			// The second page reads its own config value, and the first page's failures are caught
			// above, so a problem with the first page does not stop the second.
			value = DBUtil.getGlobalConfigValue(FormatUtil.getString("am.webclient.dashboard.topesx.name"));
			try{
				if("".equals(value))
				{
					int pageid=getMaxPageId();
					pageid=pageid+1;
					try{
						myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
						ps=AMConnectionPool.getPreparedStatement(myPageQuery);
						ps.setInt(1, pageid);
						ps.setInt(2, Integer.parseInt(userid));
						DBQueryUtil.setNString(ps, 3, FormatUtil.getString("am.webclient.dashboard.topesx.name"));
						ps.setString(4, "");
						ps.setString(5, "globalpage");
						ps.setInt(6, 2);
						ps.setInt(7, 50);
						ps.setInt(8, 50);
						ps.setInt(9, 0);
						ps.setInt(10, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						selectedWidgets = "1,1,1,1";
						String[] widgetids = createandMapWidgets(selectedWidgets, pageid, userid).split(",");
						query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, Integer.parseInt(widgetids[0]));
						ps.setInt(2, 7520);
						ps.setString(3, "line");
						ps.setInt(4, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
						ps=AMConnectionPool.getPreparedStatement(query);
						DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu"));
						ps.setString(2, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu"));
						ps.setString(3, "VMWare ESX/ESXi");
						ps.setString(4, "ALL");
						ps.setString(5, "20");
						ps.setString(6, "desc");
						ps.setInt(7, 10);
						ps.setInt(8, 500);
						ps.setInt(9, Integer.parseInt(widgetids[0]));
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, Integer.parseInt(widgetids[1]));
						ps.setInt(2, 7522);
						ps.setString(3, "line");
						ps.setInt(4, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
						ps=AMConnectionPool.getPreparedStatement(query);
						DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem"));
						ps.setString(2, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem"));
						ps.setString(3, "VMWare ESX/ESXi");
						ps.setString(4, "ALL");
						ps.setString(5, "20");
						ps.setString(6, "desc");
						ps.setInt(7, 10);
						ps.setInt(8, 500);
						ps.setInt(9, Integer.parseInt(widgetids[1]));
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, Integer.parseInt(widgetids[2]));
						ps.setInt(2, 7523);
						ps.setString(3, "line");
						ps.setInt(4, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
						ps=AMConnectionPool.getPreparedStatement(query);
						DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk"));
						ps.setString(2, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk"));
						ps.setString(3, "VMWare ESX/ESXi");
						ps.setString(4, "ALL");
						ps.setString(5, "20");
						ps.setString(6, "desc");
						ps.setInt(7, 10);
						ps.setInt(8, 500);
						ps.setInt(9, Integer.parseInt(widgetids[2]));
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, Integer.parseInt(widgetids[3]));
						ps.setInt(2, 7524);
						ps.setString(3, "line");
						ps.setInt(4, 0);
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
						ps=AMConnectionPool.getPreparedStatement(query);
						DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net"));
						ps.setString(2, FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net"));
						ps.setString(3, "VMWare ESX/ESXi");
						ps.setString(4, "ALL");
						ps.setString(5, "20");
						ps.setString(6, "desc");
						ps.setInt(7, 10);
						ps.setInt(8, 500);
						ps.setInt(9, Integer.parseInt(widgetids[3]));
						ps.executeUpdate();
						AMConnectionPool.closePreparedStatement(ps);
						DBUtil.insertOrUpdateGlobalConfigValue(FormatUtil.getString("am.webclient.dashboard.topesx.name"),Integer.toString(pageid));
					} catch (Exception exp){
						exp.printStackTrace();
					}

				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closePreparedStatement(ps);
				AMConnectionPool.closePreparedStatement(ps1);
			}
		}
	}

	/**
	 * This method add the default dashboard for VMware Cluster
	 */
	public static void createVMWareClusterDashboard(int clusterID, String clusterName){
		String userid = getAdminUserId();
		String query = "";
		String myPageQuery="";
		String selectedWidgets ="";	
		PreparedStatement ps = null; 
		try{
				// There is no existence check, so each call adds a new page. Its page type is
				// mgtemplate, AM_MYPAGE_TEMPLATE_MGS ties it to the cluster's resource id, and the
				// name key takes the cluster name as its argument.
				int pageid=getMaxPageId();
				pageid=pageid+1;
				try{
					myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
					ps=AMConnectionPool.getPreparedStatement(myPageQuery);
					ps.setInt(1, pageid);
					ps.setInt(2, Integer.parseInt(userid));
					DBQueryUtil.setNString(ps, 3, FormatUtil.getString("am.webclient.vcenter.cluster.dashboard.name", new String [] { clusterName }));
					ps.setString(4, "");
					ps.setString(5, "mgtemplate");
					ps.setInt(6, 2);
					ps.setInt(7, 50);
					ps.setInt(8, 50);
					ps.setInt(9, 0);
					ps.setInt(10, 0);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);

					myPageQuery = "insert into AM_MYPAGE_TEMPLATE_MGS (PAGEID,RESOURCEID) values(?, ?)";
					ps=AMConnectionPool.getPreparedStatement(myPageQuery);
					ps.setInt(1, pageid);
					ps.setInt(2, clusterID);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);



					selectedWidgets = "3,3,3,3";
					String[] widgetids = createandMapWidgets(selectedWidgets, pageid, userid).split(",");
					// The four type 3 widgets are paired by index with attributeIDs and
					// displaynames; for example widget 0 gets 7911 and "Number of Hosts". The loop
					// runs over the returned ids, so if a widget insert failed, the remaining ids
					// take the earlier pairs.
					String[] attributeIDs = {"7911","7914","7915","7916"};
					String[] displaynames = {"Number of Hosts","Effective CPU","Effective Memory","CPU Cores"};
					for (int n = 0; n<widgetids.length; n++) {
					query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
					ps=AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, Integer.parseInt(widgetids[n]));
					ps.setInt(2, Integer.parseInt(attributeIDs[n]));
					ps.setString(3, "line");
					ps.setInt(4, 0);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
					ps=AMConnectionPool.getPreparedStatement(query);

					DBQueryUtil.setNString(ps, 1, FormatUtil.getString(displaynames[n]));
					ps.setString(2, FormatUtil.getString("VMWare Cluster Metrics"));
					ps.setString(3, "$ComplexType_VC_HAI");
					ps.setString(4, "ALL");
					ps.setString(5, "20");
					ps.setString(6, "desc");
					ps.setInt(7, 10);
					ps.setInt(8, 500);
					ps.setInt(9, Integer.parseInt(widgetids[n]));
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					}
				} catch (Exception exp){
					exp.printStackTrace();
				}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Reads the page id stored in AM_GLOBALCONFIG under dashboardName. If several rows match, the
	 * last one read wins. No row, or a failure, gives "-1", which callers compare against after
	 * trim.
	 */
	public static String getDashboardId(String dashboardName){
		String dashboardId = "-1";
		ResultSet spRs=null;
        PreparedStatement ps=null;
		try {
			String siteDashIdQuery = "select VALUE from AM_GLOBALCONFIG where NAME= ? ";
			ps = AMConnectionPool.getPreparedStatement(siteDashIdQuery);
				ps.setString(1,dashboardName);
				spRs = ps.executeQuery();		
			while(spRs.next()){
				dashboardId = spRs.getString("VALUE");
			}
		} catch (Exception e) {
			AMLog.debug("Exception while returning dashboardId for dashboard : "+dashboardName+". Hence returning -1.");
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(spRs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return dashboardId;
	}
	
	public static void createDockerContainerInfraDashboard(){
		String userid = getAdminUserId();
		String query = "";
		String myPageQuery = "";
		String selectedWidgets = "";
		PreparedStatement ps = null;
		// The check and the store both use the raw key string rather than its FormatUtil text, so
		// they always look at the same entry. Two type 1 widgets follow, each tied to one
		// attribute with top 10 descending settings.
		boolean isAlreadyInserted = DBUtil.hasGlobalConfigValue("am.webclient.dashboard.topDockerContainer.name");
		if(!isAlreadyInserted) {
			try {
				int pageid=getMaxPageId();
				pageid=pageid+1;
				myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
				ps=AMConnectionPool.getPreparedStatement(myPageQuery);
				ps.setInt(1, pageid);
				ps.setInt(2, Integer.parseInt(userid));
				DBQueryUtil.setNString(ps, 3, FormatUtil.getString("am.webclient.dashboard.topDockerContainer.name"));
				ps.setString(4, "");
				ps.setString(5, "globalpage");
				ps.setInt(6, 2);
				ps.setInt(7, 50);
				ps.setInt(8, 50);
				ps.setInt(9, 0);
				ps.setInt(10, 0);
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				selectedWidgets = "1,1";
				String[] widgetids = createandMapWidgets(selectedWidgets, pageid , userid ).split(",");
				query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
				ps=AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1, Integer.parseInt(widgetids[0]));
				ps.setInt(2, 19508);
				ps.setString(3, "line");
				ps.setInt(4, 0);
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
				ps=AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.topxenservertotal.cpu"));
				ps.setString(2, FormatUtil.getString("am.webclient.dashboard.topxenservertotal.cpu"));
				ps.setString(3, "Docker Container");
				ps.setString(4, "ALL");
				ps.setString(5, "20");
				ps.setString(6, "desc");
				ps.setInt(7, 10);
				ps.setInt(8, 500);
				ps.setInt(9, Integer.parseInt(widgetids[0]));
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				query = "insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ( ?, ?, ?, ? )";
				ps=AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1, Integer.parseInt(widgetids[1]));
				ps.setInt(2, 19511);
				ps.setString(3, "line");
				ps.setInt(4, 0);
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				query = "update AM_MYPAGE_WIDGETS set DISPLAYNAME= ?,DESCRIPTION= ?,RESOURCETYPE= ?,SELECTMONITORTYPE= ?,REPORTPERIOD= ?,LIMITTYPE= ?,LIMIT_N= ?,HEIGHT= ? where WIDGETID= ? ";
				ps=AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setNString(ps, 1, FormatUtil.getString("am.webclient.dashboard.topxenserver.mem"));
				ps.setString(2, FormatUtil.getString("am.webclient.dashboard.topxenserver.mem"));
				ps.setString(3, "Docker Container");
				ps.setString(4, "ALL");
				ps.setString(5, "20");
				ps.setString(6, "desc");
				ps.setInt(7, 10);
				ps.setInt(8, 500);
				ps.setInt(9, Integer.parseInt(widgetids[1]));
				ps.executeUpdate();
				DBUtil.insertOrUpdateGlobalConfigValue("am.webclient.dashboard.topDockerContainer.name",pageid + "");
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/**
	 * Checks if the time stamp is Bhour Data as per the BHR Parameters
	 * 
	 * @param time
	 *            long time in MS
	 * @param bhrDetails
	 *            {key : weekDay_StHour | weekDay_EndHour ,value}
	 * @return true by default.
	 */
	public static boolean isBHour(long time, Hashtable bhrDetails) {
		// Uses the default rule, where the start hour is exclusive and the end hour inclusive.
		return isBHour(time, bhrDetails, false);
	}

	/**
	 * Checks if the time stamp is Bhour Data as per the BHR Parameters.
	 * 
	 * @param time
	 *            long time in MS
	 * @param bhrDetails
	 *            {key : weekDay_StHour | weekDay_EndHour ,value}
	 * @param isPolledData
	 *            to check that endhour is exclusive while comparing the hour,instead of
	 *            inclusive.
	 * @return true by default.
	 */
	public static boolean isBHour(long time, Hashtable bhrDetails,
			boolean isPolledData) {
		boolean isbHrdata = false;
		// A null or empty table means there is no business-hour restriction, and the method
		// returns true.
		if (bhrDetails != null && !bhrDetails.isEmpty()) {
			try {
				if (bhrDetails == null || bhrDetails.size() == 0) {
					return true;
				}
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so keys use 0 for Sunday
				// through 6 for Saturday; for example "1_StHour" is Monday's start. The hour comes
				// from the JVM default time zone.
				int weekday = (cal.get(Calendar.DAY_OF_WEEK)) - 1;
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int BHr_Start = (Integer) bhrDetails.get(weekday + "_StHour");
				int BHr_End = (Integer) bhrDetails.get(weekday + "_EndHour");
				// By default a start of 9 and end of 17 accept hours 10 to 17. With isPolledData
				// the start is inclusive and the end exclusive, so the same values accept hours 9
				// to 16.
				boolean bhourCondition = (BHr_Start < hour && BHr_End >= hour);
				if(isPolledData){ //Avoiding end of hour period data hour is assocated with next hour, i.e. to get last available data
					bhourCondition = (BHr_Start <= hour && BHr_End > hour);
				}
				// A start or end value of 25 always gives false, whatever the hour.
				if (BHr_Start != 25 && BHr_End != 25 && bhourCondition) {
					isbHrdata = true; // not 24*7
				}
				return isbHrdata;
			} catch (Exception ex) {
				// A missing day key unboxes null and throws. The error is logged and the method
				// falls through to return true.
				AMLog.debug("Unable to determine the Bhour for " + time
						+ " BHR Details " + bhrDetails, ex);
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * Gets the dashboard name for pageId provided.
	 * @param pageid
	 * @return
	 */
	public static String getDashboardNameForPageId(int pageid) {
		PreparedStatement ps = null;
		ResultSet result = null;
		// The default home-page label is returned when no page has that id or the query fails.
		String dashboardName = FormatUtil.getString("am.mypage.defaulthome.text");
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("SELECT PAGENAME from AM_MYPAGES where PAGEID=?");
			ps.setInt(1,pageid);
			result = ps.executeQuery();
			if(result.next()) {
				dashboardName = result.getString("PAGENAME");
			}
		} catch(Exception exp) {
			exp.printStackTrace();
			AMLog.debug("DashboardUtil :: getDashboardNameForPageId() :: Error fetching dashboard name for given pageid:" + pageid+" Error:"+exp.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
		return dashboardName;
	}

	/**
	 * Checks whether the provided resourcetype is an child resourcetype or not and if valid then returns true else false.
	 * @param resourceType
	 * @return
	 */
	private static boolean isCustomMonitorChildType(String resourceType) {
		PreparedStatement ps = null;
		ResultSet result = null;
		try {
			try {
				// True when at least one object of this type is the child of an object whose
				// monitor type has AMCREATED set to NO and base type Script Monitor. A query
				// failure gives false.
				ps = AMConnectionPool.getConnection().prepareStatement("SELECT CHILDMO.RESOURCEID,CHILDMO.TYPE FROM AM_ManagedObject AS CHILDMO JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=CHILDMO.RESOURCEID JOIN AM_ManagedObject AS PARENTMO ON PARENTMO.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID JOIN AM_MONITOR_TYPES AS MONTYPES ON MONTYPES.TYPENAME=PARENTMO.TYPE WHERE CHILDMO.TYPE= ? AND MONTYPES.AMCREATED= ?  AND MONTYPES.BASETYPE= ? ");
				ps.setString(1,resourceType);
				ps.setString(2,"NO");
				ps.setString(3,"Script Monitor");
				result = ps.executeQuery();
				if(result.next()) {
					return true;
				}
			} catch(Exception exp) {
				exp.printStackTrace();
				AMLog.debug("DashboardUtil :: isCustomMonitorChildType() :: Error fetching parent resourcetype for given resorucetype: "+exp.getMessage());
				return false;
			}
		} finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}

	/**
	 * Checks whether the provided attrubute ids are deleted or not and if deleted then returns true else false.
	 * @param attIds
	 * @return
	 */
	public static boolean isAttributeDeleted(Set<Long> attIds) {
		boolean isDeleted = true;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			int count = attIds.size();
			// Counts how many of the ids exist in AM_ATTRIBUTES. Any shortfall, or a failure, is
			// reported as deleted. Example: ids {711, 712} with only 711 present give a count of 1
			// against a size of 2, so the result is true.
			String query = "SELECT COUNT(*) AS COUNT FROM AM_ATTRIBUTES WHERE ATTRIBUTEID " + DBQueryUtil.getInPreparedStmt(count);
			int ind = 1;
			ps = AMConnectionPool.getPreparedStatement(query);
			for (Long attId : attIds) {
				ps.setLong(ind++, attId);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				int presentCount = rs.getInt("COUNT");
				if(count == presentCount) {
					isDeleted = false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("DashboardUtil :: isAttributeDeleted() :: Error: "+ex.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return isDeleted;
	}

	/**
	 * Checks whether Custom PollData Period is enable or not and returns true else false.
	 * @param widgetType
	 * @param resourceType
	 * @return
	 */
	public static boolean isCustomPollDataEnabled(int widgetType, String resourceType) {

		boolean isCustomPollEnabled = false;

		// Needs widget type 1, 2 or 3, the isPollDataPeriodShown flag, and a non-empty resource
		// type. The type must be a script, custom or query monitor, or a _ROW child type that
		// starts with QueryMonitor_ or SCRIPT_ or has a script-based custom parent.
		// isCustomMonitorChildType is queried only when the cheaper tests fail. Example: type 1
		// with QueryMonitor_5_ROW is enabled when the flag is on.
		if((widgetType == 1 || widgetType == 2 || widgetType == 3) 
		&&  DBUtil.getGlobalConfigValueasBoolean("isPollDataPeriodShown") && resourceType !=null && !"".equals(resourceType) 
		&& ("Script Monitor".equals(resourceType) || DBUtil.isCustomMonitor(resourceType) || "QueryMonitor".equals(resourceType) 
		|| (resourceType.endsWith("_ROW") && (resourceType.startsWith("QueryMonitor_") || resourceType.startsWith("SCRIPT_") || isCustomMonitorChildType(resourceType))))){
			isCustomPollEnabled = true;
		}
		return isCustomPollEnabled;
	}

	/**
	 * Checks whether line graph is support decimal values or not and returns true else false.
	 * @param resourceType
	 * @return
	 */
	public static boolean supportLineGraphWithDecimalValues(String resourceType) {

		boolean isDecimalValuesSupported = false;

		// True for types in Constants.serverTypes, for QueryMonitor, and for QueryMonitor_..._ROW
		// child types; every other type gives false.
		if (Constants.serverTypes.contains(resourceType) || "QueryMonitor".equals(resourceType) || (resourceType.startsWith("QueryMonitor_") && resourceType.endsWith("_ROW"))) {
			isDecimalValuesSupported = true;
		}
		return isDecimalValuesSupported;
	}

	/**
	 * Converts the Base64 string to Image file.
	 * @param base64Image
	 * @param imageName
	 * @param imageStorePath
	 * @return
	 */
	public static String convertBase64ToImage(String base64Image, String imageName, AMSecurityUtil.AMFolders imageStorePath) {
		String savedImageFilePath = null;
		try {
			if (base64Image != null && !base64Image.isEmpty()) { 				

				final int maxLenOfB64Arr = 2;
				String base64String = "";
				String imageFormat = "";

				// Accepts either bare base64 or a data URL. Example: "data:image/jpeg;base64,AAAA"
				// splits at the comma into header and data, the header at ";" gives
				// "data:image/jpeg", and that at "/" gives the format jpeg. Input without a comma
				// is decoded whole and saved with format png.
				String splitter[] = base64Image.split(",");

				if (splitter.length == maxLenOfB64Arr) { 
					// if length = 1[base64Image] , length = 2[data:image/png;base64][base64Image]
					base64String = splitter[1];

					String tempImageFormatParser = splitter[0];
					splitter = tempImageFormatParser.split(";");

					if (splitter.length == maxLenOfB64Arr) {
						tempImageFormatParser = !splitter[0].isEmpty() ? splitter[0] : "NOFMT";
						splitter = tempImageFormatParser.split("/");

						if (splitter.length == maxLenOfB64Arr) {
							tempImageFormatParser = !splitter[1].isEmpty() ? splitter[1] : "NOFMT";
						}
					}
					imageFormat = !"NOFMT".equals(tempImageFormatParser) ? tempImageFormatParser : "";
				} else {
					base64String = base64Image;
				}
				imageFormat = !imageFormat.isEmpty() ? imageFormat : "png";
				
				// used for debug
				AMLog.debug("DashboardUtil.convertBase64ToImage::=> Converting base64 to image file........imageFormat: "+imageFormat);

				// Without a given name the file is called base64_<current millis>.<format>.
				// AMSecurityUtil.getSecureFile resolves the name inside the given folder.
				String savedImageName = (imageName != null && !imageName.isEmpty()) ? imageName : "base64_" + new Date().getTime()+ "." + imageFormat;
				File img_file = AMSecurityUtil.getSecureFile(imageStorePath, savedImageName);
				// The path is set before the decode and write, so it is returned even if those
				// later steps fail. Null or empty input, or a failure before this line, returns
				// null.
				savedImageFilePath = img_file.getCanonicalPath();

				// The MIME decoder ignores line breaks and other characters outside the base64
				// alphabet instead of rejecting them, so wrapped input decodes.
				Base64.Decoder base64decoder = Base64.getMimeDecoder();
				byte[] imageByte = base64decoder.decode(base64String);
				OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(img_file));
				outputStream.write(imageByte);
				outputStream.flush();
				outputStream.close();

			}

			// refer image file path
			AMLog.debug("DashboardUtil.convertBase64ToImage::=> The Image has been converted from base64 to image successfully Refer: "+savedImageFilePath);


		} catch (NullPointerException ne) {
			AMLog.debug("DashboardUtil.convertBase64ToImage::=> Interrupted due to null pointers: "+ne.getMessage());
			ne.printStackTrace();

		} catch (IOException ie) {
			AMLog.debug("DashboardUtil.convertBase64ToImage::=> Error in writing image : "+ie.getMessage());
			ie.printStackTrace();

		} catch (Exception ex) {
			AMLog.debug("DashboardUtil.convertBase64ToImage::=> Something went wrong while writing the image : "+ex.getMessage());
			ex.printStackTrace();
		}
		return savedImageFilePath;
	}

	/**
	 * Delelte File Path paramter in the List
	 * @param List<String> fileNames
	 * @param parentFolder
	 * @return true if file deleted else false
	 */
	/**
	 * Deletes the given files (full paths) of the temporary screenshots folder, where the exported
	 * reports are written.
	 */
	public static boolean deleteFileList(List<String> fileNames) {
		// With fullpath true, only the name part of each path is kept, and it is looked up inside
		// TEMP_SS_FOLDER.
		return deleteFileList(fileNames, AMSecurityUtil.AMFolders.TEMP_SS_FOLDER, true);
	}

	public static boolean deleteFileList(List<String> fileNames, AMSecurityUtil.AMFolders parentFolder) {
		// Names are used as given and resolved inside parentFolder.
		return deleteFileList(fileNames, parentFolder, false);
	}

	/**
	 * Delelte File Path paramter in the List
	 * @param List<String> fileNames
	 * @param boolean fullPath - true then whole path else just name
	 * @param parentFolder
	 * @return true if file deleted else false
	 */
	public static boolean deleteFileList(List<String> fileNames, AMSecurityUtil.AMFolders parentFolder, boolean fullpath) {
		// used for debug
		AMLog.debug("DashboardUtil::deleteFileList=> Files to be deleted => "+fileNames);
		try {
			// Returns false for a null or empty list. After the loop it returns true, even when
			// some files did not exist or delete returned false.
			if(fileNames == null || fileNames.isEmpty()) {
				return false;
			}
			for (int i=0;i<fileNames.size();i++) {
				String filename = fileNames.get(i);
				if(fullpath){
					File full_path = new File(filename);
					filename = full_path.getName();
				}
				File file = AMSecurityUtil.getSecureFile(parentFolder,filename);
				if(file.exists()){
					file.delete();
					// used for debug
					AMLog.debug("DashboardUtil::deleteFileList=> File deleted in path => "+fileNames.get(i));
				}
			}
			return true;
		} catch(Exception ex) {
			AMLog.debug("DashboardUtil::deleteFileList=> Something went wrong => "+ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Checks if the resourcetype provided is having the feature of dateSorting and returns true else false
	 * @param int widgetType
	 * @param String resourceType
	 * @return boolean true if enabled else false
	 */
	public static boolean isDateSortingEnabled(int widgetType, String resourceType) {
		try {
			boolean isDateSortingEnabled = false;
			// Applies only to type 3 widgets, for script monitors, custom monitors, SCRIPT_ types
			// or script-based child types. Any exception is logged and gives false.
			if(widgetType == 3 && ("Script Monitor".equals(resourceType)
					|| DBUtil.isCustomMonitor(resourceType) || resourceType.startsWith("SCRIPT_") || isCustomMonitorChildType(resourceType))){
				isDateSortingEnabled = true;
			}
			return isDateSortingEnabled;
		} catch(Exception e) {
			AMLog.debug("DashboardUtil::isDateSortingEnabled::Exception => "+e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/** 
	 * Sort the attribute values according to user representation
	 * @param HashMap widgetProps - used by widget get respective prop Data
	 * @param ArrayList<ArrayList<String>> widgetDataForAll - Value ids to be sorted
	 * @return void
	 */
	
	public static void sortPerfWidgetData(HashMap widgetProps, ArrayList<ArrayList<String>> widgetDataForAll){
		try{
			// sortBy is both the sort mode and the column index compared in each row: 2 compares
			// column 2 as floats, and any other value compares that column as text. ListComparator
			// is an inner class, so a throwaway DashboardUtil instance serves as its enclosing
			// object.
			int sortBy = (Integer)widgetProps.get("sortBy");
			String sortDir = (String) widgetProps.get("toporBottom");
			if(sortBy == 2){
				ListComparator lc = new DashboardUtil().new ListComparator(sortDir,sortBy, "float");
				Collections.sort(widgetDataForAll,lc);
			}
			else{
				ListComparator lc = new DashboardUtil().new ListComparator(sortDir,sortBy, "string");		
				Collections.sort(widgetDataForAll, lc);
			}
		}catch(Exception e){
			AMLog.debug("DashboardUtil::sortPerfWidgetData::Exception => "+e.getMessage());
			e.printStackTrace();	
		}
	}
	
	
	/** 
	 * Sort the attribute values according to user representation
	 * @param HashMap widgetProps - used by widget get respective prop Data
	 * @param ArrayList<ArrayList> outputData - Value to be sorted according attribute
	 * @param ArrayList<String> headerAttributeIds -  Attribute Id header to be sorted according alarms and status
	 * 									order should be as per the fgetting displayed in front end 
	 * @return void
	 */
	public static void sortTabularWidgetData(HashMap widgetProps, ArrayList<String> headerAttributeIds, ArrayList<ArrayList> outputData){
		try{
			HashMap residDisplayNames = (HashMap)widgetProps.get("residDisplayNames");
			ArrayList<String> controlHeader = (ArrayList)widgetProps.get("controlHeader");
			String baseAttribute = (String) widgetProps.get("baseAttribute");
			int sortBy = (Integer)widgetProps.get("sortBy");
			if(outputData.size() > 0 && outputData!=null){
				int widgettype=Integer.parseInt((String)widgetProps.get("widgettype"));
				String resourcetype= (String)widgetProps.get("resourcetype");
				String sortDir = (String) widgetProps.get("toporBottom");
				ArrayList< HashMap> metaInfoInOrder =(ArrayList)widgetProps.get("metaInfoInOrder");
				boolean isinDateFormat=false;
				String dateFormat=null;
				SimpleDateFormat sdf=null;
				int sortIndex = 0;
				// sortBy 1 sorts by the monitor column, found under either of two header labels.
				// Its cells hold resource ids, which are turned into names through
				// residDisplayNames before comparing.
				if (sortBy == 1) {
					sortIndex = (headerAttributeIds.indexOf("am.mypage.monitorname.text")==-1?headerAttributeIds.indexOf("Monitor Name"):headerAttributeIds.indexOf("am.mypage.monitorname.text"));
				}
				
				else if (isDateSortingEnabled(widgettype, resourcetype)){
					// Other sortBy values are attribute ids matched against the header. Date
					// sorting applies only when isDateSortingEnabled is true and the first row's
					// cell fully matches yyyy-MM-dd or dd/MM/yyyy. That format is then used to
					// parse every row.
					sortIndex = headerAttributeIds.indexOf(String.valueOf(sortBy));
					String sampleString = (String) (outputData.get(0).get(sortIndex));
					Map<String, String> dateFormatsAvailable = new HashMap<String, String>();
					dateFormatsAvailable.put("\\d{4}-\\d{2}-\\d{2}", "yyyy-MM-dd");
					dateFormatsAvailable.put("\\d{2}/\\d{2}/\\d{4}", "dd/MM/yyyy");
					for (String key: dateFormatsAvailable.keySet()) {
						if(sampleString.matches(key)) {
							isinDateFormat=true;
							dateFormat=dateFormatsAvailable.get(key);
							break;
						}
					}
				}
				
				// Bubble sort over adjacent rows. Rows swap when the earlier one compares lower,
				// which gives descending order, and ASC flips the sign to give ascending order.
				// metaInfoInOrder is swapped in step only when it has one entry per row. A cell
				// that fails to parse only skips that comparison.
				if(isinDateFormat || sortBy == 1){
						for(int i=0;i<outputData.size()-1;i++) {
							for(int j=0; j< outputData.size()-i-1; j++) {
								try{
									int compVal=0;
									if(isinDateFormat){
										sdf=new SimpleDateFormat(dateFormat);
										Date d1=sdf.parse((String)outputData.get(j).get(sortIndex));
										Date d2=sdf.parse((String)outputData.get(j+1).get(sortIndex));
										compVal=d1.compareTo(d2);
									}
									if(sortBy == 1){
										String str1 = (String) residDisplayNames.get(outputData.get(j).get(sortIndex));
										String str2 = (String) residDisplayNames.get(outputData.get(j+1).get(sortIndex));
										AMLog.debug("Comparing :"+str1+" "+str1+" "+str1.compareTo(str2));
										compVal =str1.compareTo(str2);
									}
									if(sortDir.equalsIgnoreCase("ASC")){
										compVal*=-1;
									}
									if(compVal < 0) {
										Collections.swap( outputData, j , j+1 );
										if(outputData.size() == metaInfoInOrder.size()) {
											Collections.swap( metaInfoInOrder, j , j+1 );
										}
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
				}
				//In all case, Monitor name is shown as first column, sorting needs to go on
				if (sortBy != 1 && sortBy != 0) {
					// When the sort column lies left of baseAttribute's column, the two columns
					// swap places in the headers, in controlHeader and in every row. Example:
					// headers [name, 710, 711] with base 711 and sortBy 710 become [name, 711,
					// 710].
					int index1 = headerAttributeIds.indexOf(String.valueOf(sortBy));
					int index2 = headerAttributeIds.indexOf(baseAttribute);
					if(index1 < index2){
						AMLog.debug("Before OutputData: "+outputData+" headerAttributeIds: " + headerAttributeIds+"Control Header : "+widgetProps.get("controlHeader"));
						Collections.swap(headerAttributeIds, index1, index2);
						Collections.swap(controlHeader, index1 , index2);
						for (int i=0; i<outputData.size(); i++) {
							Collections.swap(outputData.get(i), index1 , index2);
						}
						AMLog.debug("After OutputData: "+outputData+" headerAttributeIds: " + headerAttributeIds+"Control Header : "+widgetProps.get("controlHeader"));
					}
				}
			}
		}catch(Exception e){
			AMLog.debug("DashboardUtil::sortTabularWidgetData::Exception => "+e.getMessage());
			e.printStackTrace();
		}

	}

	/** Used for sorting ArrayList containing ArrayList of string
	 * @param String sortDir - sorting direction
	 * @param int sortIndex - index of the value to compare
	 * @param String dataType - "float" or "string"
	 */

	class ListComparator implements Comparator<ArrayList> {
		String sortDir, dataType, dateFormat;
		int sortIndex;
		public ListComparator(String sortDir, int sortIndex, String dataType){
			this.sortDir = sortDir;
			this.sortIndex = sortIndex;
			this.dataType = dataType;
		}
		public int compare(ArrayList a, ArrayList b){
			try {
				String str1 = (String) a.get(sortIndex);
				String str2 = (String) b.get(sortIndex);
				int compVal=0;
				if(dataType.equals("float")){
					float val1 = 0.0f;
					float val2 = 0.0f;
					// A "-" cell becomes -MAX for DESC and +MAX otherwise, so after the DESC sign
					// flip it always sorts last. Example with DESC: "-" against 3.5 gives
					// Float.compare(-MAX, 3.5) = -1, flipped to 1, so "-" goes after 3.5.
					if(str1.equals("-")) {
						val1 = sortDir.equalsIgnoreCase("DESC") ? -Float.MAX_VALUE : Float.MAX_VALUE;
					} else {
						val1 = Float.parseFloat(str1);
					} 
					if(str2.equals("-")) {
						val2 =  sortDir.equalsIgnoreCase("DESC") ? -Float.MAX_VALUE : Float.MAX_VALUE;
					} else {
						val2 = Float.parseFloat(str2);
					}
					compVal = Float.compare(val1, val2);
				}
				else if (dataType.equals("string")){
					compVal = (str1).compareToIgnoreCase(str2);
				}
				if(sortDir.equalsIgnoreCase("DESC")){
					compVal*=-1;
				}
				return compVal;
			}catch(Exception e) {
				// A cell that does not parse as a float makes this pair compare as -1 instead of
				// stopping the sort.
				e.printStackTrace();
				return -1;
			}
		}
	}
	
	/**Method returns a widget table query compatible configuration that is saved in "UTILCOLUMN4" field.
 * For the Query compatibility of values that are saved in this field, this method is used.
 * @param widgetConfigMap - map that contains configuration values. key is the name of the config option. value is the config value. Types respected 
 * @return widgetConfig - String that should be saved in table field
 */
	public static String setWidgetConfigValues(HashMap<String, Object> widgetConfigMap) {
		// A null or empty map gives "" rather than "{}". Otherwise each entry is copied into a
		// JSONObject, and its text is what gets stored in UTILCOLUMN4.
		String widgetConfig = "";
		JSONObject additionalOptions = new JSONObject();
		try {
			if(widgetConfigMap != null && widgetConfigMap.size()>0) { 
				for (String key : widgetConfigMap.keySet()) {
					additionalOptions.put(key, widgetConfigMap.get(key));
				}
				widgetConfig = additionalOptions.toString();
			}
		} catch(Exception ex) {
			ex.printStackTrace(); 
			AMLog.debug("DashboardUtil::getWidgetConfigValues::Exception => "+ex.getMessage());
		}
		return widgetConfig;
	}
	
	/**Method returns a widget table query compatible configuration that is saved in "UTILCOLUMN4" field, which should be passed as an argument
	 * to this method. For the Query compatibility of values that are saved in this field, this method is used.
	 * @param widgetConfig - JSONObject string that is saved in the UTILCOLUMN4 field of the AM_MYPAGE_WIDGETS table.
	 * @param widgetType - widget's type that is saved in the AM_MYPAGE_WIDGETS table.
	 * @return widgetConfigMap - map that contains configuration values. key is the name of the config option. value is the config value. Types respected 
	 */
	public static HashMap<String, Object> getWidgetConfigValues(String widgetConfig, String widgetType) {
		HashMap<String, Object> widgetConfigMap = new HashMap<String, Object>();
		try {
			// Only types in utilColumn4EnabledWidgets are parsed, and each type reads its own
			// keys. Types 108 and 110, whose settings createDefaultdashboards writes, are not in
			// that list and always get an empty map here. A missing key throws JSONException,
			// which is caught, so the map keeps only the keys read before it.
			if(widgetConfig != null && widgetConfig.length() > 0 && utilColumn4EnabledWidgets.contains(widgetType)) { 
				JSONObject additionalOptions = new JSONObject(widgetConfig);
				if("2".equals(widgetType)) { // Snapshot of Single Monitor
					widgetConfigMap.put(TRANSPOSE_TABLE, additionalOptions.getInt(TRANSPOSE_TABLE));
				} else if("104".equals(widgetType)) { // Infrastructure
					widgetConfigMap.put(INCLUDE_WARNING_AS_ERROR, additionalOptions.getBoolean(INCLUDE_WARNING_AS_ERROR));
					widgetConfigMap.put(EXCLUDE_UNMANAGED, additionalOptions.getBoolean(EXCLUDE_UNMANAGED));
				} else if("201".equals(widgetType)) { // Monitor Groups Widget
					widgetConfigMap.put(INCLUDE_WARNING_AS_ERROR, additionalOptions.getBoolean(INCLUDE_WARNING_AS_ERROR));
					widgetConfigMap.put(EXCLUDE_UNMANAGED, additionalOptions.getBoolean(EXCLUDE_UNMANAGED));
				} else if("53".equals(widgetType)) { // Alarm Summary Widget
					widgetConfigMap.put(SELECTED_SEVERITY_ATTRIB, additionalOptions.getString(SELECTED_SEVERITY_ATTRIB));
					widgetConfigMap.put(SELECTED_MONITOR_GROUP, additionalOptions.getString(SELECTED_MONITOR_GROUP));
					widgetConfigMap.put(SELECTED_MONITOR_TYPE_CUSTOMFIELDS, additionalOptions.getString(SELECTED_MONITOR_TYPE_CUSTOMFIELDS));
					widgetConfigMap.put(SELECTED_TIME, additionalOptions.getString(SELECTED_TIME));
				} else if("111".equals(widgetType)) { // Downtime Widget
					widgetConfigMap.put(DOWNTIME_SCHEDULE_CHECK_ATTR, additionalOptions.getString(DOWNTIME_SCHEDULE_CHECK_ATTR));
					widgetConfigMap.put(UNMANAGED_CHECK_ATTR, additionalOptions.getString(UNMANAGED_CHECK_ATTR));
				} else if("1".contentEquals(widgetType)) { // Top-N Widget
					// For the top-N type, the first condition and value are read only when
					// thresholdFiltering is true. The join, second condition and second value are
					// read only when secondThresholdCondnExist is also true.
					boolean enableLimits = additionalOptions.getBoolean(THRESHOLD_FILTERING);
					widgetConfigMap.put(THRESHOLD_FILTERING, enableLimits);
					if(enableLimits) {
						widgetConfigMap.put(THRESHOLD_CONDN1, additionalOptions.getString(THRESHOLD_CONDN1));
						widgetConfigMap.put(THRESHOLD_VALUE1, additionalOptions.getInt(THRESHOLD_VALUE1));
						boolean isSecondThresholdCondnExist = additionalOptions.getBoolean(SECOND_THRESHOLD_CONDN_EXIST);
						widgetConfigMap.put(SECOND_THRESHOLD_CONDN_EXIST, isSecondThresholdCondnExist);
						if(isSecondThresholdCondnExist) {
							widgetConfigMap.put(THRESHOLD_JOIN_CONDN, additionalOptions.getString(THRESHOLD_JOIN_CONDN));
							widgetConfigMap.put(THRESHOLD_CONDN2, additionalOptions.getString(THRESHOLD_CONDN2));
							widgetConfigMap.put(THRESHOLD_VALUE2, additionalOptions.getInt(THRESHOLD_VALUE2));
						}
					}
				} else if("205".contentEquals(widgetType) || "206".contentEquals(widgetType)) { // MGTree And World Map View Widget
					widgetConfigMap.put(SELECTED_SEVERITY_ATTRIB, additionalOptions.getString(SELECTED_SEVERITY_ATTRIB));
					widgetConfigMap.put(ATTRIB_FOR_SEVERITY_STATUS, additionalOptions.getString(ATTRIB_FOR_SEVERITY_STATUS));
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace(); 
			AMLog.debug("DashboardUtil::getWidgetConfigValues::Exception => "+ex.getMessage());
		}
		return widgetConfigMap;
	}
	
	public static String getWidgetReportPeriodValues(String widgetType) {
		String reportPeriod = "-1"; 
		// Gives 20 for types 1, 2 and 3, and for 505 when the connector property is on and 505 is
		// an external widget. Gives 24 for the history types 105, 106, 202 and 203, and -1 for
		// everything else.
		if(widgetType.equals(TOP_N_MONITORS_WIDGET) || widgetType.equals("2") || widgetType.equals("3") || ((ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets") && (externalProdWidgets.contains(widgetType) || externalProdurlWidgets.contains(widgetType))) && (widgetType.equals(OPMAN_DEVICES_AVAIL_WIDGET)))){
				reportPeriod = "20";
		}
		if(widgetType.equals("105") || widgetType.equals("106") || widgetType.equals("202") || widgetType.equals("203") ) {
			reportPeriod = "24";
		}
		return reportPeriod;
	}

	/**
	 * Returns resource type mapping with image path specified for it in AM_ManagedResourceType
	 * @return
	 */
	public static Map<String, String> getImageTypeMapping() {
		Map<String, String> map = new HashMap<String, String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "select RESOURCETYPE,IMAGEPATH from AM_ManagedResourceType";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String imagePath = rs.getString("IMAGEPATH");
				String resourceType = rs.getString("RESOURCETYPE");
				// Types with no image path get the unknown-monitor icon, so every returned value
				// is a usable path.
				if (imagePath == null || imagePath.isEmpty()) {
					imagePath = "/images/icon_monitors_unknown.gif";
				}
				map.put(resourceType, imagePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return map;
	}

	public static String getImageSrc(String severityString) {
		// The trimmed text must be numeric, or NumberFormatException reaches the caller. Only 1, 4
		// and 5 have their own icons. Every other code, including 0, -1, 6 and 7, gets the unknown
		// icon.
		int severity = Integer.parseInt(severityString.trim());
		if (severity == CRITICAL) {
			return "/images/icon_health_critical.gif";
		} else if (severity == WARNING) {
			return "/images/icon_health_warning.gif";
		} else if (severity == CLEAR) {
			return "/images/icon_health_clear.gif";
		} else {
			return "/images/icon_health_unknown.gif";
		}
	}
	
	/**
	 * Removes [ and ] signs from given String
	 * @param string
	 * @return
	 */
	public static String removeSquareBrackets(String string){
		String returnString = "";
		if(!StringUtils.isEmpty(string)){
			// replaceAll takes a regular expression, which is why the brackets are escaped.
			// Example: "[a, b]" gives "a, b", and null or empty input gives "".
			returnString = string.replaceAll("\\[", "").replaceAll("\\]", "");
		}
		
		return returnString; 
	}
	
	
	/********************************************************************
	Methods for handling Dashboard Publish Keys.
	All methods contain a type argument, which has to be one of the types in AMSecurityUtil.publishKeyStringList.
	Publish keys are persisted in AM_MYPAGE_PUBLISHKEYS per user and are also cached in memory with "type_typeId" as value.
	********************************************************************/
	
	/**
	 * Get a persisted Dashboard Publish Key for User from the DB. If exist then returns the key, if not exist new key will be created for User and return key.
	 * Also updates the cache with the key.
	 * @param userId
	 * @param type - Dashboard, SLO, etc
	 * @param typeId - pageId etc
	 * @return a map useed to return <[isNewPublishKey->true OR false],[publishkey]> from DB
	 */
	public static HashMap getPublishKey(int userId, String type, int typeId) {
		// Returns null for a type outside AMSecurityUtil.publishKeyStringList. Otherwise it reuses
		// this user's stored key for the type and id, or creates and stores a new one. It caches
		// the key against type_typeId, for example "Dashboard_12", and returns publishkey plus
		// isNewPublishKey as "true" or "false". A failure after the type check also returns null.
		String valueString = type + "_" + typeId;
		String publishKey = "";
		Boolean isNewPublishKey = false;
		HashMap<String,String> publishKeyDetails = null;
		try {
			if(!isTypeValidForPublishKey(type)) {
				return null;
			}
			publishKey = getPersistedDashboardPublishKey(userId, type, typeId);
			if(StringUtils.isEmpty(publishKey)) {
				publishKey	= getNewDashboardPublishKey(userId, type, typeId);
				isNewPublishKey = true;
			}
			
			//Update cache with the persisted key
			
			updateDashboardPublishKeyCache(publishKey, valueString);
			publishKeyDetails = new HashMap();
			publishKeyDetails.put("publishkey",publishKey);
			publishKeyDetails.put("isNewPublishKey",String.valueOf(isNewPublishKey));
			
		} catch (Exception ex) {
			AMLog.debug("Error while executing AMSecurityUtil - getPublishKey() : "+ex.getMessage());
			ex.printStackTrace();
		}
		return publishKeyDetails;
	}
	
	/**
	 * Get all the persisted publish keys for each type (Ex: Dashboard, SLO, Inventory,etc..) and type's id 
	 * @param type - dashboard, Inventory, etc
	 * @param typeId - 12345L,00001L, etc
	 * @return List<String> - View type wise keys
	 */
	public static List<String> getPublishKeysForEachType(String type, int typeId) {
		List<String> publishKeys = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs  = null;
		try {
			if(!isTypeValidForPublishKey(type)) {
				return null;
			}
			// Returns the keys of every user for the id and type, decoded in SQL by
			// DBQueryUtil.decodeToString. An invalid type gives null, and a type with no keys
			// gives an empty list.
			String query = "SELECT "+DBQueryUtil.decodeToString("PUBLISHID")+" as PUBLISHKEY from AM_MYPAGE_PUBLISHKEYS WHERE PAGEID=? AND UTILCOLUMN=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, typeId);
			ps.setString(2, type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				String publishKey = rs.getString("PUBLISHKEY");
				publishKeys.add(publishKey);
			}
		} catch (Exception e ) {
			e.printStackTrace();
			AMLog.debug("Error while executing DashboardUtil::getPublishKeysForEachType() : "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return publishKeys;
	}
	
	/**
	 * Regenerates a new key, updates it in the database and the cache, and removes the old key from the cache.
	 * @param userId
	 * @param type - Dashboard, SLO, etc
	 * @param typeId - pageId etc
	 * @param oldPublishKey - Old key
	 * @return new publishKey as Dashboard Key - Type Resource values
	 */
	public static String regenerateDashboardPublishKey(int userId, String type, int typeId, String oldPublishKey) {
		PreparedStatement ps = null;
		String publishKey = null;
		String valueString = type + "_" + typeId;
		try {
			if(!isTypeValidForPublishKey(type)) {
				return null;
			}
			// Replaces only the given user's stored key. The new key is then added to the cache
			// and the old one removed, so the old key no longer passes the cache check.
			publishKey = getNewPublishKey();
			updateDashboardPublishKeyInDB(userId, type, typeId, publishKey);
			
			//Update cache and remove the old key
			updateDashboardPublishKeyCache(publishKey, valueString);
			deletePublishKeyCache(oldPublishKey);
			
		} catch (Exception ex) {
			AMLog.debug("Error while executing AMSecurityUtil - regeneratePublishKey() : "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return publishKey;
	}
	
	/**
	 * Validates the publish key with the cached keys and then with the persisted keys.
	 * @param type - Dashboard, SLO, etc
	 * @param typeId - pageId etc
	 * @param publishKey
	 * @return boolean true if valid else false
	 */
	public static boolean isValidPublishKey(String type, int typeId, String publishKey) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if(!isTypeValidForPublishKey(type)) {
				return false;
			}
			// Checking with the cached values, the value for a key is "type_typeId"
			if(dashboardPublishKeys != null && dashboardPublishKeys.containsKey(publishKey)){
				// A cached key that belongs to another type or id does not end the check; control
				// falls through to the database lookup below.
				String typeValueCache = dashboardPublishKeys.get(publishKey);
				String typeValue = type + "_" + typeId;
				if(typeValue.equals(typeValueCache)) {
					return true;
				}
			}

			// Not found in the cache, checking with the persisted keys
			String query = "SELECT "+DBQueryUtil.decodeToString("PUBLISHID")+" as PUBLISHKEY FROM AM_MYPAGE_PUBLISHKEYS WHERE PAGEID = ? AND UTILCOLUMN = ?";
			// The database check accepts a key stored by any user for this type and id, comparing
			// the decoded values exactly.
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, typeId);
			ps.setString(2, type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				String savedPublishKey = rs.getString("PUBLISHKEY");
				if(savedPublishKey.equals(publishKey)) {
					return true;
				}
			}
		} catch (Exception ex) {
			AMLog.debug("Error while executing DashboardUtil::isValidPublishKey() : "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}
	
	/**
	 * Get userId for a valid publishKey else return -1
	 * @param column - Dashboard, SLO, etc
	 * @param pageid
	 * @param publishKey
	 * @return userid (Userid or -1)
	 */
	public static int getUserIdForPublishKey(String column, int pageid, String publishKey) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int userid = -1;
		try {
			// Matches the decoded PUBLISHID in SQL without checking the type against the allowed
			// list. A result of -1 means no match or a failure.
			String query = "SELECT USERID FROM AM_MYPAGE_PUBLISHKEYS WHERE PAGEID = ? AND UTILCOLUMN = ? AND "+DBQueryUtil.decodeToString("PUBLISHID")+" = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1,pageid);
			ps.setString(2,column);
			ps.setString(3,publishKey);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				userid = rs.getInt("USERID");
			}
		} catch (Exception ex) {
			AMLog.debug("Error while executing DashboardUtil::getUserIdForPublishKey() : "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userid;
	}
	
	/**
	 * Returns the user associated with the persisted publish key else returns -1
	 * @param type - Ex: Dashboard, SLO, etc
	 * @param typeId - Ex: pageId, mgid etc
	 * @param publishKey
	 * @return int userId That is associated with the publishKey. If not return -1
	 */
	public static int getAssociatedUserForPublishKey(String type, int typeId,String publishKey) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int userId = -1;
		try {
			if(!isTypeValidForPublishKey(type)) {
				return -1;
			}
			// Checking with the persisted publishkey and userid for each type and typeid.
			String query = "SELECT "+DBQueryUtil.decodeToString("PUBLISHID")+" as PUBLISHKEY,USERID FROM AM_MYPAGE_PUBLISHKEYS WHERE PAGEID = ? AND UTILCOLUMN = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, typeId);
			ps.setString(2, type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				// Keys are compared in Java after reading every row for the type and id. A null
				// key never matches, and when several rows match, the last row's user wins.
				if(publishKey != null && publishKey.equals(rs.getString("PUBLISHKEY"))) {
					userId = rs.getInt("USERID");
				}
			}
		} catch (Exception ex) {
			AMLog.debug("Error while executing DashboardUtil::getAssociatedUserForPublishKey() : "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userId;
	}

	/**
	 * Get Cached key string
	 * @param keyString
	 * @return Return cache value
	 */
	public static String getPublishKeyFromCache(String keyString) {
		return (dashboardPublishKeys != null) ? dashboardPublishKeys.get(keyString) : null;
	}
	
	/**
	 * Update Cache
	 * @param keyString
	 * @param valueString
	 */
	public static void updateDashboardPublishKeyCache(String keyString, String valueString) {
		// An empty key or value is ignored. Since this is the only place entries are added, the
		// cache never holds an empty key or value.
		if(!StringUtils.isEmpty(keyString) && !StringUtils.isEmpty(valueString)) {
			dashboardPublishKeys.put(keyString, valueString);
		}
	}
	
	/**
	 * Delete key for each view (With entry in DB and cached)
	 * @param type - Ex: Dashboard/SLO/.., etc
	 * @param typeId - pageId, mgid ...
	 */
	public static void deletePublishKeyForDashboard(int userId, String type, int typeId) {
		PreparedStatement ps = null;
		// Keys are fetched before the delete so they can still be evicted from the cache. The
		// DELETE then removes the rows of every user for that id and type.
		List<String> publishKeys = getPublishKeysForEachType(type, typeId);
		try {
			deletePublishKeyCache(publishKeys); // Remove cache
			String deleteQuery = "DELETE FROM AM_MYPAGE_PUBLISHKEYS WHERE PAGEID=? AND UTILCOLUMN=?";
			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setInt(1,typeId);
			ps.setString(2, type);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while executing DashboardUtil::deletePublishKeyForDashboard() : "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Delete key from cache
	 * @param publishKey
	 */
	public static void deletePublishKeyCache(String publishKey) {
		if(dashboardPublishKeys.containsKey(publishKey)){
			dashboardPublishKeys.remove(publishKey);
		}
	}

	/**
	 * Delete keys from cache
	 * @param publishKeys
	 */
	public static void deletePublishKeyCache(List<String> publishKeys) {
		if(publishKeys != null && !publishKeys.isEmpty()){
			for(int i=0;i<publishKeys.size();i++) {
				String publishKey = publishKeys.get(i);
				deletePublishKeyCache(publishKey);
			}
		}
	}
	
	/**
	 * Get persisted tokens from db
	 * @param userId
	 * @param type - Dashboard, SLO, etc
	 * @param typeId - pageId etc
	 * @return Persisted publishKey from DB
	 */
	private static String getPersistedDashboardPublishKey(int userId, String type, int typeId) {
		String publishKey = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Returns the first key found for this user, type and id, or null when there is none
			// or the query fails; getPublishKey treats both as "no key".
			String query = "SELECT "+DBQueryUtil.decodeToString("PUBLISHID")+" as PUBLISHKEY from AM_MYPAGE_PUBLISHKEYS WHERE PAGEID=? AND USERID=? AND UTILCOLUMN=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1,typeId);
			ps.setInt(2, userId);
			ps.setString(3,type);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				publishKey = rs.getString("PUBLISHKEY");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while executing DashboardUtil::getPersistedDashboardPublishKey() : "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return publishKey;
	}
	
	/**
	 * Update the new publishKey in DB
	 * @param userId
	 * @param type - Dashboard, SLO, etc
	 * @param typeId - pageId etc
	 * @param publishKey
	 */
	private static void updateDashboardPublishKeyInDB(int userId, String type, int typeId, String publishKey) {
		PreparedStatement ps = null;
		try {
			String query = "UPDATE AM_MYPAGE_PUBLISHKEYS SET PUBLISHID = "+DBQueryUtil.encode("?")+" WHERE USERID = ? AND PAGEID = ? AND UTILCOLUMN = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, publishKey);
			ps.setInt(2, userId);
			ps.setInt(3, typeId);
			ps.setString(4, type);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while executing DashboardUtil::updateDashboardPublishKeyInDB() : "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Create new publishkey
	 * @return String publishKey
	 */
	private static String getNewPublishKey() {
		return AMSecurityUtil.getAlphaNumericValue(32);
	}
	
	/**
	 * Generate publishKey for each view and persist to DB
	 * @param userId - associated user
	 * @param type - Dashboard, SLO, etc
	 * @param typeId - pageId etc
	 * @return plain publishKey, as string value
	 */
	private static String getNewDashboardPublishKey(int userId, String type, int typeId) {
		String newPublishKey = "";
		PreparedStatement ps = null;
		try {
			// The generated key is also the return value, and getPublishKey reports it as new.
			newPublishKey = getNewPublishKey();
			String query = "INSERT INTO AM_MYPAGE_PUBLISHKEYS (PAGEID,PUBLISHID,USERID,UTILCOLUMN) VALUES (?, "+DBQueryUtil.encode(newPublishKey)+",?,?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1,typeId);
			ps.setInt(2, userId);
			ps.setString(3, type);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while executing DashboardUtil::getNewDashboardPublishKey() : "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return newPublishKey;
	}
	
	private static boolean isTypeValidForPublishKey(String type) {
		boolean isValidType = AMSecurityUtil.publishKeyStringList.contains(type);
		if(isValidType) {
			return true;
		}
		return false;
	}
	/* Check if the User has Network Devices Dashboard or Not
		 * If not present, we need to create */
	public static void checkAndCreateExtProdDashboards(){
		try{
			// Creates the network devices dashboard only when no page id is stored under its name.
			// createExtProdDashboards also requires the connector property before it does
			// anything.
			String dashboardId = DashboardUtil.getDashboardId(FormatUtil.getString("it360.dashboard.networkdevicesdashboard"));
				if (dashboardId == null || dashboardId.trim().equals("-1")){
					AMLog.debug("Network dashboard NOT present.  Hence, creating");
					DashboardUtil.createExtProdDashboards();
				}
				else{
					AMLog.debug("Network dashboard already present.  Hence, not creating");
				}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * This method add the default Opmanager Dashboard
	 */
	public static void createExtProdDashboards(){
		/* CREATING OPMANAGER WIDGET IF THE WIDGETS ARE ALLOWED TO BE USED. */
		if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets"))
		{
			PreparedStatement ps = null;
			try 
			{
				String userid = DashboardUtil.getAdminUserId();
				int pageid = DashboardUtil.getMaxPageId();
				pageid=pageid+1;
				String myPageQuery="";
				String selectedWidgets ="";	
				String globalConfigQuery = "";
				// Steps run in this order: page row, default-dashboard row, widget type rows, the
				// three widgets, the global config entry that lets later checks skip creation, and
				// finally the tab.
				myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				ps = AMConnectionPool.getPreparedStatement(myPageQuery);
				ps.setInt(1, pageid);
				ps.setInt(2, Integer.parseInt(userid));
				DBQueryUtil.setNString(ps, 3, FormatUtil.getString("it360.dashboard.networkdevicesdashboard"));
				ps.setString(4, "");
				ps.setString(5, "globalpage");
				ps.setInt(6, 2);
				ps.setInt(7, 50);
				ps.setInt(8, 50);
				ps.setInt(9, 1);
				ps.setInt(10, 1);
				AMConnectionPool.executeUpdateStmt(ps); 
				AMConnectionPool.closePreparedStatement(ps);
				String query = "insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(?)";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1,pageid);
				AMConnectionPool.executeUpdateStmt(ps);
				AMConnectionPool.closePreparedStatement(ps);
				// Must run before createandMapWidgets, which reads the descriptions for these
				// widget codes from AM_MYPAGE_WIDGET_TYPES.
				insertWidgetTypeQueriesForExtProdDashboard();
				selectedWidgets = new StringBuffer().append(DashboardUtil.OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(DashboardUtil.OPMAN_RECENT_ALARMS_WIDGET).append(",").append(DashboardUtil.OPMAN_DEVICES_AVAIL_WIDGET).toString();
				String[] defaultWidgetIds = DashboardUtil.createandMapWidgets(selectedWidgets, pageid, userid).split(",");
				DBUtil.insertIntoGlobalConfig(FormatUtil.getString("it360.dashboard.networkdevicesdashboard"), Integer.toString(pageid));
				DashboardUtil.setForpageAndTaborder(pageid,userid, "1");

				AMLog.debug("Successfully created network devices dashboard");

			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Error while creating network devices dashboard");
			}
			finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	public static void insertWidgetTypeQueriesForExtProdDashboard() {
		String query=null;
		ResultSet rs =null;
		PreparedStatement ps = null;
		try{
			query = "select * from AM_MYPAGE_WIDGET_CATEGORY where CATEGORYID= ? and NAME= ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, 1009);
			ps.setString(2,"am.mypage.widgettypes.opman.categ.name");
			rs = AMConnectionPool.executeQuery(ps);
			// Only the category row is checked. When category 1009 exists nothing is inserted, so
			// the three type rows are written only together with the category row.
			if(!rs.next())
			{
				AMConnectionPool.closePreparedStatement(ps);
				query = "insert into AM_MYPAGE_WIDGET_CATEGORY(CATEGORYID,NAME,DESCRIPTION) values(?, ?, ?)";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1,1009);
				ps.setString(2,"am.mypage.widgettypes.opman.categ.name");
				ps.setString(3,"am.mypage.widgettypes.opman.categ.description");
				AMConnectionPool.executeUpdateStmt(ps);
				AMConnectionPool.closePreparedStatement(ps);
				
				query = "insert into AM_MYPAGE_WIDGET_TYPES(TYPEID,NAME,DESCRIPTION,CATEGORYID) values(?, ?, ?, ?)";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1,Integer.parseInt(DashboardUtil.OPMAN_RECENT_ALARMS_WIDGET));
				ps.setString(2,"am.mypage.widgettypes.opman.recentalarms.widget.name");
				ps.setString(3,"am.mypage.widgettypes.opman.recentalarms.widget.description");
				ps.setInt(4,1009);
				AMConnectionPool.executeUpdateStmt(ps);
				AMConnectionPool.closePreparedStatement(ps);
				query = "insert into AM_MYPAGE_WIDGET_TYPES(TYPEID,NAME,DESCRIPTION,CATEGORYID) values(?, ?, ?, ?)";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1,Integer.parseInt(DashboardUtil.OPMAN_INFRASTRUCTURE_WIDGET));
				ps.setString(2,"am.mypage.widgettypes.opman.infrastructure.widget.name");
				ps.setString(3,"am.mypage.widgettypes.opman.infrastructure.widget.description");
				ps.setInt(4,1009);
				AMConnectionPool.executeUpdateStmt(ps);
				AMConnectionPool.closePreparedStatement(ps);
				query = "insert into AM_MYPAGE_WIDGET_TYPES(TYPEID,NAME,DESCRIPTION,CATEGORYID) values(?, ?, ?, ?)";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1,Integer.parseInt(DashboardUtil.OPMAN_DEVICES_AVAIL_WIDGET));
				ps.setString(2,"am.mypage.widgettypes.opman.availability.widget.name");
				ps.setString(3,"am.mypage.widgettypes.opman.availability.widget.description");
				ps.setInt(4, 1009);
				AMConnectionPool.executeUpdateStmt(ps);
			}
			else
			{
				AMLog.debug("Entries for Network dashboard widgets inserted already");

			}

		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("Error while inserting Widget Type Queries For ExtProd Dashboard");
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Returns comparator for HashMap type Object ArrayList
	 * @param String sortDir
	 * @param String sortIndex
	 * @param String dataType
	 * @return listObjectComparator
	 */
	
	public static ListObjectComparator listObjectComparator(String sortDir, String sortIndex, String dataType) {
		// ListObjectComparator is an inner class and needs an enclosing instance, so a new
		// DashboardUtil is created just to build it.
		return new DashboardUtil().new ListObjectComparator(sortDir, sortIndex, dataType);
	}
	
	/** Used for sorting ArrayList containing HashMap Objects
	 * @param String sortDir - sorting direction
	 * @param String sortKey -  sorting key
	 * @param String dataType - sorting data type
	 */
	class ListObjectComparator implements Comparator<HashMap>{
		
		String sortDir, dataType, dateFormat, sortKey;

		public ListObjectComparator(String sortDir, String sortIndex, String dataType) {
			this.sortDir = sortDir;
			this.sortKey = sortIndex;
			this.dataType = dataType;
		}
		
		public int compare(HashMap a, HashMap b){
			try {
				int compVal=0;
				// Only "long", in any case, is compared, by parsing the text of each value. Any
				// other data type leaves compVal at 0, so every pair is equal and the stable
				// Collections.sort keeps the input order. A missing key or an unparsable value
				// returns -1.
				if(dataType.equalsIgnoreCase("long")){
					long val1 = 0;
					long val2 = 0;
					val1 = Long.parseLong(a.get(sortKey).toString());
					val2 = Long.parseLong(b.get(sortKey).toString());
					compVal = Long.compare(val1, val2);
				}
				/**
				 * <p>
				 * <b>NOTE:</b>
				 * If found any un-supported(or to-be-add) data-type for sorting, write the logic of <i>compVal</> here again<br>
				 * Ex: We only supports <i> 'Long' </i> respective of <i> 'dataType' </i>
				 * </p>
				 */
				if(sortDir.equalsIgnoreCase("DESC")){
					compVal*=-1;
				}
				return compVal;
			}catch(Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * Sets USER_SELECTION_TYPE for the existing dashboards in AM_MYPAGES and
	 * associates the delegated admin dashboards with the ADMIN and DELEGATEDADMIN roles.
	 */
	public static void setUserSelectionForExistingDashboardIDs() {
		
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		ResultSet rs = null; 
		List<Integer> allpageids=new ArrayList();
		List<Integer> delegatedadminpageids=new ArrayList();
		
		try {
			
			// Works in two passes. The first collects every page, plus the pages whose owner's
			// name makes DBUtil.isDelegatedAdmin true. The second sends one batch setting
			// USER_SELECTION_TYPE to 2 for those pages and 1 for all others, and another batch
			// linking each delegated admin page to the ADMIN and DELEGATEDADMIN roles.
			String query = "SELECT PAGEID,USERID FROM AM_MYPAGES";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			
			while(rs.next()) {
				
				final int userid = rs.getInt("USERID");
				final int pageid = rs.getInt("PAGEID");
				/** 
				 * Storing all the pageids into a list
				 */
				allpageids.add(pageid);
				
				String username = DBUtil.getUserName(userid);
				if(DBUtil.isDelegatedAdmin(username))
					/** 
					 * Storing all delegated admin pageids into a list, to check while updating user_selection_type at AM_MYPAGES table
					 */
					delegatedadminpageids.add(pageid);  
				
			}
			
			String updatequery = "UPDATE AM_MYPAGES SET USER_SELECTION_TYPE=? WHERE PAGEID=?";
			ps1 = AMConnectionPool.getPreparedStatement(updatequery);
			
			/** 
			 * Assigning user_selection_type for existing pageids
			 */
			for(int pageid: allpageids) {
				
				if(delegatedadminpageids.contains(pageid)) 
					/** 
					 * If pageid is of delegated admin
					 */
					ps1.setInt(1, DashboardUtil.DASH_USER_SELECTION_TYPE_ALL_IN_ROLE_AND_CUSTOM);
					
				else
					/** 
					 * If pageid is of admin or user except delegated admin
					 */
					ps1.setInt(1, DashboardUtil.DASH_USER_SELECTION_TYPE_ALL);
					
				ps1.setInt(2,pageid);
				ps1.addBatch();
				
			
			}
			AMConnectionPool.executeBatch(ps1);
			AMConnectionPool.closePreparedStatement(ps1);
			
			// The insert names no columns, so AM_MYPAGE_ASSOCIATED_USER_ROLES must have exactly
			// two columns, page id then role.
			String insertquery = "INSERT INTO AM_MYPAGE_ASSOCIATED_USER_ROLES VALUES (?, ?)";
		    ps1 = AMConnectionPool.getPreparedStatement(insertquery);
		    
		    /** 
		     * Assigning dashboard into DB for associated users
		     */
			for(int pageid: delegatedadminpageids){
			
				ps1.setInt(1, pageid);
				ps1.setString(2, "ADMIN");
				ps1.addBatch();
				
				ps1.setInt(1, pageid);
				ps1.setString(2, "DELEGATEDADMIN");
				ps1.addBatch();
						
			}
			AMConnectionPool.executeBatch(ps1);
			
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}
	
	/**
	 * Maps an evaluation day to the ids of users who have already seen the popup that day. Like
	 * the admin-closed flag below, it lives only in memory.
	 */
	private static Map<Long,List<Integer>> pluginGQPopupShown=new HashMap<Long,List<Integer>>();
	private static boolean pluginGQPopupAdminClosed = false;
	
	/**
	 * Checks whether the plugin popup has to be shown for the user on the given evaluation day.
	 * @param userId
	 * @param userType
	 * @param evalDays
	 * @return boolean
	 */
	public static boolean checkIfPluginGQPopupToBeShown(int userId,String userType,Long evalDays){
		try{
			// Applies only in the plugin build, for user type T, and only on evaluation days 29,
			// 15 and 2. Anything else returns false.
			if(PluginUtil.isPlugin() && "T".equals(userType)){
				if(evalDays==29L||evalDays==15L||evalDays==2L){
					List<Integer> userIds= new ArrayList<>();
						// The first call for a day with no entry clears the admin-closed flag,
						// creates an empty list for that day and returns true. Later calls return
						// true while the flag is clear and the user is not in the list. They
						// return false once updatePluginGQPopupShown has added the user or the
						// flag has been set.
						boolean keypresent=pluginGQPopupShown.containsKey(evalDays);
						if(keypresent&&!isAdminClosed()){
							userIds = pluginGQPopupShown.get(evalDays);
							if(!userIds.contains(userId)){
								pluginGQPopupShown.put(evalDays,userIds);
								return true;
							}else{
								return false;
							}
						}else{
							if(keypresent){
								return false;
							}else{
								setAdminClosed(false);
								pluginGQPopupShown.put(evalDays,userIds);
								return true;
							}
						}
					}
				}
		}catch(Exception ex){
			AMLog.debug("Error in DashboardUtil.java -> checkIfPluginGQPopupToBeShown() :: "+ex.getMessage());
		}
		return false;
	}
	
	public static void updatePluginGQPopupShown(int userId){
		try{
			// Adds the user to the list of every day seen so far, not just the current day.
			for (Long key : pluginGQPopupShown.keySet()) {
				List<Integer> userIds = pluginGQPopupShown.get(key);
				userIds.add(userId);
				pluginGQPopupShown.put(key, userIds);
				}
		}catch(Exception ex){
			AMLog.debug("Error in DashboardUtil.java -> updatePluginGQPopupShown() :: "+ex.getMessage());
		}
	}
	
	public static boolean isAdminClosed() {
		return pluginGQPopupAdminClosed;
	}
	
	/**
	 * Setting true hides the popup for all users on days that already have an entry. The next
	 * first call for a new day resets it to false.
	 */
	public static void setAdminClosed(boolean adminClosed) {
		pluginGQPopupAdminClosed = adminClosed;
	}

	/** The dashboard time period setting as stored in AM_MYPAGES.TIMEPERIOD: {"period": period}. */
	public static String getMyPageTimePeriodJSON(String period) {
		// Example: "7" gives {"period":"7"}, which getDashboardTimePeriodConfig reads back into a
		// map.
		return new org.json.JSONObject().put("period", period).toString();
	}

	/**
	 * Grid positions for the widgets of a new dashboard: two widgets a row, each 6 of the 12
	 * columns wide and 14 rows high, in the order given.
	 */
	public static List<Map<String, Integer>> computeDefaultLayoutForDashboard(List<Integer> widgetIds) {
		List<Map<String, Integer>> positions = new ArrayList<Map<String, Integer>>();
		// Example: three widgets get (x 0, y 0), (6, 0) and (0, 14), each 6 wide and 14 high.
		for (int i = 0; i < widgetIds.size(); i++) {
			positions.add(widgetPosition(widgetIds.get(i), (i % 2) * 6, (i / 2) * 14, 6, 14));
		}
		return positions;
	}

	/**
	 * Grid positions for widgets added to a dashboard: below everything the user's layout holds
	 * already, two widgets a row.
	 */
	public static List<Map<String, Integer>> computeLayoutPositionForNewWidgets(int pageId, int userId, List<Integer> widgetIds) throws Exception {
		int bottom = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ROW_POSITION, HEIGHT FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID = ? AND USERID = ?");
			ps.setInt(1, pageId);
			ps.setInt(2, userId);
			rs = ps.executeQuery();
			// bottom is the lowest edge among this user's widgets on the page, or 0 when there are
			// none. Example: rows at 0 and 14, each 14 high, give 28, so two new widgets go to (0,
			// 28) and (6, 28). SQL errors are passed to the caller.
			while (rs.next()) {
				bottom = Math.max(bottom, rs.getInt("ROW_POSITION") + rs.getInt("HEIGHT"));
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		List<Map<String, Integer>> positions = new ArrayList<Map<String, Integer>>();
		for (int i = 0; i < widgetIds.size(); i++) {
			positions.add(widgetPosition(widgetIds.get(i), (i % 2) * 6, bottom + (i / 2) * 14, 6, 14));
		}
		return positions;
	}

	/**
	 * The keys id, x, y, width and height are exactly the ones saveWidgetPositionOrThrow reads.
	 */
	private static Map<String, Integer> widgetPosition(int widgetId, int x, int y, int width, int height) {
		Map<String, Integer> position = new HashMap<String, Integer>();
		position.put("id", widgetId);
		position.put("x", x);
		position.put("y", y);
		position.put("width", width);
		position.put("height", height);
		return position;
	}

	/** Saves the positions into the user's layout of the page; a failure is logged. */
	public static void saveWidgetPosition(List<Map<String, Integer>> positions, int pageId, int userId) {
		try {
			// Any failure, including a missing key, is only logged here. Callers that must know
			// about it use saveWidgetPositionOrThrow.
			saveWidgetPositionOrThrow(positions, pageId, userId);
		} catch (Exception ex) {
			AMLog.debug("DashboardUtil :: saveWidgetPosition :: " + ex.getMessage());
		}
	}

	/**
	 * Saves the positions ({id, x, y, width, height} each) into the user's layout of the page,
	 * replacing the rows of those widgets.
	 */
	public static void saveWidgetPositionOrThrow(List<Map<String, Integer>> positions, int pageId, int userId) throws Exception {
		PreparedStatement delete = null;
		PreparedStatement insert = null;
		try {
			delete = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID = ? AND WIDGETID = ? AND USERID = ?");
			insert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYPAGE_WIDGETS_POSITION (PAGEID, WIDGETID, ROW_POSITION, COLUMN_POSITION, WIDTH, HEIGHT, USERID) VALUES (?, ?, ?, ?, ?, ?, ?)");
			// For each widget the old row is deleted and a new one inserted, so saving twice does
			// not duplicate rows. y goes to ROW_POSITION and x to COLUMN_POSITION. A missing key
			// unboxes null and throws, and widgets before it in the list are already saved.
			for (Map<String, Integer> position : positions) {
				delete.setInt(1, pageId);
				delete.setInt(2, position.get("id"));
				delete.setInt(3, userId);
				delete.executeUpdate();
				insert.setInt(1, pageId);
				insert.setInt(2, position.get("id"));
				insert.setInt(3, position.get("y"));
				insert.setInt(4, position.get("x"));
				insert.setInt(5, position.get("width"));
				insert.setInt(6, position.get("height"));
				insert.setInt(7, userId);
				insert.executeUpdate();
			}
		} finally {
			AMConnectionPool.closePreparedStatement(delete);
			AMConnectionPool.closePreparedStatement(insert);
		}
	}

	/** The users who have a saved layout of the page. */
	public static List<Integer> getUserIdsForWidgetsPosition(int pageId) throws Exception {
		List<Integer> userIds = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// DISTINCT returns each user once, however many widgets that user has placed on the
			// page.
			ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT USERID FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID = ?");
			ps.setInt(1, pageId);
			rs = ps.executeQuery();
			while (rs.next()) {
				userIds.add(rs.getInt("USERID"));
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return userIds;
	}

	/**
	 * The dashboard time period setting (AM_MYPAGES.TIMEPERIOD JSON) as a map: "period" and, for a
	 * custom range "CR", "customStartTime" and "customEndTime". Text that is not JSON is taken as
	 * the period itself.
	 */
	public static HashMap<String, Object> getDashboardTimePeriodConfig(String timePeriodJSON) {
		HashMap<String, Object> config = new HashMap<String, Object>();
		if (timePeriodJSON == null || timePeriodJSON.trim().isEmpty()) {
			return config;
		}
		try {
			// Every value is stored as its string form; for example
			// {"period":"CR","customStartTime":1700000000000} gives period "CR" and
			// customStartTime "1700000000000". Null or blank input returns an empty map before
			// parsing.
			org.json.JSONObject json = new org.json.JSONObject(timePeriodJSON);
			for (String key : json.keySet()) {
				config.put(key, String.valueOf(json.get(key)));
			}
		} catch (org.json.JSONException ex) {
			// Text that is not a JSON object, such as "7", throws JSONException and is kept,
			// trimmed, as the period.
			config.put("period", timePeriodJSON.trim());
		}
		return config;
	}
}
