package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Users of the web client (AM_UserPasswordTable).
 */
public class UserUtil {

	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9._@\\-\\\\ ]{1,100}$");

	private static String single(String sql, String value) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(sql);
			ps.setString(1, value);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("UserUtil : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	public static String getUserMailId(String userName) {
		return single("select EMAILID from AM_UserPasswordTable where USERNAME=?", userName);
	}

	public static String getUserMailId(Long userId) {
		return single("select EMAILID from AM_UserPasswordTable where USERID=cast(? as bigint)", String.valueOf(userId));
	}

	/** Names of the users with the given ids (comma separated ids), comma separated. */
	public static String getUserNameForIds(String userIds) {
		StringBuilder names = new StringBuilder();
		if (userIds == null) {
			return "";
		}
		for (String id : userIds.split(",")) {
			try {
				PreparedStatement ps = AMConnectionPool.getPreparedStatement("select USERNAME from AM_UserPasswordTable where USERID=?");
				ResultSet rs = null;
				try {
					ps.setLong(1, Long.parseLong(id.trim()));
					rs = ps.executeQuery();
					if (rs.next()) {
						if (names.length() > 0) {
							names.append(",");
						}
						names.append(rs.getString(1));
					}
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			} catch (Exception e) {
				AMLog.debug("UserUtil : getUserNameForIds " + id + " : " + e.getMessage());
			}
		}
		return names.toString();
	}

	public static List<String> getAllUsers() {
		List<String> users = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select USERNAME from AM_UserPasswordTable");
			while (rs.next()) {
				users.add(rs.getString(1));
			}
		} catch (Exception e) {
			AMLog.debug("UserUtil : getAllUsers : " + e.getMessage());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return users;
	}

	/** Language chosen by the user (Constants.userLanguage), else the server's. */
	public static String getUserLanguage(String user) {
		String language = user == null ? null : Constants.userLanguage.get(user);
		return language != null ? language : getUserLanguage();
	}

	public static String getUserLanguage() {
		return Locale.getDefault().toString();
	}

	/** Support contact of the product (product.support.mail resource). */
	public static String getSupportMailID() {
		return FormatUtil.getString("product.support.mail");
	}

	/** Phone options of product support (product.support.ivr resource). */
	public static String getIVROptions() {
		return FormatUtil.getString("product.support.ivr");
	}

	public static boolean isValidUserName(String userName) {
		return userName != null && USER_NAME.matcher(userName).matches();
	}

	/** True for users allowed to change things (not read-only users). */
	public static boolean checkOperatorPermission(HttpServletRequest request) {
		if (request == null) {
			return false;
		}
		return request.isUserInRole("ADMIN") || request.isUserInRole("ENTERPRISEADMIN") || request.isUserInRole("OPERATOR");
	}

	/** True when a user of AM_UserPasswordTable has the id. */
	public static boolean isValidUserId(long userId) {
		return single("select USERNAME from AM_UserPasswordTable where USERID=cast(? as bigint)", String.valueOf(userId)) != null;
	}

	/** True for a user that signs in through a domain (AM_DOMAINUSERS), whose password the domain keeps. */
	public static boolean isDomainUser(String userName) {
		return single("select d.DOMAINID from AM_DOMAINUSERS d, AM_UserPasswordTable u where d.USERID=u.USERID and u.USERNAME=?", userName) != null;
	}

	/** The ids of all users. */
	public static ArrayList<Long> getAllUserIDs() {
		ArrayList<Long> ids = new ArrayList<Long>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select USERID from AM_UserPasswordTable order by USERID");
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (Exception e) {
			AMLog.debug("UserUtil : getAllUserIDs : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return ids;
	}

	/** True for a user that may only look, not change the user management: one of the DEMO group. */
	public static boolean isUserOperationRestricted(String userName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select 1 from AM_UserGroupTable where USERNAME=? and GROUPNAME='DEMO'");
			ps.setString(1, userName);
			rs = ps.executeQuery();
			return rs.next();
		} catch (Exception e) {
			AMLog.debug("UserUtil : isUserOperationRestricted " + userName + " : " + e.getMessage());
			return true;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** Names of the user groups (AM_USERGROUPS) with the given comma separated ids, comma separated. */
	public static String getUserGroupNameForIds(String groupIds) {
		return namesForIds("select GROUPNAME from AM_USERGROUPS where GROUPID=?", groupIds);
	}

	/** Names of the domains (AM_DOMAINCONTROLLERS) with the given comma separated ids, comma separated. */
	public static String getDomainNameForIds(String domainIds) {
		return namesForIds("select DOMAINNAME from AM_DOMAINCONTROLLERS where DOMAINID=?", domainIds);
	}

	private static String namesForIds(String sql, String ids) {
		StringBuilder names = new StringBuilder();
		if (ids == null) {
			return "";
		}
		for (String id : ids.split(",")) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(sql);
				ps.setLong(1, Long.parseLong(id.trim()));
				rs = ps.executeQuery();
				if (rs.next()) {
					names.append(names.length() > 0 ? "," : "").append(rs.getString(1));
				}
			} catch (Exception e) {
				AMLog.debug("UserUtil : namesForIds " + id + " : " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return names.toString();
	}
}
