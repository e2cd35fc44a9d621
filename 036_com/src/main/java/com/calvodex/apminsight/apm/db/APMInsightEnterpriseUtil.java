/*
 * Queues the trimmed SQL update in a file for the central server, only when running as a managed
 * server.
 */
package com.calvodex.apminsight.apm.db;

import com.adventnet.appmanager.util.EnterpriseUtil;

public class APMInsightEnterpriseUtil {

	public static void updateCentralServer(String sql) {
		if(EnterpriseUtil.isManagedServer){
			EnterpriseUtil.addUpdateQueryToFile(sql.trim());
		} 
	}

}
