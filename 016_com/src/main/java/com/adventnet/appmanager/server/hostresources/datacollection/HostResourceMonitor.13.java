/*
 * Resolves a host resource's numeric ID from its name and type, trying the HostUtil cache first
 * and then the AM_ManagedObject table. A found ID is cached and, on request, checked against its
 * parent's mapping. When more than one Disk row shares a name, every matching row is purged from
 * three tables and from the cache, and -2 is returned so the caller sees neither a valid ID nor
 * plain not-found.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants{

    /**
     * Returns the cached ID if there is one, otherwise the queried ID, or -1 when no row matches.
     * With checkFlag set, the finally block also runs the parent mapping check for a cached ID.
     * Only IDs found by query get cached.
     */
    public int getresourceID(String resourcename,String type,int parentResourceId,boolean checkFlag) {
        int resourceID=-1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            resourceID = HostUtil.getResourceId(resourcename);
            if (resourceID == -1) {
                // VM types match the name against any VM type or an empty type and take the first
                // row only, so duplicates are neither cleaned up nor reported here.
                if (type != null && Constants.vmTypes.contains(type)) {
                    String vmtypeStr = EnterpriseUtil.convertListToString(Constants.vmTypes);
                    String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE IN (" + vmtypeStr + ",'')";
                    ps = AMConnectionPool.getConnection().prepareStatement(query);
                    ps.setString(1, resourcename);
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        resourceID = rs.getInt(1);
                    }
                }
                else {
                    String qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE=?";
                    // The MySQL form repeats the name for a binary comparison and binds three
                    // parameters, while the others bind two. The setString indexes below must stay
                    // in step with this choice.
                    if (DBQueryUtil.getDBType().equals("mysql")) {
                        qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and binary AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE=?";
                    }
                    else if (DBQueryUtil.getDBType().equals("mssql")) {
                        qry = "SELECT RESOURCEID FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME COLLATE SQL_Latin1_General_CP1_CS_AS = ? AND AM_ManagedObject.TYPE=?";
                    }
                    ps = AMConnectionPool.getConnection().prepareStatement(qry);
                    ps.setString(1, resourcename);
                    if (DBQueryUtil.getDBType().equals("mysql")) {
                        ps.setString(2, resourcename);
                        ps.setString(3, type);
                    }
                    else {
                        ps.setString(2, type);
                    }
                    rs = ps.executeQuery();
                    int count = 0;
                    final Vector idsToBeDeleted = new Vector();
                    // Every matching ID is collected for a possible purge, and the last row read
                    // wins. For example, rows 101 and 102 leave count at 2 and resourceID at 102.
                    while (rs.next()) {
                        ++count;
                        idsToBeDeleted.add(rs.getInt(1) + "");
                        resourceID = rs.getInt(1);
                    }
                    // Duplicate disk entries: remove all of them and report -2 without caching
                    if (type.equals("Disk") && count > 1) {
                        // This reset makes the finally block skip the parent mapping check for an
                        // ID that is about to be deleted.
                        resourceID = -1;
                        try {
                            // The condition is built from the collected IDs and applied to three
                            // tables. The cache entries go last, so a later call finds no cached
                            // ID and queries again.
                            AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where " + DataCollectionControllerUtil.getCondition("RESOURCEID", idsToBeDeleted));
                            AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDRESOURCEID", idsToBeDeleted));
                            AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDID", idsToBeDeleted));
                            HostUtil.deleteResourceIds(idsToBeDeleted);
                            // The finally block runs before this return, with resourceID reset
                            // to -1 so no parent mapping is made.
                            return -2;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // If a delete fails, the remaining deletes and the cache cleanup are
                            // skipped, but -2 is still returned.
                            return -2;
                        }
                    }
                }
            }
            else {
                return resourceID;
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        finally {
            try {
                AMConnectionPool.closeStatement(rs);
                if (ps != null) {
                    ps.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // This runs for the early cached return as well, but not for the -2 return, because
            // resourceID was reset to -1.
            if (checkFlag && resourceID != -1) {
                HostUtil.checkParentIdInMapperTable(parentResourceId, resourceID);
            }
        }
        // This is reached only on query paths. Caching the found ID lets the next call return
        // early.
        if (resourceID != -1) {
            HostUtil.setResourceId(resourcename, resourceID);
        }
        return resourceID;
    }
}
