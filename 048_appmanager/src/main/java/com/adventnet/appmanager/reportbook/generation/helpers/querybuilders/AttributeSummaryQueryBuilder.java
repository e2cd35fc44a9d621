/*
 * Turns a list of attribute/statistic requests into SQL strings that read per-resource,
 * per-attribute summary values from archived data tables. generateQueries groups the requests by
 * table, then emits up to three queries per table in a fixed order: latest collected value, 95th
 * percentile, and the remaining MIN/MAX/AVG aggregates. Each query is wrapped in a QueryInfo that
 * records which attributes and stats its rows carry, so the caller can read the right columns. The
 * SQL varies between MSSQL and PostgreSQL, and the time filter comes from
 * getArchivedTimeCondition, which chooses between duration levels. Builder collects the inputs and
 * calls generateQueries on each build.
 */
package com.adventnet.appmanager.reportbook.generation.helpers.querybuilders;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.AttributeFetcherCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SegmentReportUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AttributeSummaryQueryBuilder {


    /* Inner class QueryInfo*/
    
    // Structure for storing query information and aggregated attribute data
    public static class QueryInfo {
        private String query;
        private String tableName;
        private Map<String, List<StatType>> attributeStatsMap; // AttributeId -> List of StatTypes to fetch
        private Set<StatType> statsFetched; // All stat types that this query fetches

        public QueryInfo(String query, String tableName, Map<String, List<StatType>> attributeStatsMap) {
            this.query = query;
            this.tableName = tableName;
            // The map is copied into a new HashMap, so later puts on the caller's map do not
            // change this one, although the stat lists inside it are shared.
            this.attributeStatsMap = new HashMap<>(attributeStatsMap);
            // With this constructor statsFetched stays empty; generateQueries uses only the
            // four-argument form.
            this.statsFetched = new HashSet<>();

        }

        // Constructor for queries that fetch specific stats for specific attributes
        public QueryInfo(String query, String tableName, Map<String, List<StatType>> attributeStatsMap, Set<StatType> statsFetched) {
        	this.query = query;
        	this.tableName = tableName;
        	this.attributeStatsMap = new HashMap<>(attributeStatsMap);
        	this.statsFetched = new HashSet<>(statsFetched);
        }


        public String getQuery() {
            return query;
        }

        public String getTableName() {
            return tableName;
        }

        public Map<String, List<StatType>> getAttributeStatsMap() {
            return attributeStatsMap;
        }

        public Set<String> getAttributeIds() {
            return attributeStatsMap.keySet();
        }

        public List<StatType> getStatsForAttribute(String attributeId) {
            // An unknown attribute gets a new empty list, which is not stored in the map.
            return attributeStatsMap.getOrDefault(attributeId, new ArrayList<>());
        }

        /**
         * Union of stats over all attributes of this query, built fresh on each call; it can
         * differ from statsFetched, which the query generator sets.
         */
        public Set<StatType> getAllStatTypes() {
            Set<StatType> allStats = new HashSet<>();
            for (List<StatType> stats : attributeStatsMap.values()) {
                allStats.addAll(stats);
            }
            return allStats;
        }

        public Set<StatType> getStatsFetched() {
        	return statsFetched;
        }

        @Override
        public String toString() {
            return "QueryInfo{" +
                    "tableName='" + tableName + '\'' +
                    ", attributeStats=" + attributeStatsMap +
                    ", statsFetched=" + statsFetched +
                    ", query='" + query + '\'' +
                    '}';
        }
    }

    /**
     * Inner class to represent attribute information
     */
    public static class AttributeInfo {
        private final String attributeId;
        private final String tableName;
        private final List<StatType> statTypes;

        public AttributeInfo(String attributeId, String tableName, List<StatType> statTypes) {
            this.attributeId = attributeId;
            this.tableName = tableName;
            // Copies the list, so later changes to the caller's list do not reach this object.
            this.statTypes = new ArrayList<>(statTypes);
        }

        public String getAttributeId() {
            return attributeId;
        }

        public String getTableName() {
            return tableName;
        }

        public List<StatType> getStatTypes() {
            return statTypes;
        }

        public boolean hasStatType(StatType statType) {
            return statTypes.contains(statType);
        }
    }

    /**
     * Enum for statistics that can be fetched for attributes.
     */
    public enum StatType {
        MIN("MIN"),
        MAX("MAX"),
        AVG("AVG"),
        PERCENTILE_95("PERCENTILE_95"),
        LATEST_COLLECTED("LATEST_COLLECTED"),
        LATEST_COLLECTED_TIME("LATEST_COLLECTED_TIME");

        private final String displayName;

        StatType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public static Optional<StatType> fromDisplayName(String name) {
            // Matching ignores case and returns an empty Optional when no constant matches,
            // including for a null name, since equalsIgnoreCase(null) is false.
            return Arrays.stream(values()).filter(e -> e.displayName.equalsIgnoreCase(name)).findFirst();
        }
    }

    
    /**
     * Generates SQL queries based on individual attribute statistics requirements.
     *
     * Logic:
     * 1. Group attributes by table name (attributes from different tables cannot be combined)
     * 2. For each table, organize attribute stats requirements
     * 3. Per table, build one query for LATEST_COLLECTED, one for PERCENTILE_95 and one for the remaining stats
     * 4. Generate conditional queries using IN, only for requested stats and attributes
     */
    public List<QueryInfo> generateQueries(List<AttributeInfo> attributeInfoList, List<Long> resourceIds, long startTime, long endTime) {

        // Group attributes by table name first
        Map<String, Map<String, List<StatType>>> tableToAttributeStats = new HashMap<>();
        for (AttributeInfo attributeInfo : attributeInfoList) {
            String tableName = attributeInfo.getTableName();
            String attributeKey = attributeInfo.getAttributeId();
            List<StatType> stats = attributeInfo.getStatTypes();

            // A second entry for the same attribute and table replaces the first, so only the last
            // stat list counts; the same attribute under two tables stays as two separate entries.
            tableToAttributeStats.computeIfAbsent(tableName, k -> new HashMap<>())
                    .put(attributeKey, stats);
        }

        List<QueryInfo> queryInfos = new ArrayList<>();

        // Generate queries for each table separately
        for (Map.Entry<String, Map<String, List<StatType>>> tableEntry : tableToAttributeStats.entrySet()) {
            String tableName = tableEntry.getKey();
            Map<String, List<StatType>> attributeStatsMap = tableEntry.getValue();

            // Step 1: Separate LATEST_COLLECTED stats
            Map<String, List<StatType>> latestAttributeStats = new HashMap<>();
            for (Map.Entry<String, List<StatType>> attrEntry : attributeStatsMap.entrySet()) {
                String attributeKey = attrEntry.getKey();
                List<StatType> stats = attrEntry.getValue();

                // Only LATEST_COLLECTED is carried into this query's map; an attribute asking for
                // LATEST_COLLECTED_TIME alone ends up in none of the three queries.
                if (stats.contains(StatType.LATEST_COLLECTED)) {
                    List<StatType> latestStats = new ArrayList<>();
                    latestStats.add(StatType.LATEST_COLLECTED);
                    latestAttributeStats.put(attributeKey, latestStats);
                }
            }

            // Generate a single LATEST_COLLECTED query for these attributes
            if (!latestAttributeStats.isEmpty()) {
            	List<String> attributeKeys = new ArrayList<>(latestAttributeStats.keySet());
            	String query = generateLatestCollectedQuery(tableName, attributeKeys, resourceIds, startTime, endTime);
                Set<StatType> latestStatsFetched = new HashSet<>();
            	latestStatsFetched.add(StatType.LATEST_COLLECTED);
            	queryInfos.add(new QueryInfo(query, tableName, latestAttributeStats, latestStatsFetched));
            }

            // Step 2: Separate PERCENTILE_95 stats
            Map<String, List<StatType>> percentileAttributeStats = new HashMap<>();
            for (Map.Entry<String, List<StatType>> attrEntry : attributeStatsMap.entrySet()) {
                String attributeKey = attrEntry.getKey();
                List<StatType> stats = attrEntry.getValue();

                if (stats.contains(StatType.PERCENTILE_95)) {
                    List<StatType> percentileStats = new ArrayList<>();
                    percentileStats.add(StatType.PERCENTILE_95);
                    percentileAttributeStats.put(attributeKey, percentileStats);
                }
            }

            // Generate a single PERCENTILE_95 query for these attributes
            if (!percentileAttributeStats.isEmpty()) {
                List<String> attributeKeys = new ArrayList<>(percentileAttributeStats.keySet());
                Map<String, Object> queryResult = generatePercentileQuery(tableName, attributeKeys, resourceIds, startTime, endTime, percentileAttributeStats);
				String query = (String) queryResult.get("query");
				// generatePercentileQuery and generateStatsQuery return their SQL and fetched
				// stats under the keys "query" and "statsFetched", so these casts depend on those
				// keys and value types.
				Set<StatType> statsFetched = (Set<StatType>) queryResult.get("statsFetched");
				queryInfos.add(new QueryInfo(query, tableName, percentileAttributeStats, statsFetched));
            }

            // Step 3: Collect the remaining stats (MIN, MAX, AVG) into one query
            Map<String, List<StatType>> otherAttributeStats = new HashMap<>();

            for (Map.Entry<String, List<StatType>> attrEntry : attributeStatsMap.entrySet()) {
                String attributeKey = attrEntry.getKey();
                List<StatType> allStats = attrEntry.getValue();

                // Filter out LATEST_COLLECTED and PERCENTILE_95 as they're handled separately,
                // and LATEST_COLLECTED_TIME, which the aggregate query does not emit
                List<StatType> otherStats = allStats.stream()
                        .filter(s -> s != StatType.LATEST_COLLECTED && s != StatType.PERCENTILE_95 && s != StatType.LATEST_COLLECTED_TIME)
                        .collect(Collectors.toList());

                // Example: an attribute asking for [MIN, PERCENTILE_95, LATEST_COLLECTED] appears
                // in all three queries of its table, here with just [MIN]; one asking only for
                // PERCENTILE_95 is left out of this map.
                if (!otherStats.isEmpty()) {
                    otherAttributeStats.put(attributeKey, otherStats);
                }
            }

            if (!otherAttributeStats.isEmpty()) {
            	Map<String, Object> queryResult = generateStatsQuery(tableName, new ArrayList<>(otherAttributeStats.keySet()), resourceIds, startTime, endTime, otherAttributeStats);
				String query = (String) queryResult.get("query");
				Set<StatType> statsFetched = (Set<StatType>) queryResult.get("statsFetched");
				queryInfos.add(new QueryInfo(query, tableName, otherAttributeStats, statsFetched));
            }
        }

        return queryInfos;
    }

    private String generateLatestCollectedQuery(String tableName, List<String> attributeKeys, List<Long> resourceIds, long startTime, long endTime) {

    	// Each attribute key is expanded through AttributeFetcherCache into numeric ids; one key
    	// can give several ids, and all of them go into the IN list.
    	List<Long> attributeIds = attributeKeys.stream().map(AttributeFetcherCache::getAttributeIdsForKey).flatMap(Collection::stream).collect(Collectors.toList());

    	StringBuilder query = new StringBuilder();
    	query.append("SELECT ").append(tableName).append(".RESID, ").append(tableName).append(".ATTRIBUTEID, ");

    	// SQL Server divides integers as integers, so both sides are cast to FLOAT; the other
    	// branch multiplies by 1.0 for the same reason. Example: TOTAL 250 and TOTALCOUNT 4 give
    	// 62.5, not 62.
    	if (DBQueryUtil.isMssql()) {
    		query.append("ROUND(CAST(").append(tableName).append(".TOTAL AS FLOAT)/CAST(").append(tableName).append(".TOTALCOUNT AS FLOAT), 2) AS LATEST_COLLECTED");
    	} else {
    		query.append("ROUND(").append(tableName).append(".TOTAL * 1.0 /").append(tableName).append(".TOTALCOUNT, 2) AS LATEST_COLLECTED");
    	}

    	// The derived table maxData holds the newest ARCHIVEDTIME per RESID and ATTRIBUTEID within
    	// the filters; joining back on all three columns keeps only the row at that time, whose
    	// average is the latest value.
    	query.append(" FROM ").append(tableName).append(" INNER JOIN (").append("SELECT MAX(ARCHIVEDTIME) as MAX_TIME, RESID, ATTRIBUTEID FROM ").append(tableName).append(" WHERE ");


    	// Each AND is written only when a condition precedes it, so a null or empty list drops its
    	// clause without leaving a stray AND.
    	if (attributeKeys != null && !attributeKeys.isEmpty()) {
    	query.append("ATTRIBUTEID IN (").append(StringUtils.join(attributeIds, ",")).append(")");
    		if (resourceIds != null && !resourceIds.isEmpty()) {
    		    query.append(" AND ");
    		}
    	}

    	if (resourceIds != null && !resourceIds.isEmpty()) {
    		StringJoiner joiner = new StringJoiner(",");
    		for (Long resourceId : resourceIds) {
    		    joiner.add(resourceId.toString());
    		}
    		query.append("RESID IN (").append(joiner).append(")");
    	}

    	// Unlike the percentile and aggregate queries, the time filter here is added only when
    	// both bounds are positive, so a range of zeros looks for the newest row across all time.
    	if (startTime > 0 && endTime > 0) {
    		if ((attributeKeys != null && !attributeKeys.isEmpty()) || (resourceIds != null && !resourceIds.isEmpty())) {
    		    query.append(" AND ");
    		}
    		String reportArchivedTimeCondition = getArchivedTimeCondition(tableName, startTime, endTime);
    		query.append(reportArchivedTimeCondition);
    	}

    	// Close subquery
    	query.append(" GROUP BY RESID, ATTRIBUTEID").append(") as maxData ON ").append(tableName).append(".RESID = maxData.RESID AND ").append("maxData.ATTRIBUTEID = ").append(tableName).append(".ATTRIBUTEID AND ")
                    .append("maxData.MAX_TIME = ").append(tableName).append(".ARCHIVEDTIME");
    	return query.toString();
    }

    /**
     * Generate percentile query using window functions (MSSQL) or aggregate functions (PostgreSQL)
     */
    private Map<String, Object> generatePercentileQuery(String tableName, List<String> attributeKeys,
                                                       List<Long> resourceIds, long startTime, long endTime, Map<String, List<StatType>> attributeStatsMap) {

    	StringBuilder query = new StringBuilder();
        query.append("SELECT RESID, ATTRIBUTEID");

        // SQL Server offers PERCENTILE_DISC only as a window function, so the builder is restarted
        // with an OVER clause per RESID and ATTRIBUTEID, and DISTINCT collapses the repeated
        // per-row results; PostgreSQL uses it as an aggregate with the GROUP BY added below.
        if (DBQueryUtil.isMssql()) {
        	query = new StringBuilder();
        	query.append("SELECT DISTINCT RESID, ATTRIBUTEID, ")
                 .append("PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY ROUND(CAST(TOTAL AS FLOAT)/CAST(TOTALCOUNT AS FLOAT), 2)) ")
                 .append("OVER (PARTITION BY RESID, ATTRIBUTEID) AS PERCENTILE_95");
        } else if (DBQueryUtil.isPgsql()) {
        	// PERCENTILE_DISC returns an actual value from the sorted set: with 20 rows it is the
        	// 19th smallest, the first whose cumulative share reaches 0.95.
        	query.append(", PERCENTILE_DISC(0.95) WITHIN GROUP ( ORDER BY (ROUND(TOTAL*1.0 / TOTALCOUNT,2))) AS PERCENTILE_95");
        }

        // This query filters with getArchivedTimeCondition, so the DURATION filter applies.
        query.append(" FROM ").append(tableName).append(" WHERE ");

        // Time range condition
        query.append(getArchivedTimeCondition(tableName, startTime, endTime));

        // Attribute condition
        if (attributeKeys != null && !attributeKeys.isEmpty()) {
            List<Long> attributeIds = attributeKeys.stream().map(AttributeFetcherCache::getAttributeIdsForKey).flatMap(Collection::stream).collect(Collectors.toList());
            query.append(" AND ATTRIBUTEID IN (").append(StringUtils.join(attributeIds, ",")).append(")");
        }

        // Resource condition
        if (resourceIds != null && !resourceIds.isEmpty()) {
            StringJoiner joiner = new StringJoiner(",");
            for (Long resourceId : resourceIds) {
                joiner.add(resourceId.toString());
            }
            query.append(" AND RESID IN (").append(joiner).append(")");
        }

        if (DBQueryUtil.isPgsql()) {
            query.append(" GROUP BY RESID, ATTRIBUTEID");
        }
        
        // The set always holds just PERCENTILE_95, whatever stat lists were passed in.
        Set<StatType> statsFetched = new HashSet<>();
        statsFetched.add(StatType.PERCENTILE_95);
        Map<String, Object> result = new HashMap<>();
        result.put("query", query.toString());
        result.put("statsFetched", statsFetched);
        
        return result;
    }


    private Map<String, Object> generateStatsQuery(String tableName, List<String> attribuetIdKeys, List<Long> resourceIds, long startTime, long endTime, Map<String, List<StatType>> attributeStatsMap) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT RESID, ATTRIBUTEID");

        // Collect all unique stat types we need from all attributes in this query
        Set<StatType> allStatTypes = new HashSet<>();
        // Columns are the union over all attributes, so every attribute gets every selected
        // column; e.g. one wanting MIN and another wanting MAX both get MIN and MAX, and
        // QueryInfo's per-attribute map tells the reader which to use.
        for (List<StatType> statTypes : attributeStatsMap.values()) {
            allStatTypes.addAll(statTypes);
        }

        // Add only the required aggregate columns
        for (StatType statType : allStatTypes) {
            // Only MIN, MAX and AVG add columns; generateQueries has already removed the other
            // stat types before this call.
            switch (statType) {
                case MIN:
                    // MIN and MAX take the extreme of the stored per-row MINVALUE and MAXVALUE
                    // columns over the whole window.
                    query.append(", MIN(MINVALUE) AS MIN");
                    break;
                case MAX:
                    query.append(", MAX(MAXVALUE) AS MAX");
                    break;
                case AVG:
                    // AVG divides summed TOTAL by summed TOTALCOUNT, weighting each row by its
                    // count: rows (100, 4) and (30, 1) give 130/5 = 26.0, not 27.5, the mean of 25
                    // and 30.
                    if (DBQueryUtil.isMssql()) {
                        query.append(", ROUND(CAST(SUM(TOTAL) AS FLOAT)/CAST(SUM(TOTALCOUNT) AS FLOAT), 2) AS AVG");
                    } else if (DBQueryUtil.isPgsql()) {
                        query.append(", ROUND(SUM(TOTAL)::NUMERIC/SUM(TOTALCOUNT)::NUMERIC, 2) AS AVG");
                    }
                    break;
            }
        }

        query.append(" FROM ").append(tableName).append(" WHERE ");

        // Main conditions using getArchivedTimeCondition
        String reportArchivedTimeCondition = getArchivedTimeCondition(tableName, startTime, endTime);
        query.append(reportArchivedTimeCondition);

        // Attribute condition
        if (attribuetIdKeys != null && !attribuetIdKeys.isEmpty()) {
            List<Long> attributeIds = attribuetIdKeys.stream().map(AttributeFetcherCache::getAttributeIdsForKey).flatMap(Collection::stream).collect(Collectors.toList());
            query.append(" AND ATTRIBUTEID IN (").append(StringUtils.join(attributeIds, ",")).append(")");
        }

        // Resource condition
        if (resourceIds != null && !resourceIds.isEmpty()) {
            StringJoiner joiner = new StringJoiner(",");
            for (Long resourceId : resourceIds) {
                joiner.add(resourceId.toString());
            }
            query.append(" AND RESID IN (").append(joiner).append(")");
        }

        query.append(" GROUP BY RESID, ATTRIBUTEID");
        
        Map<String, Object> result = new HashMap<>();
        result.put("query", query.toString());
        // The returned statsFetched is the same union set the select loop walked.
        result.put("statsFetched", allStatTypes);
        return result;
    }

    /**
     * Helper method to generate archived time condition.
     * This method determines whether to use hourly or daily data based on global configuration
     * and the time range.
     */
    private static String getArchivedTimeCondition(String dataTable, long startTime, long endTime) {

        // As used below, indices 0 and 1 bound the DURATION=1 part and indices 2 and 3 bound the
        // DURATION=2 part; the DURATION=2 part is used only when index 2 is positive.
        long[] dailyRptTimestamp = SegmentReportUtil.getDailyStartEndTime(startTime, endTime, dataTable);             //DurationId=2 for a day
        String dailyRptCondition = "";
        // When the global flag am.use.daily.data.attribute.aggregate is true, SegmentReportUtil
        // builds the whole condition and the split computed above is not used.
        if(DBUtil.getGlobalConfigValueasBoolean("am.use.daily.data.attribute.aggregate")) {
            dailyRptCondition = SegmentReportUtil.getHourlyDailyCondition(dataTable,"ARCHIVEDTIME",startTime,endTime);
        } else {
            // By default only DURATION=1 rows inside the window are read, with both bounds
            // inclusive.
            dailyRptCondition = dataTable+".DURATION=1 and ARCHIVEDTIME >="+startTime+" and ARCHIVEDTIME <="+endTime;
            if(dailyRptTimestamp[2] > 0 ){
                // The two-part form is wrapped in parentheses because callers place it next to AND
                // clauses; without them AND would bind tighter than OR, and the attribute and
                // resource filters would apply to only one part.
                dailyRptCondition =" ( "+dataTable+".DURATION=1 and ARCHIVEDTIME >="+dailyRptTimestamp[0]+" and ARCHIVEDTIME <="+dailyRptTimestamp[1]+" OR "+ dataTable +".DURATION=2 and ARCHIVEDTIME >="+dailyRptTimestamp[2] + " and ARCHIVEDTIME <="+dailyRptTimestamp[3]+") ";
            }
        }

        return dailyRptCondition;
    }

    /**
     * Builder pattern for easier construction of AttributeSummaryQueryBuilder
     */
    public static class Builder {
        /**
         * Inputs accumulate across calls; build reads them without clearing, so each build repeats
         * all attributes and resources added so far.
         */
        private final List<AttributeInfo> attributeInfoList = new ArrayList<>();
        private final List<Long> resourceIds = new ArrayList<>();
        /**
         * These stay 0 unless setTimeRange is called; with zeros the latest-collected query omits
         * its time filter, while the others still pass zeros to getArchivedTimeCondition.
         */
        private long startTime;
        private long endTime;

        public Builder addAttribute(String attributeId, String tableName, List<StatType> statTypes) {
            attributeInfoList.add(new AttributeInfo(attributeId, tableName, statTypes));
            return this;
        }

        public Builder addResourceId(long resourceId) {
            resourceIds.add(resourceId);
            return this;
        }

        public Builder addResourceIds(List<Long> resourceIdList) {
            // A null list throws NullPointerException from addAll.
            resourceIds.addAll(resourceIdList);
            return this;
        }

        public Builder setTimeRange(long startTimeMillis, long endTimeMillis) {
            this.startTime = startTimeMillis;
            this.endTime = endTimeMillis;
            return this;
        }

        /**
         * Each call makes a fresh AttributeSummaryQueryBuilder and regenerates every query from
         * the current inputs.
         */
        public List<QueryInfo> build() {
            return new AttributeSummaryQueryBuilder()
                    .generateQueries(attributeInfoList, resourceIds, startTime, endTime);
        }
    }

    /**
     * Convenience method to create a new Builder instance
     */
    public static Builder builder() {
        return new Builder();
    }

}
