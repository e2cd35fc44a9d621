/*
 * Static helpers used across the monitoring server. Most read or write the database through
 * AMConnectionPool: AM_ManagedObject, the per-type AM_ARGS_ tables and AM_GLOBALCONFIG. A few
 * global config values are loaded once at startup into static fields that later getters read.
 * Language changes are written to the session, a thread-local, per-user state files and
 * AMServer.properties. License expiry mail is built in three steps:
 * getToEMailAddressForLicenseExpiry picks the recipient, getMailContentForLicenseExpiry builds the
 * HTML body, and sendLicenseExpiryNotificationEmail sends it. Monitor-limit in-app notifications
 * are de-duplicated through global config keys. Nearly every method catches its own exceptions,
 * prints them and returns a fallback (empty string or map, false, null), so callers rarely see a
 * failure.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Miscellaneous Utility Methods
 *
 */
public class AppManagerUtil {
    /**
     * These two constants are the possible values of the am.amazonEC2PrimaryKey setting;
     * getResIdConditionForEC2Instance compares the current setting against EC2PK_NAMETAG to choose
     * how it matches an instance.
     */
    public static final String EC2PK_INSTANCEID = "instanceId";
    public static final String EC2PK_NAMETAG = "nameTag";
    public static final String AMAZON_EKS_AWS_VERSION_COMMAND = "--version";
    public static final String KUBECTL_VERSION_COMMAND = "version --client";
    /**
     * Format string whose %s must be replaced with a table name (for example through
     * String.format) before it is prepared; the caller then binds RESOURCEID and COLLECTIONTIME to
     * the two placeholders.
     */
    public static final String SERVICEMAP_QUERY = "SELECT * FROM %s where RESOURCEID=? AND COLLECTIONTIME=?";
    public static final String AZURE_AKS_AZ_VERSION_COMMAND = "version";
    /**
     * Starts as EC2PK_INSTANCEID and is overwritten on every getec2InstancePK call that finds a
     * row; if the row is missing or the query fails, the last value read is kept.
     */
    private static String ec2InstancePK = EC2PK_INSTANCEID;
    /**
     * Last value read by isMergeInstanceEnabled; stays false until a row with that name is found,
     * and keeps its previous value when the query fails.
     */
    private static boolean isEC2MergeEnabled = false;
    /**
     * Only ever set to true in this class, so once isArgsTablePurged has seen the config row,
     * every later call returns true even if the row is removed.
     */
    private static boolean isArgsTablePurged = false;
    /**
     * Kept as text and parsed on each read; it stays empty until
     * setWebclientDisplayLengthInStartUp or setWebclientDisplayLength runs, and while it is empty
     * getWebclientDisplayLength returns the caller's default.
     */
    private static String webclient_displayname_length = "";
    /**
     * Default of 500 remains in effect when setWebServicesOperationTime is never called or the
     * stored value is not an integer.
     */
    public static int webServicesOperationTime = 500;
    /**
     * Default of 3 remains in effect when setPingPackToSendInStartUp is never called or the stored
     * value is not an integer.
     */
    public static int pingPackToSend = 3;
    /**
     * Cache shared by getAPMBuildNumber and getAPMBuildNumberForOEM, so whichever loads first
     * fixes the value for both; it stays null, and is retried on the next call, while loading
     * fails or the property is absent.
     */
    private static String currentAPMBuildNumber = null;

