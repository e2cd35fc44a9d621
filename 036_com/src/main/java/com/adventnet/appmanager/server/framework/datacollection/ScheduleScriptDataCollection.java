/*
 * Deletes a monitored resource together with its rows in many tables, and handles the tables,
 * child rows and attributes of script-style monitors. deleteDataCollection reads the resource's
 * name, type and type id. It then takes one of three paths (Generic WMI, file or directory,
 * everything else), collects delete and drop statements and runs them. Next it unschedules any
 * key-value collector for the resource and finally hands the id to
 * DataCollectionControllerUtil.deleteMO. deleteTable, deleteScriptRow and deleteTableAttributes
 * cascade downward: table to child rows, table to attribute definitions. Many statements are also
 * passed to EnterpriseUtil.addUpdateQueryToFile. Errors are printed and swallowed, so the methods
 * report failure only through a boolean, if at all.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.file.FileUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements AMDCInf; of its instance methods only deleteDataCollection does real work, while
 * scheduling and authentication just report success.
 */
public class ScheduleScriptDataCollection implements AMDCInf
{
	/**
	 * Does nothing with ID and returns true in every case.
	 */
	public boolean ScheduleDataCollection(Properties ID)
	{
		return true;
	}
        /**
         * Ignores ID and returns a fresh Properties whose "authentication" key is "passed",
         * whatever the input.
         */
        public Properties CheckAuthentication(Properties ID)
        {
		Properties passflag=new Properties();
		passflag.setProperty("authentication","passed");
		return passflag;
	}
	
