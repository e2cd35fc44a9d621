/*
 * Answers per-user access questions by sending one parameterized query per call through a
 * connection from AMConnectionPool. Each method checks its input, prepares and runs the query,
 * reads the rows, and closes the result set and statement in finally. Exceptions are printed and
 * absorbed, so a database failure looks like no access: false, null, or a partly filled table.
 * Users reach resources through AM_HOLISTICAPPLICATION_OWNERS, where OWNERID equals USERID. The
 * resource kind comes from AM_HOLISTICAPPLICATION_EXT.APP_TYPE. The class has no fields, so calls
 * share no state.
 */
package com.calvodex.it360.sp.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class It360SPUserManagementUtil 
{
	/**
	 * A null or empty name returns false without a query.
	 */
	public boolean isPrivilegedToAllComponents(String userName)
	{
		ResultSet rs = null;
		PreparedStatement groupsOfUser = null;
    	
    	try
    	{
    		if (userName != null && !userName.equals(""))
    		{
    			groupsOfUser = AMConnectionPool.getConnection().prepareStatement("select GROUPNAME from AM_UserGroupTable where USERNAME=?");
    			groupsOfUser.setString(1, userName);
		    	rs = groupsOfUser.executeQuery();
		    	while (rs.next())
		    	{
		    		// Matches exactly, case included. For groups OPERATOR then USERS, the second
		    		// row returns true; finally still closes both objects.
		    		if ("ADMIN".equals(rs.getString("GROUPNAME")) || "USERS".equals(rs.getString("GROUPNAME")))
		    			return true;
		    	}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		try
			{
				if (rs != null)
					rs.close();
				if (groupsOfUser != null)
					groupsOfUser.close();
			}
			catch(Exception exp) 
			{
				exp.printStackTrace();
			}
    	}
		
		return false;
	}
    
	/**
	 * Gives BSGUSER for BSG0 or BSG1, CUSTUSER for CUSTOMER or SITE, and null for any other type,
	 * no rows, empty input or an error.
	 */
	public String getUserType(String userName)
	{
		ResultSet rs = null;
		PreparedStatement typeOfUser = null;
    	String usrType = null;
    	
    	try
    	{
    		if (userName != null && !userName.equals(""))
    		{
    			typeOfUser = AMConnectionPool.getConnection().prepareStatement(
    					"select HAID, APP_TYPE from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID join AM_HOLISTICAPPLICATION_EXT on HAID=RESOURCEID "
    					         + " where USERNAME=?");
    			typeOfUser.setString(1, userName);
		    	rs = typeOfUser.executeQuery();
		    	// Only the first row is read. The query has no ORDER BY, so a user who owns both
		    	// kinds of resource gets whichever row comes first.
		    	if (rs != null && rs.next())
		    	{
		    		String type = rs.getString("APP_TYPE");
		    		if ("BSG0".equals(type) || "BSG1".equals(type))
		    			usrType = It360SPConstants.BSGUSER;
		    		else if ("CUSTOMER".equals(type) || "SITE".equals(type))
		    			usrType = It360SPConstants.CUSTUSER;
		    	}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		try
			{
				if (rs != null)
					rs.close();
				if (typeOfUser != null)
					typeOfUser.close();
			}
			catch(Exception exp) 
			{
				exp.printStackTrace();
			}
    	}
		
		return usrType;
	}
	
    /**
     * Returns all the CUSTOMERS to which user has access
     */
    public Hashtable getPrivilegedCustomersForUser(String userName)
    {
    	// Null is returned only for a null name or an error before the table exists. An empty
    	// string still runs the query and gives an empty table.
    	Hashtable customerTable = null;
    	PreparedStatement customersOfUser = null;
    	ResultSet rs = null;
    	
    	if (userName != null)
    	{
	    	try
	    	{
	    		customersOfUser = AMConnectionPool.getConnection().prepareStatement(
	    					"select USERNAME, USERID, HAID, SITEID, CUSTOMERID, RESOURCENAME "
	    					+ "from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID "
	    					+ "join SITEINFO on HAID=SITEID join AM_ManagedObject on CUSTOMERID=RESOURCEID "
	    					+ "where USERNAME=?");
	    		customersOfUser.setString(1, userName);
		    	rs = customersOfUser.executeQuery();
		    	customerTable = new Hashtable();
		    	while(rs.next())
		    	{
		    		// There is one row per owned site, so only the first row for each customer is
		    		// stored. For example, sites 11 and 12 under customer 5 give {5 -> its
		    		// RESOURCENAME}. Hashtable rejects null keys and values, so a null column
		    		// throws into the catch and the rows read so far are returned.
		    		if (customerTable.get(rs.getString("CUSTOMERID")) == null)
		    			customerTable.put(rs.getString("CUSTOMERID"), rs.getString("RESOURCENAME"));
		    	}
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		try
				{
	    			if (rs != null)
    					rs.close();
	    			if (customersOfUser != null)
	    				customersOfUser.close();
				}
				catch(Exception exp) 
				{
					exp.printStackTrace();
				}
	    	}
    	}
    	return customerTable;
    }
    
    /**
     * Returns all the sites for a particular customer to which user has access 
     */
    public Hashtable getPrivilegedSitesOfCustomerForUser(String userName, String customerId)
    {
    	Hashtable siteTable = null;
    	PreparedStatement  sitesOfCustForUser = null;
    	ResultSet rs = null;
    	
    	// Both arguments must be non-empty, or null is returned without a query.
    	if (userName != null && !userName.equals("") && customerId != null && !customerId.equals("") )
    	{
	    	try
	    	{
	    		// Keeps only SITE resources that the user owns and that AM_PARENTCHILDMAPPER lists
	    		// as children of customerId.
	    		sitesOfCustForUser = AMConnectionPool.getConnection().prepareStatement(
	    			"select HAID, DISPLAYNAME from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID and USERNAME=?"
	    			+ " join AM_PARENTCHILDMAPPER on PARENTID=? and CHILDID=HAID join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=CHILDID and ext.APP_TYPE='SITE'"
	    			+ " join AM_ManagedObject amo on amo.RESOURCEID=ext.RESOURCEID");
	    		sitesOfCustForUser.setString(1, userName);
	    		sitesOfCustForUser.setString(2, customerId);
		    	rs = sitesOfCustForUser.executeQuery();
		    	if (rs != null)
		    	{
		    		siteTable = new Hashtable();
		    		while(rs.next())
			    	{
		    			// Skipping null columns keeps Hashtable.put from throwing; a repeated HAID
		    			// keeps the last display name.
		    			if (rs.getString("HAID") != null && rs.getString("DISPLAYNAME") != null)
		    			{
		    				siteTable.put(rs.getString("HAID"), rs.getString("DISPLAYNAME"));
		    			}
			    	}
		    	}
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		try
				{
	    			if (rs != null)
    					rs.close();
	    			if (sitesOfCustForUser != null)
	    				sitesOfCustForUser.close();
				}
				catch(Exception exp) 
				{
					exp.printStackTrace();
				}
	    	}
    	}
    	return siteTable;
    }
    
    /**
     * Returns all the sites to which user has access, of any customer
     */
    public Hashtable getPrivilegedSitesForUser(String userName)
    {
    	Hashtable siteTable = null;
    	PreparedStatement  sitesOfUser = null;
    	ResultSet rs = null;
    	
    	if (userName != null && !userName.equals(""))
    	{
	    	try
	    	{
	    		sitesOfUser = AMConnectionPool.getConnection().prepareStatement(
	    			"select HAID, DISPLAYNAME from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID and USERNAME=?"
	    			+ " join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=HAID and ext.APP_TYPE='SITE'"
	    			+ " join AM_ManagedObject amo on amo.RESOURCEID=ext.RESOURCEID");
	    		sitesOfUser.setString(1, userName);
		    	rs = sitesOfUser.executeQuery();
		    	if (rs != null)
		    	{
		    		// Null means empty input or an error before this line; an empty table means
		    		// the query found no owned sites.
		    		siteTable = new Hashtable();
		    		while(rs.next())
			    	{
		    			if (rs.getString("HAID") != null && rs.getString("DISPLAYNAME") != null)
		    			{
		    				siteTable.put(rs.getString("HAID"), rs.getString("DISPLAYNAME"));
		    			}
			    	}
		    	}
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		try
				{
	    			if (rs != null)
    					rs.close();
	    			if (sitesOfUser != null)
	    				sitesOfUser.close();
				}
				catch(Exception exp) 
				{
					exp.printStackTrace();
				}
	    	}
    	}
    	return siteTable;
    }
    
    /**
     * True when the user owns business service groups (see getUserType)
     */
    public boolean isBSGUser(String userName)
    {
    	// Runs getUserType's query on every call; a null name, a customer user or an unknown type
    	// gives false.
    	return It360SPConstants.BSGUSER.equals(getUserType(userName));
    }
    
    /**
     * Returns BSGs to which user has access
     */
    public Hashtable getPrivilegedBSGsForUser(String userName)
    {
    	Hashtable bsgTable = null;
    	PreparedStatement bsgsOfUser = null;
    	ResultSet rs = null;
    	
    	if (userName != null && !userName.equals(""))
    	{
    		try
	    	{
	    		// Returns owned BSG0 and BSG1 resources as HAID to DISPLAYNAME; rows with null
	    		// columns are skipped as in the site methods.
	    		bsgsOfUser = AMConnectionPool.getConnection().prepareStatement(
	    				"select HAID, DISPLAYNAME from AM_UserPasswordTable join AM_HOLISTICAPPLICATION_OWNERS on USERID=OWNERID and USERNAME=? "
	    				        + "join AM_HOLISTICAPPLICATION_EXT ext on HAID=ext.RESOURCEID and APP_TYPE in ('BSG0', 'BSG1') "
	    				        + "join AM_ManagedObject amo on ext.RESOURCEID=amo.RESOURCEID");
	    		bsgsOfUser.setString(1, userName);
		    	rs = bsgsOfUser.executeQuery();
		    	if (rs != null)
		    	{
		    		bsgTable = new Hashtable();
		    		while(rs.next())
			    	{
		    			if (rs.getString("HAID") != null && rs.getString("DISPLAYNAME") != null)
		    			{
		    				bsgTable.put(rs.getString("HAID"), rs.getString("DISPLAYNAME"));
		    			}
			    	}
		    	}
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		try
				{
	    			if (rs != null)
    					rs.close();
	    			if (bsgsOfUser != null)
	    				bsgsOfUser.close();
				}
				catch(Exception exp) 
				{
					exp.printStackTrace();
				}
	    	}
    	}
    	return bsgTable;
    }
}
