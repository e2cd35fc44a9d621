/*
 * Runs scheduled reports end to end on a started back end. Setup stores a group with two Linux
 * members, feeds their current status through FaultUtil.addEvent, points the mail settings at a
 * MailReceiver, and stores four daily schedules plus a report user whose password it also puts in
 * Constants.RPWD. Each report test clears the receiver, calls generateReport for one schedule id,
 * and reads the mailed attachment with PDFBox or POI. Other tests call the web report route in a
 * signed-in session, call GenerateCSV directly, and check run() and
 * AMScheduleReports.getValueForSchedulePeriod. The back end and the receiver are shared by all
 * tests.
 */
package com.adventnet.appmanager.server.framework.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.reporting.GenerateCSV;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.startnms.BackEnd;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Scheduled reports: a report schedule of the availability and health snapshot of a monitor
 * group, whose report ScheduleReportThread fetches from the program's web server
 * (/showReports.do, as the report agent "reportadmin") and mails to the schedule's mail action,
 * here a local mail receiver. The thread's run() makes reports only for a licensed user type, so
 * the test starts behind that check (generateReport), with the report agent's password where the
 * program keeps it (Constants.RPWD, otherwise decoded with the report key).
 */
class ScheduleReportThreadTest {

    /**
     * Ids inserted directly. The two AM_PARENTCHILDMAPPER rows make WEB and DB children of GROUP,
     * and every schedule starts out pointing at GROUP.
     */
    private static final long GROUP = 10000300L;
    private static final long WEB = 10000301L;
    private static final long DB = 10000302L;
    /**
     * Stored bcrypt-hashed in the user row and also set as Constants.RPWD, so the two must stay
     * the same value.
     */
    private static final String AGENT_PASSWORD = "Report-Agent-1";
    /**
     * Created after the back end starts, since its port goes into the mail settings, and closed
     * before the back end stops.
     */
    private static MailReceiver mail;

    @BeforeAll
    static void start() throws Exception {
        // Started first, because every insert below uses its connection.
        BackEnd.start();
        mail = new MailReceiver();
        try (Connection con = BackEnd.connect()) {
            // The group's row has TYPE HAI, the same resource type its health event passes below.
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (?,?,?,?)", GROUP, "Shop", "HAI", "Shop");
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (?,?,?,?)", WEB, "shop-web", "Linux", "shop-web");
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (?,?,?,?)", DB, "shop-db", "Linux", "shop-db");
            // Without these mappings the group would have no members, and the snapshot checks for
            // shop-db and shop-web would fail.
            update(con, "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values (?,?,?)", 20000300L, GROUP, WEB);
            update(con, "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values (?,?,?)", 20000301L, GROUP, DB);
            // The shipped attribute rows: the group's availability 17 and health 18, Linux's 700 and 701.
            // Their current status, as the fault engine takes it in: the database server down,
            // so the group critical.
            event(WEB, 700L, FaultUtil.AVAILABILITY, "Linux", FaultUtil.CLEAR, "shop-web is up");
            event(WEB, 701L, FaultUtil.HEALTH, "Linux", FaultUtil.CLEAR, "Health of shop-web is clear");
            event(DB, 700L, FaultUtil.AVAILABILITY, "Linux", FaultUtil.CRITICAL, "shop-db is down");
            event(DB, 701L, FaultUtil.HEALTH, "Linux", FaultUtil.CRITICAL, "Health of shop-db is critical");
            // The group's event uses FaultUtil.GROUP_HEALTH where the members use an attribute id.
            // Its text is the line that the PDF, workbook and CSV checks look for.
            event(GROUP, FaultUtil.GROUP_HEALTH, FaultUtil.HEALTH, "HAI", FaultUtil.CRITICAL, "Health of Shop is critical: shop-db is down");

            // The mail server and the schedules' mail action.
            update(con, "insert into AM_MAILSETTINGS (ID,HOST,PORT,TLSEnabled) values (1,'localhost',?,0)", mail.port());
            // Every schedule's ACTIONID points at this action. The PDF test expects the schedule's
            // name as the mail subject, not this SUBJECT.
            update(con, "insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE) values (9300001,'apm@localhost','ops@localhost','Snapshot','The daily snapshot')");
            // 9301 and 9302 differ only in REPORTDELIVERY, which picks pdf or excel output.
            schedule(con, 9301L, "Daily snapshot", "pdf");
            schedule(con, 9302L, "Daily snapshot workbook", "excel");
            schedule(con, 9303L, "Snapshot of a removed group", "pdf");
            // Points 9303 at a resource id that has no row, so its report has no data. This must
            // run after schedule(), because that helper always stores GROUP.
            update(con, "update AM_SCHEDULER_REPORTTYPE_MAPPING set RESOURCEID='10000399' where ID=9303");
            schedule(con, 9304L, "Workbook of a removed group", "excel");
            update(con, "update AM_SCHEDULER_REPORTTYPE_MAPPING set RESOURCEID='10000399' where ID=9304");

            // The report agent the thread signs in as.
            update(con, "insert into AM_UserPasswordTable (USERID,USERNAME,PASSWORD) values (9300001,'reportadmin',?)", UserCreationUtil.getBCryptHashPassword(AGENT_PASSWORD));
            update(con, "insert into AM_UserGroupTable (USERNAME,GROUPNAME) values ('reportadmin','ADMIN')");
        }
        // Set after the user row; it must equal the password hashed above, or the thread's sign-in
        // to the web server fails.
        Constants.RPWD = AGENT_PASSWORD;
    }

