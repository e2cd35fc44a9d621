/*
 * Receives alert notifications and applies them one alert at a time. When
 * FaultUtil.ACTIONS_ENABLED is set, listenAlert passes each alert, from a batch or alone, to
 * takeAction. If the severity changed, takeAction starts an ActionExecuterThread for alerts of the
 * AppManager groups. Otherwise it deletes the entity's Alert and Event rows, except for the
 * AppManager_Trap group. If the severity did not change, an action thread starts only when
 * alertMsgChange is "true" and the category is a health, availability, 17 or 18 attribute id.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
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
	AMConnectionPool pool = AMConnectionPool.getInstance();

	public void update(XMLNode node) {
	}

	// This method will be invoked whenever the Alert is Raised
	public void listenAlert(AlertActionInformer actionInformer) {
		// The informer carries one operation code, so every alert of a batch is handled with the
		// same code.
		int operation = actionInformer.getOperation();
		if (FaultUtil.ACTIONS_ENABLED) {
			Alert alert = null;
			if (actionInformer.isBatchUpdate()) {
				Vector alertVectors = actionInformer.getAlertList();
				Enumeration e = alertVectors.elements();
				while (e.hasMoreElements()) {
					alert = (Alert) e.nextElement();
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
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	private void takeAction(Alert alert, int operation) {
		try {
			// Only a change of severity leads to unpicking, actions or deletion; an unchanged
			// severity falls through to the message-change branch below.
			if (alert.getPreviousSeverity() != alert.getSeverity()) {
				if (operation == 43) {
					try {
						AlertAPI apiHandle = null;
						String user = alert.getWho();
						try {
							if (user != null) {
								apiHandle = (AlertAPI) NmsUtil
										.getAPI("AlertAPI");
								apiHandle.unPickAlert(alert, user, true);
							}
						} catch (Exception exc) {
							exc.printStackTrace();
						} finally {
							// The unlock in finally runs even if unPickAlert throws, but only when
							// the API handle was obtained, that is when the alert has a user.
							if (apiHandle != null) {
								apiHandle.unlock(alert);
							}
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
				String groupName = alert.getGroupName();
				if (groupName != null) {

					if (groupName.equals("AppManager")
							|| groupName
									.equals("AppManager_Component")) {
						ActionExecuterThread actionThread = new ActionExecuterThread(
								alert);
						actionThread.start();
					} else if (!groupName
							.equals("AppManager_Trap")) {
							pool.executeUpdateStmt("delete from Alert where ENTITY='"
							+ escapeSql(alert.getEntity()) + "'");
							pool.executeUpdateStmt("delete from Event where ENTITY='"
							+ escapeSql(alert.getEntity()) + "'");
					}
					
				} else {
					// An alert without a group gets the same deletion as a group outside
					// AppManager.
					pool.executeUpdateStmt("delete from Alert where ENTITY='"
							+ escapeSql(alert.getEntity()) + "'");
					pool.executeUpdateStmt("delete from Event where ENTITY='"
							+ escapeSql(alert.getEntity()) + "'");

				}

			}

			else if ( (((AMAutomaticPortChanger.alertMsgChange).equals("true"))))
      {
      // The category must parse as an integer attribute id. A non-numeric category throws
      // NumberFormatException, which the catch below drops silently, while other exceptions are
      // printed.
      int attributeID = Integer.parseInt (alert.getCategory());
      if (FaultUtil.isHealthId (attributeID + "") || FaultUtil.isAvailabilityId (attributeID + "")
          || attributeID == 17 || attributeID == 18)
      {
        ActionExecuterThread actionThread = new ActionExecuterThread (alert);
        actionThread.start ();
      }
		}

		} catch (NumberFormatException exx) {
			// Ignore..
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prints a sample message with its dollar tags replaced from the map by
	 * FaultUtil.replaceAllDollarTags.
	 */
	public static void main(String ar[]) {
		new AMAlertListener();
		HashMap dollarValues = new HashMap(10);
		dollarValues.put("MONITORNAME", "samplemonitor");
		dollarValues.put("ATTRIBUTE", "Health");
		dollarValues.put("SEVERITY", "Critical");
		dollarValues.put("SEVERITYASNUMBER", "1");
		dollarValues.put("HOSTIP", "192.168.1112.45");
		dollarValues.put("MONITORTYPE", "Windows XP");
		dollarValues.put("DOMAIN", "My Domain");
		dollarValues.put("MBEANNAME", "My MBeanName");
		System.out
				.println("O/P :  "
						+ FaultUtil
								.replaceAllDollarTags(
										"My System of type $MONITORTYPE is named $MonitorName and attribute $attribute is $Severity with numerice severity $SeverityAsNumber. My IP is $HOSTIP .",
										dollarValues));
	}

}
