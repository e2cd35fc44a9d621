/*
 * Starts the back end once and seeds it: Payments (GROUP) with two Linux servers and a ping
 * monitor, a group with no members, and a group named with a slash, plus host names, hourly CPU
 * and memory archive rows and a ServerType custom field. Most tests then call
 * ReportBookGenerator.invokeScheduledReportGeneration with a map of report id, period, resource
 * ids and format, and open the returned file with Apache POI to check titles, tables and figures.
 * Two tests skip the generator and run a query fetcher built by queryFetcher() through
 * DataFetcherFactory, against a ReportContext whose monitorGroupParam holds one resource id. All
 * tests read the same seeded rows, and the back end is stopped after the last one.
 */
package com.adventnet.appmanager.reportbook.invocation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherFactory;
import com.adventnet.appmanager.reportbook.model.Argument;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportBook;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.queryresult.QueryExecutionCustomConfig;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The report books shipped in reportbook/ (AM_REPORT_DETAILS_1003 rows 1 and 2), generated as the
 * scheduler asks for them (invokeScheduledReportGeneration) from a monitor group of two Linux
 * servers and a ping monitor, with archived CPU and memory values.
 */
class ReportBookGeneratorTest {

    /**
     * Resource ids of the seeded AM_ManagedObject rows. WEB, DB and PING are the children of
     * GROUP, while EMPTY_GROUP and SLASH_GROUP have no children.
     */
    private static final long GROUP = 10000100L;
    private static final long WEB = 10000101L;
    private static final long DB = 10000102L;
    private static final long PING = 10000103L;
    private static final long EMPTY_GROUP = 10000110L;
    private static final long SLASH_GROUP = 10000111L;
    /**
     * One day in milliseconds, 86,400,000, used to date the archive rows and the expected month
     * labels.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeAll
    static void startWithAGroupOfServers() throws Exception {
        BackEnd.start();
        // One timestamp dates every archive row, so their ages are fixed relative to each other;
        // which of them fall inside a report's window depends on the clock when the report is
        // generated.
        long now = System.currentTimeMillis();
        try (Connection con = BackEnd.connect()) {
            // insertManagedObject uses the name both as RESOURCENAME and as DISPLAYNAME, which is
            // the text the reports show.
            insertManagedObject(con, GROUP, "Payments", "HAI");
            insertManagedObject(con, WEB, "web-1", "Linux");
            insertManagedObject(con, DB, "db-1", "Linux");
            insertManagedObject(con, PING, "gateway", "Ping Monitor");
            insertManagedObject(con, EMPTY_GROUP, "Empty", "HAI");
            insertManagedObject(con, SLASH_GROUP, "Sales/EU", "HAI");
            // Relation ids run 20000100, 20000101, 20000102, one per child.
            long relation = 20000100L;
            for (long child : new long[] {WEB, DB, PING}) {
                update(con, "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values (?,?,?)", relation++, GROUP, child);
            }
            // PING gets no resolved host; only the two servers fill the host name and IP address
            // columns.
            update(con, "insert into AM_RESOLVED_HOSTS (RESOURCEID,HOSTNAME,IPADDRESS) values (?,?,?)", WEB, "web-1.example.com", "10.0.0.11");
            update(con, "insert into AM_RESOLVED_HOSTS (RESOURCEID,HOSTNAME,IPADDRESS) values (?,?,?)", DB, "db-1.example.com", "10.0.0.12");
            // CPU (708) and memory (709) hourly rows: two in the last days, one 40 days ago.
            archived(con, now - 2 * DAY, WEB, 708, 10, 30, 40, 2);
            archived(con, now - 1 * DAY, WEB, 708, 20, 50, 70, 2);
            archived(con, now - 2 * DAY, WEB, 709, 60, 70, 130, 2);
            archived(con, now - 2 * DAY, DB, 708, 5, 9, 14, 2);
            // This db-1 CPU row is the only one 40 days old: 170/2 = 85 is the figure the monthly
            // book must show for db-1 in that month, and the performance and capacity books must
            // leave it out.
            archived(con, now - 40 * DAY, DB, 708, 80, 90, 170, 2);
            // The servers' custom field ServerType: web-1 an application server, db-1 a database server.
            update(con, "insert into AM_MYFIELDS_METADATA (FIELDID,DISPLAYNAME,FIELDTYPE) values (9100001,'ServerType',1)");
            update(con, "insert into AM_MYFIELDS_TEMPLATEDATA (VALUEID,FIELDID,VALUE) values (9100001,9100001,'APP'),(9100002,9100001,'DB')");
            update(con, "insert into AM_MYFIELDS_LISTDATA (RELATIONID,RESOURCEID,FIELDID,VALUEID) values (9100001,?,9100001,9100001),(9100002,?,9100001,9100002)", WEB, DB);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void serverPerformanceBookIsWrittenAsDocxFromTheGroupsData() throws Exception {
        List<String> files = ReportBookGenerator.invokeScheduledReportGeneration(request("1", "1", String.valueOf(GROUP), "docx"));
        assertEquals(1, files.size());
        // The file name must begin with the group's display name followed by an underscore.
        assertTrue(files.get(0).endsWith(".docx") && new File(files.get(0)).getName().startsWith("Payments_"), files.get(0));
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(files.get(0)))) {
            assertEquals("Server Performance Report: Payments", doc.getParagraphs().get(0).getText());
            // The period line must show both ends as two-digit day, month word, four-digit year
            // and hours:minutes.
            assertTrue(doc.getParagraphs().get(1).getText().matches("Period: \\d\\d \\w+ \\d{4} \\d\\d:\\d\\d to \\d\\d \\w+ \\d{4} \\d\\d:\\d\\d"), doc.getParagraphs().get(1).getText());

            XWPFTable servers = doc.getTables().get(0);
            // Two header rows (CPU and memory each over Average and Maximum), then one row a server.
            assertEquals(4, servers.getNumberOfRows());
            // The empty strings after each utilisation heading are the cells the heading spans
            // over its Average and Maximum columns.
            assertEquals(List.of("Server", "Host name", "IP address", "CPU utilisation (%)", "", "Memory utilisation (%)", ""), texts(servers, 0));
            assertEquals(List.of("", "", "", "Average", "Maximum", "Average", "Maximum"), texts(servers, 1));
            // Rows are keyed by server name because the test does not fix their order.
            Map<String, List<String>> rows = new HashMap<>();
            for (int r = 2; r < 4; r++) {
                rows.put(texts(servers, r).get(0), texts(servers, r));
            }
            // web-1: CPU rows (40+70)/(2+2) = 27.5 on average, 50 at most; memory 65 and 70.
            assertEquals(List.of("web-1", "web-1.example.com", "10.0.0.11", "27.5", "50.0", "65.0", "70.0"), rows.get("web-1"));
            // db-1: the 40 days old row is outside the last 7 days; no memory rows.
            assertEquals(List.of("db-1", "db-1.example.com", "10.0.0.12", "7.0", "9.0", "-", "-"), rows.get("db-1"));

            // The monitors table lists every child of the group, ping monitor included, in the
            // name order db-1, gateway, web-1.
            XWPFTable monitors = doc.getTables().get(1);
            assertEquals(List.of("Monitor", "Type"), texts(monitors, 0));
            assertEquals(List.of("db-1", "Linux"), texts(monitors, 1));
            assertEquals(List.of("gateway", "Ping Monitor"), texts(monitors, 2));
            assertEquals(List.of("web-1", "Linux"), texts(monitors, 3));
        }
    }

    @Test
    void monthlyBookIsAWorkbookWithARowPerServerAndMonth() throws Exception {
        List<String> files = ReportBookGenerator.invokeScheduledReportGeneration(request("2", "5", String.valueOf(GROUP), "excel"));
        assertEquals(1, files.size());
        assertTrue(files.get(0).endsWith(".xlsx"), files.get(0));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(files.get(0)))) {
            Sheet sheet = workbook.getSheetAt(0);
            List<List<String>> rows = rows(sheet);
            // The report's properties first: name, group, period, generation time.
            assertEquals(List.of("Report Name", "Monthly Server Utilisation"), rows.get(0));
            assertEquals(List.of("Monitor Group", "Payments"), rows.get(1));
            assertEquals("Report Period", rows.get(2).get(0));
            // The header row is found by its content rather than a fixed index, since it comes
            // after the property rows.
            int header = indexOf(rows, "Server");
            assertEquals(List.of("Server", "Month", "CPU utilisation (%)", "Memory utilisation (%)"), rows.get(header));
            // The last year split by month: 12 or 13 months, each server a row a month, the server
            // name once over its months.
            int months = (int) rows.stream().filter(r -> r.size() > 1 && r.get(0).equals("web-1")).count();
            assertEquals(1, months);
            int dataRows = rows.size() - header - 1;
            // 12 or 13 months for each of the two servers gives 24 or 26 data rows.
            assertTrue(dataRows == 24 || dataRows == 26, "rows " + dataRows);
            int monthsPerServer = dataRows / 2;
            // Month labels are computed from the same offsets as the seeded rows, two and forty
            // days back, in the "MMM yyyy" form that the cells are expected to use.
            String thisMonth = new java.text.SimpleDateFormat("MMM yyyy").format(new java.util.Date(System.currentTimeMillis() - 2 * DAY));
            String monthBefore = new java.text.SimpleDateFormat("MMM yyyy").format(new java.util.Date(System.currentTimeMillis() - 40 * DAY));
            Map<String, List<String>> byServerMonth = new HashMap<>();
            String server = null;
            for (int r = header + 1; r < rows.size(); r++) {
                List<String> row = rows.get(r);
                // Rows after a server's first row have an empty first cell, so the last name seen
                // is carried down to key each row, e.g. "web-1/" plus a month label.
                if (!row.get(0).isEmpty()) {
                    server = row.get(0);
                }
                byServerMonth.put(server + "/" + row.get(1), row);
            }
            // Equal sizes show that no server and month pair occurs twice.
            assertEquals(monthsPerServer * 2, byServerMonth.size());
            // web-1 memory: total 130 over count 2 is 65.0.
            assertEquals("65.0", byServerMonth.get("web-1/" + thisMonth).get(3));
            // db-1 CPU 40 days back: 170/2 = 85.0; db-1 has no memory rows, so its memory cell is
            // "-".
            assertEquals("85.0", byServerMonth.get("db-1/" + monthBefore).get(2));
            assertEquals("-", byServerMonth.get("db-1/" + monthBefore).get(3));
            // Merged: the server's name spans its months.
            assertTrue(sheet.getMergedRegions().stream().anyMatch(m -> m.getFirstColumn() == 0 && m.getLastRow() - m.getFirstRow() + 1 == monthsPerServer));
        }
    }

    @Test
    void monthlyBookAskedForAsExcelInCapitalsIsAnXlsxFile() throws Exception {
        // The format is given with a capital E and must still give an .xlsx file that exists on
        // disk.
        List<String> files = ReportBookGenerator.invokeScheduledReportGeneration(request("2", "5", String.valueOf(GROUP), "Excel"));
        assertEquals(1, files.size());
        assertTrue(files.get(0).endsWith(".xlsx") && new File(files.get(0)).isFile(), files.get(0));
    }

    @Test
    void capacityReviewWorkbookHasThePeakUseOfTheGroupsServers() throws Exception {
        // Report 3 is asked for two groups at once, joined with a comma, and still yields one
        // file.
        List<String> files = ReportBookGenerator.invokeScheduledReportGeneration(request("3", "1", GROUP + "," + EMPTY_GROUP, "excel"));
        assertEquals(1, files.size());
        try (org.apache.poi.ss.usermodel.Workbook workbook = org.apache.poi.ss.usermodel.WorkbookFactory.create(new File(files.get(0)))) {
            List<List<String>> about = rows(workbook.getSheetAt(0));
            // The name cell must hold the string am.report.downstream.report as written, not a
            // translated title.
            assertEquals(List.of("Report Name", "am.report.downstream.report"), about.get(0));
            List<List<String>> rows = rows(workbook.getSheetAt(1));
            assertEquals("am.report.downstream.serial.num", rows.get(0).get(0));
            // Under the header and the month row, one row a group: the group without servers has
            // "-" in each column; Payments has the peak CPU and memory of its application server
            // (web-1) and database server (db-1), and no memory figures of db-1.
            assertEquals(4, rows.size(), rows.toString());
            Map<String, List<String>> byGroup = new HashMap<>();
            // Rows are keyed by the group name in column 1; column 0, the serial number, is
            // dropped from the values.
            for (List<String> row : rows.subList(2, 4)) {
                byGroup.put(row.get(1), row.subList(2, row.size()));
            }
            assertEquals(List.of("-", "-", "-", "-", "-", "-", "-"), byGroup.get("Empty"), rows.toString());
            // Peaks within the report period: web-1 CPU 50.0 and memory 70.0, db-1 CPU 9.0 (its 90
            // from 40 days back is outside), db-1 memory "-".
            assertEquals(List.of("50.0", "70.0", "9.0", "-"), byGroup.get("Payments").subList(0, 4), rows.toString());
            // Serial numbers are numeric cells, so rows() shows them as 1.0 and 2.0; their order
            // is not fixed.
            assertEquals(java.util.Set.of("1.0", "2.0"), java.util.Set.of(rows.get(2).get(0), rows.get(3).get(0)));
        }
    }

    @Test
    void groupWithoutServersHasNoServerRowsButItsMonitorsTable() throws Exception {
        List<String> files = ReportBookGenerator.invokeScheduledReportGeneration(request("1", "1", String.valueOf(EMPTY_GROUP), "docx"));
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(files.get(0)))) {
            // No server matched: the fetcher gives no table, and the group has no monitors.
            assertEquals(1, doc.getTables().size());
            assertEquals(1, doc.getTables().get(0).getNumberOfRows());
            assertEquals(List.of("Monitor", "Type"), texts(doc.getTables().get(0), 0));
        }
    }

    @Test
    void groupWithASlashInItsNameGetsItsBookInTheReportFolder() throws Exception {
        List<String> files = ReportBookGenerator.invokeScheduledReportGeneration(request("1", "1", String.valueOf(SLASH_GROUP), "docx"));
        assertEquals(1, files.size());
        // The slash is replaced by an underscore in the file name, and the path returned must be
        // an existing file.
        assertTrue(new File(files.get(0)).getName().startsWith("Sales_EU_") && new File(files.get(0)).isFile(), files.get(0));
    }

    @Test
    void unknownReportAndQueriesThatChangeDataAreRefused() throws Exception {
        RuntimeException unknown = org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class,
                () -> ReportBookGenerator.invokeScheduledReportGeneration(request("99", "1", String.valueOf(GROUP), "docx")));
        // The message must begin with this exact prefix, which names the missing id 99.
        assertTrue(unknown.getMessage().startsWith("ReportBuilder: generation failed -> Report ID does not exist: 99"), unknown.getMessage());

        // A query fetcher runs only single read-only queries: these give an empty table.
        for (String query : new String[] {"DELETE FROM AM_ManagedObject WHERE RESOURCEID ${id}",
                "SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID ${id} -- comment",
                "SELECT pg_sleep(1), DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID ${id}"}) {
            ReportResult result = (ReportResult) DataFetcherFactory.create(queryFetcher(query)).generateReport(context(GROUP));
            assertTrue(result.getHeaders().isEmpty() && result.getDataRows().isEmpty(), query);
        }
        // The same query without the extra parts returns web-1; the cell is looked up by the
        // lower-case column name displayname.
        ReportResult ok = (ReportResult) DataFetcherFactory.create(queryFetcher("SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID ${id}")).generateReport(context(WEB));
        assertEquals("web-1", ok.getDataRows().get(0).getCell("displayname").getValue());
    }

    @Test
    void aQueryParameterUsedTwiceIsBoundAtBothPlaces() throws Exception {
        // Both ${id} places must receive the value; one row back shows that the query ran with the
        // id bound in each.
        ReportResult result = (ReportResult) DataFetcherFactory.create(queryFetcher(
                "SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID ${id} AND RESOURCEID ${id}")).generateReport(context(WEB));
        assertEquals(1, result.getDataRows().size());
        assertEquals("web-1", result.getDataRows().get(0).getCell("displayname").getValue());
    }

    /**
     * The argument named id takes its value from the context parameter monitorGroupParam, and the
     * query parameter id is declared of type LONG, though context() passes the id as a String.
     */
    private static Fetcher queryFetcher(String query) {
        Fetcher fetcher = new Fetcher();
        fetcher.setClassName("com.report.fetchers.QueryExecutionDataFetcher");
        Argument argument = new Argument();
        argument.setName("id");
        argument.setSource("FILTER");
        argument.setFilterParamRef("monitorGroupParam");
        fetcher.getArguments().add(argument);
        QueryExecutionCustomConfig config = new QueryExecutionCustomConfig();
        config.setQueryString(query);
        config.getParameters().put("id", new QueryExecutionCustomConfig.QueryParameter("id", "LONG"));
        fetcher.setCustomConfig(config);
        return fetcher;
    }

