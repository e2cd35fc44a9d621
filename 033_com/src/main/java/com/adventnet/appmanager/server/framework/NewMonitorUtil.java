/*
 * Keeps the database description of monitor types and their attributes in step with configuration,
 * scripts and edit forms. It creates type rows and per-type raw and archival data tables,
 * registers attributes together with their extension, column, dependency and table-mapping rows,
 * and reads and writes per-resource argument rows in AM_ARGS_<typeid> tables. It also detects
 * duplicate monitors before they are added and clears alarms for attributes that the configured
 * arguments do not support. Nearly every method is static, takes statements from AMConnectionPool,
 * builds SQL text or prepared statements, and runs them one at a time or as batches. Exceptions
 * are mostly logged and swallowed, so callers see sentinel values such as -1, false, "" or empty
 * collections rather than errors. Attribute and table ids come from reading the current maximum,
 * and the main insert methods are synchronized on the class, which serializes that allocation
 * among them.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.QueryMonitor.QueryUtil;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.calvodex.appmanager.util.RUMUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.utilities.stringutils.StrUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.util.StringTokenizer;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.servlet.ServletContext;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import java.sql.Date;
import java.util.Set;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.management.scheduler.Scheduler;
import java.sql.BatchUpdateException;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.util.Map;
import com.me.apm.server.pool.AMObjectFactory;
import com.me.apm.server.pool.AMObjectKey;
import com.me.apm.server.pool.AMObjectPoolFactoryImpl;
import java.io.File;
import java.net.InetAddress;
import java.util.List;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.me.apm.server.audit.AuditUtil;
import java.util.Arrays;
import org.joor.Reflect;

/**
 *
 * This class implements the basic functions that can be performed on a new monitor type
 *
 * Builds and runs the database statements that register a monitor's tables, rows and attributes.
 */
public class NewMonitorUtil
{
	/**
	 * Conversion chosen for the attribute that changeAttributeType is handling at the moment. The
	 * field is static and is reassigned for every attribute in that loop, so its value only has
	 * meaning between the assignment and the switch in the same pass.
	 */
	static TypeConversion typeConversion;
	/**
	 * Property keys for the Properties objects that describe one attribute's type change.
	 * updateTable writes the same text as literals, and changeAttributeType reads the values back
	 * under these keys.
	 */
	protected static final String TYPECHANGE_FROM = "TYPECHANGE_FROM";
	protected static final String TYPECHANGE_TO = "TYPECHANGE_TO";
	/**
	 * Codes stored in AM_ATTRIBUTES.TYPE: configuration string 5, configuration numeric 6,
	 * performance string 3 and performance numeric 0. Elsewhere in this class, availability rows
	 * use 1, health rows use 2, and raw attributes listed in the data-handling map use 8.
	 */
	protected static final String CONFIG_STRING = "5";
	protected static final String CONFIG_NUMERIC = "6";
	protected static final String PERF_STRING = "3";
	protected static final String PERF_NUMERIC = "0";
	/**
	 * Reset to false when insertArgumentsforResource starts and set to true once its insert and
	 * host-resolution steps finish without an exception. It is static, so it reflects only the
	 * most recent call from any thread or instance.
	 */
	private static boolean isArgInsertedForResource = false;
	/**
	 * Public flag exposed through getShouldNotifyMonitorStatus and setShouldNotifyMonitorStatus.
	 * Nothing else in this class reads it.
	 */
	public static boolean shouldNotifyMonitorStatus = false;

	/**
	 * One value for each direction an attribute can move between the configuration and performance
	 * types, plus NO_CHANGE for any other pair. changeAttributeType maps the old and new TYPE
	 * codes onto these values.
	 */
	public static enum TypeConversion
	{	 	
	 	CONFIGSTRING_TO_PERFSTRING,
	 	CONFIGNUMERIC_TO_PERFNUMERIC,
	 	PERFSTRING_TO_CONFIGSTRING,
	 	PERFNUMERIC_TO_CONFIGNUMERIC,
	 	NO_CHANGE; 
	}

