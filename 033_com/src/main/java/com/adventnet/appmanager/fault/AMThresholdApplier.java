/*
 * Evaluates a freshly collected attribute value of a monitored resource against its alarm rules
 * and raises severity events through FaultUtil, using 1 for critical, 4 for warning and 5 for
 * clear. Numeric values funnel through the applyThreshold overloads into the seven-argument form,
 * while string and type 7 values go through applyPatternMatcher. Both paths read the cached
 * threshold profile, honour maintenance and business hours, and need updateAndCheckIfPollsMatched,
 * which counts polls in AM_CONSECUTIVE_POLLSDATA, to confirm a level before adding an event. The
 * field textToAppend carries caller text into event messages and is reset after use. Static report
 * methods reuse the matchers to pick HTML table rows.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMRegexUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.apm.anomaly.AnomalyErrorCode;
import com.calvodex.apm.anomaly.AnomalyRuntimeException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * An instance holds a connection pool and the per-call textToAppend value. The static report
 * helpers create a fresh instance with the default pool only to reach the matcher methods.
 */
public class AMThresholdApplier {

    /**
     * Extra text added to the end of generated event messages. The overloads that take
     * textToAppendArg store it here before delegating and set it back to "" in a finally block, so
     * it cannot reach a later call even when evaluation throws.
     */
    private String textToAppend = "";
    /**
     * Pool used for most queries made through this instance. Several statements call static
     * AMConnectionPool methods directly instead, so not every query goes through this field.
     */
    private AMConnectionPool pool = null;

    /**
     * Lets a caller supply its own pool, which the instance methods then use for their
     * instance-level queries.
     */
    public AMThresholdApplier(AMConnectionPool poolArg) {
        pool = poolArg;
    }

    /**
     * Uses the shared pool from AMConnectionPool.getInstance().
     */
    public AMThresholdApplier() {
        this(AMConnectionPool.getInstance());
    }

    /**
     * The comparison value is cast to long, which truncates toward zero, while the exact double is
     * passed on as the actual value so events can record it. Example: 7.9 is compared as 7 but
     * stored on the event as 7.9, and -2.5 is compared as -2.
     */
    public int applyThreshold(int resourceID, int attributeID, double valueForValidation, long dataCollectionTime) {
    	return applyThreshold(resourceID, attributeID, (long)valueForValidation, Double.valueOf(valueForValidation), dataCollectionTime);
	}
    
