/*
 * Runs three startup migration steps against a live back end and checks what they leave in the
 * tables. Each test seeds rows over plain JDBC, with ids from 99000001 up, then calls the step
 * directly. The one private step is reached through reflection. It reads the rows back through the
 * rows helper, which turns each result row into one colon-joined string so a whole table compares
 * as one list. Static flags of PluginUtil and NmsUtil are switched by reflection around a call and
 * put back in finally blocks, because every test shares the one back end opened by the class-level
 * start hook.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start's Tomcat step: the steps that the start runs until they are done are marked done, and
 * the report and RCA settings read before the monitor types were loaded again are put back. The
 * EUM migration runs its steps once on an upgrade.
 */
class AMServicePackFixesTest {

    @BeforeAll
    static void start() throws Exception {
        // Started once for the whole class; each test then opens its own short-lived connections
        // through BackEnd.connect.
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void tomcatStepPutsBackReportsAndRCARulesAndIsDoneOnce() throws Exception {
        // The start has already run by the time a test runs, so the three flags it wrote are
        // checked before anything is seeded.
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The start ran the steps and marked them.
            assertEquals(List.of("JBOSSMIGRATION:true", "PORTMONITORMIGRATION:true", "TOMCATMIGRATION:true"),
                rows(st, "select NAME, VALUE from AM_GLOBALCONFIG where NAME in ('JBOSSMIGRATION','PORTMONITORMIGRATION','TOMCATMIGRATION') order by NAME"));
            // Both attribute rows start with reports and archiving off; only 99000001 is in the
            // list passed to the step, so 99000002 shows the step touches no other row.
            st.executeUpdate("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID, REPORTS_ENABLED, ISARCHIVEING) values (99000001, 0, 0)");
            st.executeUpdate("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID, REPORTS_ENABLED, ISARCHIVEING) values (99000002, 0, 0)");
            // Both RCA rows start with ANYCONDITIONVALUE 1; the rules below give a value only for
            // 99000011.
            st.executeUpdate("insert into AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) values (99000011, 23, 1)");
            st.executeUpdate("insert into AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) values (99000012, 23, 1)");
        }
        // Keys are RCA resource ids and values the ANYCONDITIONVALUE to write back; 99000012 has
        // no entry.
        Properties rules = new Properties();
        rules.setProperty("99000011", "0");
        // The unmodifiable List.of is copied into an ArrayList, so the call can change the list
        // without an UnsupportedOperationException.
        new AMServicePackFixes().populateTomcatMonitorArgs(new ArrayList<>(List.of("99000001")), rules);

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // 99000001, named in the list, now reads 1:1; 99000002, left out, still reads 0:0.
            assertEquals(List.of("99000001:1:1", "99000002:0:0"),
                rows(st, "select ATTRIBUTEID, REPORTS_ENABLED, ISARCHIVEING from AM_ATTRIBUTES_EXT where ATTRIBUTEID >= 99000001 order by 1"));
            // 99000011 takes the "0" from the rules, while 99000012 keeps the 1 it was inserted
            // with.
            assertEquals(List.of("99000011:0", "99000012:1"),
                rows(st, "select RESOURCEID, ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID >= 99000011 order by 1"));
        }
    }

    @Test
    void pluginStepEmptiesUserPasswordsOnce() throws Exception {
        // isPlugin is a private static field, so it is opened here and set further down with a
        // null target.
        Field plugin = PluginUtil.class.getDeclaredField("isPlugin");
        plugin.setAccessible(true);
        // The step is private and static, hence getDeclaredMethod, setAccessible and invoke(null).
        Method step = AMServicePackFixes14.class.getDeclaredMethod("updateUserPwdToEmptyForPlugin");
        step.setAccessible(true);
        // The temp table lives only in this connection's session, so the restore in finally runs
        // on this same statement before try-with-resources closes it.
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // the step empties every user's password: kept here and put back after
            st.execute("create temp table PWD_BEFORE as select USERID, PASSWORD, ALGORITHM, SALT from AM_UserPasswordTable");
            // A known password 'x' makes it plain whether the first run changed it.
            st.executeUpdate("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (99000021, 'pluginop', 'x')");
            plugin.setBoolean(null, true);
            try {
                step.invoke(null);
                assertNotEquals(List.of("x"), rows(st, "select PASSWORD from AM_UserPasswordTable where USERID=99000021"));
                // The password is set to a new value between the runs; if the second run left it
                // at 'y', the step did its work only once.
                st.executeUpdate("update AM_UserPasswordTable set PASSWORD='y' where USERID=99000021");
                step.invoke(null);
                assertEquals(List.of("y"), rows(st, "select PASSWORD from AM_UserPasswordTable where USERID=99000021"));
            } finally {
                // Plugin mode is switched off again even when an assertion fails, because other
                // tests share the static flag.
                plugin.setBoolean(null, false);
                st.executeUpdate("delete from AM_UserPasswordTable where USERID=99000021");
                // UPDATE ... FROM, in PostgreSQL syntax, copies each user's saved password,
                // algorithm and salt back over what the step wrote.
                st.executeUpdate("update AM_UserPasswordTable u set PASSWORD=b.PASSWORD, ALGORITHM=b.ALGORITHM, SALT=b.SALT from PWD_BEFORE b where u.USERID=b.USERID");
            }
        }
    }

    @Test
    void eumMigrationOnUpgradeMovesTheAgentIds() throws Exception {
        // With S as this start id, the seeded monitor holds agent id S, and the run is expected to
        // leave it at S + 1.
        int start = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // an upgrade: the migration is not marked done, and an RBM monitor uses the first id
            st.executeUpdate("delete from AM_GLOBALCONFIG where NAME='isEumMappingsValidated'");
            st.executeUpdate("insert into AM_RBMDATA (RESOURCEID, AGENTID) values (99000031, " + start + ")");
        }
        Field fresh = NmsUtil.class.getDeclaredField("freshStart");
        fresh.setAccessible(true);
        // The old value is kept so the finally block can put it back; false makes the run take the
        // upgrade path.
        boolean wasFresh = fresh.getBoolean(null);
        fresh.setBoolean(null, false);
        try {
            // run is called in this thread, so the migration has finished before the rows are
            // read.
            new EUMMigration().run();
        } finally {
            fresh.setBoolean(null, wasFresh);
        }
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The migration records that it is done by writing "true" under
            // isEumMappingsValidated.
            assertEquals(List.of("true"), rows(st, "select VALUE from AM_GLOBALCONFIG where NAME='isEumMappingsValidated'"));
            assertEquals(List.of(String.valueOf(start + 1)), rows(st, "select AGENTID from AM_RBMDATA where RESOURCEID=99000031"));
            // Removes the seeded monitor so the next test starts from the same ids.
            st.executeUpdate("delete from AM_RBMDATA where RESOURCEID=99000031");
        }
    }

    @Test
    void eumMigrationOnUpgradeMovesTheAgentsAndTheirSchedules() throws Exception {
        int start = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // two agents with ids next to each other, one schedule, one RBM monitor on the first
            st.executeUpdate("delete from AM_GLOBALCONFIG where NAME='isEumMappingsValidated'");
            st.executeUpdate("insert into AM_RBMDATA (RESOURCEID, AGENTID) values (99000032, " + start + ")");
            // The adjacent ids mean that moving each agent up by one puts agentA onto agentB's old
            // id, so the check also shows the two rows neither clash nor merge.
            st.executeUpdate("insert into AM_RBMAGENTDATA (AGENTID, AGENTNAME) values (99000041, 'agentA')");
            st.executeUpdate("insert into AM_RBMAGENTDATA (AGENTID, AGENTNAME) values (99000042, 'agentB')");
            // The schedule ties the monitor to agentA's old id.
            st.executeUpdate("insert into AM_RBMAGENTSCHEDULE (RESOURCEID, AGENTID) values (99000032, 99000041)");
        }
        Field fresh = NmsUtil.class.getDeclaredField("freshStart");
        fresh.setAccessible(true);
        boolean wasFresh = fresh.getBoolean(null);
        fresh.setBoolean(null, false);
        try {
            new EUMMigration().run();
        } finally {
            fresh.setBoolean(null, wasFresh);
        }
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Each agent ends one higher: agentA 99000041 to 99000042, agentB 99000042 to
            // 99000043. The pattern 'agent_' matches exactly one character after "agent".
            assertEquals(List.of("99000042:agentA", "99000043:agentB"),
                rows(st, "select AGENTID, AGENTNAME from AM_RBMAGENTDATA where AGENTNAME like 'agent_' order by 1"));
            // The schedule follows agentA to its new id.
            assertEquals(List.of("99000042"), rows(st, "select AGENTID from AM_RBMAGENTSCHEDULE where RESOURCEID=99000032"));
            st.executeUpdate("delete from AM_RBMDATA where RESOURCEID=99000032");
            st.executeUpdate("delete from AM_RBMAGENTDATA where AGENTNAME like 'agent_'");
            st.executeUpdate("delete from AM_RBMAGENTSCHEDULE where RESOURCEID=99000032");
        }
    }

    /**
     * Runs the query and returns one string per row, with the columns joined by ':' in select
     * order, for example "99000001:1:1". It returns an empty list when nothing matches, and values
     * come back in the driver's text form.
     */
    private static List<String> rows(Statement st, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= n; i++) {
                    row.append(':').append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
