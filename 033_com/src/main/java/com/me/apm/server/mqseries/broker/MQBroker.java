/*
 * Collects monitoring data from an IBM message broker through classes loaded at run time from a
 * jar under the working directory, and checks that a broker can be reached when a monitor is
 * added. callMain connects through connect(), calls getResourceStatistics and then
 * getAccoutingStatistics, and writes key=value lines and pipe-separated tables. The
 * execution-group list, the message-flow cache and the per-flow statistics map are static fields,
 * so every instance shares them. The enabled checks run first and refresh this shared state, and
 * the statistics methods then read it, so the call order inside callMain matters.
 */
package com.me.apm.server.mqseries.broker;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.me.apm.server.mqseries.connection.MQConnectionHandler;
import com.me.apm.server.mqseries.exception.BrokerDownException;
import com.me.apm.server.mqseries.exception.BrokerNotRespondingException;
import com.me.apm.server.mqseries.exception.CMPClassNotFoundException;
import com.me.apm.server.mqseries.exception.CMPException;
import com.me.apm.server.mqseries.util.MQUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.joor.Reflect;
import org.joor.ReflectException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Serves two entry points: callMain runs one data collection and returns its text output, while
 * discover and CheckAuthentication only open and close a connection to report whether the broker
 * is reachable.
 */
public class MQBroker implements CustomDCInf, DiscoveryInterface {

    /**
     * Counts consecutive non-responses per resource id and is shared by every instance because it
     * is static. connect adds one on each failed response, throws BrokerDownException once the
     * count is above 3, and removes the entry as soon as the broker answers.
     */
    public static Hashtable<Integer, Integer> brokerDownCounter = new Hashtable<>();
    /**
     * Execution-group proxies from the most recent getExecutionGroups call, replaced by
     * getExecutionGropStatus and isResourceStatisticsEnabled. It stays null until one of them has
     * run, and the other methods iterate it without fetching the groups again.
     */
    private static List<?> allEGsInThisBroker = null;
    /**
     * Nested cache of execution group name, then component type (GLOBAL, APPLICATION, LIBRARY or
     * REST), then component name, then message flow name, mapping to the flow proxy. For GLOBAL
     * entries the component name is the execution group name itself.
     */
    private static Map<String, Map<String, Map<String, Map<String, Object>>>> messageFlowCache = new HashMap<>();
    /**
     * Maps each message flow proxy to whether its statistics are enabled.
     * isAccoutingStatisticsEnabled fills it and appendMessageFlowDetails reads it, with a missing
     * flow treated as false.
     */
    private static Map<Object, Boolean> componentMessageFlowStatStatusMap = new HashMap<>();
    /**
     * Parsed result of the accounting-statistics subscription, set by getAccoutingStatistics and
     * searched with XPath by appendMessageFlowDetails. It is set only when accounting statistics
     * are enabled.
     */
    private Document accountingStatisticsDoc = null;
    /**
     * Resource id of the monitor being collected, set at the start of callMain and passed to the
     * subscription and cache helpers; it stays -1 on instances that never run callMain.
     */
    private Long resourceId = -1L;

