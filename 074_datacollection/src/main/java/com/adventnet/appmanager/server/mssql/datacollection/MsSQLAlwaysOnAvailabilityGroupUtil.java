/*
 * Collects SQL Server Always On state over a monitored instance's connection and stores it in
 * local tables as three levels of managed objects: availability groups, their replicas, and the
 * databases under each replica. Each level is registered under a name made from the monitor's
 * resource name and '#'-joined parts. The next level finds its parent's ID by that same name, so
 * the group, replica and database methods must run in that order. The group pass publishes this
 * monitor's group IDs in a static map, which the replica pass and the cleanup pass read back. Most
 * values are also sent to threshold helpers. A role change since the previous pass triggers alert
 * deletion, and entities the server no longer reports are removed.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * class that collects the statistics of Microsoft Sql Server AlwaysOn 
 */

public class MsSQLAlwaysOnAvailabilityGroupUtil {
    
    /**
     * Connection to the monitored SQL Server. Every sys.* query in this class runs on a Statement
     * created from it. All inserts, lookups and deletes go to the local store through
     * AMConnectionPool and DBUtil instead.
     */
    Connection con = null;
    /**
     * Monitor configuration. Its resource ID keys the static group map, and its resource name
     * starts every managed-object name built here, for example "MON1#AG1#NODE2" for a replica.
     * Host, user and database name appear only in log lines.
     */
    ResourceConfig obj = null;
    /**
     * Written into COLLECTIONTIME of every row the three insert methods add, and passed to every
     * threshold call they make, so all rows and checks of one pass share one timestamp.
     */
    long collectionTime = 0L;
    /**
     * When true, each method sets the timeout from AMAutomaticPortChanger.getQueryTimeout on its
     * remote Statement before the first query. Under JDBC that setting then covers every later
     * query on the same Statement.
     */
    boolean enableQueryTimeOut = true;
    /**
     * Passed through unchanged to every aplthreshold and aplStringThreshold call. The constructor
     * replaces this initial empty list with the caller's list.
     */
    ArrayList attrs = new ArrayList();
    /**
     * One applier per instance. It is used by the direct applyThreshold calls and handed to every
     * helper threshold call, so all checks of a pass go through the same object.
     */
    AMThresholdApplier apply = new AMThresholdApplier();
    
    /**
     * These type strings are used both when registering an object with CheckandinsertAMMO and when
     * later looking its ID up in AM_ManagedObject by name and TYPE. Changing one here changes both
     * uses at once, which keeps registration and lookup consistent.
     */
    private static final String AVAILABILITYGROUP_TYPE="MSSQL-AvailabilityGroup";
    private static final String AVAILABILITYREPLICA_TYPE="MSSQL-AvailabilityReplica";
    private static final String AVAILABILITYDATABASE_TYPE="MSSQL-AvailabilityDataBase";
    
    /**
     * Turns the replica query's integer role column into the label stored in ROLE and compared in
     * detectFailOver. A code not listed gives null from get, and that null is stored and passed on
     * as it is.
     */
    public static Map<Integer,String> replicaRole = new HashMap<Integer,String>();
    static {
         replicaRole.put(0, "Resolving");
         replicaRole.put(1, "Primary");
         replicaRole.put(2, "Secondary");
    }
     
    /**
     * Labels for the replica query's operational_state column, aliased MemberState. Only "Offline"
     * and "Failed No Quorum" change the group-level check sent with code 71058.
     */
    public static Map<Integer,String> replicaState = new HashMap<Integer,String>();
    static {
        replicaState.put(0, "Pending Failover");
        replicaState.put(1, "Pending");
        replicaState.put(2, "Online");
        replicaState.put(3, "Offline");
        replicaState.put(4, "Failed");
        replicaState.put(5, "Failed No Quorum");
    }
    
    /**
     * Shared by the replica synchronization_health column and the database SYNCHRONIZATION_HEALTH
     * column, so both levels store the same three labels.
     */
    public static Map<Integer,String> syncHealth = new HashMap<Integer,String>();
    static {
        syncHealth.put(0, "Not Healthy");
        syncHealth.put(1, "Partially Healthy");
        syncHealth.put(2, "Healthy");
    }
   
   /**
    * Only the label "Disconnected" matters to the 71060 check. Any other code, including one
    * missing from this map, is treated as connected there.
    */
   public static Map<Integer,String> replicaConnectionStatus = new HashMap<Integer,String>();
   static {
       replicaConnectionStatus.put(0, "Disconnected");
       replicaConnectionStatus.put(1, "Connected");
   }
   
   /**
    * Codes 2 and 3 have no entry, so a replica reporting either one is stored with a null
    * AVAILABILTYMODE.
    */
   public static Map<Integer,String> replicaAvailabilityMode= new HashMap<Integer,String>();
   static {
       replicaAvailabilityMode.put(0, "Asynchronous Commit");
       replicaAvailabilityMode.put(1, "Synchronous Commit");
       replicaAvailabilityMode.put(4, "Configuration only");
   }
    
   /**
    * Labels for the replica's failover_mode column, stored in FAILOVERMODE.
    */
   public static Map<Integer,String> replicaFailoverMode = new HashMap<Integer,String>();
   static {
          replicaFailoverMode.put(0, "Automatic failover");
          replicaFailoverMode.put(1, "Manual failover");
   }
        
   /**
    * Labels for a database's synchronization_state. They are stored in SYNCHRONIZATION_STATE and
    * are also the value sent with string check 71068.
    */
   public static Map<Integer,String> availabilityDBSyncState = new HashMap<Integer,String>();
   static {
       availabilityDBSyncState.put(0, "Not Synchronizing");
       availabilityDBSyncState.put(1, "Synchronizing");
       availabilityDBSyncState.put(2, "Synchronized");
       availabilityDBSyncState.put(3, "Reverting");
       availabilityDBSyncState.put(4, "Initializing");
   }

   /**
    * Static, so shared by every instance. The key is a monitor's resource ID; the value lists the
    * group resource IDs found in that monitor's latest group pass. Each group pass replaces the
    * entry. The replica pass and the cleanup pass read it back, and the cleanup pass calls
    * contains on it directly, so it must already hold an entry for the monitor.
    */
   public static Map<Integer,Vector<Integer>> monResIDVsAGResIDList = new HashMap<Integer,Vector<Integer>>();
    
    /**
     * Stores the arguments as given, and no method here reassigns them. One instance can therefore
     * serve the group, replica, database and cleanup passes of a collection in turn.
     */
    MsSQLAlwaysOnAvailabilityGroupUtil(Connection con, ResourceConfig obj, long collectionTime,ArrayList attrs, boolean enableQueryTimeOut) {
        this.con = con;
        this.obj = obj;
        this.collectionTime = collectionTime;
        this.attrs = attrs;
        this.enableQueryTimeOut = enableQueryTimeOut;
    }
        
    /** 
     * method for getting the details of the availability group in the mssql server
     */
    