	/**
	 * Records when the discovery of a monitor's resources last started (AM_DISCOVERYSTATUS), read
	 * back by ConfMonitorUtil.getLastDiscoveredTime.
	 */
	public static void insertorupdateDiscoveryStatus(String monitorType, long resourceId, long discoveryStartTime) {
		java.sql.PreparedStatement ps = null;
		try {
			// The update runs first. An update count of 0 means no row exists for this RESOURCEID
			// yet, so an insert follows. This gives an upsert without vendor-specific syntax.
			ps = AMConnectionPool.getPreparedStatement("update AM_DISCOVERYSTATUS set MONITORTYPE=?, LASTDISCOVEREDTIME=? where RESOURCEID=?"); // No I18N
			ps.setString(1, monitorType);
			ps.setLong(2, discoveryStartTime);
			ps.setLong(3, resourceId);
			if (ps.executeUpdate() == 0) {
				// The update statement is closed before ps is pointed at the insert statement,
				// because the finally block can only close whichever statement ps refers to last.
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("insert into AM_DISCOVERYSTATUS (RESOURCEID, MONITORTYPE, LASTDISCOVEREDTIME) values (?,?,?)"); // No I18N
				ps.setLong(1, resourceId);
				ps.setString(2, monitorType);
				ps.setLong(3, discoveryStartTime);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			// Failures are logged at debug level only, so the caller cannot tell whether the
			// discovery time was stored.
			AMLog.debug("NewMonitorUtil : insertorupdateDiscoveryStatus : " + resourceId + " : " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Without a request, the per-user credential filtering and the existing-host lookup for the
	 * database query monitor are both skipped, and the option lists come straight from
	 * configuration.
	 */
	public static ArrayList getArgsforConfMon(String type)
	{
		return getArgsforConfMon(type, null);
	}
	
	/**
	 * Builds the description of every argument on a configuration-based monitor type's add or edit
	 * form. The result is a positional list: parallel lists hold one entry per argument in
	 * declared order, and maps are keyed by argument name. Several callers read it by index, for
	 * example 0 for names, 1 for type codes and 6 for defaults, so the order in which items are
	 * added at the end must not change.
	 */
	public static ArrayList getArgsforConfMon(String type, HttpServletRequest request) //No I18N
	{
		ArrayList fulllist = new ArrayList();
		ArrayList args_list = new ArrayList();
		ArrayList args_displist = new ArrayList();
		ArrayList args_type = new ArrayList();
		ArrayList args_dim = new ArrayList();
		ArrayList args_man = new ArrayList();
		HashMap<String, String> args_default = new HashMap<String, String>();
		ArrayList args_tooltip = new ArrayList();
		ArrayList args_ShowOnCondition = new ArrayList();
		ArrayList args_colspan = new ArrayList();
		ArrayList args_SidenoteString = new ArrayList();
		ArrayList args_visibility = new ArrayList();
		HashMap args_onChangeMap = new HashMap();
		HashMap<String, String> args_restKey = new HashMap<String, String>();
		HashMap<String, String> args_regex = new HashMap<String, String>();
		HashMap<String, String> args_length = new HashMap<String, String>();
		HashMap<String, String> args_datatype = new HashMap<String, String>();
		// CSS display value for the test-credential row. It becomes table-row only when the
		// credential manager has credential details for this type, and it is returned at index 14.
		String testCredentialStyle="display:none"; //No I18N
		HashMap hm = new HashMap();
		HashMap showArgsMap = new HashMap();
		HashMap hideArgsMap = new HashMap();
		HashMap onChangeMethod =new HashMap();
		
		ConfMonitorXMLParser confXMLParser = new ConfMonitorXMLParser();
		// Any exception below is printed and the lists built so far are still packed and returned,
		// so callers always get the full 21-slot list, though it may be only partly filled.
		try
		{
			CredentialManagerUtil credUtil = new CredentialManagerUtil();
			if(credUtil.getConfBasedMonitorsCredentialTypeDetails().containsKey(type))
			{
				testCredentialStyle="display:table-row"; //No I18N
			}
			// Per-argument Properties from the configuration cache, in declared order. When this
			// is null, every list and map stays empty.
			ArrayList argslist = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);

		if(argslist!=null)
		{
			for(int i=0;i<argslist.size();i++)
			{
				Properties argmap=(Properties)argslist.get(i);
				String nameOfTheArgDetails = (String)argmap.get("Name");
				// The same index in every parallel list refers to the same argument. Entries are
				// added unconditionally, so a missing key adds a null and keeps the lists aligned.
				args_list.add(nameOfTheArgDetails);
				args_displist.add(argmap.get("DisplayName"));
				String argumenttype= (String)argmap.get("Type");
				args_type.add(argumenttype);
				args_dim.add(argmap.get("Dimension"));
				args_man.add(argmap.get("Mandatory"));
				args_tooltip.add(argmap.get("Tooltip"));
				args_ShowOnCondition.add(argmap.get("Show-On-Condition"));
				args_colspan.add(argmap.get("ColSpan"));
				args_SidenoteString.add(argmap.get("sidenote"));
				args_onChangeMap.put(nameOfTheArgDetails, argmap.get("onChangeArgs"));
				args_visibility.add(argmap.get("Visibility"));
				args_restKey.put(nameOfTheArgDetails, (String) argmap.get("RestKey"));
				// Host-like names (hostname, host name or host, in any case) get a fixed pattern.
				// Other names get a default pattern only when they contain username or user name,
				// equal netmask exactly (this check is case-sensitive), or contain port in any
				// case.
				if((!"hostname".equals(nameOfTheArgDetails.toLowerCase())) && (!"host name".equals(nameOfTheArgDetails.toLowerCase())) && (!"host".equals(nameOfTheArgDetails.toLowerCase())))
				{
					if (nameOfTheArgDetails.toLowerCase().contains("username") || nameOfTheArgDetails.toLowerCase().contains("user name"))
					{
						// User-name arguments get a pattern allowing 1 to 1024 characters and a
						// default maximum length of 250. A MaxLength in the configuration can
						// still replace the length further down.
						args_regex.put(nameOfTheArgDetails, "^[\\-\\\\p{L}\\\\p{N}\\`\\~\\!\\@\\#\\$\\%\\\\/\\^\\&\\*\\(\\)\\_\\=\\+\\ \\{\\\\[\\}\\\\]\\|\\:\\;\\&quot;\\'\\\\\\\\<;\\,\\>\\.\\?]{1,1024}$");
						args_length.put(nameOfTheArgDetails, "250");
					}
					else if("netmask".equals(nameOfTheArgDetails))
					{
						args_regex.put(nameOfTheArgDetails, "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
					}
					else if (nameOfTheArgDetails.toLowerCase().contains("port"))
					{
						// The port pattern accepts 0 to 65535 in ranges: up to four digits,
						// 10000-59999, 60000-64999, 65000-65499, 65500-65529 and 65530-65535. For
						// example, 8080 matches the first range and 65536 matches none.
						args_regex.put(nameOfTheArgDetails, "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$");
					}	
				}
				else
				{
					// Host-like arguments get a pattern of 1 to 1024 letters, digits and a few
					// separator characters such as dot, colon and brackets.
					args_regex.put(nameOfTheArgDetails, "^[\\-\\\\p{L}\\\\p{N}\\\\]\\.\\_\\\\[\\:]{1,1024}$");
				}
				// Type 7 arguments, which getArgsasProps and isPasswordColumn treat as passwords,
				// get a default maximum length of 500.
				if ("7".equals(argumenttype))
				{
					args_length.put(nameOfTheArgDetails, "500");
				}
				// An explicit Regex, MaxLength or DataType in the configuration replaces the
				// default set above for the same name, because a later put overwrites the map
				// entry. A blank value is ignored and leaves the default in place.
				if (argmap.containsKey("Regex") && !"".equals(argmap.getProperty("Regex").trim()))
				{
					args_regex.put(nameOfTheArgDetails, argmap.getProperty("Regex")); // No I18N
				}
				if (argmap.containsKey("MaxLength") && !"".equals(argmap.getProperty("MaxLength").trim())) 
				{
					args_length.put(nameOfTheArgDetails, argmap.getProperty("MaxLength")); // No I18N
				}
				if (argmap.containsKey("DataType") && !"".equals(argmap.getProperty("DataType").trim())) 
				{
					args_datatype.put(nameOfTheArgDetails, argmap.getProperty("DataType")); // No I18N
				}
				// RestKeyList can add REST key mappings for names other than this argument, so
				// args_restKey may hold more keys than there are arguments.
				LinkedHashMap restKeyMap = (LinkedHashMap) argmap.get("RestKeyList");
				if (restKeyMap != null)
				{
					Iterator itr = restKeyMap.keySet().iterator();
					while (itr.hasNext())
					{
						String key = (String) itr.next();
						args_restKey.put(key, (String) restKeyMap.get(key));
					}
				}
				
				// For types 1 and 6 with isQuery set to YES, DefaultValue holds a query. The first
				// column of its first row becomes the default through getQueryValue, which gives
				// "" when the query fails or finds no row. The isQuery key must be present for
				// these types, because equals is called on its value. If it is missing, the
				// exception ends the whole loop through the outer catch.
				if((argumenttype.equals("1") || argumenttype.equals("6") ) && argmap.get("isQuery").equals("YES"))	 // No I18N
				{ 
					String defaultValueTakenFromQry = getQueryValue((String)argmap.get("DefaultValue")); 
					args_default.put((String)nameOfTheArgDetails,(String)defaultValueTakenFromQry);
				}
				else
				{
					args_default.put((String)nameOfTheArgDetails,argmap.getProperty("DefaultValue"));
				}
				// Selection-style types 9, 2, 4, 5 and 8 get an option map in hm keyed by argument
				// name, plus an onChange method name that is "" when none is configured.
				if(argumenttype.equals("9") || argumenttype.equals("2") || argumenttype.equals("4") || argumenttype.equals("5") ||  argumenttype.equals("8")) // No I18N
				{
					String onChangeMethodName= (String)(argmap.get("onChangeMethod")!= null ? argmap.get("onChangeMethod") : "");
					onChangeMethod.put(nameOfTheArgDetails,onChangeMethodName);
					LinkedHashMap defaults_list = new LinkedHashMap();
					// To show the existing host names for DBQ Monitor
					if("QueryMonitor".equalsIgnoreCase(type) && "ExistingDatabaseDetail".equals(argmap.get("Name")) && request!=null) //No I18N
					{
						String databaseName = AMSecurityUtil.matchDatabaseNamesInQuerymonitor(request.getParameter("databaseName") );
						if(databaseName!=null) 
						{
							defaults_list = QueryUtil.getexistinghostdetailsForDBQMonitor(databaseName);
						}
					}
					else
					{
						// All other selection arguments take their options directly from the
						// configured ArgumentTypeList map.
						defaults_list = (LinkedHashMap)argmap.get("ArgumentTypeList");
					}
					
					String argName = ((String)argmap.get("Name")).trim();
					// The rumAgent argument of the type named here replaces its options with the
					// agent id to display name pairs read from AM_RUMAGENTDATA.
					if("RUM".equalsIgnoreCase(type) && "rumAgent".equalsIgnoreCase(argName)){ //No I18N
						String queryToExecute ="select AGENTID,DISPLAYNAME from AM_RUMAGENTDATA";//NO I18N
						defaults_list = RUMUtil.getRUMAgentsListAsLinkedHashMap(queryToExecute);
					}
					// Credential-picker arguments keep a query under the $Query$ key of their
					// option map. That query is run below, and its rows become the real options.
					if ("cmValue".equalsIgnoreCase(argName) || "cmWMIValue".equalsIgnoreCase(argName) ||"cmSNMPValue".equalsIgnoreCase(argName) || 
							"cmTelnetValue".equalsIgnoreCase(argName) || "cmSSHValue".equalsIgnoreCase(argName) || "OAuthVal".equalsIgnoreCase(argName) ||"WebTokenVal".equalsIgnoreCase(argName)) { // No I18N
						String queryToExecute = (String)defaults_list.get("$Query$"); //No I18N
						// The OAuth and web-token pickers are never narrowed. The other pickers
						// are narrowed to the credentials a privileged user may see, but only when
						// a request is available.
						if (!"OAuthVal".equalsIgnoreCase(argName) && !"WebTokenVal".equalsIgnoreCase(argName) && request != null) { //No I18N
							boolean isPrivileged = Constants.isPrivilegedUser(request);
							if(isPrivileged){
								Vector<String> credIdList = new Vector<String>();
								// A global flag chooses between credentials the logged-in user may
								// view and credentials the user owns. The 4 is passed through
								// unchanged to both helpers.
								if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")) //No I18N
								{
									credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(DelegatedUserRoleUtil.getLoginUserid(request),4); 
								}else{
									credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request,4);
								}
								// In the edit flows named here, credentials mapped to the user's
								// resources are merged in as well. The query text deliberately
								// ends in "not in " so that getCompleteConfigIds can finish it,
								// and that helper also adds credentials that are not tied to any
								// resource.
								if("editPreConfMonitor".equalsIgnoreCase(request.getParameter("method")) //No I18N
										|| "editMonitor".equalsIgnoreCase(request.getParameter("method")) //No I18N
										|| "getDropDownValues".equalsIgnoreCase(request.getParameter("method"))) //No I18N
								{
									Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForUser(request);
									AMLog.debug("NewMonitorUtil :: getArgsforConfMon : List of resourceIds :"+resIds);
									String qry = "select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where "+
											DBUtil.getCondition("CREDENTIALTORESOURCEMAPPING.RESOURCEID",resIds)+" and " +
													"CREDENTIALTORESOURCEMAPPING.CREDENTIALID not in " ;//No I18N
									// To add credential ids which are not associated to any resource.
									credIdList = DelegatedUserRoleUtil.getCompleteConfigIds(qry, credIdList);
								}
							  // " and CredentialID ..." is appended straight onto the configured
							  // query, so that query must already end inside a where clause.
							  queryToExecute =queryToExecute +" and "+DBUtil.getCondition("CredentialID", credIdList); // No I18N
							}
						}
						AMLog.debug("NewMonitorUtil :: getArgsforConfMon : Final Query For CredentialManager :: queryToExecute :"+queryToExecute);
						// The final query is run through the XML parser helper, which returns its
						// rows as an ordered option map that replaces the placeholder map.
						defaults_list = confXMLParser.getQueryValuesAsLinkedHashMap(queryToExecute);
					}
					hm.put(argmap.get("Name"),defaults_list);
				}
				// Types 5 and 8 also carry the lists of arguments to show and to hide when the
				// value changes, keyed by argument name.
				if(argumenttype.equals("5") || argumenttype.equals("8")) // No I18N
				{
				ArrayList showArgslist=(ArrayList)argmap.get("showArgumentsList");
				ArrayList hideArgslist=(ArrayList)argmap.get("hideArgumentsList");
				showArgsMap.put(argmap.get("Name"),showArgslist);
				hideArgsMap.put(argmap.get("Name"),hideArgslist);
				}
				if(argumenttype.equals("4")) // No I18N
				{
					LinkedHashMap map=(LinkedHashMap)argmap.get("ArgumentTypeList");
				}
			}
		}
		}
		catch(Exception exc) 
		{ 
		exc.printStackTrace();
		}
		// The slot order is: 0 names, 1 types, 2 dimensions, 3 mandatory flags, 4 option maps, 5
		// display names, 6 defaults, 7 tooltips, 8 show-on conditions, 9 show-argument map, 10
		// column spans, 11 onChange methods, 12 hide-argument map, 13 side notes, 14
		// credential-row style, 15 onChange argument map, 16 visibility, 17 REST keys, 18 regex,
		// 19 lengths and 20 data types.
		fulllist.add(args_list);
		fulllist.add(args_type);
		fulllist.add(args_dim);
		fulllist.add(args_man);
		fulllist.add(hm);
		fulllist.add(args_displist);
		fulllist.add(args_default);
		fulllist.add(args_tooltip);
		fulllist.add(args_ShowOnCondition);
		fulllist.add(showArgsMap);
		fulllist.add(args_colspan);
		fulllist.add(onChangeMethod);
		fulllist.add(hideArgsMap);
		fulllist.add(args_SidenoteString);
		fulllist.add(testCredentialStyle);

		fulllist.add(args_onChangeMap);

		fulllist.add(args_visibility);
		fulllist.add(args_restKey);
		fulllist.add(args_regex);
		fulllist.add(args_length);
		fulllist.add(args_datatype);
		
		return fulllist;
	}
	/**
	 * Returns the output delimiter configured for a type id in AM_MONITOR_TYPES. It falls back to
	 * "=" when no row exists or the query fails. A row whose column is null returns null.
	 */
	public static String getDelimiterforType(int baseid)
	{
		String toreturn="=";
		ResultSet rs=null;
		try
		{
		  String qry="select opdelimiter from AM_MONITOR_TYPES where TYPEID="+baseid;
		  rs=AMConnectionPool.executeQueryStmt(qry);
		  if(rs.next())
		  {
			toreturn=rs.getString(1);
		  }
		}
		catch(Exception exc) { exc.printStackTrace(); }finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return toreturn;
	}

	/**
	 * Turns on reports for a list of attribute ids. Each valid id queues one archiver-config
	 * insert and one flag update in a batch, and all valid ids are then marked in
	 * AM_ATTRIBUTES_EXT with a single IN statement. When tabular is true, the archiver row points
	 * at AM_SCRIPT_TABULAR_NUMERIC_DATA keyed by RESID and DISPLAYTYPE becomes 1. Otherwise it
	 * points at AM_Script_Numeric_Data keyed by RESOURCEID and the mapper's REPORTS column becomes
	 * '1'.
	 */
	public static void enableReports(ArrayList reports_list,boolean tabular)
	{
		String attrs="";
		try
		{
			
			// An empty list runs nothing. attrs then stays "" and the final update is skipped.
			if(reports_list.size()>0)
			{
			AMConnectionPool.getInstance();
			Statement toinsert=AMConnectionPool.getConnection().createStatement();
			String qry1 = "";
			String qry = "";
			for(int j=0;j<reports_list.size();j++)
			{
				try
				{
				// Ids go through String.valueOf before parsing, so the list may hold Integers or
				// Strings. An entry that fails to parse is logged and skipped, and it adds nothing
				// to the batch or to attrs.
				int attrId=Integer.parseInt(String.valueOf(reports_list.get(j)));
				
				if(!tabular)
				{
					qry="insert into AM_ArchiverConfig values ('AM_Script_Numeric_Data','VALUE','RESOURCEID',"+attrId+")";
					qry1="update AM_Script_Resource_Attributes_Mapper set REPORTS='1' where attributeid="+attrId;
				}
				else
				{
					qry="insert into AM_ArchiverConfig values ('AM_SCRIPT_TABULAR_NUMERIC_DATA','VALUE','RESID',"+attrId+")";
					qry1="update AM_CAM_DC_ATTRIBUTES set DISPLAYTYPE=1 where ATTRIBUTEID="+attrId;
				}
				
					// attrs gathers the parsed ids, comma separated, for the IN list of the
					// AM_ATTRIBUTES_EXT update below.
					if(j==0)
					{
					attrs=String.valueOf(attrId);
					}
					else
					{
					attrs=attrs+","+attrId;
					}
					toinsert.addBatch(qry);
					toinsert.addBatch(qry1);
				}
				catch(Exception e)
				{
					AMLog.debug("NewMonitorUtil : enableReports : invalid attributeid given "+reports_list.get(j));
				}
			}
			// The batch runs once, after every id has been queued. A failure here is printed, and
			// the AM_ATTRIBUTES_EXT update is still tried afterwards.
			toinsert.executeBatch();
			toinsert.close();	
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		try
		{
			// attrs is still the same empty literal unless an id was appended, so this reference
			// test is true only when at least one id was parsed.
			if(attrs!="")
			{
			String qry2="update AM_ATTRIBUTES_EXT set isarchiveing=1,REPORTS_ENABLED=1 where attributeid in ("+attrs+")";
			AMConnectionPool.executeUpdateStmt(qry2);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AMLog.debug("Exception occur in updating reports for attributes : "+attrs+" -->  "+exc.getMessage());
		}
	}
	
	/**
	 * Looks up the TABLEID for a script or type id and a table name. It returns -1 when no row
	 * matches, when the value is null or the text NULL, or when the query fails.
	 */
	public static int getScriptTableID(int resourceid,String tablename)
	{
		int tableid=-1;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try
		{
			
			String qry="select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=? and tablename=?";
			ps=AMConnectionPool.getPreparedStatement(qry);
			ps.setInt(1,resourceid);
			ps.setString(2,tablename);
			rs=AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				String val=rs.getString(1);
				if(val!=null && !val.equals("NULL"))
				{
					tableid=Integer.parseInt(val);
				}
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return tableid;
	}
	/**
	 * Returns the largest TABLEID in AM_SCRIPT_TABLES, not the next free one. It returns -1 when
	 * the table is empty or the query fails.
	 */
	public static int getScriptTableID()
	{
		int tableid=-1;
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		try
		{
			String qry="select max(TABLEID) from AM_SCRIPT_TABLES";
			rs=AMConnectionPool.executeQueryStmt(qry);
			if(rs.next())
			{
				String val=rs.getString(1);
				if(val!=null && !val.equals("NULL"))
				{
					tableid=Integer.parseInt(val);
				}
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return tableid;
	}
	/**
	 * A parentid of -1 means no parent dependency is added, and a dcStarted of 1 is stored on the
	 * new object.
	 */
	public static int mocreate(String displayname,String resourcename,String type)
	{
		return mocreate(displayname,resourcename,type,-1,1);
	}
	public static int mocreate(String displayname,String resourcename,String type,int parentid)
	{
		return mocreate(displayname,resourcename,type,parentid,1);
	}
	/**
	 * Creates an AM_ManagedObject through the DAO, registers its attribute dependencies, and
	 * returns the RESOURCEID the DAO assigned. It returns -1 when creation fails, because both
	 * catch blocks only print.
	 */
	public static int mocreate(String displayname,String resourcename,String type,int parentid,int dcStarted)
	{
		int resourceid=-1;
		AMLog.debug("Creating MO for "+(type==null?"Script Monitor":type)+" monitor with Resourcename: "+resourcename+" and Displayname : "+displayname);
		try
		{
			AMManagedObjectDao dao= AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo= new AMManagedObject();
			ammo.setRESOURCENAME(resourcename);
			// A null type is stored as Script Monitor, and the description uses the same wording.
			if(type==null)
				ammo.setType("Script Monitor");
			else
				ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			// The description uses only the last path segment of the resource name. A name that
			// starts with / is cut at the last /, and any other name is cut at the last backslash.
			// For example, /opt/s/check.sh gives check.sh, C:\s\a.bat gives a.bat, and a name with
			// no separator stays whole because lastIndexOf returns -1.
			if(resourcename.startsWith("/"))
			{
				int index=resourcename.lastIndexOf("/");
				resourcename=resourcename.substring(index+1);
			}
			else
			{
				int index=resourcename.lastIndexOf("\\");
				resourcename=resourcename.substring(index+1);
			}
			if(type!=null)
				ammo.setDESCRIPTION(type+" Monitoring: for "+resourcename);
			else
				ammo.setDESCRIPTION("Script Monitoring: for "+resourcename);
			ammo.setDCSTARTED(dcStarted);
			dao.create(ammo);
			// The id is read after dao.create, which fills it into the object.
			resourceid=ammo.getRESOURCEID();
			AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
			// For the one type named here, dependent attributes come from the fixed id 10000003
			// instead of parentid. For every other type, parentid is used only when it is not -1.
			if("SAP-CCMS".equals(type)) // No I18N
			{
				adder.addDependentAttributes(10000003,resourceid);
			}	
			else
			{
				if(parentid!=-1)
				{
					adder.addDependentAttributes(parentid,resourceid);
				}
			}
			// Every object created here also gets dependent attributes from the fixed id 6,
			// whatever its type or parent.
			adder.addDependentAttributes(6,resourceid);
		}
		catch(SQLException exc)
		{
			exc.printStackTrace();
		}
		catch(Exception exc2)
		{
			exc2.printStackTrace();
		}
		return resourceid;
	}
	/**
	 * The argument is compared with TYPEID despite its name. The typename is returned only for
	 * rows whose AMCREATED is 'YES', and "" otherwise or on error.
	 */
	public static String getMonitorType(int resourceid)
	{
		String toreturn="";
		ResultSet rs=null;
		try
		{
		  String qry="select typename from AM_MONITOR_TYPES WHERE TYPEID="+resourceid+" and AMCREATED="+"'YES'";
		  rs=AMConnectionPool.executeQueryStmt(qry);
		  if(rs.next())
		  {
			toreturn=rs.getString(1);
		  }
		}
		catch(Exception exc) { exc.printStackTrace();}finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return toreturn;
	}
	/**
	 * Builds the key used for archival mappings and configuration lookups of a table. For example,
	 * MyType with table Disks gives MyType#Disks, and a null or empty table name gives MyType
	 * alone.
	 */
	public static String getKeyValue(String monType, String tableName)
	{
		if(tableName!=null && !tableName.equals(""))
			return monType+"#"+tableName;
		return monType;
	}
	/**
	 * Defaults isMigrationNeeded to false, which means attributes are inserted rather than
	 * updated.
	 */
	public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend,  Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable) {
		return insertTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable, false);
	} 
	/**
	 * Defaults the parent table name to "", which keeps the table at row level rather than nested
	 * level.
	 */
	public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend,  Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable, boolean isMigrationNeeded) {
		return insertTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable, isMigrationNeeded, "");
	}


	/**
	 * Registers one tabular group for a monitor type or script. It inserts the AM_SCRIPT_TABLES
	 * row right away, then collects the archival-table, availability, health, attribute,
	 * extension, column and mapping statements and runs them as three batches. The table row is
	 * written first through its own statement. All other work waits until every statement has been
	 * built, so a failure while building leaves only that row behind.
	 */
	public static synchronized boolean insertTableAttributes (ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType,String archivalTable,boolean isMigrationNeeded,String parentTableName){
		// tableAttributes holds string names at 0, numeric names at 1 and primary columns at 2.
		// When it has more than four entries, id lists sit at 3 and 4. When it has more than six,
		// indexes 5 through 10 must all be present: numeric and string display names, numeric and
		// string units, and numeric and string short names.
		ArrayList sattributes = (ArrayList) tableAttributes.get(0);
		ArrayList nattributes = (ArrayList) tableAttributes.get(1);
		ArrayList pattributes = (ArrayList) tableAttributes.get(2);
		ArrayList<String> qList = new ArrayList<String>();
		ArrayList sattributes_ids = null;
		ArrayList nattributes_ids = null;
		// The table name and type are trimmed here, outside the try, so both must be non-null.
		tablename = tablename.trim();
		monType = monType.trim();
		if(tableAttributes.size() > 4){
			sattributes_ids = (ArrayList)tableAttributes.get(3);
			nattributes_ids = (ArrayList)tableAttributes.get(4);
		}
		
		// Per-attribute archival table overrides, keyed by type#table, and attributes that have
		// their own data table instead of the shared per-period tables, keyed by type.
		Properties attIdVsArchivalTableName = ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(monType+"#"+tablename);
		Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(monType);
		// the existing custom attribute level archival tables list
		ArrayList archivalTablesList = getExistingArchivalTableList(monType+"#"+tablename);
		// Next numeric suffix for new custom archival mappings of this table. With no existing
		// mapping it starts at 1, and with two existing mappings it is 3, so the next mapping is
		// named type#table#3.
		int archivalTableCount = (archivalTablesList != null && !archivalTablesList.isEmpty()) ? archivalTablesList.size() +1  : 1 ;
		
		ArrayList nattDisplay = null;
		ArrayList sattDisplay = null;
		ArrayList nattUnits   = null;
		ArrayList sattUnits   = null;
		
		ArrayList nshortNames   = null;
		ArrayList sshortNames   = null;	
		ArrayList configids= ConfMonitorConfiguration.getInstance().getConfigidsList(monType);
		if(tableAttributes.size() > 6){
			nattDisplay = (ArrayList) tableAttributes.get(5);
			sattDisplay = (ArrayList) tableAttributes.get(6);
			nattUnits	= (ArrayList) tableAttributes.get(7);
			sattUnits	= (ArrayList) tableAttributes.get(8);
			nshortNames	        = (ArrayList) tableAttributes.get(9);
			sshortNames	        = (ArrayList) tableAttributes.get(10);
		}
		ArrayList<String> existingTableAttrList = new ArrayList<String>();
		if(isMigrationNeeded){
			// During migration, the attributes that are already children of the table's health id
			// are collected. They get UPDATE statements instead of INSERTs, and no second
			// dependency row.
			existingTableAttrList = DBUtil.getRowsForSingleColumn("Select CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+t_hthId);
		}
		
		// Returns false before writing anything when both the string and numeric lists are empty.
		if(sattributes.size()==0 && nattributes.size()==0) {
			AMLog.debug("Either Primary Attributes or the combination of the String and Numeric Attributes size is 0 ->Insertion");
			return false;
		}
		// Primary columns are joined with #. For example, [Name, Port] gives Name#Port, and an
		// empty list gives "".
		String primary_column="";
		for(int i=0;i<pattributes.size();i++){
			primary_column=primary_column+pattributes.get(i);
			if(i!=pattributes.size()-1){
				primary_column=primary_column+"#";
			}		
		}
		
		// Starts as the performance string code 3. It is reassigned per string attribute for
		// configuration monitors and reset to 0 before the numeric loop.
		int att_type=3;
		AMConnectionPool.getInstance();
		String type = "Script Monitor";

		boolean isSame = true;
		if(toappend != null && !toappend.equals("")) {
			try {
				if(toappend.startsWith("_")) {
					int toappend_id = Integer.parseInt(toappend.substring(1));
					if(toappend_id != resourceid) {
						isSame = false;
					}
				}
			}
			catch(Exception exc) {
				exc.printStackTrace();
			}
		}
		ArrayList<String> toinsert = null;
		ArrayList<String>depList=null;
		PreparedStatement ps = null;
		try {
			toinsert=new ArrayList<String>();
			depList=new ArrayList<String>();
			
			String key = monType;
			
			// The key is type#table, or just the type when the table name is empty, and it names
			// the per-table archival mapping row.
			key=getKeyValue(monType,tablename);
				
			String error_message = "";
			// The next table id is the current maximum plus 1, or 1 for an empty table. A -1
			// signals a failed lookup and stops here before any insert.
			int tableid = getNextTableId("AM_SCRIPT_TABLES", "TABLEID");
			if(tableid == -1) {
				return false;
			}
			// YES when the configuration makes each row of this table its own managed object. It
			// is stored on the table row and drives the table-creation and mapper branches below.
			String createNewMO = (ConfMonitorConfiguration.getInstance().createNewMOForRows(monType,tablename))?"YES":"NO";
			
			// The table row is inserted immediately through a prepared statement, ahead of the
			// batches below, so it stays even if the later batches fail.
			String table_insert = "insert into AM_SCRIPT_TABLES(SCRIPTID,TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER,ERROR,CREATEMO_FOR_ROWS,PARENT_TABLENAME) values(?,?,?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(table_insert);
			ps.setInt(1,resourceid);
			ps.setString(2,tablename);
			ps.setInt(3,tableid);
			ps.setString(4,primary_column);
			ps.setString(5,delimiter);
			ps.setString(6,error_message);
			ps.setString(7, createNewMO);
			ps.setString(8, parentTableName);
			ps.executeUpdate();

			String am_attributes_entry = "";
			String am_cam_attributes_entry = "";

			int displaytype = 0;
			String expression = "";
			int graphtype = 0;

			// The first free id in the 20000+ range goes to availability, the next to health, and
			// the attributes start after that, unless the caller supplies ids. For example, if the
			// current maximum is 20500, availability is 20501, health 20502, and the first
			// attribute 20503.
			int temp_attid = NewMonitorUtil.getAttributeId();
			// The first allocated id is remembered so that the global attribute cache can be
			// refreshed from it afterwards.
			long idToUpdateCache = temp_attid;
			int availabilityid =  temp_attid;
			if(t_availId != null){
				availabilityid = Integer.parseInt(t_availId);
			}

			temp_attid = temp_attid+1;
			int healthid = temp_attid;
			if(t_hthId != null){
				healthid = Integer.parseInt(t_hthId);
			}
			// 1 - monitor level, 2 - row level, 3 - nested row level
			int attributeLevel = 2;
			// When the table's health id equals the monitor's health id, the attributes belong to
			// the monitor itself and are level 1. A non-empty parent table makes them level 3.
			// Otherwise they stay at level 2.
			if(healthid==mon_healthid){
				attributeLevel = 1;
			}else if(parentTableName != null && !"".equals(parentTableName)){
				attributeLevel = 3;
			}

			// The resource type of the table rows. For example, table Disks gives
			// QueryMonitor_Disks_ROW for the query monitor, SCRIPT_Disks_ROW for scripts, and
			// MyType_Disks_ROW for other types at levels 2 and 3. At level 1 the type name itself
			// is used.
			String rowresourcetype="SCRIPT_ROW";
			if(monType != null && monType.equals("QueryMonitor")){
				rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
			}else if(monType != null && monType.equals("Script Monitor")){
				rowresourcetype = "SCRIPT_"+tablename+"_ROW";
			}else {
				if(attributeLevel == 2 || attributeLevel == 3){	
			         rowresourcetype = monType + "_"+tablename+"_ROW";
				}else{
					rowresourcetype = monType;
				}
			}
			
			// The row resource type is added to the set of known types before any attribute refers
			// to it.
			Constants.addNewTypeinSet(rowresourcetype);
			String table_avail = "Custom_Row_Availability";
			table_avail = "Availability";
			// Configuration monitors whose rows are not managed objects get no per-table archival
			// table, mapping row or cleanup rows.
			boolean createTable=true;
			if((ConfMonitorConfiguration.getInstance().isConfMonitor(monType)) && "NO".equals(createNewMO)){
				createTable=false;
			}
			
			// The default archival table is AM_<resourceid>_MinMaxAvgData, and a caller-supplied
			// name replaces it. The special value usebaseidandtableid gives, for example,
			// AM_10001_7_MinMaxAvgData for resource 10001 and table 7. A name the pattern check
			// rejects falls back to the default.
			String arch_tname="AM_"+resourceid+"_MinMaxAvgData";
			
			if(archivalTable != null){
				arch_tname = archivalTable;
			}
			if(archivalTable!=null &&  archivalTable.equals("usebaseidandtableid")){
				arch_tname="AM_"+resourceid+"_"+tableid+"_MinMaxAvgData";
			}
			arch_tname = AMSecurityUtil.matchTableNamePattern(arch_tname);
			if(arch_tname == null)
				arch_tname="AM_"+resourceid+"_MinMaxAvgData";
			// Next free AM_DataCleanupInfo id. Each cleanup insert built in this call, including
			// those from getArchivalTableEntries, takes the current value and moves it on, so the
			// ids within one call do not collide.
			int cleanUpId = NewMonitorUtil.getNextTableId("AM_DataCleanupInfo","ID");
			// Custom types that keep their own table queue a mapping row, the create statement and
			// two cleanup rows. DURATION=1 rows use the hourly interval and DURATION=2 rows the
			// daily one.
			if(monType != null && !monType.equals("QueryMonitor")  && !monType.equals("Script Monitor") && createTable){
				String archivalMappingQry="insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+key+"','"+arch_tname+"')";
				toinsert.add(archivalMappingQry);
				
				String archival_table = "create table "+arch_tname+"(ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
				
				// The postfix ++ inside the concatenation uses the current value and then advances
				// it. With cleanUpId at 40, the hourly row gets 40 and the daily row 41.
				String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
				
				String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
				// A migration keeps an archival table that already exists, but its cleanup rows
				// are still queued.
				if(!isMigrationNeeded || !DBUtil.isTableExists(arch_tname) ){
					toinsert.add(archival_table);
				}
				toinsert.add(archival_table_cl_dur1);
				toinsert.add(archival_table_cl_dur2);
			}
			// Moves the counter past the health id so that the first attribute gets the following
			// id.
			temp_attid = temp_attid+1;
			boolean isConfMonitor = false;
			int period = 1;
			// A type counts as a configuration monitor when AM_MONITOR_TYPES says AMCREATED YES
			// and it is not the query monitor. An unknown type makes getClass return null and is
			// treated as not configured. Daily types archive with period 2 and all others with
			// period 1.
			Properties amProps = NewMonitorUtil.getClass(monType);
		    if((amProps != null && amProps.getProperty("amcreated").equals("YES")) && !monType.equals("QueryMonitor")){
		    	isConfMonitor = true;
		    	if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType)){
		    		period = 2;
		    	}
		    }
			// Row-level and nested tables get their own availability and health rows. For nested
			// tables whose rows are managed objects, the new health is hung under the parent
			// table's health taken from the attribute cache, and that cached value must parse as
			// an integer.
			if((attributeLevel == 2 || attributeLevel == 3)){	
				int parentTableHealthID = -1;
				if(isConfMonitor && "YES".equals(createNewMO) && attributeLevel == 3){
					String parentTable = ConfMonitorConfiguration.getInstance().getParentTable(monType, tablename);
					if(!"".equals(parentTable)){
						parentTableHealthID = Integer.parseInt(AMAttributesCache.getHealthId(monType+"_"+parentTable+"_ROW"));	
					}
				}
		        ArrayList availAndHealthInsertQueries = getInsertQueriesForHealthAndAvailability(availabilityid, healthid, rowresourcetype, resourceid, tableid,mon_healthid,isMigrationNeeded,parentTableHealthID);
		        qList.addAll(availAndHealthInsertQueries);
      		}

			// Ids of every existing managed object of this type. They are used only when rows are
			// not managed objects, to add a mapper row per monitor for each new attribute.
			ArrayList al = getResourceIds(monType);

			//Inserting String attributes belonging to this Table in AM_attributes

			for(int i=0;i<sattributes.size();i++){
				String attributename = (String)sattributes.get(i);
				String displayName = attributename;
				// The display name defaults to the attribute name. A null unit or "-" is stored as
				// "".
				if( sattDisplay != null){
					displayName = (String)sattDisplay.get(i);
				}

				String unit=null;
				String shortName=null;
				if(sattUnits != null){
					unit = (String)sattUnits.get(i);
				}

				if(unit == null || unit.trim().equals("-")){
					unit = "";
				}
				// An empty short name is replaced by the attribute name. A null entry, or no
				// short-name list at all, leaves it null.
				if(sshortNames!= null){
					shortName = (String)sshortNames.get(i);
					if(shortName != null && shortName.equals("")) {
						shortName = attributename;
					}
				}

				// An explicit id replaces the counter for this attribute. The increment at the end
				// of the loop is harmless, because the next explicit id overwrites it again.
				if(sattributes_ids != null){
					temp_attid = Integer.parseInt((String)sattributes_ids.get(i));
				}
				att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
				String residCol = "ROWID";
				String attidCol = "ATTRIBUTEID";
				String valCol = "VALUE";
				// Configuration monitors store values per resource in RESOURCEID columns. Ids in
				// the configuration list become type 5 stored as CONFVALUE rows, and other strings
				// become type 3 with one column per attribute: the attribute column is "-1" and
				// the value column is the attribute name.
				if(isConfMonitor){
					residCol = "RESOURCEID";
					if(configids != null && configids.contains(temp_attid+"")){
						att_type = 5;
						valCol = "CONFVALUE";
					}else {
						attidCol = "-1";
						valCol = attributename;
						att_type = 3;
					}
				}
				String enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? "1" : "0";
				// The data table is AM_CONFIGURATION_INFO for type 5. For configuration monitors
				// it is the attribute's own table if one is configured, otherwise the current
				// tabular table for this type, table and period. For everything else it is
				// AM_CAM_COLUMNAR_DATA plus toappend, for example AM_CAM_COLUMNAR_DATA_10001.
				String dataTable = (att_type != 5) ? ((isConfMonitor) ? ((attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")) ? attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"") : ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, period))  : "AM_CAM_COLUMNAR_DATA"+toappend) : "AM_CONFIGURATION_INFO";
				// Names, display names, units and short names pass through escapeSqlLiteral. The
				// resource type and table names are concatenated as they are.
				am_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+rowresourcetype+"','"+escapeSqlLiteral(attributename)+"',"+att_type+",'"+escapeSqlLiteral(displayName)+"','"+escapeSqlLiteral(unit)+"')";

				String am_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES ("+temp_attid+",'"+dataTable+"','"+residCol+"','"+attidCol+"','"+escapeSqlLiteral(valCol)+"','COLLECTIONTIME','"+attributeLevel+"','','"+escapeSqlLiteral(shortName)+"','','"+enableThreshold+"')";
				
				am_cam_attributes_entry  = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+temp_attid+",'"+escapeSqlLiteral(attributename)+"','"+escapeSqlLiteral(displayName)+"',"+att_type+","+tableid+","+displaytype+",'"+expression+"',"+graphtype+")";
				String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
				String am_attributes_arch_entry = null;
				// Configuration-monitor attributes that use the shared per-period tables get an
				// archival row with the tabular prefix and period. Attributes with their own data
				// table get none.
				if(isConfMonitor && ((attWithNoUnlimitedDataVsDTable == null) || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")))){
					am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getTabularTablePrefix(monType,tablename)+"',"+period+")";
					qList.add(am_attributes_arch_entry);
				}
				// During migration, existing attributes are updated in place. The extension row is
				// updated only when DBUtil reports one exists, and otherwise the INSERT built
				// above is kept.
				if(isMigrationNeeded && existingTableAttrList.contains(String.valueOf(temp_attid))){
					am_attributes_entry = ("update AM_ATTRIBUTES set RESOURCETYPE='"+rowresourcetype+"', ATTRIBUTE='"+escapeSqlLiteral(attributename)+"', TYPE="+att_type+", DISPLAYNAME='"+escapeSqlLiteral(displayName)+"', UNITS='"+escapeSqlLiteral(unit)+"'  where ATTRIBUTEID="+temp_attid);
					String[] extDetails = DBUtil.getAttributeExtDetails(String.valueOf(temp_attid));
					if(extDetails != null && extDetails.length > 0){
						am_attributes_ext_entry = "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+arch_tname+"',DATATABLE='"+dataTable+"',RESID_COL='"+residCol+"',ATTID_COL='"+attidCol+"',VALUE_COL='"+escapeSqlLiteral(valCol)+"',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='"+attributeLevel+"',EXPRESSION='',ATTRIBUTE_SHORTNAME='"+escapeSqlLiteral(shortName)+"',CONDITIONS='',ENABLE_THRESHOLD='"+enableThreshold+"' where ATTRIBUTEID="+temp_attid;
					}
				}
				
				qList.add(am_attributes_entry);
				qList.add(am_cam_attributes_entry);				
				qList.add(am_attributes_ext_entry);
				qList.add(att_tab_entry);
				// A dependency under the table's health is added only for attributes that are new
				// to it.
				if(!isMigrationNeeded || (isMigrationNeeded && !existingTableAttrList.contains(String.valueOf(temp_attid)))){
					String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
					depList.add(qry);
				}
				// When rows are not managed objects, each existing monitor of this type gets an
				// AM_RCAMAPPER row for the attribute, in the same four-column form used elsewhere
				// in this class.
				if((isConfMonitor)&& createNewMO.equals("NO")) {
					for(int j=0;j<al.size();j++) {
						String rcamapperentry_att = "insert into AM_RCAMAPPER values ("+al.get(j)+","+healthid+","+al.get(j)+","+temp_attid+")";
						qList.add(rcamapperentry_att);
					}
				}
				temp_attid = temp_attid+1;
			}

			//Inserting Numeric attributes belonging to this Table in AM_attributes if nattributes if available
			att_type = 0;
			for(int i=0;i<nattributes.size();i++){
				String attributename = (String)nattributes.get(i);
				String displayName = attributename;
				if( nattDisplay != null){
					displayName = (String)nattDisplay.get(i);
				}
				String unit=null;
				String shortName = null;
				if(nattUnits != null){
					unit = (String)nattUnits.get(i);
				}
				if(unit == null || unit.trim().equals("-")){
					unit = "";
				}
				if(nshortNames!= null){
					shortName = (String)nshortNames.get(i);
					if(shortName != null && shortName.equals("")) {
						shortName = attributename;
					}
				}
				// With explicit ids, ids listed under TABULARRAWATTRIBUTELIST become type 8 and
				// the rest 0. Without ids, the type stays 0 for every numeric attribute.
				if(nattributes_ids != null){
					temp_attid = Integer.parseInt((String)nattributes_ids.get(i));

					// attributes listed as tabular raw attributes get type 8
					HashMap dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
					ArrayList tabularrawattlist = null;
					if(dataMap != null && dataMap.containsKey("TABULARRAWATTRIBUTELIST") ){
						tabularrawattlist = (ArrayList)dataMap.get("TABULARRAWATTRIBUTELIST");
					}
					if(tabularrawattlist!= null && tabularrawattlist.contains(temp_attid+"")){
						att_type = 8;
					}else{
						att_type = 0;
					}
				}

				att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
				// Non-configuration numeric values go to AM_SCRIPT_TABULAR_NUMERIC_DATA plus
				// toappend. Configuration monitors use the attribute's own table or the table name
				// itself, with one column per attribute.
				String dataTable = "AM_SCRIPT_TABULAR_NUMERIC_DATA"+ toappend;
				String resid = "RESID";
				String attId = "ATTRIBUTEID";
				String value="VALUE";
				if(isConfMonitor){
					if(attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")){
						dataTable = attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"");
					}else {
						dataTable = tablename;
					}	
					resid = "RESOURCEID";
					attId="-1";
					value=attributename;
				} 
				// The configuration-id check applies whether or not the type is a configuration
				// monitor, and it overrides the data table and columns chosen above with
				// AM_CONFIGURATION_INFO and CONFVALUE.
				if(configids != null && configids.contains(temp_attid+"")){
					att_type = 6;
					resid = "RESOURCEID";
					attId="ATTRIBUTEID";
					value="CONFVALUE";
					dataTable = "AM_CONFIGURATION_INFO";
				}
				String temp_ArchivalTable = arch_tname;
				String enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? "1" : "0";
				// A configured archival table that differs from the table default is used for this
				// attribute. The first time such a table appears in this call, its create, cleanup
				// and mapping statements are queued under type#table#<count>, and it is added to
				// the list so that it is created only once.
				if(attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid)).trim().equals("") && !arch_tname.equals(attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid))) ){
					temp_ArchivalTable = attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid));
					if(!archivalTablesList.contains(temp_ArchivalTable)){
						cleanUpId =   getArchivalTableEntries(monType+"#"+tablename+"#"+(archivalTableCount++), temp_ArchivalTable,qList, cleanUpId);
						archivalTablesList.add(temp_ArchivalTable);
					}
				}
				am_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+rowresourcetype+"','"+escapeSqlLiteral(attributename)+"',"+att_type+",'"+escapeSqlLiteral(displayName)+"','"+escapeSqlLiteral(unit)+"')";
				am_cam_attributes_entry  = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+temp_attid+",'"+escapeSqlLiteral(attributename)+"','"+escapeSqlLiteral(displayName)+"',"+att_type+","+tableid+","+displaytype+",'"+expression+"',"+graphtype+")";
				// For numeric attributes the short-name column holds the attribute name, not the
				// short-name list entry.
				String am_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES ("+temp_attid+",'"+dataTable+"','"+resid+"','"+attId+"','"+escapeSqlLiteral(value)+"','COLLECTIONTIME','"+attributeLevel+"','','"+temp_ArchivalTable+"','"+escapeSqlLiteral(attributename)+"','','"+enableThreshold+"')";
				String am_attributes_arch_entry = null;
				String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
				
				if(isMigrationNeeded && existingTableAttrList.contains(String.valueOf(temp_attid))){
					am_attributes_entry = ("update AM_ATTRIBUTES set RESOURCETYPE='"+rowresourcetype+"', ATTRIBUTE='"+escapeSqlLiteral(attributename)+"', TYPE="+att_type+", DISPLAYNAME='"+escapeSqlLiteral(displayName)+"', UNITS='"+escapeSqlLiteral(unit)+"'  where ATTRIBUTEID="+temp_attid);
					String[] extDetails = DBUtil.getAttributeExtDetails(String.valueOf(temp_attid));
					if(extDetails != null && extDetails.length > 0){
						am_attributes_ext_entry = "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+temp_ArchivalTable+"',DATATABLE='"+dataTable+"',RESID_COL='"+resid+"',ATTID_COL='"+attId+"',VALUE_COL='"+escapeSqlLiteral(value)+"',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='"+attributeLevel+"',EXPRESSION='',ATTRIBUTE_SHORTNAME='"+escapeSqlLiteral(attributename)+"',CONDITIONS='',ENABLE_THRESHOLD='"+enableThreshold+"' where ATTRIBUTEID="+temp_attid;
					}
				}

				qList.add(am_attributes_entry);
				qList.add(am_cam_attributes_entry);
				qList.add(am_attributes_ext_entry);
				if( isConfMonitor && ((attWithNoUnlimitedDataVsDTable == null) || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")))){
					am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getTabularTablePrefix(monType,tablename)+"',"+period+")";
					qList.add(am_attributes_arch_entry);
				}
				
				qList.add(att_tab_entry);
				if(!isMigrationNeeded || (isMigrationNeeded && !existingTableAttrList.contains(String.valueOf(temp_attid)))){
					String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
					depList.add(qry);
				}
				if((isConfMonitor)&& createNewMO.equals("NO")) {
					for(int j=0;j<al.size();j++) {
						String rcamapperentry_att = "insert into AM_RCAMAPPER values ("+al.get(j)+","+healthid+","+al.get(j)+","+temp_attid+")";
						qList.add(rcamapperentry_att);
					}
				}
				temp_attid = temp_attid+1;
			}
			// The batches run in this order: table-level statements first, so that archival tables
			// exist, then the attribute rows, then the dependency rows.
			AMBatchStmtExecutor.executeBatch(toinsert);
			AMBatchStmtExecutor.executeBatch(qList);
			AMBatchStmtExecutor.executeBatch(depList);
			// type still holds the Script Monitor literal set at the top, so this test concerns
			// that type rather than monType.
			if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
				AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
			}
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return true;
		} finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;

}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal. For example, O'Brien
	 * becomes O''Brien, and null stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * Returns max(column)+1 for any table. An empty table gives 1, because max is null, and a
	 * failure gives -1. For example, a maximum of 41 gives 42. Both names are concatenated into
	 * the query text.
	 */
	public static int getNextTableId(String tablename, String columnName) {
		int tableid = -1;
		ResultSet rs = null;
		try {
			String qry = "select max(" + columnName + ")+1 as tableid from "
					+ tablename;
			rs = AMConnectionPool.executeQueryStmt(qry);
			if (rs.next()) {
				String val = rs.getString(1);
				if ((val != null) && (!val.equals("NULL"))) {
					tableid = Integer.parseInt(val);
				} else {
					tableid = 1;
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return tableid;
	}

	/**
	 * Same calculation as getNextTableId, fixed to AM_DataCleanupInfo.ID.
	 */
	public static int getCleanUpId() {
		int tableid = -1;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try {
			String qry = "select max(ID)+1 as tableid from AM_DataCleanupInfo";
			rs = AMConnectionPool.executeQueryStmt(qry);
			if (rs.next()) {
				String val = rs.getString(1);
				if ((val != null) && (!val.equals("NULL"))) {
					tableid = Integer.parseInt(val);
				} else {
					tableid = 1;
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return tableid;
	}

	/**
	 * An existing table id of -1 means a new table row is created.
	 */
	public static synchronized boolean insertQMTableAttributes(
			ArrayList tableAttributes, String tablename, int resourceid,
			String delimiter, int mon_healthid, String toappend,
			Properties att_name_id_mapper, String t_availId, String t_hthId,
			String monType, String archivalTable) {
		return insertQMTableAttributes(tableAttributes, tablename, resourceid,
				delimiter, mon_healthid, toappend, att_name_id_mapper,
				t_availId, t_hthId, monType, archivalTable, -1);
	}

	/**
	 * Registers tabular attributes for script and query-monitor tables, using prepared batches. It
	 * can also add attributes to an existing table: then the stored primary column is refreshed,
	 * no availability or health rows are written, and the table's health must come from t_hthId.
	 * Candidate ids are cleared with deleteAttributes before they are used.
	 */
	public static synchronized boolean insertQMTableAttributes(
			ArrayList tableAttributes, String tablename, int resourceid,
			String delimiter, int mon_healthid, String toappend,
			Properties att_name_id_mapper, String t_availId, String t_hthId,
			String monType, String archivalTable, int existingtableId) {
		ArrayList sattributes = (ArrayList) tableAttributes.get(0);
		ArrayList nattributes = (ArrayList) tableAttributes.get(1);
		ArrayList pattributes = (ArrayList) tableAttributes.get(2);
		ArrayList sattributes_ids = null;
		ArrayList nattributes_ids = null;
		tablename = tablename.trim();
		monType = monType.trim();

		// Id lists are read only when the list has exactly five entries.
		if (tableAttributes.size() == 5) {
			sattributes_ids = (ArrayList) tableAttributes.get(3);
			nattributes_ids = (ArrayList) tableAttributes.get(4);
		}

		String primary_column = "";
		// An empty attribute set is rejected only for new tables. For an existing table the call
		// can still update its primary column.
		if (existingtableId == -1 && sattributes.size() == 0 && nattributes.size() == 0) {
			System.out
					.println("Either Primary Attributes or the combination of the String and Numeric Attributes size is 0 ->Insertion");
			return false;
		}
		for (int i = 0; i < pattributes.size(); i++) {
			primary_column = primary_column + pattributes.get(i);
			if (i != pattributes.size() - 1) {
				primary_column = primary_column + "#";
			}
		}
		int att_type = 3;
		AMConnectionPool.getInstance();
		String type = "Script Monitor";
		Statement toinsert = null;
		Statement depinsert = null;
		PreparedStatement attrInsert = null;
		PreparedStatement mappingInsert = null;
		PreparedStatement camAttrInsert = null;
		PreparedStatement strExtInsert = null;
		PreparedStatement numExtInsert = null;
		try {
			attrInsert = AMConnectionPool
					.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES(?,?,?,?,?)");
			camAttrInsert = AMConnectionPool
					.getPreparedStatement("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values(?,?,?,?,?,?,?,?)");
			strExtInsert = AMConnectionPool
					.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,'ROWID','ATTRIBUTEID','VALUE','COLLECTIONTIME','2','','Health','')");
			numExtInsert = AMConnectionPool
					.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,'RESID','ATTRIBUTEID','VALUE','COLLECTIONTIME','2','',?,?,'')");
			AMConnectionPool.getInstance();
			toinsert = AMConnectionPool.getConnection().createStatement();
			AMConnectionPool.getInstance();
			depinsert = AMConnectionPool.getConnection().createStatement();
			String key = getKeyValue(monType, tablename);
			String error_message = "";
			int tableid = -1;
			// The stored primary column is compared without regard to case, and it is updated only
			// when it differs.
			if (existingtableId != -1) {
				tableid = existingtableId;
				PreparedStatement ps =  null;
				ResultSet rs = null;
				String existingPrimaryColumn = null;
				try {
					
					ps = AMConnectionPool
							.getPreparedStatement("SELECT PRIMARY_COLUMN FROM AM_SCRIPT_TABLES WHERE TABLEID=?");
					ps.setInt(1, existingtableId);
					rs = AMConnectionPool.executeQuery(ps);
					if(rs.next())
					{
						existingPrimaryColumn = rs.getString("PRIMARY_COLUMN");
					}
					// The select statement is closed before ps is reused for the update. The
					// finally block closes the update statement and the result set.
					AMConnectionPool.closePreparedStatement(ps);
					if(existingPrimaryColumn != null && !existingPrimaryColumn.equalsIgnoreCase(primary_column))
					{
						ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SCRIPT_TABLES set PRIMARY_COLUMN = ? WHERE TABLEID=?");
						ps.setString(1, primary_column);
						ps.setInt(2, existingtableId);
						AMConnectionPool.executeUpdateStmt(ps);
					}
				}
				catch(Exception e)
				{
					AMLog.debug("NewMonitorUtil :: insertQMTableAttributes :: Error occured while updating primary column : "+e.getMessage());
					e.printStackTrace();
				}
				finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			} else {
				// The table row is inserted only when no row with this script id and table name
				// exists yet. The newly computed tableid is used for the attributes in either
				// case.
				tableid = getNextTableId("AM_SCRIPT_TABLES", "TABLEID");//Preparing Table for QMTableAttributes

				if (tableid != -1) {
					PreparedStatement ps = AMConnectionPool
							.getPreparedStatement("insert into AM_SCRIPT_TABLES(SCRIPTID,TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER,ERROR) values(?,?,?,?,?,?)");
					PreparedStatement ps1 = null;
					ResultSet rs_checkRows = null;
					try {
						ps1 = AMConnectionPool
								.getPreparedStatement("SELECT SCRIPTID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? AND TABLENAME=?");
						ps1.setInt(1, resourceid);
						ps1.setString(2, tablename);
						rs_checkRows = AMConnectionPool.executeQuery(ps1);
						if (!rs_checkRows.next()) {
							ps.setInt(1, resourceid);
							ps.setString(2, tablename);
							ps.setInt(3, tableid);
							ps.setString(4, primary_column);
							ps.setString(5, delimiter);
							ps.setString(6, error_message);
							AMConnectionPool.executeUpdateStmt(ps);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(rs_checkRows, ps1);
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
				else {
					return false;
				}

			}
			String am_cam_attributes_entry = "";
			int displaytype = 0;
			String expression = "";
			int graphtype = 0;
			// Availability takes the next free id. For new tables, deleteAttributes removes any
			// leftover AM_ATTRIBUTES and extension rows at that id, and the counter moves on to
			// health.
			int temp_attid = getAttributeId();// Preparing Attributes for QMTableAttributes
			long idToUpdateCache = temp_attid;
			int availabilityid = temp_attid;
			if (t_availId != null) {
				availabilityid = Integer.parseInt(t_availId);
			}
			if (existingtableId == -1) {
				deleteAttributes(availabilityid);// deletion method for attributes
				temp_attid++;
			}
			int healthid = temp_attid;
			if (t_hthId != null) {
				healthid = Integer.parseInt(t_hthId);
			}
			if (existingtableId == -1) {
				// For new tables, column rows, dependencies under the health id and
				// table-attribute rows are cleared for this table id, but only when some column
				// row already points at it.
				deleteDependency(tableid, healthid);//deletion method for dependency
			}
			// Unlike insertTableAttributes, every other type always gets <type>_<table>_ROW here.
			// There is no monitor-level case.
			String rowresourcetype = "SCRIPT_ROW";
			if (monType != null && monType.equals("QueryMonitor")) {
				rowresourcetype = "QueryMonitor_" + tablename + "_ROW";
			} else if (monType != null && monType.equals("Script Monitor")) {
				rowresourcetype = "SCRIPT_" + tablename + "_ROW";
			}
			else {
				rowresourcetype = monType + "_" + tablename + "_ROW";
			}

			Constants.addNewTypeinSet(rowresourcetype);
			String table_avail = "Custom_Row_Availability";
			table_avail = "Availability";
			// Same archival-name rules as insertTableAttributes: default per resource, caller
			// override, the usebaseidandtableid form, and a fallback when the pattern check fails.
			String arch_tname = "AM_" + resourceid + "_MinMaxAvgData";
			if (archivalTable != null) {
				arch_tname = archivalTable;
			}
			if (archivalTable != null
					&& archivalTable.equals("usebaseidandtableid")) {
				arch_tname = "AM_" + resourceid + "_" + tableid
						+ "_MinMaxAvgData";
			}
			arch_tname = AMSecurityUtil.matchTableNamePattern(arch_tname);
			if(arch_tname == null){
				arch_tname = "AM_" + resourceid + "_MinMaxAvgData";
			}
			// Custom types queue a mapping row, the create statement and two cleanup rows. These
			// cleanup inserts omit the ID column.
			if (monType != null && !monType.equals("QueryMonitor") && !monType.equals("Script Monitor")) {
				//Creating Archival Table For Custom Monitor
				mappingInsert = AMConnectionPool
						.getPreparedStatement("insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)");
				mappingInsert.setString(1, key);
				mappingInsert.setString(2, arch_tname);
				mappingInsert.addBatch();

				String archival_table = "create table "
						+ arch_tname
						+ "(ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,"
						+ "FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,"
						+ "THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,"
						+ "FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
				String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"
						+ arch_tname
						+ "','ARCHIVEDTIME','0','NotExecuted','3','1','"
						+ ReportUtil.checkHourlyScheduleInterval()
						+ "','DURATION=1')";
				String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"
						+ arch_tname
						+ "','ARCHIVEDTIME','0','NotExecuted','3','1','"
						+ ReportUtil.checkDailyScheduleInterval()
						+ "','DURATION=2')";

				toinsert.addBatch(archival_table);
				toinsert.addBatch(archival_table_cl_dur1);
				toinsert.addBatch(archival_table_cl_dur2);
			}
			// New tables get an availability row (type 1) and a health row (type 2) with extension
			// rows pointing at AM_ManagedObjectData, column rows with DISPLAYTYPE -1, a
			// health-to-availability dependency and two table-attribute rows. The secondary-level
			// caches are updated right away, before anything runs.
			if (existingtableId == -1) {
				attrInsert.setInt(1, availabilityid);//Table properties for Availability
				attrInsert.setString(2, rowresourcetype);
				attrInsert.setString(3, "Availability");
				attrInsert.setInt(4, 1);
				attrInsert.setString(5, "Availability");
				attrInsert.addBatch();
				String attr_avail_ext = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
						+ availabilityid
						+ ",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')";
				String am_table_avail = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
						+ availabilityid
						+ ",'Availability','Availability',1,"
						+ tableid
						+ ","
						+ -1
						+ ",'-1'," + -1 + ")";
				AMAttributesCache.addToSecondaryLevelAvailAttrCache(
						availabilityid, rowresourcetype);

				attrInsert.setInt(1, healthid);//Table properties for Health
				attrInsert.setString(2, rowresourcetype);
				attrInsert.setString(3, "Health");
				attrInsert.setInt(4, 2);
				attrInsert.setString(5, "Health");
				attrInsert.addBatch();
				String attr_health_ext = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
						+ healthid
						+ ",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')";

				String am_table_health = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
						+ healthid
						+ ",'Health','Health',2,"
						+ tableid
						+ ","
						+ -1 + ",'-1'," + -1 + ")";
				AMAttributesCache.addToSecondaryLevelHealthAttrCache(healthid,
						rowresourcetype);
				String health_avail_qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("
						+ healthid + "," + availabilityid + ")";
				String att_tab_entry_avail = "insert into AM_TABLE_ATTRIBUTES values("
						+ resourceid + "," + tableid + "," + availabilityid + ")";
				String att_tab_entry_hth = "insert into AM_TABLE_ATTRIBUTES values("
						+ resourceid + "," + tableid + "," + healthid + ")";

				// Moves past the health id so that the string attributes start after it.
				temp_attid++;
				toinsert.addBatch(attr_avail_ext);
				toinsert.addBatch(am_table_avail);
				
				toinsert.addBatch(attr_health_ext);
				toinsert.addBatch(am_table_health);
				
				toinsert.addBatch(health_avail_qry);
				toinsert.addBatch(att_tab_entry_avail);
				toinsert.addBatch(att_tab_entry_hth);
			}
			// The current counter id is cleared before the attribute takes its id, so that
			// rerunning for the same ids does not fail on leftover rows. Single quotes are removed
			// from names: Disk's becomes Disks.
			for (int i = 0; i < sattributes.size(); i++) {//Preparing the String attributes
				deleteAttributes(temp_attid);
				String attributename = (String) sattributes.get(i);
				if (attributename.trim().contains("'")) {
					attributename = attributename.replaceAll("'", "");
				}
				if (sattributes_ids != null) {
					temp_attid = Integer.parseInt((String) sattributes_ids
							.get(i));
				}
				att_name_id_mapper.setProperty(attributename, String
						.valueOf(temp_attid));
				attrInsert.setInt(1, temp_attid);
				attrInsert.setString(2, rowresourcetype);
				attrInsert.setString(3, attributename);
				attrInsert.setInt(4, att_type);
				attrInsert.setString(5, attributename);
				attrInsert.addBatch();
				strExtInsert.setInt(1, temp_attid);
				// String extension rows use AM_CAM_COLUMNAR_DATA plus toappend with the ROWID,
				// ATTRIBUTEID and VALUE columns fixed in the statement, and the fixed short name
				// Health.
				strExtInsert.setString(2, "AM_CAM_COLUMNAR_DATA" + toappend);
				strExtInsert.addBatch();

				camAttrInsert.setInt(1, temp_attid);
				camAttrInsert.setString(2, attributename);
				camAttrInsert.setString(3, attributename);
				camAttrInsert.setInt(4, att_type);
				camAttrInsert.setInt(5, tableid);
				camAttrInsert.setInt(6, displaytype);
				camAttrInsert.setString(7, expression);
				camAttrInsert.setInt(8, graphtype);
				camAttrInsert.addBatch();
				String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("
						+ resourceid + "," + tableid + "," + temp_attid + ")";
				toinsert.addBatch(att_tab_entry);

				// Each string attribute becomes a child of the table health id. The counter moves
				// on after each one.
				String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+ healthid + "," + temp_attid + ")";
				depinsert.addBatch(qry);
				temp_attid++;
			}
			// Numeric attributes are all type 0 here. The raw type 8 and configuration type 6 are
			// not applied in this method.
			att_type = 0;
			for (int i = 0; i < nattributes.size(); i++) {//Preparing the Numeric attributes
				deleteAttributes(temp_attid);
				String attributename = (String) nattributes.get(i);
				if (attributename.trim().contains("'")) {
					attributename = attributename.replaceAll("'", "");
				}
				if (nattributes_ids != null) {
					temp_attid = Integer.parseInt((String) nattributes_ids
							.get(i));
				}
				att_name_id_mapper.setProperty(attributename, String
						.valueOf(temp_attid));
				attrInsert.setInt(1, temp_attid);
				attrInsert.setString(2, rowresourcetype);
				attrInsert.setString(3, attributename);
				attrInsert.setInt(4, att_type);
				attrInsert.setString(5, attributename);
				attrInsert.addBatch();
				camAttrInsert.setInt(1, temp_attid);
				camAttrInsert.setString(2, attributename);
				camAttrInsert.setString(3, attributename);
				camAttrInsert.setInt(4, att_type);
				camAttrInsert.setInt(5, tableid);
				camAttrInsert.setInt(6, displaytype);
				camAttrInsert.setString(7, expression);
				camAttrInsert.setInt(8, graphtype);
				camAttrInsert.addBatch();
				numExtInsert.setInt(1, temp_attid);
				// Numeric extension rows use AM_SCRIPT_TABULAR_NUMERIC_DATA plus toappend, the
				// archival table chosen above, and the attribute name as short name.
				numExtInsert.setString(2, "AM_SCRIPT_TABULAR_NUMERIC_DATA" + toappend);
				numExtInsert.setString(3, arch_tname);
				numExtInsert.setString(4, attributename);
				numExtInsert.addBatch();

				String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("
						+ resourceid + "," + tableid + "," + temp_attid + ")";

				toinsert.addBatch(att_tab_entry);

				String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+ healthid + "," + temp_attid + ")";
				depinsert.addBatch(qry);
				temp_attid++;
			}
			// The batches run in this order: table statements, mapping, column rows, string
			// extensions, numeric extensions, then AM_ATTRIBUTES last. A failure here is printed
			// only, and the dependency batch still runs.
			try{
				toinsert.executeBatch();
				toinsert.clearBatch();
				if (mappingInsert != null) {
					mappingInsert.executeBatch();
					mappingInsert.clearBatch();
				}
				camAttrInsert.executeBatch();
				camAttrInsert.clearBatch();
				strExtInsert.executeBatch();
				strExtInsert.clearBatch();
				numExtInsert.executeBatch();
				numExtInsert.clearBatch();
				attrInsert.executeBatch();
				attrInsert.clearBatch();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// New tables hang their health id under the monitor's health id last, in the same
			// dependency batch.
			if (existingtableId == -1) {
				depinsert.addBatch("insert into AM_ATTRIBUTESDEPENDENCY VALUES("
						+ mon_healthid + "," + healthid + ")");
			}
			depinsert.executeBatch();
			depinsert.clearBatch();
			AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(attrInsert);
			AMConnectionPool.closePreparedStatement(mappingInsert);
			AMConnectionPool.closePreparedStatement(camAttrInsert);
			AMConnectionPool.closePreparedStatement(strExtInsert);
			AMConnectionPool.closePreparedStatement(numExtInsert);
			try {
				toinsert.close();
				depinsert.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		// Returns true after an exception as well. Only the two early checks return false.
		return true;
	}

    /**
     * Removes a table's column rows, the dependencies under its health id and its table-attribute
     * rows, but only when at least one column row exists for the group. The batch is run even when
     * it is empty.
     */
    public static void deleteDependency(int tableid, int healthid)
    {
        Statement todelete = null;
        String checkAttrib = "select ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where GROUPID="+tableid;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            todelete = AMConnectionPool.getConnection().createStatement();
            rs = AMConnectionPool.executeQueryStmt(checkAttrib);
            if(rs.next())
            {
                String am_table_avail = "delete from AM_CAM_DC_ATTRIBUTES where GROUPID="+tableid;
                todelete.addBatch(am_table_avail);
                String attr_dep = "delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid;
                todelete.addBatch(attr_dep);
                String table_attr = "delete from AM_TABLE_ATTRIBUTES where TABLEID="+tableid;
                todelete.addBatch(table_attr);
            }
            todelete.executeBatch();
            todelete.clearBatch();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                AMConnectionPool.closeResultSet(rs);
                todelete.close();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes the AM_ATTRIBUTES and AM_ATTRIBUTES_EXT rows of one id, if the attribute row exists.
     * Other tables that refer to the id are not touched here.
     */
    public static void deleteAttributes(int temp_attid)
    {
        String checkAttrib = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID="+temp_attid;
        Statement todelete = null;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            todelete = AMConnectionPool.getConnection().createStatement();
            rs = AMConnectionPool.executeQueryStmt(checkAttrib);
            if(rs.next())
            {
                String delAttr = "delete from AM_ATTRIBUTES where ATTRIBUTEID="+temp_attid;
                todelete.addBatch(delAttr);
                String delAttrExt = "delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+temp_attid;
                todelete.addBatch(delAttrExt);
            }
            todelete.executeBatch();
            todelete.clearBatch();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
               AMConnectionPool.closeResultSet(rs);
               todelete.close();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the next attribute id in the 20000+ range: the maximum plus 1, or 20001 when there
     * is no such id, the value is null or the text null, or the query fails. For example, a
     * maximum of 20500 gives 20501. Nothing reserves the id, so concurrent callers can only avoid
     * duplicates by serializing around it, as the synchronized insert methods do.
     */
    public static int getAttributeId(){

        ResultSet rs = null;
        AMConnectionPool.getInstance();
        String query = "select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
        int temp_attid = 20000;
        boolean empty_rs = true;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                if(rs.getString(1) != null){
                    if(!rs.getString(1).equalsIgnoreCase("null")){
                        empty_rs = false;
                        temp_attid = rs.getInt(1) + 1;
                    }
                    else{
                        temp_attid++;
                    }
                }
                else{
                    temp_attid++;
                }
            }
            else{
                temp_attid++;
            }
        }catch(SQLException sqlexc){
            temp_attid++;
            sqlexc.printStackTrace();
        }finally{
            try{
                // If the query threw, rs is null and close throws. This catch absorbs that.
                rs.close();
            }catch(Exception e){e.printStackTrace();}
        }
        return temp_attid;
    }


    /**
     * Writes the availability, health and response-time rows for a new monitor type, together with
     * their dependencies and archiving settings. grouptype chooses the pair of fixed parent ids
     * that the availability and health attributes hang under. For example, DBS gives 7010 and
     * 7011, and a null or unknown code keeps 7050 and 7051.
     */
    public static void healthAvailabilityEntry(String type,int availabilityid,int healthid,int responsetimeid,String grouptype){
        int group_avail = 7050;
        int group_health = 7051;
        if(grouptype != null) {
            if(grouptype.equals("APP"))
            {
                group_avail = 7000;
                group_health = 7001;
            }
            else if(grouptype.equals("MS"))
            {
                group_avail = 7070;
                group_health = 7071;
            }
            else if(grouptype.equals("DBS"))
            {
                group_avail = 7010;
                group_health = 7011;
            }
            else if(grouptype.equals("WEB"))
            {
                group_avail = 7040;
                group_health = 7041;
            }
            else if(grouptype.equals("SER"))
            {
                group_avail = 7030;
                group_health = 7031;
            }
            else if(grouptype.equals("SYS"))
            {
                group_avail = 7020;
                group_health = 7021;
            }
            else if(grouptype.equals("CAM"))
            {
                group_avail = 7050;
                group_health = 7051;
            }
            else if(grouptype.equals("ERP"))
            {
                group_avail = 3700;
                group_health = 3701;
            }
            else if(grouptype.equals("MOM"))
            {
                group_avail = 7052;
                group_health = 7053;
            }
            else if(grouptype.equals("VIR")){
           	 group_avail = 9500;
          	 group_health = 9501;
          }
            else if(grouptype.equals("CLD")){
              	 group_avail = 9630;
               	 group_health = 9631;
               }
            //Cloud Infra Monitor
            else if(grouptype.equals("CIF")) {
            		group_avail = 78777;
            		group_health = 78778;
            }
        }

        PreparedStatement attrInsert = null;
        PreparedStatement attrResp = null;
        try{

                       // One insert without units serves availability and health, and one with
                       // units serves response time, which is stored in ms.
                       attrInsert = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME)"      + " values (?,?,?,?,?)");
                       attrResp = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS)"      + " values (?,?,?,?,?,?)");
                       ArrayList<String> toinsertList = new ArrayList<String>();
                       // The response-time archival table and display name come from the
                       // configuration, falling back to AM_RESPONSETIME_MinMaxAvgData and Response
                       // Time.
                       String responseTimeArchivalTable = com.adventnet.appmanager.dbcache.ConfMonitorConfiguration.getInstance().getResponseTimeArchivalTable(type);
            if(responseTimeArchivalTable == null || responseTimeArchivalTable.trim().equals(""))
            {
            	responseTimeArchivalTable = "AM_RESPONSETIME_MinMaxAvgData";
            }
            String responseTimeDisplayName = com.adventnet.appmanager.dbcache.ConfMonitorConfiguration.getInstance().getAttributeDisplayName(type,"RESPONSETIMEID");
            if(responseTimeDisplayName == null || "".equals(responseTimeDisplayName.trim()))
            {
            	responseTimeDisplayName = "Response Time";
            }
               attrInsert.setInt(1,availabilityid);
               attrInsert.setString(2,type);
               attrInsert.setString(3,"Availability");
               attrInsert.setInt(4,1);
               attrInsert.setString(5,"Availability");
               attrInsert.addBatch();
               attrInsert.setInt(1,healthid);
               attrInsert.setString(2,type);
               attrInsert.setString(3,"Health");
               attrInsert.setInt(4,2);
               attrInsert.setString(5,"Health");
               attrInsert.addBatch();
               attrResp.setInt(1,responsetimeid);
               attrResp.setString(2,type);
               attrResp.setString(3,"ResponseTime");
               attrResp.setInt(4,0);
               attrResp.setString(5,responseTimeDisplayName);
               attrResp.setString(6,"ms");

                       int enableThresholdForResponseTimeAttribute = com.adventnet.appmanager.dbcache.ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(responsetimeid)) ? 1:0;
               	// The list holds the extension rows, the view rows, the archiver row for response
               	// time and dependencies. Health is parent of response time and availability, the
               	// group ids are parents of availability and health, and the fixed ids 17 and 18
               	// are parents of availability and health respectively.
               	toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+responsetimeid+",'AM_ManagedObjectData','RESID','-1','RESPONSETIME','COLLECTIONTIME','1','',1,1,'"+responseTimeArchivalTable+"','ResponseTime','',"+enableThresholdForResponseTimeAttribute+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+healthid+","+responsetimeid+")");//No I18N
               	toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+availabilityid+",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')");//No I18N
               	toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+healthid+",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')");//No I18N
               	toinsertList.add("INSERT INTO AM_MGVIEW VALUES("+availabilityid+",'NO','0','RAW')");
               	toinsertList.add("INSERT INTO AM_MGVIEW VALUES("+healthid+",'NO','0','RAW')");
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+group_avail+","+availabilityid+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+group_health+","+healthid+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(17,"+availabilityid+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(18,"+healthid+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+healthid+","+availabilityid+")");//No I18N
               	toinsertList.add("insert into AM_ArchiverConfig values ('AM_ManagedObjectData','RESPONSETIME','RESID',"+responsetimeid+")");

               // The two AM_ATTRIBUTES rows run as a batch, then the response-time row, then the
               // list. An exception skips everything that follows it.
               attrInsert.executeBatch();
               attrInsert.clearBatch();
               AMConnectionPool.executeUpdateStmt(attrResp);

               //here execute batch of toinsertList
               AMBatchStmtExecutor.executeBatch(toinsertList);
           // Only non-configuration types refresh the global cache with the three ids joined by
           // commas.
           if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
        	   AttributesGlobalCache.updateAttributesDetailsinCache(availabilityid+","+healthid+","+responsetimeid);
           }

        }catch(Exception e){
               AMLog.debug("Exception while Executing the batch for the montior type essential attributes entry");
            e.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(attrResp);
            AMConnectionPool.closePreparedStatement(attrInsert);
            try{
                // The availability listener is told about the id even if the inserts failed,
                // because this runs in finally.
                AMAvailabilityEventListener.updateAttributesList(String.valueOf(availabilityid));
            }catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns the ids of every managed object of the type as Strings, or an empty list when there
     * are none or the query fails.
     */
    public static ArrayList getResourceIds(String type){
        ArrayList al = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs =null;
        try{

                ps = AMConnectionPool.getPreparedStatement("select resourceid from AM_ManagedObject"+" where type=?");
                ps.setString(1,type);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){

                            al.add(String.valueOf(rs.getLong(1)));

                }

        }catch(Exception exc){
                exc.printStackTrace();
            }
            finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        return al;
    }

    /**
     * Maps Health, Availability and ResponseTime to their attribute ids for a resource type. Other
     * attributes are ignored, and if a name repeats the last row wins.
     */
    public static Properties getAttributeProps(String type){

        Properties p = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{

                    ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID,ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE =?");
                    ps.setString(1,type);
                    rs = AMConnectionPool.executeQuery(ps);
                    while(rs.next()){
                        if(rs.getString(2).equals("Health") || rs.getString(2).equals("Availability") ||rs.getString(2).equals("ResponseTime")){
                        p.setProperty(rs.getString(2),rs.getString(1));
                        }
                    }
                }catch(Exception exc){
                        exc.printStackTrace();
                    }finally {
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    }
        return p;

   }

    /**
     * Reads the stored arguments for editing, with passwords decoded and every column kept.
     */
    public static Properties getArgsasProps(String type,String resourceid){
        return getArgsasProps( type, resourceid, false);
    }


	/**
	 * Returns the argument values of a configuration-based monitor resource keyed by argument
	 * name. For a child monitor, the parent's argument row is read first and the child's row is
	 * laid over it. When showInDetailsPage is true, password arguments are removed, type 6
	 * arguments are usually removed, and null values appear as "" instead of being left out.
	 */
	public static Properties getArgsasProps(String type, String resourceid, boolean showInDetailsPage) {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		Properties p = new Properties();
		long typeid = -1;
		long childid = -1;
		long childtypeid = -1;
		String childType = type;
		boolean isPasswordPresent = false;
		String caseSensitivePassword = "";
		ArrayList pwdList = new ArrayList();
		ArrayList childpwdList = new ArrayList();
		String parenttype = null;
		long parentid = -1;
		long resId = -1;
		ResultSet rs = null;
		ResultSet rs1 = null;
		boolean isMonitorAddedByPrometheus=false;
		try {
			// A resource id that does not parse returns an empty Properties at once.
			resId = Long.parseLong(resourceid);
		} catch (Exception e) {
			AMLog.debug("NewMonitorUtil : getArgsasProps : Invalid resourceid is given " + resourceid);
			return p;
		}

		// Types without configuration return the empty Properties from the end of the method.
		if (DBUtil.isConfMonitorPresent(type)) {
			PreparedStatement ps_type = null;
			try {
				// TYPENAME is matched with like, so _ or % in a type name act as wildcards.
				String t1 = "select TYPEID,PARENTTYPE from AM_MONITOR_TYPES where TYPENAME" + " like ?";
				ps = AMConnectionPool.getPreparedStatement(t1);
				ps.setString(1, type);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					typeid = rs.getLong(1);
					childtypeid = typeid;
					parenttype = rs.getString(2);
					// if it is a child monitor
					if ((parenttype != null) && (!parenttype.trim().equals(""))) {
						String parentqry = "select PARENTID from AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo" + " where amo.RESOURCEID=apc.PARENTID and CHILDID=? and TYPE=?";
						ps1 = AMConnectionPool.getPreparedStatement(parentqry);
						ps1.setLong(1, resId);
						ps1.setString(2, parenttype);
						rs1 = AMConnectionPool.executeQuery(ps1);
						if (rs1.next()) {
							childid = resId;

							resId = rs1.getLong("PARENTID");// resId now refers to the parent monitor
						}
						// parent base type is going to be changed by the type of immediate parent
						if (childid != -1) {
							
							// The first result set is closed before rs is reused for the
							// parent-type lookup. The first statement stays open until the finally
							// block near the end.
							AMConnectionPool.closeResultSet(rs);
							
							String parentbasetypeqry = "select TYPEID from AM_MONITOR_TYPES where TYPENAME like ?";
							ps_type = AMConnectionPool.getPreparedStatement(parentbasetypeqry);
							ps_type.setString(1, parenttype);
							rs = AMConnectionPool.executeQuery(ps_type);
							if (rs.next()) {
								typeid = rs.getLong("TYPEID");
							}
							type = parenttype;
						}
						AMLog.debug("CONFEXT " + type + " " + resId + " " + typeid);
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps_type);
				AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
			}
			try {
				ArrayList<String> skipList = new ArrayList<String>();
				skipList.add("DNSMonitor");
				// Reads the argument row from AM_ARGS_<typeid>. The column names used below are
				// the argument names from getArgsforConfMon, so they must match the table's
				// columns.
				String q1 = "select * from AM_ARGS_" + typeid + " where resourceid=" + resId;

				rs1 = AMConnectionPool.executeQueryStmt(q1);
				ArrayList al = NewMonitorUtil.getArgsforConfMon(type);
				Properties tempProps = ConfMonitorConfiguration.getInstance().getHostDetails(type);
				// The configured host column's value is also copied to host, and to a for every
				// type except DNSMonitor.
				String hostNameColName = tempProps != null ? tempProps.getProperty("Name") : "";
		
				ArrayList args_names = (ArrayList) al.get(0);
				ArrayList args_type = (ArrayList) al.get(1);
				if (rs1.next()) {
					// The flag column in this check affects whether type 6 arguments stay visible
					// on the details page, and how host and port show for one server type.
					isMonitorAddedByPrometheus = args_names.contains("PrometheusSupported") && "true".equals(rs1.getString("PrometheusSupported"));
					for (int i = 0; i < args_names.size(); i++) {
						String temp = rs1.getString((String) args_names.get(i));
						String argument = (String) args_names.get(i);
						if (temp != null) {
							if(temp.indexOf("\\\\") != -1 && argument.equalsIgnoreCase("UserName")) { //handling decode for backslash
								temp = StrUtil.findReplace(temp, "\\\\", "\\");
							}

							p.setProperty(argument, temp);
							if (hostNameColName != null && hostNameColName.equals(argument)) {
								p.setProperty("host", temp);
								if (!skipList.contains(type)) {
									p.setProperty("a", temp);
								}
							}

							// An argument named port or port no, in any case, is also exposed as
							// port.
							if ("port".equalsIgnoreCase(argument) || "port no".equalsIgnoreCase(argument)) {
								p.setProperty("port", temp);
							}
						} else if(temp == null && showInDetailsPage) {
							p.setProperty(argument, "");
						}
						if("PrometheusSupported".equals(argument)) {
							isMonitorAddedByPrometheus="true".equals(temp);
						}
						// On the details page, type 6 arguments are removed unless the flag above
						// is set, and type 7 arguments are always removed. Otherwise type 7 names
						// are collected for decoding.
						if (args_type.get(i).toString().equals("6") && showInDetailsPage && !isMonitorAddedByPrometheus) {
							p.remove(argument);
						}
						if (args_type.get(i).toString().equals("7")) {
							if (showInDetailsPage) {
								p.remove(argument);
							} else {
								isPasswordPresent = true;
								caseSensitivePassword = (String) args_names.get(i);
								pwdList.add((String) args_names.get(i));
							}
						}
					}
					// For the one server type named here, the details page shows "-" for host and
					// port when the flag is set.
					if(showInDetailsPage && isMonitorAddedByPrometheus && "Tomcat-server".equals(type)) {
						p.setProperty("host", "-");
						p.setProperty("port", "-");
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs1);
			}
			ResultSet rs3 = null;
			try {
				if (isPasswordPresent) {
					// Password columns are decoded in one call and merged over the raw values.
					// caseSensitivePassword holds only the last password name found.
					Properties value = ConfMonitorUtil.getDecodedValue(caseSensitivePassword, typeid, resId, pwdList);
					p.putAll(value);
				}
				isPasswordPresent = false;
				// The child's own argument list is used for the overlay. When no parent was found,
				// childid stays -1 and the child query finds no row.
				ArrayList al = NewMonitorUtil.getArgsforConfMon(childType);
				if ((parenttype != null) && (!parenttype.trim().equals("")) && (al != null)) {

					String queryChildTable = "select * from AM_ARGS_" + childtypeid + " where resourceid=" + childid;
					ArrayList args_names = (ArrayList) al.get(0);
					ArrayList args_type = (ArrayList) al.get(1);
					if (args_names.size() > 0) {
						rs3 = AMConnectionPool.executeQueryStmt(queryChildTable);
						if (rs3.next()) {
							for (int i = 0; i < args_names.size(); i++) {
								String argument = (String) args_names.get(i);
								String temp = rs3.getString(argument);
								if (temp != null) {
									if(temp.indexOf("\\\\") != -1 && argument.equalsIgnoreCase("UserName")) { //handling decode for backslash
										temp = StrUtil.findReplace(temp, "\\\\", "\\");
									}
									// For the two server child types named here, only non-empty,
									// non-password child values overwrite the parent's, and child
									// passwords are not decoded. All other child types overwrite
									// with every non-null value.
									if (("WebSphere-server".equalsIgnoreCase(childType) || "JBOSS-server".equalsIgnoreCase(childType)) && !temp.isEmpty() && !args_type.get(i).toString().equals("7")) {
										p.setProperty((String) args_names.get(i), temp);
									}
									if (!"WebSphere-server".equalsIgnoreCase(childType) && !"JBOSS-server".equalsIgnoreCase(childType)) {
										p.setProperty((String) args_names.get(i), temp);
									}
								} else if(temp == null && showInDetailsPage) {
									p.setProperty(argument, "");
								}
								if (args_type.get(i).toString().equals("6") && showInDetailsPage) {
									p.remove((String) args_names.get(i));
								}
								if (args_type.get(i).toString().equals("7")) {
									if (!"WebSphere-server".equalsIgnoreCase(childType) && !"JBOSS-server".equalsIgnoreCase(childType)) {
										if (showInDetailsPage) {
											p.remove((String) args_names.get(i));
										} else {
											isPasswordPresent = true;
											caseSensitivePassword = (String) args_names.get(i);
											childpwdList.add((String) args_names.get(i));

										}
									}
								}
							}

						}
						// Child passwords are decoded with the child type id and child resource
						// id, and they replace the parent's values for the same names.
						if (isPasswordPresent) {
							Properties value = ConfMonitorUtil.getDecodedValue(caseSensitivePassword, childtypeid, childid, childpwdList);
							p.putAll(value);
						}

					}

				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs3);
				AMConnectionPool.closePreparedStatement(ps);
			}
			
			// The rumAgent argument defaults to -1 when it is missing.
			if ("RUM".equalsIgnoreCase(type)) {
				p.setProperty("rumAgent", p.getProperty("rumAgent", "-1"));
			}
		}

		return p;
	}
	/**
	 * Returns the highest group id in the caption table for a type id (the parameter name says
	 * resource), or 0 when there is none or the query fails.
	 */
	private static int getExistingGroupID(int resourceid)
    {
    	int count=0;
    	AMConnectionPool.getInstance();
    	try {
    		String q1 ="select max(groupid) from AM_CUSTOM_MONITOR_GROUPS_CAPTION where typeid="+resourceid;
			ResultSet rs=AMConnectionPool.executeQueryStmt(q1);
			if(rs.next())
			{
				if(rs.getString(1)!=null && !rs.getString(1).equalsIgnoreCase("null"))count=rs.getInt(1);
				rs.close();
				
			}
    	}catch(Exception exc)
    	{
    		exc.printStackTrace();
    	}
    	
    	return count;
    }

	/**
	 * Rewrites existing attribute rows in place. No mapper, caption or RCA rows are added.
	 */
	public static int updateAttributes(int resourceid, ArrayList num_str, String type, String toappend, Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend, att_name_id_mapper, amcreated, idList, num_id_list, str_id_list, archivalTable, true, false);
	}

	/**
	 * Inserts new attribute rows along with the mapper, caption and RCA entries.
	 */
	public static int insertAttributes(int resourceid, ArrayList num_str, String type, String toappend, Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend, att_name_id_mapper, amcreated, idList, num_id_list, str_id_list, archivalTable, false, false);
	}

	/**
	 * Rewrites the attribute rows and also inserts the mapper rows, as for a new monitor.
	 */
	public static int migrateAttributes(int resourceid, ArrayList num_str, String type, String toappend, Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend, att_name_id_mapper, amcreated, idList, num_id_list, str_id_list, archivalTable, false, true);
	}


	// Builds the SQL statements that insert or update monitor attributes and runs them as one batch.
	public static synchronized int updateOrInsertAttributes(int resourceid, ArrayList num_str, String type, String toappend,
			Properties att_name_id_mapper, String amcreated, ArrayList idList, ArrayList num_id_list,
			ArrayList str_id_list, String archivalTable,boolean isUpdate, boolean isMigration) {
			int temp_attid=getAttributeId();// first attribute id to assign
			// The first allocated id is kept so that the global cache can be refreshed from it at
			// the end.
			long idToUpdateCache = temp_attid;
			// Every type except Script Monitor later gets RCA mapper rows for all of its existing
			// resources, but only on a plain insert.
			boolean insertResourcesAgain = false;
			if (type !=null && !type.equals("Script Monitor")) {
			insertResourcesAgain = true;
			}
		// idList must hold the health id at index 1. It becomes the parent of every attribute and
		// is also the return value.
		int healthid=Integer.parseInt((String) idList.get(1));//Id of the Resource Health Score Attribute
		ArrayList stringattributes=(ArrayList)num_str.get(0);
		ArrayList numericattributes=(ArrayList)num_str.get(1);
		ArrayList stringattributes_disp = new ArrayList();
		ArrayList configattributes = new ArrayList();
		ArrayList numericattributes_disp = new ArrayList();
		ArrayList numericattributes_units = new ArrayList();
		Properties attIdVsArchivalTableName = ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(type);
		Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(type);
		int cleanUpId = NewMonitorUtil.getNextTableId("AM_DataCleanupInfo", "ID");
		ArrayList archivalTablesList = NewMonitorUtil.getExistingArchivalTableList(type);
		int archivalTableCount = (archivalTablesList == null || archivalTablesList.isEmpty()) ? 1 : (archivalTablesList.size() + 1);
		ArrayList numericattributes_shortname = new ArrayList();
		ArrayList stringattributes_shortname = new ArrayList();
		// With eight entries the layout is: 0 string names, 1 numeric names, 2 string display
		// names, 3 numeric display names, 4 numeric units, 5 configuration ids, 6 string short
		// names, 7 numeric short names. With any other size, the display and short names equal the
		// names, units are blank and there are no configuration ids.
		if (num_str.size() == 8) {
			stringattributes_disp = (ArrayList)num_str.get(2);
			numericattributes_disp = (ArrayList)num_str.get(3);
			numericattributes_units = (ArrayList)num_str.get(4);
			configattributes = (ArrayList)num_str.get(5);
			stringattributes_shortname = (ArrayList) num_str.get(6);
			numericattributes_shortname = (ArrayList) num_str.get(7);
		}
		else {
			stringattributes_disp = (ArrayList)num_str.get(0);
			numericattributes_disp = (ArrayList)num_str.get(1);
			for(int i=0; i<numericattributes_disp.size(); i++) {
				numericattributes_units.add("");
			}
			stringattributes_shortname = stringattributes_disp;
			numericattributes_shortname = numericattributes_disp;
		}
		/**
		 * Period is 1 by default and 2 for monitor types with daily periodicity
		 */
		int period = 1;
		// Daily types use period 2 for their per-period data tables and archival rows. All others
		// use 1.
		if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(type)){
			period = 2;
		}
		 try {
			 ArrayList<String> toinsertList=new ArrayList<>();
			 int att_type=3;
			if(type==null){type="Script Monitor";}
//STRING TYPE
			String attributename="";
			String displayname="";
			// Each string attribute is built inside its own try, so an error drops only that
			// attribute.
			for(int i=0;i<stringattributes.size();i++)//adding rows to the child table/monitor group
			{	
				 try
					{				
			att_type=3;
			attributename=(String)stringattributes.get(i);
			// A blank name skips the rest of the loop body, including the counter increment, so
			// the next attribute takes the same counter id.
			if("".equals(attributename.trim()))
				continue;
			displayname=(String)stringattributes_disp.get(i);	
			String shortname = (String)stringattributes_shortname.get(i);
			if(shortname.equals("")) {shortname = attributename;}
			if (str_id_list !=null) {
			temp_attid = Integer.parseInt((String)str_id_list.get(i));
			}
			// Ids in the configuration list become the configuration string type 5.
			if (configattributes !=null && configattributes.contains(temp_attid + "")) {
				att_type =5;
			}
			
			//String-type attributes of QueryMonitor are treated as non conf attributes
			boolean isConfMonitor = false;
			if (amcreated.equals("YES") && !type.equals("QueryMonitor")) {
					isConfMonitor = true;	
			}
			
			 String dataTable = null;
	 			String attidCol = "ATTRIBUTEID";
	 			String validCol = "VALUE";
			// Non-configuration strings go to AM_Script_String_Data plus toappend. Configuration
			// strings other than type 5 use their own table or the current scalar table, with one
			// column per attribute. Type 5 uses AM_CONFIGURATION_INFO with CONFVALUE.
			if(!isConfMonitor){
				dataTable="AM_Script_String_Data"+toappend;
	 			attidCol = "ATTRIBUTEID";
	 			validCol = "VALUE";
			}else if (isConfMonitor && att_type!=5){
				if(attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")){
					dataTable = attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"");
				} else {
					dataTable = ConfMonitorUtil.getInstance().getCurrentScalarTableName(type, period);
				}	
	 			attidCol = "-1";
	 			validCol = attributename;
			}else {
	 			attidCol = "ATTRIBUTEID";
	 			validCol = "CONFVALUE";
				dataTable = "AM_CONFIGURATION_INFO";
			}
			String exp="";
			String enableThreshold ="0";
			enableThreshold =  ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid))?"1":"0";
			
			att_name_id_mapper.setProperty(attributename,String.valueOf(temp_attid));
		String am_attribtues_entry="INSERT INTO AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values("+temp_attid+",'"+type+"','"+attributename+"',"+att_type+",'"+displayname+ "')";
		String attributesdependency="INSERT INTO AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+(temp_attid)+")";
		String am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES ("+temp_attid+",'"+dataTable+"','"+"RESOURCEID"+"','"+attidCol+"','"+validCol+"','"+"COLLECTIONTIME"+"','1','"+exp+"','"+ shortname+ "','','" + enableThreshold + "')";
		
				// Mapper rows are queued only for inserts and migrations. A plain update leaves
				// the existing mapper rows alone.
				String resource_attribute_mapper="INSERT INTO AM_Script_Resource_Attributes_Mapper values("+resourceid+","+temp_attid+",'0')";
			
			if(isMigration||!isUpdate){
				resource_attribute_mapper="INSERT INTO AM_Script_Resource_Attributes_Mapper values("+resourceid+","+temp_attid+",'0')";
				toinsertList.add(resource_attribute_mapper);
		   }
		   // For updates and migrations, the attribute, dependency and extension statements become
		   // UPDATEs keyed by attribute id, and the dependency update moves the attribute under
		   // the given health id.
		   if(isUpdate || isMigration){
				 am_attribtues_entry="UPDATE AM_ATTRIBUTES SET RESOURCETYPE='"+type+"',ATTRIBUTE='"+attributename+"',TYPE="+att_type+",DISPLAYNAME='"+displayname+"' WHERE ATTRIBUTEID="+temp_attid;
				 attributesdependency="UPDATE AM_ATTRIBUTESDEPENDENCY SET PARENTID="+healthid+" WHERE CHILDID="+temp_attid;
				 am_att_ext_entry = "UPDATE AM_ATTRIBUTES_EXT SET ARCHIVEDDATA_TABLENAME='"+archivalTable+"',DATATABLE='"+dataTable+"',RESID_COL='"+"RESOURCEID"+"',ATTID_COL='"+attidCol+"',VALUE_COL='"+validCol+"',COLTIME_VAL='"+"COLLECTIONTIME"+"',ATTRIBUTE_LEVEL=1,EXPRESSION='"+exp+"',ATTRIBUTE_SHORTNAME='"+ shortname+ "',CONDITIONS='',ENABLE_THRESHOLD='" + enableThreshold + "' WHERE ATTRIBUTEID="+temp_attid;
  		   }
			toinsertList.add(am_attribtues_entry);
			toinsertList.add(attributesdependency);
			toinsertList.add(am_att_ext_entry);
			// Configuration attributes that use the shared scalar tables get an archival row with
			// the scalar prefix and period, rewritten in place on update.
			if(amcreated.equals("YES") && !type.equals("QueryMonitor") && (attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")))) {
				String am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getScalarTablePrefix(type)+"',"+period+")";
				if(isUpdate) {
					am_attributes_arch_entry = "UPDATE AM_ATTRIBUTES_ARCHIVAL SET ARCHIVETABLE_PREFIX='"+ConfMonitorUtil.getInstance().getScalarTablePrefix(type)+"',PERIODICITY="+period+" WHERE ATTRIBUTEID="+temp_attid;
				}
				toinsertList.add(am_attributes_arch_entry);
			}
			// The statement sent to EnterpriseUtil.addUpdateQueryToFile is a MySQL-style replace
			// into. On managed servers whose admin database is not MySQL, a delete followed by an
			// insert is sent instead.
			resource_attribute_mapper="replace into AM_Script_Resource_Attributes_Mapper values("+resourceid+","+temp_attid+",'0')";

			AMLog.audit("NewMonitorUtil :: InsertAttributes : admindbserver in NewMonitorUtil--------->"+DBQueryUtil.getAdminDBType());
			if(EnterpriseUtil.isManagedServer() && !DBQueryUtil.isAdminMysql()){
				resource_attribute_mapper="delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID="+resourceid+" and ATTRIBUTEID="+temp_attid;
				EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);
				resource_attribute_mapper = "insert into AM_Script_Resource_Attributes_Mapper values("+resourceid+","+temp_attid+",'0')";
			}
			EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);
			// RCA mapper rows for the monitor are added only when RCA is enabled and this is not
			// an update.
			if(FaultUtil.isRCAEnabled() && !isUpdate){
				String rcamapperentry_att="insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+temp_attid+")";
				toinsertList.add(rcamapperentry_att);
			}
			
		} catch(Exception exc)
			{
				exc.printStackTrace();
			AMLog.debug("insertAttributes"+exc.getMessage());
			}			
				// The counter moves on only when no explicit id list was given.
				if(str_id_list==null){temp_attid++;}
	}
		 att_type=0;
		 // The default archival table is built from toappend, for example AM_10001_MinMaxAvgData
		 // for _10001. A caller-supplied name replaces it.
		 String arch_table = "AM"+toappend+"_MinMaxAvgData";
		 if(archivalTable!=null)
			{
			 arch_table=archivalTable; 
			}
//NUMERIC TYPE
		 int groupcount=0;
		 // Script types, those with amcreated NO, number their UI groups from the current highest
		 // group. With an existing maximum of 3, the first new numeric attribute gets group 4 and
		 // the next 5.
		 if(amcreated.equals("NO")){
				groupcount = NewMonitorUtil.getExistingGroupID(resourceid);
		 }
		 for(int i=0;i<numericattributes.size();i++)
	{

		 try
			{	
		attributename=(String)numericattributes.get(i);
		if("".equals(attributename.trim()))
			continue;
		displayname=(String)numericattributes_disp.get(i);
		String shortName = (String)numericattributes_shortname.get(i);
		if(shortName.equals("")) {shortName = attributename;}
		String unit = (String)numericattributes_units.get(i);
		if(unit == null || (unit.trim().equals("-"))) {
			unit = "";
		}
		// With explicit ids, ids under SCALARRAWATTRIBUTELIST become type 8 and configuration ids
		// become 6. The configuration check comes last and wins. Without ids the type stays 0.
		if (num_id_list!=null) {
		temp_attid = Integer.parseInt((String)num_id_list.get(i));
		HashMap dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(type);
		ArrayList scalarrawattlist = null;
		if (dataMap !=null && dataMap.containsKey("SCALARRAWATTRIBUTELIST")) {
		scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
		}
		//Keeping scalar raw data attribute types as 8 instead of 0
		if (scalarrawattlist !=null && scalarrawattlist.contains(temp_attid+"")) {
			att_type = 8;
		}
		else {
			att_type = 0;
		}
		if (configattributes !=null && configattributes.contains(temp_attid + "")) {
			att_type =6;
		}
		}
		String dataTable = null;
		if(att_type == 6){
			dataTable="AM_CONFIGURATION_INFO";
		}else{
			if (amcreated!=null && amcreated.equals("YES") && !type.equals("QueryMonitor")) {
				if(attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")){
					dataTable = attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"");
				} else {
					dataTable = ConfMonitorUtil.getInstance().getCurrentScalarTableName(type, period);
				}
			} else {
				dataTable="AM_Script_Numeric_Data"+toappend;
			}
		}
		
		att_name_id_mapper.setProperty(attributename,String.valueOf(temp_attid));
		String am_attribtues_entry="insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+type+"','"+attributename+"',"+att_type+",'"+displayname+"','"+unit+"')";
		String resource_attribute_mapper="insert into AM_Script_Resource_Attributes_Mapper values("+resourceid+","+temp_attid+",'0')";
		String attributesdependency="insert into AM_ATTRIBUTESDEPENDENCY VALUES (" +healthid+","+temp_attid+")";
		String am_att_ext_entry = null;
		String enableThreshold ="0";
		enableThreshold =  ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid))?"1":"0";
		String am_attributes_arch_entry = null;
		String attdidCol = "-1";
		String temp_ArchivalTable = arch_table;
		// For configuration type 6, attributename is overwritten with CONFVALUE. The value column
		// therefore reads CONFVALUE, while the UPDATE below takes the real name again from the
		// list.
		if(amcreated!=null && amcreated.equals("YES") && !type.equals("QueryMonitor")) {
			if(att_type == 6){
				attdidCol = "ATTRIBUTEID";
				attributename = "CONFVALUE";
			}
			else{
				attdidCol = "-1";
			}
			try {
				// Per-attribute archival tables work as in insertTableAttributes, except that the
				// mapping name is type#<count> without a table part.
				if(attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty(temp_attid+"").trim().equals("") && !arch_table.equals(attIdVsArchivalTableName.getProperty(temp_attid+""))) {
					temp_ArchivalTable = attIdVsArchivalTableName.getProperty(temp_attid+"");
					if(!archivalTablesList.contains(temp_ArchivalTable)) {
						cleanUpId = NewMonitorUtil.getArchivalTableEntries(type+"#"+archivalTableCount++, temp_ArchivalTable, toinsertList, cleanUpId);
						archivalTablesList.add(temp_ArchivalTable);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES ("+temp_attid+",'"+dataTable+"','"+"RESOURCEID"+"','"+attdidCol+"','"+attributename+"','"+"COLLECTIONTIME"+"','1','','"+temp_ArchivalTable+"','"+shortName+"','','" + enableThreshold + "')";
			if(attWithNoUnlimitedDataVsDTable == null || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+""))) {
				am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getScalarTablePrefix(type)+"',"+period+")";
				if(isUpdate) {
					am_attributes_arch_entry = "UPDATE AM_ATTRIBUTES_ARCHIVAL SET ARCHIVETABLE_PREFIX='"+ConfMonitorUtil.getInstance().getScalarTablePrefix(type)+"',PERIODICITY="+period+" WHERE ATTRIBUTEID="+temp_attid;
				}
				toinsertList.add(am_attributes_arch_entry);
			}
		}
		else {
			// Non-configuration numeric attributes use fixed ATTRIBUTEID and VALUE columns, the
			// default archival table, and the attribute name as short name.
			am_att_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES ("+temp_attid+",'"+dataTable+"','"+"RESOURCEID"+"','"+"ATTRIBUTEID"+"','"+"VALUE"+"','"+"COLLECTIONTIME"+"','1','','"+arch_table+"','"+attributename+"','','" + enableThreshold + "')";
		}
		
		if(isMigration||!isUpdate){
				resource_attribute_mapper="INSERT INTO AM_Script_Resource_Attributes_Mapper values("+resourceid+","+temp_attid+",'0')";
				toinsertList.add(resource_attribute_mapper);
		   }
		   if(isUpdate || isMigration){
				 am_attribtues_entry="UPDATE AM_ATTRIBUTES SET RESOURCETYPE='"+type+"',ATTRIBUTE='"+(String)numericattributes.get(i)+"',TYPE="+att_type+",DISPLAYNAME='"+displayname+"',UNITS='"+unit+"' WHERE ATTRIBUTEID="+temp_attid;
				 attributesdependency="UPDATE AM_ATTRIBUTESDEPENDENCY SET PARENTID="+healthid+" WHERE CHILDID="+temp_attid;
				 am_att_ext_entry = "UPDATE AM_ATTRIBUTES_EXT SET ARCHIVEDDATA_TABLENAME='"+temp_ArchivalTable+"',DATATABLE='"+dataTable+"',RESID_COL='"+"RESOURCEID"+"',ATTID_COL='"+attdidCol+"',VALUE_COL='"+attributename+"',COLTIME_VAL='"+"COLLECTIONTIME"+"',ATTRIBUTE_LEVEL=1,EXPRESSION='',ATTRIBUTE_SHORTNAME='"+ shortName+ "',CONDITIONS='',ENABLE_THRESHOLD='" + enableThreshold + "' WHERE ATTRIBUTEID="+temp_attid;
		   }
		toinsertList.add(am_attribtues_entry);
		toinsertList.add(attributesdependency);		
		toinsertList.add(am_att_ext_entry);
		
		// Only new script-type attributes get a caption row and a definition row, each in its own
		// group number.
		if(amcreated!=null && amcreated.equals("NO") && !isUpdate) {
			String ui_q1 = "insert into AM_CUSTOM_MONITOR_GROUPS_CAPTION values("+resourceid+","+(groupcount+1)+",'"+displayname+"',2,'')";
			String ui_q2 = "insert into AM_CUSTOM_MONITOR_GROUPS_DEFINITION values("+resourceid+","+(groupcount+1)+","+temp_attid+",1)";
			toinsertList.add(ui_q1);
			toinsertList.add(ui_q2);
			groupcount = groupcount+1;
		}
		resource_attribute_mapper="replace into AM_Script_Resource_Attributes_Mapper values("+resourceid+","+temp_attid+",'0')";
		// On updates, the replace-into form is always the one sent. The managed-server delete and
		// insert pair applies only to inserts.
		if(!isUpdate){
			if(EnterpriseUtil.isManagedServer()){
				if(!DBQueryUtil.isAdminMysql()){
				resource_attribute_mapper="delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID="+resourceid+" and ATTRIBUTEID="+temp_attid;
				EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);
				resource_attribute_mapper = "insert into AM_Script_Resource_Attributes_Mapper values("+resourceid+","+temp_attid+",'0')";
				}			
			}
		}
		EnterpriseUtil.addUpdateQueryToFile(resource_attribute_mapper);		
		if(FaultUtil.isRCAEnabled() && !isUpdate){
			String rcamapperentry_att="insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+temp_attid+")";
			toinsertList.add(rcamapperentry_att);
		}
		
	} catch(Exception exc)
		{
			AMLog.debug("insertAttributes"+exc.getMessage());
			exc.printStackTrace();
		}
		// As with strings, a blank name skips this increment, and explicit ids make it
		// unnecessary.
		if(num_id_list==null){temp_attid++;}
}

		// Everything collected in both loops runs as one batch. Then, on a plain insert of a
		// non-script type with explicit ids, every existing resource of the type gets RCA mapper
		// rows under the health id.
		try {
			AMBatchStmtExecutor.executeBatch(toinsertList);
			if (insertResourcesAgain && !isMigration && !isUpdate) {
				ArrayList attr_list = new ArrayList();
				if (str_id_list != null) {
					attr_list.addAll(str_id_list);
				}
				if (num_id_list != null) {
					attr_list.addAll(num_id_list);
				}
				if (attr_list.size() > 0) {
					Vector resIds = DBUtil.getResIdsOfGivenResTypes(type);
					DBUtil.addEntriesInRCAMapper(resIds, attr_list, healthid);
				}
			}
			if (!ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
				AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
			}
		} catch (Exception e1) {
			AMLog.debug("Problem in executing the queries in the Batch statement");
			e1.printStackTrace();
		}
	} catch(Exception exc){AMLog.debug("Excpetion in the Insert Queries for the attributes");exc.printStackTrace();}

		// The health id is returned even when statements failed, because the errors are only
		// logged.
		return healthid;	
	}

    /**
     * Creates the four raw data tables of a type (tabular numeric, columnar string, scalar
     * numeric, scalar string, each suffixed with the type id), its archival table, and the cleanup
     * rows for them. Each statement runs on its own and a failure is only logged, so true means
     * that all statements were attempted.
     */
    public static synchronized boolean createDataTables(int typeid,String resourcetype,String archivalTable)
    {
        ArrayList<String> qList=null;
        boolean tablescreated=false;
        String arch_table = "AM_"+typeid+"_MinMaxAvgData";
        if(archivalTable!=null){
            arch_table = archivalTable;
        }
        // Types flagged YES for large data store scalar strings as TEXT. Others use VARCHAR(255).
        String largeDataType=ConfMonitorConfiguration.getInstance().getLargeDataType(resourcetype);
        int rawDataCleanupTime=5;
        try{
            // The raw-data cleanup interval comes from the server setting. It stays 5 when the
            // setting is missing or not a number.
            rawDataCleanupTime=Integer.parseInt(DBUtil.getServerConfigValue("am.rawdata.cleanuptime"));
        }catch(Exception e){
            e.printStackTrace();
            }
        
        
        
       try{
            String tab_num="";
            String tab_str="";
            String scal_num="";
            String scal_str="";
            String archival_table="";
            
            String tab_num_cl="";
            String tab_str_cl="";
            String scal_num_cl="";
            String scal_str_cl="";
            String archival_table_cl_dur1="";
            String archival_table_cl_dur2="";
            
            boolean isConfMonitor=false;
            int cleanUpId=getNextTableId("AM_DataCleanupInfo","ID");
            
            
            
            // On mssql, numbers use numeric(38,2) and long strings VARCHAR(max). Other databases
            // use float(53) and TEXT.
            if (DBQueryUtil.getDBType().equals("mssql")) 
            {
                tab_num="create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID int not null,ATTRIBUTEID int not null,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
                tab_str="create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE VARCHAR(max),primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
                scal_num="create table AM_Script_Numeric_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                if(largeDataType!=null && largeDataType.trim().equalsIgnoreCase("YES"))
                {
                    scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE TEXT,COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                }
                else
                {
                    scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE VARCHAR(255),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                }
                archival_table="create table "+arch_table+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                
                //raw data cleanup entries
                tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                scal_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_Script_Numeric_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                scal_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_Script_String_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                //archival data cleanup entries
                archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'AM_"+typeid+"_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
                archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'AM_"+typeid+"_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
            }
            else
            {
                tab_num="create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID int not null,ATTRIBUTEID int not null,VALUE float(53),ORIGINAL_VALUE float(53),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
                tab_str="create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE TEXT,primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
                scal_num="create table AM_Script_Numeric_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE float(53),ORIGINAL_VALUE float(53),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                if(largeDataType!=null && largeDataType.trim().equalsIgnoreCase("YES"))
                {
                    scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE TEXT,COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                }
                else
                {
                    scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE VARCHAR(255),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                }
              // A type counts as a configuration monitor when AMCREATED is YES and it is not the
              // query monitor. That decides below whether the raw-table cleanup rows are queued.
              Properties amProps = getClass(resourcetype);
                if(amProps!=null && amProps.getProperty("amcreated").equals("YES")&& !resourcetype.equals("QueryMonitor")){
                    isConfMonitor=true;
                }
                 archival_table="create table "+arch_table+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                
                //raw data cleanup entries
                tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                scal_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_Script_Numeric_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                scal_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_Script_String_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                //archival data cleanup entries
                archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'AM_"+typeid+"_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
                archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'AM_"+typeid+"_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
            }
            qList=new ArrayList<String>();
            qList.add(tab_num);
            qList.add(tab_str);
            qList.add(scal_num);
            qList.add(scal_str);
            // The two shared archival tables named here are never created again, compared without
            // regard to case. The archival cleanup rows still name AM_<typeid>_MinMaxAvgData,
            // whichever archival table is used.
            if(!arch_table.equalsIgnoreCase("am_responsetime_minmaxavgdata") && !arch_table.equalsIgnoreCase("am_minmaxavgdata")){
                qList.add(archival_table);
            }
            if(!isConfMonitor) {
                qList.add(tab_num_cl);
                qList.add(tab_str_cl);
                qList.add(scal_num_cl);
                qList.add(scal_str_cl);
            }
            qList.add(archival_table_cl_dur1);
            qList.add(archival_table_cl_dur2);
            
            AMConnectionPool cPool=AMConnectionPool.getInstance();
            // Each statement runs independently, so a table that already exists only logs an error
            // and the rest still run.
            for(int i=0;i<qList.size();i++){
            
                 try{
                cPool.executeUpdateStmt(qList.get(i));
                }catch(Exception e){
                AMLog.debug("#### creation of datatables failed===>"+qList.get(i));
                e.printStackTrace();
                }

            }
            tablescreated=true;
            
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        return tablescreated;
    }
    /**
     * Inserts the AM_MONITOR_TYPES row for a new type and maps the type to its scheduler group.
     * The insert is positional, so it depends on the table's column order: three columns are fixed
     * to 'NO', '' and '', and the parent type goes last or is SQL NULL. A configured subgroup
     * different from the type gets its own scheduler mapping as well.
     */
    public static void typeMapping(int typeid,String resourcetype,String baseType,String res_group,String delimiter,String version)
    {
        PreparedStatement ps=null;
        try
        {
            // The managed-server index is stored as the fourth column.
            int masid=EnterpriseUtil.getManagedServerIndex();
            ps=AMConnectionPool.getPreparedStatement("insert into AM_MONITOR_TYPES values(?,?,?,?,?,'NO','','',?,?)");
            ps.setInt(1,typeid);
            ps.setString(2,resourcetype);
            ps.setString(3,baseType);
            ps.setInt(4,masid);
            ps.setString(5,delimiter);
            ps.setString(6,version);
            String parenttype=ConfMonitorConfiguration.getInstance().getParentType(resourcetype);
            if(parenttype!=null)
            {   
                ps.setString(7,parenttype);
            }
            else
            {
                ps.setNull(7,java.sql.Types.VARCHAR);
            }
            ps.executeUpdate();
            //Adding the mapping to the table AM_SCHEDULER_RESOURCETYPE
            addScheduleResTypeMapping(resourcetype,res_group);
            
            String subGroup=ConfMonitorConfiguration.getInstance().getSubGroup(resourcetype);
            AMLog.debug("NewMonitorUtil.typeMapping ::: resourcetype::"+resourcetype+" subGroup::"+subGroup);
            if(subGroup!=null && !resourcetype.equals(subGroup))
            {
                addScheduleResTypeMapping(subGroup,res_group);
            }
        }
        catch(Exception exc)
        {
            AMLog.debug("Some pbm in mapping typeid and baseType or making an entry in the Reports table");
            exc.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * Maps the resource type to the schedule group in the AM_SCHEDULER_RESOURCETYPE table,
     * unless the resource type is already mapped.
     * @param resourcetype     -  String
     * @param res_group     -  String
     */
    private static synchronized void addScheduleResTypeMapping(String resourcetype,String res_group)
    {
        // The next ID is max(ID)+1. On an empty table, getInt reads the null maximum as 0, so the
        // first ID is 1.
        boolean isScheduleNotMapped=checkScheduleResTypemapping(resourcetype);
        if(isScheduleNotMapped){
           
            ResultSet rs=null;
            PreparedStatement ps=null;
            try{
                
                String qry="select max(ID) from AM_SCHEDULER_RESOURCETYPE";
                AMConnectionPool cPool=AMConnectionPool.getInstance();
                rs = cPool.executeQueryStmt(qry);
                if(rs.next()){
                    int id=rs.getInt(1);
                    id++;
                    ps=AMConnectionPool.getPreparedStatement("insert into AM_SCHEDULER_RESOURCETYPE (ID,RESOURCETYPE,RESOURCEVALUE) values(?,?,?)");
                    ps.setInt(1,id);
                    ps.setString(2,resourcetype);
                    ps.setString(3,res_group);
                    ps.executeUpdate();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }
    /**
     * Checks whether the resource type has no entry yet in the AM_SCHEDULER_RESOURCETYPE table.
     * @param resType     -  String
     * @return boolean true if not mapped; false if mapped or the check failed
     */
    public static boolean checkScheduleResTypemapping(String resType)
    {
        boolean isScheduleNotMapped=true;
        AMConnectionPool cPool=AMConnectionPool.getInstance();
        ResultSet rs=null;
        PreparedStatement ps=null;
        try{
             String qry="select ID  from AM_SCHEDULER_RESOURCETYPE where RESOURCETYPE=?";
             ps=AMConnectionPool.getPreparedStatement(qry);
             ps.setString(1, resType);
             rs=AMConnectionPool.executeQuery(ps);
             if(rs.next()){
                 
                 isScheduleNotMapped=false;
             }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // A failed check reports the type as mapped, so addScheduleResTypeMapping skips the
            // insert instead of risking a duplicate.
            isScheduleNotMapped=false;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return isScheduleNotMapped;
    }
    
    /**
     * Deletes one attribute from the attribute, extension, view, column, scalar data, mapper and
     * dependency tables, plus its RCA rows when RCA is enabled. Each delete is also passed to
     * EnterpriseUtil.addUpdateQueryToFile. The in-memory attribute caches are then reloaded and
     * purged, even if the deletes failed.
     */
    public static void deleteAttribute(int att_id)
    {
        Statement todelete=null;
        try
        {
            AMConnectionPool cPool=AMConnectionPool.getInstance();
            todelete=AMConnectionPool.getConnection().createStatement();
            todelete.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_MGVIEW where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_Script_String_Data where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_Script_Numeric_Data where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_Script_Resource_Attributes_Mapper where attributeid="+att_id);
			todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTES where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_MGVIEW where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_String_Data where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_Numeric_Data where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_Resource_Attributes_Mapper where attributeid="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+att_id);
            if(FaultUtil.isRCAEnabled()){
                todelete.addBatch("delete from AM_RCAMAPPER  where CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER  where CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
            }            
            // All deletes run as one batch after the copies have already been queued for the file.
            todelete.executeBatch();
            todelete.clearBatch();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        finally
        {
            try
            {
                if(todelete!=null)
                {
                    todelete.close();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
        try
        {
            // The attribute details are reloaded first, then the id is removed from the details
            // map and the global cache.
            ReportUtil.loadAllAttributeDetails();
            DBUtil.removeAttributeFromAttributeDetailsMap(String.valueOf(att_id));
            AttributesGlobalCache.removeAttributesFromCache(String.valueOf(att_id));
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

	/**
	 * Returns the health attribute (type 2) of a table group, or -1 when there is none or the
	 * query fails.
	 */
	public static int getHealthforTable(int tableid){
		int toret=-1;
		AMConnectionPool.getInstance();
		try{
			java.sql.ResultSet rs = AMConnectionPool.executeQueryStmt("select attributeid from AM_CAM_DC_ATTRIBUTES where groupid="+ tableid+" and type=2");
			if(rs.next()){
				toret = rs.getInt(1);
			}
			rs.close();
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		return toret;
	}
	
	/**
	 * No units, archival details or new-id list.
	 */
	public static void addAttribute(String name, String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor)
	{
		addAttribute(name,  att_type, tableid, attributeId, archivalTable, resourceType,displayName,isConfMonitor,null,null);
	}
	/**
	 * Collects the new id in newAttrList but passes no units or archival details.
	 */
	public static void addAttribute(String name, String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor,ArrayList<Integer> newAttrList)
	{
		addAttribute(name,  att_type, tableid, attributeId, archivalTable, resourceType,displayName,isConfMonitor,null,newAttrList);
	}
	/**
	 * Adds one attribute to an existing table. It writes the dependency under the table's health,
	 * the attribute row, the extension row, the column row and, for configuration monitors, an
	 * archival row, each as its own statement. An attributeId that does not parse ends the call
	 * before anything is written, and a null attributeId takes the next free id.
	 */
	public static void addAttribute(String name, String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor,java.util.Properties attIdDetails,ArrayList<Integer> newAttrList) 
	{
		PreparedStatement ps = null,ps1 = null,ps2 = null,ps3 = null;
		try
		{
			int temp_attid = getAttributeId();
			if(attributeId != null)
			{
				try
				{
					temp_attid = Integer.parseInt(attributeId);
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					return;
				}
			}
			String expression = "",tableName = "AM_CAM_COLUMNAR_DATA",residCol = "ROWID",attidCol = "ATTRIBUTEID",valCol = "VALUE";
			String am_attributes_arch_entry=null;
			int healthid = getHealthforTable(tableid);
			// 2 = column attribute, 1 = row attribute
			int attributeLevel = 2;
			// Single quotes are removed from the name and display name, so, for example, Disk's
			// becomes Disks.
			if(name.trim().contains("'"))
			{
				name=name.replaceAll("'", "");
			} 
			if(displayName != null && displayName.contains("'"))
			{
				displayName = displayName.replaceAll("'", "");
			} 
			if(isConfMonitor)
			{
				// For configuration monitors the row type is split on underscores, and only the
				// first two parts are used. For example, MyType_Disks_ROW gives MyType and Disks.
				StringTokenizer rowType=new StringTokenizer(resourceType,"_");
				String monType=rowType.nextToken();
				String tname=rowType.nextToken();
				// When rows are not managed objects, the attribute becomes level 1: it hangs under
				// the monitor type's health attribute (TYPE=2) and uses the monitor type as its
				// resource type.
				attributeLevel = ConfMonitorConfiguration.getInstance().createNewMOForRows(monType,tname)?attributeLevel:1;
				if(attributeLevel == 1)
				{
					ResultSet rs = null;
					try
					{
						ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE=? and TYPE=2");
						ps.setString(1,monType);
						rs = AMConnectionPool.executeQuery(ps);
						if(rs.next())
						{
							healthid = rs.getInt("ATTRIBUTEID");
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					finally{
						AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					}
				}
				resourceType = attributeLevel == 2?resourceType:monType;
				// 1 = regular archiving, 2 = daily archiving
				int period = 1;
				if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType))
				{
					period = 2;
				}
				tableName =  ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tname,period);
				residCol="RESOURCEID";
				// Non-configuration types store one column per attribute, with "-1" as the
				// attribute column and the name as the value column. Types 5 and 6 go to
				// AM_CONFIGURATION_INFO as CONFVALUE.
				if(!att_type.equals("5") && !att_type.equals("6"))
				{
					attidCol="-1";
					valCol= name;
				}
				else
				{
					valCol = "CONFVALUE";
					tableName = "AM_CONFIGURATION_INFO";//conf info table is static 
				}
				// The archival row is only prepared here. It runs at the end, and only for
				// configuration monitors.
				ps3 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (?,?,?)");
				ps3.setInt(1,temp_attid);
				ps3.setString(2,ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tname));
				ps3.setInt(3,period);
			}

			int enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) == true ? 1 : 0;
			
			ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values(?,?,?,?,?,?)");
			ps.setInt(1,temp_attid);
			ps.setString(2,resourceType);
			ps.setString(3,name);
			ps.setInt(4,Integer.parseInt(att_type));
			ps.setString(5,displayName);
			// Units come from attIdDetails and are null without it.
			ps.setString(6,attIdDetails != null ? attIdDetails.getProperty("UNITS") : null);
			String temp_archivalTable = archivalTable;
			// More than one entry means archival details were passed, as updateTable does. Units
			// alone do not trigger this. A new per-attribute archival table is created immediately
			// through getArchivalTableEntries, and the updated cleanup id and count are written
			// back into the caller's map.
			if(attIdDetails != null && attIdDetails.size() > 1){
				java.util.Properties attIdVsArchivalTableName =  (java.util.Properties)attIdDetails.get("ATTIDVSARCHIVALTABLE");
				java.util.ArrayList archivalTablesList = ( java.util.ArrayList )attIdDetails.get("ARCHIVALTABLES");
				int archivalTableCount = ( ( Integer )attIdDetails.get("COUNT") ).intValue();
				int cleanUpId = ( ( Integer )attIdDetails.get("CLEANUPID") ).intValue();
				String type = ( String )attIdDetails.get("TYPE");
				if(attIdVsArchivalTableName != null && ! attIdVsArchivalTableName.getProperty(temp_attid+"").trim().equals("") && ! archivalTable.equals(attIdVsArchivalTableName.getProperty(temp_attid+"")))
				{
					temp_archivalTable = attIdVsArchivalTableName.getProperty(temp_attid+"");
					if(!archivalTablesList.contains(temp_archivalTable)){
						cleanUpId = NewMonitorUtil.getArchivalTableEntries(type+"#"+(archivalTableCount++),temp_archivalTable,null, cleanUpId, true);  // No I18N
						archivalTablesList.add(temp_archivalTable);
						attIdDetails.put("CLEANUPID", new Integer(cleanUpId));  // No I18N
						attIdDetails.put("COUNT", new Integer(archivalTableCount));  // No I18N
					}
				}
			}
			ps1 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (?,?,?,?,?,'COLLECTIONTIME',?,'',?,?,'',?)");
			ps1.setInt(1,temp_attid);
			ps1.setString(2,tableName);
			ps1.setString(3,residCol);
			ps1.setString(4,attidCol);
			ps1.setString(5,valCol);
			ps1.setInt(6, attributeLevel);
			ps1.setString(7, temp_archivalTable);
			ps1.setString(8, name);
			ps1.setInt(9,enableThreshold);
			
			ps2 = AMConnectionPool.getPreparedStatement("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values(?,?,?,?,?,0,?,0)");
			ps2.setInt(1,temp_attid);
			ps2.setString(2,name);
			ps2.setString(3, displayName);
			ps2.setInt(4,Integer.parseInt(att_type));
			ps2.setInt(5,tableid);
			ps2.setString(6,expression);
			// The dependency runs first as plain SQL, followed by the other inserts. They run one
			// after another without a batch, so a failure part way leaves the earlier rows in
			// place.
			AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")");
			AMConnectionPool.executeUpdateStmt(ps);
			AMConnectionPool.executeUpdateStmt(ps1);
			AMConnectionPool.executeUpdateStmt(ps2);
			if(ps3 != null && isConfMonitor)
			{
				AMConnectionPool.executeUpdateStmt(ps3);
			}
			// New ids are reported back so that the caller can add RCA mapper rows and turn on
			// reports for them.
			if(newAttrList !=null){
				newAttrList.add(temp_attid);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
			AMConnectionPool.closePreparedStatement(ps3);
		}
	}	

	/**
	 * Splits text into trimmed lines and drops blank ones. For example, "a\r\n\n b " gives [a, b],
	 * since trim also removes the carriage return.
	 */
	public static ArrayList getAttributes(String attribute)
	{
		ArrayList al = new ArrayList();
		if(attribute != null)
		{
			StringTokenizer newliner = new StringTokenizer(attribute,"\n");
			while(newliner.hasMoreTokens())
			{
				String att = newliner.nextToken();
				if(att != null && !att.trim().equals(""))
					al.add(att.trim());
			}
		}
		return al;
	}
	/**
	 * Converts the form's newline-separated strings into lists and hands them to the HashMap
	 * overload. stratts, numatts and uncol must be present, because equals is called on them
	 * directly.
	 */
	public static void updateTable(java.util.Properties props) 
	{
		// Lists go into a copy, so props keeps its strings. tarch comes out under the new key
		// "tarc_id".
		java.util.HashMap targetmap = new java.util.HashMap(props);
		String tname = props.getProperty("tname").trim();
		String stratts=props.getProperty("stratts");
		String numatts=props.getProperty("numatts");
		String ColumnDelimeter = props.getProperty("coldelimiter");
		String pr_col = props.getProperty("uncol");
		String tableid=props.getProperty("tableid");
		String tnum_id = props.getProperty("tnum_id");
		String tstr_id = props.getProperty("tstr_id");
		String t_num_arc_list = props.getProperty("tarch");
		String archivalTable = props.getProperty("archivalTable");
		String monitorName = props.getProperty("monitorname");

		ArrayList stringattributes_table = new ArrayList();
		ArrayList numericattributes_table = new ArrayList();
		ArrayList primaryattributes_table = new ArrayList();
		ArrayList tstr_id_list = new ArrayList();
		ArrayList tnum_id_list = new ArrayList();
		ArrayList t_num_arcid_list = new ArrayList();

		if(!stratts.equals(""))
		{
			stringattributes_table=getAttributes(stratts);
		}
		targetmap.put("stratts",stringattributes_table);
		if(!numatts.equals(""))
		{
			numericattributes_table=getAttributes(numatts);
		}
		targetmap.put("numatts",numericattributes_table);
		if(!pr_col.equals(""))
		{
			primaryattributes_table=getAttributes(pr_col);
		}
		targetmap.put("uncol",primaryattributes_table);
		if(tnum_id != null && !tnum_id.equals(""))
		{
			tnum_id_list=getAttributes(tnum_id);
		}
		targetmap.put("tnum_id",tnum_id_list);
		if(tstr_id != null && !tstr_id.equals(""))
		{
			tstr_id_list=getAttributes(tstr_id);
		}
		targetmap.put("tstr_id",tstr_id_list);
		if(t_num_arc_list != null && !t_num_arc_list.equals(""))
		{
			t_num_arcid_list=getAttributes(t_num_arc_list);
		}
		targetmap.put("tarc_id",t_num_arcid_list);
		// targetmap is declared as a HashMap, so this resolves to the HashMap overload rather than
		// calling this method again.
		updateTable(targetmap);
		return ;
	}


	/**
	 * Updates an existing table definition: table name, column delimiter and primary columns,
	 * then reconciles its string and numeric attributes. Attributes that still exist are kept
	 * (display name and unit updated), removed ones are deleted, new ones are added, and
	 * attribute types, threshold status and reports are adjusted accordingly.
	 * If the primary columns changed, the existing row resources of the table are deleted.
	 * @param props -  HashMap of all details from update form.
	 */
	public static synchronized void updateTable(HashMap props) {
		AMConnectionPool mcp = AMConnectionPool.getInstance();
		Statement updateTypes = null,todeleteres=null;
		PreparedStatement delTables = null;
		ResultSet rs = null;
		try {
			String tablename = ((String) props.get("tname")).trim();
			String col_del = (String) props.get("coldelimiter");
			int tableid = Integer.parseInt(String.valueOf(props.get("tableid")));
			String archivalTable = (String)props.get("archivalTable");
			String monType = (String) props.get("monitorname");
			boolean isConfMonitor = (props.get("confmonitor") != null && props.get("confmonitor").equals("true"));
			// A delimiter entered as the two characters backslash and t is stored as t.
			if (col_del != null && col_del.equals("\\t")) {
				col_del = "t";
			}
			ArrayList stringattributes_table = (ArrayList) props.get("stratts");
			ArrayList numericattributes_table = (ArrayList) props.get("numatts");
			ArrayList primaryattributes_table = (ArrayList) props.get("uncol");
			ArrayList tstr_id_list = (ArrayList) props.get("tstr_id");
			ArrayList tnum_id_list = (ArrayList) props.get("tnum_id");
			ArrayList config_id_list = (ArrayList) props.get("config_id");
			ArrayList tstr_Dis_list = (ArrayList) props.get("strattsDisplay");
			ArrayList tnum_Dis_list = (ArrayList) props.get("numattsDisplay");
			ArrayList strUnits=(ArrayList)props.get("strUnits");
			ArrayList numUnits=(ArrayList)props.get("numUnits");
			ArrayList attr_with_reports=props.containsKey("attrWithReports") ? (ArrayList)props.get("attrWithReports"):new ArrayList();
			boolean changeInNoMO =false;
			if(isConfMonitor && props.containsKey("changeinNoMO")){
				changeInNoMO=(Boolean)props.get("changeinNoMO"); 
			}
			
			String pc_qry = "select * from AM_SCRIPT_TABLES where tableid="+ tableid;
			String old_pc = "";
			String old_name = "";
			ArrayList typeids = new ArrayList();
			try {
				rs = AMConnectionPool.executeQueryStmt(pc_qry);
				if (rs.next()) {
					old_pc = rs.getString("PRIMARY_COLUMN");
					old_name = rs.getString("TABLENAME");
					if(!typeids.contains(rs.getString("SCRIPTID"))){
						typeids.add(rs.getString("SCRIPTID"));
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}

			String primary_column = "";
			for (int i = 0; i < primaryattributes_table.size(); i++) {
				primary_column += primaryattributes_table.get(i);
				if (i != primaryattributes_table.size() - 1) {
					primary_column += "#";
				}
			}
			
			// The row type follows the same naming as insertQMTableAttributes. It is given to new
			// attributes added below.
			String rowresourcetype = "SCRIPT_ROW";
			if (monType != null && monType.equals("QueryMonitor")) {
				rowresourcetype = "QueryMonitor_" + tablename + "_ROW";
			} else if (monType != null && monType.equals("Script Monitor")) {
				rowresourcetype = "SCRIPT_" + tablename + "_ROW";
			}else{
				rowresourcetype=monType+"_"+tablename + "_ROW";
			}
			/*
			 * Column order for primary key is changed
			 */
			mcp = AMConnectionPool.getInstance();
			todeleteres = mcp.getConnection().createStatement();
			// A changed primary column invalidates the existing rows. Every child resource whose
			// name starts with the table name, under the resources found for this table, is
			// deleted together with its numeric data, columnar data and parent mapping, and each
			// delete is also passed to the update file.
			if(!old_pc.equals(primary_column)){
				ArrayList idlist =  new ArrayList();
				String id_qry = "select resourceid,resourcename,tablename from AM_ManagedObject,AM_ManagedResourceType,AM_SCRIPT_TABLES where tableid="+tableid+" and resourcetypeid=scriptid and RESOURCETYPE=type";
				ResultSet scr_rs = AMConnectionPool.executeQueryStmt(id_qry);
				Long res_id= null;
				int scriptid=-1;
				while(scr_rs.next()){
					 scriptid = scr_rs.getInt(1);
					 String tablename1=scr_rs.getString("tablename");
						
					 String res_qry = "select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid=? and  AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and resourcename like ?";
					PreparedStatement res_ps = null;
					ResultSet rs1 = null;
					try {
					res_ps = AMConnectionPool.getPreparedStatement(res_qry);
					res_ps.setInt(1, scriptid);
					res_ps.setString(2, tablename1 + "%");
					rs1 = res_ps.executeQuery();
					while(rs1.next()){
						res_id = rs1.getLong(1);
							todeleteres.addBatch("delete from AM_ManagedObject where resourceid="+res_id);
							todeleteres.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA WHERE RESID="+res_id);
							todeleteres.addBatch("delete from AM_CAM_COLUMNAR_DATA WHERE ROWID="+res_id);
							todeleteres.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID="+res_id);
							todeleteres.addBatch("delete from AM_ManagedObject where resourceid="+res_id);
							EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+res_id);
							EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA WHERE RESID="+res_id);
							EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_COLUMNAR_DATA WHERE ROWID="+res_id);
							EnterpriseUtil.addUpdateQueryToFile("delete from AM_PARENTCHILDMAPPER where CHILDID="+res_id);
							EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+res_id);

							}
					} finally {
						AMConnectionPool.closeResultSet(rs1);
						AMConnectionPool.closePreparedStatement(res_ps);
					}
						
				}	       
				AMConnectionPool.closeResultSet(scr_rs);
				todeleteres.executeBatch();
				todeleteres.clearBatch();
			}
			// The table row is updated through a prepared statement. The copy sent to the update
			// file has its values quoted with quoteSqlLiteral.
			delTables = AMConnectionPool.getPreparedStatement("update AM_SCRIPT_TABLES set PRIMARY_COLUMN=?,COL_DELIMITER=?,TABLENAME=? WHERE TABLEID=?");
			delTables.setString(1, primary_column);
			delTables.setString(2, col_del);
			delTables.setString(3, tablename);
			delTables.setInt(4, tableid);
			AMConnectionPool.executeUpdateStmt(delTables);
			EnterpriseUtil.addUpdateQueryToFile("update AM_SCRIPT_TABLES set PRIMARY_COLUMN='"+quoteSqlLiteral(primary_column)+"',COL_DELIMITER='"+quoteSqlLiteral(col_del)+"',TABLENAME='"+quoteSqlLiteral(tablename)+"' WHERE TABLEID="+tableid);

			ArrayList old_string = new ArrayList();
			HashMap old_string_Dis = new HashMap(); // Key Is Attribute Id
			ArrayList old_num = new ArrayList();
			HashMap old_num_Dis = new HashMap(); // Key is Attribute Id
			HashMap old_Att_Units=new HashMap(); //Key is AttributeId , value is Unit 
			ArrayList attributes_not_tobe_deleted = new ArrayList(); // Attribute Names
			ArrayList attr_toenablereports = new ArrayList(); 
			ArrayList todel_atts = new ArrayList(); // Attribute names whose data table columns are dropped
			ArrayList toadd_str_atts = new ArrayList();
			ArrayList toadd_num_atts = new ArrayList();
			ArrayList enableThresholdList = new ArrayList(); // List of AttrIds for which Threshold has to be enabled
			ArrayList disableThresholdList = new ArrayList(); // List of AttrIds for which Threshold has to be disabled
			HashMap<String,Properties> attrVsTypeChangeProps = new HashMap<String,Properties>(); // Key is AttrId, Value props contains typechanges
			Properties typeChanges=new Properties(); // AttrId vs TypeChangeTo
			
			
			// Loads the table's current attributes other than availability and health, ordered by
			// type. The result must be scrollable, because it is read twice with beforeFirst in
			// between.
			String qry = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.GROUPID,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_DC_ATTRIBUTES.EXPRESSION,AM_CAM_DC_ATTRIBUTES.GRAPHTYPE,AM_ATTRIBUTES.UNITS,ENABLE_THRESHOLD from AM_CAM_DC_ATTRIBUTES ,AM_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and GROUPID="+ tableid + " and AM_CAM_DC_ATTRIBUTES.type <> 2 and AM_CAM_DC_ATTRIBUTES.type <> 1 order by AM_CAM_DC_ATTRIBUTES.type";
			// When changeinNoMO is set, the archival table is dropped and the query keeps the
			// availability and health rows as well.
			if(changeInNoMO)
			{
				ConfMonitorUtil.dropTable(archivalTable);
				qry = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.GROUPID,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_DC_ATTRIBUTES.EXPRESSION,AM_CAM_DC_ATTRIBUTES.GRAPHTYPE,AM_ATTRIBUTES.UNITS,ENABLE_THRESHOLD from AM_CAM_DC_ATTRIBUTES ,AM_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and GROUPID="+ tableid + " order by AM_CAM_DC_ATTRIBUTES.type";
			
			}
			rs = AMConnectionPool.executeQueryStmt(qry,true);
			while (rs.next()) {
				String attType = rs.getString("TYPE");
				long oldAttId=rs.getLong("ATTRIBUTEID");
				String oldAttIdAsString=String.valueOf(oldAttId);
				String attribuetName = rs.getString("ATTRIBUTENAME");
				// Configuration attributes no longer in the configuration list turn into
				// performance attributes (5 to 3, 6 to 0), and performance attributes now in the
				// list turn into configuration attributes (3 to 5, 0 to 6). For example, id 20510
				// of type 6 missing from the list gets TYPECHANGE_FROM 6 and TYPECHANGE_TO 0.
				if((attType.equals("5") || attType.equals("6")) && (config_id_list == null || !config_id_list.contains(oldAttIdAsString))){
					Properties typeChangeProps=new Properties();
					String typeChangeFrom=attType.equals("5")?"5":"6";
					String typeChangeto=attType.equals("5")?"3":"0";
					typeChangeProps.setProperty("TYPECHANGE_FROM", typeChangeFrom);
					typeChangeProps.setProperty("TYPECHANGE_TO", typeChangeto);
					typeChanges.setProperty(oldAttIdAsString, typeChangeto) ;
					attrVsTypeChangeProps.put(oldAttIdAsString, typeChangeProps);
				}
				if ((attType.equals("0") || attType.equals("3")) && config_id_list != null && config_id_list.contains(oldAttIdAsString)) {
					Properties typeChangeProps=new Properties();
					String typeChangeFrom=attType.equals("3")?"3":"0";
					String typeChangeto=attType.equals("3")?"5":"6";
					typeChangeProps.setProperty("TYPECHANGE_FROM", typeChangeFrom);
					typeChangeProps.setProperty("TYPECHANGE_TO", typeChangeto);
					typeChanges.setProperty(oldAttIdAsString, typeChangeto) ;
					attrVsTypeChangeProps.put(oldAttIdAsString, typeChangeProps);
				}
				// Type 8 attributes are recorded as both old string and old numeric names.
				if (attType.equals("3") || attType.equals("5") || attType.equals("8")) {
					old_string.add(attribuetName);
					old_string_Dis.put(oldAttIdAsString, rs.getString("DISPLAYNAME"));
				}
				if (attType.equals("0") || attType.equals("6") || attType.equals("8")) {
					old_num.add(attribuetName);
					old_num_Dis.put(oldAttIdAsString, rs.getString("DISPLAYNAME"));
				}
				old_Att_Units.put(oldAttIdAsString, rs.getString("UNITS"));
				/*
				 * Threshold status changes
				 */
				
				String oldThresholdStatus=rs.getString("ENABLE_THRESHOLD");
				// The stored threshold flag is compared with the configured one, and an attribute
				// whose flag differs goes to the enable list or the disable list.
				String newThresholdStatus=(ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(oldAttIdAsString) ? "1" : "0");
				if(newThresholdStatus!=null && oldThresholdStatus!=null && !oldThresholdStatus.equals(newThresholdStatus)) {
					if(newThresholdStatus.equals("1")) {
						enableThresholdList.add(oldAttId);
					}else {
						disableThresholdList.add(oldAttId);
					}
				}
			}
			rs.beforeFirst();
			mcp = AMConnectionPool.getInstance();
			updateTypes = mcp.getConnection().createStatement();			
			
			// Second pass: attributes whose name is in neither new list and whose id is not a
			// configuration id are deleted at once through deleteAttribute.
			while (rs.next()) {
				String attrname = rs.getString("ATTRIBUTENAME");
				String attrid = rs.getString("ATTRIBUTEID");
				if ((numericattributes_table != null && numericattributes_table.contains(attrname)) || (stringattributes_table != null && stringattributes_table.contains(attrname)) || (config_id_list != null && config_id_list.contains(attrid))) {
					continue;
				}
				deleteAttribute(Integer.parseInt(attrid));
			}

			updateTypes.executeBatch();
			updateTypes.clearBatch();
			updateTypes.close();
			// Threshold changes are applied first, then type changes, before new attributes are
			// added.
			changeThresholdStatus(enableThresholdList, disableThresholdList);
			if(!attrVsTypeChangeProps.isEmpty())
			{
				changeAttributeType(attrVsTypeChangeProps,typeChanges,monType,tablename);
			}
			if(todel_atts!=null && !todel_atts.isEmpty()){
				ConfMonitorUtil.dropTabularTableColumns(monType, tablename, todel_atts);
			}
			ArrayList<Integer> newAttrList=new ArrayList<Integer>();
			// Existing string names only get their display name or unit updated when it changed.
			// New names are added as type 5 when their id is in the configuration list and as type
			// 3 otherwise, and new type 3 names are also queued as new data-table columns.
			for (int i = 0; i < stringattributes_table.size(); i++) {
				
				String attId = null;
				String attType=null;
				try {
					// When the id list is shorter than the name list, attId stays null and
					// addAttribute takes the next free id.
					attId = (String) tstr_id_list.get(i);
				} catch (Exception exc) {
					AMLog.debug("String AttributeId Null in tableId :"+ tableid + ", so new Id will be generaterd while updating table attributes");
				}
				if (old_string.contains(stringattributes_table.get(i))) {
					boolean updateUnitCol=false;
					String unit=(String)old_Att_Units.get(attId);
					// A unit is rewritten only when the form supplied units and the value differs
					// from the stored one. "-" or null is stored as "".
					if(attId != null && strUnits != null && !strUnits.isEmpty() && !((String)strUnits.get(i)).equals(unit)) { 
						updateUnitCol=true;
						unit=(String)strUnits.get(i);
						if(unit == null || unit.trim().equals("-")){
							unit="";
						}
					}
					if ((attId != null && !tstr_Dis_list.isEmpty() && !((String) tstr_Dis_list.get(i)).equals((String) old_string_Dis.get(attId)))||updateUnitCol) {
							updateAttDisplayName((String) tstr_Dis_list.get(i),attId, unit);
					}			
				} else {
					Properties unitProps=new Properties();
					if(strUnits != null && !strUnits.isEmpty()){
						String unit=String.valueOf(strUnits.get(i));
						if(unit == null || "null".equals(unit) || "-".equals(unit) || "".equals(unit.trim())){
							unitProps.setProperty("UNITS", "");
						}else{
							unitProps.setProperty("UNITS", unit);
						}
					}
					attType=( (config_id_list != null && config_id_list.contains(attId))) ? "5" : "3";
					if(attType.equals("3")){
						toadd_str_atts.add((String)stringattributes_table.get(i));
					}
					if(tstr_Dis_list!=null && tstr_Dis_list.get(i)!=null)
					{
						addAttribute((String) stringattributes_table.get(i),(String) attType,tableid,attId,archivalTable,rowresourcetype,(String) tstr_Dis_list.get(i),isConfMonitor,unitProps,newAttrList);
					}else
						{
						addAttribute((String) stringattributes_table.get(i),(String) attType,tableid,attId,archivalTable,rowresourcetype,(String) stringattributes_table.get(i),isConfMonitor,unitProps,newAttrList);
					}
				}
			}
			/*
			 * Numeric attributes: update existing ones, add new ones with archival table details
			 */
			for (int i = 0; i < numericattributes_table.size(); i++) {
				String attId = null;
				String attType=null;
				// The archival details are read afresh from the configuration and the database for
				// each numeric attribute, so each addAttribute call gets a new map.
				Properties attIdVsArchivalTableName=ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(monType+ "#" + tablename);
				ArrayList archivalTablesList=getExistingArchivalTableList(monType+ "#" + tablename);
				int	archivalTableCount=(archivalTablesList!=null && !archivalTablesList.isEmpty())?archivalTablesList.size()+1:1;
				int cleanUpId=getNextTableId("AM_DataCleanupInfo", "ID");
				Properties archivalTableDetails=new Properties();
				if(attIdVsArchivalTableName!=null && !attIdVsArchivalTableName.isEmpty()){
					archivalTableDetails.put("ATTIDVSARCHIVALTABLE", attIdVsArchivalTableName);	
				}
				archivalTableDetails.put("COUNT", archivalTableCount);
				archivalTableDetails.put("CLEANUPID", cleanUpId);
				archivalTableDetails.put("ARCHIVALTABLES", archivalTablesList);
				archivalTableDetails.put("TYPE", monType+ "#" + tablename);
				try {
					attId = (String) tnum_id_list.get(i);
				} catch (Exception exc) {
					AMLog.debug("Numeric AttributeId Null in tableId :"+ tableid + ", so new Id will be generaterd while updating table attributes");
				}
				if (old_num.contains(numericattributes_table.get(i))) {
					boolean updateUnitCol=false;
					String unit=(String)old_Att_Units.get(attId);
					// Existing attributes listed for reports are collected here, and reports are
					// turned on for them further down.
					if(attr_with_reports.size()>0  && attr_with_reports.contains(attId))
						attr_toenablereports.add(attId);//enables reports for an existing attribute listed with reports
					if(attId != null && numUnits != null && !numUnits.isEmpty() && !((String)numUnits.get(i)).equals(unit)) {
						updateUnitCol=true;
						unit=(String)numUnits.get(i);
						if(unit == null || unit.trim().equals("-")){
							unit="";
						}
					}
					if ( (attId != null && !tnum_Dis_list.isEmpty() && !((String) tnum_Dis_list.get(i)).equals((String) old_num_Dis.get(attId)))||updateUnitCol) {
							updateAttDisplayName((String) tnum_Dis_list.get(i),attId, unit);
					}
				} else {
					if(numUnits != null && !numUnits.isEmpty()){
						String unit=String.valueOf(numUnits.get(i));
						if(unit == null || "null".equals(unit) || "-".equals(unit) || "".equals(unit.trim())){
							archivalTableDetails.setProperty("UNITS", "");
						}else{
							archivalTableDetails.setProperty("UNITS", unit);
						}
					}
					// New numeric attributes become type 6 when their id is in the configuration
					// list and type 0 otherwise. Type 0 names are queued as new data-table
					// columns.
					attType=((config_id_list != null && config_id_list.contains(attId))) ? "6" : "0";
					if(attType.equals("0")){
						toadd_num_atts.add((String)numericattributes_table.get(i));
					}
					if(tnum_Dis_list!=null && tnum_Dis_list.get(i)!=null)
					{
						addAttribute((String) numericattributes_table.get(i),(String) attType,tableid,attId,archivalTable,rowresourcetype,(String) tnum_Dis_list.get(i),isConfMonitor,archivalTableDetails,newAttrList); 
					}else
					{
						addAttribute((String) numericattributes_table.get(i),(String) attType,tableid,attId,archivalTable,rowresourcetype,(String) numericattributes_table.get(i),isConfMonitor,archivalTableDetails,newAttrList); 
					}
				}
			}
			// For configuration monitors, the new performance attributes are added as columns to
			// the table's tabular data tables.
			if(isConfMonitor) {
				if(((toadd_num_atts!=null && !toadd_num_atts.isEmpty()) || (toadd_str_atts!=null && !toadd_str_atts.isEmpty()))) { 
					ConfMonitorUtil.alterTabularDataTables(monType,tablename,toadd_str_atts,toadd_num_atts);
				}
			}
			
			rs.close();
			// New attributes get RCA mapper rows for the existing resources. When changeinNoMO is
			// set, these are the monitor's resources under the health id from props. Otherwise
			// they are the table's row resources under the table's health.
			if (newAttrList.size() > 0) {
				if(changeInNoMO){
					Vector resIds=DBUtil.getResIdsOfGivenResTypes(monType);
					String healthID=(String)props.get("healthID");
					DBUtil.addEntriesInRCAMapper(resIds, newAttrList, Integer.parseInt(healthID));
				}
				else{
				Vector resIds=DBUtil.getResIdsOfGivenResTypes(monType+"_"+tablename + "_ROW");
				DBUtil.addEntriesInRCAMapper(resIds, newAttrList, getHealthforTable(tableid));
				}
				// Reports are turned on for new ids listed in attrWithReports, together with the
				// existing ones collected earlier, as tabular attributes.
				if(attr_with_reports.size()>0){
					ArrayList temp = new ArrayList(newAttrList);
					for(int i=0;i<temp.size();i++){
						if(attr_with_reports.contains(String.valueOf(temp.get(i))))
							attr_toenablereports.add(temp.get(i));
					}
					enableReports(attr_toenablereports,true);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(delTables);
			try {
				if (todeleteres != null) {
					todeleteres.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same quote doubling as escapeSqlLiteral, used for the copies sent to the update file.
	 */
	private static String quoteSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

    /**
     * An empty table name means the attributes are scalar.
     */
    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChangeProps, java.util.Properties typeChanges, String type) {
        changeAttributeType(attrVsTypeChangeProps, typeChanges, type, "");
    }

    /**
     * Applies type changes in two phases. First, attributes moving from configuration to
     * performance get data-table columns, through the scalar or tabular alter helpers. Then every
     * id in typeChanges has its TYPE rewritten in AM_ATTRIBUTES and AM_CAM_DC_ATTRIBUTES, and its
     * data location rewritten in AM_ATTRIBUTES_EXT.
     */
    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChangeProps, java.util.Properties typeChanges, String type, String tableName) {

        try {
            Iterator<String> attrIdItr = attrVsTypeChangeProps.keySet().iterator();
            ArrayList stringattributes = new ArrayList();
            ArrayList numericattributes = new ArrayList();

            while(attrIdItr.hasNext()) {
                String attrId = attrIdItr.next();
                Properties oldVsNewTypeProps = attrVsTypeChangeProps.get(attrId);

                String oldType = oldVsNewTypeProps.getProperty("TYPECHANGE_FROM");
                String newType = oldVsNewTypeProps.getProperty("TYPECHANGE_TO");

                if (oldType.equals("5") && newType.equals("3")) {
                   typeConversion = TypeConversion.CONFIGSTRING_TO_PERFSTRING;
                }
                else if(oldType.equals("6") && newType.equals("0")) {
                    typeConversion = TypeConversion.CONFIGNUMERIC_TO_PERFNUMERIC;
                }
                else if(oldType.equals("3") && newType.equals("5")) {
                    typeConversion = TypeConversion.PERFSTRING_TO_CONFIGSTRING;
                }
                else if(oldType.equals("0") && newType.equals("6")) {
                    typeConversion = TypeConversion.PERFNUMERIC_TO_CONFIGNUMERIC;
                }
                else {
                    typeConversion = TypeConversion.NO_CHANGE;
                }

                // Only the two directions from configuration to performance collect column names.
                // The opposite directions are only logged.
                switch(typeConversion) {
                    case CONFIGSTRING_TO_PERFSTRING:
                        stringattributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(type, attrId));
                        ConfMonitorUtil.addAttListConvertedFromConfToPerf(attrId);
                    break;
                    case CONFIGNUMERIC_TO_PERFNUMERIC:
                        numericattributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(type, attrId));
                        ConfMonitorUtil.addAttListConvertedFromConfToPerf(attrId);
                    break;
                    case PERFSTRING_TO_CONFIGSTRING://currently we are not doing anything.
                        AMLog.debug("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes : PERFSTRING_TO_CONFIGSTRING called");
                    break;
                    case PERFNUMERIC_TO_CONFIGNUMERIC://currently we are not doing anything.
                        AMLog.debug("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes : PERFNUMERIC_TO_CONFIGNUMERIC called");
                    break;
                }
            }//end of while loop

            // Scalar attributes are altered with a list holding the string names and the numeric
            // names. Tabular attributes pass both lists with the table name.
            if (!stringattributes.isEmpty() || !numericattributes.isEmpty()) {
                if (tableName.trim().equals("")) { //for scalar table
                    ArrayList parentList = new ArrayList();
                    parentList.add(stringattributes);
                    parentList.add(numericattributes);
                    AMLog.debug("Change Attribute type from CONFIGSTRING_TO_PERFSTRING with parentList : "+parentList);
                    ConfMonitorUtil.alterDataTables(type, parentList);
                }
                else { //for tabular table
                    AMLog.debug("Change Attribute type CONFIGSTRING_TO_PERFSTRING with stringattributes : "+stringattributes+
                            "\n numberic Attributes: "+numericattributes);
                    ConfMonitorUtil.alterTabularDataTables(type, tableName, stringattributes, numericattributes);
                }
            }

            String ele; // The Loop variable used
            Enumeration enu = typeChanges.propertyNames();

            ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(type);
            PreparedStatement changeTypes     = null;
            PreparedStatement changeCAMTypes     = null;
            PreparedStatement changeEXTTypes     = null;
            try {

                changeTypes = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES SET TYPE=? WHERE ATTRIBUTEID=?");
                changeCAMTypes = AMConnectionPool.getPreparedStatement("update AM_CAM_DC_ATTRIBUTES SET TYPE=? WHERE ATTRIBUTEID=?");
                changeEXTTypes = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES_EXT SET DATATABLE=?,ATTID_COL=?,VALUE_COL=? WHERE ATTRIBUTEID=?");

                while (enu.hasMoreElements()) {
                    ele = (String)enu.nextElement();
                    // Each attribute reads from the current scalar or tabular table for its
                    // period, as a column named after the attribute. Ids still in the
                    // configuration list use AM_CONFIGURATION_INFO with ATTRIBUTEID and CONFVALUE
                    // instead.
                    String colName = ConfMonitorConfiguration.getInstance().getAttributeName(type,ele);
                    int period = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(type)? 2 : 1;
                    String dataTableName = null;
                    if("".equals(tableName.trim())){

                      dataTableName = ConfMonitorUtil.getInstance().getCurrentScalarTableName(type, period);
                    }
                    else{
                       dataTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(type, tableName, period);
                    }
                    String attributeColumn = "-1";
                    String valueColumn = colName;
                    if(config_id_list != null && config_id_list.contains(ele)) {
                        dataTableName = "AM_CONFIGURATION_INFO";
                        attributeColumn = "ATTRIBUTEID";
                        valueColumn = "CONFVALUE";
                    }

                    int attributeType = Integer.parseInt(typeChanges.getProperty(ele));
                    changeTypes.setInt(1, attributeType);
                    changeTypes.setInt(2, Integer.parseInt(ele));
                    changeTypes.addBatch();

                    changeEXTTypes.setString(1, dataTableName);
                    changeEXTTypes.setString(2, attributeColumn);
                    changeEXTTypes.setString(3, valueColumn);
                    changeEXTTypes.setInt(4, Integer.parseInt(ele));
                    changeEXTTypes.addBatch();

                    changeCAMTypes.setInt(1, attributeType);
                    changeCAMTypes.setInt(2, Integer.parseInt(ele));
                    changeCAMTypes.addBatch();

                }

                // The three batches run in turn. A failure is printed and the statements are still
                // closed.
                changeTypes.executeBatch();
                changeTypes.clearBatch();

                AMConnectionPool.executeBatch(changeEXTTypes);
                changeEXTTypes.clearBatch();

                AMConnectionPool.executeBatch(changeCAMTypes);
                changeCAMTypes.clearBatch();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(changeTypes);
                AMConnectionPool.closePreparedStatement(changeEXTTypes);
                AMConnectionPool.closePreparedStatement(changeCAMTypes);
            }
        } catch(Exception e){
            e.printStackTrace();
            AMLog.debug("ConfMonitors : Something went wrong while adding columns : " + e.getMessage());
        }
    }

    public static void updateAttDisplayName(String displayname, String attributeid){
        // An empty unit leaves UNITS unchanged.
        updateAttDisplayName(displayname, attributeid,"");
    }
    /**
     * Updates the display name in both attribute tables, and UNITS only when a non-blank unit is
     * given. The id is parsed before the statements are prepared, so a non-numeric id changes
     * nothing.
     */
    public static void updateAttDisplayName(String displayname, String attributeid, String unit) {
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        try{
            String updateAttQry = "update AM_ATTRIBUTES set DISPLAYNAME=?";
            if (!unit.trim().equals("")) {
                updateAttQry += ",UNITS=?";
            }
            updateAttQry += " WHERE ATTRIBUTEID=" + Integer.parseInt(attributeid);

            String updateCamQry = "update AM_CAM_DC_ATTRIBUTES set DISPLAYNAME=? WHERE ATTRIBUTEID=" + Integer.parseInt(attributeid);
            ps = AMConnectionPool.getPreparedStatement(updateAttQry);
            ps.setString(1, displayname);
            if (!unit.trim().equals("")) {
                ps.setString(2, unit);
            }
            ps1 = AMConnectionPool.getPreparedStatement(updateCamQry);
            ps1.setString(1, displayname);

            ps.executeUpdate();
            ps1.executeUpdate();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Finds a resource type id by type name or by display name, whichever matches first. It
     * returns -1 when there is no match or the query fails.
     */
    public static int getResourceTypeId(String resourcetype,String displayname) {

        String qry_typecheck = "select RESOURCETYPEID,RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE=? or RESOURCETYPE=?";
        ResultSet rs = null;
        PreparedStatement ps = null;

        try{
            ps = AMConnectionPool.getPreparedStatement(qry_typecheck);
            ps.setString(1,resourcetype);
            ps.setString(2,displayname);
            rs = ps.executeQuery();
            if(rs.next()){
                return rs.getInt("RESOURCETYPEID");
            }else{
                return -1;
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
            return -1;
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Creates the type without fixed attribute ids and without a subgroup.
     */
    public static int createNewType(String resourcetype,String resourcegroup, String baseType,String displayname, ServletContext sct, String shortname,String description,String image) {
        return createNewType(resourcetype, resourcegroup, baseType, displayname, sct, shortname, description, image, null, null);
    }


    /**
     * Returns the existing id when the type or display name is already registered. Otherwise it
     * creates a TEMPLATE managed object and uses that object's id as the new type id, writes the
     * AM_ManagedResourceType row, then creates the health, availability and response-time
     * attributes. It returns -2 when any step throws.
     */
    public static synchronized int createNewType(String resourcetype,String resourcegroup, String baseType,String displayname, ServletContext sct, String shortname,String description,String image, ArrayList idList, String subgroup) {

        int typeid = getResourceTypeId(resourcetype,displayname);

        if(typeid != -1) {
            AMLog.debug("Already the MonitorType is present");
            return typeid;
        }else {

            PreparedStatement ps = null;
            try {
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                ammo.setRESOURCENAME(resourcetype+"-TEMPLATE");
                ammo.setType(resourcetype+"-TEMPLATE");
                ammo.setDISPLAYNAME(resourcetype+"-TEMPLATE");
                ammo.setDESCRIPTION("Dummy Monitor for "+resourcetype+"-TEMPLATE");
                dao.create(ammo);
                int resourceid = ammo.getRESOURCEID();

                String qry = "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH, SHORTNAME) values (?,?,?,?,?,?,?,?)";
                ps = AMConnectionPool.getPreparedStatement(qry);
                ps.setLong(1, resourceid);
                ps.setString(2, resourcetype);
                ps.setString(3, resourcegroup);
                // The subgroup column defaults to the type itself when no different subgroup is
                // given.
                if (subgroup != null && !subgroup.equals(resourcetype)) {
                    ps.setString(4,subgroup);
                }
                else {
                    ps.setString(4,resourcetype);
                }
                ps.setString(5,displayname);
                ps.setString(6, description);
                ps.setString(7, image);
                ps.setString(8, shortname);
                ps.executeUpdate();

                typeid = resourceid;

                // The display-name map kept in the servlet context is updated so the new type
                // shows at once.
                if(sct != null){
                    Hashtable moTypes = (Hashtable)sct.getAttribute("motypedisplaynames");
                    moTypes.put(resourcetype,displayname);
                }
                createHealthAndAvailIds(typeid, resourcetype, resourcegroup, sct, idList);
                Constants.addNewTypeinSet(resourcetype);
            }catch(Exception exc){
                AMLog.debug("Exception while trying to create the ResourceType.So contact AppManager Support");
                exc.printStackTrace();
                typeid = -2;
            }finally{
                AMConnectionPool.closePreparedStatement(ps);
            }
            return typeid;
        }
    }

    /**
     * Looks up a type id by exact TYPENAME. It returns -1 when there is no match or the query
     * fails.
     */
    public static int getBaseId(String monType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int baseId = -1;
        try{
            ps = AMConnectionPool.getPreparedStatement("select TYPEID from AM_MONITOR_TYPES where TYPENAME=?");
            ps.setString(1, monType);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                baseId = rs.getInt("TYPEID");
            }
            AMLog.debug("the baseid in new method:"+baseId);
        }
        catch(Exception ex){
            AMLog.debug("NewMonitorUtil : getBaseId : Exception occur in getting baseid of the monitor type "+ex.getMessage());
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return baseId;
    }

    /**
     * Returns the scheduler class of a type id, or "" when there is no row or the query fails.
     */
    public static String getSchedulerClass(int baseid) {

        AMConnectionPool.getInstance();
        String schedulerClass="";

        try {
         String qry = "select SCHEDULECLASS from AM_MONITOR_TYPES WHERE TYPEID="+baseid;
         ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
         if(rs.next()){
             schedulerClass = rs.getString("SCHEDULECLASS");
         }
         rs.close();

        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
        return schedulerClass;
    }


    public static void createHealthAndAvailIds(int resourceid, String type, String grouptype, ServletContext sct, ArrayList idList){

       int temp_attid = NewMonitorUtil.getAttributeId();
       int availabilityid = 2200;
       int healthid = 2201;
       int responsetimeid = 2202;
        // Ids are taken from the next free attribute id unless three ids are supplied
        availabilityid = temp_attid;
        healthid = availabilityid + 1;
        responsetimeid = healthid + 1;
        // A list of exactly three ids replaces the consecutive ids. Otherwise, with a next free id
        // of 20501, availability gets 20501, health 20502 and response time 20503.
        if (idList != null && idList.size() == 3) {
           availabilityid = Integer.parseInt((String)idList.get(0));
           healthid = Integer.parseInt((String)idList.get(1));
           responsetimeid = Integer.parseInt((String)idList.get(2));
        }
        healthAvailabilityEntry(type,availabilityid,healthid,responsetimeid,grouptype);
        try {
           // The availability and health key maps in the servlet context are updated as well.
           // Errors here are printed only.
           if(sct != null) {
             Hashtable availabilitykeys = (Hashtable)sct.getAttribute("availabilitykeys");
             availabilitykeys.put(type,String.valueOf(availabilityid));

             Hashtable healthkeys = (Hashtable)sct.getAttribute("healthkeys");
             healthkeys.put(type,String.valueOf(healthid));
           }
        }catch(Exception exc){
            exc.printStackTrace();
        }

        FaultUtil.singleHealthandAvailId(String.valueOf(availabilityid),String.valueOf(healthid));

        Statement toinsert = null;
        try
        {
            AMConnectionPool.getInstance();
            Connection con= AMConnectionPool.getConnection();
            toinsert = con.createStatement();
            String rulesmapperentry = "insert into AM_RCARULESMAPPER values ("+resourceid+","+healthid+",1)";

            // Only Script Monitor types get the rules-mapper row and the RCA rows. The row named
            // for health carries responsetimeid.
            if(type!= null && type.equals("Script Monitor")){
              toinsert.addBatch(rulesmapperentry);
              if(FaultUtil.isRCAEnabled()){
                    String rcamapperentry_avail = "insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+availabilityid+")";
                    String rcamapperentry_health =  "insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+responsetimeid+")";

                    toinsert.addBatch(rcamapperentry_avail);
                    toinsert.addBatch(rcamapperentry_health);
              }
            }
            // The batch runs even when nothing was added for other types.
            toinsert.executeBatch();
            toinsert.clearBatch();

    }catch(Exception exc){
        exc.printStackTrace();
    }finally{
        try{
            if(toinsert != null){
                toinsert.close();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
 }

    /**
     * For each entry whose Type is Argument, the column named by Identity is read from
     * AM_ARGS_<baseid> and stored under the entry's Parameter. Other entries are ignored, and a
     * missing row leaves the parameter out. Each argument is read with its own query.
     */
    public static HashMap getArgumentValues(int baseid, int resourceid, ArrayList argumentlist){
        HashMap argvaluemap = new HashMap();

        for(int i=0;i<argumentlist.size();i++){
            HashMap argumentdetail = (HashMap)argumentlist.get(i);
            String argumenttype = (String)argumentdetail.get("Type");
            String identity = (String)argumentdetail.get("Identity");
            String parameter = (String)argumentdetail.get("Parameter");

            if(argumenttype != null && argumenttype.equals("Argument")){
                String argvalueqry = "select "+identity+" from AM_ARGS_"+baseid+" where RESOURCEID="+resourceid;
                ResultSet argvalueset = null;
                try{
                    argvalueset = AMConnectionPool.executeQueryStmt(argvalueqry);
                    if(argvalueset.next()){
                        String argvalue = argvalueset.getString(identity);
                        argvaluemap.put(parameter,argvalue);
                    }
                }catch(Exception exc){
                    exc.printStackTrace();
                }finally{
                    AMConnectionPool.closeStatement(argvalueset);
                }
            }
        }
     return argvaluemap;
    }


	/**
	 * This method is to insert the arguments for the child monitors with the given type id.
	 *
	 * @param typeid TypeId to be used to get the child arguments.
	 * @param type Monitor type to determine the column name to resolve host.
	 * @param resourceid Resource id of the child monitor.
	 * @param argvalues HasMap containing the argument values.
	 */
	public static boolean insertChildArgument(int typeid, String type, int resourceid, HashMap<String, String> argvalues) {

		boolean isChildArgInserted = true;

		try {
			AMConnectionPool.getInstance();
			String dbServerType = DBQueryUtil.getDBType();

			// Identifier quotes follow the database: brackets for mssql, double quotes for pgsql,
			// and backticks otherwise.
			String dbSpecificStartingStr = "mssql".equals(dbServerType) ? "[" : ("pgsql".equals(dbServerType) ? "\"" : "`");

			StringBuilder fullargs = new StringBuilder(dbSpecificStartingStr);
			String dbSpecificString = "mssql".equals(dbServerType) ? "]," + dbSpecificStartingStr : ("pgsql".equals(dbServerType) ? "\"," + dbSpecificStartingStr : "`," + dbSpecificStartingStr);
			ArrayList al = getArgsforConfMon(type);
			if (al != null) {
				StringBuilder arg_values = new StringBuilder();
				ArrayList args_name = (ArrayList) al.get(0);
				ArrayList args_type = (ArrayList) al.get(1);
				for (int i = 0; i < args_name.size(); i++) {
					// Each name is followed by the closing quote, a comma and the next opening
					// quote, and the last two characters are cut below. For example, names a and b
					// give `a`,`b`, then `a`,`b`.
					fullargs.append(args_name.get(i)).append(dbSpecificString);
					// An empty password on databases other than pgsql is stored as ''. Any other
					// password is placed as the text from DBQueryUtil.encode.
					if ("7".equals(args_type.get(i).toString())) {
						String password = (argvalues.get((String) args_name.get(i)) != null) ? argvalues.get((String) args_name.get(i)) : "";
						if (password.trim().equals("") && !DBQueryUtil.isPgsql()) {
							arg_values.append("'").append(password).append("',");
						} else {
							arg_values.append(DBQueryUtil.encode(password)).append(",");
						}
					} else {
						String temp = (argvalues.get((String) args_name.get(i)) != null) ? argvalues.get((String) args_name.get(i)) : "";
						// Values are quoted by hand. When the system property names a database
						// other than mysql, single quotes are doubled. Otherwise backslashes are
						// doubled first and single quotes get a backslash, so O'Neil becomes
						// O''Neil or O\'Neil.
						if( (System.getProperty("am.dbserver.type") != null) && !("mysql".equals(System.getProperty("am.dbserver.type")))) {
							temp = temp.replaceAll("'", "''");
						} else {
							temp = StrUtil.findReplace(temp, "\\", "\\\\");
							temp = StrUtil.findReplace(temp, "'", "\\'");
						}
						arg_values.append("'").append(temp).append("',");
					}
				}

				String fullargsStr = fullargs.substring(0, fullargs.length() - 2);
				String arg_valuesStr = arg_values.substring(0, arg_values.length() - 1);
				String insertQuery = "insert into AM_ARGS_" + typeid + "(RESOURCEID," + fullargsStr + ") values(" + resourceid + "," + arg_valuesStr + ")";

				if (args_name.size() > 0) {
					try {
						AMConnectionPool.executeUpdateStmt(insertQuery);
						// Types that count consecutive polls get their counter row right after the
						// argument row.
						if (ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(typeid)) {
							ConfMonitorUtil.getInstance().insertConsecutivePollCountforMonitor(typeid, resourceid);
						}
					} catch (Exception exc) {
						exc.printStackTrace();
						AMLog.debug("NewMonitorUtil :: Inserting Child Monitors :: Query :: " + insertQuery + " :: exception :: " + exc.getMessage());
					}
					// On a managed server whose admin database differs, only the column quotes are
					// rewritten for the admin's syntax: backticks for mysql, double quotes
					// otherwise. The statement is sent to the update file even if that rewrite
					// failed.
					if (EnterpriseUtil.isManagedServer()) {
						try {
							String enterpriseAdmindbServer = DBQueryUtil.getAdminDBType();
							if (!DBQueryUtil.getDBType().equals(enterpriseAdmindbServer)) {
								String charToAppendInAdminServer = enterpriseAdmindbServer.equals("mysql") ? "`" : "\"";
								String charToAppend = getSpecialCharToAppend();
								String columnNamesInAdmin = fullargsStr.replaceAll(charToAppend, charToAppendInAdminServer);
								insertQuery = "insert into AM_ARGS_" + typeid + " (RESOURCEID," + columnNamesInAdmin + ") values(" + resourceid + "," + arg_valuesStr + ")";
							}
						} catch (Exception e) {
							isChildArgInserted = false;
							e.printStackTrace();
						}
						EnterpriseUtil.addUpdateQueryToFile(insertQuery);
					}

					// Configured host arguments start host-name resolution for the new resource.
					if (ConfMonitorConfiguration.getInstance().isHostAvailable(type)) {
						String column = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(type);
						String hostname = argvalues.get(column);
						AMLog.debug("NewMonitorUtil : insertChildArgument : Resolving host called for monitor " + type + " with resourceid " + resourceid + " and host " + hostname);
						AppManagerInetAddress.getInstance().initHostResolving(hostname, resourceid, true);
					} else {
						AMLog.debug("NewMonitorUtil : insertChildArgument : Host not available for monitor " + type + " with resourceid " + resourceid);
					}
				}
			}
		} catch (Exception e) {
			isChildArgInserted = false;
			e.printStackTrace();
			AMLog.debug("NewMonitorUtil : exception occured while inserting arguments for Child ResourceType :: Exception :" + e.getMessage());
		}
		return isChildArgInserted;
	}

	/**
	 * This method is to insert the attributes from the dc class.
	 *
	 * @param prop Properties containing attributes from dc class.
	 * @param resourceid Resource id for which the attributes has to be inserted.
	 */
	public static void insertChildAttributes(Properties prop, int resourceid) {
		// Each property is treated as an attribute id with its value and stored through
		// insertConfigurationDetails with flag false. Each one gets its own collection time, taken
		// just before it is stored.
		Enumeration e = prop.propertyNames();
		AMConnectionPool.getInstance();
		while (e.hasMoreElements()) {
			String attributeId = (String) e.nextElement();
			String value = prop.getProperty(attributeId);
			long collectiontime = System.currentTimeMillis();
			HashMap configMap = new HashMap();
			if (attributeId != null) {
				configMap.put(attributeId, value);
				insertConfigurationDetails(configMap, resourceid, collectiontime, false);
			}
		}
	}
	/**
	 * Lists the agents that run the child resources of the given type under a parent. The local
	 * agent is reported through isAssociatedtoLocal instead of the list. The map is empty if the
	 * query fails.
	 */
	public static HashMap getAssociatedAgents(String resourceid, String type) {
		HashMap associationMap = new HashMap();
		ArrayList<String> associatedAgents = new ArrayList<String>();
		String selQuery1 = "select AGENTID from AM_RESOURCE_AGENT_MAPPING "
				+ "where resourceid in(select CHILDID  from AM_PARENTCHILDMAPPER PMO "
				+ ",AM_ManagedObject MO WHERE PMO.PARENTID=? AND MO.RESOURCEID=PMO.CHILDID  AND "
				+ "MO.TYPE=?)";
		ResultSet rs1 = null;
		boolean isAssociatedtoLocal = false;
		String localId = EnterpriseUtil.getDistributedStartResourceId();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(selQuery1);
			ps.setLong(1, Long.parseLong(resourceid));
			ps.setString(2, type);
			rs1 = AMConnectionPool.executeQuery(ps);
			while (rs1.next()) {
				if (!rs1.getString("AGENTID").equals(localId)) {
					associatedAgents.add(rs1.getString("AGENTID"));
				} else {
					isAssociatedtoLocal = true;
				}
			}
			associationMap.put("isAssociatedtoLocal", isAssociatedtoLocal);
			associationMap.put("associatedAgents", associatedAgents);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1,ps);
		}
		return associationMap;
	}

	/**
	 * <p>Gets all the agent names corresponding to the agent ids.</p>
	 *
	 * @param selectedAgents Array of agent ids.
	 * @param agentCount No of agent ids.
	 * @return Map containing the agent names corresponding to the agent ids.
	 * @throws Exception
	 */
	public static HashMap getAgentNames(String[] selectedAgents, int agentCount) throws Exception {
		String agentIds = "";
		HashMap displayNamesMap = new HashMap();
		for (int k = 0; k < agentCount; k++) {
			try {
				if (agentIds.equals("")) {
					agentIds += selectedAgents[k];
				} else {
					agentIds += "," + selectedAgents[k];
				}
			} catch (Exception e) {
				AMLog.debug("Invalid agentId is given : " + selectedAgents[k]);
			}
		}

		// agentIds is still the empty literal unless an id was appended, so this reference test
		// skips the query for an empty selection.
		if (agentIds != "") {
			String getAgentName = "select AGENTID,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID in(" + AMSecurityUtil.getLongArrayasString(agentIds) + ")";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(getAgentName);
				while (rs.next()) {
					displayNamesMap.put(rs.getString("AGENTID"), rs.getString("DISPLAYNAME"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return displayNamesMap;
	}

	/**
	 * <p>Get the class name of the resources given the resource type from AM_MONITOR_TYPES table.</p>
	 *
	 * @param type Resource type.
	 * @return Properties containing the class details like {amcreated,dcclass,dctype,basetype} from AM_MONITOR_TYPES.
	 */
	public static Properties getClass(String type) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Properties p = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT AMCREATED,DCTYPE,DCCLASS,BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?");
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				p = new Properties();
				p.setProperty("amcreated", rs.getString("AMCREATED"));
				p.setProperty("dcclass", rs.getString("DCCLASS"));
				p.setProperty("dctype", rs.getString("DCTYPE"));
				p.setProperty("basetype", rs.getString("BASETYPE"));
			}
		} catch (Exception exc) {
			AMLog.debug("NewMonitorUtil : getclass :  Exception occur in getting class details of monitor type : " + type + " --> " + exc.getMessage());
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return p;
	}

	/**
	 * To update the displaynames of the child monitors when the name of the parent monitor is updated.
	 */
	public static void updateEUMChildDisplayNames(long id, String displayname, String poll_interval, String displayNameUpdated) {
		// Updates names only and leaves DCSTARTED alone.
		updateEUMChildDetails(id, displayname, poll_interval, displayNameUpdated, false);
	}

	/**
	 * To update the displaynames,polling interval of the child monitors when the name,polling interval of the parent monitor is updated.
	 * @param id
	 * 			the resource id or agent id 
	 * @param displayname
	 * 			new display name 
	 * @param poll_interval
	 * 			new polling interval 
	 * @param displayNameUpdated
	 * 			Agent/Resource
	 * @param updateDCStarted
	 * 			need to update AM_ManagedObject.dcstarted 
	 * 
	 */
	public static void updateEUMChildDetails(long id, String displayname, String poll_interval, String displayNameUpdated, boolean updateDCStarted) {
		HashMap displayNamesMap = new HashMap();
		if (displayNameUpdated.equals("Resource")) {
			getEUMAgentsDisplayNames(displayNamesMap, id);
		} else if (displayNameUpdated.equals("Agent")) {
			getEUMParentsDisplayNames(displayNamesMap, id);
		}
		if (!displayNamesMap.isEmpty()) {
			// The interval is parsed once. It is used only when poll_interval is non-blank.
			Long pollInterval = AMSecurityUtil.parseLong(poll_interval);
			Set dataset = displayNamesMap.keySet();
			Iterator it = dataset.iterator();
			String updateArgsInAgent1 = "";
			String updateArgsInAgent2 = "";
			String childId = "";
			String name = "";
			StringBuilder childResIds = new StringBuilder();
			while (it.hasNext()) {
				StringBuffer query = new StringBuffer();
				StringBuffer queryToInclude = new StringBuffer();
				try {
					childId = (String) it.next();
					Long child_id = Long.parseLong(childId);
					childResIds.append(childId).append(",");
					if (displayname != null && !displayname.trim().equals("")) {
						if (displayNameUpdated.equals("Resource")) {
							name = displayname + "-" + (String) displayNamesMap.get(childId);
						} else {
							name = (String) displayNamesMap.get(childId) + "-" + displayname;
						}
						updateArgsInAgent2 = "update AM_ManagedObject set displayname='" + name + "' where resourceid=" + child_id;
						PreparedStatement ps = null;
						try {
							ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set displayname=? where resourceid=?");
							ps.setString(1, name);
							ps.setLong(2, child_id);
							ps.executeUpdate();
							query.append("displayname='" + name + "'");
							queryToInclude.append("displayname=?");
							EnterpriseUtil.addUpdateQueryToFile(updateArgsInAgent2);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					if (poll_interval != null && !poll_interval.trim().equals("")) {
						if (query.length() > 0) {
							query.append(",");
							queryToInclude.append(",");
						}
						query.append("pollinterval=" + poll_interval);
						queryToInclude.append("pollinterval=?");
					}
					if (query.length() > 0) {
						updateArgsInAgent1 = "update AM_ScriptArgs set " + query.toString() + " where resourceid=" + child_id;
						// The parameter positions depend on which parts are present: with both,
						// name, interval, then id; with the name only, name then id; with the
						// interval only, interval then id.
						String updateQuery = "update AM_ScriptArgs set " + queryToInclude.toString() + " where resourceid=?";
						PreparedStatement ps = null;
						try {
							ps = AMConnectionPool.getPreparedStatement(updateQuery);
							if(updateQuery.contains("displayname=?") && updateQuery.contains("pollinterval=?")) {
								ps.setString(1, name);
								ps.setLong(2, pollInterval);
								ps.setLong(3,child_id);
							}else if(!updateQuery.contains("pollinterval=?")){
								ps.setString(1, name);
								ps.setLong(2,child_id);
							}else{
								ps.setLong(1, pollInterval);
								ps.setLong(2, child_id);
							}
 							ps.executeUpdate();
							EnterpriseUtil.addUpdateQueryToFile(updateArgsInAgent1);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// When requested, each child's running collector, if any, gets DCSTARTED 2,
					// and all children are updated in one statement after the loop.
					if(updateDCStarted) {
						AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(childId));
						if(amkvdc != null) {
							amkvdc.setDCStarted(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(updateDCStarted) {
				String q2 = "UPDATE AM_ManagedObject SET DCSTARTED='2' where RESOURCEID IN ("+childResIds.substring(0, childResIds.length()-1)+")";
				try {
					AMConnectionPool.executeUpdateStmt(q2);
					EnterpriseUtil.addUpdateQueryToFile(q2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fills child resource id to agent display name for the children of a resource, with Local for
	 * the local agent. Rows are ordered by resourceid and dcstarted, so a later row for the same
	 * child replaces the earlier one.
	 */
	public static void getEUMAgentsDisplayNames(HashMap displayNamesMap, long resourceid) {
		String getChildIds = "select AM_ManagedObject.resourceid as resourceid," +
				"resourcename, AM_ManagedObject.Displayname as Displayname,dcstarted,AM_RBMAGENTDATA.Displayname as agentName,AM_RBMAGENTDATA.AGENTID from AM_ManagedObject join AM_PARENTCHILDMAPPER "
				+ "on AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and AM_PARENTCHILDMAPPER.parentid="
				+ resourceid
				+ " join AM_RESOURCE_AGENT_MAPPING "
				+ "on AM_PARENTCHILDMAPPER.childid=AM_RESOURCE_AGENT_MAPPING.RESOURCEID "
				+ "left outer join AM_RBMAGENTDATA on AM_RBMAGENTDATA.AGENTID=AM_RESOURCE_AGENT_MAPPING.AGENTID "
				+ "order by resourceid,dcstarted";
		AMLog.debug("EditAssociatedResourceNames getChildIds::" + getChildIds);
		ResultSet rs1 = null;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(getChildIds);
			while (rs1.next()) {
				if (rs1.getString("AGENTID").equals(EnterpriseUtil.getDistributedStartResourceId())) {
					displayNamesMap.put(rs1.getString("resourceid"), "Local");
				}else{
					displayNamesMap.put(rs1.getString("resourceid"), rs1.getString("agentName"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				rs1.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Fills child resource id to parent display name for every child mapped to the agent.
	 */
	public static void getEUMParentsDisplayNames(HashMap displayNamesMap, long agentId) {
		String getChildNames = "select CHILDID,DISPLAYNAME,PARENTID,mo.RESOURCEID from AM_RESOURCE_AGENT_MAPPING res join AM_EUM_PARENTCHILD_MAPPING eum"
				+ " on res.RESOURCEID=eum.CHILDID and res.AGENTID="
				+ agentId
				+ " join AM_ManagedObject mo on mo.RESOURCEID=eum.PARENTID";
		ResultSet rs = null;
		AMLog.debug("EditAssociatedResourceNames getChildNames query " + getChildNames);
		try {
			rs = AMConnectionPool.executeQueryStmt(getChildNames);
			while (rs.next()) {
				displayNamesMap.put(rs.getString("CHILDID"), rs.getString("DISPLAYNAME"));
			}
		} catch (Exception e) {
			AMLog.debug("Could'nt get the child-agent display Names");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Creates a group object of type HAI, its AM_HOLISTICAPPLICATION row with creation and change
	 * times in milliseconds, an AM_ManagedObjectData row, and its default rules. An SQLException
	 * is rethrown. Any other exception returns null, and a failure to add the rules is only
	 * logged.
	 */
	public static AMManagedObject createManagedApplication(String applicationname, String displayName, String description, String owner, String[] resources, String[] j2eeapps, boolean isSubGroup, int groupType) throws Exception {

		AMConnectionPool.getInstance();
		try {
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(applicationname);
			ammo.setType("HAI");
			ammo.setDISPLAYNAME(displayName);
			ammo.setDESCRIPTION(description);
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			dao.create(ammo);
			String creationdate = new Date(System.currentTimeMillis()).toString();
			String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(?,?,?,?,?,?)";
			PreparedStatement haidps = null;
			try {
				haidps = AMConnectionPool.getPreparedStatement(haidinsert);
				haidps.setObject(1, ammo.getRESOURCEID());
				haidps.setString(2, owner);
				haidps.setLong(3, System.currentTimeMillis());
				haidps.setLong(4, System.currentTimeMillis());
				haidps.setInt(5, isSubGroup ? 1 : 0);
				haidps.setInt(6, groupType);
				haidps.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(haidps);
			}
			String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1," + System.currentTimeMillis() + ")";
			AMConnectionPool.executeUpdateStmt(ammodatainsert);
			boolean defaultrules = false;
			try {
				defaultrules = RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup);
				if (!defaultrules) {
					AMLog.debug("Inserting Default Rules Fails");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ammo;
		} catch (SQLException se) {
			throw (se);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	

	/**
	 * Inserts the parent-child relationship - mapper entry to the MAP table
	 * @param associatedMonitorList associatedMonitorList
	 */
	public static void insertParentChildMapper(Hashtable<String, ArrayList<HashMap<String, String>>> associatedMonitorList, Properties nameVsResourceIDMapper) {
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
        if(associatedMonitorList == null || associatedMonitorList.isEmpty()) {
        	return;
        }
        Enumeration<String> enu = associatedMonitorList.keys();
        while (enu.hasMoreElements()) {
            String parentResName = enu.nextElement(); // Parent Name
            // Parent and child names are resolved through the name-to-id map. Pairs with an
            // unknown name are skipped. Each resolved pair gets a mapping row and dependent
            // attributes.
            String parentIdStr = nameVsResourceIDMapper.getProperty(parentResName);
            ArrayList<HashMap<String, String>> list = associatedMonitorList.get(parentResName);
            for (HashMap<String, String> map : list) {
                String childResName = map.get("Name");
                String childIdStr = nameVsResourceIDMapper.getProperty(childResName);
                if (parentIdStr != null && childIdStr != null) {
                    int parentID = Integer.parseInt(parentIdStr);
                    int childID = Integer.parseInt(childIdStr);
                    DBUtil.insertParentChildMapper(parentID, childID);
                    attributesAdder.addDependentAttributes(parentID, childID);
                }
            }
        }
	}

	public static void deleteAssociatedMonitorList(Hashtable<String, ArrayList<HashMap<String, String>>> deleteAssociatedMonitor) {
	}


    /**
     * Deletes group objects and the rows tied to them in one batch. It returns 1 on success, the
     * driver error code on a batch or SQL failure, and -404 for anything else. Ids that do not
     * parse are skipped. The per-group actions (admin sync, dashboard removal, event-cache
     * cleanup, stopping a collector) run straight away, before the batch.
     */
    public static int deleteApplications(String[] applications) throws Exception {

        AMConnectionPool.getInstance();
        Connection con = null;
        Statement ps = null;
        long appId = -1L;

        try {
            con = AMConnectionPool.getConnection();
            ps = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

            for (int i = 0; (applications != null) && (i < applications.length); i++) {
                try {
                    appId = Long.parseLong(applications[i].trim());
                } catch (Exception e) {
                    AMLog.debug("Delete Application: Error occured while parsing application id:" + applications[i]);
                    e.printStackTrace();
                    continue;
                }

                ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID=" + appId);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + appId);
                ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + appId);
                ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + appId);
                ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + appId);


                ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + appId);
                ps.addBatch("delete from Alert where  SOURCE=" + appId);
                ps.addBatch("delete from Event where SOURCE=" + appId);

                ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + appId);
                ps.addBatch("delete from AM_ManagedObjectData where RESID=" + appId);
                ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + appId);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + appId);
                ps.addBatch("delete from AM_UnManagedNodes where resid=" + appId);
                ps.addBatch("delete from AM_FLASHVIEW_COORDINATES where PARENTID=" + appId + " or CHILDID=" + appId);
                ps.addBatch("delete from AM_MONITORGROUP_FLASHVIEWCONFIG where HAID=" + appId);
                ps.addBatch("delete from AM_FLASHVIEW_FILTER where HAID=" + appId);
                ps.addBatch("delete from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID=" + appId);
                ps.addBatch("delete from AM_GMapCountryResourceRel where ID=" + appId);
                ps.addBatch("delete from AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID=" + appId);
                ps.addBatch("delete from AM_MYFIELDS_LABELDATA WHERE RESOURCEID=" + appId);
                ps.addBatch("delete from AM_MYFIELDS_TEXTDATA WHERE RESOURCEID=" + appId);
                ps.addBatch("delete from AM_MYFIELDS_LISTDATA WHERE RESOURCEID=" + appId);
                ps.addBatch("delete from AM_TABUSERMAPPING where TABID=" + appId);
                // Every archiving table that holds rows for this resource gets its own delete.
                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if (list != null) {
                    for (String tableName : list) {
                        ps.addBatch("delete from " + tableName + " where RESID=" + appId);
                    }
                }

                try {
                    if (EnterpriseUtil.isAdminServer()) {
                        DowntimeScheduleUtil.updateMASSYNCHDETAILS(applications[i], "edit");
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                try {
                    deleteMGDashboard(applications[i]);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                FaultUtil.deleteEventFromCache(applications[i]);
                ResultSet rs = null;
                try {
                    // Groups of the types listed here also lose their cluster metrics. Type 1013
                    // also loses its resource-pool rows, and types 3 and 1013 have their running
                    // key-value collector removed from the scheduler and disabled.
                    String haiTypeQuery = "select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=" + appId + "  and GROUPTYPE in (3,1009,1010,1013,5,1017)";
                    rs = AMConnectionPool.executeQueryStmt(haiTypeQuery);
                    if (rs.next()) {
                        ps.addBatch("delete from AM_VMWARECLUSTER_METRICS  where RESOURCEID=" + appId);
                        int groupType = rs.getInt("GROUPTYPE");
                        if(groupType==1013) {
                            ps.addBatch("DELETE FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID=" + appId);
                            ps.addBatch("DELETE FROM AM_RESOURCEPOOL_METRICS WHERE RESOURCEID=" + appId);
                        }
                        if (groupType == 3 || groupType==1013)//KeyValue monitor to be disabled while deleting 
                        {
                            AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(applications[i]));
                            Scheduler schedular = Scheduler.getScheduler("KeyValue_Monitor");
                            if (amkv != null) {
                                schedular.removeTask(amkv);
                                amkv.setEnabled(false);
                            }
                        }

                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }

            }

            ps.executeBatch();

            return 1;

        } catch (BatchUpdateException bex) {
            int updateCounts[] = bex.getUpdateCounts();
            AMLog.debug("Managed Application :BatchUpdateException: updateCounts =======>" + updateCounts);
            return bex.getErrorCode();
        } catch (SQLException se) {
            se.printStackTrace();
            return se.getErrorCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -404;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
    
    /**
     * For each dashboard page linked to the group, queues deletes for the widget types, widgets,
     * widget attributes and monitors, layout, dashboard, widget mapping, publish keys, template
     * link and the page itself, then runs them as one batch. The id must parse as an integer.
     */
    public static void deleteMGDashboard(String mgID){
        new AMConnectionPool();
        ResultSet rs = null;
        Statement stmt = null;
        try {
            String dashboardQuery="select PAGEID from AM_MYPAGE_TEMPLATE_MGS where RESOURCEID="+Integer.parseInt(mgID);
            stmt = AMConnectionPool.getConnection().createStatement();
            rs = AMConnectionPool.executeQueryStmt(dashboardQuery);
            while(rs.next()){
                int pageid=rs.getInt("PAGEID");
                String associatedResTypeDelQuery="DELETE FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE WIDGETID IN (SELECT AM_MYPAGE_WIDGETS.WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS WHERE AM_MYPAGE_WIDGET_MAPPING.PAGEID='"+pageid+"' AND AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID)";
                String widgetDeleteQuery = "delete AM_MYPAGE_WIDGETS from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
                String widgetAttributesQuery = "delete AM_MYPAGE_WIDGET_ATTRIBUTES from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGET_ATTRIBUTES where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGET_ATTRIBUTES.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
                String widgetMonitorsQuery = "delete AM_MYPAGE_WIDGET_MONITORS from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGET_MONITORS where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGET_MONITORS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
                String deletefromwidgetmapping = "delete from AM_MYPAGE_WIDGET_MAPPING where PAGEID="+pageid; 
                String layoutDeleteQuery ="delete from AM_MYPAGE_LAYOUT where PAGEID="+pageid;
                String deletefromDashBoards = "delete from AM_DASHBOARDS where PAGEID="+pageid;
                String pagekeysdeleteQuery = "delete from AM_MYPAGE_PUBLISHKEYS where PAGEID="+pageid;
                String templatemgDeletQuery="delete from  AM_MYPAGE_TEMPLATE_MGS where PAGEID="+pageid;
                String pageDeleteQuery = "delete from AM_MYPAGES where PAGEID="+pageid;
                stmt.addBatch(associatedResTypeDelQuery);
                stmt.addBatch(widgetDeleteQuery);
                stmt.addBatch(widgetAttributesQuery);
                stmt.addBatch(widgetMonitorsQuery);
                stmt.addBatch(layoutDeleteQuery);
                stmt.addBatch(deletefromDashBoards);
                stmt.addBatch(deletefromwidgetmapping);
                stmt.addBatch(pagekeysdeleteQuery);
                stmt.addBatch(templatemgDeletQuery);
                stmt.addBatch(pageDeleteQuery);
            }
            stmt.executeBatch();
            stmt.clearBatch();
            stmt.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                stmt.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    public static String getSpecialCharToAppend() {
        String specialChar = ConfMonitorUtil.getSpecialCharToAppend();
        return specialChar;
    }
    
    /**
     * Runs the query and returns its first column of the first row. It returns "" when there is no
     * row or the query fails, and null when the value is null.
     */
    public static String getQueryValue(String query) {
        String toreturn = "";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                 toreturn = rs.getString(1);
            }
        }catch(Exception e){
            e.printStackTrace();
            return toreturn;
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }
    
    /**
     * Reads the isParent column of the type's argument table, quoted with the database's
     * identifier character, and reports true if any row holds true. An unknown type returns false.
     */
    public static boolean isEUMParent(String resId, String type) {
        int baseId = getBaseId(type);
        boolean isEumParent = false;
        if (baseId != -1) {
            String charToappend = getSpecialCharToAppend();
            String query = "select " + charToappend + "isParent" + charToappend + " from " + "AM_ARGS_" + baseId + " where RESOURCEID=?";
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                Long resourceId = Long.parseLong(resId);
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, resourceId);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    String isparent = rs.getString("isParent");
                    if (isparent.equals("true")) {
                        isEumParent = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return isEumParent;
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return isEumParent;
    }

    /**
     * Only queues the statements when a list is given. With a null list nothing runs.
     */
    public static int getArchivalTableEntries(String type, String archivalTable, ArrayList toinsertList, int cleanUpId) {
        return getArchivalTableEntries( type,  archivalTable,  toinsertList,  cleanUpId, false) ;
    }

    /**
     * Builds the create statement, the two cleanup rows and the mapping row for one archival
     * table. With a list they are appended for the caller to run. With a null list and toAddAttr
     * set, they run at once after a pattern check on the name. The cleanup id is advanced while
     * the strings are built: starting at 50, the list case uses 50 and 51 and returns 52, while
     * the immediate case inserts 52 and 53 and returns 54.
     */
    public static int getArchivalTableEntries(String type, String archivalTable, ArrayList toinsertList, int cleanUpId, boolean toAddAttr) {
        String archival_table = "create table " + archivalTable + " (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
        String archival_table_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values (" + (cleanUpId++) + ",'" + archivalTable + "','ARCHIVEDTIME','0','NotExecuted','3','1','" + ReportUtil.checkHourlyScheduleInterval() + "','DURATION=1')";
        String archival_table_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values (" + (cleanUpId++) + ",'" + archivalTable + "','ARCHIVEDTIME','0','NotExecuted','3','1','" + ReportUtil.checkDailyScheduleInterval() + "','DURATION=2')";
        String archivalMappingQry ="insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+type+"','"+archivalTable+"')";
        if(toinsertList != null){
            toinsertList.add(archival_table);
            toinsertList.add(archival_table_dur1);
            toinsertList.add(archival_table_dur2);
            toinsertList.add(archivalMappingQry);
        }else if(toAddAttr){
            
            PreparedStatement ps = null,ps1=null,ps2=null;
            try {
                // An invalid name makes the pattern check return null, and then nothing is
                // created.
                archivalTable = AMSecurityUtil.matchTableNamePattern(archivalTable);
                if(archivalTable!=null){
                    ps = AMConnectionPool.getPreparedStatement("create table " + archivalTable + " (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))");
                    AMConnectionPool.executeUpdateStmt(ps);

                    ps1 = AMConnectionPool.getPreparedStatement("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values (?,?,'ARCHIVEDTIME','0','NotExecuted',3,1,?,?)");

                    ps1.setInt(1, (cleanUpId++));
                    ps1.setString(2, archivalTable);
                    ps1.setLong(3 , ReportUtil.checkHourlyScheduleInterval());
                    ps1.setString(4, "DURATION=1");
                    ps1.addBatch();

                    ps1.setInt(1, (cleanUpId++));
                    ps1.setString(2, archivalTable);
                    ps1.setLong(3, ReportUtil.checkDailyScheduleInterval());
                    ps1.setString(4, "DURATION=2");
                    ps1.addBatch();


                    ps2 = AMConnectionPool.getPreparedStatement("insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)");
                    ps2.setString(1, type);
                    ps2.setString(2, archivalTable);


                    AMConnectionPool.executeBatchandClose(ps1);

                    AMConnectionPool.executeBatchandClose(ps2);



                }

            } catch (Exception e) {
                e.printStackTrace();
            }finally{

                AMConnectionPool.closePreparedStatement(ps);
                AMConnectionPool.closePreparedStatement(ps1);
                AMConnectionPool.closePreparedStatement(ps2);

            }
        }
        return cleanUpId;
    }

    /**
     * Finds archival tables mapped under type# plus one or two characters, since _ in like matches
     * a single character. For example, T#3 and T#12 match, but T#123 does not. Underscores inside
     * the type name also act as wildcards.
     */
    public static ArrayList getExistingArchivalTableList(String type){
        ArrayList archivalTablesList=new ArrayList();
        PreparedStatement ps=null;
        ResultSet set=null;
       
        String query="select distinct(tablename) tableName from AM_Custom_Archival_Mapping where name like (?) or name like (?)";

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type+"#_");
            ps.setString(2, type+"#__");
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                String name=set.getString(1);
                archivalTablesList.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        return  archivalTablesList;
    }
	/**
	 * Writes one argument row for a new resource through a prepared statement. It then sends a
	 * literal copy for the admin database, with that database's quoting and without password
	 * columns, to the update file. Host resolution and consecutive-poll setup follow. isParent is
	 * taken from the flag rather than from the properties.
	 */
	public void insertArgumentsforResource(ArrayList args, int resourceid, int baseid, Properties argsprops, boolean isParent)
	{
		isArgInsertedForResource = false;
		Properties pageSummarytable = new Properties();
		ArrayList args_name = (ArrayList)args.get(0);
		ArrayList args_type = (ArrayList)args.get(1);
		String enterpriseAdmindbServer = DBQueryUtil.getAdminDBType();
		String dbServerType = DBQueryUtil.getDBType();
		// identifier quote characters depend on the database type
		String dbSpecificStartingStr = (dbServerType.equals("mssql")) ? "[" : ((dbServerType.equals("pgsql")) ? "\"" : "`");
		String adminDBSpecificStartingStr = (enterpriseAdmindbServer.equals("mssql")) ? "[" : ((enterpriseAdmindbServer.equals("pgsql")) ? "\"" : "`");
		StringBuffer fullargs = new StringBuffer(dbSpecificStartingStr);
		String adminArgs = adminDBSpecificStartingStr;
		String adminArg_Values = "";
		String dbSpecificString = (dbServerType.equals("mssql")) ? "],[" : ((dbServerType.equals("pgsql")) ? "\",\"" : "`,`");
		String adminDBSpecificString = (enterpriseAdmindbServer.equals("mssql")) ? "],[" : ((enterpriseAdmindbServer.equals("pgsql")) ? "\",\"" : "`,`");
		PreparedStatement ps = null;
		String password = "";
		// The value list starts with the RESOURCEID placeholder. A password placeholder is wrapped
		// by DBQueryUtil.encode, unless it is empty on a database other than pgsql.
		StringBuffer valueQuery = new StringBuffer("?,");
		// The caller's properties get an empty description as a side effect.
		argsprops.put("description", "");
		try{
			if(args_name.size()>0)
			{
				for(int i=0;i<args_name.size();i++)
				{
					fullargs = fullargs.append(args_name.get(i)).append(dbSpecificString);
					if(args_type.get(i).toString().equals("7"))
					{
						password =argsprops.getProperty((String)args_name.get(i))!=null? argsprops.getProperty((String)args_name.get(i)):"";
						if((password.trim().equals("")) && (!(DBQueryUtil.isPgsql()))){
							valueQuery.append("?,");
						}
						else{
							valueQuery.append(""+DBQueryUtil.encode("?")+",");
						}
					}
					else{
						valueQuery.append("?,");
					}
				}
				// The trailing comma is dropped from the placeholders, and the last two characters
				// of the column list. For example, [a],[b],[ becomes [a],[b].
				valueQuery.deleteCharAt(valueQuery.length()-1);
				String qry = "insert into AM_ARGS_"+baseid+" (RESOURCEID,"+(fullargs.substring(0, fullargs.length()-2))+") values("+valueQuery.toString()+")";
				ps = AMConnectionPool.getPreparedStatement(qry);
				ps.setInt(1,resourceid);
				int psIndex = 2;
				for(int i=0;i<args_name.size();i++)
				{
					// The admin column list skips type 7 entirely, and its values skip them too,
					// so passwords never appear in the text sent to the update file.
					adminArgs = adminArgs + (args_type.get(i).toString().equals("7")? "":(args_name.get(i) + adminDBSpecificString));
					if(args_type.get(i).toString().equals("7"))
					{
						password =argsprops.getProperty((String)args_name.get(i))!=null? argsprops.getProperty((String)args_name.get(i)):"";
						ps.setString(psIndex, password);
					}
					else if(((String)args_name.get(i)).equalsIgnoreCase("isParent"))
					{
						if(isParent)
                        {
							ps.setString(psIndex, "true");
							adminArg_Values = adminArg_Values + "'true',";
                        }
						else
                        {
							ps.setString(psIndex, "false");
							adminArg_Values = adminArg_Values + "'false',";
                        }
					}
					else
					{
						String temp = argsprops.getProperty((String)args_name.get(i))!=null? argsprops.getProperty((String)args_name.get(i)):"";
						String adminValueTemp = temp;
						// Admin values are escaped by hand: mssql doubles quotes, and other
						// databases also double backslashes first.
						if(enterpriseAdmindbServer.equals("mssql"))
						{
							adminValueTemp = StrUtil.findReplace(adminValueTemp, "'", "''");
						}
						else
						{
							adminValueTemp = StrUtil.findReplace(adminValueTemp, "\\", "\\\\");
							adminValueTemp = StrUtil.findReplace(adminValueTemp, "'", "''");
						}
						ps.setString(psIndex, temp);
						adminArg_Values = adminArg_Values + "'" + adminValueTemp + "',";

					}
					psIndex++;
				}
				// Both admin strings end with separators. Cutting two characters turns a],[ into
				// a], and cutting one drops the final comma of the values.
				adminArgs = adminArgs.substring(0, adminArgs.length()-2);
				adminArg_Values = adminArg_Values.substring(0, adminArg_Values.length()-1);
				ps.executeUpdate();
				String adminQry = "insert into AM_ARGS_"+baseid+" (RESOURCEID,"+adminArgs+") values("+resourceid+","+adminArg_Values+")";
				EnterpriseUtil.addUpdateQueryToFile(adminQry);
				// Host resolving
				String montype = getMonitorType(baseid);
				if(ConfMonitorConfiguration.getInstance().isHostAvailable(montype)){
					String column = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
					String hostname = argsprops.getProperty(column);
					AMLog.debug("NewMonitorUtil : insertArgumentsforResource : Resolving host called for monitor "+montype+" with resourceid "+resourceid+" and host "+hostname);
					AppManagerInetAddress.getInstance().initHostResolving(hostname,resourceid, true);
				}
				else
				{
					AMLog.debug("NewMonitorUtil : insertArgumentsforResource : Host not available for monitor "+montype+" with resourceid "+resourceid);
				}
			}
			// Set even when there were no arguments to insert, so true means only that no
			// exception occurred.
			isArgInsertedForResource = true;
			if(ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(baseid))
				ConfMonitorUtil.getInstance().insertConsecutivePollCountforMonitor(baseid,resourceid);
		}
		catch(Exception exc)
		{
			AMLog.debug("NewMonitorUtil : Insert into Args Table : Monitor data insertion in AM_ARGS table for resourceid "+resourceid+ " failed : "+exc.getMessage());
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
			// Runs for every call, including failed ones.
			DBUtil.updateCIUsingScheduler(resourceid);

		}
	}

    /**
     * Looks up the latest event for the entity "<resourceId>_<health id>" and returns its
     * SEVERITY, "-" when the event has none, and "" when there is no event.
     */
    public static String getHealthSeverity(int resourceId, String resourceType) {
        String healthSeverity = "";
        try {
            String healthid = resourceId + "_" + AMAttributesCache.getHealthId(resourceType);
            HashMap healthEntitys = FaultUtil.getLatestEvent(healthid);
            if (healthEntitys != null) {
                healthSeverity = healthEntitys.get("SEVERITY") != null ? (String) healthEntitys.get("SEVERITY") : "-";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return healthSeverity;
    }

    /**
     * Sets DCSTARTED for one resource.
     */
    public static void updateDCStarted(int dcStarted,int resourceId) {
        String query = "UPDATE AM_ManagedObject SET DCSTARTED='"+dcStarted+"' " +
                "WHERE RESOURCEID='"+resourceId+"'";
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vector.toString gives "[1, 2]". The brackets are stripped and the rest is checked by
     * getLongArrayasString before it is used in the IN list.
     */
    public static void updateDCStarted(int dcStarted, Vector<String> resIDList) {
        try {
            String resIds = resIDList.toString();
            String condition = AMSecurityUtil.getLongArrayasString(resIds.substring(1, resIds.length() - 1));
            String query = "UPDATE AM_ManagedObject SET DCSTARTED='" + dcStarted + "' " +
                    "WHERE RESOURCEID in (" + condition + ")";
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertConfigurationDetails(Map configMap, int resourceid, long collectiontime,boolean flag) {
        // Uses a fresh threshold applier and no resource type.
        insertConfigurationDetails(configMap, resourceid, collectiontime, flag, new AMThresholdApplier(), null);
    }

    public static void insertConfigurationDetails(Map configMap, int resourceid, long collectiontime, boolean flag, AMThresholdApplier amThresholdobj) {
        insertConfigurationDetails(configMap, resourceid, collectiontime, flag, amThresholdobj, null);
    }

    /**
     * DBUtil stores the values and fills a map of changed attribute id to action message. If
     * nothing changed, no threshold, action or UI update is done.
     */
    public static void insertConfigurationDetails(Map configMap, int resourceid, long collectiontime, boolean flag, AMThresholdApplier amThresholdobj, String resourcetype) {
        HashMap configAttsChangedVsActionMsg = new HashMap();
        DBUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, flag, configAttsChangedVsActionMsg);
        if (configAttsChangedVsActionMsg == null || configAttsChangedVsActionMsg.isEmpty()) {
            return;
        }
        executeActionOnConfigurationValChange(configAttsChangedVsActionMsg, resourceid, collectiontime, amThresholdobj);
        //for conf monitors, update the UI element status of the changed attributes
        if (resourcetype != null && ConfMonitorConfiguration.getInstance().isConfMonitor(resourcetype)) {
            DifferentialPollingUtil.updateUIElementsStatusForId(resourceid + "", resourcetype, new Vector<String>(configAttsChangedVsActionMsg.keySet()), "ATTRIBUTE");
        }
    }

    /**
     * Attributes with thresholds are re-evaluated from the cached configuration values: type 5
     * through the pattern matcher, and other types as numbers truncated to long, so "12.9" gives
     * 12. The remaining attributes run their configured action with the change message, but only
     * when they have actions.
     */
    public static void executeActionOnConfigurationValChange(HashMap configAttsChangedVsActionMsg, int resourceId, long collectiontime, AMThresholdApplier amThresholdobj) {
        if (configAttsChangedVsActionMsg == null || configAttsChangedVsActionMsg.isEmpty()) {
            return;
        }
        try {
            Vector attWithoutThresholds = new Vector();
            Set<String> attributeIds = configAttsChangedVsActionMsg.keySet();
            HashMap confValues = DBUtil.configdetailsCache.get(resourceId + "");
            for (String attributeId : attributeIds) {
                if (Constants.isThresholdPresent(attributeId, resourceId + "")) {
                    int attId = Integer.parseInt(attributeId);
                    String attType = DBUtil.getAttributeDetails(attId)[0] + "";
                    if (attType.equals("5")) {
                        String value = (String) confValues.get(attributeId);
                        amThresholdobj.applyPatternMatcher(resourceId, attId, value, collectiontime, "");
                    } else {
                        try {
                            long value = (long) (Double.parseDouble((String) confValues.get(attributeId + "")));
                            amThresholdobj.applyThreshold(resourceId, attId, value, collectiontime);
                        } catch (Exception Ex) {
                            Ex.printStackTrace();
                        }
                    }
                } else {
                    attWithoutThresholds.add(attributeId);
                }
            }
            if (!attWithoutThresholds.isEmpty()) {
                ArrayList<String> attWithActions = DBUtil.getAttributesWithActions(attWithoutThresholds, resourceId);
                if (attWithActions != null && !attWithActions.isEmpty()) {
                    for (String attributeId : attWithActions) {
                        try {
                            int attId = Integer.parseInt(attributeId);
                            String attrName = FormatUtil.getString(DBUtil.getAttributeDetails(attId)[1]);
                            String message = (String) configAttsChangedVsActionMsg.get(attributeId);
                            if (message != null) {
                                AMActionExecuter.executeAction(resourceId, attId, 1, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips ENABLE_THRESHOLD for each list with one IN statement. The batch runs even when both
     * lists are empty.
     */
    public static void changeThresholdStatus(ArrayList enableThresholdList, ArrayList disableThresholdList) {
        Statement changeQuery = null;
        try {
            AMConnectionPool.getInstance();
            changeQuery = AMConnectionPool.getConnection().createStatement();
            if (enableThresholdList != null && !enableThresholdList.isEmpty()) {
                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD='1' where "+DBUtil.getCondition("ATTRIBUTEID",new Vector(enableThresholdList)));
            }
            if (disableThresholdList != null && !disableThresholdList.isEmpty()) {
                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD='0' where "+DBUtil.getCondition("ATTRIBUTEID",new Vector(disableThresholdList)));
            }
            changeQuery.executeBatch();
            changeQuery.clearBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (changeQuery != null) {
                    changeQuery.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid, int healthid, String resourceType, int scriptId, int tableid, int mon_healthid) {
        // No migration and no parent table.
        return getInsertQueriesForHealthAndAvailability(availabilityid, healthid, resourceType, scriptId, tableid, mon_healthid, false);
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid, int healthid, String resourceType, int scriptId, int tableid, int mon_healthid, boolean isMigrationNeeded) {
        // Defaults the parent table health to -1, so the table health hangs under the monitor's
        // health id.
        return getInsertQueriesForHealthAndAvailability(availabilityid, healthid, resourceType, scriptId, tableid, mon_healthid, isMigrationNeeded, -1);
    }

    /**
     * Builds the availability and health rows of a table, but does not run them. The
     * secondary-level caches are updated as soon as the statements are built. During migration,
     * existing ids (children of the monitor health named Availability or Health) get UPDATEs and
     * no new table or dependency rows.
     */
    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid, int healthid, String resourceType, int scriptId, int tableid, int mon_healthid, boolean isMigrationNeeded, int parentTableHealthID) {
        ArrayList qlist = new ArrayList();
        String avail_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES("
                            +availabilityid +",'"+resourceType+"','Availability',1,'Availability')";
                String avail_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
                            +availabilityid+",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')";
                String avail_cam_dc_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
                            +availabilityid+",'Availability','Availability',1,"+tableid+",-1,'-1',-1)";
                AMAttributesCache.addToSecondaryLevelAvailAttrCache(availabilityid, resourceType);

                String health_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES("
                            +healthid +",'"+resourceType+"','Health',2,'Health')";
                String health_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
                            +healthid+",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')";
                String health_cam_dc_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
                            +healthid+",'Health','Health',2,"+tableid+",-1,'-1',-1)";
                AMAttributesCache.addToSecondaryLevelHealthAttrCache(healthid, resourceType);

        if (isMigrationNeeded) {
            ArrayList<String> existingTableAttrList = new ArrayList<String>();
            existingTableAttrList = DBUtil.getRowsForSingleColumn("Select CHILDID from AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES where ATTRIBUTEID=CHILDID and" + " (ATTRIBUTE='Availability' or ATTRIBUTE='Health') and PARENTID=" + mon_healthid);

            if (existingTableAttrList.contains(String.valueOf(healthid))) {
                health_attributes_entry = "Update AM_ATTRIBUTES set RESOURCETYPE='"+resourceType+"', ATTRIBUTE='Health',TYPE=2,DISPLAYNAME='Health' where ATTRIBUTEID=" + healthid;
                health_attributes_ext_entry = "Update AM_ATTRIBUTES_EXT set DATATABLE='AM_ManagedObjectData',RESID_COL='RESID',ATTID_COL='-1',VALUE_COL='HEALTH',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='1',EXPRESSION='',ATTRIBUTE_SHORTNAME='Health',CONDITIONS='' where ATTRIBUTEID=" + healthid;
            } else {
                qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + healthid + ")");
                    // A nested table hangs its health under the parent table's health. Any other
                    // table hangs it under the monitor's health.
                    if (parentTableHealthID != -1) {
                        qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + parentTableHealthID + "," + healthid + ")");
                    } else {
                        qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + mon_healthid + "," + healthid + ")");
                    }

            }
            if (existingTableAttrList.contains(String.valueOf(availabilityid))) {
                avail_attributes_entry = "Update AM_ATTRIBUTES set RESOURCETYPE='"+resourceType+"', ATTRIBUTE='Availability',TYPE=1,DISPLAYNAME='Availability' where ATTRIBUTEID=" + availabilityid;
                avail_attributes_ext_entry = "Update AM_ATTRIBUTES_EXT set DATATABLE='AM_ManagedObjectData',RESID_COL='RESID',ATTID_COL='-1',VALUE_COL='AVAILABILITY',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='1',EXPRESSION='',ATTRIBUTE_SHORTNAME='Availability',CONDITIONS='' where ATTRIBUTEID=" + availabilityid;
            } else {
                qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + availabilityid + ")");
                qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + availabilityid + ")");
            }

        } else {
            qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + healthid + ")");
            qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + availabilityid + ")");

            qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + availabilityid + ")");
                if (parentTableHealthID != -1) {
                    qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + parentTableHealthID + "," + healthid + ")");
                } else {
                    qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + mon_healthid + "," + healthid + ")");
                }
        }
                // The attribute, extension and column rows come after the table and dependency
                // rows in the returned list.
                qlist.add(avail_attributes_entry);
                qlist.add(avail_attributes_ext_entry);
                qlist.add(avail_cam_dc_entry);

                qlist.add(health_attributes_entry);
                qlist.add(health_attributes_ext_entry);
                qlist.add(health_cam_dc_entry);

        return qlist;
    }


	
		
	/**
	 * Only the one type named here has a pooled connection class. Its objects are found under the
	 * key "<resid><separator><script name>" and closed. Every other type does nothing.
	 */
	public static void closePooledConnection(String resid, String type) {
		try{
			String typeclass = "";
			if(type.equals("WebsphereMQ")) typeclass = "com.me.apm.server.mqseries.connection.MQConnectionFactory";
			if(!(typeclass.equals(""))) {
				AMObjectFactory amo = (AMObjectFactory)Class.forName(typeclass).newInstance();
				String key = resid+File.separator+DBUtil.getSingleDataFromDB("select scriptname from AM_ScriptArgs where resourceid ="+AMSecurityUtil.parseLong(resid));
				AMObjectKey amok = new AMObjectKey(key, amo);
				AMObjectPoolFactoryImpl.getFactory().createObjectPool().closeAllObject(amok);
			}
		}catch(Exception ex) {
			AMLog.debug("Exception Occured while closing the connection from connection pool for " +
					"resource id = " + resid + " and type = " + type+" Message: "+ex.getMessage());
		}
	}
	
	/**
	 * Method to check if the given Monitor is already existing or not.
	 * 
	 * @param argsprops
	 * @param monitorType
	 * @return true if a matching monitor exists
	 */
	public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType){
		return checkIfMonitorAlreadyExists(argsprops,monitorType,false,false,-1,false);
	}
        
        /**
         * Leaves out the child-creation, update and discovery options.
         */
        public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType, boolean calledFromRESTAPI){
		return checkIfMonitorAlreadyExists(argsprops,monitorType,calledFromRESTAPI,false,-1,false);
	}
        
        /**
         * Passes isADDM as false, so missing values fall back to the configured defaults.
         */
        public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType, boolean calledFromRESTAPI, boolean calledFromChildMoCreation, int parentID, boolean isUpdateMonitor){
            return checkIfMonitorAlreadyExists(argsprops,monitorType,calledFromRESTAPI,calledFromChildMoCreation,parentID, isUpdateMonitor, false);
        }
        
        /**
         * Checks whether a monitor with the same identifying arguments already exists.
         * Configuration-based types build a query over AM_ARGS_<baseId> from the type's unique
         * parameters. Other types use type-specific joins on the managed-object tables. A match
         * sets EXISTING-RESID, and during an update a match on the monitor's own id does not
         * count.
         */
        public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType, boolean calledFromRESTAPI, boolean calledFromChildMoCreation, int parentID, boolean isUpdateMonitor, boolean isADDM) {
		boolean isAlreadyExists = false;
		String monType		= ConfMonitorUtil.getConfMonitorTypeName(monitorType);
		PreparedStatement pst = null;
                ArrayList<String> hostColumnValue = new ArrayList(4);	// Host forms matched against the host column
		if (ConfMonitorConfiguration.getInstance().isConfMonitor(monType)) {
			int baseId = getBaseId(monType);
                        HashMap uniqueParamsVsRestAPIKeys = ConfMonitorConfiguration.getInstance().getUniqueParamsVsRestAPIKey(monType);
                        ArrayList argsforConfMon = getArgsforConfMon(monType);
                        ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(monType);
                        if ((uniqueParams != null) && !uniqueParams.isEmpty()) {
                                 // For the one server type named here, version 9 drops port from
                                 // the unique parameters. Versions other than 5 and 9 are checked
                                 // through checkWASMonitorExists instead.
                                 if( "WebSphere-server".equalsIgnoreCase(monitorType) && (argsprops.getProperty("version")!=null)) {
                                      if (argsprops.getProperty("version").startsWith("9")) {
                                          uniqueParams.remove("port");
                                      } else if(!(argsprops.getProperty("version").startsWith("5"))) {
                                          return checkWASMonitorExists(argsprops);
                                      }
                                  }
                            try{
                                    String value  	 = "";
                                    Iterator paramsList  = uniqueParams.iterator();
                                    HashMap<String,Integer> argsType = new HashMap();
                                    Properties credentials = null;
                                    StringBuffer sb 	 = new StringBuffer();
                                    String keys = null;
                                    LinkedHashMap<String, String> keyValue = new LinkedHashMap<String, String>();
                                    Properties hostDetails = ConfMonitorConfiguration.getInstance().getHostDetails(monType);
                                    if(hostDetails!=null && hostDetails.getProperty("Value").equals("YES")){
                                        keys = hostDetails.getProperty("Name");
                                    }
                                    // A credential id other than -1 loads the credential's values,
                                    // which take priority over the entered ones.
                                    if(argsprops.containsKey("credentialID") && !"-1".equals((String)argsprops.get("credentialID"))){
                                        credentials = CredentialManagerUtil.getInstance().rowNameVsValue(Long.parseLong((String)argsprops.get("credentialID")));
                                    }
                                    // During child creation for the two server types named here,
                                    // unique parameters with a known type other than 6 are
                                    // skipped.
                                    if((calledFromChildMoCreation) && (monitorType.equalsIgnoreCase("WebSphere-server") || monitorType.equalsIgnoreCase("JBOSS-server"))){
                                        argsType = (HashMap<String, Integer>) ConfMonitorConfiguration.getInstance().getArgumentsType(monitorType);
                                    }
                                    while(paramsList.hasNext()){
                                            String uniqueParam = (String) paramsList.next();
                                            if((argsType!=null)&&(argsType.size()>0)){
                                                    if((argsType.containsKey(uniqueParam)) && argsType.get(uniqueParam)!=6 ){
                                                            continue;
                                                    }
                                            }
                                            AMLog.info("MonitorType : "+monitorType+" Unique Params used to check monitor : "+uniqueParam);
                                            
                                            // For the database query monitor with a non-blank JDBC
                                            // URL, only the URL and the query text are compared,
                                            // and the loop ends.
                                            if(monType.equals("QueryMonitor") && argsprops.get("JDBC Url (Optional)")!=null && !((String)argsprops.get("JDBC Url (Optional)")).trim().equals("")){
                                            	pst = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_"+baseId+" where "+DBQueryUtil.escapeDBColumn("JDBC Url (Optional)")+"= ? and "+DBQueryUtil.escapeDBColumn("Queries")+"=?");
                                    			pst.setString(1, String.valueOf(argsprops.get("JDBC Url (Optional)")));
                                                pst.setString(2, String.valueOf(argsprops.get("Queries")));
                                            	break;
                                            }

                                            if(monType.equals("QueryMonitor") && "Queries".equals(uniqueParam)){
                                                    value = ((String)argsprops.get(uniqueParam)).replace("'", "''");
                                            }else{
                                                    value = (String)argsprops.get(uniqueParam);
                                            }
                                            if(calledFromRESTAPI){
                                                    String paramKey = uniqueParamsVsRestAPIKeys.containsKey(uniqueParam) ? (String)uniqueParamsVsRestAPIKeys.get(uniqueParam) : uniqueParam;
                                                    value = (String)argsprops.get(paramKey);
                                            }
                                            if(credentials != null && credentials.containsKey(uniqueParam)){
                                                    value = credentials.getProperty(uniqueParam);
                                            }
                                            // A missing value comes from the configured default
                                            // for normal additions. During discovery it comes from
                                            // the host or port properties, and other missing
                                            // parameters are skipped.
                                            if(value == null){
                                                    if ((isADDM) && (keys != null) && (keys.equals(uniqueParam))) {                                                        
                                                        value = (String)argsprops.get("host");
                                                    } else if ((isADDM) && ("port".equalsIgnoreCase(uniqueParam))) {                                                        
                                                        value = (String)argsprops.get("port");
                                                    } else if (!isADDM) {                                                        
                                                        value = getDefaultValueForArgs(uniqueParam, argsforConfMon);
                                                    } else {
                                                        continue;
                                                    }
                                            }
                                            value = value == null ? "" : value;
                                            // The first parameter starts the query and later ones
                                            // add "and". The host column is wrapped in LOWER so
                                            // that the comparison ignores case.
                                            if(sb.length()==0){
                                                    if(keys!=null && keys.equals(uniqueParam)){
                                                         sb.append("select RESOURCEID from AM_ARGS_"+baseId+" where LOWER(").append(DBQueryUtil.escapeDBColumn(uniqueParam)).append(")");
                                                    }
                                                    else{
                                                    	sb.append("select RESOURCEID from AM_ARGS_"+baseId+" where ").append(DBQueryUtil.escapeDBColumn(uniqueParam));
                                                    }
                                            }
                                            else{
                                                if(keys!=null && keys.equals(uniqueParam)){
                                                    sb.append(" and LOWER(").append(DBQueryUtil.escapeDBColumn(uniqueParam)).append(")");
                                                }
                                                else{
                                            	    sb.append(" and ").append(DBQueryUtil.escapeDBColumn(uniqueParam));
                                                }
                                            }
                                    // The host is matched against four lowercased forms: the
                                    // entered text, its IP address, its name up to the first dot,
                                    // and its canonical name. The certificate monitor type drops
                                    // the canonical name and uses three placeholders. If
                                    // resolution fails, a single lowercased equality is used.
                                    if(!((value.trim().equals("")))&&((keys!=null) && keys.equals(uniqueParam))){
                                            try{
                                                String ip         = InetAddress.getByName(value).getHostAddress();
                                                String hostname   = InetAddress.getByName(value).getHostName();
                                                hostname = hostname.indexOf(".")!=-1?hostname.substring(0,hostname.indexOf(".",0)):hostname;
                                                String canonicalName  = InetAddress.getByName(value).getCanonicalHostName();
                                                hostColumnValue.add(value.toLowerCase());
                                                hostColumnValue.add(ip.toLowerCase());
                                                hostColumnValue.add(hostname.toLowerCase());
                                                hostColumnValue.add(canonicalName.toLowerCase());
                                                if (("SSLCertificateMonitor").equals(monType)) {
                                                    hostColumnValue.remove(canonicalName.toLowerCase());
                                                    sb.append(" in (?,?,?)");
                                                } else {
                                                    sb.append(" in (?,?,?,?)");
                                                }
                                                keyValue.put(uniqueParam, "");
                                            }
                                            catch(Exception e){
                                            e.printStackTrace();
                                                    sb.append("=?");
                                                    keyValue.put(uniqueParam, value.toLowerCase());
                                            }				
                                    }
                                    else {
                                            sb.append("=?");
                                            keyValue.put(uniqueParam, value);
                                    }
                            }
                                    // Child creation only considers existing children of the given
                                    // parent.
                                    if((calledFromChildMoCreation)&&(parentID!=-1)){
                                            sb.append(" and RESOURCEID in (select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+parentID+")");
                                    }
                                    if(sb.length()>0){
                                            AMLog.debug("NewMonitorUtil : checkIfMonitorAlreadyExists : Query to find duplicate monitor : "+sb.toString());
                                            pst = AMConnectionPool.getPreparedStatement(sb.toString());
                                            int ct = 1;
                                            // keyValue keeps insertion order, so the placeholders
                                            // are bound in the order the clauses were appended.
                                            // The host key binds every resolved form in turn.
                                            for(String key : keyValue.keySet()){
                                                    if((keys!=null) && (keys.equals(key)) && !hostColumnValue.isEmpty()){
                                                        for(int count=0;count<hostColumnValue.size();count++){
                                                            pst.setString(ct, hostColumnValue.get(count));
                                                            ct++;
                                                        }
                                                    }
                                                    else{
                                                            pst.setString(ct, keyValue.get(key));
                                                            ct++;
                                                    }
                                            }
                                    }
                                }
                                catch(Exception e){
                                e.printStackTrace();
                            }
                        }
		}
		
		// Monitors without a configuration, e.g. the OS based ones - windows, linux, solaris.
		
			else {
                            // For types without configuration, servers take their type from the os
                            // property. The other types compare against a resource name built as
                            // "<canonical>_<type>_<port>", for example "<canonical>_T_8080",
                            // without the port for .net and with no suffix at all for servers.
                            boolean isServerMonitor = false;
                            try {
                                String type = Constants.getRESTAPITypeFromMonTypeInUI(monitorType);
                                
                                if (type.equalsIgnoreCase("servers")){
                                        type = (String) argsprops.get("os");
                                        if (type.equalsIgnoreCase("toselectValue")&&monitorType.equalsIgnoreCase("windows")) {
                                                type = monitorType;
                                        }
                                        isServerMonitor = true;
                                }
                                type 	= Constants.getRestAPIVsMonTypeInDB(type);
                                String strResIP 	= (String) argsprops.get("host");
                                String strResName   = strResIP;
                                // A port that is not a number ends this branch through the catch,
                                // leaving pst null and the result false.
                                int strPort = argsprops.get("port")!=null ? Integer.parseInt(argsprops.getProperty("port")) : -1;
                                try{
                                    strResIP = InetAddress.getByName(strResIP).getHostAddress();
                                    strResName  = InetAddress.getByName(strResName).getCanonicalHostName();
                                    strResName = isServerMonitor ? strResName : strResName+"_"+type;
                                    if(!isServerMonitor && !type.equalsIgnoreCase(".net")){
                                            strResName = strPort!=-1 ? strResName+"_"+strPort : strResName;
                                    }

                                }
                                catch(Exception e){
                                e.printStackTrace();;
                                }
                                if(type.equalsIgnoreCase("jmx1.2-mx4j-rmi")){
                                        String jndiurl = (String)argsprops.get("jndiurl");
                                        String jmxurl = (String)argsprops.get("jmxurl");
                                        pst= AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID from AM_MX4J_EXT_INFO, AM_ManagedObject, InetService where InetService.NAME=AM_ManagedObject.RESOURCENAME and LOWER(AM_ManagedObject.TYPE)=LOWER('jmx1.2-mx4j-rmi') and InetService.TARGETADDRESS=? and LOWER(InetService.NAME) like LOWER(?) and LOWER(JNDIURL)=LOWER(?) and LOWER(JMXURL)=LOWER(?)");
                                        pst.setString(1, strResIP);
                                        pst.setString(2, "%"+ strResName);
                                        pst.setString(3, jndiurl);
                                        pst.setString(4, jmxurl);
                                }
                                else if(type.equalsIgnoreCase("Generic WMI")){
                                        pst = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID from AM_ManagedObject where LOWER(AM_ManagedObject.type)=LOWER('Generic WMI') and RESOURCENAME=?");
                                        pst.setString(1, String.valueOf(argsprops.getProperty("displayname")));
                                }
                                else if(type.equalsIgnoreCase("SNMP") || type.equalsIgnoreCase("WEB-server")){                          
                                    pst 	= AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join InetService on InetService.NAME=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and TARGETADDRESS=? and Lower(InetService.NAME) like Lower(?)");
                                        pst.setString(1, type);
                                        pst.setString(2, strResIP);
                                        pst.setString(3, "%"+ strResName);
                                }
                                else if(type.toLowerCase().indexOf("windows")!=-1){
                                        pst 	= AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type) like '%windows%' and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?))");
                                        pst.setString(1, strResIP);
                                        pst.setString(2, "%"+ strResName);
                                        if(strPort!=-1){
                                                pst 	= AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type) like '%windows%' and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?)) and APPLNDISCPORT=?");
                                                pst.setString(1, strResIP);
                                                pst.setString(2, "%"+ strResName);        
                                                pst.setInt(3,strPort);
                                        }
                                }
                                //Other monitors, with a port check when a port is given
                                else {
                                         pst = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?))");
                                        pst.setString(1, type);
                                        pst.setString(2, strResIP);
                                        pst.setString(3, "%"+ strResName);
                                        if(strPort!=-1){
                                                pst 	= AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?)) and APPLNDISCPORT=?");
                                                pst.setString(1, type);
                                                pst.setString(2, strResIP);
                                                pst.setString(3, "%"+ strResName);
                                                pst.setInt(4, strPort);
                                        }
                                }
                                }
                                catch(Exception e){
                                e.printStackTrace();
                            }
			}
		// The first matching row decides. For the one host type named here, a second lookup
		// matches resource names against the collected host forms.
		if(pst!=null) {
			ResultSet rs 	= null;
			try {
				rs 		= AMConnectionPool.executeQuery(pst);
				int resIdFromFinalquery= -1;
				if(rs.next()){
                                        resIdFromFinalquery = rs.getInt("RESOURCEID");
					argsprops.setProperty("EXISTING-RESID", rs.getString("RESOURCEID"));
					isAlreadyExists = true;
				} else if ("VMWare ESX/ESXi".equalsIgnoreCase(monType)) {
                                        PreparedStatement pst1 = null;
                                        try {
                                            pst1 = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE='VMWare ESX/ESXi' and RESOURCENAME in (?,?,?,?)");
                                            for (int count = 0; count < hostColumnValue.size(); count++) {
                                                pst1.setString(count + 1, hostColumnValue.get(count));
                                            }
                                            rs = AMConnectionPool.executeQuery(pst1);
                                            if (rs.next()) {
                                                resIdFromFinalquery = rs.getInt("RESOURCEID");
                                                argsprops.setProperty("EXISTING-RESID", rs.getString("RESOURCEID"));
                                                isAlreadyExists = true;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        } finally {
                                            AMConnectionPool.closePreparedStatement(pst1);
                                        }
                                }
                                // When editing, finding the monitor's own id means it is not a
                                // duplicate.
                                if (isUpdateMonitor) {
                                        int resIdFromProperties = argsprops.containsKey("resourceid") ? Integer.parseInt(argsprops.getProperty("resourceid")) : -1;
                                        if ((resIdFromFinalquery != -1) && (resIdFromProperties != -1) && (resIdFromFinalquery == resIdFromProperties)) {                                                    
                                                isAlreadyExists = false;
                                        }
                                }
			} catch (Exception e) {
                            e.printStackTrace();
                            // For the one server type named here, a failed query is treated as an
                            // existing monitor.
                            if ("WebSphere-server".equalsIgnoreCase(monitorType)) {
                                    isAlreadyExists = true;
                            }
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, pst);
			}
		}
		return isAlreadyExists;
	}
	
/**
 * Method to check whether the given parameter of a Monitor is a password or not.
 * 
 * @param argsTable
 * @param columnName
 * @return true if the column holds a password
 */

	public static boolean isPasswordColumn(String argsTable, String columnName) {
		boolean isPassword = false;
		try{
			if(columnName.toLowerCase().indexOf("password")!=-1){
				isPassword = true;
			} else{
				String[] split = argsTable.split("_");
				String argsId 	= split[2];
				List<String> monitors = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
				Iterator<String> iterator = monitors.iterator();
				String typeName = "";
				while(iterator.hasNext()){
					String name = iterator.next();
					if(Constants.getTypeId(name).equals(argsId)){
						typeName = name;
						break;
					}
				}
				if(!(typeName.trim().equals(""))){
					ArrayList argsList = getArgsforConfMon(typeName);
					if(argsList!=null){
						ArrayList<String> argsType = (ArrayList) argsList.get(1);
						ArrayList<String> argsName = (ArrayList) argsList.get(0);
						int ct = 0;
						for(String name: argsName){
							if(name.toLowerCase().equals(columnName.toLowerCase())){
								if(argsType.get(ct).equals("7")){
									isPassword = true;
								}
								break;
							}
							ct++;
						}
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return isPassword;
	}
	
	/**
	 * Returns AM_ARGS_<typeid> for types that have arguments, and "" otherwise or on error.
	 */
	public static String getArgsTableName(String monType){
		String tablename = "";
		try{
			ArrayList argsList = getArgsforConfMon(monType);
			if(argsList!=null){
                                ArrayList<String> argsName = (ArrayList) argsList.get(0);
                                if((argsName==null || argsName.isEmpty())){
					return tablename;
				}
				String argsId = Constants.getTypeId(monType);
				tablename = "AM_ARGS_"+argsId;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return tablename;

	}

        /**
         * Reads the default from slot 6 of the getArgsforConfMon result. It returns "" when the
         * name is not an argument, and null when the default itself is null.
         */
        public static String getDefaultValueForArgs(String paramName, ArrayList argsDetailsList) {
                String value = "";
                ArrayList<String> argsNameList = (ArrayList<String>) argsDetailsList.get(0);
                HashMap<String, String> defaultValueMap = (HashMap<String, String>) argsDetailsList.get(6);
                int ct = 0;
                for (String argName : argsNameList) {
                        if (paramName.equals(argName)) {
                                value = defaultValueMap.get(argName);
                                break;
                        }
                        ct++;
                }
                return value;
        }

	
	/**
	 * Returns the first argument named port or port no, in any case, or null.
	 */
	public static String getPortNameForConfType(String resourceType){
		ArrayList<Properties> resourceTypeProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(resourceType);
		
		if(resourceTypeProps != null){
			for(Properties props : resourceTypeProps){
				
				String name = props.getProperty("Name");
				if("port".equals(name.toLowerCase()) || "port no".equalsIgnoreCase(name.toLowerCase())){
					return name;
				}
			}
		}
		return null;
	}

	/**
	 * Lists the per-period data tables to alter: eight tables (time units 0 to 7, periodicity 2)
	 * for daily types, and two (0 and 1, periodicity 1) for others. A blank table name means
	 * scalar tables.
	 */
	public static ArrayList getListOfTablesToAlter(String monitorType, String tName){
		ArrayList tablesList = new ArrayList();
		try{
			ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
			int dcTablePeriod = ((monTypesDaily != null) && (monTypesDaily.contains(monitorType))? 7:1);
			int periodicity = ((monTypesDaily != null) && (monTypesDaily.contains(monitorType))? 2:1);
			String tableName = null;
			for( long timeunit = 0; timeunit <= dcTablePeriod; timeunit++ ){
				if(tName == null || tName.trim().equals("")){
					tableName = ConfMonitorUtil.getInstance().getScalarTableName( timeunit, monitorType, periodicity );
				}
				else{
					tableName = ConfMonitorUtil.getInstance().getTabularTableName( timeunit, monitorType, tName, periodicity );
				}
				tablesList.add(tableName);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return tablesList;
	}
	
	/**
	 * Returns the id of the object with the exact type and resource name, or -1.
	 */
	public static int getResourceIdforResourceName(String type, String resourcename){
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		int resourceid = -1;
		try{
		
			String qry = "select resourceid from AM_ManagedObject where type=? and resourcename=?";
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, type);
			ps.setString(2, resourcename);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				resourceid = rs.getInt(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return resourceid;
	}

	
	public static void updateAttributesTables(String type, ArrayList oldAtts_list, Hashtable oldAtts){
		
		try{
			Enumeration en_new = oldAtts.keys();
			
			ArrayList str_list = new ArrayList();
			ArrayList num_list = new ArrayList();
			ArrayList str_id_list = new ArrayList();
			ArrayList num_id_list = new ArrayList();
			ArrayList str_list_disp = new ArrayList();
			ArrayList num_list_disp = new ArrayList();
			ArrayList config_id_list = new ArrayList();
			ArrayList num_units = new ArrayList();
			ArrayList str_units = new ArrayList();
			ArrayList str_list_shortname = new ArrayList();
			ArrayList num_list_shortname = new ArrayList();
			
			ArrayList addArchival = new ArrayList();
			
			ArrayList alterAndAddStringAttributes = new ArrayList();
			ArrayList alterAndAddNumericAttributes = new ArrayList();
			
			while(en_new.hasMoreElements()){
				try{
					String element = (String)en_new.nextElement();
					Properties props = (Properties)oldAtts.get(element);
					
					if(!oldAtts_list.contains(element)){
						if(props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6")){
							num_list.add(element);
							num_list_disp.add(props.getProperty("DISPLAYNAME"));
							num_units.add(props.getProperty("UNITS"));
							num_id_list.add(props.getProperty("ATTRIBUTEID"));
							num_list_shortname.add(props.getProperty("SHORTNAME"));
							
							if(props.getProperty("TYPE").equals("0")){
								alterAndAddNumericAttributes.add(element);
							}
						}else{
							str_list.add(element);
							str_list_disp.add(props.getProperty("DISPLAYNAME"));
							str_id_list.add(props.getProperty("ATTRIBUTEID"));
							str_list_shortname.add(props.getProperty("SHORTNAME"));
							
							if(props.getProperty("TYPE").equals("3")){
								alterAndAddStringAttributes.add(element);
							}
						}
						
						if(props.getProperty("TYPE").equals("5")|| props.getProperty("TYPE").equals("6")){
							config_id_list.add(props.getProperty("ATTRIBUTEID"));
						}
						
						if(props.getProperty("REPORTS").equals("1")){
							addArchival.add(element);
						}
					}
					else{
						if(props.getProperty("REPORTS").equals("1")){
							addArchival.add(element);
						}
					}
				}
				catch(Exception exc){
					exc.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Converts the stored interval to milliseconds, so 300 seconds gives 300000.
	 */
	public static long getPollingInterval(String resourceid){
		int pi = 300;
		try{
			pi = getPollingIntervalInSec(resourceid);			
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return pi * 1000;
	}
	
	/**
	 * Reads the resource's own interval in seconds from AM_ScriptArgs, with 300 as the default.
	 */
	public static int getPollingIntervalInSec(String resourceid){
		int pi = 300;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String poll_interval_qry = "select pollinterval from AM_ScriptArgs where resourceid=?";
			ps = AMConnectionPool.getPreparedStatement(poll_interval_qry);
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				pi = rs.getInt(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return pi;
	}
	

	/**
	 * Reads the interval of the parent of a child resource, with 300 when it has no parent row.
	 */
	public static int getMonitorPollingIntervalInSec(String resourceid){
		int pi = 300;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String poll_interval_qry = "select pollinterval from AM_ScriptArgs s join AM_PARENTCHILDMAPPER p on s.resourceid=p.PARENTID and p.CHILDID=?";
			ps = AMConnectionPool.getPreparedStatement(poll_interval_qry);
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				pi = rs.getInt(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return pi;
	}


	/**
	 * Usage is to update the dataType of the attributes depending on the elements present in the <br>
	 * configuration file. <br>
	 */
	public static void updateDataType(String monitorType){
		ConfMonitorUtil.updateDataType(monitorType);
	}
	
	public static void doActivitiesWhenConfigurationChanged(Properties argsProps){
		doActivitiesWhenConfigurationChanged(argsProps, false);
	}

	/*
	 * Removes the alarms of not supported attributes for the monitor instance and for the instances of its child types,
	 * when the monitor type has argument to attribute mapping configured
	 */
	public static void doActivitiesWhenConfigurationChanged(Properties argsProps, boolean fromEditMonitorPage)
	{
		try{
			// The monitor itself is handled first, then every resource of each comma-separated
			// child type. One childProps object is reused and overwritten for each child.
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			boolean isRemoveAlarmEnabled = NewMonitorUtil.isRemoveAlarmsForNotSupportedAttrbEnabled(resourceType);
			AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():   resourceId::::"+resourceId+"   isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
			if(isRemoveAlarmEnabled){
				NewMonitorUtil.removeAlarmsForNotSupportedAttrb(argsProps, fromEditMonitorPage); 
			}
			if(ConfMonitorConfiguration.getInstance().getChildType(resourceType)!= null) {
				AMLog.debug("Child Types : " + ConfMonitorConfiguration.getInstance().getChildType(resourceType));
				StringTokenizer st = new StringTokenizer(ConfMonitorConfiguration.getInstance().getChildType(resourceType),",");
				String childType = "";
				Properties childProps = null;
				while(st.hasMoreTokens()) {
					childType = st.nextToken();
					isRemoveAlarmEnabled = NewMonitorUtil.isRemoveAlarmsForNotSupportedAttrbEnabled(childType);
					AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():  isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
					if(isRemoveAlarmEnabled) {
						childProps = new Properties();
						ArrayList<String> childResIds = getResourceIds(childType);
						AMLog.debug("Child resoureids : " + childResIds );
						for(int i =0; i < childResIds.size(); i++) {
							AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():   resourceId::::"+childResIds.get(i)+"   isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
							childProps.setProperty("childType", childType);
							childProps.setProperty("childId", childResIds.get(i));
							NewMonitorUtil.removeAlarmsForNotSupportedAttrb(argsProps, fromEditMonitorPage, childProps); 
						}
					}
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public static void removeAlarmsForNotSupportedAttrb(Properties argsProps, boolean fromEditMonitorPage){
		removeAlarmsForNotSupportedAttrb(argsProps, fromEditMonitorPage, null);
	}

	/**
	 * Deletes the alerts of the attributes not supported by the configured arguments
	 * and applies RCA afterwards unless applyRCA is set to false
	 */
	public static void removeAlarmsForNotSupportedAttrb(Properties argsProps, boolean fromEditMonitorPage, Properties childProps)
	{
		try{
			boolean applyRCA = true;
			ArrayList entitysList = new ArrayList();
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			
			// For a child, the type and id come from childProps instead of the monitor's
			// properties.
			if(childProps != null && !childProps.isEmpty()) {
				resourceType = childProps.getProperty("childType");
				resourceId = childProps.getProperty("childId");
			}
			
			String healthAttrbId = AMAttributesCache.getHealthId(resourceType);
			HashMap notSupportedAttrbList = getNotSupportedAttributesList(argsProps, fromEditMonitorPage, childProps);
			if(notSupportedAttrbList == null || notSupportedAttrbList.size() == 0){return;}
			AMLog.debug("NewMonitorUtil.removeAlarmsForNotSupportedAttrb():   resourceId::::"+resourceId+"   notSupportedAttrbList::::"+notSupportedAttrbList);
			
			if(argsProps.getProperty("applyRCA")!=null && argsProps.getProperty("applyRCA").equals("false")){
				applyRCA = false;
			}
			
			ArrayList al = new ArrayList();
			HashMap typeVsResourceId = new HashMap();
			
			al.add(resourceId);
			// The SCALAR key holds the monitor itself. The other keys of the result map are object
			// types, resolved to resource ids when there is more than one key.
			typeVsResourceId.put("SCALAR",al);
			
			if(notSupportedAttrbList.size() > 1){
				String[] moTypes =(String[])notSupportedAttrbList.keySet().toArray(new String[0]);
				HashMap h1 = AppManagerUtil.getResourceIdsForMoTypes(resourceType, moTypes);
				typeVsResourceId.putAll(h1);
			}
			
			AMLog.debug("NewMonitorUtil.removeAlarmsForNotSupportedAttrb():   resourceId::::"+resourceId+"   typeVsResourceId::::"+typeVsResourceId);
			Iterator itr1 = notSupportedAttrbList.keySet().iterator();
			while(itr1.hasNext())
			{
				String moType = (String)itr1.next();
				ArrayList attributeList = (ArrayList)notSupportedAttrbList.get(moType);
				ArrayList resourceIdList = (ArrayList)typeVsResourceId.get(moType);
				formEntityToClearAlarm(resourceIdList, attributeList, entitysList);
			}
			
			// Alerts are deleted for each "<resource id>_<attribute id>" entity, and RCA is then
			// rerun on the monitor's health unless the caller turned it off.
			if(entitysList == null || entitysList.size() == 0){return;}
			for(int i=0;i<entitysList.size();i++){
				String entity = (String)entitysList.get(i);
				FaultUtil.deleteAlertsForEntity(entity);
			}
			if(applyRCA){
				new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId), Integer.parseInt(healthAttrbId), System.currentTimeMillis());
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	public static HashMap getNotSupportedAttributesList(Properties argsProps, boolean fromEditMonitorPage){
		return getNotSupportedAttributesList(argsProps, fromEditMonitorPage, null);
	}

	/**
	 * Returns object type to attribute ids that the current argument values do not support. Keys
	 * of the configured mapping are argument names joined by the delimiter, and values map a
	 * combined tag to object types and attribute ids. Lists for the same object type from several
	 * tags are merged without duplicates.
	 */
	public static HashMap getNotSupportedAttributesList(Properties argsProps, boolean fromEditMonitorPage, Properties childProps)
	{
		HashMap attributeList = new HashMap();
		try{
			
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			if(childProps != null && !(childProps.isEmpty())) {
				resourceType = childProps.getProperty("childType");
				resourceId = childProps.getProperty("childId");
			}
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){return attributeList;}
			
			String action = (String)mappingDetails.get("Action");
			String delimiter = (String)mappingDetails.get("Delimiter");
			
			HashMap notSupportedAttrbDetails = ConfMonitorConfiguration.getInstance().getArgumentVsNotSupportedAttrbMapping(resourceType);
			if(notSupportedAttrbDetails == null || notSupportedAttrbDetails.size() == 0){return attributeList;}
			
			Properties configProps = getArgsasProps(resourceType,resourceId, false);
			// Outside the edit page, the stored arguments are merged into the caller's properties.
			if(!fromEditMonitorPage){
				argsProps.putAll(configProps);
			}
			
			Iterator argsItr = notSupportedAttrbDetails.keySet().iterator();
			while(argsItr.hasNext())
			{
				String mappingArguments = (String)argsItr.next();
				AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   mappingArguments::::"+mappingArguments);
				// From the edit page, mappings whose arguments did not change are skipped.
				if(fromEditMonitorPage){
					boolean updated = checkIfArgumentsUpdated(resourceType, resourceId, mappingArguments, delimiter, argsProps, configProps);
					if(!updated){continue;}
				}
				ArrayList tagNameUsedList = new ArrayList();
				StringTokenizer tokens = new StringTokenizer(mappingArguments, delimiter);
				String argumentName = "";
				String argumentValue = "";
				// Each argument's comma-separated values are combined with the tags built so far.
				// For example, A = "x,y" followed by B = "1" gives the tags x<d>1 and y<d>1.
				while(tokens.hasMoreTokens()){
					argumentName = tokens.nextToken();
					argumentValue = argsProps.getProperty(argumentName);
					tagNameUsedList = formTagNameUsed(tagNameUsedList, argumentValue, delimiter);
				}
				HashMap attrbDetailsForThisArgs = (HashMap)notSupportedAttrbDetails.get(mappingArguments);
				if(attrbDetailsForThisArgs == null || attrbDetailsForThisArgs.size() == 0){continue;}
				
				for(int j=0; j<tagNameUsedList.size(); j++)
				{
					String tagNameUsed = (String)tagNameUsedList.get(j);
					AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   tagNameUsed::::"+tagNameUsed);
					HashMap result = (HashMap)attrbDetailsForThisArgs.get(tagNameUsed);
					if(result == null || result.size() == 0){continue;}
					AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   result::::"+result);
					Iterator itr = result.keySet().iterator();
					while(itr.hasNext())
					{
						String type = (String)itr.next();
						ArrayList al = (ArrayList)result.get(type);
						ArrayList existsList = (ArrayList) attributeList.get(type);
						if(existsList != null && existsList.size() > 0){
							existsList.addAll(al);
							existsList = removeDuplicatesAttribute(existsList);
						}else{
							existsList=al;
						}
						attributeList.put(type,existsList);
					}
	
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return attributeList;
	}

	
	/**
	 * Adds one "<resource id>_<attribute id>" entity for every pair of resource and attribute.
	 */
	private static void formEntityToClearAlarm(ArrayList resourceIdList, ArrayList attributeList, ArrayList entitysList){
		
		try{
			if(resourceIdList == null || resourceIdList.size() == 0){return;}
			for(int i=0;i < resourceIdList.size();i++){
				String resId = (String)resourceIdList.get(i);
				for(int j=0;j<attributeList.size();j++){
					String attrbId = (String)attributeList.get(j);
					entitysList.add(resId+"_"+attrbId);
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * True when the configured action text contains LIST_SUPPORTED_ATTRIBUTES.
	 */
	public static boolean isListingOnlySupportedAttrbEnabled(String resourceType){
		try{
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){return false;}
		
			String action = (String)mappingDetails.get("Action");
			if(action == null || action.indexOf("LIST_SUPPORTED_ATTRIBUTES") == -1){return false;}
		}catch(Throwable t){
			t.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * True when the configured action text contains REMOVE_ALARM.
	 */
	public static boolean isRemoveAlarmsForNotSupportedAttrbEnabled(String resourceType){
		try{
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){return false;}
		
			String action = (String)mappingDetails.get("Action");
			if(action == null || action.indexOf("REMOVE_ALARM") == -1){return false;}
		}catch(Throwable t){
			t.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Removes repeats while keeping the first occurrence order. If nothing was kept, the input
	 * list is returned.
	 */
	private static ArrayList removeDuplicatesAttribute(ArrayList list)
	{
		ArrayList resultList = new ArrayList();
		try{
			for(int i = 0; i < list.size(); i++){
				String attrbId = (String)list.get(i);
				if(!resultList.contains(attrbId)){
					resultList.add(attrbId);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(resultList.size() == 0){return list;}
		return resultList;
	}
	
	
	/**
	 * Expands the tags with each comma-separated value. An empty tag list starts from the values
	 * alone. A null value throws inside the try, and the list built so far is returned.
	 */
	private static ArrayList formTagNameUsed(ArrayList tagNameUsedList, String argumentValue, String delimiter)
	{
		ArrayList resultList = new ArrayList();
		try{
			if(tagNameUsedList.size() == 0){
				StringTokenizer tokenObj = new StringTokenizer(argumentValue, ",");
				while(tokenObj.hasMoreTokens()){
					resultList.add(tokenObj.nextToken());
				}
			}else{
				for(int i=0; i<tagNameUsedList.size(); i++){
					String eachTag = (String)tagNameUsedList.get(i);
					StringTokenizer tokenObj = new StringTokenizer(argumentValue, ",");
					while(tokenObj.hasMoreTokens()){
						String value = tokenObj.nextToken();
						resultList.add(eachTag+delimiter+value);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resultList;
	}
	
	
	/**
	 * Joins the previous and current values of the mapping's arguments, missing values appearing
	 * as null. The arguments count as changed when the two strings differ, and also when the
	 * comparison fails.
	 */
	private static boolean checkIfArgumentsUpdated(String resourceType, String resourceId, String mappingArguments, String delimiter, Properties currProps, Properties prevProps)
	{
		boolean updated = true;
		try{
			StringBuilder prevConfiguarion = new StringBuilder();
			StringBuilder currConfiguarion = new StringBuilder();
			StringTokenizer tokens = new StringTokenizer(mappingArguments, delimiter);
			String argName = "";
			while(tokens.hasMoreTokens()){
				argName = tokens.nextToken();
				String prevValue = prevProps.getProperty(argName);
				String currValue = currProps.getProperty(argName);
				prevConfiguarion.append(prevValue).append(delimiter);
				currConfiguarion.append(currValue).append(delimiter);
			}
			AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   prevConfiguarion::::"+prevConfiguarion+"   currConfiguarion::::"+currConfiguarion);
			if((prevConfiguarion.toString()).equals(currConfiguarion.toString())){
				updated = false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return updated;
	}
	
	
	/**
	 * Removes unsupported-attribute alarms for every resource of the type, without rerunning RCA.
	 */
	public static void doArgAttrbMappingActionsWhenUpgrade(String monitorType){
		try{
			if(!isRemoveAlarmsForNotSupportedAttrbEnabled(monitorType)){return;}
			Vector resourceIds = DBUtil.getResIdsOfGivenResTypes(monitorType);
			for(int i=0;i<resourceIds.size();i++){
				String resId = (String)resourceIds.get(i);
				Properties argsProps = new Properties();
				argsProps.setProperty("montype", monitorType);
				argsProps.setProperty("resourceid", resId);
				argsProps.setProperty("applyRCA", "false");
				NewMonitorUtil.removeAlarmsForNotSupportedAttrb(argsProps, false);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Calls a data-collector class by name at run time. It returns false when the class or method
	 * cannot be used.
	 */
	private static boolean checkWASMonitorExists(Properties argsprops) {
		boolean isExists = false;
		try {
			isExists = (Boolean) Reflect.on("com.me.apm.server.websphere.datacollection.WASDataCollector").call("isMonitorAlreadyExisting",
					new Object[] { argsprops }).get();
		} catch (Exception ex) {
			AMLog.debug("Error while invoking WASDataCollector.isMonitorAlreadyExisting()");
		}
		return isExists;
	}

	/**
	 * Update the value for the Authentication table for the specified resource.
	 */
	public static void updateAMArgumentsTable(String monitorType, String columnName, String value,
			long resourceId) {
		String tableName = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);

		java.sql.PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"UPDATE " + tableName + " SET " + DBQueryUtil.escapeDBColumn(columnName) + "=? WHERE RESOURCEID=?");
			ps.setString(1, value);
			ps.setLong(2, resourceId);
			AMConnectionPool.executeUpdateStmt(ps);
			DifferentialPollingUtil.updateUIElementsStatusForId(String.valueOf(resourceId), monitorType, null,
					"ARGUMENT");
		} catch (Exception e) {
			AMLog.debug("NewMonitorUtil[" + resourceId + "]::updateAMArgumentsTable()::Error while updating the column value for table ::"+tableName+":: Reason ::"+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Update the value for the arguments table with the specified column name of
	 * the specified resource.
	 *
	 * @Param resIds - Resource Ids.
	 * @Param columnName - ColumnName which to be updated.
	 * @Param valueToUpdate - Value to be updated.
	 * @Param isStringDataType - if column's value is string type ( for value update as string param)
	 */
	public static void updateValueofArgsTableColumn(List<Long> resIds, String columnName, String valueToUpdate, boolean isStringDataType) {
		Map<String, String> resTypevsIdMapping = new HashMap<String, String>();

		java.sql.PreparedStatement ps = null;
		try {
			//Query update is based on monitor so separate it monitor type vs resids mapping.
			for (Long resId : resIds) {
				String resType = DBUtil.getResourceType(resId.toString());
				StringBuilder resIdList = new StringBuilder();
				if (!resTypevsIdMapping.isEmpty() && resTypevsIdMapping.containsKey(resType)) {
					resIdList = new StringBuilder(resTypevsIdMapping.get(resType));
				}
				resIdList.append(resId).append(",");
				resTypevsIdMapping.put(resType, resIdList.toString());
			}

			//Update the query for each resource type vs resids mapping.
			for (Map.Entry<String, String> entity : resTypevsIdMapping.entrySet()) {
				String resType = entity.getKey();

				String resIdList = entity.getValue();
				resIdList = (resIdList.endsWith(",") ? resIdList.substring(0, resIdList.length() - 1) : resIdList);

				int resTypeId = getBaseId(resType);
				String[] resIdsArray = resIdList.split(",");

				String query = "update AM_ARGS_" + resTypeId + " set " + DBQueryUtil.escapeDBColumn(columnName) + " = ? where RESOURCEID " + DBQueryUtil.getInPreparedStmt(resIdsArray.length);

				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement(query);

				setArgsColumnValue(ps, 1, valueToUpdate, isStringDataType);
				for(int i=0; i<resIdsArray.length; i++) {
					ps.setLong(i + 2, Long.parseLong(resIdsArray[i].trim()));
				}

				ps.executeUpdate();
				AMLog.info("Updated the \"" + columnName + "\" value for " + resType + " for the resIds= " + resIdList);
			}
		} catch (Exception e) {
			AMLog.debug("Error while updating the column value for the resource. Column name= " + columnName + " . resIds= " + Arrays.toString(resIds.toArray()));
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Binds the value by its form: a string when the flag says so, SQL NULL for null or "null", a
	 * boolean for true or false, a long for whole numbers, a BigDecimal for other numbers, and the
	 * raw string otherwise. For example, "42" binds as 42, "4.5" and "1e3" bind as decimals, and
	 * "abc" as a string.
	 */
	private static void setArgsColumnValue(PreparedStatement ps, int index, String value, boolean isStringDataType) throws java.sql.SQLException {
		if (isStringDataType) {
			ps.setString(index, String.valueOf(value));
			return;
		}
		String trimmed = value == null ? null : value.trim();
		if (trimmed == null || "null".equalsIgnoreCase(trimmed)) {
			ps.setNull(index, java.sql.Types.NULL);
			return;
		}
		if ("true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed)) {
			ps.setBoolean(index, Boolean.parseBoolean(trimmed));
			return;
		}
		try {
			ps.setLong(index, Long.parseLong(trimmed));
			return;
		} catch (NumberFormatException e) {
			// not an integral value
		}
		try {
			ps.setBigDecimal(index, new java.math.BigDecimal(trimmed));
			return;
		} catch (NumberFormatException e) {
			// not a decimal value
		}
		ps.setString(index, value);
	}

	/**
	 * Keeps a positive interval in seconds when it does not exceed the configured limit of days,
	 * which is 3 when unset: 3*24*60*60 = 259200. A value above the limit, a non-positive value or
	 * an unreadable setting gives 300 instead.
	 */
	public static int getValidAndLimitedPollInterval(int pollInterval) {
		int poll_interval = pollInterval;
		if (poll_interval > 0) {
			try {
				String pollIntervalInDays = DBUtil.getServerConfigValue("am.pollinterval.days.limit");
				if (pollIntervalInDays != null && !"".equals(pollIntervalInDays.trim())) {
					pollIntervalInDays = pollIntervalInDays.trim();
				} else {
					pollIntervalInDays = "3";
				}
				int pollLimitInDays = Integer.parseInt(pollIntervalInDays);
				// In seconds
				if (poll_interval > ((pollLimitInDays * 24) * 60) * 60) {
					throw new Exception("Poll value should not be more than " + pollIntervalInDays + " day(s) or " + (((pollLimitInDays * 24) * 60))
					+ " minutes.");
				}
			} catch (Exception e) {
				AMLog.debug("Exception ouccurred: " + e.getMessage());
				poll_interval = 5 * 60;
			}
		} else {
			poll_interval = 5 * 60;
		}

		return poll_interval;
	}

	/**
	 * Reports the result of the most recent insertArgumentsforResource call.
	 */
	public static boolean isArgInsertedForResource() {
		return NewMonitorUtil.isArgInsertedForResource;
	}

	/**
	 * Copies a parent's new interval to the existing children of its configured child types,
	 * leaving out the two type names removed below and any type that has an allowEdit argument.
	 * The change is sent to the update file and, when a request is present, to the audit log.
	 */
	public static void updatePollIntervalToChildMonitors(HttpServletRequest request, String parentType,
			long pollInterval) {
		if (ConfMonitorConfiguration.getInstance().isConfMonitor(parentType)
				&& ConfMonitorConfiguration.getInstance().getChildType(parentType) != null) {
			ResultSet rs = null;
			java.sql.PreparedStatement toUpdate = null, toGetResourceIds = null;
			String childMonQuery = "";
			try {
				ArrayList<String> childTypes = new ArrayList<String>();
				childTypes.addAll(Arrays
						.asList(ConfMonitorConfiguration.getInstance().getChildType(parentType).split(",")));
				childTypes.remove("AzureDNSZone");
				childTypes.remove("AzurePrivateDNSZone");
				childMonQuery = "SELECT TYPE,RESOURCEID,DISPLAYNAME FROM  AM_ManagedObject WHERE TYPE "
						+ DBQueryUtil.getInPreparedStmt(childTypes.size());
				toGetResourceIds = AMConnectionPool.getPreparedStatement(childMonQuery);

				for (int i = 0; i < childTypes.size(); i++) {
					toGetResourceIds.setString(i + 1, childTypes.get(i));
				}
				rs = toGetResourceIds.executeQuery();
				StringBuffer resids = new StringBuffer();
				StringBuffer auditChild = new StringBuffer();
				while (rs.next()) {
					String type = rs.getString("TYPE");
					int resourceId = rs.getInt("RESOURCEID");
					String displayName = rs.getString("DISPLAYNAME");
					// Children whose type has an allowEdit argument keep their own interval.
					if (!ConfMonitorConfiguration.getInstance().getArgumentNames(type).contains("allowEdit")) {
						resids.append(resourceId).append(",");
						auditChild.append(displayName + " (" + type + ", " + resourceId + "), ");
					}
				}
				if (resids.length() > 0) {
					String updateQuery = "UPDATE AM_ScriptArgs SET pollinterval=" + pollInterval + " WHERE resourceid in ("
							+ resids.deleteCharAt(resids.length() - 1) + ")";
					toUpdate = AMConnectionPool.getPreparedStatement(updateQuery);
					AMLog.debug("NewMonitorUtil.updatePollIntervalToChildMonitors() :: UpdateQuery = " + updateQuery);
					toUpdate.executeUpdate();
					EnterpriseUtil.addUpdateQueryToFile(updateQuery);
					if (request != null && auditChild.length() > 0) {
						AuditUtil auditUtil = new AuditUtil();
						// deleteCharAt at length-2 removes the final comma and keeps the trailing
						// space, so "A (T, 5), B (T, 6), " becomes "A (T, 5), B (T, 6) ".
						auditUtil.addChangestoAudit(182, 0L, "am.auditlog.operation.update.pollinterval.child_Monitors",
								new String[] { auditChild.deleteCharAt(auditChild.length() - 2).toString() },
								System.currentTimeMillis());
					}
				} else {
					AMLog.debug(
							"NewMonitorUtil.updatePollIntervalToChildMonitors() :: There is no child monitors present for this parent monitor :: "
									+ parentType);
				}
			} catch (Exception e) {
				AMLog.debug("Exception occured: NewMonitorConf.updatePollIntervalToChildMonitors() -> Query: "
						+ childMonQuery);
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, toGetResourceIds);
				AMConnectionPool.closePreparedStatement(toUpdate);
			}
		}
	}

	public static boolean getShouldNotifyMonitorStatus() {
		return shouldNotifyMonitorStatus;
	}

	public static void setShouldNotifyMonitorStatus(boolean flag) {
		shouldNotifyMonitorStatus = flag;
	}

    /**
     * Returns the default interval text: the global setting or 5, with fixed values for the types
     * named below.
     */
    public static String getValueForPollinterval_append(String type) {
        String pollinterval_append = null;
        if(DBUtil.hasGlobalConfigValue("am.default.pollinterval")) {
            pollinterval_append = DBUtil.getGlobalConfigValue("am.default.pollinterval");
        } else {
            pollinterval_append = "5";
        }
        if ("WebsiteDefacementMonitor".equals(type)) {
            pollinterval_append = "60";
        }
        if ("WebpageAnalyzer".equals(type)) {
            pollinterval_append = "30";
        }
        if ("RESTAPISequence".equals(type)) {
            pollinterval_append = "15";
        }
        if ("BrandReputation".equals(type) || "RUM".equals(type)) {
            pollinterval_append = "1440";
        }
        return pollinterval_append;
    }
    
    /**
     * For a new Windows-type monitor, this returns the request's addMonitorPerformedMASId when
     * discovery failed on the OS check. That needs a four-entry status list with Failed at index 1
     * and the localized message in its text. Otherwise it returns "".
     */
    public static String getMASIdIfOSCheckFailure(HttpServletRequest request, String resourceid, boolean isWindowsMonitorType) {
		String windowsAdditionFailedMAS = "";
		if (isWindowsMonitorType && "".equals(resourceid)) {
			ArrayList discoverystatus = (ArrayList) request.getAttribute("discoverystatus");
			if (discoverystatus != null && discoverystatus.size() == 4 && discoverystatus.get(1).equals("Failed")) {
				String discoveryMessage = (String) discoverystatus.get(2);
				if (discoveryMessage.contains(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.msg"))) {
					windowsAdditionFailedMAS = (String) request.getAttribute("addMonitorPerformedMASId");
				}
			}

		}
		return windowsAdditionFailedMAS;
	}

    /**
     * Reports whether the JDBC driver class named here can be loaded.
     */
    public static boolean isInformixJarAvailable() {
        try {
            Class.forName("com.informix.jdbc.IfxDriver");
            return true;
        } catch (Exception e) {
            AMLog.info("AdminActions.isInformixJarAvailable() : Failed to load Informix JDBC driver.");
            e.printStackTrace();
        }
        return false;
    }
}
