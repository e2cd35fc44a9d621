// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the names of the help desk fields (none of them used by the server's code).
package com.me.helpdesk.constants;

public interface HelpDeskFields {
}
