package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class EnterpriseUtil {

	 /**
	  * The cache is keyed by ALLOTED_GLOBAL_RANGE as a string and holds display names. Entries are
	  * added here but never removed.
	  */
	 public static ConcurrentHashMap<String, String> masIdsVsDispNames = new ConcurrentHashMap<String, String>();
	    /**
	     * Each managed server owns a block of RANGE ids. Dividing an id or an allotted range by
	     * this value gives the server index: 30000000 and 30004567 both map to 3.
	     */
	    public static int RANGE = 10000000;
	    private static HashMap<Integer, Integer> masMonitorCountMap = new HashMap<Integer, Integer>();

	    	/**
	     * Gets the list of distributed managedservers which ID matches the id specified,
	     * or, for -1, the managedservers with STATE 1000
	     * @param		id of the managedserver												
	     * @return		list of managedservers for the distributed setup
	     */
	    public static List getDistributedServers(int serverID){
	    	List list = new ArrayList();
	    	ResultSet rs = null;
	    	String sql = "SELECT * FROM AM_MAS_SERVER";
	    	// -1 selects all servers with STATE 1000 instead of a single ID.
	    	if(serverID != -1)
	    		sql = sql+" where ID="+serverID;
	    	else if(serverID == -1)
	    		sql = sql+" where STATE=1000";

	    	String apiQuery="SELECT SERVERID," + DBQueryUtil.decodeToString("APIKEY")+ " AS APIKEY FROM AM_MAS_SERVER_EXT";
	        HashMap<Integer,String> idApiKeyMap=new HashMap<Integer,String>();
	    	try{
	    		// The API keys are loaded in a separate query before the server rows. If it fails,
	    		// the map stays empty and every APIKEY is "".
	    		rs=AMConnectionPool.executeQueryStmt(apiQuery);
	            while(rs.next()){
	            	idApiKeyMap.put(rs.getInt("SERVERID"),rs.getString("APIKEY"));
	            }
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    	}finally{
	    		AMConnectionPool.closeStatement(rs);
	    	}
	    	try{
				rs=AMConnectionPool.executeQueryStmt(sql);
				while(rs.next()){
				    Hashtable ammon = new Hashtable();
				    ammon.put("ID",rs.getString("ID"));
				    ammon.put("SERVERNAME",rs.getString("SERVERNAME"));
				    ammon.put("HOST",rs.getString("HOST"));
				    ammon.put("PORT",rs.getString("PORT"));
				    ammon.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE"));
				    ammon.put("STATE",rs.getString("STATE"));
				    ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
				    ammon.put("SSLPORT",rs.getString("SSLPORT"));
				    ammon.put("SERVERTYPE",rs.getString("SERVERTYPE"));
				    ammon.put("LICENSESTATUS",rs.getString("LICENSESTATUS"));
				    // The SERVERID value and the API key lookup both use this computed index. A
				    // server whose index has no row in AM_MAS_SERVER_EXT gets an empty APIKEY.
				    int masId=getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				    ammon.put("SERVERID",String.valueOf(masId));
				    String apiKey = idApiKeyMap.get(masId);
				    ammon.put("APIKEY", apiKey != null ? apiKey : "");
				    ammon.put("MONITORSCOUNT",rs.getString("MONITORSCOUNT"));
				    ammon.put("LOADFACTOR",rs.getString("LOADFACTOR"));
				    ammon.put("ENABLE",rs.getString("ENABLE"));
				    ammon.put("STATE",rs.getString("STATE"));
				    ammon.put("SERVERSTATUS",rs.getString("SERVERSTATUS"));
				    ammon.put("LASTDC",rs.getString("LASTDC"));
				    list.add(ammon);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
	    	return list;
	    }
		
	      public static void setSiteAndCustomerInfoInSession(HttpServletRequest request){
        	//for setting the customer in session
        	String custName = request.getParameter("custName");
        	String custId = request.getParameter("custId");

            // Choosing a customer clears the session's site. The site parameters are handled
            // afterwards, so the same request can still set a new site.
            if((custName!=null)&&(custId!=null)){
            	Properties custPro = new Properties();
            	custPro.setProperty(custName, custId);
            	setCustProp(request,custPro);
            	clearSiteProp(request);
            }
            
            //for setting the site in session
            
        	String siteName = request.getParameter("siteName");
        	String siteId = request.getParameter("siteId");
        	AMLog.debug("setSelectedSiteContext::siteName="+siteName+"::siteId="+siteId);
        	String statusMsg = "";
            if((siteName!=null)&&(siteId!=null)){
            	// Picking the localized "all sites" entry clears the site filter instead of
            	// storing it.
            	if(siteName.equals(FormatUtil.getString("am.webclient.customer.allsites"))){
            		clearSiteProp(request);
            	}else{
                	Properties siteProp = new Properties();
                	siteProp.setProperty(siteName, siteId);
                	setSiteProp(request,siteProp);
            	}            	 
            }      	      

    }

	    public static void syncAdminMGAssociatedMonitorsInAllMAS(Hashtable<String, JSONArray> table, String resourceid, int operation) {
	    	//keys of the table is server id and values of the table is resourceid's
	        if (table == null || table.isEmpty()) { return; }
	        List listOfMAS = getListOfManagedServerInfo();
	        if(listOfMAS==null || listOfMAS.isEmpty()){
	        	try {
					listOfMAS= getDistributedServers();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        int size=listOfMAS.size();
	        ObjectInputStream in = null;
	        // The loop index is 1-based, so elements are read with i-1.
	        for (int i = 1; i <=size ; i++) {
	        	Map masInfo = (Map)listOfMAS.get(i-1);
	            String protocol = "https";
	            String masHost = (String)masInfo.get("HOST");
	            String serverName = (String)masInfo.get("SERVERNAME");
	            String serverId = (String)masInfo.get("ID");
	            if (IPV6Util.isIPV6Address(masHost)) masHost = "["+masHost+"]";
	            String masSSL_Port = (String)masInfo.get("SSLPORT");
	            String alottedRange = (String)masInfo.get("ALLOTED_GLOBAL_RANGE");
	            // The managed server id is the allotted range divided by RANGE, as a string,
	            // because the table's keys are server ids as strings. For example, "30000000" /
	            // 10000000 gives "3". A non-numeric range throws NumberFormatException, which is
	            // not caught inside this loop.
	            String masID = Integer.parseInt(alottedRange)/RANGE+"";
	        	JSONArray resList =  table.get(masID);
	            if (resList != null) {
	            	int errorCode = -1;
	            	HTTPResponse ress=null;
	                try {
	                    String servletUrl = protocol + "://" + masHost + ":" + masSSL_Port + "/servlet/SyncMonitorInAdminMG";
	                    Properties formProps = new Properties(); formProps.setProperty("resourceList", resList.toString());
	                    formProps.setProperty("operation", String.valueOf(operation));
	                    formProps.setProperty("checkDependency", "true");
	                    formProps.setProperty("mgResourceID", resourceid);
	                    ress = sendAsynchRequestToProbe(servletUrl, "Post", formProps, null, 0);

	                    errorCode = ress.getStatusCode();
                        in = new ObjectInputStream(ress.getInputStream()) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!String.class.getName().equals(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "Unexpected class in response");
                                }
                                return super.resolveClass(desc);
                            }

                            @Override
                            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                throw new InvalidClassException("Unexpected proxy class in response");
                            }
                        };
                        String resultStr=(String) in.readObject();
                        boolean result=Boolean.parseBoolean(resultStr);
            if(result==false)
	        AMLog.info("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port);
            
	                    // 1002 is logged as a possibly unreachable server; 1005 is logged with the
	                    // response's status text.
	                    if(errorCode!=-1 && errorCode==1002){
	                    	AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port+" (Please check whether server "+masHost+":"+masSSL_Port+" is running or not.)");
	                    }
	                    if(errorCode!=-1 && errorCode==1005){
	                    	AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port+".\nError Message:"+ress.getStatusText());
	                    }
	                } catch(Exception exx) {
	                    exx.printStackTrace();
	                } finally {
	                    // The stream is closed before the HTTP connection is released. Each step
	                    // has its own guard, so one failing does not skip the other.
	                    try {
	                        if(in != null){
	                            in.close();
	                        }
	                    } catch(Exception e) {
	                        e.printStackTrace();
	                    }
	                    if(ress != null){
	                        ress.releaseConnection();
	                    }
	                }
	            }
	        }
	    }

    public static String decodeString(String inputString){
    	return decodeString(inputString,null);	
    }
    
    public static String decodeString(String inputString, String enc){
    	
    	String decodedStr = "" ;
    	// With an explicit encoding, any failure returns "" instead of a partial result.
    	if(enc != null){
    		try{
    			decodedStr = URLDecoder.decode(inputString, enc);
    		}catch(UnsupportedEncodingException usex){
    			AMLog.debug("EnterpriseUtil : decodeString : UnsupportedEncodingException : "+enc );
    		}catch(Exception e){
    			AMLog.debug("EnterpriseUtil : decodeString : Error while decoding the key : "+e.getMessage());
    			e.printStackTrace();
    		}
    	}else{
    		try{	
    			// This overload of URLDecoder.decode uses the platform default charset.
    			decodedStr = URLDecoder.decode(inputString);	
	    	}catch(IllegalArgumentException ia){
	    		// Fallback when the whole string will not decode: each whitespace-separated token
	    		// is decoded on its own, and a token that still fails is kept as it is. Whitespace
	    		// collapses to single spaces and a trailing space is left. For example, "a%20b
	    		// %zz" becomes "a b %zz ".
	    		StringTokenizer st = new StringTokenizer(inputString);
	    		StringBuffer sb = new StringBuffer();
	    		while(st.hasMoreTokens()){
	    			String ele = (String)st.nextElement();
	    			try{
	    				sb.append(URLDecoder.decode(ele));
	    				sb.append(' ');
	    			}catch(IllegalArgumentException iae){
	    				sb.append(ele);
	    				sb.append(' ');
	    			}
	    		}
	    		decodedStr = sb.toString();
	    	}
    	}
    	
    	return decodedStr;		
	}
    
    /**
     * The keys are removed from the passed object itself, and that same object is returned. A null
     * argument is caught and logged, and null is returned.
     */
    public static Properties temporaryProperties(Properties temp) {
        try {
            temp.remove("password");
            temp.remove("Password");
            temp.remove("snmpCommunityString");
            temp.remove("COMMUNITYSTRING");
            temp.remove("authPassword");
            temp.remove("privPassword");
            temp.remove("smtpPassword");
            temp.remove("SNMPCOMMUNITY");
            temp.remove("authPassword");
            temp.remove("privPassword");
            temp.remove("privateKey");
            temp.remove("wpassword");
            temp.remove("fsPassword");
            temp.remove("APIKEY");
        } catch (Exception e) {
            AMLog.fatal("[Enterpriseutil - temporaryProperties]Exception in removing property:" + e.getMessage());
        }
        return temp;
    }

     public static String getTitle() 
    {
    	String productName="";
    	String addToTitle="";

    	if(Constants.isIt360)
    	{
	    	productName = OEMUtil.getOEMString("rebrand.product.name");

    		try {
				String className ="com.adventnet.it360.licensing.IT360LicenseUtil";
				String methodName ="getInstallationEdition";

				// The class is resolved by name at runtime. If it is missing or the static call
				// fails, the edition part of the title stays empty.
				Class it360Class = Class.forName(className);
				Method it360Method = it360Class.getMethod(methodName);
				Object returnFromMethod  = it360Method.invoke(null, null);

				addToTitle = (String) returnFromMethod;
			} catch (Exception e) {
				AMLog.warning("[EnterpriseUtil - getTitle] Exception while getting title string : "+e.getMessage());
			}
    	}
    	else
    	{
    		productName = FormatUtil.getString("am.webclient.MGAM.text", new String[] {OEMUtil.getOEMString("product.name")});
    		addToTitle = (Constants.isMinimizedversion()?(Constants.getCategorytype() + " Edition"): "");
    	}
    	
    	// When there is no edition text, the title ends with a trailing space.
    	String title = productName + " " + addToTitle ;
    	return title;
    }//end getTitle method


	public static String getMangagedServerDisplayName(String range) throws Exception {	
	    ResultSet manserverRs = null;
	    String dispName = "";
	    try{
	    	AMLog.debug("[Enterpriseutil-getMangagedServerDisplayName] masIdsVsDispNames: "+masIdsVsDispNames);
	    	// An empty cache is filled from the whole table in a single pass, and the requested
	    	// name is picked up during that same pass.
	    	if(masIdsVsDispNames.isEmpty()) {
	    		AMLog.debug("masIdsVsDispNames is empty true"); 
	    		//reading the entire table to fill the cache
	    		String query = "select ALLOTED_GLOBAL_RANGE, DISPLAYNAME from AM_MAS_SERVER";	
	    		AMLog.debug("masIdsVsDispNames query : "+query); 
	    		manserverRs = AMConnectionPool.executeQueryStmt(query);
	            while(manserverRs.next()){
	            	String tempDispName = manserverRs.getString("DISPLAYNAME");
	            	String tempRange = manserverRs.getString("ALLOTED_GLOBAL_RANGE");
	            	masIdsVsDispNames.put(tempRange,tempDispName);
	            	if(tempRange.equals(range)) { dispName = tempDispName; }
	            }
	    	} else { //some data already present in masIdsVsDispNames try get from there, else query db and update masIdsVsDispNames
	    		// This branch is used once the cache holds anything. A range with no cached entry
	    		// and no matching row returns null, while a miss during the initial fill returns
	    		// "". Keys are compared as exact strings.
	    		dispName = masIdsVsDispNames.get(range);
	    		if(dispName==null) {	    			
		    		String query = "select DISPLAYNAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+AMSecurityUtil.parseLong(range);
		    		manserverRs = AMConnectionPool.executeQueryStmt(query);
		            if(manserverRs.next()){
		            	dispName = manserverRs.getString("DISPLAYNAME");
		            	masIdsVsDispNames.put(range,dispName);
		            }		    		
	    		}
	    	}
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }finally{
	    	try{
	    		AMConnectionPool.closeStatement(manserverRs);
	    	}catch(Exception ex){ex.printStackTrace();}
	    }	    
	    return dispName;
	}
