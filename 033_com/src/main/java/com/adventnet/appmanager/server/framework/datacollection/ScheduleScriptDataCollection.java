/*
 * Removes a monitor and the data stored for it, and deletes single table rows and table attributes
 * of monitors. deleteDataCollection reads the monitor's AM_ManagedObject row and its
 * AM_MONITOR_TYPES row, builds a list of the resource and its child ids, and runs cleanup chosen
 * by type. Some statements run at once, but most are queued in a list that AMBatchStmtExecutor
 * runs as one batch. It then takes the monitor's task off its scheduler and passes the id list to
 * DataCollectionControllerUtil.deleteMO. deleteTable, deleteChildMOTable and deleteScriptRow
 * remove the row resources of a table, and deleteTableAttributes removes one attribute's data and
 * configuration. Most delete statements are also handed to EnterpriseUtil.addUpdateQueryToFile.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.restapisequence.RESTAPISequenceDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.file.FileUtils;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.appmanager.util.WPAUtil;
import com.me.apm.core.prometheus.PrometheusConfUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no fields; apart from the three interface methods every member is static, so all deletion
 * state lives in local variables and database rows.
 */
public class ScheduleScriptDataCollection implements AMDCInf {

	/**
	 * Does no scheduling work and ignores collect_props; it returns true for any input.
	 */
	@Override
	public boolean ScheduleDataCollection(Properties collect_props) {
		return true;
	}

	/**
	 * Checks nothing: it returns a fresh Properties with "authentication" set to "passed" whatever
	 * collect_props holds.
	 */
	@Override
	public Properties CheckAuthentication(Properties collect_props) {

		Properties authProperties = new Properties();
		authProperties.setProperty("authentication", "passed");
		return authProperties;

	}


	/**
	 * Returns the result of DataCollectionControllerUtil.deleteMO for the collected id list. It
	 * returns false early, before anything is deleted, when the AM_ManagedObject row is missing,
	 * when that first query fails, or when the TopoAPI lookup throws. After that point, failures
	 * in single cleanup steps are logged and the method goes on.
	 */
	@Override
	public boolean deleteDataCollection(int resourceid,Properties collect_props) {
		StartUtil.printErrStr("ScheduleScriptDataCollection : deleteDataCollection called for resourceid : "+resourceid+", Property : "+collect_props);
		Scheduler monSchedular=null;
		TopoAPI tapi = null;
		AMConnectionPool cp=AMConnectionPool.getInstance();
		// The name and type taken from collect_props are only fallbacks; both are overwritten from
		// the AM_ManagedObject row when that row exists.
		String resourcename=collect_props.getProperty("RESOURCENAME");
		String type=collect_props.getProperty("RESOURCETYPE");
		String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid;
		ResultSet rs=null;
		// Suffix for per-type data tables, built as "_" plus the TYPEID. For example, TYPEID 12
		// gives "_12", so AM_Script_Numeric_Data_12 is targeted. A QueryMonitor uses its own
		// resource id instead, and the suffix stays empty when the type has no AM_MONITOR_TYPES
		// row.
		String toappend="";
		boolean isArgs=false;
		// Stays "-1" when the type is not found in AM_MONITOR_TYPES; many later branches test this
		// value to tell known types from plain scripts.
		String baseid="-1";
		String displayName = "";
		String monName = null;
		PreparedStatement psQuery = null;
		// Starts with the resource itself; child ids are added below, and the whole list goes to
		// deleteMO at the end.
		Vector resourceList = new Vector();
		resourceList.add(String.valueOf(resourceid));
		try {
			rs=AMConnectionPool.executeQueryStmt(resourcedetails);
			if(rs.next()){
				resourcename=rs.getString("RESOURCENAME");
				displayName = rs.getString("DISPLAYNAME");
				type = rs.getString("TYPE");

				ResultSet rs1 = null;
				try{
					if(type!=null){
						String qry="select * from AM_MONITOR_TYPES WHERE TYPENAME=?";
						psQuery=AMConnectionPool.getPreparedStatement(qry);
						psQuery.setString(1, type);
						rs1=AMConnectionPool.executeQuery(psQuery);
						if(rs1.next()){
							baseid=String.valueOf(rs1.getInt("TYPEID"));      
							toappend="_"+baseid;
							if(type.equals("QueryMonitor")){
								toappend="_"+resourceid;
							}
							monName=rs1.getString("TYPENAME");                 
							// isArgs is set only when AMCREATED is "YES"; it later decides whether
							// the AM_ARGS_<baseid> row and the custom archival table are cleared.
							if(rs1.getString("AMCREATED").equals("YES")){
								isArgs=true;
							}                                                 
						}
					}
				}catch(Exception exc){
					AMLog.debug("Exception Occured in deleteDataCollection: 1: "+exc.getMessage());
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs1, psQuery);
				}
				
			}else{
				// No managed-object row means there is nothing to delete, so the method stops
				// here.
				return false;
			}
		}catch (Exception e) {
			AMLog.debug("Exception Occured in deleteDataCollection: 2: "+e.getMessage());
			return false;
		}
		finally{
			try{
				rs.close();
			}catch(Exception exc){
				AMLog.debug("Exception Occured in deleteDataCollection : 3: "+ exc.getMessage());
			}
		}

