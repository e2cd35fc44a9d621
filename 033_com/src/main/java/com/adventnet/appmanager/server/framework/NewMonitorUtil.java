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

public class NewMonitorUtil
{
	static TypeConversion typeConversion;
	protected static final String TYPECHANGE_FROM = "TYPECHANGE_FROM";
	protected static final String TYPECHANGE_TO = "TYPECHANGE_TO";
	protected static final String CONFIG_STRING = "5";
	protected static final String CONFIG_NUMERIC = "6";
	protected static final String PERF_STRING = "3";
	protected static final String PERF_NUMERIC = "0";
	private static boolean isArgInsertedForResource = false;
	public static boolean shouldNotifyMonitorStatus = false;

	public static enum TypeConversion
	{	 	
	 	CONFIGSTRING_TO_PERFSTRING,
	 	CONFIGNUMERIC_TO_PERFNUMERIC,
	 	PERFSTRING_TO_CONFIGSTRING,
	 	PERFNUMERIC_TO_CONFIGNUMERIC,
	 	NO_CHANGE; 
	}

	/**
	 * With no request, the QueryMonitor host list is not loaded and credential drop-downs are not
	 * narrowed to what the user may see.
	 */
	public static ArrayList getArgsforConfMon(String type)
	{
		return getArgsforConfMon(type, null);
	}
	
