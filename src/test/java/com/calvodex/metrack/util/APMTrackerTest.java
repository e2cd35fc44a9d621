/*
 * Checks the usage-tracking start-up and the installation-details file it keeps. The first method
 * deletes conf/METrackUninstall.properties, starts the back end, reads three timestamps from the
 * METRACK table, then polls the file until the upload result appears. The second rewrites the
 * stored id through TrackerUninstallUtil and then puts the file back as it was. Both methods use
 * that one properties file, so they run in method-name order: the tracker check sorts first and
 * sees the file deleted before the id check writes to it.
 */
package com.calvodex.metrack.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Usage statistics with the tracking library's stand-in, which sends nothing: the process
 * APMTracker of NmsProcessesBE.conf records the tracker, install and start times (METRACK) and the
 * installation details (conf/METrackUninstall.properties); a minute later its first upload finds
 * the upload off (usagestatistics not set) and records that in the same file.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class APMTrackerTest {

    @Test
    void theTrackerProcessRecordsTheStartAndFindsTheUploadOff() throws Exception {
        File file = new File(BackEnd.root() + "conf" + File.separator + "METrackUninstall.properties");
        // Removing the file first means an "enabled" value found later was written by this start,
        // not left over from an earlier run; delete simply returns false when there is no file.
        file.delete();
        BackEnd.start();
        Map<String, String> metrack = new HashMap<>();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("select NAME, VALUE from METRACK")) {
            while (rs.next()) {
                // METRACK is read as NAME to VALUE pairs; a repeated NAME keeps its last value.
                metrack.put(rs.getString(1), rs.getString(2));
            }
        }
        for (String key : new String[] {"METrackerStartedTime", "InstalledDate", "APMStartedTime"}) {
            // Each key must be present and non-empty; the message prints the whole map, so a
            // failure shows what was recorded.
            assertTrue(metrack.get(key) != null && !metrack.get(key).isEmpty(), key + " in " + metrack);
        }

        // The deadline is 240,000 ms, four minutes, well past the first upload a minute after
        // start; with a 2-second sleep, that is at most about 120 reads of the file.
        long end = System.currentTimeMillis() + 240_000L;
        Properties props = new Properties();
        while (System.currentTimeMillis() < end) {
            props = load(file);
            // The loop ends at the first read that has an "enabled" key, whatever its value; until
            // the file exists, load returns empty properties and the loop keeps waiting.
            if (props.getProperty("enabled") != null) {
                break;
            }
            Thread.sleep(2000);
        }
        // If the deadline passed without the key, props holds the last read and this check fails
        // with it printed.
        assertEquals("false", props.getProperty("enabled"), String.valueOf(props));
        assertTrue(props.getProperty("BuildNumber") != null && props.getProperty("Database") != null, String.valueOf(props));
    }

    @Test
    void updateFillsInAnEmptyStoredId() throws Exception {
        BackEnd.start();
        Properties props = TrackerUninstallUtil.loadMeTrackUninstallProps();
        String before = props.getProperty("did");
        props.setProperty("did", "");
        TrackerUninstallUtil.updateDidValue("id-1");
        assertEquals("id-1", TrackerUninstallUtil.loadMeTrackUninstallProps().getProperty("did"));
        // Puts the original id back, or drops the key if there was none, and writes the whole set
        // back so later runs start from the original id.
        if (before == null) {
            props.remove("did");
        } else {
            props.setProperty("did", before);
        }
        TrackerUninstallUtil.updateMeTrackUninstallProps(props);
    }

    /**
     * Returns empty properties when the file does not exist yet, so a caller polling for a key
     * sees the key as absent rather than failing.
     */
    private static Properties load(File file) throws Exception {
        Properties props = new Properties();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        return props;
    }
}
