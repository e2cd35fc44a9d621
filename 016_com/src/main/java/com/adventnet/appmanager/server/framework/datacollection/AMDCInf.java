/*
 * Contract for scheduling and deleting data collection and checking authentication, each driven by
 * a Properties bag.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Properties;

public interface AMDCInf
{
   boolean ScheduleDataCollection(Properties dataProperties);
   boolean deleteDataCollection(int type, Properties dataProperties);
   public Properties CheckAuthentication(Properties dataProperties);
}
