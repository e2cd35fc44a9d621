package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Alarm actions as the running back end takes them: a polled value crosses a monitor's threshold
 * (AMThresholdApplier, as a data collector calls it), the event becomes an alert, the fault
 * process's alert listener runs the actions mapped to the attribute and severity.
 */
class AlarmActionsTest {

    static final int RESID = 10000500;
    static final int ATTR = 900001;
    static final String TAG = UUID.randomUUID().toString().substring(0, 8);

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + RESID + ",'alarmtest','Script Monitor','alarmtest')");
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + ATTR + ",'Script Monitor','QueueLength',0,'Queue length','')");
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (900001,'queue',1,'GT',90,'Queue too long','GT',50,'Queue long','LE',50,'Queue fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + RESID + "," + ATTR + ",900001)");
            st.execute("insert into AM_MAILSETTINGS (ID,HOST,PORT) values (1,'localhost','25')");
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900001,'mailroot',1)");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900001,'apm@localhost','root+" + TAG + "@localhost','Alarm " + TAG + " $MONITORNAME $SEVERITY','Monitor $MONITORNAME: $RCAMESSAGE',1,1)");
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + RESID + "," + ATTR + ",1,900001)");
        }
        // what the threshold configuration screen does after storing the profile and its mapping
        com.adventnet.appmanager.dbcache.AMCacheHandler.setThresholdProfileinCache("900001");
        com.adventnet.appmanager.dbcache.AMCacheHandler.setThresholdconfiguration(RESID + "_" + ATTR);
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void criticalThresholdSendsTheMailAction() throws Exception {
        System.out.println("=== APPLY");
        int sev = new AMThresholdApplier().applyThreshold(RESID, ATTR, 95L, System.currentTimeMillis());
        System.out.println("=== APPLIED " + sev);
        Thread.sleep(5000);
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            java.sql.ResultSet rs = st.executeQuery("select ID,ENTITY,SEVERITY,GROUPNAME,MMESSAGE from Alert");
            while (rs.next()) System.out.println("=== ALERT " + rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
            rs = st.executeQuery("select ID,ENTITY,SEVERITY,TEXT from Event");
            while (rs.next()) System.out.println("=== EVENT " + rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
        }
        String mail = waitForMail("Alarm " + TAG);
        assertTrue(mail.contains("alarmtest"), mail);
    }

    static String waitForMail(String text) throws Exception {
        Path box = Paths.get("/var/mail/root");
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (Files.isReadable(box)) {
                String all = new String(Files.readAllBytes(box), StandardCharsets.UTF_8);
                int at = all.indexOf(text);
                if (at >= 0) {
                    int start = all.lastIndexOf("\nFrom ", at);
                    int next = all.indexOf("\nFrom ", at);
                    return all.substring(Math.max(0, start), next < 0 ? all.length() : next);
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no mail with " + text + " in " + box);
    }
}
