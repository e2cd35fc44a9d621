/*
 * Checks that WSBeanUtil.getBeanObject fills a bean it is handed, through the bean's setters, with
 * fixed sample values: one value per simple type and three elements per array. Each test then
 * reads the filled values back through the getters.
 */
package com.adventnet.appmanager.server.wsm.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The sample values WSBeanUtil fills into a bean's simple fields. */
class WSBeanUtilTest {

    /**
     * A bean with one property of each of the types String, int, long and boolean, all read back
     * by the first test.
     */
    public static class Sample {
        private String name;
        private int count;
        private long size;
        private boolean on;

        public void setName(String name) { this.name = name; }
        public String getName() { return name; }
        public void setCount(int count) { this.count = count; }
        public int getCount() { return count; }
        public void setSize(long size) { this.size = size; }
        public long getSize() { return size; }
        public void setOn(boolean on) { this.on = on; }
        public boolean isOn() { return on; }
    }

    public static class Lists {
        private int[] counts;
        private String[] names;

        public void setCounts(int[] counts) { this.counts = counts; }
        public int[] getCounts() { return counts; }
        public void setNames(String[] names) { this.names = names; }
        public String[] getNames() { return names; }
    }

    @Test
    void fieldsOfNonStringSimpleTypesGetTheirSampleValues() {
        Sample bean = new Sample();
        // The return value is ignored because the test expects the fill to land on the instance
        // passed in.
        WSBeanUtil.getBeanObject(Sample.class, bean);
        assertEquals("test", bean.getName());
        assertEquals(1, bean.getCount());
        assertEquals(10L, bean.getSize());
        assertEquals(true, bean.isOn());
    }

    @Test
    void arrayFieldsGetThreeSampleElements() {
        Lists bean = new Lists();
        WSBeanUtil.getBeanObject(Lists.class, bean);
        // Arrays get three elements: ints 10, 11 and 12, and strings suffixed with their index 0
        // to 2. The scalar int gets 1 instead.
        assertArrayEquals(new int[] {10, 11, 12}, bean.getCounts());
        assertArrayEquals(new String[] {"test0", "test1", "test2"}, bean.getNames());
    }
}
