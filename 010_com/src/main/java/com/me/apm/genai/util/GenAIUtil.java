/*
 * Static helpers for the GenAI feature. They map a vendor row from a ResultSet into a GenAIVendor,
 * write audit entries, set up the PlatformAI client connector (with an optional proxy) and send
 * GET calls through it, and resolve prompts by falling back from the most to the least specific
 * cache key. They also read a vendor's base URL from its properties file and keep per-module usage
 * counters in METrack. Error handling differs between methods: the ResultSet, audit, connector,
 * prompt and METrack helpers catch Exception, log through AMLog.logGenAI and return null or
 * nothing. callPlatformAIGetRequest and getApiUrlFromProps let exceptions reach the caller. Both
 * synchronized methods lock the class object, so neither runs while the other is running.
 */
package com.me.apm.genai.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.genai.constants.GenAIConstants;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.server.audit.AuditUtil;
import com.zoho.platformai.ai.auth.Authorization;
import com.zoho.platformai.ai.client.AINetworkClientImpl;
import com.zoho.platformai.ai.conf.CallConfiguration;
import com.zoho.platformai.ai.conf.Configuration;
import com.zoho.platformai.ai.conf.ConfigurationFactory;
import com.zoho.platformai.ai.connector.AIClientConnector;

import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class GenAIUtil {

    // ----------------------------------------------------------
    // Product / server helpers
    // ----------------------------------------------------------

    public static String buildGenAIProductName(String vendorKey) {
        // Example: "ollama" gives "GENAI_OLLAMA". A null vendorKey throws NullPointerException.
        return GenAIConstants.GENAI_PREFIX + vendorKey.toUpperCase();
    }

    public static long getBuildServerId() {
        // The admin server reports 0; any other server reports its managed server index.
        if (EnterpriseUtil.isAdminServer()) {
            return 0L;
        }
        return EnterpriseUtil.getManagedServerIndex();
    }

    // ----------------------------------------------------------
    // ResultSet parsing
    // ----------------------------------------------------------

    public static GenAIVendor setConfigInVendorModel(ResultSet rs, boolean includeCredentials) {
        // Reads only the row the cursor is on and never moves it, so the caller must already have
        // positioned it with rs.next(). Any exception, such as a missing column, is logged and
        // turns into a null return, so callers must check for null.
        try {
            GenAIVendor vendor = new GenAIVendor();
            vendor.setProductId(rs.getLong("PRODUCT_ID"));
            vendor.setVendorKey(rs.getString("VENDOR_KEY"));
            vendor.setOrganizationName(rs.getString("ORGANIZATION_NAME"));
            // Credential and connection columns are read only when includeCredentials is true. A
            // query for the false case therefore does not need to select APIKEY, ORGANIZATION_ID,
            // BASE_URL or CONSENT_STATUS, and those fields stay unset.
            if (includeCredentials) {
                vendor.setApiKey(rs.getString("APIKEY"));
                vendor.setOrganizationId(rs.getString("ORGANIZATION_ID"));
                vendor.setBaseUrl(rs.getString("BASE_URL"));
                // Only the value 1 counts as consent. Zero, any other number, and SQL NULL (which
                // getInt returns as 0) all give false.
                vendor.setConsentStatus(rs.getInt("CONSENT_STATUS") == 1);
            }
            vendor.setDefaultModel(rs.getString("DEFAULT_MODEL"));
            String modelNamesStr = rs.getString("MODEL_NAMES");
            // MODEL_NAMES is split only on a comma followed by a space. "m1, m2" gives [m1, m2],
            // but "m1,m2" stays a single element. List.of returns an unmodifiable list. A null or
            // invalid string leaves models unset.
            if (SecurityUtil.isValid(modelNamesStr)) {
                vendor.setModels(List.of(modelNamesStr.split(", ")));
            }
            return vendor;
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: setConfigInVendorModel() :: Error setting vendor config from ResultSet :: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    // ----------------------------------------------------------
    // Auditing
    // ----------------------------------------------------------

    public static void auditGenAIDelete(long productId, String vendorKey, String organizationName) {
        try {
            // Audit parameters are the capitalized vendor key, the raw key and the organization
            // name, e.g. "Ollama", "ollama", org. The category code 290 is the same in all three
            // audit helpers. Failures are only logged, so a failed audit never aborts the caller.
            new AuditUtil().addChangestoAudit(290, productId,
                    GenAIConstants.AUDIT_GENAI_DELETION,
                    new String[]{ StringUtils.capitalize(vendorKey), vendorKey, organizationName },
                    System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logGenAI("GenAIUtil :: auditGenAIDelete() :: Error logging audit :: " + e.getMessage());
        }
    }

    public static void auditGenAIAddOrUpdate(GenAIVendor vendor, String auditMessage) {
        try {
            // Parameter order is: capitalized key, raw key, organization, model count, default
            // model. A vendor "ollama" with models [a, b] and no default gives "Ollama", "ollama",
            // org, "2", "-". The count becomes "0" when the models are not valid.
            String[] params = {
                    StringUtils.capitalize(vendor.getVendorKey()),
                    vendor.getVendorKey(),
                    vendor.getOrganizationName(),
                    String.valueOf(SecurityUtil.isValid(vendor.getModels()) ? vendor.getModels().size() : 0),
                    SecurityUtil.isValid(vendor.getDefaultModel()) ? vendor.getDefaultModel() : "-",
            };
            new AuditUtil().addChangestoAudit(290,
                    vendor.getProductId(), auditMessage, params, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logGenAI("GenAIUtil :: auditGenAIAddOrUpdate() :: Error logging audit :: " + e.getMessage());
        }
    }

    public static void auditDefaultModelChange(GenAIVendor vendor) {
        try {
            // Unlike the other audit helpers, this one looks up the organization name through
            // GenAIDao by product id instead of reading it from the vendor. It also sends the raw
            // vendor key without a capitalized copy.
            new AuditUtil().addChangestoAudit(290,
                    vendor.getProductId(), GenAIConstants.AUDIT_GENAI_DEFAULT_MODEL,
                    new String[]{ vendor.getVendorKey(),
                            GenAIDao.getOrganizationName(vendor.getProductId()),
                            vendor.getDefaultModel() },
                    System.currentTimeMillis());
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: auditDefaultModelChange() :: Error logging audit :: " + e.getMessage());
        }
    }

    // ----------------------------------------------------------
    // AI Client plumbing
    // ----------------------------------------------------------

    public static void initAIClientConnector() {
        try {
            // getSecureFile is called with an empty relative name. The path string of the returned
            // File becomes the connector's root path.
            String platformAIPath =
                    String.valueOf(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.GENAI_FOLDER, ""));
            boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");

            // Proxy properties are fetched only when the global "useproxy" setting is true;
            // otherwise proxyProps stays null and the proxy branch cannot be taken.
            Properties proxyProps = isProxyRequired ? ProxyUtil.getProxyProps(true) : null;
            String proxyHost = null;
            String proxyPort = null;
            if (SecurityUtil.isValid(proxyProps)) {
                proxyHost = proxyProps.getProperty("host");
                proxyPort = proxyProps.getProperty("port");
            }

            // The proxy is used only when it is enabled and both host and port are valid. If the
            // setting is on but the host or port is missing, the code falls through to the
            // no-proxy branch and logs that it did so.
            boolean proxyUsable = isProxyRequired
                    && SecurityUtil.isValid(proxyHost)
                    && SecurityUtil.isValid(proxyPort);

            if (proxyUsable) {
                HashMap<String, String> proxyConfig = new HashMap<>();
                proxyConfig.put("http.proxy.domain", proxyHost);
                proxyConfig.put("http.proxy.port", proxyPort);

                String username = proxyProps.getProperty("username");
                String password = proxyProps.getProperty("password");
                // Credentials are added only as a pair. A username without a password sends
                // neither value.
                if (SecurityUtil.isValid(username) && SecurityUtil.isValid(password)) {
                    proxyConfig.put("http.proxy.username", username);
                    proxyConfig.put("http.proxy.password", password);
                }

                AIClientConnector.initialize(platformAIPath, proxyConfig, false);
            } else {
                if (isProxyRequired) {
                    AMLog.logGenAI("GenAIUtil :: initAIClientConnector() :: useproxy=true but proxy host/port missing; initializing without proxy");
                }
                AIClientConnector.initialize(platformAIPath);
            }
        } catch (Exception e) {
            // Errors are only logged. A caller such as callPlatformAIGetRequest therefore goes on
            // to build its configuration even if initialization failed.
            AMLog.logGenAI("GenAIUtil :: initAIClientConnector() :: Error initializing AI client :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @param vendorConstant Vendor key or properties file path, e.g. "ollama"
     * @param apiPath        API path, e.g. "api/tags"
     * @param baseUrl        Vendor base URL, e.g. "http://localhost:11434"
     * @param auth           Authorization object e.g. {@code new Authorization(TYPE_API_TOKEN, apiKey)}
     */
    public static synchronized HashMap<String, Object> callPlatformAIGetRequest(String vendorConstant,
                                                                                String apiPath,
                                                                                String baseUrl,
                                                                                Authorization auth) throws Exception {
        // Clear cached root configurations so each call resolves fresh properties
        ConfigurationFactory.clearRootConfigurations();
        // Initialize AI client connector with managed file path
        initAIClientConnector();

        // Each call first clears the root configurations and re-initializes the connector, both of
        // which are static state. The class lock keeps one call's clear-and-init from landing
        // between another call's configuration and its request. vendorConstant selects both the
        // base Configuration and the CallConfiguration built from it.
        Configuration configuration = ConfigurationFactory.getInstance(null, vendorConstant, null);
        CallConfiguration callConfiguration =
                ConfigurationFactory.getCallConfigurationInstance(vendorConstant, configuration);

        // The API path, base URL and authorization are set on this call's configuration after it
        // is built, so each request carries the values its caller passed in.
        callConfiguration.setApi(apiPath);
        callConfiguration.setBaseURL(baseUrl);
        callConfiguration.setAuthorization(auth);

        // Exceptions from the request are not caught here and reach the caller.
        return AINetworkClientImpl.getRequest(callConfiguration);
    }

    // ----------------------------------------------------------
    // Cache / prompt resolution
    // ----------------------------------------------------------

    public static boolean isCustomPromptAvailable(long productId, String modelName, String module, String promptType) {
        // The cache key has the form productId#modelName#module#promptType, e.g. 7, "m1",
        // "ALARM_SUMMARY", "SINGLE_ALARM" gives "7#m1#ALARM_SUMMARY#SINGLE_ALARM". The match is
        // exact, so a null model name is looked up as "null".
        return GenAICacheHandler.getCustomPrompts()
                .contains(productId + "#" + modelName
                        + "#" + module
                        + "#" + promptType);
    }

    public static String getPrompt(long productId, String modelName, String moduleName, String promptType) {
        // Priority order (most-specific -> least-specific):
        //   1. Vendor + Model   (productId=N, modelName=specific)
        //   2. Global + Model   (productId=0, modelName=specific)
        //   3. Vendor + Default (productId=N, modelName='default')
        //   4. Global + Default (productId=0, modelName='default')
        long[]   pIds   = { productId, GenAIConstants.GLOBAL_DEFAULT_ID, productId };
        String[] models = { modelName, modelName, GenAIConstants.GLOBAL_DEFAULT_MODEL };
        try {
            for (int i = 0; i < pIds.length; i++) {
                if (isCustomPromptAvailable(pIds[i], models[i], moduleName, promptType)) {
                    return GenAIDao.getPrompt(pIds[i], models[i], moduleName, promptType);
                }
            }
            // The fourth level, 0/default, is read from GenAIDao without a cache check, and
            // whatever the DAO returns, including null, is passed back.
            return GenAIDao.getPrompt(0L, GenAIConstants.GLOBAL_DEFAULT_MODEL, moduleName, promptType);
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: getPrompt() :: Error fetching prompt for productId=" + productId
                    + " modelName=" + modelName + " promptType=" + promptType + " :: " + e.getMessage());
            e.printStackTrace();
            // Null is returned both when an exception occurs and when the DAO itself finds no
            // prompt.
            return null;
        }
    }

    // ----------------------------------------------------------
    // Vendor properties (api.base.url)
    // ----------------------------------------------------------

    public static String getApiUrlFromProps(String propsFilePath) throws Exception {
        // Returns null for an invalid path, a missing file, or a missing or empty api.base.url.
        // I/O errors while reading the file are thrown to the caller.
        if (!SecurityUtil.isValid(propsFilePath)) {
            return null;
        }
        File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.GENAI_FOLDER, propsFilePath);
        if (!file.exists()) {
            AMLog.logGenAI("GenAIUtil :: getApiUrlFromProps() :: Properties file not found :: " + propsFilePath);
            return null;
        }

        Properties props = new Properties();
        // try-with-resources closes the reader even if load throws.
        try (FileReader reader = new FileReader(file)) {
            props.load(reader);
        }

        String baseUrl = props.getProperty(GenAIConstants.PROP_API_BASE_URL);
        if (!SecurityUtil.isValid(baseUrl)) {
            return null;
        }
        return normalizeBaseUrl(baseUrl);
    }

    /** Trims the URL and strips a single trailing slash. */
    public static String normalizeBaseUrl(String rawUrl) {
        if (!SecurityUtil.isValid(rawUrl)) return rawUrl;
        String url = rawUrl.trim();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    // ----------------------------------------------------------
    // METRACK (total + monthly usage counters)
    // ----------------------------------------------------------

    /**
     * Normalizes a module name to a METrack column-key part by stripping underscores.
     * e.g. {@code ALARM_SUMMARY -> ALARMSUMMARY}, so the full key becomes
     * {@code ALARMSUMMARYTOTAL} / {@code ALARMSUMMARYCURRENTMONTH}.
     */
    public static String toMETrackKey(String module) {
        // A null module throws NullPointerException. Every callers' catch block turns that into a
        // log line.
        return module.replace("_", "");
    }

    private static long parseCount(String value) {
        // A blank or non-numeric stored value counts as 0, so the next recordModuleUsage writes 1
        // over it.
        if (!SecurityUtil.isValid(value)) return 0L;
        try { return Long.parseLong(value.trim()); } catch (NumberFormatException e) { return 0L; }
    }

    /**
     * Increments the GenAI request counters for the given module. 
     *
     * <ul>
     *   <li>{@code {MODULE}TOTAL}         - cumulative total across all months</li>
     *   <li>{@code {MODULE}CURRENTMONTH}  - counter for the current calendar month (auto-reset on rollover)</li>
     * </ul>
     *
     * Counts go through {@link TrackerUtil#insertOrUpdateMETrackDetails(String, String, String)}.
     *
     * @param module module name (e.g. {@value GenAIConstants#ALARM_SUMMARY_MODULE})
     */
    public static synchronized void recordModuleUsage(String module) {
        try {
            // Example: "ALARM_SUMMARY" gives the key "ALARMSUMMARY", which becomes the columns
            // "ALARMSUMMARYTOTAL" and "ALARMSUMMARYCURRENTMONTH".
            String key = toMETrackKey(module);
            String totalColumn = key + GenAIConstants.METRACK_TOTAL_SUFFIX;
            String monthCountColumn = key + GenAIConstants.METRACK_CURRMONTH_SUFFIX;

            Map<String, String> trackerModuleData = TrackerUtil.getMetrackDetailsValues(
                    Arrays.asList(totalColumn, monthCountColumn, GenAIConstants.METRACK_CURRENT_MONTH_KEY),
                    GenAIConstants.METRACK_MODULE_NAME);

            // Columns that have never been written come back missing and are parsed as 0.
            long totalCount = parseCount(trackerModuleData.get(totalColumn));
            long monthCount = parseCount(trackerModuleData.get(monthCountColumn));
            // The current month is formatted as "yyyy-MM" from the system default time zone. It
            // must use the same format as loadModuleUsage for the two methods to compare months
            // the same way.
            String currentYearMonth = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));

            // Reset the monthly counters when the calendar month rolls over,
            // then persist the new YearMonth.
            if (!currentYearMonth.equals(trackerModuleData.get(GenAIConstants.METRACK_CURRENT_MONTH_KEY))) {
                GenAIDao.resetMonthlyModuleCounters();
                TrackerUtil.insertOrUpdateMETrackDetails(
                        GenAIConstants.METRACK_CURRENT_MONTH_KEY, currentYearMonth, GenAIConstants.METRACK_MODULE_NAME);
                monthCount = 0;
            }

            // This is a read-then-write of two counters. The class lock stops two calls in this
            // JVM from reading the same total and both writing n+1. Example: a stored total of
            // "41" and a month count of "3" become "42" and "4".
            TrackerUtil.insertOrUpdateMETrackDetails(totalColumn, String.valueOf(totalCount + 1), GenAIConstants.METRACK_MODULE_NAME);
            TrackerUtil.insertOrUpdateMETrackDetails(monthCountColumn, String.valueOf(monthCount + 1), GenAIConstants.METRACK_MODULE_NAME);

        } catch (Exception e) {
            // On any error the usage is only logged and this request is not counted.
            AMLog.logGenAI("GenAIUtil :: recordModuleUsage() :: Error recording usage for module "
                    + module + " :: " + e.getMessage());
        }
    }

    /**
     * Loads the per-module GenAI usage counters into the given props.
     * The keys ({@code {MODULE}TOTAL}, {@code {MODULE}CURRENTMONTH}) are
     * set to {@code "0"} if no value is present. The {@code CURRENTMONTH} key is reset to 0 if stored YearMonth != now.
     */
    public static void loadModuleUsage(Properties props, String module) {
        try {
            String key = toMETrackKey(module);
            String totalColumn = key + GenAIConstants.METRACK_TOTAL_SUFFIX;
            String monthCountColumn = key + GenAIConstants.METRACK_CURRMONTH_SUFFIX;

            Map<String, String> trackerModuleData = TrackerUtil.getMetrackDetailsValues(
                    Arrays.asList(totalColumn, monthCountColumn, GenAIConstants.METRACK_CURRENT_MONTH_KEY),
                    GenAIConstants.METRACK_MODULE_NAME);

            // The total is copied as stored, or "0" when the column is absent.
            props.put(totalColumn, trackerModuleData.getOrDefault(totalColumn, "0"));

            String currentYearMonth = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
            // This method only reads. If the stored month is stale, it reports "0" without writing
            // anything; the stored count is reset the next time recordModuleUsage runs.
            String monthCount = currentYearMonth.equals(trackerModuleData.get(GenAIConstants.METRACK_CURRENT_MONTH_KEY))
                    ? trackerModuleData.getOrDefault(monthCountColumn, "0")
                    : "0";
            props.put(monthCountColumn, monthCount);

        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: loadModuleUsage() :: Error loading usage for module "
                    + module + " :: " + e.getMessage());
        }
    }

    /**
     * Populates the GenAI tracking metrics: models count, {@code DEFAULTMODEL}
     * and the alarm summary module usage counters.
     */
    public static void loadGenAITrackingDetails(Properties props) {
        try {
            // All three steps share one try block, so a failure in the models count skips the
            // default-model key and the usage counters. Properties extends Hashtable, so a null
            // default model name makes put throw, and that error is caught here as well.
            GenAIDao.loadModelsCountForMETracker(props);
            props.put(GenAIConstants.METRACK_DEFAULT_MODEL_KEY, GenAICacheHandler.getDefaultModelName());
            loadModuleUsage(props, GenAIConstants.ALARM_SUMMARY_MODULE);
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: loadGenAITrackingDetails() :: Error loading GenAI tracking details :: " + e.getMessage());
        }
    }
}
