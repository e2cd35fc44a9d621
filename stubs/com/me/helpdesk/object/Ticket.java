// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): a ticket (request) to raise.
package com.me.helpdesk.object;

import com.me.helpdesk.constants.HelpDeskConstants;

public class Ticket {

    private final HelpDeskConstants.TicketOperation operation;
    private String requesttemplate;
    private String subject;
    private String description;

    public Ticket(HelpDeskConstants.TicketOperation operation) {
        this.operation = operation;
    }

    public HelpDeskConstants.TicketOperation getOperation() {
        return operation;
    }

    public String getRequesttemplate() {
        return requesttemplate;
    }

    public void setRequesttemplate(String requesttemplate) {
        this.requesttemplate = requesttemplate;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
