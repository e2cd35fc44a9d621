package com.adventnet.appmanager.server.confmonitor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.collections4.map.MultiValueMap;

public class ConfMonitorUtil {

    /**
     * Builds the table view for the given resourceid from the table rows of its child agent
     * monitors. Returns null when no child is mapped under it. Otherwise returns a map with the
     * table data, the display-name to row-ids map, the agents, the agent names, and the column and
     * attribute details.
     */
    private static HashMap getAgentLocationTableData(String resourceid, String resourceType, HashMap tableDetails, Properties timeProp, HashMap prefixVsTableListMap, String periodicity) {
		HashMap toReturn = new HashMap();
		String table = (String) tableDetails.get("NAME");
		String moType = getMonitorType(Integer.parseInt(resourceid));
		String tableMonitorType = moType + "_" + table + "_ROW";
		String primaryColumn = (String) tableDetails.get("PRIMARYCOLUMN");
		String primaryColumnAttributeId = DBUtil.getAttrID(tableMonitorType, primaryColumn);
		String[] primaryColumnAttributeDetails = DBUtil.getAttributeDetails(primaryColumnAttributeId);
		ArrayList<String> agentMOs = getAgentMOIdsforEUMParent(resourceid);
		Properties agentVsResourceMap = getResourceAgentMap(agentMOs);
		String attributeOfInterest = getTableAttribute(tableDetails, moType);
		String[] attributeDetails = DBUtil.getAttributeDetails(attributeOfInterest);
		int attributeType = Integer.parseInt(attributeDetails[0]);
		//If no agent has been mapped to the EUM location there is no table data
		if (agentMOs == null) {
			return null;
		}
		MultiValueMap<String, String> multiValueMap = getResourceidsForPrimaryColumn(agentMOs, tableMonitorType);
		HashMap<String, ArrayList<String>> primaryColumnResIDMap = new HashMap<String, ArrayList<String>>();
		// One display name can map to several row ids, one per agent that has a row of that name.
		// Each value list is copied into a plain ArrayList.
		for (Map.Entry<String, Object> entry : multiValueMap.entrySet()) {
			@SuppressWarnings("unchecked")
			List<String> values = (List<String>) entry.getValue();
			primaryColumnResIDMap.put(entry.getKey(), new ArrayList<String>(values));
		}
		// Attribute types 0 and 3 with periodicity "0" read the newest polled values from the data
		// tables. Every other case lists only the row ids, so "tableIdList" is present only on
		// that path.
		if (!((attributeType == 0 || attributeType == 3) && "0".equals(periodicity))) {
			ArrayList<String> tableIDList = new ArrayList<String>();
			Properties tableData = getStatusData(attributeOfInterest, agentMOs, tableMonitorType, tableIDList);
			toReturn.put("tableData", tableData);
			toReturn.put("tableIdList", tableIDList);
		} else {
			String tableKey = ("AM_") + moType + "_" + table;
			Properties tableData =  getLastPolledData(attributeDetails, prefixVsTableListMap, tableKey, agentMOs, periodicity);
			toReturn.put("tableData", tableData);
		}
		// The TreeMap orders the rows by display name, so the view lists them alphabetically
		// whatever order the query returned.
		TreeMap orderedMap = new TreeMap();
		orderedMap.putAll(primaryColumnResIDMap);
		toReturn.put("tableName", FormatUtil.getString((String) tableDetails.get("DISPLAY")));
		toReturn.put("primaryColumnResIDMap", orderedMap);
		toReturn.put("agentMOs", agentMOs);
		toReturn.put("columnName", FormatUtil.getString(primaryColumnAttributeDetails[1]));
		toReturn.put("agentVsResourceMap", agentVsResourceMap);
		toReturn.put("tableAttribute", attributeOfInterest);
		toReturn.put("tableAttributeType", attributeDetails[0]);
		return toReturn;
	}

