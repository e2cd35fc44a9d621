/*
 * Builds SQL statements for registering resource types, attributes, their extension rows, type
 * constants, default thresholds and attribute dependencies. Each statement is appended to a list
 * the caller supplies, so the caller decides when and how the batch runs. Statement text comes
 * from named templates resolved by SQLQueryAPI.getSQLString, with positional arguments filled from
 * the given objects. Attribute ids come from a shared static counter that init seeds from the
 * largest stored id. Call init before getNextAttributeId so that new ids follow the existing ones.
 */
package com.calvodex.apminsight.apm.db;

import com.calvodex.apminsight.apm.Attribute;
import com.calvodex.apminsight.apm.DataConstants;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class APMInsightSchemaAPI implements DataConstants {

    /**
     * Starts at 20000 and is replaced by init; if seeding fails, ids continue from whatever value
     * the counter already holds.
     */
    private static AtomicInteger attrId = new AtomicInteger(20000);

    public static void init() {
        initAttributeId();
    }

    private static void initAttributeId() {
        try {
            String sql = SQLQueryAPI.getSQLString("get.max.attributeid");
            Object value = SQLQueryAPI.getFirstValue(sql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // Replaces the counter rather than setting it, so a stored maximum of 500 makes the
            // next id 501. The cast expects an Integer; a null result fails when unboxed and is
            // caught below, leaving the previous counter in place.
            attrId = new AtomicInteger((Integer) value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Increments and then reads in one atomic step, so each call returns a distinct id above the
     * seed, even when threads call concurrently.
     */
    public static int getNextAttributeId() {
        return attrId.incrementAndGet();
    }

    public static void fillResourceType(List<String> queryList) throws Exception {
        queryList.add(SQLQueryAPI.getSQLString("insert.resourcetype"));
    }

    public static void fillAttributeQuery(List<String> queryList, ResourceType rType, Attribute attr, int attributeId) throws Exception {
        queryList.add(SQLQueryAPI.getSQLString("insert.attr", new Object[]{attributeId, rType.getName(), attr.getName(), attr.getType(), attr.getDisplayName(), attr.getUnits()}));
    }

    public static void fillAttributeExtQuery(List<String> queryList, int attributeId) throws Exception {
        // Only the attribute id varies; the other twelve positional values are constants, one of
        // them the int 0 and two of them the string "0".
        queryList.add(SQLQueryAPI.getSQLString("insert.attr.ext", new Object[]{attributeId,
            "Dummy value",
            "Dummy value",
            "Dummy value",
            "Dummy value",
            "Dummy value",
            0,
            "Dummy value",
            Integer.toString(0),
            Integer.toString(0),
            "Dummy value",
            "Dummy value",
            "Dummy value"
        }));

    }

    public static void fillAttributeTypeConstQuery(List<String> queryList) throws Exception {
        queryList.add(SQLQueryAPI.getSQLString("insert.attr.type.constants", new Object[]{Attribute.APDEX.getType(), "Added by APMINSIGHT for attribute APDEX of type FLOAT"}));
    }

    public static void fillDefaultThresholdProfileQuery(List<String> queryList) throws Exception {
        queryList.add(SQLQueryAPI.getSQLString("add.default.apdex.thresh"));
        queryList.add(SQLQueryAPI.getSQLString("add.default.apdex.float.thresh"));
    }

    public static void fillAttrDependencyQuery(int parentId, int childId, List<String> queryList) throws Exception {
        queryList.add(SQLQueryAPI.getSQLString("insert.attr.dependency", new Object[]{parentId, childId}));
    }
}
