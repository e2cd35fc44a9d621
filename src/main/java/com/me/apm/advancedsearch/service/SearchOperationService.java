/*
 * Turns a FilterRequest into one parameterized query on AM_ManagedObject and returns the matching
 * monitors, and saves or reads criteria as JSON through SearchCriteriaDAO. processSearchRequest
 * calls toSql once per condition. toSql returns a SQL fragment with ? marks and appends the
 * matching bind values to a shared list, so the list's order follows the order of the marks. When
 * the user's visible resource ids are gathered, they filter the rows after the query runs.
 */
package com.me.apm.advancedsearch.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.advancedsearch.dao.SearchCriteriaDAO;
import com.me.apm.advancedsearch.model.FilterRequest;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.common.model.Resource;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Runs advanced searches over the monitors (AM_ManagedObject) of a search module, and saves and
 * reads search criteria.
 */
public class SearchOperationService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final int moduleId;

    public SearchOperationService(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

    /** Saves the criteria and returns its id; 0 for no criteria. */
    public static long persistCriteria(FilterRequest criteria) throws Exception {
        // Null criteria return 0 without writing a row.
        if (criteria == null) {
            return 0;
        }
        return SearchCriteriaDAO.saveCriteria(MAPPER.writeValueAsString(criteria));
    }

    /** The criteria saved under the id, or null. */
    public static FilterRequest fetchCriteria(long criteriaId) throws Exception {
        String json = SearchCriteriaDAO.readCriteria(criteriaId);
        return json == null ? null : MAPPER.readValue(json, FilterRequest.class);
    }

    /**
     * The monitors that meet the criteria and that the user may see, ordered by id. Monitors
     * created after the end of the additional filters' period are left out.
     */
    public Set<Resource> processSearchRequest(FilterRequest criteria, APMUser user) throws Exception {
        // The constant 1=1 lets every later clause start with AND, whether or not any condition
        // was added.
        StringBuilder sql = new StringBuilder("SELECT RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE FROM AM_ManagedObject WHERE 1=1");
        List<Object> params = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        if (criteria.getConditions() != null) {
            for (FilterRequest.Condition condition : criteria.getConditions()) {
                conditions.add(toSql(condition, params));
            }
        }
        if (!conditions.isEmpty()) {
            // Only matchType ANY, in any case, joins with OR; ALL, null or anything else joins
            // with AND. For a type equals and a name contains under ANY, the text becomes AND
            // (TYPE = ? OR LOWER(RESOURCENAME) LIKE ?), and the brackets keep the OR apart from
            // the clauses that follow.
            String joiner = "ANY".equalsIgnoreCase(criteria.getMatchType()) ? " OR " : " AND ";
            sql.append(" AND (").append(String.join(joiner, conditions)).append(")");
        }
        if (criteria.getAdditionalFilters() != null && criteria.getAdditionalFilters().getTimePeriod() != null) {
            // Only the end of the period, range[1], is bound, and monitors without a creation time
            // are kept. Its value is added after those of the conditions, matching its mark's
            // place near the end of the text.
            long[] range = TimePeriod.getTimeRangeInMillis(criteria.getAdditionalFilters().getTimePeriod());
            sql.append(" AND (CREATIONTIME IS NULL OR CREATIONTIME <= ?)");
            params.add(range[1]);
        }
        sql.append(" ORDER BY RESOURCEID");

        // A null set means no filtering by user. For a user Constants.isPrivilegedUser accepts,
        // the set holds the resource identities as strings. It stays empty when none are returned,
        // so every row is then dropped.
        Set<String> allowed = null;
        if (user != null && user.getName() != null && Constants.isPrivilegedUser(user.getName())) {
            Vector identities = Constants.getResourceIdentity(user.getName());
            allowed = new HashSet<>();
            if (identities != null) {
                for (Object id : identities) {
                    allowed.add(String.valueOf(id));
                }
            }
        }

        // Insertion order keeps the rows in RESOURCEID order.
        Set<Resource> results = new LinkedHashSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                long id = rs.getLong("RESOURCEID");
                if (allowed != null && !allowed.contains(String.valueOf(id))) {
                    continue;
                }
                Resource resource = new Resource();
                resource.setResourceId(id);
                resource.setResourceName(rs.getString("RESOURCENAME"));
                resource.setDisplayName(rs.getString("DISPLAYNAME") != null ? rs.getString("DISPLAYNAME") : rs.getString("RESOURCENAME"));
                resource.setType(rs.getString("TYPE"));
                results.add(resource);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return results;
    }

    private static String toSql(FilterRequest.Condition condition, List<Object> params) {
        String column;
        // Field names are compared in lower case, so displayName and DISPLAYNAME both select
        // DISPLAYNAME. An unknown or null field throws IllegalArgumentException, which ends the
        // whole search before any query runs. Column names come only from this switch; condition
        // values go only into bind values.
        String field = condition.getField() == null ? "" : condition.getField().toLowerCase(Locale.ROOT);
        switch (field) {
            case "type":
                column = "TYPE";
                break;
            case "name":
                column = "RESOURCENAME";
                break;
            case "displayname":
                column = "DISPLAYNAME";
                break;
            case "resourceid":
                column = "RESOURCEID";
                break;
            default:
                throw new IllegalArgumentException("Unknown search field: " + condition.getField());
        }
        String value = condition.getValue() == null ? "" : condition.getValue();
        String operator = condition.getOperator() == null ? "equals" : condition.getOperator();
        // Values for RESOURCEID are parsed as long after trimming, so a blank or non-numeric value
        // throws NumberFormatException.
        boolean numeric = "RESOURCEID".equals(column);
        switch (operator.toLowerCase(Locale.ROOT)) {
            case "equals":
                params.add(numeric ? (Object) Long.parseLong(value.trim()) : value);
                return column + " = ?";
            case "notequals":
                params.add(numeric ? (Object) Long.parseLong(value.trim()) : value);
                return column + " <> ?";
            case "contains":
                // Both the column and the value are lower-cased, so matching ignores case.
                // contains wraps the value in %, while startsWith only appends one.
                params.add("%" + value.toLowerCase(Locale.ROOT) + "%");
                return "LOWER(" + column + ") LIKE ?";
            case "startswith":
                params.add(value.toLowerCase(Locale.ROOT) + "%");
                return "LOWER(" + column + ") LIKE ?";
            case "in":
                List<String> marks = new ArrayList<>();
                // Each comma-separated part adds one mark and one trimmed value. For resourceId
                // with "1, 2,3" the fragment is RESOURCEID IN (?,?,?), with 1, 2 and 3 bound.
                for (String part : value.split(",")) {
                    params.add(numeric ? (Object) Long.parseLong(part.trim()) : part.trim());
                    marks.add("?");
                }
                return column + " IN (" + String.join(",", marks) + ")";
            default:
                throw new IllegalArgumentException("Unknown search operator: " + condition.getOperator());
        }
    }
}
