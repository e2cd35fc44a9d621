package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;

public final class DBUtil{

	public static HashMap<String, ArrayList> taborderList; //No I18N

	public static void reloadOrderedTabIdList(String username,String userid){
		ResultSet res = null;
		PreparedStatement ps = null;
		String taborderquery = null;
		try{
			// TABORDER sorting makes each list follow tab order. Because of the LEFT JOIN, TABNAME
			// and TABLINK are null when AM_TABS has no matching TABID.
			taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE,taborder.USERID from AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=? order by  taborder.USERID,TABORDER"; //No I18N
			ps = AMConnectionPool.getPreparedStatement(taborderquery);
			// A userid that does not parse is caught and printed, and the cached map is left
			// unchanged.
			ps.setLong(1, Long.parseLong(userid.trim()));
			res = AMConnectionPool.executeQuery(ps);
			ArrayList alllst = new ArrayList();
			String userId = "0"; //No I18N
			while (res.next()) {
				// Every entry holds six values in a fixed order that readers index by position:
				// name, tab id, link, tab type, view type, user id.
				ArrayList sub = new ArrayList();
				sub.add(res.getString(1));
				sub.add(res.getString(2));
				sub.add(res.getString(3));
				sub.add(res.getString(4));
				sub.add(res.getString(5));
				sub.add(res.getString(6));
				userId = res.getString(6);
				alllst.add(sub);
			}
			// The key takes the USERID of the last row read. With no rows it stays "0", so an
			// empty list is stored under username_0 rather than under the requested id.
			taborderList.put(username.toLowerCase()+"_"+userId, alllst); // No I18N
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(res, ps);
		}
	}