    public void insertAlwaysOnAvailabilityGroupDetails()
            throws Exception{
        
        ResultSet rs = null;
        PreparedStatement am_insertStmt = null;
        Statement stmt = null;
        // Gathers the resource ID of every group returned, in query order. It is published to the
        // static map only after the batch insert succeeds.
        Vector<Integer> agResIDList = new Vector<Integer>();
        // The timer starts here, so the logged time also covers creating the statement, setting
        // its timeout and preparing the local insert, not just the remote query.
        long executiontime = System.currentTimeMillis();
        
        try {
            
            stmt = con.createStatement();
            
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            
            // The insert runs on a pooled local connection, not on con. Rows are added to a batch
            // inside the loop and written together once the loop ends.
            am_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYGROUP(RESOURCEID,AVAILABILTYGROUP,PRIMARYINSTANCE,COLLECTIONTIME) values (?,?,?,?)");
            // The inner join returns only groups that have a state row, ordered by name so groups
            // are registered in a predictable order.
            rs = stmt.executeQuery("SELECT ag.name, ags.primary_replica FROM  sys.availability_groups ag inner join sys.dm_hadr_availability_group_states  ags on ags.group_id=ag.group_id order by name");
            
            executiontime = System.currentTimeMillis() - executiontime;
            
            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : AvailabilityGroups query executed in MSSQL after " + executiontime + " ms with resource id "
                    + obj.getresourceID() + ". MSSQL monitor details -> MSSQL host: " + obj.getHostName()
                    + " MSSQL User: " + obj.getUserName() + " MSSQL DBName: " + obj.getDatabaseName());
                    
            while (rs.next()) {

                String availabilityGroupDisplayName = rs.getString("name");
                // Name format "<monitor name>#<group name>". insertAvailabilityReplicaDetails
                // rebuilds this exact string to look the ID up again, so the two formats must stay
                // identical.
                String availabilityGroupMOName = obj.getResourceName() + "#" + availabilityGroupDisplayName;
                // The returned int becomes the group's resource ID, both in the list and in the
                // inserted row. The monitor's own resource ID is passed as the parent.
                int availabilityGroupID = MSSQLServerUtil.CheckandinsertAMMO(availabilityGroupMOName, AVAILABILITYGROUP_TYPE,
                        availabilityGroupDisplayName, obj.getresourceID());
                agResIDList.add(availabilityGroupID);
                
                // A group whose primary_replica is SQL NULL is stored with "-" instead of null.
                String primaryReplica = rs.getString("primary_replica") == null ? "-" : rs.getString("primary_replica");
                am_insertStmt.setLong(1, availabilityGroupID);
                am_insertStmt.setString(2, availabilityGroupDisplayName);
                am_insertStmt.setString(3, primaryReplica);
                am_insertStmt.setLong(4, collectionTime);
                am_insertStmt.addBatch();
            }
            
            // With no groups the batch is empty, and an empty list is stored. The replica and
            // cleanup passes then see no group IDs for this monitor.
            am_insertStmt.executeBatch();
            am_insertStmt.clearBatch();
            // Reached only when the query and the batch both succeed. If either throws, the list
            // stored by the previous pass stays in the map.
            monResIDVsAGResIDList.put(obj.getresourceID(), agResIDList);
            
            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : Availability Groups details inserted in MSSQL resource  " + obj.getResourceName() + " with monitor resource id: " + obj.getresourceID());
            
        } finally {
             // Close failures are printed and swallowed, so they cannot replace an exception
             // already thrown in the try block. The pooled prepared statement is closed last,
             // through the pool helper.
             try{
                 if(rs != null){
                     rs.close();
                     rs=null;
                 }
             }catch(Exception ex){
                ex.printStackTrace();
             }
             try {
                 if (stmt != null) {
                     stmt.close();
                     stmt = null;
                 }
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
             AMConnectionPool.closePreparedStatement(am_insertStmt);
         }
        
    }
    
   /** 
    * method for getting the details of the availability replica in the mssql server
    */
    
