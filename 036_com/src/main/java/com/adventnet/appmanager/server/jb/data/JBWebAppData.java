/*
 * Holds one web application's request and response counters. Fields are loaded either through the
 * full constructor and the setters, or by setProperties, which takes known keys out of a
 * Properties object and parses the numeric ones. getProperties writes the fields back as strings
 * on top of the superclass's properties, so a setProperties and getProperties round trip returns
 * the same keys. The application is identified by its resource id plus context path, which getKey,
 * getKeyName and toString all build on. COLLECTIONTIME takes part in neither property method.
 */
package com.adventnet.appmanager.server.jb.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.io.Serializable;
import java.util.Properties;

public class JBWebAppData extends AMApplnData implements Cloneable,Serializable
{
	private int resourceid;
	private String contextPath;
	private int requests;
	private int requestsActive;
	private int requestsActiveMax;
	private int responses1xx;
	private int responses2xx;
	private int responses3xx;
	private int responses4xx;
	private int responses5xx;

	/**
	 * COLLECTIONTIME is set only by the constructor or setCOLLECTIONTIME. setProperties never
	 * reads it and getProperties never writes it, so it does not travel with the property set.
	 */
	private int COLLECTIONTIME;
	/**
	 * Default constructor
	 */
  public JBWebAppData ()
  {
  }
  /**
	 * Constructor which initializes all values
	 */
  public JBWebAppData (int resourceid, String contextPath, int requests, int requestsActive, int requestsActiveMax, int responses1xx, int responses2xx, int responses3xx, int responses4xx, int responses5xx, int COLLECTIONTIME)
  {
    // The arguments map one-to-one onto fields in the same order as the parameter list, so
    // swapping two int arguments compiles but silently swaps the counters.
    this.resourceid = resourceid;
    this.contextPath = contextPath;
    this.requests = requests;
    this.requestsActive = requestsActive;
    this.requestsActiveMax = requestsActiveMax;
    this.responses1xx = responses1xx;
    this.responses2xx = responses2xx;
    this.responses3xx = responses3xx;
    this.responses4xx = responses4xx;
    this.responses5xx = responses5xx;
    this.COLLECTIONTIME = COLLECTIONTIME;
  }

    /**
	 * to get ID
	 */	
	public int getID()
	{		
		// The ID is the resource id itself, 0 on a default-constructed object until it is set.
		return this.getRESOURCEID() ;
	}
	
	/**
	 * to get RESOURCEID
	 */	
	public int getRESOURCEID(){
		return this.resourceid;
	}	
	
	/**
	 * to set RESOURCEID
	 */	
	public void setRESOURCEID(int temp){
		this.resourceid = temp;
	}	
	
	/**
	 * to get contextPath
	 */	
	public String getcontextPath(){
		return this.contextPath;
	}	
	
	/**
	 * to set contextPath
	 */	
	public void setcontextPath(String temp){
		this.contextPath = temp;
	}	
	
	/**
	 * to get requests
	 */	
	public int getrequests(){
		return this.requests;
	}	
	
	/**
	 * to set requests
	 */	
	public void setrequests(int temp){
		this.requests = temp;
	}	
	
	/**
	 * to get requestsActive
	 */	
	public int getrequestsActive(){
		return this.requestsActive;
	}	
	
	/**
	 * to set requestsActive
	 */	
	public void setrequestsActive(int temp){
		this.requestsActive = temp;
	}	
	
	/**
	 * to get requestsActiveMax
	 */	
	public int getrequestsActiveMax(){
		return this.requestsActiveMax;
	}	
	
	/**
	 * to set requestsActiveMax
	 */	
	public void setrequestsActiveMax(int temp){
		this.requestsActiveMax = temp;
	}	
	
	/**
	 * to get responses1xx
	 */	
	public int getresponses1xx(){
		return this.responses1xx;
	}	
	
	/**
	 * to set responses1xx
	 */	
	public void setresponses1xx(int temp){
		this.responses1xx = temp;
	}	
	
	/**
	 * to get responses2xx
	 */	
	public int getresponses2xx(){
		return this.responses2xx;
	}	
	
	/**
	 * to set responses2xx
	 */	
	public void setresponses2xx(int temp){
		this.responses2xx = temp;
	}	
	
	/**
	 * to get responses3xx
	 */	
	public int getresponses3xx(){
		return this.responses3xx;
	}	
	
