/*
 * Caches licence details read from the Wield and Vendee singletons and answers questions about
 * edition, permitted counts and add-on modules. The one shared instance comes from
 * getFreeEditionDetails; init copies user name, user type, evaluation days and one Properties per
 * licence module into fields, and the is...AddOnPresent checks read only those fields. The
 * is...Allowed methods combine the cached user type with a 30-day grace period counted from
 * install times stored in the AM_GLOBALCONFIG table, and write display text into static message
 * fields. Install times can be read only once the database is up, so callAfterMysqlStartUp must
 * run before grace periods apply, and update reloads everything after a licence change.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.tools.prevalent.Vendee;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.apminsight.util.ApmInsightLicenseUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Mutable singleton: init overwrites fields in place, so every holder of the instance sees the new
 * licence after update without fetching a new object.
 */
public class FreeEditionDetails {
    /**
     * Source of every licence value; init fetches it again each time so a reload reads the current
     * instance.
     */
    private Wield wield = null;
    private Vendee vendee = null;
    private String username = null;
    private String companyname = null;
    /**
     * Stays -1 only until the constructor's init call replaces it with the Wield value.
     */
    private long evaluationdays = -1;
    /**
     * Days left before licence expiry as last computed by getExpiryDate; -1 means not yet
     * computed, and init resets it so a value from an earlier licence is not returned.
     */
    private long expiryDateOfRegisterLicense = -1;
    /**
     * Module entry read under DISCOVERY; its Nodes value is the permitted monitor count, and a
     * null entry makes getNumberOfMonitorsPermitted return -1.
     */
    Properties moduleprops =null;
    Properties sapmoduleprops =null;
    Properties sapccmsmoduleprops =null;
    Properties as400moduleprops =null;
    Properties anomalymoduleprops =null;
    Properties rbmModuleprops =null;
    Properties eumModuleprops =null;
    public Properties as400adminmoduleprops =null;
    Properties modemProps = null;
    private Properties webTransProps = null;
	private Properties oracleEBSProps = null;
    private Properties spProps = null;
    private Properties mqProps = null;
    private Properties vmProps = null;
    private Properties amazonProps = null;
    private Properties hyperVprops = null;
    private Properties apmInsightJava = null;
    
    /**
     * Read at the end of init; users supplies NumberOfClients for getNumberOfUsersPermitted.
     */
    Properties users =null;
    Properties anoms =null;
    Properties rbms =null;
    Properties eums =null;
    Properties opmanagerConnectorProps =null;
    Properties opstorConnectorProps =null;
    /**
     * Single-letter type that drives every allow check: F is refused, T is allowed with evaluation
     * text, R is checked against modules and grace periods. getBoxTypeForOEM labels T as the
     * evaluation edition and F as the free edition. Starts as F until init overwrites it.
     */
    private String usertype="F";
    private String dateOfLicenseExpiry = null;
    /**
     * Created lazily by getFreeEditionDetails and never cleared, so update reloads this same
     * object.
     */
    private static FreeEditionDetails ref = null;

	/**
	 * Type names as single-quoted literals joined by commas, with no surrounding parentheses.
	 */
	public static String restrictedtypes="'WEBLOGIC-server'," +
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
    * Display texts filled in by the is...Allowed methods; update sets several back to null before
    * re-running those checks.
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
   public static String eumMessage = null;
   public static String eumnodrMessage = null;
   public static String opmanagerMessage = null;
   public static String opstorMessage = null;
   public static String modemMessage = null;
   /**
    * Install times in epoch milliseconds loaded by loadTime; 0 means not loaded yet or no row,
    * which the grace-period helpers treat as no grace.
    */
   private long sp8400installedTime=0;
   private long sp9000installedTime=0;
   private long sp9200installedTime=0;
   private long sp9300installedTime=0;
   private long sp9400installedTime=0;
   private long sp10000installedTime=0;
	
   

   /**
    * Starts false, so the constructor's init skips the database reads; once callAfterMysqlStartUp
    * sets it, every later init reloads the install times.
    */
   private boolean isMysqlUp;
   /**
    * Maps an add-on name to its remaining grace days as a decimal string. Every init replaces it
    * with an empty Properties; the isAddonAllowed_ helpers add an entry while a registered user is
    * inside a grace window and remove it once the licence enables the add-on.
    */
   public static Properties addOnEvalDaysProps = null;
   
   /**
    * Reloads all cached values from the current Wield and Vendee. Each module Properties is
    * replaced, so add-on checks made afterwards reflect the new licence, and addOnEvalDaysProps
    * starts empty until the helpers run again.
    */
   public void init() {
        wield = Wield.getInstance();
        Vendee previousVendee = vendee;
        vendee = Vendee.getInstance();
		evaluationdays= wield.getEvaluationDays();
		username = wield.getUserName();
        companyname = wield.getCompanyName();
        addOnEvalDaysProps = new Properties();
        moduleprops = wield.getModuleProperties("DISCOVERY");
        sapmoduleprops = wield.getModuleProperties("SAP");
        sapccmsmoduleprops = wield.getModuleProperties("SAP-CCMS");
        anomalymoduleprops = wield.getModuleProperties("Anomaly");
        as400moduleprops = wield.getModuleProperties("iSeries");
        rbmModuleprops = wield.getModuleProperties("RBM");
        eumModuleprops = wield.getModuleProperties("EUM");
        as400adminmoduleprops = wield.getModuleProperties("iSeries_admin");
        webTransProps = wield.getModuleProperties("J2EEWebTransaction");
        oracleEBSProps = wield.getModuleProperties("OracleEBS");
        spProps = wield.getModuleProperties("OfficeSharePoint");
        mqProps = wield.getModuleProperties( "WebSphereMQ" );
        modemProps = wield.getModuleProperties( "SMS Toolkit" );
        opmanagerConnectorProps = wield.getModuleProperties( "NetworkMonitoringConnector" );
        opstorConnectorProps = wield.getModuleProperties( "OpStorConnector" );
        vmProps = wield.getModuleProperties("VMWare");
        hyperVprops = wield.getModuleProperties("Hyper-V");
        amazonProps =wield.getModuleProperties("Amazon");
        apmInsightJava=wield.getModuleProperties("APM-Insight-Java");
        // Forces getExpiryDate to recompute instead of returning the figure from the previous
        // licence.
        expiryDateOfRegisterLicense = -1;

		// False on the constructor's call, when the database may not be reachable yet.
		if(isMysqlUp){
			sp8400installedTime = loadTime("servicepack8400.installtime");
			sp9000installedTime = loadTime("servicepack9000.installtime");
			sp9200installedTime = loadTime("servicepack9200.installtime");
			sp9300installedTime = loadTime("servicepack9300.installtime");
			sp9400installedTime = loadTime("servicepack9400.installtime");
			sp10000installedTime = loadTime("servicepack10000.installtime");
		}
        
        users =wield.getModuleProperties("Users");
        anoms =wield.getModuleProperties("Anomaly");
        rbms =wield.getModuleProperties("RBM");
        eums =wield.getModuleProperties("EUM");
        usertype=wield.getUserType();
        dateOfLicenseExpiry = wield.getEvaluationExpiryDate();
    }

