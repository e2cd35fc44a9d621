/*
 * Contract for a synch task that runs from a Properties bag and reports success as a boolean.
 */
package com.adventnet.appmanager.server.framework.comm;

import java.util.Properties;

public interface SynchTask {
	boolean executeTask(Properties taskProps);
}