		try {
			// This runs before any deletion, so a failed lookup leaves the monitor untouched and
			// returns false.
			tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		}catch (Exception e) {
			AMLog.debug("Exception Occured in deleteDataCollection: 4: "+e.getMessage());
			return false ;
		}
		// close the pooled connection for monitor types that use connection pooling
		try{
			// Pooled connections are closed only when the type has a description and its
			// IS-CONNECTION-POOL-ENABLED value is "YES". Any exception here is printed, and
			// deletion goes on.
			String monType = DBUtil.getTypeName(resourceid);
			if(ConfMonitorConfiguration.getInstance().getTypeDescription(monType) != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")){
				NewMonitorUtil.closePooledConnection(String.valueOf(resourceid), monType);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		try{
			// Oracle DB instance that belongs to a RAC cluster
			if("ORACLE-DB-server".equals(type) && ! "".equalsIgnoreCase(DBUtil.getParentID(resourceid, "ORACLE-RAC"))){
				ResultSet rs2 = null;
				try{
					Vector resourceList_temp = new Vector();//delete mapping in AM_PARENTCHILDMAPPER before remap
					// Collects this instance's own children, matched by a RESOURCENAME ending in
					// "_" plus the resource id. Datastore children and
					// ORACLE-DB-server_OracleResourceLimits_ROW children are left out.
					rs2 = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE NOT LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID="+resourceid+" AND RESOURCENAME like '%_"+resourceid+"'"+" AND TYPE!='ORACLE-DB-server_OracleResourceLimits_ROW'");
					while(rs2.next()){
						resourceList_temp.add(String.valueOf(rs2.getLong("CHILDID")));
					}
					AMConnectionPool.closeResultSet(rs2);	
	       			// When another instance owns the shared data container, this instance's
	       			// children are unmapped from it and kept, not deleted. When -1 or this
	       			// resource's own id comes back, the else branch deletes every child.
	       			int commonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid,true,false);//check for other instances if exists don't delete children (data table is also common).
					if(commonDataContainerResID != -1 && commonDataContainerResID != resourceid){
						AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where "+DBUtil.getCondition("CHILDID", resourceList_temp)+" and PARENTID="+resourceid); //deleting mapping in AM_PARENTCHILDMAPPER before remap
						AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where "+DBUtil.getCondition("CHILDRESOURCEID", resourceList_temp)+" and PARENTRESOURCEID="+resourceid); //Delete mapping in RCAMAPPER before remap
						// The children unmapped just before no longer match, so this query returns
						// only the ORACLE-DB-server_OracleResourceLimits_ROW children excluded
						// earlier. Only those are added for deletion.
						rs2 = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE NOT LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID="+resourceid+" AND RESOURCENAME like '%_"+resourceid+"'");
						while(rs2.next()){
							resourceList.add(String.valueOf(rs2.getLong("CHILDID")));
						}
					}else{
						// Every non-datastore child of the resource is added for deletion;
						// datastores are handled separately because they can be shared by several
						// parents.
						String resourceListQuery="SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE NOT LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID='"+resourceid+"'";
						rs = cp.executeQueryStmt(resourceListQuery);
						while(rs.next()){
							resourceList.add(String.valueOf(rs.getLong("CHILDID")));
						}
						AMConnectionPool.closeResultSet(rs);
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(rs2);
				}
			}else{
				String resourceListQuery="SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE NOT LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID='"+resourceid+"'";
				rs = cp.executeQueryStmt(resourceListQuery);
				while(rs.next()){
					resourceList.add(String.valueOf(rs.getLong("CHILDID")));
				}
				AMConnectionPool.closeResultSet(rs);
				// include child ids migrated from the old Oracle monitor
				if("ORACLE-RAC".equals(type)){
					// Adds the children of every id already in the list, so grandchildren are
					// included too; ids already present may be added a second time.
					getChildIDsMigratedFromOldOracleMon(resourceList);	
				}
				// datastores not shared with any other parent are deleted too
				if("VirtualMachine".equals(type) || "VMWare ESX/ESXi".equals(type)){
					// getDeletableDatastoreID also removes datastore mapper entries as it goes, so
					// that side effect happens here, before the batch runs.
					resourceList.addAll(getDeletableDatastoreID(resourceid));
				}
			}
		} catch (SQLException e) {
			AMLog.debug("Exception Occured in deleteDataCollection: 5: "+e.getMessage());
		}catch (Exception e) {
			AMLog.debug("Exception Occured in deleteDataCollection: 5: "+e.getMessage());
		}
		try{
			// Runs only when a resource name is known; the handler is addressed by name and type,
			// not by id.
			if(resourcename!=null){
				ApplnDataCollectionHandler applndc=ApplnDataCollectionHandler.getInstance();
				applndc.deleteDataCollection(resourcename,type);
			}
		}catch (Exception e) {
			AMLog.debug("Exception Occured in deleteDataCollection: 6: "+e.getMessage());
		}
		try{
			// Each of the nine deletes runs in its own try block, so one failing statement does
			// not stop the others. The deletes joined through AM_CAM_DC_GROUPS must run before
			// wmiquery7 removes the group rows, or those joins would find nothing.
			if(type.equals("Generic WMI" )){
				try{
					String wmiquery1= "delete AM_CAM_COLUMNAR_DATA from AM_CAM_COLUMNAR_DATA,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_COLUMNAR_DATA.ROWID";
					String wmiquery2= "delete AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
					String wmiquery3= "delete from AM_RCAMAPPER where PARENTRESOURCEID="+resourceid;
					String wmiquery4= "delete AM_RCARULESMAPPER from AM_RCARULESMAPPER,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_RCARULESMAPPER.RESOURCEID";
					String wmiquery5= "delete AM_MinMaxAvgData from AM_MinMaxAvgData,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_MinMaxAvgData.RESID";
					String wmiquery6= "delete AM_ARCHIVERCONFIG_EXTN from AM_ARCHIVERCONFIG_EXTN,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_ARCHIVERCONFIG_EXTN.RESOURCEID";
					String wmiquery7= "delete from AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid;
					String wmiquery8= "delete from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceid;
					String wmiquery9= "delete from AM_CAM_WMI_EXT_INFO where RESOURCEID="+resourceid;
					// Multi-table "delete X from X, Y" syntax is replaced with "delete from X
					// using Y" here; the single-table statements 3, 7, 8 and 9 work unchanged.
					if(DBQueryUtil.isPgsql()){
						wmiquery1= "delete from AM_CAM_COLUMNAR_DATA using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_COLUMNAR_DATA.ROWID";
						wmiquery2= "delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
						wmiquery4= "delete from AM_RCARULESMAPPER using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_RCARULESMAPPER.RESOURCEID";
						wmiquery5= "delete from AM_MinMaxAvgData using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_MinMaxAvgData.RESID";
						wmiquery6= "delete from AM_ARCHIVERCONFIG_EXTN using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_ARCHIVERCONFIG_EXTN.RESOURCEID";
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery1);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 7: "+ex.getMessage());
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery2);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 8: "+ex.getMessage());
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery3);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 9: "+ex.getMessage());
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery4);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 10: "+ex.getMessage());
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery5);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 11: "+ex.getMessage());
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery6);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 12: "+ex.getMessage());
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery7);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 13: "+ex.getMessage());
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery8);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 14: "+ex.getMessage());
					}
					try{
						AMConnectionPool.executeUpdateStmt(wmiquery9);
					}catch(Exception ex){
						AMLog.debug("Exception Occured in deleteDataCollection: 15: "+ex.getMessage());
					}
				}
				catch(Exception ex){
					System.out.println("Problem in deleting resource"+resourceid);
					AMLog.debug("Exception Occured in deleteDataCollection: 16: "+ex.getMessage());
				}
			}
			else if(type.equals("File System Monitor") || type.equals("file") || type.equals("directory") ){
				try{
					Statement stmt = null;
					Connection con =  AMConnectionPool.getConnection();
					stmt = con.createStatement();
					stmt.addBatch("delete from AM_FILEDIR where resourceid="+resourceid);
					stmt.addBatch("delete from AM_FILE where resourceid="+resourceid);
					stmt.addBatch("delete from AM_DIR where resourceid="+resourceid);
					stmt.addBatch("delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid);
					stmt.addBatch("delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceid);
					stmt.executeBatch();
					stmt.close();
					String amp= System.getProperty("webnms.rootdir");
					if (displayName.indexOf(" ")!=-1){
						displayName = displayName.replaceAll(" ", "");
					}
					File dir = new File(File.separator+amp+File.separator+"Debug-Info"+File.separator+"FileMonitor"+File.separator+displayName);
					boolean dirDone = FileUtils.deleteDir(dir);
					System.out.println("the directory deleted=======>:"+dirDone);
				}
				catch (Exception se) {

					AMLog.debug("Exception Occured in deleteDataCollection: 8: "+se.getMessage());

				}
			}
			else{
			// Collects SQL for every other type; statements are queued through the branch and run
			// together at the end. Several type-specific steps below run at once, outside this
			// list.
			ArrayList todelete = new ArrayList();
			String query="delete from AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid;	
			String query1="";
			String query2="";
			String query5="";
			String query6="";
			String query7="";
			// A configurable monitor gets numeric and string data deletes only when its type is in
			// monitorWithCustomAttr. Otherwise query1 and query2 stay empty and are skipped by the
			// isNotBlank checks.
			if( ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
				if(ConfMonitorConstants.monitorWithCustomAttr.contains(type)){
					// Deletes the rows of the suffixed data table whose attributeid is mapped to
					// this resource. With toappend "_12" this is AM_Script_Numeric_Data_12; with
					// an empty suffix it is the base table.
					query1="delete AM_Script_Numeric_Data"+toappend+" from AM_Script_Numeric_Data"+toappend+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Numeric_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
					query2="delete AM_Script_String_Data"+toappend+" from AM_Script_String_Data"+toappend+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_String_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
				}
			}else{
				query1="delete AM_Script_Numeric_Data"+toappend+" from AM_Script_Numeric_Data"+toappend+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Numeric_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
				query2="delete AM_Script_String_Data"+toappend+" from AM_Script_String_Data"+toappend+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_String_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
			}
			// These attribute deletes join through the mapper rows of this resource. They are
			// queued only in the branch where baseid is still "-1".
			query5="delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
			query6="delete AM_ATTRIBUTES_EXT from AM_ATTRIBUTES_EXT, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
			query7="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
			// The PostgreSQL form repeats the same deletes with the USING clause; the conf-monitor
			// check is repeated so that query1 and query2 stay empty in the same cases as above.
			if(DBQueryUtil.isPgsql()){
				if( ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
					if(ConfMonitorConstants.monitorWithCustomAttr.contains(type)){
						query1="delete from AM_Script_Numeric_Data"+toappend+" using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Numeric_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
						query2="delete  from AM_Script_String_Data"+toappend+" using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_String_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
					}
				}else{
					query1="delete from AM_Script_Numeric_Data"+toappend+" using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Numeric_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
					query2="delete  from AM_Script_String_Data"+toappend+" using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_String_Data"+toappend+".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
				}
				query5="delete from AM_ATTRIBUTES using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
				query6="delete from AM_ATTRIBUTES_EXT using AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
				query7="delete from AM_ATTRIBUTESDEPENDENCY using AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
			}
			// Deleting from the table specific numeric/string tables
			if(!baseid.equals("-1") && !type.equals("QueryMonitor")){
				ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monName);	
				String scalarTableName=ConfMonitorUtil.getInstance().getCurrentScalarTableName(monName);
				scalarTableName =  AMSecurityUtil.matchTableNamePattern(scalarTableName);
				if(scalarTableName!=null){
					query1 = "delete from "+scalarTableName+" where RESOURCEID="+resourceid;
				}
				if(tablesList!=null && !tablesList.isEmpty()){	
					for(Object tableMap:tablesList){
						HashMap table = (HashMap)tableMap;
						Vector parentid= new Vector();
						parentid.add(Integer.valueOf(resourceid));
						// Child monitors are looked up by parent id, and their rows are cleared
						// from each tabular table of the type; a table name that fails
						// matchTableNamePattern is skipped.
						Vector resids= DBUtil.getChildMonitors(parentid);
						String tableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monName,table.get("NAME")+"");
						tableName = AMSecurityUtil.matchTableNamePattern(tableName);
						if(!resids.isEmpty() && tableName!=null){
							// Builds an IN list from the child ids. For children 101 and 102 the
							// text becomes "delete from T where RESOURCEID in (101,102)". The
							// empty check above guarantees a trailing comma exists for
							// deleteCharAt to remove.
							StringBuffer tabdelQuery= new StringBuffer("delete from ");
							tabdelQuery.append(tableName);
							tabdelQuery.append(" where RESOURCEID in (");
							for(Object resid:resids){
								tabdelQuery.append(resid);	
								tabdelQuery.append(",");
							}
							tabdelQuery.deleteCharAt(tabdelQuery.length() - 1);
							tabdelQuery.append(")");
							AMLog.debug("tabdelQuery:"+tabdelQuery.toString());
							todelete.add(tabdelQuery.toString());
						}
					}
				}
				// Rebuilds the attribute deletes keyed on the type id in place of the resource id.
				if(DBQueryUtil.isPgsql()){
					query5="delete from AM_ATTRIBUTES using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+baseid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
					query6="delete from AM_ATTRIBUTES_EXT using AM_Script_Resource_Attributes_Mapper where resourceid="+baseid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
					query7="delete from AM_ATTRIBUTESDEPENDENCY  using AM_Script_Resource_Attributes_Mapper where resourceid="+baseid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
				}else{
					query5="delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+baseid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
					query6="delete AM_ATTRIBUTES_EXT from AM_ATTRIBUTES_EXT, AM_Script_Resource_Attributes_Mapper where resourceid="+baseid+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
					query7="delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, AM_Script_Resource_Attributes_Mapper where resourceid="+baseid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
				}
			}
			// query9 targets the type's argument table, for example AM_ARGS_12 for type id 12. It
			// is queued only when isArgs is set and the type defines arguments.
			String query4="delete from AM_ScriptArgs where resourceid="+resourceid;	
			String query8="delete from AM_PARENTCHILDMAPPER WHERE PARENTID="+resourceid;

			String query9="delete from AM_ARGS_"+baseid+" where resourceid="+resourceid;	
			String query12="delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid;
			String query11="delete from AM_MinMaxAvgData where RESID="+resourceid;	
			// The credential mapping row is queued for every type that reaches this branch.
			todelete.add("delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceid);
			/**
			 * Handling QueryMonitor
			 */
			if(type.equals("QueryMonitor")){	
				String exeQry ="select ROWID from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid;
				ResultSet rsExe = AMConnectionPool.executeQueryStmt(exeQry);
				while(rsExe.next()){
					String row_id = AMSecurityUtil.parseLongtoStr(rsExe.getString("ROWID"),false);
					todelete.add("delete from AM_ManagedObject where RESOURCEID="+row_id);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where RESOURCEID="+row_id);
					todelete.add("delete from AM_RCAMAPPER where PARENTRESOURCEID="+row_id);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER where PARENTRESOURCEID="+row_id);
				}
				rsExe.close();
				String query21 = "delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid;
				todelete.add(query21);
				EnterpriseUtil.addUpdateQueryToFile(query21);
			}else if(type.equals("XenServerHost")){
				// delete the pool monitor of this host's master
				String masterUuid = null;
				String poolResID = null;
				// The host's master UUID is read from the cached configuration under key "15019".
				// The pool monitor with that MASTER_UUID is deleted at once through
				// deleteApplications, not through the batch.
				HashMap<String, String> confDetails = DBUtil.configdetailsCache.get(resourceid);
				if(confDetails != null){
					masterUuid = confDetails.get("15019");
				}
				if(masterUuid != null && !masterUuid.equals("")){
					String poolQuery = "SELECT AM_RESOURCEPOOL_ARGS.RESOURCEID AS POOL_RESOURCEID FROM AM_RESOURCEPOOL_ARGS WHERE MASTER_UUID='" + masterUuid + "'";
					ResultSet res = null;
					try {
						res = AMConnectionPool.executeQueryStmt(poolQuery);
						if (res.next()) {
							poolResID = res.getString(1);
						}
						if(poolResID != null){
							NewMonitorUtil.deleteApplications(new String[] { poolResID });
						}					
					} catch (Exception sqe) {
						sqe.printStackTrace();
					} finally {
						AMConnectionPool.closeStatement(res);
					}	
				}
			}else if(type.equals("RBM")){
				// Removes the script, deletes each screenshot folder named in AM_SELENIUMIMAGEDATA
				// from disk, and queues the script, image and data rows.
				RealBrowserUtil.deleteSeleniumScript(resourceid);
				todelete.add("delete from AM_SeleniumScriptData where RESOURCEID="+resourceid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_SeleniumScriptData where RESOURCEID="+resourceid);
				String image_query="select IMAGELOCATION from AM_SELENIUMIMAGEDATA where RESOURCEID="+resourceid;
				ResultSet image_rs=null;
				try{
					image_rs=AMConnectionPool.executeQueryStmt(image_query);
					if(image_rs!=null){
						while(image_rs.next()){
							File folder = new File(RealBrowserUtil.getScreenshotsLocation()+File.separator+image_rs.getString(1));
							if(folder.exists())
								FileUtils.deleteDir(folder);
						}
					}
				}catch(Exception e ){
					e.printStackTrace();
				}finally{
					if(image_rs!=null){
						AMConnectionPool.closeResultSet(image_rs);
					}
				}
				todelete.add("delete from AM_SELENIUMIMAGEDATA where RESOURCEID="+resourceid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_SELENIUMIMAGEDATA where RESOURCEID="+resourceid);
				todelete.add("delete from AM_RBMDATA where RESOURCEID="+resourceid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMDATA where RESOURCEID="+resourceid);

				// Replaces this resource's agent schedule with one "DELETED" row per mapped agent.
				// Parameters 1, 3, 4 and 5 are set once, and only the agent id changes before each
				// addBatch. This must run before the agent mapping is removed later in the batch,
				// or no agents would be found.
				PreparedStatement ps = null;
				try{
					AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where RESOURCEID="+resourceid);
					ps=AMConnectionPool.getPreparedStatement("insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,SCRIPT,TIME,STATUS) values(?,?,?,?,?)");
					ps.setInt(1,resourceid);//resid
					ps.setString(3,DBUtil.getDisplaynameforResourceID(resourceid+""));//script display name
					ps.setLong(4,System.currentTimeMillis());//time
					ps.setString(5,"DELETED");
					image_rs=AMConnectionPool.executeQueryStmt("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resourceid);
					while(image_rs.next()){
						ps.setInt(2,image_rs.getInt(1));//agent ids
						ps.addBatch();
					}
					ps.executeBatch();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					AMConnectionPool.closeResultSet(image_rs);
					AMConnectionPool.closePreparedStatement(ps);
				}				
			}else if(type.equals("VirtualMachine")){
				// Clears three tables keyed by resource name at once; each delete has its own try
				// so one failure does not skip the rest.
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement("delete from CollectData where RESOURCENAME=?");
					ps.setString(1, resourcename);
					AMConnectionPool.executeUpdateStmt(ps);
				} catch(Exception e) {
					AMLog.debug("Exception Occured in deleteDataCollection: VirtualMachine data : "+ e.getMessage());
					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
				
				try {
					ps = AMConnectionPool.getPreparedStatement("delete from ManagedObject where NAME=?");
					ps.setString(1, resourcename);
					AMConnectionPool.executeUpdateStmt(ps);
				} catch(Exception e) {
					AMLog.debug("Exception Occured in deleteDataCollection: VirtualMachine data : "+ e.getMessage());
					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
				
				try {
					ps = AMConnectionPool.getPreparedStatement("delete from HostDetails where RESOURCENAME=?");
					ps.setString(1, resourcename);
					AMConnectionPool.executeUpdateStmt(ps);
				} catch(Exception e) {
					AMLog.debug("Exception Occured in deleteDataCollection: VirtualMachine data : "+ e.getMessage());
					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}else if(type.equals("RESTAPIMonitor")){
				todelete.add("delete from AM_RESTAPI_DETAILS where RESOURCEID="+resourceid);
				//Attribute ids can be shared, so only those not mapped to any other resource are deleted
				ResultSet delAttr = null;
				try{
					// Selects attribute ids that no other resource maps, so shared attributes
					// survive. Each selected id is deleted at once through
					// NewMonitorUtil.deleteAttribute.
					delAttr =AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID not in (select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID!="+resourceid+")");
					while(delAttr.next()){			
						NewMonitorUtil.deleteAttribute(delAttr.getInt("ATTRIBUTEID"));	   		
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(delAttr);
				}		
				todelete.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID="+resourceid);
				// The group row for this monitor uses the resource id as its GROUPID.
				todelete.add("delete from AM_CAM_DC_GROUPS where GROUPID="+resourceid);

			}else if(type.equals("WebpageAnalyzer")){
				// Removes the analyzer's folder named after the resource id under the WPA file
				// path.
				WPAUtil.deleteFolder(AMSecurityUtil.AMFolders.WPA_FILE_PATH,String.valueOf(resourceid));
			}else if(type.equals("RESTAPISequence")){
				 try {
						// Row deletion is delegated to RESTAPISequenceDataCollector and is skipped
						// when the sequence has no mapped children.
						ArrayList childIds = DBUtil.getChildIdsFromParentChildMapper(resourceid);
						if(childIds.size() > 0){
							RESTAPISequenceDataCollector rdc = new RESTAPISequenceDataCollector();
							rdc.deleteRows(String.valueOf(resourceid), childIds, true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}else if(type.equals("RUM")){
				RUMUtil.deleteAgentToMonitorMapping(resourceid);
			}else if("ORACLE-DB-server".equals(type)){
				//DELETING THE Oracle Metrics data from the respective tables
				try {
					// These run at once and share one try block, so a failure stops the remaining
					// Oracle metric deletes for this resource.
					AMConnectionPool.executeUpdateStmt("delete from OracleBufferGets where RESOURCEID="+resourceid);
					AMConnectionPool.executeUpdateStmt("delete from OracleDiskReads where RESOURCEID="+resourceid);
					AMConnectionPool.executeUpdateStmt("delete from OracleSessionWaits where RESOURCEID="+resourceid);
					AMConnectionPool.executeUpdateStmt("delete from SessionInfoExt where RESOURCEID="+resourceid);
					AMConnectionPool.executeUpdateStmt("delete from OracleBlockers where RESOURCEID="+resourceid);
					AMConnectionPool.executeUpdateStmt("delete from OracleWaiters where RESOURCEID="+resourceid);
					AMConnectionPool.executeUpdateStmt("delete from OracleLocks where RESOURCEID="+resourceid);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Blank queries are skipped so the batch does not get empty statements.
			if(StringUtils.isNotBlank(query1))
				todelete.add(query1);
			if(StringUtils.isNotBlank(query2))
				todelete.add(query2);
			todelete.add(query12);
			todelete.add(query4);
			todelete.add(query8);
			EnterpriseUtil.addUpdateQueryToFile(query1);
			EnterpriseUtil.addUpdateQueryToFile(query2);
			EnterpriseUtil.addUpdateQueryToFile(query4);
			EnterpriseUtil.addUpdateQueryToFile(query8);
			ConfMonitorConfiguration conf=ConfMonitorConfiguration.getInstance();
			// For agent-based types the agent and parent mappings are queued. The schedule delete
			// keeps rows with STATUS 'DELETED', so the markers inserted by the RBM branch survive.
			if(conf.getTypeDescription(type)!= null ){
				String isAgentEnabled = conf.getTypeDescription(type).getProperty("IS-AGENT-ENABLED");
				if( isAgentEnabled != null && isAgentEnabled.equalsIgnoreCase("YES")){
					String delFrmResMapping ="delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID ="+resourceid;
					String delFrmEumParentMapping="delete from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+resourceid;
					String delFrmEumSchedule="delete from AM_RBMAGENTSCHEDULE where STATUS!='DELETED' and RESOURCEID="+resourceid;
					todelete.add(delFrmResMapping);
					todelete.add(delFrmEumParentMapping);
					todelete.add(delFrmEumSchedule);
					EnterpriseUtil.addUpdateQueryToFile(delFrmResMapping);
					EnterpriseUtil.addUpdateQueryToFile(delFrmEumParentMapping);
				}
			}
			// Argument-table, guest-OS and archival cleanup runs only for types found in
			// AM_MONITOR_TYPES with AMCREATED "YES".
			if(!baseid.equals("-1") && isArgs){
				ArrayList argsList = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);
				if(argsList!=null && argsList.size() > 0){
					todelete.add(query9);
					EnterpriseUtil.addUpdateQueryToFile(query9);
				}
				//delete Managed Object entry from AM_VM_GUESTOSMAPPING
				if("VirtualMachine".equals(type)){
					String delvmGuestOSMapper = "delete from AM_VM_GUESTOSMAPPING where RESID="+resourceid;
					todelete.add(delvmGuestOSMapper);
					EnterpriseUtil.addUpdateQueryToFile(delvmGuestOSMapper);
				}
				// The archival table name comes from the second column of
				// AM_Custom_Archival_Mapping and is checked with matchTableNamePattern before use.
				String archivalTable = getArchivalTableForCM(monName);
				archivalTable = AMSecurityUtil.matchTableNamePattern(archivalTable);	
				if(archivalTable!=null)
					todelete.add("delete from "+ archivalTable+" where RESID="+resourceid);
			} 
			else{
				// Known types that are not AMCREATED keep their shared attribute definitions. Only
				// when no type row was found are the resource's own attributes and mapper rows
				// queued.
				if(!baseid.equals("-1")){	
					if(type.equals("QueryMonitor")){
						baseid=String.valueOf(resourceid);
					}
				}else{
					todelete.add(query5);
					todelete.add(query6);
					todelete.add(query7);
					//add query to file
					todelete.add(query);
					EnterpriseUtil.addUpdateQueryToFile(query);
					EnterpriseUtil.addUpdateQueryToFile(query5);
					EnterpriseUtil.addUpdateQueryToFile(query6);
					EnterpriseUtil.addUpdateQueryToFile(query7);
				}
			}	
			// From here on a QueryMonitor is treated as its own base: its table lookups and table
			// names use the resource id.
			if(type.equals("QueryMonitor")){
				baseid=String.valueOf(resourceid);
			}
			// By default the tables are those registered under this resource's own id as SCRIPTID.
			String tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+resourceid;
			boolean deleteChildTables=false;
			// also delete the child MOs' tabular data
			if(!baseid.equals("-1") && baseid != null){
				tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+Long.parseLong(baseid);
				if(ConfMonitorConfiguration.getInstance().isConfMonitor(type) && ConfMonitorConfiguration.getInstance().isMonitorHasParentTable(type)){
					tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE PARENT_TABLENAME is NOT NULL and PARENT_TABLENAME!=''  and  SCRIPTID="+Long.parseLong(baseid);
					deleteChildTables=true;
				}
			}
			ResultSet rs2 = null;
			// Child tables are processed before parent tables: each child table's row resources
			// are removed through deleteChildMOTable.
			if(deleteChildTables){
				try{
					rs2 = AMConnectionPool.executeQueryStmt(tables_qry);			
					while(rs2.next()){			
						deleteChildMOTable(resourceid, rs2.getString("TABLENAME"), rs2.getString("TABLEID"), type, baseid);
					}
				}catch(Exception e){
					AMLog.debug("ScheduleScriptDataCollection :: deleteDataCollection : Exception occur in deleting child tabular MOs data : "+e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(rs2);
				}
				// Reset so that the check below selects the top-level tables (PARENT_TABLENAME
				// empty) for the second pass.
				deleteChildTables=false;
			}
			//If the monitor data has child table then this is used to delete the monitor with child table
			try{
				if(!deleteChildTables && !baseid.equals("-1") && baseid != null && ConfMonitorConfiguration.getInstance().isConfMonitor(type) && ConfMonitorConfiguration.getInstance().isMonitorHasParentTable(type)){
					tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE (PARENT_TABLENAME is NULL or PARENT_TABLENAME='') and SCRIPTID="+Long.parseLong(baseid);
				}
				// Tables owned by a plain script (baseid "-1") are dropped entirely. A
				// QueryMonitor's tables are dropped too, and its retry and consecutive-poll
				// settings are queued. For other types only the row resources are removed, and the
				// table definitions shared by the type are kept.
				rs2 = AMConnectionPool.executeQueryStmt(tables_qry);			
				while(rs2.next()){			
					if(baseid.equals("-1")){
						deleteTable(resourceid,rs2.getString("TABLEID"),type,"-1",true);
					}else{
						if("QueryMonitor".equals(type)){
							String q1 = "delete from AM_RETRIES_CONFIG WHERE RESOURCEID="+resourceid;
							String q2 = "delete from AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID="+resourceid;
							EnterpriseUtil.addUpdateQueryToFile(q1);
							EnterpriseUtil.addUpdateQueryToFile(q2);
							todelete.add(q1);
							todelete.add(q2);
							deleteTable(resourceid,rs2.getString("TABLEID"),type,baseid,true);
						}else{
							deleteTable(resourceid,rs2.getString("TABLEID"),type,baseid);
						}
					}
				}

			}catch(Exception e){
				AMLog.debug("Exception Occured in deleteDataCollection: 18: "+e.getMessage());
			}finally{
				AMConnectionPool.closeStatement(rs2);
			}
			// A QueryMonitor owns its data tables, so they are dropped. Resource id 4021 gives
			// AM_4021_MinMaxAvgData, AM_Script_Numeric_Data_4021 and so on, and their
			// AM_DataCleanupInfo entries are removed as well.
			if(!toappend.trim().equals("") && type.equals("QueryMonitor")){
				todelete.add("drop table AM"+toappend+"_MinMaxAvgData");
				todelete.add("drop table AM_Script_Numeric_Data"+toappend);
				todelete.add("drop table AM_Script_String_Data"+toappend);
				todelete.add("drop table AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend);
				todelete.add("drop table AM_CAM_COLUMNAR_DATA"+toappend);
				todelete.add("DELETE from AM_DataCleanupInfo where TABLENAME in ('AM"+toappend+"_MinMaxAvgData','AM_Script_Numeric_Data"+toappend+"','AM_Script_String_Data"+toappend+"','AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+"','AM_CAM_COLUMNAR_DATA"+toappend+"')");
			}
						
			AMLog.debug("type = "+type);
			if(type.equals("MongoDB")){
				String bvresID = null;
				int count = -1;
				// The AM_ARGS_<baseid> row is read before the shard nodes' rows are deleted, but
				// the bvresourceid it yields is only checked after that delete.
				String sql = "select bvresourceid from AM_ARGS_"+Long.parseLong(baseid)+" where resourceid="+resourceid;
				ResultSet rss = null;
				ResultSet rss1 = null;
				String delQuery = "";
				PreparedStatement mongoPs = null;
				String selectProcessQuery = "select process from AM_ARGS_"+Long.parseLong(baseid)+" where resourceid="+resourceid;
				ResultSet processRs = AMConnectionPool.executeQueryStmt(selectProcessQuery);
				// Defaults to "mongod" when the resource has no argument row.
				String process = "mongod";
				if(processRs.next()){
					process = processRs.getString(1);
				}
				List<String> shardNodes = new ArrayList<String>(); 
				String aamResIds = "";
				int mongosCounter = 1;				
				try{
					// For a "mongos" router the direct children are deleted as monitors at once,
					// and their own children are gathered as shard nodes. For other processes the
					// direct children are the shard nodes.
					if("mongos".equals(process)){
						List<String> unManagedNodes = ParentChildRelationalUtil.getListOfChildMonitors(resourceid, type);//un managed nodes
						if(unManagedNodes != null){
							//delete unmanaged nodes
							DataCollectionDBUtil.deleteMonitors(unManagedNodes, type);	

							//delete managed nodes
							for(int i=0;i<unManagedNodes.size();i++){
								shardNodes.addAll(ParentChildRelationalUtil.getListOfChildMonitors(Integer.parseInt(unManagedNodes.get(i)),type));//managed nodes										
							}
						}
					}else{
						shardNodes.addAll(ParentChildRelationalUtil.getListOfChildMonitors(resourceid, type));
					}

					// getInPreparedStmt gives one placeholder per shard node, and mongosCounter
					// fills them from 1. Nodes ["301","302"] bind 301 and 302 and leave aamResIds
					// as "301,302,".
					delQuery =  "delete from AM_ARGS_"+Long.parseLong(baseid)+" where resourceid "+ DBQueryUtil.getInPreparedStmt(shardNodes.size());
					mongoPs = AMConnectionPool.getPreparedStatement(delQuery);

					for(int i=0;i<shardNodes.size();i++){
						mongoPs.setInt(mongosCounter++, Integer.parseInt(shardNodes.get(i)));
						aamResIds += Integer.parseInt(shardNodes.get(i)) + ",";
					}
					AMConnectionPool.executeUpdateStmt(mongoPs);
					// split drops the trailing empty entry, so "301,302," gives two ids, each
					// typed "int" for addUpdateQueryToFile.
					String[] aamResIdsArray = aamResIds.split(",");
					String[] aamResIdsDataType = new String[aamResIdsArray.length];
					for(int i=0;i<aamResIdsArray.length;i++ )
					{
						aamResIdsDataType[i] = "int";
					}
					EnterpriseUtil.addUpdateQueryToFile(delQuery, aamResIdsArray,aamResIdsDataType);
				}catch(Exception e){
					e.printStackTrace();
					AMLog.debug("ScheduleScriptDataCollection::Error occured in MongoDB mo deletion handling:: "+e.getMessage());
				}finally{
					AMConnectionPool.closePreparedStatement(mongoPs);
					AMConnectionPool.closeResultSet(processRs);
				}
				try{
					rss =  AMConnectionPool.executeQueryStmt(sql);
					if(rss.next())
						bvresID = rss.getString("bvresourceid");
					// count stays -1 when there is no bvresourceid. When exactly one argument row
					// still points at it, its managed object is queued for deletion too.
					if( bvresID!=null && !bvresID.equals("")){
						String sql1 = "select count(*) from AM_ARGS_"+Long.parseLong(baseid)+" where bvresourceid='"+Long.parseLong(bvresID)+"'";
						rss1 = AMConnectionPool.executeQueryStmt(sql1);
						if(rss1.next())
							count = rss1.getInt(1);
					}
					if(count == 1){
						String qqq = "delete from AM_ManagedObject where RESOURCEID = "+AMSecurityUtil.parseLong(bvresID,false);
						todelete.add(qqq);
					}
				}catch(Exception ee){
					ee.printStackTrace();
				}finally{
					try {
						if(rss!=null)
							rss.close();
						if(rss1!=null)
							rss1.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
	
			AMLog.debug("todelete queries = "+todelete);	
			try{				
				// Every queued statement runs here; a batch failure is printed and the method
				// still goes on to scheduler removal and deleteMO.
				AMBatchStmtExecutor.executeBatch(todelete);
			}catch(Exception exc){
				exc.printStackTrace();
			}
			}
			try{
				// Ping monitors are skipped. For other types the running instance is looked up by
				// resource id, removed from its scheduler, and then disabled. Prometheus-supported
				// monitors are also removed from the Prometheus configuration.
				if(!type.equals("Ping Monitor")){
					AM_KeyValueDataCollector amkv=(AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
					if(amkv!=null){
						if(amkv.isPrometheusSupportedMonitor()){
							monSchedular=Scheduler.getScheduler("Prometheus");
							AMLog.info("Removing prometheus resource "+resourceid +" from prometheus scheduler");
							PrometheusConfUtil.deleteMonitor(resourceid);
							monSchedular.removeTask(amkv);
						}else if(type.equals("WebsphereMQ")){	
							monSchedular=Scheduler.getScheduler("MQSeries");
							monSchedular.removeTask(amkv);
						} else if("QueryMonitor".equals(type)){
							monSchedular=Scheduler.getScheduler("QueryMonitor");
							monSchedular.removeTask(amkv);
						}else
						{	monSchedular=Scheduler.getScheduler("KeyValue_Monitor");
							monSchedular.removeTask(amkv);
						}
						amkv.setEnabled(false);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch(SQLException sqlexc) {
			System.out.println("Some problem in deletion");
			sqlexc.printStackTrace();
		} 
		try {
			// The method returns deleteMO's result. If deleteMO throws, false is returned.
			boolean bool = DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),resourceList,true);
			return bool;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the second column of the first AM_Custom_Archival_Mapping row for the monitor name.
	 * It returns null when there is no row or the query fails.
	 */
	private static String getArchivalTableForCM(String monName) {
		
		String archivalTable = null;
		PreparedStatement psQuery = null;
		try {
			String q2="select * from AM_Custom_Archival_Mapping where NAME =?";
			psQuery = AMConnectionPool.getPreparedStatement(q2);
			psQuery.setString(1,monName);
			ResultSet rs1 = null;
			try
			{
				rs1 = AMConnectionPool.executeQuery(psQuery);
				if(rs1.next()){
					archivalTable = rs1.getString(2);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				closeResultSet(rs1);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}finally
		{
			AMConnectionPool.closePreparedStatement(psQuery);
		} 
		return archivalTable;
	}
	/**
	 * Closes through closeStatement and only prints any exception, so callers in finally blocks
	 * never see a failure.
	 */
	private static void closeResultSet(ResultSet rs){
		try{
			AMConnectionPool.closeStatement(rs);
		}catch(Exception exc){
			exc.printStackTrace();
		}

	}
	
	/**
	 * The shorter overloads default to no type, baseid "-1" and dropTable false, so only row
	 * resources are removed and the table stays.
	 */
	public static boolean deleteTable(int resourceid, String tableid) {
		return deleteTable(resourceid,tableid,null,"-1");
	}
	
	public static boolean deleteTable(int resourceid, String tableid,String type1) {
		return deleteTable(resourceid,tableid,type1,"-1");
	}
	
	public static boolean deleteTable(int resourceid, String tableid,String type1,String baseid) {
		return deleteTable(resourceid,tableid,type1,baseid,false);
	}
	
	/**
	 * Parses tableid to a Long before putting it into the SQL. It returns the trimmed name, or ""
	 * when the id is not numeric, the table is unknown or the query fails.
	 */
	public static String getTableName(String tableid){
		String toreturn="";
		AMConnectionPool cp=AMConnectionPool.getInstance();
		try{
			Long tableid1 = Long.parseLong(tableid);
			String q1="select tablename from AM_SCRIPT_TABLES where tableid="+tableid1;
			ResultSet rs=cp.executeQueryStmt(q1);
			if(rs.next()){
				toreturn=rs.getString(1).trim() ;
			}
			rs.close();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return toreturn;
	}
	
	/**
	 * Deletes every row resource of one table under resourceid and, when dropTable is set, the
	 * table definition, its attributes and its archival table. It returns false on bad ids, an
	 * unknown table name (except for QueryMonitor or a null type), or a failed batch.
	 */
	public static  boolean deleteTable(int resourceid,String tableid,String type1,String baseid,boolean dropTable) {
		boolean toreturn=true;
		AMConnectionPool cp=AMConnectionPool.getInstance();
		Long tableIDLong =null;
		Long baseIDLong =null;
		try{
			
			// Round-tripping through Long normalises the ids, for example "007" becomes "7". A
			// non-numeric value returns false before anything is deleted. baseid is only parsed
			// when it is set and not "-1".
			tableIDLong =  Long.parseLong(tableid);
			tableid = String.valueOf(tableIDLong);
			
			if(baseid != null && !"".equals(baseid.trim()) && !"-1".equals(baseid)){
				baseIDLong = Long.parseLong(baseid);
				baseid = String.valueOf(baseIDLong);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("DeleteTable:Error occured while parsing params tableid:"+tableid+" baseid:"+baseid);
			return false;
		
		}
		String tablename=getTableName(tableid);
		// An unknown table name stops the deletion except for a QueryMonitor or a null type, which
		// go on with an empty name.
		if(tablename==null || tablename.equals("")){
			if(type1!=null && !type1.equals("QueryMonitor")){			
				return false;
			}
		}
		try{
			Statement todelete=cp.getConnection().createStatement();
			String type="SCRIPT_ROW";
	
			// Builds the LIKE pattern for the row resources' TYPE. "QueryMonitor" with table
			// "Execution Time" gives "QueryMonitor_Execution Time_ROW", "Script Monitor" gives
			// "SCRIPT_<table>_ROW", and any other type gives "<type1>_<table>_ROW".
			if(type1!=null && type1.equals("QueryMonitor")){
				type="QueryMonitor_"+tablename+"_ROW";
			}else if(type1!=null && type1.equals("Script Monitor")){
				type="SCRIPT_"+tablename+"_ROW";
			}else{
				type=type1+"_"+tablename+"_ROW";
			}
			ArrayList resIds= new ArrayList();
			// Datastore rows can be shared, so only those getDeletableDatastoreID reports are
			// taken. Each is wrapped in a one-element list to match the row shape of
			// DBUtil.getRows.
			if(type.indexOf("VMWare ESX/ESXi_DataStore Details")!=-1){
				//get the deletable data store ids
				ArrayList deletableResIds= getDeletableDatastoreID(resourceid);
				for(int i=0;i<deletableResIds.size();i++){
					ArrayList row = new ArrayList();
					row.add(deletableResIds.get(i));
					resIds.add(row);
				}
			}else{
				PreparedStatement ps_q1=null;
				try{
					String q1="select resourceid from AM_ManagedObject,AM_PARENTCHILDMAPPER where type like ? and PARENTID="+resourceid +" and CHILDID=RESOURCEID";
					ps_q1=AMConnectionPool.getPreparedStatement(q1);
					ps_q1.setString(1,type);
					resIds=DBUtil.getRows(ps_q1);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closePreparedStatement(ps_q1);
				}
			}
			for(int i=0;i<resIds.size();i++){
				ArrayList resID=(ArrayList)resIds.get(i);
				String resid=(String)resID.get(0);
				// Each row's data is removed through deleteScriptRow in non-bulk mode. Its
				// managed-object row is added to this method's own statement batch.
				deleteScriptRow(resid,false,baseid,type1,tableid,resourceid);
				
				todelete.addBatch("delete from AM_ManagedObject where resourceid="+Long.parseLong(resid));
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+resid);
			}
			int healthid=-1;
			// Each attribute of the table's group is deleted in full. The id of the attribute
			// whose TYPE column is "2" is kept in healthid, which stays -1 when there is none.
			if(dropTable){
				ResultSet dropRs = null;
				try{
					dropRs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableIDLong);
					while(dropRs.next()){
						deleteTableAttributes(dropRs.getString("ATTRIBUTEID"),resourceid);
						if(dropRs.getString(2).equals("2")){healthid=dropRs.getInt("ATTRIBUTEID");}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeStatement(dropRs);
				}
					
				todelete.addBatch("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableIDLong);
				todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableIDLong);
				
				todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
				todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);
				
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableIDLong);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableIDLong);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);
	
				// The table's archival data lives in AM_<baseid>_<tableid>_MinMaxAvgData, for
				// example AM_12_34_MinMaxAvgData. The drop is guarded with IF EXISTS on PostgreSQL
				// and MySQL, with an OBJECT_ID check on SQL Server, and left plain elsewhere.
				if(!baseid.equals("-1") && !type1.equals("QueryMonitor")){
					
					String archivalData = "AM_"+baseIDLong+"_"+tableIDLong+"_MinMaxAvgData";
					String dropArchDataQry = "drop table "+archivalData;
						if(DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()){
							dropArchDataQry = "drop table IF EXISTS "+archivalData;
						}else if(DBQueryUtil.isMssql()){
							dropArchDataQry = "IF OBJECT_ID('"+archivalData+"') IS NOT NULL DROP TABLE "+archivalData;
						}
						String q = "delete from AM_Custom_Archival_Mapping where TABLENAME = '"+archivalData+"'";
						todelete.addBatch(q);
						EnterpriseUtil.addUpdateQueryToFile(q);
						todelete.addBatch(dropArchDataQry);
				}
			}
			try{
				// A failed batch only flips the result to false; the statement is closed either
				// way.
				todelete.executeBatch();
				todelete.clearBatch();
			}catch(Exception exc){
				toreturn=false;
				exc.printStackTrace();

			}finally{
				try{todelete.close();}catch(Exception e){}
			}
		}catch(Exception exc1){
			toreturn=false;
			exc1.printStackTrace();
		}
		return toreturn;
	}
	
	/**
	 * Removes the row resources found two parent-child links below resourceId, that is the rows of
	 * child tables that hang under the monitor's parent rows. childTableId goes to
	 * deleteScriptRow, and childTableName is used only in log messages.
	 */
	public static boolean deleteChildMOTable(int resourceId, String childTableName, String childTableId, String monitorType, String baseid){
		boolean toreturn=true;	
		ResultSet rs= null;		
		Statement st1=null;	
		String query = "SELECT m1.RESOURCEID FROM AM_PARENTCHILDMAPPER p1 JOIN AM_ManagedObject m1 ON p1.CHILDID=m1.RESOURCEID JOIN AM_PARENTCHILDMAPPER p2 ON p2.CHILDID="
				+ "p1.PARENTID JOIN AM_ManagedObject m2 ON m2.RESOURCEID=p2.PARENTID AND p2.PARENTID="+resourceId;
		try{			
			rs = AMConnectionPool.executeQueryStmt(query);
			st1 = AMConnectionPool.getConnection().createStatement();
			while(rs.next()){
				long resid=rs.getLong("RESOURCEID");
				// Uses the five-argument overload, so resourceid is -1 inside deleteScriptRow.
				deleteScriptRow(String.valueOf(resid),false,baseid,monitorType,childTableId);
				st1.addBatch("delete from AM_ManagedObject where resourceid="+resid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+resid);
			}
			// A failed managed-object batch is logged but leaves the result true; only an
			// exception before this point returns false.
			try{
				st1.executeBatch();
				st1.clearBatch();
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("ScheduleScriptDataCollection ::: deleteChildMOTable : Exception occur in deleting MO entries from Managed Object table for child table : "+childTableName+" of resourceid : "+resourceId);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("ScheduleScriptDataCollection :: dleteChildMOTable :: Exception occur in deleting MO for child table : "+childTableName+" for monitor with resourcied : "+resourceId);
			toreturn = false;
		}finally{
			AMConnectionPool.closeResultSet(rs);
			try{
				if(st1!=null){
					st1.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}		
		}		
		return toreturn;
		
	}

	/**
	 * The shorter overloads default to non-bulk mode, baseid "-1", empty type and table id,
	 * resourceid -1 and no table name.
	 */
	public static boolean deleteScriptRow(String rowid) {
		return deleteScriptRow(rowid,false);
	}

	public static boolean deleteScriptRow(String rowid,boolean bulkDelete) {
		return deleteScriptRow(rowid,bulkDelete,"-1","","");
	}

	public static boolean deleteScriptRow(String rowid,boolean bulkDelete,String baseid, String type1,String tableid) {
		return deleteScriptRow(rowid,bulkDelete,baseid,type1,tableid,-1);
	}
	
	/*
	 * resourceid will be -1 where the rows are mapped to a different table
	 * 
	 */
	
	public static boolean deleteScriptRow(String rowid,boolean bulkDelete,String baseid, String type1,String tableid,int resourceid){
		return deleteScriptRow(rowid, bulkDelete,baseid, type1,tableid,resourceid,null);
	}
	/**
	 * rowid may be one id or a comma-separated list. Data rows, mappings and managed objects for
	 * those rows are queued and run as one batch, and on a managed server the ids are also
	 * reported through EnterpriseUtil.handleDeletionInAAM. It returns false when parsing or the
	 * batch fails.
	 */
	public static boolean deleteScriptRow(String rowid,boolean bulkDelete,String baseid, String type1,String tableid,int resourceid,String tableName) {
		boolean success=true;
		ArrayList todelete = new ArrayList();
		boolean isConfMonitor = ConfMonitorConfiguration.getInstance().isConfMonitor(type1);
		// Types in the daily list use periodicity 2 when resolving their current tabular table
		// name; all others use 1.
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		Long baseIDLong = null;
		Long tableIDLong = null;
		if( monTypesDaily != null && monTypesDaily.contains(type1)){
			periodicity = 2;
		}
		try  {
			try{
				
				// Quotes are removed first, so "'101','102'" becomes "101,102" before
				// getLongArrayasString reformats the list.
				rowid= rowid.replaceAll("'","");
				rowid = AMSecurityUtil.getLongArrayasString(rowid);
				
				if(baseid != null && !"".equals(baseid.trim()) && !"-1".equals(baseid)){
					baseIDLong = Long.parseLong(baseid);
					baseid = String.valueOf(baseIDLong);
				}
				if(tableid != null && !"".equals(tableid.trim()) && !"-1".equals(tableid)){
					tableIDLong = Long.parseLong(tableid);
					tableid = String.valueOf(tableIDLong);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				AMLog.debug("DeleteScriptRow: Error occured while parsing rowid :"+rowid+" baseid:"+baseid+" tableid:"+tableid);
				return false;
			}
			AMConnectionPool cp=AMConnectionPool.getInstance();
			
			String to_append="";
			String table_append="";
			String to_append1="";
			List<String> archivalTableName= new ArrayList();
			
	
			ArrayList toSynchdelete=new ArrayList();
			// Table suffixes are set only when a base id, a type and a table id are all given;
			// otherwise the unsuffixed base tables are used below.
			if(!baseid.equals("-1")&& type1 != null && !tableid.equals("")){
				//We are using baseid instead of resourceid (that is passed)
				// because when there are multiple tables for the same Script,
				//baseid is used for the other tables(where scripts are uploaded directly)
				if(type1.equals("QueryMonitor")){
					/**
					 * Handling QueryMonitor
					 */
					to_append1="_"+baseid;
					// A QueryMonitor's rows are also cleared from the tables suffixed with its
					// base id, while to_append switches to its own resource id for the later
					// deletes.
					todelete.add("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append1+" where resid in ("+rowid+")");
					todelete.add("delete from AM_CAM_COLUMNAR_DATA"+to_append1+" where rowid in ("+rowid+")");
					to_append="_"+resourceid;
				}else{
					table_append=baseid+"_"+tableid+"_";
					to_append="_"+baseid;
				}
			}
			
			String typeName=null;
			// The table name, when not passed in, is looked up from tableid. The Oracle
			// scheduled-jobs check and the conf-monitor table resolution below depend on it.
			if(!baseid.equals("-1")){
				try{
					String q1="select * from AM_MONITOR_TYPES WHERE TYPEID="+baseIDLong+" AND AMCREATED='YES'";
					ResultSet rs=cp.executeQueryStmt(q1);
					if(rs.next()){
						typeName=rs.getString("TYPENAME").trim();
					}
					closeResultSet(rs);
					//get table name from Tableid
					if(tableName==null && !tableid.trim().equals("")){
						String q2="select tablename from AM_SCRIPT_TABLES WHERE TABLEID="+tableIDLong;
						ResultSet rs1=cp.executeQueryStmt(q2);
						if(rs1.next()){
							tableName=rs1.getString(1);
						}
						closeResultSet(rs1);
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}
	
			}
			
			/**
			 * Handling QueryMonitor
			 */
			if(type1.equals("QueryMonitor")){
				ResultSet rs = null;
				try{
					StringBuilder query = new StringBuilder();
					String removedEntry = new String();
					String queryType = new String();
					
					// Only the first matching row's name and type are read, even when rowid lists
					// several ids.
					query.append("select RESOURCENAME, TYPE from AM_ManagedObject")
					.append(" where RESOURCEID in (").append(rowid).append(")");
					rs = AMConnectionPool.executeQueryStmt(query.toString());
					
					if(rs.next()){
						removedEntry = rs.getString("RESOURCENAME");
						queryType = rs.getString("TYPE");
					}
					AMConnectionPool.closeStatement(rs);
					
					// Execution-time rows are also removed from the newline-separated "Queries"
					// argument. With Queries "select a\nselect b" and removedEntry "Execution
					// Time_select a_4021" for resource 4021, "select a" plus its newline is
					// removed, leaving "select b". StringBuilder.delete clamps the end, so
					// removing the last line works too.
					if(queryType.equals("QueryMonitor_Execution Time_ROW")){
						query = new StringBuilder();
						query.append("select \"Queries\" from AM_ARGS_")
						.append(baseIDLong).append(" where RESOURCEID = ")
						.append(resourceid);
						
						rs = AMConnectionPool.executeQueryStmt(query.toString());
						
						if (rs.next()) {
							 query = new StringBuilder(rs.getString(1));
						}
						AMConnectionPool.closeStatement(rs);
						String[] temp = query.toString().split("\n");
						String queryResName = null;
						String queryToRemove = null;
						for(int i=0; i < temp.length; i++){
							queryResName = "Execution Time_" + temp[i].replace("\n", "").replace("\r", "") + "_" + resourceid;
							
							if(queryResName.equalsIgnoreCase(removedEntry)){
								queryToRemove = temp[i];
							}
						}
						
						if(queryToRemove !=null && query.indexOf(queryToRemove) != -1){
							query.delete(query.indexOf(queryToRemove), query.indexOf(queryToRemove) + queryToRemove.length() +1);
							
							try {
								StringBuilder insertQuery = new StringBuilder();
								insertQuery.append("update AM_ARGS_").append(baseIDLong)
								.append(" set \"Queries\" = ? where RESOURCEID = ?");
								
								PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(insertQuery.toString());
								
								ps.setString(1, query.toString());
								ps.setInt(2,resourceid);
								ps.executeUpdate();
								ps.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Every row of the table is cleared. Row ids from AM_TABLE_ROWS are joined
						// with commas, and the trailing comma is removed before the IN lists are
						// built.
						if(tableid!=null && !tableid.trim().equals("")){
							
							query = new StringBuilder();
							StringBuilder childids = new StringBuilder();
							query.append("select ROWID from AM_TABLE_ROWS")
									.append(" where TABLEID = ").append(tableIDLong);
							
							try {
								rs = AMConnectionPool.executeQueryStmt(query.toString());
								while (rs.next()) {
									childids.append(rs.getInt("ROWID"))
											.append(",");
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								AMConnectionPool.closeStatement(rs);
							}
							if(childids.indexOf(",") != -1 ){
								childids.deleteCharAt(childids.length()-1);
								query = new StringBuilder();
								query.append("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA")
								.append(to_append1).append(" where resid in (").append(childids.toString())
								.append(")");
								todelete.add(query.toString());
								
								query = new StringBuilder();
								query.append("delete from AM_CAM_COLUMNAR_DATA").append(to_append1)
										.append(" where rowid in (").append(childids.toString()).append(")");
								
								todelete.add(query.toString());
							}			
							
							String tabId = null;
							String exeTimeId = "SELECT GROUPID FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID = 5006";
							
							try {
								rs = AMConnectionPool.executeQueryStmt(exeTimeId);
								if (rs.next()) {
									tabId = rs.getString("GROUPID");
								} 
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								AMConnectionPool.closeStatement(rs);
							}
							
							// The table that holds attribute 5006 keeps its AM_SCRIPT_TABLES
							// entry, while its AM_TABLE_ROWS entries are still removed.
							if(!tableid.equals(tabId))
								todelete.add("delete from AM_SCRIPT_TABLES where TABLEID = " +"('"+tableid+"')"  );
							todelete.add("delete from AM_TABLE_ROWS where TABLEID = " +"('"+tableid+"')"  );
						}
					}
					else
						todelete.add("delete from AM_TABLE_ROWS where ROWID in ("+rowid+")");
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally
				{
					AMConnectionPool.closeStatement(rs);
				}
				
				
			}
			
			// Removes each deleted row id from the in-memory last-run map so that stale entries
			// are not kept for deleted jobs.
			if("ORACLE-DB-server".equals(type1) && "OracleScheduledJobs".equals(tableName)){
				/*
				 * Oracle scheduled jobs to remove jobs from memory.
				 */
				String rowResIds[] = rowid.split(",");
				for(String resId : rowResIds){
					ConfMonitorUtil.oracleJobsLastRunTime.remove(Long.valueOf(Long.parseLong(resId)));
				}
			}
			
			// Bulk mode also deletes the rows' managed objects and RCA mappings and passes the
			// split ids to deleteMO. Non-bulk mode leaves the managed objects to the caller and
			// clears configuration info instead.
			if(bulkDelete){
				// A configurable type writes to its own current tabular table keyed by RESOURCEID;
				// the generic tabular and columnar tables use resid and rowid.
				if(isConfMonitor && !type1.equals("QueryMonitor") && tableName != null && !tableName.trim().equals("")){
					String table = ConfMonitorUtil.getInstance().getCurrentTabularTableName(type1, tableName,periodicity);
					table =  AMSecurityUtil.matchTableNamePattern(table);
					if(table!=null)
						todelete.add("delete from "+table+" where RESOURCEID in ("+rowid+")");
				}else{
					todelete.add("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append+" where resid in ("+rowid+")");
					todelete.add("delete from AM_CAM_COLUMNAR_DATA"+to_append+" where rowid in ("+rowid+")");
					todelete.add("delete from AM_QUERY_EXETIME_MAPPER where ROWID in ("+rowid+")");
				
				}	
				//adding query for deleting archival data
				if(archivalTableName!=null){
					for(String table : archivalTableName){
						if(DBUtil.isTableExists(table)){
							todelete.add("delete from "+ table+" where resid in ("+rowid+")");
						}
					}
				}
				todelete.add("delete from AM_ManagedObject where resourceid in ("+rowid+")");
				todelete.add("delete from AM_PARENTCHILDMAPPER where childid in ("+rowid+")");
				todelete.add("delete from AM_RCAMAPPER where childresourceid in ("+rowid+") OR parentresourceid in ("+rowid+")");
				try{
					if(rowid!=null && !rowid.equals("null")){
						
						System.out.println("The rowid here ====>"+rowid);
						if(type1.equals("Script Monitor")){
							todelete.add("delete from AM_TABLE_ROWS where ROWID in (" +rowid+")"  );
						}
						
						// Splits rowid into separate ids for deleteMO and for reporting. Leading
						// and trailing quotes are stripped, though the cleanup at the start has
						// already removed them.
						StringTokenizer st=new StringTokenizer(rowid,",");
						Vector v=new Vector();
						while(st.hasMoreTokens()){
							String token=st.nextToken();
							System.out.println("The token====>"+token);
							if(token!=null && token.startsWith("'")){
								token=token.substring(1,token.length());
							}
							System.out.println("The tokenafter ====>"+token);
							if(token!=null && token.endsWith("'")){
								token=token.substring(0,token.length()-1);
							}
							v.add(token);
							toSynchdelete.add(token);
						}
						StartUtil.printStr("DataCollectionController's deleteMo resourceid===>"+resourceid+" v==="+v);		
						// All split ids go to deleteMO in one call, with "000" as the first
						// argument.
						DataCollectionControllerUtil.deleteMO("000", v, true);
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}
			}else{
				if(isConfMonitor && !type1.equals("QueryMonitor") && tableName != null && !tableName.trim().equals("")){
					String tabularTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(type1,tableName,periodicity);
					tabularTableName = AMSecurityUtil.matchTableNamePattern(tabularTableName);
					if(tabularTableName!=null)
						todelete.add("delete from "+tabularTableName+" where RESOURCEID in ("+rowid+")");
				}else{
					todelete.add("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append+" where resid in ("+rowid+")");
					todelete.add("delete from AM_CAM_COLUMNAR_DATA"+to_append+" where rowid in ("+rowid+")");
				}

				//adding query for deleting archival data
				if(archivalTableName!=null){
					for(String table : archivalTableName){
						if(DBUtil.isTableExists(table)){
							todelete.add("delete from "+ table+" where resid in ("+rowid+")");
						}
					}
				}
				todelete.add("delete from AM_PARENTCHILDMAPPER where childid in ("+rowid+")");
				todelete.add("delete from AM_QUERY_EXETIME_MAPPER where ROWID in ("+rowid+")");
				if(type1.equals("Script Monitor")){
					todelete.add("delete from AM_TABLE_ROWS where ROWID in ("+rowid+")");
				}
				//add to AM_CONFIGURATION_INFO table
				todelete.add("delete from AM_CONFIGURATION_INFO where RESOURCEID in ("+rowid+")");
				try{
					Vector v=new Vector();
					v.add(rowid);
					// The whole rowid string is passed as a single list entry, so "101,102"
					// arrives as one element.
					DataCollectionControllerUtil.deleteMO(String.valueOf(rowid), v, true);

				}catch(Exception exc){
					exc.printStackTrace();
				}						

			}
			try{
				// The AM_SCRIPT_ROWS delete is always queued last. A failed batch marks the call
				// as failed, but the ids are still reported below.
				todelete.add("delete from AM_SCRIPT_ROWS where ROWID in ("+rowid+")");
				AMBatchStmtExecutor.executeBatch(todelete);
			}catch(Exception exc){
				success=false;
				exc.printStackTrace();

			}
			// Only the bulk path has filled toSynchdelete so far; otherwise the ids are split here
			// the same way.
			if(toSynchdelete.isEmpty()){
				if(rowid!=null && !rowid.equals("null")){
					StringTokenizer st=new StringTokenizer(rowid,",");
					while(st.hasMoreTokens()){
						String token=st.nextToken();
						
						if(token!=null && token.startsWith("'")){
							token=token.substring(1,token.length());
						}
						
						if(token!=null && token.endsWith("'")){
							token=token.substring(0,token.length()-1);
						}
						
						toSynchdelete.add(token);
					}
				}
			}
					
			if(EnterpriseUtil.isManagedServer()){
					AMLog.debug(" In ManagedServer rows deleted::"+todelete);
					if(!toSynchdelete.isEmpty()){
						String[] delIdArray = new String[toSynchdelete.size()];
						toSynchdelete.toArray(delIdArray);
						try {
							EnterpriseUtil.handleDeletionInAAM(delIdArray);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}	
			}	
		}catch(Exception exc){
			success=false;
			exc.printStackTrace();
		}



		return success;
	}

	public static  void deleteTableAttributes(String attributeid) {
		deleteTableAttributes(attributeid,-1);
	}
	
	/**
	 * Deletes one attribute's data and every configuration row that refers to it. The data-table
	 * names depend on whether the owning type was created with AMCREATED "NO" and, otherwise, on
	 * whether resourceid belongs to a QueryMonitor.
	 */
	public static  void deleteTableAttributes(String attributeid,int resourceid) {
		ResultSet rs = null;
		try{
		Long att_id = Long.parseLong(attributeid);
		// Joins the attribute to its table (GROUPID = TABLEID) and the table to its monitor type
		// (TYPEID = SCRIPTID) to find the type name, ids and AMCREATED flag.
		String query = "select TYPENAME,TYPEID,TABLEID,AMCREATED from AM_CAM_DC_ATTRIBUTES,AM_MONITOR_TYPES,AM_SCRIPT_TABLES WHERE ATTRIBUTEID= "+att_id+" AND GROUPID=TABLEID and AM_MONITOR_TYPES.TYPEID=SCRIPTID";
		AMLog.debug("Delete Table Attributes ===>"+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			String resType = null;
 			int baseid = 0;
 			int tableid = 0;
 			String amcreated = null;
 			String toAppend = "";
 			String tableAppend = "";
 			if(rs.next()){
 				resType = rs.getString(1);
 				baseid = rs.getInt(2);
 				tableid = rs.getInt(3);
 				amcreated = rs.getString(4);
 			} 
			AMConnectionPool.closeResultSet(rs);
			// For AMCREATED "NO", type id 12 and table id 34 give toAppend "_12" and tableAppend
			// "12_34_", so q8 targets AM_12_34_MinMaxAvgData. A QueryMonitor with resource id 4021
			// gives AM_4021_MinMaxAvgData, and any other type uses AM_MinMaxAvgData.
			if("NO".equals(amcreated)){
				tableAppend = baseid+"_"+tableid+"_";
				toAppend = "_"+baseid;
			}else if(resourceid != -1) {
				// a QueryMonitor keeps its data in resourceid based tables
				String query1 = "select TYPE from AM_ManagedObject where resourceid ="+resourceid;
				rs = AMConnectionPool.executeQueryStmt(query1);
				if(rs.next()){
					resType = rs.getString(1);
				} 
				if("QueryMonitor".equals(resType)){
					toAppend = "_"+resourceid;
					tableAppend = resourceid+"_";
				}else{
					tableAppend = "";
				}
			}
			String q2="";
			String q1="";
			// Nothing is deleted when the attribute's type could not be found.
			if(resType!=null){
				AMConnectionPool cp=AMConnectionPool.getInstance();
				Statement todelete=cp.getConnection().createStatement();
				// Script monitors keep tabular data in the unsuffixed tables, while AMCREATED "NO"
				// types use the tables suffixed with their type id.
				if("Script Monitor".equals(resType)){
					q1="delete from AM_SCRIPT_TABULAR_NUMERIC_DATA WHERE ATTRIBUTEID="+att_id;
					q2="delete from AM_CAM_COLUMNAR_DATA WHERE ATTRIBUTEID="+att_id;
				}else if("NO".equals(amcreated)){
					q1="delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+toAppend+" WHERE ATTRIBUTEID="+att_id;	
					q2="delete from AM_CAM_COLUMNAR_DATA"+toAppend+" WHERE ATTRIBUTEID="+att_id;   
				}

				// These statements remove every reference to the attribute: thresholds, actions,
				// archiving settings, widgets, dependencies, RCA mappings and retry settings.
				String q3="delete from AM_TABLE_ATTRIBUTES WHERE ATTRIBUTEID="+att_id;
				String q4="delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+att_id;
				String q5="delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+att_id;
				String q6="delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+att_id;
				String q7="delete from AM_ArchiverCAMConfig where ATTRIBUTEID="+att_id;
				String q8="delete from AM_"+tableAppend+"MinMaxAvgData where ATTRIBUTEID="+att_id;
				String q9="delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID="+att_id;
				String q10="delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+att_id;
				String q11="delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id;
				String q12="delete from AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE="+att_id;
				String q13="delete from AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE="+att_id;	
				String q14="delete from AM_PredefinedThreshold WHERE ATTRIBUTEID="+att_id;	
				String q15="delete from AM_PredefinedAction WHERE ATTRIBUTEID="+att_id;
				String q16="delete from AM_ANOMALYTHRESHOLDMAPPER WHERE ATTRIBUTEID="+att_id;
				String q17="delete from AM_WIDGET_ALLTYPES WHERE ATTRIBUTEID="+att_id;
				String q18="delete from AM_MYPAGE_WIDGET_ATTRIBUTES WHERE ATTRIBUTEID="+att_id;
				String q19="delete from AM_CONSECUTIVE_POLLSDATA WHERE ATTRIBUTEID="+att_id;
				String q20="delete from AM_CUSTOM_MONITOR_GROUPS_DEFINITION WHERE ATTRIBUTEID="+att_id;
				String q21="delete from AM_RETRIES_CONFIG WHERE ATTRIBUTEID="+att_id;
				String q22="delete from AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE ATTRIBUTEID="+att_id;
	                        // All 22 statements share one Statement batch; a batch failure is only
	                        // logged, and the statement is closed in finally.
	                        todelete.addBatch(q1);
	                        todelete.addBatch(q2);
	                        todelete.addBatch(q3);
	                        todelete.addBatch(q4);
	                        todelete.addBatch(q5);
	                        todelete.addBatch(q6);
	                        todelete.addBatch(q7);
	                        todelete.addBatch(q8);
	                        todelete.addBatch(q9);
	                        todelete.addBatch(q10);
	                        todelete.addBatch(q11);
	                        todelete.addBatch(q12);
	                        todelete.addBatch(q13);
	                        todelete.addBatch(q14);
	                        todelete.addBatch(q15);
	                        todelete.addBatch(q16);
	                        todelete.addBatch(q17);
	                        todelete.addBatch(q18);
	                        todelete.addBatch(q19);
	                        todelete.addBatch(q20);
	                        todelete.addBatch(q21);
	                        todelete.addBatch(q22);
	                        EnterpriseUtil.addUpdateQueryToFile(q1);
						EnterpriseUtil.addUpdateQueryToFile(q2);
						EnterpriseUtil.addUpdateQueryToFile(q3);
						EnterpriseUtil.addUpdateQueryToFile(q4);
						EnterpriseUtil.addUpdateQueryToFile(q5);
						EnterpriseUtil.addUpdateQueryToFile(q6);
						EnterpriseUtil.addUpdateQueryToFile(q7);
						EnterpriseUtil.addUpdateQueryToFile(q8);
						EnterpriseUtil.addUpdateQueryToFile(q9);
						EnterpriseUtil.addUpdateQueryToFile(q10);
						EnterpriseUtil.addUpdateQueryToFile(q11);
						EnterpriseUtil.addUpdateQueryToFile(q12);
						EnterpriseUtil.addUpdateQueryToFile(q13);
						EnterpriseUtil.addUpdateQueryToFile(q14);
						EnterpriseUtil.addUpdateQueryToFile(q15);
						EnterpriseUtil.addUpdateQueryToFile(q16);
						EnterpriseUtil.addUpdateQueryToFile(q17);
						EnterpriseUtil.addUpdateQueryToFile(q18);
						EnterpriseUtil.addUpdateQueryToFile(q19);
						EnterpriseUtil.addUpdateQueryToFile(q20);
						EnterpriseUtil.addUpdateQueryToFile(q21);
						EnterpriseUtil.addUpdateQueryToFile(q22);
						try{
							todelete.executeBatch();
							todelete.clearBatch();
						}catch(Exception exc){
							AMLog.debug("ScheduleScriptDataCollection :: deleteTableAttribiutes : Exception occured while executing batch statement"+exc.getMessage());
							exc.printStackTrace();

						}
						finally{
							try{
								if(todelete!=null){
									todelete.close();	
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
				}

		}catch(Exception exc){
		    exc.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Deletes scripts/<name from getfile>_dir/<scriptname> relative to the working directory, then
	 * tries to delete that directory. The result reflects only whether the directory is gone, and
	 * File.delete removes a directory only when it is empty.
	 */
	public static  boolean deleteFile(String scriptname) {
		String[] file_checkname=null;
		boolean file_status=false;
		try{
			file_checkname=AMScriptDataCollector.getfile(scriptname);
			File filename=new File(".."+File.separator+"scripts"+File.separator+file_checkname[0]+"_dir"+File.separator+scriptname);
			file_status=filename.delete();
			if(file_status){
				System.out.println("The file "+scriptname+" is deleted");
			}else{
				System.out.println("The file "+scriptname+" could not be deleted");
			}
			File dirname=new File(".."+File.separator+"scripts"+File.separator+file_checkname[0]+"_dir");
			dirname.delete();
			file_status=!dirname.exists();

			if(file_status){
				System.out.println("The directory "+dirname+" is deleted");
			}else{
				System.out.println("The directory "+dirname+" could not be deleted");
				System.out.println("check whether the folder "+dirname+" is empty");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			file_checkname=null;
		}
		return file_status;
	}
	
	/*
	 * adds the child ids of all the given parents to the list
	 */
	public static Vector getChildIDsMigratedFromOldOracleMon(Vector resourceList){
		ResultSet resultCheck = null;
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND "+DBUtil.getCondition("PARENTID", resourceList);
		try{
			resultCheck = AMConnectionPool.executeQueryStmt(query);
			while(resultCheck.next()){
				resourceList.add(String.valueOf(resultCheck.getLong("CHILDID")));
			}
		}catch(Exception e){
			e.printStackTrace();
			return resourceList;
		}finally{
			AMConnectionPool.closeResultSet(resultCheck);
		}
		return resourceList;
	}
	
	/*
	 * get the DataStore mo ids which can be deleted if ESX/VM  is deleted 
	 */
	public static ArrayList getDeletableDatastoreID(int resourceid){
		ResultSet datastoreResultCheck = null;
		ArrayList resourceList = new ArrayList();
		ResultSet parentCheckSet = null;
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID="+resourceid;
		try{
			datastoreResultCheck = AMConnectionPool.executeQueryStmt(query);
			while(datastoreResultCheck.next()){
				query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE CHILDID="+datastoreResultCheck.getInt("CHILDID") +" AND PARENTID!="+resourceid +" AND PARENTID=RESOURCEID AND TYPE != 'HAI'";//HAI parents are not counted
				// Closes the previous parent check before reusing the variable; the finally block
				// closes the last one.
				AMConnectionPool.closeResultSet(parentCheckSet);
				parentCheckSet = AMConnectionPool.executeQueryStmt(query);
				if(!(parentCheckSet.next())){
					resourceList.add(datastoreResultCheck.getString("CHILDID"));
					DataCollectionControllerUtil.deleteEntriesinDatastoreMapper(datastoreResultCheck.getLong("CHILDID"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return resourceList;
		}finally{
			AMConnectionPool.closeResultSet(datastoreResultCheck);
			AMConnectionPool.closeResultSet(parentCheckSet);
			
		}
		return resourceList;
	}
}
