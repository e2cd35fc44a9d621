package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Static database helpers for dropping columns and constraints, looking up names and ids,
 * reading result rows, and building option lists and child-object lookups.
 */
public final class DBUtil {

	/**
	 * All columns are dropped in one ALTER TABLE. A null table, null array or empty array does
	 * nothing and still returns true.
	 */
	public static boolean dropColumns(String tableName,String[] columnNames) {
		if(tableName != null && columnNames != null && columnNames.length >= 1) {
			try {
				StringBuilder dropQuery = new StringBuilder("ALTER TABLE ").append(tableName); // No I18N
				String dropKey = "";
				if(DBQueryUtil.isPgsql()) {
					dropQuery.append(" DROP COLUMN "+ DBQueryUtil.escapeColumn(columnNames[0])); // No I18N
					dropKey = ", DROP COLUMN "; // No I18N
				}
				else if(DBQueryUtil.isMysql()) {
					dropQuery.append(" DROP "+ DBQueryUtil.escapeColumn(columnNames[0])); // No I18N
					dropKey = ", DROP "; // No I18N
				}
				else if(DBQueryUtil.isMssql()) {
					dropQuery.append(" DROP COLUMN "+ DBQueryUtil.escapeColumn(columnNames[0])); // No I18N
					// SQL Server takes one DROP COLUMN followed by a comma list, so only commas
					// join the rest. For example: ALTER TABLE T DROP COLUMN a,b. PostgreSQL
					// repeats the keyword: DROP COLUMN a, DROP COLUMN b.
					dropKey = ","; // No I18N
					// SQL Server refuses to drop a column that still has a default constraint, so
					// those go first.
					dropDefaultConstraints(tableName, columnNames);
				}
				for(int i = 1; i < columnNames.length; i++) {
					dropQuery.append(dropKey).append(DBQueryUtil.escapeColumn(columnNames[i]));
				}
				AMConnectionPool.executeUpdateStmt(dropQuery.toString());
			}
			catch(Exception e) {
				AMLog.debug("DBUtil.dropColumns() | Exception occured while dropping the columns for the table : " + tableName + " : " + e.getMessage()); // No I18N
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops all default constraints of the given columns in one statement. No statement runs when
	 * none are found, and true is returned.
	 */
	public static boolean dropDefaultConstraints(String tableName,String[] columnNames) {
		try {
			StringBuilder constraints = new StringBuilder("");
			for(String columnName : columnNames) {
				String constraintName = getDefaultConstraint_MSSQL(columnName, tableName);
				if(constraintName != null && !"".equals(constraintName)) { // No I18N
					constraints.append(constraintName.trim()).append(",");
				}
			}
			if(constraints.length() > 0) {
				StringBuilder dropConstraintsQry = new StringBuilder("ALTER TABLE ");
				dropConstraintsQry.append(tableName).append(" DROP CONSTRAINT ");
				// Removes the trailing comma, e.g. "DF_a,DF_b," becomes "DF_a,DF_b".
				dropConstraintsQry.append(constraints.substring(0, constraints.length()-1));
				AMConnectionPool.executeUpdateStmt(dropConstraintsQry.toString());
			}
			return true;
		} 
		catch(Exception e) {
			AMLog.debug("DBUtil.dropConstraints() | Exception occured while dropping the default constraints for the table : " + tableName + " : " + e.getMessage()); // No I18N
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true both after dropping and when isColumnExists reports the column absent; false
	 * only on a failed statement.
	 */
	public static boolean dropColumn(String tableName,String columnName) {
		if(isColumnExists(tableName, columnName)) {
			try{
				if(DBQueryUtil.isMssql()) {
					String constraintName = null;
					constraintName = getDefaultConstraint_MSSQL(columnName, tableName);
					if(constraintName != null && !"".equals(constraintName)){
						AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP CONSTRAINT "+constraintName.trim());
						AMLog.debug("DBUtil.dropColumn() | Droped "+constraintName+" constraint for the "+columnName+" column of "+tableName+" table successfully");
					}
				}
				AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP COLUMN "+columnName);
				AMLog.debug("DBUtil.dropColumn() | Droped "+columnName+" column from "+tableName+" table successfully");
				return true;
			}
			catch(Exception e){
				AMLog.debug("DBUtil.dropColumn() | Droping "+columnName+" column from "+tableName+" table. Exception occured : "+e.getMessage());
				e.printStackTrace();
				return false;
			}
		}
		else {
			AMLog.debug("DBUtil.dropColumn() | "+columnName+" column is not found in "+tableName+" table. So skipping the drop column snippet and returning simply true");
		}
		return true;
	}

	/**
	 * Returns the first matching constraint name, or null when there is none or the lookup fails.
	 */
	public static String getDefaultConstraint_MSSQL(String columnName, String tableName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String constraintName = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select name from sys.default_constraints "
					+ "where parent_object_id = OBJECT_ID(?) AND COL_NAME (PARENT_OBJECT_ID, PARENT_COLUMN_ID)=?");
			ps.setString(1, tableName);
			ps.setString(2, columnName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				constraintName = rs.getString("name");
			}
		}
		catch(Exception e){
			AMLog.debug("DBUtil.getDefaultConstraint() | Getting default constraint for "+columnName+" column. Exception occured : "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return constraintName;
	}

	/**
	 * False both when no row has this id and when the query fails.
	 */
	public static boolean validateBusinessId(long id) {
		ResultSet rs=null;
		boolean toReturn=false;  
		try{
			rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_BUSINESSHOURSDETAILS WHERE ID="+id);

			if(rs.next()){
				toReturn=true;
			}	  
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

    
	public static void filterResourceIdsByGroup(List<String> resIds, List<String> filteredIds, String resourceGroup) {

		if(!resIds.isEmpty()) {
			String resourceIds = resIds.toString();
			// Strips the brackets from List.toString: [1, 2] becomes "1, 2" for the IN list. An
			// empty list is skipped because IN () is not valid SQL.
			resourceIds = resourceIds.substring(1, resourceIds.length()-1);
			
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String query = "SELECT RESOURCEID FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCEGROUP = ? AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID IN (" + resourceIds + ")"; // No I18N
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, resourceGroup);
				rs = AMConnectionPool.executeQuery(ps);

				// Matches are added to the caller's list; nothing is cleared or de-duplicated.
				while(rs.next())
					filteredIds.add(rs.getString("RESOURCEID")); // No I18N
			}
			catch (Exception e) {
				AMLog.debug("Exception in filterResourceIdsByGroup method : " + e.getMessage()); // Noi18N
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	
	/**
	 * Returns "" when the resource has no match or the query fails.
	 */
	public static String getResourceGroup(long resId) {

		ResultSet rs = null;
		String toReturn = "";
		
		try {
			String query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType,AM_ManagedObject WHERE AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID = " + resId; // No I18N
			rs = AMConnectionPool.executeQueryStmt(query);

			if(rs.next())
				toReturn = rs.getString("RESOURCEGROUP"); // No I18N
		}
		catch (Exception e) {
			AMLog.debug("Exception in getResourceGroup method : " + e.getMessage()); // Noi18N
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	public static int getTotalEUMAgentCount() {
		ResultSet rs = null;
		int rbmagentcount = 0;
		try {
			// Counts only agents whose AGENTID is above
			// EnterpriseUtil.getDistributedStartResourceId(); 0 on error.
			rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_RBMAGENTDATA where AGENTID>"+EnterpriseUtil.getDistributedStartResourceId());
			if(rs.next()) {
				rbmagentcount=rs.getInt(1);
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil.getTotalEUMAgentCount | Exception while fetching the count of EUMAgents. Exception="+e.getMessage());
			e.printStackTrace();
		} 
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		return rbmagentcount;
	}
	
	/**
	 * The global config key marks a one-time change; once it reads true the method returns at
	 * once. With no monitors the key is still set, so later calls skip. After an update failure or
	 * a typeId of -1 the key stays unset and the next call tries again.
	 */
	public static void updateARGSColumnValue(String monitorType, String columnToBeUpdated, String valueToBeUpdated, String globalKey) {
		if(getGlobalConfigValueasBoolean(globalKey)) {
			return;
		}
		
		AMLog.debug("Inside updateARGSColumnValue()::Key="+globalKey+";;valueToBeUpdated="+valueToBeUpdated+";;monitorType="+monitorType+";;column="+columnToBeUpdated);
		
		String updateQuery = null;
		try
		{
			List<HashMap> listOfExistingMOs = getAllMOs(monitorType);
			if (listOfExistingMOs == null || listOfExistingMOs.isEmpty()) {
				AMLog.debug("Inside updateARGSColumnValue():: No existing MOs for Monitor type="+monitorType);
				insertIntoGlobalConfig(globalKey, "true"); // NO I18N
			}
			else {
				AMLog.debug("Inside updateARGSColumnValue():: MOs are present for Monitor type="+monitorType);
				int typeID = Integer.parseInt(Constants.getTypeId(monitorType));

				if(typeID != -1) {
					// Appends to every row, e.g. a value "x" turns "a,b" into "a,b,x".
					updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn(columnToBeUpdated)+" = concat("+DBQueryUtil.escapeDBColumn(columnToBeUpdated)+", '"+","+valueToBeUpdated+"')"; // No I18N
					AMConnectionPool.executeUpdateStmt(updateQuery);
					insertIntoGlobalConfig(globalKey, "true"); // NO I18N
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil::updateARGSColumnValue()::Exception occurred="+e.getMessage()+"UpdateQuery="+updateQuery+"::Key="+globalKey);
		}
	}
	
    /**
     * Returns a comma-joined list of Health attribute ids for child types of the given parent
     * type. An exception returns whatever was built so far.
     */
    public static String getChildMonitorHealthId(String parentMonitorType){
    	StringBuffer childHealthId =new StringBuffer();
    	ResultSet rs = null;
		PreparedStatement ps = null;
		// Pre-configured child monitor type and corresponding attribute ID
		Map<String,List<String>> preConfChildHealthIdMap = new HashMap<String,List<String>>();  
		preConfChildHealthIdMap.put("WEBLOGIC-server", Arrays.asList("251","6102"));                                                                               // No I18N
		preConfChildHealthIdMap.put("WLS-Cluster", Arrays.asList("218","6102"));                                                                                   // No I18N
    	try{
			ps = AMConnectionPool.getConnection().prepareStatement("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES, AM_MONITOR_TYPES where AM_ATTRIBUTES.resourcetype=AM_MONITOR_TYPES.TYPENAME and AM_MONITOR_TYPES.PARENTTYPE=? AND AM_ATTRIBUTES.ATTRIBUTE='Health'"); // No I18N
			ps.setString(1, parentMonitorType);
			rs = ps.executeQuery();
			// Count starts at 1, so count > 1 means an id was already written and a comma is
			// needed.
			int count =1;
			while(rs.next()){
				if (count > 1){
					childHealthId.append(",");  // No I18N
				}
				childHealthId.append(rs.getLong(1));
				count ++;
			}
			if(preConfChildHealthIdMap.containsKey(parentMonitorType)){
				if (count > 1){
					childHealthId.append(",");  // No I18N
				}
				// List.toString gives "[251, 6102]"; cutting the brackets leaves "251, 6102",
				// which is appended after any queried ids.
				childHealthId.append(preConfChildHealthIdMap.get(parentMonitorType).toString().substring(1, preConfChildHealthIdMap.get(parentMonitorType).toString().length() - 1));
				count ++;
			}
			// With no queried or preconfigured id the result is "0", so the returned string is
			// never empty.
			if(count == 1){
			   childHealthId.append("0");          // No I18N
			}
		}
    	catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
        return childHealthId.toString();
    }
    
    public static String returnThresholdName(long thresholdID) {
		String name = null;
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
            ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_THRESHOLDCONFIG WHERE ID=?");  // No I18N
            ps.setLong(1,thresholdID);
            rs = ps.executeQuery();
            if(rs.next()) {
                name = rs.getString("NAME");                       // NO I18N
            }
        }
        catch(Exception e) {
            AMLog.debug("AdminActions : returnThresholdName => Exception occurred while getting threshold name for ID =>"+thresholdID); // No I18N
            e.printStackTrace();
        } finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return name;
	}
    
    public static String returnAnomalyName(long anomalyID) {
		String name = null;
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ANOMALYDETECTIONDETAILS WHERE ID=?");  // No I18N
			ps.setLong(1,anomalyID);
			rs = ps.executeQuery();
			if(rs.next()) {
				name = rs.getString("NAME"); // NO I18N
			}
		} catch(Exception e) {
			AMLog.debug("AdminActions : returnAnomalyName => Exception occurred while getting threshold name for ID =>"+anomalyID); // No I18N
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return name;
	}
	
	/**
	 * Every cell comes back as a String, or null from getString. Errors end the read, so the list
	 * may be partial or empty. The result set is closed here, but the statement stays with the
	 * caller.
	 */
	public static ArrayList getRows(PreparedStatement prpdStmt) {
		ResultSet set = null;
		ArrayList toReturn = new ArrayList();
		try {
			set = prpdStmt.executeQuery();
			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();
			while (set.next()) {
				ArrayList row = new ArrayList(columncount);
				for(int i=1;i<=columncount;i++){
					int columnType = metadata.getColumnType(i);
					String columnTypeName = metadata.getColumnTypeName(i); 
					String name="";
					  // Types 6 and 8 are java.sql.Types FLOAT and DOUBLE. Both are read through
					  // getFloat, and SQL NULL becomes "-" rather than null.
					  if(columnType == 6 || columnType == 8) {
						name = set.getFloat(i)+"";
						if(set.wasNull()) {
							name ="-";
						}
					}
					else if((DBQueryUtil.isPgsql() && "bytea".equals(columnTypeName)) && set.getObject(i) != null) {
						// On PostgreSQL, non-null bytea columns are turned into text with the
						// platform default charset.
						name = new String(set.getBytes(i));
					}
					else {
						name = set.getString(i);
					}
					row.add(name);  
				}
				toReturn.add(row);
			}
		}
		catch(Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
		return toReturn;
	}

	public static String getOptions(String value, String text, String tableName,boolean distinct, String condition, String ... args) {
		StringBuffer sbf = new StringBuffer();
		PreparedStatement ps = null;
		try {
			ArrayList list = null;
			String query;
			// The distinct form ignores text and condition; each option then uses column 0 as both
			// value and label.
			if(distinct) {
				query = "SELECT " + "distinct(" +value+ ")" + " FROM " +tableName;// No i18n
			}
			else {
				query = "SELECT " + value + "," + text + " FROM " +tableName + " " + condition;// No i18n
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			// Args are bound as strings to the ? placeholders in condition, in order.
			if(args != null && args.length > 0) {
		    	for (int n = 0; n < args.length; n++) {
					ps.setString((n+1), args[n]);
				}
		    }
			list  = DBUtil.getRows(ps);
			for(int i=0;i<list.size();i++) {
				ArrayList row = (ArrayList)list.get(i);
				// Values and labels are HTML-encoded before going into the markup.
				sbf.append("<option value='"+AMSecurityUtil.encodeHTMLAttribute((String)(row.get(0)))+"'>");
				if(distinct) {
					sbf.append(AMSecurityUtil.encodeHTML((String)(row.get(0))));
				}
				else {
					sbf.append(AMSecurityUtil.encodeHTML((String)(row.get(1))));
				}
				sbf.append("</option>");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
	   	}
		return sbf.toString();
	}

  	/**
  	 * Throws on the first entry that does not parse as a long, including a null entry; returns
  	 * normally when all parse.
  	 */
  	public static void checkVectorOfStringAreLong(Vector<String> ids) throws Exception{
  		String id = null;
  		for(int len=0;len<ids.size();len++){
  	  		id = ids.get(len);
  			Long.parseLong(id);
  	  	}
  	}
	
  	/**
  	 * Ids are sent in batches whose comma list stays within 1000 characters. A batch is flushed
  	 * before appending an id that would push past that. With six-digit ids each entry takes 7
  	 * characters: after 142 ids the buffer is 994 long, and 994 + 6 = 1000 is not over, so a 143rd
  	 * is added; the next check (1001 + 6) flushes those 143 ids.
  	 */
  	public static HashSet<Long> getDistinctParentIds(List ids, HashSet<Long> retain) {
		StringBuffer s = new StringBuffer();
		HashSet<Long> toRet = new HashSet<Long>();
		if(ids != null) {
			ResultSet rs = null;
			for(int i=0;i<ids.size();i++) {
				String idAsString = String.valueOf(ids.get(i));
				if(s.length() + idAsString.length() > 1000) {
					try {
						String inParam = s.toString();
						// Drops the trailing comma left by the append below, so the IN list ends
						// with an id.
						inParam = inParam.endsWith(",")?inParam.substring(0, inParam.length() - 1):inParam;
						rs = AMConnectionPool.executeQueryStmt("select distinct PARENTID from AM_PARENTCHILDMAPPER where CHILDID in ("+inParam+")");
						s = new StringBuffer();
						while(rs.next()) {
							toRet.add(rs.getLong("PARENTID"));
						}
					}
					catch(Exception e) {
						AMLog.debug("[DBUtil][getDistinctParentId] Error occured in executing the sql: " + s);
						e.printStackTrace();
					}
					finally {
						AMConnectionPool.closeResultSet(rs);
					}
				}
				s.append(idAsString+",");
			}
			if(s.length() > 0) {
				try {
					String inParam = s.toString();
					inParam = inParam.endsWith(",")?inParam.substring(0, inParam.length() - 1):inParam;
					rs = AMConnectionPool.executeQueryStmt("select distinct PARENTID from AM_PARENTCHILDMAPPER where CHILDID in ("+inParam+")");
					while(rs.next()) {
						toRet.add(rs.getLong("PARENTID"));
					}
				}
				catch(Exception e) {
					AMLog.debug("[DBUtil][getDistinctParentId] Error occured in executing the sql: " + s);
					e.printStackTrace();
				}
				finally {
					AMConnectionPool.closeResultSet(rs);
				}
			}
			// A null or empty retain set means no filtering; otherwise only parent ids also
			// present in retain are kept.
			if(retain != null && !retain.isEmpty()) {
				toRet.retainAll(retain);
			}
			return toRet;
		}
		// Null is returned only for a null list; an empty list gives an empty set.
		return null;
	}	
  	
  	public static String getColumnDataType(String tableName, String columnName) {
  		String dataType = "";
  		String query = "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME =? AND COLUMN_NAME =?";
  		PreparedStatement ps = null;
  		ResultSet rs = null;
  		try {
  			// PostgreSQL stores unquoted names in lowercase in information_schema, so the lookup
  			// keys are lowercased to match.
  			if (DBQueryUtil.isPgsql()) {
  				tableName = tableName.toLowerCase();
  				columnName = columnName.toLowerCase();

  			}
  			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, tableName.trim());
			ps.setString(2, columnName.trim());
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				dataType = rs.getString(1);
			}
  		} catch (Exception e) {
			e.printStackTrace();
		}
  		finally {
  			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
  		}
		// Returns "" when the column is not found or the query fails; the type name is always
		// lowercased.
		return dataType.toLowerCase();
	}
	
	
	public static List<String> getChildMODisplayNames(String parentId, String resourceType) {
		List<String> childMO = new ArrayList<>();
		ResultSet rs = null;
		PreparedStatement ps = null;

		String childResIdQuery = "SELECT DISPLAYNAME FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
		AMLog.debug("Query to determine the child list :" + childResIdQuery);
		try{
			ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
			ps.setString(1, resourceType);
			// A parentId that does not parse as a long ends in the catch and returns an empty
			// list.
			ps.setLong(2, Long.parseLong(parentId));
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()){
				childMO.add(rs.getString(1));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return childMO;
	}
	
	public static Map<String, Long> getChildMOResourceNamesWithResourceId(long parentId, String resourceType) {
		Map<String, Long> childMO = new HashMap<>();
		ResultSet rs = null;
		PreparedStatement ps = null;

		String childResIdQuery = "SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?"; // No I18N
		AMLog.info("Query to determine the child list :" + childResIdQuery);
		try{
			ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
			ps.setString(1, resourceType);
			ps.setLong(2, parentId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()){
				// Keyed by name, so a later child with the same name replaces the earlier id.
				childMO.put(rs.getString(1), rs.getLong(2));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return childMO;
	}
	
	public static Map<String, Long> getChildMODsiplayNamesWithResourceId(long parentId, String resourceType) {
		Map<String, Long> childMO = new HashMap<>();
		ResultSet rs = null;
		PreparedStatement ps = null;

		String childResIdQuery = "SELECT AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?";
		AMLog.info("Query to determine the child list :" + childResIdQuery);
		try{
			ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
			ps.setString(1, resourceType);
			ps.setLong(2, parentId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()){
				// Keyed by display name; duplicate display names keep only the last row's id.
				childMO.put(rs.getString(1), rs.getLong(2));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return childMO;
	}
	
}
