package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FaultUtil
{

    static AMConnectionPool cp;
    
     /**
      * Replaces each "$CUSTOM_<displayname>" token with the latest value of that column for the
      * child resource. For example, "$CUSTOM_Status" becomes "Up" when the Status column holds
      * "Up". HashMap order is unspecified, so when one column name is a prefix of another, the
      * longer token may be partly replaced first.
      */
     private static String replaceCustomTagValues(String replacedValues, String resourceId)
    {
        HashMap<String, String> customTagValues = getChildMOColumnValues(resourceId);
        String dollarValue = "";
        for (Map.Entry<String, String> entry : customTagValues.entrySet())
        {
            dollarValue = "$CUSTOM_" + entry.getKey();

            if (replacedValues.contains(dollarValue))
            {
                replacedValues = FormatUtil.findReplace(replacedValues, dollarValue, entry.getValue());
            }
        }
        return replacedValues;
    }

    /**
     * Returns column display names mapped to their latest values for a child row of a Query,
     * Script or custom monitor. The map is empty for any other monitor type and when any lookup or
     * query throws.
     */
    private static HashMap<String, String> getChildMOColumnValues(String childResId)
    {
        PreparedStatement ps1 = null;
        ResultSet rs1 = null;
        PreparedStatement ps2 = null;
        ResultSet rs2 = null;
        HashMap<String, String> result = new HashMap<String, String>();
        String tableNameForNumericAttributes = "";
        String tableNameForStringAttributes = "";
        try
        {
            long parentResId = DBUtil.getParentIdForChildMo(Integer.parseInt(childResId));
            String monitorType = DBUtil.getMonitorTypeforResourceID((int)parentResId);
            if ("QueryMonitor".equals(monitorType))
            {
                // Query monitors keep per-monitor tables suffixed with the parent resource id.
                // Script monitors share one table pair, and custom monitors use tables suffixed
                // with their type id.
                tableNameForNumericAttributes = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + parentResId;
                tableNameForStringAttributes = "AM_CAM_COLUMNAR_DATA_" + parentResId;
            }
            else if ("Script Monitor".equals(monitorType))
            {
                tableNameForNumericAttributes = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
                tableNameForStringAttributes = "AM_CAM_COLUMNAR_DATA";
            }
            else if (DBUtil.isCustomMonitor(monitorType))
            {
                // If no type row is found this is 0, and the tables resolve to the "_0" names.
                long typeID = getCustomMonitorsTypeID(parentResId);
                tableNameForNumericAttributes = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + typeID;
                tableNameForStringAttributes = "AM_CAM_COLUMNAR_DATA_" + typeID;
            }
            else
            {
                return result;
            }
            String query1 = "select DISPLAYNAME,VALUE from " + tableNameForNumericAttributes
                    + " inner join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=" + tableNameForNumericAttributes + ".ATTRIBUTEID"
                    + " where RESID = ? "
                    + "AND COLLECTIONTIME in (select max(COLLECTIONTIME) from AM_ManagedObjectData where RESID = ? )";

            ps1 = AMConnectionPool.getPreparedStatement(query1);
            ps1.setLong(1, Long.parseLong(childResId));
            ps1.setLong(2, parentResId);
            rs1 = ps1.executeQuery();
            while (rs1.next())
            {
                String displayname = rs1.getString("DISPLAYNAME");
                String value = rs1.getString("VALUE");
                result.put(displayname, value);
            }
            // String columns are read after numeric ones, so a display name present in both tables
            // keeps the string value.
            String query2 = "select DISPLAYNAME,VALUE from " + tableNameForStringAttributes
                    + " inner join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=" + tableNameForStringAttributes + ".ATTRIBUTEID"
                    + " where ROWID = ? "
                    + "AND COLLECTIONTIME in (select max(COLLECTIONTIME) from AM_ManagedObjectData where RESID = ? )";
            ps2 = AMConnectionPool.getPreparedStatement(query2);
            ps2.setLong(1, Long.parseLong(childResId));
            ps2.setLong(2, parentResId);

            rs2 = ps2.executeQuery();
            while (rs2.next())
            {
                String displayname = rs2.getString("DISPLAYNAME");
                String value = rs2.getString("VALUE");
                result.put(displayname, value);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            AMLog.debug("FaultUtil :: getChildMOColumnValues() :: Error occurred in this method. Error message is : " + ex.getMessage());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
            AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
        }
        return result;
    }

    /**
     * Returns the TYPEID of a user-created custom type based on "Script Monitor" for the parent.
     * It returns 0 when no row matches or on error, and the last row wins if several match.
     */
    private static long getCustomMonitorsTypeID(long parentResId)
    {
        long typeId = 0l;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
        	ps = AMConnectionPool.getPreparedStatement("select TYPEID from AM_MONITOR_TYPES mt, AM_ManagedObject mo "
                    + "where mo.TYPE=mt.TYPENAME and mt.BASETYPE='Script Monitor' and mt.AMCREATED='NO' and mo.RESOURCEID = ?");
        	ps.setLong(1, parentResId);
			rs=ps.executeQuery();
            while (rs.next())
            {
                typeId = rs.getLong("TYPEID");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logActionInfo("FaultUtil :: getCustomMonitorsTypeID() - Error occurred in this method. Error message is : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return typeId;
    }

    /**
     * Builds the parent chain of resourceId as text, e.g. "Group -> Monitor", with separate chains
     * joined by " , ". Recursion stops past level 10, so a cyclic or very deep parent mapping ends
     * after at most 11 levels. Any SQL error gives whatever was collected so far, possibly empty.
     */
    private static StringBuilder getGroupHeirarchy(String resourceId, String monitorName, StringBuilder hierarchy, int level)
    {
        StringBuilder toReturn = new StringBuilder();
        ResultSet rs = null;
        String queryToGetParents = "select PARENTID,DISPLAYNAME,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject "
                + "WHERE PARENTID=RESOURCEID and PARENTID <> CHILDID and CHILDID=" + resourceId;
        try
        {
            // Worked example: monitor "M" whose only parent is HAI group "G" with no parents. The
            // first call builds "M", prepends " -> " to get " -> M", then recurses with "G" and
            // returns "G -> M".
            StringBuilder currentHierarchy = new StringBuilder(monitorName).append(hierarchy);
            if (level > 10)
            {
                return currentHierarchy;
            }
            rs = AMConnectionPool.executeQueryStmt(queryToGetParents, true);//No I18n
            if (!rs.isBeforeFirst())
            {
                // A node with no parents returns its own accumulated text. A node with parents
                // returns only the joined results of its parents.
                return currentHierarchy;
            }
            // An empty name means the level adds no text, so no extra arrow is inserted for it.
            if (!monitorName.equals(""))
            {
                currentHierarchy.insert(0, " -> ");
            }
            while (rs.next())
            {
                try
                {
                    String parentId = String.valueOf(rs.getLong("PARENTID"));
                    String name = rs.getString("DISPLAYNAME");
                    String type = rs.getString("TYPE");
                    // Only parents of type "HAI" contribute a display name; other parent types are
                    // walked through silently.
                    if (!type.equals("HAI"))
                    {
                        name = "";
                    }
                    StringBuilder parentInfo = getGroupHeirarchy(parentId, name, currentHierarchy, level + 1);
                    if (!toReturn.toString().equals(""))
                    {
                        toReturn.append(" , ");
                    }
                    toReturn.append(parentInfo);

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }

        return toReturn;
    }

    /*
     * deleteAction(String actionID)
     * deletes the specified action from DB
     * argument(s) : ID of the action to be deleted
     * return : void
     */
    public static void deleteAction(String actionID) throws Exception {
        String actionid;
        try {
            // Round-tripping through Long keeps only a plain numeric id in the SQL built below,
            // e.g. "007" becomes "7". Non-numeric input is logged and the method returns without
            // deleting anything.
            actionid = String.valueOf(Long.parseLong(actionID));
        } catch (Exception e) {
            AMLog.debug("FaultUtil: deleteAction invoked with wrong actionID: " + actionID + ". Error Message reveived: " + e.getMessage());
            e.printStackTrace();
            return;
        }
        String query = "select TYPE from AM_ACTIONPROFILE where ID = " + actionid;
        int type;
        ResultSet seltypequery = cp.executeQueryStmt(query);
        ResultSet typeresult = seltypequery;
        // When no profile row exists, nothing is deleted.
        if (typeresult.next()) {
            type = typeresult.getInt(1);
            deleteActionForType(actionid, type);
        }
        AMConnectionPool.closeStatement(seltypequery);
    }

    public static void deleteActionForType(String actionID, int actionType) throws Exception {
        try {
            // Failure to remove predefined-action rows is only logged; the rest of the deletion
            // still runs.
            String deletePreDefinedThresholdsQuery = new StringBuilder("delete from AM_PredefinedAction where ACTIONID='").append(actionID).append("'").toString();
            cp.executeUpdateStmt(deletePreDefinedThresholdsQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("delete actionID==" + actionID + "actionType" + actionType);
        // The DELETE operation on the profile is built before any per-type table rows are removed.
        ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(Long.parseLong(actionID), ActionProfile.ProfileBuilder.OPERATION.DELETE);
        profileBuilder.build();
        // Attribute mappings are removed for every type, including types not listed in the switch.
        String deletequery = "delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = " + actionID;
        cp.executeUpdateStmt(deletequery);
        switch (actionType) {
            case 1: deletequery = "delete from AM_EMAILACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                // Detach the deleted e-mail action from MBean operation actions that referenced it
                String query = "select EMAIL_ACTION_ID from AM_MBEANOPERATIONACTION where EMAIL_ACTION_ID=" + actionID;
                ResultSet typeresult = null;
                try {
                    ResultSet seltypequery = cp.executeQueryStmt(query);
                    typeresult = seltypequery;
                    if (typeresult.next()) {
                        cp.executeUpdateStmt("update AM_MBEANOPERATIONACTION set EMAIL_ACTION_ID=0 where EMAIL_ACTION_ID=" + actionID);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (typeresult != null) {
                            AMConnectionPool.closeStatement(typeresult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2: deletequery = "delete from AM_SMSACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 3: deletequery = "delete from AM_SERVERCMDACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 4:
                deleteMBeanOperationAction(actionID);
                break;
            case 5: deletequery = "delete from AM_SMSMODEMACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 6:
            case 25:
                ticketActionCleanUp(actionID);
                break;
            // Has no break: execution continues into case 19, case 28 and then the AM_JREACTIONS
            // delete. So for type 17, ticketActionCleanUp runs three times and the ticket close
            // call runs twice.
            case 17: {
                ticketActionCleanUp(actionID);
                final ArrayList<String> actionsList = new ArrayList<String>();
                actionsList.add(actionID);
                String resolvedOrClosed = 
                        DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state")?"resolved":"closed";
                final String remarks = FormatUtil.getString("am.webclient.action.ticket."+resolvedOrClosed+".msg",new String[]{getString("am.webclient.fault.ticketaction.delete.txt")});
                ExecuteSDPTicketAction.closeTicketUsingRestApi(actionsList, remarks, false, true);
            }
            // Also falls through to case 28 and the AM_JREACTIONS delete.
            case 19: {
                ticketActionCleanUp(actionID);
                final ArrayList<String> actionsList = new ArrayList<String>();
                actionsList.add(actionID);
                String resolvedOrClosed = 
                        DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state")?"resolved":"closed";
                final String remarks = FormatUtil.getString("am.webclient.action.ticket."+resolvedOrClosed+".msg",new String[]{getString("am.webclient.fault.ticketaction.delete.txt")});
                ExecuteSDPTicketAction.closeTicketUsingRestApi(actionsList, remarks, false, true);
            }
            // Falls through to the AM_JREACTIONS delete shared with types 7 to 9.
            case 28:
                ticketActionCleanUp(actionID);
            case 7:
            case 8:
            case 9:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case  10: deletequery = "delete from AM_QUERYACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 11: deletequery = "delete from AM_V1_TRAPACTION where ID=" + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 12: deletequery = "delete from AM_V2_TRAPACTION where ID=" + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 13: deletequery = "delete from AM_V3_TRAPACTION where ID=" + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 14:
            case 15:
            case 16:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 20: deletequery = "delete from AM_SMSGATEWAYACTION where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            //Added for Slack Integration
            case 21:
                deletequery = "DELETE FROM AM_SLACK_ACTION WHERE ID = " + actionID; //NO I18N
                cp.executeUpdateStmt(deletequery);
                break;
            case 22:
            case 23:
            case 24:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 26:
            case 27:
            case 101:
            case 102:
            case 103:
            case 201:
            case 202:
            case 203:
            case 601:
            case 602:
            case 603:
            case 701:
            case 702:
            case 703:
            case 801:
            case 802:
            case 803:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 501:
                deletequery = "DELETE FROM AM_RESTAPI_ACTION WHERE ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            case 850:
            case 851:
            case 852:
            	deletequery = "delete from AM_JREACTIONS where ID = " + actionID;
                cp.executeUpdateStmt(deletequery);
                break;
            default:
                break;
        }
    }

    public static void deleteThresholds(String thresholdID) throws Exception {
        // If parsing fails, thresholdId stays -1 and every later statement is built with -1.
        Long thresholdId = -1L;
        try {
            thresholdId = AMSecurityUtil.parseLong(thresholdID);
            String deletePreDefinedThresholdsQuery = new StringBuilder("delete from AM_PredefinedThreshold where THRESHOLDCONFIGURATIONID='").append(thresholdId).append("'").toString();
            cp.executeUpdateStmt(deletePreDefinedThresholdsQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String query = "delete from AM_THRESHOLDCONFIG where ID = " + thresholdId;
        cp.executeUpdateStmt(query);
        query = "delete from AM_PATTERNMATCHERCONFIG where ID = " + thresholdId;
        cp.executeUpdateStmt(query);
        query = "delete from AM_FLOAT_THRESHOLDCONFIG where ID = " + thresholdId;
        cp.executeUpdateStmt(query);
        String selectquery = "select ID , ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID=" + thresholdId;
        try {
            ResultSet configuredresources = AMConnectionPool.getInstance().executeQueryStmt(selectquery);
            while (configuredresources.next()) {
                int resourceID = configuredresources.getInt(1);
                int attributeID = configuredresources.getInt(2);
                String entity = String.valueOf(resourceID) + "_" + String.valueOf(attributeID);//No I18N                    
                // Alerts, adaptive models and consecutive-poll data are cleared per resource and
                // attribute pair before the mappings that list those pairs are deleted.
                deleteAlertsForEntity(entity);
                ThresholdAssociationUtil.deleteMLModelForAdaptiveIfExists(resourceID, attributeID);
                String deleteconsecdataquery = "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID = " + configuredresources.getInt(1) + " and ATTRIBUTEID=" + configuredresources.getInt(2);
                cp.executeUpdateStmt(deleteconsecdataquery);
            }
        	 AMConnectionPool.closeStatement(configuredresources);
            String deletethresholdquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID = " + thresholdId;
            cp.executeUpdateStmt(deletethresholdquery);
        } catch (Exception e) {
            e.printStackTrace();
        }
       // Integer.parseInt on the raw string throws for non-numeric input, after the deletes above
       // have already run.
       boolean isAdaptive= AMAdaptiveThresholdApplier.isAdaptiveProfile(Integer.parseInt(thresholdID));
        if(isAdaptive){
        	AMAdaptiveThresholdApplier.deleteAdaptive(Integer.parseInt(thresholdID));
        }
        // Repeated outside the try so the mapper rows are removed even if the block above threw
        // before reaching its own delete.
        String deletethresholdquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID = " + thresholdId;
        cp.executeUpdateStmt(deletethresholdquery);
        String deleteTemplateThreshold = "delete from AM_TEMPLATE_THRESHOLD_ASSOCIATION where THRESHOLDID=" + thresholdId;
        cp.executeUpdateStmt(deleteTemplateThreshold);
        // Trap listeners whose TRAPSEVERITY equals this threshold id are reset to severity 1.
        String updateQuery = "update AM_TRAPLISTENERCONFIG set TRAPSEVERITY = 1 where TRAPSEVERITY = " + thresholdId;
        cp.executeUpdateStmt(updateQuery);
        // The cached profile is dropped last, after all database rows are gone.
        AMCacheHandler.deleteThresholdProfile(thresholdID);
    }

}
