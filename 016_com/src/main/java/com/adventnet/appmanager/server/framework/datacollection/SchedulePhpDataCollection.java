package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class SchedulePhpDataCollection implements AMDCInf{
    
    /**
     * Parses "id" outside the try, so a missing or non-numeric id throws NumberFormatException to
     * the caller. Every later failure is printed and makes the method return false.
     */
    public boolean ScheduleDataCollection(Properties p){
        
        int resourceid = Integer.parseInt(p.getProperty("id"));
        String pollinterval = p.getProperty("pollinterval");
        
        ResultSet rs = null;
        String resourcename = null;
        String query = "select resourcename from AM_ManagedObject where resourceid="+resourceid;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                resourcename = rs.getString(1);
            }
            
            // If no AM_ManagedObject row matched, resourcename is still null and nothing is
            // scheduled.
            if(resourcename == null){
                return false;
            }
            if(collectDataExists(resourcename)){
                updatePollInterval(pollinterval, resourcename);
            }else{
                // Wait until the CollectData row for this resource exists
                while(true){
                    // Polls every 500 ms with no upper bound. The method returns only once the row
                    // appears or a query throws.
                    if(collectDataExists(resourcename)){
                        updatePollInterval(pollinterval, resourcename);
                        break;
                    }
                    Thread.sleep(500);
                }
            }
            
        }catch(SQLException sqlexc){
            sqlexc.printStackTrace();
            return false;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            try{
                if(rs != null){rs.close();}
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Reached only when the interval was stored without a query failing.
        return true;
      }//end ScheduleDataCollection
    
      /**
       * True when at least one CollectData row has this name. The statement and result set are
       * closed in finally blocks, including on the early return.
       */
      private static boolean collectDataExists(String resourcename) throws Exception{
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select * from CollectData where resourcename = ?");
        try{
            ps.setString(1, resourcename);
            ResultSet r = ps.executeQuery();
            try{
                return r.next();
            }finally{
                r.close();
            }
        }finally{
            ps.close();
        }
      }
    
      /**
       * Stores the interval as the given string on every CollectData row with this name. A name
       * with no row updates nothing.
       */
      private static void updatePollInterval(String pollinterval, String resourcename) throws Exception{
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("update CollectData set pollinterval=? where resourcename = ?");
        try{
            ps.setString(1, pollinterval);
            ps.setString(2, resourcename);
            ps.executeUpdate();
        }finally{
            ps.close();
        }
      }
    
      /**
       * Always reports "passed" and ignores p.
       */
      public Properties CheckAuthentication(Properties p){
        Properties props = new Properties();
        props.setProperty("authentication","passed");
        return props;
      }
      
      /**
       * Returns false when the managed-object lookup finds no row or fails, when TopoAPI cannot
       * be fetched, or when the topology lookup or delete fails. Each step before that catches its
       * own errors, so one failed delete does not stop the rest.
       */
      public boolean deleteDataCollection(int resourceid , Properties p){
        
        TopoAPI tapi = null;
        AMConnectionPool.getInstance();
        // This value from p is replaced by the RESOURCENAME column whenever a row is found.
        String resourcename = p.getProperty("RESOURCENAME");
        ResultSet rs = null;
        String query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                resourcename = rs.getString("RESOURCENAME");
            }
            else{
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally{
            try{if(rs != null){rs.close();}}
            catch(Exception e){rs = null;}
        }
        // Runs before TopoAPI is fetched, so the auth rows are gone even if the method then
        // returns false.
        try {
            query = "delete from AM_JBOSS_AUTHINFO where RESOURCEID="+resourceid;
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try{
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
        // Cancel the already scheduled data collection
        try {
            if(resourcename != null){
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename , "PHP");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        //delete the mo
        Vector v = new Vector();
        v.add(String.valueOf(resourceid));
        //Query to delete the data from the db		
        try {
            String del_query = "delete from AM_PHPPATH where resourceid="+resourceid;
            AMConnectionPool.executeUpdateStmt(del_query);
            String del_query1 = "delete from AM_PHPDETAILS where resourceid="+resourceid;
            AMConnectionPool.executeUpdateStmt(del_query1);
            AMLog.debug("Data related to PHP monitor "+resourcename+"("+resourceid+") deleted successfully.");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try{
            InetService mo = (InetService) tapi.getByName(resourcename);
            if(mo != null){
                tapi.deleteObject(mo,false,false);
            }
            // Returns the deleteMO result. If the topology lookup or delete throws, this is
            // skipped and the method falls through to false.
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
      }//end deleteDataCollection
}
