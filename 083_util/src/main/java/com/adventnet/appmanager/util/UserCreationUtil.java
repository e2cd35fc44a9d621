/*
 * Creates the default user accounts when the default administrator is missing, and checks
 * passwords against stored hashes. createDefaultUserProfile removes leftover rows for both default
 * user names and turns on the BCrypt-only flag. It then writes one shared BCrypt hash to the
 * password table and the password history and assigns groups, adding the enterprise user only when
 * this is not the admin server. validateUserPassword tries BCrypt first and falls back to
 * comparing a database-computed MD5 digest only when that flag is absent.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.mindrot.jbcrypt.BCrypt;

public class UserCreationUtil {

	public static final String DEFAULT_USERNAME = "admin";
	public static final String DEFAULT_USER_PASSWORD = "admin";
	public static final String ADMIN_ROLE = "ADMIN";
	public static final String USER_ROLE = "USERS";
	public static final String OPERATOR_ROLE = "OPERATOR";
	public static final String ENTERPRISE_ADMIN_ROLE = "ENTERPRISEADMIN";
	public static final String ENTERPRISE_USERNAME="systemadmin_enterprise";

	/**
	 * The caller owns con and stm; only the result set and the prepared statements are closed
	 * here. Setup runs only when the default user has neither the ADMIN nor the ENTERPRISEADMIN
	 * group.
	 */
	public static void createDefaultUserProfile(Connection con, Statement stm){
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			rs = stm.executeQuery("Select USERNAME from AM_UserGroupTable WHERE USERNAME='admin' AND GROUPNAME IN ('ADMIN','ENTERPRISEADMIN')");
			if (!rs.next()) {
				stm.execute("DELETE FROM AM_UserGroupTable WHERE USERNAME IN ('admin','systemadmin_enterprise')");
				stm.execute("DELETE FROM AM_UserPasswordTable WHERE USERNAME IN ('admin','systemadmin_enterprise')");
				
				// If this insert throws, the outer catch ends the method with the deletes already
				// applied and no users written.
				stm.executeUpdate("INSERT INTO AM_GLOBALCONFIG (NAME, VALUE) VALUES "
						+ "("
						+ "'useBCryptValidationOnly', 'true'"
						+ ")");

				// Hashed once and reused for both users and the history row, so all three hold the
				// same hash string.
				String userPassword = getBCryptHashPassword(DEFAULT_USER_PASSWORD);

				try
				{
					ps = con.prepareStatement("INSERT INTO AM_UserPasswordTable(USERID,USERNAME,PASSWORD) VALUES(?,?,?)");

					ps.setLong(1, 1);
					ps.setString(2, DEFAULT_USERNAME);
					ps.setString(3, userPassword);
					ps.addBatch();

					if(!EnterpriseUtil.isAdminServer()){
						ps.setLong(1, 10000000);
						ps.setString(2, ENTERPRISE_USERNAME);
						ps.setString(3, userPassword);
						ps.addBatch();
					}

					ps.executeBatch();
				}
				catch (Exception ex)
				{
					// Rethrown so that a failed password insert skips the group and history
					// inserts; failures in those two later blocks are only printed, and the method
					// carries on.
					throw ex;
				}
				finally
				{
					if (ps != null)
					{
						ps.close();
					}
				}

				try
				{
					ps = con.prepareStatement("INSERT INTO AM_UserGroupTable VALUES(?,?)");

					ps.setString(1, DEFAULT_USERNAME);
					// On the admin server the default user gets ENTERPRISEADMIN and no enterprise
					// user is created; elsewhere the default user gets ADMIN and the enterprise
					// user gets ENTERPRISEADMIN. The default user also gets USERS in both cases.
					ps.setString(2, (EnterpriseUtil.isAdminServer()?ENTERPRISE_ADMIN_ROLE:ADMIN_ROLE));
					ps.addBatch();

					ps.setString(1, DEFAULT_USERNAME);
					ps.setString(2, USER_ROLE);
					ps.addBatch();

					if(!EnterpriseUtil.isAdminServer()){
						ps.setString(1, ENTERPRISE_USERNAME);
						ps.setString(2, ENTERPRISE_ADMIN_ROLE);
						ps.addBatch();
					}

					ps.executeBatch();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					if (ps != null)
					{
						ps.close();
					}
				}

				// adding password into password history.
				try
				{
					ps = con.prepareStatement("INSERT INTO AM_UserPasswordHistory VALUES(?,?,?)");
					// History is written only for user ID 1, the default user, with the current
					// time in milliseconds.
					ps.setLong(1, 1);
					ps.setString(2, userPassword);
					ps.setLong(3, System.currentTimeMillis());
					ps.executeUpdate();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					if (ps != null)
					{
						ps.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static String getBCryptHashPassword(String plainTextPassword){
		// gensalt picks a fresh random salt, so hashing the same password twice gives different
		// strings; compare through checkpw rather than equals.
		return BCrypt.hashpw(plainTextPassword, BCrypt.gensalt());
	}

	public static boolean validateBCryptHashPassword(String plainTextPassword, String hashedPassword){
		return BCrypt.checkpw(plainTextPassword, hashedPassword);
	}

	public static boolean validateUserPassword(String plainTextPassword, String hashedPassword){

		boolean isValidated = false;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try{
			try{
				isValidated = validateBCryptHashPassword(plainTextPassword, hashedPassword);
			}
			catch(IllegalArgumentException ex){
				if (!DBUtil.hasGlobalConfigValue("useBCryptValidationOnly"))
				{
					AMLog.debug("UserCreationUtil :: validateUserPassword() :: Exception occurred while validating user Password in BCrypt, Going to try with MD5. Error: " + ex.getMessage());

					// The digest expression does not depend on the row, so the first row of any
					// non-empty table supplies it; an empty table leaves the result false.
					String query = "SELECT " + DBQueryUtil.MD5("?") + " FROM AM_UserPasswordTable";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, plainTextPassword);

					rs = AMConnectionPool.executeQuery(ps);

					if (rs.next())
					{
						String md5Password = rs.getString(1);

						isValidated = md5Password.equals(hashedPassword);
					}
				}
				else
				{
					AMLog.debug("UserCreationUtil :: validateUserPassword() :: Exception occurred while validating user Password in BCrypt. Error: " + ex.getMessage());
				}
			}
			catch(Exception ex){
				AMLog.debug("UserCreationUtil :: validateUserPassword() :: Exception occurred while validating user Password in BCrypt. Error: " + ex.getMessage());
				ex.getStackTrace();
			}
		}
		catch(Exception e){
			AMLog.debug("UserCreationUtil :: validateUserPassword() :: Exception occurred while validating user Password. Error: " + e.getMessage());
			e.printStackTrace();
			return isValidated;
		}
		finally
		{
			// Runs on every path; rs and ps are still null when BCrypt alone decided the result.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return isValidated;
	}
}
