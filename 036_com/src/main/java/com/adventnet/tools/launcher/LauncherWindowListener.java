/*
 * Responds to a window-closing event by hiding the launcher's log instead of letting other close
 * handling run here.
 */
package com.adventnet.tools.launcher;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LauncherWindowListener extends WindowAdapter
{
	private final Launcher launcher;
	LauncherWindowListener(Launcher launcher) {
		this.launcher = launcher;
	}
	public void windowClosing(WindowEvent we)
	{
		// Only visibility changes, so the launcher still holds the same log object afterwards.
		launcher.log.setVisible(false);
	}
}
