/*
 * Decides whether APM Insight agents of a given kind may be used, from the user type held by
 * FreeEditionDetails and module properties read through Wield. The singleton loads those
 * properties in its constructor and again on each update call, and also sets the Java evaluation
 * deadline on the shared enum constant. A trial user passes every check; a registered user passes
 * through the global license, an agent-specific one, the web-transaction license for Java, or an
 * evaluation window. Along the way the checks write or clear remaining-day entries in the static
 * addOnEvalDaysProps, and getUnsupportedMonitors runs the checks per agent type to query monitors
 * that lack a license.
 */
package com.calvodex.apminsight.util;

import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Utility that provides access to the APM Insight license status.
 *
 */
public class ApmInsightLicenseUtil {
    /**
     * Property key read from each module's properties; a module counts as licensed only when its
     * value equals "true" ignoring case, and a missing key falls back to "false".
     */
    private static final String ENABLED = "Enabled";
    private static final String E_TRUE = "true";
    private static final String E_FALSE = "false";
    private static final String TRIAL = "T";
    private static final String FREE = "F";
    private static final String REGISTERED = "R";

    private static volatile ApmInsightLicenseUtil licenseSingletonObj = null;
    private Properties apminsightAllProps = null;
    private Properties webTransProps = null;
    private Wield wield = null;
    private FreeEditionDetails freeEditionDetails = null;
    private long sp10400installedTime = 0;

    /**
     * Agent kinds, each mapped to the module name looked up in the license properties; ALL is the
     * global license and NONE is skipped when collecting unsupported types.
     */
    public enum ApmInsightLicense {
        ALL("APM-Insight"),
        JAVA("APM-Insight-Java"),
        DOTNET("APM-Insight-Dotnet"),
        RUBY("APM-Insight-Ruby"),
        NONE("none");


        private final String licenseTypeInLicenseFile;
        /**
         * Stays -1 unless set, so any current time is past it and no evaluation is granted; init
         * sets it only for JAVA.
         */
        private long evaluationEndTime = -1;

        ApmInsightLicense(String licenseTypeInLincenseFile){
            this.licenseTypeInLicenseFile = licenseTypeInLincenseFile;
        }

        public void setEvaluationEndTime(long installTime){
            // The long literal keeps the product in long arithmetic: 30 days is 2,592,000,000 ms,
            // which is larger than the int maximum of 2,147,483,647.
            evaluationEndTime = installTime + 30 * 24 * 60 * 60 * 1000L; //30 days leniency
        }

        public String getLicenseTypeInLincenseFile(){
            return licenseTypeInLicenseFile;
        }

        public long getEvaluationEndTime(){
            return evaluationEndTime;
        }

    }

    private ApmInsightLicenseUtil() {
        init();
    }

    /**
     * Re-reads every cached property set; Java's evaluation end becomes the time stored under
     * servicepack10400.installtime plus 30 days.
     */
    private void init(){
        wield = Wield.getInstance();
        apminsightAllProps = wield.getModuleProperties(ApmInsightLicense.ALL.licenseTypeInLicenseFile);
        webTransProps = wield.getModuleProperties("J2EEWebTransaction");
        freeEditionDetails = FreeEditionDetails.getFreeEditionDetails();
        ApmInsightLicense.JAVA.setEvaluationEndTime(freeEditionDetails.loadTime("servicepack10400.installtime"));
    }

    /**
     * Every call takes the class lock before checking, so at most one instance is built.
     */
    public static ApmInsightLicenseUtil getInstance() {
        synchronized (ApmInsightLicenseUtil.class) {
            if (licenseSingletonObj == null) {
                licenseSingletonObj = new ApmInsightLicenseUtil();
            }
        }
        return licenseSingletonObj;
    }

    /**
     * Call after license data changes so the cached properties and the Java evaluation end are
     * re-read; otherwise the singleton keeps its constructor-time values.
     */
    public void update(){
        init();
    }

    // Returns Level 1 license status (true only for trial users)
    public Boolean isLicenseOK() {
        // Side effect: for a trial user the remaining evaluation days are recorded under the Java
        // module name in the shared addOnEvalDaysProps.
        if (freeEditionDetails.getUserType() != null && freeEditionDetails.getUserType().equals(TRIAL)) {
            FreeEditionDetails.addOnEvalDaysProps.setProperty(ApmInsightLicense.JAVA.licenseTypeInLicenseFile, "" + freeEditionDetails.getEvaluationDays());
            return true;
        }
        // isLicenseOK can be used for the free version also. So false should be the default return value.
        return false;
    }

