package com.adventnet.appmanager.server.framework.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * Object to hold all the details of Communication
 * Used for communication between M@MS and M@AS also
 * M@AS and M@MS
 */
public class Communication {
	
	/**
	 * Maps a command to the fully qualified class name of its request processor. It is filled once
	 * at class load and shared by every instance.
	 */
	private static HashMap reqProcessorMapping = new HashMap();
	private long timestamp;
	private String command;
	/**
	 * The constructor does not set this, so it stays 0 until setState is called.
	 */
	private int state;
	private String host;
	private int port;
	private String requestType = "";
	
	static {
		reqProcessorMapping.put(Constants.REGISTRATION_MAS,
        		"com.adventnet.appmanager.server.framework.comm.RegisterRP");
		reqProcessorMapping.put(Constants.SYNCH_AAM,
        		"com.adventnet.appmanager.server.framework.comm.AAMSynchRP");
		
		//Compatibility check is handled by the registration processor
		reqProcessorMapping.put(Constants.CHECKFORVALID_MAS,
				"com.adventnet.appmanager.server.framework.comm.RegisterRP");
		
	}
	
	/**
	 * Constructor initializes all the member variables
	 * and hold only the most common ones
	 * @param command
	 * @param timestamp
	 * @param host
	 * @param port
	 * @param requestType
	 */
	public Communication (String command, long timestamp, String host, int port, String requestType) {
		this.timestamp = timestamp;
		this.command = command;
		this.host = host;
		this.port = port;
		this.requestType = requestType;
	}

	
	/**
	 * @return Returns the timestamp.
	 */
	public long getTimestamp() {
		return timestamp;
	}
	/**
	 * @param timestamp The timestamp to set.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * @return Returns the command.
	 */
	public String getCommand() {
		return command;
	}
	/**
	 * @param command
	 */
	public void setCommand(String command) {
		this.command = command;
	}
	/**
	 * @return Returns the state.
	 */
	public int getState() {
		return state;
	}
	/**
	 * @param state The state to set.
	 */
	public void setState(int state) {
		this.state = state;
	}
	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return host;
	}
	/**
	 * @param host The host to set.
	 */
	public void setHost(String host) {
		this.host = host;
	}
	
	/**
	 * @return Returns the requestType of the Communication.
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port The port to set.
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Returns the timestamp, command and state of the Communication
	 * as a String
	 * Used for debugging
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\ttimestamp : "+this.timestamp);
		sb.append("\tCommand : "+this.command);
		sb.append("\tState : "+this.state);
		return sb.toString();
	}

	/**
	 * Returns the host and port as a String
	 * containing https://host:port
	 */
	public String getHttpString() {
		StringBuffer sb = new StringBuffer();
		sb.append("https://");
		sb.append(this.host);
		sb.append(":");
		sb.append(this.port);
		return sb.toString();
	}
	
	/**
	 * Returns the RequestProcessor class name for the command
	 * If it is not defined returns null
	 * @return String
	 */
	public String getRequestProcessor() {
		// Returns null for any command not registered in the static block, including a null
		// command.
		return (String)reqProcessorMapping.get(this.command);
		
	}
	
	private Map qryStringMap = null;
	
	/**
	 * @return Returns the Query String Map
	 */
	public Map getQueryString() {
		// Built once on the first call and then cached, so later setCommand or setTimestamp calls
		// do not change the returned map. The timestamp is stored boxed as a Long.
		if (qryStringMap == null) {
			qryStringMap = new HashMap();
			qryStringMap.put("command", getCommand());
			qryStringMap.put("timestamp", new Long(getTimestamp()));
		}
		return qryStringMap;
	}
	
	private Map responseMap = null;
	
	/**
	 * @return returns the responseMap containing all the response
	 * parameters of a communication 
	 */
	public Map getResponseMap() {
		// Created empty on the first call, and the same instance is returned afterwards, so
		// callers fill it in place.
		if (responseMap == null) {
			responseMap = new HashMap();
		}
		return responseMap;
	}
}
