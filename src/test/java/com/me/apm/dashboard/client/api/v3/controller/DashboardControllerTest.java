/*
 * Drives the dashboards API end to end over HTTP against the running back end, then checks both
 * the JSON replies and the database rows those calls leave behind. A one-time setup signs in as an
 * administrator whose access is not restricted and seeds one monitor, one metric and two collected
 * values for widgets to read. Each test first creates its own dashboard through the create helper,
 * so tests never share a dashboard. The tests cover listing, the widget catalog, adding, editing
 * and deleting widgets, saving a layout, and refusing bad or unauthenticated requests.
 */
package com.me.apm.dashboard.client.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dashboards API (/api/v3/dashboards) and its widgets on the web server that the
 * back end started, signed in with the admin's API key.
 */
class DashboardControllerTest {

    /**
     * One shared Jackson mapper parses every response body; none of the tests change its settings.
     */
    static final ObjectMapper JSON = new ObjectMapper();
    static String apiKey;
    /**
     * Taken once when the class loads. The two data rows below are timed relative to it, so they
     * are about five and ten minutes old whenever the tests run.
     */
    static long now = System.currentTimeMillis();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // The admin's API key is sent as the apikey header on every call except the
        // unauthenticated ones in the last test.
        apiKey = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // An administrator whose access is not restricted (DBUtil.getUserRole reads a
            // RESTRICTEDADMIN other than 1 as a delegated admin, who sees only assigned monitors).
            // DBUtil.getUserInfo also reads AM_UserPasswordTable.DESCRIPTION (not in the schema yet).
            st.execute("alter table AM_UserPasswordTable add column if not exists DESCRIPTION varchar(1000)");
            st.execute("update AM_UserPasswordTable set RESTRICTEDADMIN=1 where USERNAME='admin'");
            // The monitor 10006001 of type DashboardMonitorType is the only resource the
            // metric-chart widgets point at, apart from the second host that the edit test adds.
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (10006001, 'dashboardhost', 'DashboardMonitorType', 'Dashboard Host', 1)");
            // Metric 9006001 belongs to DashboardMonitorType. The _EXT row below says its values
            // are in AM_ManagedObjectData, keyed by RESID, with the value in RESPONSETIME and the
            // time in COLLECTIONTIME.
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) values (9006001, 'DashboardMonitorType', 'ResponseTime', 0, 'Response Time', 'ms')");
            st.execute("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID, DATATABLE, RESID_COL, VALUE_COL, COLTIME_VAL) values (9006001, 'AM_ManagedObjectData', 'RESID', 'RESPONSETIME', 'COLLECTIONTIME')");
            // Two samples: 100 taken ten minutes ago and 300 taken five minutes ago. Both fall
            // inside an hour, so a widget averaging over timePeriod H reads (100 + 300) / 2 = 200.
            st.execute("insert into AM_ManagedObjectData (RESID, AVAILABILITY, HEALTH, RESPONSETIME, COLLECTIONTIME) values (10006001, 1, 1, 100, " + (now - 600000) + ")");
            st.execute("insert into AM_ManagedObjectData (RESID, AVAILABILITY, HEALTH, RESPONSETIME, COLLECTIONTIME) values (10006001, 1, 1, 300, " + (now - 300000) + ")");
        }
    }

    /**
     * Sends one request and returns the status and body as a string. A null body sends no body and
     * no Content-Type header. A null key sends no apikey header, which is how the 401 test calls
     * it.
     */
    static HttpResponse<String> call(String method, String path, String body, String key) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL(path)))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) {
            req.header("Content-Type", "application/json");
        }
        if (key != null) {
            req.header("apikey", key);
        }
        // A new HttpClient is built for each call, so no connection or cookie state carries from
        // one request to the next.
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Returns the first column of the first row. The query must yield at least one row, which a
     * select count(*) always does.
     */
    static long count(String sql) throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Creates a dashboard visible to all users and returns its id from data, failing unless the
     * status is 201. The type and name are spliced into the JSON unescaped, so they must not
     * contain quotes or backslashes. widgets must be a JSON array literal.
     */
    static int create(String type, String name, String widgets) throws Exception {
        HttpResponse<String> res = call("POST", "/api/v3/dashboards",
                "{\"type\":\"" + type + "\",\"name\":\"" + name + "\",\"selectedWidgets\":" + widgets + ",\"isAllUsersAssociated\":true}", apiKey);
        assertEquals(201, res.statusCode(), res.body());
        return JSON.readTree(res.body()).get("data").asInt();
    }

    @Test
    void aCustomDashboardIsCreatedListedAndItsCatalogCountsItsWidgets() throws Exception {
        int id = create("GLOBAL", "Global board", "[5, 51]");
        // Type GLOBAL is stored as PAGETYPE globalpage. The two widget types selected on creation
        // give one mapping row and one position row each.
        assertEquals(1, count("select count(*) from AM_MYPAGES where PAGEID=" + id + " and PAGETYPE='globalpage' and USER_SELECTION_TYPE=1"));
        assertEquals(2, count("select count(*) from AM_MYPAGE_WIDGET_MAPPING where PAGEID=" + id));
        assertEquals(2, count("select count(*) from AM_MYPAGE_WIDGETS_POSITION where PAGEID=" + id));

        // The list groups boards under their page type, so the new board must appear under
        // globalpage with the name it was given.
        JsonNode list = JSON.readTree(call("GET", "/api/v3/dashboards", null, apiKey).body()).get("data");
        boolean listed = false;
        for (JsonNode board : list.get("globalpage")) {
            // The flag is ORed across all boards, so any matching entry is enough and later boards
            // cannot reset it.
            listed |= board.get("id").asInt() == id && "Global board".equals(board.get("name").asText());
        }
        assertTrue(listed, list.toString());

        HttpResponse<String> res = call("GET", "/api/v3/dashboards/" + id + "/widget-catalog", null, apiKey);
        assertEquals(200, res.statusCode(), res.body());
        // Starts at -1, so if no type 5 appears in the catalog the check below fails rather than
        // reading 0.
        int metricVizUsed = -1;
        for (JsonNode category : JSON.readTree(res.body()).get("data")) {
            for (JsonNode type : category.get("widgetTypes")) {
                if (type.get("typeId").asInt() == 5) {
                    metricVizUsed = type.get("usedCount").asInt();
                }
            }
        }
        // Type 5 was selected once when the board was created, so the catalog counts it as used
        // once.
        assertEquals(1, metricVizUsed, res.body());
    }

    @Test
    void aMetricChartWidgetIsAddedAndShowsTheCollectedValues() throws Exception {
        // The board starts empty, so the widget added below is its only one.
        int id = create("GLOBAL", "Widget board", "[]");
        String widget = "{\"widgets\":[{\"widgetType\":5,\"displayName\":\"Response widget\",\"chartType\":\"TEXT\",\"resourceType\":\"DashboardMonitorType\","
                + "\"metricIds\":[9006001],\"resourceIds\":[10006001],\"aggregation\":\"AVERAGE\",\"timePeriod\":\"H\",\"graphType\":\"INDIVIDUAL\"}]}";
        HttpResponse<String> res = call("POST", "/api/v3/dashboards/" + id + "/widgets", widget, apiKey);
        assertEquals(201, res.statusCode(), res.body());
        // Widgets are posted as an array, so the new ids come back as the widgetIds array. Only
        // one was sent.
        int widgetId = JSON.readTree(res.body()).get("data").get("widgetIds").get(0).asInt();
        // The builder config keeps the metric and chart type, and a separate monitors row links
        // the widget to resource 10006001.
        assertEquals(1, count("select count(*) from AM_METRIC_WIDGET_BUILDER_CONFIG where WIDGET_ID=" + widgetId + " and METRIC=9006001 and CHART_TYPE='TEXT'"));
        assertEquals(1, count("select count(*) from AM_MYPAGE_WIDGET_MONITORS where WIDGETID=" + widgetId + " and RESOURCEID=10006001"));

        res = call("GET", "/api/v3/dashboards/" + id + "/widgets/" + widgetId, null, apiKey);
        assertEquals(200, res.statusCode(), res.body());
        JsonNode data = JSON.readTree(res.body()).get("data");
        assertEquals("aggregate", data.get("mode").asText(), res.body());
        // The aggregate mode returns the average of the two seeded samples: (100 + 300) / 2 = 200,
        // within 0.001.
        assertEquals(200.0, data.get("aggregatedValue").asDouble(), 0.001, res.body());

        res = call("GET", "/api/v3/dashboards/" + id + "/widgets/" + widgetId + "/config", null, apiKey);
        assertEquals("Response widget", JSON.readTree(res.body()).get("data").get("displayName").asText(), res.body());

        // Deleting a widget removes both its widget row and its builder config.
        assertEquals(200, call("DELETE", "/api/v3/dashboards/" + id + "/widgets/" + widgetId, null, apiKey).statusCode());
        assertEquals(0, count("select count(*) from AM_MYPAGE_WIDGETS where WIDGETID=" + widgetId));
        assertEquals(0, count("select count(*) from AM_METRIC_WIDGET_BUILDER_CONFIG where WIDGET_ID=" + widgetId));
    }

    @Test
    void anEditedMetricChartWidgetKeepsItsNewResourcesAndCriteria() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // A second host of the same type, so the edit can swap the widget's resource from
            // 10006001 to 10006002.
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (10006002, 'dashboardhost2', 'DashboardMonitorType', 'Dashboard Host 2', 1)");
        }
        int id = create("GLOBAL", "Edit board", "[]");
        // Left open, ending in a comma, so the POST and the PUT can each append their own
        // resourceIds and closing brace.
        String widget = "{\"widgetType\":5,\"displayName\":\"Edited widget\",\"chartType\":\"LINE\",\"resourceType\":\"DashboardMonitorType\","
                + "\"metricIds\":[9006001],\"aggregation\":\"AVERAGE\",\"timePeriod\":\"H\",\"graphType\":\"INDIVIDUAL\",";
        // The POST wraps the widget in a widgets array.
        HttpResponse<String> res = call("POST", "/api/v3/dashboards/" + id + "/widgets", "{\"widgets\":[" + widget + "\"resourceIds\":[10006001]}]}", apiKey);
        assertEquals(201, res.statusCode(), res.body());
        int widgetId = JSON.readTree(res.body()).get("data").get("widgetIds").get(0).asInt();

        // The PUT sends a single widget object, with the new resource and an advanced criteria
        // condition.
        res = call("PUT", "/api/v3/dashboards/" + id + "/widgets/" + widgetId, widget + "\"resourceIds\":[10006002],"
                + "\"advancedCriteria\":{\"conditions\":[{\"field\":\"TYPE\",\"operator\":\"EQUALS\",\"value\":\"DashboardMonitorType\"}]}}", apiKey);
        assertEquals(200, res.statusCode(), res.body());
        // The edit replaces the resource list rather than adding to it: the old link is gone and
        // the new one is there. The criteria are stored as a CRITERIA_ID on the builder config.
        assertEquals(0, count("select count(*) from AM_MYPAGE_WIDGET_MONITORS where WIDGETID=" + widgetId + " and RESOURCEID=10006001"));
        assertEquals(1, count("select count(*) from AM_MYPAGE_WIDGET_MONITORS where WIDGETID=" + widgetId + " and RESOURCEID=10006002"));
        assertEquals(1, count("select count(*) from AM_METRIC_WIDGET_BUILDER_CONFIG where WIDGET_ID=" + widgetId + " and CRITERIA_ID is not null"));
    }

    @Test
    void anAppLogDashboardIsReadLaidOutAndDeleted() throws Exception {
        int id = create("APPLOG", "Applog board", "[]");
        int widgetId;
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Offset by the dashboard id so the id differs from other dashboards' widgets. The
            // widget and its mapping are written straight to the database as type 700, not through
            // the API.
            widgetId = 9006100 + id;
            st.execute("insert into AM_MYPAGE_WIDGETS (WIDGETID, DISPLAYNAME, WIDGETTYPE) values (" + widgetId + ", 'Logs widget', 700)");
            st.execute("insert into AM_MYPAGE_WIDGET_MAPPING (PAGEID, WIDGETID) values (" + id + ", " + widgetId + ")");
        }
        // Places the one widget at x 6, y 2, 6 wide and 10 high. The read below must return the
        // same x and y.
        HttpResponse<String> res = call("PUT", "/api/v3/dashboards/" + id + "/layout",
                "{\"widgetPositions\":[{\"widgetId\":" + widgetId + ",\"x\":6,\"y\":2,\"width\":6,\"height\":10}]}", apiKey);
        assertEquals(200, res.statusCode(), res.body());

        JsonNode board = JSON.readTree(call("GET", "/api/v3/dashboards/" + id, null, apiKey).body()).get("data");
        assertEquals("Applog board", board.get("name").asText(), board.toString());
        JsonNode layout = board.get("widgets").get(0).get("layout");
        assertEquals(6, layout.get("x").asInt());
        assertEquals(2, layout.get("y").asInt());

        // The config reports the type as lowercase applog, although the board was created as
        // APPLOG.
        assertEquals("applog", JSON.readTree(call("GET", "/api/v3/dashboards/" + id + "/config", null, apiKey).body()).get("data").get("type").asText());

        // Deleting the dashboard removes its page row and its widget positions.
        res = call("DELETE", "/api/v3/dashboards/" + id, null, apiKey);
        assertEquals(200, res.statusCode(), res.body());
        assertEquals(0, count("select count(*) from AM_MYPAGES where PAGEID=" + id));
        assertEquals(0, count("select count(*) from AM_MYPAGE_WIDGETS_POSITION where PAGEID=" + id));
    }

    @Test
    void aLayoutMustHoldExactlyTheDashboardsWidgets() throws Exception {
        int id = create("APPLOG", "Layout rules board", "[]");
        // An empty position list is refused with 400 INVALID_REQUEST_PARAMS, since the board holds
        // a widget of no type yet... see below.
        HttpResponse<String> res = call("PUT", "/api/v3/dashboards/" + id + "/layout", "{\"widgetPositions\":[]}", apiKey);
        assertEquals(400, res.statusCode(), res.body());
        assertEquals("INVALID_REQUEST_PARAMS", JSON.readTree(res.body()).get("error").get("code").asText());
        // a widget of no dashboard
        res = call("PUT", "/api/v3/dashboards/" + id + "/layout", "{\"widgetPositions\":[{\"widgetId\":424242,\"x\":0,\"y\":0,\"width\":6,\"height\":6}]}", apiKey);
        assertEquals(400, res.statusCode(), res.body());
        // Neither refused layout left a position row for the board.
        assertEquals(0, count("select count(*) from AM_MYPAGE_WIDGETS_POSITION where PAGEID=" + id));
    }

    @Test
    void unknownDashboardsWidgetTypesAndBadWidgetsAreRefused() throws Exception {
        // An id no dashboard has gives 404 DASHBOARD_NOT_FOUND on the catalog.
        HttpResponse<String> res = call("GET", "/api/v3/dashboards/987654/widget-catalog", null, apiKey);
        assertEquals(404, res.statusCode(), res.body());
        assertEquals("DASHBOARD_NOT_FOUND", JSON.readTree(res.body()).get("error").get("code").asText());

        // Widget type 99999 is refused with 500 INVALID_WIDGET_TYPE_FOR_DASHBOARD, and no page row
        // with that name exists afterwards.
        res = call("POST", "/api/v3/dashboards", "{\"type\":\"GLOBAL\",\"name\":\"Refused board\",\"selectedWidgets\":[99999]}", apiKey);
        assertEquals(500, res.statusCode(), res.body());
        assertEquals("INVALID_WIDGET_TYPE_FOR_DASHBOARD", JSON.readTree(res.body()).get("error").get("code").asText());
        assertEquals(0, count("select count(*) from AM_MYPAGES where PAGENAME='Refused board'"));

        int id = create("GLOBAL", "Bad widget board", "[]");
        // An unsupported aggregation, MEDIAN, is still accepted on creation (201). The refusal
        // comes later, when the widget's data is read.
        res = call("POST", "/api/v3/dashboards/" + id + "/widgets", "{\"widgets\":[{\"widgetType\":5,\"chartType\":\"LINE\",\"resourceType\":\"DashboardMonitorType\","
                + "\"metricIds\":[9006001],\"resourceIds\":[10006001],\"aggregation\":\"MEDIAN\",\"timePeriod\":\"H\",\"graphType\":\"INDIVIDUAL\"}]}", apiKey);
        assertEquals(201, res.statusCode(), res.body());
        int widgetId = JSON.readTree(res.body()).get("data").get("widgetIds").get(0).asInt();
        res = call("GET", "/api/v3/dashboards/" + id + "/widgets/" + widgetId, null, apiKey);
        assertEquals(500, res.statusCode(), res.body());
        assertEquals("WIDGET_UNSUPPORTED_AGGREGATION", JSON.readTree(res.body()).get("error").get("code").asText());

        // No metricIds or resourceIds: the reply's error code must be WIDGET_FIELD_REQUIRED. The
        // status code is not checked here.
        res = call("POST", "/api/v3/dashboards/" + id + "/widgets", "{\"widgets\":[{\"widgetType\":5,\"chartType\":\"LINE\",\"resourceType\":\"DashboardMonitorType\","
                + "\"aggregation\":\"AVERAGE\",\"timePeriod\":\"H\",\"graphType\":\"INDIVIDUAL\"}]}", apiKey);
        assertEquals("WIDGET_FIELD_REQUIRED", JSON.readTree(res.body()).get("error").get("code").asText(), res.body());
    }

    @Test
    void aRequestWithoutLoginIsRefused() throws Exception {
        // Without an apikey header, both reading and creating are refused with 401.
        HttpResponse<String> res = call("GET", "/api/v3/dashboards", null, null);
        assertEquals(401, res.statusCode());
        assertEquals(401, call("POST", "/api/v3/dashboards", "{\"type\":\"GLOBAL\",\"name\":\"x\"}", null).statusCode());
    }
}
