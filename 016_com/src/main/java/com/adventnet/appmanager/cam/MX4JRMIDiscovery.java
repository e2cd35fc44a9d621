/*
 * Probes a target for a JMX connector reached through an RMI registry, trying each configured port
 * in turn, with each attempt on its own thread bounded by a timeout. checkResourceType reads the
 * target and port list from the DiscoveryInfo and writes each parsed port into the shared portNo
 * field before starting a DiscoveryThread. That thread builds a service URL from the target
 * address, portNo and a JNDI path, connects with optional credentials, and sets its result flag.
 * On the first port whose thread reports success, the port and protocol version are stored back
 * into the DiscoveryInfo and the search stops.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * checkResourceType overwrites target, portNo and tout on every call, so concurrent calls on one
 * instance would share these fields.
 */
public class MX4JRMIDiscovery implements ResourceTypeIfc{
    transient Socket sock;

    String target = "";
    int portNo = -1;
    String portList;
    int tout = -1;
    private Properties moduleProps = null;


    /**
     * One connection attempt against the port held in the outer portNo; checkResourceType reads
     * result and serverVersion after joining the thread.
     */
    class DiscoveryThread extends Thread {
	private DiscoveryInfo discInfo;
	DiscoveryThread(DiscoveryInfo disco) {
	    this.discInfo = disco;
	}
	/**
	 * Stays false unless both the connect and getMBeanServerConnection succeed.
	 */
	boolean result = false;
        String serverVersion = "RMI";
        public void run() {

	    Properties discProps = discInfo.getProperties();
            try {
                String serverProtocol = "rmi";
                String namingHost = discInfo.getTargetAddress();
                int namingPort = portNo;
	        // Without a jndiurl property the lookup path defaults to /jmxconnector.
	        String jndiPath = discProps.getProperty("jndiurl");
	        if(jndiPath == null) {
			jndiPath  = "/jmxconnector";
		}
                String url_str = "service:jmx:"+serverProtocol+"://host/jndi/rmi://"+namingHost+":" +namingPort+ jndiPath; //NO I18N
                AMLog.debug("Discovery: JMX12 URL "+url_str); //NO I18N
                JMXServiceURL url = new JMXServiceURL(url_str);
                Map env = new HashMap();
                // Makes JNDI resolve the lookup through the RMI registry at namingHost:namingPort.
                env.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory"); //NO I18N
		String username = discProps.getProperty("username");
		String password = discProps.getProperty("password");
		// Credentials are sent only when both username and password are set; otherwise the connect
		// is made without them.
		if(username != null && password != null) {
	            String credentials[] = {username, password}; //NO I18N
        	    env.put("jmx.remote.credentials", credentials); //NO I18N
		}
                JMXConnector connector = JMXConnectorFactory.connect(url, env);
                // Fetching the connection proves the connector is usable; the finally closes it
                // whether or not that call succeeds, and result is set only after both.
                try {
                    connector.getMBeanServerConnection();
                } finally {
                    connector.close();
                }
                result = true;
	        System.out.println("DISCOVERED MX4J JMX RMI Host : "+target+" Port "+portNo);
            } catch(SecurityException se) {
                AMLog.warning("Error trying to discover. Target : "+target, se); //NO I18N
                result = false;
		discInfo.setUserProperty("error_message", FormatUtil.getString("Invalid username and/or password"));
            } catch (Exception ioe) {
                AMLog.warning("Error trying to discover. Target : "+target, ioe); //NO I18N
                result = false;
            }

	}
        public void close() {
        try {
           if (sock != null){
                sock.close();
           }
        }catch(Exception ex){
        }
     }
     }

    /**
     * Returns true at the first port that answers within timeout seconds; returns false if every
     * token is unparsable or no port answers.
     */
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
	boolean discoveredOrNot = false;
	    String appServerVersion = "";
	    target   = discInfo.getTargetAddress();
	    portNo   = discInfo.getPortNo();
	    // Reset first, so a failed discovery leaves protocolVersion empty.
	    discInfo.setUserProperty("protocolVersion", appServerVersion);
	    Properties discProps = discInfo.getProperties();
	    // A comma-separated list such as "1099, 9999" is tried as 1099 then 9999; without it only
	    // the DiscoveryInfo port is tried.
	    portList = discProps.getProperty("listOfPorts");
	if(portList == null) {
	    portList = portNo+"";
	}
	StringTokenizer tokenizer = new StringTokenizer(portList, ",");
	while(tokenizer.hasMoreTokens()) {
	    // A new thread is needed per port because a Thread can be started only once.
	    DiscoveryThread thread = new DiscoveryThread(discInfo);
	    String portNumber = tokenizer.nextToken();
	    if (portNumber != null){
		portNumber = portNumber.trim();
	    }
	    try{
		// Must be set before start because the thread reads portNo; a bad token is skipped without
		// starting its thread.
		portNo = Integer.parseInt(portNumber);
	    }catch(Exception ex){
		System.out.println("Invalid port number "+portNumber);
		continue;
	    }
            tout = timeout*1000;
            thread.setName("MX4JRMIDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());  //No I18N
            thread.start();
            long time = System.currentTimeMillis();
            try {
                // Waits timeout*1000 ms, e.g. 5 gives 5000 ms; the extra nanosecond keeps a
                // timeout of 0 from becoming join(0), which waits forever.
                thread.join(timeout*1000, 1);
            } catch (Exception e) {

            }
            // A thread still running after the wait is asked to stop; an interrupt may not end a
            // blocked connect.
            if(thread.isAlive() || (System.currentTimeMillis() - time) > timeout * 1000) {
                try {
                    if(thread.isAlive()) {
                        thread.close();
                    }
                    if(thread.isAlive()) {
                        thread.interrupt();
                    }
                } catch(Exception e) {
                    System.out.println("MX4JRMIDiscovery DISC Exception in thread closing for "+discInfo.getTargetAddress() +e);//No I18N
                }
            }
            if(thread.isAlive()){
                System.out.println("MX4JRMIDiscoveryDISC QUITTING:"+discInfo.getTargetAddress()); //No I18N
            }
            try{
		// A failed or unfinished attempt moves on to the next port.
		if (!thread.result){
                    thread = null;
		    continue;
		}
                boolean isOkay = true;
		if(!isOkay) {
		   discoveredOrNot = false;
		}else{
		   // Records the working port and the thread's protocol version, "RMI".
		   discoveredOrNot = true;
		       discInfo.setPortNo(portNo);
		       discInfo.setUserProperty("PortNumber", portNo+"");
		       discInfo.setUserProperty("protocolVersion", thread.serverVersion);
		}
		break;
            }catch(Exception ex){
                ex.printStackTrace();
            }
	}

	return discoveredOrNot;
    }


    /**
     * Expects target, port and timeout in seconds; non-numeric port or timeout throws
     * NumberFormatException.
     */
    public static void main(String args[]) {
	if(args.length < 3) {
	    System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
	    return;
	}
	MX4JRMIDiscovery udisc = new MX4JRMIDiscovery();
	DiscoveryInfo d = new DiscoveryInfo();
	d.setTargetAddress(args[0]);
	d.setPortNo(Integer.parseInt(args[1]));
	boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));
	System.out.println("RESULT ="+result);
    }

}
