/*
 * Builds a JSON message from an Alert and hands its text to the AlarmsOneHandler queue, skipping a
 * null alert. Null text fields become empty strings.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.nms.alertdb.Alert;

import org.json.JSONObject;

/**
 * Turns an alarm into the AlarmsOne message and queues it for AlarmsOneHandler, which sends the
 * queued alarms on its own thread.
 */
public class AlarmsOneBuffer {

	/**
	 * Only static use; no instances.
	 */
	private AlarmsOneBuffer() {
	}

	public static void addAlertToBuffer(Alert alert) {
		if (alert == null) {
			return;
		}
		JSONObject message = new JSONObject();
		message.put("entity", alert.getEntity() == null ? "" : alert.getEntity());
		message.put("source", alert.getSource() == null ? "" : alert.getSource());
		message.put("category", alert.getCategory() == null ? "" : alert.getCategory());
		message.put("severity", alert.getSeverity());
		message.put("previousSeverity", alert.getPreviousSeverity());
		message.put("message", alert.getMessage() == null ? "" : alert.getMessage());
		message.put("groupName", alert.getGroupName() == null ? "" : alert.getGroupName());
		message.put("modTime", alert.getModTime());
		// The resource id is the text before the first underscore of the entity, or of the source
		// when the entity is null; for example "10000012_704" gives resourceid=10000012.
		message.put("url", AlarmsOneUtil.getMonitorPageURL(alert.getEntity() != null ? alert.getEntity() : alert.getSource()));
		// AlarmsOneHandler.addAlert never blocks: when its queue of 10000 is full, this message is
		// dropped and only a debug line is logged.
		AlarmsOneHandler.addAlert(message.toString());
	}
}
