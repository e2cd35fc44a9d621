/*
 * Evaluates a monitored value for one resource and attribute against configured conditions and
 * posts a fault event through FaultUtil when the resulting severity differs from the last recorded
 * one. Severity codes are 1 for critical, 4 for warning and 5 for clear, and -1 means no result.
 * Numeric values enter through applyThreshold: the four-argument form looks up the resource's
 * display name and type, and the six-argument form picks conditions, tests critical, then warning,
 * then clear, and asks updateAndCheckIfPollsMatched whether enough consecutive polls agree before
 * addEvent posts the event. String values go through applyPatternMatcher, which loads
 * comma-separated pattern lists and tests them with checkForMatch and doesPatternMatch. The
 * previous severity always comes from FaultUtil.getLatestEvent, while poll counts live in the
 * AM_CONSECUTIVE_POLLSDATA table. Instance state is limited to the connection pool and
 * textToAppend.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.eventdb.Event;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Responsible for applying threshold on a particular resource and attribute 
 */
public class AMThresholdApplier
{
    /**
     * Extra text added to raised events. It is set by the five-argument overload and cleared by the
     * six-argument applyThreshold, except on its early return for the named status attributes, so
     * one instance carries it to the next call only in that case.
     */
    private String textToAppend="";
    /**
     * Connection pool used for every query and update in this class. It is fixed at construction,
     * so a test can supply its own pool, as main does.
     */
    private AMConnectionPool pool = null;

    /**
     * Uses the given pool for all later database access; nothing is queried here.
     */
    public AMThresholdApplier(AMConnectionPool poolArg) {
        pool = poolArg;
    }

    public AMThresholdApplier(){
        // Delegates to the pool-taking constructor with the shared pool instance.
        this(AMConnectionPool.getInstance());
    }

	/**
	 * The cast to long truncates toward zero, so 3.9 becomes 3 and -2.7 becomes -2 before any
	 * condition is tested. The integer value then goes through the normal resource lookup.
	 */
	public int applyThreshold(int resourceID,int attributeID,double valueForValidation,long dataCollectionTime)
	{
		return applyThreshold(resourceID,attributeID,(long)valueForValidation,dataCollectionTime);
	}

    /**
     * Stores the extra text in the field before delegating, so every event message raised during
     * this call ends with it. If the resource lookup in the next method finds no row, the
     * six-argument form never runs and the text stays set for the next call.
     */
    public int applyThreshold(int resourceID,int attributeID,long valueForValidation,long dataCollectionTime,String textToAppendArg){
        textToAppend = textToAppendArg;
        return applyThreshold(resourceID,attributeID,valueForValidation,dataCollectionTime);
    }

