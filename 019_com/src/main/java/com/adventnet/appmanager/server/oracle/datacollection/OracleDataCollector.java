/*
 * Runs discovery and polling for oracle monitors and turns their results into newline-separated
 * key=value text. callMain first holds back non-RAC polls until the secondary managed object
 * migration is done. It then asks CheckAuthentication for a connection and merged properties,
 * dispatches to the PDB, RAC or plain oracle monitoring class, and maps the error keys they return
 * onto script_*, custom_dc_error_* and error lines. CheckAuthentication also settles which
 * discovery filter regex applies, preferring a non-blank filter inherited from the parent monitor
 * and failing the check when the regex does not validate. Every poll that obtained a connection
 * closes it before returning.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.OracleUpdateMonitorUtil;
import com.adventnet.appmanager.server.framework.SecondaryMoMigration;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class OracleDataCollector implements CustomDCInf,DiscoveryInterface {
    public static HashMap lastCollectionData = new HashMap();
    public Connection connection = null;
    public DecimalFormat twoDecPer = new DecimalFormat("#.##");
    
    /**
     * Delegates discovery to PortDataCollector and converts its map to properties. Only when
     * availability is "1" are default values added for the oracle settings; any other availability
     * returns the converted result unchanged.
     */
    public Properties discover(Properties props){
    	HashMap hm = new PortDataCollector().discover(props);
		Properties toreturn=AgentUtil.getInstance().getDiscoveryResultAsProps(hm);
		
		if(toreturn.getProperty("availability").equals("1")){
			toreturn.setProperty("discoverPDB", "no");
			toreturn.setProperty("netmask", "255.255.255.0");
			toreturn.setProperty("oracleSocketTimeout", "300");
			toreturn.setProperty("oracleQueryTimeout", "60");
			toreturn.setProperty("allowEdit", "true");
			toreturn.setProperty("isCDB", "no");
			toreturn.setProperty("instance", "orcl");
			toreturn.setProperty("CredentialDetails", "nocm");
			toreturn.setProperty("cmValue", "-1");
		}		
		return toreturn;
    }

   
    
    
    /**
     * Monitor type prefixes whose secondary managed object migration has to finish before
     * polls of non-RAC oracle monitors are run.
     */
    static final String[] SECONDARYMO_MIGRATION_TYPE_PREFIXES = {
        "ORACLE-DB-server_",
        "OraclePDB_"
    };
    
    /**
     * Connection property that holds true when the discovery filter of the parent
     * monitor could not be read during the credential check. The poll is then held back.
     */
    private static final String PARENT_FILTER_UNREADABLE = "parentDiscoveryFilterUnreadable";
    
    /**
     * The early returns for an unfinished migration, a missing connection and an unreadable parent
     * filter all carry script_code=error plus a matching custom_dc_error pair. A caught exception
     * returns whatever lines were appended before it.
     */
    public String callMain(Properties props) {
        String resourceid = props.getProperty("resourceid");
        AMLog.logOracleMonitorDebug("[OracleDataCollector callMain] Inside Oracle Datacollector for Oracle ResourceID :" + resourceid);
        StringBuffer oracleData = new StringBuffer();
        
        // The type comes from Updating_RESOURCETYPE, then Adding_RESOURCETYPE, then RESOURCETYPE,
        // so a monitor being added or updated is judged by that type. An absent type gives "" and
        // counts as non-RAC.
        String pollingType = props.getProperty("Updating_RESOURCETYPE", props.getProperty("Adding_RESOURCETYPE", props.getProperty("RESOURCETYPE", "")));
        // RAC polls skip this check. For all other types the poll returns without opening a
        // connection until SecondaryMoMigration reports the migration done for the configured
        // types that match the prefixes.
        if(!("ORACLE-RAC").equals(pollingType) && !SecondaryMoMigration.isMigrationDone(SecondaryMoMigration.getConfiguredTypes(SECONDARYMO_MIGRATION_TYPE_PREFIXES))) {
            AMLog.logOracleMonitorDebug("[OracleDataCollector callMain] resourceid : " + resourceid + ", the secondary managed object migration has not finished, so this poll is held back");
            
            String migrationMessage = FormatUtil.getString("am.webclient.oracle.secondarymo.migration.inprogress");
            oracleData.append("script_message=" + migrationMessage + "\n");
            oracleData.append("script_code=error\n");
            oracleData.append("custom_dc_error_message=" + migrationMessage + "\n");
            oracleData.append("custom_dc_error_code=error\n");
            return oracleData.toString();
        }
        
        Connection connection = null;
        // The result holds the connection under "Connection" along with availability, error and
        // authentication. After a successful check it also holds all of the poll properties merged
        // in.
        Properties dcProps = CheckAuthentication(props);
        
        if(dcProps.get("Connection")!=null){
        	// The cast sits in a try, so a value of another type is logged and leaves connection
        	// null, which the branch below reports as a failed poll.
        	try {
				connection = (Connection) dcProps.get("Connection");
			}catch (Exception e) {
				AMLog.logOracleMonitorError("[OracleDataCollector callMain] resourceid :" + resourceid, e);
			}
        }
        
        if (connection == null) {
            AMLog.logOracleMonitorDebug("[OracleDataCollector callMain] no Connection made for resourceid " + resourceid);
            oracleData.append("script_availability=" + dcProps.getProperty("availability") + "\n");
            oracleData.append("script_message=" + dcProps.getProperty("error") + "\n");
            oracleData.append("script_code=error\n");
            oracleData.append("custom_dc_error_message=" + dcProps.getProperty("error") + "\n");
            oracleData.append("custom_dc_error_code=error\n");
            
            // The plain error line is added only for a failed authentication whose availability is
            // "0" or whose error names the Oracle Driver. String.valueOf turns a missing error
            // into "null" instead of throwing.
            if ("failed".equals(dcProps.get("authentication")) && ("0".equals(dcProps.get("availability")) || String.valueOf(dcProps.get("error")).contains("Oracle Driver"))){
                oracleData.append("error=" + dcProps.getProperty("error") + "<br>\n");
            }
            AMLog.logOracleMonitorDebug("[OracleDataCollector callMain] DataCollection returned when connection is null for Id::"+resourceid);
            return oracleData.toString();
        }
        try {
            // This check comes first in the try, so the monitor is not polled with only its own
            // filter, which CheckAuthentication falls back to when the parent read fails. The
            // finally block still closes the opened connection.
            if("true".equals(dcProps.get(PARENT_FILTER_UNREADABLE)))
            {
                AMLog.logOracleMonitorDebug("[OracleDataCollector callMain] resourceid : " + resourceid + ", the discovery filter of the parent monitor could not be read, so this poll is held back");
                
                String filterMessage = FormatUtil.getString("am.webclient.oracle.parentdiscoveryfilter.unreadable");
                oracleData.append("script_message=" + filterMessage + "\n");
                oracleData.append("script_code=error\n");
                oracleData.append("custom_dc_error_message=" + filterMessage + "\n");
                oracleData.append("custom_dc_error_code=error\n");
                return oracleData.toString();
            }
            
            // This is reached when the check was marked failed but a connection was still
            // returned, for example when the discovery filter regex fails validation. Only
            // availability and the error are reported.
            if ("failed".equals(dcProps.get("authentication"))) {
                oracleData.append("script_availability=" + dcProps.get("availability") + "\n");
                oracleData.append("error=" + dcProps.getProperty("error") + "<br>\n");
                return oracleData.toString();
            }
            
            Map<String, Object> retOutput = null;
            
            // RESOURCETYPE here is read from the merged poll properties, not from the
            // Updating/Adding fallback used for pollingType. Each monitoring class returns a map
            // with the data lines under toReturn and an error map under dcErrors.
            if ("OraclePDB".equals(dcProps.get("RESOURCETYPE"))) {
                OraclePDBMonitoring oracleMon = new OraclePDBMonitoring();
                retOutput = oracleMon.getData(dcProps);
            } else if ("ORACLE-RAC".equals(dcProps.get("RESOURCETYPE"))){
                OracleRACMonitoring oracleRACMon = new OracleRACMonitoring();
                retOutput = oracleRACMon.getData(dcProps);
            }else {
                OracleMonitoring oracleMon = new OracleMonitoring();
                retOutput = oracleMon.getData(dcProps);
            }
            Map<String, String> dcErrors = (HashMap<String, String>) retOutput.get("dcErrors");
            oracleData.append("script_availability=" + dcProps.get("availability") + "\n");
            boolean isMonitorErrorAvailable = false;
            
            if (dcProps.get("authentication").equals("failed") && dcProps.get("availability").equals("0")) {
                oracleData.append("error=" + dcProps.getProperty("error") + "<br>\n");
            } else if(dcErrors != null && dcErrors.size() > 0) {
                String errorMessage = "";
                
                // The standby case is reported with code information rather than error, with no
                // script_message and a blank error line, so the data lines still go out.
                if (dcErrors.get("DBNOTOPENONSTANDBY") != null) {
                    errorMessage = FormatUtil.getString("am.webclient.oracle.standby.error");
                    oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                    oracleData.append("custom_dc_error_code=information\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error="+""+ "\n");
                    isMonitorErrorAvailable = true;
                } else if (dcErrors.get("DBNOTOPENERROR") != null) {
                    errorMessage = FormatUtil.getString("am.webclient.oracle.dbnotopen.error");
                    oracleData.append("script_message="+errorMessage+ "\n");
                    oracleData.append("script_code=error\n");
                    oracleData.append("custom_dc_error_message="+errorMessage+"\n");
                    oracleData.append("custom_dc_error_code=error\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage + "\n");
                    isMonitorErrorAvailable = true;
                } else if (dcErrors.get("DBSOCKETREADTIMEOUT") != null) {
                    // Socket read and SQL timeouts follow one pattern. script_message is always
                    // set, and the custom_dc_error lines appear only when the dcerror server flag
                    // for PDB or non-PDB monitors is on. When the alert flag is off, the error
                    // line is blanked. The placeholder is filled with the value stored under the
                    // error key.
                    errorMessage = FormatUtil.getString("am.webclient.oracle.socketread.timeout.error", new String[] {dcErrors.get("DBSOCKETREADTIMEOUT")});
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    
                    if("OraclePDB".equals(dcProps.get("RESOURCETYPE"))) {
                        if(DBUtil.getServerConfigValueasBoolean("am.oraclepdb.socketquerytimeout.dcerror.enable")) {
                            oracleData.append("custom_dc_error_message=" + errorMessage + "\n");
                            oracleData.append("custom_dc_error_code=error\n");
                            isMonitorErrorAvailable = true;
                        }
                        if(!DBUtil.getServerConfigValueasBoolean("am.oraclepdb.socketreadtimeout.alert.enable")){
                            errorMessage="";
                        }
                    } else {
                        if(DBUtil.getServerConfigValueasBoolean("am.oracle.socketquerytimeout.dcerror.enable")) {
                            oracleData.append("custom_dc_error_message=" + errorMessage + "\n");
                            oracleData.append("custom_dc_error_code=error\n");
                            isMonitorErrorAvailable = true;
                        }
                        if(!DBUtil.getServerConfigValueasBoolean("am.oracle.socketreadtimeout.alert.enable")){
                            errorMessage="";
                        }
                    }
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage+ "\n");
                } else if (dcErrors.get("DBSQLTIMEOUT") != null) {
                    errorMessage = FormatUtil.getString("am.webclient.oracle.query.timeout.error", new String[] {dcErrors.get("DBSQLTIMEOUT")});
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    
                    if ("OraclePDB".equals(dcProps.get("RESOURCETYPE"))) {
                        if (DBUtil.getServerConfigValueasBoolean("am.oraclepdb.socketquerytimeout.dcerror.enable")) {
                            oracleData.append("custom_dc_error_message=" + errorMessage+ "\n");
                            oracleData.append("custom_dc_error_code=error\n");
                            isMonitorErrorAvailable=true;
                        }
                        if(!DBUtil.getServerConfigValueasBoolean("am.oraclepdb.querytimeout.alert.enable")){
                            errorMessage="";
                        }
                    } else {
                        if(DBUtil.getServerConfigValueasBoolean("am.oracle.socketquerytimeout.dcerror.enable")) {
                            oracleData.append("custom_dc_error_message=" + errorMessage+ "\n");
                            oracleData.append("custom_dc_error_code=error\n");
                            isMonitorErrorAvailable=true;
                        }
                        if(!DBUtil.getServerConfigValueasBoolean("am.oracle.querytimeout.alert.enable")){
                            errorMessage="";
                        }
                    }
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage+ "\n");
                } else if (dcErrors.get("QUERYPERMISSIONERROR") != null) {
                    errorMessage = FormatUtil.getString("am.webclient.oracle.query.permission.error", new String[] {dcErrors.get("QUERYPERMISSIONERROR")});
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    oracleData.append("custom_dc_error_message="+errorMessage+ "\n");
                    oracleData.append("custom_dc_error_code=error\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage+"\n");
                    isMonitorErrorAvailable = true;
                }else if(dcErrors.get("WarningForAlreadyAddedPDBs")!= null && dcErrors.get("WarningForAlreadyAddedPDBs").length()>0) {
                    errorMessage = dcErrors.get("WarningForAlreadyAddedPDBs");
                    oracleData.append("custom_dc_error_message="+errorMessage+ "\n");
                    oracleData.append("custom_dc_error_code=information\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    oracleData.append("error=" + errorMessage+ "\n");
                    isMonitorErrorAvailable = true;
                }
                
                // The active session limit is reported only when no earlier branch set
                // isMonitorErrorAvailable, and its error line is always blank. For example, a SQL
                // timeout with the dcerror flag off leaves the flag false, so both blocks are
                // appended.
                if (dcErrors.get("ACTIVESESSIONLIMITEXCEED") != null && !isMonitorErrorAvailable) {
                    errorMessage = FormatUtil.getString("am.webclient.oracle.activesession.count.exceed", new String[] {String.valueOf(dcErrors.get("ACTIVESESSIONLIMITEXCEED"))});
                    oracleData.append("script_message=" + errorMessage + "\n");
                    oracleData.append("script_code=error\n");
                    oracleData.append("custom_dc_error_message=" + errorMessage + "\n");
                    oracleData.append("custom_dc_error_code=error\n");
                    oracleData.append(retOutput.get("toReturn").toString());
                    errorMessage = "";
                    oracleData.append("error=" +errorMessage+ "\n");
                }
            } else {
                // With no dcErrors, the data lines are followed by an empty error line.
                oracleData.append(retOutput.get("toReturn").toString());
                oracleData.append("error=" + "\n");
            }
            // This is appended after every outcome of the dcErrors handling, using the
            // connectionTime value produced by CheckAuthentication.
            oracleData.append("script_responsetime="+dcProps.get("connectionTime")+"\n");
        } catch(Exception e) {
            AMLog.logOracleMonitorError("[OracleDataCollector callMain] resourceid :" + resourceid, e);
        } finally {
        	try {
        		// connection is non-null here, because the null case returned before the try.
        		connection.close();
        	}catch (Exception e) {
        		AMLog.logOracleMonitorError("[OracleDataCollector callMain] resourceid :" + resourceid, e);
        	}	
        }
        return oracleData.toString();
   }
    
    /**
     * Returns the discovery filter inherited from the parent monitor for the given
     * oracle monitor type. A blank filter of the instance is backfilled from the inheritance.
     *
     * @param props The datacollection properties of the monitor
     * @param monitorType The monitor type whose filter is loaded
     * @return The inherited discovery filter regex, or null when no filter is inherited
     * @throws Exception When the parent filter cannot be read or saved
     */
    private String getInheritedDiscoveryFilter(Properties props, String monitorType) throws Exception{
        
        String parentMonitorType = null;
        boolean instanceHoldsNoFilter = false;
        
        // A DB server inherits from its RAC parent only when its own filter counts as unset
        // against the declared filter for its type. A filter that is set ends the lookup with
        // null.
        if("ORACLE-DB-server".equals(monitorType))
        {
            String ownFilter = props.getProperty("DiscoveryFilterRegex");
            if(!OracleUpdateMonitorUtil.isUnsetDiscoveryFilter(ownFilter, OracleUpdateMonitorUtil.getDeclaredDiscoveryFilter(monitorType)))
            {
                return null;
            }
            // Only a null or blank own filter is backfilled. An own filter that counts as unset
            // but is not blank is left as it is.
            instanceHoldsNoFilter = ownFilter == null || ownFilter.trim().isEmpty();
            parentMonitorType = "ORACLE-RAC";
        }
        else if("OraclePDB".equals(monitorType))
        {
            parentMonitorType = "ORACLE-DB-server";
        }
        else
        {
            return null;
        }
        
        // Without a resourceid there is no parent to look up, so null is returned and the own
        // filter applies.
        String resourceid = props.getProperty("resourceid");
        if(resourceid == null || resourceid.trim().isEmpty())
        {
            return null;
        }
        
        // A non-numeric resourceid throws NumberFormatException. CheckAuthentication catches it
        // like a failed parent read and marks the poll to be held back.
        String parentFilter = OracleUpdateMonitorUtil.getParentDiscoveryFilter(Integer.parseInt(resourceid.trim()), parentMonitorType);
        
        // The save runs before the return, so a failed save throws to the caller and holds the
        // poll back just like a failed read.
        if(instanceHoldsNoFilter)
        {
            OracleUpdateMonitorUtil.saveDiscoveryFilterOnInstance(Integer.parseInt(resourceid.trim()), parentFilter);
        }
        
        return parentFilter;
    }
    /**
     * Delegates the connection check to ScheduleOracleDataCollection. Unless that check failed, it
     * merges the poll properties into the result and resolves the effective discovery filter; a
     * failed check is returned untouched.
     */
    public Properties CheckAuthentication(Properties props) {
        ScheduleOracleDataCollection scheduler = new ScheduleOracleDataCollection();
        Properties authenticationResult = scheduler.CheckAuthentication(props);
        
        if(!authenticationResult.getProperty("authentication", "").equals("failed")){
            // Updating last polled value of isCDB.
            props.put("isCDBValueInLastPoll", authenticationResult.getProperty("isCDB"));
            // Removing isCDB from props before the merge keeps the value just read by the check,
            // since putAll lets poll properties overwrite keys of the same name. This also changes
            // the caller's props.
            props.remove("isCDB");
            authenticationResult.putAll(props);
            // This is cleared after the merge, so a value carried in from props never survives. It
            // is set again only when a non-blank regex validates below.
            authenticationResult.remove("EffectiveDiscoveryFilterRegex");
            String discoveryRegPattern = props.getProperty("DiscoveryFilterRegex", "");
            String monitorType = props.getProperty("Updating_RESOURCETYPE", props.getProperty("Adding_RESOURCETYPE", props.getProperty("RESOURCETYPE", "")));
            
            String inheritedRegPattern = null;
            // A failed parent read does not stop the check. The flag is set so callMain holds the
            // poll back, and the own filter stays in discoveryRegPattern.
            try
            {
                inheritedRegPattern = getInheritedDiscoveryFilter(props, monitorType);
            }
            catch(Exception e)
            {
                AMLog.logOracleMonitorDebug("[OracleDataCollector CheckAuthentication] resourceid : " + props.getProperty("resourceid") + ", the discovery filter of the parent monitor could not be read : " + e.getMessage());
                authenticationResult.put(PARENT_FILTER_UNREADABLE, "true");
            }
            // A non-blank inherited filter replaces the own filter; a null or blank one leaves the
            // own filter in place.
            if (inheritedRegPattern != null && ! inheritedRegPattern.trim().isEmpty()) {
                AMLog.logOracleMonitorDebug("OracleDataCollector :: CheckAuthentication :: resourceid : " + props.getProperty("resourceid") + ", monitorType : " + monitorType + " :: Discovery filter of the parent monitor is used : " + inheritedRegPattern);
                discoveryRegPattern = inheritedRegPattern;
            }
            
            // A blank pattern skips validation and leaves EffectiveDiscoveryFilterRegex unset.
            if (!discoveryRegPattern.trim().isEmpty()) {
                DiscoveryFilters discoveryFilter = new DiscoveryFilters(discoveryRegPattern, Arrays.asList(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS));
                Properties prop = discoveryFilter.isValidRegexPattern();
                String status = prop.getProperty("Status");
                AMLog.logOracleMonitorDebug("OracleDataCollector :: CheckAuthentication :: Discovery filter regex pattern validation result: " + prop + ", monitorType: " + monitorType);
                
                // An invalid regex turns the check into a failure that carries the validator's
                // message. callMain reports it through its failed authentication branch and then
                // closes the connection.
                if ("failed".equalsIgnoreCase(status)) {
                    String errorMsg = prop.getProperty("ErrorMessage");
                    authenticationResult.put("authentication", "failed");
                    authenticationResult.put("error", errorMsg);
                } else {
                    authenticationResult.put("EffectiveDiscoveryFilterRegex", discoveryRegPattern);
                }
            }
        }
        return authenticationResult;
    }
}
