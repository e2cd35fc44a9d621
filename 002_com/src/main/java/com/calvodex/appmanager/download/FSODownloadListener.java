package com.calvodex.appmanager.download;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

/**
 * Download lifecycle listener for the FSO (Full Stack Observability) agent package.
 *
 * <p>When a new FSO version is downloaded, this listener:
 * <ol>
 *   <li>Rotates the current {@code resources/FSO/latest/} to a versioned fallback folder.</li>
 *   <li>Unzips the downloaded archive to {@code resources/}.</li>
 * </ol>
 *
 * <p>The installed version is read from {@code resources/FSO/latest/version.properties} and
 * compared with the remote version using {@link ExternalDownloadFramework#compareVersions}.
 */
public class FSODownloadListener implements ExternalDownloadFramework.DownloadLifecycleListener {

    private static final String LOG_PREFIX = "[FSODownloadListener] ";

    // ── Download type name ─────────────────────────────────────────────────────
    public static final String FSO_ROW_NAME = "FSO-Agent";

    // ── Local download file & extraction ──────────────────────────────────────
    public static final String ZIP_NAME       = "fso-agents.zip";
    /**
     * Resolved once at class load from the JVM working directory, so a later change to user.dir
     * does not move it.
     */
    public static final String EXTRACTION_DIR = System.getProperty("user.dir")
            + File.separator + "resources";

    // ── Guard thresholds ───────────────────────────────────────────────────────
    public static final long MIN_DISK_SPACE_BYTES    = 700L * 1024 * 1024; // 700 MB free
    /**
     * 50,000,000 bytes/s × 8 bits = 400,000,000 bits/s, about 400 Mbps.
     */
    public static final long MAX_DOWNLOAD_BYTES_PER_SEC = 50_000_000L;     // ~400 Mbps

    // ── Version file ───────────────────────────────────────────────────────────
    private static final String VERSION_FILE_PATH =
            EXTRACTION_DIR + File.separator + "FSO" + File.separator + "latest" + File.separator + "version.properties";
    private static final String VERSION_FILE_KEY = "fso.version";

    // ─── DownloadLifecycleListener interface ───────────────────────────────────

    @Override
    public String getDownloadFileName() {
        return ZIP_NAME;
    }

    @Override
    public String resolveExtractionDir() {
        return EXTRACTION_DIR;
    }

    @Override
    public long getMinDiskSpaceBytes() {
        return MIN_DISK_SPACE_BYTES;
    }

    @Override
    public long getMaxDownloadBytesPerSec() {
        return MAX_DOWNLOAD_BYTES_PER_SEC;
    }

    /**
     * Version check — skips download if remote version is not strictly newer
     * than the installed local version. Prevents downgrades (e.g. local=8, server=2).
     */
    @Override
    public boolean isUpToDate(String serverVersion) {
        String localVersion = readLocalVersion();
        // An unknown version on either side reports not up to date, so a missing or unreadable
        // version file forces a download.
        if (serverVersion == null || serverVersion.isEmpty()
                || localVersion == null || localVersion.isEmpty()) {
            return false;
        }
        // A result of 0 or more means local is equal or newer; only the newer case is logged.
        boolean upToDate = ExternalDownloadFramework.compareVersions(localVersion, serverVersion) >= 0;
        if (upToDate && !localVersion.equals(serverVersion)) {
            // Local is NEWER than server — downgrade prevention
            AMLog.extDownloadInfo(LOG_PREFIX + "isUpToDate | local version=" + localVersion
                    + " is newer than remote=" + serverVersion
                    + " | skipping to avoid downgrade | type=" + FSO_ROW_NAME);
        }
        return upToDate;
    }

    /**
     * Rotates {@code FSO/latest/} to a versioned fallback folder, then extracts the
     * downloaded zip into the extraction directory. If extraction fails after a rotation,
     * the fallback folder is renamed back to {@code FSO/latest/} and the error is rethrown.
     */
    @Override
    public void onDownloadComplete(File zipFile) throws Exception {
        File fsoFolder = new File(EXTRACTION_DIR, "FSO");
        File latestDir = new File(fsoFolder, "latest");
        // Read before rotation, because rotation moves latest/ away and a later read would return
        // null; rollback needs this name to find FSO/<prevVer>.
        String prevVer = readLocalVersion();
        // If rotation throws, nothing is extracted and the exception reaches the caller.
        boolean didRotate = rotateLatestToFallback();

        try {
            ExternalDownloadFramework.extractZip(zipFile, resolveExtractionDir());
        } catch (Exception e) {
            // Restore FSO/<prevVer>/ -> FSO/latest/ if extraction left latest/ missing
            if (didRotate) {
                File verDir = new File(fsoFolder, prevVer);
                // Rolls back only when latest/ is absent; a partly extracted latest/ is left as it
                // is and the fallback keeps its version name.
                if (!latestDir.exists() && verDir.exists()) {
                    if (!verDir.renameTo(latestDir)) {
                        AMLog.extDownloadFatal(LOG_PREFIX + "onDownloadComplete | extraction failed AND rollback of "
                                + verDir.getAbsolutePath() + " -> " + latestDir.getAbsolutePath()
                                + " also failed | FSO/latest is currently missing");
                    }
                }
            }
            // Rethrown even after a successful rollback so the caller still sees the failed
            // install.
            throw e;
        }
    }

