package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.Site24X7Util;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.RUMUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.joor.Reflect;

public class DataCollectionControllerUtil {

    /**
     * Returns four properties: existingMonitorCount, hasReachedLimit, monLimitForCurrentLicense
     * and limitPercentile. limitPercentile is a fraction of the licensed limit and is reported as
     * a percent. With 50 permitted, 0.8 and 40 existing: 50 * 0.8 = 40 <= 40, so the result is
     * "true" and limitPercentile is "80.0".
     */
    public static Properties hasReachedLimit(double limitPercentile) {
        Properties toReturn = null;
        // This count is taken outside the try, so an exception here reaches the caller.
        int existingMonitorCount = PluginUtil.isOPMPlusElBasedLic() ? ((Integer) Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString())).intValue() : Constants.getNoofMonitors_withoutnatives();
        boolean hasReachedLimit = false;
        try {
            toReturn = new Properties();
            // A zero monitor count or a zero permitted limit never counts as reaching the limit.
            if (existingMonitorCount > 0 && FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > 0 && FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() * limitPercentile <= existingMonitorCount) {
                hasReachedLimit = true;
            }
        } catch (Exception exception) {
            AMLog.debug("DataCollectionControllerUtil :: hasReachedLimit() :: Exception while checking if the existing monitor count has reached a particular percentile of permitted limit in current license :: Error message - " + exception.getMessage());
        } finally {
            // Set in finally, so an exception inside the try still gives all four keys, with
            // hasReachedLimit left "false".
            toReturn.setProperty("existingMonitorCount", String.valueOf(existingMonitorCount));
            toReturn.setProperty("hasReachedLimit", String.valueOf(hasReachedLimit));
            toReturn.setProperty("monLimitForCurrentLicense", String.valueOf(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()));
            toReturn.setProperty("limitPercentile", String.valueOf(limitPercentile * 100));
        }
        return toReturn;
    }

    public static boolean isRUMDCAllowed() {
        try {
            FreeEditionDetails fed =FreeEditionDetails.getFreeEditionDetails();
            // A page view count of -1 always allows collection. Otherwise the count must be
            // strictly below the maximum, so reaching the maximum exactly blocks collection.
            if (RUMUtil.getPageViewsCount() == -1 || fed.getMaximumPageViewsAllowed() > RUMUtil.getPageViewsCount()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while checking also allows collection.
        return true;
    }


    /**
     * Builds an SQL IN clause with the values joined unquoted: RESOURCEID with [5, 7] gives
     * "RESOURCEID in (5,7)". A null or empty vector gives "RESOURCEID in (-10)", which keeps the
     * list non-empty so the SQL stays valid.
     */
    public static String getCondition(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column+ " in (");
        if (v != null && v.size() > 0) {
            for (int i=0; i < v.size(); i++){
                if (i + 1 == v.size()) {
                    sb.append(v.get(i) + ")");
                }
                else {
                    sb.append(v.get(i) + ",");
                }
            }
        }
        else {
            sb.append("-10)");
        }
        return sb.toString();
    }

    /**
     * Quoted form of getCondition. Single quotes inside values are doubled: [a, o'b] gives "col in
     * ('a','o''b')". A null or empty vector gives "col in (' ')".
     */
    public static String getConditionWithQuotes(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column+ " in ('");
        if (v != null && v.size() > 0) {
            for (int i=0; i < v.size(); i++){
                if (i + 1 == v.size()) {
                    sb.append(String.valueOf(v.get(i)).replaceAll("'", "''") + "')");
                }
                else {
                    sb.append(String.valueOf(v.get(i)).replaceAll("'", "''") + "','");
                }
            }
        }
        else {
            sb.append(" ')");
        }
        return sb.toString();
    }

    /**
     * Looks up a fixed table name first, then falls back to "AM_ARGS_" plus the type id. Returns
     * null when the type has neither. Keys are case-sensitive.
     */
    public static String getAuthenticationTableName(String typeName){
        Hashtable<String,String> h1 = getAuthenticationTables();
        String tableName = h1.get(typeName);
        if(tableName == null || tableName.length() == 0){
            String typeId = com.adventnet.appmanager.util.Constants.getTypeId(typeName);
            if(typeId != null && typeId.length() > 0 ){
                tableName = "AM_ARGS_"+ typeId;
            }
        }
        return tableName;
    }
    /**
     * Rebuilt on every call.
     */
    private static Hashtable getAuthenticationTables(){
        Hashtable to_return = new Hashtable();
        to_return.put("JDK1.5","AM_RESOURCECONFIG");
        to_return.put("WEBLOGIC-server","AM_RESOURCECONFIG");
        to_return.put("MSSQL-DB-server","AM_RESOURCECONFIG");
        to_return.put("SYBASE-DB-server","AM_RESOURCECONFIG");
        to_return.put("MYSQL-DB-server","AM_RESOURCECONFIG");
        to_return.put("DB2-server","AM_RESOURCECONFIG");
        to_return.put("WindowsNT","HostDetails");
        to_return.put("SUN","HostDetails");
        to_return.put("AIX","HostDetails");
        to_return.put("FreeBSD","HostDetails");
        to_return.put("Linux","HostDetails");
        to_return.put("Mac OS","HostDetails");
        to_return.put("Windows 2000","HostDetails");
        to_return.put("Windows 2003","HostDetails");
        to_return.put("Windows 2008","HostDetails");
        to_return.put("Windows XP","HostDetails");
        to_return.put("Windows Vista","HostDetails");
        to_return.put("Windows 7","HostDetails");
        to_return.put("Windows 8","HostDetails");
        to_return.put("Windows 10","HostDetails");
        to_return.put("Windows 2012","HostDetails");
        to_return.put("Windows 2016","HostDetails");
        to_return.put("Windows 11","HostDetails");
        to_return.put("Windows 2022","HostDetails");
        to_return.put("Windows 2019","HostDetails");
        to_return.put("Windows95","HostDetails");
        to_return.put("Windows","HostDetails");
        to_return.put("WindowsNT_Server","HostDetails");
        to_return.put("SUN PC","HostDetails");
        to_return.put("Sun Solaris","HostDetails");
        to_return.put("HP-UX","HostDetails");
        to_return.put(".Net","AM_RESOURCECONFIG");
        to_return.put("WLS-Cluster","AM_RESOURCECONFIG");
        to_return.put("snmp-node","HostDetails");
        to_return.put("Node","HostDetails");
        return to_return;
    }

    /**
     * Deletes the given ids under the parent id "000", and their alerts and events too.
     */
    public static boolean deleteChild(String... resourceid) {
        Vector childid = new Vector();
        for(int i=0;i<resourceid.length;i++){
            childid.add(resourceid[i]);
        }
        return deleteMO("000", childid, true);
    }
    /**
     * Deletes the given resources and everything keyed to them. Each step has its own try, so a
     * failure in one step does not stop the later ones; the result is true only if every guarded
     * step succeeded. Most table deletes are queued on one Statement and run together near the
     * end, after caches are cleared.
     */
    public static boolean deleteMO(String parentResId, Vector resIds, boolean deleteAlerts) {
        StringBuilder deleteMOprint = new StringBuilder("");
        String userName = EnterpriseUtil.isAdminServer ? "systemadmin_enterprise" : "";
        boolean toReturn = true;
        Statement s = null;
        boolean templateAudit=false;
        boolean deleteRowAlone = false;
        DBUtil.deleteBussinessViewCache();
        try {
            // If the Statement cannot be created, the method returns false before any delete runs.
            s = com.adventnet.appmanager.db.AMConnectionPool.getConnection().createStatement();
            resIds = AMSecurityUtil.getParsedVector(resIds, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // With no parent given, the ids themselves act as parents: a vector [101, 102] prints as
        // "[101, 102]" and becomes "101, 102". The split on "," leaves spaces, so every later use
        // trims each part.
        if(parentResId==null){
            if (resIds == null || resIds.size() <= 0) {
                return false;
            }
            String temp = resIds.toString();
            parentResId = temp.substring(1, temp.length() - 1);
        }
         List<String> parentResourceIdsList = Arrays.asList(parentResId.split(","));
        Vector<String> resNames = getResourceNameforResourceIDs(resIds);
        try {
            if(EnterpriseUtil.isAdminServer() && resIds != null && resIds.size() > 0) {
                String query = "delete from AM_HOST_CONFIG_INFO where "+getCondition("RESOURCEID",resIds);
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Alert and Event rows go in their own batch, run right away, before the event cache is
        // cleared and before RCA is re-applied below. The main delete batch is not run until much
        // later.
        if (deleteAlerts) {
            try {
                String resID_condition = getCondition("SOURCE",resIds);
                s.addBatch("delete from Alert where " + resID_condition);
                s.addBatch("delete from Event where " + resID_condition);
                s.executeBatch();
                s.clearBatch();
                deleteFromCache(resIds);
                


                for(String res:parentResourceIdsList){
                    long resLong = AMSecurityUtil.parseLong(res.trim());
                    // On the admin server, RCA is re-applied only for ids below
                    // EnterpriseUtil.RANGE. Elsewhere it is re-applied for every id.
                    if( !EnterpriseUtil.isAdminServer() || (EnterpriseUtil.isAdminServer() && resLong < EnterpriseUtil.RANGE)) {
                    // Finds every other parent that maps this id as a child, so those parents are
                    // recomputed without it. Rows where the id is its own parent are left out.
                    String parentsquery = "select PARENTRESOURCEID , PARENT_RESOURCEATTRIBUTEMAPPERID from  AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resLong+" and AM_RCAMAPPER.PARENTRESOURCEID !="+resLong+"";
                    ArrayList rcaMapperDet = DBUtil.getRows(parentsquery);
                    for (int i=0;i<rcaMapperDet.size();i++) {
                        java.util.ArrayList ids = (java.util.ArrayList)rcaMapperDet.get(i);
                        new AMRCAnalyser().applyRCA(Integer.parseInt((String)ids.get(0)),Integer.parseInt((String)ids.get(1)),System.currentTimeMillis(),true,false,2);
                    }
                    }   
                }

                ExecuteSDPTicketAction.closeTicketUsingRestApi(new ArrayList<String>(resIds),
                    FormatUtil.getString("am.webclient.action.ticket."+(DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state") ? "resolved" : "closed")+ ".msg",new String[] {FormatUtil.getString("am.webclient.fault.mondelete.txt")}), true);
            } catch (Exception e) {
                toReturn = false;
                e.printStackTrace();
            }
        }
        if(resIds != null && resIds.size() > 0) {
            Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("deleteResourceIds", new Object[]{resIds});
        }
        
        List<DeleteTable> delteTablesList = new ArrayList<>();

        Map<String, String> parResDelTableMap = getParResDelTablemapForResIdCriteria();
        if(parentResId != null && !"".equalsIgnoreCase(parentResId) && parResDelTableMap != null && parResDelTableMap.size() > 0) {
            delteTablesList.addAll(getDeleteTableList(parResDelTableMap, parentResId));
        }
        
        Map<String, String> resDelTableMapForResIdCri = getResDeltableMapForResIdCriteria(deleteAlerts);
        if(resIds != null && resIds.size() > 0 && resDelTableMapForResIdCri != null && resDelTableMapForResIdCri.size() > 0) {
            String temp = resIds.toString();
            temp = temp.substring(1, temp.length() - 1);
            delteTablesList.addAll(getDeleteTableList(resDelTableMapForResIdCri, temp));
        }

        Map<String, String> resDelTableMapForResNameCri = getResDeltableMapForResNameCriteria();
        if(resNames != null && resNames.size() > 0 && resDelTableMapForResNameCri != null && resDelTableMapForResNameCri.size() > 0) {
            String temp = resNames.toString();
            temp = temp.substring(1, temp.length() - 1);
            AMLog.info("DataCollectionControllerUtil.deleteMO() v2 vals : "+temp);
            delteTablesList.addAll(getDeleteTableList(resDelTableMapForResNameCri, temp));
        }
        if(delteTablesList != null && !delteTablesList.isEmpty()) {
            for(DeleteTable delTable : delteTablesList) {
                try {
                    String query = delTable.getDeleteQuery();
                    // Queries that touch the threshold or action mapper tables mark the delete as
                    // one that may need a template audit.
                    if(query.contains("AM_ATTRIBUTETHRESHOLDMAPPER") || query.contains("AM_ATTRIBUTEACTIONMAPPER")) {
                        templateAudit = true;
                    }
                    s.addBatch(query);
                } catch (Exception e) {
                    toReturn = false;
                    e.printStackTrace();
                }
            }
        }

        try {
            String templateAuditKey = MyThreadLocal.getTemplateAuditKey();
            // The audit runs only when the thread was marked with "deleteRowByUser" and a mapper
            // table is in the batch; both flags are checked again in the loop below.
            if("deleteRowByUser".equalsIgnoreCase(templateAuditKey)){
                deleteRowAlone = true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        ADMUtil admutilObj = new ADMUtil();
        Set<Object> distinctResIDs = new HashSet<Object>();
        distinctResIDs.addAll(resIds);
        for (Object resourceID : distinctResIDs){
            String resType = DBUtil.getResourceType(resourceID.toString());
            // When several ids are deleted at once, the parent's own entry is left out of the
            // deletion log if its type is unknown or ADMUtil resolves a base type for it. equals
            // only matches when the id object is a String equal to parentResId.
            if (parentResId.equals(resourceID) && (distinctResIDs.size() > 1) && ((resType == null) || (admutilObj.getBaseTypeID(resType) != -1))) {
                continue;
            }
            if(deleteMOprint.length()>0){
            deleteMOprint.append("\n");
        }
        deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(resourceID.toString(),userName,true));
    }

        for (Object resourceId : resIds) {
            AnomalyAPIImpl.getInstance().deleteAnomaly(Long.parseLong(resourceId.toString()),true);
            if (templateAudit && deleteRowAlone) {
                int parentIDforChildMO = DBUtil.getParentIdForChildMo(Integer.parseInt(resourceId.toString()));
                ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(Integer.parseInt(resourceId.toString()), parentIDforChildMO, false);
            }
            if (!deleteAlerts) {
                AMCacheHandler.removeThresholdConfigurationForResourceId(String.valueOf(resourceId));
            }
        }
        for(String res:parentResourceIdsList){
            res = res.trim();
            try {
                DependentDeviceUtil.getInstance().removeDependentDeviceOnMODeletion(res);
            } catch (Exception e) {
                toReturn = false;
                e.printStackTrace();
            }
            
            try {
                DataCollectionComponent.removeComponent(res);
            } catch (Exception exc) {
                toReturn = false;
                exc.printStackTrace();
            }
            try {
                Site24X7Util.removeDataFromCache(res);
            } catch (Exception exc) {
                toReturn = false;
                exc.printStackTrace();
            }
            try {
                    DBUtil.removeConfigDataForResIdFromCache(res);
            } catch (Exception exc) {
                toReturn = false;
                exc.printStackTrace();
            }   
        }
        try {
            // The queued deletes run only here, after the per-parent caches have been cleared. The
            // Statement is closed whatever happens in this step.
            s.executeBatch();
            if (EnterpriseUtil.isManagedServer()){
                EnterpriseUtil.handleDeletionInAAM((String[])resIds.toArray(new String[resIds.size()]));
            }
        } catch (SQLException e) {
            toReturn = false;
            e.printStackTrace();
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        try{
        // Managed and unmanaged node sets and category counts are reloaded after the batch, so
        // they no longer include the deleted rows.
        setUnmanaged_nodes(getUnManagedNodes());
        setManaged_nodes(getManagedNodes());
        Constants.refreshSAMCategoryCount();
        AMCacheHandler.removeSuppressAlertsCache(parentResId, resIds);
        }
        catch(Exception exc1){
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED NODES");
            exc1.printStackTrace();
        }
        if (!(deleteMOprint.length() <= 0)) {
            AMLog.logDeleteMO(deleteMOprint);
    }
        return toReturn;
    }

    /**
     * Clears cached events and threshold configuration for every attribute of the given resources.
     * The cache keys take the form resourceid_attributeid, for example "10001_702".
     */
    public static void deleteFromCache(Vector<String> v){
        AMLog.debug("Modified HashMap before Deletion----->"+AMCacheHandler.events.size());
        // Returning early also avoids building a query with the "-10" placeholder list.
        if (v.isEmpty()) {
            AMLog.debug("DataCollectionControllerUtil | deleteFromCache | Resourceid vector empty hence returning ");
            return;
        }
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,ATTRIBUTEID FROM AM_ManagedObject,AM_ATTRIBUTES WHERE "+getCondition("AM_ManagedObject.RESOURCEID",v)+" AND AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
            while(rs.next()) {
                String entity = rs.getString("RESOURCEID")+"_"+rs.getString("ATTRIBUTEID");
                FaultUtil.deleteEventFromCache(entity);
                AMCacheHandler.removeThresholdConfiguration(entity);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("Modified HashMap after Deletion----->" + AMCacheHandler.events.size());
    }

    private static boolean availabilityUnderMaintenance = false;
    private static boolean healthUnderMaintenance = false;
    private static boolean alertsUnderMaintenance = false;

    public static void changeAvailabilityUpUnderMaintenance(boolean b) {
        availabilityUnderMaintenance = b;
    }

    public static boolean getAvailabilityUnderMaintenance(){
        return availabilityUnderMaintenance;
    }

    public static boolean getHealthUnderMaintenance() {
        return healthUnderMaintenance;
    }

    public static boolean getAlertsClearUnderMaintenance() {
        return alertsUnderMaintenance;
    }

    public static void changeHealthClearUnderMaintenance(boolean b) {
        healthUnderMaintenance = b;
    }
    
    public static void changeAlertsClearUnderMaintenance(boolean b) {
        alertsUnderMaintenance = b;
    }
    
    /**
     * Passes 0 as the attribute id and 0 as the collection time.
     */
    public static boolean underMaintenance(int resid) {
        return underMaintenance(resid+"",0,0);
    }
    
    
    
    // Returns "true" as soon as one child monitor of the group is under maintenance
    public static String getMGUnderMaintenance(String haid){
    AMConnectionPool.getInstance();
        ResultSet rs1Mian = null;
        // Quotes in haid are doubled before it goes into the query.
        String rs1Query = "select CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID='"+String.valueOf(haid).replace("'", "''")+"' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in "+Constants.resourceTypes ;
        String monraoff = "false";
        try {
            rs1Mian = AMConnectionPool.executeQueryStmt(rs1Query);
            while(rs1Mian.next()){
                if(underMaintenance(rs1Mian.getString("CHILDID"))){
                    monraoff = "true";
                    return monraoff;
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // A query error reports "false".
            return monraoff;
        } finally {
            AMConnectionPool.closeResultSet(rs1Mian);
        }
        return monraoff;
    }
    /**
     * With no row for the resource, timestamp stays -1 and type stays 0. The first message is then
     * the plain type text and the second is just ".". A suppress type other than 0 selects the
     * suppress text.
     */
    public static String getTimeandTypeforUnmanaged(String resourceid,boolean role){
        ResultSet rs1Mian = null;
        long timestamp = -1;
        String message1=null;
        String message2=null;
        int type=0;
        String rs1Query = "select timestamp , suppresstype from AM_UNMANAGEDNODES where resid='"+AMSecurityUtil.parseLong(resourceid)+"'";
        try {
            Object[] params = null;
            rs1Mian = AMConnectionPool.executeQueryStmt(rs1Query);
            if(rs1Mian.next()){
                timestamp = AMSecurityUtil.parseLong(rs1Mian.getString("timestamp"));
                type = Integer.parseInt(rs1Mian.getString("suppresstype"));
            }
            params=new Object[]{new Date(timestamp).toString()};
            message1 = (type==0? FormatUtil.getString("am.webclient.unmanaged.message.text.type") : FormatUtil.getString("am.webclient.unmanaged.message.text.type.supress"));
             message2 = (timestamp > 0) ? FormatUtil.getString("am.webclient.unmanaged.message.text.timestamp",params)  : ".";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs1Mian);
        }
        return message1+message2;
    }

    public static boolean underMaintenance(int resid, int attributeid, long collectiontime) {
        return underMaintenance(resid+"",attributeid,collectiontime);
    }
    
    public static boolean underMaintenance(String resourceid) {
        return underMaintenance(resourceid,0,0);
    }


    /**
     * Reloads the availability flag from global config. If several rows match, the last one wins.
     * If no row matches, the current value is kept.
     */
    public static void updateAvailabilityStatusUnderMaintenance(){
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt(("select * from AM_GLOBALCONFIG where NAME='availability.up.under.maintenance'"));
            while(rs.next()) {
                availabilityUnderMaintenance = rs.getBoolean("VALUE");
            }
        } catch(Exception e) {
            rs = null;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Reads the value by the first column, which must hold the config name. A name with no row
     * keeps its current flag value.
     */
    public static void updateHealthUnderMaintenance() {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt(("select * from AM_GLOBALCONFIG where NAME in ('health.clear.under.maintenance', 'alerts.clear.under.maintenance')"));
            while(rs.next()) {
                if ("health.clear.under.maintenance".equals(rs.getString(1))) {
                    healthUnderMaintenance = rs.getBoolean("VALUE");
                }
                else if ("alerts.clear.under.maintenance".equals(rs.getString(1))) {
                    alertsUnderMaintenance = rs.getBoolean("VALUE");
                }
            }
        } catch(Exception e) {
            rs = null;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

}
