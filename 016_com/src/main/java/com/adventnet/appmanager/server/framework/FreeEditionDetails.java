/*
 * Reads license data from the Wield singleton and answers which edition, limits and add-on modules
 * this installation may use. The one shared instance is created lazily by getFreeEditionDetails,
 * and its constructor and update both call init, which caches each module's Properties, the user
 * type and the expiry date. Add-on checks branch on the cached user type. "F" denies. "T" allows
 * and builds an evaluation-days message. "R" allows when the module's Enabled property is "true",
 * or else while a grace window counted from a service pack install time in AM_GLOBALCONFIG is
 * still open. Results reach other code through static message strings, addOnEvalDaysProps and
 * values pushed into Constants. Service pack times come from the database, so they load only after
 * callAfterMysqlStartUp.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.tools.prevalent.Vendee;
import com.adventnet.tools.prevalent.Wield;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The constructor is private, so getFreeEditionDetails is the only place an instance is created.
 */
public class FreeEditionDetails {

	/**
	 * Source of every license value here; assigned from Wield.getInstance() in init and read again
	 * by the getters that go back to it on each call.
	 */
	private Wield w = null;
	private Vendee Vendee = null;
	private String username = null;
	/**
	 * Stays -1 until init copies the evaluation day count from the license.
	 */
	private long evaluationdays = -1;
	/**
	 * Cached day count returned by getExpiryDate; init resets it to -1 so a value from an earlier
	 * license is not reused.
	 */
	private long expiryDateOfRegisterLicense = -1L;

	/**
	 * Each Properties field holds one module section from getModuleProperties, and null means that
	 * section was not returned. The checks read null differently: most *AddOnPresent methods treat
	 * it as disabled, while isAddonAllowed_OldLicenseSupports treats it as allowed.
	 */
	Properties moduleprops = null;
	Properties sapmoduleprops = null;
	Properties sapccmsmoduleprops = null;
	Properties as400moduleprops = null;
	Properties anomalymoduleprops = null;
	Properties rbmModuleprops = null;
	/**
	 * Second iSeries section; isAS400AddOnPresent returns true when either this one or
	 * as400moduleprops is enabled.
	 */
	public Properties as400adminmoduleprops = null;
	Properties modemProps = null;
	private Properties webTransProps = null;
	private Properties oracleEBSProps = null;
	
	private Properties spProps = null;
	private Properties mqProps = null;
	private Properties vmProps = null;
	private Properties amazonProps = null;
	private Properties hyperVprops = null;
	
	/**
	 * users, anoms and rbms are fetched separately in init. anoms and rbms load the same module
	 * names as anomalymoduleprops and rbmModuleprops.
	 */
	Properties users = null;
	Properties anoms= null;
	Properties rbms= null;
	Properties opmanagerConnectorProps = null;
	Properties opstorConnectorProps = null;

	/**
	 * Defaults to "F", the most restrictive branch in every check, until init replaces it with the
	 * license value. A null or unrecognised value makes most checks return false.
	 */
	private String usertype = "F";
	private String dateOfLicenseExpiry = null;
	/**
	 * Shared instance created on the first getFreeEditionDetails call.
	 */
	private static FreeEditionDetails ref = null;

	/**
	 * Static messages are filled as a side effect of the is*Allowed checks and read elsewhere.
	 * They stay null when no branch built text, and update clears several of them before rerunning
	 * the checks.
	 */
	public static String sapMessage = null;
	public static String oracleEBSMessage = null;
	public static String oracleEBSMessage1 = null;
	public static String sapccmsMessage = null;
	public static String as400Message = null;
	public static String as400nodrMessage = null;
	public static String anomalyMessage = null;
	public static String anomalynodrMessage = null;
	public static String rbmMessage = null;
	public static String rbmnodrMessage = null;
	
	public static String opmanagerMessage = null;
	public static String opstorMessage = null;
	public static String modemMessage = null;
	
	/**
	 * Service pack install times in milliseconds, 0 until loadTime runs or when the config row is
	 * missing. isAddonAllowed_OldLicenseNeglected gives no grace window when its time is 0.
	 */
	private long sp8400installedTime = 0;
	private long sp9000installedTime = 0;
	private long sp9200installedTime = 0;
	private long sp9300installedTime = 0;
	private long sp9400installedTime = 0;
	/**
	 * Set only by callAfterMysqlStartUp; from then on init also reloads the install times.
	 */
	private boolean isMysqlUp = false;
	
	
	/**
	 * Maps an add-on name to its remaining grace days as a string. Entries are added while a
	 * registered user is inside a grace window and removed once the license enables the module.
	 */
	public static Properties addOnEvalDaysProps = null;
	
