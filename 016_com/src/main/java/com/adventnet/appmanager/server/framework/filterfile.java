/*
 * Accepts any file name containing "AM_InsertQueries", whatever the directory is.
 */
package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.io.FilenameFilter;

class filterfile implements FilenameFilter{
    public boolean accept(File dir,String name)
	{
		return (name.indexOf("AM_InsertQueries")!= -1);
	}
}