	/**
	 * 
	 * @param haid
	 * @param masRange
	 * @return Here we will return all the RESOURCEID's under the particular RANGE 
	 * 		and under the AdminServer otherwise RANGE
	 */
	public static Hashtable<String,JSONArray> getMonitorsInAdminMG(String haid,String masRange){
		String masConditionQuery = "";
		// With no masRange, the lower bound becomes RANGE itself and no upper bound is added, so
		// every child above RANGE is returned.
		if(masRange != null){
			masConditionQuery = " AND CHILDID < ?";
		}else{
			masRange = EnterpriseUtil.RANGE+"";
		}
		Hashtable<String,JSONArray> table = new Hashtable<String,JSONArray>();
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+"'"+AMSecurityUtil.parseLong(haid,false)+"'"+" AND CHILDID>?"+masConditionQuery;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(masRange.trim()));
			if(masConditionQuery.length() > 0){
				// The upper bound is built by appending the digits of RANGE to the digits of
				// masRange, not by adding them. For example, masRange "3" with a RANGE of 1000
				// gives 31000, so the filter is 3 < CHILDID < 31000.
				ps.setLong(2, Long.parseLong(masRange.trim()+EnterpriseUtil.RANGE));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String resourceID = rs.getString(1);
				// Children are grouped by managed server index. An id outside int range throws
				// NumberFormatException, which is caught below, and the groups built so far are
				// still returned.
				String masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID))+"";	
				JSONArray jsArr = table.get(masId);
				if(jsArr!=null){
					jsArr.put(resourceID);
				}else{
					jsArr = new JSONArray();
					jsArr.put(resourceID);
					table.put(masId, jsArr);
				}
			}
		}
		catch(SQLException | NumberFormatException e){
			AMLog.debug("[ClassName:DBUtil, MethodName:getMonitorsInAdminMG()] Error while getting the monitors associated to the monitor group with id:"+haid+" \nError Message:"+e.getMessage());
			e.printStackTrace();
		} finally {
			try{
				if(rs != null){
					rs.close();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(ps);
		}
		return table;
	}
	
	public static void addMonitorsAssociatedToAdminMGForDependency(String mgResourceID,JSONArray resourceList, boolean checkDependency){
		// The flag is stored as 1 or 0 in CHECKDEPENDENCY.
		int checkDependencyVal = checkDependency ? 1 : 0;
		int resLen = resourceList != null ? resourceList.length() : 0;
		if(resourceList != null && resLen > 0){
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("insert into AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS(RESOURCEID,MG_RESOURCEID,CHECKDEPENDENCY) values (?,?,?)");
				for(int i=0;i<resLen;i++){
					// An element that fails to parse is logged and skipped, so the remaining rows
					// are still batched.
					try{
						ps.setLong(1, Long.parseLong(resourceList.getString(i)));
						ps.setLong(2, Long.parseLong(mgResourceID));
						ps.setInt(3, checkDependencyVal);
						ps.addBatch();
					}catch(Exception e){
						AMLog.debug("[addMonitorsAssociatedToAdminMGForDependency]Error while creating an insert statement for values : "+resourceList.getString(i)+","+mgResourceID);
						e.printStackTrace();
					}
				}
				ps.executeBatch();
				ps.clearBatch();
			} catch (SQLException e) {
				// The duplicate check matches the driver's message text "Duplicate key". Whether
				// rows after the duplicate were applied depends on the driver.
				if(e instanceof BatchUpdateException && e.getMessage().indexOf("Duplicate key")!=-1){
					// already associated entries are silently ignored
				}else{
					e.printStackTrace();
				}
			}catch(JSONException jsex){
				jsex.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	/**
	 * This removes the resource from every monitor group. One unparsable element aborts the whole
	 * batch before anything is executed.
	 */
	public static void deleteMonitorsAssociatedToAdminMGForDependency(JSONArray resourceList){
		String query = "DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID=?";
		int resLen = resourceList != null ? resourceList.length() : 0;
		if(resourceList != null && resLen > 0){
			PreparedStatement ps = null;
			try{
				ps = AMConnectionPool.getPreparedStatement(query);
				for(int i=0;i<resLen;i++){
					ps.setLong(1, Long.parseLong(resourceList.getString(i).trim()));
					ps.addBatch();
				}
				ps.executeBatch();
				ps.clearBatch();
			}catch(SQLException e){
				e.printStackTrace();
			}catch(JSONException jsex){
				jsex.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	/**
	 * The delete is limited to one monitor group. Any bad element or bad mgResourceID aborts the
	 * entire batch.
	 */
	public static void deleteMonitorsAssociatedToAdminMGForDependency(String mgResourceID,JSONArray resourceList){
		int resLen = -1;
		if(resourceList != null && (resLen=resourceList.length()) > 0){
			PreparedStatement ps = null;
			try{
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE MG_RESOURCEID=? AND RESOURCEID=?");
				try{
					for(int i=0;i<resLen;i++){
						ps.setLong(1, Long.parseLong(mgResourceID));
						ps.setLong(2, Long.parseLong(resourceList.getString(i)));
						ps.addBatch();
					}
					ps.executeBatch();
					ps.clearBatch();
				}catch(Exception ex){
					AMLog.debug("[deleteMonitorsAssociatedToAdminMGForDependency]Error while creating the delete statement for values : "+resourceList.toString()+","+mgResourceID);
					ex.printStackTrace();
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	public static boolean isMonitorAssociatedInAdminDependentConfiguredMG(String resourceid){
		String query = "SELECT CHECKDEPENDENCY FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID=?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean dependencyExists = false;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is read, and with no ORDER BY it can come from any group. The
			// result is false when there is no row or an error occurs.
			if(rs.next()){
				dependencyExists = rs.getBoolean(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return dependencyExists;
	}
	
	/**
	 * The result maps subgroup id, then managed server index, to the child ids. A
	 * NumberFormatException from parseInt is not caught and propagates.
	 */
	public static Hashtable<String, Hashtable<String, JSONArray>> getAllMonitorsUnderSubGroupForMonitorGroup(String monitorGroupID, boolean onlyFromAdminServer){
		ResultSet rs = null;
		Hashtable<String, Hashtable<String,JSONArray>> toRet=new Hashtable<String, Hashtable<String,JSONArray>>();
		try {
			String query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT CHILDID AS SUBGROUP FROM AM_PARENTCHILDMAPPER WHERE  PARENTID='"+AMSecurityUtil.parseLong(monitorGroupID,false)+"'";
			// This limits the subgroups in the inner query to ids below 10000000, not the monitors
			// under them.
			if(onlyFromAdminServer){
				query += " AND CHILDID < 10000000";
			}
			// The closing bracket of the subquery must be appended after the optional condition.
			query += ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String parentID = rs.getString(1);
				String childID = rs.getString(2);
				String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(childID))+"";
				Hashtable<String, JSONArray> table = toRet.get(parentID);
				if(table == null){
					table = new Hashtable<String,JSONArray>();
				}
				JSONArray jsArr = table.get(masID);
				if(jsArr == null){
					jsArr = new JSONArray();
				}
				jsArr.put(childID);
				table.put(masID, jsArr);
				toRet.put(parentID, table);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/**
	 * The first match is returned. A null argument, a port that does not parse, any error or no
	 * match all give null.
	 */
	public static String getResourceidForIP(String ipaddress,String port,String resourceType){	
		String resourceId = null;
		String query = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			if((ipaddress != null) && (port != null) && (resourceType != null)){
				query = "select RESOURCEID from AM_ManagedObject,CollectData where TARGETADDRESS=? and APPLNDISCPORT=? and TYPE=? and "+
							"AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, ipaddress);
				ps.setLong(2, Long.parseLong(port));
				ps.setString(3, resourceType);
				rs = ps.executeQuery();
				if(rs.next()){
					resourceId = String.valueOf(rs.getLong("RESOURCEID"));
				}
			}
		}catch(Exception ez){
			ez.getMessage();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceId;
	}
	
	/**
	 * Ids are read as int and returned as strings. Errors are printed and rethrown after the
	 * result set is closed.
	 */
	public static ArrayList getChildIdsFromParentChildMapper(int parentId) throws Exception{
		ResultSet rs=null;
		ArrayList childIds = new ArrayList();
				try{
					String query = "SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+parentId;
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						Integer childId =rs.getInt(1);
						childIds.add(childId.toString());
					}
				} catch(Exception e){
					e.printStackTrace();
					throw e;
				}
				finally{
					AMConnectionPool.closeStatement(rs);
				}
			return childIds;
	}
	
	public static boolean isChildType(String attribId){
		boolean toreturn=false;
		try{
			int attType=0;
			String parentAttId=attribId;
			try{
				String[] attributeDetails = DBUtil.getAttributeDetails(attribId);
				attType=Integer.parseInt(attributeDetails[0]);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// attType stays 0 when the lookup fails, which sends it down the parent lookup path.
			// Only type 2 uses the given id directly.
			if(attType!=2){
				parentAttId=ReportDataUtilities.getParentAttributeID(attribId);
			}
			ArrayList attList = DBUtil
					.getRows("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ManagedResourceType,AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY"
							+ " where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and"
							+ " PARENTID=ATTRIBUTEID and CHILDID=" + AMSecurityUtil.parseLongtoStr(parentAttId,false));
			if(attList!=null && attList.size()>0){
				toreturn=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	}

	/**
	 * The result is "(id1,id2,...)" for use in an SQL IN clause, or null when nothing matches or
	 * an error occurs.
	 */
	public static String getResIdsForSimilarResType(String resType){
		String toreturn = null;
		try{
			PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT distinct AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=?");
			ps.setString(1, resType);
			ArrayList<String> resList = DBQueryUtil.getRowsForSingleLongColumn(ps);
			if(resList.size() > 0){
				toreturn = "("+String.join(",", resList)+")";
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	}
	
	/**
	 * The result is -1 when the attribute is not found or any error occurs. Exceptions are
	 * printed, not thrown.
	 */
	public static int getAttributeId(String resourceType, String attributeName) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int attributeId=-1; 
		try
		{
			String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTE=?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, attributeName);
			rs = ps.executeQuery();

			if(rs.next()){
				attributeId = rs.getInt(1);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return attributeId;
	}

	public static ArrayList getAttNamesForAttids(String resourceType,String []attributeids) throws Exception{
		return getAttNamesForAttids(resourceType,attributeids,false);
	}
	
	/**
	 * Ids are bound from parameter 2, after the resource type. Unknown ids are left out, and
	 * result order need not follow input order.
	 */
	public static ArrayList getAttNamesForAttids(String resourceType,String []attributeids,boolean isToUppercase) throws Exception{
		ArrayList attnames = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs=null;
		String quote="'";
		try{
			String query = "SELECT ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTEID"+DBQueryUtil.getInPreparedStmt(attributeids.length);
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, attributeids, 2);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				if(isToUppercase){
					attnames.add(rs.getString("ATTRIBUTE").toUpperCase());
				}else{
					attnames.add(rs.getString("ATTRIBUTE"));
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attnames;
	}
	
	public static HashMap getAttidsForAttnames(String resourceType,String []attributeNames) throws Exception{
		HashMap<String,Integer> attnameid= new HashMap<String, Integer>() ;
		PreparedStatement ps = null;
		ResultSet rs=null;
		try{
			StringBuffer query = new StringBuffer("SELECT ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?");
            query.append(" AND ATTRIBUTE");
            query.append(DBQueryUtil.getInPreparedStmt(attributeNames.length));
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setString(1, resourceType);
            // The parameter index is offset by 2 because index 1 holds the resource type.
            for(int i=0;i<attributeNames.length;i++){
            	ps.setString(i+2, attributeNames[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
    	    	attnameid.put(rs.getString("ATTRIBUTE"), rs.getInt("ATTRIBUTEID"));
    	    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	    return attnameid;
	}
	
	public static Long[] getResourceIdForType(String[] resourceTypes) throws SQLException{
		return getResourceIdForType(resourceTypes, null);
	}

	public static Long[] getResourceIdForType(String[] resourceTypes, String resIds) throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Long[] resourceIds = null;
		try {
			StringBuilder query = new StringBuilder();
			String[] resIDs = null;
			int resourceIdsLength = 0, resourceTypeLength = resourceTypes.length;
			query.append("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE").append(DBQueryUtil.getInPreparedStmt(resourceTypeLength));
			// A null or blank resIds adds no id filter.
			if (resIds != null && !"".equals(resIds.trim())) {
				query.append(" AND RESOURCEID").append(
						DBQueryUtil.getInPreparedStmt(resourceIdsLength = (resIDs = resIds.split(",")).length));
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0; i<resourceTypeLength; ps.setString(i+1, resourceTypes[i++]));
			// resource id parameters follow the resource type parameters
			for(int i=0; i<resourceIdsLength; ps.setLong(++resourceTypeLength, Long.parseLong(resIDs[i++])));
			rs = AMConnectionPool.executeQuery(ps);
			List<Long> list = new ArrayList<Long>();
			while (rs.next()) {
				list.add(rs.getLong("RESOURCEID"));
			}
			// An empty array means no match. Null is returned only when an exception was caught.
			resourceIds = list.toArray(new Long[list.size()]);
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getResourceIdForType :: Exception while fetcing the resourceId for the given resource Type: "
					+ resourceTypes + " :: ResourceId: " + resIds + ". Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIds;
	}
	
	/**
	 * Null elements are skipped and the trailing comma is removed. For example, {1, null, "a"}
	 * with quoting gives "'1','a'". Values are not escaped.
	 */
	public static String getAsCSV(Object[] objects, boolean quote){
		if(objects == null || objects.length == 0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Object o : objects){
			if(o != null){
				if(quote){
					sb.append('\'').append(o.toString()).append('\'');
				}else{
					sb.append(o.toString());
				}
				sb.append(',');
			}
		}
		if(sb.length() > 0 && sb.charAt(sb.length() - 1) == ','){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	public static List<HashMap> getAllMOs(String resourceType) { 
		String query = "select RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME from AM_ManagedObject where TYPE=?"; // No I18N
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		List<HashMap> allMOsList = new ArrayList<HashMap>();
                try{
                     ps = AMConnectionPool.getPreparedStatement(query);
                     ps.setString(1, resourceType);
		     resultSet = AMConnectionPool.executeQuery(ps);
		     while(resultSet.next()) {
		    	allMOsList.add(getHashMapfromResultSetRow(resultSet));
		     }
                }catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
		}
		return allMOsList;
	}

	public static int getCount(String query) {
		int count = 0;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			count = getCount(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}

	/**
	 * This closes the statement it is given, so callers must not reuse it. The result is the first
	 * column of the first row, or 0 when there is no row or an error occurs.
	 */
	public static int getCount(PreparedStatement ps) {
		int count = 0;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}
	
	/**
	 * This maps each monitor group HAID to its Process and Service resource ids, in the order the
	 * rows are read.
	 */
	public static HashMap<String, Vector<String>> getAllProcessAndServiceAssociatedToMG(){
		String query = "SELECT HAID,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.TYPE IN ('Process','Service') AND  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  AND AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID";
		ResultSet rs				 = null;
		HashMap<String, Vector<String>> toRet = new HashMap<String, Vector<String>>();
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String haid = rs.getString(1);
				String resId = rs.getString(2);
				Vector<String> vec = toRet.get(haid);
				if(vec == null){
					vec = new Vector<String>();
					toRet.put(haid, vec);
				}
				vec.add(resId);
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
}
