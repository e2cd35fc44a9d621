/*
 * Helpers for a host monitor's child monitors (disks, processes, services and the like) in the
 * AM_ManagedObject and AM_PARENTCHILDMAPPER tables. Each poll can fetch the host's existing
 * children with getMODetails, resolve each child it sees with getMOId, and pass what is left of
 * that list to a deleteMODetails overload. getMOId matches an existing child or creates one, and
 * removes each match from the list, so the leftovers are exactly the children the poll did not
 * report. Two static maps, shared by all threads, cache component resource ids by name and count
 * consecutive polls per server error type. The remaining methods are small database, alert and
 * parsing helpers.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All members are static; the only state is the two static ConcurrentHashMaps declared further
 * down.
 */
public class HostUtil {

    /** Creates a new instance of HostUtil */
    public HostUtil() {
    }

    public static int getMOId(String resId, String hostName, String type, String moName, ArrayList aListMOId){
        // Adds dependencies and uses the monitor name as the display name.
        int resrId =  getMOId(resId,hostName,type,moName,aListMOId,null,true);
        return resrId;
    }
    public static int getMOId(String resId, String hostName, String type, String moName, ArrayList aListMOId,boolean addDependency){
        int resrId =  getMOId(resId,hostName,type,moName,aListMOId,null,addDependency);
        return resrId;
    }
    public static int getMOId(String resId, String hostName, String type, String moName, ArrayList aListMOId, String moDispName){
        int resrId =  getMOId(resId,hostName,type,moName,aListMOId,moDispName,true);
        return resrId;
    }
    public static int getMOId(String resId, String hostName, String type, String moName, ArrayList aListMOId, String moDispName,boolean addDependency){
        // -1 means "not yet known". Below, it also signals a failed createMOEntry to the caller.
        int resrId = -1;
        // aListMOId is the flat list from getMODetails: an Integer id followed by its
        // "host:type-name" string, pair after pair, so a name at index n has its id at n-1.
        if (aListMOId != null && aListMOId.size() > 0) {
            // Example: host "web1", type "Disk", moName "C" gives "web1:Disk-C". If the list is
            // [101,"web1:Disk-C",102,"web1:Disk-D"], the name is at index 1 and the id is 101.
            String matcher = hostName + ":" + type + "-" + moName;
            int index = aListMOId.indexOf(matcher);
            if (index != -1) {
                resrId = ((Integer)aListMOId.get(index - 1)).intValue();
            }
        }
        if (resrId == -1) {
            // No pair matched, so a new monitor row and its parent mapping are created. Here resId
            // is the host's id and hostName prefixes the new name.
            resrId = HostUtil.createMOEntry(hostName, type, moName, resId, moDispName, addDependency);
        } else {
            // Removes the matched id and then its name, which moves up into the same index. In the
            // example above the list becomes [102,"web1:Disk-D"]. What remains at the end of a
            // poll is the set of children not seen.
            int index = aListMOId.indexOf( new Integer(resrId) );
            if( index != -1 ) {
                aListMOId.remove(index);
                //removing name
                aListMOId.remove(index); 
            }
        }
        return resrId;
    }

