/*
 * Reads real-browser monitor data for the API: recorded steps for a user's session, steps
 * decrypted from a saved monitor's script, a monitor's stored arguments with display name and poll
 * interval, and the allowed limits for timeout and poll interval from global settings. The methods
 * share no state and can be called in any order. Failures while reading steps or limits become an
 * error key or a partial map, while the per-monitor reads throw an Exception whose message is the
 * HTTP 500 status text.
 */
package com.me.apm.rbm.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.Response;

public class RBMDAO {
		
	/**
	 * The base entry wins: an incognito flag is reported before an error, and only when neither is
	 * present is the recording entry for the domain read; an empty map comes back if nothing
	 * matches.
	 */
	public Map getRBMSteps(long userId, String domain) {

		// For example userId 5 gives the key "5RBMBaseUrlAndResolution".
		String scriptId = userId + "RBMBaseUrlAndResolution";
		Map stepDetails = new HashMap<>();
		try {
		Properties rbmStepDetails = RealBrowserUtil.getRBMStepDetails(scriptId);
		if (rbmStepDetails != null && rbmStepDetails.containsKey("isIncognito")) {
			stepDetails.put("showIncognitoMsg", "true");
		} else if (rbmStepDetails != null && rbmStepDetails.containsKey("error")) {
			stepDetails.put("error", rbmStepDetails.get("error"));
		} else {
			// For example userId 5 and domain "d" give "5RBMRecordingd".
			scriptId = userId + "RBMRecording" + domain;

			rbmStepDetails = RealBrowserUtil.getRBMStepDetails(scriptId);
			if (rbmStepDetails != null) {
				// Only the script and URL mapper are passed on; the false flag here differs from
				// the true flag used when editing a saved monitor.
				Properties rbmStepProperties = new Properties();
				String finalStep = (String) rbmStepDetails.get("finalStep");
				rbmStepProperties.put("jythonScript", rbmStepDetails.get("jythonScript"));
				rbmStepProperties.put("stepURLMapper", rbmStepDetails.get("stepURLMapper"));
				stepDetails.put("steps", RealBrowserUtil.getRealBrowserStepDetails(rbmStepProperties, false));
				// Only the presence of finalStep matters; its value is replaced by "true".
				if (finalStep != null) {
					stepDetails.put("finalStep", "true");
				}
			} else if(RealBrowserUtil.getRBMStepDetails("RBMBaseUrlAndResolution") != null && RealBrowserUtil.getRBMStepDetails("RBMBaseUrlAndResolution").containsKey("error") ){
				stepDetails.put("error", "am.webclient.rbm.recording.error"); //No I18N
			} else if(RealBrowserUtil.getRBMStepDetails("RBMRecording" + domain) != null && RealBrowserUtil.getRBMStepDetails("RBMRecording" + domain).containsKey("error")) {
				stepDetails.put("error", "am.webclient.rbm.recording.error"); //NO I18N
			}
			}
		return stepDetails;
		
		} catch(Exception e) {
			AMLog.logRBMDebug("RBMDAO :: getRBMSteps() :: Exception occurred in getting RBM steps :: Error message :: " + e.getMessage());
			e.printStackTrace();
			// Any failure is reported as the recording error key rather than thrown.
			stepDetails.put("error", "am.webclient.rbm.recording.error"); // No I18N
			return stepDetails;
		}
	}

	/**
	 * Decrypts the saved script for the resource and parses it with an empty URL mapper; any
	 * failure, including a null script, is logged and rethrown as a generic 500-status Exception.
	 */
	public Map<String, Object> getRBMStepsForEditMonitor(Long resourceId) throws Exception{
		Map<String, Object> stepDetails = new HashMap<>();
		try {
			String scriptLocation = RealBrowserUtil.getScriptPathForResource(String.valueOf(resourceId));
			String script = FileEncryptUtil.decryptFile(scriptLocation, AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS, Boolean.valueOf(true));
			LinkedHashMap<String, String> stepURLMapper = new LinkedHashMap<>();
			if(script == null){
				throw new Exception(Response.Status.INTERNAL_SERVER_ERROR.toString());
			}
			Properties rbmStepProperties = new Properties();
			rbmStepProperties.put("jythonScript",script); // NO i18n
			rbmStepProperties.put("stepURLMapper",stepURLMapper); // NO i18n
			stepDetails.put("steps", RealBrowserUtil.getRealBrowserStepDetails(rbmStepProperties, true));
			return stepDetails;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logRBMDebug("RBMDAO :: getRBMStepsForEditMonitor() :: resourceId : " + resourceId + " :: Exception occurred in getting RBM steps :: Error message :: " + e.getMessage());
			throw new Exception(Response.Status.INTERNAL_SERVER_ERROR.toString());
		}
	}

