/*
 * Runs a PowerShell script on a Windows host and turns its output into a list of task maps, one
 * per JSON line, with each value kept as a string. A script error yields an empty list and text in
 * the error buffer rather than an exception.
 */
package com.me.apm.scheduledtasks.util;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Scheduled tasks of Windows hosts (WMI mode), read with the PowerShell script
 * GetScheduledTasks.ps1 (one JSON object per line: TaskName, TaskPath, State, LastRunTime,
 * LastTaskResult, NextRunTime).
 */
public class ScheduledTasksUtil {

    static final String SCRIPT = "GetScheduledTasks.ps1"; // No I18N

    private ScheduledTasksUtil() {
    }

    /**
     * Reads the tasks of the host; an error is appended to errorMessage.
     */
    public static List<HashMap<String, String>> getScheduledTasks(Properties hostProps, String resourceId, Long collectionTime, StringBuffer errorMessage) {
        List<HashMap<String, String>> tasks = new ArrayList<HashMap<String, String>>();
        String output = PowershellUtil.getPSOutput(hostProps, SCRIPT, false, null, null, 300);
        // Any output that contains the start marker counts as a failure, even if it also holds
        // task lines. The markers are cut away, so "<--ErrorStarts-->Access denied<--ErrorEnds-->"
        // becomes "Access denied"; a null output leaves an empty message, which is logged but not
        // appended.
        if (output == null || output.contains("<--ErrorStarts-->")) { // No I18N
            String error = output == null ? "" : output.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", " ").trim(); // No I18N
            AMLog.debug("ScheduledTasksUtil :: getScheduledTasks :: " + resourceId + " : " + error);
            if (errorMessage != null && error.length() > 0) {
                errorMessage.append(error);
            }
            return tasks;
        }
        // Splits on LF or CRLF. Lines that do not start with a brace are skipped; a line that does
        // but fails to parse is logged and dropped without losing the other tasks, and optString
        // turns numbers and other values into their text.
        for (String line : output.split("\\r?\\n")) {
            line = line.trim();
            if (!line.startsWith("{")) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(line);
                HashMap<String, String> task = new HashMap<String, String>();
                for (String key : json.keySet()) {
                    task.put(key, json.optString(key));
                }
                tasks.add(task);
            } catch (Exception e) {
                AMLog.debug("ScheduledTasksUtil :: getScheduledTasks :: unreadable line : " + line);
            }
        }
        AMLog.debug("ScheduledTasksUtil :: getScheduledTasks :: " + resourceId + " : " + tasks.size() + " tasks at " + collectionTime);
        return tasks;
    }
}
