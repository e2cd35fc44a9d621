package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class DBUtil{

    /**
     * Shared cached insert statement, reused across calls. It is only touched inside the
     * synchronized insertParentChildMapper.
     */
    private static PreparedStatement stmt = null;
    private static int insertStmtId;
    
    /**
     * Holds the last relationship id handed out. It is reloaded from the table on every
     * getNextRelationshipid call.
     */
    private static long parentchildId = 0;
    public static int subGroupLevels;
    /**
     * Stays null until getUserIdForUserName runs. After that the whole map is replaced on each
     * reload rather than merged.
     */
    public static HashMap username_userid_mapping=null;
 


    // Gets the child monitors of the given parent resources
	public static Vector getChildMonitors(Vector parentVec, boolean fetchOnlyMonitors){
		Vector childVec = new Vector();
		String column="PARENTID";
		String condition = getRequiredCondn(column, parentVec);
		String childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID where " + condition;
		// Adding the join to AM_ManagedResourceType keeps only children whose type is listed
		// there.
		if(fetchOnlyMonitors) {
		    childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE where " + condition;
		}

		ResultSet rs;
		try {			
			rs = AMConnectionPool.executeQueryStmt(childResIdQuery);
			while(rs.next())
			{
				childVec.add(String.valueOf(rs.getLong(1)));
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		}	
		return childVec;
	}	

    /**
     * parentId must parse as a long. Otherwise the exception is printed and an empty Vector is
     * returned.
     */
    public static Vector getChildMonitorsMatchingType(String parentId, String resourceType) {
        Vector childVec = new Vector();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String childResIdQuery = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE=? AND PARENTID=?"; //No I18N
        AMLog.debug("Query to determine the child list :"+childResIdQuery);
        try {
            ps = AMConnectionPool.getPreparedStatement(childResIdQuery);
            ps.setString(1, resourceType);
            ps.setLong(2, Long.parseLong(parentId));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childVec.add(String.valueOf(rs.getLong(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childVec;
    }

    /**
     * The parent of the working directory is taken as home; for example, running in /opt/app/bin
     * gives /opt/app. The default icon is returned unless both the user folder and userid.jpg
     * exist.
     */
    public static String getImageStatus(String username,String userid)
    {
        String home = new File(".").getAbsoluteFile().getParentFile().getAbsoluteFile().getParentFile().getAbsolutePath();
        String Dirpath =home+File.separator+"working"+File.separator+"users"+File.separator+username+File.separator;//No I18N
        String f1=Dirpath+userid+".jpg";
        if(new File(Dirpath).exists())
        {
            if(new File(f1).exists())
            {
                return "../users/"+username+"/"+userid+".jpg";//No I18N
            }
            else
            {
                return "../images/icon_user.gif";//No I18N
            }
        }
        else
        {
            return  "../images/icon_user.gif";//No I18N
        }


    }
    /**
     * The map is assigned even when the query fails partway, so it may then be empty or partial.
     */
    public static void getUserIdForUserName()
    {
        HashMap toReturn = new HashMap<String,String>();
        ResultSet set = null;
        String query = "select  username,userid from AM_UserPasswordTable ";//No I18N
        try
        {
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next())
            {
                toReturn.put(set.getString("username"), String.valueOf(set.getLong("userid")));//No I18N
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(set);
        }
        username_userid_mapping=toReturn;

    }

    /**
     * The map must already be loaded; otherwise the null access is caught and printed. Existing
     * usernames are never overwritten.
     */
    public static void updateUserMapping(String username,String userid)
    {
        try
        {
            if(!username_userid_mapping.containsKey(username))
            {
                username_userid_mapping.put(username,userid);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * When no row matches, the given resourceType itself is returned. If several rows match, the
     * last one wins.
     */
    public static String getDisplaynameForResourcetype(String resourceType)

    {
       String query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE=?";//No I18N
       PreparedStatement ps = null;
       ResultSet set = null;
      try
      {
          ps = AMConnectionPool.getPreparedStatement(query);
          ps.setString(1,resourceType);
          set = ps.executeQuery();
          while(set.next())
          {
             resourceType = set.getString("DISPLAYNAME");//No I18N
          }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        return resourceType;
    }

        public static String getDisplaynameforResourceID(String resid)
       {
          return getDisplaynameforResourceID(resid,false);
       }

       /**
        * resid is a comma-separated list of ids. Each id is trimmed and parsed as a long, and any
        * non-numeric id ends the call with "".
        */
       public static String getDisplaynameforResourceID(String resid,boolean ismultiple)
       {
           ResultSet set = null;
           PreparedStatement ps = null;
            String displayname ="";
            try
            {

                String[] resids =resid.split(",");
                int len = resids.length;
                String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID "+DBQueryUtil.getInPreparedStmt(len); //No I18N
                ps = AMConnectionPool.getPreparedStatement(query);
                for(int i=1; i<=len; i++){
                	ps.setLong(i, Long.parseLong(resids[i-1].trim()));
                }
                set= ps.executeQuery();
                // Names are joined with commas in the order the database returns them and are not
                // decoded. The trailing comma is then removed.
                if (ismultiple)
                {
                    StringBuilder dispnames = new StringBuilder();
                    while(set.next())
                    {
                        dispnames.append(set.getString(1)+",");
                    }
                    if(dispnames.length()>0) {
                        displayname = dispnames.substring(0, dispnames.length()-1);
                    }
                }
                else
                {
                    // In single mode only the first row is used, and its name is decoded before it
                    // is returned.
                    if(set.next())
                    {
                        displayname =set.getString("DISPLAYNAME");//No I18N
                        displayname=EnterpriseUtil.decodeString(displayname); //No I18N
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeResultSetandPrepStmt(set, ps);
            }
            return displayname;
       }

    public static List<Long> getResourceIdsForDisplayNames(List<String> displayNames) {
        List<Long> resourceIds = new ArrayList<Long>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A null or empty list returns an empty list without running a query. One name can
            // yield several ids when display names repeat.
            if (displayNames != null && !displayNames.isEmpty()) {
                StringBuilder query = new StringBuilder();
                query.append("SELECT RESOURCEID FROM AM_ManagedObject WHERE DISPLAYNAME "); //No I18N
                query.append(DBQueryUtil.getInPreparedStmt(displayNames.size()));
                ps = AMConnectionPool.getPreparedStatement(query.toString());
                for (int i = 0; i < displayNames.size(); i++) {
                    // setNString is used so names outside the default character set bind
                    // correctly.
                    DBQueryUtil.setNString(ps, i + 1, displayNames.get(i));
                }
                rs = ps.executeQuery();
                while (rs.next()) {
                    resourceIds.add(rs.getLong("RESOURCEID")); //No I18N
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        AMLog.info("DBUtil :: getResourceIdForDisplayNames() :: Given resourceids :: " + resourceIds);
        return resourceIds;
    }

    /**
     * events must hold at least 8 entries in the order used below. A missing or null entry throws
     * inside the try, and the method returns false.
     */
    public static boolean checkandExclude(String[] events)
    {
        boolean excludeEvent=false;
        try
        {

            String hostLogFile = events[0];
            hostLogFile= hostLogFile.toLowerCase().trim();

            String hostEventId = events[1].trim();
            String hostSource = events[2].trim();
            String hostCategory=events[3].trim();
            String hostUser=events[4].trim();
            String hostEventType = events[5].trim().toLowerCase();
            String hostDescription = events[6].trim();
            String hostMessage = events[7].trim().toLowerCase();

            Vector ExcludeVector=getExcludeVector();

            // The first rule that matches stops the loop and excludes the event. Each rule is a
            // row of at least six strings.
            for(int i=0;i<ExcludeVector.size();i++)
            {

                String checkEventId = (String) ((Vector)ExcludeVector.get(i)).get(0);
                String checkSource = (String) ((Vector)ExcludeVector.get(i)).get(1);
                String checkCategory = (String) ((Vector)ExcludeVector.get(i)).get(2);
                String checkUser = (String) ((Vector)ExcludeVector.get(i)).get(3);




                String checkEventType= ((String) ((Vector)ExcludeVector.get(i)).get(4)).toLowerCase();;
                String checkMessage= ((String) ((Vector)ExcludeVector.get(i)).get(5)).toLowerCase();;


                // Event id, source, category and user must equal the rule value ignoring case, or
                // the rule value must be "*".
                if( (checkEventId.equals("*") || hostEventId.equalsIgnoreCase(checkEventId)) && (checkSource.equals("*") || hostSource.equalsIgnoreCase(checkSource)) && (checkCategory.equals("*") || hostCategory.equalsIgnoreCase(checkCategory)) && (checkUser.equals("*") || hostUser.equalsIgnoreCase(checkUser)))
                {

                    // Event type and message match on a substring. Both sides are lower-cased
                    // first, so the match ignores case; for example, rule "err" matches type
                    // "error".
                    if(checkEventType.equals("*") || hostEventType.indexOf(checkEventType)!=-1)
                    {

                        if(checkMessage.equals("*") || hostMessage.indexOf(checkMessage)!=-1)
                        {


                            excludeEvent=true;
                            break;
                        }

                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return excludeEvent;
    }

    /**
     * When there are no exclude rules, this returns early without reading the event. Otherwise the
     * first 8 elements must be Strings, or a cast or index error makes it return false.
     */
    public static boolean checkandExclude(Vector eventVector)
    {
        Vector ExcludeVector=getExcludeVector();

        boolean excludeEvent=false;

        if((ExcludeVector== null)||(ExcludeVector.size()==0))
        {
            return excludeEvent;
        }
        else
        {
            String[] events=new String[8];


            try{
                events[0]=(String)eventVector.get(0);
                events[1]=(String)eventVector.get(1);
                events[2]=(String)eventVector.get(2);
                events[3]=(String)eventVector.get(3);
                events[4]=(String)eventVector.get(4);
                events[5]=(String)eventVector.get(5);
                events[6]=(String)eventVector.get(6);
                events[7]=(String)eventVector.get(7);
                return checkandExclude(events);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();

                return false;
            }
        }
    }

    /**
     * Returns -1 when no row exists for montype. Otherwise it returns the stored version whether
     * or not it equals the given version, so callers compare the result against version
     * themselves.
     */
    public static int isWMIVersionChanged(int version,String montype)
    {
        ResultSet rs=null;
        PreparedStatement ps = null;
        int preversion = -1;

        try{
            ps = AMConnectionPool.getPreparedStatement("select VERSION from WMICONFIGDETAILS where MONTYPE=?");//No I18N
            ps.setString(1, montype);
            rs=AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                preversion=rs.getInt(1);
            }

            if(preversion!=version)
            {
                return preversion;
            }
            if(rs != null){
                rs.close();
            }
        }catch(Exception e){

            e.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return preversion;
    }

    public static Vector getAttrNames(String resType)
    {
        Vector toReturn= new Vector();
        ResultSet rs=null;
        PreparedStatement ps = null;
        String Query="select ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?";//No I18N
        try
        {
            ps = AMConnectionPool.getPreparedStatement(Query);
            ps.setString(1, resType);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next())
            {
                toReturn.add(rs.getString("ATTRIBUTE"));//No I18N
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;

    }

    /**
     * Returns "" when no attribute matches.
     */
    public static String getAttrID(String deviceType,String attrName)
    {
        PreparedStatement ps = null;
        ResultSet set = null;
        String attrId = "";//No I18N
        try
        {
            String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE=?";//No I18N
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1,deviceType);
            ps.setString(2, attrName);
            set = AMConnectionPool.executeQuery(ps);
            if(set.next())
            {
                attrId=String.valueOf(set.getLong("ATTRIBUTEID"));//No I18N
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(set,ps);
        }
        return attrId;
    }

    /**
     * The lookup depth comes from the static subGroupLevels, which must be set before these calls.
     */
    public static Hashtable getParentMGsforChildMGs(ArrayList haids){
        return ParentChildRelationalUtil.getAllParentMGforChildMG(haids, subGroupLevels);
    }
    
    public static Hashtable getParentMGsforChildMGs(String haids){
    	return ParentChildRelationalUtil.getAllParentMGforChildMG(haids, subGroupLevels);
    }


    /**
     * The next id is the current maximum plus one; for example, a maximum of 41 gives 42. On an
     * empty table MAX yields SQL NULL, which getLong reads as 0, so the first id is 1. If the
     * query fails, the previous static value is incremented instead.
     */
    public static long getNextRelationshipid() {
	    String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";//No I18N
	    // On the admin server only ids below this bound count toward the maximum, so ids at or
	    // above it do not move the sequence.
	    if(EnterpriseUtil.isAdminServer()) {
	    	query += " where RELATIONSHIPID < " + 50000000;
	    }
        ResultSet result = null;
        try {
        	result = AMConnectionPool.executeQueryStmt(query);
        	if (result.next()) {
        		parentchildId = result.getLong(1);
        	}
        } catch (Exception exc) {
        	exc.printStackTrace();
        } finally {
        	AMConnectionPool.closeStatement(result);
        }
        return ++parentchildId;
    }  

    /**
     * Returns -1 on failure, and 0 when the table is empty because MAX yields NULL.
     */
    public static int getMaxAttributeId()
    {
    	ResultSet rs =null;
    	int maxID  = -1;
    	try{
			rs = AMConnectionPool.executeQueryStmt("select max(ATTRIBUTEID) from AM_ATTRIBUTES");
			if (rs.next()){
				maxID = rs.getInt(1);
			}
    	}catch ( Exception e){
					AMLog.debug ("DBUtil :: Exception in getting maximum attributeid from AM_ATTRIBUTES table " + e.getMessage () );
					e.printStackTrace();
    	} finally {
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return maxID;
    }
    
    /**
     * Returns null when the id has no group row or the query fails.
     */
    public static String getGroupType (long resourceID){
        String groupType = null;
        PreparedStatement getHAIPS = null;
        ResultSet HAISet = null;
        try{
            getHAIPS = AMConnectionPool.getConnection().prepareStatement ("SELECT GROUPTYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");//No I18N
            getHAIPS.setLong ( 1, resourceID );
            HAISet = getHAIPS.executeQuery ();
            if ( HAISet.next ()){
                groupType = HAISet.getString ( "GROUPTYPE" );//No I18N
            }
        }catch ( Exception e){
            e.printStackTrace ();
        } finally {
            AMConnectionPool.closeResultSet(HAISet);
            AMConnectionPool.closePreparedStatement(getHAIPS);
        }
        return groupType;
    }


   
    /**
     * Synchronized so that reading MAX(RELATIONSHIPID) plus one and inserting with that id happen
     * as one step, and so the shared static stmt is not rebound by two threads at once.
     */
    public static synchronized long insertParentChildMapper(int parentId,int childId){
    	int rowcount = 0;
        long nextID =-1;
        try {
        	// A group is never mapped to itself. In that case -1 is returned and nothing is
        	// inserted or logged.
        	if(parentId == childId) {
        		return nextID;
        	}
            nextID = getNextRelationshipid();
            // The statement is looked up by its cached id. A null result means it was never
            // registered or has been dropped, so the SQL is registered again and the new id is
            // kept for later calls.
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
            if (stmt == null) {
                String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";//No I18N
                insertStmtId = AMPreparedStatementHandler.getInstance().getPSId(sql);
                stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
            } 
            stmt.setLong(1, nextID);
            stmt.setInt(2, parentId);
            stmt.setInt(3, childId);
            rowcount = AMConnectionPool.executeUpdateStmt(stmt);
        } catch (SQLException sql) {
        	AMLog.fatal( "AM_PARENTCHILDMAPPER insertion failed ", sql );//No I18N
            // Retry once with a fresh statement when the cached one was closed
            if((sql.getMessage()!=null) && (sql.getMessage().indexOf("PreparedStatement object is closed")!=-1))
            {
                try
                {
                    stmt=AMConnectionPool.getConnection().prepareStatement("insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)");//No I18N
                    stmt.setLong(1, nextID);
                    stmt.setInt(2, parentId);
                    stmt.setInt(3, childId);
                    rowcount = AMConnectionPool.executeUpdateStmt(stmt);
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try{
        		// The child addition is logged only when a row was actually written. nextID is
        		// still returned even if the insert failed.
        		if(rowcount > 0){
        			AppManagerUtil.logChildMOAddition(Integer.toString(childId), Integer.toString(parentId));
        		}
        	}catch(Exception e){
        		 //Do nothing
        	}
        }
        return nextID;
    }  
    
      /**
       * The id comes from DBQueryUtil and the int values are concatenated into the SQL. SQL errors
       * propagate to the caller.
       */
      public static void insertEUMParentChildTable(int parentId,int childId) throws SQLException {
        long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID"); //No I18N
          String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+childId+")"; //No I18N
          AMConnectionPool.executeUpdateStmt(insertQry);

    }


       /**
        * Names are split on commas without trimming, so " a" and "a" look up different profiles.
        */
       public static ArrayList<String> getActionIDfromName(String name)
       {
        ArrayList<String> actionIDlist=new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs=null;
        try{
        String[] actionname=new String[1];
        ArrayList<String> actionNamesList = new ArrayList<String>();
        if(name.contains(","))
        {
            actionname=name.split(",");
            for(String action :actionname){
            	actionNamesList.add(action);
            }
        }
        else
        {
        	actionNamesList.add(name);
        }
        ps = AMConnectionPool.getPreparedStatement("select ID from AM_ACTIONPROFILE where NAME "+DBQueryUtil.getInPreparedStmt(actionNamesList.size())); //No I18N
        for(int i=0; i<actionNamesList.size(); i++){
        	ps.setString(i+1,actionNamesList.get(i));
        }
        rs=ps.executeQuery();
        while(rs.next())
        {
            actionIDlist.add(String.valueOf(rs.getLong("ID")));//No I18N
        }
        
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
            finally {
               if(rs != null){
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps); 
               }
            }
        return actionIDlist;
       }

       public static ArrayList getActionDetails(String resourceId,String attributeId)
    {
        ArrayList actionInfo=new ArrayList();
        ResultSet rs=null;
        PreparedStatement ps = null;
        try
        {
            ps=AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER "+" WHERE AM_ATTRIBUTEACTIONMAPPER.ID=? AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE=?  AND AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID");//No I18N
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            ps.setLong(2, Long.parseLong(attributeId.trim()));
            rs=AMConnectionPool.executeQuery(ps);
            while(rs.next())
            {
                actionInfo.add(rs.getString("NAME"));//No I18N
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actionInfo;
    }
    /**
     * Returns -1 when no group matches or resourceId is not a number.
     */
    public static int checkMonitorType(String resourceId)
    {
      ResultSet rs=null;
      PreparedStatement ps = null;
      try{
      ps=AMConnectionPool.getPreparedStatement("SELECT TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");//No I18N
      ps.setLong(1, Long.parseLong(resourceId.trim()));
      rs=AMConnectionPool.executeQuery(ps);
      if(rs.next())
      {
          return rs.getInt("TYPE");//No I18N
      }
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
      finally
      {
          AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
      }
      return -1;
        
    }
       public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes){
        return getResultInHashMap(query, key, excludes, false);
    }

      /**
       * With key null, only the first row is returned as a flat column map, not keyed. With
       * disableMapUpdate, the first row seen for a duplicate key is kept; otherwise later rows
       * overwrite it.
       */
      public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes, boolean disableMapUpdate){
        HashMap toReturn= new HashMap<String,HashMap>();
        ResultSet rs=null;
        try
        {
            rs= AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metaData = rs.getMetaData();
            int fieldCount=metaData.getColumnCount();
            while(rs.next())
            {
                if(key==null)
                {
                    return getHashMapfromResultSetRow(rs,excludes);
                }
                if (disableMapUpdate && toReturn.containsKey(rs.getString(key))){
                    continue;
                }
                toReturn.put(rs.getString(key), getHashMapfromResultSetRow(rs,excludes));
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
        return getHashMapfromResultSetRow(rs,new ArrayList());
    }
      public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes)
    {
        return getHashMapfromResultSetRow(rs,excludes,0);
    }

       public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue)
    {
        return getHashMapfromResultSetRow(rs,excludes,formatValue,new ArrayList());
    }
    
}