	public Map getMonitorData(long resourceId) throws Exception {
		Map monitorData = new HashMap();
		try {
			Properties monitorArgs = NewMonitorUtil.getArgsasProps("RBM", String.valueOf(resourceId));
			// Missing arguments count as a failure and are rethrown by the outer catch as a 500
			// status.
			if(monitorArgs == null) {
				throw new Exception(Response.Status.INTERNAL_SERVER_ERROR.toString());
			}
			monitorData.putAll(monitorArgs);
			// The association map is used without a null check, so a null map fails the whole
			// call.
			HashMap associationMap = NewMonitorUtil.getAssociatedAgents(String.valueOf(resourceId), "RBM");
			ArrayList<String> associatedAgents = (ArrayList<String>) associationMap.get("associatedAgents");
			monitorData.put("associatedAgents", associatedAgents);

			ResultSet rs = null;
			PreparedStatement ps = null;
			String displayname = "";
			// The default is in seconds: 600 divided by 60 gives 10 when no row is found, and a
			// stored 300 gives 5; integer division truncates, so 90 gives 1.
			int pollinterval = 10*60;
			try{
				String qry = "select displayname,pollinterval from AM_ScriptArgs where resourceid=?";
				ps = AMConnectionPool.getPreparedStatement(qry);
				ps.setLong(1, resourceId);
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next())
				{
					displayname = rs.getString(1);
						pollinterval = rs.getInt(2);
				}
				pollinterval = pollinterval/60;
			}
			catch(Exception exc){
				// A database failure is only logged, so the defaults "" and the interval computed
				// so far are still returned.
				exc.printStackTrace();
				AMLog.logRBMDebug("RBMDAO :: getMonitorData() :: resourceId : " + resourceId + " :: Exception in DB query :: Error message :: " + exc.getMessage());
			}
			finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			monitorData.put("displayname", displayname);
			monitorData.put("pollinterval", pollinterval);

			return monitorData;
		} catch(Exception e) {
			AMLog.logRBMDebug("RBMDAO :: getMonitorData() :: resourceId : "  + resourceId +" :: Exception occurred in getting RBM monitor data :: Error message :: " + e.getMessage());
			e.printStackTrace();
			throw new Exception(Response.Status.INTERNAL_SERVER_ERROR.toString());
		}
	}

	public Map<String, Object> getMonitorMetaData() {
		Map<String,Object> metaData = new HashMap<>();
		try {
			String maxPageloadTimeout = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.rbm.maxTimeout.allowed", String.valueOf(60));
			// Configured values above 120 are ignored and 120 is kept, so "90" gives 90, "200"
			// gives 120, and "abc" gives 120.
			int maxTimeout = 120;
			if (maxPageloadTimeout != null && !maxPageloadTimeout.trim().isEmpty()) {
				try {
					int parsedTimeout = Integer.parseInt(maxPageloadTimeout.trim());
					if (parsedTimeout <= 120) {
						maxTimeout = parsedTimeout;
					}
				} catch (NumberFormatException nfe) {
					AMLog.logRBMDebug("RBMDAO :: getMonitorMetaData() :: Invalid maxPageloadTimeout value: " + maxPageloadTimeout);
				}
			}
			metaData.put("maxPageloadTimeout", maxTimeout);
			
			String minPollInterval = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.rbm.minPollingInterval.allowed", String.valueOf(10));
			// Configured values below 5 are ignored and 10 is kept, so "5" gives 5 and "3" gives
			// 10.
			int minInterval = 10;
			if (minPollInterval != null && !minPollInterval.trim().isEmpty()) {
				try {
					int parsedInterval = Integer.parseInt(minPollInterval.trim());
					if (parsedInterval >= 5) {
						minInterval = parsedInterval;
					}
				} catch (NumberFormatException nfe) {
					AMLog.logRBMDebug("RBMDAO :: getMonitorMetaData() :: Invalid minPollInterval value: " + minPollInterval);
				}
			}
			metaData.put("minPollInterval", minInterval);
		} catch (Exception ex){
			// An unexpected error leaves the map with whatever entries were already put.
			ex.printStackTrace();
			AMLog.logRBMDebug("RBMDAO :: getMonitorMetaData() :: Exception occurred in getting RBM monitor meta data :: Error message :: " + ex.getMessage());
		}
		return metaData;
	}
}
