/*
 * Turns a received JMX notification into a fault event. The handback given when the listener was
 * registered serves as the profile ID in a query that joins the notification profile table with
 * the managed-object table. For each matching row whose STATUS is 1, it adds an Event with the
 * profile's severity and a formatted message, runs root-cause analysis for the MBean resource, and
 * runs actions when they are enabled globally. Any failure is printed and swallowed, so the
 * notification source never receives an exception.
 */
package com.adventnet.appmanager.cam.jmx12;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.eventdb.Event;

import java.sql.ResultSet;
import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 | Listener for notifications registered in the external server.
 | When a notification is received, the profile whose ID is the handback object is
 | looked up in the AM_JMXNOTIFICATION_PROFILES table; if that profile is enabled,
 | a fault is created.
 */


public class JMXNotificationListener implements NotificationListener
{
    /**
     * The pool is obtained once per listener instance and reused for every notification.
     */
    private AMConnectionPool cp = AMConnectionPool.getInstance();
    public void handleNotification(Notification notification,Object handback)
    {
        AMLog.debug("JMXNOTIFICATION : Listener Handback object is called for "+handback);
        ResultSet rs=null;
        try
        {
            // One timestamp serves the message, event time, status-change time and RCA, so all
            // parts of one fault agree.
            long dataCollectionTime = System.currentTimeMillis();
            // The handback's string form becomes the ID in the query text, so it has to be the
            // numeric profile ID.
            String query = "select AM_JMXNOTIFICATION_PROFILES.NAME,AM_JMXNOTIFICATION_PROFILES.RESOURCEID,AM_JMXNOTIFICATION_PROFILES.MBEANRESOURCEID,AM_ManagedObject.DISPLAYNAME,AM_JMXNOTIFICATION_PROFILES.OBJECTNAME,AM_JMXNOTIFICATION_PROFILES.STATUS,AM_JMXNOTIFICATION_PROFILES.SEVERITY from AM_JMXNOTIFICATION_PROFILES,AM_ManagedObject where AM_JMXNOTIFICATION_PROFILES.MBEANRESOURCEID=AM_ManagedObject.RESOURCEID and AM_JMXNOTIFICATION_PROFILES.ID="+handback;
	      rs=cp.executeQueryStmt(query);
	      String text="";
	      while(rs.next())
	      {
		   // The message uses the MBean's display name, the formatted time, and the notification's
		   // source, type and message; it is built even for disabled profiles.
		   text = FaultUtil.getString("am.fault.jmxnotification.message",
	       			new Object[] {rs.getString(4),FormatUtil.formatDT(dataCollectionTime+""),notification.getSource(),notification.getType(),notification.getMessage()});
		      // Fixed attribute ID used as the event category and in the entity key, e.g. resource
		      // 10001 gives entity 10001_3300.
		      int attributeID = 3300;
		      // Column indexes follow the select order: 2 RESOURCEID, 3 MBEANRESOURCEID, 6 STATUS,
		      // 7 SEVERITY.
		      int resourceID = rs.getInt(2);
		      int severity = rs.getInt(7);
		      int status =rs.getInt(6);
		      AMLog.debug("JMXNOTIFICATION : Listener enabled for "+handback+" "+(status==1 ? 1 : 0));
		      // Only an enabled profile (STATUS 1) raises a fault; other values are just logged.
		      if(status == 1)
		      {
		         Properties eventProp = new Properties();
                         Event event = new Event();
                         eventProp.put("node","");
                         eventProp.put("source",""+resourceID); //No I18N
                         eventProp.put("category",""+attributeID); //No I18N
                         eventProp.put("groupName","AppManager"); //No I18N
                         eventProp.put("entity",resourceID+"_"+attributeID); //No I18N
                         eventProp.put("time",String.valueOf(dataCollectionTime)); //No I18N
                         eventProp.put("statusChangedTime",String.valueOf(dataCollectionTime)); //No I18N
                         eventProp.put("severity",String.valueOf(severity)); //No I18N
                         eventProp.put("text",text); //No I18N
                         event.setProperties(eventProp);
                         event.setUserProperty("previousSeverity","-1"); //No I18N

                         FaultUtil.addEvent(event);
                            AMRCAnalyser rca = new AMRCAnalyser();

                            // RCA runs for the MBean's resource ID from column 3, not for the
                            // profile's RESOURCEID.
                            rca.applyRCA(rs.getInt(3),1861,dataCollectionTime);
                                                        // Actions use the profile's resource ID with the
                                                        // same attribute, severity and text as the event.
                                                        if (FaultUtil.ACTIONS_ENABLED){
                            AMActionExecuter.executeAction(resourceID,attributeID,severity,text);
                        }
		      }
	      }
         }
         catch (Exception e)
         {
                e.printStackTrace();
         }
         finally
         {
                // Closed in finally, so the result set is released even when event creation
                // throws.
                if (rs != null)
                {
                    try { rs.close(); } catch (Exception ex) { ex.printStackTrace(); }
                }
         }
    }
}
