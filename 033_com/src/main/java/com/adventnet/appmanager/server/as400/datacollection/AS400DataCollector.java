package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.SocketProperties;
import com.ibm.as400.access.User;
import com.calvodex.eum.as400db2.datacollection.AS400DB2EUMDataCollector;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Collects AS400 metrics through the IBM Toolbox for Java. Each module adds to a shared data map
 * that is written at the end of the poll.
 */
public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants {

    Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();
    /**
     * Shared by every module within one poll.
     */
    ArrayList<String> toinsertbat = null;
    DataCollectionComponent dcc = new DataCollectionComponent();

    @Override
    public void initialize(String xmlName) {}

    /**
     * Runs one poll for an AS400 host and writes all results to the database itself. Every path
     * returns null, so callers never receive ApplnData from it.
     */
    public ApplnData[] getCollectedData(CollectData coldata) {
        Map<String, Object> data = null;
        Map AS400Props = null;
        AS400 as400 = null;
        String maxcoltime = null;
        int resourceid = -1;
        boolean removeDcTimeCache = false;
        long collectionTime1 = System.currentTimeMillis();
        String errorType = "error";
        String errorMsg = "am.datacollection.failure";
        long nextpoll = -1;
        try {
            HostDetails obj = null;
            // Next poll time in ms, e.g. start plus a 300 second interval gives start + 300000.
            nextpoll = collectionTime1 + coldata.getPollInterval() * 1000;
            obj = (HostDetails) coldata;
            String osType = obj.getResourceType();
            String hostname = obj.getResourceName();
            resourceid = getresourceID(hostname, osType);
            AMLog.debug("AS400 DataCollector : getCollectedData resourceid :" + resourceid + " with poll int :" + coldata.getPollInterval());
            //Skip polling when under maintenance or unmanaged
            if (DataCollectionControllerUtil.underMaintenance(resourceid, 2701, collectionTime1)) {
                // Setting this makes the outer finally clear the collection-time cache instead of
                // recording a duration.
                removeDcTimeCache = true;
                AMLog.debug("AS400 DataCollector : getCollectedData1 updateErrors1 :" + resourceid);
                errorType = "information";
                errorMsg = "am.datacollection.maintenance";
                return null;
            } else if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) {
                removeDcTimeCache = true;
                AMLog.debug("AS400 DataCollector : getCollectedData1 updateErrors :" + resourceid);
                errorType = "information";
                errorMsg = "am.datacollection.unmanaged";
                return null;
            }
            AMThresholdApplier apply = new AMThresholdApplier();
            String username = obj.getUserName();
            String password = obj.getPassword();
            long responsetime = 0;
            int daysToExpire = 0;
            data = new HashMap<String, Object>();
            data.put("hostname", hostname);
            data.put("username", username);
            data.put("resourceid", resourceid);
            AMLog.debug("AS400 DataCollector : Data Collection started for AS400 server: " + hostname + " of resourceid " + resourceid + " with username: " + username + "");
            ResultSet rs = null;
            int health = 0;
            int availability = 0;
            long responseTime = 0; 
            
            try {                              
                long t1 = System.currentTimeMillis();
                boolean isfullDataCollection = true;
                boolean isAS400Up = false;
                AS400JPing pingObj = new AS400JPing(hostname, 7, false);
			    //do a ping             
                int i=0;
                // Up to three pings, stopping at the first success. Afterwards i holds the number
                // of attempts, which the logs report.
                while(i < 3 && !isAS400Up) {
                    isAS400Up = pingObj.ping();
                    i++;
                }
                // When every ping fails, a JDBC connection is tried as a second reachability
                // check. It is closed straight away and used only for its success.
                if(!isAS400Up) {
                	AS400DB2EUMDataCollector as = new AS400DB2EUMDataCollector();
                	isAS400Up = as.getConnection(hostname, hostname, password) != null;
                	if(isAS400Up) {
                		as.closeConnection(); 
                		AMLog.debug("AS400 DataCollector : JDBC Connection successful after Ping failure for AS400 Server :" + hostname + " of resourceid " + resourceid);
                	}
                }
			    if(isAS400Up) {
			    	// The time is measured from t1, so it includes every ping attempt and any JDBC
			    	// fallback.
			    	responseTime = System.currentTimeMillis()-t1;
                    apply.applyThreshold(resourceid, 2792, responseTime,collectionTime1);
                    health = apply.applyThreshold(resourceid, 2701, 1L, collectionTime1);
                    availability = 1;
                    AMLog.debug("AS400 DataCollector : Ping successful for AS400 Server :" + hostname + " of resourceid " + resourceid+" retries " + i);
                } else {
                	isAS400Up = false;
                	health = apply.applyThreshold(resourceid, 2701, 0L, collectionTime1);
                    availability = 0;
                    AMLog.debug("AS400 DataCollector : Ping failed for AS400 Server :" + hostname + " of resourceid " + resourceid+" retries " + i);
                }
                boolean doFullDataCollection = DataCollectionControllerUtil.isFullDataCollection(data.get("resourceid").toString());
                AMLog.debug("AS400 DataCollector : Is Full Data Collection is  " + doFullDataCollection);
                // Without a full collection due, a reachable host stops here after the
                // availability check. An unreachable host continues into sign-on, and the catch
                // blocks below then record the failure and run RCA.
                if(!doFullDataCollection && isAS400Up) {
                    isfullDataCollection = false;
                    AMLog.debug("AS400 DataCollector : Is Full Data Collection is  " + isfullDataCollection + " for AS400 server: " + hostname + " of resourceid " + resourceid + " and availabillty is " + isAS400Up + ".So done availability check and return after " + (System.currentTimeMillis() - collectionTime1) + " ms");
                    return null;
                }
                AMLog.debug("AS400 DataCollector : Is Full Data Collection is  " + isfullDataCollection + " for AS400 server: " + hostname + " of resourceid " + resourceid + " and availabillty is " + isAS400Up + ".So full data collection continues.");
                // The shared property map is reused for every poll rather than reloaded each time.
                AS400Props = Constants.AS400Props; //Caching
                AMLog.info("AS400 DataCollector : As400 props " + AS400Props);
                // The property is a string in seconds, e.g. "60" becomes a 60000 ms socket timeout
                // below. A missing or non-numeric value throws NumberFormatException, which the
                // generic catch records as a connection error.
                Integer soTimeout = Integer.parseInt((String) AS400Props.get("soTimeout"));
                as400 = new AS400(hostname, username, password);
                as400.setGuiAvailable(false);
                as400.validateSignon();
                SocketProperties socket = new SocketProperties();
                socket.setSoTimeout(soTimeout * 1000);
                socket.setKeepAlive(true);
                as400.setSocketProperties(socket);
                // This time includes the pings and the sign-on, and it is only logged.
                responsetime = System.currentTimeMillis() - t1;
                User me = new User(as400, username);
                daysToExpire = me.getDaysUntilPasswordExpire();
                // Only a remaining lifetime of 1 to 7 days produces the expiry notice, e.g. 3 days
                // fills the message with 3. Any other value records the success message.
                if(daysToExpire != -1 && daysToExpire>0 && daysToExpire <=7)
                {
                	 errorMsg = FormatUtil.getString("am.webclient.as400.error1",new Object[]{daysToExpire});
                	 errorType = "information";
                	 AMLog.debug("AS400 DataCollector : User Account: " + username + " to the AS400 server: " + hostname + " of resourceid " + resourceid + " will expire in " + daysToExpire + " days");
                }else{
                	errorType = "information";
                	errorMsg = "am.datacollection.success";
                }

                AMLog.debug("AS400 DataCollector : Connected to AS400 server:" + hostname + " of resourceid " + resourceid + " while using username: " + username + " after " + responsetime + " ms");
            } catch (AS400SecurityException ase) {
                ase.printStackTrace();
                errorMsg = ase.getMessage();
                AMLog.debug("AS400 DataCollector : Problem occured in connecting to the AS400 server: " + hostname + " of resourceid " + resourceid + " while using username: " + username + " due to AS400 error: " + ase.getMessage());
                apply.applyThreshold(resourceid, 721, 1L, collectionTime1, errorMsg+"<br>");
                errorType = "error";
                new AMRCAnalyser().applyRCA(resourceid, 2702, collectionTime1);
                return null;
            } catch (Exception e) {
                AMLog.debug("AS400 DataCollector : Problem occured in connecting to the AS400 server: " + hostname + " of resourceid " + resourceid + " while using username: " + username + "due to error: " + e.getMessage());
                errorType = "error";
                errorMsg = "am.webclient.as400.disc.error2";
                e.printStackTrace();
                new AMRCAnalyser().applyRCA(resourceid, 2702, collectionTime1);
                return null;
            }finally{
		    // This finally block runs on every exit from the connection block, including the
		    // availability-only return and both catch returns. Availability and health are
		    // therefore stored even when sign-on fails.
		    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability,health, responseTime,collectionTime1);
			}
            try {
               
                String dataLibrary = null;
                String version = " ";
                maxcoltime = "0l";
                AMLog.info("AS400 DataCollector : As400 props " + AS400Props);
                String query = "";
                String diskLibName=DBUtil.getSingleDataFromDB("select DISKLIBRARYNAME from AM_AS400_DC_PROPS where RESOURCEID="+resourceid);
                // A per-resource library in AM_AS400_DC_PROPS takes precedence over the shared
                // property default.
                dataLibrary = diskLibName!=null?diskLibName:(String) AS400Props.get("disklibrary");
                query = "select VERSION,COLLECTIONTIME from AM_AS400_CONFIGURATION where RESOURCEID =" + resourceid;
                rs=AMConnectionPool.executeQueryStmt(query);
                // If several rows match, the last row read sets version and maxcoltime. With no
                // row, maxcoltime keeps "0l".
                while (rs.next()) {
                    version = rs.getString("VERSION");
                    maxcoltime = rs.getString("COLLECTIONTIME");
                }
                // "Q" picks the library from the OS release: V5R4M0 or V5R3M0 use QMPGDATA and all
                // others use QPFRDATA. With no configuration row, version stays " " and QPFRDATA
                // is chosen.
                if (dataLibrary.equalsIgnoreCase("Q")) {                                         
                    if(version.equalsIgnoreCase("V5R4M0") || version.equalsIgnoreCase("V5R3M0")){                            
                        dataLibrary = "QMPGDATA";
                    }else{
                        dataLibrary = "QPFRDATA";
                    }
                }
                data.put("maxcoltime", maxcoltime);
                long dcTime = System.currentTimeMillis();
                // Reset on each poll. The helper methods append statements to it, and insertquery
                // writes them.
                toinsertbat = new ArrayList<String>();
                checkthreshold(data);
                int prbLimit = 1;
                AS400CommandCall exe = new AS400CommandCall();
                String msgTextDisk1 = "",msgTextPrb1="",msgTextDisk2="",msgTextPrb2 ="";
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
                	// Builds the QAPMDISK member from the active collection so the query below can
                	// read it. It is deleted again after the insert, but only on the success path.
                	msgTextDisk1 = exe.executeCommand(as400, "CRTPFRDTA FROMMGTCOL(*ACTIVE) TOMBR(QAPMDISK) TOLIB(" + dataLibrary + ") CGY(*DISK)");
                }
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
                	// Writes problem entries to QGPL/QPRB for the query below to read. The file is
                	// deleted after the insert, but only on the success path.
                	msgTextPrb1 = exe.executeCommand(as400, "DSPPRB OUTPUT(*OUTFILE) OUTFILE(QGPL/QPRB)");
                }
                long dc3 = System.currentTimeMillis();
                // Disk and problem failures are only printed, so the remaining modules still run.
                try {
                    prbLimit = Integer.parseInt(AS400Props.get("problemLimit").toString());
                    Map<String, List<Map<String, String>>> datagetdp = AS400DBAvailability.executeQuery(hostname, username, password, collectionTime1, resourceid, dataLibrary, prbLimit);
                    data = prbdisk(datagetdp, collectionTime1, data, toinsertbat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for Disk and Problem module took " + (System.currentTimeMillis() - dc3) + " ms");
                long dc1 = System.currentTimeMillis();
                data = systemstatus(as400, data, collectionTime1,hostname);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for system status module took " + (System.currentTimeMillis() - dc1) + " ms");
                long dc2 = System.currentTimeMillis();
                data = monJobDetails(as400, data, collectionTime1, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored job details module took " + (System.currentTimeMillis() - dc2) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING")) {
                    long dc4 = System.currentTimeMillis();
                    data = jobdetails(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for job details module took " + (System.currentTimeMillis() - dc4) + " ms");
                }
                long dc55 = System.currentTimeMillis();
                data = monDataQueueDetails(as400, data, collectionTime1);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored data queue details module took " + (System.currentTimeMillis() - dc55) + " ms");
                long dc66 = System.currentTimeMillis();
                data = monJobQueueDetails(as400, data, collectionTime1);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored job queue details module took " + (System.currentTimeMillis() - dc66) + " ms");
                long dc77 = System.currentTimeMillis();
                data = monOutQueueDetails(as400, data, collectionTime1);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored out queue details module took " + (System.currentTimeMillis() - dc77) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "MESSAGEMONITORING")) {
                    long dc5 = System.currentTimeMillis();
                    data = messagequeue(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for message queue module took " + (System.currentTimeMillis() - dc5) + " ms");
                } else {
                    long dc6 = System.currentTimeMillis();
                    data = messageNeedReply(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for message queue(message need reply) module took " + (System.currentTimeMillis() - dc6) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SUBSYSTEMMONITORING")) {
                    long dc7 = System.currentTimeMillis();
                    data = subsystem(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for subsystem module took " + (System.currentTimeMillis() - dc7) + " ms");
                }
                long dc8 = System.currentTimeMillis();
                data = monSubsystem(as400, data, collectionTime1, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for monitored subsystem module took " + (System.currentTimeMillis() - dc8) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SPOOLMONITORING")) {
                    long dc9 = System.currentTimeMillis();
                    data = spooledfile(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for spooled file module took " + (System.currentTimeMillis() - dc9) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "PRINTERMONITORING")) {
                    long dc10 = System.currentTimeMillis();
                    data = printerdetails(as400, data, collectionTime1, AS400Props, toinsertbat);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for printer details module took " + (System.currentTimeMillis() - dc10) + " ms");
                }
                if (dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "HISTORYMONITORING")) {
                    long dc11 = System.currentTimeMillis();
                    data = historyLog(as400, data, collectionTime1, AS400Props);
                    AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for history log module took " + (System.currentTimeMillis() - dc11) + " ms");
                }
                long dc12 = System.currentTimeMillis();
                data = systemvalues(as400, data);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for system values module took " + (System.currentTimeMillis() - dc12) + " ms");
                long dc13 = System.currentTimeMillis();
                data = jobCounts(as400, data);
                AMLog.debug("AS400 DataCollector : Data Collection for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " for running job counts module took " + (System.currentTimeMillis() - dc13) + " ms");
                long dc14 = System.currentTimeMillis();
                // Thresholds are applied after every module has filled the data map and before
                // anything is written.
                data = applyThreshold_AS400(data, collectionTime1, AS400Props, toinsertbat);
                AMLog.debug("AS400 DataCollector : Applying Threshold for AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + "  took " + (System.currentTimeMillis() - dc14) + " ms");
                long dc15 = System.currentTimeMillis();
                // Old rows are deleted before the new ones are inserted for this resource.
                deletequery(data);
                insertquery(data, collectionTime1, toinsertbat);
                AMLog.debug("AS400 DataCollector : Data inserted in AS400 server: " + hostname + " using username: " + username + " of resourceid " + resourceid + " after " + (System.currentTimeMillis() - dc15) + " ms");
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
                    msgTextDisk2 = exe.executeCommand(as400, "DLTF FILE(" + dataLibrary + "/QAPMDISK)");
                }
                if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
                    msgTextPrb2 = exe.executeCommand(as400, "DLTF FILE(QGPL/QPRB)");
                }
                try{
                	// The command output can be empty or the text "null", and neither is stored.
                	// Only the output of the create commands is saved, not the output of the
                	// deletes.
                	if(!msgTextDisk1.equals("") && !msgTextDisk1.equals("null")){
			              Constants.updateMessages(resourceid, 1,"as400_disk", msgTextDisk1, collectionTime1);    
					}
					if(!msgTextPrb1.equals("") && !msgTextPrb1.equals("null")){
						Constants.updateMessages(resourceid, 1,"as400_problem", msgTextPrb1, collectionTime1);
					}
				}
                catch(Exception e){
					e.printStackTrace();
					}
                //disconnect the resource
                try {
                    // Services are reset before the sockets are closed. Failures in either step
                    // are only logged, so the poll still counts as completed.
                    as400.resetAllServices();
                    AMLog.debug("AS400 DataCollector :DisConnecting AS400: " + data.get("hostname") + " in finally at " + Calendar.getInstance().getTime());
                    try {
                        as400.closeSockets(data.get("hostname").toString());
                        AMLog.debug("AS400 DataCollector : called as400.closeSockets for as400: " + data.get("hostname") + " at " + Calendar.getInstance().getTime());
                    }catch(Exception e) {e.printStackTrace();AMLog.debug("AS400 DataCollector : problem calling as400.closeSockets for as400: " + data.get("hostname"));}
                } catch (Exception e) {
                    AMLog.debug("AS400 DataCollector :  Problem in disconnecting AS400 :" + data.get("hostname") + " due to " + e.getMessage());
                }
                AMLog.debug("AS400 DataCollector : Data Collection completed for host " + hostname + " of resourceid " + resourceid + " after " + (System.currentTimeMillis() - dcTime) + " ms");
            } catch (Exception e) {
                AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 data's : " + data.get("hostname") + " with user : " + data.get("username") + " due to error : " + e.getMessage());
                e.printStackTrace();
            } finally {                
                // Closes the configuration result set whether or not collection succeeded.
                AMConnectionPool.closeStatement(rs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            
        } finally {
        	try
			{
				// The outer finally always records the status and timing, including after the
				// maintenance and unmanaged returns. errorType and errorMsg hold whatever was
				// assigned last on the path taken.
				Constants.updateErrors(resourceid,errorType, errorMsg, collectionTime1,nextpoll,-1,collectionTime1);
                if(removeDcTimeCache) {
                	AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
                } else {
                	// Elapsed time from the poll start, covering connection and every module.
                	long dcTimeinMilliSecs = System.currentTimeMillis()-collectionTime1;
					AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid,dcTimeinMilliSecs); 
                }
			}
			catch(Exception ex){ex.printStackTrace();}
        }
        return null;
    }
}
