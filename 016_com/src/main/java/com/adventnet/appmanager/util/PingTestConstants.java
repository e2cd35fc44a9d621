/*
 * Holds availability-test settings as static fields with built-in defaults, overwritten once when
 * the class is first loaded. The static block reads a properties file through loadProperties, and
 * each key that is present replaces its default. If loading fails, loadProperties returns null and
 * every default stays in place.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PingTestConstants {
	public static boolean PORT_TESTS_ENABLED=false;
	public static boolean NATIVEPING_TESTS_ENABLED = false;
	// Server setting am.server.availability.RCA.pingresponse: ping response counts in the server's availability RCA
	public static boolean ping_Response_RCA_Server_Enabled = false;
    public static String PORTS_TO_TEST="80";
    public static int PORTTEST_TIMEOUT_SECONDS = 10;
	public static int PING_RETRIES = 0;
	public static int TOMCAT_TIMEOUT = 5;

    static{
    	// The path is relative, so it resolves against the JVM's working directory, not the
    	// location of the class.
    	String confFilePath = "../conf/AvailabilityTests.conf";

    	Properties props = loadProperties(confFilePath);

    	if(props != null){
    		String portTestsValue = (String)props.get("am.porttestenabled");
    		// Only the exact lowercase string "true" switches the flag on; "TRUE" or "yes" leave
    		// it false.
    		if(portTestsValue != null && portTestsValue.equals("true")){
    			PORT_TESTS_ENABLED = true;
    		}
    		String portsValue = (String)props.get("am.portstotest");
    		if(portsValue != null){
    			PORTS_TO_TEST = portsValue;
    		}
    		String portTimeoutValue = (String)props.get("am.porttest.timeout.seconds");
    		if(portTimeoutValue != null){
    			// Integer.parseInt throws on a non-numeric value such as "ten" inside the static
    			// block, so the class fails to initialize.
    			PORTTEST_TIMEOUT_SECONDS = Integer.parseInt(portTimeoutValue);
    		}

    		String pingRetriesValue = (String)props.get("am.ping.retries");
    		if(pingRetriesValue != null){
    		    PING_RETRIES = Integer.parseInt(pingRetriesValue);
    	  	}
			String nativePingValue = (String)props.get("am.enablenativeping");
    		if(nativePingValue != null && nativePingValue.equals("true")){
    		        NATIVEPING_TESTS_ENABLED = true;
    		}

			String tomcatTimeoutValue = (String)props.get("am.tomcattimeout");
    		if(tomcatTimeoutValue != null){
    			    TOMCAT_TIMEOUT = Integer.parseInt(tomcatTimeoutValue);
    		}

    	}
    }

	/**
	 * Returns the loaded Properties, or null after printing a message on any exception.
	 * Try-with-resources closes the stream on both paths.
	 */
	private static Properties loadProperties(String filePath) {
		try {
			Properties props = new Properties();
		    try (FileInputStream fis = new FileInputStream(new File(filePath))) {
		        props.load(fis);
		    }
			return props;
		  }
		 catch (Exception exx) {
					System.out.println(" Unable to load properties file... "+filePath+". File may be missing or corrupted");
		  }
		return null;
	}
}
