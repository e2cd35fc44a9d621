/*
 * Accepts any file name containing "AM_DynamicInsertQueries", whatever the directory.
 */
package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.io.FilenameFilter;

class filterdynamicfile implements FilenameFilter{
    public boolean accept(File dir,String name)
	{
		return (name.indexOf("AM_DynamicInsertQueries")!= -1);
	}
}
