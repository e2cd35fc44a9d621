/*
 * Stand-in for the utilities library (com.adventnet.utilities.file): file helpers used by the
 * server (copy, recursive listing and deletion, folder creation).
 */
package com.adventnet.utilities.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Copies the file's content over the destination (created, with its parent folders, when
     * missing).
     */
    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies everything in the source folder, its sub-folders included, into the destination
     * folder (created when missing); files already there are overwritten.
     */
    public static void copyDirectory(String src, String dest) throws IOException {
        File from = new File(src);
        if (!from.isDirectory()) {
            throw new IOException("No such folder " + src);
        }
        File to = new File(dest);
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("Cannot create folder " + to);
        }
        File[] entries = from.listFiles();
        if (entries == null) {
            return;
        }
        for (File f : entries) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                copyDirectory(f.getPath(), target.getPath());
            } else {
                copyFile(f, target);
            }
        }
    }

    /**
     * All files (not folders) under the folder, its sub-folders included; empty when the
     * folder does not exist.
     */
    public static Vector<File> listFiles(File dir) {
        Vector<File> result = new Vector<File>();
        collect(dir, result);
        return result;
    }

    private static void collect(File dir, Vector<File> result) {
        File[] entries = dir == null ? null : dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File f : entries) {
            if (f.isDirectory()) {
                collect(f, result);
            } else {
                result.add(f);
            }
        }
    }

    /**
     * Deletes the folder with everything in it (or the file).
     *
     * @return whether it is gone
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] entries = dir.isDirectory() ? dir.listFiles() : null;
        if (entries != null) {
            for (File f : entries) {
                if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    /**
     * Creates the folder and its missing parents.
     *
     * @return whether the folder exists afterwards
     */
    public static boolean makeDirectory(String dir) {
        File f = new File(dir);
        return f.isDirectory() || f.mkdirs();
    }
}
