package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class AMServicePackFixes15 {

	/**
	 * Runs once, guarded by the global config flag. The column check inside covers a schema that
	 * already has the columns but no flag. The flag and both timeouts are inserted in either case.
	 */
	private void addOAuthColumnsForMailSettingsTable()
	{
        try
        {
             // If the schema is already changed, no need to execute the below lines.        	
        	if(!DBUtil.hasGlobalConfigValue("am.mailsettings.oauth.columns")) {
	    	
				if (!DBUtil.isColumnExists("AM_MAILSETTINGS", "PROTOCOL")) {
					String defaultConstraint = "DEFAULT ''";
					DBUtil.addColumn("AM_MAILSETTINGS", "PROTOCOL", "VARCHAR(100)", null, defaultConstraint, false);
					// Rows that already exist get SMTP and Basic. Rows added later get the empty
					// default.
					AMConnectionPool.executeUpdateStmt("UPDATE AM_MAILSETTINGS SET PROTOCOL = 'SMTP'");
					DBUtil.addColumn("AM_MAILSETTINGS", "AUTHTYPE", "VARCHAR(10)", null, defaultConstraint, false);
					AMConnectionPool.executeUpdateStmt("UPDATE AM_MAILSETTINGS SET AUTHTYPE = 'Basic'");
					DBUtil.addColumn("AM_MAILSETTINGS", "CONNECTURL", "VARCHAR(1000)", null, "", false);
					DBUtil.addColumn("AM_MAILSETTINGS", "OAUTH_PROVIDERID", "BIGINT", null, "", false);
				}
				DBUtil.insertIntoGlobalConfig("am.mailsettings.oauth.columns", "true");
				// Values are milliseconds: 120000 is 120 seconds and 30000 is 30 seconds.
				DBUtil.insertIntoGlobalConfig("mail.smtp.timeout", "120000");
				DBUtil.insertIntoGlobalConfig("mail.smtp.connectiontimeout", "30000");
       
        	}
        }
        catch(Exception e)
        {
            AMLog.debug( "AMServicePackFixes15 :: addOAuthColumnsForMailSettingsTable() :: Exception occurred while adding type column in AM_MAILSETTINGS table. Error message is : "+e.getMessage());
            e.printStackTrace();
        }
    }
	
	private void updateWeblogicClusterType(){
		
		try {
			
			if (!DBUtil.hasGlobalConfigValue("am.weblogic.cluster.resourceType.update")) {
				String query = "UPDATE AM_ManagedResourceType set RESOURCEGROUP='APP', SUBGROUP='WLS-Cluster', DISPLAYNAME='WebLogic Cluster' where RESOURCETYPE='WLS-Cluster'";
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertOrUpdateGlobalConfigValue("am.weblogic.cluster.resourceType.update", "true");	
			}
				
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateWeblogicArgs(){
		
		try {
			
			if (!DBUtil.hasGlobalConfigValue("am.weblogic.args.insert")) {
				
				// For each WEBLOGIC-server resource, stores discovery arguments with
				// DO_NOT_DISCOVER. The flag afterwards stops this from running again.
				Long[] weblogicIds = DBUtil.getResourceIdForType(new String[]{"WEBLOGIC-server"});
				
				for(Long id : weblogicIds) {
					WeblogicUtil.insertWeblogicDiscArgs(id, WeblogicUtil.WLS_DISCOVER_OPTION.DO_NOT_DISCOVER, false, null);
				}
				
				DBUtil.insertOrUpdateGlobalConfigValue("am.weblogic.args.insert", "true");
			}
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
	}
	
    /**
     * "-1" in am.diagnostics.tomcat means the default Tomcat monitor has not been added yet.
     */
    public void checkAndAddDefaultTomcat(){
        if("-1".equals(DBUtil.getGlobalConfigValue("am.diagnostics.tomcat")) && !Constants.getCategorytype().equals("LAMP") && !Constants.getCategorytype().equals("DATABASE") && OEMUtil.isRemove("am.defaultmonitors.add") && !EnterpriseUtil.isAdminServer() && AMAutomaticPortChanger.isDefaultDiscoveryEnabled()){
			String ip = "localhost";
			TopoAPI tapi = null;
			IpAddress interfacename = null;
			String ifname = null;
			String canonicalhostname =null;
			try{
				ip=InetAddress.getLocalHost().getHostAddress();
				tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
				interfacename = tapi.getInterface(ip);
				canonicalhostname = (InetAddress.getLocalHost()).getCanonicalHostName();
				// Falls back to a name built from the host name when the topology has no interface
				// for this address.
				if(interfacename!=null){
					ifname = interfacename.getName();
				}else {
					ifname = "IF-"+canonicalhostname;
				}
				ResultSet rs=null;
				String query="select RESID from AM_SLA_RESID_MAPPER where SLA_ID=1";
				// Stays -1 when no resource is mapped to SLA 1; it is passed on as the parent id.
				int resourceid=-1;
				try{
					rs=AMConnectionPool.executeQueryStmt(query);
					if(rs.next()){
						resourceid=rs.getInt(1);
					}
				}catch(Exception sq){
					sq.printStackTrace();
				}finally {
					AMConnectionPool.closeStatement(rs);
				}
				// Throws if ssl.port is unset or not a number. The outer catch then ends the
				// method without adding a monitor.
				int sslPort=Integer.parseInt(System.getProperty("ssl.port"));
				
				int resourceIdRange = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
				int tomcatResId = addTomcatServerMonitoring(ip,ifname,resourceid,sslPort,resourceIdRange);
				// The new id is added to the native monitor list only when creation succeeded.
				// Managed servers also raise their native monitor count by one.
				if (tomcatResId != -1) {
					ArrayList nativeIds = Constants.getNative_ids();
					nativeIds.add(""+tomcatResId);
					Constants.setNative_ids(nativeIds);
					
					if(EnterpriseUtil.isManagedServer()){
						int nativeMonitorsCount = Constants.getCurrentNativeMonitors();
						Constants.setCurrentNativeMonitors(nativeMonitorsCount+1);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
    }

	
	/**
	 * Static and synchronized, and it rechecks the "-1" marker inside. After a monitor is created
	 * the marker holds its resource id, so later calls create nothing and return -1.
	 */
	public static synchronized int addTomcatServerMonitoring(String ip,String ifname,int haid,int port,int resourceIdRange){
        int resourceid=-1;
		if("-1".equals(DBUtil.getGlobalConfigValue("am.diagnostics.tomcat"))) {
			try {
				ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
				String montype = "Tomcat-server";
				int poll_interval=600;
				int baseid =Integer.parseInt(DBUtil.getBaseId(montype)); 
				String basetype ="Script Monitor";
				Properties props = NewMonitorUtil.getClass(montype);
				String amcreated=props.getProperty("amcreated");
				String dcclass=props.getProperty("dcclass");
				String dctype=props.getProperty("dctype");
				ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);
				Properties argsprops = new Properties();
				argsprops.setProperty("host", ip);
				argsprops.setProperty("port", String.valueOf(port));
				argsprops.setProperty("sslenabled", "true");
				argsprops.setProperty("username", "admin");
				argsprops.setProperty("password", "admin");
                argsprops.setProperty( "version", "7" );
                argsprops.setProperty( "tomcatmanagerurl", "/manager" );
				String displayname= ip+"_"+montype;
			
				CustomDCInf amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
				Properties authresult = amdc.CheckAuthentication(argsprops);
				authresult.setProperty("authentication","passed");
				authresult.setProperty("error","Authentication Details are correct");
				boolean dcsucess=true;	
				resourceid =inf.createMo(displayname,montype,poll_interval,baseid,basetype,amcreated,dcclass,dctype,dcsucess,argsprops,authresult,"true",String.valueOf(haid),args,false, -1,resourceIdRange);
				// The marker is written only when a monitor was created. A failed creation leaves
				// "-1", so the next start tries again.
				if(resourceid!=-1){
					try{
						DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.tomcat",String.valueOf(resourceid));
						AppManagerUtil.logMonitorAdditon(String.valueOf(resourceid), 
								"System Operation");
						DBQueryUtil.updateDescriptionForDefaultMonitor(resourceid);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch(Exception ee){
				ee.printStackTrace();		
			}
		} 
		return resourceid;
    }	

    /**
     * Steps run in a fixed order: add the new columns, copy the data, then drop the old columns
     * only if the copy reported success. The flag is written last, so a run that fails before it
     * is retried on the next start.
     */
    private void changeCapaCityPlanningSchema(){
        try{
            if(DBUtil.hasGlobalConfigValue("am.cp.report.schema.changed")){
                return;
            }
            changeCapacityPlanningSchema_Add();
            if(changeCapacityPlanningSchema_Migrate()){
            changeCapacityPlanningSchema_Drop();
            alterCapacityPlanningRuleName();
            // Each rule takes the id of its report, which holds because the migration pairs rows
            // on REPORTID = RULEID.
            AMConnectionPool.executeUpdateStmt("UPDATE AM_CAPACITY_PLANNING_REPORTS SET SELECTEDRULEID = REPORTID");
            DBUtil.insertIntoGlobalConfig("am.cp.report.schema.changed","true");
            }else{
                AMLog.debug("AMServicePackFixes14 : error occured in capacity planning column migration ");
            }
            
        }catch(Exception e){
        	e.printStackTrace();
        	AMLog.debug( "AMServicePackFixes15 : error occured in capacity planning schema change :" + e.getMessage() );
        }
    }

    private void alterCapacityPlanningRuleName(){
        ResultSet rs = null;
        PreparedStatement prepstat = null;
        try{
            prepstat = AMConnectionPool.getPreparedStatement("UPDATE AM_CAPACITY_PLANNING_RULES SET DISPLAYNAME = ? WHERE RULEID = ?");
            rs = AMConnectionPool.executeQueryStmt("SELECT REPORTID,REPORTNAME FROM AM_CAPACITY_PLANNING_REPORTS");
            while(rs.next()){
                long reportID = rs.getLong("REPORTID");
                String reportName = rs.getString("REPORTNAME");
                StringBuilder ruleNameBuilder = new StringBuilder();
                // Keeps the text before "Monitors", trailing space included. For example, "Server
                // Monitors" gives "Default Server  Rule", and a name without "Monitors" gives
                // "Default  Rule".
                ruleNameBuilder.append("Default ").append(((reportName.indexOf("Monitors") != -1)?reportName.substring(0,reportName.indexOf("Monitors")):"")).append(" Rule");
                prepstat.setString(1, ruleNameBuilder.toString());
                prepstat.setLong(2, reportID);
                prepstat.addBatch();
            }
            prepstat.executeBatch();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(prepstat);
        }
    }
    
    private void changeCapacityPlanningSchema_Add(){
        AMLog.debug("CP REPORT SCHEMA CHANGE : Adding Columns started");
        if(!DBUtil.isColumnExists("AM_CAPACITY_PLANNING_RULES", "TIMETHRESHOLD")){
            DBUtil.addColumn("AM_CAPACITY_PLANNING_RULES", "TIMETHRESHOLD", "integer", null, "", true);
            DBUtil.addColumn("AM_CAPACITY_PLANNING_RULES", "TIMECONDITION", "VARCHAR", "250","", true);
            DBUtil.addColumn("AM_CAPACITY_PLANNING_RULES", "DISPLAYNAME", "VARCHAR", "300","", true);
        }
        if(!DBUtil.isColumnExists("AM_CAPACITY_PLANNING_REPORTS","SELECTEDRULEID")){
            DBUtil.addColumn("AM_CAPACITY_PLANNING_REPORTS", "SELECTEDRULEID","BIGINT", null, "NOT NULL DEFAULT 0",true);
        }
        AMLog.debug("CP REPORT SCHEMA CHANGE : Adding Columns completed");
    }

    /**
     * Returns false only when the shared statements below throw. The caller skips the column drop
     * in that case, so the source data is kept.
     */
    private boolean changeCapacityPlanningSchema_Migrate(){
        boolean isSuccess = true;
        try{
            AMLog.debug("CP REPORT SCHEMA CHANGE : Migrating Columns started");
            // MySQL does not accept UPDATE ... FROM, so it copies the values row by row instead of
            // with a single joined update.
            if(DBQueryUtil.isMysql()){
                migrateCapacityThresholds();
            }else{
            AMConnectionPool.executeUpdateStmt("UPDATE AM_CAPACITY_PLANNING_RULES  SET TIMETHRESHOLD = AM_CAPACITY_PLANNING_REPORTS.TIMETHRESHOLD,TIMECONDITION = AM_CAPACITY_PLANNING_REPORTS.TIMECONDITION FROM AM_CAPACITY_PLANNING_REPORTS WHERE AM_CAPACITY_PLANNING_REPORTS.REPORTID = AM_CAPACITY_PLANNING_RULES.RULEID ");
            }
            // Both mapper tables are filled from the old REPORTID and RULEID links, which must
            // happen before the drop step removes those columns.
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER (REPORTID,RULEID) SELECT REPORTID,RULEID FROM AM_CAPACITY_PLANNING_RULES");
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_CAPACITY_PLANNING_RULES_THRESHOLDS_MAPPER (RULEID,THRESHOLDID) SELECT RULEID,THRESHOLDID FROM AM_CAPACITY_PLANNING_THRESHOLDS");
            AMLog.debug("CP REPORT SCHEMA CHANGE : Migrating Columns completed");
        }catch(Exception e){
            e.printStackTrace(); 
            isSuccess = false;
        }
        return isSuccess;
    }
    
    private void migrateCapacityThresholds(){
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_CAPACITY_PLANNING_RULES SET TIMETHRESHOLD = ?,TIMECONDITION=? WHERE RULEID = ?");
            rs = AMConnectionPool.executeQueryStmt("SELECT REPORTID,TIMETHRESHOLD,TIMECONDITION FROM AM_CAPACITY_PLANNING_REPORTS");
            while(rs.next()){
                // Columns are read by position: 2 is TIMETHRESHOLD, 3 is TIMECONDITION and 1 is
                // REPORTID. REPORTID is used as the RULEID to update.
                ps.setInt(1, rs.getInt(2));
                ps.setString(2, rs.getString(3));
                ps.setInt(3, rs.getInt(1));
                ps.addBatch();
            }
            ps.executeBatch();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * Every drop checks that the column exists first, so a rerun after a partial drop does not
     * fail.
     */
    private void changeCapacityPlanningSchema_Drop(){
        AMLog.debug("CP REPORT SCHEMA CHANGE : dropping Columns started");
            if(DBUtil.isColumnExists("AM_CAPACITY_PLANNING_REPORTS","TIMETHRESHOLD")){
                DBUtil.dropColumns("AM_CAPACITY_PLANNING_REPORTS", new String[]{"TIMETHRESHOLD","TIMECONDITION"});
            }
            if(DBUtil.isColumnExists("AM_CAPACITY_PLANNING_RULES","REPORTID")){
               DBUtil.dropColumn("AM_CAPACITY_PLANNING_RULES", "REPORTID");
            }
            if(DBUtil.isColumnExists("AM_CAPACITY_PLANNING_THRESHOLDS","REPORTID")){
               DBUtil.dropColumns("AM_CAPACITY_PLANNING_THRESHOLDS",  new String[]{"REPORTID","RULEID"});
            }
        AMLog.debug("CP REPORT SCHEMA CHANGE : dropping Columns completed");
    }
    
    public void enableFileAccessProtection() {
    	PreparedStatement ps = null;
    	try {
			// Skipped during data prepopulation. After the insert the flag becomes false, so only
			// one fileAccess row is added.
			if (!Boolean.getBoolean("isDataPrePopulationStart") && DBUtil.getGlobalConfigValueasBoolean("am.file.access.pwd.not.inserted")) {
				String randomPwd = AMSecurityUtil.getAlphaNumericValue(10);
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_EXPORTINFO (KEYNAME,ENABLED,MODIFIEDTIME,MODULENAME) VALUES( " + DBQueryUtil.encode("?") + ",?,?,'fileAccess')");
				// On MSSQL the generated value is bound as bytes; other databases bind it as a
				// string.
				if (DBQueryUtil.isMssql()) {
					ps.setBytes(1, randomPwd.getBytes());
				} else {
					ps.setString(1, randomPwd);
				}
				ps.setBoolean(2, true);
				ps.setLong(3, System.currentTimeMillis());
				AMConnectionPool.executeUpdateStmt(ps);
				DBUtil.insertOrUpdateGlobalConfigValue("am.file.access.pwd.not.inserted", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug( "Service pack fixes : 15 : File access protection enabling failed " + e.getMessage() );

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
    
    private void removeAgentFromAPMTomcat(){
    	// If catalina.base is not set, the path starts with "null", exists() is false and nothing
    	// is deleted.
    	String filePath = System.getProperty("catalina.base")+File.separator+"webapps"+File.separator+"adventnet";
    	try{
    		if(new File(filePath).exists()){
    			FileUtils.deleteDirectory(new File(filePath)) ;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		AMLog.debug("AMServicePackFixes15 :: removeAgentFromAPMTomcat() :: Exception occurred while removing omcat agent from APM : "+e.getMessage());
    	}
    }
    
    private void handleSNMPKeymigration(){
    	try{
    		if(!DBUtil.hasGlobalConfigValue("am.physicalmemory.buffer.cache.skip")) {
    			// Stays false when the exclusion key is created here with ALL. It becomes true
    			// only when that key was already present.
    			String option = "false";
    			if(!DBUtil.hasGlobalConfigValue("am.host.excluded.cachebuff.mem.snmp.linux")){
    				DBUtil.insertIntoGlobalConfig("am.host.excluded.cachebuff.mem.snmp.linux", "ALL");
    			}else{
    				option = "true";
    			}
    			DBUtil.insertIntoGlobalConfig("am.physicalmemory.buffer.cache.skip", option);
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes15 :: handleSNMPKeymigration() :: Exception occurred while inserting existing key : "+e.getMessage());
    		e.printStackTrace();
    	}
    }

    private void addColumnForSlackAction(){
    	try{
    		if(!DBUtil.hasGlobalConfigValue("apm.slackaction.column.executiontype.added")){
    			// New rows default to 1, while rows that existed before the column was added are
    			// set to 2.
    			DBUtil.addColumn("AM_SLACK_ACTION", "EXECUTIONTYPE", "SMALLINT", null, "NOT NULL DEFAULT 1", true);
    			AMConnectionPool.executeUpdateStmt("UPDATE AM_SLACK_ACTION SET EXECUTIONTYPE = 2");
    			DBUtil.insertOrUpdateGlobalConfigValue("apm.slackaction.column.executiontype.added","true");
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes15 :: addColumnForSlackAction() :: Exception occurred while adding type column in AM_SLACK_ACTION table. Error message is : "+e.getMessage());
    		e.printStackTrace();
    	}
    }

    private void multipleAPICallForSMSGateWay(){
    	try{
    		if(!DBUtil.hasGlobalConfigValue("am.smtgateway.individualapicall.column.added")){
    			boolean isMultipleRequest = false;
    			// Carries over the older setting; if that key is absent, every gateway gets false.
    			if(DBUtil.hasGlobalConfigValue("am.smtgateway.multiple.apirequest")){
    				isMultipleRequest = DBUtil.getGlobalConfigValueasBoolean("am.smtgateway.multiple.apirequest");
    			}
    			// MSSQL stores booleans as BIT and needs 1 or 0. Other databases accept the
    			// literal true or false.
    			if(DBQueryUtil.isMssql()){
    				DBUtil.addColumn("AM_SMSGATEWAY", "INDIVIDUALAPICALL", "BIT", null, "DEFAULT 0", true);
    				int inIndividual= (isMultipleRequest) ? 1 : 0;
    				AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAY SET INDIVIDUALAPICALL = "+inIndividual);
    			}else{
    				DBUtil.addColumn("AM_SMSGATEWAY", "INDIVIDUALAPICALL", "BOOL", null, "DEFAULT FALSE", true);
    				AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAY SET INDIVIDUALAPICALL = "+isMultipleRequest);
    			}
    			DBUtil.insertOrUpdateGlobalConfigValue("am.smtgateway.individualapicall.column.added","true");
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes15 :: multipleAPICallForSMSGateWay() :: Exception occurred while adding MULTIPLEAPICALL column in AM_SMSGATEWAY table. Error message is : "+e.getMessage());
    		e.printStackTrace();
    	}
    }
    
}
