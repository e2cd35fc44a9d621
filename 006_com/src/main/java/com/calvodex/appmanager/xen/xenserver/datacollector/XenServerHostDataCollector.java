/*
 * Collects monitoring data for a XenServer host. During discovery it checks the login and the
 * discovery filter regex. On each poll it hands collection to an agent collector, parses that
 * collector's XML response and returns a key=value result string. When the reported availability
 * is 0, the parsed pool attributes may register the host's resource pool as a managed application.
 * In the same case, the VM uuid-to-name pairs read from the ChildResource table are passed to VM
 * motion handling.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.XmlUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.xen.xenserver.operation.XenMotionHandler;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.calvodex.eum.xen.xenserver.datacollector.XenServerHostAgentDataCollector;
import com.xensource.xenapi.Types;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.dom4j.Document;
import org.dom4j.Element;

public class XenServerHostDataCollector implements CustomDCInf,DiscoveryInterface {
	public static final int AVAILABILITY_ID=15000;
	public static final int HEALTH_ID=15001;
        /**
         * Attribute names the discovery filter may match against; the array is joined with commas
         * into the filter properties used at the end of a poll.
         */
        private static final String[] XENSERVERVM_FILTER_ARGS = new String[]{"VIRTUALMACHINE_NAME"};
        /**
         * Passed as the filter column index when the result string is filtered with the discovery
         * regex.
         */
        private static final String UUID_INDEX_IN_XML_OUTPUT = "1";
	
	@Override
	public Properties discover(Properties config) {
		// Discovery just reuses the authentication check, so its result carries an
		// "authentication" value of passed or failed and, when set, an "error" message.
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}
	
	@Override
	public Properties CheckAuthentication(Properties connectionProps) {
		Properties toRet = new Properties();
		boolean isAuthenticated = false;
		String errorMsg =  "";
        XenConnection connection = null;
		String host = connectionProps.getProperty("HostName");
		// Port defaults to 443, and it is parsed outside the try, so a non-numeric value throws
		// from this method instead of becoming an error property.
		int port = Integer.parseInt(connectionProps.getProperty("Port","443"));
		String userName = connectionProps.getProperty("UserName");
		String password = connectionProps.getProperty("Password");

		
		AMLog.debug("[XenServerHostDataCollector]"+"::checkAuthentication() HostName:"+host+"\tport:"+port+"\tUserName:"+userName);
		try {
            // Opening the connection is the login test; any failure goes to the catch block, which
            // picks the error message.
            connection = new XenConnection(host, port, userName, password);
	        isAuthenticated=true;
	        AMLog.debug("[XenServerHostDataCollector]"+" HostName:"+host+" authenticated Successfully...");
	        // Discovery regex pattern validation 
	            String discoveryRegPattern = connectionProps.getProperty("DiscoveryFilterRegex", "");
	            // The regex is only checked after a successful login; a failed status turns that
	            // login into a failure that carries the filter's own error message.
	            if (!discoveryRegPattern.trim().isEmpty()) {
		            DiscoveryFilters filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(XENSERVERVM_FILTER_ARGS));
		            Properties prop = filter.isValidRegexPattern();
		            String status = prop.getProperty("Status");
		            AMLog.debug("XenServerHostDataCollector :: CheckAuthentication :: Discovery filter regex pattern validation result: "+ prop);
		            if("failed".equalsIgnoreCase(status)) {
		            	errorMsg = prop.getProperty("ErrorMessage");
		            	isAuthenticated = false;
		            }
		        }
        } catch(Exception ex) {
            ex.printStackTrace();
            // A host reported as a pool slave is still treated as passed.
            if(ex instanceof Types.HostIsSlave) {
            	AMLog.debug("[XenServerHostDataCollector]"+" HostName:"+host+" given is a slave and authenticated Successfully...");//No I18N
            	isAuthenticated=true;
            } else if(ex instanceof Types.SessionAuthenticationFailed) {
            	isAuthenticated=false;
            	errorMsg = FormatUtil.getString("am.webclient.xen.host.discovery.userPassInvalid.errormsg");
            } 
            else if(ex instanceof XmlRpcException) {
            	isAuthenticated = false;
            	String msg = ex.getMessage();
            	if(msg != null) {
            		if(msg.contains("No route to host") || msg.contains("Connection reset") || msg.contains("Connection timed out")) {
            			errorMsg = FormatUtil.getString("am.citrix.error.host_unrechable",new String[]{host});
            		}
            		else if(msg.contains("Connection refused")) {
            			errorMsg = FormatUtil.getString("am.citrix.error.connection_refused",new String[]{host,String.valueOf(port)});
            		}
            		else if(msg.toLowerCase().contains("unrecognized ssl message")) {
            			errorMsg = FormatUtil.getString("am.citrix.error.unsupported_port_type",new String[]{String.valueOf(port)});//No I18N
            		}
            		else if(msg.contains("server selected protocol version")) {//No I18N
            			// For a protocol version mismatch, the server's own text is kept with only
            			// the read-failure prefix removed.
            			errorMsg = msg.replace("Failed to read servers response: ","");
            		}
            		else if(msg.contains("Failed to create input stream") || msg.contains("Failed to read servers response") || msg.contains("Failed to parse servers response")) {
            			errorMsg = FormatUtil.getString("am.citrix.error.invalid_connection",new String[]{host});
            		}
            		else {
            			errorMsg = msg;
            		}
            	}
            }
            else {
            	// Any other exception uses its raw message, which may be null; the check before
            	// the "error" property skips null and empty values.
            	isAuthenticated=false;
            	errorMsg = ex.getMessage();
            }
            
			AMLog.debug("[XenServerHostDataCollector]"+" Exception occurred with message : "+ ex.getMessage()+", Check Auth Message : "+errorMsg);
		} finally {
		    // Runs on every path, including a regex failure after a good login, so any connection
		    // that was opened gets closed.
		    if (connection != null) {
                connection.close();
            }
        }
		toRet.setProperty("authentication", (isAuthenticated ? "passed" : "failed"));
		if(errorMsg != null && !errorMsg.equals("")) {
			toRet.setProperty("error", errorMsg);
		}
		AMLog.debug("[XenServerHostDataCollector]"+" HostName:"+host+" the properties returned after CheckAuthentication is : "+toRet);
		return toRet;
	}

	@Override
	public String callMain(Properties connectionProps) {
		String toRet = null;
                // Stays null when no pattern is configured; only the filtered branch at the end of
                // the poll uses it.
                DiscoveryFilters filter = null; // No Discovery regex pattern
                int availabilty = 0;
		int dcStarted = 1;
		String resourceId = connectionProps.getProperty("resourceid");
		AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"] inside callMain method");
		String hostName = connectionProps.getProperty("HostName");
		int port = Integer.parseInt(connectionProps.getProperty("Port","443"));
		String userName = connectionProps.getProperty("UserName","");
		String password = connectionProps.getProperty("Password","");
                
                //Discovery Filter Regex pattern
                String discoveryRegPattern = connectionProps.getProperty("DiscoveryFilterRegex", "");
                // An invalid pattern ends the poll before any collection and returns an error
                // message and code, with no script_availability line.
                if (!discoveryRegPattern.isEmpty()) {
                    filter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(XENSERVERVM_FILTER_ARGS));
                    Properties prop = filter.isValidRegexPattern();
                    String status = prop.getProperty("Status");
                    if ("failed".equalsIgnoreCase(status)) {
                        AMLog.debug("XenServerHostDataCollector :: callMain :: Discovery filter regex pattern validation result: "+ prop);
                        StringBuffer toReturn = new StringBuffer();
                        toReturn.append("custom_dc_error_message="+prop.getProperty("ErrorMessage")+"\n");
                        toReturn.append("custom_dc_error_code=error\n");
                        return toReturn.toString();
                    }
                }
		
		// When the cached config details for this resource hold a non-empty value under key 15019,
		// it is passed on to the agent collector as the UUID property.
		HashMap<String, String> confDetails = DBUtil.configdetailsCache.get(resourceId);
		if(confDetails != null){
			String uuid = confDetails.get("15019");
			if(uuid != null && !uuid.equals("")){
				connectionProps.setProperty("UUID", uuid);
			}
		}
		// dcstarted defaults to 1, and collection runs only when it is 2 and both user name and
		// password are non-empty; otherwise the not-configured message is returned with
		// availability 0.
		dcStarted = Integer.parseInt(connectionProps.getProperty("dcstarted", "1"));
		
		AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"] hostName="+hostName+"\tuserName:"+userName+"\tport:"+port+"\tdcStarted:"+dcStarted);
		
		XenServerHostAgentDataCollector dc = new XenServerHostAgentDataCollector();
		
		boolean isResourcePoolDiscoveryEnabled = AMAutomaticPortChanger.isResourcePoolDiscoveryEnabled();
		AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" RESOURCE POOL DISCOVERY ENABLED :::: "+isResourcePoolDiscoveryEnabled);
		
		
		if(dcStarted ==2 && !"".equals(userName) && !"".equals(password)) {
			List<Element> elementList = null; 
			Element childResourceElement = null;
			Element dcElement = null;
                        HashMap<String,String> uuidVMNameMap = new HashMap<String,String>();
			try {
				String poolName="";
				String poolUuid="";
				String masterIpAddress="";
				String masterUuid="";
				String hostUuid = "";
				// The agent collector returns a map whose "xmlResponse" entry holds the XML; the
				// whole map is later turned into the result string.
				HashMap<String, String> resultMap = dc.startDatacollection(connectionProps);
				String xmlStr = resultMap.get("xmlResponse");
				// A null or empty response leaves dcElement and elementList null, so parsing is
				// skipped, availability stays 0 and the empty pool name makes pool discovery do
				// nothing.
				if(xmlStr != null && !xmlStr.equals("")) {
					Document doc = XmlUtil.parseXml(xmlStr);
					dcElement = doc.getRootElement();
					elementList = doc
							.getRootElement()
							.elements("TABULAR");
				}
				if(dcElement != null) {
					String errMsg = "";
		    		 try {
                        // A missing or non-numeric script_availability attribute throws
                        // NumberFormatException here and leaves availability at 0.
                        availabilty = Integer.parseInt(dcElement.attributeValue("script_availability"));
                    }
					 catch(NumberFormatException nfe) {
						nfe.printStackTrace();
					}
					poolName = dcElement.attributeValue("PoolName");
					poolUuid = dcElement.attributeValue("PoolUuid");
					masterIpAddress = dcElement.attributeValue("MasterIpAddress");
					masterUuid=dcElement.attributeValue("MasterUuid");
					hostUuid = dcElement.attributeValue("UUID");
					errMsg = dcElement.attributeValue("custom_dc_error_message");
					
					// With availability 0 and an error message containing 6104, the raw result is
					// returned at once, skipping pool discovery, VM motion and filtering.
					if(availabilty == 0 && errMsg != null && errMsg.indexOf("6104") != -1) {
						poolName = "";
						hostUuid = "";
						toRet = AgentUtil.getInstance().getResultString(resultMap);
						return toRet;
					}
					
					AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" errMsg:"+errMsg+" availability:"+availabilty+" poolName:"+poolName+" poolUuid:"+poolUuid);
				}
				 
				 if(elementList != null) {
					 for (Element element : elementList) {
						// Only the first TABULAR element whose Type is ChildResource is used.
						if(element.attributeValue("Type").equals("ChildResource")) {
							childResourceElement = element;	
							break;
						}
					}
				 }
				 
				 if(childResourceElement != null) {
					 List<Element> rowList = childResourceElement
								.elements("Row");
					 if(rowList != null) {
						 int size = rowList.size();
						 // The loop starts at index 1, so the first row is skipped; with 4 rows,
						 // rows 1 to 3 are read. In each row, value 0 is the uuid and value 1 the
						 // display name, and a repeated uuid keeps the last name.
						 for (int i = 1; i < size; i++) {
								Element rowNode = (Element) rowList.get(i);
								if (rowNode != null) {
									List<Element> valueList = rowNode.elements("Value");
									if (valueList != null && !valueList.isEmpty()) {
										String uuid = valueList.get(0).getTextTrim();
										String displayName = valueList.get(1).getTextTrim();
										uuidVMNameMap.put(uuid, displayName);
									}
								}
							}
					 }
				 }
			     AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" isResourcePoolDiscoveryEnabled:"+isResourcePoolDiscoveryEnabled);
				 // Pool discovery needs both a 0 availability and resource pool discovery turned
				 // on in the server settings.
				 if(availabilty == 0 && isResourcePoolDiscoveryEnabled) {
					 discoverResourcePool(poolName,poolUuid,masterIpAddress,masterUuid,hostUuid,resourceId);
				 }  
				 AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" Calling VM Motion if there are any vm's to be moved to this Host. The Availability of the Host is :"+availabilty);
				 if(availabilty == 0){
				 	// Called even when no VM rows were found, in which case it gets an empty map.
				 	XenMotionHandler.handleVMMotion(resourceId, uuidVMNameMap);
				 }
                                
                                // A blank pattern returns the full result; otherwise the result is
                                // built with the filter and these properties: type VIRTUALMACHINE,
                                // attributes VIRTUALMACHINE_NAME, and column index "1".
                                if (discoveryRegPattern.trim().isEmpty()) {
                                    toRet = AgentUtil.getInstance().getResultString(resultMap);
                                } else {
                                        HashMap<String, String> filterProps = new HashMap<String, String>();
                                        filterProps.put("XenServerVM_Filter_Type", "VIRTUALMACHINE");
                                        filterProps.put("XenServerVM_Filter_Attributes", String.join(",",XENSERVERVM_FILTER_ARGS));
                                        filterProps.put("XenServerVM_Filter_Column_Index", UUID_INDEX_IN_XML_OUTPUT);
			                toRet = AgentUtil.getInstance().getResultString(resultMap, filter, filterProps);
		                }
			} catch(Exception e){
				e.printStackTrace();
				availabilty=1;
				StringBuffer toReturn = new StringBuffer();

				toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.xenserverhost.down.errormsg")+"\n");
				toReturn.append("script_availability="+availabilty+"\n");
				toRet=toReturn.toString();
			}
		} else {
			StringBuffer toReturn = new StringBuffer();
		    toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.mg.vi.xennotconf.text")+"\n");
		    toReturn.append("script_availability="+availabilty+"\n");
		    toRet=toReturn.toString();
		}
		AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"] the collected data : "+toRet);
		return toRet;
	}

	/**
	 * Creates the resource pool monitor on first sight, or fills in an existing pool's master
	 * details, and links this host to the pool.
	 */
	private void discoverResourcePool(String poolName, String poolUuid, String masterIpAddress, String masterUuid, String hostUuid,String resourceId) {
		
		AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" inside discoverResourcePool");
		AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" poolName:"+poolName+"\tpoolUuid:"+poolUuid+"\thostUuid:"+hostUuid+"\tmasterUuid:"+masterUuid);
		// Only the pool master with a non-empty pool name goes on, so member hosts polling the
		// same pool do not each create it.
		if((!poolName.equals("")) && (hostUuid.equals(masterUuid))) {
			boolean poolAlreadyExists= false;
			ResultSet rs = null;
			String query=null;
			// Values reported by the host are quoted before being placed into SQL
			String sqlMasterIpAddress = masterIpAddress == null ? null : masterIpAddress.replace("'", "''");
			String sqlMasterUuid = masterUuid == null ? null : masterUuid.replace("'", "''");
			try {
					AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" "+" Getting connection to get the pool details.");
					AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" "+" poolName="+poolName+"\tpoolUuid:"+poolUuid);
					String type = "ResourcePool";
					// The pool counts as existing when a resource named with the pool UUID is
					// found.
					String poolResID=DBUtil.getResourceIdForResourceName(poolUuid);
					if(poolResID != null) {
						poolAlreadyExists=true;
					}

					AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" "+" poolAlreadyExists="+poolAlreadyExists);
					Vector<String> vec=new Vector<String>();
					// Holds only this host's resource id, so each association adds just this host
					// under the pool.
					vec.add(resourceId);
					if(!poolAlreadyExists) {
						int pollInterval=300;
	 					// A new pool becomes a managed application and gets this host as a child.
	 					// Its master address, master UUID and a 300 second poll interval are
	 					// stored, and the insert is also written out through addUpdateQueryToFile.
	 					AMManagedObject ammo = MGUtil.createManagedApplication(poolName,poolUuid,"The resources used by Xen Resource Pool","",null,null,false,1013);
	 					int id=ammo.getRESOURCEID();
	 	 				AppManagerUtil.logMonitorAdditon(String.valueOf(id),"System Operation");
	 	 				MGUtil.associateMonitor(id, vec, false,true);
	 	 				query="INSERT INTO AM_RESOURCEPOOL_ARGS(RESOURCEID, MASTER_IPADDRESS, MASTER_UUID, POLLINTERVAL) VALUES('"+id+"','"+sqlMasterIpAddress +"','"+sqlMasterUuid+"','"+pollInterval+"')";
	 				AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" RESOURCE POOL inserting query :"+query);
	 				AMConnectionPool.executeUpdateStmt(query);
	 				EnterpriseUtil.addUpdateQueryToFile(query);
	 				AM_KeyValueDataCollector  amkv= new AM_KeyValueDataCollector(String.valueOf(id),poolUuid,type);
	 				if(amkv != null) {
	 					Scheduler sch=Scheduler.getScheduler("KeyValue_Monitor");
	 					// Schedules the pool's key-value collector to run one minute from now, 1 *
	 					// 60 * 1000 = 60000 ms.
	 					sch.scheduleTask(amkv,System.currentTimeMillis()+ 1 * 60 *1000);
	 				}
				}
				else {
						if(poolResID != null){
							query="SELECT MASTER_IPADDRESS,MASTER_UUID FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID='"+poolResID+"'";
							String tmpMasterIpAddr = null;
							String tmpMasterUuid=null;
							// Only the first row is read; when there is no row, both stored values
							// stay null and no update follows.
							rs = AMConnectionPool.executeQueryStmt(query);
							if(rs.next()) {
								tmpMasterIpAddr=rs.getString(1);
								tmpMasterUuid=rs.getString(2);
							}
							AMConnectionPool.closeStatement(rs);
							AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" tmpMasterIpAddr="+tmpMasterIpAddr+"\ttmpMasterUuid:"+tmpMasterUuid);
							AMLog.debug("[XenServerHostDataCollector]::["+"RESOURCE ID:"+resourceId+"]"+" masterIPAddress:"+masterIpAddress+"\tmasterUuid:"+masterUuid);
							// The stored master details are replaced only when both are empty
							// strings, not null; after that the host is linked to the pool unless
							// a parent-child row already exists.
							if(tmpMasterIpAddr!=null && tmpMasterIpAddr.equals("") && tmpMasterUuid!=null && tmpMasterUuid.equals("")) {
								query="UPDATE AM_RESOURCEPOOL_ARGS SET MASTER_IPADDRESS='"+sqlMasterIpAddress +"', MASTER_UUID='"+sqlMasterUuid+"' WHERE RESOURCEID='"+poolResID+"'";
								AMConnectionPool.executeUpdateStmt(query);
								EnterpriseUtil.addUpdateQueryToFile(query);								
								// Both ids must be numeric; a parse failure goes to the generic
								// catch, so no link is made.
								query="SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+Long.parseLong(poolResID)+" AND CHILDID="+Long.parseLong(resourceId);
								// rs is reused here after the first result set was closed; the
								// finally block closes whichever one it last points to.
								rs = AMConnectionPool.executeQueryStmt(query);
								if(!rs.next()){
									MGUtil.associateMonitor(Integer.parseInt(poolResID), vec, true,true);
								}							
							}
						}
				}
			}
			catch(Exception e) {
				// Failures here are only printed, so the poll in callMain still goes on to VM
				// motion and builds its result.
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
}