    @AfterAll
    static void stop() throws Exception {
        mail.close();
        BackEnd.stop();
    }

    @Test
    void scheduledSnapshotIsFetchedFromTheWebServerAndMailedAsPdf() throws Exception {
        // Cleared first, because the receiver is shared and the other report tests also send mail.
        mail.messages().clear();
        ScheduleReportThread thread = new ScheduleReportThread("9301");
        // Set on the thread by hand, because the test calls generateReport directly in place of
        // run().
        thread.currentmonth = "December";
        thread.generateReport();

        assertEquals(1, mail.messages().size());
        MimeMessage message = mail.messages().get(0);
        assertEquals("Daily snapshot", message.getSubject());
        assertEquals("ops@localhost", message.getAllRecipients()[0].toString());
        Map<String, byte[]> attachments = attachments(message);
        // attachments keeps only parts that have a file name, so exactly one means the mail
        // carries one report file; the key set is the failure message.
        assertEquals(1, attachments.size(), attachments.keySet().toString());
        String name = attachments.keySet().iterator().next();
        assertTrue(name.endsWith("AvailabilityandHealth_SnapshotReport.pdf"), name);
        byte[] pdf = attachments.get(name);
        // The first four bytes of any PDF are "%PDF", decoded here one byte per char.
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
        String text = firstPageText(pdf);
        assertTrue(text.contains("Shop") && text.contains("Health of Shop is critical: shop-db is down"), text);
        // Requires shop-db to appear before shop-web in the text, along with each member's own
        // status line.
        assertTrue(text.indexOf("shop-db") < text.indexOf("shop-web") && text.contains("shop-db is down") && text.contains("Health of shop-web is clear"), text);
        // Keeps a copy under the back end's root to look at after the run; nothing reads it back.
        Files.write(new File(BackEnd.root(), "ScheduledSnapshot.pdf").toPath(), pdf);

        // On success the schedule's COMMENTS holds this message key.
        assertEquals("am.webclient.schedulereport.success", value("select COMMENTS from AM_SCHEDULEDETAILS where ID=9301"));
    }

