package com.adventnet.appmanager.server.framework;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Creates a monitor of a conf (XML defined) monitor type; implemented by
 * server.discovery.CreateNewMo, which callers load by name.
 */
public interface ConfCreateMoInf {

    /** Creates the monitor described by the arguments; returns its resource id, -1 on failure. */
    public int createMo(Properties argsprops);

    /** Creates a monitor with its type details and authentication result given one by one. */
    public int createMo(String displayname, String montype, int poll_interval, int baseid, String basetype, String amcreated, String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult, String addtoapplication, String haid, ArrayList args, boolean isParent, int parentId, int agentId);

    /** The same, for a monitor put into several monitor groups. */
    public int createMo(String displayname, String montype, int poll_interval, int baseid, String basetype, String amcreated, String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult, String addtoapplication, String[] haid, ArrayList args, boolean isParent, int parentId, int agentId);
}
