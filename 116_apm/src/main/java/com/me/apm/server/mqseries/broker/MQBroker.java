/*
 * Collects monitoring data from an integration broker through its administration proxy API, which
 * is loaded by reflection from a jar, and renders it as "key=value" lines and pipe-delimited
 * tables. connect picks the jar and the connection-parameter class from the "v10" property, builds
 * a BrokerProxy and checks that the broker has populated it. It also tracks consecutive
 * non-responses per resource in a static counter shared by all instances. callMain connects, then
 * runs getAccoutingStatistics, then getResourceStatistics, filling one counter map along the way,
 * and always disconnects afterwards. getAccoutingStatistics must run first because it stores the
 * parsed accounting XML in an instance field that appendMessageFlowDetails queries. discover and
 * CheckAuthentication reuse connect without waiting, only to validate the settings.
 */
package com.me.apm.server.mqseries.broker;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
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
 * Serves as both the data-collection entry point (callMain, from CustomDCInf) and the connection
 * check used at discovery (discover/CheckAuthentication, from DiscoveryInterface).
 */
public class MQBroker implements CustomDCInf, DiscoveryInterface {

	/**
	 * Counts, per resource id, consecutive connect attempts in which the broker did not respond.
	 * connect adds one per failure, removes the entry after a successful connect, and throws
	 * BrokerDownException once the stored count exceeds 3. Being static, the counts are shared by
	 * every MQBroker instance, including the throwaway instances created by CheckAuthentication.
	 */
	public static Hashtable<Integer, Integer> brokerDownCounter = new Hashtable<Integer, Integer>();

	Enumeration<?> allMsgFlowInThisEG = null;
	Enumeration<?> allMsgFlowInThisApplication = null;
	Enumeration<?> allMsgFlowInThisLibrary = null;
	Enumeration<?> allMsgFlowInThisRestAPI = null;

	/**
	 * Parsed accounting-statistics message. getAccoutingStatistics sets it, and only when
	 * statistics are enabled; appendMessageFlowDetails evaluates its XPath queries against it only
	 * in that same case.
	 */
	private Document accountingStatisticsDoc = null;

