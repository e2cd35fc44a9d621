/*
 * Registers APM Insight applications and instances as managed objects, and runs the manage,
 * unmanage and delete actions on them. Callers look up an instance by application, cleaned host
 * name, port and type before creating it. Creation adds a managed object, then instance rows,
 * parent-child, threshold and RCA mappings, a trace directory and an agent config profile, all
 * through SQLQueryAPI named queries. An instance on the local host whose type, name and port match
 * the server itself is the default self-monitor; its id is kept in a global config value and the
 * shared native id list, and is cleared from both when deleted.
 */
package com.calvodex.apminsight.apm.mo;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.apminsight.apm.attribute.APMAttrAndThresholdManager;
import com.calvodex.apminsight.apm.util.APMInsightAgentConfigProfileUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.metric.MetricConstants;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.APMInsightCacheKeys;
import com.calvodex.apminsight.server.DataConstants;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.attributes.ScheduledAttributeUpdater;
import com.calvodex.apminsight.server.dao.AppParameterInfo;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dao.TransactionInfo;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.BasicAPMInsightMOManager;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Most APM Insight operations are implemented here on top of BasicAPMInsightMOManager.
 * INS_TRACE_HOME_PREFIX is not declared in this class, so it comes from the base class or the two
 * implemented interfaces. Several overloads near the end return false, null or -1, or have empty
 * bodies, and do nothing.
 */
public class ApmInsightMOManager extends BasicAPMInsightMOManager implements APMInsightCacheKeys, DataConstants {

    /**
     * Returns the RESOURCEID of the matching instance, or -1 when no row matches. A failed lookup
     * is logged and rethrown as a RuntimeException. For a Java instance that is found, the actual
     * host name is then written to the instance's extended row. A failure in that second step is
     * only logged, and the id is still returned.
     */
    public <K, V> Long isInstanceExist(long applicationId, Map<K, V> connectInfo) {
        long instanceId = -1;
        try {
            String insName = (String) connectInfo.get("hostname");
            // For .NET agents with the VM host setting on, MachineName replaces hostname when
            // present. The same substitution is done in createInstance, so lookup and creation key
            // on the same name.
            if (connectInfo.get("application.type").equals(InstanceType.DOTNET.name()) && DBUtil.getGlobalConfigValue("am.apminsight.vmhost.enabled").equals("true")) {
                insName = connectInfo.get("MachineName") != null ? (String) connectInfo.get("MachineName") : (String) connectInfo.get("hostname");
            }
            // When the name does not match the allowed pattern, every character outside letters,
            // digits and . - : @ _ | \ / ( ) + and space is stripped. For example, "web#01"
            // becomes "web01". createInstance cleans names the same way, so a lookup finds
            // instances it created.
            Matcher InsNameMatcher = Constants.INS_NAME_PATTERN.matcher(insName);
            if (!InsNameMatcher.matches()) {
                insName = insName.replaceAll("[^a-zA-Z0-9.\\-:@_|\\\\/()+ ]","");
            }
            String sql = SQLQueryAPI.getSQLString("get.instance.bycriteria", new Object[]{applicationId, insName, connectInfo.get("port"), connectInfo.get("application.type")});
            APMInsightLogger.getLogger().log(Level.INFO, "SQL to check the instance presence is = "+sql);
            // The -1 argument is the value returned when the query yields no row, which callers
            // read as "not found".
            instanceId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "RESOURCEID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch(Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Could not retreive the instance with the values "+connectInfo, e);
            throw new RuntimeException("Could not retreive the instance with the values "+connectInfo,e);
        }

        //actual host name of a Java instance needs to be updated in the instance_ext table
        try{
            String applicationType= connectInfo.get("application.type").toString();
            String actualHostName = "";
            // The name is taken from fqdn first and then from actual.hostname, and the first
            // non-empty one wins. If both are empty, the empty string is written.
            if(instanceId != -1 && applicationType.equalsIgnoreCase("Java")) {
                String[] possibleKeysForMachineName = {"fqdn", "actual.hostname"};
                for (String key : possibleKeysForMachineName) {
                    String value = (String) connectInfo.get(key);
                    if (!StringUtils.isEmptyString(value)) {
                        actualHostName= value;
                        break;
                    }
                }
                APMInsightLogger.getLogger().log(Level.INFO,"updating instance_ext with actualhostname :: "+actualHostName+" for instance :: "+instanceId);
                SQLQueryAPI.executeUpdate("update.instance.actualhostname", new Object[]{actualHostName, instanceId, actualHostName}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }
        } catch (Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Could not update instance's actual host name with the values "+connectInfo, e);
        }
        return instanceId;
    }

