/*
 * Raises a critical alarm on a script monitor whose rows are inserted straight into the database,
 * then checks the mail that the Windows service start action sends about its outcome. All setup,
 * including applyThreshold, runs once before the tests. Both tests therefore wait for the same
 * mail by its tagged subject: one checks its recipient, and the other parses it as a MIME message
 * and looks for the alarm's message in its text.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.Statement;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Windows service action (type 301, start): on an alarm of a script monitor run on this
 * server, the service is started on this machine; on a system other than Windows the service
 * operation gives the code's "not a Windows machine" answer, and the action mails its outcome to
 * the address of its mail action on the local mail server.
 */
class WinServiceActionTest {

    /**
     * Fixed resource ID of the script monitor, which is inserted without discovery.
     */
    static final int RESID = 10000530;
    /**
     * Attribute ID used by both the threshold mapping and the action mapping.
     */
    static final int ATTR = 900031;
    static final String TAG = UUID.randomUUID().toString().substring(0, 8);

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + RESID + ",'spoolcheck','Script Monitor','spoolcheck')");
            // Script arguments row giving the script name and server site 1.
            st.execute("insert into AM_ScriptArgs (RESOURCEID,SCRIPTNAME,ARGUEMENTS,SERVERSITE) values (" + RESID + ",'spool.sh','','1')");
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + ATTR + ",'Script Monitor','Jobs',0,'Jobs','')");
            // Critical above 90, warning above 50, clear at 50 or below; the value 95 applied
            // below is therefore critical.
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (900031,'jobs',1,'GT',90,'Jobs stuck','GT',50,'Jobs many','LE',50,'Jobs fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + RESID + "," + ATTR + ",900031)");
            // Inserted only when row 1 is absent, so it keeps settings that another class may have
            // put in the same database.
            st.execute("insert into AM_MAILSETTINGS (ID,HOST,PORT) select 1,'localhost','25' where not exists (select 1 from AM_MAILSETTINGS where ID=1)");
            // start the print spooler on the host of the alarmed monitor (TYPE 1, selected by the alarm)
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900031,'startspooler',301)");
            st.execute("insert into AM_JREACTIONS (ID,TYPE,EMAIL_ACTION_ID) values (900031,1,900032)");
            // $MONITORNAME in the subject is replaced, so the tests match on the tagged prefix
            // only.
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900032,'apm@localhost','root+svc" + TAG + "@localhost','Service " + TAG + " $MONITORNAME','Spooler started',1,1)");
            // The service the action starts, given by its service name and display name.
            st.execute("insert into AM_WINSERVICEACTION_SERVICE_SELECTED (ID,SERVICE_NAME,SERVICE_DISPNAME) values (900031,'Spooler','Print Spooler')");
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + RESID + "," + ATTR + ",1,900031)");
        }
        AMCacheHandler.setThresholdProfileinCache("900031");
        AMCacheHandler.setThresholdconfiguration(RESID + "_" + ATTR);
        // 95 is above 90, so the critical alarm runs action 900031, which is mapped at severity 1.
        assertEquals(1, new AMThresholdApplier().applyThreshold(RESID, ATTR, 95L, System.currentTimeMillis()));
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void alarmRunsTheServiceActionAndMailsItsOutcome() throws Exception {
        // Waits for the mail whose subject carries this run's tag; its raw text includes the
        // recipient.
        String mail = AlarmActionsTest.waitForMail("Service " + TAG);
        assertTrue(mail.contains("root+svc" + TAG + "@localhost"), mail);
    }

    @Test
    void plainTextMailOfTheActionHoldsTheAlarmsMessage() throws Exception {
        String mail = AlarmActionsTest.waitForMail("Service " + TAG);
        // Drops the raw mail's first line and parses the rest as a MIME message without a session.
        javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(null,
                new java.io.ByteArrayInputStream(mail.substring(mail.indexOf('\n', 1) + 1).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        String text = String.valueOf(msg.getContent());
        // The alarm's message joins the attribute's display name Jobs and the monitor's display
        // name spoolcheck with the critical severity that 95 reached.
        assertTrue(text.contains("Message: Jobs of spoolcheck is critical"), text);
    }

}