	/**
	 * Connecting JAVA application to broker
	 * 
	 * @param props
	 *            Broker connection parameters
	 * @param waitFlag
	 *            waiting for broker response if true wait otherwise throw
	 *            exception immediately
	 * @return Broker intance
	 * @throws BrokerDownException
	 * @throws CMPClassNotFoundException
	 * @throws CMPException
	 * @throws BrokerNotRespondingException
	 */
	public Object connect(final Properties props, final boolean waitFlag) throws BrokerDownException, CMPClassNotFoundException, CMPException, BrokerNotRespondingException {
		// Declared outside the try so that the catch blocks can disconnect a proxy that was
		// created before the failure.
		Object brokerProxy = null;
		try {
			Object bcp = null;
			String jarPath = null;
			// A missing "v10" property counts as "false" and selects the ConfigManagerProxy jar.
			// Only "true" (in any case) selects the IntegrationAPI jar.
			if (props.getProperty("v10", "false").equalsIgnoreCase("false")) {
				// The jar is resolved under jre/lib/ext of the current working directory. If it is
				// absent, CMPClassNotFoundException is thrown before any class is loaded.
				jarPath = new File(".").getCanonicalPath() + File.separator + "jre" + File.separator + "lib" + File.separator + "ext" + File.separator
						+ "ConfigManagerProxy.jar";
				if (!(new File(jarPath).exists())) {
					throw new CMPClassNotFoundException();
				}
				final JarLoader jarLoader = new JarLoader(jarPath);
				// The jar loader becomes this thread's context class loader and stays set after
				// connect returns.
				Thread.currentThread().setContextClassLoader(jarLoader);
				// The constructor receives host, listener port and queue manager. A non-numeric
				// port makes parseInt throw, and the generic catch below turns that into the
				// "correct port" CMPException.
				bcp = Reflect
						.on(jarLoader.loadClass(new String("com.ibm.broker.config.proxy.MQBrokerConnectionParameters")))
						.create(new Object[] { props.getProperty("Host Name"), Integer.parseInt(props.getProperty("Listener Port")),
								props.getProperty("Queue Manager") }).get();
				// The channel is applied only when the property exists. The other arguments are
				// passed as empty strings, two -1 values and an empty byte array.
				if (props.getProperty("Server Connection Channel") != null) {
					Reflect.on(bcp).call("setAdvancedConnectionParameters",
							new Object[] { props.getProperty("Server Connection Channel"), "", "", -1, -1, new byte[0] });
				}
				// If a credential setter fails with NoSuchMethodException, the jar cannot
				// authenticate, and that is reported as a missing-class error. Any other failure
				// is printed and ignored, so the connection continues without those credentials.
				if (props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true")) {
					try {
						Reflect.on(bcp).call("setConnectionUserid", new Object[] { props.getProperty("brokerusername") });
						Reflect.on(bcp).call("setConnectionPassword", new Object[] { props.getProperty("brokerpassword") });
					} catch (final Exception e) {
						e.printStackTrace();
						if (e.toString().contains("NoSuchMethodException")) {
							throw new CMPClassNotFoundException();
						}
					}
				}
				// Both branches finish the same way: BrokerProxy.getInstance is called with the
				// parameter object built above.
				brokerProxy = Reflect.on(jarLoader.loadClass(new String("com.ibm.broker.config.proxy.BrokerProxy"))).call("getInstance", new Object[] { bcp })
						.get();

			} else if (props.getProperty("v10", "false").equalsIgnoreCase("true")) {
				jarPath = new File(".").getCanonicalPath() + File.separator + "jre" + File.separator + "lib" + File.separator + "ext" + File.separator
						+ "IntegrationAPI.jar";
				if (!(new File(jarPath).exists())) {
					throw new CMPClassNotFoundException();
				}
				final JarLoader jarLoader = new JarLoader(jarPath);
				Thread.currentThread().setContextClassLoader(jarLoader);
				// The credential constructor is used only when authentication is on and the
				// username is not the empty string; a null username still takes this branch. In
				// this branch the port comes from "BrokerPort", not from "Listener Port".
				if (props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true") && !"".equals(props.getProperty("brokerusername"))) {
					bcp = Reflect
							.on(jarLoader.loadClass(new String("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters")))
							.create(new Object[] { props.getProperty("Host Name"), Integer.parseInt(props.getProperty("BrokerPort")),
									props.getProperty("brokerusername"), props.getProperty("brokerpassword"), false }).get();
				} else {
					bcp = Reflect
							.on(jarLoader.loadClass(new String("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters")))
							.create(new Object[] { props.getProperty("Host Name"), Integer.parseInt(props.getProperty("BrokerPort")) }).get();
				}
				// Both the authenticated and the anonymous parameter objects get the same advanced
				// settings of -1, -1.
				Reflect.on(bcp).call("setAdvancedConnectionParameters", new Object[] { -1, -1 });
				brokerProxy = Reflect.on(jarLoader.loadClass(new String("com.ibm.broker.config.proxy.BrokerProxy"))).call("getInstance", new Object[] { bcp })
						.get();
			}
			StartUtil.printStr("MQBroker :: connect :: connected to broker queue manager");
			// Retry characteristics are set only for callers that wait (callMain passes true).
			// CheckAuthentication passes false, so no retry is configured and the populated check
			// does not wait.
			if (waitFlag) {
				Reflect.on(brokerProxy).call("setRetryCharacteristics", new Object[] { 15000L });
			}
			// Whether the proxy has been populated by the broker is the only test of
			// responsiveness. A false result sends control into the counter logic below.
			boolean brokerIsResponding = (Boolean) Reflect.on(brokerProxy).call("hasBeenPopulatedByBroker", new Object[] { waitFlag }).get();

			// Stays -1 when no "resourceid" is given. Such attempts are never recorded in
			// brokerDownCounter, so they always end in BrokerNotRespondingException, never in
			// BrokerDownException.
			int resourceId = -1;
			if (props.getProperty("resourceid") != null) {
				resourceId = Integer.parseInt(props.getProperty("resourceid"));
			}
			if (!brokerIsResponding) {
				StartUtil.printStr("MQBroker :: connect :: no response from broker");

				// Trace for one resource failing again and again: attempts 1 to 4 store 1, 2, 3
				// and 4 and throw BrokerNotRespondingException. The 5th attempt finds 4 > 3,
				// disconnects and throws BrokerDownException without incrementing further.
				if (brokerDownCounter.get(resourceId) != null && brokerDownCounter.get(resourceId) > 3) {
					disconnect(brokerProxy);
					StartUtil.printStr("MQBroker :: connect :: Broker is not responding three times it seems broker is down");
					throw new BrokerDownException("Broker Down");
				}
				StartUtil.printStr("MQBroker :: connect :: Broker is not responding first time. resource id added to brokerDownCounter");
				if (resourceId != -1) {
					int count = brokerDownCounter.get(resourceId) != null ? brokerDownCounter.get(resourceId) : 0;
					brokerDownCounter.put(resourceId, ++count);
				}
				// The proxy is disconnected before throwing, so a failed check does not leave it
				// connected.
				disconnect(brokerProxy);
				throw new BrokerNotRespondingException("Broker Not Responding");
			}
			StartUtil.printStr("MQBroker :: connect :: connected to broker");
			// A successful, responding connect resets the failure history, so a later outage
			// starts counting from 1 again.
			if (brokerDownCounter.get(resourceId) != null) {
				brokerDownCounter.remove(resourceId);
				StartUtil.printStr("MQBroker :: connect :: Broker is up  resource id removed from brokerDownCounter");
			}
		} catch (final ReflectException e) {
			// The full stack trace is rendered into a string so that the class names and messages
			// of nested causes, not only the top-level message, can be matched.
			disconnect(brokerProxy);
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			final String error = result.toString();
			StartUtil.printStr("MQBroker :: connect :: Reflection error occured  cause : " + error);
			// Missing classes inside the loaded jar, including its Jetty dependency check, are
			// reported as CMPClassNotFoundException, just like a missing jar.
			if (error.contains("NoClassDefFoundError") || error.contains("ClassNotFoundException") || error.contains("checkJettyMissingClass")) {
				throw new CMPClassNotFoundException();
			} else if (error.contains("A broker has not been defined on queue manager")) {
				throw new CMPException(FormatUtil.getString("am.mqseries.broker.notdefined"));
			} else if (error.contains("ConfigManagerProxyLoggedMQException") || error.contains("ConfigManagerProxyLoggedException")) {
				// The text after the proxy's logged-exception class name is taken as the message.
				// Two characters are skipped and the text stops at the next newline. Example:
				// "...ConfigManagerProxyLoggedException: Bad host\n\tat ..." yields "Bad host".
				final String excClass = (error.indexOf("ConfigManagerProxyLoggedMQException") != -1) ? "ConfigManagerProxyLoggedMQException"
						: "ConfigManagerProxyLoggedException";
				final String logException = error.substring(error.indexOf(excClass) + excClass.length());
				// When the class name ends the trace text, logException is empty and the
				// ReflectException's own message is used instead.
				final String exMsg = !"".equals(logException) ? logException.substring(2, logException.indexOf("\n")) : e.getMessage();
				throw new CMPException(exMsg);
			} else {
				throw new CMPException(e.getMessage());
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			throw new CMPClassNotFoundException();
		} catch (BrokerNotRespondingException e) {
			throw e;
		} catch (BrokerDownException e) {
			throw e;
		} catch (final Exception e) {
			disconnect(brokerProxy);
			e.printStackTrace();
			// Class-loading problems wrapped in other exceptions are recognised from the
			// exception's string form, with the same markers used for the ReflectException case.
			if (e.toString().contains("NoClassDefFoundError") || e.toString().contains("ClassNotFoundException") || e.toString().contains("checkJettyMissingClass")) {
				throw new CMPClassNotFoundException();
			} else if (e.toString().contains("NumberFormatException")) {
				throw new CMPException(FormatUtil.getString("am.mqseries.broker.correctport.text"));
			} else {
				StartUtil.printStr("MQBroker :: connect :: Exception :" + e.toString());
				e.printStackTrace();
				throw new CMPException(e.getMessage());
			}
		}
		return brokerProxy;
	}

	/**
	 * Disconnecting from broker
	 * 
	 * @param brokerProxy
	 *            Broker connection
	 */
	public void disconnect(Object brokerProxy) {
		try {
			// A null proxy, e.g. when connect failed before creating one, makes this a no-op. That
			// lets callMain call it unconditionally in its finally block.
			if (brokerProxy != null) {
				StartUtil.printStr("MQBroker :: disconnect :: calling disconnect...");
				// disconnect is invoked twice in a row on the same proxy.
				Reflect.on(brokerProxy).call("disconnect");
				StartUtil.printStr("MQBroker :: disconnect :: calling again disconnect...");
				Reflect.on(brokerProxy).call("disconnect");
			}
		} catch (Exception e) {
			StartUtil.printStr("MQBroker :: disconnect :: Erorr occurred while disconnecting broker " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Collecting execution group status of the given broker
	 * 
	 * @param brokerProxy
	 *            Broker connection
	 * @return execution group status
	 */
	public String getExecutionGropStatus(Object brokerProxy) {
		// If listing execution groups fails, the exception is logged and the empty buffer is
		// returned. No count lines are produced in that case.
		final StringBuffer exeGrpStatus = new StringBuffer();
		try {
			final Enumeration<?> allEGsInThisBroker = (Enumeration<?>) Reflect.on(brokerProxy).call("getExecutionGroups", new Object[] { new Properties() })
					.get();
			Object thisEG = null;
			boolean isRunning = false;
			int runningEGCounter = 0;
			int stoppedEGCounter = 0;
			while (allEGsInThisBroker.hasMoreElements()) {
				thisEG = allEGsInThisBroker.nextElement();
				// isRunning is read through its string form, so any value whose text is not "true"
				// counts as stopped.
				isRunning = Boolean.parseBoolean(Reflect.on(thisEG).call("isRunning").toString());
				if (isRunning) {
					runningEGCounter++;
				} else {
					stoppedEGCounter++;
				}
			}
			// Output is two "key=value" lines, e.g. "TotalEGRunning=3\nTotalEGStopped=1\n".
			exeGrpStatus.append("TotalEGRunning").append("=").append(runningEGCounter).append("\n");
			exeGrpStatus.append("TotalEGStopped").append("=").append(stoppedEGCounter).append("\n");
		} catch (Exception e) {
			StartUtil.printStr("MQBroker :: getExecutionGropStatus :: error occurred while getting execution grop status : " + e.getMessage());
			e.printStackTrace();
		}
		return exeGrpStatus.toString();
	}

	/**
	 * Collecting message flow status of the given broker
	 * 
	 * @param brokerProxy
	 *            Broker connection
	 * @return message flow status
	 */
	public String getMessageFlowStatus(Object brokerProxy) {
		final StringBuffer msgFlowStatus = new StringBuffer();
		try {
			final Enumeration<?> allEGsInThisBroker = (Enumeration<?>) Reflect.on(brokerProxy).call("getExecutionGroups", new Object[] { new Properties() })
					.get();
			Enumeration<?> allMsgFlowInThisEG = null;
			Enumeration<?> allApplicationsInThisEG = null;
			Enumeration<?> allLibrariesInThisEG = null;
			Enumeration<?> allRestAPIsInThisEG = null;
			Enumeration<?> allMsgFlowInThisApplication = null;
			Enumeration<?> allMsgFlowInThisLibrary = null;
			Enumeration<?> allMsgFlowInThisRestAPI = null;
			Object thisExeGrp = null;
			Object thisApplication = null;
			Object thisLibrary = null;
			Object thisRestAPI = null;
			// The map must hold both counter keys before checkMessageFlowRunning is called,
			// because that method unboxes them directly.
			final Map<String, Integer> flowCounter = new HashMap<String, Integer>();
			flowCounter.put("runningFlowCounter", 0);
			flowCounter.put("stoppedFlowCounter", 0);
			while (allEGsInThisBroker.hasMoreElements()) {
				thisExeGrp = Reflect.on(allEGsInThisBroker.nextElement()).get();
				allMsgFlowInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getMessageFlows", new Object[] { new Properties() }).get();
				// Flows deployed directly in the group are always counted. Flows inside
				// applications, libraries and REST APIs are added only when the server setting
				// below is enabled.
				checkMessageFlowRunning(allMsgFlowInThisEG, flowCounter);
				if (DBUtil.getServerConfigValueasBoolean("am.mq.broker.app.messageflows.enabled")) {
					allApplicationsInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getApplications", new Object[] { new Properties() }).get();
					while (allApplicationsInThisEG.hasMoreElements()) {
						thisApplication = allApplicationsInThisEG.nextElement();
						allMsgFlowInThisApplication = (Enumeration<?>) Reflect.on(thisApplication).call("getMessageFlows", new Object[] { new Properties() })
								.get();
						checkMessageFlowRunning(allMsgFlowInThisApplication, flowCounter);
					}
					allLibrariesInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getLibraries", new Object[] { new Properties() }).get();
					while (allLibrariesInThisEG.hasMoreElements()) {
						thisLibrary = allLibrariesInThisEG.nextElement();
						allMsgFlowInThisLibrary = (Enumeration<?>) Reflect.on(thisLibrary).call("getMessageFlows", new Object[] { new Properties() }).get();
						checkMessageFlowRunning(allMsgFlowInThisLibrary, flowCounter);
					}
					allRestAPIsInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getRestApis", new Object[] { new Properties() }).get();
					while (allRestAPIsInThisEG.hasMoreElements()) {
						thisRestAPI = allRestAPIsInThisEG.nextElement();
						allMsgFlowInThisRestAPI = (Enumeration<?>) Reflect.on(thisRestAPI).call("getMessageFlows", new Object[] { new Properties() }).get();
						checkMessageFlowRunning(allMsgFlowInThisRestAPI, flowCounter);
					}
				}
			}
			// The totals cover every execution group, because the same map is passed for every
			// container.
			msgFlowStatus.append("TotalMsgFlowsRunning").append("=").append(flowCounter.get("runningFlowCounter")).append("\n");
			msgFlowStatus.append("TotalMsgFlowsStopped").append("=").append(flowCounter.get("stoppedFlowCounter")).append("\n");
		} catch (Exception e) {
			StartUtil.printStr("MQBroker :: getMessageFlowStatus :: error occurred while getting message flow status : " + e.getMessage());
			e.printStackTrace();
		}
		return msgFlowStatus.toString();
	}

	/**
	 * Iterating each message flow and checking the status of the message flow
	 * 
	 * @param allMsgFlows
	 *            all message flows of execution group
	 * @param flowCounter
	 *            message flow count holder
	 */
	private void checkMessageFlowRunning(Enumeration<?> allMsgFlows, Map flowCounter) {
		Object thisMsgFlow = null;
		boolean isMsgFlowRunning = false;
		// Integer values are immutable, so the incremented totals are local copies and must be
		// written back to the map after the loop. A missing key would fail on the first increment.
		Integer runningFlowCounter = (Integer) flowCounter.get("runningFlowCounter");
		Integer stoppedFlowCounter = (Integer) flowCounter.get("stoppedFlowCounter");
		// An empty enumeration leaves both counts unchanged.
		while (allMsgFlows.hasMoreElements()) {
			thisMsgFlow = allMsgFlows.nextElement();
			isMsgFlowRunning = (Boolean) Reflect.on(thisMsgFlow).call("isRunning").get();
			if (isMsgFlowRunning) {
				runningFlowCounter++;
			} else {
				stoppedFlowCounter++;
			}
		}
		flowCounter.put("runningFlowCounter", runningFlowCounter);
		flowCounter.put("stoppedFlowCounter", stoppedFlowCounter);
	}

	/**
	 * Collecting accounting statistic details of the given broker
	 * 
	 * @param brokerProxy
	 *            Broker connection
	 * @param queueManager
	 *            Queuemanager connection
	 * @return accounting statistics
	 */
	public String getAccoutingStatistics(Object brokerProxy, MQQueueManager queueManager, int pollInterval, Map<String, Integer> flowCounter) {
		final StringBuffer msgFlowStatus = new StringBuffer();
		// The result is wrapped in table start and end markers and has a header of 13
		// pipe-separated columns. Each row written by appendMessageFlowDetails has the same 13
		// fields.
		msgFlowStatus.append("<--table ").append("Message Flow Accouting Statistics").append(" starts-->").append("\n");
		try {
			msgFlowStatus.append("MessageFlowName|")
					.append("ExecutionGroupName|")
					.append("NumberOfInputMessagesPerMin|")
					.append("TotalNumberOfMQErrors|")
					.append("NumberOfCommitsPerMin|")
					.append("NumberOfBackoutsPerMin|")
					.append("NumberOfTimeoutsPerMin|")
					.append("CPUTimeInms|")
					.append("NumberOfMQErrorsPerMin|")
					.append("Status")
					.append("|")
					.append("Display Name")
					.append("|")
					.append("custom_row_availability")
					.append("|")
					.append("custom_row_message")
					.append("\n");

			String topicString = "";
			String subscriptionResult = "";

			// The statistics topic is subscribed to only if at least one flow has statistics
			// enabled. Otherwise every row gets "-" placeholders in the statistics columns.
			final boolean isStatEnabled = isAccoutingStatisticsEnabled(brokerProxy);
			if (isStatEnabled) {
				// The topic is built from the broker name, e.g. broker "BRK1" gives
				// "$SYS/Broker/BRK1/StatisticsAccounting/Archive/#".
				topicString = "$SYS/Broker/" + Reflect.on(brokerProxy).call("getName").toString() + "/StatisticsAccounting/Archive/#";
				subscriptionResult = MQUtil.subscribe(queueManager, topicString, "", 2000, "AccoutingStatistics");
				// This sentinel is returned bare, without the table markers, so that callMain can
				// recognise it by comparing the whole string.
				if ("brokerNotResponding".equalsIgnoreCase(subscriptionResult)) {
					return subscriptionResult;
				}
				// Stored in the field rather than a local because appendMessageFlowDetails reads
				// it for every flow. This assignment therefore has to happen before the
				// execution-group walk below.
				accountingStatisticsDoc = MQUtil.convertAsXML(subscriptionResult);
			}

			final Enumeration<?> allEGsInThisBroker = (Enumeration<?>) Reflect.on(brokerProxy).call("getExecutionGroups", new Object[] { new Properties() })
					.get();
			Enumeration<?> allMsgFlowInThisEG = null;
			Enumeration<?> allMsgFlowInThisApplication = null;
			Enumeration<?> allMsgFlowInThisLibrary = null;
			Enumeration<?> allMsgFlowInThisAPI = null;
			Enumeration<?> allApplicationsInThisEG = null;
			Enumeration<?> allLibrariesInThisEG = null;
			Enumeration<?> allRestApisInThisEG = null;
			Object thisExeGrp = null;
			Object thisApplication = null;
			Object thisLibrary = null;
			Object thisRestAPI = null;
			int runningEGCounter = 0;
			int stoppedEGCounter = 0;
			boolean isRunning = false;
			while (allEGsInThisBroker.hasMoreElements()) {
				thisExeGrp = allEGsInThisBroker.nextElement();
				// Execution-group running and stopped totals are counted during the same walk that
				// emits flow rows. They are stored in flowCounter only after the walk finishes.
				isRunning = Boolean.parseBoolean(Reflect.on(thisExeGrp).call("isRunning").toString());
				if (isRunning) {
					runningEGCounter++;
				} else {
					stoppedEGCounter++;
				}
				final String exeGrpName = Reflect.on(thisExeGrp).call("getName").toString();
				allMsgFlowInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getMessageFlows", new Object[] { new Properties() }).get();

				// A null container name marks flows deployed directly in the group. Their rows
				// have no application or library part.
				appendMessageFlowDetails(allMsgFlowInThisEG, exeGrpName, isStatEnabled, msgFlowStatus, pollInterval, null, flowCounter);
				if (DBUtil.getServerConfigValueasBoolean("am.mq.broker.app.messageflows.enabled")) {
					allApplicationsInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getApplications", new Object[] { new Properties() }).get();
					// Unlike in getMessageFlowStatus, each container enumeration is null-checked
					// before it is iterated.
					if (allApplicationsInThisEG != null) {
						while (allApplicationsInThisEG.hasMoreElements()) {
							thisApplication = allApplicationsInThisEG.nextElement();
							final String appName = Reflect.on(thisApplication).call("getName").toString();
							allMsgFlowInThisApplication = (Enumeration<?>) Reflect.on(thisApplication).call("getMessageFlows", new Object[] { new Properties() })
									.get();
							appendMessageFlowDetails(allMsgFlowInThisApplication, exeGrpName, isStatEnabled, msgFlowStatus, pollInterval, "App_" + appName,
									flowCounter);
						}
					}
					allLibrariesInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getLibraries", new Object[] { new Properties() }).get();
					if (allLibrariesInThisEG != null) {
						while (allLibrariesInThisEG.hasMoreElements()) {
							thisLibrary = allLibrariesInThisEG.nextElement();
							final String libName = Reflect.on(thisLibrary).call("getName").toString();
							allMsgFlowInThisLibrary = (Enumeration<?>) Reflect.on(thisLibrary).call("getMessageFlows", new Object[] { new Properties() })
									.get();
							appendMessageFlowDetails(allMsgFlowInThisLibrary, exeGrpName, isStatEnabled, msgFlowStatus, pollInterval, "Lib_" + libName,
									flowCounter);
						}
					}
					allRestApisInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getRestApis", new Object[] { new Properties() }).get();
					if (allRestApisInThisEG != null) {
						while (allRestApisInThisEG.hasMoreElements()) {
							thisRestAPI = allRestApisInThisEG.nextElement();
							final String apiName = Reflect.on(thisRestAPI).call("getName").toString();
							allMsgFlowInThisAPI = (Enumeration<?>) Reflect.on(thisRestAPI).call("getMessageFlows", new Object[] { new Properties() }).get();
							// REST API flows are passed with the "App_" prefix.
							// appendMessageFlowDetails therefore matches them by the
							// ApplicationName attribute and marks them like application flows.
							appendMessageFlowDetails(allMsgFlowInThisAPI, exeGrpName, isStatEnabled, msgFlowStatus, pollInterval, "App_" + apiName, flowCounter);
						}
					}
				}

			}
			// If an exception interrupts the walk, these puts are skipped and the map keeps the
			// execution-group counts it already had, which are zero when called from callMain.
			flowCounter.put("runningEGCounter", runningEGCounter);
			flowCounter.put("stoppedEGCounter", stoppedEGCounter);
		} catch (Exception e) {
			AMLog.debug("MQBroker :: getAccoutingStatistics :: error occurred while getting accouting statistics: " + e.getMessage());
			e.printStackTrace();
		}
		// The end marker is appended even after an exception, so a partial table is still closed.
		msgFlowStatus.append("<--table ").append("Message Flow Accouting Statistics").append(" ends-->").append("\n");
		return msgFlowStatus.toString();
	}

	/**
	 * Collecting resource statistics of the given broker
	 * 
	 * @param brokerProxy
	 *            Broker connection
	 * @param queueManager
	 *            Queuemanager connection
	 * @return resource statistics
	 */
	public String getResourceStatistics(Object brokerProxy, MQQueueManager queueManager) {
		final StringBuffer jvmResourceStatus = new StringBuffer();
		// The table has 10 columns: five JVM attributes read from the statistics message, then the
		// group name, three fixed fields and the status.
		jvmResourceStatus.append("<--table ").append("ExecutionGroup JVM Resource Statistics").append(" starts-->").append("\n");
		try {
			final String[][] attributes = { { "UsedMemoryInMB", "CommittedMemoryInMB", "MaxMemoryInMB", "CumulativeGCTimeInSeconds",
					"CumulativeNumberOfGCCollections" }, { "ExecutionGroupName", "FreeMemory", "GCPerMin", "GCTime",
					"Status" } };

			jvmResourceStatus.append(FormatUtil.join(attributes[0], "|")).append("|");
			jvmResourceStatus.append(FormatUtil.join(attributes[1], "|")).append("\n");
			Document doc = null;
			XPath xPath = null;
			// As with accounting statistics, the subscription and XML parsing happen only when at
			// least one group has JVM resource statistics enabled. Otherwise doc and xPath stay
			// null and are never used.
			final boolean isStatEnabled = isResourceStatisticsEnabled(brokerProxy);
			if (isStatEnabled) {
				final String topicString = "$SYS/Broker/" + Reflect.on(brokerProxy).call("getName").toString()
						+ "/ResourceStatistics/#/";
				// This subscription passes 0 where the accounting subscription passes 2000.
				final String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "", 0, "ResourceStatistics");
				if ("brokerNotResponding".equalsIgnoreCase(subscriptionResult)) {
					return subscriptionResult;
				}
				doc = MQUtil.convertAsXML(subscriptionResult);
				xPath = XPathFactory.newInstance().newXPath();
			}
			final Enumeration<?> allEGsInThisBroker = (Enumeration<?>) Reflect.on(brokerProxy).call("getExecutionGroups", new Object[] { new Properties() })
					.get();
			Object thisExeGrp = null;
			while (allEGsInThisBroker.hasMoreElements()) {
				thisExeGrp = allEGsInThisBroker.nextElement();
				// The try is per group: an exception for one group is printed and the loop moves
				// on to the next.
				try {
					final String exeGrpName = Reflect.on(thisExeGrp).call("getName").toString();
					final boolean isexeGrpRunning = (Boolean) Reflect.on(thisExeGrp).call("isRunning").get();
					NodeList nodeList = null;
					if (isStatEnabled) {
						// The query selects the JVM "summary" identifier under the
						// ResourceStatistics element whose executionGroupName equals this group's
						// name. Only the first match is read.
						nodeList = (NodeList) xPath
								.compile("/MQResult/ResourceStatistics[@executionGroupName = '"
										+ exeGrpName + "']/ResourceType[@name ='JVM']/resourceIdentifier[@name = 'summary']")
								.evaluate(doc, XPathConstants.NODESET);
					}
					// Stopped groups, groups without a matching node, and all groups when
					// statistics are disabled get "-" for each of the five JVM columns.
					if (isexeGrpRunning && nodeList != null && nodeList.getLength() > 0) {
						for (final String attr : attributes[0]) {
							jvmResourceStatus.append(MQUtil.getNodeAttr(attr, nodeList.item(0))).append("|");
						}
					} else {
						for (final String attr : attributes[0]) {
							jvmResourceStatus.append("-").append("|");
						}
					}
					jvmResourceStatus.append(exeGrpName).append("|");
					// FreeMemory, GCPerMin and GCTime are always written as 0.
					jvmResourceStatus.append("0|0|0|");
					jvmResourceStatus.append(isexeGrpRunning ? "Running" : "Stopped");
					jvmResourceStatus.append("\n");
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		} catch (final Exception e) {
			AMLog.debug("MQBroker :: getJVMResourceStatistics :: error occurred while getting jvm resource status : " + e.getMessage());
			e.printStackTrace();
		}
		jvmResourceStatus.append("<--table ").append("ExecutionGroup JVM Resource Statistics").append(" ends-->").append("\n");
		return jvmResourceStatus.toString();
	}

	/**
	 * Main method to collect message flow and resource statistics
	 * 
	 * @param props
	 *            Broker connection parameters
	 * @return data to be stored in to the database
	 */
	@Override
	public String callMain(final Properties props) {
		// Reported as script_availability. It stays "0" unless the broker is found down or an
		// MQException with completion code 2 sets "1".
		String avaialability = "0";
		String availmess = "am.datacollection.success";
		String custom_dc_error_code = "information";
		String custom_dc_error_message = "Data Collection Successful";
		final StringBuffer output = new StringBuffer();
		final long starttime = System.currentTimeMillis();
		AMLog.info("MQBroker :: callMain :: DC starts for resourceid " + props.getProperty("resourceid") + " at " + System.currentTimeMillis());
		MQConnectionHandler connHandler = null;
		Object brokerProxy = null;
		try {
			// Connecting with waitFlag true means a slow broker is waited for. A non-responding
			// broker throws and skips all collection below.
			brokerProxy = connect(props, true);
			connHandler = new MQConnectionHandler(props);
			final String pollInter = DBUtil.getSingleDataFromDB("select pollinterval from AM_ScriptArgs where resourceid = " + props.getProperty("resourceid"));
			// The poll interval is taken from the database and defaults to 300 seconds when no row
			// exists. appendMessageFlowDetails turns it into whole minutes for its per-minute
			// rates.
			final int pollInterval = Integer.parseInt(pollInter != null ? pollInter : "300");
			String brokerVer = Reflect.on(brokerProxy).call("getBrokerVersion").toString();
			output.append("BrokerVersion").append("=").append(brokerVer).append("\n");
			// All four keys are preset because getAccoutingStatistics and its helper read and
			// unbox them before writing.
			final Map<String, Integer> flowCounter = new HashMap<String, Integer>();
			flowCounter.put("runningFlowCounter", 0);
			flowCounter.put("stoppedFlowCounter", 0);
			flowCounter.put("runningEGCounter", 0);
			flowCounter.put("stoppedEGCounter", 0);
			// Accounting statistics must be collected first: this call fills flowCounter, and the
			// totals are appended after both tables.
			String accountingStatistics = getAccoutingStatistics(brokerProxy, connHandler.getQmanagerConnection(), pollInterval, flowCounter);
			if ("brokerNotResponding".equalsIgnoreCase(accountingStatistics)) {
				custom_dc_error_code = "error";
				custom_dc_error_message = "am.mqbroker.not.responding.dc";
				// A broker-not-responding sentinel replaces the table with health lines.
				// Collection still continues with resource statistics.
				output.append("script_health=1\n");
				output.append("script_health_message=am.mqbroker.not.responding.dc").append("\n");
			} else {
				output.append(accountingStatistics);
			}
			String resourceStatistics = getResourceStatistics(brokerProxy, connHandler.getQmanagerConnection());
			if ("brokerNotResponding".equalsIgnoreCase(resourceStatistics)) {
				custom_dc_error_code = "error";
				custom_dc_error_message = "am.mqbroker.not.responding.dc";
				output.append("script_health=1\n");
				output.append("script_health_message=am.mqbroker.not.responding.dc").append("\n");
			} else {
				output.append(resourceStatistics);
			}
			output.append("TotalMsgFlowsRunning").append("=").append(flowCounter.get("runningFlowCounter")).append("\n");
			output.append("TotalMsgFlowsStopped").append("=").append(flowCounter.get("stoppedFlowCounter")).append("\n");
			output.append("TotalEGRunning").append("=").append(flowCounter.get("runningEGCounter")).append("\n");
			output.append("TotalEGStopped").append("=").append(flowCounter.get("stoppedEGCounter")).append("\n");
			// Both enabled checks walk the broker again here; the values found inside the
			// statistics methods are not reused.
			output.append("AccStatEnabled").append("=").append(isAccoutingStatisticsEnabled(brokerProxy)).append("\n");
			output.append("ResourceStatEnabled").append("=").append(isResourceStatisticsEnabled(brokerProxy)).append("\n");
		} catch (final PCFException pcfe) {
			AMLog.debug("MQBroker ::  callMain :: Error in response: ");
			// The PCF exception source is cast to an array of PCF responses, and each response is
			// logged. Availability and messages keep their success defaults.
			final PCFMessage[] responses = (PCFMessage[]) pcfe.exceptionSource;
			for (int i = 0; i < responses.length; i++) {
				AMLog.debug(responses[i]);
			}
		} catch (final MQException mqe) {
			// Completion code 2 marks the resource unavailable, and the reason code selects the
			// message. Reason code 2033 resets availability to 0 and keeps the success message.
			// Completion code 1 is only logged.
			if (mqe.completionCode == 2) {
				avaialability = "1";
				if (mqe.reasonCode == 2059) {
					availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text", new String[] { props.getProperty("Host Name"), props.getProperty("Listener Port") });
				} else if (mqe.reasonCode == 2009) {
					availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
				} else if (mqe.reasonCode == 2033) {
					avaialability = "0";
				} else if (mqe.reasonCode == 2397) {
					availmess = FormatUtil.getString("am.mqseries.ssl.error.text", new String[] { mqe.reasonCode + "", PCFConstants.lookupReasonCode(mqe.reasonCode),
							DBUtil.getHelpLink() });
				} else {
					availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text") + FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode
							+ "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) + ")";
				}
			} else if (mqe.completionCode == 1) {
				AMLog.debug("MQBroker ::  callMain :: Warning: mqManager" + props.getProperty("Queue Manager") + " has errors... ReasonCode" + mqe.reasonCode + "("
						+ PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
			}
			AMLog.debug("MQBroker ::  callMain :: Reason code :" + mqe.reasonCode + " Description :" + PCFConstants.lookupReasonCode(mqe.reasonCode));
			mqe.printStackTrace();
		} catch (final NoClassDefFoundError ex) {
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
			avaialability = "1";
			// This is the only path besides MQException that reports the resource as unavailable.
			// The other failures only set the custom error code and message.
			availmess = FormatUtil.getString("Broker Down");
			custom_dc_error_code = "error";
			custom_dc_error_message = FormatUtil.getString("am.mqbroker.down");
			ex.printStackTrace();
		} catch (FileNotFoundException ex) {
			custom_dc_error_code = "error";
			custom_dc_error_message = FormatUtil.getString("am.mqseries.ssl.store.notexists.text", new String[] { DBUtil.getHelpLink() });
			ex.printStackTrace();
		} catch (final Exception ex) {
			custom_dc_error_code = "error";
			custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");
			ex.printStackTrace();
		} finally {
			// Runs after success and failure alike. When connect itself threw, brokerProxy and
			// connHandler are null, so neither call does anything.
			disconnect(brokerProxy);
			if (connHandler != null) {
				connHandler.returnConnection();
			}
		}
		output.append("script_availability").append("=").append(avaialability).append("\n");
		output.append("script_message").append("=").append(availmess).append("\n");
		// Error lines are emitted only on failure. The availability and message lines are always
		// present.
		if (custom_dc_error_code.equals("error")) {
			output.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
			output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");
		}
		final long endtime = System.currentTimeMillis();
		AMLog.info("MQBroker :: DC ends for resourceid " + props.getProperty("resourceid") + " at " + System.currentTimeMillis());
		AMLog.info("MQBroker :: callMain ::  DC Time : " + ((endtime - starttime) / 1000) + " seconds");
		AMLog.info("MQBroker :: callMain ::  output  : " + output);
		return output.toString();
	}

	/**
	 * Method to find whether accounting statistics enabled at message flow
	 * level
	 * 
	 * @param brokerProxy
	 *            Broker connection
	 * @return true if statistics is enabled otherwise false
	 */
	private boolean isAccoutingStatisticsEnabled(Object brokerProxy) {
		// Once set to true, the result is never reset. An exception midway returns whatever was
		// found before it.
		boolean result = false;
		try {
			final Enumeration<?> allEGsInThisBroker = (Enumeration<?>) Reflect.on(brokerProxy).call("getExecutionGroups", new Object[] { new Properties() })
					.get();
			Enumeration<?> allMsgFlowInThisEG = null;
			Enumeration<?> allApplicationsInThisEG = null;
			Enumeration<?> allLibrariesInThisEG = null;
			Enumeration<?> allRestAPIsInThisEG = null;
			Enumeration<?> allMsgFlowInThisApplication = null;
			Enumeration<?> allMsgFlowInThisLibrary = null;
			Enumeration<?> allMsgFlowInThisRestAPI = null;
			Object thisExeGrp = null;
			Object thisMsgFlow = null;
			Object thisApplication = null;
			Object thisLibrary = null;
			Object thisRestAPI = null;
			// Scans the flows of each execution group and of its applications, libraries and REST APIs
			while (allEGsInThisBroker.hasMoreElements()) {
				thisExeGrp = allEGsInThisBroker.nextElement();
				allMsgFlowInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getMessageFlows", new Object[] { new Properties() }).get();
				while (allMsgFlowInThisEG.hasMoreElements()) {
					thisMsgFlow = allMsgFlowInThisEG.nextElement();
					// Each flow is asked for its statistics setting with the argument false.
					final boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled", new Object[] { false }).get();
					if (isStatisticsEnabled) {
						result = true;
						// This break leaves only the innermost flow loop. Scanning continues
						// through the remaining containers and groups, so the whole broker is
						// still walked even after a match.
						break;
					}
				}
				// Applications, libraries and REST APIs are scanned here whether or not the server
				// setting for application flows is enabled.
				allApplicationsInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getApplications", new Object[] { new Properties() }).get();
				while (allApplicationsInThisEG.hasMoreElements()) {
					thisApplication = allApplicationsInThisEG.nextElement();
					allMsgFlowInThisApplication = (Enumeration<?>) Reflect.on(thisApplication).call("getMessageFlows", new Object[] { new Properties() }).get();
					while (allMsgFlowInThisApplication.hasMoreElements()) {
						thisMsgFlow = allMsgFlowInThisApplication.nextElement();
						final boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled", new Object[] { false }).get();
						if (isStatisticsEnabled) {
							result = true;
							break;
						}
					}
				}
				allLibrariesInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getLibraries", new Object[] { new Properties() }).get();
				while (allLibrariesInThisEG.hasMoreElements()) {
					thisLibrary = allLibrariesInThisEG.nextElement();
					allMsgFlowInThisLibrary = (Enumeration<?>) Reflect.on(thisLibrary).call("getMessageFlows", new Object[] { new Properties() }).get();
					while (allMsgFlowInThisLibrary.hasMoreElements()) {
						thisMsgFlow = allMsgFlowInThisLibrary.nextElement();
						final boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled", new Object[] { false }).get();
						if (isStatisticsEnabled) {
							result = true;
							break;
						}
					}
				}
				allRestAPIsInThisEG = (Enumeration<?>) Reflect.on(thisExeGrp).call("getRestApis", new Object[] { new Properties() }).get();
				while (allRestAPIsInThisEG.hasMoreElements()) {
					thisRestAPI = allRestAPIsInThisEG.nextElement();
					allMsgFlowInThisRestAPI = (Enumeration<?>) Reflect.on(thisRestAPI).call("getMessageFlows", new Object[] { new Properties() }).get();
					while (allMsgFlowInThisRestAPI.hasMoreElements()) {
						thisMsgFlow = allMsgFlowInThisRestAPI.nextElement();
						final boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled", new Object[] { false }).get();
						if (isStatisticsEnabled) {
							result = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred  : " + e.getMessage());
			e.printStackTrace();
		}
		AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: result : " + result);
		return result;
	}

	/**
	 * Method to find whether resource statistics enabled at execution group
	 * 
	 * @param brokerProxy
	 *            Broker connection
	 * @return true if statistics is enabled otherwise false
	 */
	private boolean isResourceStatisticsEnabled(Object brokerProxy) {
		// True when any execution group has JVM resource statistics enabled. The loop does not
		// stop early.
		boolean result = false;
		try {
			final Enumeration<?> allEGsInThisBroker = (Enumeration<?>) Reflect.on(brokerProxy).call("getExecutionGroups", new Object[] { new Properties() })
					.get();
			Object thisExeGrp = null;
			while (allEGsInThisBroker.hasMoreElements()) {
				thisExeGrp = allEGsInThisBroker.nextElement();
				final boolean isJVMStatEnabled = (Boolean) Reflect.on(thisExeGrp).call("getResourceStatisticsEnabled", new Object[] { "JVM" }).get();
				if (isJVMStatEnabled) {
					result = true;
				}
			}
		} catch (Exception e) {
			AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: error occurred  : " + e.getMessage());
		}
		AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: result : " + result);
		return result;
	}

	/**
	 * DiscoveryInterface callback method to check broker connection
	 * 
	 * @param config
	 *            Broker connection parameters
	 * @return authentication result
	 */
	@Override
	public Properties discover(final Properties config) {
		// Discovery only checks that a connection can be made; it returns the same two properties
		// as CheckAuthentication.
		final Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Checking authentication of the given credential to broker
	 * 
	 * @param props
	 *            Broker connection parameters
	 * @return authentication result
	 */
	@Override
	public Properties CheckAuthentication(final Properties props) {
		String availmess = "Authentication Passed";
		String authentication = "passed";
		final Properties authresult = new Properties();
		// the broker password is kept out of the log
		Properties logProps = null;
		if (props != null) {
			// A clone is logged so that removing the password does not alter the caller's
			// properties.
			logProps = (Properties) props.clone();
			logProps.remove("brokerpassword");
		}
		AMLog.debug("MQBroker ::  CheckAuthentication :: broker Props==>" + logProps);
		try {
			// A separate instance is used, and connect is called with waitFlag false, so the check
			// returns without waiting on the broker. A non-responding broker still increments the
			// shared brokerDownCounter if a resource id is given.
			MQBroker broker = new MQBroker();
			Object bp = broker.connect(props, false);
			broker.disconnect(bp);
		} catch (final NoClassDefFoundError ex) {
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
			// The CMPException message is passed through FormatUtil.getString. It may be a
			// resource key, already-formatted text, or the broker's own message.
			availmess = FormatUtil.getString(ex.getMessage());
			ex.printStackTrace();
		} catch (final Exception ex) {
			authentication = "failed";
			availmess = FormatUtil.getString("am.mqseries.error.connection.text");
			ex.printStackTrace();
		}
		// "authentication" is "passed" or "failed". "error" is always set and holds
		// "Authentication Passed" on success.
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		AMLog.debug("MQBroker ::  CheckAuthentication ::  output : " + authresult);
		return authresult;
	}

	/**
	 * Parsing accounting statistics file and storing relevant details to
	 * StringBuffer
	 * 
	 * @param allMsgFlowInThisEG
	 *            all message flow of the execution group
	 * @param exeGrpName
	 *            execution group name
	 * @param isStatEnabled
	 *            statistics enable or not
	 * @param msgFlowStatus
	 *            output holder
	 * @param pollInterval
	 *            poll interval in seconds
	 * @param appOrLibName
	 *            application/library name
	 * @param flowCounter
	 *            holder to hold message flow and execution group count
	 */
	private void appendMessageFlowDetails(final Enumeration<?> allMsgFlowInThisEG, final String exeGrpName, final boolean isStatEnabled, final StringBuffer msgFlowStatus,
			final int pollInterval, String appOrLibName, final Map<String, Integer> flowCounter) {
		Object thisMsgFlow = null;
		boolean isMsgFlowRunning = false;
		boolean isApplication = false;
		boolean isLibrary = false;
		// A null enumeration appends nothing and leaves the counters untouched.
		if (allMsgFlowInThisEG != null) {
			if (appOrLibName != null) {
				// The four-character prefix decides which XPath attribute identifies the container
				// and is then removed. For example, "App_Orders" becomes "Orders" with
				// isApplication set. Any other non-null name also loses its first four characters
				// but gets neither flag.
				if (appOrLibName.startsWith("App_")) {
					isApplication = true;
				} else if (appOrLibName.startsWith("Lib_")) {
					isLibrary = true;
				}
				appOrLibName = appOrLibName.substring(4, appOrLibName.length());
			}
			// The counters are kept in locals and written back after the loop. Increments from
			// flows that later fail in the same iteration are still kept.
			Integer runningFlowCounter = flowCounter.get("runningFlowCounter");
			Integer stoppedFlowCounter = flowCounter.get("stoppedFlowCounter");
			final XPath xPath = XPathFactory.newInstance().newXPath();
			while (allMsgFlowInThisEG.hasMoreElements()) {
				// The try is per flow: an exception for one flow is logged and the next flow is
				// processed.
				try {
					thisMsgFlow = allMsgFlowInThisEG.nextElement();
					isMsgFlowRunning = (Boolean) Reflect.on(thisMsgFlow).call("isRunning").get();
					if (isMsgFlowRunning) {
						runningFlowCounter++;
					} else {
						stoppedFlowCounter++;
					}
					final String msgFlowName = Reflect.on(thisMsgFlow).call("getName").toString();
					NodeList nodeList = null;
					if (isApplication) {
						// All three queries read accountingStatisticsDoc and match on execution
						// group and flow name. Application flows also match ApplicationName, and
						// library flows also match LibraryName. When statistics are disabled the
						// node list is null.
						nodeList = isStatEnabled ? (NodeList) xPath.compile(
								"/MQResult/WMQIStatisticsAccounting/MessageFlow"
										+ "[@ExecutionGroupName ='" + exeGrpName + "' and @ApplicationName ='" + appOrLibName + "' and @MessageFlowName ='"
										+ msgFlowName + "']").evaluate(accountingStatisticsDoc, XPathConstants.NODESET) : null;
					} else if (isLibrary) {
						nodeList = isStatEnabled ? (NodeList) xPath.compile(
								"/MQResult/WMQIStatisticsAccounting/MessageFlow"
										+ "[@ExecutionGroupName ='" + exeGrpName + "' and @LibraryName ='" + appOrLibName + "' and @MessageFlowName ='" + msgFlowName
										+ "']").evaluate(accountingStatisticsDoc, XPathConstants.NODESET) : null;
					} else {
						nodeList = isStatEnabled ? (NodeList) xPath.compile(
								"/MQResult/WMQIStatisticsAccounting/MessageFlow"
										+ "[@ExecutionGroupName ='" + exeGrpName + "' and @MessageFlowName ='" + msgFlowName + "']").evaluate(accountingStatisticsDoc,
										XPathConstants.NODESET) : null;
					}

					if (appOrLibName != null) {
						// The first column is a composite key, e.g. "Flow1#Orders#default" for a
						// flow in application "Orders", or "Flow1#default" for a flow directly in
						// the group.
						msgFlowStatus.append(msgFlowName + "#" + appOrLibName + "#" + exeGrpName).append("|");
					} else {
						msgFlowStatus.append(msgFlowName + "#" + exeGrpName).append("|");
					}
					msgFlowStatus.append(exeGrpName).append("|");
					// Integer division gives whole minutes, e.g. 300 s gives 5 and 90 s gives 1.
					// Every per-minute column divides by this value.
					final int pollIntervalInMin = pollInterval / 60;
					if (isMsgFlowRunning && nodeList != null && nodeList.getLength() > 0) {
						// Only running flows with at least one matching statistics node get
						// figures, and the first node is used. Each attribute is parsed as an int.
						final int totInputMsg = Integer.parseInt(MQUtil.getNodeAttr("TotalInputMessages", nodeList.item(0)));
						final int totMQError = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfMQErrors", nodeList.item(0)));
						final int totCommits = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfCommits", nodeList.item(0)));
						final int totBackout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfBackouts", nodeList.item(0)));
						final int totTimeout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfTimeOutsWaitingForRepliesToAggregateMessages", nodeList.item(0)));
						final int cpuTime = Integer.parseInt(MQUtil.getNodeAttr("TotalCPUTime", nodeList.item(0)));
						// Example with a 300 s interval: 1000 input messages give 200 per minute.
						// TotalNumberOfMQErrors is written unscaled.
						msgFlowStatus.append(totInputMsg / pollIntervalInMin).append("|");
						msgFlowStatus.append(totMQError).append("|");
						msgFlowStatus.append(totCommits / pollIntervalInMin).append("|");
						msgFlowStatus.append(totBackout / pollIntervalInMin).append("|");
						msgFlowStatus.append(totTimeout / pollIntervalInMin).append("|");
						// The total CPU time is divided by 1000 with integer division, e.g. 2500
						// gives 2.
						msgFlowStatus.append(cpuTime / 1000).append("|");
						// The per-minute MQ error column is always written as 0.
						msgFlowStatus.append("0|");
					} else {
						// Seven placeholders fill the seven statistics columns, so the row keeps
						// the header's 13 fields.
						msgFlowStatus.append("-|-|-|-|-|-|-|");
					}
					
					msgFlowStatus.append(isMsgFlowRunning ? "Running" : "Stopped").append("|");
					if (appOrLibName != null) {
						// The display name shows the container name before the flow name, e.g.
						// "Orders/Flow1".
						msgFlowStatus.append(appOrLibName + "/" + msgFlowName).append("|");
					} else {
						msgFlowStatus.append(msgFlowName).append("|");
					}
					// Row availability is 1 for running flows and 0 for stopped ones, and the row
					// message is chosen the same way.
					msgFlowStatus.append(isMsgFlowRunning ? "1" : "0").append("|");
					msgFlowStatus.append(
							isMsgFlowRunning ? "Message Flow is Available as the status of the message flow is running"
									: "Message Flow is not Available as the status of the message flow is stopped ").append("\n");
				} catch (final Exception e) {
					AMLog.debug("MQBroker :: getMessageFlowStatus :: error occurred while getting message flow status : " + e.getMessage());
					e.printStackTrace();
				}
			}
			// These puts run after the whole enumeration, so totals gathered from earlier
			// containers and groups carry forward through the shared map.
			flowCounter.put("runningFlowCounter", runningFlowCounter);
			flowCounter.put("stoppedFlowCounter", stoppedFlowCounter);
		}
	}

}
