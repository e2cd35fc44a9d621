/*
 * Matches collected host event-log entries against configured event-log rules, records up to ten
 * matching events per rule in AM_EVENTLOGMONITORDATA, and raises a threshold status for each rule
 * with a root-cause message built from the rule and its matches. For every rule, every event is
 * checked in turn. Matching events are queued on one prepared insert, and after each rule's scan
 * the mapped attribute is looked up and AMThresholdApplier is called. The whole batch is executed
 * once, in the finally block, after all rules are processed.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * The rule rows and host event vectors are positional lists of strings, so the index used for each
 * field must match what the caller builds.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf , HostResourceConstants {
	
	/**
	 * Compares event log details collected against the filter string defined and stores the matches in 
	 * database
	 */

	public void matchRules(Vector HostEvents,ArrayList rules,ArrayList ruletypes, int resourceid,long collectiontime)
		{
		
			String hostLogFile =null;			//Log file of the Host event
			String hostEventId	=null;			//EventId of the Host event
			String hostSource	=null;			//Source of the Host event
			String hostCategory	=null;			//Category of the Host event
			String hostUser		=null;			//User of the Host event
			String hostEventType=null;			//EventType of the Host event
			String hostMessage	=null;			//Message of the Host event
			String hosteventgeneratedtime=null; 
			String rulename 	=null;			//Name of the EventLog Rule
			// This default is overwritten from column 9 of each rule before it is used.
			int rulestatus	=4;//Status to be set when Threshold is applied 
			String checkLogFile	=null;			//Log file as Specified In DataBAse
			String checkEventId =null;			//EventId as Specified In DataBAse
			String checkSource	=null;			//Source as Specified In DataBAse
			String checkCategory=null;			//Category as Specified In DataBAse
			String checkUser	=null;			//User as Specified In DataBAse
			String checkEventType=null;			//eventType as Specified In DataBAse
			String checkMessage	=null;			//Message as Specified In DataBAse
			String RCAMessage	=null;			//RCAMessage to be applied
			String RuleDetails	=null;			//Rule details shown in the RCAMessage
			String tempEventType=null;			//Description of the rule's event type
			String rcaEventType=null;        //Description of the matched event's type
			int ruleid=0;                        //Ruleid to be mapped.
			
			AMThresholdApplier app 	=new AMThresholdApplier();
			AMConnectionPool.getInstance();
            ResultSet rs = null;
            PreparedStatement ps1 = null;
            try {
			 // The eleven placeholders are bound in column order further down, once per matched
			 // event. If preparing fails, ps1 stays null; each bind then throws inside the
			 // per-event catch and no rows are written.
			 ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGMONITORDATA values ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? )"); 
			 if(ps1 == null) {
               System.out.println("Prepared Statement is null");
			 }
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            
			try
			{
                HashMap eventypemap = new HashMap();
                try{
                     // Builds a map from event type code to its display description. If the query
                     // fails, the map stays empty or partial, and descriptions fall back to
                     // "Error".
                     rs = AMConnectionPool.executeQueryStmt("select EVENTTYPE,DESCRIPTION from AM_EVENTTYPE");
                    while(rs.next()){
                        String type=rs.getString("EVENTTYPE");
                        String tempDescription=rs.getString("DESCRIPTION");
                        eventypemap.put(type,tempDescription);
                    }
					AMConnectionPool.closeStatement(rs);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                // Groups the rules' specific event ids by their rule-type index, so that a
                // wildcard rule can skip events that another rule of the same log type already
                // names.
                HashMap<Integer, ArrayList<Integer>> allEventIdsGrpByLogType = HostUtil.groupEventsByLogType(rules);
				for(int j=0;j<rules.size();j++)
					{
					// Column 0 is a 1-based index into ruletypes, hence index-1. Columns 1 to 6
					// hold the match criteria, 7 the RCA rule id, 8 the rule name and 9 the
					// status. "-1" in a criterion means any value.
					int index = Integer.parseInt((String)((ArrayList)rules.get(j)).get(0));	
					checkLogFile 	=((String)((ArrayList)ruletypes.get(index-1)).get(0)).toLowerCase();
					checkEventId =((String)((ArrayList)rules.get(j)).get(1)).toLowerCase();
					checkSource	= ((String)((ArrayList)rules.get(j)).get(2)).toLowerCase();
					checkCategory= ((String)((ArrayList)rules.get(j)).get(3)).toLowerCase();
                    checkUser	 = ((String)((ArrayList)rules.get(j)).get(4)).toLowerCase();
                    // The user criterion goes through findReplace with a two-backslash pattern and
                    // a one-backslash replacement.
                    checkUser = findReplace(checkUser, "\\\\", "\\");//No I18N
					checkEventType=((String)((ArrayList)rules.get(j)).get(5)).toLowerCase();
					checkMessage =((String)((ArrayList)rules.get(j)).get(6)).toLowerCase();
					ruleid=Integer.parseInt((String)((ArrayList)rules.get(j)).get(7));//RCA ruleid
					rulename= (String)((ArrayList)rules.get(j)).get(8);
					rulestatus=Integer.parseInt((String)((ArrayList)rules.get(j)).get(9));
					boolean comparestatus=false;
					RCAMessage = FormatUtil.getString("am.eventlog.rca.matched.txt", new String[]{FormatUtil.getString(rulename)});
					tempEventType=eventypemap.get(checkEventType)!=null?(String)eventypemap.get(checkEventType):"Error";
					RuleDetails = FormatUtil.getString("am.eventlog.rca.ruledetails.txt", new String[]{FormatUtil.getString(checkLogFile),FormatUtil.getString(tempEventType),checkEventId,checkSource,checkCategory,checkUser,checkMessage});
                    // Every "-1" in the details text becomes the localized "any" wording, so
                    // wildcard fields read as "any" in the message.
                    RuleDetails = RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));//No i18n
					RCAMessage = FormatUtil.getString("am.eventlog.rca.message.txt", new String[]{FormatUtil.getString(rulename),RuleDetails});
                    // The value is null when the grouping is null or empty, or when it has no
                    // entry for this index; the duplicate check below then does nothing.
                    ArrayList<Integer> eventsForSpecificLogType = allEventIdsGrpByLogType != null && allEventIdsGrpByLogType.size() > 0 ? allEventIdsGrpByLogType.get(index):null;
                    AMLog.info("HOSTRESOURCES: EVENT LOG RULE MATCH: Events:"+eventsForSpecificLogType + " for specific log type: "+checkLogFile+"  index: "+ index);//No I18N             
					// Counted per rule, so each rule gets its own limit of ten.
					int matchcount=0;
					for(int i=0;i<HostEvents.size();i++)
						{
                        try {
    						// Event vector layout: 0 log file, 1 event id, 2 source, 3 category, 4
    						// user, 5 type, 6 generated time, 7 message. All fields are lowercased
    						// so they compare directly with the lowercased criteria.
    						hostLogFile  			=(String)((Vector)HostEvents.get(i)).get(0);
    						hostLogFile				=hostLogFile.toLowerCase();
    						hostEventId				=((String)((Vector)HostEvents.get(i)).get(1)).toLowerCase();
    						hostSource				=((String)((Vector)HostEvents.get(i)).get(2)).toLowerCase();
    						hostCategory			=((String)((Vector)HostEvents.get(i)).get(3)).toLowerCase();			
    						hostUser				=((String)((Vector)HostEvents.get(i)).get(4)).toLowerCase();
    						hostEventType			=((String)((Vector)HostEvents.get(i)).get(5)).toLowerCase();
    						hostMessage				=((String)((Vector)HostEvents.get(i)).get(7)).toLowerCase();
                            hosteventgeneratedtime	=((String)((Vector)HostEvents.get(i)).get(6)).toLowerCase();
    											
    						if(checkLogFile.equalsIgnoreCase(hostLogFile))	
    							{
    							// A wildcard-id rule skips an event whose numeric id is listed for
    							// the same log type. A non-numeric id makes parseInt throw; that
    							// exception is ignored, so the event is still matched.
    							if (checkEventId.equals("-1")) {//No I18N
    							    try {
    								if(eventsForSpecificLogType != null && eventsForSpecificLogType.contains(Integer.parseInt(hostEventId))) {
    								    AMLog.info("HOSTRESOURCES: EVENT LOG RULE MATCH: Rule configured using "+hostEventId+" . So avoid duplicate RCA.........................");//No I18N
    								    continue;
    								    }
    							    }catch(Exception ex) {
    							        //ignore
    							    }
    							}
                                // Id, source, category and user must equal the criterion. Type and
                                // message only need to contain it, and type "0" also acts as a
                                // wildcard. Example: criteria source "app", type "1", message
                                // "disk" match an event with source "App", type "1" and message
                                // "Disk full on C:", since "disk full on c:" contains "disk".
                                if((checkEventId.equals("-1")||  hostEventId.equalsIgnoreCase(checkEventId)) && //No I18N
    								(checkSource.equals("-1")||  hostSource.equalsIgnoreCase(checkSource))&& //No I18N
    								(checkCategory.equals("-1")||hostCategory.equalsIgnoreCase(checkCategory))&& //No I18N
    								(checkUser.equals("-1")||	 hostUser.equalsIgnoreCase(checkUser))&&	 //No I18N
    								(checkEventType.equals("-1")||checkEventType.equals("0")||(hostEventType.indexOf(checkEventType)!=-1))&&//No I18N
    								(checkMessage.equals("-1")|| (hostMessage.indexOf(checkMessage)!=-1)))	 //No I18N
    									{
    									// at most 10 matching events are recorded per rule
    									if(++matchcount<=10 )
    										{
                                            try{
                                            // The counter has already been incremented, so an
                                            // event dropped here still uses one of the ten slots.
                                            // It also leaves comparestatus unchanged.
                                            if(DBUtil.ExcludeEvents){
                                                boolean toexclude =  DBUtil.checkandExclude((Vector)HostEvents.get(i));
                                                if(toexclude){
                                                    continue;
                                                }
                                            }
                                            }catch(Exception ex){
                                                ex.printStackTrace();
                                            }
											comparestatus=true;
											// The matched event's own type code is used here, not
											// the rule's, so the detail line shows the actual
											// type.
											rcaEventType=eventypemap.get(hostEventType)!=null?((String)eventypemap.get(hostEventType)):"Error";
                                            long timeinLong=System.currentTimeMillis();
                                            try{
                                                // parse with a ParsePosition returns null on bad
                                                // input instead of throwing. The following getTime
                                                // then throws, and the catch falls back to the
                                                // current time.
                                                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                                ParsePosition pos = new ParsePosition(0);
                                                Date tempTime = formatter.parse(hosteventgeneratedtime,pos);
                                                timeinLong=tempTime.getTime();
                                            }catch(Exception ex){
                                                timeinLong=System.currentTimeMillis();
                                                ex.printStackTrace();
                                            }
                                              // Each stored match appends one detail line. The
                                              // message is rebuilt for every rule, so details
                                              // never carry over from the previous rule.
                                              RCAMessage=RCAMessage+FormatUtil.getString("am.eventlog.rca.details.txt", new String[]{hostSource,rcaEventType,hostEventId,hostMessage,FormatUtil.formatDT(String.valueOf(timeinLong))});
                                            // A blank category or user is stored as "-1", the same
                                            // marker used for wildcards.
                                            if(hostCategory.trim().equals("")){//No i18n
                                                hostCategory="-1";
                                            }
                                            if(hostUser.trim().equals("")){//No i18n
                                                hostUser= "-1";
                                            }
    									//Insert the data 
    										ps1.setInt(1,resourceid);
    										ps1.setInt(2,ruleid);
    										ps1.setString(3,hostEventId);
    										ps1.setString(4,hostSource);
    										ps1.setString(5,hostCategory);			
    										ps1.setString(6,hostUser);
    										// If the type is not numeric, parseInt throws after
    										// the match flag and message have already been
    										// updated. The outer catch then skips only this
    										// event's insert.
    										ps1.setInt(7,Integer.parseInt(hostEventType));
    										ps1.setString(8,hostMessage);
    										ps1.setString(9,hostLogFile);
    										ps1.setLong(10,collectiontime);
    										ps1.setLong(11,timeinLong);
    										ps1.addBatch();
    										}
    									}
    						    	}
                        }catch(Exception ext){
                            ext.printStackTrace();
                        }
                    }
				// This lookup runs once per rule, after that rule's event scan, using the ruleid
				// just read.
				String resourcetype=null; 
				int attributeid=-1;
				try{
					  // Finds the resource's type, then the attribute mapped to this rule for that
					  // type. If either lookup finds nothing, attributeid stays -1.
					  rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject where RESOURCEID="+resourceid);
					if(rs.next())
						resourcetype=rs.getString("TYPE");
					AMConnectionPool.closeStatement(rs);
					rs = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING  where AM_ATTRIBUTES.RESOURCETYPE='"+resourcetype+"' and AM_EVENTLOGATTRIBUTEMAPPING.ruleid="+ruleid+" and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID");
					if(rs.next())
						attributeid=rs.getInt("ATTRIBUTEID");
					AMConnectionPool.closeStatement(rs);
				
				}catch(Exception e){
					e.printStackTrace();
				}
				
					// At least one stored match applies the rule's configured status. Otherwise
					// status 5 is applied with the no-event message, so every rule reports a
					// status on each call.
					if(comparestatus)
						{
						app.applyThreshold(resourceid,attributeid,rulestatus,collectiontime,RCAMessage);
						}
					else
						{
						RCAMessage = FormatUtil.getString("am.eventlog.rca.noevent.txt", new String[]{FormatUtil.getString(rulename),RuleDetails});
						app.applyThreshold(resourceid,attributeid,5L,collectiontime,RCAMessage);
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
				if(ps1 != null) {
				       // All inserts queued for every rule are sent in one batch here. Execution
				       // is in the finally block, so rows are flushed even if a later step threw.
				       ps1.executeBatch();
			           ps1.clearBatch();
				   }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			} finally {
                // Closing sits in its own finally so the statement is released even when
                // executeBatch fails.
                try {
                    if (ps1 != null) {
                        ps1.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			
			
			}
	}
}
