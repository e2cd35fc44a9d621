/*
 * Schedules, checks and removes WebLogic and JBoss application-server monitors. Scheduling passes
 * the id, credentials and poll interval to AMDataCollectionHandler.configureResource and reports
 * its dcsuccessful flag. CheckAuthentication runs a LookupThread that tries a JMX client
 * connection and writes its verdict into this object's m-prefixed fields. It waits up to 60
 * seconds and then copies those fields into its result. Deletion recurses into cluster members and
 * gathers descendant ids from AM_PARENTCHILDMAPPER. It deletes their rows in one JDBC batch,
 * cancels collection, removes the topology object and calls deleteMO.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.rmi.ConnectException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ScheduleWebLogicDataCollection implements AMDCInf{
    
    /**
     * LookupThread writes these result fields and CheckAuthentication reads them back. Nothing
     * resets them between calls, so a later call on the same instance starts from what the last
     * one left.
     */
    String mexception = null;
    String merror = "am.webclient.hostdiscovery.alert.correctweblogicversion";
    String mauthentication = "failed";
    String mWLSstackTrace = null;
    
    public ScheduleWebLogicDataCollection(){
    }
    
    public boolean ScheduleDataCollection(Properties p){
        
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        
        // A missing username or password falls back to "Test". A missing or non-numeric id throws
        // NumberFormatException out of the method.
        String username = "Test";
        String password = "Test";
        
        if(p.getProperty("username") != null){
            username = p.getProperty("username");
        }
        if(p.getProperty("password") != null){
            password = p.getProperty("password");
        }
        
        Properties wpresult  = handler.configureResource(Integer.parseInt(p.getProperty("id")), username , password, p.getProperty("pollinterval"));
        
        // Only a dcsuccessful value of exactly "true" counts as success. Both outcomes are logged
        // at fatal level.
        if(wpresult.getProperty("dcsuccessful").equals("true")){
        	 AMLog.fatal("WebLogic/JBoss : Datacollection scheduling succeeded "+p.getProperty("id"));
            return true;
        }
        else {
        	AMLog.fatal("WebLogic/JBoss : Datacollection scheduling failed"+p.getProperty("id"));
            return false;
        }
    }
    
    /**
     * The resourceType selects the ApplicationConfig whose lookup object gives the thin-jar
     * location for the requested version.
     */
    public Properties CheckAuthentication(Properties p){
        
        Properties toreturn = new Properties();
        String type = p.getProperty("resourceType");
        
        String username = p.getProperty("username");
        String password = p.getProperty("password");
        Properties props = new Properties();
            AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();
            ApplicationConfig app = ins.getApplicationConfig(type);
            MBeanServerLookUp lookupObj =app.getLookUpObject();        
            
        
        props.setProperty("jarLocation",lookupObj.getThinJarLocation(p.getProperty("version")));
        props.setProperty("clientType",type);
        if(username != null){
            props.setProperty("userName",username);
        }
        if(password != null){
            props.setProperty("password",password);
        }
        // Properties.setProperty throws NullPointerException on a null value, so HOST and PORT
        // must be present in p.
        props.setProperty("targetName",p.getProperty("HOST"));
        props.setProperty("port",p.getProperty("PORT"));
        if(p.getProperty("sslenabled") != null){
            	props.setProperty( "sslenabled", p.getProperty("sslenabled") );
        }
        
        
        try{
            LookupThread lookupthread = new LookupThread(props,p.getProperty("version"),type);
            lookupthread.start();
            // join waits at most 60 × 1000 = 60000 ms. A thread still running after that is
            // interrupted, and the result is failed with the timeout key. Interrupting does not
            // end run, which may still write the fields later.
            int timeout = 60;
            long time = System.currentTimeMillis();
            try{
                lookupthread.join(timeout*1000);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            boolean thread_alive = false;
            // The elapsed-time test also covers a thread that ended just past 60000 ms. merror
            // then becomes the timeout key, but the method falls through and reports the thread's
            // mauthentication.
            if(lookupthread.isAlive() || (System.currentTimeMillis() - time) > timeout*1000){
                merror = "am.webclient.urlavailability.connectiontimeoutreason.text";
                thread_alive = true;
                try{
                    if(lookupthread.isAlive()){
                        lookupthread.interrupt();
                        toreturn.setProperty("authentication","failed");
                        toreturn.setProperty("error","am.webclient.urlavailability.connectiontimeoutreason.text");
                        return toreturn;
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            
            
        }
        
        
        catch(Exception exc){
            
        }
        // Only non-null fields are copied. The plain success path in run does not touch merror, so
        // its earlier value is reported along with authentication=passed.
        if(mauthentication != null){
            toreturn.setProperty("authentication",mauthentication);
        }
        if(merror != null){
            toreturn.setProperty("error",merror);
        }
        if(mexception != null){
            toreturn.setProperty("exception",mexception);
        }
        if(mWLSstackTrace != null){
            toreturn.setProperty("WLSstackTrace",mWLSstackTrace);
        }
        return toreturn;
        
      }//end CheckAuthentication
    
    /**
     * Runs the connection attempt off the caller's thread so that join can bound it. As an inner
     * class, it writes the enclosing instance's m-fields directly.
     */
    class LookupThread extends Thread {
        private Properties prop = null;
        private MBeanServer mserver = null;
        
        private String tversion = null;
        private String ttype = null;
        String authentication = "failed";
        String error = null;
        String exception = null;
        
        public LookupThread(Properties props, String version, String type){
            prop = props;
            ttype = type;
            tversion = version;
        }
        
        @Override
        public void run(){
            
            try{
            MBeanServer server = AMJMXConnectorFactory.getClient(tversion, prop);
            if(prop.getProperty("exception") == null){
                // Reading MBeanServerId from the delegate MBean works as a test call. The value is
                // discarded, and any failure goes to the catch blocks below.
                ObjectName obj = new ObjectName("JMImplementation:type=MBeanServerDelegate");
                String id = (String) server.getAttribute(obj,"MBeanServerId");
                mauthentication = "passed";
            }
            else{
                // An exception entry in prop still records authentication as passed. Its value
                // picks the message: anonymous_user gives the MBean-restriction text,
                // authentication failure gives a credentials key, and anything else is prefixed
                // with "Exception : ".
                mauthentication = "passed";
             	System.out.println("The error message at the props----------->"+prop.getProperty("exception"));
                if (prop.getProperty("exception").equals("anonymous_user")) {
                    String reason = FormatUtil.getString("weblogic.mbean.restriction", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
                    merror = reason;
                }
                else if(prop.getProperty("exception") .equals("authentication failure")) {
                    merror = "am.webclient.discovery.host.authentication.text";
                }
                else{
                    merror = "Exception : "+prop.getProperty("exception");
                }
                mexception = prop.getProperty("exception");
                mWLSstackTrace = prop.getProperty("WLSstackTrace");
            }
            }
            catch(ClientRuntimeException e){
                // Client failures record failed with a credentials message. For JBOSS-server the
                // message is rebuilt around the exception text, using the credentials wording only
                // when the target exception is a SecurityException.
                Throwable t = e.getTargetException();
                mauthentication = "failed";
                merror = "Invalid username and/or password";
                mexception = e.getMessage();
                if(ttype.equals("JBOSS-server")){
                    if (t instanceof SecurityException) {
                        merror = FormatUtil.getString("Invalid username and/or password") + "<br>"+FormatUtil.getString("Error Message")+":<br>"+
                                StrUtil.wrapWord(mexception, 75, " ");
                    }
                    else {
                        merror = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage6.text") + "<br>"+FormatUtil.getString("Error Message")+":<br>"+
                                StrUtil.wrapWord(mexception, 75, " ");
                    }
                }
            }
            catch(Exception e){
                // Only JBOSS-server replaces mexception and merror here, with its own message for
                // java.rmi.ConnectException. Other types keep merror's earlier value.
                mauthentication = "failed";
                if(ttype.equals("JBOSS-server")){
                    mexception = e.getMessage();
                    if(e instanceof ConnectException) {
                        merror = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage5.text",new String[]{OEMUtil.getOEMString("product.name")})+ "<br>"+FormatUtil.getString("Error Message")+":<br>"+
                                StrUtil.wrapWord(mexception, 75, " ");
                    }
                    else {
                        merror = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage6.text") + "<br>"+FormatUtil.getString("Error Message")+":<br>"+
                                StrUtil.wrapWord(mexception, 75, " ");
                    }
                }
            }
            catch(NoClassDefFoundError err){
                // NoClassDefFoundError is an Error rather than an Exception, so the catches above
                // do not reach it. It reports a missing-support-file message.
                err.printStackTrace();
                mauthentication = "failed";
                merror = FormatUtil.getString("am.weblogic.discovery.supportfile.text", new String[]{OEMUtil.getOEMString("product.talkback.mailid")});
            }
            
        }
        
    }
    
    /**
     * p is only passed on to the recursive calls. Returns the deleteMO result, or false when the
     * batch, cancellation, topology or deleteMO step throws.
     */
    public boolean deleteDataCollection(int resourceid , Properties p){
        AMConnectionPool.getInstance();
        String resourcename = null;
        String type = null;
        String query = "select RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID="+resourceid;
        ResultSet set = null;
        try{
            set = AMConnectionPool.executeQueryStmt(query);
            if(set.next()){
                resourcename = set.getString("RESOURCENAME");
                type = set.getString("TYPE");
                
            }
            // Closed here because set is reused for the cluster-member query.
            try{set.close();}catch(Exception exc1){}
            
            try{
                // resourcename is null here when no AM_ManagedObject row matched.
                AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourcename);
            }
            catch(Exception exc){
                exc.printStackTrace();
            }
            
            // Each cluster member is removed by a full recursive call before the AM_WLS_CLUSTER
            // row goes. A failure in this block is printed and the outer deletion continues.
            if(type != null && type.equals("WLS-Cluster")){
                query = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+resourceid;
                set = AMConnectionPool.executeQueryStmt(query);
                try{
                    while(set.next()){
                        int res_id = set.getInt("CHILDID");
                        this.deleteDataCollection(res_id,p);
                    }
                    query = "delete from AM_WLS_CLUSTER where ID="+resourceid;
                    AMConnectionPool.executeUpdateStmt(query);
                    set.close();
                }
                catch(Exception exc){
                    exc.printStackTrace();
                }
            }
            
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        
        
        boolean toReturn = false;
        TopoAPI tapi = null;
        Vector childids = new Vector();
        String childs = "";
        
        Statement stmt = null;
        
        long time = System.currentTimeMillis();
        // Remove the stored attributes of the resource
        try {
            // Runs whether or not the lookup above found the resource.
            CAMServerDBUtil.deleteAttributesOfResource(resourceid);
        }
        catch(Exception camExp){
            camExp.printStackTrace();
        }
        try{
            try{
                //Query to delete the data from the db
                tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
                
                // To delete data from the child tables
                try{
                    // Breadth-first walk: each pass queries the children of the previous level and
                    // adds them to childids. Example: resource 10 has children 11 and 12, and 13
                    // sits under 11. Pass (10) gives 11,12, pass (11,12) gives 13, and pass (13)
                    // gives none.
                    childs = resourceid+"";
                    boolean childpresent = true;
                    int count = 0;
                    while(childpresent){
                        childpresent = false;
                        query = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+childs+")";
                        childs = "";
                        set = AMConnectionPool.executeQueryStmt(query);
                        while(set.next()){
                            childpresent = true;
                            childids.add(set.getString("CHILDID"));
                            childs = childs + set.getString("CHILDID")+",";
                        }
                        set.close();
                        if(childpresent){
                            childs = childs.substring(0,childs.length()-1);
                        }
                        count = count + 1;
                        // count reaches 6 after six passes, so at most six levels below the
                        // resource are queried.
                        if(count > 5) // limit the depth of the child lookup
                        {
                            childpresent = false;
                        }
                    }
                    childs = "";
                    // The final IN list holds every collected descendant but not the resource
                    // itself, for example "11,12,13". Only when no descendants were found does it
                    // fall back to the resource id.
                    for(int i=0; i<childids.size(); i++){
                        childs = childs + childids.get(i) + ",";
                    }
                    
                    if(!childs.equals("")) {
                        childs = childs.substring(0,childs.length()-1);
                    }
                    else {
                        childs=resourceid+"";
                    }
                    
                }
                catch(Exception exp){
                    exp.printStackTrace();
                }
                
                Connection con = AMConnectionPool.getConnection();
                stmt = con.createStatement();
                stmt.addBatch("delete from AM_JDBC where AM_JDBC.ID in ("+childs+")");
                stmt.addBatch("delete from AM_WLS_JDBCData where AM_WLS_JDBCData.ID in ("+childs+")");
                stmt.addBatch("delete from AM_WLS_ThreadData where AM_WLS_ThreadData.ID in ("+childs+")");
                stmt.addBatch("delete from AM_Thread where AM_Thread.ID in ("+childs+")");
                // Per-server tables are keyed by resourceid alone, and per-component tables by the
                // childs list.
                stmt.addBatch("delete from AM_JVMData where AM_JVMData.ID="+resourceid);
                stmt.addBatch("delete from AM_WLS_ServerDetails where AM_WLS_ServerDetails.RESID="+resourceid);
                stmt.addBatch("delete from AM_Servlet where AM_Servlet.ID in ("+childs+")");
                stmt.addBatch("delete from AM_WLS_ServletData where AM_WLS_ServletData.ID in ("+childs+")");
                stmt.addBatch("delete from AM_RESOURCECONFIG where RESOURCEID="+resourceid);
                // A null type, from a missing row or a null TYPE column, adds the deletes of every
                // server type.
                if (type == null || type.equals("WEBLOGIC-server") || type.equals("WEBLOGIC-Integration"))
                {
                    stmt.addBatch("delete from AM_WLS_WebAppData where AM_WLS_WebAppData.WEBAPPID in ("+childs+")");
                    stmt.addBatch("delete from AM_EJBCacheData where AM_EJBCacheData.EJBID in ("+childs+")");
                    stmt.addBatch("delete from AM_EJBPoolData where AM_EJBPoolData.EJBID in ("+childs+")");
                    stmt.addBatch("delete from AM_EJBTxData where AM_EJBTxData.EJBID in ("+childs+")");
                    stmt.addBatch("delete from AM_WLS_DISABLE_STATS where RESOURCEID ="+resourceid);
                }
                if (type == null || type.equals("JBOSS-server"))
                {
                    stmt.addBatch("delete from AM_JB_WebAppData where AM_JB_WebAppData.RESOURCEID in ("+childs+")");
                    stmt.addBatch("delete from AM_WAR where AM_WAR.WARID in ("+childs+")");
                    stmt.addBatch("delete from AM_EJB where AM_EJB.EJBID in ("+childs+")");
                    stmt.addBatch("delete from AM_JB_EJBData where AM_JB_EJBData.RESOURCEID in ("+childs+")");
                    stmt.addBatch("delete from AM_EJBMethodDetails where AM_EJBMethodDetails.ejbid in ("+childs+")");
                    stmt.addBatch("delete from AM_JB_JDBCData where AM_JB_JDBCData.ID in ("+childs+")");
                    stmt.addBatch("delete from AM_JBOSS_AUTHINFO where AM_JBOSS_AUTHINFO.RESOURCEID="+resourceid);
                    stmt.addBatch("delete from AM_JBOSS_DETAILS where AM_JBOSS_DETAILS.RESOURCEID="+resourceid);
                    stmt.addBatch("delete from AM_JVMFreeMemoryData where AM_JVMFreeMemoryData.ID="+resourceid);
                }
                stmt.addBatch("delete from AM_DataCollectionConfig where AM_DataCollectionConfig.RESOURCEID="+resourceid);
                stmt.addBatch("delete from AM_EAR where AM_EAR.PARENTID="+resourceid);
                if (type == null || type.equals("WEBLOGIC-server") || type.equals("WEBLOGIC-Integration"))
                {
                    stmt.addBatch("delete from AM_EJB where AM_EJB.EJBID in ("+childs+")");
                    stmt.addBatch("delete from AM_WAR where AM_WAR.WARID in ("+childs+")");
                }
                if (type == null || type.equals("WEBLOGIC-Integration"))
                {
                    stmt.addBatch("delete from AM_WLI_BPM where PROCESSID in ("+childs+")");
                    stmt.addBatch("delete from AM_WLI_AI where APPVIEWID in ("+childs+")");
                    stmt.addBatch("delete from AM_WLI_MB where MSGBROKERID in ("+childs+")");
                }
                // A throw from the batch skips cancellation, topology removal and deleteMO, and
                // the method returns false.
                stmt.executeBatch();
                stmt.close();
                
                // Cancel the already scheduled data collection
                if(resourcename != null){
                    // JBoss resources are also cancelled under the WEBLOGIC key.
                    ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename , "WEBLOGIC");
                }
                
                InetService mo = (InetService) tapi.getByName(resourcename);
                if(mo != null){
                    tapi.deleteObject(mo,false,false);
                }	    
                
                // The resource id is appended after its descendants, so deleteMO receives the
                // whole subtree.
                childids.add(String.valueOf(resourceid));
                toReturn = DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),childids,true);
                System.out.println("Completed deletion. Time Taken to delete all weblogic/JBoss Data "+(System.currentTimeMillis() - time) + " ms ");
            }
            
            catch(Exception e){
                set = null;
                System.out.println("Error occured while deleting weblogic/JBoss server");
                e.printStackTrace();
                toReturn = false;
            }
        }
        finally{
            // Close errors are swallowed, including those from a null set or stmt.
            try{set.close();}catch(Exception exc){}
            try{stmt.close();}catch(Exception exc){}
        }
        
         return toReturn;
    }
}
