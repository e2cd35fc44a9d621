/*
 * Runs Hadoop monitoring through three entry points that delegate to HadoopEUMDataCollector and
 * PortDataCollector. callMain collects data, turns the error codes on the response XML's root
 * element into localized text, then flattens the result map into a string. CheckAuthentication
 * rejects JobTracker host and port combinations it cannot use before delegating the rest. discover
 * probes the configured host and port and, when reachable, fills in fixed connection defaults. The
 * result field is shared state that each callMain call overwrites.
 */
package com.adventnet.appmanager.server.framework.hadoop;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.hadoop.datacollection.HadoopEUMDataCollector;
import com.calvodex.eum.hadoop.datacollection.HadoopUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HadoopDatacollector implements CustomDCInf, DiscoveryInterface {
	
	/**
	 * Holds the map from the most recent callMain; callMain may write the localized XML back into
	 * it.
	 */
	HashMap result = new HashMap();

	public String callMain(Properties args) {
		HadoopEUMDataCollector hdc = new HadoopEUMDataCollector();
		result = hdc.startDatacollection(args);
		String xmlDoc = (String) result.get("xmlResponse");
		try {
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
			// Any failure here or below, including a missing xmlResponse, is caught, and the
			// collector's unmodified map is returned.
			Document doc = docBuilder.parse(new ByteArrayInputStream(xmlDoc.getBytes()));
			Node root = doc.getFirstChild();
			NamedNodeMap attr = root.getAttributes();
			// Replace error codes in the response with their localized messages
			Node nodeAttr = attr.getNamedItem("custom_dc_error_message");
			if(nodeAttr != null) {
				nodeAttr.setNodeValue(getMessageForErrorCode(nodeAttr.getNodeValue()));
				// script_message is only rewritten when custom_dc_error_message exists on the root
				// element.
				Node rcaMsgNode = attr.getNamedItem("script_message");
				rcaMsgNode.setNodeValue(getMessageForErrorCode(rcaMsgNode.getNodeValue()));
				// The document is serialized back into the map so the localized text replaces the
				// raw codes before flattening.
				result.put("xmlResponse", HadoopUtil.getDocumentInXml(doc));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		String tableData = AgentUtil.getInstance().getResultString(result);
		AMLog.info("Hadoop Conf Response:" + tableData);
		return tableData;
	}

	public Properties CheckAuthentication(Properties p) {
		Properties prop = new Properties();
		// This is the case where a host is given but both the web port and the JMX port are empty,
		// so it fails with the port message.
		if(!("".equals((String)p.getProperty("JobTrackerHost")))&&"".equals((String)p.getProperty("JobTrackerWebPort"))&&"".equals((String)p.getProperty("JobTrackerJMXPort")))
		{
			prop.put("authentication", "failed");
			prop.put("error", FormatUtil.getString("am.webclient.hadoop.jobtrackerport"));
			return prop;
		}	
		// This delegates when a host comes with at least one port, or when the host and both ports
		// are all empty.
		if(("".equals((String)p.getProperty("JobTrackerWebPort"))&&"".equals((String)p.getProperty("JobTrackerJMXPort")))||!("".equals((String)p.getProperty("JobTrackerHost"))))
		{
			HadoopEUMDataCollector hdc = new HadoopEUMDataCollector();
			prop = hdc.checkAuthentication(p);
			prop.put("error", getMessageForErrorCode(prop.getProperty("error"))); 
			return prop;
		}
		// This is reached when the host is empty but a JobTracker port is given.
		prop.put("authentication", "failed");
		prop.put("error", FormatUtil.getString("am.webclient.hadoop.jobtrackerhost"));
		return prop;
	}

	/**
	 * For "a,b" it concatenates the lookups of eum.dc.errorcode.a and eum.dc.errorcode.b with no
	 * separator; a null key yields "".
	 */
	private String getMessageForErrorCode(String key){
		StringBuilder msg = new StringBuilder();
		if(key != null) {
			String[] codeList = key.split(",");
			for(String code : codeList) {
				msg.append(FormatUtil.getString("eum.dc.errorcode."+code));
			}
		} 
		return msg.toString();
	}
	
	public Properties discover(Properties config) {
		HashMap discoveryResult = new PortDataCollector().discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		// The defaults are added only when discovery reports availability "1"; otherwise the
		// converted discovery properties are returned as is.
		if(toreturn.getProperty("availability").equals("1") )
		{
			if(config.containsKey("host"))
			{
				toreturn.setProperty("NameNodeHost",config.getProperty("host"));
			}
			if(config.containsKey("port"))
			{
				toreturn.setProperty("NameNodeWebPort",config.getProperty("port"));
			}
			// These fixed defaults describe a 1.x cluster read over the REST API, without SSL,
			// using simple authentication.
			toreturn.setProperty("ModeOfMonitoring", "RESTAPI");
			toreturn.setProperty("Version", "1.x");	
			toreturn.setProperty("NameNodeSSLEnabled", "no");
			toreturn.setProperty("NameNodeWebAuthType", "SimpleAuth"); 
			toreturn.setProperty("NameNodeJNDIPath","/jmxrmi");
			toreturn.setProperty("JobTrackerSSLEnabled", "no");
			toreturn.setProperty("JobTrackerWebAuthType", "SimpleAuth"); 
			toreturn.setProperty("JNDIPath","/jmxrmi");
		}
		return toreturn;	
	}	

}
