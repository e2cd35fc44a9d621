/*
 * Database helpers that run SQL through the connections handed out by AMConnectionPool. They
 * delete or look up monitor-group dependency rows, walk the parent/child mapping of groups, and
 * resolve resource ids, attribute ids, display names and group ids. Every method opens and closes
 * its own statement and result set, so no state is shared between calls. Most methods catch their
 * own exceptions, print or drop them, and return an empty, default or partial result instead.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletRequest;

import org.json.JSONArray;
import org.json.JSONException;

public final class DBUtil
{
	
	/**
	 * This method will delete all the monitors associated with the passed Admin MG under the dependency conf.
	 * @param resourceList
	 */
	public static void deleteMonitorsAssociatedToAdminMGForDependency(JSONArray resourceList)
	{
		// With no list or an empty list, nothing runs. Otherwise one placeholder is bound per
		// array entry, so three ids build "IN (?,?,?)".
		String query = "DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID IN (";
		StringBuffer buff = new StringBuffer();
		int resLen = resourceList != null ? resourceList.length() : 0;
		int i=0;
		if(resourceList != null &&resLen > 0)
		{
			PreparedStatement ps = null;
			try
			{
				buff.append(query);
				List<String> resourceIds = new ArrayList<String>();
				for(i=0; i < resLen ; i++)
				{
					resourceIds.add(resourceList.getString(i));
					buff.append("?");
					if(i<resLen && i!=resLen-1)
					{
						buff.append(",");
					}
				}
				// The loop always ends with i equal to resLen, so the closing parenthesis is
				// always appended.
				if(resLen == i)
				{
					buff.append(")");
				}
				AMConnectionPool.getInstance();
				ps = AMConnectionPool.getConnection().prepareStatement(buff.toString());
				for(int j = 0; j < resourceIds.size(); j++)
				{
					ps.setString(j + 1, resourceIds.get(j));
				}
				ps.executeUpdate();
			}
			catch (SQLException e) 
			{
				// Failures are only printed, so the caller cannot tell whether any rows were
				// deleted.
				e.printStackTrace();
			}
			catch(JSONException jsex){
				jsex.printStackTrace();
			}catch(Exception e){
			    e.printStackTrace();
			}
			finally
			{
				closePreparedStatement(ps);
			}
		}
	}

	/**
	 * Does nothing for null and prints any close error instead of throwing it, so callers can use
	 * it in finally blocks.
	 */
	private static void closePreparedStatement(PreparedStatement ps)
	{
		if(ps != null)
		{
			try
			{
				ps.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a comma-separated list of question marks, so a count of 3 gives "?,?,?" and a count
	 * of 0 gives an empty string.
	 */
	private static String placeholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; i++)
		{
			if(i > 0)
			{
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}
	
	/**
	 * Deletes the dependency entries of the passed Admin MG, only for the passed monitors when any are given.
	 * @param mgResourceID
	 * @param resourceList
	 */
	public static void deleteMonitorsAssociatedToAdminMGForDependency(String mgResourceID,JSONArray resourceList){
		// With a null or empty list, every row of the group is deleted. Otherwise only the listed
		// monitors are deleted.
		String query = "DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE MG_RESOURCEID=?";
		int resLen =0;
		List<String> resourceIds = new ArrayList<String>();
		if(resourceList != null &&(resLen = resourceList.length()) > 0){
			StringBuffer buff = new StringBuffer();
			query += " AND RESOURCEID IN (";
			try{
					buff.append(query);
					int i = 0;
					for(i=0; i < resLen ; i++)
					{
						resourceIds.add(resourceList.getString(i));
						buff.append("?");
						if(i<resLen && i!=resLen-1)
						{
							buff.append(",");
						}
					}
					if(resLen == i)
					{
						buff.append(")");
					}
					query = buff.toString();
			}
			catch(JSONException jsex){
				jsex.printStackTrace();
				return ;
			}
		}
		PreparedStatement ps = null;
		try
		{
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			// The group id takes parameter 1, so the monitor ids are bound from index 2 onward.
			ps.setString(1, mgResourceID);
			for(int j = 0; j < resourceIds.size(); j++)
			{
				ps.setString(j + 2, resourceIds.get(j));
			}
			ps.executeUpdate();
		}
		catch (SQLException se) 
		{
			se.printStackTrace();
		}
		finally
		{
			closePreparedStatement(ps);
		}
	}

	
	/**
	 * This method contains the logic to filter out the resourceid is associated to the Admin Dependency Configured MG
	 * 
	 * @param resourceid
	 * @return true
	 * 			returns true if associated and also it is getting checked for dependency in poller.
	 * 
	 * @return false
	 * 			returns false if not associated.(or) if the associated MG is not getting checked for its dependency.
	 */
	public static boolean isMonitorAssociatedInAdminDependentConfiguredMG(String resourceid)
	{
		String query = "SELECT CHECKDEPENDENCY FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID=?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean dependencyExists = false;
		try
		{
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, resourceid);
			rs = ps.executeQuery();
				
			// Only the first matching row is read. If there is no row or an SQL error occurs, the
			// result stays false.
			if(rs.next())
			{
				dependencyExists = rs.getBoolean(1);
			}
	
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(rs!=null)
			{
				try
				{
					rs.close();
				}
				catch(Exception er)
				{
					er.printStackTrace();
				}
			}
			closePreparedStatement(ps);
		}
		return dependencyExists;
	}
	
	
	/**
	 * This method gets the monitors under the sub groups of the passed Monitor Group, grouped by sub group and managed server index.
	 * @param monitorGroupID
	 * @param onlyFromAdminServer
	 * @return
	 */
	public static Hashtable<String, Hashtable<String,JSONArray>> getAllMonitorsUnderSubGroupForMonitorGroup(String monitorGroupID,boolean onlyFromAdminServer){
		// The inner select finds the direct children (subgroups) of the group, and the outer
		// select returns the children of those subgroups.
		String query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT CHILDID AS SUBGROUP FROM AM_PARENTCHILDMAPPER WHERE  PARENTID=?";
		if(onlyFromAdminServer){
			// Limits the subgroups taken from the inner select to ids below 10000000.
			query+= " AND CHILDID < 10000000";
		}
		query+=")";
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		Hashtable<String, Hashtable<String,JSONArray>> toRet = new Hashtable<String, Hashtable<String,JSONArray>>();
		try{
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, monitorGroupID);
			rs = ps.executeQuery();
			while(rs.next())
			{
				String parentID=rs.getString(1);
				String childID=rs.getString(2);
				// A non-numeric CHILDID throws NumberFormatException here, which the SQLException
				// handler does not catch, so it propagates to the caller.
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
				// Tables and arrays that were just created are only stored by these puts. For
				// example, children C1 and C2 on the same server index k under subgroup S end up
				// as S -> {k: [C1, C2]}.
				toRet.put(parentID, table);
			}
		}catch (SQLException e) 
		{
			e.printStackTrace();
		}
		finally{
			try
			{
				if(rs!=null)
				{
					rs.close();
				}
			}catch(Exception er)
			{
				er.printStackTrace();
			}
			closePreparedStatement(ps);
		}
		return toRet;
	}
	
	
	public static String getResourceidForIP(String ipaddress, String port, String resourceType) {
		String resourceId = null;
		String query = null; 
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			// If any argument is null, the query is skipped and null is returned.
			if(ipaddress != null && port != null && resourceType != null){
				query = "select RESOURCEID from AM_ManagedObject,CollectData where TARGETADDRESS=? and APPLNDISCPORT=? and TYPE=? and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
				ps = AMConnectionPool.getConnection().prepareStatement(query);
				ps.setString(1, ipaddress);
				ps.setString(2, port);
				ps.setString(3, resourceType);
				rs=ps.executeQuery();
				// Only the first row is taken. Any exception is swallowed and leaves the result
				// null.
				if(rs.next()){
					resourceId = rs.getString("RESOURCEID");
				}
				AMConnectionPool.closeStatement(rs); 
			}
			return resourceId;
		}catch(Exception ez){
			ez.getMessage();
		}
		finally{
			if(rs != null) AMConnectionPool.closeStatement(rs);
			closePreparedStatement(ps);
		}
		return resourceId;	
	}
		
	public static ArrayList getChildIdsFromParentChildMapper(int parentId) throws Exception
	{
		ResultSet rs = null;
		ArrayList childIds = new ArrayList();
		try {
			AMConnectionPool.getInstance();
			// parentId is an int, so only digits are concatenated into the query.
			String query = "SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+parentId;
			rs = AMConnectionPool.executeQueryStmt(query);	
			while(rs.next())
			{
				Integer childId = rs.getInt(1);
				// Ids are stored as strings. On an error the entries read so far are still
				// returned.
				childIds.add(childId.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs!=null) rs.close();
		}	
		return childIds;
	}


	public static int getAttributeId(String resourceType, String attributeName) throws Exception 
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Stays -1 when no row matches or the query fails.
		int attributeId = -1;
		try {
			AMConnectionPool.getInstance();
			String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTE=?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, attributeName);
			rs = ps.executeQuery();				
			if(rs.next())
			{
				attributeId = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closePreparedStatement(ps);
			if(rs!=null) rs.close();
		}	
		return attributeId;
	}
	
	/**
	 * Same as the two-argument form without the resource id filter.
	 */
	public static Long[] getResourceIdForType(String[] resourceTypes) throws SQLException {
		return getResourceIdForType(resourceTypes,null);
	}
	public static Long[] getResourceIdForType(String[] resourceTypes, String resIds) throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Long[] resourceIds = null;
		try {
			List<String> types = new ArrayList<String>();
			if(resourceTypes != null)
			{
				for(String t : resourceTypes)
				{
					// Null type entries are skipped, so the number of placeholders matches the
					// number of values bound.
					if(t != null)
					{
						types.add(t);
					}
				}
			}
			String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE type in (" + placeholders(types.size()) + ")";
			
			List<Long> ids = new ArrayList<Long>();
			if(resIds!=null && ! resIds.trim().equals(""))
			{
				// Blank parts are skipped, so " 5, ,7" gives [5, 7]. A non-numeric part throws and
				// is caught below, leaving the result null.
				for(String id : resIds.split(","))
				{
					if(id.trim().length() > 0)
					{
						ids.add(Long.valueOf(id.trim()));
					}
				}
				query = query + " and RESOURCEID IN ("+placeholders(ids.size())+")";
			}
			// A scrollable result set is needed for last() and beforeFirst() below.
			ps = AMConnectionPool.getConnection().prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int index = 1;
			for(String t : types)
			{
				ps.setString(index++, t);
			}
			for(Long id : ids)
			{
				ps.setLong(index++, id);
			}
			rs = ps.executeQuery();
			// Moving to the last row makes getRow() the row count, which sizes the array.
			// beforeFirst() then rewinds for the read loop.
			rs.last();
			int rsLength = rs.getRow();			
			rs.beforeFirst();
			resourceIds = new Long[rsLength];
			int count = 0;
			while(rs.next()) {
				resourceIds[count] = rs.getLong(1);
				count++;
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closePreparedStatement(ps);
			if(rs!=null) rs.close();
		}
		return resourceIds;
	}

	public static String getAsCSV(final Object[] objects, final boolean quote) {
		// Null entries are skipped and quote wraps each value in single quotes, so {1, null, "a"}
		// with quote true gives "'1','a'".
		if( objects == null || objects.length == 0) {return "";}

		final StringBuilder sb = new StringBuilder();

		for (final Object o : objects) {
			if (o != null) {
				if (quote) {
					sb.append('\'').append(o.toString()).append('\'');
				} else {
					sb.append(o.toString());
				}

				sb.append(',');
			}
		}

		// Check for Character ',', remove it and return
		if(sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	public static List<HashMap> getAllMOs(String resourceType){
	    	    
	    String query = "select RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME from am_managedobject where TYPE=?";
		ResultSet resultSet = null;
		PreparedStatement ps = null;
		List<HashMap> allMOsList = new ArrayList<HashMap>();
		try 
		{
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, resourceType);
			resultSet = ps.executeQuery();
			while(resultSet.next()){
			    // Each row becomes one map built by getHashMapfromResultSetRow.
			    allMOsList.add(getHashMapfromResultSetRow(resultSet));
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(resultSet);
			closePreparedStatement(ps);
		}
		return allMOsList; 
	}

	
	public static ArrayList getResourceidanddspNameForIP(ServletRequest request) {
		ArrayList<String> details = new ArrayList<String>();
		ResultSet rs = null;
		String query = null;
		String conPort ="";
		try
		{
			String montype = request.getParameter("type"); 
			request.getParameter("os"); 
			String host = request.getParameter("host"); 
			String port = request.getParameter("port"); 
			String type = "";
			// Resolves the host to an IP address. An unknown host throws, and the exception is
			// caught, so an empty list is returned.
			host=InetAddress.getByName(host).getHostAddress();
			
			if(montype != null){
				// Maps the requested monitor type to a COMPONENTNAME value. "servers" matches only
				// when os is "Linux", Memcached is delegated, and any other type returns an empty
				// list.
				if(montype.equalsIgnoreCase("Java Runtime")){
					type = "JDK1.5";
				}else if(montype.equalsIgnoreCase("mysql")){
					type = "MYSQL";
				}
				else if(montype.equalsIgnoreCase("servers") && request.getParameter("os").equals("Linux")){
					type = "HOST";
				}else if(montype.equalsIgnoreCase("Service Monitoring")){
					type = "PORT";
				}
				else if(montype.equalsIgnoreCase("Memcached")){
					return details=getconfResourceidanddspNameForIP(host,port,"Memcached");
				}
				else{
					return details;
				}
				
				// Only these three types filter on port. A HOST lookup matches by address and
				// component alone.
				if(montype.equalsIgnoreCase("Java Runtime") || montype.equalsIgnoreCase("mysql") || montype.equalsIgnoreCase("Service Monitoring")){
					// the port comes from the request, so only a number goes into the query
					conPort = " and APPLNDISCPORT="+Integer.parseInt(port.trim());
				}
				
				query = "select RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject, CollectData where TARGETADDRESS='"+host +"'  and COMPONENTNAME='"+type+"' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME"
				+conPort;
							
				rs=AMConnectionPool.executeQueryStmt(query);
				// The list holds the resource id and display name of the first match only, or
				// stays empty.
				if(rs.next()){
					details.add(rs.getString(1));
					details.add(rs.getString(2));
				}
				AMConnectionPool.closeStatement(rs); 
			}
			return details;
		}catch(Exception e){
			e.getMessage();
		}
		finally{
			if(rs!=null) AMConnectionPool.closeStatement(rs); 
		}
		return details;
	}
	
	/*get resource id and display name of the monitor of the passed type with the given host and port*/
	public static ArrayList getconfResourceidanddspNameForIP(String host,String port,String type) {
		ArrayList<String> details = new ArrayList<String>();
		ResultSet rs = null;
		String query = null;
		String typeId=null;
		PreparedStatement ps = null;
		try
		{
			// The TYPEID selects which AM_ARGS_ table is read next.
			query="select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, type);
			rs=ps.executeQuery();
			if(rs.next()){
				typeId=rs.getString("TYPEID");
			}
			AMConnectionPool.closeStatement(rs); 
			closePreparedStatement(ps);
			// Nulling ps stops the finally block from closing the same statement again.
			ps = null;
			query = "select arg.RESOURCEID,arg.HostName,arg.Port,mo.DISPLAYNAME from AM_ARGS_"+typeId+" arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				// The stored HostName is resolved to an IP before comparing, because the caller
				// passes an already-resolved address. The port is compared as a string.
				if(InetAddress.getByName(rs.getString("HostName")).getHostAddress().equals(host) && rs.getString("Port").equals(port)){
					// Every matching monitor adds an id/name pair, so two matches give [id1,
					// name1, id2, name2].
					details.add(rs.getString("RESOURCEID"));
					details.add(rs.getString("DISPLAYNAME"));
				}
			}
			AMConnectionPool.closeStatement(rs); 
		}catch(Exception e){
			e.getMessage();
		}
		finally{
			if(rs!=null) AMConnectionPool.closeStatement(rs); 
			closePreparedStatement(ps);
		}
		return details;
	}
	
	public static String getHaid(String name,String uri){
		ResultSet rs = null;
		// "1" is returned when no row matches or an error occurs, including a null uri.
		String haid="1";
		String type="0";
		PreparedStatement ps = null;
		try {
			// Only the literal "0" or "1" is concatenated into the query. Delete requests for
			// subgroups look up TYPE 1.
			if(uri.contains("subgroup/delete")){
				type="1";
			}
			ps = AMConnectionPool.getConnection().prepareStatement("select HAID from AM_HOLISTICAPPLICATION Ha,AM_ManagedObject Mo where Ha.HAID=Mo.RESOURCEID and Ha.TYPE="+type+" and Mo.RESOURCENAME=?  order by HAID asc");
			ps.setString(1, name);
			rs = ps.executeQuery();
			// Because of the ascending order, the lowest matching HAID is returned.
			if(rs.next()){
				haid = rs.getString("HAID");
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			 try 
			 {
				 AMConnectionPool.closeStatement(rs);
				 if(ps != null) ps.close();
			}
			 catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	return haid;
	}
}