    /**
     * Get the INSTANCEID and REGION using RESOURCEID, because INSTANCEID and REGION is not in AM_ManagedObject table
     *
     * @param instanceResId
     * @param typeId
     * @param instanceRegionMap this contains INSTANCEID and REGION to return
     * @return instanceRegionMap
     */
    public static HashMap<String, String> getInstanceRegionMap (String instanceResId, String typeId, HashMap<String, String> instanceRegionMap) {
        PreparedStatement ps = null;
        ResultSet instanceRs = null;
        try {
            // The table name is built from typeId, so typeId "X" queries AM_ARGS_X; typeId must
            // name an existing args table or the query fails and the map comes back unchanged.
            String argstable = "AM_ARGS_"+typeId;
            // The join restricts the lookup to an args row whose RESOURCEID also exists in
            // AM_ManagedObject; only the resource id is bound as a parameter.
            String instanceRegionQry = "select "+argstable+".REGION,"+argstable+".INSTANCEID from "+argstable+" join AM_ManagedObject on AM_ManagedObject.RESOURCEID="+argstable+".RESOURCEID and AM_ManagedObject.RESOURCEID=?";

            // On PostgreSQL the column names are quoted so their upper-case spelling is matched
            // exactly, since unquoted identifiers there fold to lower case; the result columns are
            // still read by the same names below.
            if(isPGSQL()){
                instanceRegionQry = "select "+argstable+".\"REGION\","+argstable+".\"INSTANCEID\" from "+argstable+" join AM_ManagedObject on AM_ManagedObject.RESOURCEID="+argstable+".RESOURCEID and AM_ManagedObject.RESOURCEID=?";
            }
            ps = AMConnectionPool.getPreparedStatement(instanceRegionQry);
            // The id is trimmed before parsing; a null or non-numeric id throws here, the catch
            // prints it, and the caller's map is returned untouched.
            ps.setLong(1, Long.parseLong(instanceResId.trim()));
            instanceRs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is used; with no row the map keeps whatever the caller
            // put in it, and the same map object is returned.
            if (instanceRs.next()) {
                instanceRegionMap.put("REGION", instanceRs.getString("REGION"));
                instanceRegionMap.put("INSTANCEID", instanceRs.getString("INSTANCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the statement and result set are released even
            // when parsing or the query throws.
            AMConnectionPool.closeResultSetandPrepStmt(instanceRs, ps);
        }
        return instanceRegionMap;
    }

    /**
     * Get the instance detail condition for sql query,  using instance id or instance name(nametag) of EC2 instance based on instance pk selected.
     * @param ec2InstanceTypeId,instanceId
     * @return instance condition query
     */
    public static String getResIdConditionForEC2Instance(String ec2InstanceTypeId,String instanceId){
        StringBuilder condition = new StringBuilder();
        // getec2InstancePK runs a database query on each call, so every condition built here
        // reflects the current setting.
        if(getec2InstancePK().equals(EC2PK_NAMETAG)){
            condition.append("AM_ManagedObject.RESOURCEID=");
            PreparedStatement ps = null;
            ResultSet instanceIdRs = null;
            try{
                // In name-tag mode the given value is looked up in the INSTANCEID column of the
                // args table to find the RESOURCEID that the condition uses.
                ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_"+ec2InstanceTypeId+" where INSTANCEID=?");
                ps.setString(1, instanceId);
                instanceIdRs = AMConnectionPool.executeQuery(ps);
                if (instanceIdRs.next()) {
                    condition.append(instanceIdRs.getLong("RESOURCEID"));
                } else {
                    // When no row matches, the condition becomes "RESOURCEID=NULL"; in SQL a
                    // comparison with NULL is never true, so the surrounding query returns no rows
                    // instead of failing.
                    condition.append("NULL");
                }
            }catch (Exception e) {
                e.printStackTrace();
                // A failed lookup is handled like a missing row, so the caller still gets
                // syntactically complete SQL.
                condition.append("NULL");
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(instanceIdRs, ps);
            }
        }else{
            // Otherwise the value is matched against RESOURCENAME as an SQL literal, with single
            // quotes doubled: O'Brien becomes 'O''Brien'. A null id produces the literal 'null'.
            condition.append("AM_ManagedObject.RESOURCENAME='"+(instanceId == null ? null : instanceId.replace("'", "''"))+"'");
        }
        // A trailing space is added so the caller can append further SQL directly.
        return condition.append(" ").toString();
    }
    public static boolean isPGSQL(){
        // Requires the system property am.dbserver.type to be set; if it is absent, calling equals
        // on null throws NullPointerException to the caller.
        return System.getProperty("am.dbserver.type").equals("pgsql");
    }
    /**
     * Get the INSTANCEID using RESOURCEID, because INSTANCEID is not in AM_ManagedObject table
     *
     * @param ec2InstanceTypeId,instanceResId
     * @return instanceId
     */
    public static String getInstanceId(String ec2InstanceTypeId,String instanceResId){
        // Returns an empty string when the id does not parse, no row matches or the query fails;
        // it can also return null when the stored INSTANCEID is SQL NULL, because getString
        // returns null.
        String instanceId="";
        PreparedStatement ps = null;
        ResultSet instanceIdRs = null;
        try {
            String query = "SELECT INSTANCEID FROM AM_ARGS_"+ec2InstanceTypeId+" where RESOURCEID=?";
            // Same column quoting for PostgreSQL as in getInstanceRegionMap.
            if(isPGSQL()){
                query = "SELECT \"INSTANCEID\" FROM AM_ARGS_"+ec2InstanceTypeId+" where RESOURCEID=?";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(instanceResId.trim()));
            instanceIdRs = AMConnectionPool.executeQuery(ps);
            if (instanceIdRs.next()) {
                instanceId = instanceIdRs.getString("INSTANCEID");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(instanceIdRs, ps);
        }
        return instanceId;
    }

    /**
     * Determines whether EC2 instance is represented by instanceId or instanceName(nametag).
     * @return instancePK 
     */
    public static String getec2InstancePK() {
        ResultSet rs = null;
        try {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.amazonEC2PrimaryKey'";
            rs = AMConnectionPool.executeQueryStmt(query);
            // If several rows share the name, the last one read wins; with none, the static field
            // keeps its previous value, initially instanceId.
            while (rs.next()) {
                ec2InstancePK = rs.getString("VALUE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ec2InstancePK;
    }

    /**
     * Determines whether merging of EC2 instances is enabled.
     * @return isEC2MergeEnabled
     */

    public static boolean isMergeInstanceEnabled() {
        ResultSet rs = null;
        try {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.amazonEC2.mergeEnabled'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, including an empty value, sets the field to false.
                isEC2MergeEnabled = Boolean.parseBoolean(rs.getString("VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return isEC2MergeEnabled;
    }

    /**
     * Determines if the AM_ARGS_* table is purged
     * @return isArgsTablePurged
     */
    public static boolean isArgsTablePurged() {
        ResultSet rs = null;
        try {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='am.clean.amazonargstables'";
            rs = AMConnectionPool.executeQueryStmt(query);
            // Only the presence of a row with this name matters, not its VALUE; even a stored
            // "false" makes this return true.
            while (rs.next()) {
                isArgsTablePurged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return isArgsTablePurged;
    }
    /**
     * Used to get webclient_displayname_length from database during application server startup
     * @return void(none)
     */
    public static void setWebclientDisplayLengthInStartUp() {
        try {
            // Stores the raw text; parsing happens later in getWebclientDisplayLength, so a
            // non-numeric value is accepted here and only falls back at read time.
            webclient_displayname_length = DBUtil.getGlobalConfigValue("am.webclient.displaynamelength");
        }
        catch (Exception e) {
            // On failure the field keeps its earlier value, which is empty unless
            // setWebclientDisplayLength ran first.
            AMLog.debug("AppManagerUtil.setWebclientDisplayLengthInStartUp : " + e.getMessage() + " webclient_displayname_length : " + webclient_displayname_length);
        }
    }
    /**
     * Set the webclient display length value
     * @param displaynameLength
     * @return void(none)
     */
    public static void setWebclientDisplayLength(String displaynameLength) {
        webclient_displayname_length = displaynameLength;
    }
    /**
     * Get the webclient display length value 
     * @param givenLength
     * @return int 
     */
    public static int getWebclientDisplayLength(int givenLength) {
        try {
            // The stored value overrides the argument whenever it parses: with the field "40" and
            // givenLength 25 the result is 40; with the field empty or "abc", parseInt throws and
            // 25 is returned.
            givenLength = Integer.parseInt(webclient_displayname_length);
        }
        catch (Exception e) {
            // Not set or not a number: fall back to the given length
        }
        return givenLength;
    }
    /**
     * Used to get webServicesOperationTime from database during application server startup
     * @return void(none)
     */
    public static void setWebServicesOperationTime() {
        try {
            // A missing or non-numeric config value throws inside parseInt, and the field keeps
            // its previous value (500 by default).
            webServicesOperationTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.webservices.operationtime"));
        }
        catch (Exception e) {
            AMLog.debug("AppManagerUtil.webServicesOperationTime : " + e.getMessage() + " webServicesOperationTime : " + webServicesOperationTime);
        }
    }
     /**
     * Used to get PingPackToSend from database during application server startup
     * @return void(none)
     */
    public static void setPingPackToSendInStartUp() {
        try {
            // Same pattern as setWebServicesOperationTime: a parse failure leaves pingPackToSend
            // at its previous value, 3 by default.
            pingPackToSend = Integer.parseInt(DBUtil.getGlobalConfigValue("am.ping.packtosend"));
            AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp pingPackToSend : " + pingPackToSend);
        }
        catch (Exception e) {
            AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp : " + e.getMessage() + " pingPackToSend : " + pingPackToSend);
        }
    }
    /**
     * Args tables like AM_ARGS_Oracle2 may not always be synched with AM_ManagedObject.
     * 
     * Eg- If our query is - select AM_ARGS_VMWARECPU.CPUID from AM_ManagedObject join AM_ARGS_VmwareCpu where AM_ManagedObject.TYPE in ('VmwareCpu','something')
     * 
     * It will fail because the RESOURCEID does not exist on one of these tables.
     * 
     * In that case, we will split this query (as IN clause is used) into three steps.
     * 1. Find the resourceids by querying AM_ManagedObject for the types.
     * 2. Query the respective AM_ARGS_* tables
     * 3. Combine the result set
     * 
     * This method does step 1 and returns the resourceids grouped by type.
     */
    public static HashMap getResourceIdsForMoTypes(String parentResourceType,String moTypes[]){
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap toreturn = new HashMap();
        try{
            // A null or empty array returns the empty map without touching the database.
            if(moTypes==null || moTypes.length==0){
                return toreturn;
            }
            StringBuilder queryBuilder = new StringBuilder();
            List<String> queryTypes = new ArrayList<String>();
            queryBuilder.append("SELECT TYPE,RESOURCEID FROM AM_ManagedObject WHERE TYPE IN (");
            for(int i=0;i<moTypes.length;i++){
                // SCALAR entries get no placeholder and are not bound, so they never appear in the
                // IN list; a null entry throws here and the empty map is returned.
                if(!moTypes[i].equals("SCALAR")){
                    queryBuilder.append("?").append(",");
                    queryTypes.add(moTypes[i]);
                }
            }
            // Removes the comma after the last placeholder; for {"A","SCALAR","B"} the query ends
            // "TYPE IN (?,?)".
            queryBuilder.deleteCharAt(queryBuilder.length()-1);
            queryBuilder.append(")");
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            // Parameters are bound in the same order the placeholders were appended, using the
            // filtered list so that indexes line up with the skipped SCALAR entries.
            for(int i=0;i<queryTypes.size();i++){
                ps.setString(i+1, queryTypes.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            // Groups ids by type as strings: rows (A,1),(A,2),(B,3) give {A=[1,2], B=[3]}. A
            // requested type with no rows is absent from the map rather than mapped to an empty
            // list.
            while(rs.next()){
                String type = rs.getString(1);
                String id = rs.getString(2);
                ArrayList al = (ArrayList) toreturn.get(type);
                if(al==null){
                    al = new ArrayList();
                    toreturn.put(type,al);
                }
                al.add(id);
            } 
        }catch(Exception set){
            set.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toreturn;
    }
    public static Properties loadDiagnosticConfigFile()
    {
        BufferedInputStream bin=null;
        Properties allConfigs=new Properties();
        try
        {
            // The file path is resolved under NmsUtil.AIM_ROOT; if the file is missing or
            // unreadable, the exception is printed and an empty Properties is returned.
            bin = new BufferedInputStream(new FileInputStream(NmsUtil.AIM_ROOT+"/conf/diagnosticconfig.properties"));
            allConfigs.load(bin);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally{
            // Closes the stream whether or not loading succeeded; a close failure is printed and
            // does not affect the returned properties.
            if(bin!=null)
            {
                try
                {
                    bin.close();
                    bin=null;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return allConfigs;
    }

    public static ArrayList<String> getDiagnosticNames()
    {
        ResultSet rs=null;
        ArrayList<String> alreadyInsertedDiags = new ArrayList<String>();
        // The column name is used exactly as spelled in the table.
        String query = "SELECT DIAGONISTICNAME FROM AM_DIAGNOSTIC_CONF";
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            // Every row is collected in query order; if reading fails partway, the rows read so
            // far are still returned.
            while(rs.next())
            {
                alreadyInsertedDiags.add(rs.getString(1));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        return alreadyInsertedDiags;
    }
    /**
     * Pass the resource id and delimiter, and it will return
     * ResourceName+delimiter+Type
     *
     * Note: if the resourceid passed has like TESTID_trap, it will query the database only for the 
     * resourceid beforee underscore.
      */
    public static String getResourceNameandType(String resourceId,String delimiter){
        PreparedStatement ps = null;
        ResultSet rs = null;
        String toreturn = "";
        try{
            // Only an underscore after the first character triggers stripping: "10000123_trap"
            // becomes "10000123", while "_x" is left as is and then fails to parse, returning an
            // empty string.
            if(resourceId.indexOf("_")>0){
                resourceId = resourceId.substring(0,resourceId.indexOf("_"));
            }
            String query = "SELECT RESOURCENAME,TYPE FROM AM_ManagedObject WHERE RESOURCEID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                // With delimiter "|" and a row (web1, Apache) the result is "web1|Apache"; with no
                // row or an error it stays empty.
                toreturn = rs.getString(1)+delimiter+rs.getString(2);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toreturn;
    }
    /**
     * Get the parent details for the EUM child Monitors.
     * Only for child monitors..NOT for other monitors.
     * @param eumChildMonitorId
     * @param columnNames
     * @return column name to value map of the parent monitor
     */
    public static HashMap<String,String> getEumParentDetails(String eumChildMonitorId,String[] columnNames){
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String,String> eumParentMonDetails = new HashMap<String,String>();
        try{
            // With no columns requested, only the parent's RESOURCEID is fetched.
            if(columnNames==null || columnNames.length==0 ){
                columnNames = new String[]{"RESOURCEID"};
            }
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT").append(" ");
            // List.toString gives "[A, B]"; stripping the brackets and collapsing ", " to ","
            // yields "A,B" for the SELECT list. The names go into the SQL text unbound, so they
            // must be real column names of the joined tables.
            String s1 = Arrays.asList(columnNames).toString();
            s1=s1.substring(1,s1.length()-1).replaceAll(", ",",");
            queryBuilder.append(s1).append(" ");
            // The parent's AM_ManagedObject row is found through the mapping table, joining
            // PARENTID to RESOURCEID for the bound child id.
            queryBuilder.append("FROM").append(" ").append("AM_ManagedObject,AM_EUM_PARENTCHILD_MAPPING WHERE PARENTID=RESOURCEID AND CHILDID=?");
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            ps.setLong(1, Long.parseLong(eumChildMonitorId.trim()));
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first parent row is used, and values are keyed by the column names exactly
            // as passed; a non-EUM or unknown child yields an empty map.
            if(rs.next()){
                for(int i=0;i<columnNames.length;i++){
                    eumParentMonDetails.put(columnNames[i],rs.getString(columnNames[i]));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return eumParentMonDetails;
    }
    public static String getResultAsStringForAvailability(Properties result) {
        StringBuilder toreturn = new StringBuilder();
        try {
            // The output is newline-separated key=value text. A script_availability of "0" is the
            // only case written as availability 0; a missing or any other value takes the error
            // branch.
            String testResult = result.getProperty("script_availability");
            String responseTime = result.getProperty("responseTime");
            // A blank responseTime falls back to the script's own script_responsetime property.
            if(responseTime==null || responseTime.trim().length()==0){
                responseTime = result.getProperty("script_responsetime");
            }
            if(testResult!=null && testResult.equals("0")){
                toreturn.append("script_availability=0\n");
                toreturn.append("script_responsetime=").append(responseTime).append("\n");
            }else{
                // Example: {script_availability=1, script_message=timeout} with no response time
                // gives
                // "script_availability=1\nscript_responsetime=-1\nscript_code=error\nscript_message=timeout\n".
                toreturn.append("script_availability=1\n");
                if(responseTime!=null){
                    toreturn.append("script_responsetime=").append(responseTime).append("\n");
                }else{
                    toreturn.append("script_responsetime=-1").append("\n");
                }
                toreturn.append("script_code=error").append("\n");
                if(result.getProperty("script_message")!=null){
                    toreturn.append("script_message=").append(result.getProperty("script_message")).append("\n");
                }
                if(result.getProperty("script_message_args")!=null){
                    toreturn.append("script_message_args=").append(result.getProperty("script_message_args")).append("\n");
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return toreturn.toString();
    }
    /**
     * in AM_GLOBALCONFIG table, if the values are stored as boolean, use this
     * method to switch on/off
     * 
     * @param key
     *            - must be present in the database
     * @param value
     */
    public static void enableorDisableGlobalConfigSetting(String key, boolean value)
    {
        // When the stored value already equals the requested one, nothing is written and no sync
        // task is queued.
        boolean prevConfig = DBUtil.getGlobalConfigValueasBoolean(key);
        if (prevConfig == value) {
            return;
        }
        try {
            DBUtil.updateGlobalConfigValue(key, String.valueOf(value));
            // On the admin server the same key and value are also queued through MASSyncUtil as a
            // POST to the global config update path for target "all"; the remaining numeric
            // arguments are passed through as they stand.
            if (EnterpriseUtil.isAdminServer()) {
                HashMap<String,String> params = new HashMap<>();
                params.put("key", key);
                params.put("value", String.valueOf(value));
                params.put("apicallfrom", "admin");
                MASSyncUtil.addTasktoSync(params,"/AppManager/xml/globalconfig/update","all", "POST",9, 2);
                StartUtil.printStr("key "+key+" is updated with "+value);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static void changeLanguage(HttpServletRequest request, String selectedlanguage) {
        HttpSession session = request.getSession();
        // The session attribute is set before the per-user update, so it stays changed even if
        // changeLanguageThread throws.
        session.setAttribute("selectedlanguage", selectedlanguage);
        try {
            changeLanguageThread(request.getRemoteUser(), selectedlanguage);
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Stores the selected language for the user and loads its resource bundle in the current thread.
     */
    public static void changeLanguageThread(String user, String selectedlanguage) {
        // Updates three places in order: the shared per-user language map, this thread's language,
        // and the resource bundle for that locale.
        Constants.userLanguage.put(user, selectedlanguage);
        MyThreadLocal.setUserLanguage(selectedlanguage);
        AdventNetResourceBundle.getInstance().loadBundleForLocale(selectedlanguage);
    }

    /**
     * Loads the resource bundle for the user's saved language in the current thread.
     */
    public static void changeLanguageThread(String user){
        // Unlike the two-argument overload, this reads the user's saved language and does not
        // change the shared Constants.userLanguage map.
        String language =  UserUtil.getUserLanguage(user);
        MyThreadLocal.setUserLanguage(language);    
        AdventNetResourceBundle.getInstance().loadBundleForLocale(language);
    }
    public static void changeAllUserLanguage(HttpServletRequest request, String selectedlanguage) {
        HttpSession session = request.getSession();
        ServletContext context = session.getServletContext();
        List<String> userList = UserUtil.getAllUsers();
        String stateFile = new String();
        String userdir = new String();
        File f;
        String path = new String();
        String amHome = System.getProperty("webnms.rootdir");
        String confFilePath = amHome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
        FileInputStream in = null;      
        FileOutputStream out = null;
        // The process-wide locale, NmsUtil language and country, and the system resource bundle
        // locale are changed before any user is processed.
        System.setProperty("locale", selectedlanguage);
        // selectedlanguage is expected as "ll_CC": "fr_FR" gives language "fr" and country "FR". A
        // value shorter than three characters throws here, outside any try, and reaches the caller
        // before any user is updated.
        NmsUtil.language = selectedlanguage.substring(0, 2);
        NmsUtil.country = selectedlanguage.substring(3);
        AdventNetResourceBundle.setSystemLocale(selectedlanguage);
        for(int i =0;i < userList.size();i++){
            Constants.userLanguage.put(userList.get(i), selectedlanguage);
            try {
                // Every user's state file has the name given by the webClientStateFile context
                // init parameter and sits under PureUtils.rootDir/users/<user name>.
                stateFile = context.getInitParameter("webClientStateFile");
                userdir = PureUtils.rootDir + "users" + File.separator + userList.get(i);          
                File  userdirf = new File(userdir);
                if (!userdirf.exists()) {
                    userdirf.mkdirs();
                }
                path = userdirf +File.separator + stateFile;          
                // The built path is passed through AMSecurityUtil.getSecureFile for the users
                // folder before being opened; the file is created empty if missing, so the first
                // load reads nothing.
                f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USERS_FOLDER, path, true);
                if (!f.exists()) {
                    f.createNewFile();
                }                  
                in = new FileInputStream(f);
                Properties props = new Properties();
                props.load(in);           
                 out = new FileOutputStream(f);
                 // Only selectedlanguage changes; every other entry loaded from the state file is
                 // written back.
                 props.setProperty("selectedlanguage", selectedlanguage);
                 props.store(out, null);     
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Streams are closed after each user, so a failure for one user is printed and the
                // loop continues with the next.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        try {
            in = new FileInputStream(new File(confFilePath));
            Properties serverProps = new Properties();
            serverProps.load(in);
            // The input is closed before the same file is reopened for writing, for the same
            // truncation reason as the per-user files.
            in.close();
            out = new FileOutputStream(new File(confFilePath));
            serverProps.setProperty("am.server.language",selectedlanguage.substring(0,2));
            // substring(3,5) needs at least five characters: "fr_FR" stores language "fr" and
            // country "FR".
            serverProps.setProperty("am.server.country",selectedlanguage.substring(3,5));
            serverProps.store(out, null);
            out.close(); 
        } catch (Exception exe) {
            exe.printStackTrace();
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String generateHash(String algorithm){
        String hashedVal = "appmanager";
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // Two independent random AES keys are generated: the first is fed with update and the
            // second with digest, so the hash covers both keys' bytes.
            keyGenerator.init(new SecureRandom());
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(keyGenerator.generateKey().getEncoded());
            byte[] hashInBytes = md.digest(keyGenerator.generateKey().getEncoded());
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lower-case hex digits, so SHA-256 yields a 64-character
            // string; an unknown algorithm name throws, and the fixed initial value is returned
            // instead.
            for (byte b : hashInBytes) {
                sb.append(String.format("%02x", b));
            }
            hashedVal = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Error while generating hash due to "+e.getMessage()); 
        }
        return hashedVal;
    }
    
    public static boolean isPasswordUpdatedforTrialUser() {
        ResultSet rs=null;
        try
        {
            // Two modes selected by a global flag: password history count when the flag is set,
            // otherwise a login check against the default credentials.
            if(DBUtil.getGlobalConfigValueasBoolean("am.aws.appmanager.isEC2"))
            {
                // Counts history rows for user id 1; more than one row means the password was
                // changed, so 2 gives true and 1 gives false.
                rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(USERID) FROM AM_UserPasswordHistory WHERE USERID="+1);
                if(rs.next())
                {
                    int historyCount=rs.getInt(1);
                    return historyCount>1;
                }
                return false;
            }
            else
            {
                // Returns true exactly when the default credentials no longer authenticate.
                if(!UserCreationUtil.authenticateUserPassword("admin", "admin"))
                {
                    return true;
                }
                return false;
            }
                    
        } catch (Exception e)
        {
            AMLog.debug("AppManagerUtil :: isPasswordUpdatedforTrialUser() :: Exception occured while checking password history for default user account. Error Message: "+e.getMessage());
            e.printStackTrace();
            // Any failure reports the password as not updated.
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public static boolean isDaysCrossedFromInstallation(int noOfDays) {
        ResultSet rs=null;
        try
        {
            long installedTime=0;
            long currentTime=0;
            int noOfDaysFromInstallation=0;

            // The install time is stored as epoch milliseconds; an empty or missing value makes
            // the check return false.
            String value = DBUtil.getGlobalConfigValue("servicepack11600.installtime");
            if(StringUtils.isEmpty(value))
            {
                return false;
            }
            
            installedTime=Long.parseLong(value);
            currentTime=System.currentTimeMillis();
             // toDays truncates: an install 10.5 days ago counts as 10 days, so noOfDays 10
             // returns true and 11 returns false.
             noOfDaysFromInstallation=(int) TimeUnit.MILLISECONDS
                .toDays(currentTime - installedTime);
             AMLog.info("SessionFilter::isDaysCrossedFromInstallation -> InstallationTime : "+ installedTime +" CurrentTime : " + currentTime + " NoOfDaysFromInstallation : " +noOfDaysFromInstallation);
            if (noOfDaysFromInstallation < noOfDays) 
            {
                return false;
            }
            
            return true;
        }
        catch(Exception e)
        {
            // A non-numeric install time ends here and returns false.
            e.printStackTrace();
            AMLog.debug("SessionFilter::isDaysCrossedFromInstallation -> Something went wrong "+ e.getMessage());            
            return false;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
    * Builds the category view of the child monitor services, in the configured order, for the given parent monitor type.
    * 
    * @param childServiceDetails The child service rows (type, count and parent type).
    * @param selectedNetwork The selected network, may be null.
    * @param parentMonitorType The type of the parent monitor for which the child services are to be retrieved.
    * @return A comma separated HTML string of the child services with their counts, or an empty string.
    */
    public static String getViewForChildServices(Object childServiceDetails, String selectedNetwork,String parentMonitorType) {
        if(childServiceDetails!=null && parentMonitorType != null) {
            // Unknown parent types give a null order list, and the method then returns an empty
            // string.
            List<String> childmonitorTypesInOrder = getChildMonitorListInOrder(parentMonitorType);
            if(childmonitorTypesInOrder != null) {
                // Each output slot corresponds to a type's position in the configured order, so
                // the result follows that order whatever order the input rows arrive in.
                String[] resourceTypesInOrder = new String[childmonitorTypesInOrder.size()];
                // childServiceDetails must be an ArrayList of ArrayList<String>; this cast happens
                // outside the per-row try, so a different type throws to the caller. Within a row,
                // index 0 is the type, 2 the count and 6 the parent type.
                for(ArrayList<String> child: (ArrayList<ArrayList<String>>) childServiceDetails) {
                    try{
                        StringBuilder childHtml = new StringBuilder();
                        // A null count is shown as "0", which renders the name without a link.
                        String count = child.get(2) != null ? child.get(2) : "0";
                        String childMonitorType = child.get(0);
                        String parentType = child.get(6);
                        if(childMonitorType != null && parentMonitorType.equals(parentType)) {
                            childHtml.append(getChildHyperlinkAndCount(count, selectedNetwork, childMonitorType, parentMonitorType));
                        }
                        // Rows whose type is not in the configured order are dropped; a later row
                        // of the same type overwrites an earlier one.
                        int indexOfService = childmonitorTypesInOrder.indexOf(childMonitorType);
                        if(indexOfService >= 0) {
                            resourceTypesInOrder[indexOfService] = childHtml.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Configured types with no row stay null and are skipped: with order [A,B,C] and
                // rows for C then A, the result is "A-entry, C-entry".
                return String.join(", ", Arrays.stream(resourceTypesInOrder).filter(s -> s != null).toArray(String[]::new));
            }
        } else {
            AMLog.debug("CloudApps::Category view::Null value recieved::parentMonitorType="+parentMonitorType+"::childServiceDetails="+childServiceDetails+"::selectedNetwork="+selectedNetwork);
        }
        return "";
    }
    private static String getChildHyperlinkAndCount(String count, String selectedNetwork, String childMonitorType, String parentMonitorType){
        StringBuilder childHtml= new StringBuilder();
        try{
            // Only a non-zero count gets a link; count is compared as text, so "0" is unlinked and
            // any other text is linked.
            if(!"0".equals(count)){
                // The link opens the resource-type list for the child type, adding selectedNetwork
                // when one was given, and the whole URL is HTML-attribute encoded before going
                // into href.
                String hrefLink = "/showresource.do?method=showResourceTypes&direct=true&network="+childMonitorType+"&detailspage=true";
                if(selectedNetwork!=null){
                    hrefLink+="&selectedNetwork="+selectedNetwork;
                }
                childHtml.append("<a class=\"ResourceName\" href=\""+AMSecurityUtil.encodeHTMLAttribute(hrefLink)+"\">");
            }
            childHtml.append(getDisplayNameForService(parentMonitorType, childMonitorType));
            if(!"0".equals(count)){
                childHtml.append("</a>");
            }
            // For count "3" the result is the linked display name followed by " [3]"; for "0" it
            // is the plain name followed by " [0]".
            childHtml.append(" ["+count+"]");
        }catch(Exception e){
            e.printStackTrace();
        }
        return childHtml.toString();
    }
    private static List<String> getChildMonitorListInOrder(String parentMonitorType){
        try{
            if("Amazon".equals(parentMonitorType)){
                // The key iteration order of each map becomes the display order of the category
                // view; a new copy is returned each time so callers cannot change the map.
                return new ArrayList<>(Constants.AMAZON_CATEGORYVIEW_ORDER.keySet());
            }else if("OracleCloud".equals(parentMonitorType)){
                return new ArrayList<>(Constants.OCI_CATEGORYVIEW_ORDER.keySet());
            }else if("MicrosoftAzure".equals(parentMonitorType)){
                return new ArrayList<>(Constants.AZURE_CATEGORYVIEW_ORDER.keySet());
            }else if("GoogleCloudPlatform".equals(parentMonitorType)){
                return new ArrayList<>(Constants.GCP_CATEGORYVIEW_ORDER.keySet());
            }else if("Office365".equals(parentMonitorType)){
                return new ArrayList<>(Constants.O365_CATEGORYVIEW_ORDER.keySet());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    private static String getDisplayNameForService(String parentMonitorType, String childMonitorType){
        String displayName=null;
        if("Amazon".equals(parentMonitorType)){
            // For the first parent type the map value is used directly as the display name; for
            // the other four it is treated as a resource key and resolved through
            // FormatUtil.getString.
            displayName=Constants.AMAZON_CATEGORYVIEW_ORDER.get(childMonitorType);
        }else if("OracleCloud".equals(parentMonitorType)){
            displayName=FormatUtil.getString(Constants.OCI_CATEGORYVIEW_ORDER.get(childMonitorType));
        }else if("MicrosoftAzure".equals(parentMonitorType)){
            displayName=FormatUtil.getString(Constants.AZURE_CATEGORYVIEW_ORDER.get(childMonitorType));
        }else if("GoogleCloudPlatform".equals(parentMonitorType)){
            displayName=FormatUtil.getString(Constants.GCP_CATEGORYVIEW_ORDER.get(childMonitorType));
        }else if("Office365".equals(parentMonitorType)){
            displayName=FormatUtil.getString(Constants.O365_CATEGORYVIEW_ORDER.get(childMonitorType));
        }
        if(displayName!=null){
            return displayName;
        }
        // Falls back to the raw type name when no display name is found.
        return childMonitorType;
    }

    public static boolean isWindows() {
        // Lower-casing with Locale.ENGLISH avoids locale-specific case rules (such as the Turkish
        // dotless i) that could make the substring check fail.
        return System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") != -1;
    }

    public static boolean isValidURL(String urladdress) {
        try {
            URL url = new URL(urladdress);
            url.toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException e) {
            AMLog.debug("AppManagerUtil : Invalid URL Address");
            return false;
        }
    }
    public static boolean isValidJSON(String data) {
        try {
            // Only JSON object text passes; an array such as "[1]" throws JSONException and
            // returns false.
            new JSONObject(data);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            AMLog.debug("AppManagerUtil : Invalid json object"+e.getMessage());
            return false;
        }
    }
    public static String getAPMBuildNumber() {
        try {
            if (currentAPMBuildNumber == null) {
                Properties aboutProps = new Properties();
                aboutProps = new Properties();
                // The path is relative to the process working directory, so this works only when
                // the server runs from a directory next to conf.
                try (FileInputStream aboutIn = new FileInputStream(".." + File.separator + "conf" + File.separator + "About.properties")) {
                    aboutProps.load(aboutIn);
                }
                currentAPMBuildNumber = aboutProps.getProperty("product.build.number");
            }
        } catch (Exception ex) {
            StartUtil.printStr("AppManagerUtil :: getAPMBuildNumber() :: Exception occurred while fetching APM Build Number. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return currentAPMBuildNumber;
    }
    
    public static String getAPMBuildNumberForOEM() {
        try {
            if (currentAPMBuildNumber == null) {
                Properties aboutProps;
                aboutProps = new Properties();
                // Prefers webnms.rootdir as the base so the file is found regardless of the
                // working directory; falls back to the same relative path as getAPMBuildNumber.
                if (System.getProperty("webnms.rootdir") != null) {
                    try (FileInputStream aboutIn = new FileInputStream(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "About.properties")) {
                        aboutProps.load(aboutIn);
                    }
                } else {
                    try (FileInputStream aboutIn = new FileInputStream(".." + File.separator + "conf" + File.separator + "About.properties")) {
                        aboutProps.load(aboutIn);
                    }
                }
                currentAPMBuildNumber = aboutProps.getProperty("product.build.number");
            }
        } catch (Exception ex) {
            StartUtil.printStr("AppManagerUtil :: getAPMBuildNumberForOEM() :: Exception occurred while fetching APM Build Number. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return currentAPMBuildNumber;
    }
    
    public static String getAPMInstallationCountry() {
        try {
            // Derived from the JVM default locale, not from any stored setting: a default of en_US
            // gives "United States", and a locale with no country gives an empty string.
            return Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        } catch (Exception ex) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: getAPMInstallationCountry() :: Exception occured while getting APM Installation Country Name. Error Message: " + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This method sends the license details to the configured mail address
     */
    public static void sendLicenseExpiryNotificationEmail() {
        try {
            // Mail is sent only on an admin server or the professional edition, and only when the
            // mailserverconfigured flag is set.
            if ((EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition()) && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
                String smtpMailId = Constants.EMAIL_ADDRESS;
                String toMailId = getToEMailAddressForLicenseExpiry();
                // If no usable recipient is found, the mail goes to the sender address itself.
                if (!SecurityUtil.isValid(toMailId)) {
                    toMailId = smtpMailId;
                }
                StringBuffer ccMailId = new StringBuffer();
                // The sender is always copied; the support address is appended after a comma when
                // the support-notification flag is on.
                ccMailId.append(smtpMailId);
                if (DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notify.product.support.enabled")) {
                    ccMailId.append(",").append(UserUtil.getSupportMailID());
                }
                String mailSubject = FormatUtil.getString("am.webclient.license.expiry.notification.mail.subject.text", new String[] {OEMUtil.getOEMString("product.name")});
                String mailContent = getMailContentForLicenseExpiry();
                SmtpEMailer mailer;
                mailer = new SmtpEMailer(smtpMailId, toMailId, ccMailId.toString(), mailSubject);
                mailer.sendMessage("", null, true, mailContent, 0, null);
                AMLog.logLicenseRegisterInfo("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: License expiry notification mail send to configured Email Id.");
            } else {
                AMLog.logLicenseRegisterInfo("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: Mail server details was not configured so unable to send License expiry notification mail.");
            }
        } catch (Exception e) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: Exception occured while sending the license expiry notification mail. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This methods returns the "To" Address where the license related mail to be sent
     *
     * @return toMailId
     */
    public static String getToEMailAddressForLicenseExpiry() {
        String toMailId = null;
        try {
            String smtpMailId = Constants.EMAIL_ADDRESS;                                                    
            String superAdminMailId = Constants.ADMIN_EMAIL_ADDRESS;                                                
            FreeEditionDetails licenseDetail = FreeEditionDetails.getFreeEditionDetails();
            String primaryContactMailId = licenseDetail.getPrimaryContact();                        
            String secondaryContactMailId = licenseDetail.getSecondaryContact();                    

            // A contact address is kept only if it passes both validity checks; otherwise it is
            // blanked so the fallback chain below skips it.
            primaryContactMailId = (SecurityUtil.isValid(primaryContactMailId) && licenseDetail.isValidContactMailId(primaryContactMailId)) ? primaryContactMailId : "";
            secondaryContactMailId = (SecurityUtil.isValid(secondaryContactMailId) && licenseDetail.isValidContactMailId(secondaryContactMailId)) ? secondaryContactMailId : "";
            
            // The setting holds either one of the four NOTIFYMAILID names or the numeric id of an
            // e-mail action profile.
            String notifyEmailAddress = DBUtil.getGlobalConfigValue("am.license.expiry.mail.address");
            String smtpMailIdValue = FreeEditionDetails.NOTIFYMAILID.SMTPMailId.toString();                             
            String superAdminMailIdValue = FreeEditionDetails.NOTIFYMAILID.SuperAdminMailId.toString();                 
            String primaryContactMailIdValue = FreeEditionDetails.NOTIFYMAILID.LicensePrimaryContact.toString();        
            String secondaryContactMailIdValue = FreeEditionDetails.NOTIFYMAILID.LicenseSecondaryContact.toString();    
            
            Boolean isSuperAdminMailValid = SecurityUtil.isValid(superAdminMailId);

            try {
                if (SecurityUtil.isValid(notifyEmailAddress)) {
                    // Only a value that is not one of the four names is parsed as an action
                    // profile id; a non-numeric value throws NumberFormatException, which is
                    // caught and leaves no recipient.
                    if (!(primaryContactMailIdValue.equalsIgnoreCase(notifyEmailAddress) || 
                            secondaryContactMailIdValue.equalsIgnoreCase(notifyEmailAddress) || 
                            smtpMailIdValue.equalsIgnoreCase(notifyEmailAddress) || 
                            superAdminMailIdValue.equalsIgnoreCase(notifyEmailAddress)
                        )) {
                        Properties props = ActionProfile.getEMailActionProfile(Long.valueOf(notifyEmailAddress));
                        // The profile's TOADDRESS becomes the recipient only when the profile
                        // exists and defines that key.
                        if (!(props.isEmpty()) && props.containsKey("TOADDRESS")) {
                            toMailId = props.getProperty("TOADDRESS", null);
                        }
                    }
                }
            } catch (Exception ex) {
                toMailId = null;
                ex.printStackTrace();
            }
            Boolean isValidToMailId = SecurityUtil.isValid(toMailId);
            // Without a valid profile address, a named setting chooses its matching address
            // directly; with no usable setting the chain falls through to primary contact,
            // secondary contact, super admin and finally the SMTP sender. Example: an empty
            // setting with a valid primary contact yields the primary contact.
            if (!(isValidToMailId) && primaryContactMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                toMailId = primaryContactMailId;
            } else if (!(isValidToMailId) && secondaryContactMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                toMailId = secondaryContactMailId;
            } else if (!(isValidToMailId) && superAdminMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                toMailId = superAdminMailId;
            } else if (!(isValidToMailId) && smtpMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                toMailId = smtpMailId;
            } else if (!(isValidToMailId) && SecurityUtil.isValid(primaryContactMailId)) {
                toMailId = primaryContactMailId;
            } else if (!(isValidToMailId) && SecurityUtil.isValid(secondaryContactMailId)) {
                toMailId = secondaryContactMailId;
            } else if (!(isValidToMailId) && isSuperAdminMailValid) {
                toMailId = superAdminMailId;
            } else if (!(isValidToMailId)) {
                toMailId = smtpMailId;
            }
        } catch (Exception e) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: getToEMailAddressForLicenseExpiry() :: Exception occured while getting To EMail Address for the license expiry notification mail. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return toMailId;
    }

    /**
     * Returns the body of the license expiry notification mail
     * 
     * @return mail content as HTML
     */
    public static String getMailContentForLicenseExpiry() {
        StringBuffer str = new StringBuffer();
        try {
            // Makes sure the server URL used in the mail links has been filled in before it is
            // read.
            if (!(SecurityUtil.isValid(Constants.apmUrlToSendRequest))) {
                Constants.getApmUrl();
            }
            String productURL = Constants.apmUrlToSendRequest;

            StringBuffer contactDetails = new StringBuffer();
            String supportMailId = UserUtil.getSupportMailID();                       
            String salesMailId = OEMUtil.getOEMString("product.sales.mailid");
            String salesSite = FormatUtil.getStringEn("am.webclient.mail.purchase.link");
            String contactNumber = OEMUtil.getOEMString("product.tollfree.number");
                        
            FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
            fd.isLicenseExpired = null;

            String userName = fd.getUserName();
            // A license whose expiry date is the text "never" is treated as perpetual, and its AMS
            // period is checked instead of a license expiry.
            Boolean isPerpetualUser = "never".equals(fd.getDateOfLicenseExpiry());
            Long amsExpiryDays = fd.getAMSExpiryDate();
            Boolean isAMSExpired = (amsExpiryDays < 0); 
            Boolean isLicenseExpired = fd.isLicenseExpired();
            Long licenseExpiryDays = fd.getExpiryDate();
            
            String username = fd.getUserName();
            String userType = fd.getUserType();                           
            // True for user type T, and for user type F unless the user name equals
            // "EvaluationUser" ignoring case; every other type counts as not evaluation.
            Boolean isEvalUser = ("T".equals(userType) || ("F".equals(userType) && ("Evaluation User".equalsIgnoreCase(username) || !"EvaluationUser".equalsIgnoreCase(username))));   
            // A monitor count of -1 never counts as exceeding the free-edition limit.
            Boolean isMonitorLimitExceeded = (Constants.getNoofMonitors_withoutnatives() != -1 && Constants.getNoofMonitors_withoutnatives() > fd.getFreeEditionMonitorLimit());

            String applyLicenseURL = FormatUtil.getString("am.webclient.mail.apply.license.url");
            String compareProductURL = FormatUtil.getString("am.webclient.mail.product.compare.link");

            // The contact block is built once and appended at the end of every mail variant.
            contactDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b><br><ul><li>");
            // The purchase-site line is added only for evaluation users.
            if(isEvalUser) {
                contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.purchase.site.text")).append(" <a href=\"").append(salesSite).append("\" target=\"_top\">").append("CalvoDex store").append("</a></li><li>");
            }
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.sales.text")).append(" <a href=\"mailto:").append(salesMailId).append("\" target=\"_top\">").append(salesMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" <a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" <a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>").append(" - ").append(UserUtil.getIVROptions()).append("</li></ul>");
            
            String disbleMessage = FormatUtil.getString("am.webclient.license.expiry.mail.disable.text", new String[] {productURL, OEMUtil.getOEMString("product.name")});

            // Branch order decides the mail: perpetual with AMS expired falls through to the
            // details table below; perpetual with AMS still valid and all evaluation cases return
            // early without the table; other licenses get an expired, days-left or expires-today
            // text followed by the table.
            if (isPerpetualUser && isAMSExpired) {
                str.append(FormatUtil.getString("am.webclient.ams.expired.mail.content.text", new String[] {userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
            } else if (isPerpetualUser) {
                str.append(FormatUtil.getString("am.webclient.ams.expiry.mail.content.text", new String[] {userName, productURL, OEMUtil.getOEMString("product.name"), String.valueOf(amsExpiryDays), applyLicenseURL}));
                str.append(contactDetails.toString());
                str.append(disbleMessage);
                return str.toString();
            }
            else if (isEvalUser && isLicenseExpired) {
                if(!isMonitorLimitExceeded) {
                    str.append(FormatUtil.getString("am.webclient.license.trail.expired.mail.content.text.alt", new String[] {productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                    str.append(contactDetails.toString());
                    str.append(disbleMessage);
                    return str.toString();
                } else {
                    str.append(FormatUtil.getString("am.webclient.license.trail.expired.mail.content.text", new String[] {productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                    str.append(contactDetails.toString());
                    str.append(disbleMessage);
                    return str.toString();
                }
            }
            else if (isEvalUser) {
                // A positive day count names the remaining days; zero or less uses the
                // expires-today text.
                if (licenseExpiryDays > 0) {
                    str.append(FormatUtil.getString("am.webclient.license.trail.expiry.notification.mail.content.text", new String[] {productURL, OEMUtil.getOEMString("product.name"), String.valueOf(licenseExpiryDays), applyLicenseURL, compareProductURL}));
                } else {
                    str.append(FormatUtil.getString("am.webclient.license.trail.expiry.today.notification.mail.content.text", new String[] {productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                }
                str.append(contactDetails.toString());
                str.append(disbleMessage);
                return str.toString();
            }
            else if (isLicenseExpired) {
                if(!isMonitorLimitExceeded) {
                    str.append(FormatUtil.getString("am.webclient.license.expired.mail.content.text.alt", new String[] {userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                } else {
                    str.append(FormatUtil.getString("am.webclient.license.expired.mail.content.text", new String[] {userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                }
            }
            else if (licenseExpiryDays > 0) {
                str.append(FormatUtil.getString("am.webclient.license.expiry.notification.mail.content.text", new String[] {userName, productURL, OEMUtil.getOEMString("product.name"), String.valueOf(licenseExpiryDays), applyLicenseURL}));
            }
            else {
                str.append(FormatUtil.getString("am.webclient.license.expiry.today.notification.mail.content.text", new String[] {userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
            }


            int monitorPermittedCount = fd.getNumberOfMonitorsPermitted();
            // A permitted count of -1 is shown as "unlimited"; the same rule applies to the user
            // count below.
            String monitorCount = (monitorPermittedCount == -1 ? "unlimited" : String.valueOf(monitorPermittedCount));

            int userPermittedCount = fd.getNumberOfUsersPermitted();
            String companyName = FreeEditionDetails.getFreeEditionDetails().getCompanyName();
            String currentBuildnumber = getAPMBuildNumber();                                           

            String userCount = (userPermittedCount == -1 ? "unlimited" : String.valueOf(userPermittedCount));
            // T is shown as evaluation, R as registered, and any other type as free edition.
            String userTypeDetail = "T".equals(userType) ? FormatUtil.getString("am.webclient.licensetype.evaluation") : 
                ("R".equals(userType) ? FormatUtil.getString("am.webclient.licensetype.registered") : FormatUtil.getString("am.webclient.licensetype.freeedition"));
            // Free-edition licenses show a fixed "License Expired" text; perpetual licenses show
            // the AMS expiry date, and others the license expiry date.
            String expiryDate = ("F".equals(userType) ? "License Expired" : (isPerpetualUser ? fd.getDateOfAMSExpiry() : fd.getDateOfLicenseExpiry()));
            String expiryDateContent = (isPerpetualUser ? "AMS " + FormatUtil.getString("am.webclient.sslcert.expirydate") : FormatUtil.getString("am.webclient.sslcert.expirydate"));

            String htmlForLeftColumn = "<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;width:66%;\">";
            // Each table row is made of three cells, label, colon and value, so every row is
            // htmlForLeftColumn + label + htmlForRightColumn + value + "<br></td></tr>".
            String htmlForRightColumn = "<br></td><td style=\"padding:0; border-top:1px solid #EBEBEB; text-align:center;width:9%;\">:<br></td><td style=\"padding:0 10px;border-top:1px solid #EBEBEB; width:25%;\">";

            str.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"80%\" style=\"font-weight:bold; border-radius:5px; border:2px solid #858585;margin:40px auto 30px; color:#626262; line-height:25px;\"><tbody>");
            str.append("<tr style=\"background-color:#424f56;\"><td style=\"padding:0 20px; border-top:1px solid #EBEBEB; border:none; \" colspan=\"3\"><div style=\"color:#FFF; \">").append(FormatUtil.getString("am.webclient.deletemonitor.licensedetails.text")).append("<br></div></td></tr>");
            str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.supporttab.registercomapany.text")).append(htmlForRightColumn).append(companyName).append("<br></td></tr>");
            str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.support.licensetype.heading")).append(htmlForRightColumn).append(userTypeDetail).append("<br></td></tr>");
            str.append(htmlForLeftColumn).append(FormatUtil.getString("it360.support.license.details.productVersion")).append(htmlForRightColumn).append(currentBuildnumber).append("<br></td></tr>");
            str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.support.supporttype.heading")).append(htmlForRightColumn).append(fd.getSupportType()).append("<br></td></tr>");
            str.append(htmlForLeftColumn).append(expiryDateContent).append(htmlForRightColumn).append(expiryDate).append("<br></td></tr>");
            str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.licenseinfo.licensed")).append("&nbsp;: ").append(FormatUtil.getString("am.webclient.support.systeminformation.monitorcount")).append(htmlForRightColumn).append(monitorCount).append("<br></td></tr>");
            str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.licenseinfo.licensed")).append("&nbsp;: ").append(FormatUtil.getString("am.webclient.oracle.numberofusers")).append(htmlForRightColumn).append(userCount).append("<br></td></tr>");
            str.append("</tbody></table>");

            List<String> addonEnabledModule = fd.getAddonEnabledModules();
            // The add-on table is added only when at least one add-on module is enabled.
            if (!addonEnabledModule.isEmpty()) {
                str.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"50%\" style=\"font-weight:bold; border-radius:5px;border:2px solid #858585;margin:40px auto 30px;color:#626262;line-height:25px;\"><tbody>");
                str.append("<tr style=\"background-color : #424f56;\"><td style=\"padding:0 20px;border-top:1px solid #EBEBEB; border:none;\"colspan=\"3\"><div style=\"color:#FFF;\">").append(FormatUtil.getString("am.webclient.support.addon.purchased.heading")).append("<br></div></td></tr>");
                for (String moduleName : addonEnabledModule) {
                    str.append("<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;width:66%;\">").append(moduleName).append("<br></td></tr>");
                }
                str.append("</tbody></table>");
            }
            str.append(contactDetails.toString());
            str.append(disbleMessage);
        }
        catch (Exception ex) {
            AMLog.logLicenseRegisterErr("AppManagerUtil :: getMailContentForLicenseExpiry() :: Exception occured while getting the mail content for license expiry notification mail. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } 
        // On an exception, whatever was appended before the failure is returned, which can be
        // partial HTML or empty.
        return str.toString();
    }

    /**
     * Send the notification when the user reaches the permitted monitor limit in their license
     * 
     */
    public static void sendMonitorLimitRelatedNotifications(Properties monitorLimitReachedStatus, Properties monitorLimitExceededStatus) {
        // Delegates with forceNotify false, so an already-recorded notification is not sent again.
        sendMonitorLimitRelatedNotifications(monitorLimitReachedStatus, monitorLimitExceededStatus, false);
    }

    /**
     * Send the notification when the user reaches the permitted monitor limit in their license
     * 
     */
    public static void sendMonitorLimitRelatedNotifications(Properties monitorLimitReachedStatus, Properties monitorLimitExceededStatus, boolean forceNotify) {
        try {
            Boolean notificationStatus = false;
            // Values are read through String.valueOf, so a Boolean or a String "true" both work; a
            // missing key becomes "null" and counts as false.
            Boolean isMonitorLimitReached = Boolean.valueOf(String.valueOf(monitorLimitReachedStatus.get("hasReachedLimit")));
            Boolean isMonitorLimitExceeded = Boolean.valueOf(String.valueOf(monitorLimitExceededStatus.get("hasReachedLimit")));
            String keyForMonitorLimitReachedNotification = "am.inapp.notification.monitor.limit.reached";
            String keyForMonitorLimitExceededNotification = "am.inapp.notification.monitor.limit.exceeded";

            // When the count is below both thresholds, both markers are removed, so the next time
            // a threshold is crossed it notifies again.
            if(!isMonitorLimitReached && !isMonitorLimitExceeded){
                DBUtil.deleteGlobalConfigValue(keyForMonitorLimitReachedNotification);
                DBUtil.deleteGlobalConfigValue(keyForMonitorLimitExceededNotification);
            } else {
                String title = null;
                String content = null;
                String url = null;
                String imagePath = null;
                InAppNotificationCode notificationCode = null;
                String notificationKey = null;
                List<String> userRoles = new ArrayList<>();

                //If monitor limit is exceeded .. Notify only if its not been notified earlier. .. delete monitor limit reached config value in order to notify again when we downgrade from exceeded to reached later ..    
                if(isMonitorLimitExceeded){
                    title = FormatUtil.getString("am.webclient.inapp.notification.monitor.exceeded.title");
                    content = "am.webclient.inapp.notification.monitor.exceeded.content";
                    url = FormatUtil.getString("am.webclient.inapp.notification.monitor.view.url");
                    imagePath = "/images/console_cricitical.gif";
                    notificationKey = keyForMonitorLimitExceededNotification;
                    DBUtil.deleteGlobalConfigValue(keyForMonitorLimitReachedNotification);
                } else if(isMonitorLimitReached){
                    // The reached-limit texts are filled from the status properties
                    // limitPercentile, existingMonitorCount and monLimitForCurrentLicense.
                    title = FormatUtil.getString("am.webclient.inapp.notification.monitor.limit.title", new String[] {String.valueOf(monitorLimitReachedStatus.get("limitPercentile"))});
                    content = FormatUtil.getString("am.webclient.inapp.notification.monitor.limit.content", new String[] {String.valueOf(monitorLimitReachedStatus.get("limitPercentile")), String.valueOf(monitorLimitReachedStatus.get("existingMonitorCount")), String.valueOf(monitorLimitReachedStatus.get("monLimitForCurrentLicense"))});
                    url = FormatUtil.getString("am.webclient.inapp.notification.monitor.view.url");
                    imagePath = "/images/console_warning.gif";
                    notificationKey = keyForMonitorLimitReachedNotification;
                    DBUtil.deleteGlobalConfigValue(keyForMonitorLimitExceededNotification);
                }

                // Sends only when the marker for this state is absent, unless forceNotify is set.
                if(!DBUtil.hasGlobalConfigValue(notificationKey) || forceNotify){
                    // Recipients are selected by role: administrators and enterprise
                    // administrators.
                    userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
                    userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());

                    // The same notification code is used for both the reached and the exceeded
                    // case; only title, content, URL and image differ.
                    notificationCode = InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION;
                    InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
                    monitorLimitNotification.setTitle(title);
                    monitorLimitNotification.setContent(content);
                    monitorLimitNotification.setUrl(url);
                    monitorLimitNotification.setImagePath(imagePath);
                    notificationStatus = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.GENERAL, monitorLimitNotification, userRoles, 0L);
                    // The result of notifyAPM is stored under the marker key, and the
                    // hasGlobalConfigValue check above consults that key on later calls.
                    DBUtil.insertOrUpdateGlobalConfigValue(notificationKey, String.valueOf(notificationStatus));
                }
            }
        } catch (Exception exception) {
            AMLog.debug("AppManagerUtil :: sendMonitorLimitRelatedNotifications() :: Error while sending License related InApp Notifications :: Error message - " + exception.getMessage());
            exception.printStackTrace();
        }
    } 

    //Only for plugin with registered license: the stored config value decides if present, otherwise Premium support or fewer than 500 permitted monitors
    public static boolean isEBSCustomer() {
        boolean isEBSCustomer = false;
        FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
        try {
            if (!PluginUtil.isPlugin()) {
                return isEBSCustomer;
            }

            // A user type other than R returns false; a null user type throws, and the catch
            // leaves the result false.
            if(!FreeEditionDetails.getFreeEditionDetails().getUserType().equals("R")){
                return isEBSCustomer;
            }

            // Without a stored override, permitted monitors and support type decide: 250 permitted
            // gives true, 1000 with Premium support gives true, and 1000 with another support type
            // gives false.
            if(!DBUtil.hasGlobalConfigValue("am.license.support.ebs")) {
                int monitorsCount = getNumberOfMonitorsPermitted(fd);
                if(monitorsCount < 500 || 
                        FreeEditionDetails.SUPPORTTYPE.Premium.name().equals(fd.getSupportType())) {
                    isEBSCustomer = true;
                }
            } else {
                // When the key exists, its stored boolean is returned as is, whatever the license
                // details say.
                return DBUtil.getGlobalConfigValueasBoolean("am.license.support.ebs");
            }
        } catch (Exception exp) {
            AMLog.debug("AppManagerUtil :: isEBSCustomer() :: Error in fetching : " + exp.getMessage());
            exp.printStackTrace();
        }
    
        return isEBSCustomer;
    }
    
    private static int getNumberOfMonitorsPermitted(FreeEditionDetails fd) {
        int monitorsCount = 0;
    
        try {
            // A failure is logged and 0 is returned, which is below 500, so isEBSCustomer then
            // reports true.
            monitorsCount = fd.getNumberOfMonitorsPermitted();
        } catch (Exception exp) {
            AMLog.debug("AppManagerUtil :: Error fetching Monitors count from license due to this error: " + exp.getMessage());
        }
    
        return monitorsCount;
    }
    
    /**
     * Sends a GET or PUT request to the given URL.
     * 
     * @param url
     * @param httpMethod
     * @param timeoutInSecs
     * @param headers
     * @return the response, or null for other methods or on error
     */
    public static HTTPResponse getResponseForURL(String url, String httpMethod, int timeoutInSecs, NVPair[] headers) {
        URI uri = null;
        HTTPResponse httpResponse = null;
        try {
            uri = new URI(url);
            HTTPConnection httpConnection = new HTTPConnection(uri);
            // The timeout is given in seconds and converted to milliseconds: 30 becomes 30000.
            httpConnection.setTimeout(timeoutInSecs * 1000);
            if (headers != null) {
                // The headers are set as connection defaults, so they are sent with the request
                // made below.
                httpConnection.setDefaultHeaders(headers);
            }

            // The method name is matched ignoring case; any method other than GET or PUT makes no
            // request and returns null.
            if ("GET".equalsIgnoreCase(httpMethod)) {
                httpResponse = httpConnection.Get(uri.getPathAndQuery());
            } else if ("PUT".equalsIgnoreCase(httpMethod)) {
                // PUT is sent with an empty body; getPathAndQuery keeps the query string of the
                // original URL in both cases.
                httpResponse = httpConnection.Put(uri.getPathAndQuery(), "");
            }
        } catch (Exception e) {
            StartUtil.printStr("AppManagerUtil::getResponseForURL::Error while connecting to the URL::Method::" + httpMethod + ". Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return httpResponse;
    }

    public static void logMonitorAdditon(HttpServletRequest request, String resourceId) {
        // Overloads funnel into logMOaddition, using "-1" for a missing parent id or type.
        String userName = DBUtil.getUserName(request);
        logMonitorAdditon(resourceId, userName);
    }

    public static void logMonitorAdditon(HttpServletRequest request, String resourceId, String type) {
        String userName = DBUtil.getUserName(request);
        logMOaddition(resourceId, "-1", userName, type);
    }

    public static void logMonitorAdditon(String resourceid, String userName) {
        logMOAddition(resourceid, "-1", userName);
    }

    public static void logChildMOAddition(String resourceid, String parentid) {
        // Child monitors created by the system are logged as done by "System Operation".
        logMOAddition(resourceid, parentid, "System Operation");
    }

    public static void logMOAddition(String resourceid, String parentid, String userName) {
            logMOaddition(resourceid, parentid, userName, "-1");
        }
    
    public static void logMOaddition(String resourceid, String parentid, String userName, String type) {
        try {
            StringBuilder info = new StringBuilder("");
            String separator   = "  |  ";
            // A top-level addition logs a "being created by" line and then the details, each on
            // its own line.
            if(parentid == null || parentid.equals("-1")) {
                separator   = System.lineSeparator();
                AMLog.logMOAddition("The resourceid " + resourceid + " is being created by " + userName);
                getResidDetails(resourceid, separator, info, type);
                AMLog.logMOAddition(info);
            }
            else {
                // A child addition is logged as one line using " | " separators, followed by the
                // parent's id, name and type; if the parent details are not found, nothing is
                // logged.
                HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(parentid, 1);
                if (parentinfo == null) {
                    return;
                }
                // The returned type is the one resolved from the database when the caller passed
                // "-1", so the filter below compares the actual stored type.
                type = getResidDetails(resourceid, separator, info, type);
                /* VMWare ESX/ESXi_DataStore Details_ROW child monitors are logged only when their parent is a VMWare ESX/ESXi host */
                if(!"VMWare ESX/ESXi_DataStore Details_ROW".equalsIgnoreCase(type) || parentinfo.get("TYPE").equals("VMWare ESX/ESXi")) {
                    info.append(separator + "Parent ID : " + parentinfo.get("RESOURCEID") + separator + "Parent Name : " + parentinfo.get("NAME") + separator + "Parent Type : " + parentinfo.get("TYPE"));
                    AMLog.logMOAddition(info.toString());
                }
            }
        }
        catch (Exception e) {
            AMLog.debug("AppManagerUtil :: Error while logging Monitors Deails" + e.getMessage());
            e.printStackTrace();
        }
    }
    public static String getResidDetails(String resid, String seperator, StringBuilder info, String type) {
        PreparedStatement ps     = null;
        ResultSet rs             = null;
        try {
            String query = "SELECT RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME FROM AM_ManagedObject where RESOURCEID = ?";
            ps  = AMConnectionPool.getPreparedStatement(query);
            // The id is parsed without trimming, so surrounding spaces make the lookup fail; the
            // error is logged and info is left unchanged.
            ps.setLong(1, Long.parseLong(resid));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // A null, empty or "-1" type is replaced with the stored TYPE; any other value
                // given by the caller is logged as is.
                if(type == null || type.equals("") || type.equals("-1")) {              
                    type = rs.getString("TYPE");
                }
                // Appends to the caller's builder rather than returning text, and the creation
                // time is formatted from its stored long value through FormatUtil.formatDT.
                info.append("Resource ID : " + resid + seperator + "Resource Name : " + rs.getString("RESOURCENAME") + seperator + "Resource type : " + type + seperator + "Display name : " + rs.getString("DISPLAYNAME") + seperator + "Creation time : " + FormatUtil.formatDT(String.valueOf(rs.getLong("CREATIONTIME"))));
            }
        }
        catch (Exception e) {
            AMLog.debug("AppManagerUtil :: Error fetching Monitors Deails for Logging:" + e.getMessage());
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Returns the type that was logged; with no matching row, the caller's type comes back
        // unchanged.
        return type;
    }
}
