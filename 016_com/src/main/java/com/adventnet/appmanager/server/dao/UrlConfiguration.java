package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

/**
 * Holds the settings of one AM_URL row. UrlConfigurationDao reads and writes it by URLID.
 */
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
	private String msUnAvailabilityString;
	
	public UrlConfiguration()
	{
	}
	
	/**
	 * This constructor leaves the unavailability string null, the timeout at 60 and verifyerror
	 * true.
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
	
	/**
	 * The password is left out. Fields are joined with no separator, so id 3 and url abc print as
	 * "urlid=3msUrl=abc...".
	 */
	public String toString()
	{
		return "urlid="+urlid+"msUrl="+msUrl+"msUserId="+msUserId;	
	}
	
	/**
	 * Defaults to 60 until set. create and save bind it to the TIMEOUT column.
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
	 * This pair uses the same field as get/setUNAVAILABILITYSTRING. The DAO binds through this
	 * pair.
	 */
	public String getUnAvailabilityString()
	{
		return this.msUnAvailabilityString;
	} 
	public void setUnAvailabilityString(String temp)
	{
		this.msUnAvailabilityString = temp;
	}
	
	/**
	 * This reads a separate field from getAVAILABILITYSTRING. Setting one leaves the other
	 * unchanged, and the DAO binds only getAVAILABILITYSTRING.
	 */
	public String getAvailabilityString(){
		return availabilityString;
	}
	public void setAvailabilityString(String availabilityString) {
			this.availabilityString=availabilityString;
	}

    private String availabilityString;

}
