/*
 * Builds a text report of the DRS migrations recorded for one vSphere cluster. getMigrationReport
 * reads the host, port, user and password of a vCenter resource id from AM_VCENTER_ARGS. It passes
 * them with the cluster name to fetchMigrationReport, which main also calls with command-line
 * values. fetchMigrationReport opens a vSphere API session, finds the cluster by name and turns
 * each history entry into one localized line. Exceptions in both report methods are printed and
 * end in an empty or partial list.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.vmware.vim25.ClusterDrsMigration;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;

public class GetDrsMigration {
    /**
     * Expects at least five arguments: host, port, user name and password at indexes 0 to 3, and
     * the cluster name at index 4.
     */
    public static void main(String[] args) throws Exception {
        fetchMigrationReport(args, args[4]);
    }

    public static ArrayList getMigrationReport(String vcenterResid, String clusterName) {
        System.out.println("########### INSIDE GetDrsMigration : getMigrationReport ################");
        String[] args = new String[4];
        // The query text is built before the numeric check but only runs after it; PASSWORD comes
        // from the SQL expression given by DBQueryUtil.decode, aliased back to PASSWORD.
        String detailsQuery = "select HOSTNAME,PORT,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD from AM_VCENTER_ARGS where RESID="+vcenterResid;
        AMConnectionPool pool=AMConnectionPool.getInstance();
        ResultSet rs=null;
        try{
            // RESID is numeric; reject anything else before it reaches the query
            Long.parseLong(vcenterResid);
            rs = pool.executeQueryStmt(detailsQuery);
            if(rs.next()){
                args[0] = rs.getString("HOSTNAME");
                args[1] = rs.getString("PORT");
                args[2] = rs.getString("USERNAME");
                args[3] = rs.getString("PASSWORD");
                return fetchMigrationReport(args, clusterName);
            }
            System.out.println("########### GetDrsMigration : no vCenter configuration found for RESID " + vcenterResid + " ################");
        }catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            // Runs only after fetchMigrationReport has returned, so the database result set stays
            // open for the whole vSphere call.
            pool.closeStatement(rs);
        }
        return new ArrayList();
    }

    /**
     * Returns one line per migration, or an empty list when the cluster is missing, the history is
     * null or the connection fails; an exception in the loop returns the lines built so far.
     */
    private static ArrayList fetchMigrationReport(String[] args, String clusterName) {
        ArrayList retList = new ArrayList();
        ServiceInstance si = null;
        try {

            //Create ServiceInstance
            si = new ServiceInstance(new URL("https://"
                    + args[0] + ":" + args[1] + "/sdk"),
                    args[2], args[3], VMWareSessionHandler.ANY_HOST_CERTIFICATE);

            // Get ManagedEntities of type ClusterComputeResource
            ClusterComputeResource drsCluster =
                    (ClusterComputeResource)new InventoryNavigator(si
                            .getRootFolder()).searchManagedEntity(
                            "ClusterComputeResource", clusterName);
            // searchManagedEntity gives null when no cluster has that name; the session is logged
            // out before returning so it is not left open.
            if (drsCluster == null) {
                System.out.println("########### GetDrsMigration : getMigrationReport ################");
                System.out.println("There is no cluster called ME_Cluster. Exiting...");
                si.getServerConnection().logout();
                return retList;
            }

            // Get migration history
            ClusterDrsMigration[] histories =
                    drsCluster.getMigrationHistory();
            // A null array is reported as no history; an empty array takes the else branch and
            // yields zero lines.
            if (histories == null) {
                System.out.println("########### GetDrsMigration : getMigrationReport ################");
                System.out.println("There is no migration history set. Please check whether it's running in automatic mode!\nExiting...");
            } else {
                System.out.println("########### GetDrsMigration : getMigrationReport ################");
                System.out.println("There were totally " + histories.length + " migration(s).");
                for(int i=0;i<histories.length;i++)
                {
                    // The VM, source and destination references of each entry are turned into
                    // managed objects only to read their names for the message.
                    ServerConnection sc = si.getServerConnection();
                    // Get 3 MO objects, and print names
                    VirtualMachine vm = (VirtualMachine) MorUtil
                            .createExactManagedEntity(sc,
                                    histories[i].getVm());
                    HostSystem srcHost = (HostSystem) MorUtil
                            .createExactManagedEntity(sc,
                                    histories[i].getSource());
                    HostSystem dstHost = (HostSystem) MorUtil
                            .createExactManagedEntity(sc,
                                    histories[i].getDestination());

                    String eachLine = FormatUtil.getString("am.webclient.vmcluster.drs.migration.report.content",
                            new String[]{vm.getName(), srcHost.getName(), dstHost.getName(),histories[i].getTime().getTime()+""});
                    System.out.println(eachLine);
                    retList.add(eachLine);
                }



            }
            // Logout on the normal path; the catch block repeats it when the session exists, and a
            // failing logout there is only printed.
            si.getServerConnection().logout();
        } catch (Exception ee) {
            ee.printStackTrace();
            if (si != null) {
                try {
                    si.getServerConnection().logout();
                } catch (Exception le) {
                    le.printStackTrace();
                }
            }
        }
        return retList;
    }
}