	/**
	 * to set responses3xx
	 */	
	public void setresponses3xx(int temp){
		this.responses3xx = temp;
	}	
	
	/**
	 * to get responses4xx
	 */	
	public int getresponses4xx(){
		return this.responses4xx;
	}	
	
	/**
	 * to set responses4xx
	 */	
	public void setresponses4xx(int temp){
		this.responses4xx = temp;
	}	
	
	/**
	 * to get responses5xx
	 */	
	public int getresponses5xx(){
		return this.responses5xx;
	}	
	
	/**
	 * to set responses5xx
	 */	
	public void setresponses5xx(int temp){
		this.responses5xx = temp;
	}	
	
	/**
	 * to get COLLECTIONTIME
	 */	
	public int getCOLLECTIONTIME(){
		return this.COLLECTIONTIME;
	}	
	
	/**
	 * to set COLLECTIONTIME
	 */	
	public void setCOLLECTIONTIME(int temp){
		this.COLLECTIONTIME = temp;
	}	
	
	
	/**
	 * to get the key
	 */	
	public String getKey()
	{
		// Tab-joins the resource id and the context path. For example, id 10 and "/app" give
		// "10\t/app", while a null context path gives "10\tnull" because StringBuffer appends null
		// as that text.
		return new StringBuffer().append(getRESOURCEID()).append("\t").append(getcontextPath()).toString();
	}
	
	public String getKeyName()
  {
		// The key name is the same composite string as the key.
		return getKey();
  }


	public void setProperties(Properties props)
	{

		String temp = null;

		// Each known key is removed from the caller's object, so only unrecognised entries reach
		// the superclass. The caller's Properties is changed as a side effect.
		if((temp = (String)props.remove("resourceid"))!=null)
		{
			// A non-numeric value makes parseInt throw NumberFormatException out of this method.
			// Fields assigned before that point keep their new values, and the superclass is not
			// called.
			this.resourceid = Integer.parseInt(temp);
		}
		if((temp = (String)props.remove("contextPath"))!=null)
		{
			this.contextPath = temp;
		}
		if((temp = (String)props.remove("requests"))!=null)
		{
			this.requests = Integer.parseInt(temp);
		}
		if((temp = (String)props.remove("requestsActive"))!=null)
		{
			this.requestsActive = Integer.parseInt(temp);
		}
		if((temp = (String)props.remove("requestsActiveMax"))!=null)
		{
			this.requestsActiveMax = Integer.parseInt(temp);
		}
		if((temp = (String)props.remove("responses1xx"))!=null)
		{
			this.responses1xx = Integer.parseInt(temp);
		}
		if((temp = (String)props.remove("responses2xx"))!=null)
		{
			this.responses2xx = Integer.parseInt(temp);
		}
		if((temp = (String)props.remove("responses3xx"))!=null)
		{
			this.responses3xx = Integer.parseInt(temp);
		}
		if((temp = (String)props.remove("responses4xx"))!=null)
		{
			this.responses4xx = Integer.parseInt(temp);
		}
		if((temp = (String)props.remove("responses5xx"))!=null)
		{
			this.responses5xx = Integer.parseInt(temp);
		}

		// Runs last, so the superclass sees props without any of the keys consumed above.
		super.setProperties(props);
	}


	public Properties getProperties() {
		Properties props = super.getProperties();
		// The int fields are always written, as 0 when they were never set.
		props.setProperty("resourceid", String.valueOf(this.resourceid));
		// The guard is needed because a Properties object rejects null values with an exception.
		if(this.contextPath != null)
		{
			props.setProperty("contextPath", this.contextPath);
		}
		props.setProperty("requests", String.valueOf(this.requests));
		props.setProperty("requestsActive", String.valueOf(this.requestsActive));
		props.setProperty("requestsActiveMax", String.valueOf(this.requestsActiveMax));
		props.setProperty("responses1xx", String.valueOf(this.responses1xx));
		props.setProperty("responses2xx", String.valueOf(this.responses2xx));
		props.setProperty("responses3xx", String.valueOf(this.responses3xx));
		props.setProperty("responses4xx", String.valueOf(this.responses4xx));
		props.setProperty("responses5xx", String.valueOf(this.responses5xx));

		return props;
	}
	
	public String toString()
	{
		// Prints the merged property set, including the counters written back by getProperties.
		return this.getProperties().toString();
	}
}