    /**
     * Creates the instance only when both license checks allow another monitor. Otherwise it logs
     * and returns -1, but the cloud auto-scale step at the end still runs. Creation order matters:
     * addMO supplies the id that every later insert, mapping and directory uses.
     */
    public <K, V> Long createInstance(long applicationId, Map<K, V> connectionInfo) throws Exception {
        long instanceId = -1;
        if(DataCollectionControllerUtil.isallowed() && PluginUtil.isallowedForOPMPlus("APM-Insight-Instance")) {
            String insName = (String) connectionInfo.get("hostname");
            String appName = (String) connectionInfo.get("application.name");
            try{
                // A null application or host name makes the matcher throw. The exception is logged
                // here, and the raw names are used for the rest of creation.
                Matcher appNameMatcher = MetricConstants.APP_NAME_PATTERN.matcher(appName);
                if (connectionInfo.get("application.type").equals(InstanceType.DOTNET.name()) && DBUtil.getGlobalConfigValue("am.apminsight.vmhost.enabled").equals("true")) {
                    insName = connectionInfo.get("MachineName") != null ? (String) connectionInfo.get("MachineName") : (String) connectionInfo.get("hostname");
                }
                if(!appNameMatcher.matches()) {
                    appName = appName.replaceAll("[^a-zA-Z0-9.\\-:@_|\\\\/()+ ]","");
                }
                Matcher InsNameMatcher = Constants.INS_NAME_PATTERN.matcher(insName);
                if (!InsNameMatcher.matches()) {
                    insName = insName.replaceAll("[^a-zA-Z0-9.\\-:@_|\\\\/()+ ]", "");
                }
            } catch(Exception e) {//No I18N
                AMLog.debug("[ApmInsightMOManager] [createInstance] :: Exception while checking Application/Instance Name to match the regex", e);//No I18N
                e.printStackTrace();
            }
            // The instance name is host plus port. For example, host "web01" and port 8080 give
            // "web01:8080", displayed as "web01:8080 (App Name: shop)". The port goes through
            // String.valueOf, so a number or a numeric string both work. A non-numeric port throws
            // NumberFormatException out of this method before anything is stored.
            String instanceName = insName + ":" + Long.parseLong(String.valueOf(connectionInfo.get("port")));
            String instanceDisplayName = instanceName+" (App Name: "+appName+")";
            // Array order must match addMO: name, type, display name, then an empty description.
            String[] moProps = new String[]{instanceName, ResourceType.INSTANCE.getName(), instanceDisplayName, ""};
            instanceId = addMO(moProps);

            // Only instances that are not the default self-monitor are counted by the tracker as a
            // newly added monitor.
            boolean isDefaultMonitorInstance = checkForDefaultMonitor(connectionInfo);

            if (instanceId != -1 && !isDefaultMonitorInstance) {
                TrackerUtil.newMonitorAddSucceed();
            }

            // The IP list may arrive as a JSONArray or as HTML-escaped JSON text, which is
            // unescaped and parsed. If parsing fails, ipAddress stays null and the instance is
            // still inserted.
            JSONArray ipAddress = null;
            Object ipObj = connectionInfo.get("IP");
            if (ipObj != null) {
                try {
                    if (ipObj instanceof JSONArray) {
                        ipAddress = (JSONArray) ipObj;
                    } else {
                        String ipStr = (String) ipObj;
                        ipStr = InsightUtilApi.unescapeHTMLContent(ipStr);
                        ipAddress = (JSONArray) new JSONParser().parse(ipStr);
                    }
                } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmInsightMOManager] [createInstance] Couldn't parse IP Address - " + ipObj, ex);
                }
            }

