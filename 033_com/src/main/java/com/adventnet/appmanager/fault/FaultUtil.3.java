package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.ChildMOHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.calvodex.appmanager.util.WEBAgentUtil;
import com.me.apm.fault.threshold.util.ThresholdUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers for event escalation, threshold display text, gateway reachability and MBean
 * operation actions. The gateway fields are shared by all callers.
 */
public final class FaultUtil {
	static AMConnectionPool cp;
	public static boolean GATEWAY_CHECK_ENABLED;
	public static String GATEWAY_NAME;
	private static int GATEWAY_STATUS;
	private static long GATEWAY_STATUS_UPDATED_TIME;

	protected static Vector allMonitorHealthIDs;
	protected static Vector allMonitorAvaIDs;

	public static Hashtable<String,String> conditionNumericRepHash;


	/**
	 * Find the parent resources for the given child resource id and apply RCA on them.
	 *
	 * @throws Exception
	 * @parameter resourceId, attributeId, time when event occured, type of Event(1-Availability,2-Health)
	 * event
	 */

	private static void handleEventEscalation(String resourceID, String attributeID, String resourceType, int attributeType,
			long time, boolean isMethodCalledDueToAlertDelete) throws Exception {
	    // With sqlManager set, events for attributes 1301, 2201 and 7100 are dropped before any
	    // escalation, so neither parent RCA nor monitor-group rules run for them.
	    if(Constants.sqlManager){
		if(attributeID.equals("1301") || attributeID.equals("2201") || attributeID.equals("7100")){
			return;
		}
	    }
		boolean isHealthID = allMonitorHealthIDs.indexOf(attributeID) != -1;
		boolean isAvailabilityID = allMonitorAvaIDs.indexOf(attributeID) != -1;
		if (isHealthID || isAvailabilityID) {
			String query = "select PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,AM_ATTRIBUTES.TYPE from AM_RCAMAPPER,AM_ATTRIBUTES where " +
					"CHILDRESOURCEID=" + AMSecurityUtil.parseLong(resourceID) + " and CHILD_RESOURCEATTRIBUTEMAPPERID=" +
					AMSecurityUtil.parseLong(attributeID) + " and PARENT_RESOURCEATTRIBUTEMAPPERID=" +
					"AM_ATTRIBUTES.ATTRIBUTEID AND AM_ATTRIBUTES.RESOURCETYPE!='HAI'";
			AMLog.debug("FAULT : Event listener called for " + resourceID + " and " + attributeID);
			ArrayList resultList = DBUtil.getRows(query);
			for (int i = 0; i < resultList.size(); i++) {
				AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
				ArrayList queryrow = (ArrayList) resultList.get(i);
				int parentResourceID = Integer.parseInt((String) queryrow.get(0));
				int parentAttributeID = Integer.parseInt((String) queryrow.get(1));
				int parentAttrType = Integer.parseInt((String) queryrow.get(2));
				if(EnterpriseUtil.isAdminServer()&&Constants.categoryBasedAttributeIDs.contains(parentAttributeID+""))
				{
					continue;
				}
				if(Constants.categoryBasedAttributeIDs.contains(parentAttributeID+"")&&(!(AMEventBuffer.getInstance().isCategoryBasedRCAEnabled())))
				{
					AMLog.debug("RCA DISABLED FOR ATTRIBUTE :" +parentAttributeID);
					continue;
				}
				// On alert delete the caller's attributeType is ignored and recomputed from the ID
				// lists, with health (2) taking precedence over availability (1). RCA then reaches
				// only parents of the same attribute type.
				if(isMethodCalledDueToAlertDelete){ 
					if (isHealthID) {
						attributeType = 2;
					} else if (isAvailabilityID) {
						attributeType = 1;
					}
					if(attributeType == parentAttrType) {
						rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType);
					}
				}else { // Normal flow
					// With a known type and resource type, parent attribute 7501 is never
					// escalated. For monitor-level resources, availability events also reach only
					// availability parents.
					if(attributeType != -1 && resourceType != null) {
						if(isMonitorLevelResource(resourceType) && attributeType == 1){
							if(attributeType == parentAttrType && parentAttributeID != 7501) {
							rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType); 
							}
						} else {
						if(parentAttributeID != 7501) {
							rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType);
						}  
						}
					} else {
						if(!DBUtil.isEUMParent(resourceID)) {
							rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType);
						} else {
							// This throws NumberFormatException for a non-numeric attribute ID,
							// which ends the whole escalation.
							if(!WEBAgentUtil.getEUMMonitorsAvailabilityIDs().contains(Long.parseLong(attributeID))){ //eumchild availability will not be escalated to the EUM group
								rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true, true,parentAttrType);
							}
						}
					}	
				}	
			}
		}
		// Group escalation runs after the RCA loop and also for supported child attributes that
		// are in neither ID list. For those, isAvailabilityID is false.
		if(isAvailabilityID || isHealthID || (ChildMOHandler.supportedChildHealthAvailAttrs.contains(attributeID) && !ChildMOHandler.selectedChildTypes.isEmpty())) {
			AMLog.info("Escalating Event to Monitor Groups:" + "isHealthID:"+isHealthID + " isAvailabilityID:" + isAvailabilityID);
			escalateEventToParentMonitorGroup(resourceID, time, isAvailabilityID);
		}
	}

	/**
	 * Rules run on parent monitor groups of type HAI or RBM. All exceptions are printed and
	 * swallowed, so callers never see a failure.
	 */
	public static void escalateEventToParentMonitorGroup(String resourceID, long time, boolean isAvailabilityID)
	{
		java.sql.ResultSet result = null;
		ArrayList<Integer> mgGroups=new ArrayList<Integer>();
		java.sql.Statement stmt = null;
		try
		{
			stmt = AMConnectionPool.getConnection().createStatement();
			String query = "SELECT RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resourceID)+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE in('HAI','RBM')";
			try {

				result =stmt.executeQuery(query);
				while(result.next()) {
					mgGroups.add(result.getInt("RESOURCEID"));
				}
			} catch (Exception e) {
				e.printStackTrace();

			}finally{
				
				if(stmt!=null)
				{
					stmt.close();
				}
				AMConnectionPool.closeStatement(result);
			}
			// The parent IDs are gathered and the statement closed before any rules run, so rule
			// processing does not hold it open.
			for(Integer i : mgGroups) {
				int resID = i;
				String resIdString = Integer.toString(resID);
				// An admin server handles only groups whose managed server index is 0.
				if(EnterpriseUtil.isAdminServer() &&!(EnterpriseUtil.getManagedServerIndex(resID)==0)){
					continue;
				}
				if(DBUtil.isCustId(resIdString) || DBUtil.isSiteId(resIdString)) {
					AMLog.debug("["+"FAULTUTIL][handleEventEscalation]"+resID+" is a Customer / Site - RCA not applied");
				}
				else {
					AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
					rcaAnalyser.processAllRules(resID,time,null,isAvailabilityID);
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the critical, warning and clear conditions plus the unit, in that order. The list is
	 * empty when the cache has no entry for resourceID_attributeID or when any step fails.
	 */
	public static ArrayList getThresholdDetailsForHistoryData(int resourceID,int attributeID,boolean includeunit)throws Exception
	{
		ArrayList threshold=new ArrayList();
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		String unit = " ";

		String criticalCondition = null;
		String criticalThreshold = null;
		String warningCondition = null;
		String warningThreshold = null;
		String clearCondition = null;
		String clearThreshold = null;
		String finalCritical = "";
		String finalWarning = "";
		String finalClear = "";
		try
		{
			// Getting threshold configuration from the cache


			HashMap<String,String> thresholdInfo =AMCacheHandler.getThresholdConfiguration(resourceID+"_"+attributeID);
			if(thresholdInfo != null)
			{
				HashMap arrAdaptiveDetails = new HashMap();
				HashMap<String,ArrayList<String>> splittedExpresion = new HashMap<String,ArrayList<String>>();
				ArrayList<String> expOperator = new ArrayList<String>();
				ArrayList<String> expValues = new ArrayList<String>();

				Integer thresholdID = Integer.parseInt(thresholdInfo.get("ID"));
				criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
				criticalThreshold = thresholdInfo.get("CRITICALTHRESHOLDVALUE");
				warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
				warningThreshold = thresholdInfo.get("WARNINGTHRESHOLDVALUE");
				clearCondition = thresholdInfo.get("INFOTHRESHOLDCONDITION");
				clearThreshold = thresholdInfo.get("INFOTHRESHOLDVALUE");
				// Adaptive details are loaded only for adaptive profiles. Otherwise the map stays
				// empty.
				if(AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdID)){
					arrAdaptiveDetails=AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);
				}

				boolean iscustom=AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(thresholdID);
				if(iscustom){
					finalCritical=(String)arrAdaptiveDetails.get("critical");
				}else {
					ArrayList arr = new ArrayList();
					ThresholdUtil.checkAndpopulateThresholdValues(criticalCondition, String.valueOf(criticalThreshold), arr);
					// Index 1 holds a plain threshold value. When it is empty, index 0 is a
					// two-part expression rendered as "op1 value1 joiner op2 value2".
					if(arr.get(1).toString().length()>0){
						//arr[0] -- condition id 
						finalCritical = FaultUtil.conditionNumericRepHash.get(arr.get(0).toString())+" "+arr.get(1).toString();
					}else {
						splittedExpresion=AMAdaptiveThresholdApplier.getExpressions(arr.get(0).toString());
						expOperator=splittedExpresion.get("operators");
						expValues=splittedExpresion.get("expressions");
						finalCritical=AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0).toString())+" "
								+expValues.get(0).toString()+" "+splittedExpresion.get("joiner").get(0)+" "+
								AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1).toString())+" "+
								expValues.get(1).toString();
					}

				}
				if(iscustom){
					finalWarning=(String)arrAdaptiveDetails.get("warning");
				}else {
					ArrayList arr = new ArrayList();
					ThresholdUtil.checkAndpopulateThresholdValues(warningCondition, String.valueOf(warningThreshold), arr);
					if(arr.get(1).toString().length()>0){
						//arr[0] -- condition id 
						finalWarning = FaultUtil.conditionNumericRepHash.get(arr.get(0).toString())+" "+arr.get(1).toString();
					}else {
						splittedExpresion=AMAdaptiveThresholdApplier.getExpressions(arr.get(0).toString());
						expOperator=splittedExpresion.get("operators");
						expValues=splittedExpresion.get("expressions");
						finalWarning=AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0).toString())+" "
								+expValues.get(0).toString()+" "+splittedExpresion.get("joiner").get(0)+" "+
								AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1).toString())+" "+
								expValues.get(1).toString();
					}

				}

				if(iscustom){
					finalClear=(String)arrAdaptiveDetails.get("info");
				}else {

					ArrayList arr = new ArrayList();
					ThresholdUtil.checkAndpopulateThresholdValues(clearCondition, String.valueOf(clearThreshold), arr);
					if(arr.get(1).toString().length()>0){
						//arr[0] -- condition id 
						finalClear = FaultUtil.conditionNumericRepHash.get(arr.get(0).toString())+" "+arr.get(1).toString();
					}else {
						splittedExpresion=AMAdaptiveThresholdApplier.getExpressions(arr.get(0).toString());
						expOperator=splittedExpresion.get("operators");
						expValues=splittedExpresion.get("expressions");
						finalClear=AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0).toString())+" "
								+expValues.get(0).toString()+" "+splittedExpresion.get("joiner").get(0)+" "+
								AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1).toString())+" "+
								expValues.get(1).toString();
					}

				}

				//For Units
				ps = AMConnectionPool.getPreparedStatement( "SELECT UNITS FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=?" );
				ps.setInt(1, attributeID);
				rs = ps.executeQuery();
				if(rs.next())
				{
					// The unit stays " " when the attribute has no row.
					unit = rs.getString("UNITS");
				}
				threshold.add(finalCritical);
				threshold.add(finalWarning);
				threshold.add(finalClear);
				threshold.add(unit);
			}	
		}
		catch(Exception e) {
			e.printStackTrace(); 
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return threshold;
	}
	
	/**
	 * A non-null enable flag sets both fields directly, even with a null name. With both arguments
	 * null, the values are read from AM_GLOBALCONFIG. With only the flag null, nothing changes.
	 */
	public static void refreshGatewayCheckParameters(String gateWayCheckEnabled, String gatewayName){
		try{
			if( (gateWayCheckEnabled == null) ) {
				String key="GATEWAY_CHECK_ENABLED";
				String key2="GATEWAY";
				if( gatewayName == null){
					String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
					java.sql.ResultSet rs = AMConnectionPool.executeQueryStmt(query);
					if( rs.next() ){
						// new Boolean gives true only for "true" in any case. Anything else,
						// including null, gives false.
						GATEWAY_CHECK_ENABLED = new Boolean( rs.getString("VALUE")).booleanValue();
						query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key2+"'";
						java.sql.ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
						if( rs1.next() ){
							GATEWAY_NAME = rs1.getString("VALUE");
						}
						AMConnectionPool.closeStatement(rs1);
					}
					else{
						// When no GATEWAY_CHECK_ENABLED row exists, the current in-memory values
						// are stored as defaults, except while the isDataPrePopulationStart system
						// property is true.
						if(!Boolean.getBoolean("isDataPrePopulationStart"))
						{
						AMConnectionPool.executeUpdateStmt( "insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+key+"','"+GATEWAY_CHECK_ENABLED+"')");
						DBUtil.insertIntoGlobalConfig(key2,GATEWAY_NAME);
						}
					}
					AMConnectionPool.closeStatement(rs);
				}
			}
			else {
				GATEWAY_CHECK_ENABLED = new Boolean(gateWayCheckEnabled).booleanValue();
				GATEWAY_NAME = gatewayName;
			}
		}
		catch( Exception sql ){
			sql.printStackTrace();
		}
	}
	/**
	 * This method will ping the gateway host at a five-minute interval
	 * @param ping boolean value is set for forcefully ping the gateway
	 * return int value of gateway status
	 */
	public static int updateAndProvideGatewayStatus( boolean ping ){
		// Returns 5 when the gateway answers, 1 when it does not, and -1 when the check is
		// disabled, without pinging.
		if( GATEWAY_CHECK_ENABLED ){
			long currentTime = System.currentTimeMillis();
			boolean bool1 = ( GATEWAY_STATUS_UPDATED_TIME == -1 );
			// The status is cached for 300000 ms, which is 5 minutes. A forced ping or the -1
			// marker skips the wait.
			boolean bool2 = ( (currentTime-GATEWAY_STATUS_UPDATED_TIME) > 300000L ); 
			if( ping || bool1 || bool2){
				AMLog.debug("FaultUtil: Pinging gateway host "+GATEWAY_NAME);
				AppManagerPing pinger=new AppManagerPing();
				Properties result=pinger.ping(GATEWAY_NAME,PingTestConstants.PING_RETRIES);
				String res=result.getProperty("result");
				boolean up=(new Boolean(res)).booleanValue();
				if(up){
					GATEWAY_STATUS=5;  // up
				}
				else{
					GATEWAY_STATUS=1; // down
				}
				GATEWAY_STATUS_UPDATED_TIME=currentTime;
			}
			return GATEWAY_STATUS;
		}
		return -1;

	}
	/**
	 * This method will return the current gateway status
	 * return gateway status int value
	 */

	public static int getCurrentGatewayStatus(){
		// Returns the last cached value without pinging, even while the check is disabled.
		return GATEWAY_STATUS;
	}
  
	/**
	 * Removes the action profile, the operation and its attribute mappings, then each argument's
	 * values before its details. Returns true whenever no exception is thrown.
	 */
	public static boolean deleteMBeanOperationAction(String actionID) throws Exception {
		String deletequery;
		deletequery="delete from AM_ACTIONPROFILE where ID = "+AMSecurityUtil.parseLong(actionID);
		AMConnectionPool.executeUpdateStmt(deletequery);

		deletequery="delete from AM_MBEANOPERATIONACTION where ID = "+AMSecurityUtil.parseLong(actionID);
		AMConnectionPool.executeUpdateStmt(deletequery);

		// Delete the attribute mappings of the action.
		deletequery="delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = "+AMSecurityUtil.parseLong(actionID);
		AMConnectionPool.executeUpdateStmt(deletequery);
		java.sql.ResultSet result = AMConnectionPool.executeQueryStmt("select ARG_ID from AM_MBEANOPERATIONACTION_ARGDETAILS where AM_MBEANOPERATIONACTIONID="+AMSecurityUtil.parseLong(actionID));
		while(result.next()){
			int arg_index = result.getInt(1);
			deletequery="delete from AM_MBEANOPERATIONACTION_ARGVALUES where ARG_ID = "+arg_index;
			AMConnectionPool.executeUpdateStmt(deletequery);
			deletequery="delete from AM_MBEANOPERATIONACTION_ARGDETAILS where ARG_ID = "+arg_index;
			AMConnectionPool.executeUpdateStmt(deletequery);
		}
		AMConnectionPool.closeStatement(result);
		return true;
	}

	/**
	 * Deletes every MBean operation action in the data collection groups of the resource. The
	 * first failing delete aborts the rest.
	 */
	public static boolean deleteMBeanOperationActionForResourceID(String resourceID) throws Exception {
		java.sql.ResultSet set=null;
		String query="select ID from AM_MBEANOPERATIONACTION,AM_CAM_DC_GROUPS where AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID="+AMSecurityUtil.parseLong(resourceID);
		try{
			set=AMConnectionPool.executeQueryStmt(query);
			int actionID=-1;
			while(set.next()){
				actionID=set.getInt(1);
				deleteMBeanOperationAction(""+actionID);
			}
		}finally{
			AMConnectionPool.closeStatement(set);
		}
		return true;
	}

	  public static ArrayList getMBeanOperationActionsForResourceID(String resourceID,String user,boolean isoperator)
	  {
		  // Operators count as privileged without the delegated-admin lookup.
		  boolean isPreviligedUser=false;
		  if (isoperator) {
			  isPreviligedUser=isoperator;
		  } else {
			  isPreviligedUser=DBUtil.isDelegatedAdmin(user);
		  }
		  return(getMopActionsForResourceID(resourceID,user,isPreviligedUser));
	  }
	  public static ArrayList getMBeanOperationActionsForResourceID(String resourceID,javax.servlet.http.HttpServletRequest request)
	  {
		  // The user and privilege come from the request's remote user.
		  return(getMopActionsForResourceID(resourceID,request.getRemoteUser(),com.adventnet.appmanager.util.Constants.isPrivilegedUser(request)));
	  }

}
