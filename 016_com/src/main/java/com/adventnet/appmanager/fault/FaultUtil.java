/*
 * Handles fault data: events are added through the NMS EventAPI, copied into the AMCacheHandler
 * maps, and then passed up the parent/child resource tree through AMRCAnalyser. Alerts, events and
 * consecutive-poll rows are deleted per entity, resource or threshold. An entity is a string of
 * the form resourceId_attributeId, and most lookups split or build it that way; the status readers
 * give callers keys of the form resourceId#attributeId. Shared static state includes the
 * availability and health attribute ID lists, which decide whether RCA runs, the poll-count table
 * and flags that the refresh methods reload from AM_GLOBALCONFIG, and the cached gateway status.
 * Status reads go to the Event and Alert tables unless AMCacheHandler.isCache is set, in which
 * case they use the cache and fill it on demand.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.ThreadDumpBean;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;

/**
 * This class provides fault utility methods .
 **/

public final class FaultUtil{
    /**
     * Alert store handle fetched once at class load; deleteAlertsForEntity does nothing at all
     * while it is null.
     */
    static AlertAPI api=(AlertAPI)NmsUtil.getAPI("AlertAPI");
    /**
     * Event store handle; it stays null until the retry loop at the end of the static block
     * obtains it, and every addEvent path calls it directly.
     */
    static EventAPI eventApi=null;

    /**
     * Separators for the Properties keys built by the getStatus methods and formatHashMapData:
     * entity 12_34 becomes key 12#34 for the severity and 12#34#MESSAGE for the message text.
     */
    public static final String STATUS_SEPARATOR = "#";
    public static final String MESSAGE_SEPARATOR = "MESSAGE";
    public static final String RCA_SEPARATOR = " --> ";

    public static final String APPMANAGER_EVENT_GROUP = "AppManager";
    public static final String APPMANAGER_COMPONENT_EVENT_GROUP = "AppManager_Component";
    public static final String APPMANAGER_TRAP_EVENT_GROUP = "AppManager_Trap";
    /**
     * Severity codes as stored in the SEVERITY columns; clearAlert and
     * getResourceIDAndAttributeFromAlert compare against the same raw numbers 5, 1 and 4.
     */
    public static final int CRITICAL=1;
    public static final int WARNING=4;
    public static final int CLEAR=5;

    /**
     * Attribute type codes; handleEventEscalation compares them with the TYPE column of
     * AM_ATTRIBUTES, and appendHealthandAvailIds loads attributes by the AVAILABILITY and HEALTH
     * values.
     */
    public static final int AVAILABILITY = 1;
    public static final int HEALTH = 2;
    public static final int OTHER_ATTRIBUTES = 0; // attributes other than availability or health
    public static final int STRING_ATTRIBUTES = 3;  //String Attributes
    public static final int ANOMALY_ATTRIBUTES=9; //Anomaly related attributes

    static AMConnectionPool cp = AMConnectionPool.getInstance();

    /**
     * Maps a severity, as a decimal string key, to the number of consecutive polls allowed for it,
     * also stored as a string. The static block seeds all three with 1, and
     * refreshAllowedConsecutivePollsCount overwrites them from AM_GLOBALCONFIG.
     */
    public static Hashtable severityVsPollsCount=new Hashtable();
    /**
     * The flags below are plain static fields that the refresh methods overwrite from
     * AM_GLOBALCONFIG; the initial values are the defaults those methods write back when their
     * rows are missing.
     */
    public static boolean ACTIONS_ENABLED = true;

    public static boolean rcaEnabled =true;

    public static boolean APPEND_FULL_INFO_TO_SMS=false;

    /**
     * Gateway check settings and the cached ping result; GATEWAY_STATUS stays -1 until the first
     * ping, and the updated time of -1 forces that first ping.
     */
    public static boolean GATEWAY_CHECK_ENABLED= false;
    public static String GATEWAY_NAME= null;
    private static int GATEWAY_STATUS= -1;
    private static long GATEWAY_STATUS_UPDATED_TIME= -1;
    private static final int GATEWAY_RECHECK_INTERVAL_IN_MINUTES= 5; //minutes

    /**
     * Attribute IDs treated as health and availability IDs. Only attributes found here trigger the
     * parent RCA pass in handleEventEscalation, and lookups are exact string matches. Both lists
     * only grow, from the static block, appendHealthandAvailIds and singleHealthandAvailId, so an
     * ID may appear more than once.
     */
    protected static Vector allMonitorHealthIDs=new Vector();
    protected static Vector allMonitorAvaIDs = new Vector();

    /**
     * Mail templates computed once in the static block; the plain one must be built first because
     * the HTML one falls back to it.
     */
    private static String defaultMailTpl="";
    private static String htmlMailTpl="";

    /**
     * Maps threshold condition codes such as GT to display text such as >; filled in the static
     * block and read by getThresholdDetailsForHistoryData.
     */
    public static Hashtable conditionNumericRepHash= new Hashtable();

    //constants for repeatActions feature
    public static boolean REPEAT_ACTIONS_FOR_AVAILABILITY= false;
    public static boolean REPEAT_ACTIONS_FOR_HEALTH=false;
    public static boolean repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED=false;
    public static int  repeat_ACTIONS_FOR_HEALTH_COUNT=1;
    public static boolean repeat_ACTIONS_FOR_HEALTH_WITHCOUNT_ENABLED=true;
    public static boolean REPEAT_ACTIONS_FOR_ATTRIBUTES= false;

    public static final int MAILFORMAT_MIME=0;
	public static final int MAILFORMAT_PLAIN=1;
	public static final int MAILFORMAT_HTML=2;

	public static String ALERTCONFIG_TEXT= getString("am.webclient.common.util.ALERTCONFIG_TEXT");

 	public static boolean ADVANCED_USER= false;
 	public static String eventTextSplitterString=FormatUtil.getString("am.fault.eventtextsplitterbeginning");
    public static String eventTextSplitterEnd=FormatUtil.getString("am.fault.eventtextsplitterend");

    /**
     * Counts failed event-insert waits across all calls; the thread dump is printed only while
     * this is below 10, so at most ten dumps appear per class load.
     */
    private static int dumpCount=0;

    /**
     * Prepared statement ID last obtained by getLatestEvent().
     */
    private static int lastEventId = 0;

    static {
        // The gateway defaults to this host; refreshGatewayCheckParameters may replace it with a
        // value from AM_GLOBALCONFIG or from its arguments.
        try{
            GATEWAY_NAME = InetAddress.getLocalHost().getHostName();
        }catch(Exception e)
        {
            GATEWAY_NAME="localhost";
        }
        // Every severity starts at one poll until the configured counts are loaded; these are also
        // the values written to AM_GLOBALCONFIG when none of the rows exist.
        severityVsPollsCount.put(""+CRITICAL,"1");
        severityVsPollsCount.put(""+WARNING,"1");
        severityVsPollsCount.put(""+CLEAR,"1");

        // The two arrays are paired by position and must stay the same length: the loop below
        // walks the length of ava and indexes health with the same i, so a shorter health array
        // would throw during class initialization.
        String ava[] = {
			"2500", "308", "1860", "700", "1900", "3100", "115", "2400", "1700", "152", "162", "1850",
			"1500", "1750", "1100", "15", "400", "404", "1400", "217", "526", "1200", "800", "1000", "1300", "1650",
			"1950", "1930", "2600", "8500", "2000", "2100", "1350", "2200", "2300", "1450", "1470", "1370", "3201",
			"4300", "8000", "7070", "7080", "3401", "3501", "1390", "7101", "6101", "3600", "6008", "6000", "9000",
			"3702", "4000", "1970", "9200", "2701", "3301", "8110"
			};
			
      	String health[] = {
			"2501", "309", "1861", "701", "1901", "3101", "116", "2401", "1701", "153", "163", "1851",
			"1501", "1751", "1101", "16", "401", "405", "1401", "218", "527", "1201", "801", "1001", "1301", "1651",
			"1951", "1931", "2601", "8501", "2001", "2101", "1351", "2201", "2301", "1451", "1471", "1371", "3202",
			"4301", "8001", "7071", "7081", "3402", "3502", "1391", "7100", "6102", "3601", "6009", "6001", "9001",
			"3703", "4001", "1971", "9201", "2702", "3302", "8111"
		};
		for (int i = 0; i < ava.length; i++)
		{
			allMonitorAvaIDs.add(ava[i]);
			allMonitorHealthIDs.add(health[i]);
		}
       
	    // Adds the IDs configured in the database to the fixed ones. This runs a query at class
	    // load, and a failure only prints the stack trace, leaving the fixed lists in place.
	    appendHealthandAvailIds();
	    // The plain template is assigned before the HTML one so that the HTML fallback returns
	    // real text instead of the initial empty string.
	    defaultMailTpl=getDefaultMailTpl();
	    htmlMailTpl=getHTMLMailTpl();
	    		  // Condition codes and display texts are paired by index, so both arrays must
	    		  // keep the same order: LT maps to <, GE to >=, CT to the localized contains
	    		  // text, and so on.
	    		  String conditionValues[]= {"LT","GT","EQ","NE","LE","GE",
		  								 "CT","DC","QL","NQ","SW","EW"};
		  String conditionNumericRep[]= {"<",">","=","!=","<=",">=",getString("am.fault.conditions.string.contains"),getString("am.fault.conditions.string.doesnotcontain"),
		  							getString("am.fault.conditions.string.equalto"),getString("am.fault.conditions.string.notequalto"),getString("am.fault.conditions.string.startswith"),
		  							getString("am.fault.conditions.string.endswith")};
		  for(int i=0;i<conditionValues.length;i++)
		  	conditionNumericRepHash.put(conditionValues[i],conditionNumericRep[i]);

        // Spins with 100 ms sleeps until NmsUtil returns the EventAPI. Class initialization, and
        // so the first use of FaultUtil from any thread, waits here for as long as that takes;
        // exceptions are printed and the loop keeps going.
        while( eventApi == null ){
            try{
                  eventApi=(EventAPI)NmsUtil.getAPI("EventAPI");
                  if( eventApi == null ) {
                          Thread.sleep(100);
                  }
            }catch ( Exception e ) {
                  e.printStackTrace(  );
            }
        }

    }

    /**
     * Removes every trace of one entity: its Alert row, all its Event rows, its cached event and
     * its consecutive-poll row, then reruns escalation so that parents are re-evaluated without
     * it. Any failure is logged and swallowed, and the steps after it are skipped; this includes
     * an entity without two underscore-separated tokens.
     */
    public static void deleteAlertsForEntity(String entity){

		System.out.println("Fault: Inside deleteAlertsForEntity for Entity "+entity);
		// Quotes are doubled so the entity stays one SQL literal; O'X becomes O''X.
		String entityLiteral = sqlLiteral(entity);
	   	if(api != null ){
            try {
                // A checked-out alert is removed through the API, so its SQL is only passed to
                // EnterpriseUtil.addUpdateQueryToFile; without one, the row is deleted directly
                // and the same statement is also passed on.
                Alert todelete=api.checkOutIfAvailable(entity);
                if (todelete != null){
                        api.deleteAlert(todelete,true);

                         String deletequery = "delete from Alert where ENTITY='"+entityLiteral+"'";
                         EnterpriseUtil.addUpdateQueryToFile(deletequery);
                }
		else {
			String deletequery = "delete from Alert where ENTITY='"+entityLiteral+"'";
            cp.executeUpdateStmt(deletequery);
              	EnterpriseUtil.addUpdateQueryToFile(deletequery);
		}
                        String deletequery = "delete from Event where ENTITY='"+entityLiteral+"'";
                        cp.executeUpdateStmt(deletequery);
                        EnterpriseUtil.addUpdateQueryToFile(deletequery);

			// StringTokenizer skips empty tokens, so 12__34 still yields 12 and 34; a name with no
			// underscore throws NoSuchElementException, which the catch below handles.
			StringTokenizer tokens=new StringTokenizer(entity,"_");
			String resourceID=tokens.nextToken();
			String attributeID=tokens.nextToken();
			// Only the cached map is dropped; the entity stays in AMCacheHandler.entitysAdded, so
			// getEventFromCache later reloads from Event, finds no row and unregisters it.
			deleteEventFromCache(entity);
			removeConsecutivePollsData(resourceID,attributeID);
			// -100 matches no attribute type constant; the true flag makes handleEventEscalation
			// take the type from the ID lists instead, and only parents of the same type are
			// re-evaluated.
			handleEventEscalation(resourceID,attributeID,null,-100,System.currentTimeMillis(),true);
            }catch(Exception e){

                AMLog.fatal("Fault : Exception in deleting Alerts for Attribute:"+entity);
                e.printStackTrace();
            }
		}
    }
    /**
     * Deletes the alerts of every entity that the cache has registered for this resource. Entities
     * that never went through setEventtoCache are not found here, and a resource with no set is
     * skipped.
     */
    public static void deleteAlertsForResource(String resid){

       try{
        	HashSet<String>	hset= getAllEntitys(resid) ;
        	if(hset!=null){
					Iterator entityItr=hset.iterator();
					while(entityItr.hasNext()){
						String entity=(String)entityItr.next();
						deleteAlertsForEntity(entity);
					}
				}
        }catch(Exception e){
			AMLog.debug("Exception in FaultUtil.deleteAlertsForResource("+resid+")");
            e.printStackTrace();
        }
    }

    /**
     *
     * @param listOfResourceIDs It is the list of resource ids for which we want to fetch the status
     * @param listOfAttributeIDs It is the list of attributes that we want to fetch for the list of resource ids
     * @return A Properties returned here has a key format <br>&lt;resourceid&gt;#&lt;attributeid&gt; ,</br> <br> mapped to the severity of the resources with that attribute id.</br> &lt;resourceid&gt;#&lt;attributeid&gt;#MESSAGE maps to the latest message received in the recent poll.
     */
   public static Properties getStatus(List listOfResourceIDs,List listOfAttributeIDs){
	   // Same as the three-argument form with extDevice false.
	   return getStatus(listOfResourceIDs,listOfAttributeIDs,false);
   }

        /*
		* Retrieves status for all the entities specified
		* @parameter  allEntity list of entities for which the status is required
		* @returns status for the specified entities
		*/
		public static Properties getStatus(List allEntity,boolean extDevice){

			// Returns the status of each given entity: resourceId#attributeId maps to the severity
			// text and resourceId#attributeId#MESSAGE to the message. An empty list or any failure
			// gives an empty Properties.
			try{
		   			if(allEntity.size()<=0){
			   			return new Properties();
					}
					// Entities that have neither an alert nor an event are simply absent from the
					// result.
					HashMap<String,HashMap<String,String>> eventsInfo=getLatestEvent(allEntity,extDevice);
					Iterator<String> key=eventsInfo.keySet().iterator();
					Properties toReturn=new Properties();

					while(key.hasNext()){

						String entity=key.next();
						HashMap<String,String> eventInfo=eventsInfo.get(entity);

						try{
						 	// The lookup uses the underscore form of the key, before the rewrite
						 	// below. A null event map, or a null message, throws
						 	// NullPointerException from the map or from Properties, and the entity
						 	// is skipped; in the second case the severity key is already set. A
						 	// null severity is stored as the text null.
						 	if(toReturn.getProperty(entity)==null){
 								entity=entity.replace("_",FaultUtil.STATUS_SEPARATOR);
				            	toReturn.setProperty(entity,""+eventInfo.get("SEVERITY"));
				            	toReturn.setProperty(entity+FaultUtil.STATUS_SEPARATOR+FaultUtil.MESSAGE_SEPARATOR,eventInfo.get("MESSAGE"));

							}
						}catch(NullPointerException ne){
								continue;
				        }catch (Exception e) {
				            e.printStackTrace();
				        }

					}
					return toReturn;
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		return new Properties();
		    	}
        }


