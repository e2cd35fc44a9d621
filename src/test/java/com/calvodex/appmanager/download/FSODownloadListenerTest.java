package com.calvodex.appmanager.download;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FSO agent package install (FSODownloadListener.onDownloadComplete) in the working
 * directory's resources/FSO: the installed latest/ becomes a fallback folder named after its
 * version, and of the older fallback folders only the newest is kept.
 */
class FSODownloadListenerTest {

    static final File FSO = new File(FSODownloadListener.EXTRACTION_DIR, "FSO");

    @TempDir
    Path temp;

    @BeforeAll
    static void root() {
        // the working folder, as StartServer sets it
        System.setProperty("webnms.rootdir", System.getProperty("user.dir"));
    }

    @AfterEach
    void clean() throws Exception {
        if (FSO.exists()) {
            try (var paths = Files.walk(FSO.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    static void version(File dir, String version) throws Exception {
        dir.mkdirs();
        Files.writeString(new File(dir, "version.properties").toPath(), "fso.version=" + version + "\n");
    }

    @Test
    void theNewestOlderFallbackIsKeptByVersionOrder() throws Exception {
        version(new File(FSO, "1.9"), "1.9");
        version(new File(FSO, "1.10"), "1.10");
        version(new File(FSO, "latest"), "1.11");
        File zip = temp.resolve("fso-agents.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("FSO/latest/version.properties"));
            out.write("fso.version=1.12\n".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }

        new FSODownloadListener().onDownloadComplete(zip);

        assertTrue(new File(FSO, "1.10").isDirectory());
        assertFalse(new File(FSO, "1.9").exists());
        assertTrue(new File(FSO, "1.11").isDirectory());
        assertTrue(new File(FSO, "latest/version.properties").isFile());
    }
}
