/*
 * Records availability and health intervals from events: a row with UPTIME 0 is an open interval,
 * and a later event fills in UPTIME to close it. Availability events go to AM_MO_DowntimeData and
 * health events go to AM_HEALTH_ALERTDATA. The constructor blocks until AM_GLOBALCONFIG marks
 * DEFAULTQUERIESEXECUTED true, then load_attributes fills static lists of attribute ids, which
 * update uses to choose which table, if any, an event belongs to. The static lists and maps are
 * shared by every instance and by the static lookups, and getStatus merges current Alert and Event
 * rows into a Properties keyed by resource and attribute.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventObserver;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMAvailabilityEventListener implements EventObserver{
	/**
	 * Availability attribute ids kept as strings, because update compares them with
	 * Event.getCategory().
	 */
	private static List attributesList = Collections.synchronizedList(new ArrayList());
	/**
	 * Health attribute ids; after load_attributes runs, this list holds "18" as well as the
	 * queried ids.
	 */
	private static List healthattributesList = Collections.synchronizedList(new ArrayList()); 
	/**
	 * Resource type to attribute id string; a later row for the same type replaces an earlier one,
	 * and load_attributes never clears these maps, so entries from earlier loads remain.
	 */
	private static Map restypeavailabityattrMap =  new HashMap();
	private static Map restypehealthattrMap =  new HashMap();
	/**
	 * Builds getStatus keys, for example "42#17" for a severity and "42#17#MESSAGE" for its text.
	 */
	public static final String STATUS_SEPARATOR = "#";
	public static final String MESSAGE_SEPARATOR = "MESSAGE";
	public AMAvailabilityEventListener() 
	{   
	    ResultSet set = null;
        AMConnectionPool cp = AMConnectionPool.getInstance(); 
        boolean defaultqueriesexecuted   = false;
        try{
           // Polls with no time limit; an exception from the query or the sleep ends the wait, and
           // load_attributes runs anyway.
           while(defaultqueriesexecuted == false){

                set = cp.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='DEFAULTQUERIESEXECUTED'");
                if(set.next()){
                    String boolValue = set.getString(1);
                    if(boolValue.equalsIgnoreCase("true")){
                        defaultqueriesexecuted = true;
                    }
                }
                 // The sleep also runs after the flag reads true, so construction takes at least
                 // 500 ms.
                 Thread.sleep(500l);
                closeResultSet(set);
            }
        }catch(Exception exp){
                    AMLog.fatal("DataArchiver : Exception while waiting for DEFAULTQUERIESEXECUTED to be true id " + exp);
                    exp.printStackTrace();
                }
		load_attributes();			
	
	}
    /**
     * Synchronized so two reloads cannot interleave their clears and adds; update reads the lists
     * without this lock.
     */
    public static synchronized void load_attributes(){
    	   ResultSet set = null;
           AMConnectionPool cp = AMConnectionPool.getInstance();
    	   if(attributesList != null){
    		   // Clearing keeps the same list objects, so every holder of a reference sees the
    		   // reload.
    		   attributesList.clear();
    	   }else{
    		   attributesList = Collections.synchronizedList(new ArrayList());
    	   }
    	   if(healthattributesList != null){
    		   healthattributesList.clear();
    	   }else{
    		   healthattributesList = Collections.synchronizedList(new ArrayList());
    	   }
           
    	   try{
               set = cp.executeQueryStmt("select RESOURCETYPE,ATTRIBUTEID from AM_ATTRIBUTES where Attribute='Availability'");
               while(set.next()){
            	   String restype = set.getString(1);
            	   int attributeId = set.getInt(2);
            	   attributesList.add(attributeId + "");
            	   restypeavailabityattrMap.put(restype,attributeId + "");
                }
               closeResultSet(set);
               // Unlike the availability query, this one keeps only resource types listed in
               // AM_ManagedResourceType.
               set = cp.executeQueryStmt("select AM_ATTRIBUTES.RESOURCETYPE,Attributeid from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and Attribute='Health'");
               // Added before the rows are read, so the list contains "18" even when the query
               // returns no rows.
               healthattributesList.add("18");   
               while(set.next()){
                    String restype = set.getString(1);
               	    int attributeId = set.getInt(2);
               	    healthattributesList.add(attributeId + "");
               	    restypehealthattrMap.put(restype,attributeId + "");
               }

               
           }catch(Exception exp){
               AMLog.fatal("DataArchiver : Not able to get the attributes id " + exp);
               exp.printStackTrace();
           }
           // Closes the health result set, or whichever set was in use when an exception was
           // thrown.
           closeResultSet(set);
           if(!ReportUtil.isAttribsForResTypeSet()){
              ReportUtil.loadAllAttributeDetails();
           }
    }
    
    /**
     * The temporary variables point at the same lists, so the id is added to both shared lists.
     * Because update tests attributesList first, such an id is then handled by the availability
     * branch.
     */
    public static void updateAttributesList(String attributeId){
    	List tempAttributesList = attributesList;
    	tempAttributesList.add(attributeId);
    	attributesList = tempAttributesList;
    	
    	List tempHealthAttributesList = healthattributesList;
    	tempHealthAttributesList.add(attributeId);
    	healthattributesList = tempHealthAttributesList;
    }
    

    
	/**
	 * Takes the resource id from the event source and the attribute id from its category, chooses
	 * availability or health handling, and uses the severity to open or close an interval. Events
	 * that match no known attribute, or whose source is not numeric, are dropped with a debug
	 * message.
	 */
	public void update(Event event) throws RemoteException{
	    
	    String entity = event.getEntity();
		new StringTokenizer(entity,"_");		
		String resourceID = null;	
		String attributeID = null;	
		String dueToAvailability = null;
		try {
		  resourceID = event.getSource();	
		  attributeID = event.getCategory();
		}
		catch(NoSuchElementException nse){
	        	AMLog.debug("DataArchiver :  Received an event with entity "+entity+". It does not have underscore in it. hence returnin.");
			return;
		    }
		if(!attributesList.contains(attributeID) && !healthattributesList.contains(attributeID)){
	    	AMLog.debug("AMAvailabilityEventListener: Update Availability status failed for enitity " + entity 
	    			+ " for Severity " + event.getSeverity() );
	    	return; 
	    }
		// The source is spliced unquoted into SQL and later parsed with Long.parseLong, so it must
		// be numeric; a null source passes this check.
		if(resourceID != null && !isNumericId(resourceID)){
	    	AMLog.debug("DataArchiver :  Received an event with non numeric source "+resourceID+" for entity "+entity+". hence returning.");
	    	return;
	    }
		long time = event.getTime();	
		int severity = event.getSeverity(); 
		dueToAvailability = event.getUserProperty("duetoavailability");
		event.getText();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet set = null;
        AMLog.debug("DataArchiver :  Resource ID "+resourceID+" attribute id "+attributeID+" severity "+severity);
		try   									
		{
		    if(attributesList.contains(attributeID)){
			    // Availability uses only severity 1 to open an interval and severity 5 to close
			    // one; other severities change nothing.
			    if(severity == 1)
			    {
				// If an open row exists, the resource is already down, so no second open row is
				// written.
				String query = "select DOWNTIME from AM_MO_DowntimeData where RESID = "+resourceID+" AND UPTIME=0";
				try{
				    set = cp.executeQueryStmt(query);
				    if(set.next()){
				        AMLog.debug("DataArchiver :  Resource ID "+resourceID+" is already down at "+set.getLong(1));
					    return;
				    }
				    // For example, resource 42 going down at time 1000 gives the row (42, 1000, 0,
				    // 1).
				    cp.executeUpdateStmt("insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resourceID+"', '"+time+"', '"+0+"',"+1+")");
			
					AMLog.debug("DataArchiver :  Inserting for resourceID "+resourceID+" : "+time+" for DOWNTIME");
				}catch(Exception exp){
				    AMLog.fatal("DataArchiver : Exception while inserting the down time for Availability ", exp);
				    return;
				}				
			    }
		            else if(severity == 5)
		            {
		            	
		            	// A recovery also removes the resource from
		            	// Constants.availabiltyresourceids.
		            	if(Constants.availabiltyresourceids.contains(resourceID)){
		                    	Constants.availabiltyresourceids.remove(resourceID);
		                }
				// Only the newest open row is read; the update then closes every row of this
				// resource with that same DOWNTIME.
				String query = "select DOWNTIME from AM_MO_DowntimeData where RESID = "+resourceID+" AND UPTIME=0 order by DOWNTIME desc";
				try{
				    	set = cp.executeQueryStmt(query);
				    	if(set.next()){
				    	    long downtime = set.getLong(1);
			    		    String upTimeQuery = "update AM_MO_DowntimeData set UPTIME='"+time+"' where DOWNTIME='"+downtime+"' AND RESID='"+resourceID+"'";
			    		    cp.executeUpdateStmt(upTimeQuery);
			    		    // The same update statement is also passed to
			    		    // EnterpriseUtil.addUpdateQueryToFile.
			    		    EnterpriseUtil.addUpdateQueryToFile(upTimeQuery);
				    	    System.out.println("Inserting for "+resourceID+" : "+time+" for UPTIME");
					    
				    	}
				    	else{
				    	    AMLog.debug("DataArchiver :  Resource ID "+resourceID+" is already up");
				    	    System.out.println("DataArchiver :  Resource ID "+resourceID+" is already up");
					    return;
				    	}
				}catch(Exception exp){
				    // No return here; the method ends through the finally block.
				    AMLog.fatal("DataArchiver : Exception while inserting the up time for Availability ", exp);				
				}		            		            	
		            }
		    }else if(healthattributesList.contains(attributeID)){
		    	
		    	// Health severities are 1 and 4, called critical and warning in the log texts
		    	// below, and 5, which closes an interval.
		    	if(severity == 1){
		            	
			             String query = "select DOWNTIME,SEVERITY from AM_HEALTH_ALERTDATA where RESID = "+resourceID+" AND UPTIME=0";
		                 try{
						    	set = cp.executeQueryStmt(query);
						    	// Only the first open row is examined.
						    	if(set.next()){
						    	   
						    	   long downtime = set.getLong(1);
						    	   int sev = set.getInt("SEVERITY");
						    	   // Warning turning critical: an open row (42, downtime 1000,
						    	   // severity 4) and a critical event at 2000 close that row with
						    	   // UPTIME 2000 and open the row (42, 2000, 0, 1).
						    	   if(sev == 4){
						    		   String upTimeQuery = "update AM_HEALTH_ALERTDATA set UPTIME='"+time+"' where DOWNTIME='"+downtime+"' AND RESID='"+resourceID+"'";
				        		       cp.executeUpdateStmt(upTimeQuery);
				        		       EnterpriseUtil.addUpdateQueryToFile(upTimeQuery);
						    	       System.out.println("Inserting for "+resourceID+" : "+time+" for UPTIME for health status in AM_HEALTH_ALERTDATA");
						    	       insertIntoAM_HEALTH_ALERTDATATable(event);
						    	       AMLog.debug("DataArchiver :  Inserting for resourceID "+resourceID+" : "+time+" for DOWNTIME");
						    	       return;
						    	   }else if(sev == 1){
						    		    AMLog.debug("DataArchiver : in AM_HEALTH_ALERTDATA for Resource ID "+resourceID+" is already critical at "+set.getLong(1));
								        return;   
						    	   }
						    	   else if((sev == 4)||(sev == 5)){
								        return;
						    	   }
							    }
						    	else {
							    	if("18".equals(attributeID)){  // attribute 18: record only while availability (17) is not critical

							    		ArrayList rids = new ArrayList();
						    			rids.add(resourceID);
						    			ArrayList attids = new ArrayList();
						    			attids.add("17");
							    		// The lookup returns the status under the key resourceID +
							    		// "#17"; a missing status reads as null, which is not "1",
							    		// so the health row is inserted.
							    		Properties availabilityProperty = getStatus(rids, attids, false);
							    		String availsevrity = availabilityProperty.getProperty(resourceID + "#17");
							    		if(!"1".equals(availsevrity)){
							    			insertIntoAM_HEALTH_ALERTDATATable(event);
							        		AMLog.debug("DataArchiver :  Inserting for resourceID "+resourceID+" : "+time+" for DOWNTIME");
							    		}
							    		return;
							    		
							    	}else{
							        	// For other health attributes, no row is written when an
							        	// availability downtime row for this resource starts at
							        	// exactly this event's time.
							        	String q1 = "select * from AM_MO_DowntimeData where resid='"+resourceID+"' and DOWNTIME="+time;
							        	boolean isDown = false;
							        	ResultSet set1 = cp.executeQueryStmt(q1);
							        	if(set1.next()){
							                isDown = true;
							        	}
							        	set1.close();
							        	if(!isDown){
								        	insertIntoAM_HEALTH_ALERTDATATable(event);
								        	AMLog.debug("DataArchiver :  Inserting for resourceID "+resourceID+" : "+time+" for DOWNTIME");
							        	}
							                return;
							    	} 
							    	
							    }
						    	
						   }catch(Exception exp){
						       AMLog.fatal("DataArchiver : Exception while inserting the down time for Availability ", exp);
						       return;				   				
						   }
		    	}else if(severity == 4){		    		
		    		
		    		 String query = "select DOWNTIME,SEVERITY from AM_HEALTH_ALERTDATA where RESID = "+resourceID+" AND UPTIME=0 ";
	                 try{
					    	set = cp.executeQueryStmt(query);
					    	if(set.next()){
					    	    long downtime = set.getLong(1);
					    	    int sev = set.getInt("SEVERITY");				    	   
					    	    if(sev == 1){
					    	    	String upTimeQuery = "update AM_HEALTH_ALERTDATA set UPTIME='"+time+"' where DOWNTIME='"+downtime+"' AND RESID='"+resourceID+"'";
			        		        cp.executeUpdateStmt(upTimeQuery);
			        		        EnterpriseUtil.addUpdateQueryToFile(upTimeQuery);
			        		        System.out.println("Inserting for "+resourceID+" : "+time+" for UPTIME for health status in AM_HEALTH_ALERTDATA");
			        		        insertIntoAM_HEALTH_ALERTDATATable(event);
			    		            AMLog.debug("DataArchiver :  Inserting for resourceID "+resourceID+" : "+time+" for DOWNTIME");
						    	    return;
					    	    }else if(sev == 4){
					    	    	
							        AMLog.debug("DataArchiver : in AM_HEALTH_ALERTDATA for Resource ID "+resourceID+" is already warning at "+set.getLong(1));
							        return;   
					    	    }
					    	    else if(sev == 5){						    	        							     
							        return;
					    	    }
						    }
					    	else{

					    		// With no open row, the warning starts a new open row.
					    		insertIntoAM_HEALTH_ALERTDATATable(event);
				    			AMLog.debug("DataArchiver :  Inserting for resourceID "+resourceID+" : "+time+" for DOWNTIME");
					    	    return;
						    	
						    }
					    	
					   }catch(Exception exp){
					       AMLog.fatal("DataArchiver : Exception while inserting the up time for Availability ", exp);
					       return;				   				
					   }					
		    		
		    	}
		    	else if(severity == 5){
		            // Closes only the newest open health row, as in the availability case.
		            String query = "select DOWNTIME from AM_HEALTH_ALERTDATA where RESID = "+resourceID+" AND UPTIME=0 order by DOWNTIME desc";
					try{
					    	set = cp.executeQueryStmt(query);
					    	if(set.next()){
					    	    long downtime = set.getLong(1);
				    		    String upTimeQuery = "update AM_HEALTH_ALERTDATA set UPTIME='"+time+"' where DOWNTIME='"+downtime+"' AND RESID='"+resourceID+"'";
				    		    cp.executeUpdateStmt(upTimeQuery);
				    		    EnterpriseUtil.addUpdateQueryToFile(upTimeQuery);
					    	    System.out.println("Inserting for "+resourceID+" : "+time+" for UPTIME");
						    
					    	}
					    	else{
					    		
					    	    AMLog.debug("DataArchiver :  Resource ID "+resourceID+" is already up");
					    	    System.out.println("DataArchiver :  Resource ID "+resourceID+" is already up");
						        return;
					    	}
					}catch(Exception exp){
					    AMLog.fatal("DataArchiver : Exception while inserting the up time for Availability ", exp);				
					}		            		            	
		            }
		    }
		}
		finally{
            // Closes only the result set last assigned to set.
            closeResultSet(set);
        }
	}
	
	/**
	 * Writes one open row (UPTIME 0) from the event's source, category, time, severity and text. A
	 * non-numeric source or category throws NumberFormatException, which is printed and leaves no
	 * row.
	 */
	public void insertIntoAM_HEALTH_ALERTDATATable(Event event){
		PreparedStatement myPreparedStatement = null;
		try{
			String sqlString = "insert into AM_HEALTH_ALERTDATA (RESID,ATTRIBUTEID, DOWNTIME, UPTIME,SEVERITY,MESSAGE) values(?,?,?,?,?,?)";
			myPreparedStatement = AMConnectionPool.getPreparedStatement(sqlString);
			// RESID and ATTRIBUTEID are bigint: bound as numbers, which PostgreSQL takes where a
			// string is refused.
			myPreparedStatement.setLong(1,Long.parseLong(event.getSource()));
			myPreparedStatement.setLong(2,Long.parseLong(event.getCategory()));
			myPreparedStatement.setLong(3,event.getTime());
			myPreparedStatement.setInt(4, 0);
			myPreparedStatement.setInt(5, event.getSeverity());
			myPreparedStatement.setString(6, event.getText());
			myPreparedStatement.execute();
		}catch(Exception e1){
			e1.printStackTrace();
			return;
		}
		finally{
            if (myPreparedStatement != null) {
                try {
                    myPreparedStatement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            myPreparedStatement = null;
        }
	}	
	
	/**
	 * Returns severity and message per resource and attribute: the key source#category holds the
	 * severity as a string, and source#category#MESSAGE holds the text. The two query texts are
	 * also returned under alertquery and eventquery. Values from Alert win, and Event rows only
	 * fill keys still absent. An empty list of either kind, or any exception, yields an empty
	 * Properties.
	 */
	public static Properties getStatus(List listOfResourceIDs, List listOfAttributeIDs, boolean extDevice){
        if (listOfResourceIDs.size() > 0 && listOfAttributeIDs.size() > 0) { // Atleast one resourceId and one attribute required
            ResultSet alertRes = null;
            ResultSet eventRes = null;
            try{
                String alertQuery = "select MODTIME,SOURCE source,CATEGORY category,SEVERITY severity ,MMESSAGE message from Alert where SOURCE";
                String eventQuery = "select TTIME,SOURCE source,CATEGORY category,SEVERITY severity , TEXT message from Event where SOURCE";
                if (listOfResourceIDs.size() == 1) { // Shortcut in case of single resource id
                    // Both branches append the same text, so extDevice has no effect on the
                    // resource part.
                    if (extDevice) {
                        alertQuery += ("="+listOfResourceIDs.get(0));
                        eventQuery += ("="+listOfResourceIDs.get(0));
                    }
                    else{
                        alertQuery += ("="+listOfResourceIDs.get(0));
                        eventQuery += ("="+listOfResourceIDs.get(0));
                    }
                }
                else {
                    alertQuery += " IN (";
                    eventQuery += " IN (";
                    for (int i = 0; i < listOfResourceIDs.size(); i++) {
                        alertQuery += listOfResourceIDs.get(i);
                        eventQuery += listOfResourceIDs.get(i);
                        if (i+1 != listOfResourceIDs.size()) {
                            alertQuery += ",";
                            eventQuery += ",";
                        }
                    }
                    alertQuery += ")";
                    eventQuery += ")";
                }
                alertQuery += " AND CATEGORY";
                eventQuery += " AND CATEGORY";
                if (listOfAttributeIDs.size() == 1){
                    // A single attribute id is quoted: resource [42] and attribute ["17"] give
                    // "... where SOURCE=42 AND CATEGORY='17'". Several ids are appended unquoted.
                    alertQuery += ("='"+listOfAttributeIDs.get(0)+"'");
                    eventQuery += ("='"+listOfAttributeIDs.get(0)+"'");
                }
                else{
                    alertQuery += " IN (";
                    eventQuery += " IN (";
                    for (int i = 0; i < listOfAttributeIDs.size(); i++) {
                        // With extDevice, each id also brings in the id below it, so elements must
                        // be Integer or the cast throws ClassCastException; [17, 20] gives IN
                        // (17,16,20,19).
                        if (extDevice) {
                            alertQuery+=(listOfAttributeIDs.get(i)+","+((Integer)listOfAttributeIDs.get(i) - 1));
                            eventQuery+=(listOfAttributeIDs.get(i)+","+((Integer)listOfAttributeIDs.get(i) - 1));
                        }else{
                            alertQuery+=(listOfAttributeIDs.get(i));
                            eventQuery+=(listOfAttributeIDs.get(i));
                        }
                        if (i+1 != listOfAttributeIDs.size()) {
                            alertQuery += ",";
                            eventQuery += ",";
                        }
                    }
                    alertQuery += ")";
                    eventQuery += ")";
                }
                // Newest rows come first, so for each key the first Event row seen is the one kept
                // below.
                eventQuery += " ORDER BY ID DESC,TTIME DESC";
                Properties toReturn = new Properties();
                alertRes = AMConnectionPool.executeQueryStmt(alertQuery);
                while(alertRes.next()){
                    // The Alert query has no ORDER BY, so when several rows share a key, the last
                    // one read overwrites the others.
                    toReturn.setProperty(alertRes.getString("source") + STATUS_SEPARATOR + alertRes.getString("category"), ""+alertRes.getInt("severity"));
                    // A null message is stored as the string "null" because of the string
                    // concatenation.
                    toReturn.setProperty(alertRes.getString("source") + STATUS_SEPARATOR + alertRes.getString("category") + STATUS_SEPARATOR + MESSAGE_SEPARATOR, ""+alertRes.getString("message"));
                }
                alertRes.close();
                eventRes = AMConnectionPool.executeQueryStmt(eventQuery);
                while(eventRes.next()){
                    String key = eventRes.getString("source") + STATUS_SEPARATOR + eventRes.getString("category");
                    if(toReturn.getProperty(key)==null) {
                        toReturn.setProperty(key, ""+eventRes.getInt("severity"));
                        toReturn.setProperty(key + STATUS_SEPARATOR + MESSAGE_SEPARATOR, ""+eventRes.getString("message"));
                    }
                }
                eventRes.close();
                toReturn.setProperty("alertquery",alertQuery);
                toReturn.setProperty("eventquery",eventQuery);
                return toReturn;
            }catch(Exception e){
                e.printStackTrace();
            }
            finally{
                closeResultSet(alertRes);
                closeResultSet(eventRes);
            }
        }
        // Reached for an empty list or after an exception caught above.
        return new Properties();
    }
	
	/**
	 * Accepts whatever Long.parseLong accepts, including a sign such as "-5"; rejects null, an
	 * empty string and values beyond the long range.
	 */
	private static boolean isNumericId(String id) {
		try {
			Long.parseLong(id);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * Ignores null, and prints rather than throws any failure while closing.
	 */
	private static final void closeResultSet(ResultSet set) {
                try {
                        if ( set != null ) {
                                set.close();
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }
	
	/**
	 * Returns null for a resource type that load_attributes did not find.
	 */
	public static String getHealthAttribute(String resourcetype){
		return (String)restypehealthattrMap.get(resourcetype);
		
	}
public static String getAvailabilityAttribute(String resourcetype){
		
	    return (String)restypeavailabityattrMap.get(resourcetype);
	}

}
