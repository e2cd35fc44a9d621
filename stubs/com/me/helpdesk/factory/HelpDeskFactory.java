// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): what a help desk connection is made of.
package com.me.helpdesk.factory;

import com.me.helpdesk.factory.handler.interfaces.Mediator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HelpDeskFactory {

    private final Mediator mediator;

    public HelpDeskFactory() {
        this.mediator = new Mediator() {
            private Map<String, String> additionalMap = new ConcurrentHashMap<String, String>();

            @Override
            public synchronized Map<String, String> getAdditionalMap() {
                return additionalMap;
            }

            @Override
            public synchronized void setAdditionalMap(Map<String, String> map) {
                additionalMap = map != null ? new ConcurrentHashMap<String, String>(map) : new ConcurrentHashMap<String, String>();
            }
        };
    }

    public Mediator getMediator() {
        return mediator;
    }
}
