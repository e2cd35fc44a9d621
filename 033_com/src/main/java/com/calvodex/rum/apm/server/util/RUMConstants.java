/*
 * Holds the string keys, upper-case names, file paths and limits used by Real User Monitoring
 * code, plus a few static checks. The short lower-case keys and the RUM_DC_ names are plain
 * constants. The paths are built once from system properties, and the three limit and flag fields
 * are filled from global configuration when the class is first initialized, with fallbacks where
 * parsing fails. The helper methods check agent versions, API keys and the edition, replace the
 * stored API key, and list attribute ids.
 */
package com.calvodex.rum.apm.server.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * Constants class for Real User Monitoring
 * 
 */
public class RUMConstants
{
    /**
     * From here through FILENAME_DEFAULT these are short lower-case keys. Any code matching
     * against them depends on their exact spelling, so change one only together with the data it
     * is compared to.
     */
    public static final String DATA_METRICS = "DataMetrics";
    public static final String TRACE_METRICS = "TraceMetrics";
    public static final String SESSION_INFO = "sessionInfo";
    public static final String USER_INFO = "usrInfo";
    public static final String USER_NAME = "username";
    public static final String USER_ID = "uid";
    public static final String SESSION_START_TIME ="sstime";
    public static final String COLLECTION_TIME = "colT";
    public static final String USER_AGENT = "useragent";
    public static final String LOCATION = "location";
    public static final String COUNTRY = "country";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String ISP_NAME = "isp";
    public static final String DEVICE_MEMORY = "dM";
    public static final String SCREEN_WIDTH = "scW";
    public static final String SCREEN_HEIGHT = "scH";
    public static final String CONNECTION_TYPE = "conTy";
    public static final String TRANSACTION_NAME = "txnName";
    public static final String DOMAIN = "domain";
    public static final String DATALIST = "dataList";
    public static final String TOTAL_RESPONSE_TIME = "totalRT";
    public static final String AJAX_CALLS = "ajaxCalls";
    public static final String REDIRECTION_TIME = "rdT";
    public static final String DNS_TIME = "dnsT";
    public static final String CONNECTION_TIME = "conT";
    public static final String SERVER_TIME = "beT";
    public static final String FIRST_BYTE_TIME = "fbT";
    public static final String DOCUMENT_DOWNLOAD_TIME = "dlT";
    public static final String PAGE_RENDER_TIME = "feT";
    public static final String DOCUMENT_RENDER_TIME = "drT";
    public static final String TYPE = "type";
    public static final String DATALIST_TYPE_INITIAL = "initial";
    public static final String PAGE_SIZE="totalSZ";
    public static final String ERROR_LIST = "errorList";
    public static final String TRACE = "trace";
    public static final String FILE_NAME = "fname";
    public static final String PAGE = "page";
    public static final String URL = "url";
    public static final String USER_TRACE = "usertrace";
    public static final String DOMAIN_STATS = "domainStats";
    public static final String DOMAINS = "domains";
    public static final String CDN_RESOURCE = "cdn";
    public static final String NAME = "name";
    public static final String STATS = "stats";
    public static final String OTHERS = "others";
    public static final String CSS = "css";
    public static final String IMAGE = "img";
    public static final String IFRAME = "iframe";
    public static final String SCRIPT = "script";
    public static final String XHR = "xmlhttprequest";
    public static final String TOTAL_COUNT = "totalCT";
    public static final String STATUS = "status";
    public static final String ERROR_MESSAGE = "msg";
    public static final String FILENAME_DEFAULT = "unknown";
    public static final String RUM = "RUM";
	/**
	 * Evaluated once at class load from the webnms.rootdir property. If the property is unset,
	 * System.getProperty returns null and the path begins with the text "null". The trailing
	 * separator lets a file name be appended directly.
	 */
	public static final String RUM_METRICS_FOLDER_PATH = System.getProperty("webnms.rootdir") + File.separator + "RUM_Metrics"+File.separator;
	/**
	 * This and the next constant are key names, not file paths themselves.
	 */
	public static final String DATA_METRICS_FILE_PATH = "dataMetricsFilePath";
	public static final String TRACE_METRICS_FILE_PATH = "traceMetricsFilePath";

