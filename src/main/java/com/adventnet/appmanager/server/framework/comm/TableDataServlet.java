package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.TableCompareMisMatchReportUtil;
import com.adventnet.appmanager.utils.client.CommonAPIUtil;
import com.me.apm.usermanagement.dao.APMUserManagementDao;
import com.me.apm.usermanagement.model.APMUser;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The other server's side of the table compare (TableCompareMisMatchReportUtil), posted as forms
 * with the "apikey" of an administrator (AM_UserPasswordTable.APIKEY, checked as the REST API's
 * sign-in checks it):
 * <ul>
 * <li>/AppManager/json/GetAlltableData: "query" one SELECT, "batchSize" and "offset" the page of
 * its rows; the answer is a JSON array of the page's rows, each an object of the columns by their
 * names, every value as text and NULL as "" (as the compare reads its own rows). The query runs on
 * the read-only database account. "masId" and "isFiveMillionRange" are sent too; the rows are the
 * query's own.</li>
 * <li>/AppManager/json/ModifyTableData: "queries" the INSERT INTO and DELETE FROM statements of one
 * table, joined by "|||", run in their order.</li>
 * </ul>
 * A wrong key is answered 400 with "response-code" 4004 (the compare's "Invalid API key"), a key of
 * a user who is no administrator 403, a query the compare would not run itself or of another
 * kind 4444 (nothing is run), a failing statement 500 with the database's message.
 */
public class TableDataServlet extends HttpServlet {

    static final String GET_ALL_TABLE_DATA = "/AppManager/json/GetAlltableData"; // No I18N
    static final String MODIFY_TABLE_DATA = "/AppManager/json/ModifyTableData"; // No I18N
    private static final int QUERY_REFUSED = 4444;
    private static final Pattern SELECT = Pattern.compile("(?is)\\s*select\\s.*"); // No I18N
    private static final Pattern MODIFY = Pattern.compile("(?is)\\s*(insert\\s+into|delete\\s+from)\\s.*"); // No I18N

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!signIn(request, response)) {
            return;
        }
        response.setContentType("application/json;charset=UTF-8"); // No I18N
        if (GET_ALL_TABLE_DATA.equals(request.getServletPath())) {
            getAllTableData(request, response);
        } else {
            modifyTableData(request, response);
        }
    }

    /** The key's user, as APMSecurityProvider signs in a REST request; an administrator only. */
    private static boolean signIn(HttpServletRequest request, HttpServletResponse response) throws IOException {
        APMUser user = null;
        List<String> roles = null;
        try {
            user = CommonAPIUtil.getUserDetails(request.getParameter("apikey"));
            roles = user != null ? APMUserManagementDao.getUserRoles(user.getName()) : null;
        } catch (Exception e) {
            AMLog.debug("TableDataServlet :: the API key could not be checked : " + e.getMessage());
            user = null;
        }
        if (user == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.setContentType("application/json;charset=UTF-8"); // No I18N
            response.getWriter().write(new JSONObject().put("response-code", "4004").put("message", "Invalid API key").toString()); // No I18N
            return false;
        }
        if (roles == null || !(roles.contains("ADMIN") || roles.contains("ENTERPRISEADMIN"))) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return false;
        }
        return true;
    }

    private static void getAllTableData(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String query = request.getParameter("query");
        String batchSize = request.getParameter("batchSize");
        String offset = request.getParameter("offset");
        int rows = batchSize != null ? Integer.parseInt(batchSize) : 100;
        int skip = offset != null ? Integer.parseInt(offset) : 0;
        // one SELECT: a semicolon only at its end
        if (query == null || !SELECT.matcher(query).matches() || query.trim().replaceAll(";$", "").contains(";") || !TableCompareMisMatchReportUtil.isValidQuery(query) || rows < 1 || skip < 0) {
            refuse(response, query);
            return;
        }
        JSONArray page = new JSONArray();
        ResultSet rs = null;
        MyThreadLocal.setReadOnlyCP(true);
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData meta = rs.getMetaData();
            for (int row = 0; row < skip + rows && rs.next(); row++) {
                if (row < skip) {
                    continue;
                }
                JSONObject json = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    json.put(meta.getColumnName(i), value != null ? value : "");
                }
                page.put(json);
            }
        } catch (SQLException e) {
            failed(response, query, e);
            return;
        } finally {
            AMConnectionPool.closeStatement(rs);
            MyThreadLocal.setReadOnlyCP(false);
        }
        response.getWriter().write(page.toString());
    }

    private static void modifyTableData(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String queries = request.getParameter("queries");
        String[] statements = queries != null ? queries.split(Pattern.quote("|||")) : new String[0];
        for (String statement : statements) {
            if (!MODIFY.matcher(statement).matches() || !TableCompareMisMatchReportUtil.isValidQuery(statement)) {
                refuse(response, statement);
                return;
            }
        }
        int count = 0;
        for (String statement : statements) {
            try {
                count += AMConnectionPool.executeUpdateStmt(statement);
            } catch (SQLException e) {
                failed(response, statement, e);
                return;
            }
        }
        response.getWriter().write(new JSONObject().put("response-code", "4000").put("rows", count).toString()); // No I18N
    }

    private static void refuse(HttpServletResponse response, String query) throws IOException {
        AMLog.debug("TableDataServlet :: query refused : " + query);
        response.setStatus(QUERY_REFUSED);
        response.getWriter().write(new JSONObject().put("message", "The query cannot be executed").toString()); // No I18N
    }

    private static void failed(HttpServletResponse response, String query, SQLException e) throws IOException {
        AMLog.debug("TableDataServlet :: " + query + " failed : " + e.getMessage());
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.getWriter().write(new JSONObject().put("message", String.valueOf(e.getMessage())).toString()); // No I18N
    }
}
