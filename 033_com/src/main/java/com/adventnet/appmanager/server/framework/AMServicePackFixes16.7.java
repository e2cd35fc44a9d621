package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

/**
 * One-time data fix-up routines: they update global configuration flags, correct
 * stored names and agent identifiers, adjust plugin role scopes, and migrate
 * database schema and attribute records.
 */
public class AMServicePackFixes16 {

    private static void setSystemPropertyForProcessBuilder() {
        try {
            String globalConfigValue = DBUtil.getGlobalConfigValue("am.script.process.invocationmode.runtime");
            String WmiEncodingValue = Constants.getWmiEncoding();
            // Null or blank config values leave any existing system property unchanged.
            if(globalConfigValue != null && !globalConfigValue.trim().equals("")) {
                System.setProperty("am.script.process.invocationmode.runtime",globalConfigValue);
            }
            if(WmiEncodingValue != null && !WmiEncodingValue.trim().equals("")) {
                System.setProperty("am.wmi.encoding",WmiEncodingValue);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: setSystemPropertyForProcessBuilder : Exception occured while setting system Property value for Process Builder. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void updateRUMEUMMaxAgentId(){
        if(!EnterpriseUtil.isAdminServer()){
            String query = "";
            // The RUM and EUM keys are seeded in separate try blocks so a failure in one does not
            // skip the other. Each key is written only if it is absent.
            if(!DBUtil.hasGlobalConfigValue("maxOfRUMAgentId")){
                try{
                    query = "SELECT MAX(AGENTID) AS AGENTID FROM AM_RUMAGENTDATA";
                    String agentId = DBUtil.getSingleDataFromDB(query);
                    // MAX over an empty table gives no value, so the distributed start resource ID
                    // is used as the seed.
                    DBUtil.insertOrUpdateGlobalConfigValue("maxOfRUMAgentId", StringUtils.isNotEmpty(agentId)? agentId: EnterpriseUtil.getDistributedStartResourceId());
                }catch(Exception ex){
                    AMLog.debug("AMServicePackFixes16 :: updateRUMEUMMaxAgentId :: Exception occurred while updating the RUM Agent max id. Error Message: " +ex.getMessage());
                    ex.printStackTrace();
                }
            }
            if(!DBUtil.hasGlobalConfigValue("maxOfEUMAgentId")){
                try{
                    query = "SELECT MAX(AGENTID) AS AGENTID FROM AM_RBMAGENTDATA";
                    String agentId = DBUtil.getSingleDataFromDB(query);
                    DBUtil.insertOrUpdateGlobalConfigValue("maxOfEUMAgentId", StringUtils.isNotEmpty(agentId)? agentId: EnterpriseUtil.getDistributedStartResourceId());
                }catch(Exception ex){
                    AMLog.debug("AMServicePackFixes16 :: updateRUMEUMMaxAgentId :: Exception occurred while updating the EUM Agent max id. Error Message: " +ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    private void updateExistingEUMAgentId() {
        if(!EnterpriseUtil.isAdminServer()) {
            String query = "";
            if(!DBUtil.hasGlobalConfigValue("updateExistingEUMAgentId")) {
                try {
                    query = "SELECT MAX(AGENTID) AS AGENTID FROM AM_RBMAGENTDATA";
                    String agentId = DBUtil.getSingleDataFromDB(query);
                    // The value is overwritten even if it already exists. The marker key, not
                    // maxOfEUMAgentId, decides whether this runs, and it is set only after the
                    // update succeeds.
                    DBUtil.updateGlobalConfigValue("maxOfEUMAgentId", StringUtils.isNotEmpty(agentId) ? agentId : EnterpriseUtil.getDistributedStartResourceId());
                    DBUtil.insertOrUpdateGlobalConfigValue("updateExistingEUMAgentId", "true");
                } catch(Exception ex){
                    AMLog.debug("AMServicePackFixes16 :: updateExistingEUMAgentId :: Exception occurred while updating the existing EUM Agent max id. Error Message: " +ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    private void resetTaskSchedulerDetailsForLicenseExpiry(){
        try{
            if(FreeEditionDetails.getResetTaskSchedulerDetails()){
                FreeEditionDetails.getFreeEditionDetails().resetTaskSchedulerForLicenseExpiry();
                // The flag is cleared only after the reset succeeds. If the reset throws, the flag
                // stays true and the reset is retried.
                FreeEditionDetails.setResetTaskSchedulerDetails(false);
            }
        }catch (Exception exception) {
            AMLog.debug("AMServicePackFixes16 :: resetTaskSchedulerDetailsForLicenseExpiry() :: Error while resetting Task Scheduler details related to license expiry - " +exception.getMessage());
            exception.printStackTrace();
        }
    }

    public void updateEncodedManagedServerName() {
        if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.mas.displayname.decoded")) {
            String getMasListQuery = "SELECT ID,DISPLAYNAME FROM AM_MAS_SERVER";
            String updateMasNameQuery = "UPDATE AM_MAS_SERVER SET DISPLAYNAME=? WHERE ID=?";
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                ArrayList<String> encodeValueList = new ArrayList<>(Arrays.asList("&quot;", "&#39;", "&#96;", "&lt;", "&gt;", "&amp;"));
                rs = AMConnectionPool.executeQueryStmt(getMasListQuery);
                ps = AMConnectionPool.getPreparedStatement(updateMasNameQuery);
                String displayName = "";
                while (rs.next()) {
                    try {
                        displayName = rs.getString("DISPLAYNAME");
                        // A null DISPLAYNAME throws here; the inner catch logs it and moves to the
                        // next row. Only names containing one of the listed entities are
                        // rewritten.
                        if (encodeValueList.stream().anyMatch(displayName::contains)) {
                            ps.setString(1, FormatUtil.decodeSplCharacters(displayName));
                            ps.setInt(2, rs.getInt("ID"));
                            AMConnectionPool.executeUpdateStmt(ps);
                        }
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes16 :: updateEncodedManagedServerName() :: Error occured While decoding managed server name : displayName:: " +displayName + " Error message - " +e.getMessage());
                    }
                }
                // The marker is inserted after the loop even when some rows failed, so those rows
                // are not retried.
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.mas.displayname.decoded','true')");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16 :: updateEncodedManagedServerName() :: Error occured While updating managed server name : Error message - " +e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }

    private void insertUserScopeForPluginManagedServers() {
        try {
        	if (PluginUtil.isPlugin()) {
        		if (!DBUtil.hasGlobalConfigValue("am.user.scope.plugin.mas")) {
        			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.MAS.READ')");
        			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.MAS.DELETE')");
	        		// The marker is written only after both scope rows are inserted.
	        		DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.mas", "true");        			
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginManagedServers() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: "+e.getMessage());
        }
    }
    
private void updateMs365MonitorsEndpointMOResourceNames() {
		
		if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ms365.endpoints.update.resourcename"))
		{
			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;
			String resourcename = null;
			String selectEndpointsQuery = null;
			String[] parts=null;
	        try
	        {
	         List<String> exceptionsList = new ArrayList<>();
	         exceptionsList.add("outlook.office.com:995");
	         exceptionsList.add("outlook.office365.com:993");
	         exceptionsList.add("outlook.office365.com:443");
	         exceptionsList.add("smtp.office365.com:587");
	        selectEndpointsQuery = "SELECT RESOURCENAME, TYPE, RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('Office365_Office365Endpoints_ROW','SharepointOnline_SharepointOnlineEndpoints_ROW','ExchangeOnline_ExchangeOnlineEndpoints_ROW','MicrosoftTeams_MSTeamsEndpoints_ROW')";
	        preparedStatement = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?");	    	
	    	resultSet = AMConnectionPool.executeQueryStmt(selectEndpointsQuery);
	        while (resultSet.next())
	        {
	        	try {
	        		resourcename = resultSet.getString("RESOURCENAME");
	        		// The endpoint is the second "_"-separated segment. A name with no "_" throws
	        		// on parts[1]; the catch below logs it and skips only that row.
	        		parts = resourcename.split("_");
	        		
	        		// Port-check endpoints in the exceptions list keep their names; the rest get an https:// URL,
	        		// with ":443" removed for Teams endpoints and appended for the others
	        		if(!(exceptionsList.contains(parts[1])) || (parts[1].contains("outlook.office365.com:443") && parts[1].startsWith("https://")))
	        		{
	        			 if(parts[1].contains("http://"))
	        			 {
	        				parts[1] = parts[1].replace("http", "https");
	        			 }
	        			 if(!(parts[1].startsWith("https://"))) 
		        		 {
		        			 parts[1]="https://"+parts[1];
		        		 }
		        		 if("MicrosoftTeams_MSTeamsEndpoints_ROW".equals(resultSet.getString("TYPE"))) {
		        			  if(parts[1].endsWith(":443"))
		        			  {
		        				  parts[1] = parts[1].substring(0, parts[1].indexOf(":443"));
		        			  }
		        		 }
		        		else {
		    				  if(!(parts[1].endsWith(":443")))
		        			  {
		    					parts[1]=parts[1]+":443";   		  
		        			  }
		    			}
		        		 // All segments are joined back with "_", so any segments after the
		        		 // endpoint are kept unchanged.
		        		 resourcename = String.join("_", parts);
		        		 preparedStatement.setString(1, resourcename);
		        		 preparedStatement.setLong(2, resultSet.getLong("RESOURCEID"));
		    			 preparedStatement.addBatch();
	        		}
	        		
	        		} catch (Exception e) {
		    			e.printStackTrace();
		    			AMLog.debug("AMServicePackFixes16 :: updateMs365MonitorsEndpointMOResourceNames() :: Error occured while parsing resourcename::" +resultSet.getString("RESOURCENAME")+ "::Message: "+e.getMessage());
		    		}
	        	}	        	
	        	// The batch runs once after every row is read. The marker is written only if the
	        	// batch succeeds, so a failed batch is retried on the next run.
	        	AMConnectionPool.executeBatch(preparedStatement);
	        	DBUtil.insertIntoGlobalConfig("am.ms365.endpoints.update.resourcename", "true");
	        } 
	        catch(Exception e) {
	    	  e.printStackTrace();
	    	  AMLog.debug("AMServicePackFixes16 :: updateMs365MonitorsEndpointMOResourceNames() :: Error occured while updating endpoints MO resourcename::Message: "+e.getMessage());
	    	} 
	        finally
	        {
	            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
	        }
		} 
	}

private void updateMs365MonitorsPortCheckEndpointMOResourceNames() {
	 if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ms365.port.check.endpoints.update.resourcename"))
		{
		    PreparedStatement preparedStatement = null;
		    ResultSet resultSet = null;
		    String resourcename = null;
		    String selectEndpointsQuery = null;
		    try
		    {
		    // AND binds tighter than OR in SQL, so the TYPE IN filter limits only the first LIKE
		    // pattern; every other pattern matches rows of any type. In LIKE, "_" also matches any
		    // single character.
		    selectEndpointsQuery = "SELECT RESOURCENAME, RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('Office365_Office365Endpoints_ROW','SharepointOnline_SharepointOnlineEndpoints_ROW','MicrosoftTeams_MSTeamsEndpoints_ROW') " +
		    						"AND RESOURCENAME LIKE '%Office365Endpoints_https://management.azure.com%' OR RESOURCENAME LIKE '%Office365Endpoints_https://logincert.microsoftonline.com%' OR RESOURCENAME LIKE '%SharepointOnlineEndpoints_https://spoprod-a.akamaihd.net%' " + 
		    						"OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://mlccdn.blob.core.windows.net%' OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://compass-ssl.microsoft.com%' OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://mlccdnprod.azureedge.net%' " + 
		    						"OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://videoplayercdn.osi.office.net%' OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://statics.teams.microsoft.com%'";
		    preparedStatement = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?");   
		    resultSet = AMConnectionPool.executeQueryStmt(selectEndpointsQuery);
		        while (resultSet.next())
			        {
			        	try {
			        		resourcename = resultSet.getString("RESOURCENAME");
			        		preparedStatement.setString(1, resourcename.replace("https://",""));
			        		preparedStatement.setLong(2, resultSet.getLong("RESOURCEID"));
			        		preparedStatement.addBatch();
			        	} catch (Exception e) {
			    			e.printStackTrace();
			    			AMLog.debug("AMServicePackFixes16 :: updateMs365MonitorsPortCheckEndpointMOResourceNames() :: Error occured while parsing resourcename::" +resultSet.getString("RESOURCENAME")+ "::Message: "+e.getMessage());
			    		}
			        }
		        	AMConnectionPool.executeBatch(preparedStatement);
		        	DBUtil.insertIntoGlobalConfig("am.ms365.port.check.endpoints.update.resourcename", "true");
		    } 
		    catch(Exception e) {
		    	  e.printStackTrace();
		    	  AMLog.debug("AMServicePackFixes16 :: updateMs365MonitorsPortCheckEndpointMOResourceNames() :: Error occured while updating endpoints MO resourcename::Message: "+e.getMessage());
		    	} 
		    finally
		        {
		            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		        }
		 }
}

public void updateScheduleIntervalValues() {
    ResultSet rs = null;
    ResultSet rs1 = null;
    String hourlyquery = null;
    String dailyquery = null;
    String hourlyvalue=null;
    String dailyvalue=null;

    try {
        // The ReportUtil values are defaults, used when no AM_DataCleanupInfo row matches.
        hourlyvalue=String.valueOf(ReportUtil.checkHourlyScheduleInterval());
        dailyvalue=String.valueOf(ReportUtil.checkDailyScheduleInterval());

        // Each key is seeded only if absent. Both checks share one try, so an exception in the
        // hourly step skips the daily step.
        if(!DBUtil.hasGlobalConfigValue("HourlyScheduleInterval")){

            // DURATION=1 selects the hourly interval and DURATION=2 selects the daily one.
            hourlyquery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='AM_MinMaxAvgData' AND CONDITIONS='DURATION=1'";
            rs = AMConnectionPool.executeQueryStmt(hourlyquery);
            if(rs.next()){
                hourlyvalue=rs.getString("SCHEDULE_INTERVAL");
            }

            DBUtil.insertIntoGlobalConfig("HourlyScheduleInterval",hourlyvalue);

        }

        if(!DBUtil.hasGlobalConfigValue("DailyScheduleInterval")){
            dailyquery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='AM_MinMaxAvgData' AND CONDITIONS='DURATION=2'";
            rs1 = AMConnectionPool.executeQueryStmt(dailyquery);
            if(rs1.next()){
                dailyvalue=rs1.getString("SCHEDULE_INTERVAL");
            }

            DBUtil.insertIntoGlobalConfig("DailyScheduleInterval",dailyvalue);

        }
    } catch (Exception e) {
        AMLog.debug("AMServicePackFixes16 :: updateScheduleIntervalValues() :: Error occured While updating schedule interval values of Data retention :: Error message - " + e.getMessage());
        e.printStackTrace();
    } finally {
        AMConnectionPool.closeResultSet(rs);
        AMConnectionPool.closeResultSet(rs1);
    }
}


private void replaceSpecialCharsInCredentialName() {

    ResultSet rs = null;
    PreparedStatement ps = null;
    try {
        if (!DBUtil.hasGlobalConfigValue("am.credentialname.specialchars.replaced")) {

            String query = "SELECT CredentialID,Name from CREDENTIALMANAGER";
            // Non-admin servers handle only credential IDs below 10000000.
            if (!EnterpriseUtil.isAdminServer)
                query += " where CredentialID < 10000000";

            rs = AMConnectionPool.executeQueryStmt(query);

            int count = 0;

            HashSet<String> uniquenames = new HashSet<>();
            HashMap<Integer,String> specialNames=new HashMap<>();

            while (rs.next()) {
                String name=rs.getString("Name");
                if(!AMSecurityUtil.isPatternMatched(name,AMSecurityUtil.default_AM_DISPLAYNAME_REGEXVALUE))
                    specialNames.put(rs.getInt("CredentialID"),name);
                else
                    uniquenames.add(name);
            }

            ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALMANAGER SET Name = ? where CredentialID = ?");

            for(Map.Entry<Integer,String> entry:specialNames.entrySet()){
                try {
                    int id = entry.getKey();
                    String existingname = entry.getValue();

                    String updatedname=AMSecurityUtil.replaceSpecialCharsInDisplayName(existingname);
                    // uniquenames already holds every name that needed no change, so a renamed
                    // credential cannot take an existing name. On a clash, "_" and four
                    // alphanumeric characters are appended.
                    if(uniquenames.contains(updatedname))
                        updatedname = updatedname+"_"+AMSecurityUtil.getAlphaNumericValue(4);

                    ps.setString(1, updatedname);
                    ps.setInt(2, id);
                    ps.addBatch();
                    count++;
                    // Each new name is recorded so that later renames in this loop also avoid it.
                    uniquenames.add(updatedname);
                    AMLog.debug("AMServicePackFixes16 :: replaceSpecialCharsInCredentialName: Id:" + id + " Old name:" + existingname + " updatedname:" +updatedname);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The batch runs only if at least one row was added to it.
            if (count > 0)
                AMConnectionPool.executeBatch(ps);

            // On the admin server, an "update" sync task is queued for every credential that
            // needed renaming.
            if(EnterpriseUtil.isAdminServer)
                resyncFailedCredentialUpdate(specialNames);

            DBUtil.insertIntoGlobalConfig("am.credentialname.specialchars.replaced","true");
        }
    } catch (Exception ex) {
        AMLog.debug("AMServicePackFixes16 :: replaceSpecialCharsInCredentialName: Error in updating Credential Name: " + ex.getMessage());
        ex.printStackTrace();
    } finally {
        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
}

    private void resyncFailedCredentialUpdate(HashMap<Integer,String> credentialNames) {
       try{
           // One sync task is queued per credential ID. An exception stops the remaining IDs from
           // being queued.
           for(int credId:credentialNames.keySet()){
               HashMap credMap = new HashMap();
               credMap.put("credentialID", credId);
               CredentialManagerUtil.addCredentialTasktoSync(credMap, "update");
           }
       }catch (Exception ex){
           ex.printStackTrace();
       }
    }

    private static void addNewColumnInSQLDBConnectionTable(){
        try {
            // The column itself is the run-once guard. Once addColumn succeeds, this block is
            // skipped on every later start, even if a later step threw.
            if (!DBUtil.isColumnExists("AM_MSSQL_DBCONNECTION", "DBID")) {
                // DEFAULT -1 NOT NULL gives existing rows a value, so the column can be added to a
                // populated table.
                DBUtil.addColumn("AM_MSSQL_DBCONNECTION", "DBID", "BIGINT", null,"DEFAULT -1 NOT NULL");          //No I18N
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MSSQL_DBCONNECTION SET DBID=RESOURCEID"); //No I18N
                // The old key is dropped only after DBID holds each row's RESOURCEID, because the
                // new key is built on DBID,LOGINNAME,COLLECTIONTIME.
                DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_DBCONNECTION"); //No I18N
                DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_DBCONNECTION", "DBID,LOGINNAME,COLLECTIONTIME"); //No I18N
                // Attribute 3841 is repointed under parent 3101. Attribute 3840 is then removed
                // from attributes, dependencies and the RCA mapper.
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES SET RESOURCETYPE='MSSQL-DB-server',ATTRIBUTE='Database Connections',DISPLAYNAME='am.webclient.mssql.dbconn.count' where ATTRIBUTEID=3841");//No I18N
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT SET REPORTS_ENABLED=2,ISARCHIVEING=0 where ATTRIBUTEID=3841");//No I18N
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTESDEPENDENCY SET PARENTID=3101 where CHILDID=3841");//No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTES where ATTRIBUTEID=3840");//No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID=3840");//No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID=3840");//No I18N
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: addNewColumnInSQLDBConnectionTable() :: Exception occurred while adding DBID column in AM_MSSQL_DBCONNECTION table. Error message is : "+e.getMessage());
            e.printStackTrace();
        }
    }

}
