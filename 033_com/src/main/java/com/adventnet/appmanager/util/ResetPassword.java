/*
 * Command-line tool that sets a new Super Administrator password. main passes the first argument
 * to init, which reads the product paths from the webnms.rootdir system property and the edition
 * flags from AMServer.properties into static fields. updatePassword then refuses plug-in,
 * MAS-with-SSO and FIPS setups, connects through getDBConection (starting the database if needed),
 * and stores a bcrypt hash plus history and audit rows. The static fields carry state from init to
 * updatePassword, so init must run first.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.mindrot.jbcrypt.BCrypt;

public class ResetPassword {

	private static String dbType = "";
	private static String productHome = "";
	private static String confDir = "";
	private static String password = "admin";
	private static boolean isPlugin = false;
	private static boolean isMAS = false;
	private static boolean ssoEnabled = false;
	/**
	 * Set when the database was already reachable before this tool ran, so updatePassword leaves
	 * it running on exit.
	 */
	private static boolean isBuildRunning = false;
	private static boolean isFIPSEnabled= false;
	
    /**
     * Base for new audit IDs, recomputed by init from the server type.
     */
    private static Long startResIDRange = 10000000L;
    
    private static CustomDBConnectionUtil dbConn = null;
	
	public static void main(String[] args) throws Exception {
		try {
			// Exits with status 1 when no password is given; arguments after the first are
			// ignored.
			if(args.length < 1) {
				System.out.println("\n*******************************************************************************************");
				System.out.println("Minimum of One Argument as to be passed.");
				System.out.println("Usage : ResetPassword <Super_Admin_Password>");
				System.out.println("*******************************************************************************************");
				System.exit(1);
			} else {
				init(args[0]);
				updatePassword();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initiate method and load the required details
	 * @param newPassword
	 */
	private static void init(String newPassword) {
		try {
			productHome = System.getProperty("webnms.rootdir");
			confDir = productHome + File.separator + "conf";
			password = newPassword;
			Properties serverProps = new Properties();
			File serverPropertiesFile = new File(productHome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties");
			// When the file is missing, serverProps stays empty, so every flag keeps its default
			// and startResIDRange stays 10000000.
			if (serverPropertiesFile.exists()){
				try (FileInputStream serverPropsStream = new FileInputStream(serverPropertiesFile)) {
					serverProps.load(serverPropsStream);
				}
			}
			if(serverProps != null && !serverProps.isEmpty()) {
				dbType = serverProps.getProperty("am.dbserver.type");
				String serverType = serverProps.getProperty("am.server.type", "AAM");
				isMAS = "MAS".equals(serverType);
				ssoEnabled = "true".equals(serverProps.getProperty("am.sso.enabled", "false"));
				isPlugin = "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type", "NA"));
				isFIPSEnabled = "true".equals(serverProps.getProperty("am.fips.isEnabled", "false"));
				if ("AAM".equals(serverType)) {
					startResIDRange = 0L;
				}else {
					// For example, am.server.startresidrange=10000000, or the key missing, gives
					// 10000000*5-1 = 49999999.
					startResIDRange = Long.valueOf(serverProps.getProperty("am.server.startresidrange", String.valueOf(startResIDRange)));
					startResIDRange = (startResIDRange*5)-1; 		
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Update the Super Administrator password and will capture audit info for the performed operation
	 */
	private static void updatePassword() {
		try {
			if (isPlugin || (isMAS && ssoEnabled)) {
				System.out.println("Reset Password is not allowed for this setup.");
				return;
			}
			if(isFIPSEnabled){
				System.out.println("Reset Password is not allowed for FIPS enabled setup. Please contact our Support team for further assistance");
				return;
			}
			getDBConection();
			// gensalt embeds a fresh salt in the bcrypt hash itself, which is why the SALT column
			// is set to null.
			String hashedPassword = BCrypt.hashpw(password, BCrypt.gensalt());
            // The admin and systemadmin_enterprise rows both receive the same hash.
            String query = "UPDATE AM_UserPasswordTable SET PASSWORD='"+hashedPassword+"',ALGORITHM='bcrypt',SALT=null  WHERE USERNAME IN ('admin', 'systemadmin_enterprise')";
			dbConn.executeUpdateStmt(query);
			long passwordUpdateTime = System.currentTimeMillis();
			query = "INSERT INTO AM_UserPasswordHistory(USERID,PASSWORD,TIME) VALUES(1,'"+hashedPassword+"',"+passwordUpdateTime+")";
			dbConn.executeUpdateStmt(query);
			// The current audit table is chosen by this count; for example, a value of 3 selects
			// AM_AUDIT_CHANGES_3.
			long auditTableCount = dbConn.getCountValue("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='audit.changes.tablecount'");
			String auditTableName = "AM_AUDIT_CHANGES_"+auditTableCount;
			StringBuffer str = new StringBuffer();
			// The new AUDITID is the table's largest ID plus one, or startResIDRange+1 when the
			// table is empty, so IDs on a non-AAM server start just above its range.
			str.append("INSERT INTO ").append(auditTableName).append(" SELECT (COALESCE(max(AUDITID), "+startResIDRange+")+1), '-', 'Localhost', '243', '1', 'am.webclient.admin.userconfig.script.updatePwd.audit', '',");
			str.append(passwordUpdateTime).append(" FROM ").append(auditTableName);
			dbConn.executeUpdateStmt(str.toString());
			System.out.println("Super Administrator account password updated successfully.");
		}catch(Exception e) {
			System.err.println("Unable to update password for Super Administrator account.");
			e.printStackTrace();
		}finally {
            // Stops only a database this tool started itself, and never stops an mssql database.
            if (dbConn != null && dbConn.getConnectionStatus()) {
				if (!isBuildRunning && !"mssql".equals(dbType)) {
					dbConn.stopDB(productHome, false);
				}
				dbConn.closeConnection();
			}
		}
	}
	
	/**
	 * If a connection already works, marks isBuildRunning. Otherwise it starts the database,
	 * throws if that fails, and fetches a fresh instance, because the first one was obtained
	 * before the start.
	 */
	public static boolean getDBConection() throws Exception {
		dbConn = CustomDBConnectionUtil.getInstance(confDir,2);
		if (dbConn.getConnectionStatus()) {
			isBuildRunning = true;
		}else {
			boolean isDBStarted = dbConn.startDB(productHome, false);
			if (!isDBStarted) {
				System.out.println("ResetPassword :: Password reset for Super Administrator account is failed :: Database is not running. Unable to Start/make connection with the database. Hence terminating process.");
				throw new Exception();
			}
			dbConn = CustomDBConnectionUtil.getInstance(confDir,2);
		}
		return dbConn.getConnectionStatus();
	}
}
