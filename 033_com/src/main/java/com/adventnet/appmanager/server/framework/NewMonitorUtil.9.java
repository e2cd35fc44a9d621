package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class NewMonitorUtil {

	/**
	 * Updates an existing table definition: table name, column delimiter and primary columns,
	 * then reconciles its string and numeric attributes. Attributes that still exist are kept
	 * (display name and unit updated), removed ones are deleted, new ones are added, and
	 * attribute types, threshold status and reports are adjusted accordingly.
	 * If the primary columns changed, the existing row resources of the table are deleted.
	 * @param props -  HashMap of all details from update form.
	 */
	public static void updateTable(HashMap props) {
		AMConnectionPool mcp = AMConnectionPool.getInstance();
		Statement updateTypes = null,todeleteres=null;
		PreparedStatement delTables = null;
		ResultSet rs = null;
		try {
			String tablename = ((String) props.get("tname")).trim();
			String col_del = (String) props.get("coldelimiter");
			// String.valueOf lets tableid arrive as either an Integer or a String.
			int tableid = Integer.parseInt(String.valueOf(props.get("tableid")));
			String archivalTable = (String)props.get("archivalTable");
			String monType = (String) props.get("monitorname");
			boolean isConfMonitor = (props.get("confmonitor") != null && props.get("confmonitor").equals("true"));
			// A form value of backslash followed by t is stored as the single letter "t".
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
				// This is honoured only for conf monitors, and the value must be a Boolean.
				changeInNoMO=(Boolean)props.get("changeinNoMO"); 
			}
			
			// Reads the stored primary columns before the update, for comparison below. If no row
			// is found, old_pc stays "".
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
			// Joins the primary columns with "#". For example, ["host","port"] gives "host#port",
			// and an empty list gives "".
			for (int i = 0; i < primaryattributes_table.size(); i++) {
				primary_column += primaryattributes_table.get(i);
				if (i != primaryattributes_table.size() - 1) {
					primary_column += "#";
				}
			}
			
			// Builds the row resource type name. For example, monitor "X" with table "disk" gives
			// "X_disk_ROW". A QueryMonitor gives "QueryMonitor_disk_ROW" and a Script Monitor
			// gives "SCRIPT_disk_ROW".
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
			// The primary columns are compared as a "#"-joined string, so reordering the same
			// columns counts as a change and deletes every existing row resource of the table.
			if(!old_pc.equals(primary_column)){
				ArrayList idlist =  new ArrayList();
				// The first column is the monitor's resourceid, used below as the parent id. The
				// tablename read here is the stored one, because the rename happens only after
				// this block.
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
					// Child rows are matched by name prefix. For example, a table stored as "disk"
					// matches children named "disk1" or "disk_C".
					res_ps.setString(2, tablename1 + "%");
					rs1 = res_ps.executeQuery();
					while(rs1.next()){
						res_id = rs1.getLong(1);
							// Each delete is queued here and also recorded with
							// EnterpriseUtil.addUpdateQueryToFile in the same order. Nothing runs
							// until the single executeBatch after all monitors are scanned.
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
				todeleteres.executeBatch();
				todeleteres.clearBatch();
			}
			delTables = AMConnectionPool.getPreparedStatement("update AM_SCRIPT_TABLES set PRIMARY_COLUMN=?,COL_DELIMITER=?,TABLENAME=? WHERE TABLEID=?");
			delTables.setString(1, primary_column);
			delTables.setString(2, col_del);
			delTables.setString(3, tablename);
			delTables.setInt(4, tableid);
			AMConnectionPool.executeUpdateStmt(delTables);
			// The copy written to file has its values inlined, so single quotes are doubled. For
			// example, a'b is written as a''b.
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
			
			
			// By default types 1 and 2 are left out. When the number of managed objects changes,
			// the archival table is dropped first and all types are read.
			String qry = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.GROUPID,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_DC_ATTRIBUTES.EXPRESSION,AM_CAM_DC_ATTRIBUTES.GRAPHTYPE,AM_ATTRIBUTES.UNITS,ENABLE_THRESHOLD from AM_CAM_DC_ATTRIBUTES ,AM_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and GROUPID="+ tableid + " and AM_CAM_DC_ATTRIBUTES.type <> 2 and AM_CAM_DC_ATTRIBUTES.type <> 1 order by AM_CAM_DC_ATTRIBUTES.type";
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
				// Types 5 and 6 pair with 3 and 0. An attribute of type 5 or 6 whose id is not in
				// config_id changes to 3 or 0. The next block makes the reverse change for ids
				// that are listed.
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
				// Types 3, 5 and 8 count as string attributes, and 0, 6 and 8 as numeric ones.
				// Type 8 lands in both lists.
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
				String newThresholdStatus=(ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(oldAttIdAsString) ? "1" : "0");
				// Only a status that differs from the stored ENABLE_THRESHOLD is queued. A null
				// stored status is never changed.
				if(newThresholdStatus!=null && oldThresholdStatus!=null && !oldThresholdStatus.equals(newThresholdStatus)) {
					if(newThresholdStatus.equals("1")) {
						enableThresholdList.add(oldAttId);
					}else {
						disableThresholdList.add(oldAttId);
					}
				}
			}
			// Rewinds for a second pass over the same rows. This only works if the result set
			// opened above can scroll back.
			rs.beforeFirst();
			mcp = AMConnectionPool.getInstance();
			updateTypes = mcp.getConnection().createStatement();			
			
			while (rs.next()) {
				String attrname = rs.getString("ATTRIBUTENAME");
				String attrid = rs.getString("ATTRIBUTEID");
				// An attribute is kept if its name is still in either form list or its id is in
				// config_id. Otherwise it is deleted.
				if ((numericattributes_table != null && numericattributes_table.contains(attrname)) || (stringattributes_table != null && stringattributes_table.contains(attrname)) || (config_id_list != null && config_id_list.contains(attrid))) {
					continue;
				}
				deleteAttribute(Integer.parseInt(attrid));
			}

			updateTypes.executeBatch();
			updateTypes.clearBatch();
			updateTypes.close();
			changeThresholdStatus(enableThresholdList, disableThresholdList);
			if(!attrVsTypeChangeProps.isEmpty())
			{
				changeAttributeType(attrVsTypeChangeProps,typeChanges,monType,tablename);
			}
			if(todel_atts!=null && !todel_atts.isEmpty()){
				ConfMonitorUtil.dropTabularTableColumns(monType, tablename, todel_atts);
			}
			ArrayList<Integer> newAttrList=new ArrayList<Integer>();
			// stratts, tstr_id, strattsDisplay and strUnits are parallel lists indexed by i. If
			// tstr_id is missing or shorter, the lookup below throws, and attId stays null for a
			// new attribute.
			for (int i = 0; i < stringattributes_table.size(); i++) {
				
				String attId = null;
				String attType=null;
				try {
					attId = (String) tstr_id_list.get(i);
				} catch (Exception exc) {
					AMLog.debug("String AttributeId Null in tableId :"+ tableid + ", so new Id will be generaterd while updating table attributes");
				}
				if (old_string.contains(stringattributes_table.get(i))) {
					boolean updateUnitCol=false;
					String unit=(String)old_Att_Units.get(attId);
					// A unit of null or "-" from the form is stored as "". A unit change also
					// rewrites the display name with the current form value.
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
						// String.valueOf turns a null unit into "null", so that string is checked
						// as well. "-" and blank units are stored as "".
						String unit=String.valueOf(strUnits.get(i));
						if(unit == null || "null".equals(unit) || "-".equals(unit) || "".equals(unit.trim())){
							unitProps.setProperty("UNITS", "");
						}else{
							unitProps.setProperty("UNITS", unit);
						}
					}
					// A new attribute whose id is in config_id gets type 5. Only plain type 3
					// attributes are queued for new data table columns.
					attType=( (config_id_list != null && config_id_list.contains(attId))) ? "5" : "3";
					if(attType.equals("3")){
						toadd_str_atts.add((String)stringattributes_table.get(i));
					}
					// If no display name is given, the attribute name is used in its place.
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
				Properties attIdVsArchivalTableName=ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(monType+ "#" + tablename);
				ArrayList archivalTablesList=getExistingArchivalTableList(monType+ "#" + tablename);
				// One more than the number of existing archival tables, so 2 existing tables give
				// 3 and none gives 1. This and the cleanup id are worked out again on every
				// iteration.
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
			if(isConfMonitor) {
				// New columns are added to the tabular data tables only after every attribute row
				// has been added, and only for conf monitors.
				if(((toadd_num_atts!=null && !toadd_num_atts.isEmpty()) || (toadd_str_atts!=null && !toadd_str_atts.isEmpty()))) { 
					ConfMonitorUtil.alterTabularDataTables(monType,tablename,toadd_str_atts,toadd_num_atts);
				}
			}
			
			rs.close();
			// With a change in managed objects, the new attributes are mapped for every resource
			// of the monitor type, using healthID from the form, which must parse as an int.
			// Otherwise they are mapped for the row resources of this table.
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
				if(attr_with_reports.size()>0){
					ArrayList temp = new ArrayList(newAttrList);
					// newAttrList holds Integers while attrWithReports holds strings, hence the
					// String.valueOf comparison.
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
		}
	}

	/**
	 * Doubles single quotes for inlining into a quoted SQL literal. Null stays null.
	 */
	private static String quoteSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	
}
