/*
 * fetchSeries checks the request and loads display names for the resources. Then, for each metric
 * id, it reads the metric's name, unit and storage location and fetches its raw values for all
 * requested resources in one query. It shapes the values into one consolidated entry or one entry
 * per resource, each holding either points or a single aggregated value. Points can be grouped
 * into fixed-width time buckets and reduced with the request's aggregation, which defaults to
 * AVERAGE. Table and column names read from the database are checked against an identifier pattern
 * before being joined into SQL, while ids and times are bound as parameters.
 */
package com.me.apm.metricengine;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.metricengine.dto.series.DataPoint;
import com.me.apm.metricengine.dto.series.MetricDataEntry;
import com.me.apm.metricengine.dto.series.MetricInfo;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.dto.series.ResourceDataEntry;
import com.me.apm.metricengine.dto.series.ResourceInfo;
import com.me.apm.metricengine.enums.AggregationType;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Reads the collected values of metrics (AM_ATTRIBUTES) for a set of resources over a time range.
 * Where an attribute's values are kept comes from its AM_ATTRIBUTES_EXT row: the data table, its
 * resource id, attribute id, value and collection time columns.
 */
public class MetricEngineService {

    /**
     * Names such as COLLECTIONTIME pass this check. Any name containing a dot, space or quote is
     * rejected, because these names are concatenated into the SQL rather than bound.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    public MetricSeriesResponse fetchSeries(MetricSeriesRequest request) throws MetricEngineException {
        // Rejects a null request, missing metric ids, a null resource list, or an end time not
        // after the start. An empty resource list passes and simply skips the data query.
        if (request == null || request.getMetricIds() == null || request.getMetricIds().isEmpty()
                || request.getResourceIds() == null || request.getEndTime() <= request.getStartTime()) {
            throw new MetricEngineException(MetricEngineErrorCode.INVALID_REQUEST);
        }
        AggregationType aggregation = request.getAggregation() != null ? request.getAggregation() : AggregationType.AVERAGE;
        MetricSeriesResponse response = new MetricSeriesResponse();
        try {
            response.getMetadata().setResources(readResources(request.getResourceIds()));
            for (Long metricId : request.getMetricIds()) {
                // A fresh map is used per metric: readMetric fills it and readPoints reads it, so
                // one metric's storage columns never carry over to the next.
                Map<String, String> source = new LinkedHashMap<>();
                // An unknown id throws METRIC_NOT_FOUND, which is rethrown below unchanged, so the
                // whole request fails rather than only this metric.
                MetricInfo info = readMetric(metricId, source);
                response.getMetadata().getMetrics().add(info);

                Map<Long, List<DataPoint>> pointsByResource = request.getResourceIds().isEmpty()
                        ? new LinkedHashMap<>() : readPoints(metricId, source, request);
                MetricDataEntry entry = new MetricDataEntry();
                entry.setMetricId(metricId);
                // CONSOLIDATED merges every resource's points into one series, whose entry has a
                // null resource id.
                if (request.getResourceGrouping() == ResourceGrouping.CONSOLIDATED) {
                    List<DataPoint> all = new ArrayList<>();
                    for (List<DataPoint> points : pointsByResource.values()) {
                        all.addAll(points);
                    }
                    // The width defaults to 1 ms here, so even with no interval set, points from
                    // different resources that share a timestamp collapse into one. For example,
                    // two points at t=5000 become one aggregated point at 5000.
                    long bucket = request.getBucketInterval() != null && request.getBucketInterval() > 0 ? request.getBucketInterval() : 1;
                    // In AGGREGATED_VALUE mode the consolidated points are not bucketed, because
                    // toEntry reduces all raw values to one number anyway.
                    List<DataPoint> consolidated = request.getFetchMode() == FetchMode.AGGREGATED_VALUE ? all : bucket(all, bucket, aggregation);
                    entry.getResources().add(toEntry(null, consolidated, request, aggregation));
                } else {
                    // Walks the requested ids rather than the map, so output follows request
                    // order. Resources with no stored values get no entry, and an id listed twice
                    // gets two entries.
                    for (Long resourceId : request.getResourceIds()) {
                        List<DataPoint> points = pointsByResource.get(resourceId);
                        if (points == null) {
                            continue;
                        }
                        // With an interval set, points are bucketed even in AGGREGATED_VALUE mode,
                        // so the single value is then computed over the bucket results rather than
                        // the raw points.
                        if (request.getBucketInterval() != null && request.getBucketInterval() > 0) {
                            points = bucket(points, request.getBucketInterval(), aggregation);
                        }
                        entry.getResources().add(toEntry(resourceId, points, request, aggregation));
                    }
                }
                response.getData().add(entry);
            }
        } catch (MetricEngineException e) {
            // An exception that already carries an error code passes through unchanged. Anything
            // else, such as an SQL error, is logged and wrapped as DATA_FETCH_FAILED.
            throw e;
        } catch (Exception e) {
            AMLog.debug("MetricEngineService :: fetchSeries :: " + e.getMessage());
            throw new MetricEngineException(MetricEngineErrorCode.DATA_FETCH_FAILED, e);
        }
        return response;
    }

    private static ResourceDataEntry toEntry(Long resourceId, List<DataPoint> points, MetricSeriesRequest request, AggregationType aggregation) {
        ResourceDataEntry entry = new ResourceDataEntry();
        entry.setResourceId(resourceId);
        if (request.getFetchMode() == FetchMode.AGGREGATED_VALUE) {
            List<Double> values = new ArrayList<>();
            for (DataPoint point : points) {
                values.add(point.getValue());
            }
            // An empty points list reaches apply as an empty list, and what comes back then is up
            // to AggregationType.
            entry.setAggregatedValue(aggregation.apply(values));
        } else {
            entry.setPoints(points);
        }
        return entry;
    }

    /** Points grouped into buckets of the given width (milliseconds), each bucket aggregated. */
    private static List<DataPoint> bucket(List<DataPoint> points, long width, AggregationType aggregation) {
        // A TreeMap keeps buckets sorted by start time, so the output is chronological even though
        // merged consolidated input is not.
        TreeMap<Long, List<Double>> buckets = new TreeMap<>();
        for (DataPoint point : points) {
            // Floors each timestamp to the start of its bucket. With width 60000, both t=125000
            // and t=179999 map to 120000.
            long key = (point.getTimestamp() / width) * width;
            buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(point.getValue());
        }
        List<DataPoint> result = new ArrayList<>();
        for (Map.Entry<Long, List<Double>> e : buckets.entrySet()) {
            DataPoint point = new DataPoint();
            point.setTimestamp(e.getKey());
            point.setValue(aggregation.apply(e.getValue()));
            result.add(point);
        }
        return result;
    }

