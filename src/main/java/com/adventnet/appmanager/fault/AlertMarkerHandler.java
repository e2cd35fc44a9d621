package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.alertdb.Alert;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.json.JSONObject;

/**
 * Alert export of the admin server (am.admin.exportalert): each alarm of the monitors is written
 * as one JSON line to logs/exported_alerts.txt, for tools that read the alarms from there.
 */
public class AlertMarkerHandler {

	private static final String EXPORT_FILE = "logs" + File.separator + "exported_alerts.txt";

	private AlertMarkerHandler() {
	}

	public static synchronized void trigger(Alert alert) {
		if (alert == null) {
			return;
		}
		JSONObject line = new JSONObject();
		line.put("entity", alert.getEntity() == null ? "" : alert.getEntity());
		line.put("source", alert.getSource() == null ? "" : alert.getSource());
		line.put("category", alert.getCategory() == null ? "" : alert.getCategory());
		line.put("severity", alert.getSeverity());
		line.put("previousSeverity", alert.getPreviousSeverity());
		line.put("message", alert.getMessage() == null ? "" : alert.getMessage());
		line.put("modTime", alert.getModTime());
		File file = new File(EXPORT_FILE);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			out.println(line.toString());
		} catch (Exception e) {
			AMLog.debug("AlertMarkerHandler : the alert " + alert.getEntity() + " was not exported : " + e.getMessage());
		}
	}
}
