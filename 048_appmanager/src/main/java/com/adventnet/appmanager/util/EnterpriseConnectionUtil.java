/*
 * Sends form requests from one server of an admin/managed deployment to another. A caller gets an
 * EnterpriseConnectionBuilder from initializeConnection, adjusts the timeout, servlet, method or
 * parameters, and then asks for the central server or a probe server. The static helpers fill in
 * host and port, add a sync key to the parameter map and pass the builder to getResponse, which
 * builds and sends the HTTPRequest. Every path returns null instead of throwing when the server
 * role does not match, no target is found or a step fails.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class EnterpriseConnectionUtil {
	/**
	 * An inner, non-static class, so it is created through an EnterpriseConnectionUtil instance;
	 * host, port and probeID are filled in by the static helpers, not by the caller.
	 */
	public class EnterpriseConnectionBuilder {
		private String host = null;
		/**
		 * Kept only until a helper replaces it with the target's port.
		 */
		private int port = 8443; 
		private int timeout = (4 * Constants.socketTimeOut); 
		private String servlet = null;
		private String method = "P";
		private Map<String, String> param = null;
		private int probeID = -1;

		EnterpriseConnectionBuilder(String servlet, Map<String, String> param){
			this.servlet = servlet;
			this.param = param;
		}
		
		/**
		 * Leaves servlet and param null. param must be set to a HashMap before a request, or the
		 * cast or put fails inside a try and the call returns null.
		 */
		public EnterpriseConnectionBuilder() {
		}

		private String getHost() {
			return host;
		}

		private int getPort() {
			return port;
		}

		private int getTimeout() {
			return timeout;
		}

		private String getServlet() {
			return servlet;
		}

		private String getMethod() {
			return method;
		}

		private Map<String, String> getParam() {
			return param;
		}

		private int getProbeID() {
			return probeID;
		}


		public EnterpriseConnectionBuilder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public EnterpriseConnectionBuilder setServlet(String servlet) {
			this.servlet = servlet;
			return this;
		}
		
		public EnterpriseConnectionBuilder setMethod(String method) {
			// Any value other than get, ignoring case and including null, maps to P.
			this.method = "get".equalsIgnoreCase(method) ? "G" : "P";
			return this;
		}
		
		public EnterpriseConnectionBuilder setParam(Map<String, String> param) {
			this.param = param;
			return this;
		}

		public HTTPResponse getCentralServerResponse() {
			return EnterpriseConnectionUtil.getCentralServerResponse(this);
		}

		/**
		 * Stores the probe ID first, since the lookup query uses it.
		 */
		public HTTPResponse getProbeServerResponse(int probeId) {
			this.probeID = probeId;
			return EnterpriseConnectionUtil.getProbeServerResponse(this);
		}
	}

	public EnterpriseConnectionBuilder initializeConnection(String servlet, Map<String, String> param){
		return new EnterpriseConnectionBuilder(servlet, param);
	}

	private static HTTPResponse getProbeServerResponse(EnterpriseConnectionBuilder enterpriseConnection){
		if(!EnterpriseUtil.isAdminServer()) {
			return null;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// Only active servers (SERVERSTATUS=1) whose allotted range equals the probe ID match,
			// and only the first row is used.
			String query = "SELECT HOST, SSLPORT FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 AND ALLOTED_GLOBAL_RANGE= ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, enterpriseConnection.getProbeID());
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				enterpriseConnection.host = rs.getString("HOST");
				enterpriseConnection.port = rs.getInt("SSLPORT");
				// The caller's map is changed in place: eeSyncKey, built from this probe's sync
				// key, is added to it.
				HashMap<String, String> headerProps = (HashMap<String, String>) enterpriseConnection.getParam();
				headerProps.put("eeSyncKey",  EnterpriseUtil.encodeString(Constants.getSyncKeyMap(String.valueOf(enterpriseConnection.getProbeID()))));
				enterpriseConnection.setParam(headerProps);
				return getResponse(enterpriseConnection);
			}
			AMLog.debug("EnterpriseConnectionUtil :: getProbeServerResponse() : No active probe found for ID : "+enterpriseConnection.getProbeID());
		} catch (Exception e) {
			AMLog.debug("EnterpriseConnectionUtil :: getProbeServerResponse() : probe id : "+enterpriseConnection.getProbeID()+" Exception : "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	private static HTTPResponse getCentralServerResponse(EnterpriseConnectionBuilder enterpriseConnection){
		// Only a managed server may call the central server; anywhere else null is returned at
		// once.
		if(!EnterpriseUtil.isManagedServer()) {
			return null;
		}
		try {
			enterpriseConnection.host = EnterpriseUtil.getAdminServerHost();
			// A non-numeric port throws, is logged and yields null.
			enterpriseConnection.port = Integer.parseInt(EnterpriseUtil.getAdminServerPort());
			HashMap<String, String> headerProps = (HashMap<String, String>) enterpriseConnection.getParam();
			headerProps.put("eeSyncKey",  EnterpriseUtil.encodeString(Constants.getSyncKey()));
			headerProps.put("masId", String.valueOf(EnterpriseUtil.getManagedServerIndex()));
			enterpriseConnection.setParam(headerProps);
			return getResponse(enterpriseConnection);
		} catch (Exception e) {
			AMLog.debug("EnterpriseConnectionUtil :: getCentralServerResponse() : Exception : "+e.getMessage());
		}
		return null;
	}
	
	private static HTTPResponse getResponse(EnterpriseConnectionBuilder enterpriseConnection) {
		try {
			String host = enterpriseConnection.getHost();
			int port = enterpriseConnection.getPort();
			HashMap<String, String> headerProps = (HashMap<String, String>) enterpriseConnection.getParam();
			HTTPRequest request = new HTTPRequest(host,port,true);
			request.setConnectionTimeout(enterpriseConnection.getTimeout());
			request.setFormSubmissionData(enterpriseConnection.getMethod(),headerProps);
			request.setUrlpath(enterpriseConnection.getServlet());
			request.enableResponseHeader(true);
			if(ProxyUtil.isProxyRequired(host)){
				request.setProxyProps(ProxyUtil.getProxyProps());
			}
			HTTPResponse response = new URLDatacollectorUtil().getResponse(request);
			// A non-200 reply is only logged; the caller still receives it and must check the
			// code.
			if(response == null || response.getResponseCode() != 200) {
				AMLog.debug("EnterpriseConnectionUtil :: getResponse() : Response is null or status code : "+(response == null ? "null" : String.valueOf(response.getResponseCode())));
			}
			return response;
		} catch (Exception e) {
			AMLog.debug("EnterpriseConnectionUtil :: getResponse() : Exception : "+e.getMessage());
		}
		return null;
	}
}
