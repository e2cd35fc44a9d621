package com.adventnet.appmanager.util;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Checks made by the backup and restore commands.
 */
public class BackUpImpl {

	/**
	 * @return true when the database of conf/database_params.conf (under webnms.rootdir) accepts
	 * a connection
	 */
	public static boolean checkMySql() {
		try {
			DBParamsParser params = DBParamsParser.getInstance(new File(System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator + "database_params.conf")); // No I18N
			if (params.getDriverName() != null) {
				Class.forName(params.getDriverName());
			}
			try (Connection con = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword())) {
				return con.isValid(10);
			}
		} catch (Exception e) {
			System.out.println("The database is not reachable : " + e.getMessage()); // No I18N
			return false;
		}
	}
}
