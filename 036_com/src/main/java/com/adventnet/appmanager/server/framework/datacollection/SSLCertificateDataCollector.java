/*
 * Validates and runs SSL certificate monitoring inside the server through the CustomDCInf
 * interface. callMain copies the incoming Properties into a Hashtable, adds id aliases, optional
 * proxy settings and keystore settings, runs the agent's SSLCertificateDataCollector and turns its
 * HashMap result into a string through AgentUtil. CheckAuthentication checks the Timeout value and
 * the proxy configuration and writes the outcome into the same Properties it returns. Both read
 * proxy data through getProxyProperties.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class SSLCertificateDataCollector implements CustomDCInf{


	public SSLCertificateDataCollector() {

	}

	/**
	 * Calling the DC
	 * 
	 * @param props
	 *            Properties
	 */
	public String callMain(Properties props) {
		// Stays empty if any step below throws, so callers get "" instead of an exception.
		String result ="";
		   try {
	            Hashtable config = new Hashtable();
	            config.putAll(props);
	            
	            // The id is copied as a string under mid and monitorid, e.g. resourceid 1234 gives
	            // mid "1234".
	            if(config.containsKey("resourceid")) {
	                config.put("mid",""+config.get("resourceid"));
	                config.put("monitorid",""+config.get("resourceid"));
	            }
	            AMLog.debug("[ SSLCertificateDataCollector DC in APPSERVER ] Config :"+config);
	            // Concatenating with "" turns a missing key into the text "null", which does not
	            // match YES, so an absent key means no proxy.
	            String isProxyNeeded = "" + config.get("isProxyNeeded");
		    		if(isProxyNeeded != null && isProxyNeeded.equalsIgnoreCase("YES")){
		    		
		    			Properties proxyProps = getProxyProperties();
						String proxyHost = proxyProps.getProperty("https.proxyHost");
						String proxyPort = proxyProps.getProperty("https.proxyPort");
						String proxyUserName = proxyProps.getProperty("https.proxyUser");
						String proxyPassword = proxyProps.getProperty("https.proxyPassword");
						
						// Missing proxy values become empty strings because a Hashtable rejects
						// null values, and config.put would otherwise throw NullPointerException
						// and end the call with an empty result.
						if (proxyHost == null) {
							proxyHost = "";
							AMLog.debug("SSLCertificate Monitor : " + config.get("resourceid") + " : Proxy Host Empty");
						}
						if (proxyPort == null) {
							proxyPort = "";
							AMLog.debug("SSLCertificate Monitor : " + config.get("resourceid") + " : Proxy Port Empty");
						}
						if (proxyUserName == null) {
							proxyUserName = "";
							AMLog.debug("SSLCertificate Monitor : " + config.get("resourceid") + " : Proxy Username Empty");
						}
						if (proxyPassword == null) {
							proxyPassword = "";
							AMLog.debug("SSLCertificate Monitor : " + config.get("resourceid") + " : Proxy password Empty");
						}
						
						config.put("proxyHost", proxyHost);
						config.put("proxyPort", proxyPort);
						config.put("proxyUsername", proxyUserName);
						config.put("proxyPassword", proxyPassword);
		    		}
		    		else{
		    			isProxyNeeded = "false";
		    		}
	            config.put("ksfile", "."+File.separator+"apache"+File.separator+"tomcat"+File.separator+"appmanager.keystore");
	            config.put("kspass", "appmanager");
	            config.put("kstype", "JKS");
	            config = AgentUtil.getInstance().getFormattedKeys(config);
	            HashMap res = null;
	            AMLog.debug("SSLCertificateDataCollector"+config);
	            //Calling the datacollection from Agent Classes
	            DataCollectorInterface dcinf = new com.calvodex.eum.sslceritificate.datacollection.SSLCertificateDataCollector();
	            res = dcinf.startDatacollection(config);
	            result = AgentUtil.getInstance().getResultString(res);
	            AMLog.debug("[SSLCertificateDataCollector DC in APPSERVER ] Result :  " + result);
	            
	    } catch (Exception e) {
	       e.printStackTrace();
	    }
		   return result;
	}

	

	/**
	 * To check to check the authetication of the properties for this method
	 * 
	 * @param props
	 *            Properties
	 * @return Properties
	 */
	public Properties CheckAuthentication(Properties props) {
		// Timeout must parse as a non-negative integer: "30" and "0" pass, while "-5" and "abc"
		// fail with the timeout message. When Timeout is absent or blank, neither it nor the proxy
		// is checked and the result is passed.
		try {
			if ((props.getProperty("Timeout") != null) && (!(props).getProperty("Timeout").trim().equals(""))) {
				boolean isValidTimeout = true;
				
					try {
						int timeOut = Integer.parseInt((props).getProperty("Timeout"));
						if (timeOut < 0) 
							isValidTimeout = false;
					} catch (Exception ex) {
						isValidTimeout = false;
					}
				
				if (isValidTimeout == false) {
					(props).put("authentication", "failed");
					(props).put("error", FormatUtil.getString("am.webclient.hostdiscovery.alert.conftimeout"));
					return props;
				}
				
				try{
		    			String isProxyNeeded = "" + props.get("isProxyNeeded");
		    		
		    			// Unlike callMain, which fills missing proxy values with empty strings,
		    			// validation fails if any of the four values is missing, including when
		    			// the proxy table has no row.
		    			if(isProxyNeeded != null && isProxyNeeded.equalsIgnoreCase("YES")){
		    				
		    				Properties proxyProps = getProxyProperties();
		    				String proxyHost = proxyProps.getProperty("https.proxyHost");
		    				String proxyPort = proxyProps.getProperty("https.proxyPort");
		    				String proxyUserName = proxyProps.getProperty("https.proxyUser");
		    				String proxyPassword = proxyProps.getProperty("https.proxyPassword");
		    				if(proxyHost == null || proxyPort == null || proxyUserName == null || proxyPassword == null){
		    					(props).put("authentication", "failed");
		    					(props).put("error", FormatUtil.getString("am.webclient.sslcert.error"));
		    					AMLog.debug("SSLCertificate Monitor : Proxy  Empty");
		    					return props;
		    				}
		    			}
		    		}catch(Exception e){
		    			// An exception in the proxy check is only printed, and validation then
		    			// still passes.
		    			e.printStackTrace();
		    		}
				
			} 
			
			
			(props).put("authentication", "passed");
		} catch (Exception ex) {
			(props).put("authentication", "failed");
			(props).put("error", FormatUtil.getString("am.webclient.hostdiscovery.invalidhost"));
		}
		return props;
	}
                                                                         

	/*
	 * Gets the Proxy related information
	 * @return Properties object contains the Proxy information.
	 */
	private Properties getProxyProperties() {
		Properties proxyProps = new Properties();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select "
					+ "PROXYHOST,"
					+ "PROXYPORT,"
					+ "PROXYUSERNAME,"
					+DBQueryUtil.decode("PROXYPASSWORD")+" as PROXYPASSWORD"
					+ " from AM_ProxyServerConfig");

			while (rs.next()) {
				proxyProps.put("https.proxyHost", rs.getString("PROXYHOST"));
				proxyProps.put("https.proxyPort", rs.getString("PROXYPORT"));
				proxyProps.put("https.proxyUser", rs.getString("PROXYUSERNAME"));
				proxyProps.put("https.proxyPassword", rs.getString("PROXYPASSWORD"));
			}
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return proxyProps;
	}
}
