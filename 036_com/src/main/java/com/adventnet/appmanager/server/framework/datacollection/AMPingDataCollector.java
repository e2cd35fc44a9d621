/*
 * Runs ping data collection for a resource and checks hosts before discovery. callMain copies the
 * given properties into a Hashtable, mirrors resourceid into mid and formats the keys through
 * AgentUtil. It then fills a result map from nativePingData or from PingDataCollector, chosen by
 * PingTestConstants.NATIVEPING_TESTS_ENABLED, and returns AgentUtil's string form of that map.
 * CheckAuthentication checks the optional Timeout, resolves HostName and pings it, writing the
 * verdict back into the same Properties.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class handles the ping data collection from application server.
 * 
 */
public class AMPingDataCollector implements CustomDCInf {

	/**
	 * Any exception, including a bad Timeout in the native path, is printed and the empty string
	 * is returned.
	 */
	public String callMain(Properties props) {
		String result = "";
		try {
			System.out.println("[PING DC in APPSERVER ] ");
			// Prepare configuration hashtable.
			Hashtable config = new Hashtable();
			config.putAll(props);

			// Copy resourceid into the "mid" key if available
			if (config.containsKey("resourceid")) {
				// mid is stored as a String, whatever type resourceid had.
				config.put("mid", "" + config.get("resourceid"));
			}
			// config keys formatting
			config = AgentUtil.getInstance().getFormattedKeys(config);
			HashMap res = null;
			System.out.println("[ PING DC in APPSERVER ] Config :" + config);

			if (PingTestConstants.NATIVEPING_TESTS_ENABLED) {
				System.out
						.println("[ PING DC in APPSERVER ][ Native Ping Monitor] Config :"
								+ config);
				res = nativePingData(config);
			} else {
				// calling Data Collector for getting collected result
				DataCollectorInterface dcinf = new PingDataCollector();
				res = dcinf.startDatacollection(config);
			}
			// returning result to client
			result = AgentUtil.getInstance().getResultString(res);

			System.out.println("[PING DC in APPSERVER ] Result :  " + result);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * This method validates the host for applications (eg:WebLogic Host)
	 * discovery
	 * 
	 * @return the given Properties with "authentication" set to "passed" or
	 *         "failed" and, on failure, an "error" message
	 */
	public Properties CheckAuthentication(Properties props) {
		try {
			// A blank or absent Timeout is skipped; a negative or non-integer value fails at once
			// with the conftimeout message, before any lookup, e.g. -5 or abc fail while 0 passes.
			if (props.getProperty("Timeout") != null
					&& !props.getProperty("Timeout").trim().equals("")) {
				boolean isValidTimeout = true;
				try {
					int timeOut = Integer.parseInt(props
							.getProperty("Timeout"));
					if (timeOut < 0) {
						isValidTimeout = false;
					}
				} catch (Exception ex) {
					isValidTimeout = false;
				}
				if (!isValidTimeout) {
					props.put("authentication", "failed");
					props.put("error", FormatUtil
							.getString("am.webclient.hostdiscovery.alert.conftimeout"));
					return props;
				}
			}
			// Concatenation turns an absent HostName into the text null rather than a null
			// reference.
			String hostIp = "" + props.getProperty("HostName");
			// fails for an unresolvable host
			InetAddress.getByName(hostIp).getHostName();
			// Only a result of exactly true passes; a missing result key throws inside the try and
			// also ends as failed with the invalidhost message.
			Properties result = AppManagerPing.ping(hostIp);
			String setFlag = result.getProperty("result");
			if (setFlag.equals("true")) {
				props.put("authentication", "passed");
			} else {
				props.put("authentication", "failed");
				props.put("error", FormatUtil
						.getString("am.webclient.hostdiscovery.invalidhost"));
			}
		} catch (Exception ex) {
			props.put("authentication", "failed");
			props.put("error", FormatUtil
					.getString("am.webclient.hostdiscovery.invalidhost"));
		}
		return props;
	}

	
	 /**
	  * Pings hostname once with the given Timeout, defaulting to 0, and always reports -1 for the
	  * packet counts. script_availability becomes 0 only when the ping succeeds and returns a
	  * responseTime, which then fills rtt_avearage; otherwise rtt stays -1 and availability stays
	  * 1.
	  */
	 public HashMap nativePingData(Hashtable prop) {
        String hostname ="";
        String timeout ="0";
        if(prop.containsKey("HostName")) {
            hostname = "" + prop.get("HostName");
        }
        if(prop.containsKey("Timeout") && !(""+prop.get("Timeout")).trim().equals("")) {
            timeout =(""+prop.get("Timeout")).trim();
        }

        
        String pac_sent = "-1";
        String pac_recvd = "-1";
        String pacloss = "-1";
        String rtt = "-1";
        String errmsg = "Exception while parsing the Ping Output";

        String script_availability = "1";
        HashMap values = new HashMap();
        Properties result = new Properties();
        new AppManagerPing();
        // A non-integer Timeout throws NumberFormatException here; callMain catches it.
        result = AppManagerPing.ping(hostname, 0, 1, Integer.parseInt(timeout));
        System.out.println("the result in nativeping:" + result);
        if (result.getProperty("result").equals("true")) {
            try {
                if (result.getProperty("responseTime") != null) {
                    rtt = result.getProperty("responseTime");
                    script_availability = "0";
                    errmsg = "Packet Statistics is supported only if the ping output is in English";
                }else{
                    script_availability = "1";
                    System.out.println("Unable to get the output using nativePing due to AccessDeniedException");
                    errmsg = "Unable to get the Ping output in required format";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The failed host is resolved only to pick the message: resolvable gives systemdown,
            // unresolvable gives invalidhost.
            try {
                // a resolvable host that does not answer is reported as down
                InetAddress.getByName(hostname).getHostName();
                errmsg = FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
            } catch (Exception e) {
                errmsg = FormatUtil.getString("am.webclient.hostdiscovery.invalidhost");
            }
        }
        // The same errmsg fills both errormsg and script_message; even on success it holds a note
        // rather than being empty.
        values.put("rtt_avearage", rtt.trim());
        values.put("pack_send", "-1");
        values.put("pack_received", "-1");
        values.put("pack_loss", "-1");
        values.put("errormsg", errmsg);
        values.put("script_message", errmsg);
        values.put("script_availability", script_availability);
        

        return values;
    }

}