    @Test
    void scheduledSnapshotWorkbookIsMailedAsExcel() throws Exception {
        mail.messages().clear();
        ScheduleReportThread thread = new ScheduleReportThread("9302");
        thread.currentmonth = "December";
        thread.generateReport();

        assertEquals(1, mail.messages().size());
        Map<String, byte[]> attachments = attachments(mail.messages().get(0));
        String name = attachments.keySet().iterator().next();
        assertTrue(name.endsWith("AvailabilityandHealth_SnapshotReport.xls"), name);
        // HSSFWorkbook reads the binary .xls format, matching the name's extension.
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(attachments.get(name)))) {
            StringBuilder cells = new StringBuilder();
            for (Row row : workbook.getSheetAt(0)) {
                // Every cell of the first sheet is formatted as displayed and followed by "|", row
                // after row, so neighbouring cells can be matched as one string.
                row.forEach(c -> cells.append(new DataFormatter().formatCellValue(c)).append('|'));
            }
            // Matches the group's row: "Shop", two empty cells, then the group's health message.
            assertTrue(cells.toString().contains("Shop|||Health of Shop is critical: shop-db is down|"), cells.toString());
        }
    }

    @Test
    void aReportWithoutDataIsMailedAsTheJasperNoDataReport() throws Exception {
        mail.messages().clear();
        // 9303 points at the missing resource, so the mailed PDF is the empty-report page.
        ScheduleReportThread thread = new ScheduleReportThread("9303");
        thread.currentmonth = "December";
        thread.generateReport();

        assertEquals(1, mail.messages().size());
        Map<String, byte[]> attachments = attachments(mail.messages().get(0));
        String name = attachments.keySet().iterator().next();
        byte[] pdf = attachments.get(name);
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
        String text = firstPageText(pdf);
        assertTrue(text.contains("No data is available for this report."), text);
        // The report title is printed even when there is no data.
        assertTrue(text.contains("Availability and Health Snapshot Report of"), text);
        Files.write(new File(BackEnd.root(), "ScheduledNoData.pdf").toPath(), pdf);
    }

    @Test
    void aReportWithoutDataIsMailedAsAWorkbookWhenExcelIsAsked() throws Exception {
        mail.messages().clear();
        // 9304 is the excel twin of 9303, also pointing at the missing resource.
        ScheduleReportThread thread = new ScheduleReportThread("9304");
        thread.currentmonth = "December";
        thread.generateReport();

        assertEquals(1, mail.messages().size());
        Map<String, byte[]> attachments = attachments(mail.messages().get(0));
        String name = attachments.keySet().iterator().next();
        // Only the extension is checked, since the name's prefix isn't pinned down for a report
        // with no data.
        assertTrue(name.endsWith(".xls"), name);
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(attachments.get(name)))) {
            StringBuilder cells = new StringBuilder();
            for (Row row : workbook.getSheetAt(0)) {
                row.forEach(c -> cells.append(new DataFormatter().formatCellValue(c)).append('|'));
            }
            assertTrue(cells.toString().contains("No data is available for this report."), cells.toString());
        }
    }

    @Test
    void theWebServersReportRouteGivesTheSnapshotAsCsvToASignedInUser() throws Exception {
        // The cookie manager keeps the session cookie across the exchanges, and redirects are
        // followed, so the sign-in response ends at the page reached after the redirects.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
        String path = "/showReports.do?actionMethod=generateHASnapShotReport&reporttype=csv&haid=" + GROUP;
        // Without a session the sign-in page comes; after it the report asked for.
        assertTrue(client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL(path))).build(), HttpResponse.BodyHandlers.ofString()).body().contains("j_username"));
        // The body of the sign-in POST, after its redirects, is read as the CSV itself.
        HttpResponse<String> csv = client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/j_security_check")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=" + URLEncoder.encode("admin", StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, csv.statusCode());
        // The Content-Type must start with text/csv, so any charset parameter after it is allowed.
        assertTrue(csv.headers().firstValue("Content-Type").orElse("").startsWith("text/csv"), csv.headers().toString());
        // The group's availability may read Down or Unknown, so either line passes; its health is
        // Critical either way.
        assertTrue(csv.body().contains("Shop,Down,Critical,Health of Shop is critical: shop-db is down") || csv.body().contains("Shop,Unknown,Critical,Health of Shop is critical: shop-db is down"), csv.body());
        // shop-db reads Down and Critical from its two critical events, and shop-web Up and Clear
        // from its two clear ones.
        assertTrue(csv.body().contains("shop-db,Down,Critical,Health of shop-db is critical"), csv.body());
        assertTrue(csv.body().contains("shop-web,Up,Clear,Health of shop-web is clear"), csv.body());
    }

    @Test
    void theSnapshotCsvTellsWhenItWasGenerated() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every byte written goes into out; isReady and setWriteListener are there only because
        // the abstract class requires them.
        ServletOutputStream stream = new ServletOutputStream() {
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener listener) { }
            public void write(int b) { out.write(b); }
        };
        // The proxy returns the capture stream for getOutputStream and null for every other
        // method, so headers or status set on the response are dropped.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class},
                (proxy, method, args) -> "getOutputStream".equals(method.getName()) ? stream : null);
        Map<String, Object> map = new HashMap<>();
        // The only entry is "data", an empty map, so the CSV holds little beyond its header lines.
        map.put("data", new HashMap<>());
        new GenerateCSV().generateCSVReport(GenerateCSV.HASNAPSHOT_REPORT, map, response);
        // Decoded with the program's own charset.
        String csv = out.toString(Constants.getCharSet());
        // The message-bundle label is followed by two spaces, a colon and a space, then today's
        // date in dd MMM yyyy form.
        String label = FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text") + "  : ";
        assertTrue(csv.contains(label + new SimpleDateFormat("dd MMM yyyy").format(new Date())), csv);
    }

    @Test
    void withoutALicenceTheThreadMakesNoReportAndSchedulesAreDueOnTheirDays() throws Exception {
        mail.messages().clear();
        // run() is called synchronously here; an empty receiver afterwards shows that no report
        // was mailed.
        new ScheduleReportThread("9301").run();
        assertTrue(mail.messages().isEmpty());

        AMScheduleReports scheduler = new AMScheduleReports();
        Calendar now = Calendar.getInstance();
        String today = scheduler.retrunDay(now.get(Calendar.DAY_OF_WEEK));
        // % 7 + 1 wraps the day number, so 3 gives 4 and 7 gives 1, and tomorrow is always the
        // next weekday.
        String tomorrow = scheduler.retrunDay(now.get(Calendar.DAY_OF_WEEK) % 7 + 1);
        // Schedule ids 9310 to 9313 have no AM_SCHEDULEDETAILS rows; only these time rows are
        // stored for them.
        try (Connection con = BackEnd.connect()) {
            update(con, "insert into AM_WEEKLYTIME (SCHEDULEID,DAYSTOSCHEDULE) values (9310,?)", today);
            update(con, "insert into AM_WEEKLYTIME (SCHEDULEID,DAYSTOSCHEDULE) values (9311,?)", tomorrow);
            // Both monthly rows hold today's day of the month. 9312 holds this month and 9313 next
            // month, where (MONTH + 1) % 12 wraps 11 (December) to 0 (January).
            update(con, "insert into AM_MONTHLYTIME (SCHEDULEID,DAYSTOSCHEDULE,MONTHTOSCHEDULE) values (9312,?,?)", String.valueOf(now.get(Calendar.DAY_OF_MONTH)), scheduler.retrunMonth(now.get(Calendar.MONTH)));
            update(con, "insert into AM_MONTHLYTIME (SCHEDULEID,DAYSTOSCHEDULE,MONTHTOSCHEDULE) values (9313,?,?)", String.valueOf(now.get(Calendar.DAY_OF_MONTH)), scheduler.retrunMonth((now.get(Calendar.MONTH) + 1) % 12));
        }
        // Weekly and Monthly count as due only when the stored day, and month, match today. Daily
        // is due for 9301, and a null period gives false.
        assertTrue(scheduler.getValueForSchedulePeriod("Weekly", "9310"));
        assertTrue(!scheduler.getValueForSchedulePeriod("Weekly", "9311"));
        assertTrue(scheduler.getValueForSchedulePeriod("Monthly", "9312"));
        assertTrue(!scheduler.getValueForSchedulePeriod("Monthly", "9313"));
        assertTrue(scheduler.getValueForSchedulePeriod("Daily", "9301"));
        assertTrue(!scheduler.getValueForSchedulePeriod(null, "9301"));
    }

    /**
     * Maps each named part of a multipart message to its decoded bytes. Parts without a file name,
     * such as the body text, are skipped, and a later part with the same name replaces an earlier
     * one.
     */
    private static Map<String, byte[]> attachments(MimeMessage message) throws Exception {
        Map<String, byte[]> attachments = new HashMap<>();
        Multipart multipart = (Multipart) message.getContent();
        for (int i = 0; i < multipart.getCount(); i++) {
            BodyPart part = multipart.getBodyPart(i);
            if (part.getFileName() != null) {
                attachments.put(part.getFileName(), part.getInputStream().readAllBytes());
            }
        }
        return attachments;
    }

    /**
     * Stores one enabled Daily schedule at 08:00 that uses the shared mail action, attachment
     * delivery and the group snapshot of GROUP, with delivery choosing pdf or excel. The mapping
     * row takes the schedule id as its own ID, which the removed-group updates rely on.
     */
    private static void schedule(Connection con, long id, String name, String delivery) throws Exception {
        update(con, "insert into AM_SCHEDULEDETAILS (ID,NAME,STATUS,REPORTPERIOD,BUSINESSRULE,ACTIONID,REPORTGENERATION,REPORTDELIVERY) values (?,?,'enable','0','oni',9300001,'attachment',?)", id, name, delivery);
        update(con, "insert into AM_SCHEDULERTIME (SCHEDULEID,SCHEDULEHOUR,SCHEDULEMINUTE,SCHEDULEPERIOD) values (?,8,0,'Daily')", id);
        update(con, "insert into AM_SCHEDULER_REPORTTYPE_MAPPING (ID,SCHEDULEID,RESOURCEGROUP,REPORTTYPE,REPORTMETHOD,ATTRIBUTE,RESTYPE,RESOURCEID) values (?,?,'monitorgroup','Availability and Health Snapshot','generateHASnapShotReport','hasnapshot','-1',?)", id, id, String.valueOf(GROUP));
    }

    /**
     * Builds an event with the resource id as source, the attribute id as category and
     * "resource_attribute" as entity, so DB with 700 gives 10000302_700. It is timed now and
     * passed to FaultUtil.addEvent together with the attribute and resource types.
     */
    private static void event(long resource, long attribute, int attributeType, String resourceType, int severity, String message) throws Exception {
        Properties props = new Properties();
        props.put("node", "");
        props.put("source", String.valueOf(resource));
        props.put("category", String.valueOf(attribute));
        props.put("entity", resource + "_" + attribute);
        props.put("time", String.valueOf(System.currentTimeMillis()));
        props.put("severity", String.valueOf(severity));
        props.put("text", message);
        Event event = new Event();
        event.setProperties(props);
        FaultUtil.addEvent(event, attributeType, resourceType);
    }

    /**
     * Returns the first column of the first row, or null when there is no row; each call opens its
     * own connection.
     */
    private static String value(String sql) throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Binds the values to the ? marks in order, counting from 1, so the number of values must
     * match the placeholders.
     */
    private static void update(Connection con, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The text of the PDF's first page, as PDFBox reads it. */
    private static String firstPageText(byte[] pdf) throws java.io.IOException {
        // Only page 1 is read, so the text checks pass only when the expected lines fall on the
        // first page.
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(1);
            stripper.setEndPage(1);
            return stripper.getText(document);
        }
    }
}
