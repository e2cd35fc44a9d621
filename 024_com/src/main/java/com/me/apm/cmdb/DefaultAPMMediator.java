/*
 * Supplies the help-desk CMDB integration with this application's configuration items: their
 * types, their relationships, which monitors may be synchronized, and the connection, CI and
 * ticket settings. Most of this is delegated to CITypeUtil, APMHelpDeskUtil and APMHDSettingsUtil.
 * Relationships are read with SQL from the parent-child mapping tables and grouped into
 * CIRelationShip objects, keyed by the owning CI name and, inside that, by related CI type. When
 * the help desk goes down, hdDown persists pending alert and CI details into the static
 * alertDetails and ciDetails maps, and hdUp replays them, deletes the stored copies and clears the
 * maps. Both transitions then start a background MigrationTask that probes the help desk API and
 * switches the integration between its v1 and v3 configuration files.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DefaultAPMMediator extends AbstractHelpDeskHandler implements Mediator, HelpDeskConstants {

    /**
     * Set by hdSettingsChanged, including from the API migration; no method in this class resets
     * it, so once true it stays true for this instance.
     */
    private boolean hdSettingsChanged = false;
    /**
     * Records which transition started a MigrationTask; only DOWN lets the probe fall back to the
     * v1 API.
     */
    private enum HdState {
        DOWN, UP
    };

    /**
     * Relationship name for ordinary parent/child and host/monitor links; BSGRELATIONSHIP replaces
     * it when the owning side's resource group is HAI.
     */
    private static final String DEFAULTRELATIONSHIP="Uses";
    private static final String BSGRELATIONSHIP="Hosted on";
    private static Logger logger = Logger.getLogger("CMDB");
    /**
     * Alert and CI details saved while the help desk is down. They are static, so every instance
     * shares them and each constructor call reloads them from stored settings; hdUp consumes them
     * and sets them to null.
     */
    private static Map<Integer, List<String>> alertDetails = null;
    private static Map<Integer, List<String>> ciDetails = null;
    /**
     * Extra options shared by all instances; testAndMigrateApiVersion reads its apiVersion key.
     */
    private static Map<String, String> additionalMap = new ConcurrentHashMap<String, String>();

    /**
     * Reloads saved down-time details from settings, so hdUp replays what was persisted even if
     * this instance never saw the matching hdDown.
     */
    public DefaultAPMMediator(final HandlerConf handlerConf) {
        super(handlerConf, null);
        alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
        ciDetails = APMHDSettingsUtil.getCIDetailsDuringHDDown();
    }

    @Override
    public ConfigurationItemType getConfigurationItemType(final ConfigurationItemComposite ciComposite) {
        return CITypeUtil.getConfigurationItemType(ciComposite);
    }

    @Override
    public ConfigurationItemType getParentConfigurationItemType(final ConfigurationItemType ciType) {
        // The parent type is looked up from the PARENTMONITORTYPE attribute string of the given
        // type.
        return CITypeUtil.getConfigurationItemType((String) (ciType.getAttribute("PARENTMONITORTYPE")));
    }

    /**
     * Collects every relationship of one CI: at most one to its children, one per parent, at most
     * one to a dependent device, and, for SYS resources, one to the monitors running on it. A null
     * CI or a RESOURCEID of zero or less gives an empty list. RESOURCEID must be an Integer, since
     * the cast and unboxing fail otherwise.
     */
    @Override
    public List<CIRelationShip> getRelationShips(final ConfigurationItem ci) {
        final List<CIRelationShip> toReturn = new ArrayList<CIRelationShip>();
        if (ci != null) {
            final int resourceId = (Integer) ci.getAttribute("RESOURCEID");
            CIRelationShip ciRel = null;
            if (resourceId > 0) {
                ciRel = getChildRelationShips(ci);
                if (ciRel != null) {
                    toReturn.add(ciRel);
                }
                // Parents come back as a list with one relationship per parent row, and it may be
                // empty.
                toReturn.addAll(getParentRelationShips(ci));

                ciRel = APMHelpDeskUtil.getDependentDeviceCIRelationShipObject(resourceId);

                if (ciRel != null) {
                    toReturn.add(ciRel);
                }

                // getMonitorsRunning repeats this check with exact case, so a group spelled other
                // than SYS adds nothing.
                if ("SYS".equalsIgnoreCase( (String) ci.getAttribute("RESOURCEGROUP"))) {
                    CIRelationShip temp = getMonitorsRunning(ci);

                    if (temp != null) {
                        toReturn.add(temp);
                    }

                }

            }
        }
        return toReturn;
    }

    /**
     * Builds one Uses relationship keyed by the host's CI name, listing each monitor found for the
     * host under that monitor's CI type. Returns null when the host has no monitors or every
     * lookup fails.
     */
    private CIRelationShip getMonitorsRunning(final ConfigurationItem ci) {

        CIRelationShip toReturn = null;

        if (ci.getAttribute("RESOURCEGROUP").toString().equals("SYS")) {

            try {
                // Monitors are listed for the user admin, with the resource id passed as a string.
                final List<Map<String, String>> list1 = RelationShipUtil.getAllMonitors(ci.getCiName(), Integer.toString( (Integer) ci.getAttribute("RESOURCEID")), "admin");

                for (final Map<String, String> temp : list1) {

                    // Each monitor has its own try, so a monitor whose id or fields cannot be read
                    // is logged and skipped without losing the others.
                    try {
                        final String resourceId = temp.get("RESOURCEID");

                        final Map<String, String> fieldsMap = APMHelpDeskUtil.getCIMandatoryFields(Integer.parseInt(resourceId));
                        final String childCIType = fieldsMap.get("CI Type");

                        final String childCIName = fieldsMap.get("Name");

                        // Created lazily, so a host with no resolvable monitors yields null rather
                        // than an empty relationship.
                        if (toReturn == null) {
                            toReturn = new CIRelationShip(ci.getCiName(), DEFAULTRELATIONSHIP, Operation.add);
                        }
                        // Related CIs are grouped by type, so two monitors of the same CI type
                        // share one RelatedCIs entry holding both names.
                        RelatedCIs relCIs = toReturn.getRelatedCIs(childCIType);
                        if (relCIs == null) {
                            relCIs = new RelatedCIs(childCIType);
                            toReturn.setRelatedCIs(childCIType, relCIs);
                        }
                        relCIs.addRelatedCI(childCIName, null);
                    } catch (final Exception e) {
                        logger.log(Level.WARNING, "Exception occured {0}", e);
                    }

                }
            } catch (final Exception e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);
            }

        }
        return toReturn;

    }

    /**
     * Finds every parent of the CI through AM_PARENTCHILDMAPPER and returns one relationship per
     * parent row. Each is keyed by the parent's CI name and holds this CI as its only related
     * item, under this CI's type. An SQLException is logged, and the rows gathered so far are
     * returned.
     */
    private List<CIRelationShip> getParentRelationShips(final ConfigurationItem ci) {

        final List<CIRelationShip> toReturn = new ArrayList<CIRelationShip>();
        final int resourceId = (Integer) ci.getAttribute("RESOURCEID");
        if (resourceId > 0) {
            // For a HAI parent, the type comes from the group tables. With ha.TYPE 0 and GROUPTYPE
            // 1 it is HAI; with ha.TYPE 0 and another group type it is that group type's TYPE;
            // otherwise it is HAI_SUB when the group type's TYPE is HAI, and that TYPE if not. Any
            // other parent keeps its own TYPE, and the display type falls back to the raw TYPE
            // through COALESCE.
            final String query = "select parent.RESOURCEID,parent.RESOURCENAME,parent.DISPLAYNAME," + "case parent.TYPE when 'HAI' "
                    + "THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)" + "else (" + "case mgt.TYPE when 'HAI'"
                    + " then 'HAI_SUB' else mgt.TYPE end) END) ELSE parent.TYPE END as PARENTRESTYPE," +

                    "case parent.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(parentType.DISPLAYNAME,parent.TYPE) else mgt.DISPLAYNAME END)"
                    + "else mgt.DISPLAYNAME END) ELSE COALESCE(parentType.DISPLAYNAME,parent.TYPE) END PARENTCITYPE"

                    + ",parentType.RESOURCEGROUP,parentType.SUBGROUP from " + "AM_ManagedObject parent join AM_PARENTCHILDMAPPER pc on pc.PARENTID=parent.RESOURCEID "
                    + "join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID " + "left join AM_ManagedResourceType parentType " + " on parent.TYPE=parentType.RESOURCETYPE "
                    + "left join AM_HOLISTICAPPLICATION ha on ha.HAID=parent.RESOURCEID " + "left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE "
                    + "where child.RESOURCEID=" + resourceId;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    // Get all the details first
                    final String parentResId = rs.getString("RESOURCEID");
                    final String parentDisplayName = rs.getString("DISPLAYNAMe");
                    final String parentCiName = rs.getString("RESOURCENAME");
                    final String parentCIType = rs.getString("PARENTCITYPE");
                    final String parentResGrp = rs.getString("RESOURCEGROUP");
                    final String parentResType = rs.getString("PARENTRESTYPE");
                    final String parentSubGrp = rs.getString("SUBGROUP");
                    // Now create objects
                    final CIManagedObject parCiMo = new CIManagedObject(parentCiName, parentDisplayName, Integer.parseInt(parentResId), parentResType);
                    parCiMo.setResGrp(parentResGrp);
                    parCiMo.setResSubGrp(parentSubGrp);
                    parCiMo.setResTypeDisplayName(parentCIType);

                    // A parent whose resource group is HAI gets Hosted on; any other gets Uses,
                    // including a null group from the left join.
                    String relationshiptype = (!"HAI".equalsIgnoreCase(parentResGrp)) ? DEFAULTRELATIONSHIP
                         : BSGRELATIONSHIP;

                    // Create relation with key as parent ci name
                    final CIRelationShip rel = new CIRelationShip(parCiMo.getCIResName(), relationshiptype, Operation.add);

                    toReturn.add(rel);

                    RelatedCIs relCIs = rel.getRelatedCIs(ci.getCiType());
                    if (relCIs == null) {
                        relCIs = new RelatedCIs(ci.getCiType());
                        rel.setRelatedCIs(ci.getCiType(), relCIs);
                    }
                    relCIs.addRelatedCI(ci.getCiName(), null);
                }

            } catch (final SQLException e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);
            } finally {
                // Closed in finally, both after a normal read and after an SQLException.
                AMConnectionPool.closeStatement(rs);
            }

        }

        return toReturn;
    }

    /**
     * Returns one relationship keyed by this CI's name, listing all its children grouped by child
     * CI type, or null when there are none or the query fails.
     */
    private CIRelationShip getChildRelationShips(final ConfigurationItem ci) {
        CIRelationShip toReturn = null;
        final int resourceId = (Integer) ci.getAttribute("RESOURCEID");
        if (resourceId > 0) {

            final StringBuilder query = new StringBuilder("select child.RESOURCEID,child.RESOURCENAME,child.DISPLAYNAME,"

            + "case child.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI'"
                    + " else mgt.TYPE END)" + "else (" + "case mgt.TYPE when 'HAI' then 'HAI_SUB"
                    + "' else mgt.TYPE end) END) ELSE child.TYPE END as CHILDRESTYPE,"

                    + "case child.TYPE when 'HAI"
                    + "' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(childType.DISPLAYNAME,child.TYPE) else mgt.DISPLAYNAME END)"
                    + "else mgt.DISPLAYNAME END) ELSE COALESCE(childType.DISPLAYNAME,child.TYPE) END CHILDCITYPE"

                    + ",childType.RESOURCEGROUP,childType.SUBGROUP from "

                    + "AM_ManagedObject parent join AM_PARENTCHILDMAPPER pc on pc.PARENTID=parent.RESOURCEID "
                    + "join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID ");
            // With a non-empty second-level include list, the resource-type join becomes a left
            // join, so children whose TYPE has no AM_ManagedResourceType row are still returned.
            // Otherwise the inner join drops them.
            if(APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes()!=null && !APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes().isEmpty()) {
                query.append(" left ");
            }
            
            query.append( " join AM_ManagedResourceType childType on child.TYPE=childType.RESOURCETYPE "

            + "left join AM_HOLISTICAPPLICATION ha on ha.HAID=child.RESOURCEID "
                    + "left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE "

                    + "where parent.RESOURCEID=" + resourceId);
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query.toString());
                while (rs.next()) {
                    // Get all the details first
                    final String childResId = rs.getString("RESOURCEID");
                    String childCiName = rs.getString("RESOURCENAME");
                    final String childDispName = rs.getString("DISPLAYNAME");
                    String childCIType = rs.getString("CHILDCITYPE");
                    final String childResType = rs.getString("CHILDRESTYPE");
                    final String childResGrp = rs.getString("RESOURCEGROUP");
                    final String childSubGrp = rs.getString("SUBGROUP");

                    // Now create objects
                    final CIManagedObject childCiMo = new CIManagedObject(childCiName, childDispName, Integer.parseInt(childResId), childResType);
                    childCiMo.setResGrp(childResGrp);
                    childCiMo.setResSubGrp(childSubGrp);
                    childCiMo.setResTypeDisplayName(childCIType);

                    // From here on, the CI type and name are the ones CIManagedObject reports, not
                    // the raw CHILDCITYPE and RESOURCENAME columns.
                    childCIType = childCiMo.getCItype();
                    childCiName = childCiMo.getCIResName();

                    if (toReturn == null) {
                        // The relationship type follows this CI's own resource group, not the
                        // child's, so a HAI owner gets Hosted on for all its children.
                        String relationshiptype = (!"HAI".equalsIgnoreCase( (String) ci.getAttribute("RESOURCEGROUP"))) ? DEFAULTRELATIONSHIP
                                : BSGRELATIONSHIP;

                        // Create relation with key as parent ci name
                        toReturn = new CIRelationShip(ci.getCiName(), relationshiptype, Operation.add);
                    }
                    RelatedCIs relCIs = toReturn.getRelatedCIs(childCIType);
                    if (relCIs == null) {
                        relCIs = new RelatedCIs(childCIType);
                        toReturn.setRelatedCIs(childCIType, relCIs);
                    }
                    relCIs.addRelatedCI(childCiName, null);
                }
            } catch (final SQLException e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toReturn;
    }

    /**
     * Gives the deleted CI relationship associated with any dropped
     * ConfigurationItem.
     * 
     * @param ciComposite
     * @return
     */
    @Override
    public List<CIRelationShip> getDeleteRelationShips(final ConfigurationItemComposite ciComposite) {

        List<CIRelationShip> toReturn = new ArrayList<CIRelationShip>();
        // Only a HAI composite produces deletions, and each of its CIs gets a Hosted on
        // relationship with Operation.delete. Any other composite returns an empty list, never
        // null.
        if ("HAI".equalsIgnoreCase( (String) ciComposite.getAttribute("RESOURCEGROUP"))) {
            toReturn = new ArrayList<CIRelationShip>();

            for (final ConfigurationItem ci : ciComposite.getCis()) {
                final CIRelationShip rel = new CIRelationShip(ci.getCiName(), BSGRELATIONSHIP, Operation.delete);
                toReturn.add(rel);
            }
        }

        return toReturn;
    }

    @Override
    public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
        return APMHelpDeskUtil.getHelpDeskConnectionSettings();
    }

    /**
     * Decides whether a composite may be synchronized; a missing MONITORTYPE or LEVEL throws. Node
     * is never allowed. Level 1 is allowed unless listed in the first-level exclude list, and a
     * null list excludes nothing. Level 2 is allowed only if listed in the second-level include
     * list, and any other level is refused. For example, LEVEL 2 with MONITORTYPE X is allowed
     * only when the include list contains X.
     */
    @Override
    public boolean isAllowed(final ConfigurationItemComposite ciComposite) {
        boolean toReturn = true;
        if (ciComposite.getAttribute("MONITORTYPE") == null || ciComposite.getAttribute("LEVEL")==null) {
            throw new RuntimeException(" Manadatory Attributes MONITORTYPE/LEVEL  missing in ciComposite");
        } else {
            final String monitorType = (String) ciComposite.getAttribute("MONITORTYPE");

            try {
                if ("Node".equalsIgnoreCase(monitorType)) {
                    toReturn = false;
                }
                else {
                    String level = (String)ciComposite.getAttribute("LEVEL");
                    final CISettings ciSettings = getCISettings();
                    if("1".equals(level)) {
                        final List<String> excludeFirstLevelMonitorTypes = ciSettings.getExcludeFirstLevelMonitorTypes();
                        if(excludeFirstLevelMonitorTypes != null){
                        toReturn = !excludeFirstLevelMonitorTypes.contains(monitorType);
                        }
                    } else if("2".equals(level)) {
                        final List<String> includeSecondLevelMonitorTypes = ciSettings.getIncludeSecondLevelMonitorTypes();
                        toReturn = includeSecondLevelMonitorTypes!= null && includeSecondLevelMonitorTypes.contains(monitorType);
                    }
                    else {
                        // Only first and second level monitors are allowed
                        toReturn = false;
                    }
                }
            } catch (final Exception e) {
                // An exception here, such as a non-String LEVEL or null settings, is logged and
                // the result keeps its value so far, true by default.
                logger.log(Level.WARNING, "Exception occured {0}", e);
            }
        }
        return toReturn;
    }

    @Override
    public CISettings getCISettings() {
        return APMHDSettingsUtil.getCiSettingsCache();
    }

    @Override
    public TicketSettings getTicketSettings() {
        return APMHDSettingsUtil.getTicketSettingsCache();
    }

    /**
     * Called when the help desk becomes unreachable. Pending alerts are persisted only when
     * ticketing is enabled, and CI details only when CI sync is enabled; what the persist calls
     * return is kept for hdUp. It then starts a MigrationTask on a new thread, so the API probe,
     * which may retry every 10 seconds, does not block the caller.
     */
    public void hdDown() {
        if (getTicketSettings().isTicketingEnabled()) {

            // persist alert details while the help desk is down
            alertDetails = com.me.apm.cmdb.APMHDSettingsUtil.persistAlertDetails();
            logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS DOWN: alertDetails:" + alertDetails);
        }
        if (getCISettings().iscISyncEnabled()) {

            ciDetails = com.me.apm.cmdb.APMHDSettingsUtil.persistCIDetails();
            logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS DOWN: ciDetails: " + ciDetails);
        }

        final Thread t = new Thread(new MigrationTask(HdState.DOWN));
        t.start();

    }

    /**
     * Probes without forcing the v1 test.
     */
    private void testAndMigrateApiVersion(HdState hdState) {
        testAndMigrateApiVersion(hdState, false);
    }

    /**
     * Probes the help desk's priority endpoint and records which API version answered by switching
     * cmdb.xml.path between the v1 and v3 files. The saved version is v3 when v3 use is set or
     * cmdb.xml.path already names the v3 file. An apiVersion in additionalMap is what the probe
     * compares against, and it defaults to the saved version. Returns the response code of this
     * call's own request.
     */
    private int testAndMigrateApiVersion(HdState hdState, boolean testV1) {

        int respCode = 0;
        String versionFromTask = additionalMap.get("apiVersion");
        final URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(true);
        final Properties sdpConfig = SDPIntegConfig.getInstance().getSDeskInfo();
        String protocol = sdpConfig.getProperty("protocol");
        String hostName = sdpConfig.getProperty("host");
        String portNo = sdpConfig.getProperty("port");
        String version = (SDPIntegConfig.isUseV3Api() || "./conf/CMDB_SDPV3.xml".equals(System.getProperty("cmdb.xml.path"))) ? "v3" : "v1";
        logger.log(Level.INFO, "versionFromTask: {0}, version saved in APM: {1}", new String[] {versionFromTask, version});
        if (versionFromTask == null) {
            versionFromTask = version;
        }
        String migrateToVersion = "v1";
        Properties proxyprop = ProxyUtil.getProxyProps();
        boolean isProxyReqd = DBUtil.getGlobalConfigValueasBoolean("useproxy");

        // The v3 request is always prepared first; the v1 branch below replaces its path and adds
        // form data.
        String urlPath = "/api/v3/requests/priority";
        logger.log(Level.INFO, "version: v1 - setting v3 headers");
        migrateToVersion = "v3";
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authtoken", SDPIntegConfig.getInstance().getSdpRestApiKey());
        urlUtil.setHeaders(headers);

        // v1 is probed only in the DOWN state, either when the caller asked for it or when v3 is
        // saved but the task names v1. Example: saved version v3, apiVersion v1 and state DOWN
        // send the /sdpapi/admin/priority request.
        if (hdState == HdState.DOWN && (testV1 || ("v3".equals(version) && "v1".equals(versionFromTask)))) {
            migrateToVersion = "v1";
            logger.log(Level.INFO, "migrateToVersion: v1 - setting v1 params");
            urlPath = "/sdpapi/admin/priority";
            java.util.HashMap<String, String> inputParams = new java.util.HashMap<String, String>();
            inputParams.put("TECHNICIAN_KEY", SDPIntegConfig.getInstance().getSdpRestApiKey());
            inputParams.put("format", "xml");
            inputParams.put("OPERATION_NAME", "GET_ALL");
            urlUtil.setFormSubmissionData("GET", inputParams);

        }
        // Any protocol string containing https turns SSL on.
        boolean isSslEnabled = protocol != null && protocol.indexOf("https") != -1;

        logger.log(Level.INFO, "requestURL - " + urlPath);

        java.util.HashMap<String, Object> responseMap = urlUtil.getData(hostName, Integer.parseInt(portNo), isSslEnabled, "", "", urlPath, isProxyReqd, proxyprop);

        // The response code arrives as a string under responsecode and must parse as an int.
        respCode = Integer.parseInt((String) responseMap.get("responsecode"));
        logger.log(Level.INFO, "respCode : {0}, response: {1}", new String[] {respCode + "", responseMap.toString()});
        // Any code above 200 waits 10 seconds and probes again. The recursion goes on while codes
        // stay above 200, and its return value is discarded. Codes below 200 change no setting.
        if (respCode > 200) {

            // Retry after a pause; test the v1 API unless the response code was 613 or 500
            boolean isTestForV1 = respCode == 613||respCode == 500 ? false : true;
            try {
                Thread.sleep(10000);
                logger.log(Level.INFO, "Before testAndMigrateApiVersion - isTestForV1 {0}", isTestForV1);
                // Because the v1 branch needs DOWN, a retry started from hdUp probes v3 whatever
                // isTestForV1 is. An interrupt during the pause ends the retries.
                testAndMigrateApiVersion(hdState, isTestForV1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else if (respCode == 200) {

            String status = null;
            // This default matches neither test below and survives when the body cannot be parsed.
            String statusCode = "4000";
            String message = null;
            try {
                // A v3 body is JSON whose response_status holds status and either a messages
                // array, whose first entry gives status_code and message, or its own status_code.
                // Any parse error, such as a non-JSON v1 reply, leaves status and message null and
                // statusCode at its default.
                String reponse = (String) responseMap.get("htmlresponse");
                JSONObject resp = new JSONObject(reponse);
                JSONObject responseObj = resp.getJSONObject("response_status");
                status = responseObj.getString("status");
                if (responseObj.has("messages")) {
                    JSONObject messageObj = responseObj.getJSONArray("messages").getJSONObject(0);
                    statusCode = messageObj.getString("status_code");
                    message = messageObj.getString("message");
                } else {
                    statusCode = responseObj.getString("status_code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // v1 is chosen when the v1 request was the one sent, or when the reply reports
            // failure, status code 400 or a message starting with URL is invalid; otherwise v3 is
            // chosen. Example: a v1 probe answering 200 with an XML body fails JSON parsing but
            // still selects v1, because migrateToVersion is v1.
            if ("v1".equals(migrateToVersion) || "failed".equalsIgnoreCase(status) || "400".equals(statusCode) || (message != null && message.startsWith("URL is invalid"))) {

                // Each branch sets the system property, marks settings changed, stores the path in
                // the database and then updates the v3 flag.
                System.setProperty("cmdb.xml.path", "./conf/CMDB.xml");
                logger.log(Level.FINE, "SDP API changed to V1 - cmdb.xml.path: {0}", System.getProperty("cmdb.xml.path"));
                com.me.apm.cmdb.DefaultAPMMediator.this.hdSettingsChanged();
                DBUtil.insertOrUpdateServerConfigValue("cmdb.xml.path", "./conf/CMDB.xml", 1);
                SDPIntegConfig.setUseV3Api(false);

            } else {

                System.setProperty("cmdb.xml.path", "./conf/CMDB_SDPV3.xml");
                logger.log(Level.FINE, "SDP API changed to V3 - cmdb.xml.path: {0}", System.getProperty("cmdb.xml.path"));
                com.me.apm.cmdb.DefaultAPMMediator.this.hdSettingsChanged();
                DBUtil.insertOrUpdateServerConfigValue("cmdb.xml.path", "./conf/CMDB_SDPV3.xml", 1);
                SDPIntegConfig.setUseV3Api(true);
            }

        }

        return respCode;
    }

    /**
     * Called when the help desk is reachable again. It raises tickets for alerts saved during the
     * outage and syncs the saved CIs, each before deleting its stored settings and clearing its
     * map, so the data is replayed before it is discarded. It then starts a MigrationTask in the
     * UP state, which only probes v3.
     */
    public void hdUp() {
        logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS RUNNING:alertDetails: " + alertDetails);
        APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
        APMHDSettingsUtil.deleteSettings(3);
        alertDetails = null;

        logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS RUNNING:ciDetails: " + ciDetails);
        APMHelpDeskUtil.syncCIsDuringHDDown(ciDetails);
        APMHDSettingsUtil.deleteSettings(4);
        ciDetails = null;
        Thread t = new Thread(new MigrationTask(HdState.UP));
        t.start();

    }

    /**
     * Only raises the flag; the migration calls this on the enclosing instance whenever it
     * rewrites the configuration path.
     */
    @Override
    public void hdSettingsChanged() {
        hdSettingsChanged = true;

    }

    public boolean isHDSettingsChanged() {
        return hdSettingsChanged;
    }

    /**
     * Replaces the map shared by all instances; the argument must be a ConcurrentHashMap, or the
     * cast throws ClassCastException.
     */
    public synchronized void setAdditionalMap(Map<String, String> map) {
        additionalMap = (ConcurrentHashMap<String, String>) map;
    }

    public synchronized Map<String, String> getAdditionalMap() {
        return additionalMap;
    }

    /**
     * An inner, non-static class, so run calls testAndMigrateApiVersion on the mediator that
     * created it. hdDown and hdUp each run one on a fresh thread.
     */
    class MigrationTask implements Runnable {

        HdState hdState = HdState.DOWN;

        public MigrationTask(HdState state) {
            this. hdState = state;
        }

        int statusCode = 0;

        @Override
        public void run() {
            testAndMigrateApiVersion(hdState);
        }
    }

}
