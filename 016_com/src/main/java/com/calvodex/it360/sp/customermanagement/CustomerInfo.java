/*
 * Holds one customer's ID, name and contact details, plus two lists that grow as sites are added:
 * SiteInfo objects and plain site names. The three-argument addSite builds a SiteInfo from
 * whichever arguments are non-null and records the name in the name list only when a name is
 * given, so the two vectors can differ in length. The getters hand back the live vectors, so a
 * caller that adds to them changes this object.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.server.dao.AMManagedObject;

import java.util.Vector;

public class CustomerInfo extends AMManagedObject
{
    private static final long serialVersionUID = 1L;

    private int customerID;
    
    private String customerName;
    
    private String contactPerson;
    
    private String contactEmail;

    /**
     * SiteInfo objects in the order they were added; duplicates are kept.
     */
    private Vector<SiteInfo> siteInfoObjects = new Vector<SiteInfo>();
    
    /**
     * Filled only by addSiteName and the three-argument addSite; addSite(SiteInfo) leaves it
     * unchanged.
     */
    private Vector<String> siteNames = new Vector<String>();
    
    public CustomerInfo()
    {
        super();
    }
    
    public void setCustomerID(int customerId)
    {
        this.customerID = customerId;
    }

    public void setCustomerName(String custName)
    {
        this.customerName = custName;
    }
    
    public void setContactPerson(String contPerson)
    {
        this.contactPerson = contPerson;
    }
    
    public void setContactEmail(String conatctMail)
    {
        this.contactEmail = conatctMail;
    }
    
    public int getCustomerID()
    {
        return customerID;
    }
    
    public String getCustomerName()
    {
        return customerName;
    }

    public String getContactPerson()
    {
        return contactPerson;
    }
    
    public String getContactEmail()
    {
        return contactEmail;
    }

    public Vector<SiteInfo> getSites()
    {
        return siteInfoObjects;
    }
    
    public void addSite(SiteInfo siteObj)
    {
        siteInfoObjects.add(siteObj);
    }
    
    public Vector<String> getSiteNames()
    {
        return siteNames;
    }
    
    public void addSiteName(String siteName)
    {
        siteNames.add(siteName);
    }
    
    /**
     * Leaves the new site's customer ID at 0 and its site ID unset.
     */
    public void addSite(String siteName, String contactPerson, String contactEmail)
    {
        SiteInfo siteObject = new SiteInfo();
        // A null name skips both the setter and the name list, e.g. addSite(null, "A", null) adds
        // one site but no name.
        if (siteName != null)
        {
            siteObject.setSiteName(siteName);
            addSiteName(siteName);
        }
        
        if (contactPerson != null)
        {
            siteObject.setContactPerson(contactPerson);
        }
        
        if (contactEmail != null)
        {
            siteObject.setContactEmail(contactEmail);
        }
        addSite(siteObject);
    }
}