	/**
	 * Builds the form description for a configuration-based monitor type. Callers read the result
	 * by position, so the order of the add calls at the end must not change.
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
		String testCredentialStyle="display:none"; //No I18N
		HashMap hm = new HashMap();
		HashMap showArgsMap = new HashMap();
		HashMap hideArgsMap = new HashMap();
		HashMap onChangeMethod =new HashMap();
		
		ConfMonitorXMLParser confXMLParser = new ConfMonitorXMLParser();
		try
		{
			CredentialManagerUtil credUtil = new CredentialManagerUtil();
			// The test-credential row is shown only for types listed in the credential type
			// details.
			if(credUtil.getConfBasedMonitorsCredentialTypeDetails().containsKey(type))
			{
				testCredentialStyle="display:table-row"; //No I18N
			}
			ArrayList argslist = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);

		if(argslist!=null)
		{
			for(int i=0;i<argslist.size();i++)
			{
				Properties argmap=(Properties)argslist.get(i);
				String nameOfTheArgDetails = (String)argmap.get("Name");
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
				// Host-name arguments get a narrower pattern. Other names get a default pattern
				// only when they look like a user name, a netmask or a port.
				if((!"hostname".equals(nameOfTheArgDetails.toLowerCase())) && (!"host name".equals(nameOfTheArgDetails.toLowerCase())) && (!"host".equals(nameOfTheArgDetails.toLowerCase())))
				{
					if (nameOfTheArgDetails.toLowerCase().contains("username") || nameOfTheArgDetails.toLowerCase().contains("user name"))
					{
						args_regex.put(nameOfTheArgDetails, "^[\\-\\\\p{L}\\\\p{N}\\`\\~\\!\\@\\#\\$\\%\\\\/\\^\\&\\*\\(\\)\\_\\=\\+\\ \\{\\\\[\\}\\\\]\\|\\:\\;\\&quot;\\'\\\\\\\\<;\\,\\>\\.\\?]{1,1024}$");
						args_length.put(nameOfTheArgDetails, "250");
					}
					else if("netmask".equals(nameOfTheArgDetails))
					{
						args_regex.put(nameOfTheArgDetails, "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
					}
					else if (nameOfTheArgDetails.toLowerCase().contains("port"))
					{
						args_regex.put(nameOfTheArgDetails, "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$");
					}	
				}
				else
				{
					args_regex.put(nameOfTheArgDetails, "^[\\-\\\\p{L}\\\\p{N}\\\\]\\.\\_\\\\[\\:]{1,1024}$");
				}
				// This runs after the user-name branch, so a type "7" user-name argument ends with
				// length 500, not 250.
				if ("7".equals(argumenttype))
				{
					args_length.put(nameOfTheArgDetails, "500");
				}
				// Explicit Regex, MaxLength and DataType values from the configuration are put
				// last, so they replace the defaults set above. Blank values are ignored.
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
				// RestKeyList entries are keyed by their own names. They can replace the RestKey
				// stored above for any argument of the same name.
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
				
				// Only types "1" and "6" marked isQuery have their DefaultValue run as a query.
				// Every other type keeps the raw DefaultValue.
				if((argumenttype.equals("1") || argumenttype.equals("6") ) && argmap.get("isQuery").equals("YES"))	 // No I18N
				{ 
					String defaultValueTakenFromQry = getQueryValue((String)argmap.get("DefaultValue")); 
					args_default.put((String)nameOfTheArgDetails,(String)defaultValueTakenFromQry);
				}
				else
				{
					args_default.put((String)nameOfTheArgDetails,argmap.getProperty("DefaultValue"));
				}
				// These types carry a value list, which is stored in hm under the argument name.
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
						defaults_list = (LinkedHashMap)argmap.get("ArgumentTypeList");
					}
					
					String argName = ((String)argmap.get("Name")).trim();
					if("RUM".equalsIgnoreCase(type) && "rumAgent".equalsIgnoreCase(argName)){ //No I18N
						String queryToExecute ="select AGENTID,DISPLAYNAME from AM_RUMAGENTDATA";//NO I18N
						defaults_list = RUMUtil.getRUMAgentsListAsLinkedHashMap(queryToExecute);
					}
					if ("cmValue".equalsIgnoreCase(argName) || "cmWMIValue".equalsIgnoreCase(argName) ||"cmSNMPValue".equalsIgnoreCase(argName) || 
							"cmTelnetValue".equalsIgnoreCase(argName) || "cmSSHValue".equalsIgnoreCase(argName) || "OAuthVal".equalsIgnoreCase(argName) ||"WebTokenVal".equalsIgnoreCase(argName)) { // No I18N
						// For credential arguments, the "$Query$" entry holds the query that
						// produces the list, and it replaces the configured list.
						String queryToExecute = (String)defaults_list.get("$Query$"); //No I18N
						// OAuthVal and WebTokenVal are never narrowed by user. The others are
						// narrowed only for privileged users and only when a request is given.
						if (!"OAuthVal".equalsIgnoreCase(argName) && !"WebTokenVal".equalsIgnoreCase(argName) && request != null) { //No I18N
							boolean isPrivileged = Constants.isPrivilegedUser(request);
							if(isPrivileged){
								Vector<String> credIdList = new Vector<String>();
								if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials")) //No I18N
								{
									credIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(DelegatedUserRoleUtil.getLoginUserid(request),4); 
								}else{
									credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(request,4);
								}
								// On edit or drop-down refresh, credentials not mapped to any
								// resource are added to the user's list, so they stay selectable.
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
							  queryToExecute =queryToExecute +" and "+DBUtil.getCondition("CredentialID", credIdList); // No I18N
							}
						}
						AMLog.debug("NewMonitorUtil :: getArgsforConfMon : Final Query For CredentialManager :: queryToExecute :"+queryToExecute);
						defaults_list = confXMLParser.getQueryValuesAsLinkedHashMap(queryToExecute);
					}
					hm.put(argmap.get("Name"),defaults_list);
				}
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
		// Keep this order; positional readers depend on it. Index 14 holds a style String rather
		// than a collection. If an exception ended the loop early, the entries filled so far are
		// still returned.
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
	public static String getDelimiterforType(int baseid)
	{
		// Returns "=" when the type has no row.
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
	 * Each id that parses adds two statements to one batch, which runs once after the loop. Ids
	 * that do not parse are logged and skipped.
	 */
	public static void enableReports(ArrayList reports_list,boolean tabular)
	{
		String attrs="";
		try
		{
			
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
				int attrId=Integer.parseInt(String.valueOf(reports_list.get(j)));
				
				// The tabular flag chooses which archive and attribute tables are updated.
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
			toinsert.executeBatch();
			toinsert.close();	
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		// This update runs separately from the batch, so it still runs if the batch fails. It is
		// skipped only while attrs is still the initial literal.
		try
		{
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
	 * Returns -1 when there is no row, the value is null, or the value is the text "NULL".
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
	 * Returns -1 when the table is empty, because max then gives null.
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
	 * Returns -1 if creating the object fails before an id is assigned.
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
	 * A null type is stored as "Script Monitor". The full resourcename is stored, while only its
	 * last path part goes into the description.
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
			if(type==null)
				ammo.setType("Script Monitor");
			else
				ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			// Paths starting with "/" split on "/", and all others split on "\". Examples:
			// "/opt/s/check.sh" gives "check.sh", "C:\s\a.bat" gives "a.bat". With no separator,
			// lastIndexOf returns -1 and the whole name is kept.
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
			// The id is read before dependencies are added, so it is still returned if adding them
			// fails.
			resourceid=ammo.getRESOURCEID();
			AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
			// SAP-CCMS always uses this fixed parent and ignores parentid. Other types add a
			// parent only when parentid is not -1.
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
			// Every new object gets this dependency, whatever its type.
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
	 * The argument is matched against TYPEID, and only rows with AMCREATED 'YES' count. Returns ""
	 * otherwise.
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
	 * Example: ("Script", "Disk") gives "Script#Disk". A null or empty table name gives just
	 * monType.
	 */
	public static String getKeyValue(String monType, String tableName)
	{
		if(tableName!=null && !tableName.equals(""))
			return monType+"#"+tableName;
		return monType;
	}
	/**
	 * Passes false for isMigrationNeeded.
	 */
	public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend,  Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable) {
		return insertTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable, false);
	} 
	/**
	 * Passes "" as the last argument. These overloads are synchronized on the class, so they do
	 * not run at the same time as other static synchronized methods here.
	 */
	public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend,  Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable, boolean isMigrationNeeded) {
		return insertTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable, isMigrationNeeded, "");
	}

}
