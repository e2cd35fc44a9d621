/*
 * Removes web and mail monitors; scheduling and authentication do no work here.
 * ScheduleDataCollection returns true, and CheckAuthentication returns an empty Properties.
 * deleteDataCollection reads the name and type from AM_ManagedObject. For MAIL-server it also
 * drops the AM_MailServerConfig row. It then deletes the topology object by name and returns the
 * result of DataCollectionControllerUtil.deleteMO for this single id.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class ScheduleWebAndMailDataCollection implements AMDCInf{
    
    public boolean ScheduleDataCollection(Properties p){
        return true;
    }
    
    public Properties CheckAuthentication(Properties p){
        Properties toreturn = new Properties();
        return toreturn;
    }
    
    public boolean deleteDataCollection(int resourceid , Properties p){
        
        TopoAPI tapi = null;
        AMConnectionPool.getInstance();
        // The RESOURCENAME and RESOURCETYPE values from p are replaced by the database row. If no
        // row matches, the method returns false before any delete runs.
        String resourcename = p.getProperty("RESOURCENAME");
        String type = p.getProperty("RESOURCETYPE");
        
        ResultSet rs = null;
        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
        try{
            rs = AMConnectionPool.executeQueryStmt(resourcedetails);
            if (rs.next()) {
                resourcename = rs.getString("RESOURCENAME");
                type = rs.getString("TYPE");
            }
            else{
                return false;
            }
            if(rs != null){rs.close();}
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try{ if(rs != null){rs.close();} }catch(Exception ex){ex.printStackTrace();}
        }
        try{
            
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
        
        //delete the mo
        Vector v = new Vector();
        // deleteMO receives a list holding only this resource id.
        v.add(String.valueOf(resourceid));
        //Query to delete the data from the db
        
        if(type.equals("MAIL-server")){
            // A failed AM_MailServerConfig delete is printed and does not stop the topology
            // removal below.
            try {
                String del_query4 = "delete from AM_MailServerConfig where RESID="+resourceid+"";
                AMConnectionPool.executeUpdateStmt(del_query4);
            }//end of try
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        try{
            InetService mo = (InetService) tapi.getByName(resourcename);
            if(mo != null){
                tapi.deleteObject(mo,false,false);
            }
            // The deleteMO result is returned. An exception from the topology calls falls through
            // to false.
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
      }//end deleteDataCollection
}
