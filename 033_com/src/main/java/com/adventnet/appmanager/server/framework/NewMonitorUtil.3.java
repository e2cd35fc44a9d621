package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class NewMonitorUtil {

	/**
	 * Returns the column's maximum plus one, for example 42 when the maximum is 41. It returns 1
	 * when the table is empty and the maximum is NULL, and -1 when the query fails or yields no
	 * row.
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
				// Both a SQL NULL and the literal text "NULL" are treated as an empty table.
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
	 * Same rule as getNextTableId, applied to AM_DataCleanupInfo.ID.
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
	 * Delegates with existingtableId -1, so it always builds a new table.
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
	 * Registers the columns of a script, query or custom monitor table as attributes, and links
	 * them under one availability and one health attribute per table. An existingtableId of -1
	 * creates the table row and both of those attributes; any other value reuses that TABLEID and
	 * adds only column attributes. tableAttributes must hold the string names at 0, numeric names
	 * at 1 and primary column names at 2; tablename and monType must be non-null because both are
	 * trimmed. It returns false only for a new table with no attributes or when no TABLEID could
	 * be obtained; other errors are printed and still return true.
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

		if (tableAttributes.size() == 5) {
			sattributes_ids = (ArrayList) tableAttributes.get(3);
			nattributes_ids = (ArrayList) tableAttributes.get(4);
		}

		String primary_column = "";
		// A new table needs at least one string or numeric column. An existing table may be called
		// with none, which only updates PRIMARY_COLUMN.
		if (existingtableId == -1 && sattributes.size() == 0 && nattributes.size() == 0) {
			System.out
					.println("Either Primary Attributes or the combination of the String and Numeric Attributes size is 0 ->Insertion");
			return false;
		}
		// Primary columns are joined with "#", so ["host","port"] becomes "host#port". An empty
		// list gives "".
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
					AMConnectionPool.closePreparedStatement(ps);
					// The update runs only when a row was found and its primary columns differ,
					// ignoring case.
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
				tableid = getNextTableId("AM_SCRIPT_TABLES", "TABLEID");//Preparing Table for QMTableAttributes

				if (tableid != -1) {
					PreparedStatement ps = AMConnectionPool
							.getPreparedStatement("insert into AM_SCRIPT_TABLES(SCRIPTID,TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER,ERROR) values(?,?,?,?,?,?)");
					PreparedStatement ps1 = null;
					ResultSet rs_checkRows = null;
					// The row is inserted only when none exists for this SCRIPTID and TABLENAME.
					// The newly computed tableid is used for the attribute rows either way.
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
			// Attribute IDs are numbered on from this base. For a new table with base 500 and no
			// supplied IDs, availability is 500, health 501 and the first column 502. For an
			// existing table without t_hthId, health and the first column both get 500.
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
				deleteDependency(tableid, healthid);//deletion method for dependency
			}
			// The row type depends on the monitor kind. For tablename "cpu" it is
			// "QueryMonitor_cpu_ROW", "SCRIPT_cpu_ROW", or "<monType>_cpu_ROW" for any other kind.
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
			// Archive table is AM_<resourceid>_MinMaxAvgData by default, or archivalTable as
			// given. "usebaseidandtableid" selects a per-table name such as
			// AM_10001_7_MinMaxAvgData. If the pattern check returns null, the default name is
			// used.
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
			// Only custom monitor kinds get their own archival table, a name mapping and two
			// cleanup entries. DURATION=1 uses the hourly interval and DURATION=2 the daily one.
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
				// The cache is updated before the batches run, so it already holds these IDs even
				// if the inserts later fail.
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

				// This skips past the health ID so that column IDs follow it.
				temp_attid++;
				toinsert.addBatch(attr_avail_ext);
				toinsert.addBatch(am_table_avail);
				
				toinsert.addBatch(attr_health_ext);
				toinsert.addBatch(am_table_health);
				
				toinsert.addBatch(health_avail_qry);
				toinsert.addBatch(att_tab_entry_avail);
				toinsert.addBatch(att_tab_entry_hth);
			}
			// String columns get TYPE 3 and store their values in AM_CAM_COLUMNAR_DATA plus
			// toappend.
			for (int i = 0; i < sattributes.size(); i++) {//Preparing the String attributes
				deleteAttributes(temp_attid);
				String attributename = (String) sattributes.get(i);
				// Names are stored and mapped without single quotes, so att_name_id_mapper is
				// keyed by the stripped name.
				if (attributename.trim().contains("'")) {
					attributename = attributename.replaceAll("'", "");
				}
				// A supplied ID replaces the running number for this column only, and the next
				// column continues from it plus one. The lists at 3 and 4 are read only when
				// tableAttributes has exactly five entries, and they must line up index for index
				// with the name lists.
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

				String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+ healthid + "," + temp_attid + ")";
				depinsert.addBatch(qry);
				temp_attid++;
			}
			att_type = 0;
			// Numeric columns get TYPE 0, store their values in AM_SCRIPT_TABULAR_NUMERIC_DATA
			// plus toappend, and record arch_tname as their archive.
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
			// These batches run in this order, and a failure in any of them is only printed. The
			// dependency batch below still runs after it.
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
			// The link from the monitor's health to the table's health is queued after the column
			// links and only when the table is new.
			if (existingtableId == -1) {
				depinsert.addBatch("insert into AM_ATTRIBUTESDEPENDENCY VALUES("
						+ mon_healthid + "," + healthid + ")");
			}
			depinsert.executeBatch();
			depinsert.clearBatch();
			// The cache is refreshed from the base ID, not from the last ID assigned.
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
		return true;
	}


	}