    public static int createMOEntry( String resName, String resType, String attrName, String hostId,String displayName, boolean addDependency) {
        // Parsed outside the try, so a non-numeric host id throws to the caller instead of
        // returning -1.
        int hostresrcId = Integer.parseInt(hostId);
        int id_MO = -1;
        try {
            // Same "host:type-name" form that getMODetails and getMOId match against. This must
            // stay in step with them, or existing children would never be found.
            String nameOfMO = resName + ":" + resType + "-" + attrName;
            if(displayName == null) {
                // Example: resName "web1", resType "Disk", attrName "C", no display name. With
                // addDependency the display name becomes "web1:Disk-C", without it just "C".
                displayName = attrName;
            }
            if(addDependency) {
                displayName = resName + ":" + resType + "-" + displayName;
            }
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(nameOfMO);
            ammo.setDISPLAYNAME(displayName);
            ammo.setType( resType );
            ammo.setDESCRIPTION( resType + " info is added");
            dao.create(ammo);
            // The id is assigned by dao.create. If create throws, id_MO stays -1; if a later step
            // throws, the new id is still returned.
            id_MO = ammo.getRESOURCEID();      
            // Links the new child under the host, which is the mapping deleteMODetails and
            // getChildMonitors rely on.
            DBUtil.insertParentChildMapper( hostresrcId, id_MO ); 
            if(addDependency) {
                AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
                attributesAdder.addInterDependentAttributes(id_MO);
                attributesAdder.addDependentAttributes(hostresrcId,id_MO);
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        
        return id_MO;
    }

    public static ArrayList getMODetails( String hostName, String type ) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        ArrayList resultList = null;
        try {
            // From here hostName holds the "host:type" prefix used for both the LIKE pattern and
            // the exact check.
            hostName = hostName +":"+type;
            String qry = "select RESOURCEID,RESOURCENAME from AM_ManagedObject where TYPE=? and RESOURCENAME like ?";
            ps = AMConnectionPool.getPreparedStatement( qry );
            ps.setString( 1, type );
            ps.setString( 2, hostName + "%" );
            rs = ps.executeQuery();
            while( rs.next() ) {
                String resName = rs.getString( "RESOURCENAME");
                // LIKE can admit names that the exact prefix check rejects, for example when an
                // underscore in the host name acts as a wildcard or the database compares
                // case-insensitively. Such rows are skipped.
                if ( resName == null || !resName.startsWith( hostName ) ) {
                    continue;
                }
                if ( resultList == null ) {
                    resultList = new ArrayList();
                }
                // Pairs are stored as id then name, the layout getMOId and deleteMODetails index
                // by.
                resultList.add( Integer.valueOf(rs.getInt("RESOURCEID")) );
                resultList.add( resName );
            }
        } catch ( Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            try {
                if ( ps != null ) {
                    ps.close();
                }
            } catch ( Exception ex ) {}
        }
        // Null, not an empty list, when nothing matches or the query fails. getMOId treats null
        // the same as an empty list.
        return resultList;
    }
    
    public static void deleteMODetails( String hostId, ArrayList aListMOId ) {
        int id = Integer.parseInt( hostId);
        HostUtil.deleteMODetails( id, aListMOId );
    }
    
    public static void deleteMODetails( int hostId, ArrayList aListMOId ) {
        // A null or empty list deletes nothing.
        if ( aListMOId != null && aListMOId.size() != 0) {
            PreparedStatement ps1 = null, ps2 = null;
            try {
                String qry1 = "delete from AM_ManagedObject where RESOURCEID=?";
                // hostId is an int, so it can be concatenated directly. Only mappings under this
                // host are removed.
                String qry2 = "delete from AM_PARENTCHILDMAPPER where PARENTID="+hostId+" and CHILDID=?";
                ps1 = AMConnectionPool.getPreparedStatement( qry1 );
                ps2 = AMConnectionPool.getPreparedStatement( qry2 );
                int resId = 0;
                // Steps by two to read only the Integer ids and skip the names between them.
                for( int i=0; i < aListMOId.size(); i+=2 ) {
                    resId = ((Integer) aListMOId.get( i )).intValue();
                    ps1.setInt( 1, resId );
                    ps1.addBatch();
                    ps2.setInt( 1, resId );
                    ps2.addBatch();
                }
                // The monitor rows and the mapping rows go out as two separate batches, monitor
                // rows first.
                ps1.executeBatch();
                ps2.executeBatch();
            } catch( Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if ( ps1 != null) {
                        ps1.close();
                    }
                    if ( ps2 != null) {
                        ps2.close();
                    }
                    ps1 = ps2 = null;
                } catch ( Exception ex ) {}
            }
        }
    }
    
