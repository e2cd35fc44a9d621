package com.adventnet.appmanager.dbprocesses;

/**
 * A database process (backup, restore) started with its arguments.
 */
public interface DBProcess {

	void initProcess(String[] args);
}