    private static Properties getStatusData(String attributeOfInterest, ArrayList<String> agentMOs, String tableMonitorType, ArrayList<String> tableIDList) {
		Properties toReturn = new Properties();
		String agentMO = "-10";
		if (agentMOs != null && agentMOs.size() > 0) {
			// For ids 101 and 102, toString gives "[101, 102]" and the substring strips the
			// brackets to "101, 102". The "-10" default keeps the "in (...)" list from being empty
			// when there are no agents.
			agentMO = agentMOs.toString();
			agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, agentMO.length() - 1));
		}
		//For Each agent the status of the tables is retrieved and read
		String qry = "select AM_PARENTCHILDMAPPER.CHILDID as TABLEID,AM_ManagedObject.DISPLAYNAME,AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID in (" + agentMO + ") and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
		PreparedStatement ps = null;
		ResultSet result = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, tableMonitorType);
			result = AMConnectionPool.executeQuery(ps);
			while (result.next()) {
				// The key is RESOURCEID#TABLEID, for example "101#205". getLastPolledData uses the
				// same key format, so callers read either map the same way.
				toReturn.setProperty((result.getString("RESOURCEID") + "#" + result.getString("TABLEID")), result.getString("TABLEID"));
				tableIDList.add(result.getString("TABLEID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
		return toReturn;
	}

    /**
     * Maps each agent monitor's RESOURCEID to its AGENTNAME. An agent with no mapping row is
     * simply absent.
     */
    private static Properties getResourceAgentMap(ArrayList<String> agentMOs) {
		Properties toReturn = new Properties();
		String agentMO = "-10";
		if (agentMOs != null && agentMOs.size() > 0) {
			agentMO = agentMOs.toString();
			agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, agentMO.length() - 1));
		}
		String qry = "select RESOURCEID,AGENTNAME from AM_RESOURCE_AGENT_MAPPING,AM_RBMAGENTDATA where AM_RESOURCE_AGENT_MAPPING.RESOURCEID in (" + agentMO + ") and AM_RBMAGENTDATA.AGENTID=AM_RESOURCE_AGENT_MAPPING.AGENTID";
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry);
			while (result.next()) {
				toReturn.setProperty(result.getString("RESOURCEID"), result.getString("AGENTNAME"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		return toReturn;
	}

    private static Properties getLastPolledData(String[] attributeDetails, HashMap prefixVsTableListMap, String tableKey, ArrayList<String> agentMOs, String periodicity) {
		Properties toReturn = new Properties();
		boolean showPolledData = false;
		int attributeType = Integer.parseInt(attributeDetails[0]);
		String attributeName = attributeDetails[3];
		// Set here but not read later in this method.
		if ("0".equals(periodicity) || attributeType == 3) {
			showPolledData = true;
		}
		StringBuffer qry = new StringBuffer();
		ArrayList<String> tableList = (ArrayList<String>) prefixVsTableListMap.get(tableKey);
		for (String tableName : tableList) {
			// The same character is placed on both sides of the attribute column name.
			String specialChar = getSpecialCharToAppend();
			qry.append("select PARENTID as RESOURCEID,CHILDID as TABLEID,").append(specialChar).append(attributeName).append(specialChar);
			qry.append(" from AM_PARENTCHILDMAPPER").append(",").append(tableName);
			qry.append(" where ").append(getCondition("AM_PARENTCHILDMAPPER.PARENTID",agentMOs,false));
			qry.append(" and AM_PARENTCHILDMAPPER.CHILDID=").append(tableName).append(".RESOURCEID");
			// The subquery finds the newest COLLECTIONTIME for each parent. The outer query keeps
			// every row whose time equals any of those maxima.
			qry.append(" and COLLECTIONTIME in ( select max(COLLECTIONTIME) ");
			qry.append(" from AM_PARENTCHILDMAPPER,").append(tableName);
			qry.append(" where ").append(getCondition("AM_PARENTCHILDMAPPER.PARENTID",agentMOs,false));
			qry.append(" and AM_PARENTCHILDMAPPER.CHILDID=").append(tableName).append(".RESOURCEID");
			qry.append(" group by AM_PARENTCHILDMAPPER.PARENTID").append(")");
		}
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry.toString());
			while (result.next()) {
				toReturn.setProperty((result.getString("RESOURCEID") + "#" + result.getString("TABLEID")), result.getString(attributeName));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		return toReturn;
	}

    /**
     * Returns the first attribute id other than the primary column, or null when the primary
     * column is the only attribute.
     */
    private static String getTableAttribute(HashMap tableDetails, String moType) {
		//First attribute of the table other than its primary column
		String tableName = (String) tableDetails.get("NAME");
		String tableType = moType + "_" + tableName + "_ROW";
		ArrayList<String> attributeIdList = (ArrayList<String>)tableDetails.get("ATTRIBUTEIDLIST");
		String primaryColumn = (String)tableDetails.get("PRIMARYCOLUMN");
		String primaryColumnAttributeId = DBUtil.getAttrID(tableType, primaryColumn);
		AMLog.info("primaryColumnAttributeId ::::::: " + primaryColumnAttributeId);
		// This removes the entry from the ATTRIBUTEIDLIST held inside tableDetails itself, so the
		// caller's list loses the primary column id.
		attributeIdList.remove(primaryColumnAttributeId);
		if(!attributeIdList.isEmpty()) {
			return attributeIdList.get(0);
		}
		return null;
	}

    private static MultiValueMap getResourceidsForPrimaryColumn(ArrayList<String> agentMOs, String tableMonitorType) {
		String agentMO = "-10";
		if (agentMOs != null && agentMOs.size() > 0) {
			agentMO = agentMOs.toString();
			agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, agentMO.length() - 1));
		}
		//For Each agent the status of the tables is retrieved and read
		String qry = "select AM_PARENTCHILDMAPPER.CHILDID as TABLEID,AM_ManagedObject.DISPLAYNAME,AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID in (" + agentMO + ") and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
		MultiValueMap toReturn = new MultiValueMap();
		ResultSet result = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1,tableMonitorType);
			result = AMConnectionPool.executeQuery(ps);
			while (result.next()) {
				// MultiValueMap.put adds to the key's list instead of replacing it, so rows
				// sharing a DISPLAYNAME keep all their TABLEIDs.
				toReturn.put(result.getString("DISPLAYNAME"), result.getString("TABLEID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception ex){
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
		return toReturn;
	}

    private static Properties getLastCollectedData(String attributeId, HashMap prefixVsTableListMap) {
		Properties toReturn = new Properties();
		Iterator iterator = prefixVsTableListMap.values().iterator();
		String[] attributeDetails = DBUtil.getAttributeDetails(attributeId);
		StringBuffer qry = new StringBuffer();
		while (iterator.hasNext()) {
			boolean firstTable = true;
			ArrayList tableNameList = (ArrayList) iterator.next();
			for (Object tableNameObj : tableNameList) {
				String tableName = (String) tableNameObj;
				qry.append("select * from ").append(tableName).append(" where COLLECTIONTIME in ");
				qry.append("(").append("select ").append("max(COLLECTIONTIME) from ").append(tableName);
				if (!firstTable) {
					qry.append(" union ");
				}
				firstTable = false;
			}
			qry.append(" group by RESOURCEID").append(")");
		}
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry.toString());
			while (result.next()) {
				toReturn.setProperty(result.getString("RESOURCEID"), result.getString(attributeDetails[4]));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		// An empty result becomes null, so callers must check for null rather than for an empty
		// map.
		if (!toReturn.isEmpty()) {
			return toReturn;
		}
		return null;
	}

    /**
     * Returns null when no row matches or the query fails.
     */
    private static String getMonitorType(int resourceid) {
		String qry = "Select TYPE from AM_ManagedObject where RESOURCEID=" + resourceid;
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry);
			if (result.next()) {
				return result.getString("TYPE");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		return null;
	}

    private static ArrayList<String> getAgentMOIdsforEUMParent(String resourceid) {
		ArrayList<String> toReturn = new ArrayList<String>();
		ResultSet result = null;
		try {
			// Long.parseLong throws NumberFormatException on non-numeric ids. Only SQLException is
			// caught here, so that error reaches the caller.
			result = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + Long.parseLong(resourceid) + " and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID");
			while (result.next()) {
				toReturn.add(String.valueOf(result.getInt("RESOURCEID")));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		// Returns null, never an empty list, when there are no children. getAgentLocationTableData
		// relies on this null.
		if (!toReturn.isEmpty()) {
			return toReturn;
		}
		return null;
	}
    public static Properties appendTableName(Properties attListAvailable,String dbtableName,String tablePrefix) {
    	return appendTableName(attListAvailable, dbtableName, tablePrefix, null);
    }
	/**
	 * Replaces the table prefix with the actual table name in each attribute list.
	 */
    public static Properties appendTableName(Properties attListAvailable,String dbtableName,String tablePrefix,HashMap<String, String> queryForAttrWithDC) 
    {
    	Properties finalAttList = new Properties();
    	String commaSeparatedlist = "";
    	HashMap numericMap = new HashMap();
		// Every category starts as "", so consumers always find all six keys even when the input
		// is missing or blank.
		numericMap.put("NUMERIC", commaSeparatedlist);
		numericMap.put("GROUPBY-NUMERIC", commaSeparatedlist);
		finalAttList.put("NUMERIC", numericMap);
		HashMap stringMap = new HashMap();
		stringMap.put("STRING", commaSeparatedlist);
		stringMap.put("GROUPBY-STRING", commaSeparatedlist);
		finalAttList.put("STRING", stringMap);
		HashMap graphMap = new HashMap();
		graphMap.put("GRAPH", commaSeparatedlist);
		graphMap.put("GROUPBY-GRAPH", commaSeparatedlist);
		finalAttList.put("GRAPH", graphMap);
		try
		{
			if(attListAvailable.getProperty("NUMERIC") != null && !attListAvailable.getProperty("NUMERIC").trim().equals(""))
			{
				// replaceAll treats tablePrefix as a regular expression. With prefix "PFX" and
				// table "AM_T1", "PFX.A,PFX.B" becomes "AM_T1.A,AM_T1.B".
				commaSeparatedlist = attListAvailable.getProperty("NUMERIC").replaceAll(tablePrefix, dbtableName);
				numericMap.put("NUMERIC", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("GROUPBY-NUMERIC") != null && !attListAvailable.getProperty("GROUPBY-NUMERIC").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("GROUPBY-NUMERIC").replaceAll(tablePrefix, dbtableName);
				numericMap.put("GROUPBY-NUMERIC", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("STRING") != null && !attListAvailable.getProperty("STRING").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("STRING").replaceAll(tablePrefix, dbtableName);
				stringMap.put("STRING", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("GROUPBY-STRING") != null && !attListAvailable.getProperty("GROUPBY-STRING").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("GROUPBY-STRING").replaceAll(tablePrefix, dbtableName);
				stringMap.put("GROUPBY-STRING", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("GRAPH") != null && !attListAvailable.getProperty("GRAPH").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("GRAPH").replaceAll(tablePrefix, dbtableName);
				graphMap.put("GRAPH", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("GROUPBY-GRAPH") != null && !attListAvailable.getProperty("GROUPBY-GRAPH").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("GROUPBY-GRAPH").replaceAll(tablePrefix, dbtableName);
				graphMap.put("GROUPBY-GRAPH", commaSeparatedlist);
			}
			if (queryForAttrWithDC != null && !queryForAttrWithDC.isEmpty()) {
				for (String key : queryForAttrWithDC.keySet()) {
					String temp = queryForAttrWithDC.get(key);
					temp = temp.replaceAll(tablePrefix, dbtableName);
					// This rewrites the caller's map in place. Replacing the value of a key that
					// already exists is not a structural change, so iterating keySet does not
					// throw.
					queryForAttrWithDC.put(key, temp);
				}
				finalAttList.put("ATTR_WITH_DC", queryForAttrWithDC);
			}
		}
		catch(Exception e)
		{
			// After an exception, the categories filled so far are returned and the rest stay "".
			e.printStackTrace();
		}

		return finalAttList;
	}
    /**
     * Populates the data in the queryCondition and concatenated RowIds to the TableDetails HashMap which is passed as a Reference
     */
    public static void setTableDetailValues(String childType, HashMap attributeValues, String resourceId, HashMap tableDetails, boolean isTableGraph, String dataType, String resourceType, long rowSelected) {
        StringBuffer qryCondition = new StringBuffer();
        StringBuffer rowIdsWithComma = new StringBuffer();
        // The buffers are stored before they are filled. Later appends are seen through
        // tableDetails because the map holds the same objects.
        tableDetails.put("QUERY-CONDITION",qryCondition);
        tableDetails.put("ROWIDS",rowIdsWithComma);
        boolean createNewMO = ConfMonitorConfiguration.getInstance().createNewMOForRows(resourceType,(tableDetails.get("NAME") != null ? (String) tableDetails.get("NAME") : (String)tableDetails.get("TABLENAME")));
        // When rows are not separate monitors, ROWIDS holds only resourceId and QUERY-CONDITION
        // stays empty.
        if (!createNewMO) {
            rowIdsWithComma.append(resourceId);
            return;
        }
        if (dataType.equals("MO")) {
            // The primary column name is overwritten for MO data before the child ids are
            // gathered.
            tableDetails.put("PRIMARYCOLUMN","PrimaryColumn");
        }
        getAllChildIdsValues(resourceId, childType, tableDetails,qryCondition,rowIdsWithComma, attributeValues, dataType, resourceType, rowSelected);
        if (!isTableGraph) {
            if (dataType.equals("MO")) {
                // The availability key is cached in the global table on first use. Hashtable
                // rejects a null value, so put throws if no key is configured for childType.
                Hashtable availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
                String tableAvailability = (String) availabilitykeys.get(childType);
                if (tableAvailability == null) {
                    tableAvailability = ConfMonitorConfiguration.getInstance().getAvailabilityKeys(childType);
                    availabilitykeys.put(childType, tableAvailability);
                }                
            	getUnManagedRows(attributeValues, rowIdsWithComma.toString());
            }
        }        
    }

    public static void getAttributeValues(String resourceType, ArrayList queryList, ArrayList stringqueryList, HashMap attributeValues, boolean isConf, HashMap tableDetails) {
    	getAttributeValues(resourceType, queryList, stringqueryList, attributeValues,isConf, tableDetails, false, null);
    }
    public static void getAttributeValues(String resourceType, ArrayList queryList, ArrayList stringqueryList, HashMap attributeValues, boolean isConf, HashMap tableDetails, boolean isunionAvailable, HashMap toreturn) 
    {
    	getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, isConf, tableDetails, isunionAvailable, toreturn, null);
    }

    public static void getAttributeValues(String resourceType, ArrayList queryList, ArrayList stringqueryList, HashMap attributeValues, boolean isConf, HashMap tableDetails, boolean isunionAvailable, HashMap toreturn, ArrayList dcQueryList) 
    {
        String numericQuery = getConsolidatedQuery(queryList);
        String stringQuery  = getConsolidatedQuery(stringqueryList);
		if (!numericQuery.trim().equals(""))
		{
			AMLog.debug("numericQuery::" + numericQuery);
			// Only the numeric query receives isunionAvailable. The string and DC queries always
			// pass false.
			ConfMonitorUtil.getValues(resourceType, numericQuery, attributeValues, isConf,tableDetails,isunionAvailable, toreturn);
		}
		if (!stringQuery.trim().equals(""))
		{
			AMLog.debug("stringQuery::" + stringQuery);
			ConfMonitorUtil.getValues(resourceType, stringQuery, attributeValues, isConf,tableDetails,false, toreturn);
		}
		if (dcQueryList != null && !dcQueryList.isEmpty()) {
			int size = dcQueryList.size();
			// Each DC query runs on its own and writes into the same attributeValues and toreturn
			// maps.
			for (int i = 0; i < size; i++) {
				AMLog.debug("DC Component Query : " + dcQueryList.get(i));
				ConfMonitorUtil.getValues(resourceType, dcQueryList.get(i).toString(), attributeValues, isConf, tableDetails, false, toreturn);
			}
		}
	}
}