    private static ReportContext context(long resourceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("monitorGroupParam", String.valueOf(resourceId));
        return new ReportContext(new ReportBook(), params);
    }

    /**
     * Keys the generator reads: reportId, period, resourceid (one id or several joined by commas)
     * and reportFormat.
     */
    private static Map<String, Object> request(String reportId, String period, String resourceId, String format) {
        Map<String, Object> params = new HashMap<>();
        params.put("reportId", reportId);
        params.put("period", period);
        params.put("resourceid", resourceId);
        params.put("reportFormat", format);
        return params;
    }

    private static List<String> texts(XWPFTable table, int row) {
        List<String> texts = new ArrayList<>();
        table.getRow(row).getTableCells().forEach(c -> texts.add(c.getText()));
        return texts;
    }

    private static List<List<String>> rows(Sheet sheet) {
        DataFormatter formatter = new DataFormatter();
        List<List<String>> rows = new ArrayList<>();
        // getLastCellNum is one past the last cell index, so columns keep their positions, and
        // missing cells become "" rather than being skipped. Numeric cells are given through
        // String.valueOf of their double, which is why the figures read "65.0" and not "65".
        for (Row row : sheet) {
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < row.getLastCellNum(); c++) {
                Cell cell = row.getCell(c);
                cells.add(cell == null ? "" : cell.getCellType() == org.apache.poi.ss.usermodel.CellType.NUMERIC ? String.valueOf(cell.getNumericCellValue()) : formatter.formatCellValue(cell));
            }
            rows.add(cells);
        }
        return rows;
    }

    private static int indexOf(List<List<String>> rows, String first) {
        for (int i = 0; i < rows.size(); i++) {
            // Empty rows are skipped before reading their first cell; when no row matches, the
            // AssertionError lists every row.
            if (!rows.get(i).isEmpty() && first.equals(rows.get(i).get(0))) {
                return i;
            }
        }
        throw new AssertionError("no row starting with " + first + ": " + rows);
    }

    private static void insertManagedObject(Connection con, long id, String name, String type) throws Exception {
        update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (?,?,?,?)", id, name, type, name);
    }

    private static void archived(Connection con, long time, long resid, int attribute, long min, long max, long total, long count) throws Exception {
        // DURATION is always 1, and the resource id is bound as an int.
        update(con, "insert into AM_MinMaxAvgData (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT) values (?,?,1,?,?,?,?,?)",
                time, (int) resid, attribute, min, max, total, count);
    }

    private static void update(Connection con, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are 1-based, so value i goes to parameter i + 1.
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }
}
