package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;

/**
 * Details of the server's own database when it is SQL Server.
 */
public class MssqlStartupUtil {

	/** Name of the server's database (databasename of database_params.conf). */
	public static String getAPMdbName() {
		String name = AMAutomaticPortChanger.getDatabaseName();
		return name == null || name.trim().isEmpty() ? "AMDB" : name.trim();
	}
}
