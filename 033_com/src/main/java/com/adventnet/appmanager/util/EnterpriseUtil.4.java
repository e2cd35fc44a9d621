package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.httpclient.methods.PostMethod;

public class EnterpriseUtil {
    
	public static ConcurrentHashMap<String, String> probeUserTickets = new ConcurrentHashMap<String, String>();
	private static String START_RESID_RANGE = "10000000";
	public static String loginUserTicket = null;
    public static boolean isSslEnabled = false;

	public static boolean isIt360MSPEdition = false;
    
    /**
     * Returns the resource ids of the site or customer selected in the session,
     * or of all customers when none is selected.
     * @param request
     * @return Vector of Resources Id's
     */
    public static Vector filterResourceIds(HttpServletRequest request, boolean excludeInterfaces, boolean ignoreSession) {

    	Vector resIds_vector = new Vector();
    	if (ignoreSession) {
			return filterResourceIdsIgnoringSessionCustSiteProps(request, excludeInterfaces);
		}
    	Properties siteProp = getSiteProp(request);
    	if((siteProp != null) && (siteProp.size() > 0)) {
    		String siteName = siteProp.keys().nextElement().toString();
    		String siteId = siteProp.getProperty(siteName);
    		if (excludeInterfaces) {
    			resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector(), excludeInterfaces);
			} else {
				resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector());
			}
    	}else {
    		Properties custProp = getCustProp(request);
			if ((custProp != null) && (custProp.size() > 0)) {
				String custName = custProp.keys().nextElement()
						.toString();
				String custId = custProp.getProperty(custName);
				if (excludeInterfaces) {
					resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request), excludeInterfaces);
				} else {
					resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request));
        		}
			} else {
				String allCustId = "1";
				if (excludeInterfaces) {
					resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request), excludeInterfaces);
				} else {
					resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request));
				}
			}
		}
    	
    	
        return resIds_vector;
    }
    
    public static Vector filterResourceIdsIgnoringSessionCustSiteProps(HttpServletRequest request, boolean excludeInterfaces) {
    	Vector resIds_vector = new Vector();
    	try {
    		String siteId = request.getParameter("siteId");
    		String custId = request.getParameter("custId");
			if ((custId != null && !custId.equals("-") && !custId.trim().equals(""))) {
				if ((siteId != null && !siteId.equals("-") && !siteId.trim().equals(""))) {
					resIds_vector = excludeInterfaces ? filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector(), excludeInterfaces) : filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector());
		    	}else {
		    		resIds_vector = excludeInterfaces ? filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request), excludeInterfaces)
		    					: filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request));
				}
			}else {
				String allCustId = "1";
				resIds_vector = excludeInterfaces ? filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request), excludeInterfaces)
							: filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resIds_vector;
	}
    
    /**
	 * This method considers customer/site filtering.
	 * @param csProp
	 * @return Vector of Resources Id's
	 */
	public static Vector filterResourceIds(Properties csProp, boolean excludeInterfaces) {
		Vector resIds_vector = new Vector();
		try {
			if (csProp != null) {
				if (csProp.getProperty("siteName") != null) {
					resIds_vector = filterSiteBasedResourceIds(
							Integer.parseInt(csProp.getProperty("siteId")), new Vector(), excludeInterfaces);
				} else {
					resIds_vector = filterCustBasedResourceIds(
							Integer.parseInt(csProp.getProperty("custId")), csProp.getProperty("userName"), excludeInterfaces);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resIds_vector;
	}

    /**
     * This method returns all resources which belongs to any one of the particular customer's site.
     * @param custId
     * @return Vector of particular customer's site's resource Id's
     */
    public static Vector filterCustBasedResourceIds(int custId) {
        return filterCustBasedResourceIds(custId, null);
    }

    /**
     * This method returns all resources which belongs to any one of the particular customer's site.
     * @param custId
     * @return Vector of particular customer's site's resource Id's
     */
    public static Vector filterCustBasedResourceIds(int custId, String userName) {
        return filterCustBasedResourceIds(custId, userName, false);
    }

    public static Vector filterCustBasedResourceIds(int custId, String userName, boolean excludeInterfaces) {
       	Vector siteInfoVec = getSiteInfoObjectProps(""+custId, userName);
       	Vector filteredResIdVector = new Vector();
       	if(siteInfoVec != null && siteInfoVec.size() > 0) {
			Properties siteInfoProp = null;
			for(int i =0  ; i < siteInfoVec.size(); i++) {
				siteInfoProp = (Properties) siteInfoVec.get(i);
				String siteId = siteInfoProp.getProperty("siteId");
				filteredResIdVector = filterSiteBasedResourceIds(Integer.parseInt(siteId), filteredResIdVector, excludeInterfaces);
			}
		} 
       	
       	AMLog.info("filteredResIdVector in filterCustBasedResourceIds"+filteredResIdVector);
		return filteredResIdVector;
    }


    
    /**
     * This method returns the particular site's resource Id's.
     * @param siteId
     * @return Vector of particular site's resource Id's
     */
    public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector) {
        return filterSiteBasedResourceIds(siteId, filteredResIdVector, false);
    }

    public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector, boolean excludeInterfaces) {

        if (filteredResIdVector == null) {
            filteredResIdVector = new Vector();
        }
        ResultSet rs = null;
        long childid = -1;
        try {
        	if(excludeInterfaces) {
        		  StringBuffer queryTofilterResIds = new StringBuffer("select RESOURCEID from AM_ManagedObject mo inner join AM_ManagedResourceType mrt  on mo.TYPE=mrt.RESOURCETYPE inner join AM_PARENTCHILDMAPPER pc on pc.CHILDID=mo.RESOURCEID  where mrt.SUBGROUP <> 'OpManager-Interface' and pc.PARENTID IN (")
        				  .append(siteId).append(")");
                  rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());
        	}else {
        		rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER where PARENTID="+siteId);
        	}
			while (rs.next()) {
				childid = rs.getLong(1);
				filteredResIdVector.add(String.valueOf(childid));
			}
            
        } catch(Exception e) {
            sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.info("filteredResIdVector in filterSiteBasedResourceIds"+filteredResIdVector);
        return filteredResIdVector;
    }
    
    
    /**
     * Returns the logged in user name, taken from the remote user or else from the user principal.
     * @param request
     * @return userName
     */
    
    public static String getLoggedInUserName(HttpServletRequest request) {
    	String userName = request.getRemoteUser();
    	if (userName == null && request.getUserPrincipal() != null) {
    		userName = request.getUserPrincipal().getName();
    	}
    	return userName;
    }

    public static Properties getAllCustomerProps(String userName) {
        ResultSet rs = null;
        Properties custProp = new Properties();
        try {
            String query = "SELECT * FROM CUSTOMERINFO";
            String condn = getCustCondnForUser(userName);
            if(!condn.equals("")) {
                query = query + " WHERE "+condn;
            }

            AMLog.debug("CUST:QRY getAllCustomerProps()" + (query));
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String custName = rs.getString("CUSTOMERNAME");
                String custId =   rs.getString("CUSTOMERID");
                custProp.setProperty(custId, custName);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
        }
        return custProp;
    }
    
    public static Properties getAllSiteProps(String customerId){
        return getAllSiteProps(customerId, null);
    }
    
    public static Properties getAllSiteProps(String customerId, String userName) {
        return getAllSiteProps(customerId, userName, false);
    }
    
    public static Properties getAllSiteProps(String customerId, String userName, boolean includeAllSites) {
        AMLog.debug("getAllSiteProps called for "+customerId);
    	ResultSet rs = null;
    	Properties siteProps = new Properties();
    	Long customerIdLong = null;
        try {
        	
        	customerIdLong = AMSecurityUtil.parseLong(customerId);
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL " +
					"FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE "+ 
					"WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="+customerIdLong;		

            String condn = getSiteCondnForUser(""+customerIdLong, userName);
            if(!condn.equals("")) {
                sitePropsQuery = sitePropsQuery + " AND "+condn;
            }
            
           rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
           String allSitesStr = "";
           while(rs.next()) {
               String siteId = rs.getString("SITEID");
               String siteName = rs.getString("SITENAME");
               if(siteId == null || siteName == null) {
                   continue;
               }
               siteProps.setProperty(siteId, siteName);
               if(includeAllSites) {
                   allSitesStr = allSitesStr + siteId + ",";
               }
           }
           
           if(includeAllSites && !allSitesStr.equals("")) {
               allSitesStr = allSitesStr.substring(0, allSitesStr.length()-1);
               siteProps.setProperty("allSites", allSitesStr);
           }
           AMLog.debug("siteProps"+siteProps);
        } catch (Exception exx) {
            sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            exx.printStackTrace();
        } finally {
           try {
               if (rs != null) {
                    rs.close();
               }
         } catch (Exception ex) {
             ex.printStackTrace();
         }
        }
        return siteProps;
    }
    
    /**
     * Returns the customer condition to be appended in AND's 
     * @param userName
     * @return String that should come directly after ANDs in query, or an empty string when the user is not restricted
     */
    public static String getCustCondnForUser(String userName) {
        String condn = "";
        if(userName==null || userName.equals("")){
            return condn;
        }
        boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
        AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
        if(!isPrivilegedToAllComponents) {
            String userType = new It360SPUserManagementUtil().getUserType(userName);
            if(userType!=null && userType.equals("custuser")){
                Hashtable privilegedCustProps = new It360SPUserManagementUtil().getPrivilegedCustomersForUser(userName);
                if(privilegedCustProps!=null && !privilegedCustProps.isEmpty()) {
                    AMLog.debug("privilegedCustProps:"+privilegedCustProps);
                    Vector custIdsVec = new Vector(privilegedCustProps.keySet());
                    condn = getCondition("CUSTOMERID", custIdsVec);
                }
            }
        }
        return condn; 
    }
    
    public static String getSiteCondnForUser(String custId, String userName) {
        String condn = "";
        if(userName==null || userName.equals("")){
            return condn;
        }
        boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
        AMLog.debug("isPrivilegedToAllComponents:"+isPrivilegedToAllComponents+"for user "+userName);
        if(!isPrivilegedToAllComponents) {
            String userType = new It360SPUserManagementUtil().getUserType(userName);
            if(userType!=null && userType.equals("custuser")){
                Hashtable privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName, custId);
                if(privilegedSiteProps!=null && !privilegedSiteProps.isEmpty()) {
                    Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
                    condn = getCondition("SITEID", siteIdsVec);
                }
            }
        }
        return condn; 
    }
    
    public static String getCondition(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column + " in (");
        if(v.size()>0) {
        	String idStr = v.toString();
        	idStr = idStr.substring(1, idStr.length()-1);
        	sb.append(AMSecurityUtil.splitAndParseAsLong(idStr, ", ", false));//No I18N
        	sb.append(")");//No I18N
        }else {
        	sb.append("-10)");//No I18N
        }
        return sb.toString(); 
    }
    
    public static String getTicketFromProbe(String mas_host, String mas_port, String username, String password){
       	String probeTicket = null;
    	ResultSet rs = null;
    	PreparedStatement psQuery = null;
    	String port = "";
    	String selectMasQuery = "select PORT from AM_MAS_SERVER where SERVERSTATUS=1 and HOST=? and SSLPORT=?";
    	try
		{
    		psQuery = AMConnectionPool.getPreparedStatement(selectMasQuery);
    		psQuery.setString(1, mas_host);
    		psQuery.setInt(2, Integer.parseInt(mas_port));
    		rs = psQuery.executeQuery();
    		if (rs.next()) {
    			port = rs.getString("PORT");
    		}
        }
		catch(SQLException e)
		{
			AMLog.fatal("Exception occured in getting port from db: "+e.getMessage());//No I18N
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally	{
			AMConnectionPool.closeStatement(rs);
	        AMConnectionPool.closePreparedStatement(psQuery);
		}
		String urlToFetchProbeData = new StringBuffer("true".equals(System.getProperty("server.secure")) ? "https://" : "http://").append(mas_host).append(":"+("true".equals(System.getProperty("server.secure")) ? mas_port : port)).toString();//No I18N
		String ticket = probeUserTickets.get(urlToFetchProbeData);
		if (ticket != null) {
			return ticket;
		}
		if (probeTicket != null) {
			probeUserTickets.put(urlToFetchProbeData, probeTicket.trim());
		}
        return probeTicket == null ? null : probeTicket.trim();
    }
    
    public static String getLoginUserTicket(boolean fromCentral) {
    	
    	return getLoginUserTicket(null, null, fromCentral, false);
    }
  
    public static String getLoginUserTicket(boolean fromCentral, boolean forcefetch) {
    	
    	return getLoginUserTicket(null, null, fromCentral, forcefetch);
    }
    
    public static String getLoginUserTicket(String hostname,String port, boolean fromCentral, boolean forcefetch) {
        AMLog.debug("getLoginUserTicket called -->fromCentral"+fromCentral);
    	if(loginUserTicket != null && forcefetch ==false ){
    		return loginUserTicket;
    	}
    	
    	String probeUrl = "";
    	String ticket = null;
    	
    	if(fromCentral){
    		probeUrl = "https://"+hostname+":"+port;
    	}else{
    		probeUrl = getApmUrl();
    	}
    	AMLog.debug("getTicketServlet probeUrl -->"+probeUrl);
    	
    	String getTicketServlet = probeUrl+"/servlet/CentralProbeCommServlet?requestFor=getConsoleLoginTicket&username="+"loginuser"+"&password="+"<PASSWORD>";
        
        if(!fromCentral){
    		
    		PostMethod methodToGetConsoleTicket = null;
    		try {
    			methodToGetConsoleTicket = new PostMethod(getTicketServlet);
    			int respCode = ConcurrentHttpClient.getHttpClient().executeMethod(methodToGetConsoleTicket);
    			if (respCode == HttpServletResponse.SC_OK) {
    				ticket = methodToGetConsoleTicket.getResponseBodyAsString();
    				if(ticket != null){
    					ticket = ticket.trim();
    				}
    				return ticket;
    			} 

    		} catch(Exception e) {
    			e.printStackTrace();
    		} finally {
    			if(methodToGetConsoleTicket != null)
    				methodToGetConsoleTicket.releaseConnection();
    		}
    	}
    	
    	HTTPResponse ress = null;
    	try {
    			Properties formProps =  null;
    			ress =  sendAsynchRequestToProbe(getTicketServlet,"Post",formProps,null,0);
    			int respCode = ress.getStatusCode();
    			if(respCode == HttpServletResponse.SC_OK) {
    				ticket = ress.getText();
    			}
    			ress.releaseConnection();
    	}catch(Exception ex) {
    		if(ress != null)
    		ress.releaseConnection();
    		ex.printStackTrace();
    	}finally{
    		if(ress != null)
    		ress.releaseConnection();
    	}
    	loginUserTicket = ticket != null ? ticket.trim() : null;
    	return loginUserTicket;

    }
    
    public static String getApmUrl() {
    	String apmUrl = null;
    	try {
    		String protocol = "http";
    		String webPort = System.getProperty("webserver.port");
    		if (isSslEnabled) {
    			protocol = "https";
    			webPort = System.getProperty("ssl.port");
    		}
    		String hostName = Constants.getAppHostName();

    		apmUrl = protocol + "://" + hostName + ":" + webPort;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return apmUrl;
    }
   
     /**
	  * Used to select the correct tabs from request,session or attribute
	  * @param request
	  * @return
	  */
	 public static String getSelectedTab(HttpServletRequest request) {

			String selectedTab = null;
			String tabNo = request.getParameter("oldtab"); //No I18N
			if (tabNo == null) {
				Object attrObj = request.getAttribute("oldtab"); //No I18N
				if (attrObj != null) {
					tabNo = attrObj.toString();
				}
			}
            if(tabNo == null){
            	Object sessionObj = request.getSession().getAttribute("tabSelectedIndex"); //No I18N
				if (sessionObj != null) {
					tabNo = sessionObj.toString();
				}
            }
			if (tabNo != null) {
				if (tabNo.equals("2")) {
					selectedTab = "Server"; //No I18N
				} else if (tabNo.equals("3")) {
					selectedTab = "Application"; //No I18N
				} else if (tabNo.equals("1")) {
					selectedTab = "Networks"; //No I18N
				} else if (tabNo.equals("6")) {
					selectedTab = "Admin"; //No I18N
				} else if(tabNo.equals("9")){
				    selectedTab = "SAN"; //No I18N
				}
			}
			return selectedTab;
	}
	
	public static Properties getAMServerProperties() {
	
		Properties newprops = new Properties();
		try {
			newprops.load(new FileInputStream(new File("..".concat(File.separator).concat("conf").concat(File.separator).concat("AMServer.properties"))));  //No I18N
		} catch (Exception e) {
			AMLog.debug("Error in loading AMServer.properties "+e.getMessage());
		}

		return newprops;
	}

	/**
	* Copy of above modified according to mas_synch.properties 
	* @return
	*/
	public static Properties getInstantProperties() { 
	
		Properties newprops = new Properties();
		try {
			newprops.load(new FileInputStream(new File("..".concat(File.separator).concat("conf").concat(File.separator).concat("mas_synch.properties")))); //No I18N
		} catch (Exception e) {
			AMLog.debug("Error in loading instantParams.properties "+e.getMessage());
		}

		return newprops;
	}

	public static void setAMServerProperties(String key, String value) {

		Properties newprops = getAMServerProperties();
		try{
			newprops.setProperty(key,value);
			newprops.store(new FileOutputStream(new File("..".concat(File.separator).concat("conf").concat(File.separator).concat("AMServer.properties"))),"");//No I18N		
			
		}catch(Exception e){
			AMLog.debug("Error in writing key: " + key + " value : "+ value + " into AMServer.properties. Reason : " + e.getMessage());
		}

	}

	public static boolean getIT360CustSpecifcMSPFlag( String userName ) {
		boolean isMSPFlag = EnterpriseUtil.isIt360MSPEdition();
		boolean isBSGUser = new It360SPUserManagementUtil().isBSGUser(userName);
		if ( isMSPFlag && isBSGUser  ) {
			isMSPFlag = false;
		}
		return isMSPFlag;
	}

	public static boolean isResourceRunningInAdmin( String strResourceId ) {
		boolean flag = false;
		long resourceId = -1;
		long admin_range_id = -1;
		try {
			admin_range_id = Long.parseLong( START_RESID_RANGE );
		} catch( Exception e ){
			admin_range_id = -1;
		}

		if( admin_range_id == -1 ) {
			return flag;
		}

		try {
			resourceId = Long.parseLong(strResourceId);
		} catch( Exception e ){
			resourceId = -1;
		}

		if( resourceId == -1 )
			return flag;

		if( resourceId < admin_range_id ){
			flag = true;
		}
		return flag;
	}

	public static List getDistributedServers() {
		return getDistributedServers(-1);
	}
	
}
