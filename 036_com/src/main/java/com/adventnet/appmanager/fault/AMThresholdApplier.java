/*
 * Checks a collected value for a resource attribute against critical, warning and clear conditions
 * and, once a severity is confirmed, builds an event and passes it to FaultUtil.addEvent. Numeric
 * values go through the applyThreshold overloads: the four-argument form screens the threshold
 * cache and looks up the resource's display name and type, then the six-argument form takes fixed
 * availability conditions or cached attribute thresholds and tests critical, then warning, then
 * clear. A match counts only after enough consecutive polls are recorded in
 * AM_CONSECUTIVE_POLLSDATA, and an event is added only when the severity differs from that of the
 * latest event. String and float values take the same route through applyPatternMatcher, with
 * thresholds read from the database. The textToAppend field carries extra event text from the
 * overloads that set it into the next evaluation, so calls that overlap on one instance would mix
 * their text.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.eventdb.Event;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class takes a resource id, attribute id and collected value, checks the value
 * against the configured critical, warning and clear thresholds and adds an event of
 * the matched severity through FaultUtil.
 */
public class AMThresholdApplier {

	/**
	 * Extra text added to the end of the event message. The overloads that take textToAppendArg
	 * set it, the six-argument applyThreshold and applyThresholdForAnomaly read it, and it is
	 * reset to empty after the six-argument evaluation and on several early returns so it does not
	 * reach a later call.
	 */
	private String textToAppend = "";

	/**
	 * Used for every query and update in this class; the no-argument constructor fills it from
	 * AMConnectionPool.getInstance().
	 */
	private AMConnectionPool pool = null;
	
	/**
	 * Returns a Threshold Applier instance that uses the connectionpool'
	 * passed as arguments
	 * @param poolArg The connection pool to use for database operations
	 */
	public AMThresholdApplier(AMConnectionPool poolArg) {
		pool = poolArg;
	}

	/**
	 * Returns a Threshold Applier instance that uses the 
	 * default connection pool
	 *
	 */
	public AMThresholdApplier() {
		this(AMConnectionPool.getInstance());
	}

	/**
	 * The long cast truncates toward zero before any comparison, so 80.9 is checked as 80 and does
	 * not match a GT 80 threshold, and -2.7 becomes -2.
	 */
	public int applyThreshold(int resourceID, int attributeID, double valueForValidation, long dataCollectionTime) {
		return applyThreshold(resourceID,attributeID, (long)(valueForValidation), dataCollectionTime);
	}

