/*
 * Holds the settings for polling one URL monitor: target address, credentials, query string and
 * method, the strings that decide whether a response counts as available or unavailable, poll
 * interval, timeout and extra request options. UrlConfigurationDao copies these fields to and from
 * the AM_URL table, keyed by URLID. Each field is reached only through a getter and setter that do
 * no checks. The one exception is the user agent, which never holds null.
 */
package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

public class UrlConfiguration implements Cloneable,Serializable
{
	private int urlid;
	private String msUrl;
	private String msUserId;
	private String msPassword;
	private String msQueryString;
	private String msMethod;
	private String msAvailabilityString;
	private int mnPollInterval;
	/**
	 * The eight-argument constructor does not set this field, so it stays null until
	 * setUNAVAILABILITYSTRING or setUnAvailabilityString is called; both pairs of accessors read
	 * and write this one field.
	 */
	private String msUnAvailabilityString;
	
	public UrlConfiguration()
	{
	}
	
	/**
	 * Sets eight fields only. The unavailability string stays null, while timeout (60), verify
	 * flag (true), user agent ("") and the request options keep their field defaults, because
	 * instance initializers run before this body.
	 */
	public UrlConfiguration(int urlid, String url, String userid, String password, String querystring, String method, String availability, int pollinterval)
	{
		this.urlid=urlid;
		this.msUrl=url;
		this.msUserId=userid;
		this.msPassword=password;
		this.msQueryString = querystring;
		this.msMethod = method;
		this.msAvailabilityString = availability;
		this.mnPollInterval = pollinterval;
	}

	public int getURLID()
	{
		return urlid;
	}
	
	public void setURLID(int temp)
	{
		this.urlid=temp;
	}
	
	public String getURL()
	{
		return msUrl;
	}
	
	public void setURL(String temp)
	{
		this.msUrl=temp;
	}
	
	public String getUSERID()
	{
		return msUserId;
	}
	
	public void setUSERID(String temp)
	{
		this.msUserId=temp;
	}
	
	public String getPASSWORD()
	{
		return msPassword;
	}
	
	public void setPASSWORD(String temp)
	{
		this.msPassword=temp;
	}
	
	public String getQUERYSTRING()
	{
		return msQueryString;
	}
	
	public void setQUERYSTRING(String temp)
	{
		this.msQueryString=temp;
	}
	
	public String getMETHOD()
	{
		return msMethod;
	}
	
	public void setMETHOD(String temp)
	{
		this.msMethod=temp;
	}
	
	/**
	 * Reads msAvailabilityString, the value the DAO stores in the AVAILABILITYSTRING column;
	 * getAvailabilityString further down reads a separate field, so the two can hold different
	 * values.
	 */
	public String getAVAILABILITYSTRING()
	{
		return msAvailabilityString;
	}	
	
	public String getUNAVAILABILITYSTRING()
	{
		return msUnAvailabilityString;	
	}
	
	public void setUNAVAILABILITYSTRING(String temp)
	{
		this.msUnAvailabilityString=temp;
	}
	
	public void setAVAILABILITYSTRING(String temp)
	{
		this.msAvailabilityString=temp;
	}
	
	public int getPollInterval()
	{
		return mnPollInterval;
	}
	
	public void setPollInterval(int temp)
	{
		this.mnPollInterval=temp;
	}
	
	public String toString()
	{
		return "urlid="+urlid+"msUrl="+msUrl+"msUserId="+msUserId;	
	}
	
	/**
	 * Stays 60 until setTimeout is called; the DAO writes it to the TIMEOUT column but does not
	 * read it back.
	 */
	private int timeout=60;
	
	public int getTimeout()
	{
		return timeout;
	}
	
	public void setTimeout(int temp)
	{
		this.timeout=temp;
	}
	
	/**
	 * Stays true until setVerifyerror is called; the DAO writes it to the VERIFY column but does
	 * not read it back.
	 */
	private boolean verifyerror=true;
	
	public boolean getVerifyerror()
	{
		return verifyerror;
	}
	
	public void setVerifyerror(boolean temp)
	{
		this.verifyerror=temp;
	}

	/**
	 * Same field as getUNAVAILABILITYSTRING; this is the form the DAO reads when binding the
	 * UNAVAILABILITYSTRING column.
	 */
	public String getUnAvailabilityString()
	{
		return this.msUnAvailabilityString;
	} 
	public void setUnAvailabilityString(String temp)
	{
		this.msUnAvailabilityString = temp;
	}
	
	public String getAvailabilityString(){
		return availabilityString;
	}
	public void setAvailabilityString(String availabilityString) {
			this.availabilityString=availabilityString;
	}

    /**
     * Separate from msAvailabilityString and never touched by UrlConfigurationDao, so it lives
     * only in memory and in serialized copies.
     */
    private String availabilityString;

	/**
	 * Request settings of the monitor: payload type of a POST (X for XML, J for JSON), user agent
	 * ("" for the default), custom headers (name and value pairs joined by #), whether the
	 * availability string is a regular expression and is matched case sensitively, the SSL
	 * protocol version, the client certificate (enabled, name, password) and the session
	 * management type and value (as "saml" and its configuration).
	 */
	private String payloadType;
	private String userAgent = "";
	private String customHeaders;
	private boolean regEx = false;
	private boolean caseSensitive = false;
	private String sslVersion;
	private boolean clientCertEnabled = false;
	private String clientCertName;
	private String clientCertPassword;
	private String cmType;
	private String cmValue;

	public String getPayloadType()
	{
		return payloadType;
	}

	public void setPayloadType(String payloadType)
	{
		this.payloadType = payloadType;
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		// A null argument is stored as "", so getUserAgent never returns null and "" keeps its
		// meaning of the default agent.
		this.userAgent = userAgent == null ? "" : userAgent;
	}

	public String getCustomHeaders()
	{
		return customHeaders;
	}

	public void setCustomHeaders(String customHeaders)
	{
		this.customHeaders = customHeaders;
	}

	public boolean isRegEx()
	{
		return regEx;
	}

	public void setRegEx(boolean regEx)
	{
		this.regEx = regEx;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public String getSslVersion()
	{
		return sslVersion;
	}

	public void setSslVersion(String sslVersion)
	{
		this.sslVersion = sslVersion;
	}

	public boolean getClientCertEnabled()
	{
		return clientCertEnabled;
	}

	public void setClientCertEnabled(boolean clientCertEnabled)
	{
		this.clientCertEnabled = clientCertEnabled;
	}

	public String getClientCertName()
	{
		return clientCertName;
	}

	public void setClientCertName(String clientCertName)
	{
		this.clientCertName = clientCertName;
	}

	public String getClientCertPassword()
	{
		return clientCertPassword;
	}

	public void setClientCertPassword(String clientCertPassword)
	{
		this.clientCertPassword = clientCertPassword;
	}

	public String getCmType()
	{
		return cmType;
	}

	public void setCmType(String cmType)
	{
		this.cmType = cmType;
	}

	public String getCMValue()
	{
		return cmValue;
	}

	public void setCMValue(String cmValue)
	{
		this.cmValue = cmValue;
	}

}
