/*
 * Collects monitoring data from a message broker by loading a broker administration jar at run
 * time and calling its proxy classes through jOOR reflection. connect picks the jar and the
 * connection-parameter class from the "v10" property, builds a broker proxy and waits for the
 * broker to populate it. It also counts repeated non-responses per resource in a static table
 * shared by all instances. callMain connects and then appends the broker version, flow and
 * execution-group counts, an accounting table, a JVM resource table and availability keys as
 * key=value lines and pipe-delimited table blocks. Its finally block disconnects the proxy and
 * returns the queue manager connection. discover and CheckAuthentication run a non-waiting connect
 * and report pass or fail as properties.
 */
package com.me.apm.server.mqseries.broker;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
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

public class MQBroker implements CustomDCInf, DiscoveryInterface {

	/**
	 * Shared by every instance and thread, keyed by resource id, counting consecutive connects
	 * whose broker did not respond. connect increments the count under a lock and removes the
	 * entry once the broker responds. It throws BrokerDownException, without incrementing, once
	 * the stored count is above 3. For example, four non-responding calls raise the count to 1, 2,
	 * 3 and 4, each throwing BrokerNotRespondingException. The fifth sees 4 > 3 and throws
	 * BrokerDownException, and every later failure does the same until a response clears the
	 * entry.
	 */
	public static Hashtable<Integer, Integer> brokerDownCounter = new Hashtable<Integer, Integer>();

	Enumeration<?> allMsgFlowInThisEG = null;
	Enumeration<?> allMsgFlowInThisApplication = null;
	Enumeration<?> allMsgFlowInThisLibrary = null;
	Enumeration<?> allMsgFlowInThisRestAPI = null;
	