    /**
     * Builds connection parameters for the broker API, obtains a broker proxy and waits for the
     * broker to answer, mapping every failure to one of the declared exceptions. With waitFlag the
     * wait is longer and may come from server configuration. The caller owns the returned proxy
     * and must pass it to disconnect.
     */
    public Object connect(Properties props, boolean waitFlag) throws BrokerDownException, CMPClassNotFoundException, CMPException, BrokerNotRespondingException {
        Object brokerProxy = null;
        try {
            int resourceId = -1;
            if (props.getProperty("resourceid") != null) {
                resourceId = Integer.parseInt(props.getProperty("resourceid"));
            }
            Object bcp = null;
            String jarPath = "";

			// A missing v10 property counts as "false". Any value other than "true" or "false"
			// matches neither branch, so brokerProxy stays null and the first reflective call on
			// it below fails.
			if (props.getProperty("v10", "false").equalsIgnoreCase("false")) {
				AMLog.info("MQBroker :: connect() :: Message broker is not of v10, hence proceeding with the process for versions below v10");
				// The jar is found relative to the canonical current directory, e.g.
				// <cwd>/jre/lib/ext/ConfigManagerProxy.jar, so the result depends on the directory
				// the server process starts in.
				jarPath = new File(".").getCanonicalPath() + File.separator + "jre" + File.separator + "lib" + File.separator + "ext" + File.separator + "ConfigManagerProxy.jar";
				if (!(new File(jarPath).exists())) {
					AMLog.info("MQBroker :: connect() :: Required jar files not found, kindly place appropriate jar files under <APM_HOME>/working/jre/lib/ext"
							+ " to support monitoring IBM Message Broker :: File expected - " + jarPath + " :: ResourceID - " + resourceId);
					throw new CMPClassNotFoundException();
				}
				JarLoader jarLoader = new JarLoader(jarPath);
				// The loader is also set as the thread's context class loader, so classes that the
				// broker API looks up through the context loader resolve from the same jar.
				Thread.currentThread().setContextClassLoader(jarLoader);
				// jOOR reflection is used because the broker classes come only from the jar loaded
				// at run time. The listener port is parsed here, so a non-numeric port raises
				// NumberFormatException, which the generic handler turns into the port message.
				bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.MQBrokerConnectionParameters")).create(props.getProperty("Host Name"),
						Integer.valueOf(Integer.parseInt(props.getProperty("Listener Port"))), props.getProperty("Queue Manager")).get();
				if (props.getProperty("Server Connection Channel") != null) {
					// The server connection channel is passed as the first argument and the
					// remaining arguments are left empty or -1.
					Reflect.on(bcp).call("setAdvancedConnectionParameters", props.getProperty("Server Connection Channel"), "", "", Integer.valueOf(-1), Integer.valueOf(-1), new byte[0]);
				}
				if (props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true")) {
					try {
						Reflect.on(bcp).call("setConnectionUserid", props.getProperty("brokerusername"));
						Reflect.on(bcp).call("setConnectionPassword", props.getProperty("brokerpassword"));
					} catch (Exception e) {
						e.printStackTrace();
						// Only a missing setter is reported, as a missing class; any other failure
						// while setting credentials is printed and the connection goes on without
						// them.
						if (e.toString().contains("NoSuchMethodException")) {
							throw new CMPClassNotFoundException();
						}
					}
				}
				brokerProxy = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.BrokerProxy")).call("getInstance", bcp).get();
			} else if (props.getProperty("v10", "false").equalsIgnoreCase("true")) {
				AMLog.info("MQBroker :: connect() :: Message broker is of v10, hence proceeding with the process for version v10");
				jarPath = new File(".").getCanonicalPath() + File.separator + "jre" + File.separator + "lib" + File.separator + "ext" + File.separator + "IntegrationAPI.jar";
				if (!(new File(jarPath).exists())) {
					AMLog.info("MQBroker :: connect() :: Required jar files not found, kindly place appropriate jar files under <APM_HOME>/working/jre/lib/ext"
							+ " to support monitoring IBM Message Broker :: File expected - " + jarPath + " :: ResourceID - " + resourceId);
					throw new CMPClassNotFoundException();
				}
				JarLoader jarLoader = new JarLoader(jarPath);
				Thread.currentThread().setContextClassLoader(jarLoader);
				// Credentials are passed to the constructor only when auth is enabled and the
				// username is not the empty string. A null username still takes this branch,
				// because null does not equal "".
				if ((props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true")) && (!"".equals(props.getProperty("brokerusername")))) {
					bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters"))
							.create(props.getProperty("Host Name"), Integer.valueOf(Integer.parseInt(props.getProperty("BrokerPort"))), props.getProperty("brokerusername"), props.getProperty("brokerpassword"), Boolean.valueOf(false)).get();
				} else {
					bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters"))
							.create(props.getProperty("Host Name"), Integer.valueOf(Integer.parseInt(props.getProperty("BrokerPort")))).get();
				}
				// Both advanced parameters are passed as -1 for the v10 connection.
				Reflect.on(bcp).call("setAdvancedConnectionParameters", Integer.valueOf(-1), Integer.valueOf(-1));
				brokerProxy = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.BrokerProxy")).call("getInstance", bcp).get();
			}

            AMLog.debug("MQBroker :: connect :: connected to broker queue manager");
            // The timeout is in milliseconds: 5000 without waitFlag and 15000 with it. With
            // waitFlag and the server config key present, the configured seconds are multiplied by
            // 1000. For example, a 5-minute poll gives 300000 ms; a configured 120 gives 120000
            // and is kept, while 600 gives 600000, which exceeds the poll interval, so 15000 is
            // used.
            long timeout = 5000L;
            if (waitFlag) {
            	timeout = 15000L;
               	if (DBUtil.hasServerConfigValue("am.ibm.mb.connect.retry.timeout.value")) { // NO OUTPUTCOUNT
            		try {                                                                   // NO OUTPUTCOUNT
				    long pollingIntervalInSec = Long.parseLong(props.getProperty("pollintervalinmin")) * 60;
				    timeout = Long.parseLong(DBUtil.getServerConfigValue("am.ibm.mb.connect.retry.timeout.value")); // NO OUTPUTCOUNT
				    timeout *= 1000;
				    if (pollingIntervalInSec * 1000 < timeout) {
				    	timeout = 15000L;
				    }
				} catch (Exception e) {
					AMLog.debug("MQBroker :: connect() :: Exception occured while trying to set timeout value from database :: Setting the default timeout value to 30 seconds");
					timeout = 15000L;
				}
				}
            	AMLog.debug("MQBroker :: connect() :: Setting retry characteristics to " + timeout + " seconds :: ResourceID - " + resourceId);
            }
            Reflect.on(brokerProxy).call("setRetryCharacteristics", Long.valueOf(timeout));
            // Returns false when the broker has not answered within the retry characteristics set
            // just above.
            boolean brokerIsResponding = ((Boolean) Reflect.on(brokerProxy).call("hasBeenPopulatedByBroker", Boolean.valueOf(true)).get()).booleanValue();
            if (!brokerIsResponding) {
                AMLog.debug("MQBroker :: connect :: no response from broker");
                // Trace for one resource id: the 1st through 4th failures store 1, 2, 3 and 4 and
                // throw BrokerNotRespondingException. The 5th sees 4 > 3 and throws
                // BrokerDownException without incrementing, and this repeats until a successful
                // answer removes the entry. With resource id -1 the count is never stored, so only
                // the not-responding path is taken.
                if ((brokerDownCounter.get(resourceId) != null) && (brokerDownCounter.get(resourceId).intValue() > 3)) {
                    disconnect(brokerProxy);
                    AMLog.debug("MQBroker :: connect :: Broker is not responding three times it seems broker is down");
                    throw new BrokerDownException("Broker Down");
                }
                AMLog.debug("MQBroker :: connect :: Broker is not responding first time. resource id added to brokerDownCounter");
                if (resourceId != -1) {
                    int count = brokerDownCounter.get(Integer.valueOf(resourceId)) != null ? brokerDownCounter.get(Integer.valueOf(resourceId)).intValue() : 0;
                    brokerDownCounter.put(Integer.valueOf(resourceId), Integer.valueOf(++count));
                }
                disconnect(brokerProxy);
                throw new BrokerNotRespondingException("Broker Not Responding");
            }
            AMLog.debug("MQBroker :: connect :: connected to broker");
            // The int resourceId is autoboxed for the lookup, so the same Integer key is used in
            // get, put and remove.
            if (brokerDownCounter.get(resourceId) != null) {
                brokerDownCounter.remove(Integer.valueOf(resourceId));
                AMLog.debug("MQBroker :: connect :: Broker is up  resource id removed from brokerDownCounter");
            }
        } catch (ReflectException e) {
            disconnect(brokerProxy);
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            String error = result.toString();
            AMLog.debug("MQBroker :: connect :: Reflection error occured  cause : " + error);
            if ((error.contains("NoClassDefFoundError")) || (error.contains("ClassNotFoundException")) || (error.contains("checkJettyMissingClass"))) { // classes are missing in CMP
				AMLog.info("MQBroker :: connect() :: Required jar files not found, kindly place appropriate jar files under <APM_HOME>/working/jre/lib/ext"
						+ " to support monitoring IBM Message Broker :: Error info - " + e.getMessage());
                throw new CMPClassNotFoundException();
            }
            if (error.contains("A broker has not been defined on queue manager")) {
				AMLog.info("MQBroker :: connect() :: A Message Broker might not have been configured in the target IBM MQ :: Error info - " + e.getMessage());
                throw new CMPException(FormatUtil.getString("am.mqseries.broker.notdefined"));
            }
            if (error.contains("ConfigManagerProxyLoggedMQException") || error.contains("ConfigManagerProxyLoggedException")) {
            	String excClass = (error.indexOf("ConfigManagerProxyLoggedMQException") != -1) ? "ConfigManagerProxyLoggedMQException" : "ConfigManagerProxyLoggedException";
            	String logException = error.substring(error.indexOf(excClass) + excClass.length());
            	// The text after the exception class name begins with ": ", which substring(2,
            	// ...) skips up to the first newline. For example, "...LoggedException: Bad
            	// host\n..." yields "Bad host". An empty remainder falls back to the exception
            	// message.
            	String exMsg = (!"".equals(logException)) ? logException.substring(2, logException.indexOf("\n")) : e.getMessage();
	            AMLog.info("MQBroker :: connect() :: An internal error has occured while working with the IBM Integration API :: Error info - " + e.getMessage());
            	throw new CMPException(exMsg);
            }
            AMLog.info("MQBroker :: connect() :: A Fatal error has occured while trying to connect with the Message Broker :: Error info - " + e.getMessage());
            throw new CMPException(e.getMessage());
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
			AMLog.info("MQBroker :: connect() :: Required jar files/Class files not found, kindly place appropriate jar files under <APM_HOME>/working/jre/lib/ext"
					+ " to support monitoring IBM Message Broker :: Error info - " + e.getMessage());
            throw new CMPClassNotFoundException();
        } catch (BrokerNotRespondingException e) {
			AMLog.info("MQBroker :: connect() :: Broker not responding, since time taken for DC exceeds the configured Limit :: Error info - " + e.getMessage());
            throw e;
        } catch (BrokerDownException e) {
			AMLog.info("MQBroker :: connect() :: Broker seems to be down while trying to connect with the same :: Error info - " + e.getMessage());
            throw e;
		} catch (Exception e) {
			disconnect(brokerProxy);
			e.printStackTrace();
			if ((e.toString().contains("NoClassDefFoundError")) || (e.toString().contains("ClassNotFoundException")) || (e.toString().contains("checkJettyMissingClass"))) {
				AMLog.info("MQBroker :: connect() :: Required jar files not found, kindly place appropriate jar files under <APM_HOME>/working/jre/lib/ext"
						+ " to support monitoring IBM Message Broker :: Error info - " + e.getMessage());
				throw new CMPClassNotFoundException();
			}
			if (e.toString().contains("NumberFormatException")) {
				AMLog.info("MQBroker :: connect() :: Port number info entered by the user might be wrong, kindly check the Message Broker port given in Add monitor page once"
						+ " or check with the resource being monitored :: Error info - " + e.getMessage());
				throw new CMPException(FormatUtil.getString("am.mqseries.broker.correctport.text"));
			}
			AMLog.debug("MQBroker :: connect() :: A Fatal error has occured while trying to connect with the Message Broker :: Error info - " + e.toString());
			e.printStackTrace();
			throw new CMPException(e.getMessage());
		}
        return brokerProxy;
    }

