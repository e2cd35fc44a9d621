// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): a failed help desk operation.
package com.me.helpdesk.exception;

public class HelpDeskException extends Exception {

    public HelpDeskException(String message) {
        super(message);
    }

    public HelpDeskException(String message, Throwable cause) {
        super(message, cause);
    }
}