    /**
     * Intentional no-op.
     */
    @Override
    public void onSuccess(String serverVersion) {
    }

    /**
     * Rotates the currently-deployed {@code FSO/latest/} directory to a versioned
     * fallback slot ({@code FSO/<oldVer>/}) before the new zip is extracted.
     *
     * <p>Before renaming, older versioned folders are pruned so that only the newest
     * one remains beside the rotated one.
     *
     * @return {@code true} when rotation happened, {@code false} when there was
     *         nothing to rotate (fresh install or version unknown).
     * @throws Exception when the rename retry budget is exhausted.
     */
    private boolean rotateLatestToFallback() throws Exception {
        File fsoFolder = new File(EXTRACTION_DIR, "FSO");
        File latestDir = new File(fsoFolder, "latest");
        if (!latestDir.exists()) {
            return false; // fresh install — nothing to rotate
        }

        // No rotation without a version, since the fallback folder is named after it.
        String oldVer = readLocalVersion();
        if (oldVer == null || oldVer.isEmpty()) {
            return false;
        }

        // Trim older backups so the after-rotation set never exceeds MAX_FALLBACK_VERSIONS
        // versioned dirs.
        pruneVersionedDirs(fsoFolder);
        // A folder with the same version is removed first, because File.renameTo generally fails
        // when the target exists.
        File verDir = new File(fsoFolder, oldVer);
        if (verDir.exists()) {
            deleteDirectory(verDir);
        }
        // On failure latest/ stays in place and the exception stops the install before extraction.
        if (!renameWithRetry(latestDir, verDir)) {
            throw new IllegalStateException(
                "Failed to rotate FSO/latest -> FSO/" + oldVer
                + " after " + RENAME_MAX_ATTEMPTS + " attempts");
        }
        return true;
    }

    /**
     * Pruning starts at 2 versioned folders and keeps 1, so at most 2 remain after rotation.
     * Example: 5, 6 and 7 exist; 7 is kept, 5 and 6 are deleted; rotating 8 leaves 7 and 8.
     */
    private static final int  MAX_FALLBACK_VERSIONS    = 2;
    private static final int  RENAME_MAX_ATTEMPTS      = 3;
    /**
     * Worst case is 3 attempts with 2 sleeps, blocking about 2 s.
     */
    private static final long RENAME_RETRY_DELAY_MS    = 1_000L;

    private boolean renameWithRetry(File src, File dst) throws InterruptedException {
        for (int i = 1; i <= RENAME_MAX_ATTEMPTS; i++) {
            if (src.renameTo(dst)) return true;
            AMLog.extDownloadDebug(LOG_PREFIX + "renameWithRetry | attempt " + i + "/" + RENAME_MAX_ATTEMPTS
                    + " failed | src=" + src.getAbsolutePath() + " | dest=" + dst.getAbsolutePath());
            if (i < RENAME_MAX_ATTEMPTS) Thread.sleep(RENAME_RETRY_DELAY_MS);
        }
        return false;
    }

    /**
     * When at least {@link #MAX_FALLBACK_VERSIONS} versioned backup folders exist under
     * {@code FSO/}, keeps only the newest one (numeric order for numeric names, otherwise
     * version order) and deletes the rest.
     */
    private void pruneVersionedDirs(File fsoFolder) {
        // listFiles returns null when FSO/ is not a readable directory; pruning is then skipped.
        File[] versioned = fsoFolder.listFiles(f -> f.isDirectory() && !"latest".equals(f.getName()));
        if (versioned == null || versioned.length < MAX_FALLBACK_VERSIONS) return;

        // Numeric names are compared as numbers ("10" before "9"). If either name is not numeric,
        // both are compared as versions, so "1.10" sorts before "1.9".
        Arrays.sort(versioned, (a, b) -> {
            try {
                long la = Long.parseLong(a.getName());
                long lb = Long.parseLong(b.getName());
                return Long.compare(lb, la); // descending — newest first
            } catch (NumberFormatException e) {
                return ExternalDownloadFramework.compareVersions(b.getName(), a.getName());
            }
        });
        // Index 0 is the newest and is kept.
        for (int i = 1; i < versioned.length; i++) {
            deleteDirectory(versioned[i]);
        }
    }

    /**
     * Delete failures are ignored, so the folder may survive; a following rename onto it would
     * then fail.
     */
    private void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) deleteDirectory(c); else c.delete();
            }
        }
        dir.delete();
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Reads the currently installed FSO version from {@code resources/FSO/latest/version.properties}.
     * Returns {@code null} when the file is absent or the property is empty.
     */
    private String readLocalVersion() {
        try {
            File f = AMSecurityUtil.getSecureFile(
                AMSecurityUtil.AMFolders.EXT_AUTO_DOWNLOAD_FSO_FOLDER,
                "latest" + File.separator + "version.properties"
            );
            if (!f.exists()) return null;
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(f.toPath())) {
                p.load(in);
            }
            // A value that is only whitespace counts as missing.
            String v = p.getProperty(VERSION_FILE_KEY, "").trim();
            return v.isEmpty() ? null : v;
        } catch (Exception e) {
            AMLog.extDownloadDebug(LOG_PREFIX + "readLocalVersion failed | path="
                    + VERSION_FILE_PATH + " | " + e.getMessage());
            // Any read error gives the same result as a missing file: no rotation, and isUpToDate
            // returns false.
            return null;
        }
    }
}
