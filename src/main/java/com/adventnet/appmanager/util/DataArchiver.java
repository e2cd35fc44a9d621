package com.adventnet.appmanager.util;

import java.io.File;

/**
 * Keeps the raw data of every AppLog file it indexes: gzipped under the archive path
 * (AMLuceneIndexUtil.getEffectiveArchivePath()), in "archive/<log type>/<file>.gz".
 */
public class DataArchiver {

    private static final DataArchiver INSTANCE = new DataArchiver();

    public static DataArchiver getInstance() {
        return INSTANCE;
    }

    public void archiveRecord(String content, String fileName, String logType) {
        File dir = new File(AMLuceneIndexUtil.getEffectiveArchivePath() + File.separator + "archive" + File.separator + logType);
        ArchiveFile.zipAsync(content, new File(dir, new File(fileName).getName() + ".gz"));
    }
}
