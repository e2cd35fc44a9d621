package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Files of the web page analyzer monitors.
 */
public class WPAUtil {

    private WPAUtil() {
    }

    /** Whether the licence holds the add-on of the web page analyzer (the end user monitoring one). */
    public static boolean checkForAddon() {
        return com.adventnet.appmanager.server.framework.FreeEditionDetails.getFreeEditionDetails().isEUMAddOnPresent();
    }

    /**
     * Deletes the folder of a monitor (named by its resource id) under the given folder; the path
     * must stay inside that folder.
     */
    public static boolean deleteFolder(AMSecurityUtil.AMFolders folder, String name) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        try {
            File dir = AMSecurityUtil.getSecureFile(folder, name.trim());
            if (!dir.exists()) {
                return true;
            }
            FileUtils.forceDelete(dir);
            return true;
        } catch (Exception e) {
            AMLog.debug("WPAUtil :: deleteFolder :: " + name + " : " + e.getMessage());
            return false;
        }
    }
}
