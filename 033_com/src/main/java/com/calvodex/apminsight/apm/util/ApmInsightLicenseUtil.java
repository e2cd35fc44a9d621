/*
 * Decides whether APM Insight agents of a given type are licensed, and finds applications that run
 * without a license. A lazily created shared instance loads the license reader, the all-agents
 * module properties and the free edition details in init, and update reloads them. Every per-type
 * check goes through isLicenseOK(agentType, isConditionToBeChecked). That method applies the
 * add-instance limits and folds agent variants onto a base type. It then accepts trial users, and
 * registered users whose all-agents module or type module is enabled. getUnsupportedApplications
 * reuses those per-type results to choose which agent types to query for.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.license.APMInsightLicenseHandler;
import com.calvodex.apminsight.server.license.ApmInsightLicenseType;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class ApmInsightLicenseUtil implements APMInsightLicenseHandler {
    /**
     * A missing Enabled key counts as false, and the value is compared case-insensitively.
     */
    private static final String ENABLED = "Enabled";    //No I18N
    private static final String E_TRUE = "true";        //No I18N
    private static final String E_FALSE = "false";      //No I18N
    private static final String TRIAL = "T";            //No I18N
    private static final String FREE = "F";             //No I18N
    private static final String REGISTERED = "R";       //No I18N

    /**
     * Created on the first getInstance call; the public constructor can still make separate
     * instances, each loading its own license state.
     */
    private static volatile ApmInsightLicenseUtil licenseSingletonObj = null;

    /**
     * May be null; every read of it guards against that.
     */
    private Properties apminsightAllProps = null;
    private Wield wield = null;
    private FreeEditionDetails freeEditionDetails = null;

    public ApmInsightLicenseUtil() {
        init();
    }

    public static ApmInsightLicenseUtil getInstance() {
        if (licenseSingletonObj == null) {
            licenseSingletonObj = new ApmInsightLicenseUtil();
        }
        return licenseSingletonObj;
    }

    /**
     * These are snapshots: license changes are not seen until update calls this again.
     */
    private void init() {
        wield = Wield.getInstance();
        apminsightAllProps = wield.getModuleProperties(ApmInsightLicenseType.ALL.getLicenseTypeInLincenseFile());
        freeEditionDetails = FreeEditionDetails.getFreeEditionDetails();
    }

    public void update() {
        init();
    }

    /**
     * True only for user type T; a null user type gives false, and registered users also get false
     * here, so their module licenses are checked in the per-type method.
     */
    public Boolean isLicenseOK() {
        if (this.freeEditionDetails.getUserType() == null) {
            return false;
        } else if (this.freeEditionDetails.getUserType().equals("T")) { //No I18N
            return true;
        }
        return false;
    }

    @Override
    public ResponseCode isLicenseOK(String agentType) {
        return this.isLicenseOK(agentType, false);
    }

    @Override
    public ResponseCode isLicenseOK(String agentType, boolean isConditionToBeChecked) {
        if (EnterpriseUtil.isAdminServer() && isConditionToBeChecked) //restricting the addition of instance from Admin Server if enterprise edition, if condition to be checked of newly addition instance
        {
            return ResponseCode.INSTANCE_ADD_FAILED_ADMINSERVER;
        }
        if (Constants.isIt360) {
            return ResponseCode.LICENSE_OK;
        }
        if (isConditionToBeChecked == true && (!DataCollectionControllerUtil.isallowed() || !PluginUtil.isallowedForOPMPlus("APM-Insight-Instance"))) { // checking for On-prem Add instance
            return ResponseCode.LICENSE_INSTANCES_EXCEEDED;
        }
        // A name starting with DOTNET in any case becomes DOTNET, one starting with PHP becomes
        // PHP, and others stay as given, so dotnet_core gives DOTNET and PHP_WINDOWS gives PHP.
        // The name needs at least three characters, and after upper-casing must name an
        // ApmInsightLicenseType constant, or substring or valueOf throws.
        agentType = (agentType.length() >= 6 && agentType.substring(0, 6).equalsIgnoreCase("DOTNET")) ? "DOTNET" : agentType.substring(0, 3).equalsIgnoreCase("PHP") ? "PHP" : agentType; //No I18N
        ApmInsightLicenseType agentLicenseType = ApmInsightLicenseType.valueOf(agentType.toUpperCase()); // NO I18N
        //For ruby agent license is not utilized, as it is allowed for all.
        if (ApmInsightLicenseType.RUBY.equals(agentLicenseType)) {
            return ResponseCode.LICENSE_OK;
        }
        // Trial users pass for every type. Otherwise only registered users can pass, through the
        // all-agents module or the type's own module, and anyone else gets LICENSE_EXPIRED.
        if (this.isLicenseOK()) {
            return ResponseCode.LICENSE_OK;
        } else if (this.freeEditionDetails.getUserType().equals(REGISTERED)) { //No I18N               //Checking License of User
            if (apminsightAllProps != null && apminsightAllProps.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)) { //Checking license for ALL Agent //No I18N

                return ResponseCode.LICENSE_OK;
            } else if (agentLicenseType.equals(ApmInsightLicenseType.RUBY)) {
                // for Ruby there is no specific license
                return ResponseCode.LICENSE_OK;
            } else {//Checking each agent License
                // Reads the module named by this type's license-file key; a missing module or an
                // Enabled value other than true falls through to LICENSE_EXPIRED.
                Properties typeSpecific = wield.getModuleProperties(agentLicenseType.getLicenseTypeInLincenseFile());
                if (typeSpecific != null && typeSpecific.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)) {
                    return ResponseCode.LICENSE_OK;
                }
            }
        }
        return ResponseCode.LICENSE_EXPIRED;
    }

    public Map<String, ArrayList<Object[]>> getUnsupportedApplications(Boolean isAllUnSupported) {
        return this.getUnsupportedApplications(isAllUnSupported, null, null);
    }

    /**
     * Result maps each application id to its rows in query order. It is empty for trial users and
     * for registered users with the all-agents module enabled. A null user type also ends in the
     * outer catch, so the map comes back empty.
     */
    public Map<String, ArrayList<Object[]>> getUnsupportedApplications(Boolean isAllUnSupported, String userId, String remoteUser) {
        ArrayList<Object[]> unsupportedApplications = new ArrayList<Object[]>();
        Map<String, ArrayList<Object[]>> unsupportedApplicationsMap = new HashMap<>();
        try {
            if (!this.isLicenseOK() && !(this.freeEditionDetails.getUserType().equalsIgnoreCase(REGISTERED) && (apminsightAllProps != null && apminsightAllProps.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)))) {//Checking License for ALL Agents
                String unsupportedTypes = "";
                // With isAllUnSupported true, every listed type counts as unlicensed without any
                // module check.
                if (Boolean.TRUE.equals(isAllUnSupported)) {//All Types are UnSupported
                    String[] agentTypes = {"JAVA", "DOTNET", "NODEJS", "PHP", "RUBY", "DOTNET_CORE", "DOTNET_SERVICE", "DOTNET_DESKTOP", "DOTNET_AZURE_APP_SERVICE", "PHP_WINDOWS", "PYTHON"};
                    // Todo: Look for a way to use the enum values here
                    unsupportedTypes = StringUtils.getAsCSV(agentTypes, true);
                } else {
                    unsupportedTypes = StringUtils.getAsCSV(this.getUnsupportedTypes().toArray(), true);
                }

                try {
                    if (!StringUtils.isEmptyString(unsupportedTypes)) {
                        String query = null;
                        // ignoring apminsight default monitor
                        long insightDefaultMonitorInsId = Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.apminsight"));
                        // With user resources enabled, the query is filtered by user id. Otherwise
                        // a valid remote user gets a privilege condition on i.resourceid, and
                        // anyone else gets the unfiltered query.
                        if (SecurityUtil.isValid(userId) && Constants.isUserResourceEnabled()) {
                            query = SQLQueryAPI.getSQLString("get.unsupported.apminsight.apps.user.specific.alt", new Object[]{unsupportedTypes, userId, insightDefaultMonitorInsId});
                        } else if (SecurityUtil.isValid(remoteUser) && !Constants.isUserResourceEnabled()) {
                            String privilegeUserCondition = EnterpriseUtil.getCondition("i.resourceid", Constants.getResourceIdentity(remoteUser)); //No I18N
                            query = SQLQueryAPI.getSQLString("get.unsupported.apminsight.apps.user.specific", new Object[]{privilegeUserCondition, unsupportedTypes, insightDefaultMonitorInsId}); //No I18N
                        } else {
                            query = SQLQueryAPI.getSQLString("get.unsupported.apminsight.apps", new Object[]{unsupportedTypes, insightDefaultMonitorInsId}); //No I18N
                        }

                        unsupportedApplications = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                        // Groups rows by their first column, e.g. rows (10,a), (10,b), (11,c) give
                        // 10 -> [(10,a),(10,b)] and 11 -> [(11,c)].
                        for (Object[] unsupportedApp : unsupportedApplications) {
                            String applicationId = unsupportedApp[0].toString();
                            if (unsupportedApplicationsMap.containsKey(applicationId)) {
                                ArrayList<Object[]> unsupportedApplication = unsupportedApplicationsMap.get(applicationId);
                                unsupportedApplication.add(unsupportedApp);
                                unsupportedApplicationsMap.put(applicationId, unsupportedApplication);
                            } else {
                                ArrayList<Object[]> unsupportedApplication = new ArrayList<>();
                                unsupportedApplication.add(unsupportedApp);
                                unsupportedApplicationsMap.put(applicationId, unsupportedApplication);
                            }
                        }
                        if (unsupportedApplications.size() > 0) {
                            APMInsightLogger.getClientLogger().log(Level.SEVERE, " Applications of type APM-Insight-Application found without license.");
                        }
                    }
                } catch (Exception e) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching unsupported apminsight applications", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unsupportedApplicationsMap;
    }

    /**
     * Collects license type names that fail a plain check without the add-instance limits, and
     * always adds ALL and NONE without checking. When DOTNET fails, each .NET variant is checked,
     * but all of them fold to DOTNET and so are added too. When PHP fails, PHP_WINDOWS is added
     * without a check.
     */
    private ArrayList<String> getUnsupportedTypes() {
        ArrayList<String> unSupportedTypes = new ArrayList<String>();
        for (ApmInsightLicenseType licenseType : ApmInsightLicenseType.values()) {
            AMLog.debug("LicenseTypevalues" + licenseType.name());
            if (licenseType.equals(ApmInsightLicenseType.ALL) || licenseType.equals(ApmInsightLicenseType.NONE) || this.isLicenseOK(licenseType.name(), false) != ResponseCode.LICENSE_OK) {
                unSupportedTypes.add(licenseType.name());
                if (licenseType.name().equalsIgnoreCase("DOTNET")) {
                    if (this.isLicenseOK("DOTNET_CORE", false) != ResponseCode.LICENSE_OK) {
                        unSupportedTypes.add("DOTNET_CORE");
                    }
                    if (this.isLicenseOK("DOTNET_SERVICE", false) != ResponseCode.LICENSE_OK) {
                        unSupportedTypes.add("DOTNET_SERVICE");
                    }
                    if (this.isLicenseOK("DOTNET_DESKTOP", false) != ResponseCode.LICENSE_OK) {
                        unSupportedTypes.add("DOTNET_DESKTOP");
                    }
                    if (this.isLicenseOK("DOTNET_AZURE_APP_SERVICE", false) != ResponseCode.LICENSE_OK) {
                        unSupportedTypes.add("DOTNET_AZURE_APP_SERVICE");
                    }
                }
                if (licenseType.name().equalsIgnoreCase("PHP")) {
                    unSupportedTypes.add("PHP_WINDOWS");
                }
            }
        }
        return unSupportedTypes;//No I18N
    }

    /**
     * Looks the id up as an instance first, then as an application. Returns false only when a type
     * is found and the add-instance check rejects it; a null id, no row, a null type or a failed
     * query all give true.
     */
    public boolean checkAPMInsightApporInsLicense(Long resourceId) {
        List<String> agentType = null;
        if (resourceId != null) {
            try {
                String query = SQLQueryAPI.getSQLString("get.instance.type", new Object[]{resourceId}); //No I18N
                agentType = SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                if (agentType == null || agentType.isEmpty()) {
                    query = SQLQueryAPI.getSQLString("get.application.type", new Object[]{resourceId}); //No I18N
                    agentType = SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The check runs with isConditionToBeChecked true, so the admin-server refusal or a
            // reached instance limit also gives false.
            if (agentType != null && !agentType.isEmpty() && agentType.get(0) != null && this.isLicenseOK(agentType.get(0), true) != ResponseCode.LICENSE_OK) {
                return false;
            }

        }
        return true;
    }
    /**
     * <p>
     * This method is used to get application instance resourceids from the given application resourceids.
     * </p>
     * 
     * <p>
     * The supplied application resourceids value is cross checked whether it is valid by parsing it as "Long"
     * </p>
     * 
     * @param appresIds - application resourceid
     * 
     * @return application and instance resourceids
     */

    public String[] getAppInstanceResourceIds(String[] appresIds) {
        List<String> resourceIdList = null;
        List<String> resIds = new ArrayList<>();
        String[] resIdsArr = null;
        // If any id fails to parse as a long, the method returns an empty array at once. Null or
        // empty input, or a query that finds nothing or fails, returns null rather than the given
        // ids. For example 101,102 with instances 201 and 202 gives 101,102,201,202, while 101,abc
        // gives an empty array.
        if (appresIds != null && appresIds.length > 0) {
            int i = 0;
            while( appresIds.length>0 && i< appresIds.length){
                String resourceId = appresIds[i];
                try {
                    AMSecurityUtil.parseLong(resourceId);
                    i++;
                }
                catch (Exception e) {
                        AMLog.debug("[ApmInsightLicenseUtil] : [getAppInstanceResourceIds] Resource Id  " + resourceId + "  seems incorrect. Error Message: " + e.getMessage());
                        appresIds = new String[0];
                        return appresIds;
                }
            }
            // Application ids come first in the result, followed by the instance ids from the
            // query.
            resIds.addAll(Arrays.asList(appresIds));
            try {
                String appresIdstring = StringUtils.getAsCSV(appresIds, false);
                String query = SQLQueryAPI.getSQLString("get.application.instance.resourceids", new Object[]{appresIdstring});//No I18N
                resourceIdList = SQLQueryAPI.getAsList(query,1,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                if (resourceIdList != null && resourceIdList.size() > 0) {
                    resIds.addAll(resourceIdList);    //returns list of app and ins resourceids
                    resIdsArr = resIds.stream().toArray(String[]::new);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resIdsArr;
    }

    @Override
    public long getEvaluationDays() {
        // Comes from the free edition details loaded by init, so the value is as of the last
        // update.
        return this.freeEditionDetails.getEvaluationDays();
    }

    public String getDateOfLicenseExpiry() {
        return this.freeEditionDetails.getDateOfLicenseExpiry();
    }

    @Override
    public ResponseCode isLicenseOKToAddNewInstance(String agentType) {
        return this.isLicenseOK(agentType, true);
    }

    @Override
    public Long isHostAllowed(String hostName) throws Exception {
        return null;
    }

    @Override
    public boolean isHostAllowed(Long resourceId) throws Exception {
        return false;
    }

    @Override
    public boolean isHostLicenseOKay() {
        return false;
    }

    @Override
    public ResponseCode isHostLicenseOkToAddNewInstance(String hostName) {
        return null;
    }

    @Override
    public ResponseCode isHostLicenseOkToAddNewInstance(long resourceId) {
        return null;
    }

    @Override
    public ResponseCode isLicenseOkToAddNewInstanceIgnoringNonCommunicatingInstance(){
        // Checks only the add-instance limits, ignoring agent and user type. A failure here
        // returns LICENSE_EXPIRED, not the LICENSE_INSTANCES_EXCEEDED code that isLicenseOK
        // returns for the same limits.
        if (DataCollectionControllerUtil.isallowed() && PluginUtil.isallowedForOPMPlus("APM-Insight-Instance")) {
            return ResponseCode.LICENSE_OK;
        }
        return ResponseCode.LICENSE_EXPIRED;
    }
}
