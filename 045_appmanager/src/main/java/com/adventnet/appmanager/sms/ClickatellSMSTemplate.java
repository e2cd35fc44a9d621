/*
 * Builds an SMS gateway request template for one account type by loading a stored row from
 * AM_SMSGATEWAY_TEMPLATE and exposing its URL, method, SSL flag, params, headers, success text and
 * payload type through getters. The Properties constructor loads the row first, then fills
 * credentials into the params for platform accounts or an API key into the headers for others, and
 * finally builds the JSON body with SMSUtil. Exceptions are printed, and any value not yet set
 * keeps its initial default.
 */
package com.adventnet.appmanager.sms;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.Properties;

public class ClickatellSMSTemplate implements SMSTemplateInf {
	
	private ClickatellSMSTemplate() {
	}
	
	public ClickatellSMSTemplate(Properties smsProperties) {
		String AT = smsProperties.getProperty("accType");
		String id = "2";
		if ("platform".equalsIgnoreCase(AT)) {
			id = "1";
		}
		try {
			// The row must be loaded first, since the placeholders below live in the loaded params
			// and headers; if loading fails, the replaces act on empty strings.
			initialize(AT);
			if ("platform".equalsIgnoreCase(AT)) {
				// If a property is missing, replace gets null and throws, which is caught below,
				// so paramsJson stays "{}".
				params = this.params.replace("%USERNAME%", smsProperties.getProperty("clickatellUserName"));
				params = this.params.replace("%API_ID%", smsProperties.getProperty("clickatellAPIId"));
				params = this.params.replace("%PASSWORD%", smsProperties.getProperty("clickatellPassword"));
			} else {
				headers = this.headers.replace("%PLATFORM_APIKEY%", smsProperties.getProperty("clickatellAPIKey"));
			}
			
			paramsJson = SMSUtil.frameSMSJson(smsProperties).toString();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Loads the row only, so params and headers keep their placeholders and paramsJson stays "{}".
	 */
	public ClickatellSMSTemplate(String AT) {
		initialize(AT);
		
	}
	
	private void initialize(String AT) {
		
		// Platform accounts use gateway template 1, all others template 2
		String id = "2";
		if ("platform".equalsIgnoreCase(AT)) {
			id = "1";
		}
		ResultSet rs = null;
		try {
			// Only the first matching row is read; with no row, every field stays empty.
			rs = AMConnectionPool.executeQueryStmt("SELECT URL,METHOD,SSLENABLED,PARAMS,REQUESTHEADER,SUCCESSRES,PAYLOADTYPE FROM AM_SMSGATEWAY_TEMPLATE WHERE GATEWAYTYPEID = "+id);
			if (rs.next()) {
				url = rs.getString("URL");
				method = rs.getString("METHOD");
				sslEnabled = rs.getString("SSLENABLED");
				params = rs.getString("PARAMS");
				headers = rs.getString("REQUESTHEADER");
				successRes = rs.getString("SUCCESSRES");
				payloadType = rs.getString("PAYLOADTYPE");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * These initializers run before any constructor body, so they never overwrite the values
	 * loaded by initialize.
	 */
	private String url = "";
	private String headers = "";
	private String method = "";
	private String sslEnabled = "";
	private String params = "";
	private String payloadType = "";
	private String successRes = "";
	/**
	 * No code here changes this, so getAuthType always returns "NA".
	 */
	private String authType = "NA";
	private String paramsJson = "{}";
	
	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public String getHeaders() {
		return this.headers;
	}

	@Override
	public String getMethod() {
		return this.method;
	}

	@Override
	public String getSslEnabled() {
		return this.sslEnabled;
	}

	@Override
	public String getParams() {
		return this.params;
	}

	@Override
	public String getpayLoadType() {
		return this.payloadType;
	}

	@Override
	public String getSuccessRes() {
		
		return this.successRes;
	}
	
	@Override
	public String getAuthType() {
		return this.authType;
	}
	
	@Override
	public String getparamsJson() {
		return paramsJson;
	}
}
