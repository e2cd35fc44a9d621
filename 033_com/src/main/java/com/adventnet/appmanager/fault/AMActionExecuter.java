package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class AMActionExecuter {
	//ACTION TYPE
	public static final int EMAIL_ACTION = 1 ;
	public static final int SMS_ACTION = 2 ;
	public static final int EXECPROGRAM_ACTION = 3 ;
	public static final int V1TRAP_ACTION = 11 ;
	public static final int V2TRAP_ACTION = 12 ;
	public static final int V3TRAP_ACTION = 13 ;
	public static final int MOP_ACTION = 4 ;
	public static final int SMSMODEM_ACTION = 5 ;
	public static final int MANAGER_ACTION = 25 ;
	public static final int TICKET_ACTION = 6 ;
	public static final int THREADDUMP_ACTION = 7 ;
	public static final int HEAPDUMP_ACTION = 8 ;
	public static final int PERFORMGC_ACTION = 9 ;
	public static final int EXECQUERY_ACTION = 10 ;
	public static final int  STARTINST_ACTION = 14;
	public static final int  STOPINST_ACTION = 15;
	public static final int  RESTARTINST_ACTION = 16;
	public static final int RESTAPI_TICKET_ACTION = 17;
	public static final int SDP_TICKET_CLOSE_ACTION = 18;
	public static final int SERVICENOW_INCIDENT_ACTION = 19;
	public static final int SMSGATEWAY_ACTION = 20;
	public static final int SERVICENOW_EVENT_ACTION = 28;

	/**
	 * Hypervisor families each take their own hundred block, with start, stop and restart at 1, 2
	 * and 3. Every code across the class must stay unique, since Nutanix and Azure sit in the low
	 * range.
	 */
	public static final int  VMSTART_ACTION = 101;
	public static final int  VMSTOP_ACTION = 102;
	public static final int  VMRESTART_ACTION = 103;
	public static final int  HYPERVMSTART_ACTION = 201;
	public static final int  HYPERVMSTOP_ACTION = 202;
	public static final int  HYPERVMRESTART_ACTION = 203;
    public static final int  XENVMSTART_ACTION = 801;
	public static final int  XENVMSTOP_ACTION = 802;
	public static final int  XENVMRESTART_ACTION = 803;

    public static final int OVMVMSTART_ACTION = 601;
    public static final int OVMVMSTOP_ACTION = 602;
    public static final int OVMVMRESTART_ACTION = 603;

	public static final int KVMVMSTART_ACTION = 701;
	public static final int KVMVMSTOP_ACTION = 702;
	public static final int KVMVMRESTART_ACTION = 703;
	public static final int NUTANIXVMSTART_ACTION = 26;
    public static final int NUTANIXVMSTOP_ACTION = 27;

	public static final int WINSERVICE_START_ACTION = 301;
	public static final int WINSERVICE_STOP_ACTION = 302;
	public static final int WINSERVICE_RESTART_ACTION = 303;
	/**
	 * Code point 160 is the Unicode non-breaking space.
	 */
	private static final char CHARACTERSPACE = 160;
	private static final String POWERSHELLERRORDELIMITER = "-";

	public static final int REST_API_ACTION = 501 ;
	
	public static final int SLACK_ACTION = 21;
	
	public static final int AZUREVM_START_ACTION = 22;
	public static final int AZUREVM_STOP_ACTION = 23;
	public static final int AZUREVM_RESTART_ACTION = 24;
	
	public static final List<String> AZURETABULARHEADERS = new ArrayList<String>();
	public static final List<Integer> AZURETABULARCOLUMNWIDTHS = new ArrayList<Integer>();
	public static final List<String> AZURECOLUMNKEYS = new ArrayList<String>();
	
	static{
		// The three lists are parallel: index i gives a column's header, width and row key, so
		// they must be kept the same length and order. Widths add to 100.
		AZURETABULARHEADERS.add(FormatUtil.getString("VM Name"));
		AZURETABULARHEADERS.add(FormatUtil.getString("am.webclient.azure.virtualmachine.resourceGroupName"));
		AZURETABULARHEADERS.add(FormatUtil.getString("Result"));
		AZURETABULARHEADERS.add(FormatUtil.getString("Message"));
		
		AZURETABULARCOLUMNWIDTHS.add(35);
		AZURETABULARCOLUMNWIDTHS.add(25);
		AZURETABULARCOLUMNWIDTHS.add(20);
		AZURETABULARCOLUMNWIDTHS.add(20);
		
		
		AZURECOLUMNKEYS.add("DISPLAYNAME");
		AZURECOLUMNKEYS.add("ResourceGroupName");
		AZURECOLUMNKEYS.add("Result");
		AZURECOLUMNKEYS.add("Status");
		
	}
	
	/**
	 * Executes the action for the given action Id.
	 */
	public static Hashtable executeAction(int actionID) {
		return executeAction(actionID, (String)null, (Hashtable)null);
	} 


	/**
	 * Executes the action for the given action Id.
	 */
	public static Hashtable executeAction(int actionID, String privilegeCondition) {
		return executeAction(actionID, privilegeCondition, (Hashtable)null);
	} 
		
	public static Hashtable executeConsolidatedAction(String actionID, Hashtable additionalInfo) {

		ResultSet nametyperesult = null ;

		try {
			int resID = -1;
			int attrID = -1;
			String message = null;
			String htmlmessage = null;
			String shortMsg = null;
			HashMap replacevalues = null ;
			HashMap servergraph = new HashMap();
			String cpugraph = null;
			String memgraph = null;
			String diskgraph = null;

			if(additionalInfo != null){
				message = (String)additionalInfo.get("message");					
				htmlmessage = (String)additionalInfo.get("htmlmessage");
				shortMsg = (String) additionalInfo.get("shortmessage");
				if(additionalInfo.get("resId") != null){
					resID = ((Integer)additionalInfo.get("resId")).intValue();
				}
				replacevalues = (HashMap)additionalInfo.get("replacevalues") ;

				cpugraph = (String)additionalInfo.get("image.part.cpu.logo@adventnet.com");
				memgraph = (String)additionalInfo.get("image.mem.logo@adventnet.com");
				diskgraph = (String)additionalInfo.get("image.disk.logo@adventnet.com");
				try {
					// If replacevalues is absent this throws and is caught here, leaving attrID at
					// -1. That in turn skips the attribute and threshold lookups below.
					if(replacevalues.get("attributeID") != null){
						attrID = Integer.parseInt((String)replacevalues.get("attributeID"));
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(cpugraph != null){
				servergraph.put("image.part.cpu.logo@adventnet.com",cpugraph);
			}
			if(memgraph != null){
				servergraph.put("image.mem.logo@adventnet.com",memgraph);
			}
			if(diskgraph != null){
				servergraph.put("image.disk.logo@adventnet.com",diskgraph);
			}

			actionID = actionID != null && actionID.length()>0?actionID:"0" ;
			// the ids go into the query text, so only a numeric list is accepted
			if(!actionID.matches("[\\d,\\s-]+")){
				return null;
			}
			String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID in ("+actionID+")" ;
			nametyperesult = AMConnectionPool.executeQueryStmt(query);

			// Only the first row is read, so with several IDs the name and logged type come from
			// whichever profile the database returns first.
			if(nametyperesult.next()){
				String name = nametyperesult.getString(1);
				Hashtable result = new Hashtable();
				result.put("name",name);

				AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING Consolidated ACTION ---> ACTIONID : " + actionID + " ACTION NAME : "+name+" Of TYPE : " + nametyperesult.getInt(2) +" for Entity:"+resID+"_"+attrID);				
				if(replacevalues != null){
					// Loaded by reflection, so the class and a static method taking an int and
					// returning a HashMap must exist only in this edition. "HAI" monitors use the
					// BSG variant.
					if(EnterpriseUtil.isIt360MSPEdition() && resID > 0){
						String methodToGetDetails = "getCustSiteDetails";
						if("HAI".equals(replacevalues.get("MONITORTYPE")))
							methodToGetDetails = "getCustSiteDetailsForBSG";
						Map<String, String> custSiteMap = new HashMap<String, String>();
						Class c = Class.forName("com.calvodex.it360.sp.customermanagement.CustomerManagementAPI");
						Method meth = c.getMethod(methodToGetDetails, new Class[]{int.class});
						Object custDetailsObj = meth.invoke(null, new Object[]{resID});
						custSiteMap = (HashMap<String, String>) custDetailsObj;													
						if(custSiteMap != null && !custSiteMap.isEmpty()){
							replacevalues.putAll(custSiteMap);
						}
					}                   
					// Merge order matters: attribute values, then threshold messages, overwrite
					// any same-named keys from the customer-site map.
					if(!EnterpriseUtil.isAdminServer() && resID > 0 && attrID > 0){
						Map<String, String> attributeValuesMap = new HashMap<String, String>();
						Map<String, String> thresholdMsgMap = new HashMap<String, String>();

						attributeValuesMap = FaultUtil.getAttributesValues(resID, attrID);						
						if(attributeValuesMap != null && !attributeValuesMap.isEmpty()){
							replacevalues.putAll(attributeValuesMap);
						}
						
					if(replacevalues.get("SEVERITYASNUMBER") != null){
							int severity = Integer.parseInt((String)replacevalues.get("SEVERITYASNUMBER"));								
							thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
							if(thresholdMsgMap != null && !thresholdMsgMap.isEmpty()){
								replacevalues.putAll(thresholdMsgMap);
							}								
					}
					}
					result.put("replacevalues",replacevalues) ;
				}
				// "1" matches EMAIL_ACTION; consolidated actions are always sent as mail.
				result.put("actiontype","1");

				// Without additionalInfo the business-hour filter is skipped and every listed ID
				// is mailed.
				if(additionalInfo==null){					
					return sendConsolidatedEMail(actionID,message,result,htmlmessage,shortMsg,null);
				}
				else{					
					boolean sendMailInBusihrs=false;					
					// Rebuilds the ID list with only the actions allowed at this hour, e.g.
					// "3,7,9" becomes "3,9" if 7 is outside its hours. If none qualify, nothing is
					// sent.
					StringTokenizer st = new StringTokenizer(actionID,",");
					String selectedActionID="";
					while(st.hasMoreTokens()){
						// Tokens come from splitting on commas only, so each must be a bare
						// integer. A token such as " 2" or "1-3" passes the pattern check but
						// throws here, and the outer catch then returns null without sending
						// anything.
						int actID= Integer.parseInt(st.nextToken());
						if(AMActionExecuter.checkActionExecutionWithBusinessHour(actID)){
							if(!"".equals(selectedActionID)){
								selectedActionID += ",";
							}
							selectedActionID += String.valueOf(actID);	
							sendMailInBusihrs=true;
						}
					}
					if(!sendMailInBusihrs){
						return null;
					}
					else{
						// servergraph is never null here; graphs are attached only when at least
						// one image was supplied.
						if(servergraph!=null && servergraph.size()>0){
							return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage,shortMsg,servergraph);	
						}
						else{
						return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage,shortMsg,null);
					    }
					}

				}

			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}	
		finally{
			// Runs on every return path, including the early ones inside the try.
			AMConnectionPool.closeResultSet(nametyperesult);
		}
		return null;
	}
	
	/**
	 * Executes the action for the given action Id with additional information
	 */
	public static Hashtable executeAction(int actionID, Hashtable additionalInfo) {
		return executeAction(actionID, null, additionalInfo);
	}

	/**
	 * Executes the action for the given action Id with additional information
	 */
	public static Hashtable executeAction(int actionID, String privilegeCondition, Hashtable additionalInfo) {
		// All shorter overloads end here, passing null for the three trailing arguments.
		return executeAction(actionID, privilegeCondition, additionalInfo, null, null, null);
	}
	
	
}
