package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.server.pool.AMObjectFactory;
import com.me.apm.server.pool.AMObjectKey;
import com.me.apm.server.pool.AMObjectPoolFactoryImpl;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

public class NewMonitorUtil
	{

	
		
	/**
	 * Pooled connections are closed only for the "WebsphereMQ" type; any other type leaves
	 * typeclass empty and does nothing. Failures are only logged, so callers never see an
	 * exception.
	 */
	public static void closePooledConnection(String resid, String type) {
		try{
			String typeclass = "";
			if(type.equals("WebsphereMQ")) typeclass = "com.me.apm.server.mqseries.connection.MQConnectionFactory";
			if(!(typeclass.equals(""))) {
				AMObjectFactory amo = (AMObjectFactory)Class.forName(typeclass).newInstance();
				// The pool key is the resource id, the file separator and the script name from
				// AM_ScriptArgs. It has to be built the same way as the key the pool was filled
				// with, or closeAllObject finds nothing.
				String key = resid+File.separator+DBUtil.getSingleDataFromDB("select scriptname from AM_ScriptArgs where resourceid ="+AMSecurityUtil.parseLong(resid));
				AMObjectKey amok = new AMObjectKey(key, amo);
				AMObjectPoolFactoryImpl.getFactory().createObjectPool().closeAllObject(amok);
			}
		}catch(Exception ex) {
			AMLog.debug("Exception Occured while closing the connection from connection pool for " +
					"resource id = " + resid + " and type = " + type+" Message: "+ex.getMessage());
		}
	}
	
	/**
	 * Method to check if the given Monitor is already existing or not.
	 * 
	 * @param argsprops
	 * @param monitorType
	 * @return true if a matching monitor exists
	 */
	public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType){
		// Defaults: not a REST call, not a child creation, no parent (-1), not an update.
		return checkIfMonitorAlreadyExists(argsprops,monitorType,false,false,-1,false);
	}
        
        public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType, boolean calledFromRESTAPI){
		return checkIfMonitorAlreadyExists(argsprops,monitorType,calledFromRESTAPI,false,-1,false);
	}
        
        /**
         * Delegates with isADDM set to false.
         */
        public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType, boolean calledFromRESTAPI, boolean calledFromChildMoCreation, int parentID, boolean isUpdateMonitor){
            return checkIfMonitorAlreadyExists(argsprops,monitorType,calledFromRESTAPI,calledFromChildMoCreation,parentID, isUpdateMonitor, false);
        }
        
        /**
         * Sets EXISTING-RESID in argsprops to the id of the first matching monitor. Returns false
         * when no query could be built or when it finds no row.
         */
        public static boolean checkIfMonitorAlreadyExists(Properties argsprops, String monitorType, boolean calledFromRESTAPI, boolean calledFromChildMoCreation, int parentID, boolean isUpdateMonitor, boolean isADDM) {
		boolean isAlreadyExists = false;
		String monType		= ConfMonitorUtil.getConfMonitorTypeName(monitorType);
		PreparedStatement pst = null;
                // Capacity 4 matches the four host forms collected below: the given value, the IP,
                // the short host name and the canonical name.
                ArrayList<String> hostColumnValue = new ArrayList(4);	// Host forms matched against the host column
		if (ConfMonitorConfiguration.getInstance().isConfMonitor(monType)) {
			int baseId = getBaseId(monType);
                        HashMap uniqueParamsVsRestAPIKeys = ConfMonitorConfiguration.getInstance().getUniqueParamsVsRestAPIKey(monType);
                        ArrayList argsforConfMon = getArgsforConfMon(monType);
                        ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(monType);
                        if ((uniqueParams != null) && !uniqueParams.isEmpty()) {
                                 // For WebSphere, a version starting with "9" drops port from the
                                 // unique parameters. A version starting with "5" falls through to
                                 // the generic check, and any other version goes to
                                 // checkWASMonitorExists. A null version also takes the generic
                                 // path.
                                 if( "WebSphere-server".equalsIgnoreCase(monitorType) && (argsprops.getProperty("version")!=null)) {
                                      if (argsprops.getProperty("version").startsWith("9")) {
                                          uniqueParams.remove("port");
                                      } else if(!(argsprops.getProperty("version").startsWith("5"))) {
                                          return checkWASMonitorExists(argsprops);
                                      }
                                  }
                            try{
                                    String value  	 = "";
                                    Iterator paramsList  = uniqueParams.iterator();
                                    HashMap<String,Integer> argsType = new HashMap();
                                    Properties credentials = null;
                                    StringBuffer sb 	 = new StringBuffer();
                                    String keys = null;
                                    LinkedHashMap<String, String> keyValue = new LinkedHashMap<String, String>();
                                    Properties hostDetails = ConfMonitorConfiguration.getInstance().getHostDetails(monType);
                                    // keys is set only when the host details say "YES". It names
                                    // the column compared case-insensitively against the resolved
                                    // host forms.
                                    if(hostDetails!=null && hostDetails.getProperty("Value").equals("YES")){
                                        keys = hostDetails.getProperty("Name");
                                    }
                                    if(argsprops.containsKey("credentialID") && (String)argsprops.get("credentialID") != "-1"){
                                        credentials = CredentialManagerUtil.getInstance().rowNameVsValue(Long.parseLong((String)argsprops.get("credentialID")));
                                    }
                                    // Only child WebSphere or JBoss creation fills argsType.
                                    // Otherwise it stays empty and every unique parameter is
                                    // checked.
                                    if((calledFromChildMoCreation) && (monitorType.equalsIgnoreCase("WebSphere-server") || monitorType.equalsIgnoreCase("JBOSS-server"))){
                                        argsType = (HashMap<String, Integer>) ConfMonitorConfiguration.getInstance().getArgumentsType(monitorType);
                                    }
                                    while(paramsList.hasNext()){
                                            String uniqueParam = (String) paramsList.next();
                                            if((argsType!=null)&&(argsType.size()>0)){
                                                    // When argsType is filled, only parameters of type
                                                    // 6, or ones it does not list, take part in the
                                                    // match.
                                                    if((argsType.containsKey(uniqueParam)) && argsType.get(uniqueParam)!=6 ){
                                                            continue;
                                                    }
                                            }
                                            AMLog.info("MonitorType : "+monitorType+" Unique Params used to check monitor : "+uniqueParam);
                                            
                                            // This fires on the first parameter checked, before sb
                                            // gets any text. sb therefore stays empty, the check
                                            // at sb.length()>0 is skipped, and this statement is
                                            // the one executed.
                                            if(monType.equals("QueryMonitor") && argsprops.get("JDBC Url (Optional)")!=null && !((String)argsprops.get("JDBC Url (Optional)")).trim().equals("")){
                                            	pst = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_"+baseId+" where "+DBQueryUtil.escapeDBColumn("JDBC Url (Optional)")+"= ? and "+DBQueryUtil.escapeDBColumn("Queries")+"=?");
                                    			pst.setString(1, String.valueOf(argsprops.get("JDBC Url (Optional)")));
                                                pst.setString(2, String.valueOf(argsprops.get("Queries")));
                                            	break;
                                            }

                                            if(monType.equals("QueryMonitor") && "Queries".equals(uniqueParam)){
                                                    // Single quotes in Queries are doubled before use.
                                                    value = ((String)argsprops.get(uniqueParam)).replace("'", "''");
                                            }else{
                                                    value = (String)argsprops.get(uniqueParam);
                                            }
                                            // For REST calls the value is read again under the
                                            // REST key, replacing the value read above.
                                            if(calledFromRESTAPI){
                                                    String paramKey = uniqueParamsVsRestAPIKeys.containsKey(uniqueParam) ? (String)uniqueParamsVsRestAPIKeys.get(uniqueParam) : uniqueParam;
                                                    value = (String)argsprops.get(paramKey);
                                            }
                                            // Values from a stored credential win over the
                                            // submitted properties.
                                            if(credentials != null && credentials.containsKey(uniqueParam)){
                                                    value = credentials.getProperty(uniqueParam);
                                            }
                                            // For ADDM, a missing host column value falls back to
                                            // "host" and a missing port to "port". Any other
                                            // missing parameter is left out of the query. Outside
                                            // ADDM the configured default is used.
                                            if(value == null){
                                                    if ((isADDM) && (keys != null) && (keys.equals(uniqueParam))) {                                                        
                                                        value = (String)argsprops.get("host");
                                                    } else if ((isADDM) && ("port".equalsIgnoreCase(uniqueParam))) {                                                        
                                                        value = (String)argsprops.get("port");
                                                    } else if (!isADDM) {                                                        
                                                        value = getDefaultValueForArgs(uniqueParam, argsforConfMon);
                                                    } else {
                                                        continue;
                                                    }
                                            }
                                            // A parameter still without a value is matched against
                                            // an empty string.
                                            value = value == null ? "" : value;
                                            if(sb.length()==0){
                                                    // The host column is wrapped in LOWER() because all
                                                    // host forms bound to it are lowercased.
                                                    if(keys!=null && keys.equals(uniqueParam)){
                                                         sb.append("select RESOURCEID from AM_ARGS_"+baseId+" where LOWER(").append(DBQueryUtil.escapeDBColumn(uniqueParam)).append(")");
                                                    }
                                                    else{
                                                    	sb.append("select RESOURCEID from AM_ARGS_"+baseId+" where ").append(DBQueryUtil.escapeDBColumn(uniqueParam));
                                                    }
                                            }
                                            else{
                                                if(keys!=null && keys.equals(uniqueParam)){
                                                    sb.append(" and LOWER(").append(DBQueryUtil.escapeDBColumn(uniqueParam)).append(")");
                                                }
                                                else{
                                            	    sb.append(" and ").append(DBQueryUtil.escapeDBColumn(uniqueParam));
                                                }
                                            }
                                    // A non-empty host value is resolved so that a monitor added
                                    // by name and one added by IP are treated as the same. A
                                    // resolved name with a dot is cut before the first dot, so
                                    // "db1.corp" becomes "db1".
                                    if(!((value.trim().equals("")))&&((keys!=null) && keys.equals(uniqueParam))){
                                            try{
                                                String ip         = InetAddress.getByName(value).getHostAddress();
                                                String hostname   = InetAddress.getByName(value).getHostName();
                                                hostname = hostname.indexOf(".")!=-1?hostname.substring(0,hostname.indexOf(".",0)):hostname;
                                                String canonicalName  = InetAddress.getByName(value).getCanonicalHostName();
                                                hostColumnValue.add(value.toLowerCase());
                                                hostColumnValue.add(ip.toLowerCase());
                                                hostColumnValue.add(hostname.toLowerCase());
                                                hostColumnValue.add(canonicalName.toLowerCase());
                                                if (("SSLCertificateMonitor").equals(monType)) {
                                                    // For SSLCertificateMonitor the canonical name is
                                                    // dropped, leaving three values for three
                                                    // placeholders.
                                                    hostColumnValue.remove(canonicalName.toLowerCase());
                                                    sb.append(" in (?,?,?)");
                                                } else {
                                                    sb.append(" in (?,?,?,?)");
                                                }
                                                // The empty entry only keeps the column's place in
                                                // the binding order. The host forms are bound
                                                // instead of it.
                                                keyValue.put(uniqueParam, "");
                                            }
                                            catch(Exception e){
                                            // If the host cannot be resolved, the column is
                                            // compared with the lowercased value alone.
                                            e.printStackTrace();
                                                    sb.append("=?");
                                                    keyValue.put(uniqueParam, value.toLowerCase());
                                            }				
                                    }
                                    else {
                                            sb.append("=?");
                                            keyValue.put(uniqueParam, value);
                                    }
                            }
                                    // For a child monitor the match is limited to existing
                                    // children of the same parent.
                                    if((calledFromChildMoCreation)&&(parentID!=-1)){
                                            sb.append(" and RESOURCEID in (select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+parentID+")");
                                    }
                                    if(sb.length()>0){
                                            AMLog.debug("NewMonitorUtil : checkIfMonitorAlreadyExists : Query to find duplicate monitor : "+sb.toString());
                                            pst = AMConnectionPool.getPreparedStatement(sb.toString());
                                            int ct = 1;
                                            // keyValue is a LinkedHashMap, so parameters are bound
                                            // in the order their conditions were appended to sb.
                                            for(String key : keyValue.keySet()){
                                                    // The host column takes one parameter per collected
                                                    // host form, three or four. This matches the IN list
                                                    // appended above.
                                                    if((keys!=null) && (keys.equals(key)) && !hostColumnValue.isEmpty()){
                                                        for(int count=0;count<hostColumnValue.size();count++){
                                                            pst.setString(ct, hostColumnValue.get(count));
                                                            ct++;
                                                        }
                                                    }
                                                    else{
                                                            pst.setString(ct, keyValue.get(key));
                                                            ct++;
                                                    }
                                            }
                                    }
                                }
                                catch(Exception e){
                                // Errors only get printed. If no statement was prepared, the
                                // method returns false.
                                e.printStackTrace();
                            }
                        }
		}
		
		// Monitors without a configuration, e.g. the OS based ones - windows, linux, solaris.
		
			else {
                            boolean isServerMonitor = false;
                            try {
                                String type = Constants.getRESTAPITypeFromMonTypeInUI(monitorType);
                                
                                // For server monitors the type comes from the "os" property.
                                // "toselectValue" with a windows monitor falls back to the monitor
                                // type.
                                if (type.equalsIgnoreCase("servers")){
                                        type = (String) argsprops.get("os");
                                        if (type.equalsIgnoreCase("toselectValue")&&monitorType.equalsIgnoreCase("windows")) {
                                                type = monitorType;
                                        }
                                        isServerMonitor = true;
                                }
                                type 	= Constants.getRestAPIVsMonTypeInDB(type);
                                String strResIP 	= (String) argsprops.get("host");
                                String strResName   = strResIP;
                                // A port of -1 means no port was given. A port that is not a
                                // number throws into the outer catch, leaving pst null and the
                                // result false.
                                int strPort = argsprops.get("port")!=null ? Integer.parseInt(argsprops.getProperty("port")) : -1;
                                try{
                                    // The name to match is the canonical host name. Non-server
                                    // monitors add "_" and the type, and all but ".net" add "_"
                                    // and the port, e.g. "app1_Tomcat_8080". If resolution fails,
                                    // both strResIP and strResName stay the raw host without
                                    // suffixes.
                                    strResIP = InetAddress.getByName(strResIP).getHostAddress();
                                    strResName  = InetAddress.getByName(strResName).getCanonicalHostName();
                                    strResName = isServerMonitor ? strResName : strResName+"_"+type;
                                    if(!isServerMonitor && !type.equalsIgnoreCase(".net")){
                                            strResName = strPort!=-1 ? strResName+"_"+strPort : strResName;
                                    }

                                }
                                catch(Exception e){
                                e.printStackTrace();;
                                }
                                if(type.equalsIgnoreCase("jmx1.2-mx4j-rmi")){
                                        String jndiurl = (String)argsprops.get("jndiurl");
                                        String jmxurl = (String)argsprops.get("jmxurl");
                                        pst= AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID from AM_MX4J_EXT_INFO, AM_ManagedObject, InetService where InetService.NAME=AM_ManagedObject.RESOURCENAME and LOWER(AM_ManagedObject.TYPE)=LOWER('jmx1.2-mx4j-rmi') and InetService.TARGETADDRESS=? and LOWER(InetService.NAME) like LOWER(?) and LOWER(JNDIURL)=LOWER(?) and LOWER(JMXURL)=LOWER(?)");
                                        pst.setString(1, strResIP);
                                        // The leading "%" makes this a suffix match on the service
                                        // name.
                                        pst.setString(2, "%"+ strResName);
                                        pst.setString(3, jndiurl);
                                        pst.setString(4, jmxurl);
                                }
                                else if(type.equalsIgnoreCase("Generic WMI")){
                                        pst = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID from AM_ManagedObject where LOWER(AM_ManagedObject.type)=LOWER('Generic WMI') and RESOURCENAME=?");
                                        pst.setString(1, String.valueOf(argsprops.getProperty("displayname")));
                                }
                                else if(type.equalsIgnoreCase("SNMP") || type.equalsIgnoreCase("WEB-server")){                          
                                    // SNMP and WEB-server need both the target address and the
                                    // name to match, where the other types accept either one.
                                    pst 	= AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join InetService on InetService.NAME=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and TARGETADDRESS=? and Lower(InetService.NAME) like Lower(?)");
                                        pst.setString(1, type);
                                        pst.setString(2, strResIP);
                                        pst.setString(3, "%"+ strResName);
                                }
                                else if(type.toLowerCase().indexOf("windows")!=-1){
                                        // Any type containing "windows" matches any windows
                                        // monitor, by IP or by name.
                                        pst 	= AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type) like '%windows%' and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?))");
                                        pst.setString(1, strResIP);
                                        pst.setString(2, "%"+ strResName);
                                        // With a port, the statement is replaced by one that also
                                        // requires the discovery port.
                                        if(strPort!=-1){
                                                pst 	= AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type) like '%windows%' and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?)) and APPLNDISCPORT=?");
                                                pst.setString(1, strResIP);
                                                pst.setString(2, "%"+ strResName);        
                                                pst.setInt(3,strPort);
                                        }
                                }
                                //Other monitors, with a port check when a port is given
                                else {
                                         pst = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?))");
                                        pst.setString(1, type);
                                        pst.setString(2, strResIP);
                                        pst.setString(3, "%"+ strResName);
                                        // Same as above: with a port, the type/address/name match
                                        // must also share the discovery port.
                                        if(strPort!=-1){
                                                pst 	= AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename where LOWER(AM_ManagedObject.type)=LOWER(?) and (TARGETADDRESS=? OR Lower(CollectData.RESOURCENAME) like Lower(?)) and APPLNDISCPORT=?");
                                                pst.setString(1, type);
                                                pst.setString(2, strResIP);
                                                pst.setString(3, "%"+ strResName);
                                                pst.setInt(4, strPort);
                                        }
                                }
                                }
                                catch(Exception e){
                                e.printStackTrace();
                            }
			}
		if(pst!=null) {
			ResultSet rs 	= null;
			try {
				rs 		= AMConnectionPool.executeQuery(pst);
				int resIdFromFinalquery= -1;
				// Only the first matching row is used.
				if(rs.next()){
                                        resIdFromFinalquery = rs.getInt("RESOURCEID");
					argsprops.setProperty("EXISTING-RESID", rs.getString("RESOURCEID"));
					isAlreadyExists = true;
				} else if ("VMWare ESX/ESXi".equalsIgnoreCase(monType)) {
                                        PreparedStatement pst1 = null;
                                        try {
                                            pst1 = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE='VMWare ESX/ESXi' and RESOURCENAME in (?,?,?,?)");
                                            for (int count = 0; count < hostColumnValue.size(); count++) {
                                                pst1.setString(count + 1, hostColumnValue.get(count));
                                            }
                                            rs = AMConnectionPool.executeQuery(pst1);
                                            if (rs.next()) {
                                                resIdFromFinalquery = rs.getInt("RESOURCEID");
                                                argsprops.setProperty("EXISTING-RESID", rs.getString("RESOURCEID"));
                                                isAlreadyExists = true;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        } finally {
                                            AMConnectionPool.closePreparedStatement(pst1);
                                        }
                                }
                                // On update, a match on the monitor's own resource id does not
                                // count as a duplicate.
                                if (isUpdateMonitor) {
                                        int resIdFromProperties = argsprops.containsKey("resourceid") ? Integer.parseInt(argsprops.getProperty("resourceid")) : -1;
                                        if ((resIdFromFinalquery != -1) && (resIdFromProperties != -1) && (resIdFromFinalquery == resIdFromProperties)) {                                                    
                                                isAlreadyExists = false;
                                        }
                                }
			} catch (Exception e) {
                            e.printStackTrace();
                            // If the WebSphere query fails, the monitor is reported as existing,
                            // which prevents adding it.
                            if ("WebSphere-server".equalsIgnoreCase(monitorType)) {
                                    isAlreadyExists = true;
                            }
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, pst);
			}
		}
		return isAlreadyExists;
	}
	
