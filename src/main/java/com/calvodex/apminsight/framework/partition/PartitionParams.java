package com.calvodex.apminsight.framework.partition;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a partitioner is set up with: the lookup key of its tables, numeric limits, and free-form
 * information such as the data table type under "DATA_TABLE_TYPE".
 */
public class PartitionParams {

    public enum ParamName {
        /**
         * Row count at which the open partition is closed and a new one started.
         */
        UPPER_BOUND
    }

    private final String lookupInfo;
    private final Map<ParamName, Object> parameters = new EnumMap<ParamName, Object>(ParamName.class);
    private final Map<String, Object> info = new ConcurrentHashMap<String, Object>();

    public PartitionParams(String lookupInfo) {
        this.lookupInfo = lookupInfo;
    }

    public String getLookupInfo() {
        return lookupInfo;
    }

    public void setParameter(ParamName name, Object value) {
        parameters.put(name, value);
    }

    /**
     * Null when the parameter was not set.
     */
    public Object getParameter(ParamName name) {
        return parameters.get(name);
    }

    public void setInfo(String key, Object value) {
        info.put(key, value);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public Object getInfo(String key) {
        return info.get(key);
    }
}