    /**
     * Resolves the display name and type that the six-argument form needs for messages and event
     * grouping. If the resource has no row, the result stays -1 and no threshold is evaluated.
     */
    public int applyThreshold(int resourceID,int attributeID,long valueForValidation,long dataCollectionTime){
		int valToReturn = -1;   
		try{
			String sourceStringArg="";
			String resourceTypeArg="";

			// Only the first row is read. The resource id is concatenated straight into the SQL
			// text.
			ResultSet moDispResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE from  AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID);
			if (moDispResult.next()) {
				sourceStringArg = moDispResult.getString("RESOURCEDISP");
				resourceTypeArg = moDispResult.getString("RESTYPE");
				valToReturn = applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime, sourceStringArg, resourceTypeArg);
			}
			// Closes the statement only on the normal path. When an exception is thrown, control
			// goes straight to the catch block.
			pool.closeStatement(moDispResult);
		}catch(Exception e){
			// Any failure is logged and swallowed, so the caller sees -1 unless the nested call
			// had already returned a result.
			AMLog.fatal("FAULT : Exception in Threshold Applier", e);
			e.printStackTrace();
		}
		return valToReturn;
	}

    /**
     * Treats the value itself as the severity and does no condition or poll counting. It posts an
     * event with sourceString plus textToAppend only when the value differs from the last recorded
     * severity. Either way it returns the value cast to int, or -1 if an exception occurs. Unlike
     * the six-argument applyThreshold, it never clears textToAppend.
     */
    public int applyThresholdForAnomaly(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime,
            String sourceString) {
        int valToReturn = -1;
        try {
            String resourceType = "";
            
            ResultSet moDispResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE from  AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID);
			if (moDispResult.next()) {
				moDispResult.getString("RESOURCEDISP");
				resourceType = moDispResult.getString("RESTYPE");
            }
            pool.closeStatement(moDispResult);
            
            
            int constant = 0;

            String matchedThresholdDetails ="";      
            // Index 0 of the details array is parsed as the attribute kind, which selects the
            // event group. Indices 1 to 4 carry the display string, units, name and type.
            String []attributeDetails = DBUtil.getAttributeDetails(attributeID);
            constant = Integer.parseInt(attributeDetails[0]);
            String attributeString = attributeDetails[1];
            String unitsString = attributeDetails[2];
            String attributeName = attributeDetails[3];
            String ATYPE = attributeDetails[4];
            
            String []prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID); // severity will be -1 if no prev severity..
			
            int previousSeverity = 0;
			// A missing history, reported as "-1", is treated as 0. With no earlier event, a value
			// of 1 posts an event because 1 != 0, while a value of 0 posts nothing.
			if(!prevStatusDetails[0].equals("-1")) {
				previousSeverity = Integer.parseInt(prevStatusDetails[0]);
            }

            java.util.Properties eventProp = new java.util.Properties();
            Event event = new Event();
            //common
            eventProp.put("node","");
            eventProp.put("source",""+resourceID);
            eventProp.put("category",""+attributeID);
            eventProp.put("groupName",FaultUtil.getEventGroup(resourceType,constant));
            eventProp.put("entity",resourceID+"_"+attributeID);
            eventProp.put("time",String.valueOf(dataCollectionTime));
            // The severity property is the raw value itself, so callers must pass a valid severity
            // code such as 1, 4 or 5.
            eventProp.put("severity",String.valueOf(valueForValidation));
            eventProp.put("text",sourceString+textToAppend);
            event.setProperties(eventProp);
            System.out.println("**************the text is ============>"+(sourceString+textToAppend));
            // Both branches return the same value. The comparison only decides whether an event is
            // posted.
            if(previousSeverity != valueForValidation){
                FaultUtil.addEvent(event,constant,resourceType);
                return (int) valueForValidation;
            }else {
                return (int) valueForValidation; 
            }
            
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return valToReturn;
    }
	
    /**
     * Main evaluation path for numeric values. It returns 1, 4 or 5 when that severity is raised
     * or was already current. It returns 1 on the unreachable-gateway early exit. It returns -1
     * when no conditions apply, when configuration is missing, when a condition matched but its
     * poll count is not yet complete, or when an exception occurs. Poll counting is persisted
     * across calls in AM_CONSECUTIVE_POLLSDATA.
     */
    public int applyThreshold(int resourceID,int attributeID,long valueForValidation,long dataCollectionTime,String sourceString,String resourceType){
		
		int valToReturn = -1;
		try
		{
            int constant = 0;

            String matchedThresholdDetails ="";      
            String []attributeDetails = DBUtil.getAttributeDetails(attributeID);
            // A non-numeric kind in index 0 throws here, and the outer catch turns that into -1.
            // The attribute kind selects the branch: 1 uses fixed availability conditions and 0
            // uses cached thresholds. Any other kind leaves criticalCondition null and ends with
            // -1.
            constant = Integer.parseInt(attributeDetails[0]);
            String attributeString = attributeDetails[1];
            String unitsString = attributeDetails[2];
            String attributeName = attributeDetails[3];
            // Key that identifies one attribute of one resource, for example 10001_702 for
            // resource 10001 and attribute 702. It is used to fetch the cached threshold
            // configuration.
            String entity = resourceID+"_"+attributeID;

            // For these status-style attributes the value is already a severity, so no conditions
            // or poll counts are used. The event text is textToAppend alone. This return skips the
            // clearing of textToAppend at the end of the method.
            if(attributeName.equalsIgnoreCase("SAPSystemErrors") || attributeName.equalsIgnoreCase("EventLogRuleMatched") || attributeName.equalsIgnoreCase("ReplicationStatus") || attributeName.equalsIgnoreCase("JobStatus") || attributeName.equalsIgnoreCase("Error")){
                String []prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID); // severity will be -1 if no prev severity..
                // The previous severity is -1 when no event exists, so any first value other than
                // -1 posts an event.
                int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                
                java.util.Properties eventProp = new java.util.Properties();
                Event event = new Event();
                //common
                eventProp.put("node","");
                eventProp.put("source",""+resourceID);
                eventProp.put("category",""+attributeID);
                eventProp.put("groupName",FaultUtil.getEventGroup(resourceType,constant));
                eventProp.put("entity",resourceID+"_"+attributeID);
                eventProp.put("time",String.valueOf(dataCollectionTime));
                eventProp.put("severity",String.valueOf(valueForValidation));
                eventProp.put("text",textToAppend);
                event.setProperties(eventProp);

                if(previousSeverity != valueForValidation){
                    FaultUtil.addEvent(event,constant,resourceType);
                    
                }
                // While the previous severity was critical or warning and the attribute kind is 0,
                // configured actions run again on every poll if repeat actions are enabled. This
                // happens even when the current value differs, and the action receives the
                // previous severity with textToAppend as its message.
                if ( (1 == previousSeverity || 4 == previousSeverity) && (constant == 0) && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES ) {
                    try{
                        AMActionExecuter.executeAction(resourceID,attributeID,previousSeverity,textToAppend);
                        
                    } catch(Exception ee){
                        AMLog.debug("FAULT : Exception when executing repetitive actions for SAP");
                        ee.printStackTrace();
                    }
                }
                return (int) valueForValidation;
            }

            String message ="";   
            // These defaults stay null unless a branch below assigns them. A null critical
            // condition sends the method to the -1 result further down.
            String criticalCondition=null,warningCondition=null, clearCondition=null;
            long criticalThreshold=0, warningThreshold=0, clearThreshold=0;
            String clearmessage=null, warningmessage=null, criticalmessage=null;

            // Global consecutive-poll counts for critical (1), warning (4) and clear (5). Each
            // branch may replace them with per-resource settings.
            int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
            int warningRetriesVal  = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
            int clearRetriesVal    = FaultUtil.getConsecutivePollsAllowedForSeverity(5);

            // Availability attributes use fixed rules: value 0 is critical, 3 is warning and 1 is
            // clear. For example, a value of 0 matches EQ 0, so it goes down the critical path.
            if (constant == 1)
            {
                message   ="";   
                criticalCondition = "EQ";
                criticalThreshold = 0;
                warningCondition = "EQ";
                warningThreshold = 3;
                clearCondition    = "EQ";
                clearThreshold    = 1;

                criticalmessage    = "";
                warningmessage    = "";
                clearmessage    = "";
				
                // Per-resource overrides for the critical and clear poll counts. A column value of
                // -1 keeps the global count, and the warning count is never overridden here.
                ResultSet rres = pool.executeQueryStmt("select CRITICAL_RETRIES,CLEAR_RETRIES from AM_RETRIES_CONFIG where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
				if( rres.next() ){
					if ( rres.getInt(1) != -1) {
						criticalRetriesVal = rres.getInt(1);
					}
					if ( rres.getInt(2) != -1) {
						clearRetriesVal = rres.getInt(2);
					}
				}
				pool.closeStatement(rres);

                if(valueForValidation == 0) // monitor is down
                {
                    int gatewayPingStatus = -1;
                    // The gateway is checked only when that feature is enabled and the resource is
                    // a monitor-level type. Otherwise gatewayPingStatus stays -1 and evaluation
                    // continues.
                    if(FaultUtil.GATEWAY_CHECK_ENABLED && FaultUtil.isMonitorLevelResource(resourceType)){
                        gatewayPingStatus = FaultUtil.updateAndProvideGatewayStatus(false);
                    }
                    if(gatewayPingStatus == 1) { // INTERNET not reachable.. dont ping this host..
						// Clears the extra text before this early return, because it skips the
						// clearing at the end of the method. No event is posted and no poll count
						// is touched.
						textToAppend = "";
						return 1;
                    }
					
                    // For these service types, the host behind the service is pinged. If the host
                    // is down (status 1), the critical message explains that the monitor is down
                    // because the host is unreachable. This replaces the empty message, and
                    // dependent-device text below is appended after it.
                    if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server")|| resourceType.equals("PHP") || resourceType.equals("IIS-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") || resourceType.equals("WEBLOGIC-Integration")){
                        int systemStatus = isSystemUp(resourceID);
                        // A status of -1 means the host could not be found or pinged. Both -1 and
                        // 5 (host up) leave the critical message empty.
                        if(systemStatus != -1) {
							if ( systemStatus == 1 ) {
								criticalmessage = FaultUtil.getString("am.fault.threshold.monitordownduetohostdown.message"); //some information to the user that the monitor is down because of the host being unreachable
							}
                        }
                    }

                    // The dependent-device map is checked in a fixed order: admin server status,
                    // then suppression, then a failure message. Only the first matching case
                    // applies.
                    HashMap<String,String> dependentDeviceInfo = DependentDeviceUtil.getDependentDeviceInfo(resourceID+"");

                    AMLog.warning("Dependent Device Event Info------->"+dependentDeviceInfo);
                    AMLog.warning("valueForValidation------->"+valueForValidation);
                    if(dependentDeviceInfo != null) {
                        // Adds a note to the critical message that the admin server is not
                        // running. Evaluation then continues as a normal down result.
                        if("Not Running".equals(dependentDeviceInfo.get("AdminServerStatus"))){
                            criticalmessage = criticalmessage + "<br>" + FormatUtil.getString("am.webclient.adminserver.not.running");
                        }else if("true".equals(dependentDeviceInfo.get("suppress"))){
								AMLog.warning("ApplyThreshold for up ---"+resourceID);
            					// Suppression re-evaluates the same attribute with value 1, which
            					// matches the clear rule EQ 1. The clear text is passed through
            					// the five-argument overload. The nested call clears textToAppend,
            					// and its result is returned directly.
            					return applyThreshold(resourceID,attributeID,1,dataCollectionTime,FormatUtil.getString("am.webclient.dependentDeviceo.clear.alert"));
                        }else if(dependentDeviceInfo.get("message")!=null) {
                            if(dependentDeviceInfo.get("MG Name") != null){
                                criticalmessage = criticalmessage + "<br><b>"+ FormatUtil.getString("am.webclient.dependentDeviceofMG.depFails",new String[]{dependentDeviceInfo.get("MG Name")})+"</b><br>"; //some information to the user that the a particular Dependent of MG is down...also mention the MG name
                            }else{
                                criticalmessage = criticalmessage + "<br><b>" + FormatUtil.getString("am.webclient.dependentDevice.depFails",new String[]{dependentDeviceInfo.get("MO Name")}) +"</b><br>"; //some information to the user that the a particular Dependent Device is down...also mention the Dependent Name
                            }
                            // The dependent device's own message is added to the critical text.
                            // textToAppend is cleared so the posted event carries only this
                            // explanation.
                            criticalmessage = criticalmessage + dependentDeviceInfo.get("message") ;
                            textToAppend = "";
                        }
                    }
                }
            } 
			else if (constant == 0)
			{
                // Threshold settings come from the cache, keyed by entity. A missing entry returns
                // -1 with the extra text cleared, and no poll counts change.
                HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);
                if(thresholdInfo == null) {
                    textToAppend = "";
                    return -1;
                }

                    message         ="";   
                    criticalCondition= thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
					// Long.parseLong throws on a missing or non-numeric value. The outer catch
					// then logs the error and the method returns -1.
					criticalThreshold= Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE"));
                    criticalmessage = thresholdInfo.get("CRITICALTHRESHOLDMESSAGE");
					warningCondition= thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
					warningThreshold= Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE"));
                    warningmessage  = thresholdInfo.get("WARNINGTHRESHOLDMESSAGE");
					clearCondition    = thresholdInfo.get("INFOTHRESHOLDCONDITION");
					clearThreshold    = Long.parseLong(thresholdInfo.get("INFOTHRESHOLDVALUE"));
                    clearmessage      = thresholdInfo.get("INFOTHRESHOLDMESSAGE");


                    // A stored value of -1 in any POLLSTOTRY column means the global count for
                    // that severity is used, as the checks below apply.
                    criticalRetriesVal = Integer.parseInt( thresholdInfo.get("CRITICAL_POLLSTOTRY") );
                    warningRetriesVal = Integer.parseInt( thresholdInfo.get("WARNING_POLLSTOTRY") );
                    clearRetriesVal = Integer.parseInt( thresholdInfo.get("CLEAR_POLLSTOTRY") );

                    if (criticalRetriesVal == -1) {
                        criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
                    }
                    if (warningRetriesVal == -1) {
                        warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
                    }
                    if (clearRetriesVal == -1) {
                        clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
                    }

                // Summary of all three configured conditions. It is embedded in every critical,
                // warning and clear message for this attribute.
                matchedThresholdDetails = FaultUtil.getString( "am.fault.threshold.details.text",new Object[] {
                    FaultUtil.eventTextSplitterEnd,
                    FaultUtil.conditionNumericRepHash.get(criticalCondition),criticalThreshold+"",
                    FaultUtil.conditionNumericRepHash.get(warningCondition),warningThreshold+"",
                    FaultUtil.conditionNumericRepHash.get(clearCondition),clearThreshold+"" } );

            }

            // Critical conditions exist only for attribute kinds 0 and 1. For any other kind the
            // method returns -1 without touching poll counts.
            if(criticalCondition != null) { 



                // Only the first matching level is evaluated: critical, then warning, then clear.
                // For example, with critical GT 90, warning GT 80 and clear LE 80, a value of 95
                // is critical, 85 is warning and 70 is clear.
                if( doesThresholdMatch( valueForValidation, criticalCondition, criticalThreshold ) ) {

                    // time to check for consecutive polls count here...

                    String []prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID); // severity will be -1 if no prev severity..
                    // The previous severity is read before the poll check. This lets the code
                    // decide both whether to post a new event and whether the attribute was
                    // already critical.
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String messageForAction = prevStatusDetails[1];


                    // Returns true only once the configured number of consecutive polls has
                    // reported critical. Until then the value is counted but no event is posted.
                    if(updateAndCheckIfPollsMatched(resourceID,attributeID,1,criticalRetriesVal)) // CRITICAL
                    {
                        // An event is posted only on a change into critical. A repeated critical
                        // poll falls through to the check for an already-critical attribute below.
                        if(1 != previousSeverity)
                        {
                            AMLog.debug("FAULT : Critical severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
                            if(constant == 1)
                            {
                                message    = FaultUtil.getString( "am.fault.threshold.availability.critical.message", new Object[] {sourceString,criticalmessage} );
                            } else
                            {
                                // The configured message is resolved through FormatUtil. It is
                                // wrapped in the user-message template only when it is not blank.
                                String thresholdMessage = FormatUtil.getString(criticalmessage);
                                if(!thresholdMessage.trim().equals("")) {
                                    thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
                                }

                                message = FaultUtil.getString( "am.fault.threshold.critical.message",new Object[] {
                                    attributeString,sourceString,
                                    FaultUtil.eventTextSplitterString,
                                    (valueForValidation+""),FaultUtil.conditionNumericRepHash.get(criticalCondition),
                                    (criticalThreshold+""),
                                    unitsString,
                                    matchedThresholdDetails,
                                    thresholdMessage
                                } );
                            }
                            // The event text is the built message followed by any textToAppend
                            // supplied through the five-argument overload.
                            addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",message+textToAppend);
                            valToReturn = 1;
                        }
                    }
                    // This runs whether or not the poll check above passed. For availability
                    // attributes, the message is rebuilt and compared with the latest event. A
                    // change, such as newly added dependent-device text, posts a fresh critical
                    // event even though the severity is unchanged.
                    if(1 == previousSeverity){
                        if(constant == 1)
                        {
                            String newMessage = FaultUtil.getString( "am.fault.threshold.availability.critical.message", new Object[] {sourceString,criticalmessage} );
                            newMessage = newMessage+textToAppend;
                            HashMap<String,String> lastEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
                            if(!(lastEvent.get("MESSAGE")).equals(newMessage))
                            {
                                newMessage = FaultUtil.getString( "am.fault.threshold.availability.critical.message", new Object[] {sourceString,criticalmessage} );
                                addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",newMessage+textToAppend);
                                valToReturn = 1;
                            }
                        }
                        valToReturn = 1;
                        // Repeat actions are controlled by the availability flag for kind 1 and by
                        // the attribute flag for kinds 0 and 3. The action gets the previous
                        // event's message, not the newly built one.
                        if( ((constant == 1) && FaultUtil.REPEAT_ACTIONS_FOR_AVAILABILITY) || (constant == 0 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES) || (constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES) ) {
                            try{
                                AMActionExecuter.executeAction(resourceID,attributeID,1,messageForAction);
                                
                            }catch(Exception ee){
                                AMLog.debug("FAULT : Exception when executing repetitive actions");
                                ee.printStackTrace();
                            }
                        }
                    }
                }//critical if closed
                else if( doesThresholdMatch( valueForValidation, warningCondition, warningThreshold ) ) {

                    // The warning path follows the critical pattern but does not compare messages.
                    // Actions repeat only for attribute kind 0.
                    String []prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID); // severity will be -1 if no prev severity..
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String messageForAction = prevStatusDetails[1];


                    // A warning needs its own run of consecutive polls.
                    // updateAndCheckIfPollsMatched resets the count whenever the stored severity
                    // differs from 4.
                    if(updateAndCheckIfPollsMatched(resourceID,attributeID,4, warningRetriesVal)) // WARNING
                    {
                        if(4 != previousSeverity)
                        {
                            AMLog.debug("FAULT : Warning severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
                            String thresholdMessage = FormatUtil.getString(warningmessage);
                            if(!thresholdMessage.trim().equals("")) {
                                thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
                            }
                            message = FaultUtil.getString( "am.fault.threshold.warning.message",new Object[] {
                                attributeString,sourceString,
                                FaultUtil.eventTextSplitterString,
                                (valueForValidation+""),
                                FaultUtil.conditionNumericRepHash.get(warningCondition),
                                (warningThreshold+""),
                                unitsString,
                                matchedThresholdDetails,
                                thresholdMessage } );
                            addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"4",message+textToAppend);
                            valToReturn = 4;
                        }
                    }

                    // Already in warning: the method returns 4 even if the poll check above did
                    // not pass.
                    if(4 == previousSeverity){
                        valToReturn = 4;
                        if(constant == 0 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES) {
                            try{
                                AMActionExecuter.executeAction(resourceID,attributeID,4,messageForAction);
                            }catch(Exception ee){
                                AMLog.debug("FAULT : Exception when executing repetitive actions");
                                ee.printStackTrace();
                            }
                        }
                    }
                }//warning if closed
                else if( doesThresholdMatch( valueForValidation, clearCondition, clearThreshold ) ) {

                    // The clear path is taken only when neither critical nor warning matched. It
                    // never runs repeat actions.
                    String []prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID); // severity will be -1 if no prev severity..
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String messageForAction = prevStatusDetails[1];

                    if(updateAndCheckIfPollsMatched(resourceID,attributeID,5,clearRetriesVal)) //CLEAR
                    {

                        if(5 != previousSeverity)
                        {			
                            AMLog.debug("Fault : Clear severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
                            if(constant == 1)
                            {
                                message    = FaultUtil.getString( "am.fault.threshold.availability.clear.message", new Object[] {sourceString,clearmessage} );
                            }
                            else
                            {

                                String thresholdMessage = FormatUtil.getString(clearmessage);

                                if (!thresholdMessage.trim().equals("")) {
                                    // A stored clear message whose text is the literal word null
                                    // is shown as a fixed default text instead.
                                    if (thresholdMessage.trim().equals("null")) {
                                        thresholdMessage = "Clear Alert Message";
                                    }
                                    thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
                                }
                                message = FaultUtil.getString( "am.fault.threshold.clear.message",new Object[] {
                                    attributeString,sourceString,
                                    FaultUtil.eventTextSplitterString,
                                    (valueForValidation+""),
                                    FaultUtil.conditionNumericRepHash.get(clearCondition),
                                    (clearThreshold+""),
                                    unitsString,
                                    matchedThresholdDetails,
                                    thresholdMessage } );
                            }
                            addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"5",message+textToAppend);
                            valToReturn = 5;
                        }
                    }
                    // Already clear: the method returns 5 without posting an event.
                    if(5 == previousSeverity){
                        valToReturn = 5;
                    }
                }//clear if closed 
            }//if closed(if critical != null)
        else{
            // No critical condition was set, so there is nothing to evaluate.
            valToReturn = -1;
        }
	}
	catch(Exception e)
	{
		// Any failure, including parse errors from configuration, is logged here. Execution then
		// falls through to clear textToAppend and return the current valToReturn.
		AMLog.fatal("FAULT : Exception in Threshold Applier -->  ", e);
		e.printStackTrace();
	}
        // Clears the appended text so it does not reach the next call on this instance. Only the
        // early return for the named status attributes above leaves it set.
        textToAppend ="";
        return valToReturn;
    }


    /**
     * Wraps the values in an Event with the same property keys used elsewhere in this class. The
     * entity key is resourceID_attributeID. A failure inside FaultUtil.addEvent is printed and
     * swallowed, so callers still set their result severity.
     */
    public void addEvent(String resourceID,String attributeID,String resourceType,int constant,String dataCollectionTime,String severity,String text)
    {
        Properties eventProp = new Properties();
        Event event = new Event();
        //common
        eventProp.put("node","");
        eventProp.put("source",""+resourceID);
        eventProp.put("category",""+attributeID);
        eventProp.put("groupName",FaultUtil.getEventGroup(resourceType,constant));
        eventProp.put("entity",""+resourceID+"_"+attributeID);
        eventProp.put("time",String.valueOf(dataCollectionTime));
        eventProp.put("severity",severity);
        eventProp.put("text",text);
        event.setProperties(eventProp);
        try{
            FaultUtil.addEvent(event,constant, resourceType);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares the value with the threshold using one of six condition codes: EQ, NE, GT, LT, LE
     * and GE. An unknown code returns false. For example, with threshold 80, a value of 80 matches
     * GE and LE but not GT. A null condition throws NullPointerException, which the callers' catch
     * blocks turn into -1.
     */
    public boolean doesThresholdMatch(long valueForValidation, String criticalCondition, long criticalThreshold) {
        if (criticalCondition.equals("EQ")) {
            if (valueForValidation == criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("NE")) {
            if (valueForValidation != criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("GT")) {
            if (valueForValidation > criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("LT")) {
            if (valueForValidation < criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("LE")) {
            if(valueForValidation <= criticalThreshold) {
                return true;
            }
        } else if (criticalCondition.equals("GE")) {
            if(valueForValidation >= criticalThreshold){
                return true;
            }
        }
        return false;
    }

	/**
	  *	updates the database records for checking the number of consecutive polls to raise the Events.
	  * returns true the current poll is the last one in the set of consecutive polls data.
	  * returns false if its not yet finished.
	  */
	private boolean updateAndCheckIfPollsMatched(int resourceID,int attributeID,int latestSeverity,int pollsAllowed) throws Exception
	{
		// With a required count of 1, any single poll is enough. A leftover count row for this
		// attribute is deleted when any global count is at least 1, so a later run does not start
		// from a stale count.
		if(pollsAllowed == 1) {
			// a single poll is enough; drop any consecutive polls entry left for this attribute
			int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int warningRetriesVal  = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int clearRetriesVal    = FaultUtil.getConsecutivePollsAllowedForSeverity(5);

			if ( criticalRetriesVal >= 1 || warningRetriesVal >= 1 || clearRetriesVal >= 1 ) {

				String delQuery = "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
				pool.executeUpdateStmt(delQuery);
			}
			return true;
		}
		// At most one row is kept per resource and attribute. It stores the severity being counted
		// and how many polls in a row have reported it.
		ResultSet pollsSet = pool.executeQueryStmt("select SEVERITY,POLLSCOMPLETED from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
		if(pollsSet.next()) {
			int severityInDB  = pollsSet.getInt("SEVERITY");
			int pollsCompleted= pollsSet.getInt("POLLSCOMPLETED");

			// The statement is closed before any update runs on the same pool.
			pool. closeStatement(pollsSet);

			if(severityInDB == latestSeverity) {
				// yet to complete polls is occuring .. check if there are enough
				if (pollsCompleted >= pollsAllowed) {
					return true;
				} else {
					// Example with 3 required polls: the first poll inserts a count of 1 and
					// returns false. The second updates the count to 2 and returns false. The
					// third updates it to 3 and returns true. Later polls at the same severity
					// return true with no update.
					int currentPollNumber = pollsCompleted + 1;
					String qq = "update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED=" + currentPollNumber + " where RESOURCEID=" + resourceID + " and ATTRIBUTEID=" + attributeID;
					if(currentPollNumber == pollsAllowed) {
						pool.executeUpdateStmt(qq);
						return true;
					}
					pool.executeUpdateStmt(qq);
					return false;
				}
			}
			else {
				// the severity changed since the last poll, so counting starts again
				// eg CRITICAL 1 , CRITICAL 2 , CLEAR , WARNING , WARNING 
				String qq = "update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED=1,SEVERITY="+latestSeverity+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
				// A change of severity starts a new count at 1. This poll therefore never
				// completes a count of 2 or more.
				pool.executeUpdateStmt(qq);
				return false;
			}
		}
		else {
			pool. closeStatement(pollsSet);
			// The first poll seen for this attribute counts as poll 1 of the current severity and
			// returns false.
			pool.executeUpdateStmt("insert into AM_CONSECUTIVE_POLLSDATA (RESOURCEID,ATTRIBUTEID,SEVERITY,POLLSCOMPLETED) values("+resourceID+","+attributeID+","+latestSeverity+",1)");
			return false;
		}
	}

	/**
	  * Returns 1 if host is down, 5 if it is up and -1 if it could not be found or checked
	**/
	private int isSystemUp(int resourceIDOfService) {
		// The service's host is found by joining InetService on the managed object's resource
		// name. If there is no match, the result is -1 and no ping is attempted.
		int toReturn = -1;
		try {
			ResultSet ifResult = pool.executeQueryStmt("select InetService.TARGETNAME from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceIDOfService+" and AM_ManagedObject.RESOURCENAME=InetService.NAME");
			if (ifResult.next()) {
				String hostToPing = ifResult.getString(1);

				AppManagerPing ping = new AppManagerPing();	// No I18N 
				Properties result = ping.ping(hostToPing,PingTestConstants.PING_RETRIES);
				// The Boolean is true only when the result text equals true, ignoring case. A
				// missing result property therefore counts as down and yields 1.
				boolean up = new Boolean(result.getProperty("result"));
				if(up) {
					toReturn = 5;
				}else{
					toReturn = 1;
				}
			}
			pool.closeStatement(ifResult);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

    /**
     * Splits a comma-separated list and tests each entry against the value. A quoted entry may
     * contain commas: tokens are joined while i counts the quotes seen. It returns a map where
     * isMatched is a Boolean and matchedString holds every matching entry, each preceded by a
     * comma. An empty list gives false and an empty string.
     */
    public HashMap checkForMatch(String valueForValidation, String condition, String thresholdValue){
        
        StringTokenizer st = new StringTokenizer(thresholdValue, ",");
        boolean matched = false;
        String matchedString = "";
        String tokenValueWithComma = "";
        HashMap result = new HashMap();
        int i =0;
        while(st.hasMoreTokens()){
            String tokenValue = st.nextToken();
            // quoted values may contain commas; join tokens until the closing quote
            if(tokenValue.indexOf("\"")!=-1 || i==1){
                // Example: for the list error,"a,b",warn, the token "a opens a group and sets i to
                // 1. The next token b" is joined because i is 1, and its quote closes the group.
                // The entry a,b is then tested, followed by warn.
                tokenValueWithComma=tokenValueWithComma+tokenValue+",";
                // The next quote, in the same token or a later one, closes the group. The substring
                // then drops the leading quote and the trailing quote plus added comma: "a,b",
                // becomes a,b.
                if(tokenValue.indexOf("\"")!=-1 && (++i==2 || tokenValue.indexOf("\"")!=tokenValue.lastIndexOf("\""))) {
                    i=0;
                } else {
                    continue;
                }
            }
            // The counter is reset so the next token is judged on its own. This covers both
            // unquoted tokens and a group that just closed.
            i=0;
            if(!(tokenValueWithComma.trim().equals(""))){
                tokenValue=tokenValueWithComma.substring(1,tokenValueWithComma.length()-2);
            }

            if(doesPatternMatch(valueForValidation,condition,tokenValue)){
                // Each match adds a leading comma, for example ",a,b,warn". Callers remove the
                // first character with substring(1).
                matchedString=matchedString+","+tokenValue;
                matched = true;
            }
            tokenValueWithComma="";
        }
        result.put("isMatched",matched);
        result.put("matchedString",matchedString);
        return result;
    }

    
    /**
     * Pattern-matching counterpart of applyThreshold for string values. The textToAppend parameter
     * hides the field, so the field is neither read nor cleared here. It returns 1, 4 or 5 when
     * that severity is raised or already current. It returns -1 when the attribute is not kind 3,
     * when no configuration row exists, when the poll count is not yet complete, or when an
     * exception occurs.
     */
    public int applyPatternMatcher(int resourceID,int attributeID,String valueForValidation,long dataCollectionTime,String textToAppend)
	{
		int valToReturn = -1;  
		try
		{
            int constant = 3;

            String attributeString="";    
            String unitsString = " ";
            String matchedThresholdDetails ="";      
            String sourceString = "";
            String resourceType = "";
            // The attribute is matched to the resource's type. If no row is found, the kind stays
            // 3 and the names and units stay empty or blank.
            ResultSet consResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE,AM_ATTRIBUTES.DISPLAYNAME ATTRIBUTE,AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE  ATTRIBTYPE  from  AM_ManagedObject,AM_ATTRIBUTES  where AM_ManagedObject.RESOURCEID="+resourceID+" and AM_ATTRIBUTES.ATTRIBUTEID="+attributeID+" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
			if (consResult.next()) {
                constant = consResult.getInt("ATTRIBTYPE");
                attributeString =consResult.getString("ATTRIBUTE");
                String unit = consResult.getString("unit");
                if(unit!=null) {
                    // Units are prefixed with a space so they read naturally after the value in
                    // messages. Without units the string is a single space.
                    unitsString =" "+unit;
                }
                sourceString = consResult.getString("RESOURCEDISP");
                resourceType = consResult.getString("RESTYPE");
            }
            pool. closeStatement(consResult);

            String message ="";   
            String criticalCondition=null,warningCondition=null, clearCondition=null;
            String criticalThreshold="", warningThreshold="", clearThreshold="";
            String clearmessage=null, warningmessage=null, criticalmessage=null;

            int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
            int warningRetriesVal  = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
            int clearRetriesVal    = FaultUtil.getConsecutivePollsAllowedForSeverity(5);

            if (constant == 3) {

                // The SQL CASE expressions replace a stored -1 with the global poll counts
                // computed above, so no Java-side fallback is needed.
                String patternMatcherQuery="select CRITICALTHRESHOLDCONDITION,AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,case when CRITICAL_POLLSTOTRY !=-1 then CRITICAL_POLLSTOTRY else "+criticalRetriesVal+" end,case when  WARNING_POLLSTOTRY !=-1 then WARNING_POLLSTOTRY else "+warningRetriesVal+" end, case when CLEAR_POLLSTOTRY !=-1 then CLEAR_POLLSTOTRY else "+clearRetriesVal+" end from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER,AM_PATTERNMATCHERCONFIG where AM_THRESHOLDCONFIG.ID=AM_PATTERNMATCHERCONFIG.ID and AM_PATTERNMATCHERCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resourceID+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE="+attributeID;

                ResultSet result = pool.executeQueryStmt(patternMatcherQuery);
				if( result.next() ) {
	                message   ="";   
	                criticalCondition = result.getString(1);
	                criticalThreshold = result.getString(2);
	                criticalmessage = result.getString(3);
	                warningCondition = result.getString(4);
	                warningThreshold = result.getString(5);
	                warningmessage   = result.getString(6);
	                clearCondition    = result.getString(7);
	                clearThreshold    = result.getString(8);
	                clearmessage      = result.getString(9);


                    criticalRetriesVal = result.getInt(10);
                    warningRetriesVal = result.getInt(11);
                    clearRetriesVal   = result.getInt(12);

	                matchedThresholdDetails = FaultUtil.getString( "am.fault.threshold.details.text",new Object[] {
	                    FaultUtil.eventTextSplitterEnd,
	                    FaultUtil.conditionNumericRepHash.get(criticalCondition),criticalThreshold+"",
	                    FaultUtil.conditionNumericRepHash.get(warningCondition),warningThreshold+"",
	                    FaultUtil.conditionNumericRepHash.get(clearCondition),clearThreshold+"" } );
				}
				pool. closeStatement(result);
			}
            // Without a pattern configuration row, criticalCondition stays null and the method
            // returns -1.
            if(criticalCondition != null) {

                StringTokenizer st = new StringTokenizer(criticalThreshold, ",");
                boolean criticalMatched = false;
                String matchedCriticalString = "";
                String matchedWarningString = "";
                String tokenValueWithComma = "";
                String matchedClearString = "";
                boolean warningMatched = false;
                boolean clearMatched = false;
                // All three lists are tested on every call. The if chain below still gives
                // critical precedence over warning, and warning over clear.
                HashMap criticalHash = checkForMatch(valueForValidation,criticalCondition,criticalThreshold);
                HashMap warningHash = checkForMatch(valueForValidation,warningCondition,warningThreshold);
                HashMap clearHash = checkForMatch(valueForValidation,clearCondition,clearThreshold);
                // A null map or a false flag leaves the defaults: not matched and an empty matched
                // string.
                if(criticalHash!=null && (Boolean)criticalHash.get("isMatched")) {
                    criticalMatched = (Boolean)criticalHash.get("isMatched");
                    matchedCriticalString = (String)criticalHash.get("matchedString");
                }
                if(warningHash!=null && (Boolean)warningHash.get("isMatched")) {
                    warningMatched = (Boolean)warningHash.get("isMatched");
                    matchedWarningString = (String)warningHash.get("matchedString");
                }
                if(clearHash!=null && (Boolean)clearHash.get("isMatched")) {
                    clearMatched = (Boolean)clearHash.get("isMatched");
                    matchedClearString = (String)clearHash.get("matchedString");
                }
                if(criticalMatched) {

                    String []prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID); // severity will be -1 if no prev severity..
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String messageForAction = prevStatusDetails[1];

                    // The pattern path uses the same consecutive-poll table as the numeric path.
                    // Switching between the two for one attribute shares one count.
                    if( updateAndCheckIfPollsMatched( resourceID, attributeID, 1, criticalRetriesVal ) ) { // CRITICAL
                        
                        if(1 != previousSeverity)
                        {

                            AMLog.debug("FAULT : Critical severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
                            String thresholdMessage = FormatUtil.getString(criticalmessage);
                            if(!thresholdMessage.trim().equals("")) {
                                thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
                            }

                            message = FaultUtil.getString( "am.fault.threshold.critical.message",new Object[] {
                                attributeString,sourceString,
                                FaultUtil.eventTextSplitterString,
                                (valueForValidation+""),FaultUtil.conditionNumericRepHash.get(criticalCondition),
                                (matchedCriticalString.substring(1)),
                                unitsString,
                                matchedThresholdDetails,
                                thresholdMessage
                            } );                            

                            message = FaultUtil.getString( "am.fault.threshold.critical.message",new Object[] {
                                attributeString,sourceString,
                                FaultUtil.eventTextSplitterString,
                                (valueForValidation+""),FaultUtil.conditionNumericRepHash.get(criticalCondition),
                                (criticalThreshold+""),
                                unitsString,
                                matchedThresholdDetails,
                                thresholdMessage
                            } );
                            // A critical event is posted only on a change into critical. Its text
                            // includes the caller's textToAppend parameter.
                            addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",message+textToAppend);
                            valToReturn = 1;
                        }
                    }
                    // Already critical: the method returns 1. If repeat actions for attributes are
                    // enabled, the action runs again with the previous event's message.
                    if(1 == previousSeverity){
                        valToReturn = 1;
                        if(constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES) {
                            try{
                                AMActionExecuter.executeAction(resourceID,attributeID,1,messageForAction);
                                
                            }catch(Exception ee){
                                AMLog.debug("FAULT : Exception when executing repetitive actions");
                                ee.printStackTrace();
                            }
                        }
                    }
                }
                else if(warningMatched) {

                    String []prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID); // severity will be -1 if no prev severity..
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String messageForAction = prevStatusDetails[1];

                    // A warning must persist for its required number of polls. A change from
                    // critical resets the count to 1.
                    if( updateAndCheckIfPollsMatched( resourceID, attributeID, 4, warningRetriesVal ) ) { // WARNING
                        if(4 != previousSeverity)
                        {
                            AMLog.debug("FAULT : Warning severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
                            String thresholdMessage = FormatUtil.getString(warningmessage);
                            if(!thresholdMessage.trim().equals(""))
                                thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});

                            message = FaultUtil.getString( "am.fault.threshold.warning.message",new Object[] {
                                attributeString,sourceString,
                                FaultUtil.eventTextSplitterString,
                                (valueForValidation+""),
                                FaultUtil.conditionNumericRepHash.get(warningCondition),
                                (matchedWarningString.substring(1)),
                                unitsString,
                                matchedThresholdDetails,
                                thresholdMessage } );
                            message = FaultUtil.getString( "am.fault.threshold.warning.message",new Object[] {
                                attributeString,sourceString,
                                FaultUtil.eventTextSplitterString,
                                (valueForValidation+""),
                                FaultUtil.conditionNumericRepHash.get(warningCondition),
                                (warningThreshold+""),
                                unitsString,
                                matchedThresholdDetails,
                                thresholdMessage } );
                            addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"4",message+textToAppend);
                            valToReturn = 4;
                        }
                    } 
                    // Already in warning: the method returns 4, and actions repeat only when the
                    // attribute flag is on.
                    if(4 == previousSeverity){
                        valToReturn = 4;
                        if(constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES) {
                            try{
                                AMActionExecuter.executeAction(resourceID,attributeID,4,messageForAction);
                            }catch(Exception ee){
                                AMLog.debug("FAULT : Exception when executing repetitive actions");
                                ee.printStackTrace();
                            }
                        }
                    }
                }
                else if(clearMatched){

                    String []prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID); // severity will be -1 if no prev severity..
                    int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String messageForAction = prevStatusDetails[1];

                    // Clear follows the same poll rule. No repeat actions are run for clear.
                    if( updateAndCheckIfPollsMatched( resourceID, attributeID, 5, clearRetriesVal ) ){ // CLEAR

                        if(5 != previousSeverity)
                        {

                            AMLog.debug("Fault : Clear severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");

                            String thresholdMessage = FormatUtil.getString(clearmessage);
                            if(!thresholdMessage.trim().equals("")) {
                                thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
                            }

                            message = FaultUtil.getString( "am.fault.threshold.clear.message",new Object[] {
                                attributeString,sourceString,
                                FaultUtil.eventTextSplitterString,
                                (valueForValidation+""),
                                FaultUtil.conditionNumericRepHash.get(clearCondition),
                                (matchedClearString.substring(1)),
                                unitsString,
                                matchedThresholdDetails,
                                thresholdMessage } );
                            message = FaultUtil.getString( "am.fault.threshold.clear.message",new Object[] {
                                attributeString,sourceString,
                                FaultUtil.eventTextSplitterString,
                                (valueForValidation+""),
                                FaultUtil.conditionNumericRepHash.get(clearCondition),
                                (clearThreshold+""),
                                unitsString,
                                matchedThresholdDetails,
                                thresholdMessage } );
                            addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"5",message+textToAppend);
                            valToReturn = 5;
                        }
                    }
                    // Already clear: the method returns 5 without posting an event.
                    if(5 == previousSeverity){
                        valToReturn = 5;
                    }
                }
            }else{
                // No pattern conditions were configured for this attribute.
                valToReturn = -1;
            }
		}catch(Exception e){
				AMLog.fatal("FAULT : Exception in Threshold Applier -->  ", e);
				e.printStackTrace();
		}
		return valToReturn;
	}

    /**
     * Tests a string value against one pattern using six case-sensitive codes: CT, DC, QL, NQ, SW
     * and EW. An unknown code returns false. For example, the value disk full with the pattern
     * full matches CT and EW but not SW or QL.
     */
    private boolean doesPatternMatch(String valueForValidation,String condition,String patternToCheck){
        
        boolean toReturn = false;
        if(condition.equals("CT")) // contains
        {
            if(valueForValidation.indexOf(patternToCheck) != -1)
                toReturn = true;
            else
                toReturn = false;
        }
        else if(condition.equals("DC")) // does not contains
        {
            if(valueForValidation.indexOf(patternToCheck) == -1)
                toReturn = true;
            else
                toReturn = false;
        }
        else if(condition.equals("QL")) // equals the specified string
        {
            if(valueForValidation.equals(patternToCheck))
                toReturn = true;
            else
                toReturn = false;
        }
        else if(condition.equals("NQ")) // Not equal to the specified string
        {
            if(!valueForValidation.equals(patternToCheck))
                toReturn = true;
            else
                toReturn = false;
        }
        else if(condition.equals("SW")) // StartsWith
        {
            if(valueForValidation.startsWith(patternToCheck))
                toReturn = true;
            else
                toReturn = false;
        }
        else if(condition.equals("EW")) // EndsWith
        {
            if(valueForValidation.endsWith(patternToCheck))
                toReturn = true;
            else
                toReturn = false;
        }
        return toReturn;
    }


	/**
	  * The following method is just a wrapper method to provide the 
	  * status of the resource for file monitoring
	  */
	public String[] getStatusForFileMonitor(int resourceID,int attributeID) {
		// Returns the same two-element array as getPreviousSeverityAndMessage: the severity as a
		// string ("-1" when none) and the message.
		String[] status = getPreviousSeverityAndMessage(resourceID,attributeID);
		return status;
	}

	/**
	  * returns the string array containing previous severity and mesage of the attribute
	  */
	private String[] getPreviousSeverityAndMessage(int resourceID,int attributeID) {
		// The defaults are the severity "-1" and an empty message. If the latest-event lookup
		// returns null, the NullPointerException is caught and logged and the defaults are
		// returned.
		String[] forReturn = {"-1",""};
		HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
		try {
			// Each value is whatever the map holds for its key. Callers parse the severity with
			// Integer.parseInt, so it must be a numeric string.
			forReturn[0] = latestEvent.get("SEVERITY"); // the event object's severity will be -1 if there is no previous status
			forReturn[1] = latestEvent.get("MESSAGE");
		}catch(Exception ee){
			AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message"+ee);
		}
		return forReturn;
	}
    

	/**
	  * The following method is used for testing purpose.. for the above method..
	  */
	public static void main(String[] args) throws Exception
	{
		// Exactly three arguments are required: resource id, attribute id and value. Any other
		// count prints usage and exits.
		if(args.length != 3)
		{
			System.out.println("Usage : java <classname> <resourceID> <attributeID>");
			System.exit(0);
		}
  		int resourceID = Integer.parseInt(args[0]);
		int attributeID = Integer.parseInt(args[1]);
		int value = Integer.parseInt(args[2]);
		// Builds a dedicated pool instead of using the shared instance, so the applier can run
		// outside the server.
		AMConnectionPool pool = AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13306/AMDB","root","","org.gjt.mm.mysql.Driver");
		long start = System.currentTimeMillis();
		AMThresholdApplier thresholdapplier = new AMThresholdApplier(pool);
		// The int value widens to long, so the long overload is chosen rather than the double one.
		// This runs the full resource lookup and evaluation.
		System.out.println(" Return value..."+thresholdapplier.applyThreshold(resourceID,attributeID,value,System.currentTimeMillis()));
		long end = System.currentTimeMillis();
		// Prints the elapsed time in milliseconds for one evaluation.
		System.out.println(" Time to apply Threshold "+(end-start)); 
	}
}
