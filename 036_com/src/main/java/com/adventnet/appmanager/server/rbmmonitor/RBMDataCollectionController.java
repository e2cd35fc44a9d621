/*
 * Deletes an RBM resource and everything linked to it when the resource is removed; scheduling and
 * authentication here do nothing. deleteDataCollection first reads the EUM parent/child mapping to
 * collect child ids and drops the resource's mappings. If the resource is itself a child, it also
 * detaches it and, when that leaves the parent empty, makes the parent the object to delete. Each
 * collected id then loses its agent mapping, schedule rows, entry in the shared
 * RBMMonitor.rIdVsScheduler map, and URL and data rows. The parent id and the gathered id vector
 * go to DataCollectionControllerUtil.deleteMO, whose result is returned.
 */
package com.adventnet.appmanager.server.rbmmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class RBMDataCollectionController implements AMDCInf {

    /**
     * Always returns true without scheduling anything, so callers always see success.
     */
    public boolean ScheduleDataCollection(Properties properties) {
        AMLog.debug("Data Collection Schedule not necessary");

        return true;
    }

    /**
     * Ignores its argument and returns a new empty Properties, so no authentication result keys
     * are ever reported.
     */
    public Properties CheckAuthentication(Properties properties) {
        AMLog.debug(" Returning empty properties for authentication check");
        return new Properties();
    }

    /**
     * Removes an RBM resource together with its EUM parent/child links. Failures are printed and
     * the method returns false.
     */
    public boolean deleteDataCollection(int resourceid,Properties properties ) {
        AMConnectionPool pool;
        // Declared outside the try so the finally block can close them when an exception leaves
        // either one open.
        ResultSet eump_rst=null, eumc_rst=null;
        try{
            
            // Collects every id handed to deleteMO: eum_parent first, then each processed resource
            // id and its AM_PARENTCHILDMAPPER children.
            Vector v = new Vector(5);
            AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
            // Starts as the resource itself and changes only when the resource was the last EUM
            // child of its parent, in which case the parent is deleted instead.
            int eum_parent =resourceid;
            System.out.println("RBMDataCollectionController : resid : " +resourceid);
            Vector eum_child = new Vector();
            // Stays true only when the resource has no EUM children; only then is it checked as a
            // possible child of another resource.
            boolean isEUMChild=true;
            pool = AMConnectionPool.getInstance();
            ResultSet eum_rst = pool.executeQueryStmt("select CHILDID from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+resourceid);
            int eumcid=0;
            while(eum_rst.next()){
                eumcid = eum_rst.getInt(1);
                eum_child.addElement(eumcid+"");
                isEUMChild=false;
            }
            eum_rst.close();

            pool = AMConnectionPool.getInstance();
            // The resource's own child links are removed once their ids are safely held in
            // eum_child.
            pool.executeUpdateStmt("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+resourceid);
            // The same delete is also passed to EnterpriseUtil.addUpdateQueryToFile; the
            // AM_RBMAGENTSCHEDULE and URL deletes further down are not.
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+resourceid);
            
            if(isEUMChild){
                pool= AMConnectionPool.getInstance();
                eump_rst = pool.executeQueryStmt("select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+resourceid);
                int eumpid=0;
                // Only the first PARENTID row is used; eumpid stays 0 when the resource has no EUM
                // parent.
                if(eump_rst.next()){
                    isEUMChild=true;
                    eumpid = eump_rst.getInt(1);
                }
                eump_rst.close();
                // The resource is queued into the child loop below so that its own agent,
                // schedule and data rows get removed: as an EUM child, or as a scheduled monitor.
                if(eumpid!=0 || RBMMonitor.rIdVsScheduler.containsKey(resourceid+"")){
                    eum_child.addElement(resourceid+"");
                }
                if(eumpid!=0){
                    pool= AMConnectionPool.getInstance();
                    pool.executeUpdateStmt("delete from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+resourceid);
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+resourceid);
                    
                    pool= AMConnectionPool.getInstance();
                    // Re-reads the parent's remaining children after this link was removed.
                    // Example: parent 10 with children 11 and 12; deleting 11 leaves 12, so
                    // eum_parent stays 11; deleting 12 afterwards leaves none, so eum_parent
                    // becomes 10.
                    eumc_rst = pool.executeQueryStmt("select CHILDID from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+eumpid);
                    eumcid=0;
                    Vector tempeum_child = new Vector();
                    while(eumc_rst.next()){
                        eumcid = eumc_rst.getInt(1);
                        tempeum_child.addElement(eumcid+"");
                    }
                    eumc_rst.close();
                    if(tempeum_child.size()<=0){
                        eum_parent=eumpid;
                        pool= AMConnectionPool.getInstance();
                        pool.executeUpdateStmt("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+eumpid);
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+eumpid);
                    }
                    
                }
            }

           	// eum_parent is always the first entry of v, ahead of any child ids.
           	v.add(String.valueOf(eum_parent));
            System.out.println("EUM PARENT : "+resourceid);

            // Each child id is processed in turn. When the resource has no EUM mapping and no
            // scheduled monitor, the loop body never runs and only eum_parent is passed to deleteMO.
            for(int j=0;j<eum_child.size();j++){
                // resourceid is overwritten with each child id and may be swapped again for its
                // AM_PARENTCHILDMAPPER parent; every later statement in this iteration uses that
                // final value.
                resourceid=Integer.parseInt(eum_child.elementAt(j)+"");
                System.out.println("EUM CHILD : "+resourceid);
               
                pool= AMConnectionPool.getInstance();
                pool.executeUpdateStmt("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resourceid);
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resourceid);

                pool= AMConnectionPool.getInstance();
                pool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where RESOURCEID=" +resourceid);

                // Scheduler entries are keyed by the id's string form; removing the key drops the
                // map's reference to the monitor, while setting rbm to null only clears the local
                // variable.
                if(RBMMonitor.rIdVsScheduler.containsKey(resourceid+"")){
                    System.out.println("RBMDataCollectionController"+" : IF 1"+" removed for "+resourceid);
                    RBMMonitor rbm = (RBMMonitor)RBMMonitor.rIdVsScheduler.get(resourceid+"");
                    rbm=null;
                    RBMMonitor.rIdVsScheduler.remove(resourceid+"");
                }else{
                    System.out.println("RBMDataCollectionController"+" : IF 2"+" ::::::: "+resourceid);
                    pool= AMConnectionPool.getInstance();
                    // With no scheduler entry for the child itself, its AM_PARENTCHILDMAPPER
                    // parent is tried; resourceid switches to that parent only when a row exists.
                    ResultSet rs = pool.executeQueryStmt("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="+resourceid);
                    if(rs.next()){
                        resourceid=rs.getInt(1);
                    }
                    AMConnectionPool.closeResultSet(rs);
                    System.out.println("RBMDataCollectionController"+" IF2"+" : "+resourceid);
                    if(RBMMonitor.rIdVsScheduler.containsKey(resourceid+"")){
                        System.out.println("RBMDataCollectionController"+" : IF 2"+" removed for "+resourceid);
                        RBMMonitor rbm = (RBMMonitor)RBMMonitor.rIdVsScheduler.get(resourceid+"");
                        rbm=null;
                        RBMMonitor.rIdVsScheduler.remove(resourceid+"");
                    }else{
                        System.out.println("[ Unable to get the RBM Monitor]"+" - [ "+resourceid+" ]");
                    }
                }

                

            // Still inside the child loop: the processed id goes into v, then each of its
            // AM_PARENTCHILDMAPPER children is added and loses its URL rows.
            v.add(String.valueOf(resourceid));
            ArrayList rows = handler.getRows("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+resourceid);
            System.out.println("RBMDataCollectionController"+" : "+"select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+resourceid);
            for (int i = 0;i < rows.size();i++) {
                ArrayList row = (ArrayList)rows.get(i);
                String childid = (String)row.get(0);
                v.add(childid);
                System.out.println("delete from AM_URLData where URLID="+childid);
                System.out.println("delete from AM_URL where URLID="+childid);
                handler.executeUpdateStmt("delete from AM_URLData where URLID="+childid);
                handler.executeUpdateStmt("delete from AM_URL where URLID="+childid);
            }

            // The resource's own data, URL and URL sequence rows are removed using the same id.
            handler.executeUpdateStmt("delete from AM_RBMDATA where RESOURCEID="+resourceid);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMDATA where RESOURCEID="+resourceid);

            handler.executeUpdateStmt("delete from AM_URLData where URLID="+resourceid);
            handler.executeUpdateStmt("delete from AM_URL where URLID="+resourceid);
            handler.executeUpdateStmt("delete from AM_URLSequence where URLSEQID="+resourceid);
            }
        // Example: resource 5 with no EUM mapping but a scheduler entry gives eum_child ["5"], so
        // v becomes ["5", "5", children of 5…] and deleteMO is called with "5".
        return (DataCollectionControllerUtil.deleteMO(String.valueOf(eum_parent), v, true));

    }catch(Exception e){
        // Any exception, from a query or from parsing a child id, is printed and turns the result
        // into false.
        e.printStackTrace();
        return false;
    }finally{
        // Closing again after the inline close is harmless, since JDBC treats close on a closed
        // ResultSet as a no-op.
        try{
           if(eump_rst!=null){
                eump_rst.close();
            }
            if(eumc_rst!=null){
                eumc_rst.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    }
    


}