	/**
	 * This method checks for threshold match corresponding to the resourceID, attributeID
	 * and the valueForValidation
	 * </BR> The match is done on the complete value passed.
	 * @param resourceID The ID of the managed resource
	 * @param attributeID The ID of the attribute whose threshold needs to checked
	 * @param valueForValidation The value to use for checking
	 * @param dataCollectionTime The time when the value was collected
	 * @param textToAppendArg The text to append to the text field of event that will be sent to Event Server
	 * @return int
	 */
	public int applyThreshold(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String textToAppendArg) {
		// Stored on the instance rather than passed down; the six-argument overload appends it to
		// the event message and then clears it.
		this.textToAppend = textToAppendArg;
		return applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime);
	}
	
	/**
	 * This method checks for threshold match corresponding to the resourceID, attributeID
	 * and the valueForValidation
	 * </BR> The match is done on the complete value passed.
	 * @param resourceID The ID of the managed resource
	 * @param attributeID The ID of the attribute whose threshold needs to checked
	 * @param valueForValidation The value to use for checking
	 * @param dataCollectionTime The time when the value was collected
	 * @param textToAppendArg The text to append to the text field of event that will be sent to Event Server
	 * @param sourceString source description for that the event will be added
	 * @param resourceType resourcetype for adding the event 
	 * @return int
	 * 
	 */
	public int applyThreshold(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String textToAppendArg, String sourceString, String resourceType) {
		// The caller supplies the source string and resource type here, so the AM_ManagedObject
		// lookup and cache screening of the four-argument overload are skipped.
		this.textToAppend = textToAppendArg;
		return applyThreshold(resourceID,attributeID,valueForValidation,dataCollectionTime,sourceString,resourceType);
	}	
	
	/**
	 * This method checks for threshold match corresponding to the resourceID, attributeID
	 * and the valueForValidation
	 *
	 * @param resourceID The ID of the managed resource
	 * @param attributeID The ID of the attribute whose threshold needs to checked
	 * @param valueForValidation The value to use for checking
	 * @param dataCollectionTime The time when the value was collected
	 * @return int
	 *
	 */
	public int applyThreshold(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime) {
		// Stays -1 when no threshold is configured, the resource row is missing or the lookup
		// below fails.
		int valToReturn = -1;
		
		// This block only screens; an exception in it is printed and evaluation still continues to
		// the resource lookup below.
		try {
			// See whether an entry is present for the checking above in the threshold table
			String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
			// Index 0 of the attribute details is the numeric attribute type, which selects how
			// thresholds are applied; indexes 1 to 3 are the display string, units and name.
			int attributeType = Integer.parseInt(attributeDetails[0]);
			String attributeString = attributeDetails[1];
			String unitsString = attributeDetails[2];
			String attributeName = attributeDetails[3];
			// Key form is resourceID_attributeID, so resource 10001 and attribute 702 give
			// "10001_702", the same form later used as the event entity.
			String entity = resourceID+"_"+attributeID;
			// These named attributes report a severity code directly instead of a value to
			// compare, so they bypass the cache check and the six-argument overload sends the
			// value as the event severity.
			if( attributeName.equalsIgnoreCase("SAPSystemErrors") || attributeName.equalsIgnoreCase("EventLogRuleMatched") || attributeName.equalsIgnoreCase("ReplicationStatus") || attributeName.equalsIgnoreCase("JobStatus") || attributeName.equalsIgnoreCase("Job Skip")|| attributeName.equalsIgnoreCase("Error"))
			{
				AMLog.info("attribute " + attributeString + " is not cached, hence it is eliminated from checking cache thresholds."); 
			}
			else{
				// For type 0 attributes, no cached threshold configuration means there is nothing
				// to check, so -1 is returned without any database query and the appended text is
				// dropped.
				if(0 == attributeType) {
					if(AMCacheHandler.getThresholdConfiguration(entity) == null) {
						this.textToAppend = "";
						return valToReturn;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			// The display name becomes the event source text and the type selects the event group;
			// resourceID is an int, so the concatenated SQL holds a plain numeric literal.
			ResultSet moDispResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE from  AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID);
			// With no matching resource row the six-argument evaluation never runs and -1 is
			// returned.
			if(moDispResult.next()) {
				String sourceStringArg = moDispResult.getString("RESOURCEDISP");
				String resourceTypeArg = moDispResult.getString("RESTYPE");
				valToReturn = applyThreshold(resourceID,attributeID,valueForValidation,dataCollectionTime,sourceStringArg,resourceTypeArg);
			}
			pool.closeStatement(moDispResult);
		} catch (Exception e) {
			AMLog.fatal("FAULT : Exception in Threshold Applier",e);
			e.printStackTrace();
		}
		
		return valToReturn;
	}
	/**
	 * Adds an event with the given value as its severity when that value differs from the previous severity
	 * @param resourceID
	 * @param attributeID
	 * @param valueForValidation
	 * @param dataCollectionTime
	 * @param sourceString
	 * @return
	 */
	public int applyThresholdForAnomaly(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String sourceString)  {
		// Returns -1 only when an exception is thrown; otherwise it returns the given value as the
		// severity whether or not an event was added.
		int valToReturn = -1;
		try {
			// Stays empty if the resource row is missing, and the empty type is then passed to
			// FaultUtil for the event group.
			String resourceType = ""; 
			ResultSet moDispResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE from  AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID);
			if(moDispResult.next()) {
				 moDispResult.getString("RESOURCEDISP");
				 resourceType = moDispResult.getString("RESTYPE");
			}
			pool.closeStatement(moDispResult);
			int constant = 0;
			String matchedThresholdDetails = "";
			String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
			constant = Integer.parseInt(attributeDetails[0]);
			String attributeString = attributeDetails[1];
			String unitsString = attributeDetails[2];
			String attributeName = attributeDetails[3];
			// Index 4 of the attribute details is read only here; the other indexes follow the
			// same layout as in applyThreshold.
			String ATYPE = attributeDetails[4];
			String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID, attributeID);
			int previousSeverity = 0;
			/* a previous severity of -1 (unknown) is treated as 0 */
			if (prevStatusDetails[0].equals("-1")) {
				previousSeverity = 0;
			} else {
				previousSeverity = Integer.parseInt(prevStatusDetails[0]);
			}
			
			// The event is built the same way as in addEvent, except that the severity is the
			// passed value itself and the text is the caller's source string followed by
			// textToAppend.
			Properties eventProp = new Properties();
			Event event = new Event();
			eventProp.put("node", "");
			eventProp.put("source", ""+resourceID);
			eventProp.put("category", ""+attributeID);
			eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, constant));
			eventProp.put("entity", resourceID+"_"+attributeID);
			eventProp.put("time", String.valueOf(dataCollectionTime));
			// The value is used as the severity code, so callers pass a code such as 1, 4 or 5
			// rather than a measurement.
			eventProp.put("severity", String.valueOf(valueForValidation));
			eventProp.put("text", sourceString+this.textToAppend);
			event.setProperties(eventProp);
			System.out.println("**************the text is ============>" + sourceString+this.textToAppend);

			// Example: previous 5 and value 5 adds nothing but still returns 5; with no previous
			// event the severity counts as 0, so value 1 adds an event.
			if(previousSeverity != valueForValidation){
				FaultUtil.addEvent(event,constant,resourceType);
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			return valToReturn;
		}
		
		return (int) valueForValidation;
	}
	/**
	 * This method checks for threshold match corresponding to the resourceID, attributeID
	 * and the valueForValidation
	 *
	 * @param resourceID The ID of the managed resource
	 * @param attributeID The ID of the attribute whose threshold needs to checked
	 * @param valueForValidation The value to use for checking
	 * @param dataCollectionTime The time when the value was collected
	 * @param sourceString short description for the event
	 * @param resourceType resource type for adding the specific event
	 * @return int
	 */
	public int applyThreshold(int resourceID, int attributeID, long valueForValidation, long dataCollectionTime,String sourceString,String resourceType) {
		// Returns 1, 4 or 5 for a critical, warning or clear result, the value itself for the
		// direct-severity attributes, and -1 when nothing matches, no threshold exists or an
		// exception occurs.
		int valToReturn = -1;
		
		try {
			int constant = 0;
			String matchedThresholdDetails = "";
			String[] attributeDetails = DBUtil.getAttributeDetails(attributeID);
			// attributeDetails is checked for null only here; the other overloads index it
			// directly and rely on their catch blocks.
			if ( attributeDetails == null)
			{
				 AMLog.info("applyThreshold failed since attributeDetails cannot be obtained for resourceID : "+resourceID+"attributeID:"+attributeID);
				 return valToReturn;
			}

			constant = Integer.parseInt(attributeDetails[0]);
			String attributeString = attributeDetails[1];
			String unitsString = attributeDetails[2];
			String attributeName = attributeDetails[3];
			String entity = resourceID+"_"+attributeID;
			
			if( attributeName.equalsIgnoreCase("SAPSystemErrors") || attributeName.equalsIgnoreCase("EventLogRuleMatched") || attributeName.equalsIgnoreCase("ReplicationStatus") || attributeName.equalsIgnoreCase("JobStatus") || attributeName.equalsIgnoreCase("Job Skip")|| attributeName.equalsIgnoreCase("Error"))
			{
				// for these attributes the collected value is used directly as the event severity
				String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID);
				// Parsed straight from the latest event; when no event exists the helper returns
				// "-1", so any value differs and an event is added.
				int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
				
				Properties eventProp = new Properties();
				Event event = new Event();
				eventProp.put("node", "");
				eventProp.put("source", ""+resourceID);
				eventProp.put("category", ""+attributeID);
				eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, constant));
				eventProp.put("entity", resourceID+"_"+attributeID);
				eventProp.put("time", String.valueOf(dataCollectionTime));
				eventProp.put("severity", String.valueOf(valueForValidation));
				// Unlike applyThresholdForAnomaly, the text here is only the appended text,
				// without the source string.
				eventProp.put("text", this.textToAppend);
				event.setProperties(eventProp);

				if(previousSeverity != valueForValidation){
					FaultUtil.addEvent(event,constant,resourceType);
				}
				// The test uses the previous severity, so when the last event was critical (1) or
				// warning (4), actions for type 0 attributes run again on every call with the
				// repeat flag set, even right after an event for a new severity was added.
				if(   (1 == previousSeverity || 4 == previousSeverity) && constant == 0 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES){
					try {
						AMActionExecuter.executeAction(resourceID, attributeID, previousSeverity, this.textToAppend);
					} catch (Exception ee) {
						AMLog.debug("FAULT : Exception when executing repetitive actions for SAP");
						ee.printStackTrace();
					}
				}
				// Direct-severity attributes leave here, skipping threshold conditions and
				// consecutive poll counting entirely.
				this.textToAppend = "";
				return (int)valueForValidation;
			}
			
			String message = "";
			// The conditions stay null unless the attribute type is 0 or 1, and a null critical
			// condition leads to -1 at the end.
			String criticalCondition = null,warningCondition = null,clearCondition = null;
			long criticalThreshold = 0L,warningThreshold = 0L,clearThreshold = 0L;
			String clearmessage = null,warningmessage = null,criticalmessage = null;
			// Global consecutive-poll defaults for critical (1), warning (4) and clear (5); each
			// branch below may override them per resource.
			int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
			
			// Availability uses fixed EQ conditions: value 0 is critical, 3 is warning and 1 is
			// clear, so any other value matches none of them and -1 is returned.
			if( constant == 1 ) { //Applying Threshold for availability attribute
				
				// Fixed threshold values for availability
				message = "";
				criticalCondition = "EQ";
				criticalThreshold = 0l;
				warningCondition = "EQ";
				warningThreshold = 3l;
				clearCondition = "EQ";
				clearThreshold = 1l;
				criticalmessage = "";
				warningmessage = "";
				clearmessage = "";
				
				// For attributes other than 3151, per-resource critical and clear retry counts
				// come from AM_RETRIES_CONFIG; a stored -1 keeps the global default, and the
				// warning count is not read from this table.
				if(attributeID != 3151 ) //Getting Retry Values from AM_RETRIES_CONFIG table for availablity attribute
				{	
					ResultSet rres = pool.executeQueryStmt("select CRITICAL_RETRIES,CLEAR_RETRIES from AM_RETRIES_CONFIG where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
					if(rres.next()) {
						if(rres.getInt(1) != -1 )
							criticalRetriesVal = rres.getInt(1);
						if(rres.getInt(2) != -1 )
							clearRetriesVal = rres.getInt(2);
					}
					pool.closeStatement(rres);
				}				
				
				// Down handling runs before the comparisons, so the gateway, host and
				// dependent-device checks can stop or change the event.
				if(valueForValidation == 0) { // Resource is DOWN
				
				int gatewayPingStatus = -1;
					// The gateway status is checked only when the check is enabled and FaultUtil
					// treats the resource type as monitor level; otherwise it stays -1 and has no
					// effect.
					if(FaultUtil.GATEWAY_CHECK_ENABLED && FaultUtil.isMonitorLevelResource(resourceType)) {
						gatewayPingStatus = FaultUtil.updateAndProvideGatewayStatus(false); //Check gateway status
					}
					
					// The poll count is not updated on this return.
					if(gatewayPingStatus == 1) { //If the Gateway is DOWN
						this.textToAppend = "";
						return 1; //Don't create Event
					}

				// For these listed monitor types the host is pinged, and when isSystemUp reports 1
				// the critical message is replaced by the host-down text.
				if( resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") 
					 || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("PHP") || resourceType.equals("IIS-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") ||resourceType.equals("MSSQL-DB-server") ||resourceType.equals("SYBASE-DB-server")||resourceType.equals("DB2-server") || resourceType.equals("WEBLOGIC-Integration")){ //Applying systemStatus Check for the following monitor types
					int systemStatus = isSystemUp(resourceID); //Checking whether the resource's host is UP . 
					if( systemStatus != -1 && systemStatus == 1 ) // If DOWN . Add msg "Monitor is Down Due to Host Down" in User Message.
						 criticalmessage = FaultUtil.getString("am.fault.threshold.monitordownduetohostdown.message");
					}
					// Keyed by the resource ID as a string; a null map means no dependent device
					// is configured for this resource.
					HashMap<String,String> dependentDeviceInfo = DependentDeviceUtil.getInstance().getDependentDeviceInfo(resourceID+"");
					if(dependentDeviceInfo != null) {
						boolean isSuppressAlert = Boolean.parseBoolean(dependentDeviceInfo.get("isSuppressAlert"));
						String eventMsg = (String) dependentDeviceInfo.get("message");
						// With suppression set, the down value is evaluated again as 1, the
						// availability clear value, with the clear-alert text. So a down resource
						// is reported through the clear branch (severity 5 once the polls allow
						// it), and any earlier appended text is replaced.
						if(isSuppressAlert) {
							return applyThreshold(resourceID, attributeID, 1L, dataCollectionTime, FormatUtil.getString("am.webclient.dependentDeviceo.clear.alert"));
						}
						if(eventMsg != null) {
							// The device message is appended to the critical message, which is
							// empty or the host-down text, and the caller's appended text is
							// cleared so it is left off this event.
							criticalmessage = criticalmessage + eventMsg; 
							this.textToAppend = "";
						}
					}
				}
			}
			else if(constant == 0) { //Applying Threshold for Attribute 
				// Cached values are strings parsed to long and int below; a value that does not
				// parse throws into the catch block, so the result is -1.
				HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);
				if(thresholdInfo == null) 
				{
					this.textToAppend = "";
					return valToReturn;
				}
				message = "";
				criticalCondition = (String)thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
				criticalThreshold = Long.parseLong((String)thresholdInfo.get("CRITICALTHRESHOLDVALUE"));
				criticalmessage = (String)thresholdInfo.get("CRITICALTHRESHOLDMESSAGE");
				warningCondition = (String)thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
				warningThreshold = Long.parseLong((String)thresholdInfo.get("WARNINGTHRESHOLDVALUE"));
				warningmessage = (String)thresholdInfo.get("WARNINGTHRESHOLDMESSAGE");
				clearCondition = (String)thresholdInfo.get("INFOTHRESHOLDCONDITION");
				clearThreshold = Long.parseLong((String)thresholdInfo.get("INFOTHRESHOLDVALUE"));
				clearmessage = (String)thresholdInfo.get("INFOTHRESHOLDMESSAGE");
				// A configured -1 for any of the three poll counts falls back to the global
				// default just below.
				criticalRetriesVal = Integer.parseInt((String)thresholdInfo.get("CRITICAL_POLLSTOTRY"));
				warningRetriesVal = Integer.parseInt((String)thresholdInfo.get("WARNING_POLLSTOTRY"));
				clearRetriesVal = Integer.parseInt((String)thresholdInfo.get("CLEAR_POLLSTOTRY"));
				
				if(criticalRetriesVal == -1) {
					criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
				}
				
				if(warningRetriesVal == -1) {
					warningRetriesVal =  FaultUtil.getConsecutivePollsAllowedForSeverity(4);
				}
				if(clearRetriesVal == -1) {
					clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
				}
				// Builds a summary of all three configured thresholds for the event text;
				// conditionNumericRepHash maps each condition code to its display form.
				matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",new Object[] {FaultUtil.eventTextSplitterEnd, FaultUtil.conditionNumericRepHash.get(criticalCondition),""+criticalThreshold,FaultUtil.conditionNumericRepHash.get(warningCondition),""+warningThreshold,FaultUtil.conditionNumericRepHash.get(clearCondition),""+clearThreshold});
			}
			
			// Checks run in order critical, warning, clear and the first match wins: with critical
			// GT 90 and warning GT 80, a value of 95 produces only a critical result.
			if (criticalCondition != null) {
				if(doesThresholdMatch(valueForValidation,criticalCondition,criticalThreshold)) {
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
						
					// The poll counter is the first operand, so it is updated every time critical
					// matches, even when the previous severity is already 1; an event is added
					// only when the count is reached and the severity actually changes.
					if ( updateAndCheckIfPollsMatched(resourceID,attributeID,1,criticalRetriesVal,resourceType) && 1 != previousSeverity ) {
						AMLog.debug("FAULT : Critical severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
						if(constant == 1) {
							// Availability messages carry only the source and critical message,
							// while attribute messages also carry the value, condition, threshold,
							// units, summary and user message.
							message = FaultUtil.getString("am.fault.threshold.availability.critical.message",new Object[] {sourceString,criticalmessage});
						} else {
							// The configured message is resolved through FormatUtil and wrapped in
							// the user-message template only when it is not blank.
							String thresholdMessage = FormatUtil.getString(criticalmessage);
							if(!thresholdMessage.trim().equals("")) {
								 thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
							}
							message = FaultUtil.getString("am.fault.threshold.critical.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(criticalCondition),""+criticalThreshold,unitsString,matchedThresholdDetails,thresholdMessage});
							
						}
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",message+this.textToAppend);
						valToReturn = 1;
					} 
					// While still critical the method returns 1 even if the poll count for this
					// round has not been reached.
					if ( 1 == previousSeverity ) {
						// availability stays critical: add a new event only when the first part of the message has changed
									if(constant == 1) {
										String newMessage = FaultUtil.getString("am.fault.threshold.availability.critical.message",new Object[] {sourceString,criticalmessage});
										newMessage = newMessage + this.textToAppend;
										// The new and latest messages are compared on the part
										// before the first "-->>". If both contain the separator
										// and that part is the same, no event is added, so old
										// "A-->>x" and new "A-->>y" add nothing but "B-->>x" does.
										// Without a separator in both, any difference adds an
										// event.
										HashMap<String, String> lastEvent = (HashMap<String, String>) FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
										String oldMsg = lastEvent.get("MESSAGE");
										String node1[] = oldMsg.split("-->>");
										String node2[] = newMessage.split("-->>");
										boolean check = true;
										if( (oldMsg.indexOf("-->>") != -1) && (newMessage.indexOf("-->>") != -1 ))
										{
											if( node1[0].equals(node2[0]) ) {
												check = false;
											}
											else
												check = true;
										}
										if( !lastEvent.get("MESSAGE").equals(newMessage) && check )
										{
											 newMessage = FaultUtil.getString("am.fault.threshold.availability.critical.message",new Object[] {sourceString,criticalmessage});
											 addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",newMessage+this.textToAppend);
											 valToReturn = 1;
										}	
									}
						valToReturn = 1;
						// Repeat actions get the previous event's message as their text;
						// availability, attribute and pattern types each depend on their own
						// repeat flag.
						if( (constant == 1 && FaultUtil.REPEAT_ACTIONS_FOR_AVAILABILITY) 
								|| (constant == 0 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES)
								|| (constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES)) {
							try {
								AMActionExecuter.executeAction(resourceID,attributeID,1,messageForAction);
							} catch (Exception ee) {
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
				} else if(doesThresholdMatch(valueForValidation,warningCondition,warningThreshold)) {
					// Same steps as the critical branch with severity 4, except that repeat
					// actions run only for type 0 and there is no message-change check.
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
					
					if ( updateAndCheckIfPollsMatched(resourceID,attributeID,4,warningRetriesVal,resourceType) && 4 != previousSeverity ) {
						AMLog.debug("FAULT : Warning severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
						String thresholdMessage = FormatUtil.getString(warningmessage);
						if(!thresholdMessage.trim().equals("")) {
							 thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
						}
						message = FaultUtil.getString("am.fault.threshold.warning.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(warningCondition),""+warningThreshold,unitsString,matchedThresholdDetails,thresholdMessage});
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"4",message+this.textToAppend);
						valToReturn = 4;
					} 
					// The method returns 4 while the severity stays at warning, whether or not an
					// event was added in this round.
					if ( 4 == previousSeverity ) {
						valToReturn = 4;
						if(constant == 0 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES){
							try {
								AMActionExecuter.executeAction(resourceID,attributeID,4,messageForAction);
							} catch (Exception ee) {
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
				 } else if(doesThresholdMatch(valueForValidation,clearCondition,clearThreshold)) {
					// Clear branch: severity 5 is added only after the clear poll count is met and
					// when the previous severity differs.
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
					
					if ( updateAndCheckIfPollsMatched(resourceID,attributeID,5,clearRetriesVal,resourceType) && 5 != previousSeverity ) {
						AMLog.debug("Fault : Clear severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
						if(constant == 1)
							message = FaultUtil.getString("am.fault.threshold.availability.clear.message",new Object[] {sourceString,clearmessage});
						else {
							String thresholdMessage = FormatUtil.getString(clearmessage);
							if(!thresholdMessage.trim().equals("")) {
								// A resolved clear message that reads "null" is replaced by the
								// default text "Clear Alert Message" before it is wrapped.
								if(thresholdMessage.trim().equals("null"))
									thresholdMessage = "Clear Alert Message";
								 thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
							}
							message = FaultUtil.getString("am.fault.threshold.clear.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(clearCondition),""+clearThreshold,unitsString,matchedThresholdDetails,thresholdMessage});
						}
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"5",message+this.textToAppend);
						valToReturn = 5;
					} 
					// A clear that repeats simply returns 5; no actions are run again for clear.
					if ( 5 == previousSeverity ) {
						valToReturn = 5;
					}
				 }
			 } else {
			 	// This is reached when the attribute type is neither 0 nor 1, so no conditions
			 	// were loaded.
			 	valToReturn = -1;
			 }
		} catch (Exception e) {
			AMLog.fatal("FAULT : Exception in Threshold Applier -->  ",e);
			e.printStackTrace();
		}
		// Reached after every path that does not return early, including a caught exception, so
		// the appended text never carries over from such a call.
		this.textToAppend = "";
		return valToReturn;
	}

	/**
	 * Builds the event properties with the entity form resourceID_attributeID. Exceptions from
	 * FaultUtil.addEvent are printed and not passed on, so callers set their return value even if
	 * the event was not added.
	 */
	public void addEvent(String resourceID,String attributeID,String resourceType,int constant,String dataCollectionTime,String severity,String text) {
		Properties eventProp = new Properties();
		Event event = new Event();
		eventProp.put("node", "");
		eventProp.put("source", ""+resourceID);
		eventProp.put("category", ""+attributeID);
		eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, constant));
		eventProp.put("entity", ""+resourceID+"_"+attributeID);
		eventProp.put("time", String.valueOf(dataCollectionTime));
		eventProp.put("severity", severity);//NO I18N
		eventProp.put("text", text);
		event.setProperties(eventProp);
		try {
			FaultUtil.addEvent(event,constant,resourceType);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * This method takes care of comparisons, when the value to check on is of integer data
     */
	public boolean doesThresholdMatch(long valueForValidation,String criticalCondition,long criticalThreshold) {
		// Widens both numbers to double; the result is exact for magnitudes up to 2^53, so typical
		// counters compare the same as with long.
		return doesThresholdMatch((double) valueForValidation, criticalCondition, (double) criticalThreshold);
	}

    /**
     * Condition codes are EQ, NE, GT, LT, LE and GE. An unknown code returns false and a null code
     * throws NullPointerException. Example: value 95 with GE 95 is true and with GT 95 is false.
     */
    public boolean doesThresholdMatch(double valueForValidation,String criticalCondition,double criticalThreshold) {
		
        if(criticalCondition.equals("EQ")) {
                if(valueForValidation == criticalThreshold) {
                        return true;
                }
        } 
       else if(criticalCondition.equals("NE")) {
                if(valueForValidation != criticalThreshold) {
                        return true;
                }
        } else if(criticalCondition.equals("GT")) {
                if(valueForValidation > criticalThreshold) {
                        return true;
                }
        } else if(criticalCondition.equals("LT")) {
                if(valueForValidation < criticalThreshold) {
                        return true;
                }
        } else if(criticalCondition.equals("LE")) {
                if(valueForValidation <= criticalThreshold) {
                        return true;
                }
        } else if(criticalCondition.equals("GE")) {
                if(valueForValidation >= criticalThreshold) {
                        return true;
                }
		}
		return false;
	}
    
    /**
     * Returns true once the given severity has been seen on pollsAllowed consecutive calls for
     * this resource and attribute, keeping one row in AM_CONSECUTIVE_POLLSDATA with the last
     * severity and its count.
     */
    private boolean updateAndCheckIfPollsMatched(int resourceID,int attributeID,int latestSeverity,int pollsAllowed,String resourceType) throws Exception {
        //this method will keep updating the table as long as it doesnt reach bucket
    	//OpManager resources are not subject to consecutive poll checks
    	if(resourceType.indexOf("OpManager") == -1)
    	{
    		// A poll count of 1 confirms at once. The stored row is deleted when any of the three
    		// global counts is at least 1, so a later count starts fresh.
    		if(pollsAllowed == 1) {
    			 int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
   			  int warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
   			  int clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
   			  
   			  if( criticalRetriesVal >= 1 || warningRetriesVal >= 1 || clearRetriesVal >=1 ) {		
   				String delQuery = "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
   				pool.executeUpdateStmt(delQuery);
   			}
   		   return true;
   		}
   		
   		ResultSet pollsSet = pool.executeQueryStmt("select SEVERITY,POLLSCOMPLETED from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);
   		if(pollsSet.next()) {
   			int severityInDB = pollsSet.getInt("SEVERITY");
   			int pollsCompleted = pollsSet.getInt("POLLSCOMPLETED");
   			pool.closeStatement(pollsSet);
   			// Trace with pollsAllowed 3: the first critical call inserts a count of 1 and returns
   			// false, the second updates it to 2 and returns false, the third updates it to 3 and
   			// returns true, and the fourth sees 3 >= 3 and returns true without an update.
   			if(severityInDB == latestSeverity) {
   				if(pollsCompleted >= pollsAllowed) {
   					return true;
   				}
   				//update the poll count and return true once it reaches the polls allowed for that severity
   				int currentPollNumber = pollsCompleted + 1;
   				String qq = "update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED="+currentPollNumber+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
   				if(currentPollNumber == pollsAllowed) {
   					pool.executeUpdateStmt(qq);
   					return true;
   				}
   				pool.executeUpdateStmt(qq);
   			} else {
   				// A different severity resets the row to the new severity with a count of 1 and
   				// returns false, so a warning between two criticals restarts the critical count.
   				pool.executeUpdateStmt("update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED=1,SEVERITY="+latestSeverity+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
   			}
   		} else {
   			pool.closeStatement(pollsSet);
   			// The first sighting inserts a count of 1 and returns false; with pollsAllowed 0 the
   			// next call sees 1 >= 0 and returns true.
   			pool.executeUpdateStmt("insert into AM_CONSECUTIVE_POLLSDATA (RESOURCEID,ATTRIBUTEID,SEVERITY,POLLSCOMPLETED) values("+resourceID+","+attributeID+","+latestSeverity+",1)");
   		}
   		return false;
    	}
    	else
    	{
    		return true;
    	}
    }
    
    	
	
	/*
	 * Returns -1 if cannot be computed. 1 if InetService is DOWN and 5 if it is up.
	 */
	private int isSystemUp(int resourceIDOfService) {
		// Returns 5 when the ping succeeds, 1 when it fails, and -1 when there is no InetService
		// row or an exception occurs.
		int toReturn = -1;
		try {
			// The host is found by matching the resource's RESOURCENAME to InetService.NAME; only
			// the first row is used.
			ResultSet ifResult = pool.executeQueryStmt("select InetService.TARGETNAME from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceIDOfService+" and AM_ManagedObject.RESOURCENAME=InetService.NAME");
			if(ifResult.next()) {
				String hostToPing = ifResult.getString(1);
				AppManagerPing pingTest = new AppManagerPing();
				// The ping's "result" property is read as a boolean, so a missing or non-"true"
				// value counts as down and returns 1.
				Properties result = AppManagerPing.ping(hostToPing, PingTestConstants.PING_RETRIES);
				boolean up = new Boolean(result.getProperty("result")).booleanValue();
				if(up) { //system is up. So do nothing
					toReturn = 5; //CL
				} else {
					toReturn = 1; //CR
				}
			}
			pool.closeStatement(ifResult);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Returns a map with "isMatched" as a Boolean and "matchedString" holding each matched token
	 * after a comma. Example: value "error in b,c" with CT and threshold a,"b,c",d checks a, b,c
	 * and d; only b,c is found, giving ",b,c". An empty threshold gives false and "".
	 */
	public HashMap checkForMatch(String valueForValidation,String condition, String thresholdValue){
		StringTokenizer st = new StringTokenizer(thresholdValue,",");
		boolean matched = false;
		String matchedString="";
		String tokenValueWithComma = "";
		HashMap result = new HashMap();
		int i=0;
		while(st.hasMoreTokens()){
			String tokenValue = st.nextToken();
			// A token containing a quote opens a pair that closes at the next quote, in the same
			// token or a later one, and the tokens are rejoined with their commas. Example: for a,"b,c",d the tokens
			// "b and c" are rejoined, and the first character and the trailing quote and comma are
			// cut to give b,c. So a, b,c and d are checked. A quoted value still open at the end
			// is never checked.
			if(tokenValue.indexOf("\"")!=-1 || i==1){
				tokenValueWithComma+=tokenValue+","; 
				if(tokenValue.indexOf("\"")!=-1) i++;
				if(tokenValue.indexOf("\"")!=tokenValue.lastIndexOf("\"")) i++;
				if(i!=2){
					continue;
				}
			}
			i=0;
			if(!tokenValueWithComma.trim().equals("")){
				// For a plain token the buffer is empty, so the token is used as it is; only a
				// rejoined quoted value is cut.
				tokenValue = (tokenValueWithComma).substring(1,tokenValueWithComma.length()-2);
			}
			if(doesPatternMatch(valueForValidation,condition,tokenValue)){
				matchedString += "," + tokenValue;
				matched = true;
			}
			tokenValueWithComma = "";
		}
		// The Boolean is stored autoboxed and callers cast it back.
		result.put("isMatched",matched);
		result.put("matchedString",matchedString);
		return result;
	}	
	
	/**
	 * Passes true so the collected value stays in the event message.
	 */
	public int applyPatternMatcher(int resourceID,int attributeID,String valueForValidation,long dataCollectionTime, String textToAppendArg) {
		return applyPatternMatcher(resourceID,attributeID,valueForValidation,dataCollectionTime,textToAppendArg,true);
	}
	
	/**
	 * The string form of threshold checking for attribute types 3 (pattern) and 7 (float range).
	 * It returns 1, 4 or 5 like the numeric path, or -1, and takes its extra text from
	 * textToAppended rather than the instance field.
	 */
	public int applyPatternMatcher(int resourceID,int attributeID,String valueForValidation,long dataCollectionTime, String textToAppended,boolean appendOuput) {
		int valToReturn = -1;
		try {
			// If the lookup below finds no row, the type stays 3, so pattern thresholds are still
			// looked up with an empty source and resource type.
			int constant = 3;
			String attributeString = "",unitsString = " ";
			String matchedThresholdDetails = "";
			String sourceString = "";
			String resourceType = "";
			
			// Joins the resource with its attribute definition through the resource type, giving
			// display names, units and the attribute type in one query.
			ResultSet consResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE,AM_ATTRIBUTES.DISPLAYNAME ATTRIBUTE,AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE  ATTRIBTYPE  from  AM_ManagedObject,AM_ATTRIBUTES  where AM_ManagedObject.RESOURCEID="+resourceID+" and AM_ATTRIBUTES.ATTRIBUTEID="+attributeID+" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
			if(consResult.next()) {
				constant =  consResult.getInt("ATTRIBTYPE");
				attributeString = consResult.getString("ATTRIBUTE");
 				String unit = consResult.getString("unit"); 
				// Units get a leading space so the message reads as value then unit; without units
				// it stays a single space.
				if(unit != null)
					unitsString = " "+unit;
				sourceString = consResult.getString("RESOURCEDISP");
				resourceType = consResult.getString("RESTYPE");
			}
			pool.closeStatement(consResult);	
				
			String message = "";
			String criticalCondition = null,warningCondition = null,clearCondition = null;
			String criticalThreshold = "" ,warningThreshold = "" ,clearThreshold = "";
			String clearmessage = null,warningmessage = null,criticalmessage = null;
			int criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int warningRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int clearRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
			
			// Type 7 reads AM_FLOAT_THRESHOLDCONFIG and type 3 reads AM_PATTERNMATCHERCONFIG; any
			// other type leaves the critical condition null and the result -1.
			if(constant == 3 || constant == 7) { //Applying pattern or float range thresholds
				
				String tableName = "";
				if(constant == 7) {
					tableName = "AM_FLOAT_THRESHOLDCONFIG";
				} else {
					tableName = "AM_PATTERNMATCHERCONFIG";
				} 
				
				// The CASE expressions put the global defaults in place of any -1 poll count
				// inside the SQL, matching the fallback used for cached numeric thresholds.
				String patternMatcherQuery = "select CRITICALTHRESHOLDCONDITION,"+tableName+".CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,"+tableName+".WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+tableName+".INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,case when CRITICAL_POLLSTOTRY !=-1 then CRITICAL_POLLSTOTRY else "+criticalRetriesVal+" end,case when  WARNING_POLLSTOTRY !=-1 then WARNING_POLLSTOTRY else "+warningRetriesVal+" end, case when CLEAR_POLLSTOTRY !=-1 then CLEAR_POLLSTOTRY else "+clearRetriesVal+" end from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER,"+tableName+" where AM_THRESHOLDCONFIG.ID="+tableName+".ID and "+tableName+".ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resourceID+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE="+attributeID;
				
				ResultSet result1 = pool.executeQueryStmt(patternMatcherQuery);
				// Only the first mapped configuration row is used.
				if(result1.next()) {
					message = "";
					criticalCondition = result1.getString(1);
					criticalThreshold = result1.getString(2);
					criticalmessage = result1.getString(3);
					warningCondition = result1.getString(4);
					warningThreshold = result1.getString(5);
					warningmessage = result1.getString(6);
					clearCondition = result1.getString(7);
					clearThreshold = result1.getString(8);
					clearmessage = result1.getString(9);
					criticalRetriesVal = result1.getInt(10);
					warningRetriesVal = result1.getInt(11);
					clearRetriesVal = result1.getInt(12);
					matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",new Object[] {FaultUtil.eventTextSplitterEnd, FaultUtil.conditionNumericRepHash.get(criticalCondition),""+criticalThreshold,FaultUtil.conditionNumericRepHash.get(warningCondition),""+warningThreshold,FaultUtil.conditionNumericRepHash.get(clearCondition),""+clearThreshold});
				}
				pool.closeStatement(result1);
			}
			
			if (criticalCondition != null) {
				StringTokenizer st = new StringTokenizer(criticalThreshold,",");
				boolean criticalMatched = false,warningMatched = false,clearMatched = false;
				String matchedCriticalString = "",matchedWarningString ="",matchedClearString = "";
				String tokenValueWithComma = "";
				HashMap criticalHash = null,warningHash = null,clearHash = null;
				
				// Type 3 checks all three token lists on their own, so several may match and the
				// priority below decides. Type 7 parses the strings as doubles and stops at the
				// first match; a value that does not parse throws into the catch block, giving -1.
				if(constant == 3) {
					criticalHash = checkForMatch(valueForValidation,criticalCondition,criticalThreshold);
					warningHash = checkForMatch(valueForValidation,warningCondition,warningThreshold);
					clearHash = checkForMatch(valueForValidation,clearCondition,clearThreshold);
				} else if(constant == 7) {
					if(doesThresholdMatch(new Double(valueForValidation).doubleValue(),criticalCondition,new Double(criticalThreshold).doubleValue())){
						criticalHash = new HashMap();
						criticalHash.put("isMatched",true);
						// The matched string is two spaces so the later substring(1) has a
						// character to drop and leaves a single space instead of throwing on an
						// empty string.
						criticalHash.put("matchedString","  ");
					} else if(doesThresholdMatch(new Double(valueForValidation).doubleValue(),warningCondition,new Double(warningThreshold).doubleValue())){
						warningHash = new HashMap();
						warningHash.put("isMatched",true);
						warningHash.put("matchedString","  ");
					} else if(doesThresholdMatch(new Double(valueForValidation).doubleValue(),clearCondition,new Double(clearThreshold).doubleValue())){
						clearHash = new HashMap();
						clearHash.put("isMatched",true);
						clearHash.put("matchedString","  ");
					}
				}
				if(criticalHash != null && ((Boolean)criticalHash.get("isMatched")).booleanValue()) {
					criticalMatched = ((Boolean)criticalHash.get("isMatched")).booleanValue();
					matchedCriticalString = (String) criticalHash.get("matchedString");
				}
				if(warningHash != null && ((Boolean)warningHash.get("isMatched")).booleanValue()) {
					warningMatched = ((Boolean)warningHash.get("isMatched")).booleanValue();
					matchedWarningString = (String) warningHash.get("matchedString");
				}
				if(clearHash != null && ((Boolean)clearHash.get("isMatched")).booleanValue()) {
					clearMatched = ((Boolean)clearHash.get("isMatched")).booleanValue();
					matchedClearString = (String) clearHash.get("matchedString");
				}
				// With appendOuput false the collected value is left out of the message. When
				// critical or warning matched for attribute 3507, a link built from the value is
				// first added to the extra text.
				if(appendOuput == false){
					if((criticalMatched || warningMatched) && attributeID == 3507) {
						textToAppended = textToAppended + GenURLForHTML.getURLWebService(valueForValidation, String.valueOf(resourceID));
					}
					valueForValidation = "";					
				}
				// Same order as the numeric path: critical wins over warning, and warning wins
				// over clear, whatever matched in the other lists.
				if( criticalMatched ) {
					
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
					if ( updateAndCheckIfPollsMatched(resourceID,attributeID,1,criticalRetriesVal,resourceType) && 1 != previousSeverity) {
						AMLog.debug("FAULT : Critical severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
						String thresholdMessage = FormatUtil.getString(criticalmessage);
						if(!thresholdMessage.trim().equals("")) {
							 thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
						}
						// substring(1) drops the leading comma from the matched tokens.
						message = FaultUtil.getString("am.fault.threshold.critical.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(criticalCondition),""+matchedCriticalString.substring(1),unitsString,matchedThresholdDetails,thresholdMessage});
						// This second formatting replaces the first, so the event shows the full
						// configured threshold list.
						message = FaultUtil.getString("am.fault.threshold.critical.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(criticalCondition),""+criticalThreshold,unitsString,matchedThresholdDetails,thresholdMessage});
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",message+textToAppended);
						valToReturn = 1;
					} 
					if ( 1 == previousSeverity ) {
						valToReturn = 1;
						// Repeat actions for a repeated critical run for both pattern and float
						// types; for a repeated warning only the pattern type runs them.
						if( ( constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES ) 
								|| (constant == 7 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES ) ){
							try {
								AMActionExecuter.executeAction(resourceID,attributeID,1,messageForAction);
							} catch (Exception ee) {
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
				} else if( warningMatched ) {
					// Same steps as the critical branch with severity 4.
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
					
					if ( updateAndCheckIfPollsMatched(resourceID,attributeID,4,warningRetriesVal,resourceType) && 4 != previousSeverity ) {
						AMLog.debug("FAULT : Warning severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
						String thresholdMessage = FormatUtil.getString(warningmessage);
						if(!thresholdMessage.trim().equals("")) {
							 thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
						}
						message = FaultUtil.getString("am.fault.threshold.warning.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(warningCondition),""+matchedWarningString.substring(1),unitsString,matchedThresholdDetails,thresholdMessage});
						message = FaultUtil.getString("am.fault.threshold.warning.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(warningCondition),""+warningThreshold,unitsString,matchedThresholdDetails,thresholdMessage});
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"4",message+textToAppended);
						valToReturn = 4;
					} 
					if ( 4 == previousSeverity ) {
						valToReturn = 4;
						if(constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES){
							try {
								AMActionExecuter.executeAction(resourceID,attributeID,4,messageForAction);
							} catch (Exception ee) {
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
				 } else if( clearMatched ) {
					// Clear branch: severity 5 once its poll count is reached; a repeated clear
					// just returns 5.
					String[] prevStatusDetails = getPreviousSeverityAndMessage(resourceID,attributeID);
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];
					
					if ( updateAndCheckIfPollsMatched(resourceID,attributeID,5,clearRetriesVal,resourceType) && 5 != previousSeverity ) {
						AMLog.debug("Fault : Clear severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")");
						String thresholdMessage = FormatUtil.getString(clearmessage);
						if(!thresholdMessage.trim().equals("")) {
							 thresholdMessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[]{thresholdMessage});
						}
						message = FaultUtil.getString("am.fault.threshold.clear.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(clearCondition),""+matchedClearString.substring(1),unitsString,matchedThresholdDetails,thresholdMessage});
						message = FaultUtil.getString("am.fault.threshold.clear.message",new Object[] {attributeString,sourceString,FaultUtil.eventTextSplitterString,""+valueForValidation,FaultUtil.conditionNumericRepHash.get(clearCondition),""+clearThreshold,unitsString,matchedThresholdDetails,thresholdMessage});
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"5",message+textToAppended);
						valToReturn = 5;
					} 
					if ( 5 == previousSeverity ) {
						valToReturn = 5;
					}
				 }
			 } else {
			 	valToReturn = -1;
			 }
		} catch (Exception e) {
			AMLog.fatal("FAULT : Exception in Threshold Applier -->  ",e);
			e.printStackTrace();
		}
		return valToReturn;
	}

	/**
	 * Codes are CT contains, DC does not contain, QL equals, NQ not equal, SW starts with and EW
	 * ends with; all are case-sensitive and an unknown code returns false. Example: "Disk full"
	 * matches CT "full" but not SW "full".
	 */
	public boolean doesPatternMatch(String valueForValidation,String condition,String patternToCheck) {
		boolean toReturn = false;
		
		if ( condition.equals("CT") ) {
			if(valueForValidation.indexOf(patternToCheck) != -1) {
				toReturn = true;
			}
		} else if ( condition.equals("DC") ) {
			if(valueForValidation.indexOf(patternToCheck) == -1) {
				toReturn = true;
			}
		} else if ( condition.equals("QL") ) {
			if(valueForValidation.equals(patternToCheck)) {
				toReturn = true;
			}
		} else if ( condition.equals("NQ") ) {
			if(!valueForValidation.equals(patternToCheck)) {
				toReturn = true;
			}
		} else if ( condition.equals("SW") ) {
			if(valueForValidation.startsWith(patternToCheck)) {
				toReturn = true;
			}
		} else if ( condition.equals("EW") ) {
			if(valueForValidation.endsWith(patternToCheck)) {
				toReturn = true;
			}
		}

		return toReturn;
	}


	/**
	 * Returns the same two-element array of severity and message from the latest event.
	 */
	public String[] getStatusForFileMonitor(int resourceID, int attributeID) {
		String[] status = getPreviousSeverityAndMessage(resourceID, attributeID);
		return status;
	}



	/**
	 * Returns {severity, message} from the latest event for resourceID_attributeID. If
	 * getLatestEvent returns null, the call throws, the exception is logged at debug level and the
	 * defaults {"-1", ""} are returned; a missing key leaves that slot null.
	 */
	private String[] getPreviousSeverityAndMessage(int resourceID, int attributeID) {
		String[] forReturn = {"-1",""};
		
		HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
		try {
			forReturn[0] = (String) latestEvent.get("SEVERITY");
			forReturn[1] = (String) latestEvent.get("MESSAGE");
		} catch (Exception ee) {
			AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message"+ee);
		}
		return forReturn;
	}

	/**
	 * Runs one numeric evaluation and prints its result and the time taken in milliseconds.
	 */
	public static void main(String args[]) throws Exception { 
		if(args.length != 3) {
			System.out.println("Usage : java <classname> <resourceID> <attributeID>");
			System.exit(0);
		}

		int resourceID = Integer.parseInt(args[0]);
		int attributeID = Integer.parseInt(args[1]);
		int value = Integer.parseInt(args[2]);

		// Uses a new connection pool rather than the shared instance from getInstance.
		AMConnectionPool pool = AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13306/AMDB","root", "", "org.gjt.mm.mysql.Driver"); 
		long start = System.currentTimeMillis();
		AMThresholdApplier thresholdapplier = new AMThresholdApplier(pool);
		// The int value widens to long, so the four-argument long overload runs, including the
		// cache check and resource lookup.
		System.out.println(" Return value..."+thresholdapplier.applyThreshold(resourceID,attributeID,value,System.currentTimeMillis()));
		long end = System.currentTimeMillis();
		System.out.println(" Time to apply Threshold "+(end - start));
	}
}