    /**
     * Stores the caller text, evaluates the double value, then clears the text in finally whether
     * the evaluation returned or threw.
     */
    public int applyThreshold(int resourceID, int attributeID, double valueForValidation, long dataCollectionTime, String textToAppendArg) {
    	textToAppend = textToAppendArg;
    	try {
    		return applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime);
    	} finally {
    		textToAppend = "";
    	}
	}
    
    /**
     * Same pattern as the double overload, but the long value is used both for comparison and as
     * the recorded value, since no actual value is passed on.
     */
    public int applyThreshold(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String textToAppendArg) {
    	textToAppend = textToAppendArg;
    	try {
    		return applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime);
    	} finally {
    		textToAppend = "";
    	}
	}
    
    /**
     * Takes the display name and resource type from the caller, so the AM_ManagedObject lookup
     * done by the shorter overloads is skipped.
     */
    public int applyThreshold(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String textToAppendArg, String sourceString, String resourceType) {
    	textToAppend = textToAppendArg;
    	try {
    		return applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime, sourceString, resourceType);
    	} finally {
    		textToAppend = "";
    	}
    }
    
    /**
     * Passes a null actual value, so any event records the long value itself.
     */
    public int applyThreshold(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime) {    	
    	return applyThreshold(resourceID, attributeID, valueForValidation, null, dataCollectionTime);
    }
    
    /**
     * Runs cheap filters first, then looks up the display name and resource type and hands over to
     * the full evaluation. Exceptions thrown by the filters are printed and ignored, so the lookup
     * and evaluation still run after such a failure.
     */
    public int applyThreshold(int resourceID, int attributeID,
			long valueForValidation, Double acutalValue, long dataCollectionTime) {
		
    	// Stays -1, meaning no severity was decided, unless the delegated evaluation returns
    	// something else.
    	int valToReturn = -1;
		try{
			 String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
			 // While alerts for this resource are suppressed for maintenance, the call stops with
			 // -1. The only exception is an attribute of type 1 when the global flag
			 // availability.up.under.maintenance is true. Attributes in
			 // Constants.vmwareDatastoreESXAttrib are never suppressed here.
			 if(!Constants.vmwareDatastoreESXAttrib.contains(attributeID) && AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resourceID))){
	    		 // The empty branch means "carry on": only this combination of type and flag
	    		 // passes the maintenance check.
	    		 if(Integer.parseInt(attributeDetails[0]) == 1 && DBUtil.getGlobalConfigValueasBoolean("availability.up.under.maintenance")) {
	    		 }else{
	    			 return valToReturn;	
	    		 }
	    	}
			if(attributeDetails == null){
				AMLog.info("applyThreshold failed since attributeDetails cannot be obtained for resourceID : "+resourceID+" attributeID : "+attributeID);
				return valToReturn;	
			}		
			// Index 0 is the attribute type, 1 the display string, 2 the units and 3 the internal
			// attribute name, as used throughout the class.
			int attributeType = Integer.parseInt(attributeDetails[0]);
			String attributeString = attributeDetails[1];
			String unitsString = attributeDetails[2];
			String attributeName = attributeDetails[3];
			// Key for the threshold cache, built as resourceID_attributeID, for example 12_345.
			String entity =  resourceID+ "_" +attributeID;
			// These attributes are only logged and then evaluated normally. Every name and id in
			// this list also appears in the fixed-severity list of the full evaluation, which
			// takes the value itself as the severity.
			if(attributeID < EnterpriseUtil.RANGE && (attributeName.equalsIgnoreCase("SAPSystemErrors") 
					|| attributeName.equalsIgnoreCase("thresholdAttribWDM") 
					|| attributeName.equalsIgnoreCase("EventLogRuleMatched") 
					|| attributeName.equalsIgnoreCase("ReplicationStatus") 
					|| attributeName.equalsIgnoreCase("Job Skip") 
					|| attributeName.equalsIgnoreCase("Error")
					|| attributeID == 6050
					|| attributeName.equalsIgnoreCase("severitycontrol"))) {
				AMLog.info("attribute " +attributeString+ " is not cached, hence it is eliminated from checking cache thresholds.");
			}
			else if(attributeType == 0 && AMCacheHandler.getThresholdConfiguration(entity) == null){
				boolean isMLApplied=AnomalyAPIImpl.getInstance().isModelExistForResource(new Long(resourceID), new Long(attributeID),false);
				if(!isMLApplied)
					return -1;
			}
    	}catch(Exception e){
    	e.printStackTrace();
    	}
		
		try {
			// A missing AM_ManagedObject row skips evaluation entirely, and -1 is returned.
			ResultSet moDispResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE from  AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID);
			if ( moDispResult.next() ) {
				String sourceStringArg = moDispResult.getString("RESOURCEDISP");
				String resourceTypeArg = moDispResult.getString("RESTYPE");
				valToReturn = applyThreshold(resourceID, attributeID, valueForValidation,acutalValue, dataCollectionTime, sourceStringArg, resourceTypeArg);
			}
			AMConnectionPool.closeStatement(moDispResult);
		} catch (Exception e) {
			AMLog.fatal("FAULT : Exception in Threshold Applier",e);
			e.printStackTrace();
		}
		return valToReturn;
	}

    /**
     * Treats valueForValidation as the severity itself and adds an event only when it differs from
     * the latest stored severity. Unlike applyThreshold, maintenance suppression here has no
     * availability exception. The method returns the severity it was given, or -1 on suppression
     * or error.
     */
    public int applyThresholdForAnomaly(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String sourceString) {
    	
    	 int valToReturn = -1;
		 // Maintenance suppression returns -1 before any query, with no exception for availability
		 // attributes.
		 if(!Constants.vmwareDatastoreESXAttrib.contains(attributeID) && AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resourceID))){
    		 return valToReturn;
    	}
    	try{
			 // Stays "" when no AM_ManagedObject row exists, and is passed as-is to getEventGroup
			 // and addEvent.
			 String resourceType = "";
			 ResultSet moDispResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE from  AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID);
			 if(moDispResult.next()){
				 resourceType = moDispResult.getString("RESTYPE");
			 }
			 AMConnectionPool.closeStatement(moDispResult);
    		int constant = 0;
    		String matchedThresholdDetails = "";
    		String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
    		constant = Integer.parseInt(attributeDetails[0]);
    		String attributeString = attributeDetails[1];
    		String unitsString = attributeDetails[2];
    		String attributeName = attributeDetails[3];
			String ATYPE = attributeDetails[4];
    		
			
			// The pair holds {"-1", ""} when no latest event exists.
			String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
    		int previousSeverity = 0;
			// When there is no previous event, previousSeverity stays 0, so any nonzero severity
			// raises an event. Example: no earlier event and a value of 4 gives 0 != 4, so the
			// event is added.
			if(!prevStatusDetails[0].equals("-1")){
    		previousSeverity = Integer.parseInt(prevStatusDetails[0]);
			}
    		
    		Properties eventProp = new Properties();
    		Event event = new Event();
    		
    		eventProp.put("node", "");
    		eventProp.put("source", ""+resourceID);
    		eventProp.put("category", ""+attributeID);
    		// The event group depends on both the resource type and the attribute type read from
    		// attributeDetails.
    		eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, constant));
    		eventProp.put("entity", resourceID+"_"+attributeID);
    		eventProp.put("time", String.valueOf(dataCollectionTime));
    		eventProp.put("severity",String.valueOf(valueForValidation));
    		
    		// The message is the source name followed by the caller text, with no threshold
    		// wording.
    		eventProp.put("text", sourceString+textToAppend);
			
			
    		event.setProperties(eventProp);
			System.out.println("**************the text is ============>"+sourceString+textToAppend);
			
			// Compares an int with a long. A repeated severity adds no event, so each change of
			// severity is reported once.
			if(previousSeverity != valueForValidation){
			FaultUtil.addEvent(event,constant,resourceType);
			
			}
	

		}catch(Exception ex){
			ex.printStackTrace();
			return valToReturn;
		}
		// Returns the given severity narrowed to int, even when no event was needed because the
		// severity was unchanged.
		return (int)valueForValidation;
	}
    
	/**
	 * Passes a null actual value, so events record the long comparison value.
	 */
	public int applyThreshold(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime,String sourceString, String resourceType) {
		return applyThreshold(resourceID, attributeID, valueForValidation, null, dataCollectionTime, sourceString, resourceType);
	}
	
    /**
     * Core numeric evaluation. It checks maintenance, then an anomaly model, then the
     * fixed-severity attributes, then builds rules from the attribute type, and finally tests
     * critical, warning and clear in that order, so the first matching level wins. A level must be
     * confirmed by updateAndCheckIfPollsMatched and must differ from the previous severity before
     * an event is added. It returns 1, 4, 5 or -1.
     */
    public int applyThreshold(int resourceID, int attributeID, long valueForValidation,Double acutalValue, long dataCollectionTime,String sourceString, String resourceType) {
    	
    	AMLog.debug("AMThreshold :"+acutalValue+" ->"+resourceID+" --> "+attributeID+"-->"+
    			valueForValidation+"-->"+dataCollectionTime+"-->"+ sourceString+"-->"+resourceType);
    	int valToReturn = -1;
        // Read before the first try so the second try can still check it for null and use it.
        String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
    	try{
    	// Same maintenance rule as the lookup overload: suppressed resources return -1 unless the
    	// attribute has type 1 and availability.up.under.maintenance is set.
    	if(!Constants.vmwareDatastoreESXAttrib.contains(attributeID) && AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resourceID))){
    		if(Integer.parseInt(attributeDetails[0]) == 1 && DBUtil.getGlobalConfigValueasBoolean("availability.up.under.maintenance")) {
    		}else{
    			return valToReturn;	
    		}
    	}
		// When an anomaly model exists for this resource and attribute, the anomaly API decides
		// the result and the threshold profile is never read. If the API reports
		// MODEL_DOES_NOT_EXISTS, that is ignored quietly. Other anomaly errors are printed. In
		// both cases the regular evaluation below continues.
		boolean isMLApplied=AnomalyAPIImpl.getInstance().isModelExistForResource(new Long(resourceID), new Long(attributeID),false);
		if(isMLApplied) {
			AMLog.info("[applyThreshold] mlbased isMLApplied :"+isMLApplied+" resourceID:"+resourceID+" attributeID:"+attributeID);
			HashMap<String,Object> resourceInfo=new HashMap<String,Object>();
			resourceInfo.put("MONITORNAME", sourceString);
			resourceInfo.put("DATACOLLECTIONTIME", dataCollectionTime);
			resourceInfo.put("MONITORTYPE", resourceType);
			return AnomalyAPIImpl.getInstance().applyThreshold(new Long(resourceID), new Long(attributeID), Long.valueOf(valueForValidation),resourceInfo);
		}
		}catch(AnomalyRuntimeException e) {
    		AnomalyErrorCode errorCode=(AnomalyErrorCode) e.getErrorCode();
			if(errorCode!=AnomalyErrorCode.MODEL_DOES_NOT_EXISTS) {
				e.printStackTrace();
				}
		}
    	// Second stage. Any exception in it is logged as fatal and leaves the result at -1, or at
    	// whatever value had been set before the failure.
    	try{
    		int constant = 0;
    		String matchedThresholdDetails = "";
    		if(attributeDetails == null){
    			AMLog.info("applyThreshold failed since attributeDetails cannot be obtained for resourceID : "+resourceID+"attributeID:"+attributeID);
                return valToReturn;
            }
    		constant = Integer.parseInt(attributeDetails[0]);
    		String attributeString = attributeDetails[1];
    		String unitsString = attributeDetails[2];
    		String attributeName = attributeDetails[3];
    		String entity =  resourceID+ "_"+attributeID;
    		
    		// Attribute 10008 shows minutes as its unit when the global flag
    		// am.server.uptime.raiseAlarmInMins.InADay is on.
    		if(attributeID==10008 && DBUtil.getGlobalConfigValueasBoolean("am.server.uptime.raiseAlarmInMins.InADay")){
    		    unitsString = FormatUtil.getString("am.webclient.report.mins");
    		}
    		
    		
    		// The value of these attributes is itself the severity. Because && binds tighter than
    		// ||, the name STATUS is included only together with attributeID 2842. The whole list
    		// applies only below EnterpriseUtil.RANGE.
    		if(attributeID < EnterpriseUtil.RANGE && (attributeID == 6016
    										|| attributeID == 6023
    										|| attributeID == 6050
    										|| attributeID == 19604
    										|| attributeID == 79600
    										|| attributeID == 7885
    										|| attributeID == 7938
    										|| attributeName.equalsIgnoreCase("SAPSystemErrors") 
    										|| attributeName.equalsIgnoreCase("TRFCSTATE") 
    										|| attributeName.equalsIgnoreCase("EventLogRuleMatched") 
    										|| attributeName.equalsIgnoreCase("ReplicationStatus")
    										|| attributeName.equalsIgnoreCase("Job Skip") 
    										|| attributeName.equalsIgnoreCase("Error")
    										|| attributeName.equalsIgnoreCase("severitycontrol")
    										|| attributeName.equalsIgnoreCase("Hw_Fan_Status")
    										|| attributeName.equalsIgnoreCase("Hw_PowerSupply_Status")
    										|| attributeName.equalsIgnoreCase("Hw_Temperature_Status")
    										|| attributeName.equalsIgnoreCase("Hw_Cpu_Status")
    										|| attributeName.equalsIgnoreCase("Hw_Disk_Status")
    										|| attributeName.equalsIgnoreCase("Hw_Array_Status")
    										|| attributeName.equalsIgnoreCase("Hw_Chassis_Status")
    										|| attributeName.equalsIgnoreCase("UPTIME")
    										|| attributeName.equalsIgnoreCase("STATUS") && attributeID == 2842
    										|| attributeName.equalsIgnoreCase("Hw_Memorydevice_Status") 
    										|| attributeName.equalsIgnoreCase("Hw_Voltage_Status") 
    										|| attributeName.equalsIgnoreCase("Hw_Battery_Status")
    										|| attributeName.equalsIgnoreCase("thresholdAttribWDM")
											|| attributeID == 71046
											|| attributeID == 71048
											|| attributeID == 45553
											|| attributeID == 63217))
    								{
    									
    									// Needed both for the change test and as the previous
    									// severity passed to repeatActions.
    									String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
    									// With no stored event this parses "-1", so any incoming
    									// severity counts as a change.
    									int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
    									
    									Properties eventProp = new Properties();
    									Event event = new Event();
    									
    									eventProp.put("node", "");
    									eventProp.put("source", ""+resourceID);
    									eventProp.put("category", ""+attributeID);
    									eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, constant));
    									eventProp.put("entity", resourceID+"_"+attributeID);
    									eventProp.put("time", String.valueOf(dataCollectionTime));
    									eventProp.put("severity",String.valueOf(valueForValidation));
    									
    									// Unlike the anomaly path, the message here is only the
    									// caller text, without the source name.
    									eventProp.put("text", textToAppend);
    									event.setProperties(eventProp);

    									String prevStatusMessage = prevStatusDetails[1];
    									// Attributes named in FaultUtil's list get a new event
    									// even at an unchanged severity, as long as the severity
    									// is not clear (5) and the message differs after trimming
    									// and lowercasing. Example: "Disk failed" followed by
    									// "disk failed " counts as the same message, so no event
    									// is added.
    									ArrayList<Integer> aListAttrbIds = FaultUtil.getAttrbIdsToCallAddEventWhenSameState();
    									boolean addEventWhenSameSeverity  = aListAttrbIds != null && aListAttrbIds.contains(attributeID);
    									
    									if(previousSeverity != valueForValidation){
    									FaultUtil.addEvent(event,constant,resourceType);
    									}
    									else if(addEventWhenSameSeverity && previousSeverity == valueForValidation
    											&& valueForValidation != 5
    											&& prevStatusMessage!=null && textToAppend!=null
    											&& !prevStatusMessage.trim().toLowerCase().equals(
    											textToAppend.trim().toLowerCase())){
    										FaultUtil.addEvent(event,constant,resourceType);
    									}
    									
    										try{
    												
    										// Runs on every call in this branch with the previous
    										// severity, including calls that just added an event.
    										// A failure is only logged, so the method still
    										// returns the severity.
    										FaultUtil.repeatActions(resourceID, attributeID, previousSeverity, constant, textToAppend, String.valueOf(valueForValidation));
    										}catch (Exception ee){
    										AMLog.debug("FAULT : Exception when executing repetitive actions for SAP");
    										ee.printStackTrace();
    										}
    								
    									
    									// This exit bypasses the reset at the end of the method,
    									// so the text is cleared here.
    									textToAppend = "";
    									return (int)valueForValidation;
    								}
    		
    		// The variables below describe the three levels. They stay null or 0 for attribute
    		// types that this method does not handle, and those types end with -1.
    		String message = "";

    		String criticalCondition = null; 
			Integer thresholdID = 0;
			boolean isAdaptive = false;
			boolean isCustomAdaptive = false;
			boolean criticalAdaptivePasses = false;
			boolean warningAdaptivePasses = false;
			boolean clearAdaptivePasses = false;
			String archivedDataString = null;
			long criticalThreshold = 0;
			String warningCondition = null;
			long warningThreshold = 0;
			String clearCondition = null;
			String thresholdName = null;
			long clearThreshold = 0;
			String clearmessage = null;
			String warningmessage = null;
			String criticalmessage = null;
	        HashMap<String, String> adaptiveDetailsList = new HashMap<String, String>();
			int adaptivePercentage = 0;
			// Global defaults for consecutive polls per severity. The min counts also start from
			// these same non-min defaults, and switch to the "min_" defaults only when a cached
			// profile stores -1.
			int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
			int mincriticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int minwarningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int minclearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
	        HashMap<String, Integer> pollsToTryDetails = new HashMap<String, Integer>();
			
			// In IT360 mode, attributes 6008 and 6009 confirm after one poll. A cached profile or
			// an AM_RETRIES_CONFIG row read later still replaces these counts.
			if(Constants.isIt360 && (attributeID == 6008 || attributeID == 6009)){
				criticalRetriesVal = 1;
    			warningRetriesVal = 1;
    			clearRetriesVal = 1;
			}

    		// Availability attributes (type 1) use fixed rules: 0 is critical, 3 is warning and 1
    		// is clear. thresholdID stays 0, and the only message text comes from host or
    		// dependent-device checks.
    		if(constant == 1){
    			message = "";
    			criticalCondition = "EQ";
    			criticalThreshold = 0;
    			warningCondition = "EQ";
    			warningThreshold = 3;
    			clearCondition = "EQ";
    			clearThreshold = 1;
    			criticalmessage = "";
    			warningmessage = "";
    			clearmessage = "";
    			
    			// Except for attribute 3151, a per-resource AM_RETRIES_CONFIG row can override the
    			// critical and clear poll counts, where -1 keeps the default. Only the critical
    			// and clear entries go into pollsToTryDetails, so later lookups of the warning
    			// entry find null.
    			if(attributeID != 3151){
				ResultSet rres=AMConnectionPool.executeQueryStmt("select CRITICAL_RETRIES,CLEAR_RETRIES from AM_RETRIES_CONFIG where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
				if(rres.next()){
					if(rres.getInt(1)!=-1)
					{
						criticalRetriesVal=rres.getInt(1);
					}
					if(rres.getInt(2)!=-1)
					{
						clearRetriesVal=rres.getInt(2);
					}
				}
					
					pollsToTryDetails.put("pollsAllowed_Critical", criticalRetriesVal);
					pollsToTryDetails.put("pollsAllowed_Clear", clearRetriesVal);
					AMConnectionPool.closeStatement(rres);
    			}	
				// A down value (0) first checks the gateway when that check is enabled for
				// monitor-level types. A gateway status of 1 returns 1 at once, with no poll
				// counting and no event.
				if(valueForValidation == 0){
					int gatewayPingStatus = -1;
					if(FaultUtil.GATEWAY_CHECK_ENABLED && FaultUtil.isMonitorLevelResource(resourceType)){
						gatewayPingStatus = FaultUtil.updateAndProvideGatewayStatus(false);
					}
					if(gatewayPingStatus == 1){
						return 1;
					}
					// For these service types, the host behind the service is pinged. A failed
					// ping (status 1) sets the critical text that explains the monitor is down
					// because its host is down.
					if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") 
							|| resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server")
							|| resourceType.equals("WEB-server") ||resourceType.equals("Apache-server") 
							|| resourceType.equals("PHP") || resourceType.equals("IIS-server")
							|| resourceType.equals("SMTP-server") || resourceType.equals("POP-server")
							|| resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server")
							|| resourceType.equals("SNMP") ||resourceType.equals("RMI")
							|| resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server")
							|| resourceType.equals("DB2-server") || resourceType.equals("WEBLOGIC-Integration")){
						
						int systemStatus = isSystemUp(resourceID);
						if(systemStatus != -1 && (systemStatus == 1) ){
								criticalmessage = FaultUtil.getString("am.fault.threshold.monitordownduetohostdown.message");
						}						
					}
					// Dependent-device data can suppress the alert by re-evaluating with value 1,
					// the clear rule, and a clear text; that overload resets textToAppend itself.
					// Otherwise the dependent message is appended to the critical text, and the
					// caller text is dropped so it is not added twice.
					HashMap<String, String> dependentDeviceInfo = DependentDeviceUtil.getInstance().getDependentDeviceInfo(String.valueOf(resourceID));
					if(dependentDeviceInfo!=null){
						boolean isSuppressAlert = Boolean.parseBoolean(dependentDeviceInfo.get("isSuppressAlert"));
						String eventMsg = dependentDeviceInfo.get("message");
						if(isSuppressAlert){
							return applyThreshold(resourceID, attributeID, 1L, dataCollectionTime, FormatUtil.getString("am.webclient.dependentDeviceo.clear.alert"));
						}else if(eventMsg!=null){
							criticalmessage = criticalmessage +eventMsg;
							textToAppend ="";
						}
					}
				}
    		}else if(constant == 0 || constant == 8 || constant == 6){
				HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);
				if(thresholdInfo==null){
            		return -1;
            	}
				message = "";

    			// The profile id later decides whether adaptive evaluation applies.
    			thresholdID = Integer.parseInt(thresholdInfo.get("ID"));
				long businessHourID = Long.parseLong(thresholdInfo.get("BUSINESSHOURS_ID"));
				int bhexecutiontype = Integer.parseInt(thresholdInfo.get("BUSINESSHOURS_TYPE"));
				// A profile tied to business hours is evaluated only while the hours are active.
				// Outside them, if clearAfterBHforThreshold is set and the latest event is
				// critical or warning, a clear event is raised and 5 is returned; otherwise -1 is
				// returned with no event.
				if(businessHourID != 0){
					boolean isBHActive = checkforBussinessHour(businessHourID,bhexecutiontype);
					if(!isBHActive){
						if(DBUtil.getGlobalConfigValueasBoolean("clearAfterBHforThreshold") && checkLastSeverityforAttribute(resourceID, attributeID)) {
							valToReturn = 5;
							String clearMessageAfterBH = FormatUtil.getString("am.threshold.attributerca.clear.afterBHends", new Object[] {attributeString});
							// The exact double value is preferred for the event's
							// CURRENT_ATTRIBUTE_VALUE whenever the caller supplied one.
							if ( acutalValue != null) {
								addEvent(resourceID+"", attributeID+"", resourceType, constant,
										String.valueOf(dataCollectionTime), "5", clearMessageAfterBH, String.valueOf(acutalValue));
							} else {
								addEvent(resourceID+"", attributeID+"", resourceType, constant,
										String.valueOf(dataCollectionTime), "5", clearMessageAfterBH, String.valueOf(valueForValidation));
							}
							return valToReturn;
						} else {
							valToReturn = -1;
							return valToReturn;
						}
					}
				}
				thresholdName = thresholdInfo.get("NAME");
				criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
				// Threshold values are parsed with Long.parseLong, so they must be whole-number
				// text. A value such as "80.5" throws, the outer catch logs it, and the call
				// returns -1.
				criticalThreshold = Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE"));
				criticalmessage = thresholdInfo.get("CRITICALTHRESHOLDMESSAGE");
				warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
				warningThreshold = Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE"));
				warningmessage = thresholdInfo.get("WARNINGTHRESHOLDMESSAGE");
				clearCondition = thresholdInfo.get("INFOTHRESHOLDCONDITION");
				clearThreshold = Long.parseLong(thresholdInfo.get("INFOTHRESHOLDVALUE"));
				clearmessage = thresholdInfo.get("INFOTHRESHOLDMESSAGE");
	        	criticalRetriesVal = Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
	        	warningRetriesVal = Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
	        	clearRetriesVal = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));
	        	// Older profiles may lack the min keys. In that case the non-min defaults set
	        	// earlier stay in place.
	        	if(thresholdInfo.get("MIN_CRITICAL_POLLSTOTRY") != null)
	        		mincriticalRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_CRITICAL_POLLSTOTRY"));
	        	if(thresholdInfo.get("MIN_WARNING_POLLSTOTRY") != null)
		        	minwarningRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_WARNING_POLLSTOTRY"));
	        	if(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY") != null)
		        	minclearRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY"));
    			// A stored -1 means "use the global default for this severity".
    			if(criticalRetriesVal == -1){
    				criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
    			}
    			if(warningRetriesVal == -1){
    				warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
    			}
    			if(clearRetriesVal == -1){
    				clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
    			}
    			if(mincriticalRetriesVal == -1){
    				mincriticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_1" );
    			}
    			if(minwarningRetriesVal == -1){
    				minwarningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_4" );
    			}
    			if(minclearRetriesVal == -1){
    				minclearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_5" );
    			}
    	        // These counts travel to updateAndCheckIfPollsMatched, which uses them to decide
    	        // when a stale consecutive-poll row must be deleted.
    	        pollsToTryDetails.put("pollsAllowed_Critical", criticalRetriesVal);
    	        pollsToTryDetails.put("pollsAllowed_Warning", warningRetriesVal);
    	        pollsToTryDetails.put("pollsAllowed_Clear", clearRetriesVal);
    	        pollsToTryDetails.put("minPollsAllowed_Critical", mincriticalRetriesVal);
    	        pollsToTryDetails.put("minPollsAllowed_Warning", minwarningRetriesVal);
    	        pollsToTryDetails.put("minPollsAllowed_Clear", minclearRetriesVal);
    			// Builds the summary of all three levels. For a compound condition the first slot
    			// carries readable condition text and the second is blank.
    			HashMap<String, ArrayList<String>> conditionvalues = getConditionValuesforRCA(criticalCondition, warningCondition, clearCondition, criticalThreshold, warningThreshold, clearThreshold);
    			matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object [] {FaultUtil.eventTextSplitterEnd, AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)),conditionvalues.get("criticalvalues").get(0),conditionvalues.get("criticalvalues").get(1),
    					conditionvalues.get("warningvalues").get(0),conditionvalues.get("warningvalues").get(1),
						conditionvalues.get("clearvalues").get(0),conditionvalues.get("clearvalues").get(1)});
    		}

			// Profile flags are looked up for every attribute type, including availability, where
			// thresholdID is 0.
			isAdaptive=AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdID);
			isCustomAdaptive=AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(thresholdID);
            // Adaptive evaluation sets the three pass flags once. Each level is tried only if the
            // one before did not pass, so at most one flag ends up true.
            if(isAdaptive){
                adaptiveDetailsList=AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);
                // Custom-expression profiles test the stored critical, warning and info
                // expressions and also rebuild the summary text from those expressions.
                if(isCustomAdaptive){
					String criticalThresholdDetails  = adaptiveDetailsList.get("critical");
					String warningThresholdDetails  = adaptiveDetailsList.get("warning");
					String infoThresholdDetails  = adaptiveDetailsList.get("info");
					criticalAdaptivePasses=AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation,resourceID,attributeID,criticalThresholdDetails);
					if(!criticalAdaptivePasses){
						warningAdaptivePasses=AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation,resourceID,attributeID,warningThresholdDetails);
						if(!warningAdaptivePasses){
							clearAdaptivePasses=AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation,resourceID,attributeID,infoThresholdDetails);
						}
					}
					matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object [] {FaultUtil.eventTextSplitterEnd, AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)), "", criticalThresholdDetails, "",warningThresholdDetails,
	        			   infoThresholdDetails, ""}); 
                }else{
	                // Baseline profiles reuse the configured condition and threshold of each
	                // level, keyed by profile, resource and attribute.
	                HashMap<String,Integer> applyThresholdDetails=new HashMap<String,Integer>();
	                applyThresholdDetails.put("thresholdID",thresholdID);
	                applyThresholdDetails.put("resourceID",resourceID);
	                applyThresholdDetails.put("attributeID",attributeID);
					criticalAdaptivePasses=AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails,valueForValidation,criticalCondition,criticalThreshold);
					if(!criticalAdaptivePasses){
						warningAdaptivePasses=AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails,valueForValidation,warningCondition,warningThreshold);
						if(!warningAdaptivePasses){
							clearAdaptivePasses=AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails,valueForValidation,clearCondition,clearThreshold);
						}
					}					
                }
            	// Reads AMAdaptiveThresholdApplier.archivedData right after the match calls above,
            	// so the message shows whatever that static field holds at this point.
            	archivedDataString = FormatUtil.getString("am.webclient.adaptive.archived.data")+AMAdaptiveThresholdApplier.archivedData;       			
    			AMLog.debug("Adaptive threshold matched and its criticalAdaptivePasses :"+ criticalAdaptivePasses+" ,  warningAdaptivePasses: "+warningAdaptivePasses+" , clearAdaptivePasses: "+clearAdaptivePasses);
            }
			
			// A null critical condition means the attribute type was not handled above, and the
			// method ends with -1.
			if(criticalCondition != null){
    			// The pattern ".##" keeps at most two decimals and no leading zero, using the
    			// default locale. Example: 0.456 becomes ".46" and 12.5 stays "12.5".
    			DecimalFormat df = new DecimalFormat(".##");
				// Adaptive profiles use the precomputed flag, other profiles compare directly.
				// Warning and clear are tested only when critical fails.
				if((isAdaptive && criticalAdaptivePasses) || (!isAdaptive && doesThresholdMatch(valueForValidation, criticalCondition, criticalThreshold))){
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
					// The poll counter is updated first on every matching poll. Only then is the
					// previous severity checked, so an event is added only when polls are
					// confirmed and the state is not already critical.
					if(updateAndCheckIfPollsMatched(resourceID, attributeID, 1, criticalRetriesVal, resourceType, mincriticalRetriesVal, criticalCondition, String.valueOf(criticalThreshold), constant, dataCollectionTime, thresholdID, pollsToTryDetails) && 1 != previousSeverity){
						AMLog.debug("FAULT : Critical severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");
						// Availability messages use only the source name and any host-down or
						// dependent-device text.
						if(constant==1)
								message = FaultUtil.getString("am.fault.threshold.availability.critical.message", new Object [] {sourceString, criticalmessage}); 
						else{
							// A blank profile message stays blank. Otherwise it is wrapped in the
							// user-message template.
							String thresholdMessage = FormatUtil.getString(criticalmessage);
							if(!(thresholdMessage.trim().equals("")))
								thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[] { thresholdMessage });
							// A compound condition such as two comparisons joined by OR or AND
							// puts its readable text into the condition slot and leaves the
							// threshold slot blank.
							if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition)){
								String conditionMsg = getConditionMessage(criticalCondition);
								message = FaultUtil.getString("am.fault.threshold.critical.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
										""+valueForValidation, (conditionMsg.toString()), " " ,unitsString, matchedThresholdDetails, thresholdMessage}); 
								// Adaptive compound conditions show each threshold recomputed
								// around the archived value, using the profile's PERCENTAGE
								// setting.
								if(isAdaptive){
									int percentageEnabled = Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
									String conditionMsgAdaptive = checkAndUpdateArchivedValueforMessage(criticalCondition, AMAdaptiveThresholdApplier.archivedData, percentageEnabled);
									message = FaultUtil.getString("am.fault.threshold.critical.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
											""+valueForValidation, (conditionMsgAdaptive), " " ,unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage}); 
								}
							}else{
                				// A simple condition shows its symbol from conditionNumericRepHash
                				// next to the configured threshold.
                				message = FaultUtil.getString("am.fault.threshold.critical.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "" + valueForValidation, FaultUtil.conditionNumericRepHash.get(criticalCondition), "" + criticalThreshold , unitsString, matchedThresholdDetails, thresholdMessage});  
                				// Adaptive messages replace the threshold with the value used for
                				// the violation. Custom profiles show it inside their expression,
                				// and baseline profiles format it with df.
                				if(isAdaptive){
									if(isCustomAdaptive){
										String criticalThresholdDetails=(String)adaptiveDetailsList.get("critical");
										String conditionMsgCustom=constructRCAForCustom(criticalThresholdDetails,AMAdaptiveThresholdApplier.dataUsedForViolation);
										message = FaultUtil.getString("am.fault.threshold.critical.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
		        				""+valueForValidation, (conditionMsgCustom), " " ,unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage}); 
									}else{
										message = FaultUtil.getString("am.fault.threshold.critical.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "" + valueForValidation, FaultUtil.conditionNumericRepHash.get(criticalCondition), ""+df.format(AMAdaptiveThresholdApplier.dataUsedForViolation), unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
									}
                				}
							}
						}
						
						// The caller text is appended to every event message.
						if ( acutalValue != null) {
							addEvent(resourceID+"", attributeID+"", resourceType, constant,
									String.valueOf(dataCollectionTime), "1", message+textToAppend, String.valueOf(acutalValue));
						} else {
						addEvent(resourceID+"", attributeID+"", resourceType, constant,
								String.valueOf(dataCollectionTime), "1", message+textToAppend, String.valueOf(valueForValidation));
						}
						
						valToReturn = 1;
					}
					// Already critical: no new event as a rule. Repeat actions run instead, apart
					// from the two message-change cases handled below.
					if(1 == previousSeverity){
						boolean checkForRepeatActions = true;
						// The value recorded on any re-raised event, preferring the exact double.
						String valueForValidationStr = acutalValue!=null?String.valueOf(acutalValue):String.valueOf(valueForValidation);
						// Availability re-raises only when the message has really changed, for
						// example a new host-down or dependent-device explanation.
						if(constant==1){
    						
							String newMessage = FaultUtil.getString("am.fault.threshold.availability.critical.message", new Object [] {sourceString, criticalmessage});
							newMessage=newMessage+textToAppend;
							// Assumes a latest event exists, which holds because the previous
							// severity was read from it.
							HashMap<String, String> lastEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
							String oldMsg = lastEvent.get("MESSAGE");
							String newMessagetoCheck = newMessage;
							try {
								// Ping retry lines carry changing timestamps, so they are removed
								// from both messages before comparing. Otherwise each retry would
								// count as a new message.
								if(newMessagetoCheck.indexOf(FormatUtil.getString("am.applythreshold.rca.check.ping.statement")) != -1) {
									newMessagetoCheck = removeTimestampsFromRCA(newMessage);
									oldMsg = removeTimestampsFromRCA(oldMsg);
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
							// Splitting on "<span></span>" isolates the leading part. A message
							// without that marker is kept whole in element 0.
							String[] node1 = oldMsg.split("<span></span>");
							String[] node2 = newMessagetoCheck.split("<span></span>");
							boolean check = true;
							// Both tests must show a change. Example: "A<span></span>x" against
							// "A<span></span>y" differ as whole strings but share the head "A", so
							// no event is added.
							if(node1[0].equals(node2[0])) {
								check = false;
							}else {
								check =true;
							}
							if(!oldMsg.equals(newMessagetoCheck) && check ){
								// Rebuilt without the caller text, which addEvent appends below,
								// so the event text equals newMessage as compared.
								newMessage = FaultUtil.getString("am.fault.threshold.availability.critical.message", new Object [] {sourceString, criticalmessage});
								if ( acutalValue != null) {
									addEvent(resourceID+"", attributeID+"", resourceType, constant,
											String.valueOf(dataCollectionTime), "1", newMessage+textToAppend, String.valueOf(acutalValue));
								} else {
									addEvent(resourceID+"", attributeID+"", resourceType, constant,
											String.valueOf(dataCollectionTime), "1", newMessage+textToAppend, String.valueOf(valueForValidation));
								}
								valToReturn = 1;
							}
    					
						}else if( Constants.server_windows.contains( resourceType ) && FaultUtil.WINDOWS_PRINTQUEUE_ATTRS.contains(attributeName)){
							String thresholdMessage = FormatUtil.getString(criticalmessage);
							if(!(thresholdMessage.trim().equals("")))
								thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[] { thresholdMessage });
							if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition)){
								String conditionMsg = getConditionMessage(criticalCondition);
								message = FaultUtil.getString("am.fault.threshold.critical.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
										""+valueForValidation, (conditionMsg.toString()), " " ,unitsString, matchedThresholdDetails, thresholdMessage}); 
							}else{
								message = FaultUtil.getString("am.fault.threshold.critical.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "" + valueForValidation, FaultUtil.conditionNumericRepHash.get(criticalCondition), "" + criticalThreshold , unitsString, matchedThresholdDetails, thresholdMessage});  
							}
							
							// Compared with the latest event's full message, which was stored
							// including the appended text.
							HashMap<String, String> lastEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
							String oldMsg = lastEvent.get("MESSAGE");
							String newMsg = message + textToAppend;
							try{
								if(!oldMsg.equals(newMsg)){
								addEvent(resourceID+"", attributeID+"", resourceType, constant,
									String.valueOf(dataCollectionTime), "1", newMsg, valueForValidationStr );
								// Runs the actions at once with the new message and skips
								// repeatActions for this call, so actions do not run twice.
								AMActionExecuter.executeAction(resourceID, attributeID, 1, newMsg, -1L,null, -1, false, valueForValidationStr);
								checkForRepeatActions = false;
								}
							}catch(Exception e){
								AMLog.debug("FAULT : Exception when event generation and actions for PrintQueue attribute => "+ resourceID + " "+ attributeID);
								e.printStackTrace();
							}
						}
						
						// Still critical, so 1 is returned whether or not polls were confirmed
						// this time.
						valToReturn = 1;
						try{
				    		boolean attachRBMScreenshotsInRepeatAction=DBUtil.getGlobalConfigValueasBoolean("am.rbm.attach.screenshots.in.repeatAction");
							// For attribute 8110 on a resource that is not an EUM parent, and only
							// when am.rbm.attach.screenshots.in.repeatAction is set, repeat
							// actions also receive the collection time in a Properties object.
							if(attributeID == 8110 && !DBUtil.isEUMParent(String.valueOf(resourceID)) && checkForRepeatActions && attachRBMScreenshotsInRepeatAction){
								Properties configData = new Properties();
								configData.setProperty("collectionTime", String.valueOf(dataCollectionTime));
								FaultUtil.repeatActions(resourceID, attributeID, 1, constant, messageForAction,valueForValidationStr,configData);
							}else if(checkForRepeatActions){
								FaultUtil.repeatActions(resourceID, attributeID, 1, constant, messageForAction,valueForValidationStr);
							}
						}catch (Exception ee){
						AMLog.debug("FAULT : Exception when executing repetitive actions");
						ee.printStackTrace();
						}
					}
				}else if((isAdaptive && warningAdaptivePasses) || (!isAdaptive && doesThresholdMatch(valueForValidation, warningCondition, warningThreshold))){
					
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
					// The poll count is updated on every warning match, and an event needs both
					// confirmation and a previous severity other than 4.
					if(updateAndCheckIfPollsMatched(resourceID, attributeID, 4, warningRetriesVal, resourceType, minwarningRetriesVal, warningCondition, String.valueOf(warningThreshold),constant ,dataCollectionTime, thresholdID, pollsToTryDetails) && 4 != previousSeverity){
						AMLog.debug("FAULT : Warning severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");
						String thresholdMessage = FormatUtil.getString(warningmessage);
						if(!(thresholdMessage.trim().equals("")))
							thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[] { thresholdMessage });
						if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",warningCondition)){
							String conditionMsg = getConditionMessage(warningCondition);
							message = FaultUtil.getString("am.fault.threshold.warning.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
									""+valueForValidation, (conditionMsg.toString()), " " ,unitsString, matchedThresholdDetails, thresholdMessage}); 
							if(isAdaptive){
								int percentageEnabled = Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
								String conditionMsgAdaptive = checkAndUpdateArchivedValueforMessage(warningCondition, AMAdaptiveThresholdApplier.archivedData, percentageEnabled);
								message = FaultUtil.getString("am.fault.threshold.warning.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
										"" + valueForValidation, (conditionMsgAdaptive), " " ,unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage}); 
							}
						}else{
    						message = FaultUtil.getString("am.fault.threshold.warning.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "" + valueForValidation, FaultUtil.conditionNumericRepHash.get(warningCondition), "" + warningThreshold , unitsString, matchedThresholdDetails, thresholdMessage});
    						if(isAdaptive){
								if(isCustomAdaptive){
									String warningThresholdDetails=(String)adaptiveDetailsList.get("warning");
									String conditionMsgCustom=constructRCAForCustom(warningThresholdDetails,AMAdaptiveThresholdApplier.dataUsedForViolation);
									message = FaultUtil.getString("am.fault.threshold.warning.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
	        				""+valueForValidation, (conditionMsgCustom), " " ,unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage}); 
								}else{
									message = FaultUtil.getString("am.fault.threshold.warning.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "" + valueForValidation, FaultUtil.conditionNumericRepHash.get(warningCondition), ""+df.format(AMAdaptiveThresholdApplier.dataUsedForViolation), unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
								}
    						}
						}
						if ( acutalValue != null) {
							addEvent(resourceID+"", attributeID+"", resourceType, constant,
									String.valueOf(dataCollectionTime), "4", message+textToAppend, String.valueOf(acutalValue));
						} else {
						addEvent(resourceID+"", attributeID+"", resourceType, constant,
								String.valueOf(dataCollectionTime), "4", message+textToAppend, String.valueOf(valueForValidation));
						}
						valToReturn = 4;
					}
					// Already warning: repeat actions run, unless a changed print-queue message
					// has just raised a new event and run actions directly.
					if(4 == previousSeverity){
						boolean checkForRepeatActions = true;
						String valueForValidationStr = acutalValue!=null?String.valueOf(acutalValue):String.valueOf(valueForValidation);
						if( Constants.server_windows.contains( resourceType )  && FaultUtil.WINDOWS_PRINTQUEUE_ATTRS.contains(attributeName)){
							String thresholdMessage = FormatUtil.getString(warningmessage);
    						if(!(thresholdMessage.trim().equals("")))
    							thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[] { thresholdMessage });
    						if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",warningCondition)){
								String conditionMsg = getConditionMessage(warningCondition);
								message = FaultUtil.getString("am.fault.threshold.warning.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
										""+valueForValidation, (conditionMsg.toString()), " " ,unitsString, matchedThresholdDetails, thresholdMessage}); 
    						}else{
    							message = FaultUtil.getString("am.fault.threshold.warning.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "" + valueForValidation, FaultUtil.conditionNumericRepHash.get(warningCondition), "" + warningThreshold, unitsString, matchedThresholdDetails, thresholdMessage});                    			
    						}
							HashMap<String, String> lastEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
							String oldMsg = lastEvent.get("MESSAGE");
							String newMsg = message + textToAppend;
							try{
								if(!oldMsg.equals(newMsg)){
									addEvent(resourceID+"", attributeID+"", resourceType, constant,
										String.valueOf(dataCollectionTime), "4", newMsg, valueForValidationStr);
									AMActionExecuter.executeAction(resourceID, attributeID, 4, newMsg, -1L,null, -1, false, valueForValidationStr);
									checkForRepeatActions = false;
								}
							}catch(Exception e){
								AMLog.debug("FAULT : Exception when event generation and actions for PrintQueue attribute =>"+resourceID + " " +attributeID);
								e.printStackTrace();
							}
						}
						// Still warning, so 4 is returned even before polls are confirmed on this
						// call.
						valToReturn = 4;
						try{
							if(checkForRepeatActions){
    						FaultUtil.repeatActions(resourceID, attributeID, 4, constant, messageForAction,valueForValidationStr);
							}
    					}catch (Exception ee){
    					AMLog.debug("FAULT : Exception when executing repetitive actions");
    					ee.printStackTrace();
    					}
					}
				}else if((isAdaptive && clearAdaptivePasses) || (!isAdaptive && doesThresholdMatch(valueForValidation, clearCondition, clearThreshold))){
					
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
					// The poll count is updated on each clear match, and an event needs
					// confirmation and a previous severity other than 5.
					if(updateAndCheckIfPollsMatched(resourceID, attributeID, 5, clearRetriesVal, resourceType, minclearRetriesVal, clearCondition, String.valueOf(clearThreshold), constant, dataCollectionTime,thresholdID,pollsToTryDetails) && 5 != previousSeverity){
						AMLog.debug("Fault : Clear severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");
						if(constant == 1){
							message = FaultUtil.getString("am.fault.threshold.availability.clear.message", new Object [] {sourceString, clearmessage});
						}else{
    						String thresholdMessage = FormatUtil.getString(clearmessage);
    						// A blank resolved message stays blank.
    						if(!(thresholdMessage.trim().equals(""))){
    							// A resolved message that is literally the text "null" is replaced
    							// by a fixed clear label before wrapping.
    							if((thresholdMessage.trim().equals("null")))
    								thresholdMessage="Clear Alert Message";
    							thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[] { thresholdMessage });
    						}
    						if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",clearCondition)){
								String conditionMsg = getConditionMessage(clearCondition);
								message = FaultUtil.getString("am.fault.threshold.clear.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
										""+valueForValidation, (conditionMsg.toString()), " " ,unitsString, matchedThresholdDetails, thresholdMessage});
								if(isAdaptive){
									int percentageEnabled = Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
									String conditionMsgAdaptive = checkAndUpdateArchivedValueforMessage(clearCondition, AMAdaptiveThresholdApplier.archivedData, percentageEnabled);
									message = FaultUtil.getString("am.fault.threshold.clear.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
											""+valueForValidation, (conditionMsgAdaptive), " " ,unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
								}
    						}else{
    							message = FaultUtil.getString("am.fault.threshold.clear.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "" + valueForValidation, FaultUtil.conditionNumericRepHash.get(clearCondition), ""+clearThreshold, unitsString, matchedThresholdDetails, thresholdMessage});
    							if(isAdaptive){
									if(isCustomAdaptive){
										String infoThresholdDetails=(String)adaptiveDetailsList.get("info");
										String conditionMsgCustom=constructRCAForCustom(infoThresholdDetails,AMAdaptiveThresholdApplier.dataUsedForViolation);
										message = FaultUtil.getString("am.fault.threshold.clear.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
		        				""+valueForValidation, (conditionMsgCustom), " " ,unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage}); 
									}else{
				        				message = FaultUtil.getString("am.fault.threshold.clear.message.adap", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "" + valueForValidation, FaultUtil.conditionNumericRepHash.get(clearCondition), ""+df.format(AMAdaptiveThresholdApplier.dataUsedForViolation), unitsString, archivedDataString, matchedThresholdDetails, thresholdMessage});
									}
    							}
    						}
						}
						if ( acutalValue != null) {
							addEvent(resourceID+"", attributeID+"", resourceType, constant,
									String.valueOf(dataCollectionTime), "5", message+textToAppend, String.valueOf(acutalValue), true);
						} else {
						addEvent(resourceID+"", attributeID+"", resourceType, constant,
								String.valueOf(dataCollectionTime), "5", message+textToAppend, String.valueOf(valueForValidation),true);
						}
						valToReturn = 5;
					}
					// An existing clear state returns 5 even when polls are unconfirmed. No event
					// is added in that case.
					if(5 == previousSeverity){
						valToReturn = 5;
					}
				}
    		}else{
    			valToReturn = -1;
    		}
    	}catch(Exception e){
    		AMLog.fatal("FAULT : Exception in Threshold Applier -->  ",e);
    		e.printStackTrace();
    	}
    	// Only this exit and the fixed-severity branch clear the appended text here. After the
    	// early returns above, the text-setting overload that stored it clears it.
    	textToAppend = "";
		return valToReturn;
	}
    
    /**
     * Returns true only when the latest event is critical (1) or warning (4). With no event, or
     * when parsing the severity fails, it returns false, so no clear is raised after business
     * hours.
     */
    private  boolean checkLastSeverityforAttribute(int resourceID, int attributeID) {
		
    	boolean needtoclear = false;
    	String entity =  resourceID + "_" + attributeID ;
    	
    	try{
    	HashMap<String, String> latestEventDetails = FaultUtil.getLatestEvent(entity);
    	if ( latestEventDetails != null ) {
    		if (Integer.parseInt(latestEventDetails.get("SEVERITY")) == 1 || Integer.parseInt(latestEventDetails.get("SEVERITY")) == 4 ) {
    			needtoclear = true;
    		}
    	}
    	
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return needtoclear;
    }

	/**
	 * Builds the condition text of a custom adaptive expression, with the violation value rounded
	 * to two decimals shown after each operator. Operators come from getExpressions: one operator
	 * gives "op value", and a joiner gives "op value joiner op value" with the same value on both
	 * sides.
	 */
	private static String constructRCAForCustom(String thresholdDetails,double dataUsedForViolation){
    	StringBuilder toReturn = new StringBuilder();
    	String joiner = null;
    	// Locale.ROOT forces "." as the decimal separator, so the formatted text parses back with
    	// Double.valueOf.
    	DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));
    	// Rounds to at most two decimals. Example: 12.3456 becomes "12.35" and then 12.35. An
    	// input of 0.5 formats as ".5", which still parses.
    	dataUsedForViolation = Double.valueOf(df.format(dataUsedForViolation)); 
		HashMap<String,ArrayList<String>> expmap=AMAdaptiveThresholdApplier.getExpressions(thresholdDetails);
		ArrayList<String> expOperator = expmap.get("operators");
		// No joiner entry means a single-operator expression.
		if (expmap.get("joiner")!=null) {
		joiner = expmap.get("joiner").get(0);
		}
		if (joiner!=null) {
			toReturn.append(AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0)) + " " + dataUsedForViolation + joiner + AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1)) +" "+dataUsedForViolation);
		}else {
			toReturn.append(AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0)) + " " + dataUsedForViolation);
		}
		return toReturn.toString();
	}
	
	/**
	 * Rewrites a compound condition so that both thresholds are shown relative to the archived
	 * value. Fewer than seven groups returns null rather than the original text.
	 */
	private static String   checkAndUpdateArchivedValueforMessage(String condition, double archivedData, int percentageEnabled)  {
		String toreturn = null;
		List<String> conditionlist = AMRegexUtil.getThresholdGroups(condition,true);
		// Group positions follow the ones used elsewhere in this class: condition at 0, threshold
		// at 1, joiner at 4, second condition at 5 and its threshold at 6.
		if (conditionlist!=null && conditionlist.size()>6) {
		String primaryCondition = conditionlist.get(0);
		String primaryThValue = conditionlist.get(1);
		double primaryvalue = Double.valueOf(primaryThValue);
		primaryvalue = getCalculatedArchivedData (primaryCondition,primaryvalue,archivedData,percentageEnabled);
		String conditionjoiner = conditionlist.get(4);
		String secCondition = conditionlist.get(5);
		String secThValue = conditionlist.get(6);
		double secvalue = Double.valueOf(secThValue);
		secvalue = getCalculatedArchivedData (secCondition,secvalue,archivedData,percentageEnabled);
		toreturn =  primaryCondition +" "+primaryvalue+" "+  conditionjoiner + " " + secCondition + " " + secvalue;
		}
		
		return toreturn;
	}
	
	/**
	 * Turns a threshold offset into an absolute value around archivedData. With percentageEnabled
	 * 1, the offset is first taken as a percentage of archivedData, rounded to two decimals.
	 */
	private static double getCalculatedArchivedData(String condition, double thValue, double archivedData, int percentageEnabled) {
		
		double calculatedValue = 0.0;
		DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));

		// Example: archived value 200, threshold 10 and percentage mode give an offset of 20. ">"
		// then yields 220, "<" yields 180, and "=" yields 200.
		if (percentageEnabled == 1) {
			thValue = archivedData*thValue/100;
			thValue = Double.valueOf(df.format(thValue));
		}
		
		// Only symbol forms are recognised. Any other condition leaves the result at 0.0.
		if ( condition.equals(">") || condition.equals(">=")) {
			calculatedValue = archivedData + thValue;
		}
		if ( condition.equals("<") || condition.equals("<=")) {
			calculatedValue = archivedData - thValue;
		}
		if ( condition.equals("=") || condition.equals("!=")) {
			calculatedValue = archivedData ;
		}		
		return calculatedValue;
	}

	/**
	 * Joins a compound condition into readable text such as "first threshold joiner second
	 * threshold", with the joiner lowercased. Fewer than seven groups gives an empty string. It is
	 * used for all three levels despite its parameter name.
	 */
	private static String getConditionMessage(String clearCondition){
		List<String> conditionlist = AMRegexUtil.getThresholdGroups(clearCondition,true);
		StringBuilder conditionMsg = new StringBuilder();
		// Same group positions as in checkAndUpdateArchivedValueforMessage.
		if (conditionlist!=null && conditionlist.size()>6) {
		String primaryCondition = conditionlist.get(0);
		String primaryThValue = conditionlist.get(1);
		String conditionjoiner = conditionlist.get(4);
		String secCondition = conditionlist.get(5);
		String secThValue = conditionlist.get(6);
		conditionMsg.append(primaryCondition).append(" ").append(primaryThValue)
					.append(" ").append(conditionjoiner.toLowerCase()).append(" ")
					.append(secCondition).append(" ").append(secThValue);
		}
		return conditionMsg.toString();
    }
	
	/**
	 * No attribute value is recorded on events built by this overload.
	 */
	public void addEvent(String resourceID, String attributeID,
			String resourceType, int constant, String dataCollectionTime,
			String severity, String text) {
		addEvent(resourceID, attributeID, resourceType, constant, dataCollectionTime, severity, text, null);
	}
	
	/**
	 * Events from this overload are passed on with generateEvent false.
	 */
	public void addEvent(String resourceID, String attributeID,
			String resourceType, int constant, String dataCollectionTime,
			String severity, String text, String valueForValidation) {
		addEvent(resourceID, attributeID, resourceType, constant, dataCollectionTime, severity, text, valueForValidation, false);
	}
	
	/**
	 * Builds and submits a severity event keyed by resourceID_attributeID. Optional user
	 * properties are added before submission, and any failure in FaultUtil.addEvent is only
	 * printed.
	 */
	public void addEvent(String resourceID, String attributeID,
			String resourceType, int constant, String dataCollectionTime,
			String severity, String text, String valueForValidation, boolean generateEvent) {		
    	Properties eventProp = new Properties();
		Event event = new Event();
		eventProp.put("node", "");
		eventProp.put("source", "" + resourceID);
		eventProp.put("category", "" + attributeID);
		eventProp.put("groupName", FaultUtil.getEventGroup(resourceType,
				constant));
		eventProp.put("entity", "" + resourceID + "_" + attributeID);
		eventProp.put("time", String.valueOf(dataCollectionTime));
		eventProp.put("severity", severity);		
		eventProp.put("text", text);
		event.setProperties(eventProp);
    	// Attribute 8110 also carries its collection time as the DC_TIME user property.
    	if(dataCollectionTime != null && String.valueOf(8110).equals(attributeID)){
    		event.setUserProperty("DC_TIME",dataCollectionTime);
    	}
    	
    	// The current value is attached only when one was supplied.
    	if ( valueForValidation != null ) {
    		event.setUserProperty("CURRENT_ATTRIBUTE_VALUE",valueForValidation);
    	}

		try {
			// generateEvent is true only on the clear path of the core evaluation.
			FaultUtil.addEvent(event, constant, resourceType, false, generateEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Widens both numbers to double, so long and double checks share one set of rules.
	 */
	public boolean doesThresholdMatch(long valueForValidation, String criticalCondition, long criticalThreshold){
		return doesThresholdMatch( (double)valueForValidation, criticalCondition, (double)criticalThreshold);
	}

	
	/**
	 * Simple codes compare the value with the threshold directly, and equality is exact. A
	 * compound condition is split into two parts, each tested by a recursive call and then
	 * combined with OR or AND. Any unknown code returns false.
	 */
	public boolean doesThresholdMatch(double valueForValidation, String criticalCondition, double criticalThreshold){
		if( criticalCondition.equals("EQ") ){
			if( valueForValidation == criticalThreshold ){
    			return true;
    		}
		}
		else if( criticalCondition.equals("NE") ){
			if(valueForValidation != criticalThreshold){
    			return true;
    		}
		}
		else if( criticalCondition.equals("GT") ){
			if(valueForValidation > criticalThreshold){
    			return true;
    		}
		}
		else if( criticalCondition.equals("LT") ){
			if(valueForValidation < criticalThreshold){
    			return true;
    		}
		}
		else if( criticalCondition.equals("LE") ){
			if(valueForValidation <= criticalThreshold){
    			return true;
    		}
		}
		else if( criticalCondition.equals("GE") ){
			if(valueForValidation >= criticalThreshold){
    			return true;
    		}
		}
		else if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition)){
			// Fewer than seven groups, or a joiner that is neither OR nor AND, ends in false.
			List<String> matchingGroups = AMRegexUtil.getThresholdGroups(criticalCondition);
			if(matchingGroups.size() > 6){
				String condition1 = matchingGroups.get(0);
				double threshold1 = Double.valueOf(matchingGroups.get(1));
				String conditionmatcher = matchingGroups.get(4);
				String condition2 = matchingGroups.get(5);
				double threshold2 = Double.valueOf(matchingGroups.get(6));
				if("OR".equalsIgnoreCase(conditionmatcher)){
					return doesThresholdMatch(valueForValidation, condition1, threshold1) ? true : doesThresholdMatch(valueForValidation, condition2, threshold2);
				}else if("AND".equalsIgnoreCase(conditionmatcher)){
					return doesThresholdMatch(valueForValidation, condition1, threshold1) ? doesThresholdMatch(valueForValidation, condition2, threshold2) : false;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * With min polls -1 and attribute type 0, this always uses the consecutive-count mode.
	 */
	public boolean updateAndCheckIfPollsMatched(int resourceID, int attributeID, int latestSeverity, int pollsAllowed,String resourceType,long  dcTime) throws Exception{
		return  updateAndCheckIfPollsMatched(resourceID, attributeID, latestSeverity,  pollsAllowed, resourceType, -1, null, null,0  ,dcTime, 0,new HashMap<String,Integer>());
	}
	
	/**
	 * Decides whether a matched level is confirmed. Two modes exist. In min-of-N mode, for
	 * non-availability attributes whose minimum is set and below pollsAllowed, stored earlier
	 * values are read back and true is returned once enough of them match. In consecutive mode, a
	 * counter row in AM_CONSECUTIVE_POLLSDATA counts polls at one severity. Query failures
	 * propagate to the caller.
	 */
	public boolean updateAndCheckIfPollsMatched(int resourceID, int attributeID, int latestSeverity, int pollsAllowed,String resourceType, int minPollsAllowed, String thresholdCondition, String thresholdValue, int attributeType ,long  dcTime, Integer thresholdID, HashMap<String, Integer> pollsToTryDetails) throws Exception{
		
		// OpManager resource types and the five listed attributes are confirmed without counting.
		if(resourceType.indexOf("OpManager") != -1){
			return true;
		}
		if(attributeID == 3158 || attributeID == 3159 || attributeID == 3160 || attributeID == 8040 || attributeID == 8037){
			return true;
		}
		
		// Starts at 1 because the caller has already matched the current poll.
		int thresholdBreached = 1;
		// Example: pollsAllowed 5 and minPollsAllowed 2 use this mode and need one matching value
		// among the earlier stored polls.
		if( attributeType != 1 && minPollsAllowed != -1 && pollsAllowed > minPollsAllowed){
			
			// A minimum of 1 is met by the current poll alone.
			if(thresholdBreached == minPollsAllowed)
			{
				AMLog.info("AMThresholdApplier : updateAndCheckIfPollsMatched :: thresholdBreached "+thresholdBreached+" equals minPollsAllowed "+minPollsAllowed+" returning here ");
				return true;
			}
			// An attribute unknown to AttributesGlobalCache cannot be looked back on, so it is not
			// confirmed.
			if(!AttributesGlobalCache.isValidAttributeId(Long.valueOf(attributeID)))
			{
			return false;
			}
			// The data table and its columns decide which history query is built below.
			String datatable = AttributesGlobalCache.getDataTable(Long.valueOf(attributeID));
			String resid_column = (String)AttributesGlobalCache.getAttributeExtDetails(Long.valueOf(attributeID)).get("RESID_COL");
			String value_column = (String)AttributesGlobalCache.getAttributeExtDetails(Long.valueOf(attributeID)).get("VALUE_COL");
			String coltime=(String)AttributesGlobalCache.getAttributeExtDetails(Long.valueOf(attributeID)).get("COLTIME_VAL");

			ResultSet rs = null;
			ArrayList valueList = new ArrayList();
			boolean isLatestData = false;
			try {
				String query="";
				// Each branch selects value and collection time, newest first. The generic form
				// uses the cached column names.
				if("AM_CAM_DC_ATTRIBUTES".equals(datatable.toUpperCase()))
				{
					query=getQueryForCAMAttributes(resourceID,attributeID,resourceType);
				}
				else if("AM_CONFIGURATION_INFO".equals(datatable.toUpperCase()))
				{
					query= "SELECT CONFVALUE,COLLECTIONTIME FROM AM_CONFIGURATION_INFO WHERE RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
				}
				else if("AM_CAM_NUMERIC_DATA".equalsIgnoreCase(datatable) || "AM_CAM_STRING_DATA".equalsIgnoreCase(datatable)){
					query  = "select VALUE,COLLECTIONTIME from "+datatable+" where ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
				}
				else if(datatable.indexOf("AM_CAM_COLUMNAR_DATA") != -1){
					query  = "select VALUE,COLLECTIONTIME from "+datatable+" where ROWID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
				}
                				
				else if(datatable.indexOf("AM_SCRIPT_TABULAR_NUMERIC_DATA") != -1){
					query  = "select VALUE,COLLECTIONTIME from "+datatable+" where RESID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
				}
				else if(datatable.indexOf("AM_Script_String_Data") != -1 || datatable.indexOf("AM_Script_Numeric_Data") != -1){
					query  = "select VALUE,COLLECTIONTIME from "+datatable+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
				}				
				else{
					query  = "select "+DBQueryUtil.escapeColumn(value_column, attributeID+"")+","+coltime+
							 " from "+datatable+" where "+resid_column+"="+resourceID+" order by "+coltime+" desc";
				}
				
				// Limits the history to pollsAllowed rows.
				query = DBQueryUtil.getTopNValues(query,pollsAllowed);
				AMLog.info("Query to Get threshold Values: "+query);
				rs = AMConnectionPool.executeQueryStmt(query);
				// The row whose collection time equals dcTime is the current poll, already
				// counted, so it is skipped and only marked as found.
				while(rs.next()){
					long collectTime = rs.getLong(2);
					if(dcTime == collectTime){
						isLatestData = true;
					}else{
						valueList.add(rs.getString(1));
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if(rs != null)
				{
					AMConnectionPool.closeResultSet(rs);
				}
			}
			
			// If the current poll was not among the rows, the last and oldest value is dropped, so
			// at most pollsAllowed - 1 earlier values are tested. Example: pollsAllowed 5 with the
			// current row absent fetches 5 values and tests 4.
			int size = valueList.size();
			if(!isLatestData)
				size = size - 1;

			for(int i=0; i<size; i++){
				String value = (String)valueList.get(i);
				// Blank or null stored values are skipped and count neither way.
				if(value==null || "".equals(value.trim())){
					continue;
				}
				boolean thresholdMatched = false;
				// For numeric types, both the threshold and the stored value are parsed as long,
				// falling back to double and truncating. Example: "12.7" is tested as 12.
				if(attributeType == 0 || attributeType == 8 || attributeType == 6){
					Long longValue = 1l;
					try{
						longValue = Long.valueOf(thresholdValue);
					}catch(NumberFormatException num){
						longValue = (long) Double.parseDouble(thresholdValue);
					}
					Long valueForValidation = 1l;
					try{
						valueForValidation = Long.valueOf(value);
					}catch(NumberFormatException num){
						valueForValidation = (long) Double.parseDouble(value);
					} 
					// Adaptive profiles reuse the adaptive checks. A custom profile uses the
					// expression of the severity being confirmed, and an unknown severity leaves
					// the stored value as the expression.
					if(AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdID)){
						if(AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(thresholdID)){
							HashMap adaptiveCustomDetails = AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);
							if(1 == latestSeverity){
								value= (String) adaptiveCustomDetails.get("critical");
							}else if(4 == latestSeverity){
								value= (String) adaptiveCustomDetails.get("warning");
							}else if(5 == latestSeverity){
								value= (String) adaptiveCustomDetails.get("info");
							}
							thresholdMatched=AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation,resourceID,attributeID,value);
						}else{
			                HashMap<String,Integer> applyThresholdDetails=new HashMap<String,Integer>();
			                applyThresholdDetails.put("thresholdID",thresholdID);
			                applyThresholdDetails.put("resourceID",resourceID);
			                applyThresholdDetails.put("attributeID",attributeID);
							thresholdMatched=AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails,valueForValidation,thresholdCondition,longValue);
						}
					}else {
						thresholdMatched = doesThresholdMatch(valueForValidation.longValue(), thresholdCondition, longValue.longValue());
					}
					AMLog.info("AMThresholdApplier.updateAndCheckIfPolls: valueForValidation::::"+valueForValidation+"  thresholdCondition::::"+thresholdCondition+"   longValue::::"+longValue+"  thresholdMatched::::"+thresholdMatched);	 
				}else if(attributeType == 3){
					HashMap matchHash = checkForMatch(value,thresholdCondition,thresholdValue);
					thresholdMatched = (Boolean)matchHash.get("isMatched");
				}else if(attributeType == 7){
						thresholdMatched = doesThresholdMatch(new Double(value).doubleValue(), thresholdCondition, new Double(thresholdValue).doubleValue());
				}
				if(thresholdMatched){
					thresholdBreached++;
				}
				// Returns as soon as the count reaches the minimum. Running out of values falls
				// through to false.
				if(thresholdBreached == minPollsAllowed){
					return true;
				}
			}
			
		}else{
			// A level needing one poll is confirmed at once. Before that, the counter row is
			// deleted when a multi-poll count may still be open, so a stale partial count cannot
			// confirm a later level.
			if(pollsAllowed == 1){
				// The extra true argument asks FaultUtil.getLatestEvent for the latest event in
				// its second form; only the severity is read here.
				HashMap<String, String> prevStatusDetails = FaultUtil.getLatestEvent(resourceID+"_"+attributeID, true);
				if(prevStatusDetails != null){
					int prevSeverity = Integer.parseInt(prevStatusDetails.get("SEVERITY"));
					boolean toDelete = false;
					// A row is deleted when the previous severity's level needs more than one
					// poll. Failing that, a row that exists while any level needs more than one
					// poll is deleted too.
					if( prevSeverity == 1 && pollsToTryDetails.get("pollsAllowed_Critical") != null && pollsToTryDetails.get("pollsAllowed_Critical")>1 ){
						toDelete = true;
						AMLog.debug("deletion trigger from critical part");
					}else if( prevSeverity == 4 && pollsToTryDetails.get("pollsAllowed_Warning") != null && pollsToTryDetails.get("pollsAllowed_Warning")>1 ){
						toDelete = true;
						AMLog.debug("deletion trigger from warning part");
					}else if( prevSeverity == 5 && pollsToTryDetails.get("pollsAllowed_Clear") != null && pollsToTryDetails.get("pollsAllowed_Clear")>1 ){
						toDelete = true;
						AMLog.debug("deletion trigger from clear part");
					}else if((pollsToTryDetails.get("pollsAllowed_Critical") != null && pollsToTryDetails.get("pollsAllowed_Critical")>1 ) ||
							(pollsToTryDetails.get("pollsAllowed_Warning") != null && pollsToTryDetails.get("pollsAllowed_Warning")>1 ) ||
							(pollsToTryDetails.get("pollsAllowed_Clear") != null && pollsToTryDetails.get("pollsAllowed_Clear")>1 )){
						ResultSet res = null;
						try{
							res= AMConnectionPool.executeQueryStmt("SELECT POLLSCOMPLETED FROM AM_CONSECUTIVE_POLLSDATA where "+"RESOURCEID="
									+resourceID+" AND ATTRIBUTEID="+attributeID);
							if(res.next()){
								toDelete = true;
								AMLog.debug("deletion trigger from querying AM_CONSECUTIVE_POLLSDATA");
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							AMConnectionPool.closeResultSet(res);
						}
					} 
					if(toDelete){
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CONSECUTIVE_POLLSDATA where "+"RESOURCEID="
							+resourceID+" AND ATTRIBUTEID="+attributeID);
					AMLog.debug("AMThresholdApplier 1122 : -- Query getting executed -- DELETE FROM AM_CONSECUTIVE_POLLSDATA where "+"RESOURCEID="
							+resourceID+" AND ATTRIBUTEID="+attributeID);
					}
				}
				// Returns true even when there is no previous event.
				return true;
			}
			// Example with pollsAllowed 3: the first poll inserts count 1 and returns false, the
			// second updates to 2 and returns false, the third updates to 3 and returns true, and
			// later polls at 3 or more return true at once.
			ResultSet pollsSet = pool.executeQueryStmt("select SEVERITY,POLLSCOMPLETED from AM_CONSECUTIVE_POLLSDATA where "+"RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
			if(pollsSet.next()){
				int severityInDB = pollsSet.getInt("SEVERITY");
				int pollsCompleted = pollsSet.getInt("POLLSCOMPLETED");
				AMConnectionPool.closeStatement(pollsSet);
				// A different stored severity starts a new run at 1 for the latest severity and is
				// not confirmed.
				if(severityInDB == latestSeverity){
					// Counts already at or above the limit stay confirmed without further updates.
					if(pollsCompleted >= pollsAllowed){
						return true;
					}else{
						int currentPollNumber = (pollsCompleted + 1);
						String qq = "update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED="+currentPollNumber+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
						// The row is updated in both cases. Only reaching the limit exactly
						// confirms.
						if( currentPollNumber == pollsAllowed ){
							pool.executeUpdateStmt(qq);
							return true;
						}else{
							pool.executeUpdateStmt(qq);
						}
					}
				}else{
					pool.executeUpdateStmt("update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED=1,SEVERITY="+latestSeverity+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
				}
			}else{
				// With no row yet, this poll becomes the first of a run and is never confirmed on
				// its own.
				AMConnectionPool.closeStatement(pollsSet);
				pool.executeUpdateStmt("insert into AM_CONSECUTIVE_POLLSDATA (RESOURCEID,ATTRIBUTEID,SEVERITY,POLLSCOMPLETED) values("+resourceID+","+attributeID+","+latestSeverity+",1)");
			}
		}
		return false;
	}

	/**
	 * Confirms and raises a clear outside the main evaluation, using the given root-cause text. It
	 * does nothing when the latest severity is already 5, and it counts clear polls in the same
	 * AM_CONSECUTIVE_POLLSDATA row that updateAndCheckIfPollsMatched uses. All exceptions are
	 * printed.
	 */
	public void clearAlertandUpdatePollMatched(int resourceID, int attributeID, String resourceType, long collectiontime, String rcaMessage) {
		ResultSet rs = null;
		boolean createEvent = false;
		try{
				String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
				int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
				if(previousSeverity != 5){
					// The event is typed with the attribute type from AttributesGlobalCache.
					int attrType = AttributesGlobalCache.getAttributeType(attributeID);
					HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceID+"_"+attributeID);		
					int pollsAllowed = -1;
					int minPollsAllowed = -1;
					    
		    		// Profile counts are used only when both clear keys are present. Otherwise
		    		// both come from the global defaults.
		    		if(thresholdInfo != null && thresholdInfo.containsKey("CLEAR_POLLSTOTRY") && thresholdInfo.containsKey("MIN_CLEAR_POLLSTOTRY")){
		    			pollsAllowed = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));
		    			minPollsAllowed = Integer.parseInt(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY"));
		    		}
		    
					if(pollsAllowed == -1){
		        		pollsAllowed = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
		        	}
					if(minPollsAllowed == -1){
			        	minPollsAllowed = FaultUtil.getConsecutivePollsAllowedForSeverity("min_5" );
					}
		    
					// A count that is still -1 after the defaults means no polling rule applies,
					// so the clear is raised at once.
					if( minPollsAllowed == -1 || pollsAllowed == -1 ){
			    	
			    		createEvent = true;
		    		}else{
		    		
		    	
		    		// A count of one clears on the first call without touching the counter row.
		    		if(pollsAllowed == 1){	    	
		    			createEvent  = true;
		    		}else{
		    	
		    			rs = AMConnectionPool.executeQueryStmt("select SEVERITY,POLLSCOMPLETED from AM_CONSECUTIVE_POLLSDATA where "+"RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
		    			if(rs.next()){
		    				int severityInDB = rs.getInt("SEVERITY");
		    				// A row already counting clear moves up by one. The event is raised
		    				// when the count reaches pollsAllowed exactly, or at once if it was
		    				// already there.
		    				if(severityInDB == 5 ){
		    					int pollsCompleted = rs.getInt("POLLSCOMPLETED");
		    					if ( pollsCompleted < pollsAllowed ) {
		    						int currentPollNumber = (pollsCompleted + 1);
		    						String updatePollStatus = "update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED="+currentPollNumber+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
		    						if(currentPollNumber == pollsAllowed){
		    							AMConnectionPool.executeUpdateStmt(updatePollStatus);
		    							createEvent  = true;
		    						}else {
		    							AMConnectionPool.executeUpdateStmt(updatePollStatus);
		    						}
		    					}else {
		    						createEvent  = true;
		    					}
		    				}else {
		    					// A row counting another severity restarts at 1 as a clear run,
		    					// with no event on this call.
		    					pool.executeUpdateStmt("update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED=1,SEVERITY=5 where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
		    				}	
		    			}else{
		    				// With no row, this call becomes the first clear poll.
		    				AMConnectionPool.executeUpdateStmt("insert into AM_CONSECUTIVE_POLLSDATA (RESOURCEID,ATTRIBUTEID,SEVERITY,POLLSCOMPLETED) values("+resourceID+","+attributeID+","+5+","+1+")");
		    			}
		    		}
		    	}
				// The seven-argument addEvent records no value and passes generateEvent false.
				if( createEvent ) {
					addEvent(String.valueOf(resourceID), String.valueOf(attributeID), resourceType, attrType, String.valueOf(collectiontime), String.valueOf(5), rcaMessage);
				}
				}
		}catch(Exception e){
    		e.printStackTrace();
    	}finally{
			if(rs!=null){
				AMConnectionPool.closeResultSet(rs);
			}
		}
    	
	}
	
	/**
	 * Builds the history query for custom-monitor attributes, newest first. By default it reads
	 * the columnar table filtered by ROWID. A query failure is printed, and the query built so far
	 * is still returned.
	 */
	private String getQueryForCAMAttributes(int resourceID,int attributeID, String resourcetype){
		
		StringBuilder query = new StringBuilder();
		try{

        String dataTable = "AM_CAM_COLUMNAR_DATA";
		// For JMX RMI and SNMP types, an attribute with no column mapping is stored in the numeric
		// table (TYPE 0) or the string table (TYPE 1).
		if(resourcetype.equals("JMX1.2-MX4J-RMI") || resourcetype.equals("SNMP")){
			String attrDetailsQuery = "select TYPE ,AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID from AM_CAM_DC_ATTRIBUTES left outer join "+
										"AM_CAM_TABLE_COLUMN_MAPPER on AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID ="
										+"AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID="+attributeID;
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(attrDetailsQuery);
				if(rs.next()){
					// A null COLUMNATTRIBUTEID comes from the outer join and means the attribute
					// has no mapped column.
					if(rs.getString("COLUMNATTRIBUTEID")==null){
						int attribType = rs.getInt("TYPE");
						if(attribType == 0 ){
							dataTable = "AM_CAM_NUMERIC_DATA";
						}else if(attribType == 1){
							dataTable = "AM_CAM_STRING_DATA";
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}	
		}

		query = query.append("select VALUE,COLLECTIONTIME from ").append(dataTable)
					.append(" where ATTRIBUTEID=").append(attributeID);

		// Only the columnar table stores rows per resource. The numeric and string tables are
		// filtered by attribute id alone.
		if("AM_CAM_COLUMNAR_DATA".equals(dataTable)){
			query = query.append(" and ROWID=").append(resourceID);
		}

		query = query.append(" order by COLLECTIONTIME desc ");

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return query.toString();
	}
		
	/**
	 * Pings the host named in the InetService row for this resource. It returns 5 when the host
	 * answers, 1 when it does not, and -1 when there is no row or an error occurs.
	 */
	private int isSystemUp(int resourceIDOfService)
    {
    	int toReturn = -1;
	try{
   		ResultSet ifResult = pool.executeQueryStmt("select InetService.TARGETNAME from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceIDOfService+" and AM_ManagedObject.RESOURCENAME=InetService.NAME");
   		if ( ifResult.next() ) {
   			String hostToPing = ifResult.getString(1);
   			new AppManagerPing();
			Properties result = AppManagerPing.ping(hostToPing, PingTestConstants.PING_RETRIES);
			// Only a "result" property of "true", in any letter case, counts as up. A missing
			// property counts as down.
			boolean up = new Boolean(result.getProperty("result")).booleanValue();
			if ( up ) {
				toReturn = 5;
			}else {
				toReturn = 1;
			}
		}
		AMConnectionPool.closeStatement(ifResult);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
   		return toReturn;
    }
	
    /**
     * Tests a comma-separated list of patterns, where double quotes keep commas inside one
     * pattern. For DC and NQ every token must match, and the first failure stops with false. For
     * the other codes any single match is enough, and every matching token is added to
     * matchedString with a leading comma.
     */
    public HashMap checkForMatch(String valueForValidation, String condition, String thresholdValue){
		StringTokenizer st = new StringTokenizer(thresholdValue, ","); 
		boolean matched = false;
		String matchedString = "";
		String tokenValueWithComma = "";
		HashMap result = new HashMap();
		int i = 0;
    	while(st.hasMoreTokens()){
			String tokenValue = st.nextToken();
			// i records whether a quoted token is still open. Tokens are collected until a closing
			// quote ends the group.
			if(tokenValue.indexOf("\"")!=-1 || i == 1){
				tokenValueWithComma = tokenValueWithComma + tokenValue + ",";
				if(tokenValue.indexOf("\"")!=-1 && (++i == 2 || tokenValue.indexOf("\"")!=tokenValue.lastIndexOf("\""))){
					i=0;
				}else{
					continue;
				}
			}
			i=0;
			if(!tokenValueWithComma.trim().equals("")){
				// A comma inside double quotes is kept. A token containing a quote starts
				// collecting, and the next quote ends it, in the same token or a later one. The
				// outer quotes and trailing comma are then cut off. Example: "a,b",c splits into
				// "a and b" and c. These rejoin as "a,b", and substring(1, 4) gives a,b, then c is
				// checked alone.
				tokenValue = tokenValueWithComma.substring(1,tokenValueWithComma.length()-2);
			}
			
			// Example: DC with "err,fail" against "disk fail". "err" is absent, so that token
			// passes; "fail" is present, so the result resets to false and the loop stops.
			if(condition.equals("DC") || condition.equals("NQ")){
				if(doesPatternMatch(valueForValidation, condition, tokenValue)){
					matchedString = matchedString.concat(","+tokenValue);
					matched = true;
				}else{
					matchedString = "";
					matched = false;
					break;
				}
			}else{
				// Example: CT with "err,fail" against "disk fail" matches only "fail", giving
				// matched true and matchedString ",fail".
				if(doesPatternMatch(valueForValidation, condition, tokenValue)){
					matchedString = matchedString.concat(","+tokenValue);
    				matched = true;
    			}
			}
			// Reset so that the next token starts a fresh quoted group.
			tokenValueWithComma = "";
		}
		result.put("isMatched", matched);
		result.put("matchedString", matchedString);
		return result;
    }

	
	/**
	 * Appends the value to messages, which is the default.
	 */
	public int applyPatternMatcher(int resourceID, int attributeID, String valueForValidation, long dataCollectionTime, String textToAppend){
		return applyPatternMatcher(resourceID, attributeID, valueForValidation, dataCollectionTime, textToAppend, true);
	}
	
	
	/**
	 * Evaluates string attributes (types 3 and 5) and type 7 values, where type 7 values are
	 * compared as decimals or judged by an anomaly model. Critical, warning and clear are tested
	 * in order, and each matched level returns directly. Poll confirmation is required, and events
	 * are added only on a severity change or, for print queues, a message change.
	 */
	public int applyPatternMatcher(int resourceID, int attributeID, String valueForValidation, long dataCollectionTime, String textToAppend, boolean appendOutput){
    	
		int valToReturn = -1;
		
		// Maintenance suppression returns -1 with no exception for availability attributes.
		if(!Constants.vmwareDatastoreESXAttrib.contains(attributeID) && AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resourceID))){
    		return valToReturn;
    	}
		
			
		ResultSet consResult = null;
		try {
			// Stays 3 when the join below finds no row, so the attribute is then treated as a
			// string attribute.
			int constant = 3;
    	    String attributeString = "";
            String unitsString = " ";
            String matchedThresholdDetails = "";
            String sourceString = "";
            String resourceType = "";
			String attributeName = null;
    	    // One join fetches the resource name and type together with the attribute's display
    	    // name, unit, type and internal name. It requires the resource type to match the
    	    // attribute's resource type.
    	    consResult=pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE,AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE,AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE  ATTRIBTYPE, AM_ATTRIBUTES.ATTRIBUTE as ATTRIBUTE_NAME  from  AM_ManagedObject,AM_ATTRIBUTES"+
                    										 "  where AM_ManagedObject.RESOURCEID="+resourceID+" and AM_ATTRIBUTES.ATTRIBUTEID="+attributeID+" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
    	    if(consResult.next()){
    		    constant = consResult.getInt("ATTRIBTYPE");
                attributeString = FormatUtil.getString(consResult.getString("ATTRIBUTE"));
				String unit = consResult.getString("unit");
				if(unit != null ){
					unitsString = " "+ unit ;
				}
                sourceString = consResult.getString("RESOURCEDISP");
                resourceType = consResult.getString("RESTYPE");
				attributeName = consResult.getString("ATTRIBUTE_NAME");
    	    }
    	    
    	    // A type 7 attribute with an anomaly model is judged by the anomaly API on the value
    	    // parsed as a Double. A missing model falls through quietly to profile evaluation.
    	    if(constant == 7 ){
    	    	try{
	    	    	boolean isMLApplied=AnomalyAPIImpl.getInstance().isModelExistForResource(new Long(resourceID), new Long(attributeID),false);
	        		if(isMLApplied) {
	        			AMLog.info("[applyPatternMatcher] mlbased isMLApplied :"+isMLApplied+" resourceID:"+resourceID+" attributeID:"+attributeID);
	        			HashMap<String,Object> resourceInfo=new HashMap<String,Object>();
	        			resourceInfo.put("MONITORNAME", sourceString);
	        			resourceInfo.put("DATACOLLECTIONTIME", dataCollectionTime);
	        			resourceInfo.put("MONITORTYPE", resourceType);
	        			return AnomalyAPIImpl.getInstance().applyThreshold(new Long(resourceID), new Long(attributeID), Double.valueOf(new Double(valueForValidation).doubleValue()),resourceInfo);
	        		}
    	    	}catch(AnomalyRuntimeException e) {
    	    		AnomalyErrorCode errorCode=(AnomalyErrorCode) e.getErrorCode();
        			if(errorCode!=AnomalyErrorCode.MODEL_DOES_NOT_EXISTS) {
	        			e.printStackTrace();
	        			}
    			}
    	    }
    	    
    	    String message = "";
    		String criticalCondition = null; 
    		String criticalThreshold = "";
    		String warningCondition = null;
    		String warningThreshold = "";
    		String clearCondition = null;
    		String clearThreshold = "";
    	    String clearmessage = null;
    	    String warningmessage = null;
    	    String criticalmessage = null;
            String thresholdName = null;
    	    long businessHourID = 0;
    	    int bhExecutionType=0;

    		// Here the min counts start from the "min_" defaults, unlike the numeric path.
    		int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
    		int warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
    		int clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
    		int min_criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_1");
    		int min_warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_4");
    		int min_clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_5");
            HashMap<String, Integer> pollsToTryDetails = new HashMap<String, Integer>();
            
    	    
    	    // These types need a cached profile, and without one the method returns -1. Thresholds
    	    // stay as text because they may hold pattern lists.
    	    if ( constant == 3 || constant == 7 || constant == 5) {
		    	String entity =  resourceID+ "_" +attributeID;
		    	HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);
		    	if(thresholdInfo==null){
	        		return -1;
	        	}
				message = "";
				
				thresholdName = thresholdInfo.get("NAME");
				criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
				criticalThreshold = thresholdInfo.get("CRITICALTHRESHOLDVALUE");
				criticalmessage = thresholdInfo.get("CRITICALTHRESHOLDMESSAGE");
				warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
				warningThreshold = thresholdInfo.get("WARNINGTHRESHOLDVALUE");
				warningmessage = thresholdInfo.get("WARNINGTHRESHOLDMESSAGE");
				clearCondition = thresholdInfo.get("INFOTHRESHOLDCONDITION");
				clearThreshold = thresholdInfo.get("INFOTHRESHOLDVALUE");
				clearmessage = thresholdInfo.get("INFOTHRESHOLDMESSAGE");
	        	criticalRetriesVal = Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
	        	warningRetriesVal = Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
	        	clearRetriesVal = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));
	        	// The min keys are parsed without a presence check, so a profile missing them
	        	// throws, which leads to the outer catch and -1.
	        	min_criticalRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_CRITICAL_POLLSTOTRY"));
	        	min_warningRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_WARNING_POLLSTOTRY"));
	        	min_clearRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY"));
				businessHourID = Long.parseLong(thresholdInfo.get("BUSINESSHOURS_ID"));
				bhExecutionType = Integer.parseInt(thresholdInfo.get("BUSINESSHOURS_TYPE"));
	        	if(criticalRetriesVal == -1){
	        		criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
	        	}
	        	if(warningRetriesVal == -1){
	        		warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
	        	}
	        	if(clearRetriesVal == -1){
	        		clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
	        	}
	        	if(min_criticalRetriesVal == -1){
	        		min_criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_1");
	        	}
	        	if(min_warningRetriesVal == -1){
	        		min_warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_4");
	        	}
	        	if(min_clearRetriesVal == -1){
	        		min_clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_5");
	        	}
    	        pollsToTryDetails.put("pollsAllowed_Critical", criticalRetriesVal);
    	        pollsToTryDetails.put("pollsAllowed_Warning", warningRetriesVal);
    	        pollsToTryDetails.put("pollsAllowed_Clear", clearRetriesVal);
    	        pollsToTryDetails.put("minPollsAllowed_Critical", min_criticalRetriesVal);
    	        pollsToTryDetails.put("minPollsAllowed_Warning", min_warningRetriesVal);
    	        pollsToTryDetails.put("minPollsAllowed_Clear", min_clearRetriesVal);
				// String thresholds are shown as stored. Type 7 builds its summary below after
				// rescaling.
				if( constant != 7 ){
				matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object [] {FaultUtil.eventTextSplitterEnd, AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)), FaultUtil.conditionNumericRepHash.get(criticalCondition), ""+criticalThreshold,
						FaultUtil.conditionNumericRepHash.get(warningCondition), ""+warningThreshold,
						FaultUtil.conditionNumericRepHash.get(clearCondition), ""+clearThreshold});
				}
				
    		}
    	    
    	    // Type 7 thresholds are shown with as many decimals as the incoming value, rounded
    	    // half up. The summary is then built from the rescaled numbers.
    	    if(constant == 7){
    	    	int numberOfDecimalPoints = 2;
				BigDecimal criticalVal = new BigDecimal(criticalThreshold);
				BigDecimal warningVal = new BigDecimal(warningThreshold);
				BigDecimal infoVal = new BigDecimal(clearThreshold);
				
    	    	try{
    	    		// This counts the digits after '.'. Example: "12.345" gives 6 - 2 - 1 = 3, so a
    	    		// threshold of 80 prints as 80.000. Values with no fraction digits are held at a
    	    		// scale of at least 1.
    	    		numberOfDecimalPoints = valueForValidation.indexOf(".") == -1 ? 0 : valueForValidation.length()-valueForValidation.indexOf(".")-1;
    	    		if(numberOfDecimalPoints<1){
    	    			numberOfDecimalPoints=1;
    	    		}
    	    		criticalThreshold = criticalVal.setScale(numberOfDecimalPoints, BigDecimal.ROUND_HALF_UP).toString();
    	    		warningThreshold = warningVal.setScale(numberOfDecimalPoints, BigDecimal.ROUND_HALF_UP).toString();
    	    		clearThreshold = infoVal.setScale(numberOfDecimalPoints,
							BigDecimal.ROUND_HALF_UP).toString();
    	    	} catch ( Exception e) {
    	    		e.printStackTrace();
    	    	}
				HashMap<String, ArrayList<String>> conditionvalues = getConditionValuesforRCA(criticalCondition, warningCondition, clearCondition, Double.valueOf(criticalThreshold), Double.valueOf(warningThreshold), Double.valueOf(clearThreshold));
				matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object [] {FaultUtil.eventTextSplitterEnd, AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(thresholdName)), conditionvalues.get("criticalvalues").get(0), conditionvalues.get("criticalvalues").get(1),
						conditionvalues.get("warningvalues").get(0), conditionvalues.get("warningvalues").get(1),
						conditionvalues.get("clearvalues").get(0), conditionvalues.get("clearvalues").get(1)});

    	    }
    	    
    	    // Same business-hour rule as the numeric path. Outside active hours a clear is raised
    	    // when the last event was critical or warning and clearAfterBHforThreshold is on;
    	    // otherwise -1 is returned.
    	    if(businessHourID != 0){
				boolean isActiveBH = checkforBussinessHour(businessHourID,bhExecutionType);
				if(!isActiveBH){
					if (checkLastSeverityforAttribute(resourceID, attributeID)
							&& DBUtil.getGlobalConfigValueasBoolean("clearAfterBHforThreshold")) {
						valToReturn = 5;
						String clearMessageAfterBH = FormatUtil.getString("am.threshold.attributerca.clear.afterBHends", new Object[]{attributeString});
						addEvent(resourceID+"", attributeID+"", resourceType, constant,
								String.valueOf(dataCollectionTime), "5", clearMessageAfterBH, valueForValidation);
	
	
					} else{
						valToReturn = -1;
					}
					return valToReturn;
				}
			}
    	    // On Windows servers, print-queue attributes raise a new event at an unchanged
    	    // severity when the message text changes.
    	    boolean eventGenerationOnMsgChange = ( Constants.server_windows.contains( resourceType ) && FaultUtil.WINDOWS_PRINTQUEUE_ATTRS.contains(attributeName));

    	    // A null condition means the type was not handled above, and the result is -1.
    	    if( criticalCondition != null ) {
				StringTokenizer st = new StringTokenizer(criticalThreshold, ","); 
                boolean criticalMatched = false, warningMatched = false, clearMatched = false;
				String matchedCriticalString = "";
				String matchedWarningString = "";
				String matchedClearString = "";
				String tokenValueWithComma = "";
				HashMap criticalHash = null;
				HashMap warningHash = null;
				HashMap clearHash = null;
				// String types test every level independently. Type 7 stops at the first matching
				// level and uses "  " as its matched text.
				if(constant == 3 || constant == 5){
					criticalHash = checkForMatch(valueForValidation, criticalCondition, criticalThreshold);
    				warningHash = checkForMatch(valueForValidation, warningCondition, warningThreshold);
    				clearHash = checkForMatch(valueForValidation, clearCondition, clearThreshold);
				}else if (constant == 7){
    				if (doesThresholdMatch(new Double(valueForValidation).doubleValue(), criticalCondition, new Double(criticalThreshold).doubleValue())){
        				criticalHash = new HashMap();
        				criticalHash.put("isMatched", true);
        				criticalHash.put("matchedString", "  ");
    				}else if (doesThresholdMatch(new Double(valueForValidation).doubleValue(), warningCondition, new Double(warningThreshold).doubleValue())){
        				warningHash = new HashMap();
        				warningHash.put("isMatched", true);
        				warningHash.put("matchedString", "  ");
    				}else if(doesThresholdMatch(new Double(valueForValidation).doubleValue(), clearCondition, new Double(clearThreshold).doubleValue())){
        				clearHash = new HashMap();
        				clearHash.put("isMatched", true);
        				clearHash.put("matchedString", "  ");
    				}
				}
				// All matched flags may be set for string types. The order of the blocks below
				// gives critical priority, then warning, then clear.
				if (criticalHash != null && (Boolean)criticalHash.get("isMatched")){
					criticalMatched = (Boolean)criticalHash.get("isMatched");
					matchedCriticalString = (String)criticalHash.get("matchedString");
                }
				if (warningHash != null && (Boolean)warningHash.get("isMatched")){
					warningMatched = (Boolean)warningHash.get("isMatched");
					matchedWarningString = (String)warningHash.get("matchedString");
                }
				if (clearHash != null && (Boolean)clearHash.get("isMatched")){
					clearMatched = (Boolean)clearHash.get("isMatched");
					matchedClearString = (String)clearHash.get("matchedString");
                }

				// With appendOutput false, the value is blanked so it is left out of messages and
				// events. Attribute 3507 first appends a web-service link built from the value on
				// a critical or warning match.
				if(!appendOutput){
					if(criticalMatched || warningMatched){
						if(attributeID == 3507){
							textToAppend = textToAppend + GenURLForHTML.getURLWebService(valueForValidation,String.valueOf(resourceID));
    					}
					}
					valueForValidation = "";
    			}
				if (criticalMatched){
                	
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String prevStatusMessage = prevStatusDetails[1];
					
					// A critical match always returns below, so warning and clear are not tested
					// on this call even while polls are unconfirmed, in which case -1 is returned.
					if(updateAndCheckIfPollsMatched(resourceID, attributeID, 1, criticalRetriesVal, resourceType, min_criticalRetriesVal, criticalCondition, criticalThreshold,constant ,dataCollectionTime, -1,pollsToTryDetails)){
						AMLog.debug("FAULT : Critical severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");						
						String thresholdMessage = FormatUtil.getString(criticalmessage);
						if(!(thresholdMessage.trim().equals("")))
							thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[] { thresholdMessage });
						// Attribute 3200 leaves the value slot of its message empty.
						if ( attributeID == 3200){
    						message = FaultUtil.getString("am.fault.threshold.critical.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
    								"", FaultUtil.conditionNumericRepHash.get(criticalCondition), criticalThreshold , unitsString, matchedThresholdDetails, thresholdMessage});
    					}else if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition)){
							String conditionMsg = getConditionMessage(criticalCondition);
							message = FaultUtil.getString("am.fault.threshold.critical.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
									""+valueForValidation, (conditionMsg.toString()), " " ,unitsString, matchedThresholdDetails, thresholdMessage}); 
						}else{
    						message = FaultUtil.getString("am.fault.threshold.critical.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
        				valueForValidation, FaultUtil.conditionNumericRepHash.get(criticalCondition), criticalThreshold , unitsString, matchedThresholdDetails, thresholdMessage});           		
					    }
						
    				// Joins message and caller text with ". ", unlike the numeric path, which
    				// appends them directly.
    				String currentStatusMessage =  message + ". " + textToAppend;
            				
						valToReturn = 1;
						
						// Attribute 3200 raises an event on every confirmed match, whatever the
						// previous severity, and skips repeat actions.
						if( attributeID == 3200){
							AMLog.debug("FAULT : Critical severity matched for trap " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");				
							addEvent(resourceID+"", attributeID+"", resourceType, constant, 
									String.valueOf(dataCollectionTime), "1", currentStatusMessage, valueForValidation);
							
							return valToReturn;
						}
						
						boolean checkForRepeatActions = true;
						// A change of severity raises an event and skips repeat actions for this
						// call.
						if(1 != previousSeverity){
            				AMLog.debug("FAULT : Critical severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");						
                			
							addEvent(resourceID+"", attributeID+"", resourceType, constant, 
									String.valueOf(dataCollectionTime), "1", currentStatusMessage, valueForValidation);
							checkForRepeatActions = false;
						}else if(!currentStatusMessage.equals(prevStatusMessage) && eventGenerationOnMsgChange){
    						AMLog.debug("FAULT : Critical severity matched & message changed for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");                				
							addEvent(resourceID+"", attributeID+"", resourceType, constant, 
									String.valueOf(dataCollectionTime), "1", currentStatusMessage, valueForValidation);
						
								// Actions run directly only when
								// FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES is off. When it is on,
								// repeatActions below runs instead.
								if(!FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES){
									AMActionExecuter.executeAction(resourceID, attributeID, 1, currentStatusMessage, -1L,null, -1, false, valueForValidation);
									checkForRepeatActions = false;
								}
								
						}
						// Receives the previous message so that repeated actions describe the
						// existing alert.
						if(checkForRepeatActions){
        					try{
								FaultUtil.repeatActions(resourceID, attributeID, 1, constant, prevStatusMessage,valueForValidation);
        					}catch (Exception ee){
        					AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
        					}
						}
					}
					// Returns -1 when polls are not yet confirmed.
					return valToReturn;
				}
				// Reached only when critical did not match. It mirrors the critical block at
				// severity 4.
				if (warningMatched){
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String prevStatusMessage = prevStatusDetails[1];
					// thresholdID 0 is passed here, as in the clear call, and -1 in the critical
					// call.
					if(updateAndCheckIfPollsMatched(resourceID, attributeID, 4, warningRetriesVal, resourceType, min_warningRetriesVal, warningCondition, warningThreshold,constant, dataCollectionTime, 0,pollsToTryDetails)){
						AMLog.debug("FAULT : Warning severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");						
						
						String thresholdMessage = FormatUtil.getString(warningmessage);
						if(!(thresholdMessage.trim().equals("")))
							thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[] { thresholdMessage });
    					if ( attributeID == 3200){
    						message = FaultUtil.getString("am.fault.threshold.warning.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
    								"", FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold , unitsString, matchedThresholdDetails, thresholdMessage});
    					}else if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",warningCondition)){
							String conditionMsg = getConditionMessage(warningCondition);
							message = FaultUtil.getString("am.fault.threshold.warning.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
									""+valueForValidation, (conditionMsg.toString()), " " ,unitsString, matchedThresholdDetails, thresholdMessage}); 
    					}else{
    						message = FaultUtil.getString("am.fault.threshold.warning.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
        				valueForValidation, FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold , unitsString, matchedThresholdDetails, thresholdMessage});
    					}
    					
    					
						
						 String currentStatusMessage = message + ". " + textToAppend;
						valToReturn = 4;
						
						// Attribute 3200 again raises a warning on every confirmed match and
						// returns at once.
						if( attributeID == 3200)
						{
							AMLog.debug("FAULT : Warning severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");						
							
							addEvent(resourceID+"", attributeID+"", resourceType, constant, 
									String.valueOf(dataCollectionTime), "4", currentStatusMessage, valueForValidation);
							
							return valToReturn;
						}
						
						boolean checkForRepeatActions = true;
						// A severity change raises the event and suppresses repeat actions for
						// this call.
						if(4 != previousSeverity){
							AMLog.debug("FAULT : Warning severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");						
							
							addEvent(resourceID+"", attributeID+"", resourceType, constant, 
									String.valueOf(dataCollectionTime), "4", currentStatusMessage, valueForValidation);
							
							checkForRepeatActions = false;
						}else if(!currentStatusMessage.equals(prevStatusMessage) && eventGenerationOnMsgChange){
    						AMLog.debug("FAULT : Warning severity matched & message changed for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");				
							addEvent(resourceID+"", attributeID+"", resourceType, constant, 
									String.valueOf(dataCollectionTime), "4", currentStatusMessage, valueForValidation);
															
							if(!FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES){
								AMActionExecuter.executeAction(resourceID, attributeID, 4, currentStatusMessage, -1L,null, -1, false, valueForValidation);
								checkForRepeatActions = false;
							}								
							
						}
						if(checkForRepeatActions){
							try{
								FaultUtil.repeatActions(resourceID, attributeID, 4, constant, prevStatusMessage, valueForValidation);
							}catch (Exception ee){
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
					return valToReturn;
				}
				// The clear block adds no repeat actions and no message-change events.
				if (clearMatched) {
					boolean addEventWhenDiffSeverity = false;
					String[] prevStatusDetails  = getPreviousSeverityAndMessage(resourceID, attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					// The clear event needs confirmed polls and, except for attribute 3200, a
					// previous severity other than 5.
					if(updateAndCheckIfPollsMatched(resourceID, attributeID, 5, clearRetriesVal, resourceType, min_clearRetriesVal, clearCondition, clearThreshold, constant, dataCollectionTime, 0,pollsToTryDetails)){
						AMLog.debug("Fault : Clear severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")");						
						
						String thresholdMessage = FormatUtil.getString(clearmessage);
						if(!(thresholdMessage.trim().equals("")))
							thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage", new Object[] { thresholdMessage });
						if ( attributeID == 3200){
							message = FaultUtil.getString("am.fault.threshold.clear.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
									"", FaultUtil.conditionNumericRepHash.get(clearCondition), clearThreshold, unitsString, matchedThresholdDetails, thresholdMessage});
						}else if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",clearCondition)){
							String conditionMsg = getConditionMessage(clearCondition);
							message = FaultUtil.getString("am.fault.threshold.clear.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
									""+valueForValidation, (conditionMsg.toString()), " " ,unitsString, matchedThresholdDetails, thresholdMessage}); 
						}else{
							message = FaultUtil.getString("am.fault.threshold.clear.message", new Object [] {attributeString, sourceString, FaultUtil.eventTextSplitterString,
									valueForValidation, FaultUtil.conditionNumericRepHash.get(clearCondition), clearThreshold, unitsString, matchedThresholdDetails, thresholdMessage});
						}
						String currentStatusMessage = message + ". " + textToAppend;
						// Only attribute 3200 raises a clear event when the state is already
						// clear.
						if( attributeID != 3200){
							addEventWhenDiffSeverity = 5 != previousSeverity;
							
						}
						// The seven-argument path of addEvent passes generateEvent false, unlike
						// the clear path of the numeric evaluation.
						if(attributeID == 3200 || addEventWhenDiffSeverity){
							AMLog.debug("Fault : Clear severity matched for " + sourceString + " --> " + attributeString + "("+resourceID+"_"+attributeID+")"); 						
							addEvent(resourceID+"", attributeID+"", resourceType, constant, 
									String.valueOf(dataCollectionTime), "5", currentStatusMessage, valueForValidation);
							valToReturn = 5;
						}
					}
					// An existing clear state returns 5 even without confirmation.
					if(5 == previousSeverity) {
						valToReturn = 5;
					}
				}
			}
			else{
				valToReturn = -1;
			}
    	}catch(Exception e){
    		AMLog.fatal("FAULT : Exception in Threshold Applier -->  ",e);
    		e.printStackTrace();
    	}finally {
			if(consResult!=null) {
				AMConnectionPool.closeStatement(consResult);
	    	}
		}
		return valToReturn;
	}
	
	
	/**
	 * Raises a string-type (3) event with the severity given by the caller. An event is added on a
	 * severity change, or at the same non-clear severity when the message differs after trimming
	 * and lowercasing. repeatActions then runs with the previous severity on every call. A
	 * non-numeric severity throws, because it is parsed outside the try.
	 */
	public int createEventforConfErrorAttr(int resourceID, int attributeID, String severity, long dataCollectionTime, String textToAppend,String resourceType){
		
		String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
		int constant = 3;
		int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
		int currentSeverity = Integer.parseInt(severity);
		
		Properties eventProp = new Properties();
		Event event = new Event();
		eventProp.put("node", "");
		eventProp.put("source", "" + resourceID);
		eventProp.put("category", "" + attributeID);
		eventProp.put("groupName", FaultUtil.getEventGroup(resourceType,constant));
		eventProp.put("entity", resourceID+"_"+attributeID);
		eventProp.put("time", String.valueOf(dataCollectionTime));
		eventProp.put("severity", severity);		
		eventProp.put("text", textToAppend);
	
		event.setProperties(eventProp);
		
		try{
		String prevStatusMessage = prevStatusDetails[1];
		// Example: previous 4 "Queue stuck" and now 4 "queue stuck" count as the same message, so
		// no event is added, but repeat actions still run.
		if(previousSeverity != currentSeverity){
		FaultUtil.addEvent(event,constant,resourceType);
		}
		else if(previousSeverity == currentSeverity && currentSeverity != 5 
				&& prevStatusMessage!=null && textToAppend!=null && !prevStatusMessage.trim().toLowerCase().equals(
				textToAppend.trim().toLowerCase())){
			FaultUtil.addEvent(event,constant,resourceType);
		}
		// Action failures are only logged, so the caller's severity is still returned.
		FaultUtil.repeatActions(resourceID, attributeID, previousSeverity, constant, textToAppend);
		}catch (Exception ee){
			AMLog.debug("FAULT : Exception when executing repetitive actions for SAP");
			ee.printStackTrace();
		}
		textToAppend = "";
		return currentSeverity;
	}
	
	
	/**
	 * The pattern is always trimmed. QL and NQ also trim the value, while CT, DC, SW and EW test
	 * the untrimmed value. Example: "  abc" does not start with "abc". Unknown codes return false.
	 */
	public boolean doesPatternMatch(String valueForValidation, String condition, String patternToCheck){
		boolean toReturn = false;
		if(condition.equals("CT")){
			if(valueForValidation.indexOf(patternToCheck.trim())!=-1){
    			toReturn = true;
    		}
		}else if(condition.equals("DC")){
			if(valueForValidation.indexOf(patternToCheck.trim())==-1){
    			toReturn = true;
    		}
		}
		else if(condition.equals("QL")){
			if(valueForValidation.trim().equals(patternToCheck.trim())){
    			toReturn = true;
    		}
		}
		else if(condition.equals("NQ")){
			if(!valueForValidation.trim().equals(patternToCheck.trim())){
    			toReturn = true;
    		}
		}
		else if(condition.equals("SW")){
			if(valueForValidation.startsWith(patternToCheck.trim())){
    			toReturn = true;
    		}
		}
		else if(condition.equals("EW")){
			if(valueForValidation.endsWith(patternToCheck.trim())){
    			toReturn = true;
    		}
		}
		return toReturn;
	}
	
	/**
	 * The current status of a file monitor is simply the latest stored severity and message.
	 */
	public String[] getStatusForFileMonitor(int resourceID, int attributeID){
		String[] status = getPreviousSeverityAndMessage(resourceID, attributeID);
		return status;
	}
	
	/**
	 * Returns {"-1", ""} when no latest event exists. A stored event whose map lacks MESSAGE
	 * yields null in element 1.
	 */
	public String[] getPreviousSeverityAndMessage(int resourceID, int attributeID){
		String[] forReturn = new String[] {"-1", ""};
		
		HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);		
			if ( latestEvent != null && !latestEvent.isEmpty()) {
				forReturn[0] = latestEvent.get("SEVERITY");
				forReturn[1] = latestEvent.get("MESSAGE");
			}
		
		return forReturn;
	}

	/**
	 * Business hours are active only on a selected day. Execution type 1 means active inside the
	 * time window, while any other type means active outside it. An unselected day, or a profile
	 * missing from the cache, returns false.
	 */
	public static boolean checkforBussinessHour(long businessHourID , int bhexecutiontype) {

		boolean isBHActive = false;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the day
		// names.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		String[] daysNameCaseSensitive = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

		HashMap<String,String> timedetails = AMCacheHandler.getBusinessHourDetails(businessHourID);
		if(timedetails ==null){
			AMLog.debug("No cache data available for BusinessHour details with ID ==> "+businessHourID);
			return false;
		}else {
			int startHour = Integer.parseInt(timedetails.get("startHour"));
			int endHour = Integer.parseInt(timedetails.get("endHour"));
			int startMinute = Integer.parseInt(timedetails.get("startMinute"));
			int endMinute = Integer.parseInt(timedetails.get("endMinute"));
			String tempSelectedStr = timedetails.get("selectedDays");
			// A substring search on the stored text of selected days.
			if(tempSelectedStr.indexOf(daysNameCaseSensitive[dayOfWeek-1]) != -1){
				boolean isValidBH = AMActionExecuter.checkTimeWithinBusinessHour(startHour, startMinute, endHour, endMinute);
				// Example: type 2 on a selected Monday at a time outside the window counts as
				// active.
				if(1 == bhexecutiontype && isValidBH){
					isBHActive = true;
				}else if(1 != bhexecutiontype && !isValidBH){
					isBHActive = true;
				}else{
					isBHActive = false;
				}
			}
		}
		return isBHActive;
	}
	
	/**
	 * Builds HTML table rows for a report. It writes a header of localized column names, then
	 * lists the data rows whose attribute column meets the current critical or warning level. Rows
	 * are added only when that level differs from the latest event's severity; otherwise the
	 * result is an empty buffer and the header is dropped too.
	 */
	public static StringBuffer checkThresholdAttributeLevelAndGenReportData(long resourceid,List data,String attributeCurrentMaxValue,String attributeID,List columnsListForPDFReport, int indexOfAttributeInColumnsList) {
		AMThresholdApplier apply = new AMThresholdApplier();
		boolean iscritical = false;
		boolean iswarning = false;
		StringBuffer pdfReportmessage = new StringBuffer();
		int previousSeverity = -1;

		// previousSeverity stays -1 when there is no stored event.
		HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceid+"_"+attributeID);
		if ( latestEvent != null && !latestEvent.isEmpty()) {
			previousSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
		} 
		// Header cells use the localized names of the report columns.
		pdfReportmessage.append("<tr>");
		for(int j=0; j<columnsListForPDFReport.size(); j++){
			pdfReportmessage.append("<td width='15%' class='process-util'>"+FormatUtil.getString((String)columnsListForPDFReport.get(j))+"</td>");
		}
		pdfReportmessage.append("</tr>");
		String entity = AMCacheHandler.getThresholdId(String.valueOf(resourceid), attributeID);
		HashMap<String, String> p = null;
		if(entity != null){
			p = AMCacheHandler.getThresholdProfile(entity);
		}
		
		String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
		// String attributes (type 3) use the pattern version, which continues the same buffer
		// after its header.
		if(attributeDetails[0].equals("3")){
			pdfReportmessage = checkThresholdAttributeLevelAndGenReportData(resourceid,pdfReportmessage,data,columnsListForPDFReport,attributeCurrentMaxValue,indexOfAttributeInColumnsList,attributeID,p,previousSeverity);
			return pdfReportmessage;
		}
		if ( p != null) {
			
			// The current maximum must be whole-number text for Long.parseLong. Warning is tested
			// only when critical fails.
			if (apply.doesThresholdMatch(Long.parseLong(attributeCurrentMaxValue),p.get("CRITICALTHRESHOLDCONDITION"),Long.parseLong(p.get("CRITICALTHRESHOLDVALUE")))){
				iscritical=true;
			}
			else if (!(iscritical) && (apply.doesThresholdMatch(Long.parseLong(attributeCurrentMaxValue),p.get("WARNINGTHRESHOLDCONDITION"),Long.parseLong(p.get("WARNINGTHRESHOLDVALUE"))))){
				iswarning=true;
			}
		}
		// Example: a critical match gives 1, a warning match gives 4, and no match gives 5.
		int currentSeverity = iscritical ? 1 : iswarning ? 4 : 5;
		// Rows are listed only for a critical or warning level that has not already been raised.
		if ( ( iscritical || iswarning) && previousSeverity != currentSeverity ) {
			for(int entry=0;entry<data.size();entry++){
				Map p1 = new HashMap();
				p1=(HashMap)data.get(entry);
				// Cells holding "NA", "-" or empty text are skipped. Other cells are parsed as
				// double and truncated to long before the comparison.
				if(iscritical && p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString().length()>0 ){
					if(!(String.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList))).equals("NA")) 
							&& !(String.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList))).equals("-")) 
							&& apply.doesThresholdMatch(Double.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString()).longValue(),p.get("CRITICALTHRESHOLDCONDITION"),Long.parseLong(p.get("CRITICALTHRESHOLDVALUE")))){
						pdfReportmessage.append("<tr>");
	    				for(int j=0; j<columnsListForPDFReport.size(); j++){
	    					pdfReportmessage.append("<td width='15%' class='whitegrayrightalign-process'>"+p1.get(columnsListForPDFReport.get(j))+"</td>");
	    				}
                        pdfReportmessage.append("</tr>");
					}
				}else if(iswarning && p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString().length()>0 ){
					if (!(String.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList))).equals("NA")) 
							&& !(String.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList))).equals("-"))
							&& apply.doesThresholdMatch(Double.valueOf(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString()).longValue(),p.get("WARNINGTHRESHOLDCONDITION"),Long.parseLong(p.get("WARNINGTHRESHOLDVALUE")))){
						pdfReportmessage.append("<tr>");
	    				for(int j=0; j<columnsListForPDFReport.size(); j++){
	    					pdfReportmessage.append("<td width='15%' class='whitegrayrightalign-process'>"+p1.get(columnsListForPDFReport.get(j))+"</td>");
	    				}
	    				pdfReportmessage.append("</tr>");
					}
				}
			}
		}
		else {
			// Replacing the buffer drops the header, so callers get nothing to show.
			pdfReportmessage = new StringBuffer();
		}

		
		return pdfReportmessage;
	}
	
	
	/**
	 * The pattern-based version of the report rows, using doesPatternMatch on the text of each
	 * cell. It follows the same rules as the numeric version: rows are listed only for a new
	 * critical or warning level, and otherwise an empty buffer is returned.
	 */
	public static StringBuffer  checkThresholdAttributeLevelAndGenReportData(long resourceid,StringBuffer pdfReportmessage,List data, List columnsListForPDFReport, String attributeValue, int indexOfAttributeInColumnsList, String attributeId, HashMap<String,String> p, int previousSeverity)  {
	
		AMThresholdApplier apply = new AMThresholdApplier();
		boolean iscritical = false;
		boolean iswarning = false;
		
		if ( p != null) {
			
			if (apply.doesPatternMatch(attributeValue,p.get("CRITICALTHRESHOLDCONDITION"),p.get("CRITICALTHRESHOLDVALUE"))){
				iscritical=true;
			}
			else if (!(iscritical) && (apply.doesPatternMatch(attributeValue,p.get("WARNINGTHRESHOLDCONDITION"),p.get("WARNINGTHRESHOLDVALUE")))){
				iswarning=true;
			}
		}
		// Example: a critical match gives 1 and a warning match gives 4; with neither, the result
		// is 5 and the buffer is emptied.
		int currentSeverity = iscritical ? 1 : iswarning ? 4 : 5;
		if ( ( iscritical || iswarning) && previousSeverity != currentSeverity ) {
			for(int entry=0;entry<data.size();entry++){
				Map p1 = new HashMap();
				p1=(HashMap)data.get(entry);
				boolean hasOtherColumns = false;
				// For attribute 3860, when either of the two following columns has text, a
				// match at the current level in either of them selects the row even if the
				// attribute column does not match.
				if (attributeId.equals("3860")) {
					if(iswarning) {
						if((p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+1)).toString().length()>0 || p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+2)).toString().length()>0) && (apply.doesPatternMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+1)).toString(),p.get("WARNINGTHRESHOLDCONDITION"),p.get("WARNINGTHRESHOLDVALUE")) || apply.doesPatternMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+2)).toString(),p.get("WARNINGTHRESHOLDCONDITION"),p.get("WARNINGTHRESHOLDVALUE")))) {
							hasOtherColumns = true;
						}
					}else if(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+1)).toString().length()>0 || p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+2)).toString().length()>0) {
						if(apply.doesPatternMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+1)).toString(),p.get("CRITICALTHRESHOLDCONDITION"),p.get("CRITICALTHRESHOLDVALUE")) || apply.doesPatternMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList+2)).toString(),p.get("CRITICALTHRESHOLDCONDITION"),p.get("CRITICALTHRESHOLDVALUE"))) {
							hasOtherColumns = true;
						}
					}
					
				}
				// A match in either neighbouring column of attribute 3860 includes the row in this
				// critical block even when the attribute column is empty.
				if((iscritical && p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString().length()>0) || hasOtherColumns ){
					if(apply.doesPatternMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString(),p.get("CRITICALTHRESHOLDCONDITION"),p.get("CRITICALTHRESHOLDVALUE")) || hasOtherColumns){
						pdfReportmessage.append("<tr>");
	    				for(int j=0; j<columnsListForPDFReport.size(); j++){
	    					pdfReportmessage.append("<td width='10%' class='whitegrayrightalign-process'>"+p1.get(columnsListForPDFReport.get(j))+"</td>");
	    				}
                        pdfReportmessage.append("</tr>");
					}
				}else if((iswarning && p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString().length()>0) || hasOtherColumns ){
					if(apply.doesPatternMatch(p1.get(columnsListForPDFReport.get(indexOfAttributeInColumnsList)).toString(),p.get("WARNINGTHRESHOLDCONDITION"),p.get("WARNINGTHRESHOLDVALUE")) || hasOtherColumns){
						pdfReportmessage.append("<tr>");
	    				for(int j=0; j<columnsListForPDFReport.size(); j++){
	    					pdfReportmessage.append("<td width='10%' class='whitegrayrightalign-process'>"+p1.get(columnsListForPDFReport.get(j))+"</td>");
	    				}
	    				pdfReportmessage.append("</tr>");
					}
				}
			}
		}
		else {
			// The header passed in is discarded.
			pdfReportmessage = new StringBuffer();
		}
		
		return pdfReportmessage;

	}
		
	/**
	 * Removes the ping statement up to its next "<br>", and each retry statement up to the "<br>"
	 * that follows it. Example: prefix, ping statement, "<br>", text, retry statement, "<br>",
	 * rest becomes prefix + text + rest. A message without the ping statement is returned
	 * unchanged.
	 */
	private String removeTimestampsFromRCA(String rcaMessage) {
		StringBuffer toReturn = new StringBuffer();
		String tempString = null;
		try {
			String patterntoFind = FormatUtil.getString("am.applythreshold.rca.check.ping.statement");
			int startIndex = rcaMessage.indexOf(patterntoFind);
			// The part before the ping statement is kept as-is.
			if( startIndex != -1 ) {
				toReturn.append(rcaMessage.substring(0, startIndex));
				tempString = rcaMessage.substring(startIndex);
				// Skips the "<br>" itself, which is four characters long.
				startIndex = tempString.indexOf("<br>");
				tempString = tempString.substring(startIndex+4);
				patterntoFind = FormatUtil.getString("am.applythreshold.rca.check.ping.retry.statement");
				// Keeps the text between retry statements and drops each retry line.
				while(tempString.indexOf(patterntoFind) != -1 ) {
					startIndex = tempString.indexOf(patterntoFind);
					toReturn.append(tempString.substring(0, startIndex));
					tempString = tempString.substring(startIndex);
					startIndex = tempString.indexOf("<br>");
					tempString = tempString.substring(startIndex+4);
				}
				// Whatever follows the last removed line is kept. If an exception occurs, only the
				// text collected so far is returned.
				toReturn.append(tempString);
			}else {
				toReturn.append(rcaMessage);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return toReturn.toString();
	}
	
	
	/**
	 * For each level, returns [condition symbol, threshold]. The threshold is a double string, for
	 * example 80 becomes "80.0".
	 */
	private HashMap<String, ArrayList<String>> getConditionValuesforRCA(String criticalCondition, String warningCondition, String clearCondition, double criticalThreshold, double warningThreshold, double clearThreshold){
		HashMap<String, ArrayList<String>> toReturn = new HashMap<String, ArrayList<String>>();
		ArrayList<String> criticalList = new ArrayList<String>();
		criticalList.add(FaultUtil.conditionNumericRepHash.get(criticalCondition));
		criticalList.add(""+criticalThreshold);
		if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition)){
			// For a compound condition, the readable text is inserted at 0 and a blank at 1, which
			// pushes the original pair to positions 2 and 3. Callers reading 0 and 1 therefore get
			// the text and an empty threshold.
			criticalList.add(0,getConditionMessage(criticalCondition));
			criticalList.add(1,"");
		}
		toReturn.put("criticalvalues", criticalList);

		ArrayList<String> warningList = new ArrayList<String>();
		warningList.add(FaultUtil.conditionNumericRepHash.get(warningCondition));
		warningList.add(""+warningThreshold);
		if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",warningCondition)){
			warningList.add(0,getConditionMessage(warningCondition));
			warningList.add(1,"");
		}
		toReturn.put("warningvalues", warningList);

		ArrayList<String> clearList = new ArrayList<String>();
		clearList.add(FaultUtil.conditionNumericRepHash.get(clearCondition));
		clearList.add(""+clearThreshold);
		if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",clearCondition)){
			clearList.add(0,getConditionMessage(clearCondition));
			clearList.add(1,"");
		}
		toReturn.put("clearvalues", clearList);
		
		return toReturn;
	}
	
	/**
	 * Bundles one pending evaluation. Type "0" selects the numeric path, and any other type the
	 * pattern path.
	 */
	public HashMap<String,String> addToApplyThresholdList(String resourceid, String attributeid, String value, String type){
		
		HashMap<String,String> thresAttrs = new HashMap<String,String>();
		thresAttrs.put("resourceid", resourceid);
		thresAttrs.put("attributeid", attributeid);
		thresAttrs.put("value", value);	
		thresAttrs.put("type", type);
		
		return thresAttrs;
	}
	
	/**
	 * Evaluates a batch with one collection time. Each entry's failure is printed and skipped, so
	 * the rest still run.
	 */
	public void applyThresholdForMultipleAttrs(ArrayList<HashMap<String,String>> thresAttrsList, long colTime){
		try{
			for(HashMap<String,String> attrs:thresAttrsList){
				try{
				// Numeric entries go through the double overload, so they are compared truncated
				// to long while the exact value is recorded.
				if("0".equals(attrs.get("type"))){
					applyThreshold(Integer.parseInt(attrs.get("resourceid")),	Integer.parseInt(attrs.get("attributeid")),	
						Double.parseDouble(attrs.get("value")),	colTime);
				}else{
					applyPatternMatcher(Integer.parseInt(attrs.get("resourceid")),	Integer.parseInt(attrs.get("attributeid")),	
							attrs.get("value"),	colTime,	attrs.getOrDefault("message",""));
				}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as the four-argument form, plus a message that the pattern path appends to event text.
	 */
	public HashMap<String,String> addToApplyThresholdList(String resourceid, String attributeid, String value, String type,String message){
		
		HashMap<String,String> thresAttrs = new HashMap<String,String>();
		thresAttrs.put("resourceid", resourceid);
		thresAttrs.put("attributeid", attributeid);
		thresAttrs.put("value", value);	
		thresAttrs.put("type", type);
		thresAttrs.put("message", message);
		
		return thresAttrs;
	}
}
