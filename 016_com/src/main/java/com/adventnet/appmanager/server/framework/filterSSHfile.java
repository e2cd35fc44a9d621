/*
 * Accepts any file name containing "adventnet_ssh_privateKey_file.txt", whatever the directory.
 */
package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.io.FilenameFilter;

class filterSSHfile implements FilenameFilter{
    public boolean accept(File dir,String name)
	{
		return (name.indexOf("adventnet_ssh_privateKey_file.txt")!= -1);
	}
}
