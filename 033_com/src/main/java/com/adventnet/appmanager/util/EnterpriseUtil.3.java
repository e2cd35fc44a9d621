package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnterpriseUtil {
    public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "delete_commands.list";
    public static String deleteMonitorsKey="deleteMonitors";
	public static void setAvaAndHealthKeys () {
		Hashtable healthkeys = (Hashtable) Constants.getGlobalObject("healthkeys");
		Hashtable availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
		ResultSet set=null;
		ResultSet set1=null;
		try {
			
			String selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE ,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='2'";
			
			set = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set.next()) {
				healthkeys.put(set.getString("RESTYPE"), set.getString("ATTRIBUTEID"));
			}
			
			selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='1'";
			
			set1 = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set1.next()) {			
				availabilitykeys.put(set1.getString("RESTYPE"), set1.getString("ATTRIBUTEID"));
			}
			

			Constants.putGlobalObject("healthkeys",healthkeys);
			Constants.putGlobalObject("availabilitykeys",availabilitykeys);
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
			AMConnectionPool.closeStatement(set1);
		}
		
	}
	
	public static void setExtDeviceTypes () {
		ResultSet set=null;
		try {
			String selectQuery = "select DISTINCT(TYPENAME) as TYPENAME from AM_MONITOR_TYPES";
			set = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set.next()) {
				Constants.setResourceTypes(set.getString("TYPENAME"));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
		}		
	}
	
	public static int getAnomalyCount () {
		int i=0;
		ResultSet set=null;
		try {
			String selectQuery = "select ANOMALYCOUNT from AM_MAS_SERVER";
			set = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set.next()) {
				if(!"-1".equals(set.getString("ANOMALYCOUNT")))
					i++;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
		}
		
		return i;
	}
	
	public static int getRBMCount () {
		int i=0;
		ResultSet set=null;
		try {
			String selectQuery = "select RBMCOUNT from AM_MAS_SERVER";
			set = AMConnectionPool.executeQueryStmt(selectQuery);
		
			while(set.next()) {
				if(!"-1".equals(set.getString("RBMCOUNT")))
					i=i+Integer.parseInt(set.getString("RBMCOUNT"));
				else
					i=-1;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
		}
		
		return i;
	}
	
	public static String mailServerGroupId = "7";
	public static String transMonGroupId = "8";
	public static String erpMonGroupId = "9";
	public static void setSnapShotGroupId () {
		ResultSet set=null;
		try {
			String selectQuery = "select RESOURCEID,TYPE from AM_ManagedObject where RESOURCENAME in("
				+"'"+"Mail Servers"+"',"
				+"'"+"Transaction Monitors"+"',"
				+"'"+"ERP Application"+"'"
				+") and TYPE in("
				+"'"+"MS"+"',"
				+"'"+"TM"+"',"
				+"'"+"ERP"+"'"
				+")"
				;
			set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next()) {
				if(set.getString("TYPE").equals("MS"))
					mailServerGroupId = set.getString("RESOURCEID");
				else if(set.getString("TYPE").equals("TM")) 
					transMonGroupId = set.getString("RESOURCEID");
				else if(set.getString("TYPE").equals("ERP"))
					erpMonGroupId = set.getString("RESOURCEID");
			}
		}
		catch(Exception e) {
		} finally {
			AMConnectionPool.closeStatement(set);			
		}		
	}
	
	public static void setDeivceConfigured() {
		ResultSet set=null;
		try {
			String selectQuery = "select RESID from AM_AssociatedExtDevices";
			
			selectQuery = DBQueryUtil.getTopNValues(selectQuery, 1);
			
			set = AMConnectionPool.executeQueryStmt(selectQuery);
			if(set.next())
				Constants.setExtDeviceConfigured(true);
				
			set.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);			
		}
		
		ResultSet rs = null;
		try {
			String selectQuery = "select RESID from AM_AssociatedExternalMonitors";
			
			selectQuery = DBQueryUtil.getTopNValues(selectQuery, 1);
			
			 rs = AMConnectionPool.executeQueryStmt(selectQuery);
			
			if(rs.next())
				Constants.setExtDeviceConfigured(true);
		
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}	
	}
	
	private static boolean shouldDeleteSqlFile = true;
	public static void setDeleteSQLFileAfterExecution(boolean shouldDeleteSqlFileArg) {
		shouldDeleteSqlFile = shouldDeleteSqlFileArg;
	}
	
	public static boolean canDeleteSQLFileAfterExecution() {
		return shouldDeleteSqlFile;
	}
	
	private static boolean preferredStandby = false;
	public static void setPreferredStandby(boolean preferredStandbyArg) {
		preferredStandby = preferredStandbyArg;
	}
	
	public static boolean isPreferredStandby() {
		return preferredStandby;
	}
	

	public static void main (String args[]) {
		try {
		upgradeLicenseFromAdminServer("admin-server.example","8443","6060");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	private static boolean adminServerEdited = false;
	
	public static boolean isAdminServerEdited() {
		return adminServerEdited;
	}
	
	public static void setAdminServerEdited(boolean aAdminServerEdited) {
		EnterpriseUtil.adminServerEdited = aAdminServerEdited;
	}



	/*AAM DELETE condition to save deleted managed object in delete_commands.list*/
	public static void handleDeletionInAAM (String resourceid) {
	    	String arr[] = {resourceid};
	    	handleDeletionInAAM(arr);
	}
			     	
	public static void handleDeletionInAAM (ArrayList resourceids) {
	    	String arr[] = (String []) resourceids.toArray(new String[0]);
	    	handleDeletionInAAM(arr);
	}
	
	public static void handleDeletionInAAM (String [] resourceid){
	    	FileInputStream fis=null;
	    	FileOutputStream delmofos=null;
	    	try{
	    		File commands = new File(deleteDetailsFilePath);
	    		commands.createNewFile(); // It creates if it doesn't exists
	    		Properties prop = new Properties();
	    		try{
	    			fis=new FileInputStream(commands);
	    			prop.load(fis);
	    		}
	    		catch(Exception ex){
	    			ex.printStackTrace();
	    		}
	    		StringBuffer id=new StringBuffer();
	    		if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)){
	    			id.append(prop.getProperty(EnterpriseUtil.deleteMonitorsKey)).append(",");
	    		}
	    		for(int i=0;i<(resourceid.length);i++){
	    			id.append(resourceid[i]).append(",");
	    		}
	    		// nothing to record
	    		if (id.length() == 0){ 
	    			return;
	    		}
	    		//removing the last comma
	    		prop.setProperty(EnterpriseUtil.deleteMonitorsKey, id.substring(0,id.length()-1));
	                 delmofos=new FileOutputStream(commands);
	                 prop.store(delmofos, "");	
	    	} catch (Exception e){ 
	    		e.printStackTrace();
	    	} finally
	    	{
	    		if (fis != null) {
	    			try {
	    				fis.close();
	    			} catch (Exception ex) {
	    				ex.printStackTrace();
	    			}
	    		}

	    		if (delmofos != null) {
					try {
						delmofos.close();
					} catch (Exception exc) {
						exc.printStackTrace();
					}
	    		}
	    	}
	 }
	
	public static int getProdId(String prodName) {
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("select ID FROM AM_INTEGRATEDPRODUCTS WHERE AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
			psQuery.setString(1, prodName);
			rs = psQuery.executeQuery();
			if(rs.next())
				return rs.getInt(1);
			else
				return -1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}
	
	public static int getMASStartRange(String managedServer) { 
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST=?");
			psQuery.setString(1, managedServer);
			rs = psQuery.executeQuery();
			if (rs.next()) {
				return rs.getInt("ALLOTED_GLOBAL_RANGE");
			} else {
				return -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}
	
	public static ArrayList<String> getAllManagedServers() {
		ArrayList<String> toReturn = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select DISPLAYNAME,HOST FROM AM_MAS_SERVER");
			while(rs.next()) {
				toReturn.add(rs.getString("DISPLAYNAME")+"_"+rs.getString("HOST"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return (toReturn.isEmpty())?null:toReturn;
	}
	
	/**
	 * Returns the customer filter kept in the session, initializing it from
	 * the request parameters the first time a request is made.
	 */
	public static Properties getCustProp(HttpServletRequest request){
		Properties custProp = null;
	  if(request.getSession().getAttribute("custProp") != null)
       {
            custProp = (Properties)request.getSession().getAttribute("custProp");
       }
       else
       {
		String custName = request.getParameter("custName");
		String custId = request.getParameter("custId");
		if(custName!=null && custId!=null)
		{
			custProp = new Properties();
			custProp.setProperty(custName,custId);
			setCustProp(request, custProp);
		}
       }
		return custProp;
	}

	public static void setCustProp(HttpServletRequest request,Properties custProp){
		if(custProp != null && custProp.size() > 0)
		{
			request.getSession().setAttribute("custProp",custProp);		
		}
	}

	public static Properties getSiteProp(HttpServletRequest request){
		Properties siteProp = null;
	   if(request.getSession().getAttribute("siteProp") != null)
       {
		siteProp = (Properties)request.getSession().getAttribute("siteProp");
       }
       else
       {
		String siteName = request.getParameter("siteName");
		String siteId = request.getParameter("siteId");
		if(siteName!=null && siteId!=null)
		{
			siteProp = new Properties();
			siteProp.setProperty(siteName,siteId);
			setSiteProp(request, siteProp);
		}
        }
		return siteProp;
	}

	public static void setSiteProp(HttpServletRequest request, Properties siteProp){
		if(siteProp != null && siteProp.size() > 0)
		{
			request.getSession().setAttribute("siteProp",siteProp);
		}
	}

	public static void clearCustProp(HttpServletRequest request){
		request.getSession().setAttribute("custProp",null);		
		request.getSession().removeAttribute("custProp");		
	}

	public static void clearSiteProp(HttpServletRequest request){	
    		request.getSession().setAttribute("siteProp",null);
		request.getSession().removeAttribute("siteProp");	
	}

	public static Vector getSiteInfoObjectProps(String customerId){
		return EnterpriseUtil.getSiteInfoObjectProps(customerId, null);
	}

  public static Vector getSiteInfoObjectProps(String customerId, String userName) {
      ResultSet rs = null;
      Vector<Properties> sitePropsVect=new Vector<Properties>();
      Long customerIDLong=null;
      try{
          customerIDLong = AMSecurityUtil.parseLong(customerId);
          String sitePropsQuery="SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="+customerIDLong;
          if(customerId.equals("1"))// customer 1 sees the sites of all customers
          {         
              sitePropsQuery="SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID";
          }
          String condn=EnterpriseUtil.getSiteCondnForUser(""+customerIDLong, userName);
          if(!condn.equals("")){
              sitePropsQuery=sitePropsQuery+" AND "+condn;
          }
          rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
          Properties siteProps=null;
          while(rs.next()){
              siteProps=new Properties();
              String siteId=rs.getString("SITEID");
              if(siteId!=null)
              {
                  siteProps.setProperty("siteId",siteId);
              }
              String siteName=rs.getString("SITENAME");
              if(siteName!=null)
              {
                  siteProps.setProperty("siteName",siteName);
              }
              String customerID=rs.getString("CUSTOMERID");
              if(customerID!=null)
              {
                  siteProps.setProperty("customerId",customerID);
              }
              String contactPerson=rs.getString("CONTACTPERSON");
              if(contactPerson!=null)
              {
                  siteProps.setProperty("contactperson",contactPerson);
              }
              String contactMail=rs.getString("CONTACTEMAIL");
              if(contactMail!=null)
              {
                  siteProps.setProperty("contactEmail",contactMail);
              }
              sitePropsVect.add(siteProps);
          }
      }catch(Exception exx){
          EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
      } finally{
          try{if(rs!=null){rs.close();}}catch(Exception e){}
      }
      return sitePropsVect;
  }

        public static void sendError(String errpage) {
          Properties req_resp_props=ClientCommThreadLocal.clientCommTLObj.get();
	  HttpServletResponse response=(HttpServletResponse)req_resp_props.get("resp_obj");
           try{
               String destination=errpage;
               response.sendRedirect(destination);
           }catch(IOException e){
               e.printStackTrace();
           }
   }

  public static Vector<String> getAllAssociatedSites(String customerId){
    return EnterpriseUtil.getAllAssociatedSites(customerId, null); 
  }

  public static Vector<String> getAllAssociatedSites(String customerId, String userName){
    ResultSet rs = null;
    Vector<String> assoSiteVector=new Vector<String>();
    Long customerIdLong=null;
    try{
      customerIdLong=AMSecurityUtil.parseLong(customerId);
      String associatedSitesQuery="SELECT SITEID FROM SITEINFO WHERE CUSTOMERID="+customerIdLong;
      String condn=EnterpriseUtil.getSiteCondnForUser(""+customerIdLong, userName);
      if(!condn.equals("")){
          associatedSitesQuery=associatedSitesQuery+" AND "+condn;
      }
      rs=AMConnectionPool.executeQueryStmt(associatedSitesQuery);
      while(rs.next()){
        String siteId=rs.getString("SITEID");
        if(siteId!=null && !siteId.equals("")){
          assoSiteVector.add(siteId);
        }
      }
    }catch(final Exception e){
      sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
      e.printStackTrace();
    }finally{
      try{if(rs!=null) AMConnectionPool.closeStatement(rs);}catch(Exception e){ e.printStackTrace();}
    }
    return assoSiteVector;
  }

  // to filter haIds based on the customer / site
  public static Vector filterHAIds(HttpServletRequest request){
    Vector haIds_vector = new Vector();
    String haId="";
    Properties siteProp = EnterpriseUtil.getSiteProp(request);
    if(siteProp!=null && siteProp.size() > 0){
      String siteName=siteProp.keys().nextElement().toString();
      String siteId=(String)siteProp.getProperty(siteName);
      haId = siteId ;
      haIds_vector.add(haId);
    }else{
      Properties custProp = EnterpriseUtil.getCustProp(request);
      if(custProp!=null && custProp.size() > 0){
        String custName= custProp.keys().nextElement().toString();
        String custId=(String)custProp.getProperty(custName);
        Vector siteInfoVec=EnterpriseUtil.getSiteInfoObjectProps(""+custId, EnterpriseUtil.getLoggedInUserName(request));
        if(siteInfoVec!=null && siteInfoVec.size() > 0){
          for(int i=0;i<siteInfoVec.size();i++){
            String siteId=((Properties)siteInfoVec.get(i)).getProperty("siteId");
            haId=siteId;
            haIds_vector.add(haId);
          }
        }
      }
    }
    return haIds_vector;
  }
    public static Vector filterResourceIds(HttpServletRequest request){
        return EnterpriseUtil.filterResourceIds(request,true);
    }
    
    /**
     * If excludeInterfaces is set as false, interfaces will be included.
     */
    public static Vector filterResourceIds(HttpServletRequest request,boolean excludeInterfaces){
        return EnterpriseUtil.filterResourceIds(request, excludeInterfaces, false);
    }
}
