package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Hashtable;

/**
 * Container actions (start, stop, restart of a Docker container) of the alarm actions. They go
 * to the Docker host's API, which is outside this server; the action is reported as not done.
 */
public class DockerActionUtil {

	public static boolean triggerAction(int actionID, Hashtable additionalInfo) {
		AMLog.logActionInfo("DockerActionUtil : container action " + actionID + " not run; no Docker host connection");
		return false;
	}
}
