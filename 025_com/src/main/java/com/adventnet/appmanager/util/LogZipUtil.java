package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility for streaming log zip downloads.
 */
public final class LogZipUtil {

    private LogZipUtil() {}

    /**
     * Streams a zip archive of all log sources to the given output stream.
     *
     * @param out        target output stream
     * @param roots      resolved log source directories
     * @param rawRoots   raw [name, path] pairs matching roots order
     * @param multiRoot  if true, prefix zip entries with source name (label)
     */
    public static void streamLogSourcesAsZip(OutputStream out,
                                             List<File> roots,
                                             List<String[]> rawRoots,
                                             boolean multiRoot) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            byte[] buf = new byte[8192];
            // One set spans all roots, so with multiRoot false a later root's file with the same
            // relative path is skipped and the first root wins.
            Set<String> seenZipEntries = new HashSet<>();
            // rawRoots must be index-aligned with roots and hold at least as many entries; [0] is
            // the entry label and [1] is the path every file must stay under.
            for (int i = 0; i < roots.size(); i++) {
                String name = rawRoots.get(i)[0];
                String rootCanon = rawRoots.get(i)[1];
                String prefix = multiRoot ? name + "/" : "";
                zipLogDirectoryInto(zos, roots.get(i), rootCanon, buf, seenZipEntries, prefix);
            }
            // Leaving the try block also closes the caller's stream, so nothing more can be
            // written to out.
            zos.finish();
        }
    }

    /**
     * Recursively adds log files under {@code source} into an open ZipOutputStream.
     *
     * @param zos          destination zip stream
     * @param source       root directory to enumerate
     * @param rootAbsPath  absolute path of the enclosing log root
     * @param buf          shared byte buffer for I/O
     * @param seenZipEntries set of zip entry names already written (dedup)
     * @param entryPrefix  prefix prepended to each entry name (may be "")
     */
    public static void zipLogDirectoryInto(ZipOutputStream zos, File source, String rootAbsPath,
            byte[] buf, Set<String> seenZipEntries, String entryPrefix) throws IOException {
        // An explicit stack avoids deep recursion; pop order is LIFO, so entries are not written
        // in sorted order.
        Deque<File> stack = new ArrayDeque<>();
        stack.push(source);
        while (!stack.isEmpty()) {
            File f = stack.pop();
            if (f.isDirectory()) {
                File[] kids = f.listFiles();
                // listFiles returns null for unreadable directories or I/O errors; those subtrees
                // are skipped without logging.
                if (kids == null) continue;
                for (File k : kids) {
                    stack.push(k);
                }
            } else {
                // only include .txt, .log files and rotated log files (e.g. mibbrowser.log.0)
                String fname = f.getName().toLowerCase();
                boolean isLogFile = fname.endsWith(".txt") || fname.endsWith(".log")
                        || fname.matches(".*\\.(txt|log)\\.\\d+$");
                if (!isLogFile) continue;

                // Re-validate the real (symlink-resolved) path stays inside the log-root boundary.
                // This guards against symlinks that point outside the configured log directories.
                String fileAbs = f.getCanonicalPath();
                try {
                    AMSecurityUtil.getSecureFile(rootAbsPath, fileAbs, true);
                } catch (Exception boundaryEx) {
                    AMLog.debug("LogZipUtil.zipLogDirectoryInto() :: "
                            + "skipping file outside root: " + fileAbs + " (root=" + rootAbsPath + ")");
                    continue;
                }

                // This assumes fileAbs starts with rootAbsPath. For example, root "/opt/logs" and
                // file "/opt/logs/a/b.log" give "a/b.log"; Windows backslashes become zip-style
                // '/'.
                String rel = fileAbs.substring(rootAbsPath.length()).replace('\\', '/');
                if (rel.startsWith("/")) rel = rel.substring(1);
                // The result is empty only when the file path equals the root itself.
                if (rel.isEmpty()) continue;
                // Prefix entry name with source name when zipping multiple sources
                String entryName = (entryPrefix != null && !entryPrefix.isEmpty())
                        ? entryPrefix + rel : rel;
                // deduplicate: skip if an entry with this name was already written
                if (!seenZipEntries.add(entryName)) continue;
                // If reading fails after the entry is opened, the IOException propagates and
                // aborts the whole archive.
                zos.putNextEntry(new ZipEntry(entryName));
                try (BufferedInputStream bin = new BufferedInputStream(new FileInputStream(f))) {
                    int n;
                    while ((n = bin.read(buf)) != -1) {
                        zos.write(buf, 0, n);
                    }
                }
                zos.closeEntry();
            }
        }
    }
}