	/**
	 * Call once the database is reachable; until then all six install times stay 0 and no
	 * registered user gets a grace window from isWebTransaction, isVMWare and the similar checks.
	 * The flag also makes each later init reload the times.
	 */
	public void callAfterMysqlStartUp(){
		isMysqlUp = true;
		sp8400installedTime = loadTime("servicepack8400.installtime");
		sp9000installedTime = loadTime("servicepack9000.installtime");
		sp9200installedTime = loadTime("servicepack9200.installtime");
		sp9300installedTime = loadTime("servicepack9300.installtime");
		sp9400installedTime = loadTime("servicepack9400.installtime");
		sp10000installedTime = loadTime("servicepack10000.installtime");
	}

	/**
	 * Returns the stored install time for the given AM_GLOBALCONFIG name, taken from the first row
	 * only. Gives 0 when there is no row, the value is not a number or the query fails; failures
	 * are only printed.
	 */
	public long loadTime(String spversion){
		String query = "select VALUE from AM_GLOBALCONFIG where NAME='" + spversion + "'";
		ResultSet rs = null;
		long spInstalledTime = 0;
		try {
		      rs = AMConnectionPool.executeQueryStmt(query);
		      if(rs.next()){
		    	  spInstalledTime=Long.parseLong(rs.getString("VALUE"));
		    	 }
		      }catch (Exception e) {
		    	e.printStackTrace(); 
		      } finally{
		        // Closes the result set on every path, including after a parse failure.
		        if(rs != null){
		          try{
		            rs.close();
		          }catch(Exception e1){
		            e1.printStackTrace();
		          }
		        }
		      }
		      return spInstalledTime;
	}
	
    /**
     * Private so the only instance comes from getFreeEditionDetails; the licence is loaded at
     * once.
     */
    private FreeEditionDetails() {
      init();
    }
    
    /**
     * Reloads the licence, hands the new category and user type to Constants before Constants
     * re-runs its own setup, then recomputes add-on messages and the anomaly flag. Called on the
     * singleton, getFreeEditionDetails returns this same object, so Constants receives the values
     * init just loaded.
     */
    public void update(){
    	init();

        // Refresh the cached category and user type after a licence change.
        Constants.setCategorytype(getFreeEditionDetails().getCategory());
        Constants.setUserType(getFreeEditionDetails().getUserType());
        
    	Constants.callFirst();
		Constants.callAfterMysqlStartUp();
		
    	// Each message is cleared before its check because a check writes text only on the paths
    	// that allow; without the reset a now-refused add-on would keep the old text.
    	sapMessage = null;
		isSAPAllowed();
		isSAPCCMSAllowed();
        sapccmsMessage = null;    	
		isSAPCCMSAddOnPresent();
		as400Message = null;
		isAS400Allowed();
		rbmMessage = null;
		isRBMAllowed();
		eumMessage = null;
		isEUMAllowed();
		anomalyMessage = null;
        // Anomaly is the only check whose result is stored; the other checks are called for the
        // messages they set.
        Constants.isAnomalyAllowed = isAnomalyAllowed();
		// Lets the separate insight licence helper refresh after the main licence has been
		// reloaded.
		ApmInsightLicenseUtil.getInstance().update();
    }
    
    /**
     * Joins the keys of getAddonEnabledModules with commas, e.g. anomaly and sap become
     * "anomaly,sap". HashMap order is not fixed, so the sequence can vary. Anomaly is always among
     * the keys, so the result is never empty.
     */
    public String getAddonsEnabledAsString(){

    	FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
    	Map<String, Properties> data = fd.getAddonEnabledModules();
    	Iterator<Entry<String, Properties>> iterator = data.entrySet().iterator();
    	StringBuffer toReturn  = new StringBuffer();
    	while ( iterator.hasNext() ) {
	    	Entry<String, Properties> entry = iterator.next();
	    	// A comma is added only once the buffer holds something, which avoids a leading
	    	// separator.
	    	toReturn.append(toReturn.toString().length()>0?","+entry.getKey():entry.getKey());
    	}
    	return toReturn.toString();
    }

    /**
     * True when the user name or the company name equals a fixed marker string, ignoring case.
     */
    public boolean isShockieLicense() {
    	boolean isShockie = false; 
    	if(username.equalsIgnoreCase("SHOCKIE") || companyname.equalsIgnoreCase("SHOCKIE")) {
    		isShockie = true;
    	}
    	return isShockie;
    }
    