    /**
     * Accepts null, so the error handlers in connect can call it before a proxy exists. disconnect
     * is invoked twice on the same proxy, and any failure is only logged and never reaches the
     * caller.
     */
    public void disconnect(Object brokerProxy) {
        try {
            if (brokerProxy != null) {
                AMLog.debug("MQBroker :: disconnect :: calling disconnect...");
                Reflect.on(brokerProxy).call("disconnect");
                AMLog.debug("MQBroker :: disconnect :: calling again disconnect...");
                Reflect.on(brokerProxy).call("disconnect");
            }
        } catch (Exception e) {
            AMLog.debug("MQBroker :: disconnect :: Erorr occurred while disconnecting broker " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the execution groups again, replacing the shared allEGsInThisBroker list, and
     * returns two lines such as "TotalEGRunning=2" and "TotalEGStopped=1". On failure it returns
     * whatever was appended so far, possibly an empty string.
     */
    public String getExecutionGropStatus(Object brokerProxy) {
        StringBuffer exeGrpStatus = new StringBuffer();
        try {
            Enumeration allEGs = (Enumeration) Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();
            allEGsInThisBroker = Collections.list(allEGs);
            boolean isRunning = false;
            int runningEGCounter = 0;
            int stoppedEGCounter = 0;
            Iterator iterator = allEGsInThisBroker.iterator();
            while (iterator.hasNext()) {
                Object executionGroup = iterator.next();
                // jOOR's toString gives the wrapped Boolean's text, so parseBoolean turns "true"
                // or "false" back into the flag.
                isRunning = Boolean.parseBoolean(Reflect.on(executionGroup).call("isRunning").toString());
                if (isRunning) {
                    runningEGCounter++;
                } else {
                    stoppedEGCounter++;
                }
            }
            exeGrpStatus.append("TotalEGRunning").append("=").append(runningEGCounter).append("\n");
            exeGrpStatus.append("TotalEGStopped").append("=").append(stoppedEGCounter).append("\n");
        } catch (Exception e) {
            AMLog.debug("MQBroker :: getExecutionGropStatus :: error occurred while getting execution grop status : " + e.getMessage());
            e.printStackTrace();
        }
        return exeGrpStatus.toString();
    }

    /**
     * Counts running and stopped message flows across the cached execution groups. It relies on
     * allEGsInThisBroker having been filled earlier; while it is null, the NullPointerException is
     * caught and an empty string is returned.
     */
    public String getMessageFlowStatus(Object brokerProxy) {
        StringBuffer msgFlowStatus = new StringBuffer();
        try {
            Enumeration allMsgFlowInThisEG = null;
            Enumeration allApplicationsInThisEG = null;
            Enumeration allLibrariesInThisEG = null;
            Enumeration allRestAPIsInThisEG = null;
            Enumeration allMsgFlowInThisApplication = null;
            Enumeration allMsgFlowInThisLibrary = null;
            Enumeration allMsgFlowInThisRestAPI = null;
            Object thisExeGrp = null;
            Object thisApplication = null;
            Object thisLibrary = null;
            Object thisRestAPI = null;
            // Counters are kept in a map so checkMessageFlowRunning can update totals shared
            // across every enumeration it is given.
            Map<String, Integer> flowCounter = new HashMap<>();
            flowCounter.put("runningFlowCounter", Integer.valueOf(0));
            flowCounter.put("stoppedFlowCounter", Integer.valueOf(0));
            Iterator iterator = allEGsInThisBroker.iterator();
            while (iterator.hasNext()) {
                Object executionGroup = iterator.next();
                // Reflect.on(...).get() returns the same execution group object, so thisExeGrp is
                // the group itself.
                thisExeGrp = Reflect.on(executionGroup).get();
                allMsgFlowInThisEG = (Enumeration) Reflect.on(thisExeGrp).call("getMessageFlows", new Properties()).get();
                checkMessageFlowRunning(allMsgFlowInThisEG, flowCounter);

				if (DBUtil.getServerConfigValueasBoolean("am.mq.broker.app.messageflows.enabled")) { // also counts message flows of applications, libraries and REST APIs
					allApplicationsInThisEG = (Enumeration) Reflect.on(thisExeGrp).call("getApplications", new Properties()).get();
					while (allApplicationsInThisEG.hasMoreElements()) {
						thisApplication = allApplicationsInThisEG.nextElement();
						allMsgFlowInThisApplication = (Enumeration) Reflect.on(thisApplication).call("getMessageFlows", new Properties()).get();
						checkMessageFlowRunning(allMsgFlowInThisApplication, flowCounter);
					}
					allLibrariesInThisEG = (Enumeration) Reflect.on(thisExeGrp).call("getLibraries", new Properties()).get();
					while (allLibrariesInThisEG.hasMoreElements()) {
						thisLibrary = allLibrariesInThisEG.nextElement();
						allMsgFlowInThisLibrary = (Enumeration) Reflect.on(thisLibrary).call("getMessageFlows", new Properties()).get();
						checkMessageFlowRunning(allMsgFlowInThisLibrary, flowCounter);
					}
					allRestAPIsInThisEG = (Enumeration) Reflect.on(thisExeGrp).call("getRestApis", new Properties()).get();
					while (allRestAPIsInThisEG.hasMoreElements()) {
						thisRestAPI = allRestAPIsInThisEG.nextElement();
						allMsgFlowInThisRestAPI = (Enumeration) Reflect.on(thisRestAPI).call("getMessageFlows", new Properties()).get();
						checkMessageFlowRunning(allMsgFlowInThisRestAPI, flowCounter);
					}
				}

            }
            msgFlowStatus.append("TotalMsgFlowsRunning").append("=").append(flowCounter.get("runningFlowCounter")).append("\n");
            msgFlowStatus.append("TotalMsgFlowsStopped").append("=").append(flowCounter.get("stoppedFlowCounter")).append("\n");
        } catch (Exception e) {
            AMLog.debug("MQBroker :: getMessageFlowStatus :: error occurred while getting message flow status : " + e.getMessage());
            e.printStackTrace();
        }
        return msgFlowStatus.toString();
    }

    /**
     * Consumes the enumeration, adds one to the running or stopped total for each flow and writes
     * both totals back into the map, since the Integer values are immutable. For example, totals
     * 3/1 and flows [running, stopped, running] leave 5/2.
     */
    private void checkMessageFlowRunning(Enumeration<?> allMsgFlows, Map flowCounter) {
        Integer runningFlowCounter = (Integer) flowCounter.get("runningFlowCounter");
        Integer stoppedFlowCounter = (Integer) flowCounter.get("stoppedFlowCounter");
        while (allMsgFlows.hasMoreElements()) {
            Object thisMsgFlow = allMsgFlows.nextElement();
            boolean isMsgFlowRunning = ((Boolean) Reflect.on(thisMsgFlow).call("isRunning").get()).booleanValue();
            if (isMsgFlowRunning) {
                runningFlowCounter = Integer.valueOf(runningFlowCounter.intValue() + 1);
            } else {
                stoppedFlowCounter = Integer.valueOf(stoppedFlowCounter.intValue() + 1);
            }
        }
        flowCounter.put("runningFlowCounter", runningFlowCounter);
        flowCounter.put("stoppedFlowCounter", stoppedFlowCounter);
    }

    /**
     * Uses the XPath to retrieve the details of Accounting statistics data
     *
     * @param brokerProxy
     * @return
     */
    public String getAccoutingStatistics(Object brokerProxy, MQQueueManager queueManager, int pollInterval, Map<String, Integer> flowCounter) {
        StringBuffer msgFlowStatus = new StringBuffer();
        StringBuffer toReturn = new StringBuffer();
        try {
            // Besides the check, this call rebuilds messageFlowCache and the per-flow statistics
            // map that the rest of this method reads.
            boolean isStatEnabled = isAccoutingStatisticsEnabled(brokerProxy);
            if (isStatEnabled) {
                // The subscription covers every archive accounting topic under the broker's name
                // through the # wildcard.
                String topicString = "$SYS/Broker/" + Reflect.on(brokerProxy).call("getName").toString() + "/StatisticsAccounting/Archive/#";
                String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "", 2000, "AccoutingStatistics", resourceId);
                // The sentinel is passed up unchanged so callMain can report the broker as not
                // responding instead of building a table.
                if ("brokerNotResponding".equalsIgnoreCase(subscriptionResult)) {
					return subscriptionResult;
				}
                accountingStatisticsDoc = MQUtil.convertAsXML(subscriptionResult);
            }
            // Execution-group totals are counted here again, so flowCounter gets its
            // running/stopped group counts from the same list that the rows are built from.
            int runningEGCounter = 0;
            int stoppedEGCounter = 0;
            boolean isRunning = false;
            Iterator iterator = allEGsInThisBroker.iterator();
            while (iterator.hasNext()) {
                Object executionGroup = iterator.next();
                isRunning = Boolean.parseBoolean(Reflect.on(executionGroup).call("isRunning").toString());
                if (isRunning) {
                    runningEGCounter++;
                } else {
                    stoppedEGCounter++;
                }
                String exeGrpName = Reflect.on(executionGroup).call("getName").toString();
    			// Flows directly under an execution group are cached with the group name as the
    			// component name and type GLOBAL, which this lookup mirrors.
    			List<?> messageFlows = MQBroker.getMessageFlowsFromCache(resourceId, exeGrpName, exeGrpName, "GLOBAL");
    			AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - " + exeGrpName + " :: Message flows - " + messageFlows);
    			if (SecurityUtil.isValid(messageFlows) && !messageFlows.isEmpty()) {
    				appendMessageFlowDetails(Collections.enumeration(messageFlows), exeGrpName, toReturn, pollInterval, null, flowCounter);
    			}

				if (DBUtil.getServerConfigValueasBoolean("am.mq.broker.app.messageflows.enabled")) {
					// Component names are the keys cached by isAccoutingStatisticsEnabled for this
					// group and type; an unknown group or type gives an empty list.
					List<String> applications = MQBroker.getComponentsFromCache(resourceId, exeGrpName, "APPLICATION");
					List<String> libraries = MQBroker.getComponentsFromCache(resourceId, exeGrpName, "LIBRARY");
					List<String> restApis = MQBroker.getComponentsFromCache(resourceId, exeGrpName, "REST");

					if (SecurityUtil.isValid(applications) && !applications.isEmpty()) {
						for (String application : applications) {
							try {
								messageFlows = MQBroker.getMessageFlowsFromCache(resourceId, exeGrpName, application, "APPLICATION");
								if (SecurityUtil.isValid(messageFlows) && !messageFlows.isEmpty()) {
									appendMessageFlowDetails(Collections.enumeration(messageFlows), exeGrpName, toReturn, pollInterval, "App_" + application, flowCounter);
								}
							} catch (Exception exception) {
								AMLog.debug("MQBroker :: getAccoutingStatistics() :: Exception while fetching message flow details for applications :: Error message - " + exception.getMessage());
								exception.printStackTrace();
								// A failure for any single component ends the whole method with an
								// empty string, which discards every row built so far.
								return "";
							}
						}
					}

					if (SecurityUtil.isValid(libraries) && !libraries.isEmpty()) {
						for (String library : libraries) {
							try {
								messageFlows = MQBroker.getMessageFlowsFromCache(resourceId, exeGrpName, library, "LIBRARY");
								if (SecurityUtil.isValid(messageFlows) && !messageFlows.isEmpty()) {
									appendMessageFlowDetails(Collections.enumeration(messageFlows), exeGrpName, toReturn, pollInterval, "Lib_" + library, flowCounter);
								}
							} catch (Exception exception) {
								AMLog.debug("MQBroker :: getAccoutingStatistics() :: Exception while fetching message flow details for libraries :: Error message - " + exception.getMessage());
								exception.printStackTrace();
								return "";
							}
						}
					}

					if (SecurityUtil.isValid(restApis) && !restApis.isEmpty()) {
						for (String restApi : restApis) {
							try {
								messageFlows = MQBroker.getMessageFlowsFromCache(resourceId, exeGrpName, restApi, "REST");
								if (SecurityUtil.isValid(messageFlows) && !messageFlows.isEmpty()) {
									// REST API components use the App_ prefix, so
									// appendMessageFlowDetails matches their statistics by
									// ApplicationName, the same as applications.
									appendMessageFlowDetails(Collections.enumeration(messageFlows), exeGrpName, toReturn, pollInterval, "App_" + restApi, flowCounter);
								}
							} catch (Exception exception) {
								AMLog.debug("MQBroker :: getAccoutingStatistics() :: Exception while fetching message flow details for REST APIs :: Error message - " + exception.getMessage());
								exception.printStackTrace();
								return "";
							}
						}
					}
				}

            }
            // These put calls replace the EG totals, while the flow totals were accumulated by
            // appendMessageFlowDetails.
            flowCounter.put("runningEGCounter", runningEGCounter);
            flowCounter.put("stoppedEGCounter", stoppedEGCounter);
        } catch (Exception e) {
            AMLog.debug("MQBroker :: getAccoutingStatistics :: error occurred while getting accouting statistics: " + e.getMessage());
            e.printStackTrace();
            return "";
        }
        msgFlowStatus.append("<--table Message Flow Accouting Statistics starts-->\n");
        // The header has 13 columns, matching the 13 fields appendMessageFlowDetails writes per
        // row, whether statistics were found or dashes were written.
        msgFlowStatus.append("MessageFlowName|ExecutionGroupName|NumberOfInputMessagesPerMin|TotalNumberOfMQErrors|NumberOfCommitsPerMin|NumberOfBackoutsPerMin|NumberOfTimeoutsPerMin|CPUTimeInms|NumberOfMQErrorsPerMin|Status|Display Name|").append("custom_row_availability").append("|").append("custom_row_message").append("\n");
        msgFlowStatus.append(toReturn.toString());
        msgFlowStatus.append("<--table Message Flow Accouting Statistics ends-->\n");

        return msgFlowStatus.toString();
    }

    /**
     * Uses the XPath to retrieve the details of Resource statistics data
     *
     * @param brokerProxy
     * @return
     */
    public String getResourceStatistics(Object brokerProxy, MQQueueManager queueManager) {
        StringBuffer jvmResourceStatus = new StringBuffer();
        StringBuffer toReturn = new StringBuffer();
        // Row 0 holds the attribute names read from the JVM summary node and appended as the
        // trailing columns. Row 1 holds the leading column names. Both the header and the rows are
        // built from these arrays, so their order must stay in step.
        String[][] attributes = {
        	{"UsedMemoryInMB", "CommittedMemoryInMB", "MaxMemoryInMB", "CumulativeGCTimeInSeconds", "CumulativeNumberOfGCCollections"},
            {"ExecutionGroupName", "FreeMemory", "GCPerMin", "GCTime", "Status"}
        };
        try {
            boolean isStatEnabled = isResourceStatisticsEnabled(brokerProxy);
            Document doc = null;
            XPath xPath = null;
            if (isStatEnabled) {
                String topicString = "$SYS/Broker/" + Reflect.on(brokerProxy).call("getName").toString() + "/ResourceStatistics/#/";
                // The topic ends with "/#/" under the broker's name, and this subscription passes
                // 0 where the accounting one passes 2000.
                String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "", 0, "ResourceStatistics", resourceId);
                if ("brokerNotResponding".equalsIgnoreCase(subscriptionResult)) {
					return subscriptionResult;
				}
                doc = MQUtil.convertAsXML(subscriptionResult);
                xPath = XPathFactory.newInstance().newXPath();
            }
			Iterator iterator = allEGsInThisBroker.iterator();
			while (iterator.hasNext()) {
                try {
					Object executionGroup = iterator.next();
					String exeGrpName = Reflect.on(executionGroup).call("getName").toString();
					boolean isexeGrpRunning = ((Boolean) Reflect.on(executionGroup).call("isRunning").get()).booleanValue();
					// Selects the JVM summary node of the current execution group by matching its
					// name inside the XPath literal; only the first match is read.
					NodeList nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/ResourceStatistics[@executionGroupName = '" + exeGrpName + "']/ResourceType[@name ='JVM']/resourceIdentifier[@name = 'summary']").evaluate(doc, XPathConstants.NODESET) : null;
					// FreeMemory, GCPerMin and GCTime are always written as 0, followed by the
					// Running/Stopped status.
					toReturn.append(exeGrpName).append("|0|0|0|").append(isexeGrpRunning ? "Running" : "Stopped").append("|");
					// Values are filled only for a running group whose node was found. For
					// example, a stopped group gives "EG1|0|0|0|Stopped|-|-|-|-|-|".
					if ((isexeGrpRunning) && (nodeList != null) && (nodeList.getLength() > 0)) {
						for (String attr : attributes[0]) {
							toReturn.append(MQUtil.getNodeAttr(attr, nodeList.item(0))).append("|");
						}
					} else {
						for (String attr : attributes[0]) {
						  toReturn.append("-").append("|"); // "-" keeps the column count of the row
                        }
                    }
                   toReturn.append("\n");
               } catch (Exception e) {
      				   AMLog.debug("MQBroker :: getResourceStatistics() :: Exception occured while trying to fetch Execution Group statistics :: Error info - " + e.getMessage());
      					 e.printStackTrace();
      				    return ""; // Exiting the DC in case of an exception
                }
            }
        } catch (Exception e) {
            AMLog.debug("MQBroker :: getJVMResourceStatistics :: error occurred while getting jvm resource status : " + e.getMessage());
            e.printStackTrace();
            return "";
        }
       jvmResourceStatus.append("<--table ExecutionGroup JVM Resource Statistics starts-->\n");
       // The header ends with "|" like every row, e.g.
       // "ExecutionGroupName|FreeMemory|GCPerMin|GCTime|Status|UsedMemoryInMB|...|CumulativeNumberOfGCCollections|".
       jvmResourceStatus.append(FormatUtil.join(attributes[1], "|")).append("|").append(FormatUtil.join(attributes[0], "|")).append("|").append("\n");
       jvmResourceStatus.append(toReturn.toString());
       jvmResourceStatus.append("<--table ExecutionGroup JVM Resource Statistics ends-->\n");
       return jvmResourceStatus.toString();
    }

    @Override
    public String callMain(Properties props) {
        String avaialability = "0";
        String availmess = "am.datacollection.success";
        String custom_dc_error_code = "information";
        String custom_dc_error_message = "Data Collection Successful";
        StringBuffer output = new StringBuffer();
        // getOrDefault supplies -1 when resourceid is absent, and String.valueOf turns either
        // value into text for parseLong.
        resourceId = Long.parseLong(String.valueOf(props.getOrDefault("resourceid", -1)));
        // The static caches are replaced at every collection, so flows from an earlier run or
        // another resource are not read back.
        MQBroker.messageFlowCache = new HashMap<>();
        MQBroker.componentMessageFlowStatStatusMap = new HashMap<>();
        long starttime = System.currentTimeMillis();
        AMLog.info("MQBroker :: callMain :: DC starts for resourceid " + props.getProperty("resourceid") + " at " + System.currentTimeMillis());
        MQConnectionHandler connHandler = null;
        Object brokerProxy = null;
        try {
            // waitFlag true uses the longer retry timeout that connect derives from server
            // configuration.
            brokerProxy = connect(props, true);
            connHandler = new MQConnectionHandler(props);
            // Polling interval in seconds, later divided by 60 in appendMessageFlowDetails to give
            // per-minute rates.
            int pollInterval = NewMonitorUtil.getPollingIntervalInSec(String.valueOf(resourceId));
            String brokerVer = Reflect.on(brokerProxy).call("getBrokerVersion").toString();
            output.append("BrokerVersion").append("=").append(brokerVer).append("\n");
            Map<String, Integer> flowCounter = new HashMap<>();
            flowCounter.put("runningFlowCounter", Integer.valueOf(0));
            flowCounter.put("stoppedFlowCounter", Integer.valueOf(0));
            flowCounter.put("runningEGCounter", Integer.valueOf(0));
            flowCounter.put("stoppedEGCounter", Integer.valueOf(0));

		    // Resource statistics must run first: its enabled check refreshes allEGsInThisBroker,
		    // which the accounting method iterates.
		    String resourceStatistics = getResourceStatistics(brokerProxy, connHandler.getQmanagerConnection()); // Collecting Data via Subscription
		    String accountingStatistics = getAccoutingStatistics(brokerProxy, connHandler.getQmanagerConnection(), pollInterval, flowCounter); // Collecting Data via Subscription

			// Either subscription returning the sentinel discards the collected output and returns
			// only the health and error lines; the finally block still runs.
			if ("brokerNotResponding".equalsIgnoreCase(resourceStatistics) || "brokerNotResponding".equalsIgnoreCase(accountingStatistics)) {
				custom_dc_error_code = "error";
				custom_dc_error_message = "am.mqbroker.not.responding.dc";
				StringBuffer error = new StringBuffer();
				error.append("script_health=1").append("\n");
				error.append("script_health_message=am.mqbroker.not.responding.dc").append("\n");
				error.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
				error.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
				return error.toString();
			}
			output.append(resourceStatistics);
			output.append(accountingStatistics);
			// The flow counts come from appendMessageFlowDetails through flowCounter, and the
			// group counts from getAccoutingStatistics; they stay 0 if that method failed early.
			output.append("TotalMsgFlowsRunning").append("=").append(flowCounter.get("runningFlowCounter")).append("\n");
            output.append("TotalMsgFlowsStopped").append("=").append(flowCounter.get("stoppedFlowCounter")).append("\n");
            output.append("TotalEGRunning").append("=").append(flowCounter.get("runningEGCounter")).append("\n");
            output.append("TotalEGStopped").append("=").append(flowCounter.get("stoppedEGCounter")).append("\n");
		    // Each enabled check queries the broker again, and the accounting check also rebuilds
		    // the shared flow cache.
		    output.append("AccStatEnabled").append("=").append(isAccoutingStatisticsEnabled(brokerProxy)).append("\n");
		    output.append("ResourceStatEnabled").append("=").append(isResourceStatisticsEnabled(brokerProxy)).append("\n");
        } catch (PCFException pcfe) {
            AMLog.debug("MQBroker ::  callMain :: Error in response: ");
            // The exception source is cast to an array of PCF responses, and each one is logged.
            PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
            for (int i = 0; i < responses.length; i++) {
                AMLog.debug(responses[i]);
            }
        } catch (MQException mqe) {
            // Completion code 2 sets availability to "1" with a message chosen by reason code,
            // except reason 2033, which keeps "0". Completion code 1 is only logged.
            if (mqe.completionCode == 2) {
                avaialability = "1";
                if (mqe.reasonCode == 2059) {
                    availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text", new String[]{props.getProperty("Host Name"), props.getProperty("Listener Port")});
                } else if (mqe.reasonCode == 2009) {
                    availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
                } else if (mqe.reasonCode == 2033) {
                    avaialability = "0";
                } else if (mqe.reasonCode == 2397) {
                    availmess = FormatUtil.getString("am.mqseries.ssl.error.text", new String[]{mqe.reasonCode + "", PCFConstants.lookupReasonCode(mqe.reasonCode), DBUtil.getHelpLink()});
                } else {
                    availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text") + FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode + "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) + ")";
                }
            } else if (mqe.completionCode == 1) {
                AMLog.debug("MQBroker ::  callMain :: Warning: mqManager" + props.getProperty("Queue Manager") + " has errors... ReasonCode" + mqe.reasonCode + "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
            }
            AMLog.debug("MQBroker ::  callMain :: Reason code :" + mqe.reasonCode + " Description :" + PCFConstants.lookupReasonCode(mqe.reasonCode));
            mqe.printStackTrace();
        } catch (NoClassDefFoundError ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.webclient.mqseries.classnotfound.text");
            ex.printStackTrace();
        } catch (CMPClassNotFoundException ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.broker.classmissing");
            ex.printStackTrace();
		} catch (BrokerNotRespondingException ex) {
			custom_dc_error_code = "error";
			custom_dc_error_message = FormatUtil.getString("am.mqbroker.not.responding");
			ex.printStackTrace();
		} catch (BrokerDownException ex) {
			// Only this broker exception and completion code 2 change availability; the other
			// failures report through the custom error lines and keep availability "0".
			avaialability = "1";
			availmess = FormatUtil.getString("Broker Down"); // No I18N
			custom_dc_error_code = "error";
			custom_dc_error_message = FormatUtil.getString("am.mqbroker.down");
			ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.ssl.store.notexists.text", new String[]{DBUtil.getHelpLink()});
            ex.printStackTrace();
        } catch (Exception ex) {
            custom_dc_error_code = "error";
            custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");
            ex.printStackTrace();
		} finally {
			disconnect(brokerProxy);
			if (connHandler != null) {
				connHandler.returnConnection();
			}
		}
       // Availability and message lines are written on every path except the early not-responding
       // return. On an error, they follow whatever was appended before the failure, such as the
       // broker version.
       output.append("script_availability").append("=").append(avaialability).append("\n");
       output.append("script_message").append("=").append(availmess).append("\n");
       if (custom_dc_error_code.equals("error")) {
		  output.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
          output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
		}
		long endtime = System.currentTimeMillis();
		AMLog.info("MQBroker :: DC ends for resourceid " + props.getProperty("resourceid") + " at " + System.currentTimeMillis());
		AMLog.info("MQBroker :: callMain ::  DC Time : " + ((endtime - starttime) / 1000L) + " seconds");
		AMLog.info("MQBroker :: callMain ::  output  : " + output);
        return output.toString();
    }

    /**
     * Checks statistics for the flows of each execution group and its applications, libraries and
     * REST APIs. As a side effect it rebuilds messageFlowCache and
     * componentMessageFlowStatStatusMap, and getAccoutingStatistics reads both afterwards. Nested
     * try blocks keep one failing group, component type or component from stopping the rest.
     */
    private boolean isAccoutingStatisticsEnabled(Object brokerProxy) {
        boolean result = false;
        boolean status = false;
        try {
            Enumeration allMessageFlows = null;
            Enumeration allComponents = null;
			List<?> messageFlows = null;
            List<?> components = null;
            // Iterates the list refreshed by isResourceStatisticsEnabled or
            // getExecutionGropStatus; it does not fetch the execution groups itself.
            Iterator iterator = MQBroker.allEGsInThisBroker.iterator();
            while (iterator.hasNext()) {
               	try {
					Object executionGroup = iterator.next();
					String executionGroupName = (String) Reflect.on(executionGroup).call("getName").get();
					allMessageFlows = (Enumeration) Reflect.on(executionGroup).call("getMessageFlows", new Properties()).get();
					if (SecurityUtil.isValid(allMessageFlows)) {
						messageFlows = Collections.list(allMessageFlows);
						AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker :: Component - " + executionGroupName + " :: Message flows - " + messageFlows);
						// Flows directly under the group are cached with the group name as the
						// component name and type GLOBAL, the key getAccoutingStatistics uses for
						// them.
						MQBroker.cacheMessageFlows(executionGroup, executionGroupName, messageFlows, executionGroupName, "GLOBAL", resourceId);
						AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - " + executionGroupName + " :: Message flows - " + messageFlows);
						for (Object messageFlow : messageFlows) {
							status = false;
							// Only these group-level flows can set result to true; flows of
							// applications, libraries and REST APIs record their own status in the
							// map but leave result unchanged.
							boolean isStatisticsEnabled = ((Boolean) Reflect.on(messageFlow).call("getStatisticsEnabled", false).get()).booleanValue();
							if (isStatisticsEnabled) {
								result = true;
								status = true;
							}
							// status is reset for each flow, so every entry holds that flow's own
							// setting.
							MQBroker.componentMessageFlowStatStatusMap.put(messageFlow, status);
						}
					}

					try {
						allComponents = (Enumeration) Reflect.on(executionGroup).call("getApplications", new Properties()).get();
						if (SecurityUtil.isValid(allComponents)) {
							components = Collections.list(allComponents);
							for (Object component : components) {
								try {
									String compName = (String) Reflect.on(component).call("getName").get();
									allMessageFlows = (Enumeration) Reflect.on(component).call("getMessageFlows", new Properties()).get();
									if (SecurityUtil.isValid(allMessageFlows)) {
										status = false;
										messageFlows = Collections.list(allMessageFlows);
										AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker :: Component - " + compName + " :: Message flows - " + messageFlows);
										// Application flows are cached under the application's
										// name with type APPLICATION, and getComponentsFromCache
										// later lists those names.
										MQBroker.cacheMessageFlows(component, executionGroupName, messageFlows, compName, "APPLICATION", resourceId);
										AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - " + compName + " :: Message flows - " + messageFlows);
										for (Object messageFlow : messageFlows) {
											status = false;
											boolean isStatisticsEnabled = ((Boolean) Reflect.on(messageFlow).call("getStatisticsEnabled", false).get()).booleanValue();
											if (isStatisticsEnabled) {
												status = true;
                                            }
											MQBroker.componentMessageFlowStatStatusMap.put(messageFlow, status);
                                        }
                                    }
                                } catch (Exception e) {
									e.printStackTrace();
									AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting individual application message flow stats  : " + e.getMessage());
                                }
                            }
                        }
				    } catch (Exception exception) {
						AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting application stats  : " + exception.getMessage());
					    exception.printStackTrace();
                    }

					try {
						allComponents = (Enumeration) Reflect.on(executionGroup).call("getLibraries", new Properties()).get();
						if (SecurityUtil.isValid(allComponents)) {
							components = Collections.list(allComponents);
							for (Object component : components) {
								try {
									allMessageFlows = (Enumeration) Reflect.on(component).call("getMessageFlows", new Properties()).get();
									if (SecurityUtil.isValid(allMessageFlows)) {
										String compName = (String) Reflect.on(component).call("getName").get();
										messageFlows = Collections.list(allMessageFlows);
										AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker :: Component - " + compName + " :: Message flows - " + messageFlows);
										// Library flows go under type LIBRARY; the name is read
										// only after the flow enumeration is found valid.
										MQBroker.cacheMessageFlows(component, executionGroupName, messageFlows, compName, "LIBRARY", resourceId);
										AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - " + compName + " :: Message flows - " + messageFlows);
										for (Object messageFlow : messageFlows) {
											status = false;
											boolean isStatisticsEnabled = ((Boolean) Reflect.on(messageFlow).call("getStatisticsEnabled", false).get()).booleanValue();
											if (isStatisticsEnabled) {
												status = true;
                                            }
											MQBroker.componentMessageFlowStatStatusMap.put(messageFlow, status);
                                        }
                                    }
                                } catch (Exception e) {
									e.printStackTrace();
									AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting individual library message flow stats  : " + e.getMessage());
                                }
                            }
                        }
				    } catch (Exception exception) {
				        AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting library stats  : " + exception.getMessage());
					    exception.printStackTrace();
                    }

					try {
						allComponents = (Enumeration) Reflect.on(executionGroup).call("getRestApis", new Properties()).get();
						if (SecurityUtil.isValid(allComponents)) {
							components = Collections.list(allComponents);
							for (Object component : components) {
								try {
									allMessageFlows = (Enumeration) Reflect.on(component).call("getMessageFlows", new Properties()).get();
				 					if (SecurityUtil.isValid(allMessageFlows)) {
										String compName = (String) Reflect.on(component).call("getName").get();
										messageFlows = Collections.list(allMessageFlows);
										AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker :: Component - " + compName + " :: Message flows - " + messageFlows);
										// REST API flows go under type REST and are read back with
										// the App_ prefix in getAccoutingStatistics.
										MQBroker.cacheMessageFlows(component, executionGroupName, messageFlows, compName, "REST", resourceId);
										AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: Message flows in MQ Broker from cache :: Component - " + compName + " :: Message flows - " + messageFlows);
										for (Object messageFlow : messageFlows) {
											status = false;
											boolean isStatisticsEnabled = ((Boolean) Reflect.on(messageFlow).call("getStatisticsEnabled", false).get()).booleanValue();
											if (isStatisticsEnabled) {
												status = true;
                                            }
											MQBroker.componentMessageFlowStatStatusMap.put(messageFlow, status);
                                        }
                                    }
                                } catch (Exception e) {
									e.printStackTrace();
									AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting individual Rest API messageflow stats  : " + e.getMessage());
                                }
                            }
                        }
				    } catch (Exception exception) {
				        AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting getRestApis stats  : " + exception.getMessage());
					    exception.printStackTrace();
                    }

				} catch (Exception e) {
					AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred while getting Execution group stats  : " + e.getMessage());
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred  : " + e.getMessage());
			e.printStackTrace();
		}
		AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: result : " + result);
		return result;
	}

	private boolean isResourceStatisticsEnabled(Object brokerProxy) { // only JVM resource statistics are checked
		boolean result = false;
		try {
			Enumeration allEGs = (Enumeration) Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();
			// The execution group list is refreshed here, which makes this method the first writer
			// of allEGsInThisBroker during a callMain run. If getExecutionGroups fails, the
			// previous list stays in place.
			allEGsInThisBroker = Collections.list(allEGs);
			Iterator iterator = allEGsInThisBroker.iterator();
			while (iterator.hasNext()) {
				Object executionGroup = iterator.next();
				boolean isJVMStatEnabled = ((Boolean) Reflect.on(executionGroup).call("getResourceStatisticsEnabled", "JVM").get()).booleanValue(); // NO OUTPUTCOUNT
				if (isJVMStatEnabled) {
					result = true;
					// One group with JVM statistics enabled is enough, so the loop stops at the
					// first match.
					break;
				}
			}
		} catch (Exception e) {
			AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: error occurred  : " + e.getMessage());
		}
		AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: result : " + result);
		return result;
	}

    @Override
    public Properties discover(Properties config) {
        // Discovery delegates to the authentication check, so discovery reports only whether a
        // connection succeeds.
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        String availmess = "Authentication Passed";
        String authentication = "passed";
        Properties authresult = new Properties();
        AMLog.debug("MQBroker ::  CheckAuthentication :: broker Props==>" + props);
        try {
            MQBroker broker = new MQBroker();
            // The proxy is disconnected at once; only the success or failure of connect matters
            // here.
            Object bp = broker.connect(props, false);
            broker.disconnect(bp);
        } catch (NoClassDefFoundError ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.webclient.mqseries.classnotfound.text");
            ex.printStackTrace();
        } catch (CMPClassNotFoundException ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.broker.classmissing");
            ex.printStackTrace();
        } catch (BrokerNotRespondingException ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqbroker.not.responding");
            ex.printStackTrace();
        } catch (BrokerDownException ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqbroker.down");
            ex.printStackTrace();
        } catch (CMPException ex) {
            authentication = "failed";
            // The CMPException message from connect is passed through FormatUtil.getString;
            // connect fills it either with an already formatted message or with the broker's error
            // text.
            availmess = FormatUtil.getString(ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            authentication = "failed";
            availmess = FormatUtil.getString("am.mqseries.error.connection.text");
            ex.printStackTrace();
        }
		authresult.setProperty("authentication", authentication); // No I18N
        authresult.setProperty("error", availmess); // No I18N
		AMLog.debug("MQBroker ::  CheckAuthentication ::  output : " + authresult);
        return authresult;
    }

	// Appends one row per message flow; appOrLibName carries an App_ or Lib_ prefix for flows of
	// App/Library/REST API components, which are passed only when am.mq.broker.app.messageflows.enabled is set
	private void appendMessageFlowDetails(Enumeration<?> allMsgFlowInThisEG, String exeGrpName, StringBuffer msgFlowStatus, int pollInterval, String appOrLibName, Map<String, Integer> flowCounter) {
        Object thisMsgFlow = null;
		boolean isApplication = false;
		boolean isLibrary = false;
        // A null enumeration writes nothing and leaves the counters unchanged.
        if (allMsgFlowInThisEG != null) {
			if (appOrLibName != null) {
				if (appOrLibName.startsWith("App_")) {
					isApplication = true;
				} else if (appOrLibName.startsWith("Lib_")) {
					isLibrary = true;
				}
				// Both prefixes are 4 characters long, so this removes "App_" or "Lib_" and keeps
				// the bare component name for the XPath filters and the row labels.
				appOrLibName = appOrLibName.substring(4, appOrLibName.length());
			}
			Integer runningFlowCounter = flowCounter.get("runningFlowCounter");
			Integer stoppedFlowCounter = flowCounter.get("stoppedFlowCounter");
			// One XPath object is reused for every flow in this enumeration.
			XPath xPath = XPathFactory.newInstance().newXPath();
            while (allMsgFlowInThisEG.hasMoreElements()) {
                try {
					thisMsgFlow = allMsgFlowInThisEG.nextElement();
					boolean isMsgFlowRunning = ((Boolean) Reflect.on(thisMsgFlow).call("isRunning").get()).booleanValue();
					if (isMsgFlowRunning) {
						runningFlowCounter = Integer.valueOf(runningFlowCounter.intValue() + 1);
					} else {
						stoppedFlowCounter = Integer.valueOf(stoppedFlowCounter.intValue() + 1);
					}
					String msgFlowName = Reflect.on(thisMsgFlow).call("getName").toString();

					NodeList nodeList = null;
					// The map is keyed by flow proxy object; a flow not seen by
					// isAccoutingStatisticsEnabled counts as disabled, which skips the XPath
					// query.
					Boolean isStatEnabled = componentMessageFlowStatStatusMap.getOrDefault(thisMsgFlow, false);
					// The component type chooses which extra attribute, ApplicationName or
					// LibraryName, narrows the MessageFlow match; group-level flows match on group
					// and flow name only.
					if (isApplication) {
						nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='" + exeGrpName + "' and @ApplicationName ='" + appOrLibName + "' and @MessageFlowName ='" + msgFlowName + "']").evaluate(accountingStatisticsDoc, XPathConstants.NODESET) : null;
					} else if (isLibrary) {
						nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='" + exeGrpName + "' and @LibraryName ='" + appOrLibName + "' and @MessageFlowName ='" + msgFlowName + "']").evaluate(accountingStatisticsDoc, XPathConstants.NODESET) : null;
					} else {
						nodeList = isStatEnabled ? (NodeList) xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='" + exeGrpName + "' and @MessageFlowName ='" + msgFlowName + "']").evaluate(accountingStatisticsDoc, XPathConstants.NODESET) : null;
					}

					// The first column identifies the row; for example flow F in application A
					// under group EG gives "F#A#EG", and a group-level flow gives "F#EG".
					if (appOrLibName != null) {
						msgFlowStatus.append(msgFlowName + "#" + appOrLibName + "#" + exeGrpName).append("|");
					} else {
						msgFlowStatus.append(msgFlowName + "#" + exeGrpName).append("|");
					}
					msgFlowStatus.append(exeGrpName).append("|");
					// Counts are turned into per-minute rates by integer division. For example, a
					// 300-second poll gives 5 minutes, so 1200 input messages are written as 240,
					// and 7 backouts as 1.
					int pollIntervalInMin = pollInterval / 60;
					if ((isMsgFlowRunning) && (nodeList != null) && (nodeList.getLength() > 0)) {
						int totInputMsg = Integer.parseInt(MQUtil.getNodeAttr("TotalInputMessages", nodeList.item(0)));
						int totMQError = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfMQErrors", nodeList.item(0)));
						int totCommits = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfCommits", nodeList.item(0)));
						int totBackout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfBackouts", nodeList.item(0)));
 						int totTimeout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfTimeOutsWaitingForRepliesToAggregateMessages", nodeList.item(0)));
						int cpuTime = Integer.parseInt(MQUtil.getNodeAttr("TotalCPUTime", nodeList.item(0)));
						
						msgFlowStatus.append(totInputMsg / pollIntervalInMin).append("|");
						msgFlowStatus.append(totMQError).append("|");
						msgFlowStatus.append(totCommits / pollIntervalInMin).append("|");
						msgFlowStatus.append(totBackout / pollIntervalInMin).append("|");
						msgFlowStatus.append(totTimeout / pollIntervalInMin).append("|");
						// TotalCPUTime is divided by 1000, e.g. 25500 becomes 25; the remainder is
						// dropped.
						msgFlowStatus.append(cpuTime / 1000).append("|");
						// The NumberOfMQErrorsPerMin column is always written as 0; the total MQ
						// error count goes in its own column unscaled.
						msgFlowStatus.append("0|");
                    } else {
						// Seven dashes fill the same seven statistic columns when the flow is
						// stopped, statistics are disabled or no matching node was found.
						msgFlowStatus.append("-|-|-|-|-|-|-|");
                    }
					// Row order after the statistics: Status, Display Name (component/flow or just
					// the flow name), availability 1/0 and the availability message, matching the
					// last columns of the header.
					msgFlowStatus.append(isMsgFlowRunning ? "Running" : "Stopped").append("|");

			        if (appOrLibName != null) {
					  msgFlowStatus.append(appOrLibName + "/" + msgFlowName).append("|");
					} else {
					  msgFlowStatus.append(msgFlowName).append("|");
					}	
					// The availability column is "1" for a running flow and "0" for a stopped one.
					msgFlowStatus.append(isMsgFlowRunning ? "1" : "0").append("|");
					msgFlowStatus.append(isMsgFlowRunning ? "Message Flow is Available as the status of the message flow is running" : "Message Flow is not Available as the status of the message flow is stopped ").append("\n");
                } catch (Exception e) {
					AMLog.debug("MQBroker :: appendMessageFlowDetails() :: error occurred while appending message flow stats : " + e.getMessage());
					e.printStackTrace();
                }
            }
			// Totals are written back once after the loop, so flows counted before a later row
			// failed are still kept.
			flowCounter.put("runningFlowCounter", runningFlowCounter);
			flowCounter.put("stoppedFlowCounter", stoppedFlowCounter);
        }
    }

    /**
     * Creates any missing level of the nested cache, then stores every flow under its name. Two
     * flows with the same name in one component leave only the last proxy. A failure is logged and
     * leaves the cache as filled so far.
     */
    public static void cacheMessageFlows(Object componentProxy, String executionGroupName, List<?> messageFlows, String compName, String compType, long resId) {
        try {
            // Each level is created only when SecurityUtil.isValid rejects the existing entry, so
            // a later call for the same group, type or component adds to it.
            if (!SecurityUtil.isValid(messageFlowCache.get(executionGroupName))) {
				messageFlowCache.put(executionGroupName, new HashMap());
            }
            if (!SecurityUtil.isValid(messageFlowCache.get(executionGroupName).get(compType))) {
				messageFlowCache.get(executionGroupName).put(compType, new HashMap());
            }
            if (!SecurityUtil.isValid(messageFlowCache.get(executionGroupName).get(compType).get(compName))) {
				messageFlowCache.get(executionGroupName).get(compType).put(compName, new HashMap());
            }
            for (Object messageFlow : messageFlows) {
                String messageFlowName = (String) Reflect.on(messageFlow).call("getName").get();
				// The proxy is stored as the value so later readers get the full flow object, not
				// just its name.
				messageFlowCache.get(executionGroupName).get(compType).get(compName).put(messageFlowName, messageFlow);
            }
        } catch (Exception e) {
			AMLog.debug("MQUtil :: checkAndUpdateMessageFlowCache() :: Exception occured while trying to update message flow cache :: Resource ID - " + resId + " :: component name - " + compName + " :: Message flows - " + messageFlows + " :: Message flows from cache - " + messageFlowCache + " :: Error message - " + e.getMessage());
			e.printStackTrace();
        }
    }

    /**
	 * Fetches the complete message flow objects from the Cache
     *
     * @param resId
     * @param executionGroupName
     * @param compName
     * @param compType
     * @return
     */
    public static List<Object> getMessageFlowsFromCache(Long resId, String executionGroupName, String compName, String compType) {
        // A missing group or component name raises NullPointerException, which is caught here, so
        // the caller gets an empty list. The result is a new ArrayList of the cached proxies, in
        // the inner HashMap's order.
        try {
            if (SecurityUtil.isValid(messageFlowCache.get(executionGroupName).get(compType))) {
				Collection messageFlows = messageFlowCache.get(executionGroupName).get(compType).get(compName).values();
				return new ArrayList(messageFlows);
            }
        } catch (Exception e) {
        	e.printStackTrace();
	        AMLog.debug("MQUtil :: getMessageFlowsFromCache() :: Exception occured while trying to get message flows from cache :: Execution group - " 
			+ executionGroupName + " :: Component name - " + compName + " :: Message flow cache - " + messageFlowCache + " :: Error message - " + e.getMessage());
        }
        return new ArrayList();
    }

    /**
     * Fetches complete set of components of the particular type from the Cache
     *
     * @param resId
     * @param executionGroupName
     * @param compType
     * @return
     */
    public static List<String> getComponentsFromCache(Long resId, String executionGroupName, String compType) {
        // Returns the component names cached under this group and type, or an empty list when the
        // group is unknown or the type entry fails SecurityUtil.isValid.
        try {
            if (SecurityUtil.isValid(messageFlowCache.get(executionGroupName).get(compType))) {
				Collection messageFlows = messageFlowCache.get(executionGroupName).get(compType).keySet();
				return new ArrayList(messageFlows);
            }
        } catch (Exception e) {
        	e.printStackTrace();
	        AMLog.debug("MQUtil :: getComponentsFromCache() :: Exception occured while trying to get components from cache :: Error message - " + e.getMessage());
        }
        return new ArrayList();
    }

}
