/*
 * Deletes a monitored resource and its collected data from the database, along with in-memory
 * collectors, scheduler tasks and some files on disk. deleteDataCollection reads the resource's
 * name, display name and type from AM_ManagedObject and looks the type up in AM_MONITOR_TYPES. It
 * then branches on the type: Generic WMI, file or directory, Ping, or a generic script path that
 * builds a list of delete statements and runs them as one batch. In the script path, the tabular
 * data of each table goes through deleteTable, which calls deleteScriptRow for each child row and
 * deleteTableAttributes for each column attribute. Most delete statements are also handed to
 * EnterpriseUtil.addUpdateQueryToFile. DataCollectionControllerUtil.deleteMO then removes the
 * managed object, and its result is the method's result.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AMUrlMonitorProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.file.FileUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ScheduleScriptDataCollection implements AMDCInf {
	/**
	 * Does no work and reports success for any input.
	 */
	public boolean ScheduleDataCollection(Properties p){
		return true;
	}

	/**
	 * Returns a new Properties whose only entry is authentication=passed, whatever p contains.
	 */
	public Properties CheckAuthentication(Properties p){
		Properties p1 = new Properties();
		p1.setProperty("authentication","passed");
		return p1;
	}

	/**
	 * Returns false when the AM_ManagedObject row is missing, when reading it fails, or when the
	 * TopoAPI lookup fails; in those cases nothing has been deleted yet. Otherwise it runs the
	 * type-specific deletes, logging their failures, and returns the result of deleteMO.
	 */
	public boolean deleteDataCollection(int resourceid,Properties p) {
		System.out.println("The DataCollection of ScheduleDataCollection is invoked after much hype!!!!!");
		TopoAPI tapi=null;
		AMConnectionPool.getInstance();
		// These values from p are replaced by the database row below; if no row exists the method
		// returns before they are used.
		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("RESOURCETYPE");
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
		ResultSet rs = null;
		// Suffix for per-type data tables. A type with TYPEID 12 gives "_12", so the targets
		// become AM_Script_Numeric_Data_12 and AM_Script_String_Data_12; a QueryMonitor uses its
		// own resource id instead.
		String toappend = "";
		boolean isArgs = false;
		// "-1" means the type was not found in AM_MONITOR_TYPES; later steps use it to choose
		// between per-type tables and shared tables.
		String baseid = "-1";
		String displayName = "";
		String monName = null;
		try{

			rs = AMConnectionPool.executeQueryStmt(resourcedetails);
			if(rs.next()){
				resourcename = rs.getString("RESOURCENAME");
				displayName = rs.getString("DISPLAYNAME");
				type  = rs.getString("TYPE");

				try{
					if(type != null){
						String qry = "select * from AM_MONITOR_TYPES WHERE TYPENAME='"+type+"'";
						ResultSet rs1 = AMConnectionPool.executeQueryStmt(qry);
						if(rs1.next()){
							baseid = rs1.getString("TYPEID");
							toappend = "_"+baseid;
							if(type.equals("QueryMonitor")){
								toappend = "_"+resourceid;
							}//end of if qc
							monName =rs1.getString("TYPENAME");
							// AMCREATED = YES marks a type with its own AM_ARGS_<typeid> table;
							// isArgs selects that deletion path below. A null column throws here,
							// and the inner catch keeps the baseid and toappend already set, with
							// isArgs left false.
							if(rs1.getString("AMCREATED").equals("YES"))
							{
								isArgs = true;
							}//end of if

						}//end of if rs1
						rs1.close();	
					}//end of if type
				}//end of try
				catch(Exception exc){
					exc.printStackTrace();
				}//end of catch

			}//end of if rs.next()
			else{
				return false;
			}//end of else
		}catch(Exception e){e.printStackTrace();return false;}
        finally{
            // Close failures are ignored so they cannot change the result already decided above.
            try{rs.close();}catch(Exception e){}
        }//end of rs

        try{
            // If the TopoAPI cannot be obtained, the method returns false before any delete
            // statement has run.
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
        }catch(Exception e){e.printStackTrace();return false;}

        try{
            // Unregisters the collection by name and type; a failure here is only logged, and the
            // table deletes still proceed.
            if(resourcename!=null)
                ApplnDataCollectionHandler.getInstance().deleteDataCollection( resourcename ,type);
        }catch(Exception e){e.printStackTrace();}
		try{
			if(type.equals("Generic WMI")){
				try{
				// The WMI cleanup runs nine single statements, each in its own try, so one failing
				// delete does not stop the rest. The joined deletes through AM_CAM_DC_GROUPS must
				// run before wmiquery7 removes the group rows, because the join needs them.
				String wmiquery1 = "delete AM_CAM_COLUMNAR_DATA from AM_CAM_COLUMNAR_DATA,"
						+ "AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid
						+ " and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_COLUMNAR_DATA.ROWID";

				String wmiquery2 = "delete AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,"
						+ "AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";

				String wmiquery3 = "delete from AM_RCAMAPPER where PARENTRESOURCEID="+resourceid;

				String wmiquery4 = "delete AM_RCARULESMAPPER from AM_RCARULESMAPPER,"
						+ "AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_RCARULESMAPPER.RESOURCEID";

				String wmiquery5 = "delete AM_MinMaxAvgData from AM_MinMaxAvgData,"
						+ "AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_MinMaxAvgData.RESID";

				String wmiquery6 = "delete AM_ARCHIVERCONFIG_EXTN from AM_ARCHIVERCONFIG_EXTN,"
						+ "AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_ARCHIVERCONFIG_EXTN.RESOURCEID";

				String wmiquery7 = "delete from AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid;

				String wmiquery8 = "delete from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceid;

				String wmiquery9 = "delete from AM_CAM_WMI_EXT_INFO where RESOURCEID="+resourceid;

				try{
					AMConnectionPool.executeUpdateStmt(wmiquery1);
				}catch(Exception ex){
					ex.printStackTrace();
				}// end of try1
				try{
					AMConnectionPool.executeUpdateStmt(wmiquery2);
				}catch(Exception ex){
					ex.printStackTrace();
				} // end of try2
				try{
					AMConnectionPool.executeUpdateStmt(wmiquery3);
				}catch(Exception ex){
					ex.printStackTrace();
				} //end of try3
				try{
					AMConnectionPool.executeUpdateStmt(wmiquery4);
				}catch(Exception ex){
					ex.printStackTrace();
				} //end of try4
				try{
					AMConnectionPool.executeUpdateStmt(wmiquery5);
				}catch(Exception ex){
					ex.printStackTrace();
				} //end of try5
				try{
					AMConnectionPool.executeUpdateStmt(wmiquery6);
				}catch(Exception ex){
					ex.printStackTrace();
				} //end of try6
				try{
					AMConnectionPool.executeUpdateStmt(wmiquery7);
				}catch(Exception ex){
					ex.printStackTrace();
				} //end of try7
				try{
					AMConnectionPool.executeUpdateStmt(wmiquery8);
				}catch(Exception ex){
					ex.printStackTrace();
				} //end of try8
				try{
					AMConnectionPool.executeUpdateStmt(wmiquery9);
				}catch(Exception ex){
					ex.printStackTrace();
				} //end of try9
				}catch(Exception ex){
				System.out.println("Problem in deleting resource"+resourceid);
				ex.printStackTrace();
			}//end of main catch
			}else if(type.equals("File System Monitor")||type.equals("file")||type.equals("directory")){
				try{
				Statement stmt = null;	
				// File and directory monitors remove their rows from six tables in one batch on a
				// pooled connection.
				Connection con = AMConnectionPool.getConnection();
				stmt = con.createStatement();
				stmt.addBatch("delete from AM_FILEDIR where resourceid="+resourceid);
				stmt.addBatch("delete from AM_FILE where resourceid="+resourceid);
				stmt.addBatch("delete from AM_DIR where resourceid="+resourceid);
				stmt.addBatch("delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid);
				stmt.addBatch("delete from AM_DIRECTORY_MinMaxAvgData where RESID="+resourceid);
				stmt.addBatch("delete from AM_FILE_MinMaxAvgData where RESID="+resourceid);
				stmt.executeBatch();
				stmt.close();
				// below code deletes the  the folder containing Debug-info
				String amp=System.getProperty("webnms.rootdir");
				if(displayName.indexOf(" ")!=-1)
					displayName =  displayName.replaceAll(" ","");	
				File dir= new File(File.separator+amp +File.separator+"Debug-Info"+File.separator +"FileMonitor"+ File.separator+displayName );
					boolean dirDone = FileUtils.deleteDir(dir);
					System.out.println("the directory deleted=======>:"+dirDone);
				}
				catch(Exception se){se.printStackTrace();}
			}else if(type.equals("Ping Monitor")){
				try{
					Statement stmt = null;
					Connection con = AMConnectionPool.getConnection();
					stmt = con.createStatement();
					// The Ping batch also removes the AM_ManagedObject row itself. If the batch
					// fails, the error is logged and the in-memory collector is still torn down.
					stmt.addBatch("delete from AM_PING where RESOURCEID="+resourceid);
					stmt.addBatch("delete from AM_PINGDATA where RESOURCEID="+resourceid);
					stmt.addBatch("delete from AM_ManagedObject where RESOURCEID="+resourceid);
					try{
					stmt.executeBatch();
					}catch(Exception e){
						System.out.println("Exception while Deleting Ping Monitor:"+resourcename);
						e.printStackTrace();
					}
					// The running ping collector is kept in AMUrlMonitorProcess.instances under
					// the resource id as a string. It is disabled and removed from the URLMonitor
					// scheduler, and the map entry is then dropped whether or not a collector was
					// found.
					AMPingDataCollector ampd = (AMPingDataCollector)AMUrlMonitorProcess.instances.get(String.valueOf(resourceid));
					if(ampd!=null){
					ampd.setEnabled(false);
					Scheduler schedular = Scheduler.getScheduler("URLMonitor");
					schedular.removeTask(ampd);
					}
					AMUrlMonitorProcess.instances.remove(String.valueOf(resourceid));
					stmt.close();
					
					}
				catch(Exception se){se.printStackTrace();}
			}
			else{
			// Statements for the generic script path are collected here and run together by
			// AMBatchStmtExecutor at the end, after the per-table deletes done by deleteTable.
			ArrayList todelete = new ArrayList();

			String query = "delete from AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid;
			// Default forms, used for unknown types and QueryMonitor: the data rows are found by
			// joining with the attribute mapper, so they depend on the mapper rows for this
			// resource still existing when they run.
			String query1 = "delete AM_Script_Numeric_Data"+toappend+" from AM_Script_Numeric_Data"+toappend+", AM_Script_Resource_Attributes_Mapper" +
					" where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid +
					" and AM_Script_Numeric_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
			String query2 = "delete AM_Script_String_Data"+toappend+" from AM_Script_String_Data"+toappend+", AM_Script_Resource_Attributes_Mapper" +
					" where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid +
					" and AM_Script_String_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";

			String query5 ="delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid +
					" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
			String query6 ="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+""
					+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
			String query7 ="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper" +
					" where childid=AM_ATTRIBUTES.attributeid and AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid +
					" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
			// For a known, non-query type, the data tables carry the resource id directly. The
			// attribute and dependency deletes key on the type id instead, so they target
			// attributes mapped to the type rather than to this resource.
			if(!baseid.equals("-1") &&!type.equals("QueryMonitor"))
			{
				query1 = "delete from AM_Script_Numeric_Data"+toappend+"  where resourceid="+resourceid;
				query2 = "delete from AM_Script_String_Data"+toappend+"  where resourceid="+resourceid;
				query5 = "delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+baseid +
						" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
				query6 ="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, AM_Script_Resource_Attributes_Mapper where resourceid="+baseid+ ""
						+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
				query7 ="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper" +
						" where childid=AM_ATTRIBUTES.attributeid and AM_Script_Resource_Attributes_Mapper.resourceid="+baseid +
						" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
			}
			String query4 = "delete from AM_ScriptArgs where resourceid="+resourceid;
			String query8 = "delete from AM_PARENTCHILDMAPPER WHERE PARENTID="+resourceid;
			// Per-type argument table, for example baseid 12 gives AM_ARGS_12. It is queued only
			// for AM-created types that are not dependent monitors.
			String query9 = "delete from AM_ARGS_"+baseid+" where resourceid="+resourceid;
			String query12 = "delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid;
			String query11 = "delete from AM_MinMaxAvgData where RESID="+resourceid;
			String query10 = "";

			// Each ROWID in AM_QUERY_EXETIME_MAPPER is itself a managed object id; its
			// AM_ManagedObject and RCA mapper rows are queued before the mapper rows themselves.
			if(type.equals("QueryMonitor"))
			{
				// deleting montior instances and dependencies 
				String exeQry = "select ROWID from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid;
				ResultSet rsExe = AMConnectionPool.executeQueryStmt(exeQry);
				while(rsExe.next()){
					todelete.add("delete from AM_ManagedObject where RESOURCEID="+rsExe.getString("ROWID"));
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where RESOURCEID="+rsExe.getString("ROWID"));
					todelete.add("delete from AM_RCAMAPPER where PARENTRESOURCEID="+rsExe.getString("ROWID"));
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER where PARENTRESOURCEID="+rsExe.getString("ROWID"));
				}
				rsExe.close();

				String query21 = "delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid;
				todelete.add(query21);
				EnterpriseUtil.addUpdateQueryToFile(query21);
			}
			todelete.add(query1);
			todelete.add(query2);
			todelete.add(query12);
			todelete.add(query4);
			todelete.add(query8);
			EnterpriseUtil.addUpdateQueryToFile(query1);
			EnterpriseUtil.addUpdateQueryToFile(query2);
			EnterpriseUtil.addUpdateQueryToFile(query4);
			EnterpriseUtil.addUpdateQueryToFile(query8);
			
			//query working then delete from argstable if its amcreated = YES
			//otherwise scripttable else normaltable
			if(!baseid.equals("-1") && isArgs)
			{
				ConfMonitorConfiguration.getInstance();
				if(!ConfMonitorConfiguration.getInstance().isDependentMonitor(type))		
				{
					todelete.add(query9);
					EnterpriseUtil.addUpdateQueryToFile(query9);
				}
				if("VirtualMachine".equals(type))
			    {
				    	String delvmGuestOSMapper="delete from AM_VM_GUESTOSMAPPING where RESID="+resourceid;
						todelete.add(delvmGuestOSMapper);
						EnterpriseUtil.addUpdateQueryToFile(delvmGuestOSMapper);
			    }
				// Looks up AM_Custom_Archival_Mapping by the type name; null means no custom
				// archival table, and then nothing is queued for it.
				String archivalTable = getArchivalTableForCM(monName);
				if(archivalTable!=null)
					todelete.add("delete from "+archivalTable+" where RESID="+resourceid);
			}//end of if
			else if(!baseid.equals("-1"))
			{
				if(type.equals("QueryMonitor"))
				{
					// A QueryMonitor keeps its min/max/avg data per resource, so resource 10000005
					// targets AM_10000005_MinMaxAvgData.
					baseid = String.valueOf(resourceid);
				}

				query10 = "delete from AM_"+baseid+"_MinMaxAvgData where RESID="+resourceid;
				todelete.add(query10);
				EnterpriseUtil.addUpdateQueryToFile(query10);
			}//end of else if baseid !=-1
			else
			{
				todelete.add(query);
				todelete.add(query5);
				todelete.add(query6);
				todelete.add(query7);
				EnterpriseUtil.addUpdateQueryToFile(query);
				EnterpriseUtil.addUpdateQueryToFile(query5);
				EnterpriseUtil.addUpdateQueryToFile(query6);
				EnterpriseUtil.addUpdateQueryToFile(query7);
			}
			todelete.add(query11);
			EnterpriseUtil.addUpdateQueryToFile(query11);

			if(type.equals("QueryMonitor"))
			{
				// For QueryMonitor, baseid is reset so that AM_SCRIPT_TABLES is searched with
				// SCRIPTID equal to the resource id, even when the type lookup failed.
				baseid  = String.valueOf(resourceid);
			}
			String tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+resourceid;
			if(!baseid.equals("-1"))
				tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid;
			ResultSet rs2 = AMConnectionPool.executeQueryStmt(tables_qry);
			// Known non-query types call deleteTable with dropTable false, which keeps the
			// AM_SCRIPT_TABLES and attribute definitions that were found by type id. QueryMonitor
			// and unknown types pass true, so those definitions and their attributes are removed
			// too.
			while(rs2.next())
			{
				if(!baseid.equals("-1") && !type.equals("QueryMonitor"))
				{
					deleteTable(resourceid,rs2.getString("TABLEID"),type,baseid);
				}//end of if
				else{
					if(type.equals("QueryMonitor"))
						deleteTable(resourceid,rs2.getString("TABLEID"),type,baseid,true);
					else
						deleteTable(resourceid,rs2.getString("TABLEID"),type,"-1",true);	
				}

			}//end of while rs2

			try{
				rs2.close();
			}
			catch(Exception exc){}
			try{
				// Runs all statements queued in todelete; a failure is logged and does not change
				// the return value.
				AMBatchStmtExecutor.executeBatch(todelete);
			}
			catch(Exception exc){exc.printStackTrace();}
			}
			try{
				// The key-value collector is taken from AMScriptProcess.resid_instance and removed
				// from the KeyValue_Monitor scheduler. When no collector is registered for the id,
				// the resulting exception is caught and logged.
				if(!type.equals("Ping Monitor")){
				AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
				Scheduler schedular = Scheduler.getScheduler("KeyValue_Monitor");
				schedular.removeTask(amkv);
				amkv.setEnabled(false);
				}
			}catch(Exception e){e.printStackTrace();}	
		}
		catch(SQLException sqlexc){System.out.println("Some problem in deletion");sqlexc.printStackTrace();	}//end of catch
		// deleteMO receives the id both as a string and as a one-element vector; true is passed
		// here, while deleteScriptRow passes false for child rows.
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));

		try{
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}//end of deleteDataCollection


	/**
	 * Builds an IN list of the type name plus "<type>#<table>" for each table of the type. For
	 * example, monName "Foo" with tables "T1" and "T2" gives ('Foo','Foo#T1','Foo#T2'). It returns
	 * column 2 of every matching AM_Custom_Archival_Mapping row, or an empty list on error.
	 */
	private static List getArchivalTables(String baseid ,String monName){
		List archivalTables = new ArrayList();
		AMConnectionPool.getInstance();
		String tablenames = "('"+monName+"',";

		try{
			String q1 = "select * from AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid;

			ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
			while(rs.next()){
				tablenames+="'"+monName+"#"+rs.getString("TABLENAME").trim()+"',";

			}
			// The list always starts with "('"+monName+"',", so it is longer than two characters,
			// and the trailing comma is replaced with the closing parenthesis.
			if(tablenames.length() >2){
				tablenames = tablenames.substring(0,tablenames.length()-1)+")";
			}
			
			String q2 =  "select * from AM_Custom_Archival_Mapping where NAME IN "+tablenames;
			ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
			while(rs1.next()){
				archivalTables.add(rs1.getString(2));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}

		return archivalTables;
	}
	
	/**
	 * Returns column 2 of the first AM_Custom_Archival_Mapping row whose NAME equals monName, or
	 * null when there is no match or the query fails.
	 */
	private static String getArchivalTableForCM(String monName){
		String archivalTable = null;
		AMConnectionPool.getInstance();

		try{
			String q2 =  "select * from AM_Custom_Archival_Mapping where NAME ='"+monName+"'";
			ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
			if(rs1.next()){
				archivalTable = rs1.getString(2);
			}
			closeResultSet(rs1);
		}catch(Exception exc){
			exc.printStackTrace();
		}

		return archivalTable;
	}
	
	/**
	 * Logs any close failure, including a null result set, instead of throwing.
	 */
	private static void closeResultSet(ResultSet rs){
		try{
			rs.close();
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
	}

	/**
	 * The shorter overloads default the type to null, baseid to "-1" and dropTable to false.
	 */
	public static boolean deleteTable(int resourceid,String tableid)
	{
		return deleteTable(resourceid,tableid,null,"-1");
	}//end of deleteTable

	public static boolean deleteTable(int resourceid,String tableid,String type1)
	{
		return deleteTable(resourceid,tableid,type1,"-1");
	}//end of deleteTable

	public static boolean deleteTable(int resourceid,String tableid,String type1,String baseid)
	{
		return deleteTable(resourceid,tableid,type1,baseid,false);
	}//end of deleteTable

	/**
	 * Returns the trimmed table name, or "" when the id has no row or the query fails; deleteTable
	 * treats "" as nothing to delete and returns false.
	 */
	public static String getTableName(String tableid){
		String toreturn = "";
		String q1 = "select tablename from AM_SCRIPT_TABLES where tableid="+tableid;
		AMConnectionPool.getInstance();
		try{
		ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
		if(rs.next()){
			toreturn = rs.getString(1).trim();
		}
		rs.close();
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		return toreturn; 
	}//end of getTableName

	/**
	 * Deletes every child row of resourceid whose type matches the table's row type. With
	 * dropTable set, it also removes the table's attributes, its definition rows, its health
	 * dependencies and, for typed non-query tables, the table's archival table. It returns false
	 * only for an unknown table id or when a step throws.
	 */
	public static boolean deleteTable(int resourceid,String tableid,String type1,String baseid,boolean dropTable)
	{
		boolean toreturn = true;
		AMConnectionPool.getInstance();
		String tablename =   getTableName(tableid);
		if(tablename!=null && !tablename.equals(""))
		{
			try{

				Statement todelete = AMConnectionPool.getConnection().createStatement();
				// Row type pattern: null gives SCRIPT_ROW, "Script Monitor" gives
				// SCRIPT_<table>_ROW, "QueryMonitor" gives QueryMonitor_<table>_ROW, and any other
				// type gives <type>_<table>_ROW, for example "Foo" with "Disks" gives
				// Foo_Disks_ROW. It is matched with LIKE, so an underscore in it matches any
				// single character.
				String type = "SCRIPT_ROW";
				if(type1!=null && type1.equals("QueryMonitor"))
				{
					type = "QueryMonitor_"+tablename+"_ROW";

				}else if(type1!=null && type1.equals("Script Monitor")){
					type = "SCRIPT_"+tablename+"_ROW";
				}else if(type1!=null)
				{
					type = type1+"_"+tablename+"_ROW";
				}

				String q1 = "select resourceid from AM_ManagedObject,AM_PARENTCHILDMAPPER where type like '"+type+"' and PARENTID="+resourceid+" and CHILDID=RESOURCEID";
				ArrayList resIds = DBUtil.getRows(q1);
				for(int i=0;i<resIds.size();i++)
				{
					ArrayList resID = (ArrayList)resIds.get(i);
					String resid = (String)resID.get(0);

					// Each row's data is deleted right away by deleteScriptRow's own batch; the
					// AM_ManagedObject delete for the row is queued in this statement as well.
					deleteScriptRow(resid,false,baseid,type1,tableid,resourceid);
					todelete.addBatch("delete from AM_ManagedObject where resourceid="+resid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+resid);
				}//end of for i=0
				// healthid ends as the last attribute of TYPE "2" in the group; if there is none,
				// -1 is used in the dependency deletes.
				int healthid =-1;
				if(dropTable)
				{
					ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
					while(rs.next()){
						deleteTableAttributes(rs.getString("ATTRIBUTEID"),resourceid);
						if(rs.getString(2).equals("2")){
							healthid = rs.getInt("ATTRIBUTEID");
						}//end of if healthid ==2
					}//end of while
					rs.close();

					todelete.addBatch("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableid);
					todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
					todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
					todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);

					EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);

					// Drops the per-table archival table, for example baseid 12 and tableid 34
					// give AM_12_34_MinMaxAvgData; this happens only when dropTable is set and the
					// type is not QueryMonitor.
					if(!baseid.equals("-1") && !type1.equals("QueryMonitor"))
					{
						String archivalData = "AM_"+baseid+"_"+tableid+"_MinMaxAvgData";
						todelete.addBatch("drop table "+archivalData);
					}//end of archivalData
				}
				try{
					todelete.executeBatch();
					todelete.clearBatch();
				}
				catch(Exception exc){toreturn = false;exc.printStackTrace();}
				finally{
					try{todelete.close();}catch(Exception e){}
				}

			}//end of try
			catch(Exception exc1){toreturn = false;exc1.printStackTrace();}

			return toreturn;
		}

		return false;	

	}//end of deleteTable
	

	/**
	 * Variant that always removes the table definitions and attributes. When type1 is set, it
	 * finds script resources through AM_SCRIPT_TABLES and deletes their children of the matching
	 * row type. When type1 is null, it deletes children of resourceid whose name starts with the
	 * table name. Attributes are deleted with resource id -1.
	 */
	public static boolean deleteTable12(int resourceid,String tableid,String type1,String baseid)
	{
		
		boolean toreturn = true;
		AMConnectionPool.getInstance();
		String tablename =   getTableName(tableid);
		if(tablename!=null && !tablename.equals(""))
		{
			Statement todelete = null;
			try{

				todelete = AMConnectionPool.getConnection().createStatement();
				String type = "SCRIPT_ROW";
				if(type1!=null && type1.equals("QueryMonitor"))
				{
					type = "QueryMonitor_"+tablename+"_ROW";
				}else if(type1!=null && type1.equals("Script Monitor")){
					type = "SCRIPT_"+tablename+"_ROW";
				}else
				{
					type = type1+"_"+tablename+"_ROW";
				}

				String id_qry = "select resourceid,resourcename,tablename from AM_ManagedObject,AM_ManagedResourceType,AM_SCRIPT_TABLES "
					+"where tableid="+tableid+" and resourcetypeid=scriptid and RESOURCETYPE=type"; 
				ResultSet scr_rs = AMConnectionPool.executeQueryStmt(id_qry);
				int scriptid  = -1;
				if(type1!=null){
				while(scr_rs.next()){
					 scriptid = scr_rs.getInt(1);

				String res_qry = "select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid="+scriptid+" and  " +
				"AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and type like '"+type+"'";
				ResultSet rs1 = AMConnectionPool.executeQueryStmt(res_qry);
				while(rs1.next()){
					todelete.addBatch("delete from AM_ManagedObject where resourceid="+rs1.getString(1));
					
					deleteScriptRow(rs1.getString(1),false,baseid,type1,tableid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+rs1.getString(1));
				}
				closeResultSet(rs1);
				}
				closeResultSet(scr_rs);
				}else{
				String tname = tablename;
				if(tname!=null){
				String res_qry = "select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid="+resourceid+" and  " +
				"AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and resourcename like '"+tname+"%'";
				ResultSet rs1 = AMConnectionPool.executeQueryStmt(res_qry);
				while(rs1.next()){
					todelete.addBatch("delete from AM_ManagedObject where resourceid="+rs1.getString(1));
					deleteScriptRow(rs1.getString(1),false,baseid,type1,tableid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+rs1.getString(1));
				}
				closeResultSet(rs1);
				}
				}
	
				int healthid =-1;
				ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
				while(rs.next()){
					deleteTableAttributes(rs.getString("ATTRIBUTEID"));
					if(rs.getString(2).equals("2")){
						healthid = rs.getInt("ATTRIBUTEID");
					}//end of if healthid ==2
				}//end of while

				todelete.addBatch("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableid);
				todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
				todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
				todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);

				EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);

				if(!baseid.equals("-1") && !type1.equals("QueryMonitor")){

					String archivalData = "AM_"+baseid+"_"+tableid+"_MinMaxAvgData";
					todelete.addBatch("drop table "+archivalData);
				}//end of archivalData

				try{
					todelete.executeBatch();
					todelete.clearBatch();
					rs.close();
				}
				catch(Exception exc){toreturn = false;exc.printStackTrace();}

			}//end of try
			catch(Exception exc1){toreturn = false;exc1.printStackTrace();}
			finally{
				try{if(todelete!=null)todelete.close();}catch(Exception e){}
			}

			return toreturn;
		}
		return false;	
	}//end of deleteTable12
	
	/**
	 * Single-row delete on the shared tables: not bulk, baseid "-1", no type and no table.
	 */
	public static boolean deleteScriptRow(String rowid)
	{
		return deleteScriptRow(rowid,false);
	}//end of deleteScriptRow

	
	public static boolean deleteScriptRow(String rowid,boolean bulkDelete)
	{
		return deleteScriptRow(rowid,bulkDelete,"-1","","");
	}
	

	public static boolean deleteScriptRow(String rowid,boolean bulkDelete,String baseid,String type1,String tableid)
	{
		return deleteScriptRow(rowid,bulkDelete,baseid,type1,tableid,-1);	
	}
	
	/**
	 * Deletes one row id, or with bulkDelete a comma-separated list, from the data, archival,
	 * object, parent-child and RCA tables, and removes its Alert and Event rows. It returns false
	 * when the batch or setup throws, including when an id is not numeric.
	 */
	public static boolean deleteScriptRow(String rowid,boolean bulkDelete,String baseid,String type1,String tableid,int resourceid)
	{
		boolean success = true;
		Statement todelete = null ;
		try{
			if(rowid!=null && !rowid.equals("null"))
			{
				// Normalizes "'12', 15" to "12','15", so wrapping it in ('...') gives the SQL list
				// ('12','15'); the literal "null" is passed through unchanged.
				rowid = toRowIdList(rowid);
			}
			AMConnectionPool.getInstance();
			todelete = AMConnectionPool.getConnection().createStatement();
			AMConnectionPool.getInstance();
			String to_append = "";
			String table_append = "";
			String to_append1 =  "";
			
			String archivalTableName = null;

			// Table suffixes. QueryMonitor uses "_"+resourceid and also clears the "_"+baseid
			// tables right away. Other typed tables use "_"+baseid and
			// AM_<baseid>_<tableid>_MinMaxAvgData, for example AM_SCRIPT_TABULAR_NUMERIC_DATA_12
			// and AM_12_34_MinMaxAvgData. With no type, the empty suffixes select the shared
			// tables and AM_MinMaxAvgData.
			if(!baseid.equals("-1") && type1!=null && !tableid.equals(""))
			{
				if(type1.equals("QueryMonitor"))
				{
					to_append = "_"+resourceid;
					to_append1 = "_"+baseid;

					todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append1+" where resid in ('"+rowid+"')");
					todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA"+to_append1+" where rowid in ('"+rowid+"')");

				}//end of if querymon
				else
				{
					table_append = baseid+"_"+tableid+"_";
					to_append = "_"+baseid;
				}//end of else
			}//end of if baseid !=-1
			else if(tableid.equals("") && !baseid.equals("-1") && !type1.equals("QueryMonitor")){
				if(bulkDelete){
					String q1 = "select tableid from AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid;
					try{
					ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
					while(rs.next()){
						tableid = rs.getString("tableid");
					table_append = baseid+"_"+tableid+"_";
					todelete.addBatch("delete from AM_"+table_append+"MinMaxAvgData where resid in ('"+rowid+"')");
					}
					closeResultSet(rs);
					}
					catch(Exception exc){exc.printStackTrace();}
				}//end of if bulkdelete==true
			}
				
			// For AM-created types, a custom archival mapping named "<TYPENAME>#<tablename>"
			// replaces the MinMaxAvgData table as the archival delete target; lookup failures are
			// logged and leave archivalTableName null.
			try{
				String tableName = null;
				String typeName  = null;
				String q1 = "select * from AM_MONITOR_TYPES WHERE TYPEID="+baseid+" AND AMCREATED='YES'";
				ResultSet rs   = AMConnectionPool.executeQueryStmt(q1);
				if(rs.next()){
					String q2 = "select tablename from AM_SCRIPT_TABLES WHERE TABLEID="+tableid;
					ResultSet rs1 = AMConnectionPool.executeQueryStmt(q2);
					if(rs1.next()){
						tableName  = rs1.getString(1);
					}
					closeResultSet(rs1);
					typeName = rs.getString("TYPENAME").trim();
				}
				closeResultSet(rs);
				 
				if(typeName!=null && tableName!=null){
					String mappingname = typeName+"#"+tableName;
					String q3 = "select TABLENAME FROM AM_Custom_Archival_Mapping WHERE NAME='"+mappingname+"'";

					ResultSet rs2 = AMConnectionPool.executeQueryStmt(q3);
					if(rs2.next()){
						archivalTableName = rs2.getString(1);
					}// end of if
					closeResultSet(rs2);

				}// end of name!=null
				
			}  catch(Exception exc){
				exc.printStackTrace();
			}			
			
			// Bulk mode uses IN lists for the batch, then removes each id individually with
			// deleteMO and clears its Alert and Event rows on a separate statement.
			if(bulkDelete)
			{
				
				todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append+" where resid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA"+to_append+" where rowid in ('"+rowid+"')");
				if(archivalTableName!=null){
					todelete.addBatch("delete from "+archivalTableName+" where resid in ('"+rowid+"')");
				}
				else{
					todelete.addBatch("delete from AM_"+table_append+"MinMaxAvgData where resid in ('"+rowid+"')");
				}
				todelete.addBatch("delete from AM_ManagedObject where resourceid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_PARENTCHILDMAPPER where childid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_RCAMAPPER where childresourceid in ('"+rowid+"') OR parentresourceid in ('"+rowid+"')");

				
				try{
					if(rowid!=null && !rowid.equals("null"))
					{
						System.out.println("The rowid here ====>"+rowid);
					// Splitting the normalized list on commas: "1','2','3" yields "1'", "'2'",
					// "'3". After the quotes are stripped, each token becomes "1", "2" or "3" and
					// is the only element of v.
					StringTokenizer st = new StringTokenizer(rowid,",");
					while(st.hasMoreTokens())
					{
						Vector v = new Vector();	
						String token = st.nextToken();
						System.out.println("The token====>"+token);
						if(token!=null && token.startsWith("'"))
							token = token.substring(1,token.length());
						System.out.println("The tokenafter ====>"+token);
						
						if(token!=null && token.endsWith("'"))
						{
							token = token.substring(0,token.length()-1);
							v.add(token);
						}//end of if endswith
						// A token without a trailing quote, such as the last one or a single id,
						// is added as is.
						if(v.size()==0)
						{
							v.add(token);
						}// end of if size==0
						
						System.out.println("DataCollectionController's deleteMo===>"+token+"==="+v);
						DataCollectionControllerUtil.deleteMO(String.valueOf(token),v,false);
						Statement s = AMConnectionPool.getConnection().createStatement();
						s.addBatch("delete from Alert where "+DataCollectionControllerUtil.getCondition("SOURCE",v));
						s.addBatch("delete from Event where "+DataCollectionControllerUtil.getCondition("SOURCE",v));
						s.executeBatch();
						s.clearBatch();
						s.close();

					}
				}
				}catch(Exception exc){exc.printStackTrace();}
			}
			else
			{
				// A single row id is covered both by the equality form and by the IN ('id') form
				// of each delete.
				todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append+" where resid="+rowid);
				todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA"+to_append+" where rowid="+rowid);
				if(archivalTableName!=null){
					todelete.addBatch("delete from "+archivalTableName+" where resid="+rowid);
				}//end of if archivaltableName not null
				else{
					todelete.addBatch("delete from AM_"+table_append+"MinMaxAvgData where resid="+rowid);
				}//end of else
				todelete.addBatch("delete from AM_ManagedObject where resourceid="+rowid);
				todelete.addBatch("delete from AM_ManagedObject where resourceid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_PARENTCHILDMAPPER where childid ="+rowid);
				todelete.addBatch("delete from AM_PARENTCHILDMAPPER where childid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_RCAMAPPER where childresourceid in ('"+rowid+"') OR parentresourceid in ('"+rowid+"')");
				todelete.addBatch("delete from AM_RCAMAPPER where childresourceid ="+rowid+" OR parentresourceid="+rowid);
				try{		

					// deleteMO and the Alert and Event cleanup run before the queued batch below
					// executes; Alert and Event failures are ignored.
					Vector v = new Vector();
					v.add(rowid);
					DataCollectionControllerUtil.deleteMO(String.valueOf(rowid),v,false);

					try{

					Statement s = AMConnectionPool.getConnection().createStatement();
					s.addBatch("delete from Alert where "+DataCollectionControllerUtil.getCondition("SOURCE",v));
					s.addBatch("delete from Event where "+DataCollectionControllerUtil.getCondition("SOURCE",v));
					s.executeBatch();
					s.clearBatch();
					s.close();
					}catch(Exception exc){}

				}catch(Exception exc){exc.printStackTrace();}
			}
			try{
				// Runs the queued deletes; any failure here sets the result to false. The finally
				// block closes the statement again and ignores the error this may raise, including
				// when creating the statement itself failed.
				todelete.executeBatch();
				todelete.clearBatch();
				todelete.close();
			}
			catch(Exception exc){success = false;exc.printStackTrace();}
		}catch(Exception exc){success = false;exc.printStackTrace();}
		finally
		{
			try{
				todelete.close();
			}catch(Exception exc){}
		}
		return success;
	}//end of deleteScriptRow

	/**
	 * Parses every token as a long, so "007" becomes "7", and any token that is not a number
	 * throws NumberFormatException to the caller. An empty input gives "".
	 */
	private static String toRowIdList(String rowid)
	{
		StringBuffer ids = new StringBuffer();
		StringTokenizer st = new StringTokenizer(rowid,",");
		while(st.hasMoreTokens())
		{
			String token = st.nextToken().trim();
			if(token.startsWith("'"))
				token = token.substring(1);
			if(token.endsWith("'"))
				token = token.substring(0,token.length()-1);
			token = String.valueOf(Long.parseLong(token.trim()));
			if(ids.length()>0)
				ids.append("','");
			ids.append(token);
		}
		return ids.toString();
	}
	
	/**
	 * Uses resource id -1, which leaves AM_TABLE_ATTRIBUTES untouched unless rows with RESID -1
	 * exist.
	 */
	public static void deleteTableAttributes(String attributeid)
	{
		deleteTableAttributes(attributeid,-1);
	}	
	/**
	 * Finds the attribute's monitor type, type id and table id, then deletes the attribute's rows
	 * from nine tables in one batch. The rows for resourceid in AM_TABLE_ATTRIBUTES are added only
	 * when a count finds some. Every failure is logged rather than thrown.
	 */
	public static void deleteTableAttributes(String attributeid,int resourceid)
	{
		try{

			String q = "select typename,typeid,tableid,AMCREATED from AM_CAM_DC_ATTRIBUTES,AM_MONITOR_TYPES,AM_SCRIPT_TABLES WHERE ATTRIBUTEID="+attributeid+" AND GROUPID=TABLEID and AM_MONITOR_TYPES.TYPEID=SCRIPTID";
			System.out.println("Delete Table Attributes ===>"+q);
			AMConnectionPool.getInstance();
			ResultSet rs = AMConnectionPool.executeQueryStmt(q);
			String resType = null;
			String baseid = null;
			String tableid = null;
			String amcreated = null;
			String toAppend = "";
			String tableAppend = "";
			if(rs.next())
			{
				resType = rs.getString(1);
				baseid  = rs.getString(2);
				tableid = rs.getString(3);
				amcreated =  rs.getString(4);
			}
			rs.close();
			if(resType!=null && resType!=null && tableid !=null)
			{
				// QueryMonitor data tables use the resource id as suffix; other types use the type
				// id plus AM_<typeid>_<tableid>_MinMaxAvgData. If the lookup found no row, the
				// empty suffixes target the shared tables and AM_MinMaxAvgData.
				if(resType.equals("QueryMonitor"))
					toAppend = "_"+resourceid;
				else
				{
					tableAppend  = baseid+"_"+tableid+"_";
					toAppend = "_"+baseid;
				}
			}

			AMConnectionPool.getInstance();
			Statement todelete = AMConnectionPool.getConnection().createStatement();

		String q1 = "delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+attributeid;
		String q2 = "delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+attributeid;
		String q3 = "delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+toAppend+" WHERE ATTRIBUTEID="+attributeid;
		String q4 = "delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+attributeid;
		String q5 = "delete from AM_ArchiverCAMConfig where ATTRIBUTEID="+attributeid;
		String q6 = "delete from AM_CAM_COLUMNAR_DATA"+toAppend+" WHERE ATTRIBUTEID="+attributeid;
		String q7 = "delete from AM_"+tableAppend+"MinMaxAvgData where ATTRIBUTEID="+attributeid;
		String q8 = "delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID="+attributeid;
		String q9 = "delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+attributeid;
		String q10 = "delete from AM_TABLE_ATTRIBUTES WHERE RESID="+resourceid;
		todelete.addBatch(q1);
		todelete.addBatch(q2);

		todelete.addBatch(q3);

		todelete.addBatch(q4);
		todelete.addBatch(q5);
		
		todelete.addBatch(q6);
		todelete.addBatch(q7);
		todelete.addBatch(q8);
		todelete.addBatch(q9);

		EnterpriseUtil.addUpdateQueryToFile(q1);
		EnterpriseUtil.addUpdateQueryToFile(q2);
		EnterpriseUtil.addUpdateQueryToFile(q3);
		EnterpriseUtil.addUpdateQueryToFile(q4);
		EnterpriseUtil.addUpdateQueryToFile(q5);
		EnterpriseUtil.addUpdateQueryToFile(q6);
		EnterpriseUtil.addUpdateQueryToFile(q7);
		EnterpriseUtil.addUpdateQueryToFile(q8);
		EnterpriseUtil.addUpdateQueryToFile(q9);
		
 		 ResultSet rs1 = null;
          try{
              // The count check adds q10 only when there are rows for resourceid.
              rs1 = AMConnectionPool.executeQueryStmt("select count(RESID) as rowcount from AM_TABLE_ATTRIBUTES WHERE RESID="+resourceid);
              if(rs1.next()){
                  int count = rs1.getInt("rowcount");
                  if(count>0)
                  {
                	  todelete.addBatch(q10);
                	  EnterpriseUtil.addUpdateQueryToFile(q10);
                  }
              }
          }
          catch(Exception e){
              e.printStackTrace();
          }//end of catch
          finally{
              rs1.close();
          }//end of finally

		
		try{
			todelete.executeBatch();
			todelete.clearBatch();
		}
		catch(Exception exc){exc.printStackTrace();}
		finally{
			todelete.close();
		}
		
		}
		catch(Exception exc){exc.printStackTrace();}
	}//end of deleteTableAttributes

	/**
	 * Deletes the script from ../scripts/<name>_dir, a path relative to the working directory,
	 * then tries to delete that directory. File.delete removes a directory only when it is empty.
	 */
	public static boolean deleteFile(String scriptname) {

		boolean file_status = false;
		try{
			String[] file_checkname = AMScriptDataCollector.getfile(scriptname);
			File filename= new File(".."+File.separator+"scripts"+File.separator+ file_checkname[0]+"_dir"+File.separator+scriptname );
			file_status = filename.delete();
			if (file_status)
				System.out.println("The file " +scriptname+ " is deleted");
			else
				System.out.println("The file " +scriptname+ " could not be deleted");

			File dirname= new File (".."+File.separator+"scripts"+File.separator+file_checkname[0]+"_dir" );
			dirname.delete();
			// The return value reflects only whether the directory is gone; the result of the file
			// delete is overwritten here.
			file_status= !dirname.exists();
			if (file_status)
				System.out.println("The directory "+dirname +" is deleted");
			else 
			{
				System.out.println("The directory " +dirname+" could not be deleted");
				System.out.println("check whether the folder "+dirname+" is empty");
			}		

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return file_status;
	}
}
