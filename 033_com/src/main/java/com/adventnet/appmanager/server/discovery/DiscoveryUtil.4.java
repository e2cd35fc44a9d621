package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AppManagerRemComUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.topodb.Node;
import com.calvodex.eum.adm.discovery.ApplicationProtocolListener;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import org.json.JSONObject;

public class DiscoveryUtil {
	CredentialManagerUtil credUtil = new CredentialManagerUtil();
	ADMUtil admUtil = new ADMUtil();

	/**
	 * Types found in this map are handled as pre-configured monitors in getDcPropsForApplications.
	 * All other types are handled as conf monitors.
	 */
	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();

    /*
	* Method for checking whether the given host has proper WMI credentials
	*/
   public Properties checkWMICredentials(Properties argProp){

	   Properties toReturnProps = new Properties();
       Properties props = new Properties();
	   String credListStr = argProp.getProperty("credListStr");
	   String ipAddress = argProp.getProperty("ipAddress");
	   List<Properties> wmiList = getWMICredentials(credListStr);
	   // Falls back to "Windows 7" when the caller gives no device type.
	   String deviceType = argProp.getProperty("deviceType") != null ?  argProp.getProperty("deviceType") : "Windows 7";

	   if (wmiList.isEmpty()) {
        AMLog.logDiscoveryInfo("WMI credentials not available in " + credListStr);
        return toReturnProps;
	   }

	   // Credentials are tried in list order and the first passing one wins. If none pass, the
	   // last attempt's result is returned.
	   for (Properties p : wmiList) {
        props = new Properties();
        String credId = (String)p.get("CREDENTIALID");
			  String credName = p.getProperty("CREDENTIALNAME");
        props = credUtil.rowNameVsValue(Long.parseLong(credId));
			  props.setProperty("MODE","WMI");
			  props.setProperty("os",deviceType);
        props.setProperty("HOST",ipAddress);
			  props.setProperty("CREDENTIALID",credId);
        props.setProperty("CREDENTIALNAME",credName);
			  toReturnProps = checkWMICredentials(argProp,props);
        if (Boolean.valueOf(toReturnProps.getProperty("isWMIPassed"))) {
          break;
        }
	   }
	   return toReturnProps;
   }

