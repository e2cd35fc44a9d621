/*
 * Collects SAP Java application server metrics over a JMX MBeanServerConnection reached only
 * through reflectively loaded SAP client classes, and returns them as newline-separated key=value
 * text headed by availability and message lines. callMain first runs CheckAuthentication, which
 * checks that the SAP classes load and opens a connection into the mbsc field. Then, depending on
 * a global setting, it either reuses a connection from a static cache keyed by host and cluster id
 * or opens one through a P4 connector instance. With a connection it appends performance, kernel
 * (plus a license validity table) and services metrics, each read through getMonitorValue.
 * Diagnostic text builds up in two instance StringBuilders and goes to the tracker with credential
 * values masked.
 */
package com.me.apm.server.sapjava.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.metrack.util.TrackerErrorUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class SAPASJavaDataCollector implements CustomDCInf {

	/**
	 * Connection used for collection; getConnection and getConnectionP4 set it as a side effect,
	 * and callMain may swap it for a cached connection.
	 */
	MBeanServerConnection mbsc = null;
	/**
	 * Both builders start with the prefix that updateMsgToMETracker compares against, so that text
	 * must stay identical in all places; they are never reset, so text from every call on one
	 * instance accumulates.
	 */
	StringBuilder monitorError = new StringBuilder("Monitor Type: SAP JAVA :: ");
	StringBuilder monitorInfo = new StringBuilder("Monitor Type: SAP JAVA :: ");
	/**
	 * Static cache shared by all instances, keyed "host-clusterid", holding connections that stay
	 * open between collections; Hashtable methods are synchronized, so the putIfAbsent in callMain
	 * is atomic.
	 */
	public static Hashtable<String, MBeanServerConnection> mbscServConn = new Hashtable<>();
	/**
	 * Keys whose values are masked in messages; property keys are lowercased before the lookup.
	 */
	private static List<String> params = new ArrayList<>(Arrays.asList("host", "clusterid", "username", "password"));
	/**
	 * Target of closeConnection; each caller assigns it just before closing.
	 */
	Object mbs = null;
	/**
	 * Stays -1 until callMain parses the resourceid, and is only used in log text.
	 */
	private long resourceID = -1;

	/**
	 * Passes only when the three SAP classes load and getConnection returns "success"; the
	 * connection it opens is left in mbsc, where callMain then keeps, caches or closes it. A class
	 * that fails to load skips the connection attempt, and an exception from getConnection returns
	 * a failure without any tracker update.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties toreturn = new Properties();
		String failMsg = "";
		toreturn.setProperty("authentication", "passed");
		try {
			Class.forName("com.sap.jmx.ObjectNameFactory");
			Class.forName("com.sap.jmx.remote.JmxConnectionFactory");
			Class.forName("com.sap.engine.services.jmx.connector.p4.P4ConnectorClient");
			monitorInfo.append(" Jar status : Jars present ::");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			AMLog.debug("SAPASJavaDataCollector : ClassNotFoundException :" + e);
			monitorError.append(" Jar status : Jars not found ::");
			failMsg = FormatUtil.getString("am.sapjava.jar.notfound");
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("SAPASJavaDataCollector : Issue in loading sap jars :"+e);
			monitorError.append(" Jar status : Issue in loading jars ");
			failMsg = e.getMessage();
		}

		if (failMsg.equals("")) {
			try {
				String connMsg = getConnection(props);
				if (!connMsg.equals("success")) { //No I18N
					// The props are masked before logging so the credentials in them are not
					// written out.
					AMLog.debug("SAPASJavaDataCollector : SAP Java Connection failed :" + connMsg + " Props :" + checkAndReplaceSensitiveData(String.valueOf(props), props));
					failMsg = connMsg;
					monitorError.append(", Test credential : Failed");
				}else {
					monitorInfo.append(", Test credential : Success");
					AMLog.debug("SAPASJavaDataCollector : SAP Java Connection success " + connMsg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				return returnAuthFailed(ex.getMessage());
			}
		}
		// When called from callMain this sends the text accumulated so far, and callMain sends the
		// fuller text again at its end.
		updateMsgToMETracker(monitorInfo.toString(), monitorError.toString(), props);
		if (failMsg.equals("")) {
			return toreturn;
		}
		return returnAuthFailed(failMsg);
	}

	/**
	 * Each builder is sent only when it holds more than its prefix; an error text that is just the
	 * prefix plus "Resourceid : <id>" also counts as empty, e.g. resourceid 42 with no errors
	 * leaves "Monitor Type: SAP JAVA :: Resourceid : 42", which is not sent.
	 */
	private void updateMsgToMETracker(String monInfo, String monError, Properties monitorProps) {
		if(!monInfo.equals("Monitor Type: SAP JAVA :: ")) {
			String infoMsg = checkAndReplaceSensitiveData(monInfo, monitorProps);
			TrackerErrorUtil.insertorUpdateErrorLogDetails(infoMsg, "SAPMonitorInfo");
		}
		if(!monError.equals("Monitor Type: SAP JAVA :: ") && !monError.equals("Monitor Type: SAP JAVA :: Resourceid : "+monitorProps.getProperty("resourceid"))) {
			String errMsg = checkAndReplaceSensitiveData(monError, monitorProps);
			TrackerErrorUtil.insertorUpdateErrorLogDetails(errMsg, "SAPMonitorError");
		}
	}

	/**
	 * Failure result: script_availability 1 and availability 0 are the failure values, and the
	 * error text becomes the message callMain writes out.
	 */
	private Properties returnAuthFailed(String error) {
		Properties toreturn = new Properties();
		toreturn.setProperty("script_availability", "1");
		toreturn.setProperty("availability", "0");
		toreturn.setProperty("error", error);
		toreturn.setProperty("authentication", "failed");
		return toreturn;
	}
	/**
	 * Builds the JNDI properties for the SAP initial context and creates the given connector class
	 * through its public constructor taking a Hashtable, which Properties satisfies; any failure
	 * is logged and gives null, which callMain treats as no connector.
	 */
	public Object getp4Connector(Properties props, Class<?> con) {
		try {
			// Get parameters from the properties
			String username = props.getProperty("username"); // No I18n
			String password = props.getProperty("password"); // No I18n
			// The URL is "host:port", e.g. "sapsrv" and "50004" give "sapsrv:50004"; a missing
			// value shows up as the text "null".
			String url = props.getProperty("host") + ":" + props.getProperty("port"); // No I18n
			String connMsg = "";
			Properties connectionProperties = new Properties();
			connectionProperties.setProperty("java.naming.factory.initial",
				"com.sap.engine.services.jndi.InitialContextFactoryImpl"); // No I18n
			// Url to connect
			connectionProperties.setProperty("java.naming.provider.url", url);// No I18n
			// Credentials are set only when neither value is the placeholder "-"; otherwise the
			// context is built without a principal.
			if (!"-".equals(username) && !"-".equals(password)) {
				connectionProperties.setProperty("java.naming.security.principal", username);// No I18n
				connectionProperties.setProperty("java.naming.security.credentials", password);// No I18n
			}
			Class[] constructorArgClasses = new Class[]{Hashtable.class};
			Class[] constructorArgs = new Class[]{Hashtable.class};
			Constructor<?> constructor = con.getConstructor(constructorArgs);
			AMLog.debug("SAPASJavaDataCollector : getp4Connector : constructor-");
			Object instance = constructor.newInstance(connectionProperties);
			AMLog.debug("SAPASJavaDataCollector : getp4Connector : instance Success______");
			return instance;
		} catch (Exception e) {
			AMLog.debug("SAPASJavaDataCollector : getp4Connector : resourceid :"+resourceID+" Exception : "+e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks an already built connector for its connection through its no-argument
	 * getMBeanServerConnection and stores it in mbsc; getDeclaredMethod only finds a method
	 * declared on the runtime class itself, not an inherited one. If the call throws, mbsc keeps
	 * its earlier value, and a user message describing the failure is returned instead of
	 * "success".
	 */
	public String getConnectionP4(Properties props, Object jmxinst, Class<?> classObj) throws
		IOException, MalformedObjectNameException, InstanceNotFoundException, IntrospectionException,
		ReflectionException {
		String username = props.getProperty("username"); // No I18n
		String password = props.getProperty("password"); // No I18n
		String url = props.getProperty("host") + ":" + props.getProperty("port"); // No I18n
		String connMsg = "";
		Properties connectionProperties = new Properties();
		connectionProperties.setProperty("java.naming.factory.initial",
			"com.sap.engine.services.jndi.InitialContextFactoryImpl"); // No I18n
		// Url to connect
		connectionProperties.setProperty("java.naming.provider.url", url);// No I18n
		if (!"-".equals(username) && !"-".equals(password)) {
			connectionProperties.setProperty("java.naming.security.principal", username);// No I18n
			connectionProperties.setProperty("java.naming.security.credentials", password);// No I18n
		}
		try {
			AMLog.debug("SAPASJavaDataCollector : getConnectionNew :");
			Method mbeanServmethd = classObj.getDeclaredMethod("getMBeanServerConnection", null);
			AMLog.debug("SAPASJavaDataCollector : getConnectionNew : "+" : mbeanServmethd");
			mbsc = (MBeanServerConnection) mbeanServmethd.invoke(jmxinst, null);
			AMLog.debug("SAPASJavaDataCollector : getConnectionNew : "+" : invoke done : Resourceid : "+resourceID);
			if (mbsc != null) {
				connMsg = "success"; // No I18n
				monitorInfo.append(", Connection : Success ::");
			}
			else {
				connMsg = "Connection failed"; // No I18n
				monitorError.append(", Connection : Failed ::");
			}
			return connMsg;
		}
		catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exception = sw.toString();
			// Matching runs on the whole printed stack trace, so exception types in the cause
			// chain count too, and the first test that matches wins, e.g. a trace with both
			// P4IOException and ConnectException yields the P4 port message.
			if (exception.contains("java.net.UnknownHostException")) {
				connMsg = FormatUtil.getString("am.sapjava.invalid.hostname");
			}
			else if (exception.contains("DestinationException")) {
				connMsg = FormatUtil.getString("am.sapjava.destination.exception");
			}
			else if (exception.contains("P4IOException")) {
				connMsg = FormatUtil.getString("am.sapjava.p4port.exception", new String[]{props.getProperty("host"), props.getProperty("port")});
			}
			else if (exception.contains("ConnectException")) {
				connMsg = FormatUtil.getString("am.sapjava.connection.failure");
			}
			else {
				connMsg = "Connection Failed";
			}
			monitorError.append(", Connection : Failed : " +connMsg+ " ::");
			AMLog.debug("SAPASJavaDataCollector : getConnectionP4 : Resourceid : " + resourceID + " Exception : " + connMsg);
		}
		return connMsg;
	}
	/**
	 * Opens a connection through the static JmxConnectionFactory.getMBeanServerConnection using
	 * the factory's P4 protocol constant, both read reflectively with a null target, and stores it
	 * in mbsc; failures of the attempt are caught and returned as a message.
	 */
	public String getConnection(Properties props) throws IOException, MalformedObjectNameException,
		InstanceNotFoundException, IntrospectionException, ReflectionException {

		AMLog.debug("SAPASJavaDataCollector : getConnection : Starts : ");
		String username = props.getProperty("username"); // No I18n
		String password = props.getProperty("password"); // No I18n
		String url = props.getProperty("host") + ":" + props.getProperty("port"); // No I18n
		String connMsg = "";
		Properties connectionProperties = new Properties();
		connectionProperties.setProperty("java.naming.factory.initial",
			"com.sap.engine.services.jndi.InitialContextFactoryImpl"); // No I18n
		// Url to connect
		connectionProperties.setProperty("java.naming.provider.url", url);// No I18n
		// Properties takes no null values, so a missing username or password makes setProperty
		// throw NullPointerException here, before the try.
		if (!"-".equals(username) && !"-".equals(password)) {
			connectionProperties.setProperty("java.naming.security.principal", username);// No I18n
			connectionProperties.setProperty("java.naming.security.credentials", password);// No I18n
		}

		try {
			Class<?> conn = Class.forName("com.sap.jmx.remote.JmxConnectionFactory");
			String PROTOCOL_ENGINE_P4 = (String) conn.getDeclaredField("PROTOCOL_ENGINE_P4").get(null);
			Method mbeanServmethd = conn.getDeclaredMethod("getMBeanServerConnection", String.class, Hashtable.class);
			mbsc = (MBeanServerConnection) mbeanServmethd.invoke(null, PROTOCOL_ENGINE_P4, connectionProperties);
			if (mbsc != null) {
				connMsg = "success"; // No I18n
				monitorInfo.append(", Connection : Success ::");
			}
			else {
				connMsg = "Connection failed"; // No I18n
				monitorError.append(", Connection : Failed ::");
			}
			return connMsg;
		}
		catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exception = sw.toString();
			// Same ordered classification of the printed trace as in getConnectionP4.
			if (exception.contains("java.net.UnknownHostException")) {
				connMsg = FormatUtil.getString("am.sapjava.invalid.hostname");
			}
			else if (exception.contains("DestinationException")) {
				connMsg = FormatUtil.getString("am.sapjava.destination.exception");
			}
			else if (exception.contains("P4IOException")) {
				connMsg = FormatUtil.getString("am.sapjava.p4port.exception", new String[]{props.getProperty("host"), props.getProperty("port")});
			}
			else if (exception.contains("ConnectException")) {
				connMsg = FormatUtil.getString("am.sapjava.connection.failure");
			}
			else {
				connMsg = "Connection Failed";
			}
			monitorError.append(", Connection : Failed : " +connMsg+ " ::");
			AMLog.debug("SAPASJavaDataCollector : getConnection : Resourceid : " + resourceID + " Exception : " + connMsg);
		}
		return connMsg;
	}

	/**
	 * Reads each performance metric's "Value" attribute and appends "PERFATTRS[i]=value" lines;
	 * PERFORMANCEMETRICNAMES and PERFATTRS are index-aligned. A metric that cannot be read comes
	 * back from getMonitorValue as "-1" rather than throwing, so it still yields a line such as
	 * "key=-1".
	 */
	public StringBuilder getperformanceAttrs(MBeanServerConnection mbeanCon, String clusternode, Class objNameFactconn) {
		AMLog.info("SAPASJavaDataCollector : getperformanceAttrs : ");
		StringBuilder perfAttrRet = new StringBuilder(); // No I18n
		for (int i = 0; i < SAPASJAVAConstants.PERFORMANCEMETRICNAMES.length; i++) {
			try {
				AMLog.info("SAP JAVA : getMonitorValue : fetching value for : " + SAPASJAVAConstants.PERFATTRS[i] +
					" Metric name : " + SAPASJAVAConstants.PERFORMANCEMETRICNAMES[i]
				);
				String value = getMonitorValue(SAPASJAVAConstants.PERFORMANCEMETRICNAMES[i], "Value",
					clusternode, mbeanCon, objNameFactconn
				);
				perfAttrRet.append(SAPASJAVAConstants.PERFATTRS[i]).append("=").append(value).append("\n");
				AMLog.info("SAP JAVA : Name : " + SAPASJAVAConstants.PERFORMANCEMETRICNAMES[i] + ", Value : " + value);
			} catch (Exception e) {
				AMLog.debug("SAPASJavaDataCollector : getperformanceAttrs : Attribute : "+SAPASJAVAConstants.PERFORMANCEMETRICNAMES[i]+" Exception occurred : "+e);
				e.printStackTrace();
			}
		}
		AMLog.info("SAPASJavaDataCollector : getperformanceAttrs Values : resourceid : "+resourceID+" : " + perfAttrRet);

		return perfAttrRet;
	}
	/**
	 * Same loop over the kernel arrays, then a table of license validity values read from the
	 * children of the license validity period monitor, framed by start and end marker lines with a
	 * "Software Product|Validity" header row.
	 */
	public StringBuilder getkernelAttrs(MBeanServerConnection mbeanCon, String clusternode, Class objNameFactconn) {
		AMLog.info("SAPASJavaDataCollector : kernelAttrs : ");
		StringBuilder kernelAttrRet = new StringBuilder(); // No I18n
		for (int i = 0; i < SAPASJAVAConstants.KERNELMETRICNAMES.length; i++) {
			try {
				AMLog.info("SAP JAVA : getMonitorValue : fetching value for : " + SAPASJAVAConstants.KERLATTRS[i] +
					" Metric name : " + SAPASJAVAConstants.KERNELMETRICNAMES[i]
				);
				String value = getMonitorValue(SAPASJAVAConstants.KERNELMETRICNAMES[i], "Value",
					clusternode, mbeanCon, objNameFactconn
				);
				kernelAttrRet.append(SAPASJAVAConstants.KERLATTRS[i]).append("=").append(value).append("\n");
				AMLog.info("SAP JAVA : Name : " + SAPASJAVAConstants.KERNELMETRICNAMES[i] + ", Value : " + value);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("SAPASJavaDataCollector : kernelAttrs : "+"resourceid : "+resourceID+" : "+"Attribute : "+SAPASJAVAConstants.KERNELMETRICNAMES[i]+" Exception occurred : "+e);
			}
		}

		try {
			ObjectName objName = getObjectName("/Kernel/Licensing Manager/License Validity Period", clusternode, objNameFactconn);
			if(objName != null) {
				// Children are child monitors as ObjectNames, and each child's value is read
				// separately so one failing child does not stop the rest.
				ObjectName[] childNodes = ((ObjectName[]) mbeanCon.getAttribute(objName, "Children"));
				AMLog.info("SAP Java : getMonitorValue : License Validity Period : " + childNodes);
				kernelAttrRet.append("<--table LicenseManager starts-->").append("\n");
				kernelAttrRet.append("Software Product").append("|").append("Validity").append("\n");
				for (ObjectName name : childNodes) {
					try {
						String childNodeName = name.toString(); // No I18n
						AMLog.info("SAP Java : getMonitorValue : License Validity Period : " + childNodeName);
						// Start 7 characters after `:name="` and stop one before ",j2eeType=" to
						// drop the closing quote: `d:name="/A/B/Prod",j2eeType=X` gives
						// "/A/B/Prod", shown as "Prod" after the last slash; a missing marker
						// makes substring throw and only this child is skipped.
						childNodeName = childNodeName.substring(childNodeName.indexOf(":name=\"") + 7, childNodeName.indexOf(",j2eeType=") - 1);
						String value = getMonitorValue(childNodeName, "Value", clusternode, mbeanCon, objNameFactconn);
						String childNodeDisplayName = childNodeName.substring(childNodeName.lastIndexOf("/") + 1, childNodeName.length());
						kernelAttrRet.append(childNodeDisplayName).append("|").append(value).append("\n");
						AMLog.info("SAP JAVA : LicenseManager : Name : " + childNodeName + ", Value : " + value);
					} catch (Exception e) {
						AMLog.debug("SAPASJavaDataCollector : kernelAttrs : License Validity Period : "+"resourceid "+resourceID + " : name : "+name+" Exception occurred : "+e);
						e.printStackTrace();
					}
				}
				kernelAttrRet.append("<--table LicenseManager ends-->").append("\n");
			}else {
				AMLog.debug("SAPASJavaDataCollector : kernelAttrs :License Validity Period : resourceid : "+resourceID+" :  "+" objName returned null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAPASJavaDataCollector : kernelAttrs :License Validity Period : resourceid : "+resourceID+" :  "+" Exception occurred : "+e);
		}
		AMLog.info("SAPASJavaDataCollector : getkernelAttrs Values resourceid : "+resourceID+" : " + kernelAttrRet);
		return kernelAttrRet;
	}

	/**
	 * Same pattern for services; only the web container average processing time metric reads
	 * "AverageDuration" instead of "Value".
	 */
	public StringBuilder getservicesAttrs(MBeanServerConnection mbeanCon, String clusternode, Class objNameFactconn) {
		AMLog.info("SAPASJavaDataCollector : getservicesAttrs : ");
		StringBuilder servAttrRet = new StringBuilder(); // No I18n
		for (int i = 0; i < SAPASJAVAConstants.SERVICESMETRICNAMES.length; i++) {
			try {
				String attribute = "Value";
				if(SAPASJAVAConstants.SERVICESMETRICNAMES[i].equals("/Services/Web Container/AverageProcessingTime")) {
					attribute = "AverageDuration";
				}
				AMLog.info("SAP JAVA : getMonitorValue : fetching value for : " + SAPASJAVAConstants.SERVICESATTRS[i] +
					" Metric name : " + SAPASJAVAConstants.SERVICESMETRICNAMES[i] + " Attribute : " + attribute);
				String value = getMonitorValue(SAPASJAVAConstants.SERVICESMETRICNAMES[i], attribute,
					clusternode, mbeanCon, objNameFactconn
				);
				servAttrRet.append(SAPASJAVAConstants.SERVICESATTRS[i]).append("=").append(value).append("\n");
				AMLog.info("SAP JAVA : Name : " + SAPASJAVAConstants.SERVICESMETRICNAMES[i] + ", Value : " + value);
			} catch (Exception e) {
				AMLog.debug("SAPASJavaDataCollector : getservicesAttrs : Attribute : "+SAPASJAVAConstants.SERVICESMETRICNAMES[i]+" Exception occurred : "+e);
				e.printStackTrace();
			}
		}
		AMLog.info("SAPASJavaDataCollector : getservicesAttrs Values : resourceid : "+resourceID+" : " + servAttrRet);

		return servAttrRet;
	}

	/**
	 * Resolves the metric's ObjectName through ObjectNameFactory.getNameForMonitorPerNode(quoted
	 * name, cluster id, null), called statically with a null target, then reads the attribute as
	 * text. Any failure, including a null attribute value, is logged, added to monitorError with
	 * the metric name, and reported as "-1" instead of being thrown.
	 */
	public String getMonitorValue(String name, String attribute, String clusterID, MBeanServerConnection mbeanCon, Class objNameFactconn) throws Exception {
		try {
			// ObjectName.quote wraps the path in double quotes and escapes special characters, so
			// characters in the monitor path cannot break the ObjectName syntax.
			String monitorName = ObjectName.quote(name);
			Method mbeanServmethd = objNameFactconn.getDeclaredMethod("getNameForMonitorPerNode",String.class, String.class , String.class);
			ObjectName objName = (ObjectName) mbeanServmethd.invoke(null, monitorName, clusterID, null);
			Object value = "";
			value = mbeanCon.getAttribute(objName, attribute);
			return value.toString();
		} catch (Exception e) {
			AMLog.debug("SAPASJavaDataCollector : getMonitorValue : Name : "+name +" Attribute : "+attribute+" Cluster ID : "+clusterID+" : resourceid : "+resourceID+" Exception occurred : "+e);
			e.printStackTrace();
			String error = (e.getMessage() != null) ? e.getMessage() : "";
			monitorError.append(",Error-DC Attr::name :  " + name +" Error Msg : " + error);
		}
		return "-1"; // No I18n
	}

	/**
	 * Same lookup as getMonitorValue without reading an attribute; on failure the error is
	 * recorded in monitorError and null is returned.
	 */
	public ObjectName getObjectName(String name, String clusterID, Class objNameFactconn) {
		ObjectName objName = null;
		try {
			String monitorName = ObjectName.quote(name);
			Method mbeanServmethd = objNameFactconn.getDeclaredMethod("getNameForMonitorPerNode",String.class, String.class , String.class);
			objName = (ObjectName) mbeanServmethd.invoke(null, monitorName, clusterID, null);
		} catch (Exception e) {
			AMLog.debug("SAPASJavaDataCollector : getObjectName : resourceid : "+resourceID+" Exception occurred : "+e);
			e.printStackTrace();
			String error = (e.getMessage() != null) ? e.getMessage() : "";
			monitorError.append(",Error-DC Attr::name :  " + name +" Error Msg : " + error);
		}
		return objName;
	}

	/**
	 * Replaces every occurrence of a sensitive property value with its key name, e.g. password
	 * "s3cr" turns "login s3cr failed" into "login password failed". Only keys listed in params
	 * are masked, and only when SecurityUtil.isValid accepts the value; null or empty props leave
	 * the message unchanged.
	 */
	public static String checkAndReplaceSensitiveData(String errorMsg, Properties monitorProps) {
		try {
			if (monitorProps != null && !monitorProps.isEmpty()) {
				Set<Map.Entry<Object, Object>> entries = monitorProps.entrySet();
				for (Map.Entry<Object, Object> entry : entries) {
					String keyName = (String) entry.getKey();
					String value = (String) entry.getValue();
					if (params.contains(keyName.toLowerCase()) && SecurityUtil.isValid(value)) {
						errorMsg = errorMsg.replace(value, keyName);
					}
				}
			}
			return errorMsg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorMsg;
	}


	/**
	 * Calls SAP's JmxConnectionClosable.close reflectively on whatever mbs holds, so callers must
	 * set mbs first; an object of another type or a failing close is only logged.
	 */
	public void closeConnection() {
		AMLog.debug("SAPASJavaDataCollector : closeConnMethod2 : Starts");
		try {
			Class<?> jmxConnectionClosableClass = Class.forName("com.sap.jmx.remote.JmxConnectionClosable");
			Method closeMethod = jmxConnectionClosableClass.getMethod("close");
			closeMethod.invoke(mbs);
			AMLog.debug("SAPASJavaDataCollector : closeConnMethod2 : success : resourceid : "+resourceID);
		} catch(Exception e) {
			AMLog.debug("SAPASJavaDataCollector : closeConnMethod2 : resourceid : "+resourceID+" Exception : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Runs one collection for the monitor in monitorProps and returns its key=value output. The
	 * resourceid is parsed outside any try, so a missing or non-numeric value throws
	 * NumberFormatException out of this method.
	 */
	@Override
	public String callMain(Properties monitorProps) {

		StringBuilder output = new StringBuilder();
		String resourceId = monitorProps.getProperty("resourceid");
		resourceID = Long.parseLong(resourceId);
		monitorError.append("Resourceid : "+resourceId);
		monitorInfo.append("Resourceid : "+resourceId);
		int methodExecution = 1;
		try {
			// A setting of 1, or one that cannot be read or parsed, selects the cached factory
			// path; any other number selects the P4ConnectorClient path.
			methodExecution = Integer.parseInt(DBUtil.getGlobalConfigValuesFromDB("am.sap.java.mbean.connection"));
		} catch (Exception e) {
			AMLog.debug("SAPASJavaDataCollector : resourceid :"+resourceId+" : Globalconfig value not updated : "+methodExecution);
		}
		try {
			String connMsg = "";
			boolean methodExecuted = false;
			Object instance = null;
			Class<?> classObj = null;
			// CheckAuthentication also opens a connection into mbsc; each branch below decides
			// whether that connection is kept or closed.
			Properties auth = CheckAuthentication(monitorProps);
			if (auth.getProperty("authentication").equals("passed")) {
				connMsg = "success"; // No I18n
				if(methodExecution == 1) {
					String host = monitorProps.getProperty("host");
					String clusterid = monitorProps.getProperty("clusterid");
					AMLog.debug("SAPASJavaDataCollector : Connection method : Session cache execution : Resourceid : "+resourceId+" : Key : "+host+ "-"+clusterid);
					if (mbscServConn.containsKey(host+ "-"+clusterid)) {
						MBeanServerConnection fresh = mbsc;
						mbsc = mbscServConn.get(host+ "-"+clusterid);
						AMLog.debug("SAPASJavaDataCollector : getting session from the cache for resourceid : "+resourceId+" clusterid :"+clusterid);
						if (mbsc != null) {
							try {
								// getMBeanCount works as a liveness probe; an IOException marks
								// the cached connection dead, so a new one is opened and stored
								// under the same key.
								mbsc.getMBeanCount();
							} catch (IOException ioe) {
								mbsc = null;
							}
						}
						if (mbsc == null) {
							connMsg = getConnection(monitorProps);
							if (mbsc != null) {
								mbscServConn.put(host+ "-"+clusterid, mbsc);
							}
						}
						// The connection opened by CheckAuthentication is closed when a cached or
						// rebuilt one is used instead, e.g. live cached C and fresh F leave mbsc
						// as C and close F.
						if (fresh != null && fresh != mbsc) {
							mbs = fresh;
							closeConnection();
						}
					} else {
						AMLog.debug("SAPASJavaDataCollector : connection not present in cache : creating new connection : Resourceid : "+resourceId+" : clusterid :"+clusterid);
						// mbsc already holds the connection CheckAuthentication opened; it is cached.
						if (mbsc != null) {
							// putIfAbsent keeps the first connection stored for the key; if
							// another collection stored one meanwhile, the one just opened is
							// closed and the stored one is used.
							MBeanServerConnection prev = mbscServConn.putIfAbsent(host+ "-"+clusterid, mbsc);
							if (prev != null) {
								mbs = mbsc;
								closeConnection();
								mbsc = prev;
							}
						}
					}
					methodExecuted = true;
					AMLog.debug("SAPASJavaDataCollector : mbsc : "+mbscServConn + ": Resourceid : "+resourceId);
				}
				else {
					AMLog.debug("SAPASJavaDataCollector : Connection method : P4ConnectorClient : Resourceid : "+resourceId);
					try {
						Class<?> con = Class.forName("com.sap.engine.services.jmx.connector.p4.P4ConnectorClient");
						AMLog.debug("SAPASJavaDataCollector : Class loaded : P4ConnectorClient ");
						instance = getp4Connector(monitorProps, con);
						if(instance != null) {
							classObj = instance.getClass();
							MBeanServerConnection fresh = mbsc;
							connMsg = getConnectionP4(monitorProps, instance, classObj);
							// The CheckAuthentication connection is closed only when
							// getConnectionP4 replaced mbsc; if that call failed, mbsc still holds
							// it and collection goes on with it.
							if (fresh != null && fresh != mbsc) {
								mbs = fresh;
								closeConnection();
							}
							AMLog.debug("SAPASJavaDataCollector : resourceid :"+resourceId+" :New connection method success :"+connMsg);
							methodExecuted = true;
						}
					} catch (Exception e) {
						AMLog.debug("SAPASJavaDataCollector :resourceid :"+resourceId+" : New connection method failed : Exception occurred : "+e);
						e.printStackTrace();
					}
					// Set even when the P4 attempt threw or gave no instance, so the close check
					// after collection depends only on the chosen path and on instance.
					methodExecuted = true;
				}
				AMLog.debug("SAPASJavaDataCollector : "+" connection method : Methodexecuted :"+methodExecuted+" : choosed methodExecution : "+methodExecution+" : connMsg "+connMsg+" : resourceid :"+resourceId);
			} else {
				connMsg = auth.getProperty("error");
			}
			// Success headers are written once any connection exists; metrics that then fail show
			// as "-1" values and do not change availability.
			if (mbsc != null) {
				output.append("script_availability=0\n");
				output.append("script_message=am.datacollection.success\n");
				output.append("script_code=information\n");
				output.append("custom_dc_error_code=information\n");
				output.append("custom_dc_error_message=am.datacollection.success\n");
				String clusterNode = monitorProps.getProperty("clusterid");
				AMLog.debug("SAPASJavaDataCollector :resourceid :"+resourceId+" : Starting DC");
				try {
					Class<?> objNameFactconn = Class.forName("com.sap.jmx.ObjectNameFactory");
					AMLog.debug("SAPASJavaDataCollector : resourceid :"+resourceId+" :Loaded -> com.sap.jmx.ObjectNameFactory");
					output.append(getperformanceAttrs(mbsc, clusterNode, objNameFactconn));
					output.append(getkernelAttrs(mbsc, clusterNode, objNameFactconn));
					output.append(getservicesAttrs(mbsc, clusterNode, objNameFactconn));
					AMLog.debug("SAPASJavaDataCollector :resourceid :"+resourceId+" : DC done : output : "+output);
					monitorInfo.append(", DC Attributes : Success ");
				} catch (Exception e) {
					AMLog.debug("SAPASJavaDataCollector : resourceid :"+resourceId+" : com.sap.jmx.ObjectNameFactory : Exception occurred : "+e);
					monitorError.append(", DC Attributes : Failed ");
					e.printStackTrace();
				}
				AMLog.debug("SAPASJavaDataCollector : "+" Completed DC "+" methodExecuted :"+methodExecuted+" : methodExecution "+methodExecution+" : resourceid :"+resourceId);
				// Only the P4 connector instance is closed after each run; on the cached path the
				// connection stays open in mbscServConn for the next run.
				if(methodExecuted && methodExecution != 1 && instance != null) {
					AMLog.debug("SAPASJavaDataCollector : Closemethod : resourceid :"+resourceId);
					try {
						mbs = instance;
						closeConnection();
					}catch(Exception e) {
						AMLog.debug("SAPASJavaDataCollector : resourceid :"+resourceId+" :closeConnection : Exception "+e);
						e.printStackTrace();
					}
				}
			}
			 else{
				monitorError.append(", DC Attributes : Failed ");
				AMLog.debug("SAPASJavaDataCollector : resourceid :"+resourceId+" : Unable to getconnection : "+connMsg);
				// Without a connection the output carries script_availability=1 and the connection
				// or authentication message.
				output.append("script_availability=1\n");
				output.append("script_message=" + connMsg + "\n");
				output.append("script_code=error\n");
				output.append("custom_dc_error_code=error\n");
				output.append("custom_dc_error_message=" + connMsg + "\n");
			}
		} catch (Exception e) {
			// An exception here leaves output holding whatever was appended before it, possibly
			// nothing.
			e.printStackTrace();
			AMLog.debug("SAPASJavaDataCollector : Exception in monitor addition : "+
				"Hostname : "+monitorProps.getProperty("host")+" resourceid :"+resourceId+" Exception :"+e.getMessage());
		}
		// Sends the messages accumulated for this run, masked, to the tracker.
		updateMsgToMETracker(monitorInfo.toString(), monitorError.toString(), monitorProps);
		return output.toString();
	}
}