        /**
         * Same contract as the entity-list form, but the entities are every combination of the
         * given resource and attribute IDs that has an alert or an event. Either list being empty
         * gives an empty result.
         */
        public static Properties getStatus(List listOfResourceIDs,List listOfAttributeIDs,boolean extDevice){
        	try{
        	if(listOfResourceIDs.size()<=0 || listOfAttributeIDs.size()<=0){
        			return new Properties();
        	}
			HashMap<String,HashMap<String,String>> eventsInfo=getLatestEvent(listOfResourceIDs,listOfAttributeIDs,extDevice);
			Iterator<String> key=eventsInfo.keySet().iterator();
			Properties toReturn=new Properties();

			while(key.hasNext()){

				String entity=key.next();
				HashMap<String,String> eventInfo=eventsInfo.get(entity);

				try{
				 	// As in the entity-list form, a NullPointerException from a missing map or a
				 	// null message skips the entity.
				 	if(toReturn.getProperty(entity)==null){
						entity=entity.replace("_",FaultUtil.STATUS_SEPARATOR);
		            	toReturn.setProperty(entity,""+eventInfo.get("SEVERITY"));
		            	toReturn.setProperty(entity+FaultUtil.STATUS_SEPARATOR+FaultUtil.MESSAGE_SEPARATOR,eventInfo.get("MESSAGE"));
					}
				}catch(NullPointerException ne){
						continue;
		        }catch (Exception e) {
		            e.printStackTrace();
		        }
			}
			return toReturn;
		}catch ( Exception e ) {
            	e.printStackTrace();
            	return new Properties();
        	}
    }
    /**
     * To Add An Event to the Queue
     */

    public static void addEvent(Event event,int attributeType,String resourceType)throws FaultException, NmsStorageException, RemoteException{
		// Caches the event first, so cache-mode status reads see it even if the store write below
		// fails or is never confirmed; the event is then added through EventAPI and escalated to
		// parent resources. An attributeType of -1 and a null resourceType, as passed by the
		// one-argument form, make handleEventEscalation apply RCA to every parent.
		cacheEvent(event);
		// On the admin server only categories 17 and 18 wait for the insert to show up before
		// escalation; other categories are added and escalated at once. Exceptions in this branch
		// are logged and not rethrown.
		if(EnterpriseUtil.isAdminServer()){
			try{
				if(event.getCategory().equals("17") || event.getCategory().equals("18") )
				{
					int eventId=0;
					// Availability events also record their source in
					// Constants.availabiltyresourceids.
					if(FaultUtil.isAvailabilityId(event.getCategory())){
                                    Constants.availabiltyresourceids.add(event.getSource());
                    }
                    eventApi.addEvent(event);
                    int counter=0;
     	    		// Polls the Event table for the row just added, matching source, category and
     	    		// exact time. The first check runs without delay, then up to 80 retries follow
     	    		// 60 ms apart, about 4.8 seconds at most. Escalation runs only if the row is
     	    		// found.
     	    		int RETRIES_COUNT=80;
                    String eventQuery=null;
                    boolean eventAdded=false;
                    try{
                    	ResultSet eventRes=cp.executeQueryStmt("select TTIME,SEVERITY from Event where SOURCE='"+event.getSource()+"' AND CATEGORY='"+event.getCategory()+"' and TTIME="+event.getTime());
                    	eventAdded=eventRes.next();
                    	AMConnectionPool.closeStatement(eventRes);

			          	while(!eventAdded){
							if(counter<RETRIES_COUNT){
		                        Thread.sleep(60);
								eventQuery="select TTIME,SEVERITY from Event where SOURCE='"+event.getSource()+"' AND CATEGORY='"+event.getCategory()+"' and TTIME="+event.getTime();
		                        ResultSet tempeventRes=cp.executeQueryStmt(eventQuery);
		                        counter++;

		                        eventAdded=tempeventRes.next();
								AMConnectionPool.closeStatement(tempeventRes);
		                    }else
		                    {
		                       AMLog.debug("FAULT : OOOooops!! "+RETRIES_COUNT+" attempts failed for "+event.getEntity()+". I give up!!!");
		               		    try{
		               		           // The thread dump is limited across all calls by the shared
		               		           // dumpCount; the failure time is recorded for
		               		           // AMDiagnoseUtil and the loop ends with eventAdded still
		               		           // false.
		               		           if(dumpCount++<10){ //limit the threaddump printing within 10 times
		               		          	 ThreadDumpBean tdb = new ThreadDumpBean();
		                                 tdb.printStackTrace();
		               		           }
		               		    }catch(Exception exc){
		               		    	exc.printStackTrace();
		               		    }
		               		    AMDiagnoseUtil.setLastTimeEventAdditionFailed(System.currentTimeMillis());
							    break;
		                    }//End of else counter < RETRIES_COUNT
						}//eventAdded

						//Do the RCA after the event insert is success
						if(eventAdded){
							handleEventEscalation(event.getSource(),event.getCategory(),resourceType,attributeType,event.getTime(),false);
						}
						// For category 18, every parent of the source found through
						// AM_PARENTCHILDMAPPER has all its rules reprocessed at the event time;
						// this runs whether or not the insert was confirmed.
						if(event.getCategory().equals("18"))
						{
							String secondQuery = "SELECT RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID="+event.getSource()+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID";
				            ResultSet secondLevel=AMConnectionPool.executeQueryStmt(secondQuery);
	                        while(secondLevel.next())
	                        {
							    AMRCAnalyser rcaAnalyser=new AMRCAnalyser();
	                            rcaAnalyser.processAllRules(secondLevel.getInt("RESOURCEID"),event.getTime(),null);
	                        }
							AMConnectionPool.closeStatement(secondLevel);
						}
                    }catch(Exception e)
                	{
				        e.printStackTrace();
                	}
                }
                else
                {
                   	// Other categories on the admin server skip the wait and escalate straight
                   	// away.
                   	if(FaultUtil.isAvailabilityId(event.getCategory())){
	                    Constants.availabiltyresourceids.add(event.getSource());
	               	}
					eventApi.addEvent(event);
	                handleEventEscalation(event.getSource(), event.getCategory(),resourceType,attributeType,event.getTime(),false) ;
	            }
            }catch (Exception exc){
				AMLog.debug("Enterprise : Problem inserting Event for Monitors Snapshot");
				exc.printStackTrace();
			}
                return;
		}else{
			 /* AppManagerSlave */
			AMLog.debug("FAULT: Add event called for "+event.getSource()+" and "+event.getCategory());
			if(FaultUtil.isAvailabilityId(event.getCategory())){

                                    Constants.availabiltyresourceids.add(event.getSource());

                   }
			eventApi.addEvent(event);
     	   		int counter=0;
     	   		// Servers that are not the admin server wait for every category: up to 900 retries
     	   		// 100 ms apart, about 90 seconds, before giving up with the same dump limit and
     	   		// failure record.
     	   		int RETRIES_COUNT=900;

                String eventQuery=null;
                boolean eventAdded=false;
                try{
                	ResultSet eventRes=cp.executeQueryStmt("select TTIME,SEVERITY from Event where SOURCE='"+event.getSource()+"' AND CATEGORY='"+event.getCategory()+"' and TTIME="+event.getTime());
                	eventAdded=eventRes.next();
                	AMConnectionPool.closeStatement(eventRes);
                	while(!eventAdded){
						if(counter<RETRIES_COUNT){
	                        Thread.sleep(100);
							eventQuery="select TTIME,SEVERITY from Event where SOURCE='"+event.getSource()+"' AND CATEGORY='"+event.getCategory()+"' and TTIME="+event.getTime();
	                        ResultSet tempeventRes=cp.executeQueryStmt(eventQuery);
	                        counter++;
	                        eventAdded=tempeventRes.next();
							AMConnectionPool.closeStatement(tempeventRes);
	                    }else
	                    {
		               		AMLog.debug("FAULT : OOOooops!! "+RETRIES_COUNT+" attempts failed for "+event.getEntity()+". I give up!!!");
		               		try{
		               		   if(dumpCount++<10){ //limit the threaddump printing within 10 times
		               		     ThreadDumpBean tdb = new ThreadDumpBean();
		                         tdb.printStackTrace();
		               		   }
		               		}catch(Exception exc){
		               		  exc.printStackTrace();
		               		}
		               		AMDiagnoseUtil.setLastTimeEventAdditionFailed(System.currentTimeMillis());
						    break;
	                    }
					}

					 // Escalation again depends on the confirmed insert, while the category 18
					 // parent rule pass below runs either way.
					 if(eventAdded){
						handleEventEscalation(event.getSource(),event.getCategory(),resourceType,attributeType,event.getTime(),false);
					 }

					if(event.getCategory().equals("18"))
	                {
	                    String secondQuery = "SELECT RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID="+event.getSource()+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID";
	                    ResultSet secondLevel=cp.executeQueryStmt(secondQuery);
	                    while(secondLevel.next())
	                    {
						    AMRCAnalyser rcaAnalyser=new AMRCAnalyser();
	                        rcaAnalyser.processAllRules(secondLevel.getInt("RESOURCEID"),event.getTime(),null);
	                    }
						AMConnectionPool.closeStatement(secondLevel);
	                }

                }catch(Exception e)
                {
					e.printStackTrace();
                }

        }
	}

	/**
	 * Adds an event with an unknown attribute type and resource type; for a health or availability
	 * ID this makes escalation apply RCA to every parent found.
	 */
	public static void addEvent(Event event)throws FaultException, NmsStorageException, RemoteException{
		addEvent(event,-1,null);
	}

	/**
	 * Lists the files in ./mibs, relative to the working directory, as one string in which each
	 * path is preceded by a space, for example " ./mibs/A ./mibs/B"; an empty directory gives an
	 * empty string.
	 */
	public static String getMibsToLoad(){

    	String mibsToLoad="";
		File dir=new File("./mibs");
    	File files[]=dir.listFiles();
    	for(int i=0;i<files.length;i++){
        	mibsToLoad=mibsToLoad+" "+files[i];
    	}
    	return mibsToLoad;
	}


    /**
     * Clears with the alert-cleared text rather than the maintenance text.
     */
    public static boolean clearAlert(String entity) {
    	return FaultUtil.clearAlert(entity,true) ;
    }
	/**
	 * Clears one entity by adding a severity 5 event, unless its Alert row already has severity 5
	 * or there is no Alert row; in those cases it returns true without writing. fromAlert picks
	 * the message: the alert-cleared text when true, the maintenance text when false. After the
	 * event, the consecutive-poll row is reset to severity 5 with one poll completed. Returns
	 * false only when an exception occurred.
	 */
	public static boolean clearAlert(String entity,boolean fromAlert ) {
	    try{
        	  int previousSeverity = 5 ; // By default entity will be clear
        	  String groupname ="AppManager";
      		  String query = "select SEVERITY,GROUPNAME from Alert where entity ='"+sqlLiteral(entity)+"'";
      		  ResultSet result  = cp.executeQueryStmt(query);
      		  if(result.next()){
      		       previousSeverity = result.getInt(1);
      		       groupname = result.getString(2);
      		  }
      		  AMConnectionPool.closeStatement(result);
      		  // Checking whether the Alert is in Critical or Trouble
	      	  if((previousSeverity ==5)){
	      	  	return true;
	      	  }
		      // The clear event is stamped with the current time, not with the time of the
		      // original alert.
		      long dataCollectionTime=System.currentTimeMillis();
	          StringTokenizer tokens=new StringTokenizer(entity,"_");
		      String resourceID=tokens.nextToken();
		      String attributeID=tokens.nextToken();

		      Properties eventProp=new Properties() ;
	          Event event=new Event();

		      eventProp.put("node", "");

		      // For attribute 3200 in the AppManager_Trap group the event source is -1; every
		      // other entity uses the resource ID taken from its name.
		      if(attributeID.equals("3200") && groupname.equals("AppManager_Trap")){
					eventProp.put("source","-1");
			  }else{
					eventProp.put("source",""+resourceID);
			  }

			  eventProp.put("category",""+attributeID);
	          // The clear event reuses the alert's group name; an entity without an Alert row
	          // never gets here, because it counts as already clear.
	          eventProp.put("groupName",groupname);
	          eventProp.put("entity", entity);
	          eventProp.put("time",String.valueOf(dataCollectionTime));
	    	  eventProp.put("severity", String.valueOf(5));
				if(fromAlert){
					  eventProp.put("text",getString("am.fault.alertcleared.message"));
				}else{
					  eventProp.put("text",getString("am.fault.maintenance.alertcleared.text"));
				}

		      event.setProperties(eventProp);
               // Goes through addEvent, so the clear is cached, waits for insertion and escalates
               // like any other event.
               addEvent(event);
               // Resets the poll counters so the next poll starts counting from a clear state.
               cp.executeUpdateStmt("update AM_CONSECUTIVE_POLLSDATA set SEVERITY=5, POLLSCOMPLETED=1 where RESOURCEID='"+sqlLiteral(resourceID)+"' and ATTRIBUTEID='"+sqlLiteral(attributeID)+"'");
               return true;
        }catch(Exception e){
           e.printStackTrace();
        }

        return false;
    }

    /**
     * Loads the three poll counts from AM_GLOBALCONFIG into severityVsPollsCount. If none of the
     * three rows exists, the current values are written as new rows; if only some exist, the
     * missing ones are neither loaded nor inserted. Values are stored as read, so a non-numeric
     * one only fails later in getConsecutivePollsAllowedForSeverity.
     */
    public static void refreshAllowedConsecutivePollsCount()
    {
        try
        {
            String criticalKey="meam.critical.polls.count";
            String warningKey="meam.warning.polls.count";
            String clearKey="meam.clear.polls.count";
            String query="select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+criticalKey+"' OR NAME='"+warningKey+"' OR NAME='"+clearKey+"'";
            ResultSet countsSet=cp.executeQueryStmt(query);
            boolean entriesPresent=false;
            while(countsSet.next())
            {
                entriesPresent=true;

                String key=countsSet.getString("NAME");
                if(key.equals(criticalKey))
                    severityVsPollsCount.put(""+CRITICAL,countsSet.getString("VALUE")) ;
                else if(key.equals(warningKey))
                    severityVsPollsCount.put(""+WARNING,countsSet.getString("VALUE")) ;
                else if(key.equals(clearKey))
                    severityVsPollsCount.put(""+CLEAR,countsSet.getString("VALUE")) ;
            }
			AMConnectionPool.closeStatement(countsSet);
            if(!entriesPresent)
            {
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+criticalKey+"','"+getConsecutivePollsAllowedForSeverity(CRITICAL)+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+warningKey+"','"+getConsecutivePollsAllowedForSeverity(WARNING)+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+clearKey+"','"+getConsecutivePollsAllowedForSeverity(CLEAR)+"')");
            }
        }catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    /**
     * Parses the stored count for a severity; for example, WARNING (4) reads key "4". A severity
     * other than 1, 4 or 5 finds no entry, and Integer.parseInt(null) then throws
     * NumberFormatException.
     */
    public static int getConsecutivePollsAllowedForSeverity(int severity)
    {
		return Integer.parseInt((String)severityVsPollsCount.get(""+severity));
    }

