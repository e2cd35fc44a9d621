/*
 * Registers script-based custom monitor types at startup from XML descriptors and keeps their
 * database schema in line with those descriptors. callMain waits for a framework flag, then
 * addAMCustomMonitors feeds each XML file to createMonitor. createMonitor either creates a type
 * (type rows, argument table, data tables, and scalar and tabular attributes through
 * checkForAttributes) or, when the stored version differs, upgrades it through
 * doChangesforAttributes, invokeTabularChanges, updateConfigTable and updateVersion.
 * createMissingTables then recreates absent per-type data tables for every 'Script Monitor' type,
 * and attribute details are loaded afterwards. Besides the database and the
 * ConfMonitorConfiguration singleton, state is kept in two flags: the static cmdone and the
 * per-instance initialized.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.utilities.file.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/*
* Initiated by Server Framework ...calls the 'callMain' method of this class during startup ...
* At Start up
* This class checks whether the confmoniors are present. .. if present it reads the details from those
* configuration file and adds them to the database
**/
public class MonitorsAdder implements RunProcessInterface
{
    /**
     * Reports whether addAMCustomMonitors has finished a pass; it reads false before the first
     * pass completes and again while a pass triggered by altered service pack fixes is running.
     */
    public  static boolean isCmdone() {
        return cmdone;
    }

    /**
     * Set to true only after addAMCustomMonitors and createMissingTables both return without
     * throwing; a failure in the later attribute loading stages does not clear it.
     */
    private boolean initialized = false;
    /**
     * Static so other threads can poll it through isCmdone; only addAMCustomMonitors writes it.
     */
    private static  boolean cmdone = false;

    /**
     * Runs the startup sequence in three separately guarded stages, so a failure in one stage is
     * printed and the next stage still runs: monitor registration and table repair, then attribute
     * detail loading, then report attribute id loading.
     */
    public void callMain(String[] args) {
        System.out.println("The CallMain of the MonitorsAdder invoked");
        try{
            // Blocks, polling every 4 seconds, until AMServerFramework.dynamicQueriesInserted
            // becomes true; there is no timeout, so the rest of startup here waits as long as the
            // flag stays false, and an interrupted sleep is printed and polling goes on.
            while(!AMServerFramework.dynamicQueriesInserted){
                try{
                    Thread.sleep(4000);
                }catch(Exception exc){
                    exc.printStackTrace();
                }
            }
            // Registration runs before the table check so that types created or upgraded from the
            // XML files in this pass are already in AM_MONITOR_TYPES when createMissingTables
            // scans it.
            addAMCustomMonitors();
            createMissingTables();
            initialized = true ;
        }catch ( Exception exc ) {
            exc.printStackTrace() ;
        }

        try{         
            // Runs after registration so that attributes inserted for newly created types are
            // already in the database when their details are looked up.
            loadUncachedAttributes() ;  
           ReportUtil.loadAllAttributeDetails();
       }catch(Exception ee){
            ee.printStackTrace() ;
          }
            
               try
               {
                    AMLog.debug("loadAllReportAttIds called from MonitorAdder");
                    // The report attribute ids may already have been loaded from elsewhere; the
                    // flag check keeps them from being loaded twice, and any failure is only
                    // logged so startup carries on.
                    boolean isinvokedAlready=ReportUtil.getisInvokedAlready(); 
                    if(!isinvokedAlready){
                       ReportUtil.loadAllReportAttIds();
                    }else{
                       AMLog.debug("loadAllReportAttIds already invoked from ReportForm");
                     }
                    AMLog.debug("SuccessFully loaded all Attributes");
               }
               catch(Exception e)
               {
                   AMLog.debug("StartUp --> MonitorAdder--> Failed loading Report Attributes for all servers");
                   e.printStackTrace();
               }
    }
    /**
     * True once the first stage of callMain has completed without an exception.
     */
    public boolean isInitialized ( ) {
        return initialized ;
    }
    /*
    * This method will do the following during start up
    * If conffiles are currently not present in the CustomMonitors directory and the tables are not created
    * Then this method will create the data tables for those monitortypes also..
    **/
    public static void createMissingTables(){
        
        try{
            // The check reads the database rather than the CustomMonitors directory, so every
            // Script Monitor type is covered, including one whose XML file is no longer present.
            String confMonTypeQry = "select TYPEID,TYPENAME from AM_MONITOR_TYPES where BASETYPE='Script Monitor'";
            AMDataCollectionHandler handler=AMDataCollectionHandler.getInstance();
            ArrayList rows =handler.getRows(confMonTypeQry);
            System.out.println("the rows:"+rows);
            // Each row is a two-element list, TYPEID then TYPENAME; the whole scan stops silently
            // at the first exception because the catch below neither logs nor rethrows.
            for(int i=0;i<rows.size();i++){
                ArrayList row = (ArrayList)rows.get(i);
                checkAndCreate(row);
            }
        }catch(Exception e){
        }
    }
    /*
    * This method is used by createMissingTables Method and it checks and creates missing tables for that monitor row
    * @param ArrayList row
    **/
    public static void checkAndCreate(ArrayList row){
     AMConnectionPool cPool=AMConnectionPool.getInstance();
     // The id arrives as a string; a non-numeric value throws NumberFormatException, which is not
     // caught here and ends the scan in createMissingTables.
     int typeid = Integer.parseInt((String)row.get(0));
     String typename = (String)row.get(1);
     // Per-type table names are the base name plus the type id, e.g. type id 10005 gives
     // AM_SCRIPT_TABULAR_NUMERIC_DATA_10005, AM_CAM_COLUMNAR_DATA_10005,
     // AM_Script_Numeric_Data_10005 and AM_Script_String_Data_10005.
     String tab_num_name = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid;
     String tab_str_name = "AM_CAM_COLUMNAR_DATA_"+typeid;
     String scal_num_name = "AM_Script_Numeric_Data_"+typeid;
     String scal_str_name = "AM_Script_String_Data_"+typeid;
        String arch_table_name = "AM_"+typeid+"_MinMaxAvgData";
     ResultSet rs = null;
     try{
         // QueryMonitor owns only the two tabular tables, so it expects a count of 2, while every
         // other script type expects all 4; the catalog-or-schema test lets one query match
         // whichever INFORMATION_SCHEMA column carries the database name on the server in use.
         if(typename.equals("QueryMonitor")){
             rs = AMConnectionPool.executeQueryStmt("select count(*) as count from INFORMATION_SCHEMA.TABLES where (TABLE_CATALOG='"+AMAutomaticPortChanger.getDatabaseName()+"' or TABLE_SCHEMA='"+AMAutomaticPortChanger.getDatabaseName()+"') and TABLE_NAME in ('"+tab_num_name+"','"+tab_str_name+"')");
             // Any count other than the expected one, including a partial set such as 1 of 2,
             // triggers creation of the whole set for that type.
             if(rs.next() && rs.getInt("count") != 2 ){
                System.out.println("###### Tables ("+tab_num_name+", "+tab_str_name+") not created for QueryMonitor. So going to create them now");    
                createArchiverTableforQM(typeid);
         }
         }else{
             rs = AMConnectionPool.executeQueryStmt("select count(*) as count from INFORMATION_SCHEMA.TABLES where (TABLE_CATALOG='"+AMAutomaticPortChanger.getDatabaseName()+"' or TABLE_SCHEMA='"+AMAutomaticPortChanger.getDatabaseName()+"') and TABLE_NAME in ('"+tab_num_name+"','"+tab_str_name+"','"+scal_num_name+"','"+scal_str_name+"')");
             if(rs.next() && rs.getInt("count") != 4 ){
                 System.out.println("###### Some tables ("+tab_num_name+","+tab_str_name+","+scal_num_name+","+scal_str_name+") not created for ConfMonitor. So going to create them now");
                 System.out.println("Creating the missing conf based tables : "+ NewMonitorUtil.createDataTables(typeid,typename,null)); 
         }
         }
         // The statement is released only on this path; when the query throws, the catch below
         // runs instead.
         AMConnectionPool.closeStatement(rs);
      }catch(SQLException s){
        boolean success = false;
        System.out.println("###### Error Message===>"+s.getMessage());
        // When the message contains both 'Table' and 'doesn't exist', the tables are created
        // without any count; any other SQL error is only printed.
        if(s.getMessage().indexOf("Table")!=-1 && s.getMessage().indexOf("doesn't exist")!=-1){
         if(typename.equals("QueryMonitor")){
             createArchiverTableforQM(typeid);
         }else{
             success = NewMonitorUtil.createDataTables(typeid,typename,null);    
         }
         // success is assigned only in the non-QueryMonitor branch, so this message appears only
         // when createDataTables returns true.
         if(success)System.out.println("Successfully created the missing conf based tables");
        }
     }
    }


