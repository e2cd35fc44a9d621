/*
 * Collects data from and discovers MongoDB instances for the agent framework. discover passes the
 * work to a port collector and turns its result map into Properties. callMain checks the resource
 * id and port, runs the MongoDB collector and renders its result map as the output text.
 * CheckAuthentication checks the port, runs MongoDB discovery and merges what it returns into
 * props. When discoverchildren is "Yes", it reads the serverStatus, listshards and getShardMap
 * JSON strings to build a list of member hosts. It then narrows that list to activeHosts: hosts
 * not yet in the database that answer a connection check. checkIfAlreadyExist does the database
 * lookup.
 */
package com.adventnet.appmanager.server.framework.mongodb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.json.JSONUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.mongodb.datacollection.MongoEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class MongoDBDataCollector implements CustomDCInf,DiscoveryInterface{
    public Properties discover(Properties confProps) {
        // Discovery here is a port-level check; AgentUtil converts the returned map into the
        // Properties the caller expects.
        HashMap discoveryResult = new PortDataCollector().discover(confProps);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }
    public String callMain(Properties props) {
        // Both branches set the same value: the parent directory of the AIM root, passed to the
        // collector as its working directory.
        if( System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows"))
        {
            props.put("workingdirectory", new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath());    	
        }
        else
        {
             props.put("workingdirectory", new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath());
        }
        AMLog.debug("<=============== MongoDB callMain Props ==============>");
        ConfMonitorUtil.getInstance().printConfprops(props);
        AMLog.debug("<=============== MongoDB callMain Props ==============>");
        
        // Output is newline-terminated key=value lines, the same format as the error responses
        // below.
        StringBuffer mongodbData = new StringBuffer();
        String resourceID = (String) props.get("resourceid");
        // Without a resource id no collection is tried; availability is reported as 0 with an
        // error message and code.
        if (resourceID == null || resourceID.length() == 0)
        {
            mongodbData.append("script_availability=0"+"\n");
            mongodbData.append("script_message=" + "Resource ID is not available" + "\n");
            mongodbData.append("custom_dc_error_message=" + "Resource ID is not available" + "\n");
            mongodbData.append("custom_dc_error_code=" + "error" + "\n");
            return mongodbData.toString();
        }
        
        int port = 0;
        try {
        	// The parsed port is used only to validate the input. A bad value returns error lines
        	// with availability 1, unlike the missing-id case above.
        	port = Integer.parseInt((String)props.get("port"));
		} catch(NumberFormatException ex){
			AMLog.debug("MongoDB : Invalid port :"+props.get("port"));
			ex.printStackTrace();
			
			mongodbData.append("script_availability=1"+"\n");
            mongodbData.append("script_message=" + "Port number is wrong" + "\n");
            mongodbData.append("custom_dc_error_message=" + "Port number is wrong"+ "\n");
            mongodbData.append("custom_dc_error_code=" + "error" + "\n");
        	return mongodbData.toString();
    	}
        MongoEUMDataCollector mdc = new MongoEUMDataCollector();
        // The collector gets the full props, including the working directory set above.
        HashMap hm = mdc.startDatacollection(props);
        String xmlData = (String)hm.get("xmlResponse");
        // The returned text is built by AgentUtil from the whole result map.
        String tableData = AgentUtil.getInstance().getResultString(hm);
        return tableData;

    }
    public Properties CheckAuthentication(Properties props) {
    	
        AMLog.debug("<=============== MongoDB checkAuth Props ==============>");
        ConfMonitorUtil.getInstance().printConfprops(props);
        AMLog.debug("<=============== MongoDB chekAuth Props ==============>");
        AMLog.debug("MongoDB : Checking authentication for host "+props.get("hostname")+" port "+props.get("port"));
        
        int port = 0;
        try {
             // Same check as in callMain; on failure the localized error shows the raw port string
             // as given.
             port = Integer.parseInt((String) props.get("port"));
        } catch (NumberFormatException ex) {
            AMLog.debug("MongoDB : Invalid port :" + props.get("port"));
            ex.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[] { (String) props.get("port") }));
            return props;
        }
        MongoEUMDataCollector mdc = new MongoEUMDataCollector();
        HashMap returnedValues = mdc.discover(props);
        // Returned entries overwrite props keys of the same name; the code below reads
        // authentication, serverStatus, listshards and getShardMap from them.
        props.putAll(returnedValues);
        if (props.get("authentication") != null) {
            // A failed login returns at once with a host/port error, before any child discovery.
            if (props.get("authentication").equals("failed")) {
                props.put("error", FormatUtil.getString("am.webclient.discovery.mongodb.error", new String[] { (String) props.get("hostname"), (String) props.get("port") }));
                return props;
            }
        }
        
        //so in case of mongodb we have to figure out two things
        //one - if the host is the part of a replicaset, or not
        //two - if it is a sharded setup, then is it a mongos or not
        //call this functionality only if discoverchildren is yes
        try {
            if (props.get("discoverchildren") != null && props.getProperty("discoverchildren").equals("Yes")) {
                AMLog.debug("inside discover children");
                // Removed rather than read so the raw JSON does not stay in the props handed back.
                String ss = (String) props.remove("serverStatus");
                Hashtable ssHash = (Hashtable) JSONUtil.getObject(ss);
                String process = (String) ssHash.get("process");
                props.put("process", process);
                if (process != null) {
                    // Any process name containing "mongod" is normalised, e.g. "mongod.exe"
                    // becomes "mongod"; "mongos" does not contain it and stays as is.
                    if (process.contains("mongod")) {
                        process = "mongod";
                        props.put("process", "mongod");
                    }
                }

                // A null process makes this call throw, and the outer catch turns that into a
                // failed-authentication result.
                if (process.equals("mongod")) {
                    // For a replica set member, the candidate hosts are the set's members from
                    // repl.hosts, minus the entry equal to "me".
                    Hashtable replHash = (Hashtable) ssHash.get("repl");
                    if (replHash != null) {
                        if (replHash.get("hosts") != null) {
                            ArrayList hosts = (ArrayList) replHash.get("hosts");
                            if (replHash.get("me") != null) {
                                String me = (String) replHash.get("me");
                                hosts.remove(me);
                            }
                            props.put("hosts", hosts);
                        }
                    }
                    // The shard lists matter only for a mongos router, so they are dropped here.
                    props.remove("listshards");
                    props.remove("getShardMap");

                } else if (process.equals("mongos")) {
                    String ls = (String) props.remove("listshards");
                    Hashtable lsHash = (Hashtable) JSONUtil.getObject(ls);
                    AMLog.debug("lsHash = " + lsHash);
                    HashMap<String, ArrayList> shardHash = new HashMap<String, ArrayList>();
                    ArrayList hosts = new ArrayList();
                    //hosts would contain all shard/repl member hosts
                    ArrayList shards = (ArrayList) lsHash.get("shards");

                    Iterator itt = shards.iterator();
                    while (itt.hasNext()) {
                        Hashtable eachShard = (Hashtable) itt.next();
                        AMLog.debug("eachShard = " + eachShard);
                        String shardName = (String) eachShard.get("_id");
                        String host = (String) eachShard.get("host");
                        AMLog.debug("each host = " + host);
                        // Example: "rs0/a:27017,b:27017" yields set name "rs0"; a:27017 and
                        // b:27017 go into hosts and into shardHash under "rs0". A host without
                        // "/", such as "c:27018", is added to hosts only.
                        int ind = host.indexOf("/");
                        if (ind != -1) {
                            //this is replicaset
                            String shname = host.substring(0, ind);
                            String rs = host.substring(ind + 1);
                            //rs look like "host:port,host:port,host:port"
                            String[] r1 = rs.split(",");
                            //r1 have [host:port, host:port] now
                            //save them to hosts
                            ArrayList replSet = new ArrayList();
                            int size = r1.length;
                            for (int i = 0; i < size; i++) {
                                hosts.add(r1[i]);
                                replSet.add(r1[i]);
                            }
                            shardHash.put(shname, replSet);

                        } else {
                            hosts.add(host);
                        }

                    }

                    String gs = (String) props.remove("getShardMap");
                    Hashtable gsHash = (Hashtable) JSONUtil.getObject(gs);
                    AMLog.debug("gsHash = " + gsHash);
                    Hashtable map = (Hashtable) gsHash.get("map");
                    String config = (String) map.get("config");
                    AMLog.debug("config = " + config);
                    // The "config" value from getShardMap's map is added as one more candidate
                    // entry.
                    hosts.add(config);
                    AMLog.debug("shardReplHash = " + shardHash);
                    props.put("hosts", hosts);
                    // shardReplHash maps each replica set name to its member host:port strings.
                    props.put("shardReplHash", shardHash);

                }
            }
            // Runs whenever props holds a hosts list, whether the mongod branch or the mongos
            // branch put it there.
            if (props.get("hosts") != null) {
                // Marks the discovery as covering more than one instance.
                props.put("single", "No");
                ArrayList activeHosts = new ArrayList();

                ArrayList hosts = (ArrayList) props.get("hosts");
                if (!hosts.isEmpty()) {
                    Iterator itt = hosts.iterator();
                    while (itt.hasNext()) {
                        String hh = (String) itt.next();
                        int index = hh.indexOf(":");
                        // Each entry must contain a colon: without one, indexOf gives -1,
                        // substring throws, and the outer catch reports a failed authentication.
                        String h1 = hh.substring(0, index);
                        String p1 = hh.substring(index + 1);
                        //check in db, if this host port combo is already managed or not
                        //only hosts that are not yet managed and respond are added to activeHosts

                        boolean isExists = checkIfAlreadyExist(h1, p1);
                        if (!isExists) {
                            // The connection check runs only for hosts not already in the
                            // database, so managed instances are never contacted again.
                            boolean status = mdc.checkConnection(h1, p1, props);
                            if (status) {
                                // Duplicate host:port strings, such as one listed both as a shard
                                // and as the config entry, are added only once.
                                if (!activeHosts.contains(hh)) {
                                    activeHosts.add(hh);
                                }
                            }
                        }

                    }

                }
                AMLog.debug("activeHosts = " + activeHosts);
                AMLog.debug("<=============== MongoDB checkAuth original Props ==============>");
                ConfMonitorUtil.getInstance().printConfprops(props);
                AMLog.debug("<=============== MongoDB checkAuth original Props ==============>");
                props.put("activeHosts", activeHosts);
                AMLog.debug("<=============== MongoDB checkAuth modified Props ==============>");
                ConfMonitorUtil.getInstance().printConfprops(props);
                AMLog.debug("<=============== MongoDB checkAuth modified Props ==============>");
                
                AMLog.debug("props modified = " + props);
               
            }
            
            AMLog.debug("<=============== MongoDB checkAuth returns Props ==============>");
            ConfMonitorUtil.getInstance().printConfprops(props);
            AMLog.debug("<=============== MongoDB checkAuth returns Props ==============>");
            
            
            return props;
            
        } catch (Exception ee) {
            // Any exception during child discovery falls through to the failed-authentication
            // result below.
            ee.printStackTrace();
        }

        //an error occurred above, so send failed authentication
        props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.api.mongodb.notconnected", new String[] { (String) props.get("hostname"), (String) props.get("port") }));
            return props;
        
    }
    /**
     * Returns true only on an exact string match of hostname and port against the rows of the
     * MongoDB arguments table; returns false when the type row is missing or a query fails.
     */
    private boolean checkIfAlreadyExist(String hostname, String port) {
        String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='MongoDB'";
        int resTypeId = -1;
        ResultSet rs2 = null;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        try {
            rs1 = amcp.executeQueryStmt(q1);
            if (rs1.next()) {
                resTypeId = rs1.getInt(1);
            }
            if (resTypeId != -1) {
                // The table name is built from the type id, e.g. id 5 gives AM_ARGS_5.
                String q2 = "select RESOURCEID, hostname, port from AM_ARGS_" + resTypeId;
                AMLog.debug("query 2 = " + q2);
                rs2 = amcp.executeQueryStmt(q2);
                while (rs2.next()) {
                    String hname = rs2.getString(2);
                    String p = rs2.getString(3);
                    if (hname.equals(hostname) && p.equals(port)) {
                        return true;
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }finally{
        	// Both result sets are closed whether the method returns early on a match or finishes
        	// the loop.
        	try{
        		if(rs1!=null){
        			rs1.close();
        		}
        		if(rs2!=null){
        			rs2.close();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return false;
    }

    /**
     * Manual runner: builds sample props and logs the output of callMain.
     */
    public static void main(String[] args) throws Exception {
        MongoDBDataCollector m = new MongoDBDataCollector();
        Properties p = new Properties();
        p.setProperty("hostname", "mongo-host.example");
        p.setProperty("port", "27017");
        p.setProperty("resourceid", "1000032");

    	AMLog.debug("-------------------------------------------------");
    	AMLog.debug(m.callMain(p));

    }

}
