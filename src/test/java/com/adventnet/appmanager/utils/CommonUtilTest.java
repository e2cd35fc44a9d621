/*
 * Checks how CommonUtil lists, filters, zips and serves report files, and how CommonUtil and
 * LogZipUtil treat a folder of log files. start launches the back end and fills a uniquely named
 * folder under the report-files folder with four files whose extensions differ. The report tests
 * share that folder, while the log test builds its own temporary folder. entries unpacks zip bytes
 * into the list of entry names, in the order they were stored.
 */
package com.adventnet.appmanager.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.LogZipUtil;
import com.adventnet.nms.startnms.BackEnd;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Browsing and downloading the report files (ReportFiles under the program's folder) and zipping
 * the log folders, behind the licence check.
 */
class CommonUtilTest {

    /**
     * The first eight characters of a random UUID, such as "report-1a2b3c4d", keep each run's
     * folder apart from folders left by earlier runs.
     */
    static final String TAG = "report-" + UUID.randomUUID().toString().substring(0, 8);
    static File reports;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // The folder is built on the canonical report-folder path, so the paths later passed to
        // getFilesInZIP and checkReportsFolderPath lie inside it.
        reports = new File(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER.getCanonicalPath(), TAG);
        reports.mkdirs();
        // Two allowed names (lower-case pdf and csv), one disallowed extension (exe) and one
        // upper-case extension (PDF); only the first two are listed or zipped.
        for (String name : new String[] {"a.pdf", "b.csv", "c.exe", "d.PDF"}) {
            Files.write(new File(reports, name).toPath(), ("report " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    @Test
    void reportFilesAreListedAndTheChosenOnesDownloadedAsOneZip() throws Exception {
        JSONObject all = CommonUtil.getFoldersInDirectoryWithFileInfo();
        // Folders are keyed by "/" plus their path under the report folder, while groupName holds
        // the bare folder name.
        JSONObject folder = all.getJSONObject("folders").getJSONObject("/" + TAG);
        assertEquals(TAG, folder.getString("groupName"));
        // The check is "at least 4" because the report folder may also hold files from outside
        // this test.
        assertTrue(all.getLong("totalFiles") >= 4, all.toString());

        JSONArray files = CommonUtil.getFilesInDirectory(reports);
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < files.length(); i++) {
            names.add(files.getJSONObject(i).getString("name"));
        }
        assertEquals(new TreeSet<>(Arrays.asList("a.pdf", "b.csv")), names);

        // The temporary .pdf has an allowed extension but lies outside the report folder, and
        // c.exe lies inside but has a disallowed extension. Both are left out of the zip at 205
        // without setting the failed flag.
        File outside = Files.createTempFile("notareport", ".pdf").toFile();
        AtomicBoolean failed = new AtomicBoolean();
        File zip = CommonUtil.getFilesInZIP(new JSONArray().put(new File(reports, "a.pdf").getPath()).put(new File(reports, "b.csv").getPath())
                .put(outside.getPath()).put(new File(reports, "c.exe").getPath()), TAG + ".zip", failed);
        assertFalse(failed.get());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With the final argument true, the zip file is gone after it has been streamed, which the
        // check below confirms.
        CommonUtil.sendFileContentToOutputStream(out, zip, true);
        // The comparison is an ordered list, so entries must come out in the order the paths were
        // given.
        assertEquals(Arrays.asList("a.pdf", "b.csv"), entries(out.toByteArray()));
        assertFalse(zip.exists());
    }

    @Test
    void onlyLowerCaseReportExtensionsAreServed() {
        // With a null list the built-in extensions apply, and the match is case-sensitive, so
        // "q.PDF" is refused. In the given list "zip, docx", the space after the comma does not
        // stop "zip" from matching.
        assertTrue(CommonUtil.isFileExtensionAllowed("q.xlsx", null));
        assertFalse(CommonUtil.isFileExtensionAllowed("q.PDF", null));
        assertFalse(CommonUtil.isFileExtensionAllowed("noextension", null));
        assertTrue(CommonUtil.isFileExtensionAllowed("bundle.zip", "zip, docx"));
        assertTrue(CommonUtil.checkReportsFolderPath(new File(reports, "a.pdf").getPath()));
        assertFalse(CommonUtil.checkReportsFolderPath("/etc/passwd"));
    }

    @Test
    void logFoldersShowAndZipOnlyTheirLogFiles() throws Exception {
        Path logs = Files.createTempDirectory("logfolder");
        Files.createDirectories(logs.resolve("sub"));
        // Each file's content is its own name, so each file's size equals the length of that name.
        for (String name : new String[] {"main.log", "sub/old.log.3", "notes.txt", "core.bin"}) {
            Files.write(logs.resolve(name), name.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject tree = CommonUtil.initBuildDirectoryTree(logs.toFile().getCanonicalPath());
        assertEquals(3, tree.getInt("files_count"), tree.toString());
        // Only the three counted files add to the size: 8 + 13 + 9 = 30 bytes, with core.bin left
        // out of both the count and the total.
        assertEquals("main.log".length() + "sub/old.log.3".length() + "notes.txt".length(), tree.getLong("total_size"));
        assertEquals("sub", tree.getJSONObject("tree").getJSONArray("children").getJSONObject(0).getString("name"));
        // the path a file is opened by, checked against WEB-INF/security-regex-rules.xml
        assertEquals("/sub/old.log.3", tree.getJSONObject("tree").getJSONArray("children").getJSONObject(0)
                .getJSONArray("children").getJSONObject(0).getString("relativePath"));
        // A folder that does not exist gives null rather than an empty tree.
        assertNull(CommonUtil.initBuildDirectoryTree(logs.resolve("missing").toString()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String root = logs.toFile().getCanonicalPath();
        // The pair {"server", root} makes each entry name start with "server/" in place of the
        // root path.
        LogZipUtil.streamLogSourcesAsZip(out, Arrays.asList(logs.toFile()), Arrays.<String[]>asList(new String[] {"server", root}), true);
        // Both sides are compared as sets because the order of entries is not checked.
        assertEquals(new TreeSet<>(Arrays.asList("server/main.log", "server/notes.txt", "server/sub/old.log.3")), new TreeSet<>(entries(out.toByteArray())));
    }
}
