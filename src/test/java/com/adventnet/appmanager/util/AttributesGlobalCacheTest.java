/*
 * Seeds three attributes of resource type CacheTestType into AM_ATTRIBUTES once for the whole
 * class: a health attribute and two level-3 attributes with AM_ATTRIBUTES_EXT rows. The tests then
 * load and remove them through AttributesGlobalCache and check its answers. After all tests the
 * rows are deleted and the back end is stopped.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The attribute cache of the running back end (AM_ATTRIBUTES, AM_ATTRIBUTES_EXT): lookups of an
 * unknown id and the removal of attributes from the cache.
 */
class AttributesGlobalCacheTest {

    /**
     * Each test works on its own ids, so the order in which the tests run does not change their
     * results.
     */
    private static final long HEALTH_ID = 9876501L;
    private static final long THIRD_LEVEL_ID = 9876502L;
    private static final long RELOADED_ID = 9876503L;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Type 2 and attribute name Health; getHealthId is expected to find this row by its
            // resource type.
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) values ("
                    + HEALTH_ID + ", 'CacheTestType', 'Health', 2, 'Health', '')");
            for (long id : new long[] {THIRD_LEVEL_ID, RELOADED_ID}) {
                st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) values ("
                        + id + ", 'CacheTestType', 'Value" + id + "', 0, 'Value', '')");
                // Level 3 in AM_ATTRIBUTES_EXT is what isThirdLevelAttribute reports once the id
                // is loaded.
                st.execute("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID, ATTRIBUTE_LEVEL) values (" + id + ", 3)");
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (" + THIRD_LEVEL_ID + "," + RELOADED_ID + ")");
            st.execute("delete from AM_ATTRIBUTES where ATTRIBUTEID in (" + HEALTH_ID + "," + THIRD_LEVEL_ID + "," + RELOADED_ID + ")");
        }
        BackEnd.stop();
    }

    @Test
    void typeOfAnUnknownAttributeIsMinusOne() {
        // An id with no row gives -1.
        assertEquals(-1, AttributesGlobalCache.getAttributeType(9876599L));
    }

    @Test
    void removingAnIdKnownOnlyAsHealthIdStillRemovesTheOthers() {
        assertEquals(HEALTH_ID, AttributesGlobalCache.getHealthId("CacheTestType"));
        AttributesGlobalCache.updateAttributesDetailsinCache(String.valueOf(THIRD_LEVEL_ID));
        assertTrue(AttributesGlobalCache.isThirdLevelAttribute(THIRD_LEVEL_ID));

        // The removal list is comma-separated. The first id is known to the cache only through the
        // health lookup, and the second id must still be dropped.
        AttributesGlobalCache.removeAttributesFromCache(HEALTH_ID + "," + THIRD_LEVEL_ID);
        assertFalse(AttributesGlobalCache.isThirdLevelAttribute(THIRD_LEVEL_ID));
    }

    @Test
    void aReloadedAttributeIsNoLongerThirdLevelOnceRemoved() {
        AttributesGlobalCache.updateAttributesDetailsinCache(String.valueOf(RELOADED_ID));
        // Loading the same id twice must leave an entry that a single removal clears.
        AttributesGlobalCache.updateAttributesDetailsinCache(String.valueOf(RELOADED_ID));
        assertTrue(AttributesGlobalCache.isThirdLevelAttribute(RELOADED_ID));

        AttributesGlobalCache.removeAttributesFromCache(String.valueOf(RELOADED_ID));
        assertFalse(AttributesGlobalCache.isThirdLevelAttribute(RELOADED_ID));
    }
}