    private static List<ResourceInfo> readResources(List<Long> resourceIds) throws Exception {
        List<ResourceInfo> resources = new ArrayList<>();
        // With no ids, no query is run and the list stays empty.
        if (resourceIds.isEmpty()) {
            return resources;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // One placeholder is bound per id. Ids missing from AM_ManagedObject produce no row,
            // so the metadata can list fewer resources than were asked for.
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID, DISPLAYNAME, RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceIds.size()));
            for (int i = 0; i < resourceIds.size(); i++) {
                ps.setLong(i + 1, resourceIds.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                ResourceInfo info = new ResourceInfo();
                info.setResourceId(rs.getLong("RESOURCEID"));
                String name = rs.getString("DISPLAYNAME");
                // The fallback to RESOURCENAME applies only when DISPLAYNAME is null; an empty
                // display name is kept as is.
                info.setName(name != null ? name : rs.getString("RESOURCENAME"));
                resources.add(info);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resources;
    }

    /** The metric's names and unit; where its values are kept is put into source. */
    private static MetricInfo readMetric(long metricId, Map<String, String> source) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The LEFT JOIN means a metric with no AM_ATTRIBUTES_EXT row is still found here. It
            // then fails in readPoints, because its table and value column are missing.
            ps = AMConnectionPool.getPreparedStatement("SELECT A.ATTRIBUTE, A.DISPLAYNAME, A.UNITS, E.DATATABLE, E.RESID_COL, E.ATTID_COL, E.VALUE_COL, E.COLTIME_VAL "
                    + "FROM AM_ATTRIBUTES A LEFT JOIN AM_ATTRIBUTES_EXT E ON E.ATTRIBUTEID = A.ATTRIBUTEID WHERE A.ATTRIBUTEID = ?");
            ps.setLong(1, metricId);
            rs = ps.executeQuery();
            // Only the first row is read, even if the join returns several extension rows.
            if (!rs.next()) {
                throw new MetricEngineException(MetricEngineErrorCode.METRIC_NOT_FOUND);
            }
            MetricInfo info = new MetricInfo();
            info.setMetricId(metricId);
            info.setName(rs.getString("ATTRIBUTE"));
            info.setDisplayName(rs.getString("DISPLAYNAME") != null ? rs.getString("DISPLAYNAME") : rs.getString("ATTRIBUTE"));
            info.setUnit(rs.getString("UNITS"));
            // Only non-blank values go into source, trimmed, so the defaults in readPoints also
            // cover columns stored as blanks.
            for (String column : new String[]{"DATATABLE", "RESID_COL", "ATTID_COL", "VALUE_COL", "COLTIME_VAL"}) {
                String value = rs.getString(column);
                if (value != null && !value.trim().isEmpty()) {
                    source.put(column, value.trim());
                }
            }
            return info;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static Map<Long, List<DataPoint>> readPoints(long metricId, Map<String, String> source, MetricSeriesRequest request) throws Exception {
        String table = source.get("DATATABLE");
        String valueCol = source.get("VALUE_COL");
        // RESID_COL defaults to RESID and COLTIME_VAL to COLLECTIONTIME. A missing ATTID_COL just
        // leaves the attribute filter out of the query.
        String residCol = source.getOrDefault("RESID_COL", "RESID");
        String timeCol = source.getOrDefault("COLTIME_VAL", "COLLECTIONTIME");
        String attidCol = source.get("ATTID_COL");
        // The table and value column have no default, so without them the metric is reported as
        // not found.
        if (table == null || valueCol == null) {
            throw new MetricEngineException(MetricEngineErrorCode.METRIC_NOT_FOUND);
        }
        // attidCol may be null, in which case it is skipped. Any other name that fails the pattern
        // is reported as METRIC_NOT_FOUND and never executed.
        for (String name : new String[]{table, valueCol, residCol, timeCol, attidCol}) {
            if (name != null && !IDENTIFIER.matcher(name).matches()) {
                throw new MetricEngineException(MetricEngineErrorCode.METRIC_NOT_FOUND);
            }
        }
        List<Long> resourceIds = request.getResourceIds();
        // With table T1, value column V1, no attribute column and the default columns, this builds
        // SELECT RESID AS RID, COLLECTIONTIME AS T, V1 AS V FROM T1 WHERE RESID with an IN list,
        // then the two time bounds (both inclusive), ordered by time.
        String sql = "SELECT " + residCol + " AS RID, " + timeCol + " AS T, " + valueCol + " AS V FROM " + table
                + " WHERE " + residCol + DBQueryUtil.getInPreparedStmt(resourceIds.size())
                + (attidCol != null ? " AND " + attidCol + " = ?" : "")
                + " AND " + timeCol + " >= ? AND " + timeCol + " <= ? ORDER BY " + timeCol;
        Map<Long, List<DataPoint>> points = new LinkedHashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            // Binding order must match the SQL: the resource ids first, then the metric id only
            // when there is an attribute column, then the start and end times.
            int i = 1;
            for (Long id : resourceIds) {
                ps.setLong(i++, id);
            }
            if (attidCol != null) {
                ps.setLong(i++, metricId);
            }
            ps.setLong(i++, request.getStartTime());
            ps.setLong(i, request.getEndTime());
            rs = ps.executeQuery();
            while (rs.next()) {
                double value = rs.getDouble("V");
                // Because null and negative rows are dropped, a resource whose rows are all such
                // values is missing from the map and gets no entry later.
                if (rs.wasNull() || value < 0) {
                    // -1 is what the collectors store for "no value"
                    continue;
                }
                DataPoint point = new DataPoint();
                point.setTimestamp(rs.getLong("T"));
                point.setValue(value);
                // The map is keyed by resource id in first-seen order. Since rows arrive ordered
                // by time, each resource's list is chronological.
                points.computeIfAbsent(rs.getLong("RID"), k -> new ArrayList<>()).add(point);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return points;
    }
}
