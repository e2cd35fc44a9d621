package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class FaultUtil {
    public static void applyRCAForMonitorsSnapshot() {
        // Each attribute ID pairs with the resource ID at the same index, so both arrays must keep
        // the same length and order. Even indexes are applied with attrType 1 and odd ones with 2.
        // For example, index 0 runs ("1","7000",1) and index 1 runs ("1","7001",2), so each
        // resource needs its two attributes in adjacent slots.
        String attributeIDs[]={"7000","7001","7010","7011","7020","7021","7030","7031","7040","7041","7050","7051","7070","7071","3700","3701"};
        String resourceIDs[]={"1","1","2","2","3","3","4","4","5","5","6","6","7","7","9","9"};
        int momresourceid = Constants.getMOMMonitorId();
        for(int i=0;i<resourceIDs.length;i++){
           int attrType;
           if(i%2==1){
               attrType = 2;
           }else{
               attrType=1;
           }
           new AMRCAnalyser().applyRCA(Integer.parseInt(resourceIDs[i]),Integer.parseInt(attributeIDs[i]),System.currentTimeMillis(),true,true,attrType);
        }
        // -1 means there is no MOM monitor ID, so its two attributes are skipped.
        if(momresourceid !=-1){
            new AMRCAnalyser().applyRCA(momresourceid,7052,System.currentTimeMillis(),true,true,1);
            new AMRCAnalyser().applyRCA(momresourceid,7053,System.currentTimeMillis(),true,true,2);
        }
        try{
            // This block and the one below each have their own try, so a missing or non-numeric
            // value for one key doesn't stop the other. If the value is null, the check passes and
            // parseInt throws, and the exception is caught here.
            if(!"".trim().equalsIgnoreCase(DBUtil.getGlobalConfigValue("virtualmonitorsresourceid"))){
                int virtualresourceid = Integer.parseInt(DBUtil.getGlobalConfigValue("virtualmonitorsresourceid"));
                new AMRCAnalyser().applyRCA(virtualresourceid,9500,System.currentTimeMillis(),true,true,1);
                new AMRCAnalyser().applyRCA(virtualresourceid,9501,System.currentTimeMillis(),true,true,2);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            if(!"".trim().equalsIgnoreCase(DBUtil.getGlobalConfigValue("cloudappsresourceid"))){
                int cloudresourceid = Integer.parseInt(DBUtil.getGlobalConfigValue("cloudappsresourceid"));
                new AMRCAnalyser().applyRCA(cloudresourceid,9630,System.currentTimeMillis(),true,true,1);
                new AMRCAnalyser().applyRCA(cloudresourceid,9631,System.currentTimeMillis(),true,true,2);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void applyRCAForAdminMonitorGroup() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = AMConnectionPool.getConnection().createStatement();
            // Only HAI groups with IDs below EnterpriseUtil.RANGE are selected.
            String selectMGQuery = "select RESOURCEID as RESID from AM_ManagedObject where TYPE='HAI' and AM_ManagedObject.RESOURCEID <" + EnterpriseUtil.RANGE;
            rs = stmt.executeQuery(selectMGQuery);
            while (rs.next()) {
                String resId = rs.getString("RESID");
                // Customer and site IDs share the HAI type but are excluded from RCA.
                if (!DBUtil.isCustId(resId) && !DBUtil.isSiteId(resId)) {
                    new AMRCAnalyser().applyRCA(Integer.parseInt(resId), 17, System.currentTimeMillis(), true, true, 1);
                    new AMRCAnalyser().applyRCA(Integer.parseInt(resId), 18, System.currentTimeMillis(), true, true, 2);
                } else {
                    AMLog.debug("[FaultUtil][applyRCAForAdminMonitorGroup] This is a Customer / Site. Hence RCA will not be applied");
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                // Closing the Statement also closes its ResultSet under JDBC, so the rs close
                // after it is a repeat.
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    public static void applyRCAForExtProdDeviceAssociatedMonitorGroups(ArrayList<Integer> list) {
        try {
            // An exception from any group, including unboxing a null element, ends the loop, and
            // the remaining groups get no RCA.
            for (int haid : list) {
                new AMRCAnalyser().applyRCA(haid, 17, System.currentTimeMillis(), true, true, 1);
                new AMRCAnalyser().applyRCA(haid, 18, System.currentTimeMillis(), true, true, 2);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    public static void applyRCAForExtProdDeviceAssociatedMonitorGroups() {
        try {
            new AMConnectionPool();
            String selectMGQuery = "select DISTINCT(PARENTID) as HAID from AM_PARENTCHILDMAPPER, AM_AssociatedExtDevices, AM_ManagedObject where AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI'";
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectMGQuery);
            ArrayList<Integer> haiList = new ArrayList<Integer>();
            while (rs.next()) {
                int haid = Integer.parseInt(rs.getString("HAID"));
                // On an admin server only IDs below RANGE are kept; on any other server every
                // group is kept.
                if ((EnterpriseUtil.isAdminServer() && haid < EnterpriseUtil.RANGE) || (!EnterpriseUtil.isAdminServer())) {
                    haiList.add(haid);
                }
            }
            applyRCAForExtProdDeviceAssociatedMonitorGroups(haiList);
            AMConnectionPool.closeStatement(rs);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    public static String getString(String i18nKey) {
        return FormatUtil.getString(i18nKey);
    }
    public static String getString(String i18nKey, Object[] replaceableParams) {
        return FormatUtil.getString(i18nKey, replaceableParams);
    }
    public static Properties getMonitorName(ArrayList resList) {
        return getMonitorName(resList, false);
    }
    /**
     * Gets the monitor names of the given resources.
     * The "_actionstatus" entries are kept only when getActionStatus is true.
     */
    public static Properties getMonitorName(ArrayList resList,boolean getHostNameAndIp,boolean getActionStatus) {
        Properties resName=new Properties();
        try{
         resName = getMonitorName(resList,getHostNameAndIp);
        // When action status is wanted, the full map is returned with its "<id>_actionstatus"
        // entries. Otherwise those keys are collected first and removed afterwards, because
        // removing through the map while walking its keySet iterator would fail.
        if(getActionStatus) return resName;
          ArrayList  toremove=new ArrayList();
        Set monitorSet = resName.keySet();
        Iterator MonitorItr = monitorSet.iterator();
        while (MonitorItr.hasNext()) {
           String monitorId = (String) MonitorItr.next();
           // Any key containing "actionstatus" is removed, not only ones ending with
           // "_actionstatus".
           if (monitorId.indexOf("actionstatus") != -1) {
               toremove.add(monitorId);
           }
        }

        for (int i=0;toremove!=null && i<toremove.size();i++) {
            String key=(String)toremove.get(i);
            resName.remove(key);
        }

         }catch(Exception ex){
             ex.printStackTrace();
         }
        return resName;
    }
    public static Properties getMonitorName(ArrayList resList,boolean getHostNameAndIp) {

        Properties resName=new Properties();
        Map hostNameAdnIp = new HashMap();
        try{

            new AMConnectionPool();
            String monitorName="";
            String resIdList="-1";
            // This sorts the caller's list in place, so every element must be a String; the casts
            // below depend on it. The order is lexicographic, not numeric: ["7","12"] becomes
            // ["12","7"], giving resIdList "12,7". After sorting, resList.get(0) is the entry that
            // decides the branch taken below.
            Collections.sort(resList);
            for(int i=0;i<resList.size();i++){
                // "-1" marks an empty list: the first ID replaces it and later IDs are appended
                // with commas. An empty resList leaves it at "-1".
                if(resIdList.equals("-1"))
                resIdList=(String)resList.get(i);
                else
                    resIdList+=","+(String)resList.get(i);
            }
            String firstQuery = "select  AM_ManagedObject.RESOURCEID resId,  AM_ManagedObject.TYPE as type, AM_ManagedObject.DISPLAYNAME disName," +
                    "AM_ManagedObject.RESOURCENAME resName,AM_ManagedObject.ACTIONSTATUS as actionstatus " +
                    "  from AM_ManagedObject where RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resIdList) + ") order by RESOURCEID";
            ResultSet firstLevel = AMConnectionPool.executeQueryStmt(firstQuery);
            Properties childMonitorInfoProp = new Properties();
            String sqldbmChildResType = null;
            while (firstLevel.next()) {
                String resId = firstLevel.getString("resId");
                String displayName = firstLevel.getString("disName");
                ArrayList childMonitorInfoList = new ArrayList();
                childMonitorInfoList.add(firstLevel.getString("type"));
                sqldbmChildResType = firstLevel.getString("type");
                childMonitorInfoList.add(displayName);
                childMonitorInfoList.add(firstLevel.getString("resName"));
                childMonitorInfoList.add(firstLevel.getString("actionstatus"));
                childMonitorInfoProp.put(resId, childMonitorInfoList);
                resName.put(resId, displayName);
                resName.put(resId+"_actionstatus",firstLevel.getString("actionstatus"));

            }
            AMConnectionPool.closeStatement(firstLevel);

            // The type of the first sorted resource decides the path for the whole list. HAI
            // returns display names only, and a monitor-level type returns without walking
            // parents. The lookup also needs that first ID to be present in the first query's
            // result.
            if (childMonitorInfoProp.size() > 0) {
                ArrayList childMonInfoList = (ArrayList) childMonitorInfoProp.get(resList.get(0));
                String resourceType = (String) childMonInfoList.get(0);
                if (resourceType.equalsIgnoreCase("HAI")) {
                    return resName;
                } else if (isMonitorLevelResource(resourceType)) {
                    if (getHostNameAndIp) {
                        for (int i = 0; i < resList.size(); i++) {
                            childMonInfoList = (ArrayList) childMonitorInfoProp.get(resList.get(i));
                            String displayName = (String) childMonInfoList.get(1);
                            String resourceName = (String) childMonInfoList.get(2);
                            String actionstatus = (String) childMonInfoList.get(3);
                            String resourceId = (String)resList.get(i);
                            // Under a resource ID this stores a Properties holding HOSTNAME,
                            // HOSTIP and the ID mapped to its name, where other paths store a
                            // plain String. Readers of the result must handle both value types.
                            hostNameAdnIp = getHostNameAndIp(resourceType, resourceName, resourceId);
                            hostNameAdnIp.put(resList.get(i),displayName);
                            resName.put(resList.get(i), hostNameAdnIp);
                            resName.put(resList.get(i) + "_actionstatus", actionstatus);
                        }
                    }
                    return resName;
                }
            }
            Properties childIdParent1Prop = new Properties();
            if (childMonitorInfoProp.size() > 0) {

                for (int i = 0; i < resList.size(); i++) {
                    long childResId;
                    try {
                        // IDs that are not numeric are skipped for the parent lookup. Only a
                        // parsed long is concatenated into the SQL.
                        childResId = Long.parseLong(String.valueOf(resList.get(i)).trim());
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    String secondQuery = "select AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.ACTIONSTATUS as actionstatus  from AM_ManagedObject,AM_PARENTCHILDMAPPER " +
                            "where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID="+childResId;
                    // host child monitors of an SQL Manager setup are named after the mapped SQL server
                    if((Constants.sqlManager) && (sqldbmChildResType.equals("Disk")|| sqldbmChildResType.equals("Services")||sqldbmChildResType.equals("Process")||sqldbmChildResType.toLowerCase().startsWith("netinterface")||sqldbmChildResType.toLowerCase().startsWith("windows"))){
                     secondQuery="select AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.ACTIONSTATUS as actionstatus,AM2.DISPLAYNAME as SQLDISPLAYNAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID join SQLDBM_SQL_HOST_MAPPING on SQLDBM_SQL_HOST_MAPPING.HOSTID=AM_ManagedObject.RESOURCEID join AM_ManagedObject AM2 on AM2.RESOURCEID= SQLDBM_SQL_HOST_MAPPING.SQLID where AM_PARENTCHILDMAPPER.CHILDID="+childResId;
                    }
                     ResultSet secondLevel=AMConnectionPool.executeQueryStmt(secondQuery);

                    // When a child has several parent rows, the last row overwrites both the
                    // parent info and the name. Names take the form "Parent --> Child ( Type ) ".
                    while(secondLevel.next()){
                        ArrayList parentLevel1List = new ArrayList();
                        String resourceId = (String)resList.get(i);
                        String firstDisName=(String)resName.get(resourceId);
                        parentLevel1List.add(secondLevel.getString("RESOURCEID"));
                        parentLevel1List.add(secondLevel.getString("TYPE"));
                        parentLevel1List.add(secondLevel.getString("RESOURCENAME"));
                        parentLevel1List.add(secondLevel.getString("DISPLAYNAME"));
                        parentLevel1List.add(secondLevel.getString("actionstatus"));
                        childIdParent1Prop.put((String)resourceId,parentLevel1List);
                        ArrayList childMonitorInfo = (ArrayList)childMonitorInfoProp.get(resourceId);
                        String childDisplayName = (String)childMonitorInfo.get(1);
                        String childDisplayType = (String)childMonitorInfo.get(0);
                        // Script Monitor and QueryMonitor parents, and child types ending in
                        // "_ROW", drop the trailing type.
                        if(secondLevel.getString("TYPE").trim().equals("Script Monitor") || secondLevel.getString("TYPE").trim().equals("QueryMonitor") || childDisplayType.trim().endsWith("_ROW")){
                            monitorName=secondLevel.getString("DISPLAYNAME") + " --> " + childDisplayName;
                        }else{
                            monitorName=secondLevel.getString("DISPLAYNAME") + " --> " + childDisplayName + " ( " + childDisplayType + " ) ";
                        }
                        // The SQLDISPLAYNAME column exists only in the SQL host mapping query
                        // chosen above, so reading it depends on that query having been used for
                        // this row.
                        if((Constants.sqlManager) && (childDisplayType.equals("Disk")|| childDisplayType.equals("Services")||childDisplayType.equals("Process")||childDisplayType.toLowerCase().startsWith("netinterface")||childDisplayType.toLowerCase().startsWith("windows"))){
                            monitorName=secondLevel.getString("SQLDISPLAYNAME") + " --> " + childDisplayName + " ( " + childDisplayType + " ) ";

                           }



                        resName.put(resourceId, monitorName);
                    }
                    AMConnectionPool.closeStatement(secondLevel);
                }

                // The parent type of the first sorted resource decides whether the walk stops at
                // the second level.
                if (childIdParent1Prop.size() > 0) {
                    ArrayList parentLevel1List = (ArrayList) childIdParent1Prop.get(resList.get(0));
                    String monitorType = (String) parentLevel1List.get(1);
                    if (isMonitorLevelResource(monitorType)) {
                        if (getHostNameAndIp) {
                            for (int i = 0; i < resList.size(); i++) {
                                String childId = (String) resList.get(i);
                                ArrayList monitorlevel1Info = (ArrayList) childIdParent1Prop.get(childId);
                                String firstParentRscName = (String) monitorlevel1Info.get(2);
                                String firstParentRscId = (String) monitorlevel1Info.get(0);
                                String resourcetype = (String) monitorlevel1Info.get(1);
                                String actionstatus = (String) monitorlevel1Info.get(4);
                                hostNameAdnIp =  getHostNameAndIp(resourcetype, firstParentRscName, firstParentRscId);
                                hostNameAdnIp.put(childId, monitorName);
                                resName.put(childId, hostNameAdnIp);
                                resName.put(childId + "_actionstatus", actionstatus);

                            }
                        }
                        return resName;
                    }
                }
            }
            // The third level prefixes the grandparent's display name to the second-level name.
            // For example, "Group --> Parent --> Child ( Type ) ". Every listed ID must have a
            // second-level entry here.
            if (childIdParent1Prop.size() > 0) {

                for (int i = 0; i < resList.size(); i++) {
                    String childId = (String) resList.get(i);
                    ArrayList parentlevel1List = (ArrayList) childIdParent1Prop.get(resList.get(i));
                    // The parent ID is parsed to a Long before it is concatenated into the SQL.
                    Long firstParentId = Long.valueOf(String.valueOf(parentlevel1List.get(0)));
                    String thirdQuery = "select AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.ACTIONSTATUS as actionstatus from AM_ManagedObject,AM_PARENTCHILDMAPPER where " +
                            "AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=" + firstParentId;
                    ResultSet thirdLevel = AMConnectionPool.executeQueryStmt(thirdQuery);
                    while (thirdLevel.next()) {
                        String secondLevelMonName = (String) resName.get(childId);
                        monitorName = thirdLevel.getString("DISPLAYNAME") + " --> " + secondLevelMonName;
                        String actionstatus = thirdLevel.getString("actionstatus");
                        if (getHostNameAndIp) {
                            String resourcetype = thirdLevel.getString("TYPE");
                            String resourceName = thirdLevel.getString("RESOURCENAME");
                            String resourceId = thirdLevel.getString("RESOURCEID");
                            hostNameAdnIp = getHostNameAndIp(resourcetype, resourceName, resourceId);
                            resName.put(childId + "_actionstatus", actionstatus);
                            hostNameAdnIp.put(childId, monitorName);
                            resName.put(childId, hostNameAdnIp);
                        } else {
                            resName.put(childId, monitorName);
                            resName.put(childId + "_actionstatus", actionstatus);
                        }
                    }
                    AMConnectionPool.closeStatement(thirdLevel);
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return resName;
    }

     /**
      * This returns a Properties that is possibly empty and, when found, holds HOSTNAME and
      * HOSTIP. Each branch below chooses its own source for these values.
      */
     private static Properties getHostNameAndIp(String resourcetype,String resourceName,String resourceId) {
         new AMConnectionPool();
            Properties hostNameAndIp = new Properties() ;
         String hostIpQuery = "";
         // server monitors keep their host details in CollectData, the others in InetService
         if (resourcetype.toLowerCase().indexOf("windows") != -1 || resourcetype.equals("Node")  || resourcetype.equals("Linux") || resourcetype.equals("SUN") || resourcetype.equals("SUN PC") || resourcetype.equals("AIX") || resourcetype.equals("AS400/iSeries") || resourcetype.equals("HP-UX") || resourcetype.equals("HP-TRU64") || resourcetype.equals("FreeBSD") || resourcetype.equals("Mac OS") || resourcetype.toLowerCase().indexOf("novell") != -1) {
                hostIpQuery = "select CollectData.RESOURCENAME as targetName,CollectData.TARGETADDRESS as targetAddress from CollectData where CollectData.RESOURCENAME=?";
          } else {
               // The resource ID passes through getLongArrayasString before being placed in the IN
               // list.
               hostIpQuery = "select InetService.TARGETNAME as targetName, InetService.TARGETADDRESS as targetAddress from AM_ManagedObject ,InetService where  InetService.NAME=AM_ManagedObject.RESOURCENAME and  AM_ManagedObject.RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resourceId) + ")";
          }
         if (resourcetype != null && (resourcetype.indexOf("VMWare ESX/ESXi") != -1 || ConfMonitorConfiguration.getInstance().isConfMonitor(resourcetype))) {
              try {
                     String confHostName = ConfMonitorUtil.getHostName(resourcetype, resourceId);
                     // The name is resolved once to its host name and then again to an address. A
                     // lookup failure is caught and leaves the map empty.
                     confHostName = InetAddress.getByName(confHostName).getHostName();
                     String confHostIp = InetAddress.getByName(confHostName).getHostAddress();
                     hostNameAndIp.put("HOSTNAME",confHostName);
                     hostNameAndIp.put("HOSTIP",confHostIp);
               } catch (Exception ex) {
                   ex.printStackTrace();
               }
          } else if ((resourcetype != null && (resourcetype.indexOf("Script Monitor") != -1||resourcetype.toLowerCase().indexOf("file") != -1||resourcetype.toLowerCase().indexOf("directory") != -1)) || (DBUtil.isCustomMonitor(resourcetype))) {
              String hostName = getHostNameForScriptMonitors(resourceId);
                  // An empty or null host name leaves the returned map empty.
                  if(hostName != null && !hostName.equals(""))
                  hostNameAndIp = getResolvedHostDetails(hostName);
                  else
                  AMLog.debug("FaultUtil:getHostNameAndIp:ForScriptMonitors: HOSTNAME not found");
          } else if("SAP-CCMS".equals(resourcetype)){
            ResultSet hostNameIp=null;
            PreparedStatement ps=null;
              try{
                  ps = AMConnectionPool.getPreparedStatement("SELECT HOST FROM AM_SAP_Config WHERE RESOURCEID = ?");
                  // A resource ID that is not numeric fails here; the error is caught and no host
                  // details are added.
                  ps.setLong(1,Long.parseLong(resourceId));
                  hostNameIp = AMConnectionPool.executeQuery(ps);
                  if(hostNameIp.next()){
                      hostNameAndIp = getResolvedHostDetails(hostNameIp.getString("HOST"));
                  }
              }catch(Exception exc){
                  exc.printStackTrace();
              }finally{
                  AMConnectionPool.closeResultSetandPrepStmt(hostNameIp,ps);
              }
          } else {
              ResultSet hostNameIp=null;
              PreparedStatement ps=null;
              try{
                  ps = AMConnectionPool.getPreparedStatement(hostIpQuery);
                  // Only the CollectData query carries a placeholder, so the resource name is
                  // bound just for that one.
                  if(hostIpQuery.endsWith("?")){
                      ps.setString(1,resourceName);
                  }
                  hostNameIp = AMConnectionPool.executeQuery(ps);
                  // Only the first matching row is used; with no rows the map stays empty.
                  if(hostNameIp.next()){
                      hostNameAndIp.put("HOSTNAME",hostNameIp.getString("targetName"));
                      hostNameAndIp.put("HOSTIP",hostNameIp.getString("targetAddress"));
                  }
              }catch(Exception exc){
                  exc.printStackTrace();
              }finally{
                  AMConnectionPool.closeResultSetandPrepStmt(hostNameIp,ps);
              }
         }
         AMLog.debug("#FaultUtil:getHostNameAndIp: "+hostNameAndIp);
        return hostNameAndIp;
    }

}
