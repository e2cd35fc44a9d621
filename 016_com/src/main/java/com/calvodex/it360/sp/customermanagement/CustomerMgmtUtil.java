/*
 * Maps numeric result codes to display text and decides which operation names are allowed on the
 * current server role. Error codes run from 10000 to 10012 and message codes from 10050 to 10052.
 * getMessage switches on the code and returns FormatUtil.getString for a fixed key.
 * isValidContextOperation accepts an operation name only if it matches a constant allowed for the
 * server role that EnterpriseUtil reports.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

public class CustomerMgmtUtil
{
    /**
     * Operation names, compared case-sensitively with equals in isValidContextOperation.
     */
    public static final String ADDCUSTOMER = "AddCustomer";
    
    public static final String ADDSITE = "AddSite";
    
    public static final String ASSO_MONITOR_2_SITE = "AssociateMonitor";
    
    public static final String GET_SITEINFO = "GetSiteInfo"; 
    
    // Error codes
    public static final int CUSTOMER_EXISTS = 10000;
    
    /**
     * A new code needs its own case in getMessage, or it falls through to the default text
     * followed by the number.
     */
    public static final int EMPTY_CUSTOMERNAME = 10001;
    
    public static final int PROBLEM_CUST_ADDITION = 10002;
    
    public static final int EMPTY_OPERATION = 10003;
    
    public static final int GENERAL_ERROR = 10004;
    
    public static final int INVALID_OPERATION = 10005;
    
    public static final int CUSTOMER_NOT_AVAILABLE = 10006;
    
    public static final int EMPTY_SITENAME = 10007;
    
    public static final int SITE_EXISTS = 10008;
    
    public static final int EMPTY_RESID = 10009;
    
    public static final int RESID_NOT_AVAILABLE = 10010;
    
    public static final int INVALID_RESID = 10011;
    
    public static final int SITE_NOT_AVAILABLE = 10012;
    
    // Message codes
    public static final int CUSTOMER_ADDED = 10050;

    /**
     * Message codes sit apart from the error codes, so both ranges can grow without clashing.
     */
    public static final int SITE_ADDED = 10051;

    public static final int RESRC_ASSOCIATED = 10052;
    
    /**
     * Each case returns at once, so no case falls into the next.
     */
    public static String getMessage(int code)
    {
    	switch (code) 
    	{
    		// Messages
    		case CUSTOMER_ADDED:
    			return FormatUtil.getString("it360.sp.customermgmt.customeradded");

    		case SITE_ADDED:
    			return FormatUtil.getString("it360.sp.customermgmt.siteadded");
    			
    		case RESRC_ASSOCIATED:
    			return FormatUtil.getString("it360.sp.customermgmt.monitorassociated2site");
    			
    			
    		// Error Codes
    		case CUSTOMER_EXISTS:
    			return FormatUtil.getString("it360.sp.customermgmt.customerexists");

    		case EMPTY_CUSTOMERNAME:
    			return FormatUtil.getString("it360.sp.customermgmt.emptycustomer");
    			
    		case PROBLEM_CUST_ADDITION:
    			return FormatUtil.getString("it360.sp.customermgmt.problemaddcustomer");
    			
    		case EMPTY_OPERATION:
    			return FormatUtil.getString("it360.sp.customermgmt.emptyoperation");
    			
    		case GENERAL_ERROR:
    			return FormatUtil.getString("it360.sp.customermgmt.generalerror");
    			
    		case INVALID_OPERATION:
    			return FormatUtil.getString("it360.sp.customermgmt.invalidoperation");
    			
    		case CUSTOMER_NOT_AVAILABLE:
    			return FormatUtil.getString("it360.sp.customermgmt.nocustomer");
    			
    		case EMPTY_SITENAME:
    			return FormatUtil.getString("it360.sp.customermgmt.emptysite");
    			
    		case SITE_EXISTS:
    			return FormatUtil.getString("it360.sp.customermgmt.siteexists");

    		case EMPTY_RESID:
    			return FormatUtil.getString("it360.sp.customermgmt.emptyresrcid");
    			
    		case RESID_NOT_AVAILABLE:
    			return FormatUtil.getString("it360.sp.customermgmt.noresrcid");

    		case INVALID_RESID:
    			return FormatUtil.getString("it360.sp.customermgmt.invalidresrcid");

    		case SITE_NOT_AVAILABLE:
    			return FormatUtil.getString("it360.sp.customermgmt.nosite");
    			
	    	// An unlisted code gives the text under "it360.sp.customermgmt.invalidcode" followed by
	    	// the code, e.g. 99 gives that text and " 99".
	    	default:
	    		return FormatUtil.getString("it360.sp.customermgmt.invalidcode") + " " + code;
    	}
    }
    
    /**
     * The constant is the receiver of equals, so a null operation gives false without an
     * exception.
     */
    public static boolean isValidContextOperation(String operation)
	{
		boolean isValidOperation = false;
		// The admin check comes first, so if both role checks were true, only the admin list would
		// apply. For example, "AssociateMonitor" gives false on an admin server and true on a
		// managed one. "GetSiteInfo" is accepted on either, and on a server of neither role every
		// name gives false.
		if(EnterpriseUtil.isIt360MSPAdminServer())
		{
			if(ADDCUSTOMER.equals(operation) || ADDSITE.equals(operation) || GET_SITEINFO.equals(operation))
				isValidOperation = true;
		}
		else if (EnterpriseUtil.isIt360MSPManagedServer())
		{
			if (ASSO_MONITOR_2_SITE.equals(operation) || GET_SITEINFO.equals(operation))
			{
				isValidOperation = true;
			}
		}
		return isValidOperation;
	}
}
