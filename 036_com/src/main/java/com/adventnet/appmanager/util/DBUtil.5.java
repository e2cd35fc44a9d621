package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p> The <code>DBUtil</code> class provides a set of static methods that execute database queries and return the data in an expected convention.
 * Each method normally returns nested data structure (ArrayList to a set of Hashtables or ArrayLists contains the data)</p>
 */
public final class DBUtil {
    
	private static int insertStmtId;
	private static int parentchildId;
	private static PreparedStatement stmt;
	public static HashMap type3Attributes;
	private static int subGroupLevels ;

    public static Hashtable getParentMGsforChildMGs(java.util.ArrayList haids) {
        return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
	}

	public static Hashtable getParentMGsforChildMGs( String haids){
     	return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
	}
    
    
    public static int getNextRelationshipid(){
    	String mineOrThine = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
    	if(EnterpriseUtil.isAdminServer()){
    		mineOrThine += " where RELATIONSHIPID < "+50000000;
    	}
    	ResultSet result = null;
    	try{
    		result = AMConnectionPool.executeQueryStmt(mineOrThine);
    		if (result.next()){
    			parentchildId = result.getInt(1);
    		}
    	}
    	catch(Exception exc){
    		exc.printStackTrace();
    	}finally{
    		if(result!=null){
    			try{
    				AMConnectionPool.closeStatement(result);
    			}catch(Exception exc){
    				
    			}
    		}
    	}
    	return ++parentchildId;
    }
    
