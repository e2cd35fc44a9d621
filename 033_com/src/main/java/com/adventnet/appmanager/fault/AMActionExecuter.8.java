package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.apm.pns.AMPushNotificationManager;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class AMActionExecuter {

    private static Hashtable executeMBeanOperationAction(int actionID, Hashtable result,
                                                         String[] selectedValues) throws SQLException {
        String query = "select AM_ACTIONPROFILE.NAME,AM_CAM_DC_GROUPS.RESOURCEID,AM_CAM_DC_GROUPS.GROUPNAME," +
                "AM_MBEANOPERATIONACTION.OPERATIONNAME,AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_ManagedObject.TYPE " +
                "from " +
                "AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_MBEANOPERATIONACTION " +
                "where " +
                "AM_ACTIONPROFILE.ID =" + actionID + " AND " +
                "AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and " +
                "AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and " +
                "AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID";
        String actionName = null;
        int resourceID = 0;
        String mBeanName = null;
        String operationName = null;
        int argsCount = 0;
        String resType = null;
        Object[] argValuesArr = null;
        String[] argTypesArr = null;
        ResultSet actionResult = null;
        try {
            actionResult = AMConnectionPool.executeQueryStmt(query);
            // When no action row matches actionID, result is returned as passed in, with no
            // "success" key set.
            if (actionResult.next()) {
                actionName = actionResult.getString(1);
                resourceID = actionResult.getInt(2);
                mBeanName = actionResult.getString(3);
                operationName = actionResult.getString(4);
                argsCount = actionResult.getInt(5);
                resType = actionResult.getString(6);
                result.put("mBeanName", mBeanName);
                result.put("operationName", operationName);
                result.put("argsCount", String.valueOf(argsCount));
                if (argsCount > 0) {
                    ResultSet argResult = null;
                    try {
                        // Rows are ordered by ARGINDEX so that argValuesArr and argTypesArr line
                        // up with the operation's parameter order, position for position.
                        String operationDetailsQuery =
                                "SELECT ARGINDEX,ARGTYPE,VALUE FROM " +
                                "AM_MBEANOPERATIONACTION,AM_MBEANOPERATIONACTION_ARGDETAILS,AM_MBEANOPERATIONACTION_ARGVALUES " +
                                "WHERE " +
                                "AM_MBEANOPERATIONACTION.ID=AM_MBEANOPERATIONACTION_ARGDETAILS.AM_MBEANOPERATIONACTIONID  AND " +
                                "AM_MBEANOPERATIONACTION_ARGDETAILS.ARG_ID=AM_MBEANOPERATIONACTION_ARGVALUES.ARG_ID AND " +
                                "AM_MBEANOPERATIONACTION.ID='" + actionID + "' order by ARGINDEX";
                        AMLog.logActionInfo("operationDetailsQuery======" + operationDetailsQuery);
                        argResult = AMConnectionPool.executeQueryStmt(operationDetailsQuery);
                        ArrayList argValues = null;
                        ArrayList argTypes = null;
                        while (argResult.next()) {
                            if (argValues == null) {
                                argValues = new ArrayList();
                            }
                            if (argTypes == null) {
                                argTypes = new ArrayList();
                            }

                            int argIndex = argResult.getInt(1);
                            String argType = argResult.getString(2);
                            Object value = null;
                            if (selectedValues == null) {
                                value = argResult.getString(3);
                            } else {
                                // ARGINDEX is 1-based, so caller-supplied values map by position:
                                // ARGINDEX 1 reads selectedValues[0]. When selectedValues is
                                // given, the stored VALUE column is ignored.
                                value = selectedValues[argIndex - 1];
                            }
                            // The stored text "null" stands for a Java null argument.
                            if (value.equals("null")) {
                                value = null;
                            }
                            // Dollar tags are replaced before the type conversion below, so a tag
                            // can supply the text of a number or boolean.
                            if (result.get("replacevalues") != null) {
                                value = FaultUtil.replaceAllDollarTags((String) value,
                                        (HashMap) result.get("replacevalues"));
                            }
                            // Only the listed wrapper and primitive names are converted. Any other
                            // type name keeps its value as a String. For primitives,
                            // int.class.toString() is "int", so the passed type name stays the
                            // primitive name.
                            if (argType.equals("java.lang.Boolean")) {
                                value = new Boolean((String) value);
                            } else if (argType.equals("boolean")) {
                                argType = boolean.class.toString();
                                value = new Boolean((String) value);
                            } else if (argType.equals("java.lang.Integer")) {
                                value = new Integer((String) value);
                            } else if (argType.equals("int")) {
                                argType = int.class.toString();
                                value = new Integer((String) value);
                            } else if (argType.equals("java.lang.Long")) {
                                value = new Long((String) value);
                            } else if (argType.equals("long")) {
                                argType = long.class.toString();
                                value = new Long((String) value);
                            } else if (argType.equals("java.lang.Double")) {
                                value = new Double((String) value);
                            } else if (argType.equals("double")) {
                                argType = double.class.toString();
                                value = new Double((String) value);
                            } else if (argType.equals("java.lang.Float")) {
                                value = new Float((String) value);
                            } else if (argType.equals("float")) {
                                argType = float.class.toString();
                                value = new Float((String) value);
                            }
                            argValues.add(value);
                            argTypes.add(argType);
                        }
                        // The arrays stay null when argsCount is 0 or no argument rows exist, so
                        // the operation is invoked with null args and types.
                        if (argValues != null) {
                            argValuesArr = new Object[argValues.size()];
                            argTypesArr = new String[argTypes.size()];
                            for (int i = 0; i < argValues.size(); i++) {
                                argValuesArr[i] = argValues.get(i);
                                argTypesArr[i] = (String) argTypes.get(i);
                            }
                        }
                    } catch (NumberFormatException nex) {
                        result.put("success", "false");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanparsingerror") + nex.getMessage());
                        return result;
                    } finally {
                        AMConnectionPool.closeResultSet(argResult);
                    }
                }
                String className = "com.adventnet.appmanager.cam.CAMJMXUtil";
                // The utility class is chosen by the monitor type and loaded by name. Only
                // "JMX1.2-MX4J-RMI" uses the jmx12 variant.
                if (resType.equals("JMX1.2-MX4J-RMI")) {
                    className = "com.adventnet.appmanager.cam.jmx12.CAMJMX12Util";
                }
                Object retVal = null;
                try {
                    // Any exception from loading the class or invoking the operation becomes
                    // success "false", with the operation name in the message.
                    retVal = ((CAMJMXUtilInterface) Class.forName(className).newInstance()).invokeMBeansOperations(resourceID, mBeanName, operationName, argValuesArr, argTypesArr);
                    AMLog.logActionInfo("FAULT -->Executing mbean operation .." + actionName + " and .." + result);
                    if (retVal != null) {
                        retVal = FormatUtil.getString("am.webclient.testaction.mbeanvalueretrurn") + retVal;
                    } else {
                        retVal = FormatUtil.getString("am.webclient.testaction.mbeanretrunvoid");
                    }
                    result.put("success", "true");
                    result.put("message", retVal);
                } catch (Exception ee) {
                    result.put("success", "false");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanexception") + operationName + " - " + ee.getMessage());
                    return result;
                }
                AMLog.logActionInfo("FAULT -->Executing mbean operation .." + actionName + " and .." + result);
                result.put("success", "true");
            }
            return result;
        } finally {
            AMConnectionPool.closeResultSet(actionResult);
        }
    }


    /**
     * Empty fields are dropped by StringTokenizer, e.g. "a,,b" gives {"a","b"}. A null fromDB
     * throws.
     */
    private static String[] getArray(String fromDB) {
        StringTokenizer tokenizer = new StringTokenizer(fromDB, ",");
        String[] varbinds = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreElements()) {
            String oneToken = tokenizer.nextToken();
            varbinds[i] = oneToken;
            i++;
        }
        return varbinds;
    }


    public static void executePNSAction(int resID, int attributeID, int previousSeverity, int severity, String message, long alertModTime) {
        boolean isPnsEnabled = AMPushNotificationManager.isPNSEnabled();
        if(isPnsEnabled) {
            boolean isHealthAttr = FaultUtil.isHealthId(String.valueOf(attributeID));
            boolean isMGHealthAttr = (attributeID == 18);
            AMLog.logActionInfo("AMActionExecuter : executePNSAction - "+
                    "Pushnotifications Enabled for ResourceID : "+resID+
                    ", attributeID : "+attributeID +
                    " ### isHealthAttr:"+isHealthAttr+
                    ", ### isMGHealthAttr:"+isMGHealthAttr +
                    " ### previous severity:"+previousSeverity+
                    ", current severity:"+severity+", alertModTime : "+alertModTime+
                    " and Message :"+message);
            // A notification goes out only when severity changed, except for health attributes and
            // attribute 18, which notify on every call.
            if(isHealthAttr || isMGHealthAttr || previousSeverity != severity) {
                try {
                    List<String> usersToBeNotified = getEligibleUsers(resID+"", AMPushNotificationManager.getNotificationEnabledUsers());
                    if(usersToBeNotified.size() > 0) {
                        try {
                            // "<br>" becomes a newline and list tags are stripped. The display
                            // name is then prefixed, e.g. "web1:Health is critical". If any step
                            // throws, the message is sent as formatted so far.
                            message = FormatUtil.removeListTags(FormatUtil.replaceStringBySpecifiedString(message, "<br>", "\n", 0));
                            try{
                                String resName = DBUtil.getDisplaynameforResourceID(String.valueOf(resID));
                                message = (resName.isEmpty()) ? message : resName +":"+ message;
                            }catch (Exception e){
                                e.printStackTrace();
                                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Exception in getting resourcename for resid: "+resID+". Error Message :"+e.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification message to be sent for resID : "+resID+
                                ", attributeID : "+attributeID+", previousSeverity : "+previousSeverity+
                                ", severity : "+severity+", alertModTime : "+alertModTime+
                                ", Message :"+message+" and Users : "+usersToBeNotified+
                                ". [Available Users for receiving notification : "+AMPushNotificationManager.getNotificationEnabledUsers()+"]");
                        AMPushNotificationManager.sendPushNotifications(resID+"", severity+"", message, AMAttributesCache.isHealthAttribute(attributeID), usersToBeNotified);
                    } else {
                        AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification no eligible usersToBeNotified for resID : "+resID+
                                ", attributeID : "+attributeID+", previousSeverity : "+previousSeverity+
                                ", severity : "+severity+", alertModTime : "+alertModTime+
                                ", Message :"+message+" and available users for receiving notification : "+AMPushNotificationManager.getNotificationEnabledUsers());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void escalateAlarmToOpm(Alert alert) {
        // The category and source must be numeric strings. Both parses run outside the try, so a
        // bad value propagates to the caller.
        long attributeID = Long.parseLong(alert.getCategory());
        if(!AttributesGlobalCache.isHealthId(attributeID) && !AttributesGlobalCache.isAvailabilityId(attributeID)) {
            AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: This attribute is not a health / availability attribute: "+attributeID);
            return;
        }
        int severity = alert.getSeverity();
        int resourceId = Integer.parseInt(alert.getSource());
        String message = alert.getMessage();
        boolean isState = false;
        if(AttributesGlobalCache.isAvailabilityId(attributeID)) {
            isState = true;
        }
        try {
            String opSeverity = String.valueOf(severity);
            // Severity 4 is sent as "3" or "2" depending on the global setting. Every other
            // severity is sent unchanged.
            if(severity == 4) {
                opSeverity = DBUtil.getGlobalConfigValueasBoolean("Push_alerts_to_opm_as_attention") ? "3" : "2";
            }
            // Availability attributes update the resource state. Health attributes are posted as
            // events instead.
            if(isState) {
                try {
                    Properties props = new Properties();
                    props.put("RESOURCEID",alert.getSource());
                    props.put("STATE",opSeverity);
                    UnifiedMOHandler updateMoState = new UnifiedMOHandler("update",props);
                    updateMoState.start();
                } catch (Exception e) {
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: resourceId : "+resourceId+" | Exception while syncing state severity due to " +e.getMessage());
                    e.printStackTrace();
                }
            } else {
                message = getRCAMessagePlainText(message);
                String entity = "APM_" + alert.getEntity();
                String alarmCode = "APM_"+resourceId;
                String urlString = "/apmplugin/api/json/events/addEvent";

                // The auth token is loaded only when none is held yet. A stale token is handled by
                // the retry below.
                if(RequestUtil.opm_authtoken == null) {
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: "+" entity : " + entity + " | Authtoken is null, proceeding to take it from OPM DB");
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                }

                Properties props = new Properties();
                // Source and alarmCode are both "APM_" plus the resource ID, e.g. "APM_10000031".
                props.setProperty("source", alarmCode);
                props.setProperty("severity",opSeverity);
                props.setProperty("message",message);
                props.setProperty("entity",entity);
                props.setProperty("alarmCode",alarmCode);
                props.setProperty("pollID", String.valueOf(resourceId));
                props.setProperty("eventType", "Applications_Alarm");

                AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: Alarm Details :: "+props.toString());
                String connResponse = RequestUtil.getURLResponse(urlString,props);
                AMLog.logActionInfo("AMActionExecutor: EscalateAlarmToOPM: " +connResponse);

                // It means the authtoken is changed. So regenerating a new authtoken and retrying the failed alarm.
                if(connResponse != null && connResponse.indexOf("Authentication failed") != -1) {
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: Retrying after regenerating AuthToken. Alarm Details :: "+urlString);
                    connResponse = RequestUtil.getURLResponse(urlString,props);
                    AMLog.logActionInfo("AMActionExecutor :: EscalateAlarmToOPM :: Retrying after regenerating AuthToken. Response: "+connResponse);
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: resourceId : "+resourceId+" | Exception due to "+ex.getMessage());
        }
    }

    /**
     * Returns the host a monitor runs on, resolved by monitor type. Returns null when no lookup
     * finds a row, except for Script Monitor.
     */
    public static String getHost(int resId, String resName, String type)
    {
        String parentHost = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        if (type.equals("directory") || type.equals("file")) {
            String fileDirQuery = "select amo.RESOURCEID,fdir.SERVERSITE from AM_ManagedObject amo join AM_FILEDIR fdir on amo.RESOURCEID=fdir.RESOURCEID "+
                    " join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=amo.TYPE where amo.RESOURCEID="+resId;
            ArrayList<ArrayList> rows = DBUtil.getRows(fileDirQuery);

            if(rows != null && rows.size() > 0){
                String hostType = (String)rows.get(0).get(1);
                // SERVERSITE "1" means the file or directory is checked on this server. Otherwise
                // the first mapped script host is used.
                if(hostType.equals("1")){
                    parentHost = "localhost";
                }else{
                    String remoteFileQuery = "select HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_SCRIPTHOST_MAPPER where AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID and AM_SCRIPTHOST_MAPPER.SCRIPTID="+resId+
                            " union select m.RESOURCENAME from AM_ManagedObject m, AM_SCRIPTHOST_MAPPER smap,HostDetails h where m.resourceid=smap.HOSTID and h.RESOURCENAME=m.RESOURCENAME "+
                            "and h.COMPONENTNAME='HOST' and smap.SCRIPTID="+resId;
                    ArrayList<ArrayList> remoteHost = DBUtil.getRows(remoteFileQuery);
                    if(remoteHost != null && remoteHost.size() > 0){
                        parentHost = (String)remoteHost.get(0).get(0);
                    }
                }
            }
            return parentHost;
        }else if(type.equals("SSLCertificateMonitor")){
            parentHost=resName;
            return parentHost;
        }
        // check the monitored through column for inside and outside Application monitors
        List<String> associateMoType = Arrays.asList(new String[]{"UrlMonitor","UrlSeq", "RBM", "RBMUR"});
        // These types take the resource name of their parent from AM_PARENTCHILDMAPPER.
        if(associateMoType.contains(type)){
            Properties hostDetails = getParentDetails(resId);
            if(hostDetails != null){
                parentHost = hostDetails.getProperty("resourceName");
            }
            return parentHost;
        } else if("Script Monitor".equalsIgnoreCase(type)) {
        	// This default is kept when no host mapping exists for the script.
        	parentHost="127.0.0.1";
            String remoteHostQuery = "select HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_SCRIPTHOST_MAPPER where AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID"
                + " and AM_SCRIPTHOST_MAPPER.SCRIPTID = "+resId+
                " union select m.RESOURCENAME from AM_ManagedObject m, AM_SCRIPTHOST_MAPPER smap,HostDetails h where m.resourceid=smap.HOSTID and h.RESOURCENAME=m.RESOURCENAME "+
                "and h.COMPONENTNAME='HOST' and smap.SCRIPTID="+resId;
            ArrayList <ArrayList> remoteHost=DBUtil.getRows(remoteHostQuery);
            if(remoteHost!=null && remoteHost.size()>0){
            	parentHost=(String)remoteHost.get(0).get(0);
            }
            return parentHost;
        }else{
            String eumChildListCond ="AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
            final String confMonitorQuery="select DISTINCT TYPEID ,TYPENAME from AM_MONITOR_TYPES where AM_MONITOR_TYPES.AMCREATED='YES' and AM_MONITOR_TYPES.TYPENAME=?";
            try
            {
                // Check whether resource is conf monitor or not.
                ps = AMConnectionPool.getPreparedStatement(confMonitorQuery);
                ps.setString(1, type);
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()){
                    // give preference to host for conf monitor only.
                    int typeID = rs.getInt(1);
                    // Only monitor types with a configured host column are looked up. A null,
                    // empty or "null" column name falls through to the InetService lookup.
                    final String confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(rs.getString(2));
                    if(confHost != null && confHost.length() != 0 && !confHost.equalsIgnoreCase("null")){
                        StringBuffer queryBuff = new StringBuffer();
                        queryBuff.append("select AM_ManagedObject.RESOURCEID,");
                        // The column name comes from configuration, so it is escaped as a column
                        // and not bound as a value.
                        queryBuff.append(DBQueryUtil.escapeDBColumn(confHost));
                        queryBuff.append(",DISPLAYNAME from AM_ARGS_");
                        queryBuff.append(typeID);
                        queryBuff.append(",AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_ARGS_");
                        queryBuff.append(typeID);
                        // Resources in the EUM child list are excluded, so they resolve through
                        // the InetService lookup instead.
                        queryBuff.append(".RESOURCEID and AM_ARGS_"+typeID+".RESOURCEID="+resId+" and "+eumChildListCond);
                        AMLog.debug("In AMActionExecuter : getHost :: Query to get monList : "+queryBuff.toString());
                        final ArrayList<ArrayList> confMonList = DBUtil.getRows(queryBuff.toString());
                        if(confMonList != null && confMonList.size() > 0){
                            parentHost=(String)confMonList.get(0).get(1);
                            return parentHost;
                        }
                    }
                }
                // Fallback: the service named resName gives its TARGETNAME, which must match a
                // managed object's resource name.
                final String query = "select AM_ManagedObject.RESOURCENAME RESOURCENAME "+
                                      " from  InetService, AM_ManagedObject , AM_ManagedResourceType "+
                                      " where InetService. NAME =? "+
                                      " and  AM_ManagedObject.RESOURCENAME=InetService. TARGETNAME "+
                                      "  AND AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE";
                AMLog.debug("In AMActionExecuter : getHost :: Query to get ParentHost : "+query+" | Name : "+resName);
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, resName);
                final ArrayList<ArrayList> rows = DBUtil.getRows(ps);

                if(rows != null && rows.size() > 0){
                    parentHost=(String)rows.get(0).get(0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            return parentHost;
        }
    }
    /**
     * Only the first parent row is used. Returns null when there is no parent or the query throws.
     */
    private static Properties getParentDetails(int resID){
        ResultSet rs = null;
        String query = "select   AM_PARENTCHILDMAPPER.PARENTID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE "+
                       " from AM_PARENTCHILDMAPPER ,AM_ManagedObject where CHILDID= "+resID+" and AM_PARENTCHILDMAPPER.PARENTID = AM_ManagedObject.RESOURCEID ";
        try {
            AMLog.info("AMActionExecutor: getParentDetails: "+query);
            rs = AMConnectionPool.executeQueryStmt(query);
            if(!rs.next()){
                return null;
            }
            Properties parentProp = new Properties();
            parentProp.put("resourceId", rs.getString(1));
            parentProp.put("resourceName", rs.getString(2));
            parentProp.put("type", rs.getString(3));
            AMLog.info("AMActionExecutor: getParentDetails: parentProp:"+parentProp);
            return parentProp;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return null;
    }
    /**
     * Admin and enterprise admin users are always kept, and so are users whose info lookup returns
     * null. Any other user is removed unless resourceId is among their resources.
     */
    private static List<String> getEligibleUsers(String resourceId, List<String> usersList) {
        // admin and enterprise admin role users are eligible by default.
        List<String> usersToRemove = new ArrayList<String>();
        for (String user : usersList) {
            Properties userProps = DBUtil.getUserInfo(user);
            if(userProps != null && !(userProps.getProperty("ROLE").equals("ADMIN") || userProps.getProperty("ROLE").equals("ENTERPRISEADMIN"))){
                Vector resList = FaultUtil.getResourceIdentity(user);
                if(!(resList.contains(resourceId))){
                    usersToRemove.add(user);
                }
            }
        }
        // Removal happens after the loop, because removing while iterating usersList would fail
        // the iteration. The passed list itself is modified and then returned.
        if(!usersToRemove.isEmpty()) {
            usersList.removeAll(usersToRemove);
        }
      return usersList;
    }

    /**
     * The shorter overload passes -1 for the trailing time argument.
     */
    public static void executeAction(int resID, int attributeID, int severity, String message) throws Exception {
        executeAction(resID, attributeID, severity, message, -1L);
    }
}