    public static boolean removeUptimeValue(int hostid) {
        boolean delete = false;
        StringBuffer queryBuf = new StringBuffer();
        ResultSet rs = null;
        try {
            queryBuf.append("SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO where RESOURCEID=");
            queryBuf.append(hostid);
            // Only the latest row of this host for attribute id 10008 is looked at and then
            // deleted.
            queryBuf.append(" and ATTRIBUTEID=10008");
            queryBuf.append(" and LATEST=1");
            rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());
            if(rs.next()) {
                delete = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        queryBuf.delete(0, queryBuf.length());
        // The result reports whether the row existed. It stays true even if the delete below
        // fails.
        if(delete) {
            queryBuf.append("DELETE FROM AM_HOST_CONFIG_INFO where RESOURCEID=");
            queryBuf.append(hostid);
            queryBuf.append(" and ATTRIBUTEID=10008");
            queryBuf.append(" and LATEST=1");            
            try {
                AMConnectionPool.executeUpdateStmt(queryBuf.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return delete;
    }
    /**
     * Returns the resource id of the named MO, adding a missing parent mapping;
     * duplicate Disk entries are deleted and -2 is returned.
    */
    public static int getResourceId( int hostId, String diskName, String type ){
        int id=-1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            int parentId = -1;
            String qry = "SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE=?";
            if(DBQueryUtil.getDBType().equals("mysql")){
                // MySQL's usual collations compare case-insensitively. The extra BINARY comparison
                // makes the name match exact, so that disk names differing only in case stay
                // apart.
                qry ="SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME=? AND BINARY AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE=?";
            }
            ps = AMConnectionPool.getConnection().prepareStatement( qry );
            ps.setString(1,diskName);
            // The two query forms take different numbers of parameters, so the bindings must
            // follow the same database check.
            if(DBQueryUtil.getDBType().equals("mysql")) {
                ps.setString(2,diskName);
                ps.setString(3,type);
            } else {
                ps.setString(2,type);
            }
            rs = ps.executeQuery();
            int rowCount = 0;
            Vector v = new Vector();
            // The LEFT JOIN gives one row per mapping, or one row with a NULL PARENTID when there
            // is none. id and parentId keep the last row, and v collects every id seen.
            while( rs.next() ) { 
                id = rs.getInt(1);
                parentId = rs.getInt(2);
                v.add(String.valueOf(id));
                rowCount++;
            }
            // Counts joined rows, so one Disk mapped under two parents also triggers the delete.
            // Every matching id is removed from the monitor, RCA and mapping tables, and -2 is
            // returned whether or not the deletes succeed.
            if(type.equals("Disk") && rowCount > 1) {
                try
                {
                   AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));
                   AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDRESOURCEID", v));
                   AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDID", v));
                   return -2;
                }catch(Exception e)
                {
                    e.printStackTrace();
                    return -2;
                }
            }
            // getInt returns 0 for the NULL PARENTID of an unmapped monitor. A single unmapped
            // match is therefore linked under hostId.
            if(rowCount == 1 && parentId <= 0) {
                AMLog.info("HostUtil.getResourceId():  insert missed mapping entry for disk====>"+diskName+"   child id====>"+id+"    parentId=====>"+hostId);
                DBUtil.insertParentChildMapper( hostId, id );
                return id;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                AMConnectionPool.closeStatement(rs);
                ps.close();
            }catch(Exception rsexc){
                rsexc.printStackTrace();                
            }
        }
        // -1 when no row matched; for non-Disk types with several rows, the id of the last row.
        return id;
    }
    public static HashMap<Integer,ArrayList<Integer>> groupEventsByLogType(ArrayList allConfiguredRules)
    {
        HashMap<Integer,ArrayList<Integer>>  events = null;
        // Null or empty input gives null, not an empty map.
        if(allConfiguredRules==null || allConfiguredRules.size()==0)
        {
            return events;
        }
       try
        {
            events = new HashMap<Integer,ArrayList<Integer>>();
            for(int i=0;i<allConfiguredRules.size();i++)
            {
                // Each rule is a list whose element 0 is the log file type and element 1 the event
                // id, both as numeric strings. Empty rules are skipped.
                ArrayList al = (ArrayList)allConfiguredRules.get(i);
                if(al==null || al.size()==0)
                {
                    continue;
                }
                int logFileType = Integer.parseInt((String)al.get(0));
                ArrayList<Integer> alist = events.get(logFileType);
                if(alist==null)
                {
                    alist = new ArrayList<Integer>();
                    events.put(logFileType,alist);
                }
                // Example: [["1","10"],["1","11"],["2","20"]] gives {1=[10,11], 2=[20]}. A
                // non-numeric entry ends the loop, and the map built so far is returned.
                alist.add(Integer.parseInt((String)al.get(1)));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return events;
    }

    // Resource name to resource id of the host's component monitors (disks, interfaces ...).
    private static ConcurrentHashMap<String, Integer> resourceIds = new ConcurrentHashMap<String, Integer>();

    // Server resource id to (error type to the number of consecutive polls it was seen in).
    private static ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> errorCache = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>>();

    /**
     * The cached resource id of the named monitor; -1 when none is cached.
     */
    public static int getResourceId(String resourceName) {
        // ConcurrentHashMap rejects null keys, so a null name is answered with -1 without a
        // lookup.
        Integer id = resourceName == null ? null : resourceIds.get(resourceName);
        return id == null ? -1 : id;
    }

    public static void setResourceId(String resourceName, int id) {
        // resourceName must not be null, since ConcurrentHashMap.put throws on a null key.
        resourceIds.put(resourceName, id);
    }

    public static void deleteResourceId(String resourceName) {
        if (resourceName != null) {
            resourceIds.remove(resourceName);
        }
    }

    /**
     * Drops the cached names of the given resource ids.
     */
    public static void deleteResourceIds(Vector ids) {
        // ids must not be null. Ids are compared as trimmed strings, so " 12" and 12 match, and
        // every name cached for that id is removed.
        for (Object id : ids) {
            resourceIds.values().removeIf(cached -> String.valueOf(cached).equals(String.valueOf(id).trim()));
        }
    }

    /**
     * Adds the parent mapping of the child when AM_PARENTCHILDMAPPER lacks it.
     */
    public static void checkParentIdInMapperTable(int parentId, int childId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // Checks for the exact parent-child pair, so a child already mapped under another
            // parent still gets this mapping added.
            ps = AMConnectionPool.getPreparedStatement("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?");
            ps.setInt(1, parentId);
            ps.setInt(2, childId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                DBUtil.insertParentChildMapper(parentId, childId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The servers (names, comma separated) whose commands are logged in full: global config
     * am.host.debug.servers.
     */
    public static String getDebugEnabledServers() {
        return DBUtil.getGlobalConfigValue("am.host.debug.servers");
    }

    /**
     * Whether the alert of the given kind (PROCESS_RESTART_ALERT, NETINTER_REMOVED_ALERT, an error
     * key ...) is raised: the server setting of that name, on unless it is false.
     */
    public static boolean showAlertInError(String alertKey) {
        // An unset value becomes the string "null" and so counts as on. Only "false", in any case
        // and with surrounding spaces, turns the alert off.
        return !"false".equalsIgnoreCase(String.valueOf(DBUtil.getServerConfigValue(alertKey)).trim());
    }

    /**
     * Records an error of the server's poll and tells whether it goes into the server's health:
     * once the error type has been seen in as many consecutive polls as the server setting
     * am.server.error.pollcount asks (1 when not set), unless its alert is turned off.
     */
    public static boolean applyErrorToServerHealth(String resourceName, int resourceId, int errorType, String errorMessage) {
        // The count is per server and per error type. It keeps growing on every call until
        // resetErrorCache or removeAllErrorType clears it.
        ConcurrentHashMap<Integer, Integer> errors = errorCache.computeIfAbsent(resourceId, k -> new ConcurrentHashMap<Integer, Integer>());
        // merge inserts 1 the first time and adds 1 after that, atomically for each key.
        int polls = errors.merge(errorType, 1, Integer::sum);
        int pollsToApply = 1;
        try {
            // A missing setting (trim on null) or non-numeric text falls back to 1. A value of 0
            // or less lets the first poll count.
            pollsToApply = Integer.parseInt(DBUtil.getServerConfigValue("am.server.error.pollcount").trim());
        } catch (Exception e) {
            pollsToApply = 1;
        }
        // Only messages made entirely of capital letters and underscores are treated as alert keys
        // and checked with showAlertInError. Any other message leaves the alert on.
        boolean alertOn = errorMessage == null || !errorMessage.matches("[A-Z_]+") || showAlertInError(errorMessage);
        AMLog.debug("HostUtil : applyErrorToServerHealth : " + resourceName + " (" + resourceId + ") error type " + errorType + " seen in " + polls + " polls");
        // Example: pollcount 3 returns false, false, then true on the third consecutive call, and
        // true on every call after that until the count is reset.
        return alertOn && polls >= pollsToApply;
    }

    public static void resetErrorCache(Integer resourceId, String resourceName, int errorType) {
        ConcurrentHashMap<Integer, Integer> errors = errorCache.get(resourceId);
        if (errors != null) {
            // Clears one error type, so it has to be seen again for the full poll count before it
            // counts.
            errors.remove(errorType);
        }
    }

    public static void removeAllErrorType(Integer resourceId) {
        errorCache.remove(resourceId);
    }

    /**
     * Deletes the collected rows of the host from a component's data table and the alerts of the
     * component's attributes on the host.
     */
    public static void deleteComponent(List<Integer> attributeIds, String tableName, int resourceId) {
        PreparedStatement ps = null;
        try {
            // The table name is concatenated into SQL, so only letters, digits and underscores are
            // accepted. Any other name skips the row delete, but alerts are still cleared.
            if (tableName != null && tableName.matches("\\w+")) {
                ps = AMConnectionPool.getPreparedStatement("delete from " + tableName + " where RESOURCEID=?");
                ps.setInt(1, resourceId);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        for (int i = 0; attributeIds != null && i < attributeIds.size(); i++) {
            if (attributeIds.get(i) > 0) {
                // Alert entities are keyed "resourceId_attributeId", for example resource 500 and
                // attribute 7 give "500_7". Ids of zero or less are skipped.
                FaultUtil.clearAlert(resourceId + "_" + attributeIds.get(i), false);
            }
        }
    }

    /**
     * Deletes the component monitors (their data and alerts too).
     */
    public static void deleteComponentMO(Vector<Long> childIds, String childMOType) {
        if (childIds == null || childIds.isEmpty()) {
            return;
        }
        // deleteMO takes the ids as strings, so the Long ids are converted first.
        Vector ids = new Vector();
        for (Long id : childIds) {
            ids.add(String.valueOf(id));
        }
        AMLog.debug("HostUtil : deleteComponentMO : " + childMOType + " monitors " + ids);
        // No parent id is passed here, unlike the deleteMODetails overload below, which passes the
        // host's id.
        DataCollectionControllerUtil.deleteMO(null, ids, true);
    }

    /**
     * As deleteMODetails(int, ArrayList); with deleteData the monitors go with their data and
     * alerts.
     */
    public static void deleteMODetails(int hostId, ArrayList aListMOId, boolean deleteData) {
        // Without deleteData, only the monitor rows and their mappings are removed.
        if (!deleteData) {
            deleteMODetails(hostId, aListMOId);
            return;
        }
        Vector ids = new Vector();
        // Even indexes hold the ids of the getMODetails id/name pairs; the names are skipped.
        for (int i = 0; aListMOId != null && i < aListMOId.size(); i += 2) {
            ids.add(String.valueOf(aListMOId.get(i)));
        }
        if (!ids.isEmpty()) {
            DataCollectionControllerUtil.deleteMO(String.valueOf(hostId), ids, true);
        }
    }

    public static void deleteMODetails(String hostId, ArrayList aListMOId, boolean deleteData) {
        deleteMODetails(Integer.parseInt(hostId), aListMOId, deleteData);
    }

    /**
     * As deleteMODetails(int, ArrayList, boolean), for the stale monitors of a component
     * (DiskIOStatics ...) of a monitor type; those two name them in the log.
     */
    public static void deleteMODetails(int hostId, ArrayList aListMOId, boolean deleteData, String component, String resourceType) {
        AMLog.debug("HostUtil : deleteMODetails : stale " + component + " monitors of " + hostId + " (" + resourceType + ") : " + aListMOId);
        deleteMODetails(hostId, aListMOId, deleteData);
    }

    /**
     * Applies "not running" to every process monitor of the host (its server is down).
     */
    public static void markAllProcessMonitorsAsDown(Integer resourceId, String resourceName, Long dcTime) {
        AMThresholdApplier apply = new AMThresholdApplier();
        // getChildMonitors returns an empty list on failure, so this loop then does nothing.
        for (String[] process : getChildMonitors(resourceId, "Process")) {
            // Each child gets the fixed attribute id 715 with value 0 at the poll time. The
            // message is built from the monitor's display name.
            apply.applyThreshold(Integer.parseInt(process[0]), 715, 0L, dcTime, FormatUtil.getString("am.webclient.host.processNotRunning.text", new String[] { process[1], "" }));
        }
    }

    /**
     * Applies "not running" to every service monitor of the host (its server is down).
     */
    public static void markAllWinServiceMonitorsAsDown(Integer resourceId, String resourceName, Long dcTime) {
        AMThresholdApplier apply = new AMThresholdApplier();
        for (String[] service : getChildMonitors(resourceId, "Service")) {
            // Same as the process case, with attribute id 731 and a message that does not name the
            // service.
            apply.applyThreshold(Integer.parseInt(service[0]), 731, 0L, dcTime, FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
        }
    }

    /**
     * Id and display name of the host's child monitors of the type.
     */
    private static ArrayList<String[]> getChildMonitors(int resourceId, String type) {
        ArrayList<String[]> children = new ArrayList<String[]>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // The inner join limits results to monitors mapped under this host. Each element is
            // {id, display name}, both as strings.
            ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject inner join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedObject.TYPE=?");
            ps.setInt(1, resourceId);
            ps.setString(2, type);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                children.add(new String[] { rs.getString(1), rs.getString(2) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return children;
    }

    /**
     * The number of processors given in the process output (a line naming processors with a
     * number); 1 when it gives none.
     */
    public static int getNumberOfProcessor(String resourceType, Vector processOutput) {
        // The first line that mentions "processor" in any case and has a positive first number
        // wins. A line whose first number is 0 is skipped, and the search goes on.
        for (int i = 0; processOutput != null && i < processOutput.size(); i++) {
            String line = String.valueOf(processOutput.get(i));
            if (line.toLowerCase().contains("processor")) {
                // Only the first run of digits on the line is used. Example: "2 processors online"
                // gives 2, and "Processor 0 of 4" is skipped because its first number is 0.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)").matcher(line);
                if (m.find() && Integer.parseInt(m.group(1)) > 0) {
                    return Integer.parseInt(m.group(1));
                }
            }
        }
        return 1;
    }

    /**
     * The host's disk ids by kind (AM_HOST_DRIVETYPE): NetworkMapped (type 2) and MountPoint (3).
     */
    public static HashMap<String, ArrayList<Integer>> getNetworkMappedAndMountPointDrivesId(int resourceId) {
        HashMap<String, ArrayList<Integer>> drives = new HashMap<String, ArrayList<Integer>>();
        // Both keys are present even when the host has no such drives, so callers can read them
        // without a null check.
        drives.put("NetworkMapped", new ArrayList<Integer>());
        drives.put("MountPoint", new ArrayList<Integer>());
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select DRIVEID,DRIVETYPE from AM_HOST_DRIVETYPE where HOSTID=?");
            ps.setInt(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // DRIVETYPE 2 goes to NetworkMapped, and every other value goes to MountPoint.
                drives.get(rs.getInt(2) == 2 ? "NetworkMapped" : "MountPoint").add(rs.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return drives;
    }

    /**
     * Clears the alerts of the removed disks (resource ids).
     */
    public static void removeDiskAlerts(ArrayList<String> diskIds) {
        for (String diskId : diskIds) {
            // A disk with no entry in the cache contributes nothing.
            HashSet<String> entities = AMCacheHandler.entitysAdded.get(diskId);
            // Iterates over a copy, so the loop is unaffected if clearing an alert changes the
            // cached set.
            for (String entity : entities == null ? new HashSet<String>() : new HashSet<String>(entities)) {
                FaultUtil.clearAlert(entity, false);
            }
        }
    }

    /**
     * "12.5k" gives "12500.0"; text that is not such a number comes back as it is.
     */
    public static String convertKToNumberAsString(String value) {
        try {
            // Only one trailing k or K is stripped, and any parsed number is multiplied by 1000.
            // Example: "3" gives "3000.0" as well. null or non-numeric text lands in the catch and
            // is returned unchanged.
            return String.valueOf(Double.parseDouble(value.trim().replaceAll("[kK]$", "")) * 1000);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * The process elapsed time stored by the last poll (AM_HOST_PROCESS_INSTANCE); -1 when none is.
     */
    public static long getPreviousElapsedTimeforProcess(int resourceId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // getTopNValues limits the query to one row for the database in use. The order by
            // DCTIME desc makes that row the newest.
            ps = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues("select ELAPSEDTIME from AM_HOST_PROCESS_INSTANCE where RESOURCEID=? order by DCTIME desc", 1));
            ps.setInt(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // The result is -1 both when no row exists and when the query fails.
                return rs.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return -1L;
    }

    /**
     * Tries a TCP connection to the port (5 s timeout): result "true" or "false", and the error
     * under message when it fails.
     */
    public static Properties testPort(String host, int port) {
        Properties result = new Properties();
        // try-with-resources closes the socket whether or not the connect succeeds.
        try (Socket socket = new Socket()) {
            // The 5000 ms timeout bounds only the connect. An unresolved host also throws here and
            // is reported as "false".
            socket.connect(new InetSocketAddress(host, port), 5000);
            result.setProperty("result", "true");
        } catch (Exception e) {
            result.setProperty("result", "false");
            // String.valueOf turns an exception without a message into the text "null".
            result.setProperty("message", String.valueOf(e.getMessage()));
        }
        return result;
    }

    /**
     * On Solaris the zone output (category Zone Server Utilization) is read with the memory
     * output: it is appended to the output of the memory categories.
     */
    public static void appendZoneDataToMemoryCategory(Properties catIdVsCmd, Hashtable outputs) {
        String zoneCmd = catIdVsCmd.getProperty("Zone Server Utilization");
        // outputs is keyed by the command text, so each category is first mapped to its command
        // and then to that command's output lines.
        Vector zoneOutput = zoneCmd == null ? null : (Vector) outputs.get(zoneCmd);
        if (zoneOutput == null || zoneOutput.isEmpty()) {
            return;
        }
        for (String category : new String[] { "Memory Utilization", "Memory Utilization-MB" }) {
            String memCmd = catIdVsCmd.getProperty(category);
            Vector memOutput = memCmd == null ? null : (Vector) outputs.get(memCmd);
            // Skips a memory category whose command is the zone command itself, so the zone output
            // is not appended to its own Vector. The memory output is changed in place.
            if (memOutput != null && memOutput != zoneOutput) {
                memOutput.addAll(zoneOutput);
            }
        }
    }
}
