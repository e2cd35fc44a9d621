package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

public final class DBUtil{
	
        /**
         * Keyed by PRODUCTID; each value maps RESOURCENAME to RESID. resNamemapping maps RESID to
         * REPORTLINK. Both are filled by loadassoExternalMonitors and read without a null check.
         */
        public static Map<String,HashMap> assoExternalMonitors;
        public static Map<String, String> resNamemapping;
	/**
	 * This function checks whether a resourceID is already present 
	 * in a specified table.
	 * 
	 * @return boolean value indicating whether resourceID already 
	 * exists or not
	 */
	public static boolean checkIfRowExists(String aTableName, String aColumnName, Long aResourceID, boolean isTableNeedToEscape) {
		// A null aResourceID becomes "=null" in the SQL, which matches no row, so the result is
		// false.
		boolean result = false;
		ResultSet rs = null;
		String query = null;
		if(isTableNeedToEscape) {
			query = "SELECT " + aColumnName + " FROM " + aTableName + " WHERE " + aColumnName + "=" + aResourceID;
		} else {
			query = "SELECT " + DBQueryUtil.escapeDBColumn(aColumnName) + " FROM " + aTableName + " WHERE " + DBQueryUtil.escapeDBColumn(aColumnName) + "=" + aResourceID;
		}
		
		// Only existence matters, so the query is limited to one row.
		query = DBQueryUtil.getTopNValues(query, 1);
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				result = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		return result;
	}
	
	
  /**
   * isParentChildMapped
   * Checks if any relationship exists for the parent - child pair
   *
   * Input parameters:
   * parentid - Parent id to check in the PARENTID COLUMN of AM_PARENTCHILDMAPPER
   * childid - Child id to check in the CHILDID COLUMN of AM_PARENTCHILDMAPPER
   *
   * Return type:
   * boolean true if parent child relationship exists else false
   */
  public static boolean isParentChildMapped(int parentid, int childid)
  {
    String q1 = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID = "+parentid+" and CHILDID = "+childid ;
    AMConnectionPool.getInstance();
    ResultSet rs1  = null ;
    try
    {
      rs1 = AMConnectionPool.executeQueryStmt(q1);
      if(rs1.next())
      {
        return true;
      }
    }
    catch(Exception ee)
    {
      ee.printStackTrace();
    }
    finally
    {
      try
      {
        if(rs1!=null)
        {
          rs1.close();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }


    return false;
  }

   public static String getSite24x7ReportURL(String resourceID) {
          String reportURL="http://www.talrazo.com/";
           ResultSet rs = null;
          try {
               // A cache hit is returned as stored, so a RESID loaded with a null REPORTLINK
               // yields null here. The database path substitutes the default URL instead.
               if (resourceID!=null && resNamemapping.containsKey(resourceID)) {
                    reportURL = (String) resNamemapping.get(resourceID);
                    return reportURL;
               }
               // A null or non-numeric resourceID makes parseLong throw. The catch then returns
               // the default URL.
               String Query = "select REPORTLINK from AM_AssociatedExternalMonitors where RESID=" + Long.parseLong(resourceID);
               rs = AMConnectionPool.executeQueryStmt(Query);
              if(rs.next()) {
               String link=rs.getString("REPORTLINK");
                   if(link==null){
                       return reportURL;
                   }
                    return link;
              }     
          }catch(Exception e) {
               e.printStackTrace();
          }finally {
               AMConnectionPool.closeStatement(rs);
          }
     return reportURL;
   }

   public static HashMap getsite24x7MonitorsLink(String haid) {
       HashMap map=new HashMap();
       ResultSet rs = null;
       try 
       {
           String sql="select AM_ManagedObject.RESOURCEID, AM_AssociatedExternalMonitors.REPORTLINK " +
            "from AM_PARENTCHILDMAPPER,AM_AssociatedExternalMonitors,AM_ManagedObject " +
            "where AM_PARENTCHILDMAPPER.PARENTID='"+AMSecurityUtil.parseLong(haid,false)+"' " +
            "and AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExternalMonitors.RESID " +
            "and AM_AssociatedExternalMonitors.RESID=AM_ManagedObject.RESOURCEID";
           
           rs = AMConnectionPool.executeQueryStmt(sql);

           while(rs.next()){
               // RESOURCEID 10000055 gives
               // "/extDeviceAction.do?method=site24x7Reports&resourceid=10000055". This is an
               // internal action URL, not the stored REPORTLINK.
               String reportURL="/extDeviceAction.do?method=site24x7Reports&resourceid="+rs.getString("RESOURCEID");
               map.put(rs.getString("RESOURCEID"), reportURL);
           }
           AMConnectionPool.closeStatement(rs);
       } catch (Exception e) {
          e.printStackTrace();
       } finally {
          AMConnectionPool.closeStatement(rs);
          rs=null;
       }

       return map;
   }
   /**
    * Same link form as getsite24x7MonitorsLink, but for every associated external monitor
    * regardless of group.
    */
   public static HashMap getAllsite24x7MonitorsLink() {
       HashMap map=new HashMap();
       ResultSet rs = null;
       try 
       {
           String sql="select RESID,REPORTLINK from  AM_AssociatedExternalMonitors";           
           rs = AMConnectionPool.executeQueryStmt(sql);
           while(rs.next()) {
                    String reportURL="/extDeviceAction.do?method=site24x7Reports&resourceid="+rs.getString("RESID");
                    map.put(rs.getString("RESID"), reportURL);
           }
           AMConnectionPool.closeStatement(rs);
       }catch (Exception e) {
          e.printStackTrace();
       } finally {
          AMConnectionPool.closeStatement(rs);
          rs=null;
       }

       return map;
   }
    /**
     * A cache hit answers without a query. A non-numeric resId makes parseLong throw, giving
     * false.
     */
    public static boolean isSite24x7Monitor(String resId) {
         ResultSet rs = null;
        boolean site24X7Monitor=false;
        if(resNamemapping.containsKey(resId)){
             return true;
        }
         try {
               String Query = "select RESID from AM_AssociatedExternalMonitors where RESID=" + Long.parseLong(resId);
               rs = AMConnectionPool.executeQueryStmt(Query);
              if(rs.next()) {
                 return true;              
              }     
          }catch(Exception e) {
               e.printStackTrace();
          }finally {
               AMConnectionPool.closeStatement(rs);
          }
     return site24X7Monitor;
    }
     /**
      * Merges rows into the existing maps and never removes entries, so a repeated call only adds
      * or overwrites. Both static maps must be assigned before this runs. Within one PRODUCTID, a
      * later row with the same RESOURCENAME replaces the earlier RESID.
      */
     public static void loadassoExternalMonitors() {
         ResultSet rs=null;
         String Query = "select RESID,RESOURCENAME,PRODUCTID,REPORTLINK from AM_AssociatedExternalMonitors";
         try {
             rs = AMConnectionPool.executeQueryStmt(Query);
             while (rs.next()) {
                 HashMap<String, String> mdetail = new HashMap<String, String>();
                 // Reuses the product's existing inner map so rows of the same product accumulate
                 // instead of replacing each other.
                 if (assoExternalMonitors.containsKey(rs.getString("PRODUCTID"))) {
                     mdetail = assoExternalMonitors.get(rs.getString("PRODUCTID"));
                 }
                 mdetail.put(rs.getString("RESOURCENAME"), rs.getString("RESID"));
                 resNamemapping.put(rs.getString("RESID"),rs.getString("REPORTLINK"));
                 assoExternalMonitors.put(rs.getString("PRODUCTID"),mdetail);
             }
        } catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }
    public static HashMap monitorGroupList(boolean toLowerCase) {
        return monitorGroupList(toLowerCase, null);
    }
    public static HashMap monitorGroupList(boolean toLowerCase, HttpServletRequest request) {
        HashMap mgList = new HashMap();
        ResultSet rs=null;
        PreparedStatement ps = null;
        String Query = "select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo "
          + " where mo.resourceid=ha.haid and ha.type=0";
        // A privileged user sees only the groups owned by the request's remote user; everyone else
        // gets every row with ha.type=0.
        boolean filterByOwner = request != null && Constants.isPrivilegedUser(request);
        if (filterByOwner) {
            Query = "select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo "
                    + " ,AM_HOLISTICAPPLICATION_OWNERS as own, AM_UserPasswordTable as pass"
                    + " where mo.resourceid=ha.haid and ha.haid=own.HAID "
                    + " and own.OWNERID=pass.USERID AND pass.USERNAME=?"
                    + " and ha.type=0";
        }
       try{
         if (filterByOwner) {
           ps = AMConnectionPool.getPreparedStatement(Query);
           ps.setString(1, request.getRemoteUser());
           rs = AMConnectionPool.executeQuery(ps);
         } else {
           rs=AMConnectionPool.executeQueryStmt(Query);
         }
         while(rs.next())
         {

         
         // A null DISPLAYNAME with toLowerCase set throws. The map built so far is then returned.
         // Duplicate display names keep the last RESOURCEID read.
         String dispName = (toLowerCase) ? rs.getString("DISPLAYNAME").toLowerCase() : rs.getString("DISPLAYNAME");
         mgList.put(dispName,rs.getString("RESOURCEID"));
          }

		}catch(Exception e)
      {
       e.printStackTrace();
      }finally{
		  // ps is non-null only on the owner-filtered path, which picks the matching close call.
		  if (ps != null) {
			  AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		  } else {
			  AMConnectionPool.closeStatement(rs);
		  }
      }
     return mgList;
}
    /**
     * Keys are lower-cased URL monitor display names. SUBGROUP is the direct parent id, and
     * MAINGROUP is that parent's own parent when one exists. A monitor under several parents keeps
     * only the last row read.
     */
    public static HashMap urlmonitorGroupList() {
        HashMap<String, HashMap> urlmgList = new HashMap<String, HashMap>();
        ResultSet rs=null;
        String Query="select Mo.DISPLAYNAME, Mp.PARENTID as MGID,Mp1.PARENTID as MGID1 from AM_ManagedObject Mo join AM_PARENTCHILDMAPPER  Mp on Mo.RESOURCEID=Mp.CHILDID and Mo.TYPE in ('UrlMonitor','UrlSeq') join AM_ManagedObject  M1 on M1.RESOURCEID = PARENTID left outer join AM_PARENTCHILDMAPPER  Mp1 on Mp1.CHILDID=Mp.PARENTID left outer join AM_HOLISTICAPPLICATION HA  on Mp1.PARENTID=HA.HAID and HA.type=0 left outer join AM_ManagedObject  M2 on  M2.RESOURCEID=Mp1.PARENTID";

       try{
          rs=AMConnectionPool.executeQueryStmt(Query);
          while (rs.next()) {
               HashMap<String,String> list=new HashMap<String, String>();
               // MAINGROUP is left out rather than stored as null when the outer join finds no
               // grandparent.
               if(rs.getString(3)!=null){
               list.put("MAINGROUP", rs.getString(3));
               }
               list.put("SUBGROUP", rs.getString(2));
               urlmgList.put(rs.getString(1).toLowerCase(),list);
            }
        }catch(Exception e)
           {
            e.printStackTrace();
           }finally{
            AMConnectionPool.closeStatement(rs);
           }
           return urlmgList;
        }
    /**
     * Expects a number followed by "ms", e.g. " 250 ms" gives 250. A null input, a missing "ms"
     * (lastIndexOf gives -1, so substring throws) or a decimal such as "12.5ms" all give -1.
     */
    public static int parseResponseTime(String resTime){
	    int responseTime = -1;
		try{
			resTime = resTime.substring(0,resTime.lastIndexOf("ms"));
			responseTime = Integer.parseInt(resTime.trim());
		}catch(NumberFormatException e){
			AMLog.debug("parseResponseTime Error "+e.getMessage());
		}
        catch(Exception e){
            AMLog.debug("parseResponseTime Error "+e.getMessage());
        }
		return responseTime;		
	}
	
	public static boolean isAlreadyPresent(String monitorname)
  {
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Starts as true, so a query failure reports the type as present.
		boolean present = true;
    // LIKE makes % and _ in monitorname act as wildcards, so a name can match other resource
    // types.
    String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
    try
    {
      ps = AMConnectionPool.getPreparedStatement(qry);
      ps.setString(1, monitorname);
      rs = AMConnectionPool.executeQuery(ps);
      if(rs.next())
      {
        AMLog.debug("monitor is present");
      }
      else
      {
          present = false;
      }
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
    }
    finally{
      try{
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
      }catch(Exception e){
          e.printStackTrace();
      }
    }
    return present;
  }
  public static HashMap<String, String> getAmcreatedMap(){
  	HashMap<String, String> amcreatedMap = new HashMap<String, String>();
  	String amcreatedQuery = "SELECT TYPENAME,AMCREATED FROM AM_MONITOR_TYPES ";
  	ResultSet rs = null;
  	try{
  		rs =AMConnectionPool.executeQueryStmt(amcreatedQuery);
  		while(rs.next()){ 			
  			amcreatedMap.put(rs.getString(1),rs.getString(2));
  		}
  	}catch(Exception e){
  		AMLog.debug(e.getMessage());
  	}finally{
  		try{
  			// rs is null if the query threw. The resulting NullPointerException is caught by this
  			// inner catch.
  			rs.close();
  		}catch(Exception e){
  			AMLog.debug(e.getMessage());
  		}
  	}
  	return amcreatedMap;
  }
  /**
   * Properties rejects null values, so a null availability or health id from AMAttributesCache
   * throws NullPointerException to the caller. Only the response time id is optional, and it is
   * left out when null rather than stored.
   */
  public static Properties getCommonAttributes(String resourcetype){
  	Properties essentialProps = new Properties();
        
  	String availId = AMAttributesCache.getAvailabilityId(resourcetype);
  	String healthId = AMAttributesCache.getHealthId(resourcetype);
  	String resTimeId = AMAttributesCache.getResponseTimeId(resourcetype);
  	essentialProps.setProperty("Availability",availId);
  	essentialProps.setProperty("Health",healthId);
  	if(resTimeId != null){
  		essentialProps.setProperty("ResponseTime",resTimeId);
  	}

  	return essentialProps;
  }
  public static boolean isCustomMonitor(String monitorType){
	  ResultSet result = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT AMCREATED FROM AM_MONITOR_TYPES where TYPENAME=?");
			ps.setString(1, monitorType);
			result = AMConnectionPool.executeQuery(ps);
			if (result.next()) {
				// True only when AMCREATED equals "no" ignoring case. An unknown type or a query
				// failure gives false.
				if ("no".equalsIgnoreCase(result.getString("AMCREATED"))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet((result));
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
  }
  /**
   * isCustomMonitor() This method is used to check for Wrapper/Custom monitor from
   * AM_MONITOR_TYPE table
   * @return true if Custom monitor other wise false
   */
  public static boolean isCustomMonitor(String resourceid,boolean isChildResource){
	  
	  // Integer.parseInt runs outside the try, so a non-numeric resourceid with isChildResource
	  // set throws NumberFormatException to the caller instead of returning false.
	  String resId = isChildResource ? String.valueOf(getParentIdForChildMo(Integer.parseInt(resourceid))) : resourceid;  
	  ResultSet result = null;
	  try{
		  // AMCREATED is compared with the literal 'NO', whereas the one-argument overload ignores
		  // case. Whether lower-case values match here depends on the database collation.
		  String query = "SELECT * FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid="+AMSecurityUtil.parseLong(resId)+" and TYPE=TYPENAME AND " +
				  "BASETYPE='Script Monitor' and AMCREATED = 'NO'";
		  result =  AMConnectionPool.executeQueryStmt(query);
		  if(result.next()){
			  return true;
		  }
	  }catch(Exception e){
		  e.printStackTrace();
	  }
	  finally{
		  if(result!=null){
			  AMConnectionPool.closeResultSet(result);
		  }
	  }
	  
	  return false;
  }  
	public static boolean  isCustId (String amICustId) {
   	String isCustIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=? and APP_TYPE='CUSTOMER'";
    boolean toRet = false;
    ResultSet rs = null;
    PreparedStatement ps = null;
    try {
      ps = AMConnectionPool.getPreparedStatement(isCustIdQuery);
      ps.setString(1, amICustId);
      rs = AMConnectionPool.executeQuery(ps);
      toRet = rs.next();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return toRet;
	}
  
  public static boolean isConfMonitorPresent(String monitorname) {
    // Exact match on TYPENAME, but as with isAlreadyPresent a failure reports the type as present.
    boolean present = true;
    ResultSet rs = null;
    PreparedStatement ps = null;
    try
    {
      ps = AMConnectionPool.getPreparedStatement("select * from AM_MONITOR_TYPES where TYPENAME=?");
      ps.setString(1, monitorname);
      rs = AMConnectionPool.executeQuery(ps);
      if(rs.next())
      {
        AMLog.debug("monitor is present");
      }
      else
      {
          present = false;
      }
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
    }
    finally{
    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return present;
  }
  
  /**
	 * This is function is used for checking valid monitor type
	 * @param monType
	 * @return isValidType
	 */
	public static boolean isValidMonitorType(String monType) {
		boolean isValidType = false;
        String query = "select * from AM_ManagedResourceType WHERE RESOURCETYPE=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The configuration and the static resourceTypes_array are checked first; the database
			// is queried only when both miss.
			if (ConfMonitorConfiguration.getInstance().isConfMonitor(monType)) {
				isValidType = true;
			} else if (Arrays.asList(Constants.resourceTypes_array).contains(monType)) {
				isValidType = true;
			} else {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, monType);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					isValidType = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isValidType;
	}
  
  public static boolean toRefresh(String method){
	 boolean value = true;
	 // Only the viewMaintenanceTask method disables refresh; null refreshes.
	 if(method != null && method.equals("viewMaintenanceTask")){
		 value = false;
	 }
	 return value;
  }
  
  public static int getDCStarted(int resourceid)
  {
	  AMConnectionPool.getInstance();
	  String moQuery = "select DCSTARTED from AM_ManagedObject where RESOURCEID="+resourceid;
	  ResultSet rs = null;
	  // Stays 0 when no row exists or the query fails.
	  int dcStarted = 0;
	  try
	  {
		  rs = AMConnectionPool.executeQueryStmt(moQuery);
		  if(rs.next())
		  {
			  dcStarted = rs.getInt("DCSTARTED");
		  }
	  }
	  catch(Exception ee)
	  {
		  ee.printStackTrace();
	  }finally{
		  AMConnectionPool.closeStatement(rs);
	  }
	  return dcStarted;
  }
  public static String uniqueTimeString()
  {
    String Months[] = {"Jan", "Feb", "Mar","Apr", "May", "Jun","Jul", "Aug", "Sep","Oct", "Nov", "Dec"};

    Calendar rightNow = Calendar.getInstance();

    // Calendar.MONTH is zero-based, so it indexes Months directly. Fields are not zero-padded:
    // month index 2, day 5, hour 14, minute 7, second 9 give "Mar_5_<year>_14_7_9". Two calls in
    // the same second return the same string.
    String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] +"_"+ //month
	    rightNow.get(Calendar.DATE)+"_"+//date
	    rightNow.get(Calendar.YEAR)+"_"+//Year
	    rightNow.get(Calendar.HOUR_OF_DAY)+"_"+//hours
	    rightNow.get(Calendar.MINUTE)+"_"+ //minutes
	    rightNow.get(Calendar.SECOND) ;
	
    return uniqueTimeStr;
  }
  
  public static Properties getConfMonitorDetails(int resourceid)
  {
	  Properties monitorProps = new Properties();
	  ResultSet set = null;
	  try
	  {
	  String query = "select mo.RESOURCENAME,mo.TYPE,mo.DISPLAYNAME,mt.TYPEID from AM_ManagedObject mo, AM_MONITOR_TYPES mt where mo.TYPE=mt.TYPENAME and  mo.RESOURCEID="+resourceid;
		  set = AMConnectionPool.executeQueryStmt(query);
		  // An empty Properties means no matching row. A null column value makes setProperty
		  // throw, leaving the properties set so far.
		  if(set.next())
		  {
			  monitorProps.setProperty("RESOURCENAME", set.getString("RESOURCENAME"));
			  monitorProps.setProperty("TYPE", set.getString("TYPE"));
			  monitorProps.setProperty("TYPEID", set.getString("TYPEID"));
			  monitorProps.setProperty("DISPLAYNAME", set.getString("DISPLAYNAME"));
		  }
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }finally{ AMConnectionPool.closeStatement(set); }
	  return monitorProps;
  }
  
  /**
   * This method will return the unique name for given jmx objectname.
   * JBoss servlet and ejb3 object names get an extra identifier appended.
   * @param objectName
   * @return the unique name, or null if the object name is invalid
   */
  public static String getUniqueName(String objectName) {
    String uniqueName = "";
    try {
      ObjectName obj = new ObjectName(objectName);
      uniqueName = obj.getKeyProperty("name");
      try {
        // getKeyProperty returns null for an absent key, so the equalsIgnoreCase calls throw here.
        // The inner catch then keeps the plain name without a suffix.
        if (obj.getDomain().equals("jboss.management.local") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
          String webmodule = obj.getKeyProperty("WebModule");
          uniqueName = uniqueName + "_" + "/" + webmodule.substring(0, webmodule.lastIndexOf("."));
        } else if (obj.getDomain().equals("jboss.web") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
          String webmodule = obj.getKeyProperty("WebModule");
          uniqueName = uniqueName + "_" + webmodule.substring(webmodule.lastIndexOf("/"));
        } else if (obj.getDomain().equals("jboss.j2ee") && obj.getKeyProperty("service").equalsIgnoreCase("ejb3")) {
          String webmodule = obj.getKeyProperty("jar");
          uniqueName = uniqueName + "_" + webmodule;
        }
      } catch (Exception e) {
        AMLog.debug("Can't get another identifier to add with keyproperty name." + objectName + " Error " + e.getMessage());
      }
      AMLog.info("Got unique name for the objectname " + uniqueName + " " + objectName);
    }
    catch (Exception e) {
      uniqueName = null;
      e.printStackTrace();
    }
    return uniqueName;
  }

  public static HashMap getResourceInfoForMonitorType(String monitorName)
  {
     String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
     HashMap moresourceProps = new HashMap();		  
     ResultSet rs = null;		  
     PreparedStatement ps = null;
     try
     {				  
    	 ps = AMConnectionPool.getPreparedStatement(qry);
    	 ps.setString(1, monitorName);
    	 rs = AMConnectionPool.executeQuery(ps);					  
    	 while(rs.next())
    	 {
    		 // Each row overwrites "baseid", so with several LIKE matches only the last row's
    		 // first column remains. The map is empty when nothing matches.
    		 moresourceProps.put("baseid",rs.getInt(1)+"");				
    	 }
     }catch(Exception e)
     {
    	 AMLog.debug("DBUtil ::Problem with fetching resource information from AM_ManagedResourceType");		  			  
     }finally{				  
    	 AMConnectionPool.closeResultSetandPrepStmt(rs, ps); 				  
     }
    return moresourceProps;
  }

  /**
   * Inserts the host configuration details for every resource id key of the map.
   */
  public static void insertHostConfigurationDetails(Map confdetails, long coltime)
  {
    Set set = confdetails.keySet();
    Iterator i = set.iterator();
    int l = 0;
    while(i.hasNext())
    {
      // Keys must be numeric strings and values HashMaps. A non-numeric key throws from parseInt
      // and stops the remaining keys.
      String strResId = (String) i.next();
      Map h = (HashMap) confdetails.get(strResId);
      insertHostConfigurationDetails(h, Integer.parseInt(strResId), coltime, true);
    }
  }

}
