/*
 * Computes, for each user, every resource they can reach: the monitor groups they own plus all
 * descendants found by a breadth-first walk of the parent-child mapping. It then replaces that
 * user's rows in the user resources table with this set. initialize can rebuild every restricted
 * owner once, then starts one daemon thread. That thread wakes each interval, drains the shared
 * pending-user collection under its lock and rebuilds each user it took. A user whose update fails
 * is logged and is not put back in the pending collection.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps AM_USERRESOURCESTABLE (the resources a restricted user may see) in step with the monitor
 * groups the user owns (AM_HOLISTICAPPLICATION_OWNERS) and everything below them
 * (AM_PARENTCHILDMAPPER). Code that changes a group adds the affected users to
 * RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable; a daemon thread takes them from there
 * every UPDATE_INTERVAL and rewrites their rows.
 */
public class AMUserResourcesUpdater implements Runnable {

    /**
     * 30 000 ms. A pass runs only after a full sleep, so a user queued just after a pass waits up
     * to 30 seconds.
     */
    public static final long UPDATE_INTERVAL = 30 * 1000L;

    /**
     * Shared by all instances and guarded by the class lock. While the thread is alive, further
     * initialize calls start nothing; a thread that has ended is replaced.
     */
    private static Thread updaterThread = null;

    /** Rebuilds the rows of every restricted owner, then starts the updater. */
    public void initialize() {
        initialize(true);
    }

    /**
     * Starts the updater; with rebuildAll the rows of every restricted owner are rebuilt first.
     */
    public void initialize(boolean rebuildAll) {
        if (rebuildAll) {
            // Owners without a restricted role are skipped, and one owner's failure does not stop
            // the others.
            for (String owner : getAllOwners()) {
                try {
                    if (RestrictedUsersViewUtil.isRestrictedRole(owner)) {
                        updateUser(owner);
                    }
                } catch (Exception e) {
                    AMLog.debug("AMUserResourcesUpdater : unable to update the resources of user " + owner + " : " + e.getMessage());
                }
            }
        }
        synchronized (AMUserResourcesUpdater.class) {
            if (updaterThread == null || !updaterThread.isAlive()) {
                updaterThread = new Thread(this, "AMUserResourcesUpdater"); //No I18N
                updaterThread.setDaemon(true);
                updaterThread.start();
            }
        }
    }

    @Override
    public void run() {
        // An interrupt during the sleep ends the thread; the check here covers an interrupt that
        // arrives while users are being updated.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(UPDATE_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            List<String> users = takePendingUsers();
            for (String user : users) {
                try {
                    updateUser(user);
                } catch (Exception e) {
                    AMLog.debug("AMUserResourcesUpdater : unable to update the resources of user " + user + " : " + e.getMessage());
                }
            }
        }
    }

    private List<String> takePendingUsers() {
        Collection<String> pending = RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable;
        List<String> users = new ArrayList<String>();
        if (pending == null) {
            return users;
        }
        synchronized (pending) {
            // Copying through a LinkedHashSet drops duplicates and keeps their order. removeAll
            // then removes every occurrence, so a user queued twice is updated once. Code that
            // adds users must lock this same collection for the copy and removal to act as one
            // step.
            users.addAll(new LinkedHashSet<String>(pending));
            pending.removeAll(users);
        }
        return users;
    }

    /** Rewrites the AM_USERRESOURCESTABLE rows of one user. */
    public static void updateUser(String userId) throws Exception {
        // userId must be a decimal number, with surrounding spaces allowed; anything else throws
        // before any database work.
        long user = Long.parseLong(userId.trim());
        Set<Long> resources = new HashSet<Long>();
        List<Long> level = new ArrayList<Long>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select HAID from AM_HOLISTICAPPLICATION_OWNERS where OWNERID=?"); //No I18N
            ps.setLong(1, user);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long haid = rs.getLong("HAID");
                // add returns false for an id already seen. A group owned twice, or a child
                // reached through two parents, is queued only once, and a cycle in the mapping
                // cannot loop.
                if (resources.add(haid)) {
                    level.add(haid);
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Each round queries the children of the ids found in the previous round, one query per
        // id. Example: group 10 has child 20, and 20 has child 30. level goes [10], [20], [30],
        // [], and resources ends as {10, 20, 30}.
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<Long>();
            for (Long parent : level) {
                ps = null;
                rs = null;
                try {
                    ps = AMConnectionPool.getPreparedStatement("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=?"); //No I18N
                    ps.setLong(1, parent);
                    rs = AMConnectionPool.executeQuery(ps);
                    while (rs.next()) {
                        long child = rs.getLong("CHILDID");
                        if (resources.add(child)) {
                            next.add(child);
                        }
                    }
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }
            level = next;
        }
        ps = null;
        try {
            // The old rows are deleted first, so resources no longer reachable disappear. A user
            // with an empty set ends with no rows at all.
            ps = AMConnectionPool.getPreparedStatement("delete from AM_USERRESOURCESTABLE where USERID=?"); //No I18N
            ps.setLong(1, user);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        if (resources.isEmpty()) {
            return;
        }
        ps = null;
        try {
            // All rows go out as one batch on a single statement.
            ps = AMConnectionPool.getPreparedStatement("insert into AM_USERRESOURCESTABLE (USERID,RESOURCEID) values (?,?)"); //No I18N
            for (Long resource : resources) {
                ps.setLong(1, user);
                ps.setLong(2, resource);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        AMLog.debug("AMUserResourcesUpdater : user " + userId + " has " + resources.size() + " resources");
    }

    private List<String> getAllOwners() {
        List<String> owners = new ArrayList<String>();
        ResultSet rs = null;
        try {
            // distinct yields each owner once. On a read error, the owners read so far are still
            // returned.
            rs = AMConnectionPool.executeQueryStmt("select distinct OWNERID from AM_HOLISTICAPPLICATION_OWNERS"); //No I18N
            while (rs.next()) {
                owners.add(rs.getString("OWNERID"));
            }
        } catch (Exception e) {
            AMLog.debug("AMUserResourcesUpdater : unable to read the owners : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return owners;
    }
}
