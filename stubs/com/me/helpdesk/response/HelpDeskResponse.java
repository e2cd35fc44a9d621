// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the answer of the help desk to an operation.
package com.me.helpdesk.response;

import com.me.helpdesk.response.record.Record;

import java.util.ArrayList;
import java.util.List;

public class HelpDeskResponse {

    private final int statusCode;
    private final String message;
    private final List<Record> records;

    public HelpDeskResponse(int statusCode, String message, List<Record> records) {
        this.statusCode = statusCode;
        this.message = message;
        this.records = records != null ? records : new ArrayList<Record>();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Record> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        return "HelpDeskResponse[" + statusCode + ", " + message + ", " + records + "]"; // No I18N
    }
}