    public void insertAvailabilityReplicaDetails()
            throws Exception{
        
        ResultSet rs = null;
        PreparedStatement ag_insertStmt = null;
        Statement stmt = null;
        long previousCollectionTime = 0;
        // Maps each replica resource ID, as a string, to its current role label. detectFailOver
        // compares these labels with the roles stored in the previous pass.
        Map<String, String> currentReplicaRoles = new HashMap<>();
        // Requires the group pass to have stored this monitor's list earlier in the same
        // collection.
        Vector<Integer> agResIDList = monResIDVsAGResIDList.get(obj.getresourceID());
        // Read before this pass inserts anything, so it returns the time of the previous pass
        // rather than this one. detectFailOver relies on that: moving this read after the batch
        // would compare the new rows with themselves.
        String maxCollectionTime = DBUtil.getSingleDataFromDB("select max(COLLECTIONTIME) from AM_MSSQL_AVAILABILITYREPLICA ar inner join AM_PARENTCHILDMAPPER pcm on ar.RESOURCEID=pcm.CHILDID where " + DBUtil.getCondition("pcm.PARENTID", agResIDList));
        // With no earlier replica rows the time stays 0.
        previousCollectionTime = (maxCollectionTime != null ? Long.parseLong(maxCollectionTime) : previousCollectionTime);
        long executiontime = System.currentTimeMillis();
        
        try {
            
            stmt = con.createStatement();
            
            // A single Statement runs both remote queries of this method, so setting the timeout
            // once covers them both.
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            
            // Maps a counter instance name to a Properties object holding up to two values, under
            // the keys "Sent to Replica" and "Received from Replica".
            Map<String, Properties> alwaysonPerfCounter = new HashMap<String, Properties>();
            // Each value is cntr_value divided by 1024 twice and rounded to two decimals on the
            // server. The _Total instance is left out.
            rs = stmt.executeQuery("select object_name,instance_name, counter_name,cast((cntr_value/1024.0/1024.0) as decimal(10,2))as cntr_value from  sys.dm_os_performance_counters perf where perf.object_name like '% replica%'" 
            		+ "and perf.counter_name in ('Bytes Sent to Replica/sec','Bytes Received from Replica/sec') and perf.instance_name!='_Total'");
            
            executiontime = System.currentTimeMillis() - executiontime;
            
            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : AvailabilityReplica performance counter query executed in MSSQL after " + executiontime + " ms with resource id "
                    + obj.getresourceID() + ". MSSQL monitor details -> MSSQL host: " + obj.getHostName()
                    + " MSSQL User: " + obj.getUserName() + " MSSQL DBName: " + obj.getDatabaseName()); 
           
            while(rs.next()){
              String name =  rs.getString("instance_name").trim();
              String counterValue = String.valueOf(MSSQLUtil.formatDouble(rs.getDouble("cntr_value")));
              String perfCounterName = null;
              // The query already limits counter_name to these two names, and equalsIgnoreCase
              // accepts them in any case, so one of the two branches sets perfCounterName for
              // every row.
              if("Bytes Sent to Replica/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                  perfCounterName = "Sent to Replica";
              }
              else if("Bytes Received from Replica/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                  perfCounterName = "Received from Replica";
              }
              // Reuses the entry of an instance already seen, so both counters land in one
              // Properties. Example: the rows ("AG1:NODE2", sent, 3.5) and ("AG1:NODE2", received,
              // 0.25) give one entry for "AG1:NODE2" holding Sent to Replica and Received from
              // Replica, each value as formatted by formatDouble.
              Properties perfCounters = alwaysonPerfCounter.containsKey(name) ? alwaysonPerfCounter.get(name) : new Properties();
              perfCounters.put(perfCounterName, counterValue);
              alwaysonPerfCounter.put(name, perfCounters);
            }
            // Closed before rs is reused for the replica query on the same Statement.
            rs.close();
            
            ag_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYREPLICA(RESOURCEID,REPLICANAME,ROLE,AVAILABILTYMODE,FAILOVERMODE,SYNCHRONIZATIONHEALTH_STATUS,CONNECTED_STATUS,MEMBER_STATUS,RECEV_FROM_REPLICA,SENDS_TO_REPLICA,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?)");
            executiontime = System.currentTimeMillis();
            // Returns one row per replica with its group name, modes and live state. The bracketed
            // aliases are the names the loop reads columns by.
            rs = stmt.executeQuery("select g.name as agName,ar.replica_server_name,ar.failover_mode[failovermode], "
                    + "ar.availability_mode[Availabilitymode],la.synchronization_health[Sync_Health],la.connected_state[connection_status],la.operational_state[MemberState],la.role[role] "
                    + "from sys.availability_groups g inner join sys.availability_replicas     ar "
                    + "on g.group_id= ar.group_id inner join sys.dm_hadr_availability_replica_states la "
                    + "on g.group_id=la.group_id and ar.replica_id=la.replica_id order by replica_server_name  ");
            
            executiontime = System.currentTimeMillis() - executiontime;
            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : AvailabilityReplica query executed in MSSQL after " + executiontime + " ms with resource id "
                    + obj.getresourceID() + ". MSSQL monitor details -> MSSQL host: " + obj.getHostName()
                    + " MSSQL User: " + obj.getUserName() + " MSSQL DBName: " + obj.getDatabaseName()); 
            
           
            while (rs.next()) {
                
                // Must produce exactly the string the group pass registered, "<monitor
                // name>#<group name>".
                String agResourceName = obj.getResourceName() + "#" + rs.getString("agName");
                String replicaDisplayName = rs.getString("replica_server_name");
                String replicaMOName = agResourceName + "#" + replicaDisplayName;
                // Single quotes are doubled for the SQL literal. The result goes straight into
                // Integer.parseInt, so the group must already be registered.
                Integer availabilityGroupID = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME='"+MSSQLServerUtil.findReplace(agResourceName, "'", "''")+"' and TYPE='"+AVAILABILITYGROUP_TYPE+"'"));
                // Replica name format "<monitor>#<group>#<replica>", registered as a child of the
                // group ID just found.
                int replicaID = MSSQLServerUtil.CheckandinsertAMMO(replicaMOName, AVAILABILITYREPLICA_TYPE, replicaDisplayName, availabilityGroupID);
                // The key is a string because detectFailOver reads RESOURCEID back and turns it
                // into a string before comparing.
                currentReplicaRoles.put(String.valueOf(replicaID), replicaRole.get(rs.getInt("role")));
                
                // Sends 0 for a replica labelled Disconnected and 1 otherwise. The check uses code
                // 71060 on the replica's own ID.
                if("DISCONNECTED".equalsIgnoreCase(replicaConnectionStatus.get(rs.getInt("connection_status")))) {
                    apply.applyThreshold(replicaID, 71060, 0L, collectionTime);
                }
                
                else {
                	apply.applyThreshold(replicaID, 71060, 1L, collectionTime);
                }
                                       
                // A SQL NULL operational state is labelled "Not Local". A code missing from the
                // map gives null, which falls into the else branch below.
                String availabiltyreplicaState = (rs.getString("MemberState") != null ?replicaState.get(rs.getInt("MemberState")) : "Not Local");
                // This check targets the group ID, not the replica. It runs once per replica row,
                // so a group with three replicas receives three 71058 values in one pass, each 0
                // or 1.
                if("offline".equalsIgnoreCase(availabiltyreplicaState) || "Failed No Quorum".equalsIgnoreCase(availabiltyreplicaState)) {
                	apply.applyThreshold(availabilityGroupID, 71058, 0L, collectionTime);
                }
                
                else {
                    apply.applyThreshold(availabilityGroupID, 71058, 1L, collectionTime);
                }
                
                // Both stay null when no counter entry applies, which leads to SQL NULL in columns
                // 9 and 10.
                String senttoReplica = null;
                String receivedfromReplica = null;
                if(alwaysonPerfCounter != null) {
                    // The lookup key is "<group>:<replica>". When an instance of that name exists,
                    // the replica gets its own counters, checked with 71062 for received bytes and
                    // 71063 for sent bytes.
                    String dispName = rs.getString("agName") + ":" + replicaDisplayName;
                    if(alwaysonPerfCounter.containsKey(dispName)) {
                        Properties perfCounters = alwaysonPerfCounter.get(dispName);
                        senttoReplica = String.valueOf(perfCounters.get("Sent to Replica"));
                        receivedfromReplica = String.valueOf(perfCounters.get("Received from Replica"));
                        MSSQLServerUtil.aplthreshold(replicaID, 71062, Double.parseDouble(String.valueOf(perfCounters.get("Received from Replica"))), collectionTime, rs.getString("replica_server_name"), AVAILABILITYREPLICA_TYPE, attrs, apply);
                        MSSQLServerUtil.aplthreshold(replicaID, 71063, Double.parseDouble(String.valueOf(perfCounters.get("Sent to Replica"))), collectionTime, rs.getString("replica_server_name"), AVAILABILITYREPLICA_TYPE, attrs, apply);
                    }   
                    else {
                        // Without an exact match, a Secondary replica takes the counters of every
                        // instance whose name before the first ':' equals its group name, ignoring
                        // case. Each matching entry sends its thresholds, and the last one visited
                        // in HashMap order supplies the stored values. Example: NODE3, Secondary
                        // in AG1, with only "AG1:NODE1" present, gets NODE1's values. A Primary
                        // with no exact match keeps nulls.
                        for (Map.Entry<String, Properties> entry : alwaysonPerfCounter.entrySet()) {
                            String key  =  entry.getKey().split(":")[0];
                            Properties perfCounters = entry.getValue();
                            if(rs.getString("agName").equalsIgnoreCase(key) && "Secondary".equalsIgnoreCase(replicaRole.get(rs.getInt("role")))) {
                                senttoReplica = String.valueOf(perfCounters.get("Sent to Replica"));
                                receivedfromReplica = String.valueOf(perfCounters.get("Received from Replica"));
                                MSSQLServerUtil.aplthreshold(replicaID, 71062, Double.parseDouble(String.valueOf(perfCounters.get("Received from Replica"))), collectionTime, rs.getString("replica_server_name"), AVAILABILITYREPLICA_TYPE, attrs, apply);
                                MSSQLServerUtil.aplthreshold(replicaID, 71063, Double.parseDouble(String.valueOf(perfCounters.get("Sent to Replica"))), collectionTime, rs.getString("replica_server_name"), AVAILABILITYREPLICA_TYPE, attrs, apply);
                            }    
                        }
                    }
                }
                
                //for applying the insterting usermessage into the faultgeneration related tables

                MSSQLServerUtil.aplStringThreshold(replicaID, 71064, replicaRole.get(rs.getInt("role")), collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicarole", new String[]{rs.getString("replica_server_name"), replicaRole.get(rs.getInt("role"))}), attrs, apply); // for applying the insterting usermessage into the faultgeneration related tables
                // Codes 71065 to 71067 follow the same pattern as 71064 above. The label is the
                // value checked, and FormatUtil fills the resource-key message with the replica
                // name and that label. The state label can be "Not Local" or null.
                MSSQLServerUtil.aplStringThreshold(replicaID, 71065, syncHealth.get(rs.getInt("Sync_Health")), collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.synchealth", new String[]{rs.getString("replica_server_name"), syncHealth.get(rs.getInt("Sync_Health"))}), attrs, apply); // for applying the insterting usermessage into the faultgeneration related tables
                MSSQLServerUtil.aplStringThreshold(replicaID, 71066, replicaConnectionStatus.get(rs.getInt("connection_status")), collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicaconnectionstatus", new String[]{rs.getString("replica_server_name"), replicaConnectionStatus.get(rs.getInt("connection_status"))}), attrs, apply); // for applying the insterting usermessage into the faultgeneration related tables
                MSSQLServerUtil.aplStringThreshold(replicaID, 71067, availabiltyreplicaState, collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicastate", new String[]{rs.getString("replica_server_name"), availabiltyreplicaState}), attrs, apply); // for applying the insterting usermessage into the faultgeneration related tables
                
                // Parameters follow the insert's column list in order. The map labels are stored,
                // not the raw codes.
                ag_insertStmt.setLong(1, replicaID);
                ag_insertStmt.setString(2, replicaDisplayName);
                ag_insertStmt.setString(3, replicaRole.get(rs.getInt("role")));
                ag_insertStmt.setString(4, replicaAvailabilityMode.get(rs.getInt("Availabilitymode")));
                ag_insertStmt.setString(5, replicaFailoverMode.get(rs.getInt("failovermode")));
                ag_insertStmt.setString(6, syncHealth.get(rs.getInt("Sync_Health")));
                ag_insertStmt.setString(7, replicaConnectionStatus.get(rs.getInt("connection_status")));
                ag_insertStmt.setString(8,availabiltyreplicaState);
                // Received bytes go to column 9 and sent bytes to column 10, matching
                // RECEV_FROM_REPLICA before SENDS_TO_REPLICA. A missing value is stored as SQL
                // NULL of type FLOAT.
                if(receivedfromReplica == null) {
                    ag_insertStmt.setNull(9,Types.FLOAT);
                }
                else{
                    ag_insertStmt.setDouble(9,Double.parseDouble(receivedfromReplica));
                }
                if(senttoReplica == null) {
                    ag_insertStmt.setNull(10,Types.FLOAT);
                }
                else{
                    ag_insertStmt.setDouble(10,Double.parseDouble(senttoReplica));
                }
                ag_insertStmt.setLong(11, collectionTime);
                ag_insertStmt.addBatch();
                
            }
            // All replicas of this pass are written in one batch, after every threshold for them
            // has been sent.
            ag_insertStmt.executeBatch();
            ag_insertStmt.clearBatch();
            // Runs after the batch but passes the previous pass's time. The comparison therefore
            // reads last pass's stored roles, not the rows just written.
            detectFailOver(currentReplicaRoles,agResIDList,previousCollectionTime);
            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : Availability Replica details inserted in MSSQL resource " + obj.getResourceName() + " with monitor resource id: " + obj.getresourceID());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AMConnectionPool.closePreparedStatement(ag_insertStmt);
           
        }
    }
    
    /** 
     * method for getting the details of the availability database in the mssql server
     */
    
    public void insertAvailabilityDataBaseDetails()
            throws Exception{
        
        ResultSet rs = null;
        PreparedStatement am_insertStmt = null;
        Statement stmt = null;
        // Key format "<group>_<secondary replica>_<database>". The value is a two-item list, redo
        // lag then sync lag, each a string that may be null.
        HashMap<String, ArrayList<String>> availabilityDatabasePerformanceDetails = new HashMap<>();
        long executiontime = System.currentTimeMillis();
        
        try {
            
            stmt = con.createStatement();
            
            // The same Statement runs all three remote queries of this method, so one timeout
            // setting covers them.
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
                    
            // Builds a primary row and a secondary row per database from the replica-state views
            // and pairs them by database name with a left join. Redo_Lag is the secondary's redo
            // queue over its redo rate (a rate of 0 counts as 1), divided by 60 and cast to
            // BIGINT. Sync_Lag is the number of minutes between the secondary's and the primary's
            // last commit time. Example: queue 12000, rate 50 gives 240, then 4; with rate 0 it
            // gives 12000/60 = 200.
            rs = stmt.executeQuery(";WITH AG_Stats AS (SELECT distinct AR.replica_server_name,AG.name,HARS.role_desc,DB_NAME(DRS.database_id) [DBName],"
            + "DRS.redo_queue_size redo_queue_size_KB,DRS.redo_rate redo_rate_KB_Sec,DRS.last_commit_time,DRS.group_id "
            + "FROM sys.availability_groups AG INNER JOIN  sys.dm_hadr_database_replica_states DRS ON DRS.group_id=AG.group_id INNER JOIN sys.availability_replicas AR ON "
            + "DRS.replica_id = AR.replica_id and DRS.group_id = AR.group_id INNER JOIN sys.dm_hadr_availability_replica_states HARS ON AR.group_id = HARS.group_id AND AR.replica_id = HARS.replica_id)," 
            + "Pri_CommitTime AS (SELECT replica_server_name,DBName,name,redo_queue_size_KB,redo_rate_KB_Sec,last_commit_time,group_id FROM AG_Stats WHERE"
            + "	role_desc = 'PRIMARY'),Sec_CommitTime AS (SELECT replica_server_name,DBName,name,redo_queue_size_KB,redo_rate_KB_Sec,last_commit_time FROM AG_Stats WHERE"
            + "	role_desc = 'SECONDARY')SELECT  p.[DBName] AS [DatabaseName],p.replica_server_name [Primary_replica],s.replica_server_name [Secondary_replica],"
            + "CAST((s.redo_queue_size_KB / CASE WHEN  s.redo_rate_KB_Sec = 0 THEN 1 ELSE  s.redo_rate_KB_Sec end)/60 AS BIGINT) [Redo_Lag],"
            + "DATEDIFF(mi,s.last_commit_time,p.last_commit_time) AS [Sync_Lag],p.name  [AGName] FROM Pri_CommitTime p LEFT JOIN Sec_CommitTime s ON [s].[DBName] = [p].[DBName] order by [DatabaseName]");

            executiontime = System.currentTimeMillis() - executiontime;

            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : AvailabilityDatabase RTO/RPO query executed in MSSQL after " + executiontime + " ms with resource id "
                    + obj.getresourceID() + ". MSSQL monitor details -> MSSQL host: " + obj.getHostName()
                    + " MSSQL User: " + obj.getUserName() + " MSSQL DBName: " + obj.getDatabaseName());
            while(rs.next()){
                ArrayList<String> dbLagDetails = new ArrayList<String>();
                // A database with no secondary yields SQL NULL for Secondary_replica, and Java
                // string concatenation writes "null" into the key, for example "AG1_null_DB1".
                String key = rs.getString("AGName") + "_" + rs.getString("Secondary_replica") + "_" + rs.getString("DatabaseName");
                dbLagDetails.add(rs.getString("Redo_Lag"));
                dbLagDetails.add(rs.getString("Sync_Lag"));
                // A later row with the same key replaces the earlier list.
                availabilityDatabasePerformanceDetails.put(key, dbLagDetails);
            }
            rs.close();
            
            // Keyed by counter instance name, which the loop below compares with each row's
            // database name.
            Map<String,Properties> performanceCounterMap = new HashMap<String,Properties>();
            executiontime = System.currentTimeMillis() ;
            rs = stmt.executeQuery("select object_name,counter_name,instance_name,cast((cntr_value/1024.0/1024.0) as decimal(10,2))as cntr_value,instance_name as name from sys.dm_os_performance_counters where object_name " +
                        "like '% replica%' and counter_name in ('Redone Bytes/sec','Log Bytes received/sec') and instance_name!='_Total'");
            executiontime = System.currentTimeMillis() - executiontime;
        
            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : AvailabilityDatabase performance counter query executed in MSSQL after " + executiontime + " ms with resource id "
                        + obj.getresourceID() + ". MSSQL monitor details -> MSSQL host: " + obj.getHostName()
                        + " MSSQL User: " + obj.getUserName() + " MSSQL DBName: " + obj.getDatabaseName()); 
            
            while(rs.next()){
              String name =  rs.getString("name").trim();
              String counterValue = String.valueOf(MSSQLUtil.formatDouble(rs.getDouble("cntr_value")));
              String perfCounterName = null;
              // The match ignores case, so the query's "Log Bytes received/sec" still matches the
              // "Log Bytes Received/sec" written here.
              if("Redone Bytes/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                  perfCounterName = "Redone Bytes";
              }
              else if("Log Bytes Received/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                  perfCounterName = "Log Bytes Received";
              }
              Properties perfCounters = performanceCounterMap.containsKey(name) ? performanceCounterMap.get(name) : new Properties();
              perfCounters.put(perfCounterName, counterValue);
              performanceCounterMap.put(name, perfCounters);
            }  
            // Closed before rs is reused for the main database query.
            rs.close();       
            
            // The insert has 19 columns in this order, and the loop sets every parameter by
            // position.
            am_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYDATABASE(RESOURCEID,DATABASENAME,SYNCHRONIZATION_HEALTH,SYNCHRONIZATION_STATE,FAILOVER_READINESS,DBSTATE,LOGSEND_QUEUE,REDO_QUEUE,LOGSEND_RATE,REDO_RATE,SEND_LATENCY,REDO_LATENCY,LOG_FLUSHED,LOCALDB,REDO_LAG,SYNC_LAG,REDONE_BYTES,LOG_BYTES_RECEVIED,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            executiontime = System.currentTimeMillis();
            // The batch copies three counters into temp tables, waits one second with WAITFOR
            // DELAY, copies them again, and joins the differences between the two samples onto
            // sys.dm_hadr_database_replica_states. Log flushes come from the Databases object;
            // redone and received bytes come from Database Replica. The inner join on the flush
            // difference drops any database without that counter. The temp tables are dropped at
            // the end of the same batch.
            rs = stmt.executeQuery("SELECT instance_name,cntr_value INTO #Logflushes1 FROM sys.dm_os_performance_counters "
                + "WHERE object_name  LIKE '%:Databases%' AND counter_name = 'Log Bytes Flushed/sec';"
                + "SELECT instance_name, cntr_value INTO #redo1 FROM sys.dm_os_performance_counters "
                +  "WHERE object_name  LIKE '%:Database Replica%'  AND counter_name = 'Redone Bytes/sec';"
                +"SELECT instance_name, cntr_value INTO #send1 FROM  sys.dm_os_performance_counters "
                +   "WHERE object_name  LIKE '%:Database Replica%'"
                +"AND counter_name = 'Log Bytes Received/sec';"
                +"WAITFOR DELAY '00:00:01';"
                + "SELECT instance_name,cntr_value INTO #Logflushes2 FROM sys.dm_os_performance_counters "
                +  "WHERE object_name  LIKE '%:Databases%'"
                   + "AND counter_name = 'Log Bytes Flushed/sec';"
                + "SELECT instance_name, cntr_value INTO #redo2 FROM sys.dm_os_performance_counters "
                +"WHERE object_name  LIKE '%:Database Replica%'"
                +"  AND counter_name = 'Redone Bytes/sec';"
                +"SELECT instance_name, cntr_value INTO #send2 FROM sys.dm_os_performance_counters "
                + "WHERE object_name  LIKE '%:Database Replica%'"
                +"  AND counter_name = 'Log Bytes Received/sec';"
                + " SELECT DISTINCT DB_NAME(drs.database_id) as DBNAME,ar.replica_server_name as REPLICANAME,(SELECT name  "
                + "FROM	sys.availability_groups where group_id=drs.group_id) as AGNAME,drs.synchronization_state[SYNCHRONIZATION_STATE],"
                + "drs.synchronization_health[SYNCHRONIZATION_HEALTH],CASE (SELECT is_failover_ready "
                + "from sys.dm_hadr_database_replica_cluster_states where drs.replica_id=replica_id and DB_NAME(drs.database_id)=database_name)  "
            	+ "WHEN 0 THEN 'Data Loss' WHEN 1 THEN 'No Data Loss' ELSE '' END as FAILOVER_READINESS,"
           		+ "CASE is_suspended WHEN 0 THEN 'Resumed' WHEN 1 THEN 'Suspended' ELSE ''END as DBSTATE,cast((drs.log_send_queue_size/1024.0 ) as decimal(10,2))[LOGSEND_QUEUE],"
           		+ "cast((drs.redo_queue_size/1024.0) as decimal(10,2))[REDO_QUEUE],"
           		+ "cast((drs.log_send_rate / 1024.0) as decimal(10,2))[LOGSEND_RATE],"
           		+ "cast((drs.redo_rate/1024.0) as decimal(10,2))[REDO_RATE] "
           		+ ",((drs.log_send_queue_size / CASE WHEN send_rate = 0 THEN 1 ELSE send_rate  END)/60) AS 'SEND_LATENCY',"
           		+ " drs.redo_queue_size / CASE WHEN redo_rate.redo_rate = 0 THEN 1 ELSE redo_rate.redo_rate END AS 'REDO_LATENCY',"
           		+ "cast((log_flushes/ 1024.0) as decimal(10,2))  AS 'LOG_FLUSHED' ,"
                +"drs.is_local[LOCALDB] "
                +"from sys.dm_hadr_database_replica_states drs inner join sys.availability_replicas ar "
                +"on drs.replica_id = ar.replica_id and drs.group_id = ar.group_id inner JOIN "
                +" ( "
                +"SELECT l1.instance_name, l2.cntr_value - l1.cntr_value log_flushes"
                		+ " FROM #Logflushes1 l1 JOIN #Logflushes2 l2 ON l2.instance_name = l1.instance_name) log_flushes ON log_flushes.instance_name"
                   + " =DB_NAME(drs.database_id) LEFT JOIN ( SELECT l1.instance_name, l2.cntr_value - l1.cntr_value redo_rate FROM #redo1 l1 LEFT JOIN #redo2 l2 ON l2.instance_name = l1.instance_name ) redo_rate ON redo_rate.instance_name = DB_NAME(drs.database_id) "
               +"LEFT JOIN (SELECT l1.instance_name, l2.cntr_value - l1.cntr_value send_rate"
                 +" FROM #send1 l1 JOIN #send2 l2 ON l2.instance_name = l1.instance_name) send_rate"
    			    +" ON send_rate.instance_name = DB_NAME(drs.database_id)"
                +"order by DBNAME"
                + " DROP TABLE #Logflushes1;"
                + "DROP TABLE #Logflushes2;"
                + "DROP TABLE #send1;"
                + "DROP TABLE #send2;"
                + "DROP TABLE #redo1;"
                + "DROP TABLE #redo2;");
            
            executiontime = System.currentTimeMillis() - executiontime;
            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : AvailabilityDatabase query executed in MSSQL after " + executiontime + " ms with resource id "
                    + obj.getresourceID() + ". MSSQL monitor details -> MSSQL host: " + obj.getHostName()
                    + " MSSQL User: " + obj.getUserName() + " MSSQL DBName: " + obj.getDatabaseName()); 
            
            // Each row describes one database on one replica. Queue sizes, rates and the flush
            // difference arrive already divided by 1024 and rounded to two places.
            while (rs.next()) {
                
                String replicaDisplayName = null;
                // Backslashes in the replica name are doubled for a PostgreSQL store and
                // quadrupled for MySQL, because the name is embedded in a SQL string literal
                // below. For example, HOST\INST becomes HOST\\INST or HOST\\\\INST. Other stores
                // get the name unchanged. The escaped form also becomes part of the database's
                // managed-object name.
                if(DBQueryUtil.isPgsql()) {
                	replicaDisplayName = MSSQLServerUtil.findReplace(rs.getString("REPLICANAME"), "\\", "\\\\");
                }
                else if(DBQueryUtil.isMysql()) {
                	replicaDisplayName = MSSQLServerUtil.findReplace(rs.getString("REPLICANAME"), "\\", "\\\\\\\\");
                }
                else {
                	replicaDisplayName = rs.getString("REPLICANAME");
                }
                String replicaResourceName = obj.getResourceName() + "#" + rs.getString("AGNAME") + "#" + replicaDisplayName;
                // Needs the replica already registered by insertAvailabilityReplicaDetails. Quotes
                // are doubled for the literal, and the result is parsed straight into an Integer.
                Integer replicaResourceID = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME='"+MSSQLServerUtil.findReplace(replicaResourceName, "'", "''")+"' and TYPE='"+AVAILABILITYREPLICA_TYPE+"'"));
                String availabilityDatabaseResourceName = replicaResourceName + "#" + rs.getString("DBNAME");
                // Database name format "<monitor>#<group>#<replica>#<database>", registered as a
                // child of the replica ID.
                int availabilityDatabaseResourceID = MSSQLServerUtil.CheckandinsertAMMO(availabilityDatabaseResourceName, AVAILABILITYDATABASE_TYPE, rs.getString("DBNAME"), replicaResourceID);
               
                // An is_local value of 1 is stored as "Yes"; any other value is stored as "No".
                String localDB =   rs.getInt("LOCALDB") == 1 ? "Yes" : "No";
                String redoneBytes = null;
                String logBytesReceived = null;
                // Counters are found by database name alone, so every replica row of the same
                // database gets the same values. 71077 checks redone bytes and 71078 checks
                // received bytes.
                if(performanceCounterMap!=null && performanceCounterMap.containsKey(rs.getString("DBNAME"))) {
				Properties perfCounters = performanceCounterMap.get(rs.getString("DBNAME"));
                    	redoneBytes = String.valueOf(perfCounters.get("Redone Bytes"));
                    	logBytesReceived = String.valueOf(perfCounters.get("Log Bytes Received"));
                    	MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71077, Double.parseDouble(String.valueOf(perfCounters.get("Redone Bytes"))), collectionTime, rs.getString("REPLICANAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                    	MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71078, Double.parseDouble(String.valueOf(perfCounters.get("Log Bytes Received"))), collectionTime, rs.getString("REPLICANAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                 }
                
                // Uses the unescaped REPLICANAME, so it matches the key built from
                // Secondary_replica. A primary replica's row normally finds no entry and leaves
                // both lags null.
                String lagKey = rs.getString("AGNAME") + "_" + rs.getString("REPLICANAME") + "_" + rs.getString("DBNAME"); 
                String redoLag = null;
                String syncLag = null;
                    
                // Each lag is checked and stored only when present: 71079 for redo lag and 71080
                // for sync lag.
                if(availabilityDatabasePerformanceDetails.get(lagKey)!=null) { 
                        ArrayList<String> temp = availabilityDatabasePerformanceDetails.get(lagKey);
                        if(temp.get(0) != null) {
                            redoLag = String.valueOf(temp.get(0));
                            MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71079, Double.parseDouble(redoLag), collectionTime, rs.getString("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                        }    
                        if(temp.get(1) != null) {
                            syncLag = String.valueOf(temp.get(1));
                            MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71080, Double.parseDouble(syncLag), collectionTime, rs.getString("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                        }
                }
                am_insertStmt.setLong(1, availabilityDatabaseResourceID);
                am_insertStmt.setString(2,rs.getString("DBNAME"));
                am_insertStmt.setString(3, syncHealth.get(rs.getInt("SYNCHRONIZATION_HEALTH")));
                am_insertStmt.setString(4, availabilityDBSyncState.get(rs.getInt("SYNCHRONIZATION_STATE")));
                am_insertStmt.setString(5, rs.getString("FAILOVER_READINESS"));
                am_insertStmt.setString(6, rs.getString("DBSTATE"));
                // getString is tested first because getFloat returns 0 for SQL NULL. This keeps
                // NULL as NULL and sends no threshold for it. Codes 71072 to 71075 and 71076
                // follow the same pattern for the send queue, redo queue, send rate, redo rate and
                // log flushed.
                if(rs.getString("LOGSEND_QUEUE") == null) {
                    am_insertStmt.setNull(7, Types.FLOAT);
                }
                else{
                    am_insertStmt.setFloat(7,rs.getFloat("LOGSEND_QUEUE"));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71072, rs.getDouble("LOGSEND_QUEUE"), collectionTime, rs.getString("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                    
                }
                if(rs.getString("REDO_QUEUE") == null) {
                    am_insertStmt.setNull(8, Types.FLOAT);
                }
                else{
                    am_insertStmt.setFloat(8, rs.getFloat("REDO_QUEUE"));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71073, rs.getDouble("REDO_QUEUE"), collectionTime, rs.getString("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                if(rs.getString("LOGSEND_RATE") == null) {
                    am_insertStmt.setNull(9, Types.FLOAT);
                }
                else{
                    am_insertStmt.setFloat(9,rs.getFloat("LOGSEND_RATE"));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71074, rs.getDouble("LOGSEND_RATE"), collectionTime, rs.getString("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                if(rs.getString("REDO_RATE") == null) {
                    am_insertStmt.setNull(10, Types.FLOAT);
                }
                else{
                    am_insertStmt.setFloat(10,rs.getFloat("REDO_RATE"));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71075, rs.getDouble("REDO_RATE"), collectionTime, rs.getString("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                // SEND_LATENCY is the send queue over the one-second send difference (a difference
                // of 0 counts as 1), then divided by 60. For example, a queue of 6000 with a
                // difference of 50 gives 120, then 2.
                if(rs.getString("SEND_LATENCY") == null) {
                    am_insertStmt.setNull(11, Types.BIGINT);
                }
                else{
                    am_insertStmt.setLong(11, rs.getLong("SEND_LATENCY"));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71081, Double.parseDouble(rs.getString("SEND_LATENCY")), collectionTime, rs.getString("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                // REDO_LATENCY is the redo queue over the redo difference without the division by
                // 60. It is only stored; no threshold is sent for it.
                if(rs.getString("REDO_LATENCY") == null) {
                    am_insertStmt.setNull(12, Types.BIGINT);
                }
                else{
                    am_insertStmt.setLong(12, rs.getLong("REDO_LATENCY"));
                }
                if(rs.getString("LOG_FLUSHED") == null) {
                    am_insertStmt.setNull(13, Types.FLOAT);
                }    
                else{
                    am_insertStmt.setFloat(13,rs.getFloat("LOG_FLUSHED"));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71076, rs.getDouble("LOG_FLUSHED"), collectionTime, rs.getString("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }    
                // The "Yes"/"No" text derived from is_local.
                am_insertStmt.setString(14, localDB);
                // The lag strings come from the BIGINT cast and from DATEDIFF, so Long.parseLong
                // can read them. They are NULL when no lag entry matched.
                if(redoLag == null) {
                    am_insertStmt.setNull(15, Types.BIGINT);
                }
                else{
                    am_insertStmt.setLong(15, Long.parseLong(redoLag));
                }    
                if(syncLag == null) {
                    am_insertStmt.setNull(16, Types.BIGINT);
                }    
                else{
                    am_insertStmt.setLong(16, Long.parseLong(syncLag));
                }    
                // Counter values taken from the Properties entry. They are NULL when the database
                // had no counter instance.
                if(redoneBytes == null) {
                    am_insertStmt.setNull(17, Types.FLOAT);
                }
                else {
                    am_insertStmt.setFloat(17, Float.parseFloat(redoneBytes));
                }
                if(logBytesReceived == null) {
                    am_insertStmt.setNull(18, Types.FLOAT);
                }
                else {
                    am_insertStmt.setFloat(18, Float.parseFloat(logBytesReceived));
                }
                // Same pass timestamp as every other row and check in this pass.
                am_insertStmt.setLong(19, collectionTime);
                am_insertStmt.addBatch();
                
                //for applying the insterting usermessage into the faultgeneration related tables
                MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71068, availabilityDBSyncState.get(rs.getInt("SYNCHRONIZATION_STATE")) , collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.dbsyncstate",new String[]{rs.getString("DBNAME"), availabilityDBSyncState.get(rs.getInt("SYNCHRONIZATION_STATE"))}), attrs, apply); // for applying the insterting usermessage into the faultgeneration related tables
                MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71069, syncHealth.get(rs.getInt("SYNCHRONIZATION_HEALTH")), collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.synchealth", new String[]{rs.getString("DBNAME"), syncHealth.get(rs.getInt("SYNCHRONIZATION_HEALTH"))}), attrs, apply); // for applying the insterting usermessage into the faultgeneration related tables
                // Only the message differs: "not ready" for Data Loss and "ready" for anything
                // else. That includes the empty string the query returns when the cluster-state
                // lookup finds nothing. The value checked is the raw FAILOVER_READINESS in both
                // cases.
                if("Data Loss".equalsIgnoreCase(rs.getString("FAILOVER_READINESS"))) {
                	 MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71070, rs.getString("FAILOVER_READINESS"), collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.failoverreadiness", new String[]{rs.getString("DBNAME"), "not ready"}), attrs, apply);
                }
                else {
                	 MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71070, rs.getString("FAILOVER_READINESS"), collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.failoverreadiness", new String[]{rs.getString("DBNAME"), "ready"}), attrs, apply);
                }
                // DBSTATE is "Resumed", "Suspended" or an empty string, as mapped in the query.
                MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71071, rs.getString("DBSTATE"), collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.dbstate", new String[]{rs.getString("DBNAME"), rs.getString("DBSTATE")}), attrs, apply); // for applying the insterting usermessage into the faultgeneration related tables

            }
            // All database rows of the pass are written in one batch, after their threshold
            // checks.
            am_insertStmt.executeBatch();
            am_insertStmt.clearBatch();
            AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : Availability Database details inserted in MSSQL  " + obj.getResourceName() + " with monitor resource id: " + obj.getresourceID());
            
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AMConnectionPool.closePreparedStatement(am_insertStmt);
        }
    }
    
    /**
     * method for checking whether the failover has been done from remote host (i.e., another MO)
     */
    
    public void detectFailOver(Map<String, String> currentReplicaRoles, Vector<Integer> agResIDList, long previousCollectionTime) {
        
        ResultSet rs = null;
        // IDs of replicas stored in the previous pass but absent from this pass's roles, each
        // added once.
        Vector<String> failOverRemoteReplicas = new Vector<>();
        // Replicas whose role changed and whose current role is Primary.
        Vector<String> localPrimaryAvailabilityReplicas = new Vector<>();
        boolean failOverHappened = false;
        
        try {
            // Reads the roles stored at the previous collection time for replicas under this
            // monitor's groups. With no earlier rows the time is 0, so only rows stored with
            // COLLECTIONTIME 0 would match.
            String query = "select distinct ar.RESOURCEID,ar.ROLE from AM_MSSQL_AVAILABILITYREPLICA ar inner join AM_PARENTCHILDMAPPER pcm on ar.RESOURCEID=pcm.CHILDID  where " + DBUtil.getCondition("pcm.PARENTID", agResIDList) + " and ar.COLLECTIONTIME="+previousCollectionTime;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String previousReplicaRole = rs.getString("ROLE");
                String res_id = String.valueOf(rs.getLong("RESOURCEID"));
                // Example: the previous pass had R1 Primary, R2 Secondary and R9 Secondary; now R1
                // is Secondary, R2 is Primary and R9 is not reported. R1 and R2 both set
                // failOverHappened, R2 joins the local primaries, and R9 goes to the remote list.
                // A replica whose role is unchanged joins neither list.
                if ((currentReplicaRoles.containsKey(res_id)) && (!(currentReplicaRoles.get(res_id).equals(previousReplicaRole)))) {
                    failOverHappened = true;
                    if ("Primary".equals(currentReplicaRoles.get(res_id))) {
                        localPrimaryAvailabilityReplicas.add(res_id);
                    }
                } else if (!failOverRemoteReplicas.contains(res_id) && (!currentReplicaRoles.containsKey(res_id))) {
                    failOverRemoteReplicas.add(res_id);
                }
            }
            // Nothing is deleted unless at least one replica of this pass changed role. Absent
            // replicas alone do not trigger deletion.
            if (failOverHappened) {
                removeReplicaAndDBsAlerts(localPrimaryAvailabilityReplicas, failOverRemoteReplicas);
            }
            
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    /**
     * method for deleting the faults if the Failover is happened
     */
   
    public void removeReplicaAndDBsAlerts(Vector<String> localPrimaryAvailabilityReplicas, Vector<String> failOverRemoteReplicas) throws Exception {
        AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : Going to delete the false alerts after failover happens in  MSSQL resource " + obj.getResourceName() + " with monitor resource id: " + obj.getresourceID());
        // These eight codes are exactly the numeric checks that insertAvailabilityDataBaseDetails
        // sends for databases, minus 71077 and 71078. The string checks 71068 to 71071 are not
        // included.
        List<String> secondaryAvailabilityDBAttribs = new ArrayList<>();
        secondaryAvailabilityDBAttribs.addAll(Arrays.asList("71072", "71073", "71074", "71075", "71076", "71079", "71080", "71081"));
        // Passes the new primary replica IDs, the database type and these codes to the helper.
        // FaultUtil.deleteAlertsForResource is then called with each new primary's own ID.
        MSSQLServerUtil.deleteAlertsForResource(localPrimaryAvailabilityReplicas, AVAILABILITYDATABASE_TYPE, secondaryAvailabilityDBAttribs);
        for (String primaryreplicaID : localPrimaryAvailabilityReplicas) {
            FaultUtil.deleteAlertsForResource(primaryreplicaID);
        }
        Vector<String> remoteAvailabilityDatabase = new Vector<>();
        // For replicas no longer reported, their child monitors are gathered first and their
        // alerts deleted, then the alerts of the replicas themselves.
        remoteAvailabilityDatabase = DBUtil.getChildMonitors(failOverRemoteReplicas);
        for (String availabilityDBID : remoteAvailabilityDatabase) {
            FaultUtil.deleteAlertsForResource(availabilityDBID);
        }
        for (String replicaID : failOverRemoteReplicas) {
            FaultUtil.deleteAlertsForResource(replicaID);
        }
    }
    
    /**
     * method for removing the availability groups, replicas and databases that no longer exist in the mssql server
     */
    
    public void deleteRemovedAlwayOnEntitiesFromAPM(int resourceid, long collectionTime) throws Exception {
        
        // Entries of the form "<group>_<replica>" currently in the cluster, compared later with
        // names built from stored rows.
        ArrayList<String> replicas = new ArrayList<String>();
        // Database names currently reported, without their group or replica.
        ArrayList<String> availabilityDatabases = new ArrayList<String>();
        // These three lists collect the IDs whose rows are deleted from the three tables at the
        // end.
        Vector<String> availabilityGroupIDs = new Vector<>();
        Vector<String> availabilityReplicaIDs = new Vector<>();
        Vector<String> availabilityDBIDs = new Vector<>();
        
        ResultSet rs = null;
        ResultSet rs1 = null;
        Statement stmt = null;
    
        AMLog.info("MSSQL AlwaysOnAvailabilityGroupUtil : Going to delete the removed Availability Group and Replica and Database from the MSSQL  resource " + obj.getResourceName() + " with monitor resource id: " + obj.getresourceID());
        
        try {
            
            stmt = con.createStatement();
            
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            // One entry per cluster node row, joined with "_" so it can be compared as a single
            // string.
            rs1 = stmt.executeQuery("select group_name,replica_server_name from sys.dm_hadr_availability_replica_cluster_nodes order by group_name");
            while (rs1.next()) {
                String replicaName = rs1.getString("group_name") + "_" + rs1.getString("replica_server_name");
                replicas.add(replicaName);
            }
            rs1.close();
            
            rs1 = stmt.executeQuery("select DB_NAME(database_id)[DBNAME] from sys.dm_hadr_database_replica_states");
            while (rs1.next()) {
                availabilityDatabases.add(rs1.getString("DBNAME"));
            }
            rs1.close();
            
            // Collects every ID passed to deleteMO, including the children of removed replicas.
            Vector<String> removedMOs = new Vector<String>();
            
            Vector<String> availabilityGroupsInAPM = new Vector<String>();
            Vector<String> availabilityReplicasInAPM = new Vector<String>();
            Vector<String> availabilityDatabasesInAPM = new Vector<String>();
            
            // Walks the stored hierarchy down from the given resource ID: its group children,
            // their replica children, then those replicas' children.
            availabilityGroupsInAPM = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid),AVAILABILITYGROUP_TYPE);
            availabilityReplicasInAPM = DBUtil.getChildMonitors(availabilityGroupsInAPM);
            availabilityDatabasesInAPM = DBUtil.getChildMonitors(availabilityReplicasInAPM);
            
            // This monitor's group list from the latest group pass. It must exist, because
            // contains is called on it below.
            Vector<Integer> agResIDList = monResIDVsAGResIDList.get(obj.getresourceID());
            // DISTINCT over ID, replica name and group collapses the per-collection rows of
            // AM_MSSQL_AVAILABILITYREPLICA into one row per replica.
            rs = AMConnectionPool.executeQueryStmt("select distinct ar.RESOURCEID,REPLICANAME,ag.RESOURCEID as AGID,ag.AVAILABILTYGROUP from AM_MSSQL_AVAILABILITYREPLICA ar inner join AM_PARENTCHILDMAPPER pcm on ar.RESOURCEID=pcm.CHILDID inner join AM_MSSQL_AVAILABILITYGROUP ag on ag.RESOURCEID=pcm.PARENTID where " + DBUtil.getCondition("pcm.PARENTID", availabilityGroupsInAPM) + " order by ag.AVAILABILTYGROUP");
            
            while (rs.next()) {
                // A stored group missing from the latest group pass is marked for removal. The
                // check runs once per replica row, so a group with two stored replicas is added
                // twice.
                if (!agResIDList.contains(rs.getInt("AGID"))) {
                    String availabilityGroupID = String.valueOf(rs.getInt("AGID"));
                    removedMOs.add(availabilityGroupID);
                    availabilityGroupIDs.add(availabilityGroupID);
                    AMLog.debug("MSSQL AlwaysOnAvailabilityGroupUtil : Deleting  Availability Group : " + rs.getString("AVAILABILTYGROUP") + " with resource id: " + availabilityGroupID + " in the MSSQL of resource " + obj.getResourceName() + " with resource id: " + obj.getresourceID());
                }
                
                // Built like the cluster-node entries, for example "AG1_NODE2". ArrayList.contains
                // uses equals, so the comparison is case-sensitive.
                String tempReplicaName = rs.getString("AVAILABILTYGROUP") + "_" + rs.getString("REPLICANAME");
                if (( !replicas.contains( tempReplicaName))) {
                    String replicaID = String.valueOf(rs.getLong("RESOURCEID"));
                    removedMOs.add(replicaID);
                    availabilityReplicaIDs.add(replicaID);
                    AMLog.debug("MSSQL AlwaysOnAvailabilityGroupUtil : Deleting  Availability Replica : " + rs.getString("REPLICANAME") + "[" + replicaID + "] from the Availability Group: " + rs.getString("AVAILABILTYGROUP") + " in the MSSQL of resource " + obj.getResourceName() + " with resource id: " + obj.getresourceID());
                }
            }
            
            AMConnectionPool.closeResultSet(rs);
            
            rs = AMConnectionPool.executeQueryStmt("select RESOURCEID as DATABASEID,DATABASENAME from AM_MSSQL_AVAILABILITYDATABASE where " + DBUtil.getCondition("RESOURCEID", availabilityDatabasesInAPM));
            while (rs.next()) {
                // Only the name is compared, so a stored database stays as long as the server
                // reports a database of that name anywhere.
                if ((!availabilityDatabases.contains(rs.getString("DATABASENAME")))) {
                    String dbID = String.valueOf(rs.getLong("DATABASEID"));
                    removedMOs.add(dbID);
                    availabilityDBIDs.add(dbID);
                    AMLog.debug("MSSQL AlwaysOnAvailabilityGroupUtil : Deleting  Availability Database : " + rs.getString("DATABASENAME") + " [" + dbID + "] in the MSSQL of resource " + obj.getResourceName() + " with monitor resource id: " + obj.getresourceID());
                }
            }
            
            // The children of removed replicas, as returned by getChildMonitors, are removed along
            // with them.
            if (!availabilityReplicaIDs.isEmpty()) {
                removedMOs.addAll(DBUtil.getChildMonitors(availabilityReplicaIDs));
            }
            
            // deleteMO runs only when something was found. The three table deletes below run
            // regardless, with conditions built from lists that may be empty.
            if (removedMOs.size() > 0) {
                DataCollectionControllerUtil.deleteMO("000", removedMOs, true);
            }
            
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_AVAILABILITYGROUP where " + DataCollectionControllerUtil.getCondition("RESOURCEID ", availabilityGroupIDs));
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_AVAILABILITYREPLICA where " + DataCollectionControllerUtil.getCondition("RESOURCEID ", availabilityReplicaIDs));
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_AVAILABILITYDATABASE where " + DataCollectionControllerUtil.getCondition("RESOURCEID ", availabilityDBIDs));
            
        } finally {
            // Close failures are printed and swallowed. The local result set is closed last,
            // through the pool helper.
            try {
                if (rs1 != null) {
                    rs1.close();
                    rs1 = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            AMConnectionPool.closeResultSet(rs);
        }
    }

}
