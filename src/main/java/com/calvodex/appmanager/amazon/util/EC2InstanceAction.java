package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.InvokeCallForEc2Inst;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.model.RebootInstancesRequest;
import com.amazonaws.services.ec2.model.StartInstancesRequest;
import com.amazonaws.services.ec2.model.StopInstancesRequest;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The EC2 instance actions of the alarm actions (TYPE 14 start, 15 stop, 16 restart): the
 * instances are the EC2 instance monitors the action targets (TARGET_RESID of AM_JREACTIONS), or
 * the monitor whose alarm runs the action. Each is called with its account's keys in its region;
 * the result per monitor ("Started", "Stopped", "Restarted" or the failure) is put in
 * additionalInfo under "ec2ActionResults".
 */
public class EC2InstanceAction implements InvokeCallForEc2Inst {

	@Override
	public void executeEc2InstanceAct(int actionID, Hashtable additionalInfo) throws Exception {
		String type = String.valueOf(additionalInfo.get("TYPE"));
		HashMap<String, String> results = new HashMap<>();
		for (String resourceId : getTargets(actionID, additionalInfo)) {
			results.put(resourceId, act(type, resourceId));
		}
		additionalInfo.put("ec2ActionResults", results);
		AMLog.logActionInfo("EC2InstanceAction : action " + actionID + " (" + additionalInfo.get("name") + ") type " + type + " : " + results); // No I18N
	}

	private static String act(String type, String resourceId) {
		AmazonEC2 ec2 = null;
		try {
			Properties args = NewMonitorUtil.getArgsasProps("EC2Instance", resourceId); // No I18N
			String instanceId = args.getProperty("INSTANCEID");
			ec2 = ServicesRequests.getEC2ClientBuilder(new BasicAWSCredentials(args.getProperty("accessKey"), args.getProperty("Password")))
					.withRegion(args.getProperty("REGION")).build();
			if ("14".equals(type)) {
				ec2.startInstances(new StartInstancesRequest().withInstanceIds(instanceId));
				return "Started"; // No I18N
			} else if ("15".equals(type)) {
				ec2.stopInstances(new StopInstancesRequest().withInstanceIds(instanceId));
				return "Stopped"; // No I18N
			} else if ("16".equals(type)) {
				ec2.rebootInstances(new RebootInstancesRequest().withInstanceIds(instanceId));
				return "Restarted"; // No I18N
			}
			return "Unknown action type " + type; // No I18N
		} catch (Exception e) {
			AMLog.debug("EC2InstanceAction : " + resourceId + " : " + e.getMessage()); // No I18N
			return String.valueOf(e.getMessage());
		} finally {
			if (ec2 != null) {
				ec2.shutdown();
			}
		}
	}

	private static Set<String> getTargets(int actionID, Hashtable additionalInfo) {
		Set<String> targets = new LinkedHashSet<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TARGET_RESID from AM_JREACTIONS where ID=?"); // No I18N
			ps.setInt(1, actionID);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (rs.getString(1) != null && rs.getLong(1) > 0) {
					targets.add(rs.getString(1));
				}
			}
		} catch (Exception e) {
			AMLog.debug("EC2InstanceAction : no target of action " + actionID + " : " + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		if (targets.isEmpty()) {
			Object resId = additionalInfo.get("resId");
			if (resId == null && additionalInfo.get("replacevalues") instanceof HashMap) {
				resId = ((HashMap<?, ?>) additionalInfo.get("replacevalues")).get("resId");
			}
			if (resId != null) {
				targets.add(String.valueOf(resId));
			}
		}
		return targets;
	}
}