	/**
	 * The RUM_DC_ constants below are mostly upper-case names. They are kept apart from the short
	 * lower-case keys above, so both spellings of the same idea exist side by side.
	 */
	public static final String RUM_KEY="RUMKey";
	public static final String RUM_DC_COUNT="COUNT";
	public static final String RUM_DC_PAGESIZE="PAGESIZE";
	public static final String RUM_DC_RESPTIME="RESPTIME";
	public static final String RUM_DC_REDIRECTIONTIME="REDIRECTIONTIME";
	public static final String RUM_DC_DNSTIME="DNSTIME";
	public static final String RUM_DC_CONNECTIONTIME="CONNECTIONTIME";
	public static final String RUM_DC_SERVERTIME="SERVERTIME";
	public static final String RUM_DC_FIRSTBYTETIME="FIRSTBYTETIME";
	public static final String RUM_DC_DOCUMENTDOWNLOADTIME="DOCUMENTDOWNLOADTIME";
	public static final String RUM_DC_DOCUMENTRENDERINGTIME="DOCUMENTRENDERINGTIME";
	public static final String RUM_DC_PAGERENDERINGTIME="PAGERENDERINGTIME";
	public static final String RUM_DC_TRANSACTIONNAME="TRANSACTIONNAME";
	public static final String RUM_DC_PAGEVIEWS="PAGEVIEWS";
	public static final String RUM_DC_AJAXCALL="AJAXCALL";
	public static final String RUM_DC_RESPONSECODE1XX="RESPONSECODE1XX";
	public static final String RUM_DC_RESPONSECODE2XX="RESPONSECODE2XX";
	public static final String RUM_DC_RESPONSECODE3XX="RESPONSECODE3XX";
	public static final String RUM_DC_RESPONSECODE4XX="RESPONSECODE4XX";
	public static final String RUM_DC_RESPONSECODE5XX="RESPONSECODE5XX";
	public static final String RUM_DC_RESPONSECODEOTHERS="RESPONSECODEOTHERS";
	public static final String RUM_DC_ERRORCOUNT="ERRORCOUNT"; //No I18N
	public static final String RUM_DC_APDEXSCORE="APDEXSCORE";
	public static final String RUM_DC_COUNTRY="COUNTRY";
	public static final String RUM_DC_COUNTRYCODE="COUNTRYCODE"; //No I18N
	public static final String RUM_DC_ISP="ISP";
	public static final String RUM_DC_BROWSER="BROWSER";
	public static final String RUM_DC_BROWSERVERSION="BROWSERVERSION";
	public static final String RUM_DC_DATACOLLECTIONTIME="DATACOLLECTIONTIME";
	public static final String RUM_DC_DEVICE="DEVICE";
	public static final String RUM_DC_OS="OS";
	public static final String RUM_DC_USERID="USERID";
	public static final String RUM_DC_USERNAME="USERNAME";
	public static final String RUM_DC_ERRORID="ERRORID";
	public static final String RUM_DC_USEREXPERIENCE="USEREXPERIENCE";
	/**
	 * The next three values have names that pair them with RUM_DC_USEREXPERIENCE. The *COUNT names
	 * after them carry different strings, such as SATISFIEDUSERCOUNT.
	 */
	public static final String RUM_DC_UE_SATISFIED="SATISFIED";
	public static final String RUM_DC_UE_FRUSTRATED="FRUSTRATED";
	public static final String RUM_DC_UE_TOLERATING="TOLERATING";
	public static final String RUM_DC_SATISFIEDCOUNT="SATISFIEDUSERCOUNT";
	public static final String RUM_DC_FRUSTRATEDCOUNT="FRUSTRATEDUSERCOUNT";
	public static final String RUM_DC_TOLERATINGCOUNT="TOLERATINGUSERCOUNT";
	public static final String RUM_DC_SESSIONSTARTTIME="SESSIONSTARTTIME";
	public static final String RUM_DC_PAGESNAVIGATED="PAGESNAVIGATED";
	public static final String RUM_DC_STARTTIME="STARTTIME"; //No I18N
	public static final String RUM_DC_TRANSACTIONTIME="TRANSACTIONSTARTTIME";
	public static final String RUM_DC_JSERRORS="JSERRORS";
	public static final String RUM_DC_URL = "URL"; //No I18N
	public static final String RUM_DC_ERRORTYPE = "ERRORTYPE";
	public static final String RUM_DC_ERRORDESC = "ERRORDESC";
	public static final String RUM_DC_PAGE = "PAGE";
	public static final String RUM_DC_USERTRACE="USERTRACE";
	public static final String RUM_DC_TIME = "TIME";
	public static final String RUM_DC_ERRORTRACE="ERRORTRACE";
	public static final String RUM_DC_FILENAME="FILENAME";
	public static final String RUM_DC_DOMAIN="DOMAIN";
	public static final String RUM_DC_TIMEOCCURED="TIMEOCCURED";
	public static final String RUM_DC_SNAPSHOTS="SNAPSHOTS"; //No I18N
	public static final String RUM_DC_LOADINGTIME="LOADINGTIME";
	public static final String RUM_DC_VIEWINGTIME="VIEWINGTIME";
	public static final String RUM_DC_PAGEVIEWTYPE="PAGEVIEWTYPE"; //No I18N
	/**
	 * Only one page view type value is declared here.
	 */
	public static final String RUM_DC_PAGEVIEWTYPE_STATIC ="STATIC";
	public static final String RUM_DC_SCRIPT="SCRIPT";
	public static final String RUM_DC_OTHERS="OTHERS";
	public static final String RUM_DC_CSS="CSS";
	public static final String RUM_DC_IFRAME="IFRAME";
	public static final String RUM_DC_IMAGE="IMAGE";
	public static final String RUM_DC_XHR="XMLHTTPREQUEST";
	public static final String RUM_DC_RESOURCETYPE="RESOURCETYPE";
	public static final String RUM_DC_RESOURCES="RESOURCES";
	public static final String RUM_DC_RESOURCESIZE="RESOURCESIZE";
	public static final String RUM_DC_RESOURCESCOUNT_OTHER="RESOURCESCOUNT_OTHER";
	public static final String RUM_DC_RESOURCESCOUNT_CSS="RESOURCESCOUNT_CSS";
	public static final String RUM_DC_RESOURCESCOUNT_IMG="RESOURCESCOUNT_IMG";
	public static final String RUM_DC_RESOURCESCOUNT_IFRAME="RESOURCESCOUNT_IFRAME";
	public static final String RUM_DC_RESOURCESCOUNT_JS="RESOURCESCOUNT_JS";
	public static final String RUM_DC_RESOURCESCOUNT_XHR="RESOURCESCOUNT_XHR";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_OTHER="RESOURCES_RESPONSETIME_OTHER";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_CSS="RESOURCES_RESPONSETIME_CSS";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_IMG="RESOURCES_RESPONSETIME_IMG";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_IFRAME="RESOURCES_RESPONSETIME_IFRAME";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_JS="RESOURCES_RESPONSETIME_JS";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_XHR="RESOURCES_RESPONSETIME_XHR";
	public static final String RUM_DC_RESOURCECOUNT="RESOURCECOUNT";
	public static final String RUM_DC_DEVICEVIEWPORT="DEVICEVIEWPORT";
	public static final String RUM_DC_DEVICECONNECTIONTYPE="DEVICECONNECTIONTYPE";
	public static final String RUM_DC_DEVICEMEMORY="DEVICEMEMORY";
	public static final String RUM_DC_VIEWPORT = "VIEWPORT";
	public static final String RUM_DC_CONNECTIONTYPE="CONNECTIONTYPE";
	public static final String RUM_DC_DEVICEMEMORYINGB="DEVICEMEMORYINGB"; //No I18N
	/**
	 * This and the next constant break the upper-case pattern and are camelCase, so lookups must
	 * use them exactly as written.
	 */
	public static final String RUM_DC_INSERTTIME = "insertTime"; //No I18N
	public static final String RUM_DC_AGENTID = "agentId"; //No I18N
	
