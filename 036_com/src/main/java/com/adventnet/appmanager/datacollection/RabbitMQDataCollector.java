/*
 * Connects the RabbitMQ agent collector to the CustomDCInf interface. callMain runs a collection
 * with the given properties and turns the returned map into a result string through AgentUtil.
 * CheckAuthentication tries a connection and records the outcome in the same Properties object it
 * was passed. Each call creates a new RabbitMQAgentDC and stores it in rabmqDC.
 */
package com.adventnet.appmanager.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.rabbitmq.datacollection.RabbitMQAgentDC;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;

public class RabbitMQDataCollector implements CustomDCInf {
	String rmqData;
	RabbitMQAgentDC rabmqDC=null;

	/*Entry point to Rabbitmq monitor - statistics*/	
	public String callMain(Properties props){
		rabmqDC=new RabbitMQAgentDC();
		HashMap hm= rabmqDC.startDatacollection(props);
		String tableData=AgentUtil.getInstance().getResultString(hm);
		return tableData;
	}

	
	/*Method for checking whether the provided credentials are valid*/
	public Properties CheckAuthentication(Properties props){
		try {							
			rabmqDC=new RabbitMQAgentDC();
			Integer statuscode = rabmqDC.getConnection(props);							
			// Only status 401 counts as a credential failure. Any other returned code is marked
			// passed. A null status fails on unboxing and falls to the general catch.
			if(statuscode==401){// invalid credentials
				AMLog.debug("RabbitMQ : Authentication Failure.");
				props.put("authentication","failed");
				props.put("error",FormatUtil.getString("am.webclient.rabbitmq.authfailure"));				
			}
			else{ // success
				props.put("authentication","passed");
			}				
		}		
		catch(ConnectException e){// invalid port
			AMLog.debug("RabbitMQ : Port Error.");
			props.put("authentication","failed");
			props.put("error",FormatUtil.getString("am.webclient.rabbitmq.porterror"));			
		}		
		catch(UnknownHostException e){//invalid host
			AMLog.debug("RabbitMQ : Unknown Host.");
			props.put("authentication","failed");
			props.put("error",FormatUtil.getString("am.webclient.rabbitmq.unknownhost"));
		}		
		catch(Exception e){//unknown error
			AMLog.debug("RabbitMQ : Unknown Error "+e.getMessage());
			props.put("authentication","failed");
			props.put("error",FormatUtil.getString("am.webclient.rabbitmq.hostporterror"));
		}		
		// Returns the caller's object, changed in place. "authentication" is always set, and
		// "error" is set only on failure.
		return props;
	}

}
