package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommDBUtil {

    public static boolean syncArgsData = false;
	public static boolean isMODataSynched=false;   

    public static void synchSWDetails(Writer sw, Map algoInfo) {
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try {
            final String downloadStatus = (String) algoInfo.get("downloadStatus");
            final String upgradeStatus = (String) algoInfo.get("upgradeStatus");
            final String centralVersion = (String) algoInfo.get("central_version");
            final String centralChkSum = (String) algoInfo.get("central_chksum");
            final String centralPkgName = (String) algoInfo.get("central_pkgname");
            final String synchStatus = (String) algoInfo.get("synchStatus");
            final String serverID = (String) algoInfo.get("serverID");
            final String serverType = (String) algoInfo.get("serverType");
            final boolean backupRequired = Boolean.parseBoolean((String) algoInfo.get("backupRequired"));

            Properties adminConnProps = new Properties();
            try {
                adminConnProps.setProperty("admin_host", (String) algoInfo.get("admin_host"));
                adminConnProps.setProperty("admin_port", (String) algoInfo.get("admin_port"));
                adminConnProps.setProperty("admin_protocol", (String) algoInfo.get("admin_protocol"));
                EnterpriseUtil.setCurrentAdminServerProps(adminConnProps);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * If the running version stored in SWDetails differs from the version AM is running,
             * the SWDetails entry of this server is cleared.
             */
            String serverIdValue = serverID == null ? null : String.valueOf(Integer.parseInt(serverID.trim()));
            String runningVerInDB = DBUtil.getSingleDataFromDB("select RUNNINGVERSION from SWDetails where SERVERID="+serverIdValue);
            String runningVersion = SWMgmtUtil.masRunningVersion;
            if(runningVerInDB != null && !runningVerInDB.equals(runningVersion)){
                String cleanupSWDetails = "delete from SWDetails where SERVERID=" + Integer.parseInt(serverID.trim());
			    SWMgmtUtil.updateSWDetails(cleanupSWDetails);
            }

            if (serverID != null) {
                int sID = Integer.parseInt(serverID);
                SWMgmtUtil.insertServeridIP(sID, serverType, null);
                int peerId = 0;
                String peerServerType = "";
				// Insert an entry for the peer server if a standby entry is found;
				// its host address is taken from the BEFailOver table
				if (serverType != null && serverType.equals("PY")) {
					peerId = Integer.parseInt(serverID) + 10000;
					peerServerType = "SY";
				} else if (serverType != null && serverType.equals("SY")) {
					peerId = Integer.parseInt(serverID) - 10000;
					peerServerType = "PY";
				}

				String standbyIPAddress = SWMgmtUtil.getSingleDataFromDB("select HOSTADDRESS from BEFailOver where "
						+ "SERVERROLE='STANDBY' and LASTCOUNT >= 1", null);

				if (standbyIPAddress != null) {
					SWMgmtUtil.insertServeridIP(peerId, peerServerType, standbyIPAddress);
				}
				String deleteIrrelavantRows = "delete from SWDetails where SERVERID not in (" + sID + "," + peerId + ")";
				SWMgmtUtil.updateSWDetails(deleteIrrelavantRows);
			}

            String newSWVersion = DBUtil.getSingleDataFromDB("select NEWVERSION from SWDetails where SERVERID=" + serverIdValue);
            if (newSWVersion == null) {
                String dStatus = downloadStatus;
                String uStatus = upgradeStatus;
                if (runningVersion.equals(centralVersion)) {
                    dStatus = "COMPLETED";
                    uStatus = "COMPLETED";
                }
                if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(upgradeStatus))
                {
                    dStatus = "NONE";
                }
                if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(downloadStatus))
                {
                    uStatus = "NONE";
                }
                PreparedStatement psQuery = null;
                // Ensuring that entry in SWDetails exists
                try {
					String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, "
							+ "NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) "
							+ "values (?,?,?,'UNKNOWN',?,?,?,?,?)";
                    psQuery = AMConnectionPool.getPreparedStatement(swDetailsQry);
                    psQuery.setInt(1, Integer.parseInt(serverID));
                    psQuery.setInt(2, Integer.parseInt(SWMgmtUtil.masRunningVersion));
                    psQuery.setInt(3, Integer.parseInt(centralVersion));
                    psQuery.setString(4, dStatus);
                    psQuery.setString(5, uStatus);
                    psQuery.setString(6, centralPkgName);
                    psQuery.setString(7, synchStatus);
                    psQuery.setString(8, String.valueOf(backupRequired));
                    psQuery.executeUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
            }

            if (!"NONE".equals(downloadStatus)) {// NO I18N
                AMLog.logUpgradeDebug("Initiate Download in Thread"); // No I18N
                Thread dt = new Thread() {
                    @Override
                    public void run() {
                        try {
                            SWMgmtUtil.doSWDownloadCheck(downloadStatus, centralVersion, centralChkSum, centralPkgName, "", synchStatus, serverID);
                        } catch (Exception e) {
                            int chkId = -10;
                            String rsn = FormatUtil.getString("am.download.failed.globalconfig.messages");
                            com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(rsn, chkId, null, null, rsn);
                            e.printStackTrace();
                        }
                    }};
                dt.start();
                if ("STARTED".equals(upgradeStatus) || "IN_PROGRESS".equals(upgradeStatus)) {
                    AMLog.logUpgradeDebug("Initiate Upgrade in Thread");
                    if (runningVersion.equals(newSWVersion)) {
                        String updateQry = "update SWDetails set UPGRADESTATUS='COMPLETED', RUNNINGVERSION=NEWVERSION "
                                + "where SERVERID=" + Integer.parseInt(serverID);
                        SWMgmtUtil.updateSWDetails(updateQry);
                    } else {
                        Thread ut = new Thread() {
                            @Override
                            public void run() {
                                SWMgmtUtil.doSWUpgradeCheck(upgradeStatus, centralVersion, centralChkSum, centralPkgName, synchStatus, serverID, backupRequired);
                            }
                        };
                        ut.start();
                    }
                }
            }

            if (!"COMPLETED".equals(upgradeStatus)) {
                /**
                 * Give the upgrade a moment to progress before reading SWDetails
                 */
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String swSynchPropsQry1 = "Select SERVERID,RUNNINGVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from " +
                        "SWDetails where SERVERID="+serverIdValue;
                String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from " +
                        "SWDetails where SERVERID !="+serverIdValue;
                String dStatus = downloadStatus;
                String uStatus = upgradeStatus;

                if ("STARTED".equals(upgradeStatus)) {
                    uStatus = "IN_PROGRESS";
                }
                if (runningVersion.equals(centralVersion)) {
                    uStatus = "COMPLETED";
                }

                String serverid = serverIdValue;
                String chksum = "";

                try {
                    rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
                    if (rs1.next()) {
                        serverid = rs1.getString(1);
                        runningVersion = rs1.getString(2);
                        dStatus = rs1.getString(3);
                        chksum = rs1.getString(5);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                String updateSql = "update SWDetails SET " +
                        "RUNNINGVERSION='"+runningVersion+"',DOWNLOADSTATUS='"+dStatus+"'," +
                                "UPGRADESTATUS='"+uStatus+"',CHECKSUM='"+chksum+"',NEWVERSION='"+centralVersion+"' " +
                        "where SERVERID="+serverid;
                sw.write(updateSql+";\n");
                try{
                    rs2 = AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
                    if (rs2.next()) {
                        String updatePeerSWDetails = "update SWDetails SET " +
                        "RUNNINGVERSION='"+rs2.getString("RUNNINGVERSION")+"',DOWNLOADSTATUS='"+rs2.getString("DOWNLOADSTATUS")+"'," +
                                "UPGRADESTATUS='"+rs2.getString("UPGRADESTATUS")+"',CHECKSUM='"+rs2.getString("CHECKSUM")+"'," +
                                "NEWVERSION='"+rs2.getString("NEWVERSION")+"' " +
                        "where SERVERID="+rs2.getString("SERVERID");
                    sw.write(updatePeerSWDetails+";\n");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if("COMPLETED".equals(upgradeStatus)){
                /* If the upgrade is completed, only the peer SWDetails are written. */
                String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from " +
                "SWDetails where SERVERID !="+serverIdValue;
                rs2 = AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
                if (rs2.next()) {
                    String updatePeerSWDetails = "update SWDetails SET " +
                    "RUNNINGVERSION='"+rs2.getString("RUNNINGVERSION")+"',DOWNLOADSTATUS='"+rs2.getString("DOWNLOADSTATUS")+"'," +
                            "UPGRADESTATUS='"+rs2.getString("UPGRADESTATUS")+"',CHECKSUM='"+rs2.getString("CHECKSUM")+"'," +
                            "NEWVERSION='"+rs2.getString("NEWVERSION")+"' " +
                    "where SERVERID="+rs2.getString("SERVERID")+" and UPGRADESTATUS <> 'COMPLETED'";
                sw.write(updatePeerSWDetails+";\n");
                }
            }

            String getRunningVersion = "select RUNNINGVERSION from SWDetails where SERVERID="+serverIdValue;
            String probeRunningVersion = DBUtil.getSingleDataFromDB(getRunningVersion);

            // Upgrade status is COMPLETED but the probe runs a different version than central:
            // reset the probe's SWDetails values
            if("COMPLETED".equals(upgradeStatus) && !probeRunningVersion.equals(centralVersion)){
                String updateSql = "update SWDetails SET " +
                "RUNNINGVERSION="+probeRunningVersion+",DOWNLOADSTATUS='NONE'," +
                        "UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+centralVersion+"' " +
                "where SERVERID="+serverIdValue;
                sw.write(updateSql+";\n");
                AMLog.logUpgradeDebug("Central is showing upgrade status as COMPLETED, But Probe running " +
                        "Version and Central's are different. Hence resetting the Probe values using query "+updateSql);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }finally {
              AMConnectionPool.closeResultSet(rs1);
              AMConnectionPool.closeResultSet(rs2);
        }
    }

    /**
     * @param sw Writer obj to write sql query(insert/update) as per condition
     * @param algoInfo Map obj containing algo related params extracted from mo
     **/
    public static void doManagedServerAPIKeyCheck(Writer sw, Map algoInfo) throws Exception {
        String managedServerAPIKeyFromAdmin = (String) algoInfo.get("MSAPIkeys");
        int managedServerID = EnterpriseUtil.getManagedServerIndex();
        if(managedServerAPIKeyFromAdmin.equalsIgnoreCase("firstTime")){
            syncManagedAPIKey(sw);
        }else {
            String APIKey = null;
            ResultSet rs = null;
            try {
                String query = "select " + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY" + " from AM_UserPasswordTable " //No I18N
                        + "where USERNAME='systemadmin_enterprise'"; // No I18N
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    APIKey = rs.getString("APIKEY");
                }
                AMConnectionPool.closeStatement(rs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }

            if (APIKey != null && !APIKey.equalsIgnoreCase("") && !managedServerAPIKeyFromAdmin.equalsIgnoreCase(APIKey)) {
                String updateQuery = "UPDATE AM_MAS_SERVER_EXT SET APIKEY=" // NO I18N
                        + DBQueryUtil.encode(APIKey, "ADMIN_SYNC_DELIMITER") + " WHERE SERVERID=" + managedServerID; // NO I18N
                sw.write(updateQuery + ";\n");
            }
        }
    }

	public static void synchAMARGS(Writer writer) throws Exception
	{
		if(DBUtil.getGlobalConfigValueasBoolean("am.managed.server.am.args.synched") ){
			if(!syncArgsData || !isMODataSynched){
				return;
			}
		}

		List<String> monList = ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
		for (String monType : monList) {
			String colNames = DBQueryUtil.escapeDBColumn("resourceid") + ",";
			ArrayList al = NewMonitorUtil.getArgsforConfMon(monType);
			if (al == null) {
				continue;
			}
			ArrayList args_names = (ArrayList) al.get(0);
			if (args_names.size() <= 0) {
				continue;
			}
			String typeid = com.adventnet.appmanager.util.Constants.getTypeId(monType);
			if (typeid == null || typeid.equals("-1")) {
				continue;
			}
			String qry = "select * from AM_ARGS_" + typeid;
			try {
				List<String> columnList = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
				int len = columnList.size();
				for (int i = 0; i < columnList.size(); i++) {
					if (i < len - 1) {
						colNames = colNames + DBQueryUtil.escapeDBColumn(columnList.get(i)) + ",";
					} else {
						colNames = colNames + DBQueryUtil.escapeDBColumn(columnList.get(i));
					}
				}
				qry = "select " + colNames + " from AM_ARGS_" + typeid;
			} catch (Exception e) {
				e.printStackTrace();
			}
			writeSQL(qry, writer, "AM_ARGS_" + typeid);
		}
		String qry = "select * from AM_MX4J_EXT_INFO";
		writeSQL(qry, writer, "AM_MX4J_EXT_INFO");
		DBUtil.insertIntoGlobalConfig("am.managed.server.am.args.synched", "true");
		syncArgsData = false;
	}

    /**
	 * @Desc : This method is used to get the status of secondary server from OPM DB  or
	 *	BeFailover table in Managed Server
	 */
	public static void syncSecServerStatus(Writer out, int secServerID) {
		boolean isSecStatusFetchFromOPMDisabled = DBUtil
				.getGlobalConfigValueasBoolean("am.fetch.secondary.server.status.opm.db.disabled");
		if (PluginUtil.isPlugin() && !isSecStatusFetchFromOPMDisabled) {
			Connection opmDBConnection = PluginUtil.getOpManagerDBConnection();
			AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | DB connection retrived from OPM DB"
					+ opmDBConnection);
			if (opmDBConnection != null) {
				ResultSet resultSet = null;
				try {
					resultSet = opmDBConnection.createStatement()
							.executeQuery("SELECT IP,STATUS,COUNTER FROM FOSNodeDetails where STATUS='alive' and COUNTER!= '-1'");
					if (resultSet.next()) {
						AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | plugin | secondary server staus values from OPM DB"
								+ resultSet.getString("IP") + " : " + resultSet.getString("STATUS") + " : "
								+ resultSet.getString("COUNTER"));
						out.write("update AM_MAS_SERVER set STATE =1008 where ID =" +  (secServerID) + ";\n");
					} else {
						out.write("update AM_MAS_SERVER set STATE=1002 where ID =" +  (secServerID) + ";\n");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | isSecStatusFetchFromOPMDisabled : "
							+ isSecStatusFetchFromOPMDisabled + " Exception  :" + ex.getMessage());
				} finally {
					AMConnectionPool.closeResultSet(resultSet);
					PluginUtil.closeOpManagerDBConnection(opmDBConnection);
				}
			} else {
				AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus |Unable to get Database connection, please check if Database server is running"
						+ " | isSecStatusFetchFromOPMDisabled : " + isSecStatusFetchFromOPMDisabled);
			}
		} else {
			syncSecServerStatus_1(out, secServerID);
		}
	}

	public static void syncSecServerStatus_1(Writer out, int secServerID) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select SERVERROLE from  BEFailOver where SERVERROLE = 'STANDBY' AND LASTCOUNT != '-1'");
			if (rs.next()) {
				out.write("update AM_MAS_SERVER set STATE ='1008' where ID ='" +  (secServerID) + "';\n");
			} else {
				out.write("update AM_MAS_SERVER set STATE='1002' where ID ='" +  (secServerID) + "';\n");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

    public static HashMap<String, String>  getHealthAvailabilityDetails(String resID,String resType) throws Exception
    {
		HashMap<String,String> heAvMap=new HashMap<String, String>();
        String healthid=resID+"_"+AMAttributesCache.getHealthId(resType);
        String availid=resID+"_"+AMAttributesCache.getAvailabilityId(resType);
        HashMap healthEntitys=FaultUtil.getLatestEvent(healthid);
        HashMap availEntitys=FaultUtil.getLatestEvent(availid);
        String healthstatus="";
        String availstatus="";
        String healthstatusStr="";
        String availstatusStr="";
        String healthMsg="";
        String availMsg="";
		String availModTime = null;
		String healthModTime = null;
		if(healthEntitys != null)
		{
			healthstatus = (String) healthEntitys.get("SEVERITY") != null ? (String) healthEntitys.get("SEVERITY") : "-";
			//converting severity into readable forms
			if(healthstatus.equals("5")){
				healthstatusStr="clear";
            }else if(healthstatus.equals("4")){
                healthstatusStr="warning";
            }else if(healthstatus.equals("1")){
                healthstatusStr="critical";
            }else{
                healthstatusStr="UnKnown";
            }
			healthMsg = (String) healthEntitys.get("MESSAGE") != null ? (String) healthEntitys.get("MESSAGE") : "-";
			if(healthEntitys.containsKey("TIME"))
			{
				healthModTime = (String) healthEntitys.get("TIME");
			}
		}
		else
		{
			healthstatus="-";
			healthstatusStr="UnKnown";
			healthMsg= "-";
			healthModTime=  "-";
		}
		if(availEntitys != null)
		{
			availstatus = (String) availEntitys.get("SEVERITY") != null ? (String) availEntitys.get("SEVERITY") : "-";
			if(availstatus.equals("5")){
				availstatusStr="up";

			}else if(availstatus.equals("1")){
				availstatusStr="down";
			}else{
				availstatusStr="UnKnown";
			}
			availMsg = (String) availEntitys.get("MESSAGE") != null ? (String) availEntitys.get("MESSAGE") : "-";
			if(availEntitys.containsKey("TIME"))
			{
				availModTime = (String) availEntitys.get("TIME");
			}
		}
		else
		{
			availstatus="-";
			availstatusStr="UnKnown";
			availMsg= "-";
			availModTime=  "-";
		}
		
		heAvMap.put("HEALTHSEVERITY", healthstatus);
		heAvMap.put("HEALTHSTATUS", healthstatusStr);
		heAvMap.put("HEALTHMESSAGE", healthMsg);
		heAvMap.put("AVAILABILITYSEVERITY", availstatus);
		heAvMap.put("AVAILABILITYSTATUS", availstatusStr);
		heAvMap.put("AVAILABILITYMESSAGE", availMsg);
		heAvMap.put("AVAILABILITYMODTIME", availModTime);
		heAvMap.put("HEALTHMODTIME", healthModTime);
		return heAvMap;
    }

    /**
     * Method to get cmd.exe path from java.library.path
     * eg. C:\Windows\system32\cmd.exe
     * @return null if C:\Windows\system32 is not part of java.library.path
     *         path returned not null and ends with \cmd.exe
     */
    private static String getCmdPath() {
    	String availablePath = System.getProperty("java.library.path");	//NO I18N
    	String pathToReturn = null;
    	Pattern p = Pattern.compile("((?i)system32\\\\?;)",Pattern.MULTILINE);
		Matcher m = p.matcher(availablePath);
		boolean matchFound = m.find();
		if(matchFound) {
			String system32 = m.group(0);
			system32 = system32.endsWith(";")?system32.substring(0, system32.length()-1):system32;
			String pathTillSystem32 = availablePath.substring(0,availablePath.indexOf(system32)+system32.length());
			int semiColonIndex = pathTillSystem32.lastIndexOf(";");
			pathTillSystem32 = semiColonIndex==-1?pathTillSystem32:pathTillSystem32.substring(semiColonIndex+1);
			pathToReturn = pathTillSystem32.endsWith("\\")?pathTillSystem32+"cmd.exe":pathTillSystem32+"\\cmd.exe";
		}
		return pathToReturn;
    }
    
}
