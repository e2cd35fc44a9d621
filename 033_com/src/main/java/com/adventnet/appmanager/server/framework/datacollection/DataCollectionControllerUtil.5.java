package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DataCollectionControllerUtil {

    /**
     * For the given resource, get all its corresponding child resources.
     * And for the resource and each child, clear the alerts raised on their attributes.
     * @param resourceid - Parent resource for which dependent alerts should be cleared.
     */
    public static void clearAllDependatantAlerts(String resourceid) {
        try {

            Vector<String> childIds = new Vector<String>();

            ParentChildRelationalUtil.getAllChildwithParentMonitors(childIds, String.valueOf(resourceid));
            // The parent is appended after its children are collected, so its own attribute alerts
            // are cleared along with theirs.
            childIds.add(resourceid); //To clear the entity too.

            /*Map with Key as Entity of Alert, Value as Attribute display name and its Resource name*/
            Map<String, HashMap<String, String>> entityList = getEntityList(childIds);
            /*Loop over Map and Clear*/

            for (Map.Entry<String, HashMap<String, String>> entry : entityList.entrySet()) {

                String entity = entry.getKey();
                HashMap<String, String> entValues = entry.getValue();
                // The stored display name is itself passed through getString before it is used in
                // the message.
                String displayName = FormatUtil.getString(entValues.get("DISPLAYNAME"));
                String resourceName = entValues.get("RESOURCENAME");

                FaultUtil.clearAlert(entity, true, "", FormatUtil.getString("am.fault.maintenance.alertcleared.attributes.text", new String[]{displayName, resourceName}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get all alert entities whose source is one of the given resources.
     * return The Map of entity with their Display Name, Resource Name.
     */
    public static Map<String, HashMap<String, String>>  getEntityList(Vector<String> resIds) {

        Map<String, HashMap<String, String>> entityList = new HashMap<String, HashMap<String, String>>();
        ResultSet rs = null;
        List<Long> resIdsList = new ArrayList<>();
        for (String resId : resIds) {
            // A non-numeric id throws here, outside the try. The caller's catch then swallows it,
            // and no alert is cleared.
            resIdsList.add(Long.parseLong(resId));
        }

        try {
            // CATEGORY is compared as text, so ATTRIBUTEID is cast to varchar. The IN list is
            // built from the parsed numeric ids.
            rs = AMConnectionPool.executeQueryStmt("SELECT ENTITY, DISPLAYNAME, SOURCE from Alert inner join AM_ATTRIBUTES attr on Alert.CATEGORY =CAST( attr.ATTRIBUTEID AS varchar) where SOURCE IN "+DBUtil.getInConditonQueryfromListLong(resIdsList));
            while (rs.next()) {
                HashMap<String, String> details = new HashMap<String, String>();
                details.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));

                details.put("RESOURCENAME", DBUtil.getResourceNameFromId(rs.getString("SOURCE")));
                // An entity returned more than once keeps only the details of its last row.
                entityList.put(rs.getString("ENTITY"), details);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }

        return entityList;
    }

    private static ArrayList maintenanceTable;
    private static Hashtable messageTable;
    private static boolean islocked;

    // Reloads the ids of resources that have a maintenance task mapped to them.
    public static void updateMaintenanceTable() {

        islocked = true;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt("select distinct(RESOURCEID) from AM_TASKIDRESOURCEIDMAPPER");
            // The list is cleared only after the query returns. If the query fails, the previous
            // ids stay. If reading fails midway, a partial list remains.
            maintenanceTable.clear();
            while (rs.next()) {
                maintenanceTable.add(rs.getString(1));
            }
        } catch (Exception e) {
            rs = null;
            e.printStackTrace();
        } finally {
            // This runs in finally, so the flag is reset even when the reload fails.
            islocked = false;
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /*Builds the maintenance tooltip message, with start and end time, for a monitorgroup's symbol.*/
    public static String getMaintenanceMessageForMG(String resourceid) {
        String message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.msg");
        try {
            if (resourceid != null) {
                // Resources without an entry keep the default message, because the time lookup
                // needs the entry to exist.
                if (messageTable.containsKey(resourceid)) {
                    String temp = getMaintenanceStartAndEndTime(resourceid);
                    String time[] = temp.split(";");
                    message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.txt", new String[]{time[0], time[1]});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /*Builds the maintenance tooltip message, with start and end time, for a resource's symbol.*/
    public static String getMaintenanceMessage(String resourceid) {
        String message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagetxt");
        try {
            if (resourceid != null) {
                if (messageTable.containsKey(resourceid)) {
                    String temp = getMaintenanceStartAndEndTime(resourceid);
                    String time[] = temp.split(";");
                    message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagemsg", new String[]{time[0], time[1]});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    // Returns "<start>;<end>" of the resource's maintenance, each followed by its time zone when known.
    public static String getMaintenanceStartAndEndTime(String resourceid) {
        Hashtable h = new Hashtable();
        h = (Hashtable) messageTable.get(resourceid);
        // Only the start time has a time-zone-adjusted override. The end time is always the stored
        // EndTime.
        Long startTime = ((Long) h.get("StartTime"));
        if (h.containsKey("StartTimeInSelectedTimezone")) {
            startTime = (Long) h.get("StartTimeInSelectedTimezone");
        }
        // The date uses MEDIUM style and the time uses SHORT style, in the default locale.
        String starttime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(startTime));
        String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date((Long) h.get("EndTime")));
        String timezone = (String) h.get("TimeZone");
        // A stored text "null" counts as no time zone.
        if (timezone != null && !timezone.equalsIgnoreCase("null")) {
            starttime = starttime.concat(",").concat(timezone);
            endtime = endtime.concat(",").concat(timezone);
        }
        // Callers split on ";". Index 0 is the start and 1 is the end, each optionally followed by
        // ",<timezone>".
        return starttime.concat(";").concat(endtime);
    }
}
