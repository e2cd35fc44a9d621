/*
 * Static helpers that run SQL through AMConnectionPool to look up monitor metadata: display names,
 * types, attribute names and ids, archive table names and parent-child links. Most lookups build a
 * query by string concatenation, run it with AMConnectionPool.executeQueryStmt, and fall back to a
 * default (empty string, empty collection, a fixed table name or the input itself) when no row
 * matches or an exception is caught and printed. getChildIDs and getChildMonitors walk
 * AM_PARENTCHILDMAPPER, and getRequiredCondn turns a Vector of ids into an IN clause.
 * getUserIdForUserName fills the shared static username_userid_mapping. checkandExclude matches an
 * event Vector against exclusion rules field by field.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public final class DBUtil {
	/**
	 * Shared pool instance; getChildMonitors runs its query through it, while the other methods
	 * call the pool's static methods directly.
	 */
	private static AMConnectionPool cp = AMConnectionPool.getInstance();
	
	/**
	 * Maps username to userid, both as strings. It stays null until getUserIdForUserName has run,
	 * and each run swaps in a newly built map instead of changing the old one.
	 */
	public static HashMap username_userid_mapping=null;
	
	/**
	 * Turns a severity code into a label and an icon path joined by '#'. Only "5", "4" and "1" are
	 * recognised, so "4" gives "Warning#/images/icon_health_warning.gif". Any other code, null
	 * included, returns null; calling equals on the literal keeps a null num from throwing.
	 */
	public static String getSeverityForAlert(String num)
	{
		if("5".equals(num))
		{
			return "Clear#/images/icon_health_clear.gif";
		}
		if("4".equals(num))
		{
			return "Warning#/images/icon_health_warning.gif";
		}
		if("1".equals(num))
		{
			return "Critical#/images/icon_health_critical.gif";
		}
		return null;
	}

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
     * O'Neil becomes O''Neil. A null value comes back as null.
     */
    private static String escapeQuote(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    // Re-encodes the stored password column of each listed table, keyed by the table's primary columns
    public static void updatePwdKey()
    {
        AMConnectionPool amc = new AMConnectionPool();
        try
        {
            // Each Properties holds "primary", the comma-separated key column(s), and "pass", the
            // column whose stored value is re-encoded.
            Properties t1 = new Properties();
            t1.setProperty("primary", "AMUSERNAME,PROTOCOL");
            t1.setProperty("pass", "PROXYPASSWORD");
            Properties t2 = new Properties();
            t2.setProperty("primary", "RESOURCEID");
            t2.setProperty("pass", "PASSWORD");
            Properties t3 = new Properties();
            t3.setProperty("primary", "RESOURCEID");
            t3.setProperty("pass", "COMMUNITYSTRING");
            Properties t5 = new Properties();
            t5.setProperty("primary", "RESOURCENAME,COMPONENTNAME");
            t5.setProperty("pass", "PASSWORD");
            Properties t6 = new Properties();
            t6.setProperty("primary", "ID");
            t6.setProperty("pass", "PASSWORD");
            Properties t7 = new Properties();
            t7.setProperty("primary", "ID");
            t7.setProperty("pass", "PASSWORD");
            Properties t8 = new Properties();
            t8.setProperty("primary", "ID");
            t8.setProperty("pass", "PASSWORD");
            Properties t9 = new Properties();
            t9.setProperty("primary", "ID");
            t9.setProperty("pass", "PASSWORD");
            Properties t10 = new Properties();
            t10.setProperty("primary", "ID");
            t10.setProperty("pass", "PASSWORD");
            Properties t11 = new Properties();
            t11.setProperty("primary", "ID");
            t11.setProperty("pass", "PASSWORD");
            Properties t12 = new Properties();
            t12.setProperty("primary", "URLID");
            t12.setProperty("pass", "PASSWORD");
            Properties t13 = new Properties();
            t13.setProperty("primary", "RESID");
            t13.setProperty("pass", "PASSWORD");
            Properties t14 = new Properties();
            t14.setProperty("primary", "RESOURCENAME,COMPONENTNAME");
            t14.setProperty("pass", "PASSWORD");
            // Table name to its column settings. HashMap iteration order is unspecified, so the
            // tables are processed in no fixed order.
            HashMap ht = new HashMap();
            ht.put("AM_ProxyServerConfig", t1);
            ht.put("AM_RESOURCECONFIG", t2);
            ht.put("AM_SNMP_EXT_INFO", t3);
            ht.put("OracleCollectData", t5);
            ht.put("AM_SMTPServerConfig", t6);
            ht.put("AM_POPServerConfig", t7);
            ht.put("AM_MAS_SERVER", t8);
            ht.put("AM_SCRIPTHOSTDETAILS", t9);
            ht.put("AM_MAILSETTINGS", t10);
            ht.put("AM_WAS_ConnectionProp", t11);
            ht.put("AM_URL", t12);
            ht.put("AM_APACHE_CONFIG", t13);
            ht.put("HostDetails", t14);
            String q1;
            String pri1=null;
            String pri2=null;
            String tablename;
            Properties pvalues;
            String primarykey;
            String passcolumn;
            String que2;
            String password;
            ResultSet rs = null;
            Collection c = ht.keySet();
            Iterator itr = c.iterator();
            while(itr.hasNext())
            {
                tablename = (String) itr.next();
                pvalues=(Properties)ht.get(tablename);
                primarykey=pvalues.getProperty("primary");
                passcolumn=pvalues.getProperty("pass");
                // Reads the key columns plus the password decoded by the database with the fixed
                // key literal, aliased as PASSWORD. For AM_URL this becomes select
                // URLID,decode(PASSWORD,<key>) as PASSWORD from AM_URL.
                q1 = "select "+primarykey+",decode("+passcolumn+",'DECODE_KEY_PLACEHOLDER') as PASSWORD from "+tablename;
                rs = AMConnectionPool.executeQueryStmt(q1);
                // The inner finally closes each table's statement even if an update throws. That
                // exception then reaches the outer catch, which stops the remaining tables.
                try
                {
                while(rs.next())
                {
                    que2=null;
                    password=rs.getString("PASSWORD");
                    // Composite keys need their own branch, because rs.getString with a label such
                    // as "RESOURCENAME,COMPONENTNAME" names no real column. The else branch
                    // handles only single-column keys, so any new table with a composite key has
                    // to be added here.
                    if(tablename.equals("OracleCollectData") || tablename.equals("HostDetails"))
                    {
                        pri1=rs.getString("RESOURCENAME");
                        pri2=rs.getString("COMPONENTNAME");
                        que2="update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where RESOURCENAME='"+escapeQuote(pri1)+"' and COMPONENTNAME='"+escapeQuote(pri2)+"'";
                    }
                    else if(tablename.equals("AM_ProxyServerConfig"))
                    {
                        pri1=rs.getString("AMUSERNAME");
                        pri2=rs.getString("PROTOCOL");
                        que2="update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where AMUSERNAME='"+escapeQuote(pri1)+"' and PROTOCOL='"+escapeQuote(pri2)+"'";
                    }
                    else
                    {
                        pri1=rs.getString(primarykey);
                        // The encoded value is concatenated without quotes, so DBQueryUtil.encode
                        // must return a complete SQL expression.
                        que2="update "+tablename+" set "+passcolumn+"="+DBQueryUtil.encode(password)+" where "+primarykey+"='"+escapeQuote(pri1)+"'";
                    }
                    // One UPDATE runs per row, keyed by the values just read, so each row keeps
                    // its own re-encoded password.
                    AMConnectionPool.executeUpdateStmt(que2);
                }
                }
                finally
                {
                AMConnectionPool.closeStatement(rs);
                }
            }
        }
        catch(Exception ex)
        {
            // Tables already processed before a failure stay updated; the tables after it are left
            // untouched.
            ex.printStackTrace();
        }

    }

    /**
     * Returns the display name of the parent of resid, found through AM_PARENTCHILDMAPPER, not the
     * resource's own name. With several parents, whichever row the database returns first wins,
     * since there is no ORDER BY. Returns "" when there is no parent or the query fails.
     */
    public static String getDisplayName(int resid)
	{
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String displayname="";
		try
		{
			String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			 displayname = set.getString("DISPLAYNAME");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
		}
		return displayname;
	}
	/**
	 * Returns the TYPE column of the resource, despite the local name displayname, or "" when
	 * there is no row or an error occurs.
	 */
	public static String getTypeName(int resid)
	{
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();String displayname="";
		try
		{
			String query = "SELECT TYPE FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID="+resid;
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			 displayname = set.getString("TYPE");
			AMConnectionPool.closeStatement(set);
			}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return displayname;
	}
        
        /**
         * Collects the distinct archive tables of the resource type's attributes that have
         * archiving or reports enabled, then appends AM_MinMaxAvgData. If the query itself fails
         * the result is null; if reading rows fails, the rows read so far come back without the
         * appended table.
         */
        public static ArrayList<String> getArchiveingTableNamesForResource(String resourceId){
            ArrayList<String> list=null;
            try{
                AMConnectionPool cp = AMConnectionPool.getInstance();
                ResultSet set = null;
                String query ="select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ManagedObject,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT WHERE AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID  AND (AM_ATTRIBUTES_EXT.isarchiveing=1 or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) AND AM_ManagedObject.RESOURCEID="+resourceId;
                set = AMConnectionPool.executeQueryStmt(query);
                list=new ArrayList<String>();
                while(set.next()){
                    list.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                }
                // Appended outside the query, so DISTINCT does not cover it, and it can appear
                // twice if the query also returned it.
                list.add("AM_MinMaxAvgData");
                set.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            return list;
        }
	
	/**
	 * attributeids is a comma-separated list placed into IN (...) as given, for example "101,102".
	 * Only the first row is used, so if the ids span several tables just one name is returned.
	 * Falls back to AM_MinMaxAvgData when there are no rows or the query fails.
	 */
	public static String getArchiveingTableName(String attributeids)
	{
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String tablename="AM_MinMaxAvgData";
		try
		{
			String query = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid in ("+attributeids+")";
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
				tablename = set.getString("ARCHIVEDDATA_TABLENAME");
			AMConnectionPool.closeStatement(set);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return tablename;
	}
	/**
	 * Returns a two-element list of the first row's table name and expression, with a null
	 * expression turned into "". The list is empty when nothing matches or the query fails, so
	 * callers have to check its size before indexing.
	 */
	public static ArrayList getArchTableNameWithExpression(String attributeids)
	{
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ArrayList retList   = new ArrayList(); 
		try
		{
			String query = "select DISTINCT ARCHIVEDDATA_TABLENAME,EXPRESSION from AM_ATTRIBUTES_EXT where attributeid in ("+attributeids+")";
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next()){
				retList.add(set.getString("ARCHIVEDDATA_TABLENAME"));
				String expression = set.getString("EXPRESSION");
				 if(expression == null)
					  expression ="";
				 retList.add(expression) ;
			}
				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(set);
		}
		return retList;
	}
	
	/**
	 * Depth-first walk that appends descendant ids to toreturn, adding each child before recursing
	 * into it. The default query follows only children of type 'HAI' whose AM_HOLISTICAPPLICATION
	 * TYPE is 1. When the isIt360 flag is set it follows children with APP_TYPE 'BSG0' instead,
	 * and its IN clause also accepts a comma list of parents.
	 */
	public static void getChildIDs(Vector toreturn,String resourceid)
	{
		AMConnectionPool.getInstance();
		ResultSet hasChildrenRes = null;
		try{
			String query="select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID  where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1";
			if(Constants.isIt360){
				query="select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID "+
						" where AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' and AM_PARENTCHILDMAPPER.PARENTID in ("+resourceid+")";
			}
			hasChildrenRes = AMConnectionPool.executeQueryStmt(query);
			while(hasChildrenRes.next())
			{
				// The parent's result set stays open while the recursive call opens its own, so
				// each level of depth holds one more open statement.
				String chResId = hasChildrenRes.getString(1);
				toreturn.add(chResId);
				getChildIDs(toreturn,chResId);
			}
		}
		catch(Exception ex)
		{
			// Reports through EnterpriseUtil.sendError with the segmentation error page path, then
			// prints the trace; ids collected so far remain in toreturn.
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			ex.printStackTrace();
		}finally
		{
			try
			{
				if(hasChildrenRes != null)
				 hasChildrenRes.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Relies on Vector.toString: [12, 15] becomes "12, 15" once the brackets are stripped, so the
	 * result is " PARENTID in ( 12, 15 )". The elements go in unquoted, so they must be numeric. A
	 * null or empty Vector gives "in (-1)", which keeps the SQL valid and matches only rows whose
	 * column is -1. The leading space lets the result follow "where" directly.
	 */
	public static String getRequiredCondn(String column,Vector vec)
	{
		
		String condition = "";
		if ( vec != null && vec.size() != 0 )
		{
			String parentList = vec.toString();
			parentList = parentList.substring(1, parentList.length() - 1);
			condition = column + " in ( " + parentList + " )";
		}
		else
		{		
			condition = column + " in (-1) " ;
		}
		return " "+ condition;
	}
	/**
	 * Returns the direct children of every id in parentVec, one level only and with no type
	 * filter, unlike getChildIDs. The result is empty on an SQL error.
	 */
	public static Vector getChildMonitors(Vector parentVec)
	{
		Vector childVec = new Vector();
		String column = "PARENTID";
		String condition = getRequiredCondn(column,parentVec);
		String childResIdQuery = "Select CHILDID from AM_PARENTCHILDMAPPER where "+condition;
		ResultSet rs = null;
		try{
			rs = cp.executeQueryStmt(childResIdQuery);
			while(rs.next())
				childVec.add(rs.getString(1));
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		
		return childVec;
	}
	
	    /**
	     * Builds a fresh map and assigns it only after the loop. A failed read still replaces the
	     * field with whatever rows were read.
	     */
	    public static void getUserIdForUserName()
  {
	HashMap toReturn=new HashMap();
	ResultSet set=null;
	String query="select  username,userid from AM_UserPasswordTable ";
	try
	{
		set=AMConnectionPool.executeQueryStmt(query);
		while(set.next())
		{
			toReturn.put(set.getString("username"), set.getString("userid"));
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
	username_userid_mapping= toReturn;
  } 

    
	/**
	 * home is the parent of the working directory: with a working directory of <base>/bin, "."
	 * resolves to <base>/bin/., and two getParentFile steps give <base>. Returns the relative URL
	 * of <base>/working/users/<username>/<userid>.jpg if that file exists, otherwise the default
	 * user icon.
	 */
	public static String getImageStatus(String username,String userid)
	{
		String home=new File(".").getAbsoluteFile().getParentFile().getAbsoluteFile().getParentFile().getAbsolutePath();
		String Dirpath=home+File.separator+"working"+File.separator+"users"+File.separator+username+File.separator;
		String f1=Dirpath+userid+".jpg";
		File dir=new File(Dirpath);
		if(dir.exists())
		{
			File file=new File(f1);
			if(file.exists())
				{
				    return "../users/"+username+"/"+userid+".jpg";
				}
			else
			{
				return "../images/icon_user.gif";
			}
		}
		else
		{
			return "../images/icon_user.gif";
		}
	}
	/**
	 * Returns the DISPLAYNAME of the resource type. With several rows the last one wins, and with
	 * no row or an error the type string itself is returned unchanged.
	 */
	public static String getDisplaynameForResourcetype(String resourceType)
	{
		ResultSet set=null;
		String query="select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE='"+resourceType+"'";
		try
		{
			set=AMConnectionPool.executeQueryStmt(query);
			while(set.next())
			{
				resourceType= set.getString("DISPLAYNAME");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{
				if(set != null){
	   		    	AMConnectionPool.closeStatement(set);
				}
			}catch(Exception ex){
			}
		}
		return resourceType;
	}
	/**
	 * Same as getDisplayName, but returns the resource's own DISPLAYNAME rather than its parent's,
	 * or "" when there is none.
	 */
	public static String getDisplaynameforResourceID(String resid)
	{
		ResultSet set = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String displayname="";
		try
		{
			String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID="+resid;
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			 displayname = set.getString("DISPLAYNAME");
			AMConnectionPool.closeStatement(set);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return displayname;
	}

    
    /**
     * Expected eventVector layout: 0 log file, 1 event id, 2 source, 3 category, 4 user, 5 event
     * type, 6 generated time, 7 message. Each exclude rule is a Vector of six strings: event id,
     * source, category, user, event type, message. Returns true at the first rule whose fields all
     * match, and false when there are no rules.
     */
    public static boolean checkandExclude(Vector eventVector)
    {

        Vector ExcludeVector = getExcludeVector();
        boolean excludeEvent = false;
        if (ExcludeVector == null || ExcludeVector.size() == 0)
        {
            return excludeEvent;
        }
        String hostLogFile = null;
        String hostEventId = null;
        String hostSource = null;
        String hostCategory = null;
        String hostUser = null;
        String hostEventType = null;
        String hostMessage = null;
        String hosteventgeneratedtime=null;
        String checkLogFile = null;
        String checkEventId = null;
        String checkSource = null;
        String checkCategory = null;
        String checkUser = null;
        String checkEventType = null;
        String checkMessage = null;
        String RuleDetails = null;
        
        

        try
        {
            // Indexes 1 to 5 are trimmed, so null entries or a Vector shorter than eight elements
            // throw; the catch then prints the trace and false is returned.
            hostLogFile = (String) eventVector.get(0);
            hostLogFile =hostLogFile.toLowerCase();
            hostEventId = ((String) eventVector.get(1)).trim();
            hostSource = ((String) eventVector.get(2)).trim();
            hostCategory = ((String) eventVector.get(3)).trim();
            hostUser = ((String) eventVector.get(4)).trim();
            hostEventType = ((String) eventVector.get(5)).trim();
            hostMessage = (String) eventVector.get(7);
            hosteventgeneratedtime=(String) eventVector.get(6);

            for (int i = 0; i < ExcludeVector.size(); i++)
            {
                checkEventId = (String) ((Vector) ExcludeVector.get(i)).get(0);
                checkSource = (String) ((Vector) ExcludeVector.get(i)).get(1);
                checkCategory = (String) ((Vector) ExcludeVector.get(i)).get(2);
                checkUser = (String) ((Vector) ExcludeVector.get(i)).get(3);
                checkEventType = (String) ((Vector) ExcludeVector.get(i)).get(4);
                checkMessage = (String) ((Vector) ExcludeVector.get(i)).get(5);

                // "*" matches anything. The first four fields use case-insensitive equality, while
                // event type and message are case-sensitive substring checks. For example, the
                // rule {"*","src","*","*","Err","*"} excludes an event with source "SRC" and type
                // "Error".
                if ((checkEventId.equals("*") || hostEventId.equalsIgnoreCase(checkEventId))
                        && (checkSource.equals("*") || hostSource.equalsIgnoreCase(checkSource))
                        && (checkCategory.equals("*") || hostCategory.equalsIgnoreCase(checkCategory))
                        && (checkUser.equals("*") || hostUser.equalsIgnoreCase(checkUser))
                        && (checkEventType.equals("*") || hostEventType.indexOf(checkEventType) != -1)
                        && (checkMessage.equals("*") || hostMessage.indexOf(checkMessage) != -1))
                {
                    excludeEvent= true;
                    return excludeEvent;
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

        }
        return excludeEvent;
    }	

	/**
	 * Returns every attribute name defined for resType, or an empty Vector when there are none or
	 * the query fails.
	 */
	public static Vector getAttrNames(String resType){

		Vector toReturn = new Vector(); 
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;
		String Query = "select ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE='"+resType+"'";
		try{
			rs = AMConnectionPool.executeQueryStmt(Query);
			while(rs.next()){
				toReturn.add(rs.getString("ATTRIBUTE"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(rs != null){
				AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex){}
		}
		return toReturn;
	}
	/**
	 * Returns the ATTRIBUTEID of the named attribute for the device type, taken from the first
	 * matching row, or "" when there is no match or an error occurs.
	 */
	public static String getAttrID(String deviceType,String attrName)
	{
		ResultSet set = null;
		AMConnectionPool cp  = AMConnectionPool.getInstance();
		String attrId ="";
		try
		{
			String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+deviceType+"' and ATTRIBUTE='"+attrName+"'";
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			 	attrId  = set.getString("ATTRIBUTEID");
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try{
				if(set != null)
				{
					AMConnectionPool.closeStatement(set);
				}
			}catch(Exception ex){
			}
		}
		return attrId;
	}
}
