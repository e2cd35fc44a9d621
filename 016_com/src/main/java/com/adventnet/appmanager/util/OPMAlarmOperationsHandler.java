/*
 * Forwards an alarm change to a shared notifier. The entity string yields a resource id, which is
 * turned into a resource name and into an external entity read from the stored alarm link; these,
 * the caller's user name and cookies go to the notifier. The notifier runs on a new thread, so the
 * request returns before it finishes. Exceptions raised while building the message are printed,
 * not rethrown.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class OPMAlarmOperationsHandler {


	public void doAlertChangesInOPM(HttpServletRequest request, String entity, String eventType) {
		try {
			Properties toNotifier = new Properties();

			AMLog.debug("doAlertChangesInOPM.eventType- "+eventType);
			// Null or empty values are left out rather than stored, since Properties rejects null
			// values.
			if (eventType != null && !eventType.equals("")) {
				toNotifier.put("EventType", eventType);
			}

			String resId = getResIdFromEntity(entity); 
			String resName = ExtProdUtil.getResName(resId);
			if (resName != null && !resName.equals("")) {
				toNotifier.put("source", resName);
			}

			String opmEntity = getOPMEntity(resId);
			if(opmEntity != null && !opmEntity.equals("")){
				toNotifier.put("Entity", opmEntity);
			}
			toNotifier.put("userName", request.getUserPrincipal().getName());
			// Hands over a copy of the cookie array so the notifier thread gets its own array
			// rather than the request's.
			toNotifier.put("cookies", request.getCookies().clone());

			MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
			// The notifier is shared, so its thread sets these properties and runs under one lock;
			// another alarm change cannot swap them in between.
			Thread t = new Thread(() -> { synchronized (notifyConsole) { notifyConsole.setProperties(toNotifier); notifyConsole.run(); } });
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the text before the first underscore, e.g. "10000123_Availability" gives "10000123";
	 * "_" alone splits to an empty array and gives "".
	 */
	public String getResIdFromEntity(String entity){
		String[] entityArray = entity.split("_");
		String resId = "";
		if(entityArray.length > 0){
			resId = entityArray[0];
		}

		return resId;
	}

	public String getOPMEntity(String resId) {
		String entity= "";
		ResultSet rs = null;

		// A non-numeric id makes the parse below throw; the catch prints it and the method returns
		// the empty string.
		try {
			AMConnectionPool.getInstance();
			String query = "";
			String alarmLink = "";
			// the resource id is numeric; parsing it keeps arbitrary text out of the query
			long resourceId = Long.parseLong(resId);
			query = "select ALARMLINK from ExternalDeviceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME=ExternalDeviceDetails.NAME where RESOURCEID="+resourceId+"";
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first matching row is read.
			if (rs.next()) {
				alarmLink = rs.getString("alarmlink");
			}
			if(alarmLink != null && !alarmLink.equals("")){
				// Splits the link on "&" and keeps the part after "=" of the last token containing
				// "entity", e.g. "a=1&entity=Disk&b=2" gives "Disk".
				StringTokenizer st = new StringTokenizer(alarmLink,"&");
				while(st.hasMoreTokens()){
					String nextToken = st.nextToken();
					if(nextToken.contains("entity")){
						String[] entityArray = nextToken.split("=");
						entity = entityArray[1];
						AMLog.debug("entity from nextToken >>> " +entity);
					}
				}
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}


}