   /*
	* Method for checking the WMI credentials against a particular host
	*
	* @param argProp : holds the ipAddress of the host
	* @param wmiCredProps
	*/
   public Properties checkWMICredentials(Properties argProp,Properties wmiCredProps){
	   AMLog.logDiscoveryInfo("argProps for WMI:"+argProp);
	   Properties props = new Properties();
       Properties toReturnProps = new Properties();
	   String netstat = "";
	   Vector pscommand = new Vector();
	   try{
	   String ipAddress = argProp.getProperty("ipAddress");
       String credId = wmiCredProps.getProperty("CREDENTIALID","-1");
	   String credName = wmiCredProps.getProperty("CREDENTIALNAME","nocmWMI");

      String user = wmiCredProps.getProperty("username");
      String pass = wmiCredProps.getProperty("password");

	  WMIDataCollector wl = new WMIDataCollector(); 
      
      Hashtable <String,Vector> services = new Hashtable <String,Vector>();
      Vector attributes = new Vector();
      String service = "Select Name from Win32_Service WHERE State = 'Running'";
      services.put(service,attributes);
      
      Hashtable runningservices =  wl.executeCommands(ipAddress, user, pass, services, new Vector(),"wmiget.vbs");
      
	   Properties wmiProps = new Properties();
	   wmiProps.setProperty("targetAddress",ipAddress);
	   // Username and password are wrapped in double quotes before being handed to the WMI
	   // protocol class.
	   wmiProps.setProperty("userName","\""+user+"\"");
	   wmiProps.setProperty("password","\""+pass+"\"");
	   
      // The protocol class is looked up as "Windows 7" for every host. The real version is derived
      // later from conf-os-info.vbs.
      String os = "Windows 7";
      String remCom_directory_path = System.getProperty("user.dir")+File.separator+"classes";

	  HashMap<String,String> map = new HashMap<String,String>();
      boolean status = false;
      String errorString = "";
      String outputString = "";
	 //use cmdkey for netstat when configured
     boolean isPath = false;
      // When addm.netstat.useCmdKey is on, isPath is passed to RemCom so netstat runs using
      // cmdkey.
      if(DBUtil.getGlobalConfigValueasBoolean("addm.netstat.useCmdKey")){
        isPath = true;
        AMLog.logNetstatPsInfo("Using cmdkey & Remcom to get netstat output for ip "+ipAddress);
      }
      
		try {
			PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);				
            AMLog.logDiscoveryInfo("pdcifc==>" + pdcifc.toString());
			pdcifc.initialize(wmiProps);				
      Hashtable listOfvbs = new Hashtable();
      listOfvbs.put("process.vbs",new Vector());
      listOfvbs.put("conf-os-info.vbs", new Vector());
      Hashtable outhash = pdcifc.doAndGetResult(wmiProps,listOfvbs);
      AMLog.logNetstatPsInfo("(WMI) PSCOMMAND for ip::"+ipAddress+" ==>"+outhash);
      String err = (String)outhash.get("ErrorMsg");
      if(err != null) { 
          AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check WMI Cred==>"+ err + "Credential_ID:"+credId+ "("+credName+")");
          toReturnProps.put("errMsg",err);
          toReturnProps.put("isWMIPassed","false");
          toReturnProps.put("type","Node");
          }
        else {
       AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check WMI Cred==>"+ " No ErrorMsg Credential_ID:"+credId+ "("+credName+")");
       
       // Netstat comes from RemCom by default, or from a PowerShell script when
       // enablePowershellForADDMDiscovery is set. The two paths use different timeouts, 180 and
       // 300.
       if(!DBUtil.getGlobalConfigValueasBoolean("enablePowershellForADDMDiscovery")){
            map = AppManagerRemComUtil.getCommandOutput(ipAddress, user, pass, "netstat -ano", 180, isPath);
          errorString = map.get("errorString");
          // A status of "0" means the remote command succeeded.
          status = map.get("status").toString().equals("0");
          if(errorString != null && !"".equals(errorString))
                toReturnProps.put("errMsg",errorString);
          if (!status && (errorString != null && !"".equals(errorString))) {
              // outputString is still empty at this point, so the message starts with the ErrorMsg
              // separator.
              String errMsg = outputString+" \n **ErrorMsg: "+errorString;
              toReturnProps.put("errMsg",errMsg);    
              AMLog.logNetstatPsInfo("(WMI) Netstat for ip::"+ipAddress+" ==>**"+errMsg);
          }else{
              outputString = map.get("outputString").toString();
              AMLog.logNetstatPsInfo("(WMI) Netstat for ip::"+ipAddress+" ==>"+outputString);
          }
       }else{
       Properties propsForPs = new Properties();
       propsForPs.setProperty("HostName", ipAddress);
       propsForPs.setProperty("UserName", user);
       propsForPs.setProperty("Password", pass);
       outputString = PowershellUtil.getPSOutput(propsForPs,"getNetstatOut.ps1", false, null,null,300);
	        AMLog.logNetstatPsInfo("Powershell Mode : (WMI) Netstat for ip::"+ipAddress+" ==>"+outputString);
      // The PowerShell path signals failure only through this text in its output.
      if(outputString.contains("Error executing Netstat in Remote host"))
          toReturnProps.put("errMsg",outputString);
	}
    
      String conf = outhash.get("conf-os-info.vbs").toString();
      // The credential only counts as passed when conf-os-info.vbs returned rows, because an empty
      // Vector prints as "[]". Without rows, isWMIPassed is never set, and callers read that as
      // false through Boolean.valueOf.
      if(conf != null && !conf.equals("[]")){

            String osVersion = getWindowsVersion("Windows 7","WMI",(Vector)outhash.get("conf-os-info.vbs"));
            props.put("isWMIPassed","true");
            props.setProperty("credentialID",credId);
            props.put("type",osVersion);
            props.put("deviceType",osVersion);
       
            props.put("netstat",outputString);
            props.put("pscommand",outhash.get("process.vbs"));
                      
            props.put("serviceDetails",runningservices);
            props.setProperty("typeForListeners", "WMI");
            toReturnProps = props;
            // The credential's own keys are merged over the result and may replace same-named
            // keys. os is set after the merge so the detected version wins over the deviceType
            // copied in by the one-argument overload.
            toReturnProps.putAll(wmiCredProps);
            toReturnProps.setProperty("os",osVersion); 
            AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check WMI Cred==> "+ props.get("isWMIPassed")+ " Credential_ID:"+credId+ "("+credName+")");
          }
        }
        }catch(Exception e) {
        AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check WMI Cred==> Exception Occured Credential_ID:"+credId);
        toReturnProps.put("isWMIPassed","false");
        toReturnProps.put("type","Node");
        e.printStackTrace();
        }

   }catch(Exception e){
		e.printStackTrace();
	}	 
	   return toReturnProps;
	
   }

   /*
	* Method for checking whether the given host has proper CLI credentials
	*/
   public Properties checkCLICredentials(Properties argProp){
	   Properties toReturnProps = new Properties();
	   Properties props = new Properties();
	   String credListStr = argProp.getProperty("credListStr");
	   String ipAddress = argProp.getProperty("ipAddress");
	   String deviceType = argProp.getProperty("deviceType");
	   List<Properties> cliList = getCLICredentials(credListStr);

	   if(cliList.isEmpty()){
        //if no cli creds ,return empty props
        AMLog.logDiscoveryInfo("CLI credentials not available in "+credListStr);	
        return toReturnProps;
	   }

	   // An exception for one credential is printed and the next credential is tried.
	   for(Properties p : cliList){
			p.setProperty("ipAddress",ipAddress);
			p.setProperty("deviceType",deviceType);
			try{
			toReturnProps = checkCLICredentials(argProp,p);				
			if(Boolean.valueOf(toReturnProps.getProperty("isCLIPassed"))){
				break;
			}
			}catch(Exception e){
				e.printStackTrace();
			}
       }

	   return toReturnProps;    
  }

   /*
	* Method for checking the CLI credentials against a particular host
	*
	* @param argProp : Addm port map, type of device manual/ auto
	* @param cliCredProps
	*/
   public Properties checkCLICredentials(Properties argProp,Properties cliCredProps){
	 Properties toReturnProps = new Properties();
	 // props is the same object as cliCredProps, so every setProperty below (TELNETPORT, port,
	 // isCLIPassed, netstat, type, os) also changes the Properties the caller passed in, including
	 // the list entry from the one-argument overload.
	 Properties props = cliCredProps;
	 String actualOS = null;   
	try{												 
	   String ipAddress = argProp.getProperty("ipAddress");
     String type = cliCredProps.getProperty("MODE");
     String credId = cliCredProps.get("CREDENTIALID")!=null?cliCredProps.getProperty("CREDENTIALID"):"-1";
     String credName = cliCredProps.get("CREDENTIALNAME")!=null?cliCredProps.getProperty("CREDENTIALNAME"):"noCMCLI";
	 Hashtable cmds = new Hashtable();
	 cmds.put("sudo uname -s",new Vector());
	 JSONObject portsDetails = (JSONObject) argProp.get("portsMap");
     String deviceType = argProp.getProperty("deviceType");
	 Properties resProps = loadProperties(cliCredProps);
	 props.putAll(resProps);
     String mode = props.getProperty("MODE");
     Map <String,ArrayList> portsMap = storePortsInMapAndGetMap(portsDetails);
     ArrayList <String> portsForMode = portsMap.get(mode);
     Hashtable authResult = null;
     // Each port configured for this credential's MODE is tried in order. The first port that
     // authenticates, or reports an actual OS, ends the method.
     for(String port : portsForMode){
		// A fresh result for each port, so a failure on one port does not carry into the next.
		// After the loop, the last port's failure is returned.
		toReturnProps = new Properties();
		props.setProperty("TELNETPORT",port);
		PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(deviceType);			
        props.setProperty("port", port);
        pdcifc.initialize(props);
		authResult = pdcifc.doAndGetResult(props,cmds);
		String result = (String)authResult.get("authentication");	
		actualOS = (String)authResult.get("actualOS");
		// Both outcomes are matched as case-insensitive substrings of the authentication text.
		if(result.toLowerCase().contains("passed")){
          props.setProperty("isCLIPassed","true");
          Vector netstat = (Vector)authResult.get("netstat");
          Vector pscommand = (Vector)authResult.get("pscommand");
          props.setProperty("netstat",netstat.toString());
			props.put("pscommand",pscommand);
		  props.setProperty("credentialID",credId);
          props.setProperty("typeForListeners", "CLI");
          AMLog.logNetstatPsInfo("(CLI:) Netstat for ip::"+ipAddress+" ==>"+props.getProperty("netstat"));
           AMLog.logNetstatPsInfo("(CLI:) PSCOMMAND for ip::"+ipAddress+" ==>"+props.get("pscommand"));
          toReturnProps = props;
          AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check CLI Cred==>"+ toReturnProps.getProperty("isCLIPassed")+ " Credential_ID:"+credId+ "("+credName+")");
		  return toReturnProps;
		}else if(result.toLowerCase().contains("failed") && actualOS!=null ){
        props.setProperty("isCLIPassed","true");
        props.setProperty("credentialID",credId); 
        Vector errMsg = (Vector) authResult.get("ErrorMsg");
        toReturnProps.setProperty("errMsg",errMsg.toString());
        props.setProperty("typeForListeners", "CLI");
        props.setProperty("type",actualOS);
        props.setProperty("os",actualOS);
		Vector netstat = (Vector)authResult.get("netstat");
		Vector pscommand = (Vector)authResult.get("pscommand");
	    props.setProperty("netstat",netstat.toString());
		props.put("pscommand",pscommand);
		AMLog.logNetstatPsInfo("(CLI: ) Netstat for ip::"+ipAddress+" ==>"+props.getProperty("netstat"));
         AMLog.logNetstatPsInfo("(CLI: ) PSCOMMAND for ip::"+ipAddress+" ==>"+props.get("pscommand"));
		// A Darwin kernel name is reported as "Mac OS".
		if(actualOS.contains("Darwin")){
          props.setProperty("type","Mac OS"); 
          props.setProperty("os","Mac OS"); 
        }
		toReturnProps = props;
		AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check CLI Cred==>"+ toReturnProps.getProperty("isCLIPassed")+ " Credential_ID:"+credId+ "("+credName+")");
		return toReturnProps;
		}else{
		toReturnProps.setProperty("isCLIPassed","false");
        String errMsg = (String) authResult.get("ErrorMsg");                
        toReturnProps.setProperty("ErrorMsg",errMsg);
        AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:"+ipAddress + " check CLI Cred==>"+ toReturnProps.getProperty("isCLIPassed")+ " Credential_ID:"+credId+ "("+credName+")");
		}
		}
	}catch(Exception e){
		e.printStackTrace();
        toReturnProps.setProperty("isCLIPassed","false");
	}	 
	return toReturnProps;

   }

    public List<Properties> getWMICredentials(String credentialListAsString){
		   String idList = toIdList(credentialListAsString);
		   String wmiQuery = "select * from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.CREDENTIALID=CREDENTIALDETAILS.CREDENTIALID where TYPE='WMI' and CREDENTIALMANAGER.CREDENTIALID in("+idList+")";
			List<Properties> wmiList = new ArrayList<Properties>();			
			// An empty id list means no query runs, and an empty list is returned instead of
			// querying with "in()".
			if(!idList.equals("")){
				wmiList = getCredentialDetailsAsListOfProperties(wmiQuery);				 
            }
       return wmiList;
   }

   public List<Properties> getCLICredentials(String credentialListAsString){
	    String idList = toIdList(credentialListAsString);
	    String cliQuery = "select * from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.CREDENTIALID=CREDENTIALDETAILS.CREDENTIALID where (TYPE='SSH' OR TYPE='TELNET') and CREDENTIALMANAGER.CREDENTIALID in("+idList+")";
			List<Properties> cliList = new ArrayList<Properties>();
			if(!idList.equals("")){
				cliList = getCredentialDetailsAsListOfProperties(cliQuery);				
            }
       return cliList;
   }

   /**
    * Keeps only the comma-separated tokens that parse as a long and rejoins them with commas, for
    * example " 3, x,7" gives "3,7" and logs once for "x". A null input gives "". The result is
    * placed directly inside the IN (...) clause of the credential queries.
    */
   private static String toIdList(String credentialListAsString){
       StringBuilder ids = new StringBuilder();
       if(credentialListAsString == null){
           return "";
       }
       for(String token : credentialListAsString.split(",")){
           try{
               long id = Long.parseLong(token.trim());
               if(ids.length() > 0){
                   ids.append(',');
               }
               ids.append(id);
           }catch(NumberFormatException e){
               AMLog.logDiscoveryInfo("Ignoring invalid credential id in list: " + credentialListAsString);
           }
       }
       return ids.toString();
   }
   /*
	* Method for performing Discovery for Applications from Apm Server
	*/

	public Properties getDcPropsForApplications(Properties props, String credentialListAsString) {

		String type = props.getProperty("TYPE");
		String port = props.getProperty("PORT");
		String ipAddress = props.getProperty("IPADDRESS");

		Properties authResult = new Properties();

		Properties dcProps = new Properties();

		// Stays "false" unless a credential authenticates. That is also what is returned on an
		// early exit or an exception.
		dcProps.setProperty("credentialPassed", "false");

		try {
			String typeAsPerCredentialDetails = admUtil.getResourceTypeForPreConf(type);

			// IIS and Active Directory are checked with WMI credentials
			if ("IIS-server".equals(typeAsPerCredentialDetails) || "ActiveDirectory".equals(typeAsPerCredentialDetails)) {
				typeAsPerCredentialDetails = "WMI";
			}

			boolean isPreConfMon = (preConfMap.containsKey(typeAsPerCredentialDetails));

			ArrayList nonDeviceCredentials = getNonDeviceCredentials(typeAsPerCredentialDetails, credentialListAsString);

			long sourceHostResID = Long.parseLong(props.getProperty("resourceID"));
			long discoveryId = Long.parseLong(props.getProperty("discoveryID"));
			long resID = -1;
			String monitorResourceId = props.getProperty("monitorResourceId");
			if (monitorResourceId != null) {
				resID = Long.parseLong(monitorResourceId);
			}
			// Without a monitor resource id, nothing is attempted and only credentialPassed=false
			// is returned.
			if (resID == -1) {
				return dcProps;
			}
			dcProps.put("resID", resID + "");

			dcProps.put("id", resID + "");
			// The caller's props are copied after resID and id, so same-named keys in props
			// replace them. The explicit keys below then override props.
			dcProps.putAll(props);

			dcProps.put("CREDENTIALTYPE", type);
			dcProps.put("resourceType", type);
			// The port is stored under three key spellings so a reader of any of them finds it.
			dcProps.put("Port", props.getProperty("PORT"));
			dcProps.put("port", props.getProperty("PORT"));
			dcProps.put("PORT", props.getProperty("PORT"));
			dcProps.put("typeAsPerCredentialDetails", typeAsPerCredentialDetails);

			dcProps.setProperty("HOST", ipAddress);
			dcProps.setProperty("IPADDRESS", ipAddress);
			dcProps.setProperty("isFromDiscovery", "true");
			// These are stored as Long objects, not Strings, so getProperty returns null for them
			// and they must be read with get.
			dcProps.put("discoveryID", discoveryId);
			dcProps.put("sourceHostResID", sourceHostResID);

			for (int i = 0; i < nonDeviceCredentials.size(); i++) {

				Properties detailsOfASingleCredential = (Properties) nonDeviceCredentials.get(i);
				// A credential without an id falls back to -1.
				long credentialID = new Long(detailsOfASingleCredential.getProperty("CREDENTIALID", "-1"));
				Properties rowNameVsValue = credUtil.rowNameVsValue(credentialID);
				detailsOfASingleCredential.put("rowNameVsValue", rowNameVsValue);
				String credType = detailsOfASingleCredential.getProperty("CREDENTIALTYPE");
				credType = getResourceTypeAsPerReqFormat(credType);

				// dcProps is reused across iterations, so keys from an earlier credential stay
				// unless the next credential overwrites them.
				dcProps.put("CREDENTIALID", credentialID + "");
				dcProps.put("rowNameVsValue", rowNameVsValue);
				dcProps.putAll(rowNameVsValue);

				if (isPreConfMon) {
					Properties propstoGetPreConfMonDcProps = dcProps;
					dcProps.putAll(getDCPropsForPreConfMoniter(propstoGetPreConfMonDcProps));
					String dcClassName = dcProps.getProperty("dcClassName");
					// The data collection class is loaded by name and must implement AMDCInf.
					AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();
					authResult = dcClass.CheckAuthentication(dcProps);
					AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " preConf:: authResult ::" + authResult);
					String result = authResult.getProperty("authentication");
					// The pre-conf check ignores case, while the conf monitor check below requires
					// an exact "passed".
					if ("passed".equalsIgnoreCase(result)) {
						boolean isInstanceOfApplicationProtocolListener = dcClass instanceof ApplicationProtocolListener;
						dcProps.put("isInstanceOfApplicationProtocolListener", isInstanceOfApplicationProtocolListener);
						// The first credential that passes is recorded and deep discovery starts.
						// The remaining credentials are not tried.
						updateCredentialAndStartDeepDiscovery(dcProps, authResult, dcClassName);
						dcProps.setProperty("credentialPassed", "true");
						return dcProps;
					}
				} else {
					Node node = getNodeObjectFromIP(props.getProperty("IPADDRESS"));
					
					dcProps.putAll(getMonitorPropertiesFromNode(node));
					dcProps.put("isConfMon", "true");
					
					Properties confProps = ConfMonitorConfiguration.getInstance().getTypeDescription(type);
					String dcClassName = confProps.getProperty("DCClass");

					AMLog.logDiscoveryInfo("dcClass for ipAddress " + ipAddress + " resourceType: " + type + " is: " + dcClassName);
					CustomDCInf amdc = (CustomDCInf) Class.forName(dcClassName).newInstance();

					authResult = amdc.CheckAuthentication(dcProps);
					AMLog.logDiscoveryInfo("discoveryId:" + discoveryId + " ConfMon:: authResult ::" + authResult);

					if (authResult.getProperty("authentication").equals("passed")) {
						boolean isInstanceOfApplicationProtocolListener = amdc instanceof ApplicationProtocolListener;
						dcProps.put("isInstanceOfApplicationProtocolListener", isInstanceOfApplicationProtocolListener);
						updateCredentialAndStartDeepDiscovery(dcProps, authResult, dcClassName);
						dcProps.setProperty("credentialPassed", "true");
						return dcProps;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return dcProps;
	}
	
}
