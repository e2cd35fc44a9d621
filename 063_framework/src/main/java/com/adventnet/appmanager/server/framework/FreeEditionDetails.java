/*
 * Reads the installed licence through the Wield and Vendee singletons and caches what the rest of
 * the server asks about it: user type, category, expiry dates and days left, support type,
 * permitted monitor, user and EUM counts, and which add-on modules are enabled.
 * getFreeEditionDetails hands out one shared instance and builds a new one when the dd-MM-yyyy
 * date string differs from the one stored at the last build, so day counts get re-derived. The
 * constructor runs init, which loads the module Properties before the values derived from them,
 * because several getters read those fields. Most getters cache lazily behind a null, empty, FREE
 * or -1 sentinel. update resets those sentinels, runs init again and then pushes the new category
 * and user type into Constants and dependent caches.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.tools.prevalent.Vendee;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.RUMUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.joor.Reflect;

public class FreeEditionDetails {

	private Wield w = null;
	private Vendee vendee = null;
	private String username = null;
	private String companyname = null;
	private String supportType = null;
	private String dateOfLicenseExpiry = null;
	private String dateOfAMSExpiry = null;
	private String premiumSuporrtExpiryDate = null;
    private String licenseUserType = null;
	// Below property doesn't have Null check property set in result is only for
	// evaluation.
	private long evaluationdays = -1;
	/**
	 * Whole days until the Vendee evaluation expiry; stays -1 until computed, and also for a
	 * licence whose expiry text is "never".
	 */
	private long expiryDateOfRegisterLicense = -1;	// Expiry date for license
	/**
	 * Whole days until the AMS module expiry, computed only when the licence expiry text is
	 * "never"; -1 otherwise.
	 */
	private long expiryDateOfAMS = -1;	// expiry date for AMS
	/**
	 * Cached result of isLicenseExpired; null means not computed yet, and update resets it so init
	 * computes it again.
	 */
	public Boolean isLicenseExpired = null;

	/**
	 * DISCOVERY module properties; its "Nodes" entry gives the permitted monitor count.
	 */
	private Properties moduleprops = null;
	private Properties sapmoduleprops = null;
	private Properties sapccmsmoduleprops = null;
	private Properties as400moduleprops = null;
	private Properties rumModuleprops = null;
	private Properties rbmModuleprops = null;
	private Properties eumModuleprops = null;
	private Properties oracleEBSProps = null;
	private Properties spProps = null;
	private Properties mqProps = null;
	private Properties apmInsightJava = null;
	private Properties apmInsightDotnet = null;
	private Properties apmInsightPHP = null;
	private Properties apmInsightNodeJS = null;
	private Properties siebelProps = null;
	private Properties supportTypeProps = null;
	private Properties licenseDetails = null;
	private Properties users = null;

	/**
	 * The shared instance, replaced by getFreeEditionDetails after the date string changes.
	 */
	private static FreeEditionDetails ref = null;
	/**
	 * Static, so it outlives any one instance: getCategory fills it only when it is null, so an
	 * instance built after a date change keeps the value an earlier one cached, and only update
	 * clears it.
	 */
	private static String category = null;

	/**
	 * dd-MM-yyyy string of the day ref was last built.
	 */
	private static String today = null;

	private static final String ENABLED = "Enabled";

	private static final String E_TRUE = "true";
	private static final String E_FALSE = "false";

	/**
	 * Codes compared with the Wield user type: trial, free and registered.
	 */
	public static final String TRIAL = "T";
	public static final String FREE = "F";
	public static final String REGISTERED = "R";

	/**
	 * Starts as FREE, which getUserType treats as "not loaded", so for a free licence every
	 * getUserType call asks the Wield instance again.
	 */
	private String usertype = FREE ;
	/**
	 * Static, so a single page flag is shared by every caller of this class;
	 * isDataCollectionRestricted reads it.
	 */
	private static boolean extraMonitorsPage = false;	// To get to know if the current page being loaded is the Extra Monitors Page
	private static boolean checkMonitor = false;
	/**
	 * Maps an alert name to the days before expiry, stored as strings; "-1" marks the alert on the
	 * expiry day itself.
	 */
	public static HashMap<String, String> liceneNotificationSchedulerDays = new HashMap();
	/**
	 * Arrays.asList returns a fixed-size list: entries can be replaced, but add or remove throws
	 * UnsupportedOperationException.
	 */
	public static List<String> directCountries = Arrays.asList("India", "China", "Japan", "Canada", "United States");
	public static boolean resetTaskSchedulerDetails = false;
	/**
	 * Public and mutable; getFreeEditionMonitorLimit returns whatever value it holds at call time.
	 */
	public static int freeEditionMonitorLimit = 5;
	/** The licence file that extends an evaluation, handed over by the admin server. */
	public String extensionLicenseFilePath = "." + java.io.File.separator + "classes" + java.io.File.separator + "ExtensionLicense.xml";
    /**
     * Keys for isAddOnAllowed, where each constant maps to one module check.
     */
    public enum ADDON{APMInsightDotnet,APMInsightJava,APMInsightNodejs,APMInsightPHP,EUM,iSeries,OfficeSharePoint,OracleEBS,RBM,RUM,SAP,SAPCCMS,Siebel,WebSphereMQ};
    public enum SUPPORTTYPE{Premium,Classic};
    public enum NOTIFYMAILID{SMTPMailId,SuperAdminMailId,LicensePrimaryContact,LicenseSecondaryContact};
    /**
     * isRegisteredLicenseUser matches these names exactly, case included, against the
     * licenseusertype value.
     */
    public enum REGISTERED_LICENSE_USER_TYPES{Registered,Renewal,RenewalUpgrade,Upgrade};
	
	static {
		liceneNotificationSchedulerDays.put("onExpiryAlert", "-1");
		liceneNotificationSchedulerDays.put("oneDayAlert", "1");
		liceneNotificationSchedulerDays.put("fiveDaysAlert", "5");
		liceneNotificationSchedulerDays.put("tenDaysAlert", "10");
		liceneNotificationSchedulerDays.put("fifteenDaysAlert", "15");
		liceneNotificationSchedulerDays.put("thirtyDaysAlert", "30");
		liceneNotificationSchedulerDays.put("fortyFiveDaysAlert", "45");
		liceneNotificationSchedulerDays.put("sixtyDaysAlert", "60");
		liceneNotificationSchedulerDays.put("ninetyDaysAlert", "90");
	}

	/**
	 * The licence figures cloud discovery needs: "availableLicenses" (an Integer), the monitors
	 * the licence permits less the monitors there are.
	 */
	public static Properties getLicenseInfoProperties() {
		Properties props = new Properties();
		java.sql.ResultSet rs = null;
		try {
			int permitted = getFreeEditionDetails().getNumberOfMonitorsPermitted();
			// Counts managed objects whose TYPE is one of the resource types listed in
			// AM_ManagedResourceType.
			rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt("select count(*) from AM_ManagedObject where TYPE in (select RESOURCETYPE from AM_ManagedResourceType)"); // No I18N
			int used = rs.next() ? rs.getInt(1) : 0;
			// Clamped at zero: 25 permitted with 10 used gives 15, 25 permitted with 30 used gives
			// 0, and a permitted value of -1 gives 0. If anything throws, the Properties come back
			// without this key.
			props.put("availableLicenses", Integer.valueOf(Math.max(permitted - used, 0)));
		} catch (Exception e) {
			AMLog.debug("FreeEditionDetails : getLicenseInfoProperties : " + e.getMessage()); // No I18N
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
		}
		return props;
	}

	public static FreeEditionDetails getFreeEditionDetails() {
		String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		// Builds the instance on first use and again on the first call after the date string
		// changes, so derived day counts such as days to expiry are refreshed at that point.
		if ((ref == null) || ((today != null) && (!today.equalsIgnoreCase(currentDate)))) {
			today = currentDate;
			ref = new FreeEditionDetails();
		}
		return ref;
	}

	/**
	 * Private, so instances come only from getFreeEditionDetails.
	 */
	private FreeEditionDetails() {
		init();
	}

	/**
	 * Order matters here: getExpiryDate needs vendee, getNumberOfUsersPermitted needs users, and
	 * getLicenseUserType needs licenseDetails. Moving a line above the field it reads changes the
	 * result.
	 */
	public void init() {
		w = Wield.getInstance();
		vendee = Vendee.getInstance();

		evaluationdays = getEvaluationDays();

		username = w.getUserName();
		companyname = w.getCompanyName();

		moduleprops = w.getModuleProperties("DISCOVERY");
		sapmoduleprops = w.getModuleProperties("SAP");
		sapccmsmoduleprops = w.getModuleProperties("SAP-CCMS");
		as400moduleprops = w.getModuleProperties("iSeries");
		rumModuleprops = w.getModuleProperties("RUM");
		rbmModuleprops = w.getModuleProperties("RBM");
		eumModuleprops = w.getModuleProperties("EUM");
		oracleEBSProps = w.getModuleProperties("OracleEBS");
		spProps = w.getModuleProperties("OfficeSharePoint");
		mqProps = w.getModuleProperties("WebSphereMQ");
		apmInsightJava = w.getModuleProperties("APM-Insight-Java");
		apmInsightDotnet = w.getModuleProperties("APM-Insight-Dotnet");
		apmInsightPHP = w.getModuleProperties("APM-Insight-PHP");
		apmInsightNodeJS = w.getModuleProperties("APM-Insight-Nodejs");
		siebelProps = w.getModuleProperties("Siebel");
		supportTypeProps = w.getModuleProperties("SupportType");
		licenseDetails = w.getModuleProperties("LicenseDetails");
		// getExpiryDate itself calls getDateOfLicenseExpiry, so dateOfLicenseExpiry is already
		// cached before its own assignment below.
		expiryDateOfRegisterLicense = getExpiryDate();	// Expiry date for license
		expiryDateOfAMS = getAMSExpiryDate();
		users = w.getModuleProperties("Users");
		usertype = getUserType();
		dateOfLicenseExpiry = getDateOfLicenseExpiry() ;
		dateOfAMSExpiry = getDateOfAMSExpiry() ;
		category = getCategory();
		isLicenseExpired = isLicenseExpired();
		
		// Publishes the permitted user count as a system property so code outside this class can
		// read it; -1 when the Users module gives no number.
		System.setProperty("am.permitted.Users", String.valueOf(getNumberOfUsersPermitted())); 	// Setting information of number of users permitted as system property
		licenseUserType = getLicenseUserType();	// Cache Type of user for registered Licenses.
	}

	/**
	 * Returns every cached value to its sentinel so that init reads the licence again. It then
	 * spreads the new state to Constants and the other caches.
	 */
	public void update() {
		category = null;
		dateOfLicenseExpiry = null;
		dateOfAMSExpiry = null;
		expiryDateOfRegisterLicense = -1;
		expiryDateOfAMS = -1;
		evaluationdays = -1;
		usertype = FREE;
		isLicenseExpired = null;
		supportType = null;
		premiumSuporrtExpiryDate = null;
        licenseUserType = null;
		init();
		// getFreeEditionDetails normally returns this instance, but if the date changed since it
		// was built, a new instance is built and used instead.
		Constants.setCategorytype(getFreeEditionDetails().getCategory());
		Constants.setUserType(getFreeEditionDetails().getUserType());
		Constants.callFirst();
		Constants.callAfterMysqlStartUp();
		// Looks up the licence handler by class name through jOOR and calls update on it. Nothing
		// here catches a failure, so a failure ends update before the cache refreshes below.
		Reflect licenseDetails = Reflect.on("com.calvodex.apminsight.server.util.InsightUtilApi").call("getLicenseHandler"); //NO I18N
		licenseDetails.call("update"); //NO I18N
		// Switches the cached edition settings when the running edition and the licence category
		// disagree: a cloud edition with a non-CLOUD licence goes to the normal server settings,
		// and the reverse goes to CLOUD.
		if (EnterpriseUtil.isCloudEdition()  && !getFreeEditionDetails().getCategory().equalsIgnoreCase("CLOUD")) {
			Constants.refreshCacheOnEditionType(EnterpriseUtil.NORMAL_SERVER);
		} else if (!EnterpriseUtil.isCloudEdition()  && getFreeEditionDetails().getCategory().equalsIgnoreCase("CLOUD")) {
			Constants.refreshCacheOnEditionType("CLOUD");
		}
		DBUtil.taborderList.clear();
		DBUtil.cacheOrderedTabIdList();
		Constants.refreshSAMCategoryCount();
	}

	public String getUserName() {
		// Asks the Wield instance again while the cached name is null or empty.
		if (username == null || username.isEmpty()) {
			username = w.getUserName();
		}
		return username;
	}

	public String getCompanyName() {
		if (companyname == null || companyname.isEmpty()) {
			companyname = w.getCompanyName();
		}
		return companyname;
	}

	public String getUserType() {
		// Only a FREE value triggers a reload, so a trial or registered type stays cached until
		// update resets usertype.
		if (FREE.equals(usertype)) {
			usertype = w.getUserType();
		}
		return usertype;
	}

	public String getCategory() {
		if (category != null) {
			return category;
		} else {
			category = w.getProductCategoryString();
			return category;
		}
	}

	public String getSupportType() {
		try{
			// Caches its answer in supportType; update clears it, but init does not fill it, so
			// the next call here computes it again.
			if(SecurityUtil.isValid(supportType)){
				return supportType;
			}
			// Without usable SupportType module properties, the method falls through to Classic
			// without caching it.
			if(SecurityUtil.isValid(supportTypeProps)){
				String type = supportTypeProps.getProperty("Type", SUPPORTTYPE.Classic.toString());
				String expiry = supportTypeProps.getProperty("Expiry");
				if(SUPPORTTYPE.Premium.toString().equalsIgnoreCase(type)){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// A missing Expiry makes parse throw; the catch then returns Classic without
					// caching it, so the next call tries again.
					Date	date        = sdf.parse(expiry);
					long    expiryTimeInMillis = date.getTime();
					long    currentTimeInMillis = System.currentTimeMillis();
					// Expiry parses to the start of that day, so the expiry day itself already
					// counts as past and gives Classic.
					supportType = currentTimeInMillis > expiryTimeInMillis ? SUPPORTTYPE.Classic.toString():SUPPORTTYPE.Premium.toString();
					// Set only on the Premium path, including a Premium that has passed its
					// expiry; the two methods below read it.
					premiumSuporrtExpiryDate = getExpiryDateInProperFormat(expiry);
				}else{
					supportType = SUPPORTTYPE.Classic.toString();
				}
				return supportType;
			}
		}catch(Exception ex){
			AMLog.logLicenseRegisterErr("FreeEditionDetails  :: getSupportType() :: Exception occured while getting Support Type. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return SUPPORTTYPE.Classic.toString();
	}
	
	/**
	 * Returns whether the supported type is 'Premium' for the installed license and the support Premium expiry date for the installed license is different from 'dateOfLicenseExpiry' for the current license
	 * @return Boolean - returns 'true' if supported type is 'Premium' for installed license and support premium expiry date is different from the 'dateOfLicenseExpiry' for the current license, returns false otherwise.
	 */
	public Boolean hasDifferentExpiryForPremiumSupport(){
		
		// Reads the supportType field rather than getSupportType, so it stays false until
		// getSupportType has run on this instance, and also once the Premium period has passed.
		if(SUPPORTTYPE.Premium.toString().equalsIgnoreCase(supportType)){
			return ! dateOfLicenseExpiry.equals(premiumSuporrtExpiryDate);
		}
		return false;
	}
	/**
	 * Returns the support premium expiry date for the current license
	 * @return String - Returns the support premium expiry date for the current license
	 */
	public String getPremiumLicenseExpiryDate(){
		// Like the method above, this gives "-" until getSupportType has cached Premium on this
		// instance.
		if(SUPPORTTYPE.Premium.toString().equalsIgnoreCase(supportType)){
			return premiumSuporrtExpiryDate;
		}
		return "-";
	}

	public String getPrimaryContact() {
		if(SecurityUtil.isValid(licenseDetails)){
			return licenseDetails.getProperty("PrimaryContact", "");
		}else{
			return "";
		}
	}

	public String getSecondaryContact() {
		if(SecurityUtil.isValid(licenseDetails)){
			return licenseDetails.getProperty("SecondaryContact", "");
		}else{
			return "";
		}
	}
	
	/**
	 * Returns the {@link Properties} of the "LicenseDetails" license module.
	 */
	public Properties getLincenseDetailsModuleProps(){
		return licenseDetails;
	}
	

	public long getEvaluationDays() {
		// -1 means not loaded; if the Wield value is itself -1, each call asks again.
		if (evaluationdays == -1) {
			evaluationdays = w.getEvaluationDays();
		}
		return evaluationdays;
	}

	public long getExpiryDate() {
		if (!"never".equals(getDateOfLicenseExpiry())) {
			if(expiryDateOfRegisterLicense == -1 && vendee.getEvaluationExpiryDate() != null){
				long licensemillis = vendee.getEvaluationExpiryDate().getTime();
				// Long division truncates toward zero before Math.round sees it, so 36 hours left
				// gives 1 day and 12 hours past expiry gives 0. A result of -1 looks like "not
				// computed" and is worked out again on the next call.
				long days = Math.round((licensemillis - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
				expiryDateOfRegisterLicense = days;
				
			}
		}
		return expiryDateOfRegisterLicense;
	}
	
	public long getAMSExpiryDate() {
		// Only a licence whose expiry is "never" uses the AMS module expiry; TimeUnit.toDays
		// truncates, so 47 hours left gives 1 day.
		if ("never".equals(getDateOfLicenseExpiry()) && expiryDateOfAMS == -1) {
			Properties amsProps = w.getModuleProperties("AMS");
			if(amsProps != null){
				Date amsExpiryDate = this.getDateFromModuleProperties(amsProps, "Expiry");
				Date currentTime = new Date();
				expiryDateOfAMS = TimeUnit.MILLISECONDS.toDays(amsExpiryDate.getTime() - currentTime.getTime());
			}
		}
		return expiryDateOfAMS;
	}
	
	/**
	 * Returns null when the property is missing or not in yyyy-MM-dd form, after printing the
	 * stack trace.
	 */
	private Date getDateFromModuleProperties(Properties moduleProps, String property){
		SimpleDateFormat    sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date	date        = null;
		try {
			date = sdf.parse(moduleProps.getProperty(property));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getDateOfLicenseExpiry() {
		if(dateOfLicenseExpiry != null && !dateOfLicenseExpiry.isEmpty()){
			return dateOfLicenseExpiry;
		}
		// The Wield string is split on whitespace, and only three tokens, read as year, month
		// number and day, are rewritten. "never" or any other shape is cached as it is.
		dateOfLicenseExpiry = w.getEvaluationExpiryDate();
		try
		{
			StringTokenizer st = new StringTokenizer(dateOfLicenseExpiry);
			if(st.countTokens() == 3) {
				String year = st.nextToken();
				String month = st.nextToken();
				String day = st.nextToken();
				String dateOfLicenseExpiry1 = "";
				String[] Months = {" ","January","February","March","April","May","June","July","August","September","October","November","December"};
				// Months[0] is a blank, so numbers 1 to 12 index directly: the tokens year, 3, day
				// become "March day, year". A non-numeric or out-of-range month keeps its raw text
				// because the exception is caught.
				try
				{ month = Months[Integer.parseInt(month)];}
				catch(Exception exp){exp.printStackTrace();}
				dateOfLicenseExpiry1 += month + " "+day+", "+year;
				dateOfLicenseExpiry = dateOfLicenseExpiry1;
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		return dateOfLicenseExpiry;
	}
	
	public String getDateOfAMSExpiry() {
		try{
			// Reads the AMS module when a value is already cached or the licence expiry is
			// "never"; otherwise it returns the field unchanged, which is null on a fresh
			// instance.
			if(SecurityUtil.isValid(dateOfAMSExpiry) || "never".equals(this.getDateOfLicenseExpiry())){
				Properties amsProps = w.getModuleProperties("AMS");
				if(SecurityUtil.isValid(amsProps)){
					dateOfAMSExpiry = this.getExpiryDateInProperFormat(amsProps.getProperty("Expiry"));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return dateOfAMSExpiry;
	}
	
	/**
	 * Splits on "-" and rewrites year, month and day as "Month day, year"; anything without
	 * exactly three parts, or a null argument (the tokenizer throws into the outer catch), gives
	 * "-".
	 */
	public String getExpiryDateInProperFormat(String expiryDate){
		try{
			StringTokenizer st = new StringTokenizer(expiryDate,"-");
			if(st.countTokens() != 3) {
				return "-";
			}
			String year = st.nextToken();
			String month = st.nextToken();
			String day = st.nextToken();
			String[] Months = {" ","January","February","March","April","May","June","July","August","September","October","November","December"};
			try{
				// "09" parses to 9 and gives September, while a month that fails to parse is kept
				// as written.
				month = Months[Integer.parseInt(month)];
			}catch(Exception exp){
				exp.printStackTrace();
			}
			expiryDate = month + " "+day+", "+year;
			return expiryDate;	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "-";
	}

	public Boolean isLicenseExpired() {
		// Returns the cached Boolean once SecurityUtil.isValid accepts it; otherwise it computes
		// the answer and caches it.
		if(SecurityUtil.isValid(isLicenseExpired)){
			return isLicenseExpired;
		}
		// Defaults to not expired, which also stands if anything below throws.
		isLicenseExpired = false;
		try {
			final String user = this.getUserType();
			// A FREE user counts as expired. A non-free licence with expiry "never", or with no
			// Vendee expiry date, does not. Otherwise the licence is expired from the expiry
			// instant on.
			if (!FREE.equals(user)) {// Not Free
				final String dateOfLicenseExp = this.getDateOfLicenseExpiry();
				if (!"never".equals(dateOfLicenseExp)) {//trial as per module
					if(vendee.getEvaluationExpiryDate() != null){
						final long licenseExpiaryTime = vendee.getEvaluationExpiryDate().getTime();
						final long currentTime = System.currentTimeMillis();
						if(currentTime >= licenseExpiaryTime){
							isLicenseExpired = true;
						}
					}
				}
			} else {
				isLicenseExpired = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isLicenseExpired;
	}

	public Boolean isDataCollectionRestricted() {
		// All three must hold: not running as a plugin, the licence expired, and the static
		// extra-monitors page flag set.
		if(!PluginUtil.isPlugin() && isLicenseExpired() && isExtraMonitorsPage()){
			return true;
		}
		return false;
	}

	public int getNumberOfMonitorsPermitted() {
		return getNumberOfMonitorsPermitted(null);
	}

	public int getNumberOfMonitorsPermitted(String monitortype) {
		// When PluginUtil reports plugin mode and isOPMPlusElBasedLic, PluginUtil supplies the
		// count, per monitor type when one is given.
		if(PluginUtil.isPlugin() && PluginUtil.isOPMPlusElBasedLic()){
			if(SecurityUtil.isValid(monitortype)){
				return PluginUtil.getAllowedCountForOPMPlus(monitortype);
			}
			return PluginUtil.getAllowedCountForOPMPlus();
		}
		try {
			// -1 stands for no fixed limit. It comes back for a missing or non-numeric Nodes value
			// (parseInt of null throws NumberFormatException), a missing DISCOVERY module and any
			// other error.
			return Integer.parseInt(moduleprops.getProperty("Nodes"));
		} catch (NumberFormatException ee) { // Unlimited- Commercial
			return -1;
		} catch (NullPointerException npe) { // It will occur for Evaluation User
			AMLog.logLicenseRegisterInfo("The below exception will occur for the evaluation user and this is harmless");
			AMLog.logLicenseRegisterErr(npe);
			return -1;			
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public int getNumberOfUsersPermitted() {
		try{
			// Any failure, including a missing Users module or NumberOfClients entry, gives -1.
			return Integer.parseInt(users.getProperty("NumberOfClients"));
		}catch(Exception exc){
			return -1;
		}

	}

	public int getNumberOfEUMPermitted() {
		// Default used when the global config value is missing or not a number; any value below 1
		// is raised to 1, so 0 or -5 become 1.
		int maxAllowedCount = 20;
		try {
			maxAllowedCount = Integer.parseInt(DBUtil.getGlobalConfigValue("am.eumagent.allowed.limit"));
		}
		catch (Exception e) {
			AMLog.debug("FreeEditionDetails getNumberOfEUMPermitted() : Error while parsing 'am.eumagent.allowed.limit'(Value in AM_GLOBALCONFIG). Exception= "+e.getMessage());
			e.printStackTrace();
		}
		if(maxAllowedCount<1){
			return 1;
		}
		else{
			return maxAllowedCount;
		}
	}
	
	public Properties getAddonStatus() {
		Properties addon = new Properties();
		try {
			// Add-on flags come from the shared instance, while the counts and page views below
			// come from this instance; the two differ only when this instance is no longer the
			// shared one.
			FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
			addon.setProperty("AS400", String.valueOf(fd.isAS400AddOnPresent()));
			// Both keys reflect the same iSeries module check.
			addon.setProperty("AS400DB2", String.valueOf(fd.isAS400AddOnPresent()));
			// Reports true when either the EUM or the RBM module is enabled.
			addon.setProperty("EUM", String.valueOf(fd.isEUMAddOnPresent() || fd.isRBMAddOnPresent()));
			addon.setProperty("OfficeSharePoint", String.valueOf(fd.isSharePointAddOnPresent()));
			addon.setProperty("OracleEBS", String.valueOf(fd.isOracleEBSAddOnPresent()));
			addon.setProperty("SAPMonitor", String.valueOf(fd.isSAPAddOnPresent()));
			addon.setProperty("WebSphereMQ", String.valueOf(fd.isMqSeriesAddOnPresent()));
			// Numeric entries never read as "true", so getAddonEnabledModules leaves them out.
			addon.setProperty("NumberOfMonitors", String.valueOf(getNumberOfMonitorsPermitted()));
			addon.setProperty("NumberOfUsers", String.valueOf(getNumberOfUsersPermitted()));
			addon.setProperty("ApmInsightJava", String.valueOf(fd.isApmInsightJavaEnabled()));
			addon.setProperty("ApmInsightDotnet", String.valueOf(fd.isApmInsightDotnetEnabled()));
			addon.setProperty("ApmInsightPHP", String.valueOf(fd.isApmInsightPHPEnabled()));
			addon.setProperty("ApmInsightNodeJS", String.valueOf(fd.isApmInsightNodeJSEnabled()));
			addon.setProperty("Siebel", String.valueOf(fd.isSiebelPresent()));
			// Goes through isAddOnAllowed, so a trial licence reports RUM as true even without the
			// module.
			addon.setProperty("RUM", String.valueOf(fd.isRUMEnabled()));
			addon.setProperty("RUMPageViews", String.valueOf(getMaximumPageViewsAllowed()));
			return addon;
		} catch(Exception ex){
			ex.printStackTrace();
			return addon;
		}
	}
	
	public String getAddonsEnabledAsString(){
		FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
		List<String> data = fd.getAddonEnabledModules();
		// The order follows the Properties enumeration, which Properties does not define.
		return String.join(", ", data);
	}
	
	public List<String> getAddonEnabledModules() {
		List<String> enabledAddOnModule = new ArrayList();
		try {
			Properties props = getAddonStatus();
			Enumeration addOnDeatils = props.propertyNames();
			while(addOnDeatils.hasMoreElements()){
				String key = (String) addOnDeatils.nextElement();
				String value = props.getProperty(key, "-");
				// Only values equal to "true", ignoring case, count as enabled; the key names
				// become the module names.
				if(E_TRUE.equalsIgnoreCase(value)){
					enabledAddOnModule.add(key);
				}
			}
		}catch(Exception ex){
			AMLog.logLicenseRegisterErr("FreeEditionDetails  :: getAddonEnabledModules() :: Exception occured while getting Addon enabled module list. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return enabledAddOnModule;
	}
	
	public boolean isAddOnAllowed(ADDON type){
		boolean isAddOnAllowed = false;
		try{
			// Reads the usertype field directly. A trial allows every add-on, a type other than
			// registered allows none, and only a registered licence checks its module; an
			// exception leaves the answer false.
			if(TRIAL.equals(usertype)){
				return true;
			}else if(!REGISTERED.equals(usertype)){
				return false;
			}
			switch(type){
				case EUM: isAddOnAllowed = isEUMAddOnPresent(); break;
				case RBM: isAddOnAllowed = isRBMAddOnPresent(); break;
				case iSeries: isAddOnAllowed = isAS400AddOnPresent(); break;
				case Siebel: isAddOnAllowed = isSiebelPresent(); break;
				case RUM: isAddOnAllowed = isRUMAddOnPresent(); break;
				case WebSphereMQ: isAddOnAllowed = isMqSeriesAddOnPresent(); break;
				case OracleEBS: isAddOnAllowed = isOracleEBSAddOnPresent(); break;
				case OfficeSharePoint: isAddOnAllowed = isSharePointAddOnPresent(); break;
				// SAP is allowed when either the SAP or the SAP-CCMS module is enabled.
				case SAP: isAddOnAllowed = isSAPAddOnPresent() || isSAPCCMSAddOnPresent(); break;
				case SAPCCMS: isAddOnAllowed = isSAPCCMSAddOnPresent(); break;
				case APMInsightDotnet: isAddOnAllowed = isApmInsightDotnetEnabled(); break;
				case APMInsightJava: isAddOnAllowed = isApmInsightJavaEnabled(); break;
				case APMInsightNodejs: isAddOnAllowed = isApmInsightNodeJSEnabled(); break;
				case APMInsightPHP: isAddOnAllowed = isApmInsightPHPEnabled(); break;
				default: isAddOnAllowed = false; break;
			}
		}catch(Exception ex){
			AMLog.logLicenseRegisterErr("FreeEditionDetails  :: isAddOnAllowed() :: Exception occured while checking whether "+type+" is allowed. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return isAddOnAllowed;
	}

	public boolean isEUMAllowed(){
		return isAddOnAllowed(ADDON.EUM);
	}
	public boolean isAS400Allowed(){
		return isAddOnAllowed(ADDON.iSeries);
	}
	public boolean isSharePoint(){
		return isAddOnAllowed(ADDON.OfficeSharePoint);
	}
	public boolean isOracleEBSAllowed(){
		return isAddOnAllowed(ADDON.OracleEBS);
	}
	public boolean isRBMAllowed(){
		return isAddOnAllowed(ADDON.RBM);
	}
	public boolean isRUMEnabled(){
		return isAddOnAllowed(ADDON.RUM);
	}
	public boolean isSAPAllowed(){
		return isAddOnAllowed(ADDON.SAP);
	}
	public boolean isSAPCCMSAllowed(){
		return isAddOnAllowed(ADDON.SAPCCMS);
	}
	public boolean isSiebelAllowed(){
		return isAddOnAllowed(ADDON.Siebel);
	}
	public boolean isMqSeries(){
		return isAddOnAllowed(ADDON.WebSphereMQ);
	}
	
	public boolean isAddOnEnabled(Properties props){
		boolean isAddOnEnabled = false;
		try{
			// True only for Properties that SecurityUtil.isValid accepts and whose Enabled entry
			// is "true", ignoring case; a missing entry counts as false.
			if(SecurityUtil.isValid(props) && "true".equalsIgnoreCase(props.getProperty(ENABLED,"false"))){
				isAddOnEnabled = true;
			}
		}catch(Exception ex){
			AMLog.logLicenseRegisterErr("FreeEditionDetails  :: isAddOnEnabled() :: Exception occured while checking whether given Addon is enabled in license. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return isAddOnEnabled;
	}
	public boolean isApmInsightDotnetEnabled(){
		return isAddOnEnabled(apmInsightDotnet);
	}
	public boolean isApmInsightJavaEnabled(){
		return isAddOnEnabled(apmInsightJava);
	}
	public boolean isApmInsightNodeJSEnabled(){
		return isAddOnEnabled(apmInsightNodeJS);
	}
	public boolean isApmInsightPHPEnabled(){
		return isAddOnEnabled(apmInsightPHP);
	}

	public boolean isApmInsightPythonEnabled(){
		// These four modules are read from the Wield instance on every call rather than cached by
		// init, so they reflect the current licence without an update.
		return isAddOnEnabled(w.getModuleProperties("APM-Insight-Python"));
	}
	public boolean isApmInsightOtelEnabled(){
		return isAddOnEnabled(w.getModuleProperties("APM-Insight-OpenTelemetry"));
	}
	public boolean isApplogEnabled(){
		return isAddOnEnabled(w.getModuleProperties("Applog"));
	}
	public boolean isFailOverAddOnPresent(){
		return isAddOnEnabled(w.getModuleProperties("FailOver"));
	}

	/**
	 * Storage in GB that the Applog add-on of the licence allows ("LimitInGB"), else 0.
	 */
	public long getApplogsMaxLimitAllowed(){
		long limit = 0L;
		try{
			if(isApplogEnabled()){
				// LimitInGB is trimmed before parsing, so " 50 " gives 50; a non-numeric value is
				// logged and leaves 0.
				limit = Long.parseLong(w.getModuleProperties("Applog").getProperty("LimitInGB", "0").trim());
			}
		}catch(Exception ex){
			AMLog.logLicenseRegisterErr("FreeEditionDetails  :: getApplogsMaxLimitAllowed() :: Exception occured while reading the Applog limit of the license. Error Message: "+ex.getMessage());
		}
		return limit;
	}

	public boolean isOpmanagerConnectorPresent() {
		return true;
	}

	public boolean isOpstorConnectorPresent() {
		return true;
	}

	/**
	 * Extends the evaluation with the extension licence file (see extensionLicenseFilePath).
	 */
	public com.adventnet.tools.prevalent.ExtEval getExtEval() {
		return new com.adventnet.tools.prevalent.ExtEval();
	}

	/**
	 * Details of an NFS licence (license user type "NFS"): the LicenseDetails module of the licence
	 * with the user, company and expiry; null for other licences.
	 */
	public com.google.gson.JsonObject geNFSLicenseDetails() {
		try{
			// Only a licenseusertype of exactly "NFS" gets details; any other value, and any
			// exception, gives null.
			if(!"NFS".equals(getLicenseUserType())){
				return null;
			}
			com.google.gson.JsonObject details = new com.google.gson.JsonObject();
			// Licence keys are copied first, so the three entries added afterwards replace any
			// keys with the same names.
			for(String key : licenseDetails.stringPropertyNames()){
				details.addProperty(key, licenseDetails.getProperty(key));
			}
			// Uses the fields init set rather than the getters, so an empty name is not read again
			// here.
			details.addProperty("UserName", username);
			details.addProperty("CompanyName", companyname);
			details.addProperty("ExpiryDate", getDateOfLicenseExpiry());
			return details;
		}catch(Exception ex){
			AMLog.logLicenseRegisterErr("FreeEditionDetails  :: geNFSLicenseDetails() :: Exception occured while reading the NFS license details. Error Message: "+ex.getMessage());
			return null;
		}
	}

	public boolean isEUMAddOnPresent() {
		return isAddOnEnabled(eumModuleprops);
	}

	/** Whether the licence holds the AppLogs (log analytics) add-on: its Applog module. */
	public boolean isApplogsAddOnPresent() {
		return isApplogEnabled();
	}

	public boolean isAS400AddOnPresent() {
		return isAddOnEnabled(as400moduleprops);
	}

	public boolean isSharePointAddOnPresent() {
		return isAddOnEnabled(spProps);
	}
	
	public boolean isOracleEBSAddOnPresent() {
		return isAddOnEnabled(oracleEBSProps);
	}
	
	public boolean isRBMAddOnPresent(){
		return isAddOnEnabled(rbmModuleprops);
	}
	
	public boolean isRUMAddOnPresent() {
		return isAddOnEnabled(rumModuleprops);
	}
	
	public boolean isSAPAddOnPresent() {
		return isAddOnEnabled(sapmoduleprops);
	}
	
	public boolean isSAPCCMSAddOnPresent() {
		return isAddOnEnabled(sapccmsmoduleprops);
	}
	
	public boolean isSiebelPresent() {
		return isAddOnEnabled(siebelProps);
	}
	
	public boolean isMqSeriesAddOnPresent() {
		return isAddOnEnabled(mqProps);
	}
	
	/**
	 * To get the maximum number of page views allowed either for TRIAL version or for the RUM Addon, else 0
	 * @return long maximum number of page views allowed
	 */
	public long getMaximumPageViewsAllowed(){
		long limit = 0L;
		try{
			// Trial licences get the RUMUtil evaluation limit, and registered licences with RUM
			// enabled use PageViews; all others get 0. A missing or non-numeric PageViews value
			// falls back to the evaluation limit through the catch.
			if(TRIAL.equals(usertype)){
				limit = RUMUtil.evalUserPageViewsLimit;
			}else if(isRUMEnabled()){
				limit = Long.parseLong(rumModuleprops.getProperty("PageViews"));
			}
		}catch(Exception ex){
			limit = RUMUtil.evalUserPageViewsLimit;
		}
		return limit;
	}

	public boolean isShockieLicense(){
		try{
			// Compares the cached user and company names, ignoring case, with fixed sample names.
			if ("EXAMPLEUSER".equalsIgnoreCase(username) || "EXAMPLEUSER".equalsIgnoreCase(companyname) || "SAMPLEUSER".equalsIgnoreCase(username) || "SAMPLEUSER Inc.".equalsIgnoreCase(companyname))
				return true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	/*
	 * This method is used to get the type of Hardware box information
	 */
	public String getBoxTypeForOEM() {
		
		// Needs a numeric monitor count and the type "R", read fresh from the Wield instance. The
		// count maps to a "limit#label" bucket: 30 permitted falls in 26 to 35 and returns the
		// "35#..." entry, and more than 55 returns the unlimited entry.
		if (getNumberOfMonitorsPermitted() != -1 && "R".equals(w.getUserType() )) {
			int number = getNumberOfMonitorsPermitted();
			if (number <= 15)
				return "15#Acme APM-B4";
			if (number > 15 && number <= 25)
				return "25#Acme APM-B8";
			if (number > 25 && number <= 35)
				return "35#Acme APM-B12";
			if (number > 35 && number <= 45)
				return "45#Acme APM-B16";
			if (number > 45 && number <= 55)
				return "55#Acme APM-B20";
			return "Unlimited#Acme APM-Customized";
		} else if ("T".equals(w.getUserType())) {
			return "Unlimited#Evaluation Edition";
		} else if (FREE.equals(w.getUserType())) {
			return "2#Free Edition";
		} else {
			return "Unlimited#Acme APM-Customized";
		}
	}

	public boolean isADDMAllowed() {
		try{
			// Every type other than F, ignoring case, is allowed; a null usertype is allowed too,
			// because equalsIgnoreCase(null) is false.
			if(!FREE.equalsIgnoreCase(usertype)){
				return true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return true;
		}
		return false;
	}

	public static boolean isExtraMonitorsPage() {
		return extraMonitorsPage;
	}

	public static void setExtraMonitorsPage(boolean isExtraMonitorsPage) {
		// Static, so setting it for one page changes what isDataCollectionRestricted returns for
		// every caller.
		extraMonitorsPage = isExtraMonitorsPage;
	}
	
	public static boolean isCheckMonitor() {
		return checkMonitor;
	}

	public static void setCheckMonitor(boolean checkMonitor) {
		FreeEditionDetails.checkMonitor = checkMonitor;
	}
	
	/**
	 * Determines whether the given mail id can be used as a license contact: the user must be registered,
	 * the mail id must be valid and must not belong to the vendor's own domains.
	 * @param mailId String representing the mail Id to be checked
	 * @return Boolean return value
	 */
	public Boolean isValidContactMailId(String mailId){
		// Needs a registered user type, a mail id that SecurityUtil.isValid accepts, and neither
		// fixed domain fragment anywhere in the address; the substring test is case-sensitive.
		if(REGISTERED.equals(getUserType()) && SecurityUtil.isValid(mailId) && ! mailId.contains("examplecorp") && ! mailId.contains("examplevendor")){ //No I18N
			return true;
		}
		return false;
	}
	
	public String getLicenseUserType(){
		try{
			// Read once from the licenseusertype entry, with "" when the entry is absent; without
			// usable LicenseDetails, the cached value is returned, which is null on a fresh
			// instance.
			if(SecurityUtil.isValid(licenseDetails) && ! SecurityUtil.isValid(licenseUserType)){ //No I18N
				licenseUserType = licenseDetails.getProperty("licenseusertype", ""); //No I18N
			}
		}catch(Exception exception){
			exception.printStackTrace();
			AMLog.debug("FreeEditionDetails :: getLicenseUserType() :: Exception while getting License User type from License details module :: Error message - "+exception.getMessage()); //No I18N
		}
		return licenseUserType;
	}
	
	/**
	 * A function to determine whether the installed license is based on Registered License files
	 * @return Boolean - returns 'true' if the License is either Registered, Renewal, RenewalUpgrade or Upgrade license, returns 'false' otherwise
	 */
	public Boolean isRegisteredLicenseUser(){
		boolean isRegisteredUser = false;
		try{
			// Builds the names of the four REGISTERED_LICENSE_USER_TYPES constants and checks the
			// licence user type against them exactly; null or any other text gives false.
			if(Stream.of(REGISTERED_LICENSE_USER_TYPES.values()).map(Enum::name).collect(Collectors.toCollection(ArrayList::new)).contains(getLicenseUserType())){	//No I18N
				isRegisteredUser = true;
			}
		}catch(Exception exception){
			exception.printStackTrace();
			AMLog.debug("FreeEditionDetails :: isRegisteredLicenseUser() :: Exception while determining whether the License user type for the current license is Registered or not :: Error message - "+exception.getMessage()); //No I18N
		}
		return isRegisteredUser;
	}
	
	public static void setResetTaskSchedulerDetails(boolean shouldResetTaskSchedulerDetails){
		// Static flag shared by every instance; this class only stores and returns it.
		resetTaskSchedulerDetails = shouldResetTaskSchedulerDetails;
	}
	
	public static boolean getResetTaskSchedulerDetails(){
		return resetTaskSchedulerDetails;
	}
	
	public void resetTaskSchedulerForLicenseExpiry(){
		try{
			Boolean isPerpetualLicense = "never".equals(getDateOfLicenseExpiry());
			// A licence whose expiry is "never" counts days to the AMS expiry; any other licence
			// counts days to the licence expiry.
			Long licenseExpiryDays = isPerpetualLicense ? getAMSExpiryDate() : getExpiryDate();
			// A missing or non-numeric grace period throws here, and the reset is skipped.
			Long gracePeriodForLicenseExpiryNotification = Long.parseLong(DBUtil.getGlobalConfigValue("am.license.expiry.mail.grace.period"));
			// Sets the notification to run the grace period before expiry: 40 days left with a
			// grace of 10 gives 30, while 5 days left gives -1 because the difference is not
			// positive.
			TaskSchedulerUtil.resetTaskSchedulerStatus(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, (licenseExpiryDays-gracePeriodForLicenseExpiryNotification)>0 ? (licenseExpiryDays-gracePeriodForLicenseExpiryNotification) : - 1L);
		}catch(Exception exception){
			AMLog.debug("FreeEdtionDetails :: resetTaskSchedulerForLicenseExpiry :: Error while resetting Task Scheduler details related to License Expiry :: Error message - "+exception.getMessage()); //No I18N
			exception.printStackTrace();
		}
	}
	
	public int getFreeEditionMonitorLimit(){
		// Returns the static limit, 5 unless some code has changed the public field.
		return freeEditionMonitorLimit;
	}
}