public static String modStringForSingleQuote(String inputUpdate) {

        String modUpdate = "";  

        // Doubles single quotes for use in an SQL literal: O'Neil becomes O''Neil. A null input
        // throws NullPointerException.
        if (inputUpdate.indexOf("'") != -1) { //NO I18N
            modUpdate = FormatUtil.findReplace(inputUpdate, "'", "''"); //NO I18N
        } else {
            modUpdate = inputUpdate;
        }
        return modUpdate;
}
public static boolean isNCMInstalled() {

		String amHome = System.getProperty("webnms.rootdir");
		// This resolves to <webnms.rootdir>/../../networks/ncm/conf/server.xml. Only whether the
		// file exists is checked.
		String nwHome = amHome + File.separator + ".." + File.separator + ".." + File.separator + "networks" + File.separator;
                
		File f=new File(nwHome+"ncm"+File.separator+"conf"+File.separator+"server.xml");
		return f.exists();
}
public static String getVendorName(String resourceId){
		
		String ventorName = "";
		ResultSet rs = null;
		
		try{
			
			StringBuffer queryBuff = new StringBuffer();
			queryBuff.append("select A.RESOURCEID,A.ATTRIBUTEID,B.ATTRIBUTE,B.DISPLAYNAME,A.CONFVALUE,B.UNITS from AM_HOST_CONFIG_INFO A,AM_ATTRIBUTES B where A.ATTRIBUTEID=B.ATTRIBUTEID and A.LATEST=1 and A.RESOURCEID=");
			// Long.parseLong rejects a non-numeric id. That exception is caught below, and "" is
			// returned.
			queryBuff.append(Long.parseLong(resourceId));
			queryBuff.append(" and B.ATTRIBUTE='CONF_OS_MANUFAC'");
			queryBuff.append(" and A.ATTRIBUTEID != 10008");
			queryBuff.append(" order by DISPLAYNAME");
			
			rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
			// Only the first row, ordered by DISPLAYNAME, is used.
			if(rs.next()){	
				ventorName = rs.getString("CONFVALUE");
			}
				
		}catch (Exception e) {
		    e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
        return ventorName; 
	}
public static Connection getRemoteDBConnection(String dataconf){
        Connection remoteConn = null;
                Properties confprop = new Properties();
                // A missing file, or any failure while connecting, returns null.
                if (!new File(dataconf).exists()) {
                        return null;
                }
                try {

                        // The URL comes from the file as plain properties, while the user name and
                        // password come from DBParamsParser reading the same file.
                        confprop.load(new FileInputStream(dataconf));


                        String connurl = confprop.getProperty("url");


                        File databaseparamconf = new File(dataconf);
                        DBParamsParser dbpp = DBParamsParser.getInstance(databaseparamconf);

                        String username = dbpp.getUserName();
                        String password = dbpp.getPassword();
			// A literal "null" value is treated the same as an absent one and becomes an empty
			// string.
			if(username==null || username.equalsIgnoreCase("null")){	
				username="";
			}
			if(password==null || password.equalsIgnoreCase("null")){
				password="";
			}
                        remoteConn = DriverManager.getConnection(connurl, username,
                                        password);

                } catch (Exception e) {
                        e.printStackTrace();
                }
                return remoteConn;

        }
  public static HashMap<String,String> maptoManagedServers(String resourceids){
	  	  
	  	HashMap<Integer, ArrayList<Integer>> serverIDMap = new HashMap<Integer, ArrayList<Integer>>();
	  	HashMap<String,String> resourceidMap = new HashMap<String,String>();	  	           
		try{         
                                  
                    // Whitespace is stripped only from a comma-separated list. There, non-numeric
                    // entries are skipped; a single non-numeric id instead stays -1 and is still
                    // mapped.
                    if(resourceids.contains(",")){
						resourceids = resourceids.replaceAll("\\s+", "");
                        for(String resid : resourceids.split(",")){
			 	 int resourceid = -1;
						 try{
                           	 	  resourceid = Integer.parseInt(resid);
                           	  }
                           	  catch(NumberFormatException num){
                           		  num.printStackTrace();
                           		  continue;
                           	  }
                           	  int serverIndex = EnterpriseUtil.getManagedServerIndex(resourceid); 
                           	  if(serverIDMap.containsKey(serverIndex)){
                           		  ArrayList arr = (ArrayList)serverIDMap.get(serverIndex);
                           		  arr.add(resourceid);
                           	  }
                           	  else{
                           		  ArrayList<Integer> arr = new ArrayList<Integer>();
                           		  arr.add(resourceid);
                           		  serverIDMap.put(serverIndex, arr);
                           	  }
                          }
                     }
                     else{
                    	 int resourceid = -1;
                    	 try{
                       	 	  resourceid = Integer.parseInt(resourceids);
                       	  }
                       	  catch(NumberFormatException num){
                       		  num.printStackTrace();
                       	  }
                    	 int serverIndex = EnterpriseUtil.getManagedServerIndex(resourceid); 
                    	 ArrayList<Integer> arr = new ArrayList<Integer>();
                   		 arr.add(resourceid);
                    	 serverIDMap.put(serverIndex, arr);
                     }


                     // The result maps a server index (as a string) to a comma-joined list of
                     // resource ids on that server. For example, "3" maps to "30000001,30000002".
                     Iterator<Integer> it = serverIDMap.keySet().iterator();
                     while(it.hasNext()){

                                int serverid =it.next();
                                ArrayList resids = serverIDMap.get(serverid);
                                // ArrayList.toString gives "[30000001, 30000002]". Dropping the
                                // spaces and the brackets leaves "30000001,30000002".
                                String ids = resids.toString();
                                ids = ids.replaceAll(", ", ",");
	                            resourceidMap.put(serverid+"", ids.substring(1,ids.length()-1));
                     }

              }
			catch(Exception e){
				e.printStackTrace();
			}
              return resourceidMap;
	  
  }
	    
	    public static HashMap getMASIdfromServerID() {
	    	return getMASIdfromServerID(-1);
	    }
	    
	    public static HashMap getMASIdfromServerID(int serverid) {
	    	ResultSet rs = null;
	    	HashMap<Integer, Integer> masDetails = new HashMap<Integer, Integer>();
	    	try{
				// The map is keyed by the server index (range / 10000000) and holds the row ID.
				// For -1, it covers every server with SERVERSTATUS=1.
				String query = "select ID,(ALLOTED_GLOBAL_RANGE/10000000) as RANGE from AM_MAS_SERVER where SERVERSTATUS=1";
	    		if(serverid != -1){
	    			// serverid * 10000000 is int arithmetic, so it stays exact only up to serverid
	    			// 214. The query matches the exact allotted range, so for 3 that is 30000000.
	    			query = "select ID,(ALLOTED_GLOBAL_RANGE/10000000) as RANGE from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+(serverid * 10000000);
	    		}
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
	    			int masid=rs.getInt("ID");
					int range=rs.getInt("RANGE");
					masDetails.put(range, masid);
				}
	    	 }catch(Exception e){
	    		e.printStackTrace();
	    	}finally{
	    		if(rs != null) AMConnectionPool.closeStatement(rs);
	    	}
	    	return masDetails;
	    }
	    public static void setMasMonitorCountMap(int serverId, int monitorCnt) {
	    	masMonitorCountMap.put(serverId,monitorCnt);
	    }
	    
	    /**
	     * Returns the live map, so callers see, and can change, the stored counts.
	     */
	    public static HashMap<Integer, Integer> getMasMonitorCountMap() {
	    	return masMonitorCountMap;
	    }

		public static Properties getManagedServerProperties(String allotedGlobalRange){
			return getManagedServerProperties(allotedGlobalRange, false);
		}

		public static Properties getManagedServerProperties(String allotedGlobalRange, boolean fetchOnlyActive){
			Properties toReturn = new Properties();
			String qry = "Select * from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+AMSecurityUtil.parseLong(allotedGlobalRange);
			// The SERVERSTATUS=1 filter is added only when the caller asks for active servers
			// only.
			if(fetchOnlyActive){
				qry += " AND SERVERSTATUS=1";
			}
			ResultSet result = null;
			try {
				result = AMConnectionPool.executeQueryStmt(qry);
				// No matching row, or an SQLException, returns null rather than an empty
				// Properties.
				if(!result.next()){
					return null;
				}
				toReturn.setProperty("ID", result.getString("ID"));
				toReturn.setProperty("SERVERNAME", result.getString("SERVERNAME"));
				toReturn.setProperty("HOST", result.getString("HOST"));
				toReturn.setProperty("PORT", result.getString("PORT"));
				toReturn.setProperty("STATE", result.getString("STATE"));
				toReturn.setProperty("POLLTOTRY", result.getString("POLLTOTRY"));
				toReturn.setProperty("DISPLAYNAME", result.getString("DISPLAYNAME"));
				toReturn.setProperty("LASTDC", result.getString("LASTDC"));
				toReturn.setProperty("ENABLE", result.getString("ENABLE"));
				toReturn.setProperty("SSLPORT", result.getString("SSLPORT"));
				toReturn.setProperty("CHECKBOX", result.getString("CHECKBOX"));
				toReturn.setProperty("LASTMAILSENT", result.getString("LASTMAILSENT"));
				toReturn.setProperty("LOADFACTOR", result.getString("LOADFACTOR"));
				toReturn.setProperty("MONITORSCOUNT", result.getString("MONITORSCOUNT"));
				toReturn.setProperty("LICENSESTATUS", result.getString("LICENSESTATUS"));
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}finally{
				AMConnectionPool.closeStatement(result);
			}
			return toReturn;
		}
}