    /**
     * Builds a flat Properties of add-on flags as the strings "true" or "false", plus the
     * permitted monitor and user counts, which are -1 when the licence has no readable number. The
     * SAPMonitor flag comes from isSAPAddOnPresent, which checks only that the module exists.
     */
    public Properties getAddonStatus(){
    	Properties addon = new Properties();
    	FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
    	
		String amazon		= "false";
    	String as400 		= "false";
    	String eum			= "false";
    	String hyperv		= "false";
    	String mqseries		= "false";
    	String oracleebs	= "false";
    	String opmconnector = "false";
    	String opstarconnector = "false";
    	String sap			= "false";
    	String mssharepoint	= "false";
    	String vmware 		= "false";
    	String webtransaction = "false";
		String apminsightjava = "false";
		
		String numberofmonitors = String.valueOf(getNumberOfMonitorsPermitted());
		String numberofusers 	= String.valueOf(getNumberOfUsersPermitted());

    	if(fd.isAmazonAddOnPresent()){
    		amazon = "true";
    	}
    	if(fd.isAS400AddOnPresent()){
    		as400 = "true";
    	}
		if(fd.isApmInsightJavaEnabled()){
			apminsightjava = "true";
		}
    	// True when the EUM module is enabled or, through the fallback inside isEUMAddOnPresent,
    	// the RBM module is.
    	if(fd.isEUMAddOnPresent() || fd.isRBMAddOnPresent()){
    		eum = "true";
    	}
    	if(fd.isHyperVAddOnPresent()){
    		hyperv = "true";
    	}
    	if(fd.isMqSeriesAddOnPresent()){
    		mqseries = "true";
    	}
    	if(fd.isOracleEBSAddOnPresent()){
    		oracleebs = "true";
    	}
    	if(fd.isOpmanagerConnectorAddOnPresent()){
    		opmconnector = "true";
    	}
    	if(fd.isOpstorConnectorAddOnPresent()){
    		opstarconnector = "true";
    	}
    	if(fd.isSAPAddOnPresent()){
    		sap = "true";
    	}
    	if(fd.isSharePointAddOnPresent()){
    		mssharepoint = "true";
    	}
    	if(fd.isVMWareAddOnPresent()){
    		vmware = "true";
    	}
    	if(fd.isWTAAddonPresent()){
    		webtransaction = "true";
    	}
    	
    	
    	addon.setProperty("Amazon"				,amazon);
    	addon.setProperty("AS400"				,as400);
    	addon.setProperty("EUM"					,eum);
    	addon.setProperty("HyperV"				,hyperv);
    	addon.setProperty("J2EEWebTransaction"	,webtransaction);
    	addon.setProperty("OfficeSharePoint"	,mssharepoint);
    	addon.setProperty("OpStorConnector"		,opstarconnector);
    	addon.setProperty("OracleEBS"			,oracleebs);
    	addon.setProperty("SAPMonitor"			,sap);
    	addon.setProperty("VMWare"				,vmware);
    	addon.setProperty("WebSphereMQ"			,mqseries);
    	addon.setProperty("OpManagerConnector"	,opmconnector);
    	addon.setProperty("NumberOfMonitors"	,numberofmonitors);
    	addon.setProperty("NumberOfUsers"		,numberofusers);
		addon.setProperty("ApmInsightJava"		,apminsightjava);
		
    	return addon;
    }
    /**
     * Maps a short lowercase key per enabled add-on to its module Properties. The anomaly entry is
     * always added because isAnomalyAddOnPresent returns true, and its value is whatever init read
     * for Anomaly, possibly null. Exceptions are printed and the entries added so far are
     * returned.
     */
    public HashMap<String,Properties> getAddonEnabledModules(){
    	FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
    	HashMap<String,Properties> ht = new HashMap<String,Properties>();
    	try{
	    	if(fd.isAmazonAddOnPresent()){
	    		ht.put("amazon", fd.amazonProps);
	    	}
	    	if(fd.isAnomalyAddOnPresent()){
	    		ht.put("anomaly", fd.anomalymoduleprops);
	    	}
	    	if(fd.isAS400AddOnPresent()){
	    		ht.put("as400", fd.as400moduleprops);
	    	}
	    	// isAS400adminAddOnPresent gives the same answer as isAS400AddOnPresent, so as400 and
	    	// as400admin are added together.
	    	if(fd.isAS400adminAddOnPresent()){
	    		ht.put("as400admin", fd.as400adminmoduleprops);
	    	}
	    	if(fd.isEUMAddOnPresent() || fd.isRBMAddOnPresent()){
	    		// Prefers the EUM Properties whenever that module was read, even if only RBM is
	    		// enabled; the RBM Properties are used only when no EUM module exists.
	    		ht.put("eum", fd.eumModuleprops!=null?fd.eumModuleprops:fd.rbmModuleprops);
	    	}
	    	if(fd.isHyperVAddOnPresent()){
	    		ht.put("hyperv", fd.hyperVprops);
	    	}
	    	if(fd.isMqSeriesAddOnPresent()){
	    		ht.put("mqseries", fd.mqProps);
	    	}
	    	if(fd.isOracleEBSAddOnPresent()){
	    		ht.put("oracleebs", fd.oracleEBSProps);
	    	}
	    	if(fd.isOpmanagerConnectorAddOnPresent()){
	    		ht.put("nwconn", fd.opmanagerConnectorProps);
	    	}
	    	if(fd.isOpstorConnectorAddOnPresent()){
	    		ht.put("opstor", fd.opstorConnectorProps);
	    	}
	    	if(fd.isSAPAddOnPresent()){
	    		ht.put("sap", fd.sapmoduleprops);
	    	}
	    	if(fd.isSAPCCMSAddOnPresent()){
	    		ht.put("sapccms", fd.sapccmsmoduleprops);
	    	}
	    	if(fd.isSharePointAddOnPresent()){
	    		ht.put("sharepoint", fd.spProps);
	    	}
	    	if(fd.isVMWareAddOnPresent()){
	    		ht.put("vmware", fd.vmProps);
	    	}
	    	if(fd.isWTAAddonPresent()){
	    		ht.put("wta", fd.webTransProps);
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return ht;
    }
    
    /**
     * The first call builds the instance, which also runs init against the licence; later calls
     * return that same object.
     */
    public static FreeEditionDetails getFreeEditionDetails() {
      if(ref == null){
        ref = new FreeEditionDetails();
      }	
      return ref;
    }

    /**
     * NumberOfClients of the Users module. A null module or a missing value throws inside the try,
     * and a non-integer value fails to parse; each case returns -1.
     */
    public int getNumberOfUsersPermitted() {
	    try {
        return Integer.parseInt(users.getProperty("NumberOfClients"));
	    } catch(Exception exc) {
	    	return -1;
	    }
    }
    /**
     * Always -1, the same value the other counters return when no number can be read.
     */
    public int getNumberOfAnomalyPermitted() {
        return -1;
        }
    public int getNumberOfRBMPermitted() {
    	return -1;
    }
    public int getNumberOfEUMPermitted() {
    	return -1;
    }
    
    /**
     * Ignores monitortype and returns the same Nodes count as the no-argument overload.
     */
    public int getNumberOfMonitorsPermitted(String monitortype) {
		try {
			// A missing Nodes key reaches parseInt as null and throws NumberFormatException,
			// giving -1. A null moduleprops throws NullPointerException, which is printed and also
			// gives -1.
			return Integer.parseInt(moduleprops.getProperty("Nodes"));
		}
		catch(NumberFormatException ee){
			return -1;
		}
		catch (NullPointerException npe) {
			System.out.println("The below exception will occur for the evaluation user and this is harmless");
			System.out.println(npe);
			return -1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;		
		}
    }
	
    /**
     * Nodes count of the DISCOVERY module, or -1 when it cannot be read; getAddonStatus and
     * getBoxTypeForOEM take -1 as the unreadable marker.
     */
    public int getNumberOfMonitorsPermitted() {
      try {
        return Integer.parseInt(moduleprops.getProperty("Nodes"));
      }
      catch(NumberFormatException ee){
        return -1;
      }
      catch (NullPointerException npe) {
    	  System.out.println("The below exception will occur for the evaluation user and this is harmless");
    	  System.out.println(npe);
          return -1;
        }
      catch(Exception e)
      {
        e.printStackTrace();
        return -1;		
      }
    }
    
    /**
     * Asks Wield directly rather than returning the cached usertype, so until the next init the
     * answer can differ from the type the allow checks use.
     */
    public String getUserType()
    {
    	return wield.getUserType();
    }

    /**
     * Product category from Wield, with MSPEdition reported as EnterpriseEdition whenever
     * Constants.isIt360 is set.
     */
    public String getCategory()
    {
    	String category = wield.getProductCategoryString();
    	
    	// The value is trimmed only for the comparison; any other category is returned with its
    	// original spacing.
    	if(Constants.isIt360 && category != null && category.trim().equalsIgnoreCase("MSPEdition")){
    	  category ="EnterpriseEdition";  		
        }
    	
    	return category;
    }
    
    /**
     * Reformats the Wield expiry string when it splits on whitespace into exactly three tokens
     * read as year, month number and day: "year 4 day" becomes "April day, year". Any other token
     * count, such as the single word never, is returned unchanged. The result is also stored in
     * dateOfLicenseExpiry.
     */
    public String getDateOfLicenseExpiry()
    {
    	dateOfLicenseExpiry = wield.getEvaluationExpiryDate();
        StringTokenizer st = new StringTokenizer(dateOfLicenseExpiry);
        if(st.countTokens()==3){
            String year = st.nextToken();
            String month = st.nextToken();
            String day = st.nextToken();

            
            // Index 0 is a blank placeholder so month numbers 1 to 12 index their names directly.
            // A 0 gives a blank month; 13 or a non-number is caught and the numeric token stays in
            // the output.
            String[] Months = {" ","January","February",
                                  "March","April","May","June",
                                  "July","August","September",
                                  "October","November","December"
                                  };
            try{
                month = Months[Integer.parseInt(month)];
            }
            catch(Exception exp){exp.printStackTrace();}
    
            dateOfLicenseExpiry = month+" "+day+", "+year;
        }
        return dateOfLicenseExpiry;
    }

    /**
     * Whole days from now to the Vendee evaluation expiry. The long division truncates toward
     * zero, so 36 hours left gives 1 and an expiry 36 hours past gives -1. For a licence that
     * never expires, or when Vendee has no expiry date, the last computed value is returned, which
     * is -1 after init.
     */
    public long getExpiryDate()
    {
    	if(!getDateOfLicenseExpiry().equals("never"))
    	{
    	
    		Vendee previousVendee = vendee;
    		Vendee currentVendee = Vendee.getInstance();
    	 
    	if(currentVendee.getEvaluationExpiryDate() != null){
    		long licensemillis = currentVendee.getEvaluationExpiryDate().getTime();
    		long days = Math.round((licensemillis-System.currentTimeMillis())/(3600*1000*24));
    		expiryDateOfRegisterLicense = days;
    	}
    	}

    	return expiryDateOfRegisterLicense;
    }


     /**
      * Reads Wield on every call instead of the evaluationdays field cached by init.
      */
     public long getEvaluationDays() {
    	 return wield.getEvaluationDays();
     }

     /**
      * Returns "limit#label". A registered user (R) with a readable Nodes count is placed in tiers
      * of at most 15, 25, 35, 45 and 55 monitors, so 20 lands in the 25 tier and 60 in the
      * unlimited customised label. T and F get fixed labels, and any other type, or R with count
      * -1, gets the unlimited customised label.
      */
     public String getBoxTypeForOEM(){
        
      if(getNumberOfMonitorsPermitted()!=-1 && "R".equals(wield.getUserType())){
    	 int number = getNumberOfMonitorsPermitted();
       // Tier bounds are inclusive at the top: 25 stays in the 25 tier, while 26 moves up to 35.
       if(number <= 15){
         return "15#Leadsec APM-B4";
       }else if(number > 15 && number <= 25){
         return "25#Leadsec APM-B8";
       }else if( number > 25 && number <= 35){
         return "35#Leadsec APM-B12";
       }else if( number > 35 && number <= 45){
         return "45#Leadsec APM-B16";
       }else if( number > 45 && number <= 55){
         return "55#Leadsec APM-B20";
       }else{
         return "Unlimited#Leadsec APM-Customized";
       }
      }else if(("T").equals( wield.getUserType())){
        return "Unlimited#Evaluation Edition";
      }else if(("F").equals( wield.getUserType())){
        return "2#Free Edition";
      }else{
        return "Unlimited#Leadsec APM-Customized";
      }
    }
     
    public String getProductVersion() {
      return wield.getProductVersion();
    }
  
  /**
   * The mere presence of the module counts; unlike most checks below, its Enabled flag is not
   * read.
   */
  public boolean isSAPAddOnPresent() {
    return sapmoduleprops != null ;
  }

  public boolean isSAPCCMSAddOnPresent() {
    try{
      // Enabled must be exactly the string true; a missing key, other casing or any other value
      // reads as not present. The other Enabled checks below follow the same rule.
      return ((sapccmsmoduleprops != null) && (sapccmsmoduleprops.getProperty("Enabled") != null) && sapccmsmoduleprops.getProperty("Enabled").equals("true")) ? true : false;
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }
  }


  
  /**
   * True when either the plain or the admin module has Enabled set to true.
   */
  public boolean isAS400AddOnPresent() {
    try {
      return (((as400moduleprops != null) && as400moduleprops.getProperty("Enabled") != null && as400moduleprops.getProperty("Enabled").equals("true")) || ((as400adminmoduleprops != null) && as400adminmoduleprops.getProperty("Enabled") != null && as400adminmoduleprops.getProperty("Enabled").equals("true"))) ? true : false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean isMqSeriesAddOnPresent() {
    try {
      return ((mqProps != null) && (mqProps.getProperty("Enabled") != null) && mqProps.getProperty("Enabled").equals("true")) ? true : false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean isVMWareAddOnPresent() {
    try {
      return ((vmProps != null) && (vmProps.getProperty("Enabled") != null) && vmProps.getProperty("Enabled").equals("true")) ? true : false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
  
  public boolean isSharePointAddOnPresent() {
    try {
      return ((spProps != null) && (spProps.getProperty("Enabled") != null) && spProps.getProperty("Enabled").equals("true")) ? true : false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean isHyperVAddOnPresent() {
    try {
      return ((hyperVprops != null) && (hyperVprops.getProperty("Enabled") != null) && hyperVprops.getProperty("Enabled").equals("true")) ? true : false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
	
	public boolean isApmInsightJavaEnabled() {
		try {
			return ((apmInsightJava != null) && (apmInsightJava.getProperty("Enabled") != null) && apmInsightJava.getProperty("Enabled").equals("true")) ? true : false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

  public boolean isOpstorConnectorAddOnPresent() {
    try{
      return ((opstorConnectorProps != null) && (opstorConnectorProps.getProperty("Enabled") != null) && opstorConnectorProps.getProperty("Enabled").equals("true")) ? true : false;
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }
  }

  public boolean isOpmanagerConnectorAddOnPresent() {
    try{
      return ((opmanagerConnectorProps != null) && (opmanagerConnectorProps.getProperty("Enabled") != null) && opmanagerConnectorProps.getProperty("Enabled").equals("true")) ? true : false;
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }
  }

  public boolean isAmazonAddOnPresent() {
    try{
      return ((amazonProps != null) && (amazonProps.getProperty("Enabled") != null) && amazonProps.getProperty("Enabled").equals("true")) ? true : false;
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }
  }


  /**
   * Always true, so every caller treats anomaly as licensed whatever the licence holds.
   */
  public boolean isAnomalyAddOnPresent() {
      return true;
  }
  public boolean isRBMAddOnPresent() {
    try{
      return ((rbmModuleprops != null) && (rbmModuleprops.getProperty("Enabled") != null) && rbmModuleprops.getProperty("Enabled").equals("true")) ? true : false;
    }catch (Exception e){
      e.printStackTrace();
      return false;
    }
  }
  public boolean isEUMAddOnPresent() {
    try{
      // When EUM is not enabled the answer falls back to the RBM check, so an RBM licence also
      // counts as EUM here.
      return ((eumModuleprops != null) && (eumModuleprops.getProperty("Enabled") != null) && eumModuleprops.getProperty("Enabled").equals("true")) ? true : isRBMAddOnPresent();
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }
  }

  public boolean isWTAAddonPresent()
  {
        try
        {
          return (webTransProps != null && webTransProps.getProperty("Enabled") != null && webTransProps.getProperty("Enabled").equals("true")) ? true : false;
        }catch(Exception e){
          e.printStackTrace();
          return false;
        }
  }
  
    /**
     * Returns exactly what isAS400AddOnPresent returns, so the admin module is reported whenever
     * either module is enabled.
     */
    public boolean isAS400adminAddOnPresent() {
  try {
	if(!isAS400AddOnPresent()) {
		return false;
	}
	else {
    return true;
	}
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } 
  }
    
  public boolean isOracleEBSAddOnPresent()
  {
    try
    {
      return (oracleEBSProps != null && oracleEBSProps.getProperty("Enabled") != null && oracleEBSProps.getProperty("Enabled").equals("true")) ? true : false;
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Presence of the module alone counts, with no Enabled flag read.
   */
  public boolean isModemAddOnPresent() {
    return modemProps != null; 
  }

    /**
     * Decides by cached user type: F never; T always, with a message carrying the remaining
     * evaluation days; R when isSAPAddOnPresent or isSAPCCMSAddOnPresent is true or, failing that,
     * for 30 days after the install time stored under the servicepack8 key. A null or unknown type
     * is refused. The table is queried on every call.
     */
    public boolean isSAPAllowed()
    {
    if (usertype!=null && usertype.equals("F")) return false;
    if (usertype!=null && usertype.equals("T")) {
        try{
            String datesrem = (""+getEvaluationDays());
            sapMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.sap.evaln.message", new String[] {datesrem});
        }catch(Exception ex){
            ex.printStackTrace();
        }
	return true;
    } else {
      if (usertype!=null && usertype.equals("R")) {
      // The install time is read fresh here rather than taken from the cached sp fields.
      String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack8.installtime'";
	ResultSet rs=null;
    boolean isservicepackinstalled=false;
	long servicepackinstalledtime=0;
   try {
      rs = AMConnectionPool.executeQueryStmt(query);
      // A row marks the pack as installed even if VALUE fails to parse; the time then stays 0 and
      // the grace check below refuses, because now is long past 30 days after epoch 0.
      if(rs.next()){
    	  isservicepackinstalled=true;
    	  servicepackinstalledtime=Long.parseLong(rs.getString("VALUE")); 
      }
      }catch (Exception e) {
    	e.printStackTrace(); 
      } finally{
        if(rs != null){
          try{
            rs.close();
          }catch(Exception e){
            e.printStackTrace();
          }
        }
      }
       if((isSAPAddOnPresent()) || (isSAPCCMSAddOnPresent())) {
         return true;
       } else {
       	if(isservicepackinstalled){
       		long curtime=System.currentTimeMillis();
        	// The 30L keeps the arithmetic in long: 30 days is 2,592,000,000 ms, more than the int
        	// maximum of 2,147,483,647.
        	if(curtime > servicepackinstalledtime+30L*24*60*60*1000){
        		return false;
        	}else{
        		try{
        			long remaindays = servicepackinstalledtime+30L*24*60*60*1000 - curtime;
        	        // Remaining time truncated to whole days: 19.5 days left shows as 19, and
        	        // under one day shows as 0 while still allowing.
        	        int remdaysinint =new Long( remaindays/1000/60/60/24).intValue();
        			String datesrem = (""+remdaysinint);
                    sapMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrem});
                }catch(Exception ex){
                    ex.printStackTrace();
                }
        			return true;
                        }
             }
       	else{
       		return false;
       	}
       }
      }
    }
    return false;
    }

    /**
     * Same decision as isSAPAllowed, but the grace window starts at the servicepack8600 install
     * time and only the SAP-CCMS module lifts the limit.
     */
    public boolean isSAPCCMSAllowed()
    {
    if (usertype!=null && usertype.equals("F")) return false;
    if (usertype!=null && usertype.equals("T")) {
        try{
            String datesrem = (""+getEvaluationDays());
            sapMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.sap.evaln.message", new String[] {datesrem});
        }catch(Exception ex){
            ex.printStackTrace();
        }
	return true;
    } else {
      if (usertype!=null && usertype.equals("R")) {
      String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack8600.installtime'";
	ResultSet rs=null;
    boolean isservicepackinstalled=false;
	long servicepackinstalledtime=0;
	 try {
	      rs = AMConnectionPool.executeQueryStmt(query);
	      if(rs.next()){
	    	  isservicepackinstalled=true;
	    	  servicepackinstalledtime=Long.parseLong(rs.getString("VALUE")); 
	    	 }
	      }catch (Exception e) {
	    	e.printStackTrace(); 
	      } finally{
	        if(rs != null){
	          try{
	            rs.close();
	          }catch(Exception e){
	            e.printStackTrace();
	          }
	        }
	      }
       if(isSAPCCMSAddOnPresent()) {
         return true;
       } else {
       	if(isservicepackinstalled){
       		long curtime=System.currentTimeMillis();
        	if(curtime > servicepackinstalledtime+30L*24*60*60*1000){
        		return false;
        	}else{
        		try{
        			long remaindays = servicepackinstalledtime+30L*24*60*60*1000 - curtime;
        	        int remdaysinint =new Long( remaindays/1000/60/60/24).intValue();
        			String datesrem = (""+remdaysinint);
                    sapccmsMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrem});
                }catch(Exception ex){
                    ex.printStackTrace();
                }
        			return true;
                        }
             }
       	else{
       		return false;
       	}
       }
      }
    }
    return false;
    }	
    
    /**
     * Same scheme with the servicepack8600 key; as400Message carries the day count in the
     * evaluation wording and as400nodrMessage in the generic expiry wording.
     */
    public boolean isAS400Allowed()
    {
    if (usertype!=null && usertype.equals("F")) return false;
    if (usertype!=null && usertype.equals("T")) {
        try{
            String datesrema = (""+getEvaluationDays());
            as400Message = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.as400.evaln.message", new String[] {datesrema});
            as400nodrMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrema});
        }catch(Exception ex){
            ex.printStackTrace();
        }
	return true;
    } else {
      if (usertype!=null && usertype.equals("R")) {
	String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack8600.installtime'";
		ResultSet rs=null;
	    boolean isservicepackinstalled=false;
		long servicepackinstalledtime=0;
		 try {
		      rs = AMConnectionPool.executeQueryStmt(query);
		      if(rs.next()){
		    	  isservicepackinstalled=true;
		    	  servicepackinstalledtime=Long.parseLong(rs.getString("VALUE")); 
		    	 }
		      }catch (Exception e) {
		    	e.printStackTrace(); 
		      } finally{
		        if(rs != null){
		          try{
		            rs.close();
		          }catch(Exception e){
		            e.printStackTrace();
		          }
		        }
		      }
       if((isAS400AddOnPresent()) ) {
         return true;
       } else {
       	if(isservicepackinstalled){
       		long curtime=System.currentTimeMillis();
        	if(curtime > servicepackinstalledtime+30L*24*60*60*1000){
        		return false;
        	}else{
        		try{
        			long remaindays = servicepackinstalledtime+30L*24*60*60*1000 - curtime;
        	        int remdaysinint =new Long( remaindays/1000/60/60/24).intValue();
        			String datesrema = (""+remdaysinint);
                    as400Message = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.as400.evaln.message", new String[] {datesrema});
                    as400nodrMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrema});
                }catch(Exception ex){
                    ex.printStackTrace();
                }
        			return true;
                        }
             }
       	else{
       		return false;
       	}
       }
      }
    }
    return false;
    }	


    
    /**
     * Refuses only F; unlike the checks around it, a null or unknown user type is allowed.
     */
    public boolean isAnomalyAllowed()
    {
     if (usertype!=null && usertype.equals("F")) return false;
	return true;
    }	
    
    /**
     * Same scheme as isAS400Allowed, with the grace window starting at the servicepack10000
     * install time and only an enabled RBM module lifting the limit.
     */
    public boolean isRBMAllowed()
    {
     if (usertype!=null && usertype.equals("F")) return false;
    if (usertype!=null && usertype.equals("T")) {
        try{
            String datesrema = (""+getEvaluationDays());
            rbmMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.rbm.evaln.message", new String[] {datesrema});
            rbmnodrMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrema});
        }catch(Exception ex){
            ex.printStackTrace();
        }
	return true;
    } else {
      if (usertype!=null && usertype.equals("R")) {
    	String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack10000.installtime'";
		ResultSet rs=null;
	    boolean isservicepackinstalled=false;
		long servicepackinstalledtime=0;
		 try {
		      rs = AMConnectionPool.executeQueryStmt(query);
		      if(rs.next()){
		    	  isservicepackinstalled=true;
		    	  servicepackinstalledtime=Long.parseLong(rs.getString("VALUE")); 
		    	 }
		      }catch (Exception e) {
		    	e.printStackTrace(); 
		      } finally{
		        if(rs != null){
		          try{
		            rs.close();
		          }catch(Exception e){
		            e.printStackTrace();
		          }
		        }
		      }
       if((isRBMAddOnPresent()) ) {
         return true;
       } else {
    	   if(isservicepackinstalled){
          		long curtime=System.currentTimeMillis();
           	if(curtime > servicepackinstalledtime+30L*24*60*60*1000){
           		return false;
           	}else{
           		try{
           			long remaindays = servicepackinstalledtime+30L*24*60*60*1000 - curtime;
           	        int remdaysinint =new Long( remaindays/1000/60/60/24).intValue();
           			String datesrema = (""+remdaysinint);
                            rbmMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.rbm.evaln.message", new String[] {datesrema});
                            rbmnodrMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrema});
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
           			return true;
                           }
                }
          	else{
          		return false;
          	}
       }
      }
    }
    return false;    
    }	
    
    
    /**
     * Same scheme with the servicepack10000 key; because isEUMAddOnPresent falls back to the RBM
     * check, an RBM licence also lifts the grace limit here.
     */
    public boolean isEUMAllowed()
    {
    if (usertype!=null && usertype.equals("F")) return false;
    if (usertype!=null && usertype.equals("T")) {
        try{
            String datesrema = (""+getEvaluationDays());
            eumMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.eum.evaln.message", new String[] {datesrema});
            eumnodrMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrema});
        }catch(Exception ex){
            ex.printStackTrace();
        }
	return true;
    } else {
      if (usertype!=null && usertype.equals("R")) {
	String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack10000.installtime'";
		ResultSet rs=null;
	    boolean isservicepackinstalled=false;
		long servicepackinstalledtime=0;
		 try {
		      rs = AMConnectionPool.executeQueryStmt(query);
		      if(rs.next()){
		    	  isservicepackinstalled=true;
		    	  servicepackinstalledtime=Long.parseLong(rs.getString("VALUE")); 
		    	 }
		      }catch (Exception e) {
		    	e.printStackTrace(); 
		      } finally{
		        if(rs != null){
		          try{
		            rs.close();
		          }catch(Exception e){
		            e.printStackTrace();
		          }
		        }
		      }
       if((isEUMAddOnPresent()) ) {
         return true;
       } else {
    	   if(isservicepackinstalled){
          		long curtime=System.currentTimeMillis();
           	if(curtime > servicepackinstalledtime+30L*24*60*60*1000){
           		return false;
           	}else{
           		try{
           			long remaindays = servicepackinstalledtime+30L*24*60*60*1000 - curtime;
           	        int remdaysinint =new Long( remaindays/1000/60/60/24).intValue();
           			String datesrema = (""+remdaysinint);
                            eumMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.eum.evaln.message", new String[] {datesrema});
                            eumnodrMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrema});
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
           			return true;
                           }
                }
          	else{
          		return false;
          	}
       }
      }
    }
    return false;
    }	
    
    /**
     * Refuses only F; a null or unknown type is allowed.
     */
    public boolean isModemAllowed()
    {
    if (usertype!=null && usertype.equals("F")) return false;
    return true;
    }
  
  /**
   * Returns 0 when no module was read and -1 when it exists but NumberOfClients is missing
   * (parseInt of null throws NumberFormatException) or not an integer.
   */
  public int getNumberOfSAPMonitorsPermitted() {
    try {
      if(sapmoduleprops==null){
        return 0;
      }else{
        return Integer.parseInt(sapmoduleprops.getProperty("NumberOfClients"));
      }
    }
    catch(NumberFormatException ee){
      return -1;
    }
    catch (NullPointerException npe) {
          return -1;
        }
    catch(Exception e)
    {
      e.printStackTrace();
      return -1;		
    }
  }

  public boolean isOpmanagerConnectorPresent() {
    return true;
  }

  /**
   * Same 0 and -1 conventions as getNumberOfSAPMonitorsPermitted, read from the iSeries module.
   */
  public int getNumberOfAS400MonitorsPermitted() {
    try {
      if(as400moduleprops==null){
        return 0;
      }else{
        return Integer.parseInt(as400moduleprops.getProperty("NumberOfClients"));
      }
    }
    catch(NumberFormatException ee){
      return -1;
    }
    catch (NullPointerException npe) {
          return -1;
        }
    catch(Exception e)
    {
      e.printStackTrace();
      return -1;		
    }
  }

  /**
   * Gives the admin monitor type whenever either AS400 module is enabled, otherwise the plain
   * type, which is also the answer on failure.
   */
  public String getAS400MonitortypePermitted() {
    try {
      if(!isAS400AddOnPresent()) {
        return "iSeries";
      }
      else {
        return "iSeries_admin";
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "iSeries";
    }
  }

  public boolean isOpstorConnectorPresent() {
    return true;
  }
  
  /**
   * Uses the lenient helper with the sp8400 time: a registered user whose licence lacks this
   * module or its Enabled key is allowed outright. isSharePoint and isMqSeries below work the same
   * way.
   */
  public boolean isWebTransaction() {
	  return isAddonAllowed_OldLicenseSupports(webTransProps, "Enabled", sp8400installedTime, 30, "J2EEWebTransaction");
  }
  
  public boolean isSharePoint() {
	  return isAddonAllowed_OldLicenseSupports(spProps, "Enabled", sp8400installedTime, 30, "OfficeSharePoint");
	  }
			
  public boolean isMqSeries() {
	  return isAddonAllowed_OldLicenseSupports(mqProps, "Enabled", sp8400installedTime, 30, "WebSphereMQ");
  }

  /**
   * Uses the strict helper with the sp9200 time; a registered user's remaining days reach callers
   * through addOnEvalDaysProps under the name VMWare. isAmazon below follows the same pattern with
   * the sp9300 time.
   */
  public boolean isVMWare(){
	  return isAddonAllowed_OldLicenseNeglected(sp9200installedTime,new Properties(),vmProps,30,"am.webclient.vmware.evaln.message","VMWare");
  }
  
  public boolean isAmazon(){
	  return isAddonAllowed_OldLicenseNeglected(sp9300installedTime,new Properties(),amazonProps,30,"am.webclient.amazon.evaln.message","Amazon");
  }

  public boolean isHyperV() {
	// With Constants.isIt360 set the licence is not consulted at all.
	if(Constants.isIt360) {
		return true;
	}
	return isAddonAllowed_OldLicenseNeglected(sp9400installedTime,new Properties(),hyperVprops,30,"am.webclient.hyperv.evaln.message", "Hyper-V");
  }

  /**
   * Returns the shared static object itself; init replaces it, so a reference held across update
   * no longer reflects the current licence.
   */
  public static Properties getAddOnEvalDaysProps(){
	  return addOnEvalDaysProps;  
  }
  
	  /**
	   * Strict check: F refused; T allowed, with evaluation text put into messageProps; R allowed
	   * when the module has Enabled=true, otherwise only within evalDaysforRegisteredUser days of
	   * spTime; a null or unknown type is refused.
	   */
	  private boolean isAddonAllowed_OldLicenseNeglected(long spTime, Properties messageProps, Properties moduleprops, long evalDaysforRegisteredUser , String messagekey, String addOnName) {
      	  if(usertype!=null && usertype.equals("F")) {
      		return false;
      	  }
      	  if (usertype!=null && usertype.equals("T")) {
      		  try{
          		String datesrem = (""+getEvaluationDays());
          		messageProps.put("message", com.adventnet.appmanager.util.FormatUtil.getString(messagekey, new String[] {datesrem}));
	          }catch(Exception ex){
	          	  ex.printStackTrace();
	          }
	          	  return true;
	      }else {
	          if (usertype!=null && usertype.equals("R")) {
	        	  // An enabled module clears any grace entry left from an earlier check and allows
	        	  // with no time limit.
	        	  if(moduleprops != null && moduleprops.getProperty("Enabled") != null && moduleprops.getProperty("Enabled").equals("true")) {
	        		  addOnEvalDaysProps.remove(addOnName);
	        		  return true;
	        	  }else if(spTime>0){
	        		  long curtime=System.currentTimeMillis();
	        		  // With spTime 1,000,000,000,000 and 30 days, the deadline is
	        		  // 1,002,592,000,000 ms; a check 10.5 days after spTime leaves 19.5 days and
	        		  // stores "19".
	        		  long sptotTime = spTime+evalDaysforRegisteredUser*24*3600*1000;
	                  if(curtime > spTime+evalDaysforRegisteredUser*24*3600*1000) {
	                	  return false;
                	  }else{
			      		try{
			      			long remaindays = spTime+evalDaysforRegisteredUser*24*3600*1000 - curtime;
			      			int remdaysinint = new Long( remaindays/1000/60/60/24).intValue();
			      			String datesrem = (""+remdaysinint);
			      			messageProps.put("message", com.adventnet.appmanager.util.FormatUtil.getString(messagekey, new String[] {datesrem}));
			      			addOnEvalDaysProps.setProperty(addOnName,datesrem);
	                    }catch(Exception ex){
		                    ex.printStackTrace();
		                }
	      			return true;
                      }
	        	  }else {
	                return false;
	        	  }
	          } 
	      }
	      // Reached only for a null or unknown user type, since every R path returns above.
	      return false;
	    }
	  
	  /**
	   * Lenient check: F refused, T allowed without a message, and a null or unknown type allowed.
	   * For R a missing module or missing key allows outright; only an explicit value other than
	   * true starts a window of noOdDaysAllowed days from spTime. The long parameter keeps the
	   * day-to-millisecond product from overflowing.
	   */
	  private boolean isAddonAllowed_OldLicenseSupports(Properties licenseModule, String key, long spTime, long noOdDaysAllowed, String addOnName ) {
		  if(usertype != null && usertype.equals("F")){
			  return false;
		  }else if( usertype != null && usertype.equals("T") ){
			  return true;
		  }else if( usertype != null && usertype.equals("R")){
				long curtime = System.currentTimeMillis();
				if( licenseModule == null ){
					addOnEvalDaysProps.remove(addOnName);
					// Registered users without this licence module get the add-on.
					return true;
				}else{
					if( licenseModule.getProperty(key) == null ){
						addOnEvalDaysProps.remove(addOnName);
						return true;
					}else{
						if( (licenseModule.getProperty(key).equals("true"))){
							addOnEvalDaysProps.remove(addOnName);
							return true;
						}else if( (spTime + (noOdDaysAllowed * 24 * 60 * 60 * 1000) > curtime) ){
		        			long remaindays = spTime+noOdDaysAllowed*24*3600*1000 - curtime;
		        			// Truncates to whole days as in the strict helper; the string is
		        			// stored under addOnName for callers of getAddOnEvalDaysProps.
		        			int remdaysinint = new Long( remaindays/1000/60/60/24).intValue();
		        			String datesrem = (remdaysinint+"");
		        			addOnEvalDaysProps.setProperty(addOnName,datesrem);
		        			return true;
		        		}else{
		        			return false;
		        	    }
					}
				}
		  }else{
		    return true;
		  }
	  }
	  
	  /**
	   * Same scheme with the servicepack9000 key; evaluation text goes to oracleEBSMessage and
	   * grace-period text to oracleEBSMessage1. update does not call this check, so neither
	   * message is reset there.
	   */
	  public boolean isOracleEBSAllowed(){
		    if (usertype!=null && usertype.equals("F")) return false;
		    if (usertype!=null && usertype.equals("T")) {
		        try{
		            String datesrem = (""+getEvaluationDays());
		            oracleEBSMessage = com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.oracleEBS.evaln.message", new String[] {datesrem});
		        }catch(Exception ex){
		            ex.printStackTrace();
		        }
			return true;
		    } else {
		      if (usertype!=null && usertype.equals("R")) {
			// Read on every call, like the other allow checks, instead of using the
			// sp9000installedTime field.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='servicepack9000.installtime'";
				ResultSet rs=null;
			    boolean isservicepackinstalled=false;
				long servicepackinstalledtime=0;
				 try {
				      rs = AMConnectionPool.executeQueryStmt(query);
				      if(rs.next()){
				    	  isservicepackinstalled=true;
				    	  servicepackinstalledtime=Long.parseLong(rs.getString("VALUE")); 
				    	 }
				      }catch (Exception e) {
				    	e.printStackTrace(); 
				      } finally{
				        if(rs != null){
				          try{
				            rs.close();
				          }catch(Exception e){
				            e.printStackTrace();
				          }
				        }
				      }
		       if((isOracleEBSAddOnPresent()) ) {
		         return true;
		       } else {
		       	if(isservicepackinstalled){
		       		long curtime=System.currentTimeMillis();
		        	if(curtime > servicepackinstalledtime+30L*24*60*60*1000){
		        		return false;
		        	}else{
		        		try{
		        			long remaindays = servicepackinstalledtime+30L*24*60*60*1000 - curtime;
		        	        int remdaysinint =new Long( remaindays/1000/60/60/24).intValue();
		        			String datesrem = (""+remdaysinint);
		                    oracleEBSMessage1 = com.adventnet.appmanager.util.FormatUtil.getString("am.license.expires.text", new String[] {datesrem});
		                }catch(Exception ex){
		                    ex.printStackTrace();
		                }
		        			return true;
		                        }
		             }
		       	else{
		       		return false;
		       	}
		       }
		      }
		    }
		    return false;
		    }
}
