package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class AMScriptDataCollector implements AMMonitorInf {

	/**
	 * Parent health attribute used when a new row is mapped under its script.
	 */
	protected int healthid = 2201;

	protected static String del = null;
	/**
	 * Per attribute ID, the previous "value" and its "collectiontime" in milliseconds.
	 */
	public HashMap<String, Properties> previousRawValues = null;
	private String scriptrow = "none";

	/**
	 * Resource ids for which getRowResid returns -2.
	 */
	protected ArrayList<Long> disabledRows = new ArrayList<Long>();

	protected Properties oldmos_resid = new Properties();

	protected Properties oldmos_displayname = new Properties();

	/**
	 * Clamps val to MINVALUE/MAXVALUE. -1 means "no bound", so a configured bound of -1 is
	 * ignored; e.g. min 0, max 100 turns 120 into 100. Blank values count as absent.
	 */
	private double adjustMinMaxValue(double val, HashMap attrdatamap) {
		if ((attrdatamap.get("MINVALUE") == null)
				&& (attrdatamap.get("MAXVALUE") == null)) {
			return val;
		}
		String minVal = null;
		String maxVal = null;
		if (attrdatamap.get("MINVALUE") != null) {
			minVal = attrdatamap.get("MINVALUE") + "";
		}
		if (attrdatamap.get("MAXVALUE") != null) {
			maxVal = attrdatamap.get("MAXVALUE") + "";
		}
		double minValue = -1;
		double maxValue = -1;
		if ((minVal != null) && (!(minVal.trim().equals("")))) {
			minValue = Double.parseDouble(minVal);
		}
		if ((maxVal != null) && (!(maxVal.trim().equals("")))) {
			maxValue = Double.parseDouble(maxVal);
		}
		if ((minValue != -1) && (val < minValue)) {
			val = minValue;
		}
		if ((maxValue != -1) && (val > maxValue)) {
			val = maxValue;
		}
		return val;
	}
	/**
	 * new BigDecimal(double) keeps the exact binary value, so 2.675 (stored just below) rounds to
	 * 2.67, not 2.68.
	 */
	public double getRoundedValue(double val) {
		BigDecimal roundedValue = new BigDecimal(val).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		return roundedValue.doubleValue();
	}

	/**
	 * Returns -1 when there is no previous sample, on any parse failure, or for a negative result.
	 * Example: previous 1000, current 1600, 60000 ms later, rateInterval 1000 gives 600 / 60 = 10.
	 * Without rate, the raw delta is returned.
	 */
	public double computeDynamicValue(String attributeID, String currValue,
			boolean rate, int rateInterval) {
		double perfValue = -1;
		;
		try {
			double currentValue = Double.parseDouble(currValue);
			double previousValue = 0;
			double previousCollectionTime = 0;
			Properties prevProps = previousRawValues.get(attributeID);
			if (prevProps == null) {
				return perfValue;
			}
			previousValue = Double.parseDouble(prevProps.getProperty("value"));
			previousCollectionTime = Double.parseDouble(prevProps
					.getProperty("collectiontime"));
			double timeinterval = (System.currentTimeMillis() - previousCollectionTime)
					/ rateInterval;
			double deltaValue = Delta(currentValue, previousValue);
			if (!rate) {
				return deltaValue;
			}

			if (deltaValue < 0) {
				perfValue = -1;
			} else {
				perfValue = Math.round((deltaValue / timeinterval));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (perfValue < 0) {
			perfValue = -1;
		}
		return perfValue;
	}

	/**
	 * A drop in the counter gives 0, not a negative delta.
	 */
	public double Delta(double current, double pre) {
		current = current - pre;
		if (current < 0) {
			current = 0;
		}
		return current;
	}


	
	public int getRowResid(String mocontainer, String tablename, int scriptid,
			Collection attributeValues, int tablehealthid, int tableid,
			Properties oldmos, String monType) {
		return getRowResid(mocontainer, tablename, scriptid, attributeValues, tablehealthid, tableid, oldmos, monType, null, null);
	}
	
	
	/**
	 * Returns the row's resource id, -2 for a disabled row, and -1 when the row is neither found
	 * nor created. Names follow tablename_mocontainer_scriptid, except VMware datastore rows,
	 * which use mocontainer alone.
	 */
	public int getRowResid(String mocontainer, String tablename, int scriptid,
			Collection attributeValues, int tablehealthid, int tableid,
			Properties oldmos, String monType, String displayname, String updatedPrimaryKeyValue) {
		int rowresid = -1;
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		String underscore="";
		boolean datastoreVMWare=false;
		Object isPipeLineMOpresent = null;
		try {
			// The pipe marker becomes "|" in the current name and "_" in the legacy name kept in
			// underscore.
			if(monType.equals("QueryMonitor") && (mocontainer.indexOf("$!##pIpESymbol##$") != -1)){
				String temp = mocontainer;
				mocontainer = mocontainer.replace("$!##pIpESymbol##$", "|");
				temp = temp.replace("$!##pIpESymbol##$", "_");
				underscore = tablename+"_"+temp+"_"+scriptid;
				ps=AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID FROM AM_MANAGEDOBJECT WHERE RESOURCENAME = ?");
				ps.setString(1, tablename+"_"+mocontainer+"_"+scriptid);
				isPipeLineMOpresent = DBUtil.getSingleDataFromDB(ps);
			}
			String mo_name = tablename + "_" + mocontainer + "_" + scriptid;
			if ("VMWare ESX/ESXi".equalsIgnoreCase(monType) && "DataStore Details".equalsIgnoreCase(tablename)) {
				mo_name =
						          mocontainer;
				datastoreVMWare =true;

			}

			boolean isConfMonitor = ConfMonitorConfiguration.getInstance()
					.isConfMonitor(monType);
			boolean toProceed = false;
			// Lookup order matters: a QueryMonitor whose pipe-named row is missing only tries the
			// legacy underscore name, never the oldmos cache or the database, and creates a new
			// row if that also fails.
			if ("QueryMonitor".equals(monType) && isPipeLineMOpresent == null && !("".equals(underscore))) {
				String tempId1 = DBUtil.getResourceIdForResourceName(underscore);
				if (tempId1 != null && !"".equals(tempId1)) {
					rowresid = Integer.parseInt(tempId1);
					toProceed = true;
				}
			}else
				if ((oldmos != null) && oldmos.containsKey(mo_name)) {
				// The key is checked in oldmos but the id comes from oldmos_resid, so both must
				// hold the same keys; a missing id makes parseInt fail, and the outer catch then
				// returns -1.
				rowresid = Integer.parseInt(oldmos_resid.getProperty(mo_name));
				toProceed = true;
			} else {
				ps1 = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID,DISPLAYNAME FROM AM_ManagedObject Where RESOURCENAME IN(?)")	;
				ps1.setString(1, mo_name);
				rs1 = AMConnectionPool.executeQuery(ps1);
				if (rs1.next()) {
					rowresid = rs1.getInt(1);
					displayname = rs1.getString("DISPLAYNAME");
					toProceed = true;
				}
			}
			if (toProceed) {
				/* checking for update primary key for tabular MO */
				if(updatedPrimaryKeyValue != null && !"".equals(updatedPrimaryKeyValue.trim()) && isConfMonitor) {
					PreparedStatement psQuery = null;
					try {
						String updatedMOValue = tablename + "_" + updatedPrimaryKeyValue + "_" + scriptid;
						int count = 1;
						String updateQueryForDisplayName = "UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?";
						if (displayname != null && !displayname.isEmpty()) {
							psQuery = AMConnectionPool.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(count++, updatedMOValue);
						}else {
							updateQueryForDisplayName = "UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME= ? WHERE RESOURCEID=?";
							psQuery = AMConnectionPool.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(count++, updatedMOValue);
							psQuery.setString(count++, updatedPrimaryKeyValue);
						}
						psQuery.setLong(count, rowresid);
						psQuery.executeUpdate();

						AMLog.debug("AMScriptDataCollector : Updated resourcename for tabular MO with resourceid : " + rowresid + " from Old MO = " + mo_name + " to Updated MO = " + updatedMOValue + " and Monitor Type : " + monType);
						
					} catch (Exception ex) {
						AMLog.debug("AMScriptDataCollector : getRowResid() : Exception occur in updating the MO value by UpdatedPrimary key of the Tabular MO with resourceid : " + rowresid + " of Monitor Type : " + monType);
						ex.printStackTrace();
					} finally {
						AMConnectionPool.closePreparedStatement(psQuery);
					}
				}
				
				// The row was found under its legacy underscore name, so it is renamed to the pipe
				// form, and its ABSENT mark under the old name is dropped (remove only acts when
				// the value is ABSENT).
				if (monType.equals("QueryMonitor") && (isPipeLineMOpresent == null)) { 
					displayname= DBUtil.getDisplaynameforResourceID(String.valueOf(rowresid));
					updateMOname(mo_name,rowresid,displayname);
					if (oldmos != null) {
						oldmos.remove(underscore,"ABSENT");
					}
				}

				// Disabled rows are still marked PRESENT, but the caller gets -2 and no mappings
				// are touched.
				if (disabledRows.contains(new Long(rowresid))) {
					if (oldmos != null) {
						oldmos.setProperty(mo_name, "PRESENT");
					}
					return -2;
				}
				if ((del.equals("true")) || ("unmanage".equals(scriptrow))
						|| ("delete".equals(scriptrow))
						|| monType.equals("QueryMonitor") || isConfMonitor) {
					if (oldmos != null) {
						oldmos.setProperty(mo_name, "PRESENT");
					}
				}

				if (isConfMonitor && (displayname != null)) {
					String moDisplayName = oldmos_displayname
							.getProperty(mo_name);
					if ("QueryMonitor".equals(monType) && isPipeLineMOpresent == null && !("".equals(underscore))) {
						moDisplayName=displayname;
					}

					PreparedStatement psQuery = null;
					try {
						if(monType.equals("QueryMonitor")) {
							displayname = displayname.replace("$!##pIpESymbol##$", "|");
						}
						// The database is written only when the cached display name differs from
						// the new one.
						if ((moDisplayName != null)
								&& (!moDisplayName.equals(displayname))) {

							String updateQueryForDisplayName = "update AM_ManagedObject set DisplayName=? where RESOURCEID=?";

							psQuery = AMConnectionPool
									.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(1, displayname);
							psQuery.setLong(2, rowresid);
							psQuery.executeUpdate();

							AMLog.debug("AMScriptDataCollector : Updated display name for tabular MO with resourceid : " + rowresid + " Monitor Type : " + monType);
						}
					} catch (Exception ex) {
						AMLog.debug("AMScriptDataCollector : getRowRsid() : Exception occur in updating displayName of the Tabular MO with resourceid : " + rowresid + " of Monitor Type : " + monType);
						ex.printStackTrace();
					} finally {
						AMConnectionPool.closePreparedStatement(psQuery);
					}

				}
				if(datastoreVMWare) {
					boolean present=DBUtil.isParentChildMapped(scriptid, rowresid);
					if(!present){
						DBUtil.insertParentChildMapper(scriptid,
								rowresid);
					}

				}
				PreparedStatement pStmt=null;
				ResultSet result=null;
				Statement toinsert = null;
				try {
					Iterator attributeItr = attributeValues.iterator();
					toinsert = (AMConnectionPool.getConnection())
							.createStatement();
					pStmt = AMConnectionPool.getPreparedStatement("select count(1) from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID = ? AND CHILDRESOURCEID = ?");
					while (attributeItr.hasNext()) {
						int count= -1;
						String attributeStr = (String) attributeItr.next();

						pStmt.setInt(1, Integer.valueOf(attributeStr));
						pStmt.setInt(2, rowresid);
						result = AMConnectionPool.executeQuery(pStmt);
						if(result.next()){
							count = result.getInt(1);
						}

						// Only attributes with no existing mapping are inserted, so repeated polls
						// of a known row add no duplicate RCA entries.
						if(count == 0){
							// The health attribute is not mapped to itself, but it still gets a
							// rules-mapper entry.
							if (!(String.valueOf(tablehealthid).equals(attributeStr))) {
								String rcamapperentry = "insert into AM_RCAMAPPER values ("
										+ rowresid
										+ ","
										+ tablehealthid
										+ ","
										+ rowresid
										+ ","
										+ Integer.valueOf(attributeStr) + ")";
								toinsert.addBatch(rcamapperentry);
							}

							String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("
									+ rowresid
									+ ","
									+ Integer.valueOf(attributeStr)
									+ ",1)";
							toinsert.addBatch(rcarulesmapper);

						}
						AMConnectionPool.closeResultSet(result);
					}
					if (!toinsert.equals(null)) {
						toinsert.executeBatch();
						toinsert.clearBatch();
					}
				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(pStmt);
					if(toinsert!=null){
						toinsert.close();
					}
					if(result != null && !(result.isClosed())){
						AMConnectionPool.closeResultSet(result);
					}
				}
			} else {
				AMManagedObjectDao dao = AMManagedObjectDao
						.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				// Script Monitor rows are typed SCRIPT_<table>_ROW; every other type uses
				// <monType>_<table>_ROW.
				String rowresourcetype = "SCRIPT_" + tablename + "_ROW";
				monType = monType.trim();
				tablename = tablename.trim();
				
				if (monType != null && monType.equals("QueryMonitor")) {
					rowresourcetype = monType + "_" + tablename
							+ "_ROW";
				} else if (monType != null && monType.equals("Script Monitor")) {
					rowresourcetype = "SCRIPT_" + tablename + "_ROW";
				} else {
					rowresourcetype = monType + "_" + tablename
							+ "_ROW";
				}
				ammo.setType(rowresourcetype);
				// Only the display name fallback is cut to 100 characters; mo_name was built
				// earlier and keeps the full value.
				if (mocontainer.length() > 100) {
					mocontainer = mocontainer.substring(0, 100);
				}
				ammo.setDISPLAYNAME(displayname != null ? displayname
						: mocontainer);
				ammo.setRESOURCENAME(mo_name);
				ammo.setDESCRIPTION("Script Table  Monitoring: for " + mo_name);
				dao.create(ammo);
				rowresid = ammo.getRESOURCEID();
				if ((monType != null && monType.equals("QueryMonitor")||monType.equals("Script Monitor"))) {
					rowEntry(scriptid, tableid, rowresid);
				}
				Statement toinsert = null;
				try {
					toinsert = (AMConnectionPool.getConnection())
							.createStatement();
					ArrayList checkArrayList = new ArrayList();
					String parentTableName = ConfMonitorConfiguration.getInstance().getParentTable(monType, tablename);
					String parentResid = "";
					if(!(parentTableName == null || "".equals(parentTableName.trim()))) {
						String delimiter = ConfMonitorConfiguration.getInstance().getPrimaryColumnDelimiter(monType, tablename);
						// The parent row name uses the part of mocontainer before the delimiter,
						// e.g. "db1:t2" with ":" gives parentTable_db1_scriptid; if the delimiter
						// is absent, substring throws and the whole batch below is skipped.
						String resourceName = (parentTableName + "_" + mocontainer.substring(0, mocontainer.indexOf(delimiter)) + "_" + scriptid);
						parentResid = DBUtil.getResourceIdForResourceName(resourceName);
						AMLog.info("AMScriptDataCollector ::: Parent resourceid : " + parentResid + " Childresouurceid : " + rowresid);
						if((parentResid != null)) {
							DBUtil.insertParentChildMapper(Integer.parseInt(parentResid), rowresid);
						}
					} else {
						DBUtil.insertParentChildMapper(scriptid,
								rowresid);
					}
					AMAttributesDependencyAdder adjustAttrDependency = new AMAttributesDependencyAdder();
					if (FaultUtil.isRCAEnabled()) {
						Iterator attributeItr = attributeValues.iterator();
						while (attributeItr.hasNext()) {
							String attributeStr = (String) attributeItr.next();
							if (!(String.valueOf(tablehealthid)
									.equals(attributeStr))) {
								String rcamapperentry = "insert into AM_RCAMAPPER values ("
										+ rowresid
										+ ","
										+ tablehealthid
										+ ","
										+ rowresid
										+ "," + attributeStr + ")";
								toinsert.addBatch(rcamapperentry);
							}
							String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("
									+ rowresid + "," + attributeStr + ",1)";
							toinsert.addBatch(rcarulesmapper);
						}
					}
					String rca2;
					try {
						if(datastoreVMWare) {
							long datacenterID= DBUtil.getParentIdForChildMo(scriptid);
							
							if(datacenterID!=-1){
								DBUtil.insertParentChildMapper((int)datacenterID, rowresid);
								
								// Datastore rows map under the datacenter with attribute 18
								// instead of under the script.
								rca2="insert into AM_RCAMAPPER values("
										+ datacenterID
										+ "," +18
										+ ","+rowresid
										+ ","+tablehealthid+")";
								toinsert.addBatch(rca2);
							}
						
						}else{
							
						
						// Default mapping: the row's health attribute sits under the script
						// resource's healthid attribute.
						rca2 = "insert into AM_RCAMAPPER values(" + scriptid + ","+ this.healthid + "," + rowresid + ","
								+ tablehealthid + ")";
						// REST API Step rows are mapped under a fixed parent health attribute
						if("REST API Step".equals(tablename)) {
							rca2 = "insert into AM_RCAMAPPER values(" + scriptid + ","+ 68511 + "," + rowresid + ","
									+ tablehealthid + ")";
						} else if("ORACLE-DB-server".equals(monType)  && DBServersCommonUtil.commonComponentsListRACInstance.contains(tablename)){
							String oracleRACResID = DBUtil.getParentID(scriptid, "ORACLE-RAC");
							if(!"".equalsIgnoreCase(oracleRACResID)) {
								// With the flag set, the script-level mapping is queued now,
								// before rca2 is replaced by the RAC mapping, so the row maps
								// under both parents.
								if (DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs")) {
									toinsert.addBatch(rca2);
								}
								rca2 = "insert into AM_RCAMAPPER values(" + oracleRACResID + ","+ 75561 + "," + rowresid + ","
										+ tablehealthid + ")";		
							}
						}
						// This assignment comes last on purpose: when the parent table has a
						// health id it replaces every rca2 chosen above, so the row maps under the
						// parent row instead of the script.
						if (!(parentTableName == null || "".equals(parentTableName.trim()))) {
							String parentTableHealthId = AMAttributesCache.getHealthId(monType + "_" + parentTableName + "_ROW");
							if(parentTableHealthId != null) {
								AMLog.debug("AMScriptdatacollector :: getRowResid: parentTableHealthID : " + parentTableHealthId);
								rca2 = "insert into AM_RCAMAPPER values(" + Integer.parseInt(parentResid) + ","+ Integer.parseInt(parentTableHealthId) + "," + rowresid + ","
										+ tablehealthid + ")";
							} else {
								AMLog.debug("AMScriptdatacollector :: getRowResid: parentTableHealthID is null for resource : " + monType + "_" + parentTableName + "_ROW");
							}
						}
						toinsert.addBatch(rca2);
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					toinsert.executeBatch();
					if(datastoreVMWare){
						VMMonitorDBUtil.insertDatastoreResourceMapper(mo_name, scriptid, "VMWare ESX/ESXi", System.currentTimeMillis());
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					if(toinsert!=null){
						toinsert.close();
					}
				}

				// Inherits the parent's thresholds; the association is audited only once the
				// parent has a LAST_POLLED entry.
				if(rowresid!=-1){
					int parentIDforChildMO = DBUtil.getParentIdForChildMo(rowresid);
					if (parentIDforChildMO!=-1) {
						AMPredefinedThresholdConfiguration.updateThreshold(rowresid, parentIDforChildMO);
						String query = "Select LAST_POLLED from AM_MONITOR_ERRORS where RESOURCEID = "+parentIDforChildMO;
						String lastPolledTime=	DBQueryUtil.getStringResponseForQuery(query);
						if(lastPolledTime!=null){
							ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(rowresid, parentIDforChildMO, true);
						}
					}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			
		}
		return rowresid;
	}

	/**
	 * Every underscore in displayname becomes "|", not only those that came from the pipe marker;
	 * a null displayname throws, is caught, and leaves the row unchanged.
	 */
	private void updateMOname(String mo_name, int resourceid,String displayname) {
		PreparedStatement ps=null;
		try{
			String description = "Script Table  Monitoring: for " + mo_name;
			ps=AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME= ?,DESCRIPTION =? WHERE RESOURCEID = ?");
			ps.setString(1, mo_name);
			ps.setString(2, displayname.replace('_','|'));
			ps.setString(3, description);
			ps.setInt(4, resourceid);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Values are positional: resource id, table id, row id.
	 */
	private void rowEntry(int resourceid, int tableid, int rowid) {
		try {
			String qry = "insert into AM_TABLE_ROWS values(" + resourceid
					+ "," + tableid + "," + rowid + ")";
			AMConnectionPool.executeUpdateStmt(qry);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Strips the markers from a table header line, e.g. <--table "cpu" starts--> gives cpu; each
	 * replaceFirst removes only the first match.
	 */
	protected static String getTablename(String line) {
		String toreturn = line.replaceFirst("<--", "");
		toreturn = toreturn.replaceFirst("-->", "");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("starts", "");
		toreturn = toreturn.replaceFirst("table", "");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("\"", "");
		toreturn = toreturn.replaceFirst("\"", "");
		toreturn = toreturn.trim();
		return toreturn;
	}

}
