// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): a query of help desk settings (categories, technicians, templates ...).
package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdminOperationObject {

    private final HelpDeskConstants.AdminOperation adminOperation;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public AdminOperationObject(HelpDeskConstants.AdminOperation adminOperation) {
        this.adminOperation = adminOperation;
    }

    public HelpDeskConstants.AdminOperation getAdminOperation() {
        return adminOperation;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
