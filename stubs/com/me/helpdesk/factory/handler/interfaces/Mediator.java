// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the link from the library back to the server (values the server shares with it).
package com.me.helpdesk.factory.handler.interfaces;

import java.util.Map;

public interface Mediator {

    Map<String, String> getAdditionalMap();

    void setAdditionalMap(Map<String, String> map);
}
