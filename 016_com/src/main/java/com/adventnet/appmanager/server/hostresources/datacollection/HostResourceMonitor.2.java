/*
 * Collects the list of running processes from one monitored host and caches real-time memory
 * readings for custom messages. getRunningProcessInHost first fills the host's Properties with
 * connection settings read from AM_HOSTINFO. It then checks that the host is reachable by ping,
 * falling back to a port or agent check. Finally it runs the "Process" command through the OS's
 * protocol class, or through HostSnmpDataCollector in SNMP mode. Each returned Vector starts with
 * a one-element Vector holding the status message. On failure it holds only that.
 * getRealTimeValuesForCustomMessage parses memory command output per OS into values stored through
 * cacheRealTimeValues.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

	private static HostResourceUtil hrUtil = null;
	/**
	 * Written only by the SNMP branch of getRunningProcessInHost and returned directly, so each
	 * SNMP call replaces what an earlier call on the same instance left here.
	 */
	public Vector processvector = new Vector();
	
	
	/**
	 * Builds its result in toreturn, whose first element is always a status Vector holding
	 * dcErrors. Error paths return right after adding it; the success path hands toreturn to
	 * parseVector to append the process rows.
	 */
	public Vector getRunningProcessInHost (HostDetails hostDls) {
      Vector toreturn = new Vector ();
      String dcErrors = "Data Collection Successful";
      String resourceName=hostDls.getResourceName();
   	  String osType = hostDls.getResourceType();
	  String rType =hostDls.getResourceType();
	  if(Constants.vmTypes.contains(hostDls.getCategory())){
      		rType=hostDls.getCategory();
      }
	  // The id is looked up before the display-name swap below, so a VM is still found by its
	  // original resource name with its category as the type.
	  int resourceid = getresourceID(resourceName,rType);
	  
	  if(Constants.vmTypes.contains(hostDls.getCategory())){
      		hostDls.setResourceName(hostDls.getDisplayName());
      		resourceName=hostDls.getDisplayName();
      }
	  
	  Properties hostProps = hostDls.getProperties();
	  
	  String host = ((Properties)hostProps).getProperty("resourceName");
	  hostProps.setProperty("targetAddress",host);
	  hostProps.setProperty("HOST", host);
	  
	  // Windows guests on Nutanix or KVM are treated as "Windows 10" from here on, for the initial
	  // command, session limit, category commands and protocol class.
	  if (("NutanixVirtualMachine".equalsIgnoreCase(rType) || "KVMVirtualMachine".equalsIgnoreCase(rType)) && "Windows".equalsIgnoreCase(osType)) {
		  osType = "Windows 10";
	  }
	  
	  String initCmd = hrUtil.getInitialCommand(osType);
	  if(initCmd!=null) {
		  hostProps.setProperty("initialCommand",initCmd);	  
	  }
	  String maxSessions = hrUtil.getMaxSessions(osType);
	  if(maxSessions!=null) {
		  hostProps.setProperty("maxSessions",maxSessions);	  
	  }
	  Properties configProps = null;
	  String os = System.getProperty("os.name");
      AMConnectionPool cpool = AMConnectionPool.getInstance();
      String mode = null;
      ResultSet rs=null;
      String detailsquery="";
	  int telnetSshPort =23;
	  int snmpPort =161;
	  String community = "public";

	  try{
	      // Reads every column plus the decoded SNMP community, aliased SNMPCOMMUNITYSTRING. Only
	      // the first row is used; if none matches, mode stays null and the defaults above remain.
	      detailsquery ="select *,"+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING from AM_HOSTINFO where RESOURCEID="+resourceid;
		 rs = AMConnectionPool.executeQueryStmt(detailsquery);
		 if(rs.next()){
			 mode = rs.getString("MODE");
			 hostProps.setProperty("MODE",mode);
			 hostProps.setProperty("SNMPPORT",String.valueOf(rs.getInt("SNMPPORT")));
			 String snmpVersion = rs.getString("SNMPVERSION");
			 // Only "v3" (any case) takes the credential branch. Any other value, including null,
			 // is sent on as "v2" with the community string.
			 if (snmpVersion != null && snmpVersion.equalsIgnoreCase("v3"))
			 {
				 hostProps.setProperty("SNMPVERSION",snmpVersion);
				 hostProps.setProperty("SNMPUserName",rs.getString("USERNAME"));
				 if (rs.getString("CONTEXTNAME") != null) {
					 hostProps.setProperty("contextName", rs.getString("CONTEXTNAME"));
				 }
				 hostProps.setProperty("securityLevel", rs.getString("SECURITYLEVEL"));
				 hostProps.setProperty("authProtocol", rs.getString("AUTHPROTOCOL"));
				 if (rs.getString("PRIVPROTOCOL") != null) {
					 hostProps.setProperty("privProtocol", rs.getString("PRIVPROTOCOL"));
				 }
				 // On PostgreSQL the passwords are read as bytes and turned into a String with the
				 // platform charset. Other databases read them as strings.
				 if (DBQueryUtil.isPgsql()) {
					 if (rs.getBytes("AUTHPASSWORD") != null)
					 {
						hostProps.setProperty("authPassword",new String(rs.getBytes("AUTHPASSWORD")));
					 }
					 if (rs.getBytes("PRIVPASSWORD") != null)
					 {
						hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORD")));
					 }
				 } else {
					 if (rs.getString("AUTHPASSWORD") != null) {
						 hostProps.setProperty("authPassword",rs.getString("AUTHPASSWORD"));
					 }
					 if (rs.getString("PRIVPASSWORD") != null) {
						 hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORD"));
					 }
				 }
			 }
			 else
			 {
				 hostProps.setProperty("SNMPVERSION", "v2");
				 community = rs.getString("SNMPCOMMUNITYSTRING");
				 if (community != null) {
					 hostProps.setProperty("SNMPCOMMUNITY", community);
				 }
			 }
			 hostProps.setProperty("TELNETPORT",String.valueOf(rs.getInt("TELNETPORT")));
			 // The same TELNETPORT value is kept locally so the reachability check below can probe
			 // it for TELNET and SSH modes.
			 telnetSshPort = rs.getInt("TELNETPORT");
			 hostProps.setProperty("port",String.valueOf(rs.getInt("TELNETPORT")));
			 if ( mode.equalsIgnoreCase("WMI")) {
				 // In WMI mode the stored user name and password are wrapped in double quotes. A
				 // null value becomes the text "null" inside quotes.
				 hostProps.setProperty("userName","\""+hostProps.getProperty("userName")+"\"");
				 hostProps.setProperty("password","\""+hostProps.getProperty("password")+"\"");
			     Boolean kerberosStatus = rs.getBoolean("ISKERBEROS");
				hostProps.setProperty("kerberos_status", kerberosStatus.toString());
			 }
             String timeout = rs.getString("TIMEOUT");
             // The timeout is passed on only when it is present and is not the literal text "null"
             // after trimming, in any case.
             boolean isValid = (timeout!=null && !timeout.trim().equalsIgnoreCase("null"))?true:false;
			 if (isValid) {
				 hostProps.setProperty("TIMEOUT", timeout);
			 }
		 }
	  }
	  catch(Exception e){e.printStackTrace();}
	    finally{
	    	try{
	    		AMConnectionPool.closeStatement(rs);
	    	}
	    	catch(Exception rsexc){
	    		rsexc.printStackTrace();
	    	}
	    }
	  
		// ping test
	  	boolean up = true;
		Properties result=null;
		
		AppManagerPing ping = new AppManagerPing();
		result=ping.ping(hostDls.getResourceName(), PingTestConstants.PING_RETRIES);
		// new Boolean(String) is true only for "true" in any case, so a missing "result" counts as
		// down.
		up = new Boolean (result.getProperty("result")).booleanValue();
		// if the ping shows that the host is up, then there is no need to use port tests.
		if(!up)
		{
		  	// With port tests enabled, testPorts alone decides reachability and the mode-specific
		  	// checks are skipped.
		  	boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;
			if(usePortTest)
			{
				result=testPorts(resourceName);
				up = new Boolean (result.getProperty("result")).booleanValue();
				
			}
			/* For telnet/ssh based monitors, try for telnet port.*/
			else {
			 // Mode names here are matched case-sensitively, unlike the WMI branch. A null or
			 // unlisted mode leaves up false, so the host is reported as down.
			 if (mode != null && (mode.equals("TELNET") || mode.equals("SSH"))) {
				 result=testPort(resourceName,telnetSshPort);
				 AMLog.debug("AppManager : testing using port" +telnetSshPort+"for " +resourceName+ " is "+result);
				 up = new Boolean (result.getProperty("result")).booleanValue();	 
			 } else if (mode != null && mode.equals("SNMP")) {
					DiagnosticsUtil diagUtil = new DiagnosticsUtil();
					HashMap output = diagUtil.checkAgentRunningAndGetSystemValues(hostProps);
					up =  Boolean.parseBoolean((String)output.get("isRunning")); //NO I18N
			   }
			 else if(mode!=null && mode.equalsIgnoreCase("WMI")) {
				 // For WMI hosts the check probes fixed port 445 rather than a stored port.
				 int wmiPort = 445;
			 result=testPort(resourceName,wmiPort);
			 AMLog.debug("HOSTRESOURCE-GETALLPROCESS:"+resourceName+":Testing using port "+wmiPort+" result is =====>"+result);
			 up =  Boolean.valueOf(result.getProperty("result"));	  
			 }
			 
			}
			// Still unreachable after the fallback checks: the result holds only the localized
			// system-down message.
			if (!up) {
			        dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
			   	Vector v = new Vector();
				   v.add(dcErrors);
			        toreturn.add(v);
					return toreturn;
			}
		}
		
	   configProps = hostDls.getProperties() ;
	   // Stamps the collection time in epoch milliseconds on the host's properties before commands
	   // run.
	   configProps.setProperty("dcTime", Long.toString(System.currentTimeMillis()));
	   
        Vector categoryVector = new Vector();
        categoryVector.add("Process");
        
	   // get the category ids and their equivalent commands to be executed.
	   Properties catIdVsCmd =  getCatIdVsCmdForThisHost(osType,categoryVector);
	   // reverse the category ids and the commands.
	   Properties cmdVsCatId = new Properties();
	   if(catIdVsCmd != null ){
		   Enumeration en = catIdVsCmd.keys();
	  	   while(en.hasMoreElements()){
			 String catId = (String)en.nextElement();
			 // Inverts the map to command to category id. If two categories share one command, the
			 // one enumerated last wins.
			 cmdVsCatId.setProperty(catIdVsCmd.getProperty(catId),catId);
		   }
	   }
	   //Now the cmdVsCatId has the property of the cmd executed and its corresponding category id
	   
	   Hashtable cmdVsOutputVec = new Hashtable();
	   
		   String processcmd="";
		   if(catIdVsCmd != null	) {
		     Enumeration en = catIdVsCmd.elements();
		   
		     while(en.hasMoreElements()){
				 // One empty Vector per command is keyed by the command text. The protocol class
				 // gets this table, and its results are later looked up by the same command text.
				 cmdVsOutputVec.put((String)en.nextElement(),new Vector());
				}
		     
		     // processcmd is null when no "Process" command is defined for this OS. The output
		     // lookup below then gives null and the empty-list message is returned.
		     processcmd = catIdVsCmd.getProperty("Process");
			}	   
	  
		PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
		
	   if (pdcifc == null) {
	       dcErrors = "Protocol Class For this Object " + osType + " is null. Cannot proceed datacollection."; //NOI18N
	       Vector v = new Vector();
				    v.add(dcErrors);
				    toreturn.add(v);
			return toreturn;
	   }
        // SNMP mode bypasses the protocol class output entirely. The status Vector is inserted at
        // index 0 only when the list is non-empty, so an empty or null list is returned without
        // it.
        if (mode != null && mode.equals("SNMP")){
    	HostSnmpDataCollector snmp = new HostSnmpDataCollector();
    	processvector = (Vector) snmp.getProcessList(hostProps,true);
    	if(processvector != null && processvector.size()>0){
        	Vector v = new Vector();
			 v.add(dcErrors);	
			 processvector.add(0, v);
    	}
    	return processvector;
        }
        Hashtable outputs = pdcifc.doAndGetResult(hostProps,cmdVsOutputVec);
		AMLog.info("HOSTRESOURCES : GetCollectedData Method : The outout hastable is ===========for "+resourceName+" is =====>"+outputs);
	   /**
	     * Error will be stored in the above hashtable
	     */
	   String errorFromOutput = (String)outputs.get("ErrorMsg"); //NOI18N
	   // Any ErrorMsg entry ends collection. Two specific login failure texts are replaced by the
	   // localized wrong-credentials message; other texts are returned as they are.
	   if (errorFromOutput != null) {
	       dcErrors = errorFromOutput;
		   	if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))
		   		dcErrors = FormatUtil.getString("am.webclient.host.process.auth.wrong.text");
	     Vector v = new Vector();
			    v.add(dcErrors);
			    toreturn.add(v);
		return toreturn;
		}
	   
	   /**
	     * Parse the outputs here and generate the results.
	     */
	   Vector listOfProcessesRunning = (processcmd == null) ? null : (Vector)outputs.get(processcmd); 
	   
	   String resourceType = hostDls.getResourceType();
	   
       /**
         * If no process is returned, report it as the error.
         */
	   if (listOfProcessesRunning == null || listOfProcessesRunning.size () == 0) {
		  dcErrors = FormatUtil.getString("am.webclient.host.process.empty.text");
		Vector v = new Vector();
		    v.add(dcErrors);
		    toreturn.add(v);
	return toreturn;
	   } 
	     // On success dcErrors still holds the initial success text, which becomes the first
	     // element before parsing.
	     Vector v = new Vector();
		    v.add(dcErrors);
		    toreturn.add(v);
	   return parseVector(listOfProcessesRunning,toreturn,osType,mode);
	}
	
	
	 /**
	  * Picks the memory entity definitions for this OS and category, reads their values from the
	  * command output in outputs, and computes physical memory and, on Windows only, free memory.
	  * Only these two results are cached. Each entity is parsed inside its own try, so one failing
	  * entity does not stop the others.
	  */
	 public void getRealTimeValuesForCustomMessage(Hashtable outputs, String osType, String categoryId, int resourceId,String cmd, String resourceName) {
		 try {
		 String phyMemValue = null;
		 String freeMemValue = null;
		 Vector outputForMemory = null;
		 Vector entityobjects = hrUtil.getEntitiyObjectsForOsAndCategory(osType,categoryId) ;
			if(entityobjects != null) {
			Hashtable exprTable = new Hashtable();
			boolean latestLinuxVersion = false;
			if(osType.equalsIgnoreCase("Linux")){
				outputForMemory = (Vector)outputs.get(cmd);
				// latestLinuxVersion records whether the Linux output is the newer layout in which
				// a "buffers" check decides. It changes which token is read and how the Buffers
				// value is named.
				latestLinuxVersion = isLatestLinuxVersion(outputForMemory,"buffers");
			}

		   for(Enumeration entityList = entityobjects.elements();entityList.hasMoreElements();) {
					EntityObject entityObj = (EntityObject)entityList.nextElement();
					try{
						// The Linux branch handles the first PhysicalMemUtilization entity only;
						// the break after evaluation leaves the entity loop.
						if(osType.equalsIgnoreCase("Linux") && (entityObj.getEntityId()).equals("PhysicalMemUtilization"))
						{
							if(outputForMemory == null) {
								  outputForMemory = (Vector)outputs.get(cmd);
							}
							 for(int i=0;i<entityObj.getParseListCount();i++) {
								 String name = entityObj.getName(i); //NO I18N
								 int tokenNumber = -1;
								 int lineNumber = -1;
								 // Values are read from the line after the one matched by
								 // "shared", with the token position taken from the entity
								 // definition.
								 lineNumber = getLineNumber1(outputForMemory,"shared");
								 lineNumber++;
								 tokenNumber = entityObj.getToken(i);
								 // On the newer layout token 7 is not read, so it gets no entry in
								 // exprTable.
								 if(!latestLinuxVersion || tokenNumber != 7) {
								   String valueObtained = getValueForLineToken(lineNumber,tokenNumber,outputForMemory);
									 try {
										 String exOption = null;
										 exOption = entityObj.getParseOption(name,1); //NO I18N
										 if (exOption != null) { //NO I18N
											 valueObtained = parseOptionForString(name,valueObtained,1,exOption);
										 }
										 // On the newer layout the Buffers value is stored as
										 // BuffersAndCached, matching the expression rewrite
										 // below.
										 if (latestLinuxVersion && name != null && name.equalsIgnoreCase("Buffers")) {
											 name = name.replace("Buffers", "BuffersAndCached");
										 }
										 exprTable.put(name,valueObtained); //NO I18N
									 }catch (Exception e) {
										 exprTable.put(name,valueObtained); //NO I18N
									 }
								 }
							 }//end of parse list
							 String applyThresholdOver = entityObj.getApplyThresholdOver();
							 // The expression is rewritten so its "Buffers + Cached" term uses the
							 // single BuffersAndCached value parsed above.
							 if (latestLinuxVersion && applyThresholdOver.contains("Buffers + Cached")) {
								 applyThresholdOver = applyThresholdOver.replace("Buffers + Cached", "BuffersAndCached");
							 }
							 applyThresholdOver = checkForSkipCalculation(applyThresholdOver, entityObj.getCategory(), resourceName);//NO I18N.
							 phyMemValue = Long.toString(evaluateExpression(applyThresholdOver,exprTable));
							 break;
						}
						else if(osType.contains("Windows") && (entityObj.getEntityId().equals("PhysicalMemUtilization") || entityObj.getEntityId().equals("Free Physical Memory")))
						{
							if(outputForMemory == null) {
								  outputForMemory = (Vector)outputs.get("memory.vbs");
							}
							  for(int i=0;i<entityObj.getParseListCount();i++) {
								 String name = entityObj.getName(i); //NO I18N
								 int tokenNumber = -1;
								 int lineNumber = -1;
								 lineNumber = entityObj.getLine(i);
								 tokenNumber = entityObj.getToken(i);
								 String valueObtained = getValueForLineToken(lineNumber,tokenNumber,outputForMemory);
								 try {
									 String exOption = null;
									 exOption = entityObj.getParseOption(name,1); //NO I18N
									 if (exOption != null) { //NO I18N
										 valueObtained = parseOptionForString(name,valueObtained,1,exOption);
									 }
								 }catch (Exception e) {}
								 // Only entities in category "Memory Utilization-MB" set a value.
								 // Because this branch does not break, a later matching entity
								 // overwrites an earlier one.
								 if (entityObj.getCategory().equals("Memory Utilization-MB") && entityObj.getEntityId().equals("PhysicalMemUtilization")) {
									 phyMemValue = valueObtained; 
								 }else if(entityObj.getCategory().equals("Memory Utilization-MB") && entityObj.getEntityId().equals("Free Physical Memory")) {
									 freeMemValue = valueObtained; 
								 }
							}
						}
						else if(osType.contains("FreeBSD") && entityObj.getEntityId().equals("Memory"))
						{
							if(outputForMemory == null) {
								  outputForMemory = (Vector)outputs.get(cmd);
							}
														
							int memline=getLineNumber(outputForMemory,"Mem:");
							int swapline=getLineNumber(outputForMemory,"Swap:");
							Properties p = null;
							try{
								// A "Mem:" line is parsed with the FreeBSD layout and a "Memory:"
								// line with the OpenBSD layout. In each case the parser gets the
								// output entry one before the index getLineNumber returned.
								if(getLineNumber(outputForMemory,"Mem:") !=-1 ){
									memline=getLineNumber(outputForMemory,"Mem:");
									p = getFreeBSDMemory((String)outputForMemory.get(memline-1));
								}else if(getLineNumber(outputForMemory,"Memory:") !=-1 ){
									memline=getLineNumber(outputForMemory,"Memory:");
									p = getOpenBSDMemory((String)outputForMemory.get(memline-1));
									}else if(getLineNumber(outputForMemory,"Mem:") == -1 && getLineNumber(outputForMemory,"Swap:") == -1){
										swapline=getLineNumber(outputForMemory,"Memory:");
									}
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								// Physical memory here is the parser's "usedmb" value, taken
								// directly without evaluating an expression.
								phyMemValue = p.getProperty("usedmb");
							}
						else if(osType.contains("Mac OS"))
						{
							if(outputForMemory == null) {
								  outputForMemory = (Vector)outputs.get(cmd);
							}
						}
						else if(osType.contains("SUN") && entityObj.getEntityId().equals("PhysicalMemUtilization"))
						{
							if(outputForMemory == null) {
								  outputForMemory = (Vector)outputs.get(cmd);
							}
							  for(int i=0;i<entityObj.getParseListCount();i++) {
								 String name = entityObj.getName(i); //NO I18N
								 int tokenNumber = -1;
								 int lineNumber = -1;
								 tokenNumber = entityObj.getToken(i);
								 // Each Solaris value has its own anchor: "Memory size:" for
								 // total, three lines after the "sy id" header for free, and
								 // "^size" for ZFSCache. If an anchor is not found, or the token
								 // is -1, the entity's configured line is used.
								 if(name.equals("total")){
									 lineNumber = getLineNumber1(outputForMemory,"Memory size:");
								 } 
								 if(name.equals("free")){
									 lineNumber = getLineNumber1(outputForMemory, "sy id");
									 if (lineNumber != -1) {
										 lineNumber = lineNumber+3;
									 }
								 }
								 if(name.equals("ZFSCache")){
									 lineNumber = getLineNumber1(outputForMemory, "^size");
								 }
								 if (lineNumber == -1 || tokenNumber == -1) {
									 lineNumber = entityObj.getLine(i);
								 } 

								 String valueObtained = getValueForLineToken(lineNumber,tokenNumber,outputForMemory);
								 // ZFSCache is rounded to a whole number, so "123.6" becomes
								 // "124". Text that cannot be parsed becomes "0".
								 if(name.equals("ZFSCache")){
									 try{
										 double d = Double.parseDouble(valueObtained);
										 valueObtained = String.valueOf(Math.round(d));
									}catch (Exception ex) {
										valueObtained = "0";
							
									}
								}
								 try {
									 String exOption = entityObj.getParseOption(name,1); //NO I18N
									 if (exOption != null) { //NO I18N
										 valueObtained = parseOptionForString(name,valueObtained,1,exOption);
									 }
								 }catch (Exception e) {
									 e.printStackTrace();
								 }
								 exprTable.put(name,valueObtained); //NO I18N
							 }//end of parse list
							 phyMemValue = Long.toString(evaluateExpression(entityObj.getApplyThresholdOver(),exprTable));
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(phyMemValue != null) {
			  // 51201 and 51202 are the attribute ids that cacheRealTimeValues maps to the
			  // physical and free memory display names.
			  cacheRealTimeValues(resourceId,51201,phyMemValue);
			}
			if(freeMemValue != null) {
				cacheRealTimeValues(resourceId,51202,freeMemValue);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Replaces the memory expression with one that uses only MemFree and maxValue, dropping
	 * buffers and cache. This happens when the global skip flag is true and the exclusion list
	 * holds "ALL" or this resource name. For maxValue 8000 and MemFree 2000, the percent form
	 * gives 100-25=75 and the MB form gives 6000. Other categories, or hosts not listed, keep the
	 * expression unchanged.
	 */
	private String checkForSkipCalculation (String applyThresholdOver, String category, String resourceName) {
		if (DBUtil.getGlobalConfigValueasBoolean("am.physicalmemory.buffer.cache.skip")) { //NO I18N
			ArrayList specificHosts = FormatUtil.getIgnoredDisks(DBUtil.getGlobalConfigValue("am.host.excluded.cachebuff.mem.snmp.linux")); //NO I18N
			if (specificHosts.contains("ALL") || (specificHosts.contains(resourceName))) { //NO I18N
				AMLog.debug("Server SSH DataCollection:getMemory details::::excluded Cache+Buffer from memory calculation for host "+ resourceName);
				if ("Memory Utilization".equals(category)) { //NO I18N
					applyThresholdOver = "100 -((MemFree*100)/maxValue)";
				} else if ("Memory Utilization-MB".equals(category)) { //NO I18N
					applyThresholdOver = "maxValue-MemFree";
				}
			}	
		}
		return applyThresholdOver;
	}


	/**
	 * The unit is always "MB". Attribute ids other than 51201 and 51202 are cached with a null
	 * display name.
	 */
	public void cacheRealTimeValues(int resourceId,int attributeId,String value) {
		String displayName = null;
		String unit = "MB";
		 if(attributeId == 51201) {
			 displayName = "Physical Memory Utilization"; //NO I18N
		 }else if(attributeId == 51202) {
			 displayName = "Free Physical Memory"; //NO I18N
		 }
		 AMAttributesCache.setcustomMsgAttrValues(resourceId, attributeId, value, displayName, unit);
	}

	/**
	 * Shorthand that passes empty strings for osType and mode to the four-argument parseVector.
	 */
	public Vector parseVector(Vector listOfProcessesRunning,Vector toreturn){
		return parseVector(listOfProcessesRunning,toreturn,"","");
	}

}
