// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the configuration items of one CI type sent in one operation.
package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationItemComposite {

    private final String ciType;
    private final HelpDeskConstants.Operation operation;
    private final List<ConfigurationItem> items = new ArrayList<ConfigurationItem>();
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public ConfigurationItemComposite(String ciType, HelpDeskConstants.Operation operation) {
        this.ciType = ciType;
        this.operation = operation;
    }

    public String getCiType() {
        return ciType;
    }

    public HelpDeskConstants.Operation getOperation() {
        return operation;
    }

    public void add(ConfigurationItem ci) {
        items.add(ci);
    }

    public List<ConfigurationItem> getConfigurationItems() {
        return items;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
