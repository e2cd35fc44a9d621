/*
 * Collects the state of one user's real browser recording into a map for the API layer.
 * getRBMSteps reads stored details through RealBrowserUtil, first under a base key and then under
 * a recording key that includes the domain. It returns an incognito notice, an error key, or the
 * parsed steps.
 */
package com.me.apm.rbm.api.v3.dao;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.RealBrowserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RBMDAO {
	public Map getRBMSteps(long userId, String domain){
		Properties rbmStepDetails=null;
		Properties rbmStepProperties = null;
		Map stepDetails = new HashMap();
		// Script ids join the user id to a fixed suffix, e.g. user 5 gives
		// 5RBMBaseUrlAndResolution; the recording key below also adds the domain, so user 5 and
		// domain d give 5RBMRecordingd.
		String scriptId = userId + "RBMBaseUrlAndResolution";
		try{
			rbmStepDetails = RealBrowserUtil.getRBMStepDetails(scriptId);
			// The base entry is checked first, and an incognito marker or an error there ends the
			// lookup before the recording is read.
			if(rbmStepDetails != null && rbmStepDetails.containsKey("isIncognito")) {
				stepDetails.put("showIncognitoMsg", "true");
			} else if(rbmStepDetails != null && rbmStepDetails.containsKey("error")){
				stepDetails.put("error", rbmStepDetails.get("error"));
			} else {
				scriptId = userId + "RBMRecording" + domain;
				rbmStepDetails = RealBrowserUtil.getRBMStepDetails(scriptId);
				if(rbmStepDetails != null){
					rbmStepProperties = new Properties();
					String finalStep = (String)rbmStepDetails.get("finalStep");
					// Only these two entries go to the step parser; Properties rejects null
					// values, so if either is absent put throws and the catch sets the error key.
					rbmStepProperties.put("jythonScript",rbmStepDetails.get("jythonScript"));
					rbmStepProperties.put("stepURLMapper",rbmStepDetails.get("stepURLMapper"));
					stepDetails.put("steps", RealBrowserUtil.getRealBrowserStepDetails(rbmStepProperties));
					if(finalStep != null){
						stepDetails.put("finalStep", "true");
					}
				} else if(RealBrowserUtil.getRBMStepDetails("RBMBaseUrlAndResolution") != null && RealBrowserUtil.getRBMStepDetails("RBMBaseUrlAndResolution").containsKey("error")) {
					stepDetails.put("error", "am.webclient.rbm.recording.error");
				} else if(RealBrowserUtil.getRBMStepDetails("RBMRecording" + domain) != null && RealBrowserUtil.getRBMStepDetails("RBMRecording" + domain).containsKey("error")) {
					stepDetails.put("error", "am.webclient.rbm.recording.error");
				}
			}
		}catch(Exception e){
			AMLog.logRBMDebug("RBMDAO :: getRBMSteps() :: Exception occurred in getting RBM steps :: Error message :: "+e.getMessage());
			e.printStackTrace();
			// Any failure sets the generic resource key as the error, and keys put before the
			// failure stay in the map.
			stepDetails.put("error", "am.webclient.rbm.recording.error");
		}
		return stepDetails;
	}
}
