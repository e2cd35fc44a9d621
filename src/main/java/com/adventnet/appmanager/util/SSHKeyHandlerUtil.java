/*
 * Stores SSH private keys in AM_SSHKEY and links them to resource ids in AM_SSHKEY_MAPPER. It
 * reads them back by resource id, by credential manager entry, or by action id.
 * insertSSHkeyForResource first stores the key to get a new id, then replaces the resource's
 * mapping. Every reader goes through readKey, which decodes the key column inside the query.
 * Failures are only logged and come back as null or -1 instead of exceptions.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Private keys for SSH logins, kept encoded in AM_SSHKEY (SSHKEYID, SSHKEY, third column 0) and
 * mapped to monitors in AM_SSHKEY_MAPPER (RESOURCEID, SSHKEYID). Credential manager entries hold
 * the key id as sshKeyID.
 */
public class SSHKeyHandlerUtil {

	/**
	 * The where clause must hold exactly one ? placeholder, which is bound to id as a long. Only
	 * the first row is read, and the result is null when there is no row or on any error. The
	 * select wraps SSHKEY in DBQueryUtil.decode, to match the DBQueryUtil.encode used on insert.
	 */
	private static String readKey(String where, long id) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select " + DBQueryUtil.decode("SSHKEY") + " as SSHKEY from AM_SSHKEY where " + where);
			ps.setLong(1, id);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString("SSHKEY");
			}
		} catch (Exception e) {
			AMLog.debug("SSHKeyHandlerUtil : reading key for " + id + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/** Stores a key and returns its id (-1 on failure). */
	public static long insertSSHKeyAndReturnSSHKeyId(String key) {
		ResultSet rs = null;
		try {
			long id = 1;
			// The new id is one more than the largest SSHKEYID, so a max of 7 gives 8. On an empty
			// table max is SQL NULL, getLong returns 0, and the first id is 1.
			rs = AMConnectionPool.executeQueryStmt("select max(SSHKEYID) from AM_SSHKEY");
			if (rs.next()) {
				id = rs.getLong(1) + 1;
			}
			// The max query is closed before the insert is prepared, and rs is set to null so the
			// finally block does not close it a second time.
			AMConnectionPool.closeStatement(rs);
			rs = null;
			// The insert depends on the AM_SSHKEY column order: id, encoded key, then a third
			// column set to 0.
			PreparedStatement ps = AMConnectionPool.getPreparedStatement("insert into AM_SSHKEY values (?," + DBQueryUtil.encode("?") + ",0)");
			try {
				ps.setLong(1, id);
				ps.setString(2, key);
				ps.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
			return id;
		} catch (Exception e) {
			AMLog.debug("SSHKeyHandlerUtil : storing a key failed : " + e.getMessage());
			return -1;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public static void sshKeyMapping(long resourceId, long keyId) {
		PreparedStatement ps = null;
		try {
			// The resource's old mapping is deleted first, so the insert replaces it. If the
			// insert then fails, the resource is left with no mapping and the error is only
			// logged.
			ps = AMConnectionPool.getPreparedStatement("delete from AM_SSHKEY_MAPPER where RESOURCEID=?");
			ps.setLong(1, resourceId);
			ps.executeUpdate();
			// The delete statement is closed here before ps is reused, and the finally block
			// closes the insert statement.
			AMConnectionPool.closePreparedStatement(ps);
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SSHKEY_MAPPER (RESOURCEID,SSHKEYID) values (?,?)");
			ps.setLong(1, resourceId);
			ps.setLong(2, keyId);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("SSHKeyHandlerUtil : mapping key " + keyId + " to " + resourceId + " failed : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public static void insertSSHkeyForResource(long resourceId, String key) {
		long keyId = insertSSHKeyAndReturnSSHKeyId(key);
		// Mapping is skipped when storing failed and returned -1.
		if (keyId > 0) {
			sshKeyMapping(resourceId, keyId);
		}
	}

	public static String getSSHkeyForResourceID(int resourceId) {
		return readKey("SSHKEYID=(select SSHKEYID from AM_SSHKEY_MAPPER where RESOURCEID=?)", resourceId);
	}

	/** The key of a credential manager entry (its sshKeyID). */
	public static String getSSHkeyFromCredentialManager(long credentialId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select CREDENTIALVALUES from CREDENTIALDETAILS where CREDENTIALID=?");
			ps.setLong(1, credentialId);
			rs = ps.executeQuery();
			if (rs.next()) {
				// CREDENTIALVALUES is parsed as a JSON array. Entries that are not objects are
				// skipped, the first object with sshKeyID decides the key, and the result is null
				// if no object has one.
				org.json.JSONArray values = new org.json.JSONArray(rs.getString(1));
				for (int i = 0; i < values.length(); i++) {
					org.json.JSONObject value = values.optJSONObject(i);
					if (value != null && value.has("sshKeyID")) {
						return readKey("SSHKEYID=?", value.getLong("sshKeyID"));
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("SSHKeyHandlerUtil : key of credential " + credentialId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/** The key mapped to the action (as a resource id) for the target host. */
	public static String getSSHKeyForActionHost(long actionId, String host) {
		return readKey("SSHKEYID=(select SSHKEYID from AM_SSHKEY_MAPPER where RESOURCEID=?)", actionId);
	}
}
