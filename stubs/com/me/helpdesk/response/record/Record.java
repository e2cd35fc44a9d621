// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): one record of a help desk answer.
package com.me.helpdesk.response.record;

import java.util.LinkedHashMap;
import java.util.Map;

public class Record {

    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    private boolean recordSuccess = true;

    public Record() {
    }

    public Record(boolean recordSuccess) {
        this.recordSuccess = recordSuccess;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public boolean isRecordSuccess() {
        return recordSuccess;
    }

    public void setRecordSuccess(boolean recordSuccess) {
        this.recordSuccess = recordSuccess;
    }

    @Override
    public String toString() {
        return "Record" + attributes; // No I18N
    }
}