            // Parameter order is fixed by the add.instance.info query. A missing MachineName or
            // service.version is stored as an empty string, not null.
            Object testValues[] = {instanceId, instanceName, applicationId, insName, connectionInfo.get("port"), connectionInfo.get("application.type"), connectionInfo.get("agent.version"), (connectionInfo.get("MachineName") != null)?connectionInfo.get("MachineName"):"",StringUtils.getAsCSV(ipAddress, false), connectionInfo.get("service.version") != null ? connectionInfo.get("service.version") : ""};
            APMInsightLogger.getLogger().info("Add new instance query :: add.instance.info for instance :: " + instanceId);//No I18N
            SQLQueryAPI.executeUpdate("add.instance.info", testValues, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

            String cInfo = connectionInfo.get("host.type") != null?(String)connectionInfo.get("host.type"):"";
            long time = System.currentTimeMillis();
            String actualHostName = "";
            // For Java agents the actual host name uses the same fqdn-then-actual.hostname rule as
            // isInstanceExist. Other types store an empty string.
            String applicationType= connectionInfo.get("application.type").toString();
            if("Java".equalsIgnoreCase(applicationType)) {
                String[] possibleKeysForMachineName = {"fqdn", "actual.hostname"};
                for (String key : possibleKeysForMachineName) {
                    String value = (String) connectionInfo.get(key);
                    if (!StringUtils.isEmptyString(value)) {
                        actualHostName= value;
                        break;
                    }
                }
            }
            // The creation time in milliseconds is stored with the instance details.
            Object[] instanceDetails = new Object[]{instanceId, applicationId, cInfo, time, actualHostName};

            APMInsightLogger.getLogger().info("Add new instance details query :: add.instance.details for instance :: " + instanceId);//No I18N
            SQLQueryAPI.executeUpdate("add.instance.details", instanceDetails, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // These follow-up steps share one try block. A failure in any step skips the ones
            // after it, for example the trace directory, and is only logged. The instance rows
            // already written remain.
            try {
                InsightUtilApi.insertParentChildMapper(applicationId, instanceId);
                copyAppMappingsToInstances(applicationId, instanceId);
                addInstanceRCAValues(instanceId, applicationId);
                addInstanceRCARulesMapperValues(instanceId);
                // intValue keeps only the low 32 bits of the id, which the threshold configuration
                // calls below expect.
                int instanceID = new Long(instanceId).intValue();
                AMPredefinedThresholdConfiguration.updateThreshold(instanceID);
                ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(instanceID);
                FileUtil.getInstance().createDirectory(INS_TRACE_HOME_PREFIX + instanceId);
            }
            catch(Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to add threshold mappings & RCA rules to the instance", e);
            }

            //Associate Default APM Agent Config Profile
            try {
                // The config profile is attached to the application id, not the instance. The
                // default monitor gets the self-monitor profile and is recorded as the default
                // monitor. Every other instance gets the default profile for its agent type.
                if(isDefaultMonitorInstance) {
                    associateSelfMonitorAgentConfigProfile(applicationId);
                    mapInstanceAsDefaultMonitor(instanceId);
                }
                else {
                    associateDefaultAgentConfigProfile(applicationId, (String) connectionInfo.get("application.type"));
                }
            }
            catch(Exception e) {
                    AMLog.debug("[ApmInsightMOManager] : [createInstance] Unable to associate Default Agent Config Profile to application.Error Message : " + e.getMessage()); //No I18N
                    e.printStackTrace();
            }

            AppManagerUtil.logMonitorAdditon(String.valueOf(instanceId), "System Operation");
        }
        else {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Your license supports only "+ FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()+ " monitors.But, You are trying to add more number of monitors than the allowed number of monitors.");
        }

        //Auto scale is enabled for cloud apps when it is enabled in the global config.
        boolean isCloudApp = InsightUtilApi.isCloudApp(applicationId);
        APMInsightLogger.getLogger().info("Add new instance :: isCloudApp :: " + isCloudApp);
        if(isCloudApp){
            boolean isAutoScaleEnabled = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.enabled");
            if(isAutoScaleEnabled){
                APMInsightLogger.getLogger().info("Add new instance :: isAutoScaleEnabledByDefault :: " + isAutoScaleEnabled);
                JSONObject newConfig = new JSONObject();
                newConfig.put("autoScale", isAutoScaleEnabled);
                InsightUtilApi.updateAppConfig(applicationId, newConfig);
            }
        }
        return instanceId;
    }

    /**
     * Records the instance as the default monitor. It stores the id in the
     * am.diagnostics.apminsight global value, updates the monitor description, and appends the id
     * as a string to the shared native id list, creating the list if it is null. No check stops
     * the same id being appended twice. Errors are only logged.
     */
    private void mapInstanceAsDefaultMonitor(long instanceId){
        try{
            DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.apminsight",String.valueOf(instanceId));
            DBQueryUtil.updateDescriptionForDefaultMonitor(instanceId);
            ArrayList nativeIds = Constants.getNative_ids();
            if(nativeIds == null)
                nativeIds = new ArrayList();

            nativeIds.add(String.valueOf(instanceId));
            Constants.setNative_ids(nativeIds);
        }
        catch(Exception e) {
            AMLog.debug("[ApmInsightMOManager] : [mapInstanceAsDefaultMonitor] Unable to Map Default Monitor to NativeIds. Error Message : " + e.getMessage()); //No I18N
            e.printStackTrace();
        }
    }

    /**
     * Undoes mapInstanceAsDefaultMonitor, but only when the stored global value equals this id,
     * compared ignoring case. The value is then reset to "-1" and the first matching string is
     * removed from the native id list. deleteAgents calls this for every deleted id, so ids that
     * are not the default monitor leave both untouched.
     */
    private void removeInstanceEntryForDefaultMonitor(String instanceId) {
        try {
            if (DBUtil.getGlobalConfigValue("am.diagnostics.apminsight").equalsIgnoreCase(instanceId)) {
                DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.apminsight", "-1");
                ArrayList nativeIds = Constants.getNative_ids();
                if (nativeIds != null) {
                    nativeIds.remove(String.valueOf(instanceId));
                    Constants.setNative_ids(nativeIds);
                }
            }
        } catch (Exception e) {
            AMLog.debug("[ApmInsightMOManager] : [removeInstanceEntryForDefaultMonitor] Unable to Map Default Monitor to NativeIds. Error Message : " + e.getMessage()); //No I18N
            e.printStackTrace();
        }
    }

