/*
 * Handles the lifecycle of an AS400 monitor for the data-collection framework: starting
 * collection, checking credentials and removing the monitor. ScheduleDataCollection waits for the
 * framework's HOST record under the monitor name and updates the AM_ManagedObject row and the
 * topology node with the requested type. It then stores the credentials and poll interval on that
 * record and passes it to AMDataCollectionHandler for scheduling. CheckAuthentication signs on
 * through the IBM Toolbox AS400 class and turns any failure into readable text.
 * deleteDataCollection clears the monitor's AS400 tables, its children's pool and disk rows (found
 * with getCondition), the mappings, the collection entry, the topology node and the managed
 * objects.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.ibm.as400.access.AS400;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class ScheduleAS400DataCollection implements AMDCInf
{

    /**
     * Topology API looked up once per instance; both scheduling and deletion use it to find the
     * Node by monitor name.
     */
    TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");

    /**
     * Reads pollinterval, username, password, os, name and id from props. Returns true only when
     * every step through scheduling completes; any exception inside the try is logged and turns
     * into false. A missing os, id or topology node surfaces there as an exception, so the result
     * is false.
     */
    public boolean ScheduleDataCollection(Properties props)
    {
        System.out.println("ScheduleDataCollection :");
        // Parsed before the try block, so a missing or non-numeric pollinterval throws
        // NumberFormatException to the caller instead of returning false.
        int   poll = Integer.parseInt(props.getProperty("pollinterval"));
        String username = null;
        String password = null;
        username = props.getProperty("username");
        password = props.getProperty("password");
        String os = props.getProperty("os");
        String name = props.getProperty("name");

        String id=props.getProperty("id");
        ApplnDataCollectionAPI api=(ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        System.out.println("AS400 :" + name);

        AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
        Statement toinsert = null;
        HostDetails Host1=null;
        try
        {
            toinsert = AMConnectionPool.getInstance().getConnection().createStatement();
            // Wait until the host details have been registered for collection
            while(Host1==null)
            {
                try
                {
                    // A failed lookup is printed and retried; every pass sleeps 300 ms, and the
                    // loop ends only once a non-null record is returned.
                    Host1 = (HostDetails)api.getCollectData(name,"HOST");
                    System.out.println("ScheduleDataCollection :"+Host1);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                Thread.sleep(300);
            }
            // The type already stored on the host record; comparing it with the requested os
            // decides which update branch runs.
            String oldOSType=Host1.getResourceType();

            AMConnectionPool pool = AMConnectionPool.getInstance();
            // These values become the host record's properties at the end, so the collector reads
            // them as strings; the int poll interval is turned back into text here.
            Properties userProps=new Properties();
            userProps.setProperty("resourceName",name);
            userProps.setProperty("userName",username);
            userProps.setProperty("password",password);
            userProps.setProperty("resourceType",os);
            userProps.setProperty("pollInterval",String.valueOf(poll));

            int resourceId = Integer.parseInt(id);
            // The comparison is case-sensitive. When the type changes, the resource's alerts and
            // inter-dependent attributes are deleted before TYPE is rewritten, and the attributes
            // are added back for the same id afterwards. Both branches set DCSTARTED=2.
            if(!os.equals(oldOSType))
            {
                FaultUtil.deleteAlertsForResource(id);
                adder.deleteInterDependantAttributes(resourceId);
                System.out.println("ScheduleHost data collection:"+os);
                PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("update AM_ManagedObject  set TYPE=? , DISPLAYNAME=? , DCSTARTED=2 where RESOURCEID=?");
                try
                {
                    ps1.setString(1, os);
                    ps1.setString(2, name);
                    ps1.setInt(3, resourceId);
                    ps1.executeUpdate();
                }
                finally
                {
                    // Closing in finally releases the statement even when executeUpdate fails; the
                    // exception still reaches the outer catch and the method returns false.
                    ps1.close();
                }
                System.out.println("ID D :"+id+":"+oldOSType+":"+os);
                adder.addInterDependentAttributes(resourceId);

            }
            else
            {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("update AM_ManagedObject  set DISPLAYNAME=? , DCSTARTED=2 where RESOURCEID=?");
                try
                {
                    ps.setString(1, name);
                    ps.setInt(2, resourceId);
                    ps.executeUpdate();
                }
                finally
                {
                    ps.close();
                }
                // Only in the unchanged-type branch is the update also written out as literal SQL
                // for EnterpriseUtil. Quotes in the name are doubled first, so "Lab's AS400"
                // becomes 'Lab''s AS400' inside the statement text.
                String updatequery = "update AM_ManagedObject  set DISPLAYNAME='"+escapeQuotes(name)+"' , DCSTARTED=2 where RESOURCEID="+resourceId+"";
                EnterpriseUtil.addUpdateQueryToFile(updatequery);
            }  

            // If getByName finds no node, the setType call throws and scheduling fails with false.
            Node obj =(com.adventnet.nms.topodb.Node)tapi.getByName(name);
            obj.setType(os);
            tapi.updateObject(obj);
            // The record is marked active and configured with the new properties and saved through
            // updateCollectData before it is handed to the scheduler.
            Host1.setActive(true);
            Host1.setProperties(userProps);
            Host1.setConfigured(true);

            api.updateCollectData(Host1);
            AMDataCollectionHandler.getInstance().scheduleDataCollection(Host1,true);
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            AMLog.debug("AS400 : Datacollection scheduling failed for "+name,exp);

            System.out.println("AS400: ScheduleDataCollection2  e2"+exp);
            return false;
        }
        finally
        {
            try
            {
                // The null check covers the case where creating the statement itself threw.
                if(toinsert != null)
                {
                    toinsert.close();
                    toinsert = null;
                }
            }catch(Exception exp)
            {
                exp.printStackTrace();
            }
        }
        return true;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    
    
    /**
     * Reads HOST, username and password and returns "authentication" set to passed or failed, plus
     * an "error" text. On failure it also returns "exception" with the raw message. An exception
     * outside the sign-on attempt is only printed, and the result may then hold none of these
     * keys.
     */
    public Properties CheckAuthentication(Properties props)
    {
        Properties toreturn = new Properties();
        try
        {
            System.out.println("AS400 : CheckAuthentication Successfully called");
            String hostname = props.getProperty("HOST");
            String username = props.getProperty("username");
            String password = props.getProperty("password");
            String error = null;
            String exception = null;
            try
            {
                System.out.println("AS400 :Ready to Ping AS400:  Hostname="+hostname+"Username="+username);
                long t1=System.currentTimeMillis();
                AS400 as400 = new AS400(hostname, username, password);
                // Turning off the GUI keeps the toolbox from prompting with a sign-on dialog.
                // validateSignon throws for both unreachable hosts and rejected credentials.
                as400.setGuiAvailable(false);
                as400.validateSignon();
                long t2=System.currentTimeMillis();
                System.out.println("AS400 : Successfully connected to "+hostname+" after "+(t2-t1)+" ms");
                as400.disconnectService(2);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // "exception" keeps the raw text for the result, while "error" is overwritten
                // below with the friendly message.
                error = e.getMessage() != null ? e.getMessage() : e.toString();
                exception = error;
                // The friendly text is chosen by substring matches on the exception message. If
                // the message is null, the exception's own text is matched instead.
                if ( error.indexOf("AS400JPing not found") != -1 ) 
                {
                    error = "The Machine is down";
                }
                else if( (error.indexOf("IO Exception opening socket") != -1) || (error.indexOf("Server may be down") != -1) )
                {
                    error = "The AS400 Server is down";
                }
                else if (error.indexOf("rejected establishment")!= -1 && error.indexOf("access a database")!=-1 )
                {
                    error = FormatUtil.getString("am.webclient.as400.dbname.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
                }
                else if ( error.indexOf("authorization failure") != -1 && error.indexOf("userid invalid") != -1)
                {
                    error = "The given Username is wrong. Please configure with correct values";
                }
                else if ( error.indexOf("authorization failure") != -1 && error.indexOf("password invalid") != -1)
                {
                    error = "The given Password is wrong. Please configure with correct values";
                }
                else if ( error.indexOf("authorization failure") != -1 )
                {
                    error = "The given Username or Password is wrong. Please configure with correct values";
                }
                else
                {
                    error = "Unable to connect to the AS400 server";
                }
            }
            // error stays null only when validateSignon returned normally.
            if(error == null)
            {
                System.out.println("AS400 : Ping Success");
                toreturn.setProperty("authentication","passed");
                toreturn.setProperty("error","Authentication Details are correct");
            }
            else
            {
                System.out.println("AS400 : Ping Error"+error);
                toreturn.setProperty("authentication","failed");
                // Both the friendly text and the "Error Message" label go through
                // FormatUtil.getString, and the raw message is appended after HTML line breaks.
                toreturn.setProperty("error",(FormatUtil.getString(error)+" <br>"+(FormatUtil.getString("Error Message")+":<br> "+exception)));
                toreturn.setProperty("exception",exception);
            }
            
            AMLog.debug("AS400 : Authentication check for host "+hostname+" using username "+username+" : "+toreturn.getProperty("authentication")+" with message : "+toreturn.getProperty("error"));
        }
        catch(Exception exp)
        {
            System.out.println("AS400 Error :"+exp.getMessage());
        }
        return toreturn;
    }

    /**
     * Returns false when no AM_ManagedObject row exists for resid or when any step of the main
     * block throws; otherwise it returns true. Failures while looking up or deleting the topology
     * node are only printed and do not change the result.
     */
    public boolean deleteDataCollection(int resid,Properties properties)
    {   
        boolean toret=true;
        Statement s = null;
        ResultSet rs = null;
        StringBuilder childIds = new StringBuilder();
        
        try
        {   
            System.out.println("AS400 Delete DataBase :"+resid+"::"+properties);
            String resname=null;
            String query="select resourcename from AM_ManagedObject where resourceid="+resid;
            // The resource name is needed later to remove the collection entry and to find the
            // topology node.
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                resname=rs.getString("resourcename");
                 System.out.println("AS400 Delete DataBase resname:"+resname);
            }
            else{
                AMConnectionPool.closeStatement(rs);
                return false;
            }
            AMConnectionPool.closeStatement(rs);

            s = AMConnectionPool.getConnection().createStatement();
            
            // childIds is a comma-terminated list; drop the trailing comma for the IN clause
            childIds = getCondition(resid);
            if(childIds.length() != 0)
            {
                // Pool and disk rows are keyed by the child resources. For example, children 101
                // and 102 yield "101,102,", which becomes "in (101,102)"; with no children, both
                // deletes are skipped.
                s.addBatch("delete from AM_AS400_POOL where AM_AS400_POOL.RESOURCEID in ("+childIds.substring(0, childIds.length()-1)+")");
                s.addBatch("delete from AM_AS400_DISK where AM_AS400_DISK.RESOURCEID in ("+childIds.substring(0, childIds.length()-1)+")");
            }
            
            // The rows keyed directly by the monitor's own id are queued into the same batch and
            // run together by executeBatch.
            s.addBatch("delete from AM_AS400_CONFIGURATION where resourceid="+resid);
            s.addBatch("delete from AM_AS400_STATUS where resourceid="+resid);
            s.addBatch("delete from AM_AS400_JOBS where resourceid="+resid);
            s.addBatch("delete from AM_AS400_JOBTYPES where resourceid="+resid);
            s.addBatch("delete from AM_AS400_MESSAGES where resourceid="+resid);
            s.addBatch("delete from AM_AS400_SUBSYSTEM where resourceid="+resid);
            s.addBatch("delete from AM_AS400_SPOOL where resourceid="+resid);
            s.addBatch("delete from AM_AS400_PRINTER where resourceid="+resid);
            s.addBatch("delete from AM_AS400_PROBLEMS where resourceid="+resid);
            s.addBatch("delete from AM_AS400_ALERTSTATUS where resourceid="+resid);
            s.addBatch("delete from AM_AS400_COMMANDS where resourceid="+resid);
            s.executeBatch();
            s.close();

            
            // The child ids are read again before their mapping rows are deleted. The monitor's
            // own id is then added, so deleteMO receives the children plus the parent.
            Vector todel=new Vector();
            query="select childid from AM_PARENTCHILDMAPPER where parentid="+resid;
            rs= AMConnectionPool.executeQueryStmt(query);            
            while(rs.next())
            {
                todel.addElement(rs.getString("childid"));
            }
            AMConnectionPool.closeStatement(rs);

            AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where parentid="+resid);
            System.out.println("AS400 Delete DataBase resname1:"+resname);
            // Removes the framework's collection entry, looked up by resource name and the type
            // "AS400".
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname, "AS400");
            todel.addElement(String.valueOf(resid));
            Vector ipaddress=null;
            try {
            	Node n = (Node)tapi.getByName(resname);
            	ipaddress = n.getIpaddrs();
            	try
            	{
            		tapi.deleteObject(n,false,false);
            	}catch(Exception e)
            	{
            		e.printStackTrace();
            	}

            }catch (Exception e) {
            	e.printStackTrace();
            	System.out.println("AS400 Monitor Deletion Error Node :"+e.getMessage());
            }
            System.out.println("AS400 Delete DataBase resname2:"+todel);
            // Final removal of the managed objects, using the monitor id and the collected id
            // list.
            DataCollectionControllerUtil.deleteMO(String.valueOf(resid), todel,true);

        }
        catch(Exception e)
        {
            AMLog.fatal("Exception while deleting AS400 monitor", e);
            System.out.println("AS400 Monitor Deletion Error :"+e.getMessage());
            e.printStackTrace();
            toret=false;
        }finally
        {
            try
            {
                if(s != null)
                {
                    s.close();
                    s = null;
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return toret;
    }


    /**
     * Returns each child id of resid followed by a comma, such as "101,102,". The builder is empty
     * when there are no children or when the query fails, because exceptions here are only
     * printed. Callers must strip the trailing comma before using the list.
     */
    public static StringBuilder getCondition(int resid){

        StringBuilder childidList = new StringBuilder();
        ResultSet rs= null;
        try{
            rs = AMConnectionPool.executeQueryStmt("select childid from AM_PARENTCHILDMAPPER where parentid="+resid);
            while(rs.next()){
                childidList.append(rs.getString("childid")).append(",");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return childidList;
    }
}
