/*
 * Accepts names that start, in any letter case, with STATSDATA or AM_TEMP_RESPONSE, ignoring the
 * directory; every other name is rejected.
 */
package com.adventnet.appmanager.server.startup;

import java.io.File;
import java.io.FilenameFilter;

class MySQLFilter implements FilenameFilter
{
    public boolean accept(File dir, String name)
    {
	if(name.toUpperCase().startsWith("STATSDATA") || name.toUpperCase().startsWith("AM_TEMP_RESPONSE"))
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }
}
