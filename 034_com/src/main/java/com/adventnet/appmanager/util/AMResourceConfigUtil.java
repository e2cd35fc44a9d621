package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.Hashtable;

public final class AMResourceConfigUtil {

	public static Hashtable<Long, String> sslEncryptionVsResID = new Hashtable<Long, String>();

	public static void loadAMResourceConfigExtDetails() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,SSLENCRYPTION from AM_RESOURCECONFIG_EXT");
			while (rs.next()) {
				if(rs.getString("SSLENCRYPTION") != null) {
				sslEncryptionVsResID.put(rs.getLong("RESOURCEID"), rs.getString("SSLENCRYPTION"));
				}
			}
			AMLog.info("[AMResourceConfigUtil : loadAMResourceConfigExtDetails] sslEncryptionVsResID cache loaded for monitors : " + sslEncryptionVsResID);
		} catch (Exception ex) {
			AMLog.debug("[AMResourceConfigUtil : loadAMResourceConfigExtDetails] - Problem in loading sslEncryptionVsResID cache due to " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

}