/**
 * Method to check whether the given parameter of a Monitor is a password or not.
 * 
 * @param argsTable
 * @param columnName
 * @return true if the column holds a password
 */

	public static boolean isPasswordColumn(String argsTable, String columnName) {
		boolean isPassword = false;
		try{
			// Any column whose name contains "password", in any case, counts as a password without
			// a lookup.
			if(columnName.toLowerCase().indexOf("password")!=-1){
				isPassword = true;
			} else{
				// The third "_" part of the table name is the type id; for "AM_ARGS_12" it is
				// "12". A name with fewer parts throws, and the result is false.
				String[] split = argsTable.split("_");
				String argsId 	= split[2];
				List<String> monitors = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
				Iterator<String> iterator = monitors.iterator();
				String typeName = "";
				while(iterator.hasNext()){
					String name = iterator.next();
					if(Constants.getTypeId(name).equals(argsId)){
						typeName = name;
						break;
					}
				}
				if(!(typeName.trim().equals(""))){
					// Index 0 holds the argument names and index 1 their types, in the same order.
					// Type "7" marks a password. Names are compared ignoring case.
					ArrayList argsList = getArgsforConfMon(typeName);
					if(argsList!=null){
						ArrayList<String> argsType = (ArrayList) argsList.get(1);
						ArrayList<String> argsName = (ArrayList) argsList.get(0);
						int ct = 0;
						for(String name: argsName){
							if(name.toLowerCase().equals(columnName.toLowerCase())){
								if(argsType.get(ct).equals("7")){
									isPassword = true;
								}
								break;
							}
							ct++;
						}
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return isPassword;
	}
	
	/**
	 * Returns "AM_ARGS_" plus the type id. It returns an empty string when the type has no
	 * arguments or the lookup fails.
	 */
	public static String getArgsTableName(String monType){
		String tablename = "";
		try{
			ArrayList argsList = getArgsforConfMon(monType);
			if(argsList!=null){
                                ArrayList<String> argsName = (ArrayList) argsList.get(0);
                                if((argsName==null || argsName.isEmpty())){
					return tablename;
				}
				String argsId = Constants.getTypeId(monType);
				tablename = "AM_ARGS_"+argsId;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return tablename;

	}

        /**
         * Index 0 of argsDetailsList holds the argument names and index 6 a map of name to default
         * value. The name match is exact. An unknown name gives "", and a name missing from the
         * map gives null.
         */
        public static String getDefaultValueForArgs(String paramName, ArrayList argsDetailsList) {
                String value = "";
                ArrayList<String> argsNameList = (ArrayList<String>) argsDetailsList.get(0);
                HashMap<String, String> defaultValueMap = (HashMap<String, String>) argsDetailsList.get(6);
                int ct = 0;
                for (String argName : argsNameList) {
                        if (paramName.equals(argName)) {
                                value = defaultValueMap.get(argName);
                                break;
                        }
                        ct++;
                }
                return value;
        }
	}
