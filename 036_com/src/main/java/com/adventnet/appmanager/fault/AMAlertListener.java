/*
 * Runs follow-up work when alerts change. listenAlert reads the operation code once and, when
 * fault actions are enabled globally, passes each alert from a batch or the single alert to
 * takeAction. For an alert whose severity changed, takeAction may first unpick it for operation
 * 43. It may then return early, or it chooses by group name: it starts an ActionExecuterThread,
 * leaves the alert alone, or deletes the entity's Alert and Event rows. An alert whose severity is
 * unchanged and not 5 starts actions only for health, availability or attributes 17 and 18.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class AMAlertListener implements AlertListener {

    AMConnectionPool pool=AMConnectionPool.getInstance();

    /**
     * Receives XML alert updates but does nothing with them; all handling goes through
     * listenAlert.
     */
    public void update(XMLNode alertnode){

	}

	public void listenAlert(AlertActionInformer actionInformer) {

        // Read once and applied to every alert of a batch, so all alerts in one notification are
        // handled under the same operation code.
        int operation = actionInformer.getOperation();
        // When actions are disabled, no alert is handled at all: no unpicking, no action threads
        // and no row deletion.
        if(FaultUtil.ACTIONS_ENABLED) {
            Alert alert = null;
            if (actionInformer.isBatchUpdate()) {
                Vector alertVectors = actionInformer.getAlertList();
                Enumeration elements = alertVectors.elements();
                while (elements.hasMoreElements()) {
                    alert = (Alert) elements.nextElement();
                    takeAction(alert, operation);
                }
            } else {
                alert = actionInformer.getAlert();
                takeAction(alert, operation);
            }
        } else {
            AMLog.debug("FAULT : Actions are disabled");
        }
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * An exception stops the handling of this alert only. A non-numeric category in the
	 * unchanged-severity branch throws NumberFormatException, which is dropped without any output.
	 */
	private void takeAction(Alert alert, int operation) {
		try {
			if (alert.getPreviousSeverity() != alert.getSeverity()) {

				//Unpick the alert for operation 43
				if (operation == 43) {
					// The alert is released from the recorded user only when getWho is non-null.
					// The lock is released in finally even if unpicking fails, and failures are
					// only printed, so handling continues below.
					try {
						AlertAPI alertApi = null;
						String user = alert.getWho();
						try {
							if (user != null) {
								alertApi = (AlertAPI) NmsUtil.getAPI("AlertAPI");
								alertApi.unPickAlert(alert, user, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (alertApi != null) {
								alertApi.unlock(alert);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

                // The early return below is skipped only when Constants.isIt360 is set and this is
                // the admin server; there, health alerts go on to the group handling.
                if(!Constants.isIt360 || !EnterpriseUtil.isAdminServer()) {
                    // For example, operation 43 on a health category with severity 1 returns here
                    // when either repeat flag is set, so no ActionExecuterThread is started; with
                    // severity 2 the alert goes on.
                    if (operation == 43 &&
                            (FaultUtil.REPEAT_ACTIONS_FOR_HEALTH || FaultUtil.repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED) &&
                            FaultUtil.isHealthId(alert.getCategory()) &&
                            (alert.getSeverity() == 4 || alert.getSeverity() == 1)) {
                        //No action for health alerts while repeated health actions are enabled
                        return;
                    }
                }

				// Operations 39 and 40 start no actions and delete no rows.
				if(operation == 39 || operation == 40 ){
					return ;
				}

                String groupName=alert.getGroupName();

                // A null group name is handled like an unknown group: the Alert and Event rows for
                // the entity are deleted.
                if(groupName!=null){

                    if(groupName.equals("AppManager") || groupName.equals("AppManager_Component")){

						// Each alert gets its own thread, so listenAlert returns without waiting
						// for the actions to finish.
						ActionExecuterThread actionThread =new ActionExecuterThread(alert);
						actionThread.start();

					}else if(groupName.equals("AppManager_Trap")){
						//Trap alerts are kept as they are

					}else{
						//Other group, delete alert and event
						AMConnectionPool.executeUpdateStmt("delete from Alert where ENTITY='"+escapeSql(alert.getEntity())+"'");
						AMConnectionPool.executeUpdateStmt("delete from Event where ENTITY='"+escapeSql(alert.getEntity())+"'");
					}
				}else{
					//No group name, delete alert and event
					AMConnectionPool.executeUpdateStmt("delete from Alert where ENTITY='"+escapeSql(alert.getEntity())+"'");
					AMConnectionPool.executeUpdateStmt("delete from Event where ENTITY='"+escapeSql(alert.getEntity())+"'");

				}
			}
			else{
				//Severity unchanged: unless it is Clear, execute actions for health, availability and attributes 17/18
				if (alert.getSeverity() != 5) {
					// The category must parse as an integer; for example "abc" throws
					// NumberFormatException, which is caught below, so no action starts. The
					// parsed value is turned back into a string for the id checks.
					int attributeID = Integer.parseInt(alert.getCategory());
					if ((FaultUtil.isHealthId(attributeID + "") || FaultUtil.isAvailabilityId(attributeID + "") ||
							attributeID == 17 || attributeID == 18)) {
						ActionExecuterThread actionThread = new ActionExecuterThread(alert);
						actionThread.start();
					}
				}
			}

		} catch (NumberFormatException exx) {
			//Non-numeric category, no further action
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Standalone check that fills a map with sample tag values and prints a message after
	 * FaultUtil.replaceAllDollarTags has substituted them.
	 */
	public static void main(String[] args){

        AMAlertListener obj1=new AMAlertListener();
        //hashmap entry operation
        HashMap valuesAvailableForReplacement = new HashMap(10);

        valuesAvailableForReplacement.put("MONITORNAME","samsb");
        valuesAvailableForReplacement.put("ATTRIBUTE","Health");
        valuesAvailableForReplacement.put("SEVERITY","Critical");
        valuesAvailableForReplacement.put("SEVERITYASNUMBER","1");
        valuesAvailableForReplacement.put("HOSTIP","192.168.1112.45");
        valuesAvailableForReplacement.put("MONITORTYPE","Windows XP");
        valuesAvailableForReplacement.put("DOMAIN","My Domain");
        valuesAvailableForReplacement.put("MBEANNAME","My MBeanName");

        System.out.println("O/P :  "+FaultUtil.replaceAllDollarTags("My System of type $MONITORTYPE is named $MonitorName and attribute $attribute is $Severity" +
            " with numerice severity $SeverityAsNumber. My IP is $HOSTIP .",valuesAvailableForReplacement));
	}

}
