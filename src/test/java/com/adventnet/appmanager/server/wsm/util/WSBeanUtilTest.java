package com.adventnet.appmanager.server.wsm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The sample values WSBeanUtil fills into a bean's simple fields. */
class WSBeanUtilTest {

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

    @Test
    void fieldsOfNonStringSimpleTypesGetTheirSampleValues() {
        Sample bean = new Sample();
        WSBeanUtil.getBeanObject(Sample.class, bean);
        assertEquals("test", bean.getName());
        assertEquals(1, bean.getCount());
        assertEquals(10L, bean.getSize());
        assertEquals(true, bean.isOn());
    }
}