    /**
    * This method triggers call to Parse the configuration files
    * available in CustomMonitors directory inside conf directory
    * if already available ,it will skip
    * else it will try to create a new monitor,map appropriate objects and add them to db
    * 
    * Check for the ServicePackFixes anf confmonitors created from those fixes also
    * @return false
    */
    public static boolean addAMCustomMonitors() {
        // result is never changed, so the method always returns false; callers learn of completion
        // through cmdone instead.
        boolean result = false;
        try{
         // The directory is resolved against the process working directory, e.g. a working
         // directory /opt/app gives /opt/app/./conf/CustomMonitors.
         String nmshome=new File(".").getAbsolutePath();
         File f=new File(nmshome+File.separator+"conf"+File.separator+"CustomMonitors");
         // The listing is taken before waiting on the service pack check, so files added to the
         // directory during the wait are not seen in this pass.
         Vector files=FileUtils.listFiles(f);
         File conffile;
         String filename;
         while(!AMServicePackFixes.isReady()){
             // Wait for the service pack to check and complete by its thread.
             try{
             // Polls once a second with no upper bound.
             Thread.sleep(1000);
             }catch(Exception exc){exc.printStackTrace();}
         }
         // XML files are processed only when AMServicePackFixes reports an alteration; otherwise
         // no monitor is created or upgraded in this pass and cmdone is simply set to true.
         if(AMServicePackFixes.isAltered()){
            // Cleared while the files are processed so that isCmdone callers see the pass as
            // unfinished.
            cmdone=false;
            try{
                for(int i=0;i<files.size();i++){
                    conffile=(File)files.get(i);
                    filename=conffile.getName();
                    // The test is a plain suffix match without the dot, so monitor.xml and
                    // monitorxml are both taken while monitor.XML is not; a failure inside one
                    // file is caught by createMonitor and the next file still runs.
                    if(filename.endsWith("xml")){
                      createMonitor(conffile);
                     }
                   }
               }catch(Exception exc){exc.printStackTrace();}
         }
           // Reached whether or not any file was processed, but skipped when an exception escapes
           // earlier in the outer try, for example if listing the directory throws.
           cmdone=true;
        }catch(Exception exc){exc.printStackTrace();}
        return result;
    }
    
    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    public void shutDown() {

    }
    /**
     * Maps a short category code to its display group name, e.g. DBS gives Database Servers and
     * VIR gives Virtual Servers; a null or unrecognised code returns the literal code APP, not
     * Application servers, which is what APP itself maps to.
     */
    public static String getFullName(String resourcegroup){
        String res_group = "APP";
        if(resourcegroup!=null){
           if(resourcegroup.equals("APP")){
              res_group = "Application servers";
           }
           else if(resourcegroup.equals("TM")){
              res_group = "Transaction Monitors";
           }
           else if(resourcegroup.equals("MS")){
              res_group = "Mail Servers";
           }
           else if(resourcegroup.equals("DBS")){
              res_group = "Database Servers";
           }
           else if(resourcegroup.equals("WEB")){
              res_group = "Web Services";
           }
           else if(resourcegroup.equals("SER")){
              res_group = "Services";
           }
           else if(resourcegroup.equals("SYS")){
              res_group = "Servers";
           }
           else if(resourcegroup.equals("CAM")){
              res_group = "Custom Monitors";
           }
           else if(resourcegroup.equals("MOM")){
              res_group = "Middleware Servers";
           }
           else if(resourcegroup.equals("ERP")){
              res_group = "ERP Monitors";
           }
           else if(resourcegroup.equals("VIR")){
              res_group = "Virtual Servers";
           }
           else if(resourcegroup.equals("CLD")){
              res_group = "Cloud Apps";
           }
        }
        return res_group;
    }
    /**
    * This method checks whether the monitor is already present in AM after reading the details from the configuration file
    *
    * @param monitorname
    * @return boolean indicates whether present or not
    */
    public static boolean isAlreadyPresent(String monitorname) {
        // present starts as true, so a failed query or connection reports the monitor as already
        // present, and createMonitor then skips creating it.
        boolean present = true;
        AMConnectionPool cPool = AMConnectionPool.getInstance();
        try {
            // The name is bound to a LIKE pattern, so any % or _ in the monitor name acts as a
            // wildcard, and one matching row is enough to count as present.
            String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
            try {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
                ps.setString(1, monitorname);
                ResultSet rs = ps.executeQuery();
                if(!rs.next()) {
                    present = false;
                }
                rs.close();
                ps.close();
            }
            catch(Exception exc) {
                exc.printStackTrace();
            }
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
        return present;
    }

    /*
    * This method reads the version details from the configuration file
    * and returns the result as well as typeid
    * @param monitorname
    * @param version
    * @return String[]
    **/
    public static String[] checkVersionCompatibility(String monitorname, String version){
        // Element 0 is 'true' or 'false' for version equality and element 1 is the stored TYPEID
        // as a string, or -1 when the type is absent; a new monitor therefore gives {true, -1}.
        String[] toreturn = {"true","-1"};
        try{
            String db_version = "1";
        String qry = "select typeid,version from AM_MONITOR_TYPES WHERE TYPENAME=?";
        System.out.println("The version check qry=>"+qry+" ["+monitorname+"]");
        AMConnectionPool cPool = AMConnectionPool.getInstance();
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
        ps.setString(1, monitorname);
        ResultSet rs = ps.executeQuery();
        if(rs.next()){
            db_version = rs.getString("version");
            toreturn[1] = rs.getString("typeid");
            // The strings must match exactly, so formatting differences such as 1.0 against 1
            // count as different and lead to an upgrade; a null file version also counts as
            // different, while a null stored version throws, is caught and leaves element 0 true.
            if(!db_version.equals(version)){
                toreturn[0] = "false";
            }
        }
        rs.close();
        ps.close();
        }catch(Exception exc){exc.printStackTrace();}
        return toreturn;
    }
    /**
     * Writes the descriptor's Version into AM_MONITOR_TYPES and its DisplayName, Image and
     * Category into AM_ManagedResourceType for an upgraded type. Version is trimmed and parsed as
     * a BigDecimal, e.g. ' 2.1 ' is stored as 2.1; a non-numeric value throws before either
     * update, so the catch leaves both tables unchanged.
     */
    private static void updateVersion(String monitorname,Properties typedescription){
        // version number and other fields from config file which can be updated
          String displayname = (String)typedescription.getProperty("DisplayName");
          String version = (String)typedescription.getProperty("Version");
          String category = (String)typedescription.getProperty("Category");
          String image ;
           // An absent Image property yields the path /images/null.
           image = "/images/"+(String)typedescription.getProperty("Image");
           image = "/images/"+(String)typedescription.getProperty("Image");
           String qry = "update AM_MONITOR_TYPES set VERSION=? WHERE TYPENAME LIKE ?";
           try{
               AMConnectionPool cPool = AMConnectionPool.getInstance();
               PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
               if(version == null){
                   ps.setNull(1, Types.NUMERIC);
               }else{
                   ps.setBigDecimal(1, new BigDecimal(version.trim()));
               }
               ps.setString(2, monitorname);
               int res = ps.executeUpdate();
               ps.close();
              // This second update runs only after the version update succeeded; a missing
              // DisplayName or Category is stored as the text null through String.valueOf, and the
              // raw Category code is stored, not the full name from getFullName.
              String updatedisplay = "update AM_ManagedResourceType set DISPLAYNAME=?, IMAGEPATH=?, RESOURCEGROUP=? where RESOURCETYPE=?";
               cPool = AMConnectionPool.getInstance();
               ps = AMConnectionPool.getConnection().prepareStatement(updatedisplay);
               ps.setString(1, String.valueOf(displayname));
               ps.setString(2, image);
               ps.setString(3, String.valueOf(category));
               ps.setString(4, monitorname);
               res = ps.executeUpdate();
               ps.close();
           }catch(Exception exc){exc.printStackTrace();}
       }

    /**
     * A fresh parser is made per call, so each configuration file is parsed into its own instance
     * and no parsed state carries over between files.
     */
    private static ConfMonitorParserAPI getParser() {
        return new ConfMonitorXMLParser();
     }

    /**
     * This method reads the configuration file and creates the new confmonitor to AM.
     * It also handles the situations where the new version of the monitor comes describing the same monitortype
     *    such places checks have been put
     * @param conffile
     */
    public static void  createMonitor(File conffile) {
        // Parses one descriptor and takes one of three paths: upgrade when the type is already in
        // AM_ManagedResourceType and its stored version differs, return when it is present with
        // the same version, or full creation otherwise; any failure, a parse error included, is
        // logged as fatal and the file is skipped.
        AMConnectionPool cPool = AMConnectionPool.getInstance();
        ConfMonitorParserAPI parser = null;
        boolean upgrade = false;
        String qry;
        try {
            parser =  getParser();
            parser.loadConfiguration(conffile);
            Properties typedescription =parser.getTypeDescription();
            String monitorname = (String)typedescription.getProperty("MonitorName");
            String version = (String)typedescription.getProperty("Version");
            String resourcegroup = (String)typedescription.getProperty("Category");
            String displayname = (String)typedescription.getProperty("DisplayName");
            String shortname = (String)typedescription.getProperty("ShortName");
            String description = (String)typedescription.getProperty("Description");
            String image;
            image = "/images/ScriptMonitoring.gif";
            // The Image property always replaces the default set just above; an absent property
            // yields /images/null.
            image = "/images/"+(String)typedescription.getProperty("Image");
            String dctype = (String)typedescription.getProperty("DCType");
            String dcclass =null ;
            String subgroup = (String)typedescription.getProperty("Type");
            // A DCType of URL in any case, with surrounding spaces allowed, selects URL collection
            // with an empty DCClass; any other value, or none, selects JAVACLASS and requires a
            // DCClass property.
            if ( dctype != null  && dctype.trim().equalsIgnoreCase("URL")) {
                dctype = "URL" ;
                dcclass = "" ;
            }
            else {
                dctype = "JAVACLASS" ;
                dcclass = (String)typedescription.getProperty("DCClass");
            }
            // Only the JAVACLASS path can reach here with null, so a Java-class descriptor without
            // DCClass is rejected before anything is written to the database.
            if ( dcclass == null ) {
                System.out.println("The DCClass OR UrlName is empty.. Check out the configuration file");
                return;
            }
            String baseType  = "Script Monitor" ;
            boolean present = false;
            if(isAlreadyPresent(monitorname)){
               present= true;
            }
            String[] versioncheck = checkVersionCompatibility(monitorname,version);
            // Upgrade needs both conditions; a type that is in AM_MONITOR_TYPES with another
            // version but absent from AM_ManagedResourceType goes down the creation path instead.
            if(present && versioncheck[0].equals("false")){
                upgrade = true;
                String typeid = "-1";
                try{
                    // The TYPEID is looked up again here as a string for updateConfigTable, while
                    // checkForAttributes uses the id from the version check; if no row matches,
                    // the upgrade is abandoned before any change is made.
                    String q1 = "select TYPEID from AM_MONITOR_TYPES WHERE TYPENAME like ?";
                    PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(q1);
                    ps.setString(1, monitorname);
                    ResultSet rs = ps.executeQuery();
                    if(rs.next()){
                        typeid = rs.getString(1);
                    }
                    if(typeid.equals("-1")){
                        // need to handle properly
                        return ;
                    }
                    closeResultSet(rs);
                    ps.close();
                }catch(Exception exc){
                    exc.printStackTrace();
                }
                // The returned name-to-id map is not used on this path.
                getIDsforType(monitorname);
                // checkForAttributes must run before updateConfigTable, because it stores the
                // descriptor's discovery arguments in ConfMonitorConfiguration under this type id
                // and updateConfigTable reads them back; the new version is written last.
                checkForAttributes(parser,Integer.parseInt(versioncheck[1]),resourcegroup,upgrade);
                updateConfigTable( parser, typeid) ;
                updateVersion(monitorname,typedescription);
                return;
            }
            if ( present )	{
                return;
            }
            // The full group name is used only for the type mapping below; createNewType receives
            // the raw category code.
            String res_group = getFullName(resourcegroup) ;
            ArrayList idList = parser.getBaseAttributes();
            String archivalTable = ((String)parser.getTypeDescription().getProperty("ArchivalTable")) ;
            // createNewType returns the new type id, or -2 when the type could not be created, in
            // which case nothing more is written for this file.
            int typeid = NewMonitorUtil.createNewType(monitorname, resourcegroup,baseType, displayname,null, shortname, description, image,idList,subgroup) ;
                       
            // -2 means the type could not be created
		if(typeid == -2)
		{
			return;
		}		       
		Map scalarattributemap = parser.getScalarAttributes();
            // The scalar delimiter defaults to '=' and is replaced by SCALARDELIMITER only when
            // that value is non-blank, e.g. ':' is used as given while a value of only spaces
            // falls back to '='.
            String s_delimiter = "=";
            String tempdelimiter = (String)scalarattributemap.get("SCALARDELIMITER");
            if(tempdelimiter !=null && !tempdelimiter.trim().equals("")){
             s_delimiter = tempdelimiter;
            }
            NewMonitorUtil.typeMapping(typeid,monitorname,baseType,res_group,s_delimiter,version);
            // Marks the new type as created here and records how its data is collected, then links
            // the monitor name to its archival table; an absent ArchivalTable is stored as the
            // text null, and a failure in either statement is printed while attribute creation
            // still goes ahead.
            qry = "update AM_MONITOR_TYPES set AMCREATED='YES',DCTYPE=?, DCCLASS=? where TYPENAME=?";
            String archivalMappingQry = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)";
            int count = 0 ;
            try {
              PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
              ps.setString(1, dctype);
              ps.setString(2, dcclass);
              ps.setString(3, monitorname);
              count = ps.executeUpdate();
              ps.close();
              ps = AMConnectionPool.getConnection().prepareStatement(archivalMappingQry);
              ps.setString(1, monitorname);
              ps.setString(2, String.valueOf(archivalTable));
              count = ps.executeUpdate();
              ps.close();
            }
            catch(Exception exc) {
                exc.printStackTrace();
            }
            // With upgrade false, checkForAttributes builds the argument table, data tables,
            // attribute rows and tabular attributes for the new type.
            checkForAttributes(parser,typeid,resourcegroup,upgrade);
           }catch(Exception exc){
             AMLog.fatal("Unable to parse and create new custom monitor from file "+conffile);
             exc.printStackTrace();
           }
    }
    /**
     * This method loads the uncached attributes defined in the configuration file
     * The values are not cached by default as it has not been modeled in the database as the
     * other attributes.
     */
    private static void loadUncachedAttributes(){	  
        // Enriches each uncached attribute map returned by ConfMonitorConfiguration with its type,
        // display name and unit from the database, writing into those map values in place; an
        // attribute whose details are not found keeps its map unchanged.
        Map uncachedattributes =  ConfMonitorConfiguration.getInstance().getUncachedAttributes();
	Iterator uncachedattributesItr= uncachedattributes.entrySet().iterator();
        while(uncachedattributesItr.hasNext()){
           Map.Entry pairs = (Map.Entry)uncachedattributesItr.next();
           String attributeid =(String)pairs.getKey();
	   HashMap attributemap = (HashMap)pairs.getValue(); //NO I18N
	   // The details array is read by position: index 0 goes to ATYPE, 1 to DISPLAY and 2 to UNIT.
	   String[] attributedetails = DBUtil.getAttributeDetails(attributeid);
	   if(attributedetails !=null){
	      attributemap.put("ATYPE",attributedetails[0]);
	      attributemap.put("DISPLAY",attributedetails[1]);
	      attributemap.put("UNIT",attributedetails[2]);
	    }
           System.out.println("CONFEXT ATTRIBUTEMAP "+attributemap);
	}
    }
    /**
     * This method queries the db for the already configured attributes and
     * returns the properties of those attributes (scalar attributes)
     * @param monitorname
     * @return Properties ( name=ATTRIBUTEID )
     */
    public static Properties getIDsforType(String monitorname){
        // Builds an attribute name to ATTRIBUTEID map for one resource type, leaving out rows
        // whose TYPE is 1 or 2; a repeated name keeps the last id read, and a null name or id
        // throws inside setProperty, which ends the loop and returns the entries read so far.
        Properties props = new Properties();
        AMConnectionPool cPool = AMConnectionPool.getInstance();
        try{
            String q1 = "select ATTRIBUTE,ATTRIBUTEID from AM_ATTRIBUTES WHERE RESOURCETYPE=? and type <> 2 and type <> 1";
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(q1);
            ps.setString(1, monitorname);
            ResultSet rs = ps.executeQuery();
            while(rs.next()){
                props.setProperty(rs.getString(1),rs.getString(2));
            }
            rs.close();
            ps.close();
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return props;
    }
    /**
     * This action gets the old scalar attributes available in DB as Hashtable of Properties.
     * It returns the Hashtable
     * @param monitorname
     * @return Hashtable (keys are the attributenames ,values are the Properties for the Attributename)
     */
    public static Hashtable getExistingScalarAttributes(String monitorname){
        Hashtable oldAttributes = new Hashtable();
        try{
         // The inner join keeps only attributes that also have an AM_ATTRIBUTES_EXT row, and the
         // type name is matched with LIKE; the stored ISARCHIVEING flag is exposed as REPORTS so
         // it can be set against the REPORTS value that getNewScalarAttributes derives from the
         // descriptor.
         String qry = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES_EXT.ISARCHIVEING,AM_ATTRIBUTES.DISPLAYNAME from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where resourcetype like ? and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID";       
     	 AMConnectionPool cPool = AMConnectionPool.getInstance();
         PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
         ps.setString(1, monitorname);
         ResultSet rs = ps.executeQuery();
         while(rs.next()){         
             //Availability Id is placed in the attribute and rather here we make it not to be compared
             if(!rs.getString(2).equals("Health")&&!rs.getString(2).equals("Availability")&&!rs.getString(2).equals("ResponseTime")){
                // A null in any selected column makes setProperty throw, and the catch then
                // returns only the rows read before it.
                Properties att_props = new Properties();
                att_props.setProperty("ATTRIBUTEID",rs.getString(1));
                att_props.setProperty("TYPE",rs.getString(3));
                att_props.setProperty("DISPLAYNAME",rs.getString(5));
                att_props.setProperty("REPORTS",rs.getString(4));
                // Keyed by attribute name, so a name returned twice keeps its last row.
                oldAttributes.put(rs.getString(2),att_props);
             }
         }
         closeResultSet(rs);
         ps.close();
        }catch(Exception exc){exc.printStackTrace();}
        return oldAttributes;
    }
    /**
     * This method is used to close a ResultSet
     * A wrapper method used for closing the ResultSet.
     * @param rs
     */
    private static void closeResultSet(ResultSet rs){
        // Any close failure, a null argument included, is printed and swallowed so callers can
        // carry on.
        try{
            rs.close();
        }catch(Exception exc){exc.printStackTrace();}
    }
    /*
     * Checks for the changes for the tabular attributes for that monitortype...
     * @param parser ConfMonitorParser
     **/
    public static void  invokeTabularChanges(ConfMonitorParserAPI parser){
       // Reconciles the tabular attributes of an upgraded type with the descriptor: each table
       // named in the file is inserted when new or passed to NewMonitorUtil.updateTable when
       // already stored, and each stored table whose name no longer appears is removed through
       // ScheduleScriptDataCollection.deleteTable; tables are matched by name within the type's
       // SCRIPTID.
       AMConnectionPool cPool = AMConnectionPool.getInstance();
       String monitorname = (String)parser.getTypeDescription().getProperty("MonitorName");
       int typeid = -1;
       try{
           String q1 = "select TYPEID from AM_MONITOR_TYPES WHERE TYPENAME like ?";
           PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(q1);
           ps.setString(1, monitorname);
           ResultSet rs = ps.executeQuery();
           if(rs.next()){
              typeid = rs.getInt(1);
           }
           // With no matching type the method ends here, so no table is added, changed or deleted.
           if(typeid == -1){
              // need to handle properly
              return ;
           }
           closeResultSet(rs);
           ps.close();
       }catch(Exception exc){
           exc.printStackTrace();
       }
       ArrayList oldTableIds = new ArrayList();
       ArrayList oldTableNames = new ArrayList();
       try{
           // The stored TABLEID and TABLENAME lists stay index-aligned so that a name found stale
           // at the end can be deleted by its id.
           String q2 = "select TABLEID,TABLENAME from AM_SCRIPT_TABLES WHERE SCRIPTID="+typeid;
           ResultSet rs = AMConnectionPool.executeQueryStmt(q2);
           while(rs.next()){
               oldTableIds.add(rs.getString(1));
               oldTableNames.add(rs.getString(2));
           }
           rs.close();
       }catch(Exception exc){
         exc.printStackTrace();
       }
       String tname;
       ArrayList newTables = new ArrayList();
       ArrayList tableslist=parser.getTableAttributes();
       List tnum_list,tstr_list,tnum_Dis_list,tstr_Dis_list;
       String tprim,tdelim;
       ArrayList t_num_arc_list;
       String t_availId,t_hthId;
       List tstr_id_list,tnum_id_list;
       String tableid;
       String t_archivalTable;
       int healthid;
       Properties att_name_id_mapper1;
       // tcount is the number of tables in the new descriptor and is passed to every deleteTable
       // call.
       int tcount = tableslist.size();
       for(int i=0;i<tableslist.size();i++){
            HashMap tabledesc=(HashMap)tableslist.get(i);
            tname=(String)tabledesc.get("NAME");
            newTables.add(tname);
            tnum_list=(List)tabledesc.get("NUMERICNAMES");
            tstr_list=(List)tabledesc.get("STRINGNAMES");
            tnum_Dis_list=(List)tabledesc.get("NUMERICDISNAMES");
            tstr_Dis_list=(List)tabledesc.get("STRINGDISNAMES");
            tprim=(String)tabledesc.get("PRIMARYCOLUMN");
            tdelim=(String)tabledesc.get("DELIMITER");
            t_num_arc_list=(ArrayList)tabledesc.get("NUMERICARCHIVAL");
            t_availId=(String)tabledesc.get("AVAILABILITYID");
            t_hthId=(String)tabledesc.get("HEALTHID");
            tstr_id_list = (List)tabledesc.get("STRINGIDS");
            tnum_id_list = (List)tabledesc.get("NUMERICIDS");
            t_archivalTable = (String)tabledesc.get("ARCHIVALTABLE");
            // A delimiter written as the two characters backslash and t is stored as the single
            // letter t.
            if(tdelim!=null && tdelim.equals("\\t")){
                tdelim = "t";
            }
            // These conversions sit outside the inner try, so a table without STRINGIDS or
            // NUMERICIDS throws out of the method, skipping the remaining tables and the deletion
            // pass.
            Set str_id_set = new HashSet(tstr_id_list);
            Set num_id_set = new HashSet(tnum_id_list);
            tableid = "-1";
            String q2 = "select TABLEID from AM_SCRIPT_TABLES WHERE TABLENAME=? AND SCRIPTID="+typeid;
            try{
                 PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(q2);
                 ps.setString(1, tname);
                 ResultSet rs = ps.executeQuery();
                 if(rs.next()){
                    tableid = rs.getString(1);
                    }
                 closeResultSet(rs);
                 ps.close();
                 // The positional list follows the same order checkForAttributes uses for new
                 // types: string names, numeric names, a one-element list with the primary column,
                 // string ids, numeric ids, numeric display names, string display names.
                 if(tableid.equals("-1")){
                    //if the table is not present then add as a new table ..
                    ArrayList tableAttributes=new ArrayList();
                    tableAttributes.add(tstr_list);
                    tableAttributes.add(tnum_list);
                    ArrayList primlist = new ArrayList();
                    primlist.add(tprim);
                    tableAttributes.add(primlist);
		    tableAttributes.add(tstr_id_list);
   		    tableAttributes.add(tnum_id_list);
		    tableAttributes.add(tnum_Dis_list);
		    tableAttributes.add(tstr_Dis_list);
                    String toappend = "_"+typeid;
                    // healthid stays -1 if the type has no TYPE 2 attribute; only the first such
                    // row is used.
                    healthid = -1;
                    att_name_id_mapper1 = new Properties();
                     try{
                        String q3 = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2";
                        PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement(q3);
                        ps1.setString(1, monitorname);
                        ResultSet rs1 = ps1.executeQuery();
                        if(rs1.next()){
                         healthid = rs1.getInt(1);
                        }
                        closeResultSet(rs1);
                        ps1.close();
                    }catch(Exception exc){
                     exc.printStackTrace();
                    }
                    NewMonitorUtil.insertTableAttributes(tableAttributes,tname,typeid,tdelim,healthid,toappend,att_name_id_mapper1,t_availId,t_hthId,monitorname,t_archivalTable);
                    // A newly inserted table has nothing to compare, so the update below is
                    // skipped for it.
                    continue;
                 }
                 //Then the table is already present. So check for the changes

                 HashMap props = new HashMap();
                 props.put("tname", tname);
                 props.put("stratts", tstr_list);
                 props.put("numatts", tnum_list);
                 props.put("coldelimiter", tdelim);
                 ArrayList primlist = new ArrayList();
                 primlist.add(tprim);
                 props.put("uncol", primlist);
                 props.put("tarch", t_num_arc_list);
                 props.put("tstr_id", tstr_id_list);
                 props.put("tnum_id", tnum_id_list);
                 props.put("tableid",tableid);
                 props.put("archivalTable", t_archivalTable);
                 props.put("monitorname",monitorname);
                 props.put("strattsDisplay",tstr_Dis_list);
                 props.put("numattsDisplay",tnum_Dis_list);

                 NewMonitorUtil.updateTable(props);

           }catch(Exception exc){exc.printStackTrace();}
       }
       // A stored table survives only if its name appears in the descriptor, and an empty
       // descriptor list deletes every stored table of the type; for example stored tables Disks
       // and Queues against descriptor tables Disks and Jobs delete Queues, while Jobs was
       // inserted above.
       for(int i=0;i<oldTableNames.size();i++){
           String tab_name = (String)oldTableNames.get(i);
           if(newTables.size()>0 && newTables.contains(tab_name)){
             // do nothing
            }else{
                System.out.println("Invoking the deleteTable");
                ScheduleScriptDataCollection.deleteTable(tcount,(String)oldTableIds.get(i),monitorname,String.valueOf(typeid));
           }

       }
    }
    /**
     * This method collects all the scalar attributes available from the configuration file
     * and returns a Hashtable with key as attributename and its related info as the Properties object(which has key ATTRIBUTEID,DISPLAY,UNITS(optional),REPORTS)
     * @param num_list ArrayList
     * @param num_id_list ArrayList
     * @param snum_disp_list ArrayList
     * @param snum_disp_units ArrayList
     * @param sstr_disp_list ArrayList
     * @param str_list ArrayList
     * @param str_id_list ArrayList
     * @return Hashtable
     */
    public static Hashtable getNewScalarAttributes(ArrayList num_list, ArrayList num_id_list, ArrayList snum_disp_list, ArrayList snum_disp_units, ArrayList sstr_disp_list, ArrayList str_list, ArrayList str_id_list, ArrayList s_num_arc_list){
       Properties att_props;
       Hashtable newAtts = new Hashtable();
       // Every numeric list is read at the same index as num_list, so a display, unit or id list
       // shorter than num_list throws IndexOutOfBoundsException; REPORTS becomes 1 only when the
       // name itself is in s_num_arc_list, e.g. CPU with archival list [CPU] gives REPORTS 1.
       for(int i=0;i<num_list.size();i++){
            att_props = new Properties();
            att_props.setProperty("TYPE", "0");
            att_props.setProperty("DISPLAYNAME", (String)snum_disp_list.get(i));
            att_props.setProperty("UNITS", (String)snum_disp_units.get(i));
            att_props.setProperty("ATTRIBUTEID", (String)num_id_list.get(i));
            String reports = "0";
            if(s_num_arc_list.contains(num_list.get(i))){
               reports = "1";
            }
            att_props.setProperty("REPORTS", reports);
            newAtts.put((String)num_list.get(i), att_props);
       }
       // String attributes never archive and always carry unit '-'; if a name appears as both
       // numeric and string, this string entry replaces the numeric one.
       for(int i=0;i<str_list.size();i++){
           att_props = new Properties();
           att_props.setProperty("TYPE", "3");
           att_props.setProperty("DISPLAYNAME", (String)sstr_disp_list.get(i));
           att_props.setProperty("UNITS", "-");
           att_props.setProperty("ATTRIBUTEID", (String)str_id_list.get(i));
           att_props.setProperty("REPORTS", "0");
           newAtts.put((String)str_list.get(i), att_props);
       }
       return newAtts;
    }
    /**
     * This method does the following
     * The attributes which are not available in the new configuration file
     * get deleted in this method...also their rows in the related tables are deleted.
     * Archival is disabled or enabled for the given attributes
     * and the changed display names are updated.
     *
     * @param typeid
     * @param todelete ArrayList
     * @param deleteArchival ArrayList
     * @param addArchival_old ArrayList
     * @param dispChanges Properties
     */
    public static void deleteOrModifyAttributes(int typeid, ArrayList todelete, ArrayList deleteArchival, ArrayList addArchival_old,Properties dispChanges){
    // deletes the attributes which are no more required or modifies the attributes for those attributes for which disable/enabling reports has occured
        String toappend = "_"+typeid;
        // Each of the four steps runs in its own try with its own batch, so a failed deletion
        // batch still lets the archival and display-name updates run; ids are concatenated into
        // the SQL as they are, so every list must hold numeric attribute id strings.
        try{
           AMConnectionPool cPool = AMConnectionPool.getInstance();
           Statement deleteStmt = AMConnectionPool.getConnection().createStatement();
           for(int i=0;i<todelete.size();i++){
               // Ten deletes per attribute clear its definition, dependencies, mappings and
               // archiver settings and its rows in this type's scalar and min/max tables, e.g.
               // typeid 10005 targets AM_Script_String_Data_10005 and AM_10005_MinMaxAvgData.
               deleteStmt.addBatch("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM_Script_Resource_Attributes_Mapper WHERE ATTRIBUTEID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM_Script_String_Data"+toappend+" WHERE ATTRIBUTEID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM_Script_Numeric_Data"+toappend+" WHERE ATTRIBUTEID="+todelete.get(i));
               deleteStmt.addBatch("delete from AM"+toappend+"_MinMaxAvgData WHERE ATTRIBUTEID="+todelete.get(i));
           }
           deleteStmt.executeBatch();
           deleteStmt.clearBatch();
           deleteStmt.close();
       }catch(Exception exc){exc.printStackTrace();}

       try{
           // removing the archiving for those attributes for which archiving has been removed from the new config file
           AMConnectionPool cPool = AMConnectionPool.getInstance();
           Statement deleteArchStmt = AMConnectionPool.getConnection().createStatement();
           for(int i=0;i<deleteArchival.size();i++){
               // Removing archival also drops the attribute's already archived min/max rows, not
               // just its setting.
               deleteArchStmt.addBatch("delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+deleteArchival.get(i));
               deleteArchStmt.addBatch("update AM_ATTRIBUTES_EXT SET ISARCHIVEING=0 WHERE ATTRIBUTEID="+deleteArchival.get(i));
               deleteArchStmt.addBatch("delete from AM"+toappend+"_MinMaxAvgData WHERE ATTRIBUTEID="+deleteArchival.get(i));
           }
           deleteArchStmt.executeBatch();
           deleteArchStmt.clearBatch();
           deleteArchStmt.close();
       }catch(Exception exc){exc.printStackTrace();}

       try{
           //adding the arhcival for those attributes for which archival should be enabled
          AMConnectionPool cPool = AMConnectionPool.getInstance();
          Statement addArchStmt = AMConnectionPool.getConnection().createStatement();
          for(int i=0;i<addArchival_old.size();i++){
              // Enabling sets both ISARCHIVEING and REPORTS_ENABLED but adds no AM_ArchiverConfig
              // row here.
              addArchStmt.addBatch("update AM_ATTRIBUTES_EXT SET ISARCHIVEING=1, REPORTS_ENABLED=1 WHERE ATTRIBUTEID="+addArchival_old.get(i));
          }
          addArchStmt.executeBatch();
          addArchStmt.clearBatch();
          addArchStmt.close();
       }catch(Exception exc){exc.printStackTrace();}

       try{
           //changing the display names of those attributes for which display name has changed in the configuration file ...
           AMConnectionPool cPool = AMConnectionPool.getInstance();
           Statement changeNames = AMConnectionPool.getConnection().createStatement();
           // keys are the attribute ids, values the new display names
           Enumeration en = dispChanges.keys();
           while(en.hasMoreElements()){
               String ele = (String)en.nextElement();
               // Single quotes in the new name are doubled so the literal stays intact, e.g.
               // Disk's Free is written as 'Disk''s Free'.
               changeNames.addBatch("update AM_ATTRIBUTES SET DISPLAYNAME='"+dispChanges.getProperty(ele).replace("'", "''")+"' WHERE ATTRIBUTEID="+ele);
           }
           changeNames.executeBatch();
           changeNames.clearBatch();
           changeNames.close();
       }catch(Exception exc){exc.printStackTrace();}
    }

    /**
     * This method makes the required changes for the attributes for a monitortype
     * Settings such as archiving enabling/disabling, removal of the attributes from the old configurationfile ,
     * and addtion of the new attributeds are done here.
     * This is invoked only in case of upgrade version of a monitortype i.e.., whenever a monitor is being created
     * again in Application Manager and checked and found that already present.
     *
     * @param parser ConfMonitorAPI
     * @param typeid
     * @param oldAtts Hashtable
     * @param newAtts Hashtable
     */
    public static void doChangesforAttributes(ConfMonitorParserAPI parser, int typeid, Hashtable oldAtts, Hashtable newAtts){
       ArrayList todelete=new ArrayList();
       ArrayList toAdd=new ArrayList();
       ArrayList toAdd_disp=new ArrayList();
       ArrayList toAdd_Units=new ArrayList();
       ArrayList toModify=new ArrayList();
       ArrayList deleteArchival=new ArrayList();
       ArrayList addArchival_old=new ArrayList();
       ArrayList addArchival=new ArrayList();
       ArrayList idList =new ArrayList();
       ArrayList oldAtts_list = new ArrayList();

       // Two passes: the first walks the stored attributes and sorts each into delete, archival
       // off, archival on or rename; the second walks the descriptor and collects names not yet
       // stored for insertion. For example stored CPU and Mem against descriptor CPU and Disk
       // deletes Mem, keeps CPU and inserts Disk.
       Enumeration en = oldAtts.keys();
       Properties dispChanges = new Properties();
       String element;
       Properties props;
       String type = (String)parser.getTypeDescription().getProperty("MonitorName");
       String category=(String)parser.getTypeDescription().getProperty("Category");
       Properties newprops;
       while(en.hasMoreElements()){
            try{
                 element = (String)en.nextElement();
                 // Every stored name is recorded, including those about to be deleted, so the
                 // second pass treats only names absent from the database as new.
                 oldAtts_list.add(element);
                 props = (Properties)oldAtts.get(element);
                 newprops = (Properties)newAtts.get(element);
                 // Each stored attribute goes into exactly one bucket. If it is missing from the
                 // file, it is deleted. If the new REPORTS is 0, archiving config is cleared.
                 // If the new REPORTS is 1, archiving flags are set. Any other combination only
                 // records a display-name change.
                 if(!newAtts.containsKey(element)){
                    todelete.add(props.getProperty("ATTRIBUTEID"));
                    continue;
                  }
                  // An attribute whose new REPORTS is 0 goes into deleteArchival, whatever its stored value.
                  // Its AM_ArchiverConfig and min/max rows are removed and ISARCHIVEING is reset
                  // to 0.
                  if(props!=null && newprops.getProperty("REPORTS").equals("0")){
                      deleteArchival.add(props.getProperty("ATTRIBUTEID"));
                      if(!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))){
                         dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                      }
                      continue;
                  }
                  // Stored attributes that already archive are still added here, so their flags
                  // are set again on every upgrade.
                  if(newprops!=null && newprops.getProperty("REPORTS").equals("1")){
                      addArchival_old.add(props.getProperty("ATTRIBUTEID"));
                      if(!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))){
                         dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                      }
                      continue;
                  }
                  if(!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))){
                     dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                  }
             }catch(Exception exc){exc.printStackTrace();}
       }
       // Deletions and archival changes are applied before new attributes are inserted, and they
       // stay applied even if reading the base attributes below fails and the method returns
       // early.
       deleteOrModifyAttributes(typeid,todelete,deleteArchival,addArchival_old,dispChanges);

       Enumeration en_new = newAtts.keys();

       ArrayList str_list = new ArrayList();
       ArrayList num_list = new ArrayList();
       ArrayList str_id_list = new ArrayList();
       ArrayList num_id_list = new ArrayList();
       ArrayList str_list_disp = new ArrayList();
       ArrayList num_list_disp = new ArrayList();
       ArrayList num_units = new ArrayList();
       ArrayList num_str = new ArrayList();
       try{
            // insertAttributes needs the base attribute ids; without them no new attribute is
            // inserted for this type.
            idList = parser.getBaseAttributes();
        } catch(Exception exc){
            exc.printStackTrace();
            System.out.println("Check whether AvailabilityId,HealtId and ResponseTimeId are specified properly in the configuration file for type "+type);
            return;
        }
       System.out.println("The oldAtts_list==========>"+oldAtts_list);
       while(en_new.hasMoreElements()){
           try{
             element = (String)en_new.nextElement();
             props = (Properties)newAtts.get(element);
             if(!oldAtts_list.contains(element)){
              toAdd.add(element);
              toAdd_disp.add(props.getProperty("DISPLAYNAME"));
              toAdd_Units.add(props.getProperty("UNITS"));

              // TYPE 0 marks a numeric attribute from getNewScalarAttributes; anything else, which
              // there means TYPE 3, is taken as a string.
              if(props.getProperty("TYPE").equals("0")){
                 num_list.add(element);
                 num_list_disp.add(props.getProperty("DISPLAYNAME"));
                 num_units.add(props.getProperty("UNITS"));
                 num_id_list.add(props.getProperty("ATTRIBUTEID"));
              }
              else{
                 str_list.add(element);
                 str_list_disp.add(props.getProperty("DISPLAYNAME"));
                 str_id_list.add(props.getProperty("ATTRIBUTEID"));
              }

              if(props.getProperty("REPORTS").equals("1")){
                    addArchival.add(element);
              }
              continue;
            }
            //enabling archiving for those attributes for which archiving is enabled in the new config file
            if (props.getProperty("REPORTS").equals("1")){
                 addArchival.add(element);
            }
          }catch(Exception exc){exc.printStackTrace();}
      }

      // The order string names, numeric names, string displays, numeric displays, numeric units
      // matches the list checkForAttributes passes to insertAttributes when creating a type.
      num_str.add(str_list);
      num_str.add(num_list);
      num_str.add(str_list_disp);
      num_str.add(num_list_disp);
      num_str.add(num_units);

      System.out.println("The num_str===>"+num_str);
      String toappend = "_"+typeid;
      Properties props1 = new Properties();
      String archivalTable = (String)parser.getTypeDescription().getProperty("ArchivalTable") ;
      NewMonitorUtil.insertAttributes(typeid,num_str,type,toappend,props1,"YES",idList,num_id_list,str_id_list,archivalTable);
    }
    /**
     * This method checks for the scalar attributes specified in the configuration file
     * and adds the newly described attributes to the database
     * Makes the archival setting for the attributes
     * and in case of upgrade version, it invokes the methods such as doChangesforAttributes
     * which handles the changes like archival enabling/disabling
     * like inclusion/exclusion attributes
     *
     * @param parser ConfMonitorParser
     * @param typeid
     * @param resourcegroup
     * @param upgrade boolean
     */
    public static void checkForAttributes(ConfMonitorParserAPI parser, int typeid, String resourcegroup,boolean upgrade){
        // Called with upgrade true from the upgrade path and false for a new type; both share the
        // reading of the descriptor lists, the large data type setting and the storing of
        // discovery arguments, and only creation goes on to build the argument table, data tables,
        // attribute rows, report flags and tabular attributes.
        String monitorname = (String)parser.getTypeDescription().getProperty("MonitorName");
        String largeDataType = ((String)parser.getTypeDescription().getProperty("SetLargeDataType"));
        Hashtable oldAtts=null;
        Hashtable newAtts=null;
        Map scalarattributesmap = parser.getScalarAttributes() ;
        ConfMonitorConfiguration.getInstance().setLargeDataType(monitorname,largeDataType);
        ArrayList num_list=(ArrayList)scalarattributesmap.get("SCALARNUMERICNAMES");
        ArrayList snum_disp_list=(ArrayList)scalarattributesmap.get("SCALARNUMERICDISPLAY");
        ArrayList snum_disp_units=(ArrayList)scalarattributesmap.get("SCALARNUMERICUNITS");
        ArrayList s_num_arc_list=(ArrayList)scalarattributesmap.get("SCALARNUMERICARCHIVAL");
        ArrayList num_id_list=(ArrayList)scalarattributesmap.get("SCALARNUMERICIDS");
        // When the descriptor has no numeric scalars all five numeric lists are replaced by empty
        // ones, and the three string lists likewise below, so the later loops and HashSet
        // constructors see empty lists rather than null.
        if(num_list == null){
        	 num_list = new ArrayList();
       	 snum_disp_list = new ArrayList();
       	 snum_disp_units = new ArrayList();
       	 s_num_arc_list = new ArrayList();
        	 num_id_list = new ArrayList();
        }
        Set num_id_set = new HashSet(num_id_list);
        ArrayList str_list=(ArrayList)scalarattributesmap.get("SCALARSTRINGNAMES");
        ArrayList sstr_disp_list=(ArrayList)scalarattributesmap.get("SCALARSTRINGDISPLAY");
        ArrayList str_id_list=(ArrayList)scalarattributesmap.get("SCALARSTRINGIDS");    
	if(str_list == null){
        	 str_list = new ArrayList();
       	 sstr_disp_list = new ArrayList();
    		str_id_list = new ArrayList();
    	}    
    	
        Set str_id_set = new HashSet(str_id_list); 
        ArrayList idList = parser.getBaseAttributes();
        String archivalTable = ((String)parser.getTypeDescription().getProperty("ArchivalTable")) ;

        // On upgrade the stored and descriptor attributes are reconciled first, then the tables,
        // before the arguments are stored.
        if(upgrade){
            oldAtts = getExistingScalarAttributes(monitorname);
            System.out.println("OLDATTS "+oldAtts);
            newAtts = getNewScalarAttributes(num_list,num_id_list,snum_disp_list,snum_disp_units,sstr_disp_list,str_list,str_id_list,s_num_arc_list);
            System.out.println("The newAtts====>"+newAtts);
            //then iterate on the old and then change the values accordingly as required
            doChangesforAttributes(parser,typeid,oldAtts,newAtts);
            invokeTabularChanges(parser);
        }
        String qry = "";
        int count = 0;
    try{
        AMConnectionPool cPool = AMConnectionPool.getInstance();
        ArrayList argumentlist = parser.getDiscoveryArguments();
        // Storing happens before the upgrade return, so both paths record the descriptor's
        // arguments under this type id.
        ConfMonitorConfiguration.getInstance().setNewMonitorArguments(typeid,argumentlist);
        if(upgrade){
            return;
        }
        // The argument table gets a RESOURCEID column plus one column per discovery argument,
        // quoted with brackets on mssql and backticks elsewhere; for example arguments Host and
        // Password on a non-mssql server give create table AM_ARGS_10005 (RESOURCEID INTEGER NOT
        // NULL,`Host` TEXT,`Password` blob).
        String table_form_qry="create table AM_ARGS_"+typeid+" ("+"RESOURCEID INTEGER NOT NULL,";
        Properties argumentprop = null;
        for(int i=0;i<argumentlist.size();i++){
            try{
                argumentprop = (Properties)argumentlist.get(i);
                if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
                    table_form_qry += "[" + String.valueOf(argumentprop.get("Name")).replace("]", "]]") + "] varchar(max),";
                }
                else
                {
                    String argname = (String)argumentprop.get("Name");
                    // A Password argument, matched in any case, is stored as blob; on mssql every
                    // argument, Password included, is varchar(max).
                    if(argname.equalsIgnoreCase("Password"))
                    {
                        table_form_qry += "`" + argname.replace("`", "``") + "` blob,";
                    }else{
                        table_form_qry += "`" + argname.replace("`", "``") + "` TEXT,";
                    }
                }
          }catch(Exception exc){exc.printStackTrace();}
        }
        // The trailing comma is cut before the statement is closed; with no arguments the table is
        // not created at all.
        if(argumentlist != null && argumentlist.size()>0  ){
            table_form_qry = table_form_qry.substring(0,table_form_qry.length()-1);
            table_form_qry += ")";
            System.out.println("The table_form_qry=="+table_form_qry);
            count = AMConnectionPool.executeUpdateStmt(table_form_qry);
        }
    }catch(Exception exc){exc.printStackTrace();}

        // QueryMonitor gets its own tabular and archive tables from createArchiverTableforQM;
        // every other type gets its set from createDataTables along with the descriptor's archival
        // table.
        if(!monitorname.equals("QueryMonitor")){
          NewMonitorUtil.createDataTables(typeid,monitorname,archivalTable);
         } else{
             createArchiverTableforQM(typeid);
        }
        // Same positional order as in doChangesforAttributes; the id that insertAttributes returns
        // is kept as healthid and passed to every insertTableAttributes call below.
        ArrayList num_str = new ArrayList();
        num_str.add(str_list);
        num_str.add(num_list);
        num_str.add(sstr_disp_list);
        num_str.add(snum_disp_list);
        num_str.add(snum_disp_units);
        String toappend = "_"+typeid;
        Properties att_name_id_mapper = new Properties();
        int healthid = NewMonitorUtil.insertAttributes(typeid,num_str,monitorname,toappend,att_name_id_mapper,"YES",idList,num_id_list,str_id_list,archivalTable);
        // The third base attribute id is added under the name ResponseTime before enableReports
        // reads the mapper.
        att_name_id_mapper.setProperty("ResponseTime",((String)parser.getBaseAttributes().get(2)));
        NewMonitorUtil.enableReports(s_num_arc_list,false,att_name_id_mapper);
        HashMap reportDetails =  ConfMonitorConfiguration.getInstance().getReportDetails(monitorname);
        System.out.println(monitorname+" reportDetails :"+reportDetails);
        try {
                Statement toinsert = null ;
                try{
                    AMConnectionPool.getInstance();
                    toinsert = AMConnectionPool.getConnection().createStatement();				
                    // Attributes that ConfMonitorConfiguration marks as not reportable ('NO') get
                    // REPORTS_ENABLED=2, and any other value leaves them as they are; the batch
                    // runs even when empty.
                    if(reportDetails!=null && reportDetails.size() > 0){
                        Set dataset=reportDetails.keySet();
                         Iterator it=dataset.iterator();

                         while(it.hasNext()){
                                    String attid=(String)it.next();
                                    String isReportable=(String)reportDetails.get(attid); 
                                     if(isReportable.equals("NO")){

                                     String updateqry="update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2 where attributeid="+attid;
                                     toinsert.addBatch(updateqry);	

                                     }

                         }
                    }
                    toinsert.executeBatch();
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    toinsert.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        String tname;
        List tnum_list,tstr_list,tnum_Dis_list,tstr_Dis_list;
        String tprim,tdelim;
        ArrayList t_num_arc_list;
        String t_availId,t_hthId;
        List tstr_id_list,tnum_id_list;
        String t_archivalTable;
        boolean isTablesInserted;
        try{   
           ArrayList tableslist=parser.getTableAttributes();
           for(int i=0;i<tableslist.size();i++){
              HashMap tabledesc=(HashMap)tableslist.get(i);
              tname=(String)tabledesc.get("NAME");
              tnum_list=(List)tabledesc.get("NUMERICNAMES");
              tstr_list=(List)tabledesc.get("STRINGNAMES");
              tnum_Dis_list=(List)tabledesc.get("NUMERICDISNAMES");
              tstr_Dis_list=(List)tabledesc.get("STRINGDISNAMES");
              tprim=(String)tabledesc.get("PRIMARYCOLUMN"); System.out.println("PRIMARY COLUMN "+tprim);
              tdelim=(String)tabledesc.get("DELIMITER");
              t_num_arc_list=(ArrayList)tabledesc.get("NUMERICARCHIVAL");
              t_availId=(String)tabledesc.get("AVAILABILITYID");
              t_hthId=(String)tabledesc.get("HEALTHID");
              tstr_id_list = (List)tabledesc.get("STRINGIDS");
              tnum_id_list = (List)tabledesc.get("NUMERICIDS");
              t_archivalTable = (String)tabledesc.get("ARCHIVALTABLE");
              // Same conversion of the two characters backslash and t to the letter t as on the
              // upgrade path.
              if(tdelim!=null && tdelim.equals("\\t")){
                 tdelim = "t";
              }
              ArrayList tableAttributes=new ArrayList();
              str_id_set = new HashSet(tstr_id_list);
              num_id_set = new HashSet(tnum_id_list);
              tableAttributes.add(tstr_list);
              tableAttributes.add(tnum_list);
              ArrayList primlist = new ArrayList();
              primlist.add(tprim);
              tableAttributes.add(primlist);
              tableAttributes.add(tstr_id_list);
              tableAttributes.add(tnum_id_list);
              tableAttributes.add(tnum_Dis_list);
              tableAttributes.add(tstr_Dis_list);
              Properties att_name_id_mapper1 = new Properties();
              // Each table gets its own name-to-id mapper, and reports are enabled for its
              // archival attributes only when its attributes were inserted.
              isTablesInserted=NewMonitorUtil.insertTableAttributes(tableAttributes,tname,typeid,tdelim,healthid,toappend,att_name_id_mapper1,t_availId,t_hthId,monitorname,t_archivalTable);
              if(isTablesInserted){
                 NewMonitorUtil.enableReports(t_num_arc_list,true,att_name_id_mapper1);	
              }
          }
       }catch(NumberFormatException nfe){
            System.out.println("Table size should be an integer");
        }
        catch(Exception exc){
           exc.printStackTrace();
       }
        // Runs whatever happened in the table loop, since both kinds of failure are caught above.
        Constants.setResourceTypes(monitorname);
    }

      /*
      * This method adds the columns for newly added arguments to the AM_ARGS_{typeid} table
      * (filled with their default values) so the existing rows won't be interrupted.
      */
      public static void updateConfigTable(ConfMonitorParserAPI parser, String typeid){
      ResultSet rsArgs;
      AMConnectionPool cPool = AMConnectionPool.getInstance();
      String argsQuery="";
      String alterQry="";
      // mssql adds several columns after a single add keyword while the other dialect repeats add
      // per column, so the prefix differs here and in the per-column text below; for example a new
      // Port column gives alter table AM_ARGS_10005 add [Port] text on mssql and alter table
      // AM_ARGS_10005 add `Port` text elsewhere.
      if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
          alterQry = "alter table AM_ARGS_" + typeid + " add";
      }
      else
    {
          alterQry = "alter table AM_ARGS_" + typeid;
      }
      Boolean argsExists = true;
      // fieldlist and argProps are read at the same index, so the argument names and argument
      // properties stored for this type must be in the same order.
      ArrayList<String> fieldlist = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
      ArrayList<Properties> argProps =  ConfMonitorConfiguration.getInstance().getNewMonitorArguments(Integer.parseInt(typeid));
      Properties argumentValues = new Properties();
      String col_name = "";
      String new_col = "";
      String qry = "";
      String delqry = "";
      int z = 0;
      String colToAdd = "";
      String defaultToInsert = "";
      ArrayList<String> defaultValues = new ArrayList<String>();
      boolean alterTable =  false;
      boolean updateNewCol = false;
      HashMap col_names = new HashMap();
      argsQuery = "select * from AM_ARGS_" + typeid;
      // Only the column metadata is needed, so the select is limited to one row; the metadata is
      // also there when the table is empty.
      argsQuery = DBQueryUtil.getTopNValues(argsQuery,1);
      try{

          rsArgs = AMConnectionPool.executeQueryStmt(argsQuery);
          ResultSetMetaData metaData = rsArgs.getMetaData();
          // Numbering starts at 2 to skip the first column, which the create statement makes
          // RESOURCEID.
          for (int i = 2; i <= metaData.getColumnCount(); i++) {
          col_names.put(metaData.getColumnName(i), metaData.getColumnName(i));
              }
          AMConnectionPool.closeStatement(rsArgs);
          for(int i=0;i<fieldlist.size();i++){
              new_col = fieldlist.get(i);
              // Names are trimmed for the lookup and compared exactly, so an argument whose column
              // already exists is left alone.
              if(col_names.containsKey(new_col.trim())){
              continue;
              }
              alterTable =true;
              argumentValues = (Properties)argProps.get(i);
              // A non-blank DefaultValue is later written into the new column of every existing
              // row; a blank or absent default leaves the new column empty.
              if(argumentValues.get("DefaultValue") != null && !((String) argumentValues.get("DefaultValue")).trim().equals("")){
              defaultToInsert =  defaultToInsert + quoteColumn(new_col) + "=?," ;
              defaultValues.add(String.valueOf(argumentValues.get("DefaultValue")));
              updateNewCol = true;
              }
              if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
                      colToAdd = colToAdd + " " + quoteColumn(new_col) + " text,";
      }
      else
      {
                      colToAdd = colToAdd + " add " + quoteColumn(new_col) + " text,";
                  }
          }
          // Nothing is altered when every argument already has a column; if the select or alter
          // throws, the alter text is printed and the default update below still runs if it was
          // prepared.
          if(alterTable){
          colToAdd = colToAdd.substring(0,colToAdd.length()-1);
          alterQry =  alterQry + colToAdd;
          AMConnectionPool.executeUpdateStmt(alterQry);
          }
        }catch(Exception ex){
      System.out.println("Alter query of Conf monitors Args Table:"+alterQry);
          ex.printStackTrace();
        }
          String argsUpdate = "";
          try{
             // The update has no WHERE clause, so every row of the argument table gets the
             // defaults; for example a new Port with default 8080 runs Update AM_ARGS_10005 set
             // `Port`=? bound to 8080.
             if(updateNewCol){
             defaultToInsert = defaultToInsert.substring(0, defaultToInsert.length() - 1);
             argsUpdate = "Update AM_ARGS_" + typeid + " set " +  defaultToInsert;
             PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(argsUpdate);
             for(int j=0;j<defaultValues.size();j++){
                 ps.setString(j+1, defaultValues.get(j));
             }
             ps.executeUpdate();
             ps.close();
             }
          }catch(Exception ex){
              AMLog.debug("Update default value for altered column of Conf monitors Args Table failed:"+argsUpdate);
              ex.printStackTrace();
          }finally{
              // Logs the update text whether or not it ran; it stays empty when no default was
              // needed.
              AMLog.debug("Update default value for altered column of Conf monitors Args Table:"+argsUpdate);            
          }
      }

      /**
       * Quotes an identifier for the configured server type by doubling the closing quote
       * character, e.g. a]b becomes [a]]b] on mssql and a`b becomes `a``b` elsewhere.
       */
      private static String quoteColumn(String name){
          if ("mssql".equals(System.getProperty("am.dbserver.type"))) {
              return "[" + name.replace("]", "]]") + "]";
          }
          return "`" + name.replace("`", "``") + "`";
      }

      /**
       * Creates the tabular tables for a QueryMonitor type plus the archive table, and registers
       * all of them in AM_DataCleanupInfo.
       */
      public static void createArchiverTableforQM(int typeid){
    AMConnectionPool cPool = AMConnectionPool.getInstance();
    int count = 0;
    // The next free cleanup id is taken once and the four inserts use it and the next three in
    // order, e.g. 40 gives ids 40, 41, 42 and 43.
    int tableid=NewMonitorUtil.getNextTableId("AM_DataCleanupInfo", "ID");
    try{
    // The archive table name carries no type id, so every call targets the same table, and its two
    // cleanup rows are inserted again, with new ids, on each call.
    String arch_table = "AM_QM_MinMaxAvgData";
    String tab_str = "";
    String tab_num = "create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID int not null,ATTRIBUTEID int not null,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
    // Only the string value column differs by server type: VARCHAR(MAX) on mssql and TEXT
    // elsewhere.
    if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
        tab_str = "create table AM_CAM_COLUMNAR_DATA_" + typeid + "(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE VARCHAR(MAX),primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
    }
    else
    {
        tab_str = "create table AM_CAM_COLUMNAR_DATA_" + typeid + "(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE TEXT,primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
    }

    String archival_table = "create table "+ arch_table +" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE numeric(38,2),MAXVALUE numeric(38,2),TOTAL numeric(38,2),TOTALCOUNT numeric(38,2),FIFTHMINUTE numeric(38,2) DEFAULT -1,TENTHMINUTE numeric(38,2) DEFAULT -1,FIFTEENTHMINUTE numeric(38,2) DEFAULT -1,TWENTYTHMINUTE numeric(38,2) DEFAULT -1,TWENTYFIFTHMINUTE numeric(38,2) DEFAULT -1,THIRTYTHMINUTE numeric(38,2) DEFAULT -1,THIRTYFIFTHMINUTE numeric(38,2) DEFAULT -1,FORTYTHMINUTE numeric(38,2) DEFAULT -1,FORTYFIFTHMINUTE numeric(38,2) DEFAULT -1,FIFTYTHMINUTE numeric(38,2) DEFAULT -1,FIFTYFIFTHMINUTE numeric(38,2) DEFAULT -1,SIXTYTHMINUTE numeric(38,2) DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";

    // The two archive cleanup rows differ only in SCHEDULE_INTERVAL and their DURATION condition;
    // the two data table rows carry no condition.
    String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(tableid++)+",'"+arch_table+"','ARCHIVEDTIME','0','NotExecuted','3','1','2160','DURATION=1')";
    String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(tableid++)+",'"+arch_table+"','ARCHIVEDTIME','0','NotExecuted','3','1','8760','DURATION=2')";
    

    String tab_num_cl = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(tableid++)+",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','5')";
    String tab_str_cl = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(tableid++)+",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','5')";

    // All seven statements run in this order. A failure creating the shared archive table is
    // logged and the rest still run; after it, the first one that throws stops the rest,
    // including the AM_DataCleanupInfo rows.
    try{
    count = AMConnectionPool.executeUpdateStmt(archival_table);
    }catch(Exception exc){exc.printStackTrace();}
    count = AMConnectionPool.executeUpdateStmt(tab_num);
    count = AMConnectionPool.executeUpdateStmt(tab_str);
    count = AMConnectionPool.executeUpdateStmt(archival_table_cl_dur1);
    count = AMConnectionPool.executeUpdateStmt(archival_table_cl_dur2);
    count = AMConnectionPool.executeUpdateStmt(tab_num_cl);
    count = AMConnectionPool.executeUpdateStmt(tab_str_cl);
    }catch(Exception exc){exc.printStackTrace();}
      }

}