	/**
	 * Returns the broker proxy object created through the loaded jar, or throws one of the four
	 * declared exceptions. Each failure path except NoClassDefFoundError disconnects any proxy
	 * built so far. When waitFlag is true, connect sets a retry value and asks the proxy to wait
	 * for population. With false, as CheckAuthentication passes it, the population check is made
	 * without waiting.
	 */
	public Object connect(Properties props,boolean waitFlag) throws BrokerDownException, CMPClassNotFoundException, CMPException, BrokerNotRespondingException{

		Object brokerProxy = null;
		try{
			Object bcp = null;
			// A missing or "false" v10 property selects the ConfigManagerProxy jar and
			// queue-manager-based parameters. Only "true" (any case) selects the IntegrationAPI
			// branch. Any other value runs neither branch, so brokerProxy stays null when it
			// reaches the population check.
			if(props.getProperty("v10", "false").equalsIgnoreCase("false")){//No I18N
				// The path is resolved against the process working directory under jre/lib/ext. A
				// missing jar throws CMPClassNotFoundException before any class is loaded.
				String jarPath = new File(".").getCanonicalPath()+File.separator+"jre"+File.separator+"lib"+File.separator+"ext"+File.separator+"ConfigManagerProxy.jar";//No I18N
				if(!(new File(jarPath).exists())){
					throw new CMPClassNotFoundException();
				}

				JarLoader jarLoader = new JarLoader(jarPath); 
				// The context class loader is set so that lookups made inside the proxy library
				// resolve through the jar. It is never restored, so it stays on this thread after
				// connect returns.
				Thread.currentThread().setContextClassLoader(jarLoader);

				// The port is parsed before the reflective call, so a missing or non-numeric
				// "Listener Port" throws NumberFormatException directly. The generic handler then
				// turns that into the correct-port message.
				bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.MQBrokerConnectionParameters")).create(props.getProperty("Host Name"),Integer.parseInt(props.getProperty("Listener Port")),props.getProperty("Queue Manager")).get();//No I18N
				// The channel is only set when the property exists. The remaining advanced
				// parameters are filled with empty strings, -1, -1 and an empty byte array.
				if(props.getProperty("Server Connection Channel") != null){//No I18N
					Reflect.on(bcp).call("setAdvancedConnectionParameters", props.getProperty("Server Connection Channel"),"","",-1,-1,new byte[0]);//No I18N
				}
				// A failure while setting the credentials is printed and otherwise ignored. Only
				// when its text contains NoSuchMethodException is it reported as missing classes.
				if(props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true"))//No I18N
				{
					try
					{
						Reflect.on(bcp).call("setConnectionUserid",props.getProperty("brokerusername"));//No I18N
						Reflect.on(bcp).call("setConnectionPassword",props.getProperty("brokerpassword"));//No I18N
					}catch(Exception e)
					{
						e.printStackTrace();
						if(e.toString().contains("NoSuchMethodException")){//No I18N
							throw new CMPClassNotFoundException();
						}
					}
				}
				brokerProxy = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.BrokerProxy")).call("getInstance",bcp).get();//No I18N
			}else if(props.getProperty("v10", "false").equalsIgnoreCase("true")){//No I18N
				String jarPath = new File(".").getCanonicalPath()+File.separator+"jre"+File.separator+"lib"+File.separator+"ext"+File.separator+"IntegrationAPI.jar";//No I18N
				if(!(new File(jarPath).exists())){
					throw new CMPClassNotFoundException();
				}

				JarLoader jarLoader = new JarLoader(jarPath); 
				Thread.currentThread().setContextClassLoader(jarLoader);

				// The credential constructor is used when authentication is on with a username
				// that is not the empty string, or whenever SSL is on. A null username still
				// passes the empty-string test. This branch reads the port from "BrokerPort", not
				// "Listener Port". Boolean.parseBoolean turns a missing SSLEnabled into false.
				if((props.getProperty("BrokerAuthEnabled", "false").equalsIgnoreCase("true") && !"".equals(props.getProperty("brokerusername"))) || props.getProperty("SSLEnabled", "false").equalsIgnoreCase("true")){//No I18N
					bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters")).create(props.getProperty("Host Name"),Integer.parseInt(props.getProperty("BrokerPort")),props.getProperty("brokerusername"),props.getProperty("brokerpassword"), Boolean.parseBoolean(props.getProperty("SSLEnabled"))).get();//No I18N
				}else{
					bcp = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.IntegrationNodeConnectionParameters")).create(props.getProperty("Host Name"),Integer.parseInt(props.getProperty("BrokerPort"))).get();//No I18N
				}
				// In this branch the two advanced parameters are always set to -1, -1, with no
				// channel.
				Reflect.on(bcp).call("setAdvancedConnectionParameters",-1,-1);//No I18N
				brokerProxy = Reflect.on(jarLoader.loadClass("com.ibm.broker.config.proxy.BrokerProxy")).call("getInstance",bcp).get();//No I18N
			}
			AMLog.debug("MQBroker :: connect :: connected to broker queue manager");


			if(waitFlag){
				// The retry value is only set on the waiting path, before hasBeenPopulatedByBroker
				// is asked to wait.
				Reflect.on(brokerProxy).call("setRetryCharacteristics", 15000L);//No I18N
			}
			boolean brokerIsResponding = (boolean)Reflect.on(brokerProxy).call("hasBeenPopulatedByBroker",waitFlag).get();//No I18N
			// Without a resourceid property the id stays -1. No count is ever stored for -1, so
			// the down check below never fires for it and each non-response ends in
			// BrokerNotRespondingException.
			int resourceId = -1;
			if(props.getProperty("resourceid")!=null)
			{
				 resourceId=Integer.parseInt(props.getProperty("resourceid"));//No I18N
			}					
				if(!brokerIsResponding){
					AMLog.debug("MQBroker :: connect :: no response from broker");
					// The count is checked before it is incremented, so the down state needs a
					// stored count of at least 4 from earlier calls.
					if(brokerDownCounter.get(resourceId) != null  && brokerDownCounter.get(resourceId) > 3){
						disconnect(brokerProxy);
						AMLog.debug("MQBroker :: connect :: Broker is not responding three times it seems broker is down");
						throw new BrokerDownException("Broker Down");
					}
					AMLog.debug("MQBroker :: connect :: Broker is not responding first time. resource id added to brokerDownCounter");
					// The read and the put sit in one block synchronized on the table, so
					// concurrent connects for the same id do not lose increments made through this
					// block.
					if(resourceId != -1){
						synchronized(brokerDownCounter){
							int count=brokerDownCounter.get(resourceId)!=null ? brokerDownCounter.get(resourceId):0;
							brokerDownCounter.put(resourceId,++count);
						}
					}
					// The unresponsive proxy is disconnected before the exception leaves, so
					// callers get no proxy to clean up on this path.
					disconnect(brokerProxy);
					throw new BrokerNotRespondingException("Broker Not Responding");
				}
				AMLog.debug("MQBroker :: connect :: connected to broker");
				// A responding broker ends the resource's streak, so the next non-response starts
				// counting from 1 again.
				if(brokerDownCounter.get(resourceId)!=null)
				{
					brokerDownCounter.remove(resourceId);
					AMLog.debug("MQBroker :: connect :: Broker is up  resource id removed from brokerDownCounter");
				}
		}catch(ReflectException e){
			disconnect(brokerProxy);
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter( result );
			e.printStackTrace( printWriter );
			String error = result.toString();
			AMLog.debug("MQBroker :: connect :: Reflection error occured  cause : "+error);
			if(error.contains("NoClassDefFoundError") || error.contains("ClassNotFoundException") || error.contains("checkJettyMissingClass")){//No I18N
				throw new CMPClassNotFoundException();
			}else if(error.contains("A broker has not been defined on queue manager")){//No I18N
				throw new CMPException(FormatUtil.getString("am.mqseries.broker.notdefined"));
			}else if(error.contains("ConfigManagerProxyLoggedMQException") ||  error.contains("ConfigManagerProxyLoggedException")){//No I18N
				// The message is taken from the stack text after the logged exception's class
				// name. substring(2, …) skips the two characters that follow the name and stops at
				// the first newline. For example, "ConfigManagerProxyLoggedException: Bad
				// host\n\tat …" gives "Bad host". If nothing follows the name, e.getMessage() is
				// used instead.
				String excClass = error.indexOf("ConfigManagerProxyLoggedMQException") != -1 ? "ConfigManagerProxyLoggedMQException" : "ConfigManagerProxyLoggedException";//No I18N
				String logException = error.substring(error.indexOf(excClass)+excClass.length());
				String exMsg = !"".equals(logException) ? logException.substring(2, logException.indexOf("\n")) : e.getMessage();
				throw new CMPException(exMsg);
			}
			throw new CMPException(e.getMessage());
		}catch(NoClassDefFoundError e){
			e.printStackTrace();
			throw new CMPClassNotFoundException();
		}catch(BrokerNotRespondingException e){
			throw e;
		}catch(BrokerDownException e){
			throw e;
		}catch(Exception e){
			// Matching is on e.toString(), which starts with the class name. A
			// CMPClassNotFoundException raised in the try that reaches this handler contains
			// "ClassNotFoundException" in its name, so it still leaves as
			// CMPClassNotFoundException.
			disconnect(brokerProxy);
			if(e.toString().contains("NoClassDefFoundError") || e.toString().contains("ClassNotFoundException") || e.toString().contains("checkJettyMissingClass")){//No I18N
				throw new CMPClassNotFoundException();
			}else if(e.toString().contains("NumberFormatException")){//No I18N
				throw new CMPException(FormatUtil.getString("am.mqseries.broker.correctport.text"));
			}else{
				AMLog.debug("MQBroker :: connect :: Exception :"+e.toString());
				e.printStackTrace();
				throw new CMPException(e.getMessage());
			}
		}
		return brokerProxy;
	}

	/**
	 * Two disconnect calls are made on the proxy. A null proxy is ignored and any failure is only
	 * logged, so this can be called from error paths and finally blocks.
	 */
	public void disconnect(Object brokerProxy){
		try{
			if(brokerProxy != null){
				AMLog.debug("MQBroker :: disconnect :: calling disconnect...");
				Reflect.on(brokerProxy).call("disconnect");
				AMLog.debug("MQBroker :: disconnect :: calling again disconnect...");
				Reflect.on(brokerProxy).call("disconnect");
			}
		}catch(Exception e){
			AMLog.debug("MQBroker :: disconnect :: Erorr occurred while disconnecting broker "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Counts the execution groups that report running and those that do not, and returns two
	 * key=value lines. Both lines are appended after the loop, so any failure returns an empty
	 * string.
	 */
	public String getExecutionGropStatus(Object brokerProxy) {

		StringBuffer exeGrpStatus = new StringBuffer();

		try{

			Enumeration<?> allEGsInThisBroker = (Enumeration<?>)Reflect.on(brokerProxy).call("getExecutionGroups",new Properties()).get();//No I18N
			Object thisEG = null;

			boolean isRunning = false;

			int runningEGCounter = 0;
			int stoppedEGCounter = 0;

			while(allEGsInThisBroker.hasMoreElements()){
				thisEG = allEGsInThisBroker.nextElement();
				// The string form of the reflective result is parsed, so any value other than
				// "true" (any case) counts as stopped.
				isRunning = Boolean.parseBoolean(Reflect.on(thisEG).call("isRunning").toString());//No I18N
				if(isRunning){
					runningEGCounter++;
				}else{
					stoppedEGCounter++;
				}
			}

			exeGrpStatus.append("TotalEGRunning").append("=").append(runningEGCounter).append("\n");//No I18N
			exeGrpStatus.append("TotalEGStopped").append("=").append(stoppedEGCounter).append("\n");//No I18N

		}catch(Exception e){
			AMLog.debug("MQBroker :: getExecutionGropStatus :: error occurred while getting execution grop status : "+e.getMessage());
			e.printStackTrace();
		}

		return exeGrpStatus.toString();
	}

	/**
	 * Counts running and stopped message flows across all execution groups and returns two
	 * key=value lines. Flows held directly by each group are always counted. Flows inside
	 * applications, libraries and REST APIs are counted only when the server config flag
	 * am.mq.broker.app.messageflows.enabled is true. The flag is re-read for each group. Any
	 * exception drops both lines, since they are written after the loop.
	 */
	public String getMessageFlowStatus(Object brokerProxy) {

		StringBuffer msgFlowStatus = new StringBuffer();
		try{

			Enumeration<?> allEGsInThisBroker = (Enumeration<?>)Reflect.on(brokerProxy).call("getExecutionGroups", new Properties()).get();//No I18N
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
			// Both keys are seeded to 0 because checkMessageFlowRunning unboxes them. One map
			// carries the totals across every group and container.
			Map<String, Integer> flowCounter = new HashMap<String, Integer>();
			flowCounter.put("runningFlowCounter", 0);//No I18N
			flowCounter.put("stoppedFlowCounter", 0);//No I18N
			while(allEGsInThisBroker.hasMoreElements()){

				thisExeGrp = Reflect.on(allEGsInThisBroker.nextElement()).get();
				allMsgFlowInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getMessageFlows", new Properties()).get();//No I18N
				checkMessageFlowRunning(allMsgFlowInThisEG, flowCounter);
				if(DBUtil.getServerConfigValueasBoolean("am.mq.broker.app.messageflows.enabled")) {//No I18N
					allApplicationsInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getApplications",new Properties()).get();//No I18N
					while(allApplicationsInThisEG.hasMoreElements()){
						thisApplication = allApplicationsInThisEG.nextElement();
						allMsgFlowInThisApplication = (Enumeration<?>)Reflect.on(thisApplication).call("getMessageFlows", new Properties()).get();//No I18N
						checkMessageFlowRunning(allMsgFlowInThisApplication, flowCounter);
					}

					allLibrariesInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getLibraries", new Properties()).get();//No I18N
					while(allLibrariesInThisEG.hasMoreElements()){
						thisLibrary = allLibrariesInThisEG.nextElement();
						allMsgFlowInThisLibrary = (Enumeration<?>)Reflect.on(thisLibrary).call("getMessageFlows",new Properties()).get();//No I18N
						checkMessageFlowRunning(allMsgFlowInThisLibrary, flowCounter);
					}

					allRestAPIsInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getRestApis", new Properties()).get();//No I18N
					while(allRestAPIsInThisEG.hasMoreElements()){
						thisRestAPI = allRestAPIsInThisEG.nextElement();
						allMsgFlowInThisRestAPI = (Enumeration<?>)Reflect.on(thisRestAPI).call("getMessageFlows", new Properties()).get();//No I18N
						checkMessageFlowRunning(allMsgFlowInThisRestAPI, flowCounter);
					}
				}

			}

			msgFlowStatus.append("TotalMsgFlowsRunning").append("=").append(flowCounter.get("runningFlowCounter")).append("\n");//No I18N
			msgFlowStatus.append("TotalMsgFlowsStopped").append("=").append(flowCounter.get("stoppedFlowCounter")).append("\n");//No I18N

		}catch(Exception e){
			AMLog.debug("MQBroker :: getMessageFlowStatus :: error occurred while getting message flow status : "+e.getMessage());
			e.printStackTrace();
		}
		return msgFlowStatus.toString();
	}

	/**
	 * Reads both counters from the map, adds one per flow to the running or stopped count, then
	 * writes both back. The map must already hold both keys, or unboxing fails. For example,
	 * {running 3, stopped 1} with two running flows and one stopped flow becomes {5, 2}. An empty
	 * enumeration leaves the values unchanged.
	 */
	private void checkMessageFlowRunning(Enumeration<?> allMsgFlows,Map flowCounter){
		Integer runningFlowCounter = (Integer) flowCounter.get("runningFlowCounter");//No I18N
		Integer stoppedFlowCounter = (Integer) flowCounter.get("stoppedFlowCounter");//No I18N
		Object thisMsgFlow=null;
		while(allMsgFlows.hasMoreElements()){
			thisMsgFlow = allMsgFlows.nextElement();
			boolean isMsgFlowRunning = (Boolean) Reflect.on(thisMsgFlow).call("isRunning").get();//No I18N
			if(isMsgFlowRunning){
				runningFlowCounter++;
			}
			else{
				stoppedFlowCounter++;
			}
		}
		flowCounter.put("runningFlowCounter", runningFlowCounter);//No I18N
		flowCounter.put("stoppedFlowCounter", stoppedFlowCounter);//No I18N
	}

	/**
	 * Builds a pipe-delimited table block between start and end markers, with a 13-column header
	 * and one row per message flow written by appendMessageFlowDetails. The statistics XML is
	 * fetched once, before the walk, and only when at least one flow has statistics enabled.
	 * Otherwise doc stays null and every row gets dashes. The end marker is appended outside the
	 * try, so the block is closed even after an error.
	 */
	public String getAccoutingStatistics(Object brokerProxy , MQQueueManager queueManager,int pollInterval) {
		StringBuffer msgFlowStatus = new StringBuffer();
		msgFlowStatus.append("<--table Message Flow Accouting Statistics starts-->\n");//No I18N
		try{
			msgFlowStatus.append("MessageFlowName|ExecutionGroupName|NumberOfInputMessagesPerMin|TotalNumberOfMQErrors|NumberOfCommitsPerMin|NumberOfBackoutsPerMin|NumberOfTimeoutsPerMin|CPUTimeInms|NumberOfMQErrorsPerMin|Status|Display Name|").append("custom_row_availability").append("|").append("custom_row_message").append("\n");//No I18N
			Document doc = null;
			boolean isStatEnabled = isAccoutingStatisticsEnabled(brokerProxy);
			if(isStatEnabled){
				// The topic is built from the broker name. The trailing "#" is the MQ multi-level
				// wildcard, so it covers every archive statistics subtopic.
				String topicString="$SYS/Broker/"+Reflect.on(brokerProxy).call("getName")+"/StatisticsAccounting/Archive/#";//No I18N
				String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "",2000);//No I18N

				doc = MQUtil.convertAsXML(subscriptionResult);
			}

			Enumeration<?> allEGsInThisBroker = (Enumeration<?>)Reflect.on(brokerProxy).call("getExecutionGroups",new Properties()).get();//No I18N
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

			while(allEGsInThisBroker.hasMoreElements()){

				thisExeGrp = allEGsInThisBroker.nextElement();
				allMsgFlowInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getMessageFlows",new Properties()).get();//No I18N
				// A null container name marks flows owned directly by the execution group, so
				// their XPath filters on group and flow name only.
				appendMessageFlowDetails(allMsgFlowInThisEG, thisExeGrp, isStatEnabled, msgFlowStatus, pollInterval, doc,null);
				if(DBUtil.getServerConfigValueasBoolean("am.mq.broker.app.messageflows.enabled")) {//No I18N
					allApplicationsInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getApplications",new Properties()).get();//No I18N
					// Unlike getMessageFlowStatus, this method checks each container enumeration
					// for null before iterating it.
					if(allApplicationsInThisEG!=null){
						while(allApplicationsInThisEG.hasMoreElements()){
							thisApplication = allApplicationsInThisEG.nextElement();
							String appName=Reflect.on(thisApplication).call("getName").toString();//No I18N
							allMsgFlowInThisApplication = (Enumeration<?>)Reflect.on(thisApplication).call("getMessageFlows", new Properties()).get();//No I18N
							// The "App_" or "Lib_" prefix tells appendMessageFlowDetails which
							// XPath attribute to filter on. The helper strips the prefix before
							// writing the name.
							appendMessageFlowDetails(allMsgFlowInThisApplication, thisExeGrp, isStatEnabled, msgFlowStatus, pollInterval, doc,"App_" + appName);//No I18N
						}
					}

					allLibrariesInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getLibraries", new Properties()).get();//No I18N
					if(allLibrariesInThisEG!=null){
						while(allLibrariesInThisEG.hasMoreElements()){
							thisLibrary = allLibrariesInThisEG.nextElement();
							String libName=Reflect.on(thisLibrary).call("getName").toString();//No I18N
							allMsgFlowInThisLibrary = (Enumeration<?>)Reflect.on(thisLibrary).call("getMessageFlows",new Properties()).get();//No I18N
							appendMessageFlowDetails(allMsgFlowInThisLibrary, thisExeGrp, isStatEnabled, msgFlowStatus, pollInterval, doc,"Lib_" + libName);//No I18N
						}
					}
					allRestApisInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getRestApis", new Properties()).get();//No I18N
					if(allRestApisInThisEG!=null){
						while(allRestApisInThisEG.hasMoreElements()){
							thisRestAPI = allRestApisInThisEG.nextElement();
							String apiName=Reflect.on(thisRestAPI).call("getName").toString();//No I18N
							allMsgFlowInThisAPI = (Enumeration<?>)Reflect.on(thisRestAPI).call("getMessageFlows", new Properties()).get();//No I18N
							// REST API flows are passed with the "App_" prefix, so their
							// statistics are looked up by ApplicationName.
							appendMessageFlowDetails(allMsgFlowInThisAPI, thisExeGrp, isStatEnabled, msgFlowStatus, pollInterval, doc,"App_" + apiName);//No I18N
						}
					}
				}
			}
		}catch(Exception e){
			AMLog.debug("MQBroker :: getAccoutingStatistics :: error occurred while getting accouting statistics: "+e.getMessage());
			e.printStackTrace();
		}
		msgFlowStatus.append("<--table Message Flow Accouting Statistics ends-->\n");//No I18N
		return msgFlowStatus.toString();
	}

	/**
	 * Builds a table block with one row per execution group. The five JVM attribute columns come
	 * from the resource statistics XML. They are followed by the group name, three columns always
	 * written as 0, and Running or Stopped. attributes[0] drives both the header and the lookups,
	 * so the row values stay aligned with the header names.
	 */
	public String getResourceStatistics(Object brokerProxy , MQQueueManager queueManager) {
		StringBuffer jvmResourceStatus = new StringBuffer();
		jvmResourceStatus.append("<--table ExecutionGroup JVM Resource Statistics starts-->\n");//No I18N
		try{
			String attributes[][] = {{"UsedMemoryInMB","CommittedMemoryInMB","MaxMemoryInMB","CumulativeGCTimeInSeconds","CumulativeNumberOfGCCollections"},{"ExecutionGroupName","FreeMemory","GCPerMin","GCTime","Status"}};//No I18N
			jvmResourceStatus.append(FormatUtil.join(attributes[0] , "|")).append("|");//No I18N
			jvmResourceStatus.append(FormatUtil.join(attributes[1] , "|")).append("\n");//No I18N

			Document doc = null;
			XPath xPath = null;

			// The XPath object is only created when statistics are enabled. The XPath evaluation
			// below runs only under the same condition, so it never uses a null xPath.
			boolean isStatEnabled = isResourceStatisticsEnabled(brokerProxy);

			if(isStatEnabled){

				String topicString="$SYS/Broker/"+Reflect.on(brokerProxy).call("getName")+"/ResourceStatistics/#/";//No I18N
				String subscriptionResult = MQUtil.subscribe(queueManager, topicString, "",0);//No I18N


				doc = MQUtil.convertAsXML(subscriptionResult);

				xPath =  XPathFactory.newInstance().newXPath();
			}

			Enumeration<?> allEGsInThisBroker = (Enumeration<?>)Reflect.on(brokerProxy).call("getExecutionGroups",new Properties()).get();//No I18N

			Object thisExeGrp = null;
			while(allEGsInThisBroker.hasMoreElements()){
				thisExeGrp = allEGsInThisBroker.nextElement();

				// Each group has its own try, so one failing group is logged and the loop
				// continues with the next.
				try {
					String exeGrpName=Reflect.on(thisExeGrp).call("getName").toString();//No I18N
					boolean isexeGrpRunning = (Boolean) Reflect.on(thisExeGrp).call("isRunning").get();//No I18N
					NodeList nodeList = null;
					if(isStatEnabled){
						// Selects the JVM "summary" resource identifier for this group by name,
						// and only the first matching node is read. The group name is placed
						// inside single quotes in the expression.
						String xPathExp="/MQResult/ResourceStatistics[@executionGroupName = '"+exeGrpName+"']/ResourceType[@name ='JVM']/resourceIdentifier[@name = 'summary']";//No I18N
						nodeList = (NodeList)xPath.compile(xPathExp).evaluate(doc, XPathConstants.NODESET);
					}
					// Real values need a running group and at least one matching node. Otherwise
					// each of the five JVM columns gets "-".
					if(isexeGrpRunning && nodeList != null && nodeList.getLength() > 0  ){
						for(String attr : attributes[0]){
							jvmResourceStatus.append(MQUtil.getNodeAttr(attr, nodeList.item(0))).append("|");//No I18N
						}
					}
					else	//No I18N
					{
						for(String attr : attributes[0]){
							jvmResourceStatus.append("-").append("|");//No I18N
						}
					}
				jvmResourceStatus.append(exeGrpName).append("|0|0|0|");//No I18N
				jvmResourceStatus.append(isexeGrpRunning ? "Running" : "Stopped");//No I18N
				jvmResourceStatus.append("\n");//No I18N
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}catch(Exception e){
			AMLog.debug("MQBroker :: getJVMResourceStatistics :: error occurred while getting jvm resource status : "+e.getMessage());
			e.printStackTrace();
		}
		jvmResourceStatus.append("<--table ExecutionGroup JVM Resource Statistics ends-->\n");//No I18N

		return jvmResourceStatus.toString();
	}

	/**
	 * Runs one data collection cycle and returns its output text. The order is: connect with
	 * waiting, open the queue manager connection, read the poll interval, then append version,
	 * flow status, group status, the two statistics tables and the two enable flags. Each failure
	 * type sets its own availability or error values. The trailer lines are appended after the
	 * finally block on every path.
	 */
	@Override
	public String callMain(Properties props) {

		// "0" is written on success. Only an MQException with completion code 2 or a
		// BrokerDownException switches it to "1".
		String avaialability = "0";//No I18N
		String availmess = "am.datacollection.success";//No I18N
		String custom_dc_error_code="information";//No I18N
		String custom_dc_error_message="Data Collection Successful";//No I18N
		StringBuffer output = new StringBuffer();
		long starttime = System.currentTimeMillis();
		AMLog.info("MQBroker :: callMain :: DC starts for resourceid "+props.getProperty("resourceid")+" at "+System.currentTimeMillis());//No i18N

		MQConnectionHandler connHandler = null;
		Object brokerProxy = null;
		MQBroker mqbroker = null;
		try {

			mqbroker = new MQBroker();
			brokerProxy = mqbroker.connect(props,true);
			// The queue manager connection is opened only after the broker connect succeeds, so a
			// broker failure never creates a handler to return.
			connHandler = new MQConnectionHandler(props);

			String pollInter =  DBUtil.getSingleDataFromDB("select pollinterval from AM_ScriptArgs where resourceid = "+props.getProperty("resourceid"));//No I18N
			// The poll interval is in seconds and defaults to 300 when no row is found. A
			// non-numeric value throws and ends collection through the generic handler.
			int pollInterval =  Integer.parseInt(pollInter != null ? pollInter : "300");//No I18N

			String brokerVer = Reflect.on(brokerProxy).call("getBrokerVersion").toString();//No I18N
			output.append("BrokerVersion").append("=").append(brokerVer).append("\n");//No I18N

			output.append(mqbroker.getMessageFlowStatus(brokerProxy));

			output.append(mqbroker.getExecutionGropStatus(brokerProxy));

			output.append(mqbroker.getAccoutingStatistics(brokerProxy,connHandler.getQmanagerConnection(),pollInterval));

			output.append(mqbroker.getResourceStatistics(brokerProxy,connHandler.getQmanagerConnection()));

			// Each flag is computed by a fresh walk of the broker tree, separate from the one done
			// inside the statistics methods.
			output.append("AccStatEnabled").append("=").append(isAccoutingStatisticsEnabled(brokerProxy)).append("\n");//No I18N
			output.append("ResourceStatEnabled").append("=").append(isResourceStatisticsEnabled(brokerProxy)).append("\n");//No I18N


		}catch (PCFException pcfe) {
			AMLog.debug("MQBroker ::  callMain :: Error in response: ");
			PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
			for (int i=0;i<responses.length;i++) {
				AMLog.debug(responses[i]);
			}
		}catch (MQException mqe) {
			// A completion code of 2 marks the monitor unavailable and picks a message key by
			// reason code. Reason 2033 puts availability back to "0" and keeps the success
			// message. A completion code of 1 is only logged. No path in this handler sets
			// custom_dc_error_code.
			if (mqe.completionCode == 2) {
				avaialability = "1";//No I18N
				if ( mqe.reasonCode == 2059 ){
					availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text",new String[] {props.getProperty("Host Name"),props.getProperty("Listener Port")});//No I18N
				}else if (mqe.reasonCode == 2009) {
					availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");//No I18N
				}else if (mqe.reasonCode == 2033 ) {
					avaialability = "0";//No I18N
				}else if ( mqe.reasonCode == 2397  ){
					availmess = FormatUtil.getString("am.mqseries.ssl.error.text",new String[]{""+mqe.reasonCode,PCFConstants.lookupReasonCode(mqe.reasonCode),DBUtil.getHelpLink()});//No I18N
				}else{
					availmess =  FormatUtil.getString("am.mqseries.manager.monitordown.text")+FormatUtil.getString("am.mqseries.errormsg.reasoncode") + mqe.reasonCode + "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) + ")";//No I18N
				}
			} else if (mqe.completionCode == 1) {
				AMLog.debug("MQBroker ::  callMain :: Warning: mqManager" + props.getProperty("Queue Manager") + " has errors... ReasonCode" + mqe.reasonCode + "(" + PCFConstants.lookupReasonCode(mqe.reasonCode) + ").");
			}

			AMLog.debug("MQBroker ::  callMain :: Reason code :" + mqe.reasonCode + " Description :" + PCFConstants.lookupReasonCode( mqe.reasonCode));
			mqe.printStackTrace();

		} catch(NoClassDefFoundError ex){
			custom_dc_error_code="error";//No I18N
			custom_dc_error_message=FormatUtil.getString("am.webclient.mqseries.classnotfound.text");
			ex.printStackTrace();
		}catch(CMPClassNotFoundException ex){
			custom_dc_error_code="error";//No I18N
			custom_dc_error_message=FormatUtil.getString("am.mqseries.broker.classmissing");
			ex.printStackTrace();
		}catch(BrokerNotRespondingException ex){
			custom_dc_error_code="error";//No I18N
			custom_dc_error_message=FormatUtil.getString("am.mqbroker.not.responding");
			ex.printStackTrace();
		}catch(BrokerDownException ex){
			avaialability = "1";//No I18N
			availmess = FormatUtil.getString("Broker Down");//No I18N
			custom_dc_error_code="error";//No I18N
			custom_dc_error_message=FormatUtil.getString("am.mqbroker.down");
			ex.printStackTrace();
		}catch (FileNotFoundException ex) {
			custom_dc_error_code="error";//No I18N
			custom_dc_error_message=FormatUtil.getString("am.mqseries.ssl.store.notexists.text",new String[]{DBUtil.getHelpLink()});//No I18N
			ex.printStackTrace();
		} catch (Exception ex) {
			custom_dc_error_code="error";//No I18N
			custom_dc_error_message=FormatUtil.getString("am.mqseries.error.connection.text");
			ex.printStackTrace();
		}finally{

			if(mqbroker != null){
				mqbroker.disconnect(brokerProxy);
			}
			if(connHandler != null){
				connHandler.returnConnection();
			}
		}

		// The availability and message lines are always written. The custom error pair is added
		// only when a handler set the code to "error".
		output.append("script_availability").append("=").append(avaialability).append("\n");//No I18N
		output.append("script_message").append("=").append(availmess).append("\n");//No I18N
		if(custom_dc_error_code.equals("error")){//No I18N
			output.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");//No I18N
			output.append("custom_dc_error_message").append("=").append(custom_dc_error_message).append("\n");//No I18N
		}
		long endtime = System.currentTimeMillis();
		AMLog.info("MQBroker :: DC ends for resourceid "+props.getProperty("resourceid")+" at "+System.currentTimeMillis());//No I18N
		AMLog.info("MQBroker :: callMain ::  DC Time : "+(endtime-starttime)/1000+" seconds");
		AMLog.info("MQBroker :: callMain ::  output  : "+output);
		return output.toString();
	}

	/**
	 * Returns true if any message flow, whether held directly or inside an application, library or
	 * REST API, has statistics enabled. Containers are always walked here, whatever the server
	 * config flag says. Each break leaves only the innermost flow loop, so the walk goes on
	 * through the remaining containers and groups with result already true. On an exception,
	 * result keeps whatever value it had reached, so a true found earlier is still returned.
	 */
	private boolean isAccoutingStatisticsEnabled(Object brokerProxy){

		boolean result = false;
		try{
			Enumeration<?> allEGsInThisBroker = (Enumeration<?>)Reflect.on(brokerProxy).call("getExecutionGroups",new Properties()).get();//No I18N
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

			while(allEGsInThisBroker.hasMoreElements()){

				thisExeGrp = allEGsInThisBroker.nextElement();
				allMsgFlowInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getMessageFlows",new Properties()).get();//No I18N
				while(allMsgFlowInThisEG.hasMoreElements()){
					thisMsgFlow = allMsgFlowInThisEG.nextElement();
					boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled",false).get();//No I18N
					if(isStatisticsEnabled){
						result = true;
						break;
					}
				}
				allApplicationsInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getApplications",new Properties()).get();//No I18N
				while(allApplicationsInThisEG.hasMoreElements()){
					thisApplication = allApplicationsInThisEG.nextElement();
					allMsgFlowInThisApplication = (Enumeration<?>)Reflect.on(thisApplication).call("getMessageFlows", new Properties()).get();//No I18N
					while(allMsgFlowInThisApplication.hasMoreElements()){
						thisMsgFlow = allMsgFlowInThisApplication.nextElement();
						boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled",false).get();//No I18N
						if(isStatisticsEnabled){
							result = true;
							break;
						}
					}
				}

				allLibrariesInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getLibraries", new Properties()).get();//No I18N
				while(allLibrariesInThisEG.hasMoreElements()){
					thisLibrary = allLibrariesInThisEG.nextElement();
					allMsgFlowInThisLibrary = (Enumeration<?>)Reflect.on(thisLibrary).call("getMessageFlows", new Properties()).get();//No I18N
					while(allMsgFlowInThisLibrary.hasMoreElements()){
						thisMsgFlow = allMsgFlowInThisLibrary.nextElement();
						boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled",false).get();//No I18N
						if(isStatisticsEnabled){
							result = true;
							break;
						}
					}
				}
				allRestAPIsInThisEG = (Enumeration<?>)Reflect.on(thisExeGrp).call("getRestApis", new Properties()).get();//No I18N
				while(allRestAPIsInThisEG.hasMoreElements()){
					thisRestAPI = allRestAPIsInThisEG.nextElement();
					allMsgFlowInThisRestAPI = (Enumeration<?>)Reflect.on(thisRestAPI).call("getMessageFlows", new Properties()).get();//No I18N
					while(allMsgFlowInThisRestAPI.hasMoreElements()){
						thisMsgFlow = allMsgFlowInThisRestAPI.nextElement();
						boolean isStatisticsEnabled = (Boolean) Reflect.on(thisMsgFlow).call("getStatisticsEnabled",false).get();//No I18N
						if(isStatisticsEnabled){
							result = true;
							break;
						}
					}
				}

			}
		}catch(Exception e){
			AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: error occurred  : "+e.getMessage());
			e.printStackTrace();
		}
		AMLog.debug("MQBroker :: isAccoutingStatisticsEnabled :: result : "+result);
		return result;

	}

	/**
	 * Returns true if any execution group has JVM resource statistics enabled. Every group is
	 * checked, without stopping early. An exception is only logged and leaves result at the value
	 * it had reached.
	 */
	private boolean isResourceStatisticsEnabled(Object brokerProxy){
		boolean result = false;
		try{
			Enumeration<?> allEGsInThisBroker = (Enumeration<?>)Reflect.on(brokerProxy).call("getExecutionGroups",new Properties()).get();//No I18N
			Object thisExeGrp = null;
			while(allEGsInThisBroker.hasMoreElements()){
				thisExeGrp = allEGsInThisBroker.nextElement();
				boolean isJVMStatEnabled = (Boolean) Reflect.on(thisExeGrp).call("getResourceStatisticsEnabled", "JVM").get();
				if(isJVMStatEnabled){
					result = true;
				}
			}

		}catch(Exception e){
			AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: error occurred  : "+e.getMessage());
		}
		AMLog.debug("MQBroker :: isResourceStatisticsEnabled :: result : "+result);
		return result;
	}

	@Override
	public Properties discover(Properties config) {
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}
	
	

	@Override
	public Properties CheckAuthentication(Properties props) {
		String availmess = "Authentication Passed";//No I18N
		String authentication = "passed";//No I18N
		Properties authresult = new Properties();
		// Log the properties without the broker password
		Properties loggedProps = new Properties();
		if(props != null){
			loggedProps.putAll(props);
			loggedProps.remove("brokerpassword");//No I18N
		}
		AMLog.debug("MQBroker ::  CheckAuthentication :: broker Props==>" + loggedProps);
		try {
			MQBroker broker = new MQBroker();
			Object bp = broker.connect(props,false);
			broker.disconnect(bp);

		} catch(NoClassDefFoundError ex){
			authentication = "failed";//No I18N
			availmess=FormatUtil.getString("am.webclient.mqseries.classnotfound.text");
			ex.printStackTrace();
		}catch(CMPClassNotFoundException ex){
			authentication = "failed";//No I18N
			availmess=FormatUtil.getString("am.mqseries.broker.classmissing");
			ex.printStackTrace();
		}catch(BrokerNotRespondingException ex){
			authentication = "failed";//No I18N
			availmess=FormatUtil.getString("am.mqbroker.not.responding");
			ex.printStackTrace();
		}catch(BrokerDownException ex){
			authentication = "failed";//No I18N
			availmess=FormatUtil.getString("am.mqbroker.down");
			ex.printStackTrace();
		}catch(CMPException ex){
			authentication = "failed";//No I18N
			availmess=FormatUtil.getString(ex.getMessage());
			ex.printStackTrace();
		}catch(Exception ex){
			authentication = "failed";//No I18N
			availmess=FormatUtil.getString("am.mqseries.error.connection.text");
			ex.printStackTrace();
		}
		authresult.setProperty("authentication",authentication);//No I18N
		authresult.setProperty("error",availmess);//No I18N
		AMLog.debug("MQBroker ::  CheckAuthentication ::  output : " + authresult);
		return authresult;
	}
	/**
	 * Appends one 13-column row per flow to the table: a key (flow#container#group, or
	 * flow#group), the group name, seven metric columns, Running or Stopped, a display name
	 * (container/flow or flow), 1 or 0 for availability, and a message. A null enumeration appends
	 * nothing.
	 */
	private void appendMessageFlowDetails(Enumeration<?> allMsgFlowInThisEG,Object thisExeGrp,boolean isStatEnabled,StringBuffer msgFlowStatus,int pollInterval,Document doc,String appOrLibName )
	{
		Object thisMsgFlow=null;
		boolean isApplication = false;
		boolean isLibrary = false;
		if( allMsgFlowInThisEG != null){
			if(appOrLibName != null){
				if(appOrLibName.startsWith("App_")){
					isApplication = true;
				}else if(appOrLibName.startsWith("Lib_")){
					isLibrary = true;
				}
				// Any non-null name loses its first four characters, the length of both "App_" and
				// "Lib_". A name with neither prefix is still cut, and its flows are matched as
				// group-level flows.
				appOrLibName = appOrLibName.substring(4,appOrLibName.length());
			}
			XPath xPath =  XPathFactory.newInstance().newXPath();
			while(allMsgFlowInThisEG.hasMoreElements()){
				// The row start is saved so that a failure part-way through a row can truncate the
				// buffer back to it, leaving no half-written row.
				int rowStart = msgFlowStatus.length();
				try {
					thisMsgFlow = allMsgFlowInThisEG.nextElement();
					boolean isMsgFlowRunning = (Boolean) Reflect.on(thisMsgFlow).call("isRunning").get();//No I18N
					String exeGrpName=Reflect.on(thisExeGrp).call("getName").toString();//No I18N
					String msgFlowName = Reflect.on(thisMsgFlow).call("getName").toString();//No I18N
					NodeList nodeList =null;
					if(isApplication){
						// Application containers filter on ApplicationName, library containers on
						// LibraryName, and others on group and flow name only. Only the first
						// matching node is read.
						nodeList = isStatEnabled ? (NodeList)xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='"+exeGrpName+"' and @ApplicationName ='"+appOrLibName+"' and @MessageFlowName ='"+msgFlowName+"']").evaluate(doc, XPathConstants.NODESET) : null;//No I18N
					}else if(isLibrary){
						nodeList = isStatEnabled ? (NodeList)xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='"+exeGrpName+"' and @LibraryName ='"+appOrLibName+"' and @MessageFlowName ='"+msgFlowName+"']").evaluate(doc, XPathConstants.NODESET) : null;//No I18N
					}else{
						nodeList = isStatEnabled ? (NodeList)xPath.compile("/MQResult/WMQIStatisticsAccounting/MessageFlow[@ExecutionGroupName ='"+exeGrpName+"' and @MessageFlowName ='"+msgFlowName+"']").evaluate(doc, XPathConstants.NODESET) : null;//No I18N
					}
					if(appOrLibName!=null)
					{
					msgFlowStatus.append(msgFlowName+"#"+appOrLibName+"#"+exeGrpName).append("|");//No I18N
					}
					else
					{
					msgFlowStatus.append(msgFlowName+"#"+exeGrpName).append("|");//No I18N
					}
					msgFlowStatus.append(exeGrpName).append("|");//No I18N
					// The interval is converted to whole minutes, so 300 seconds gives 5. With
					// 1234 total input messages the per-minute column shows 1234/5 = 246. Commits,
					// backouts and timeouts are divided the same way, and the total MQ errors
					// column is written as-is.
					int pollIntervalInMin = pollInterval/60;
					if(isMsgFlowRunning && nodeList != null && nodeList.getLength() > 0 ){
						// Each attribute is parsed as an int, so an attribute that is missing or
						// not numeric throws. The row is then removed by the catch below.
						int totInputMsg = Integer.parseInt(MQUtil.getNodeAttr("TotalInputMessages", nodeList.item(0)));//No I18N
						int totMQError = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfMQErrors", nodeList.item(0)));//No I18N
						int totCommits = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfCommits", nodeList.item(0)));//No I18N
						int totBackout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfBackouts", nodeList.item(0)));//No I18N
						int totTimeout = Integer.parseInt(MQUtil.getNodeAttr("TotalNumberOfTimeOutsWaitingForRepliesToAggregateMessages", nodeList.item(0)));//No I18N
						int cpuTime = Integer.parseInt(MQUtil.getNodeAttr("TotalCPUTime", nodeList.item(0)));//No I18N

						msgFlowStatus.append(totInputMsg/pollIntervalInMin).append("|");//No I18N
						msgFlowStatus.append(totMQError).append("|");//No I18N
						msgFlowStatus.append(totCommits/pollIntervalInMin).append("|");//No I18N
						msgFlowStatus.append(totBackout/pollIntervalInMin).append("|");//No I18N
						msgFlowStatus.append(totTimeout/pollIntervalInMin).append("|");//No I18N
						// The CPU total is integer-divided by 1000, so 4500 becomes 4.
						msgFlowStatus.append(cpuTime/1000).append("|");//No I18N
						// The per-minute MQ error column is always written as 0.
						msgFlowStatus.append("0|");//No I18N
					}
					else	//No I18N
					{									
						// Seven dashes fill the metric columns when the flow is stopped,
						// statistics are off, or no XML node matched.
						msgFlowStatus.append("-|-|-|-|-|-|-|");//No I18N
					}

					msgFlowStatus.append(isMsgFlowRunning ? "Running" : "Stopped").append("|");//No I18N
					if(appOrLibName!=null){
					msgFlowStatus.append(appOrLibName+"/"+msgFlowName).append("|");//No I18N
					}
					else
					{
					msgFlowStatus.append(msgFlowName).append("|");//No I18N
					}
			msgFlowStatus.append(isMsgFlowRunning ? "1" :"0").append("|");//No I18N
			msgFlowStatus.append(isMsgFlowRunning ? "Message Flow is Available as the status of the message flow is running": "Message Flow is not Available as the status of the message flow is stopped ").append("\n");//No I18N
		} catch (Exception e) {
			// Truncating to rowStart drops the failed flow's partial row, and the loop continues
			// with the next flow.
			msgFlowStatus.setLength(rowStart);
			AMLog.debug("MQBroker :: getMessageFlowStatus :: error occurred while getting message flow status : "+e.getMessage());
			e.printStackTrace();
		}
	}
}
}
}