    public static boolean isRCAEnabled()
    {
        return rcaEnabled;
    }

    /**
     * Both IDs go through numericValue, so a non-numeric ID throws NumberFormatException before
     * any SQL runs.
     */
    private static void removeConsecutivePollsData(String resourceID,String attributeID) throws Exception{

            String deletequery="delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+numericValue(resourceID)+" AND ATTRIBUTEID="+numericValue(attributeID);
            cp.executeUpdateStmt(deletequery);

    }

    /**
     * Doubles single quotes for use inside a quoted SQL string: O'X becomes O''X. Null stays null,
     * which concatenation then turns into the text null.
     */
    private static String sqlLiteral(String value)
    {
        return value != null ? value.replace("'","''") : null;
    }

    /**
     * Parses the value as a long and prints it back, so " 042 " becomes "42"; anything that is not
     * a whole number throws NumberFormatException, and null stays null.
     */
    private static String numericValue(String value)
    {
        return value != null ? String.valueOf(Long.parseLong(value.trim())) : null;
    }

    /**
     * Adds every availability and health attribute whose resource type appears in
     * AM_MONITOR_TYPES, sorted by the TYPE column. Calling it again adds the same IDs again, which
     * does not change the contains or indexOf results used elsewhere.
     */
    public static void appendHealthandAvailIds()
    {
        try
        {
			AMConnectionPool cp=AMConnectionPool.getInstance();
			String qry = "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES,AM_MONITOR_TYPES where AM_MONITOR_TYPES.TYPENAME =RESOURCETYPE and (TYPE="+FaultUtil.HEALTH+" OR TYPE="+FaultUtil.AVAILABILITY+")";
			ResultSet rs = cp.executeQueryStmt(qry);

			while(rs.next())
			{
				if(rs.getString("TYPE").equals(""+FaultUtil.AVAILABILITY))
				{
					allMonitorAvaIDs.add(rs.getString("ATTRIBUTEID"));
				}
				else
				{
					allMonitorHealthIDs.add(rs.getString("ATTRIBUTEID"));
				}
			}
     		AMConnectionPool.closeStatement(rs);
        }
        catch(Exception exc)
        {
			exc.printStackTrace();
		}

	}
	/**
	 * Registers one availability ID and its paired health ID at runtime; duplicates are allowed.
	 */
	public static void singleHealthandAvailId(String availid,String healthid)
	    {
	        try
	        {
				allMonitorAvaIDs.add(availid);
				allMonitorHealthIDs.add(healthid);

			}
			catch(Exception e)
			{
				e.printStackTrace();

			}
		}



