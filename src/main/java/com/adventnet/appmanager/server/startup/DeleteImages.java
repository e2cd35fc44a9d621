package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.StartUtil;

import java.io.File;

/**
 * Removes at start the images that the web client generated into working/webclient/temp/images
 * during the last run (graphs and charts drawn for pages and reports). The folder itself stays.
 */
public class DeleteImages extends Thread {

    private final String nmsHome;

    public DeleteImages(String nmsHome) {
        super("DeleteImages"); //No I18N
        this.nmsHome = nmsHome;
    }

    @Override
    public void run() {
        File imagesDir = new File(nmsHome + File.separator + "webclient" + File.separator + "temp" + File.separator + "images");
        if (!imagesDir.isDirectory()) {
            return;
        }
        int deleted = deleteContents(imagesDir);
        StartUtil.printStr("DeleteImages :: deleted " + deleted + " temporary image files from " + imagesDir.getPath()); //No I18N
    }

    private int deleteContents(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return count;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += deleteContents(file);
            }
            if (file.delete()) {
                count++;
            }
        }
        return count;
    }
}