    public static synchronized int insertParentChildMapper(int parentId, int childId){
    	int nextID = -1;
		try
		{
			nextID = getNextRelationshipid();
			stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
			stmt.setInt(1,nextID);
			stmt.setInt(2,parentId);
			stmt.setInt(3,childId);
			stmt.executeUpdate();
		}
		catch(SQLException sql)
		{
			AMLog.fatal("AM_PARENTCHILDMAPPER insertion failed ", sql);
			if((sql.getMessage() != null) && (sql.getMessage().indexOf("PreparedStatement object is closed") != -1))
			{
				try
				{
					stmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)");
					stmt.setInt(1,nextID);
					stmt.setInt(2,parentId);
					stmt.setInt(3,childId);
					stmt.executeUpdate();
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					closePreparedStatement(stmt);
				}
			}
		}
		return nextID;
    }


	/**
	 * This method returns an ArrayList that store the names of actions defined on the attribute
	 * @param resourceId resource id of the monitor
	 * @param attributeId the attribute for the resource
	 * @return the details of an action report
	 */
	public static ArrayList getActionDetails(String resourceId,String attributeId)
	{
		ArrayList actionInfo=new ArrayList();
		ResultSet rs=null;
		PreparedStatement ps=null;
		try
		{
			ps=AMConnectionPool.getConnection().prepareStatement("SELECT NAME FROM AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER "+
					" WHERE AM_ATTRIBUTEACTIONMAPPER.ID=?" +
					" AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE=?" +
					" "+
					" AND AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID");
			ps.setString(1, resourceId);
			ps.setString(2, attributeId);
			rs=ps.executeQuery();
			while(rs.next())
			{
				actionInfo.add(rs.getString("NAME"));
			}
		}catch(SQLException e)
		{
			e.printStackTrace();
			return actionInfo;
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
			closePreparedStatement(ps);
		}
		return actionInfo;
	}

	private static void closePreparedStatement(PreparedStatement ps) {
		if(ps != null) {
			try {
				ps.close();
			} catch(Exception exc) {
			}
		}
	}

	/**
	 * Method to check the type of the Group
	 * @param resourceId: resource id of the group
	 * @return the type of the group, or -1 if it is not found
	 */
	public static int checkMonitorType(String resourceId){
		ResultSet rs=null;
		PreparedStatement ps=null;
		try{
			AMConnectionPool.getInstance();
			ps=AMConnectionPool.getConnection().prepareStatement("SELECT TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");
			ps.setString(1, resourceId);
			rs=ps.executeQuery();
			if(rs.next())
				return rs.getInt("TYPE");
			else
				return -1;
		}catch(Exception e){
			e.printStackTrace();
		} finally
		{
			AMConnectionPool.closeStatement(rs);
			closePreparedStatement(ps);
		}
		return -1;
	}


	/**
	 * Get result fetched by a query into HashMap, with key as specified (null - fetches the first result row alone)
	 * Assumption: Result set will have unique values for the specified key column
	 * @param query
	 * @param key
	 * @param excludes
	 * @return HashMap
	 */
	public static HashMap getResultInHashMap (String query, String key, ArrayList <String> excludes)
	{
		return getResultInHashMap(query, key, excludes, false);
	}
	
	public static HashMap getResultInHashMap (String query, String key, ArrayList <String> excludes, boolean disableMapUpdate)
	{
		HashMap <String, HashMap> toReturn = new HashMap<String, HashMap>();
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData metaData =  rs.getMetaData() ;
			metaData.getColumnCount();
			while(rs.next()) {
				if(key == null)
					return getHashMapfromResultSetRow(rs, excludes);
				if(!disableMapUpdate || !toReturn.containsKey(rs.getString(key)))
					toReturn.put(rs.getString(key), getHashMapfromResultSetRow(rs, excludes));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}
	
	public static HashMap getHashMapfromResultSetRow(ResultSet rs)
	{
	    return getHashMapfromResultSetRow(rs, new ArrayList<String>());
	}
	
	public static HashMap getHashMapfromResultSetRow(ResultSet rs, ArrayList<String> excludes) {
		HashMap<String,String> toReturn = new HashMap<String, String>();
		if(excludes == null) {
			excludes = new ArrayList<String>();
		}
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                if (!excludes.contains(metaData.getColumnName(i))) {
                    toReturn.put(metaData.getColumnName(i), rs.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

	/**
	 * returns Parent Id of an Object (e.g. resource id returned is MSSQLinstance when input of URL resource id)
	 * @param resid - resid of object
	 * @param type - Type of its parent object 
	 * @return parent resid of a childresid.
	 */
	public static String getParentID(int resid, String type) {
		ResultSet rsForQuery = null;
		String parentID = "";
		String parentIDQuery = "select mo.RESOURCEID from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pmo where pmo.childid="+resid+" and mo.RESOURCEID=pmo.PARENTID AND mo.TYPE='" + (type == null ? null : type.replace("'", "''"))+"'"; 
		try {
			rsForQuery = AMConnectionPool.executeQueryStmt(parentIDQuery);
			if(rsForQuery.next()) {
				parentID = rsForQuery.getString("RESOURCEID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return parentID;
		}finally
		{
			AMConnectionPool.closeStatement(rsForQuery);
		}
		return parentID;
	}

	/**
	 * Returns the status updation rule info
	 * @param haid
	 * @return Hashmap
	 */
	public static HashMap getRuleInfo(String haid){
		HashMap ruleInfo=new HashMap();
		ArrayList critical=new ArrayList();
		ArrayList warning=new ArrayList();
		ArrayList down=new ArrayList();
		ResultSet rs=null;
		PreparedStatement ps=null;
		try{
			ps=AMConnectionPool.getConnection().prepareStatement("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, "+
					"ATTRIBUTE_AFFECTED, TARGET_SEVERITY,CONDITION_ID, CONDITION_ATTRIBUTE, "+
					"CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, "+
					"AM_HA_RULE_CONDITION_CONFIG.MESSAGE,"+
					"AM_HARULE.MESSAGE AS RULE_MESSAGE,"+
					"AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS CONDITION_MESSAGE "+
					"FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE "+
					"AM_HARULE.HAID=? AND AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID");
			ps.setString(1, haid);
			rs=ps.executeQuery();
			while(rs.next()){
				ArrayList excludes = new ArrayList();
				excludes.add("MONITORS_SELECTED");
				HashMap hash=getHashMapfromResultSetRow(rs, excludes);
				hash.put("MONITORS_SELECTED", getSelectedMonitors(rs.getString("CONDITION_ID")));
				if(rs.getInt("ATTRIBUTE_AFFECTED")==1 && rs.getInt("TARGET_SEVERITY")==1){
					down.add(hash);
				}else if(rs.getInt("ATTRIBUTE_AFFECTED")==2 && rs.getInt("TARGET_SEVERITY")==1){
					critical.add(hash);
				}else{
					warning.add(hash);
				}
			}
			ruleInfo.put("critical",critical);
			ruleInfo.put("warning",warning);
			ruleInfo.put("down",down);
		}catch(Exception e){
			e.printStackTrace();
			return ruleInfo;
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
			closePreparedStatement(ps);
		}
		return ruleInfo;
	}

	/**
	 * Returns the monitor details associated with the conditions
	 * @param conditionId
	 * @return ArrayList
	 */
	private static ArrayList getSelectedMonitors(String conditionId) {
		ArrayList selectedMOInfo = new ArrayList();
		ResultSet result = null;
		PreparedStatement ps = null;
		try {
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESID FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID=?");
			ps.setString(1, conditionId);
			result = ps.executeQuery();
			while(result.next()){
				selectedMOInfo.add(result.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return selectedMOInfo;
		} finally {
			AMConnectionPool.closeStatement(result);
			closePreparedStatement(ps);
		}
		return selectedMOInfo;
	}

	/**
	 * Method to construct IN condition string queries.
	 * @param ids: List of string ids
	 * @return String appended with ids
	 */
	public static String getInConditonQueryfromList(List<String> ids){
		StringBuffer toReturn = new StringBuffer();
		for(int i=0;i<ids.size();i++){
			toReturn.append("'"+ids.get(i)+"',");
		}
		toReturn.append("''");
		return toReturn.toString();
	}
	/**
	 * Returns the view id for given view
	 * @param viewName
	 * @return
	 */
	public static int getViewID(String viewName){
		int viewID = 0;
		ResultSet viewIDSet = null;
		if(viewName != null && !viewName.equals("")){
			try{
				String viewIDQuery = "select VIEWID from AM_STANDALONE_VIEWDETAILS where VIEWNAME='"+viewName.replace("'", "''")+"'";
				AMConnectionPool.getInstance();
				viewIDSet = AMConnectionPool.executeQueryStmt(viewIDQuery);
				while(viewIDSet.next()){
					viewID = viewIDSet.getInt("VIEWID");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(viewIDSet);
			}
		}
		return viewID;
	}

	/**
	 * This method will return true if IG monitor is associated with the Business service with haid.
	 * @param haid, Business service id
	 * @return boolean
	 */
	public static boolean isIGPresentForBS(String haid){
		boolean isIGPresent = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		if(haid!=null && !haid.equals("")){
			try {
				String query = "select IG_ID from BS_Integ_Info where BS_ID=?";
				AMConnectionPool.getInstance();
				ps = AMConnectionPool.getConnection().prepareStatement(query);
				ps.setString(1, haid);
				rs = ps.executeQuery();
				while(rs.next()){
					String igId = rs.getString("IG_ID");
					if(igId != null && !igId.equalsIgnoreCase("null") && !igId.equals("") && !igId.equals("0")){
						isIGPresent = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				AMConnectionPool.closeStatement(rs);
				closePreparedStatement(ps);
			}
		}
		return isIGPresent;
	}

	private static HashMap loadVMGuestOSMapping(){
		HashMap retMap=new HashMap();
		String query="select * from AM_VM_GUESTOSMAPPING ";
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				retMap.put(rs.getString(1),rs.getString(2));
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return retMap;
	}

	private static HashMap loadEC2InstanceOSMapping(){
		HashMap retMap=new HashMap();
		String query="select * from AM_Amazon_EC2InstanceOSMAPPING ";
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				retMap.put(rs.getString(1),rs.getString(2));
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return retMap;
	}


	public static void checkandinsertConfigurationDetails(HashMap type1Attributes,ArrayList unknownargs,HashMap confdetails,int resid,long coltime){
		//Extracting the configuartion collection attributeid to insert
		String ukey=null;
		String uvalue=null;
		String key=null;
		for(int i=0; i<unknownargs.size(); i++){
			//Extracting the configuration Info key and Info value to store in the HashMap
			Set set = type1Attributes.entrySet(); //Generating the Set to be iterated
			Iterator it = set.iterator();         //Iterating over the Set to extract HashMap key and value
			while(it.hasNext()){
				Map.Entry me = (Map.Entry)it.next();
				ukey=    (String)me.getKey();
				uvalue=  (String)me.getValue();
				if(((String)unknownargs.get(i)).indexOf(ukey,0)!= -1){
					key=((String)unknownargs.get(i)).substring(ukey.length());                   //Stores only the part after the matched key
					confdetails.put(type1Attributes.get(ukey),key);
				}else{
					AMLog.debug("Configurations not present in AM_Attributes table :" +unknownargs.get(i));
				}
			}
		}
		insertConfigurationDetails(confdetails,resid,coltime,false);
	}

	public static void insertConfigurationDetails(Map confdetails,long coltime){
		//Inserts the details of each resource id, mapped through the type 3 attributes
		Set set=confdetails.keySet();
		Iterator i = set.iterator();
		int l=0;
		while(i.hasNext()){
			String strResId=(String)i.next();
			Map h=(HashMap)confdetails.get(strResId);
			insertConfigurationDetails(h,Integer.parseInt(strResId),coltime,true);
		}
	}

	public static void insertConfigurationDetails(Map confdetails,int resid,long coltime,boolean flag){
		//Checking the attribute name for configuration detials
		Map confdetail = new HashMap();
		ResultSet rs=null;
		Statement toinsert = null;
		boolean firsttime=true;
		String confvalue=null;
		String confkey=null;
		String attrID = null;
		String tableName = null;
		String query = null;
		try {
			if(flag){
				Set set = confdetails.entrySet();
				Iterator i = set.iterator();
				int l=0;
				while(i.hasNext()){
					Map.Entry me = (Map.Entry)i.next();
					String confkeys = (String)me.getKey();
					if(type3Attributes.containsKey(confkeys)){
						confdetail.put((String)type3Attributes.get(confkeys),(String)confdetails.get(confkeys));
						if(l==0){
							attrID = (String)type3Attributes.get(confkeys);
						}
						l++;
					}
				}
			}else {
				confdetail = (HashMap) ((HashMap)confdetails).clone();
				attrID = "5089";
			}
			//Getting the tablename for storing configuration details
			query = "select DATATABLE from AM_ATTRIBUTES_EXT where attributeid="+attrID;
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				tableName=rs.getString(1);
			}
			AMConnectionPool.closeStatement(rs);


			toinsert=AMConnectionPool.getConnection().createStatement();
			toinsert.setQueryTimeout(600);

			query = "select * from "+tableName+" where LATEST=1 and RESOURCEID="+resid;
			rs=AMConnectionPool.executeQueryStmt(query);    
			while(rs.next()){
				//If the attribute id is present and value has been changed then the latest column is set to 0 and
				// new entry for this configuration attribute is made in the Info table
				firsttime=false;
				try{
					if(rs.getString("ATTRIBUTEID")!=null && confdetail.containsKey(rs.getString("ATTRIBUTEID")) && String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID"))).equalsIgnoreCase(rs.getString("CONFVALUE"))){
						confdetail.remove(rs.getString("ATTRIBUTEID"));
						continue;
					}else if (rs.getString("ATTRIBUTEID")!=null && confdetail.containsKey(rs.getString("ATTRIBUTEID"))){
						query = "update "+tableName+" set LATEST=0 where RESOURCEID="+resid+ " and ATTRIBUTEID="+rs.getString("ATTRIBUTEID")+" and LATEST=1";
						toinsert.addBatch(query);
						EnterpriseUtil.addUpdateQueryToFile(query);

						confvalue=String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID")));
						confvalue = confvalue.replace("'", "''");
						confkey=rs.getString("ATTRIBUTEID");
						if(DBQueryUtil.getDBType().equals("mysql")) {
							confvalue = FormatUtil.findReplace(confvalue, "\\", "\\\\");
							confkey = FormatUtil.findReplace(confkey, "\\", "\\\\");
						}
						query = "insert into " +tableName+" (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(" +resid+
						",'"+confkey+"','"+confvalue+"',1,"+coltime+")";
						toinsert.addBatch(query);
						confdetail.remove(rs.getString("ATTRIBUTEID"));
					}

				}catch (Exception e){
					e.printStackTrace();
				}
			}

			//If no record present for the server resid in info table or more info to insert then following steps are carried out
			if(firsttime || confdetail.size()>0){
				Iterator it = confdetail.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry)it.next();
					confkey=String.valueOf(pairs.getKey());
					confvalue=String.valueOf(pairs.getValue());
					confvalue = confvalue.replace("'", "''");
					if(DBQueryUtil.getDBType().equals("mysql")) {
						confkey = FormatUtil.findReplace(confkey, "\\", "\\\\");
						confvalue = FormatUtil.findReplace(confvalue, "\\", "\\\\");
					}
					query = "insert into " +tableName+"(RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(" +resid+","+confkey+",'"+confvalue+"',1,"+coltime+")";
					toinsert.addBatch(query);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally 
		{
			try{
				toinsert.executeBatch();
				toinsert.clearBatch();
			}catch(Exception exp){
				exp.printStackTrace();
			}finally{
				try{
					toinsert.close();
				}catch(Exception exp){
				}
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
}
