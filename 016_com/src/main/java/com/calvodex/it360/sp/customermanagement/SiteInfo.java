/*
 * Holds one site's ID, name, owning customer ID and contact details on top of AMManagedObject. The
 * int fields stay 0 and the strings stay null until their setters run. The email is read back
 * through contactEmail(), not a get-prefixed method.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.server.dao.AMManagedObject;

public class SiteInfo extends AMManagedObject 
{
	private static final long serialVersionUID = 1L;
	private int siteID;
	
	private String siteName;
	
	/**
	 * CustomerInfo.addSite(String, String, String) does not set this, so such sites keep 0.
	 */
	private int customerID;
	
	private String contactPerson;
	
	private String contactEmail;
	
	public SiteInfo() 
	{
		super();
	}
	
	public void setSiteID(int sId)
	{
		this.siteID = sId;
	}
	
	public void setCustomerID(int customerId)
	{
		this.customerID = customerId;
	}
	
	public void setSiteName(String sName)
	{
		this.siteName = sName;
	}
	
    public void setContactPerson(String contPerson)
    {
        this.contactPerson = contPerson;
    }
    
    public void setContactEmail(String conatctMail)
    {
        this.contactEmail = conatctMail;
    }
    public int getSiteID()
    {
        return siteID;
    }
    
    public int getCustomerID()
    {
        return customerID;
    }
    
    public String getSiteName()
    {
    	return siteName;
    }
    
    public String getContactPerson()
    {
        return contactPerson;
    }
    
    public String contactEmail()
    {
        return contactEmail;
    }
}
