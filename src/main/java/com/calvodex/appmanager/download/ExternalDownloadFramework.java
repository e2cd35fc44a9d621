package com.calvodex.appmanager.download;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads packages that the server installs by itself (agent packages and the like): the file
 * of a package's version is fetched from its address, within the listener's limits (free disk
 * space, bandwidth), and handed to the package's listener, which installs it.
 */
public final class ExternalDownloadFramework {

    private static final String LOG_PREFIX = "[ExternalDownloadFramework] "; // No I18N

    /** What a package type does at each step of its download. */
    public interface DownloadLifecycleListener {

        /** The name the downloaded file is saved under. */
        String getDownloadFileName();

        /** The folder the package is installed in; the file is saved there too. */
        String resolveExtractionDir();

        /** The free space (bytes) the folder must have for the download to start. */
        long getMinDiskSpaceBytes();

        /** The highest download rate (bytes a second), 0 or less for no limit. */
        long getMaxDownloadBytesPerSec();

        /** Whether the installed version needs no download for the given version. */
        boolean isUpToDate(String serverVersion);

        /** Installs the downloaded file. */
        void onDownloadComplete(File downloadedFile) throws Exception;

        /** The version was installed. */
        void onSuccess(String serverVersion);
    }

    private ExternalDownloadFramework() {
    }

    /**
     * Downloads the version of the package from the address and has the listener install it.
     * @return true when it was installed, false when it was up to date or could not be installed
     */
    public static boolean download(String address, String version, DownloadLifecycleListener listener) {
        if (listener.isUpToDate(version)) {
            AMLog.extDownloadInfo(LOG_PREFIX + "up to date | version=" + version + " | " + address);
            return false;
        }
        File dir = new File(listener.resolveExtractionDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            AMLog.extDownloadFatal(LOG_PREFIX + "cannot create " + dir);
            return false;
        }
        if (dir.getUsableSpace() < listener.getMinDiskSpaceBytes()) {
            AMLog.extDownloadFatal(LOG_PREFIX + "not enough free disk space in " + dir + " | needed=" + listener.getMinDiskSpaceBytes());
            return false;
        }
        File file = new File(dir, listener.getDownloadFileName());
        try {
            fetch(address, file, listener.getMaxDownloadBytesPerSec());
            listener.onDownloadComplete(file);
            listener.onSuccess(version);
            AMLog.extDownloadInfo(LOG_PREFIX + "installed | version=" + version + " | " + file);
            return true;
        } catch (Exception e) {
            AMLog.extDownloadFatal(LOG_PREFIX + "download of " + address + " failed", e);
            return false;
        } finally {
            file.delete();
        }
    }

    private static void fetch(String address, File file, long maxBytesPerSec) throws Exception {
        URLConnection con = new URL(address).openConnection();
        con.setConnectTimeout(60000);
        con.setReadTimeout(60000);
        long start = System.currentTimeMillis();
        long total = 0;
        try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                if (maxBytesPerSec > 0) {
                    long due = start + total * 1000L / maxBytesPerSec;
                    long wait = due - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            }
        }
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers
     * ("1.10" &gt; "1.9"); a missing part counts as 0.
     * @return less than, equal to or greater than 0 as a is older, the same or newer than b
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Extracts the zip into the folder; an entry that would land outside it stops the extraction.
     */
    public static void extractZip(File zip, String dir) throws Exception {
        File root = new File(dir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.toPath().startsWith(root.toPath())) {
                    throw new SecurityException("Zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
