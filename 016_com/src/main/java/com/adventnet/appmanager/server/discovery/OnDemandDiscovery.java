/*
 * Probes one IP address for application servers and registers each server found as a topology
 * object. triggerDiscovery looks up the IpAddress objects for the address, retrying once after a
 * short wait if none are found. It then calls triggerApplicationDiscovery once per interface, each
 * time with its own copy of the request table. triggerApplicationDiscovery tries every port in the
 * comma-separated "ports" value against every entry in "server_types". It loads each type's probe
 * class by name and stops at the first match for a port. One shared instance is handed out by
 * getInstance.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.applnfw.statuspoll.server.StatusPollXmlParser;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.TopoAPI;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class OnDemandDiscovery {


    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OnDemandDiscovery inst = null;
    private OnDemandDiscovery() {}
    public static OnDemandDiscovery getInstance() {
	if( inst == null ) {
	    inst = new OnDemandDiscovery();
	}
	return inst;
    }

    public void triggerDiscovery(Hashtable props, Properties userProps) {
	// The address is taken out of the table, so the copies passed on below no longer hold it.
	String ipAddress = (String)props.remove("ipAddress");

	Properties getProps = new Properties();
	getProps.setProperty("ipAddress", ipAddress);

	TopoAPI api = NmsWrapperUtil.getTopoAPI();
	Vector objs =null;

	try {
	    objs = api.getObjects("IpAddress",getProps);

	    // If nothing matches, the lookup is retried once after 1.5 seconds. Lookup errors are
	    // swallowed and leave objs as it was, which is null if the first call failed.
	    if( objs.size() < 1) {
		Thread.sleep( 1500 );
		objs = api.getObjects("IpAddress",getProps);
	    }

	} catch (Exception e) {
	}

	if( objs != null && objs.size() > 0 ) {

	    for(int i=0; i < objs.size(); i++ ) {
		try {
		    IpAddress obj = (IpAddress)objs.get(i);
		    // Each interface gets a clone because triggerApplicationDiscovery removes "ports" from
		    // the table it receives; a second call on the same table would find no ports. Errors
		    // are swallowed, so one failing interface does not stop the others.
		    triggerApplicationDiscovery(ipAddress, obj.getName(), (Hashtable)props.clone(), userProps);
		} catch (Exception e) {
		}
	    }
	}
    }



    /**
     * discProps must hold a "ports" string and a "server_types" Vector of Properties, each with
     * resourceType and discClass. If "ports" yields no tokens, the loops never run and null is
     * returned.
     */
    public Properties triggerApplicationDiscovery(String ipAddress,
						  String ifcName,
						  Hashtable discProps,
						  Properties userProps) throws Exception {
	// One DiscoveryInfo is reused for every probe, so values set by an earlier probe, such as
	// smtpPort and popPort or discovered properties, remain set for later ones.
	DiscoveryInfo discInfo = new DiscoveryInfo();

	discInfo.setTargetAddress(ipAddress);

	Vector serverList = (Vector)discProps.get("server_types");
	Properties toreturn = null;
	Properties matched = null;
	boolean result = false;

	StringTokenizer portList = new StringTokenizer( (String)discProps.remove("ports"), ",");
	while( portList.hasMoreTokens() ) { // for more than one port
	    String port = portList.nextToken();
	    for (int i=0;i<serverList.size();i++) {
		Properties props = (Properties)serverList.get(i);
		String resourceType = props.getProperty("resourceType");
		String discClass = props.getProperty("discClass");
		String userTestClass = props.getProperty("userTestClass");
		// Tokens are not trimmed. From "80, 8080", the token " 8080" makes parseInt throw, and the
		// exception leaves this method.
		int portNo = Integer.parseInt(port);
				    
		//Since MAIL-server is a multiport server
		if(resourceType.equals("MAIL-server")){
		    discInfo.setUserProperty("smtpPort", props.getProperty("smtpPort"));
		    discInfo.setUserProperty("popPort", props.getProperty("popPort"));							
		}else {
		    discInfo.setPortNo(portNo);
		}
		discInfo.setResourceType(resourceType);
		// The probe class is created reflectively, so it needs a public no-argument constructor
		// and must implement ResourceTypeIfc. The 5 is the probe's timeout; PhpDiscovery reads it
		// as seconds.
		ResourceTypeIfc resTypeIfc = (ResourceTypeIfc)Class.forName(discClass).newInstance();
		result = resTypeIfc.checkResourceType(discInfo, 5);
		// A fresh result is made for every server type, so the returned Properties describe either
		// the last match or, if none, the last type tried.
		toreturn = new Properties();

		if( result ){
		    InetService obj = new InetService();
		    // For example, ifcName "eth0", type "X" and port 80 give "eth0_X_80".
		    String resourceName =  ifcName+"_"+resourceType+"_"+portNo;
		    obj.setName(resourceName);

		    toreturn.setProperty("name", resourceName);
		    toreturn.setProperty("type", resourceType);
		    toreturn.setProperty("discovered", "true");			    

		    Properties moProps = new Properties();
		    moProps.setProperty("interfaceName",ifcName);

		    String displayName =ifcName;
		    if(ifcName.startsWith("IF")){
			displayName=ifcName.substring(ifcName.indexOf("-")+1);							    
		    }
		    moProps.setProperty("targetName",displayName);
		    moProps.setProperty("targetAddress",discInfo.getTargetAddress());
		    moProps.setProperty("displayName",displayName+"_"+resourceType+"_"+port);
		    moProps.setProperty("type",resourceType);
		    moProps.setProperty("pollInterval", "120"); //default value;
		    // Now copy the discovered properties which were already set by checkResourceType
		    Properties prop = discInfo.getProperties();
		    // Probe-set values are copied after the defaults, so they can override them, for
		    // example pollInterval. resourceType is skipped.
		    Enumeration enu = prop.keys();
		    while(enu.hasMoreElements()) {
			String key = (String)enu.nextElement();
			if(key.equals("resourceType"))
			    continue;
			moProps.setProperty(key, prop.getProperty(key));
		    }
		    try {
			//set extra variables
			Set resTypes = StatusPollXmlParser.getInstance().getResourceTypes();
			// Types listed in the status-poll configuration are polled with the user test class
			// and that configuration's testInterval instead of 120.
			if(resTypes.contains(resourceType)){								
			    moProps.setProperty("tester", "usertest");
			    moProps.setProperty("uClass", userTestClass);
			    String pollInterval = StatusPollXmlParser.getInstance().getTestProperties(resourceType).getProperty("testInterval");
			    if(pollInterval!=null) {
				moProps.setProperty("pollInterval",pollInterval);
			    }
			}							    				
		    } catch(Exception ex) {
			ex.printStackTrace();
		    }
		    // userProps are applied last, so user values win over everything set above.
		    moProps.putAll(userProps);
		    TopoAPI topoApi = NmsWrapperUtil.getTopoAPI();
		    obj.setProperties(moProps);
		    topoApi.addObject(obj);

		    userProps.getProperty("ResourceToConfig", "");
		    matched = toreturn;

		    // The break leaves only the server-type loop. The next port is still probed, and a
		    // later match replaces matched.
		    break;
		}



		toreturn.setProperty("type", resourceType);
		toreturn.setProperty("discovered", "false");

	    } // for
	}
	return matched != null ? matched : toreturn;
    }

}