	/**
	 * Single-quoted, comma-separated type names, shaped to be placed inside an SQL IN (...) list.
	 */
	public static String restrictedtypes = "'WEBLOGIC-server'," +
			"'Tomcat-server'," +
			"'WebSphere-server'," +
			"'ORACLE-DB-server'," +
			"'MYSQL-DB-server'," +
			"'Port-Test'," +
			"'Custom-Application'," +
			"'JMX1.2-MX4J-RMI'," +
			"'UrlMonitor'," +
			"'UrlSeq'," +
			"'Apache-server'," +
			"'IIS-server'," +
			"'WEB-server'," +
			"'Network'," +
			"'SNMP'," +
			"'WindowsNT'," +
			"'Linux'," +
			"'WindowsNT_Server'," +
			"'Windows95'," +
			"'SUN'," +
			"'SUN PC'," +
			"'Windows 2000'," +
			"'DB2-server'," +
			"'MSSQL-DB-server'";

	/**
	 * Loads the license and add-on module details.
	 */
	public void init() {
		w = Wield.getInstance();
		Vendee = Vendee.getInstance();
		evaluationdays = w.getEvaluationDays();
		username = w.getUserName();
		// A new empty map on every init drops grace-day entries from the previous pass until the
		// checks run again.
		addOnEvalDaysProps = new Properties();
		moduleprops 	= w.getModuleProperties("DISCOVERY");
		sapmoduleprops 	= w.getModuleProperties("SAP");
		sapccmsmoduleprops = w.getModuleProperties("SAP-CCMS");
		anomalymoduleprops = w.getModuleProperties("Anomaly");
		as400moduleprops = w.getModuleProperties("iSeries");
		rbmModuleprops = w.getModuleProperties("RBM");
		as400adminmoduleprops = w.getModuleProperties("iSeries_admin");
		webTransProps = w.getModuleProperties("J2EEWebTransaction");
		oracleEBSProps = w.getModuleProperties("OracleEBS");
		spProps = w.getModuleProperties("OfficeSharePoint");
		mqProps = w.getModuleProperties("WebSphereMQ");
		modemProps = w.getModuleProperties("SMS Toolkit");
		opmanagerConnectorProps = w.getModuleProperties("NetworkMonitoringConnector");
		opstorConnectorProps = w.getModuleProperties("OpStorConnector");
		vmProps = w.getModuleProperties("VMWare");
		hyperVprops = w.getModuleProperties("Hyper-V");
		amazonProps = w.getModuleProperties("Amazon");
		// Forces getExpiryDate to recompute from the current license instead of returning the old
		// count.
		expiryDateOfRegisterLicense = -1L;
		// Field initialisers run before the constructor body, so isMysqlUp is false on the first
		// init and the install times stay 0 until callAfterMysqlStartUp.
		if(isMysqlUp){
			sp8400installedTime = loadTime("servicepack8400.installtime");
			sp9000installedTime = loadTime("servicepack9000.installtime");
			sp9200installedTime = loadTime("servicepack9200.installtime");
			sp9300installedTime = loadTime("servicepack9300.installtime");
			sp9400installedTime = loadTime("servicepack9400.installtime");
		}
		users 		= w.getModuleProperties("Users");
		anoms 		= w.getModuleProperties("Anomaly");
		rbms 		= w.getModuleProperties("RBM");
		// The cached user type is what every *Allowed check branches on, so checks see a license
		// change only after init runs again.
		usertype 	= w.getUserType();
		dateOfLicenseExpiry = w.getEvaluationExpiryDate();
	}
	
/**
 * Must be called once the database can answer queries. Until then, registered users without an
 * enabled module are denied the add-ons gated on these times, because the times are still 0.
 */
public void callAfterMysqlStartUp(){
		isMysqlUp = true;
		sp8400installedTime = loadTime("servicepack8400.installtime");
		sp9000installedTime = loadTime("servicepack9000.installtime");
		sp9200installedTime = loadTime("servicepack9200.installtime");
		sp9300installedTime = loadTime("servicepack9300.installtime");
		sp9400installedTime = loadTime("servicepack9400.installtime");
	}

/**
 * <p>
 * Gets the install time of a service pack from the global configuration.
 * 
 * @param spversion - String contains the service pack name.
 * @return spInstalledTime - stored install time, or 0 if not found.
 */

private long loadTime(String spversion){
	
	  // The key is placed inside the SQL text, and the VALUE column is parsed as a long
	  // millisecond timestamp.
	  String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+spversion+"'";
	  ResultSet rs = null;
	  long spInstalledTime = 0;
	  // A missing row, a non-numeric value or a query failure each leave the result at 0, after
	  // the stack trace is printed.
	  try {
	   rs = AMConnectionPool.executeQueryStmt(query);
	   if (rs.next()) {
	   spInstalledTime = Long.parseLong(rs.getString("VALUE"));
		  }
		
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		// The result set is closed in finally so it is released even when parsing throws.
		if(rs != null){
			try{
				rs.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	  return spInstalledTime;
}


	/**
	 * The Constructor FreeEditionDetails.
	 */
	private FreeEditionDetails() {


		// Loads license state straight away, so a new instance is usable without a separate init
		// call.
		init();

	}

	public void update() {



		// init must run first so the checks below see the new user type and module sections.
		init();

		// getFreeEditionDetails returns the single instance, so these calls read the license that
		// init just reloaded.
		com.adventnet.appmanager.util.Constants.setCategorytype(getFreeEditionDetails().getCategory());
		com.adventnet.appmanager.util.Constants.setUserType(getFreeEditionDetails().getUserType());
		com.adventnet.appmanager.util.Constants.callFirst();
		Constants.callAfterMysqlStartUp();

		// Clearing first means a branch that builds no text, such as "F", leaves null instead of
		// the previous license's message.
		sapMessage = null;
		isSAPAllowed();

		// Called for its side effect: its "T" branch writes sapMessage and its grace branch writes
		// sapccmsMessage.
		isSAPCCMSAllowed();

		sapccmsMessage = null;
		isSAPCCMSAddOnPresent();


		as400Message = null;
		isAS400Allowed();
		rbmMessage = null;
		isRBMAllowed();

		anomalyMessage = null;
		// Unlike the calls above, this result is kept, in Constants.isAnomalyAllowed.
		Constants.isAnomalyAllowed     = isAnomalyAllowed();

	}



	/**
	 * The Method to get FreeEditionDetails.
	 * 
	 * @return FreeEditionDetails
	 */

	public static FreeEditionDetails getFreeEditionDetails() {
		// Lazily creates the shared instance on first use; later calls return the same object.
		if (ref == null) {
			ref = new FreeEditionDetails();
		}
		return ref;
	}

	/**
	 * The Method to get NumberOfUsersPermitted.
	 * 
	 * @return int
	 */

	public int getNumberOfUsersPermitted() {

		// Returns -1 when the Users section is missing (NullPointerException) or NumberOfClients
		// is absent or not an integer.
		try {
			return Integer.parseInt(users.getProperty("NumberOfClients"));
		} catch (Exception exc) {
			return -1;
		}
	}
	
	public int getNumberOfAnomalyPermitted() {

		try {
			// On a managed server, "R" users get the count stored under ANOMALYCOUNT (-1 if there
			// is no row) and other types get 1. Elsewhere the answer is 1 or -1 from
			// isAnomalyAllowed, which also rewrites the anomaly messages.
			if(EnterpriseUtil.isManagedServer()){
				if(this.usertype != null && this.usertype.equals("R")){
					String query = "select VALUE from AM_GLOBALCONFIG where NAME='ANOMALYCOUNT'";
					ResultSet rs = null;
					rs = AMConnectionPool.executeQueryStmt(query);
					if(rs.next()){
						return Integer.parseInt(rs.getString("VALUE"));
					}
					return -1;
				}else{
					return 1;
				}
			}else{
				if(!isAnomalyAllowed()){
					return -1;
				}
				return 1;
			}

		} catch (Exception exc) {
			return -1;
		}
	}

	public int getNumberOfRBMPermitted() {

		// Unlike the anomaly count, "not allowed" is 0 here and -1 means no usable limit. A
		// managed "R" user with no RBMCOUNT row also gets 0.
		try {
			if(EnterpriseUtil.isManagedServer()){
				if(this.usertype != null && this.usertype.equals("R")){
					String query = "select VALUE from AM_GLOBALCONFIG where NAME='RBMCOUNT'";
					ResultSet rs = null;
					rs = AMConnectionPool.executeQueryStmt(query);
					if(rs.next()){
						return Integer.parseInt(rs.getString("VALUE"));
					}
					return 0;
				}else{
					// A missing RBM section or a missing or bad NumberOfAgents throws, and the
					// outer catch turns that into -1.
					return Integer.parseInt(rbms.getProperty("NumberOfAgents"));
				}
			}else{
				if(!isRBMAllowed()){
					return 0;
				}
				try{	
					// A non-numeric NumberOfAgents is swallowed by the inner catch and falls
					// through to the -1 below.
					if(rbms.getProperty("NumberOfAgents") != null){
						return Integer.parseInt(rbms.getProperty("NumberOfAgents"));
					}else{
						return -1; 
					}
				}catch(Exception ex){

				}
				return -1;
			}

		} catch (Exception exc) {
			return -1;
		}
	}

	/**
	 * The Method to get NumberOfMonitorsPermitted.
	 * 
	 * @return int
	 */

	public int getNumberOfMonitorsPermitted(String monitortype) {
		// The limit comes from the Nodes property of the DISCOVERY section. A missing section
		// gives a NullPointerException and a bad value gives a NumberFormatException, and both
		// return -1.
		try {
			return Integer.parseInt(moduleprops.getProperty("Nodes"));
		} catch (NumberFormatException ee) {
			return -1;
		} catch (NullPointerException npe) {
			System.out.println("The below exception will occur for the evaluation user and this is harmless");
			System.out.println(npe);
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getNumberOfMonitorsPermitted() {
		try {
			return Integer.parseInt(moduleprops.getProperty("Nodes"));
		} catch (NumberFormatException ee) {
			return -1;
		} catch (NullPointerException npe) {
			System.out.println("The below exception will occur for the evaluation user and this is harmless");
			System.out.println(npe);
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The Method to get UserType.
	 * 
	 * @return String
	 */

	public String getUserType() {
		// Reads the Wield instance on every call, not the usertype field that the *Allowed checks
		// use.
		return w.getUserType();
	}

	/**
	 * The Method to get Category of the Product.
	 * 
	 * @return String
	 */

	public String getCategory() {
		String category = w.getProductCategoryString();
		// Example: with Constants.isIt360 set, a category of " mspedition " is trimmed and matched
		// case-insensitively, and "EnterpriseEdition" is returned.
		if(Constants.isIt360 && category != null && 
				category.trim().equalsIgnoreCase("MSPEdition")){
			category = "EnterpriseEdition";
		}
		return category;
	}

	public String getDateOfLicenseExpiry() {



		// Refreshes the cached field on every call before formatting it.
		dateOfLicenseExpiry = w.getEvaluationExpiryDate();
		StringTokenizer st = new StringTokenizer(dateOfLicenseExpiry);

		// Expects whitespace-separated "year month day". Any other token count, such as the single
		// word "never", is returned unchanged.
		if (st.countTokens() == 3) {
			String year = st.nextToken();
			String month = st.nextToken();
			String day = st.nextToken();

			// Slot 0 is a placeholder so the month number can index the array directly: a month
			// token of "3" becomes "March", giving "March <day>, <year>".
			String[] Months = { " ", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
			try {
				// An out-of-range or non-numeric month is caught and left as its numeric token.
				month = Months[Integer.parseInt(month)];
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			dateOfLicenseExpiry = month + " " + day + ", " + year;
		}

		return dateOfLicenseExpiry;
	}

	/**
	 * The Method to get the remaining days of the license.
	 * 
	 * @return long
	 */

	public long getExpiryDate() {
		// For "never", or when the Vendee has no expiry date, the previous cached value is
		// returned, which is -1 after init.
		if (!getDateOfLicenseExpiry().equals("never")) {
			Vendee v = Vendee.getInstance();
			if (v.getEvaluationExpiryDate() != null) {

				long licensemillis = v.getEvaluationExpiryDate().getTime();

				// Long division truncates toward zero before Math.round sees the value, so 2.9
				// days left yields 2, and a date 12 hours in the past yields 0.
				long days = Math.round((licensemillis - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));

				expiryDateOfRegisterLicense = days;
			}
		}
		return expiryDateOfRegisterLicense;
	}

	/**
	 * The Method to get TrailDays of the Product.
	 * 
	 * @return long
	 */

	public long getEvaluationDays() {
		return w.getEvaluationDays();
	}

	/**
	 * 
	 * @return String with the monitor limit and box type name, separated by '#'
	 */

	public String getBoxTypeForOEM() { // If its OEM then only you are display

		// Only a registered user with a parsable limit reaches the tiers; a limit of -1 falls
		// through to the final customised result. The result is "limit#name", for example a limit
		// of 20 lands in the 25 tier. Anything above 55 is Unlimited.
		if (getNumberOfMonitorsPermitted() != -1 && "R".equals(w.getUserType())) {
			int number = getNumberOfMonitorsPermitted();
			if (number <= 15) {
				return "15#Example Suite-B4";
			} else if (number > 15 && number <= 25) {
				return "25#Example Suite-B8";
			} else if (number > 25 && number <= 35) {
				return "35#Example Suite-B12";
			} else if (number > 35 && number <= 45) {
				return "45#Example Suite-B16";
			} else if (number > 45 && number <= 55) {
				return "55#Example Suite-B20";
			} else {
				return "Unlimited#Example Suite-Customized";
			}
		} else if ("T".equals(w.getUserType())) {
			return "Unlimited#Evaluation Edition";
		} else if ("F".equals(w.getUserType())) {
			return "2#Free Edition";
		} else {
			return "Unlimited#Example Suite-Customized";
		}
	}

	public String getProductVersion() {
		return w.getProductVersion();
	}

	/**
	 * @return true if the SAP module is present in the license
	 */
	public boolean isSAPAddOnPresent() {
		// Checks only that the SAP section exists, not its Enabled value, unlike the other
		// *AddOnPresent methods.
		return sapmoduleprops != null;
	}
	public boolean isSAPCCMSAddOnPresent() {
		try{ 
			// True only when Enabled is exactly "true", compared case-sensitively; a missing
			// section or property counts as disabled.
			if(sapccmsmoduleprops == null || sapccmsmoduleprops.getProperty("Enabled")== null || !sapccmsmoduleprops.getProperty("Enabled").equals("true")){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
			
		}
		
	}

	public boolean isAS400AddOnPresent() {
		try
		{ 
			// False only when neither the iSeries nor the iSeries_admin section has Enabled set to
			// "true"; either one enabled is enough.
			if((as400moduleprops == null || as400moduleprops.getProperty("Enabled")== null || !as400moduleprops.getProperty("Enabled").equals("true")) &&( as400adminmoduleprops == null || as400adminmoduleprops.getProperty("Enabled")== null || !as400adminmoduleprops.getProperty("Enabled").equals("true")) ){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
			
		}
	}
	public boolean isAnomalyAddOnPresent() {
		try
		{ 
			if( anomalymoduleprops == null || anomalymoduleprops.getProperty("Enabled")== null || !anomalymoduleprops.getProperty("Enabled").equals("true")){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
			
		}
	}
	public boolean isRBMAddOnPresent() {
		try
		{ 
			if(rbmModuleprops == null || rbmModuleprops.getProperty("Enabled")== null || !rbmModuleprops.getProperty("Enabled").equals("true")){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
			
		}
	}
	
	public boolean isWTAAddonPresent() {
        try
        { 
            if(webTransProps == null || webTransProps.getProperty("Enabled")== null || !webTransProps.getProperty("Enabled").equals("true")){
                return false;
            }else{
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
            
        }
    }
	
	
	public boolean isAS400adminAddOnPresent() {
		try
		{ 
			// Returns exactly what isAS400AddOnPresent returns, so an enabled iSeries section
			// alone also makes this true.
			if(!isAS400AddOnPresent()){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
			
		}
	}
	public boolean isOracleEBSAddOnPresent() {
		try
		{ 
			if(oracleEBSProps == null || oracleEBSProps.getProperty("Enabled")== null || !oracleEBSProps.getProperty("Enabled").equals("true")){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
			
		}
	}
	
	public boolean isModemAddOnPresent() {
		// Presence of the SMS Toolkit section is enough; Enabled is not read.
		return modemProps != null;
	}

	public boolean isSAPAllowed() {
		// The "T" branch always allows and only builds the evaluation message. The "R" branch
		// needs the SAP module licensed or a grace window still open.
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else if (this.usertype != null && this.usertype.equals("T")) {
			try {
				String datesrem =""+ getEvaluationDays();
				sapMessage = FormatUtil.getString("am.webclient.sap.evaln.message", new String[] { datesrem });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		} else if (this.usertype != null && this.usertype.equals("R")) {

			// The grace window for "R" users starts at the servicepack8 install time read here,
			// not at one of the cached install-time fields.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack8.installtime'";
			ResultSet rs = null;
			boolean isservicepackinstalled = false;
			long servicepackinstalledtime = 0;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					isservicepackinstalled = true;
					servicepackinstalledtime = Long.parseLong(rs.getString("VALUE"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// A licensed SAP or enabled SAP-CCMS section allows access before the grace window is
			// checked, so an expired window does not matter then.
			if(isSAPAddOnPresent() || isSAPCCMSAddOnPresent()){
				return true;
			}
			if (isservicepackinstalled) {
				long curtime = System.currentTimeMillis();
				// 30L keeps the product in long arithmetic: 30 days is 2,592,000,000 ms, which
				// would overflow int.
				if (curtime > servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000) {
					return false;
				} else {
					try {
						long remaindays = servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000 - curtime;
						// Whole days by integer division; for example 9.7 days remaining becomes
						// "9".
						int remdaysinint = new Long(remaindays / (1000L * 60L * 60L * 24)).intValue();
						String datesrem = "" +remdaysinint ;
						sapMessage = FormatUtil.getString("am.license.expires.text",new String[] { datesrem });
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			} else {
				// A registered user with no install-time row gets no grace period.
				return false;
			}
		}
		return false;
	}

	public boolean isSAPCCMSAllowed() {
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else if (this.usertype != null && this.usertype.equals("T")) {
			try {
				String datesrem =""+ getEvaluationDays();
				sapMessage = FormatUtil.getString("am.webclient.sap.evaln.message", new String[] { datesrem });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		} else if (this.usertype != null && this.usertype.equals("R")) {

			// Same flow as isSAPAllowed, but anchored on the servicepack8600 row, and only an
			// enabled SAP-CCMS section skips the window.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack8600.installtime'";
			ResultSet rs = null;
			boolean isservicepackinstalled = false;
			long servicepackinstalledtime = 0;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					isservicepackinstalled = true;
					servicepackinstalledtime = Long.parseLong(rs.getString("VALUE"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(isSAPCCMSAddOnPresent()){
				return true;
			}
			if (isservicepackinstalled) {
				long curtime = System.currentTimeMillis();
				if (curtime > servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000) {
					return false;
				} else {
					try {
						long remaindays = servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000 - curtime;
						int remdaysinint = new Long(remaindays / (1000L * 60L * 60L * 24)).intValue();
						String datesrem = "" +remdaysinint ;
						sapccmsMessage = FormatUtil.getString("am.license.expires.text",new String[] { datesrem });
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	public boolean isAS400Allowed() {
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else if (this.usertype != null && this.usertype.equals("T")) {
			try {
				String datesrema =""+ getEvaluationDays();
				as400Message = FormatUtil.getString("am.webclient.as400.evaln.message", new String[] { datesrema });
				as400nodrMessage = FormatUtil.getString("am.license.expires.text", new String[] { datesrema });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		} else if (this.usertype != null && this.usertype.equals("R")) {

			// Shares the servicepack8600 anchor with SAP-CCMS. Both AS400 messages are filled in
			// the "T" branch and in the grace branch.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack8600.installtime'";
			ResultSet rs = null;
			boolean isservicepackinstalled = false;
			long servicepackinstalledtime = 0;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					isservicepackinstalled = true;
					servicepackinstalledtime = Long.parseLong(rs.getString("VALUE"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(isAS400AddOnPresent()){
				return true;
			}
			if (isservicepackinstalled) {
				long curtime = System.currentTimeMillis();
				if (curtime > servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000) {
					return false;
				} else {
					try {
						long remaindays = servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000 - curtime;
						int remdaysinint = new Long(remaindays / (1000L * 60L * 60L * 24)).intValue();

						String datesrema = "" +remdaysinint ;
						as400Message = FormatUtil.getString("am.webclient.as400.evaln.message", new String[] { datesrema });
						as400nodrMessage = FormatUtil.getString("am.license.expires.text", new String[] { datesrema });
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			} else {
				return false;
			}
		}

		return false;
	}
	public boolean isAnomalyAllowed() {
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else if (this.usertype != null && this.usertype.equals("T")) {
			try {
				String datesrema =""+ getEvaluationDays();
				anomalyMessage = FormatUtil.getString("am.webclient.anomaly.evaln.message", new String[] { datesrema });
				anomalynodrMessage = FormatUtil.getString("am.license.expires.text", new String[] { datesrema });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		} else if (this.usertype != null && this.usertype.equals("R")) {

			// Anchored on the servicepack9100 row.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack9100.installtime'";
			ResultSet rs = null;
			boolean isservicepackinstalled = false;
			long servicepackinstalledtime = 0;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					isservicepackinstalled = true;
					servicepackinstalledtime = Long.parseLong(rs.getString("VALUE"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(isAnomalyAddOnPresent()){
				return true;
			}
			if (isservicepackinstalled) {
				long curtime = System.currentTimeMillis();
				// The anomaly window is 60 days, 5,184,000,000 ms, twice the 30 days used by the
				// other checks.
				if (curtime > servicepackinstalledtime + 60L * 24 * 60 * 60 * 1000) {
					return false;
				} else {
					try {
						long remaindays = servicepackinstalledtime + 60L * 24 * 60 * 60 * 1000 - curtime;
						int remdaysinint = new Long(remaindays / (1000L * 60L * 60L * 24)).intValue();

						String datesrema = "" +remdaysinint ;
						anomalyMessage = FormatUtil.getString("am.webclient.anomaly.evaln.message", new String[] { datesrema });
						anomalynodrMessage = FormatUtil.getString("am.license.expires.text", new String[] { datesrema });
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			} else {
				return false;
			}
		}

		return false;
	}
	public boolean isRBMAllowed() {
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else if (this.usertype != null && this.usertype.equals("T")) {
			try {
				String datesrema = ""+getEvaluationDays();
				rbmMessage = FormatUtil.getString("am.webclient.rbm.evaln.message", new String[] { datesrema });
				rbmnodrMessage = FormatUtil.getString("am.license.expires.text", new String[] { datesrema });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;

		} else if (this.usertype != null && this.usertype.equals("R")) {

			// Uses the same servicepack9100 row as the anomaly check, but with a 30-day window.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack9100.installtime'";
			ResultSet rs = null;
			boolean isservicepackinstalled = false;
			long servicepackinstalledtime = 0;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					isservicepackinstalled = true;
					servicepackinstalledtime = Long.parseLong(rs.getString("VALUE"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(isRBMAddOnPresent()){
				return true;
			}
			if (isservicepackinstalled) {
				long curtime = System.currentTimeMillis();
				if (curtime > servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000) {
					return false;
				} else {
					try {
						long remaindays = servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000 - curtime;
						int remdaysinint = new Long(remaindays / (1000L * 60L * 60L * 24)).intValue();

						String datesrema = "" +remdaysinint ;
						rbmMessage = FormatUtil.getString("am.webclient.rbm.evaln.message", new String[] { datesrema });
						rbmnodrMessage = FormatUtil.getString("am.license.expires.text", new String[] { datesrema });
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			} else {
				return false;
			}



		}
		return false;
	}
	public boolean isModemAllowed() {
		// Denies only "F"; "T", "R", null or any other user type are allowed.
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else{
			return true;
		}
		
	}
	
	public int getNumberOfSAPMonitorsPermitted() {

		try {
			// A missing SAP section returns 0, which stays distinct from -1 for a present section
			// with a bad or absent NumberOfClients.
			if(sapmoduleprops == null){
				return 0;
			}
			return Integer.parseInt(sapmoduleprops.getProperty("NumberOfClients"));
		} catch (NumberFormatException ee) {
			return -1;
		} catch (NullPointerException npe) {
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	public boolean isOpmanagerConnectorPresent(){
		try{
			// The helper writes any message into this scratch Properties. opmanagerMessage is
			// replaced only when a message was built, so otherwise it keeps its earlier text. The
			// window is 45 days from the servicepack8400 time.
			Properties messageProps = new Properties();
			boolean toreturn = isAddonAllowed_OldLicenseNeglected(sp8400installedTime, messageProps, opmanagerConnectorProps, 45, "am.webclient.opmanager.evaln.message","NetworkMonitoringConnector");
			if(messageProps.getProperty("message")!= null){
				opmanagerMessage = messageProps.getProperty("message");
			}
			return toreturn;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}

	}
	public int getNumberOfAS400MonitorsPermitted() {

		try {
			// Reads only the iSeries section, even when access comes through iSeries_admin.
			if(as400moduleprops == null){
				return 0;
			}
			return Integer.parseInt(as400moduleprops.getProperty("NumberOfClients"));
		} catch (NumberFormatException ee) {
			return -1;
		} catch (NullPointerException npe) {
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	public String getAS400MonitortypePermitted() {

		try {
			
			// Returns "iSeries_admin" whenever either AS400 section is enabled, and "iSeries"
			// otherwise or on error.
			if( !isAS400AddOnPresent() ){
				return "iSeries";
			}else{
				return "iSeries_admin";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "iSeries";
		}
	}
	public boolean isOpstorConnectorPresent(){
		try{
			Properties messageProps = new Properties();
			// Same pattern as the network connector: 45 days from the servicepack8400 time, and
			// opstorMessage is replaced only when a message was built.
			boolean toreturn = isAddonAllowed_OldLicenseNeglected(sp8400installedTime, messageProps, opstorConnectorProps, 45, "am.webclient.opstor.evaln.message","OpStorConnector");
			if(messageProps.getProperty("message")!= null){
				opstorMessage = messageProps.getProperty("message");
			}
			return toreturn;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}

	}
	
	/**
	 * Registered users rely on the license's Enabled flag, with no fallback to a missing section.
	 * An enabled module clears the add-on's grace entry. Otherwise access lasts
	 * evalDaysforRegisteredUser days from spTime.
	 */
	private boolean isAddonAllowed_OldLicenseNeglected(long spTime,Properties messageProps,Properties moduleprops,long evalDaysforRegisteredUser,String messagekey,String addOnName){
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else if (this.usertype != null && this.usertype.equals("T")) {
			try {
				String datesrem =""+ getEvaluationDays();
				messageProps.put("message",FormatUtil.getString(messagekey, new String[] { datesrem }));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;

		} else if (this.usertype != null && this.usertype.equals("R")) {


			if(moduleprops != null && moduleprops.getProperty("Enabled") != null && moduleprops.getProperty("Enabled").equals("true") ){
				addOnEvalDaysProps.remove(addOnName);

				return true;
			}

			// spTime of 0, meaning the install time was not loaded or had no row, denies access
			// outright.
			if ( spTime > 0) {
				long curtime = System.currentTimeMillis();
				// evalDaysforRegisteredUser is a long, so the product is computed in long; for
				// example 45 days is 3,888,000,000 ms.
				long sptotTime =  spTime + evalDaysforRegisteredUser * 24 * 3600 * 1000;
				if (curtime > spTime + evalDaysforRegisteredUser * 24 * 3600 * 1000) {
					return false;
				} else {
					try {
						long remaindays =  spTime + evalDaysforRegisteredUser * 24 * 3600 * 1000 - curtime;
						int remdaysinint = new Long(remaindays / (1000L * 60L * 60L * 24)).intValue();

						String datesrem = "" +remdaysinint ;
						messageProps.put("message", FormatUtil.getString(messagekey, new String[] { datesrem }));
						// Records the remaining days under the add-on name so other code can show
						// it through getAddOnEvalDaysProps.
						addOnEvalDaysProps.setProperty(addOnName, datesrem);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			} else {
				return false;
			}



		}

		return false;
	}
	
	/**
	 * Differs from the helper above in several ways. "T" is allowed with no message. For "R", a
	 * missing section, a missing key or a "true" value all allow access and clear the grace entry,
	 * so only an explicit non-"true" value starts the window. Any other user type returns true.
	 */
	private boolean isAddonAllowed_OldLicenseSupports(Properties licenseModule,String key,long spTime,long noOdDaysAllowed,String addOnName){
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else if (this.usertype != null && this.usertype.equals("T")) {
			return true;

		} else if (this.usertype != null && this.usertype.equals("R")) {
		
			long curtime = System.currentTimeMillis();
			
			if(licenseModule == null){
				addOnEvalDaysProps.remove(addOnName);
				return true;
			}
			if(licenseModule.getProperty(key) == null){
				addOnEvalDaysProps.remove(addOnName);
				return true;
			}
			if(licenseModule.getProperty(key).equals("true")){
				addOnEvalDaysProps.remove(addOnName);
				return true;
			}
			// With spTime at 0 the window ends 30 days after the epoch, so the check fails and
			// access is denied.
			if ( (spTime + noOdDaysAllowed*24*60*60*1000) > curtime) {
					long remaindays = spTime +noOdDaysAllowed*24*3600*1000 - curtime;
					int remdaysinint = new Long(remaindays / (1000L * 60L * 60L * 24)).intValue();
					String datesrem = "" +remdaysinint ;
					addOnEvalDaysProps.setProperty(addOnName, datesrem);
					return true;
				}
				return false;
			
		}

		return true;
	}
	
	public boolean isWebTransaction(){
		// The web transaction, SharePoint and MQ add-ons each use a 30-day window from the
		// servicepack8400 install time.
		return isAddonAllowed_OldLicenseSupports(webTransProps,"Enabled",sp8400installedTime,30L,"J2EEWebTransaction");
		
	}
	public boolean isSharePoint(){
		return isAddonAllowed_OldLicenseSupports(spProps,"Enabled",sp8400installedTime,30L,"OfficeSharePoint");
	}
	public boolean isMqSeries(){
		return isAddonAllowed_OldLicenseSupports(mqProps,"Enabled",sp8400installedTime,30L,"WebSphereMQ");
	}
	public boolean isVMWare(){
		// The message Properties is created inline and dropped, so only addOnEvalDaysProps keeps
		// the remaining days. The window is 30 days from the servicepack9200 time.
		return isAddonAllowed_OldLicenseNeglected(sp9200installedTime,new Properties(),vmProps,30,"am.webclient.vmware.evaln.message","VMWare");
	}
	
	public boolean isAmazon(){
		// 30 days from the servicepack9300 time.
		return isAddonAllowed_OldLicenseNeglected(sp9300installedTime,new Properties(),amazonProps,30,"am.webclient.amazon.evaln.message","Amazon");
	}
	
	public boolean isHyperV(){
		// 30 days from the servicepack9400 time.
		return isAddonAllowed_OldLicenseNeglected(sp9400installedTime,new Properties(),hyperVprops,30,"am.webclient.hyperv.evaln.message","Hyper-V");
	}
	
	public static Properties getAddOnEvalDaysProps(){
		// Returns the shared map itself, so callers see later updates, including the new map that
		// each init installs.
		return addOnEvalDaysProps;
	}
	
	public boolean isOracleEBSAllowed() {
		// "T" fills oracleEBSMessage, while the "R" grace branch fills oracleEBSMessage1 with the
		// generic expiry text.
		if (this.usertype != null && this.usertype.equals("F")) {
			return false;
		} else if (this.usertype != null && this.usertype.equals("T")) {
			try {
				String datesrem =""+ getEvaluationDays();
				oracleEBSMessage = FormatUtil.getString("am.webclient.oracleEBS.evaln.message", new String[] { datesrem });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		} else if (this.usertype != null && this.usertype.equals("R")) {

			// Queries the servicepack9000 row directly instead of using the cached
			// sp9000installedTime, so it works even before callAfterMysqlStartUp.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack9000.installtime'";
			ResultSet rs = null;
			boolean isservicepackinstalled = false;
			long servicepackinstalledtime = 0;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					isservicepackinstalled = true;
					servicepackinstalledtime = Long.parseLong(rs.getString("VALUE"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// An enabled OracleEBS section allows access regardless of the grace window.
			if(isOracleEBSAddOnPresent()){
				return true;
			}
			if (isservicepackinstalled) {
				long curtime = System.currentTimeMillis();
				// A 30-day window from the service pack install time; once it has passed and the
				// module is not enabled, access is denied.
				if (curtime > servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000) {
					return false;
				} else {
					try {
						long remaindays = servicepackinstalledtime + 30L * 24 * 60 * 60 * 1000 - curtime;
						int remdaysinint = new Long(remaindays / (1000L * 60L * 60L * 24)).intValue();
						String datesrem = "" +remdaysinint ;
						oracleEBSMessage1 = FormatUtil.getString("am.license.expires.text",new String[] { datesrem });
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			} else {
				return false;
			}
		}
		return false;
	}


}
