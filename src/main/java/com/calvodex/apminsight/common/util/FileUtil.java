package com.calvodex.apminsight.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers for traces, exports and agent configuration files. Relative paths are taken from
 * the server's working directory. Text is read and written as UTF-8.
 */
public class FileUtil {

    private static final FileUtil INSTANCE = new FileUtil();

    private FileUtil() {
    }

    public static FileUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the directory and any missing parents. An existing directory is fine; an existing
     * file of that name, or a directory that cannot be made, throws IOException.
     */
    public void createDirectory(String dirName) throws IOException {
        File dir = new File(dirName);
        if (dir.isDirectory()) {
            return;
        }
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create the directory " + dir.getAbsolutePath());
        }
    }

    /**
     * Deletes the file, or the directory with everything below it. A path that does not exist is
     * left alone; anything that cannot be deleted throws IOException.
     */
    public void deleteDirectory(String path) throws IOException {
        if (path == null) {
            return;
        }
        delete(new File(path));
    }

    private void delete(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete " + file.getAbsolutePath());
        }
    }

    public String readCharacterFile(String fileName) throws IOException {
        return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Replaces the file's content, creating the file (not its directory) when absent.
     */
    public void writeCharacterFile(String fileName, String content) throws IOException {
        Files.write(new File(fileName).toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies the source over the destination, replacing what is there.
     */
    public static void fileCopy(File source, File destination) throws IOException {
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
