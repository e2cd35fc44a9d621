package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;

import java.util.Properties;

/**
 * The data-collection settings of a port monitor ("Port-Test", "TELNET"): the host and port of
 * its ResourceConfig, with the command sent after connecting and the text searched for in the
 * answer (AM_PORTCONFIG).
 */
public class PortConfig extends ResourceConfig {

    private String command;
    private String search;

    public String getcommand() {
        return command;
    }

    public void setcommand(String command) {
        this.command = command;
    }

    public String getsearch() {
        return search;
    }

    public void setsearch(String search) {
        this.search = search;
    }

    @Override
    public Properties getProperties() {
        Properties p = super.getProperties();
        if (command != null) {
            p.put("command", command); //No I18N
        }
        if (search != null) {
            p.put("search", search); //No I18N
        }
        return p;
    }

    @Override
    public void setProperties(Properties p) {
        String s;
        if ((s = (String) p.remove("command")) != null) { //No I18N
            command = s;
        }
        if ((s = (String) p.remove("search")) != null) { //No I18N
            search = s;
        }
        super.setProperties(p);
    }
}
