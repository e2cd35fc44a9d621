package com.adventnet.appmanager.server.archiver;

/**
 * An archiver that AMDataArchiverProcess runs: archiveData() is called once per scheduled pass,
 * shutDown() when the process stops. Implementations need a public no-argument constructor, as
 * the process makes them by class name.
 */
public interface DataArchiver {

    public void archiveData();

    public void shutDown();
}