    /**
     * Looks up an application's RESOURCEID by name and returns -1 when none exists. Query failures
     * are wrapped in a RuntimeException.
     */
    public Long isApplicationExist(String applicationName) {
        long applicationId = -1;
        try {
            String sql = SQLQueryAPI.getSQLString("get.application.byname", new Object[]{applicationName});
            applicationId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "RESOURCEID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch(Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while adding new application.", e);
            throw new RuntimeException(e);
        }
        return applicationId;
    }

    /**
     * Creates an application with no license check. First addMO produces the id. Then it adds the
     * application row, an extended row with two -1 values, default threshold mappings (skipped for
     * the default self-monitor), and RCA parent and rule rows. Instances created later copy this
     * application's threshold mappings, so these must exist first.
     */
    public <K, V> Long createApplication(Map<K, V> connectionInfo) throws Exception {
        String applicationName = (String) connectionInfo.get("application.name");

        String[] moProps = new String[]{applicationName, ResourceType.APPLICATION.getName(), applicationName, ""};
        long applicationId = addMO(moProps);

        Object[] params = new Object[]{applicationId, applicationName};
        String query = SQLQueryAPI.getSQLString("add.application", params);
        APMInsightLogger.getLogger().info("Add new application query :: "+query);
        SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        String addApplicationEntry = SQLQueryAPI.getSQLString("add.application.details.ext", new Object[]{applicationId, -1, -1});
        APMInsightLogger.getLogger().info("Add new instance Archival query :: "+addApplicationEntry);
        SQLQueryAPI.executeUpdate(addApplicationEntry, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        boolean isDefaultMonitorInstance = checkForDefaultMonitor(connectionInfo);
        if(!isDefaultMonitorInstance){
            addDefaultAppAttrThresholdMappings(applicationId);
        }

        addApplicationRCAValues(applicationId);
        addApplicationRCARulesMapperValues(applicationId);
        // The shared attribute updater is started on first use and not restarted while it reports
        // running.
        if(!ScheduledAttributeUpdater.isRunning){
            ScheduledAttributeUpdater.init();
        }
        AppManagerUtil.logMonitorAdditon(String.valueOf(applicationId), "System Operation");
        return applicationId;
    }

    /**
     * Returns true only when the hostname resolves to this machine's address, the type is Java,
     * the name is "APM Default Monitor" (ignoring case), and the port equals the server's HTTP
     * port, or its SSL port when SSL is on. For example, a Java agent on this host named "APM
     * Default Monitor" on port 9090, with webserver.port 9090 and SSL off, gives true. Any
     * exception gives false.
     */
    private <K,V> boolean checkForDefaultMonitor(Map<K, V> connectionInfo){
        boolean isDefaultMonitor = false;
        try {
            String apmPort = System.getProperty("webserver.port");
            if (EnterpriseUtil.isSslEnabled) {
                apmPort = System.getProperty("ssl.port");
            }

            if (localHostCheck((String) connectionInfo.get("hostname"))) {
                // Missing keys default to empty strings, so they cannot match. The port is
                // compared as text, so Integer 9090 and "9090" both match a property of "9090"; a
                // null property never matches.
                String appType = (String)connectionInfo.getOrDefault("application.type",(V) "");
                String appName = (String)connectionInfo.getOrDefault("application.name",(V) "");
                String appServerPort = (connectionInfo.getOrDefault("port",(V) "")).toString();
                if (appType.equalsIgnoreCase("Java") && appName.equalsIgnoreCase("APM Default Monitor") && appServerPort.equals(apmPort)) {
                    isDefaultMonitor = true;
                }
            }
        }
        catch(Exception e) {
            AMLog.debug("[ApmInsightMOManager] : [checkForDefaultMonitor] Exception in getting APM URL. Error Message :" + e.getMessage()); //No I18N
            e.printStackTrace();
        }

        return isDefaultMonitor;
    }

    /**
     * Compares this machine's address with the given host's address. An IPv4 literal is used as it
     * is; anything else is resolved by name, and only the first resolved address is compared. A
     * null or unresolvable name throws inside the try, which is logged and gives false.
     */
    private boolean localHostCheck(String hostNameString) {
        boolean isLocalHost = false;
        try {
            String localHostIPAddress = InetAddress.getLocalHost().getHostAddress();
            String hostmachineIpAddress = "";
            if (isValidIpAddress(hostNameString)) {
                hostmachineIpAddress = hostNameString;
            } else {
                hostmachineIpAddress = InetAddress.getByName(hostNameString).getHostAddress();
            }
            isLocalHost = localHostIPAddress.equalsIgnoreCase(hostmachineIpAddress);
        } catch(Exception ex) {
            AMLog.debug("[ApmInsightMOManager] : [checkForDefaultMonitor] Exception in getting LocalHost/AppServer Details. Error Message : " + ex.getMessage()); //No I18N
            ex.printStackTrace();
        }

        return isLocalHost;
    }

    public static boolean isValidIpAddress(String input) {
        String IP_PATTERN =
                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

        return Pattern.matches(IP_PATTERN, input);
    }

    /**
     * Ids come from getIdsToProcess, which returns null when the user lacks operator permission;
     * that case returns false. Monitors are marked managed before the APM Insight state is
     * updated. Each id then has its auto-suspend row reset with the values 0 and -1.
     */
    public boolean manageAgents(HttpServletRequest request) throws Exception{
        String[] resourceIds = StringUtils.convertToStringArray(getIdsToProcess(request, ResponseCode.MANAGE_AGENT));
        if(resourceIds==null || resourceIds.length < 0) {
            return false;
        }

        DataCollectionControllerUtil.updateManageMonitors(resourceIds, null);
        updateApmInsightMOState(resourceIds, ResponseCode.MANAGE_AGENT);
        FreeEditionDetails.setExtraMonitorsPage(true);

        for(String instance : resourceIds) {
            String query = SQLQueryAPI.getSQLString("update.autosuspended.instances", new Object[]{0, -1, instance});
            SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }
        return true;
    }

    /**
     * Same flow as manageAgents, without the extra-monitors flag or the auto-suspend reset.
     */
    public boolean unManageAgents(HttpServletRequest request) throws Exception{
        String[] resourceIds = StringUtils.convertToStringArray(getIdsToProcess(request, ResponseCode.UNMANAGE_AGENT));
        if(resourceIds==null || resourceIds.length < 0) {
            return false;
        }

        DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
        updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
        return true;
    }

    /**
     * updateApmInsightMOState returns the ids to delete, cast to String[], and only those are
     * passed to deleteMonitor and the default-monitor cleanup. On MySQL, apm_applications_ext rows
     * are deleted for the ids in the request itself. The two creation cache namespaces are
     * cleared, and a failure there is only logged.
     */
    public boolean deleteAgents(HttpServletRequest request) throws Exception{
        String[] resourceIds = StringUtils.convertToStringArray(getIdsToProcess(request, ResponseCode.DELETE_AGENT));
        if(resourceIds==null || resourceIds.length < 0) {
            return false;
        }

        String updatedresIds[] = (String[]) updateApmInsightMOState(resourceIds, ResponseCode.DELETE_AGENT);
        if(DBQueryUtil.isMysql()) {
            String query = SQLQueryAPI.getSQLString("delete.table.dynamic", new Object[]{"apm_applications_ext", "APPLICATIONID", StringUtils.getAsCSV(resourceIds, false)});//No I18N
            SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }

        DataCollectionDBUtil.deleteMonitor(updatedresIds, new Properties(), "APM-Insight-Instance");
        try{
            APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_APP_CREATION");
            APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_INS_CREATION");
        }
        catch(Exception e){
            AMLog.debug("[ApmInsightMOManager] :: [deleteAgents] Exception occured while updating cache for Application/Instance name while deletion. Error Message ::"+e.getMessage());
            e.printStackTrace();
        }

        for (String deletedId : updatedresIds) {
            removeInstanceEntryForDefaultMonitor(deletedId);
        }
        return true;
    }

    /**
     * Adds an operator-permission gate in front of the base lookup; without permission it returns
     * null.
     */
    @Override
    protected Long[] getIdsToProcess(HttpServletRequest request, ResponseCode requestOpn) throws Exception {
        if (!UserUtil.checkOperatorPermission(request)) {
            return null;
        }
        return super.getIdsToProcess(request, requestOpn);
    }

    /**
     * Needs at least four values, in the order resource name, type, display name, description; any
     * extra values are ignored. The DAO create call fills in RESOURCEID, which is read back and
     * widened from int to long.
     */
    private static Long addMO(String ...moProps) throws SQLException, UserTransactionException, NmsStorageException{
        if(moProps.length < 4) {
            throw new IllegalArgumentException("Number of parameters to passed to create managed object must be 4 in the strict order - ResourceName, ResourceType, DisplayName & Description.");
        }
        String resourceName = moProps[0];
        String resourceType = moProps[1];
        String displayName = moProps[2];
        String description = moProps[3];

        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
        AMManagedObject ammo = new AMManagedObject();
        ammo.setRESOURCENAME(resourceName);
        ammo.setType(resourceType);
        ammo.setDISPLAYNAME(displayName);
        ammo.setDESCRIPTION(description);
        dao.create(ammo);
        return Integer.valueOf(ammo.getRESOURCEID()).longValue();
    }

    /**
     * For every application attribute, and for the base attributes when both resource types have
     * them, this finds the attribute's resource id under the application and under the instance.
     * It then copies the application's threshold to the instance. Attributes with no application
     * threshold are skipped by the copy method.
     */
    private static void copyAppMappingsToInstances(long applicationId, long instanceId) throws Exception {
        Attribute attrList[] = ResourceType.APPLICATION.getAttributes();
        for(Attribute attr: attrList) {
            long appAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.APPLICATION);
            long insAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.INSTANCE);
            copyAppThresholdMappingsToInstances(applicationId, appAttrId, instanceId, insAttrId);
        }

        // base attributes
        if(ResourceType.APPLICATION.hasBaseAttributes()&&ResourceType.INSTANCE.hasBaseAttributes()) {
            Attribute[] baseAttr = Attribute.getBaseAttributes();
            for(Attribute attr : baseAttr) {
                long appAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.APPLICATION);
                long insAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.INSTANCE);
                copyAppThresholdMappingsToInstances(applicationId, appAttrId, instanceId, insAttrId);
            }
        }
    }
    
    /**
     * Writes two threshold mappings, for response time and for apdex, using the same query and
     * cache call as copyAppThresholdMappingsToInstances. The fixed values 3 and 8 go in the slot
     * where that method passes an application's threshold id. The cache key is the application id
     * and attribute id joined by "_". For example, application 10001 and attribute 5 give
     * "10001_5".
     */
    private static void addDefaultAppAttrThresholdMappings(Long applicationId) throws Exception {
    	//Add response time default threshold mapping
    	Long appRespTimeAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.RESPONSE_TIME,ResourceType.APPLICATION);
    	int criticalThreshold = 3;
        SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{applicationId, appRespTimeAttrId, criticalThreshold}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        String entity = applicationId.toString()+"_"+appRespTimeAttrId.toString();
        AttributeAndThresholdAPI.setThresholdconfiguration(entity, Integer.valueOf(criticalThreshold).longValue());
        
        //Add apdex default threshold mapping
        Long appApdexAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.APDEX,ResourceType.APPLICATION);
        int minThreshold=8;
        SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{applicationId, appApdexAttrId, minThreshold}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        entity = applicationId.toString()+"_"+appApdexAttrId.toString();
        AttributeAndThresholdAPI.setThresholdconfiguration(entity, Integer.valueOf(minThreshold).longValue());
    }
    
    /**
     * getHealthDependentAttrIds fills the list and returns the instance health attribute id. One
     * row links the application's health to the instance's health. Then one row per dependent
     * attribute links the instance health to it. For example, two dependents give three rows in
     * total.
     */
    private static void addInstanceRCAValues(long instanceId, long applicationId) throws Exception{
        List<Long> healthDependentAttrIds = new ArrayList<>();
        long applicationHealthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH,ResourceType.APPLICATION);
        long healthAttrId=APMAttrAndThresholdManager.getHealthDependentAttrIds(ResourceType.INSTANCE, healthDependentAttrIds);
        //add parent rca
        SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[]{applicationId,applicationHealthAttrId,
                instanceId,healthAttrId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        //add sub atributes rca
        for(Long healthDependentAttrId : healthDependentAttrIds) {
            SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[]{instanceId,healthAttrId, instanceId, healthDependentAttrId},
                    SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }
    }

    /**
     * Links the application's own returned attribute id to each of its dependent attribute ids.
     * Unlike the instance case, there is no parent row.
     */
    private static void addApplicationRCAValues(long applicationId) throws Exception{
        List<Long> healthDependentAttrIds = new ArrayList<>();
        long appAvailAttrId=APMAttrAndThresholdManager.getHealthDependentAttrIds(ResourceType.APPLICATION, healthDependentAttrIds);
        //add sub atributes rca
        for(Long healthDependentAttrId : healthDependentAttrIds) {
            SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[]{applicationId,appAvailAttrId, applicationId, healthDependentAttrId},
                    SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }
    }

    /**
     * Adds one rule row for the instance's health attribute, with the value 1.
     */
    private static void addInstanceRCARulesMapperValues(long instanceId) throws Exception{
        long healthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH,ResourceType.INSTANCE);
        int anyConditionValue=1;
        SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[]{instanceId, healthAttrId, anyConditionValue},
                SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    /**
     * Adds rule rows with the value 1 for both the application's health and its availability
     * attributes.
     */
    private static void addApplicationRCARulesMapperValues(long applicationId) throws Exception{
        long healthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH,ResourceType.APPLICATION);
        int anyConditionValue=1;
        SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[]{applicationId, healthAttrId, anyConditionValue},
                SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        long availAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY,ResourceType.APPLICATION);
        SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[]{applicationId,availAttrId,anyConditionValue},
                SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    /**
     * Copies a mapping only when the application already has a threshold for that attribute. The
     * instance mapping reuses the application's threshold id and is cached under a key of instance
     * id and instance attribute id joined by "_".
     */
    private static void copyAppThresholdMappingsToInstances(Long applicationId, Long appAttrId, Long instanceId, Long insAttrId) throws Exception{
        Long appAttrThresholdId = AttributeAndThresholdAPI.getThresholdId(applicationId.toString(), appAttrId.toString());
        if(appAttrThresholdId != null) {
            SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{instanceId, insAttrId, appAttrThresholdId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            String entity = instanceId.toString()+"_"+insAttrId.toString();
            AttributeAndThresholdAPI.setThresholdconfiguration(entity, appAttrThresholdId);
        }
    }

    /**
     * Does nothing and returns false; the HttpServletRequest overload does the work.
     */
    public boolean manageAgents(RequestInfo requestInfo) throws Exception {
        return false;
    } 

    public boolean unManageAgents(RequestInfo requestInfo) throws Exception {
        return false;
    }
       
    public boolean deleteAgents(RequestInfo requestInfo) throws Exception {    
        return false;
    }

    /**
     * Does nothing and returns null.
     */
    public <K, V> Long createHost(String hostName) throws Exception {
        return null;
    }   

    /**
     * hostId and applyHostLicense are ignored; creation follows the two-argument version,
     * including its license checks.
     */
    public <K, V> Long createInstance(long applicationId, Map<K, V> connectionInfo, long hostId, boolean applyHostLicense) throws Exception {
        return createInstance(applicationId, connectionInfo);
    } 
    
	/**
	 * Does nothing and returns false.
	 */
	public boolean deleteAgents(Long[] instanceIds) throws Exception {
		return false;
	}

	/**
	 * resType is not used. If the instance's application has more than one instance, only the
	 * instance is deleted. Otherwise the application is deleted with it. For example, a count of 3
	 * gives {instanceId}, and a count of 1 gives {instanceId, applicationId}. This path does not
	 * run the MySQL row removal or the default-monitor reset that the request-based overload runs.
	 */
	public boolean deleteAgents(ResourceType resType, long instanceId) throws Exception {
		Long [] resourceIdsList = null;
		ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
		resourceIdsList = (appInfo.getInstanceCount() > 1)?new Long []{instanceId}:new Long []{instanceId,appInfo.getApplicationId()};
		String[] resourceIds = StringUtils.convertToStringArray(resourceIdsList);
		if(resourceIds==null || resourceIds.length < 0) {
            return false;
        }
        String updatedresIds[] = (String[]) updateApmInsightMOState(resourceIds, ResponseCode.DELETE_AGENT);
        DataCollectionDBUtil.deleteMonitor(updatedresIds, new Properties(), "APM-Insight-Instance");
        try {
            APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_APP_CREATION");
            APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_INS_CREATION");
        }
        catch(Exception e){
            AMLog.debug("[ApmInsightMOManager] :: [deleteAgents] Exception occured while updating cache for Application/Instance name while deletion resource id-"+instanceId+" cache info.Error Message ::"+e.getMessage());
            e.printStackTrace();
        }
        return true;
	}

	/**
	 * Does nothing and returns false, as do the empty application and instance deletions and
	 * handleBulkAction below.
	 */
	public boolean deleteAgents(RequestInfo requestInfo, String resType, String resourceId) throws Exception {
		return false;
	}

	public void deleteApplications(Long[] applicationIds) throws Exception {
		
	}

	public void deleteInstances(Long[] instanceIds) throws Exception {
		
	}

	public boolean handleBulkAction(Map param) throws Exception {
		return false;
	}

	/**
	 * Looks up by name and type and reads the APPLICATIONID column rather than RESOURCEID. Returns
	 * -1 when nothing matches and wraps failures in a RuntimeException.
	 */
	public Long isApplicationExist(String applicationName, String type) {
		 long applicationId = -1;
	        try{
	            String sql = SQLQueryAPI.getSQLString("get.application.bynameandtype", new Object[]{applicationName,type});
	            applicationId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "APPLICATIONID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
	        }catch (Exception e){ 
	            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while adding new application.", e);
	            throw new RuntimeException(e);
	        }
	        return  applicationId;
	}

	/**
	 * Manages the given instances, then records a MANAGE event for each instance with its
	 * application id. It does not set the extra-monitors flag or reset auto-suspend as the request
	 * overload does. A null array element throws when unboxed in the loop.
	 */
	public boolean manageAgents(Long[] instanceId) throws Exception {
		String[] resourceIds = StringUtils.convertToStringArray(instanceId);
        if(resourceIds==null || resourceIds.length < 0) {
            return false;
        }

        DataCollectionControllerUtil.updateManageMonitors(resourceIds, null);
        updateApmInsightMOState(resourceIds, ResponseCode.MANAGE_AGENT);
        for(long instance : instanceId) {
        	long applicationId = APMInsightDBUtil.getAppIdForInsId(instance);
        	InsightUtilApi.markEvent(instance, applicationId,APMInsightUtil.APMEvent.MANAGE);
        }
        return true;
	}

	/**
	 * Does nothing and returns false, as does unManageAgents(Long[]) below.
	 */
	public boolean manageAgents(ResourceType resType, long instanceId) throws Exception {
		return false;
	}

	public boolean unManageAgents(Long[] instanceIds) throws Exception {
		return false;
	}

	/**
	 * resType is not used. Uses the same instance-count rule as deleteAgents(ResourceType, long),
	 * so the last instance of an application unmanages the application too. The application id
	 * comes first in that case.
	 */
	public boolean unManageAgents(ResourceType resType, long instanceId) throws Exception {
		String[] resourceIds = null;
		ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
		resourceIds = (appInfo.getInstanceCount() > 1)?StringUtils.convertToStringArray(new Long []{instanceId}):StringUtils.convertToStringArray(new Long []{appInfo.getApplicationId(),instanceId});
        if(resourceIds==null || resourceIds.length < 0) {
            return false;
        }

        DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
        updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
        return true;
	}

    /**
     * Reads the agent config row for the application. The INSTRUMENTATION column must be JSON
     * holding filePath; the JSON stored in that file is parsed, and the row's INSTRUMENTATION_TYPE
     * is added as instrumentation_type. It returns null when the column is null, filePath is
     * missing, or any step throws. The statement and result set are closed in every case.
     */
    public JSONObject readInstrumentedPackages(long applicationId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        long resId= -1;
        int instrumentationType = 0;
        String instrumentation = "";
        try {
            ps = AMConnectionPool.getPreparedStatement("select INSTRUMENTATION,INSTRUMENTATION_TYPE from apm_agentconfiginfo where RESOURCEID=?");
            ps.setLong(1, applicationId);
            rs = ps.executeQuery();

            // If several rows match, the values from the last row are used.
            while (rs.next()) {
                instrumentationType = rs.getInt("INSTRUMENTATION_TYPE");
                instrumentation = rs.getString("INSTRUMENTATION");
            }
            JSONParser parser = new JSONParser();
            if(instrumentation == null) {
                return null;
            }
            JSONObject fileDetails = (JSONObject) parser.parse(instrumentation);
            if(!fileDetails.containsKey("filePath")) {
            	return null;
            }
            // filePath is taken out of a local object that is then discarded, so removing it has
            // no effect elsewhere.
            String filePath = (String) fileDetails.remove("filePath");
            String fileData = InsightUtilApi.readStoredDateFromFile(filePath, "");
            JSONObject instrumentationDetails = (JSONObject) parser.parse(fileData);
            instrumentationDetails.put("instrumentation_type", instrumentationType);
            return instrumentationDetails;

        } catch (Exception e) {
            AMLog.debug("[ApmInsightMOManager] : [readInstrumentedPackages] Exception in fetching instrumented packages for a monitor.Error Message" +e.getMessage()); //NO I18n
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }

        return null;
    }

    /**
     * Does nothing and returns -1.
     */
    public <K, V> Long createServerlessChild(long parentApplicationId, Map<K, V> connectionInfo) throws Exception {
        return -1L;
    }

    /**
     * Attaches the default profile for the agent type to the application, only when its profile_id
     * is positive. Errors in the lookup are not caught here; they reach the catch in
     * createInstance. Errors during association are only logged.
     */
    private void associateDefaultAgentConfigProfile(long applicationId, String agentType){
        JSONObject profileJson = APMInsightAgentConfigProfileUtil.getDefaultAPMAgentConfigurationProfile(agentType);
        Long profileId = StringUtils.getAsLong((Object) profileJson.get("profile_id"));
        if(profileId > 0){
            try {
                APMInsightAgentConfigProfileUtil.associateConfigProfileWithMonitor(profileId, Long.valueOf(applicationId));
            }
            catch(Exception e) {
                AMLog.debug("[ApmInsightMOManager] : [associateDefaultAgentConfigProfile] Exception in associating APM Agent config profile with monitor.Error Message" +e.getMessage()); //No I18N
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as associateDefaultAgentConfigProfile but uses the self-monitor profile, for the
     * default self-monitor instance.
     */
    private void associateSelfMonitorAgentConfigProfile(long applicationId){
        JSONObject profileJson = APMInsightAgentConfigProfileUtil.getSelfMonitorAgentConfigurationProfile();
        Long profileId = StringUtils.getAsLong((Object) profileJson.get("profile_id"));
        if(profileId > 0){
            try {
                APMInsightAgentConfigProfileUtil.associateConfigProfileWithMonitor(profileId, Long.valueOf(applicationId));
            }
            catch(Exception e) {
                AMLog.debug("[ApmInsightMOManager] : [associateSelfMonitorAgentConfigProfile] Exception in associating APM Agent Self Monitor config profile with monitor. Error Message" +e.getMessage()); //No I18N
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing and returns -1, as does createAppParamMonitor; the two delete methods have
     * empty bodies.
     */
    public Long createTransactionMonitor(long applicationId, TransactionInfo txnInfo, HashMap<String, Object> additionalParams) throws Exception {
        return -1L;
    }

    public void deleteTransactionMonitors(Object[] resourceIds) throws Exception {

    }

    public Long createAppParamMonitor(long instanceId, AppParameterInfo appParamInfo, HashMap<String, Object> additionalParams) throws Exception {
        return -1L;
    }

    public void deleteAppParamMonitors(Object[] resourceIds) throws Exception {
    }
}
