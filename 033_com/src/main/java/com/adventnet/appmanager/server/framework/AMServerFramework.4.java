package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMServerPropertiesUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.RunProcessInterface;
import java.util.Properties;

public class AMServerFramework implements RunProcessInterface {

    private boolean insertDistributionQueries() {
        try {
            String isIDInserted = DBUtil.getGlobalConfigValue("am.server.distribution.ids.inserted");
            AMLog.debug("Value of isIDInserted : " + isIDInserted);

            // The default rows are inserted only on an install not upgraded from version 6 whose
            // flag is missing or not "true" after trimming; every other start takes the else
            // branch.
            if (!EnterpriseUtil.isUpgradeFromVersion6() && (isIDInserted == null || !isIDInserted.trim().equals("true"))) {
                AMLog.debug("AMServerFramework.insertDistributionQueries * probably fresh installation.  About to insert default values");
                
                String serverType = EnterpriseUtil.getServerType();
                AMLog.debug("Server Type is " + serverType);
                
                // An admin server returns true here without calling setEventMgrCanStart, unlike
                // the other success paths.
                if(EnterpriseUtil.isAdminServer()){
                    AMLog.debug("Not inserting distribution queries as it is a Admin Server.");
                    return true;
                }
                
                long distributionStartID = 0;
                int serverid = EnterpriseUtil.getManagedServerIndex();
                // The L suffix makes the product a long, so large indexes do not overflow int;
                // index 3 gives 150000000.
                long minserverid = serverid * 50000000L;
                try {
                    distributionStartID = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                    AMLog.debug("AMServerFramework.insertDistributionQueries : Distribution ID range before dummy queries insertion = "+distributionStartID);
                    
                    Properties props = AMServerPropertiesUtil.getAMServerProps();
                    if (props != null && props.size() > 0) {
                    	String serverIDRange = props.getProperty("am.server.startresidrange");
                    	// A blank or "N.A" range skips the comparison and the inserts go ahead.
                    	if (SecurityUtil.isValid(serverIDRange) && !("N.A".equals(serverIDRange)) ) {
                    		long startRangeFromProps = Long.parseLong(serverIDRange);
                    		String globalRange = System.getProperty("globalRange");
                    		// Startup is aborted if the range in the properties differs from the
                    		// distribution start ID, or if a non-blank globalRange system property
                    		// differs from it.
                    		if (startRangeFromProps != distributionStartID || (SecurityUtil.isValid(globalRange) && !(EnterpriseUtil.getDistributedStartResourceId().equals(globalRange)))) {
                    			AMLog.debug("AMServerFramework.insertDistributionQueries : AMServer.properties Server ID range :  "+serverIDRange+" and Distribution Id = "+distributionStartID+" does not match and hence quitting the build startup. Globalrange for enterprise edition = "+System.getProperty("globalRange"));
                    			return false;
                    		}else{
                    			AMLog.debug("AMServerFramework.insertDistributionQueries : AMServer.properties Server ID range :  "+serverIDRange+" and Distribution Id = "+distributionStartID+" macthes and proceeding to insert dummy entries.");
                    		}
                    	}
                    }
                }
                catch (Exception e) {
                	e.printStackTrace();
                    AMLog.fatal("Could not get proper distribution id for Server Type " + serverType);
                    return false;
                }
                AMLog.debug("Distribution StartID for server is " + EnterpriseUtil.getDistributedStartResourceId());

                // The size must equal the number of entries filled below; an unfilled slot would
                // be passed as a null query.
                String queriesForDistribution[] = new String[17];
                // Thresholds prefilled
                queriesForDistribution[0] = "insert into AM_THRESHOLDCONFIG(ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) VALUES  (" + distributionStartID
                        + ",'Marker THRESHOLD',2,'This is a marker threshold and shold not be deleted','LE',140,'Marker threshold','LE',140,'Marker threshold','LE',140,'Marker threshold',-1,-1,-1)";
                queriesForDistribution[1] = "insert into AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES (" + distributionStartID
                        + ",'Marker',-1)";
                // Alarms
                queriesForDistribution[2] = "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values ("
                        + distributionStartID
                        + ",'DUMMY','DUMMY','DUMMY','DUMMY MARKER FOR DISTRIBUTION',0,1)";
                queriesForDistribution[3] = "insert into Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) VALUES ("
                        + distributionStartID
                        + ",'DISTR_DUMMY','"
                        + distributionStartID
                        + "',-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE',"
                        + distributionStartID
                        + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1)";
                //Events
                queriesForDistribution[4] = "insert into Event(ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) VALUES ("
                        + distributionStartID
                        + ",'DISTR_DUMMY',"
                        + distributionStartID
                        + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999,"
                        + distributionStartID
                        + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME')";

                queriesForDistribution[5] = "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values ("
                        + distributionStartID
                        + ",'CAM ATTRIBUTES RESERVED AREA','RESERVED AFTER THIS ID',0,'CAM ATTRIBUTES','')";

                queriesForDistribution[6] = "insert into AM_CAM_SCREEN (SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE,CAMID) values ("
                        + distributionStartID + ",'CAM Marker Screen','Marker Description',0,-1)";

                queriesForDistribution[7] = "insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values("
                        + distributionStartID + ",'CAM Marker Group',-1)";


                // The relationship tables are keyed by minserverid, not the distribution start ID.
                queriesForDistribution[8] = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("
                        + minserverid + ",-1,-1)";

                // Once this row is written, later startups take the else branch, so the inserts
                // after it are not retried by this method.
                queriesForDistribution[9] = "insert into AM_GLOBALCONFIG VALUES ('am.server.distribution.ids.inserted','true')";
               
                queriesForDistribution[10] = "insert into AM_RESOURCE_AGENT_MAPPING(RELATIONSHIPID,RESOURCEID,AGENTID) values("
                        + minserverid + ",-1,0)";
                
                queriesForDistribution[11] = "insert into AM_EUM_PARENTCHILD_MAPPING(RELATIONSHIPID,PARENTID,CHILDID) values("
                        + minserverid + ",-1,-1)";
                
                queriesForDistribution[12] = "insert into AM_EUMAGENT_DOWNTIMEDATA(RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,TYPE,REASONID) values("
                        + minserverid + ",-1,-1,-1,-1,-1)";
                
                queriesForDistribution[13] = "insert into AM_MYFIELDS_LABELDATA(RELATIONID,RESOURCEID,VALUEID) values("
                        + distributionStartID + ",-1,-1)";
                
                queriesForDistribution[14] = "insert into AM_MYFIELDS_ENTITYDATA(RELATIONID,RESOURCEID,DATATABLE,VALUEID) values("
                        + distributionStartID + ",-1,'DUMMY',-1)";
                
                queriesForDistribution[15] = "insert into AM_MYFIELDS_LISTDATA(RELATIONID,RESOURCEID,FIELDID, VALUEID) values("
                        + distributionStartID + ",-1,-1,-1)";
                
                queriesForDistribution[16] = "insert into AM_MYFIELDS_TEXTDATA(RELATIONID,RESOURCEID,FIELDID, VALUE) values("
                        + distributionStartID + ",-1,-1,'DUMMY')";

                String query = null;
                // Queries run one by one; the first failure returns false and rows already
                // inserted stay in place.
                for (int i = 0; i < queriesForDistribution.length; i++) {
                    query = queriesForDistribution[i];
                    try {
                        AMConnectionPool.executeUpdateStmt(query);
                    }
                    catch (Exception exc) {
                        AMLog.debug("AMServerFramework.insertDistributionQueries : Failed to execute following query, and quitting the startup. Query:: "+query);
                        exc.printStackTrace();
                        return false;
                    }
                }
                AMLog.debug("AMServerFramework.insertDistributionQueries : successfully executed all queries");
                // intValue keeps only the low 32 bits, so a start ID above Integer.MAX_VALUE
                // reaches the cache as a different number.
                AMCacheHandler.setThresholdProfileinCache(new Long(distributionStartID).intValue());
                EnterpriseUtil.setEventMgrCanStart(true);
                return true;
            }
            else {
                if(!EnterpriseUtil.isAdminServer()){
                  // This branch parses the ID as an int; if parsing fails, it stays 0 and the
                  // marker rows below use ID 0.
                  int distributionStartID = 0;
                  try {
                      distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                  }
                  catch (Exception e) {
                      e.printStackTrace();
                  }
                  // Alarms
                  String queriesForDistribution[] = new String[2];
                  // The select returns one row only when no matching marker exists (having
                  // count(*)=0), so the insert is skipped on restarts where the row is already
                  // present.
                  queriesForDistribution[0] = "insert into Alert (ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) (select "
                          + distributionStartID
                          + ",'DISTR_DUMMY',"
                          + distributionStartID
                          + ",-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE',"
                          + distributionStartID
                          + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1 from Alert where ENTITY='-1' and OWNERNAME='OWNERNAME' and ID='"
                          + distributionStartID + "' having count(*)=0)";
                  
                  //Events
                  queriesForDistribution[1] = "insert into Event (ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) (select "
                          + distributionStartID
                          + ",'DISTR_DUMMY',"
                          + distributionStartID
                          + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999,"
                          + distributionStartID
                          + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME' from Event where ENTITY='ENTITY' and OWNERNAME='OWNERNAME' and ID='"
                          + distributionStartID + "' having count(*)=0)";

                  int size = queriesForDistribution.length;
                  
                  for (int i = 0; i < size; i++) {
                      try {
                          AMConnectionPool.executeUpdateStmt(queriesForDistribution[i]);
                      }
                      catch (Exception exc) {}
                  }
                }  
                // Reached by managed and admin servers alike on this branch.
                EnterpriseUtil.setEventMgrCanStart(true);
            }
                       
            return true;
        }
        catch (Exception e) {
            // Any other unexpected failure aborts startup.
            e.printStackTrace();
            return false;
        }
        
    } 
}