	/**
	 * Returns false if the resource row is missing, the row lookup throws, or TopoAPI cannot be
	 * obtained; in these cases nothing has been deleted yet. Otherwise it returns the result of
	 * deleteMO, even when earlier delete steps failed and were only printed. The RESOURCENAME and
	 * RESOURCETYPE read from ID are replaced by the database values whenever the method gets past
	 * the lookup.
	 */
	public boolean deleteDataCollection(int resourceid, Properties ID)
	{
		System.out.println("The DataCollection of ScheduleDataCollection is invoked after much hype!!!!!");
		TopoAPI tapi=null;
		AMConnectionPool.getInstance();
		String resourcename=ID.getProperty("RESOURCENAME");
		String type=ID.getProperty("RESOURCETYPE");
		
		String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid;
		ResultSet rs=null;
		// toappend is the table suffix for per-type data tables, and baseid stays "-1" when the
		// type is not in AM_MONITOR_TYPES. isArgs marks types whose AMCREATED is YES. Example:
		// TYPEID 10005 gives toappend "_10005", so the data table becomes
		// AM_Script_Numeric_Data_10005.
		String toappend="";
		boolean isArgs = false;
		String baseid="-1";
		String displayName = "";
		String monName = null;
		
		try{
			rs=AMConnectionPool.executeQueryStmt(resourcedetails);
			if(rs.next() ){
				resourcename=rs.getString("RESOURCENAME");
				displayName = rs.getString("DISPLAYNAME");
				type=rs.getString("TYPE");
				
				// A failure in the type lookup is printed and the deletion goes on with whatever
				// baseid, toappend, monName and isArgs were set before the failure.
				try
				{
						if(type!=null)
						{
						String qry="select * from AM_MONITOR_TYPES WHERE TYPENAME='"+type+"'";
						ResultSet rs1 = AMConnectionPool.executeQueryStmt(qry);
						if(rs1.next())
						{
							baseid=rs1.getString("TYPEID");
							toappend="_"+baseid;
							// A QueryMonitor keeps tables of its own, so its suffix is the
							// resource id, not the type id.
							if(type.equals("QueryMonitor"))
							{
								toappend = "_"+resourceid;
							}
							monName = rs1.getString("TYPENAME");
							// AMCREATED = YES later chooses the branch that removes the
							// AM_ARGS_<baseid> row and the custom archival rows.
							if(rs1.getString("AMCREATED").equals("YES"))
							{
								isArgs = true;
							}

						}
						rs1.close();//No i18N
						}
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
			}
			else
			{
				return false;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally{
			// If the query threw, rs is null and the resulting exception is swallowed here.
			try{rs.close();}catch(Exception e){}
		}
		try
                {
                        // If the API lookup fails, the method returns false before any delete
                        // statement has run.
                        tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
                }
                catch(Exception e1)
                {
                        e1.printStackTrace();
                        return false;
                }
		try
		{	
			if(resourcename!=null)
			{
				// Removes the resource from the application data collection handler by name and
				// type; a failure is printed and deletion continues.
				com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, type);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		try
		{
			if(type.equals("Generic WMI"))
			{
				try
				{
					// Rows that are found through a join on AM_CAM_DC_GROUPS are deleted before
					// AM_CAM_DC_GROUPS itself, because once the group rows are gone those joins
					// would match nothing.
					String wmiquery1 = "delete AM_CAM_COLUMNAR_DATA from AM_CAM_COLUMNAR_DATA,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_COLUMNAR_DATA.ROWID";
					String wmiquery2 = "delete AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
					String wmiquery3 = "delete from AM_RCAMAPPER where PARENTRESOURCEID="+resourceid;
					String wmiquery4 = "delete AM_RCARULESMAPPER from AM_RCARULESMAPPER,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_RCARULESMAPPER.RESOURCEID";
					String wmiquery5 = "delete AM_MinMaxAvgData from AM_MinMaxAvgData,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_MinMaxAvgData.RESID";
					String wmiquery6 = "delete AM_ARCHIVERCONFIG_EXTN from AM_ARCHIVERCONFIG_EXTN,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_ARCHIVERCONFIG_EXTN.RESOURCEID";
					String wmiquery7 = "delete from AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid;
					String wmiquery8 = "delete from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceid;
					String wmiquery9 = "delete from AM_CAM_WMI_EXT_INFO where RESOURCEID="+resourceid;

					// Each statement runs on its own and has its own catch, so one failing delete
					// does not stop the rest.
					try{AMConnectionPool.executeUpdateStmt(wmiquery1);}catch(Exception ex){ex.printStackTrace();}
					try{AMConnectionPool.executeUpdateStmt(wmiquery2);}catch(Exception ex){ex.printStackTrace();}
					try{AMConnectionPool.executeUpdateStmt(wmiquery3);}catch(Exception ex){ex.printStackTrace();}
					try{AMConnectionPool.executeUpdateStmt(wmiquery4);}catch(Exception ex){ex.printStackTrace();}
					try{AMConnectionPool.executeUpdateStmt(wmiquery5);}catch(Exception ex){ex.printStackTrace();}
					try{AMConnectionPool.executeUpdateStmt(wmiquery6);}catch(Exception ex){ex.printStackTrace();}
					try{AMConnectionPool.executeUpdateStmt(wmiquery7);}catch(Exception ex){ex.printStackTrace();}
					try{AMConnectionPool.executeUpdateStmt(wmiquery8);}catch(Exception ex){ex.printStackTrace();}
					try{AMConnectionPool.executeUpdateStmt(wmiquery9);}catch(Exception ex){ex.printStackTrace();}
				}
				catch(Exception ex)
				{
					System.out.println("Problem in deleting resource"+resourceid);
					ex.printStackTrace();
				}
			}
			else if (type.equals("File System Monitor") || (type.equals("file")) || (type.equals("directory")))
                {
                    try{
                        Statement stmt=null;
                        // The six deletes go out as one JDBC batch on a pooled connection. The
                        // statement is closed after the batch runs.
                        Connection con2 = AMConnectionPool.getConnection();
                        stmt = con2.createStatement();
                        stmt.addBatch("delete from AM_FILEDIR where resourceid="+resourceid);
                        stmt.addBatch("delete from AM_FILE where resourceid="+resourceid);
                        stmt.addBatch("delete from AM_DIR where resourceid="+resourceid);
                        stmt.addBatch("delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid);
                        stmt.addBatch("delete from AM_DIRECTORY_MinMaxAvgData where RESID="+resourceid);
                        stmt.addBatch("delete from AM_FILE_MinMaxAvgData where RESID="+resourceid);
                        stmt.executeBatch();
                        stmt.close();
			
			// Besides the database rows, the monitor's debug folder is removed:
			// <webnms.rootdir>/Debug-Info/FileMonitor/<display name>.
			String amp = System.getProperty("webnms.rootdir");
			// Spaces are stripped from the display name to form the folder name. Example: "App
			// Logs" becomes folder "AppLogs".
			if(displayName.indexOf(" ") != -1){
				displayName = displayName.replaceAll(" ","");
			}
			File dir = new File(File.separator+amp+File.separator+"Debug-Info"+File.separator+"FileMonitor"+File.separator+displayName);
			boolean dirDone = FileUtils.deleteDir(dir);
			System.out.println("the directory deleted=======>:"+dirDone);

                    }
                    catch(Exception se){
                        se.printStackTrace();
                    }
                }
                else
		{
			// For all other types, statements are gathered in todelete and run together by
			// AMBatchStmtExecutor at the end of this branch. The list order is the order in which
			// they execute.
			ArrayList todelete = new ArrayList();
			// These default forms find data through AM_Script_Resource_Attributes_Mapper by
			// resource id. They are used as written when the type is not registered (baseid "-1")
			// or is a QueryMonitor.
			String query="delete from AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid;
			String query1="delete AM_Script_Numeric_Data"+toappend+" from AM_Script_Numeric_Data"+toappend+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Numeric_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
			String query2="delete AM_Script_String_Data"+toappend+" from AM_Script_String_Data"+toappend+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_String_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
			String query4="delete from AM_ScriptArgs where resourceid="+resourceid;
			String query5="delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
			String query6="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
			String query7="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where childid=AM_ATTRIBUTES.attributeid and AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
			
			// if its other script
			if(!baseid.equals("-1") && !type.equals("QueryMonitor"))					{
				
				query1="delete from AM_Script_Numeric_Data"+toappend+"  where resourceid="+resourceid;
				query2="delete from AM_Script_String_Data"+toappend+"  where resourceid="+resourceid;
				query5="delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+baseid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
				query6="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, AM_Script_Resource_Attributes_Mapper where resourceid="+baseid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
				query7="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where childid=AM_ATTRIBUTES.attributeid and AM_Script_Resource_Attributes_Mapper.resourceid="+baseid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
			}
				
			String query8 = "delete from AM_PARENTCHILDMAPPER WHERE PARENTID="+resourceid;
			// Example: baseid 10005 gives "delete from AM_ARGS_10005 where resourceid=<id>". This
			// runs only for registered AMCREATED types that are not dependent monitors.
			String query9 = "delete from AM_ARGS_"+baseid+" where resourceid="+resourceid;

			String query12="delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid;
			String query11="delete from AM_MinMaxAvgData where RESID="+resourceid;

			// Each AM_QUERY_EXETIME_MAPPER row of the query monitor points, through ROWID, to a
			// managed object. That object and its RCA mappings are deleted, and after them the
			// mapper rows.
			if(type.equals("QueryMonitor")) {
				String exeQry = "select ROWID from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid;
				ResultSet rsExe = AMConnectionPool.executeQueryStmt(exeQry);
				while(rsExe.next()){
					todelete.add("delete from AM_ManagedObject where RESOURCEID="+rsExe.getString("ROWID"));
					com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where RESOURCEID="+rsExe.getString("ROWID"));
					todelete.add("delete from AM_RCAMAPPER where PARENTRESOURCEID="+rsExe.getString("ROWID"));
					com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER where PARENTRESOURCEID="+rsExe.getString("ROWID"));
				}
				rsExe.close();
				String query21="delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid;
				todelete.add(query21);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query21);
			}
		
			// Data, host-mapper, argument and parent-child deletes come first for every type in
			// this branch. In the unregistered case the mapper delete (query) is appended later,
			// after the statements that join on mapper rows.
			todelete.add(query1);
			todelete.add(query2);
			todelete.add(query12);
			todelete.add(query4);
			todelete.add(query8);	
			
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query1);
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query2);
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query4);
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query8);
			ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
			// For types whose description has IS-AGENT-ENABLED = YES, the agent mapping, EUM
			// parent-child mapping and agent schedule rows are also removed.
			if(conf.getTypeDescription(type) != null)
			{
				String isAgentEnabled = conf.getTypeDescription(type).getProperty("IS-AGENT-ENABLED");//No I18N
				if(isAgentEnabled != null && isAgentEnabled.equalsIgnoreCase("YES"))
				{
					String delFrmResMapping="delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID ="+resourceid;
					String delFrmEumParentMapping="delete from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+resourceid;
					String delFrmEumSchedule="delete from AM_RBMAGENTSCHEDULE where RESOURCEID="+resourceid;
					todelete.add(delFrmResMapping);
					todelete.add(delFrmEumParentMapping);
					todelete.add(delFrmEumSchedule);

					com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(delFrmResMapping);
					com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(delFrmEumParentMapping);
				}
			}

			// Three cases follow: a registered AMCREATED type, any other registered type, and an
			// unregistered type (baseid "-1").
			if(!baseid.equals("-1") && isArgs) 
			{
			    // Dependent monitors keep their AM_ARGS row; only independent ones have it deleted
			    // here.
			    if(!ConfMonitorConfiguration.getInstance().isDependentMonitor(type))
			    {
				todelete.add(query9);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query9);
			     }
			     if ("VirtualMachine".equals(type))//No I18N
			      {
					//delete the entry for VirtualMachine from GuestOS Table VirtualMachineGuestOSMapping
				  String delvmGuestOSMapper="delete from AM_VM_GUESTOSMAPPING where RESID="+resourceid;//No I18N
				  todelete.add(delvmGuestOSMapper);
				  com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(delvmGuestOSMapper);
			      }
			    // A custom archival table registered under the monitor type name replaces nothing
			    // here; its rows for this resource are simply added to the deletes.
			    String archivalTable = getArchivalTableForCM(monName);
			    if(archivalTable != null)
			    {
				todelete.add("delete from " + archivalTable + " where RESID="+resourceid);
			    }
			  }
			else if(!baseid.equals("-1")){
				// QueryMonitor type check here
				if(type.equals("QueryMonitor")){
					// A QueryMonitor's archive table is named after the resource. Example:
					// resource 10000123 gives AM_10000123_MinMaxAvgData.
					baseid = String.valueOf(resourceid);
				}
				String query10="delete from AM_"+baseid+"_MinMaxAvgData where RESID="+resourceid;
				todelete.add(query10);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query10);
			}
			else{
				// Unregistered types keep attribute definitions per resource, so the attributes,
				// their dependencies and finally the mapper rows are deleted. The mapper delete
				// comes last because the three statements before it join on those rows.
				todelete.add(query5);
				todelete.add(query6);
				todelete.add(query7);
				todelete.add(query);
				
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query5);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query6);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query7);
			}
			todelete.add(query11);
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(query11);
			// baseid becomes the resource id for a QueryMonitor, so the AM_SCRIPT_TABLES lookup
			// and the deleteTable calls below treat the resource as the owning script.
			if(type.equals("QueryMonitor")){
				baseid = String.valueOf(resourceid); 
			}
			
			//To get tables associated for a script monitor
			String tables_qry="SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+resourceid;
			if(!baseid.equals("-1")){
				tables_qry="SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid;
			}
			ResultSet rs2=null;
			try{
				rs2=AMConnectionPool.executeQueryStmt(tables_qry);

				//To get all tablenames and tableid to delete belonging to the monitor
				while(rs2.next()){
					// Registered types other than QueryMonitor only lose this resource's child
					// rows, because the table definitions belong to the type. QueryMonitor and
					// unregistered types also drop the table's attributes and definition.
					if(!baseid.equals("-1") && !type.equals("QueryMonitor")){
						deleteTable(resourceid,rs2.getString("TABLEID"),type,baseid);
					}
					else{
						if(type.equals("QueryMonitor"))
							deleteTable(resourceid,rs2.getString("TABLEID"),type,baseid,true);
						else	
							deleteTable(resourceid,rs2.getString("TABLEID"),type,"-1",true);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				AMConnectionPool.closeStatement(rs2);
			}
				
			// An empty toappend means the type lookup failed. In that case no per-monitor tables
			// are dropped.
			if(!toappend.trim().equals("") && type.equals("QueryMonitor")){
			//for query monitor type drop all tables
				todelete.add("drop table AM"+toappend+"_MinMaxAvgData");
				todelete.add("drop table AM_Script_Numeric_Data"+toappend);
				todelete.add("drop table AM_Script_String_Data"+toappend);
				todelete.add("drop table AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend);
				todelete.add("drop table AM_CAM_COLUMNAR_DATA"+toappend);
			}
		
			try
			{
				// All gathered statements run here. A failure is printed, and the method still
				// goes on to unscheduling and deleteMO.
				AMBatchStmtExecutor.executeBatch(todelete);
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
                }
		try{
			// Unless the type is Ping Monitor, the running key-value collector registered under
			// this resource id is removed from its scheduler and disabled. WebsphereMQ collectors
			// live in the "MQSeries" scheduler; all others live in "KeyValue_Monitor".
			if(!type.equals("Ping Monitor")){
				AM_KeyValueDataCollector amkv =(AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                if(amkv!=null)
				{
					if(type.equals("WebsphereMQ")){
						Scheduler schedular = Scheduler.getScheduler("MQSeries");
						schedular.removeTask(amkv);
					}else{
						Scheduler schedular = Scheduler.getScheduler("KeyValue_Monitor");
						schedular.removeTask(amkv);
					}
					amkv.setEnabled(false);
               			}
			}
		}catch(Exception e){e.printStackTrace();}

		}catch(SQLException sqlexc)
		{
			// An SQLException from the type-specific cleanup is printed, and the managed object is
			// still removed below.
			System.out.println("Some problem in deletion");
			sqlexc.printStackTrace();
			
		}
		
		// deleteMO receives the id both as a string and as a one-element vector, and its result
		// becomes this method's return value.
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		try{
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Builds an IN list of the monitor name plus "<name>#<table>" for each of the script's tables,
	 * and returns the second column of every matching AM_Custom_Archival_Mapping row. Example:
	 * name "Foo" with tables "Disk" and "CPU" gives ('Foo','Foo#Disk','Foo#CPU'). On error the
	 * list holds whatever was read before the failure.
	 */
	private static List getArchivalTables(String baseid, String monName)
	{
		List archivalTables = new ArrayList();
		AMConnectionPool.getInstance();
		String tablenames = "('"+monName+"',";
		try
		{
			String q1 = "select * from AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid;
			ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
			while(rs.next())
			{
				tablenames += ("'"+monName+"#"+rs.getString("TABLENAME").trim()+"',");
			}
			// The string always starts with "('<name>',", so it is longer than two characters. Its
			// trailing comma is therefore replaced by ")", giving ('Foo') when there are no
			// tables.
			if(tablenames.length() > 2)
			{
				tablenames = tablenames.substring(0,tablenames.length()-1)+")";
			}
			String q2 = "select * from AM_Custom_Archival_Mapping where NAME IN "+tablenames;
			ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
			while(rs1.next())
			{
				archivalTables.add(rs1.getString(2));
			}
		}	
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		return archivalTables;
	}
	/**
	 * Returns the second column of the first AM_Custom_Archival_Mapping row named exactly monName,
	 * or null if there is no row or the query fails.
	 */
	private static String getArchivalTableForCM(String monName)
	{
		String archivalTable = null;
		AMConnectionPool.getInstance();
		try
		{
			String q2 = "select * from AM_Custom_Archival_Mapping where NAME ='"+monName+"'";
			ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
			if(rs1.next())
			{
				archivalTable = rs1.getString(2);
			}
			closeResultSet(rs1);
		}	
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		return archivalTable;
	}
	
	/**
	 * Closes through AMConnectionPool.closeStatement and prints any failure instead of throwing.
	 */
	private static void closeResultSet(ResultSet rs)
	{
		try
		{
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
        /**
         * The shorter overloads fill in type null, baseid "-1" and dropTable false.
         */
        public static boolean deleteTable(int resourceid,String tableid){
                return deleteTable(resourceid,tableid,null,"-1");
        }

        public static boolean deleteTable(int resourceid,String tableid,String type){
                return deleteTable(resourceid,tableid,type,"-1");
        }

        public static boolean deleteTable(int resourceid,String tableid,String type,String baseid){
                return deleteTable(resourceid,tableid,type,baseid,false);
        }
	
	// Returns the trimmed table name for the given table id, or an empty string if none is found
	public static String getTableName(String tableid){
		String toreturn = "";
		String q1="select tablename from AM_SCRIPT_TABLES where tableid="+tableid;
		AMConnectionPool.getInstance();
		try{
                ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
                // Only the first match is used. A null table name makes trim throw, and the catch
                // leaves the result as the empty string.
                if(rs.next())
                        toreturn=rs.getString(1).trim();
                rs.close();
                }catch(Exception exc)
                {       exc.printStackTrace();
                }
        return toreturn;
	}

        /**
         * Deletes every child managed object of resourceid whose type matches
         * "<kind>_<table>_ROW". Each child first goes through deleteScriptRow and then its
         * AM_ManagedObject row is deleted. With dropTable set, the table's attributes, definition
         * and dependencies are removed too. Returns false if the table name is unknown, the
         * statement cannot be created, or the batch fails.
         */
        public static boolean deleteTable(int resourceid,String tableid,String type, String baseid,boolean dropTable)
        {
                boolean toreturn=true;
                AMConnectionPool.getInstance();
                String tablename=getTableName(tableid);
                // An unknown table id ends the method before any database change.
                if(tablename==null || tablename.equals("")) return false;
                Statement todelete = null;
                try
                {
                        todelete = AMConnectionPool.getConnection().createStatement();
                        // The pattern depends on the type. Example: table "Disk" gives
                        // "QueryMonitor_Disk_ROW" for QueryMonitor, "SCRIPT_Disk_ROW" for Script
                        // Monitor, and "<type>_Disk_ROW" otherwise, which is "null_Disk_ROW" when
                        // type is null.
                        String type1="SCRIPT_ROW";
                        if(type!=null && type.equals("QueryMonitor"))
                                type1="QueryMonitor_"+tablename+"_ROW";
                        else if(type!=null && type.equals("Script Monitor"))
                                type1="SCRIPT_"+tablename+"_ROW";
                        else
                                type1=type+"_"+tablename+"_ROW";
                        String q1="select resourceid from AM_ManagedObject,AM_PARENTCHILDMAPPER where type like '"+type1+"' and PARENTID="+resourceid+" and CHILDID=RESOURCEID";
                        ArrayList resIds=DBUtil.getRows(q1);
                        for(int i=0;i<resIds.size();i++)
                        {
                                ArrayList resID=(ArrayList)resIds.get(i);
                                String resid=(String)resID.get(0);
                                // The child's own data is cleared first with a non-bulk delete.
                                // resourceid is passed as the parent so QueryMonitor suffixes
                                // resolve to that monitor's tables.
                                deleteScriptRow(resid,false,baseid,type,tableid,resourceid);
                                todelete.addBatch("delete from AM_ManagedObject where resourceid="+resid);
                                com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+resid);
                        }

			// healthid keeps the id of the last attribute with TYPE "2". If there is none it stays
			// -1, and the two dependency deletes below use -1.
			int healthid=-1;
			if(dropTable)
			{
			//Retrieve attribute details of table and delete the same
				ResultSet dropRs = null;
				try
				{
					dropRs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
					while(dropRs.next())
					{
						// deleteTableAttributes runs its own batch at once, so attribute data is
						// gone before this method's batch executes.
						deleteTableAttributes(dropRs.getString("ATTRIBUTEID"),resourceid);//No I18N
						//if healthattribute then delete in AM_ATTRIBUTEDEPENDENCY
						if(dropRs.getString(2).equals("2"))
							healthid=dropRs.getInt("ATTRIBUTEID");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(dropRs);
				}
				todelete.addBatch("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableid);	
				todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
				todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
				todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);
				
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableid);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
				com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);
				
			// For query monitor dont drop the archival table
			if(!baseid.equals("-1") && !type.equals("QueryMonitor"))
			{
				// Example: baseid 10005 and tableid 3 drop AM_10005_3_MinMaxAvgData. A
				// QueryMonitor keeps its archive table here.
				String archivalData = "AM_"+baseid+"_"+tableid+"_MinMaxAvgData";
				todelete.addBatch("drop table "+ archivalData);
			}
			}
			try
			{
	                	// If the batch fails the method returns false, though the child row data
	                	// removed earlier by deleteScriptRow stays deleted.
	                	todelete.executeBatch();
				todelete.clearBatch();
			}
			catch(Exception exc)
			{
				toreturn=false;
				exc.printStackTrace();
			}
                }
                catch(Exception exc)
                {
			toreturn=false;
                        exc.printStackTrace();
                }
                finally
                {
                        // Only the statement is closed here; the connection came from the pool.
                        try{if(todelete!=null)todelete.close();}catch(Exception exc){}
                }
                return toreturn;
        }

        /**
         * Like deleteTable, but finds parents in other ways. With a type, every managed object
         * whose resource type maps to the table's SCRIPTID is a parent. Without a type, children
         * of resourceid are matched by a name prefix. It always removes the table's attributes and
         * definition, and returns false on an unknown table or on failure.
         */
        public static boolean deleteTable12(int resourceid,String tableid,String type,String baseid){
                boolean toreturn=true;
                AMConnectionPool.getInstance();
                String tablename=getTableName(tableid);
                if(tablename==null || tablename.equals("")) return false;
                Statement todelete = null;
                try
                {
                        todelete = AMConnectionPool.getConnection().createStatement();
                        String type1="SCRIPT_ROW";
                        if(type!=null && type.equals("QueryMonitor"))
                                type1="QueryMonitor_"+tablename+"_ROW";
                        else if(type!=null && type.equals("Script Monitor"))
                                type1="SCRIPT_"+tablename+"_ROW";
                        else
                                type1=type+"_"+tablename+"_ROW";
			// Joins the table's SCRIPTID to AM_ManagedResourceType and then to AM_ManagedObject,
			// yielding each monitor instance that owns this table.
			String id_qry="select resourceid,resourcename,tablename from AM_ManagedObject,AM_ManagedResourceType,AM_SCRIPT_TABLES where tableid="+tableid+" and resourcetypeid=scriptid and RESOURCETYPE=type";

			ResultSet scr_rs=AMConnectionPool.executeQueryStmt(id_qry);

			int scriptid=-1;
			if(type!=null)
                        {
				while(scr_rs.next())
				{
					scriptid=scr_rs.getInt(1);
					String res_qry="select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid="+scriptid+" and  AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and type like '"+type1+"'";
					ResultSet rs1=AMConnectionPool.executeQueryStmt(res_qry);
					while(rs1.next()){
						todelete.addBatch("delete from AM_ManagedObject where resourceid="+rs1.getString(1));
						// The five-argument overload passes resourceid -1 to deleteScriptRow.
						deleteScriptRow(rs1.getString(1),false,baseid,type,tableid);
						com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+rs1.getString(1));
					}
					closeResultSet(rs1);
				}
				closeResultSet(scr_rs);
                        }
			else
			{
				String tname=tablename;
				if(tname!=null){
					// The LIKE prefix match takes any child whose name starts with the table name.
					// Example: table "Disk" matches "Disk" and "DiskIO".
					String res_qry="select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid="+resourceid+" and  AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and resourcename like '"+tname+"%'";
					ResultSet rs1=AMConnectionPool.executeQueryStmt(res_qry);
					while(rs1.next()){
						todelete.addBatch("delete from AM_ManagedObject where resourceid="+rs1.getString(1));
						deleteScriptRow(rs1.getString(1),false,baseid,type,tableid);
						com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+rs1.getString(1));
					}	
					closeResultSet(rs1);
				}	
			}
			
			int healthid=-1;
			// Each attribute is cleared through the one-argument deleteTableAttributes, which uses
			// resource id -1.
			ResultSet rs=AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
			while(rs.next()) {
					deleteTableAttributes(rs.getString("ATTRIBUTEID"));
					//if healthattribute then delete in AM_ATTRIBUTEDEPENDENCY
					if(rs.getString(2).equals("2")) {
						healthid=rs.getInt("ATTRIBUTEID");
					}
			}
			todelete.addBatch("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableid);	
			todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
			todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
			todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);
			
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableid);	
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);

			// For query monitor dont drop the archival table
			if(!baseid.equals("-1") && !type.equals("QueryMonitor"))
			{
				String archivalData = "AM_"+baseid+"_"+tableid+"_MinMaxAvgData";
				todelete.addBatch("drop table "+ archivalData);
			}
			try{
	                	todelete.executeBatch();
				todelete.clearBatch();
				rs.close();
			}catch(Exception exc){
				toreturn=false;
				exc.printStackTrace();
			}
                }catch(Exception exc){
			toreturn=false;
                        exc.printStackTrace();
                }finally{
                        try{if(todelete!=null)todelete.close();}catch(Exception exc){}
                }
                return toreturn;
        }

	public static boolean deleteScriptRow(String rowid)
	{
		return deleteScriptRow(rowid,false);
	}

	public static boolean deleteScriptRow(String rowid, boolean bulkDelete)
	{
		// Uses baseid "-1", empty type and empty table id, so only the default, unsuffixed tables
		// are targeted.
		return deleteScriptRow(rowid,bulkDelete,"-1","","");//No I18N
	}
	public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type,String tableid)
	{
		return deleteScriptRow(rowid, bulkDelete, baseid, type, tableid, -1);
	}

	/**
	 * rowid is placed inside in ('...') clauses, so it holds one id or several ids joined by
	 * "','". Example: "5','6" yields in ('5','6'). The three suffixes select table names:
	 * to_append for data tables, table_append for the archive table, to_append1 for a
	 * QueryMonitor's base tables. With bulkDelete the managed objects and RCA mappings go too.
	 * Returns false on invalid ids or failure.
	 */
	public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type,String tableid,int resourceid)
	{
		boolean success = true;
		Statement todelete = null;
		// Rejected id lists return false before any connection is taken; null or "null" passes
		// this check.
		if(!isRowIdList(rowid))
		{
			return false;
		}
		try
		{
			AMConnectionPool.getInstance();
                	todelete = AMConnectionPool.getConnection().createStatement();
			AMConnectionPool.getInstance();
			
			String to_append = "";
			String table_append = "";
			String to_append1 = "";
			String archivalTableName = null;
			ArrayList toSynchdelete = new ArrayList();
			// Example for a non-query type: baseid 10005 and tableid 3 give table_append
			// "10005_3_" and to_append "_10005". The deletes then hit
			// AM_SCRIPT_TABULAR_NUMERIC_DATA_10005 and AM_10005_3_MinMaxAvgData. With baseid "-1"
			// both stay empty.
			if(!baseid.equals("-1") && type != null && !tableid.equals("")){ // For script monitor delete row commands
				if(type.equals("QueryMonitor")){
					to_append1 = "_"+baseid;
					todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append1+" where resid in ('"+rowid+"')");
					todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA"+to_append1+" where rowid in ('"+rowid+"')");
					to_append = "_"+resourceid;
				}else{
					table_append = baseid+"_"+tableid+"_";
					to_append = "_"+baseid;
				}
			}
			else if((tableid.equals("")) && !baseid.equals("-1") && !type.equals("QueryMonitor") && bulkDelete)
			{
				// A bulk delete without a table id clears archive rows in every table's
				// AM_<baseid>_<tableid>_MinMaxAvgData. table_append keeps the last table's value
				// for the bulk deletes further down.
				String q1="select tableid from AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid;
                                try
                                {
                                        ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
                                        while(rs.next())
                                        {
						tableid=rs.getString("tableid");
						table_append= baseid +"_"+tableid+ "_";
						todelete.addBatch("delete from AM_"+table_append+"MinMaxAvgData where resid in ('"+rowid+"')");
                                        }
                                        closeResultSet(rs);
                                }
                                catch(Exception exc)
                                {
                                exc.printStackTrace();
                                }
			}
			// For AMCREATED types, a custom archival table mapped under "<TYPENAME>#<tablename>"
			// takes the place of the default MinMaxAvgData table in the deletes below.
			if(!baseid.equals("-1"))
			{
				try
			 	{	
					String tableName = null;
					String typeName = null;
	 				String q1 = "select * from AM_MONITOR_TYPES WHERE TYPEID="+baseid+" AND AMCREATED='YES'";
					ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
		 			if(rs.next())
	 				{
						typeName = rs.getString("TYPENAME").trim();
	 				}
					closeResultSet(rs);
					String q2 = "select tablename from AM_SCRIPT_TABLES WHERE TABLEID='"+tableid+"'";
					ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
					if(rs1.next())
				 	{
						tableName = rs1.getString(1);
					}
					closeResultSet(rs1);
				 	if(typeName != null && tableName != null)
					{
						String mappingname = typeName+ "#" + tableName;
						String q3 = "select TABLENAME FROM AM_Custom_Archival_Mapping WHERE NAME='"+mappingname+"'";
						ResultSet rs2 = AMConnectionPool.executeQueryStmt(q3);
		 				if(rs2.next())
						{
							archivalTableName = rs2.getString(1);
		 				}	
						closeResultSet(rs2);
					}
				}
				catch(Exception exc)
				{
			 		exc.printStackTrace();
		 		}
			}
			// Only the first matching managed object is examined. Its display name and type decide
			// whether the execution-time bookkeeping below applies.
			if(type.equals("QueryMonitor")){
				ResultSet rs = null;
				try{
					StringBuilder query = new StringBuilder();
					String removedEntry = new String();
					String queryType = new String();
					query.append("select DISPLAYNAME, TYPE from AM_ManagedObject where RESOURCEID in ('").append(rowid).append("')");
					rs = AMConnectionPool.executeQueryStmt(query.toString());
					if(rs.next()){
						removedEntry = rs.getString("DISPLAYNAME");
						queryType = rs.getString("TYPE");
					}
					AMConnectionPool.closeStatement(rs);
					// An execution-time row is also removed from the monitor's Queries list in
					// AM_ARGS_<baseid>, together with the one character after it. Example:
					// removing "q2" from "q1,q2,q3" leaves "q1,q3".
					if(queryType.equals("QueryMonitor_Execution Time_ROW")){// NO I18N
						query = new StringBuilder();
						query.append("select Queries from AM_ARGS_").append(baseid).append(" where RESOURCEID = ").append(resourceid);
						rs = AMConnectionPool.executeQueryStmt(query.toString());
						if(rs.next()){
							query = new StringBuilder(rs.getString(1));
						}
						AMConnectionPool.closeStatement(rs);
						if(query.indexOf(removedEntry) != -1){
							query.delete(query.indexOf(removedEntry), (query.indexOf(removedEntry)+removedEntry.length()+1));
							try{
								StringBuilder insertQuery = new StringBuilder();
								insertQuery.append("update AM_ARGS_").append(baseid).append(" set Queries = ? where RESOURCEID = ?");
								PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(insertQuery.toString());
								ps.setString(1, query.toString());
								ps.setInt(2, resourceid);
								ps.executeUpdate();
								ps.close();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						// With a table id, the data of every row of that table is removed from the
						// _<baseid> tables. The table definition and its rows follow.
						if(tableid != null && !(tableid.trim()).equals("")){
							query = new StringBuilder();
							StringBuilder childids = new StringBuilder();
							query.append("select ROWID from AM_TABLE_ROWS where TABLEID = ").append(tableid);
							try{
								rs = AMConnectionPool.executeQueryStmt(query.toString());
								while(rs.next()){
									childids.append(rs.getInt("ROWID")).append(",");
								}
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								AMConnectionPool.closeStatement(rs);
							}
							// The trailing comma is dropped before use. Example: rows 7 and 8 give
							// "7,8". With no rows the two data deletes are skipped.
							if(childids.indexOf(",") != -1){
								childids.deleteCharAt(childids.length()-1);
								query = new StringBuilder();
								query.append("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA").append(to_append1).append(" where resid in (").append(childids.toString()).append(")");
								todelete.addBatch(query.toString());
								query = new StringBuilder();
								query.append("delete from AM_CAM_COLUMNAR_DATA").append(to_append1).append(" where rowid in (").append(childids.toString()).append(")");
								todelete.addBatch(query.toString());
							}
							todelete.addBatch("delete from AM_SCRIPT_TABLES where TABLEID = ('"+tableid+"')");
							todelete.addBatch("delete from AM_TABLE_ROWS where TABLEID = ('"+tableid+"')");
						}
					}else{
                                                // Other QueryMonitor rows only lose their own
                                                // AM_TABLE_ROWS entry.
                                                todelete.addBatch("delete from AM_TABLE_ROWS where ROWID in ('"+rowid+"')");
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeStatement(rs);
				}
			}
			// A bulk delete also removes the managed objects, their parent links and their RCA
			// mappings, in both directions.
			if(bulkDelete)
			{
				todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append+" where resid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA"+to_append+" where rowid in ('"+rowid+"')");
				if(archivalTableName != null)
				{
					todelete.addBatch("delete from " + archivalTableName + " where resid in ('"+rowid+"')");
					
				}
				else
				{
					todelete.addBatch("delete from AM_"+table_append+"MinMaxAvgData where resid in ('"+rowid+"')");
				}
				todelete.addBatch("delete from AM_ManagedObject where resourceid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_PARENTCHILDMAPPER where childid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_RCAMAPPER where childresourceid in ('"+rowid+"') OR parentresourceid in ('"+rowid+"')");
				try{
					if(rowid !=null && !rowid.equals("null"))
					{
						System.out.println("The rowid here ====>"+rowid);
						// Each comma token loses one leading and one trailing quote and is passed
						// to deleteMO on its own. v always ends up holding exactly that one
						// stripped token.
						StringTokenizer st=new StringTokenizer(rowid,",");
						while(st.hasMoreTokens())
						{
							Vector v = new Vector();
							String token=st.nextToken();
							System.out.println("The token====>"+token);
							if((token!=null)&&(token.startsWith("'")))
							{
								token=token.substring(1,token.length());
							}
							System.out.println("The tokenafter ====>"+token);
							if((token!=null)&&(token.endsWith("'")))
							{
								token=token.substring(0,token.length()-1);
								v.add(token);
							}
							if(v.size() == 0)
								v.add(token);
							System.out.println("DataCollectionController's deleteMo===>"+token+"==="+v);
							
							DataCollectionControllerUtil.deleteMO(String.valueOf(token),v,false);
							
							// Stripped ids are kept for the central-server notice below.
							toSynchdelete.add(token);//for slave node
						}
					}
				}catch(Exception exc)
				{
					exc.printStackTrace();
				}
			}
			else
			{
				// A non-bulk delete leaves the AM_ManagedObject row to the caller, as deleteTable
				// does. It also removes execution-time mapper rows and calls deleteMO once with
				// the whole rowid string.
				todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append+" where resid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA"+to_append+" where rowid in ('"+rowid+"')");
				if(archivalTableName != null)
				{	
					todelete.addBatch("delete from " + archivalTableName + " where resid in ('"+rowid+"')");
				}
				else
				{
					todelete.addBatch("delete from AM_"+table_append+"MinMaxAvgData where resid in ('"+rowid+"')");
				}
				todelete.addBatch("delete from AM_PARENTCHILDMAPPER where childid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_QUERY_EXETIME_MAPPER where ROWID in ('"+rowid+"')");
				try{
					Vector v = new Vector();
					v.add(rowid);
					DataCollectionControllerUtil.deleteMO(String.valueOf(rowid),v,false);
				}catch(Exception exc)
				{
					exc.printStackTrace();
				}
			}
		
			try
                	{
				// The batch runs after the deleteMO calls. A failure only marks the result false,
				// and the central-server notice below is still sent.
				todelete.executeBatch();
				todelete.clearBatch();
				todelete.close();
			}
                	catch(Exception exc)
                	{
				success = false;	
				exc.printStackTrace();
			}
				
			// The non-bulk path has not collected ids, so they are split and stripped of quotes
			// here in the same way.
			if(toSynchdelete.isEmpty() && rowid !=null && !rowid.equals("null"))
			{		
				StringTokenizer st=new StringTokenizer(rowid,",");
				while(st.hasMoreTokens())
				{
					String token=st.nextToken();
					if((token!=null)&&(token.startsWith("'")))
					{
						token=token.substring(1,token.length());
					}
					if((token!=null)&&(token.endsWith("'")))
					{
						token=token.substring(0,token.length()-1);
					}
					toSynchdelete.add(token);
				}
			}	
			if(com.adventnet.appmanager.util.EnterpriseUtil.isManagedServer())
			{
					//it is a non-central server, so the deletion is passed on to the central server as well
					AMLog.debug(" In ManagedServer rows deleted::"+todelete);
					// Ids go to handleDeletionInAAM only when at least one was collected.
					if(!toSynchdelete.isEmpty()) {
						String[] delIdArray =  new String[toSynchdelete.size()];
						toSynchdelete.toArray(delIdArray);
						try {
							com.adventnet.appmanager.util.EnterpriseUtil.handleDeletionInAAM(delIdArray);
						}
						catch(Exception e) {
							e.printStackTrace();
						}
							
					}
			}
		}
		catch(Exception exc)
		{	
			success = false;
			exc.printStackTrace();
		}
		finally{
				// todelete may already be closed; closing a closed JDBC Statement has no effect,
				// and a null statement's error is swallowed.
				try{todelete.close();}catch(Exception exc){}
		}
	
		return success;
	}
	/**
	 * Returns true for null or "null". Otherwise each comma token, trimmed and stripped of one
	 * leading and one trailing quote, must be non-empty and contain only digits. Example:
	 * "12,'13'" passes, "12, ,13" fails on the blank token, and "12,,13" passes because
	 * StringTokenizer skips empty tokens.
	 */
	private static boolean isRowIdList(String rowid)
	{
		if(rowid == null || rowid.equals("null"))
		{
			return true;
		}
		StringTokenizer st = new StringTokenizer(rowid, ",");
		while(st.hasMoreTokens())
		{
			String token = st.nextToken().trim();
			if(token.startsWith("'"))
			{
				token = token.substring(1);
			}
			if(token.endsWith("'"))
			{
				token = token.substring(0, token.length()-1);
			}
			token = token.trim();
			if(token.length() == 0)
			{
				return false;
			}
			for(int i = 0; i < token.length(); i++)
			{
				if(!Character.isDigit(token.charAt(i)))
				{
					return false;
				}
			}
		}
		return true;
	}
	public static void deleteTableAttributes(String attributeid){
		// Uses resource id -1, which also limits the AM_TABLE_ATTRIBUTES delete to RESID -1.
		deleteTableAttributes(attributeid,-1);
	}
	/**
	 * Looks up the attribute's type, type id and table to build the suffixes, then deletes the
	 * attribute and its data in one batch. The data tables are attribute definitions,
	 * dependencies, archiver configs, tabular, columnar and archive data. Failures are printed and
	 * never reported to the caller.
	 */
	public static void deleteTableAttributes(String attributeid, int resourceid){
		ResultSet rs = null;
		Statement todelete = null;
		try{
                String q ="select typename,typeid,tableid,AMCREATED from AM_CAM_DC_ATTRIBUTES,AM_MONITOR_TYPES,AM_SCRIPT_TABLES WHERE ATTRIBUTEID="+attributeid+" AND GROUPID=TABLEID and AM_MONITOR_TYPES.TYPEID=SCRIPTID";
		System.out.println("Delete Table Attributes ===>"+q);
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt(q);
                String resType = null;
                String baseid  = null;
                String tableid = null;
		String amcreated = null;
                String toAppend = "";
		String tableAppend = "";
                if(rs.next()){
                        resType = rs.getString(1);
                        baseid  = rs.getString(2);
                        tableid = rs.getString(3);
			amcreated = rs.getString(4);
                }
                // A QueryMonitor's data lives in tables suffixed with the resource id. Other types
                // use the type id, plus "<baseid>_<tableid>_" for the archive table. Example:
                // baseid 10005 and tableid 3 give AM_SCRIPT_TABULAR_NUMERIC_DATA_10005 and
                // AM_10005_3_MinMaxAvgData. An unknown attribute leaves both suffixes empty.
                if(resType!=null && resType != null && tableid!=null){
                        if(resType.equals("QueryMonitor")){ // To delete table attributes for query monitor in its separate table for Numeric table
                                toAppend = "_"+resourceid;
                        }
                        else{
                                tableAppend = baseid+"_"+tableid+"_";
                                toAppend = "_"+baseid;
                        }
                }
                AMConnectionPool.getInstance();
                todelete = AMConnectionPool.getConnection().createStatement();
                String q1="delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+attributeid;
                String q2="delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+attributeid;
                String q3="delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+toAppend+" WHERE ATTRIBUTEID="+attributeid;
                String q4="delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+attributeid;
		String q5="delete from AM_ArchiverCAMConfig where ATTRIBUTEID="+attributeid;
		String q6="delete from AM_CAM_COLUMNAR_DATA"+toAppend+" WHERE ATTRIBUTEID="+attributeid;
		String q7="delete from AM_"+tableAppend+"MinMaxAvgData where ATTRIBUTEID="+attributeid;
		String q8="delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID="+attributeid;
		String q9="delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+attributeid;
                
                String q10="delete from AM_TABLE_ATTRIBUTES WHERE RESID="+resourceid;


                todelete.addBatch(q1);
                todelete.addBatch(q2);
                todelete.addBatch(q3);
                todelete.addBatch(q4);
                todelete.addBatch(q5);
		todelete.addBatch(q6);
		todelete.addBatch(q7);
		todelete.addBatch(q8);
		todelete.addBatch(q9);
          
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q1);
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q2);
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q3);
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q4);
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q5);
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q6);
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q7);
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q8);
		com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q9);
                ResultSet rs1 = null;
		try{
                // AM_TABLE_ATTRIBUTES rows for the resource are deleted only when the count shows
                // at least one.
                rs1 = AMConnectionPool.executeQueryStmt("select count(RESID) as rowcount from AM_TABLE_ATTRIBUTES WHERE RESID="+resourceid);
                if(rs1.next()){
                        int count = rs1.getInt("rowcount");
                        if(count > 0){
                                todelete.addBatch(q10);
                                com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(q10);
                        }
                }
                }catch(Exception e){
                e.printStackTrace();
                }finally{
                rs1.close();
                }


		try{
                	// A batch failure is printed and not passed on, since the method returns
                	// nothing.
                	todelete.executeBatch();
			todelete.clearBatch();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		}catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			closeResultSet(rs);
			try{if(todelete!=null)todelete.close();}catch(Exception exc){}
		}
	}
	/**
	 * Deletes ../scripts/<stem>_dir/<scriptname>, where stem is the first entry from
	 * AMScriptDataCollector.getfile, and then tries to remove that directory. File.delete removes
	 * only an empty directory, so the folder stays if other files remain. The result reflects only
	 * the directory deletion, and is false if anything throws.
	 */
	public static boolean deleteFile(String scriptname)
	{
		boolean file_status=false; 
		try{
		String file_checklist[]=AMScriptDataCollector.getfile(scriptname);
		File filename=new File( ".."+File.separator+"scripts"+File.separator+file_checklist[0]+"_dir"+File.separator+scriptname );
		file_status=filename.delete();
			if(file_status)
				System.out.println("The file "+scriptname+" is deleted");
			else
				System.out.println("The file "+scriptname+" could not be deleted");
		File dirname=new File( ".."+File.separator+"scripts"+File.separator+file_checklist[0]+"_dir");
		file_status=dirname.delete();
			if(file_status)
				System.out.println("The directory "+dirname+" is deleted");
			else
			{
				System.out.println("The directory "+dirname+" could not be deleted");
				System.out.println("check whether the folder "+dirname+" is empty");
			}
		}catch(Exception e){e.printStackTrace();}
		return file_status;
	}
}
