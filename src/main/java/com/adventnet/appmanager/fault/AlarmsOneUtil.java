package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Integration with the AlarmsOne alert service. It is on when AM_GLOBALCONFIG holds
 * am.alarmsone.integrated=true and am.alarmsone.enabled=true; alarms then go out through
 * AlarmsOneHandler.
 */
public class AlarmsOneUtil {

	private static final ConcurrentHashMap<String, String> alarmsOneInfo = new ConcurrentHashMap<String, String>();

	public static boolean isAlarmsOneIntegrated() {
		return DBUtil.getGlobalConfigValueasBoolean("am.alarmsone.integrated");
	}

	public static boolean isAlarmsOneEnabled() {
		return DBUtil.getGlobalConfigValueasBoolean("am.alarmsone.enabled");
	}

	/** Loads the integration settings; true when the integration is on. */
	public static boolean addAlarmsOneInfoToMap() {
		alarmsOneInfo.clear();
		if (!isAlarmsOneIntegrated()) {
			return false;
		}
		String url = DBUtil.getGlobalConfigValue("am.alarmsone.url");
		if (url != null) {
			alarmsOneInfo.put("url", url);
		}
		return isAlarmsOneEnabled();
	}

	public static String getInfo(String key) {
		return alarmsOneInfo.get(key);
	}

	/** URL of the page of the monitor of an entity resourceid_attributeid. */
	public static String getMonitorPageURL(String entity) {
		String resourceId = entity == null ? "" : entity.split("_")[0];
		String base = Constants.apmUrlToSendRequest != null ? Constants.apmUrlToSendRequest : Constants.getApmUrl();
		return base + "/showresource.do?resourceid=" + resourceId + "&method=showResourceForResourceID";
	}

	/** Records on the admin server that the integration was switched (1 on, 0 off) for a managed server. */
	public static void updateAlarmsOneInAllManagedServers(int status, String serverId) {
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("am.alarmsone.mas." + serverId, String.valueOf(status));
		} catch (Exception e) {
			AMLog.debug("AlarmsOneUtil : updateAlarmsOneInAllManagedServers : " + e.getMessage());
		}
	}

	/** The id for a new row of AM_INTEGRATEDPRODUCTS (an integrated product such as Slack). */
	public static int getNewProductId() {
		return com.adventnet.appmanager.db.DBQueryUtil.getIncrementedID("ID", "AM_INTEGRATEDPRODUCTS");
	}
}