	/**
	 * True when the type is one of the fixed names or any TYPENAME in AM_MONITOR_TYPES; the match
	 * is exact and case-sensitive. A type outside the fixed list costs a scan of that table on
	 * each call, a query failure gives false, and a null type throws NullPointerException.
	 */
	public static boolean isMonitorLevelResource(String resourceType)
	{
				if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("PHP") || resourceType.equals("IIS-server") || resourceType.equals("Script Monitor")  || resourceType.equals("QENGINE") || resourceType.equals("SMTP-server") ||resourceType.equals("POP-server") ||resourceType.equals("MAIL-server") ||resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI")
                || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server")|| resourceType.equals("DB2-server") ||resourceType.equals("Windows 2000") ||resourceType.equals("WindowsNT") || resourceType.equals("WindowsNT_Server") ||resourceType.equals("SUN")
                || resourceType.equals("Novell")|| resourceType.equals("Linux") ||resourceType.equals("WebSphere-server")||resourceType.equals("JMX1.2-MX4J-RMI")|| resourceType.equals("Port-Test") || resourceType.equals("TELNET") || resourceType.equals("Custom-Application")
                || resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq") || resourceType.equals("UrlEle") || resourceType.equals("Windows XP") || resourceType.equals("Windows Vista") || resourceType.equals("Windows 2003") || resourceType.equals("Windows 2008") || resourceType.equals("Windows 7")
                || resourceType.equals("AIX") || resourceType.equals("AS400/iSeries") || resourceType.equals("HP-UX") || resourceType.equals("HP-TRU64") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS")
                || resourceType.equals("Exchange-server") || resourceType.equals("WTA") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") || resourceType.equals("Web Service") || resourceType.equals("Generic WMI") || resourceType.equals("Node") || resourceType.equals("JDK1.5") || resourceType.equals("WEBLOGIC-Integration")
                || resourceType.equals("file") || resourceType.equals("directory") || resourceType.equals("Files/Directories") || resourceType.equals("Ping Monitor")|| resourceType.equals("SAP")|| resourceType.equals("SAP-CCMS")|| resourceType.equals("RBM"))
				{
					return true;
				}
				else
				{
				    try
                    {
                        boolean isPresent=false;
                        AMConnectionPool cp=AMConnectionPool.getInstance();
        				String qry = "select TYPENAME from AM_MONITOR_TYPES";
        				ResultSet rs = cp.executeQueryStmt(qry);

        				while(rs.next())
        				{
                            if(resourceType.equals(rs.getString(1))){
                                isPresent=true;
                                break;
                            }
                        }

            			AMConnectionPool.closeStatement(rs);
            			if(isPresent)
                            return true;
                        else
                        	return false;
                    }
                    catch(Exception exc)
                    {
                    	exc.printStackTrace();
                    }
                    return false;
				}
	}

    /**
     * Picks the event group. A thread whose MyThreadLocal value is DEVICE_ADDED always gets the
     * component group. Otherwise, health events of HAI or monitor-level types and every Trap event
     * go to the AppManager group, and everything else to the component group. For example,
     * ("Linux", HEALTH) gives AppManager and ("Linux", AVAILABILITY) gives AppManager_Component.
     */
    protected static String getEventGroup(String resourceType,int attributeType)
    {
		String eventType=(String)MyThreadLocal.get();

		if(eventType!=null && eventType.equals("DEVICE_ADDED"))
				return FaultUtil.APPMANAGER_COMPONENT_EVENT_GROUP;
		else if(resourceType.equals("HAI") && attributeType==HEALTH)
		{
			return FaultUtil.APPMANAGER_EVENT_GROUP;
		}
		else if(( isMonitorLevelResource(resourceType) && attributeType==HEALTH ))
		{
			return FaultUtil.APPMANAGER_EVENT_GROUP;
		}
		else if(resourceType.equals("Trap"))
		{
			return  FaultUtil.APPMANAGER_EVENT_GROUP;
		}
		else
			return FaultUtil.APPMANAGER_COMPONENT_EVENT_GROUP;

	}

    /**
        Function used to calculate the group name
    */
    protected static String getEventGroup(int resourceID,int attributeType) throws Exception{

         // Looks up the resource type first. A resource with no row makes getString throw
         // SQLException, which reaches the caller; the finally block closes the statement either
         // way.
         ResultSet source = cp.executeQueryStmt("select TYPE from AM_ManagedObject where RESOURCEID="+resourceID);
         String resourceType;
         try {
             source.next();
             resourceType = source.getString(1);
         } finally {
             AMConnectionPool.closeStatement(source);
         }

         return getEventGroup(resourceType,attributeType);
    }


    /**
     * Reads actions.enabled; Boolean parsing treats only "true", in any case, as true. A missing
     * row is created from the current value, so the first run stores true.
     */
    public static void refreshActionsEnabledStatus()
    {
        try
        {
            String key="actions.enabled";
            String query="select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet=cp.executeQueryStmt(query);
            if(countsSet.next()){
               ACTIONS_ENABLED= new Boolean(countsSet.getString("VALUE")).booleanValue();
			}else{
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+key+"','"+ACTIONS_ENABLED+"')");
			}
			AMConnectionPool.closeStatement(countsSet);
        }catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    /**
     * Same pattern for fault.advanceduser, whose default is false.
     */
    public static void refreshAdvancedUserStatus()
    {
        try
        {
            String key="fault.advanceduser";
            String query="select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet=cp.executeQueryStmt(query);
            if(countsSet.next()){
               ADVANCED_USER= new Boolean(countsSet.getString("VALUE")).booleanValue();
			}else{
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+key+"','"+ADVANCED_USER+"')");
			}
			AMConnectionPool.closeStatement(countsSet);
        }catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }
    /**
     * Reads RCAENABLED; unlike most refresh methods it writes no default row, so rcaEnabled keeps
     * its current value when the key is absent.
     */
    public static void refreshRCAEnabledStatus()
    {
        try
        {
            String key="RCAENABLED";
            String query="select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet=cp.executeQueryStmt(query);
            if(countsSet.next()){
               rcaEnabled= new Boolean(countsSet.getString("VALUE")).booleanValue();
			}
			AMConnectionPool.closeStatement(countsSet);
        }catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

     /**
      * Same as refreshRCAEnabledStatus for append.complete.info.to.sms: it is read when present,
      * and nothing is written otherwise.
      */
     public static void refreshAppendFullInfoToSMSStatus()
    {
        try
        {
            String key="append.complete.info.to.sms";
            String query="select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet=cp.executeQueryStmt(query);
            if(countsSet.next()){
               APPEND_FULL_INFO_TO_SMS= new Boolean(countsSet.getString("VALUE")).booleanValue();
			}
			AMConnectionPool.closeStatement(countsSet);
        }catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }


    /**
     * Loads the five repeat-action settings in one query. The count is read with getInt and the
     * picked flag with getBoolean, so their conversion is left to the JDBC driver; the other three
     * are parsed from text. Defaults for all five are inserted only when none of the rows exists.
     */
    public static void refreshRepeatActionsStatus()
    {
        try
        {
            String avaKey="meam.repeat.availability.actions";
            String heaKey="meam.repeat.health.actions";
            String heaKeyPicked="meam.repeat.health.picked.actions";
            String attKey="meam.repeat.attribute.actions";
            String healthActionCountKey="meam.repeat.health.action.count";

            String query="select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+avaKey+"' OR NAME='"+heaKey+"' OR NAME='"+attKey+"' OR NAME='"+heaKeyPicked
            +"' OR NAME='"+healthActionCountKey+"'";
            ResultSet countsSet=cp.executeQueryStmt(query);
            boolean entriesPresent=false;
            while(countsSet.next())
            {
                entriesPresent=true;

                String key=countsSet.getString("NAME");
                if(key.equals(avaKey))
                    REPEAT_ACTIONS_FOR_AVAILABILITY= new Boolean(countsSet.getString("VALUE")).booleanValue();
                else if(key.equals(heaKey))
                    REPEAT_ACTIONS_FOR_HEALTH= new Boolean(countsSet.getString("VALUE")).booleanValue();
                else if(key.equals(attKey))
                    REPEAT_ACTIONS_FOR_ATTRIBUTES= new Boolean(countsSet.getString("VALUE")).booleanValue();
                else if(key.equals(heaKeyPicked))
                    repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED= countsSet.getBoolean("VALUE");
                else if(key.equals(healthActionCountKey))
                    repeat_ACTIONS_FOR_HEALTH_COUNT= (int)(countsSet.getInt("VALUE"));
            }
     		AMConnectionPool.closeStatement(countsSet);
            if(!entriesPresent){
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+avaKey+"','"+REPEAT_ACTIONS_FOR_AVAILABILITY+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+heaKey+"','"+REPEAT_ACTIONS_FOR_HEALTH+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+attKey+"','"+REPEAT_ACTIONS_FOR_ATTRIBUTES+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+heaKeyPicked+"','"+repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+healthActionCountKey+"','"+repeat_ACTIONS_FOR_HEALTH_COUNT+"')");
            }
        }catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }


	/**
	 * Builds a query for the newest event of one resource and attribute: rows are ordered by ID
	 * and then by time, newest first, and DBQueryUtil.getTopNValues cuts the result to the first
	 * row.
	 */
	public static String getQueryToFindOutLatestEvent(int resourceID,int attributeID){

	    String query="select SEVERITY severity,TEXT text,TTIME time from Event where SOURCE='"+resourceID+"' AND CATEGORY='"+attributeID+"' ORDER BY ID DESC,TTIME DESC";
     	query=DBQueryUtil.getTopNValues(query,"1");
		return query;
	}

	/**
	 * Returns the template read once at class load, so later edits to ./conf/mail.html are not
	 * picked up.
	 */
	public static String  getHTMLMailTemplate(){
		return htmlMailTpl;
	}

	/**
	 * Reads ./conf/mail.html relative to the working directory; on IOException it logs and returns
	 * the plain template instead.
	 */
	private static String getHTMLMailTpl(){

		try{
        	String filePath="./conf/mail.html";
        	return FormatUtil.getContentsAsString(filePath);
		}catch(IOException io){
			AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");
		}
		return FaultUtil.getDefaultMailTemplate();
	}
	 protected static String getDefaultMailTemplate(){
	 	return defaultMailTpl;
	 }

	/**
	 * Builds the plain-text mail body: a starred rule, a heading with the product name from
	 * OEMUtil, then six localized lines. Each line ends with a newline, and the first is followed
	 * by a blank line.
	 */
	private static String getDefaultMailTpl()
	{
		StringBuffer defaultInfo=new StringBuffer();
		defaultInfo.append("\n *************************************************\n ");
		defaultInfo.append(getString("am.fault.email.plaintext.heading",new String[]{OEMUtil.getOEMString("product.name")}));
		defaultInfo.append("\n");
		defaultInfo.append(getString("am.fault.email.plaintext.firstline"));
        defaultInfo.append("\n\n");
        defaultInfo.append(getString("am.fault.email.plaintext.secondline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.thirdline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.fourthline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.fifthline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.sixthline"));
        defaultInfo.append("\n");
        return defaultInfo.toString();
	}

	/**
	 * Passes a status change of one resource attribute on to its RCA parents. Only attributes in
	 * the availability or health lists trigger the parent pass, and health IDs also rerun all
	 * rules of every HAI parent. The AM_RCAMAPPER query leaves out parent attributes that belong
	 * to the HAI resource type.
	 */
	private static void handleEventEscalation(String resourceID,String attributeID,String resourceType,int attributeType,long time,boolean isMethodCalledDueToAlertDelete)throws Exception{
   		//Invoke AMRCAnalyser for AvailabilityId's and HealthID's

		/*Start : Apply RCA Only for AvailabilityID or HealthID's */
   		boolean isHealthID= allMonitorHealthIDs.indexOf(attributeID)!=-1;
		boolean isAvailabilityID= allMonitorAvaIDs.indexOf(attributeID)!=-1;

		if(isHealthID || isAvailabilityID)
		{
       		String query="select PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,AM_ATTRIBUTES.TYPE from AM_RCAMAPPER,AM_ATTRIBUTES where CHILDRESOURCEID="+resourceID+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+attributeID+" and PARENT_RESOURCEATTRIBUTEMAPPERID=AM_ATTRIBUTES.ATTRIBUTEID AND AM_ATTRIBUTES.RESOURCETYPE!='HAI'";

		    AMLog.debug("FAULT : Event listener called for "+resourceID+" and "+attributeID);
		    // Each row holds the parent resource, the parent attribute and that attribute's type;
		    // they are read as strings and parsed, so a non-numeric value throws out of this
		    // method.
		    ArrayList resultList=DBUtil.getRows(query);
		    for(int i=0;i<resultList.size();i++){

					AMRCAnalyser rcaAnalyser=new AMRCAnalyser();
			 		ArrayList queryrow=(ArrayList)resultList.get(i);
			 		int parentResourceID=Integer.parseInt((String)queryrow.get(0));
			 		int parentAttributeID=Integer.parseInt((String)queryrow.get(1));
					int parentAttrType=Integer.parseInt((String)queryrow.get(2));

					// On the admin server, parent attributes listed in
					// Constants.categoryBasedAttributeIDs are not passed on to.
					if(EnterpriseUtil.isAdminServer() && Constants.categoryBasedAttributeIDs.contains(parentAttributeID+""))
						continue;

					// When called for a deleted alert, the passed type is replaced from the ID
					// lists, with health taking precedence, and only parents of the same type are
					// reapplied. For example, an availability child re-evaluates an AVAILABILITY
					// parent but not a HEALTH one.
					if(isMethodCalledDueToAlertDelete)
					{

						if(isHealthID){
							attributeType=HEALTH;
						}else if(isAvailabilityID){
							attributeType=AVAILABILITY;
						}	//Attribute Type of Resource

						if(attributeType == parentAttrType ){
							rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true,true,parentAttrType); //Apply
						}
					}
					else
					{
						// When the type or the resource type is unknown, as from the one-argument
						// addEvent, the else branch applies RCA to every parent, including
						// attribute 7501. In the known case, a Linux availability event with a
						// HEALTH parent is skipped, while the same event from a type that is not
						// monitor-level is applied.
						if( attributeType != -1 && resourceType!= null )
						{
							// availability of a monitor level resource is only propagated to parents of the same type, and parent attribute 7501 is skipped
							if( (!isMonitorLevelResource(resourceType) || attributeType != AVAILABILITY || attributeType == parentAttrType) && parentAttributeID != 7501)
							{
								rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true,true,parentAttrType); //Apply
							}
						}
						else

								rcaAnalyser.applyRCA(parentResourceID,parentAttributeID,time,true,true,parentAttrType); //Apply
					}
		    }
		}

		/*End */
    	/* Start : Apply RCA in order to get a custom message when a health attribute is down*/

        if(isHealthID) {
        	// Health changes also rerun every rule of each HAI parent; on the admin server,
        	// parents whose managed server index is not 0 are left out. Errors here are printed
        	// and not rethrown.
        	ResultSet result = null;
            String query = "SELECT RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID="+resourceID+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI'";

            try {
                   result = AMConnectionPool.executeQueryStmt(query);
                   while(result.next()) {
					int resID = result.getInt("RESOURCEID");
					if(EnterpriseUtil.isAdminServer() &&  EnterpriseUtil.getManagedServerIndex( resID ) !=0 ){
						//Should be ignored for Enterprise Excluding MG.
					}else{
                       AMRCAnalyser rcaAnalyser=new AMRCAnalyser();
                       rcaAnalyser.processAllRules(resID,time,null);
					}
                   }
            }catch(Exception e){
                                e.printStackTrace();
            } finally {
                                AMConnectionPool.closeStatement(result);
            }
        }
	}


	/**
     * to get the threshold conditions of the Attribute
     * @param resourceId
     * @param attributeID
     * @return an empty arraylist if no threshold is configured
     * @throws Exception
     */
    public static ArrayList getThresholdDetailsForHistoryData(int resourceId,int attributeID,boolean includeunit)throws Exception{

	// Returns four strings for the first matching threshold row: the critical, warning and clear
	// conditions, each as condition text plus value, then the unit padding. For example, condition
	// GT with value 90 gives "> 90", and the unit ms gives " ms " when includeunit is set,
	// otherwise " ". Values are read with getLong, so an SQL NULL becomes 0. No configured
	// threshold gives an empty list.
	String query = null;
	ArrayList threshold = new ArrayList();
	String units = " ";

	query = "select CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,AM_ATTRIBUTES.UNITS from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER,AM_ATTRIBUTES where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resourceId+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE="+attributeID+" and AM_ATTRIBUTES.ATTRIBUTEID="+attributeID;

	ResultSet rs = cp.executeQueryStmt(query);
	if(rs.next())
	{
	    String criticalCondition = rs.getString(1);
	    long criticalThreshold = rs.getLong(2);

	    String warningCondition = rs.getString(4);
	    long warningThreshold = rs.getLong(5);

	    String clearCondition = rs.getString(7);
	    long clearThreshold = rs.getLong(8);
		if(includeunit && rs.getString(10) != null )
		{
			units = " "+rs.getString(10)+" ";
		}

		// A condition code missing from conditionNumericRepHash prints as null in front of the
		// value.
		String critical = conditionNumericRepHash.get(criticalCondition)+" "+criticalThreshold;
	    String warning = conditionNumericRepHash.get(warningCondition)+" "+warningThreshold;
	    String clear = conditionNumericRepHash.get(clearCondition)+" "+clearThreshold;

	    threshold.add(critical);
	    threshold.add(warning);
	    threshold.add(clear);
		threshold.add(units);
	}
	AMConnectionPool.closeStatement(rs);
	return threshold;
      }


     /**
      * Three cases: a non-null enable flag sets both fields directly from the arguments; both
      * arguments null reload them from AM_GLOBALCONFIG, inserting the current values when the
      * enable row is missing; a null flag with a non-null name changes nothing.
      */
     public static void refreshGatewayCheckParameters(String gateWayCheckEnabled, String gatewayName)
     {
        try
        {
            if(gateWayCheckEnabled==null)//taking the values from DB
            {
                String key="GATEWAY_CHECK_ENABLED";
                String key2="GATEWAY";
                if(gatewayName==null)
                {
                    String query="select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
                    ResultSet enableSet=cp.executeQueryStmt(query);
                    if(enableSet.next()){
                        GATEWAY_CHECK_ENABLED= Boolean.valueOf(enableSet.getString("VALUE")).booleanValue();
                        // The name is read only when the enable row exists; a missing GATEWAY row
                        // keeps the earlier name, which starts as the host name found at class
                        // load.
                        query="select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key2+"'";
                        ResultSet gatewaySet=cp.executeQueryStmt(query);
                        if(gatewaySet.next())
                        {
                            GATEWAY_NAME=gatewaySet.getString("VALUE");
                        }
                        AMConnectionPool.closeStatement(gatewaySet);
                    }else
                    {
                        cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+key+"','"+GATEWAY_CHECK_ENABLED+"')");
                        cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+key2+"','"+GATEWAY_NAME+"')");
                    }
                    AMConnectionPool.closeStatement(enableSet);
                }
            }else
            {
                GATEWAY_CHECK_ENABLED= Boolean.valueOf(gateWayCheckEnabled).booleanValue();
                GATEWAY_NAME=gatewayName;
            }
        }catch(Exception sql)
        {
            sql.printStackTrace();
        }
     }

     /*Pings the Gateway only at a periodic interval, if the gateway check option is enabled*/
     public static int updateAndProvideGatewayStatus(boolean ignoreLastUpdatedTime){
        // Returns -1 while the check is disabled. Otherwise the cached status is returned unless
        // this is the first check, the caller forces a ping, or more than 300000 ms have passed.
        // For example, after a ping at time t, a call at t+200000 reuses the value and a call at
        // t+300001 pings again.
        if(GATEWAY_CHECK_ENABLED)
        {
            long currentTime=System.currentTimeMillis();
            boolean bool1=(GATEWAY_STATUS_UPDATED_TIME==-1);//this is for initial check, when staus is not yet done
            boolean bool2=(currentTime-GATEWAY_STATUS_UPDATED_TIME>(GATEWAY_RECHECK_INTERVAL_IN_MINUTES*60*1000));
            //check if updated time value is set for 1st time. else
            //check if the recheck interval has passed since last updated.

            //if ignoreLastUpdatedTime is true then will execute the ping always(irrespective of lastUpdatedTime).
            if(ignoreLastUpdatedTime || bool1 || bool2)
            {
                AppManagerPing app=new AppManagerPing();
                Properties result = app.ping(GATEWAY_NAME, PingTestConstants.PING_RETRIES);
                // Only a result property of "true", in any case, counts as up, and a missing
                // property counts as down. The status becomes 5 for up and 1 for down, the same
                // numbers as CLEAR and CRITICAL.
                boolean up=(new Boolean(result.getProperty("result"))).booleanValue();
                if(up)
                    GATEWAY_STATUS=5; //GATEWAY is UP
                else
                    GATEWAY_STATUS=1; //GATEWAY is DOWN
                // The time was taken before the ping, so a slow ping makes the next interval
                // slightly shorter.
                GATEWAY_STATUS_UPDATED_TIME=currentTime;
            }
            return GATEWAY_STATUS;
        }
        else
            return -1;
     }

     /**
      * Returns the last cached value without pinging; it is -1 until the first ping.
      */
     public static int getCurrentGatewayStatus()
     {
        return GATEWAY_STATUS;
     }
     /**
      * Removes an MBean operation action from the profile, action and mapping tables, then the
      * argument values and details for each of its ARG_IDs. The ID passes through numericValue, so
      * a non-numeric ID throws before any delete runs. Returns true whenever no exception is
      * thrown.
      */
     public static boolean deleteMBeanOperationAction(String actionID) throws Exception
	{
		actionID = numericValue(actionID);

		String deletequery="delete from AM_ACTIONPROFILE where ID = "+actionID;
		cp.executeUpdateStmt(deletequery);
		deletequery="delete from AM_MBEANOPERATIONACTION where ID = "+actionID;
		cp.executeUpdateStmt(deletequery);
		deletequery="delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = "+actionID;
		cp.executeUpdateStmt(deletequery);
		// The argument rows are found through AM_MBEANOPERATIONACTION_ARGDETAILS, which the
		// earlier deletes did not touch, so this lookup still sees them.
		ResultSet result=cp.executeQueryStmt("select ARG_ID from AM_MBEANOPERATIONACTION_ARGDETAILS where AM_MBEANOPERATIONACTIONID="+actionID);
		while(result.next()){
		int arg_index=result.getInt(1);
			deletequery="delete from AM_MBEANOPERATIONACTION_ARGVALUES where ARG_ID = "+arg_index;
			cp.executeUpdateStmt(deletequery);
			deletequery="delete from AM_MBEANOPERATIONACTION_ARGDETAILS where ARG_ID = "+arg_index;
			cp.executeUpdateStmt(deletequery);
		}
        AMConnectionPool.closeStatement(result);
		return true;
	}
 	/**
 	 * Deletes every MBean operation action whose data collection group belongs to the resource,
 	 * one action at a time through deleteMBeanOperationAction.
 	 */
 	public static boolean deleteMBeanOperationActionForResourceID(String resourceID) throws Exception
	{
		String query="select ID from AM_MBEANOPERATIONACTION,AM_CAM_DC_GROUPS where AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID="+numericValue(resourceID);
		ResultSet set=cp.executeQueryStmt(query);
		while(set.next()){
			int actionID=set.getInt(1);
			deleteMBeanOperationAction(""+actionID);
		}
        AMConnectionPool.closeStatement(set);
		return true;
	}


	/**
	 * Lists MBean operation actions (profile type 4) as rows of six strings: ID, name, target
	 * name, group name, operation name and argument count. For operators, the rows are limited to
	 * the resources from getResourceIdentity and grouped by NAME; an owner with no resources gives
	 * in (-1). A non-null resourceID narrows the list to that resource, and a query failure is
	 * printed and gives an empty list.
	 */
	public static ArrayList getMBeanOperationActionsForResourceID(String resourceID,String user, boolean isoperator)
	{
		Vector resids;
		long dbTime=System.currentTimeMillis();
		String query="";
		if(!isoperator)
	         query="select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_MBEANOPERATIONACTION,InetService where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=InetService.NAME";
		else
			{
              resids=getResourceIdentity(user);
              query="select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,AM_MBEANOPERATIONACTION.ARGSCOUNT from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_MBEANOPERATIONACTION,InetService where AM_ACTIONPROFILE.TYPE=4 and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=InetService.NAME and "+getCondition("AM_ManagedObject.RESOURCEID",resids);
			}
	     if(resourceID!=null)
	         query=query+" and AM_CAM_DC_GROUPS.RESOURCEID="+numericValue(resourceID);
		 if(isoperator)
		 query=query+" group by NAME";

	     AMLog.debug("query in getMBeanOperation=="+query);
	     ArrayList v=new ArrayList();
	     try
	     {
			ResultSet set=cp.executeQueryStmt(query);
			int columncount=6;
			while(set.next()){
				ArrayList row = new ArrayList(columncount);
				for (int i=1;i<=columncount;i++){
					String name=set.getString(i);
					row.add(name);
			  }
				v.add(row);
			}
			AMConnectionPool.closeStatement(set);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		ArrayList mopActions=new ArrayList();
		for(int l=0;l<v.size();l++)
		{
			mopActions.add(v.get(l));
		}
		return mopActions;
   }
   /**
    * Builds an anchor that opens FaultTemplateOptions.jsp in a popup window; only the display name
    * is URL-encoded, and the other three values go into the query string as given.
    */
   public static String getAlertTemplateURL(String resourceID, String resourceDisplayName, String resourceType, String resourceTypeDisplayName){
			return "<a href=\"javascript:void(0)\" onClick=\"javascript:MM_openBrWindow('/jsp/FaultTemplateOptions.jsp?resourceid="+resourceID+"&resourcename="+encodeParam(resourceDisplayName)+"&resourcetype="+resourceType+"&resourcetypedisplayname="+resourceTypeDisplayName+"','','width=450,height=325, scrollbars=yes,resizable=yes')\" class=\"staticlinks\"\">"+FormatUtil.getString("am.webclient.common.alerttemplate.text")+"</a>";
	}

	/**
	 * UTF-8 must be supported by every Java platform, so the empty-string fallback is not expected
	 * to run; null gives null, which concatenation turns into the text null.
	 */
	private static String encodeParam(String value){
		if(value==null){
			return null;
		}
		try{
			return URLEncoder.encode(value,"UTF-8");
		}catch(UnsupportedEncodingException e){
			return "";
		}
	}
	/**
	 * Replaces  all $ tags USED IN TEMPLATES with  "values"
	 *
	 **/
	 protected static String replaceAllDollarTags(String stringToSearch,HashMap values)
	 {
		// toRemove is the number N from a $MONITORNAME_N tag; that tag is replaced by the monitor
		// name without its first N characters, and N stays 0 when the template has no such tag.
		int toRemove = 0;
		try{
			// For Ping Monitor types the monitor name is resolved as a host to fill HOSTNAME and
			// HOSTIP. This writes into the caller's map and does a name lookup, and a lookup
			// failure also skips the tag parsing below, because both share one try.
			if(values.get("MONITORTYPE") != null && ((String)values.get("MONITORTYPE")).equals("Ping Monitor")){
				String hostName = "";
				String hostIp = "";
				hostName = InetAddress.getByName((String)values.get("MONITORNAME")).getHostName();
				hostIp = InetAddress.getByName((String)values.get("MONITORNAME")).getHostAddress();

				values.put("HOSTNAME",hostName);
				values.put("HOSTIP",hostIp);
			}
			// Cuts a window of 13 to 15 characters starting at MONITORNAME_ and parses what
			// follows the underscore. For "$MONITORNAME_5 is down" the rest is 21 characters, the
			// window is "MONITORNAME_5 ", and the trimmed "5 " gives 5; a rest of exactly
			// "MONITORNAME_123" gives 123. When the two characters after the underscore do not
			// parse, as in "MONITORNAME_5x", the catch retries with one character and gets 5.
			if(stringToSearch.indexOf("MONITORNAME_")!=-1){
				String mo = stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"));
				String monameTag = "";
				if(mo.length()<16){
					if(mo.length() == 13){
						monameTag=(stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"),stringToSearch.indexOf("MONITORNAME_")+13));
					}else if(mo.length()==14){
						monameTag=(stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"),stringToSearch.indexOf("MONITORNAME_")+14));
					}else if(mo.length()==15){
						monameTag=(stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"),stringToSearch.indexOf("MONITORNAME_")+15));
					}
				}else{
					monameTag=(stringToSearch.substring(stringToSearch.indexOf("MONITORNAME_"),stringToSearch.indexOf("MONITORNAME_")+14));
				}
				try{
					toRemove = Integer.parseInt(monameTag.substring(monameTag.indexOf("_")+1,monameTag.indexOf("_")+monameTag.length()-monameTag.indexOf("_")).trim());
				}catch(Exception ex){
					toRemove = Integer.parseInt(monameTag.substring(monameTag.indexOf("_")+1,monameTag.indexOf("_")+monameTag.length()-monameTag.indexOf("_")-1).trim());
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// The server host and port come from this JVM: the webserver.port system property and the
		// local host name. When one is missing, its tag stays in place.
		String port = System.getProperty("webserver.port");
            String host = null;
            try {
                 host = InetAddress.getLocalHost().getHostName();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            String monitor = (String)values.get("MONITORNAME");

			// For example, MONITORNAME "web-prod-01" with toRemove 4 becomes "prod-01"; a name no
			// longer than N is used whole.
			if(monitor != null && monitor.length()>toRemove){	
				monitor=monitor.substring(toRemove);
			}
			// Order matters: $MONITORNAME_N is replaced before $MONITORNAME, and $SEVERITYASNUMBER
			// before $SEVERITY, because the shorter tag is a prefix of the longer one and would
			// otherwise leave _N or ASNUMBER behind. A value absent from the map leaves its tag
			// unchanged.
			String customMonitor=FormatUtil.findReplace(stringToSearch,"$MONITORNAME_"+String.valueOf(toRemove),(String)values.get("MONITORNAME")!= null?monitor:"$MONITORNAME_"+String.valueOf(toRemove));
			String monitorFilled=FormatUtil.findReplace(customMonitor,"$MONITORNAME",(String)values.get("MONITORNAME")!= null?(String)values.get("MONITORNAME"):"$MONITORNAME");
			String dateFilled=FormatUtil.findReplace(monitorFilled,"$DATE",(String)values.get("DATE") != null?(String)values.get("DATE"):"$DATE");
			String attrFilled=FormatUtil.findReplace(dateFilled,"$ATTRIBUTE",(String)values.get("ATTRIBUTE") != null? (String)values.get("ATTRIBUTE"):"$ATTRIBUTE");
			String severityNoFilled=FormatUtil.findReplace(attrFilled,"$SEVERITYASNUMBER",(String)values.get("SEVERITYASNUMBER")!= null? (String)values.get("SEVERITYASNUMBER"):"$SEVERITYASNUMBER");
			String severityFilled=FormatUtil.findReplace(severityNoFilled,"$SEVERITY",(String)values.get("SEVERITY")!= null?(String)values.get("SEVERITY"):"$SEVERITY");
			String hostFilled=FormatUtil.findReplace(severityFilled,"$HOSTIP",(String)values.get("HOSTIP")!= null? (String)values.get("HOSTIP"):"$HOSTIP");
			String monitorTypeFilled=FormatUtil.findReplace(hostFilled,"$MONITORTYPE",(String)values.get("MONITORTYPE") != null?(String)values.get("MONITORTYPE"):"$MONITORTYPE");
			String onameFilled=FormatUtil.findReplace(monitorTypeFilled,"$OBJECTNAME",(String)values.get("OBJECTNAME")!= null? (String)values.get("OBJECTNAME"):"$OBJECTNAME");
			String oidFilled=FormatUtil.findReplace(onameFilled,"$OID",(String)values.get("OID")!= null?(String)values.get("OID"):"$OID");
			String urlFilled=FormatUtil.findReplace(oidFilled,"$URL",(String)values.get("URL") != null?(String)values.get("URL"):"$URL");
			String hostNameFilled=FormatUtil.findReplace(urlFilled,"$HOSTNAME",(String)values.get("HOSTNAME") != null?(String)values.get("HOSTNAME"):"$HOSTNAME");
			String portFilled=FormatUtil.findReplace(hostNameFilled,"$PORT",(String)values.get("PORT") != null?(String)values.get("PORT"):"$PORT");
			String rcaFilled=FormatUtil.findReplace(portFilled,"$RCAMESSAGE",(String)values.get("RCAMESSAGE") != null?(String)values.get("RCAMESSAGE"):"$RCAMESSAGE");
			String technicianFilled=FormatUtil.findReplace(rcaFilled,"$TECHNICIAN", (String)values.get("TECHNICIAN") != null?(String)values.get("TECHNICIAN"):"$TECHNICIAN");
			String annotationFilled=FormatUtil.findReplace(technicianFilled,"$ANNOTATION", (String)values.get("ANNOTATION") != null?(String)values.get("ANNOTATION"):"$ANNOTATION");
			String statusfromFilled=FormatUtil.findReplace(annotationFilled,"$STATUSFROM", (String)values.get("STATUSFROM") !=null ? (String)values.get("STATUSFROM"):"$STATUSFROM");

			String appManagerHost=FormatUtil.findReplace(statusfromFilled,"$AMSERVERNAME",(host != null ? host : "$AMSERVERNAME"));
			String appManagerPort=FormatUtil.findReplace(appManagerHost,"$AMSERVERPORT",(port != null ? port : "$AMSERVERPORT"));
			// Group names are joined with commas: ["A","B"] builds "A, B, ", trimming gives length
			// 5, and the substring keeps "A, B". An empty or missing list keeps the $MONITORGROUP
			// tag.
			ArrayList monGroup=(ArrayList) values.get("MONITORGROUP");
			String mg = "";
				for(int i=0;monGroup!=null && i<monGroup.size();i++){
					mg += (monGroup.get(i)+", ");
				}
				if(!mg.trim().equals(""))
					mg = mg.substring(0, mg.trim().length()-1);
				else
					mg = "$MONITORGROUP";
			String monitorGroup=FormatUtil.findReplace(appManagerPort,"$MONITORGROUP",(values.get("MONITORGROUP") != null ? mg : "$MONITORGROUP"));
			
			return monitorGroup;
		}


		/**
		 * Looks up the action type and deletes through deleteActionForType; an ID with no profile
		 * row does nothing.
		 */
		public static void deleteAction(String actionID) throws Exception {
			actionID = numericValue(actionID);

			String query="select TYPE from AM_ACTIONPROFILE where ID = "+actionID;
			ResultSet typeresult=cp.executeQueryStmt(query);
			if(typeresult.next()){
				int type = typeresult.getInt(1);
				FaultUtil.deleteActionForType(actionID,type);
			}
	   		AMConnectionPool.closeStatement(typeresult);
		}


		/**
		 * Every type loses its profile and attribute mappings, and the switch then clears the
		 * table for its type. Type 4 delegates to deleteMBeanOperationAction, which repeats the
		 * common deletes and also removes arguments. Types 6 and 25 share the email table and also
		 * clear TicketProfileRequesterMapping, where a missing table is tolerated; 7, 8 and 9
		 * share AM_JREACTIONS; 11 to 13 use the three trap tables. Any other type only gets the
		 * common deletes.
		 */
		public static void deleteActionForType(String actionID,int actionType) throws Exception {
		actionID = numericValue(actionID);


		String deletequery="delete from AM_ACTIONPROFILE where ID = "+actionID;
			cp.executeUpdateStmt(deletequery);

            deletequery="delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = "+actionID;
			cp.executeUpdateStmt(deletequery);

		     switch(actionType){
				//email
				case 1: deletequery="delete from AM_EMAILACTION where ID = "+actionID;
				 				      			cp.executeUpdateStmt(deletequery);
				 				      			break;
				//sms
				case 2: deletequery="delete from AM_SMSACTION where ID = "+actionID;
			   				     				cp.executeUpdateStmt(deletequery);
				   							break;
				//servercmd
				case 3 : deletequery="delete from AM_SERVERCMDACTION where ID = "+actionID;
												    	cp.executeUpdateStmt(deletequery);
										       			break;
				//MBeans
				case 4 : deleteMBeanOperationAction(actionID);
												    	break;
				//SMS via modem
				case 5 : deletequery="delete from AM_SMSMODEMACTION where ID = "+actionID;
											    	cp.executeUpdateStmt(deletequery);
											     	   break;
				//Ticket tool Actions
				case 6 :
				case 25 : deletequery="delete from AM_EMAILACTION where ID = "+actionID;
											     	cp.executeUpdateStmt(deletequery);
											     	try{
														deletequery="delete from TicketProfileRequesterMapping where PROFILEID = "+actionID;
														cp.executeUpdateStmt(deletequery);
													}catch(SQLException sqlEx){
														AMLog.debug("TicketProfileRequesterMapping table doesn't exist");
												 	}	   
													break;		
	
				case 7 : deletequery="delete from AM_JREACTIONS where ID = "+actionID;
											     	cp.executeUpdateStmt(deletequery);
											     	break;
				case 8 : deletequery="delete from AM_JREACTIONS where ID = "+actionID;
											     	cp.executeUpdateStmt(deletequery);
											     	break;
				case 9 : deletequery="delete from AM_JREACTIONS where ID = "+actionID;
											     	cp.executeUpdateStmt(deletequery);							     														     
											     	break;
				case 10 : deletequery="delete from AM_QUERYACTIONS where ID = "+actionID;
											     	cp.executeUpdateStmt(deletequery);
											     	   break;
				case 11 :	deletequery="delete from AM_V1_TRAPACTION where ID="+actionID;
													cp.executeUpdateStmt(deletequery);
													break;
				case 12 :	deletequery="delete from AM_V2_TRAPACTION where ID="+actionID;
													cp.executeUpdateStmt(deletequery);
													break;
				case 13 :	deletequery="delete from AM_V3_TRAPACTION where ID="+actionID;
													cp.executeUpdateStmt(deletequery);
													break;
				default :
													break;
		}
		}


    /**
     * Deletes a threshold from both config tables under the same ID. Then, for each resource and
     * attribute it is mapped to, it deletes that entity's alerts, events and consecutive-poll row,
     * and finally the mappings and the template associations.
     */
    public static void deleteThresholds(String thresholdID) throws Exception{
		thresholdID = numericValue(thresholdID);

		String query="delete from AM_THRESHOLDCONFIG where ID = "+thresholdID;
		cp.executeUpdateStmt(query);

		query="delete from AM_PATTERNMATCHERCONFIG where ID = "+thresholdID;
		cp.executeUpdateStmt(query);

        String selectquery="select ID , ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID="+thresholdID;
		try{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			ResultSet configuredresources=cp.executeQueryStmt(selectquery);
	    		while(configuredresources.next()) {
                // Builds the entity as resourceId_attributeId, for example 12_345, the form
                // deleteAlertsForEntity expects.
                String entity=String.valueOf(configuredresources.getInt(1))+"_"+String.valueOf(configuredresources.getInt(2));
				FaultUtil.deleteAlertsForEntity(entity);

				String deleteconsecdataquery="delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID = "+configuredresources.getInt(1)+" and ATTRIBUTEID="+configuredresources.getInt(2);
				cp.executeUpdateStmt(deleteconsecdataquery);
			}
        	AMConnectionPool.closeStatement(configuredresources);
        	String deletethresholdquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID = "+thresholdID;
			cp.executeUpdateStmt(deletethresholdquery);

        }catch(Exception e){
			e.printStackTrace();
		}
        // The mapping delete is repeated outside the try, so mappings are removed even when the
        // loop fails part way; when the first delete succeeded, the repeat finds no rows.
        String deletethresholdquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID = "+thresholdID;
		cp.executeUpdateStmt(deletethresholdquery);
		//for template threshold associations
		String deleteTemplateThreshold = "delete from AM_TEMPLATE_THRESHOLD_ASSOCIATION where THRESHOLDID="+thresholdID;
		cp.executeUpdateStmt(deleteTemplateThreshold);

	}


	//applying RCA for Bundled Monitor Snapshots
	public static void applyRCAForMonitorsSnapshot()
	{
		// The arrays are paired by index, so both must keep the same length and order. Even
		// indexes are applied as AVAILABILITY and odd ones as HEALTH: index 0 gives resource 1
		// with 7000 as availability, and index 1 gives resource 1 with 7001 as health.
		String attributeIDs[]={"7000","7001","7010","7011","7020","7021","7030","7031","7040","7041","7050","7051","7070","7071","7080","7081","3700","3701"};
		String resourceIDs[]={"1","1","2","2","3","3","4","4","5","5","6","6","7","7","8","8","9","9"};
		int momresourceid = Constants.getMOMMonitorId();
		int tmresourceid = Constants.getTMMonitorId();
		int erpresourceid=Constants.getERPMonitorId();

		for(int i=0;i<resourceIDs.length;i++)
		{
			int attrType=i%2==1?HEALTH:AVAILABILITY;
			new AMRCAnalyser().applyRCA(Integer.parseInt(resourceIDs[i]), Integer.parseInt(attributeIDs[i]), System.currentTimeMillis(), true, true,attrType);
		}
		// Each of the three extra monitors is handled only when its Constants getter returns
		// something other than -1.
		if(momresourceid != -1) {

			new AMRCAnalyser().applyRCA(momresourceid, 7052, System.currentTimeMillis(), true, true,AVAILABILITY);
			new AMRCAnalyser().applyRCA(momresourceid, 7053, System.currentTimeMillis(), true, true,HEALTH);
		}

		if(erpresourceid !=-1)
		{
			new AMRCAnalyser().applyRCA(erpresourceid, 3700, System.currentTimeMillis(), true, true,AVAILABILITY);
			new AMRCAnalyser().applyRCA(erpresourceid, 3701, System.currentTimeMillis(), true, true,HEALTH);
		}

		if(tmresourceid !=-1)
		{
			new AMRCAnalyser().applyRCA(tmresourceid, 7080, System.currentTimeMillis(), true, true,AVAILABILITY);
			new AMRCAnalyser().applyRCA(tmresourceid, 7081, System.currentTimeMillis(), true, true,HEALTH);
		}

	}

	/**
	 * Reapplies RCA for categories 17 and 18 of each HAI resource whose ID is below
	 * EnterpriseUtil.RANGE, the first as AVAILABILITY and the second as HEALTH. A failure stops
	 * the loop and is only printed.
	 */
	public static void applyRCAForAdminMonitorGroup()
	{
		try{
				AMConnectionPool cp=new AMConnectionPool();
				String selectMGQuery="select RESOURCEID as RESID from AM_ManagedObject where TYPE='HAI' and AM_ManagedObject.RESOURCEID <"+EnterpriseUtil.RANGE;
					ResultSet rs=AMConnectionPool.executeQueryStmt(selectMGQuery);
				while(rs.next()){

					new AMRCAnalyser().applyRCA(Integer.parseInt(rs.getString("RESID")),17, System.currentTimeMillis(), true, true,AVAILABILITY);
					new AMRCAnalyser().applyRCA(Integer.parseInt(rs.getString("RESID")),18, System.currentTimeMillis(), true, true,HEALTH);
				}
				AMConnectionPool.closeStatement(rs);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Makes the same two RCA calls for each given group ID; an exception stops the loop at the
	 * first ID that fails.
	 */
	public static void applyRCAForExtProdDeviceAssociatedMonitorGroups(ArrayList<Integer> list)
	{
		try{

			for(int haid : list){
				new AMRCAnalyser().applyRCA(haid,17, System.currentTimeMillis(), true, true,AVAILABILITY);
				new AMRCAnalyser().applyRCA(haid,18, System.currentTimeMillis(), true, true,HEALTH);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Finds the distinct HAI parents of resources listed in AM_AssociatedExtDevices and reapplies
	 * RCA for categories 17 and 18 to each of them.
	 */
	public static void applyRCAForExtProdDeviceAssociatedMonitorGroups()
	{
		try{
				AMConnectionPool cp=new AMConnectionPool();
				String selectMGQuery="select DISTINCT(PARENTID) as HAID from AM_PARENTCHILDMAPPER, AM_AssociatedExtDevices, AM_ManagedObject where AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI'";
				ResultSet rs=AMConnectionPool.executeQueryStmt(selectMGQuery);
				while(rs.next()){
					new AMRCAnalyser().applyRCA(Integer.parseInt(rs.getString("HAID")),17, System.currentTimeMillis(), true, true,AVAILABILITY);
					new AMRCAnalyser().applyRCA(Integer.parseInt(rs.getString("HAID")),18, System.currentTimeMillis(), true, true,HEALTH);
				}
				AMConnectionPool.closeStatement(rs);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public static String getString(String i18nKey)
	{
		return FormatUtil.getString(i18nKey);
	}
	public static String getString(String i18nKey,Object[] replaceableParams)
	{
		return FormatUtil.getString(i18nKey,replaceableParams);
	}

	/**
	 * Same as getMonitorName(resList, false).
	 */
	public static Properties getMonitorName(ArrayList resList)
	{
		return getMonitorName (resList,false);
	}
	// drops the action status entries unless getActionStatus is set
	public static Properties getMonitorName(ArrayList resList, boolean getHostNameAndIp, boolean getActionStatus)
	{
		Properties resName= new Properties();
		try{
			resName = getMonitorName(resList,getHostNameAndIp);
			if(getActionStatus)
			{
				return resName;
			}
			// Keys are collected first and removed afterwards, because removing from the
			// Properties while iterating its key set would break the iterator.
			ArrayList toremove = new ArrayList();
			Set monitorSet = resName.keySet();
			Iterator MonitorItr = monitorSet.iterator();
			while(MonitorItr.hasNext())
			{
				String monitorId = (String)MonitorItr.next();
				if(monitorId.indexOf("actionstatus")!=-1)
				{
					toremove.add(monitorId);
				}
			}
			for(int i=0;toremove!=null && i<toremove.size();i++)
			{
				String  key = (String)toremove.get(i);
				resName.remove(key);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return resName;
	}
	/**
	 * Names resources for display: each resId key maps to a name, and each resId_actionstatus key
	 * to the ACTIONSTATUS value. The type of the first ID after sorting decides the path. HAI
	 * keeps the plain display names. A monitor-level type keeps them too, or with getHostNameAndIp
	 * replaces each name with a Properties holding HOSTNAME, HOSTIP and the ID mapped to the
	 * display name. Any other type is named through its parent and, if needed, its grandparent.
	 * Errors are printed, and whatever was built so far is returned.
	 */
	public static Properties getMonitorName(ArrayList resList,boolean getHostNameAndIp)
	{
		Properties resName= new Properties();
		Map hostNameAdnIp = new HashMap();
		try
		{
			AMConnectionPool cp = new AMConnectionPool();
			String monitorName="";

			String resIdList="";

			// Sorts the caller's list in place; IDs are compared as strings, so "10" comes before
			// "9", and every element must be a String.
			Collections.sort(resList);
			for(int i=0; i<resList.size();i++)
			{
				if(resIdList.equals(""))
				{
					resIdList = (String)resList.get(i);
				}
				else
				{
					resIdList += "," +(String)resList.get(i);
				}

			}
			// The IDs are joined without quotes into an IN list; for example, ["3","12"] gives in
			// (12,3) after the string sort.
			String firstQuery="select  AM_ManagedObject.RESOURCEID resId,  AM_ManagedObject.TYPE type, AM_ManagedObject.DISPLAYNAME disName,AM_ManagedObject.RESOURCENAME resName,AM_ManagedObject.ACTIONSTATUS as actionstatus"+
			"   from AM_ManagedObject where RESOURCEID in ("+resIdList+")"
			+" order by RESOURCEID";

			ResultSet firstLevel = cp.executeQueryStmt(firstQuery);
			Properties childMonitorInfoProp = new Properties();
			while(firstLevel.next())
			{
				String resId = firstLevel.getString("resId");
				String displayName= firstLevel.getString("disName");

				ArrayList childMonitorInfoList = new ArrayList();
				childMonitorInfoList.add(firstLevel.getString("type"));
				childMonitorInfoList.add(displayName);
				childMonitorInfoList.add(firstLevel.getString("resName"));
				childMonitorInfoList.add(firstLevel.getString("actionstatus"));

				childMonitorInfoProp.put(resId,childMonitorInfoList);
				resName.put(resId,displayName);
				resName.put(resId+"_actionstatus",firstLevel.getString("actionstatus"));

			}
			AMConnectionPool.closeStatement(firstLevel);

			if(childMonitorInfoProp.size()>0)
			{
				// the type of the first resource decides how the names are built for all of them
				ArrayList childMonInfoList = (ArrayList)childMonitorInfoProp.get(resList.get(0));
				String resourceType = (String)childMonInfoList.get(0);
				if(resourceType.equalsIgnoreCase("HAI"))
					return resName;
				else if(isMonitorLevelResource(resourceType))
				{
					if(getHostNameAndIp)
					{
						for(int i=0;i<resList.size();i++)
						{
							childMonInfoList = (ArrayList)childMonitorInfoProp.get(resList.get(i));
							String displayName = (String)childMonInfoList.get(1);
							String resourceName = (String)childMonInfoList.get(2);
							String actionstatus = (String)childMonInfoList.get(3);
                            String resourceId = (String)resList.get(i);//gets resource id
							hostNameAdnIp = getHostNameAndIp(resourceType,resourceName,resourceId);
							hostNameAdnIp.put(resList.get(i),displayName );
							resName.put(resList.get(i),hostNameAdnIp);
							resName.put(resList.get(i)+"_actionstatus",actionstatus);
						}
					}
					return resName;
				}
			}

			Properties	childIdParent1Prop = new Properties();
			if(childMonitorInfoProp.size()>0)
			{

				// Second level: each resource's parents from AM_PARENTCHILDMAPPER. With several
				// parents, the last row wins both for the stored parent details and for the name,
				// which becomes "Parent --> Child ( type ) ". A resource without parent rows keeps
				// its plain display name.
				for(int i=0;i<resList.size();i++)
				{
				//its second level
				String secondQuery = "select AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.ACTIONSTATUS as actionstatus  from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID="+resList.get(i);
				ResultSet secondLevel=cp.executeQueryStmt(secondQuery);



				while(secondLevel.next())
				{
					ArrayList parentLevel1List = new ArrayList();
					String resourceId = (String)resList.get(i);
					String firstDisName= (String)resName.get(resourceId);

					parentLevel1List.add(secondLevel.getString("RESOURCEID"));
					parentLevel1List.add(secondLevel.getString("TYPE"));
					parentLevel1List.add(secondLevel.getString("RESOURCENAME"));
					parentLevel1List.add(secondLevel.getString("DISPLAYNAME"));
					parentLevel1List.add(secondLevel.getString("actionstatus"));


					childIdParent1Prop.put(resourceId,parentLevel1List);

						// from childMonitorInfoProp get the monitor name
					ArrayList childMonitorInfo = (ArrayList)childMonitorInfoProp.get(resourceId);
					String childDisplayName = (String)childMonitorInfo.get(1);
					String childDisplayType = (String)childMonitorInfo.get(0);

					monitorName = secondLevel.getString("DISPLAYNAME")+" --> "+childDisplayName+" ( "+childDisplayType
								+" ) ";
					resName.put(resourceId,monitorName);
				}

				AMConnectionPool.closeStatement(secondLevel);
			}
			// If the first resource's parent is monitor-level, the two-level names are final. With
			// getHostNameAndIp, each name becomes a Properties holding the parent's HOSTNAME and
			// HOSTIP plus the child ID mapped to the two-level name, and the action status
			// switches to the parent's.
			if(childIdParent1Prop.size()>0)
				{
					ArrayList parentLevel1List = (ArrayList)childIdParent1Prop.get(resList.get(0));
					String monitorType = (String)parentLevel1List.get(1);
					if(isMonitorLevelResource(monitorType))
					{
						if(getHostNameAndIp)
						{
							for(int i = 0; i<resList.size();i++)
							{
								String childId = (String)resList.get(i);
								ArrayList monitorlevel1Info = (ArrayList)childIdParent1Prop.get(childId);

								String firstParentRscName=(String)monitorlevel1Info.get(2);
								String firstParentRscId = (String)monitorlevel1Info.get(0);
								String resourcetype =(String)monitorlevel1Info.get(1);
								String actionstatus = (String)monitorlevel1Info.get(4);
								hostNameAdnIp=getHostNameAndIp(resourcetype,firstParentRscName,firstParentRscId);
                                hostNameAdnIp.put(childId,resName.get(childId));
								resName.put(childId,hostNameAdnIp);
								resName.put(childId+"_actionstatus",actionstatus);
							}
						}
						return resName;
					}
				}
				// Third level: the grandparent's display name is put in front again, giving
				// "Grandparent --> Parent --> Child ( type ) ", and the action status switches to
				// the grandparent's. A resource without a second-level entry makes the lookup
				// null, and the resulting exception ends the pass with the names built so far.
				if(childIdParent1Prop.size()>0)
				{

					// now means its third level resource
					for(int i=0;i<resList.size();i++)
					{
						String childId = (String)resList.get(i);
						ArrayList parentlevel1List = (ArrayList)childIdParent1Prop.get(resList.get(i));
						String firstParentId  = (String) parentlevel1List.get(0);
						String thirdQuery = "select AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.ACTIONSTATUS as actionstatus from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID="+firstParentId;
						ResultSet thirdLevel = cp.executeQueryStmt(thirdQuery);
						while(thirdLevel.next())
						{
							String secondLevelMonName = (String)resName.get(childId);
							monitorName = thirdLevel.getString("DISPLAYNAME") +" --> "+secondLevelMonName;
							String actionstatus = thirdLevel.getString("actionstatus");
							String resourcetype=null;
							String resourceName=null;
							String resourceId = null ;
							if(getHostNameAndIp)
							{
								resourcetype=thirdLevel.getString("TYPE");
								resourceName = thirdLevel.getString("RESOURCENAME");
								resourceId  =thirdLevel.getString("RESOURCEID");

								hostNameAdnIp = getHostNameAndIp(resourcetype,resourceName,resourceId);
								resName.put(childId+"_actionstatus",actionstatus);
								hostNameAdnIp.put(childId, monitorName);
								resName.put(childId, hostNameAdnIp);
							}
							else
							{
								resName.put(childId,monitorName);
								resName.put(childId+"_actionstatus",actionstatus);
							}
						}
						AMConnectionPool.closeStatement(thirdLevel);

					}
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return resName;
	}


	/**
	 * Returns HOSTNAME and HOSTIP for a resource. Operating-system types are looked up in
	 * CollectData by resource name, all other types in InetService through the resource ID. Only
	 * the first row is used, and no row or a failed query gives an empty Properties.
	 */
	private static Properties  getHostNameAndIp(String resourcetype, String resourceName,String resourceId)
	{

		AMConnectionPool cp = new AMConnectionPool();
		Properties hostNameAndIp = new Properties();
		String hostIpQuery="" ;

		// get only the host name and host ip
		if(resourcetype.equals("WindowsNT")||resourcetype.equals("Node")
		||resourcetype.equals("Linux")||resourcetype.equals("WindowsNT_Server")
		||resourcetype.equals("Windows95")||resourcetype.equals("Windows 2000")
		||resourcetype.equals("SUN")||resourcetype.equals("SUN PC")
		|| resourcetype.equals("Windows 2003")|| resourcetype.equals("Windows 2008")|| resourcetype.equals("Windows 7")
		|| resourcetype.equals("Windows XP")|| resourcetype.equals("Windows Vista")
		|| resourcetype.equals("AIX")|| resourcetype.equals("AS400/iSeries")
		|| resourcetype.equals("HP-UX")|| resourcetype.equals("HP-TRU64")|| resourcetype.equals("FreeBSD")|| resourcetype.equals("Mac OS")
		|| resourcetype.equals("Novell"))
		{
			hostIpQuery="select CollectData.RESOURCENAME as targetName,CollectData.TARGETADDRESS as targetAddress from CollectData where CollectData.RESOURCENAME='"+resourceName+"'";
		}else
		{
			hostIpQuery="select InetService.TARGETNAME as targetName, InetService.TARGETADDRESS as targetAddress from AM_ManagedObject ,InetService where  InetService.NAME=AM_ManagedObject.RESOURCENAME and  AM_ManagedObject.RESOURCEID in ("+resourceId+")";

		}
		ResultSet hostNameIp=null;
		try
		{

			hostNameIp=cp.executeQueryStmt(hostIpQuery);
			if(hostNameIp.next())
			{
				hostNameAndIp.put("HOSTNAME",hostNameIp.getString("targetName"));
				hostNameAndIp.put("HOSTIP",hostNameIp.getString("targetAddress"));
			}

		}catch(Exception exc)
		{
			exc.printStackTrace();
		}finally{
		AMConnectionPool.closeStatement(hostNameIp);
		}
		return hostNameAndIp;
	}

	/**
	 * To sort the properties object by its value and return the LinkedHashMap
	 * @param resIdNameProp - It is used to pass properties object for sorting
	 * @return <code> java.util.LinkedHashMap</code> - returns the sorted map
	 */
	public static LinkedHashMap sortPropertiesByValue(Properties resIdNameProp)
	{
		   // Orders the entries by value. The values are sorted as strings, and each one is
		   // matched to the first remaining key with that value, which is then removed, so equal
		   // values each get their own key. For {a="Zed", b="Amy"} the result is b=Amy, a=Zed. The
		   // method works on a clone, leaves the argument unchanged, and needs every value to be a
		   // String.
		   LinkedHashMap sortedMap= new LinkedHashMap();
		   resIdNameProp = (Properties)resIdNameProp.clone();
		   List resIdList = new ArrayList(resIdNameProp.keySet());
		   List resNameList = new ArrayList(resIdNameProp.values());
		   Collections.sort(resNameList);

		   Iterator resNameListItr = resNameList.iterator();
		   while(resNameListItr.hasNext())
		   {
				String resName = (String)resNameListItr.next();
				Iterator resIdItr = resIdList.iterator();
				while(resIdItr.hasNext())
				{
					String resId = (String)resIdItr.next();
					String resNameInProp = (String)resIdNameProp.get(resId);
					if(resName.equals(resNameInProp))
					{
						sortedMap.put(resId,resName);
						resIdNameProp.remove(resId);
						resIdList.remove(resId);
						break;
					}

				}
		   }
		   return sortedMap;
	}
	/**
	 * Gets holistic application id and application monitor group id of the given owner
	 * @param owner - you are getting the resources for this owner
	 * @return Vector - contains list of resource ids of holistic application, application monitor group and elemental monitor
	 */
	public static Vector getResourceIdentity(String owner)
	{
		// Collects the HAIDs of the groups owned by the user, then the direct children of those
		// groups, into one Vector; a child in two owned groups is listed twice. A failure in
		// either query is printed, and the other query still runs.
		Vector v = new Vector ();
		AMConnectionPool.getInstance();
		// quotes are doubled so the user name stays a single SQL literal
		String ownerLiteral = owner != null ? owner.replace("'","''") : null;
		String query1 = "SELECT AM_HOLISTICAPPLICATION.HAID hd FROM AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME='"+ownerLiteral+"'";
		 ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt (query1) ;
			while (rs.next())
			{
				v.add (rs.getString ("hd")) ;
			}
			AMConnectionPool.closeStatement(rs);	
		}catch (Exception e){
				e.printStackTrace() ;
		}
		String query = "select CHILDID from AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable WHERE AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME='"+ownerLiteral+"'";
		try
		{
			ResultSet rs1 = AMConnectionPool.executeQueryStmt (query) ;
			while ( rs1.next())
			{
				v.add (rs1.getString ("CHILDID")) ;
			}
			AMConnectionPool.closeStatement(rs1);	
		}catch (Exception e){
				e.printStackTrace() ;
		}

		return v;
	}

	/**
	 * To get condition(where nodeid1,nodeid2......)
	 * @param column it is the column name
	 * @param v Vector containing the nodeids as vector
	 * @return String the values of the particular column
	 */
	public static String getCondition(String column,Vector v)
	{
		// Builds an SQL IN clause from the vector's elements as written, without quotes: column
		// and [3,7] give "column in (3,7)". A null or empty vector gives "column in (-1) ", so the
		// clause is still well-formed.
		String condition = column +" in (";
		if(v==null)
			return column +" in (-1) ";
		if(v!=null && v.size()==0)
			return column +" in (-1) ";
		for(int i=0;i<v.size();i++){
			if((i+1)==v.size())
				condition = condition +v.get(i)+")";
			else
				condition = condition +v.get(i)+",";
		}
		return condition;
	}

      /**
       * Exact, linear string match against the ID list, so an ID written with leading zeros or
       * spaces is not found; isAvailabilityId below works the same way on the availability list.
       */
      public static boolean isHealthId(String attributeId){

		return allMonitorHealthIDs.contains(attributeId);
    }
      public static boolean isAvailabilityId(String attributeid){
          	return allMonitorAvaIDs.contains(attributeid);
        }

 /**
  * Newest event for one entity, including CATEGORY and SOURCE, so that getLatestEvent(String) and
  * getEventFromCache can fill all four cache fields.
  */
 public static String getQueryToFindOutLatestEvent(String entity){

			String query="select SEVERITY severity,TEXT text,TTIME time,CATEGORY,SOURCE  from Event where ENTITY='"+sqlLiteral(entity)+"' ORDER BY ID DESC,TTIME DESC"; 
			query=DBQueryUtil.getTopNValues(query,"1");
			return query;
		}
		/**
		 * Stores the source, text, severity and category of the event in the cache under its
		 * entity, and registers the entity with its resource.
		 */
		private static void cacheEvent(Event event){
	    HashMap<String,String> eventInfo= new HashMap<String,String>();
        eventInfo.put("RESOURCE",event.getSource());
        eventInfo.put("MESSAGE",event.getText());
        eventInfo.put("SEVERITY",event.getSeverity()+"");
        eventInfo.put("CATEGORY",event.getCategory());
        setEventtoCache(event.getEntity(),eventInfo);
	}
	
	/**
	 * Replaces any cached map for the entity. The entity is then added to its resource's set in
	 * AMCacheHandler.entitysAdded; a resource with no set yet throws NullPointerException on add,
	 * and the catch creates a new set. The put afterwards stores the set under the resource in
	 * both cases.
	 */
	private static void setEventtoCache(String entity,HashMap<String,String> eventInfo){
        AMCacheHandler.events.put(entity,eventInfo);
        System.out.println("Modified Event Hash Size-------->"+AMCacheHandler.events.size());
        String resourceID=eventInfo.get("RESOURCE");
        HashSet<String> hset=null;
        try{
            hset=AMCacheHandler.entitysAdded.get(resourceID);
            hset.add(entity);
        }catch(NullPointerException exp){
            hset=new HashSet<String>();
            hset.add(entity);
        }catch(Exception e){
           e.printStackTrace();
        }
        AMCacheHandler.entitysAdded.put(resourceID,hset);
	}
	
	/**
	 * Reads the row with the highest ID from Event through a prepared statement registered with
	 * AMPreparedStatementHandler, whose ID is kept in lastEventId. Returns null when the table is
	 * empty or any step fails; the failure is logged, not thrown.
	 */
	public static Event getLatestEvent(){
		String query = "SELECT ENTITY,TTIME,TEXT,CATEGORY,SOURCE,SEVERITY,GROUPNAME"+
					   " FROM Event WHERE ID=(SELECT MAX(ID) FROM Event)";
		Event event = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
			lastEventId = statementHandler.getPSId(query);
			stmt = statementHandler.getPreparedStatement(lastEventId);
			rs = stmt.executeQuery();
			if(rs!=null){
				if(rs.next()){
					event = new Event();
					event.setEntity(rs.getString(1));
					event.setTime(rs.getLong(2));
					event.setText(rs.getString(3));
					event.setCategory(rs.getString(4));
					event.setSource(rs.getString(5));
					event.setSeverity(rs.getInt(6));
					event.setGroupName(rs.getString(7));
				}
			}
		} catch (Exception e) {
			AMLog.debug("Error while getting the latest event. \nError Message :"+e.getMessage());
			AMLog.fatal("Error while getting the latest event.",e);
		}finally{
			try{
				// The result set is closed only when a statement was obtained.
				if(stmt!=null){
					stmt.close();
					AMConnectionPool.closeStatement(rs);
					stmt=null;
				}
			}catch (Exception e) {
				AMLog.debug("[ClassName:FaultUtil,MethodName:getLatestEvent()]Error while closing the ResultSet and PreparedStatement when getting the LatestEvent.\n Error Message :"+e.getMessage());
			}
		}
		return event;
	}

	/**
	 * Without the cache, the newest Event row for the entity is used, with its Alert row as a
	 * fallback. When neither exists the result is null, while a query failure gives an empty map.
	 * With the cache on, the answer comes from getEventFromCache, which may also be null.
	 */
	public static HashMap<String,String> getLatestEvent(String entity){
		HashMap<String,String> toReturn=new HashMap<String,String>();
		if(!getStatusFromCache()){
			    ResultSet eventResult=null;
			    ResultSet alertResult=null;
				try{
					eventResult=AMConnectionPool.executeQueryStmt(getQueryToFindOutLatestEvent(entity));
					if(eventResult.next()){

						toReturn.put("SEVERITY",eventResult.getString("severity"));
						toReturn.put("MESSAGE",eventResult.getString("text"));
						toReturn.put("CATEGORY",eventResult.getString("CATEGORY"));
						toReturn.put("RESOURCE",eventResult.getString("SOURCE"));
					}else{
						alertResult=AMConnectionPool.executeQueryStmt("select SEVERITY severity,MMESSAGE text,MODTIME time,CATEGORY,SOURCE  from Alert where ENTITY='"+sqlLiteral(entity)+"'");
						if(alertResult.next()){
							toReturn.put("SEVERITY",alertResult.getString("severity"));
							toReturn.put("MESSAGE",alertResult.getString("text"));
							toReturn.put("CATEGORY",alertResult.getString("CATEGORY"));
							toReturn.put("RESOURCE",alertResult.getString("SOURCE"));
						}else{
							return null;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					AMConnectionPool.closeStatement(eventResult);
					AMConnectionPool.closeStatement(alertResult);
				}
		return toReturn;
		}else{
			return getEventFromCache(entity);
		}
	}

	/**
	 * Fetches the latest state of every resource and attribute combination from the database, or
	 * from the cache when it is on. Alert rows come first and are keyed by ENTITY. Event rows,
	 * newest first, are added only when nothing is stored yet under RESOURCE_CATEGORY, so for
	 * entities named that way an alert wins over events, and the newest event over older ones.
	 */
	public static HashMap<String,HashMap<String,String>> getLatestEvent(List<String> listOfResourceIDs,List<String> listOfAttributeIDs,boolean extDevice){
		HashMap<String,HashMap<String,String>> toReturn=new HashMap<String,HashMap<String,String>>();

		if (!getStatusFromCache()) {
			StringBuffer alertQuery = new StringBuffer(
					"select MODTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY ,MMESSAGE MESSAGE, ENTITY from Alert where SOURCE");
			StringBuffer eventQuery = new StringBuffer(
					"select TTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY , TEXT MESSAGE, ENTITY from Event where SOURCE");
			// A single resource is compared with = unless extDevice asks for an IN list; several
			// resources are always quoted and joined into an IN list.
			if (listOfResourceIDs.size() == 1) {
				if (extDevice)
					alertQuery.append("IN ('").append(sqlLiteral(listOfResourceIDs.get(0))).append("')");
				else
					alertQuery.append("='").append(sqlLiteral(listOfResourceIDs.get(0))).append("'");
				if (extDevice)
					eventQuery.append("IN ('").append(sqlLiteral(listOfResourceIDs.get(0))).append("')");
				else
					eventQuery.append("='").append(sqlLiteral(listOfResourceIDs.get(0))).append("'");
			} else {
				alertQuery = alertQuery.append(" IN (");
				eventQuery = eventQuery.append(" IN (");
				for (int i = 0; i < listOfResourceIDs.size(); i++) {
					alertQuery.append("'").append(sqlLiteral(listOfResourceIDs.get(i))).append("'");
					eventQuery.append("'").append(sqlLiteral(listOfResourceIDs.get(i))).append("'");
					if (i + 1 != listOfResourceIDs.size()) {
						alertQuery.append(",");
						eventQuery.append(",");
					}
				}
				alertQuery.append(")");
				eventQuery.append(")");
			}

			alertQuery.append(" AND CATEGORY");
			eventQuery.append(" AND CATEGORY");

			if (listOfAttributeIDs.size() == 1) {
				alertQuery.append("='").append(sqlLiteral(listOfAttributeIDs.get(0))).append("'");
				eventQuery.append("='").append(sqlLiteral(listOfAttributeIDs.get(0))).append("'");
			} else {
				alertQuery.append(" IN (");
				eventQuery.append(" IN (");
				for (int i = 0; i < listOfAttributeIDs.size(); i++) {
					// With extDevice and several attributes, each ID also brings the ID one below
					// it: ["101","202"] gives '101','100','202','201'. These IDs are parsed as
					// int, so a non-numeric one throws, and a single attribute never gets the
					// extra ID.
					if (extDevice) {
						alertQuery.append("'").append(listOfAttributeIDs.get(i)).append("','").append(Integer.parseInt(listOfAttributeIDs.get(i)) - 1).append("'");
						eventQuery.append("'").append(listOfAttributeIDs.get(i)).append("','").append(Integer.parseInt(listOfAttributeIDs.get(i)) - 1).append("'");
					} else {
						alertQuery.append("'").append(sqlLiteral(listOfAttributeIDs.get(i))).append("'");
						eventQuery.append("'").append(sqlLiteral(listOfAttributeIDs.get(i))).append("'");
					}
					if (i + 1 != listOfAttributeIDs.size()) {
						alertQuery.append(",");
						eventQuery.append(",");
					}
				}
				alertQuery.append(")");
				eventQuery.append(")");
			}
			eventQuery.append(" ORDER BY ID DESC,TTIME DESC");
			ResultSet alertRes = null;
			ResultSet eventRes = null;
			try {
				// Each query has its own try, so a failing Alert query still lets the Event query
				// fill the map.
				alertRes = cp.executeQueryStmt(alertQuery.toString());
				while (alertRes.next()) {
					toReturn.put(alertRes.getString("ENTITY"), DBUtil.getHashMapfromResultSetRow(alertRes));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(alertRes);
			}
			try {
				eventRes = cp.executeQueryStmt(eventQuery.toString());
				while (eventRes.next()) {
					String key = eventRes.getString("RESOURCE") + "_" + eventRes.getString("CATEGORY");
					if (toReturn.containsKey(key))
						continue;
					toReturn.put(eventRes.getString("ENTITY"), DBUtil.getHashMapfromResultSetRow(eventRes));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(eventRes);
			}
		}else{
			// Cache path: walks the entities registered for each resource and keeps those whose
			// attribute part is one of the requested IDs. getLatestEvent(String) may return null,
			// and that null is stored under the entity.
			for(String resId : listOfResourceIDs){
				HashSet<String> allEntitys=getAllEntitys(resId);
				if(allEntitys==null)
					continue;
				for(String entity : allEntitys){
					String splitEntity[]=entity.split("_");
					if(!listOfAttributeIDs.contains(splitEntity[1]))
						continue;
					try{
						HashMap<String,String> latestEvent=getLatestEvent(entity);
						toReturn.put(entity,latestEvent);
					}catch(NullPointerException np){
						System.out.println("No Event for----->"+entity);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}						
		}
		return toReturn;
	}
	public static HashSet<String> getAllEntitys(int resId){
		return getAllEntitys(String.valueOf(resId));
	}
	/**
	 * Returns the set the cache holds for the resource, or null when no entity has been registered
	 * for it.
	 */
	public static HashSet<String> getAllEntitys(String resId){
		HashSet<String> toReturn=new HashSet<String>();
		return AMCacheHandler.entitysAdded.get(resId);
	}
	/**
	 * Unregisters an entity from its resource's set, taking the resource ID as the part before the
	 * first underscore; that set must already exist.
	 */
	public static void removeEntityFromList(String entity){
		String resourceId=entity.split("_")[0];
		AMCacheHandler.entitysAdded.get(resourceId).remove(entity);
	}
	
	/**
	 * Answers only for entities registered with their resource; any other entity gives null. A
	 * registered entity without a cached map is loaded from its newest Event row and cached. When
	 * there is no such row the entity is unregistered, so later calls return null at once.
	 */
	public static HashMap getEventFromCache(String entity){
		HashSet<String> entityList=getAllEntitys(entity.split("_")[0]);
		ResultSet result=null;
		if(entityList!=null && entityList.contains(entity)){
			if(AMCacheHandler.events.get(entity)==null){
				try{
					result=AMConnectionPool.executeQueryStmt(getQueryToFindOutLatestEvent(entity));
					if(result.next()){
						HashMap<String,String> eventInfo=new HashMap<String,String>();
						eventInfo.put("RESOURCE",result.getString("SOURCE"));	
						eventInfo.put("MESSAGE",result.getString("text"));
						eventInfo.put("SEVERITY",result.getString("severity"));
						eventInfo.put("CATEGORY",result.getString("CATEGORY"));
						setEventtoCache(entity,eventInfo);
					}else{
						removeEntityFromList(entity);
					}
				}catch(SQLException e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeStatement(result);
				}
			}
			return AMCacheHandler.events.get(entity);
		}
		return null;
	}
	
	/**
	 * Drops only the cached map; the entity stays registered, so getEventFromCache reloads it on
	 * the next read.
	 */
	public static void deleteEventFromCache(String entity){
		AMCacheHandler.events.remove(entity);
	}
	public static HashMap getLatestEvent(List<String> allEntity){
		return getLatestEvent(allEntity,false);
	}
	/**
	 * Alert rows are read first, and their entities are removed from a private copy of the list,
	 * so only entities without an alert are looked up in Event. An empty list yields IN (-1), and
	 * extDevice only changes a single entity from = to IN.
	 */
	public static HashMap<String,HashMap<String,String>>getLatestEvent(List<String> allEntity,boolean extDevice){
		HashMap<String,HashMap<String,String>> toReturn=new HashMap<String,HashMap<String,String>>();
		if(!getStatusFromCache()){
			// Copies the list because entities are removed from it below, which leaves the
			// caller's list untouched.
			allEntity=new ArrayList<String>(allEntity);
			StringBuffer alertQuery=new StringBuffer("select MODTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY SEVERITY,MMESSAGE MESSAGE,ENTITY  from Alert where Entity ");
        		StringBuffer eventQuery=new StringBuffer("select TTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY SEVERITY,TEXT MESSAGE,ENTITY  from Event where entity ");
			if(allEntity.size()==1){
		   		if(extDevice){
					alertQuery.append("IN ('").append(sqlLiteral(allEntity.get(0))).append("')");
		   		}else{
		   			alertQuery.append("='").append(sqlLiteral(allEntity.get(0))).append("'");
		   		}
		   	}else{
		   		alertQuery=alertQuery.append(" IN (");
		   		if(allEntity.size()==0){
		   			alertQuery.append("-1");
		   		}
		   		for(int i=0;i<allEntity.size();i++){
		   			alertQuery.append("'").append(sqlLiteral(allEntity.get(i))).append("'");
		   			if(i+1!=allEntity.size()){
		   				alertQuery.append(",");
		   			}
		   		}
		   		alertQuery.append(")");
		   	}
		   	ResultSet alertRes=null;
		   	try{
		   		alertRes=cp.executeQueryStmt(alertQuery.toString());
		   		while(alertRes.next()){
		   			toReturn.put(alertRes.getString("ENTITY"),DBUtil.getHashMapfromResultSetRow(alertRes));
		   			allEntity.remove(alertRes.getString("ENTITY"));
		   		}
		   	}catch(SQLException e1){
		   	 e1.printStackTrace();
	
		   }
        AMConnectionPool.closeStatement(alertRes);
        // The Event query is skipped when every entity had an alert.
        if(allEntity.size() > 0)
        {
            if(allEntity.size()==1){
                if(extDevice){
					eventQuery.append("IN ('").append(sqlLiteral(allEntity.get(0))).append("')");
                }else{
                    eventQuery.append("='").append(sqlLiteral(allEntity.get(0))).append("'");
                }
		}else{
		    eventQuery=eventQuery.append(" IN (");
		    for(int i=0;i<allEntity.size();i++){
    			eventQuery.append("'").append(sqlLiteral(allEntity.get(i))).append("'");
    			if(i+1!=allEntity.size()){
    				eventQuery.append(",");
    			}
		    }
		    eventQuery.append(")");
		}
        eventQuery.append(" ORDER BY ID DESC,TTIME DESC");
        ResultSet eventRes=null;
		try{
			eventRes=cp.executeQueryStmt(eventQuery.toString());
	   		while(eventRes.next()){
				// Event rows come newest first; a row is skipped when an entry already exists
				// under RESOURCE_category, so for entities named that way the first, newest row
				// wins.
				String key=eventRes.getString("RESOURCE")+"_"+eventRes.getString("category");
				if(toReturn.get(key)!=null)
					continue;
	   			toReturn.put(eventRes.getString("ENTITY"),DBUtil.getHashMapfromResultSetRow(eventRes));
			}
		}catch(SQLException e){
	  		e.printStackTrace();
	    }
		AMConnectionPool.closeStatement(eventRes);
      }
      
		}else{
			// Cache path: each entity is answered by getLatestEvent(String), and a null answer is
			// stored as it is.
			for(String entity : allEntity){
				try{
					HashMap<String,String> latestEvent=getLatestEvent(entity);
					toReturn.put(entity,latestEvent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}	
        }
		return toReturn;
	}
	/**
	 * Whether status reads use the cache is decided by AMCacheHandler.isCache at each call.
	 */
	private static boolean getStatusFromCache(){
		return AMCacheHandler.isCache;
	}
	
	
	/**
	 * Converts a map from getLatestEvent into the same Properties layout as getStatus; a null
	 * inner map or a null message throws NullPointerException to the caller.
	 */
	public static Properties formatHashMapData( HashMap<String,HashMap<String,String>> allEntitysEventInfo)
 	{
		Properties toReturn=new Properties();

		Set<String> entitys= allEntitysEventInfo.keySet();
		Iterator<String> iterator=entitys.iterator();
		while(iterator.hasNext())
		{
			String key=iterator.next();

			HashMap<String,String>  entityEventInfo=allEntitysEventInfo.get(key);

			key=key.replace("_",FaultUtil.STATUS_SEPARATOR);
			toReturn.setProperty(key,entityEventInfo.get("SEVERITY"));
			toReturn.setProperty(key+FaultUtil.STATUS_SEPARATOR+FaultUtil.MESSAGE_SEPARATOR,entityEventInfo.get("MESSAGE"));
		}

		return toReturn;
 	}

	//Get all Child Resource Identifiers for a given Parent Resource Identifier.
	public static HashSet getAllChildResids (Vector v, HashSet hset) {
		// Collects, recursively, every resource below the given parents in AM_RCAMAPPER into hset,
		// which also serves as the visited set. Once a level has added at least one new ID, every
		// later row of that level goes into the next-level vector, even IDs already seen.
		// Recursion stops when a level adds nothing, so cycles end. Errors are printed, and the
		// set built so far is returned.
		String query = "select distinct CHILDRESOURCEID from AM_RCAMAPPER where " + getCondition ("PARENTRESOURCEID", v) + " order by CHILDRESOURCEID";
		int initCount = hset.size ();
		ResultSet rs = null;
		boolean isChild = false;
		Vector childVector = new Vector ();

		try {
			rs = AMConnectionPool.executeQueryStmt (query);
			while (rs.next ()) {
				hset.add (rs.getString ("CHILDRESOURCEID"));
				isChild = true;
				if (hset.size () > initCount) {
					childVector.add (rs.getString ("CHILDRESOURCEID"));
				}
			}

			if (isChild && (hset.size () > initCount)) {
				getAllChildResids (childVector, hset);
			}

		} catch (Exception ee) {
			ee.printStackTrace ();
			return hset;
		} finally {
			AMConnectionPool.closeStatement (rs);
		}
		return hset;
	}
	//to delete alerts in reverse order of resource identifiers
	public static void deleteAlertsForResource(HashSet<String> hset){
       // Resource IDs are sorted as strings and walked from the end, so {"9","10","100"} is
       // handled in the order 9, 100, 10.
       try{
				String[] residArray = (String[])hset.toArray (new String[hset.size ()]);
				Arrays.sort (residArray);
				for (int n = (residArray.length-1); n >= 0; n--) {
					String resid = residArray[n];
					deleteAlertsForResource(resid);
				}
       }catch(Exception e){
          		e.printStackTrace();
       }
    }
    /**
     * True when the alert's WHO column holds anything other than SQL NULL or the text NULL in any
     * case; no alert, or a failed query, gives false.
     */
    public static boolean isAlarmPicked( String entity )
    {
        String query = "SELECT WHO FROM Alert where ENTITY='" + sqlLiteral(entity) + "'";
        ResultSet rs = null;
        boolean toRet = false;
        try
        {

            rs = cp.executeQueryStmt( query );
            if( rs.next() )
            {
                String val = rs.getString( 1 );
                if( val != null && !val.equalsIgnoreCase( "NULL" ) )
                {
                    toRet = true;
                }
            }

        }
        catch( Exception e )
        {
			AMLog.debug("[ClassName:FaultUtil, methodName:isAlarmPicked()] Error while checking whether the alarm is picked for the entity="+entity+  "\n Error Message:"+e.getMessage());
        }
        finally{if(rs!=null){ AMConnectionPool.closeStatement(rs);
      }}
        return toRet;
    }
    /**
    	Return the resourceID and category for all the Alerts whose severity is in Warning/Critical
    **/
    public static Hashtable getResourceIDAndAttributeFromAlert()
    {
        // Returns two comma-separated lists in matching order, under the keys resourceID and
        // attributeID: rows (10, 501) and (12, 601) give "10,12" and "501,601". A resource with
        // several alerts appears more than once. Returns null when no alert has severity 1 or 4,
        // or when the query fails.
        Hashtable toRet = null;
        ResultSet rs =null;
        String query = "SELECT SOURCE, CATEGORY FROM Alert where SEVERITY='1' OR SEVERITY='4'";
        try
        {
            rs = cp.executeQueryStmt( query );
            String resIdStr="";
            String attrStr="";
            while( rs.next() )
            {
                String resourceID = rs.getString(1);
                String attributeID = rs.getString(2);

                if(resIdStr.equals(""))
                    resIdStr = resourceID;
                else
                    resIdStr=resIdStr+","+resourceID;

                if(attrStr.equals(""))
                    attrStr = attributeID;
                else
                    attrStr=attrStr+","+attributeID;
            }
            if( !attrStr.equals("") )
            {
                toRet = new Hashtable();
                toRet.put( "resourceID", resIdStr );
                toRet.put( "attributeID", attrStr );
            }
        }
        catch( Exception e )
        {
			AMLog.debug("[ClassName:FaultUtil, methodName:getResourceIDAndAttributeFromAlert()] Error while getting the source and category from Alert. \n Error Message:"+e.getMessage());
        }
        finally{if(rs!=null){ AMConnectionPool.closeStatement(rs);
      }}
        return toRet;
    }

    // get the group name
    public static String getGroupName( String resourceType, int constant )
    {
        // Gives the same group as getEventGroup for the given resource type and attribute type.
        String groupName="";
        groupName =   FaultUtil.getEventGroup(resourceType,constant);
        return groupName;

    }

		/**
     * Connect to the admin server and get the associated mg details for the particular monitor id
     * @param resourceid
     * @return
     */
	public static Hashtable getAdminAssociatedMG(String resourceid) {
		// Maps each monitor group ID holding the resource to its display name. When the admin
		// server is not running, the local HAI parents from AM_PARENTCHILDMAPPER are used.
		// Otherwise the admin server's JSON endpoint is read over HTTPS, and each object's
		// resourceid and displayname fill the table.
		JSONArray toReturn = null ;   
        StringBuffer result = new StringBuffer();
        if(!EnterpriseUtil.isAdminServerRunning())
        {
        	ResultSet rs =null;
        	Hashtable table=new Hashtable();
            String haidquery = "select parentid,displayname from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE parentid=resourceid and type='HAI' and childid="+numericValue(resourceid);
			try
			{
				rs=cp.executeQueryStmt(haidquery);
				while(rs.next())
				{
          			table.put(rs.getString("parentid"),rs.getString("displayname"));
        		}
        	}catch(Exception ex){
            	ex.printStackTrace();
            }finally{
            	cp.closeStatement(rs);
            }
            return table;
        }
		try {
			String url = "https://"+EnterpriseUtil.getAdminServerHost()+":"+EnterpriseUtil.getAdminServerPort()+"/AppManager/json/adminMonitorGroup?resId="+resourceid;
			URL server = new URL(url);
			HttpURLConnection con = new HttpURLConnection(server);
			BufferedReader br = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			toReturn = new JSONArray(result.toString());
		} catch (IOException e) {
			// A read failure is reported through EnterpriseUtil.setAdminServerStatus(false); other
			// errors, such as a parse failure, are only printed.
			EnterpriseUtil.setAdminServerStatus(false);
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		ArrayList associatedAdminMgs = DependentDeviceUtil.convertJSONArraytoArrayList(toReturn);
		Hashtable toReturnMGs = new Hashtable();
		for(int i=0;i<associatedAdminMgs.size();i++){
			HashMap mgs=(HashMap)associatedAdminMgs.get(i);
			toReturnMGs.put(mgs.get("resourceid"),mgs.get("displayname"));
		}
		
        return toReturnMGs;

	}
	
}