    /**
     * Returns the requested type's license status. Returns false if no license is available for the agent type.
     */
    public Boolean isLicenseOK(String agentType) { // for Level 1, returns true

        if(isLicenseOK()){ // L1
            return true;
        }

        // Users who are neither trial nor registered, such as free users, fall through to false.
        if (REGISTERED.equals(freeEditionDetails.getUserType())) { // R
            // valueOf throws IllegalArgumentException for a name that is no constant, while "java"
            // becomes JAVA.
            ApmInsightLicense agentLicenseType = ApmInsightLicense.valueOf(agentType.toUpperCase());

            // check for global license first
            if (apminsightAllProps != null && apminsightAllProps.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)) { // globally licensed

                // A licensed agent needs no remaining-days entry, so any evaluation entry left for
                // Java is dropped.
                FreeEditionDetails.addOnEvalDaysProps.remove(ApmInsightLicense.JAVA.licenseTypeInLicenseFile);
                return true;
            }

            if(agentLicenseType.equals(ApmInsightLicense.RUBY)){
                // Ruby agents are always allowed
                return true;
            }

            // Check for the agent specific license
            Properties typeSpecific = wield.getModuleProperties(agentLicenseType.licenseTypeInLicenseFile);
            if (typeSpecific != null && typeSpecific.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)) { // agent wise licensed
                FreeEditionDetails.addOnEvalDaysProps.remove(agentLicenseType.licenseTypeInLicenseFile);
                return true;
            }

            // check for backward compatibility of webtransaction
            if (agentLicenseType.equals(ApmInsightLicense.JAVA) && webTransProps != null && webTransProps.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)) { // webtrans
                FreeEditionDetails.addOnEvalDaysProps.remove(ApmInsightLicense.JAVA.licenseTypeInLicenseFile);
                return true;
            }

            long curtime = System.currentTimeMillis();

            // Only JAVA has a deadline set, so DOTNET and NONE always fail here once the earlier
            // checks have failed.
            if(curtime <= agentLicenseType.evaluationEndTime) {
                try {
                    long remaindays = agentLicenseType.evaluationEndTime - curtime;
                    // Integer division truncates: 36 hours left (129,600,000 ms) gives 1 day.
                    int remdaysinint = new Long(remaindays / 1000 / 60 / 60 / 24).intValue();
                    FreeEditionDetails.addOnEvalDaysProps.setProperty(agentLicenseType.licenseTypeInLicenseFile, "" + remdaysinint);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            } // else evaluation period is over
        }

        return false;
    }

    public ArrayList<Object[]> getUnsupportedMonitors(String managedObjectType) {
        ArrayList<Object[]> unsupportedMonitors = new ArrayList<>();
        // Skips the query for trial users and for registered users holding the global license; the
        // isLicenseOK() call here may also write the trial days entry.
        if (!isLicenseOK() && (!REGISTERED.equalsIgnoreCase(freeEditionDetails.getUserType()) || !(apminsightAllProps != null && apminsightAllProps.getProperty(ENABLED, E_FALSE).equalsIgnoreCase(E_TRUE)))) { // if not L1 and not globally licensed
            // Type names such as JAVA or DOTNET are joined as CSV; an empty list means every agent
            // type passed and no query runs.
            String unsupportedTypes = StringUtils.getAsCSV(getUnsupportedTypes().toArray(), true);
            try {
                if (!StringUtils.isEmptyString(unsupportedTypes)) {
                    String query = SQLQueryAPI.getSQLString("get.unsupported.apminsight.mos", new Object[]{managedObjectType, unsupportedTypes});
                    unsupportedMonitors = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    APMInsightLogger.getClientLogger().log(Level.SEVERE, " Monitors of type " + managedObjectType + " found without license.");
                }
            } catch (Exception e) {
                // Failures are logged and whatever list is held so far, empty unless the query
                // returned, is handed back.
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching unsupported apminsight monitors", e);
            }
        }
        return unsupportedMonitors;
    }

    private ArrayList<String> getUnsupportedTypes() {
        ArrayList<String> unSupportedTypes = new ArrayList<>();
        for (ApmInsightLicense licenseType : ApmInsightLicense.values()) {
            // Each check may set or clear addOnEvalDaysProps entries as it runs; for a registered
            // user RUBY always passes.
            if (!licenseType.equals(ApmInsightLicense.ALL) && !licenseType.equals(ApmInsightLicense.NONE) && !isLicenseOK(licenseType.name())) {
                unSupportedTypes.add(licenseType.name());
            }
        }
        return unSupportedTypes;
    }


    // Returns Level 1 license remaining valid days
    public long getEvaluationDays() {
        return freeEditionDetails.getEvaluationDays();
    }

    public String getDateOfLicenseExpiry() {
        return freeEditionDetails.getDateOfLicenseExpiry();
    }
}
