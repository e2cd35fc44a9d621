package com.calvodex.apminsight.apm.datamodel;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class TransactionTraceDataCreator {
    public static final String COL_ID = "id";
    public static final String COL_TIME = "time";
    public static final String COL_COMP = "component";
    public static final String COL_METRIC = "metric";
    public static final String COL_TOTAL = "total";
    public static final String COL_EXCLUSIVE = "exclusive";

    public static final String COL_LEVEL = "level";
    public static final String COL_PARENT = "parent";
    public static final String COL_ISLEAF = "isLeaf";
    public static final String COL_HASSQL = "hasSQL";
    public static final String COL_SQLIDX = "sqlIdx";
    public static final String COL_QUERY = "query";

    private final List traceData;
    private final long startTime;
    private final long duration;

    private JSONArray traceArray;
    private JSONArray stmtArray;
    private JSONArray slowestItemsArray;
    private JSONArray componentsBreakupArray;

    /**
     * Ids start at 1 and are assigned in depth-first order, which makes (id - 1) the item's index
     * in traceArray.
     */
    private long traceItemIdx = 1;
    private long sqlItemIdx = 1;

    /**
     * Keyed by exclusive time, so items with equal exclusive time keep only the last id seen.
     */
    private Map slowestItemMap = new TreeMap(Collections.reverseOrder());	//sorted map in reverse order
    private Map componentsMap = new HashMap();
    private int slowestN = 5;


    public TransactionTraceDataCreator(List traceData, long startTime, long duration) {
        this.traceData = traceData;
        this.startTime = startTime;
        this.duration = duration;
    }

    /**
     *  Creates the following arrays in a nested json format and returns as json string.
     * 	- trace array
     * 	- sql statements array for all query items in the trace
     * 	- 5 slowest items
     * 		Remaining execution time of the trace added as others
     * 	- components break up
     *
     * @return the combined arrays as json string
     */
    public String getTraceAsJSON() {
        // The arrays are built once and reused; the id counters are never reset, so they must not
        // be rebuilt.
        if (traceArray == null) {
            //init array
            traceArray = new JSONArray();
            stmtArray = new JSONArray();
            slowestItemsArray = new JSONArray();
            componentsBreakupArray = new JSONArray();

            //fill trace
            addTraceItemToJSONArray(traceArray, traceItemIdx, 0, 0, traceData);

            //fill top 5 slowest trace items
            fillSlowestComponents();

            //fill components break up
            fillComponentTimeBreakup();
        }

        //create combined json
        JSONArray trace = new JSONArray();
        // The output order is fixed: trace, statements, slowest items, components break-up.
        trace.add(traceArray);
        trace.add(stmtArray);
        trace.add(slowestItemsArray);
        trace.add(componentsBreakupArray);

        //log
        APMInsightLogger.getLogger().log(Level.FINE, "Trace array = " + traceArray.toJSONString());
        APMInsightLogger.getLogger().log(Level.FINE, "Statement array = " + stmtArray.toJSONString());
        APMInsightLogger.getLogger().log(Level.FINE, "slowest Items array = " + slowestItemsArray.toJSONString());
        APMInsightLogger.getLogger().log(Level.FINE, "Components break up array = " + componentsBreakupArray.toJSONString());

        return trace.toJSONString();
    }

    /**
     * Trace item id is used as index (id - 1) into the trace array.
     * @param array
     * @param id
     * @param parent
     * @param level
     * @param traceItem
     */
    private void addTraceItemToJSONArray(JSONArray array, long id, long parent, int level, List traceItem) {
        JSONObject jsonObject = getJSONObjectForTraceItem(id, parent, level, traceItem);	//full detailed object,
        JSONObject stmtObject;

        //sql details
        Map parameters = (Map) traceItem.get(5);
        if (parameters != null) {
            String query = (String) parameters.get(COL_QUERY);
            if (query != null) {
                stmtObject = new JSONObject();
                // Stored as an offset from the trace start. For example, a start of 1000 and an
                // item at 1250 give 250.
                long timeStamp = (Long) traceItem.get(0) - startTime;
                stmtObject.put(COL_TIME, timeStamp);
                stmtObject.put(COL_SQLIDX, sqlItemIdx);
                stmtObject.put(COL_QUERY, query);
                stmtObject.put(COL_EXCLUSIVE, traceItem.get(4));

                jsonObject.put(COL_HASSQL, true);
                jsonObject.put(COL_SQLIDX, sqlItemIdx);

                List stackTrace = (List) parameters.get("stacktrace");
                if (stackTrace != null && stackTrace.size() > 0) {
                    stmtObject.put("stacktrace", stackTrace);
                    jsonObject.put("hasSqlTrace", true);
                }

                stmtArray.add(stmtObject);
                sqlItemIdx += 1;
            }
        }

        //assuming will be processed in sequence invoked
        array.add(jsonObject);
        processBasedOnExclusive(jsonObject);
        List<List> children = (List) traceItem.get(6);
        if (children != null && children.size() > 0) {
            level += 1;
            // traceItemIdx still equals this item's id here, because only child loops advance it.
            parent = traceItemIdx;	//this trace item is now the parent from its children's perspective
            for (List child : children) {
                traceItemIdx += 1;
                addTraceItemToJSONArray(array, traceItemIdx, parent, level, child);
            }
        }
    }

    private JSONObject getJSONObjectForTraceItem(long id, long parent, int level, List traceData) {
        JSONObject object = new JSONObject();

        //trace array
        object.put(COL_ID, id);
        object.put(COL_TIME, traceData.get(0));
        object.put(COL_METRIC, traceData.get(1));
        object.put(COL_COMP, traceData.get(2));
        object.put(COL_TOTAL, traceData.get(3));
        object.put(COL_EXCLUSIVE, traceData.get(4));
        object.put(COL_LEVEL, level);
        object.put(COL_PARENT, parent);

        List<List> children = (List<List>) traceData.get(6);

        return object;
    }

    /**
     *    Collects trace items with positive exclusive time into the
     *    slowest items map and adds their exclusive time to the
     *    total of their component.
     *
     * @param traceItem
     */
    private void processBasedOnExclusive(JSONObject  traceItem) {

        Object exclusive = traceItem.get(COL_EXCLUSIVE);
        // Items without an exclusive time are left out of both summaries.
        if (exclusive == null) {
            return;
        }
        if (slowestItemMap == null) {
            slowestItemMap = new TreeMap(Collections.reverseOrder());
        }

        long exclusiveDuration = ((Number) exclusive).longValue();
        // Zero or negative exclusive times are skipped. Items with an empty component name still
        // count as slow items but are left out of the break-up.
        if (exclusiveDuration > 0) {
            slowestItemMap.put(exclusive, traceItem.get(COL_ID));

            String componentName = (String)traceItem.get(COL_COMP);
            if (!StringUtils.isEmptyString(componentName)) {
                long sum = exclusiveDuration;
                if (componentsMap.containsKey(componentName)) {
                    sum += ((Number)componentsMap.get(componentName)).longValue();
                }

                componentsMap.put(componentName, sum);
            }
        }
    }

    /**
     *  Fills top 5 slowest trace items from precomputed treemap
     *  (sorted in reverse order)
     *
     *  Each row is an object with exclusive time and metric.
     */
    private void fillSlowestComponents() {
        Iterator<Map.Entry<Object, Object>> entries = slowestItemMap.entrySet().iterator();
        int idx = 0;
        long sum = 0;
        // hasNext is checked first, so at most slowestN entries are taken, and fewer if the map is
        // smaller.
        while (entries.hasNext() && idx ++ < slowestN) {
            Map.Entry<Object,Object> thisEntry = entries.next();
            JSONObject slowestItem = new JSONObject();	//{ exclusive, metric }
            JSONObject slowestTraceItem = (JSONObject) traceArray.get(((Number)thisEntry.getValue()).intValue() - 1); // index at zero
            long exclusive =  ((Number)slowestTraceItem.get(COL_EXCLUSIVE)).longValue(); // changing to long type to avoid mismatch in totaltime and sum

            slowestItem.put(COL_EXCLUSIVE, exclusive);
            slowestItem.put(COL_METRIC, slowestTraceItem.get(COL_METRIC));

            sum += exclusive;
            slowestItemsArray.add(slowestItem);
        }

        // The remainder goes in as "others". For example, a duration of 100 with slowest items
        // summing to 70 adds others = 30. Nothing is added when the slowest items cover the whole
        // duration.
        if (sum < duration) {
            //remaining time not covered by the slowest items
            JSONObject slowestItem = new JSONObject();
            slowestItem.put(COL_EXCLUSIVE, duration - sum);
            slowestItem.put(COL_METRIC, "others");
            slowestItemsArray.add(slowestItem);
        }
    }

    /**
     * 	Fills components break-up from precomputed components map.
     *
     * 	Each row is an object with component and exclusive time.
     */
    private void fillComponentTimeBreakup() {
        // HashMap iteration order is unspecified, so the break-up rows come out in no fixed order.
        Iterator<Map.Entry<Object, Object>> entries = componentsMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Object, Object> thisEntry = entries.next();
            JSONObject componentItem = new JSONObject(); // { component, exclusive }

            componentItem.put(COL_COMP, thisEntry.getKey());
            componentItem.put(COL_EXCLUSIVE, thisEntry.getValue());
            componentsBreakupArray.add(componentItem);
        }
    }

    // sorts the map by its values in descending order
    private Map sortByValue(Map map) {
        ValueComparator bvc = new ValueComparator(map);
        TreeMap sorted_map = new TreeMap(bvc);

        sorted_map.putAll(map);

        return sorted_map;
    }

    static class ValueComparator<T> implements Comparator<T> {
        Map source;

        public ValueComparator(Map source) {
            this.source = source;
        }

        /**
         * Sorts in descending order of value; values must be Double.
         */
        public int compare(T a, T b) {
            if ((Double) source.get(a) < (Double)source.get(b)) {
                return 1;
            } else if ((Double) source.get(a) == (Double)source.get(b)) {
                return 0;
            } else {
                 return -1;
            }
        }
    }
}