	/**
	 * These are int flags, 1 and 0, rather than strings like the rest.
	 */
	public static final int SINGLE_PAGE_APPLICATION = 1;
	public static final int TRADITIONAL_APPLICATION = 0;
    public static final String RUM_SCRIPT_JS = "RUMScript.js";
    public static final String RUM_API_KEY_URI = "/rum/apikey";
    /**
     * Resolved against the JVM's working directory at class load, so the result depends on where
     * the process was started.
     */
    public static final String RUM_INSTALL_SCRIPT_PATH = System.getProperty("user.dir") + File.separator + "RUM" + File.separator + "script-files" + File.separator;
    
    /**
     * Public and non-final: the static block sets it once, but any code may reassign it later.
     */
    public static int rumMonitorMaxLimit;
    public static int dataMetricsLimit;
    /**
     * The false initializer is overwritten by the static block's assignment below.
     */
    public static boolean extendRUMSessionDuration = false;
    /**
     * This is a message text, not a key or a column name.
     */
    public static final String MAX_PAGEVIEWS_LIMIT = "PAGE VIEWS QUOTA EXCEEDED";//No I18N
    
    static {
        // Runs once, when the class is first initialized, so later changes to the configured value
        // are not seen. Any exception falls back to 500, including the NumberFormatException from
        // Integer.parseInt on a null or non-numeric value. For example, "800" gives 800 and "abc"
        // gives 500.
        try {
            dataMetricsLimit = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.datametric.max.limit"));
        } catch (Exception e) {
            dataMetricsLimit = 500;
        }

        try {
            // Same pattern as above, with a fallback of 5.
            rumMonitorMaxLimit = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.agent.max.monitor.limit"));
        } catch (Exception e) {
            rumMonitorMaxLimit = 5;
        }
        
        // This call has no try around it. If it throws, the static initializer fails and the class
        // cannot be initialized.
        extendRUMSessionDuration = DBUtil.getGlobalConfigValueasBoolean("am.rum.extend.session.duration");
    }
    /**
     * The version is a float, so the compatibility check below accepts fractional versions.
     */
    private static final float RUM_AGENT_VERSION = 3;
	/**
	 * Parses the version as a float and range-checks it with Float.compare. For example, "3" and
	 * "3.9" pass, while "2.9" and "4" fail. A null or non-numeric string makes parseFloat throw,
	 * which is caught and gives false. For "NaN" or "Infinity", Float.compare ranks the value
	 * above 4, so the second test also gives false.
	 */
	public static boolean isCompatibleVersion(String version){
		try{
			float agentVersion = Float.parseFloat(version);
			// Accepted agent versions lie in [RUM_AGENT_VERSION, RUM_AGENT_VERSION + 1)
			if(Float.compare(agentVersion, RUM_AGENT_VERSION) < 0 || Float.compare(agentVersion, RUM_AGENT_VERSION + 1) >= 0){
				return false;
			}
			else{
				return true;
			}
		}
		catch(Exception ex){
			// A stack trace is printed for every unparsable version string.
			ex.printStackTrace();
			return false;
		}
	 }
	/**
	 * Returns true only for an exact, case-sensitive match with the configured key. If no key is
	 * configured (null), every input is rejected. A null argument against a configured key also
	 * fails, because equals(null) is false.
	 */
	public static boolean isValidAPIKey(String key){
		String configuredAPIKey = Constants.getRUMAPIKey();
		// The configured key is the receiver of equals, so a null argument never throws here.
		if(configuredAPIKey != null && configuredAPIKey.equals(key)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns false only for the user type "F". Any other value, including null, counts as
	 * compatible, because the literal is the receiver of equals.
	 */
	public static boolean isCompatibleEdition(){
		if("F".equals(Constants.getUserType())){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Replaces the API key in both the DBPOLL row and Constants and returns the new key.
	 * isValidAPIKey reads the key through Constants.getRUMAPIKey, so the key it accepts follows
	 * the setter call below.
	 */
	public static String regenerateRUMAPIKey() {
		String RUMAPIKey = null; 
		try{
			// The key is the literal prefix RUM followed by the value from
			// getAlphaNumericValue(32).
			RUMAPIKey = "RUM"+ AMSecurityUtil.getAlphaNumericValue(32);
			// The new key is written to the database before Constants is updated, so the in-memory
			// key only changes after the update statement returns. If the update throws, the
			// generated key is neither stored nor set in Constants, and null is returned. Null is
			// also returned when generating the key itself throws.
			String query = "UPDATE DBPOLL SET VALUESTRING = "+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(RUMAPIKey)+"'","'"+Constants.ENCODEKEY+"'")+"WHERE KEYSTRING='RUM'";
			// The stored value is wrapped twice: first AMEncryption.encrypt, then the database
			// AES_ENCRYPT expression built with Constants.ENCODEKEY. Only rows with KEYSTRING
			// 'RUM' are updated.
			AMConnectionPool.executeUpdateStmt(query);
			Constants.setRUMAPIKey(RUMAPIKey);
		}catch(Exception e)
		{
			// Failures are not rethrown. Callers learn of them only through the null return value.
			e.printStackTrace();
			RUMAPIKey = null;
		}
		return RUMAPIKey;
	}
	
	/**
	 * Builds a new list on every call, so callers may change it without affecting later calls. It
	 * holds 75 id strings in nine runs of consecutive numbers, in the order added. The runs do not
	 * overlap, so there are no duplicates, and there are gaps between them.
	 */
	public static ArrayList<String> getAllRUMAttributes(){
		ArrayList<String> list = new ArrayList<String>();
		// The ids are added as strings, not ints, so callers must compare them as text.
		list.addAll(Arrays.asList("73114","73115","73116","73117","73118","73119","73120","73121","73122","73123","73124","73125","73126","73127","73128","73129","73130"));
		list.addAll(Arrays.asList("73131","73132","73133","73134"));
		list.addAll(Arrays.asList("73140","73141"));
		list.addAll(Arrays.asList("73143","73144"));
		list.addAll(Arrays.asList("73147","73148"));
		list.addAll(Arrays.asList("73173","73174","73175","73176","73177","73178","73179","73180","73181","73182","73183"));
		list.addAll(Arrays.asList("73185","73186","73187","73188","73189","73190"));
		list.addAll(Arrays.asList("73194","73195","73196","73197","73198","73199","73200","73201","73202","73203","73204","73205","73206","73207","73208"));
		list.addAll(Arrays.asList("73210","73211","73212","73213","73214","73215","73216","73217","73218","73219","73220","73221","73222","73223","73224","73225"));
		// The order is the order of the addAll calls above, from 73114 up to 73225.
		return list;
	}
}
