/*
 * Schedules, checks and removes data collection for a .NET monitor. ScheduleDataCollection first
 * waits for the monitor's collect data to appear under type "DOTNET". It then stores the
 * credentials in AM_RESOURCECONFIG through updateCredentials, sets the poll interval and marks
 * DCSTARTED, and finally hands the refreshed collect data to the scheduler. CheckAuthentication
 * passes host, username and password to DotNetDataCollector.checkExchange and turns its ErrorMsg
 * into a passed or failed result. deleteDataCollection reads the managed-object row, drops the
 * name from DotNetDataCollector.conftable and its collect data, clears EAR, performance and
 * app-stats rows, and then removes the topology object and the managed object.
 */
package com.adventnet.appmanager.server.dotnet.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class ScheduleDotNetDataCollection implements AMDCInf{

   /**
    * Written by CheckAuthentication on each call, so they hold the last credentials checked
    * through this instance.
    */
   private String UserName = null;
   private String PassWord = null;

    public boolean ScheduleDataCollection(Properties serverdetails)
    {
	    // pollinterval must be present and numeric, or parseInt throws to the caller before any
	    // work is done.
	    int poll          =   Integer.parseInt(serverdetails.getProperty("pollinterval"));
        String name       =   serverdetails.getProperty("name");

        // Boolean.parseBoolean ignores case, so "TRUE" also takes this path. The properties must
        // then already carry "id", because updateCredentials parses it.
        boolean updateOnlyCredentials = Boolean.parseBoolean(serverdetails.getProperty("updateOnlyCredentials", "false"));
        if(updateOnlyCredentials){
            return updateCredentials(serverdetails);
        }
        
        ApplnDataCollectionAPI api=(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
        ResourceConfig col = null;

        // Repeats until collect data for this name is registered under "DOTNET". Each try,
        // including one that throws, waits 300 ms first.
        while(col == null){
            try{
                Thread.sleep(300);
                col = (ResourceConfig)api.getCollectData(name, "DOTNET");
            }catch(Exception ex){
                AMLog.fatal("DotNet : Collect Data is not added for this resource:" + name, ex);                
            }
        }

        TopoAPI tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
        InetService tomcatobject = null;
        try{
            // If the lookup by the collect data's resource name throws, scheduling stops with
            // false before any credentials or schedule are changed.
            tomcatobject=(InetService)tapi.getByName(col.getResourceName());
        }catch(Exception ex){
            AMLog.fatal("DotNet : Datacollection scheduling failed for "+ name, ex);
            ex.printStackTrace();
            return false;
        }

        // updateCredentials reads "id", so the resource ID taken from the collect data must be set
        // first.
        serverdetails.setProperty("id",String.valueOf(col.getresourceID()));
        updateCredentials(serverdetails);

        AMConnectionPool.getInstance();
        // The poll interval is stored for this name and type before the collect data is fetched
        // again below and handed to the scheduler.
        AMDataCollectionHandler.getInstance().updateCollectData(name,"DOTNET",poll,true);
        try{
            // DCSTARTED becomes 2 before scheduling. A failure here, in the refetch or in
            // scheduleDataCollection returns false.
            AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
            CollectData col1= api.getCollectData(name, "DOTNET");
            AMDataCollectionHandler.getInstance().scheduleDataCollection(col1,true);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.fatal("DotNet : Datacollection scheduling failed for "+name,e);
            return false;
        }
        AMLog.debug("DotNet : Datacollection scheduling completed for "+name);
        return true;
    }

    public Properties CheckAuthentication(Properties props) {
        Properties toreturn=new Properties();
        // Only HOST, username and password reach checkExchange.
        String Hostname   =   props.getProperty("HOST");
        String Domain     =   props.getProperty("PORT");


        UserName          =   props.getProperty("username");
        PassWord          =   props.getProperty("password");
        String errormsg=null;
        Properties result=DotNetDataCollector.checkExchange(Hostname,UserName,PassWord);
        errormsg=result.getProperty("ErrorMsg");
        System.out.println("Inside CheckAuthntication is "+result);
        // A null ErrorMsg counts as success. An error such as "Access is denied for user" is
        // replaced by the localized authentication-failed text, and any other error text is
        // returned unchanged.
        if(errormsg==null)
        {
            toreturn.setProperty("authentication","passed");
            toreturn.setProperty("error","Monitoring Initiated Successfully.");
        }
        else
        {
            toreturn.setProperty("authentication", "failed");
            if(errormsg.indexOf("Access is denied")!= -1){
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.dotnet.authenticationFailed.text"));
            } else {
                toreturn.setProperty("error", errormsg);
            }
        }
        AMLog.debug("Exchange : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error"));
	return toreturn;
    }

	//To Delete the monitor
     public boolean deleteDataCollection(int moresourceid, Properties props) {
        TopoAPI tapi=null;
        AMConnectionPool.getInstance();

        // These values are only defaults. They are overwritten from the AM_ManagedObject row, and
        // when no row exists the method returns false before anything is deleted.
        String resourcename=props.getProperty("RESOURCENAME");
        String type=props.getProperty("RESOURCETYPE");
        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+moresourceid;
        // v holds the monitor ID followed by every child EARID. It drives both the
        // AM_DOTNET_APPSTATS condition and deleteMO.
        Vector v = new Vector();
        v.add(String.valueOf(moresourceid));
        //fetch the resource details
        ResultSet rset1 = null;
        try{
            rset1 = AMConnectionPool.executeQueryStmt(resourcedetails);
            if(rset1.next()){
                resourcename = rset1.getString("RESOURCENAME");
                type = rset1.getString("TYPE");
            }
            else{
                return false;
            }
        }
        catch(Exception ex){ ex.printStackTrace(); return false;}
        finally{
            try{ if(rset1!= null) rset1.close(); }catch(Exception ex){ex.printStackTrace();}
        }
        try{
            tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
        }
        catch(Exception ex){ex.printStackTrace(); return false;}

//remove the resource from the collector's configuration table and delete its collect data
        DotNetDataCollector datacollector = null;
        try{
            datacollector=new DotNetDataCollector();
            DotNetDataCollector.conftable.remove(resourcename);
            // Collect data is deleted only when a resource name was found.
            if(resourcename!= null)
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "DOTNET");
        }catch(Exception ex){ex.printStackTrace();}
        
        ResultSet rset4 = null;
        try{
            // The child IDs must be read before the AM_EAR rows are deleted below, or they could
            // no longer be gathered.
            rset4 = AMConnectionPool.executeQueryStmt("select EARID  from AM_EAR where PARENTID="+moresourceid);
            while(rset4.next()){
                v.add(String.valueOf(rset4.getLong("EARID")));
            }
            rset4.close();
        }catch(Exception e){e.printStackTrace();}

  //delete from AM_EAR and the DotNet data tables
        try{
            AMConnectionPool.executeUpdateStmt("delete from AM_EAR where PARENTID="+moresourceid+"" );
            AMConnectionPool.executeUpdateStmt("delete from AM_DOTNET_PERFORMANCE where RESOURCEID="+moresourceid+"" );
            // For monitor 5 with EARs 7 and 8, v is "5","7","8" and the condition built from it
            // covers all three IDs.
            AMConnectionPool.executeUpdateStmt("delete from AM_DOTNET_APPSTATS where "
                    + DataCollectionControllerUtil.getCondition("RESOURCEID",v)+"" );
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

  //delete the object from the topo
        try{
            // The topology object is removed first when present, and deleteMO's result becomes the
            // return value. A failure in this step returns false.
            InetService mo=(InetService)tapi.getByName(resourcename);
            if(mo!=null) tapi.deleteObject(mo, false, false);
            return DataCollectionControllerUtil.deleteMO(String.valueOf(moresourceid), v, true);
        }
        catch(Exception ex){
            ex.printStackTrace();
            return false;
        }


    }
 
 
    public boolean updateCredentials(Properties props) {

        String username=props.getProperty("username");
        String password=props.getProperty("password");
        String resourceid=props.getProperty("id");

        // Only the password placeholder is wrapped in the DBQueryUtil.encode expression. Username
        // and resource ID are bound as they are.
        String updatequery="update AM_RESOURCECONFIG set USERNAME=? , PASSWORD="+DBQueryUtil.encode("?")+" where RESOURCEID=?";

        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement(updatequery);
            ps.setString(1, username);
            ps.setString(2, password);
            // A missing or non-numeric "id" makes parseLong throw, which returns false. The
            // statement is closed in every case.
            ps.setLong(3, Long.parseLong(resourceid));

            AMConnectionPool.executeUpdateStmt(ps);
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }finally{
            AMConnectionPool.closePreparedStatement( ps );
        }
        return true;
    }

}
